package com.valnomex.esigna.docsecure.ws.client;

import javax.activation.DataHandler;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlMimeType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Clase Java para uploadEditDocument complex type.
 * 
 * <p>
 * El siguiente fragmento de esquema especifica el contenido que se espera haya
 * en esta clase.
 * 
 * <pre>
 * &lt;complexType name="uploadEditDocument">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="idrepository" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="guid" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="iduser" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *         &lt;element name="cont" type="{http://www.w3.org/2001/XMLSchema}base64Binary" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "uploadEditDocument", propOrder = { "idrepository", "guid", "iduser", "cont" })
public class UploadEditDocument {

	// Request wrapper for uploadEditDocument, with fields in the order idrepository, guid, iduser,
	// cont. Every element is optional, so a null field is left out.
	protected Integer idrepository;
	protected String guid;
	protected Integer iduser;
	// Binary octet-stream content. With MTOM enabled by DocsecureWSClientUtil, it can be sent as
	// an attachment instead of inline base64.
	@XmlMimeType("application/octet-stream")
	protected DataHandler cont;

	/**
	 * Obtiene el valor de la propiedad idrepository.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getIdrepository() {
		return idrepository;
	}

	/**
	 * Define el valor de la propiedad idrepository.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setIdrepository(Integer value) {
		this.idrepository = value;
	}

	/**
	 * Obtiene el valor de la propiedad guid.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getGuid() {
		return guid;
	}

	/**
	 * Define el valor de la propiedad guid.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setGuid(String value) {
		this.guid = value;
	}

	/**
	 * Obtiene el valor de la propiedad iduser.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getIduser() {
		return iduser;
	}

	/**
	 * Define el valor de la propiedad iduser.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setIduser(Integer value) {
		this.iduser = value;
	}

	/**
	 * Obtiene el valor de la propiedad cont.
	 * 
	 * @return possible object is {@link DataHandler }
	 * 
	 */
	public DataHandler getCont() {
		return cont;
	}

	/**
	 * Define el valor de la propiedad cont.
	 * 
	 * @param value
	 *            allowed object is {@link DataHandler }
	 * 
	 */
	public void setCont(DataHandler value) {
		// The handler is stored as given, and its data source is read when the request is
		// marshalled.
		this.cont = value;
	}

}
