/*
 * Holds the data shown for one province: an id, a name, a coordinate pair and seven themed
 * sections, each made of a text, a photo, a caption for that photo and a photographer credit. The
 * public constructor takes only id and nome, and every other value is filled through its setter
 * afterwards and read back through the matching getter. Each string starts as "" and each
 * coordinate as 0.0, so a getter returns that default until its setter runs. As a Parcelable it
 * writes and reads only id, nome, lat and lon, in that order. A copy rebuilt from a Parcel
 * therefore keeps those four values and has every section field back at its "" default.
 */
package nordeRia.Fragment;

import android.os.Parcel;
import android.os.Parcelable;

public class Provincia implements Parcelable {

	/**
	 * id and nome are the only values the public constructor sets, and with lat and lon they are
	 * the only ones that cross a Parcel.
	 */
	private String id = "";
	private String nome = "";
	
	/**
	 * A province whose position was never set reports 0.0, 0.0, which callers cannot tell apart
	 * from a real coordinate at that point.
	 */
	private double lat = 0.00;
	private double lon = 0.00;
	
	/**
	 * Each section is four strings: the text, the photo, its caption and its photographer. The
	 * same four-field pattern repeats for each group below.
	 */
	private String comeRaggiungerci = "";
	private String comeRaggiungerciFoto = "";
	private String comeRaggiungerciFotoDidascalia = "";
	private String comeRaggiungerciFotografo = "";

	private String daAmmirare = "";
	private String daAmmirareFoto = "";
	private String daAmmirareFotoDidascalia = "";
	private String daAmmirareFotografo = "";
	
	private String daScoprire = "";
	private String daScoprireFoto = "";
	private String daScoprireFotoDidascalia = "";
	private String daScoprireFotografo = "";
	
	private String daAssaporare = "";
	private String daAssaporareFoto = "";
	private String daAssaporareFotoDidascalia = "";
	private String daAssaporareFotografo = "";
	
	private String daPortarVia = "";
	private String daPortarViaFoto = "";
	private String daPortarViaFotoDidascalia = "";
	private String daPortarViaFotografo = "";
	
	private String daPraticare = "";
	private String daPraticareFoto = "";
	private String daPraticareFotoDidascalia = "";
	private String daPraticareFotografo = "";
	
	private String daVivere = "";
	private String daVivereFoto = "";
	private String daVivereFotoDidascalia = "";
	private String daVivereFotografo = "";

	/**
	 * 
	 * Ricostruisce la provincia da un Parcel (solo id, nome, lat e lon)
	 */
	private Provincia(Parcel in) {
		// Reads in exactly the order writeToParcel writes: two strings, then two doubles. Changing
		// one side without the other shifts every later value. The section fields are not read, so
		// they keep their "" initializers.
		id = in.readString();
		nome = in.readString();
		lat = in.readDouble();
		lon = in.readDouble();
	}

	
	/**
	 * 
	 * Costruzione oggetto tipo provincia
	 * @param id
	 * @param nome
	 */
	public Provincia(String id, String nome) {
		// The arguments are stored as given with no null check, so a null id or nome comes back as
		// null from getId or getNome.
		this.id = id;
		this.nome = nome;
	}
	
	/**
	 * lat and lon are set separately from the constructor. A caller that skips these setters
	 * leaves the 0.0 defaults in place.
	 */
	public void setLat(double lat) {
		this.lat = lat;
	}
	public void setLon(double lon) {
		this.lon = lon;
	}

