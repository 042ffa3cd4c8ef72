/*
 * Seven request identifiers, each with a distinct ordinal number.
 */
package br.com.lanvonix.now;

public enum RequestCodes {
    DETAILS, LOGIN, ACCOUNT_SETTINGS, FIRST_LOGIN, REVIEW_NEEDED, ALERT, LOGIN_MY_LIST
}
