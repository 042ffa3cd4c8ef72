/*
 * Requests and tracks system audio focus for music-stream playback and turns each focus change
 * into one call on an AudioFocusManagerListener. A flag records whether focus is held, and the
 * last reported focus change is kept so that a gain can be reported according to the loss that
 * came before it. requestAudioFocus registers this object with the AudioManager so the system can
 * call onAudioFocusChange, and abandonAudioFocus releases it.
 */
package br.com.lanvonix.now.ui.audioFocus;

import android.content.Context;
import android.media.AudioManager;

import timber.log.Timber;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    private AudioManager audioManager;

    /**
     * Receives every callback and is never null-checked, so the constructor must be given a real
     * listener.
     */
    private AudioFocusManagerListener audioFocusManagerListener;

    private final int UNKNOWN_STATUS = -1;

    /**
     * Holds the focusChange of the previous callback; it starts at UNKNOWN_STATUS, so the first
     * gain falls through to the generic case.
     */
    private int lastKnownAudioFocusState = UNKNOWN_STATUS;

    /**
     * Set true only by a granted request or a GAIN callback, and set false by each loss or by
     * abandoning focus.
     */
    private boolean audioFocusGranted = false;

    public AudioFocusManager(Context context, AudioFocusManagerListener audioFocusManagerListener) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.audioFocusManagerListener = audioFocusManagerListener;
    }

    public void requestAudioFocus() {
        // A second call while focus is held does not ask the system again.
        if (isAudioFocusGranted()) {
            Timber.d("Audio focus was already granted");
        } else {
            // Request audio focus for playback
            int result = audioManager.requestAudioFocus(this,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);

            // A granted request sets the flag but calls no listener method; a denied one only logs
            // and leaves the flag false, so callers learn of a denial only through
            // isAudioFocusGranted.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Timber.d("Audio focus granted");
                setAudioFocusGranted(true);

            } else {
                Timber.w("Audio focus denied");
            }
        }
    }

    public void abandonAudioFocus() {
        // Abandons while the flag says focus is held. After a transient loss the flag is already
        // false, yet the request stays with the system, which reports the gain: it is abandoned
        // too, unless this call comes from that loss's own callback (a pause that the gain undoes),
        // where lastKnownAudioFocusState still holds the state from before the loss.
        if (isAudioFocusGranted()) {
            Timber.d("Audio focus abandoned");
            audioManager.abandonAudioFocus(this);
            setAudioFocusGranted(false);

        } else if (getLastKnownAudioFocusState() == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || getLastKnownAudioFocusState() == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            Timber.d("Audio focus abandoned after a transient loss");
            audioManager.abandonAudioFocus(this);

        } else {
            Timber.d("Audio focus was already abandoned");
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Timber.d("Audio focus changed: AUDIOFOCUS_GAIN");
                // The inner switch reads the state stored by the previous callback, because
                // lastKnownAudioFocusState is overwritten only after this switch. Example:
                // LOSS_TRANSIENT then GAIN calls onLostFocusForShortDuration and then
                // onGainFocusFromShortDurationLost, while LOSS then GAIN ends in
                // onGainFocusGeneric.
                setAudioFocusGranted(true);

                switch (getLastKnownAudioFocusState()) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        // This log names the earlier loss, not the current GAIN.
                        Timber.d("Audio focus changed: AUDIOFOCUS_LOSS_TRANSIENT");
                        audioFocusManagerListener.onGainFocusFromShortDurationLost();
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        Timber.d("Audio focus changed: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                        audioFocusManagerListener.onGainFocusFromShortDurationLostWithDuck();
                        break;
                    default:
                        Timber.d("Audio focus changed: GENERIC");
                        audioFocusManagerListener.onGainFocusGeneric();
                        break;
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Timber.d("Audio focus changed: AUDIOFOCUS_LOSS");
                setAudioFocusGranted(false);
                audioFocusManagerListener.onLostFocusForUnknownDuration();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Timber.d("Audio focus changed: AUDIOFOCUS_LOSS_TRANSIENT");
                setAudioFocusGranted(false);
                audioFocusManagerListener.onLostFocusForShortDuration();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Timber.d("Audio focus changed: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                setAudioFocusGranted(false);
                audioFocusManagerListener.onLostFocusForShortDurationWithDuck();
                break;
        }
        // Stored for every value, including ones no case matches, so such a value still decides
        // which branch the next gain takes.
        lastKnownAudioFocusState = focusChange;
    }

    //region Getters and Setters

    public boolean isAudioFocusGranted() {
        return audioFocusGranted;
    }

    public void setAudioFocusGranted(boolean audioFocusGranted) {
        this.audioFocusGranted = audioFocusGranted;
    }

    public int getLastKnownAudioFocusState() {
        return lastKnownAudioFocusState;
    }

    /**
     * Lets callers overwrite the remembered state, which changes which gain method the next GAIN
     * triggers and whether abandonAudioFocus treats focus as transiently lost.
     */
    public void setLastKnownAudioFocusState(int lastKnownAudioFocusState) {
        this.lastKnownAudioFocusState = lastKnownAudioFocusState;
    }

    //endregion
}
