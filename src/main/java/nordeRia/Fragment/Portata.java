package nordeRia.Fragment;

/**
 * Portata (course) of the recipes: an id and a name.
 */
public class Portata {

	/**
	 * The constructor always replaces these defaults.
	 */
	private int id = Integer.MAX_VALUE;
	private String nome = "";

	public Portata(int id, String nome) {
		this.id = id;
		this.nome = nome;
	}

	public int getId() {
		return id;
	}

	public String getNome() {
		return nome;
	}
}
