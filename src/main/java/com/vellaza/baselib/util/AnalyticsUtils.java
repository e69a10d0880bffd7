package com.vellaza.baselib.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide helpers: the application context (set once by the Application class), the network
 * state, the screen events the screens report, and the texts made from backend values (prices,
 * dates and times, durations).
 */
public class AnalyticsUtils {

    private static final String logTag = LogUtil.makeLogTag(AnalyticsUtils.class);

    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Records that a screen was shown, with up to two ids of what it shows. No analytics service
     * is part of this app, so the event goes to the log.
     */
    public static void logEvent(Context context, String screenName, String firstId, String secondId) {
        Log.i(logTag, "screen " + screenName + (firstId == null ? "" : " " + firstId)
                + (secondId == null ? "" : " " + secondId));
    }

    /** Pixels for a size in dp, at the screen's density. */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** A backend amount such as "250", "250.0" or "12.5" as a rupee text: "₹ 250", "₹ 12.50". */
    public static String formatPrice(String amount) {
        BigDecimal value;
        try {
            value = new BigDecimal(amount.trim());
        } catch (RuntimeException e) {
            return amount;
        }
        value = value.stripTrailingZeros();
        return "\u20B9 " + (value.scale() <= 0 ? value.toBigInteger().toString()
                : value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
    }

    /** The saving of a selling price on a cost price, as "20% off"; empty without a cost price. */
    public static String getDiscountPercent(float costPrice, float sellingPrice) {
        if (costPrice <= 0) {
            return "";
        }
        return Math.round((costPrice - sellingPrice) * 100 / costPrice) + "% off";
    }

    // Backend dates are "yyyy-MM-dd" (or "yyyy-M-d"), times "HH:mm" or "HH:mm:ss", date-times
    // "yyyy-MM-dd'T'HH:mm:ss" with an optional zone or fraction after it.
    private static Date parse(String value, String pattern, int length) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String text = value.trim();
        if (length > 0 && text.length() > length) {
            text = text.substring(0, length);
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Date date, String pattern, String fallback) {
        return date == null ? (fallback == null ? "" : fallback)
                : new SimpleDateFormat(pattern, Locale.US).format(date).replace("AM", "am").replace("PM", "pm");
    }

    /** "2024-03-05" as "05 Mar 2024". */
    public static String formatDate(String date) {
        return format(parse(date, "yyyy-MM-dd", 10), "dd MMM yyyy", date);
    }

    /** "14:30", "14:30:00" or a date-time as "2:30 pm". */
    public static String formatTime(String time) {
        Date parsed = time != null && time.contains("T")
                ? parse(time.substring(time.indexOf('T') + 1), "HH:mm", 5) : parse(time, "HH:mm", 5);
        return format(parsed, "h:mm a", time);
    }

    /** "2024-03-05T14:30:00" as "05 Mar 2024, 2:30 pm". */
    public static String formatDateTime(String dateTime) {
        return format(parse(dateTime, "yyyy-MM-dd'T'HH:mm:ss", 19), "dd MMM yyyy, h:mm a", dateTime);
    }

    /**
     * A duration in seconds as text: "1 hr 30 min" with hours, "90 min" without; seconds are
     * added when asked for and not zero.
     */
    public static String formatDuration(Integer seconds, boolean withHours, boolean withSeconds) {
        int total = seconds == null ? 0 : seconds;
        int minutes = total / 60;
        StringBuilder text = new StringBuilder();
        if (withHours && minutes >= 60) {
            text.append(minutes / 60).append(" hr");
            minutes %= 60;
        }
        if (minutes > 0 || text.length() == 0 && (!withSeconds || total % 60 == 0)) {
            text.append(text.length() > 0 ? " " : "").append(minutes).append(" min");
        }
        if (withSeconds && total % 60 != 0) {
            text.append(text.length() > 0 ? " " : "").append(total % 60).append(" sec");
        }
        return text.toString();
    }

    /** Shows a short message over whatever screen is on top. */
    public static void showMessage(String message) {
        Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
    }

    /** The MIME type for a file name's extension, or null when it has none or is unknown. */
    public static String getMimeType(String fileName) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName == null ? "" : fileName.replace(" ", "_"));
        return TextUtils.isEmpty(extension) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }
}
