/*
 * Schedules external subtitle cues against the media player's clock and posts each one through
 * MediaPlayerBridge. Cue arrays are stored per language, each with an NMPTrackInfo that callers
 * can select, and at most one language is selected at a time. setProgress positions
 * mCurrentCaption for a given time. A self-rescheduling UPDATE_SUBTITLE message on mHandler then
 * calls updateSubtitle, which posts cues whose start has passed and returns the delay to the next
 * one. start, pause, seekTo and selection changes add or remove that message, and mValid records
 * whether any cue is still to start.
 */
package dorsafen.nmp.sdk.caption.external;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.NMPTimedText;
import dorsafen.nmp.sdk.NMPTrackInfo;

public class SubtitleController {

    private static final String TAG = "SubtitleController";
    private static final int DEFAULT_TIME_IN_MILLISECONDS = 1000;

    /**
     * Supplies the playback position and receives each cue to display.
     */
    private MediaPlayerBridge          mMediaPlayerBridge = null;

    private ArrayList<NMPTrackInfo>  mTracks = new ArrayList<NMPTrackInfo>();
    /**
     * Keyed by language; mSelectedTrack is either one of these keys or null.
     */
    protected HashMap<String, NMPTimedText[]> mCaptions = new HashMap<String, NMPTimedText[]>();
    protected String mSelectedTrack = null;
    /**
     * Index into the selected array of the cue most recently reached; it may exceed a new array's
     * length and is wrapped to 0 in setProgress.
     */
    protected int    mCurrentCaption = 0;
    protected boolean mPlaying = false;
    /**
     * False when the last selection or seek was past the final cue's start, which keeps start()
     * from scheduling updates.
     */
    protected boolean mValid = false;

    /**
     * A Handler built with no Looper binds to the constructing thread's looper, so updateSubtitle
     * runs on that thread.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_SUBTITLE) {
                int delayMilli = updateSubtitle();
                // A delay of 0 or less means no later cue is left, which ends the loop; e.g. next
                // cue at 12000 and position 10500 reschedules in 1500 ms.
                if (delayMilli > 0) {
                    this.sendEmptyMessageDelayed(UPDATE_SUBTITLE, delayMilli);
                }
            }
        }
    };
    protected static final int UPDATE_SUBTITLE = 2;

    /* Media player related wrapper functions */
    public interface MediaPlayerBridge {
        void postTimedText(NMPTimedText text);
        int getCurrentPosition();
    }

    public SubtitleController(MediaPlayerBridge mpInterface) {
        mMediaPlayerBridge = mpInterface;
    }

    /**
     * Replacing a language drops its old array and track info, then appends a fresh, inactive
     * track at the end of the list.
     */
    public void addTimedTexts(String language, NMPTimedText[] captions) {
        NMPLog.d(TAG, "Enter with language " + language);
        /* Delete and update basic info */
        if (mCaptions.containsKey(language)) {
            NMPLog.w(TAG, language + " is existed, remove old firstly");
            mCaptions.remove(language);
            for (NMPTrackInfo t : mTracks) {
                if (t.getLanguage().equals(language)) {
                    mTracks.remove(t);
                    // Breaking right after the removal stops the for-each loop before it would
                    // touch the modified list.
                    break;
                }
            }
        }

        /* Add missing information */
        mCaptions.put(language, captions);
        NMPTrackInfo newTrackInfo = new NMPTrackInfo(3, 5, "", language, false);
        mTracks.add(newTrackInfo);
        NMPLog.d(TAG, "Leave");
    }

    /**
     * Returns the live list, not a copy; only these exact objects are accepted by
     * selectOrDeselectTrack.
     */
    public ArrayList<NMPTrackInfo> getTracks() {
        return mTracks;
    }

