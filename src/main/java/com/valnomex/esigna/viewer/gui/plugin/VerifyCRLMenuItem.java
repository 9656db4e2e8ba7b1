/*
 * Finds the SignedViewerPanel that holds the open document, asks it for a revocation status code,
 * and shows the matching message in an information dialog. The viewer panel may be the frame's
 * main panel itself or sit one level down inside a nested eSignaFrame.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.viewer.gui.SignedViewerPanel;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Item de menu que captura la action performed del boton que comprueba
 * si el documento seleccionado se encuentra revocado
 */
public class VerifyCRLMenuItem extends eSignaMenuItem {

	/**
	 * eSigna padre, normalmente el frame principal de eSigna
	 */ 
	private eSignaFrame esignaParent;

	/**
	 * Both names are compared with the main panel's exact runtime class name, so subclasses of
	 * these classes never match.
	 */
	private static String FROM_WRITER = "com.valnomex.esigna.desktop.writer.FileExplorer.FileExplorer";
	private static String FROM_VIEWER = "com.valnomex.esigna.viewer.gui.SignedViewerPanel";

	public static ResourceBundle messages = null;
	
	public VerifyCRLMenuItem() {
		
	}

	public VerifyCRLMenuItem(eSignaFrame cnt) {
		super(cnt);		
		esignaParent = cnt;
	}

	protected void buildMenuAction() {
		messages = LanguageFactory.getRsBundle("MessagesGUI");
		setText(messages.getString("verifyCRLMenuItem"));
		setIcon("/imagenes/cert24.png");
	}

	protected void MenuItemActionPerformed(
			java.awt.event.ActionEvent evt) {
		
		SignedViewerPanel pan;
		
		if (esignaParent.getMainPanel().getClass().getName().equals(FROM_VIEWER)) {
			pan = (SignedViewerPanel) esignaParent.getMainPanel();
		} else if (esignaParent.getMainPanel().getClass().getName().equals(
				FROM_WRITER)) {
			// In this case the main panel is itself an eSignaFrame, and the viewer is that frame's
			// main panel.
			pan = (SignedViewerPanel) ((eSignaFrame) esignaParent.getMainPanel())
					.getMainPanel();
		} else {
			// For any other class, a nested frame is unwrapped one level; otherwise the main panel
			// is cast directly, which throws ClassCastException if it is not a SignedViewerPanel.
			if (esignaParent.getMainPanel() instanceof eSignaFrame) {
				eSignaFrame ef = (eSignaFrame)esignaParent.getMainPanel(); 
				pan = (SignedViewerPanel)ef.getMainPanel();
			} else {				
				pan = (SignedViewerPanel) esignaParent.getMainPanel();
			}
		}
		
		// 0 means not revoked, 1 revoked and 2 not checked.
		int chkrevoc = pan.checkCrlInfo();
		
		String msg = "";
		switch (chkrevoc) {
		case 0: // no revocado
			msg = messages.getString("verifyCRLMenuItem.noRevocado");
			break;
		case 1: // revocado
			msg = messages.getString("verifyCRLMenuItem.revocado");
			break;
		case 2: // no comprobado
			msg = messages.getString("verifyCRLMenuItem.noComprobado");
			break;
		// Any other code is reported the same way as 2, not checked.
		default:
			msg = messages.getString("verifyCRLMenuItem.noComprobado");
			break;
		}
		
		// A null parent centres the dialog on the screen rather than on the frame.
		JOptionPane.showMessageDialog(null, msg, messages.getString("verifyCRLMenuItem"), JOptionPane.INFORMATION_MESSAGE);	
	}
}
