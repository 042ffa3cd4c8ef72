/*
 * Shows a TV show's seasons as tabs and swaps in an episode list fragment for the chosen season,
 * optionally expanding one episode. newInstance puts the show and the episode to expand in the
 * arguments. On a first start, onCreateView reads those arguments and finds the episode's season;
 * on recreation it restores tvShow and currentSeason through Bridge and reads the episode from
 * saved state. setupSeason builds the tabs, and showEpisodeList replaces the list fragment in the
 * activity's fragment manager and records currentSeason, which sets the slide direction of the
 * next switch. Purchase, rent and subscribe callbacks are forwarded to the current list fragment.
 */
package br.com.lanvonix.now.ui.details.seasonFragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.Season;
import br.com.lanvonix.now.data.api.model.TvShow;
import br.com.lanvonix.now.ui.BaseFragment;
import br.com.lanvonix.now.ui.details.OnPurchaseListener;
import br.com.lanvonix.now.ui.details.episodeFragment.EpisodeItemView;
import br.com.lanvonix.now.ui.details.episodeFragment.EpisodeListFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evernote.android.state.State;
import com.livefront.bridge.Bridge;

import java.util.ArrayList;
import java.util.List;

public class SeasonFragment extends BaseFragment implements OnPurchaseListener {

    private static final String CURRENT_SEASON = "currentSeason";
    private static final String EPISODE_TO_EXPAND = "episodeToExpand";
    /**
     * Argument key for the show; its text is "seasonList", and only newInstance and the
     * first-start branch of onCreateView use it.
     */
    private static final String TV_SHOW = "seasonList";

    @BindView(R.id.fragment_tv_show_details_episode_list_title)
    TextView tvShowDetailsSeasonTitle;

    @BindView(R.id.fragment_tv_show_details_episode_list_tabs)
    TabLayout tvShowDetailsSeasonTabs;

    private EpisodeListFragment episodeListFragment;

    private ArrayList<Season> seasonList;

    private Episode episodeToExpand;

    @State
    protected TvShow tvShow;

    /**
     * Index into tvShow.getSeasons(), not a season number; it stays 0 until onCreateView finds the
     * episode to expand or a tab switch updates it.
     */
    @State
    protected int currentSeason = 0;

    public SeasonFragment() {
    }

    public static SeasonFragment newInstance(TvShow tvShow, Episode episodeToExpand) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(TV_SHOW, tvShow);
        arguments.putParcelable(EPISODE_TO_EXPAND, episodeToExpand);
        SeasonFragment fragment = new SeasonFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_season, container, false);
        unbinder = ButterKnife.bind(this, view);
        // On recreation only the tabs are rebuilt with the restored season selected; no new
        // episode list transaction is made here.
        if (savedInstanceState != null) {
            Bridge.restoreInstanceState(this, savedInstanceState);
            episodeToExpand = savedInstanceState.getParcelable(EPISODE_TO_EXPAND);
            // tvShow must already have been restored by Bridge above, since its seasons are read
            // straight away.
            this.seasonList = tvShow.getSeasons();
            if (seasonList.size() > 0) {
                setupSeason(seasonList, currentSeason);
            } else {
                tvShowDetailsSeasonTitle.setText(R.string.season_fragment_carousel_content_not_found);
            }
        } else {
            Bundle bundle = getArguments();
            this.tvShow = bundle.getParcelable(TV_SHOW);
            this.episodeToExpand = bundle.getParcelable(EPISODE_TO_EXPAND);
            this.seasonList = tvShow.getSeasons();
            if (seasonList.size() > 0) {
                if (episodeToExpand != null) {
                    // The break leaves only the inner loop, so scanning goes on through later
                    // seasons and the last season holding a case-insensitive id match wins; the
                    // found object replaces the argument, so the list gets the instance from the
                    // season data.
                    for (int i = 0; i < seasonList.size(); i++) {
                        ArrayList<Episode> episodeArrayList = seasonList.get(i).getEpisodes();
                        if (episodeArrayList != null) {
                            for (int idx = 0; idx < episodeArrayList.size(); idx++) {
                                if (episodeArrayList.get(idx).getId().equalsIgnoreCase(episodeToExpand.getId())) {
                                    episodeToExpand = episodeArrayList.get(idx);
                                    currentSeason = i;
                                    break;
                                }
                            }
                        }
                    }
                }
                // Tabs are built first with currentSeason selected, then the list is shown with
                // expansion; because currentSeason already equals the target here, no slide
                // animation is set.
                setupSeason(seasonList, currentSeason);
                showEpisodeList(currentSeason, true);
            } else {
                tvShowDetailsSeasonTitle.setText(R.string.season_fragment_carousel_content_not_found);
            }
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bridge.saveInstanceState(this, outState);
        // EpisodeListFragment holds the expanded view statically; when one exists, its episode is
        // saved so a recreated fragment reads it back in onCreateView.
        EpisodeItemView episodeItemView = EpisodeListFragment.getCurrentExpandedEpisodeView();
        if (episodeItemView != null) {
            outState.putParcelable(EPISODE_TO_EXPAND, episodeItemView.getEpisode());
        }

    }

    private void setupSeason(List<Season> seasonList, final int defaultSeason) {
        tvShowDetailsSeasonTabs.setVisibility(View.VISIBLE);

        for (int i = 0; i < seasonList.size(); i++) {
            int seasonNumber = seasonList.get(i).getSeasonNumber();
            tvShowDetailsSeasonTabs.addTab(tvShowDetailsSeasonTabs.newTab().setText(Integer.toString(seasonNumber)));
        }

        // Selecting before the listener is added keeps this selection from calling
        // showEpisodeList; the guard skips selection when the index is past the last tab.
        if (tvShowDetailsSeasonTabs.getTabCount() > defaultSeason) {
            tvShowDetailsSeasonTabs.getTabAt(defaultSeason).select();
        }

        tvShowDetailsSeasonTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showEpisodeList(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void showEpisodeList(int season, boolean shouldneedToExpandToEpisode) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

        // Direction comes from comparing with the previous index before it is overwritten below:
        // moving from index 1 to 3 enters from the right, from 3 to 1 from the left, and an equal
        // index keeps the default animation.
        if (season > this.currentSeason) {
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        } else if (season < this.currentSeason) {
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        }

        if (shouldneedToExpandToEpisode) {
            episodeListFragment = EpisodeListFragment.newInstance(
                    tvShow.getTvChannelType(), seasonList.get(season).getEpisodes(), episodeToExpand);
        } else {
            episodeListFragment = EpisodeListFragment.newInstance(
                    tvShow.getTvChannelType(), seasonList.get(season).getEpisodes(), null);
        }

        fragmentTransaction.replace(R.id.fragment_tv_show_details_episode_list_holder, episodeListFragment);
        fragmentTransaction.commit();
        // Updated after commit so the next call compares against this season; the static
        // expanded-view reference is reset so onSaveInstanceState saves no episode until the new
        // list sets one.
        this.currentSeason = season;
        EpisodeListFragment.setCurrentExpandedEpisodeView(null);
    }

    /**
     * These callbacks use episodeListFragment, which is assigned only in showEpisodeList.
     */
    @Override
    public void onPurchaseSuccess() {
        episodeListFragment.onPurchaseSuccess();
    }

    @Override
    public void onPurchaseFail() {
    }

    @Override
    public void onRentSuccess() {
        episodeListFragment.onRentSuccess();
    }

    @Override
    public void onSubscribeSuccess() {
        episodeListFragment.onSubscribeSuccess();
    }

    public void updateContent() {
        episodeListFragment.updateContents();
    }
}
