/*
 * Hosts a category screen as a fragment and handles navigation between categories inside one
 * activity. On first creation the CategoryObject and first-login flag come from the Intent and the
 * first fragment is placed without a back-stack entry; after recreation the fragment and object
 * come from the saved state. Clicks on channels, or on links with a path, replace the fragment
 * with a new category and add a back-stack entry, while other clicks go to the current fragment or
 * the routes singleton. The fragment reports back through onFragmentResume, which resets the
 * current object, the toolbar title and the fragment reference.
 */
package br.com.lanvonix.now.ui.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.appIndexing.UrlType;
import br.com.lanvonix.now.data.api.model.Category;
import br.com.lanvonix.now.data.api.model.Channel;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Link;
import br.com.lanvonix.now.data.api.model.Watching;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.FlavorActivity;
import br.com.lanvonix.now.ui.component.contentGrid.OnContentGridListener;
import br.com.lanvonix.now.ui.content.carousels.CarouselExtraInfo;
import br.com.lanvonix.now.ui.intervention.GotInterventionContext;
import br.com.lanvonix.now.ui.intervention.GotInterventionContextImpl;

import butterknife.BindView;
import butterknife.ButterKnife;

public class CategoryActivity extends FlavorActivity implements OnCarouselListener, OnFragmentResumeListener, OnContentGridListener, CarouselLoadListener {

  private static final String CURRENT_FRAGMENT = "CurrentFragment";
  private static final String MAIN_FRAGMENT_ID = "MainFragment";
  private static final String CATEGORY_OBJECT = "CategoryObject";

  private static final String BLANK_SPACE_CHARACTER = " ";
  private static final String HYPHEN_CHARACTER = "-";

  private MenuItem searchItem;
  private CategoryFragment categoryFragment;
  private CategoryObject categoryObject;
  /**
   * Only set from the Intent extras on first creation; after recreation from saved state it keeps
   * its default false.
   */
  private boolean isFirstLogin;

  @BindView(com.bitmovin.player.R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.activity_category_container)
  FrameLayout activityCategoryContainer;
  @BindView(R.id.drawer_layout)
  LinearLayout drawerLayout;

  private GotInterventionContext gotInterventionContext = new GotInterventionContextImpl();
  /**
   * Set once a loaded category's title matches the intervention path, and never cleared
   * afterwards.
   */
  private boolean alreadyLoaded = false;

  public static Intent newInstance(Context context, CategoryObject categoryObject, boolean isFirstLogin) {
    Intent intent = new Intent(context, CategoryActivity.class);
    intent.putExtra(CATEGORY_OBJECT, categoryObject);
    intent.putExtra("firstLogin", isFirstLogin);
    return intent;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.category_activity);
    ButterKnife.bind(this);

    if (savedInstanceState != null) {

      categoryFragment = (CategoryFragment) getSupportFragmentManager().getFragment(savedInstanceState, CURRENT_FRAGMENT);
      categoryObject = savedInstanceState.getParcelable(CATEGORY_OBJECT);

      if (categoryObject != null) {
        setupActionBar(categoryObject.getTitle(this));
      }
    } else {
      Bundle extra = getIntent().getExtras();

      // An Intent built by newInstance carries both extras read here.
      isFirstLogin = extra.getBoolean("firstLogin");
      categoryObject = (CategoryObject) extra.get(CATEGORY_OBJECT);

      inflateCategoryFragment(categoryObject, false);
    }
  }

  /**
   * Replacing under the MAIN_FRAGMENT_ID tag is what lets onFragmentResume find the current
   * fragment again. With addToBackStack the back button returns to the previous category; without
   * it, as on first creation, back leaves the activity.
   */
  private void inflateCategoryFragment(CategoryObject categoryObject, boolean addToBackStack) {
    categoryFragment = CategoryFragment.newInstance(categoryObject);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    if (addToBackStack) {
      transaction.addToBackStack(null);
    }
    transaction.replace(R.id.activity_category_container, categoryFragment, MAIN_FRAGMENT_ID).commit();
  }

  private void setupActionBar(String title) {
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(title);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_home, menu);
    addCastToMenu(menu);
    searchItem = menu.findItem(R.id.action_search);
    // The search action is handled by this listener, which opens the search screen and consumes
    // the click.
    searchItem.setOnMenuItemClickListener(item -> {
      ActivityRoutes.getInstance().openSearchActivity(this);
      return true;
    });
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The up arrow finishes the activity instead of navigating to a parent.
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    outState.putParcelable(CATEGORY_OBJECT, categoryObject);

    // putFragment needs a fragment attached to this manager, so an unattached or missing fragment
    // is not saved and onCreate then restores null.
    if (categoryFragment != null && categoryFragment.isAdded()) {
      getSupportFragmentManager().putFragment(outState, CURRENT_FRAGMENT, categoryFragment);
    }
  }

  /**
   * Category search clicks do nothing on this screen.
   */
  @Override
  public void onCategorySearchItemClick(View view, Category category) {

  }

  @Override
  public void onContentItemClick(View image, Content content, CarouselExtraInfo position) {
    // A Channel is shown as a nested category in this activity; any other content is opened by the
    // current fragment.
    if (content instanceof Channel) {
      CategoryObject categoryObject = new CategoryObject(content);
      inflateCategoryFragment(categoryObject, true);
    } else {
      categoryFragment.openContent(image, content, position);
    }
  }

  @Override
  public void onLinkItemClick(View view, Link link) {
    // Links without a path are ignored.
    if (link.getPath() != null) {
      CategoryObject categoryObject = new CategoryObject(link);
      inflateCategoryFragment(categoryObject, true);
    }
  }

  @Override
  public void onWatchingItemClick(View view, Watching watching) {
    categoryFragment.openContinueWatching(view, watching);
  }

  @Override
  public void onFragmentResume(CategoryObject categoryObject) {
    // Keeps the stored object, title and fragment reference in step with the fragment that reports
    // itself as resumed; the fragment is looked up by tag, and the carousel listener is set on it
    // again.
    this.categoryObject = categoryObject;
    setupActionBar(categoryObject.getTitle(this));
    categoryFragment = (CategoryFragment) getSupportFragmentManager().findFragmentByTag(MAIN_FRAGMENT_ID);
    categoryFragment.setOnCarouselListener(this);
  }

  @Override
  public void onContentGridItemClick(View view, Content content, CarouselExtraInfo position) {
    ActivityRoutes.getInstance().openDetailsActivity(this, content, position);
  }

  @Override
  public void onLoadEnd() {
    // The path's hyphens become spaces so it can be matched against the displayed title; a path
    // like "a-b" is matched as "a b".
    String clarovideo = UrlType.CLAROVIDEO
        .getPath()
        .replace(HYPHEN_CHARACTER, BLANK_SPACE_CHARACTER);

    // For a matching title, a user who is not on first login sees the intervention at once; on
    // first login it is deferred, and alreadyLoaded makes each later onResume show it while
    // isFirstLogin stays true.
    if (categoryObject.getTitle(this).contains(clarovideo)) {
      if (!isFirstLogin) {
        gotInterventionContext.showIntervention(this);
      }
      alreadyLoaded = true;
    }
  }

  /**
   * Paging requests are ignored here.
   */
  @Override
  public void loadMore(int sectionPosition) {

  }

  @Override
  public void onResume() {
    super.onResume();
    if (isFirstLogin && alreadyLoaded) {
      gotInterventionContext.showIntervention(this);
    }
  }
}
