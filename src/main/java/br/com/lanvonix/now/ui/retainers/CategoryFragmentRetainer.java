/*
 * Keeps one Category alive across configuration changes inside a headless child fragment that has
 * setRetainInstance enabled. The host fragment calls initialize first, then save and restore, and
 * all three find the retainer by the same tag in the host's child fragment manager. Before
 * initialize has run, save does nothing and restore returns null, and both log a warning.
 */
package br.com.lanvonix.now.ui.retainers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import br.com.lanvonix.now.data.api.model.Category;

import timber.log.Timber;

public class CategoryFragmentRetainer extends Fragment {
    private static final String CATEGORY_FRAGMENT_RETAINER = "CategoryFragmentRetainer";
    private Category category;

    /**
     * Adds the retainer only when the tag is not found, so calling this again after recreation
     * reuses the retained instance and its saved category.
     */
    public static void initialize(Fragment fragment) {
        FragmentManager fm = fragment.getChildFragmentManager();
        CategoryFragmentRetainer retainerFragment = (CategoryFragmentRetainer) fm.findFragmentByTag(CATEGORY_FRAGMENT_RETAINER);

        if (retainerFragment == null) {
            retainerFragment = new CategoryFragmentRetainer();
            // commit() is asynchronous, so a save or restore made before the transaction runs may
            // not find the retainer yet.
            fm.beginTransaction().add(retainerFragment, CATEGORY_FRAGMENT_RETAINER).commit();
            retainerFragment.getParentFragment();
        }
    }

    /**
     * Returns null both when the retainer is missing and when no category was ever saved.
     */
    public static Category restore(Fragment fragment) {
        FragmentManager fm = fragment.getChildFragmentManager();
        CategoryFragmentRetainer retainerFragment = (CategoryFragmentRetainer) fm.findFragmentByTag(CATEGORY_FRAGMENT_RETAINER);

        if (retainerFragment != null) {
            return retainerFragment.getCategory();
        }

        Timber.w("CategoryFragmentRetainer not initialized");
        return null;
    }

    /**
     * Stores a reference to the given category, not a copy.
     */
    public static void save(Fragment fragment, Category category) {
        FragmentManager fm = fragment.getChildFragmentManager();
        CategoryFragmentRetainer retainerFragment = (CategoryFragmentRetainer) fm.findFragmentByTag(CATEGORY_FRAGMENT_RETAINER);
        if (retainerFragment != null) {
            retainerFragment.setCategory(category);
        } else {
            Timber.w("CategoryFragmentRetainer not initialized");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the category field when the activity is recreated.
        setRetainInstance(true); // Retain this fragment across orientation changes
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }
}
