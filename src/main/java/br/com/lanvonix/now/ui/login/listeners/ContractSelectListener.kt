/*
 * Callback that reports a contract choice by its integer item position.
 */
package br.com.lanvonix.now.ui.login.listeners

interface ContractSelectListener {
    fun onContractViewSelect(selectedItemPosition: Int)
}
