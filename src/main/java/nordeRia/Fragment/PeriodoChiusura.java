/*
 * Holds a closing period as two strings, dal and al, and makes it Parcelable so it can be passed
 * between components; CREATOR rebuilds it through the private Parcel constructor.
 */
package nordeRia.Fragment;

import android.os.Parcel;
import android.os.Parcelable;

public class PeriodoChiusura implements Parcelable{

	private String dal = "";
	private String al = "";
	
	/**
	 * Reads the fields in the same order writeToParcel writes them; changing only one of the two
	 * orders swaps dal and al.
	 */
	private PeriodoChiusura (Parcel in){
		this.dal = in.readString();
		this.al = in.readString();
	}
	
	public PeriodoChiusura(String dal, String al){
		this.dal = dal;
		this.al = al;
	}
	
	public String getDal() {
		return dal;
	}

	public String getAl() {
		return al;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(dal);
		out.writeString(al);
	}

	public static final Parcelable.Creator<PeriodoChiusura> CREATOR =	
			new Parcelable.Creator<PeriodoChiusura>() {	
		public PeriodoChiusura createFromParcel(Parcel in) {	
			return new PeriodoChiusura(in);	
		}	
		
		public PeriodoChiusura[] newArray(int size) {	
			return new PeriodoChiusura[size];	
		}	
	};
	
}
