/*
 * Keeps a list of Content across configuration changes in a headless child fragment that has
 * setRetainInstance enabled. The host fragment calls initialize once, then save to store the list
 * and restore to read it back. Each call finds the retainer by a fixed tag in the host's child
 * fragment manager. If initialize has not run or its transaction is not yet done, save logs and
 * does nothing, and restore logs and returns null.
 */
package br.com.lanvonix.now.ui.retainers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import br.com.lanvonix.now.data.api.model.Content;

import java.util.List;

import timber.log.Timber;

public class ContentListFragmentRetainer extends Fragment {
    private static final String CONTENT_LIST_FRAGMENT_RETAINER = "ContentListFragmentRetainer";
    private List<Content> contentList;

    public static void initialize(Fragment fragment) {
        FragmentManager fm = fragment.getChildFragmentManager();
        ContentListFragmentRetainer retainerFragment = (ContentListFragmentRetainer) fm.findFragmentByTag(CONTENT_LIST_FRAGMENT_RETAINER);

        // If the object is null, it is the first time and needs to be attached to the parent fragment.
        if (retainerFragment == null) {
            retainerFragment = new ContentListFragmentRetainer();
            // The commit runs later on the main thread, so the retainer can only be found by tag
            // once the transaction has executed.
            fm.beginTransaction().add(retainerFragment, CONTENT_LIST_FRAGMENT_RETAINER).commit();
            retainerFragment.getParentFragment();
        }
    }

    /**
     * A null return can mean either that the retainer is missing or that nothing was saved, so
     * callers should treat null as a reason to load the contents again.
     */
    public static List<Content> restore(Fragment fragment) {
        FragmentManager fm = fragment.getChildFragmentManager();
        ContentListFragmentRetainer retainerFragment = (ContentListFragmentRetainer) fm.findFragmentByTag(CONTENT_LIST_FRAGMENT_RETAINER);
        if (retainerFragment != null) {
            return retainerFragment.getContents();
        }

        Timber.w("LiveFragmentRetainer not initialized");
        return null;
    }

    /**
     * Stores the list reference as is, so later changes the caller makes to that list are seen by
     * restore.
     */
    public static void save(Fragment fragment, List<Content> contentList) {
        FragmentManager fm = fragment.getChildFragmentManager();
        ContentListFragmentRetainer retainerFragment = (ContentListFragmentRetainer) fm.findFragmentByTag(CONTENT_LIST_FRAGMENT_RETAINER);
        if (retainerFragment != null) {
            retainerFragment.setContents(contentList);
        } else {
            Timber.w("LiveFragmentRetainer not initialized");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without retention the field would be lost each time the activity is recreated.
        setRetainInstance(true); // Retain this fragment across orientation changes
    }

    public List<Content> getContents() {
        return contentList;
    }

    public void setContents(List<Content> contentList) {
        this.contentList = contentList;
    }
}
