/*
 * Shows one channel row: its logo, a live indicator and a horizontal list of its programs. Each
 * holder builds its own ScheduleAdapter. On every bind it subscribes to the shared scroll subject
 * and turns the shared pixel offset into a position and an offset in its own program list, so all
 * rows stay aligned. resetView, called when the row is recycled, undoes the per-channel state and
 * drops that subscription.
 */
package br.com.lanvonix.now.ui.epg.guide.channel;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.ui.epg.guide.recyclerView.DefaultViewHolder;
import br.com.lanvonix.now.ui.epg.guide.schedule.ScheduleAdapter;
import br.com.lanvonix.now.ui.live.banner.OnLiveClick;

import butterknife.BindView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import rx.Subscription;
import rx.subjects.BehaviorSubject;

public class ChannelViewHolder extends DefaultViewHolder<LiveChannel> {


    @BindView(R.id.epg_guide_channel_item_schedules_recycler)
    RecyclerView schedulesRecyclerView;

    @BindView(R.id.epg_guide_channel_item_logo_image)
    ImageView channelLogo;

    @BindView(R.id.epg_guide_channel_item_live_indicator)
    TextView liveIndicator;

    private View itemView;
    private OnLiveClick onLiveClick;
    private ScheduleAdapter scheduleAdapter;
    private LiveChannel channel;
    private float epgWidth;
    private Subscription subscription;
    BehaviorSubject<Integer> scrollSubject;

    public ChannelViewHolder(View itemView, Context context, BehaviorSubject<Integer> scrollSubject, OnLiveClick onLiveClick) {
        super(itemView);
        this.itemView = itemView;
        this.scrollSubject = scrollSubject;
        this.onLiveClick = onLiveClick;
        this.context = context;

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        schedulesRecyclerView.setLayoutManager(layoutManager);
        // This is the pixel width that ScheduleViewHolder also multiplies by each program's EPG
        // size when it sizes cells.
        epgWidth = context.getResources().getDimension(R.dimen.epg_24h_width);
        // The adapter starts empty; the real programs arrive through setList in bindTo.
        scheduleAdapter = new ScheduleAdapter(context,new ArrayList<>(),onLiveClick);
        schedulesRecyclerView.setAdapter(scheduleAdapter);
    }

    @Override
    public void bindTo(LiveChannel item) {
        channel = item;
        if (item.getLogo() != null && !item.getLogo().isEmpty()) {
            Picasso.with(context).load(item.getLogo()).into(channelLogo);
        }

        // The indicator is only hidden here, never shown. resetView makes it visible again, so a
        // recycled holder does not keep the previous channel's hidden state.
        if (!item.isStreaming()) {
            liveIndicator.setVisibility(View.GONE);
        }
        scheduleAdapter.setList(item.getSchedules());
        setupScrollListener();
    }

    private void setupScrollListener() {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) schedulesRecyclerView.getLayoutManager();

        // scrolls this row so that the shared horizontal scroll position lines up across channels
        subscription = scrollSubject.subscribe(integer -> {
            int offset = 0;
            float totalSize = 0;
            for (int i = 0; i < channel.getSchedules().size(); i++) {
                LiveContent item = channel.getSchedules().get(i);
                // Each width is rounded with Math.rint, as ScheduleViewHolder does, so the running
                // total adds up the same widths the cells are laid out with.
                int scheduleSize = (int) Math.rint(epgWidth*item.getEpgScheduleSize());
                totalSize += scheduleSize;
                // Example with a width of 2400 and sizes 0.25, 0.5 and 0.25: the items measure
                // 600, 1200 and 600. For a shared offset of 900, the total first exceeds it at
                // item 1 (1800), so the row scrolls to item 1 with offset -(900 - 600) = -300. An
                // offset beyond the full width scrolls nothing.
                if (totalSize > integer) {
                    int offsetTemp = (int) (integer - (totalSize - scheduleSize));
                    offset = 0 - offsetTemp;
                    layoutManager.scrollToPositionWithOffset(i, offset);
                    break;
                }
            }
        });

    }

    @Override
    public void resetView() {
        channelLogo.setImageDrawable(null);
        liveIndicator.setVisibility(View.VISIBLE);
        // Unsubscribing stops a reused holder from scrolling by positions computed from the old
        // channel's schedules.
        if(subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
    }
}
