package nordeRia.Fragment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A service offered by a structure, with its detail.
 */
public class Servizio implements Parcelable {

	private String nome = "";
	/**
	 * dettaglio stays "" until set.
	 */
	private String dettaglio = "";

	public Servizio(String nome) {
		this.nome = nome;
	}

	/**
	 * Fields are read in the order writeToParcel writes them: nome, then dettaglio.
	 */
	private Servizio(Parcel in) {
		nome = in.readString();
		dettaglio = in.readString();
	}

	public void setDettaglio(String dettaglio) {
		this.dettaglio = dettaglio;
	}

	public String getNome() {
		return nome;
	}

	public String getDettaglio() {
		return dettaglio;
	}

	@Override
	public int describeContents() {
		// 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Swapping these writes would swap nome and dettaglio on the reading side.
		out.writeString(nome);
		out.writeString(dettaglio);
	}

	public static final Parcelable.Creator<Servizio> CREATOR = new Parcelable.Creator<Servizio>() {
		@Override
		public Servizio createFromParcel(Parcel in) {
			return new Servizio(in);
		}

		@Override
		public Servizio[] newArray(int size) {
			return new Servizio[size];
		}
	};
}