	/**
	 * The string setters replace the "" default with whatever is passed, including null. After a
	 * null, the getter returns null rather than an empty string.
	 */
	public void setComeRaggiungerci(String comeRaggiungerci) {
		this.comeRaggiungerci = comeRaggiungerci;
	}
	public void setComeRaggiungerciFoto(String comeRaggiungerciFoto) {
		this.comeRaggiungerciFoto = comeRaggiungerciFoto;
	}
	public void setComeRaggiungerciFotoDidascalia(
			String comeRaggiungerciFotoDidascalia) {
		this.comeRaggiungerciFotoDidascalia = comeRaggiungerciFotoDidascalia;
	}
	/**
	 * The parameter name differs from the field, but the value is stored in
	 * comeRaggiungerciFotografo like the other setters of this group.
	 */
	public void setComeRaggiungerciFotografo(String comeArriviamoFotografo) {
		this.comeRaggiungerciFotografo = comeArriviamoFotografo;
	}

	public void setDaAmmirare(String daAmmirare) {
		this.daAmmirare = daAmmirare;
	}
	public void setDaAmmirareFoto(String daAmmirareFoto) {
		this.daAmmirareFoto = daAmmirareFoto;
	}
	public void setDaAmmirareFotoDidascalia(String daAmmirareFotoDidascalia) {
		this.daAmmirareFotoDidascalia = daAmmirareFotoDidascalia;
	}
	public void setDaAmmirareFotografo(String daAmmirareFotografo) {
		this.daAmmirareFotografo = daAmmirareFotografo;
	}
	
	public void setDaScoprire(String daScoprire) {
		this.daScoprire = daScoprire;
	}
	public void setDaScoprireFoto(String daScoprireFoto) {
		this.daScoprireFoto = daScoprireFoto;
	}
	public void setDaScoprireFotoDidascalia(String daScoprireFotoDidascalia) {
		this.daScoprireFotoDidascalia = daScoprireFotoDidascalia;
	}
	public void setDaScoprireFotografo(String daScoprireFotografo) {
		this.daScoprireFotografo = daScoprireFotografo;
	}
	public void setDaAssaporare(String daAssaporare) {
		this.daAssaporare = daAssaporare;
	}
	public void setDaAssaporareFoto(String daAssaporareFoto) {
		this.daAssaporareFoto = daAssaporareFoto;
	}
	public void setDaAssaporareFotoDidascalia(String daAssaporareFotoDidascalia) {
		this.daAssaporareFotoDidascalia = daAssaporareFotoDidascalia;
	}
	public void setDaAssaporareFotografo(String daAssaporareFotografo) {
		this.daAssaporareFotografo = daAssaporareFotografo;
	}
	
	public void setDaPortarVia(String daPortarVia) {
		this.daPortarVia = daPortarVia;
	}
	public void setDaPortarViaFoto(String daPortarViaFoto) {
		this.daPortarViaFoto = daPortarViaFoto;
	}
	public void setDaPortarViaFotoDidascalia(String daPortarViaFotoDidascalia) {
		this.daPortarViaFotoDidascalia = daPortarViaFotoDidascalia;
	}
	public void setDaPortarViaFotografo(String daPortarViaFotografo) {
		this.daPortarViaFotografo = daPortarViaFotografo;
	}

	public void setDaPraticare(String daPraticare) {
		this.daPraticare = daPraticare;
	}
	public void setDaPraticareFoto(String daPraticareFoto) {
		this.daPraticareFoto = daPraticareFoto;
	}
	public void setDaPraticareFotoDidascalia(String daPraticareFotoDidascalia) {
		this.daPraticareFotoDidascalia = daPraticareFotoDidascalia;
	}
	public void setDaPraticareFotografo(String daPraticareFotografo) {
		this.daPraticareFotografo = daPraticareFotografo;
	}

	public void setDaVivere(String daVivere) {
		this.daVivere = daVivere;
	}	
	public void setDaVivereFoto(String daViverFoto) {
		this.daVivereFoto = daViverFoto;
	}	
	public void setDaVivereFotoDidascalia(String daViverFotoDidascalia) {
		this.daVivereFotoDidascalia = daViverFotoDidascalia;
	}
	public void setDaVivereFotografo(String daViverFotografo) {
		this.daVivereFotografo = daViverFotografo;
	}

	
	/**
	 * The getters return the stored references directly. On a copy rebuilt from a Parcel, every
	 * section getter returns "".
	 */
	public String getId() {
		return this.id;
	}
	public String getNome() {
		return this.nome;
	}
	
