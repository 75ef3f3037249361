package com.nortaro.aga.common.utils;

import com.nortaro.aga.common.model.objects.IModelConstants;
import com.nortaro.aga.common.xml.IXMLer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;

public class DateUtils {

    /**
     * SimpleDateFormat is not thread safe, so every method using these shared formats is
     * synchronized on the class.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy hh:mm aaa"); // example: 06/29/2011 03:24 PM
    public static final SimpleDateFormat DATE_ONLY_FORMAT = new SimpleDateFormat("MM/dd/yyyy"); // example: 06/29/2011

    /**
     * Uses the JVM default time zone; the fixed-timezone variant below uses UTC.
     */
    public static final SimpleDateFormat DATE_17_DIGITS_FORMAT = new SimpleDateFormat("yyyyMMddHHmmssSSS"); // example: 20120229140013012 (i.e., Feb 29, 2012 at 14:00:13.012)

    public static final SimpleDateFormat DATE_17_DIGITS_FORMAT_FIXED_TIMEZONE = new SimpleDateFormat("yyyyMMddHHmmssSSS"); // example: 20120229140013012 (i.e., Feb 29, 2012 at 14:00:13.012)

    static {
        DATE_17_DIGITS_FORMAT_FIXED_TIMEZONE.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public static synchronized String getDate17Digits(Date date) {
        return DATE_17_DIGITS_FORMAT_FIXED_TIMEZONE.format(date);
    }

    public static synchronized String getDate17DigitsWithDefaultTimezone(Date date) {
        return DATE_17_DIGITS_FORMAT.format(date);
    }

    /**
     * Prints the available time zones with their offsets and the current date in both 17 digit formats
     * @param args
     */
    public static void main(String[] args) {
        final Date date = new Date();
        String[] TimeZoneIds = TimeZone.getAvailableIDs();
        for (int i = 0; i < TimeZoneIds.length; i++) {
            final TimeZone tz = TimeZone.getTimeZone(TimeZoneIds[i]);
            // The int 1 equals TimeZone.LONG, the full display name.
            final String tzName = tz.getDisplayName(tz.inDaylightTime(date), 1);

            System.out.print(TimeZoneIds[i] + ":   ");

            final int rawOffset = tz.getRawOffset();
            // Integer division truncates toward zero, so -5:30 shows hour -5 and minute 30 from
            // the abs.
            final int hour = rawOffset / (60 * 60 * 1000);
            final int minute = Math.abs(rawOffset / (60 * 1000)) % 60;

            System.out.println(tzName + " " + hour + ":" + minute);
        }

        final Date now = new Date();
        System.out.println(getDate17Digits(now));

        System.out.println(getDate17DigitsWithDefaultTimezone(now));
    }


    public static String currentTimeString() {
        return dateTimeString(new Date(), null);
    }

    public static String currentDateOnlyString() {
        return dateOnlyString(new Date());
    }

    public static synchronized Date parseDate(String date) throws ParseException {
        if (org.apache.commons.lang3.StringUtils.isBlank(date)) return null;
        // Only the pattern is reused; parsing goes through commons-lang, not the shared formatter.
        return org.apache.commons.lang3.time.DateUtils.parseDate(date, new String[]{DATE_FORMAT.toPattern()});
    }

    public static synchronized Date parseDateOnly(String date) throws ParseException {
        if (org.apache.commons.lang3.StringUtils.isBlank(date)) return null;
        return org.apache.commons.lang3.time.DateUtils.parseDate(date, new String[]{DATE_ONLY_FORMAT.toPattern()});
    }

    public static synchronized Date parse17DigitDate(String date) throws ParseException {
        if (org.apache.commons.lang3.StringUtils.isBlank(date)) return null;
        // Parses in the default time zone, matching getDate17DigitsWithDefaultTimezone rather than
        // getDate17Digits.
        return org.apache.commons.lang3.time.DateUtils.parseDate(date, new String[]{DATE_17_DIGITS_FORMAT.toPattern()});
    }

    public static synchronized String dateTimeString(Date date, SimpleDateFormat format) {
        if (date == null) return "";
        if (format == null) {
            format = DATE_FORMAT;
        }
        return format.format(date);
    }

    public static synchronized String dateOnlyString(Date date) {
        if (date == null) return "";
        return DATE_ONLY_FORMAT.format(date);
    }

    /**
     * Gets the <code>Date</code> from the input <code>Date</code> offset by the specified amount (i.e., can be negative).
     * @param date The <code>Date</code> to offset.
     * @param increments The <code>DateIncrement</code>s containing the field and amount to modify by.
     * @return A Date representing the offset amount.
     */
    public static Date fromDate(Date date, DateIncrement... increments) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return fromDate(cal, increments);
    }

