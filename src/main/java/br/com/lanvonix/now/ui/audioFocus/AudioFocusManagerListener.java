package br.com.lanvonix.now.ui.audioFocus;

/**
 * Interface that must be implemented to listen all the state changes in {@link AudioFocusManager}
 */
public interface AudioFocusManagerListener {

    /**
     * When audio focus is lost for an unknown duration
     */
    void onLostFocusForUnknownDuration();

    /**
     * When audio focus is lost for a short duration
     */
    void onLostFocusForShortDuration();

    /**
     * When audio focus is lost for a short duration and the audio have ducked capability
     */
    void onLostFocusForShortDurationWithDuck();

    /**
     * When audio focus was lost for a short duration and was restored
     */
    void onGainFocusFromShortDurationLost();

    /**
     * When audio focus was lost for a short duration and was restored and the audio can duck
     */
    void onGainFocusFromShortDurationLostWithDuck();

    /**
     * Generic gain of audio focus
     */
    void onGainFocusGeneric();
}
