/*
 * Checked exception for failures during signature parameter checks, carrying a message and
 * optionally a cause.
 */
package com.valnomex.esigna.crypto.signature;

public final class ParameterCheckException extends java.lang.Exception{

    public ParameterCheckException(String msg) {
        super( msg );
        
        getCodeForMessage(msg);
    }

    public ParameterCheckException(String msg, Throwable cause) {
        super( msg, cause );
        
        getCodeForMessage(msg);
    }
    
    /**
     * Returns "-2000" for every input. Null, an empty string, the known general message and any
     * other text all reach the same value, because the only branch assigns what was already set.
     */
    public static String getCodeForMessage( String msg ) { String salida="-2000";
    
        if ( msg!=null && !msg.equals("") ) {
            if ( msg.equals("Error general durante el proceso de comprobacion de parametros de la firma") ) {
                    salida="-2000";
            }
        }
        return salida;
    }

}
