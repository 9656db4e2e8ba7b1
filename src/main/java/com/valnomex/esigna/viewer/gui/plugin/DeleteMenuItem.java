/*
 * Deletes through the host by sending it the "delete" command. A listener on "actionResult"
 * forwards resultCommand to that host.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.i18n.MessageBundles;

public final class DeleteMenuItem extends ActionMenuItem
{

	/**
	 * Per instance, so each DeleteMenuItem sends its commands to the host it was constructed
	 * with.
	 */
	private PluginHost owner = null;

	/**
	 * Static and assigned nowhere else in this class, so it is always the empty string when
	 * forwarded.
	 */
	private static String resultCommand = "";

	private static ResourceBundle messages = null;

	public DeleteMenuItem()
	{
		super();
	}

	public DeleteMenuItem(PluginHost host)
	{
		super(host);
		// The no-argument constructor leaves owner null, so a usable item must be built with this
		// constructor.
		owner = host;
	}

	@Override
	protected final void initText()
	{
		messages = MessageBundles.getBundle("MessagesGUI");
		setText(messages.getString("Writer.edit.eliminar"));
		setIconFromPath("/imagenes/deleted16.gif");
		createButton(false, messages.getString("Writer.edit.eliminar"),
				"/imagenes/deleted24.gif");

		// Fires on each "actionResult" change, separately from the delete command itself.
		addPropertyChangeListener("actionResult", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				owner.translate(resultCommand);
			}
		});

	}

	@Override
	protected final void onAction(ActionEvent e)
	{
		owner.translate("delete");
	}
}
