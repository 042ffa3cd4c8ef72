package dorsafen.nmp.sdk.oc;

public class AnalyzerFactory {
    
    /**
     * a sample analyzer creation factory
     * 
     * @param category
     *            a catalog number of the analyzer: 0 LOCAL, 1 DIGITAL,
     *            2 ANALOG, 3 MIRROR, 4 COMPROMISED
     * @return IStateAnalyzer a lnstance of the subclass of the
     *         AbstractStateAnalyzer, or null for an unknown category
     */
    public static IStateAnalyzer createAnalyzer(int category) {
        // Stays null for any category outside 0 to 4, so callers must check the result.
        IStateAnalyzer analyzer = null;
        
        if (category == 1) {
            analyzer = new OutputDeviceDigitalAnalyzer();
        } else if (category == 2) {
            analyzer = new OutputDeviceAnalogAnalyzer();
        } else if (category == 3) {
            analyzer = new OutputDeviceMirrorAnalyzer();
        } else if (category == 0) {
            analyzer = new OutputDeviceLocalAnalyzer();
        } else if (category == 4) {
            analyzer = new OutputDeviceCompromisedAnalyzer();
        }
        return analyzer;
    }
}
