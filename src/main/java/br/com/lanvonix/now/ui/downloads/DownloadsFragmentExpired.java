/*
 * Shows the signed-in user's expired downloads in a grid, or an empty-state panel when there are
 * none. onCreateView inflates the same layout the current-downloads screen uses and binds its
 * views. onViewCreated then asks DownloadsManager for the user's expired items and either builds a
 * DownloadsCurrentAdapter or shows the empty panel. removeContent lets the tab adapter drop an
 * item later, and it falls back to the empty panel once the list runs out. onDestroyView tells the
 * adapter that the fragment's views are going away.
 */
package br.com.lanvonix.now.ui.downloads;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.dorsafen.download.DownloadInfo;
import br.com.lanvonix.now.dorsafen.download.DownloadsManager;
import br.com.lanvonix.now.ui.BaseFragment;
import br.com.lanvonix.now.ui.component.GridSpacingDivisor;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.transitionseverywhere.AutoTransition;
import com.transitionseverywhere.Transition;
import com.transitionseverywhere.TransitionManager;

import java.util.List;

import timber.log.Timber;

public class DownloadsFragmentExpired extends BaseFragment {

    @BindView(R.id.fragmentcurrent_downloads_recycler)
    RecyclerView fragmentCurrentDownloadsRecycler;
    @BindView(R.id.download_current_page_without_content)
    FrameLayout emptyList;
    @BindView(R.id.icon)
    ImageView emptyListIcon;
    @BindView(R.id.oops)
    TextView emptyListOops;
    @BindView(R.id.text)
    TextView emptyListText;
    @BindView(R.id.space)
    Space emptySpace;

    /**
     * Stays null when onViewCreated finds no expired items, so removeContent and onDestroyView
     * check it before use.
     */
    DownloadsCurrentAdapter downloadsCurrentAdapter;

    /**
     * The arguments bundle is empty, and nothing in this fragment reads it back.
     */
    public static DownloadsFragmentExpired newInstance() {

        Bundle args = new Bundle();

        DownloadsFragmentExpired fragment = new DownloadsFragmentExpired();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_current_downloads, container, false);
        // Fills the @BindView fields above, so it must run before onViewCreated touches any of
        // them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list is read once per view creation, so items that expire while the view is on
        // screen are not added here.
        List<DownloadInfo> mItems = DownloadsManager.getInstance().getExpiredDownloadsByUser(AuthorizationManager.getInstance().getUser());

        // An empty result never creates an adapter or a layout manager, so the recycler stays
        // unset and is hidden.
        if (mItems.size() == 0) {
            showEmptyListView();
        } else {
            downloadsCurrentAdapter = new DownloadsCurrentAdapter(getContext(), mItems);

            fragmentCurrentDownloadsRecycler.setAdapter(downloadsCurrentAdapter);


            // The column count comes from an integer resource, so it can differ per device
            // configuration, and the view holder uses the same resource to size its images.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.download_column_number));
            fragmentCurrentDownloadsRecycler.addItemDecoration(new GridSpacingDivisor(getContext()));
            fragmentCurrentDownloadsRecycler.setLayoutManager(gridLayoutManager);
        }

    }

    /**
     * Called from DownloadsTabsAdapter for every removal, including content that may not be in
     * this list. The adapter decides what to drop, and a count of zero afterwards switches to the
     * empty panel.
     */
    public void removeContent(Content content) {
        if (downloadsCurrentAdapter != null) {
            downloadsCurrentAdapter.removeContent(content);
            if(downloadsCurrentAdapter.getItemCount() == 0) {
                showEmptyListView();
            }
        } else {
            Timber.d("removeContent: downloadsCurrentAdapter == null");
        }
    }

    /**
     * Hides both the recycler and the spacer and swaps in the expired-specific empty message. The
     * panel is made visible only after beginDelayedTransition, so that change is animated.
     */
    private void showEmptyListView() {
        fragmentCurrentDownloadsRecycler.setVisibility(View.GONE);
        emptyListText.setText(R.string.download_expired_fragment_empty_expired_list_message);
        emptySpace.setVisibility(View.GONE);
        Transition transition = new AutoTransition();
        // Transitions watch the parent of the panel, so the recycler hiding and the panel
        // appearing animate together.
        TransitionManager.beginDelayedTransition((ViewGroup) emptyList.getParent(), transition);
        emptyList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // The adapter is notified before super.onDestroyView(), while the fragment still has its
        // views.
        if (downloadsCurrentAdapter != null) {
            downloadsCurrentAdapter.onFragmentDestroyed();
        }
        super.onDestroyView();
    }

}
