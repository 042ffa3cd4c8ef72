/*
 * Connects an AppSettingsActivity to the views of its layout. The constructor looks up each view
 * by id under a root view and stores it straight into the activity's fields, and unbind later sets
 * all of those fields back to null. The activity must already have its content view set before
 * construction, because every lookup is required and fails when the view is not present. Each
 * instance binds one activity once, and unbind can run only one time.
 */
package br.com.lanvonix.now.ui.appSettings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanvonix.now.ui.component.MaterialHorizontalProgressBarWithSecondaryProgress;
import br.com.lanvonix.now.ui.component.settings.LoginNativeFingerprintCustomSwitch;
import br.com.lanvonix.now.ui.component.settings.ParentalCustomSwitch;
import br.com.lanvonix.now.ui.component.settings.PurchaseCustomSwitch;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bitmovin.player.R;

public class AppSettingsActivity_ViewBinding implements Unbinder {
    /**
     * Held only between construction and unbind; a null value marks the bindings as already
     * cleared.
     */
    private AppSettingsActivity target;

    @UiThread
    public AppSettingsActivity_ViewBinding(AppSettingsActivity target) {
        // Uses the window's decor view as the search root, so ids anywhere in the activity's
        // window are found, including the toolbar.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AppSettingsActivity_ViewBinding(AppSettingsActivity target, View source) {
        this.target = target;

        // Utils.findRequiredViewAsType throws IllegalStateException when the id is missing or the
        // view has another type, and the quoted text names the field in that message. The toolbar
        // id is read from the imported com.bitmovin.player.R, while the ids below name the app's
        // own R class in full.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.activityAppConfigWifi = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.activity_app_config_wifi, "field 'activityAppConfigWifi'", LinearLayout.class);
        target.activityAppConfigQualitySubtitle = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.activity_app_config_quality_subtitle, "field 'activityAppConfigQualitySubtitle'", TextView.class);
        target.activityAppConfigQuality = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.activity_app_config_quality, "field 'activityAppConfigQuality'", LinearLayout.class);
        // Typed as the app's own two-level progress bar class, so the view at this id in the
        // layout must be that component or a subclass of it.
        target.activityAppConfigStorageProgress = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.activity_app_config_storage_progress, "field 'activityAppConfigStorageProgress'", MaterialHorizontalProgressBarWithSecondaryProgress.class);
        target.activityAppConfigStorage = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.activity_app_config_storage, "field 'activityAppConfigStorage'", LinearLayout.class);
        target.activityAppConfigWifiSwitch = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.activity_app_config_wifi_switch, "field 'activityAppConfigWifiSwitch'", SwitchCompat.class);
        target.activityAppConfigQualityLegendNow = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.activity_app_config_quality_legend_now, "field 'activityAppConfigQualityLegendNow'", TextView.class);
        target.activityAppConfigQualityLegendUsed = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.activity_app_config_quality_legend_used, "field 'activityAppConfigQualityLegendUsed'", TextView.class);
        target.activityAppConfigQualityLegendFree = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.activity_app_config_quality_legend_free, "field 'activityAppConfigQualityLegendFree'", TextView.class);
        target.activityAppConfigSubcategoryDownload = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.activity_app_config_subcategory_download, "field 'activityAppConfigSubcategoryDownload'", LinearLayout.class);
        target.settingsParentalControlOption = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.settings_parental_control_option, "field 'settingsParentalControlOption'", ParentalCustomSwitch.class);
        target.settingsPurchasePinOption = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.settings_purchase_pin_option, "field 'settingsPurchasePinOption'", PurchaseCustomSwitch.class);
        // The field name differs from its id here: the view with id
        // settings_login_fingerprint_option is stored in loginNativeFingerprintCustomSwitch.
        target.loginNativeFingerprintCustomSwitch = Utils.findRequiredViewAsType(source, br.com.lanvonix.now.R.id.settings_login_fingerprint_option, "field 'loginNativeFingerprintCustomSwitch'", LoginNativeFingerprintCustomSwitch.class);
        // Bound as a plain View with no type check, so any view class at this id is accepted as
        // long as it is present.
        target.settingsLoginFingerprintDivisor = Utils.findRequiredView(source, br.com.lanvonix.now.R.id.settings_login_fingerprint_divisor, "field 'settingsLoginFingerprintDivisor'");
    }

    @Override
    @CallSuper
    public void unbind() {
        AppSettingsActivity target = this.target;
        // Reading and then clearing target first makes a second unbind call throw instead of
        // touching the activity again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field set in the constructor is nulled here, so the activity keeps no view
        // references after unbind; a field added to the constructor needs a matching line here.
        target.toolbar = null;
        target.activityAppConfigWifi = null;
        target.activityAppConfigQualitySubtitle = null;
        target.activityAppConfigQuality = null;
        target.activityAppConfigStorageProgress = null;
        target.activityAppConfigStorage = null;
        target.activityAppConfigWifiSwitch = null;
        target.activityAppConfigQualityLegendNow = null;
        target.activityAppConfigQualityLegendUsed = null;
        target.activityAppConfigQualityLegendFree = null;
        target.activityAppConfigSubcategoryDownload = null;
        target.settingsParentalControlOption = null;
        target.settingsPurchasePinOption = null;
        target.loginNativeFingerprintCustomSwitch = null;
        target.settingsLoginFingerprintDivisor = null;
    }
}
