package com.valnomex.esigna.desktop.application.manager.modules.status.message;

/**
 * Mensaje de un módulo que se muestra modo diálogo al usuario
 */
public class eSignaModuleStatusDialogMessage extends eSignaModuleStatusMessage {

	/**
	 * Dialog codes run from 0 to 4 and differ from the tray codes; for example, error is 4 here
	 * but 2 for tray messages. The constructor does not check the range.
	 */
	public static final int MESSAGE_ACCEPT_TYPE = 0;
	public static final int MESSAGE_INFO_TYPE = 1;
	public static final int MESSAGE_QUESTION_TYPE = 2;
	public static final int MESSAGE_WARNING_TYPE = 3;
	public static final int MESSAGE_ERROR_TYPE = 4;

	/**
	 * Constructor por defecto
	 */
	public eSignaModuleStatusDialogMessage() {
	}

	/**
	 * Constructor del mensaje
	 * 
	 * @param messageType
	 * @param messageTitle
	 * @param message
	 */
	public eSignaModuleStatusDialogMessage(int messageType, String messageTitle, String message) {
		this.messageType = messageType;
		this.messageTitle = messageTitle;
		this.message = message;
	}

}
