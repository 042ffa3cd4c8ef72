/*
 * Names the contract kinds a user can log in with. Each kind maps to a label string and, through
 * getOperatorType, to a localized operator name. Helper checks group the mobile and voucher kinds.
 */
package br.com.lanvonix.now.data.api.user

import android.content.Context
import br.com.lanvonix.now.AuthorizationManager
import br.com.lanvonix.now.R
import br.com.lanvonix.now.data.avsApi.model.isTrialContract

enum class ContractType(
    private val contractName: String
) {
    NET("Net"),
    CLARO("ClaroTv"),
    NET_CLARO("NetClaro"),
    CLARO_MOVEL_PRE("ClaroMovelPre"),
    CLARO_MOVEL_POS("ClaroMovelPos"),
    CLARO_MOVEL_CTL("ClaroMovelCtl"),
    VOUCHER("Voucher"),
    TRIAL("Trial");

    /**
     * VOUCHER is resolved through the current user: a trial contract gives "Trial", any other
     * gives "Voucher", and no user gives "NotLogged". Every other constant, TRIAL included,
     * returns its own name.
     */
    fun getContractName(): String {
        return when (this) {
            VOUCHER ->
                AuthorizationManager.getInstance().user?.let {
                    if (it.isTrialContract())
                        TRIAL.contractName
                    else
                        VOUCHER.contractName
                } ?: "NotLogged"
            else -> this.contractName
        }
    }

    fun isClaroMovel(): Boolean = this == CLARO_MOVEL_PRE
            || this == CLARO_MOVEL_POS
            || this == CLARO_MOVEL_CTL

    /**
     * True only for VOUCHER and TRIAL.
     */
    fun isVoucher() = !(this != VOUCHER && this != TRIAL)

    /**
     * The three mobile kinds share one string resource; NET_CLARO and TRIAL fall through to
     * "NoOperator".
     */
    fun getOperatorType(context: Context): String {
        return when (this) {
            NET -> context.resources.getString(R.string.login_screen_net)
            CLARO -> context.resources.getString(R.string.login_screen_claro_tv)
            CLARO_MOVEL_PRE -> context.resources.getString(R.string.login_screen_claro_movel_provider)
            CLARO_MOVEL_POS -> context.resources.getString(R.string.login_screen_claro_movel_provider)
            CLARO_MOVEL_CTL -> context.resources.getString(R.string.login_screen_claro_movel_provider)
            VOUCHER -> context.resources.getString(R.string.login_screen_voucher)
            else -> "NoOperator"
        }
    }
}
