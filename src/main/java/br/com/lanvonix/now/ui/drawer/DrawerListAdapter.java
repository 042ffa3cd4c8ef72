/*
 * Shows the visible HomeType entries as drawer rows, highlights the one that matches the current
 * selection and reports row taps to a DrawerListListener. The list is fixed when the adapter is
 * built. setCurrentHomeType only moves the highlight, by rebinding every row. Each holder's click
 * looks its item up by position in that same list.
 */
package br.com.lanvonix.now.ui.drawer;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.lanvonix.now.R;

import java.util.ArrayList;
import java.util.List;

public class DrawerListAdapter extends RecyclerView.Adapter<DrawerListAdapter.DrawerItemCarouselViewHolder> {

    /**
     * Snapshot of HomeType.values() filtered by isVisible, taken once in the constructor; a later
     * login or setVisible call is not reflected until a new adapter is built.
     */
    private List<HomeType> homeTypes;
    /**
     * null means no row is highlighted.
     */
    private HomeType currentHomeType = null;

    private DrawerListListener drawerListListener;

    DrawerListAdapter(DrawerListListener drawerListListener) {
        this.drawerListListener = drawerListListener;
        this.homeTypes = getHomeItens();
    }

    /**
     * Keeps enum declaration order; for example, with no logged-in user MY_VIDEOS is dropped, so
     * HOME sits at position 0 instead of 1.
     */
    private List<HomeType> getHomeItens() {
        List<HomeType> homeTypeList = new ArrayList<>();
        for (HomeType homeType : HomeType.values()) {
            if (homeType.isVisible()) {
                homeTypeList.add(homeType);
            }
        }
        return homeTypeList;
    }

    @Override
    public DrawerItemCarouselViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DrawerItemCarouselViewHolder(inflateCarouselView(parent, R.layout.drawer_list_item), drawerListListener);
    }


    private DrawerListItemView inflateCarouselView(ViewGroup container, @LayoutRes int layout) {
        // The root of the inflated layout must be a DrawerListItemView or the cast throws;
        // attachToRoot is false because the RecyclerView adds the view itself.
        return (DrawerListItemView) LayoutInflater.from(container.getContext()).inflate(layout, container, false);
    }

    @Override
    public void onBindViewHolder(final DrawerItemCarouselViewHolder holder, int position) {
        holder.bindTo(homeTypes.get(position));
    }

    @Override
    public int getItemCount() {
        return homeTypes.size();
    }

    public void setCurrentHomeType(HomeType homeType) {
        if (homeType == null) {
            currentHomeType = null;
        } else {
            this.currentHomeType = homeType;
        }
        // Rebinds every row so the old highlight is cleared and the new one is drawn.
        notifyDataSetChanged();
    }

    public class DrawerItemCarouselViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public final DrawerListItemView itemView;

        private DrawerListListener drawerListListener;

        public DrawerItemCarouselViewHolder(DrawerListItemView itemView, DrawerListListener drawerListListener) {
            super(itemView);
            this.drawerListListener = drawerListListener;
            this.itemView = itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getLayoutPosition indexes the same homeTypes list that bindTo used.
            drawerListListener.onDrawerItemClick((DrawerListItemView) view, homeTypes.get(getLayoutPosition()));
        }

        public void bindTo(HomeType homeType) {
            itemView.bindTo(homeType);
            // Rows are recycled, so the highlight is set explicitly in both directions rather than
            // only turned on.
            if (currentHomeType != null) {
                if (homeType == currentHomeType) {
                    itemView.setHighlighted(true);
                } else {
                    itemView.setHighlighted(false);
                }
            } else {
                itemView.setHighlighted(false);
            }
        }
    }
}
