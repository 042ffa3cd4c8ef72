/*
 * Hosts the live schedule list and handles taps on its rows. It reads the channels, the list type
 * and the content now playing from its arguments, and builds one adapter for that type. It passes
 * itself to that adapter as the click callback. A tap on a live programme sends an analytics event
 * and then goes one of three ways: a can't-play message for an unavailable channel with a
 * signed-in user, the activity's own callback, or opening the player directly. updateItems merges
 * fresh channel data into the shared list, and updateHighlightContent changes which channel shows
 * as being watched.
 */
package br.com.lanvonix.now.ui.live;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.data.api.model.LiveChannelAvailability;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.playerAuth.LivePlayerAuthManager;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.BaseFragment;
import br.com.lanvonix.now.ui.player.ContentPlayPermissionStatus;
import br.com.lanvonix.now.ui.player.listeners.PlayerLiveListListener;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.utils.LiveContentHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

public class LiveScheduleListFragment extends BaseFragment implements OnLiveScheduleItemClick {

  /**
   * Keys in the argument bundle written by newInstance and read back in onCreateView.
   */
  private static final String LIVE_CHANNELS = "LiveChannels";
  private static final String LIVE_SCHEDULE_TYPE = "LiveScheduleType";
  private static final String CURRENT_CONTENT = "currentContent";

  @BindView(R.id.fragment_live_schedule_list_recycler) RecyclerView fragmentLiveScheduleListRecycler;
  /**
   * Set only when the hosting activity implements the callback. A null value makes clicks open the
   * player directly.
   */
  private OnLiveScheduleItemClick onLiveScheduleItemClick;

  private List<LiveChannel> liveChannels;
  private LiveScheduleListType liveScheduleType;
  private Content currentContent;

  /**
   * Only one of the two adapters is created per fragment. NOW, NOW_PLAYER and BOTH fill
   * nowAdapter, and NEXT fills nextAdapter.
   */
  private LiveScheduleListAdapter nextAdapter;
  private LiveScheduleListAdapter nowAdapter;
  /**
   * Set by newInstance and not kept in the arguments bundle, so a fragment recreated by the system
   * falls back to its current activity.
   */
  private PlayerLiveListListener playerListener;

  /**
   * The list type is stored as its ordinal and turned back into the enum with values() in
   * onCreateView.
   */
  public static LiveScheduleListFragment newInstance(ArrayList<LiveChannel> liveChannels,
      LiveScheduleListType liveScheduleType, Content currentContent, PlayerLiveListListener listener) {
    Bundle bundle = new Bundle();
    bundle.putParcelableArrayList(LIVE_CHANNELS, liveChannels);
    bundle.putInt(LIVE_SCHEDULE_TYPE, liveScheduleType.ordinal());
    bundle.putParcelable(CURRENT_CONTENT, currentContent);

    LiveScheduleListFragment fragment = new LiveScheduleListFragment();
    fragment.playerListener = listener;
    fragment.setArguments(bundle);

    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_live_schedule_list, container, false);
    unbinder = ButterKnife.bind(this, view);

    // Checked on every view creation, so the callback always belongs to the current activity.
    if (getActivity() instanceof OnLiveScheduleItemClick) {
      onLiveScheduleItemClick = (OnLiveScheduleItemClick) getActivity();
    }
    Bundle arguments = getArguments();
    liveChannels = arguments.getParcelableArrayList(LIVE_CHANNELS);
    currentContent = arguments.getParcelable(CURRENT_CONTENT);
    liveScheduleType =
        LiveScheduleListType.values()[(arguments.getInt(LIVE_SCHEDULE_TYPE))];
    // NOW_PLAYER shares the NOW list. Any type other than NOW, NOW_PLAYER and NEXT falls through
    // to BOTH.
    if (liveScheduleType == LiveScheduleListType.NOW || liveScheduleType == LiveScheduleListType.NOW_PLAYER) {
      setupNowList();
    } else if (liveScheduleType == LiveScheduleListType.NEXT) {
      setupNextList();
    } else {
      setupBothList();
    }

