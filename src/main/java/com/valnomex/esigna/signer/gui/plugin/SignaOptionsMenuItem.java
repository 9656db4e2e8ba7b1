/*
 * A menu action that shows or hides the signing wizard in the open signed-document viewer. It
 * works whether the viewer is the frame's main panel or sits inside a nested frame. For each
 * action it reads the viewer's left panel name and split divider position, then either hides or
 * shows the wizard. When no viewer exists it does nothing.
 */
package com.valnomex.esigna.signer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.viewer.gui.SignedViewerPanel;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JPanel;

public class SignaOptionsMenuItem extends eSignaMenuItem
{

	private ResourceBundle messages;

	/**
	 * Rewritten from the left panel name at the start of every action, so no decision depends on
	 * its earlier value.
	 */
	private boolean signpanel = true;

	/**
	 * Cctor empty .
	 */
	public SignaOptionsMenuItem()
	{
		super();
	}

	/**
	 * Cctor.
	 * @param padre .
	 */
	public SignaOptionsMenuItem(eSignaFrame padre)
	{
		super(padre);
	}

	/**
	 * Metodo para inicializar el menuItems
	 */
	protected void buildMenuAction()
	{
		messages = LanguageFactory.getRsBundle("MessagesGUI");
		setIcon("/imagenes/signconfiguration24.png");
		setText(messages.getString("signa.properties"));
		setToolbarButton(false, messages.getString("signa.properties"), new Font("Verdana", Font.PLAIN, 12), messages
				.getString("signa.properties.tooltip"), 0, 3,
				"/imagenes/signconfiguration48.png");
	}

	/**
	 * Metodo para ejecutar las acciones del menuItem
	 * @param evt ActionEvent
	 * @see com.valnomex.esigna.api.gui.framework.eSignaMenuItem#MenuItemActionPerformed(java.awt.event.ActionEvent)
	 */
	protected void MenuItemActionPerformed(ActionEvent evt)
	{
		try
		{
			SignedViewerPanel pan = null;

			JPanel panl = esignaParent.getMainPanel();

			// A null static view panel means no document is open; the action then changes nothing.
			if (SignedViewerPanel.getViewPanel() != null)
			{
				if (panl instanceof eSignaFrame)
				{
					pan = (SignedViewerPanel) ((eSignaFrame) panl).getMainPanel();
					String leftPanel = pan.getLeftPanelName();

					// Only the sign panel clears the flag; the verification panel or any other
					// name sets it.
					if (leftPanel.equals(SignedViewerPanel.ACT_PANEL_SIGNPANEL))
					{
						signpanel = false;
					}
					else if (leftPanel.equals(SignedViewerPanel.ACT_PANEL_VERIFICATIONPANEL))
					{
						signpanel = true;
					}
					else
					{
						signpanel = true;
					}

					int dividerLocation = pan.GetSplitDividerLocation();

					// Example: sign panel on the left with the divider at 250 hides the wizard;
					// with the verification panel on the left the wizard is shown.
					if (!signpanel && dividerLocation != 1)
					{
						pan.SetWizardVisible(false);
						signpanel = true;
					}
					else
					{

						pan.SetWizardVisible(true);
						signpanel = false;
					}

					if (signpanel)
					{}
				}
				else if (panl instanceof SignedViewerPanel)
				{

					String leftPanel = ((SignedViewerPanel) panl).getLeftPanelName();

					if (leftPanel.equals(SignedViewerPanel.ACT_PANEL_SIGNPANEL))
					{
						signpanel = false;
					}
					else if (leftPanel.equals(SignedViewerPanel.ACT_PANEL_VERIFICATIONPANEL))
					{
						signpanel = true;
					}
					else
					{
						signpanel = true;
					}

					int dividerLocation = ((SignedViewerPanel) panl).GetSplitDividerLocation();

					// Unlike the nested branch, a divider at 0 is also taken as collapsed, so the
					// wizard is shown again rather than hidden.
					if (!signpanel && dividerLocation != 1 && dividerLocation != 0)
					{
						((SignedViewerPanel) panl).SetWizardVisible(false);
						signpanel = true;
					}
					else
					{

						((SignedViewerPanel) panl).SetWizardVisible(true);

						signpanel = false;
					}
				}

			}
		}
		catch (Throwable ex)
		{
			// Any failure, including a failed cast, is printed and the action ends quietly.
			ex.printStackTrace();
		}
	}
}
