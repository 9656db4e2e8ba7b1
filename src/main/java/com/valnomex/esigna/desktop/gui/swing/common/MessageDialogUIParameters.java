package com.valnomex.esigna.desktop.gui.swing.common;

import com.valnomex.esigna.desktop.gui.mvc.UIParameters;

/**
 * Parámetros de interfaz de un dialogo de mensaje: su tipo (MessageDialogUtils.MESSAGE_*_TYPE) y el mensaje.
 */
public class MessageDialogUIParameters extends UIParameters {

	private int messageType;

	private String message;

	public MessageDialogUIParameters(int messageType, UIParameters uiParams) {
		super(uiParams);
		this.messageType = messageType;
	}

	public int getMessageType() {
		return messageType;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