    /**
     * Compares by identity, so an equal-looking NMPTrackInfo built elsewhere is rejected.
     */
    private boolean isExternalTrack(NMPTrackInfo track) {
        if (mTracks != null) {
            for (NMPTrackInfo t : mTracks) {
                if (track == t) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Selects or deselects an external subtitle track.
     */
    public boolean selectOrDeselectTrack(NMPTrackInfo track, boolean select) {
        NMPLog.d(TAG, "Enter");
        /* Only external tracks are handled here */
        if (!isExternalTrack(track)) {
            NMPLog.e(TAG, "Subtitle Track does not exist");
            return false;
        }

        if (select) {
            // If has already selected same track, return false
            if (track.getLanguage().equals(mSelectedTrack)) {
                NMPLog.w(TAG, "Leave with already selected");
                return false;
            }
            // If has already selected another track, unselect it firstly
            if (mSelectedTrack != null) {
                // Cancels any pending update so cues from the previous language stop being posted.
                mHandler.removeMessages(UPDATE_SUBTITLE);
                for (NMPTrackInfo t : mTracks) {
                    if (t.getLanguage().equals(mSelectedTrack)) {
                        t.setActive(false);
                    }
                }
                mSelectedTrack = null;//deselect
            }
            track.setActive(true);
            mSelectedTrack = track.getLanguage();
            // Positions the new track at the current playback time; if that is past its last cue's
            // start, mValid is false and no update loop starts.
            mValid = setProgress(mMediaPlayerBridge.getCurrentPosition());
            if (mPlaying && mValid) {
                mHandler.sendEmptyMessage(UPDATE_SUBTITLE);
            }
        }else{//deselect
            // Deselecting a track that is not selected changes nothing but still returns true.
            if (track.getLanguage().equals(mSelectedTrack)) {
                track.setActive(false);
                mHandler.removeMessages(UPDATE_SUBTITLE);
                mSelectedTrack = null;//deselect
            }
        }
        NMPLog.d(TAG, "Leave");

        return true;
    }

    /**
     * Starts display the subtitles. Subtitles are display according to the time info
     * in the subtitles.
     */
    public void start() {
        NMPLog.d(TAG, "Enter");
        mPlaying = true;
        // Updates are scheduled only when a track is selected and cues remain after the current
        // position.
        if ((mSelectedTrack!=null) && mValid) {
            mHandler.sendEmptyMessage(UPDATE_SUBTITLE);
        }
        NMPLog.d(TAG, "Leave");
    }

    /**
     * Stops displaying the subtitles.
     */
    public void pause() {
        NMPLog.d(TAG, "Enter");
        mPlaying = false;
        if (mSelectedTrack != null) {
            // Removing the message stops the loop while mCurrentCaption keeps its place for the
            // next start().
            mHandler.removeMessages(UPDATE_SUBTITLE);
        }
        NMPLog.d(TAG, "Leave");
    }

    public void seekTo(int timeMs) {
        NMPLog.d(TAG, "Enter with msec " + timeMs);
        if (mSelectedTrack != null) {
            mHandler.removeMessages(UPDATE_SUBTITLE);
            // Only repositions; posting resumes with the next start() or track selection, not from
            // here.
            mValid = setProgress(timeMs);
        }
        NMPLog.d(TAG, "Leave");
    }

    /**
     * Resets the subtitle renderers.
     */
    public void reset() {
        mHandler.removeMessages(UPDATE_SUBTITLE);
        mTracks.clear();
        mCaptions.clear();
        mSelectedTrack = null;
        mCurrentCaption = 0;
        mPlaying = false;
        mValid = false;
    }

    /**
     * Requires mSelectedTrack to map to a non-empty array. It scans from 0 up to mCurrentCaption
     * when the time is earlier than that cue, else from mCurrentCaption to the end, keeping the
     * last cue that begins at or before timeMs. With begins 1000, 5000, 9000, index 0 and time
     * 6000 the result is 1. With index 1 and time 500 it scans only cue 0, finds none and keeps 0.
     */
    private boolean setProgress(int timeMs) {
        NMPLog.d(TAG, "Enter with msec " + timeMs);
        NMPTimedText[] captions = mCaptions.get(mSelectedTrack);
        if (timeMs > captions[captions.length - 1].getBeginTime()) {
            NMPLog.w(TAG, "Leave with no subtitle any more");
            return false;
        }

        int start, end;
        if (mCurrentCaption >= captions.length) {
            mCurrentCaption = 0;
        }
        start = mCurrentCaption;
        end = mCurrentCaption;
        if (timeMs < captions[start].getBeginTime()) {
            start = 0;
        } else {
            end = captions.length;
        }

        mCurrentCaption = start;
        for (int i = start; ((i < end) && (captions[i].getBeginTime() <= timeMs)); i++) {
            mCurrentCaption = i;
        }
        NMPLog.d(TAG, "Leave with mCurrentCaption " + mCurrentCaption);
        return true;
    }

    /**
     * Walks from mCurrentCaption to the first cue that starts in the future and posts the cue
     * before it if that one is still on screen. With begins 1000, 5000, 9000, index 1, cue 1
     * ending at 8000 and position 6000, it posts cue 1, moves to 2 and returns 3000.
     */
    private int updateSubtitle() {
        NMPTimedText[] captions = mCaptions.get(mSelectedTrack);
        int msecToNextCaption = 0;
        int caption_index = mCurrentCaption;
        int curTimeInMsec = mMediaPlayerBridge.getCurrentPosition();
        while (caption_index < captions.length) {
            msecToNextCaption = captions[caption_index].getBeginTime() -curTimeInMsec;
            if (msecToNextCaption > 0) {
                if (mCurrentCaption != caption_index) {
                    // caption_index is greater than mCurrentCaption here, so caption_index - 1 is
                    // always a valid index.
                    if ((captions[caption_index-1].getEndTime() > curTimeInMsec)) {
                        mMediaPlayerBridge.postTimedText(captions[caption_index-1]);
                    }
                    mCurrentCaption = caption_index;
                }
                break;
            }
            // Once the last cue's start is reached it is posted, and the returned delay of 0 or
            // less ends the update loop.
            if (caption_index == captions.length - 1) {
                NMPLog.w(TAG, "last frame, i " + caption_index);
                mMediaPlayerBridge.postTimedText(captions[caption_index]);
                mCurrentCaption = caption_index;
                break;
            }
            caption_index++;
        }
        return msecToNextCaption;
    }
}
