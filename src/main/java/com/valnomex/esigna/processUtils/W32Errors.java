/*
 * Win32 error code constants, where zero means no error and 1 to 3 name specific failures.
 */
package com.valnomex.esigna.processUtils;

public abstract interface W32Errors
{
  public static final int NO_ERROR = 0;
  public static final int ERROR_INVALID_FUNCTION = 1;
  public static final int ERROR_FILE_NOT_FOUND = 2;
  public static final int ERROR_PATH_NOT_FOUND = 3;
}
