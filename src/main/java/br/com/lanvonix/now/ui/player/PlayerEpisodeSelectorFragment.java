/*
 * Shows a series' seasons as tabs inside the player and lists each season's episodes, opening on
 * the season of the episode passed in. getData fetches the series details, then setupSeason builds
 * one tab and one empty slot in contentList per season and loads the current season first. Only
 * after that result or error does getSeasonDetailsList fill the remaining empty slots in the
 * background. contentList is the shared state: an empty list means not yet loaded, null means the
 * load failed, and a tab tap shows whichever of these is in its slot. showEpisodeList swaps the
 * displayed EpisodeSelectorSeasonView and updates currentSeason, which the background loads check
 * before refreshing the visible view.
 */
package br.com.lanvonix.now.ui.player;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.ContentInclude;
import br.com.lanvonix.now.data.api.content.ContentApi;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.Season;
import br.com.lanvonix.now.data.api.model.TvShow;
import br.com.lanvonix.now.data.api.model.Watching;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.ui.BaseFragment;
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;
import br.com.lanvonix.now.ui.player.listeners.EpisodeSelectorListener;
import br.com.lanvonix.now.ui.player.listeners.PlayerEpisodeSelectorListener;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;

import timber.log.Timber;

public class PlayerEpisodeSelectorFragment extends BaseFragment implements EpisodeSelectorListener{

    /**
     * Bundle key under which newInstance stores the content and onCreateView reads it back.
     */
    private static final String CONTENT = "content";

    @BindView(R.id.fragment_season_episode_selector)
    LinearLayout seasonFragment;
    @BindView(R.id.player_overlay_episode_selector_close)
    ImageButton closeButton;
    @BindView(R.id.player_overlay_episode_selector_title)
    TextView title;
    @BindView(R.id.fragment_season_episode_selector_title)
    TextView fragmentTvShowDetailsEpisodeListTitle;
    @BindView(R.id.fragment_season_episode_selector_list_tabs)
    TabLayout tvShowDetailsSeasonTabs;
    @BindView(R.id.fragment_season_episode_selector_list_holder)
    FrameLayout fragmentTvShowDetailsEpisodeListHolder;
    @BindView(R.id.error_view_with_retry_button)
    FrameLayout errorMessageView;
    @BindView(R.id.error_view_with_retry_tryAgain_button)
    CenteredIconTextButton errorViewRetryButton;
    @BindView(R.id.player_overlay_episode_selector_holder)
    FrameLayout playerOverlayEpisodeSelectorHolder;
    @BindView(R.id.loading_indicator)
    ProgressView loadingView;

    /**
     * Index into the season list and tab row, not a season number. setupSeason sets it to the tab
     * whose season matches the content's season, and showEpisodeList updates it on each switch.
     */
    private int currentSeason = 0;
    /**
     * One slot per season tab, in tab order: empty until loaded, the watchings once loaded, or
     * null after a failed load.
     */
    private ArrayList<ArrayList<Watching>> contentList = new ArrayList<>();
    private EpisodeSelectorSeasonView episodeSelectorSeasonView;
    private PlayerEpisodeSelectorListener playerEpisodeSelectorListener;

    /**
     * The episode passed in through the arguments; it supplies the series id, the series title and
     * the starting season number.
     */
    private Episode content;
    /**
     * Assigned only inside the details flatMap in getData, so null here means the series has not
     * loaded yet.
     */
    private TvShow tvshow;
    /**
     * Kept so onHiddenChanged can tell whether a details request is still running.
     */
    private Subscription detailsSubscription;

    /**
     * Stores the content in the arguments; onCreateView reads it back as an Episode.
     */
    public static PlayerEpisodeSelectorFragment newInstance(Content content) {
        PlayerEpisodeSelectorFragment f = new PlayerEpisodeSelectorFragment();
        Bundle bdl = new Bundle();
        bdl.putParcelable(CONTENT, content);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_player_episode_selector, container, false);

        unbinder = ButterKnife.bind(this, view);

