/*
 * Applies a timestamp sub-format to the first signature of the open document. It opens a modal
 * dialog owned by the host frame. If the first verifier's getAlgorithm2 returns "XADES", it shows
 * a TimestampSubFormatPanel for that verifier and file in the dialog; otherwise it shows a
 * message. Any exception is printed and shown in an error dialog.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import com.valnomex.esigna.api.crypto.verify.AbstractSignatureVerifier;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.viewer.gui.DocumentViewerPanel;

public class SubFormatMenuItem extends ActionMenuItem {

	private static ResourceBundle messages = null;

	@Override
	protected final void initText() {
		messages = MessageBundles.getBundle("MessagesGUI");
		setText(messages.getString("applySubFormat"));
		setIconFromPath("/imagenes/firma16.png");
	}

	@Override
	protected final void onAction(ActionEvent e) {
		com.valnomex.esigna.viewer.gui.TimestampSubFormatPanel subFormatPanel = null;
		HashMap verifiers = null;
		AbstractSignatureVerifier currentVerifier = null;
		DocumentViewerPanel viewerPanel = null;
		JDialog d = null;

		try {
			// The host must be a JFrame and its panel a DocumentViewerPanel; otherwise the cast
			// throws and the catch below reports it.
			d = new JDialog((JFrame) this.host, messages
					.getString("SubFormatTitle"), true);
			viewerPanel = (DocumentViewerPanel) this.host.getPanel();
			verifiers = viewerPanel.getSignatures();

			// The raw map is looked up with the key Integer 0, so the first verifier must be
			// stored under that key; a missing entry ends in the error dialog.
			currentVerifier = (AbstractSignatureVerifier) verifiers.get(0);
			// A case-sensitive match, so "xades" goes to the message branch.
			if (currentVerifier.getAlgorithm2().equals("XADES")) {
				subFormatPanel = new com.valnomex.esigna.viewer.gui.TimestampSubFormatPanel(
						d, currentVerifier, viewerPanel.getFilePath());
				d.getContentPane().add(subFormatPanel);
				d.setSize(360, 410);
				d.setResizable(false);

				Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
				// Centers the dialog: on a 1920x1080 screen, x = 960 - 180 = 780 and y = 540 - 205
				// = 335.
				d.setLocation(dim.width / 2 - d.getWidth() / 2, dim.height / 2
						- d.getHeight() / 2);

				// The dialog is modal, so this call returns only after it is closed.
				d.setVisible(true);
			} else {
				JOptionPane.showMessageDialog(this, messages
						.getString("OnlyXadeS"));
			}

		} catch (Exception ex) {
			// The error dialog shows the exception's toString text under the sub-format title.
			ex.printStackTrace();
			JOptionPane.showMessageDialog(this, ex.toString(), messages
					.getString("SubFormatTitle"), JOptionPane.ERROR_MESSAGE);
		}
	}

}
