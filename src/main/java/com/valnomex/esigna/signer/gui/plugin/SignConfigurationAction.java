/*
 * Menu action that toggles the signer panel of the document viewer. initText loads the MessagesGUI
 * bundle and sets the item's text, its icon and a larger button that share the same text key.
 * onAction reads the viewer's static current panel id and divider location, then shows or hides
 * the signer panel and records the outcome in wizardHasDeleted. The host's panel is either a
 * PluginHost that wraps the viewer or the viewer itself, and each case has its own branch.
 */
package com.valnomex.esigna.signer.gui.plugin;

import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.viewer.gui.DocumentViewerPanel;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JPanel;

/**
 * Acción de menú que muestra u oculta el panel de configuración de la firma.
 */
public class SignConfigurationAction extends ActionMenuItem
{
	/* atributos */
	private ResourceBundle messages;

	/**
	 * Set from the current panel id at the start of every action, then set to the opposite of the
	 * visibility just applied: false after showing the signer, true after hiding it.
	 */
	private boolean wizardHasDeleted = true;

	/**
	 * Constructor por defecto.
	 */
	public SignConfigurationAction()
	{
		super();
	}

	/**
	 * Constructor de la clase.
	 * 
	 * @param host
	 *            El host donde el menu introduce la acci&oacute;n.
	 */
	public SignConfigurationAction(PluginHost host)
	{
		super(host);
	}

	@Override
	protected final void initText()
	{
		// The bundle is loaded here, before any getString call below, so the text keys resolve
		// against MessagesGUI.
		messages = MessageBundles.getBundle("MessagesGUI");
		setIconFromPath("/imagenes/signconfiguration24.png");
		setText(messages.getString("signa.properties"));

		createFontButton(false, messages.getString("signa.properties"), new Font("Verdana", 0, 12),
		        messages.getString("signa.properties.tooltip"), 0, 3,
		        "/imagenes/signconfiguration48.png");
	}

	/**
	 * Muestra u oculta el panel del asistente segun el panel izquierdo actual y el tipo de fichero.
	 */
	@Override
	protected final void onAction(ActionEvent event)
	{
		try
		{
			Object ICON_CLOSE = null;
			JPanel p = host.getPanel();

			// Nothing happens until the viewer's split pane exists.
			if (DocumentViewerPanel.getSplitPane() == null)
				return;

			if (p instanceof PluginHost)
			{
				// If the wrapped panel is not a DocumentViewerPanel, this cast throws; the catch
				// at the end only prints the error.
				DocumentViewerPanel mainPanel = (DocumentViewerPanel) ((PluginHost) p).getPanel();
				String leftPanelType;
				if ((leftPanelType = DocumentViewerPanel.getCurrentPanelId()).equals(
				        DocumentViewerPanel.signerPanelId))
					wizardHasDeleted = false;
				else
				{
					leftPanelType.equals(DocumentViewerPanel.signedDetailsPanelId);
					wizardHasDeleted = true;
				}

				int fileType = DocumentViewerPanel.getDividerLocation();

				// Example: with the signer panel current, the flag is false; a divider at 200 then
				// hides the signer, while any other panel id shows it.
				if (wizardHasDeleted || fileType == 1)
				{
					mainPanel.setSignerVisible(true);
					wizardHasDeleted = false;
				}
				else
				{
					mainPanel.setSignerVisible(false);
					wizardHasDeleted = true;
				}
			}
			else if (p instanceof DocumentViewerPanel)
			{
				String leftPanelType;
				if ((leftPanelType = DocumentViewerPanel.getCurrentPanelId()).equals(
				        DocumentViewerPanel.signerPanelId))
					wizardHasDeleted = false;
				else
				{
					leftPanelType.equals(DocumentViewerPanel.signedDetailsPanelId);
					wizardHasDeleted = true;
				}

				int fileType = DocumentViewerPanel.getDividerLocation();

				// Unlike the wrapped branch, a divider location of 0 also shows the signer here.
				if (wizardHasDeleted || fileType == 1
				        || fileType == 0)
				{
					((DocumentViewerPanel) p).setSignerVisible(true);
					wizardHasDeleted = false;
				}
				else
				{
					((DocumentViewerPanel) p).setSignerVisible(false);
					wizardHasDeleted = true;
				}
			}
			else
				return;
		}
		catch (Throwable localThrowable)
		{
			// Every failure, cast errors included, is printed and swallowed, so the menu action
			// simply leaves the panels as they were.
			localThrowable.printStackTrace();
		}
	}
}
