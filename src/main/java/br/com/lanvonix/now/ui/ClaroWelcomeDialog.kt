/*
 * Shows a welcome screen inside the login flow whose close button hands control back to the login
 * activity by calling its setupDone. The activity reference comes from newInstance or, if that
 * left it null, from the hosting activity once it exists, so the button does nothing when neither
 * is a LoginActivity.
 */
package br.com.lanvonix.now.ui

import br.com.lanvonix.now.extensions.requireView
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import br.com.lanvonix.now.R
import br.com.lanvonix.now.ui.login.LoginActivity

class ClaroWelcomeDialog : BaseFragment() {
    var referenceActivity: LoginActivity? = null
    /**
     * Being an instance method, newInstance needs an existing dialog to build another; the new
     * fragment gets empty arguments, and the activity reference lives only in memory.
     */
    fun newInstance(referenceActivity: LoginActivity): ClaroWelcomeDialog {
        val args = Bundle()
        val fragment = ClaroWelcomeDialog()
        fragment.arguments = args
        fragment.referenceActivity = referenceActivity
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.welcome_claro_dialog_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Falling back to the host activity covers a fragment created without newInstance, such as
        // one the system recreates.
        if (referenceActivity == null) referenceActivity = activity as? LoginActivity
        // Hides the up arrow while this screen is shown.
        referenceActivity?.getActionBar()?.setDisplayHomeAsUpEnabled(false)
        val closeBtn: Button? = requireView().findViewById(R.id.fragment_dialog_close_welcome_claro_btn)
        closeBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (referenceActivity != null) {
                    referenceActivity!!.setupDone()
                }
            }
        })
        super.onActivityCreated(savedInstanceState)
    }
}
