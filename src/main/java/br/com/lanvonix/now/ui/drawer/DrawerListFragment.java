/*
 * Drawer panel holding the HomeType list, a version label and either the logged-in user's
 * content-filter switch or a subscription link. init must run after onCreateView has bound the
 * views. It builds the adapter, fills the version text and sets up the user area. The selection
 * highlight and the switch's enabled state are pushed in later through setDrawerIndicator and
 * setUserButtonEnabled.
 */
package br.com.lanvonix.now.ui.drawer;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.helpers.ConnectivityHelper;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.BaseFragment;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

public class DrawerListFragment extends BaseFragment {

    @BindView(R.id.fragment_drawer_recycler)
    RecyclerView recyclerView;

    @BindView(R.id.fragment_drawer_user_buttons)
    LinearLayout userButton;

    @BindView(R.id.drawer_user_content_switch)
    SwitchCompat filterUserContentSwitch;

    @BindView(R.id.drawer_list_version_text)
    TextView versionText;

    @BindView(R.id.drawer_subscription_link)
    LinearLayout subscriptionLink;

    /**
     * Activity that receives row clicks and filter changes; it is handed to the adapter as its
     * DrawerListListener.
     */
    private DrawerFlavorActivity onDrawerItemClick;

    private DrawerListAdapter drawerListAdapter;

    public DrawerListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_drawer_list, container, false);

        ButterKnife.bind(this, view);
        return view;
    }

    public void init(DrawerFlavorActivity onDrawerItemClick) {
        this.onDrawerItemClick = onDrawerItemClick;
        setupRecycler();

        // drawer_version is a format string whose argument is the fixed version text.
        String version = getResources().getString(R.string.drawer_version, "9.02.2 (1)");
        versionText.setText(version);

        setupUserButtons();

    }

    private void setupRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // A new adapter is built on each init, so its HomeType list reflects the login state at
        // that moment.
        drawerListAdapter = new DrawerListAdapter(onDrawerItemClick);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(drawerListAdapter);
    }

    public void setupUserButtons() {
        // When logged in, the user buttons replace the version label and the subscription link is
        // hidden; when logged out, the reverse.
        if (isUserLogged()) {
            userButton.setVisibility(View.VISIBLE);
            versionText.setVisibility(View.GONE);
            filterUserContentSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {

                // When offline, toggle() puts the switch back to its previous state and the
                // offline popup is shown, with no analytics event or callback sent.
                if (!ConnectivityHelper.isNetworkAvailable()) {
                    filterUserContentSwitch.toggle();
                    ActivityRoutes.launchOfflinePopup(getContext());
                    return;
                }

                // isChecked already holds the new state here, so switching it on reports ENABLE.
                GTMHelper.Label label = filterUserContentSwitch.isChecked() ? GTMHelper.Label.ENABLE : GTMHelper.Label.DISABLE;
                GtmUtils.pushMenuEvent(GTMHelper.Category.USER_CONTENT, label);
                onDrawerItemClick.onUserContentFilterClick(filterUserContentSwitch);

            });
            subscriptionLink.setVisibility(View.GONE);
            // The enabled state comes from the AuthorizationManager flag, not from the switch
            // itself.
            setUserButtonEnabled(AuthorizationManager.getInstance().isUserContentEnabled());
        } else {
            userButton.setVisibility(View.GONE);
            versionText.setVisibility(View.VISIBLE);
            subscriptionLink.setVisibility(View.VISIBLE);
            subscriptionLink.setOnClickListener(view -> {
                GtmUtils.pushMenuEvent(GTMHelper.Category.SUBSCRIBE, GTMHelper.Label.CLICK);
                ActivityRoutes.getInstance().openBrowseUrl(getContext(), getString(R.string.subscription_link));
            });
        }

    }

    public void setDrawerIndicator(HomeType homeType) {
        // Requires init to have run, since the adapter is created there.
        drawerListAdapter.setCurrentHomeType(homeType);
    }

    public void setUserButtonEnabled(boolean enabled) {
        filterUserContentSwitch.setEnabled(enabled);
    }
}
