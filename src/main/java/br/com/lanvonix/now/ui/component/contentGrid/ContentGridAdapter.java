/*
 * Shows a grid of Content items followed by one trailing loading row. The ContentGridLayoutType
 * fixed at construction decides which item view is inflated, which holder wraps it and how it
 * binds. CHANNEL and LIVE each have their own holder, and any other type uses ContentGridItemView.
 * The row after the last content is the loading footer, which shows or collapses according to the
 * loading flag when it is bound. Taps on channel and content rows go to OnContentGridListener with
 * the tapped content and a CarouselExtraInfo built from the row position, the title and the layout
 * type.
 */
package br.com.lanvonix.now.ui.component.contentGrid;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.ui.ViewLocationType;
import br.com.lanvonix.now.ui.content.carousels.CarouselExtraInfo;
import br.com.lanvonix.now.ui.content.carousels.itemViews.ChannelCarouselItemView;
import br.com.lanvonix.now.ui.content.carousels.itemViews.ContentCarouselItemView;
import br.com.lanvonix.now.ui.epg.highlight.EpgHighLightItemView;
import br.com.lanvonix.now.ui.live.banner.OnLiveClick;

import java.util.List;

public class ContentGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int VIEW_TYPE_RESULT_ITEM = 0;
    /**
     * The caller's list is kept rather than a copy, and getItemCount reads its size on every call.
     */
    private final List<Content> contentList;
    private final OnContentGridListener onContentGridListener;
    private final OnLiveClick onContentLiveItemClick;
    private final String title;

    /**
     * Starts true, so the footer is shown on its first bind.
     */
    private boolean loading = true;
    private ContentGridLayoutType contentGridLayoutType;

    public ContentGridAdapter(List<Content> contentList, ContentGridLayoutType contentGridLayoutType, OnLiveClick onContentLiveItemClick, OnContentGridListener onContentGridListener, String title) {
        this.contentList = contentList;
        this.onContentGridListener = onContentGridListener;
        this.onContentLiveItemClick = onContentLiveItemClick;
        this.contentGridLayoutType = contentGridLayoutType;
        this.title = title;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every item row has type 0, so the holder class depends only on contentGridLayoutType,
        // which is set only in the constructor.
        if (viewType == VIEW_TYPE_RESULT_ITEM) {
            if (contentGridLayoutType == ContentGridLayoutType.CHANNEL) {
                // The layout resource for each type must have the matching view class as its root,
                // or the cast in the inflate helper throws ClassCastException.
                ChannelCarouselItemView view = inflateChannelView(parent, contentGridLayoutType.getLayoutResource());
                return new ChannelGridItemViewHolder(view, onContentGridListener);
            } else if (contentGridLayoutType == ContentGridLayoutType.LIVE) {
                EpgHighLightItemView view = inflateLiveView(parent, contentGridLayoutType.getLayoutResource());
                return new LiveGridItemViewHolder(view, onContentGridListener);
            } else {
                ContentGridItemView view = inflateCarouselView(parent, contentGridLayoutType.getLayoutResource());
                return new ContentGridItemViewHolder(view, onContentGridListener);
            }
        } else {
            // Any type other than 0, in practice the footer's 1, inflates content_grid_loading,
            // whose root must be a FrameLayout.
            FrameLayout layout = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.content_grid_loading, parent, false);
            return new ContentGridAdapter.Loading(layout);
        }
    }

    private ChannelCarouselItemView inflateChannelView(ViewGroup parent, @LayoutRes int res) {
        return (ChannelCarouselItemView) LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
    }

    private EpgHighLightItemView inflateLiveView(ViewGroup parent, @LayoutRes int res) {
        return (EpgHighLightItemView) LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
    }

    private ContentGridItemView inflateCarouselView(ViewGroup parent, @LayoutRes int res) {
        return (ContentGridItemView) LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder.getItemViewType() == VIEW_TYPE_RESULT_ITEM) {
            // This cast matches the holder built in onCreateViewHolder, because both branch on the
            // same unchanged layout type.
            if (contentGridLayoutType == ContentGridLayoutType.CHANNEL) {
                ChannelGridItemViewHolder holder = (ChannelGridItemViewHolder) viewHolder;
                holder.bindTo(contentList.get(position));
            } else if (contentGridLayoutType == ContentGridLayoutType.LIVE) {
                LiveGridItemViewHolder holder = (LiveGridItemViewHolder) viewHolder;
                holder.bindTo(contentList.get(position));
            } else {
                ContentGridItemViewHolder holder = (ContentGridItemViewHolder) viewHolder;
                holder.bindTo(contentList.get(position));
            }
        } else {
            // The footer reads the loading flag only at bind time.
            if (this.isLoading()) {
                Loading loading = (Loading) viewHolder;
                loading.show();
            } else {
                Loading loading = (Loading) viewHolder;
                loading.hide();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to size-1 are items, and position size is the footer. For example, 5
        // contents give 6 rows, and row 5 is the footer.
        return (position == contentList.size()) ? 1 : VIEW_TYPE_RESULT_ITEM;
    }

    @Override
    public int getItemCount() {
        // The +1 is the footer, so an empty list still yields one row.
        return contentList.size() + 1;//Loading
    }

    boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        // Only stores the flag; the footer shows the new state the next time it is bound.
        this.loading = loading;
    }

    public class ContentGridItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ContentGridItemView itemView;
        private OnContentGridListener onContentGridListener;

        ContentGridItemViewHolder(ContentGridItemView itemView, OnContentGridListener onContentGridListener) {
            super(itemView);
            this.onContentGridListener = onContentGridListener;
            this.itemView = itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition is read at tap time, so the content and position passed match the
            // row as it is currently laid out.
            onContentGridListener.onContentGridItemClick(v,
                    contentList.get(getLayoutPosition()),
                    new CarouselExtraInfo(
                            getLayoutPosition(),
                            title,
                            false,
                            contentGridLayoutType
                    ));
        }

        public void bindTo(Content content) {
            // The first bind uses the view as inflated, and each later bind first resets it so
            // nothing carries over from the previous content.
            if (itemView.isRecycled())
                itemView.resetView();

            itemView.bindTo(content);
            itemView.setRecycled(true);
        }
    }

    public class ChannelGridItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ContentCarouselItemView itemView;
        private OnContentGridListener onContentGridListener;

        ChannelGridItemViewHolder(ContentCarouselItemView itemView, OnContentGridListener onContentGridListener) {
            super(itemView);
            this.onContentGridListener = onContentGridListener;
            this.itemView = itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onContentGridListener.onContentGridItemClick(v,
                    contentList.get(getLayoutPosition()),
                    new CarouselExtraInfo(
                            getLayoutPosition(),
                            title,
                            false,
                            contentGridLayoutType
                    ));
        }

        public void bindTo(Content content) {
            if (itemView.isRecycled())
                itemView.resetView();

            itemView.bindTo(content);
            itemView.setRecycled(true);
        }
    }

    public class LiveGridItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final EpgHighLightItemView itemView;

        LiveGridItemViewHolder(EpgHighLightItemView itemView, OnContentGridListener onContentGridListener) {
            super(itemView);
            this.itemView = itemView;
        }

        @Override
        public void onClick(View v) {
        }

        public void bindTo(Content content) {
            if (itemView.isRecycled())
                itemView.resetView();

            // In LIVE mode every item must be a LiveContent, or this cast throws
            // ClassCastException.
            itemView.bindTo((LiveContent) content, onContentLiveItemClick, ViewLocationType.SEARCH);
            itemView.setRecycled(true);
        }
    }

    public class Loading extends RecyclerView.ViewHolder {

        public Loading(View view) {
            super(view);
        }

        public void hide() {
            itemView.setVisibility(View.GONE);
            // Besides GONE, layout params of zero by zero make the footer take no room in the
            // grid.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }

        public void show() {
            itemView.setVisibility(View.VISIBLE);
            // Restores full width and content height when the footer is shown again.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }
    }
}
