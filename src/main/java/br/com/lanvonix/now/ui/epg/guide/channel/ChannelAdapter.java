/*
 * Feeds the guide's channel rows. Each LiveChannel gets a ChannelViewHolder that receives the same
 * scroll subject and click handler, so every row follows one shared horizontal position and
 * reports clicks to one listener. Binding and recycling come from DefaultRecyclerAdapter.
 */
package br.com.lanvonix.now.ui.epg.guide.channel;

import android.content.Context;
import android.view.ViewGroup;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.LiveChannel;
import br.com.lanvonix.now.ui.epg.guide.recyclerView.DefaultRecyclerAdapter;
import br.com.lanvonix.now.ui.epg.guide.recyclerView.DefaultViewHolder;
import br.com.lanvonix.now.ui.live.banner.OnLiveClick;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.BehaviorSubject;

public class ChannelAdapter extends DefaultRecyclerAdapter<LiveChannel>{

    private final Context context;
    private BehaviorSubject<Integer> scrollSubject;
    private OnLiveClick onLiveClick;

    public ChannelAdapter(Context context,List<LiveChannel> channels, BehaviorSubject<Integer> scrollSubject, OnLiveClick onLiveClick) {
        this.context = context;
        this.onLiveClick = onLiveClick;
        // The given list reference is kept as it is, so later changes to it show after the next
        // notify.
        list = channels;
        this.scrollSubject = scrollSubject;

    }

    @Override
    public DefaultViewHolder<LiveChannel> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChannelViewHolder(inflateView(parent,R.layout.epg_guide_channel_item),context,scrollSubject,onLiveClick);
    }

    public void setList(List<LiveChannel> list) {
        this.list = new ArrayList<>();
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id string is parsed as an int, so a non-numeric or out-of-range id throws
        // NumberFormatException.
        return Integer.parseInt(list.get(position).getId());
    }
}
