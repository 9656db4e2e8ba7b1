/*
 * Menu action that finds the document viewer behind the host's current panel and asks it to show
 * barcode view 1. The lookup compares exact class names, so subclasses of the two named panels
 * fall through to the generic PluginHost check. A ModuleException is printed and also shown to the
 * user in an error dialog.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.ModuleException;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.viewer.gui.DocumentViewerPanel;

public class ViewPdf417Action extends ActionMenuItem
{
	/**
	 * Fully qualified names compared exactly against the runtime class name of the host panel.
	 */
	private static String fileExplorerClassName = "com.valnomex.esigna.desktop.writer.FileExplorer.FileExplorer";
	private static String viewerPanelClassName = "com.valnomex.esigna.viewer.gui.SignedViewerPanel";
	private static ResourceBundle messages = null;

	public ViewPdf417Action()
    {
	}
	
	public ViewPdf417Action(PluginHost controller) {
		super( controller );
		this.host = controller;
	}

	@Override
	protected final void initText()
	{
		messages = MessageBundles.getBundle("MessagesGUI");
		setText(messages.getString("filePDF417"));
		setIconFromPath("/imagenes/pdf417_24.gif");
	}

	@Override
	protected final void onAction(ActionEvent ae)
	{
		try
		{
			DocumentViewerPanel viewerPanel = null;
			
			// Resolution order: a SignedViewerPanel is used as it is; a FileExplorer, or any other
			// panel that is a PluginHost, yields the panel it holds; anything else is cast
			// directly. Every route ends in a cast to DocumentViewerPanel.
			if ( !host.getPanel().getClass().getName().equals(viewerPanelClassName))
			{
				if(host.getPanel().getClass().getName().equals(fileExplorerClassName))
				{
					viewerPanel = (DocumentViewerPanel) ((PluginHost) host.getPanel()).getPanel();
				}
				else
				{
					if ( host.getPanel() instanceof PluginHost ) 
					{
                        PluginHost controller = (PluginHost) host.getPanel();
                        viewerPanel = (DocumentViewerPanel)controller.getPanel() ;
                    }
					else
					{
						viewerPanel = (DocumentViewerPanel)host.getPanel();
					}
				}
			}
			else
			{
				viewerPanel = (DocumentViewerPanel)host.getPanel();
			}
			
			// A null viewer panel skips the view change.
			if(viewerPanel!=null)
			{
				viewerPanel.showBarcodeView(1);
			}
		}
		catch (ModuleException me)
		{
			me.printStackTrace();
			// The exception's localized message becomes the error dialog's text.
			JOptionPane.showMessageDialog(null, me.getLocalizedMessage(), null, JOptionPane.ERROR_MESSAGE);
		}
	}
}
