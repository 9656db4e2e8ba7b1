/*
 * JNA binding to kernel32 that returns the current process handle and process ids; INSTANCE loads
 * the library when the interface initializes.
 */
package com.valnomex.esigna.processUtils;

import com.sun.jna.Native;

public abstract interface Kernel32
  extends W32API
{
  public static final Kernel32 INSTANCE = Native.loadLibrary("kernel32", Kernel32.class, W32API.DEFAULT_OPTIONS);
  
  public abstract W32API.HANDLE GetCurrentProcess();
  
  public abstract int GetProcessId(W32API.HANDLE process);
}
