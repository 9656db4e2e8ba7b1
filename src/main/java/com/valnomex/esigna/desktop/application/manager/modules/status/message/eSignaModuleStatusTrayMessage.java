package com.valnomex.esigna.desktop.application.manager.modules.status.message;

/**
 * Mensaje de la bandeja del sistema
 */
public class eSignaModuleStatusTrayMessage extends eSignaModuleStatusMessage {

	// Tipos de mensajes
	public static final int MESSAGE_TYPE_INFO = 0;
	/**
	 * Tray codes run from 0 to 2 and do not match the dialog codes; for example, warning is 1 here
	 * but 3 for dialogs.
	 */
	public static final int MESSAGE_TYPE_WARNING = 1;
	public static final int MESSAGE_TYPE_ERROR = 2;

	/**
	 * Constructor por defecto
	 */
	public eSignaModuleStatusTrayMessage() {
	}

	/**
	 * Constructor del mensaje
	 * 
	 * @param messageType
	 * @param messageTitle
	 * @param message
	 */
	public eSignaModuleStatusTrayMessage(int messageType, String messageTitle, String message) {
		this.messageType = messageType;
		this.messageTitle = messageTitle;
		this.message = message;
	}

}
