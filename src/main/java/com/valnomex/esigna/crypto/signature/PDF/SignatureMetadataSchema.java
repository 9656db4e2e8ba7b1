package com.valnomex.esigna.crypto.signature.PDF;

import com.valnomex.esigna.api.util.DateUtils;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.pdf.XmpSchemaBuilder;
import com.valnomex.esigna.crypto.signature.xades.base.XmlStreamUtils;
import com.lowagie.text.xml.xmp.XmpArray;
import com.lowagie.text.xml.xmp.XmpSchema;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Esquema XMP con los metadatos de firma (prefijo cry)
 */
public class SignatureMetadataSchema extends XmpSchema implements XmpSchemaBuilder {

	/**
	 * This is the whitelist for fromMap. Keys must include the "cry:" prefix.
	 */
	private static final List<String> allowedProperties = Arrays.asList("cry:contributor", "cry:creator",
			"cry:description", "cry:format", "cry:identifier", "cry:publisher", "cry:title", "cry:type",
			"cry:namesigner", "cry:signernif", "cry:signingtime", "cry:signertitle", "cry:signaturenumber");

	private static final EsignaLogger logger = EsignaLogger.getLogger2(SignatureMetadataSchema.class.getName());

	/**
	 * Constructor por defecto
	 */
	public SignatureMetadataSchema() {
		// Every instance starts with cry:format set to application/pdf.
		super("xmlns:cry=\"http://www.vendor.example/cry/elements/1.1/\"");

		setProperty("cry:format", "application/pdf");
	}

	/**
	 * Returns null if the stream cannot be parsed. Only namesigner, signingtime, signernif,
	 * signertitle and signaturenumber are copied into the new schema, which also carries
	 * cry:format.
	 */
	@Override
	public final XmpSchema getInstance(byte[] xmpStream) {

		// _Parametros
		SignatureMetadataSchema signatureMetadatas = null;

		try {
			// _Parse del stream del documento XML
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// Namespace awareness is required for getElementsByTagNameNS below to match anything.
			builderFactory.setNamespaceAware(true);
			// _Sin DOCTYPE para evitar entidades externas
			builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			Document xmpDoc = null;

			if ((xmpDoc = builder.parse(new ByteArrayInputStream(xmpStream))) != null) {

				//_Construir el anexo de propiedades
				signatureMetadatas = new SignatureMetadataSchema();

				//_Obtener el nombre del firmante
				NodeList node = null;
				// Only the first element with this name is read. Later duplicates are ignored.
				if (((node = xmpDoc.getElementsByTagNameNS("http://www.vendor.example/cry/elements/1.1/", "namesigner")) != null) && (node.getLength() > 0)) {
					String namesigner = null;
					if ((namesigner = node.item(0).getTextContent()) != null)
						signatureMetadatas.setProperty("cry:namesigner", namesigner);
				}

				//_Obtener el tiempo de firma
				if (((node = xmpDoc.getElementsByTagNameNS("http://www.vendor.example/cry/elements/1.1/", "signingtime")) != null) && (node.getLength() > 0)) {
					String signingTime = null;
					if ((signingTime = node.item(0).getTextContent()) != null)
						signatureMetadatas.setProperty("cry:signingtime", signingTime);
				}
				
				//_Obtener el nif del firmante
				if (((node = xmpDoc.getElementsByTagNameNS("http://www.vendor.example/cry/elements/1.1/", "signernif")) != null) && (node.getLength() > 0)) {
					String signernif = null;
					if ((signernif = node.item(0).getTextContent()) != null)
						signatureMetadatas.setProperty("cry:signernif", signernif);
				}

				//_Obtener el cargo del firmante
				if (((node = xmpDoc.getElementsByTagNameNS("http://www.vendor.example/cry/elements/1.1/", "signertitle")) != null) && (node.getLength() > 0)) {
					String signertitle = null;
					if ((signertitle = node.item(0).getTextContent()) != null)
						signatureMetadatas.setProperty("cry:signertitle", signertitle);
				}

				//_Obtener el numero del firmante
				if (((node = xmpDoc.getElementsByTagNameNS("http://www.vendor.example/cry/elements/1.1/", "signaturenumber")) != null) && (node.getLength() > 0)) {
					String signaturenumber = null;
					if ((signaturenumber = node.item(0).getTextContent()) != null)
						signatureMetadatas.setProperty("cry:signaturenumber", signaturenumber);
				}

				//_Obtener el elemento raiz
				String rootNodeName = xmpDoc.getDocumentElement().getNodeName();
			}
		} catch (Exception e) {
			logger.error2("Error al parsear metadatos", e);
		}
		return signatureMetadatas;
	}

