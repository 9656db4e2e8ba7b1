package com.valnomex.esigna.io;

/**
 * These fields are public and not final, so any code can replace these message texts at runtime.
 */
public final class Pkcs11Messages {

  /** PKCS#11 device error. */
  public static String deviceErrorMessage = "sun.security.pkcs11.wrapper.PKCS11Exception: CKR_DEVICE_ERROR";

  /** Token removed error. */
  public static String tokenRemovedMessage = "Token has been removed";

}
