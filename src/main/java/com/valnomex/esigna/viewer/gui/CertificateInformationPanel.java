/*
 * Mouse listener for the signer's certificate link: on every click it builds a new
 * CertificatePropertiesPanel for the certificate in the given SignatureInformation, owned by the
 * given frame, sizes it to 450 by 350, centres it and shows it.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.crypto.signature.SignatureInformation;
import com.valnomex.esigna.api.gui.components.panel.CertificatePropertiesPanel;
import com.valnomex.esigna.api.gui.util.GUIUtil;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

/**
 * Opens the properties of the signer's certificate when its link is clicked.
 */
class CertificateInformationPanel extends MouseAdapter {

	private SignatureInformation signatureInfo;

	private JFrame parent;

	public CertificateInformationPanel(SignatureInformation signatureInfo, JFrame parent) {
		this.signatureInfo = signatureInfo;
		this.parent = parent;
	}

	@Override
	public void mouseClicked(MouseEvent evt) {
		// The certificate is read from signatureInfo at click time rather than in the constructor,
		// and each click creates a fresh dialog.
		CertificatePropertiesPanel infoPanel = new CertificatePropertiesPanel(parent, true, signatureInfo.getCertificate());
		infoPanel.setSize(450, 350);
		GUIUtil.centerDialog(infoPanel);
		infoPanel.setVisible(true);
	}
}
