/*
 * Stores each cookie as a SerializableCookie string in the private "CookiePersistence"
 * SharedPreferences file, keyed by scheme, domain, path and name. loadAll decodes every entry but
 * leaves out cookies whose name contains JSESSIONID, so session ids written by saveAll are not
 * read back.
 */
package br.com.lanvonix.now.data.cookies;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.lanvonix.now.FlavorApp;

import com.franmontiel.persistentcookiejar.persistence.CookiePersistor;
import com.franmontiel.persistentcookiejar.persistence.SerializableCookie;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

public class SharedPrefsCookiePersistor implements CookiePersistor {

    private SharedPreferences sharedPreferences;
    private static final String JSESSIONID = "JSESSIONID";

    public SharedPrefsCookiePersistor(){
        this.sharedPreferences = FlavorApp.getInstance().getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    @Override
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();

        Map<String, ?> prefsMap = sharedPreferences.getAll();
        for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            // Assumes every value in the file is a string written by saveAll; any other type would
            // fail the cast.
            String serializedCookie = (String) entry.getValue();
            Cookie cookie = new SerializableCookie().decode(serializedCookie);

            // Case-sensitive contains, so AVS_CLIENT_JSESSIONID is skipped too.
            if (!(cookie.name().contains(JSESSIONID))) {
                cookies.add(cookie);
            }

        }

        return cookies;
    }

    @Override
    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            String cookieKey = createCookieKey(cookie);
            String cookieString = new SerializableCookie().encode(cookie);
            editor.putString(cookieKey, cookieString);
        }
        editor.apply();
    }

    @Override
    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            String cookieKey = createCookieKey(cookie);
            editor.remove(cookieKey);
        }
        editor.apply();
    }

    private static String createCookieKey(Cookie cookie) {
        return (cookie.secure() ? "https" : "http") + "://" + cookie.domain() + cookie.path() + "|" + cookie.name();
    }

    @Override
    public void clear() {
        sharedPreferences.edit().clear().apply();
    }

}
