/*
 * Downloads HLS streams and single MP4 files to local storage, driving every step through messages
 * on one dedicated HandlerThread. Public methods check preconditions, update the shared state
 * fields and post a message; DownloadHandler then prepares downloads one at a time (master
 * playlist, then each media playlist, or the MP4 size) and later fetches segments or 256000-byte
 * MP4 chunks one request at a time. Each Downloader completion callback writes the bytes under
 * storage root/UUID, records progress through DownloadDBHandler and posts the next message, so the
 * chain continues until success, failure, pause or removal. Listener callbacks are re-posted to a
 * Handler bound to the constructing thread. A listener and a storage root must be set before
 * registerDownload, startDownload or resumeDownload.
 */
package dorsafen.nmp.sdk.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import dorsafen.nmp.sdk.DevicePermissions;
import dorsafen.nmp.sdk.NMPLog;

/**
 * Only one download runs at a time: mDownloadState, mCurDownload and the segment indices describe
 * that single active download, while mPreparingQueue serializes preparation.
 */
public class DownloadManagerImp{
    public static final String TAG = "DownloadManagerImp";
    /**
     * Message codes handled by DownloadHandler.handleMessage; only their distinctness matters.
     * MESSAGE_QUIT being 0 lets handleMasterPlaylistDownloaded use 0 to mean no follow-up message.
     */
    private static final int MESSAGE_QUIT = 0;
    private static final int MESSAGE_REMOVE = 1;
    private static final int MESSAGE_PREPARE = 16;
    private static final int MESSAGE_ADDED = 17;
    private static final int MESSAGE_PREPARING = 18;
    private static final int MESSAGE_PREPARED = 19;
    private static final int MESSAGE_PREPARE_FAIL = 25;
    private static final int MESSAGE_START = 32;
    private static final int MESSAGE_UP_PROGRESS = 33;
    private static final int MESSAGE_IN_PROGRESS = 34;
    private static final int MESSAGE_PAUSE = 37;
    private static final int MESSAGE_RESUME = 38;
    private static final int MESSAGE_REFRESHING = 39;
    private static final int MESSAGE_FAIL = 41;
    private static final int MESSAGE_SUCCESS = 48;

    /**
     * Values of mPrepareState and mDownloadState. PAUSING is only a request: the segment handlers
     * check it after the current piece is stored and turn it into MESSAGE_PAUSE, and they turn
     * REMOVING into MESSAGE_REMOVE the same way.
     */
    private static final int DOWNLOAD_IDLE = 0;
    private static final int DOWNLOAD_RUNNING = 1;
    private static final int DOWNLOAD_PAUSING = 2;
    private static final int DOWNLOAD_REMOVING = 3;

    /**
     * MP4 files are fetched in byte ranges of this size; chunk n begins at n * 256000, so after
     * three chunks the next request starts at offset 768000, and a 600000-byte file needs three
     * chunks.
     */
    private static final int MP4_SEGMENT_SIZE = 256000;
    private static final int VERSION_CODE_M = 23;

