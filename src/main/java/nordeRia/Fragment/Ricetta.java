package nordeRia.Fragment;

import java.util.ArrayList;

/**
 * Recipe with its course, its preparation and the lists of its structures and ingredients.
 */
public class Ricetta {

	/**
	 * id and nome come from the constructor. The other strings stay "" until set, and portata
	 * stays null until setPortata.
	 */
	private int id = Integer.MAX_VALUE;
	private String nome = "";
	private String persone = "";
	private String difficolta = "";
	private String tempo = "";
	private String procedimento = "";
	private Portata portata = null;
	/**
	 * These lists start empty and are never null.
	 */
	private ArrayList<Struttura> strutture = new ArrayList<Struttura>();
	private ArrayList<Ingrediente> ingredienti = new ArrayList<Ingrediente>();

	public Ricetta(int id, String nome) {
		this.id = id;
		this.nome = nome;
	}

	public void setPersone(String persone) {
		this.persone = persone;
	}

	public void setDifficolta(String difficolta) {
		this.difficolta = difficolta;
	}

	public void setTempo(String tempo) {
		this.tempo = tempo;
	}

	public void setProcedimento(String procedimento) {
		this.procedimento = procedimento;
	}

	public void setPortata(Portata portata) {
		this.portata = portata;
	}

	/**
	 * Despite the set prefix, this adds one structure to the list.
	 */
	public void setStrutture(Struttura struttura) {
		this.strutture.add(struttura);
	}

	/**
	 * Despite the set prefix, this adds one ingredient to the list.
	 */
	public void setIngredienti(Ingrediente ingrediente) {
		this.ingredienti.add(ingrediente);
	}

	public int getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}

	public String getPersone() {
		return persone;
	}

	public String getDifficolta() {
		return difficolta;
	}

	public String getTempo() {
		return tempo;
	}

	public String getProcedimento() {
		return procedimento;
	}

	public Portata getPortata() {
		return portata;
	}

	public ArrayList<Struttura> getStrutture() {
		// This returns the list itself, so a caller's changes change the recipe.
		return strutture;
	}

	public ArrayList<Ingrediente> getIngredienti() {
		return ingredienti;
	}
}