    return view;
  }

  private void setupBothList() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    fragmentLiveScheduleListRecycler.setLayoutManager(layoutManager);
    // The BOTH list is stored in nowAdapter as well, so updateHighlightContent works for tablet
    // lists too.
    nowAdapter = new LiveScheduleListAdapter(LiveScheduleListType.BOTH, liveChannels, this, currentContent);
    fragmentLiveScheduleListRecycler.setAdapter(nowAdapter);
  }

  private void setupNextList() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    fragmentLiveScheduleListRecycler.setLayoutManager(layoutManager);
    nextAdapter = new LiveScheduleListAdapter(LiveScheduleListType.NEXT, liveChannels, this, currentContent);
    fragmentLiveScheduleListRecycler.setAdapter(nextAdapter);
  }

  private void setupNowList() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    fragmentLiveScheduleListRecycler.setLayoutManager(layoutManager);
    nowAdapter = new LiveScheduleListAdapter(LiveScheduleListType.NOW, liveChannels, this, currentContent);
    fragmentLiveScheduleListRecycler.setAdapter(nowAdapter);
  }

  @Override public void onLiveScheduleItemClick(View view, LiveChannel liveChannel,
      LiveContent liveContent) {
    // A null channel or null content ends the tap without any feedback.
    if (liveContent == null || liveChannel == null) {
      return;
    }

    // A programme that is not live yet only shows a long toast, and no analytics event is sent.
    if (liveContent.isScheduleLiveNow()) {
      GtmUtils.pushContentEvent(GTMHelper.Category.PLAY_LIVE_FROM_PLAYER,
          GTMHelper.getInstance().getContentLabel(liveContent));
      // Sent the same way as the row's lock icon, this answers with a cannot-be-bought status
      // instead of playing.
      if (liveChannel.getLiveChannelAvailability() == LiveChannelAvailability.NOT_AVAILABLE
          && AuthorizationManager.getInstance().getUser() != null) {
        LivePlayerAuthManager playerAuthManager = new LivePlayerAuthManager(getActivity());
        playerAuthManager.onCantPlay(ContentPlayPermissionStatus.ERROR_CANNOT_BE_BOUGHT);
      } else if (onLiveScheduleItemClick != null) {
        PlayerLiveListListener listener = playerListener;
        if (listener == null) {
          listener = (PlayerLiveListListener) getActivity();
        }
        // The pin status is set to false before the click is passed to the activity.
        listener.updatePinStatusActivity(false);
        onLiveScheduleItemClick.onLiveScheduleItemClick(view, liveChannel, liveContent);
      } else {
        // No activity callback: the player opens straight away with only the content and default
        // flags.
        ActivityRoutes.getInstance().openLivePlayerActivity(getActivity(), liveContent,
            null, null, null, false, false);
      }
    } else {
      Toast.makeText(getActivity(), R.string.all_permission_error_schedule_not_live_yet, Toast.LENGTH_LONG)
          .show();
    }
  }

  /**
   * Gives callers access to the list, for example to scroll it.
   */
  public RecyclerView getRecycler() {
    return fragmentLiveScheduleListRecycler;
  }

  public void updateItems(List<LiveChannel> liveChannels) {
    // Merges into the list the adapter already holds. Then each adapter that exists redraws,
    // because the adapter does not learn of the changes by itself.
    LiveContentHelper.updateLiveChannelList(this.liveChannels, liveChannels);
    if (nextAdapter != null) {
      nextAdapter.notifyDataSetChanged();
    }
    if (nowAdapter != null) {
      nowAdapter.notifyDataSetChanged();
    }
  }

  public void updateHighlightContent(LiveContent currentContent) {
    // Requires a fragment built with NOW, NOW_PLAYER or BOTH, since a NEXT list never creates
    // nowAdapter.
    nowAdapter.setCurrentContent(currentContent);
    nowAdapter.notifyDataSetChanged();
  }
}
