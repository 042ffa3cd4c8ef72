/*
 * Three states LiveChannel derives from its nullable available flag: true, false or absent.
 */
package br.com.lanvonix.now.data.api.model;

public enum LiveChannelAvailability {
    AVAILABLE, NOT_AVAILABLE, UNKNOWN
}
