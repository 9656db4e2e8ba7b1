/*
 * Adds a menu item that clears the host and shows a fresh viewer panel. It reports each stage
 * through onResult so that listeners can switch other menu items on and off.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.desktop.viewer.panels.ViewerPanel;

/**
 * Menu item that refreshes the host and shows the online demo panel.
 *
 */
public final class OnlineDemoAction extends ActionMenuItem
{	

	private ResourceBundle messages = MessageBundles.getBundle("MessagesGUI");
	
	public OnlineDemoAction()
	{
		this.setText(messages.getString("viewer.demo.on-line"));
		setActionCommand("url2");
		this.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// Reports "5" before the refresh and "1" only after the new panel is in place.
					// An exception in between leaves "5" as the last reported value.
					onResult("5");
					host.refresh();

					ViewerPanel viewerTabbedPane = new ViewerPanel(null);

					onResult("1");
					host.setPanel(viewerTabbedPane);

				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}
		});
	}
}
