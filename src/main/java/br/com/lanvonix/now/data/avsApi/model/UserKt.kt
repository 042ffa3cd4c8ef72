@file:JvmName("UserKt")

package br.com.lanvonix.now.data.avsApi.model

import br.com.lanvonix.now.data.api.user.ContractType

import kotlin.text.contains
import kotlin.text.endsWith
import kotlin.text.startsWith

/**
 *
 * True when defaultServiceId is present, not empty and not a "cm" service id.
 *
 */
fun User.canSetContractTypeBasedOnDefaultServiceId() =
        !defaultServiceId.isNullOrEmpty() && defaultServiceId?.startsWith("cm") == false

/**
 *
 * Update contractType with correct value based on defaultService value.
 *
 */
fun User.changeContractTypeBasedOnDefaultServiceIdIfNeeded() {
    // Order matters: an id ending in "021" becomes CLARO even when it starts with "vch".
    when {
        defaultServiceId?.endsWith("021") == true -> {
            contractType = ContractType.CLARO
        }
        defaultServiceId?.startsWith("vch") == true -> {
            contractType = ContractType.VOUCHER
        }
        else -> contractType = contractType ?: ContractType.NET
    }
}

/**
 * "vch" must match in lower case, "trial" in any case, e.g. "vchTRIAL" counts.
 */
fun User.isTrialContract(): Boolean {
    return defaultServiceId?.contains("vch") == true &&
        defaultServiceId?.contains("trial", true) == true
}
