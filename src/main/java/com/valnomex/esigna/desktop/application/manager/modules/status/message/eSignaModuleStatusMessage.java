package com.valnomex.esigna.desktop.application.manager.modules.status.message;

/**
 * Mensaje que un módulo pide mostrar (en la bandeja o en un dialogo): tipo, título y texto.
 */
public abstract class eSignaModuleStatusMessage {

	protected int messageType;

	protected String messageTitle;

	protected String message;

	public int getMessageType() {
		return messageType;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public String getMessage() {
		return message;
	}

}
