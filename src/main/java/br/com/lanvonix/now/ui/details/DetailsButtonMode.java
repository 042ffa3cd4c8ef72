/*
 * Two modes, single or list, for the details button.
 */
package br.com.lanvonix.now.ui.details;

enum DetailsButtonMode {
    SINGLE,
    LIST
}
