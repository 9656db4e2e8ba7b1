package com.valnomex.esigna.viewer.gui.plugin;

import java.awt.event.ActionEvent;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;

/**
 * Refresh tree action menu item
 * 
 */
public final class RefreshAction extends ActionMenuItem
{
	/**
	 * Leaves host unset, and onAction needs a host.
	 */
	public RefreshAction()
	{
		super();
	}

	/**
	 * Constructor, initialize host.
	 * 
	 */
	public RefreshAction(PluginHost host)
	{
		super(host);
	}

	/**
	 * Sets the text, icon and toolbar button.
	 * 
	 */
	@Override
	protected final void initText()
	{
		MessageBundles.getBundle("MessagesGUI");
		setText("Actualizar");
		setIconFromPath("/imagenes/refresh16.gif");
		createButton(false, "Actualizar", "/imagenes/refresh24.png");
	}

	/**
	 * Asks the host to refresh the tree.
	 * 
	 * @param evt
	 *            The event that instantiates the function.
	 */
	@Override
	protected final void onAction(ActionEvent evt)
	{
		// Reports "1" to actionResult listeners as soon as the host has been asked, whatever the
		// refresh did.
		host.translate("refreshtree");
		onResult("1");
	}

}
