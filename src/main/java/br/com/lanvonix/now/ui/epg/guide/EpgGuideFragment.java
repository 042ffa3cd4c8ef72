/*
 * Shows a scrollable TV program guide with a strip of day chips, a horizontal half-hour time ruler
 * and a vertical channel list, plus a current-time marker and a "now" button. Every day change
 * goes through the same path: a chip click, the now button, the midnight timer or filterChannels
 * calls changeCurrentDay, then getGuideData, then setupRecyclerView. The ruler's horizontal offset
 * is published through scrollSubject, which is handed to ChannelAdapter. onViewCreated restores
 * currentDate, chipIndex, scrollPosition and scrollState before setupGuide wires everything, and
 * reset clears them and runs setupGuide again. Timers keep the marker moving and rebuild the chips
 * at midnight, and each timer is replaced rather than stacked when it is re-created.
 */
package br.com.lanvonix.now.ui.epg.guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Space;
import android.widget.TextView;

import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.TimeManager;
import br.com.lanvonix.now.data.api.epg.EpgApi;
import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.ui.BaseFragment;
import br.com.lanvonix.now.ui.component.chip.Chip;
import br.com.lanvonix.now.ui.component.chip.ChipLayout;
import br.com.lanvonix.now.ui.component.chip.ChipListener;
import br.com.lanvonix.now.ui.epg.guide.channel.ChannelAdapter;
import br.com.lanvonix.now.ui.epg.guide.schedule.ScheduleHelper;
import br.com.lanvonix.now.ui.epg.guide.time.TimeAdapter;
import br.com.lanvonix.now.ui.live.banner.OnLiveClick;
import br.com.lanvonix.now.ui.retainers.LiveFragmentRetainer;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

import timber.log.Timber;

public class EpgGuideFragment extends BaseFragment {

  /**
   * Bundle keys for the state written in onSaveInstanceState and read back in onViewCreated.
   */
  public static final String EPG_FIRST_SETUP = "EpgFirstSetup";
  public static final String SCROLL_POSITION = "ScrollPosition";
  public static final String SCROLL_STATE = "ScrollState";
  private static final String CURRENT_DATE = "CurrentDate";
  private static final String CHIP_INDEX = "ChipIndex";
  /**
   * Seconds between marker refreshes once the first refresh has been aligned to a whole minute.
   */
  private static final int MARKER_UPDATE_INTERVAL = 30;
  /**
   * Fallbacks used when the API config or its EPG section is missing.
   */
  private static final int DEFAULT_NUMBER_OF_DAYS_AHEAD = 7;
  private static final int DEFAULT_NUMBER_OF_DAYS_BEFORE = 0;

  //Section_Bind_Views
  @BindView(R.id.epg_fragment_channels_recycler) RecyclerView channelsRecyclerView;
  @BindView(R.id.epg_fragment_time_recycler) RecyclerView timesRecyclerView;
  @BindView(R.id.epg_fragment_guide) FrameLayout epgFragmentGuide;
  @BindView(R.id.fragment_epg_guide_days_chips) ChipLayout epgGuideDaysChips;
  @BindView(R.id.epg_fragment_now_fab) FloatingActionButton epgFragmentNowFab;
  @BindView(R.id.epg_fragment_marker) FrameLayout epgMainMarker;
  @BindView(R.id.epg_fragment_marker_line) FrameLayout epgMarkerLine;
  @BindView(R.id.epg_with_no_channel) FrameLayout epgWithNoChannel;
  @BindView(R.id.Other_filter_empty_list_text) TextView emptyListText;
  @BindView(R.id.Other_filter_empty_space) Space emptySpace;
  @BindView(R.id.Other_filter_loadingView) ProgressView loadingView;

  /**
   * Last chip the user picked; filterChannels reloads its date, and it stays null until the first
   * chip click.
   */
  private EpgChip epgChip;
  private OnLiveClick onLiveClick;
  private ViewTreeObserver.OnPreDrawListener onPreDrawListener;
  private RecyclerView.OnScrollListener onScrollListener;
  private ChannelAdapter adapter;
  private LinearLayoutManager linearLayoutManager;
  private Subscription markerUpdaterSubscription;
  private Subscription dayChange;
  private Subscription guideSubscription;
  /**
   * True until the ruler has jumped to the current time once; it is saved so a recreated view does
   * not jump again.
   */
  private boolean epgFirstSetup = true;
  private Context context;
  private LocalDate currentDate;
  /**
   * Ruler layout-manager state captured whenever scrolling settles; the pre-draw listener
   * reapplies it on the next frame.
   */
  private Parcelable scrollState;

