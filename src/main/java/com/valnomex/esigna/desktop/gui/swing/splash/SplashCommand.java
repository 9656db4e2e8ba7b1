/*
 * The command the splash controller maps to SplashtView. The int constructor carries the view
 * command type that Splash uses to pick load (0), update (1) or finalize (2).
 */
package com.valnomex.esigna.desktop.gui.swing.splash;

import com.valnomex.esigna.desktop.gui.mvc.ControllerCommand;

public class SplashCommand extends ControllerCommand {

	public SplashCommand() {
		super();
	}

	public SplashCommand(int commandViewType) {
		super(commandViewType);
	}

}
