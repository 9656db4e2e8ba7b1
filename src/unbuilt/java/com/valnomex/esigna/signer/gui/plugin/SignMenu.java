/*
 * Builds the signing menu and its own toolbar from a sign item and a wizard toggle item, both
 * starting disabled. The sign item's "actionResult" property is watched, and each new code enables
 * or disables menu items across the viewer plugins by class name. Code "1" enables everything, "3"
 * a reduced set, "4" keeps signing and sending but turns off document tools, and "2" turns off
 * most tools. createMenu must be called once per instance, and it sets a static flag showing the
 * signer plugin is present.
 */
package com.valnomex.esigna.signer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenu;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.viewer.gui.plugin.ApplySubFormatMenuItem;
import com.valnomex.esigna.viewer.gui.plugin.CloseMenuItem;
import com.valnomex.esigna.viewer.gui.plugin.ConfigSendMenuItem;
import com.valnomex.esigna.viewer.gui.plugin.ExtractMenuItem;
import com.valnomex.esigna.viewer.gui.plugin.PrintDocumentHashMenuItem;
import com.valnomex.esigna.viewer.gui.plugin.PrintFilePDF417MenuItem;
import com.valnomex.esigna.viewer.gui.plugin.PrintPDF417MenuItem;
import com.valnomex.esigna.viewer.gui.plugin.ReloadDocumentMenuItem;
import com.valnomex.esigna.viewer.gui.plugin.SendMenuItem;
import com.valnomex.esigna.viewer.gui.plugin.VerifyCRLMenuItem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

/**
 * Clase para manipular el menu dentro de eSignaView
 */

public class SignMenu extends eSignaMenu
{

	private eSignaMenuItem signaopc;

	private eSignaMenuItem selectMI;

	private ResourceBundle messages;

	private eSignaFrame cnt;

	/**
	 * Static, so it is shared by every instance; it is set true only at the end of createMenu.
	 */
	public static boolean pluginSigner = false;

	AbstractButton toolbarButton;

	/**
	 * Created with the instance; createMenu fills it and then hands it to the frame.
	 */
	JToolBar mainTool = new JToolBar();

