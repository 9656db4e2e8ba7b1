package com.valnomex.esigna.cci12.xml;

import lombok.Getter;
import lombok.Setter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * AEAT-CCI 1.2 e-invoice: the issuer and the receiver of the invoices.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
@Setter
public class SujetosType {

	@XmlElement(name = "Emisor")
	private EmpresaType emisor;

	@XmlElement(name = "Receptor")
	private EmpresaType receptor;
}
