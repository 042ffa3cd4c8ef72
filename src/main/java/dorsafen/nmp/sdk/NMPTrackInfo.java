/*
 * Describes one media track: its type, encoding, name and language, which are fixed at
 * construction, plus an active flag that can change. Encoding constants are numbered separately
 * for each track type, so 0 means AAC for audio, AVC for video and DVB bitmap for subtitles.
 * Always read mEncodeType together with mType.
 */
package dorsafen.nmp.sdk;

public class NMPTrackInfo
{	
	
	//
	//Constants for Media type
	//
	public static final int MEDIA_TRACK_TYPE_UNKNOWN   = 0;
	public static final int MEDIA_TRACK_TYPE_VIDEO     = 1;
	public static final int MEDIA_TRACK_TYPE_AUDIO     = 2;
	public static final int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;
	public static final int MEDIA_TRACK_TYPE_SUBTITLE  = 4;	
	
	public static final int AUDIO_TRACK_ENCODING_TYPE_AAC = 0;
	
	public static final int VIDEO_TRACK_ENCODING_TYPE_AVC = 0;
	
	public static final int SUBTITLE_TRACK_ENCODING_TYPE_DVB_BITMAP = 0;
	public static final int SUBTITLE_TRACK_ENCODING_TYPE_EIA_608    = 1;
	public static final int SUBTITLE_TRACK_ENCODING_TYPE_EIA_708    = 2;
	public static final int SUBTITLE_TRACK_ENCODING_TYPE_ID3        = 3;
	public static final int SUBTITLE_TRACK_ENCODING_TYPE_WEBVTT     = 4;
	public static final int SUBTITLE_TRACK_ENCODING_TYPE_SRT        = 5;

	//
	//Constants for track names
	//
	public static final String DEFAULT_TRACK_NAME                    = "";
	
	private final int     mType;
	private final int     mEncodeType;
	private final String  mName;
	private final String  mLanguage;
	
	/**
	 * The only mutable field; it is set by the constructor and by setActive.
	 */
	private boolean mActive;
	
	
	public void setActive( boolean activeStatus )
	{
		mActive = activeStatus;
	}
	
	//
	// getters
	//
	public int getTrackType()
	{
		return mType;
	}
	
	public int getEncodeType()
	{
		return mEncodeType;
	}
	
	public String getName()
	{
		return mName;
	}

	public String getLanguage()
	{
		return mLanguage;
	}

	/**
	 * Returns the same field as isActive.
	 */
	public boolean getActive()
	{
		return mActive;
	}
	
	public boolean isActive()
	{
		return mActive;
	}
	
	/**
	 * Stores its arguments without checks, so name and language may be null and type or encodeType
	 * may lie outside the constants above.
	 */
	public NMPTrackInfo( int type, int encodeType, String name, String language, boolean active )
	{
		mType       = type;
		mEncodeType = encodeType;
		mName       = name;
		mLanguage   = language;
		mActive     = active;
	}

}
