/*
 * Lists a season's Watching entries as episode cards and marks the episode that is playing now as
 * selected. A single season-wide flag, recomputed whenever the list is set, tells every card
 * whether any episode has a description. Each bind passes the item, that flag, its selected state
 * and the click callback to EpisodeCarouselItemView, which handles clicks itself.
 */
package br.com.lanvonix.now.ui.content.carousels.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.Watching;
import br.com.lanvonix.now.ui.content.carousels.itemViews.EpisodeCarouselItemView;
import br.com.lanvonix.now.ui.player.listeners.OnEpisodeSelectorItemClick;

import java.util.ArrayList;
import java.util.List;

public class EpisodeSelectorCarouselAdapter extends RecyclerView.Adapter<EpisodeSelectorCarouselAdapter.EpisodeSelectorCarouselViewHolder> {

    private Episode currentEpisode;
    private OnEpisodeSelectorItemClick onEpisodeSelectorItemClick;

    private List<Watching> contentList = new ArrayList<>();
    /**
     * True when at least one item has a non-empty description; every card receives the same value
     * when it is bound.
     */
    private boolean seasonHasDescription;

    public EpisodeSelectorCarouselAdapter(ArrayList<Watching> carouselItems, Episode currentEpisode, OnEpisodeSelectorItemClick onEpisodeSelectorItemClick) {
        this.contentList = carouselItems;
        this.currentEpisode = currentEpisode;
        this.onEpisodeSelectorItemClick = onEpisodeSelectorItemClick;
        // Must run after contentList is assigned, because it scans that list; an empty list leaves
        // the flag false.
        checkForDescriptions();
    }

    @Override
    public EpisodeSelectorCarouselViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EpisodeCarouselItemView carouselItemView = (EpisodeCarouselItemView) LayoutInflater.from(parent.getContext()).inflate(
                R.layout.carousel_episode_item, parent, false);

        return new EpisodeSelectorCarouselViewHolder(carouselItemView);
    }

    @Override
    public void onBindViewHolder(EpisodeSelectorCarouselViewHolder holder, int position) {
        holder.bindTo(contentList.get(position));
    }

    @Override
    public int getItemCount() {
        if (contentList == null) {
            return 0;
        }

        return contentList.size();
    }

    /**
     * Stops at the first Episode with a non-empty description. Every item's content is cast to
     * Episode, so any other content type throws ClassCastException.
     */
    private void checkForDescriptions() {
        seasonHasDescription = false;
        for (Watching contentItem : contentList) {
            Episode contentEpisode = (Episode) contentItem.getContent();

            if (!TextUtils.isEmpty(contentEpisode.getDescription())) {
                seasonHasDescription = true;
                break;
            }
        }
    }

    public void setContentList(List<Watching> contentList) {
        this.contentList = contentList;

        // Recomputed before notifyDataSetChanged so that the rebinds that follow read the flag for
        // the new list.
        checkForDescriptions();

        notifyDataSetChanged();
    }

    public class EpisodeSelectorCarouselViewHolder extends RecyclerView.ViewHolder {

        public final EpisodeCarouselItemView itemView;

        public EpisodeSelectorCarouselViewHolder(EpisodeCarouselItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        public void bindTo(Watching carouselItem) {

            if (itemView.isRecycled()) {
                itemView.resetView();
            }

            // A card is selected when the current episode's id collection contains this item's
            // content id; an episode whose id is in that collection is marked, and all other cards
            // are not.
            boolean isSelected = currentEpisode.getIds()
                    .contains(carouselItem.getContent().getId());

            itemView.bindTo(carouselItem, seasonHasDescription, isSelected, onEpisodeSelectorItemClick);

            itemView.setRecycled(true);
        }
    }
}
