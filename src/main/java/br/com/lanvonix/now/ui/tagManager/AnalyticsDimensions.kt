/*
 * Pairs each analytics dimension with a fixed integer value, here VOUCHER with 3.
 */
package br.com.lanvonix.now.ui.tagManager

enum class AnalyticsDimensions(
    val value: Int
) {
    VOUCHER(3)
}
