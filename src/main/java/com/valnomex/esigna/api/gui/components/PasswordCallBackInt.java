/*
 * Contract for getting a password, either directly or through a titled prompt owned by a dialog.
 */
package com.valnomex.esigna.api.gui.components;

import java.awt.Dialog;

public interface PasswordCallBackInt {

	public String getPassword();

	public String getPassword(String title, String message, Dialog parent);
}
