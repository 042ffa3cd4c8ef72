/*
 * Runs a username-and-password login screen and an optional fingerprint login, and both feed the
 * same request path. onViewCreated wires up the fields, buttons and links, prefills a username
 * supplied by the host LoginActivity, and opens a fingerprint dialog when a reader is available
 * and encrypted credentials are stored. A successful fingerprint read passes its decrypted
 * credentials to login(credentials, true). Each attempt goes through login(credentials,
 * isBiometric), which locks the form, sends the request through AuthorizationManager, and on
 * success saves the user, sets the activity result and then finishes, offers fingerprint
 * registration or hands off to first-login steps. Failures are sorted by server error code into a
 * field error, dialogs or a toast.
 */
package br.com.lanvonix.now.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import br.com.lanvonix.now.AuthorizationManager
import br.com.lanvonix.now.FingerprintHelper
import br.com.lanvonix.now.FlavorApp
import br.com.lanvonix.now.NetPreferenceManager
import br.com.lanvonix.now.R
import br.com.lanvonix.now.data.api.model.Content
import br.com.lanvonix.now.extensions.biometricLoginRegisterDialog
import br.com.lanvonix.now.extensions.cleanEncryptedCredentials
import br.com.lanvonix.now.extensions.isNeededShowRegisterDialog
import br.com.lanvonix.now.helpers.LoginHandleHelper
import br.com.lanvonix.now.ui.ActivityRoutes
import br.com.lanvonix.now.ui.BaseFragment
import br.com.lanvonix.now.ui.component.buttons.LoginSignInButton
import br.com.lanvonix.now.ui.pushNotification.PinpointSettings
import br.com.lanvonix.now.ui.tagManager.GtmUtils
import br.com.lanvonix.now.ui.utils.GTMHelper

import com.google.gson.Gson
import com.mtramin.rxfingerprint.RxFingerprint
import com.mtramin.rxfingerprint.data.FingerprintResult

import kotlinx.android.synthetic.main.activity_login_native_data.*

import rx.Subscription

import timber.log.Timber

class LoginNativeFragment : BaseFragment() {

    /**
     * Guards against overlapping requests: set when a request starts, and cleared by doOnTerminate
     * or by the early return in login(), never by enableUserFields.
     */
    private var isLoginButtonLocked: Boolean = false
    /**
     * Copied from the host activity in onViewCreated and passed back as the LoginMyVideos extra in
     * setupData.
     */
    private var loginForMyVideos: String? = null
    /**
     * Username handed over by the host; used once to prefill the field, then read again in
     * setupGoodNews for its dialog text.
     */
    private var usernameFromAvs: String? = null
    /**
     * Subscription of the running login request; onDestroy unsubscribes it so its callbacks stop.
     */
    private var requestCall: Subscription? = null
    /**
     * Dialog offering fingerprint registration after a successful login; dismissed in onPause and
     * onDestroy.
     */
    private var biometricDialog: AlertDialog? = null
    /**
     * Fingerprint login dialog; dismissing it also disposes the fingerprint decryption
     * subscription through its dismiss listener.
     */
    private var fingerprintDialog: AlertDialog? = null
    private var referenceActivity: LoginActivity? = null
    private var content: Content? = null

