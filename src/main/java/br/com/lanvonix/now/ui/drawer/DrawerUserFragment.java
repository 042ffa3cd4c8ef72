/*
 * User menu panel of the drawer: account and app settings, an optional smart-TV activation entry,
 * terms and privacy PDFs, the notification center with a reminder count, and the version label.
 * Each tap first notifies the DrawerListListener and then opens its screen through ActivityRoutes.
 * setDrawerListListener must be called before the user can tap, because every handler except the
 * smart-TV one dereferences the listener. update refreshes the smart-TV badge and the reminder
 * count and needs the views to be bound.
 */
package br.com.lanvonix.now.ui.drawer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ReminderNotificationManager;
import br.com.lanvonix.now.RequestCodes;
import br.com.lanvonix.now.ui.ActivityRoutes;
import br.com.lanvonix.now.ui.BaseFragment;
import br.com.lanvonix.now.ui.tagManager.GtmUtils;
import br.com.lanvonix.now.ui.utils.GTMHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import rx.Observable;

import timber.log.Timber;

public class DrawerUserFragment extends BaseFragment {

    @BindView(R.id.drawer_config_button)
    FrameLayout configButton;

    @BindView(R.id.drawer_tdu_button)
    FrameLayout tduButton;

    @BindView(R.id.drawer_privacy_policy_button)
    FrameLayout privacyPolicyButton;

    @BindView(R.id.drawer_logout_button)
    FrameLayout drawerLogoutButton;

    @BindView(R.id.drawer_version_text)
    TextView drawerVersionText;

    @BindView(R.id.drawer_config_app_button)
    FrameLayout drawerConfigAppButton;

    @BindView(R.id.drawer_config_activate_smart)
    FrameLayout drawerConfigActivateSmart;

    @BindView(R.id.drawer_config_activate_smart_text)
    TextView drawerConfigActivateSmartText;

    @BindView(R.id.drawer_notification_button)
    FrameLayout drawerNotificationButton;

    @BindView(R.id.drawer_notification_text)
    TextView drawerNotificationText;

    /**
     * Set from outside through setDrawerListListener rather than in the constructor.
     */
    private DrawerListListener drawerListListener;

    public DrawerUserFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_drawer_user, container, false);
        unbinder = ButterKnife.bind(this, view);

        configButton.setOnClickListener(view1 -> {
            drawerListListener.onDrawerUserItemClick(configButton);
            ActivityRoutes.getInstance().openAccountSettings(getContext());
        });

        // The smart-TV row is made visible only when the config settings and their devices block
        // exist and the smart-TV flag is true; otherwise it keeps the visibility set in the
        // layout.
        if (NetPreferenceManager.getInstance().getApiConfigSettings() != null
                && NetPreferenceManager.getInstance().getApiConfigSettings().getDevices() != null
                && NetPreferenceManager.getInstance().getApiConfigSettings().getDevices().getSmartTv()) {

            drawerConfigActivateSmart.setVisibility(View.VISIBLE);

            drawerConfigActivateSmart.setOnClickListener(view14 -> {
                GtmUtils.pushViewScreenEvent(GTMHelper.ScreenName.USER,
                        GTMHelper.getInstance().getStringLabel(getResources().getString(R.string.smart_tv_acquisition_title)));
                GtmUtils.pushMenuEvent(GTMHelper.Category.USER_MENU,
                        GTMHelper.getInstance().getStringLabel(getResources().getString(R.string.smart_tv_acquisition_title)));

                ActivityRoutes.getInstance().openActiveSmartTVWebView(getContext());
            });
        }

        drawerConfigAppButton.setVisibility(View.VISIBLE);
        drawerConfigAppButton.setOnClickListener(view12 -> {
            drawerListListener.onDrawerUserItemClick(configButton);
            ActivityRoutes.getInstance().openAppSettings(getContext());
        });

        tduButton.setOnClickListener(view13 -> {
            drawerListListener.onDrawerUserItemClick(configButton);
            ActivityRoutes.getInstance().openPDFInWebView(getContext(), "https://www.streaming-provider.example/static/terms-of-use.pdf", getResources().getString(R.string.drawer_tdu));
        });

        privacyPolicyButton.setOnClickListener(view13 -> {
            drawerListListener.onDrawerUserItemClick(configButton);
            ActivityRoutes.getInstance().openPDFInWebView(getContext(), "https://www.streaming-provider.example/static/privacy-policy.pdf", getResources().getString(R.string.drawer_privacy_policy));
        });

        drawerNotificationButton.setOnClickListener(view1 -> {
            drawerListListener.onDrawerUserItemClick(configButton);
            // The enum ordinal is used as the request code, so the result reaches the activity
            // under RequestCodes.ALERT's position.
            ActivityRoutes.getInstance().openNotificationCenter(getActivity(), RequestCodes.ALERT.ordinal());
        });

        String version = getResources().getString(R.string.drawer_version, "9.02.2 (1)");
        drawerVersionText.setText(version);

        return view;
    }

    public void update() {
        // The flag is read before it is cleared below, so the icon survives the first update after
        // the flag is set and is removed on the next one; for example, with the flag true the
        // first call keeps the icon and stores false, and the second call removes it.
        if (!NetPreferenceManager.getInstance().showSmartTvInterventationActivateSmart()) {
            drawerConfigActivateSmartText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        NetPreferenceManager.getInstance().setSmartTvInterventationActivateSmart(false);


        // Counts reminders that have no user CRM id or that match the logged-in user's CRM account
        // id. For example, 3 reminders with one for another account gives 2. With no schedulers
        // the chain runs synchronously, so the text is set before update returns.
        Observable.from(ReminderNotificationManager.getReminders())
                .filter(reminder -> reminder.getUserCrm() == null || reminder.getUserCrm().equals(AuthorizationManager.getInstance().getUser().getCrmAccountId()))
                .toList()
                .map(List::size)
                .subscribe(
                    size -> drawerNotificationText.setText(getContext().getResources().getString(R.string.notification_activity_numeric_center_title, size)),
                    e -> {
                        // Any error in the chain falls back to the title without a number.
                        Timber.e(e, "update: %s", e.getMessage());
                        drawerNotificationText.setText(getContext().getResources().getString(R.string.notification_center_activity_title));
                    });
    }

    public void setDrawerListListener(DrawerListListener drawerListListener) {
        this.drawerListListener = drawerListListener;
    }
}
