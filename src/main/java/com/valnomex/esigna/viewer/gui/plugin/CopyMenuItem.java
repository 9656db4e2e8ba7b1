/*
 * Copies through the host by sending it the "copy" command. A listener on the "actionResult"
 * property forwards resultCommand to the same host.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.i18n.MessageBundles;

public final class CopyMenuItem extends ActionMenuItem
{

	/**
	 * Host of this CopyMenuItem instance; set by the constructor given a host.
	 */
	private PluginHost owner = null;

	/**
	 * Static and never reassigned in this class, so the listener always sends the empty string.
	 */
	private static String resultCommand = "";

	private static ResourceBundle messages = null;

	public CopyMenuItem()
	{
		super();
	}

	public CopyMenuItem(PluginHost host)
	{
		super(host);
		// Only this constructor sets owner; both onAction and the listener need it, so items built
		// without a host have no target.
		owner = host;
	}

	@Override
	protected final void initText()
	{
		messages = MessageBundles.getBundle("MessagesGUI");
		setText(messages.getString("Writer.edit.copiar"));
		setIconFromPath("/imagenes/copy16.gif");
		createButton(false, messages.getString("Writer.edit.copiar"),
				"/imagenes/copy24.gif");

		// Runs on every change of the "actionResult" property, independent of onAction.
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
		owner.translate("copy");
	}
}