    private Context mContext;
    private DownloadDBHandler mDownloadDBHandler = null;
    private String mStorageRoot = null;
    /**
     * Guarded by synchronizing on the list itself for every add, remove and notification loop.
     */
    private ArrayList<IDownloadListener> mListeners = new ArrayList<IDownloadListener>();
    /**
     * The playlist downloader serves the master and media playlists during prepare and the
     * synchronous refetch after a 403; the segment downloader serves segments and MP4 chunks.
     */
    private Downloader mPlaylistDownloader = null;
    private Downloader mSegmentDownloader = null;
    private HandlerThread mHandlerThread = null;
    private DownloadHandler mDownloadHandler = null;
    /**
     * Downloads waiting to be prepared; the head is the one being prepared, and it leaves the
     * queue on MESSAGE_PREPARED or MESSAGE_PREPARE_FAIL.
     */
    private ArrayList<Download> mPreparingQueue = new ArrayList<Download>();
    /**
     * RUNNING while a prepare is in flight; prepareNext sets it back to IDLE once the queue is
     * empty.
     */
    private int mPrepareState = DOWNLOAD_IDLE;
    /**
     * Set to RUNNING on the caller's thread by startDownload and resumeDownload, so a second call
     * is refused before the handler even runs; set back to IDLE by pause, success, failure of the
     * current download, or start and resume errors.
     */
    private int mDownloadState = DOWNLOAD_IDLE;
    private Download mCurDownload = null;
    /**
     * Index into mCurDownload.mAsset.mMediasInfo of the chosen bitrate; segment and byte counters
     * are kept on that entry.
     */
    private int mSelectedBitrateIndex = 0;
    /**
     * Folder name of each track of the selected bitrate; entry i names the track whose segments
     * sit in mSegmentsMap under key i, and both are rebuilt from the DB on start and resume.
     */
    private ArrayList<String> mSegmentsKeylist = new ArrayList();
    /**
     * Track within the current segment index whose segment is requested next.
     */
    private int mCurTrackIndex = 0;
    private Map<Integer, Segment[]> mSegmentsMap = new HashMap<Integer,Segment[]>();
    /**
     * Segment number shared by all tracks; it advances only after every track that has this number
     * is stored.
     */
    private int mCurSegmentIndex = 0;
    /**
     * Bytes stored since the last progress point, summed over all tracks of one segment index;
     * reset after each estimate.
     */
    private int mCurSegmentSize = 0;
    /**
     * Time of the last progress point, used as the start of the next elapsed-time measurement.
     */
    private long mCurMillSecond;
    /**
     * Asset duration minus the durations of finished segment indexes; feeds the remaining-time
     * estimate and the seekable range.
     */
    private int mRemainDuration;
    /**
     * Allows one playlist refresh after an HTTP 403 on a segment; a successful segment re-arms it.
     */
    private boolean mDownloadSegmentAlreadyMeet403 = false;
    /**
     * Created on the thread that constructs this object, so listener callbacks posted to it run on
     * that thread's looper rather than on the download thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Leaves context, downloaders, DB handler and handler thread unset; init must supply them
     * before any other call.
     */
    public DownloadManagerImp() {
    }
    /**
     * The DB is opened and its stored states rescanned before the handler thread starts, so this
     * happens before any message can be handled. The handler is built on that thread's looper, so
     * every handleMessage call runs serially on it at maximum thread priority.
     */
    public DownloadManagerImp(Context xContext){
        mContext = xContext;
        mPlaylistDownloader = new Downloader();
        mSegmentDownloader = new Downloader();
        mDownloadDBHandler = new DownloadDBHandler(xContext);
        mDownloadDBHandler.open();
        mDownloadDBHandler.scanAndUpdateDownloadState();
        mHandlerThread = new HandlerThread("DownloadManagerThread", Thread.MAX_PRIORITY);
        mHandlerThread.start();
        mDownloadHandler = new DownloadHandler(mHandlerThread.getLooper());
    }
    /**
     * Same setup as the constructor with injected collaborators; it opens and rescans the DB but
     * neither starts xHandlerThread nor checks that xDownloadHandler uses its looper.
     */
    public void init(Context xContext, Downloader xPlaylistDownloader, Downloader xSegmentDownloader, DownloadDBHandler xDownloadDBHandler, HandlerThread xHandlerThread, DownloadHandler xDownloadHandler) {
        mContext = xContext;
        mPlaylistDownloader = xPlaylistDownloader;
        mSegmentDownloader = xSegmentDownloader;
        mDownloadDBHandler = xDownloadDBHandler;
        mDownloadDBHandler.open();
        mDownloadDBHandler.scanAndUpdateDownloadState();
        mHandlerThread = xHandlerThread;
        mDownloadHandler = xDownloadHandler;
    }
    /**
     * Executes every step of prepare and download; because all cases run on one looper thread, the
     * follow-up messages the callbacks send are handled in the order they were sent.
     */
    public class DownloadHandler extends Handler{
        public DownloadHandler(Looper xLooper){
            super(xLooper);
        }
        public void handleMessage(Message xMsg) {
            NMPLog.i(TAG, "msg.what=" + xMsg.what);
            // The message object is the Download for most codes; MESSAGE_START and MESSAGE_RESUME
            // carry none, so those cases and the progress cases work on mCurDownload instead.
            final Download tmpDownload = (Download)xMsg.obj;
            switch(xMsg.what){
                // The looper stops after this message returns; the DB is closed right away.
                case MESSAGE_QUIT:
                    Looper.myLooper().quit();
                    mDownloadDBHandler.close();
                    break;
                // A URI is accepted only if Parser.isMediaUrl approves it and java.net.URL can
                // parse it; otherwise listeners are told of the failure directly on this thread
                // with a copy, and nothing is queued or stored.
                case MESSAGE_PREPARE:
                    boolean isValidUri = false;
                    if(tmpDownload.mURI != null && Parser.isMediaUrl(tmpDownload.mURI))
                        isValidUri = true;
                    if(isValidUri) {
                        try {
                            new URL(tmpDownload.mURI);
                            NMPLog.i(TAG, "Download url :" + tmpDownload.mURI);
                        } catch (MalformedURLException e) {
                            isValidUri = false;
                        }
                    }
                    if(isValidUri == false) {
                        NMPLog.e(TAG, "Error: xUrl:" + tmpDownload.mURI + " is not a valid HLS url");
                        tmpDownload.mState = DownloadState.STATE_FAILED;
                        tmpDownload.mReason = DownloadError.ERROR_MISFORMATTED_URI;
                        synchronized (mListeners) {
                            for (IDownloadListener listener: mListeners) {
                                listener.onDownloadStateChange(new Download(tmpDownload));
                            }
                        }
                        return;
                    }
                    // Every valid download joins the queue, but only an idle preparer starts it at
                    // once; a later one waits until MESSAGE_PREPARED or MESSAGE_PREPARE_FAIL calls
                    // prepareNext.
                    mPreparingQueue.add(tmpDownload);
                    if(mPrepareState == DOWNLOAD_IDLE) {
                        prepare(tmpDownload);
                        mPrepareState = DOWNLOAD_RUNNING;
                    }
                    break;
                // One media playlist of a master is fetched per message, chosen by mCurMediaIndex;
                // handleMediaPlaylistDownloaded advances the index and sends this message again
                // until every track is saved.
                case MESSAGE_PREPARING:
                    String url = tmpDownload.mAsset.mMediaPlaylists.get(tmpDownload.mAsset.mCurMediaIndex).mAbsoluteURI;
                    NMPLog.i(TAG, "media Playlist Url: " + url);
                    NMPLog.d(TAG, "fire Downloader result: " + mPlaylistDownloader.start(url, mOnMediaPlaylistDownloadedListener, (Download)xMsg.obj));
                    break;
                // Listeners receive a copy, so they cannot change the object still used by
                // preparation.
                case MESSAGE_ADDED:
                    mHandler.post(new Runnable() {
                        public void run() {
                            synchronized (mListeners) {
                                for (IDownloadListener listener: mListeners) {
                                    listener.onDownloadAdded(new Download(tmpDownload));
                                }
                            }
                        }
                    });
                    break;
                // The prepared download leaves the queue before prepareNext, so the next head, if
                // any, starts preparing; listeners receive the object itself here, not a copy.
                case MESSAGE_PREPARED:
                    mPreparingQueue.remove(tmpDownload);
                    mHandler.post(new Runnable() {
                        public void run() {
                            synchronized (mListeners) {
                                for (IDownloadListener listener: mListeners) {
                                    listener.onDownloadStateChange(tmpDownload);
                                }
                            }
                        }
                    });
                    prepareNext();
                    break;
                // As in the prepared case, the failed download is dropped from the queue and the
                // next one is prepared, so one failure does not stall the queue.
                case MESSAGE_PREPARE_FAIL:
                    mPreparingQueue.remove(tmpDownload);
                    mHandler.post(new Runnable() {
                        public void run() {
                            synchronized (mListeners) {
                                for (IDownloadListener listener: mListeners) {
                                    listener.onDownloadStateChange(tmpDownload);
                                }
                            }
                        }
                    });
                    prepareNext();
                    break;
                // The bitrate arrives in arg2. start() runs here synchronously and sets
                // mCurDownload's state; the copy for listeners is taken only when the posted
                // runnable runs, so it shows mCurDownload as it is at that moment.
                case MESSAGE_START:
                    int bitrate = xMsg.arg2;
                    start(bitrate);
                    mHandler.post(new Runnable() {
                        public void run() {
                            synchronized (mListeners) {
                                for (IDownloadListener listener: mListeners) {
                                    listener.onDownloadStateChange(new Download(mCurDownload));
                                }
                            }
                        }
                    });
                    break;

                // resume() rebuilds the segment tables from the DB and requests the next segment
                // before listeners are told.
                case MESSAGE_RESUME:
                    resume();
                    mHandler.post(new Runnable() {
                        public void run() {
                            synchronized (mListeners) {
                                for (IDownloadListener listener: mListeners) {
                                    listener.onDownloadStateChange(new Download(mCurDownload));
                                }
                            }
                        }
                    });
                    break;
                // A download removed while still marked preparing is one removeDownload found
                // outside the queue; prepareNext then prepares the queue head, or returns the
                // preparer to idle when the queue is empty.
                case MESSAGE_REMOVE:
                    remove(tmpDownload);
                    mHandler.post(new Runnable() {
                        public void run() {
                            synchronized (mListeners) {
                                for (IDownloadListener listener: mListeners) {
                                    listener.onDownloadRemoved(tmpDownload.mUUID);
                                }
                            }
                        }
                    });
                    if(tmpDownload.mState == DownloadState.STATE_PREPARING) {
                        mPrepareState = DOWNLOAD_RUNNING;
                        prepareNext();
                    }
                    break;
                // The listener copy of mCurDownload is taken when the runnable runs on the
                // constructing thread.
                case MESSAGE_UP_PROGRESS:
                    mHandler.post(new Runnable() {
                        public void run() {
                            synchronized (mListeners) {
                                for (IDownloadListener listener : mListeners) {
                                    listener.onDownloadProgress(new Download(mCurDownload));
                                }
                            }
                        }
                    });
                    // after reporting progress, continue with the next chunk
                case MESSAGE_IN_PROGRESS:
                    // For an MP4 the next request is the chunk after those already counted: with 4
                    // chunks done, offset 4 * 256000 = 1024000 and length 256000.
                    if(mCurDownload.mIsmp4) {
                        mSegmentDownloader.start(mCurDownload.mURI, mOnSegmentDownloadedListener, mCurDownload, mCurDownload.mAsset.mMediasInfo[0].mNumberOfSegmentsDownloaded*(MP4_SEGMENT_SIZE),getMp4DownloadLength(mCurDownload));
                        break;
                    }
                    // For HLS the position left by handleSegmentDownloaded picks the segment;
                    // byte-range segments request only their offset and length.
                    Segment curSeg = mSegmentsMap.get(mCurTrackIndex)[mCurSegmentIndex];
                    NMPLog.i(TAG, "curDownloadUrl: " + curSeg.mAbsoluteURI);
                    NMPLog.i(TAG, "start Downloader result: " + (curSeg.mIsByterange?
                            mSegmentDownloader.start(curSeg.mAbsoluteURI, mOnSegmentDownloadedListener, mCurDownload, curSeg.mOffset, curSeg.mLength):
                            mSegmentDownloader.start(curSeg.mAbsoluteURI, mOnSegmentDownloadedListener, mCurDownload)));
                    break;
                // No further request is issued from here, so the chain of segment messages ends;
                // listeners are iterated over a snapshot copy of the list.
                case MESSAGE_PAUSE:
                    NMPLog.i(TAG, "pause Download with mDownloadState " +mDownloadState);
                    mDownloadState = DOWNLOAD_IDLE;
                    mHandler.post(new Runnable() {
                        public void run() {
                            synchronized (mListeners) {
                                for (IDownloadListener listener: new ArrayList<IDownloadListener>(mListeners)) {
                                    listener.onDownloadStateChange(new Download(mCurDownload));
                                }
                            }
                        }
                    });
                    break;
                // Locks the outer instance, the same monitor pauseDownload holds, so a pause
                // request cannot interleave with resetting the state.
                case MESSAGE_SUCCESS:
                    NMPLog.i(TAG, "Download complete.");
                    synchronized (DownloadManagerImp.this) {
                        mDownloadState = DOWNLOAD_IDLE;
                    }
                    mHandler.post(new Runnable() {
                        public void run() {
                            synchronized (mListeners) {
                                for (IDownloadListener listener: new ArrayList<IDownloadListener>(mListeners)) {
                                    listener.onDownloadStateChange(new Download(mCurDownload));
                                }
                            }
                        }
                    });
                    break;
                // The flag is set on this thread after the segment callback cleared it, so a
                // second 403 after the refresh fails the download. The refresh blocks this thread
                // on synchronous playlist fetches.
                case MESSAGE_REFRESHING:
                    mDownloadSegmentAlreadyMeet403 = true;
                    final Download download = (Download)xMsg.obj;
                    refreshPlaylistAndResume(download);
                    break;
                // Only a failure of the active download frees the manager; failures reported by
                // registerDownload or by startDownload's failed-state branch carry other objects
                // and leave mDownloadState alone.
                case MESSAGE_FAIL:
                    final Download tmp = (Download)xMsg.obj;
                    synchronized (DownloadManagerImp.this) {
                        if(tmp == mCurDownload)
                            mDownloadState = DOWNLOAD_IDLE;
                    }
                    mHandler.post(new Runnable() {
                        public void run() {
                            synchronized (mListeners) {
                                for (IDownloadListener listener: mListeners) {
                                    listener.onDownloadStateChange(tmp);
                                }
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Rejects null and a listener already present by equals, so each listener is notified at most
     * once per event.
     */
    public boolean registerDownloadStateListener(IDownloadListener xListener){
        if(xListener == null){
            NMPLog.e(TAG,"Error: xListener is null");
            return false;
        }
        synchronized (mListeners) {
            if(mListeners.contains(xListener)){
                NMPLog.e(TAG,"Error: xListener is already registered");
                return false;
            }
            return mListeners.add(xListener);
        }
    }
    /**
     * Returns whether the listener was present.
     */
    public boolean unregisterDownloadStateListener(IDownloadListener xListener){
        if(xListener == null){
            NMPLog.e(TAG,"Error: xListener is null");
            return false;
        }
        synchronized (mListeners) {
            return mListeners.remove(xListener);
        }
    }
    /**
     * Only stores the path; write access is checked later through DevicePermissions at register,
     * start, resume and remove.
     */
    public boolean setStorage(String xPath){
        if(xPath == null){
            NMPLog.e(TAG,"Error: xPath is null");
            return false;
        }
        mStorageRoot = xPath;
        NMPLog.d(TAG,"StorageRoot : "+mStorageRoot);
        return true;
    }

    public String getStorage() {
        return mStorageRoot;
    }
    /**
     * The UUID is returned at once; whether the download is prepared or failed is reported later
     * through the listeners. New random UUIDs are drawn until the DB accepts one. Without write
     * access the download goes straight to MESSAGE_FAIL and is never inserted into the DB.
     */
    public String registerDownload(String xUrl){
    	NMPLog.d(TAG, "Enter with xUrl: "+xUrl);
    	
        if( xUrl == null)
        {
        	NMPLog.e(TAG, "Error xUrl is null"); 
            return null;
        }
        if(checkListenersAndStorage() == false)
            return null;
        String uuid = UUID.randomUUID().toString();
        NMPLog.i(TAG, "uuid: "+uuid);
        while (mDownloadDBHandler.isUUIDUsable(uuid) == false) {
            uuid = UUID.randomUUID().toString();
            NMPLog.i(TAG, "uuid: "+uuid);
		}
        
        Download download = new Download(uuid, xUrl);
        Message message;
        if (DevicePermissions.isWritePermissionGranted(mContext, mStorageRoot) == false) {
            download.mState = DownloadState.STATE_FAILED;
            download.mReason = DownloadError.ERROR_NO_STORAGE_ACCESS;
            message = Message.obtain(mDownloadHandler, MESSAGE_FAIL, download);
        } else {
            message = Message.obtain(mDownloadHandler, MESSAGE_PREPARE, download);
        }
        mDownloadHandler.sendMessage(message);
        
     	NMPLog.d(TAG, "Leave with uuid: "+uuid);
        return uuid;
    }
    /**
     * Reads straight from the DB, so states show only what the handler thread has written, not
     * in-memory changes to mCurDownload.
     */
    public Download[] getDownloads() {
    
        if (mDownloadDBHandler == null) {
            NMPLog.e(TAG, "ERROR: DownloadDB handler is null");
            return null;
        }
        return mDownloadDBHandler.getDownloads();
    }
    
    public Download getDownloadByUUID(String xUUID) {
    	
        if(checkStringAndDBHandler(xUUID) == false)
            return null;
        return mDownloadDBHandler.getDownloadByUUID(xUUID);
    }

    /**
     * Shared guard for UUID and content-id lookups: null input or a missing DB handler yields
     * false.
     */
    private boolean checkStringAndDBHandler(String xUUID) {
        if (xUUID == null) {
            NMPLog.e(TAG, "Error input string is null");
            return false;
        }
        if (mDownloadDBHandler == null) {
            NMPLog.e(TAG, "ERROR: DownloadDB handler is null");
            return false;
        }
        return true;
    }

    public Download[] getDownloadByContentId(String xContentId) {
    
        if(checkStringAndDBHandler(xContentId) == false)
            return null;
        return mDownloadDBHandler.getDownloadByContentId(xContentId);
    }
    /**
     * mDownloadState is global, so this guards the single active-download slot rather than the
     * download named by xUUID.
     */
    private boolean checkUUIDAndDownloadState(String xUUID, int xState) {
        if (xUUID == null) {
            NMPLog.e(TAG, "Error xUUID is null");
            return false;
        }
        if (mDownloadState != xState) {
            NMPLog.w(TAG, "Error: DownloadManager status is not right");
            return false;
        }
        return true;
    }
    /**
     * Register and start paths need a listener to report outcomes and a storage root to build
     * paths under.
     */
    private boolean checkListenersAndStorage() {
        if (mListeners.isEmpty()) {
            NMPLog.e(TAG, "Fatal Error: APP must regist IDownloadListener firstly");
            return false;
        }

        if (mStorageRoot == null) {
            NMPLog.e(TAG, "Fatal Error: APP must setStorage firstly");
            return false;
        }
        return true;
    }

    /**
     * Only a PREPARED download starts. mDownloadState becomes RUNNING here on the caller's thread,
     * so a second call fails the state check before MESSAGE_START is handled. The bitrate must
     * equal one in mMediasInfo; an MP4 download has a single entry created with bitrate 0, so it
     * is started with 0.
     */
    public boolean startDownload(String xUUID, int xBitrate){
        NMPLog.d(TAG, "Enter with  xUUID: "+xUUID+", xBitrate: "+xBitrate);
        
        boolean ret = false;
        if (checkUUIDAndDownloadState(xUUID, DOWNLOAD_IDLE) == false)
            return ret;
        if(checkListenersAndStorage() == false)
            return ret;

        if(xBitrate < 0) {
            NMPLog.e(TAG, "Error xBitrate is less than zero"); 
            return ret;
        }

        Download dnow = mDownloadDBHandler.getDownloadByUUID(xUUID);
        if(dnow == null){
            NMPLog.e(TAG, "Error: Download with xUUID is not exist"); 
            return ret;
        }
        if(isBitrateValid(dnow, xBitrate) == false) {
        	NMPLog.e(TAG, "Error: Download with xBitrate is not exist"); 
        	return ret;
        }

        // The failure is set on the local copy only, which sends the switch into the failed branch
        // and so reports it to listeners.
        if (DevicePermissions.isWritePermissionGranted(mContext, mStorageRoot) == false) {
            dnow.mState = DownloadState.STATE_FAILED;
            dnow.mReason = DownloadError.ERROR_NO_STORAGE_ACCESS;
        }

        switch(dnow.mState){
            case STATE_PREPARING:
                NMPLog.e(TAG,"Error: This Download is preparing, waiting for the state changed of prepared");
                break;
            case STATE_PREPARED:
                ret = true;
                mDownloadState = DOWNLOAD_RUNNING;
                // Old tables are dropped so start() rebuilds them for this download; mCurDownload
                // is a copy of the DB row and is the object passed as tag to every segment
                // request.
                mSegmentsKeylist.clear();
                mSegmentsMap.clear();
                mCurDownload = new Download(dnow);
                Message message = Message.obtain(mDownloadHandler, MESSAGE_START, 0, xBitrate, null);
                mDownloadHandler.sendMessage(message);
                break;
            case STATE_RUNNING:
                NMPLog.e(TAG,"Error: This Download is running"); 
                break;
            case STATE_PAUSED:
                NMPLog.e(TAG,"Error: This Download is paused, call resume instead"); 
                break;
            case STATE_SUCCESSFUL:
                NMPLog.e(TAG,"Error: This Download already success");
                break;
            // Listeners are told again about the earlier failure, but ret stays false.
            case STATE_FAILED:
                NMPLog.e(TAG,"Fatal error: This Download already failed before, app only can delete it"); 
                Message m = Message.obtain(mDownloadHandler, MESSAGE_FAIL, dnow);
                mDownloadHandler.sendMessage(m);
                break;
            default:
                break;
        }      
        NMPLog.d(TAG, "Leave with "+ret);
        return ret;
    }
    
    /**
     * Only flags the request; the running segment or chunk finishes, then the segment handler
     * stores it, marks the download paused and sends MESSAGE_PAUSE. Synchronized on the same
     * monitor as the success case.
     */
    public synchronized boolean pauseDownload(String xUUID) {
    	NMPLog.d(TAG, "Enter with  xUUID"+xUUID);
    
    	if (checkUUIDAndDownloadState(xUUID, DOWNLOAD_RUNNING) == false)
    	    return false;
    	
    	if(xUUID.equals(mCurDownload.mUUID) == false || mCurDownload.mState != DownloadState.STATE_RUNNING) {
        		NMPLog.e(TAG, "Error Download with xUUID is not running");
        		return false;
    	} 
    	mDownloadState = DOWNLOAD_PAUSING;
        NMPLog.d(TAG, "Leave with true");
    	return true;
    }
    
    /**
     * An idle manager may resume any paused download: the in-memory mCurDownload is kept if it
     * matches xUUID, otherwise the row is loaded from the DB. Without write access the download is
     * marked failed and reported. Segment tables are cleared so resume() rebuilds them with the
     * saved counters.
     */
    public boolean resumeDownload(String xUUID){
    	NMPLog.d(TAG, "Enter with  xUUID"+xUUID);
        if (checkUUIDAndDownloadState(xUUID, DOWNLOAD_IDLE) == false)
            return false;
    	if(checkListenersAndStorage() == false)
            return false;
    	if(mCurDownload == null || xUUID.equals(mCurDownload.mUUID) == false) {
            
            mCurDownload = mDownloadDBHandler.getDownloadByUUID(xUUID);
        }
    	if(mCurDownload == null) {
    	    NMPLog.e(TAG, "Error Download with xUUID is not exist");
            return false;
    	}

        if (DevicePermissions.isWritePermissionGranted(mContext, mStorageRoot) == false) {
            mCurDownload.mState = DownloadState.STATE_FAILED;
            mCurDownload.mReason = DownloadError.ERROR_NO_STORAGE_ACCESS;
            Message message = Message.obtain(mDownloadHandler, MESSAGE_FAIL, mCurDownload);
            mDownloadHandler.sendMessage(message);
            return false;
        }

	    if(mCurDownload.mState != DownloadState.STATE_PAUSED) {
            NMPLog.e(TAG, "Error Download with xUUID is not paused");
            return false;
        }
    	mDownloadState = DOWNLOAD_RUNNING;
    	mSegmentsKeylist.clear();
        mSegmentsMap.clear();
    	Message message = Message.obtain(mDownloadHandler, MESSAGE_RESUME);
    	mDownloadHandler.sendMessage(message);

        NMPLog.d(TAG, "Leave with true");
        return true;
    }
    
    /**
     * Removal is refused without write access, while the download waits in the preparing queue,
     * and while it is the running mCurDownload. A download marked RUNNING that is not mCurDownload
     * can be removed.
     */
    public boolean removeDownload(String xUUID) {
    	
        NMPLog.d(TAG, "Enter with uuid " +xUUID);
        if( xUUID == null)
        {
        	NMPLog.e(TAG, "Error xUUID is null");
            return false;
        }
        if (DevicePermissions.isWritePermissionGranted(mContext, mStorageRoot) == false) {
            return false;
        }
        Download download = mDownloadDBHandler.getDownloadByUUID(xUUID);
        if(download == null) {
            NMPLog.e(TAG, "Error Download with xUUID is not exist");
            return false;
        }
        switch(download.mState){
            case STATE_PREPARING:
                if(mPreparingQueue.contains(download)){
                    NMPLog.e(TAG, "Leave with Error, app need waitting for prepared triggerd firstly");
                    return false;
                }
                break;
            case STATE_RUNNING:
                if(mCurDownload == null || xUUID.equals(mCurDownload.mUUID) == false)
                    break;
                NMPLog.e(TAG, "Leave with Error, app need pause current download firstly");
                return false;
            default:
                break;
        }
        Message message = Message.obtain(mDownloadHandler, MESSAGE_REMOVE, download);
        mDownloadHandler.sendMessage(message);
        
        NMPLog.d(TAG, "Leave with true");
        return true;
    }
    /**
     * Stored through the DB handler; null metadata is passed on as is.
     */
    public void setPrivateMetadata(String xUUID, String xMetadata) {
    	
    	if(xUUID == null) {
            NMPLog.e(TAG, "Error xUUID is null");
            return;
    	}
    	mDownloadDBHandler.updatePrivateMetadata(xUUID, xMetadata);
    }
    public String getPrivateMetadata(String xUUID) {
    	
    	if(xUUID == null) {
    		NMPLog.e(TAG, "Error xUUID is null");
    		return null;
    	}
    	return mDownloadDBHandler.getPrivateMetadata(xUUID);
    }

    /**
     * Completion of the first fetch for a download. Status 200 or 206 with a URL Parser accepts
     * goes to the MP4 or playlist handler; a handler failure or any other status marks the
     * download failed and sends MESSAGE_PREPARE_FAIL, keeping the reason the handler set.
     */
    private Downloader.OnDownLoadCompleteListener mOnMasterPlaylistDownloadedListener = new Downloader.OnDownLoadCompleteListener() {
        @Override
        public void onDownLoadComplete(int xResponseCode, byte[] xData, int xSize, String xUrl, Object xTag) {
            NMPLog.d(TAG, "Enter with xResponseCode: " + xResponseCode + " xUrl:" + xUrl);
            Download xDownload = (Download)xTag;	// tag from actual downloader
            boolean ret;
            switch(xResponseCode){
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_PARTIAL:
                    if(Parser.isMediaUrl(xUrl)) {
                        if(xDownload.mIsmp4) {
                            ret = handleMP4DownloadPrepared(xSize, xUrl, xDownload);
                        }
                        else {
                            ret = handleMasterPlaylistDownloaded(xData, xUrl, xDownload);
                        }
                            if (ret) {
                                NMPLog.d(TAG, "Leave with success.");
                                return;
                            }
                    }else {
                        xDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
                    }
                    break;
                case 5:  // reported by the downloader as a redirect failure
                case HttpURLConnection.HTTP_REQ_TOO_LONG:
                    xDownload.mReason = DownloadError.ERROR_HTTP_TOO_MANY_REDIRECTS;
                    break;
                default:
                    xDownload.mReason = DownloadError.ERROR_HTTP_UNHANDLED_CODE;
                    break;
            }
            xDownload.mState = DownloadState.STATE_FAILED;
            Message message = Message.obtain(mDownloadHandler, MESSAGE_PREPARE_FAIL, xDownload);
        	mDownloadHandler.sendMessage(message);
            NMPLog.d(TAG, "Leave.");
        }
    };

    /**
     * Same mapping for each media playlist of a master; on failure the preparing row is also
     * updated in the DB, because the master handler already inserted it.
     */
    private Downloader.OnDownLoadCompleteListener mOnMediaPlaylistDownloadedListener = new Downloader.OnDownLoadCompleteListener() {
        @Override
        public void onDownLoadComplete(int xResponseCode, byte[] xData, int xSize, String xUrl, Object xTag) {
            NMPLog.d(TAG, "Enter with xResponseCode: " + xResponseCode + " xUrl:" + xUrl);
            Download xDownload = (Download)xTag;	// tag from actual downloader
            switch(xResponseCode){
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_PARTIAL:
                    if(xData != null && handleMediaPlaylistDownloaded(xData, xUrl, xDownload)) {
                        NMPLog.d(TAG, "Leave with success.");
                        return;
                    }
                    xDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
                    break;
                case 5:  // reported by the downloader as a redirect failure
                case HttpURLConnection.HTTP_REQ_TOO_LONG:
                    xDownload.mReason = DownloadError.ERROR_HTTP_TOO_MANY_REDIRECTS;
                    break;
                default:
                    xDownload.mReason = DownloadError.ERROR_HTTP_UNHANDLED_CODE;
                    break;
            }
            xDownload.mState = DownloadState.STATE_FAILED;
            Message message = Message.obtain(mDownloadHandler, MESSAGE_PREPARE_FAIL, xDownload);
            mDownloadHandler.sendMessage(message);
            mDownloadDBHandler.updatePreparingDownload(xDownload);
            NMPLog.d(TAG, "Leave.");
        }
    };

    /**
     * Completion of a segment or MP4 chunk. A stored piece returns early, because its handler
     * already sent the next message and saved progress. Every other path ends in one message and,
     * except for the refresh case, a DB update of the download.
     */
    private Downloader.OnDownLoadCompleteListener mOnSegmentDownloadedListener = new Downloader.OnDownLoadCompleteListener() {
        @Override
        public void onDownLoadComplete(int xResponseCode, byte[] xData, int xSize, String xUrl, Object xTag) {
            NMPLog.d(TAG, "Enter with xResponseCode: " + xResponseCode + " xUrl:" + xUrl);
            
            Download xDownload = (Download)xTag;	// tag from actual downloader
            boolean ret;
            boolean updateDB = true ;
            Message m;
            switch(xResponseCode){
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_PARTIAL:
                    if(xData != null && Parser.isSegmentUrl(xUrl)) {
                        if(xDownload.mIsmp4) {
                            ret = handleMp4Downloaded(xData, xUrl, xDownload);
                            if (ret) {
                                NMPLog.d(TAG, "Leave download mp4 with success.");
                                return;
                            }
                        }
                        else {
                            // A successful HLS segment re-arms the single 403 refresh.
                            mDownloadSegmentAlreadyMeet403 = false;
                            ret = handleSegmentDownloaded(xData, xUrl, xDownload);
                            if (ret) {
                                NMPLog.d(TAG, "Leave with success.");
                                return;
                            }
                        }
                    } else {
                        xDownload.mState = DownloadState.STATE_FAILED;
                        xDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
                    }
                    m = Message.obtain(mDownloadHandler, MESSAGE_FAIL, xDownload);
                    break;
                case HttpURLConnection.HTTP_FORBIDDEN:
                    // first 403: refresh the playlist and retry once
                    if(mDownloadSegmentAlreadyMeet403 == false) {
                        // The stored row is left unchanged while the refresh runs.
                        m = Message.obtain(mDownloadHandler, MESSAGE_REFRESHING, xDownload);
                        updateDB = false;
                        break;
                    }else {
                        xDownload.mState = DownloadState.STATE_FAILED;
                        xDownload.mReason = DownloadError.ERROR_HTTP_UNHANDLED_CODE;
                        m = Message.obtain(mDownloadHandler, MESSAGE_FAIL, xDownload);
                        break;
                    }

                case 5:  // reported by the downloader as a redirect failure
                    xDownload.mState = DownloadState.STATE_FAILED;
                    xDownload.mReason = DownloadError.ERROR_HTTP_TOO_MANY_REDIRECTS;
                    m = Message.obtain(mDownloadHandler, MESSAGE_FAIL, xDownload);
                    break;

                case 6:  // download stopped on request
                    // The paused state reaches the DB through the update below; the MESSAGE_PAUSE
                    // case only notifies.
                    m = Message.obtain(mDownloadHandler, MESSAGE_PAUSE, xDownload);
                    xDownload.mState = DownloadState.STATE_PAUSED;
                    break;
                case HttpURLConnection.HTTP_REQ_TOO_LONG:
                    xDownload.mState = DownloadState.STATE_FAILED;
                    xDownload.mReason = DownloadError.ERROR_HTTP_TOO_MANY_REDIRECTS;
                    m = Message.obtain(mDownloadHandler, MESSAGE_FAIL, xDownload);
                    break;
                default:
                    xDownload.mState = DownloadState.STATE_FAILED;
                    xDownload.mReason = DownloadError.ERROR_HTTP_UNHANDLED_CODE;
                    m = Message.obtain(mDownloadHandler, MESSAGE_FAIL, xDownload);
                    break;
            }
            // Cleared on every path that sends a message; for a refresh, the MESSAGE_REFRESHING
            // case sets it again on the handler thread, so only the next 403 after a refresh
            // fails.
            mDownloadSegmentAlreadyMeet403 = false;
            mDownloadHandler.sendMessage(m);
            if(updateDB == true)
                mDownloadDBHandler.updateProgressingDownload(xDownload);
            NMPLog.d(TAG, "Leave.");
        }
    };

    /**
     * Refetches the download's original URI synchronously on the handler thread. A media playlist
     * yields its only track; a master yields the tracks of the selected bitrate, whose first entry
     * is fetched and stored as "VIDEO_<bitrate>". On success the DB segment rows are rewritten and
     * MESSAGE_RESUME continues from the saved segment counter; otherwise the download fails with a
     * data error. Returns whether a resume was sent.
     */
    private boolean refreshPlaylistAndResume(Download xDownload){
        boolean resume = false;
        String dstFolderName = "";
        Segment[] dstSegments = null;
        String url = xDownload.getURI();
        Downloader.DownloadResponse response = mPlaylistDownloader.startSync(url);
        byte[] data = response.getData();
        if(data != null && response.getSize() > 0) {
            Playlist playlist = new Playlist(response.getUrl());
            Playlist.Type ret = playlist.parsePlaylist(new ByteArrayInputStream(data));
            switch (ret) {
                case PLAYLIST_MEDIA:
                    ArrayList<Playlist.MediaTrack> mediaPlaylists = playlist.getStreamInfs(0);
                    dstFolderName = mediaPlaylists.get(0).mType + "_" + mediaPlaylists.get(0).mName;
                    dstSegments = playlist.getTrackSegments();
                    break;

                case PLAYLIST_MASTER:
                    int bitrate = -1;
                    for(int i = 0; i < xDownload.mAsset.mMediasInfo.length; i++) {
                        if(xDownload.mAsset.mMediasInfo[i].mSelected) {
                            bitrate = xDownload.mAsset.mMediasInfo[i].getBitrate();
                            break;
                        }
                    }
                    if(bitrate == -1) {
                        break;
                    }

                    ArrayList<Playlist.MediaTrack> tracks = playlist.getStreamInfs(bitrate);
                    if(tracks.isEmpty()) {
                        break;
                    }

                    Downloader.DownloadResponse mediaPlaylistResponse = mPlaylistDownloader.startSync
                            (tracks.get(0).mAbsoluteURI);
                    byte[] mediaData = mediaPlaylistResponse.getData();
                    if(mediaData != null && mediaPlaylistResponse.getSize() > 0) {
                        Playlist mediaPlaylist = new Playlist(mediaPlaylistResponse.getUrl());
                        if(mediaPlaylist.parsePlaylist(new ByteArrayInputStream(mediaData)) ==
                                Playlist.Type.PLAYLIST_MEDIA) {
                            dstSegments = mediaPlaylist.getTrackSegments();
                            dstFolderName = "VIDEO_" + bitrate;
                        }
                    }
                    break;

                default:
                    NMPLog.i(TAG, "How it can get an invalid playlist?");
                    break;
            }
        }

        if(!dstFolderName.isEmpty() && dstSegments != null) {
            // All segment rows of the asset are replaced; the other tracks get their previous rows
            // back. The maps are cleared so resume() rebuilds them from the DB.
            mDownloadDBHandler.removeSegmentsInfoOfMedia(xDownload.mAsset.mIDInDBTable);
            // mSegmentsMap keys follow the key list order, so entry i is re-inserted under its own
            // folder name.
            for(int i = 0; i < mSegmentsKeylist.size(); i++) {
                if(mSegmentsKeylist.get(i).equals(dstFolderName) == false)
                    mDownloadDBHandler.insertSegmentsInfoOfMedia(xDownload.mAsset.mIDInDBTable, mSegmentsKeylist.get(i), mSegmentsMap.get(i));
            }
            mDownloadDBHandler.insertSegmentsInfoOfMedia(xDownload.mAsset.mIDInDBTable, dstFolderName,
                    dstSegments);
            mSegmentsKeylist.clear();
            mSegmentsMap.clear();
            Message message = Message.obtain(mDownloadHandler, MESSAGE_RESUME);
            mDownloadHandler.sendMessage(message);
            resume = true;
        }else {
            xDownload.mState = DownloadState.STATE_FAILED;
            xDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
            Message message = Message.obtain(mDownloadHandler, MESSAGE_FAIL, xDownload);
            mDownloadHandler.sendMessage(message);
        }

        return resume;
    }

    /**
     * Callers remove the finished head first, so get(0) is the next waiting download.
     */
    private void prepareNext() {
        if(mPreparingQueue.size() > 0){
            prepare(mPreparingQueue.get(0));
        }else{
            mPrepareState = DOWNLOAD_IDLE;
        }
    }
    /**
     * Only starts the master fetch; everything after it happens in
     * mOnMasterPlaylistDownloadedListener.
     */
    private boolean prepare(Download xDownload){
        NMPLog.i(TAG,"start preparing with master URI: "+xDownload.mURI);
        boolean ret = mPlaylistDownloader.start(xDownload.mURI, mOnMasterPlaylistDownloadedListener, xDownload);
        NMPLog.d(TAG,"Downloader start result: "+ret);
        return ret;
    }
    /**
     * Begins from the chunk count saved on the single MediaInfo, which is 0 for a fresh download.
     * mStartTime is whole seconds since the epoch.
     */
    private boolean startMp4() {
        mRemainDuration = mCurDownload.mAsset.mDuration;
        mCurDownload.mState = DownloadState.STATE_RUNNING;
        mCurMillSecond = System.currentTimeMillis();
        mCurDownload.mStartTime = (int) (mCurMillSecond/1000);
        NMPLog.d(TAG, "mStartTime "+mCurDownload.mStartTime);
        return mSegmentDownloader.start(mCurDownload.mURI, mOnSegmentDownloadedListener, mCurDownload,mCurDownload.mAsset.mMediasInfo[0].mNumberOfSegmentsDownloaded*(MP4_SEGMENT_SIZE),getMp4DownloadLength(mCurDownload));
    }
    /**
     * Re-parses the local master copy saved during prepare. For a master, the chosen bitrate is
     * marked selected and the master file rewritten; that bitrate's VIDEO playlist copy is
     * rewritten to point into its folder and its segment rows inserted now, since prepare stored
     * rows only for the other tracks. Each track's folder is created and its rows loaded into
     * mSegmentsMap and mSegmentsKeylist under the same index. Returns the result of the first
     * segment request.
     */
    private boolean start(int xBitrate){
        NMPLog.d(TAG, "Enter with bitrate "+xBitrate);
        mCurTrackIndex = mCurSegmentIndex = mCurSegmentSize= 0;
        boolean ret;

        if(mCurDownload.mIsmp4) {
            return startMp4();
        }
        Playlist playlist = new Playlist(mCurDownload.mURI, mCurDownload.mLocalURI.substring(6));
        Playlist.Type type = playlist.parsePlaylist();
        Segment curSegment;
        switch(type){
            case PLAYLIST_MASTER:
                    // An unknown bitrate frees the manager again; mCurDownload keeps its prepared
                    // state.
                    if(selectMediaByBitrate(playlist, xBitrate) == false) {
                        mDownloadState = DOWNLOAD_IDLE;

                        NMPLog.e(TAG, "Error xBitrate is not exist");
                    	return false;
                    }
                    NMPLog.i(TAG, "Download has master playlist,  modify master playlist with pointed bitrate");
                    ArrayList<Playlist.MediaTrack> mediaPlaylists = playlist.getStreamInfs(xBitrate);
                    NMPLog.d(TAG, "mediaPlaylists size: "+mediaPlaylists.size());

                    String folder = mStorageRoot+"/"+mCurDownload.mUUID;
                    String subFolder = "VIDEO_"+xBitrate;
                    String path = folder+"/"+subFolder+".m3u8";
                    // The media playlist copy is read from folder/VIDEO_<bitrate>.m3u8.
                    Playlist mediaPlaylist = new Playlist(mCurDownload.mAsset.mMediasInfo[mSelectedBitrateIndex].mURI,path);
                    type = mediaPlaylist.parsePlaylist();
                    if(type == Playlist.Type.PLAYLIST_MEDIA) {
                        mediaPlaylist.modifyMediaPlaylist(subFolder);
                        mDownloadDBHandler.insertSegmentsInfoOfMedia(mCurDownload.mAsset.mIDInDBTable, subFolder, mediaPlaylist.getTrackSegments());
                    }
                    else {
                        NMPLog.w(TAG, "video playlist not valid");
                    }

                    // Folders are created only when their name stays inside the download folder;
                    // rows are loaded even when that check fails.
                    for(int i=0;i<mediaPlaylists.size();i++) {
                        String tmpFolder = mediaPlaylists.get(i).mType + "_" + mediaPlaylists.get(i).mName;
                        NMPLog.d(TAG, "mediaFolderName: "+tmpFolder);
                        String path2 = folder+"/"+tmpFolder;
                        if(isInsideFolder(folder, path2)) {
                            File f2 = new File(path2);
                            f2.mkdir();
                        }

                        Segment[] curSegmentList2 = mDownloadDBHandler.getSegmentsInfoOfMedia(mCurDownload.mAsset.mIDInDBTable, tmpFolder);
                        mSegmentsMap.put(i, curSegmentList2);
                        mSegmentsKeylist.add(tmpFolder);
                    }

                    curSegment = mSegmentsMap.get(mCurTrackIndex)[mCurSegmentIndex];
                    NMPLog.d(TAG, "curSeg: "+curSegment);
                break;

             // Without a master there is one track, stored at key 0, and progress is kept on
             // mMediasInfo entry 0.
             case PLAYLIST_MEDIA:
                 NMPLog.i(TAG, "Download has no master playlist, start from segment directly....");
                 ArrayList<Playlist.MediaTrack> mPlaylists = playlist.getStreamInfs(0);
                 mSelectedBitrateIndex = 0;
                 String storedMediaFolderName = mPlaylists.get(mCurTrackIndex).mType + "_" + mPlaylists.get(mCurTrackIndex).mName;
                 Segment[] curSegmentList2 = mDownloadDBHandler.getSegmentsInfoOfMedia(mCurDownload.mAsset.mIDInDBTable, storedMediaFolderName);
                 mSegmentsKeylist.add(storedMediaFolderName);
                 mSegmentsMap.put(0, curSegmentList2);
                 curSegment = mSegmentsMap.get(mCurTrackIndex)[mCurSegmentIndex];
                 break;
            default:
                NMPLog.e(TAG, "Error Main Playlist type, wild happen...");
                mDownloadState = DOWNLOAD_IDLE;
                return false;
        }
        // State and timers are set only after the tables are built; mRemainDuration starts at the
        // full asset duration.
        mCurDownload.mState = DownloadState.STATE_RUNNING;

        mCurMillSecond = System.currentTimeMillis();
        mCurDownload.mStartTime = (int) (mCurMillSecond/1000);
        NMPLog.d(TAG, "mStartTime "+mCurDownload.mStartTime);
        mRemainDuration = mCurDownload.mAsset.mDuration;

        if(curSegment.mIsByterange){
            ret = mSegmentDownloader.start(curSegment.mAbsoluteURI, mOnSegmentDownloadedListener, mCurDownload, curSegment.mOffset, curSegment.mLength);
        }else {
            ret = mSegmentDownloader.start(curSegment.mAbsoluteURI, mOnSegmentDownloadedListener, mCurDownload);
        }
        NMPLog.d(TAG, "Leave with ret "+ret);
        return ret;
    }
    /**
     * mCurSegmentIndex resumes at the saved chunk count so the completion check in
     * handleMp4Downloaded still compares against the total number of chunks.
     */
    private boolean resumeMp4(){
        mCurDownload.mState = DownloadState.STATE_RUNNING;
        mCurMillSecond = System.currentTimeMillis();
        mRemainDuration = mCurDownload.mAsset.mDuration;
        mCurSegmentSize = 0;
        mCurSegmentIndex = mCurDownload.mAsset.mMediasInfo[0].mNumberOfSegmentsDownloaded;
        return mSegmentDownloader.start(mCurDownload.mURI, mOnSegmentDownloadedListener, mCurDownload,mCurDownload.mAsset.mMediasInfo[0].mNumberOfSegmentsDownloaded*(MP4_SEGMENT_SIZE),getMp4DownloadLength(mCurDownload));
    }
    /**
     * Rebuilds the segment tables from the DB and restarts at the first segment index not yet
     * counted. Because the counter rises only after the last track of an index is stored, tracks
     * already stored for that index are fetched again. Returns the result of the request.
     */
    private boolean resume(){

        NMPLog.d(TAG, "Enter");
        boolean ret;
        Segment curSegment;

        if(mCurDownload.mIsmp4) {
            NMPLog.d(TAG, "Leave with start mp4");
            return resumeMp4();
        }
        Playlist playlist = new Playlist(mCurDownload.mURI, mCurDownload.mLocalURI.substring(6));
        Playlist.Type type = playlist.parsePlaylist();
        mCurTrackIndex = 0;
        switch(type){
            case PLAYLIST_MASTER:  {
                int bitrate = getSelectMediaBitrate();
                if(bitrate == -1) {
                    mDownloadState = DOWNLOAD_IDLE;

                    NMPLog.e(TAG, "Error xBitrate is not exist");
                    return false;
                }
                NMPLog.i(TAG, "Download has master playlist");
                ArrayList<Playlist.MediaTrack> mediaPlaylists = playlist.getStreamInfs(bitrate);
                NMPLog.d(TAG, "mediaPlaylists size: "+mediaPlaylists.size());
                String folder = mStorageRoot + "/" + mCurDownload.mUUID;
                for(int i = 0;i<mediaPlaylists.size();i++) {
                    String mediaFolderName = mediaPlaylists.get(i).mType + "_" + mediaPlaylists.get(i).mName;
                    NMPLog.d(TAG, "mediaFolderName: "+mediaFolderName);
                    String path2 = folder+"/"+mediaFolderName;
                    if(isInsideFolder(folder, path2)) {
                        File f2 = new File(path2);
                        f2.mkdir();
                    }

                    Segment[] curSegmentList2 = mDownloadDBHandler.getSegmentsInfoOfMedia(mCurDownload.mAsset.mIDInDBTable, mediaFolderName);
                    mSegmentsMap.put(i,curSegmentList2);
                    mSegmentsKeylist.add(mediaFolderName);
                }

                // Example: with track 0 of 98 segments and track 1 of 100, a saved count of 99
                // skips track 0 and starts on track 1.
                mCurSegmentIndex = mCurDownload.mAsset.mMediasInfo[mSelectedBitrateIndex].mNumberOfSegmentsDownloaded;
                while(mSegmentsMap.get(mCurTrackIndex).length <= mCurSegmentIndex) {
                    mCurTrackIndex++;
                }

                curSegment = mSegmentsMap.get(mCurTrackIndex)[mCurSegmentIndex];
                NMPLog.d(TAG, "curSeg: "+curSegment);
                break;
            }
            case PLAYLIST_MEDIA:{
                NMPLog.i(TAG, "Download has no master playlist, start from segment directly....");
                ArrayList<Playlist.MediaTrack> mPlaylists = playlist.getStreamInfs(0);
                mSelectedBitrateIndex = 0;

                mCurSegmentIndex = mCurDownload.mAsset.mMediasInfo[0].mNumberOfSegmentsDownloaded;
                String storedMediaFolderName = mPlaylists.get(mCurTrackIndex).mType + "_" + mPlaylists.get(mCurTrackIndex).mName;
                Segment[] curSegmentList2 = mDownloadDBHandler.getSegmentsInfoOfMedia(mCurDownload.mAsset.mIDInDBTable, storedMediaFolderName);
                mSegmentsKeylist.add(storedMediaFolderName);
                mSegmentsMap.put(0, curSegmentList2);
                curSegment = mSegmentsMap.get(mCurTrackIndex)[mCurSegmentIndex];
                break;
            }
            default:
                NMPLog.e(TAG, "Error Main Playlist type, wild happen...");
                mDownloadState = DOWNLOAD_IDLE;
                return false;
        }
        mCurMillSecond = System.currentTimeMillis();
        mRemainDuration = mCurDownload.mAsset.mDuration;
        mCurSegmentSize = 0;
        // Subtracting the durations of the finished segments of the current track gives the
        // remaining duration: 60 in total with three segments of 10 done leaves 30.
        Segment[] segments = mSegmentsMap.get(mCurTrackIndex);
        for(int i=0;i<mCurSegmentIndex;i++)
            mRemainDuration -= segments[i].mDuration;

        mCurDownload.mState = DownloadState.STATE_RUNNING;
        if(curSegment.mIsByterange){
            ret = mSegmentDownloader.start(curSegment.mAbsoluteURI, mOnSegmentDownloadedListener, mCurDownload, curSegment.mOffset, curSegment.mLength);
        }else {
            ret = mSegmentDownloader.start(curSegment.mAbsoluteURI, mOnSegmentDownloadedListener, mCurDownload);
        }

        NMPLog.d(TAG, "Leave with ret "+ret);
        return ret;
    }
    private void remove(Download xDownload) {
    	NMPLog.d(TAG, "Enter with  download uuid "+xDownload.mUUID);
    
        NMPLog.d(TAG, "delete download from DB ");
        mDownloadDBHandler.deleteDownload(xDownload.mUUID);
        mDownloadDBHandler.removeSegmentsInfoOfMedia(xDownload.mAsset.mIDInDBTable);

        String fileName = xDownload.mLocalURI.substring(7, xDownload.mLocalURI.lastIndexOf("/"));

        NMPLog.i(TAG, "This download local file path: "+fileName);
        deleteAllFiles(fileName);

        removeSeekableRange(xDownload.mUUID);
        
        NMPLog.d(TAG, "Leave");
    }

    /**
     * Handles the MP4 prepare response: xSize becomes the size estimate and the chunk count is its
     * ceiling over 256000, so 600000 bytes gives 2 full chunks plus one partial, 3. The local URI
     * points to the file named after the URL's last path part inside storage/UUID. MESSAGE_ADDED
     * is queued before MESSAGE_PREPARED, so listeners hear of the download before its state
     * change.
     */
    private boolean handleMP4DownloadPrepared(int xSize, String xUrl, Download xDownload) {
        // download folder
        String folder = mStorageRoot+"/"+xDownload.mUUID;
        File file = new File(folder);
        boolean ret = file.mkdir();
        NMPLog.d(TAG,"create master folder: "+folder);
        if(!ret) {
            NMPLog.w(TAG, "WARNING, the directory already existed");
        }
        xDownload.mLocalURI = "file://"+ folder +  xUrl.substring(xUrl.lastIndexOf("/"));
        NMPLog.i(TAG,"prepare local index = " + xUrl.lastIndexOf("/") + " URI -->>" + xDownload.mLocalURI);
        MediaInfo info = new MediaInfo(0,xUrl);
        info.mSelected = true;
        info.mTotalSizeInBytesEstimate = xSize;
        xDownload.mAsset.mMediasInfo = new MediaInfo[1];
        xDownload.mAsset.mMediasInfo[0] = info;
        xDownload.mAsset.mContentID = "";
        xDownload.mAsset.mPRMSynatx = "";
        xDownload.mAsset.mNumbersOfSegments = xSize/(MP4_SEGMENT_SIZE);
        if(xDownload.mAsset.mNumbersOfSegments*(MP4_SEGMENT_SIZE)< xSize)
            xDownload.mAsset.mNumbersOfSegments++;
        NMPLog.d(TAG, "mNumbersOfSegments =" + xDownload.mAsset.mNumbersOfSegments);
        xDownload.mState = DownloadState.STATE_PREPARED;
        ret = mDownloadDBHandler.insertDownload(xDownload);
        NMPLog.d(TAG,  "insert donwload to DB ret =" + ret);
        if(ret) {
            Message message = Message.obtain(mDownloadHandler, MESSAGE_ADDED, xDownload);
            mDownloadHandler.sendMessage(message);
            Message message2 = Message.obtain(mDownloadHandler, MESSAGE_PREPARED, xDownload);
            mDownloadHandler.sendMessage(message2);
        }
        return ret;
    }

    /**
     * Stores the first playlist as index.m3u8 and parses it. A master is inserted into the DB and
     * followed by MESSAGE_PREPARING to fetch each of its tracks; a plain media playlist is
     * rewritten to point into its track folder, filled with content metadata and segment rows, and
     * prepared at once. Returns false with a reason on a write error, a master without streams, a
     * track name outside the folder or an invalid playlist; the caller then fails the preparation.
     */
    private boolean handleMasterPlaylistDownloaded(byte[] xData, String xUrl, Download xDownload){
        boolean ret;
        boolean result = true;
        int msg = 0;
        
        // download folder
        String folder = mStorageRoot+"/"+xDownload.mUUID;
        File file = new File(folder);
        ret = file.mkdir();
        NMPLog.d(TAG,"create master folder: "+folder);
        if(!ret) {
        	NMPLog.w(TAG, "WARNING, the directory already existed");
        }
        String path = folder+"/index.m3u8";
        ret = storeData2File(path, xData, 0);
        if(!ret){
            xDownload.mReason = DownloadError.ERROR_INSUFFICIENT_SPACE;
            return false;
        }        
        xDownload.mLocalURI = "file://"+path;
        Playlist playlist = new Playlist(xUrl, path);
        Playlist.Type type = playlist.parsePlaylist();
        ArrayList<Playlist.VideoInf> videos = playlist.getVideoInfs();
        // Variant bitrates are recorded for both playlist types.
        addMediasInfo(xDownload, videos);
        switch(type){
            case PLAYLIST_MASTER:
                xDownload.mAsset.mMediaPlaylists = playlist.getStreamInfs(0);
                xDownload.mAsset.mCurMediaIndex = 0;
                result = false;
                if(xDownload.mAsset.mMediaPlaylists.size() > 0) {
                    ret = mDownloadDBHandler.insertDownload(xDownload);
                    NMPLog.d(TAG, "insert donwload to DB ret =" + ret);
                    NMPLog.i(TAG, "Download has master playlist, downloading media playlist...");
                    msg = MESSAGE_PREPARING;
                    result = ret;
                }else {
                    NMPLog.e(TAG, "Download has master playlist, but no valid stream");
                    xDownload.mReason = DownloadError.ERROR_MISFORMATTED_MANIFEST;
                }
                break;
            case PLAYLIST_MEDIA:
                ArrayList<Playlist.MediaTrack> mediaPlaylists = playlist.getStreamInfs(0);
                String mediaFolderName = mediaPlaylists.get(0).mType + "_" + mediaPlaylists.get(0).mName;
                // A track name resolving outside storage/UUID rejects the playlist before any
                // folder is created.
                if(isInsideFolder(folder, folder+"/"+mediaFolderName) == false) {
                    NMPLog.e(TAG, "The playlist is invalid");
                    xDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
                    result = false;
                    break;
                }
                playlist.modifyMediaPlaylist(mediaFolderName);
                NMPLog.d(TAG, "mediaFolderName: "+mediaFolderName);

                xDownload.mAsset.mContentID = playlist.getContentID();
                xDownload.mAsset.mPRMSynatx = playlist.getPrmSyntax();
                xDownload.mAsset.mNumbersOfSegments = playlist.getSegmentsNum();
                xDownload.mAsset.mDuration = playlist.getMediaDuration();
                xDownload.mState = DownloadState.STATE_PREPARED;
                ret = mDownloadDBHandler.insertDownload(xDownload);
                NMPLog.d(TAG, "insert donwload to DB ret =" + ret);
                String path2 = folder+"/"+mediaFolderName;
                File f2 = new File(path2);
                f2.mkdir();
                mDownloadDBHandler.insertSegmentsInfoOfMedia(xDownload.mAsset.mIDInDBTable, mediaFolderName, playlist.getTrackSegments());
                msg = MESSAGE_PREPARED;
                result = ret;
                break;
            case PLAYLIST_INVALID:
                xDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
                NMPLog.e(TAG, "The playlist is invalid");
                result = false;
                break;
        }

        // MESSAGE_ADDED is queued first, so on the single handler thread listeners see the new
        // download before the follow-up step.
        if(result){
            Message message = Message.obtain(mDownloadHandler, MESSAGE_ADDED, xDownload);
            mDownloadHandler.sendMessage(message);
        }
        if(msg != 0) {
            Message message = Message.obtain(mDownloadHandler, msg, xDownload);
            mDownloadHandler.sendMessage(message);
        }

        return result;
    }

    /**
     * Saves one media playlist of a master as <type>_<name>.m3u8. VIDEO tracks follow a redirected
     * URL into MediaInfo, and the first one supplies content metadata and rejects live content;
     * other tracks are rewritten and their segment rows stored now. After the last track, size
     * estimates are computed, the row is updated as PREPARED and MESSAGE_PREPARED sent; otherwise
     * MESSAGE_PREPARING fetches the next track.
     */
    private boolean handleMediaPlaylistDownloaded(byte[] xData, String xUrl, Download xDownload){
        boolean result;
        int msg = 0;
        String folder = mStorageRoot+"/"+xDownload.mUUID;
        File file = new File(folder);
        if(file.isDirectory() == false){
        	NMPLog.w(TAG, "WARNING, "+folder+" is not a directory");
            file.mkdir();
        }
        ArrayList<Playlist.MediaTrack> mediaPlaylists = xDownload.mAsset.mMediaPlaylists;
        int index = xDownload.mAsset.mCurMediaIndex;
        String mediaFolderName = mediaPlaylists.get(index).mType+"_"+mediaPlaylists.get(index).mName;
        NMPLog.d(TAG, "mediaFolderName: "+mediaFolderName);
        String path = folder+"/"+mediaFolderName;
        String subPath = path + ".m3u8";
        // A track name that resolves outside the download folder, for example one containing "..",
        // rejects the playlist.
        if(isInsideFolder(folder, subPath) == false) {
            NMPLog.e(TAG, "The playlist is invalid, please check... ");
            xDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
            return false;
        }
        NMPLog.d(TAG, "create media playlist file: "+subPath);
        result = storeData2File(subPath, xData, 0);
        if(!result){
            xDownload.mReason = DownloadError.ERROR_INSUFFICIENT_SPACE;
            return false;
        }

        if(mediaPlaylists.get(index).mType.equals("VIDEO")) {
            String absoluteURI = mediaPlaylists.get(index).mAbsoluteURI;
            if(absoluteURI.equals(xUrl) == false) {
                NMPLog.w(TAG, "WARNING, redirect media playlist, so update master playlist");
                updateMediasInfo(xDownload, absoluteURI, xUrl);
            }
            // Only the first video playlist fills the metadata, since mNumbersOfSegments is
            // non-zero afterwards.
            if (xDownload.mAsset.mNumbersOfSegments == 0 ) {
                Playlist playlist = new Playlist(xUrl, subPath);
                Playlist.Type type = playlist.parsePlaylist();
                if(playlist.isLive()) {
                    NMPLog.e(TAG, "The content is live, download is not supported");
                    xDownload.mReason = DownloadError.ERROR_LIVE_CONTENT_NOT_SUPPORTED;
                    return false;
                }
                if(type != Playlist.Type.PLAYLIST_MEDIA) {
                    NMPLog.e(TAG, "The playlist is invalid, please check... ");
                    xDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
                    return false;
                }

                xDownload.mAsset.mContentID = playlist.getContentID();
                xDownload.mAsset.mPRMSynatx = playlist.getPrmSyntax();
                xDownload.mAsset.mNumbersOfSegments = playlist.getSegmentsNum();
                xDownload.mAsset.mDuration = playlist.getMediaDuration();
            }
        }
        else{
            Playlist playlist = new Playlist(xUrl, subPath);
            Playlist.Type type = playlist.parsePlaylist();
            if(type != Playlist.Type.PLAYLIST_MEDIA) {
                xDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
                return false;
            }
            playlist.modifyMediaPlaylist(mediaFolderName);
            mDownloadDBHandler.insertSegmentsInfoOfMedia(xDownload.mAsset.mIDInDBTable, mediaFolderName, playlist.getTrackSegments());
        }
        result = true;
        index += 1;
        if(index == mediaPlaylists.size()) {
            NMPLog.d(TAG, "download media playlist finish, prepared");

            updateMediasInfo(xDownload);
            xDownload.mState = DownloadState.STATE_PREPARED;
            result = mDownloadDBHandler.updatePreparingDownload(xDownload);
            NMPLog.i(TAG, "update donwload to DB ret =" + result);
            index = 0;
            msg = MESSAGE_PREPARED;
        }else{
            msg = MESSAGE_PREPARING;
        }

        xDownload.mAsset.mCurMediaIndex = index;
        Message message = Message.obtain(mDownloadHandler, msg, xDownload);
        mDownloadHandler.sendMessage(message);
        return result;
    }

    /**
     * Writes one MP4 chunk at offset chunks-done * 256000 into the single local file, then updates
     * counters, estimates and the seekable range, and picks the next message: success after the
     * last chunk, otherwise progress, replaced by pause or remove when requested.
     */
    private boolean handleMp4Downloaded(byte[] xData, String xUrl, Download xDownload) {

        // download folder
        String folder = mStorageRoot+"/"+xDownload.mUUID+"/";
        File file = new File(folder);
        if(file.isDirectory() == false){
            NMPLog.w(TAG, "WARNING, "+folder+" is not a directory");
            file.mkdir();
        }
        if(xDownload.mLocalURI.lastIndexOf("/") == -1){
            NMPLog.e(TAG, "xUrl is invalid, please check... ");
            xDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
            return false;
        }
        String subPath =folder + xDownload.mURI.substring(xDownload.mURI.lastIndexOf("/") + 1);

        if(!storeData2File(subPath,xData,(MP4_SEGMENT_SIZE)*xDownload.mAsset.mMediasInfo[0].mNumberOfSegmentsDownloaded)) {
            xDownload.mState = DownloadState.STATE_FAILED;
            xDownload.mReason = DownloadError.ERROR_INSUFFICIENT_SPACE;
            return false;
        }
        NMPLog.i(TAG,"storeData2File done");
        mCurSegmentSize += xData.length;

        xDownload.mAsset.mMediasInfo[0].mNumberOfSegmentsDownloaded++;
        xDownload.mAsset.mMediasInfo[0].mTotalSizeInBytesDownloaded += xData.length;
        long newMillSecond = System.currentTimeMillis();
        int timeUsed = (int) (newMillSecond - mCurMillSecond);
        // Bits per millisecond times 1000 in integer math: 256000 bytes in 2000 ms gives 2048000 /
        // 2000 = 1024, so 1024000 bps.
        xDownload.mBitrateEstimate = mCurSegmentSize*8 / timeUsed * 1000;  // bps
        xDownload.mTimeElapsed += timeUsed;
        if(xDownload.mBitrateEstimate > 0) {
            // Bytes left over bytes per second gives seconds: 1000000 bytes left at 1024000 bps
            // (128000 B/s) gives 7, stored as 7000 ms.
            int r = (int)((xDownload.mAsset.mMediasInfo[0].mTotalSizeInBytesEstimate - xDownload.mAsset.mMediasInfo[0].mTotalSizeInBytesDownloaded) / (xDownload.mBitrateEstimate/8));
            NMPLog.i(TAG, "remain -->> "+r+" s");
            xDownload.mTimeRemaining = r*1000; //  s:ms
        }
        NMPLog.d(TAG, "xData.length "+xData.length);
        NMPLog.d(TAG, "mCurSegmentIndex "+mCurSegmentIndex);
        mCurMillSecond = newMillSecond;
        mCurSegmentSize = 0;
        NMPLog.d(TAG, "timeUsed "+timeUsed);
        NMPLog.d(TAG, "cur.bitrateEstimate "+xDownload.mBitrateEstimate);
        NMPLog.d(TAG, "cur.timeElapsed "+xDownload.mTimeElapsed);
        NMPLog.d(TAG, "cur.timeRemaining "+xDownload.mTimeRemaining);
        updateSeekableRange(xDownload.mUUID,xDownload.mAsset.mDuration - mRemainDuration);
        mCurSegmentIndex += 1;
        int e;
        // The last chunk ends the download: tables and indices are reset for the next download and
        // the asset's segment rows are deleted.
        if(mCurSegmentIndex == xDownload.mAsset.mNumbersOfSegments) {
            mSegmentsKeylist.clear();
            mSegmentsMap.clear();
            mSelectedBitrateIndex = 0;
            mCurTrackIndex = 0;
            mCurSegmentIndex = 0;
            e = MESSAGE_SUCCESS;
            xDownload.mState = DownloadState.STATE_SUCCESSFUL;
            mDownloadDBHandler.removeSegmentsInfoOfMedia(mCurDownload.mAsset.mIDInDBTable);
        }else{
            e = MESSAGE_UP_PROGRESS;
        }
        mDownloadDBHandler.updateProgressingDownload(xDownload);

        // A pending pause wins over progress; after the last chunk the state stays SUCCESSFUL but
        // MESSAGE_PAUSE still ends the chain and reports it.
        switch (mDownloadState){
            case DOWNLOAD_PAUSING:
                if(e != MESSAGE_SUCCESS) {
                    mCurDownload.mState = DownloadState.STATE_PAUSED;

                    mDownloadDBHandler.updateProgressingDownload(mCurDownload);
                }
                e = MESSAGE_PAUSE;
                break;
            case DOWNLOAD_REMOVING:
                mDownloadState = DOWNLOAD_IDLE;

                e = MESSAGE_REMOVE;
                break;
            default:
                break;
        }

        Message message = Message.obtain(mDownloadHandler, e, xDownload);
        mDownloadHandler.sendMessage(message);
        return true;
    }
    /**
     * Stores one segment of one track. Segments are taken index by index across tracks: for each
     * index every track that has a segment there is fetched in key order, and progress is counted
     * once the last such track is stored. With tracks of 3 and 2 segments the (track, segment)
     * order is (0,0), (1,0), (0,1), (1,1), (0,2).
     */
    private boolean handleSegmentDownloaded(byte[] xData, String xUrl, Download xDownload){
        boolean ret;
        String downloadFolder = mStorageRoot+"/"+xDownload.mUUID;
        String folder = downloadFolder+"/"+mSegmentsKeylist.get(mCurTrackIndex);
        File file = new File(folder);
        Segment curSegment = mSegmentsMap.get(mCurTrackIndex)[mCurSegmentIndex];
        // Both the track folder and the segment file name must resolve inside storage/UUID, so
        // names from the playlist cannot place files elsewhere.
        if(isInsideFolder(downloadFolder, folder) == false
                || isInsideFolder(downloadFolder, folder+"/"+curSegment.mFileName) == false) {
            NMPLog.e(TAG, "segment path is invalid, please check... ");
            xDownload.mState = DownloadState.STATE_FAILED;
            xDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
            return false;
        }
        if(file.isDirectory() == false){
            NMPLog.w(TAG, "WARNING, "+folder+" is not a directory");
            file.mkdir();
        }

        if(curSegment.mAbsoluteURI.lastIndexOf("/") == -1){
            NMPLog.e(TAG, "xUrl is invalid, please check... ");
            xDownload.mReason = DownloadError.ERROR_HTTP_DATA_ERROR;
            return false;
        }
        String subPath = folder+"/"+curSegment.mFileName;
        NMPLog.d(TAG, "create media segment file: "+subPath);
        // Byte-range segments of one file land at their own offsets in it.
        ret = storeData2File(subPath, xData, curSegment.mOffset);
        if(!ret){
            xDownload.mState = DownloadState.STATE_FAILED;
            xDownload.mReason = DownloadError.ERROR_INSUFFICIENT_SPACE;
            return false;
        }
        NMPLog.i(TAG,"storeData2File done");
        mCurSegmentSize += xData.length;

        int e = MESSAGE_IN_PROGRESS ;
        // progress is counted once the last track of a segment index is stored
        if(mCurTrackIndex == getLastTrackWithSegment(mCurSegmentIndex)) {
            xDownload.mAsset.mMediasInfo[mSelectedBitrateIndex].mNumberOfSegmentsDownloaded++;
            xDownload.mAsset.mMediasInfo[mSelectedBitrateIndex].mTotalSizeInBytesDownloaded += xData.length;
            long newMillSecond = System.currentTimeMillis();
            int timeUsed = (int) (newMillSecond - mCurMillSecond);
            // Same estimate as the MP4 path, over the bytes of all tracks for this index.
            xDownload.mBitrateEstimate = mCurSegmentSize * 8 / timeUsed * 1000;  // bps
            xDownload.mTimeElapsed += timeUsed;
            // Remaining size is the selected bitrate times the remaining duration, and the time is
            // that over the estimate in thousands: bitrate 2000000, 30 left and 4000000 bps give
            // 60000000 / 4000 = 15000.
            int remainDuration = mRemainDuration - curSegment.mDuration;
            long remainSize = (long)xDownload.mAsset.mMediasInfo[mSelectedBitrateIndex].mBitrate * remainDuration;
            int curBitrate = xDownload.mBitrateEstimate/1000;
            if(curBitrate != 0)
                xDownload.mTimeRemaining = (int) (remainSize/curBitrate);
            NMPLog.d(TAG, "xData.length "+xData.length);
            NMPLog.d(TAG, "mCurSegmentSize "+mCurSegmentSize);
            NMPLog.d(TAG, "remainDuration "+remainDuration);
            NMPLog.d(TAG, "remainSize "+remainSize);
            mCurMillSecond = newMillSecond;
            mRemainDuration = remainDuration;
            mCurSegmentSize = 0;
            NMPLog.d(TAG, "timeUsed "+timeUsed);
            NMPLog.d(TAG, "cur.bitrateEstimate "+xDownload.mBitrateEstimate);
            NMPLog.d(TAG, "cur.timeElapsed "+xDownload.mTimeElapsed);
            NMPLog.d(TAG, "cur.timeRemaining "+xDownload.mTimeRemaining);
            updateSeekableRange(xDownload.mUUID,xDownload.mAsset.mDuration - mRemainDuration);

            mCurSegmentIndex += 1;
            // Completion is reached when no track has a segment at the next index.
            if(getLastTrackWithSegment(mCurSegmentIndex) == -1) {
                mSegmentsKeylist.clear();
                mSegmentsMap.clear();
                mSelectedBitrateIndex = 0;
                mCurTrackIndex = 0;
                mCurSegmentIndex = 0;
                e = MESSAGE_SUCCESS ;
                xDownload.mState = DownloadState.STATE_SUCCESSFUL;
                mDownloadDBHandler.removeSegmentsInfoOfMedia(mCurDownload.mAsset.mIDInDBTable);
            }else {
                // The next index starts at the first track long enough to have it.
                mCurTrackIndex = 0;
                while(mSegmentsMap.get(mCurTrackIndex).length <= mCurSegmentIndex){
                    mCurTrackIndex++;
                }
                e = MESSAGE_UP_PROGRESS;
            }
            mDownloadDBHandler.updateProgressingDownload(xDownload);
        }
        else {
            // Moves to the next track holding this index; one exists because the current track is
            // not the last one with it.
            mCurTrackIndex += 1;
            while(mSegmentsMap.get(mCurTrackIndex).length <= mCurSegmentIndex){
                mCurTrackIndex++;
            }
            e = MESSAGE_IN_PROGRESS ;
        }
        ret = true;
        NMPLog.i(TAG, "mCurTrackIndex: "+mCurTrackIndex);
        NMPLog.i(TAG, "mCurSegmentIndex: "+mCurSegmentIndex);
        // Same pause and remove handling as for MP4 chunks.
        switch (mDownloadState){
            case DOWNLOAD_PAUSING:
                if(e != MESSAGE_SUCCESS) {
                    mCurDownload.mState = DownloadState.STATE_PAUSED;

                    mDownloadDBHandler.updateProgressingDownload(mCurDownload);
                }
                e = MESSAGE_PAUSE;
                break;
            case DOWNLOAD_REMOVING:
                mDownloadState = DOWNLOAD_IDLE;
                e = MESSAGE_REMOVE;
                break;
            default:
                break;
        }

        Message message = Message.obtain(mDownloadHandler, e, xDownload);
        mDownloadHandler.sendMessage(message);
        return ret;
    }

    /**
     * Returns the highest track index with a segment at xSegmentIndex, or -1 when no track has one.
     */
    private int getLastTrackWithSegment(int xSegmentIndex) {
        // Scans from the last key down: lengths 10 and 8 give 1 for index 7, 0 for index 9 and -1
        // for index 10.
        for(int i = mSegmentsKeylist.size() - 1; i >= 0; i--) {
            if(mSegmentsMap.get(i).length > xSegmentIndex)
                return i;
        }
        return -1;
    }
    /**
     * Replaces any previous array with one entry per variant, in playlist order.
     */
    private void addMediasInfo(Download xDownload,  ArrayList<Playlist.VideoInf> xList){
        xDownload.mAsset.mMediasInfo = new MediaInfo[xList.size()];
        for(int i=0;i<xList.size();i++){
            Playlist.VideoInf tmp = xList.get(i);
            NMPLog.d(TAG, "bitrate: "+tmp.mBitrate+", mediaUrl: "+tmp.mAbsoluteURI);
            xDownload.mAsset.mMediasInfo[i] = new MediaInfo(tmp.mBitrate, tmp.mAbsoluteURI);
        }
    }
    /**
     * Updates only the first entry whose URI matches.
     */
    private void updateMediasInfo(Download xDownload, String srcUrl, String dstUrl) {
       for (int i = 0; i < xDownload.mAsset.mMediasInfo.length; i++) {
           if(xDownload.mAsset.mMediasInfo[i].mURI.equals(srcUrl)) {
                xDownload.mAsset.mMediasInfo[i].mURI = dstUrl;
               NMPLog.d(TAG, i+ " : dstUrl: " + xDownload.mAsset.mMediasInfo[i].mURI);
               break;
           }
       }
    }
    /**
     * Divides before multiplying: 2000000 / 8 = 250000, times 60 gives 15000000.
     */
    private void updateMediasInfo(Download xDownload) {
        for (int i = 0; i < xDownload.mAsset.mMediasInfo.length; i++) {
            xDownload.mAsset.mMediasInfo[i].mTotalSizeInBytesEstimate =
                    (long)(xDownload.mAsset.mMediasInfo[i].mBitrate/8)* xDownload.mAsset.mDuration;
        }
    }
    /**
     * Exact match against any variant.
     */
    private boolean isBitrateValid(Download xDownload, int xBitrate) {
        for(int i=0;i<xDownload.mAsset.mMediasInfo.length;i++){
        	NMPLog.d(TAG, "mediasInfo.bitrate "+xDownload.mAsset.mMediasInfo[i].mBitrate + "target bitrate "+ xBitrate);
        	if(xDownload.mAsset.mMediasInfo[i].mBitrate == xBitrate)
                return true;
        }
        return false;
    }

    /**
     * The first exact match is marked selected, the master playlist rewritten to that bitrate, and
     * its index kept for the progress counters; false leaves everything unchanged.
     */
    private boolean selectMediaByBitrate(Playlist xPlaylist, int xBitrate){

        for(int i=0;i<mCurDownload.mAsset.mMediasInfo.length;i++){
            NMPLog.d(TAG, "mediasInfo.bitrate "+mCurDownload.mAsset.mMediasInfo[i].mBitrate + "target bitrate "+ xBitrate);
        	if(mCurDownload.mAsset.mMediasInfo[i].mBitrate == xBitrate) {
                mCurDownload.mAsset.mMediasInfo[i].mSelected = true;
                xPlaylist.modifyMasterPlaylist(xBitrate);
                mSelectedBitrateIndex = i;
                return true;
            }
        }
        return false;
    }
    /**
     * Side effect: mSelectedBitrateIndex is set to the selected entry, so resume counts progress
     * on it; -1 when none is selected.
     */
    private int getSelectMediaBitrate() {
        for(int i=0;i<mCurDownload.mAsset.mMediasInfo.length;i++) {
            if(mCurDownload.mAsset.mMediasInfo[i].mSelected) {
                mSelectedBitrateIndex = i;
                return mCurDownload.mAsset.mMediasInfo[i].mBitrate;
            }
        }
        return -1;
    }
    /**
     * Stores the downloaded duration under the UUID in the "DownloadManagerImp" preferences;
     * commit writes synchronously on the calling thread.
     */
    private void updateSeekableRange(String uuid ,int duration) {
        SharedPreferences sp = mContext.getSharedPreferences("DownloadManagerImp", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor mEditor = sp.edit();
        mEditor.putInt(uuid,duration);
        mEditor.commit();
    }
    private void removeSeekableRange(String uuid) {
        SharedPreferences sp = mContext.getSharedPreferences("DownloadManagerImp", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor mEditor = sp.edit();
        mEditor.remove(uuid);
        mEditor.commit();
    }

    /**
     * Canonical paths resolve ".", ".." and symbolic links before comparing; the folder is not
     * inside itself, so "/a/b" against "/a/b" is false and "/a/b/../c" is false. An IOException
     * also yields false.
     */
    private boolean isInsideFolder(String xFolder, String xPath) {
        try {
            String base = new File(xFolder).getCanonicalPath();
            String target = new File(xPath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            NMPLog.e(TAG, "IOException :" + e.getMessage());
            return false;
        }
    }

    /**
     * Opens for read-write, creating the file if absent, and writes at offset without truncating,
     * so chunks and byte ranges fill one file at their positions. False on open or write errors.
     */
    private boolean storeData2File(String xUrl, byte[] xData, long offset){
        boolean result = false;
        
        RandomAccessFile resultFile = null; 
        try {             
        	resultFile = new RandomAccessFile(xUrl, "rw");
        	
        	try {
        		resultFile.seek(offset);
        		resultFile.write(xData);
        		resultFile.close();
        		result = true;
        	} catch (IOException e) {
        		NMPLog.e(TAG, "IOException :" + e.getMessage());
        		try {
        			resultFile.close();
        		} catch (IOException e2) {
        			NMPLog.e(TAG, "IOException :" + e2.getMessage());
        		}
        		result = false; 	
        	}
        } catch (FileNotFoundException e) {
        	NMPLog.e(TAG, "FileNotFoundException :" + e.getMessage());
        	result = false;	     
        }
        
        return result;
    }
    /**
     * Deletes depth-first, entries before their directory; an unlistable directory is treated as
     * empty. Returns false only when the path is neither a file nor a directory.
     */
    private boolean deleteAllFiles(String xRoot) {
        boolean ret = false;
        File dir = new File(xRoot);
        if (dir == null) {
            return ret;
        }
        if(dir.isFile()) {
            dir.delete();
            return true;
        }
        if (dir.isDirectory()) {
            File[] entries = dir.listFiles();
            int sz = 0;
            if(entries != null)
                sz = entries.length;
            for (int i = 0; i < sz; i++) {
                deleteAllFiles(entries[i].getPath());
            }
            dir.delete();
            return true;
        }

        return ret;
    }
    /**
     * Ignores its argument; every chunk request asks for 256000 bytes.
     */
    private int getMp4DownloadLength(Download xDownload) {
        return MP4_SEGMENT_SIZE;
    }
}
