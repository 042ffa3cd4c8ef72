/*
 * Wraps the layout passed to setContentView(int) in a navigation drawer and keeps the drawer's
 * header, its two fragments and a download status panel in step with login state.
 * setContentView(int) inflates the drawer shell and fills its ViewStub with the caller's layout,
 * and the View overload then binds the annotated fields, so the panel views exist only after that
 * call. setupDrawer runs at that point and again on each onResume. It picks the logged or
 * not-logged header and either creates a DownloadHelper or tears the download panel down. Download
 * progress comes back through the DownloadHelperListener callbacks into setDownloadDrawerState,
 * which records currentState for the panel's click handler.
 */
package br.com.lanvonix.now.ui.drawer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.RequestCodes;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.avsApi.model.User;
import br.com.lanvonix.now.dorsafen.download.DownloadHelper;
import br.com.lanvonix.now.dorsafen.download.DownloadHelperListener;
import br.com.lanvonix.now.dorsafen.download.DownloadInfo;
import br.com.lanvonix.now.dorsafen.download.DownloadsManager;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.FlavorActivity;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonStateType;
import br.com.lanvonix.now.ui.myVideos.MyVideosTab;
import br.com.lanvonix.now.ui.utils.EpisodeHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dinuscxj.progressbar.CircleProgressBar;

import rx.Subscription;

import timber.log.Timber;

public class DrawerFlavorActivity extends FlavorActivity implements DrawerListListener, DownloadHelperListener {

	/**
	 * Set to true only by setDrawerActionBar; it decides whether the home button opens the start
	 * drawer or acts as back.
	 */
	private boolean openDrawerOnClick = false;
	private Drawable downArrow, upArrow;
	private LoginListener loginListener;
	private DrawerListFragment drawerListFragment;
	private DrawerUserFragment drawerUserFragment;
	/**
	 * Records which fragment is showing: the user fragment when it was last shown, the list
	 * fragment when the user fragment was last hidden. The header button toggles on this value.
	 */
	private Fragment currentDrawerFragment;
	private Button userDrawerButton;
	private ImageView iconNotification;

	@BindView(R.id.drawer_user_download_progress_bar)
	protected CircleProgressBar drawerUserDownloadProgressBar;
	@BindView(R.id.drawer_user_download_status)
	protected TextView drawerUserDownloadStatus;
	@BindView(R.id.drawer_user_download_title)
	protected TextView drawerUserDownloadTitle;
    @BindView(R.id.drawer_user_download)
    protected LinearLayout drawerUserDownload;
	@BindView(R.id.drawer_user_download_status_area)
	protected LinearLayout drawerUserDownloadStatusArea;
	@BindView(R.id.drawer_user_download_progress_icon)
	protected ImageView drawerUserDownloadProgressIcon;
	@BindView(R.id.drawer_user_download_progress_area)
	protected FrameLayout drawerUserDownloadProgressArea;

	public DrawerLayout drawerLayout;
	public NavigationView navigationView;
	public FrameLayout navigationViewHeader;

