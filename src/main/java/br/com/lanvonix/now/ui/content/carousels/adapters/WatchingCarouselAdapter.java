/*
 * Shows Watching entries in a RecyclerView, using the carousel_watching_item layout for every
 * position. The list is held by reference and shared with the view holders. They reset reused
 * WatchingItemViews before binding and report clicks, with the tapped Watching, to the
 * OnCarouselListener.
 */
package br.com.lanvonix.now.ui.content.carousels.adapters;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.CategoryLayout;
import br.com.lanvonix.now.data.api.model.Watching;
import br.com.lanvonix.now.ui.category.OnCarouselListener;
import br.com.lanvonix.now.ui.content.carousels.itemViews.WatchingItemView;

import java.util.ArrayList;
import java.util.List;

public class WatchingCarouselAdapter extends RecyclerView.Adapter<WatchingCarouselAdapter.WatchingCarouselViewHolder> {

    private Context context;
    private CategoryLayout categoryLayout;
    /**
     * Held by reference; clearWatchingList and getItemCount use it without a null check, so it
     * must be non-null.
     */
    private List<Watching> watchingList = new ArrayList<>();
    private OnCarouselListener onCarouselListener;

    public WatchingCarouselAdapter(Context context, CategoryLayout categoryLayout, List<Watching> watchingList,
                                   OnCarouselListener onCarouselListener) {
        this.context = context;
        this.categoryLayout = categoryLayout;
        this.watchingList = watchingList;
        this.onCarouselListener = onCarouselListener;
    }

    @Override
    public WatchingCarouselAdapter.WatchingCarouselViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses the same layout, so all holders share one pool.
        WatchingItemView watchingItemView = inflateCarouselView(parent, R.layout.carousel_watching_item);

        return new WatchingCarouselViewHolder(watchingItemView, onCarouselListener);
    }

    private WatchingItemView inflateCarouselView(ViewGroup parent, @LayoutRes int layout) {
        // The cast requires the layout root to be a WatchingItemView; attachToRoot is false
        // because RecyclerView adds the view itself.
        return ((WatchingItemView) LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    /**
     * Empties the list passed to the constructor, not a copy of it, then redraws with zero rows.
     */
    public void clearWatchingList() {
        watchingList.clear();
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(WatchingCarouselViewHolder holder, int position) {
        holder.bindTo(watchingList.get(position));
    }

    @Override
    public int getItemCount() {
        return watchingList.size();
    }

    public class WatchingCarouselViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final WatchingItemView itemView;
        private OnCarouselListener onCarouselListener;

        public WatchingCarouselViewHolder(WatchingItemView itemView, OnCarouselListener onCarouselListener) {
            super(itemView);
            this.onCarouselListener = onCarouselListener;
            this.itemView = itemView;
            this.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The item is looked up by layout position at click time rather than captured at bind,
            // so it follows the current list contents.
            onCarouselListener.onWatchingItemClick(v, watchingList.get(getLayoutPosition()));
        }

        public void bindTo(Watching carouselItem) {

            // The first bind skips the reset; later binds clear what the previous Watching left in
            // the view.
            if (itemView.isRecycled()) {
                itemView.resetView();
            }

            itemView.bindTo(carouselItem);

            itemView.setRecycled(true);
        }
    }
}
