package com.valnomex.esigna.desktop.gui.mvc;

/**
 * Respuesta de una vista: el código de respuesta de su dialogo (RESP_OK, RESP_CANCEL, RESP_ERROR de eSignaUIDialog)
 * y los datos que la vista devuelve (p. ej. el PIN o el certificado elegido).
 */
public class ViewResponse {

	private int responseCode;

	private Object responseData;

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public Object getResponseData() {
		return responseData;
	}

	public void setResponseData(Object responseData) {
		this.responseData = responseData;
	}

}
