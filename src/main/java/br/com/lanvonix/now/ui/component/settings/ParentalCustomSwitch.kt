/*
 * A settings row whose switch turns parental control on or off and whose subtitle shows the
 * current mode. onCheckedChanged handles each flip. Turning off always asks for the PIN, while
 * turning on asks for it only when fingerprint parental setup is done and otherwise writes the
 * preferences at once. Each success path writes preferences and then calls setState with
 * getParentalState, so the switch and subtitle follow what was stored. Cancelling, or reaching the
 * PIN retry limit, flips the switch back. setState also attaches this object as the switch
 * listener and sets what a row tap does.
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
import br.com.lanvonix.now.ui.component.pin.ParentalPinDialog
import br.com.lanvonix.now.ui.component.pin.PinErrorCode
import br.com.lanvonix.now.ui.component.pin.PinListener
import br.com.lanvonix.now.ui.component.pin.PinMode
import br.com.lanvonix.now.ui.tagManager.GtmUtils
import br.com.lanvonix.now.ui.utils.GTMHelper

class ParentalCustomSwitch(context: Context, attrs: AttributeSet) : CustomSwitch(context, attrs), CompoundButton.OnCheckedChangeListener {


    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            // With fingerprint setup done, enabling is confirmed through the PIN dialog in ENABLE
            // mode, and the switch stays on while the dialog is shown.
            if (FingerprintHelper.isFingerprintParentalSetupDone()) {
                ParentalPinDialog(context,
                        object : PinListener {
                            override fun onPinFail(code: PinErrorCode) {
                                // Only reaching the retry limit reverts the switch; other failure
                                // codes leave it as it is.
                                if (PinErrorCode.PIN_RETRYS_LIMIT_REACHED == code) {
                                    onPinCanceled()
                                }
                            }

                            override fun onPinSuccess() {
                                // Marks the preference as set and clears any PIN saved without
                                // fingerprint before refreshing the row from stored state.
                                NetPreferenceManager.getInstance().isParentalControlPreferenceSetted = true
                                NetPreferenceManager.getInstance().clearParentalSavedPinWithoutFingerprint()
                                setState(getParentalState())
                                Toast.makeText(context, context.getString(R.string.custom_switch_settings_parental_control_pin_enabled), Toast.LENGTH_SHORT).show()
                                GtmUtils.pushSettingsEvent(GTMHelper.Category.SET_PARENTAL_CONTROL, GTMHelper.Label.FINGERPRINT)
                            }

                            override fun onPinError() {

                            }

                            // The switch is flipped back with the listener detached, so the
                            // reversal does not call onCheckedChanged and open another PIN dialog.
                            override fun onPinCanceled() {
                                findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).setOnCheckedChangeListener(null)
                                findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).toggle()
                                findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).setOnCheckedChangeListener(this@ParentalCustomSwitch)
                            }
                        }, PinMode.ENABLE).show(resources.getString(R.string.other_config_disable_pin_title), resources.getString(R.string.other_fingerprint_setup_message), true)
            } else {

                // Without fingerprint setup the same preference writes run at once with no PIN
                // check, and analytics records the password label instead of the fingerprint one.
                NetPreferenceManager.getInstance().isParentalControlPreferenceSetted = true
                NetPreferenceManager.getInstance().clearParentalSavedPinWithoutFingerprint()
                setState(getParentalState())
                Toast.makeText(context, context.getString(R.string.custom_switch_settings_parental_control_pin_enabled), Toast.LENGTH_SHORT).show()
                GtmUtils.pushSettingsEvent(GTMHelper.Category.SET_PARENTAL_CONTROL, GTMHelper.Label.PASSWORD)
            }
        } else {
            // Disabling always needs the PIN in DISABLE mode. Success clears
            // isParentalControlEnabled, so the following getParentalState returns DISABLE.
            ParentalPinDialog(context,
                    object : PinListener {
                        override fun onPinFail(code: PinErrorCode) {
                            if (PinErrorCode.PIN_RETRYS_LIMIT_REACHED == code) {
                                onPinCanceled()
                            }
                        }

                        override fun onPinSuccess() {
                            NetPreferenceManager.getInstance().isParentalControlPreferenceSetted = true
                            NetPreferenceManager.getInstance().isParentalControlEnabled = false
                            setState(getParentalState())
                            Toast.makeText(context, context.getString(R.string.custom_switch_settings_parental_control_pin_disabled), Toast.LENGTH_SHORT).show()
                            GtmUtils.pushSettingsEvent(GTMHelper.Category.SET_PARENTAL_CONTROL, GTMHelper.Label.DISABLE)

                        }

                        override fun onPinError() {

                        }

                        // Same revert as in the enable dialog: a detached listener keeps the flip
                        // back from starting a new PIN flow.
                        override fun onPinCanceled() {
                            findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).setOnCheckedChangeListener(null)
                            findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).toggle()
                            findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).setOnCheckedChangeListener(this@ParentalCustomSwitch)
                        }
                    }, PinMode.DISABLE).show(resources.getString(R.string.other_config_disable_pin_title), resources.getString(R.string.parental_disable_pin_title_message), true)
        }
    }

    /**
     * The enabled flag is checked first, so fingerprint setup matters only while control is on.
     * Enabled with setup done gives FINGERPRINT, enabled without it gives PIN, and disabled gives
     * DISABLE whatever the setup.
     */
    fun getParentalState(): SettingCustomSwitchStateType {
        if (!NetPreferenceManager.getInstance().isParentalControlEnabled) {
            return SettingCustomSwitchStateType.DISABLE
        } else if (FingerprintHelper.isFingerprintParentalSetupDone()) {
            return SettingCustomSwitchStateType.FINGERPRINT
        } else {
            return SettingCustomSwitchStateType.PIN
        }
    }

    override fun setState(state: SettingCustomSwitchStateType) {
        // The base setState runs with the listener removed, so its update to the switch cannot
        // call onCheckedChanged and start a PIN flow; the listener is attached right after.
        findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).setOnCheckedChangeListener(null)
        super.setState(state)
        findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).setOnCheckedChangeListener(this)
        // The subtitle follows the state passed in, not the stored one, so callers pass
        // getParentalState to keep both in line.
        when (state) {
            SettingCustomSwitchStateType.DISABLE -> {
                findViewById<TextView>(R.id.settingsCustomSwitchComponentSubtitle).text = context.getString(R.string.custom_switch_settings_parental_control_pin_disabled)
            }
            SettingCustomSwitchStateType.PIN -> {
                findViewById<TextView>(R.id.settingsCustomSwitchComponentSubtitle).text = context.getString(R.string.custom_switch_settings_pin_option)
            }
            SettingCustomSwitchStateType.FINGERPRINT -> {
                findViewById<TextView>(R.id.settingsCustomSwitchComponentSubtitle).text = context.getString(R.string.custom_switch_settings_fingerprint_option)
            }
        }

        // With hasFingerprint set, a row tap opens the extended parental options screen, passing
        // currentState and the row title, instead of toggling. Otherwise the tap toggles the
        // switch and goes through onCheckedChanged.
        findViewById<LinearLayout>(R.id.settingsCustomSwitchComponent).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (hasFingerprint) {
                    ActivityRoutes.getInstance().openParentalSettingOptionExtended(context, currentState, findViewById<TextView>(R.id.settingsCustomSwitchComponentTitle).text.toString())
                } else {
                    findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).toggle()
                }
            }
        })
    }

}
