/*
 * Screen for turning parental control on or off and choosing between PIN and fingerprint for it.
 * onCreate adds the enabled and disabled message layouts, then wires the switch and the two option
 * rows. Turning the switch on applies at once unless parental fingerprint setup is done, in which
 * case a ParentalPinDialog in ENABLE mode must succeed first; turning it off always goes through a
 * DISABLE dialog. Each success writes preferences and passes parentalState, derived fresh from
 * those preferences, to setState. Cancelling, or reaching the retry limit, flips the switch back
 * with its listener detached so the revert does not start another dialog.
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
import br.com.lanvonix.now.ui.component.pin.ParentalPinDialog
import br.com.lanvonix.now.ui.component.pin.PinErrorCode
import br.com.lanvonix.now.ui.component.pin.PinListener
import br.com.lanvonix.now.ui.component.pin.PinMode
import br.com.lanvonix.now.ui.tagManager.GtmUtils
import br.com.lanvonix.now.ui.utils.GTMHelper

class ParentalCustomSwitchExpansionActivity : CustomSwitchExpansionActivity(), CompoundButton.OnCheckedChangeListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated with no parent, so the root's layout params are not resolved against a parent
        // here; index 0 puts it first in the placeholder.
        val disabledStatelayout = layoutInflater.inflate(R.layout.settings_custom_switch_component_parental_disabled_view, null)
        findViewById<ViewGroup>(R.id.settingsCustomSwitchComponentDisabledMessagePlaceholder).addView(disabledStatelayout, 0)

        val enabledStatelayout = layoutInflater.inflate(R.layout.settings_custom_switch_component_parental_enabled_view, null)
        findViewById<ViewGroup>(R.id.settingsCustomSwitchComponentEnabledMessagePlaceholder).addView(enabledStatelayout, 0)

        // Runs after both message views are added, on views that findViewById already resolved
        // above.
        this.setupListeners()
    }

    private fun setupListeners() {
        findViewById<SwitchCompat>(R.id.switchButton).setOnCheckedChangeListener(this)
        // Choosing PIN needs no confirmation: it swaps the check marks, clears the parental
        // fingerprint and mutes fingerprint straight away.
        findViewById<LinearLayout>(R.id.pinOption).setOnClickListener {
            findViewById<ImageView>(R.id.fingerprintChecker).visibility = View.GONE
            findViewById<ImageView>(R.id.pinChecker).visibility = View.VISIBLE
            FingerprintHelper.clearParentalFingerprint()
            NetPreferenceManager.getInstance().setFingerprintParentalMuted(true)
            GtmUtils.pushSettingsEvent(GTMHelper.Category.SET_PARENTAL_CONTROL, GTMHelper.Label.PASSWORD)
        }

        findViewById<LinearLayout>(R.id.fingerprintOption).setOnClickListener {
            // Acts only while fingerprint setup is not done; once it is done, tapping this row
            // does nothing. Fingerprint is unmuted before the dialog opens, and the empty cancel,
            // error and fail handlers leave it unmuted even if setup never finishes.
            if (!FingerprintHelper.isFingerprintParentalSetupDone()) {
                NetPreferenceManager.getInstance().setFingerprintParentalMuted(false)
                val pinDialog = ParentalPinDialog(this@ParentalCustomSwitchExpansionActivity,
                        object : PinListener {
                            override fun onPinSuccess() {
                                NetPreferenceManager.getInstance().setParentalControlPreferenceSetted(true)
                                NetPreferenceManager.getInstance().clearParentalSavedPinWithoutFingerprint()
                                setState(parentalState)
                                GtmUtils.pushSettingsEvent(GTMHelper.Category.SET_PARENTAL_CONTROL, GTMHelper.Label.FINGERPRINT)
                            }

                            override fun onPinCanceled() {}

                            override fun onPinError() {}

                            override fun onPinFail(code: PinErrorCode) {}
                        }, PinMode.FINGERPRINT)
                pinDialog.show(resources.getString(R.string.alert_pin_config_fingerprint_setup_title), resources.getString(R.string.other_fingerprint_setup_message))
            }
        }
    }

    /**
     * isChecked is the switch's new position, so true means the user is turning parental control
     * on.
     */
    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            if (FingerprintHelper.isFingerprintParentalSetupDone()) {
                val pinDialog = ParentalPinDialog(this@ParentalCustomSwitchExpansionActivity,
                        object : PinListener {
                            override fun onPinSuccess() {
                                NetPreferenceManager.getInstance().setParentalControlPreferenceSetted(true)
                                NetPreferenceManager.getInstance().clearParentalSavedPinWithoutFingerprint()
                                setState(parentalState)
                                GtmUtils.pushSettingsEvent(GTMHelper.Category.SET_PARENTAL_CONTROL, GTMHelper.Label.FINGERPRINT)
                            }

                            // Without detaching first, toggle() would call onCheckedChanged again.
                            // For example, cancelling an enable would flip the switch to off and
                            // immediately open the DISABLE dialog.
                            override fun onPinCanceled() {
                                findViewById<SwitchCompat>(R.id.switchButton).setOnCheckedChangeListener(null)
                                findViewById<SwitchCompat>(R.id.switchButton).toggle()
                                findViewById<SwitchCompat>(R.id.switchButton).setOnCheckedChangeListener(this@ParentalCustomSwitchExpansionActivity)
                            }

                            override fun onPinError() {}

                            // Only the retry limit reverts the switch; any other failure code
                            // leaves it in its new position.
                            override fun onPinFail(code: PinErrorCode) {
                                if (PinErrorCode.PIN_RETRYS_LIMIT_REACHED == code) {
                                    onPinCanceled()
                                }
                            }
                        }, PinMode.ENABLE)
                pinDialog.show(resources.getString(R.string.other_config_disable_pin_title), resources.getString(R.string.other_fingerprint_setup_message), true)
            } else {
                // Same writes as a dialog success, but logged with the PASSWORD label instead of
                // FINGERPRINT.
                NetPreferenceManager.getInstance().setParentalControlPreferenceSetted(true)
                NetPreferenceManager.getInstance().clearParentalSavedPinWithoutFingerprint()
                setState(parentalState)
                GtmUtils.pushSettingsEvent(GTMHelper.Category.SET_PARENTAL_CONTROL, GTMHelper.Label.PASSWORD)
            }
        } else {
            // Turning off needs confirmation whether or not fingerprint is set up.
            val pinDialog = ParentalPinDialog(this@ParentalCustomSwitchExpansionActivity,
                    object : PinListener {
                        override fun onPinSuccess() {
                            NetPreferenceManager.getInstance().setParentalControlPreferenceSetted(true)
                            // The preference stays marked as set while enabled becomes false, so
                            // parentalState returns DISABLE on the next read.
                            NetPreferenceManager.getInstance().setParentalControlEnabled(false)
                            setState(parentalState)
                            GtmUtils.pushSettingsEvent(GTMHelper.Category.SET_PARENTAL_CONTROL, GTMHelper.Label.DISABLE)
                        }

                        override fun onPinCanceled() {
                            findViewById<SwitchCompat>(R.id.switchButton).setOnCheckedChangeListener(null)
                            findViewById<SwitchCompat>(R.id.switchButton).toggle()
                            findViewById<SwitchCompat>(R.id.switchButton).setOnCheckedChangeListener(this@ParentalCustomSwitchExpansionActivity)
                        }

                        override fun onPinError() {}

                        override fun onPinFail(code: PinErrorCode) {
                            if (PinErrorCode.PIN_RETRYS_LIMIT_REACHED == code) {
                                onPinCanceled()
                            }
                        }
                    }, PinMode.DISABLE)
            pinDialog.show(resources.getString(R.string.other_config_disable_pin_title), resources.getString(R.string.parental_disable_pin_title_message), true)
        }
    }

    /**
     * Read again on each access rather than cached. Disabled is checked first, so enabled false
     * with fingerprint done still gives DISABLE.
     */
    val parentalState: SettingCustomSwitchStateType
        get() {
            if (!NetPreferenceManager.getInstance().isParentalControlEnabled) {
                return SettingCustomSwitchStateType.DISABLE
            } else if (FingerprintHelper.isFingerprintParentalSetupDone()) {
                return SettingCustomSwitchStateType.FINGERPRINT
            } else {
                return SettingCustomSwitchStateType.PIN
            }
        }
}
