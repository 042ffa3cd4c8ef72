package dorsafen.nmp.sdk.statistics;

/**
 * This class defines a collection of playback related statistics
 */

public class PlaybackStatistics {
	private static IPlaybackInnerListener playbackInnerListener;
	private static IPlaybackStatisticsListener playbackStatisticsListener;
	/**
	 * Starts at 0, so streamBitrateChanged(0) before any other value sends no notification.
	 */
	private static int mStreamBitrate = 0;


	/// * Provides the amount of Buffered (ie available) content data, or 0 without an inner listener.
	public static int getBufferedDuration() {				
		if (null == playbackInnerListener) return 0;
		else return playbackInnerListener.getBufferedDuration();
		
	}

    /**
     *  * This getter provides the Stream bitrate played on the device.
     *  Indeed this getter and the streambitratechanged event are bringing the same value.
     */
    public static int getStreamBitrate(){

    	return mStreamBitrate;    	
    }

    public static void setPlaybackListener( IPlaybackStatisticsListener newListener) {  
    	playbackStatisticsListener = newListener;
    }

    public static void  setPlaybackInnerListener(IPlaybackInnerListener newListener)
    {
    	playbackInnerListener = newListener;
    }

    /**
     * Stores the new bitrate and notifies the listener only when the value changes.
     */
    public static void streamBitrateChanged(int newBitrate)
    {
    	// Repeated values are dropped, so the listener fires only on a real change. The value is
    	// stored even when no listener is set.
    	if (newBitrate != mStreamBitrate)
    		{
    			mStreamBitrate = newBitrate;  	
    			if (null != playbackStatisticsListener)    				
    				playbackStatisticsListener.streamBitrateChanged();
    		}
    }
    
}
