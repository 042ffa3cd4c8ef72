/*
 * Implements an OkHttp cookie jar that keeps cookies in an in-memory cache mirrored to a
 * persistor. saveFromResponse filters by url, copies any JSESSIONID as AVS_CLIENT_JSESSIONID,
 * replaces cached cookies by name and rewrites both stores through storeCookies. loadForRequest
 * returns the unexpired cache and prunes expired entries. With SharedPrefsCookiePersistor, which
 * does not reload names containing JSESSIONID, session ids survive only in memory.
 */
package br.com.lanvonix.now.data.cookies;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.cache.CookieCache;
import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import timber.log.Timber;

public class PersistentCookieJar implements ClearableCookieJar {

    private static final String LOGIN_ENDPOINT = "user/authentication";
    private static final String GET_RATING = "getrating";

    public static final String AVSCLIENT = "avsclient";
    public static final String SLASH_BAR = "/";
    private static final String JSESSIONID = "JSESSIONID";
    private static final String AVS_CLIENT_JSESSIONID = "AVS_CLIENT_JSESSIONID";

    private CookieCache cache;
    private CookiePersistor persistor;


    public PersistentCookieJar(CookieCache cache, CookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;
        this.cache.addAll(persistor.loadAll());
    }


    /**
     * Checks use the lowercased full url: an avsclient url is ignored unless it also contains
     * user/authentication, and any url containing getrating is ignored, even a login one.
     */
    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

        // don't save cookies that came from avsClient
        if (url.toString().toLowerCase().contains(AVSCLIENT)) {
            // check if is login Endpoint
            if (!url.toString().toLowerCase().contains(LOGIN_ENDPOINT)) {
                return;
            }
        }
        // don't save cookies that came from the getRating Endpoint
        if (url.toString().toLowerCase().contains(GET_RATING)) {
            return;
        }

        // For example, [JSESSIONID=abc, x=1] becomes [JSESSIONID=abc, AVS_CLIENT_JSESSIONID=abc,
        // x=1].
        List<Cookie> sessionCookies = generateAVSClientCookie(cookies);

        List<Cookie> cacheCookies = getCookiesFromCache();

        // Removes each cached cookie sharing a name with an incoming one, matched
        // case-insensitively and regardless of domain or path, so a new cookie replaces all older
        // ones of that name.
        for (int sc =0; sc < sessionCookies.size(); sc++) {
            Cookie sessionCookie = sessionCookies.get(sc);
            int cc     = cacheCookies.size();

            for (int i=cc-1; i >= 0; i--) {
                Cookie cachedCookie = cacheCookies.get(i);
                if (cachedCookie.name().equalsIgnoreCase(sessionCookie.name())) {
                    cacheCookies.remove(i);
                }
            }
        }

        // Old survivors come first and new cookies last, e.g. cache [JSESSIONID=old, foo=1] plus
        // the pair above gives [foo=1, JSESSIONID=abc, AVS_CLIENT_JSESSIONID=abc, x=1].
        List<Cookie> allMyCookiesList = new ArrayList<Cookie>();
        allMyCookiesList.addAll(cacheCookies);
        allMyCookiesList.addAll(sessionCookies);

        storeCookies(allMyCookiesList);

    }

    /**
     * Replaces rather than merges: cache and persistor are emptied first, so the given list
     * becomes the whole stored set.
     */
    private synchronized void storeCookies(List<Cookie> cookies) {
        this.clear();
        cache.addAll(cookies);
        persistor.saveAll(cookies);
    }

    public synchronized List<Cookie>   getCookiesFromCache() {
        List<Cookie> cookies = new ArrayList<>();

        if (cache != null) {
            for (Cookie cookie : cache) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }


    /**
     * Drops any incoming AVS_CLIENT_JSESSIONID so only the copy made here exists. After each
     * JSESSIONID it adds a copy under that name with the same domain and value, path "/" and
     * httpOnly, and no expiry set on the builder.
     */
    private synchronized List<Cookie> generateAVSClientCookie(List<Cookie> newCookies) {
        List<Cookie> cookiesNew = new ArrayList<>();
        for (int i = 0; i < newCookies.size(); i++) {

            Cookie cookie = newCookies.get(i);

            if (!(cookie.name().equalsIgnoreCase(AVS_CLIENT_JSESSIONID))) {
                cookiesNew.add(cookie);

                if (cookie.name().equalsIgnoreCase(JSESSIONID)) {
                    //create a copy of the cookie with new name
                    Cookie cookie2 = new Cookie.Builder()
                            .domain(cookie.domain())
                            .path(SLASH_BAR)
                            .name(AVS_CLIENT_JSESSIONID)
                            .value(cookie.value())
                            .httpOnly()
                            .build();

                    cookiesNew.add(cookie2);
                }
            }
        }
        return cookiesNew;
    }


    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {

        List<Cookie> expiredCookies = new ArrayList<>();
        List<Cookie> validCookies = new ArrayList<>();

        // Each cookie goes into exactly one list, so both tests below are true exactly when at
        // least one cookie has expired, and the rewrite then also drops it from the persistor.
        int totalCookies = 0;
        for (Cookie currentCookie : getCookiesFromCache()) {
            totalCookies++;
            if (isCookieExpired(currentCookie)) {
                expiredCookies.add(currentCookie);
            } else {
                validCookies.add(currentCookie);
            }
        }

        // Remove expired cookies from cache
        if (expiredCookies.size() > 0 || validCookies.size() != totalCookies) {
            Timber.d("Rewriting cookies");
            storeCookies(validCookies);
        }
        return validCookies;
    }


    /**
     * Compares expiresAt, in epoch milliseconds, with the current time; a cookie built without an
     * expiry gets OkHttp's far-future default and never counts as expired.
     */
    private static boolean isCookieExpired(Cookie cookie) {
        return cookie.expiresAt() < System.currentTimeMillis();
    }


    /**
     * Discards in-memory cookies and reloads the saved ones, which with SharedPrefsCookiePersistor
     * leaves out both JSESSIONID names.
     */
    @Override
    public void clearSession() {
        cache.clear();
        cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void clear() {
        cache.clear();
        persistor.clear();
    }


    /**
     * Keeps only cookies whose lowercased name lacks "jsessionid", so JSESSIONID and
     * AVS_CLIENT_JSESSIONID both go; the list is built from the cache before it is cleared.
     */
    public synchronized void removeJSession(){
        List<Cookie> currentCookies = new ArrayList<>();

        if (cache != null) {
            for (Cookie cookie : cache) {
                if(!cookie.name().toLowerCase().contains(JSESSIONID.toLowerCase())) {
                    currentCookies.add(cookie);
                }
            }
        }
        cache.clear();
        persistor.clear();
        storeCookies(currentCookies);
    }




    /**
     * Uses an exact, case-sensitive name match and returns the first hit in cache order, or null
     * when none matches.
     */
    public String getCookieValue(String name){
        if (cache != null) {
            for (Cookie cookie : cache) {
                if(cookie.name().equals(name)){
                    return cookie.value();
                }
            }
        }
        return null;
    }

}
