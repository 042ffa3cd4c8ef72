package com.lannebex.vdc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.lannebex.vdc.Monitor.PlaybackErrorType;
import com.lannebex.vdc.Monitor.StreamType;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Folds playback errors into per-second single events and persist/cleared summaries. It uses
 * entry, continue and exit timers posted to one handler thread, plus a separate slow-start Timer.
 */
final class StreamErrorHandler {
	
	private static final String TAG = "StreamErrorHandler";
	
	private Context context;
	private Stream stream;
	private Timer slowStartTimer;
	private Handler errorHandler;
	/**
	 * Playback position in ms of the first error of the latest error second. It is compared only
	 * by whole seconds.
	 */
	private long lastSingleErrorTime = Long.MIN_VALUE; // store original time instead of difference
	private int lastErrorType = 0;
	private PlaybackErrorType lastPlaybackErrorType = null;
	/**
	 * The continue counters restart after each persist or cleared event that is actually sent. The
	 * total counters are cleared only by resetVariables or when their count is zero.
	 */
	int continueErrorCount = 0;
	int continueSecondsInError = 0;
	private int inSecondErrorCount = 0;
	int totalErrorCount = 0;
	int totalSecondsInError = 0;
	private int lastErrorsCount = 0;
	private long lastErrorEventOffset = 0;
	long stallTime = 0;
	long lastErrorStart = 0;
	long frameErrorCount = 0;
	boolean slowStartTimersStarted = false;
	boolean noServiceErrorSent = false;
	private boolean isEntryTimerScheduled = false;
	private EntryErrorsRunnable entryErrorsRunnable;
	private ExitErrorsRunnable exitErrorsRunnable;
	private ContinueErrorsRunnable continueErrorsRunnable;
	long noServiceTime = 0;
	boolean isInErrorPersist = false;
	
	StreamErrorHandler(Context context, Stream stream) {
		this.context = context;
		this.stream = stream;
		HandlerThread errorsThread = new HandlerThread("ErrorHandlerThread"); // use single worker thread to execute timer tasks => no
																				// concurrent change errors
		errorsThread.start();
		errorHandler = new Handler(errorsThread.getLooper());
	}
	
