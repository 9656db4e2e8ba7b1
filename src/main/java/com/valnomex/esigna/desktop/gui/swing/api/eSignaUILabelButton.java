package com.valnomex.esigna.desktop.gui.swing.api;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Etiqueta que actúa como botón (p. ej. el icono de cierre del panel de título): un clic llama a
 * buttonActionPerformed.
 */
public class eSignaUILabelButton extends eSignaUILabel {

	public eSignaUILabelButton() {
		super();
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				buttonActionPerformed(evt);
			}
		});
	}

	public void buttonActionPerformed(MouseEvent evt) {
	}

}
