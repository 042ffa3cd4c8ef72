/*
 * Distinguishes purchase settings options from parental ones.
 */
package br.com.lanvonix.now.ui.component.settings

enum class SettingsOptionType {
    PURCHASE,
    PARENTAL
}
