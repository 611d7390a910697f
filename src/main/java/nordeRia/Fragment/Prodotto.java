/*
 * Holds the details of one product: an id fixed at construction, a name, several descriptive
 * strings, a recipes flag and a list of Provincia entries. String fields start empty and
 * hasRicette starts true until a setter changes them. The object only stores and returns values,
 * with no checks.
 */
package nordeRia.Fragment;

import java.util.ArrayList;

public class Prodotto {
	/**
	 * The constructor always overwrites this initial value.
	 */
	private int id = Integer.MAX_VALUE;
	private String nome = "";
	/**
	 * Boxed Boolean, so setHasRicette can store null, and the getter then returns null.
	 */
	private Boolean hasRicette = true;
	private String iDdenominazione = "";
	private String nomeDenominazione = "";
	private String zonaProduzione = "";
	private String comeDistingui = "";
	private String consorzio = "";
	private String registrazione = "";
	private String caratteristiche = "";

	
	private ArrayList<Provincia> province = new ArrayList<Provincia>();

	public Prodotto(int id) {
		this.id = id;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setHasRicette(Boolean hasRicette) {
		this.hasRicette = hasRicette;
	}
	
	public void setIDdenominazione(String iDdenominazione) {
		this.iDdenominazione= iDdenominazione;
	}
	
	public void setZonaProduzione(String zonaProduzione) {
		this.zonaProduzione = zonaProduzione;
	}

	public void setNomeDenominazione(String nomeDenominazione) {
		this.nomeDenominazione = nomeDenominazione;
	}

	public void setComeDistingui(String comeDistingui) {
		this.comeDistingui = comeDistingui;
	}

	public void setConsorzio(String consorzio) {
		this.consorzio = consorzio;
	}

	public void setCaratteristiche(String caratteristiche) {
		this.caratteristiche = caratteristiche;
	}

	/**
	 * Appends to the list rather than replacing it; repeated calls, including ones with the same
	 * Provincia, add more entries.
	 */
	public void setProvince(Provincia provincia) {
		province.add(provincia);
	}

	public void setRegistrazione(String registrazione) {
		this.registrazione = registrazione;

	}

	public int getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public Boolean getHasRicette() {
		return hasRicette;
	}
	
	public String getIDdenominazione() {
		return iDdenominazione;
	}

	public String getNomeDenominazione() {
		return nomeDenominazione;
	}
	
	public String getZonaProduzione() {
		return zonaProduzione;
	}

	public String getComeDistingui() {
		return comeDistingui;
	}

	public String getConsorzio() {
		return consorzio;
	}
	
	public String getRegistrazione() {
		return registrazione;
	}
	public String getCaratteristiche() {
		return caratteristiche;
	}

	/**
	 * Returns the internal list itself, so changes made by a caller alter this product.
	 */
	public ArrayList<Provincia> getProvince() {
		return province;
	}
}
