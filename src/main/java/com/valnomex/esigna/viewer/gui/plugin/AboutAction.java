/*
 * Adds a Help menu item that opens a modal about box holding an AboutPanel. The item's text and
 * icon are set once, at construction. The dialog is built anew on every click, owned by the host
 * frame and centred on the screen.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFrame;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.desktop.viewer.panels.AboutPanel;

/**
 * The standard Help{@literal ->}About ActionMenuItem. This will bring up the
 * about box for the application.
 * 
 */

public final class AboutAction extends ActionMenuItem
{
	/**
	 * Owner of the dialog. It stays null when the no-argument constructor is used, so the dialog
	 * then has no owner window.
	 */
	private PluginHost frameHost;
	private static ResourceBundle messages = null;

	public AboutAction()
	{
		messages = MessageBundles.getBundle("MessagesGUI");
		setText(messages.getString("acercade"));
		setIconFromPath("/imagenes/info24.png");

		// The listener reads frameHost when the item is clicked, so it uses the value that the
		// host constructor sets after this().
		addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// retrieve the mainframe
					JDialog jdialog = new JDialog((JFrame) frameHost, messages.getString("acercade"), true);
					AboutPanel aboutPanel = new AboutPanel();

					jdialog.getContentPane().add(aboutPanel);

					jdialog.setSize(320, 280);
					jdialog.setResizable(false);

					// Example: on a 1920x1080 screen the 320x280 dialog lands at (960 - 160, 540 -
					// 140) = (800, 400).
					java.awt.Dimension dim = Toolkit.getDefaultToolkit().getScreenSize(); // centre on screen
					jdialog.setLocation(dim.width / 2 - jdialog.getWidth() / 2, dim.height / 2 - jdialog.getHeight() / 2);

					jdialog.setVisible(true);

				}
				catch (Exception e1)
				{
					// A host that is not a JFrame makes the cast above throw a ClassCastException,
					// which is printed here, and no dialog appears.
					e1.printStackTrace();
				}
			}
		});
	}

	public AboutAction(PluginHost host)
	{
		this();
		this.frameHost = host;
	}
}
