/*
 * Feeds a list of Content items into a RecyclerView, choosing one item layout per carousel from
 * the category's type and, for the other types, from its layout. getItemViewType separates
 * position 0 from the rest, so on a tablet the first card can use a larger layout. Each view
 * holder wraps a ContentCarouselItemView and resets it before it is reused. Clicks go to the
 * OnCarouselListener with the item, its position and the category title.
 */
package br.com.lanvonix.now.ui.content.carousels.adapters;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Category;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.ui.category.OnCarouselListener;
import br.com.lanvonix.now.ui.content.carousels.CarouselExtraInfo;
import br.com.lanvonix.now.ui.content.carousels.ContentCarousel;
import br.com.lanvonix.now.ui.content.carousels.itemViews.ContentCarouselItemView;

import java.util.ArrayList;
import java.util.List;

public class ContentCarouselAdapter extends RecyclerView.Adapter<ContentCarouselAdapter.ContentCarouselViewHolder> {

    /**
     * Position treated as the lead item; onCreateViewHolder also compares viewType against it.
     */
    static final int FIRST_ITEM = 0;

    private Context context;
    /**
     * The constructor replaces this list with the caller's list by reference, so clearContentList
     * empties the very list the caller passed in.
     */
    private List<Content> contentList = new ArrayList<>();
    /**
     * Drives both the layout choice and the layout tag and title sent with each click.
     */
    private Category category;
    private OnCarouselListener onCarouselListener;

    public ContentCarouselAdapter(Context context, Category category, List<Content> carouselItems,
                                  OnCarouselListener onCarouselListener) {
        this.context = context;
        this.category = category;
        this.contentList = carouselItems;
        this.onCarouselListener = onCarouselListener;
    }

    @Override
    public ContentCarouselViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ContentCarouselItemView carouselItemView;

        // The category type is checked first; only types not listed here fall through to the
        // layout-based choice below.
        switch (category.getType()) {
            case CONTINUE_WATCHING:
                carouselItemView = inflateCarouselView(parent, R.layout.carousel_watching_item);
                break;
            case LIVE:
                carouselItemView = inflateCarouselView(parent, R.layout.carousel_live_item);
                break;
            case TV_CHANNELS:
                carouselItemView = inflateCarouselView(parent, R.layout.carousel_channels_item);
                break;
            case TEAMS:
                carouselItemView = inflateCarouselView(parent, R.layout.carousel_teams_item);
                break;
            case CATEGORIES:
                carouselItemView = inflateCarouselView(parent, R.layout.carousel_categories_item);
                break;
            case CHARACTERS:
                carouselItemView = inflateCarouselView(parent, R.layout.carousel_characters_item);
                break;
            default:
                // Single-row and regular variants share a layout, so MOVIES_SINGLE_ROW and MOVIES
                // both get carousel_movies_item.
                switch (category.getLayout()) {
                    case MOVIES_SINGLE_ROW:
                    case MOVIES:
                        carouselItemView = inflateCarouselView(parent, R.layout.carousel_movies_item);
                        break;
                    case TV_SINGLE_ROW:
                    case TV:
                        carouselItemView = inflateCarouselView(parent, R.layout.carousel_tv_item);
                        break;
                    default:
                        // The big TV card is used only when the isTablet resource is true and only
                        // for the view type equal to FIRST_ITEM; otherwise every position gets
                        // carousel_tv_item.
                        if (viewType == FIRST_ITEM && context.getResources().getBoolean(R.bool.isTablet)) {
                            carouselItemView = inflateCarouselView(parent, R.layout.carousel_tv_item_big);
                        } else {
                            carouselItemView = inflateCarouselView(parent, R.layout.carousel_tv_item);
                        }
                }
        }

        return new ContentCarouselViewHolder(carouselItemView, onCarouselListener);
    }

    /**
     * The null check matches getItemCount, which treats a null list as empty; notifyDataSetChanged
     * then redraws with zero rows.
     */
    public void clearContentList() {
        if (contentList != null) {
            contentList.clear();
            this.notifyDataSetChanged();
        }
    }


    /**
     * attachToRoot is false because RecyclerView attaches the view itself; the cast throws
     * ClassCastException if the layout root is not a ContentCarouselItemView.
     */
    private ContentCarouselItemView inflateCarouselView(ViewGroup parent, @LayoutRes int layout) {
        return ((ContentCarouselItemView) LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    /**
     * Giving position 0 its own view type makes RecyclerView keep its holders in a separate pool,
     * so a card built for the first slot is not reused for later items.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == FIRST_ITEM) {
            return ContentCarousel.ContentSize.BIG.getValue();
        }
        return ContentCarousel.ContentSize.SMALL.getValue();
    }

    @Override
    public void onBindViewHolder(ContentCarouselViewHolder holder, int position) {
        holder.bindTo(contentList.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list, possible after setContentList(null), counts as zero rows, so
        // onBindViewHolder is not called.
        if (contentList == null) {
            return 0;
        }

        return contentList.size();
    }

    /**
     * Replaces the list reference without copying it; visible rows are rebound on the next layout
     * pass.
     */
    public void setContentList(List<Content> contentList) {
        this.contentList = contentList;

        notifyDataSetChanged();
    }

    /**
     * An inner class rather than a static one, so clicks read the adapter's current category and
     * contentList.
     */
    public class ContentCarouselViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final ContentCarouselItemView itemView;
        private OnCarouselListener onCarouselListener;

        public ContentCarouselViewHolder(ContentCarouselItemView itemView, OnCarouselListener onCarouselListener) {
            super(itemView);
            this.onCarouselListener = onCarouselListener;
            this.itemView = itemView;
            this.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The category layout reaches the listener through the view's tag, which is set before
            // the callback runs.
            view.setTag(category.getLayout());
            // getLayoutPosition gives the row's current place, so after setContentList a click
            // maps to the new list's entry at that place.
            onCarouselListener.onContentItemClick(view,
                    contentList.get(getLayoutPosition()),
                    new CarouselExtraInfo(getLayoutPosition(), category.getTitle(), false, null));
        }

        public void bindTo(Content carouselItem) {

            // recycled is false only before the first bind. Every later bind clears what the
            // previous item left, because some subclasses, such as ChannelCarouselItemView, only
            // switch views on in bindTo.
            if (itemView.isRecycled()) {
                itemView.resetView();
            }

            itemView.bindTo(carouselItem);
            itemView.setRecycled(true);
        }
    }
}
