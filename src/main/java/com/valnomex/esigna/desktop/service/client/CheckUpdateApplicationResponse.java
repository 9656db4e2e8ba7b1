package com.valnomex.esigna.desktop.service.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Respuesta checkUpdateApplication: la ruta del instalador nuevo, o vacía si la versión está al día.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "checkUpdateApplicationResponse", propOrder = { "_return" })
public class CheckUpdateApplicationResponse {

	@XmlElement(name = "return")
	protected String _return;

	public String getReturn() {
		return _return;
	}

	public void setReturn(String value) {
		this._return = value;
	}

}
