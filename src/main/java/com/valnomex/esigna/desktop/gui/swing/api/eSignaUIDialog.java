package com.valnomex.esigna.desktop.gui.swing.api;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JDialog;

/**
 * Dialogo base de eSignaDesktop: guarda la apariencia (colores, fuente, icono de título), los mensajes del bundle y
 * la respuesta del usuario, y construye los botones de aceptar, cancelar y cierre que los dialogos pueden redefinir.
 */
public class eSignaUIDialog extends JDialog {

	/** Respuesta: aceptar */
	public static final int RESP_OK = 0;

	/** Respuesta: cancelar (también al cerrar la ventana sin aceptar) */
	public static final int RESP_CANCEL = 1;

	/** Respuesta: error */
	public static final int RESP_ERROR = -1;

	/** Bundle de mensajes cuando no se indica otro */
	protected static final String DEFAULT_BUNDLE_NAME = "MessagesGUI";

	protected int res = RESP_CANCEL;

	protected Locale locale;
	protected Color bColor;
	protected Color fColor;
	protected Color containerColor;
	protected Color labelColor;
	protected Font font;
	protected boolean showTitle;
	protected String titleMessage;
	protected ImageIcon titleIcon;
	protected String bundlename;
	protected ResourceBundle messages;

	/**
	 * @param showTitle
	 *            muestra la barra de título de la ventana; sin ella el dialogo lleva solo su panel de título
	 * @param bundlename
	 *            bundle de mensajes; con null se usa MessagesGUI
	 */
	public eSignaUIDialog(Frame parent, boolean modal, Locale locale, Color backgroundColor, Color foregroundColor,
			Color containerColor, Color labelColor, Font font, boolean showTitle, String titleMessage,
			ImageIcon titleIcon, String bundlename) {
		super(parent, modal);
		this.locale = (locale != null) ? locale : Locale.getDefault();
		this.bColor = backgroundColor;
		this.fColor = foregroundColor;
		this.containerColor = containerColor;
		this.labelColor = labelColor;
		this.font = font;
		this.showTitle = showTitle;
		this.titleMessage = titleMessage;
		this.titleIcon = titleIcon;
		this.bundlename = bundlename;
		this.messages = ResourceBundle.getBundle((bundlename != null) ? bundlename : DEFAULT_BUNDLE_NAME, this.locale);
		setUndecorated(!showTitle);
		setTitle(titleMessage);
		getContentPane().setBackground(containerColor);
	}

	/** Botón aceptar: responde RESP_OK y cierra el dialogo. */
	protected eSignaUIButton buildAcceptButton() {
		return new eSignaUIButton(messages.getString("aceptar"), bColor, fColor, font, this) {
			@Override
			public void buttonActionPerformed(MouseEvent evt) {
				eSignaUIDialog.this.res = RESP_OK;
				eSignaUIDialog.this.dispose();
			}
		};
	}

	/** Botón cancelar: responde RESP_CANCEL y cierra el dialogo. */
	protected eSignaUIButton buildCancelButton() {
		return new eSignaUIButton(messages.getString("cancelar"), bColor, fColor, font, this) {
			@Override
			public void buttonActionPerformed(MouseEvent evt) {
				eSignaUIDialog.this.res = RESP_CANCEL;
				eSignaUIDialog.this.dispose();
			}
		};
	}

	/** Etiqueta de cierre del panel de título: responde RESP_CANCEL y cierra el dialogo. */
	protected eSignaUILabelButton buildCloseLabelButton() {
		return new eSignaUILabelButton() {
			@Override
			public void buttonActionPerformed(MouseEvent evt) {
				eSignaUIDialog.this.res = RESP_CANCEL;
				eSignaUIDialog.this.dispose();
			}
		};
	}

	/** Etiqueta del panel de título, con el icono de título si lo hay. */
	protected eSignaUILabel buildTextLabelTitle(String text) {
		return new eSignaUILabel(text, titleIcon, containerColor, fColor, font);
	}

	/** Respuesta del usuario: RESP_OK, RESP_CANCEL o RESP_ERROR. */
	public int getDialogResponse() {
		return res;
	}

}
