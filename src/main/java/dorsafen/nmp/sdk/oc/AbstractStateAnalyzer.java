package dorsafen.nmp.sdk.oc;

import android.media.MediaRouter;

/**
 * Holds the inputs shared by the output-device analyzers. The fields stay null until the setters
 * run, and nothing here checks them.
 */
public abstract class AbstractStateAnalyzer implements IStateAnalyzer {

    /**
     * UsageRules instance for the device
     */
    protected UsageRules mUsageRules;

    /**
     * RouteInfo for the target display
     *
     * @see android.media.MediaRouter.RouteInfo
     */
    protected MediaRouter.RouteInfo mInfo;

    /**
     * ControlInfo for the target display
     */
    protected ControlInfo mControlInfo;

    /**
     * Set the UsageRules for the device
     *
     * @param mUsageRules
     *            the UsageRules instance for the device
     *
     * @see dorsafen.nmp.sdk.oc.UsageRules
     */
    public void setUsageRules(UsageRules mUsageRules) {
        this.mUsageRules = mUsageRules;
    }

    /**
     * Set the RouteInfo information for the target display
     *
     * @param info
     *            the Routeinfo instance for the target display
     * @see android.media.MediaRouter.RouteInfo
     */
    public void setRouteInfo(MediaRouter.RouteInfo info) {
        this.mInfo = info;
    }

    /**
     * Set the ControlInfo for the target display
     *
     * @param mControlInfo
     *            the ControlInfo instance for the target display
     */
    public void setControlInfo(ControlInfo mControlInfo) {
        this.mControlInfo = mControlInfo;
    }

    /**
     * The analysis on the ControlInfo to calculate the business logic of the
     * usage control.
     */
    public abstract void analysis();
}
