package com.valnomex.esigna.desktop.gui.swing.common;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.gui.mvc.Controller;
import com.valnomex.esigna.desktop.gui.mvc.ControllerResponse;
import com.valnomex.esigna.desktop.gui.mvc.UIParameters;
import com.valnomex.esigna.desktop.gui.mvc.ViewParameters;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIDialog;

import java.awt.Color;
import java.awt.Font;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Utilidades para mensajes dialogos de mensaje genericos. Varios tipos de mensaje.
 * 
 *
 */
public class MessageDialogUtils {

	/** Identificador de dialogo de tipo aceptar */
	public static final int MESSAGE_ACCEPT_TYPE = 0;

	/** Identificador de dialogo de tipo informacion */
	public static final int MESSAGE_INFO_TYPE = 1;

	/** Identificador de dialogo de tipo pregunta */
	public static final int MESSAGE_QUESTION_TYPE = 2;

	/** Identificador de dialogo de tipo aviso */
	public static final int MESSAGE_WARNING_TYPE = 3;

	/** Identificador de dialogo de tipo error */
	public static final int MESSAGE_ERROR_TYPE = 4;

	/** Respuesta dialogo modal - aceptar */
	public static int RESP_OK = eSignaUIDialog.RESP_OK;

	/** Respuesta dialogo modal - cancelar */
	public static int RESP_CANCEL = eSignaUIDialog.RESP_CANCEL;

	/** Respuesta dialogo modal - error */
	public static int RESP_ERROR = eSignaUIDialog.RESP_ERROR;

	/** Logging */
	private static final LogToolbox log = LogToolbox.createLogInstance(MessageDialogUtils.class.getName());

	/**
	 * Muestra un dialogo modal de aceptar con un mensaje.
	 * 
	 * @param controller
	 *            Controlador de referencia
	 */
	public static int showAcceptMessageDialog(String title, String iconTitleLabel, String message,
			Controller controller) {

		// Cancel is returned when the controller gives no response. The controller itself must not
		// be null, because its base UI parameters are read before the request.
		int responseCode = RESP_CANCEL;

		MessageDialogCommand messageDialogCommand = buildMessageDialogCommand(MESSAGE_ACCEPT_TYPE, title,
				iconTitleLabel, message, controller.getBaseUIParameters());

		// The response code is read only when a response object exists; its inner response is used
		// as returned.
		ControllerResponse resp = controller.request(messageDialogCommand);

		if (resp != null) {
			responseCode = resp.getResponse().getResponseCode();
		}

		return responseCode;
	}

	/**
	 * Muestra un dialogo modal de info con un mensaje.
	 * 
	 * @param controller
	 *            Controlador de referencia
	 */
	public static int showInfoMessageDialog(String title, String iconTitleLabel, String message, Controller controller) {

		int responseCode = RESP_CANCEL;

		// Same steps as showAcceptMessageDialog; only the dialog type constant differs.
		MessageDialogCommand messageDialogCommand = buildMessageDialogCommand(MESSAGE_INFO_TYPE, title, iconTitleLabel,
				message, controller.getBaseUIParameters());

		ControllerResponse resp = controller.request(messageDialogCommand);

		if (resp != null) {
			responseCode = resp.getResponse().getResponseCode();
		}

		return responseCode;
	}

	/**
	 * Muestra un dialogo modal de aceptar y cancelar con un mensaje.
	 * 
	 * @param controller
	 *            <code>Controller</code> de referencia
	 */
	public static int showQuestionMessageDialog(String title, String iconTitleLabel, String message,
			Controller controller) {
		return showQuestionMessageDialog(title, iconTitleLabel, message, null, controller);
	}

