package com.valnomex.esigna.api.logging;

import org.apache.log4j.Level;

/**
 * Añadir mas labels para crear ordenes de log diferentes
 */
public class XLevel extends Level {

    /**
     * Just below log4j's DEBUG (10000), so TRACE is finer than DEBUG.
     */
    public static final int TRACE_INT = 9999;
    /**
     * Just above log4j's FATAL (50000), so APPLICATION messages pass every threshold except OFF.
     */
    public static final int APPLICATION_INT = 50001;

    /**
     * These must stay declared above TRACE and APPLICATION. Static fields initialize in textual
     * order, so these non-final strings would still be null when the levels are built.
     */
    private static String TRACE_STR = "TRACE";
    private static String APPLICATION_STR = "APPLICATION";

    /**
     * Recibe el valor del nivel, la etiqueta y la prioridad de este
     *
     * @param level
     * @param strLevel
     * @param syslogEquiv
     */
    protected XLevel(int level, String strLevel, int syslogEquiv) {
        super(level, strLevel, syslogEquiv);
    }

    /**
     * Extrae los mensajes indicados en el fichero de log
     */
    public static final XLevel TRACE = new XLevel(TRACE_INT, TRACE_STR, 7);

    public static final XLevel APPLICATION = new XLevel(APPLICATION_INT, APPLICATION_STR, 0);

    /**
     * Pasa un nombre de un nivel XLevel a su nivel equivalente
     *
     * @param sArg el nombre
     * @return el nivel que le corresponde
     */
    public static Level toLevel(String sArg) {
        // Unknown names fall back to APPLICATION rather than to log4j's DEBUG.
        return toLevel(sArg, APPLICATION);
    }

    /**
     * Pasa un nombre de un nivel XLevel a su nivel equivalente
     *
     * @param sArg el nombre
     * @param defaultValue el nivel por defecto
     * @return el nivel que le corresponde o el de por defecto
     */
    public static Level toLevel(String sArg, Level defaultValue) {
        Level rtn = null;

        if (sArg == null) {
            rtn = defaultValue;
        } else {
            // The match ignores case, so "trace" gives TRACE.
            String stringVal = sArg.toUpperCase();

            if (stringVal.equals(TRACE_STR)) {
                rtn = TRACE;
            } else if (stringVal.equals(APPLICATION_STR)) {
                rtn = APPLICATION;
            } else {
                // Standard log4j names are resolved by Level, with the same fallback.
                rtn = Level.toLevel(sArg, defaultValue);
            }
        }

        return rtn;
    }

    /**
     * Pasa un int a un nivel de log
     *
     * @param i el int
     * @return el nivel que se asocia al valor
     * @exception IllegalArgumentException
     */
    public static Level toLevel(int i) throws IllegalArgumentException {
        Level rtn = null;

        switch (i) {
        case TRACE_INT:
            rtn = TRACE;
            break;

        case APPLICATION_INT:
            rtn = APPLICATION;
            break;

        default:
            // Any other int goes to log4j's own mapping.
            rtn = Level.toLevel(i);
        }

        return rtn;
    } // toLevel
}