  /**
   * Emits the ruler's horizontal scroll offset, starting at 0, and is passed to ChannelAdapter.
   */
  private BehaviorSubject<Integer> scrollSubject = BehaviorSubject.create(0);
  private List<LiveChannel> liveChannels = new ArrayList<>();

  /**
   * Value passed to epgGuideDaysChips.setSelected; numberOfDaysBefore is used throughout as the
   * value for today.
   */
  private int chipIndex = getNumberOfDaysBefore();
  /**
   * Pending ruler slot to scroll to; -1 means none, so the saved scrollState or the current-time
   * logic decides the position.
   */
  private int scrollPosition = -1;
  /**
   * Touch-down coordinates, compared on ACTION_UP to tell a tap from a drag.
   */
  private float startX;
  private float startY;
  /**
   * Both day counts are read from the config once, when the fragment is constructed.
   */
  private int numberOfDaysAhead = getDaysAhead();
  private int numberOfDaysBefore = getNumberOfDaysBefore();

  /**
   * Returns the configured number of future days, or 7 when the config or its EPG section is null.
   */
  private int getDaysAhead() {
    return NetPreferenceManager.getInstance().getApiConfigSettings() != null
        && NetPreferenceManager.getInstance().getApiConfigSettings().getEpg() != null
        ? NetPreferenceManager.getInstance().getApiConfigSettings().getEpg().getNextDaySchedule()
        : DEFAULT_NUMBER_OF_DAYS_AHEAD;
  }

  /**
   * Returns the configured number of past days, or 0 when the config or its EPG section is null.
   */
  private int getNumberOfDaysBefore() {
    return NetPreferenceManager.getInstance().getApiConfigSettings() != null
        && NetPreferenceManager.getInstance().getApiConfigSettings().getEpg() != null
        ? NetPreferenceManager.getInstance().getApiConfigSettings().getEpg().getPreviousDaysSchedule()
        : DEFAULT_NUMBER_OF_DAYS_BEFORE;
  }

  public EpgGuideFragment() {
  }

  public static EpgGuideFragment newInstance() {
    return new EpgGuideFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_egp_guide, container, false);
    unbinder = ButterKnife.bind(this, view);
    context = getActivity();
    // The host activity must implement OnLiveClick, which the channel rows use; otherwise the cast
    // fails with a clearer message.
    try {
      onLiveClick = (OnLiveClick) getActivity();
    } catch (ClassCastException exception) {
      throw new ClassCastException(toString() + " must implement OnLiveClick");
    }
    return view;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The retainer is initialised before restore, so channels saved in onSaveInstanceState can be
    // read back.
    LiveFragmentRetainer.initialize(this);

    // Restored values replace the field defaults. Missing keys fall back to today's chip, no
    // first-setup scroll and no pending slot.
    if (savedInstanceState != null) {
      liveChannels = LiveFragmentRetainer.restore(this);
      currentDate = (LocalDate) savedInstanceState.getSerializable(CURRENT_DATE);
      chipIndex = savedInstanceState.getInt(CHIP_INDEX, numberOfDaysBefore);
      epgFirstSetup = savedInstanceState.getBoolean(EPG_FIRST_SETUP, false);
      scrollPosition = savedInstanceState.getInt(SCROLL_POSITION, -1);
      scrollState = savedInstanceState.getParcelable(SCROLL_STATE);
    }