	/**
	 * Crea el menu de firma y su barra de herramientas.
	 * @param cnt ventana principal.
	 */
	public void createMenu(eSignaFrame cnt)
	{
		mainTool.addSeparator();
		this.cnt = cnt;
		messages = LanguageFactory.getRsBundle("MessagesGUI");
		setText(messages.getString("firmar"));

		setEnabled(true);
		// The frame is passed so the sign item holds the parent it needs for its wizard and
		// refresh request.
		selectMI = new SignMenuItem(this.cnt);

		// Every change of the item's result code goes through processMenuActionEvent.
		selectMI.addPropertyChangeListener("actionResult", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				processMenuActionEvent(evt);
			}
		});
		add(selectMI);

		// Passing true keeps the text label on the toolbar button.
		toolbarButton = selectMI.getToolbarButton(true);
		toolbarButton.setFocusable(false);
		mainTool.add(toolbarButton);
		toolbarButton.setFocusable(false);
		mainTool.add(toolbarButton);

		signaopc = new SignaOptionsMenuItem(this.cnt);
		add(signaopc);
		toolbarButton = signaopc.getToolbarButton(true);
		toolbarButton.setFocusable(false);
		mainTool.add(toolbarButton);

		// Both stay disabled until a result code of "1", "3" or "4" enables them again.
		selectMI.setEnabled(false);
		signaopc.setEnabled(false);

		cnt.addToolbar(mainTool);

		pluginSigner = true;

	}

	/** Process the click action on the menuitem */
	private void processMenuActionEvent(PropertyChangeEvent evt)
	{
		// Only sign item events are handled; codes are compared as strings, and any value other
		// than "1" to "4" changes nothing.
		if ((evt.getSource()) instanceof SignMenuItem)
		{

			if (evt.getNewValue().equals("1"))
			{
				// Code "1": every listed tool is enabled, including the document-specific ones.
				enableMenuItem(PrintDocumentHashMenuItem.class.getName(), true);
				enableMenuItem(CloseMenuItem.class.getName(), true);
				enableMenuItem(ExtractMenuItem.class.getName(), true);
				enableMenuItem(PrintFilePDF417MenuItem.class.getName(), true);
				enableMenuItem(ApplySubFormatMenuItem.class.getName(), true);
				enableMenuItem(VerifyCRLMenuItem.class.getName(), true);
				enableMenuItem(PrintPDF417MenuItem.class.getName(), true);

				enableMenuItem(SignMenuItem.class.getName(), true);
				enableMenuItem(SignaOptionsMenuItem.class.getName(), true);
				enableMenuItem(TimeStampMenuItem.class.getName(), true);

				enableMenuItem(SendMenuItem.class.getName(), true);
				enableMenuItem(ConfigSendMenuItem.class.getName(), true);

				enableMenuItem(ReloadDocumentMenuItem.class.getName(), true);

			}
			else if (evt.getNewValue().equals("3"))
			{
				// Code "3": extract, PDF417 printing, subformat and CRL items are left as they
				// were, neither enabled nor disabled.
				enableMenuItem(CloseMenuItem.class.getName(), true);
				enableMenuItem(SignMenuItem.class.getName(), true);
				enableMenuItem(SignaOptionsMenuItem.class.getName(), true);
				enableMenuItem(TimeStampMenuItem.class.getName(), true);

				enableMenuItem(SendMenuItem.class.getName(), true);
				enableMenuItem(ConfigSendMenuItem.class.getName(), true);

				enableMenuItem(ReloadDocumentMenuItem.class.getName(), true);

				enableMenuItem(PrintDocumentHashMenuItem.class.getName(), true);

			}
			else if (evt.getNewValue().equals("4"))
			{
				// Code "4" is what the sign item records when the wizard flag is false; the
				// document tools and reload are disabled.
				enableMenuItem(PrintDocumentHashMenuItem.class.getName(), false);
				enableMenuItem(CloseMenuItem.class.getName(), true);
				enableMenuItem(ExtractMenuItem.class.getName(), false);
				enableMenuItem(PrintFilePDF417MenuItem.class.getName(), false);
				enableMenuItem(ApplySubFormatMenuItem.class.getName(), false);
				enableMenuItem(VerifyCRLMenuItem.class.getName(), false);
				enableMenuItem(PrintPDF417MenuItem.class.getName(), false);

				// dejamos activo el boton de firmar
				enableMenuItem(SignMenuItem.class.getName(), true);
				enableMenuItem(SignaOptionsMenuItem.class.getName(), true);
				enableMenuItem(TimeStampMenuItem.class.getName(), true);

				enableMenuItem(SendMenuItem.class.getName(), true);
				enableMenuItem(ConfigSendMenuItem.class.getName(), true);

				enableMenuItem(ReloadDocumentMenuItem.class.getName(), false);

			}

			else if (evt.getNewValue().equals("2"))
			{

				// Code "2": sign, wizard toggle, close and hash printing are left unchanged, while
				// timestamp, sending and reload are disabled with the document tools.
				enableMenuItem(ExtractMenuItem.class.getName(), false);
				enableMenuItem(PrintFilePDF417MenuItem.class.getName(), false);
				enableMenuItem(ApplySubFormatMenuItem.class.getName(), false);
				enableMenuItem(PrintPDF417MenuItem.class.getName(), false);
				enableMenuItem(VerifyCRLMenuItem.class.getName(), false);
				enableMenuItem(TimeStampMenuItem.class.getName(), false);
				enableMenuItem(SendMenuItem.class.getName(), false);
				enableMenuItem(ConfigSendMenuItem.class.getName(), false);

				enableMenuItem(ReloadDocumentMenuItem.class.getName(), false);

			}

		}

	}
}
