/*
 * A parcelable holder for five contact strings of a structure. Values go in through the setters
 * and come out through the getters. The parcel constructor reads the strings in the same order
 * writeToParcel writes them, so a field added to one of the two methods must be added at the same
 * position in the other. A null set through a setter is written as null and read back as null.
 */
package nordeRia.Fragment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contacts of a structure; every field is an empty string until it is set.
 */
public class Contatto implements Parcelable {

	private String telefono = "";
	private String cellulare = "";
	private String fax = "";
	private String email = "";
	private String web = "";

	public Contatto() {
	}

	/**
	 * Fields are read in the order writeToParcel writes them.
	 */
	private Contatto(Parcel in) {
		telefono = in.readString();
		cellulare = in.readString();
		fax = in.readString();
		email = in.readString();
		web = in.readString();
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public void setCellulare(String cellulare) {
		this.cellulare = cellulare;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public String getTelefono() {
		return telefono;
	}

	public String getFax() {
		return fax;
	}

	public String getEmail() {
		return email;
	}

	public String getWeb() {
		return web;
	}

	@Override
	public int describeContents() {
		// Returns 0 because none of the fields is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(telefono);
		out.writeString(cellulare);
		out.writeString(fax);
		out.writeString(email);
		out.writeString(web);
	}

	/**
	 * Android finds the static CREATOR field by its name to rebuild a Contatto from a Parcel.
	 * newArray only allocates an array of nulls.
	 */
	public static final Parcelable.Creator<Contatto> CREATOR = new Parcelable.Creator<Contatto>() {
		@Override
		public Contatto createFromParcel(Parcel in) {
			return new Contatto(in);
		}

		@Override
		public Contatto[] newArray(int size) {
			return new Contatto[size];
		}
	};
}
