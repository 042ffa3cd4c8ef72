/*
 * Holds one external subtitle track (URL, MIME type and language) built from a stream's
 * External_Subtitles array, and can be passed between Android components as a Parcelable inside a
 * StreamObject's subtitle list.
 */
package br.com.lanvonix.now.dorsafen.util;

import android.os.Parcel;
import android.os.Parcelable;

public class SRTSubtitle implements Parcelable{
	private String mUrl;
	private String mMIME;
	private String mLanguage;
	public String getUrl() {
		return mUrl;
	}
	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}
	public String getMIME() {
		return mMIME;
	}
	public void setMIME(String mMIME) {
		this.mMIME = mMIME;
	}
	public String getLanguage() {
		return mLanguage;
	}
	public void setLanguage(String mLanguage) {
		this.mLanguage = mLanguage;
	}
	/**
	 * Reads the fields in the same order writeToParcel writes them (url, MIME, language); changing
	 * one order without the other would shift the values between fields.
	 */
	private SRTSubtitle(Parcel in) {
		mUrl = in.readString();
		mMIME = in.readString();
		mLanguage = in.readString();
	}

	public SRTSubtitle() {
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mUrl);
		dest.writeString(mMIME);
		dest.writeString(mLanguage);
	}

	/**
	 * StreamObject's readList uses this creator through the class loader to rebuild each subtitle.
	 */
	public static final Parcelable.Creator<SRTSubtitle> CREATOR = new Parcelable.Creator<SRTSubtitle>() {
		public SRTSubtitle createFromParcel(Parcel in) {
			return new SRTSubtitle(in);
		}

		public SRTSubtitle[] newArray(int size) {
			return new SRTSubtitle[size];
		}
	};
}
