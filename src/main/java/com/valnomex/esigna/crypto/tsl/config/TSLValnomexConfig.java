package com.valnomex.esigna.crypto.tsl.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Configuración de la TSL en Valnomex (fichero tsl-config.xml): las TSL que se descargan.
 * 
 * <pre>
 * &lt;TSLValnomexConfig&gt;
 *   &lt;Resource code="ES" url="https://.../tsl.xml"/&gt;
 * &lt;/TSLValnomexConfig&gt;
 * </pre>
 */
@XmlRootElement(name = "TSLValnomexConfig")
@XmlAccessorType(XmlAccessType.FIELD)
public class TSLValnomexConfig {

	@XmlElement(name = "Resource")
	private List<TSLResource> resource;

	/**
	 * @return las TSL configuradas, en el orden del fichero
	 */
	public List<TSLResource> getResource() {
		if (this.resource == null) {
			this.resource = new ArrayList<TSLResource>();
		}
		return this.resource;
	}
}
