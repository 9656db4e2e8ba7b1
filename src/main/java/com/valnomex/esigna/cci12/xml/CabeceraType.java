package com.valnomex.esigna.cci12.xml;

import lombok.Getter;
import lombok.Setter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * AEAT-CCI 1.2 e-invoice: header: coding version, modality (I: one invoice), issuer type and the batch.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
@Setter
public class CabeceraType {

	@XmlElement(name = "VersionCodificacion")
	private String versionCodificacion;

	@XmlElement(name = "Modalidad")
	private String modalidad;

	@XmlElement(name = "TipoEmisorFactura")
	private String tipoEmisorFactura;

	@XmlElement(name = "Lote")
	private LoteType lote;
}
