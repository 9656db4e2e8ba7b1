package com.valnomex.esigna.desktop.gui.swing.api;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/**
 * Botón de los dialogos de eSignaDesktop. Al pulsarlo (ratón, teclado o doClick) llama a buttonActionPerformed, que
 * cada dialogo redefine.
 */
public class eSignaUIButton extends JButton {

	/**
	 * @param owner
	 *            dialogo al que pertenece el botón
	 */
	public eSignaUIButton(String text, Color backgroundColor, Color foregroundColor, Font font, Component owner) {
		super(text);
		setBackground(backgroundColor);
		setForeground(foregroundColor);
		if (font != null) {
			setFont(font);
		}
		addActionListener(e -> buttonActionPerformed(new MouseEvent(this, MouseEvent.MOUSE_CLICKED, e.getWhen(),
				e.getModifiers(), 0, 0, 1, false)));
	}

	public void buttonActionPerformed(MouseEvent evt) {
	}

}
