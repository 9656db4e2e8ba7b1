/*
 * Holds the issue data of one invoice: its issue date, the currency of the operation and the one
 * for taxes, and the language.
 */
package com.valnomex.esigna.cci12.xml;

import lombok.Getter;
import lombok.Setter;

import java.util.Calendar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.w3._2001.xmlschema.Adapter1;

/**
 * AEAT-CCI 1.2 e-invoice: issue data: date, currencies and language.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
@Setter
public class EmisionFacturaType {

	/**
	 * The Calendar is converted through Adapter1, which the annotation declares to work with
	 * String values, and is typed xs:date for schema generation; when it is null nothing is
	 * written.
	 */
	@XmlElement(name = "FechaExpedicion", type = String.class)
	@XmlJavaTypeAdapter(Adapter1.class)
	@XmlSchemaType(name = "date")
	private Calendar fechaExpedicion;

	@XmlElement(name = "MonedaOperacion")
	private String monedaOperacion;

	@XmlElement(name = "MonedaImpuesto")
	private String monedaImpuesto;

	@XmlElement(name = "Lengua")
	private String lengua;
}