	/**
	 * Muestra un dialogo modal de aceptar y cancelar con un mensaje y una opción (p. ej. una casilla) bajo los
	 * botones.
	 */
	public static int showQuestionMessageDialog(String title, String iconTitleLabel, String message,
			JComponent option, Controller controller) {
		// The default of RESP_CANCEL also applies here, so a missing response reads as a declined
		// question. Callers should compare the result with RESP_OK.
		int responseCode = RESP_CANCEL;

		MessageDialogCommand messageDialogCommand = buildMessageDialogCommand(MESSAGE_QUESTION_TYPE, title,
				iconTitleLabel, message, controller.getBaseUIParameters());
		messageDialogCommand.getParams().setViewData(option);

		ControllerResponse resp = controller.request(messageDialogCommand);

		if (resp != null) {
			responseCode = resp.getResponse().getResponseCode();
		}

		return responseCode;
	}

	/**
	 * Muestra un dialogo modal de warning con un mensaje.
	 * 
	 * @param controller
	 *            <code>Controller</code> de referencia
	 */
	public static int showWarningMessageDialog(String title, String iconTitleLabel, String message,
			Controller controller) {
		int responseCode = RESP_CANCEL;

		MessageDialogCommand messageDialogCommand = buildMessageDialogCommand(MESSAGE_WARNING_TYPE, title,
				iconTitleLabel, message, controller.getBaseUIParameters());

		ControllerResponse resp = controller.request(messageDialogCommand);

		if (resp != null) {
			responseCode = resp.getResponse().getResponseCode();
		}

		return responseCode;
	}

	/**
	 * Muestra un dialogo modal de error con un mensaje.
	 * 
	 * @param controller
	 *            <code>Controller</code> de referencia
	 */
	public static int showErrorMessageDialog(String title, String iconTitleLabel, String message, Controller controller) {
		int responseCode = RESP_CANCEL;

		MessageDialogCommand messageDialogCommand = buildMessageDialogCommand(MESSAGE_ERROR_TYPE, title,
				iconTitleLabel, message, controller.getBaseUIParameters());

		ControllerResponse resp = controller.request(messageDialogCommand);

		if (resp != null) {
			responseCode = resp.getResponse().getResponseCode();
		}

		return responseCode;
	}

	/**
	 * Construye el comando para pedir un dialogo con un tipo determinado
	 * 
	 * @param dialogType
	 *            tipo de mensaje
	 * @param title
	 *            titulo de la ventana modal
	 * @param iconTitleLabel
	 *            icono del panel de titulo de la ventana
	 * @param message
	 *            mensaje prinicipal
	 * @param uiBaseParams
	 *            parametros de interfaz base
	 */
	private static MessageDialogCommand buildMessageDialogCommand(final int dialogType, final String title,
			final String iconTitleLabel, final String message, final UIParameters uiBaseParams) {

		// Construimos el comando
		MessageDialogCommand messageDialogCommand = new MessageDialogCommand();

		// Parametros del comando
		ViewParameters params = new ViewParameters();

		// Parametros de interfaz
		MessageDialogUIParameters uiParams = new MessageDialogUIParameters(dialogType, uiBaseParams);

		// iconTitleLabel is a file name, not a path. MessageDialogView resolves it under
		// /imagenes/ and skips null or empty values.
		uiParams.setTitle(title);
		uiParams.setLabelTitleIcon(iconTitleLabel);
		uiParams.setMessage(message);

		// The dialog type travels inside the UI parameters. MessageDialogView switches on it, so
		// each MESSAGE_*_TYPE value must have a matching case there.
		params.setUiparams(uiParams);
		messageDialogCommand.setParams(params);

		return messageDialogCommand;
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		try {

			javax.swing.UIDefaults defaults = UIManager.getDefaults();
			Font defaultFont = defaults.getFont("Label.font");

			// Manual preview that builds an accept dialog directly, without a controller or
			// command. Any exception is only logged.
			eSignaUIDialog dialog = new AcceptMessageDialog(new javax.swing.JFrame(), true, new Locale("es"),
					Color.WHITE, Color.GRAY, Color.WHITE, Color.GRAY, defaultFont.deriveFont(14f), true, "Firma tareas",
					null, null,
					"<html>Info en la firma de tareas, contacte con su administrador, <b>cuerpo de texto muy largo extra largo !!!</b>Contacte con su administrador : <a>admin@support.example</a></html>");
			dialog.setVisible(true);

		} catch (Exception ex) {
			log.errorWithTrace("", ex);
		}
	}
}
