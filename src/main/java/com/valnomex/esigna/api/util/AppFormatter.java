/*
 * Converts between Date and String with SimpleDateFormat, using the public static pattern strings
 * declared here. Three of those patterns (DATE_FORMAT_DMY, DATETIME_FORMAT_DMYHMS,
 * TIME_FORMAT_HMS) can be overwritten from the "server" properties before use, so the active
 * pattern is shared mutable state that persists across calls. Formatting methods return an empty
 * string when anything inside their try throws. Parsing methods return null only on
 * ParseException. Overloads taking a boolean skip the properties reload when it is false and use
 * whatever pattern is currently held. The locale-aware variants build a Locale from strings such
 * as "es" or "ca_ES", and can replace month names with lists read from the "appFormatter"
 * properties.
 */
package com.valnomex.esigna.api.util;

import com.valnomex.esigna.api.config.PropertiesManager;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Clase de formateo de datos, es una clase estática, no hay que instanciar ningún objeto :-).
 */

public class AppFormatter {

    /**
     * Not final: setDefaultDateFormat overwrites it whenever "defaultDateFormat" is set, and the
     * new value stays for every later call, including the overloads that skip the reload.
     */
    public static String DATE_FORMAT_DMY = "dd-MM-yyyy";
    /**
     * The single-letter fields give unpadded output, so 08:05:03 prints as "8:5:3". The
     * "defaultTimeFormat" property replaces this value.
     */
    public static String TIME_FORMAT_HMS = "H:m:s";
    public static String TIME_FORMAT_HM="H:mm";
    public static String TIME_FORMAT_HHMM="HH:mm";
    public static String DATETIME_FORMAT_DMYHMS_BSEP = "dd/MM/yyyy H:mm:ss";
	public static String DATETIME_FORMAT_DMYHM_BSEP = "dd/MM/yyyy H:mm";
	public static String DATETIME_FORMAT_DMY_BSEP = "dd/MM/yyyy";
    public static String DATETIME_FORMAT_YMD_BSEP = "yyyy/MM/dd";
    public static String DATETIME_FORMAT_YMDHMS_BSEP = "yyyy/MM/dd H:mm:ss";
    public static String DATETIME_FORMAT_YMDHHMS_BSEP = "yyyy/MM/dd HH:mm:ss";
    public static String DATETIME_FORMAT_YMDHM_BSEP = "yyyy/MM/dd H:mm";
    /**
     * Replaced by the "defaultDatetimeFormat" property through setDefaultDatetimeFormat, and read
     * by both formatDatetime(Date) overloads.
     */
    public static String DATETIME_FORMAT_DMYHMS = "dd-MM-yyyy H:mm:ss";
    public static String DATETIME_FORMAT_YMDHMS = "yyyy-MM-dd H:mm:ss";
    public static String DATETIME_FORMAT_YMD_GUION = "yyyy-MM-dd";
    public static String DATETIME_FORMAT_NUMBER = "yyyyMMddHHmmss";
    public static String DATETIME_FORMAT_NOSEP ="yyyyMMddHmmss";
    public static String DATETIME_FORMAT_YMDHMS_NOSEP = "yyyyMMdd H:mm:ss";    
    public static String DATETIME_FORMAT_YMD_NOSEP = "yyyyMMdd";    
    public static String DATETIME_FORMAT_XML_SCHEME = "yyyy-MM-dd'T'H:mm:ssZ";    //2005-05-17T8:28:18+0000
    public static String DATETIME_FORMAT_XML_SCHEME2 = "yyyy-MM-dd'T'H:mm:ss";    //2005-05-17T8:28:18

    public static String DATETIME_FORMAT_DMY_NOSEP="ddMMyyyy";
    public static String DATETIME_FORMAT_DMYHMS_BSEP2 = "dd/MM/yy H:mm:ss";
    public static String DATETIME_FORMAT_DMYHM="ddMMyyyyHmm";
    public static String DATETIME_FORMAT_DMYHMSE ="ddMMyyyyHmmss";
	
    // para formateado de fechas americanas
	public static String DATETIME_FORMAT_MDY ="MM/dd/yyyy";
	
    // LOCALIDADES
	public static String LOCALE_CATALAN 		="ca_ES";
	public static String LOCALE_CASTELLANO 		="es";
	
