/*
 * Saves the open document's output through its viewer panel, then asks the host to refresh its
 * tree. The viewer is found directly or one host level down.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.viewer.gui.DocumentViewerPanel;

public class ExtractXmlMenuItem extends ActionMenuItem
{


	private static ResourceBundle messages = null;

	public ExtractXmlMenuItem()
	{
		super();
		messages.getString("archivoXml");
		messages.getString("archivoTransf");
	}

	public ExtractXmlMenuItem(PluginHost host)
	{
		super(host);
		messages.getString("archivoXml");
		messages.getString("archivoTransf");
	}

	@Override
	public final void initText ()
	{
		messages = MessageBundles.getBundle("MessagesGUI");
		setIconFromPath("/imagenes/extract24.png");
		setText(messages.getString("extraer"));
		
	}
	
	@Override
	protected final void onAction(ActionEvent e)
	{
		DocumentViewerPanel viewerPanel = null;
		String selectedPath = "";
		JPanel panel = host.getPanel();

		// A host nested inside the host holds the viewer one level further down.
		if (panel instanceof PluginHost)
		{
			viewerPanel = (DocumentViewerPanel) ((PluginHost) panel).getPanel();
		} else
		{
			// Any other panel is cast directly, so it must be a DocumentViewerPanel here.
			viewerPanel = (DocumentViewerPanel) host.getPanel();
		}

		if (viewerPanel != null)
		{
			selectedPath = viewerPanel.getFilePath();
		}

		// An empty file path means no document is open, so nothing is saved and the tree is not
		// refreshed.
		if (!selectedPath.equals(""))
		{

			viewerPanel.saveOutput();
			// Sent after saveOutput so the tree can include the newly written file.
			this.host.translate("refreshtree");
		}
	}
}
