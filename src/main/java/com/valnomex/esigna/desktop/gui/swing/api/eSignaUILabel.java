package com.valnomex.esigna.desktop.gui.swing.api;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * Etiqueta de los dialogos de eSignaDesktop con los colores y la fuente del dialogo.
 */
public class eSignaUILabel extends JLabel {

	public eSignaUILabel() {
		super();
	}

	public eSignaUILabel(String text, Color backgroundColor, Color foregroundColor, Font font) {
		this(text, null, backgroundColor, foregroundColor, font);
	}

	public eSignaUILabel(String text, Icon icon, Color backgroundColor, Color foregroundColor, Font font) {
		super(text, icon, LEADING);
		setBackground(backgroundColor);
		setForeground(foregroundColor);
		if (font != null) {
			setFont(font);
		}
	}

}
