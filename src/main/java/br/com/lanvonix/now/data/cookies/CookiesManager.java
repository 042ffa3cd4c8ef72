/*
 * Lazily builds one shared PersistentCookieJar backed by a SetCookieCache and the
 * SharedPreferences persistor, and feeds it cookie strings taken from web view responses.
 * getInstance must run before getCookieJar, since the static jar is only assigned there.
 */
package br.com.lanvonix.now.data.cookies;

import br.com.lanvonix.now.data.avsApi.AVSApiEndpoints;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class CookiesManager {

    public static final String AVS_COOKIE = "avs_cookie";
    public static final String AVS_USER_INFO = "avs_user_info";

    private static CookiesManager instance;
    private static PersistentCookieJar cookieJar;


    public static CookiesManager getInstance() {
        if (instance == null) {
            instance = new CookiesManager();
            CookieManager cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

            cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor());
        }
        return instance;
    }

    public PersistentCookieJar getCookieJar() {
        return cookieJar;
    }


    /**
     * Splits a header-style string such as "a=1; b=2" into "a=1" and "b=2" and parses each as its
     * own cookie for one url. A well-formed urlString is swapped for the AVS endpoint host first;
     * a malformed one is logged and used as given.
     */
    public void saveFromWebViewResponse(String urlString, final String cookiesString) {

        List<String> cookiesArray = Arrays.asList(cookiesString.split("; "));

        List<Cookie> cookies = new ArrayList<>();

        try {
            new URL(urlString);

            // a valid url is replaced by the AVS endpoint host
            urlString = AVSApiEndpoints.getEndPoint().getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }


        HttpUrl httpUrl = HttpUrl.parse(urlString);
        for (String cookieString : cookiesArray) {
            cookies.add(Cookie.parse(httpUrl, cookieString));
        }

        // Goes through saveFromResponse, which may discard the cookies by url or add an
        // AVS_CLIENT_JSESSIONID copy.
        getCookieJar().saveFromResponse(httpUrl, cookies);
    }
}
