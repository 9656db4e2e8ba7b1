package com.valnomex.esigna.desktop.gui.swing.userauth;

import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIDialog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.util.Locale;

import javax.swing.ImageIcon;

/**
 * Dialogo de autenticación de usuario y contraseña. Los métodos main de prueba de los dialogos usan su nombre para
 * su registro de trazas.
 */
public class UserPasswAuthDialog extends eSignaUIDialog {

	public UserPasswAuthDialog(Frame parent, boolean modal, Locale locale, Color backgroundColor,
			Color foregroundColor, Color containerColor, Color labelColor, Font font, boolean showTitle,
			String titleMessage, ImageIcon titleIcon, String bundlename) {
		super(parent, modal, locale, backgroundColor, foregroundColor, containerColor, labelColor, font, showTitle,
				titleMessage, titleIcon, bundlename);
	}

}
