/*
 * Checked exceptions for signing failures. One constructor supplies a default message, one copies
 * a formatter error's message, and one takes both message and cause.
 */
package com.valnomex.esigna.crypto.signature;

public final class SigningException extends java.lang.Exception
{

    public SigningException(Throwable cause)
    {
        super("Error durante el proceso de firma", cause);
    }

    /**
     * The cause must not be null, because its getMessage is called while building the superclass
     * message.
     */
    public SigningException(com.valnomex.esigna.api.crypto.errors.EsignFormatterException cause)
    {
        super(cause.getMessage(), cause);
        
        // Builds "-1" followed by errorCode padded to three digits. For example, 7 gives "-1007",
        // 42 gives "-1042", and 350 gives "-1350". A negative code falls into the first branch, so
        // -5 gives "-100-5".
        int errorCode = cause.errorCode;
        String errorCodeStr = "-1";
        if (errorCode < 10) errorCodeStr = errorCodeStr + "00" + errorCode;
        else if (errorCode < 100) errorCodeStr = errorCodeStr + "0" + errorCode;
        else errorCodeStr = errorCodeStr + "" + errorCode;
    }

    public SigningException(String msg, Throwable cause)
    {
        super(msg, cause);
        // The value is "-1750" whatever msg contains, since the matching branch assigns the same
        // string.
        String salida = "-1750";
        
        if ( msg!=null && !msg.equals("") ) {
            if ( msg.equals( "Error general durante el proceso de generacion de la firma" ) ) {
                salida="-1750";
            }
        }
    }

}
