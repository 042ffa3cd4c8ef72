/*
 * Keeps one shared clock for the app that can be shifted to follow server time.
 * setServerTimeOffset moves Joda's global clock, and getCurrentDateTime and the helpers built on
 * it then report server-adjusted time. It also supplies a locale from resources and a URL-encoded
 * timezone ID.
 */
package br.com.lanvonix.now;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;

import timber.log.Timber;

public class TimeManager {

    private static TimeManager instance;

    private long serverTimeOffset;

    public static TimeManager getInstance() {
        if (instance == null) {
            instance = new TimeManager();
        }
        return instance;
    }

    /**
     * Truncates to whole Unix seconds.
     */
    public long getCurrentUnixTime() {
        return getCurrentDateTime().getMillis() / 1000L;
    }

    public DateTime getCurrentDateTime() {
        return new DateTime();
    }

    public void setServerTimeOffset(long responseServerTime) {
        if (responseServerTime != 0) {
            // Server time arrives in seconds and device time in milliseconds. A server time of
            // 1000 s against a device clock of 995000 ms gives a 5000 ms offset. A zero response
            // is ignored, and the Joda clock is reset only when the offset changes.
            long offset = (responseServerTime * 1000L) - (System.currentTimeMillis());
            if (serverTimeOffset != offset) {
                serverTimeOffset = offset;
                // Shifts Joda's clock so new DateTime instances follow the server time
                DateTimeUtils.setCurrentMillisOffset(serverTimeOffset);
            }
        }
    }

    public long getServerTimeOffset() {
        return this.serverTimeOffset;
    }

    public DateTime unixToDateTime(long unixTime) {
        return new DateTime(unixTime * 1000);
    }

    public Locale getLocale(Context context) {
        return new Locale(context.getResources().getString(R.string.all_language),
                context.getResources().getString(R.string.all_country));
    }

    public String getEncodedTimezone() {
        String timezone;
        try {
            // Encodes the zone ID for a URL, so America/Sao_Paulo becomes America%2FSao_Paulo; on
            // failure the raw ID is returned.
            timezone = URLEncoder.encode(getInstance().getCurrentDateTime().getZone().getID(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            timezone = getInstance().getCurrentDateTime().getZone().getID();
            Timber.e(e, "sendLearnAction: %s", e.getMessage());
        }
        return timezone;
    }

}
