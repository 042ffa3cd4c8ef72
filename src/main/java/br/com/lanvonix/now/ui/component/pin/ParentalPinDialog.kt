/*
 * Supplies the parental-control version of PinDialog by sending each storage hook to
 * NetPreferenceManager or FingerprintHelper, so the base dialog's PIN flow reads and writes the
 * parental PIN, fingerprint and enabled flags. Saved PINs go in through
 * NetPreferenceManager.encryptPin and come back through decryptPin or the fingerprint decryption
 * Observable. Removing the PIN opens a confirmation dialog. Both of its buttons set the enabled
 * flag and then show one shared result alert, and dismissing that alert reports success to
 * pinListener.
 */
package br.com.lanvonix.now.ui.component.pin

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import br.com.lanvonix.now.FingerprintHelper
import br.com.lanvonix.now.NetPreferenceManager
import br.com.lanvonix.now.R
import br.com.lanvonix.now.ui.tagManager.GtmUtils
import br.com.lanvonix.now.ui.utils.GTMHelper
import com.mtramin.rxfingerprint.data.FingerprintDecryptionResult
import io.reactivex.Observable

class ParentalPinDialog : PinDialog {

    constructor(context: Context, pinListener: PinListener) : super(context, pinListener)

    /**
     * The mode is applied only after the base constructor has finished setting up the dialog.
     */
    constructor(context: Context, pinListener: PinListener, pinMode: PinMode) : this(context, pinListener) {
        setPinMode(pinMode)
    }

    override fun encryptPin(pin: String) {
        // Saving a new PIN also mutes the parental fingerprint prompt.
        NetPreferenceManager.getInstance().savedParentalPin = NetPreferenceManager.encryptPin(pin.toByteArray())
        NetPreferenceManager.getInstance().setFingerprintParentalMuted(true)
    }

    override fun clearSavedPin() {
        FingerprintHelper.clearParentalFingerprint()
    }

    override fun clearSavedPinWithoutFingerprint() {
        NetPreferenceManager.getInstance().clearParentalSavedPinWithoutFingerprint()
    }

    override fun isPinPreferenceSetted(): Boolean {
        // Returns true while the stored flag is still false, so it reports true when the
        // preference has not been set yet.
        return !NetPreferenceManager.getInstance().isParentalControlPreferenceSetted
    }

    override fun setPinPreferenceWithFingerprint() {
        NetPreferenceManager.getInstance().isParentalControlPreferenceSetted = true
    }

    override fun getPinSaveName(): String {
        return FingerprintHelper.getParentalPinSaveName()
    }

    override fun isFingerprintSetupDone(): Boolean {
        return FingerprintHelper.isFingerprintParentalSetupDone()
    }

    override fun getFingerprintDecryptionPin(): Observable<FingerprintDecryptionResult> {
        return FingerprintHelper.decryptParentalPin(context)
    }

    override fun getSavedPin(): String? {
        return NetPreferenceManager.decryptPin(NetPreferenceManager.getInstance().savedParentalPin)
    }

    override fun isPinNeeded(): Boolean {
        return NetPreferenceManager.getInstance().isParentalControlEnabled
    }

    override fun isFingerprintMuted(): Boolean {
        return FingerprintHelper.isFingerprintParentalMuted()
    }

    override fun setFingerprintMuted() {
        NetPreferenceManager.getInstance().setFingerprintParentalMuted(true)
    }

    override fun displayRemovePinModal(context: Context?, pin: String?) {
        // If either value is null, no modal is shown and pinListener is never called.
        if (context != null && pin != null) {
            displayParentalControlRemovalModal(context, pin)
        }
    }

    private fun displayParentalControlRemovalModal(context: Context, pin: String) {
        var updateSuccessControlAlert = AlertDialog.Builder(context).create()
        // The flag is set to true as soon as the modal opens, before the user picks either button.
        NetPreferenceManager.getInstance().isParentalControlPreferenceSetted = true
        updateSuccessControlAlert.setMessage(context.getString(R.string.parental_control_removal_modal_configuration_message))
        updateSuccessControlAlert.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.all_dialog_default_positive)) { dialog, whichButton -> updateSuccessControlAlert.dismiss() }
        // Both confirmation buttons lead here, so onPinSuccess fires whether the user removed the
        // control or kept it.
        updateSuccessControlAlert.setOnDismissListener { pinListener.onPinSuccess() }

        // Ask the user to confirm removing the parental control
        AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.parental_control_removal_modal_title))
                .setMessage(context.getString(R.string.parental_control_removal_modal_message))
                .setCancelable(false)
                .setPositiveButton(R.string.parental_control_removal_confirmation_button) { _, _ ->
                    updateSuccessControlAlert.setTitle(R.string.alert_parental_success_message)
                    // Confirming turns off parental control, shows the result alert, sends the
                    // DISABLE analytics event and stores the entered PIN again in encrypted form.
                    NetPreferenceManager.getInstance().isParentalControlEnabled = false
                    updateSuccessControlAlert.show()
                    GtmUtils.pushSettingsEvent(GTMHelper.Category.SET_PARENTAL_CONTROL, GTMHelper.Label.DISABLE)
                    NetPreferenceManager.getInstance().savedParentalPin = NetPreferenceManager.encryptPin(pin.toByteArray())
                }
                .setNegativeButton(R.string.parental_control_removal_negative_button) { _, _ ->
                    updateSuccessControlAlert.setTitle(R.string.all_attention)
                    // Declining keeps parental control on and shows the same alert with an
                    // attention title.
                    NetPreferenceManager.getInstance().isParentalControlEnabled = true
                    updateSuccessControlAlert.show()
                }
                .show()
    }
}
