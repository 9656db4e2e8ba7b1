/*
 * Maps MessageDialogCommand requests to MessageDialogView, the only pairing this controller
 * registers.
 */
package com.valnomex.esigna.desktop.gui.swing.common;

import com.valnomex.esigna.desktop.gui.mvc.Controller;

/**
 * Controlador de dialogos de mensaje genericos.
 * 
 *
 */
public class MessageDialogController extends Controller {

	/**
	 * Constructor
	 */
	public MessageDialogController() {
		// Both sides of the pairing are given as fully qualified class-name strings.
		this.registerView(MessageDialogCommand.class.getName(), MessageDialogView.class.getName());
	}

}