	/**
	 * Notification of playback errors that cause a bad user experience, such as audio out of sync with video or frozen video.
	 * @param errorCount
	 *            Reason code of the error
	 * @param streamType
	 *            Indicates if errors pertain to audio, video or audio and video reception.
	 * @param errorType
	 *            Error type for reporting clients
	 * @param lastErrorsCount
	 *            Number of errors for reporting clients
	 */
	void playbackError(int errorCount, StreamType streamType, PlaybackErrorType errorType, int lastErrorsCount, long offset) {
		// Recorded even when the error is then skipped because no_service was sent.
		long now = System.currentTimeMillis();
		lastErrorStart = now;
		
		// Once no_service is sent, every later error is dropped until the flag is cleared, as
		// resetVariables does.
		if (!noServiceErrorSent) {
			MonitorLog.info(context, stream.configuration, "Event add: playback_error", new String[] {"reason=" + errorCount
					+ " PlaybackErrorType=" + errorType });
			
			// The first error arms the entry timer. Any further error before it fires only
			// requests persist mode, so persist needs at least two errors within
			// delay_error_entry.
			if (!isInErrorPersist) { // ignore new errors if persist is already started
				if(!isEntryTimerScheduled) { 
					startEntryErrorTimer();
					isEntryTimerScheduled = true;
				} else {
					if(entryErrorsRunnable!=null) {
						entryErrorsRunnable.requestPersistMode();
					}
				}
			}
			
			lastErrorType = errorCount;
			stream.playback.lastStreamType = streamType;
			lastPlaybackErrorType = errorType;
			this.lastErrorsCount = lastErrorsCount;
			// Counters add the reported batch size, not 1 per call.
			continueErrorCount += lastErrorsCount;
			totalErrorCount += lastErrorsCount;
			
			lastErrorEventOffset = offset;
			
			long currentTime = stream.playback.getCurrentPlaybackPosition(now);
			
			// Example: position 12345 ms and last error at 12010 ms are both second 12, so
			// sameSecond is true. playbackDelay = 1000 - 345 = 655 ms until that second ends.
			boolean sameSecond = currentTime / 1000 == lastSingleErrorTime / 1000;
			long playbackDelay = 1000 - currentTime % 1000; 
			if (sameSecond) {
				Log.d(TAG, "not first error in this playback second");
				if(isInErrorPersist) {
					restartExitErrorTimer();
				} else {
					synchronized (this) {
						inSecondErrorCount += lastErrorsCount;
					}
				}
			} else {
				Log.d(TAG, "first error in this playback second");
				// Only the first error of a second posts the timer. Later errors in that second
				// just add to inSecondErrorCount, which the timer reads when it fires.
				lastSingleErrorTime = currentTime;
				continueSecondsInError += 1;
				totalSecondsInError += 1;
				
				checkTotalAndContinueCounters();
				
				if(isInErrorPersist) { // not need to wait until end of the playback second; just restart cancel persist timer
					restartExitErrorTimer();
				} else { // no persist
					synchronized (this) {
						inSecondErrorCount = lastErrorsCount;
					}
					Log.d(TAG, "single error post delayed " + playbackDelay);
					
					// send the single error event at the end of the current playback second
					errorHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							Log.d(TAG, "single error timer fired");
							int secondErrorCount;
							synchronized (StreamErrorHandler.this) {
								secondErrorCount = inSecondErrorCount;
								inSecondErrorCount = 0;
							}
							startSvcErrorSingle(errorCount, streamType, errorType, secondErrorCount, offset);
						}
					}, playbackDelay);
				}
			}
		} else {
			MonitorLog.info(context, stream.configuration, "Event playback_error skipped: no_service event was sent");
		}
	}
	
	/**
	 * The flag is set before queuing so playbackError drops errors immediately. The event has no
	 * payload.
	 */
	private void sendNoServiceEvent(long offset) {
		noServiceErrorSent = true;
		EventQueue.getInstance().add(
				EventsFactory.create(context, stream.configuration, 294, null, stream.getRegisters(), offset));
	}
	
	/**
	 * Sends the single error event for one playback second
	 * 
	 * @param errorCount
	 * @param streamType
	 * @param errorType
	 * @param errorsCount
	 * @param offset
	 */
	private void startSvcErrorSingle(int errorCount, StreamType streamType, PlaybackErrorType errorType, int errorsCount, long offset) {
		
			// While the settle timer runs nothing is sent, but the caller still zeroes
			// inSecondErrorCount. Payload: reason, 1, error count, error type value (0 for null).
			// The flag addition marks audio, video or both.
			if (!stream.playback.playbackSettleTimerStarted ) { 
			long playbacktErrorValue;
			if (errorType != null) {
				playbacktErrorValue = errorType.getValue();
			} else {
				playbacktErrorValue = 0;
			}
			
			SendEvent event = EventsFactory.create(context, stream.configuration, 396,
					new long[] { errorCount, 1, errorsCount, playbacktErrorValue }, stream.getRegisters(), offset);

			switch (streamType) {
			case AUDIO:
				event.setFlagsAddition(128);
				break;
			case VIDEO:
				event.setFlagsAddition(129);
				break;
			case AUDIO_VIDEO:
				event.setFlagsAddition(130);
				break;
			default:
				break;
			}
			EventQueue.getInstance().add(event);
		} else {
			Log.d(TAG, "single error cancelled because playbackSettleTimerStarted");
		}
	}
	
	/**
	 * Call event merge for continue errors
	 * 
	 * @param continueSecondsInError
	 * @param continueErrorCount
	 * @param offset
	 */
	private void startSvcErrorPersist(int continueSecondsInError, int continueErrorCount, long offset) {
			// Continue counters are zeroed only when the event is sent; while the settle timer
			// runs they keep accumulating.
			if (!stream.playback.playbackSettleTimerStarted ) { 
			EventQueue.getInstance().add(
					EventsFactory.create(context, stream.configuration, 397, 
							new long[] { 0, continueSecondsInError, continueErrorCount }, 
							stream.getRegisters(), offset));
		
			// set continue values to return upon start of new error
			this.continueSecondsInError = 0;
			this.continueErrorCount = 0;
		}
	}
	
	/**
	 * Call event merge clear continue all errors
	 * 
	 * @param continueSecondsInError
	 * @param continueErrorCount
	 * @param offset
	 */
	private void startSvrErrorCleared(int continueSecondsInError, int continueErrorCount, long offset) {
		if (!stream.playback.playbackSettleTimerStarted ) { 
			EventQueue.getInstance().add(
					EventsFactory.create(context, stream.configuration, 398, new long[] { 0, continueSecondsInError,
							continueErrorCount }, stream.getRegisters(), offset));
			
			this.continueSecondsInError = 0;
			this.continueErrorCount = 0;
		}
	}
	
	// Error counter Rules
	/**
	 * Checking that the player is in the "normal" state to send the next summery event from zero counters 
	 */
	void checkTotalAndContinueCounters() {
		// A seconds counter survives only while its error count is non-zero. With
		// continueErrorCount 0 and continueSecondsInError 3, the 3 becomes 0.
		if(continueErrorCount==0) {
			continueSecondsInError = 0;
		}
		if(totalErrorCount==0) {
			totalSecondsInError = 0;
		}
	}

	/*************** Timer handling ************************/
	
	/**
	 * Called when the entry timer fires; enters persist mode if further errors requested it.
	 * @param persistRequested
	 */
	private void startErrorPersist(boolean persistRequested) {
		// Counters are zeroed and an all-zero persist event marks entry, then exit and continue
		// timers are armed. Without a request, or while the settle timer runs, nothing changes.
		if(persistRequested && !stream.playback.playbackSettleTimerStarted ) { // persist mode was requested and the playback settle timer is not running
			continueSecondsInError = 0;
			continueErrorCount = 0;
			startSvcErrorPersist(0,0, lastErrorEventOffset);
			restartExitErrorTimer();
			restartContinueErrorTimer();
			isInErrorPersist = true;
			Log.d(TAG, "persist mode started");
		}
	}
	
	/**
	 * Runs every delay_error_continue ms during persist mode. It reports the counts gathered since
	 * the previous persist event, then rearms itself.
	 */
	private void continueErrorPersist() {
		checkTotalAndContinueCounters(); // check total
		startSvcErrorPersist(continueSecondsInError, continueErrorCount, lastErrorEventOffset);
		restartContinueErrorTimer();
		isInErrorPersist = true;
		Log.d(TAG, "persist mode continued");
	}
	
	/**
	 * Clearing isInErrorPersist makes the next error arm the entry timer again.
	 */
	void stopErrorPersist() {
		checkTotalAndContinueCounters(); // check total
		startSvrErrorCleared(continueSecondsInError, continueErrorCount, lastErrorEventOffset);
		cancelErrorTimer(continueErrorsRunnable);
		isInErrorPersist = false;
		Log.d(TAG, "persist mode stopped");
	}
	
	/**
	 * A persist request on the old entry task is copied to its replacement so it is not lost.
	 */
	private void startEntryErrorTimer() {
		boolean wasPersistRequested = false;
		if(entryErrorsRunnable!=null) {
			wasPersistRequested = entryErrorsRunnable.isPersistModeRequested(); // note the state and reuse it with a newly schedule error task
		}

		cancelErrorTimer(entryErrorsRunnable);
		
		entryErrorsRunnable = new EntryErrorsRunnable();
		if(wasPersistRequested) {
			entryErrorsRunnable.requestPersistMode();
		}
		
		long delay = stream.configuration.getLong("delay_error_entry"); 
		errorHandler.postDelayed(entryErrorsRunnable, delay);
		Log.d(TAG, "EntryErrors: scheduled (" + delay + ")");
	}
	
	private void restartContinueErrorTimer() {
		cancelErrorTimer(continueErrorsRunnable);
		
		continueErrorsRunnable = new ContinueErrorsRunnable();
		long delay = stream.configuration.getLong("delay_error_continue"); 
		errorHandler.postDelayed(continueErrorsRunnable, delay);
		Log.d(TAG, "ContinueError: scheduled (" + delay + ")");
	}
	
	/**
	 * In persist mode every new error pushes this back, so persist ends only after
	 * delay_error_exit ms with no errors.
	 */
	private void restartExitErrorTimer() {
		cancelErrorTimer(exitErrorsRunnable);
		
		exitErrorsRunnable = new ExitErrorsRunnable();
		long delayPvr = stream.configuration.getLong("delay_error_exit"); 
		errorHandler.postDelayed(exitErrorsRunnable, delayPvr);
		Log.d(TAG, "ExitErrors: scheduled (" + delayPvr + ")");
	}
	
	/**
	 * Only the entry task is nulled, so a later startEntryErrorTimer sees no earlier persist
	 * request.
	 */
	private void cancelEnterErrorTimer() {
		if(entryErrorsRunnable!=null) {
			cancelErrorTimer(entryErrorsRunnable);
			entryErrorsRunnable = null;
		}
	}
	
	void cancelExitErrorTimer() {
		if(exitErrorsRunnable!=null) {
			cancelErrorTimer(exitErrorsRunnable);
		}
	}
	
	private void cancelContinueErrorTimer() {
		if(continueErrorsRunnable!=null) {
			cancelErrorTimer(continueErrorsRunnable);
		}
	}

	/**
	 * removeCallbacks drops only pending posts of this exact instance; a task already running is
	 * not stopped.
	 */
	private void cancelErrorTimer(Runnable errorsHandlerTask) {
		if(errorsHandlerTask!=null) {
			Log.d(TAG, "Errors: "+errorsHandlerTask.getClass().getSimpleName()+" CANCELLED");
			errorHandler.removeCallbacks(errorsHandlerTask);
		}
	}
	
	/**
	 * Starts the SlowStart timer; a timer that is already running is stopped first
	 */
	void startSlowStartTimer() {
		Log.d(TAG, "SlowStart: startSlowStartTimer() called");
		stopSlowStartTimer();
		long delay = stream.configuration.getLong("delay_slow_start");
		// A zero or negative delay leaves the slow-start timer off.
		if (0 < delay) {
			slowStartTimersStarted = true;
			slowStartTimer = new Timer();
			slowStartTimer.schedule(new SlowStartTask(), delay);
		} else {
			Log.d(TAG, "SlowStart: SlowStartTimer does not started: error delay");
		}
	}
	
	/**
	 * Stops SlowStartTimer task if it is running
	 */
	void stopSlowStartTimer() {
		Log.d(TAG, "SlowStart: stopSlowStartTimer() called");
		slowStartTimersStarted = false;
		if (slowStartTimer != null) {
			// A cancelled Timer cannot be reused, so startSlowStartTimer always creates a new one.
			slowStartTimer.cancel();
			slowStartTimer.purge();
		}
	}
	
	/**
	 * All fields which have to return to the default values after each playback
	 */
	void resetVariables() {
		stallTime = 0;
		frameErrorCount = 0;
		lastErrorStart = 0;
		stopSlowStartTimer();
		slowStartTimer = null;
		slowStartTimersStarted = false;
		
		lastSingleErrorTime = Long.MIN_VALUE; 
		lastErrorType = 0;
		lastPlaybackErrorType = null;
		continueErrorCount = 0;
		inSecondErrorCount = 0;
		totalSecondsInError = 0;
		continueSecondsInError = 0;
		totalErrorCount = 0;
		lastErrorEventOffset = 0;
		
		// Pending entry, exit and continue tasks are removed so none fires into the next playback.
		cancelEnterErrorTimer();
		isEntryTimerScheduled = false;
		cancelExitErrorTimer();
		cancelContinueErrorTimer();
		
		noServiceErrorSent = false;
		noServiceTime = 0;
		lastErrorsCount = 0;
		
	}
	
	/**
	 * Appear, when slow start timer expired
	 */
	private class SlowStartTask extends TimerTask {
		
		@Override
		public void run() {
			// Runs on the Timer thread, not the error handler thread. It fires only if playback
			// never started and no no_service was sent. It sends a media-type-specific event, then
			// no_service; with a null media type nothing is sent.
			slowStartTimersStarted = false;
			if (!stream.playback.playbackWasStarted && !noServiceErrorSent) {
				if (stream.playback.mediaType != null) {
					noServiceTime = System.currentTimeMillis();
					switch (stream.playback.mediaType) {
					case LINEAR_CHANNEL:
					case BROADCAST_CHANNEL:
						EventQueue.getInstance().add(
								EventsFactory.create(context, stream.configuration, 163, null, stream.getRegisters()));
						break;
					case PVR:
						EventQueue.getInstance().add(
								EventsFactory.create(context, stream.configuration, 391, null, stream.getRegisters()));
						break;
					case ON_DEMAND:
						EventQueue.getInstance().add(
								EventsFactory.create(context, stream.configuration, 253, null, stream.getRegisters()));
						break;
					case NETWORK_PVR:
						EventQueue.getInstance().add(
								EventsFactory.create(context, stream.configuration, 391, null, stream.getRegisters()));
						break;
					default:
						EventQueue.getInstance().add(
								EventsFactory.create(context, stream.configuration, 163, null, stream.getRegisters()));
						break;
					}
					Log.d(TAG, "SlowStart: SlowStartTimer event added");
					sendNoServiceEvent(stream.offset);
				}
			}
		}
	}
	
	/**
	 * Task fired after the entry error delay. 
	 * If persist mode was requested meanwhile, persist mode is started (startErrorPersist()), otherwise nothing is done
	 */
	private class EntryErrorsRunnable implements Runnable {
		boolean startPersist = false;
		@Override
		public void run() {
			Log.d(TAG, "EntryErrors: fired (startErrorPersist or exit)");
			isEntryTimerScheduled = false;
			// The request is consumed by this run; a new entry task starts without one unless
			// requested again.
			startErrorPersist(startPersist); // persist mode started only when isPersistModeRequested!!!
			startPersist = false;
		}
		
		void requestPersistMode() {
			Log.d(TAG, "EntryErrors: persist mode requested");
			startPersist = true;
		}
		
		boolean isPersistModeRequested() {
			return startPersist;
		}
	}
	
	
	/**
	 * Task fired after the continue error delay while in persist mode.
	 * Sends the next persist event and reschedules itself (continueErrorPersist())
	 */
	private class ContinueErrorsRunnable implements Runnable {
		@Override
		public void run() {
			Log.d(TAG, "ContinueErrors: fired (continueErrorPersist)");
			continueErrorPersist();
		}
	}
	
	/**
	 * Task fired when no new errors arrived within the exit error delay.
	 * Sends the error cleared event and stops persist mode (stopErrorPersist())
	 */
	private class ExitErrorsRunnable implements Runnable {
		@Override
		public void run() {
			Log.d(TAG, "ExitErrors: fired (stopErrorPersist)");
			stopErrorPersist();
		}
	}


}
