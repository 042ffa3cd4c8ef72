/*
 * Shows the user's downloads whose license is absent or not expired in a grid, or an empty-state
 * panel when there are none. onCreateView sets up the grid and an empty adapter; onViewCreated
 * then loads all of the user's downloads, drops the expired ones, and either fills the adapter or
 * shows the empty panel. Afterwards, the public add, change and remove methods keep the adapter
 * and the visible panel in step, and onDestroyView releases the adapter's holder subscriptions.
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
import com.transitionseverywhere.TransitionManager;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DownloadsFragmentCurrent extends BaseFragment {

    @BindView(R.id.fragmentcurrent_downloads_recycler)
    RecyclerView fragmentCurrentDownloadsRecycler;

    @BindView(R.id.download_current_page_without_content)
    FrameLayout emptyList;

    @BindView(R.id.icon)
    ImageView emptyListIcon;

    @BindView(R.id.oops)
    TextView emptyListOops;

    @BindView(R.id.space)
    Space emptySpace;

    @BindView(R.id.text)
    TextView emptyListText;

    private DownloadsCurrentAdapter downloadsCurrentAdapter;

    public DownloadsFragmentCurrent() {
    }

    public static DownloadsFragmentCurrent newInstance() {
        Bundle args = new Bundle();
        DownloadsFragmentCurrent fragmentCurrent = new DownloadsFragmentCurrent();
        fragmentCurrent.setArguments(args);
        return fragmentCurrent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_current_downloads, container, false);
        ButterKnife.bind(this, view);

        // The column count comes from an integer resource, so it can differ by device
        // configuration.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.download_column_number));
        fragmentCurrentDownloadsRecycler.setLayoutManager(layoutManager);

        fragmentCurrentDownloadsRecycler.addItemDecoration(new GridSpacingDivisor(getContext()));

        // Starts empty; onViewCreated runs after this and supplies the data.
        downloadsCurrentAdapter = new DownloadsCurrentAdapter(getContext(), new ArrayList<>());
        fragmentCurrentDownloadsRecycler.setAdapter(downloadsCurrentAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<DownloadInfo> contentsList = availableContents(DownloadsManager.getInstance().getAllDownloadsFromUser(AuthorizationManager.getInstance().getUser()));

        if (contentsList.size() > 0) {
            showDownloadList(contentsList);
        } else {
            showEmptyListView();
        }
    }

    private void showDownloadList(List<DownloadInfo> contentsList) {
        fragmentCurrentDownloadsRecycler.setVisibility(View.VISIBLE);
        emptyList.setVisibility(View.GONE);
        downloadsCurrentAdapter.onDatasetChanged(contentsList);
    }

    private void showEmptyListView() {
        fragmentCurrentDownloadsRecycler.setVisibility(View.GONE);
        emptyListText.setText(R.string.download_current_fragment_empty_list_message);
        // The transition starts on the panel's parent before the panel is made visible, so its
        // appearance is animated.
        TransitionManager.beginDelayedTransition((ViewGroup) emptyList.getParent(), new AutoTransition());
        emptyList.setVisibility(View.VISIBLE);
    }

    private List<DownloadInfo> availableContents(ArrayList<DownloadInfo> downloadInfoCollection) {
        //itera sobre a lista e remove conteudos expirados, retornando a nova lista
        List<DownloadInfo> listContentsCurrent = new ArrayList<>();
        for (int i = 0; i < downloadInfoCollection.size(); i++) {
            // A download with no license is kept; for example, of three downloads where one
            // license reports expired, two are kept.
            if (downloadInfoCollection.get(i).getLicense() != null && downloadInfoCollection.get(i).getLicense().getExpired()) {
                continue;
            } else {
                listContentsCurrent.add(downloadInfoCollection.get(i));
            }
        }
        return listContentsCurrent;
    }

    public void onDownloadAdded(DownloadInfo downloadInfo) {
        // Adding always reveals the grid and hides the empty panel, even if the panel was showing.
        fragmentCurrentDownloadsRecycler.setVisibility(View.VISIBLE);
        emptyList.setVisibility(View.GONE);

        //verifica se a lista ja contem o item ou nao para nao duplicar
        if (!changeItem(downloadInfo)) {
            downloadsCurrentAdapter.addDownload(downloadInfo);
        }
    }

    public boolean changeItem(DownloadInfo downloadInfo) {
        return downloadsCurrentAdapter.changeItem(downloadInfo);
    }

    public void removeContent(Content content) {
        // The adapter is null before onCreateView has run; in that case the removal is only
        // logged.
        if (downloadsCurrentAdapter != null) {
            downloadsCurrentAdapter.removeContent(content);
            //verifica se a lista ficou vazia
            if (downloadsCurrentAdapter.getItemCount() == 0) {
                showEmptyListView();
            }
        } else {
            Timber.d("removeContent: downloadsCurrentAdapter == null");
        }
    }

    @Override
    public void onDestroyView() {
        // Subscriptions are released before the view is torn down; the adapter may be null if no
        // view was ever created.
        if (downloadsCurrentAdapter != null) {
            downloadsCurrentAdapter.onFragmentDestroyed();
        }
        super.onDestroyView();
    }
}
