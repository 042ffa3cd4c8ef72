package dorsafen.nmp.sdk.oc;

/**
 * No rules apply; analysis leaves the access state untouched.
 */
public class OutputDeviceLocalAnalyzer extends AbstractStateAnalyzer implements IStateAnalyzer {

    
    /**
     * no usage rules need to be analyzed
     */
    public OutputDeviceLocalAnalyzer() {
        
    }
    
    @Override
    public void analysis() {

    }

}
