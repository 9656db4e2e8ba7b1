package com.valnomex.esigna.api.util;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.logging.impl.Log4JLogger;

import com.valnomex.esigna.api.certificate.CertificateContext;
import com.valnomex.esigna.api.certificate.CertificateInfo;
import com.valnomex.esigna.api.logging.XLevel;

/**
 * Encapsula el uso de los componentes para el logging de eSigna. Se encapsula las clases:
 * org.apache.commons.logging.LogFactory y org.apache.commons.logging.Log de la librería commons-logging para centralizar el acceso a los logs.
 */
public final class EsignaLogger implements Serializable {

  private Log log;

  private boolean contextEnabled = true;

  /**
   * constructor
   */
  public EsignaLogger() {
    log = LogFactory.getLog("com.valnomex.esigna");
  }

  /**
   * constructor
   * 
   * @param path nombre del logger
   */
  public EsignaLogger(String path) {
    log = LogFactory.getLog(path);
  }

  /**
   * 
   * @return EsignaLogger con el nombre de la clase que llama
   */
  public static EsignaLogger getCallerLogger() {
    // Names the logger after the class that called this method, so each class gets its own
    // category without passing its name.
    EsignaLogger logger = null;
    StackTraceElement element = getCallerElement();
    if (element != null) {
      logger = new EsignaLogger(element.getClassName());
    } else {
      // Same default category as the no-argument constructor, used when the stack gives no caller
      // frame.
      logger = new EsignaLogger("com.valnomex.esigna");
    }
    return logger;
  }

  /**
   * 
   * @return StackTraceElement
   */
  private static StackTraceElement getCallerElement() {
    // Index 3 is the caller's frame: 0 is getStackTrace, 1 this method, 2 the public method that
    // called it (a log method or getCallerLogger), 3 whoever called that. The other names of a log
    // method (logError, loge, warning) call it through one more level of this class: those frames
    // are skipped so the caller's method and line are still the ones reported.
    StackTraceElement[] arrayStackTraceElement = Thread.currentThread().getStackTrace();
    StackTraceElement element = null;
    // posición de la pila del código que llamó al método del logger
    Integer CALLER_ELEMENT = 3;
    while (arrayStackTraceElement.length > CALLER_ELEMENT
        && EsignaLogger.class.getName().equals(arrayStackTraceElement[CALLER_ELEMENT].getClassName())) {
      CALLER_ELEMENT++;
    }

    // The JVM may return a shorter or empty stack; then null is returned and the log methods fall
    // back to the plain "[eSigna]" prefix.
    if (arrayStackTraceElement.length >= (CALLER_ELEMENT + 1) && arrayStackTraceElement[CALLER_ELEMENT] != null) {
      element = arrayStackTraceElement[CALLER_ELEMENT];
    }
    return element;
  }

  /**
   * 
   * @param path
   * @return EsignaLogger(path)
   */
  public static EsignaLogger getLogger(String path) {
    return new EsignaLogger(path);
  }

  /** @see #getLogger(String) */
  public static EsignaLogger getLogger2(String path) {
    return new EsignaLogger(path);
  }

  /**
   * @see org.apache.commons.logging.Log
   */
  public void log(Object arg) {
    try {
      // When commons-logging wraps log4j, the message goes out at the custom application level.
      // Any other backend lacks that level, so the message is written at info with a marker
      // instead.
      if (log instanceof Log4JLogger) {
        Log4JLogger log4JLogger = (Log4JLogger) log;
        log4JLogger.getLogger().log(XLevel.APPLICATION, arg);
      } else {
        log.info("[eSigna APPLICATION]" + getContextPrefix() + " - " + arg);
      }
    } catch (Exception e) {
      // If the log4j path throws, the message is still written at info level.
      log.info("[eSigna APPLICATION]" + getContextPrefix() + " - " + arg);
    }
  }

