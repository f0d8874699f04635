/*
 * An immutable error value holding a domain, an integer code and a message, which can also be
 * passed through an Android Parcel; the two-argument constructor takes its domain from the shared
 * static MRGS_DOMAIN.
 */
package games.my.mrgs;

import android.os.Parcel;
import android.os.Parcelable;

public class MRGSError implements Parcelable {
	public static String MRGS_DOMAIN = "games.my.mrgs";

	public static final Creator<MRGSError> CREATOR = new Creator<MRGSError>() {
		@Override
		public MRGSError createFromParcel(Parcel in) {
			return new MRGSError(in);
		}

		@Override
		public MRGSError[] newArray(int size) {
			return new MRGSError[size];
		}
	};
	private final String domain;
	private final int    code;
	private final String message;

	public MRGSError(final int errorCode,
					 String errorDescription) {
		this(MRGS_DOMAIN, errorCode, errorDescription);
	}

	public MRGSError(String errorDomain,
					 final int errorCode,
					 String errorDescription) {
		domain = errorDomain;
		code = errorCode;
		message = errorDescription;
		// Logs the description each time an error is built from values, but not when one is
		// rebuilt from a Parcel.
		MRGSLog.vp("MRGSError " + errorDescription);
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them (string, int, string); changing
	 * one order without the other mixes up domain and message.
	 */
	protected MRGSError(Parcel in) {
		domain = in.readString();
		code = in.readInt();
		message = in.readString();
	}

	public String getDomain() {
        return domain;
	}

	public int getErrorCode() {
		return code;
	}

	public String getErrorText() {
		return message;
	}

	@Override public String toString() {
		return "MRGSError{" +
				"errorCode=" + code +
				", errorText='" + message + '\'' +
                ", errorDomain='" + domain + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(domain);
		dest.writeInt(code);
		dest.writeString(message);
	}
}
