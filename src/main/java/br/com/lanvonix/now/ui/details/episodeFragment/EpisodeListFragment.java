/*
 * Shows a season's episodes as a vertical stack of EpisodeItemView rows and tracks which row is
 * expanded. On view creation, the list, channel type and episode to expand come from saved state
 * if there is any, otherwise from the arguments built by newInstance. A row matching the episode
 * to expand is opened after a loading indicator is shown. Row clicks pass through one static,
 * throttled PublishSubject that collapses the previous row and expands the clicked one. The
 * expanded row lives in a static field shared by every instance, so each instance saves or clears
 * it only when that row is in its own list.
 */
package br.com.lanvonix.now.ui.details.episodeFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.ui.BaseActivity;
import br.com.lanvonix.now.ui.BaseFragment;
import br.com.lanvonix.now.ui.details.DetailsActivity;
import br.com.lanvonix.now.ui.details.OnDetailsLoadingListener;
import br.com.lanvonix.now.ui.details.OnPurchaseListener;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import butterknife.ButterKnife;

import com.evernote.android.state.State;
import com.evernote.android.state.StateSaver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.subjects.PublishSubject;

import timber.log.Timber;

public class EpisodeListFragment extends BaseFragment implements OnEpisodeListener, OnPurchaseListener {
    private static final String EPISODE_LIST = "episodeList";
    private static final String EPISODE_TO_EXPAND = "episodeToExpand";
    private static final String TV_CHANNEL_TYPE = "tvChannelType";
    private OnDetailsLoadingListener detailsLoadingListener;
    /**
     * Static, so it outlives this fragment and is shared with other instances and with callers of
     * the static accessors. Check it against episodeItemViewList before treating it as this
     * fragment's row.
     */
    private static EpisodeItemView currentExpandedEpisodeView;
    /**
     * Rows created in onCreateView in list order. They are used to find a row by episode id and to
     * tell whether the expanded row belongs here.
     */
    private List<EpisodeItemView> episodeItemViewList = new ArrayList<>();
    /**
     * Static and created lazily by getEpisodeClickEvent, so a single throttled subscription serves
     * clicks from every instance.
     */
    public static PublishSubject<EpisodeItemView> EpisodeClickEvent;
    public PublishSubject<Object> retryButtonClicked;


    @State
    ArrayList<Episode> episodeList;

    @State
    protected Content.TvChannelType tvChannelType;

    public EpisodeListFragment() {
    }

    /**
     * Arguments carry the list and the episode to expand as Parcelables and the channel type as
     * its ordinal, e.g. the third constant is stored as 2. tvChannelType must be non-null because
     * ordinal() is called on it.
     */
    public static EpisodeListFragment newInstance(Content.TvChannelType tvChannelType, ArrayList<Episode> episodeList, Episode episodeToExpand) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(EPISODE_LIST, episodeList);
        bundle.putParcelable(EPISODE_TO_EXPAND, episodeToExpand);
        bundle.putInt(TV_CHANNEL_TYPE, tvChannelType.ordinal());

