package com.valnomex.esigna.api.threads;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.PrintStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * Contiene la información para controlar los intervalos en los cuales en ciertos casos tiene que tener más potencia el motor.
 * 
 */
public class WorkingTimeIntervals {

    private static final LogToolbox log = new LogToolbox(WorkingTimeIntervals.class.getName());

    private static List<TimeInterval> intervals;

    private static final DateFormat TIME_PARSER = new SimpleDateFormat("H:mm");
    static {
        // A ParseException here leaves intervals null, which isDateBetween treats as always
        // inside.
        try {
            String intervalsProperty = PropertiesManager.getProperty("threads", "workingTimeIntervals");
            setIntervalsAsString(intervalsProperty);
        } catch (ParseException ex) {
            log.errorWithTrace("", ex);
            intervals = null;
        }
    }

    /**
     * Compara si la fecha está entre cualquiera de los intervalos.
     * 
     * @param d
     *            Fecha para comparar
     * @return Si está en algún intervalo
     */
    public static boolean isDateBetween(Date d) {
        boolean between = false;

        // Si no hay nada, entonces devuelve true
        if ((intervals == null) || intervals.isEmpty()) {
            // With no intervals, every moment counts as inside, so the thread balancer keeps the
            // in-hours ceiling.
            between = true;
        } else {
            for (TimeInterval timeInterval : intervals) {
                if (timeInterval.isDateBetween(d)) {
                    between = true;
                }
            }
        }

        return between;
    }

    /**
     * Indica si la hora actual está dentro de los intervalos.
     * 
     * @return True si es ahora en los intervalos, False en caso contrario.
     */
    public static boolean isNowInside() {
        return isDateBetween(new Date());
    }

    /**
     * The expected format is "H:mm - H:mm" items separated by commas, with spaces around the dash
     * allowed. intervals is replaced only after every item parses, so a ParseException leaves the
     * previous list in place. Blank input sets it to null.
     */
    public static void setIntervalsAsString(String intervalsString) throws ParseException {
        if (StringUtils.isNotBlank(intervalsString)) {
            StringTokenizer tokenizer = new StringTokenizer(intervalsString, ",");
            List<TimeInterval> list = new ArrayList<WorkingTimeIntervals.TimeInterval>(tokenizer.countTokens());

            String[] interval;
            while (tokenizer.hasMoreTokens()) {
                // A token without a dash has no interval[1], so it is reported as a
                // ParseException.
                interval = tokenizer.nextToken().trim().split("\\s*-\\s*");
                if (interval.length < 2) {
                    throw new ParseException("Unparseable interval: " + interval[0], 0);
                }
                list.add(new TimeInterval(TIME_PARSER.parse(interval[0]), TIME_PARSER.parse(interval[1])));
            }

            intervals = list;
        } else {
            intervals = null;
        }
    }

    public static void setIntervals(List<TimeInterval> intervals) {
        WorkingTimeIntervals.intervals = intervals;
    }

    public static List<TimeInterval> getIntervals() {
        return intervals;
    }

    /**
     * Obtiene los intervalos en formato string
     * 
     * @return Intervalos, con hora inicio y hora de fin, ejemplo (8:30 - 12:45). Cada uno terminado en , (coma)
     */
    public static String getIntervalsAsString() {
        String s = "";
        if ((intervals != null) && !intervals.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (TimeInterval in : intervals) {
                sb.append(TIME_PARSER.format(in.getIntervalStart())).append(" - ").append(TIME_PARSER.format(in.getIntervalEnd())).append(", ");
            }

            s = sb.toString();
        }

        return s;
    }

    /**
     * <p>
     * Contiene la información de los datos requeridos para un intervalo concreto.
     * </p>
     * 
     */
    public static class TimeInterval {

        public TimeInterval(Date intervalStart, Date intervalEnd) {
            this.intervalStart = intervalStart;
            this.intervalEnd = intervalEnd;
        }

        public boolean isDateBetween(Date d) {

            // Only hour and minute are kept, set on the cleared calendar date in the default time
            // zone. That is the same day H:mm parsing gives, so the two compare directly. Seconds
            // are dropped: 17:29:59 compares as 17:29.
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);

            Calendar time = Calendar.getInstance();
            time.clear();
            time.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
            time.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));

            Date toDate = time.getTime();

            boolean between;
            // Comparisons are strict, so a minute equal to the start or the end is outside. With
            // 8:30 - 17:30, 8:30 is outside and 8:31 is inside. When start is not before end, the
            // interval wraps midnight: 22:00 - 6:00 holds 23:00 and 5:59. Equal start and end
            // holds every minute except that one.
            if (intervalStart.before(intervalEnd)) {
                between = toDate.after(intervalStart) && toDate.before(intervalEnd);
            } else {
                // Intervalo que cruza la medianoche
                between = toDate.after(intervalStart) || toDate.before(intervalEnd);
            }

            return between;
        }

        public Date getIntervalStart() {
            return intervalStart;
        }

        public void setIntervalStart(Date intervalStart) {
            this.intervalStart = intervalStart;
        }

        public Date getIntervalEnd() {
            return intervalEnd;
        }

        public void setIntervalEnd(Date intervalEnd) {
            this.intervalEnd = intervalEnd;
        }

        private Date intervalStart;
        private Date intervalEnd;

    }

    public static void main(String[] args) throws ParseException {

        // Since both bounds are exclusive, 17:30 itself falls in neither of these two intervals.
        setIntervalsAsString("8:30 - 17:30, 17:30 - 8:30");

        // Fechas para evaluar
        Date[] dates = new Date[3];
        dates[0] = TIME_PARSER.parse("6:00");
        dates[1] = new Date();
        dates[2] = TIME_PARSER.parse("20:00");

        // Resultado de la evaluación
        PrintStream out = System.out;

        // Evalua cada fecha contra los intervalos almacenados
        for (TimeInterval interval : intervals) {
            for (Date d : dates) {
                out.println(TIME_PARSER.format(d) + " is between " + TIME_PARSER.format(interval.intervalStart) + " and " + TIME_PARSER.format(interval.intervalEnd)
                        + "? " + interval.isDateBetween(d));
            }
        }
    }
}
