/*
 * Shows and edits the download preferences (Wi-Fi only and quality), draws a storage usage bar,
 * offers to delete every download, and hosts the fingerprint login, purchase PIN and parental
 * control switches. onCreate binds the views, hides the fingerprint row when it cannot be used,
 * and sets up the toolbar. onResume rebuilds all download settings and re-reads each switch's
 * state, so values changed elsewhere appear when the screen returns. The quality dialog's views
 * are kept in fields that setQualityChecked writes to, so that method only works once the dialog
 * has been opened. Storage figures come from the data partition and from DownloadsManager, and are
 * redrawn on each manager update.
 */
package br.com.lanvonix.now.ui.appSettings;

import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import br.com.lanvonix.now.AuthorizationManager;
import br.com.lanvonix.now.FingerprintHelper;
import br.com.lanvonix.now.NetPreferenceManager;
import br.com.lanvonix.now.R;
import br.com.lanvonix.now.dorsafen.download.DownloadsManager;
import br.com.lanvonix.now.ui.BaseActivity;
import br.com.lanvonix.now.ui.component.MaterialHorizontalProgressBarWithSecondaryProgress;
import br.com.lanvonix.now.ui.component.settings.LoginNativeFingerprintCustomSwitch;
import br.com.lanvonix.now.ui.component.settings.ParentalCustomSwitch;
import br.com.lanvonix.now.ui.component.settings.PurchaseCustomSwitch;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Settings screen whose download section is fully rebuilt on every resume rather than once at
 * creation.
 */
public class AppSettingsActivity extends BaseActivity {

    @BindView(R.id.activity_app_config_subcategory_download)
    LinearLayout activityAppConfigSubcategoryDownload;
    @BindView(R.id.activity_app_config_wifi)
    LinearLayout activityAppConfigWifi;
    @BindView(R.id.activity_app_config_wifi_switch)
    SwitchCompat activityAppConfigWifiSwitch;
    @BindView(R.id.activity_app_config_quality)
    LinearLayout activityAppConfigQuality;
    @BindView(R.id.activity_app_config_quality_subtitle)
    TextView activityAppConfigQualitySubtitle;
    @BindView(R.id.activity_app_config_storage)
    LinearLayout activityAppConfigStorage;
    @BindView(R.id.activity_app_config_storage_progress)
    MaterialHorizontalProgressBarWithSecondaryProgress activityAppConfigStorageProgress;
    @BindView(R.id.activity_app_config_quality_legend_now)
    TextView activityAppConfigQualityLegendNow;
    @BindView(R.id.activity_app_config_quality_legend_free)
    TextView activityAppConfigQualityLegendFree;
    @BindView(R.id.activity_app_config_quality_legend_used)
    TextView activityAppConfigQualityLegendUsed;
    @BindView(R.id.settings_login_fingerprint_option)
    LoginNativeFingerprintCustomSwitch loginNativeFingerprintCustomSwitch;
    @BindView(R.id.settings_purchase_pin_option)
    PurchaseCustomSwitch settingsPurchasePinOption;
    @BindView(R.id.settings_parental_control_option)
    ParentalCustomSwitch settingsParentalControlOption;
    @BindView(R.id.settings_login_fingerprint_divisor)
    View settingsLoginFingerprintDivisor;

    /**
     * Fetched in setupDownloadsSettings; setQualityChecked saves through it, so it must already be
     * set when a quality is picked.
     */
    private NetPreferenceManager netPreferenceManager;

    /**
     * Download quality code: 0 low, 1 medium, 2 high, 3 very high; any other value leaves the
     * subtitle hidden when the screen loads.
     */
    private int qualityValue;
    private AlertDialog qualityDialog;

    /**
     * Reassigned each time the quality dialog is inflated, so they always point at the most
     * recently opened dialog; they are null until it is first opened.
     */
    private ImageView lowQualityCheck;
    private ImageView mediumQualityCheck;
    private ImageView highQualityCheck;
    private ImageView veryHighQualityCheck;

    private FrameLayout lowQuality;
    private FrameLayout mediumQuality;
    private FrameLayout highQuality;
    private FrameLayout veryHighQuality;
    private ActionBar actionBar;