    /**
     * Builds a fragment with an empty argument bundle and stores the host activity directly on the
     * instance, not in the bundle. Every activity call here uses ?., so with a null reference
     * those calls do nothing and login() stops at its early return.
     */
    fun newInstance(referenceActivity: LoginActivity): LoginNativeFragment {
        val args = Bundle()
        val fragment = LoginNativeFragment()
        fragment.referenceActivity = referenceActivity
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_login_native_data, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read before the setup calls so that setupData can later attach them to the activity
        // result.
        content = referenceActivity?.content
        loginForMyVideos = referenceActivity?.loginForMyVideos
        setupEditTextWatches()
        setupLoginButton()
        setupForgotPassword()
        setupSignUp()
        setupEditText()

        referenceActivity?.changeActionBarTitle(getString(R.string.login_activity_native_title))
        usernameFromAvs = referenceActivity?.getUsernameFromAvs()

        // Only in development builds, LoginHandleHelper is attached to the username field with the
        // password field as its second argument; the !! requires the password field to hold an
        // EditText.
        if (FlavorApp.getInstance().isDevelopment()) {
            nativeLoginUsernameField.editText?.let {
                it.addTextChangedListener(LoginHandleHelper(it, nativeLoginPasswordField.editText!!))
            }
        }

        // A username from the host prefills the field and moves focus to the password. The value
        // is then cleared so the prefill happens once per view creation.
        usernameFromAvs?.let {
            nativeLoginUsernameField.editText?.setText(usernameFromAvs)
            nativeLoginPasswordField.editText?.requestFocus()
            usernameFromAvs = null
        }

        // Fingerprint login starts at once only when the device check passes and encrypted
        // credentials are stored; otherwise the plain form is used.
        if (FingerprintHelper.checkAvailability(activity)) {
            if (NetPreferenceManager.getInstance().userEncryptedCredentials != null) {
                biometricLogin()
            }
        }
    }

    /**
     * On tablets (isTablet true) the Up arrow is hidden while this screen is shown; onStop turns
     * it back on.
     */
    override fun onResume() {
        super.onResume()
        referenceActivity?.let {
            it.actionBar?.setDisplayHomeAsUpEnabled(!resources.getBoolean(R.bool.isTablet))
        }
    }

