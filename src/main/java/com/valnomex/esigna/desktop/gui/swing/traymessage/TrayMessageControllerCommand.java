/*
 * Command type for the tray message controller; it only passes the view type up to
 * ControllerCommand.
 */
package com.valnomex.esigna.desktop.gui.swing.traymessage;

import com.valnomex.esigna.desktop.gui.mvc.ControllerCommand;

public class TrayMessageControllerCommand extends ControllerCommand
{

	public TrayMessageControllerCommand(int commandViewType)
	{
		super(commandViewType);
	}
}
