/*
 * Command type for the modules screen; its constructors pass through to ControllerCommand,
 * optionally with a view type.
 */
package com.valnomex.esigna.desktop.gui.swing.modules;

import com.valnomex.esigna.desktop.gui.mvc.ControllerCommand;

public class ModuleCommand extends ControllerCommand {

    public ModuleCommand() {
    }

    public ModuleCommand(int commandViewType) {
        super(commandViewType);
    }
}
