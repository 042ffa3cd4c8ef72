/*
 * Runs a bound Android service that owns a DownloadManager, listens to its download state changes
 * and posts a progress-bar notification when a download succeeds or fails. Clients bind to get a
 * DownloadBinder, which exposes the manager and whether the service is currently bound. The mBind
 * flag is set by onBind and onRebind and cleared by onUnbind, and the finish notification reads it
 * to stop the service once no client is bound. The listener is registered in onCreate and
 * unregistered in onDestroy, so callbacks arrive only while the service lives.
 */
package br.com.lanvonix.now.dorsafen.download;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import br.com.lanvonix.now.R;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.download.Download;
import dorsafen.nmp.sdk.download.DownloadManager;
import dorsafen.nmp.sdk.download.DownloadState;
import dorsafen.nmp.sdk.download.IDownloadListener;

public class DownloadService extends Service {
	private static final String TAG = "DownloadService";
    /**
     * Single binder handed to every client; its methods read this service's fields directly.
     */
    private final IBinder mBinder = new DownloadBinder();
    private DownloadManager mDLManager = null;
	/**
	 * Read by finishNotification to decide whether the service may stop itself.
	 */
	private boolean mBind = false;
	private NotificationManager mNM = null;

	@Override
    public void onCreate() {
		super.onCreate();
		NMPLog.v(TAG, "Enter");
		// The listener is registered as soon as the manager exists so that no state change is
		// missed before clients bind.
		mDLManager = new DownloadManager(this);
        mDLManager.registerDownloadStateListener(mDownloadListener);
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NMPLog.v(TAG, "Leave");
    }
	
    @Override
    public void onDestroy() {
		super.onDestroy();
        // Unregistering before dropping the reference stops the manager from calling back into a
        // destroyed service.
        mDLManager.unregisterDownloadStateListener(mDownloadListener);
        mDLManager = null;
		NMPLog.v(TAG, "Enter & Leave");
  
    }
    
    @Override
    public IBinder onBind(Intent intent) {
		NMPLog.v(TAG, "Enter & Leave");
		mBind = true;
		return mBinder;
	}
	/**
	 * 处理服务解除绑定的情况
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		NMPLog.v(TAG, "Enter & Leave");
		mBind = false;
		// Returning true makes the system call onRebind on later binds, which is why onRebind sets
		// mBind again.
		return true;
	}
	/**
	 * 处理服务重新绑定的情况
	 */
	@Override
	public void onRebind(Intent intent) {	
		super.onRebind(intent);
		mBind = true;
		NMPLog.v(TAG, "Enter & Leave");
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NMPLog.v(TAG, "Enter & Leave");
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * show finish notification; while service is unbound, stop itself
	 * @param title - download item title
	 * @param text - download status
	 * @param progress - max value is 1000
	 */
	private void finishNotification(String title, String text, int progress) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setContentTitle(title)
        .setContentText(text)
        .setSmallIcon(R.drawable.ico_now_white)
        .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent))
        .setProgress(1000, progress, false);
		
		// A fixed id of 0 makes each finish notification replace the previous one, so only the
		// latest result is shown.
		mNM.notify(0, builder.build());	
		
		// Stopping only while unbound keeps the manager alive for clients that still hold the
		// binder.
		if(mBind == false)
			stopSelf();
	}
    /* DownloadBinder is used for external access to DownloadManager and DownloaderService */
    public class DownloadBinder extends Binder {
        /**
         * @return DownloadManager full external control surface
         */
        public DownloadManager getDownloadManager() {
            NMPLog.v(TAG, "Enter & Leave");
            // Null once onDestroy has run.
            return mDLManager;
        }
        
        public boolean isBound() {
        	return mBind;
        }
    }
    /**
     * download state & progress is delivered to UI via this listener
     */
    private IDownloadListener mDownloadListener = new IDownloadListener() {
        @Override
        public void onDownloadStateChange(Download download) {
            if (download == null) {
                NMPLog.e(TAG, " Null params input, please check...");
                return;
            }
            DownloadState state = download.getState();
            NMPLog.d(TAG, " State = " + state.getValue());
            
            // Only the two terminal states post a notification, with the URI as title: success
            // fills the bar (1000 of 1000) and failure leaves it empty (0).
            switch(state) {
	            case STATE_SUCCESSFUL:
	            	finishNotification(download.getURI(), "Download successful", 1000);
	            	break;
	            case STATE_FAILED:
	            	finishNotification(download.getURI(), "Download failure", 0);
	            	break;
	            default:
                    break;
            }
        }
        
        @Override
        public void onDownloadAdded(Download download) {
        	// do nothing
        }
        
        @Override
        public void onDownloadRemoved(String uri){
 
        }
        
        @Override
        public void onDownloadProgress(Download download) {
        	// do nothing
        }
    };
}
