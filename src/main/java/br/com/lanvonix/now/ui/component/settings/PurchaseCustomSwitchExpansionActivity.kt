/*
 * Screen for the purchase PIN setting, built on CustomSwitchExpansionActivity: it adds
 * purchase-specific disabled and enabled messages, then reacts to the on/off switch and to the PIN
 * and fingerprint option rows. Turning the switch on or off can open a PinDialog, whose callbacks
 * write NetPreferenceManager flags, log a GtmUtils settings event and pass getPurchaseState() to
 * the inherited setState. Successful changes refresh the view from getPurchaseState(), which reads
 * the stored preferences and FingerprintHelper rather than the switch's own position. When a
 * dialog is canceled, the switch is flipped back with its listener detached, so the reversal does
 * not start another dialog.
 */
package br.com.lanvonix.now.ui.component.settings

import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout

import br.com.lanvonix.now.FingerprintHelper
import br.com.lanvonix.now.NetPreferenceManager
import br.com.lanvonix.now.R
import br.com.lanvonix.now.ui.component.pin.PinDialog
import br.com.lanvonix.now.ui.component.pin.PinErrorCode
import br.com.lanvonix.now.ui.component.pin.PinListener
import br.com.lanvonix.now.ui.component.pin.PinMode
import br.com.lanvonix.now.ui.tagManager.GtmUtils
import br.com.lanvonix.now.ui.utils.GTMHelper