    @BindView(R.id.toolbar)
    Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);
        ButterKnife.bind(this);

        // The fingerprint row and its divider are hidden together when the device cannot use
        // fingerprints or the user did not log in natively.
        if (!FingerprintHelper.checkAvailability(this) ||
                !AuthorizationManager.getInstance().getUser().isNativeLogged()) {
            settingsLoginFingerprintDivisor.setVisibility(View.GONE);
            loginNativeFingerprintCustomSwitch.setVisibility(View.GONE);
        }

        setupActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so listeners are re-attached and the storage subscription is
        // renewed each time the screen comes back.
        setupDownloadsSettings();
        loginNativeFingerprintCustomSwitch.setState();
        settingsPurchasePinOption.setState(settingsPurchasePinOption.getPurchasePinOptionState());
        settingsParentalControlOption.setState(settingsParentalControlOption.getParentalState());
    }

    private void setupDownloadsSettings() {

        activityAppConfigSubcategoryDownload.setVisibility(View.VISIBLE);

        netPreferenceManager = NetPreferenceManager.getInstance();

        // Tapping anywhere on the row flips the switch, which runs the checked-change listener
        // below exactly as a direct tap would.
        activityAppConfigWifi.setOnClickListener(v -> activityAppConfigWifiSwitch.toggle());
        activityAppConfigWifiSwitch.setChecked(netPreferenceManager.getWifiOnly());
        activityAppConfigWifiSwitch.setOnCheckedChangeListener((compoundButton, b) -> {

            // The choice is saved at once; if the current network is no longer allowed, the
            // running download is paused rather than left going.
            netPreferenceManager.savePreference("DTGWifiOnly", b);
            if(!DownloadsManager.getInstance().canDownloadInCurrentNetwork()){
                DownloadsManager.getInstance().pauseCurrentDownloadRunning();
            }
        });

        // Restores the saved quality into the subtitle; an unknown code hides the subtitle instead
        // of showing a label.
        qualityValue = netPreferenceManager.getQuality();
        activityAppConfigQualitySubtitle.setVisibility(View.VISIBLE);
        switch (qualityValue) {
            case 0:
                activityAppConfigQualitySubtitle.setText(R.string.app_settings_config_quality_low);
                break;

            case 1:
                activityAppConfigQualitySubtitle.setText(R.string.app_settings_config_quality_medium);
                break;

            case 2:
                activityAppConfigQualitySubtitle.setText(R.string.app_settings_config_quality_high);
                break;

            case 3:
                activityAppConfigQualitySubtitle.setText(R.string.app_settings_config_quality_very_high);
                break;

            default:
                activityAppConfigQualitySubtitle.setVisibility(View.GONE);
                activityAppConfigQualitySubtitle.setText(null);
                break;
        }
        // The dialog has no confirm button: each option tap saves immediately through
        // setQualityChecked, and the dialog closes only by being dismissed.
        activityAppConfigQuality.setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.app_settings_activity_quality_title);

            View alertView = getLayoutInflater().inflate(R.layout.quality_config_dialog, null);

            lowQuality = (FrameLayout) ButterKnife.findById(alertView, R.id.single_choice_two_lines_radio_low);
            mediumQuality = (FrameLayout) ButterKnife.findById(alertView, R.id.single_choice_two_lines_radio_medium);
            highQuality = (FrameLayout) ButterKnife.findById(alertView, R.id.single_choice_two_lines_radio_high);
            veryHighQuality = (FrameLayout) ButterKnife.findById(alertView, R.id.single_choice_two_lines_radio_very_high);
            lowQualityCheck = (ImageView) ButterKnife.findById(alertView, R.id.single_choice_two_lines_radio_check_low);
            mediumQualityCheck = (ImageView) ButterKnife.findById(alertView, R.id.single_choice_two_lines_radio_check_medium);
            highQualityCheck = (ImageView) ButterKnife.findById(alertView, R.id.single_choice_two_lines_radio_check_high);
            veryHighQualityCheck = (ImageView) ButterKnife.findById(alertView, R.id.single_choice_two_lines_radio_check_very_high);
            // Marks the currently saved quality before the user picks, so the dialog opens with
            // its tick in place.
            setQualityChecked(qualityValue);

            lowQuality.setOnClickListener(view -> setQualityChecked(0));

            mediumQuality.setOnClickListener(view -> setQualityChecked(1));

            highQuality.setOnClickListener(view -> setQualityChecked(2));

            veryHighQuality.setOnClickListener(view -> setQualityChecked(3));

            builder.setView(alertView);
            qualityDialog = builder.create();
            qualityDialog.show();
        });

        activityAppConfigStorage.setOnClickListener(v -> {

            // With no downloads there is nothing to remove, so only a toast is shown and no dialog
            // opens.
            if (DownloadsManager.getInstance().getAllDownloads().size() == 0) {
                Toast.makeText(this, R.string.app_settings_activity_storage_delete_not_available_toast, Toast.LENGTH_LONG).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(R.string.app_settings_activity_storage_delete_dialog_title);
                builder.setMessage(R.string.app_settings_activity_storage_delete_dialog_message);
                builder.setPositiveButton(R.string.app_settings_activity_storage_delete_dialog_positive, (dialogInterface, i) -> {

                    DownloadsManager.getInstance().removeAllDownloads();
                    Toast.makeText(this, R.string.app_settings_activity_storage_delete_success_toast, Toast.LENGTH_LONG).show();
                    // Redraws the bar straight away so the freed space shows without waiting for a
                    // manager update.
                    setupStorageIndicator();
                });
                builder.setNegativeButton(R.string.app_settings_activity_storage_delete_dialog_negative, null);

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        setupStorageIndicator();

        // The storage figures are redrawn whenever the download manager publishes an update. A new
        // subscription is made on each resume and ends at the next pause.
        DownloadsManager.getInstance().downloadManagerUpdateSubject.compose(bindToLifecycle()).subscribe(info -> setupStorageIndicator());
    }

    /**
     * Primary progress is non-download usage and secondary progress is download usage, both in
     * tenths of a percent of the data partition.
     */
    @SuppressWarnings("deprecation")
    private void setupStorageIndicator() {

        // This result is only checked for null; the figures themselves are measured on the data
        // directory below.
        File[] files = ContextCompat.getExternalFilesDirs(this, null);

        if (files != null) {

            // Progress is expressed in tenths of a percent of the data partition
            activityAppConfigStorageProgress.setMax(1000);
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

            // The downloads share is taken from the manager's own count, not from the file system.
            long dtgUsedBytes = DownloadsManager.getInstance().getDownloadedBytes();
            long availableBytes = stat.getAvailableBytes();
            long totalBytes = stat.getTotalBytes();
            long usedBytes = totalBytes - availableBytes;

            // Example: total 32 GB, available 8 GB gives used 24 GB and usedProgress 750; 2 GB of
            // downloads gives 62.5, truncated to 62. If totalBytes were 0 the division gives NaN,
            // which the int cast turns into 0.
            int usedProgress = (int) Math.abs((usedBytes / (float) totalBytes) * 1000);
            int dtgUsedprogress = (int) Math.abs((dtgUsedBytes / (float) totalBytes) * 1000);

            activityAppConfigQualityLegendNow.setText(getResources().getString(R.string.app_settings_activity_delete_legend_now,
                    Integer.toString(DownloadsManager.getInstance().getAllDownloads().size()),
                    byteToString(dtgUsedBytes)));
            // Byte counts in the legends are formatted by byteToString.
            activityAppConfigQualityLegendFree.setText(getResources().getString(R.string.app_settings_activity_delete_legend_free, byteToString(availableBytes)));

            activityAppConfigQualityLegendUsed.setText((getResources().getString(R.string.app_settings_activity_delete_legend_used, byteToString(usedBytes))));

            // Subtracting the downloads share keeps the two bars from overlapping: in the example,
            // primary 688 plus secondary 62 spans 750, the whole used part.
            activityAppConfigStorageProgress.setProgress(usedProgress - dtgUsedprogress);
            activityAppConfigStorageProgress.setSecondaryProgress(dtgUsedprogress);
        }
    }

    /**
     * Locale-aware short form of a byte count, such as a value rounded to one unit like megabytes
     * or gigabytes.
     */
    private String byteToString(long bytes) {

        return Formatter.formatShortFileSize(this, bytes);
    }

    /**
     * Applies a quality code by updating the field, showing only the matching tick, setting the
     * subtitle and saving. -1 clears every tick and hides the subtitle. Codes outside -1 to 3
     * change no tick but leave the subtitle visible. The tick fields must already hold the
     * dialog's views.
     */
    private void setQualityChecked(int value) {

        qualityValue = value;
        activityAppConfigQualitySubtitle.setVisibility(View.VISIBLE);
        switch (qualityValue) {
            case -1:
                lowQualityCheck.setVisibility(View.GONE);
                mediumQualityCheck.setVisibility(View.GONE);
                highQualityCheck.setVisibility(View.GONE);
                veryHighQualityCheck.setVisibility(View.GONE);
                activityAppConfigQualitySubtitle.setVisibility(View.GONE);
                activityAppConfigQualitySubtitle.setText(null);
                break;

            case 0:
                lowQualityCheck.setVisibility(View.VISIBLE);
                mediumQualityCheck.setVisibility(View.GONE);
                highQualityCheck.setVisibility(View.GONE);
                veryHighQualityCheck.setVisibility(View.GONE);
                activityAppConfigQualitySubtitle.setText(R.string.app_settings_config_quality_low);
                break;

            case 1:
                lowQualityCheck.setVisibility(View.GONE);
                mediumQualityCheck.setVisibility(View.VISIBLE);
                highQualityCheck.setVisibility(View.GONE);
                veryHighQualityCheck.setVisibility(View.GONE);
                activityAppConfigQualitySubtitle.setText(R.string.app_settings_config_quality_medium);
                break;

            case 2:
                lowQualityCheck.setVisibility(View.GONE);
                mediumQualityCheck.setVisibility(View.GONE);
                highQualityCheck.setVisibility(View.VISIBLE);
                veryHighQualityCheck.setVisibility(View.GONE);
                activityAppConfigQualitySubtitle.setText(R.string.app_settings_config_quality_high);
                break;

            case 3:
                lowQualityCheck.setVisibility(View.GONE);
                mediumQualityCheck.setVisibility(View.GONE);
                highQualityCheck.setVisibility(View.GONE);
                veryHighQualityCheck.setVisibility(View.VISIBLE);
                activityAppConfigQualitySubtitle.setText(R.string.app_settings_config_quality_very_high);
                break;

            default:
                break;
        }
        // Saved on every call, including -1 and unmatched codes, so the stored value always equals
        // qualityValue afterwards.
        netPreferenceManager.savePreference("DTGQuality", qualityValue);
    }


    /**
     * Uses the layout's toolbar as the action bar and shows the up arrow when an action bar is
     * available.
     */
    private void setupActionBar() {

        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The up arrow is handled as a back press, so it returns to whatever screen opened this one;
     * other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
