package dorsafen.nmp.sdk.oc;

/**
 * Rules for metadata version 2: everything in UrExtData plus the eight bytes at offsets 6 to 13 of
 * the flags block. The setters store any int as given; only UsageRules.parseUr2ndExData keeps the
 * values inside the ranges noted below.
 */
public class Ur2ndExtData extends UrExtData
{
	/**
	 * The eight token flags all come from the byte at offset 6, most significant bit first:
	 * securemedia is bit 7, down to the unprotected compressed digital output token at bit 0.
	 */
	private boolean mSecuremediaToken;
	private boolean mFairplayToken;
	private boolean mWidevineToken;
	private boolean mMarlinToken;
	private boolean mOMAv2Token;
	private boolean mAdobeToken;
	private boolean mHdcpCompressedToken;
	private boolean mUnprotectedCompressedDigitalOutputToken;
	/**
	 * The whole unsigned byte at offset 7, so 0 to 255 when parsed.
	 */
	private int mHDCPType;
	/**
	 * The four capping bitrates are the unsigned bytes at offsets 8 to 11, in the order declared
	 * here, 0 to 255 each.
	 */
	private int mUncompressedDigitalCappingBitrate;
	private int mAnalogCappingBitrate;
	private int mCompressedDigitalCappingBitrate;
	/**
	 * Together with mDeviceCappingResolution this decides UsageRules.isCompromised: only 255 here
	 * and 15 there give false.
	 */
	private int mDeviceCappingBitrate;
	/**
	 * The four capping resolutions are nibbles, 0 to 15: offset 12 holds uncompressed (high) and
	 * analog (low), offset 13 holds compressed (high) and device (low).
	 */
	private int mUncompressedDigitalCappingResolution;
	private int mAnalogCappingResolution;
	private int mCompressedDigitalCappingResolution;
	private int mDeviceCappingResolution;
	
	
	/**
	 * @return the securemediaToken
	 */
	public boolean getSecuremediaToken()
	{
		return mSecuremediaToken;
	}
	/**
	 * @param securemediaToken the securemediaToken to set
	 */
	public void setSecuremediaToken(boolean securemediaToken)
	{
		this.mSecuremediaToken = securemediaToken;
	}
	/**
	 * @return the fairplayToken
	 */
	public boolean getFairplayToken()
	{
		return mFairplayToken;
	}
	/**
	 * @param fairplayToken the fairplayToken to set
	 */
	public void setFairplayToken(boolean fairplayToken)
	{
		this.mFairplayToken = fairplayToken;
	}
	/**
	 * @return the widevineToken
	 */
	public boolean getWidevineToken()
	{
		return mWidevineToken;
	}
	/**
	 * @param widevineToken the widevineToken to set
	 */
	public void setWidevineToken(boolean widevineToken)
	{
		this.mWidevineToken = widevineToken;
	}
	/**
	 * @return the marlinToken
	 */
	public boolean getMarlinToken()
	{
		return mMarlinToken;
	}
	/**
	 * @param marlinToken the marlinToken to set
	 */
	public void setMarlinToken(boolean marlinToken)
	{
		this.mMarlinToken = marlinToken;
	}
	/**
	 * @return the oMAv2Token
	 */
	public boolean getOMAv2Token()
	{
		return mOMAv2Token;
	}
	/**
	 * @param oMAv2Token the oMAv2Token to set
	 */
	public void setOMAv2Token(boolean oMAv2Token)
	{
		this.mOMAv2Token = oMAv2Token;
	}
	/**
	 * @return the adobeToken
	 */
	public boolean getAdobeToken()
	{
		return mAdobeToken;
	}
	/**
	 * @param adobeToken the adobeToken to set
	 */
	public void setAdobeToken(boolean adobeToken)
	{
		this.mAdobeToken = adobeToken;
	}
	/**
	 * @return the hdcpCompressedToken
	 */
	public boolean getHdcpCompressedToken()
	{
		return mHdcpCompressedToken;
	}
	/**
	 * @param hdcpCompressedToken the hdcpCompressedToken to set
	 */
	public void setHdcpCompressedToken(boolean hdcpCompressedToken)
	{
		this.mHdcpCompressedToken = hdcpCompressedToken;
	}
	/**
	 * @return the unprotectedCompressedDigitalOutputToken
	 */
	public boolean getUnprotectedCompressedDigitalOutputToken()
	{
		return mUnprotectedCompressedDigitalOutputToken;
	}
	/**
	 * @param unprotectedCompressedDigitalOutputToken the unprotectedCompressedDigitalOutputToken to set
	 */
	public void setUnprotectedCompressedDigitalOutputToken(
			boolean unprotectedCompressedDigitalOutputToken)
	{
		this.mUnprotectedCompressedDigitalOutputToken = unprotectedCompressedDigitalOutputToken;
	}
	/**
	 * @return the hDCPType
	 */
	public int getHDCPType()
	{
		return mHDCPType;
	}
	/**
	 * @param hDCPType the hDCPType to set
	 */
	public void setHDCPType(int hDCPType)
	{
		this.mHDCPType = hDCPType;
	}
	/**
	 * @return the uncompressedDigitalCappingBitrate
	 */
	public int getUncompressedDigitalCappingBitrate()
	{
		return mUncompressedDigitalCappingBitrate;
	}
	/**
	 * @param uncompressedDigitalCappingBitrate the uncompressedDigitalCappingBitrate to set
	 */
	public void setUncompressedDigitalCappingBitrate(
			int uncompressedDigitalCappingBitrate)
	{
		this.mUncompressedDigitalCappingBitrate = uncompressedDigitalCappingBitrate;
	}
	/**
	 * @return the compressedDigitalCappingBitrate
	 */
	public int getCompressedDigitalCappingBitrate()
	{
		return mCompressedDigitalCappingBitrate;
	}
	/**
	 * @param compressedDigitalCappingBitrate the compressedDigitalCappingBitrate to set
	 */
	public void setCompressedDigitalCappingBitrate(int compressedDigitalCappingBitrate)
	{
		this.mCompressedDigitalCappingBitrate = compressedDigitalCappingBitrate;
	}
	/**
	 * @return the analogCappingBitrate
	 */
	public int getAnalogCappingBitrate()
	{
		return mAnalogCappingBitrate;
	}
	/**
	 * @param analogCappingBitrate the analogCappingBitrate to set
	 */
	public void setAnalogCappingBitrate(int analogCappingBitrate)
	{
		this.mAnalogCappingBitrate = analogCappingBitrate;
	}
	/**
	 * @return the deviceCappingBitrate
	 */
	public int getDeviceCappingBitrate()
	{
		return mDeviceCappingBitrate;
	}
	/**
	 * @param deviceCappingBitrate the deviceCappingBitrate to set
	 */
	public void setDeviceCappingBitrate(int deviceCappingBitrate)
	{
		// Setting this after parsing does not update UsageRules.isCompromised, which is computed
		// once while parsing.
		this.mDeviceCappingBitrate = deviceCappingBitrate;
	}
	/**
	 * @return the uncompressedDigitalCappingResolution
	 */
	public int getUncompressedDigitalCappingResolution()
	{
		return mUncompressedDigitalCappingResolution;
	}
	/**
	 * @param uncompressedDigitalCappingResolution the uncompressedDigitalCappingResolution to set
	 */
	public void setUncompressedDigitalCappingResolution(
			int uncompressedDigitalCappingResolution)
	{
		this.mUncompressedDigitalCappingResolution = uncompressedDigitalCappingResolution;
	}
	/**
	 * @return the analogCappingResolution
	 */
	public int getAnalogCappingResolution()
	{
		return mAnalogCappingResolution;
	}
	/**
	 * @param analogCappingResolution the analogCappingResolution to set
	 */
	public void setAnalogCappingResolution(int analogCappingResolution)
	{
		this.mAnalogCappingResolution = analogCappingResolution;
	}
	/**
	 * @return the compressedDigitalCappingResolution
	 */
	public int getCompressedDigitalCappingResolution()
	{
		return mCompressedDigitalCappingResolution;
	}
	/**
	 * @param compressedDigitalCappingResolution the compressedDigitalCappingResolution to set
	 */
	public void setCompressedDigitalCappingResolution(
			int compressedDigitalCappingResolution)
	{
		this.mCompressedDigitalCappingResolution = compressedDigitalCappingResolution;
	}
	/**
	 * @return the deviceCappingResolution
	 */
	public int getDeviceCappingResolution()
	{
		return mDeviceCappingResolution;
	}
	/**
	 * @param deviceCappingResolution the deviceCappingResolution to set
	 */
	public void setDeviceCappingResolution(int deviceCappingResolution)
	{
		this.mDeviceCappingResolution = deviceCappingResolution;
	}
}
