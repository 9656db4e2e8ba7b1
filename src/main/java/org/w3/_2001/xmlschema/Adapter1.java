package org.w3._2001.xmlschema;

import java.util.Calendar;

import javax.xml.bind.DatatypeConverter;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Adaptador JAXB entre xsd:date y Calendar del esquema de descriptores de módulos (Module.CheckSumDate).
 */
public class Adapter1 extends XmlAdapter<String, Calendar> {

	public Calendar unmarshal(String value) {
		return (DatatypeConverter.parseDate(value));
	}

	public String marshal(Calendar value) {
		if (value == null) {
			return null;
		}
		return (DatatypeConverter.printDate(value));
	}

}
