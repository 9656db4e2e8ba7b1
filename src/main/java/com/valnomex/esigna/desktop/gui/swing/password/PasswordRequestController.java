/*
 * Controller that links PasswordRequestCommand to PasswordRequestView by class name.
 */
package com.valnomex.esigna.desktop.gui.swing.password;

import com.valnomex.esigna.desktop.gui.mvc.Controller;

public class PasswordRequestController extends Controller {

	public PasswordRequestController() {
		
		registerView(PasswordRequestCommand.class.getName(),PasswordRequestView.class.getName());
		
	}


}
