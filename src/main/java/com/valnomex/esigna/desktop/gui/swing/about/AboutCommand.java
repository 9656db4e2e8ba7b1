package com.valnomex.esigna.desktop.gui.swing.about;

import com.valnomex.esigna.desktop.gui.mvc.ControllerCommand;

/**
 * Comando de visualización del cuadro de diálogo Acerca de.
 * 
 */
public class AboutCommand extends ControllerCommand {

	/**
	 * Constructor by default
	 */
	public AboutCommand() {
	}

	/**
	 * Constructor
	 * 
	 * @param commandViewType
	 */
	public AboutCommand(int commandViewType) {
		// Passes the view type straight through to ControllerCommand; the no-argument constructor
		// leaves it to the superclass default.
		super(commandViewType);
	}

}
