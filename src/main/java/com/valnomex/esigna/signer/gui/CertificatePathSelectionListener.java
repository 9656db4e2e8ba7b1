package com.valnomex.esigna.signer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Signer Module for eSigna package.
 * 
 * Copies the file selected on the file chooser to the certificate field.
 */

final class CertificatePathSelectionListener implements ActionListener {
	
	//SignerWizardPanel to select the certificate to.
	private SignerWizardPanel sgPanel;
	
	CertificatePathSelectionListener(SignerWizardPanel panel) {
		sgPanel = panel;
	}
	
	//Sets the selected path when the user approves the selection.
	public final void actionPerformed(ActionEvent action) {
		// Only an approved selection is copied; cancelling the chooser leaves the certificate
		// field unchanged.
		if(action.getActionCommand().equals("ApproveSelection")) {
			//GUI - Set to the certificate field
			sgPanel.certificateField.setText(sgPanel.fileChooser.getSelectedFile().getPath());
		}
	}
}
