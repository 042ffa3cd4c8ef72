/*
 * Mode selects whether the PIN is disabled, enabled or fingerprint-based.
 */
package br.com.lanvonix.now.ui.component.pin

enum class PinMode {
    DISABLE, ENABLE, FINGERPRINT
}
