/*
 * Base holder for the guide lists. Annotated view fields are bound in its constructor, and
 * subclasses supply bindTo for an item and resetView to undo it.
 */
package br.com.lanvonix.now.ui.epg.guide.recyclerView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

public abstract class DefaultViewHolder<T> extends RecyclerView.ViewHolder {

    protected boolean recycled = false;
    protected Context context;

    public DefaultViewHolder(View itemView) {
        super(itemView);
        // This runs before a subclass constructor body, so subclasses can already use bound views
        // there, as ChannelViewHolder does. context stays null until the subclass sets it.
        ButterKnife.bind(this, itemView);
    }

    public abstract void bindTo(T item);

    public abstract void resetView();

    public boolean isRecycled() {
        return recycled;
    }

    public void setRecycled(boolean value) {
        this.recycled = value;
    }
}
