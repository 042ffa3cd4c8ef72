/*
 * Holds one stream entry: name, URL, content id, description, encrypted flag and subtitle list,
 * plus PrmSyntax and Customer strings that StreamFilterHandler never sets. It implements
 * Parcelable so it can pass between Android components. The parcel layout is positional: the
 * private constructor reads the fields in exactly the order writeToParcel writes them.
 */
package br.com.lanvonix.now.dorsafen.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class StreamObject implements Parcelable{
	private String mStreamName;
	private String mStreamURL;
	private String mContentId;
	private String mStreamDescription;
	private String mPrmSyntax;
	private String mCustomer;
	/**
	 * Defaults to false, so a stream counts as clear unless setEncrypted(true) is called.
	 */
	private boolean mEncrypted = false;
	private List<SRTSubtitle> mSRTList;

	public StreamObject() {
	}

	public String getStreamName() {
		return mStreamName;
	}

	public void setStreamName(String mStreamName) {
		this.mStreamName = mStreamName;
	}

	public String getStreamURL() {
		return mStreamURL;
	}

	public void setStreamURL(String mStreamURL) {
		this.mStreamURL = mStreamURL;
		/**
		 * if Stream URL has 'localhost', this will replace 'localhost' by Device IP Address
		 */
		if(mStreamURL.contains("localhost"))
			this.mStreamURL = mStreamURL.replace("localhost", DeviceIP.getDeviceIPAddress());
	}
	public String getContentId() {
		return mContentId;
	}

	public void setContentId(String mContentId) {
		this.mContentId = mContentId;
	}

	public String getStreamDescription() {
		return mStreamDescription;
	}

	public void setStreamDescription(String mStreamDescription) {
		this.mStreamDescription = mStreamDescription;
	}

	public boolean getEncrypted() {
		return mEncrypted;
	}

	public void setEncrypted(boolean mEncrypted) {
		this.mEncrypted = mEncrypted;
	}

	private StreamObject(Parcel in) {
		//Read values in the same order as we wrote them
		mStreamName = in.readString();
		mStreamURL = in.readString();
		mContentId = in.readString();
		mStreamDescription = in.readString();
		// The boolean travels as a byte: any nonzero value reads back as true, which matches the
		// 1/0 that writeToParcel writes.
		mEncrypted = in.readByte() != 0;
		mPrmSyntax = in.readString();
		mCustomer = in.readString();
		// A fresh list is created here, so after unparcelling getSRTSubtitle is never null, even
		// when the sender's list was.
		mSRTList = new ArrayList<SRTSubtitle>();
		in.readList(mSRTList,getClass().getClassLoader());
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mStreamName);
		dest.writeString(mStreamURL);
		dest.writeString(mContentId); 
		dest.writeString(mStreamDescription); 
		dest.writeByte((byte) (mEncrypted?1:0));
		dest.writeString(mPrmSyntax);
		dest.writeString(mCustomer);
		// Always written so the reader's readList stays aligned; a null list is written as empty
		dest.writeList(mSRTList);	
	}

	public static final Parcelable.Creator<StreamObject> CREATOR = new Parcelable.Creator<StreamObject>() {
		public StreamObject createFromParcel(Parcel in) {
			return new StreamObject(in);
		}

		public StreamObject[] newArray(int size) {
			return new StreamObject[size];
		}
	};

	public String getPrmSyntax() {
		return mPrmSyntax;
	}

	public void setPrmSyntax(String prmSyntax) {
		mPrmSyntax = prmSyntax;
	}

	public String getCustomer() {
		return mCustomer;
	}

	public void setCustomer(String cust) {
		mCustomer = cust;
	}

	/**
	 * Returns the internal list itself, not a copy; on a newly constructed object it is null until
	 * setSRTSubtitle is called.
	 */
	public List<SRTSubtitle> getSRTSubtitle(){
		return mSRTList;
	}

	public void setSRTSubtitle(List<SRTSubtitle> SRTSubtitleList){
		mSRTList=SRTSubtitleList;
	}


}
