/*
 * Holds the timing, URL, HTTP status, MIME type and payload size of one HTTP transfer, all fixed
 * at construction. Timing is kept in a TimeRange and the payload size in an HTTPTransfer, and the
 * getters read back through those objects. NetworkStatistics.httpProcessingEnded passes such an
 * object to the registered statistics listener.
 */
package dorsafen.nmp.sdk.statistics;

import dorsafen.nmp.sdk.NMPLog;

/**
 * This class defines the Processing of an HTTP transfer during a playback session.
 */

public class HTTPProcessing {
	private final String TAG="HTTPProcessing";
	private String mMimeType;
	private String mUrl;
	private int mHttpStatus=0;
	private TimeRange mTimeRange = new TimeRange(); 
	private HTTPTransfer mHttpTransfer = new HTTPTransfer();
	
	
	/**
	 * Duration is stored exactly as passed and is not derived from endTime minus startTime. Both
	 * debug lines are logged on every construction.
	 */
	public HTTPProcessing(long startTime, long endTime, long duration, int payloadSize,String url,
			int httpStatus, String mimeType) {
		mTimeRange.setStartTime(startTime);
		mTimeRange.setEndTime(endTime);
		mTimeRange.setDuration(duration);
		mUrl = url;
		mHttpTransfer.setPayloadSize(payloadSize);
		mHttpStatus = httpStatus;
		mMimeType = mimeType;
		
		NMPLog.d(TAG," HTTP Activity Start time " + startTime + " End time : " + endTime + " Duration : " + duration + " mimeType : "+ mimeType);
		NMPLog.d(TAG," HTTP Activity URL " + url + " http status : " + httpStatus + " Payload Size : " + payloadSize);
	}
	
	public long getStartTime() {
		return mTimeRange.getStartTime();
	}
	
	public long getEndTime() {
		return mTimeRange.getEndTime();
	}
	
	public long getDuration() {
		return mTimeRange.getDuration();
	}
	
	public String getUrl() {
		return mUrl;
	}

	public String getMimeType() {
		return mMimeType;
	}
	
	public Integer getStatus() {
		return mHttpStatus;
	}
	
	/**
	 * Returns the payload size given to the constructor, not an HTTP status or a response body.
	 */
	public int getResponse() {
		return mHttpTransfer.getPayloadSize();
	}
	
}
