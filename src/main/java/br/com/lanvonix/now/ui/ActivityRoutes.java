/*
 * Builds Intents for the app's screens and starts them, and many routes first check connectivity
 * and show an offline alert instead of navigating. A single instance is created lazily and reached
 * through getInstance, while launchOfflinePopup and sendLearnAction are static helpers. Screens
 * whose outcome the caller handles are started with startActivityForResult using RequestCodes
 * ordinals, so those routes need the Context to be an Activity. Playback goes through
 * PlayerAuthManager or LivePlayerAuthManager, whose callbacks either pass the stream source to
 * CastStatus while casting is active or start PlayerActivity locally. Many routes also push screen
 * or menu events through GtmUtils and breadcrumb messages through Crashlytics before navigating.
 */
package br.com.lanvonix.now.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.RequestCodes;
import br.com.lanvonix.now.ReviewInfo;
import br.com.lanvonix.now.appIndexing.UrlType;
import br.com.lanvonix.now.casting.CastStatus;
import br.com.lanvonix.now.data.api.model.CategoryLayout;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.Movie;
import br.com.lanvonix.now.data.api.model.SearchLink;
import br.com.lanvonix.now.data.api.model.Team;
import br.com.lanvonix.now.data.api.model.TvShow;
import br.com.lanvonix.now.data.api.netApi.NetApiEndpoints;
import br.com.lanvonix.now.data.api.user.FirstLoginInfo;
import br.com.lanvonix.now.data.avsApi.model.CDNResult;
import br.com.lanvonix.now.data.recommendationApi.LearnActionType;
import br.com.lanvonix.now.data.recommendationApi.RecommendationApi;
import br.com.lanvonix.now.extensions.ProductHelper;
import br.com.lanvonix.now.helpers.ConnectivityHelper;
import br.com.lanvonix.now.helpers.ConverterHelper;
import br.com.lanvonix.now.dorsafen.download.DownloadInfo;
import br.com.lanvonix.now.dorsafen.download.DownloadsManager;
import br.com.lanvonix.now.dorsafen.pak.DRMHandler;
import br.com.lanvonix.now.playerAuth.LivePlayerAuthManager;
import br.com.lanvonix.now.playerAuth.LivePlayerAuthManagerListener;
import br.com.lanvonix.now.playerAuth.PlayerAuthManager;
import br.com.lanvonix.now.playerAuth.PlayerAuthManagerListener;
import br.com.lanvonix.now.tdu.TDUAndPolicyActivity;
import br.com.lanvonix.now.ui.accountSettings.AccountSettingsActivity;
import br.com.lanvonix.now.ui.appSettings.AppSettingsActivity;
import br.com.lanvonix.now.ui.category.CategoryActivity;
import br.com.lanvonix.now.ui.category.CategoryObject;
import br.com.lanvonix.now.ui.categoryContent.CategoryContentActivity;
import br.com.lanvonix.now.ui.categoryContent.CategoryContentType;
import br.com.lanvonix.now.ui.categoryContent.CategorySearchContentActivity;
import br.com.lanvonix.now.ui.component.settings.ParentalCustomSwitchExpansionActivity;
import br.com.lanvonix.now.ui.component.settings.PurchaseCustomSwitchExpansionActivity;
import br.com.lanvonix.now.ui.component.settings.SettingCustomSwitchStateType;
import br.com.lanvonix.now.ui.content.carousels.CarouselExtraInfo;
import br.com.lanvonix.now.ui.details.DetailsActivity;
import br.com.lanvonix.now.ui.details.OnPurchaseListener;
import br.com.lanvonix.now.ui.details.TeamDetailsActivity;
import br.com.lanvonix.now.ui.home.HomeActivity;
import br.com.lanvonix.now.ui.intervention.InterventionGameOfThronesActivity;
import br.com.lanvonix.now.ui.intervention.InterventionSmartTvActivity;
import br.com.lanvonix.now.ui.live.LiveActivity;
import br.com.lanvonix.now.ui.login.LoginActivity;
import br.com.lanvonix.now.ui.myVideos.MyVideosActivity;
import br.com.lanvonix.now.ui.myVideos.MyVideosTab;
import br.com.lanvonix.now.ui.notificationCenter.NotificationCenterActivity;
import br.com.lanvonix.now.ui.player.ContentPlayPermissionStatus;
import br.com.lanvonix.now.ui.player.Media;
import br.com.lanvonix.now.ui.player.PlayerActivity;
import br.com.lanvonix.now.ui.player.listeners.OnStopContentNeededListener;
import br.com.lanvonix.now.ui.search.SearchActivity;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.utils.ObserverHelper;
import br.com.lanvonix.now.ui.viewModel.ContentProduct;
import br.com.lanvonix.now.ui.walkthrough.basic.WalkThroughActivity;
import br.com.lanvonix.now.ui.walkthrough.multitelei.WalkthoughMultiteleiActivity;
import br.com.lanvonix.now.ui.webView.GenericWebView;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