        // The host activity must implement PlayerEpisodeSelectorListener, or view creation fails
        // with a ClassCastException naming this fragment.
        try {
            playerEpisodeSelectorListener = (PlayerEpisodeSelectorListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(toString()
                    + " must implement PlayerEpisodeSelectorListener");
        }

        // Read here because getData, called below, needs its series id and season number.
        content = getArguments().getParcelable(CONTENT);
        if (content != null) {
            title.setText(content.getSeriesTitle());
        }
        closeButton.setOnClickListener(v -> playerEpisodeSelectorListener.onEpisodeSelectorClosed(true));

        // On tablets a tap on the season panel closes the selector; on phones the error view fills
        // the parent and the root gets a black background.
        if (getResources().getBoolean(R.bool.isTablet)) {
            seasonFragment.setOnClickListener(v -> playerEpisodeSelectorListener.onEpisodeSelectorClosed(true));
        } else {
            errorMessageView.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
            view.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.black, null));
        }

        getData();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads when the fragment is shown again, the series never loaded and no details request
        // is running. tvshow is set only after a successful details call.
        if (!hidden && tvshow == null
                && (detailsSubscription == null || detailsSubscription.isUnsubscribed())) {
            errorMessageView.setVisibility(View.GONE);
            getData();
        }
    }

    /**
     * Builds a TvShow holding only the series id as the lookup key, fetches its details, stores
     * the returned series in the field and passes its seasons to setupSeason. The local tvshow
     * shadows the field, so the field is only ever set from the response. Retries follow
     * ObserverHelper's defaultRetry, and a final failure reaches onGetContentDetailsError.
     */
    private void getData() {
        String seriesId = content.getSeriesId();

        TvShow tvshow = new TvShow();
        tvshow.setId(seriesId);

        detailsSubscription = getContentDetailsObservable(tvshow, (ContentApi) NetApi.getApi(NetApiType.CONTENT_API))
                .flatMap(tvShow -> {
                    this.tvshow = tvShow;
                    return Observable.just(tvShow.getSeasons());
                })
                .doOnSubscribe(() -> loadingView.setVisibility(View.VISIBLE))
                .compose(ObserverHelper.getInstance().defaultRetry())
                .subscribe(this::setupSeason, this::onGetContentDetailsError);
    }

    /**
     * For seasons numbered 1, 2 and 3 with content in season 2, this adds tabs "1", "2" and "3"
     * and three empty slots, sets currentSeason to index 1, selects that tab and loads season 2
     * first. If no season number matches, currentSeason keeps its previous value, 0 on the first
     * load.
     */
    private void setupSeason(List<Season> seasons) {
        for (int n = 0; n < seasons.size(); n++) {
            int seasonNumber = seasons.get(n).getSeasonNumber();
            contentList.add(new ArrayList<>());

            if (seasonNumber == content.getSeasonNumber()) {
                currentSeason = n;
            }
            tvShowDetailsSeasonTabs.addTab(tvShowDetailsSeasonTabs.newTab().setText(Integer.toString(seasonNumber)));
        }

        // getTabAt returns null for an index past the last tab, so the select runs only when that
        // tab exists.
        if (tvShowDetailsSeasonTabs.getTabCount() > currentSeason) {
            tvShowDetailsSeasonTabs.getTabAt(currentSeason).select();
        }

        // Both outcomes reveal the panel with a fade and then start the other seasons' loads, so
        // background loading waits for the first season's result. On failure the slot becomes null
        // and the season view is built with null data.
        getContentIdsObservable(seasons.get(currentSeason).getEpisodes())
                .flatMap(this::getProgressObservable)
                .subscribe(
                        watchings -> {
                            contentList.set(currentSeason, watchings);
                            showEpisodeList(currentSeason, watchings);

                            loadingView.setVisibility(View.GONE);
                            seasonFragment.setAlpha(0f);
                            seasonFragment.setVisibility(View.VISIBLE);
                            seasonFragment.animate().alpha(1f);

                            getSeasonDetailsList(seasons);
                        },
                        check -> {
                            Timber.e(check, "setupSeason: %s", check.getMessage());
                            contentList.set(currentSeason, null);
                            showEpisodeList(currentSeason, null);
                            loadingView.setVisibility(View.GONE);
                            seasonFragment.setAlpha(0);
                            seasonFragment.setVisibility(View.VISIBLE);
                            seasonFragment.animate().alpha(1f);

                            getSeasonDetailsList(seasons);
                        });

        // Because the listener is attached after the initial select above, that selection does not
        // call showEpisodeList. Later taps show the slot as it stands, which may still be empty or
        // null.
        tvShowDetailsSeasonTabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showEpisodeList(tab.getPosition(), contentList.get(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Starts a load for each season whose slot is still empty, skipping loaded and failed (null)
     * slots. pos captures n for the lambdas. When a result arrives for the season on screen, the
     * visible view is updated in place or told about the error; other seasons only fill their slot
     * for a later tab tap.
     */
    private void getSeasonDetailsList(List<Season> seasons) {
        for (int n = 0; n < contentList.size(); n++) {
            if (contentList.get(n) != null) {
                if (contentList.get(n).isEmpty()) {
                    int pos = n;
                    getContentIdsObservable(seasons.get(n).getEpisodes())
                            .flatMap(this::getProgressObservable)
                            .subscribe(watchings -> {
                                        contentList.set(pos, watchings);
                                        if (currentSeason == pos) {
                                            episodeSelectorSeasonView.updateEpisodeDetails(watchings);
                                        }
                                    },
                                    check -> {
                                        Timber.e(check, "getSeasonDetailsList: %s", check.getMessage());
                                        contentList.set(pos, null);
                                        if (currentSeason == pos) {
                                            episodeSelectorSeasonView.onGetContentDetailsError();
                                        }
                                    });
                }
            }
        }
    }

    /**
     * Compares the requested index with currentSeason before it is overwritten at the end. A
     * higher index slides the old view out to the left and the new one in from the right, a lower
     * index does the reverse, and the same index adds no animation. The new view is added before
     * the old one is removed. On the first call there is no old view, and the new one fades in
     * over 500 ms.
     */
    private void showEpisodeList(int season, ArrayList<Watching> datacontent) {

        if (episodeSelectorSeasonView != null) {

            if (season > currentSeason) {
                episodeSelectorSeasonView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.exit_to_left));
            } else if (season < currentSeason) {
                episodeSelectorSeasonView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.exit_to_right));
            }

            EpisodeSelectorSeasonView oldView = episodeSelectorSeasonView;

            episodeSelectorSeasonView.animate().start();

            episodeSelectorSeasonView = new EpisodeSelectorSeasonView(getContext(), datacontent, content, tvshow, season, this);

            if (season > currentSeason) {
                episodeSelectorSeasonView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.enter_from_right));
            } else if (season < currentSeason) {
                episodeSelectorSeasonView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.enter_from_left));
            }

            fragmentTvShowDetailsEpisodeListHolder.addView(episodeSelectorSeasonView);
            episodeSelectorSeasonView.animate().start();

            fragmentTvShowDetailsEpisodeListHolder.removeView(oldView);

        } else {
            episodeSelectorSeasonView = new EpisodeSelectorSeasonView(getContext(), datacontent, content, tvshow, season, this);
            episodeSelectorSeasonView.setAlpha(0);
            fragmentTvShowDetailsEpisodeListHolder.addView(episodeSelectorSeasonView);

            episodeSelectorSeasonView.animate().alpha(1).setDuration(500).start();
        }

        // Must stay last, since the direction checks above read the previous value.
        currentSeason = season;
    }

    /**
     * Requests the series with images and details, turns a null response into an error so
     * subscribers take the error path, and casts the result to TvShow. bindToLifecycle ties the
     * request to this fragment's lifecycle.
     */
    private Observable<TvShow> getContentDetailsObservable(Content content, ContentApi contentApi) {
        List<ContentInclude> include = new ArrayList<>();
        include.add(ContentInclude.IMAGES);
        include.add(ContentInclude.DETAILS);

        return contentApi
                .getById(FlavorApp.getInstance().getDeviceType(), include, content)
                .compose(ObserverHelper.getInstance().applySchedulers())
                .flatMap(c -> {
                    if (c == null) {
                        return Observable.error(new NullPointerException());
                    }
                    return Observable.just((TvShow) c);
                })
                .doOnSubscribe(() -> loadingView.setVisibility(View.VISIBLE))
                .compose(bindToLifecycle());
    }

    /**
     * Copies the season's episodes into a Content list and requests all of them in one call, with
     * images and details.
     */
    public Observable<List<Content>> getContentIdsObservable(ArrayList<Episode> episodeLite) {
        ArrayList<Content> episodes = new ArrayList<>();
        episodes.addAll(episodeLite);

        List<ContentInclude> include = new ArrayList<>();
        include.add(ContentInclude.IMAGES);
        include.add(ContentInclude.DETAILS);

        return ((ContentApi) NetApi.getApi(NetApiType.CONTENT_API))
                .getById(FlavorApp.getInstance().getDeviceType(), include, episodes)
                .compose(ObserverHelper.getInstance().applySchedulers())
                .compose(bindToLifecycle());
    }

    /**
     * Makes no request: each returned episode is wrapped in a Watching with a fixed 0, and the
     * whole list is emitted once.
     */
    public Observable<ArrayList<Watching>> getProgressObservable(List<Content> episodes) {
        ArrayList<Watching> watchings = new ArrayList<>();
        for (int n = 0; n < episodes.size(); n++) {
            watchings.add(new Watching(episodes.get(n), 0));
        }
        return Observable.just(watchings);
    }

    /**
     * Shows the error view; its retry button hides the view again and repeats getData from the
     * start.
     */
    private void onGetContentDetailsError(Throwable t) {
        Timber.e(t, "onGetEpisodesError: %s", t.getMessage());
        loadingView.setVisibility(View.GONE);
        errorMessageView.setVisibility(View.VISIBLE);
        errorViewRetryButton.setOnClickListener(v -> {
            errorMessageView.setVisibility(View.GONE);
            getData();
        });
    }

    /**
     * Lets the season view hand back data it reloaded after its own retry. season is the tab
     * index, so later tab taps show the new data.
     */
    @Override
    public void onRetryButtonClick(int season, ArrayList<Watching> datacontent) {
        contentList.set(season, datacontent);
    }
}
