/*
 * Formatting helpers for weather display: a degree suffix for numbers, ISO-8601 date-time text
 * rewritten into a caller's pattern, and word capitalization. getFormatFromISO parses with
 * SimpleDateFormat. When the pattern has a zone letter on API 26 or later, it defers to
 * getFormatFromISO_CorrectTimezone, which formats with java.time and splices in a short zone name
 * found from the offset. getPatternParts cuts the zone letters out of the pattern for that step.
 * Parse failures give "ERR".
 */
package com.lannebex.aeris.util;

import android.annotation.TargetApi;
import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class WeatherUtil
{
    public static String appendDegree(Number val)
    {
        // A null number shows as "N/A"; otherwise 72 becomes "72°".
        if (null == val) {
            return "N/A";
        }

        return val.toString() + "\u00B0";
    }

    public static String getFormatFromISO(String iso8601date, String format)
    {

        // The input pattern has no zone, so any offset at the end of the text is ignored and the
        // time is read in the device's default zone.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date inputDate;
        String result;
        try {
            // Matches 'z' in either case, so both z and Z patterns take the java.time path on API
            // 26+.
            if (format.toLowerCase().contains("z") && Build.VERSION.SDK_INT >= 26) {
                result = getFormatFromISO_CorrectTimezone(iso8601date, format);
            }
            else {
                inputDate = inputFormat.parse(iso8601date);
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
                result = sdf.format(inputDate);
            }
        }
        catch (ParseException e) {
            result = "ERR";
        }

        return result;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static String getFormatFromISO_CorrectTimezone(String iso8601date, String format)
    {
        String result;
        try {
            String[] formatParts = getPatternParts(format);
            // The text must carry an offset such as +02:00; text without one throws, giving "ERR".
            ZonedDateTime zonedDateTime = ZonedDateTime.parse(iso8601date);

            int offset = zonedDateTime.getOffset().getTotalSeconds();
            // The offset in seconds is scaled to milliseconds, e.g. -18000 s gives -18000000 ms.
            // The first zone ID with that raw offset supplies the standard-time short name; if no
            // ID matches, strings[0] throws and the result is "ERR".
            String[] strings = TimeZone.getAvailableIDs(offset * 1000);
            TimeZone timeZone = TimeZone.getTimeZone(strings[0]);
            String displayTimeZone = timeZone.getDisplayName(false, TimeZone.SHORT);
            // The zone name goes where the zone letters were, with part 0 formatted before it and
            // part 1, if any, after it.
            result = zonedDateTime.format(DateTimeFormatter.ofPattern(formatParts[0])) + displayTimeZone;
            if (formatParts.length > 1) {
                result += zonedDateTime.format(DateTimeFormatter.ofPattern(formatParts[1]));
            }
        }
        catch (Exception ex) {
            result = "ERR";
        }
        return result;
    }

    /**
     * Splits pattern string around its time zone part, so it can be removed
     * and replaced in the result
     */
    private static String[] getPatternParts(String pattern)
    {
        // Takes the span from the first to the last z or Z. For "h:mm aa z", the span is "z" and
        // the split leaves "h:mm aa ", which becomes "h:mm a " and then yields output like "3:05
        // PM " followed by the zone name.
        String splitString = pattern.substring(pattern.toLowerCase().indexOf("z"),
                                               pattern.toLowerCase().lastIndexOf("z") + 1);

        String[] splitted = pattern.split(splitString);
        for (int i = 0; i < splitted.length; i++) {
            // DateTimeFormatter rejects more than one 'a' pattern letter, so "aa" is narrowed to
            // "a".
            if (splitted[i].contains("aa")) {
                splitted[i] = splitted[i].replace("aa", "a");
            }
        }

        return splitted;
    }

    /**
     * Capitalizes every word, treating spaces and dashes as word delimiters
     */
    public static String capitalize(String input)
    {
        List<WordsCapitalizer.Delimiter> delimiters = new ArrayList<>();

        WordsCapitalizer.Delimiter whitespace = new WordsCapitalizer.Delimiter(WordsCapitalizer.Behavior.CAPITALIZE_AFTER_MARKER, '\u0020');
        WordsCapitalizer.Delimiter dash = new WordsCapitalizer.Delimiter(WordsCapitalizer.Behavior.CAPITALIZE_AFTER_MARKER, '\u002D');
        delimiters.add(whitespace);
        delimiters.add(dash);

        // English locale rules apply whatever the device locale is.
        return (WordsCapitalizer.capitalizeEveryWord(input, delimiters, Locale.ENGLISH));
    }
}
