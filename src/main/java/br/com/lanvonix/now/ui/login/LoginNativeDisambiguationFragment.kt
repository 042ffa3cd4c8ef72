/*
 * Shows the login provider services for either the sign-up or the forgot-password flow.
 * newInstance stores the flow as its enum ordinal in the arguments and keeps the calling
 * LoginActivity in a field. onViewCreated reads the flow back, sets the activity title, and gives
 * the activity's services, plus the activity as ProviderSelectListener, to a ProvidersAdapter. The
 * subscription button is shown only in sign-up, where it logs an event and opens the subscription
 * link in a browser.
 */
package br.com.lanvonix.now.ui.login

import android.content.Context
import android.os.Bundle
import android.support.constraint.Group
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.lanvonix.now.R
import br.com.lanvonix.now.ui.ActivityRoutes
import br.com.lanvonix.now.ui.BaseFragment
import br.com.lanvonix.now.ui.component.buttons.CenteredIconTextButton
import br.com.lanvonix.now.ui.login.listeners.ProviderSelectListener
import br.com.lanvonix.now.ui.tagManager.GtmUtils
import br.com.lanvonix.now.ui.utils.GTMHelper

class LoginNativeDisambiguationFragment : BaseFragment() {
    private var disambiguationFlowType: DisambiguationFlowType? = null
    private var referenceActivity: LoginActivity? = null
    private val DISAMBIGUATION_FLOW_CONST = "DISAMBIGUATION_FLOW_CONST"

    /**
     * Only the ordinal travels in the arguments, so reordering these constants changes which flow
     * a stored argument maps to.
     */
    enum class DisambiguationFlowType constructor(val value: String) {
        SIGN_UP("sign-up"),
        FORGOT_PASSWORD("forgot-password")
    }

    /**
     * The flow goes through the Bundle but the activity only through a field, so a fragment
     * rebuilt by the system from its arguments has a null activity and skips the title and
     * services.
     */
    fun newInstance(referenceActivity: LoginActivity, disambiguationFlowType: DisambiguationFlowType): LoginNativeDisambiguationFragment {
        val args = Bundle()
        args.putInt(DISAMBIGUATION_FLOW_CONST, disambiguationFlowType.ordinal)
        val fragment = LoginNativeDisambiguationFragment()
        fragment.arguments = args
        fragment.referenceActivity = referenceActivity
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_disambiguation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if arguments were never set, so the fragment must be built through newInstance.
        disambiguationFlowType = DisambiguationFlowType.values()[arguments!!.getInt(DISAMBIGUATION_FLOW_CONST)]

        // Forgot-password hides the whole subscription group; sign-up keeps it and wires its
        // button.
        if (disambiguationFlowType == DisambiguationFlowType.FORGOT_PASSWORD) {
            if (referenceActivity != null) {
                referenceActivity!!.changeActionBarTitle(getString(R.string.login_native_activity_title_recover_password))
            }
            (view.findViewById(R.id.disambiguationSubscriptionView) as Group).visibility = View.GONE
        } else {
            if (referenceActivity != null) {
                referenceActivity!!.changeActionBarTitle(getString(R.string.login_native_activity_title_sign_up))
            }
            (view.findViewById(R.id.disambiguationSubscriptionButton) as CenteredIconTextButton).setOnClickListener { v ->
                GtmUtils.pushAuthenticationEvent(GTMHelper.Category.SUBSCRIBE, GTMHelper.Label.CLICK.toString())
                ActivityRoutes.getInstance().openBrowseUrl(context, getString(R.string.subscription_link))
            }
        }

        (view.findViewById(R.id.disambiguationRecyclerviewProviders) as RecyclerView).adapter = ProvidersAdapter(activity, if (referenceActivity != null && referenceActivity!!.getProviders() != null) referenceActivity!!.getProviders()!!.services else null, referenceActivity as ProviderSelectListener?, disambiguationFlowType!!)
    }


    /**
     * Re-enables the up arrow on the activity's action bar whenever this fragment stops.
     */
    override fun onStop() {
        super.onStop()
        if (referenceActivity != null && referenceActivity!!.actionBar != null) {
            referenceActivity!!.actionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }
}
