/*
 * Shows the episodes of one season in a RecyclerView and switches among the list, a loading view
 * and a retry view. Both constructors store their arguments and call init, which binds the layout
 * and builds the adapter from episodeList. When the current episode belongs to the listed season,
 * the list scrolls to it. Episode data can arrive later through updateEpisodeDetails, and a
 * failure can be reported through onGetContentDetailsError. The retry button refetches the
 * season's episodes with images and details, wraps each with zero progress, rebuilds the list and
 * hands the result to the listener.
 */
package br.com.lanvonix.now.ui.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.ContentInclude;
import br.com.lanvonix.now.data.api.content.ContentApi;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.TvShow;
import br.com.lanvonix.now.data.api.model.Watching;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton;
import br.com.lanvonix.now.ui.content.carousels.adapters.EpisodeSelectorCarouselAdapter;
import br.com.lanvonix.now.ui.player.listeners.EpisodeSelectorListener;
import br.com.lanvonix.now.ui.player.listeners.OnEpisodeSelectorItemClick;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class EpisodeSelectorSeasonView extends LinearLayout {

    @BindView(R.id.player_episode_selector_recycler_view)
    RecyclerView playerEpisodeSelectorRecyclerView;
    @BindView(R.id.error_view_with_retry_button)
    FrameLayout playerEpisodeSelectorRetryView;
    @BindView(R.id.player_episode_selector_retry_button)
    CenteredIconTextButton playerEpisodeSelectorRetryButton;
    @BindView(R.id.player_episode_selector_progress_bar)
    FrameLayout loadingView;

    private Context context;
    private EpisodeSelectorCarouselAdapter episodeSelectorCarouselAdapter;
    /**
     * Starts empty, so the layout constructor, which sets no list, shows the loading view instead
     * of the retry view.
     */
    private ArrayList<Watching> episodeList = new ArrayList<>();
    private Episode currentEpisode;
    private TvShow tvshow;
    private int seasonNumber;
    private EpisodeSelectorListener listener;
    private OnEpisodeSelectorItemClick onEpisodeSelectorItemClick;

    public EpisodeSelectorSeasonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public EpisodeSelectorSeasonView(
            Context context,
            ArrayList<Watching> episodeList,
            Episode currentEpisode,
            TvShow tvshow,
            int seasonNumber,
            EpisodeSelectorListener listener) {
        super(context);
        this.context = context;
        this.episodeList = episodeList;
        this.currentEpisode = currentEpisode;
        this.tvshow = tvshow;
        this.seasonNumber = seasonNumber;
        this.listener = listener;
        init();
    }

    private void init() {
        // Binding must happen before setupRecycler, which reads the bound views.
        ButterKnife.bind(this, inflate(context, R.layout.player_episode_selector_list, this));

        // When the context does not implement the click interface, the adapter gets a null click
        // handler.
        if (context instanceof OnEpisodeSelectorItemClick) {
            onEpisodeSelectorItemClick = (OnEpisodeSelectorItemClick) context;
        }

        setupRecycler();
    }


    private void setupRecycler() {
        // A null list means no data, so the retry view is shown; an empty list means data is still
        // coming, so the loading view stays visible.
        if (episodeList != null) {
            loadingView.setVisibility(View.GONE);
            episodeSelectorCarouselAdapter = new EpisodeSelectorCarouselAdapter(episodeList, currentEpisode,
                    onEpisodeSelectorItemClick);
            playerEpisodeSelectorRecyclerView.setAdapter(episodeSelectorCarouselAdapter);

            // A non-empty list requires currentEpisode, since its season number is compared with
            // the first item's.
            if (episodeList.size() > 0) {
                // Scroll to the current episode only when showing its own season
                if (currentEpisode.getSeasonNumber() == ((Episode) (episodeList.get(0).getContent())).getSeasonNumber()) {
                    // The first item whose episode number matches wins. For example, if the
                    // current episode is number 5 and the list holds episodes 1 to 10 in order, it
                    // scrolls to position 4. With no match nothing scrolls.
                    for (int i = 0; i < episodeList.size(); i++) {
                        if (((Episode) episodeList.get(i).getContent()).getEpisodeNumber() == currentEpisode.getEpisodeNumber()) {
                            playerEpisodeSelectorRecyclerView.scrollToPosition(i);
                            break;
                        }
                    }
                }
            } else {
                loadingView.setVisibility(View.VISIBLE);
            }
        } else {
            playerEpisodeSelectorRetryView.setVisibility(View.VISIBLE);
        }
    }

    public void updateEpisodeDetails(List<Watching> episodeList) {
        // The argument must really be an ArrayList, because it is cast. When the view was built
        // with a null list no adapter exists, so the list is only stored and the views stay as
        // they were.
        this.episodeList = (ArrayList<Watching>) episodeList;
        if (episodeSelectorCarouselAdapter != null) {
            loadingView.setVisibility(View.GONE);
            episodeSelectorCarouselAdapter.setContentList(episodeList);
        }
    }

    public void onGetContentDetailsError(){
        loadingView.setVisibility(View.GONE);
        playerEpisodeSelectorRetryView.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.player_episode_selector_retry_button)
    public void onClick() {
        // Swaps the retry view for the loading view before the request starts; seasonNumber is
        // used as the index into the show's season list.
        playerEpisodeSelectorRetryView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        getContentIdsObservable(tvshow.getSeasons().get(seasonNumber).getEpisodes())
                .flatMap(this::getProgressObservable)
                .subscribe(episodeList -> {
                    loadingView.setVisibility(View.GONE);
                    this.episodeList = episodeList;
                    // setupRecycler builds a fresh adapter from the new list before the listener
                    // hears of the retry result.
                    setupRecycler();
                    episodeSelectorCarouselAdapter.setContentList(this.episodeList);
                    listener.onRetryButtonClick(seasonNumber, episodeList);
                }, e -> onGetContentDetailsError());
    }

    public Observable<List<Content>> getContentIdsObservable(ArrayList<Episode> episodes) {

        ArrayList<Content> contentArrayList = new ArrayList();
        // The request takes the episodes as a list of Content, with images and details included.
        contentArrayList.addAll(episodes);

        List<ContentInclude> includes = new ArrayList<>();
        includes.add(ContentInclude.IMAGES);
        includes.add(ContentInclude.DETAILS);

        return ((ContentApi) NetApi.getApi(NetApiType.CONTENT_API)).getById(FlavorApp.getInstance().getDeviceType(), includes, contentArrayList)
                .compose(ObserverHelper.getInstance().applySchedulers());
    }

    public Observable<ArrayList<Watching>> getProgressObservable(List<Content> episodes) {
        ArrayList<Watching> watchingList = new ArrayList();
        for (int i = 0; i < episodes.size(); i++) {
            // Each result gets a progress of 0, so three fetched episodes give three Watching
            // items, all at 0, emitted as one list.
            watchingList.add(new Watching(episodes.get(i), 0));
        }
        return Observable.just(watchingList);
    }
}