  /**
   * @see org.apache.commons.logging.Log
   */
  public void error(Object arg) {
    StackTraceElement element = null;
    // Prefixes the caller's method name and source line; the line number is negative when the
    // class carries no line information.
    if ((element = getCallerElement()) != null) {
      log.error("[metodo: " + element.getMethodName() + "] [linea: " + String.valueOf(element.getLineNumber()) + "]"
          + getContextPrefix() + " - " + arg);
    } else {
      log.error("[eSigna]" + getContextPrefix() + " - " + arg);
    }
  }

  /**
   * @see org.apache.commons.logging.Log
   */
  public void warn(Object arg) {
    StackTraceElement element = null;
    if ((element = getCallerElement()) != null) {
      log.warn("[metodo: " + element.getMethodName() + "] [linea: " + String.valueOf(element.getLineNumber()) + "]"
          + getContextPrefix() + " - " + arg);
    } else {
      log.warn("[eSigna]" + getContextPrefix() + " - " + arg);
    }
  }

  /**
   * @see org.apache.commons.logging.Log
   */
  public void info(Object arg) {
    StackTraceElement element = null;
    if ((element = getCallerElement()) != null) {
      log.info("[metodo: " + element.getMethodName() + "] [linea: " + String.valueOf(element.getLineNumber()) + "]"
          + getContextPrefix() + " - " + arg);
    } else {
      log.info("[eSigna]" + getContextPrefix() + " - " + arg);
    }
  }

  /**
   * @see org.apache.commons.logging.Log
   */
  public void debug(Object arg) {
    // The check comes first so the stack walk and string building are skipped when debug is off.
    if (log.isDebugEnabled()) {
      StackTraceElement element = null;
      if ((element = getCallerElement()) != null) {
        log.debug("[metodo: " + element.getMethodName() + "] [linea: " + String.valueOf(element.getLineNumber()) + "]"
            + getContextPrefix() + " - " + arg);
      } else {
        log.debug("[eSigna]" + getContextPrefix() + " - " + arg);

      }
    }
  }

  /**
   * @see org.apache.commons.logging.Log
   */
  public void error(Object arg, Throwable arg1) {
    StackTraceElement element = null;
    if ((element = getCallerElement()) != null) {
      log.error("[metodo: " + element.getMethodName() + "] [linea: " + String.valueOf(element.getLineNumber()) + "]"
          + getContextPrefix() + " - " + arg, arg1);
    } else {
      // The throwable's class name and message go into the text, but its stack trace is not
      // logged; arg1 must not be null here.
      log.error("[eSigna]" + getContextPrefix() + " - " + arg + " {Motivo: " + "[" + arg1.getClass().getName() + "] "
          + arg1.getMessage() + "}");
    }
  }

  /**
   * @see org.apache.commons.logging.Log
   */
  public void warn(Object arg, Throwable arg1) {
    StackTraceElement element = null;
    if ((element = getCallerElement()) != null) {
      log.warn("[metodo: " + element.getMethodName() + "] [linea: " + String.valueOf(element.getLineNumber()) + "]"
          + getContextPrefix() + " - " + arg, arg1);
    } else {
      log.warn("[eSigna]" + getContextPrefix() + " - " + arg + " {Motivo: " + "[" + arg1.getClass().getName() + "] "
          + arg1.getMessage() + "}");
    }
  }

  /**
   * @see org.apache.commons.logging.Log
   */
  public void info(Object arg, Throwable arg1) {
    StackTraceElement element = null;
    if ((element = getCallerElement()) != null) {
      log.info("[metodo: " + element.getMethodName() + "] [linea: " + String.valueOf(element.getLineNumber()) + "]"
          + getContextPrefix() + " - " + arg, arg1);
    } else {
      log.info("[eSigna]" + getContextPrefix() + " - " + arg + " {Motivo: " + "[" + arg1.getClass().getName() + "] "
          + arg1.getMessage() + "}");
    }
  }

