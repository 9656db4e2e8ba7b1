/*
 * ControllerCommand subtype whose class name OptionsController registers; both constructors only
 * delegate upward.
 */
package com.valnomex.esigna.desktop.gui.swing.options;

import com.valnomex.esigna.desktop.gui.mvc.ControllerCommand;

public class OptionsCommand extends ControllerCommand {
	
	public OptionsCommand() {
		super();
	}

	public OptionsCommand(int commandViewType) {
		super(commandViewType);
	}
}
