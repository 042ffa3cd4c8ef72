/*
 * Turns a bitrate cap code and a resolution cap code into an access state and limits in a
 * ControlInfo. setControlInfo must be called before analysis, which uses the object without a null
 * check. Only the fields that apply to the chosen case are written; the others keep their previous
 * values.
 */
package dorsafen.nmp.sdk.oc;

import dorsafen.nmp.sdk.NMPLog;

public class LimitationAnalyzer {

    private int mBitrateCap;
    private int mResolutionCap;

    private ControlInfo controlInfo;

    private static final String TAG = "LimitationAnalyzer";
    
    public LimitationAnalyzer(int bitrateCap, int resolutionCap) {
        this.mBitrateCap = bitrateCap;
        this.mResolutionCap = resolutionCap;
    }

    public ControlInfo getControlInfo() {
        return controlInfo;
    }

    public void setControlInfo(ControlInfo controlInfo) {
        this.controlInfo = controlInfo;
    }

    public void analysis() {
        NMPLog.d(TAG, "Enter with bitrateCap: " + mBitrateCap + ", resolutionCap: " + mResolutionCap);
        // Bitrate code 0 blocks output with state 4 whatever the resolution code is; the two
        // branches below differ only in their log message.
        switch (mBitrateCap) {
        case 0:
            if (mResolutionCap != 0) {
                NMPLog.e(TAG, "Undefined case, block output");
                controlInfo.setAccessState(4);
            } else {
                NMPLog.w(TAG, "restrictive case, block output currently");
                controlInfo.setAccessState(4);
            }
            break;
        case 255:
            // With bitrate code 255, resolution codes 1 to 5 set a width and height limit with
            // state 2; for example, code 3 gives 720x576. Code 15 lifts all limits with state 0,
            // and 0 or any other code blocks output with state 4.
            switch (mResolutionCap) {
            case 0:
                NMPLog.e(TAG, "Undefined case, block output ?????");
                controlInfo.setAccessState(4);
                break;
            case 1:
                controlInfo.setResolutionLimitW(176);
                controlInfo.setResolutionLimitH(144);
                controlInfo.setAccessState(2);
                break;
            case 2:
                controlInfo.setResolutionLimitW(352);
                controlInfo.setResolutionLimitH(288);
                controlInfo.setAccessState(2);
                break;
            case 3:
                controlInfo.setResolutionLimitW(720);
                controlInfo.setResolutionLimitH(576);
                controlInfo.setAccessState(2);
                break;
            case 4:
                controlInfo.setResolutionLimitW(1280);
                controlInfo.setResolutionLimitH(720);
                controlInfo.setAccessState(2);
                break;
            case 5:
                controlInfo.setResolutionLimitW(1920);
                controlInfo.setResolutionLimitH(1080);
                controlInfo.setAccessState(2);
                break;
            case 15:
                controlInfo.setAccessState(0);
                break;
            default:
                NMPLog.e(TAG, "reserved resolution value, blocking output");
                controlInfo.setAccessState(4);
                break;
            }
            break;
        default:
            // Any other bitrate code, negative ones included, is accepted only with resolution
            // code 15. It then sets state 1 and a limit of the code times 100000, so 20 gives
            // 2000000. Codes above 21474 overflow int in that product.
            if (mResolutionCap != 15) {
                NMPLog.e(TAG, "Undefined case, block output");
                controlInfo.setAccessState(4);
            } else {
                controlInfo.setBitrateLimit(mBitrateCap * 100000);
                controlInfo.setAccessState(1);
                NMPLog.i(TAG,"limit bitrateCap");
            }
            break;
        }
        NMPLog.d(TAG, "Leave");
    }

}
