/*
 * Watches the live-video media route and the usage-rule callbacks from the player, turns both into
 * an access state held in the shared ControlInfo, and applies that state to the player. A
 * presentation-display change and newly received metadata both lead into updatePresentation. It
 * classifies the display from its description and hands the category to an analyzer from
 * AnalyzerFactory, which writes the state into ControlInfo. updateContents then caps bandwidth,
 * pauses or resumes playback. Listener callbacks are posted to mHandler. Calls must come in the
 * order createInstance, setPlayer, startDetection; stopDetection unregisters and resets.
 */
package dorsafen.nmp.sdk.oc;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Handler;
import android.view.Display;

import dorsafen.nmp.sdk.NMPLog;
import dorsafen.nmp.sdk.PlayerInterface;

@TargetApi(17)
public class OutputController {
    
    //External display types detected on the device
    public final static int OUTPUT_DEVICE_LOCAL = 0;
    /**
     * DIGITAL, ANALOG and MIRROR come from substrings of the display description, and COMPROMISED
     * comes from an exact match or from the usage rules. UNKNOWN is used when no pattern matches,
     * and LOCAL (0) means no presentation display.
     */
    public final static int OUTPUT_DEVICE_DIGITAL = 1;    
    public final static int OUTPUT_DEVICE_ANALOG = 2;
    public final static int OUTPUT_DEVICE_MIRROR = 3;
    public final static int OUTPUT_DEVICE_COMPROMISED = 4;
    public final static int OUTPUT_DEVICE_UNKNOWN = 5;
    
    /**
     * Analyzers and the two limit callbacks write these values into ControlInfo, and
     * updateContents acts on them; RESTRICTIVE only produces a log line there.
     */
    public static final int ACCESS_STATE_NO_LIMITATION = 0;    
    public static final int ACCESS_STATE_BITRATE_LIMIT = 1;
    public static final int ACCESS_STATE_RESOLUTION_LIMIT = 2;    
    public static final int ACCESS_STATE_RESTRICTIVE = 3;
    public static final int ACCESS_STATE_BLOCKED = 4;
    
    private final static String TAG = "OutputController";
    
    /**
     * The single instance built by createInstance; getOutputController returns null until that
     * call.
     */
    private static OutputController sOutputController = null;
    
    /**
     * May be null. The notify helpers check it when their runnable runs, while the two limit
     * callbacks check it before posting.
     */
    private OutputControlListener mOutputControlListener = null;
    
    /**
     * Dereferenced by startDetection, stopDetection and the limit callbacks, so setPlayer must
     * supply a player before detection starts.
     */
    private PlayerInterface mOcPlayer;
    
    /**
     * The category last acted on; updatePresentation notifies and applies state only when a newly
     * found category differs from it.
     */
    private int deviceType = OUTPUT_DEVICE_LOCAL;
    
    private MediaRouter mMediaRouter = null;
    
    /**
     * Rebuilt from each non-empty metadata string. While it is null (before the first metadata and
     * after a reset), updatePresentation returns without doing anything.
     */
    private UsageRules mUsageRules = null;
    
    /**
     * Created with no Looper argument, so it binds to the thread that runs createInstance; posted
     * listener calls and the delayed start() run on that thread.
     */
    private Handler mHandler = new Handler();
    
    /**
     * getOutputDeviceCategory compares the whole display description to this value with equals,
     * not contains.
     */
    private static final String COMPROMISED_NAME = "Compromised";
    
    /**
     * Shared result store: analyzers and the limit callbacks write the access state, and
     * updateContents and getAccessState read it. It also supplies the previous state through
     * getOldAccessState.
     */
    private ControlInfo mControlInfo;

    /*
     * Get system media router callback function to monitor the changes of media route.
     */
    MediaRouter.Callback mMediaRouterCallback = new MediaRouter.Callback() {
        
        // Of these callbacks, only onRoutePresentationDisplayChanged changes any state; the rest
        // only log.
        @Override
        public void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
            NMPLog.d(TAG, "enter & leave");
        }
        
