/*
 * Closes the open document: finds the DocumentViewerPanel, cleans it up, refreshes the host, sends
 * it four commands in a fixed order and reports result "1".
 */
package com.valnomex.esigna.viewer.gui.plugin;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JPanel;

import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.viewer.gui.DocumentViewerPanel;

public class CloseMenuItem extends ActionMenuItem {

    private static ResourceBundle messages = null;

	public CloseMenuItem() {
		super();
	}
	
	public CloseMenuItem(PluginHost host) {
		super(host);
	}
	
	@Override
	protected final void initText() {
		messages = MessageBundles.getBundle("MessagesGUI");
		setText(messages.getString("cerrar"));
		setIconFromPath("/imagenes/close24.png");
		createFontButton(false, messages.getString("cerrar"), new Font(
				"Verdana", 0, 12), messages.getString("cerrar"), 0, 3,
				"/imagenes/close48.png");

	}

	@Override
	protected final void onAction(ActionEvent e) {
		PluginHost owner = this.host;

		DocumentViewerPanel viewer = null;
		JPanel panel = owner.getPanel();

		// When the host's panel is itself a host, the viewer is one level further down.
		if (panel instanceof PluginHost)
		{
			viewer = (DocumentViewerPanel) ((PluginHost) owner.getPanel()).getPanel();
		} else if (panel instanceof DocumentViewerPanel) {
			viewer = (DocumentViewerPanel) owner.getPanel();
		}

		// A panel of any other type gets no cleanup, but the host commands below are still sent.
		if (viewer != null) {
			viewer.cleanup();
		}

		owner.refresh();
		owner.translate("treepreviousposition");
		owner.translate("treeVisible");
		owner.translate("buttonscheck");
		owner.translate("noTitle");
		onResult("1");
	}

}
