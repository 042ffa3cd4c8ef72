/*
 * Fixed scores returned by the product priority functions; higher values rank first.
 */
package br.com.lanvonix.now.extensions

object ProductPriorities {
    const val LV1_PRIORITY = 10
    const val LV2_PRIORITY = 8
    const val LV3_PRIORITY = 7
    const val LV4_PRIORITY = 6
    const val LV5_PRIORITY = 5
    const val LV6_PRIORITY = 0
}
