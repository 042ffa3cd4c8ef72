/*
 * Shows a list of live channel highlights and refreshes it on a timer. On first display it fetches
 * upcoming schedules from the EPG API; after a state restore it reuses the saved channels.
 * setupHighlights records the first-seen channel id order, moves the user's preferred channel to
 * the front, builds the RecyclerView in the chosen orientation and starts the periodic update
 * subscription. onPause stops that subscription and onResume rebuilds it, then re-sorts the list
 * if the preferred channel changed. The hosting activity must implement OnLiveClick.
 */
package br.com.lanvonix.now.ui.epg.highlight;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.ContentInclude;
import br.com.lanvonix.now.data.api.epg.EpgApi;
import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.ui.BaseFragment;
import br.com.lanvonix.now.ui.live.banner.OnLiveClick;
import br.com.lanvonix.now.ui.utils.LiveContentHelper;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evernote.android.state.State;
import com.livefront.bridge.Bridge;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class EpgHighlightsFragment extends BaseFragment {

  private static final String ORIENTATION = "Orientation";
  @BindView(R.id.fragment_epg_highlight_recycler) RecyclerView fragmentEpgHighlightRecycler;
  @BindView(R.id.loadingView) ProgressView loadingView;

  private EpgApi epgApi;
  private EpgHighlightAdapter adapter;
  private Subscription updateSubscription;
  private Observable channelUpdateChecker;
  private OnLiveClick onLiveClick;

  /**
   * Both lists are saved and restored through Bridge, so a restored fragment can skip the network
   * fetch.
   */
  @State protected ArrayList<LiveChannel> liveChannels = new ArrayList<>();
  /**
   * Channel ids in the order the first loaded list had them; getOriginalOrder uses them to undo a
   * move to the front.
   */
  @State protected ArrayList<String> originalLiveChannelsIdOrder = new ArrayList<>();

  public enum Orientation {

    VERTICAL(0), HORIZONTAL(1);

    private final int value;

    Orientation(int value) {
      this.value = value;
    }

    public int getValue() {
      return this.value;
    }
  }

  /**
   * Orientation values double as indexes into Orientation.values(), so each value must equal its
   * ordinal: VERTICAL is 0 and HORIZONTAL is 1.
   */
  private Orientation orientation = Orientation.VERTICAL;

  /**
   * The orientation is passed as its int value in the arguments and read back in onViewCreated.
   */
  public static EpgHighlightsFragment newInstance(Orientation orientation) {
    EpgHighlightsFragment epgHighlightsFragment = new EpgHighlightsFragment();
    Bundle args = new Bundle();
    args.putInt(ORIENTATION, orientation.getValue());
    epgHighlightsFragment.setArguments(args);
    return epgHighlightsFragment;
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_egp_highlight, container, false);
    unbinder = ButterKnife.bind(this, view);
    epgApi = (EpgApi) NetApi.getApi(NetApiType.EPG_API);

    // The activity is cast here, so a host that does not implement OnLiveClick fails when the view
    // is created.
    try {
      onLiveClick = (OnLiveClick) getActivity();
    } catch (final ClassCastException e) {
      throw new ClassCastException(toString() + " must implement OnCarouselListener");
    }

    return view;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // A saved state wins over the arguments; a saved Bundle without the orientation key gives 0,
    // which is VERTICAL.
    if (savedInstanceState != null) {
      Bridge.restoreInstanceState(this, savedInstanceState);
      int value = savedInstanceState.getInt(ORIENTATION);
      orientation = Orientation.values()[value];
    } else {
      Bundle bundle = getArguments();
      if (bundle == null) {
        orientation = Orientation.values()[Orientation.VERTICAL.getValue()];
      } else {
        int value = bundle.getInt(ORIENTATION, Orientation.VERTICAL.getValue());
        orientation = Orientation.values()[value];
      }
    }

    // An empty or missing list means nothing was restored, so the highlights are fetched;
    // otherwise the restored list is shown directly.
    if (liveChannels == null || liveChannels.isEmpty()) {
      getHighlightData();
    } else {
      loadingView.setVisibility(View.GONE);
      setupHighlights(liveChannels);
    }
  }

  /**
   * The loading view shows while the request runs and hides on success or error; results go to
   * setupHighlights and errors to onGetLiveChannelsError.
   */
  private void getHighlightData() {
    getEpgHighlights().doOnSubscribe(() -> loadingView.setVisibility(View.VISIBLE))
        .doOnTerminate(() -> loadingView.setVisibility(View.GONE))
        .subscribe(this::setupHighlights, this::onGetLiveChannelsError);
  }

  private void setupHighlights(List<LiveChannel> channels) {
    loadingView.setVisibility(View.GONE);
    // The original order is captured only once, so later reorders and reloads keep the first order
    // seen.
    if (originalLiveChannelsIdOrder.isEmpty()) {
      for (LiveChannel liveChannel : channels) {
        originalLiveChannelsIdOrder.add(liveChannel.getId());
      }
    }
    liveChannels = (ArrayList<LiveChannel>) channels;
    // Runs before the adapter is built so the preferred channel is already first when the list is
    // drawn.
    updateLiveChannels();
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    if (orientation == Orientation.HORIZONTAL) {
      // 0 is LinearLayoutManager.HORIZONTAL; without this the list stays vertical.
      layoutManager.setOrientation(0);
    }
    fragmentEpgHighlightRecycler.setLayoutManager(layoutManager);
    adapter = new EpgHighlightAdapter(getContext(), liveChannels, onLiveClick);
    fragmentEpgHighlightRecycler.setAdapter(adapter);
    startUpdatingCheck();
  }

  private Observable<List<LiveChannel>> getEpgHighlights() {
    List<ContentInclude> includes = new ArrayList<>();
    includes.add(ContentInclude.IMAGES);

    // Requests upcoming schedules with images for this device type, drops channels through
    // filterNotCurrentLiveChannels, applies the shared schedulers and ties the stream to the
    // fragment lifecycle.
    return epgApi.getUpcomingSchedules(FlavorApp.getInstance()
        .getDeviceType(), 1, includes, false, true)
        .map(LiveContentHelper::filterNotCurrentLiveChannels)
        .compose(ObserverHelper.getInstance()
            .applySchedulers())
        .compose(bindToLifecycle());
  }

  private void onGetLiveChannelsError(Throwable error) {
    Timber.e(error, "onGetLiveChannelsError: %s", error.getMessage());
    onServerError(error);
  }

  /**
   * Subscribes only when there is no active subscription, so repeated calls do not start a second
   * timer; each emitted list is pushed to the adapter.
   */
  public void startUpdatingCheck() {
    if (updateSubscription == null || updateSubscription.isUnsubscribed()) {
      updateSubscription = getChannelUpdateChecker().subscribeOn(AndroidSchedulers.mainThread())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(channels -> adapter.update(channels), this::onGetLiveChannelsError);
    }
  }

  /**
   * The checker is built once from the liveChannels list current at that moment and cached;
   * onResume clears the cache so it is rebuilt from the latest list.
   */
  private Observable<List<LiveChannel>> getChannelUpdateChecker() {
    if (channelUpdateChecker == null) {
      channelUpdateChecker =
          LiveContentHelper.getTimerChannelUpdateChecker(liveChannels, 1);
    }
    return channelUpdateChecker;
  }

  public void stopUpdatingCheck() {
    if (updateSubscription != null && !updateSubscription.isUnsubscribed()) {
      updateSubscription.unsubscribe();
    }
  }

  @Override public void onPause() {
    super.onPause();
    stopUpdatingCheck();
  }

  @Override public void onResume() {
    super.onResume();
    if (liveChannels != null && adapter != null) {
      // Dropping the cached checker makes startUpdatingCheck build a new one from the current
      // liveChannels.
      channelUpdateChecker = null;
      startUpdatingCheck();
    }
    // The adapter is refreshed only when updateLiveChannels actually reordered the list.
    if (adapter != null && updateLiveChannels()) {
      adapter.setLiveChannels(liveChannels);
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Returns false, leaving the list unchanged, when no user is logged in, no preferred channel is
   * stored, the list is empty, or the preferred channel is already first. Otherwise it restores
   * the original order and moves the matching channel to index 0. Example: original ids a, b, c,
   * current list c, a, b and preferred b: the original order gives a, b, c and the move gives b,
   * a, c, and it returns true.
   */
  private boolean updateLiveChannels() {
    if (AuthorizationManager.getInstance()
        .getUser() != null) {
      String highlighLiveContent =
          NetPreferenceManager.getInstance()
              .getHighlighLiveContent();
      if (highlighLiveContent == null
          || liveChannels.isEmpty()
          || highlighLiveContent.equals(liveChannels.get(0)
          .getId())) {
        return false;
      }
      // Starting from the original order means a channel moved to the front earlier goes back to
      // its place before the new one is moved.
      liveChannels = getOriginalOrder();
      for (int i = 0; i < liveChannels.size(); i++) {
        if (liveChannels.get(i)
            .getId()
            .equals(highlighLiveContent)) {
          LiveChannel liveChannel = liveChannels.get(i);
          liveChannels.remove(liveChannel);
          liveChannels.add(0, liveChannel);
        }
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Builds a new list with the current channels sorted by originalLiveChannelsIdOrder, taking the
   * first channel whose id matches each stored id; channels whose id is not stored are left out.
   */
  @NonNull private ArrayList<LiveChannel> getOriginalOrder() {
    ArrayList<LiveChannel> liveChannels = new ArrayList<>();
    for (int idPosition = 0; idPosition < originalLiveChannelsIdOrder.size(); idPosition++) {
      for (int channelPosition = 0; channelPosition < this.liveChannels.size(); channelPosition++) {
        if (originalLiveChannelsIdOrder.get(idPosition)
            .equals(this.liveChannels.get(channelPosition)
                .getId())) {
          liveChannels.add(idPosition, this.liveChannels.get(channelPosition));
          break;
        }
      }
    }
    return liveChannels;
  }

  /**
   * Shows the channels in their original order in the adapter without changing liveChannels.
   */
  public void updateOriginalHighlighChannels() {
    adapter.setLiveChannels(getOriginalOrder());
    adapter.notifyDataSetChanged();
  }

  /**
   * The orientation is stored next to the Bridge state so onViewCreated can read it back under the
   * same key.
   */
  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    Bridge.saveInstanceState(this, outState);
    outState.putInt(ORIENTATION, orientation.getValue());
  }
}
