package dorsafen.nmp.sdk.oc;

import android.annotation.TargetApi;
import android.media.MediaRouter;
import android.util.DisplayMetrics;
import android.view.Display;

/** 
 * This class is just a wrapper for the original MediaRouter.RouteInfo.
 */ 
@TargetApi(17)
public class RouteInfo {
	private MediaRouter.RouteInfo mRouteinfo = null;

	public RouteInfo(MediaRouter.RouteInfo xRouteInfo) {
		mRouteinfo = xRouteInfo;
	}

	/**
	 * Returns an empty string, never null, when there is no presentation display.
	 */
	public String getType() {
		Display _display = mRouteinfo.getPresentationDisplay();
		
		//Check to see if any external display is connected to the device
		if (_display == null) {
			return "";
		}		
		
		return _display.getName();
	}
	
	/**
	 * -1 means there is no presentation display.
	 */
	public int getDisplayId() {
		Display _display = mRouteinfo.getPresentationDisplay();
		if (_display == null) {
			return -1;
		}
		return _display.getDisplayId();
	}

	/**
	 * Precondition: the route must have a presentation display.
	 */
	public DisplayMetrics getDisplayRealMetrics() {
		DisplayMetrics _disPlayMetrics = new DisplayMetrics();
		Display _display = mRouteinfo.getPresentationDisplay();
		_display.getRealMetrics(_disPlayMetrics);
		return _disPlayMetrics;
	}
}
