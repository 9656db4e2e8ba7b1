/*
 * Asks the user for a password through a modal, always-on-top PasswordDialog over the given parent
 * dialog and returns the entered text, or null when none was accepted.
 */
package com.valnomex.esigna.api.gui.components;

import com.valnomex.esigna.api.gui.GUIUtil;

import java.awt.Dialog;

public class PasswordCallBack implements PasswordCallBackInt {

	@Override
	public String getPassword() {
		// The no-argument form shows nothing and always throws.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getPassword(String title, String message, Dialog parent) {

		String code = null;
		PasswordDialog codeDialog = new PasswordDialog(parent, true, message, null, null, null);
		codeDialog.setTitle(title);
		GUIUtil.centerDialog(codeDialog);
		// Modality has to be on before setVisible so that the show call waits for input.
		codeDialog.setModal(true);
		codeDialog.setAlwaysOnTop(true);
		// Blocks until the modal dialog hides.
		codeDialog.setVisible(true);
		// Null after cancel or the close icon.
		if (codeDialog.getPassword() != null && codeDialog.isCloseIconPressed() != true) {
			code = codeDialog.getPassword();
		}
		// Null unless the dialog returned a password and was not dismissed via its close icon.
		return code;

	}

}