        EpisodeListFragment fragment = new EpisodeListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        retryButtonClicked = ObserverHelper.getInstance().getPublishSubject();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_episodes, container, false);

        // The hosting activity must implement OnDetailsLoadingListener, otherwise the cast fails
        // and is rethrown with a message naming this fragment.
        try {
            detailsLoadingListener = (OnDetailsLoadingListener)getActivity();
        } catch(ClassCastException e) {
            throw new ClassCastException(this.toString()+ " must implement OnDetailsLoadingListener");
        }

        LinearLayout linearLayout = ButterKnife.findById(view, R.id.fragment_tv_show_details_episode_list_recycler);
        TextView emptyEpisodeList = (TextView)ButterKnife.findById(view, R.id.fragment_tv_show_details_episode_empty);

        Episode expand = null;
        // Saved state wins over arguments, so a recreated fragment shows the list and expanded
        // episode it had at save time, not the ones it was created with.
        if (savedInstanceState != null) {
            StateSaver.restoreInstanceState(this, savedInstanceState);
            expand = savedInstanceState.getParcelable(EPISODE_TO_EXPAND);
        } else {
            Bundle bundle = getArguments();
            episodeList = bundle.getParcelableArrayList(EPISODE_LIST);
            expand = bundle.getParcelable(EPISODE_TO_EXPAND);
            // Turns the stored ordinal back into the enum constant. A missing key yields 0, the
            // first constant, and an ordinal past the end of values() throws.
            tvChannelType = Content.TvChannelType.values()[bundle.getInt(TV_CHANNEL_TYPE)];
        }

        if (episodeList != null && episodeList.size() > 0) {

            for (int i=0; i<episodeList.size(); i++) {
                EpisodeItemView episodeItemView = new EpisodeItemView((BaseActivity)getActivity(),
                        tvChannelType, episodeList.get(i), this, i);
                linearLayout.addView(episodeItemView);
                this.episodeItemViewList.add(episodeItemView);
                // A row matches when both episode and season numbers are equal. If several rows
                // match, the last one becomes the expanded row.
                if (expand != null &&
                        episodeList.get(i).getEpisodeNumber() == expand.getEpisodeNumber() &&
                        episodeList.get(i).getSeasonNumber() == expand.getSeasonNumber()) {
                    currentExpandedEpisodeView = episodeItemView;
                }
            }

            if (expand != null && currentExpandedEpisodeView != null) {
                detailsLoadingListener.showLoading();

                currentExpandedEpisodeView.expandItem();
            }
        } else {
            // A null or empty list shows the empty-state message instead of rows.
            emptyEpisodeList.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        StateSaver.saveInstanceState(this, outState);
        // Only this fragment's expanded row is saved, and a row from another instance held in the
        // shared field is skipped.
        if (currentExpandedEpisodeView != null && episodeItemViewList.contains(currentExpandedEpisodeView)) {
            outState.putParcelable(EPISODE_TO_EXPAND, currentExpandedEpisodeView.getEpisode());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared field only when it points at one of this fragment's rows, leaving
        // another instance's expanded row alone. The rows are then dropped with the destroyed
        // view.
        if (episodeItemViewList.contains(currentExpandedEpisodeView)) {
            currentExpandedEpisodeView = null;
        }
        episodeItemViewList.clear();
    }

    public static EpisodeItemView getCurrentExpandedEpisodeView() {
        return currentExpandedEpisodeView;
    }

    public static void setCurrentExpandedEpisodeView(
            EpisodeItemView currentExpandedEpisodeView) {
        EpisodeListFragment.currentExpandedEpisodeView = currentExpandedEpisodeView;
    }

    /**
     * Episode and position are not used. The row itself is pushed into the shared click stream.
     */
    @Override
    public void onEpisodeClick(EpisodeItemView episodeItemView, Episode episode, int position) {
        getEpisodeClickEvent().onNext(episodeItemView);
    }

    /**
     * throttleFirst passes a click and drops any others in the following 500 ms, so clicks at 0,
     * 200 and 600 ms deliver the ones at 0 and 600. A click on an expanded row collapses it and
     * clears the field. A click on a collapsed row first collapses the previously expanded row,
     * then expands and records the clicked one.
     */
    private PublishSubject<EpisodeItemView> getEpisodeClickEvent() {
        if (EpisodeClickEvent == null) {
            EpisodeClickEvent = PublishSubject.create();
            EpisodeClickEvent
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .subscribe(episodeItemViewClicked -> {

                        if (episodeItemViewClicked.isExpanded()) {
                            currentExpandedEpisodeView = null;
                            episodeItemViewClicked.collapseItem();
                        } else {
                            if (currentExpandedEpisodeView != null) {
                                currentExpandedEpisodeView.collapseItem();
                            }
                            currentExpandedEpisodeView = episodeItemViewClicked;
                            episodeItemViewClicked.expandItem();
                        }
                    });
            }
            return EpisodeClickEvent;
        }

        /**
         * Marks every collapsed row for refresh and skips the expanded one.
         */
        public void setRefreshFlag() {
            for (EpisodeItemView episodeItemView : episodeItemViewList) {
                if (!episodeItemView.isExpanded()) {
                    episodeItemView.setEpisodeRefreshFlag();
                }
            }
        }

    /**
     * Finds the first row whose episode id equals the playback content's id and tells it the
     * rental succeeded. Any failure, such as the activity not being a DetailsActivity or a null
     * id, is logged instead of thrown.
     */
    @Override
    public void onRentSuccess() {
        try {
            Content content = ((DetailsActivity) getActivity()).getPlaybackContent();
            for (EpisodeItemView episodeItemView : episodeItemViewList) {
                if (episodeItemView.getEpisode().getId().equals(content.getId())) {
                    episodeItemView.onRentSuccess();
                    break;
                }
            }
        } catch (Exception error) {
            Timber.e(error, "onRentSuccess: %s", error.getMessage());
        }
    }

    /**
     * Goes only to the expanded row. With none expanded, the resulting NullPointerException is
     * caught and logged.
     */
    @Override
    public void onSubscribeSuccess() {
        try {
            currentExpandedEpisodeView.onSubscribeSuccess();
        } catch (Exception error) {
            Timber.e(error, "onRentSuccess: %s", error.getMessage());
        }
    }

    /**
     * Same lookup as onRentSuccess, but tells the matching row the purchase succeeded.
     */
    @Override
    public void onPurchaseSuccess() {
        try {
            Content content = ((DetailsActivity) getActivity()).getPlaybackContent();
            for (EpisodeItemView episodeItemView : episodeItemViewList) {
                if (episodeItemView.getEpisode().getId().equals(content.getId())) {
                    episodeItemView.onPurchaseSuccess();
                    break;
                }
            }
        } catch (Exception error) {
            Timber.e(error, "onRentSuccess: %s", error.getMessage());
        }
    }

    @Override
    public void onPurchaseFail() {

    }

    /**
     * Only the expanded row refreshes its content, and nothing happens when no row is expanded.
     */
    public void updateContents() {
        if (currentExpandedEpisodeView != null) {
            currentExpandedEpisodeView.updateContent();
        }
    }
}
