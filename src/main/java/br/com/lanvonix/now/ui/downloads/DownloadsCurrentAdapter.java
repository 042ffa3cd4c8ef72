/*
 * Recycler adapter for the current downloads list that also tracks its bound view holders so their
 * subscriptions can be released. Each bound holder is stored by position, and onFragmentDestroyed
 * calls removeSubscriptions on all of them before clearing the map. Items are matched by the id of
 * their media's content when they are replaced or removed, and each change is reported with a
 * matching notifyItem call.
 */
package br.com.lanvonix.now.ui.downloads;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.dorsafen.download.DownloadInfo;
import br.com.lanvonix.now.ui.epg.guide.recyclerView.DefaultRecyclerAdapter;
import br.com.lanvonix.now.ui.epg.guide.recyclerView.DefaultViewHolder;

import java.util.List;

import dorsafen.nmp.sdk.download.DownloadState;

public class DownloadsCurrentAdapter extends DefaultRecyclerAdapter<DownloadInfo> {

    private final Context context;
    /**
     * Keyed by adapter position; rebinding a position overwrites its entry.
     */
    private SparseArray<DefaultViewHolder<DownloadInfo>> downloadsViewHolderList = new SparseArray<>();


    public DownloadsCurrentAdapter(Context context,List<DownloadInfo> list) {
        this.context = context;
        // The caller's list becomes the backing list itself, so later add, set and remove calls
        // change that same list.
        this.list = list;
    }

    @Override
    public DefaultViewHolder<DownloadInfo> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DownloadsViewHolder(inflateView(parent, R.layout.downloads_item_view), context);
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder<DownloadInfo> holder, int position) {
        super.onBindViewHolder(holder, position);
        downloadsViewHolderList.put(position, holder);
    }

    public void onFragmentDestroyed() {
        if (downloadsViewHolderList != null) {
            for (int i = 0; i < downloadsViewHolderList.size(); i++) {
                int key = downloadsViewHolderList.keyAt(i);
                ((DownloadsViewHolder) downloadsViewHolderList.get(key)).removeSubscriptions();
            }
            downloadsViewHolderList.clear();
        }
    }

    public void addDownload(DownloadInfo downloadInfo) {
        list.add(downloadInfo);
        // The new item sits at the old size; for example, it goes to index 3 when the list held 3
        // items.
        notifyItemInserted(list.size() - 1);
    }

    public void removeContent(Content content) {
        for (int i = 0; i < list.size(); i++) {
            // Only the first item with the same content id is removed.
            if (list.get(i).getMedia().getContent().getId().equals(content.getId())) {
                list.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }

        //testa se os conteudos restantes estao disponiveis - possivel ser algum e depender somente de expandir os outros
        for (int i = 0; i < list.size(); i++) {
            // Every remaining item not in STATE_SUCCESSFUL is rebound, so its view can show the
            // change.
            if (!list.get(i).getState().equals(DownloadState.STATE_SUCCESSFUL)) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * verifica se ja existe o item na lista, se true, atualiza; se false, nao atualiza e nao altera nada
     */
    public boolean changeItem(DownloadInfo downloadInfo) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getMedia().getContent().getId().equals(downloadInfo.getMedia().getContent().getId())) {
                list.set(i, downloadInfo);
                notifyItemChanged(i);
                return true;
            }
        }
        return false;
    }
}
