/*
 * Holds one video's id, title, description, duration, URL and thumbnail; all six are set by the
 * only constructor and exposed through getters only.
 */
package nordeRia.Fragment;

public class Video 
{
	/**
	 * These defaults are always overwritten, because the only constructor assigns every field.
	 */
	private int id     	  = Integer.MAX_VALUE;
	private String titolo = "";
	private String descrizione = "";
	private String durata = "";
	private String url    = "";
	private String thumb  = "";

	public Video(int id, String titolo, String descrizione, String durata, String url, String thumb)
	{
		this.id     	= id;
		this.titolo 	= titolo;
		this.descrizione= descrizione;
		this.durata 	= durata;
		this.url    	= url;
		this.thumb  	= thumb;
	}

	public int getId()
	{
		return id;
	}
	public String getTitolo()
	{
		return titolo;
	}
	public String getDescrizione()
	{
		return descrizione;
	}
	public String getDurata()
	{
		return durata;
	}
	public String getUrl()
	{
		return url;
	}
	public String getThumb()
	{
		return thumb;
	}
}