public class ActivityRoutes {
  /**
   * Created on the first call to getInstance and reused for every later call.
   */
  private static ActivityRoutes instance = null;
  /**
   * Extra key for the toolbar title, shared by the three web view routes; every other extra key in
   * this class is written inline as a literal.
   */
  private final String ACTION_BAR_TITLE = "actionBarTitle";

  /**
   * Assigns the field inside the conditional expression, so only the first call constructs an
   * object and later calls return the stored one.
   */
  public static ActivityRoutes getInstance() {
    return instance == null ? (instance = new ActivityRoutes()) : instance;
  }

  /**
   * Passes null for the carousel info, so DetailsActivity receives a null "carouselExtraInfo"
   * extra.
   */
  public void openDetailsActivity(Activity activity, Content content) {
    openDetailsActivity(activity, content, null);
  }

  /**
   * Starts DetailsActivity for a result so the caller's onActivityResult sees the DETAILS ordinal.
   * Content must be non-null because its title is read for the log before the intent is built.
   */
  public void openDetailsActivity(Activity activity, Content content,
      CarouselExtraInfo carouselExtraInfo) {
    if (!ConnectivityHelper.isNetworkAvailable()) {
      launchOfflinePopup(activity);
    } else {
      Crashlytics.log("Opening" + content.getTitle() + "details");
      Intent intent = new Intent(activity, DetailsActivity.class);
      intent.putExtra("content", content);
      intent.putExtra("carouselExtraInfo", carouselExtraInfo);
      activity.startActivityForResult(intent, RequestCodes.DETAILS.ordinal());
      // Must run right after the start call so the fade animations apply to this transition rather
      // than to the default one.
      activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
  }

  /**
   * Static so any class can show it with just a Context; the Context must be able to host a dialog
   * window, such as an Activity. The single OK button only dismisses the dialog and has no other
   * effect.
   */
  public static void launchOfflinePopup(Context context) {
    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
    alertDialog.setTitle(R.string.all_offline_dialog_title);
    alertDialog.setMessage(context.getResources().getString(R.string.all_offline_dialog_message));
    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.all_ok),
        (dialog, witch) -> dialog.dismiss());
    alertDialog.show();
  }

  /**
   * Deep-link form: it sends only the UrlType ordinal under "urlKey", so the receiving screen must
   * read it with the same UrlType constant order. Unlike the Content form, it applies no fade
   * transition.
   */
  public void openDetailsActivity(Activity activity, UrlType urlType) {
    if (!ConnectivityHelper.isNetworkAvailable()) {
      launchOfflinePopup(activity);
    } else {
      Intent intent = new Intent(activity, DetailsActivity.class);
      intent.putExtra("urlKey", urlType.ordinal());
      activity.startActivityForResult(intent, RequestCodes.DETAILS.ordinal());
    }
  }

  public void openSearchActivity(Context context) {
    if (!ConnectivityHelper.isNetworkAvailable()) {
      launchOfflinePopup(context);
    } else {
      // The analytics screen event is pushed only when online, just before the screen starts.
      GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.SEARCH_SCREEN);
      context.startActivity(new Intent(context, SearchActivity.class));
    }
  }

  /**
   * Both analytics events use a label derived from the account settings title string. The Context
   * is cast to Activity without a check, so callers must pass an Activity.
   */
  public void openAccountSettings(Context context) {
    if (!ConnectivityHelper.isNetworkAvailable()) {
      launchOfflinePopup(context);
    } else {
      GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.USER, GTMHelper.getInstance()
          .getStringLabel(context.getResources().getString(R.string.account_settings_activity_title)));
      GtmUtils.pushMenuEvent(GTMHelper.Category.USER_MENU, GTMHelper.getInstance()
          .getStringLabel(context.getResources().getString(R.string.account_settings_activity_title)));
      Intent intent = new Intent(context, AccountSettingsActivity.class);
      ((Activity) context).startActivityForResult(intent, RequestCodes.ACCOUNT_SETTINGS.ordinal());
    }
  }

  /**
   * Uses a plain start with no result, unlike account settings, so the caller is not told when the
   * screen closes.
   */
  public void openAppSettings(Context context) {
    if (!ConnectivityHelper.isNetworkAvailable()) {
      launchOfflinePopup(context);
    } else {
      GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.USER,
          GTMHelper.getInstance().getStringLabel(context.getResources().getString(R.string.drawer_config_app)));
      GtmUtils.pushMenuEvent(GTMHelper.Category.USER_MENU,
          GTMHelper.getInstance().getStringLabel(context.getResources().getString(R.string.drawer_config_app)));
      context.startActivity(new Intent(context, AppSettingsActivity.class));
    }
  }

  /**
   * Opens TDUAndPolicyActivity, passing the given URL under "webviewUrl" and the given title under
   * the shared title key.
   */
  public void openPDFInWebView(Context context, String pdfUrl, String actionBarTitle) {
    if (!ConnectivityHelper.isNetworkAvailable()) {
      launchOfflinePopup(context);
    } else {
      Intent intent = new Intent(context, TDUAndPolicyActivity.class);
      intent.putExtra("webviewUrl", pdfUrl);
      intent.putExtra(ACTION_BAR_TITLE, actionBarTitle);
      context.startActivity(intent);
    }
  }

  public void openActiveSmartTVWebView(Context context) {
    if (!ConnectivityHelper.isNetworkAvailable()) {
      launchOfflinePopup(context);
    } else {
      Intent intent = new Intent(context, GenericWebView.class);
      // The URL comes from a string resource formatted with the current endpoint host, so the page
      // follows whichever environment NetApiEndpoints.getEndPoint reports.
      intent.putExtra("webviewUrl", context.getResources().getString(R.string.smart_tv_acquisition_url,
          NetApiEndpoints.getEndPoint().getHost()));
      intent.putExtra(ACTION_BAR_TITLE, context.getResources().getString(R.string.smart_tv_acquisition_title));
      context.startActivity(intent);
    }
  }

  /**
   * Same pattern as the smart TV page: a GenericWebView whose URL and title come from resources,
   * with the URL formatted with the endpoint host.
   */
  public void openChangePasswordWebView(Context context) {
    if (!ConnectivityHelper.isNetworkAvailable()) {
      launchOfflinePopup(context);
    } else {
      Intent intent = new Intent(context, GenericWebView.class);
      intent.putExtra("webviewUrl",
          context.getResources().getString(R.string.pin_dialog_wrong_pin_attempts_limit_reached_url,
              NetApiEndpoints.getEndPoint().getHost()));
      intent.putExtra(ACTION_BAR_TITLE,
          context.getResources().getString(R.string.pin_dialog_wrong_pin_attempts_limit_reached_url_title));
      context.startActivity(intent);
    }
  }

  /**
   * The caller chooses the request code here, while most other result-based routes use a fixed
   * RequestCodes ordinal.
   */
  public void openNotificationCenter(Activity activity, int requestCode) {
    if (!ConnectivityHelper.isNetworkAvailable()) {
      launchOfflinePopup(activity);
    } else {
      GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.USER, GTMHelper.getInstance()
          .getStringLabel(activity.getResources().getString(R.string.notification_center_activity_title)));
      GtmUtils.pushMenuEvent(GTMHelper.Category.USER_MENU, GTMHelper.getInstance()
          .getStringLabel(activity.getResources().getString(R.string.notification_center_activity_title)));
      activity.startActivityForResult(new Intent(activity, NotificationCenterActivity.class), requestCode);
    }
  }

  /**
   * Sends clacenblidaId under "fragmentName" and the FirstLoginInfo under "firstLoginInfo". An
   * Activity context gets a LOGIN result and any other context gets a plain start. The LOGIN
   * screen event is pushed after the start call.
   */
  public void openFirstLoginSetup(Context context, String clacenblidaId, FirstLoginInfo info) {
    if (!ConnectivityHelper.isNetworkAvailable()) {
      launchOfflinePopup(context);
    } else {
      Intent intent = new Intent(context, LoginActivity.class);
      intent.putExtra("fragmentName", clacenblidaId);
      intent.putExtra("firstLoginInfo", info);
      if (context instanceof Activity) {
        ((Activity) context).startActivityForResult(intent, RequestCodes.LOGIN.ordinal());
      } else {
        context.startActivity(intent);
      }
      GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.LOGIN);
    }
  }

  /**
   * Lets CategorySearchContentActivity.newInstance build the intent from the search link and total
   * count, and pushes no analytics event.
   */
  public void openCategoryGridActivityFromSearch(Context context, CategoryLayout categoryLayout, SearchLink searchLink,
      Integer totalCount, String gtmCategoryLabel, String categoryTitle) {
    if (!ConnectivityHelper.isNetworkAvailable()) {
      launchOfflinePopup(context);
    } else {
      Crashlytics.log("Opening grid search from " + categoryTitle);
      context.startActivity(CategorySearchContentActivity.newInstance(context, categoryLayout, searchLink,
          totalCount, gtmCategoryLabel, categoryTitle));
    }
  }

  public void openCategoryGridActivity(Context context, CategoryLayout categoryLayout, CategoryContentType type,
      String gtmCategoryLabel, String categoryTitle) {
    // Runs before the connectivity check, so the impression information is recorded even when the
    // offline popup is shown instead.
    GtmUtils.addEcommerceImpressionInformation(categoryTitle);
    if (!ConnectivityHelper.isNetworkAvailable()) {
      launchOfflinePopup(context);
    } else {
      // MY_LIST and RENTED are reported as user-menu destinations, with a USER screen event plus a
      // menu event. Every other type gets only a CATEGORY screen event. The type must be non-null
      // because equals is called on it.
      if (type.equals(CategoryContentType.MY_LIST) || type.equals(CategoryContentType.RENTED)) {
        GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.USER, GTMHelper.getInstance().getStringLabel(categoryTitle));
        GtmUtils.pushMenuEvent(GTMHelper.Category.USER_MENU, GTMHelper.getInstance().getStringLabel(categoryTitle));
      } else {
        GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.CATEGORY,
            GTMHelper.getInstance().getStringLabel(categoryTitle));
      }
      Crashlytics.log("Opening category grid of " + categoryTitle);
      context.startActivity(
          CategoryContentActivity.newInstance(context, categoryLayout, type, gtmCategoryLabel, categoryTitle));
    }
  }

  public void openTeamDetailsActivity(Context context, Team team) {
    if (!ConnectivityHelper.isNetworkAvailable()) {
      launchOfflinePopup(context);
    } else {
      // Team pages are reported under the HOME screen name, labelled with the team title.
      GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.HOME, GTMHelper.getInstance().getStringLabel(team.getTitle()));
      Crashlytics.log("Opening team details: " + team.getTitle());
      context.startActivity(TeamDetailsActivity.newInstance(context, team));
    }
  }

  /**
   * Shorter form that always asks for the parental PIN check, because it passes false for
   * bypassParentalPin.
   */
  public void openPlayerActivity(Context context, Content content, boolean openAsTrailer,
      OnPurchaseListener onPurchaseListener, OnStopContentNeededListener onStopContentNeededListener) {
    openPlayerActivity(context, content, openAsTrailer, onPurchaseListener, onStopContentNeededListener, false);
  }

  /**
   * While casting is active, it goes straight to the streaming route. Otherwise it looks up the
   * download for this content and the current user. A missing download, or one whose license has
   * expired, also falls back to streaming, and that route checks connectivity itself. A valid
   * download is passed to checkShownFirstPlayOnDownloadModal, which decides what to show.
   */
  public void openOfflinePlayerActivity(Context context, Content content) {
    if (CastStatus.getInstance().getCastStatus()) {
      openPlayerActivity(context, content, false, null, null);
    } else {
      DownloadInfo downloadInfo = DownloadsManager.getInstance()
          .getDownloadsFromContentAndUser(content, AuthorizationManager.getInstance().getUser());
      // The || short-circuits, so getLicense is called only when a download exists.
      if (downloadInfo == null || downloadInfo.getLicense()
          .getExpired()) {
        Timber.w("openOfflinePlayerActivity: opening player without a download associated");
        openPlayerActivity(context, content, false, null, null);
      } else {
        DownloadsManager.getInstance()
            .checkShownFirstPlayOnDownloadModal(downloadInfo, context, false);
      }
    }
  }

  /**
   * Plays the local file only when the download has Media and DRMHandler confirms a license for
   * the asset's PRMContentID. If not, the method returns without any message. The local URI and
   * the media's bookmark go to the player, which is started for a REVIEW_NEEDED result, so the
   * Context must be an Activity.
   */
  public void playDownload(DownloadInfo download, Context context) {
    Media media = download.getMedia();
    if (media != null && DRMHandler.getInstance()
        .checkLicense(download.getDownload()
            .getAsset()
            .getPRMContentID())) {
      ((Activity) context).startActivityForResult(
          PlayerActivity.newInstance(context, media.getContent(), download.getDownload()
              .getlocalURI(), false, false, false, true, media.getBookMark()), RequestCodes.REVIEW_NEEDED.ordinal());
    }
  }

  /**
   * Checks in order: connectivity first, then an expired download for the current user on the
   * device, which is handed to tryPlayExpiredDownload with every argument. Only after both checks
   * does it fall through to trailer or authorized playback.
   */
  public void openPlayerActivity(Context context, Content content, boolean openAsTrailer,
      OnPurchaseListener onPurchaseListener, OnStopContentNeededListener onStopContentNeededListener,
      boolean bypassParentalPin) {
    if (!ConnectivityHelper.isNetworkAvailable()) {
      launchOfflinePopup(context);
    } else if (DownloadsManager.getInstance()
        .isExpiredDownloadInDevice(AuthorizationManager.getInstance()
            .getUser(), content)) {
      DownloadsManager.getInstance()
          .tryPlayExpiredDownload(context, content, openAsTrailer, onPurchaseListener, onStopContentNeededListener,
              bypassParentalPin);
    } else {
      Crashlytics.log("Opening player for " + content.getTitle());
      // Trailers skip PlayerAuthManager entirely. When casting, the content is cast to Movie to
      // read the trailer URI, so cast trailers need a Movie instance.
      if (openAsTrailer) {
        if (CastStatus.getInstance()
            .getCastStatus()) {
          // The cast object is built asynchronously. On success it loads on the remote device, and
          // on error castBuildError reports it using the same Context.
          CastStatus.getInstance()
              .buildTrailerCastObject(((Movie) content).getTrailerUri(), content)
              .subscribe(castObject -> CastStatus.getInstance().loadRemoteMedia(context, castObject),
                  error -> CastStatus
                      .castBuildError(context, error));
        } else {
          ((Activity) context).startActivityForResult(
              PlayerActivity.newInstance(context, content, true, false, false),
              RequestCodes.REVIEW_NEEDED.ordinal());
        }
      } else {
        // The permission check calls back into this listener. canPlay and canPlayPinChecked differ
        // only in the third boolean passed to PlayerActivity.newInstance, which is true after a
        // PIN check. onError is empty, so a refused permission causes no navigation from this
        // class.
        new PlayerAuthManager(context).checkPermission(content, new PlayerAuthManagerListener() {
              @Override
              public void canPlay(CDNResult cdnResult, ContentProduct contentProduct) {
                // Shadows the method's parameter: the player and the cast object use the content
                // carried by the ContentProduct the check returned, not the argument.
                Content content = contentProduct.getContent();
                if (CastStatus.getInstance()
                    .getCastStatus()) {
                  CastStatus.getInstance()
                      .buildCastObject(cdnResult.getSrc(), contentProduct)
                      .subscribe(castObject -> CastStatus.getInstance().loadRemoteMedia(context, castObject),
                          error -> CastStatus
                              .castBuildError(context, error));
                } else {
                  ((Activity) context).startActivityForResult(
                      PlayerActivity.newInstance(context, content, cdnResult.getSrc(), false,
                          ProductHelper.isRented(contentProduct.getProduct()), false, false, 0),
                      RequestCodes.REVIEW_NEEDED.ordinal());

                }
              }

              @Override
              public void canPlayPinChecked(CDNResult cdnResult, ContentProduct contentProduct) {
                Content content = contentProduct.getContent();
                if (CastStatus.getInstance()
                    .getCastStatus()) {
                  CastStatus.getInstance()
                      .buildCastObject(cdnResult.getSrc(), contentProduct)
                      .subscribe(castObject -> CastStatus.getInstance().loadRemoteMedia(context, castObject),
                          error -> CastStatus
                              .castBuildError(context, error));
                } else {
                  ((Activity) context).startActivityForResult(
                      PlayerActivity.newInstance(context, content, cdnResult.getSrc(), false,
                          ProductHelper.isRented(contentProduct.getProduct()), true, false, 0),
                      RequestCodes.REVIEW_NEEDED.ordinal());
                }
              }

              @Override
              public void onError() {
              }
            }, onPurchaseListener, bypassParentalPin,
            onStopContentNeededListener
        );
      }
    }
  }

  /**
   * When playerAuthListener is null, a default listener is used: it casts or starts PlayerActivity
   * and leaves the interrupt, canKeepOnPlaying and both onError callbacks empty. A caller-supplied
   * listener replaces it completely, so no navigation happens here in that case. enablePin and
   * enableCast are passed unchanged to LivePlayerAuthManager.
   */
  public void openLivePlayerActivity(Context context, LiveContent liveContent,
      LivePlayerAuthManagerListener playerAuthListener, OnPurchaseListener onPurchaseListener,
      OnStopContentNeededListener onStopContentNeededListener, boolean enablePin, boolean enableCast) {
    if (!ConnectivityHelper.isNetworkAvailable()) {
      launchOfflinePopup(context);
    } else {
      Crashlytics.log("Opening live player for " + liveContent.getTitle());
      Intent intent = new Intent(context, PlayerActivity.class);
      intent.putExtra("content", liveContent);
      new LivePlayerAuthManager(context).checkPermission(liveContent,
          playerAuthListener == null ? new LivePlayerAuthManagerListener() {

            @Override
            public void interruptLiveContent() {

            }

            @Override
            public void onError(ContentPlayPermissionStatus error) {

            }

            @Override
            public void canKeepOnPlaying(boolean newLockedStateSubscribtion) {

            }

            @Override
            public void canPlay(CDNResult cdnResult, ContentProduct contentProduct) {
              Content content = contentProduct.getContent();

              if (CastStatus.getInstance()
                  .getCastStatus()) {
                CastStatus.getInstance()
                    .buildCastObject(cdnResult.getSrc(), contentProduct)
                    .subscribe(obj -> CastStatus.getInstance().loadRemoteMedia(context, obj),
                        error -> CastStatus.castBuildError(context, error));
              } else {
                ((Activity) context).startActivityForResult(
                    PlayerActivity.newInstance(context, content, cdnResult.getSrc(), false, false, false, false, 0),
                    RequestCodes.REVIEW_NEEDED.ordinal());
              }
            }

            @Override
            public void canPlayPinChecked(CDNResult cdnResult, ContentProduct contentProduct) {
              Content content = contentProduct.getContent();

              if (CastStatus.getInstance()
                  .getCastStatus()) {
                CastStatus.getInstance()
                    .buildCastObject(cdnResult.getSrc(), contentProduct)
                    .subscribe(obj -> CastStatus.getInstance().loadRemoteMedia(context, obj),
                        error -> CastStatus.castBuildError(context, error));
              } else {
                ((Activity) context).startActivityForResult(
                    PlayerActivity.newInstance(context, content, cdnResult.getSrc(), false, false, true, false, 0),
                    RequestCodes.REVIEW_NEEDED.ordinal());
              }
            }

            @Override
            public void onError() {
            }
          }
              : playerAuthListener,
          onPurchaseListener,
          enablePin,
          enableCast,
          onStopContentNeededListener
      );
    }
  }

  /**
   * Login variants share one pattern: an Activity context starts for a result, any other context
   * gets a plain start, and the LOGIN screen event is pushed after starting.
   */
  public void openLoginActivity(Context context) {
    if (!ConnectivityHelper.isNetworkAvailable()) {
      launchOfflinePopup(context);
    } else {
      Intent intent = new Intent(context, LoginActivity.class);
      if (context instanceof Activity) {
        ((Activity) context).startActivityForResult(intent, RequestCodes.LOGIN.ordinal());
      } else {
        context.startActivity(intent);
      }
      GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.LOGIN);
    }
  }

  /**
   * The Context is cast to Activity without a check, so this form only works with an Activity
   * caller that supplies its own request code.
   */
  public void openLoginActivity(Context context, int requestCode) {
    if (!ConnectivityHelper.isNetworkAvailable()) {
      launchOfflinePopup(context);
    } else {
      Intent intent = new Intent(context, LoginActivity.class);
      ((Activity) context).startActivityForResult(intent, requestCode);
      GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.LOGIN);
    }
  }

  /**
   * Passes the content under "loginContent" so the login screen receives the item the user tried
   * to reach.
   */
  public void openLoginActivity(Context context, Content content) {
    if (!ConnectivityHelper.isNetworkAvailable()) {
      launchOfflinePopup(context);
    } else {
      Intent intent = new Intent(context, LoginActivity.class);
      intent.putExtra("loginContent", content);
      if (context instanceof Activity) {
        ((Activity) context).startActivityForResult(intent, RequestCodes.LOGIN.ordinal());
      } else {
        context.startActivity(intent);
      }
      GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.LOGIN);
    }
  }

  /**
   * Passes the tab id string under "LoginMyVideos".
   */
  public void openLoginActivity(Context context, String tabMyVideosId) {
    if (!ConnectivityHelper.isNetworkAvailable()) {
      launchOfflinePopup(context);
    } else {
      Intent intent = new Intent(context, LoginActivity.class);
      intent.putExtra("LoginMyVideos", tabMyVideosId);
      if (context instanceof Activity) {
        ((Activity) context).startActivityForResult(intent, RequestCodes.LOGIN.ordinal());
      } else {
        context.startActivity(intent);
      }
      GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.LOGIN);
    }
  }

  /**
   * Opens the store listing for the given package through ACTION_VIEW with no connectivity check;
   * the system chooses which app handles the link.
   */
  public void openPlayStore(Context context, String appPackageName) {
    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
  }

  /**
   * Delegates with isFirstLogin set to false.
   */
  public void openHomeActivity(Context context, Intent intent) {
    openHomeActivity(context, intent, false);
  }

  /**
   * NEW_TASK together with CLEAR_TASK replaces the whole task with HomeActivity, so Back does not
   * return to earlier screens. The incoming intent's action and data are copied so deep links
   * reach the home screen. Its "deep_link_extras" bundle is forwarded and is null if the incoming
   * intent lacks it. The incoming intent must be non-null.
   */
  public void openHomeActivity(Context context, Intent intent, boolean isFirstLogin) {
    Intent homeActivityIntent = new Intent(context, HomeActivity.class);
    homeActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    homeActivityIntent.setAction(intent.getAction());
    homeActivityIntent.setData(intent.getData());
    homeActivityIntent.putExtra("deep_link_extras", intent.getBundleExtra("deep_link_extras"));
    homeActivityIntent.putExtra("firstLogin", isFirstLogin);
    context.startActivity(homeActivityIntent);
  }

  /**
   * Uses the same task-clearing flags and copies action and data like openHomeActivity, but does
   * not forward "deep_link_extras" or a first-login flag.
   */
  public void openWalkThroughMultitelei(Context context, Intent intent) {
    Intent homeActivityIntent = new Intent(context, WalkthoughMultiteleiActivity.class);
    homeActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    homeActivityIntent.setAction(intent.getAction());
    homeActivityIntent.setData(intent.getData());
    context.startActivity(homeActivityIntent);
  }

  /**
   * Same task reset as the other entry screens, copying only action and data from the incoming
   * intent.
   */
  public void openWalkThrough(Context context, Intent intent) {
    Intent walkThroughIntent = new Intent(context, WalkThroughActivity.class);
    walkThroughIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    walkThroughIntent.setAction(intent.getAction());
    walkThroughIntent.setData(intent.getData());
    context.startActivity(walkThroughIntent);
  }

  /**
   * Delegates with isCategoryFromDeepLink set to false.
   */
  public void openCategoryActivity(Context context, CategoryObject categoryObject) {
    openCategoryActivity(context, categoryObject, false);
  }

  public void openCategoryActivity(Context context, CategoryObject categoryObject, boolean isCategoryFromDeepLink) {
    if (!ConnectivityHelper.isNetworkAvailable()) {
      launchOfflinePopup(context);
    } else {
      // The label uses CategoryObject.getTitle with the Context, so the title is resolved before
      // the category screen is built.
      GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.HOME,
          GTMHelper.getInstance().getStringLabel(categoryObject.getTitle(context)));
      context.startActivity(CategoryActivity.newInstance(context, categoryObject, isCategoryFromDeepLink));
    }
  }

  public void openLiveActivity(Context context) {
    if (!ConnectivityHelper.isNetworkAvailable()) {
      launchOfflinePopup(context);
    } else {
      GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.HOME,
          GTMHelper.getInstance().getStringLabel(context.getResources().getString(R.string.home_drawer_live)));
      // LiveActivity.newInstance builds the intent, and this route adds nothing to it.
      Intent intent = LiveActivity.newInstance(context);
      context.startActivity(intent);
    }
  }

  public void openShareOptions(Context context, Content content) {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    // Falls back to the PRODUCTION host when the current endpoint reports a null host, so shared
    // links always contain a host.
    String host = NetApiEndpoints.getEndPoint()
        .getHost() != null ? NetApiEndpoints.getEndPoint()
        .getHost() : NetApiEndpoints.PRODUCTION.getHost();
    // Each content type formats its own share text from the title, host, a path made by
    // ConverterHelper.textToPath and the content id. Content of any other type gets no EXTRA_TEXT,
    // but the chooser still opens.
    if (content instanceof Movie) {
      intent.putExtra(Intent.EXTRA_TEXT, context.getResources()
          .getString(R.string.all_share_movie_text, content.getTitle(), host,
              ConverterHelper.textToPath(content.getTitle()), content.getId()));
    } else if (content instanceof TvShow) {
      intent.putExtra(Intent.EXTRA_TEXT, context.getResources()
          .getString(R.string.all_share_tvshow_text, content.getTitle(), host,
              ConverterHelper.textToPath(content.getTitle()), content.getId()));
    } else if (content instanceof Episode) {
      // Episodes use the series title both for the text and for the path slug, and convert season
      // and episode numbers to strings for the format arguments.
      intent.putExtra(Intent.EXTRA_TEXT, context.getResources()
          .getString(R.string.all_share_episode_text, ((Episode) content).getSeriesTitle(),
              String.valueOf(((Episode) content).getSeasonNumber()),
              String.valueOf(((Episode) content).getEpisodeNumber()), host,
              ConverterHelper.textToPath(((Episode) content).getSeriesTitle()), content.getId()));
    } else if (content instanceof LiveContent) {
      int messageIdResouce = -1;

      // The live status picks one of three texts (current, future or past), and the text is then
      // formatted with the first channel's name. A live item must therefore have at least one
      // channel.
      switch (((LiveContent) content).getLiveContentStatus()) {
        case LIVE:
          messageIdResouce = R.string.all_share_livecontent_current_text;
          break;
        case FUTURE:
          messageIdResouce = R.string.all_share_livecontent_future_text;
          break;
        case PAST:
          messageIdResouce = R.string.all_share_livecontent_past_text;
          break;
      }

      intent.putExtra(Intent.EXTRA_TEXT,
          context.getResources()
              .getString(messageIdResouce, content.getTitle(), content.getTvChannel()
                      .get(0)
                      .getName(), host, ConverterHelper.textToPath(content.getTitle()),
                  content.getId())
      );
    }

    // Wraps the send intent in a chooser, so the app picker with the header title appears on every
    // share.
    context.startActivity(Intent.createChooser(intent, context.getResources()
        .getString(R.string.all_share_header_title)));
  }

  public void openMyVideos(Context context, MyVideosTab selectedTab) {
    Intent intent = new Intent(context, MyVideosActivity.class);
    // The selected tab travels under "tabId", and MyVideosActivity reads it from there.
    intent.putExtra("tabId", selectedTab);
    context.startActivity(intent);
  }

  /**
   * Sends a channel id only for SINGLE_CHANNEL content, taken from the first channel, and null
   * otherwise. The call is fire-and-forget: ObserverHelper applies the schedulers, success is only
   * logged at debug level and errors are logged, not rethrown.
   */
  public static void sendLearnAction(LearnActionType action, int progress, Content content) {
    String tvChannelId = content.getTvChannelType()
        .equals(Content.TvChannelType.SINGLE_CHANNEL) ? content.getTvChannel()
        .get(0)
        .getId() : null;
    RecommendationApi.getInstance()
        .sendLearnAction(progress, content.getId(), tvChannelId, action)
        .compose(ObserverHelper.getInstance().applySchedulers())
        .subscribe(response -> Timber.d("sendLearnAction: "),
            e -> Timber.e(e, "sendLearnAction: %s", e.getMessage()));
  }

  public void launchReviewPopup(Context context) {
    ReviewInfo reviewInfo = NetPreferenceManager.getInstance()
        .getReviewInfo();

    // Shows the dialog when no ReviewInfo is stored or when the stored one says it should be
    // displayed. It is skipped only when a saved ReviewInfo returns false.
    if (reviewInfo != null && !reviewInfo.shouldDisplayReviewDialog()) {
      Timber.d("Review should not be displayed");

    } else {
      AlertDialog alertDialog = new AlertDialog.Builder(context).create();
      // Not cancelable, so the dialog closes only through one of its two buttons, and each button
      // stores a choice.
      alertDialog.setCancelable(false);
      alertDialog.setTitle(R.string.review_dialog_title);
      alertDialog.setMessage(context.getResources()
          .getString(R.string.review_dialog_message));
      alertDialog
          .setButton(DialogInterface.BUTTON_POSITIVE, context.getResources()
                  .getString(R.string.review_dialog_positive),
              (dialog, witch) -> {
                // Saves true before opening the store page for this app's own package, so the
                // stored choice is recorded even if the store cannot be opened.
                NetPreferenceManager.getInstance()
                    .saveReviewInfo(true);
                ActivityRoutes.getInstance()
                    .openPlayStore(context, "br.com.lanvonix.now");
                dialog.dismiss();
              }
          );

      alertDialog
          .setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources()
                  .getString(R.string.review_dialog_negative),
              (dialog, witch) -> {
            // Saves false and closes. NetPreferenceManager's stored ReviewInfo is what controls
            // later displays.
            NetPreferenceManager.getInstance().saveReviewInfo(false);
            dialog.dismiss();
          });
      alertDialog.show();
    }
  }

  /**
   * Purchase and parental expansions use the same "Title" and "SwitchState" extras and differ only
   * in the activity they open.
   */
  public void openPurchaseSettingOptionExtended(Context context, SettingCustomSwitchStateType settingCustomSwitchStateType,
      String title) {
    Intent intent = new Intent(context, PurchaseCustomSwitchExpansionActivity.class);
    intent.putExtra("Title", title);
    intent.putExtra("SwitchState", settingCustomSwitchStateType);
    context.startActivity(intent);
  }

  public void openParentalSettingOptionExtended(Context context, SettingCustomSwitchStateType settingCustomSwitchStateType,
      String title) {
    Intent intent = new Intent(context, ParentalCustomSwitchExpansionActivity.class);
    intent.putExtra("Title", title);
    intent.putExtra("SwitchState", settingCustomSwitchStateType);
    context.startActivity(intent);
  }

  /**
   * Opens LoginActivity on its welcome fragment through the FRAGMENT_NAME constant, with a plain
   * start and no connectivity check.
   */
  public void openWelcomeActivity(Context context) {
    Intent welcomeActivityIntent = new Intent(context, LoginActivity.class);
    welcomeActivityIntent.putExtra(LoginActivity.FRAGMENT_NAME, LoginActivity.LOGIN_WELCOME_FRAGMENT);
    context.startActivity(welcomeActivityIntent);
  }

  /**
   * Hands any URL to the system through ACTION_VIEW. If no installed app can handle it,
   * startActivity throws ActivityNotFoundException.
   */
  public void openBrowseUrl(Context context, String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    context.startActivity(intent);
  }

  /**
   * Starts the smart TV intervention with no flags, analytics or connectivity check.
   */
  public void openInterventionTvActivity(Context context) {
    Intent interventionTvActivityIntent = new Intent(context, InterventionSmartTvActivity.class);
    context.startActivity(interventionTvActivityIntent);
  }

  public void openGotIntervention(Context context) {
    GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.GOT_INTERVENTION);
    Intent interventionTvActivityIntent = new Intent(context,
        InterventionGameOfThronesActivity.class);
    // With SINGLE_TOP, an instance already at the top of the task receives the intent through
    // onNewIntent instead of a second copy being created. The screen event is pushed before the
    // start call.
    interventionTvActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    context.startActivity(interventionTvActivityIntent);
  }
}
