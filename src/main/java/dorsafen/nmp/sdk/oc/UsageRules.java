/*
 * Turns a Base64 usage-rules descriptor into a UrData, UrExtData or Ur2ndExtData. Either the
 * constructor or setMetaData decodes the text; parseMetadata then checks the tag, the declared
 * length and the version bits, drops the two-byte header and passes the payload to the parser for
 * that version. Each of those parsers first runs the version-0 parser. Afterwards callers read
 * getUrDataType, getUrData and isCompromised.
 */
package dorsafen.nmp.sdk.oc;

import android.util.Base64;

import dorsafen.nmp.sdk.NMPLog;

public class UsageRules
{
	private static final String TAG = "UsageRules"; 
	
	/**
	 * Only this field tells whether the last parse succeeded. mUrData is replaced on success
	 * alone, so after invalid input it still holds any earlier result.
	 */
	private int mType;
	private UrData mUrData = null;
	public static int UR_INVALD = -1;
	public static int UR_DATA = 0;
	public static int UR_EXT_DATA = 1;
	public static int UR_2NDEXT_DATA = 2;
	
	/**
	 * Only the version-2 parser writes this, so it stays false or keeps its previous value for
	 * other versions.
	 */
	private boolean mIsCompromised;

	/**
	 * Leaves mType at 0, which equals UR_DATA, while mUrData stays null until setMetaData is
	 * called.
	 */
	public UsageRules(){};
	
	public UsageRules(String metaData){
		byte[] metaBytes = decodeMetadata(metaData);
		parseMetadata(metaBytes);
	}
	
	public void setMetaData(String metaData){
		byte[] metaBytes = decodeMetadata(metaData);
		parseMetadata(metaBytes);
	}
	
	public int getUrDataType(){
		return mType;
	}
	
	public UrData getUrData(){
		return mUrData;
	}
	
	private byte[] decodeMetadata(String metaData){
		NMPLog.d(TAG, "Enter with "+metaData);
		
		// android.util.Base64 throws IllegalArgumentException on malformed input, and this method
		// does not catch it.
		byte []decodedBytes = Base64.decode(metaData, Base64.DEFAULT);
		
		// too short input is reported as invalid by parseMetadata
		if(decodedBytes.length >= 2){
			NMPLog.d(TAG, "des tag "+Integer.toHexString(decodedBytes[0]&0xFF)
								+", des length "+Integer.toHexString(decodedBytes[1]));
		}
		
		NMPLog.d(TAG, "Leave with length "+decodedBytes.length);
		return decodedBytes;	
	}
	
	//sets mType to UR_DATA, UR_EXT_DATA, UR_2NDEXT_DATA or UR_INVALD
	//Description tag('A5')(1 Byte) , Des length(1 Byte)  , Flags(4 Byte), PC info(2 Byte)
	private void parseMetadata(byte[] metadataBytes){
		NMPLog.d(TAG, "Enter");
		
		// Six bytes is the header plus the four flag bytes of the smallest version.
		if(metadataBytes == null || metadataBytes.length < 6){
			mType = UR_INVALD;
			NMPLog.e(TAG, "Leave with metadataBytes is invalid");
			return;
		}
		
		int tag = 0xFF&metadataBytes[0];
		int length = 0xFF&metadataBytes[1];
		
		// The declared length only has to be one of the three payload sizes. The buffer check
		// below goes by the version bits, not by this byte.
		if(tag != 0xA5 || !(length == 4|| length == 6 || length == 14)){
			mType = UR_INVALD;
			NMPLog.e(TAG, "Leave with metadataBytes is invalid");
			return;
		}
		
		// Top two bits of the first payload byte; for example 0x80 gives 2.
		int version = (metadataBytes[2]>>6)&0x03;
		// Version 3 needs only 4 bytes here, then falls through to the invalid branch below.
		int required = (version == 1) ? 6 : (version == 2) ? 14 : 4;
		if(metadataBytes.length - 2 < required){
			mType = UR_INVALD;
			NMPLog.e(TAG, "Leave with metadataBytes is invalid");
			return;
		}
		// Trailing bytes beyond the version's size are copied but never read.
		byte[] ed = new byte[metadataBytes.length -2];  
		
		System.arraycopy(metadataBytes, 2, ed, 0, (metadataBytes.length - 2));
		NMPLog.d(TAG, "version "+version);
		if(version == 0){
			mType = UR_DATA;
			mUrData = new UrData();
            UrData urData = ((UrData) mUrData);
			parseUrData(urData, ed);
		}else if(version == 1){
			mType = UR_EXT_DATA;
			mUrData = new UrExtData();
			parseUrExData((UrExtData) mUrData, ed);
		} else if(version == 2) {
			mType = UR_2NDEXT_DATA;
			mUrData = new Ur2ndExtData();
			parseUr2ndExData((Ur2ndExtData) mUrData, ed);
		}else{
			mType = UR_INVALD;
		}
		NMPLog.d(TAG, "Leave");
	}

