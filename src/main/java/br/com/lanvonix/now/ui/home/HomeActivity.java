/*
 * Hosts the main screen: it turns each launch or re-launch intent into a home fragment plus, where
 * needed, a second screen opened on top. onNewIntent sorts intents into the new deep-link pattern,
 * the old bundle-based pattern or a plain launch, and each path ends in inflateCategoryFragment.
 * That method sets homeType and mainFragment and tags the fragment MAIN_FRAGMENT_ID so later
 * lookups can find it. The cameFromHome and areCarouselsLoaded flags are shared by onNewIntent,
 * onLoadEnd and onResume to decide when the intervention screen is shown. Drawer, login, logout
 * and activity-result callbacks forward their events to whichever fragment mainFragment holds.
 */
package br.com.lanvonix.now.ui.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.RequestCodes;
import br.com.lanvonix.now.TimeManager;
import br.com.lanvonix.now.appIndexing.AppIndexingHelper;
import br.com.lanvonix.now.appIndexing.UrlType;
import br.com.lanvonix.now.data.api.config.model.ConfigAvsClient;
import br.com.lanvonix.now.data.api.epg.EpgApi;
import br.com.lanvonix.now.data.api.model.CategoryLayout;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.data.api.model.LiveChannelAvailability;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.Movie;
import br.com.lanvonix.now.data.api.model.TvShow;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.data.api.user.ContractType;
import br.com.lanvonix.now.data.api.user.UserApi;
import br.com.lanvonix.now.data.avsApi.model.User;
import br.com.lanvonix.now.data.avsApi.model.UserKt;
import br.com.lanvonix.now.deepLink.DeepLinkHelper;
import br.com.lanvonix.now.helpers.ConnectivityHelper;
import br.com.lanvonix.now.dorsafen.download.DownloadsManager;
import br.com.lanvonix.now.playerAuth.LivePlayerAuthManager;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.ViewLocationType;
import br.com.lanvonix.now.ui.category.CarouselLoadListener;
import br.com.lanvonix.now.ui.category.CategoryFragment;
import br.com.lanvonix.now.ui.category.CategoryObject;
import br.com.lanvonix.now.ui.category.NoConnectionFragment;
import br.com.lanvonix.now.ui.category.OnFragmentResumeListener;
import br.com.lanvonix.now.ui.categoryContent.CategoryContentType;
import br.com.lanvonix.now.ui.component.contentGrid.OnContentGridListener;
import br.com.lanvonix.now.ui.content.carousels.CarouselExtraInfo;
import br.com.lanvonix.now.ui.details.DetailsChangeType;
import br.com.lanvonix.now.ui.drawer.DrawerFlavorActivity;
import br.com.lanvonix.now.ui.drawer.DrawerListItemView;
import br.com.lanvonix.now.ui.drawer.DrawerListListener;
import br.com.lanvonix.now.ui.drawer.HomeType;
import br.com.lanvonix.now.ui.drawer.LoginListener;
import br.com.lanvonix.now.ui.epg.LiveFragment;
import br.com.lanvonix.now.ui.epg.LiveListType;
import br.com.lanvonix.now.ui.filter.FilterManager;
import br.com.lanvonix.now.ui.filter.FilterType;
import br.com.lanvonix.now.ui.intervention.GotInterventionContext;
import br.com.lanvonix.now.ui.intervention.GotInterventionContextImpl;
import br.com.lanvonix.now.ui.live.banner.OnLiveClick;
import br.com.lanvonix.now.ui.myVideos.MyVideosTab;
import br.com.lanvonix.now.ui.player.ContentPlayPermissionStatus;
import br.com.lanvonix.now.ui.pushNotification.PinpointSettings;
import br.com.lanvonix.now.ui.search.FilterContentListener;
import br.com.lanvonix.now.ui.tagManager.AnalyticsDimensions;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.ErrorHandler;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class HomeActivity extends DrawerFlavorActivity implements OnFragmentResumeListener, OnLiveClick,
		FilterContentListener, OnContentGridListener, CarouselLoadListener {

	/**
	 * Bundle key for the ordinal of homeType; onCreate reads it back through HomeType.values(), so
	 * the enum order must not change between saving and restoring state.
	 */
	public static final String HOME_TYPE = "HOME_TYPE";
	private static final String CURRENT_FRAGMENT = "CurrentFragment";
	private static final String MAIN_FRAGMENT_ID = "MainFragment";
	/**
	 * The section now on screen; inflateCategoryFragment, onFragmentResume and state restore all
	 * overwrite it, and the toolbar, drawer and analytics read it.
	 */
	public HomeType homeType = HomeType.HOME;
	@BindView(R.id.balloon_intervention_active_smart_tv_card_view) CardView balloonInterventionCardView;
	@BindView(R.id.smart_tv_intervention_text_view_balloon) TextView interventionTextViewBalloon;
	@BindView(R.id.frame_close_intervention) LinearLayout frameCloseIntervention;
	@BindView(R.id.home_loading) FrameLayout homeLoading;
	@BindView(R.id.toolbar) Toolbar toolbar;

	private Activity activity;
	/**
	 * Fragment shown in activity_carousel_container; onBackPressed re-reads it by tag because a
	 * back-stack pop replaces it.
	 */
	private Fragment mainFragment;
	private MenuItem searchItem;

	/**
	 * Read from the "firstLogin" extra on every intent and false when that extra is absent.
	 */
	private Boolean isFirstLogin;
	/**
	 * False until an intervention has been handled on the home path; onNewIntent sets it true only
	 * for a plain launch that is online and not a first login.
	 */
	private boolean cameFromHome = false;
	/**
	 * Set by the first onLoadEnd call and never cleared, so onResume can tell whether the
	 * carousels have finished loading.
	 */
	private boolean areCarouselsLoaded = false;

	private GotInterventionContext gotInterventionContext = new GotInterventionContextImpl();

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		ButterKnife.bind(this);

		activity = this;
		setSupportActionBar(toolbar);
		setDrawerActionBar(getSupportActionBar());
		// On recreation the fragment manager restores the fragment itself, so only the reference
		// and homeType are recovered and the launch intent is not handled again.
		if (savedInstanceState != null) {
			mainFragment = getSupportFragmentManager().getFragment(savedInstanceState, CURRENT_FRAGMENT);
			// getInt returns 0 when the key is missing, which selects the first HomeType constant.
			homeType = HomeType.values()[savedInstanceState.getInt(HOME_TYPE)];
			setToolbarAndDrawer(homeType);
		} else {
			onNewIntent(getIntent());
		}
	}

	/**
	 * Also called from onCreate on a fresh start, so the first launch and later intents take the
	 * same routing. Whatever the branch, a logged-in user gets a check for the next pending
	 * download at the end.
	 */
	@Override protected void onNewIntent(Intent intent) {
		String action = intent.getAction();
		String dataString = intent.getDataString();
		isFirstLogin = intent.getBooleanExtra("firstLogin", false);

		if (Intent.ACTION_VIEW.equals(action) && dataString != null) {
			deepLinkHandler(intent, dataString);
		} else if (intent.getBundleExtra("deep_link_extras") != null) {
			deprecatedDeepLinkHandler(intent);
		} else {
			// Example: an online launch with firstLogin true gives cameFromHome false, which lets
			// onLoadEnd or onResume show the intervention later.
			cameFromHome = ConnectivityHelper.isNetworkAvailable() && !isFirstLogin;
			inflateCategoryFragment(HomeType.HOME, false);
			// Offline with at least one finished download for the logged-in user: the downloads
			// tab opens on top of the home fragment.
			if (!ConnectivityHelper.isNetworkAvailable() && AuthorizationManager.getInstance().getUser() != null && DownloadsManager.getInstance().hasSuccessfulDownload(AuthorizationManager.getInstance().getUser())) {
				ActivityRoutes.getInstance().openMyVideos(this, MyVideosTab.BAIXADOS);
			} else if (ConnectivityHelper.isNetworkAvailable() && AuthorizationManager.getInstance().getUser() != null && AuthorizationManager.getInstance().getUser().getContractType().isClaroMovel()) {
				ActivityRoutes.getInstance().openCategoryActivity(this, new CategoryObject(UrlType.CLAROVIDEO), isFirstLogin);
			}
			// The expired-voucher check runs only on a plain launch, not when a deep link opened
			// the activity.
			checkVoucherExpired();
		}
		if (AuthorizationManager.getInstance().getUser() != null) {
			DownloadsManager.getInstance().checkForNextDownload(false);
		}
	}

	/**
	 * Slides the view horizontally over 1000 ms: it shows by moving from 1500 px to 0 and hides by
	 * moving from 0 to 1500 px. The view is set to GONE only once the hide animation ends, so it
	 * stays visible while it slides out.
	 */
	private void animateInterventationBalloon(final boolean show, final View view) {
		// The 0,0 values are placeholders; setFloatValues below replaces them for both directions.
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationX", 0, 0);
		if (show) {
			anim.setFloatValues(1500f, 0);
		} else {
			anim.setFloatValues(0, 1500f);
		}
		anim.addListener(new AnimatorListenerAdapter() {
			@Override public void onAnimationEnd(Animator animation) {
				if (!show) {
					view.setVisibility(View.GONE);
				}
				super.onAnimationEnd(animation);
			}
		});
		anim.setDuration(1000);
		anim.start();
	}

	/**
	 * Shows the balloon only if its preference flag is still false and the remote config has the
	 * tooltip's smart-TV setting enabled. Both preference flags are set as soon as it shows, so
	 * later calls to this method skip it.
	 */
	private void showInterventionBalloon() {
		boolean smartTvInterventation = NetPreferenceManager.getInstance().showSmartTvInterventation();
		ConfigAvsClient configAvsModel = NetPreferenceManager.getInstance().getApiConfigSettings();

		if (!smartTvInterventation && configAvsModel != null && configAvsModel.getTooltip() != null && configAvsModel.getTooltip().getSmartTv()) {
			balloonInterventionCardView.setVisibility(View.VISIBLE);
			animateInterventationBalloon(true, balloonInterventionCardView);

			NetPreferenceManager.getInstance().setSmartTvInterventationActivateSmart(true);
			NetPreferenceManager.getInstance().setSmartTvInterventation(true);

			// Tapping the text hides the balloon and opens the intervention screen; the close
			// frame only hides it.
			interventionTextViewBalloon.setOnClickListener(v -> {
				animateInterventationBalloon(false, balloonInterventionCardView);
				ActivityRoutes.getInstance().openInterventionTvActivity(this);
			});

			frameCloseIntervention.setOnClickListener(v -> animateInterventationBalloon(false, balloonInterventionCardView));
		}
	}

	/**
	 * Runs on every start, but showInterventionBalloon skips the balloon once its preference flag
	 * is set.
	 */
	@Override protected void onStart() {
		super.onStart();
		if (AuthorizationManager.getInstance().getUser() != null) {
			showInterventionBalloon();
		}
	}

	/**
	 * Covers the case where the carousels loaded while another screen was on top, e.g. a first
	 * login that opened the contract category. When the user returns, the intervention shows and
	 * cameFromHome flips to true, so this branch runs at most once.
	 */
	@Override protected void onResume() {
		super.onResume();

		if (!cameFromHome && areCarouselsLoaded) { // Show intervention once the carousels have loaded
			gotInterventionContext.showIntervention(this);
			cameFromHome = true;
		}
	}

	/**
	 * Called when the carousels finish loading. With cameFromHome true the intervention shows only
	 * on the first load. With it false, it shows for a logged-in user whose contract-type flag is
	 * not set, on every call. Both paths then mark the carousels as loaded.
	 */
	@Override public void onLoadEnd() {
		if (cameFromHome && !areCarouselsLoaded) {
			gotInterventionContext.showIntervention(this);
		} else if (!cameFromHome && AuthorizationManager.getInstance().getUser() != null && !AuthorizationManager.getInstance().getUser().getContractType().isClaroMovel()) {
			gotInterventionContext.showIntervention(this);
		}
		areCarouselsLoaded = true;
	}

	/**
	 * Requires a logged-in user because the user is dereferenced without a check; callers test for
	 * null first. True when the expiration instant is strictly before the current time given by
	 * TimeManager.
	 */
	private boolean hasVoucherExpired() {
		Date dateExpires = new Date(AuthorizationManager.getInstance().getUser().getExpirationDate());
		return dateExpires.getTime() < TimeManager.getInstance().getCurrentDateTime().getMillis();
	}

	/**
	 * Handles the new pattern, where the data URI is parsed into a UrlType. CategoryObject decides
	 * which group it falls into. Every group inflates a home fragment first, so the activity has
	 * content under any screen opened on top.
	 */
	private void deepLinkHandler(Intent intent, String dataString) {
		Crashlytics.log("User came from a DeepLink - new pattern");

		UrlType deepLinkType = DeepLinkHelper.getType(dataString);
		CategoryObject categoryObject = new CategoryObject(deepLinkType);

		switch (categoryObject.getContentReceived()) {
			case HOME_TYPE:
				// Setting the GUIDE subtype before inflating makes the live section open
				// LiveFragment on the guide list.
				if (deepLinkType == UrlType.LIVE) {
					categoryObject.getHomeType().setSubtype(LiveListType.GUIDE);
				}
				inflateCategoryFragment(categoryObject.getHomeType(), false);
				switch (deepLinkType) {
					case MOVIE:
					case TVSHOW:
					case EPISODE:
					case TRAILER:
					case PLAYER:
						ActivityRoutes.getInstance().openDetailsActivity(this, deepLinkType);
						break;

					case LIVE:
						ActivityRoutes.getInstance().openDetailsActivity(this, deepLinkType);
						break;

					case LIVE_PLAYER:
						// The live player needs a session; a logged-out user only gets a toast.
						if (isUserLogged()) {

							// Only the id, taken from the link path, is set; the availability
							// request returns the channel with its current live content.
							LiveChannel channel = new LiveChannel();
							channel.setId(deepLinkType.getPath());

							getChannelAvailability(channel).subscribe(channelReceived -> {
								LiveContent liveContent = channelReceived.getCurrentLiveContent();
								ActivityRoutes.getInstance().openLivePlayerActivity(this, liveContent, null, null, null, false, false);
								// The alert analytics event is sent only when the link came from a
								// reminder, marked by deepLinkOrigin "sentFromReminder" in the
								// extras.
								if (intent.getBundleExtra("deep_link_extras") != null && "sentFromReminder".equals(intent.getBundleExtra("deep_link_extras").getString("deepLinkOrigin"))) {
									GtmUtils.pushContentEvent(GTMHelper.Category.PLAY_LIVE_FROM_ALERT, GTMHelper.getInstance().getContentLabel(liveContent));
								}

							}, throwable -> {
								Timber.e(throwable, "deepLinkHandler: %s", throwable.getMessage());
								ErrorHandler.showToastErrorMessage(this, getString(R.string.deeplink_live_request_error));
							});

						} else {
							ErrorHandler.showToastErrorMessage(this, getString(R.string.deeplink_open_live_player_logged_out));
						}
						break;

					case DOWNLOAD:
						if (AuthorizationManager.getInstance().getUser() != null) {
							ActivityRoutes.getInstance().openMyVideos(this, MyVideosTab.BAIXADOS);
						} else {
							// The "LoginMyVideos" extra name matches the check in onActivityResult
							// that opens the downloads tab after a successful login.
							ActivityRoutes.getInstance().openLoginActivity(this, "LoginMyVideos");
						}
						break;
				}
				break;

			case APP:
				inflateCategoryFragment(HomeType.HOME, false);

				// Picks which external package to open from the link type.
				String packageText = deepLinkType == UrlType.KIDS_APP ? "br.com.net.nowkids" : "br.com.net.netapp";
				// If the package is not installed, getLaunchIntentForPackage returns null and
				// startActivity throws, so the catch opens that package's store page instead.
				try {
					startActivity(getPackageManager().getLaunchIntentForPackage(packageText));
				} catch (Exception e) {
					ActivityRoutes.getInstance().openPlayStore(this, packageText);
				}
				break;

			case CATEGORY:
			case LINK:
			case CONTENT:
				inflateCategoryFragment(HomeType.HOME, false);
				ActivityRoutes.getInstance().openCategoryActivity(this, categoryObject);
				break;

			case MOVIE_CATEGORY:
				inflateCategoryFragment(HomeType.HOME, false);
				// The link path is passed as the grid's source; movie and TV-show grids differ
				// only in the layout constant.
				ActivityRoutes.getInstance().openCategoryGridActivity(this, CategoryLayout.MOVIES, CategoryContentType.LINK, deepLinkType.getPath(), null);
				break;
			case TVSHOW_CATEGORY:
				inflateCategoryFragment(HomeType.HOME, false);
				ActivityRoutes.getInstance().openCategoryGridActivity(this, CategoryLayout.TV, CategoryContentType.LINK, deepLinkType.getPath(), null);
				break;
		}

	}

	/**
	 * Handles the older format, where the "content" extra holds pipe-separated fields: type|id, or
	 * type|id|seriesId for episodes. Example: "Episode|42|7" is lowercased to "episode" and gives
	 * an Episode with id 42 and series id 7. Every branch ends by inflating the home fragment.
	 */
	private void deprecatedDeepLinkHandler(Intent intent) {
		Crashlytics.log("User came from a DeepLink - old pattern");

		String deepLinkContent = intent.getBundleExtra("deep_link_extras").getString("content");
		if (!TextUtils.isEmpty(deepLinkContent)) {
			// The pipe is escaped because split takes a regular expression. The switch indexes
			// fields 1 and 2 without checking, so the string needs enough fields for its type.
			List<String> infos = Arrays.asList(deepLinkContent.split("\\|"));
			Content content = new Content();

			// An unrecognised type keeps the plain Content, whose id is not set, so the null-id
			// check below skips straight to the home screen.
			switch (infos.get(0).toLowerCase()) {
				case "movie":
					content = new Movie();
					content.setId(infos.get(1));
					break;

				case "tvshow":
					content = new TvShow();
					content.setId(infos.get(1));
					break;

				case "episode":
					content = new Episode();
					content.setId(infos.get(1));
					((Episode) content).setSeriesId(infos.get(2));
					break;

				case "liveepisode":
				case "livecontent":
					content = new LiveContent();
					content.setId(infos.get(1));
					break;
			}

			inflateCategoryFragment(HomeType.HOME, false);

			if (content.getId() != null) {
				if (content instanceof LiveContent) {
					// Live content is first resolved through the schedule-details call and then
					// played. Unlike the new pattern, the alert analytics event is always sent,
					// and errors are only logged.
					getLiveContentDetails((LiveContent) content).subscribe(liveContentReceived -> {
						ActivityRoutes.getInstance().openLivePlayerActivity(this, liveContentReceived, null, null, null, false, false);
						GtmUtils.pushContentEvent(GTMHelper.Category.PLAY_LIVE_FROM_ALERT, GTMHelper.getInstance().getContentLabel(liveContentReceived));
					}, throwable -> {
						Timber.e(throwable, "onNewIntent error: %s", throwable.getMessage());
					});
				} else {
					ActivityRoutes.getInstance().openDetailsActivity(this, content);
				}
			}
		} else {
			inflateCategoryFragment(HomeType.HOME, false);
		}
	}

	@Override protected void onStop() {
		// Closes the app-indexing page before the activity stops.
		AppIndexingHelper.getInstance().endingIndexingPage();
		super.onStop();
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putFragment only accepts a fragment attached to this fragment manager, so a detached or
		// missing one is not saved and onCreate gets null for it.
		if (mainFragment != null && mainFragment.isAdded()) {
			getSupportFragmentManager().putFragment(outState, CURRENT_FRAGMENT, mainFragment);
		}
		outState.putInt(HOME_TYPE, homeType.ordinal());
	}

	/**
	 * The search item only exists from here on, so setToolbarAndDrawer runs again to apply search
	 * visibility for the current homeType.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_home, menu);

		this.searchItem = menu.findItem(R.id.action_search);
		this.searchItem.setOnMenuItemClickListener(menuItem -> {
			ActivityRoutes.getInstance().openSearchActivity(activity);
			return true;
		});

		addCastToMenu(menu);
		setToolbarAndDrawer(homeType);

		return true;
	}

	/**
	 * Records homeType and sends the screen event before choosing a fragment. MY_VIDEOS opens a
	 * separate activity and returns without a transaction, keeping the previous fragment but with
	 * homeType already set to MY_VIDEOS.
	 */
	private void inflateCategoryFragment(HomeType homeType, boolean shouldAddToBackStack) {
		Crashlytics.log("Opening home: " + homeType.name());

		this.homeType = homeType;
		sendGTMEvent(homeType);
		if (homeType == HomeType.LIVE) {
			mainFragment = LiveFragment.newInstance((LiveListType) homeType.getSubtype());
		} else if (homeType == HomeType.MY_VIDEOS) {
			if (!ConnectivityHelper.isNetworkAvailable()) {
				ActivityRoutes.getInstance().openMyVideos(this, MyVideosTab.BAIXADOS);
			} else {
				ActivityRoutes.getInstance().openMyVideos(this, MyVideosTab.MINHA_LISTA);
			}
			return;
		} else if (homeType == HomeType.HOME && !ConnectivityHelper.isNetworkAvailable() && NetPreferenceManager.getInstance().getHomeCache() == null) {
			NoConnectionFragment noConnectionFragment = NoConnectionFragment.newInstance();
			// The retry listener re-runs this method with the same arguments, replacing the
			// no-connection screen once it succeeds.
			noConnectionFragment.setNoConnectionListener(() -> inflateCategoryFragment(homeType, shouldAddToBackStack));
			mainFragment = noConnectionFragment;
		} else {
			mainFragment = CategoryFragment.newInstance(new CategoryObject(homeType));
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		//If Home is activated as non-backable, then everything else should be backable
		if (shouldAddToBackStack && !(mainFragment instanceof NoConnectionFragment)) {
			transaction.addToBackStack(null);
		}
		// replace with the shared tag is what lets onUserContentFilterClick and onBackPressed find
		// the current fragment by tag.
		transaction.replace(R.id.activity_carousel_container, mainFragment, MAIN_FRAGMENT_ID).commit();
	}

	/**
	 * The screen name depends on whether the user-content filter is on; the label comes from
	 * homeType.
	 */
	private void sendGTMEvent(HomeType homeType) {
		if (AuthorizationManager.getInstance().getFilterUserContent()) {
			GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.HOME_USER_CONTENT, GTMHelper.getInstance().getHomeTypeLabel(homeType, getBaseContext()));
		} else {
			GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.HOME, GTMHelper.getInstance().getHomeTypeLabel(homeType, getBaseContext()));
		}
	}

	/**
	 * Also called before the menu exists (from onCreate's restore path), which is why
	 * setSearchVisible ignores a null search item.
	 */
	public void setToolbarAndDrawer(HomeType homeType) {
		getDrawerListFragment().setDrawerIndicator(homeType);

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			switch (homeType) {
				case LIVE:
					setSearchVisible(false);
					ab.setCustomView(null);
					ab.setTitle(homeType.getTitle(this));
					ab.setDisplayShowCustomEnabled(false);
					ab.setSubtitle(null);
					break;
				// The home section shows a full-size inflated logo view instead of a text title.
				case HOME:
					setSearchVisible(true);
					LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View customView = mInflater.inflate(R.layout.home_logo, null);
					ab.setTitle(null);
					ab.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
					ab.setDisplayShowCustomEnabled(true);
					break;
				default:
					setSearchVisible(true);
					ab.setCustomView(null);
					ab.setTitle(homeType.getTitle(this));
					ab.setDisplayShowCustomEnabled(false);
					ab.setSubtitle(null);
			}
		}
	}

	/**
	 * Does nothing until onCreateOptionsMenu has stored the search item.
	 */
	public void setSearchVisible(boolean visible) {
		if (searchItem != null) {
			searchItem.setVisible(visible);
		}
	}

	/**
	 * Hides the balloon first, even when it is not showing. Offline, only HOME and MY_VIDEOS can
	 * open; other items show the offline popup. Sections opened from the drawer go on the back
	 * stack.
	 */
	@Override public void onDrawerItemClick(DrawerListItemView drawerListItemView, HomeType homeType) {

		animateInterventationBalloon(false, balloonInterventionCardView);

		super.onDrawerItemClick(drawerListItemView, homeType);
		if (!ConnectivityHelper.isNetworkAvailable() && homeType != HomeType.HOME && homeType != HomeType.MY_VIDEOS) {
			ActivityRoutes.getInstance().launchOfflinePopup(this);
		} else {
			GtmUtils.pushMenuEvent(GTMHelper.Category.MAIN_MENU, GTMHelper.getInstance().getStringLabel(homeType.getTitle(this)));
			inflateCategoryFragment(homeType, true);
		}
	}

	/**
	 * Saves the switch state and resets the filter sub-items before the parent and the tagged
	 * fragment react. The screen event is sent again at the end because its screen name depends on
	 * the new filter state.
	 */
	@Override public void onUserContentFilterClick(View checked) {
		AuthorizationManager.getInstance().setFilterUserContent(((SwitchCompat) checked).isChecked());
		FilterManager.getInstance().setDefaultContentSubItens();

		super.onUserContentFilterClick(checked);

		try {
			((DrawerListListener) getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT_ID)).onUserContentFilterClick(checked);
		} catch (ClassCastException e) {
			// A fragment that cannot handle the filter change is a hard failure, with a message
			// naming the required interface.
			throw new ClassCastException("mainFragment must implement DrawerListListener");
		}

		sendGTMEvent(homeType);
	}

	/**
	 * Hides the balloon, lets the parent clear the session, passes the logout to a fragment that
	 * listens for it, and then refreshes the drawer indicator for the current section.
	 */
	@Override public void onLogout() {
		if (balloonInterventionCardView.getVisibility() == View.VISIBLE) {
			animateInterventationBalloon(false, balloonInterventionCardView);
		}

		setupUserLogout();

		if (mainFragment instanceof LoginListener) {
			((LoginListener) mainFragment).onLogout();
		}

		getDrawerListFragment().setDrawerIndicator(homeType);
	}

	/**
	 * Shows the modal only to voucher users whose voucher has expired, and only when the
	 * preference manager's presented time is at or before now.
	 */
	private void checkVoucherExpired() {
		if (AuthorizationManager.getInstance().getUser() != null && AuthorizationManager.getInstance().getUser().getContractType() == ContractType.VOUCHER) {
			if (hasVoucherExpired() && NetPreferenceManager.getInstance().expiredVoucherModalPresentedTime() <= TimeManager.getInstance().getCurrentDateTime().getMillis()) {
				voucherExpiredModal(this);
			}
		}
	}

	/**
	 * Reads the user without a null check, so it relies on a user being stored by the time login
	 * completes.
	 */
	@Override public void onLogin() {
		checkVoucherExpired();
		showInterventionBalloon();

		if (AuthorizationManager.getInstance().getUser().getContractType() == ContractType.VOUCHER) {
			GtmUtils.sendTrackerAnalytics(AnalyticsDimensions.VOUCHER, GtmUtils.Event.EVENT_CONTRACT_TYPE.toString(), GTMHelper.Label.LOGIN.toString());
		}

		// Delivered after a 300 ms timer on the main thread; mainFragment is read when the timer
		// fires, so a fragment swapped in meanwhile is the one notified.
		Observable.timer(300L, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(AndroidSchedulers.mainThread())
				.subscribe(elapsedTime -> {
					if (mainFragment instanceof LoginListener) {
						((LoginListener) mainFragment).onLogin();
					}
				});
	}

	/**
	 * The branches are tested in order and only the first match runs. Example: a RESULT_OK details
	 * result whose change list holds only REMINDER fails the first test and reaches the final
	 * branch only when the current fragment is a LiveFragment.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// This branch reads the change list without a null check whenever the "content" extra is
		// present.
		if (resultCode == RESULT_OK && intent != null && intent.hasExtra("content")
				&& (intent.getExtras().getIntegerArrayList("detailsChangeTypes").contains(DetailsChangeType.RENTED)
				|| intent.getExtras().getIntegerArrayList("detailsChangeTypes").contains(DetailsChangeType.RATING)
				|| intent.getExtras().getIntegerArrayList("detailsChangeTypes").contains(DetailsChangeType.SUBSCRIPTION))
				&& mainFragment instanceof CategoryFragment) {

			// A subscription change reloads the whole banner; a rental or rating change only
			// updates the returned content inside it.
			if (intent.getExtras().getIntegerArrayList("detailsChangeTypes").contains(DetailsChangeType.SUBSCRIPTION)) {
				((CategoryFragment) mainFragment).updateBanner();
			} else {
				Content content = intent.getExtras().getParcelable("content");
				((CategoryFragment) mainFragment).updateBannerContent(content);
			}
		} else if (resultCode == RESULT_OK && requestCode == RequestCodes.LOGIN.ordinal()) {
			if (intent != null && intent.hasExtra("loginContent")) {
				Content content = intent.getExtras().getParcelable("loginContent");
				if (content instanceof LiveContent) {
					ActivityRoutes.getInstance().openLivePlayerActivity(this, (LiveContent) content, null, null, null, false, false);
				} else {
					ActivityRoutes.getInstance().openPlayerActivity(this, content, false, null, null);
				}
			} else if (intent != null && intent.hasExtra("LoginMyVideos")) {
				ActivityRoutes.getInstance().openMyVideos(this, MyVideosTab.BAIXADOS);
			} else if (AuthorizationManager.getInstance().getUser().getContractType().isClaroMovel()) {
				ActivityRoutes.getInstance().openCategoryActivity(this, new CategoryObject(UrlType.CLAROVIDEO));
			}
		} else if (resultCode == RESULT_OK && requestCode == RequestCodes.ACCOUNT_SETTINGS.ordinal()) {
			if (intent != null && intent.hasExtra("UpdatedUser")) {
				updateUserContract(intent.getExtras().getParcelable("UpdatedUser"));
			}
		} else if (resultCode == 1) {
			if (AuthorizationManager.getInstance().getUser().getContractType().isClaroMovel()) {
				ActivityRoutes.getInstance().openCategoryActivity(this, new CategoryObject(UrlType.CLAROVIDEO), true);
			} else {
				ActivityRoutes.getInstance().openWelcomeActivity(this);
			}
		} else if (resultCode == RESULT_OK
				&& intent != null
				&& intent.getExtras() != null
				&& intent.getExtras().getIntegerArrayList("detailsChangeTypes") != null
				&& intent.getExtras().getIntegerArrayList("detailsChangeTypes").contains(DetailsChangeType.REMINDER)
				&& mainFragment instanceof LiveFragment) {
			((LiveFragment) mainFragment).refreshEPG();
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * When the updated user is enough to derive its contract type, it is saved as is; otherwise a
	 * fresh user is fetched with the loading overlay shown. A failed fetch logs the user out and
	 * shows a toast.
	 */
	private void updateUserContract(User updatedUser) {
		if (UserKt.canSetContractTypeBasedOnDefaultServiceId(updatedUser)) {
			// The user returned by saveUser, not the argument, is passed on to the push and
			// analytics updates.
			updatedUser = AuthorizationManager.getInstance().saveUser(updatedUser);
			PinpointSettings.updatePinpoint(updatedUser);
			sendGtmNotificationChangeContractType(updatedUser);
		} else {
			getUserInfoObservable()
					.doOnSubscribe(() -> homeLoading.setVisibility(View.VISIBLE))
					.doOnTerminate(() -> homeLoading.setVisibility(View.GONE))
					.subscribe(userReceived -> {
						userReceived = AuthorizationManager.getInstance().saveUser(userReceived);
						PinpointSettings.updatePinpoint(userReceived);
						sendGtmNotificationChangeContractType(userReceived);
					}, throwable -> {
						Timber.e(throwable, "updateUserContract: %s", throwable.getMessage());
						logoutUser();
						Toast.makeText(this, R.string.home_activity_change_contract_error_message, Toast.LENGTH_SHORT).show();
					});
		}
	}

	/**
	 * The voucher test reads the stored user, so it depends on saveUser having run first, as both
	 * callers do.
	 */
	private void sendGtmNotificationChangeContractType(User updatedUser) {
		if (AuthorizationManager.getInstance().getUser().getContractType() == ContractType.VOUCHER) {
			GtmUtils.sendTrackerAnalytics(AnalyticsDimensions.VOUCHER, GtmUtils.Event.EVENT_CONTRACT_TYPE.toString(), GTMHelper.Label.CHANGE.toString());
		} else {
			GtmUtils.pushContractTypeEvent(updatedUser.getContractType().getContractName(), GTMHelper.Label.CHANGE);
		}
	}

	/**
	 * Fragments report their CategoryObject when they resume, which keeps homeType and the toolbar
	 * in step after a back-stack pop.
	 */
	@Override public void onFragmentResume(CategoryObject categoryObject) {
		homeType = categoryObject.getHomeType();
		setToolbarAndDrawer(homeType);
	}

	/**
	 * Items from the EPG open details. Other items need a LiveChannel as their first channel, and
	 * are otherwise ignored. Content that is neither live nor available now shows a toast. A
	 * logged-in user on a NOT_AVAILABLE channel gets the cannot-buy flow; anyone else goes to the
	 * player.
	 */
	@Override public void onLiveItemClick(View view, LiveContent content, boolean isAvailableNow, ViewLocationType viewLocationType) {
		if (viewLocationType == ViewLocationType.EPG) {
			ActivityRoutes.getInstance().openDetailsActivity(this, content);
		} else if (content.getTvChannel() != null && !content.getTvChannel().isEmpty() && content.getTvChannel().get(0) instanceof LiveChannel) {
			if (!content.isScheduleLiveNow() && !isAvailableNow) {
				Toast.makeText(this, R.string.all_permission_error_schedule_not_live_yet, Toast.LENGTH_LONG).show();
			} else {
				if (((LiveChannel) content.getTvChannel().get(0)).getLiveChannelAvailability() == LiveChannelAvailability.NOT_AVAILABLE
						&& AuthorizationManager.getInstance().getUser() != null) {
					new LivePlayerAuthManager(this).onCantPlay(ContentPlayPermissionStatus.ERROR_CANNOT_BE_BOUGHT);
				} else {
					ActivityRoutes.getInstance().openLivePlayerActivity(this, content, null, null, null, false, false);
				}
			}
		}
	}

	/**
	 * Applies the channel filter and then closes the options panel.
	 */
	@Override public void onFilterClick() {
		if (mainFragment instanceof LiveFragment) {
			((LiveFragment) mainFragment).filterChannels();
			((LiveFragment) mainFragment).closeFilterOptions();
		}
	}

	@Override public void onCloseButtonClick() {
		if (mainFragment instanceof LiveFragment) {
			((LiveFragment) mainFragment).closeFilterOptions();
		}
	}

	@Override
	public void onContentSubItemChecked(FilterType.FilterSubItem filterSubItem) {

	}

	/**
	 * With the live filter panel open, Back only closes it. Otherwise the parent pops the back
	 * stack immediately, and mainFragment is re-read by tag so it points at the fragment now
	 * shown.
	 */
	@Override public void onBackPressed() {
		if (mainFragment instanceof LiveFragment) {
			if (((LiveFragment) mainFragment).isFilterVisible()) {
				((LiveFragment) mainFragment).closeFilterOptions();
			} else {
				super.onBackPressed();
				mainFragment = getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT_ID);
			}
		} else {
			super.onBackPressed();
			mainFragment = getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT_ID);
		}
	}

	@Override public void loadMore(int page) {
	}

	@Override public void onContentGridItemClick(View v, Content content, CarouselExtraInfo extraInfo) {
		ActivityRoutes.getInstance().openDetailsActivity(this, content, extraInfo);
	}

	/**
	 * Wraps the EPG schedule-details call for this device type with the shared scheduler
	 * transformer.
	 */
	protected Observable<LiveContent> getLiveContentDetails(LiveContent liveContent) {
		return EpgApi.getInstance().getScheduleDetails(FlavorApp.getInstance().getDeviceType(), liveContent.getId(), new ArrayList<>())
				.compose(ObserverHelper.getInstance().applySchedulers());
	}

	/**
	 * Wraps the EPG channel-availability call for this device type in the same way; used only by
	 * the LIVE_PLAYER deep link.
	 */
	protected Observable<LiveChannel> getChannelAvailability(LiveChannel channel) {
		return EpgApi.getInstance().getChannelAvailability(FlavorApp.getInstance().getDeviceType(), channel)
				.compose(ObserverHelper.getInstance().applySchedulers());
	}

	/**
	 * Wraps the user-info call for this device type with the shared scheduler transformer.
	 */
	public Observable<User> getUserInfoObservable() {
		return ((UserApi) NetApi.getApi(NetApiType.USER_API)).getUserInfo(FlavorApp.getInstance().getDeviceType()).compose(ObserverHelper.getInstance().applySchedulers());
	}

	/**
	 * Stores a time eight hours from now under the "VoucherExpiredModalTime" preference; for
	 * example, showing it at 10:00 stores 18:00. The dialog cannot be cancelled, so one of its
	 * buttons must be pressed, and the positive button opens the expired-voucher URL.
	 */
	private void voucherExpiredModal(Context context) {
		final Calendar cal = Calendar.getInstance();
		cal.add(Calendar.HOUR, 8);
		NetPreferenceManager.getInstance().savePreference("VoucherExpiredModalTime", cal.getTimeInMillis());

		new AlertDialog.Builder(context)
				.setTitle(R.string.voucher_expired_modal_title)
				.setMessage(R.string.voucher_expired_modal_message)
				.setPositiveButton(R.string.all_voucher_positive_button, (dialog, which) -> ActivityRoutes.getInstance().openBrowseUrl(context, getString(R.string.voucher_modal_url_expired)))
				.setNegativeButton(R.string.all_voucher_negative_button, (dialog, which) -> dialog.dismiss())
				.setCancelable(false)
				.create()
				.show();
	}

}
