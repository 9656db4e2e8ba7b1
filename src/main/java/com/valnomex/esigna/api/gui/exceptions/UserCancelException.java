/*
 * Checked exception for a user-cancelled action; the no-argument constructor supplies a default
 * message.
 */
package com.valnomex.esigna.api.gui.exceptions;

public class UserCancelException extends Exception {
    
    public UserCancelException() {
        super ("Acción cancelada por el usuario");
    }
    
    public UserCancelException(String msg) {
        super(msg);
    }
}
