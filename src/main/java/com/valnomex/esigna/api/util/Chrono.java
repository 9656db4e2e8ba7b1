/*
 * Static stopwatch stack for nested timings. initializeChrono turns file logging on only if the
 * file at logpath already exists. While logging is on, initChrono and stopChrono push and pop
 * start times, indent each line by nesting depth and write the elapsed milliseconds. While logging
 * is off, startChrono and getDuration use the same stack to return elapsed time instead. All state
 * is static and shared, so every push must be matched by exactly one pop.
 */
package com.valnomex.esigna.api.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class Chrono {
	private static final LogToolbox log = LogToolbox.createLogInstance(Chrono.class.getName());

	/**
	 * Start times as Long, newest at index 0. Its size is the nesting depth used for indentation.
	 */
	private static Vector inittimes = new Vector();
	private static FileWriter pw= null;
	private static File fout= null;

	private static long inittime;

	private static boolean debug= false;

	public Chrono() {}

	public static void initializeChrono(String logpath) {
   	try {
   	  fout= new File(logpath);
   	  if (fout.exists()) {
        pw = new FileWriter(fout,true);
        debug= true;
     	  pw.write("\r\n"+AppFormatter.formatDatetime(new Date(),AppFormatter.DATETIME_FORMAT_DMYHMS) + "\r\n");
   	  }
      else
        debug= false;
   	}	catch (Exception ex) {
   	  log.debug(ex.getMessage());
    }
	}

	public static void initChrono(Object obj) {
   	try {
      if (debug) {
        for (int i = 0; i < inittimes.size(); i++) {
         pw.write("  ");
        }
         pw.write(obj.getClass().getName() + "\r\n");
        inittime = Calendar.getInstance().getTimeInMillis();
        inittimes.insertElementAt(inittime,0);
      }
   	} catch (Exception ex) {
      log.debug(ex.getMessage());
   	} catch (Throwable ex) {
      log.debug(ex.getMessage());
    }
	}

	/**
	 * The finally block pops in either mode, so with logging off it removes an entry pushed by
	 * startChrono.
	 */
	public static void stopChrono(String msg) {
   	long end;
    try{
      if (debug) {
        end = Calendar.getInstance().getTimeInMillis();
        inittime = ((Long)inittimes.elementAt(0)).longValue();

        for (int i = 0; i < inittimes.size()-1; i++) {
           pw.write("  ");
        }
      	pw.write("[*] " + msg + ": ");
      	pw.write((end-inittime) + "\r\n");
      	pw.flush();
      }
   	} catch (Exception ex) {
      log.debug(ex.getMessage());
   	} finally {
      if (inittimes.size() > 0)
	   	  inittimes.removeElementAt(0);
    }
	}

	public static void startChrono(Object obj) {
   	try {
      if (!debug) {
        inittime = Calendar.getInstance().getTimeInMillis();
        inittimes.insertElementAt(inittime,0);
      }
   	} catch (Exception ex) {
      log.debug(ex.getMessage());
    }
	}

	/**
	 * Returns -1 while file logging is on. On an empty stack elementAt throws, the exception is
	 * caught, and 0 is returned.
	 */
	public static long getDuration() {
   	long end, rtn=0L;
    try{
      if (!debug) {
        end = Calendar.getInstance().getTimeInMillis();
        inittime = ((Long)inittimes.elementAt(0)).longValue();
        rtn= end-inittime;
      }
      else
        rtn= -1L;
   	} catch (Exception ex) {
      log.debug(ex.getMessage());
   	} finally {
      if (inittimes.size() > 0)
	   	  inittimes.removeElementAt(0);
    }
    return rtn;
	}

	public void destroy() {
 		try {
 			if (pw != null)
 				pw.close();
 		} catch (IOException ex) {
 			log.errorWithTrace("", ex);
 		}
	}
}