	// para formateado de fecha a texto
	public static String DATE_FORMAT_TEXT 						= "dd MMMM yyyy";
	public static String DATE_FORMAT_FULL_TEXT 				= "d MMMM yyyy";
	/**
	 * Holds the same string as DATE_FORMAT_FULL_TEXT, so either constant selects the long-text
	 * branch of formatDate(Date, String, String). The same holds for the DM pair below.
	 */
	public static String DATE_FORMAT_FULL_TEXT_APOSTROPHE = AppFormatter.DATE_FORMAT_FULL_TEXT;
	public static String DATE_FORMAT_DM_TEXT 					= "d MMMM";
	public static String DATE_FORMAT_DM_TEXT_APOSTROPHE     = AppFormatter.DATE_FORMAT_DM_TEXT;
	public static String DATE_FORMAT_MY_TEXT 					= "MMMM yyyy";

    /**
     * A null property leaves the current value untouched, so the last configured pattern survives
     * until another non-null value arrives.
     */
    private static void setDefaultDateFormat() {
		String f = PropertiesManager.getProperty("server", "defaultDateFormat");
        if (f != null) DATE_FORMAT_DMY = f;
	}

    private static void setDefaultDatetimeFormat() {
		String f = PropertiesManager.getProperty("server", "defaultDatetimeFormat");
		if (f != null) DATETIME_FORMAT_DMYHMS = f;
	}

    private static void setDefaultTimeFormat() {
		String f = PropertiesManager.getProperty("server", "defaultTimeFormat");
        if (f != null) TIME_FORMAT_HMS=f;

	}

	/**
	 * Reloads the date pattern on each call. A null date or an invalid configured pattern ends in
	 * the catch and returns "".
	 */
	public static String formatDate(Date fec){
		String rtn = "";
		try{
            AppFormatter.setDefaultDateFormat();
    		SimpleDateFormat sdf = new SimpleDateFormat(AppFormatter.DATE_FORMAT_DMY);
    		rtn = sdf.format(fec);
		}catch(Exception e){
			rtn="";
		}
		return rtn;
	}

	/**
	 * With false, no properties are read and the pattern last stored in DATE_FORMAT_DMY is used.
	 */
	public static String formatDate(Date fec,boolean setDefaultFromProperties){
		String rtn = "";
		try{
            if (setDefaultFromProperties) AppFormatter.setDefaultDateFormat();
            SimpleDateFormat sdf = new SimpleDateFormat(AppFormatter.DATE_FORMAT_DMY);
            rtn = sdf.format(fec);
		}catch(Exception e){
			rtn="";
		}
		return rtn;
	}

	public static Date getDate(String fec){
		// DATE_FORMAT_DMY is reloaded before it is read, so a configured pattern takes effect
		// on this call.
		AppFormatter.setDefaultDateFormat();
		return AppFormatter.getDate(fec,DATE_FORMAT_DMY);
	}

	/**
	 * The date is parsed with the pattern passed in. The reload only refreshes the shared
	 * DATE_FORMAT_DMY and does not affect this result. The parser is lenient by default, so
	 * "32-01-2024" with "dd-MM-yyyy" rolls over to 1 February. Only ParseException is caught, so a
	 * null string or an invalid pattern propagates its exception.
	 */
	public static Date getDate(String fec, String format){
		Date rtn=null;
		try {
            AppFormatter.setDefaultDateFormat();
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            rtn = sdf.parse(fec);
		} catch (ParseException e) {
			rtn=null;
		}
		return rtn;
	}

    public static Date getDate(String fec, String format,boolean setDefaultFromProperties){
		Date rtn=null;
		try {
            if (setDefaultFromProperties) AppFormatter.setDefaultDateFormat();
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            rtn = sdf.parse(fec);
		} catch (ParseException e) {
			rtn=null;
		}
		return rtn;
	}

	/**
	 * Uses TIME_FORMAT_HMS after reloading it, so a configured pattern applies immediately. On
	 * failure it returns "" even though rtn starts as null.
	 */
	public static String formatTime(Date fec){
		String rtn = null;
		try{
            AppFormatter.setDefaultTimeFormat();
    		SimpleDateFormat sdf = new SimpleDateFormat(AppFormatter.TIME_FORMAT_HMS);
    		rtn = sdf.format(fec);
		}catch(Exception e){
			rtn="";
		}
		return rtn;
	}

