/*
 * Hosts the login flow in one container, swapping one fragment at a time: native login, web-view
 * login, provider disambiguation, contract selection, PIN creation and the welcome screens.
 * onCreate reads the starting fragment name and first-login data from the intent extras;
 * setupLoginView then either inflates that fragment or shows an error view with a retry. The
 * fragments call back into this activity (setupFirstLogin, callPinFragmentIfNeeded,
 * setupWelcomeFragment, setupDone, setupFail) to move the flow forward. Back presses, the tablet
 * close item and tablet touches are all checked against loginSetupDone, so the user is warned
 * before leaving contract selection or PIN creation.
 */
package br.com.lanvonix.now.ui.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.support.v7.app.ActionBar
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import br.com.lanvonix.now.AuthorizationManager
import br.com.lanvonix.now.NetNowApp
import br.com.lanvonix.now.NetPreferenceManager
import br.com.lanvonix.now.R
import br.com.lanvonix.now.data.api.config.LoginProvider
import br.com.lanvonix.now.data.api.config.model.Provider
import br.com.lanvonix.now.data.api.model.Content
import br.com.lanvonix.now.data.api.model.DefaultContractId
import br.com.lanvonix.now.data.api.model.UserContractInfo
import br.com.lanvonix.now.data.api.user.FirstLoginInfo
import br.com.lanvonix.now.ui.ActivityRoutes
import br.com.lanvonix.now.ui.BaseActivity
import br.com.lanvonix.now.ui.ClaroWelcomeDialog
import br.com.lanvonix.now.ui.LoginWebView.LoginWebViewFragment
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton
import br.com.lanvonix.now.ui.login.contractSelection.ContractSelectionFragment
import br.com.lanvonix.now.ui.login.listeners.ProviderSelectListener
import br.com.lanvonix.now.ui.login.pin.CreatePinFragment
import br.com.lanvonix.now.ui.pushNotification.PinpointSettings
import br.com.lanvonix.now.ui.tagManager.GtmUtils
import br.com.lanvonix.now.ui.utils.GTMHelper

import rx.Observable

class LoginActivity : BaseActivity(), ProviderSelectListener {

    internal var content: Content? = null
    internal var actionBar: ActionBar? = null
    internal var closeItem: MenuItem? = null
    internal var loginForMyVideos: String? = null
    /**
     * Each inflate method replaces this with a fresh transaction before using it, because a
     * transaction that has already been committed cannot be reused.
     */
    private var transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
    private var data: Bundle? = null
    /**
     * Holds the fragment name that a retry of setupLoginView will inflate. Each inflate method
     * updates it, sometimes to the next step rather than to itself.
     */
    private var fragmentToStart: String? = null
    /**
     * Set only by setupDone. While it is false and contract selection or PIN creation is visible,
     * leaving the screen asks for confirmation first.
     */
    private var loginSetupDone = false

    lateinit var loginHelper: LoginHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        data = intent.extras
        content = data?.getParcelable(LOGIN_CONTENT)
        loginForMyVideos = data?.getString(LOGIN_MY_VIDEOS)
        fragmentToStart = data?.getString(FRAGMENT_NAME)
        loginHelper = LoginHelper()
        loginHelper.firstLoginInfo = data?.getParcelable(FIRST_LOGIN_INFO)

        val toolbar = findViewById<Toolbar>(R.id.loginToolbar)
        setActionBar(toolbar)

