/*
 * Supplies the pager's pages from an ordered list of MyVideosTab values, one fragment per entry,
 * with titles taken from the enum. Positions always index that list, so getItem, instantiateItem,
 * getPageTitle and getPositionFromTab agree on which tab sits where. Fragments that are actually
 * attached are cached per tab in instantiateItem, so that activity results, download changes and
 * the purchase-tab animation can be forwarded to them. getItemPosition reports every page as
 * changed, so a data-set change recreates pages instead of reusing them.
 */
package br.com.lanvonix.now.ui.myVideos;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.CategoryLayout;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.dorsafen.download.DownloadInfo;
import br.com.lanvonix.now.ui.component.contentGrid.MyListGridFragment;
import br.com.lanvonix.now.ui.component.contentGrid.PurchasedGridFragment;
import br.com.lanvonix.now.ui.component.contentGrid.RentedGridFragment;
import br.com.lanvonix.now.ui.downloads.DownloadsFragmentCurrent;
import br.com.lanvonix.now.ui.downloads.DownloadsFragmentExpired;

import java.util.List;

public class MyVideosAdapter extends FragmentStatePagerAdapter {

    private final Context context;

    /**
     * The order of this list is the page order; the owning fragment builds it and passes it in.
     */
    private final List<MyVideosTab> myVideosTabs;

    /**
     * Set only by instantiateItem; each stays null until the page for its tab has been
     * instantiated.
     */
    private MyListGridFragment myListTabFragment;
    private RentedGridFragment rentedTabFragment;
    private PurchasedGridFragment purchasedTabFragment;
    private DownloadsFragmentCurrent downloadsTabFragment;
    private DownloadsFragmentExpired downloadsExpiredTabFragment;


    public MyVideosAdapter(final FragmentManager fragmentManager, final Context context,
            final List<MyVideosTab> myVideosTabs ) {
        super(fragmentManager);
        this.context = context;
        this.myVideosTabs = myVideosTabs;
    }

    /**
     * Builds a fresh fragment for the tab at this position. Example: with the offline tabs
     * [BAIXADOS, EXPIRADOS], position 0 yields a DownloadsFragmentCurrent.
     */
    @Override public Fragment getItem(final int position) {
        switch (myVideosTabs.get(position)) {
            case MINHA_LISTA:
                return MyListGridFragment.newInstance(
                        CategoryLayout.TV,
                        context.getString(R.string.my_videos_category_tv_my_list));
            case ALUGADOS:
                return RentedGridFragment.newInstance(
                        CategoryLayout.MOVIES,
                        context.getString(R.string.my_videos_category_movies_rented));
            case COMPRADOS:
                return PurchasedGridFragment.newInstance(
                        CategoryLayout.MOVIES,
                        context.getString(R.string.my_videos_category_movies_bought));
            case BAIXADOS:
                return DownloadsFragmentCurrent.newInstance();
            case EXPIRADOS:
                return DownloadsFragmentExpired.newInstance();
            default:
                return null;
        }
    }

    @Override public Object instantiateItem(final ViewGroup container, final int position) {
        // The superclass may return a fragment restored from saved state instead of one from
        // getItem, so references are captured here to point at the fragment really shown.
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
        switch (myVideosTabs.get(position)) {
            case MINHA_LISTA:
                myListTabFragment = (MyListGridFragment) createdFragment;
                break;
            case ALUGADOS:
                rentedTabFragment = (RentedGridFragment) createdFragment;
                break;
            case COMPRADOS:
                purchasedTabFragment = (PurchasedGridFragment) createdFragment;
                break;
            case BAIXADOS:
                downloadsTabFragment = (DownloadsFragmentCurrent) createdFragment;
                break;
            case EXPIRADOS:
                downloadsExpiredTabFragment = (DownloadsFragmentExpired) createdFragment;
            default:
                break;
        }
        return createdFragment;
    }

    @Override public int getCount() {
        return myVideosTabs.size();
    }

    @Override public CharSequence getPageTitle(final int position) {
        return myVideosTabs.get(position).getTabTitle(context);
    }

    /**
     * Forwards only to the three grid tabs; the download tabs receive no results.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (myListTabFragment != null) myListTabFragment.onActivityResult(requestCode, resultCode, data);
        if (rentedTabFragment != null) rentedTabFragment.onActivityResult(requestCode, resultCode, data);
        if (purchasedTabFragment != null) purchasedTabFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Identity comparison is valid for enum constants. A tab not in the list gives position 0, so
     * asking for COMPRADOS while offline selects the first tab.
     */
    public int getPositionFromTab(MyVideosTab tabId) {
        for (int i = 0; i < myVideosTabs.size(); i++) {
            if(myVideosTabs.get(i) == tabId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Expects the BAIXADOS page to be instantiated already; the owning fragment's offscreen limit
     * keeps every page alive for this.
     */
    public void onDownloadAdded(DownloadInfo downloadInfo) {
        downloadsTabFragment.onDownloadAdded(downloadInfo);
    }

    /**
     * A removed content is dropped from both the current and the expired download lists, since it
     * may appear in either.
     */
    public void onDownloadRemoved(Content content) {
        downloadsTabFragment.removeContent(content);
        downloadsExpiredTabFragment.removeContent(content);
    }

    public void onPurchaseTabOpen(){
        if(purchasedTabFragment != null) purchasedTabFragment.setupAnimationOnPurchaseTab();
    }

    /**
     * POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged.
     */
    @Override public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override public void finishUpdate(ViewGroup container) {
        // A NullPointerException from the superclass's finishUpdate is caught and printed to
        // standard output instead of propagating.
        try{
            super.finishUpdate( container );
        } catch (NullPointerException nullPointerException){
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }
}
