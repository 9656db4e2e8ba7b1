/*
 * Holds the int view type, which ProgressBar sets to 0, 1 or 2, and passes it unchanged to
 * ControllerCommand.
 */
package com.valnomex.esigna.desktop.gui.swing.progressbar;

import com.valnomex.esigna.desktop.gui.mvc.ControllerCommand;

public class ProgressBarCommand extends ControllerCommand {

    public ProgressBarCommand() {

    }

    public ProgressBarCommand(int commandViewType) {
	super(commandViewType);
    }
}
