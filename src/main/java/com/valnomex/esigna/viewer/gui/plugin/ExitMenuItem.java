/*
 * Confirms and then exits the application. The click listener is attached in the no-argument
 * constructor, and the host constructor calls that first, so both forms behave alike. owner is set
 * afterwards and only read when the user clicks. On "yes" it closes the host window when that is a
 * JFrame, logs an exit line and ends the JVM with status 0.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.logging.XLevel;
import com.valnomex.esigna.desktop.settings.LogFormatter;

public final class ExitMenuItem extends ActionMenuItem
{
	private PluginHost owner = null;

	private static ResourceBundle messages = null;

	private static Logger logger = Logger.getLogger("factura");

	public ExitMenuItem()
	{
		super();

		messages = MessageBundles.getBundle("MessagesGUI");
		setText(messages.getString("salir"));
		setIconFromPath("/imagenes/exit24.png");


		addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent e)
			{
				int opt;
				try
				{
					ExitMenuItem exitItem = ExitMenuItem.this;

					// The dialog is parented to this item; "no" or closing the dialog leaves the
					// application running.
					opt = JOptionPane.showConfirmDialog(exitItem, messages
							.getString("ApplicationExit"), messages
							.getString("salir"), JOptionPane.YES_NO_OPTION);

					if (opt == JOptionPane.YES_OPTION)
					{
						// A null owner from the no-argument constructor fails this test, so the
						// window step is skipped but the exit still happens.
						if (owner instanceof javax.swing.JFrame)
						{
							owner.refresh();
							((javax.swing.JFrame) owner).setVisible(true);
							((javax.swing.JFrame) owner).dispose();

						}

						logger.log(XLevel.APPLICATION, LogFormatter
								.formatLogLine(messages
										.getString("log.application_exit")));
						// Ends the JVM with status 0; nothing after this call runs.
						Runtime.getRuntime().exit(0);
					}

				} catch (Exception ex)
				{
					// Failures in the dialog or logging are only printed, and the application
					// keeps running.
					ex.printStackTrace();
				}

			}
		});
	}

	public ExitMenuItem(PluginHost host)
	{
		// Loads messages, sets text and icon and attaches the listener before owner is assigned.
		this();
		owner = host;
	}
}
