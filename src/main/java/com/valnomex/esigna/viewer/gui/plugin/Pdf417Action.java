/*
 * Menu action that asks the host's current panel, taken as a DocumentViewerPanel, to show its
 * barcode view with argument 0.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.ModuleException;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.viewer.gui.DocumentViewerPanel;

public class Pdf417Action extends ActionMenuItem
{
	private static ResourceBundle messages = null;

	public Pdf417Action()
    {
	}
	
	public Pdf417Action(PluginHost controller) {
		super( controller );
		this.host = controller;
	}

	@Override
	protected final void initText()
	{
		messages = MessageBundles.getBundle("MessagesGUI");
		setText(messages.getString("pdf417"));
	}

	@Override
	protected final void onAction(ActionEvent ae)
	{
		try
		{
			DocumentViewerPanel viewerPanel = null;
			
			// The host panel is cast directly without a type check. Only a ModuleException from
			// showBarcodeView is caught, and it is printed.
			viewerPanel = (DocumentViewerPanel) host.getPanel();
			
			// A host with no panel makes the click do nothing.
			if(viewerPanel!=null)
			{
				viewerPanel.showBarcodeView(0);
			}
		}
		catch (ModuleException me)
		{
			me.printStackTrace();
		}
	}
}
