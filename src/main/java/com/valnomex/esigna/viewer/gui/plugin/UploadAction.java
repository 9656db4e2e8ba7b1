/*
 * Upload action whose click asks the host for parentfolder and disables itself when the answer is
 * disabled; results reported through actionResult send pendingCommand to the host.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

public final class UploadAction extends ActionMenuItem
{
	/**
	 * The host this instance sends its commands to; set by the constructor given a host.
	 */
	private PluginHost container;
	/**
	 * Never reassigned here, so the listener sends an empty command.
	 */
	private static String pendingCommand = "";
	private static ResourceBundle messages = null;

	public UploadAction() {
	  
	  }

	public UploadAction(final PluginHost inHost) {
    super(inHost);
    container = inHost;
  }

	@Override
	protected final void initText() {
	  messages = MessageBundles.getBundle("MessagesGUI");

		setText(messages.getString("Writer.edit.subir"));
		setIconFromPath("/imagenes/up16.gif");
		createButton(false, messages.getString("Writer.edit.subir"), "/imagenes/up24.gif");

		this.addPropertyChangeListener("actionResult", new PropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent evt) {
				container.translate(pendingCommand);
			}
		});
	}

	@Override
	protected final void onAction(final ActionEvent evt) {
	  String parentFolder;
		// Any other answer leaves the action enabled and does nothing further here.
		if ((parentFolder = container.translate("parentfolder")).equals("disabled"))
		{
		  this.setEnabled(false);
		}
	}

}
