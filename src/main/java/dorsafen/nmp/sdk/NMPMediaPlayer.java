package dorsafen.nmp.sdk;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import dorsafen.nmp.sdk.caption.external.Downloader;
import dorsafen.nmp.sdk.caption.external.OnDownLoadCompleteListener;
import dorsafen.nmp.sdk.caption.external.SRTParser;
import dorsafen.nmp.sdk.caption.external.SubtitleController;
import dorsafen.nmp.sdk.oc.OnUsageRulesListener;
import dorsafen.nmp.sdk.statistics.HTTPProcessing;
import dorsafen.nmp.sdk.statistics.INetworkInnerListener;
import dorsafen.nmp.sdk.statistics.IPlaybackInnerListener;
import dorsafen.nmp.sdk.statistics.IRenderingInnerListener;
import dorsafen.nmp.sdk.statistics.NetworkStatistics;
import dorsafen.nmp.sdk.statistics.PlaybackStatistics;
import dorsafen.nmp.sdk.statistics.RenderingStatistics;
import dorsafen.nmp.sdk.statistics.StatisticHelper;

public class NMPMediaPlayer extends MediaPlayer {

	private static final String TAG = "NMPMediaPlayer";

	private Context mContext = null;
	private long mNativeContext; // accessed by native methods
	private SurfaceHolder mSurfaceHolder = null;
	private EventHandler mEventHandler = null;
	private String mPath;

	private PowerManager.WakeLock mWakeLock = null;
	private boolean mStayAwake;
	private boolean mScreenOnWhilePlaying;
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;
	/**
	 * Empty for online sources; a non-empty value makes getSeekableRangeInfo use the stored
	 * offline range.
	 */
	private String mOfflineUuid = "";
	// add for subtitle and timedText
	private SubtitleController mSubtitleController = null;
	/**
	 * Starts empty so track lookups work before the first track list arrives.
	 */
	private NMPTrackInfo[] mTracks = new NMPTrackInfo[0];
	// add for audioInfo
	Map<String, String> mAudioDeviceInfo = new HashMap<>();
	private OnDownLoadCompleteListener mOnDownLoadCompleteListener = new OnDownLoadCompleteListener() {

		@Override
		public void onDownLoadComplete(int code, byte[] data, int size, String url, Object userData) {
			// userData is the language passed to Downloader.start in addSubtitleSource. The
			// downloaded bytes take the same path as in-memory SRT data.
			handleSRTContent((String) userData, data);
		}

	};
    
    private SubtitleController.MediaPlayerBridge mMediaPlayerBridge = new SubtitleController.MediaPlayerBridge(){
        @Override
        public int getCurrentPosition() {
            // Subtitle timing follows the native playback position.
            return NMPMediaPlayer.this.getCurrentPosition();
        }

        @Override
        public void postTimedText(NMPTimedText nmpTimedText) {
            // Cues go through the event handler, so the timed text listener is called on the
            // handler thread rather than the subtitle controller's.
            if (mEventHandler != null) {
                Message msg = mEventHandler.obtainMessage(MEDIA_SUBTITLE_DATA, MEDIA_METADATA_TIMED_TEXT, 0, nmpTimedText);
                mEventHandler.sendMessage(msg);
            }
        }
    
    };

	private INetworkInnerListener mNetworkInnerListener = new INetworkInnerListener() {

		@Override
		public String getContentUrl() {
			return getStatisticString(MEDIA_STATISTIC_GET_URL);
		}

		@Override
		public String getFinalUrl() {
			return getStatisticString(MEDIA_STATISTIC_GET_FINAL_URL);
		}

		@Override
		public String getFinalIPAddress() {
			return getStatisticString(MEDIA_STATISTIC_GET_FINAL_IP);
		}

		@Override
		public int getBytesDownloaded() {
			return getStatisticNumber(MEDIA_STATISTIC_GET_BYTES_DOWNLOADED);
		}

		@Override
		public int getDownloadBitrate() {
			return getStatisticNumber(MEDIA_STATISTIC_GET_DOWNLOAD_BITRATE);
		}

		@Override
		public int getDownloadBitrateAverage() {
			return getStatisticNumber(MEDIA_STATISTIC_GET_DOWNLOAD_BITRATE_AVG);
		}
	};

	private IPlaybackInnerListener mPlaybackInnerListener = new IPlaybackInnerListener() {

		@Override
		public int getBufferedDuration() {
			return getStatisticNumber(MEDIA_STATISTIC_GET_BUFFERED_DURATION);
		}
	};

	private IRenderingInnerListener mRenderingInnerListener = new IRenderingInnerListener() {

		@Override
		public int getFrameDropsPerSecond() {
			return getStatisticNumber(MEDIA_STATISTIC_GET_FRAME_DROPS_PER_SECOND);
		}

		@Override
		public int getFrameDrops() {
			return getStatisticNumber(MEDIA_STATISTIC_GET_FRAME_DROPS);
		}

		@Override
		public int getFramesPerSecond() {
			return getStatisticNumber(MEDIA_STATISTIC_GET_FRAMES_PER_SECOND);
		}

		@Override
		public int getFramesPerSecondNominal() {
			return getStatisticNumber(MEDIA_STATISTIC_GET_FRAMES_PER_SECOND_NOMINAL);
		}
	};

	private OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnCompletionListener mOnCompletionListener;
	private OnPreparedListener mOnPreparedListener;
	private OnInfoListener mOnInfoListener;
	private OnErrorListener mOnErrorListener;
	private OnSeekCompleteListener mOnSeekCompleteListener;
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private OnTimedTextListener mOnTimedTextListener;
	private OnNMPTimedMetadataAvailableListener mOnTimedMetadataAvailableListener;
	private OnUsageRulesListener mOnUsageRulesListener;

