package com.valnomex.esigna.desktop.gui.swing.progressbarmult;

import com.valnomex.esigna.desktop.gui.mvc.ControllerCommand;

/**
 * Comando para la barra de progreso multiples (general y individual)
 * 
 *
 */
public class ProgressBarMultipleCommand extends ControllerCommand {

	public ProgressBarMultipleCommand() {
		super();
	}

	/**
	 * 
	 * @param commandViewType
	 *            Tipo del comando
	 */
	public ProgressBarMultipleCommand(int commandViewType) {
		// ProgressBarMultiple uses 0 to open the dialog, 1 for every update and 2 to close it.
		super(commandViewType);
	}
}
