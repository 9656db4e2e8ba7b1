/*
 * Command type that PasswordRequestController maps to the password request view.
 */
package com.valnomex.esigna.desktop.gui.swing.password;

import com.valnomex.esigna.desktop.gui.mvc.ControllerCommand;

public class PasswordRequestCommand extends ControllerCommand{

}
