/*
 * Shows a grid of content for one category. The layout, content type, id and toolbar title come
 * either from the launch Intent built by newInstance or from the Bundle written by
 * onSaveInstanceState. setupFragment then picks a grid fragment subclass for the content type.
 * setupFragment reads categoryContentType, so configInstance must have set it first.
 */
package br.com.lanvonix.now.ui.categoryContent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import br.com.lanvonix.now.data.api.model.CategoryLayout;
import br.com.lanvonix.now.ui.component.contentGrid.ContentGridFragment;
import br.com.lanvonix.now.ui.component.contentGrid.LinkGridFragment;
import br.com.lanvonix.now.ui.component.contentGrid.MyListGridFragment;
import br.com.lanvonix.now.ui.component.contentGrid.RentedGridFragment;

import org.jetbrains.annotations.Nullable;

public class CategoryContentActivity extends BaseCategoryContentActivity implements CategoryContentListener {

    /**
     * These keys serve both the launch Intent extras and the saved-state Bundle. Under the same
     * key, the extras hold the enum itself while the saved state holds its ordinal int.
     */
    private static final String CATEGORY_LAYOUT = "CategoryLayout";
    private static final String CATEGORY_CONTENT_TYPE = "CategoryContentType";
    private static final String CONTENT_ID = "ContentId";
    private static final String TOOLBAR_TEXT = "ToolbarText";

    private CategoryLayout categoryLayout;
    private CategoryContentType categoryContentType;
    private String id;

    /**
     * Enums are Serializable, so putExtra stores them directly; configInstance reads them back
     * with extras.get and a cast when there is no saved state.
     */
    public static Intent newInstance(final Context context, final CategoryLayout categoryLayout, final CategoryContentType categoryContentType, final String id, final String toolbarText){
        Intent intent = new Intent(context, CategoryContentActivity.class);
        intent.putExtra(CATEGORY_LAYOUT, categoryLayout);
        intent.putExtra(CATEGORY_CONTENT_TYPE, categoryContentType);
        intent.putExtra(TOOLBAR_TEXT, toolbarText);
        intent.putExtra(CONTENT_ID, id);
        return intent;
    }

    @Override
    protected void configInstance(@Nullable Bundle savedInstanceState) {
        super.configInstance(savedInstanceState);

        // On recreation, the enums are rebuilt from saved ordinals, so the constant order of
        // CategoryLayout and CategoryContentType must not change. Restoring the fragment here lets
        // setupFragment reuse it rather than build a new one.
        if(savedInstanceState != null) {
            contentGridFragment = (ContentGridFragment) getSupportFragmentManager().getFragment(savedInstanceState, "contentGridFragment");
            categoryLayout = CategoryLayout.values()[savedInstanceState.getInt(CATEGORY_LAYOUT)];
            categoryContentType = CategoryContentType.values()[savedInstanceState.getInt(CATEGORY_CONTENT_TYPE)];
            toolbarTitle = savedInstanceState.getString(TOOLBAR_TEXT);
            id = savedInstanceState.getString(CONTENT_ID);
        }
        else {
            Intent intent = getIntent();
            // A fresh launch expects the Intent from newInstance. An Intent without extras makes
            // getExtras return null, and the next line then throws.
            Bundle extras = intent.getExtras();
            categoryLayout = (CategoryLayout) extras.get(CATEGORY_LAYOUT);
            categoryContentType = (CategoryContentType) extras.get(CATEGORY_CONTENT_TYPE);
            toolbarTitle = (String) extras.get(TOOLBAR_TEXT);
            id = (String) extras.get(CONTENT_ID);
        }
    }

    @Override
    public void setupFragment() {
        // A fragment is created only when none was restored. MY_LIST and RENTED take no id, and
        // the default branch leaves the field null. A null categoryContentType makes this switch
        // throw.
        if (contentGridFragment == null) switch (categoryContentType){
            case CONTENT_CATEGORY:
                contentGridFragment = ContentGridFragment.newInstance(categoryLayout, toolbarTitle, id);
                break;
            case LINK:
                contentGridFragment = LinkGridFragment.newInstance(categoryLayout, toolbarTitle, id);
                break;
            case MY_LIST:
                contentGridFragment = MyListGridFragment.newInstance(categoryLayout, toolbarTitle);
                break;
            case RENTED:
                contentGridFragment = RentedGridFragment.newInstance(categoryLayout, toolbarTitle);
                break;
            default:
                break;
        }
        super.setupFragment();
    }

    @Override
    protected void setToolbar(@Nullable String title) {
        super.setToolbar(title);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // A non-null title is shown in upper case, e.g. "Movies" becomes "MOVIES". A null
            // title leaves whatever the superclass set.
            if(title != null)
                actionBar.setTitle(title.toUpperCase());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Ordinals are stored rather than the enums, matching the getInt calls in configInstance.
        outState.putInt(CATEGORY_LAYOUT, categoryLayout.ordinal());
        outState.putInt(CATEGORY_CONTENT_TYPE, categoryContentType.ordinal());
        outState.putString(TOOLBAR_TEXT, toolbarTitle);
        outState.putString(CONTENT_ID, id);
        super.onSaveInstanceState(outState);
        // The fragment is saved under the same key that configInstance reads back.
        if(contentGridFragment != null)
            getSupportFragmentManager().putFragment(outState, "contentGridFragment", contentGridFragment);
    }
}
