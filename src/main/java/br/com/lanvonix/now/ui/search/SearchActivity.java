/*
 * Runs the search screen: text typed in the toolbar search field goes through a debounced reactive
 * stream that fetches suggestions into a popup list. Submitting the text swaps a result fragment
 * into the carousel container, and a filter fragment that stays hidden can slide in and out over
 * the screen. The query, both fragments and the filter and keyboard visibility are written in
 * onSaveInstanceState and read back in onCreate, and onCreateOptionsMenu then uses the restored
 * query and keyboard flag to set up the search view. The popup and its adapter exist only after
 * onCreateOptionsMenu has run, so hidePopUp, getSuggestions and the listeners depend on that
 * order. Picking a suggestion opens a team, category, channel or details screen chosen by the
 * suggestion's type.
 */
package br.com.lanvonix.now.ui.search;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListPopupWindow;

import br.com.lanvonix.now.FlavorApp;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.config.ConfigApi;
import br.com.lanvonix.now.data.api.model.CategoryLayout;
import br.com.lanvonix.now.data.api.model.ConfigChannel;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Suggestion;
import br.com.lanvonix.now.data.api.model.Team;
import br.com.lanvonix.now.data.api.netApi.NetApi;
import br.com.lanvonix.now.data.api.netApi.NetApiType;
import br.com.lanvonix.now.data.avsApi.AVSApi;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.FlavorActivity;
import br.com.lanvonix.now.ui.category.CategoryObject;
import br.com.lanvonix.now.ui.categoryContent.CategoryContentType;
import br.com.lanvonix.now.ui.filter.FilterManager;
import br.com.lanvonix.now.ui.filter.FilterType;
import br.com.lanvonix.now.ui.search.adapters.SearchAutoCompleteAdapter;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;
import br.com.lanvonix.now.ui.utils.ObserverHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public class SearchActivity extends FlavorActivity implements FilterContentListener, AdapterView.OnItemClickListener {

    /**
     * Suggestions are requested only once the debounced text has at least this many characters;
     * shorter text hides the popup instead.
     */
    private static final Integer QUERY_LENGHT_AUTO_COMPLETE = 2;
    /**
     * Milliseconds of typing pause before the latest text is passed on; typing again within this
     * window drops the earlier text.
     */
    private static final Integer QUERY_DEBOUNCE_AUTO_COMPLETE = 500;
    /**
     * Fractional row count: with more results than this, the popup height is 4.5 cell heights, so
     * the fifth row is cut in half.
     */
    private static final Float QUERY_N_SHOWING_ITEMS_AUTO_COMPLETE = 4.5f;

    /**
     * Bundle keys for the state written in onSaveInstanceState and read back in onCreate.
     */
    private static final String FILTER_FRAGMENT = "filterFragment";
    private static final String CURRENT_FRAGMENT = "CurrentFragment";
    private static final String QUERY = "Query";
    private static final String FILTER_VISIBILITY = "filterVisibility";
    private static final String KEYBOARD_VISIBILITY = "KeyboardVisibility";

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.appbar) AppBarLayout appbar;
    @BindView(R.id.activity_welcome_container) FrameLayout activityWelcomeContainer;
    @BindView(R.id.activity_carousel_container) FrameLayout activityCarouselContainer;
    @BindView(R.id.filter_fragment_container) FrameLayout filterFragmentContainer;
    @BindView(R.id.search_alpha_view) View searchAlphaView;

    protected ActionBar actionBar;
    private SearchFilterFragment filter;
    private SearchResultFragment searchResultFragment;

    private ListPopupWindow popup;
    private SearchAutoCompleteAdapter adapter;

    /**
     * Starts true so a fresh screen keeps the search field focused; onCreate overwrites it from
     * the saved bundle, and onCreateOptionsMenu clears focus when it is false.
     */
    private boolean isKeyboardVisible = true;
    private boolean isFilterVisible;

    /**
     * Latest text from the search view; it is the text used both when suggestions are fetched and
     * when filters are applied without a submit.
     */
    private String query;
    private Subscription autoCompleteSubscription;
    private Subscription suggestionSubscription;
    /**
     * Receives every text change and the re-emission made on focus; because it is a
     * PublishSubject, only values emitted while startObserverQuerySearch's subscription is active
     * reach getSuggestions.
     */
    final PublishSubject<String> autoCompleteSubject = PublishSubject.create();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        // On recreation the fragment manager returns both fragments by the keys saved in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            searchResultFragment = (SearchResultFragment) getSupportFragmentManager().getFragment(savedInstanceState,
                    CURRENT_FRAGMENT);

            filter = (SearchFilterFragment) getSupportFragmentManager().getFragment(savedInstanceState,
                    FILTER_FRAGMENT);

            query = savedInstanceState.getString(QUERY);
            isKeyboardVisible = savedInstanceState.getBoolean(KEYBOARD_VISIBILITY);
            isFilterVisible = savedInstanceState.getBoolean(FILTER_VISIBILITY);
        }

        // With no result fragment the welcome view is shown; inflateSearchResultFragment hides it
        // again.
        if (null == searchResultFragment) {
            activityWelcomeContainer.setVisibility(View.VISIBLE);
        }

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        // The filter fragment is added once and kept hidden, so openFilter and closeFilter only
        // toggle it; if it was restored while open, its container gets back the overlay background
        // that openFilter sets.
        if (null == filter) {
            filter = SearchFilterFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.filter_fragment_container, filter)
                    .hide(filter)
                    .commit();

        } else if (isFilterVisible) {
            filterFragmentContainer.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.player_overlay_background, null));
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        // Expanding the item immediately makes the search field appear open as soon as the screen
        // starts.
        searchItem.expandActionView();
        setupSearchFilter();

        CustomSearchView searchView = (CustomSearchView) MenuItemCompat.getActionView(searchItem);
        // Integer.MAX_VALUE lets the search view take the whole toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // The popup and adapter are created here rather than in onCreate, so anything that calls
        // hidePopUp must run after the menu is built.
        popup = new ListPopupWindow(this);
        adapter = new SearchAutoCompleteAdapter (this);

        popup.setAdapter(adapter);
        popup.setAnchorView(searchView);
        popup.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
        // INPUT_METHOD_NEEDED keeps the keyboard usable while the popup is shown.
        popup.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
        popup.setAnimationStyle(R.style.popup_window_animation);
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.search_autocomplete_popup_window)));
        // Tapping the dimmed view behind the popup hides it and clears focus, and losing focus
        // dismisses the popup through the focus listener below.
        searchAlphaView.setOnClickListener(v -> {
            searchAlphaView.setVisibility(View.GONE);
            searchView.clearFocus();
        });

        // If the keyboard was closed when state was saved, the field gives up focus so the
        // keyboard stays down.
        if (!isKeyboardVisible) {
            searchView.clearFocus();
        }

        if (query != null) {
            searchView.setQuery(query, false);
        }

        // Collapsing the search item is treated as a back press; returning false keeps the item
        // from collapsing.
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                onBackPressed();
                return false;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });

        // Subscribes to the text stream before the listeners below can emit into it.
        startObserverQuerySearch();

        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            // On focus gain there are three cases: the query differs from the one the adapter
            // holds results for, so a new lookup starts; no results are held, so the popup stays
            // hidden; or the held results match, so the popup reopens without a request. Example:
            // after rotation query is "gol" and the new adapter's currentQuery is null, so "gol"
            // is emitted again.
            if (hasFocus && !popup.isShowing()) {

                if (query != null
                        && ((adapter.currentQuery == null && !query.isEmpty())
                            || ((adapter.currentQuery != null) && !adapter.currentQuery.equals(query)))) {
                    autoCompleteSubject.onNext(query);
                } else if (adapter.currentQuery == null) {
                    hidePopUp();
                } else {
                    searchAlphaView.setVisibility(View.VISIBLE);
                    popup.show();
                }

            } else {
                // Losing focus hides the popup directly instead of through hidePopUp, so the
                // adapter keeps its results and currentQuery, and regaining focus with the same
                // text shows them again.
                searchAlphaView.setVisibility(View.GONE);

                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Resubscribing cancels any text still waiting in the debounce, so a lookup typed
                // just before the submit cannot reopen the popup over the results.
                startObserverQuerySearch();
                inflateSearchResultFragment(query);
                hidePopUp();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change, including clearing the field, is stored and emitted; the debounce
                // and length filter decide whether a lookup follows.
                query = newText;
                autoCompleteSubject.onNext(query);
                return false;
            }
        });

        popup.setOnItemClickListener(this);

        return true;
    }

    private void startObserverQuerySearch() {
        // Only one subscription to the subject is kept; ending the earlier one discards its
        // pending text.
        if(autoCompleteSubscription != null && !autoCompleteSubscription.isUnsubscribed()) {
            autoCompleteSubscription.unsubscribe();
        }

        // Waits for 500 ms without new text, moves to the main thread, hides the popup and drops
        // text under 2 characters, then fetches suggestions. Example: typing "g", "go", "gol"
        // quickly passes only "gol", which meets the length check.
        autoCompleteSubscription = autoCompleteSubject.asObservable()
                .debounce(QUERY_DEBOUNCE_AUTO_COMPLETE, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(s -> {
                    if (s.length() >= QUERY_LENGHT_AUTO_COMPLETE) {
                        return true;
                    }
                    hidePopUp();
                    return false;
                })
                .doOnCompleted(SearchActivity.this::hidePopUp)
                .subscribe(s -> getSuggestions());
    }

    /**
     * Cancels any lookup still running so an older response cannot overwrite a newer one, then
     * asks the suggestion service about the current query field rather than the emitted value. A
     * null list or an error hides the popup; otherwise the list replaces the adapter's data, the
     * height is capped and the popup is shown over the dim view.
     */
    private void getSuggestions() {
        if (suggestionSubscription != null && !suggestionSubscription.isUnsubscribed()) {
            suggestionSubscription.unsubscribe();
        }
        // Copied before the request because the query field keeps changing; currentQuery then
        // names the text these results belong to, which the focus listener compares against.
        final String requestedQuery = query;
        suggestionSubscription = AVSApi.getInstance().getSuggestions(
                FlavorApp.getInstance().getDeviceType(), requestedQuery)
                .compose(ObserverHelper.getInstance().applySchedulers())
                .subscribe(response -> {

                    if (response.result.getSuggestion() == null) {
                        hidePopUp();
                    } else {
                        adapter.autoCompleteList = response.result.getSuggestion();
                        adapter.currentQuery = requestedQuery;
                        // The height is set before notifying the adapter, so the popup opens at
                        // its capped size.
                        calculeSizePopup(adapter.autoCompleteList.size());
                        adapter.notifyDataSetChanged();
                        searchAlphaView.setVisibility(View.VISIBLE);
                        popup.show();
                    }

                }, e -> hidePopUp());
    }

    /**
     * Caps the height when there are more than 4.5 results, that is 5 or more; with a 48 px cell
     * that gives 216 px. With 4 or fewer items the height is not set here.
     */
    private void calculeSizePopup(int size) {
        if (size > QUERY_N_SHOWING_ITEMS_AUTO_COMPLETE) {
            popup.setHeight((int) (QUERY_N_SHOWING_ITEMS_AUTO_COMPLETE * getResources().getDimension(R.dimen.search_auto_complete_cell_size)));
        }
    }

    /**
     * The results are dropped and currentQuery is reset only when the popup was showing, so the
     * next focus starts a fresh lookup; the dim view is hidden in every case.
     */
    private void hidePopUp() {
        if (popup.isShowing()) {
            adapter.autoCompleteList.clear();
            adapter.currentQuery = null;
            popup.dismiss();
        }
        searchAlphaView.setVisibility(View.GONE);
    }

    /**
     * Load filter items
     */
    private void setupSearchFilter() {

        // Requests the channel list only while the channel filter has no items; on success the
        // list goes to FilterManager and the filter fragment rebuilds its rows, and errors are
        // only logged.
        if (FilterType.CHANNELS.getFilterListItems().size() == 0) {
            getChannelList().subscribe(channels -> {
                FilterManager.getInstance().setChannelList(channels);
                filter.updateView();

            }, throwable -> Timber.e(throwable,"setupSearchFilter: %s", throwable.getMessage()));
        }
    }

    /**
     * Fetches the channel list for this device type from the config service, with ObserverHelper's
     * schedulers applied.
     */
    public Observable<List<ConfigChannel>> getChannelList() {
        return ((ConfigApi) NetApi.getApi(NetApiType.CONFIG_API))
                .getChannelList(FlavorApp.getInstance().getDeviceType())
                .compose(ObserverHelper.getInstance().applySchedulers());
    }


    /**
     * Menu actions
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            // Tries the channel load again if it is still empty, then slides the filter in.
            case R.id.action_filter:
                setupSearchFilter();
                openFilter();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reports the screen view, logs the query, hides the welcome view and replaces any earlier
     * result fragment with a new one for this query; the keyboard is closed last.
     */
    private void inflateSearchResultFragment(String query) {

        GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.SEARCH_SCREEN, GTMHelper.getInstance().getStringLabel(query));

        Crashlytics.log("Searching for " + query);
        activityWelcomeContainer.setVisibility(View.GONE);

        searchResultFragment = SearchResultFragment.newInstance(query);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_carousel_container, searchResultFragment)
                .commit();
        hideKeyboard();
    }

    /**
     * Closes the keyboard and collapses every filter row, then fades the container in from alpha 0
     * while the fragment slides in from the right.
     */
    private void openFilter() {
        hideKeyboard();

        filter.collapseAllFilters();

        filterFragmentContainer.setAlpha(0);
        filterFragmentContainer.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.player_overlay_background, null));

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right, 0)
                .show(filter)
                .commit();

        filterFragmentContainer.animate().alpha(1);
    }

    /**
     * Fades the container out while the fragment slides out to the right; the container keeps its
     * background, and only its alpha drops.
     */
    private void closeFilter() {
        filterFragmentContainer.animate().alpha(0);

        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(0, R.anim.exit_to_right)
                .hide(filter)
                .commit();

    }

    /**
     * Reports whether the input method is accepting text; onSaveInstanceState stores this so the
     * keyboard state survives recreation.
     */
    private boolean isKeyboardVisible() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        return imm.isAcceptingText();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        View focus = getCurrentFocus();
        // With nothing focused, a new unattached view supplies the window token passed to
        // hideSoftInputFromWindow.
        if (focus == null) focus = new View(this);

        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        focus.clearFocus();
    }

    @Override
    protected void onDestroy() {
        // Ends both streams so that no debounced text or late response touches the views of a
        // destroyed activity.
        if (autoCompleteSubscription != null) {
            autoCompleteSubscription.unsubscribe();
        }
        if (suggestionSubscription != null) {
            suggestionSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The result fragment is saved only when it is added, so onCreate gets one back only after
        // a search has run.
        if (searchResultFragment != null && searchResultFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, CURRENT_FRAGMENT, searchResultFragment);
        }

        getSupportFragmentManager().putFragment(outState, FILTER_FRAGMENT, filter);

        // Stored so onCreate can put back the overlay background when the filter was open.
        if(filter.isHidden()) {
            outState.putBoolean(FILTER_VISIBILITY, false);
        } else {
            outState.putBoolean(FILTER_VISIBILITY, true);
        }

        outState.putString(QUERY, query);
        outState.putBoolean(KEYBOARD_VISIBILITY, isKeyboardVisible());
    }

    // FilterContentListener implementation
    @Override
    public void onContentSubItemChecked(FilterType.FilterSubItem item) {
        //do nothing
    }

    @Override
    public void onFilterClick() {
        // A null or empty query searches for "*", so applying filters without text still shows
        // results; the filter then closes.
        if (TextUtils.isEmpty(query)) {
            inflateSearchResultFragment("*");
        } else {
            inflateSearchResultFragment(query);
        }
        closeFilter();
    }

    @Override
    public void onCloseButtonClick() {
        closeFilter();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open filter first, and only with the filter hidden does it leave the
        // screen.
        if (filter.isHidden()) {
            super.onBackPressed();
        } else {
            closeFilter();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Builds a Content from the picked suggestion and opens a screen by its type string, with
        // unknown types going to the details screen; for a category, the CategoryLayout is read
        // from the clicked row view's tag.
        Suggestion suggestion = (Suggestion) adapter.getItem(position);

        GtmUtils.pushSearchEvent(GTMHelper.SubCategory.AUTO_COMPLETE, suggestion.getTitle());

        Content content = new Content();
        content.setId(suggestion.getContentId());
        content.setType(suggestion.getType());

        switch (suggestion.getType()) {
            case "team":
                // The team's page is looked up by its title.
                Team team = new Team();
                team.setId(content.getId());
                team.setTitle(suggestion.getTitle());
                ActivityRoutes.getInstance().openTeamDetailsActivity(this, team);
                break;

            case "category":
                ActivityRoutes.getInstance().openCategoryGridActivity(this, ((CategoryLayout)view.getTag())
                        , CategoryContentType.CONTENT_CATEGORY, content.getId(), suggestion.getTitle());
                break;

            case "tv_channel":
                ActivityRoutes.getInstance().openCategoryActivity(this, new CategoryObject(content));
                break;

            default:
                ActivityRoutes.getInstance().openDetailsActivity(this, content);
                break;

        }
    }
}
