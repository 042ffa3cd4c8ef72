/*
 * A closed set of four location kinds for views; no constants carry data.
 */
package br.com.lanvonix.now.ui

enum class ViewLocationType {
    EPG, BANNER, LIVE_HIGHLIGHT, SEARCH
}
