/*
 * Shows a welcome screen inside LoginActivity that hands control back to the activity in one of
 * two ways. onViewCreated resolves the host activity, hides the action bar's up arrow, starts a
 * two-second timer whose tick calls setupDone on the main thread, and sets a tap handler on the
 * root layout that finishes the activity. The timer subscription is kept so onDestroy can cancel
 * it.
 */
package br.com.lanvonix.now.ui.login

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.lanvonix.now.R
import br.com.lanvonix.now.ui.BaseFragment

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class WelcomeFragment : BaseFragment() {

    /**
     * Set by newInstance; null when the system recreates the fragment, in which case onViewCreated
     * fills it from the host activity.
     */
    private var referenceActivity: LoginActivity? = null
    private var dismissTimer: Subscription? = null

    /**
     * Seconds the welcome screen waits before calling setupDone.
     */
    private val WELCOME_TIMER_DELAY = 2L

    /**
     * referenceActivity is kept in a field, not in the Bundle. A fragment recreated by the system
     * takes it from its host in onViewCreated.
     */
    fun newInstance(referenceActivity: LoginActivity): WelcomeFragment {
        val args = Bundle()
        val fragment = WelcomeFragment()
        fragment.referenceActivity = referenceActivity
        fragment.arguments = args
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_welcome, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (referenceActivity == null) referenceActivity = activity as? LoginActivity
        referenceActivity?.actionBar?.setDisplayHomeAsUpEnabled(false)
        startTimer()
        setupDismiss()
    }

    private fun startTimer() {
        dismissTimer = Observable.timer(WELCOME_TIMER_DELAY, TimeUnit.SECONDS).compose(bindToLifecycle<Long>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ _ ->
                    referenceActivity?.let {
                        it.setupDone()
                    }
                })
    }

    private fun setupDismiss() {
        view!!.findViewById<ConstraintLayout>(R.id.linearLayoutWelcome).setOnClickListener {
            referenceActivity?.let { it.finish() }
        }
    }

    override fun onDestroy() {
        // Cancelling here stops a pending tick from calling setupDone after the fragment is
        // destroyed; the checks skip a timer that was never started or has already ended.
        if (dismissTimer != null && !dismissTimer!!.isUnsubscribed) {
            dismissTimer?.unsubscribe()
        }
        super.onDestroy()
    }
}