	public static String formatTime(Date fec,boolean setDefaultFromProperties){
		String rtn = null;
		try{
            if (setDefaultFromProperties) AppFormatter.setDefaultTimeFormat();
            SimpleDateFormat sdf = new SimpleDateFormat(AppFormatter.TIME_FORMAT_HMS);
            rtn = sdf.format(fec);
		}catch(Exception e){
			rtn="";
		}
		return rtn;
	}

    /**
     * Reloads TIME_FORMAT_HMS but formats with TIME_FORMAT_HM, which the setters never touch. For
     * example, 08:05 gives "8:05".
     */
    public static String formatTimeMin(Date fec){
		String rtn = null;
		try{
            AppFormatter.setDefaultTimeFormat();
    		SimpleDateFormat sdf = new SimpleDateFormat(AppFormatter.TIME_FORMAT_HM);
    		rtn = sdf.format(fec);
		}catch(Exception e){
			rtn="";
		}
		return rtn;
	}

    public static String formatTimeMin(Date fec,boolean setDefaultFromProperties){
		String rtn = null;
		try{
            if (setDefaultFromProperties) AppFormatter.setDefaultTimeFormat();
    		SimpleDateFormat sdf = new SimpleDateFormat(AppFormatter.TIME_FORMAT_HM);
    		rtn = sdf.format(fec);
		}catch(Exception e){
			rtn="";
		}
		return rtn;
	}

    /**
     * HH pads the hour to two digits on a 24-hour clock: 08:05 gives "08:05" and 20:05 gives
     * "20:05".
     */
    public static String formatTime24HMin(Date fec){
		String rtn = null;
		try{
            AppFormatter.setDefaultTimeFormat();
    		SimpleDateFormat sdf = new SimpleDateFormat(AppFormatter.TIME_FORMAT_HHMM);
    		rtn = sdf.format(fec);
		}catch(Exception e){
			rtn="";
		}
		return rtn;
	}

    public static String formatTime24HMin(Date fec,boolean setDefaultFromProperties){
		String rtn = null;
		try{
            if (setDefaultFromProperties) AppFormatter.setDefaultTimeFormat();
    		SimpleDateFormat sdf = new SimpleDateFormat(AppFormatter.TIME_FORMAT_HHMM);
    		rtn = sdf.format(fec);
		}catch(Exception e){
			rtn="";
		}
		return rtn;
	}

    public static String formatDatetime(Date fec) {
        String rtn = null;
        try {
            AppFormatter.setDefaultDatetimeFormat();
            SimpleDateFormat sdf = new SimpleDateFormat(AppFormatter.DATETIME_FORMAT_DMYHMS);
            rtn = sdf.format(fec);
        } catch (Exception e) {
            rtn = "";
        }
        return rtn;
    }

    public static String formatDatetime(Date fec,boolean setDefaultFromProperties) {
        String rtn = null;
        try {
            if (setDefaultFromProperties) AppFormatter.setDefaultDatetimeFormat();
            SimpleDateFormat sdf = new SimpleDateFormat(AppFormatter.DATETIME_FORMAT_DMYHMS);
            rtn = sdf.format(fec);
        } catch (Exception e) {
            rtn = "";
        }
        return rtn;
    }

