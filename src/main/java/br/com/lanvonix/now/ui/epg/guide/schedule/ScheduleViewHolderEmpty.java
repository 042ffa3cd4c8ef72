/*
 * Draws a gap with no program. bindTo only sets the cell width from epg_24h_width times the item's
 * EPG size, so gaps take up row space and the scroll sums in ChannelViewHolder still match the
 * laid-out widths.
 */
package br.com.lanvonix.now.ui.epg.guide.schedule;

import android.content.Context;
import android.view.View;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.ui.epg.guide.recyclerView.DefaultViewHolder;

public class ScheduleViewHolderEmpty extends DefaultViewHolder<LiveContent> {

    private View itemView;

    public ScheduleViewHolderEmpty(View itemView, Context context) {
        super(itemView);
        this.itemView = itemView;
        this.context = context;
    }

    @Override
    public void bindTo(final LiveContent item) {
        double size = context.getResources().getDimension(R.dimen.epg_24h_width) * item.getEpgScheduleSize();
        itemView.getLayoutParams().width = (int) Math.rint(size);
    }

    /**
     * There is nothing to clear, because the width is set again on every bind.
     */
    @Override
    public void resetView() {

    }
}
