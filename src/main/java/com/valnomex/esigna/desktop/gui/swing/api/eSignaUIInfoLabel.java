package com.valnomex.esigna.desktop.gui.swing.api;

import java.awt.Color;

/**
 * Etiqueta de estado de un dialogo (avisos al usuario). Estados: 1 información, 2 aviso, 3 error; otro valor deja
 * la etiqueta sin resaltar.
 */
public class eSignaUIInfoLabel extends eSignaUILabel {

	private static final int STATUS_INFO = 1;
	private static final int STATUS_WARNING = 2;
	private static final int STATUS_ERROR = 3;

	public void changeStatusInfo(int status, String message) {
		switch (status) {
			case STATUS_INFO:
				setForeground(Color.BLUE);
				break;
			case STATUS_WARNING:
				setForeground(Color.ORANGE.darker());
				break;
			case STATUS_ERROR:
				setForeground(Color.RED);
				break;
			default:
				setForeground(Color.GRAY);
		}
		setText(message);
	}

}
