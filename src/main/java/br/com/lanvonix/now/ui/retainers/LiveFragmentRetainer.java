/*
 * Keeps a list of LiveChannel across configuration changes in a headless child fragment that has
 * setRetainInstance enabled. The host fragment calls initialize, which adds the retainer under a
 * fixed tag, then uses save and restore, which look it up by that tag. When the lookup fails, save
 * drops the list and restore returns null, and both log a warning.
 */
package br.com.lanvonix.now.ui.retainers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import br.com.lanvonix.now.data.api.model.LiveChannel;

import java.util.List;

import timber.log.Timber;

public class LiveFragmentRetainer extends Fragment {
    private static final String LIVE_FRAGMENT_RETAINER = "LiveFragmentRetainer";
    private List<LiveChannel> liveChannels;

    /**
     * Creates and adds the retainer only when no fragment with the tag exists, so after recreation
     * the retained instance and its list are kept.
     */
    public static void initialize(Fragment fragment) {
        FragmentManager fm = fragment.getChildFragmentManager();
        LiveFragmentRetainer retainerFragment = (LiveFragmentRetainer) fm.findFragmentByTag(LIVE_FRAGMENT_RETAINER);

        if (retainerFragment == null) {
            retainerFragment = new LiveFragmentRetainer();
            // The add is committed asynchronously, so the retainer is visible to findFragmentByTag
            // only after the transaction executes.
            fm.beginTransaction().add(retainerFragment, LIVE_FRAGMENT_RETAINER).commit();
            retainerFragment.getParentFragment();
        }
    }

    /**
     * Returns null when the retainer is absent or when no list has been saved yet.
     */
    public static List<LiveChannel> restore(Fragment fragment) {
        FragmentManager fm = fragment.getChildFragmentManager();
        LiveFragmentRetainer retainerFragment = (LiveFragmentRetainer) fm.findFragmentByTag(LIVE_FRAGMENT_RETAINER);

        if (retainerFragment != null) {
            return retainerFragment.getLiveChannels();
        }

        Timber.w("LiveFragmentRetainer not initialized");
        return null;
    }

    /**
     * Replaces any list saved earlier with this reference.
     */
    public static void save(Fragment fragment, List<LiveChannel> liveChannels) {
        FragmentManager fm = fragment.getChildFragmentManager();
        LiveFragmentRetainer retainerFragment = (LiveFragmentRetainer) fm.findFragmentByTag(LIVE_FRAGMENT_RETAINER);
        if (retainerFragment != null) {
            retainerFragment.setLiveChannels(liveChannels);
        } else {
            Timber.w("LiveFragmentRetainer not initialized");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true); // Retain this fragment across orientation changes
    }

    public List<LiveChannel> getLiveChannels() {
        return liveChannels;
    }

    public void setLiveChannels(List<LiveChannel> liveChannels) {
        this.liveChannels = liveChannels;
    }
}
