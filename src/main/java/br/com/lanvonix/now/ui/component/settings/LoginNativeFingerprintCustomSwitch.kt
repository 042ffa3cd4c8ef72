/*
 * A settings row whose switch turns biometric login on or off behind a confirmation dialog.
 * setState reads the stored state and sets the switch without firing the listener. It also hides
 * the subtitle and divider and makes a row tap toggle the switch. Any flip reaches
 * onCheckedChanged, which opens the dialog. Confirming either clears the stored credentials or
 * logs the user out and opens the login screen, while cancelling rebuilds the switch from stored
 * state.
 */
package br.com.lanvonix.now.ui.component.settings

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.support.v7.widget.SwitchCompat
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import br.com.lanvonix.now.AuthorizationManager
import br.com.lanvonix.now.NetPreferenceManager
import br.com.lanvonix.now.R
import br.com.lanvonix.now.ui.ActivityRoutes
import br.com.lanvonix.now.ui.tagManager.GtmUtils
import br.com.lanvonix.now.ui.utils.GTMHelper

/**
 * setState attaches this object as the switch's check listener, so flips are only handled after
 * setState has run.
 */
class LoginNativeFingerprintCustomSwitch(context: Context, attrs: AttributeSet) : CustomSwitch(context, attrs), CompoundButton.OnCheckedChangeListener {


    /**
     * The switch already shows the new value when this runs. isChecked only picks the dialog
     * wording, because the confirm handler decides what to do from getBiometricState.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked.not()) {
            biometricLoginStateChangeWarning(context.getString(R.string.login_native_fingerprint_custom_switch_disable_message), context.getString(R.string.login_native_fingerprint_custom_switch_attention))
        } else {
            biometricLoginStateChangeWarning(context.getString(R.string.login_native_fingerprint_custom_switch_enable_message), context.getString(R.string.login_native_fingerprint_custom_switch_attention))
        }
    }

    fun setState() {
        // The listener is detached while isChecked is set, so loading the stored value does not
        // open the confirmation dialog; it is reattached right after.
        findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).setOnCheckedChangeListener(null)
        findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).isChecked = getBiometricState()
        findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).setOnCheckedChangeListener(this)
        findViewById<TextView>(R.id.settingsCustomSwitchComponentSubtitle).visibility = View.GONE
        findViewById<FrameLayout>(R.id.divisor).visibility = View.GONE
        // A tap anywhere on the row toggles the switch, which goes through onCheckedChanged and
        // the dialog like a direct flip.
        findViewById<LinearLayout>(R.id.settingsCustomSwitchComponent).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).toggle()
            }
        })
    }

    // Biometric login is active only when the stored credentials belong to the logged-in account.
    private fun getBiometricState(): Boolean {
        // For example, stored credentials with account id A while the logged-in user has id B
        // gives false. A null user also gives false unless the stored id is null too, since the
        // safe call yields null.
        if (NetPreferenceManager.getInstance().userEncryptedCredentials == null || NetPreferenceManager.getInstance().currentCrmAccountIdInEncryptedCredentials != AuthorizationManager.getInstance().user?.crmAccountId) {
            return false
        } else {
            return true
        }
    }

    private fun biometricLoginStateChangeWarning(message: String, title: String) {

        AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false).setPositiveButton(R.string.all_positive_confirmation, object : DialogInterface.OnClickListener {
                    override fun onClick(p0: DialogInterface?, p1: Int) {
                        // State is read again at confirm time. When biometric login is active,
                        // confirming removes the credentials and logs a disable event without
                        // leaving the screen.
                        if (getBiometricState()) {
                            removeEncryptedCredentials()
                            GtmUtils.pushAuthenticationEvent(GTMHelper.Category.ACTIVE_FINGERPRINT, GTMHelper.Label.DISABLE.toString())
                        } else {
                            // When biometric login is not active, every branch logs out, opens the
                            // login screen and finishes the host. Only a stored account id also
                            // clears the credentials first. The cast requires this view's context
                            // to be an Activity.
                            if (getBiometricState() == false && NetPreferenceManager.getInstance().currentCrmAccountIdInEncryptedCredentials != null) {
                                removeEncryptedCredentials()
                                AuthorizationManager.getInstance().logout()
                                ActivityRoutes.getInstance().openLoginActivity(context)
                                (context as Activity).finish()
                            } else if (getBiometricState() == false && NetPreferenceManager.getInstance().currentCrmAccountIdInEncryptedCredentials == null) {
                                AuthorizationManager.getInstance().logout()
                                ActivityRoutes.getInstance().openLoginActivity(context)
                                (context as Activity).finish()
                            } else {
                                AuthorizationManager.getInstance().logout()
                                ActivityRoutes.getInstance().openLoginActivity(context)
                                (context as Activity).finish()
                            }
                        }

                    }
                }).setNegativeButton(R.string.all_negative_confirmation, object : DialogInterface.OnClickListener {
                    // Cancelling rebuilds the switch from stored state through setState, so the
                    // switch ends up back where it was before the flip.
                    override fun onClick(dialog: DialogInterface, p1: Int) {
                        dialog.dismiss()
                        findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).setOnCheckedChangeListener(null)
                        setState()
                        findViewById<SwitchCompat>(R.id.settingsCustomSwitchComponentSwitch).setOnCheckedChangeListener(this@LoginNativeFingerprintCustomSwitch)
                    }
                }).show()
    }


    /**
     * Deletes two preference entries by key, run before the disable event or before logout.
     */
    private fun removeEncryptedCredentials() {
        NetPreferenceManager.getInstance().removePreference("CurrentUsernameInEncryptedCredentials")
        NetPreferenceManager.getInstance().removePreference("UserEncryptedCredentials")
    }


}
