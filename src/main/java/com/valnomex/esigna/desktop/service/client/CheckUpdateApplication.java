/*
 * Holds the five string arguments of a checkUpdateApplication call for JAXB to marshal. Field
 * access means JAXB reads and writes the fields directly, not through the accessors, and propOrder
 * fixes the XML element order as arg0 through arg4.
 */
package com.valnomex.esigna.desktop.service.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Petición checkUpdateApplication: identificador de aplicación, versión actual, sistema operativo, distribución y
 * versión del sistema.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "checkUpdateApplication", propOrder = { "arg0", "arg1", "arg2", "arg3", "arg4" })
public class CheckUpdateApplication {

	// Each field becomes an element named after it, and a field left null is left out of the XML.
	protected String arg0;
	protected String arg1;
	protected String arg2;
	protected String arg3;
	protected String arg4;

	public String getArg0() {
		return arg0;
	}

	public void setArg0(String value) {
		this.arg0 = value;
	}

	public String getArg1() {
		return arg1;
	}

	public void setArg1(String value) {
		this.arg1 = value;
	}

	public String getArg2() {
		return arg2;
	}

	public void setArg2(String value) {
		this.arg2 = value;
	}

	public String getArg3() {
		return arg3;
	}

	public void setArg3(String value) {
		this.arg3 = value;
	}

	public String getArg4() {
		return arg4;
	}

	public void setArg4(String value) {
		this.arg4 = value;
	}

}