	public double getLat() {
		return this.lat;
	}
	public double getLon() {
		return this.lon;
	}
	
	public String getComeRaggiungerci() {
		return this.comeRaggiungerci;
	}
	public String getComeRaggiungerciFoto() {
		return this.comeRaggiungerciFoto;
	}
	public String getComeRaggiungerciFotoDidascalia() {
		return this.comeRaggiungerciFotoDidascalia;
	}
	public String getComeRaggiungerciFotografo() {
		return this.comeRaggiungerciFotografo;
	}
	
	public String getDaAmmirare() {
		return this.daAmmirare;
	}
	public String getDaAmmirareFoto() {
		return this.daAmmirareFoto;
	}
	public String getDaAmmirareFotoDidascalia() {
		return this.daAmmirareFotoDidascalia;
	}
	public String getDaAmmirareFotografo() {
		return this.daAmmirareFotografo;
	}
	
	public String getDaScoprire() {
		return this.daScoprire;
	}
	public String getDaScoprireFoto() {
		return this.daScoprireFoto;
	}
	public String getDaScoprireFotoDidascalia() {
		return this.daScoprireFotoDidascalia;
	}
	public String getDaScoprireFotografo() {
		return this.daScoprireFotografo;
	}
	
	public String getDaAssaporare() {
		return this.daAssaporare;
	}
	public String getDaAssaporareFoto() {
		return this.daAssaporareFoto;
	}
	public String getDaAssaporareFotoDidascalia() {
		return this.daAssaporareFotoDidascalia;
	}
	public String getDaAssaporareFotografo() {
		return this.daAssaporareFotografo;
	}

	
	public String getDaPortarVia() {
		return this.daPortarVia;
	}
	public String getDaPortarViaFoto() {
		return this.daPortarViaFoto;
	}
	public String getDaPortarViaFotoDidascalia() {
		return this.daPortarViaFotoDidascalia;
	}
	public String getDaPortarViaFotografo() {
		return this.daPortarViaFotografo;
	}

	public String getDaPraticare() {
		return this.daPraticare;
	}
	public String getDaPraticareFoto() {
		return this.daPraticareFoto;
	}
	public String getDaPraticareFotoDidascalia() {
		return this.daPraticareFotoDidascalia;
	}
	public String getDaPraticareFotografo() {
		return this.daPraticareFotografo;
	}

	public String getDaVivere() {
		return this.daVivere;
	}
	public String getDaVivereFoto() {
		return this.daVivereFoto;
	}
	public String getDaVivereFotoDidascalia() {
		return this.daVivereFotoDidascalia;
	}
	public String getDaVivereFotografo() {
		return this.daVivereFotografo;
	}


	/**
	 * Returning 0 declares that the parcel carries no file descriptors; only strings and doubles
	 * are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel out, int flags) {
		// These four writes are the whole parcelled state. Their order must match the reads in the
		// Parcel constructor.
		out.writeString(id);
		out.writeString(nome);
		out.writeDouble(lat);
		out.writeDouble(lon);
		
	}
	
	/**
	 * Android uses CREATOR to rebuild Provincia objects from a Parcel, for example an array put
	 * into an Intent extra. createFromParcel hands the Parcel to the private constructor.
	 */
	public static final Parcelable.Creator<Provincia> CREATOR = new Parcelable.Creator<Provincia>() {
        @Override
        public Provincia createFromParcel(Parcel in) {
            return new Provincia(in);
        }
 
        @Override
        public Provincia[] newArray(int size) {
            // Returns an array of nulls of the requested length, which the framework then fills.
            return new Provincia[size];
        }
    };
}
