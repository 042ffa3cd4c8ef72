/*
 * Feeds a list of live channels into highlight cards, each card showing the first schedule of its
 * channel. The adapter owns the channel list. update merges fresh data into it through
 * LiveContentHelper and refreshes every row. Each holder resets its card before rebinding once
 * that card has been used.
 */
package br.com.lanvonix.now.ui.epg.highlight;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.ui.ViewLocationType;
import br.com.lanvonix.now.ui.live.banner.OnLiveClick;
import br.com.lanvonix.now.ui.utils.LiveContentHelper;

import java.util.List;

public class EpgHighlightAdapter extends RecyclerView.Adapter<EpgHighlightAdapter.EpgHighlightCarouselViewHolder> {

    private final Context context;
    private List<LiveChannel> liveChannels;
    private OnLiveClick onLiveClick;

    public EpgHighlightAdapter(Context context, List<LiveChannel> liveChannels, OnLiveClick onLiveClick) {
        this.context = context;
        this.liveChannels = liveChannels;
        this.onLiveClick = onLiveClick;
    }

    @Override
    public EpgHighlightCarouselViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final int layout = R.layout.epg_highlight_item;
        return new EpgHighlightCarouselViewHolder(inflateCarouselView(parent, layout), onLiveClick);
    }

    private EpgHighLightItemView inflateCarouselView(ViewGroup parent, @LayoutRes int layout) {
        // The layout's root must be an EpgHighLightItemView, or this cast throws
        // ClassCastException. attachToRoot is false because RecyclerView adds the view itself.
        return (EpgHighLightItemView) LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
    }

    @Override
    public void onBindViewHolder(EpgHighlightCarouselViewHolder holder, int position) {
        holder.bindTo(liveChannels.get(position));
    }

    @Override
    public int getItemCount() {
        return liveChannels.size();
    }

    public void update(List<LiveChannel> liveChannelsUpdated) {
        // An empty update keeps the current list but still triggers a full refresh.
        if (liveChannelsUpdated.size() > 0) {
            this.liveChannels = LiveContentHelper.updateLiveChannelList(liveChannels, liveChannelsUpdated);
        }

        this.notifyDataSetChanged();
    }

    public void setLiveChannels(List<LiveChannel> liveChannels) {
        // Unlike update, this swaps the list without notifying, so rows on screen keep old content
        // until the adapter is notified.
        this.liveChannels = liveChannels;
    }

    public class EpgHighlightCarouselViewHolder extends RecyclerView.ViewHolder {

        /**
         * This is the same view the superclass keeps in itemView, held with its concrete type so
         * bindTo needs no cast.
         */
        public final EpgHighLightItemView itemView;

        private OnLiveClick onLiveClick;

        public EpgHighlightCarouselViewHolder(EpgHighLightItemView itemView, OnLiveClick onLiveClick) {
            super(itemView);
            this.onLiveClick = onLiveClick;
            this.itemView = itemView;
        }

        public void bindTo(LiveChannel liveChannel) {

            if (itemView.isRecycled()) {
                itemView.resetView();
            }

            // Only the first schedule is shown, so a channel without schedules fails here. Setting
            // the flag after binding means a fresh card skips resetView on its first bind, and
            // every later bind starts from a cleared card.
            itemView.bindTo((LiveContent) liveChannel.getSchedules().get(0), onLiveClick, ViewLocationType.LIVE_HIGHLIGHT);
            itemView.setRecycled(true);
        }

    }
}
