package com.valnomex.esigna.signer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Signer Module for eSigna package.
 * 
 * Copies the file selected on the file chooser to the image field.
 */

final class ImagePathSelectionListener implements ActionListener {
	
	//SignerWizardPanel to select the image to.
	private SignerWizardPanel sgPanel;
	
	ImagePathSelectionListener(SignerWizardPanel panel) {
		sgPanel = panel;
	}
	
	//Sets the selected path when the user approves the selection.
	public final void actionPerformed(ActionEvent action) {
		// JFileChooser fires "ApproveSelection" on Open/Save; a cancel sends "CancelSelection" and
		// leaves the image field as it was.
		if(action.getActionCommand().equals("ApproveSelection")) {
			//GUI - Set to the image field
			sgPanel.imagePathField.setText(sgPanel.fileChooser.getSelectedFile().getPath());
		}
	}
}