	/**
	 * Devuelve el nombre del firmante
	 *
	 * @return String con el nombre del firmante
	 */
	public final String getNameSigner() {
		return getProperty("cry:namesigner");
	}
	
	/**
	 * Devuelve el Nif del firmante
	 *
	 * @return String con el Nif del firmante
	 */
	public final String getSignerNif() {
		return getProperty("cry:signernif");
	}

	/**
	 * Devuelve la fecha de firma
	 *
	 * @return Date con la fecha de firma
	 */
	public final Date getSigningTime() {

		// _Parametros
		Date signingTime = null;

		try {
			String date = getProperty("cry:signingtime");
			// Accepts either a zoned ISO date-time or a plain ISO date. Returns null if the value
			// is missing or cannot be parsed, and the error is logged.
			signingTime = XmlStreamUtils.parseXsdDateTime(date, DateUtils.isoZoneDateTimeFormat, DateUtils.isoDateFormat);

		} catch (Exception ex) {
			logger.error2("Error al recuperar la fecha de firma como metadato", ex);
		}
		return signingTime;
	}

	/**
	 * Devuelve el cargo del firmante
	 *
	 * @return String con el cargo del firmante
	 */
	public final String getSignerTitle() {
		return getProperty("cry:signertitle");
	}

	/**
	 * The number is stored as a one-item rdf:Seq rather than as a plain string.
	 */
	public final void setSignatureNumber(Integer count) {
		XmpArray list = new XmpArray("rdf:Seq");
		list.add(String.valueOf(count));
		setProperty("cry:signaturenumber", list);
	}

	/**
	 * Devuelve el numero de la firma
	 *
	 * @return Integer con el numero de la firma
	 */
	public final Integer getSignatureNumber() {

		// _Parametros
		Integer signatureNumber = null;

		String signatureNumberString = null;
		if ((signatureNumberString = getProperty("cry:signaturenumber")) != null) {
			try {
				// Non-numeric text is logged and null is returned.
				signatureNumber = Integer.valueOf(signatureNumberString);

			} catch (Exception ex) {
				logger.error2("Error al recuperar numero de firma", ex);
			}
		}
		return signatureNumber;
	}

	/**
	 * Construye los metadatos xmp para insertarlos como metadatos en el PDF
	 *
	 * @param params : mapa clave-parametro
	 * @return esquema con los metadatos indicados
	 */
	public static SignatureMetadataSchema fromMap(Map<String, String> params) {

		//_Parametros
		SignatureMetadataSchema cryElementsSchema = null;

		//	_Validacion de argumentos
		try {
			// An empty or null map yields a schema holding only cry:format.
			cryElementsSchema = new SignatureMetadataSchema();
			if((params == null)||(params.isEmpty()))
				return cryElementsSchema;

			//_Validar los parametros con los propios de cryElementsSchema
			Set<String> allowedPropertiesSet = new HashSet<>(allowedProperties);
			// Any key not on the whitelist aborts before any parameter is set. The error is logged
			// and the schema is returned without any of the parameters.
			for (String key : params.keySet()) {

				if (!allowedPropertiesSet.contains(key))
					throw new IllegalArgumentException("Error el parametro : " + key + "no esta contemplado para el schema : " + SignatureMetadataSchema.class.getName());
			}
			//_Generar los metadatos a partir de los parametros de entrada
			for (Map.Entry<String, String> param : params.entrySet())
				cryElementsSchema.setProperty(param.getKey(), param.getValue());

		} catch (Exception ex) {
			logger.error2("Error al crear metadatos xmp", ex);
		}
		return cryElementsSchema;
	}
}
