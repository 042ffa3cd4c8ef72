/*
 * Display states of a settings switch; getPurchaseState returns one of these.
 */
package br.com.lanvonix.now.ui.component.settings

enum class SettingCustomSwitchStateType {
    DISABLE,
    PIN,
    FINGERPRINT
}
