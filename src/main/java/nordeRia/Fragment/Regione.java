/*
 * Groups a region's id, name, stemma string and two corner coordinate pairs with a list of its
 * Provincia objects. Callers build that list with addProvincia and read it with getProvince.
 */
package nordeRia.Fragment;

import java.util.ArrayList;
import java.util.List;

public class Regione {

	private int id = Integer.MAX_VALUE;
	private String nome = "";
	private String stemma = "";
	
	private double latAS = 0.00;
	private double lonAS = 0.00;
	private double latBD = 0.00;
	private double lonBD = 0.00;
	
	private ArrayList<Provincia> province = new ArrayList<Provincia>();

	/**
	 * 
	 * Costruttore regione
	 * @param id
	 * @param nome
	 */
	public Regione(int id, String nome) {
		this.id = id;
		this.nome = nome;
	}
	
	public void setStemma(String stemma) {
		this.stemma = stemma;
	}
	
	/**
	 * latAS/lonAS and latBD/lonBD are set only as pairs, and each pair stays at 0.0, 0.0 until its
	 * setter runs.
	 */
	public void setAS(double latAS, double lonAS) {
		this.latAS = latAS;
		this.lonAS = lonAS;
	}
	
	public void setBD(double latBD, double lonBD) {
		this.latBD = latBD;
		this.lonBD = lonBD;
	}

	/**
	 * Appends in call order with no duplicate or null check.
	 */
	public void addProvincia(Provincia provincia) {
		province.add(provincia);
	}

	public int getId() {
		return this.id;
	}
	public String getNome() {
		return this.nome;
	}
	
	public String getStemma() {
		return this.stemma;
	}
	
	public double getLatAS() {
		return this.latAS;
	}
	public double getLonAS() {
		return this.lonAS;
	}

	public double getLatBD() {
		return this.latBD;
	}
	public double getLonBD() {
		return this.lonBD;
	}
	
	/**
	 * Returns the internal list itself, so changes made through it alter this Regione.
	 */
	public List<Provincia> getProvince() {
		return province;
	}

}
