package dorsafen.nmp.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import dorsafen.nmp.sdk.caption.CaptionRenderer;
import dorsafen.nmp.sdk.oc.OnUsageRulesListener;
import dorsafen.nmp.sdk.oc.OutputController;

/**
 * Displays a video. The view hosts a SurfaceView for the video output and a caption renderer,
 * and wraps an NMPMediaPlayer instance.
 * 
 * It provides the controls to play, pause and seek...
 * It supports subtitle/audio selection...
 * And so on...
 */
public class NMPVideoView extends RelativeLayout implements MediaController.MediaPlayerControl, PlayerInterface {

	/**
	 * Does not call initVideoView, so no surface, caption renderer or output controller is created
	 * by this constructor.
	 */
	public NMPVideoView() {
		super(null);
	}
	/**
	 * Constructor
	 * @param context The context
	 */
	public NMPVideoView(Context context) {
		super(context);
		NMPLog.d(TAG, "Enter");
		initVideoView(context, null);
		NMPLog.d(TAG, "Leave");
	}
	

	public NMPVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		NMPLog.d(TAG, "Enter");
		initVideoView(context, attrs);
		NMPLog.d(TAG, "Leave");
	}
	
	public NMPVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		NMPLog.d(TAG, "Enter");
		initVideoView(context, attrs);
		NMPLog.d(TAG, "Leave");
	}
	/**
	 * Playback state actually reached by the player, one of the STATE_* values.
	 */
	private int mCurrentState;
	/**
	 * State the client has asked for. Calls made before preparation only record it, and onPrepared
	 * acts on it once the player is ready.
	 */
	private int mTargetState ;

	private static final String TAG = "NMPVideoView";

	// settable by the client
	private Uri mUri;
	private Map<String, String> mHeaders;
	/**
	 * A seekTo made outside a playback state is stored here and applied in onPrepared. Only values
	 * above 0 are applied there, and a later seekTo overwrites an earlier one.
	 */
	private int mSeekWhenPrepared; // time in msec to seek once the video is
	// prepared on start

	// All the stuff we need for playing and showing a video
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	private NMPMediaPlayer mMediaPlayer = null;
	private OutputController mOCInstance;
	private int mVideoWidth;
	private int mVideoHeight;

	// Listeners registered by the client
	private MediaPlayer.OnPreparedListener mOnPreparedListener = null;
	private MediaPlayer.OnCompletionListener mOnCompletionListener = null;
	private MediaPlayer.OnErrorListener mOnErrorListener = null;
	private MediaPlayer.OnInfoListener mOnInfoListener = null;
	private OnUsageRulesListener mOnUsageRulesListener = null;
	private NMPMediaPlayer.OnNMPTimedMetadataAvailableListener mOnTimedMetadataAvailableListener = null;
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = null;
	private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;

	private int mCurrentBufferPercent;
	private int mCoreLog;
	private int mRendererLog;
	private int mProtocolLog;
	private int mMaxBandWidth;
	/**
	 * Index of the selected subtitle track, or -1 when none. selectTrack deselects this index
	 * before selecting a new subtitle track, so at most one is tracked.
	 */
	private int mSubtitleTrack = -1;
	private boolean mTrackDownEnabled;
	private float mTrackDownRatio = 1.0f;

	/**
	 * @see android.widget.MediaController.MediaPlayerControl#canPause()
	 */
	private boolean mCanPause;
	/**
	 * @see android.widget.MediaController.MediaPlayerControl#canSeekBackward()
	 */
	private boolean mCanSeekBack;
	/**
	 * @see android.widget.MediaController.MediaPlayerControl#canSeekForward()
	 */
	private boolean mCanSeekForward;

	private Context mContext;
	private MediaController mMediaController;
	private RelativeLayout.LayoutParams mLayoutParams;

	private static final int VERSION_CODE_M = 23;




	/**
	 * The videoView State
	 * @see #STATE_ERROR
	 * @see #STATE_IDLE
	 * @see #STATE_PREPARING
	 * @see #STATE_PREPARED
	 * @see #STATE_PLAYING
	 * @see #STATE_PAUSED
	 * @see #STATE_PLAYBACK_COMPLETED
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	private CaptionRenderer mCaptionRenderer;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		NMPLog.i(TAG, "surface w " + w + ", h" + h + ", oldw " + oldw + ", oldh " + oldh);
		// Recomputes the caption area whenever the view itself is resized, not only when the video
		// size changes.
		mCaptionRenderer.updateVideoDisplayArea();

	}	
	/**
	 * initialize the video view
	 * @param context  The context
	 * @param attrs  The AttributeSet.
	 * 
	 */
	@SuppressLint("NewApi")
	private void initVideoView(Context context, AttributeSet attrs) {
		NMPLog.d(TAG, "Enter");
		NMPLog.i(TAG, "OS : Android version: " + Build.VERSION.RELEASE);
		NMPLog.i(TAG, "Device model : " + Build.MODEL + ", Manufacturer : " + Build.MANUFACTURER);
		NMPLog.i(TAG, "Powered by Dorsafen Core SDK, version : " + NMPSDK.getSdkVersion());



		// Both states start at IDLE, so isInPlaybackState is false until a source has been
		// prepared.
		mCurrentState = STATE_IDLE;
		mTargetState = STATE_IDLE;
		mContext = context;
		mVideoWidth = 0;
		mVideoHeight = 0;

		final RelativeLayout.LayoutParams layoutParams = 
				(RelativeLayout.LayoutParams)generateDefaultLayoutParams();
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = LayoutParams.MATCH_PARENT;

		mSurfaceView = new SurfaceView(context, attrs);

		///< Create the out put control instance
		if (Build.VERSION.SDK_INT >= 17) {
			// A secure surface keeps the video out of screenshots and off non-secure displays.
			mSurfaceView.setSecure(true);

			// The output controller exists only on API 17 and up. Below that mOCInstance stays
			// null, and start and resume skip the access-state check.
			OutputController.createInstance(mContext);
			mOCInstance = OutputController.getOutputController();
			mOCInstance.setPlayer(this);
			NMPLog.d(TAG, "output control instance created.");
		}

		mSurfaceView.setLayoutParams(layoutParams);
		mSurfaceView.getHolder().addCallback(mSHCallback);

		// Index 0 places the surface behind any child views added after it.
		addView(mSurfaceView, 0);
		requestFocus();

		mLayoutParams = layoutParams;
		mCaptionRenderer = new CaptionRenderer(context, this);

		mCurrentState = STATE_IDLE;
		mTargetState = STATE_IDLE;
		
		NMPLog.d(TAG, "Leave");
	}

	public String toString() {
		return new String("Dorsafen NMPVideoView - super=" + super.toString());
	}

	/**
	 * Sets video path and opens the video.
	 * 
	 * @param path
	 *            : path of the video .
	 */
	public void setVideoPath(String path) {
		NMPLog.d(TAG, "Enter with Uri:" + path);
		setVideoURI(Uri.parse(path));
		NMPLog.d(TAG, "Leave");
	}

	/**
	 * Sets video URI and opens the video.
	 * 
	 * @param uri
	 *            : URI of the video.
	 */
	public void setVideoURI(Uri uri) {
		setVideoURI(uri, null);
	}

	/**
	 * Sets video URI with headers and opens the video.
	 * @param uri
	 * @param headers
	 */
	@SuppressLint("NewApi")
	private void setVideoURI(Uri uri, Map<String, String> headers) {
		NMPLog.d(TAG, "Enter with Uri:" + uri);
		
		if (Build.VERSION.SDK_INT >= 17) {
			if (mOCInstance != null) {
				// Detection starts for each new source. stopPlayback stops it.
				mOCInstance.startDetection();
			} else {
				NMPLog.e(TAG,
						"Output controller has NOT be successfully initialized.");
			}
		}
		mUri = uri;
		mHeaders = headers;
		openVideo();
		NMPLog.d(TAG, "Leave");
	}

	/**
	 * Stops the video player
	 * 
	 */
	public  void stopPlayback() {
		NMPLog.d(TAG, "Enter");
		// Does nothing when no player exists. Otherwise the player is released and every state,
		// pending seek and capability flag returns to its initial value.
		if (mMediaPlayer != null) {
			if (Build.VERSION.SDK_INT >= 17) {
				if (mOCInstance != null) {
					mOCInstance.stopDetection();
				} else {
					NMPLog.e(TAG,
							"Output controller has NOT be successfully initialized.");
				}
			}
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCaptionRenderer.reset();
			mCurrentState = STATE_IDLE;
			mTargetState = STATE_IDLE;
			mSeekWhenPrepared = 0;
			mCanPause = false;
			mCanSeekForward = false;
			mCanSeekBack = false;
		}
		NMPLog.d(TAG, "Leave");
	}

	/**
	 * Open up the video play load to play.
	 */
	private void openVideo() {
		NMPLog.d(TAG, "Enter");
		///< Create and initialize the Media player instance
		setupMediaPlayer();
		if (mMediaPlayer == null) {
			mErrorListener.onError(mMediaPlayer,
					MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}

		try {
			// Stored settings are pushed to each newly opened player, because values set while no
			// player existed are only kept in fields.
			mCurrentBufferPercent = 0;
			mSubtitleTrack = -1;
			mMediaPlayer.setDebugLogs(mProtocolLog, mCoreLog, mRendererLog);
			mMediaPlayer.setMaxBandwidth(mMaxBandWidth);
			mMediaPlayer.setDataSource(mContext, mUri, mHeaders);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();

			///< Change the state from IDLE to PREPARING
			mCurrentState = STATE_PREPARING;
			attachMediaController();
		} catch (IllegalArgumentException e) {
			NMPLog.w(TAG, "Unable to open content: " + mUri, e);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			// The failure goes through the same handler as player errors, so the client's error
			// listener is called here too.
			mErrorListener.onError(mMediaPlayer,
					MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IOException e) {
			NMPLog.w(TAG, "Unable to open content: " + mUri, e);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			mErrorListener.onError(mMediaPlayer,
					MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
		NMPLog.d(TAG, "leave");
	}

	/**
	 * setup the media player: Create instance
	 * 
	 */
	private void setupMediaPlayer() {
		NMPLog.d(TAG, "Enter");
		// The player is created once and reused. Later sources stop and reset the existing
		// instance instead of making a new one.
		if (mMediaPlayer == null) {
			try {
				mMediaPlayer = new NMPMediaPlayer(mContext);
				mMediaPlayer.setOnPreparedListener(mPreparedListener);
				mMediaPlayer.setOnCompletionListener(mCompletionListener);
				mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
				mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
				mMediaPlayer
				.setOnVideoSizeChangedListener(mVideoSizeChangedListener);
				mMediaPlayer.setOnTimedTextListener(mOnTimedTextListener);
				mMediaPlayer.setOnUsageRulesListener(mOnUsageRulesListener);
				mMediaPlayer.setOnErrorListener(mErrorListener);
				mMediaPlayer.setOnInfoListener(mInfoListener);
				mMediaPlayer
				.setOnTimedMetaDataAvailableListener(mTimedMetadataAvailableListener);
			} catch (Exception e) {
				NMPLog.e(TAG,
						"create NMPMediaPlayer failed... " + e.getMessage());
				return;
			}

		} else {
			///< mMediaPlayer instance already exists: reset it and reuse it
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			// Clears captions from the previous source so they do not show over the new one.
			mCaptionRenderer.reset();
			NMPLog.e(TAG,
					"mMediaPlayer instance is already created and try to reset...");
		}
		
		// set track down, default value is disable
		mMediaPlayer.setTrackDown(mTrackDownEnabled);
		// set track down ratio, default value is 1
		mMediaPlayer.setTrackDownThreshold(mTrackDownRatio);
		// If the surface already exists, surfaceCreated will not fire again, so the new or reset
		// player is attached to it here.
		if (mSurfaceHolder != null) {
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.surfaceChanged(
					mSurfaceHolder.getSurfaceFrame().width(),
					mSurfaceHolder.getSurfaceFrame().height());
		}
		NMPLog.d(TAG, "Leave");	
	}

	/**
	 * Set the media controller
	 * 
	 * @param controller
	 *            : Media Controller type of var
	 */
	public void setMediaController(MediaController controller) {
		if (mMediaController != null) {
			mMediaController.hide();
		}

		mMediaController = controller;
		attachMediaController();
	}

	/**
	 * attach media controller
	 */
	private void attachMediaController() {
		// Has effect only when both a player and a controller exist. The controller is enabled
		// only in a playback state.
		if (mMediaPlayer != null && mMediaController != null) {
			mMediaController.setMediaPlayer(this);
			mMediaController.setAnchorView(this);
			mMediaController.setEnabled(isInPlaybackState());
		}
	}

	/**
	 * Surface holder callback
	 */
	private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w,
				int h) {
			NMPLog.w(TAG, "surface width:"+ w + " , height:"+h);
			if (mMediaPlayer != null) {
				// Passes the new surface size to the player, which receives it from here and from
				// setupMediaPlayer.
				mMediaPlayer.surfaceChanged(w, h);
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			NMPLog.d(TAG, "Enter");
			mSurfaceHolder = holder;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(holder);
			}
			NMPLog.d(TAG, "Leave");
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			NMPLog.d(TAG, "Enter");
			mSurfaceHolder = null;
			if (mMediaPlayer != null) {
				// Detaches the player from the surface being destroyed. surfaceCreated attaches
				// the next one.
				mMediaPlayer.setSurface(null);
			}
			NMPLog.d(TAG, "Leave");
		}
	};

	/**
	 * On prepare listener 
	 */
	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			NMPLog.v(TAG, "Enter");
			mCurrentState = STATE_PREPARED;
			// A duration of -1 with no seekable range is treated as live content, so pause and
			// seeking are reported as unavailable to the media controller.
			if(mMediaPlayer.getDuration() == -1 && mMediaPlayer.getSeekableRangeInfo() == null){
				/**< pause, seek backward/forward can not work when what we play is a live */
				mCanPause = mCanSeekBack = mCanSeekForward = false;
			} else {
				/* Set the different options based on the return */
				mCanPause = mCanSeekBack = mCanSeekForward = true;
			}

			/**< the listener is optional */
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mMediaPlayer);
			}

			if (mMediaController != null) {
				mMediaController.setEnabled(true);
			}
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			NMPLog.i(TAG, "video size: "+mVideoWidth+"/"+mVideoHeight);

			// Applies a seek requested before preparation, then clears it so it runs only once.
			if (mSeekWhenPrepared > 0) {
				mMediaPlayer.seekTo(mSeekWhenPrepared);
				mSeekWhenPrepared = 0;
			}
			// Playback starts automatically only if start or resume was called before preparation
			// finished.
			if (mTargetState == STATE_PLAYING) {
				start();
				if (mMediaController != null) {
					mMediaController.show();
				}
			}
			NMPLog.v(TAG, "Leave");
		}
	};

	/**
	 * On completion listener
	 */
	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			NMPLog.v(TAG, "Enter");
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			// Both states become COMPLETED. That still counts as a playback state, so start and
			// seekTo keep working afterwards.
			mTargetState = STATE_PLAYBACK_COMPLETED;
			mCanPause = mCanSeekForward = mCanSeekBack = false;
			if (mMediaController != null) {
				mMediaController.hide();
			}
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
			NMPLog.v(TAG, "Leave");
		}
	};

	/**
	 * On Buffering update listener
	 */
	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			mCurrentBufferPercent = percent;
		}
	};

	/**
	 * On video size changed listener
	 */
	private android.media.MediaPlayer.OnVideoSizeChangedListener mVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int w, int h) {
			NMPLog.d(TAG, "Enter with Size: w: " + w + " h: " + h);
			mVideoWidth = w;
			mVideoHeight = h;
			mCaptionRenderer.updateVideoDisplayArea(w, h);
			if(mOnVideoSizeChangedListener != null) {
				mOnVideoSizeChangedListener.onVideoSizeChanged(mp, w, h);	
			}
			NMPLog.v(TAG, "Leave");
		}
	};

	/**
	 * On seek complete listener
	 */
	private android.media.MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			NMPLog.v(TAG, "Enter");
			if(mOnSeekCompleteListener != null) {
				mOnSeekCompleteListener.onSeekComplete(mp);
			}
			NMPLog.v(TAG, "Leave");
		}
	};

	/**
	 * MediaPlayer.OnErrorListener
	 */
	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
			NMPLog.e(TAG, "Error: " + framework_err + "," + impl_err);

			// The state is set before the client listener runs, so the client sees ERROR inside
			// its callback.
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;

			if (mMediaController != null) {
				mMediaController.hide();
			}
			
			/* If an error handler has been supplied, use it and finish. */
			if (mOnErrorListener != null) {
				// Returns the client's answer. Returns false when no client listener is set or the
				// client declines the error.
				if (mOnErrorListener.onError(mMediaPlayer, framework_err,
						impl_err)) {
					NMPLog.v(TAG, "Leave with true");
					return true;
				}
			}
			NMPLog.v(TAG, "Leave with false");
			return false;
		}
	};

	/**
	 * onInfo listener : if user defined it we can call that else we return true
	 */
	private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
		public boolean onInfo(MediaPlayer mp, int arg1, int arg2) {
			if (mOnInfoListener != null) {
				// The client's return value is ignored, and true is always returned to the player.
				mOnInfoListener.onInfo(mp, arg1, arg2);
			}
			return true;
		}
	};

	/**
	 * On timed text listener
	 */
	private NMPMediaPlayer.OnTimedTextListener mOnTimedTextListener = new NMPMediaPlayer.OnTimedTextListener() {
		@Override
		public void onTimedText(MediaPlayer mp, NMPTimedText text) {
			mCaptionRenderer.renderCaption(text);
		}
	};

	/**
	 * OnNMPTimedMetadataAvailableListener listener
	 */
	private NMPMediaPlayer.OnNMPTimedMetadataAvailableListener mTimedMetadataAvailableListener =  new NMPMediaPlayer.OnNMPTimedMetadataAvailableListener() {
		@Override
		public void onTimedMetaDataAvailable(MediaPlayer mp, NMPTimedMetaData data) {
			if (mOnTimedMetadataAvailableListener != null) {
				mOnTimedMetadataAvailableListener.onTimedMetaDataAvailable(mp, data);
			}
		}
	};

	/**
	 * Start the play back an update the state
	 */
	public void start() {
		NMPLog.d(TAG, "Enter");
		// The target is recorded first, so a call before preparation makes onPrepared start
		// playback.
		mTargetState = STATE_PLAYING;
		if (isInPlaybackState()) {
			if (mCurrentState == STATE_PLAYING) {
				// nothing to do when already playing
			} else if (mOCInstance != null) {
				// access state 4: output is blocked
				if (4 == mOCInstance
						.getAccessState()) {
					NMPLog.w(TAG,
							"Output is blocked, disconnect output device");
				} else {
					// A source without read permission is reported through the error listener with
					// extra code -1004 instead of being started.
					if(!DevicePermissions.isReadPermissionGranted(mContext,
							mUri.toString())){
						mCurrentState = STATE_ERROR;
						mTargetState = STATE_ERROR;
						mErrorListener.onError(mMediaPlayer,
								MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
						return;
					}
					mMediaPlayer.start();
					mCaptionRenderer.start();
					mCurrentState = STATE_PLAYING;
				}
			} else {
				if(!DevicePermissions.isReadPermissionGranted(mContext,
						mUri.toString())){
					mCurrentState = STATE_ERROR;
					mTargetState = STATE_ERROR;
					mErrorListener.onError(mMediaPlayer,
							MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
					return;
				}
				mMediaPlayer.start();
				mCaptionRenderer.start();
				mCurrentState = STATE_PLAYING;
			}
		} 
		NMPLog.d(TAG, "Leave");
	}

	/**
	 * Pause the play back an update the state
	 */
	public void pause() {
		NMPLog.d(TAG, "Enter");
		if (isInPlaybackState()) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				mCaptionRenderer.pause();
				mCurrentState = STATE_PAUSED;
			}
		} 
		// The target becomes PAUSED even before preparation, so onPrepared will not auto-start.
		mTargetState = STATE_PAUSED;
		NMPLog.d(TAG, "Leave");
	}

	/**
	 * Resume the play back an update the state from pause
	 * 
	 */
	@SuppressLint("NewApi")
	public void resume() {
		NMPLog.d(TAG, "Enter");
		mTargetState = STATE_PLAYING;
		if (isInPlaybackState()) {
			if (mOCInstance != null) {
				// access state 4: output is blocked
				if (4 == mOCInstance
						.getAccessState()) {
					NMPLog.w(TAG, "Output is blocked, disconnect output device");
				} else {
					mMediaPlayer.start();
					// Restarts the caption renderer that pause() stopped.
					mCaptionRenderer.start();
					mCurrentState = STATE_PLAYING;
				}
			} else {
				mMediaPlayer.start();
				mCaptionRenderer.start();
				mCurrentState = STATE_PLAYING;
					}
		} 
		NMPLog.d(TAG, "Leave");
	}

	/**
	 * Get the duration of the content. -1 if not in a playback state
	 * 
	 * @return duration in ms
	 */
	public int getDuration() {
		if (isInPlaybackState()) {
			return mMediaPlayer.getDuration();
		}
		// -1 marks "no duration": no player exists, or it is not yet prepared or has failed.
		return -1;
	}

	/**
	 * get the current position of the playback
	 * 
	 * @return the cur position
	 */
	public int getCurrentPosition() {
		if (isInPlaybackState()) {
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	/**
	 * seek to a position in msec
	 * 
	 * @param msec
	 *            : seek position
	 */
	public void seekTo(int msec) {
		NMPLog.d(TAG, "Enter with msec : " + msec);
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
			// Drops captions from the old position so they do not stay on screen after the jump.
			mCaptionRenderer.clean();
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = msec;
		}
		NMPLog.d(TAG, "Leave");
	}

	/**
	 * Get the playing status of mediaplayer
	 * 
	 * @return so
	 */
	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	/**
	 * get Current playback state
	 * @return The current state
	 */
	private boolean isInPlaybackState() {
		// PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count as playback states. IDLE,
		// PREPARING and ERROR do not.
		return (mMediaPlayer != null && mCurrentState != STATE_ERROR &&
				mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING);
	}

	@Override
	public int getBufferPercentage() {
		// buffering percentage is not reported
		return 0;
	}

	@Override
	public boolean canPause() {
		return mCanPause;
	}

	@Override
	public boolean canSeekBackward() {
		return mCanSeekBack;
	}

	@Override
	public boolean canSeekForward() {
		return mCanSeekForward;
	}

	/**
	 * This interface provides a similar method to getDate() in the android SDK Time class. 
	 * It can be used to return the current date and time based on the meta data emitted by the server.
	 * 
	 * @return Date : A date object (class java.util.Date) set to the current date/time based on the server meta data, or null if there is no player.
	 * 
	 */
	public Date getCurrentDate() {
        if(null == mMediaPlayer) {
            return null;
        }
		return mMediaPlayer.getCurrentDate();
	}


	@Override
	public int getAudioSessionId() {
        if(null == mMediaPlayer) {
            return 0;
        }
		return mMediaPlayer.getAudioSessionId();
	}

	/**
	 * Register a callback to be invoked when the media file is loaded and ready to go.
	 * @param l The callback that will be run
	 */
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	/**
	 * Register a callback to be invoked when the end of a media file has been
	 * reached during playback.
	 * 
	 * @param l
	 *            The callback that will be run
	 */
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		NMPLog.v(TAG, "Enter");
		mOnCompletionListener = l;
		NMPLog.v(TAG, "Leave");
	}

	/**
	 * Register a callback to be invoked when an error occurs during playback
	 * loading a media file.
	 * 
	 * @param l
	 *            The callback that will be run
	 */
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mOnErrorListener = l;
	}	

	/**
	 * Register a callback to be invoked when an informational event occurs
	 * during the playback or setup.
	 * 
	 * @param l
	 *            The callback that will be run
	 */
	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	/**
	 * Register a callback to be invoked when NMP timed meta data arrives asynchronously from the server.
	 * 
	 * @param l
	 *            The callback that will be run
	 */
	public void setOnTimedMetaDataAvailableListener(NMPMediaPlayer.OnNMPTimedMetadataAvailableListener l) {
		mOnTimedMetadataAvailableListener = l;
	}

	/**
	 * This interface provides a way for the NMPVideoView user to register a callback to e.g. get
	 * notified about conditions that could lead to blocking the video output
	 * 
	 * @param l
	 *            The callback that will be run
	 */
	@Override
	public void setOnUsageRulesListener(OnUsageRulesListener l) {
		mOnUsageRulesListener = l;
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnUsageRulesListener(l);
		}
	}
	
	/**
	 * Register a callback to be invoked when a seek operation has been completed.
	 * @param l The callback that will be run
	 */
	public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
		mOnSeekCompleteListener = l;
	}	
	
	/**
	 * Register a callback to be invoked when the video size is known.
	 * @param l The callback that will be run
	 */
	public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener l){
		mOnVideoSizeChangedListener = l;
	}
	
	/**
	 * This interface provides a way for the NMPVideoView user to check if the seekable range has been set and contains data.
	 * 
	 * @return The seekable range reported by the player, or null if there is no player.
	 */
	public long[] getSeekableRangeInfo() {
        if(null == mMediaPlayer) {
            return null;
        }
		return mMediaPlayer.getSeekableRangeInfo();
	}

	public void setDebugLogs(int protocol, int core, int renderer) {
		// Stored only. The values reach a player when the next video is opened.
		mProtocolLog = protocol;
		mCoreLog = core;
		mRendererLog = renderer;
	}

	@Override
	public void setMaxBandwidth(int bandWidth) {
		NMPLog.d(TAG, "Enter with bandWidth " + bandWidth);
		// Non-positive values are stored as 0. For example, -5 becomes 0.
		if (bandWidth > 0) {
			mMaxBandWidth = bandWidth;
		} else {
			mMaxBandWidth = 0;
		}

		if (mMediaPlayer != null) {
			// Applied at once when a player exists, and again to every player opened later.
			mMediaPlayer.setMaxBandwidth(mMaxBandWidth);
		}
		NMPLog.d(TAG, "Leave");
	}

	public int getMaxBandWidth() {
		return mMaxBandWidth;
	}

	/**
	 * Returns an array of NMPTrackInfo which describes the available tracks.
	 * 
	 * @return The array of available tracks, Please refer to NMPTrackInfo class
	 */
	public NMPTrackInfo[] getNMPTrackInfo() {
		NMPLog.v(TAG, "Enter");		
		if (mMediaPlayer == null) {
			NMPLog.w(TAG, "Leave with invalid mMediaPlayer");
			return null;
		}
		NMPLog.v(TAG, "Leave with real tracks");		
		return mMediaPlayer.getNMPTrackInfo();
	}

	/**
	 * Selects the track at the given position.
	 * The number of the track should match the position in the array returned by getNMPTrackInfo.
	 *
	 * @param trackIndex - The number of the track.
	 */
	@SuppressLint("NewApi")
	public void selectTrack(int trackIndex) {
		NMPLog.v(TAG, "Enter");
		if ( trackIndex < 0 ){
			NMPLog.e(TAG, "Leave with invalid track index");		
			return;
		}
		
		if ( mMediaPlayer == null ){
			NMPLog.w(TAG, "Leave with invalid mMediaPlayer");		
			return;
		}
		
		NMPTrackInfo[] tracks = mMediaPlayer.getNMPTrackInfo();
		// An index past the end of the list, or a null list, is ignored without selecting
		// anything.
		if ( tracks != null && trackIndex < tracks.length) {			
			// track type 3: subtitle track
			if (tracks[trackIndex].getTrackType() == 3){
				if ( mSubtitleTrack != -1){
					deselectTrack(mSubtitleTrack);
				}
				mSubtitleTrack = trackIndex;
			}
			mMediaPlayer.selectTrack(trackIndex);
		}
		NMPLog.v(TAG, "Leave");
	}

	/**
	 * Takes an index position in the array returned by getNMPTrackInfo() and de-selects that track.
	 * 
	 * @param trackIndex - The number of the track to be de-selected.
	 */
	@SuppressLint("NewApi")
	public void deselectTrack(int trackIndex) {
		NMPLog.v(TAG, "Enter");
		if ( trackIndex < 0 ){
			NMPLog.e(TAG, "Leave with invalid track index");		
			return;
		}
		
		if ( mMediaPlayer == null ){
			NMPLog.w(TAG, "Leave with invalid mMediaPlayer");		
			return;
		}
		
		NMPTrackInfo[] tracks = mMediaPlayer.getNMPTrackInfo();
		if ( tracks != null && trackIndex < tracks.length ) {			
			// track type 3: subtitle track
			if (tracks[trackIndex].getTrackType() == 3){
				// Removes captions of the subtitle track being turned off, and clears the stored
				// subtitle index.
				mCaptionRenderer.reset();
				mSubtitleTrack = -1;
			} 
		}
		// The player is asked to deselect even when the index is past the list or no list was
		// returned. Only the local caption state depends on the list.
		mMediaPlayer.deselectTrack(trackIndex);

		NMPLog.v(TAG, "Leave");
	}	
	
	/**
	 * Enable or disable track down.
	 * @param nEnabled : if it is true, the track will be decreased according to the ratio.
	 */
	public void setTrackDown(boolean nEnabled){
		// Kept in a field so setupMediaPlayer reapplies it to later players.
		mTrackDownEnabled = nEnabled;
		if(mMediaPlayer != null) {
			mMediaPlayer.setTrackDown(mTrackDownEnabled);
		} 
	}
	
	/**
	 * Returns the setting of whether toggle track down is enabled
	 * 
	 * @return boolean, indicating whether the toggle track down is enabled or not
	 */
	public boolean isTrackDownEnabled(){
		return mTrackDownEnabled;
	}
	
	/**
	 * Set the ratio for auto track down.
	 * @param ratio : clamped to [0.0, 1.0]; NaN is treated as 1.0.
	 */
	public void setTrackDownThreshold(float ratio){
		mTrackDownRatio = ratio;
		
        // NaN is handled first because every comparison with NaN is false, so it would pass both
        // clamps unchanged.
        if(Float.isNaN(mTrackDownRatio)) {
            mTrackDownRatio = 1.0f;
        }
        
        // Clamps to [0, 1]. For example, -0.2 becomes 0, 1.5 becomes 1.0, and 0.7 stays 0.7.
        if(mTrackDownRatio < 0) {
        	mTrackDownRatio = 0;
        }else if(mTrackDownRatio > 1.0){
        	mTrackDownRatio = 1.0f;
        }
        
		if(mMediaPlayer != null) {
			mMediaPlayer.setTrackDownThreshold(mTrackDownRatio);
		} 
	}
	
	/**
	 * Returns the set value of the track down ratio
	 * 
	 * @return float, the set value of the ratio
	 */	 
	public float getTrackDownThreshold(){
		return mTrackDownRatio;
	}
	
	/**
	 * Create subtitle source with uri.
	 * @param url : the uri of the subtitle file
	 * @param mimeType : type of the subtitle
	 * @param xLanguage : subtitle language string
	 */
	public boolean addSubtitleSource(String url, String mimeType, String xLanguage){
		NMPLog.d(TAG, "Enter with xLanguage: " + xLanguage + " , url:" + url);
		// Subtitle sources can be added only while a player exists. Otherwise the call returns
		// false.
		if(mMediaPlayer == null){
			NMPLog.w(TAG, "Leave failed because mMediaPlayer is null.");
			return false;
		}
		return 	mMediaPlayer.addSubtitleSource(url, mimeType, xLanguage);
	}
	
	/**
	 * Create subtitle source with data array
	 * @param data : data for subtitle
	 * @param mimeType : type of the subtitle
	 * @param xLanguage : subtitle language string
	 */
	public boolean addSubtitleSource(byte[] data, String mimeType, String xLanguage){
		NMPLog.d(TAG, "Enter with xLanguage: " + xLanguage + " , mimeType:" + mimeType);
		if(mMediaPlayer == null){
			NMPLog.w(TAG, "Leave failed because mMediaPlayer is null.");
			return false;
		}
		return 	mMediaPlayer.addSubtitleSource(data, mimeType, xLanguage);		
	}
	

}
