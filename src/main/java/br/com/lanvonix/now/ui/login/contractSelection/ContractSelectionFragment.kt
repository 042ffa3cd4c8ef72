/*
 * Lets the user pick one of their contracts during login and saves it as the default. The
 * contracts arrive as a UserContractInfo parcelable in the arguments, and their descriptions fill
 * the adapter. Each row tap comes back through onContractViewSelect, which records that contract's
 * id and type. The next button formats the id for its type and passes it to the activity's
 * setDefaultUserContract, whose result updates the stored user and moves on to the PIN step; with
 * nothing chosen, it shows an alert instead.
 */
package br.com.lanvonix.now.ui.login.contractSelection

import android.app.AlertDialog
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.lanvonix.now.AuthorizationManager
import br.com.lanvonix.now.R
import br.com.lanvonix.now.data.api.model.UserContractInfo
import br.com.lanvonix.now.data.api.user.ContractType
import br.com.lanvonix.now.ui.BaseFragment
import br.com.lanvonix.now.ui.component.buttons.LoginSignInButton
import br.com.lanvonix.now.ui.login.LoginActivity
import br.com.lanvonix.now.ui.login.listeners.ContractSelectListener
import br.com.lanvonix.now.ui.tagManager.GtmUtils
import br.com.lanvonix.now.ui.utils.GTMHelper

import java.util.ArrayList

import timber.log.Timber

class ContractSelectionFragment : BaseFragment(), ContractSelectListener {

    private lateinit var contractAdapter: ContractSelectionAdapter
    /**
     * Both stay null until a row is tapped; the next button reads contractId to choose between
     * saving and showing the alert.
     */
    private var contractId: String? = null
    private var contractType: String? = null
    private lateinit var userContractInfo: UserContractInfo
    private var referenceActivity: LoginActivity? = null

    /**
     * populateContractArray clears this list before refilling it. The adapter receives this
     * same instance.
     */
    private val contractList = arrayListOf<String>()

    companion object {
        private const val USER_CONTRACT_INFO = "UserContractInfo"
    }

    fun newInstance(userContractInfo: UserContractInfo, referenceActivity: LoginActivity): ContractSelectionFragment {
        val args = Bundle()
        val fragment = ContractSelectionFragment()
        args.putParcelable(USER_CONTRACT_INFO, userContractInfo)
        fragment.arguments = args
        fragment.referenceActivity = referenceActivity
        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.contract_selection_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // userContractInfo is lateinit, so it must be set here before populateContractArray below
        // and any row tap read it.
        arguments?.let {
            userContractInfo = it.getParcelable(USER_CONTRACT_INFO)
        }

        val contractLayoutManager = LinearLayoutManager(referenceActivity)
        contractLayoutManager.orientation = LinearLayoutManager.VERTICAL

        // This local contractList is the RecyclerView, shadowing the field that holds the strings.
        val contractList = view!!.findViewById<RecyclerView>(R.id.contract_recycler_view_list)
        contractList.layoutManager = contractLayoutManager

        contractAdapter = ContractSelectionAdapter(this.view?.context, populateContractArray(userContractInfo), this)
        view!!.findViewById<RecyclerView>(R.id.contract_recycler_view_list)?.let {
            view!!.findViewById<RecyclerView>(R.id.contract_recycler_view_list).adapter = contractAdapter
        }

        view!!.findViewById<LoginSignInButton>(R.id.contract_next_button).setOnClickListener {
            // With a selection, for example id 123 of one of the listed types, this saves
            // "cm-123"; without one the block is skipped and the alert below shows.
            contractId?.apply {
                setUserDefaultContract(formatContractIdBasedOnType(this))
            }

            if (contractId == null) {
                AlertDialog.Builder(context)
                        .setTitle(R.string.all_attention)
                        .setMessage(getString(R.string.contract_selection_must_select_a_contract_message))
                        .setPositiveButton(R.string.all_ok) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .create().show()
            }
        }

        // Hides the host's close item while this screen is shown.
        referenceActivity?.let { it.closeItem?.isVisible = false }

        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Adds the cm- prefix only when the last tapped contract's type is one of the three listed
     * ContractType names; any other type, or none, returns the id unchanged.
     */
    private fun formatContractIdBasedOnType(contractId: String): String {
        return if (contractType == ContractType.CLARO_MOVEL_CTL.name || contractType == ContractType.CLARO_MOVEL_POS.name ||
                contractType == ContractType.CLARO_MOVEL_PRE.name) {
            "cm-$contractId"
        } else {
            contractId
        }
    }

    /**
     * Copies each description in order, so list position i matches
     * userContractInfo.contractList[i], which onContractViewSelect relies on.
     */
    private fun populateContractArray(userContractInfo: UserContractInfo): ArrayList<String> {
        contractList.clear()
        for (i in 0 until userContractInfo.contractList.size) {
            contractList.add(userContractInfo.contractList[i].description)
        }

        return contractList
    }

    /**
     * Called by the row view with its position, which indexes the same contract list the
     * descriptions came from.
     */
    override fun onContractViewSelect(selectedItemPosition: Int) {
        contractId = userContractInfo.contractList[selectedItemPosition].id
        contractType = userContractInfo.contractList[selectedItemPosition].type
    }

    // Seta o serviceID primário do usuário baseado no contrato selecionado
    private fun setUserDefaultContract(contractId: String) {
        if (referenceActivity != null) {
            referenceActivity?.let {
                it.setDefaultUserContract(contractId)
                        ?.doOnSubscribe {
                            // The button's progress indicator shows while the request runs and is
                            // hidden when it completes or fails.
                            view!!.findViewById<LoginSignInButton>(R.id.contract_next_button).setProgressVisibility(true)
                        }
                        ?.doOnTerminate {
                            view!!.findViewById<LoginSignInButton>(R.id.contract_next_button).setProgressVisibility(false)
                        }
                        ?.subscribe({ defaultContractId ->

                            val user = AuthorizationManager.getInstance().user
                            // Read before the user is overwritten below, so the analytics event
                            // carries the previous contract type.
                            val oldContractType = user?.contractType?.getContractName()

                            GtmUtils.pushContractTypeEvent(oldContractType, GTMHelper.Label.CHANGE)

                            if (null != user) {
                                user.contractType = defaultContractId.contractType
                                user.defaultServiceId = defaultContractId.defaultContractId

                                // Persists the new contract type and default service id; this is
                                // skipped when no user is held.
                                AuthorizationManager.getInstance().saveUser(user)
                            }

                            // Runs after the save whether or not a user was present.
                            referenceActivity?.let { it.callPinFragmentIfNeeded() }
                        }, { error ->

                            Timber.d(error.toString())
                            // On error the stored user is left unchanged and the activity's
                            // failure path runs.
                            referenceActivity?.let { it.setupFail() }
                        })
            }

        }
    }
}
