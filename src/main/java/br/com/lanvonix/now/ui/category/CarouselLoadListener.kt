/*
 * Single callback that signals a carousel has finished loading.
 */
package br.com.lanvonix.now.ui.category

interface CarouselLoadListener {
    fun onLoadEnd()
}
