/*
 * Parses the threads property workingTimeIntervals, a comma-separated list of "start - end" clock
 * times, into a static list of Interval pairs, loaded once when the class initializes. A blank
 * value sets the list to null. A ParseException during initialization is logged and also leaves
 * the list null. main shows the membership test on hour and minute only, where an interval whose
 * start is not before its end is treated as wrapping past midnight.
 */
package com.valnomex.esigna.api.threads;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.EsignaLogger;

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

public class WorkingTimeIntervals
{
    private static final EsignaLogger log = new EsignaLogger(WorkingTimeIntervals.class.getName());

    private static List<Interval> intervals;

    /**
     * Parsing only H:mm yields Dates on the epoch day in the default time zone, which the
     * comparison in main relies on.
     */
    private static final DateFormat timeFormat = new SimpleDateFormat("H:mm");

    static
    {
        try
        {
            loadIntervals(PropertiesManager.getProperty("threads", "workingTimeIntervals"));
        }
        catch (ParseException e)
        {
            log.error2("", e);
            intervals = null;
        }
    }

    /**
     * Entries look like "8:30 - 17:30, 17:30 - 8:30", which gives two intervals. Any entry that
     * fails to parse throws before the field changes. An entry with no dash throws a
     * ParseException.
     */
    public static void loadIntervals(String source) throws ParseException
    {
        if (StringUtils.isNotBlank(source))
        {
            StringTokenizer st = new StringTokenizer(source, ",");
            // Intervals are built in a local list and assigned only after every entry parses, so a
            // failed load leaves the previous list in place.
            List<Interval> intervals = new ArrayList<Interval>(st.countTokens());

            while (st.hasMoreTokens())
            {
                // Splits on a dash with any surrounding spaces, so "8:30 - 17:30" gives {"8:30",
                // "17:30"}; any part after a second dash is ignored.
                String intervalStrs[] = st.nextToken().trim().split("\\s*-\\s*");
                if (intervalStrs.length < 2)
                {
                    throw new ParseException("Unparseable interval: " + intervalStrs[0], 0);
                }
                // The parse is lenient, so "8:30" becomes 8 hours 30 minutes after midnight on the
                // epoch day.
                intervals.add(new Interval(timeFormat.parse(intervalStrs[0]), timeFormat.parse(intervalStrs[1])));
            }

            WorkingTimeIntervals.intervals = intervals;
        }
        else
        {
            WorkingTimeIntervals.intervals = null;
        }
    }

    public static final class Interval
    {
        /**
         * These fields are package-private and are read directly by main.
         */
        Date start;
        Date end;

        public Interval(Date start, Date end)
        {
            this.start = start;
            this.end = end;
        }
    }

    public static void main(String args[]) throws ParseException
    {
        loadIntervals("8:30 - 17:30, 17:30 - 8:30");

        // new Date() carries the full current instant, and the loop below reduces it to hour and
        // minute.
        Date testTimes[] = new Date[] {timeFormat.parse("6:00"), new Date(), timeFormat.parse("20:00")};

        PrintStream out = System.out;

        for (Interval interval : intervals)
        {
            for (Date testTime : testTimes)
            {
                // only the hour and minute of the tested time are compared
                Calendar testCal = Calendar.getInstance();
                testCal.setTime(testTime);
                Calendar timeCal = Calendar.getInstance();
                // clear() resets every field to the epoch, so the rebuilt time sits on the same
                // day as the parsed interval bounds.
                timeCal.clear();
                timeCal.set(Calendar.HOUR_OF_DAY, testCal.get(Calendar.HOUR_OF_DAY));
                timeCal.set(Calendar.MINUTE, testCal.get(Calendar.MINUTE));
                Date time = timeCal.getTime();

                boolean inInterval;
                if (interval.start.before(interval.end))
                {
                    // Both comparisons are strict, so a time equal to a bound counts as outside;
                    // 8:30 is not in 8:30 - 17:30.
                    inInterval = time.after(interval.start) && time.before(interval.end);
                }
                else
                {
                    // the interval wraps around midnight
                    inInterval = time.after(interval.start) || time.before(interval.end);
                }

                out.println(timeFormat.format(testTime) + " is between " + timeFormat.format(interval.start) + " and "
                        + timeFormat.format(interval.end) + "? " + inInterval);
            }
        }
    }
}
