package com.valnomex.esigna.desktop.gui.swing.traymessage;

/**
 * Mensaje del icono de la bandeja del sistema. Tipo: 0 información, 1 aviso, 2 error.
 */
public class TrayMessageBean {

	private int type;

	private String title;

	private String message;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
