/*
 * For a compromised device, applies the device capping bitrate and resolution from UR_2NDEXT_DATA
 * rules through a LimitationAnalyzer. With any other rule type, ControlInfo is left unchanged, so
 * the previous access state carries through.
 */
package dorsafen.nmp.sdk.oc;

public class OutputDeviceCompromisedAnalyzer extends AbstractStateAnalyzer implements IStateAnalyzer {

    @Override
    public void analysis() {
        
        if (mUsageRules.getUrDataType() == UsageRules.UR_2NDEXT_DATA) {  
            
            int _bitrate = ((Ur2ndExtData)mUsageRules.getUrData()).getDeviceCappingBitrate();
            int _resolution = ((Ur2ndExtData)mUsageRules.getUrData()).getDeviceCappingResolution();
            LimitationAnalyzer _LimitationAnalyzer = new LimitationAnalyzer(_bitrate, 
                    _resolution);
            _LimitationAnalyzer.setControlInfo(mControlInfo);
            _LimitationAnalyzer.analysis();
        } 
    }
}