    override fun onStop() {
        super.onStop()
        referenceActivity?.let {
            it.actionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Keeps the sign-in button's color in step with the form: the true color only when both fields
     * hold text. One watcher is attached to both fields, so a change in either re-checks both. For
     * example, login "user1" with an empty password gives false.
     */
    fun setupEditTextWatches() {
        loginScreenSignInButton.changeColorButton(false)

        val textWatch = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (editTextLogin.text.isNotEmpty() && editTextPassword.text.isNotEmpty()) {
                    loginScreenSignInButton.changeColorButton(true)
                } else {
                    loginScreenSignInButton.changeColorButton(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }

        editTextLogin.addTextChangedListener(textWatch)
        editTextPassword.addTextChangedListener(textWatch)
    }

    /**
     * Up navigation goes back to the loginDisambiguation fragment instead of the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                referenceActivity?.inflateFragmentByName("loginDisambiguation")
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Only the registration dialog is dismissed here; the fingerprint dialog stays open until
     * onDestroy or until it is dismissed itself.
     */
    override fun onPause() {
        super.onPause()
        biometricDialog?.dismiss()
    }

    /**
     * Unsubscribing keeps request callbacks from reaching a destroyed fragment; dismissing
     * fingerprintDialog also disposes its fingerprint subscription.
     */
    override fun onDestroy() {
        if (requestCall != null) {
            requestCall?.unsubscribe()
        }
        biometricDialog?.dismiss()
        fingerprintDialog?.dismiss()

        super.onDestroy()
    }

    /**
     * The keyboard's Done action on the password field submits just as the button does; any other
     * action returns false so the default handling applies.
     */
    private fun setupEditText() {
        nativeLoginUsernameField.hint = resources.getString(R.string.login_native_activity_text_login)
        nativeLoginPasswordField.hint = resources.getString(R.string.login_native_activity_text_password)
        nativeLoginPasswordField.editText?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                return if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login()
                    true
                } else {
                    false
                }
            }
        })
        // Runs before the prefill in onViewCreated, which may then move focus to the password
        // field.
        editTextLogin.requestFocus()
    }

    private fun setupLoginButton() {
        loginScreenSignInButton.setOnClickListener { login() }
        // loginDegustacaoButton opens the loginWebView fragment instead of logging in here.
        loginDegustacaoButton.setOnClickListener { referenceActivity?.inflateFragmentByName("loginWebView") }
    }

    /**
     * Underlined link that pushes a click event and opens the disambiguation fragment in its
     * FORGOT_PASSWORD flow.
     */
    private fun setupForgotPassword() {
        forgotPasswordLink.text = getString(R.string.login_native_activity_forgot_password)
        forgotPasswordLink.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        forgotPasswordLink.setOnClickListener {
            GtmUtils.pushAuthenticationEvent(GTMHelper.Category.FORGET_PASSWORD, GTMHelper.Label.CLICK.toString())
            referenceActivity?.inflateFragmentByName(
                    "loginDisambiguation",
                    LoginNativeDisambiguationFragment.DisambiguationFlowType.FORGOT_PASSWORD
            )
        }
    }

    /**
     * Same pattern as the forgot-password link, but it opens the SIGN_UP flow.
     */
    private fun setupSignUp() {
        signUpLink.text = getString(R.string.login_native_activity_sign_up)
        signUpLink.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        signUpLink.setOnClickListener {
            GtmUtils.pushAuthenticationEvent(GTMHelper.Category.LOGIN_SIGNUP, GTMHelper.Label.CLICK.toString())
            referenceActivity?.inflateFragmentByName(
                    "loginDisambiguation",
                    LoginNativeDisambiguationFragment.DisambiguationFlowType.SIGN_UP
            )
        }
    }

    /**
     * Manual path: builds Credentials from the raw field text, with no trimming or empty check,
     * and marks the attempt as not biometric so a failure never clears stored credentials.
     */
    private fun login() {
        val username = editTextLogin.text.toString()
        val password = editTextPassword.text.toString()

        val credentials = Credentials()
        credentials.setUsername(username)
        credentials.setPassword(password)

        login(credentials, false)
    }

    /**
     * Shared login path for typed and fingerprint credentials; a call while a request is running
     * does nothing. isBiometric only changes failure handling: stored encrypted credentials are
     * cleared on the invalid-login and MSISDN errors.
     */
    private fun login(credentials: Credentials, isBiometric: Boolean) {
        if (!isLoginButtonLocked) {
            isLoginButtonLocked = true
            disableUserFields()

            // This needs a "form" entry with both verb and target; without them no request is
            // made, and the lock and the fields are released.
            val loginInfo = referenceActivity?.loginHelper?.loginInfoProvider?.login?.get("form")
            val verb = loginInfo?.verb
            val target = loginInfo?.target
            if (verb == null || target == null) {
                isLoginButtonLocked = false
                enableUserFields()
                return
            }
            // doOnTerminate clears the lock on both success and error. The fields are re-enabled
            // only in the error handler, so on success they stay disabled while the result is
            // handled.
            requestCall = AuthorizationManager
                .getInstance()
                .doLogin(verb, target, credentials)
                .doOnTerminate { isLoginButtonLocked = false }
                .subscribe({
                    // The response pairs the logged-in user (first) with the first-login flags
                    // (second).
                    val firstLoginInfo = it.second
                    val user = it.first.apply { isNativeLogged = true }

                    // The value returned by saveUser is what PinpointSettings receives.
                    AuthorizationManager.getInstance().saveUser(user).apply {
                        PinpointSettings.updatePinpoint(this)
                    }

                    // The activity result is set before any branch, so it is in place whether the
                    // activity finishes now, after the registration dialog or after the
                    // first-login steps.
                    setupData()
                    // Only a user with no pending PIN change and no default-contract choice counts
                    // as a completed login. Otherwise the host's setupFirstLogin takes over and no
                    // success event is pushed.
                    if (!firstLoginInfo.hasToChangePin && !firstLoginInfo.hasToSelectDefaultContract) {
                        val nameContract = AuthorizationManager.getInstance().user?.contractType?.getContractName()
                        GtmUtils.pushAuthenticationEvent(GTMHelper.Category.LOGIN, GTMHelper.SubCategory.SUCCESS, nameContract)
                        GtmUtils.pushContractTypeEvent(nameContract, GTMHelper.Label.LOGIN)

                        // If fingerprint is available and isNeededShowRegisterDialog agrees, the
                        // registration dialog is shown and the activity is not finished here.
                        // Otherwise the activity closes with its result already set.
                        if (FingerprintHelper.checkAvailability(context) && credentials.isNeededShowRegisterDialog()) {
                            biometricDialog = credentials.biometricLoginRegisterDialog(context!!)
                        } else {
                            referenceActivity?.finish()
                        }
                    } else {
                        referenceActivity?.setupFirstLogin(firstLoginInfo)
                    }
                }, {
                    // Skips all UI work once the fragment is detached, since the handlers below
                    // use context!! and the views.
                    if (!isAdded) {
                        return@subscribe
                    }
                    enableUserFields()
                    // The error code comes from the host's parsing of the throwable; any code not
                    // matched below falls through to the generic toast.
                    val errorCode = retrieveJsonErrorCode(it)
                    // Invalid username or password shows an error on the password field rather
                    // than a dialog.
                    if (errorCode == NativeLoginExceptions.INVALID_LOGIN_ERROR.error) {
                        GtmUtils.pushAuthenticationEvent(GTMHelper.Category.LOGIN, GTMHelper.SubCategory.FAILED, null)
                        nativeLoginPasswordField.error = getString(R.string.login_native_invalid_username_password_text)

                        // For a fingerprint attempt, the stored encrypted credentials are removed
                        // so the same stored pair is not tried again, and a long toast tells the
                        // user.
                        if (isBiometric) {
                            credentials.cleanEncryptedCredentials()
                            Toast.makeText(context, R.string.login_native_fingerprint_wrong_password_clean_message, Toast.LENGTH_LONG).show()
                        }
                    } else if (errorCode == NativeLoginExceptions.RESTRICTED_PROFILE_ERROR.error ||
                               errorCode == NativeLoginExceptions.PROFILE_LOGIN_ERROR_ERROR.error ||
                               errorCode == NativeLoginExceptions.ACOOUNT_OWNER_ERROR.error) {
                        // Three codes share one dialog whose button opens an account page in the
                        // browser; for all three, the analytics label is
                        // RESTRICTED_PROFILE_ERROR's message.
                        AlertDialog.Builder(context!!)
                            .setTitle(R.string.all_attention)
                            .setMessage(getString(R.string.login_native_restricted_profile_error_dialog_message))
                            .setPositiveButton(
                                    getString(R.string.login_native_restricted_profile_error_button)
                            ) { _, _ -> ActivityRoutes.getInstance().openBrowseUrl(context, "https://myaccount.example") }
                            .show()
                        GtmUtils.pushAuthenticationEvent(
                            arrayOf(
                                GTMHelper.Category.LOGIN.toString(),
                                GTMHelper.SubCategory.FAILED.toString(),
                                NativeLoginExceptions.RESTRICTED_PROFILE_ERROR.message
                            ),
                        null)
                    } else if (errorCode == NativeLoginExceptions.NOT_ELIGIBLE_LOGIN_ERROR.error) {
                        // The not-eligible dialog's button opens an upgrade page in the browser.
                        AlertDialog.Builder(context!!)
                            .setTitle(getString(R.string.login_native_not_eligible_login_error_dialog_title))
                            .setMessage(resources.getString(R.string.login_native_not_eligible_login_error_dialog_text))
                            .setPositiveButton(
                                getString(R.string.login_native_not_eligible_login_error_dialog_button)
                            ) { _, _ -> ActivityRoutes.getInstance().openBrowseUrl(context, "https://plans.example/upgrade") }
                            .show()
                        GtmUtils.pushAuthenticationEvent(arrayOf(
                            GTMHelper.Category.LOGIN.toString(),
                            GTMHelper.SubCategory.FAILED.toString(),
                            NativeLoginExceptions.NOT_ELIGIBLE_LOGIN_ERROR.message
                        ),
                        null)
                    } else if (errorCode == NativeLoginExceptions.USER_ALREADY_EXISTS_ERROR.error) {
                        // setupGoodNews shows its dialog only when the host has a username;
                        // otherwise only the event is pushed and the re-enabled form stays as it
                        // is.
                        setupGoodNews()
                        GtmUtils.pushAuthenticationEvent(arrayOf(
                            GTMHelper.Category.LOGIN.toString(),
                            GTMHelper.SubCategory.FAILED.toString(),
                            NativeLoginExceptions.USER_ALREADY_EXISTS_ERROR.message
                        ),
                        null)
                    } else if (errorCode == NativeLoginExceptions.MSISDN_NOT_ALLOWED_ERROR.error) {
                        // The message view is looked up after show(), because an AlertDialog's
                        // views exist only once it is shown. LinkMovementMethod makes links in
                        // that message tappable.
                        val link =
                            AlertDialog.Builder(context!!)
                                .setTitle(getString(R.string.login_native_msisdn_login_error_title))
                                .setMessage(R.string.login_native_msisdn_login_error_message)
                                .setPositiveButton("OK") { dialogInterface, _ ->
                                    dialogInterface.dismiss()
                                }
                                .show()
                                .findViewById<View>(android.R.id.message) as TextView

                        link.movementMethod = LinkMovementMethod.getInstance()

                        // Stored credentials are cleared here too, but without the toast used for
                        // an invalid login.
                        if (isBiometric) {
                            credentials.cleanEncryptedCredentials()
                        }
                        GtmUtils.pushAuthenticationEvent(arrayOf(
                            GTMHelper.Category.LOGIN.toString(),
                            GTMHelper.SubCategory.FAILED.toString(),
                            NativeLoginExceptions.MSISDN_NOT_ALLOWED_ERROR.message
                        ),
                        null)
                    } else {
                        // Any other code, or a failure with no code the branches above match, gets
                        // a short generic toast.
                        Timber.e("onLoginResponseError: Error with Login")
                        GtmUtils.pushAuthenticationEvent(GTMHelper.Category.LOGIN, GTMHelper.SubCategory.ERROR, null)
                        Toast.makeText(context, R.string.login_error_ocurred, Toast.LENGTH_SHORT).show()
                    }
                })
        }
    }

    /**
     * Builds the RESULT_OK intent. Each extra is added only when its value is non-null, so the
     * caller has to treat both as optional.
     */
    private fun setupData() {
        val result = Intent()

        content?.let {
            result.putExtra("loginContent", it)
        }

        loginForMyVideos?.let {
            result.putExtra("LoginMyVideos", it)
        }

        referenceActivity?.setResult(Activity.RESULT_OK, result)
    }

    /**
     * Reads the username from the host again; null means no dialog is shown. The dialog's button
     * reopens the loginNative fragment.
     */
    private fun setupGoodNews() {
        usernameFromAvs = referenceActivity?.getUsernameFromAvs()

        if (usernameFromAvs != null) {
            AlertDialog.Builder(context!!)
                .setTitle(getString(R.string.login_native_user_already_exists_error_dialog_title))
                .setMessage(getString(R.string.login_native_user_already_exists_error_dialog_message, usernameFromAvs))
                .setPositiveButton(getString(R.string.login_native_user_already_exists_error_dialog_button)) { _, _ -> referenceActivity?.inflateFragmentByName("loginNative") }
                .show()
        }
    }

    /**
     * Delegates parsing to the host; a null host gives a null code.
     */
    private fun retrieveJsonErrorCode(throwable: Throwable): String? = referenceActivity?.retrieveJsonError(throwable)

    /**
     * Shows a non-cancelable dialog naming the stored username and, while it is open, asks
     * RxFingerprint to decrypt the stored credentials. FAILED and HELP only update the dialog's
     * text and icon and keep waiting. AUTHENTICATED closes the dialog and sends the decrypted
     * JSON, parsed by Gson into Credentials, through login(credentials, true). An error shows a
     * toast and closes the dialog; the skip button cancels it and leaves the manual form.
     */
    private fun biometricLogin() {
        val inflater = activity?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val linearLayout = inflater.inflate(R.layout.fingerprint_request, null) as LinearLayout
        val fingerprintCircle = linearLayout.findViewById<ImageView>(R.id.fingerprint_request_circle)
        val fingerprintText = linearLayout.findViewById<TextView>(R.id.fingerprint_request_text)

        val alertDialogBuilder = AlertDialog.Builder(context!!)
        alertDialogBuilder.setView(linearLayout)
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setMessage(
                resources.getString(
                    R.string.login_native_fingerprint_login_message,
                    NetPreferenceManager.getInstance().currentUsernameInEncryptedCredentials
                )
        )
        alertDialogBuilder.setTitle(R.string.login_native_fingerprint_title)
        alertDialogBuilder.setPositiveButton(R.string.login_native_fingerprint_setup_skip) { dialog, _ ->
            dialog.cancel()
        }

        val dialog = alertDialogBuilder.create()
        fingerprintDialog = dialog
        // Asks for the soft keyboard to be visible while the dialog is shown.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        // Shown before subscribing, so the views the callbacks update are already on screen.
        dialog.show()

        val fingerprintDisposable = RxFingerprint.decrypt(context, NetPreferenceManager.getInstance().userEncryptedCredentials)
                .subscribe({ fingerprintDecryptionResult ->
                    when (fingerprintDecryptionResult.result) {
                        // A read that did not match keeps the dialog open with an error text and
                        // icon, so the user can try again.
                        FingerprintResult.FAILED -> {
                            Timber.d("FAILED$fingerprintDecryptionResult")
                            fingerprintText.setText(R.string.fingerprint_request_save_pin_fail_text)
                            fingerprintText.setTextColor(ContextCompat.getColor(context!!, R.color.fingerprint_fail))
                            fingerprintCircle.setImageDrawable(
                                    ResourcesCompat.getDrawable(
                                        resources,
                                        R.drawable.fingerprint_circle_error,
                                        null
                                    )
                            )
                        }
                        // HELP shows the library's own guidance message in place of the fixed
                        // text.
                        FingerprintResult.HELP -> {
                            Timber.d("HELP$fingerprintDecryptionResult")
                            fingerprintText.text = fingerprintDecryptionResult.message
                            fingerprintText.setTextColor(ContextCompat.getColor(context!!, R.color.fingerprint_fail))
                            fingerprintCircle.setImageDrawable(
                                    ResourcesCompat.getDrawable(
                                        resources,
                                        R.drawable.fingerprint_circle_error,
                                        null
                                    )
                            )
                        }
                        FingerprintResult.AUTHENTICATED -> {
                            Timber.d("AUTHENTICATED$fingerprintDecryptionResult")
                            fingerprintCircle.setImageDrawable(
                                    ResourcesCompat.getDrawable(
                                        resources,
                                        R.drawable.fingerprint_circle_success,
                                        null
                                    )
                            )
                            GtmUtils.pushAuthenticationEvent(GTMHelper.Category.LOGIN_FINGERPRINT, null)
                            // Both text fields stop taking focus during the fingerprint login.
                            editTextLogin.isFocusable = false
                            editTextPassword.isFocusable = false

                            // Dismissing fires the listener below, which disposes this
                            // subscription; the decrypted value has already been delivered.
                            dialog.dismiss()

                            val credentials = Gson().fromJson(
                                    fingerprintDecryptionResult.decrypted,
                                    Credentials::class.java
                            )
                            this.login(credentials, true)
                        }
                    }
                }, {
                    Toast.makeText(context, it.localizedMessage, Toast.LENGTH_LONG).show()
                    dialog.dismiss()
                    Timber.e(it, "LoginRequest: %s", it.message)
                })

        // Every way the dialog closes (skip, success, error or onDestroy) ends the fingerprint
        // subscription here.
        dialog.setOnDismissListener {
            fingerprintDisposable.dispose()
        }
    }

    /**
     * Shows progress on the sign-in button, disables both fields and hides the keyboard;
     * enableUserFields undoes all of this except the keyboard.
     */
    private fun disableUserFields() {
        loginScreenSignInButton.setProgressVisibility(true)
        nativeLoginUsernameField.isEnabled = false
        nativeLoginPasswordField.isEnabled = false
        hideKeyboard()
    }

    private fun enableUserFields() {
        loginScreenSignInButton.setProgressVisibility(false)
        nativeLoginUsernameField.isEnabled = true
        nativeLoginPasswordField.isEnabled = true
    }

    private fun hideKeyboard() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Find the currently focused view, so we can grab the correct window token from it.
        var view = activity?.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(context)
        }
        // Flag 0 hides the keyboard however it was shown; focus is then cleared from that view.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
        view.clearFocus()
    }
}
