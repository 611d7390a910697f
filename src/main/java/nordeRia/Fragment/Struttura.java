/*
 * Holds one venue: its name, address, coordinates, town, country, description, seating counts, and
 * lists of contacts, closing periods, closing days, dish origins, prices, services and photos. The
 * list-typed setters add one item per call instead of replacing the list, and the getters hand out
 * the live lists. For parcelling it writes and reads only the id, name, coordinates, address, town
 * and country. Every other field of an unparcelled copy therefore keeps its initial value: an
 * empty string, an empty list, or a FotoGalleria built with Integer.MAX_VALUE.
 */
package nordeRia.Fragment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Struttura implements Parcelable {
	
	private int id 								= Integer.MAX_VALUE;
	private String nome 						= "";
	private String indirizzo 					= "";
	private double lat 								= 0.0;
	private double lon 								= 0.0;
	private String citta 						= "";
	private String paese 						= "";
	private String descrizione 					= "";
	private ArrayList<Contatto> contatti 		= new ArrayList<Contatto>();
	private ArrayList<PeriodoChiusura> listPeriodoChiusura = new ArrayList<PeriodoChiusura>();
	private String copertiInt 					= "";
	private String copertiEst 					= "";
	private ArrayList<String> giorniChiusura 	= new ArrayList<String>();
	private ArrayList<String> originePiatti 	= new ArrayList<String>();
    private ArrayList<Prezzo> prezzi 	 		= new ArrayList<Prezzo>();
	private ArrayList<Servizio> servizi 	 	= new ArrayList<Servizio>();
	/**
	 * Default main photo, used until setFotoPricipale is called and on every unparcelled copy.
	 */
	private FotoGalleria fotoPrincipale 		= new FotoGalleria(Integer.MAX_VALUE);
	private ArrayList<FotoGalleria> listFotoGalleria = new ArrayList<FotoGalleria>();
	
		
	public Struttura(int id, String nome) {		
		this.id = id;
		this.nome = nome;			
	}
	
	/**
	 * Must read in exactly the order writeToParcel writes: int, string, two doubles, then three
	 * strings; swapping any pair would misassign the values.
	 */
	private Struttura(Parcel in) {		
		id = in.readInt();
		nome = in.readString();
		lat = in.readDouble();
		lon = in.readDouble();
		indirizzo = in.readString();	
		citta = in.readString();	
		paese = in.readString();	
	}
		
	public void setIndirizzo(String indirizzo) {
		this.indirizzo = indirizzo;
	}
	
	public void setLat(double lat) {
		this.lat = lat;
	}
	
	public void setLon(double lon) {
		this.lon = lon;
	}
	
	public void setCitta(String citta) {
		this.citta = citta;
	}
	
	public void setPaese(String paese) {
		this.paese = paese;
	}
	
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	
	/**
	 * Appends rather than sets: calling it twice leaves two contacts. The other list setters below
	 * behave the same way.
	 */
	public void setContatti(Contatto contatto) {
		this.contatti.add(contatto);
	}
	
	public void setPeriodoChiusura(PeriodoChiusura periodoChiusura) {
		this.listPeriodoChiusura.add(periodoChiusura);
	}
	
	public void setCopertiInt(String copertiInt) {
		this.copertiInt = copertiInt;
	}
	
	public void setCopertiEst(String copertiEst) {
		this.copertiEst = copertiEst;
	}
	
	public void setGiorniChiusura(String giornoChiusura) {
		this.giorniChiusura.add(giornoChiusura);
	}
	
	public void setOriginePiatti(String originePiatto) {
		this.originePiatti.add(originePiatto);
	}
	
	public void setPrezzi(Prezzo prezzo) {
		this.prezzi.add(prezzo);
	}
	
	public void setServizi(Servizio servizio) {
		this.servizi.add(servizio);
	}
	
	public void setFotoPricipale(FotoGalleria foto) {
		this.fotoPrincipale = foto;
	}
	
	public void setListFotoGalleria(FotoGalleria foto) {
		this.listFotoGalleria.add(foto);
	}
			
	public int getId() {

		return id;
	}

	public String getNome() {

		return nome;
	}

	public String getIndirizzo() {
		return indirizzo;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public String getCitta() {
		return citta;
	}

	public String getPaese() {
		return paese;
	}

	public String getDescrizione() {
		return descrizione;
	}

	/**
	 * Returns the internal list itself, so a caller that adds or removes items changes this venue.
	 */
	public ArrayList<Contatto> getContatti() {
		return contatti;
	}

	public ArrayList<PeriodoChiusura> getPeriodiChiusura() {
		return listPeriodoChiusura;
	}

	public String getCopertiInt() {
		return copertiInt;
	}

	public String getCopertiEst() {
		return copertiEst;
	}

	public ArrayList<String> getGiorniChiusura() {
		return giorniChiusura;
	}

	public ArrayList<String> getOriginePiatti() {
		return originePiatti;
	}

	public ArrayList<Prezzo> getPrezzi() {
		return prezzi;
	}
	
	public ArrayList<Servizio> getServizi() {
		return servizi;
	}
		
	public FotoGalleria getFotoPricipale() {
		return fotoPrincipale;
	}
	
	public ArrayList<FotoGalleria> getListFotoGalleria() {
		return listFotoGalleria;
	}
	
	@Override
	public int describeContents() {		
		// Zero because the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		out.writeInt(id);
		out.writeString(nome);
		out.writeDouble(lat);
		out.writeDouble(lon);
		out.writeString(indirizzo);		
		out.writeString(citta);		
		out.writeString(paese);
		
	}
	
	/**
	 * Static CREATOR that Android's Parcelable mechanism looks up to rebuild venues, one at a time
	 * or as arrays.
	 */
	public static final Parcelable.Creator<Struttura> CREATOR = new Parcelable.Creator<Struttura>() {
		
		@Override
		public Struttura createFromParcel(Parcel in) {
			
			return new Struttura(in);
		}

		@Override
		public Struttura[] newArray(int size) {

			return new Struttura[size];
		}
		
	};
	
}
