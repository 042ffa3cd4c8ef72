/*
 * Abstract base for a live schedule row. It binds its annotated child views once inflation
 * finishes and carries a recycled flag that callers set and read. Subclasses fill the row through
 * bindTo and clear it through resetView.
 */
package br.com.lanvonix.now.ui.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.LiveChannel;

import butterknife.ButterKnife;

public abstract class LiveContentItemView extends RelativeLayout {
    protected Context context;
    /**
     * Only stored and returned here; nothing in this class changes behaviour based on it.
     */
    protected boolean recycled = false;

    public LiveContentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Binding waits until inflation has finished so the children exist; before this call the
        // subclass view fields are null.
        ButterKnife.bind(this);
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }

    public abstract void bindTo(LiveChannel channel, LiveScheduleListType liveScheduleListType, OnLiveScheduleItemClick onLiveScheduleItemClick, Content currentContent);

    public abstract void resetView();
}
