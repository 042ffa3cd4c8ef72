/*
 * Turns raw values into display strings and sizes: durations, age-rating colours and labels, dates
 * and expiry messages, resized image URLs, dp and px conversions, and URL-style slugs. The expiry
 * methods compare a date against today's date from TimeManager and pick a same-day, next-day or
 * later-date string resource. Every method is static and stateless apart from reading resources
 * and display density.
 */
package br.com.lanvonix.now.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Dimension;
import android.support.annotation.NonNull;
import android.support.annotation.Px;
import android.support.v4.content.ContextCompat;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.TimeManager;
import br.com.lanvonix.now.data.api.model.Product;

import java.text.Normalizer;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class ConverterHelper {

    @NonNull
    public static String secondsToMinutes(int seconds, @NonNull Context context) {
        // Integer division truncates, so 119 seconds becomes "1" before it is passed into the
        // duration resource.
        return context.getResources().getString(R.string.other_duration, String.valueOf(seconds / 60));
    }

    @ColorInt
    public static int getAgeRatingColor(@NonNull String ageRate, @NonNull Context context) {
        // Exact string match; "1" maps to the L colour, and any other value, e.g. "11", falls back
        // to white.
        switch (ageRate) {
            case "10":
                return ContextCompat.getColor(context, R.color.age_rating_10);
            case "12":
                return ContextCompat.getColor(context, R.color.age_rating_12);
            case "14":
                return ContextCompat.getColor(context, R.color.age_rating_14);
            case "16":
                return ContextCompat.getColor(context, R.color.age_rating_16);
            case "18":
                return ContextCompat.getColor(context, R.color.age_rating_18);
            case "1":
                return ContextCompat.getColor(context, R.color.age_rating_L);
            default:
                return ContextCompat.getColor(context, R.color.white);
        }
    }

    @NonNull
    public static String getAgeRatingText(@NonNull String ageRate, @NonNull Context context) {
        // Only "1" is replaced by the all-ages label; any other rating is returned unchanged.
        switch (ageRate) {
            case "1":
                return context.getString(R.string.other_age_rating_all);
            default:
                return ageRate;
        }
    }

    @NonNull
    public static String dateToText(@NonNull String now) throws Exception {
        // Joda parses the string as an ISO-8601 date-time; a string it cannot parse makes the
        // constructor throw IllegalArgumentException.
        DateTime dateTime = new DateTime(now);
        return dateTime.toString("dd/MM/yyyy");
    }

    @NonNull
    public static String getFormattedTime(@NonNull Context context, @NonNull Product product) {
        // availableFor is treated as seconds since the epoch; multiplying as a long by 1000L
        // yields the milliseconds DateTime expects without int overflow.
        long expiredTime = product.getWatch().getAvailableFor().longValue() * 1000L;
        DateTime now = new DateTime(expiredTime);
        LocalDate today = TimeManager.getInstance().getCurrentDateTime().toLocalDate();
        LocalDate expiredDate = now.toLocalDate();
        String hour = now.toString("HH:mm");

        // Expiry today gives the zero-days text with only HH:mm, tomorrow the one-day text, and
        // any other date, past ones included, the weekday, dd/MM and time.
        if (expiredDate.isEqual(today)) {
            return context.getResources().getString(R.string.all_details_zero_days_to_expire_text, hour);
        } else if (expiredDate.isEqual(today.plusDays(1))) {
            return context.getResources().getString(R.string.all_details_one_days_to_expire_text, hour);
        } else {
            String date = now.toString("dd/MM");
            // Full weekday name (EEEE) in TimeManager's locale; this resource takes weekday, date,
            // hour in that order.
            String dayOfWeek = now.toString("EEEE", TimeManager.getInstance().getLocale(context));
            return context.getResources().getString(R.string.all_details_two_days_to_expire_text, dayOfWeek, date, hour);
        }
    }

    @NonNull
    public static String getDownloadExpirationInfo(@NonNull Context context, @NonNull Date expirationDate, boolean firstPlay) {
        // Same day comparison as getFormattedTime, but firstPlay picks one of two resource sets,
        // and the later-date branch uses the short weekday (EEE) with argument order date,
        // weekday, hour.
        DateTime now = new DateTime(expirationDate.getTime());
        LocalDate today = TimeManager.getInstance().getCurrentDateTime().toLocalDate();
        LocalDate expiredDate = now.toLocalDate();
        String hour = now.toString("HH:mm");
        if (expiredDate.isEqual(today)) {
            return firstPlay ? context.getResources().getString(R.string.download_first_play_zero_days_to_expire_text, hour)
                    : context.getResources().getString(R.string.download_zero_days_to_expire_text, hour);
        } else if (expiredDate.isEqual(today.plusDays(1))) {
            return firstPlay ? context.getResources().getString(R.string.download_first_play_one_days_to_expire_text, hour)
                    : context.getResources().getString(R.string.download_one_days_to_expire_text, hour);
        } else {
            String date = now.toString("dd/MM");
            String dayOfWeek = now.toString("EEE", TimeManager.getInstance().getLocale(context));
            return firstPlay ? context.getResources().getString(R.string.download_first_play_two_days_to_expire_text, date, dayOfWeek, hour)
                    : context.getResources().getString(R.string.download_two_days_to_expire_text, date, dayOfWeek, hour);
        }
    }

    @NonNull
    public static String getExpiredTimeText(@NonNull Context context, Date time) {
        // No day comparison here: the expired text always gets dd/MM, short weekday and HH:mm.
        DateTime dateTime = new DateTime(time.getTime());
        String hour = dateTime.toString("HH:mm");
        String date = dateTime.toString("dd/MM");
        String dayOfWeek = dateTime.toString("EEE", TimeManager.getInstance().getLocale(context));
        return context.getResources().getString(R.string.download_expired_text, date, dayOfWeek, hour);
    }

    @NonNull
    public static String imageResizerHeight(@NonNull String url, int height) {
        // The cap applies before halving, so on API 19 a request of 1000 becomes 360.
        if (height > 720) {
            height = 720;
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            height = height / 2;
        }

        // Uses & when the URL already has a query string, else ?; e.g. "img.jpg" with 300 gives
        // "img.jpg?h=300".
        return String.format("%s%sh=%s", url, url.contains("?") ? "&" : "?", height);
    }

    @NonNull
    public static String imageResizerWidth(@NonNull String url, int width) {
        // Capped at 1280, then halved on API 19 only; e.g. 1920 gives w=1280, or w=640 on that
        // version.
        if (width > 1280) {
            width = 1280;
        }

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            width = width / 2;
        }

        return String.format("%s%sw=%s", url, url.contains("?") ? "&" : "?", width);
    }

    @Px
    public static int dpToPx(int dp) {
        // Uses the system display density rather than a Context's; the cast truncates, so 3 dp at
        // density 1.5 gives 4.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Dimension(unit = Dimension.DP)
    public static int pxToDp(int px) {
        // Truncates toward zero: 5 px at density 2.0 gives 2 dp.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    @NonNull
    public static String convertSecondsToTime(int milliSeconds) {
        // The argument is in milliseconds: 3723000 gives "1:02:03", while under an hour the hour
        // part is dropped, e.g. 65000 gives "01:05".
        int seconds = (milliSeconds / 1000) % 60;
        int minutes = (milliSeconds / (1000 * 60)) % 60;
        int hours = (milliSeconds / (1000 * 60 * 60));

        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        formatBuilder.setLength(0);

        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    @NonNull
    public static String textToPath(@NonNull String text){
        // NFD splits accented letters into a base letter plus a combining mark, and the non-ASCII
        // filter drops the marks; spaces become hyphens, & becomes e, hyphen runs collapse, other
        // symbols are removed and the result is lower-cased, e.g. "Ação & Aventura" becomes
        // "acao-e-aventura".
        return Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "")
                .replace(' ', '-')
                .replace('&', 'e')
                .replaceAll("-+", "-")
                .replaceAll("[^a-zA-Z0-9-_]", "")
                .toLowerCase();
    }

}
