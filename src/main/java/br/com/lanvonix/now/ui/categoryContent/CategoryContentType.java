/*
 * Grid kinds for CategoryContentActivity, saved by ordinal, so their order matters.
 */
package br.com.lanvonix.now.ui.categoryContent;

public enum CategoryContentType {
    CONTENT_CATEGORY,
    LINK,
    MY_LIST,
    RENTED
}