    setupGuide();
  }

  /**
   * Runs from onViewCreated and from reset. The ruler must be built before the adapter and the
   * data load, because setupTimeRecycler may already scroll to now or to scrollPosition.
   */
  private void setupGuide() {

    // Drops the old ruler listener first, so calling reset does not leave two listeners each
    // calling handleScroll.
    if (onScrollListener != null) {
      timesRecyclerView.removeOnScrollListener(onScrollListener);
    }
    setupScrollListener();

    setupPreDrawListener();

    channelsRecyclerView.setLayoutManager(new LinearLayoutManager(context));

    setupTimesRecyclerViewClick();

    timesRecyclerView.addOnScrollListener(onScrollListener);

    // The one-shot restore runs only when a saved state exists. Removing it before adding it keeps
    // it from being registered twice.
    if (scrollState != null) {

      timesRecyclerView.getViewTreeObserver().removeOnPreDrawListener(onPreDrawListener);
      timesRecyclerView.getViewTreeObserver().addOnPreDrawListener(onPreDrawListener);
    }

    // Vertical scrolling of the channels also calls handleScroll, so the marker and the published
    // offset stay current.
    channelsRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        handleScroll(dx, dy);
      }
    });

    // Shows the loading view until setupRecyclerView receives data.
    setGuideVisible(false);

    if (currentDate == null) {
      currentDate = new LocalDate();
    }

    setupDaysTab();

    epgGuideDaysChips.setSelected(chipIndex);

    setupTimeRecycler(currentDate);

    // The adapter starts empty and is filled by setupRecyclerView with either the retained or the
    // freshly loaded channels.
    adapter = new ChannelAdapter(context, new ArrayList<>(), scrollSubject, onLiveClick);
    adapter.setHasStableIds(true);
    channelsRecyclerView.setHasFixedSize(true);
    channelsRecyclerView.setAdapter(adapter);

    // Channels kept across recreation are shown without a network request; null or empty triggers
    // a fetch for currentDate.
    if (liveChannels != null && !liveChannels.isEmpty()) {
      setupRecyclerView(liveChannels);
    } else {
      getGuideData(currentDate);
    }

    setupTimerForDayChange();
  }

  /**
   * Pushes the current liveChannels into the adapter again without fetching.
   */
  public void notifyDataSetChanged() {
    adapter.setList(liveChannels);
  }

  @SuppressLint("ClickableViewAccessibility")
  private void setupTimesRecyclerViewClick() {
    // Each ruler touch is fed to both lists, so dragging the ruler also reaches the channel list.
    // ACTION_UP is forwarded to the channels only when the finger barely moved, so a tap reaches a
    // program row but the end of a drag does not. Returning true keeps the ruler owning the
    // gesture.
    timesRecyclerView.setOnTouchListener((view, event) -> {
      timesRecyclerView.onTouchEvent(event);
      channelsRecyclerView.onTouchEvent(event);
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          startX = event.getX();
          startY = event.getY();
          channelsRecyclerView.dispatchTouchEvent(event);
          break;
        case MotionEvent.ACTION_UP:
          float endX = event.getX();
          float endY = event.getY();
          if (isAClick(startX, endX, startY, endY)) {
            channelsRecyclerView.dispatchTouchEvent(event);
          }
          break;
        default:
          channelsRecyclerView.dispatchTouchEvent(event);
      }
      return true;
    });
  }

  private void setupPreDrawListener() {
    // Runs once: it removes itself, reapplies the saved scroll state, and returns false to skip
    // that frame so the first frame drawn is already at the restored position.
    onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        timesRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
        timesRecyclerView.getLayoutManager().onRestoreInstanceState(scrollState);

        return false;
      }
    };
  }

  private void setupScrollListener() {
    onScrollListener = new RecyclerView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Once the ruler is idle, its state is saved and the pending slot is cleared, so a rebuild
        // restores where the user stopped rather than an older slot.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
          scrollPosition = -1;
        }
      }

      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        handleScroll(dx, dy);
      }
    };
  }

  private void setupTimerForDayChange() {
    // Seconds from now until the next midnight by TimeManager's clock. For example, at 23:59:30
    // this is 30 and the timer fires after 31 s, so the rebuild runs after the day boundary.
    long secondsUntilNextDay =
        TimeManager.getInstance().getCurrentDateTime().plusDays(1).withTimeAtStartOfDay().getMillis() / 1000
            - TimeManager.getInstance().getCurrentUnixTime();

    // Any earlier midnight timer is cancelled so only one rebuild is scheduled.
    if (dayChange != null && !dayChange.isUnsubscribed()) {
      dayChange.unsubscribe();
    }
    dayChange = null;
    dayChange = Observable.timer(secondsUntilNextDay + 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
        .compose(bindToLifecycle())
        .subscribe(tick -> {
          setupDaysTab();
          // The rebuilt chips start one day later, so the selection moves back one chip to stay
          // near the same date. When the today chip or the first chip, whose day left the strip, is
          // selected the guide reloads the new today from the start of the strip.
          if (chipIndex != numberOfDaysBefore && chipIndex != 0) {
            epgGuideDaysChips.setSelected(--chipIndex);
          } else {
            chipIndex = numberOfDaysBefore;
            epgGuideDaysChips.setSelected(chipIndex);
            scrollPosition = 0;
            scrollState = null;
            changeCurrentDay(new LocalDate());
          }
        }, this::onTimerUpdateError);
  }

  private void onTimerUpdateError(Throwable throwable) {
    Timber.e(throwable, "onTimerUpdateError: %s", throwable.getMessage());
  }

  private void setupDaysTab() {
    // If the guide already shows today, the now button only scrolls smoothly to the current slot.
    // Otherwise it selects today's chip, scrolls the strip toward it, reloads today and jumps to
    // the current slot.
    epgFragmentNowFab.setOnClickListener(view1 -> {
      scrollState = null;
      if (currentDate.isEqual(new LocalDate())) {
        scrollToCurrentTimePosition(true);
      } else {
        chipIndex = numberOfDaysBefore;
        epgGuideDaysChips.scrollToPosition(chipIndex + 2);
        epgGuideDaysChips.setSelected(chipIndex);
        changeCurrentDay(new LocalDate());
        scrollToCurrentTimePosition(false);
      }
    });

    // Clear
    epgGuideDaysChips.clear();

    DateTime day;
    int month = -1;
    day = TimeManager.getInstance().getCurrentDateTime().minusDays(numberOfDaysBefore);
    // Walks from numberOfDaysBefore days ago up to numberOfDaysAhead - 1 days ahead, adding a
    // month label chip whenever the month differs from the previous day's. The month starts at -1,
    // so the first day always gets a label. With 0 before, 7 ahead and today the 29th of a 30-day
    // month, this gives: month, today, 30, month, 1 through 5.
    for (int i = -numberOfDaysBefore; i < numberOfDaysAhead; i++) {
      if (day.getMonthOfYear() != month) {
        month = day.getMonthOfYear();
        epgGuideDaysChips.addChip(new EpgChip(
            day.toString(getString(R.string.epg_guide_fragment_mask_mmm),
                TimeManager.getInstance().getLocale(context)), false, day.toLocalDate()));
      }

      // Today's chip takes its text and date from the device clock via new DateTime; the other
      // days use TimeManager's time.
      if (i == 0) {
        epgGuideDaysChips.addChip(new EpgChip(context.getString(R.string.epg_guide_fragment_today, new DateTime().toString(
            getString(R.string.epg_guide_fragment_mask_dd), TimeManager.getInstance().getLocale(context))),
            new DateTime().toLocalDate()));
      } else {
        epgGuideDaysChips.addChip(
            new EpgChip(day.toString(getString(R.string.epg_guide_fragment_mask_eee_dd),
                TimeManager.getInstance().getLocale(context)), day.toLocalDate()));
      }
      day = day.plusDays(1);
    }

    epgGuideDaysChips.setOnChipClickListener(new ChipListener() {
      @Override
      public void chipSelected(int position, Chip chip) {
        epgChip = (EpgChip) chip;
        // Stores the position minus one. The guide reloads only when the tapped position differs
        // from epgGuideDaysChips.getIndex().
        chipIndex = position - 1;

        if (position != epgGuideDaysChips.getIndex()) {
          changeCurrentDay(epgChip.getLocalDate());
        }
      }

      @Override
      public void chipDivisorSelected(int position, Chip chip) {
        // Month label chips never change the day; tapping one only scrolls the strip smoothly to
        // it.
        epgGuideDaysChips.getLinearLayoutManager().smoothScrollToPosition(epgGuideDaysChips.getRecycler(), null, position);
      }
    });
  }

  private void changeCurrentDay(LocalDate newDay) {

    // Sets the new date and shows the loading view before the request starts.
    currentDate = newDay;
    setGuideVisible(false);

    getGuideData(newDay);
  }

  private void getGuideData(LocalDate currentDate) {
    // Emptying the list first means a state save during loading does not retain the previous day's
    // channels.
    liveChannels = new ArrayList<>();
    // Cancels any request still in flight, so a slow answer for a previously chosen day cannot
    // overwrite the new one.
    if (guideSubscription != null && !guideSubscription.isUnsubscribed()) {
      guideSubscription.unsubscribe();
    }
    // The loaded list is passed through ScheduleHelper.clear with the requested date before it
    // reaches setupRecyclerView.
    guideSubscription = getScheduleFromDay(currentDate)
        .map(liveChannels1 -> ScheduleHelper.clear(liveChannels1, currentDate))
        .subscribe(this::setupRecyclerView, this::onSetupGuideError);
  }

  @Override
  public void onDestroyView() {
    // The load is cancelled before the views are torn down, so its callbacks do not touch unbound
    // views.
    if (guideSubscription != null && !guideSubscription.isUnsubscribed()) {
      guideSubscription.unsubscribe();
    }
    guideSubscription = null;
    super.onDestroyView();
  }

  private void setGuideVisible(boolean visible) {
    if (visible) {
      loadingView.setVisibility(View.GONE);
      epgFragmentGuide.setVisibility(View.VISIBLE);
      // The marker is placed as soon as the guide appears, not only on the next timer tick.
      updateMarker();
    } else {
      loadingView.setVisibility(View.VISIBLE);
      epgWithNoChannel.setVisibility(View.GONE);
      epgFragmentGuide.setVisibility(View.GONE);
    }
  }

  /**
   * A failed load shows the same empty-list view as a day with no channels.
   */
  private void onSetupGuideError(Throwable throwable) {
    Timber.e(throwable, "onSetupGuideError: %s", throwable.getMessage());
    loadingView.setVisibility(View.GONE);
    emptySpace.setVisibility(View.GONE);
    emptyListText.setText(getResources().getString(R.string.other_filter_empty_filter_text));
    epgWithNoChannel.setVisibility(View.VISIBLE);
  }

  private Observable<List<LiveChannel>> getScheduleFromDay(LocalDate date) {
    // Fetches one day's schedule for this device type; ObserverHelper applies the threading used
    // by the rest of the app.
    return ((EpgApi) NetApi.getApi(NetApiType.EPG_API)).getSchedulesFromDay(FlavorApp.getInstance().getDeviceType(), date)
        .compose(ObserverHelper.getInstance().applySchedulers());
  }

  private void setupTimeRecycler(LocalDate date) {

    // A slot is the 24-hour width divided by TimeAdapter.getSize(). The ruler starts half a slot
    // left of the channel column's edge and gets half a slot of end padding. For example, a 4800
    // px day over 48 slots gives 100 px slots; with a 200 px channel column, the margin is 150 and
    // the padding is 50.
    int startSpace =
        -(int) (getResources().getDimension(R.dimen.epg_24h_width) / TimeAdapter.getSize()) / 2 + (int) getResources()
            .getDimension(R.dimen.epg_channel_width);
    int endSpace = (int) (getResources().getDimension(R.dimen.epg_24h_width) / TimeAdapter.getSize()) / 2;
    timesRecyclerView.setPadding(0, 0, endSpace, 0);
    ViewGroup.MarginLayoutParams marginLayoutParams =
        (ViewGroup.MarginLayoutParams) timesRecyclerView.getLayoutParams();
    marginLayoutParams.setMargins(startSpace, 0, 0, 0);
    timesRecyclerView.setLayoutParams(marginLayoutParams);

    linearLayoutManager = new LinearLayoutManager(context);
    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    timesRecyclerView.setLayoutManager(linearLayoutManager);

    timesRecyclerView.setAdapter(new TimeAdapter(context));

    setupMarker(date);

    // A pending slot from restore or from scrollToCurrentTimePosition is applied after the adapter
    // exists.
    if (scrollPosition != -1) {
      timesRecyclerView.scrollToPosition(scrollPosition);
    }
  }

  private void setupMarker(LocalDate date) {

    // For today, the marker is shown, the ruler jumps to now only on first setup, and the updater
    // starts. For other days, the marker is hidden and the now button shown.
    if (date.isEqual(TimeManager.getInstance().getCurrentDateTime().toLocalDate())) {
      epgMainMarker.setVisibility(View.VISIBLE);

      if (epgFirstSetup) {
        epgFirstSetup = false;
        scrollToCurrentTimePosition(false);
      }

      createMarkerUpdater();
    } else {
      epgFragmentNowFab.show();
      epgMainMarker.setVisibility(View.GONE);
    }
  }

  private void createMarkerUpdater() {

    // Seconds left in the current minute. For example, at second 37 of a minute the first update
    // comes after 23 s; after that, updates come every MARKER_UPDATE_INTERVAL seconds.
    int timeForFillTheTick = 60 - (TimeManager.getInstance().getCurrentDateTime().getSecondOfDay() % 60);

    if (markerUpdaterSubscription != null && !markerUpdaterSubscription.isUnsubscribed()) {
      markerUpdaterSubscription.unsubscribe();
    }
    markerUpdaterSubscription = null;
    markerUpdaterSubscription =
        Observable.timer(timeForFillTheTick, TimeUnit.SECONDS).compose(bindToLifecycle()).observeOn(AndroidSchedulers
            .mainThread())
            .subscribe(tick -> {
              updateMarker();
              // The one-shot timer's subscription is replaced by the repeating one, so only one
              // updater is held in the field.
              if (markerUpdaterSubscription != null && !markerUpdaterSubscription.isUnsubscribed()) {
                markerUpdaterSubscription.unsubscribe();
              }
              markerUpdaterSubscription = null;
              markerUpdaterSubscription = Observable.interval(MARKER_UPDATE_INTERVAL, TimeUnit.SECONDS,
                  AndroidSchedulers
                      .mainThread())
                  .compose(bindToLifecycle())
                  .observeOn(AndroidSchedulers
                      .mainThread())
                  .subscribe(intervalTick -> updateMarker(), this::onSetupMarkerError);
            }, this::onSetupMarkerError);

  }

  @Override
  public void onStop() {
    super.onStop();
    // Marker updates stop here and resume only when setupMarker runs again through setupGuide.
    if (markerUpdaterSubscription != null && !markerUpdaterSubscription.isUnsubscribed()) {
      markerUpdaterSubscription.unsubscribe();
    }
    markerUpdaterSubscription = null;
  }

  private void onSetupMarkerError(Throwable throwable) {
    Timber.e(throwable, "onSetupMarkerError: %s", throwable.getMessage());
  }

  private void scrollToCurrentTimePosition(boolean smooth) {
    // Slot index is minutes since midnight divided by 30 using integer division. For example,
    // 14:45 gives 885 / 30 = 29. The index is kept as scrollPosition so it can be restored.
    int currentScrollPosition =
        (int) Math.floor((TimeManager.getInstance().getCurrentDateTime().getHourOfDay() * 60 + TimeManager
            .getInstance()
            .getCurrentDateTime()
            .getMinuteOfHour()) / 30);
    if (smooth) {
      timesRecyclerView.smoothScrollToPosition(currentScrollPosition);
    } else {
      timesRecyclerView.scrollToPosition(currentScrollPosition);
    }
    scrollPosition = currentScrollPosition;
  }

  private void setupRecyclerView(List<LiveChannel> liveChannels) {
    this.liveChannels = liveChannels;
    // A non-empty list fills the adapter and shows the guide. An empty list hides the loader and
    // shows the no-channel message instead.
    if (liveChannels.size() > 0) {
      adapter.setList(liveChannels);
      setGuideVisible(true);
    } else {
      loadingView.setVisibility(View.GONE);
      emptySpace.setVisibility(View.GONE);
      emptyListText.setText(getResources().getString(R.string.other_filter_empty_filter_text));
      epgWithNoChannel.setVisibility(View.VISIBLE);
    }
  }

  private void handleScroll(int dx, int dy) {
    if (epgMainMarker.getVisibility() == View.VISIBLE) {
      updateMarker();
    }

    // The ruler's current horizontal offset is published on every scroll of either list.
    Integer newScrollPosition = timesRecyclerView.computeHorizontalScrollOffset();
    scrollSubject.onNext(newScrollPosition);
  }

  private void updateMarker() {
    int offset = timesRecyclerView.computeHorizontalScrollOffset();
    int xEpgChannelWidth = (int) getResources().getDimension(R.dimen.epg_channel_width);
    // Seconds since midnight, rounded down to 30 s, as a fraction of the day. Marker x is the
    // channel column width minus the ruler offset plus that fraction of the 24-hour width, minus
    // the line width. For example, at 12:00:45, 43230 / 86400 is about 0.5003; with a 4800 px day,
    // 200 px column and 2000 offset, x is about 601.5 minus the line width.
    float percentToGo = (TimeManager.getInstance().getCurrentDateTime().getSecondOfDay() / 30 * 30) / 86400f;

    float epgMarkerPosition = xEpgChannelWidth - offset
        +
        (getResources().getDimension(R.dimen.epg_24h_width) * percentToGo)
        -
        epgMarkerLine.getWidth();

    epgMainMarker.setX(epgMarkerPosition);

    if (!currentDate.isEqual(new LocalDate())) {
      epgMainMarker.setVisibility(View.GONE);
      epgMarkerLine.setAlpha(0);
    } else {
      epgMainMarker.setVisibility(View.VISIBLE);
      // The line is dimmed while the marker sits left of the channel column's edge.
      if (epgMainMarker.getTranslationX() < xEpgChannelWidth - epgMainMarker.getWidth() / 2) {
        epgMarkerLine.setAlpha(0.3f);
      } else {
        epgMarkerLine.setAlpha(1f);
      }
    }

    // The now button is hidden only when today is shown and the marker lies horizontally within
    // the guide's width; otherwise it is shown so the user can jump back.
    if (currentDate.isEqual(new LocalDate())
        && !(epgMainMarker.getTranslationX() < (0 - epgMainMarker.getWidth()))
        && !(epgMainMarker.getTranslationX() > epgFragmentGuide.getWidth())) {
      epgFragmentNowFab.hide();
    } else {
      epgFragmentNowFab.show();
    }
  }

  /**
   * Counts as a click when neither axis moved more than the epg_click_threshold dimension;
   * movement equal to the threshold still counts.
   */
  private boolean isAClick(float startX, float endX, float startY, float endY) {
    float differenceX = Math.abs(startX - endX);
    float differenceY = Math.abs(startY - endY);
    int CLAMP = (int) getResources().getDimension(R.dimen.epg_click_threshold);
    return !(differenceX > CLAMP || differenceY > CLAMP);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Channels go through LiveFragmentRetainer rather than the bundle, and only when there are
    // some, so an empty or loading guide fetches again after recreation.
    if (liveChannels != null && !liveChannels.isEmpty()) {
      LiveFragmentRetainer.save(this, liveChannels);
    }

    super.onSaveInstanceState(outState);
    outState.putSerializable(CURRENT_DATE, currentDate);
    outState.putInt(CHIP_INDEX, chipIndex);
    outState.putBoolean(EPG_FIRST_SETUP, epgFirstSetup);
    outState.putInt(SCROLL_POSITION, scrollPosition);
    outState.putParcelable(SCROLL_STATE, scrollState);
  }

  /**
   * Reloads the day of the last chosen chip, or today if no chip was ever picked.
   */
  public void filterChannels() {
    if (epgChip != null) {
      changeCurrentDay(epgChip.getLocalDate());
    } else {
      changeCurrentDay(new LocalDate());
    }
  }

  /**
   * Returns all view state to its defaults and rebuilds the guide. A null liveChannels makes
   * setupGuide fetch again, and epgFirstSetup makes it jump to the current time.
   */
  public void reset() {
    this.liveChannels = null;
    this.currentDate = null;
    this.chipIndex = getNumberOfDaysBefore();
    this.epgFirstSetup = true;
    this.scrollPosition = -1;
    this.scrollState = null;
    setupGuide();
  }
}
