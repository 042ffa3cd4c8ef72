/* Stand-in for PersistentCookieJar's ClearableCookieJar (com.franmontiel.persistentcookiejar): an
 * OkHttp CookieJar that can drop its session cookies or all its cookies. */
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {
    /** Drops the cookies kept only in memory, keeping the persisted ones. */
    void clearSession();

    /** Drops every cookie, in memory and persisted. */
    void clear();
}
