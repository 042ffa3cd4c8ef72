/*
 * Holds one server entry from servers.json. ServerResoucesHandler fills every field from the
 * matching JSONConst key, and later finds the saved selection by comparing against getLabName.
 */
package br.com.lanvonix.now.dorsafen.util;

public class ServerObject {
	/**
	 * The lab name acts as the server's identifier. getSignedServer matches the stored preference
	 * string against it, and getAllLabName lists it in list order.
	 */
	private String mLabName;
	private String mLabDescription;
	private String mUrl;
	/**
	 * These four strings and the DRM mode are stored exactly as read from the file, with no
	 * parsing or decoding.
	 */
	private String mProtectedPrivateData;
	private String mClearPrivateData;
	private String mLicenseProtectedPrivateData;
	private String mLicenseClearPrivateData;
    private String mDrmMode;

	public String getLabName() {
		return mLabName;
	}
	public void setLabName(String mLabName) {
		this.mLabName = mLabName;
	}
	public String getLabDescription() {
		return mLabDescription;
	}
	public void setLabDescription(String mLabDescription) {
		this.mLabDescription = mLabDescription;
	}
	public String getUrl() {
		return mUrl;
	}
	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}
	public String getProtectedPrivateData() {
		return mProtectedPrivateData;
	}
	public void setProtectedPrivateData(String mProtectedPrivateData) {
		this.mProtectedPrivateData = mProtectedPrivateData;
	}
	public String getClearPrivateData() {
		return mClearPrivateData;
	}
	public void setClearPrivateData(String mClearPrivateData) {
		this.mClearPrivateData = mClearPrivateData;
	}
	public String getLicenseProtectedPrivateData() {
		return mLicenseProtectedPrivateData;
	}
	public void setLicenseProtectedPrivateData(
			String mLicenseProtectedPrivateData) {
		this.mLicenseProtectedPrivateData = mLicenseProtectedPrivateData;
	}
	public String getLicenseClearPrivateData() {
		return mLicenseClearPrivateData;
	}
    public void setLicenseClearPrivateData(
			String mLicenseClearPrivateData) {
		this.mLicenseClearPrivateData = mLicenseClearPrivateData;
	}

    public String getDrmMode()
    {
        return mDrmMode;
    }
    public void setDrmMode( String drmMode)
    {
        this.mDrmMode = drmMode;
    }
}
