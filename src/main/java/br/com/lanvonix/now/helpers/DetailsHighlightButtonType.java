/*
 * Six plain enum constants carrying no fields or methods.
 */
package br.com.lanvonix.now.helpers;

public enum DetailsHighlightButtonType {
    RENT,
    SUBSCRIPTION,
    PURCHASE,
    UNAVAILABLE,
    LOGIN,
    IS_AVAILABLE
}
