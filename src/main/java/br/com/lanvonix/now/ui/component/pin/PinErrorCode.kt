/*
 * Pairs each PIN failure case with the string code that identifies it.
 */
package br.com.lanvonix.now.ui.component.pin

enum class PinErrorCode(var code: String) {
    PIN_RETRYS_ERROR_CODE("ACN_3124"),
    PIN_RETRYS_LIMIT_REACHED("ACN_8116"),
    PIN_RETRYS_LIMIT_REACHED_RESET_CLICK("ResetPin"),
    PIN_ERROR_CODE_NOT_HANDLED("ACN_XXXX")
}
