package dorsafen.nmp.sdk.oc;

/**
 * Does not implement IStateAnalyzer, so AnalyzerFactory never returns it. Its ControlInfo is never
 * assigned here.
 */
public class AccessStateAnalyzer {
    
    /**
     * UsageRules instance for the analyzer
     */
    private UsageRules      mUsageRules;
    
    /**
     * RouteInfo for the target display
     */
    private RouteInfo mInfo;
    
    /**
     * ControlInfo for the target display
     */
    private ControlInfo     mControlInfo;
    
    /**
     * Constructor with a UsageRules instance and a RouteInfo instance.
     * 
     * @param rules
     *            the UsageRules instance for the analyzer
     * @param info
     *            the RouteInfo instance of the display
     * 
     * @see dorsafen.nmp.sdk.oc.UsageRules
     */
    public AccessStateAnalyzer(UsageRules rules, RouteInfo info) {
        this.mUsageRules = rules;
        this.mInfo = info;
    }
    
    /**
     * the analysis function, currently does nothing
     */
    public void analysis() {
    }
}
