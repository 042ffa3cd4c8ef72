/*
 * Callback for passing a new title string to the component that displays it.
 */
package br.com.lanvonix.now.ui.categoryContent

interface CategoryContentListener {
    fun updateTitle(title: String)
}
