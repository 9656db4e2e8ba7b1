package com.valnomex.esigna.cci12.xml;

import lombok.Getter;
import lombok.Setter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * AEAT-CCI 1.2 e-invoice: tax identification: person type (F natural, J legal), residence (R resident, U EU, E other) and tax number.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
@Setter
public class IdentificacionFiscalType {

	@XmlElement(name = "TipoPersona")
	private String tipoPersona;

	@XmlElement(name = "TipoResidencia")
	private String tipoResidencia;

	@XmlElement(name = "NumeroDocumento")
	private String numeroDocumento;
}
