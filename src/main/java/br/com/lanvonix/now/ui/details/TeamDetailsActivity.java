/*
 * Shows one team's content. The Team comes from the launch extra, or from saved state after
 * recreation, and titles the toolbar. It also drives a category request whose result is placed as
 * a CategoryFragment in the content frame, with the progress view visible while the request runs.
 * The toolbar offers search and an up arrow that finishes the activity, and grid item clicks
 * inside the category content open that item's details screen.
 */
package br.com.lanvonix.now.ui.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.category.CategoryApi;
import br.com.lanvonix.now.data.api.model.Category;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Team;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.FlavorActivity;
import br.com.lanvonix.now.ui.category.CategoryFragment;
import br.com.lanvonix.now.ui.category.CategoryObject;
import br.com.lanvonix.now.ui.category.OnFragmentResumeListener;
import br.com.lanvonix.now.ui.component.contentGrid.OnContentGridListener;
import br.com.lanvonix.now.ui.content.carousels.CarouselExtraInfo;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rey.material.widget.ProgressView;

import rx.Observable;

public class TeamDetailsActivity extends FlavorActivity implements OnFragmentResumeListener, OnContentGridListener {
    /**
     * Key used both for the launch intent extra and for the saved-state bundle, so onCreate reads
     * the team by the same name in either case.
     */
    public static final String TEAM = "TEAM";

    @BindView(R.id.activity_details_team_content)
    FrameLayout activityDetailsContent;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.loading_view)
    ProgressView loadingView;

    private Team team;
    private MenuItem searchItem;

    /**
     * Builds the intent shape onCreate expects; a fresh launch without this extra fails in
     * onCreate when the extras are read.
     */
    public static Intent newInstance(Context context, Team team) {
        Intent intent = new Intent(context, TeamDetailsActivity.class);
        intent.putExtra(TEAM, team);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_team);
        // Binding must run before setupActionBar, which hands the bound toolbar to
        // setSupportActionBar.
        ButterKnife.bind(this);
        // After recreation the saved team takes priority over the intent extra. The team must be
        // set before setupActionBar reads its title and before the request uses it.
        if (savedInstanceState != null) {
            team = savedInstanceState.getParcelable(TEAM);
        } else {
            team = getIntent().getExtras().getParcelable(TEAM);
        }

        setupActionBar();
        // The request starts on every onCreate, including recreation. On success setupCategory
        // swaps in the fragment; errors are only printed, which leaves the content frame empty.
        getTeamDetailsObservable(team).subscribe(this::setupCategory, Throwable::printStackTrace);
    }

    private void setupActionBar() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(team.getTitle());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        searchItem = menu.findItem(R.id.action_search);
        // Search is the only menu item wired here; returning true consumes the click.
        searchItem.setOnMenuItemClickListener(item -> {
            ActivityRoutes.getInstance().openSearchActivity(this);
            return true;
        });
        return true;
    }

    @Override
    public void onFragmentResume(CategoryObject categoryObject) {

    }

    private void setupCategory(Category category) {
        CategoryObject categoryObject = new CategoryObject(category);
        CategoryFragment categoryFragment = CategoryFragment.newInstance(categoryObject);
        // replace discards any fragment the container already holds, such as one the fragment
        // manager restored after recreation, so the latest request result is what is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_details_team_content, categoryFragment).commit();
    }

    /**
     * The loading view appears on subscribe and is hidden on completion or error. bindToLifecycle is
     * applied last, so the whole chain stops with the activity's lifecycle.
     */
    private Observable<Category> getTeamDetailsObservable(Team team) {
        return ((CategoryApi) NetApi.getApi(NetApiType.CATEGORY_API)).getTeamCategory(team, FlavorApp.getInstance().getDeviceType(), false)
                .compose(ObserverHelper.getInstance().applySchedulers())
                .doOnSubscribe(() -> loadingView.setVisibility(View.VISIBLE))
                .doOnTerminate(() -> loadingView.setVisibility(View.GONE))
                .compose(bindToLifecycle());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current team under TEAM so onCreate restores it from this bundle rather than
        // the intent.
        outState.putParcelable(TEAM, team);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in setupActionBar just finishes this activity instead of
            // navigating to a parent.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void loadMore(int size) {

    }

    @Override
    public void onContentGridItemClick(View view, Content content, CarouselExtraInfo carouselExtraInfo) {
        // A tapped grid item opens its own details screen, carrying the carousel info along.
        ActivityRoutes.getInstance().openDetailsActivity(this, content, carouselExtraInfo);
    }
}
