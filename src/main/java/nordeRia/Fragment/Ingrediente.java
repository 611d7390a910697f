/*
 * Carries one recipe ingredient, with its id, name, unit id, quantity, note and an optional flag
 * with a linked product id and name, and makes it Parcelable so it can travel inside Intents and
 * Bundles. writeToParcel and the private Parcel constructor must handle the fields in the same
 * order. The flag is written as the int 1 or 0. The two product fields are written only when the
 * flag is true, and the reader reads them only after a non-zero int.
 */
package nordeRia.Fragment;

import android.os.Parcel;
import android.os.Parcelable;

public class Ingrediente implements Parcelable {
	private int id=Integer.MAX_VALUE;//se non è modificato, si considera nullo
	private String nome="";
	private String idUnita="";
	private String quantita="";
	private String nota="";
	/**
	 * When this is false the two product fields below are not written to the parcel, so a rebuilt
	 * copy has them back at their empty-string defaults.
	 */
	private boolean DO=false;
	private String IdProdottoDO="";
	private String nomeProdottoDO="";
	
	//COSTRUTTORE
	public Ingrediente(int id, String nome){
		this.id=id;
		this.nome=nome;
	}
	
	//COSTRUTTORE DA PARCEL
	private Ingrediente(Parcel in){
		// Reads must follow writeToParcel's order exactly; swapping any two shifts every later
		// field.
		this.id=in.readInt();
		this.nome=in.readString();
		this.idUnita=in.readString();
		this.quantita=in.readString();
		this.nota=in.readString();
		
		// Any non-zero int counts as true, and only then do two more strings follow in the parcel.
		if (in.readInt() == 0){
			this.DO=false;
		}else{
			this.DO=true;
			this.IdProdottoDO=in.readString();
			this.nomeProdottoDO=in.readString();
		}
	}
	
	//setter
	public void setIdProdottoDO(String IdProdottoDO){
		this.IdProdottoDO=IdProdottoDO;
	}
	
	public void setNomeProdottoDO(String nomeProdottoDO){
		this.nomeProdottoDO=nomeProdottoDO;
	}
	
	
	public void setIdUnita(String idUnita){
		this.idUnita=idUnita;
	}
	
	public void setQuantita(String quantita){
		this.quantita=quantita;
	}
	
	public void setNota(String nota){
		this.nota=nota;
	}
	
	public void setDO(boolean DO){
		this.DO=DO;
	}
	
	//getter
	public int getId(){
		return this.id;
	}
	
	public String getNome(){
		return this.nome;
	}
	
	public String getIdUnita(){
		return this.idUnita;
	}
	
	public String getQuantita(){
		return this.quantita;
	}
	
	public String getNota(){
		return this.nota;
	}
	
	public boolean getDO(){
		return this.DO;
	}
	
	public String getIdProdottoDO() {
		return this.IdProdottoDO;
	}
	
	public String getNomeProdottoDO(){
		return this.nomeProdottoDO;
	}

	//ALTRI METODI
	//creatore per parcelable
    public static final Parcelable.Creator<Ingrediente> CREATOR = 
    
    		new Parcelable.Creator<Ingrediente>() {
		        // Android calls this to rebuild an instance from the data written by
		        // writeToParcel.
		        public Ingrediente createFromParcel(Parcel in) {
		            return new Ingrediente(in);
		        }

		        public Ingrediente[] newArray(int size) {
		            return new Ingrediente[size];
		        }
    };
	@Override
	public int describeContents() {
		// Zero because no file descriptors are written to the parcel.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(this.id);
		out.writeString(this.nome);
		out.writeString(this.idUnita);
		out.writeString(this.quantita);
		out.writeString(this.nota);
		// This branch decides the parcel's shape, and the constructor's test on the int must
		// mirror it.
		if (this.DO){
			out.writeInt(1);//rappresenta il valore true
			out.writeString(this.IdProdottoDO);
			out.writeString(this.nomeProdottoDO);
		}else	{
			out.writeInt(0);//rappresenta il valore false
		}
	}
	
}
