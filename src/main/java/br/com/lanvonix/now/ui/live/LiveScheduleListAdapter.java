/*
 * Feeds a RecyclerView with one row per live channel in a list it keeps by reference.
 * onCreateViewHolder picks the tablet or phone row layout from the list type. Each holder binds
 * the channel at its position along with the click callback and the content now playing.
 * setCurrentContent only swaps that stored content, so the caller has to notify the adapter for
 * rows to redraw.
 */
package br.com.lanvonix.now.ui.live;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.data.api.model.LiveContent;

import java.util.List;

public class LiveScheduleListAdapter extends RecyclerView.Adapter<LiveScheduleListAdapter.LiveScheduleItemViewHolder> {

  private OnLiveScheduleItemClick onLiveScheduleItemClick;
  private List<LiveChannel> liveChannels;
  private LiveScheduleListType liveScheduleListType;
  private Content currentContent;

  public LiveScheduleListAdapter(LiveScheduleListType type, List<LiveChannel> liveChannels,
      OnLiveScheduleItemClick onLiveScheduleItemClick, Content currentContent) {
    liveScheduleListType = type;
    this.liveChannels = liveChannels;
    this.onLiveScheduleItemClick = onLiveScheduleItemClick;
    this.currentContent = currentContent;
  }

  @Override
  public LiveScheduleItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Only BOTH gets the tablet layout, and every other type gets the phone layout. The cast
    // assumes the root of each layout is a LiveContentItemView.
    LiveContentItemView itemView = liveScheduleListType == LiveScheduleListType.BOTH
        ? inflateLiveScheduleItemView(parent, R.layout.live_list_tablet_item)
        : inflateLiveScheduleItemView(parent, R.layout.live_list_phone_item);
    return new LiveScheduleItemViewHolder(itemView, onLiveScheduleItemClick);
  }

  private LiveContentItemView inflateLiveScheduleItemView(ViewGroup parent,
      @LayoutRes int layoutId) {

    return (LiveContentItemView) LayoutInflater.from(parent.getContext())
        .inflate(layoutId, parent, false);
  }

  @Override public void onBindViewHolder(LiveScheduleItemViewHolder holder, int position) {
    // The list is shared with the caller, so changes made to it in place show up after the caller
    // notifies the adapter.
    holder.bindTo(liveChannels.get(position), onLiveScheduleItemClick);
  }

  @Override public int getItemCount() {
    return liveChannels.size();
  }

  public void setCurrentContent(LiveContent currentContent) {
    this.currentContent = currentContent;
  }

  public class LiveScheduleItemViewHolder extends RecyclerView.ViewHolder {

    public final LiveContentItemView itemView;
    private OnLiveScheduleItemClick onLiveScheduleItemClick;

    public LiveScheduleItemViewHolder(
        LiveContentItemView itemView, OnLiveScheduleItemClick onLiveScheduleItemClick) {
      super(itemView);
      this.onLiveScheduleItemClick = onLiveScheduleItemClick;
      this.itemView = itemView;
    }

    /**
     * Skips the reset on the first bind and resets on every later bind of the same view. The flag
     * is set after each bind, so from the second bind onward the view is always reset first.
     */
    public void bindTo(LiveChannel currentLiveChannel, OnLiveScheduleItemClick onLiveScheduleItemClick) {
      if (itemView.isRecycled()) {
        itemView.resetView();
      }
      itemView.bindTo(currentLiveChannel, liveScheduleListType, onLiveScheduleItemClick, currentContent);
      itemView.setRecycled(true);
    }
  }
}
