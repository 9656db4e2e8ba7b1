/*
 * Describes one due date in VencimientosType: when it falls, how much, the means of payment as a
 * string, the accounts involved and a note.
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
 * AEAT-CCI 1.2 e-invoice: a due date: date, amount, means of payment and the account to debit or credit.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
@Setter
public class VencimientoType {

	/**
	 * Converted through Adapter1, declared with String as its value type, and typed xs:date for
	 * schema generation; a null date writes no element.
	 */
	@XmlElement(name = "FechaVencimiento", type = String.class)
	@XmlJavaTypeAdapter(Adapter1.class)
	@XmlSchemaType(name = "date")
	private Calendar fechaVencimiento;

	@XmlElement(name = "ImporteVencimiento")
	private Double importeVencimiento;

	@XmlElement(name = "FormaPago")
	private String formaPago;

	/**
	 * Account to debit and account to credit are two separate CuentaType fields; either one can
	 * stay null.
	 */
	@XmlElement(name = "CuentaCargo")
	private CuentaType cuentaCargo;

	@XmlElement(name = "CuentaAbono")
	private CuentaType cuentaAbono;

	/**
	 * A single string, unlike the invoice and line notes, which use the ObservacionesType list.
	 */
	@XmlElement(name = "Observaciones")
	private String observaciones;
}
