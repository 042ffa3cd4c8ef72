/*
 * Decides the access state for WIFI or VIRTUAL displays. Only UR_2NDEXT_DATA rules can permit
 * output, and either the unprotected-compressed token or the HDCP-compressed token is enough to
 * remove all limits. Other rule types, or both tokens false, block output.
 */
package dorsafen.nmp.sdk.oc;

import android.annotation.TargetApi;

import dorsafen.nmp.sdk.NMPLog;

@TargetApi(17)
public class OutputDeviceMirrorAnalyzer extends AbstractStateAnalyzer implements IStateAnalyzer {

    private static final String TAG = "OutputDeviceMirrorAnalyzer"; 
    
    @Override
    public void analysis() {
        
        if (mUsageRules.getUrDataType() == UsageRules.UR_2NDEXT_DATA) {  
            
            boolean _unpCompressDigital = ((Ur2ndExtData) mUsageRules.getUrData())
                    .getUnprotectedCompressedDigitalOutputToken();
            boolean _hdcpCompressed = ((Ur2ndExtData) mUsageRules.getUrData())
                    .getHdcpCompressedToken();
            
            // A single true token is enough; no capping is applied on this path.
            if (_unpCompressDigital || _hdcpCompressed) {
                
                NMPLog.i(TAG, "miracast enabled, no limitation");
                mControlInfo.setAccessState(OutputController.ACCESS_STATE_NO_LIMITATION);
            
            } else {
                
                NMPLog.w(TAG, "both hdcpCompressedToken and unprotectedCompressedOututtoken "
                        + "are disabled, block output");
                mControlInfo.setAccessState(OutputController.ACCESS_STATE_BLOCKED);                
            }
            
        } else {  
            
            NMPLog.w(TAG, "Usage Rules  invalid, block output");
            mControlInfo.setAccessState(OutputController.ACCESS_STATE_BLOCKED);             
        }
    }
}
