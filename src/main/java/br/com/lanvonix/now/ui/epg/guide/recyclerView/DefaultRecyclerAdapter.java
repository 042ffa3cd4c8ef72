/*
 * Base adapter for the guide lists. Subclasses create holders and set the public list. This class
 * binds each position by passing its item to the holder's bindTo, and calls resetView when a
 * holder is recycled. list must be set before the count is read, since getItemCount reads its
 * size.
 */
package br.com.lanvonix.now.ui.epg.guide.recyclerView;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class DefaultRecyclerAdapter<T> extends RecyclerView.Adapter<DefaultViewHolder<T>> {

    public List<T> list;

    @Override
    public abstract DefaultViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(DefaultViewHolder<T> holder, int position) {
        holder.bindTo(list.get(position));
    }

    @Override
    public void onViewRecycled(DefaultViewHolder<T> holder) {
        super.onViewRecycled(holder);
        // This call is what lets holders drop listeners and subscriptions before they are reused
        // for another item.
        holder.resetView();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public View inflateView(ViewGroup parent, @LayoutRes int layout){
        // attachToRoot is false because RecyclerView adds the item view itself.
        return LayoutInflater
                .from(parent.getContext())
                .inflate(layout, parent, false);
    }

    public void onDatasetChanged(List<T> items) {
        // Replaces the reference without copying and redraws every row.
        list = items;
        notifyDataSetChanged();
    }

}
