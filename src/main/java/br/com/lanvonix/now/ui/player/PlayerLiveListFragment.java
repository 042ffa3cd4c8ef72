/*
 * Shows the live channel schedule list over the player and keeps it current. onCreateView resolves
 * the EPG API and the host listener, then getData fetches upcoming schedules, inserts a null at
 * the head of each channel whose first schedule is not live now, stores the channels and puts a
 * LiveScheduleListFragment in the holder. After that first load, a timer observable from
 * LiveContentHelper pushes updated channels into both the child fragment and the stored list until
 * onPause stops it. A failure in the load or the updates closes the list and shows a toast.
 */
package br.com.lanvonix.now.ui.player;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.epg.EpgApi;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.ui.BaseFragment;
import br.com.lanvonix.now.ui.live.LiveScheduleListFragment;
import br.com.lanvonix.now.ui.live.LiveScheduleListType;
import br.com.lanvonix.now.ui.player.listeners.PlayerLiveListListener;
import br.com.lanvonix.now.ui.utils.ErrorHandler;
import br.com.lanvonix.now.ui.utils.LiveContentHelper;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

import timber.log.Timber;

public class PlayerLiveListFragment extends BaseFragment {

    @BindView(R.id.loading_indicator)
    ProgressView loadingView;
    @BindView(R.id.player_live_list_close)
    ImageButton closeButton;

    private static final String CONTENT = "content";

    private PlayerLiveListListener playerLiveListListener;
    private EpgApi epgApi;

    private LiveScheduleListFragment scheduleListFragment;
    private ArrayList<LiveChannel> liveChannels;
    /**
     * Built once from the first loaded channel list and then reused, so a restart resubscribes to
     * the same observable.
     */
    private Observable<List<LiveChannel>> channelUpdateChecker;
    private Subscription updateSubscription;
    private Content content;

    public static PlayerLiveListFragment newInstance(Content content) {
        PlayerLiveListFragment f = new PlayerLiveListFragment();
        Bundle bdl = new Bundle();
        bdl.putParcelable(CONTENT, content);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_player_live_list, container, false);

        unbinder = ButterKnife.bind(this, view);

        epgApi = (EpgApi) NetApi.getApi(NetApiType.EPG_API);

        // The host activity must implement PlayerLiveListListener, or view creation fails with a
        // ClassCastException.
        try {
            playerLiveListListener = (PlayerLiveListListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(toString()
                    + " must implement OnLiveClick");
        }

        content = getArguments().getParcelable(CONTENT);

        closeButton.setOnClickListener(v -> playerLiveListListener.onLiveListClosed());

        // On tablets a tap anywhere on the root also closes the list.
        if (getResources().getBoolean(R.bool.isTablet)) {
            view.setOnClickListener(v -> playerLiveListListener.onLiveListClosed());
        }

        getData();

        return view;
    }

    private void getData() {
        getLiveChannelsObservable()
                .map(this::checkLiveStatus)
                .doOnSubscribe(() -> loadingView.setVisibility(View.VISIBLE))
                .subscribe(
                        liveChannels -> {
                            // loadingView is null once the views are unbound, so a result arriving
                            // after that skips setup and never starts the update timer.
                            if (loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                                this.liveChannels = new ArrayList<>(liveChannels);
                                setupSchedule();
                                startUpdatingCheck();
                            }
                        }, this::onGetLiveChannelsError);
    }

    /**
     * For a channel with schedules [A, B] where A is not live now, the list becomes [null, A, B];
     * channels with no schedules, or with a live first entry, are left as they are. The first
     * entry is cast to LiveContent. The lists are changed in place and the same list is returned
     * for map.
     */
    private List<LiveChannel> checkLiveStatus(List<LiveChannel> channels) {
        for (int n = 0; n < channels.size(); n++) {
            if (channels.get(n).getSchedules().size() > 0) {
                if (!(((LiveContent) channels.get(n).getSchedules().get(0)).isScheduleLiveNow())) {
                    channels.get(n).getSchedules().add(0, null);
                }
            }
        }

        return channels;
    }

    private Observable<List<LiveChannel>> getLiveChannelsObservable() {
        // Filters only when a user is present and that user's filter setting is on; with no user
        // the flag is false.
        boolean filter = AuthorizationManager.getInstance().getUser() != null &&
                AuthorizationManager.getInstance().getFilterUserContent();

        return epgApi.getUpcomingSchedules(FlavorApp.getInstance().getDeviceType(), 1, filter, true)
                .compose(ObserverHelper.getInstance().applySchedulers())
                .compose(bindToLifecycle());
    }

    /**
     * Handles failures of both the first load and the update timer: either way the list is closed
     * and a toast shows the error.
     */
    private void onGetLiveChannelsError(Throwable t) {
        Timber.e(t, "onGetLiveChannelsError: %s", t.getMessage());
        loadingView.setVisibility(View.GONE);
        playerLiveListListener.onLiveListClosed();
        ErrorHandler.showToastErrorMessage(getActivity(), t);
    }

    /**
     * replace swaps out any earlier child in the holder. The child gets this fragment's listener,
     * so its selections reach the activity directly.
     */
    private void setupSchedule() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        scheduleListFragment = LiveScheduleListFragment.newInstance(liveChannels, LiveScheduleListType.NOW_PLAYER, content, playerLiveListListener);

        ft.replace(R.id.player_live_list_holder, scheduleListFragment);
        ft.commit();
    }

    /**
     * Lazy, and needs liveChannels loaded first; getData calls startUpdatingCheck only after
     * storing them.
     */
    private Observable<List<LiveChannel>> getChannelUpdateChecker() {
        if (channelUpdateChecker == null) {
            channelUpdateChecker = LiveContentHelper.getTimerChannelUpdateChecker(liveChannels, 2);
        }
        return channelUpdateChecker;
    }

    /**
     * Subscribes only when no update subscription is active, so repeated calls do not stack
     * timers.
     */
    public void startUpdatingCheck() {
        if (updateSubscription == null || updateSubscription.isUnsubscribed()) {
            updateSubscription = getChannelUpdateChecker()
                    .subscribe(this::update, this::onGetLiveChannelsError);
        }
    }

    /**
     * Updates the child list first, then merges the new data into the stored list through
     * LiveContentHelper. setupSchedule must have run.
     */
    public void update(List<LiveChannel> checkLiveChannels) {
        scheduleListFragment.updateItems(checkLiveChannels);
        LiveContentHelper.updateLiveChannelList(liveChannels, checkLiveChannels);
    }

    /**
     * Cancels the timer subscription if active; onPause calls this.
     */
    public void stopUpdatingCheck() {
        if (updateSubscription != null && !updateSubscription.isUnsubscribed()) {
            updateSubscription.unsubscribe();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopUpdatingCheck();
    }

    /**
     * Needs the schedule list to exist, so it works only after the first successful load.
     */
    public void updateHighlightContent(LiveContent liveSchedule) {
        scheduleListFragment.updateHighlightContent(liveSchedule);
    }
}
