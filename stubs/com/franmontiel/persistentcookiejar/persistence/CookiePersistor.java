/* Stand-in for PersistentCookieJar's CookiePersistor (com.franmontiel.persistentcookiejar.persistence):
 * the storage that keeps a cookie jar's cookies across runs. */
package com.franmontiel.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

public interface CookiePersistor {
    List<Cookie> loadAll();

    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);

    void clear();
}