        @Override
        public void onRouteUnselected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
            NMPLog.d(TAG, "enter & leave");
        }
        
        @Override
        public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            
            NMPLog.d(TAG, "enter with " + info);
            // true marks a display change, so a route that has lost its display is treated as a
            // disconnect back to LOCAL.
            updatePresentation(true);
            NMPLog.d(TAG, "leave");
        }
        
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
            NMPLog.d(TAG, "enter & leave");
        }
        
        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
            NMPLog.d(TAG, "enter & leave");
        }
        
        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            NMPLog.d(TAG, "enter & leave");
        }
        
        @Override
        public void onRouteGrouped(MediaRouter router, MediaRouter.RouteInfo info, MediaRouter.RouteGroup group, int index) {
            NMPLog.d(TAG, "enter & leave");
        }
        
        @Override
        public void onRouteUngrouped(MediaRouter router, MediaRouter.RouteInfo info, MediaRouter.RouteGroup group) {
            NMPLog.d(TAG, "enter & leave");
        }
        
        @Override
        public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            NMPLog.d(TAG, "enter & leave");
        }
    };
    
    /**
     * Receives usage rules and limitation notifications from the player
     */
    private OnUsageRulesListener mOnUsageRulesListener = new OnUsageRulesListener() {
        
        @Override
        public void onSpecificMetadataReceived(String xMetadata) {
            
            NMPLog.d(TAG, "Enter with xMetadata " + xMetadata);
            
            // Null or empty metadata is ignored and the previous rules stay in force.
            if (xMetadata == null || xMetadata.isEmpty()) {
                return;
            }
            
            // false tells updatePresentation that no display change happened, so a route without a
            // presentation display leaves the current state alone.
            mUsageRules = new UsageRules(xMetadata);                            
            updatePresentation(false);
            
            NMPLog.d(TAG, "Leave");
        }
        
        @Override
        public void onCalculatedBitrate(final int xBitrate) {
          
        }
        
        /**
         * xBitrate =-1 block output 
         */
        @Override
        public void onBitrateLimit(final int xBitrate) {
            NMPLog.d(TAG, "enter with " + xBitrate);
            
            // -1 means block: the player is paused at once, before any listener is told.
            if (xBitrate == -1) {         
                mOcPlayer.pause(); 
                mControlInfo.setAccessState(ACCESS_STATE_BLOCKED);               
                
            } else { 
                mControlInfo.setAccessState(ACCESS_STATE_BITRATE_LIMIT);
            }
            
            if (mOutputControlListener != null) {
                // The runnable reads the access state when it runs, not when it is posted. The
                // capped-bitrate callback fires only if the state is still BITRATE_LIMIT at that
                // moment.
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        mOutputControlListener.onAccessStateChanged(mControlInfo.getAccessState());
                        
                        if (mControlInfo.getAccessState() == ACCESS_STATE_BITRATE_LIMIT) {
                            mOutputControlListener.onBitrateLimitCapped(xBitrate);                             
                        }
                    }
                });
            }       
            
            NMPLog.d(TAG, "leave");
        }
        
        /**
         * xWidth=-1 or xHeight=-1  block
         */
        @Override
        public void onResolutionLimit(final int xWidth, final int xHeight) {
            NMPLog.d(TAG, "enter with " + xWidth + " x " + xHeight);
            
            // Either dimension being -1 blocks output, whatever the other one is.
            if (xWidth == -1 || xHeight == -1) {
                mOcPlayer.pause();
                mControlInfo.setAccessState(ACCESS_STATE_BLOCKED);                
                
            } else  {   
                mControlInfo.setAccessState(ACCESS_STATE_RESOLUTION_LIMIT);
            }
            
            if (mOutputControlListener != null) {
                mHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        mOutputControlListener.onAccessStateChanged(mControlInfo.getAccessState());
                        
                        if (mControlInfo.getAccessState() == ACCESS_STATE_RESOLUTION_LIMIT) {
                            mOutputControlListener.onResolutionLimitCapped(xWidth, xHeight);                        
                        }
                    }
                });
            }
            NMPLog.d(TAG, "leave");
        }    
        
    };
    
    /**
     * mMediaRouter is always null here, so the router is always fetched, and it comes from the
     * application context.
     */
    private OutputController(Context xContext) {
        
        if (mMediaRouter == null) {
            mMediaRouter = (MediaRouter) xContext.getApplicationContext().getSystemService(
                    Context.MEDIA_ROUTER_SERVICE);
        }   
        
        mControlInfo = new ControlInfo();
        
    }   
    
    /**
     * Only the first call creates the instance; contexts passed on later calls are ignored.
     */
    public static void createInstance(Context xContext) {
        
        if (sOutputController == null) {
            
            sOutputController = new OutputController(xContext);
        }
    }
    
    public static OutputController getOutputController() {
        
        return sOutputController;
    }    
    
    /**
     * ACCESS_STATE_NO_LIMITATION        0  no more limitation 
     * ACCESS_STATE_BITRATE_LIMIT        1  bitrate limit
     * ACCESS_STATE_RESOLUTION_LIMIT     2  resolution limit
     * ACCESS_STATE_RESTRICTIVE          3    
     * ACCESS_STATE_BLOCKED              4  block
     * @return  state
     */
    public int getAccessState() {
        return mControlInfo.getAccessState();
    }
    
    @TargetApi(17)
    public void setOutputControlListener(OutputControlListener xListener) {
        
        mOutputControlListener = xListener;
    }
    
    public void setPlayer(PlayerInterface xPlayer) {
        
        // A null argument is ignored, and any player set earlier stays in place.
        if (xPlayer != null) {
            mOcPlayer = xPlayer;    
        }            
    }
    
    /**
     * Start output control
     */
    public void startDetection() {
        NMPLog.d(TAG, "enter");
        // On API levels below 17, nothing is registered and nothing is reset.
        if (Build.VERSION.SDK_INT >= 17) {
            mMediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, mMediaRouterCallback);                
            mOcPlayer.setOnUsageRulesListener(mOnUsageRulesListener);
            // Resetting after registering starts deviceType at LOCAL, so the first external
            // display found is reported as connected.
            resetOutputController();
        }
        NMPLog.d(TAG, "leave");
    }
    
    private void resetOutputController() {
        mUsageRules = null;
        // 0 is OUTPUT_DEVICE_LOCAL.
        deviceType = 0;
        mControlInfo.resetControlInfo();        
    }
    
    /**
     * Stop output control
     */
    public void stopDetection() {
        NMPLog.d(TAG, "enter");
        if (Build.VERSION.SDK_INT >= 17) {
            mMediaRouter.removeCallback(mMediaRouterCallback);
            // Detaching the listener stops metadata and limit callbacks from reaching this
            // controller.
            mOcPlayer.setOnUsageRulesListener(null);
            resetOutputController();
        }
        NMPLog.d(TAG, "leave");
    }
    
    /**
     * private function for internal use only
     * @param xDetected true when called on a presentation display change
     */
    private void updatePresentation(boolean xDetected) {
        
        int _deviceCategory = 0;
        
        NMPLog.d(TAG, "enter with xDetected " + xDetected);
        
        // With no rules, or rules of the invalid type, no analyzer runs and neither the state nor
        // the player changes.
        if (mUsageRules == null || mUsageRules.getUrDataType() == UsageRules.UR_INVALD) {
            NMPLog.w(TAG, "Leave with no usage rules");
            return;
        }
        
        // A compromised rule set skips the route lookup. The compromised analyzer runs with a null
        // route, and updateContents is applied on every call, with no deviceType comparison and no
        // device notification.
        if (mUsageRules.isCompromised() ) {            
            useAnalyzer(OUTPUT_DEVICE_COMPROMISED, null);
            updateContents(mControlInfo.getOldAccessState(), mControlInfo.getAccessState());
            NMPLog.d(TAG, "Leave with compromised device...");
            return;
        }

         MediaRouter.RouteInfo mRouteinfo =
                 mMediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
                
         if (mRouteinfo != null) {
             NMPLog.d(TAG, "name : " + mRouteinfo.getName().toString());
         }else{
        	 NMPLog.w(TAG, "Leave with route is null");
        	 return;
         }
        
         // previous type on disconnect, new type on connect
         int notifiedDeviceType = deviceType;
         // Null when the selected route currently has no presentation display.
         Display _display = mRouteinfo.getPresentationDisplay();
         boolean finalDetected = false;
         
         if (_display == null) {
             
             NMPLog.d(TAG, "No Presentation Display");
             
             // Coming from new metadata (xDetected false), a route without a display changes
             // nothing.
             if (!xDetected) {
            	 NMPLog.w(TAG, "Leave with No Presentation Display");
                 return;
             }
             
             // A display change that left no display means local output with no limitation.
             // notifiedDeviceType still holds the old category, so the disconnect is reported with
             // the type that went away.
             _deviceCategory = OUTPUT_DEVICE_LOCAL;
             mControlInfo.setAccessState(ACCESS_STATE_NO_LIMITATION);
             
         } else {
             
             // The description's category picks the analyzer that sets the access state, and the
             // connect notification carries this new category.
             _deviceCategory = getOutputDeviceCategory(_display.toString());
             NMPLog.d(TAG, "output device type: " + _deviceCategory);             
             finalDetected = true;
             useAnalyzer(_deviceCategory, mRouteinfo);
             notifiedDeviceType = _deviceCategory;
         }
        
         // notify only when the output device type changed
         if (deviceType != _deviceCategory) {
            // Example: deviceType 0 and an HDMI display give category 1, so onDeviceConnected(1)
            // fires, deviceType becomes 1 and the state is applied. On unplug, the category is 0,
            // so onDeviceDisconnected(1) fires and updateContents gets NO_LIMITATION. The same
            // category seen again skips all of this, even if the analyzer has just rewritten
            // ControlInfo.
            notifyOutputDeviceChanged(finalDetected, notifiedDeviceType);
            deviceType = _deviceCategory;
            updateContents(mControlInfo.getOldAccessState(), mControlInfo.getAccessState());
         }
         
         NMPLog.d(TAG, "leave");       
    }
    
    /**
     * 
     * @param lastState previous access state
     * @param state 
     * state
     * ACCESS_STATE_NO_LIMITATION        0  no more limitation 
     * ACCESS_STATE_BITRATE_LIMIT        1  bitrate limit
     * ACCESS_STATE_RESOLUTION_LIMIT     2  resolution limit
     * ACCESS_STATE_RESTRICTIVE          3    
     * ACCESS_STATE_BLOCKED              4  block
     */
    private void updateContents(int lastState, int state) {
        
        NMPLog.d(TAG, "Enter with xAccessState: " + state + " , xLastAccessState " + lastState);

         // Each access state maps to a player action. Only NO_LIMITATION and BLOCKED notify the
         // listener.
         switch (state) {
         
             case ACCESS_STATE_BITRATE_LIMIT:                        
                 
                 NMPLog.w(TAG, "External display detected, limit bitrate to "
                         + mControlInfo.getBitrateLimit());
                 // Applies whatever bitrate limit ControlInfo holds at this point.
                 mOcPlayer.setMaxBandwidth(mControlInfo.getBitrateLimit());
                 break;
    
             case ACCESS_STATE_NO_LIMITATION:            
                 
                 // Clears all stored limits and passes 0 to setMaxBandwidth.
                 mControlInfo.setBitrateLimit(0);
                 mControlInfo.setResolutionLimitH(0);
                 mControlInfo.setResolutionLimitW(0);                 
                 mOcPlayer.setMaxBandwidth(0);
                 
                 // Playback resumes only when leaving BLOCKED. start() is posted to run 3000 ms
                 // later.
                 if (lastState == ACCESS_STATE_BLOCKED) {
                     mHandler.postDelayed(new Runnable() {
                         
                         @Override
                         public void run() {
                             mOcPlayer.start();
                         }
                     }, 3000);
                 }

                 // The listener is told only when the state actually changed into NO_LIMITATION.
                 if (lastState != ACCESS_STATE_NO_LIMITATION) {
                    notifyAppStateChanged(state);
                 }
                 
                 NMPLog.i(TAG, "all routes safe, returning output to normal"); 
                 break;
                 
             case ACCESS_STATE_BLOCKED:
                 
                 NMPLog.w(TAG, "External display detected, pause output");
                 // Pauses and notifies on every call, even when the previous state was already
                 // BLOCKED.
                 mOcPlayer.pause();
                 notifyAppStateChanged(state);
                 break;
                 
             case ACCESS_STATE_RESTRICTIVE:    
                 
                 // Nothing is applied to the player for this state.
                 NMPLog.w(TAG, "Access state restricted - not handled currently");
                 break;
                 
             case ACCESS_STATE_RESOLUTION_LIMIT:               
                 
                 // Only the stored bitrate limit is cleared; this branch makes no player call and
                 // sends no notification.
                 mControlInfo.setBitrateLimit(0);
                 NMPLog.w(TAG, "External display detected, limit resolution");                        
                 break;
                 
             default:
                 NMPLog.w(TAG, "Not handle state");    
         }
        
        NMPLog.d(TAG, "leave"); 
    }
    
    private void useAnalyzer(int xDeviceType, MediaRouter.RouteInfo mInfo) {
        
        // If the factory returns null for a category, ControlInfo is left as it was.
        IStateAnalyzer _Analyzer = AnalyzerFactory.createAnalyzer(xDeviceType);
        
        if (_Analyzer != null) {
            // All inputs are set before analysis() runs, because the analyzers read ControlInfo,
            // the route and the rules from these fields.
            _Analyzer.setControlInfo(mControlInfo);
            _Analyzer.setRouteInfo(mInfo);
            _Analyzer.setUsageRules(mUsageRules);
            _Analyzer.analysis();            
        }
    }
    
    /**
     * Maps the presentation display description to an output device type.
     * @param xDisplay display description
     * @return output device type
     */
    private int getOutputDeviceCategory(String xDisplay) {
        
        int _category = OUTPUT_DEVICE_LOCAL;
        
        NMPLog.d(TAG, "Enter with : " + xDisplay);
        
        // The checks run in this order and the first match wins. A description containing both
        // "type HDMI" and "VGA" maps to DIGITAL (1), and one with only "type VIRTUAL" maps to
        // MIRROR (3).
        if (xDisplay.equals(COMPROMISED_NAME)) {
            
            _category = OUTPUT_DEVICE_COMPROMISED;
        
        } else if (xDisplay.contains("type HDMI")) {  
            
            _category = OUTPUT_DEVICE_DIGITAL;
            
        } else if (xDisplay.contains("VGA")) {  
            
            _category = OUTPUT_DEVICE_ANALOG;                                   
        
        } else if (xDisplay.contains("type WIFI") || xDisplay.contains("type VIRTUAL")) {
            
            _category = OUTPUT_DEVICE_MIRROR;    
            
        } else {
            
            _category = OUTPUT_DEVICE_UNKNOWN;
        }
        
        NMPLog.d(TAG, "Leave with category: " + _category);
        
        return _category;
    }
    
    private void notifyAppStateChanged(final int state) {
        // Posted to mHandler, so the listener is looked up, and may be null, at run time on the
        // handler's thread.
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {                
                
                if (mOutputControlListener != null) {
                    NMPLog.i(TAG, "state changed to " + state);                
                    mOutputControlListener.onAccessStateChanged(state);
                }
            }
        });
    }
    
    /**
     * xConnect true calls onDeviceConnected and false calls onDeviceDisconnected, each with the
     * given category.
     */
    private void notifyOutputDeviceChanged(final boolean xConnect, final int xDeviceType) {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {                
                
                if (mOutputControlListener != null) {
                    if (xConnect) {
                        NMPLog.i(TAG, "device connected to " + xDeviceType);
                        mOutputControlListener.onDeviceConnected(xDeviceType);
                    } else {
                        NMPLog.i(TAG, "device disconnected:" + xDeviceType);
                        mOutputControlListener.onDeviceDisconnected(xDeviceType);
                    }                     
                }
            }
        });
    }
    
}
