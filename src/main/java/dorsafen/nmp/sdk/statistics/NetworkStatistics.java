/*
 * Acts as a static hub for network statistics: player code pushes values in through the static
 * setters and change methods, and apps read them through three singleton views. Bitrates are
 * cached in static fields of AdaptiveStreaming. Content server and usage values are fetched live
 * from the inner listener, with an empty string or 0 when none is registered. Change notifications
 * go to a single statistics listener that each registration replaces. The HTTP error values are
 * kept apart and change only through setHttpStatus and resetHttpError.
 */
package dorsafen.nmp.sdk.statistics;

import dorsafen.nmp.sdk.NMPLog;

/**
 * This class defines a collection of Network statistics
 */

public class NetworkStatistics {
	/**
	 * Only one listener of each kind is held, and a later setter call replaces the earlier one;
	 * null turns the matching calls into no-ops.
	 */
	private static INetworkStatisticsListener netWorkStatisticsListener;
	private static INetworkInnerListener networkInnerListener;

	/**
	 * Starts at the same zero and empty values that resetHttpError restores.
	 */
	private static int mError = 0;
	
	private static int mHttpCode = 0;
	private static String mHttpMessage = "";

	/// * This class defines the Statistics related to Adaptive Streaming bitrates
	public static class AdaptiveStreaming {
		
		private static AdaptiveStreaming instance = new AdaptiveStreaming();
				
		private static AdaptiveStreaming getInstance() {			
			return instance;
		}
				
		private AdaptiveStreaming() {
			//No public constructor. Class is a singleton and getInstance should be used
		}
		
		/**
		 * These static fields are written by the outer class's change methods, so the instance
		 * getters only read them. mAvailableBitrates stays null until the first
		 * availableBitratesChanged call, and it holds the caller's array reference itself.
		 */
		static int mCurBitrate;
		static int[] mAvailableBitrates;
						
		/**
		 * Returns 0 until selectedBitrateChanged has been called.
		 */
		public int getSelectedBitrate()
	    {	    	 
	    	 return mCurBitrate;		
	    }
	     
	     public int [] getAvailableBitrates()
	     {	     
	    	return mAvailableBitrates;	     
	     }
		
		public int getAveragePlaylistBitrate() {
			return 0;
		}
	}	
	
	/// * This class is a singleton for managing ContentServer statistics
	public static class ContentServer {
		
		private static ContentServer instance = new ContentServer();
				
		private static ContentServer getInstance() {			
			return instance;
		}
		
		private ContentServer() {
			//No public constructor. Class is a singleton and getInstance should be used
		}
		
		/**
		 * Nothing is cached here; every call asks the inner listener again.
		 */
		public String getUrl() {
			if (networkInnerListener != null)
			{
				return networkInnerListener.getContentUrl();
			}
			
			return "";
		}
		
		public String getFinalUrl() {
			if (networkInnerListener != null)
			{
				return networkInnerListener.getFinalUrl();
			}
			
			return "";
		}
		
		public String getFinalIPAddress() {
			if (networkInnerListener != null)
			{
				return networkInnerListener.getFinalIPAddress();
			}
			
			return "";
		}

	}
	
	/// * This class is a singleton for managing NetworkUsage statistics
	public static class NetworkUsage {
		private static NetworkUsage instance = new NetworkUsage();
		
		private static NetworkUsage getInstance() {
			return instance;
		}
		
		private NetworkUsage() {
			//No public constructor. Class is a singleton and getInstance should be used
		}

		/**
		 * As with ContentServer, each call queries the inner listener and returns 0 without one.
		 */
		public  int getBytesDownloaded() {			 
			if (networkInnerListener != null)
			{
				return networkInnerListener.getBytesDownloaded();
			}
			
			return 0;
		}
		
		public  int getDownloadBitrate() {			 
			if (networkInnerListener != null)
			{
				return networkInnerListener.getDownloadBitrate();
			}
			
			return 0;
		}
		
		public  int getDownloadBitrateAverage() {			 
			if (networkInnerListener != null)
			{
				return networkInnerListener.getDownloadBitrateAverage();
			}
			
			return 0;
		}

	}
		
	/**
	 * Adaptive Streaming statistics singleton
	 */
    public static AdaptiveStreaming getAdaptiveStreaming() {    	
    	// getInstance is private, so this accessor and the two below are the only public way to
    	// reach the singletons.
    	return AdaptiveStreaming.getInstance();
    }
	
	
	/**
	 * Content Server and Location Information statistics singleton
	 */
    public static ContentServer getContentServer() {    	
    	return ContentServer.getInstance();
    }
	
	/**
	 * Network Usage statistics singleton
	 */
    public static NetworkUsage getUsage() {    	
    	return NetworkUsage.getInstance();
    }
	
    
    
    // Common functions
    
    public static void setNetworkListener(INetworkStatisticsListener newListener) {
    	netWorkStatisticsListener = newListener;
    }
    
    public static void setINetworkInnerListener(INetworkInnerListener newListener) {
    	networkInnerListener = newListener;
    }
    
	/**
	 * The value is stored before the listener is notified, so a callback can read it. For example,
	 * after availableBitratesChanged(new int[]{500000, 1000000}), a listener calling
	 * getAdaptiveStreaming().getAvailableBitrates() sees that array.
	 */
	public static void availableBitratesChanged(int[] availableBitrates) {
		
		AdaptiveStreaming.mAvailableBitrates = availableBitrates;
		
		if (netWorkStatisticsListener != null)
		{
			netWorkStatisticsListener.availableBitratesChanged();
		}
		
	}
	
	/**
	 * Unlike PlaybackStatistics.streamBitrateChanged, this notifies even when the bitrate is
	 * unchanged.
	 */
	public static void selectedBitrateChanged(int curBitrate) {
		
		AdaptiveStreaming.mCurBitrate = curBitrate;
		
		if (netWorkStatisticsListener != null)
		{
			netWorkStatisticsListener.selectedBitrateChanged();
		}
		
	}

	/**
	 * The listener callback takes no arguments; it reads the current addresses through
	 * getContentServer().
	 */
	public static void urlChanged(String url) {
		if (netWorkStatisticsListener != null)
		{
			netWorkStatisticsListener.urlChanged();
		}
		
	}
	
	/**
	 * Does not change the stored error, so setHttpStatus should run first for the listener to read
	 * new values.
	 */
	public static void errorChanged() {		
		if (netWorkStatisticsListener != null)
		{
			netWorkStatisticsListener.errorChanged();
		}
		
	}
	
	public static void httpProcessingEnded (HTTPProcessing httpProcessing) {		
		if (netWorkStatisticsListener != null)
		{
			netWorkStatisticsListener.httpProcessingEnded(httpProcessing);
		}
		
	}
	
	/**
	 * getError returns error, while getHttpError returns statusCode.
	 */
	public static void setHttpStatus(int error, int statusCode, String errorMessage) {
		mError = error;
		
		mHttpCode = statusCode;
		mHttpMessage = errorMessage;
	}
	
	public static void resetHttpError() {
	  NMPLog.i("NetworkStatistics", "resetHttpError()");
		mHttpCode = 0;
		mError = 0;
		mHttpMessage = "";

	}
	
	public static int getHttpError() {
		return mHttpCode;
	}

	public static String getHttpMessage() {
		return mHttpMessage;
	}

	public static int getError() {
		return mError;
	}

}