	/**
	 * Null while no user is logged in, and reset to null by removeDrawerUserDownload;
	 * onDownloadStateChanged drops callbacks while it is null.
	 */
	DownloadHelper downloadHelper;
	/**
	 * The last state applied to the panel; the progress-area click handler and the
	 * FAILED-to-PREPARING override in setDownloadDrawerState both read it.
	 */
	private DownloadButtonStateType currentState;
	private DownloadInfo downloadInfo;
	private Subscription supportStateUpdateSubject;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			loginListener = (DrawerFlavorActivity) this;
		} catch (ClassCastException e) {
			throw new ClassCastException(this.toString() + " must implement LoginListener");
		}
	}

	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		// The shell is inflated without a parent, and the caller's layout is put into its ViewStub
		// below, so subclasses get the drawer without declaring it.
		View content = getLayoutInflater().inflate(R.layout.activity_drawer, null);
		drawerLayout = content.findViewById(R.id.drawer_activity_drawer);
		drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				// While the smart TV notice is active, closing the drawer leaves the home icon and
				// download panel as they are.
				if (!NetPreferenceManager.getInstance().showSmartTvInterventationActivateSmart()) {
					setupDownloadDrawerComponents();
				}
				// Closing always returns the drawer to the list without animation, so it reopens
				// on the list.
				displayListDrawer(false);
			}

			@Override
			public void onDrawerStateChanged(int newState) {
			}
		});

		ViewStub stub = content.findViewById(R.id.drawer_activity_holder);
		navigationView = content.findViewById(R.id.drawer_activity_navigation_view);
		navigationViewHeader = content.findViewById(R.id.drawer_activity_navigation_header);
		// Both fragments are looked up by id; if the user fragment is absent, the listener call
		// throws NullPointerException.
		drawerUserFragment = (DrawerUserFragment) getSupportFragmentManager().findFragmentById(R.id.drawer_activity_navigation_user_fragment);
		drawerUserFragment.setDrawerListListener(this);
		drawerListFragment = (DrawerListFragment) getSupportFragmentManager().findFragmentById(R.id.drawer_activity_navigation_list_fragment);

		upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_keyboard_arrow_up_gray_24dp, null);
		downArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_keyboard_arrow_down_gray_24dp, null);

		// Inflating the stub replaces it with the caller's layout, so the whole hierarchy is
		// installed by the single setContentView below.
		stub.setLayoutResource(layoutResID);
		stub.inflate();
		// Goes through the View overload, which binds the annotated fields; the download panel
		// fields can be used only after this.
		setContentView(content);
		// Narrows rootView to the snackbar holder inside the drawer shell; rootView must be
		// non-null at this point.
		rootView = rootView.findViewById(R.id.drawer_activity_snackbar_holder);

		// Runs here on creation and again on every onResume.
		setupDrawer();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home opens the start drawer only after setDrawerActionBar has run; otherwise it
				// behaves as back, which first closes any open drawer.
				if (openDrawerOnClick)
					drawerLayout.openDrawer(GravityCompat.START);
				else
					onBackPressed();
				return true;

			default:
				return false;
		}
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		// Binding runs on every setContentView(View) call, including the one made from
		// setContentView(int).
		ButterKnife.bind(this);
	}

	private void setupDrawer() {
		// Initial state
		if (currentDrawerFragment == null)
			displayListDrawer(false);

		drawerListFragment.init(this);
		// Logged-in users get the greeting header and a DownloadHelper. Logged-out users get the
		// login header, and any running download is paused and the panel hidden.
		if (isUserLogged()) {
			setupLoggedHeader();
			setupDrawerUserDownload();
		} else {
			setupNotLoggedHeader();
			removeDrawerUserDownload();
		}
	}

	/**
	 * Hides the user fragment, with a slide-up exit when animated, and records the list as
	 * current.
	 */
	private void displayListDrawer(boolean animated) {
		try {
			if (userDrawerButton != null)
				userMoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, downArrow, null);

			if (animated)
				getSupportFragmentManager().beginTransaction().setCustomAnimations(0, R.anim.slide_up).hide(drawerUserFragment).commit();
			else
				getSupportFragmentManager().beginTransaction().hide(drawerUserFragment).commit();

			currentDrawerFragment = drawerListFragment;
		} catch (Exception e) {
			// Any failure is only logged, for example committing a transaction after the activity
			// state has been saved.
			Timber.e(e,"displayListDrawer: %s", e.getMessage());
		}
	}

	private TextView userMoreText;

	private void setupLoggedHeader() {
		// A fresh header is built on every call and replaces whatever header was there before.
		View header = LayoutInflater.from(this).inflate(R.layout.drawer_header_logged, null);
		User user = AuthorizationManager.getInstance().getUser();

		userDrawerButton = header.findViewById(R.id.player_user_drawer_button);
		TextView userNameText = header.findViewById(R.id.player_user_drawer_text);
		userMoreText = header.findViewById(R.id.player_user_more_text);
		iconNotification = header.findViewById(R.id.icon_notification);

		iconNotification.setVisibility(NetPreferenceManager.getInstance().showSmartTvInterventationActivateSmart() ? View.VISIBLE : View.GONE);
		// The greeting uses only the first word: split(" ", 2)[0] turns "A B C" into "A", and a
		// name without spaces is used whole.
		userNameText.setText(getResources().getString(R.string.drawer_user_name, user.getUserName().split(" ", 2)[0]));
		userDrawerButton.setOnClickListener(v -> {
			if (currentDrawerFragment instanceof DrawerListFragment)
				displayUserDrawer();
			else
				displayListDrawer(true);
		});

		// When the header is rebuilt on resume, the arrow stays pointing up if the user fragment
		// is still open.
		if (currentDrawerFragment instanceof DrawerUserFragment)
			userMoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, upArrow, null);

		navigationViewHeader.removeAllViews();
		navigationViewHeader.addView(header);

		// Both branches leave the user button enabled; the else branch also stores the
		// user-content flag as true.
		if (AuthorizationManager.getInstance().isUserContentEnabled())
			drawerListFragment.setUserButtonEnabled(true);
		else {
			AuthorizationManager.getInstance().setUserContentEnabled(true);
			drawerListFragment.setUserButtonEnabled(true);
		}
	}

	/**
	 * Relies on setupLoggedHeader having run, because iconNotification and userMoreText come from
	 * that header; it is reached only from that header's button.
	 */
	private void displayUserDrawer() {
		iconNotification.setVisibility(View.GONE);
		userMoreText.setCompoundDrawablesWithIntrinsicBounds(null, null, upArrow, null);
		// Shows the user fragment with a slide-down enter animation, then refreshes its contents.
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_down, 0).show(drawerUserFragment).commit();

		drawerUserFragment.update();
		currentDrawerFragment = drawerUserFragment;
	}

	private void setupNotLoggedHeader() {
		View header = LayoutInflater.from(this).inflate(R.layout.drawer_header_not_logged, null);

		header.setOnClickListener(v -> {
			// Login is checked again on click, so a stale header does nothing once the user is
			// logged in; a successful result is handled in onActivityResult under
			// RequestCodes.LOGIN.
			if (!isUserLogged()) {
				closeDrawer();
				ActivityRoutes.getInstance().openLoginActivity(this);
			}
		});

		navigationViewHeader.removeAllViews();
		navigationViewHeader.addView(header);
	}

	@Override
	public void onBackPressed() {
		// Back closes the start drawer first, then the end drawer, and leaves only when neither is
		// open.
		if (drawerLayout.isDrawerOpen(GravityCompat.START))
			drawerLayout.closeDrawer(GravityCompat.START);
		else if (drawerLayout.isDrawerOpen(GravityCompat.END))
			drawerLayout.closeDrawer(GravityCompat.END);
		else
			super.onBackPressed();
	}

	/**
	 * Uses the same order as onBackPressed but never leaves the activity; it closes at most one
	 * drawer per call.
	 */
	private void closeDrawer() {
		if (drawerLayout.isDrawerOpen(GravityCompat.START))
			drawerLayout.closeDrawer(GravityCompat.START);
		else if (drawerLayout.isDrawerOpen(GravityCompat.END))
			drawerLayout.closeDrawer(GravityCompat.END);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the header and download panel so they reflect login changes made while the
		// activity was paused.
		setupDrawer();
	}

	/**
	 * With a null action bar nothing changes, and openDrawerOnClick stays false.
	 */
	public void setDrawerActionBar(ActionBar actionBar) {
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(null);
			openDrawerOnClick = true;

			getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawer_icon);
			// Must be called after setContentView, because drawerUserDownload is bound there. The
			// panel stays hidden until setupDownloadDrawerComponents shows it when the drawer
			// closes or a download callback arrives.
			drawerUserDownload.setVisibility(View.GONE);
		}
	}

	private void setupDrawerUserDownload() {
		// The helper and the click handlers are created once per login; later calls only refresh
		// its state.
		if (downloadHelper == null) {
			downloadHelper = new DownloadHelper(this, this);
			setupClickBehavior();
		}

		downloadHelper.setupState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the helper's subscriptions so they stop calling back into a destroyed activity.
		if (downloadHelper != null)
			downloadHelper.unsubscribeSubjects();

		if(supportStateUpdateSubject != null && !supportStateUpdateSubject.isUnsubscribed()) {
			supportStateUpdateSubject.unsubscribe();
		}
	}

	/**
	 * Runs on logout and on every setupDrawer call while logged out. It pauses the running
	 * download and clears the last UUID, so the panel has nothing to show.
	 */
	private void removeDrawerUserDownload() {
		if (downloadHelper != null)
			downloadHelper.unsubscribeSubjects();

		if (supportStateUpdateSubject != null  && supportStateUpdateSubject.isUnsubscribed()) {
			supportStateUpdateSubject.unsubscribe();
		}

		// With the helper null, later callbacks are dropped, and setupDrawerUserDownload builds a
		// new helper after the next login.
		downloadHelper = null;

		DownloadsManager.getInstance().pauseCurrentDownloadRunning();
		DownloadsManager.getInstance().setLastUUIDdownloaded(null);

		if (getSupportActionBar() != null)
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawer_icon);

		drawerUserDownload.setVisibility(View.GONE);
	}

	private void setupDownloadDrawerComponents() {
		// There are three outcomes: the notice is active (notification icon, panel hidden); there
		// is neither a last nor a running download (plain icon, panel hidden); otherwise the
		// download icon shows and the panel is visible.
		if (NetPreferenceManager.getInstance().showSmartTvInterventationActivateSmart()) {
			if (getSupportActionBar() != null)
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawer_icon_notification);

			drawerUserDownload.setVisibility(View.GONE);
		} else if (DownloadsManager.getInstance().getLastDownloadedInfo() == null &&
				DownloadsManager.getInstance().getCurrentDownloadRunning() == null) {
			if (getSupportActionBar() != null)
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawer_icon);

			drawerUserDownload.setVisibility(View.GONE);
		} else {
			if (getSupportActionBar() != null)
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.drawer_icon_download);

			drawerUserDownload.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful login result refreshes the drawer; other results only reach super.
		if (resultCode == Activity.RESULT_OK && requestCode == RequestCodes.LOGIN.ordinal()) {
			if (drawerListFragment != null)
				drawerListFragment.setupUserButtons();
			setupDrawerUserDownload();
			loginListener.onLogin();
		}
	}

	// Click listeners

	@Override
	public void onDrawerItemClick(DrawerListItemView item, HomeType itemType) {
		// Each of these three drawer callbacks only closes the drawer.
		closeDrawer();
	}

	@Override
	public void onUserContentFilterClick(View switchButton) {
		closeDrawer();
	}

	@Override
	public void onDrawerUserItemClick(View item) {
		closeDrawer();
	}

	// App logout actions

	public DrawerListFragment getDrawerListFragment() {
		return drawerListFragment;
	}

	@OnClick(R.id.drawer_logout_button)
	protected void logout() {
		// The dialog can't be dismissed by touching outside it; only the positive button logs the
		// user out.
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.drawer_alert_pin_title_logout))
				.setMessage(getResources().getString(R.string.drawer_alert_pin_message_logout))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.drawer_alert_pin_positive_logout), (dialog, id) -> logoutUser())
				.setNegativeButton(getResources().getString(R.string.all_alert_pin_negative), (dialog, id) -> dialog.dismiss())
				.show();
	}

	/**
	 * Clears authorization first, then notifies the listener.
	 */
	public void logoutUser() {
		AuthorizationManager.getInstance().logout();
		loginListener.onLogout();
	}

	public void setupUserLogout() {
		// The switch is unchecked only when the stored filter flag is false.
		if (!AuthorizationManager.getInstance().getFilterUserContent())
			getDrawerListFragment().filterUserContentSwitch.setChecked(false);

		// Closes the drawer, rebuilds the header and list for a logged-out user, and then tears
		// down the download panel.
		closeDrawer();
		setupNotLoggedHeader();
		drawerListFragment.init(this);
		removeDrawerUserDownload();
	}

	// Download methods

	@Override
	public void onDownloadRemoved() {
		// A null new state means setDownloadDrawerState shows whatever state the helper reports.
		setDownloadDrawerState(null, 0, "");
	}

	@Override
	public void onDownloadAdded(DownloadInfo info) {

    }

	@Override
	public void onDownloadStateChanged(DownloadButtonStateType state, int progress, String status) {
		if (downloadHelper != null) {
			setDownloadDrawerState(state, progress, status);
		}
	}

	/**
	 * The new state is used only for one override; otherwise the shown state comes from
	 * downloadHelper.updateState(). For example, if currentState is FAILED, the callback brings
	 * PREPARING and the helper still reports FAILED, the panel switches to PREPARING.
	 */
	private void setDownloadDrawerState(DownloadButtonStateType newState, int progress, String status) {
		setupDownloadDrawerComponents();

		DownloadButtonStateType state = downloadHelper.updateState();

		if (currentState == DownloadButtonStateType.FAILED && newState == DownloadButtonStateType.PREPARING) {
			state = DownloadButtonStateType.PREPARING;
		}

		downloadInfo = downloadHelper.getDownloadInfo();

		// With no download info, the title and views stay as they were and currentState is
		// unchanged.
		if (downloadInfo != null) {
			setupDownloadContentTitle();
			setupDownloadButtonState(state, progress, status);
		}
	}

	private void setupDownloadContentTitle() {
		Content content = this.downloadInfo.getMedia().getContent();

		// Episodes get a composed subtitle, and any other content shows its title.
		if (content instanceof Episode) {
			drawerUserDownloadTitle.setText(EpisodeHelper.getCompleteEpisodeSubtitle(this, (Episode) content));
		} else {
			drawerUserDownloadTitle.setText(this.downloadInfo.getMedia().getContent().getTitle());
		}
	}

	private void setupDownloadButtonState(DownloadButtonStateType state, int currentProgress, String statusSpeed) {
		// Each case records currentState, but only PREPARING, DOWNLOADING, FAILED and PAUSED
		// change the views. The other states leave the previous icon, progress and status on
		// screen.
		switch (state) {
			case AVAILABLE_TO_DOWNLOAD:
				currentState = DownloadButtonStateType.AVAILABLE_TO_DOWNLOAD;
				break;

			case PREPARING:
				currentState = DownloadButtonStateType.PREPARING;
				drawerUserDownloadProgressIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_pause_32dp, null));
				drawerUserDownloadProgressBar.setProgress(currentProgress);
				// The status string embeds statusSpeed as passed by the callback.
				drawerUserDownloadStatus.setText(getResources().getString(R.string.download_button_downloading_state, statusSpeed));
				break;

			case DOWNLOADING:
				currentState = DownloadButtonStateType.DOWNLOADING;
				drawerUserDownloadProgressIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_pause_32dp, null));
				drawerUserDownloadProgressBar.setProgress(currentProgress);
				drawerUserDownloadStatus.setText(getResources().getString(R.string.download_button_downloading_state, statusSpeed));
				break;

			case IN_QUEUE:
				currentState = DownloadButtonStateType.IN_QUEUE;
				break;

			case FAILED:
				currentState = DownloadButtonStateType.FAILED;
				drawerUserDownloadProgressIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_file_download_white_24dp, null));
				drawerUserDownloadProgressBar.setProgress(currentProgress);
				drawerUserDownloadStatus.setText(getResources().getText(R.string.all_download_button_failed_state));
				break;

			case PAUSED:
				currentState = DownloadButtonStateType.PAUSED;
				drawerUserDownloadProgressIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_play_arrow_32dp, null));
				drawerUserDownloadProgressBar.setProgress(currentProgress);
				drawerUserDownloadStatus.setText(getResources().getText(R.string.download_paused_state));
				break;

			case DOWNLOADED:
				currentState = DownloadButtonStateType.DOWNLOADED;
				break;
		}
	}

	private void setupClickBehavior() {
		// Tapping the status area opens the downloaded tab of My Videos.
		drawerUserDownloadStatusArea.setOnClickListener(v -> ActivityRoutes.getInstance().openMyVideos(this, MyVideosTab.BAIXADOS));

		drawerUserDownloadProgressArea.setOnClickListener(v -> {
			// No state has been applied yet, so the tap is ignored.
			if (currentState == null)
				return;
			// Only DOWNLOADING, PAUSED and FAILED act. Pause uses the UUID from the downloadInfo
			// stored by the last setDownloadDrawerState.
			switch (currentState) {
				case DOWNLOADING:
					downloadHelper.pauseDownload(downloadInfo.getUUID());
					break;

				case PAUSED:
					downloadHelper.resumeDownload();
					break;

				case FAILED:
					downloadHelper.retryDownload();
					break;
			}
		});
	}
}
