/*
 * Adds a menu item and toolbar button that reload the document shown in the host and redraw the
 * signatures tree beside it. onAction finds the DocumentViewerPanel, either as the host's panel or
 * one level down when that panel is itself a PluginHost. It reloads that panel, then fills the
 * left side of the shared split pane with the signatures panel or collapses it.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.viewer.gui.DocumentViewerPanel;

/**
 * Reload action menu item, rebuilds the viewer tree.
 * 
 */
public class ReloadAction extends ActionMenuItem
{
	private static ResourceBundle messages = null;
    /**
     * Last panel found. It is kept between calls, so when the host's panel matches neither case
     * below, the panel from an earlier call is reloaded (none on the first call).
     */
    private DocumentViewerPanel viewerPanel;

	public ReloadAction()
	{
		super();
	}

	/**
	 * Constructor, initialize host.
	 * 
	 */
	public ReloadAction(PluginHost host)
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
		messages = MessageBundles.getBundle("MessagesGUI");
		setText(messages.getString("MenuItemRecargar"));
		setIconFromPath("/imagenes/reload24.png");
		createButton(false, "Actualizar", "/imagenes/reload48.png");
	}

	/**
	 * Reloads the viewer panel and rebuilds its tree.
	 * 
	 * @param evt
	 *            The event that instantiates the function.
	 */
	@Override
	protected final void onAction(ActionEvent evt)
	{
		try
		{

		    JPanel panel;
			if ((panel = host.getPanel()) instanceof PluginHost)
			{
				// A nested host whose own panel is not a DocumentViewerPanel throws a
				// ClassCastException here, which the catch below prints.
				viewerPanel = (DocumentViewerPanel) ((PluginHost) host.getPanel()).getPanel();
			}
			else if (panel instanceof DocumentViewerPanel)
			{
				viewerPanel = (DocumentViewerPanel) host.getPanel();
			}

			if (viewerPanel != null)
            {
                viewerPanel.reloadView();

                if (host != null)
                {
                    // Refresh viewer tree panel
                    if (viewerPanel.getSignaturesPanel() != null)
                    {
                    	// The signatures panel is stacked vertically and wrapped in a scroll pane.
                    	// The divider is moved to 365 pixels so the tree is visible.
                    	JPanel panelTree = new JPanel();
                    	panelTree.setLayout(new BoxLayout(panelTree, BoxLayout.Y_AXIS));
                    	panelTree.add(viewerPanel.getSignaturesPanel());

                    	DocumentViewerPanel.getSplitPane().setDividerLocation(365);
                    	DocumentViewerPanel.getSplitPane().setLeftComponent(new JScrollPane(panelTree));

                        viewerPanel.getSignaturesPanel().revalidate();
                    }
                    else
                    {
                        // A divider at 0 hides the left side when there is no signatures panel to
                        // show.
                        DocumentViewerPanel.getSplitPane().setDividerLocation(0);
                    }
                }
                else
                {
                    DocumentViewerPanel.getSplitPane().setDividerLocation(0);
                }
            }

			// Reported whether or not a panel was found, but skipped when an exception is thrown.
			onResult("1");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
