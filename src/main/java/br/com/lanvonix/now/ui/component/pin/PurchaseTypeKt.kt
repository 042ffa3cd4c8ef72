/*
 * Gives payment method 1 only for SUBSCRIPTION with a passing contract check, and 2 otherwise.
 */
@file:JvmName("PurchaseTypeKt")

package br.com.lanvonix.now.ui.component.pin

import br.com.lanvonix.now.data.api.user.ContractType

fun PurchaseType.getPaymentMethod(contractType: ContractType): Int =
    if (this == PurchaseType.SUBSCRIPTION && contractType.isClaroMovel()) 1 else 2