	/**
	 * Reads no properties. It uses the given pattern with the JVM default locale and time zone.
	 */
	public static String formatDatetime(Date fec, String format) {
        String rtn = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            rtn = sdf.format(fec);
        } catch (Exception e) {
            rtn = "";
        }
        return rtn;
    }

	public static String formatDatetime(Date fec, String format, String locale) {
        String rtn = null;
        try {
        	// Language and country come from the same string, e.g. "es" gives language "es" and
        	// country "ES", and "ca_ES" is split at the underscore.
        	SimpleDateFormat sdf = new SimpleDateFormat(format, toLocale(locale));
        	// Only "es", in any case, gets the peninsular Spanish zone (+1 in winter, +2 in summer).
        	// Other locales use the JVM default zone.
        	if(locale.toLowerCase().equals(LOCALE_CASTELLANO))
        		sdf.setTimeZone(TimeZone.getTimeZone("Europe/Madrid"));
            rtn = sdf.format(fec);
        } catch (Exception e) {
            rtn = "";
        }
        return rtn;
	}

    /**
     * Behaves like getDate(String, String): the given pattern decides the parse, and the reload
     * only refreshes DATE_FORMAT_DMY.
     */
    public static Date getDatetime(String fec, String format) {
        Date rtn = null;
        try {
            AppFormatter.setDefaultDateFormat();
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            rtn = sdf.parse(fec);
        } catch (ParseException e) {
            rtn = null;
        }
        return rtn;
    }
    public static Date getDatetime(String fec, String format,boolean setDefaultFromProperties) {
        Date rtn = null;
        try {
            if (setDefaultFromProperties) AppFormatter.setDefaultDateFormat();
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            rtn = sdf.parse(fec);
        } catch (ParseException e) {
            rtn = null;
        }
        return rtn;
    }

    /**
     * The Spanish locale is fixed here, so text fields such as MMMM produce Spanish month names
     * whatever the JVM default is.
     */
    public static String formatDate(Date fec, String format){
		String rtn = null;
		try{
            SimpleDateFormat sdf = new SimpleDateFormat(format, new Locale("es", "ES"));
            rtn = sdf.format(fec);
		}catch(Exception e){
			rtn="";
		}
		return rtn;
	}

    /**
     * Only when the format equals one of the full-text or day-month constants is it replaced by a
     * pattern and a month list looked up under "appFormatter" for the given locale. Any other
     * format keeps its pattern and goes straight to toLocale.
     */
    public static String formatDate(Date fec, String format, String locale){
		String rtn = null;
        SimpleDateFormat sdf = null;
        String symbols = null;
        String[] monthSymbol = null;
        DateFormatSymbols dfs = null;
        try {
            // si formato es de fecha larga
            if (format.equals(DATE_FORMAT_FULL_TEXT) || format.equals(DATE_FORMAT_FULL_TEXT_APOSTROPHE)) {

                format = PropertiesManager.getProperty("appFormatter"
                                                           ,"formatFullText"
                                                           ,locale);
                symbols = PropertiesManager.getProperty("appFormatter"
                                                        ,"article_month"
                                                        ,locale);
            }
            // si formato es de fecha díames (example agost)
            else if (format.equals(DATE_FORMAT_DM_TEXT) || format.equals(DATE_FORMAT_DM_TEXT_APOSTROPHE)) {

                format = PropertiesManager.getProperty("appFormatter"
                                                           ,"formatDM"
                                                           ,locale);
                symbols = PropertiesManager.getProperty("appFormatter"
                                                        ,"article_month2"
                                                        ,locale);
            }

            if (symbols != null && !symbols.equals("")) {

                // The comma-separated list is used as month names in order, with the first entry
                // standing for January.
                monthSymbol = symbols.split(",");

                // A DateFormatSymbols built without a locale takes the JVM default locale for
                // everything except the months set next, such as weekday names.
                dfs = new DateFormatSymbols();
                dfs.setMonths(monthSymbol);

                sdf = new SimpleDateFormat(format, dfs);
            }
            else sdf = new SimpleDateFormat(format, toLocale(locale));

            rtn = sdf.format(fec);
		}catch(Exception e){
			rtn="";
		}
		return rtn;
	}

	/**
	 * Splits at underscores. "ca_ES" gives language "ca" and country "ES", and any third part is
	 * ignored. A string without an underscore is reused for both fields, so "en" gives en_EN.
	 */
	private static Locale toLocale(String locale) {
		String[] parts = locale.split("_");
		if (parts.length > 1) return new Locale(parts[0].toLowerCase(), parts[1].toUpperCase());
		return new Locale(locale.toLowerCase(), locale.toUpperCase());
	}

	/**
	 * Blank or whitespace-only input gives 0. Otherwise parseDouble, which tolerates surrounding
	 * spaces, turns " 3.5 " into 3.5. Non-numeric text throws NumberFormatException, and null
	 * throws at trim.
	 */
	public static double getNumber(String number){
		double rtn=0;
		if(number.trim().equals("")) rtn=0;
		else rtn=Double.parseDouble(number);
		return rtn;
	}
	
}