	/**
	 * The parameter hides the field of the same name and reads payload bytes 0 to 3 only.
	 */
	private void parseUrData(UrData mUrData, byte[] bs) {
		mUrData.setVersion(UR_DATA);
		// isBoolean maps any nonzero bit to true.
		mUrData.setAnticipationFlag(isBoolean((bs[0]>>5)&0x1));
		mUrData.setRecordingFlag(isBoolean((bs[0]>>4)&0x1));
		mUrData.setOriginalSubRequired(isBoolean((bs[0]>>3)&0x1));
		
		mUrData.setDvrSubRequired(isBoolean((bs[0]>>2)&0x1)); 
		
		// trans code is controlled
		mUrData.setTransCodingControl(isBoolean((bs[0]>>1)&0x1)); 
		// image constraint
		mUrData.setImageConstraint(isBoolean(bs[0] & 0x1)); 
		
		// The arithmetic shift sign-extends, but the mask keeps only the nibble: byte 0xA3 gives
		// trick mode 10 and play count 3.
		mUrData.setTrickModeControl((bs[1]>>4)&0xf);
		
		mUrData.setPlaycount(bs[1]&0xf);
		
		mUrData.setConcurrentViewing((bs[2]>>5)&0x7);
		
		mUrData.setDigitalOnlyToken(isBoolean((bs[2]>>4)&0x1));
		
		mUrData.setUnprotectedDigitalOutputToken(isBoolean((bs[2]>>3)&0x1));
		
		mUrData.setHdcpToken(isBoolean((bs[2]>>2)&0x1));
		
		mUrData.setDtcpToken(isBoolean((bs[2]>>1)&0x1));
		
		mUrData.setWMDRMToken(isBoolean(bs[2]&0x1));
		
		mUrData.setPRMToken(isBoolean((bs[3]>>7)&0x1));
		
		mUrData.setOthersToken(isBoolean((bs[3]>>6)&0x1));
		
		mUrData.setCci((bs[3]>>4)&0x3);
		
		mUrData.setUnprotectedAnalogOutputToken(isBoolean((bs[3]>>3)&0x1));
		
		mUrData.setRetentionState(bs[3]&0x7);
			
	}

	private void parseUrExData(UrExtData urdata, byte[] bs) 
	{
		parseUrData(urdata, bs);
		// Must follow parseUrData, which has just set the version to 0.
		urdata.setVersion(UR_EXT_DATA);
		urdata.setPcThreshold((bs[4]>>4)&0xF);
		// Example: bytes 0x3A and 0xBC give threshold 3 and bitmap 0xABC, which is 2748.
		urdata.setPcBitmap(((bs[4]&0xF)<<8) + (bs[5]& 0xFF));
	}
	
	private UrData parseUr2ndExData(Ur2ndExtData ur2ndExData, byte[] bs) 
	{
		// parseUrExData is not called, so payload bytes 4 and 5 are never read and the inherited
		// PC fields stay 0.
		parseUrData(ur2ndExData, bs);
		ur2ndExData.setVersion(UR_2NDEXT_DATA);
		ur2ndExData.setSecuremediaToken(isBoolean((bs[6]>>7)&0x1));
		ur2ndExData.setFairplayToken(isBoolean((bs[6]>>6)&0x1));
		ur2ndExData.setWidevineToken(isBoolean((bs[6]>>5)&0x1));
		ur2ndExData.setMarlinToken(isBoolean((bs[6]>>4)&0x1));
		ur2ndExData.setOMAv2Token(isBoolean((bs[6]>>3)&0x1));
		ur2ndExData.setAdobeToken(isBoolean((bs[6]>>2)&0x1));
		ur2ndExData.setHdcpCompressedToken(isBoolean((bs[6]>>1)&0x1));
		ur2ndExData.setUnprotectedCompressedDigitalOutputToken(isBoolean((bs[6])&0x1));
		// Bytes 7 to 11 are taken whole as unsigned values from 0 to 255.
		ur2ndExData.setHDCPType((bs[7]&0xFF));
		ur2ndExData.setUncompressedDigitalCappingBitrate(bs[8]&0xFF);
		ur2ndExData.setAnalogCappingBitrate(bs[9]&0xFF);
		ur2ndExData.setCompressedDigitalCappingBitrate(bs[10]&0xFF);
		ur2ndExData.setDeviceCappingBitrate(bs[11]&0xFF);
		ur2ndExData.setUncompressedDigitalCappingResolution((bs[12] >> 4) &0xF);
		ur2ndExData.setAnalogCappingResolution((bs[12]&0xF));
		ur2ndExData.setCompressedDigitalCappingResolution((bs[13] >> 4) & 0xF);
		ur2ndExData.setDeviceCappingResolution((bs[13]&0xF));
		
		// The result is false only when both device caps are at their maximum, 0xFF and 0xF; a
		// device bitrate byte of 0xFE, for example, sets it true.
		if(ur2ndExData.getDeviceCappingBitrate() >= 0xFF 
				&& ur2ndExData.getDeviceCappingResolution() >= 0xF ) {
			mIsCompromised = false;
		} else {
			mIsCompromised = true;
		}
		
		return ur2ndExData;
	}
	
	public boolean isCompromised() {return mIsCompromised;}

	private boolean isBoolean(int flag){
		return flag == 0 ? false:true;	
	}
}
