/*
 * Adds the two version-1 fields, which UsageRules.parseUrExData fills from payload bytes 4 and 5.
 */
package dorsafen.nmp.sdk.oc;

public class UrExtData extends UrData
{
	private int mPcThreshold;
	/**
	 * Twelve bits, 0 to 4095: the low nibble of byte 4 supplies the high bits and byte 5 supplies
	 * the low bits.
	 */
	private int mPcBitmap;
	
	public int getPcThreshold() {
		return mPcThreshold;
	}

	public void setPcThreshold(int pcThreshold) {
		this.mPcThreshold = pcThreshold;
	}
	
	public int getPcBitmap() {
		return mPcBitmap;
	}

	public void setPcBitmap(int pcBitmap) {
		this.mPcBitmap = pcBitmap;
	}
}
