/*
 * Builds the Help menu and keeps other menu items in step with the online demo. On attach it adds
 * help and license items only when a signer plugin descriptor exists, then options, an update item
 * and the about box, with separators between groups. A listener on the update item's actionResult
 * switches items on and off by class name, according to the reported value. It does so only when
 * the event comes from an OnlineDemoAction.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ResourceBundle;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.MenuSection;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.signer.gui.plugin.SignButton;
import com.valnomex.esigna.signer.gui.plugin.SignConfigurationAction;
import com.valnomex.esigna.signer.gui.plugin.SignerRadioMenuItem;

public class ViewerHelpMenu extends MenuSection
{
	// Private items
	private ActionMenuItem signerItem;
	private ActionMenuItem aboutItem;
	private ActionMenuItem optionsItem;
	private ActionMenuItem pluginItem;
	private ActionMenuItem resultItem;

	private PluginHost host;
	private ResourceBundle messages;

	@Override
	public final void attach(PluginHost host)
	{
		this.host = host;
		messages = MessageBundles.getBundle("MessagesGUI");
		
		setText(messages.getString("ayuda"));

		String appHome;
		// Example: with exepath unset and the working directory /opt/app, the file checked is
		// signer.xml under plugins in /opt/app.
		if ((appHome = System.getProperty("exepath")) == null)
		{
			appHome = System.getProperty("user.dir");
		}

		String plugDir = FileUtils.joinPath(appHome, "plugins");
		String signerPlugin = FileUtils.joinPath(plugDir, "signer.xml");
		File plugFile = new File(signerPlugin);
		// The check runs once, at attach time. Adding the file later does not add the two items
		// until the menu is built again.
		if (plugFile.exists())
		{
			signerItem = new HelpAction(this.host);
			add(signerItem);

			pluginItem = new LicenseAction(host);
			add(pluginItem);
		}

		// options
		optionsItem = new OptionsAction(this.host);
		add(optionsItem);

		addSeparator();
		resultItem = new UpdateMenuItem(this.host);
		add(resultItem);
		// The listener is registered on the update item only, and it ignores any event whose
		// source is not an OnlineDemoAction.
		resultItem.addPropertyChangeListener("actionResult", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (evt.getSource() instanceof OnlineDemoAction)
				{
					// "1" is what OnlineDemoAction reports once its new viewer panel is set. Open,
					// fetch and close are enabled, and the document and signing actions are
					// disabled.
					if (evt.getNewValue().equals("1"))
					{
                        setMenuEnabled(OpenFileAction.class.getName(), true);
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
                        setMenuEnabled(CloseMenuItem.class.getName(), true);
                        setMenuEnabled(PrintAction.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);

						// These calls run after the list above, so PrintAction and
						// FetchAttachmentsAction end up enabled. SendConfigAction, options and
						// receive settings are switched on as well.
						setMenuEnabled(PrintAction.class.getName(), true);
						setMenuEnabled(FetchAttachmentsAction.class.getName(), true);
						setMenuEnabled(SendConfigAction.class.getName(), true);
						setMenuEnabled(OptionsAction.class.getName(), true);
						setMenuEnabled(ReceiveConfigMenuItem.class.getName(), true);
					}
					else if (evt.getNewValue().equals("2"))
					{
                        // "2" disables the document and signing actions. It leaves open, close,
                        // print, options, receive settings and SendConfigAction as they were.
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), false);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
					}
					else if (evt.getNewValue().equals("5"))
					{
                        // "5" is reported before the host refresh and switches off every item
                        // listed here, open and options included. Nothing can then be started
                        // while the panel is being replaced.
                        setMenuEnabled(FetchAttachmentsAction.class.getName(), false);
                        setMenuEnabled(ExtractXmlMenuItem.class.getName(), false);
                        setMenuEnabled(ViewPdf417Action.class.getName(), false);
                        setMenuEnabled(Pdf417Action.class.getName(), false);
                        setMenuEnabled(SubFormatMenuItem.class.getName(), false);
                        setMenuEnabled(SignButton.class.getName(), false);
                        setMenuEnabled(SignConfigurationAction.class.getName(), false);
                        setMenuEnabled(SignerRadioMenuItem.class.getName(), false);
                        setMenuEnabled(SendAction.class.getName(), false);
                        setMenuEnabled(ReloadAction.class.getName(), false);
                        setMenuEnabled(CloseMenuItem.class.getName(), false);
                        setMenuEnabled(PrintAction.class.getName(), false);
                        setMenuEnabled(VerifyCrlMenuItem.class.getName(), false);
                        setMenuEnabled(SendConfigMenuItem.class.getName(), false);
                        setMenuEnabled(SendConfigAction.class.getName(), false);

						setMenuEnabled(OpenFileAction.class.getName(), false);
						setMenuEnabled(OptionsAction.class.getName(), false);
						setMenuEnabled(ReceiveConfigMenuItem.class.getName(), false);
					}
				}
			}
		});

		addSeparator();
		aboutItem = new AboutAction(this.host);
		add(aboutItem);
	}
}
