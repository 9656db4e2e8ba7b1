/*
 * Carries view parameters plus an optional popup menu that TrayMessageView uses instead of its
 * default menu when it first creates the tray icon.
 */
package com.valnomex.esigna.desktop.gui.swing.traymessage;

import com.valnomex.esigna.desktop.gui.mvc.ViewParameters;

import javax.swing.JPopupMenu;

public class TrayMessageViewParameters extends ViewParameters
{

	public JPopupMenu getTrayMenu()
	{
		return trayMenu;
	}

	public void setTrayMenu(JPopupMenu trayMenu)
	{
		this.trayMenu = trayMenu;
	}

	private JPopupMenu trayMenu;

}
