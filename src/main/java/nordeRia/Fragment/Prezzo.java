package nordeRia.Fragment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Price range of a structure in one currency; min and max are kept as the server sends them.
 */
public class Prezzo implements Parcelable {

	/**
	 * valuta comes from the constructor; min and max stay "" until set.
	 */
	private String valuta = "";
	/**
	 * These are strings, so no parsing or rounding of the amounts happens here.
	 */
	private String min = "";
	private String max = "";

	public Prezzo(String valuta) {
		this.valuta = valuta;
	}

	/**
	 * Fields are read in the order writeToParcel writes them: valuta, min, max.
	 */
	private Prezzo(Parcel in) {
		valuta = in.readString();
		min = in.readString();
		max = in.readString();
	}

	public void setMin(String min) {
		this.min = min;
	}

	public void setMax(String max) {
		this.max = max;
	}

	public String getValuta() {
		return valuta;
	}

	public String getMin() {
		return min;
	}

	public String getMax() {
		return max;
	}

	@Override
	public int describeContents() {
		// 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(valuta);
		out.writeString(min);
		out.writeString(max);
	}

	public static final Parcelable.Creator<Prezzo> CREATOR = new Parcelable.Creator<Prezzo>() {
		@Override
		public Prezzo createFromParcel(Parcel in) {
			return new Prezzo(in);
		}

		@Override
		public Prezzo[] newArray(int size) {
			return new Prezzo[size];
		}
	};
}