        setupLoginView()
    }

    private fun setupLoginView() {
        // The retry listener below calls setupLoginView again on both success and error, so each
        // retry ends either in the requested fragment or back on the error view.
        if (loginHelper.isLoginInfoValid) {
            findViewById<View>(R.id.loginErrorView).visibility = View.GONE
            findViewById<FrameLayout>(R.id.activity_login_container).visibility = View.VISIBLE

            inflateFragmentByName(fragmentToStart)

        } else {
            findViewById<View>(R.id.loginErrorView).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.activity_login_container).visibility = View.GONE

            findViewById<CenteredIconTextButton>(R.id.error_view_retry_button)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            findViewById<View>(R.id.loginErrorView).visibility = View.GONE
                            loginHelper.loginProvidersSubscription()
                                    .doOnSubscribe { showLoading() }
                                    .doOnTerminate { hideLoading() }
                                    .subscribe({ setupLoginView() }, {
                                        setupLoginView()
                                    })
                        }
                    })
        }

    }


    fun changeActionBarTitle(title: String) {
        actionBar?.apply {
            this.title = title.toUpperCase()
        }
    }

    /**
     * A null or unknown name falls back to the native login fragment. For
     * LOGIN_DISAMBIGUATION_FRAGMENT, params must be a DisambiguationFlowType, because it is cast
     * without a check.
     */
    internal fun inflateFragmentByName(fragmentName: String?, params: Any? = null) {
        fragmentName?.let {
            when (it) {
                LOGIN_NATIVE_FRAGMENT -> inflateLoginNativeFragment()
                LOGIN_WEBVIEW_FRAGMENT -> inflateLoginWebViewFragment()
                LOGIN_CONTRACT_SELECTION_FRAGMENT -> inflateContractSelectionFragment()
                LOGIN_CLARO_WELCOME_FRAGMENT -> inflateClaroWelcomeFragment()
                LOGIN_WELCOME_FRAGMENT -> inflateWelcomeFragment()
                LOGIN_DISAMBIGUATION_FRAGMENT -> inflateDisambiguationFragment(params as LoginNativeDisambiguationFragment.DisambiguationFlowType)
                LOGIN_PIN_CREATE_FRAGMENT -> inflateCreatePinFragment()
                else -> inflateLoginNativeFragment()
            }
        } ?: inflateLoginNativeFragment()
    }

    private fun inflateDisambiguationFragment(disambiguationFlowType: LoginNativeDisambiguationFragment.DisambiguationFlowType) {

        // If a disambiguation fragment is already showing, it is replaced without the slide
        // animation and only its flow type changes.
        if (supportFragmentManager.findFragmentById(R.id.activity_login_container) !is LoginNativeDisambiguationFragment)
            setupNextFragmentAnimation()
        else
            transaction = supportFragmentManager.beginTransaction()

        transaction.replace(R.id.activity_login_container, LoginNativeDisambiguationFragment().newInstance(this, disambiguationFlowType),
                LOGIN_DISAMBIGUATION_FRAGMENT).addToBackStack(LOGIN_DISAMBIGUATION_FRAGMENT).commit()
        // A later setupLoginView retry from here goes to the web-view login.
        fragmentToStart = LoginActivity.LOGIN_WEBVIEW_FRAGMENT
    }

    private fun inflateWelcomeFragment() {
        transaction = supportFragmentManager.beginTransaction()

        transaction.replace(R.id.activity_login_container, WelcomeFragment().newInstance(this), LOGIN_WELCOME_FRAGMENT)
                .addToBackStack(LOGIN_WELCOME_FRAGMENT).commit()
        // Both welcome variants set the retry target to disambiguation, not back to themselves.
        fragmentToStart = LoginActivity.LOGIN_DISAMBIGUATION_FRAGMENT
    }

    private fun inflateClaroWelcomeFragment() {
        transaction = supportFragmentManager.beginTransaction()

        transaction.replace(R.id.activity_login_container, ClaroWelcomeDialog().newInstance(this),
                LOGIN_CLARO_WELCOME_FRAGMENT).addToBackStack(LOGIN_CLARO_WELCOME_FRAGMENT).commit()
        fragmentToStart = LoginActivity.LOGIN_DISAMBIGUATION_FRAGMENT
    }

    /**
     * Not added to the back stack, so it is the root screen. A back press with an empty stack
     * finishes the activity instead of popping.
     */
    private fun inflateLoginNativeFragment() {
        actionBar?.apply { setTitle(R.string.login_activity_native_title) }

        transaction = supportFragmentManager.beginTransaction()

        transaction.replace(R.id.activity_login_container, LoginNativeFragment().newInstance(this),
                LOGIN_NATIVE_FRAGMENT)
                .commit()

        fragmentToStart = LoginActivity.LOGIN_NATIVE_FRAGMENT
    }

    /**
     * Only reached when more than one contract exists; see the no-argument overload below.
     */
    private fun inflateContractSelectionFragment(userContractInfo: UserContractInfo) {
        setupNextFragmentAnimation()

        transaction.replace(R.id.activity_login_container, ContractSelectionFragment().newInstance(userContractInfo, this),
                LOGIN_CONTRACT_SELECTION_FRAGMENT)
                .addToBackStack(LOGIN_CONTRACT_SELECTION_FRAGMENT)
                .commit()

        fragmentToStart = LoginActivity.LOGIN_CONTRACT_SELECTION_FRAGMENT
    }

    private fun inflateLoginWebViewFragment() {
        setupNextFragmentAnimation()
        GtmUtils.pushAuthenticationEvent(GTMHelper.Category.VOUCHER, GTMHelper.Label.CLICK.toString())

        transaction.replace(R.id.activity_login_container, LoginWebViewFragment.Companion.newInstance(this, data),
                LOGIN_WEBVIEW_FRAGMENT)
                .addToBackStack(LOGIN_WEBVIEW_FRAGMENT)
                .commit()

        fragmentToStart = LoginActivity.LOGIN_WEBVIEW_FRAGMENT
    }

    private fun inflateCreatePinFragment() {
        setupNextFragmentAnimation()

        transaction.replace(R.id.activity_login_container, CreatePinFragment().newInstance(this),
                LOGIN_PIN_CREATE_FRAGMENT)
                .addToBackStack(LOGIN_PIN_CREATE_FRAGMENT)
                .commit()

        fragmentToStart = LoginActivity.LOGIN_PIN_CREATE_FRAGMENT
    }

    /**
     * Must run before the transaction is used in the animated inflate methods: it creates the new
     * transaction and sets enter, exit, pop-enter and pop-exit animations, so popping the stack
     * slides the other way.
     */
    private fun setupNextFragmentAnimation() {
        transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.login_enter_from_right,
                R.anim.login_exit_to_left,
                R.anim.login_enter_from_left,
                R.anim.login_exit_to_right)
    }

    private fun setActionBar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        // The title stays empty until a fragment sets it, for example through changeActionBarTitle
        // or the native login title.
        actionBar?.title = null
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The close item exists only on tablets. A tap logs a cancelled-login event and finishes.
        // Phones get no extra menu items, but both branches return true.
        return if (resources.getBoolean(R.bool.isTablet)) {
            menuInflater.inflate(R.menu.menu_close, menu)
            closeItem = menu.findItem(R.id.action_close)
            closeItem?.setOnMenuItemClickListener {
                GtmUtils.pushAuthenticationEvent(GTMHelper.Category.LOGIN, GTMHelper.SubCategory.CANCELED, null)
                finish()
                return@setOnMenuItemClickListener true
            }
            true
        } else {
            true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home/up is ignored while a welcome screen is visible but is still reported as
            // handled.
            android.R.id.home -> if (!isWelcomeFragmentVisible()) onBackPressed()

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle?) {
        // Deliberately skips saving the instance state
    }

    /**
     * Logs the event under the forgot-password or sign-up category, then opens the provider URL
     * whose key is the flow type's value. If urls is null, null is passed to the route.
     */
    override fun setOnClickListener(provider: Provider, disambiguationFlowType: LoginNativeDisambiguationFragment.DisambiguationFlowType) {
        if (disambiguationFlowType == LoginNativeDisambiguationFragment.DisambiguationFlowType.FORGOT_PASSWORD) {
            GtmUtils.pushAuthenticationEvent(GTMHelper.Category.FORGET_PASSWORD, provider.operator)
        } else {
            GtmUtils.pushAuthenticationEvent(GTMHelper.Category.LOGIN_SIGNUP, provider.operator)
        }

        ActivityRoutes.getInstance().openBrowseUrl(this, provider.urls?.get(disambiguationFlowType.value))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Only down events on tablets that no view consumed are handled. They log a cancel unless
        // setup is unfinished, in which case the alert is shown and the event is consumed.
        if (resources.getBoolean(R.bool.isTablet) && MotionEvent.ACTION_DOWN == event.actionMasked) {
            if (!isLoginSetupUnfinished()) {
                GtmUtils.pushAuthenticationEvent(GTMHelper.Category.LOGIN, GTMHelper.SubCategory.CANCELED, null)
                return super.onTouchEvent(event)
            } else {
                showUnfinishedSetupAlert()
                return true
            }
        } else {
            return super.onTouchEvent(event)
        }
    }

    override fun onBackPressed() {
        // Checked in order: unfinished setup shows the alert; a non-empty back stack pops one
        // entry; an empty stack logs a cancel and finishes. While a welcome screen is visible,
        // neither of the last two runs, so back does nothing.
        if (isLoginSetupUnfinished()) {
            showUnfinishedSetupAlert()
        } else if (supportFragmentManager.backStackEntryCount > 0 && !isWelcomeFragmentVisible()) {
            supportFragmentManager.popBackStack()
        } else if (!isWelcomeFragmentVisible()) {
            GtmUtils.pushAuthenticationEvent(GTMHelper.Category.LOGIN, GTMHelper.SubCategory.CANCELED, null)
            super.onBackPressed()
            finish()
        }
    }

    /**
     * Looks up both welcome variants by tag. A fragment that has been added but is hidden or
     * detached does not count.
     */
    private fun isWelcomeFragmentVisible(): Boolean {
        supportFragmentManager.findFragmentByTag(LOGIN_WELCOME_FRAGMENT)?.let {
            if (it.isVisible) {
                return true
            }
        }

        supportFragmentManager.findFragmentByTag(LOGIN_CLARO_WELCOME_FRAGMENT)?.let {
            if (it.isVisible) {
                return true
            }
        }

        return false
    }

    /**
     * Returns true only while contract selection or PIN creation is visible and setupDone has not
     * run. From any other screen, leaving is allowed freely.
     */
    private fun isLoginSetupUnfinished(): Boolean {
        val contractSelectionFragment = supportFragmentManager.findFragmentByTag(LOGIN_CONTRACT_SELECTION_FRAGMENT)
        if (contractSelectionFragment?.isVisible == true) return !loginSetupDone

        val pinFragment = supportFragmentManager.findFragmentByTag(LOGIN_PIN_CREATE_FRAGMENT)
        if (pinFragment?.isVisible == true) return !loginSetupDone

        return false
    }

    internal fun showLoading() {
        findViewById<View>(R.id.loading_view_holder).visibility = View.VISIBLE
    }

    internal fun hideLoading() {
        findViewById<View>(R.id.loading_view_holder).visibility = View.GONE
    }

    /**
     * For a logged-in user, push settings are refreshed with the current user on every exit path,
     * including the close item and the alert's negative button.
     */
    override fun finish() {
        if (isUserLogged()) {
            PinpointSettings.updatePinpoint(AuthorizationManager.getInstance().user)
        }

        super.finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * A null argument is ignored. Otherwise the info is stored for later steps, such as
     * callPinFragmentIfNeeded reading hasToChangePin.
     */
    fun setupFirstLogin(firstLoginInfo: FirstLoginInfo?) {
        firstLoginInfo?.apply {
            loginHelper.firstLoginInfo = this
            if (this.hasToSelectDefaultContract) {
                //if the user have more than one contract
                inflateContractSelectionFragment()
            } else {
                // user first login
                inflateCreatePinFragment()
            }
        }
    }

    /**
     * Fetches the user's contracts. For example, with two contracts the selection screen is shown;
     * with one or none, the flow skips to the PIN or welcome step. A failed request only shows a
     * toast and leaves the current fragment in place.
     */
    private fun inflateContractSelectionFragment() {
        loginHelper.getAvailableUserContracts().subscribe({
            if (it.contractList.size > 1) {
                inflateContractSelectionFragment(it)
            } else {
                callPinFragmentIfNeeded()
            }
        }, {
            Toast.makeText(this, R.string.login_error_ocurred, Toast.LENGTH_SHORT).show()
        })
    }

    /**
     * Throws NullPointerException if there is no first-login info or its hasToChangePin is null.
     * Otherwise it chooses PIN creation or the welcome screen.
     */
    fun callPinFragmentIfNeeded() {
        val hasToChangePin = loginHelper.firstLoginInfo?.hasToChangePin

        if (hasToChangePin == null) throw NullPointerException()
        if (hasToChangePin) inflateCreatePinFragment()
        else setupWelcomeFragment()
    }

    fun setupWelcomeFragment() {
        // A user with a Claro Movel contract type gets the Claro welcome screen. A missing user or
        // contract type falls through to the regular one.
        AuthorizationManager.getInstance().user?.contractType?.let {
            if (it.isClaroMovel()) {
                inflateFragmentByName(LOGIN_CLARO_WELCOME_FRAGMENT)
                return
            }
        }

        inflateFragmentByName(LOGIN_WELCOME_FRAGMENT)
    }

    fun getUsernameFromAvs(): String? {
        return loginHelper.retrieveUsernameFromAvsBasedOnExistingErrorBody()
    }

    fun retrieveJsonError(throwable: Throwable?): String? {
        return loginHelper.retrieveJsonError(throwable);
    }

    fun getProviders(): LoginProvider? {
        return loginHelper.loginInfoProvider
    }

    fun setDefaultUserContract(contractId: String?): Observable<DefaultContractId> {
        return loginHelper.setDefaultUserContract(contractId)
    }

    /**
     * Does nothing unless the user is logged in. As the task root it opens the home activity and
     * records the first launch; otherwise it finishes and returns to whatever started the login.
     */
    internal fun setupDone() {
        if (isUserLogged()) {
            loginSetupDone = true
            loginHelper.setupDone()
            if (isTaskRoot) {
                ActivityRoutes.getInstance().openHomeActivity(this, intent)
                NetPreferenceManager.getInstance().setFirstLaunch()
            } else {
                finish()
            }
        }
    }

    internal fun setupFail() {
        val app = NetNowApp.getInstance()
        // Uses the application context, so the toast does not depend on this activity staying
        // alive.
        Toast.makeText(app.applicationContext, R.string.login_error_ocurred, Toast.LENGTH_SHORT).show()
        loginHelper.setupFail()
    }

    private fun showUnfinishedSetupAlert() {
        // Confirming keeps the user on the current step. The negative button marks setup as
        // failed, logs a cancel, finishes and then opens the home activity.
        AlertDialog.Builder(this@LoginActivity).setTitle(R.string.first_login_activity_setup_dialog_title)
                .setMessage(R.string.first_login_activity_setup_dialog_message)
                .setPositiveButton(R.string.all_dialog_default_positive) { dialog, _ ->
                    dialog.dismiss()
                }.setNegativeButton(R.string.first_login_activity_dialog_negative) { _, _ ->
                    setupFail()
                    GtmUtils.pushAuthenticationEvent(GTMHelper.Category.LOGIN, GTMHelper.SubCategory.CANCELED, null)
                    finish()
                    ActivityRoutes.getInstance().openHomeActivity(this, intent)
                }.show()
    }


    /**
     * The fragment names are used as fragment tags, back-stack names and values of the
     * FRAGMENT_NAME extra. LOGIN_CONTENT, LOGIN_MY_VIDEOS and FIRST_LOGIN_INFO are extra keys read
     * in onCreate.
     */
    companion object {
        const val LOGIN_NATIVE_FRAGMENT = "loginNative"
        const val LOGIN_MY_VIDEOS = "LoginMyVideos"
        const val LOGIN_WEBVIEW_FRAGMENT = "loginWebView"
        const val LOGIN_CONTENT = "loginContent"
        const val LOGIN_CONTRACT_SELECTION_FRAGMENT = "contractSelection"
        const val LOGIN_CLARO_WELCOME_FRAGMENT = "claroWelcomeFragment"
        const val LOGIN_DISAMBIGUATION_FRAGMENT = "loginDisambiguation"
        const val LOGIN_WELCOME_FRAGMENT = "welcomeFragment"
        const val LOGIN_PIN_CREATE_FRAGMENT = "createPin"
        const val FRAGMENT_NAME = "fragmentName"
        const val FIRST_LOGIN = "firstLogin"
        const val FIRST_LOGIN_INFO = "firstLoginInfo"
    }
}
