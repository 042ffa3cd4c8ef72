/*
 * Decides the access state for an analog output from the usage rules that OutputController sets. A
 * digital-only token blocks output, and an unprotected-analog token removes limits. Otherwise,
 * rules of type UR_2NDEXT_DATA supply analog capping values to a LimitationAnalyzer, which writes
 * into the same ControlInfo. Any other rule type blocks output.
 */
package dorsafen.nmp.sdk.oc;

import android.annotation.TargetApi;

import dorsafen.nmp.sdk.NMPLog;

@TargetApi(17)
public class OutputDeviceAnalogAnalyzer extends AbstractStateAnalyzer implements IStateAnalyzer {

    private static final String TAG = "OutputDeviceAnalogAnalyzer";    
    
    @Override
    public void analysis() {
        
        // Checked first, so a digital-only token blocks output even when the unprotected-analog
        // token is also true.
        if (mUsageRules.getUrData().getDigitalOnlyToken()) {
            NMPLog.w(TAG, "only enable digital output, block analog output");
            mControlInfo.setAccessState(OutputController.ACCESS_STATE_BLOCKED);
            
        } else  if (mUsageRules.getUrData().getUnprotectedAnalogOutputToken()) {
            NMPLog.i(TAG, "analog output token is true, no limitation");
            mControlInfo.setAccessState(OutputController.ACCESS_STATE_NO_LIMITATION);
            
        }  else if (mUsageRules.getUrDataType() == UsageRules.UR_2NDEXT_DATA) {  
            
            // The cast is reached only after the type check above has matched UR_2NDEXT_DATA.
            int _bitrate = ((Ur2ndExtData)mUsageRules.getUrData()).getAnalogCappingBitrate();
            int _resolution = ((Ur2ndExtData)mUsageRules.getUrData()).getAnalogCappingResolution();
            LimitationAnalyzer _LimitationAnalyzer = new LimitationAnalyzer(_bitrate, 
                    _resolution);
            _LimitationAnalyzer.setControlInfo(mControlInfo);
            _LimitationAnalyzer.analysis();  
            
        } else {  
            NMPLog.w(TAG, "usage rule type is invalid, block output");
            mControlInfo.setAccessState(OutputController.ACCESS_STATE_BLOCKED);                          
        }
    }
}
