/*
 * Collects text lines in memory and has a daemon timer thread write them out periodically as one
 * log message per flush, at a level fixed per instance. Callers only append through append2; the
 * timer task drains the buffer and logs it. The drain and the append synchronize on the same
 * instance, so no line is lost between reading and resetting the buffer.
 */
package com.valnomex.esigna.api.util;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Level;

public class AsyncLogger
{
    private static final EsignaLogger log = EsignaLogger.getLogger(AsyncLogger.class.getName());

    private int flushIntervalSeconds;
    private Level level;
    private StringBuilder buffer;

    public AsyncLogger()
    {
        this(5);
    }

    public AsyncLogger(int flushIntervalSeconds)
    {
        // Defaults to DEBUG; the one-argument form is called by the no-argument form with a
        // five-second interval.
        this(flushIntervalSeconds, Level.DEBUG);
    }

    public AsyncLogger(int flushIntervalSeconds, Level priority)
    {
        this.flushIntervalSeconds = flushIntervalSeconds;

        this.level = priority;

        this.buffer = new StringBuilder();

        // Each instance starts its own timer thread, which is a daemon. Nothing in this class
        // cancels it.
        Timer drainTimer = new Timer(this.toString(), true);

        // The first run is immediate (delay 0), then every flushIntervalSeconds * 1000 ms, so 5
        // gives 5000 ms; an interval of zero or less makes schedule throw
        // IllegalArgumentException.
        drainTimer.schedule(new TimerTask()
            {
                @Override
                public final void run()
                {
                    if (AsyncLogger.this.buffer.length() > 0)
                    {
                        String logStr = "ASYNC LOGGER \n" + AsyncLogger.this.drainBuffer();

                        // Levels are compared by identity: any level other than DEBUG or WARN,
                        // INFO included, is logged as error.
                        if (AsyncLogger.this.level == Level.DEBUG)
                        {
                            log.debug(logStr);
                        }
                        else if (AsyncLogger.this.level == Level.WARN)
                        {
                            log.warn(logStr);
                        }
                        else
                        {
                            log.error(logStr);
                        }
                    }
                }
            }, 0, this.flushIntervalSeconds * 1000);
    }

    private synchronized String drainBuffer()
    {
        String data = this.buffer.toString();

        this.buffer = new StringBuilder();

        return data;
    }

    public final synchronized void append2(String str)
    {
        this.buffer.append(str).append("\n");
    }
}
