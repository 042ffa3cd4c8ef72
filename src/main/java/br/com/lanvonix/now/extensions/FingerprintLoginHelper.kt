/*
 * Saves login credentials encrypted behind a fingerprint, along with preferences that record which
 * account they belong to. biometricLoginRegisterDialog shows a dialog, turns the credentials into
 * JSON with Gson and asks RxFingerprint to encrypt them. On success it saves the username and CRM
 * account id, then the encrypted string, and closes the dialog. isNeededShowRegisterDialog
 * compares the stored account id and checks for the encrypted string to decide whether
 * registration should be offered. cleanEncryptedCredentials removes all three keys. Any dismissal
 * of the dialog disposes the fingerprint subscription and finishes the host activity.
 */
package br.com.lanvonix.now.extensions

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import br.com.lanvonix.now.AuthorizationManager
import br.com.lanvonix.now.NetPreferenceManager
import br.com.lanvonix.now.R
import br.com.lanvonix.now.ui.login.Credentials
import br.com.lanvonix.now.ui.tagManager.GtmUtils
import br.com.lanvonix.now.ui.utils.GTMHelper

import com.google.gson.Gson
import com.mtramin.rxfingerprint.RxFingerprint
import com.mtramin.rxfingerprint.data.FingerprintResult

import io.reactivex.disposables.Disposable

import timber.log.Timber

/**
 * Stores whatever string it receives; the registration dialog passes the fingerprint-encrypted
 * JSON of these credentials.
 */
fun Credentials.registerEncryptedCredentials(encrypted: String) {
    NetPreferenceManager.getInstance().savePreference("UserEncryptedCredentials", encrypted)
}

/**
 * Records which username and CRM account id the encrypted string belongs to; the account id is
 * null when there is no current user.
 */
private fun Credentials.saveCurrentCredentialsUsername() {
    NetPreferenceManager.getInstance()
            .savePreference("CurrentUsernameInEncryptedCredentials", getUsername())
    NetPreferenceManager.getInstance()
            .savePreference("CurrentCrmAccountIdEncryptedCredentials", AuthorizationManager.getInstance().user?.crmAccountId)
}

fun Credentials.isNeededShowRegisterDialog(): Boolean {
    val currentCrmAccount = NetPreferenceManager.getInstance().currentCrmAccountIdInEncryptedCredentials
    // A null stored id never counts as another account; a stored id with no logged-in user
    // compares unequal to null and does count.
    val isOtherAccount = currentCrmAccount != null && currentCrmAccount != AuthorizationManager.getInstance().user?.crmAccountId
    return when {
        isOtherAccount -> true
        else -> NetPreferenceManager.getInstance().userEncryptedCredentials == null
    }
}

/**
 * Removes all three keys written during registration: username, account id and the encrypted
 * string.
 */
fun Credentials.cleanEncryptedCredentials() {
    NetPreferenceManager.getInstance().removePreference("CurrentUsernameInEncryptedCredentials")
    NetPreferenceManager.getInstance().removePreference("CurrentCrmAccountIdEncryptedCredentials")
    NetPreferenceManager.getInstance().removePreference("UserEncryptedCredentials")
}

fun Credentials.biometricLoginRegisterDialog(context: Context): AlertDialog? {
    val layoutInflater: LayoutInflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val scanFingerDialogLayout: LinearLayout = layoutInflater.inflate(R.layout.fingerprint_request, null) as LinearLayout
    val fingerprintCircle: ImageView = scanFingerDialogLayout.findViewById(R.id.fingerprint_request_circle)
    val fingerprintText: TextView = scanFingerDialogLayout.findViewById(R.id.fingerprint_request_text)
    // lateinit lets the dismiss listener capture the subscription, which is assigned only after
    // that listener is set.
    lateinit var fingerprintDisposable: Disposable
    val dialog: AlertDialog = AlertDialog.Builder(context).let {
        it.setView(scanFingerDialogLayout)
        // The back button and outside touches cannot close the dialog, so only Skip, a successful
        // scan or an error end it.
        it.setCancelable(false)
        it.setMessage(context.resources.getString(R.string.login_native_fingerprint_message, getUsername()))
        it.setTitle(R.string.login_native_fingerprint_title)
        // Skip cancels the dialog, and cancelling also dismisses it, so the listener below still
        // disposes the scan and finishes the activity.
        it.setPositiveButton(R.string.login_native_fingerprint_setup_skip) { dialogInterface: DialogInterface, i: Int ->
            dialogInterface.cancel()
        }
        it.create()
    }
    dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    dialog.show()

    // Every exit path ends here. The cast throws unless the context is an Activity.
    dialog.setOnDismissListener {
        fingerprintDisposable.dispose()
        (context as Activity).finish()
    }

    // The whole Credentials object is serialized, so every field Gson sees ends up in the
    // encrypted string.
    fingerprintDisposable = RxFingerprint.encrypt(context, Gson().toJson(this).toString())
            .subscribe({
                when (it.result) {

                    // FAILED and HELP only update the text and circle, leaving the dialog open for
                    // another attempt.
                    FingerprintResult.FAILED -> {
                        Timber.d("FAILED${it.toString()}")
                        fingerprintText.setText(R.string.fingerprint_request_save_pin_fail_text)
                        fingerprintText.setTextColor(ContextCompat.getColor(context, R.color.fingerprint_fail))
                        fingerprintCircle.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.fingerprint_circle_error, null))
                    }
                    FingerprintResult.HELP -> {
                        Timber.d("HELP" + it.toString())
                        // HELP shows the message supplied with the result rather than a fixed
                        // string.
                        fingerprintText.text = it.message
                        fingerprintText.setTextColor(ContextCompat.getColor(context, R.color.fingerprint_fail))
                        fingerprintCircle.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.fingerprint_circle_error, null))
                    }
                    FingerprintResult.AUTHENTICATED -> {
                        Timber.d("AUTHENTICATED${it.toString()}")
                        Toast.makeText(context, R.string.fingerprint_request_save_pin_success_text, Toast.LENGTH_SHORT).show()
                        fingerprintCircle.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.fingerprint_circle_success, null))
                        GtmUtils.pushAuthenticationEvent(GTMHelper.Category.ACTIVE_FINGERPRINT, GTMHelper.Label.ENABLE.toString())
                        // The account keys are saved before the encrypted string, then dismissal
                        // disposes the scan and finishes the activity.
                        saveCurrentCredentialsUsername()
                        registerEncryptedCredentials(it.encrypted)
                        dialog.dismiss()
                    }
                }
            }, { error ->
                Toast.makeText(context, error.localizedMessage, Toast.LENGTH_LONG).show()
                // On error the toast appears, the dialog is dismissed so the activity finishes,
                // and then the error is logged.
                dialog.dismiss()
                Timber.e(error, "LoginRequest: %s", error.message)
            })
    return dialog
}
