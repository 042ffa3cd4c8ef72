/*
 * Decides the access state for an HDMI output. An unprotected-digital token removes limits. With
 * the HDCP token, UR_2NDEXT_DATA rules allow full output on a display that reports the secure
 * flag, and otherwise cap through a LimitationAnalyzer. Every other combination blocks output.
 */
package dorsafen.nmp.sdk.oc;

import android.annotation.TargetApi;
import android.view.Display;

import dorsafen.nmp.sdk.NMPLog;

@TargetApi(17)
public class OutputDeviceDigitalAnalyzer extends AbstractStateAnalyzer implements IStateAnalyzer {

    private static final String TAG = "OutputDeviceDigitalAnalyzer"; 
    
    @Override
    public void analysis() {     
        
        // Checked first, so it overrides the HDCP token.
        if (mUsageRules.getUrData().getUnprotectedDigitalOutputToken()) {
            NMPLog.d(TAG, "digital output, no output control");
            mControlInfo.setAccessState(OutputController.ACCESS_STATE_NO_LIMITATION);
            
        } else  if (mUsageRules.getUrData().getHdcpToken()) {
            NMPLog.d(TAG, "digital output, HDCP token is on");
            
            if (mUsageRules.getUrDataType() == UsageRules.UR_2NDEXT_DATA) {
                
                // The AND keeps only the secure bit, so other display flags don't affect the test.
                // mInfo is the route OutputController passes in, and the digital analyzer is
                // reached only when that route has a presentation display.
                if ((mInfo.getPresentationDisplay().getFlags() & Display.FLAG_SECURE)
                        == Display.FLAG_SECURE) {                    
                    NMPLog.d(TAG, "digital output with secure flag true, no output control");
                    mControlInfo.setAccessState(OutputController.ACCESS_STATE_NO_LIMITATION);
                    
                } else {
                    NMPLog.w(TAG, "Display is not secure, use bitrate or resolution capping");

                    int _bitrate = ((Ur2ndExtData) mUsageRules.getUrData())
                            .getUncompressedDigitalCappingBitrate();
                    int _resolution = ((Ur2ndExtData) mUsageRules.getUrData())
                            .getUncompressedDigitalCappingResolution();
                    LimitationAnalyzer _LimitationAnalyzer = new LimitationAnalyzer(_bitrate,
                    		_resolution);
                    _LimitationAnalyzer.setControlInfo(mControlInfo);
                    _LimitationAnalyzer.analysis();
                }
                
            } else {    
                // The HDCP token is set but the rules carry no capping data, so output is blocked.
                NMPLog.w(TAG, "usage rule type is invalid, block output");
                mControlInfo.setAccessState(OutputController.ACCESS_STATE_BLOCKED);
            }
            
        } else {
            NMPLog.w(TAG, "digital output blocked");
            mControlInfo.setAccessState(OutputController.ACCESS_STATE_BLOCKED);
        }
    }
}
