/*
 * Builds its own verification menu instead of calling the parent's attach. As a result the
 * parent's fields stay unset, and the CRL item is added whatever pname is. Items appear in the
 * order XML extraction, PDF417 view, CRL check, reload and print hash, each starting disabled.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import java.util.ResourceBundle;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;

public class VerifyMenuHash extends VerifyMenu
{
	// Private items
	private ActionMenuItem signatureItem;
	private ActionMenuItem certificateItem;
	private ActionMenuItem validationItem;
	private ActionMenuItem reloadItem;
	private ActionMenuItem hashItem;
	private PluginHost host2;

	private ResourceBundle messages2;

	@Override
	public final void attach(PluginHost host)
	{
		messages2 = MessageBundles.getBundle("MessagesGUI");
		host2 = host;
		// Set main menu properties
		setText(messages2.getString("verificacion"));

		signatureItem = new ExtractXmlMenuItem(host2);
		add(signatureItem);

		certificateItem = new ViewPdf417Action(host2);
		add(certificateItem);

		validationItem = new VerifyCrlMenuItem(host2);
		add(validationItem);

		reloadItem = new ReloadAction(host2);
		reloadItem.setEnabled(false);
		add(reloadItem);

		// The hash item is appended last, after reload, rather than inserted among the others.
		hashItem = new PrintHashAction(host);
		add(hashItem);
		hashItem.setEnabled(false);

		validationItem.setEnabled(false);
		certificateItem.setEnabled(false);
		signatureItem.setEnabled(false);
	}
}
