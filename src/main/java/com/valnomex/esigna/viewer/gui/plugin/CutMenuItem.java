/*
 * Cuts through the host by sending it the "cut" command. A property listener forwards
 * resultCommand whenever "actionResult" changes.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.i18n.MessageBundles;

public final class CutMenuItem extends ActionMenuItem
{

	/**
	 * The host this item sends its commands to; set by the constructor given a host.
	 */
	private PluginHost owner = null;

	/**
	 * Shared by all instances and left empty here, so result notifications carry an empty command.
	 */
	private static String resultCommand = "";

	private static ResourceBundle messages = null;

	public CutMenuItem()
	{
		super();
	}

	public CutMenuItem(PluginHost host)
	{
		super(host);
		// owner stays null with the no-argument constructor, and onAction and the listener both
		// call translate on it.
		owner = host;
	}

	@Override
	protected final void initText()
	{
		messages = MessageBundles.getBundle("MessagesGUI");
		setText(messages.getString("Writer.edit.cortar"));
		setIconFromPath("/imagenes/Cut16.gif");
		createButton(false, messages.getString("Writer.edit.cortar"),
				"/imagenes/Cut24.gif");

		// Registered in initText, so result forwarding exists only after the base class has run
		// initText.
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
		owner.translate("cut");
	}
}