	/**
	 * Default constructor. Consider using one of the create() methods for
	 * synchronously instantiating a player from a Uri.
	 * <p>
	 * When done with the player, you should call {@link #release()}, to
	 * free the resources.
	 * </p>
	 */
	public NMPMediaPlayer(Context context) {
		// Events from native code are dispatched on the looper of the constructing thread. The
		// main looper is used instead when that thread has none or its name contains "zutubi".
		// Every listener callback runs on the chosen thread.
		NMPLog.d(TAG, "Enter");
		this.mContext = context;

		Looper looper;
		if ((looper = Looper.myLooper()) == null || looper.getThread().getName().contains("zutubi")) {
			looper = Looper.getMainLooper();
		}
		if (looper != null) {
			mEventHandler = new EventHandler(this, looper);
		}

		NMPAudioSpecifications cspec = new NMPAudioSpecifications(context);
		mAudioDeviceInfo = cspec.getAudioInfo();
		/*
		 * Native setup requires a weak reference to our object.
		 */

		native_setup(new WeakReference<NMPMediaPlayer>(this), mAudioDeviceInfo);
		cspec.release();
		System.gc();
		mSubtitleController = new SubtitleController(mMediaPlayerBridge);
		// These statistics callbacks are registered on the statistics classes, not on this
		// instance. release() unregisters them by passing null.
		NetworkStatistics.setINetworkInnerListener(mNetworkInnerListener);
		PlaybackStatistics.setPlaybackInnerListener(mPlaybackInnerListener);
		RenderingStatistics.setRenderingInnerListener(mRenderingInnerListener);
		NMPLog.d(TAG, "Leave");
	}

	public static NMPMediaPlayer create(Context context, Uri uri) {
		return create(context, uri, null);
	}

	public static NMPMediaPlayer create(Context context, Uri uri, SurfaceHolder holder) {
		NMPLog.d(TAG, "Enter");
		NMPMediaPlayer mp = null;
		// Any caught failure falls through to releasing the player and returning null, so callers
		// must check the result.
		try {
			mp = new NMPMediaPlayer(context);
			if (holder != null) {
				mp.setDisplay(holder);
			}
			mp.setDataSource(context, uri);
			mp.prepare();
			NMPLog.d(TAG, "Leave");
			return mp;
		} catch (IllegalArgumentException e) {
			NMPLog.e(TAG, "IllegalArgumentException: " + e.getMessage());
		} catch (SecurityException e) {
			NMPLog.e(TAG, "SecurityException: " + e.getMessage());
		} catch (IllegalStateException e) {
			NMPLog.e(TAG, "IllegalStateException: " + e.getMessage());
		} catch (IOException e) {
			NMPLog.e(TAG, "IOException: " + e.getMessage());
		}

		mp.release();
		NMPLog.e(TAG, "Leave with null");
		return null;
	}

	/**
	 * Sets the data source as a content Uri.
	 * 
	 * @param context
	 *            the Context to use when resolving the Uri
	 * @param uri
	 *            the Content URI of the data you want to play
	 */
	public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException {
		setDataSource(context, uri, null);
	}

	/**
	 * Sets the data source as a content Uri.
	 * 
	 * @param context
	 *            the Context to use when resolving the Uri
	 * @param uri
	 *            the Content URI of the data you want to play
	 * @param headers
	 *            the headers to be sent together with the request for the data
	 */
	public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException,
			IllegalArgumentException {
		NMPLog.d(TAG, "Enter with uri: " + uri);
		setDataSource(uri.toString(), headers);
		NMPLog.d(TAG, "Leave");
	}

	/**
	 * Sets the data source (file-path or http/rtsp URL) to use.
	 * 
	 * @param path
	 *            the path of the file, or the http/rtsp URL of the stream you
	 *            want to play
	 * @throws IllegalArgumentException
	 *             if the path is null
	 */
	public void setDataSource(String path) throws IllegalArgumentException {
		setDataSource(path, null, null);
	}

