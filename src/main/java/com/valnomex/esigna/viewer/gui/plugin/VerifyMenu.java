/*
 * Builds the verification menu on attach: XML extraction, PDF417 view, CRL check and reload items.
 * All of them are created disabled and stay unusable until something enables them by class name,
 * as the help menu's listener does.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import java.util.ResourceBundle;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.MenuSection;
import com.valnomex.esigna.api.gui.plugin.PluginHost;

public class VerifyMenu extends MenuSection
{
	// Private items
	private ActionMenuItem signatureItem;
	private ActionMenuItem certificateItem;
	private ActionMenuItem validationItem;
	private ActionMenuItem reloadItem;
	private PluginHost host;

	private ResourceBundle messages;
	private String pluginName;

	@Override
	public void attach(PluginHost host)
	{
		messages = MessageBundles.getBundle("MessagesGUI");
		this.host = host;

		// Set main menu properties
		setText(messages.getString("verificacion"));
		pluginName = System.getProperty("pname");

		signatureItem = new ExtractXmlMenuItem(this.host);
		add(signatureItem);

		certificateItem = new ViewPdf417Action(this.host);
		add(certificateItem);

		// The CRL item is left out when pname is gestion in any letter case. A missing pname
		// throws here, before the reload item is added.
		if (!pluginName.toLowerCase().equals("gestion"))
		{
			validationItem = new VerifyCrlMenuItem(this.host);
			add(validationItem);
			validationItem.setEnabled(false);
		}

		reloadItem = new ReloadAction(this.host);
		reloadItem.setEnabled(false);
		add(reloadItem);

		certificateItem.setEnabled(false);
		signatureItem.setEnabled(false);
	}
}
