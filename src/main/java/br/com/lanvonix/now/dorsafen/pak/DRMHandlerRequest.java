package br.com.lanvonix.now.dorsafen.pak;

/**
 *
 *     parameters of a DRMHandler operation (initialize, acquire or remove a license).
 */
public class DRMHandlerRequest {
    private String mContentId;
    private String mServerUrl;
    private String mClientPrivateData;
    private String mClearPrivateData;
    private String mPrmSyntax;
    private boolean mPersistLicense;
    private boolean mIsPostDelivery;

    public String getContentId() {
        return mContentId;
    }

    public void setContentId(final String contentId) {
        mContentId = contentId;
    }

    /**
     * @return url of the license server the request is sent to.
     */
    public String getServerUrl() {
        return mServerUrl;
    }

    public void setServerUrl(final String serverUrl) {
        mServerUrl = serverUrl;
    }

    public String getClientPrivateData() {
        return mClientPrivateData;
    }

    public void setClientPrivateData(final String clientPrivateData) {
        mClientPrivateData = clientPrivateData;
    }

    public String getClearPrivateData() {
        return mClearPrivateData;
    }

    public void setClearPrivateData(final String clearPrivateData) {
        mClearPrivateData = clearPrivateData;
    }

    public String getPrmSyntax() {
        return mPrmSyntax;
    }

    public void setPrmSyntax(final String prmSyntax) {
        mPrmSyntax = prmSyntax;
    }

    /**
     * @return true if the acquired license must be kept on the device, false if it lives only
     * until the app is closed.
     */
    public boolean getPersistLicense() {
        return mPersistLicense;
    }

    public void setPersistLicense(final boolean persistLicense) {
        mPersistLicense = persistLicense;
    }

    public boolean getIsPostDelivery() {
        return mIsPostDelivery;
    }

    public void setIsPostDelivery(final boolean isPostDelivery) {
        mIsPostDelivery = isPostDelivery;
    }
}