class PurchaseCustomSwitchExpansionActivity : CustomSwitchExpansionActivity(), CompoundButton.OnCheckedChangeListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (findViewById<View>(R.id.settingsCustomSwitchComponentDisabledMessagePlaceholder) as ViewGroup).addView(layoutInflater.inflate(R.layout.settings_custom_switch_component_purchase_disabled_view, null), 0)
        (findViewById<View>(R.id.settingsCustomSwitchComponentEnabledMessagePlaceholder) as ViewGroup).addView(layoutInflater.inflate(R.layout.settings_custom_switch_component_purchase_enabled_view, null), 0)
        setupListeners()
    }

    private fun setupListeners() {
        // The activity itself handles switch changes, so onCheckedChanged runs on every user
        // toggle and also on toggle() calls unless the listener is removed first.
        findViewById<SwitchCompat>(R.id.switchButton).setOnCheckedChangeListener(this)

        findViewById<LinearLayout>(R.id.pinOption).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Choosing PIN swaps the checkmarks at once and drops any stored purchase
                // fingerprint, with no dialog and no call to setState.
                findViewById<ImageView>(R.id.fingerprintChecker).visibility = View.GONE
                findViewById<ImageView>(R.id.pinChecker).visibility = View.VISIBLE

                FingerprintHelper.clearPurchaseFingerprint()
                NetPreferenceManager.getInstance().isFingerprintPurchaseMuted = true
                GtmUtils.pushSettingsEvent(GTMHelper.Category.SET_PURCHASE_PIN, GTMHelper.Label.PASSWORD)
            }
        })

        findViewById<LinearLayout>(R.id.fingerprintOption).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The fingerprint row acts only when fingerprint setup is not yet done; otherwise
                // a click does nothing.
                if (!FingerprintHelper.isFingerprintPurchaseSetupDone()) {
                    // The muted flag is cleared before the dialog opens, so it stays false even if
                    // the dialog fails or is canceled, since those callbacks are empty.
                    NetPreferenceManager.getInstance().isFingerprintPurchaseMuted = false
                    PinDialog(this@PurchaseCustomSwitchExpansionActivity, object : PinListener {
                        override fun onPinFail(code: PinErrorCode) {
                        }

                        override fun onPinSuccess() {
                            NetPreferenceManager.getInstance().isPurchasePinPreferenceSetted = true
                            NetPreferenceManager.getInstance().clearPurchaseSavedPinWithoutFingerprint()
                            setState(getPurchaseState())
                            GtmUtils.pushSettingsEvent(GTMHelper.Category.SET_PURCHASE_PIN, GTMHelper.Label.FINGERPRINT)
                        }

                        override fun onPinCanceled() {
                        }

                        override fun onPinError() {
                        }
                    }, PinMode.FINGERPRINT).show(resources.getString(R.string.alert_pin_config_fingerprint_setup_title), resources.getString(R.string.other_fingerprint_setup_message))
                }
            }
        })
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Enabling takes one of two paths: with fingerprint setup already done, a PinDialog in
        // ENABLE mode must succeed first; without it, the preferences are written immediately and
        // logged as a password choice.
        if (isChecked) {
            if (FingerprintHelper.isFingerprintPurchaseSetupDone()) {
                PinDialog(this@PurchaseCustomSwitchExpansionActivity, object : PinListener {
                    override fun onPinFail(code: PinErrorCode) {
                        // Only reaching the retry limit reverts the switch; other failure codes
                        // change nothing here.
                        if (PinErrorCode.PIN_RETRYS_LIMIT_REACHED == code) {
                            onPinCanceled()
                        }
                    }

                    override fun onPinSuccess() {
                        NetPreferenceManager.getInstance().isPurchasePinPreferenceSetted = true
                        NetPreferenceManager.getInstance().clearPurchaseSavedPinWithoutFingerprint()
                        setState(getPurchaseState())
                        GtmUtils.pushSettingsEvent(GTMHelper.Category.SET_PURCHASE_PIN, GTMHelper.Label.FINGERPRINT)
                    }

                    override fun onPinCanceled() {
                        // Removing the listener around toggle() keeps the reverted switch from
                        // calling onCheckedChanged again, which would open a second dialog for the
                        // opposite direction.
                        findViewById<SwitchCompat>(R.id.switchButton).setOnCheckedChangeListener(null)
                        findViewById<SwitchCompat>(R.id.switchButton).toggle()
                        findViewById<SwitchCompat>(R.id.switchButton).setOnCheckedChangeListener(this@PurchaseCustomSwitchExpansionActivity)
                    }

                    override fun onPinError() {
                    }
                }, PinMode.ENABLE).show(resources.getString(R.string.other_config_disable_pin_title), resources.getString(R.string.other_fingerprint_setup_message), true)
            } else {
                // No dialog is shown on this path, so the preferences change as soon as the switch
                // is turned on.
                NetPreferenceManager.getInstance().isPurchasePinPreferenceSetted = true
                NetPreferenceManager.getInstance().clearPurchaseSavedPinWithoutFingerprint()
                setState(getPurchaseState())
                GtmUtils.pushSettingsEvent(GTMHelper.Category.SET_PURCHASE_PIN, GTMHelper.Label.PASSWORD)
            }
        } else {
            // Turning off always needs a PinDialog in DISABLE mode; the switch is reverted only on
            // cancel or when the retry limit is reached.
            PinDialog(this@PurchaseCustomSwitchExpansionActivity, object : PinListener {
                override fun onPinFail(code: PinErrorCode) {
                    if (PinErrorCode.PIN_RETRYS_LIMIT_REACHED == code) {
                        onPinCanceled()
                    }
                }

                override fun onPinSuccess() {
                    NetPreferenceManager.getInstance().isPurchasePinPreferenceSetted = true
                    // Clearing isPurchasePinEnabled makes getPurchaseState() return DISABLE on the
                    // following setState call.
                    NetPreferenceManager.getInstance().isPurchasePinEnabled = false
                    setState(getPurchaseState())
                    GtmUtils.pushSettingsEvent(GTMHelper.Category.SET_PURCHASE_PIN, GTMHelper.Label.DISABLE)
                }

                override fun onPinCanceled() {
                    findViewById<SwitchCompat>(R.id.switchButton).setOnCheckedChangeListener(null)
                    findViewById<SwitchCompat>(R.id.switchButton).toggle()
                    findViewById<SwitchCompat>(R.id.switchButton).setOnCheckedChangeListener(this@PurchaseCustomSwitchExpansionActivity)
                }

                override fun onPinError() {
                }
            }, PinMode.DISABLE).show(resources.getString(R.string.other_config_disable_pin_title), resources.getString(R.string.parental_disable_purchase_pin_title_message), true)
        }
    }

    /**
     * Example: isPurchasePinEnabled false gives DISABLE whatever the fingerprint setup; enabled
     * with fingerprint setup done gives FINGERPRINT; enabled without it gives PIN.
     */
    internal fun getPurchaseState(): SettingCustomSwitchStateType {
        //Is disabled?
        if (!NetPreferenceManager.getInstance().isPurchasePinEnabled) {
            return SettingCustomSwitchStateType.DISABLE
        }
        return if (FingerprintHelper.isFingerprintPurchaseSetupDone()) SettingCustomSwitchStateType.FINGERPRINT else SettingCustomSwitchStateType.PIN
    }
}