	/**
	 * Sets the data source (file-path or http/rtsp URL) to use.
	 * 
	 * @param path
	 *            the path of the file, or the http/rtsp URL of the stream you
	 *            want to play
	 * @param headers
	 *            the headers associated with the http request for the stream
	 *            you want to play
	 * @throws IllegalArgumentException
	 *             if the path is null
	 */
	public void setDataSource(String path, Map<String, String> headers) throws IllegalArgumentException {
		// Headers are flattened into two parallel arrays filled in one pass, so keys[i] and
		// values[i] always come from the same entry. Null headers pass both arrays to native code
		// as null.
		String[] keys = null;
		String[] values = null;

		if (headers != null) {
			keys = new String[headers.size()];
			values = new String[headers.size()];

			int i = 0;
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				keys[i] = entry.getKey();
				values[i] = entry.getValue();
				++i;
			}
		}
		setDataSource(path, keys, values);
	}

	/**
	 * A null path throws. An empty path never reaches native code. It is reported to the error
	 * listener as (MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO), or dropped silently when no
	 * listener is set.
	 */
	private void setDataSource(String path, String[] keys, String[] values) throws IllegalArgumentException {
		NMPLog.i(TAG, "path:" + path);
		if (path != null) {
			// Internal data source, set normal.
			if (path.length() != 0) {
				// Per-source state is cleared first, so an HTTP error or offline uuid from the
				// previous source cannot carry over. An online path leaves mOfflineUuid empty.
				NetworkStatistics.resetHttpError();
				mOfflineUuid = "";
				// offline playlists keep their 36-character uuid in the parent directory name
				if (path.startsWith("file://") && (path.endsWith("m3u8") || path.endsWith("m3u"))) {
					int index = path.lastIndexOf("/");
					if (index > 42) {
						mOfflineUuid = path.substring(index - 36, index);
						NMPLog.i(TAG, "Offline uuid: " + mOfflineUuid);
					}
				}
				_setDataSource(path, keys, values);
			} else if (mOnErrorListener != null) {
				mOnErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
			}
			
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Starts or resumes playback. If playback had previously been paused,
	 * playback will continue from where it was paused. If playback had been
	 * stopped, or never started before, playback will start at the beginning.
	 */
	public void start() {
		NMPLog.d(TAG, "Enter");
		// The wake lock and screen-on state are taken before the native start. The subtitle
		// controller starts only after the native call returns.
		stayAwake(true);
		_start();
		mSubtitleController.start();
		NMPLog.d(TAG, "Leave");
	}

	private native void _start();

	/**
	 * Stops playback after playback has been stopped or paused.
	 */
	public void stop() {
		NMPLog.d(TAG, "Enter");
		// Width and height read 0 from here until the next MEDIA_SET_VIDEO_SIZE event.
		mVideoWidth = 0;
		mVideoHeight = 0;
		stayAwake(false);
		_stop();
		mSubtitleController.reset();
		NMPLog.d(TAG, "Leave");
	}

	private native void _stop();

	/**
	 * Pauses playback. Call start() to resume.
	 */
	public void pause() {
		NMPLog.d(TAG, "Enter");
		stayAwake(false);
		_pause();
		mSubtitleController.pause();
		NMPLog.d(TAG, "Leave");
	}

	private native void _pause();

	/**
	 * Set the low-level power management behavior for this MediaPlayer. This
	 * can be used when the MediaPlayer is not playing through a SurfaceHolder
	 * set with {@link #setDisplay(SurfaceHolder)} and thus can use the
	 * high-level {@link #setScreenOnWhilePlaying(boolean)} feature.
	 * 
	 * <p>
	 * This function has the MediaPlayer access the low-level power manager
	 * service to control the device's power usage while playing is occurring.
	 * The parameter is a combination of
	 * {@link android.os.PowerManager} wake flags. Use of this method requires
	 * {@link android.Manifest.permission#WAKE_LOCK} permission. By default, no
	 * attempt is made to keep the device awake during playback.
	 * </p>
	 * 
	 * @param context
	 *            the Context to use
	 * @param mode
	 *            the power/wake mode to set
	 * @see android.os.PowerManager
	 */
	public void setWakeMode(Context context, int mode) {
		// Replaces any existing lock. If the old lock was held, the new one is acquired at once,
		// so a mode change during playback keeps the device awake. The lock is not
		// reference-counted, so one release undoes any number of acquires.
		boolean washeld = false;
		if (mWakeLock != null) {
			if (mWakeLock.isHeld()) {
				washeld = true;
				mWakeLock.release();
			}
			mWakeLock = null;
		}

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE, NMPMediaPlayer.class.getName());
		mWakeLock.setReferenceCounted(false);
		if (washeld) {
			mWakeLock.acquire();
		}
	}

	/**
	 * Control whether we should use the attached SurfaceHolder to keep the
	 * screen on while video playback is occurring. This is the preferred method
	 * over {@link #setWakeMode} where possible, since it doesn't require that
	 * the application have permission for low-level wake lock access.
	 * 
	 * @param screenOn
	 *            Supply true to keep the screen on, false to allow it to turn
	 *            off.
	 */
	public void setScreenOnWhilePlaying(boolean screenOn) {
		// Does nothing when the value is unchanged.
		if (mScreenOnWhilePlaying != screenOn) {
			if (screenOn && mSurfaceHolder == null) {
				NMPLog.w(TAG, "setScreenOnWhilePlaying(true) is ineffective without a SurfaceHolder");
			}
			mScreenOnWhilePlaying = screenOn;
			updateSurfaceScreenOn();
		}
	}

	/**
	 * mStayAwake is updated even without a wake lock, so the surface screen-on flag still follows
	 * playback.
	 */
	private void stayAwake(boolean awake) {
		if (mWakeLock != null) {
			if (awake && !mWakeLock.isHeld()) {
				mWakeLock.acquire();
			} else if (!awake && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}
		mStayAwake = awake;
		updateSurfaceScreenOn();
	}

	/**
	 * The screen stays on only when screen-on was requested and the player is in the awake state.
	 * Pause, stop, completion and error all clear the awake state.
	 */
	private void updateSurfaceScreenOn() {
		if (mSurfaceHolder != null) {
			NMPLog.i(TAG, "mScreenOnWhilePlaying: " + mScreenOnWhilePlaying + " , mStayAwake " + mStayAwake);
			mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mStayAwake);
		}
	}

	/**
	 * Returns the width of the video.
	 * 
	 * @return the width of the video, or 0 if there is no video, no display
	 *         surface was set, or the width has not been determined yet. The
	 *         OnVideoSizeChangedListener can be registered via
	 *         {@link #setOnVideoSizeChangedListener(OnVideoSizeChangedListener)}
	 *         to provide a notification when the width is available.
	 */
	public int getVideoWidth() {
		return mVideoWidth;
	}

	/**
	 * Returns the height of the video.
	 * 
	 * @return the height of the video, or 0 if there is no video, no display
	 *         surface was set, or the height has not been determined yet. The
	 *         OnVideoSizeChangedListener can be registered via
	 *         {@link #setOnVideoSizeChangedListener(OnVideoSizeChangedListener)}
	 *         to provide a notification when the height is available.
	 */
	public int getVideoHeight() {
		return mVideoHeight;
	}

	public native boolean isPlaying();

	public native void prepare();

	public native void prepareAsync();

	/**
	 * Example: with a range of {0, 60000}, seekTo(90000) moves the player to 60000 while the
	 * subtitle controller receives 90000. An offline source with no stored value has range {0, 0},
	 * so every seek goes to 0.
	 */
	public void seekTo(int msec) {
		long[] range = getSeekableRangeInfo();
		// the player seeks within the seekable range, the subtitles to the requested position
		if (msec < range[0]){
			_seekTo((int)range[0]);
		}
		else if (msec > range[1]){
			_seekTo((int)range[1]);
		}
		else{
		    _seekTo(msec);
		}
		
		mSubtitleController.seekTo(msec);
	}
	
	private native void _seekTo(int msec);

	/**
	 * Releases resources associated with this player. The registered
	 * listeners are cleared and the collected statistics are reset.
	 */
	public void release() {
		NMPLog.d(TAG, "Enter");
		// Order of release: wake lock and screen-on are dropped, listeners and per-source state
		// cleared, statistics unregistered and cleared, then the base player and the native player
		// released. mSubtitleController and mTracks are null afterwards, so start, stop, pause,
		// seekTo, reset and the track methods must not be called after release.
		stayAwake(false);
		updateSurfaceScreenOn();
		mOnPreparedListener = null;
		mOnBufferingUpdateListener = null;
		mOnCompletionListener = null;
		mOnSeekCompleteListener = null;
		mOnErrorListener = null;
		mOnInfoListener = null;
		mOnVideoSizeChangedListener = null;
		mSubtitleController = null;
		mTracks = null;
		NetworkStatistics.setINetworkInnerListener(null);
		PlaybackStatistics.setPlaybackInnerListener(null);
		RenderingStatistics.setRenderingInnerListener(null);
		StatisticHelper.dataClear();
		super.release();
		_release();
		NMPLog.d(TAG, "Leave");
	}

	private native void _release();

	/*
	 * Resets the MediaPlayer to its uninitialized state. After calling this
	 * method, you will have to initialize it again by setting the data source
	 * and calling prepare().
	 */
	public void reset() {
		NMPLog.d(TAG, "Enter");
		stayAwake(false);
		_reset();

		mSubtitleController.reset();
		// An empty array rather than null keeps getNMPTrackInfo() usable until the next track list
		// arrives.
		mTracks = new NMPTrackInfo[0];
		StatisticHelper.dataClear();
		// Pending events of the old source are dropped, so none of them reach the listeners after
		// reset.
		if (mEventHandler != null) {
			mEventHandler.removeCallbacksAndMessages(null);
		}
		NMPLog.d(TAG, "Leave");
	}

	private native void _reset();

	/* (non-Javadoc)
	 * @see android.media.MediaPlayer#setAudioStreamType(int)
	 */
	public void setAudioStreamType(int streamtype) {
	}
	
	/* (non-Javadoc)
	 * @see android.media.MediaPlayer#getAudioSessionId()
	 */
	public int getAudioSessionId() {
		// No audio session is exposed; the result is always 0.
		return 0;
	}
	
	public void setAudioSessionId(int audioId) {
	}
	
	/**
	 * Looping is not supported; this call is ignored.
	 * 
	 * @param looping
	 *            whether to loop or not
	 */
	public void setLooping(boolean looping) {
	}

	/**
	 * Looping is not supported.
	 * 
	 * @return always false
	 */
	public boolean isLooping() {
		
		return false;
	}

	/**
	 * Sets the music stream volume of the device to the average of the two
	 * values, limited to the range 0 to the stream's maximum volume.
	 * 
	 * @param leftVolume
	 *            left volume
	 * @param rightVolume
	 *            right volume
	 */
	public void setVolume(float leftVolume, float rightVolume) {
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// The float arguments are used as stream volume steps, and fractions are dropped before
		// clamping. Example: 3 and 6 average to 4.5, giving step 4; 0.5 and 1.0 give 0.
		int volume = (int) ((leftVolume + rightVolume) / 2f);

		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if (volume > maxVolume) {
			volume = maxVolume;
		}
		if (volume < 0) {
			volume = 0;
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	/**
	 * Not supported; this call is ignored.
	 */
	public void setNextMediaPlayer(MediaPlayer next) {
		
	}

	/**
	 * Auxiliary effects are not supported; this call is ignored.
	 * 
	 * @param effectId
	 *            system wide unique id of the effect to attach
	 */
	public void attachAuxEffect(int effectId) {
		
	}

	/**
	 * Auxiliary effects are not supported; this call is ignored.
	 * 
	 * @param level
	 *            send level scalar
	 */
	public void setAuxEffectSendLevel(float level) {
		
	}

	// tracks of type 3 are kept only for the supported encode types 1 to 5
	private ArrayList<NMPTrackInfo> removeUnsupportedTracks(NMPTrackInfo[] trackInfos){
		ArrayList<NMPTrackInfo> trackInfoList = new ArrayList<NMPTrackInfo>();
		for (int i = 0; i < trackInfos.length; i++) {
			NMPTrackInfo trackInfo = trackInfos[i];
			if(trackInfo.getTrackType() == 3){
				switch(trackInfo.getEncodeType()){
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
						trackInfoList.add(trackInfo);
						break;
					default:
						break;
				}
			} else {
				trackInfoList.add(trackInfo);
			}
		}
		return trackInfoList;
	}
	
	/**
	 * Returns an array of track information.
	 * 
	 * @return Array of track info objects.
	 */
	public NMPTrackInfo[] getNMPTrackInfo() {
		NMPLog.d(TAG, "Enter");
		NMPTrackInfo[] nmpTrackInfos = null;

		// Index space shared by selectTrack and deselectTrack: the filtered native tracks come
		// first, in their native order, then the external subtitle tracks.
		ArrayList<NMPTrackInfo> externalTracks = mSubtitleController.getTracks();
		ArrayList<NMPTrackInfo> tracks = removeUnsupportedTracks(mTracks);
		if (externalTracks.size() > 0) {
			NMPLog.i(TAG, "add external tracks");
			tracks.addAll(externalTracks);
		}

		if (tracks != null) {
			nmpTrackInfos = tracks.toArray(new NMPTrackInfo[tracks.size()]);
		}
		NMPLog.d(TAG, "Leave with track infos: " + nmpTrackInfos);
		return nmpTrackInfos;
	}

	/**
	 * Sets enabled for a selected track.
	 * 
	 * @param index
	 *            The index for an item in the getNMPTrackInfo array.
	 */
	public void selectTrack(int index) {
		NMPLog.d(TAG, "Enter with ( " + index + " )");
		if (index >= 0 && index < getNMPTrackInfo().length) {
			selectOrDeselectTrack(index, true /* select */);
		} else {
			NMPLog.e(TAG, "Leave with invalid track index");
			return;
		}
		NMPLog.d(TAG, "Leave");
	}

	/**
	 * Disable a selected track
	 * 
	 * @param index
	 *            The index for an item in the getNMPTrackInfo array.
	 */
	public void deselectTrack(int index) {
		NMPLog.d(TAG, "Enter with ( " + index + " )");
		if (index >= 0 && index < getNMPTrackInfo().length) {
			selectOrDeselectTrack(index, false /* select */);
		} else {
			NMPLog.e(TAG, "Leave with invalid track index");
			return;
		}
		NMPLog.d(TAG, "Leave");
	}

	/**
	 * Stores the array itself, not a copy; getInternalTrackIndex relies on the identity of these
	 * elements.
	 */
	private void copyTrackInfo(NMPTrackInfo[] trackInfos) {
		mTracks = trackInfos;
	}

	/**
	 * Maps an entry of the combined getNMPTrackInfo() list back to its position in mTracks by
	 * identity. Filtering and the appended external tracks shift positions. Example: mTracks [a,
	 * b, c], where b is a type 3 track of encode type 7, gives the list [a, c]; index 1 is c,
	 * which has internal index 2. Returns -1 for tracks not in mTracks, i.e. external subtitle
	 * tracks.
	 */
	private int getInternalTrackIndex(NMPTrackInfo trackInfo) {
		for (int i = 0; i < mTracks.length; i++) {
			if (trackInfo == mTracks[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * index refers to a freshly built getNMPTrackInfo() list, the same list the caller checked the
	 * index against.
	 */
	private void selectOrDeselectTrack(int index, boolean select) {

		NMPTrackInfo trackInfo = getNMPTrackInfo()[index];
		int internalIndex = getInternalTrackIndex(trackInfo);

		// subtitle track case, these tracks are handled with a subtitle
		// controller
		if (internalIndex == -1) {
			if (mSubtitleController.selectOrDeselectTrack(trackInfo, select)) {
				if (mEventHandler != null) {
					// arg2 here is MEDIA_METADATA_TIMED_TEXT, which has the same value 1 as
					// MEDIA_INFO_METADATA_EXTRA_TRACKS_CHANGED. The handler therefore treats this
					// message as a track change: it calls _getTrackInfo() before passing the info
					// to the listener.
					Message msg = mEventHandler.obtainMessage(MEDIA_INFO, MEDIA_INFO_METADATA_UPDATE,
							MEDIA_METADATA_TIMED_TEXT, null);
					mEventHandler.sendMessage(msg);
				}
			}
			return;
		}
		_selectOrDeselectTrack(internalIndex, select);

	}

	@Override
	protected void finalize() {
		// The native player is finalized before the base class.
		native_finalize();
		super.finalize();
	}

	/*
	 * Called from native code when an interesting event happens. This method
	 * just uses the EventHandler system to post the event to the handler's
	 * thread. If the weak reference no longer resolves, this player is used.
	 */
	private void postEventFromNative(Object mediaplayer_ref, int what, int arg1, int arg2, Object obj) {
		NMPLog.d(TAG, "Enter with " + what);
		NMPMediaPlayer mp = (NMPMediaPlayer) ((WeakReference) mediaplayer_ref).get();
		if (mp == null) {
			NMPLog.e(TAG, "mp " + mp);
			mp = this;
		}
		if (mp.mEventHandler != null) {
			// obj is forwarded unchanged; handleMessage casts it according to what and arg1.
			Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
			mp.mEventHandler.sendMessage(m);
		}
		NMPLog.d(TAG, "Leave");
	}

	/**
	 * Register a callback to be invoked when the media source is ready for
	 * playback.
	 * 
	 * @param listener
	 *            the callback that will be run
	 */
	public void setOnPreparedListener(OnPreparedListener listener) {
		mOnPreparedListener = listener;

	}

	/**
	 * Register a callback to be invoked when the end of a media source has been
	 * reached during playback.
	 * 
	 * @param listener
	 *            the callback that will be run
	 */
	public void setOnCompletionListener(OnCompletionListener listener) {
		mOnCompletionListener = listener;

	}

	/**
	 * Register a callback to be invoked when the status of a network stream's
	 * buffer has changed.
	 * 
	 * @param listener
	 *            the callback that will be run.
	 */
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;

	}

	/**
	 * Register a callback to be invoked when a seek operation has been
	 * completed.
	 * 
	 * @param listener
	 *            the callback that will be run
	 */
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;

	}

	/**
	 * Register a callback to be invoked when the video size is known or
	 * updated.
	 * 
	 * @param listener
	 *            the callback that will be run
	 */
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	/**
	 * Register a callback to be invoked when an info/warning is available.
	 * 
	 * @param listener
	 *            the callback that will be run
	 */
	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;

	}

	/**
	 * Interface definition of a callback to pass back timed metadata to the
	 * app,
	 */
	public interface OnNMPTimedMetadataAvailableListener {
		/**
		 * Called when metadata is received
		 * 
		 * @param metaData
		 *            a new set of timedMetaData
		 */
		void onTimedMetaDataAvailable(MediaPlayer mp, NMPTimedMetaData metaData);
	}

	public void setOnTimedMetaDataAvailableListener(OnNMPTimedMetadataAvailableListener listener) {
		mOnTimedMetadataAvailableListener = listener;
	}

	/**
	 * Interface definition of a callback to pass back timed text to the
	 * app,
	 */
	public interface OnTimedTextListener {
		/**
		 * Called when timed text is received
		 * 
		 * @param text
		 *            a new set of timedText
		 */
		void onTimedText(MediaPlayer mp, NMPTimedText text);
	}

	/**
	 * Register a callback based on interface
	 * OnTimedTextListener
	 *            the callback that will be run
	 */
	public void setOnTimedTextListener(OnTimedTextListener listener) {
		mOnTimedTextListener = listener;
	}
	
	/**
	 * Register a callback to be invoked when a usage rules data available
	 * @param listener
	 *            the callback that will be run 
	 */
	public void setOnUsageRulesListener(OnUsageRulesListener listener) {
		mOnUsageRulesListener = listener;
	}

	/**
	 * Register a callback to be invoked when an error occurs.
	 * 
	 * @param listener
	 *            the callback that will be run
	 */
	public void setOnErrorListener(OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	/**
	 * Set debug logging options for native code
	 */
	public native int setDebugLogs(int level, int enableNativeLogDisplay, int enableLogDisplayToApp);

	/**
	 * Runs on the looper chosen in the constructor; every listener callback of this player is made
	 * from here.
	 */
	private class EventHandler extends Handler {
		private NMPMediaPlayer mMediaPlayer;

		public EventHandler(NMPMediaPlayer mp, Looper looper) {
			super(looper);
			this.mMediaPlayer = mp;
		}

		@Override
		public void handleMessage(Message msg) {
			NMPLog.d(TAG, "Enter with msg.what: " + msg.what);
			switch (msg.what) {
			case MEDIA_PREPARED:
				// Tracks are fetched before onPrepared, so the listener already sees the track
				// list.
				_getTrackInfo();
				if (mOnPreparedListener != null) {
					mOnPreparedListener.onPrepared(mMediaPlayer);
				}
				return;
			case MEDIA_SET_VIDEO_SIZE:
				// The size is stored before the listener runs, so the getters agree inside the
				// callback.
				mVideoWidth = msg.arg1;
				mVideoHeight = msg.arg2;
				if (mOnVideoSizeChangedListener != null) {
					mOnVideoSizeChangedListener.onVideoSizeChanged(mMediaPlayer, msg.arg1, msg.arg2);
				}
				break;
			case MEDIA_PLAYBACK_COMPLETE:
				// mSubtitleController is null after release(), and a completion already queued can
				// still be handled then.
				if (mSubtitleController != null){
					mSubtitleController.reset();
				}
				
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mMediaPlayer);
				}
				stayAwake(false);
				return;

			case MEDIA_BUFFERING_UPDATE:
				if (mOnBufferingUpdateListener != null) {
					mOnBufferingUpdateListener.onBufferingUpdate(mMediaPlayer, msg.arg1);
				}
				break;

			case MEDIA_SEEK_COMPLETE:
				if (mOnSeekCompleteListener != null) {
					mOnSeekCompleteListener.onSeekComplete(mMediaPlayer);
				}
				if (mSubtitleController != null && isPlaying()){
					mSubtitleController.start();
				}

				break;

			case MEDIA_ERROR:
				NMPLog.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
				boolean error_was_handled = false;
				// As with MediaPlayer, the completion listener runs only when no error listener
				// handled the error. The wake lock is released either way.
				if (mOnErrorListener != null) {
					error_was_handled = mOnErrorListener.onError(mMediaPlayer, msg.arg1, msg.arg2);
				}
				if (mOnCompletionListener != null && !error_was_handled) {
					mOnCompletionListener.onCompletion(mMediaPlayer);
				}
				stayAwake(false);
				break;

			case MEDIA_INFO:
				NMPLog.i(TAG, "Info (" + msg.arg1 + "," + msg.arg2 + ")");
				// A track-change update refreshes the native track list before the info listener
				// sees it.
				if ((msg.arg1 == MEDIA_INFO_METADATA_UPDATE) && (msg.arg2 == MEDIA_INFO_METADATA_EXTRA_TRACKS_CHANGED)) {
					_getTrackInfo();
				}
				if (mOnInfoListener != null) {
					mOnInfoListener.onInfo(mMediaPlayer, msg.arg1, msg.arg2);
				}
				break;

			case MEDIA_SUBTITLE_DATA:
			case MEDIA_TIMED_TEXT:
				// arg1 selects the payload type. Cues from the subtitle controller arrive as
				// MEDIA_SUBTITLE_DATA, so external subtitles reach the same timed text listener as
				// native ones.
				switch (msg.arg1) {

				case MEDIA_METADATA_TIMED_TEXT:
					if (mOnTimedTextListener != null) {
						mOnTimedTextListener.onTimedText(mMediaPlayer, (NMPTimedText) msg.obj);
					}
					break;
				case MEDIA_METADATA_ID3_TAG:
					// For ID3 tags, obj holds the raw tag bytes and arg2 the timestamp, taken as
					// microseconds.
					byte[] data = (byte[]) msg.obj;
					long timestampUS = msg.arg2;
					NMPLog.i(TAG, "MEDIA_METADATA_ID3_TAG size " + data.length);
					NMPTimedMetaData timedMetaData = new NMPTimedMetaData(data, timestampUS);
					if (mOnTimedMetadataAvailableListener != null) {
						mOnTimedMetadataAvailableListener.onTimedMetaDataAvailable(mMediaPlayer, timedMetaData);
					}
					break;
				}
				break;

			case MEDIA_NOP: // ignore
			case MEDIA_STARTED:
			case MEDIA_PAUSED:
			case MEDIA_STOPPED:
				break;

			case MEDIA_STATISTIC:

				NMPLog.i(TAG, "Satistics (" + msg.arg1 + ")");
				switch (msg.arg1) {

				case MEDIA_STATISTIC_AVAILABLE_BITRATES_CHANGE:
					// Statistic payloads: available bitrates come in obj, selected and stream
					// bitrates in arg2, and URLs and HTTP results in obj.
					int[] bitrates = (int[]) msg.obj;
					NMPLog.d(TAG, "bitrates number: " + bitrates.length);
					for (int i : bitrates) {
						NMPLog.w(TAG, "bitrate: " + i);
					}

					NetworkStatistics.availableBitratesChanged(bitrates);
					break;
				case MEDIA_STATISTIC_SELECTED_BITRATE_CHANGE:
					NMPLog.d(TAG, "bitrate " + msg.arg2);
					NetworkStatistics.selectedBitrateChanged(msg.arg2);
					break;
				case MEDIA_STATISTIC_URL_CHANGE:
					NMPLog.d(TAG, msg.obj.toString());
					NetworkStatistics.urlChanged(msg.obj.toString());
					break;
				case MEDIA_STATISTIC_STREAM_BITRATE_CHANGE:
					PlaybackStatistics.streamBitrateChanged(msg.arg2);
					break;

				case MEDIA_STATISTIC_ERROR_CHANGED:
					NMPLog.d(TAG, "MEDIA_STATISTIC_ERROR_CHANGED ");
					NetworkStatistics.errorChanged();
					break;
				case MEDIA_STATISTIC_HTTP_PROCESSING:
					NMPLog.d(TAG, "MEDIA_STATISTIC_HTTP_PROCESSING ");
					NetworkStatistics.httpProcessingEnded((HTTPProcessing) msg.obj);
					break;
				default:
					break;
				}
				break;
				
			case MEDIA_ENTITLEMENT_DATA:
				// obj is converted with toString(), so it must not be null.
				NMPLog.d(TAG, "MEDIA_ENTITLEMENT_DATA : " + msg.obj.toString());
				if (mOnUsageRulesListener != null) {
					mOnUsageRulesListener.onSpecificMetadataReceived(msg.obj.toString());
				}
				break;	

			case MEDIA_SKIPPED:
				break;

			default:
				NMPLog.e(TAG, "Unknown message type " + msg.what);
			}
			NMPLog.d(TAG, "Leave");
		}
	}

	public void surfaceChanged(int width, int height) {
		_surfaceChanged(width, height);
	}

	/***********************
	 * Inner Interface
	 **************************************/
	private native void _setVideoSurface(Surface surface);

	private native void _surfaceChanged(int width, int height);

	public native int getCurrentPosition();

	public native int getDuration();

	private native void resetVideoSurface();

	private native void _setDataSource(String path,String[] keys, String[] values);

	private native final void native_setup(Object mediaplayer_this, Object audioInfo);

	private native final void native_finalize();

	private native void _getTrackInfo();

	private native void _selectOrDeselectTrack(int index, boolean select);

	private native int getStatisticNumber(int key);

	private native String getStatisticString(int key);

	/**
	 * Get seekable range info.
	 * 
	 */
	public long[] getSeekableRangeInfo() {
		// Returns {start, end} in milliseconds. An offline source reads its end from the stored
		// value for its uuid, scaled by 1000, and leaves the start at 0. For example, a stored 120
		// gives {0, 120000}, and a missing entry gives {0, 0}.
		long[] seekableRange = new long[2];
		if (!mOfflineUuid.isEmpty()) {
			seekableRange[1] = mContext.getSharedPreferences("DownloadManagerImp", Context.MODE_MULTI_PROCESS).getInt(mOfflineUuid, 0) * 1000;
			NMPLog.i(TAG, "offline seekable range " + seekableRange[1]);
		} else {
			_getSeekableRangeInfo(seekableRange);
			NMPLog.i(TAG, "online seekable range: " + seekableRange[0] + " - " + seekableRange[1]);	
		}
		return seekableRange;
	}

	private native void _getSeekableRangeInfo(long[] seekableRange);
	
	public void setMaxBandwidth(int bandWidth) {
		NMPLog.d(TAG, "Enter with bandWidth " + bandWidth);
		_setMaxBandwidth(bandWidth);
		NMPLog.d(TAG, "Leave");
	}
	
	private native void _setMaxBandwidth(int bandWidth);
	
	public void setTrackDown(boolean enable) {
		NMPLog.d(TAG, "Enter with enable : " + enable);
		_setTrackDown(enable);
		NMPLog.d(TAG, "Leave");
	}
	
	private native void _setTrackDown(boolean enable);
	
	public void setTrackDownThreshold(float ratio) {
		NMPLog.d(TAG, "Enter with ratio : " + ratio);
		_setTrackDownThreshold(ratio);
		NMPLog.d(TAG, "Leave");
	}
	
	private native void _setTrackDownThreshold(float ratio);

	/**
	 * Only SRT ("application/x-subrip", in any case) is accepted. The download runs
	 * asynchronously: the result only says whether it started, and the track is added later by
	 * mOnDownLoadCompleteListener. xLanguage travels as the download's user data.
	 */
	public boolean addSubtitleSource(String path, String mimeType, String xLanguage) {
		NMPLog.d(TAG, "Enter with xLanguage: " + xLanguage + " , mimeType:" + mimeType);
		if (mimeType != null && mimeType.equalsIgnoreCase("application/x-subrip")) {
			boolean handle = Downloader.start(path, mOnDownLoadCompleteListener, xLanguage);
			NMPLog.d(TAG, "Leave with " + handle);
			return handle;
		} else {
			NMPLog.e(TAG, "Leave with invalid mimeType");
			return false;
		}
	}

	/**
	 * Parses synchronously. The result is true only when at least one cue was parsed and the
	 * player has not been released.
	 */
	public boolean addSubtitleSource(byte[] data, String mimeType, String xLanguage) {
		NMPLog.d(TAG, "Enter with xLanguage: " + xLanguage + " , mimeType:" + mimeType);
		if (mimeType != null && mimeType.equalsIgnoreCase("application/x-subrip")) {
			boolean handle = handleSRTContent(xLanguage, data);
			NMPLog.e(TAG, "Leave with " + handle);
			return handle;
		} else {
			NMPLog.e(TAG, "Leave with invalid mimeType");
			return false;
		}
	}

	/**
	 * Control for live broadcast applications, returns the current timestamp
	 * from the HLS playlist tag EXT-X-PROGRAM-DATE-TIME, as a java.util.Date
	 * object
	 * 
	 * @return Date object with the current timestamp, or null if none is
	 *         available
	 */
	public Date getCurrentDate() {
		// Native code returns "0" when no program date is available; that and null both give null.
		String format = _getProgramDateTime();
		if (format != null && !format.equals("0")) {
			return generateDatebyFormat(format);
		} else {
			return null;
		}
	}

	private native String _getProgramDateTime();

	/**
	 * The pattern is chosen by the presence of 'Z' and '.'. A 'Z' is matched literally and the
	 * time is read as UTC; without it a numeric zone offset is expected. A '.' adds milliseconds.
	 * Anything the chosen pattern cannot parse yields null.
	 */
	protected Date generateDatebyFormat(String time) {
		int indexOfZ = time.indexOf("Z");
		int indexOfDot = time.indexOf(".");
		String formatString = "";
		if (indexOfZ == -1) {
			if (indexOfDot == -1) {
				formatString = "yyyy-MM-dd'T'HH:mm:ssZ";
			} else {
				formatString = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
			}
		} else {
			if (indexOfDot == -1) {
				formatString = "yyyy-MM-dd'T'HH:mm:ss'Z'";
			} else {
				formatString = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
			}
		}
		SimpleDateFormat fm = new SimpleDateFormat(formatString);
		fm.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return fm.parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	// no scaling mode is supported
	private boolean isVideoScalingModeSupported(int mode) {
		return false;
	}

	@Override
	public void setVideoScalingMode(int mode) {
		if(!isVideoScalingModeSupported(mode)){
			NMPLog.e(TAG, "Scaling mode " + mode + " is not supported");
			return;
		}
	}
	
	@Override
	public void setSurface(Surface surface) {
		NMPLog.d(TAG, "Enter with surface " + surface);
		// A bare Surface replaces any holder, so screen-on control no longer applies to the old
		// holder.
		mSurfaceHolder = null;
		if (surface != null) {
			_setVideoSurface(surface);
			updateSurfaceScreenOn();
		} else {
			resetVideoSurface();
		}
		NMPLog.d(TAG, "Leave");
	}
	
	@Override
	public void setDisplay(SurfaceHolder sh) {
		NMPLog.d(TAG, "Enter with SurfaceHolder " + sh);
		// The holder is kept even when it has no surface yet, so later screen-on updates still
		// reach it.
		mSurfaceHolder = sh;
		Surface surface;
		if (sh != null) {
			surface = sh.getSurface();
		} else {
			surface = null;
		}
		if (surface != null) {
			_setVideoSurface(surface);
			updateSurfaceScreenOn();
		} else {
			resetVideoSurface();
		}
		NMPLog.d(TAG, "Leave");
	}

	/**
	 * Adds the parsed cues as an external track under xLanguage. A null or empty parse result, or
	 * a released player, gives false and posts nothing.
	 */
	private boolean handleSRTContent(String xLanguage, byte[] content) {
		NMPLog.d(TAG, "Enter with language: " + xLanguage);
		boolean result = true;
		NMPTimedText[] timedTexts = SRTParser.parseCaptions(content);
		if (timedTexts != null && timedTexts.length > 0 && mSubtitleController != null) {
			mSubtitleController.addTimedTexts(xLanguage, timedTexts);
			if (mEventHandler != null) {
				// As in selectOrDeselectTrack, arg2 equals
				// MEDIA_INFO_METADATA_EXTRA_TRACKS_CHANGED. The handler refreshes the native track
				// list before the info listener learns of the new subtitle track.
				Message msg = mEventHandler.obtainMessage(MEDIA_INFO, MEDIA_INFO_METADATA_UPDATE,
						MEDIA_METADATA_TIMED_TEXT, null);
				mEventHandler.sendMessage(msg);
			}
		} else {
			result = false;
		}
		NMPLog.d(TAG, "Leave with " + result);
		return result;
	}
	
	@Override
	public void setDataSource(FileDescriptor fd) {
	}

	@Override
	public void setDataSource(FileDescriptor fd, long offset, long length) {
	}
	
	@Override
	public void addTimedTextSource(String path, String mimeType) {
		
	}
	@Override
	public void addTimedTextSource(Context context, Uri uri, String mimeType) {
		
	}
	@Override
	public void addTimedTextSource(FileDescriptor fd, String mimeType) {
		
	}
	@Override
	public void addTimedTextSource(FileDescriptor fd, long offset, long length,
			String mime) {
		
	}

	/**
	 * These event codes, statistic keys and metadata types are exchanged with native code through
	 * message fields and getStatistic* keys. Their values must stay in step with it.
	 */
	private final static int MEDIA_NOP = 0;
	private final static int MEDIA_PREPARED = 1;
	private final static int MEDIA_PLAYBACK_COMPLETE = 2;
	private final static int MEDIA_BUFFERING_UPDATE = 3;
	private final static int MEDIA_SEEK_COMPLETE = 4;
	private final static int MEDIA_SET_VIDEO_SIZE = 5;
	private final static int MEDIA_STARTED = 6;
	private final static int MEDIA_PAUSED = 7;
	private final static int MEDIA_STOPPED = 8;
	private final static int MEDIA_SKIPPED = 9;
	private final static int MEDIA_TIMED_TEXT = 99;
	private final static int MEDIA_ERROR = 100;
	private final static int MEDIA_INFO = 200;
	private final static int MEDIA_STATISTIC = 199;
	private final static int MEDIA_SUBTITLE_DATA = 201;
	private final static int MEDIA_ENTITLEMENT_DATA = 202;
	private final static int MEDIA_STATISTIC_AVAILABLE_BITRATES_CHANGE = 10;
	private final static int MEDIA_STATISTIC_SELECTED_BITRATE_CHANGE = 11;
	private final static int MEDIA_STATISTIC_URL_CHANGE = 12;
	private final static int MEDIA_STATISTIC_GET_URL = 13;
	private final static int MEDIA_STATISTIC_GET_FINAL_URL = 14;
	private final static int MEDIA_STATISTIC_GET_FINAL_IP = 15;
	private final static int MEDIA_STATISTIC_GET_BYTES_DOWNLOADED = 16;
	private final static int MEDIA_STATISTIC_GET_DOWNLOAD_BITRATE = 17;
	private final static int MEDIA_STATISTIC_GET_DOWNLOAD_BITRATE_AVG = 18;
	private final static int MEDIA_STATISTIC_STREAM_BITRATE_CHANGE = 20;
	private final static int MEDIA_STATISTIC_GET_BUFFERED_DURATION = 21;

	private final static int MEDIA_STATISTIC_GET_FRAMES_PER_SECOND = 30;
	private final static int MEDIA_STATISTIC_GET_FRAMES_PER_SECOND_NOMINAL = 31;
	private final static int MEDIA_STATISTIC_GET_FRAME_DROPS = 32;
	private final static int MEDIA_STATISTIC_GET_FRAME_DROPS_PER_SECOND = 33;
	private final static int MEDIA_STATISTIC_ERROR_CHANGED = 34;
	private final static int MEDIA_STATISTIC_HTTP_PROCESSING = 35;

	private final static int MEDIA_METADATA_TIMED_TEXT = 1;
	private final static int MEDIA_METADATA_ID3_TAG = 2;

	public final static int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
	public final static int MEDIA_ERROR_UNKNOWN = 1;
	public final static int MEDIA_ERROR_SERVER_DIED = 100;
	public final static int MEDIA_ERROR_MALFORMED = -1007;
	public final static int MEDIA_ERROR_UNSUPPORTED = -1010;
	public final static int MEDIA_ERROR_TIMED_OUT = -110;
	public final static int MEDIA_ERROR_IO = -1004;

	public final static int MEDIA_INFO_UNKNOWN = 1;
	public final static int MEDIA_INFO_STARTED_AS_NEXT = 2;
	public final static int MEDIA_INFO_VIDEO_RENDERING_START = 3;
	public final static int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
	public final static int MEDIA_INFO_BUFFERING_START = 701;
	public final static int MEDIA_INFO_BUFFERING_END = 702;
	public final static int MEDIA_INFO_NETWORK_BANDWIDTH = 703;
	public final static int MEDIA_INFO_STALLED = 799;
	public final static int MEDIA_INFO_BAD_INTERLEAVING = 800;
	public final static int MEDIA_INFO_NOT_SEEKABLE = 801;
	public final static int MEDIA_INFO_METADATA_UPDATE = 802;
	public final static int MEDIA_INFO_EXTERNAL_METADATA_UPDATE = 803;
	public final static int MEDIA_INFO_TIMED_TEXT_ERROR = 900;
	public final static int MEDIA_INFO_UNSUPPORTED_SUBTITLE = 901;
	public final static int MEDIA_INFO_SUBTITLE_TIMED_OUT = 902;

	public static final int MEDIA_INFO_METADATA_EXTRA_TRACKS_CHANGED = 1;
	public static final int MEDIA_INFO_METADATA_EXTRA_CURRENT_DATE = 2;
	
}
