/*
 * Process-wide call timing written to a text file through static state. start turns tracing on
 * only if the file already exists, and then appends a timestamp header. Each enter writes the
 * object's class name, indented by the current depth, and pushes the start time. The matching exit
 * pops that time and writes the label with the elapsed milliseconds, so enter and exit calls must
 * pair up in nested order.
 */
package com.valnomex.esigna.api.util;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class TraceLog {

    private static final EsignaLogger log = EsignaLogger.getLogger2(TraceLog.class.getName());

    static private Vector<Long> stack = new Vector<Long>();
    static private FileWriter fw = null;
    static private File tl = null;
    static private long millis;
    static private boolean traceEnabled = false;

    static public void start(String path) {
        try {
            tl = new File(path);
            // A missing file leaves tracing off, and no file is created.
            if (tl.exists()) {
                fw = new FileWriter(tl, true); // append mode
                traceEnabled = true;
                // The header uses the current dashDateTimeFormat, which DateUtils.formatDate(Date)
                // may have replaced.
                fw.write("\r\n" + DateUtils.formatDate(new Date(), DateUtils.dashDateTimeFormat) + "\r\n");
            }
            else {
                traceEnabled = false;
            }
        }
        catch (Exception e) {
            log.debug(e.getMessage());
        }
    }

    static public void enter(Object s) {
        try {
            if (traceEnabled) {
                for (int i = 0; i < stack.size(); i++)
                    fw.write("  ");
                fw.write(s.getClass().getName() + "\r\n");
                millis = Calendar.getInstance().getTimeInMillis();
                // The newest time goes to index 0, so element 0 always belongs to the innermost
                // open enter.
                stack.insertElementAt(millis, 0);
            }
        }
        catch (Exception e) {
            log.debug(e.getMessage());
        }
        catch (Throwable t) {
            log.debug(t.getMessage());
        }
    }

    static public void exit(String s) {
        try {
            if (traceEnabled) {
                long now = Calendar.getInstance().getTimeInMillis();
                millis = stack.elementAt(0);
                // Indents by depth minus one so that the exit line lines up with its enter line.
                for (int i = 0; i < stack.size() - 1; i++)
                    fw.write("  ");
                fw.write("[*] " + s + ": ");
                // For example, an enter at 1000 ms and an exit at 1250 ms write 250.
                fw.write((now - millis) + "\r\n");
                fw.flush();
            }
        }
        catch (Exception e) {
            log.debug(e.getMessage());
        }
        finally {
            // Popping happens in finally so depth stays in step even when writing fails; an exit
            // with an empty stack while enabled throws from elementAt, which is caught and logged.
            if (stack.size() > 0) stack.removeElementAt(0);
        }
    }
}
