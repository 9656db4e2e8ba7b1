/*
 * Carries a service fault as a checked exception, keeping the fault detail bean beside the
 * message. Exception here means the same-package bean, which shadows java.lang.Exception.
 */
package com.valnomex.esigna.desktop.service.client;

import javax.xml.ws.WebFault;

/**
 * Fallo SOAP de DesktopService; su detalle es el bean Exception del servicio.
 */
@WebFault(name = "Exception", targetNamespace = "http://service.desktop.esigna.valnomex.com/")
public class Exception_Exception extends java.lang.Exception {

	/**
	 * Set once by either constructor and returned unchanged by getFaultInfo.
	 */
	private Exception faultInfo;

	public Exception_Exception(String message, Exception faultInfo) {
		super(message);
		this.faultInfo = faultInfo;
	}

	public Exception_Exception(String message, Exception faultInfo, Throwable cause) {
		super(message, cause);
		this.faultInfo = faultInfo;
	}

	public Exception getFaultInfo() {
		return faultInfo;
	}

}
