/*
 * Layout variant chooser: banner carousel or details page.
 */
package br.com.lanvonix.now.ui.details;

public enum FlowLayoutType {
    BANNER,
    DETAILS
}
