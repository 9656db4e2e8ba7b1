/*
 * Checked throwable for license-file generation failures; it extends Throwable directly, so catch
 * (Exception) blocks do not intercept it.
 */
package com.valnomex.esigna.crypto.messages.license.exceptions;

public final class LicenseFileException extends Throwable
{
    public LicenseFileException(String message)
    {
        super(message);
    }


    public LicenseFileException() {
        super("No se ha podido generar el archivo de licencia por problemas t\ufffdcnicos");
    }


    public LicenseFileException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
