/*
 * Mutable holder for the output-control decision: an access state code plus resolution and bitrate
 * limits. setAccessState keeps the previous code so callers can compare the old and new state.
 * resetControlInfo sets every field back to 0.
 */
package dorsafen.nmp.sdk.oc;

import dorsafen.nmp.sdk.NMPLog;

public class ControlInfo {

    private static final String TAG = "ControlInfo";

    public ControlInfo() {
    }

    public void resetControlInfo() {
        mAccessOldState = 0;
        mAccessState = 0;
        mResolutionLimitW = 0;
        mResolutionLimitH = 0;
        mBitrateLimit = 0;
    }

    /**
     * LimitationAnalyzer writes the codes 0, 1, 2 and 4 into the current state.
     */
    private int mAccessOldState = 0;
    private int mAccessState = 0;
    /*
    0: no restrictions
    1: only BitrateLimiting or no output
    2: ResolutionLimiting and BitrateLimiting, or even no output
         */
    private int mResolutionLimitW = 0;
    private int mResolutionLimitH = 0;
    private int mBitrateLimit = 0;

    public int getOldAccessState() {
        return mAccessOldState;
    }

    public int getAccessState() {
        return mAccessState;
    }

    public void setAccessState(int accessState) {

        // Setting the state does not clear the limit fields, and setting a limit does not change
        // the state, so old limits stay until resetControlInfo.
        this.mAccessOldState = this.mAccessState;

        this.mAccessState = accessState;

        NMPLog.i(TAG, "update accesstate from " + this.mAccessOldState
                + " to "+ mAccessState);
    }

    public int getResolutionLimitW() {
        return mResolutionLimitW;
    }

    public void setResolutionLimitW(int res) {
        this.mResolutionLimitW = res;
    }

    public int getResolutionLimitH() {
        return mResolutionLimitH;
    }

    public void setResolutionLimitH(int res) {
        this.mResolutionLimitH = res;
    }

    public int getBitrateLimit() {
        return mBitrateLimit;
    }

    public void setBitrateLimit(int bitrate) {
        this.mBitrateLimit = bitrate;
    }
}
