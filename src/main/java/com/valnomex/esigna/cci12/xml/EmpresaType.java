package com.valnomex.esigna.cci12.xml;

import lombok.Getter;
import lombok.Setter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * AEAT-CCI 1.2 e-invoice: an issuer or receiver: tax identification, natural or legal person, and its centres.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
@Setter
public class EmpresaType {

	@XmlElement(name = "IdentificacionFiscal")
	private IdentificacionFiscalType identificacionFiscal;

	@XmlElement(name = "PersonaFisica")
	private PersonaFisicaType personaFisica;

	@XmlElement(name = "PersonaJuridica")
	private PersonaJuridicaType personaJuridica;

	@XmlElement(name = "Centros")
	private CentrosType centros;
}
