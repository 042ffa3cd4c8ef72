/*
 * Analyzer contract: three setters supply the usage rules, the route info and a ControlInfo, and
 * analysis() performs the evaluation.
 */
package dorsafen.nmp.sdk.oc;

import android.media.MediaRouter;

public interface IStateAnalyzer {

    void setUsageRules(UsageRules usage);

    void setRouteInfo(MediaRouter.RouteInfo info);

    void setControlInfo(ControlInfo control);

    void analysis();
}
