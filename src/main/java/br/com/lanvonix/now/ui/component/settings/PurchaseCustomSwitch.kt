/*
 * Settings row view that turns the purchase PIN on or off, using the same confirm-then-write flow
 * as the parental screen. Turning the switch on applies at once unless purchase fingerprint setup
 * is done, in which case a PinDialog in ENABLE mode must succeed; turning it off always needs a
 * DISABLE dialog, and each success shows a toast and passes purchasePinOptionState to setState.
 * The setState override detaches the check listener while the base class applies the state, sets
 * the subtitle for that state and rebinds the row click. In this class the check listener is
 * attached only inside setState.
 */
package br.com.lanvonix.now.ui.component.settings

import android.content.Context
import android.support.v7.widget.SwitchCompat
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import br.com.lanvonix.now.FingerprintHelper
import br.com.lanvonix.now.NetPreferenceManager
import br.com.lanvonix.now.R
import br.com.lanvonix.now.ui.ActivityRoutes
import br.com.lanvonix.now.ui.component.pin.PinDialog
import br.com.lanvonix.now.ui.component.pin.PinErrorCode
import br.com.lanvonix.now.ui.component.pin.PinListener
import br.com.lanvonix.now.ui.component.pin.PinMode
import br.com.lanvonix.now.ui.tagManager.GtmUtils
import br.com.lanvonix.now.ui.utils.GTMHelper

class PurchaseCustomSwitch(context: Context, attrs: AttributeSet) : CustomSwitch(context, attrs), CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            // With fingerprint set up, enabling needs the dialog first; without it, the else
            // branch enables at once.
            if (FingerprintHelper.isFingerprintPurchaseSetupDone()) {
                val pinDialog = PinDialog(context, object : PinListener {
                    override fun onPinSuccess() {
                        NetPreferenceManager.getInstance().setPurchasePinPreferenceSetted(true)
                        NetPreferenceManager.getInstance().clearPurchaseSavedPinWithoutFingerprint()
                        setState(purchasePinOptionState)
                        Toast.makeText(context, context.getString(R.string.custom_switch_settings_purchase_pin_enabled), Toast.LENGTH_SHORT).show()
                        GtmUtils.pushSettingsEvent(GTMHelper.Category.SET_PURCHASE_PIN, GTMHelper.Label.FINGERPRINT)
                    }

                    // The listener is detached around toggle() so the revert does not re-enter
                    // onCheckedChanged and open the opposite dialog.
                    override fun onPinCanceled() {
                        findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).setOnCheckedChangeListener(null)
                        findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).toggle()
                        findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).setOnCheckedChangeListener(this@PurchaseCustomSwitch)
                    }

                    override fun onPinError() {}

                    // Only the retry limit reverts the switch; other codes leave it where the user
                    // put it.
                    override fun onPinFail(code: PinErrorCode) {
                        if (PinErrorCode.PIN_RETRYS_LIMIT_REACHED == code) {
                            onPinCanceled()
                        }
                    }
                }, PinMode.ENABLE)
                pinDialog.show(resources.getString(R.string.other_config_disable_pin_title), resources.getString(R.string.other_fingerprint_setup_message), true)
            } else {
                // Direct enable: same writes and toast as a dialog success, logged as PASSWORD.
                NetPreferenceManager.getInstance().setPurchasePinPreferenceSetted(true)
                NetPreferenceManager.getInstance().clearPurchaseSavedPinWithoutFingerprint()
                setState(purchasePinOptionState)
                Toast.makeText(context, context.getString(R.string.custom_switch_settings_purchase_pin_enabled), Toast.LENGTH_SHORT).show()
                GtmUtils.pushSettingsEvent(GTMHelper.Category.SET_PURCHASE_PIN, GTMHelper.Label.PASSWORD)
            }
        } else {
            // Disabling always asks for confirmation, whether or not fingerprint is set up.
            val pinDialog = PinDialog(context, object : PinListener {
                override fun onPinSuccess() {
                    NetPreferenceManager.getInstance().setPurchasePinPreferenceSetted(true)
                    // The preference stays marked as set with enabled false, so
                    // purchasePinOptionState reads DISABLE.
                    NetPreferenceManager.getInstance().setPurchasePinEnabled(false)
                    setState(purchasePinOptionState)
                    Toast.makeText(context, context.getString(R.string.custom_switch_settings_purchase_pin_disabled), Toast.LENGTH_SHORT).show()
                    GtmUtils.pushSettingsEvent(GTMHelper.Category.SET_PURCHASE_PIN, GTMHelper.Label.DISABLE)
                }

                override fun onPinCanceled() {
                    findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).setOnCheckedChangeListener(null)
                    findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).toggle()
                    findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).setOnCheckedChangeListener(this@PurchaseCustomSwitch)
                }

                override fun onPinError() {}

                override fun onPinFail(code: PinErrorCode) {
                    if (PinErrorCode.PIN_RETRYS_LIMIT_REACHED == code) {
                        onPinCanceled()
                    }
                }
            }, PinMode.DISABLE)
            pinDialog.show(resources.getString(R.string.other_config_disable_pin_title), resources.getString(R.string.parental_disable_purchase_pin_title_message), true)
        }
    }

    /*
     * Define the option state according to the current configuration
     */
    val purchasePinOptionState: SettingCustomSwitchStateType
        get() {
            // Enabled is checked before fingerprint, so fingerprint setup alone never gives
            // FINGERPRINT while the PIN is off.
            if (!NetPreferenceManager.getInstance().isPurchasePinEnabled) {
                return SettingCustomSwitchStateType.DISABLE
            } else if (FingerprintHelper.isFingerprintPurchaseSetupDone()) {
                return SettingCustomSwitchStateType.FINGERPRINT
            } else {
                return SettingCustomSwitchStateType.PIN
            }
        }

    override fun setState(state: SettingCustomSwitchStateType) {
        // Any checked change made by super.setState cannot reach onCheckedChanged while the
        // listener is null, so applying a state never opens a dialog.
        findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).setOnCheckedChangeListener(null)

        super.setState(state)

        findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).setOnCheckedChangeListener(this)

        // Covers the three states, each with its own subtitle.
        when (state) {
            SettingCustomSwitchStateType.DISABLE -> findViewById<TextView>(R.id.settingsCustomSwitchComponentSubtitle).text = context.getString(R.string.custom_switch_settings_purchase_pin_disabled)
            SettingCustomSwitchStateType.PIN -> findViewById<TextView>(R.id.settingsCustomSwitchComponentSubtitle).text = context.getString(R.string.custom_switch_settings_pin_option)
            SettingCustomSwitchStateType.FINGERPRINT -> findViewById<TextView>(R.id.settingsCustomSwitchComponentSubtitle).text = context.getString(R.string.custom_switch_settings_fingerprint_option)
        }

        // Replaced on every setState call. hasFingerprint and currentState are read when the row
        // is tapped, not when the listener is set.
        findViewById<LinearLayout>(R.id.settingsCustomSwitchComponent).setOnClickListener {
            if (hasFingerprint) {
                ActivityRoutes.getInstance().openPurchaseSettingOptionExtended(context, currentState, findViewById<TextView>(R.id.settingsCustomSwitchComponentTitle).text.toString())
            } else {
                // The listener is attached at this point, so toggle() runs onCheckedChanged and a
                // row tap goes through the same enable or disable flow as the switch.
                findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).toggle()
            }
        }
    }
}
