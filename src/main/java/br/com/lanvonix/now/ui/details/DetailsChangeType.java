/*
 * Kinds of change that can happen to a content's details.
 */
package br.com.lanvonix.now.ui.details;

public enum DetailsChangeType {
    RATING,
    FAVORITE,
    SUBSCRIPTION,
    RENTED,
    PURCHASED,
    REMINDER
}
