package com.valnomex.esigna.crypto.tsl.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Una TSL de la configuración: su código y la URL (http o https) de la que se descarga.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TSLResource {

	@XmlAttribute(name = "code")
	private String code;

	@XmlAttribute(name = "url", required = true)
	private String url;

	public String getCode() {
		return this.code;
	}

	public String getUrl() {
		return this.url;
	}
}