  /**
   * @see org.apache.commons.logging.Log
   */
  public void debug(Object arg, Throwable arg1) {
    if (log.isDebugEnabled()) {
      StackTraceElement element = null;
      if ((element = getCallerElement()) != null) {
        log.debug("[metodo: " + element.getMethodName() + "] [linea: " + String.valueOf(element.getLineNumber()) + "]"
            + getContextPrefix() + " - " + arg, arg1);
      } else {
        log.debug("[eSigna]" + getContextPrefix() + " - " + arg + " {Motivo: " + "[" + arg1.getClass().getName() + "] "
            + arg1.getMessage() + "}");
      }
    }
  }

  /**
   * @see org.apache.commons.logging.Log
   */
  public void errorWithCause(Object arg, Throwable arg1) {
    // No caller lookup here; the throwable is handed to the backend, which logs its stack trace.
    log.error("[eSigna]" + getContextPrefix() + " - " + arg, arg1);

  }

  /** @see #errorWithCause(Object, Throwable) */
  public void error2(Object arg, Throwable arg1) {
    errorWithCause(arg, arg1);
  }

  /** @see #errorWithCause(Object, Throwable) */
  public void fatal(Object arg, Throwable arg1) {
    log.fatal("[eSigna]" + getContextPrefix() + " - " + arg, arg1);
  }

  /** @see #error(Object, Throwable) */
  public void logError(Object arg, Throwable arg1) {
    error(arg, arg1);
  }

  /** @see #error(Object, Throwable) */
  public void loge(Object arg, Throwable arg1) {
    error(arg, arg1);
  }

  /** @see #warn(Object) */
  public void warning(Object arg) {
    warn(arg);
  }

  /**
   * @see org.apache.commons.logging.Log
   */
  public void warn2(Object arg, Throwable arg1) {
    StackTraceElement element = null;
    if ((element = getCallerElement()) != null) {
      // The throwable is passed to the backend, which logs its stack trace.
      log.warn("[metodo: " + element.getMethodName() + "] [linea: " + String.valueOf(element.getLineNumber()) + "]"
          + getContextPrefix() + " - " + arg, arg1);
    } else {
      log.warn("[eSigna]" + getContextPrefix() + " - " + arg, arg1);
    }
  }

  /**
   * @see org.apache.commons.logging.Log
   */
  public void debug2(Object arg, Throwable arg1) {
    if (log.isDebugEnabled()) {
      StackTraceElement element = null;
      if ((element = getCallerElement()) != null) {
        log.debug("[metodo: " + element.getMethodName() + "] [linea: " + String.valueOf(element.getLineNumber()) + "]"
            + getContextPrefix() + " - " + arg, arg1);
      } else {
        log.debug("[eSigna]" + getContextPrefix() + " - " + arg, arg1);
      }
    }
  }

  /**
   * @see org.apache.commons.logging.Log
   */
  public boolean isErrorEnabled() {
    return log.isErrorEnabled();
  }

  /**
   * @see org.apache.commons.logging.Log
   */
  public boolean isWarnEnabled() {
    return log.isWarnEnabled();
  }

  /**
   * @see org.apache.commons.logging.Log
   */
  public boolean isInfoEnabled() {
    return log.isInfoEnabled();
  }

  /**
   * @see org.apache.commons.logging.Log
   */
  public boolean isDebugEnabled() {
    return log.isDebugEnabled();
  }

  /**
   * Consulta el contexto del certificado; el texto devuelto es siempre vacío.
   * 
   * @return String
   */
  private static String getContext() {
    String context = "";
    try {
      // Any failure reading the certificate context is swallowed, so building the prefix never
      // throws.
      CertificateInfo certificateInfo = CertificateContext.getInstance();
      if (certificateInfo != null) {
        context = "";
      }
    } catch (Exception e) {
      context = "";
    }
    return context;
  }

  /**
   * 
   * @return String
   */
  private String getContextPrefix() {
    String prefix = "";
    // contextEnabled starts true and nothing here changes it.
    if (contextEnabled) {
      prefix = getContext();
    }
    return prefix;
  }
}
