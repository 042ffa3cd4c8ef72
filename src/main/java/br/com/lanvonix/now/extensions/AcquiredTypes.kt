/*
 * Lists three acquisition kinds, SVOD, TVOD and EST, with no extra data.
 */
package br.com.lanvonix.now.extensions

enum class AcquiredTypes {
    SVOD,
    TVOD,
    EST
}
