/*
 * Static helpers with no mutable state. They format and parse Joda-Time dates with fixed patterns,
 * convert between pixels and dp, check emails and regexes, build circle outlines for maps, run a
 * Luhn checksum and format currency. The formatters are built once and shared; Joda-Time
 * formatters are immutable and thread-safe, so any thread may call these methods.
 * coordinatesForCircle is the only caller of the private pointAtDegree.
 */
package global.ontrack.ontrackpersonal.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Patterns;

import com.google.android.gms.maps.model.LatLng;

import global.ontrack.ontrackpersonal.parameters.MapParameters;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Operations
{
    /**
     * Accepts any run of leading minus signs followed by digits, commas and dots. For example,
     * "1,234.5" and "--7" match, while "+1" and "" do not.
     */
    public static final String NUMERIC_REGEX = "^-*[0-9,\\.]+$";
    /**
     * Accepts an optional plus sign and a number without leading zeros, or exactly "0". For
     * example, "+42" matches, while "007" and "-3" do not.
     */
    public static final String NUMERIC_INTEGER_REGEX = "^([+]?[1-9]\\d*|0)$";
    public static final DateTimeZone UTC_TIME_ZONE = DateTimeZone.UTC;
    /**
     * Read once when the class loads, so a later change of the device time zone is not picked up.
     */
    public static final DateTimeZone LOCAL_TIME_ZONE = DateTimeZone.forID(TimeZone.getDefault().getID());
    /**
     * Shared by parseDateFormat and formatDate, so a string printed by one parses back with the
     * other.
     */
    private static final DateTimeFormatter DTF = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DTF_FRIENDLY = DateTimeFormat.forPattern("MMM dd hh:mm aa");
    private static final DateTimeFormatter DTF_DATE_FRIENDLY = DateTimeFormat.forPattern("dd MMMM yyyy");
    private static final DateTimeFormatter DTF_DATE_TIME_FRIENDLY = DateTimeFormat.forPattern("dd MMMM yyyy hh:mm aa");
    private static final DateTimeFormatter DTF_DATE = DateTimeFormat.forPattern("MMMM dd");
    private static final DateTimeFormatter DTF_SERVER_DATE = DateTimeFormat.forPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DTF_SERVER_TIME = DateTimeFormat.forPattern("HH:mm:ss");
    private static final DateTimeFormatter DTF_TIME = DateTimeFormat.forPattern("hh:mm aa");
    private static final DateTimeFormatter DTF_TIME_WITH_SECONDS = DateTimeFormat.forPattern("hh:mm:ss aa");
    private static final DateTimeFormatter DTF_SHARE_DATE = DateTimeFormat.forPattern("dd 'de' MMMM");
    private static final DateTimeFormatter DTF_VEHICLE_SERVICE = DateTimeFormat.forPattern("yyyy-MM");
    private static final DateTimeFormatter DTF_SERVICE_DATE = DateTimeFormat.forPattern("MMMM 'del' yyyy");

    /**
     * The fields of value are first reinterpreted as a wall-clock time in fromZone, then converted
     * to toZone. For example, 10:00 with fromZone UTC and toZone UTC-5 prints 05:00, whatever zone
     * value had before.
     */
    public static String dateToString(DateTimeFormatter formatter, DateTimeZone fromZone, DateTimeZone toZone,
                                      DateTime value)
    {
        return formatter.print(value.withZoneRetainFields(fromZone).withZone(toZone));
    }

    public static String parseDateFormat(DateTime value)
    {
        return DTF.print(value);
    }

    public static String parseDateFormatUserFriendly(DateTime value)
    {
        return DTF_FRIENDLY.print(value);
    }

    public static String parseDateDateFormatUserFriendly(DateTime value)
    {
        return DTF_DATE_FRIENDLY.print(value);
    }

    public static String parseDateTimeFormatUserFriendly(DateTime value)
    {
        return DTF_DATE_TIME_FRIENDLY.print(value);
    }

    /**
     * Joda's parseDateTime throws IllegalArgumentException when the text does not match yyyy-MM-dd
     * HH:mm:ss.
     */
    public static DateTime formatDate(String value)
    {
        return DTF.parseDateTime(value);
    }

    public static String parseDateDateFormat(DateTime value)
    {
        return DTF_DATE.print(value);
    }

    public static String parseShareDateFormat(DateTime value)
    {
        return DTF_SHARE_DATE.print(value);
    }

    public static String parseDateTimeFormat(DateTime value)
    {
        return DTF_TIME.print(value);
    }

    public static String parseDateServerFormat(DateTime value)
    {
        return DTF_SERVER_DATE.print(value);
    }

    public static DateTime formatDateServer(String value)
    {
        return DTF_SERVER_DATE.parseDateTime(value);
    }

    public static DateTime formatYearMonthDate(String value)
    {
        return DTF_VEHICLE_SERVICE.parseDateTime(value);
    }

    public static String parseDateTimeServerFormat(DateTime value)
    {
        return DTF_SERVER_TIME.print(value);
    }

    public static String parseDateTimeWithSecondsFormat(DateTime value)
    {
        return DTF_TIME_WITH_SECONDS.print(value);
    }

    public static String parseYearMonth(DateTime value)
    {
        return DTF_SERVICE_DATE.print(value);
    }

    /**
     * Only a time is parsed, so the date part takes Joda's default of 1970-01-01.
     */
    public static DateTime formatDateTime(String value)
    {
        return DTF_SERVER_TIME.parseDateTime(value);
    }

    public static int pxToDp(Context context, int px)
    {
        // The scale factor is xdpi divided by 160 (DENSITY_DEFAULT). With an xdpi of 320 the
        // factor is 2, so 100 px gives 50 dp, and Math.round rounds to the nearest whole dp.
        return Math.round(px / (context.getResources().getDisplayMetrics().xdpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    public static int dpToPx(Context context, int dp)
    {
        // Uses the same xdpi/160 factor as pxToDp. With an xdpi of 320, 10 dp gives 20 px.
        return Math.round(dp * (context.getResources().getDisplayMetrics().xdpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    public static boolean isEmailValid(String email)
    {
        Pattern pattern;
        Matcher matcher;
        pattern = Patterns.EMAIL_ADDRESS;
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * The expression is compiled on every call, and matches() requires the whole value to fit, not
     * just a substring.
     */
    public static boolean isRegexValid(String expression, String value)
    {
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }

    public static ArrayList<LatLng> coordinatesForCircle(LatLng center, double radius, int circlePoints)
    {
        ArrayList<LatLng> coordinates = new ArrayList<>();
        // The angular step between points. For example, 4 points give a step of 90°, producing
        // bearings 0, 90, 180, 270 and 360.
        double angle = (360.0 / circlePoints);
        // Produces circlePoints + 1 points, so the last point, at 360°, repeats the first and
        // closes the ring.
        for (int i = 0; i < (circlePoints + 1); i++)
        {
            coordinates.add(pointAtDegree(center, radius, i * angle));
        }
        return coordinates;
    }

    /**
     * Returns the point at distance radius from center along a bearing of degree, measured
     * clockwise from north; radius must use the same unit as WGS84_MEAN_RADIUS. dr is the angular
     * distance in radians. lat stays in radians until the return, while lon is converted to
     * degrees inline. The longitude is not wrapped into the -180 to 180 range.
     */
    private static LatLng pointAtDegree(LatLng center, double radius, double degree)
    {
        // 6371008.771415059 is the mean Earth radius in meters
        double lat1 = center.latitude * Math.PI / 180,
                dr = radius / MapParameters.WGS84_MEAN_RADIUS,
                radial = degree * Math.PI / 180,
                lat = Math.asin(Math.sin(lat1) * Math.cos(dr) + Math.cos(lat1) * Math.sin(dr) * Math.cos(radial)),
                lon = center.longitude + Math.atan2(Math.sin(radial) * Math.sin(dr) * Math.cos(lat1),
                        Math.cos(dr) - Math.sin(lat1) * Math.sin(lat)) * 180 / Math.PI;

        return new LatLng(lat * 180 / Math.PI, lon);
    }

    public static boolean checkCreditCard(String cardNumberStr)
    {
        int sum = 0;
        boolean alternate = false;
        // Walks the digits from the rightmost one; every second digit from the right is doubled.
        for (int i = cardNumberStr.length() - 1; i >= 0; i--)
        {
            // Each character is parsed on its own, so any non-digit, including a space or dash,
            // throws NumberFormatException.
            int n = Integer.parseInt(cardNumberStr.substring(i, i + 1));
            if (alternate)
            {
                n *= 2;
                if (n > 9)
                {
                    // Equivalent to subtracting 9 from a two-digit product. For example, 7 doubled
                    // is 14, which becomes 4 + 1 = 5.
                    n = (n % 10) + 1;
                }
            }
            sum += n;
            alternate = !alternate;
        }
        // For example, with "18" the 8 adds 8 and the 1 doubles to 2, giving a sum of 10, which is
        // valid. An empty string gives a sum of 0 and also passes.
        return (sum % 10 == 0);
    }

    public static String getCurrencyFormat(double value)
    {
        // Uses the currency and symbol of the device's default locale.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        return format.format(value);
    }
}
