/*
 * Checked exception raised when a status notifier cannot start. Besides the message or cause, it
 * carries the socket port involved and a numeric error code. The two public constants are the
 * codes this class defines, and every constructor overwrites the default code with the value
 * passed in.
 */
package com.valnomex.esigna.desktop.application.manager.esignalink.notifier.exception;

public class IStatusNotifierInicializationException extends Exception {

  public static final int SOCKET_NOTIFIER_ERROR =1;
  
  public static final int SERVER_NOTIFIER_ERROR =2;
  
  private int errorCode =SOCKET_NOTIFIER_ERROR;
  
  /**
   * Stored exactly as given, with no range check.
   */
  private int socketPort;
    
  
  public IStatusNotifierInicializationException(String message, int socketPort, int errorCode) {
    super(message);
    this.errorCode = errorCode;
    this.socketPort = socketPort;
  }

  public IStatusNotifierInicializationException(Throwable cause, int socketPort, int errorCode) {
    super(cause);
    this.errorCode = errorCode;
    this.socketPort = socketPort;
    
  }

  public IStatusNotifierInicializationException(String message, Throwable cause, int socketPort,
      int errorCode) {
    super(message, cause);
    this.errorCode = errorCode;
    this.socketPort = socketPort;
    
  }

  public int getErrorCode() {
    return errorCode;
  }

  public int getSocketPort() {
    return socketPort;
  }
  
  
  
}
