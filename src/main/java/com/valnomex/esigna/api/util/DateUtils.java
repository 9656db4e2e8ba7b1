/*
 * Static date helpers built on SimpleDateFormat, with a new formatter for each call. The parse
 * methods return null on a ParseException, and the format methods return "" on any exception, such
 * as a bad pattern. The pattern fields are public and mutable, and formatDate(Date) can replace
 * dashDateTimeFormat from the server property defaultDatetimeFormat, which changes the output of
 * later callers that read that field.
 */
package com.valnomex.esigna.api.util;

import com.valnomex.esigna.api.config.PropertiesManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils
{
    private static final EsignaLogger log = EsignaLogger.getLogger2(DateUtils.class.getName());
    /**
     * H is an unpadded 0–23 hour, so five past nine in the morning prints as 9:05:00.
     */
    public static String dateTimeFormat = "dd/MM/yyyy H:mm:ss";
    public static String dashDateTimeFormat = "dd-MM-yyyy H:mm:ss";
    public static String isoDateTimeFormat = "yyyy-MM-dd H:mm:ss";
    /**
     * The quoted T is literal, and Z appends a numeric zone offset such as +0100.
     */
    public static String isoZoneDateTimeFormat = "yyyy-MM-dd\'T\'H:mm:ssZ";
    public static String isoDateFormat = "yyyy-MM-dd\'T\'H:mm:ss";
    public static String shortYearDateTimeFormat = "dd/MM/yy H:mm:ss";
    private static String longDateFormat = "d MMMM yyyy";
    private static String dayMonthFormat = "d MMMM";

    public DateUtils() {
    }

    /**
     * SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of failing,
     * and text after a parsed prefix is ignored.
     */
    public static Date parseDate(String sDate, String format) {
        Date dt = null;

        try {
            String defaultDateTimeFormat = PropertiesManager.getProperty("server", "defaultDateFormat");
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            dt = formatter.parse(sDate);
        } catch (ParseException e) {
            dt = null;
        }

        return dt;
    }

    public static Date parseDate(String sDate, String format, boolean dashTimes) {
        Date dt = null;

        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            dt = formatter.parse(sDate);
        } catch (ParseException e) {
            dt = null;
        }

        return dt;
    }

    public static String formatDate(Date dat) {
        String sDate = "";

        try {
            // When the property is set, it overwrites the shared static field, so formatDate(Date,
            // boolean) and TraceLog.start then use that pattern for the rest of the JVM's life.
            String defaultDateTimeFormat = PropertiesManager.getProperty("server", "defaultDatetimeFormat");
            if (defaultDateTimeFormat != null) {
                dashDateTimeFormat = defaultDateTimeFormat;
            }

            SimpleDateFormat formatter = new SimpleDateFormat(dashDateTimeFormat);
            sDate = formatter.format(dat);
        } catch (Exception e) {
            sDate = "";
        }

        return sDate;
    }

    public static String formatDate(Date dat, boolean dashTimes) {
        String sDate = "";

        try {
            // Uses whatever dashDateTimeFormat currently holds, which may be the value an earlier
            // formatDate(Date) call stored.
            SimpleDateFormat formatter = new SimpleDateFormat(dashDateTimeFormat);
            sDate = formatter.format(dat);
        } catch (Exception e) {
            sDate = "";
        }

        return sDate;
    }

    public static String formatDate(Date dat, String formats) {
        String sDate = "";

        try {
            SimpleDateFormat formatter = new SimpleDateFormat(formats);
            sDate = formatter.format(dat);
        } catch (Exception e) {
            sDate = "";
        }

        return sDate;
    }

    public static Date parseDate2(String sDate, String format, boolean dashTimes) {
        Date dt = null;

        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            dt = formatter.parse(sDate);
        } catch (ParseException e) {
            dt = null;
        }

        return dt;
    }

    public static String formatDateSpanish(Date dat, String format) {
        String sDate = "";

        try {
            // The es-ES locale makes month and day name fields such as MMMM print in Spanish;
            // numeric fields are unchanged.
            SimpleDateFormat formatter = new SimpleDateFormat(format, new Locale("es", "ES"));
            sDate = formatter.format(dat);
        } catch (Exception e) {
            sDate = "";
        }

        return sDate;
    }
}
