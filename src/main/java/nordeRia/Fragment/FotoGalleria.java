/*
 * Holds one gallery photo: an id fixed at construction, plus a caption and an esiste value that
 * stay an empty string and Integer.MAX_VALUE until their setters run.
 */
package nordeRia.Fragment;

public class FotoGalleria {
	private int id;
	private String didascalia;
	private int esiste;

	public FotoGalleria(int id) {
		this.id = Integer.MAX_VALUE;
		this.didascalia = "";
		this.esiste = Integer.MAX_VALUE;
		this.id = id;
		
	}
	
	public void setDidascalia(String didascalia) {
		this.didascalia = didascalia;
	}
	
	public void setEsiste(int esiste) {
		this.esiste = esiste;
	}
	
	public int getEsiste() {
		return esiste;
	}
	
	public int getId() {
		return id;
	}
	
	public String getDidascalia() {
		return didascalia;
	}
	
}
