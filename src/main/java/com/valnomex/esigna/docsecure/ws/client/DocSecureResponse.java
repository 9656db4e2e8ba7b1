package com.valnomex.esigna.docsecure.ws.client;

import javax.activation.DataHandler;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlMimeType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Clase Java para docSecureResponse complex type.
 * 
 * <p>
 * El siguiente fragmento de esquema especifica el contenido que se espera haya
 * en esta clase.
 * 
 * <pre>
 * &lt;complexType name="docSecureResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="codResultado" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="contenido" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
 *         &lt;element name="descripcion" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "docSecureResponse", propOrder = { "codResultado", "contenido", "descripcion" })
public class DocSecureResponse {

	// JAXB binds the fields directly, in the order codResultado, contenido, descripcion. Every
	// element is optional, so any field may be null after a reply is read.
	protected Integer codResultado;
	// The content is typed as binary octet-stream. With MTOM enabled on the client, it can travel
	// as an attachment instead of inline base64.
	@XmlMimeType("application/octet-stream")
	protected DataHandler contenido;
	protected String descripcion;

	/**
	 * Obtiene el valor de la propiedad codResultado.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getCodResultado() {
		return codResultado;
	}

	/**
	 * Define el valor de la propiedad codResultado.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setCodResultado(Integer value) {
		this.codResultado = value;
	}

	/**
	 * Obtiene el valor de la propiedad contenido.
	 * 
	 * @return possible object is {@link DataHandler }
	 * 
	 */
	public DataHandler getContenido() {
		return contenido;
	}

	/**
	 * Define el valor de la propiedad contenido.
	 * 
	 * @param value
	 *            allowed object is {@link DataHandler }
	 * 
	 */
	public void setContenido(DataHandler value) {
		this.contenido = value;
	}

	/**
	 * Obtiene el valor de la propiedad descripcion.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDescripcion() {
		return descripcion;
	}

	/**
	 * Define el valor de la propiedad descripcion.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDescripcion(String value) {
		this.descripcion = value;
	}

}
