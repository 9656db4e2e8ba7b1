/*
 * Menu and toolbar action whose click sends the "paste" command to the plugin host's translate
 * method, which does the actual pasting. Its label and icons come from the MessagesGUI bundle.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;

public final class PasteAction extends ActionMenuItem
{
	/**
	 * Never assigned in this class, so the actionResult listener always sends an empty command to
	 * translate.
	 */
	private static String actionCommand = "";
	private PluginHost controller;
	private static ResourceBundle messages = null;

	public PasteAction()
    {
	}
	
	public PasteAction(PluginHost controller)
	{
		super( controller );
		this.controller = controller;
	}

	@Override
	protected final void initText()
	{
		messages = MessageBundles.getBundle("MessagesGUI");
		setText( messages.getString("Writer.edit.pegar") );
		setIconFromPath("/imagenes/pasted16.gif");
		
		createButton( false , messages.getString("Writer.edit.pegar") , "/imagenes/pasted24.gif" );
		
		this.addPropertyChangeListener("actionResult", new PropertyChangeListener() {
			public final void propertyChange(PropertyChangeEvent evt)
			{
				// Runs on every change of the actionResult property, independent of the "paste"
				// command sent by onAction.
				controller.translate( actionCommand ); 
			}
		});
	}

	@Override
	protected final void onAction( ActionEvent ae )
	{
		controller.translate("paste");
	}
}