    /**
     * Gets the <code>Date</code> set in the input <code>Calendar</code> offset by the specified amount (i.e., can be negative).
     * @param cal A <code>Calendar</code> with the date set to offset.
     * @param increments The <code>DateIncrement</code>s containing the field and amount to modify by.
     * @return A <code>Date</code> representing the offset amount.
     */
    public static Date fromDate(Calendar cal, DateIncrement... increments) {
        for (DateIncrement incr : increments) {
            // Amounts may be negative; the passed Calendar is modified in place.
            cal.add(incr.getField(), incr.getAmount());
        }
        return cal.getTime();
    }

    // Atomically adjusted by getUniqueDate()
    private static volatile long lastMS = 0;

    /** Return a Date whose time is strictly greater than that of any Date previously returned by this method.
     *
     * @return a Date instance guaranteed to be unique. Date#getTime will be increasing over time and may not even
     *         be the same as the system time.
     */
    public static synchronized Date getUniqueDate() {
        long ms = System.currentTimeMillis();
        // When the clock has not advanced or went back, steps one millisecond past the last value,
        // e.g. two calls at 1000 give 1000 then 1001.
        lastMS = ms > lastMS ? ms : lastMS + 1;
        return new Date(lastMS);
    }

    public static TimestampFlag readTimestampFlag(String timestampPath, IXMLer xmlService) throws FileNotFoundException, IOException {
        return readTimestampFlag(timestampPath, xmlService, null, null);
    }

    private static TimestampFlag readTimestampFlag(String timestampPath, IXMLer xmlService, Integer attempt, Exception toThrow) throws IOException {
        File f = new File(timestampPath);
        // Attempts 0, 1 and 2 run; the third failure reaches the throw with that exception as
        // cause.
        attempt = (attempt == null) ? 0 : attempt;

        // try to read the time a few times in case we get a file writing error
        if (attempt < 3) {
            try {
                InputStream istream = null;
                try {
                    istream = new FileInputStream(f);
                    return (TimestampFlag) xmlService.fromXML(istream);
                } finally {
                    IOUtils.closeQuietly(istream);
                }
            } catch (Exception e) {
                // let it try again
                attempt++;
                try {
                    // Half-second pause between attempts; an interrupt only shortens it.
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                }
                return readTimestampFlag(timestampPath, xmlService, attempt, e);
            }
        }

        throw new IOException("attempted to read " + timestampPath + " 3 times", toThrow);
    }

    public static void writeTimestampFlag(IModelConstants.Component component, String path, IXMLer xmlService) throws IOException {
        TimestampFlag flag = new TimestampFlag(component, path);
        writeTimestampFlag(flag, xmlService, null, null);
    }

    public static void writeTimestampFlag(TimestampFlag flag, IXMLer xmlService) throws IOException {
        writeTimestampFlag(flag, xmlService, null, null);
    }

    private static void writeTimestampFlag(TimestampFlag flag, IXMLer xmlService, Integer attempt, Exception toThrow) throws IOException {
        File f = new File(flag.getAbsolutePath());
        attempt = (attempt == null) ? 0 : attempt;

        // try to write the time a few times in case we get a file writing error
        if (attempt < 3) {
            try {
                OutputStream ostream = null;
                try {
                    ostream = new FileOutputStream(f);
                    xmlService.toXML(flag, ostream);
                } finally {
                    IOUtils.closeQuietly(ostream);
                }
                return;  // this is the place the method will complete.
            } catch (Exception e) {
                // let it try again
                attempt++;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                }
                // The recursive call throws after the last attempt, so reaching return means a
                // write succeeded.
                writeTimestampFlag(flag, xmlService, attempt, e);
                return;
            }
        }

        throw new IOException("attempted to write 3 times", toThrow);
    }

}
