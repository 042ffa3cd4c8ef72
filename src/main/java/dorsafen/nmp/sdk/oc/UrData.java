/*
 * Holds the version-0 usage-rule fields as plain getters and setters. UsageRules.parseUrData fills
 * every field from the first four payload bytes after the tag and length, and the subclasses add
 * the fields of later versions. No setter checks its range, so the bounds given below come only
 * from the bit masks in that parser.
 */
package dorsafen.nmp.sdk.oc;

public class UrData 
{
	/**
	 * Set by the parser to 0, 1 or 2, matching UsageRules.UR_DATA, UR_EXT_DATA and UR_2NDEXT_DATA.
	 * A subclass parser overwrites the 0 that parseUrData writes first.
	 */
	private int mVersion;

	/**
	 * Bit 5 of payload byte 0. Bits 7 and 6 of that byte carry the version and are not stored
	 * here; bits 4 down to 0 fill the next five booleans in declaration order.
	 */
	private boolean mAnticipationFlag;
	private boolean mRecordingFlag;
	private boolean mOriginalSubRequired;
	private boolean mDvrSubRequired;
	private boolean mTransCodingControl;	//trans code is controlled
	private boolean mImageConstraint;		//image constraint
	
	/**
	 * Upper nibble of payload byte 1, so 0 to 15.
	 */
	private int mTrickModeControl;			//bitmap indicating which trick modes are allowed
	
	/**
	 * Lower nibble of payload byte 1, so 0 to 15.
	 */
	private int mPlaycount;
	/**
	 * Top three bits of payload byte 2, so 0 to 7.
	 */
	private int mConcurrentViewing;
	
	/**
	 * This and the next four tokens are bits 4 down to 0 of payload byte 2, in declaration order.
	 */
	private boolean mDigitalOnlyToken;
	private boolean mUnprotectedDigitalOutputToken;
	private boolean mHdcpToken;	
	private boolean mDtcpToken;
	private boolean mWMDRMToken;
	/**
	 * This token and the next one are bits 7 and 6 of payload byte 3.
	 */
	private boolean mPRMToken;
	private boolean mOthersToken;
	/**
	 * Bits 5 and 4 of payload byte 3, so 0 to 3.
	 */
	private int mCci;
	/**
	 * Bit 3 of payload byte 3.
	 */
	private boolean mUnprotectedAnalogOutputToken;
	
	/**
	 * Low three bits of payload byte 3, so 0 to 7.
	 */
	private int mRetentionState; 
	
	public int getVersion() {
		return mVersion;
	}

	public void setVersion(int version) {
		this.mVersion = version;
	}

	public boolean getAnticipationFlag() 
	{
		return mAnticipationFlag;
	}
	
	public void setAnticipationFlag(boolean anticipationFlag)
	{
		this.mAnticipationFlag = anticipationFlag;
	}

	public boolean getRecordingFlag() 
	{
		return mRecordingFlag;
	}
	
	public void setRecordingFlag(boolean recordingFlag)
	{
		this.mRecordingFlag = recordingFlag;
	}
	
	public boolean getOriginalSubRequired() {
		return mOriginalSubRequired;
	}

	public void setOriginalSubRequired(boolean originalSubRequired) {
		this.mOriginalSubRequired = originalSubRequired;
	}

	public boolean getDvrSubRequired() {
		return mDvrSubRequired;
	}

	public void setDvrSubRequired(boolean dvrSubRequired) {
		this.mDvrSubRequired = dvrSubRequired;
	}

	public boolean getTransCodingControl() {
		return mTransCodingControl;
	}

	public void setTransCodingControl(boolean transCodingControl) {
		this.mTransCodingControl = transCodingControl;
	}

	public boolean getImageConstraint() {
		return mImageConstraint;
	}

	public void setImageConstraint(boolean imageConstraint) {
		this.mImageConstraint = imageConstraint;
	}

	public int getTrickModeControl() {
		return mTrickModeControl;
	}

	public void setTrickModeControl(int trickModeControl) {
		this.mTrickModeControl = trickModeControl;
	}

	public int getPlaycount() {
		return mPlaycount;
	}

	public void setPlaycount(int playcount) {
		this.mPlaycount = playcount;
	}

	public int getConcurrentViewing() {
		return mConcurrentViewing;
	}

	public void setConcurrentViewing(int concurrentViewing) {
		this.mConcurrentViewing = concurrentViewing;
	}

	public boolean getDigitalOnlyToken() {
		return mDigitalOnlyToken;
	}

	public void setDigitalOnlyToken(boolean digitalOnlyToken) {
		this.mDigitalOnlyToken = digitalOnlyToken;
	}

	public boolean getUnprotectedDigitalOutputToken() {
		return mUnprotectedDigitalOutputToken;
	}

	public void setUnprotectedDigitalOutputToken(
			boolean unprotectedDigitalOutputToken) {
		this.mUnprotectedDigitalOutputToken = unprotectedDigitalOutputToken;
	}

	public boolean getHdcpToken() {
		return mHdcpToken;
	}

	public void setHdcpToken(boolean hdcpToken) {
		this.mHdcpToken = hdcpToken;
	}

	public boolean getDtcpToken() {
		return mDtcpToken;
	}

	public void setDtcpToken(boolean dtcpToken) {
		this.mDtcpToken = dtcpToken;
	}

	public boolean getWMDRMToken() {
		return mWMDRMToken;
	}

	public void setWMDRMToken(boolean wMDRMToken) {
		this.mWMDRMToken = wMDRMToken;
	}

	public boolean getPRMToken() {
		return mPRMToken;
	}

	public void setPRMToken(boolean pRMToken) {
		this.mPRMToken = pRMToken;
	}

	public boolean getOthersToken() {
		return mOthersToken;
	}

	public void setOthersToken(boolean othersToken) {
		this.mOthersToken = othersToken;
	}

	public int getCci() {
		return mCci;
	}

	public void setCci(int cci) {
		this.mCci = cci;
	}

	public boolean getUnprotectedAnalogOutputToken() {
		return mUnprotectedAnalogOutputToken;
	}

	public void setUnprotectedAnalogOutputToken(
			boolean unprotectedAnalogOutputToken) {
		this.mUnprotectedAnalogOutputToken = unprotectedAnalogOutputToken;
	}

	public int getRetentionState() {
		return mRetentionState;
	}

	public void setRetentionState(int retentionState) {
		this.mRetentionState = retentionState;
	}
}
