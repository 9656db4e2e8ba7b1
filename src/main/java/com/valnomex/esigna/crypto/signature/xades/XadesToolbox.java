/*
 * Builds and extends XAdES signature properties inside a DOM document that already holds one or
 * more XML signatures. On the signed side, applySignedFormats goes through applySignedFormatsImpl
 * to applyXadesBES or applyXadesEPES, which produce a QualifyingProperties element with
 * SignedProperties for a signature identified as Signature-<prefix>. On the unsigned side,
 * applySubformats goes through applySubformatsImpl to the T, C, XL and A routines, which append
 * UnsignedProperties to the QualifyingProperties at a chosen index. Most levels build on a lower
 * one: XL first runs C, which first runs T, and A runs XL unless promote is set.
 * applySubformatsImpl sets the signatureNumber, signatureValueId, signatureId and c14nSigValue
 * fields before it calls the level methods that read them, and every timestamp comes from
 * TSPGenerator as a base64 token inside an EncapsulatedTimeStamp element.
 */
package com.valnomex.esigna.crypto.signature.xades;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.crypto.signature.ESignFormatter;
import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.util.Base64Improved;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.certificate.CertificateStatusResponse;
import com.valnomex.esigna.crypto.signature.xades.stax.api.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.xades.stax.transform.TransformWorkerFactory;
import com.valnomex.esigna.crypto.signature.xmldsig.XMLDSigUtils;
import com.valnomex.esigna.crypto.tsp.TSPExecutionException;
import com.valnomex.esigna.crypto.tsp.TSPGenerator;
import com.valnomex.esigna.crypto.verification.ades.CommitmentTypeIndicationDefinitionInt;
import com.valnomex.esigna.crypto.verification.xades.definitions.base.DigestDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.CommitmentTypeIndicationDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.DataObjectFormatDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.ObjectIdentifierDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifier.SigPolicyQualifiersDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifierDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignatureProductionPlaceDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignerRoleDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.CertificateValuesDefinition;
import com.valnomex.esigna.util.DERToolbox;
import com.valnomex.esigna.util.XMLTools;
import com.valnomex.esigna.api.crypto.verify.DocumentSigner;
import com.valnomex.esigna.crypto.signature.model.policy.details.PolicyHashInfo;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.PolicyAttributes;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.RoleAttributes;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.c14n.InvalidCanonicalizerException;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.signature.XMLSignatureException;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.utils.XMLUtils;
import org.apache.xpath.CachedXPathAPI;
import org.bouncycastle.asn1.ocsp.ResponderID;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RespID;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <b>Descripción:</b><BR>
 * Clase base para la generación de las estructuras XADES
 *
 */
public class XadesToolbox implements XadesToolboxInt, SignatureEngine {

	private static final LogToolbox logger = LogToolbox.createLogInstance(XadesToolbox.class.getName());

	/**
	 * Canonicalization algorithm URIs; the inclusive, comments-omitted one is the algorithm
	 * addAllDataObjectsTimeStamp names and uses for the AllDataObjectsTimeStamp data.
	 */
	public static final String ALGO_ID_C14N_OMIT_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";

	public static final String ALGO_ID_C14N_WITH_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments";

	public static final String ALGO_ID_C14N_EXCL_OMIT_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#";

	public static final String ALGO_ID_C14N_EXCL_WITH_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#WithComments";

	/**
	 * xpathAPI para realizar las consultas necesarias en la creación de las firmas
	 */
	protected CachedXPathAPI xpathAPI = new CachedXPathAPI();

	/**
	 * Nombres de atributo usados para localizar los elementos por su Id
	 */
	protected static final String[] IDs = { "Id", "id", "ID" };

	/**
	 * Flag que indica si se promociona al subformato A
	 */
	protected boolean promote2ASubformat = false;

	/**
	 * Documento de firma.
	 */
	protected Document signatureDocument = null;

	/**
	 * Prefijo para el esquema XADES Ej: etsi
	 */
	protected String xadesPrefix = "etsi";

	/**
	 * Propiedad que indica a que version de XADES corresponde el documento. Por defecto Xadesv122
	 */
	protected String xadesVersion = "Xadesv122";

	/**
	 * namespace XADES
	 */
	protected String xadesNameSpace = "http://uri.etsi.org/01903/v1.2.2#";

	/**
	 * Id usado con las propiedades de la firma que se estan añadiendo, dentro de las referencias SignedProperties
	 */
	protected String signedPropertiesId = "signedProperties-";

	/**
	 * Contador con el número de la firma Indica al comienzo el número de cuantas estan creadas, e indica el id para la
	 * firma que se está procesando en cada momento
	 */
	protected int signatureNumber = 0;

	/**
	 * Indica el valor de atributo Id que se está asignando al signatureValue
	 */
	protected String signatureValueId;

	/**
	 * Array con todas la URI de las referencias a las firmas y referencias del documento
	 */
	protected String[] signAndRefsURIS = null;

	/**
	 * Algoritmo usado para generar las estructuras firmadas
	 */
	protected String digestAlgorithm = "http://www.w3.org/2000/09/xmldsig#sha1";

	/**
	 * Guarda el SignatureValue canonicalizado para su uso posterior.
	 */
	protected byte[] c14nSigValue = null;

	/**
	 * Prefijo usado para anadir el el Id de los certificados. Ej: CertPath
	 */
	protected String idCert = "CertPath";

	/**
	 * Prefijo usado para añadir el Id de los roles certificados. Ej: CertRole
	 */
	protected String idCertRole = "CertRole";

	/**
	 * Prefijo usado para anadir el Id de las CRLs. Ej: CRL
	 */
	protected String idCrl = "CRL";

	/**
	 * Prefijo usado para anadir el Id de las respuesta OCSP. Ej: OCSP
	 */
	protected String idOcsp = "OCSP";

	/**
	 * Indica el Id usado para la firma
	 */
	private String signatureId;

	/**
	 * Indica si se esta utilizando el subformato DIGEST
	 */
	protected boolean isDigest = false;

	/**
	 * Token del sello de tiempo de la firma
	 */
	protected byte[] signatureTimeStampToken;

	/**
	 * Filled from TSPGenerator.getTimeStampDate only when createXadesTimeStampType builds the
	 * signature timestamp; it stays null until then and is exposed through
	 * getSignatureTimeStampDate.
	 */
	protected Date signatureTimeStampDate;

	/**
	 *
	 * @param signatureDocument
	 */
	public XadesToolbox(Document signatureDocument) {
		// The document is used as given; namespace and prefix keep their v1.2.2 and etsi defaults,
		// so the lookups by xadesNameSpace only find properties written with that namespace.
		this.signatureDocument = signatureDocument;
	}

	/**
	 * @deprecated
	 * @param signature
	 * @param xadesVersion
	 */
	@Deprecated
	public XadesToolbox(XMLSignature signature, String xadesVersion) {
		// The namespace is derived from the version string through XadesUtils, so element creation
		// and the getElementsByTagNameNS lookups in applySubformatsImpl follow that version.
		this.signatureDocument = signature.getDocument();
		this.xadesVersion = xadesVersion;
		this.xadesNameSpace = XadesUtils.getNamespaceForXadesVersion(xadesVersion);
	}

	/**
	 *
	 * @param signature
	 */
	public XadesToolbox(XMLSignature signature) {
		// Works on the signature's owner document directly, so every change made here is visible
		// through the XMLSignature object as well.
		this.signatureDocument = signature.getDocument();
	}

	/**
	 *
	 * @param path
	 * @throws Exception
	 */
	public XadesToolbox(String path) throws Exception {
		// Namespace awareness is required by the namespace-qualified lookups
		// (getElementsByTagNameNS and the ds/etsi XPath queries) used throughout the class.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		// No se resuelven entidades ni DTD externos
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// External general and parameter entities and external DTD loading are switched off and
		// entity references are not expanded, so parsing does not fetch those external resources.
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		signatureDocument = dbf.newDocumentBuilder().parse(new File(path));
	}

	/**
	 * Lee la firma de los bytes de un documento XML.
	 */
	public XadesToolbox(byte[] xml) throws Exception {
		// Wraps the bytes in a stream and delegates, so the parser settings are the same as for
		// the stream constructor.
		this(new ByteArrayInputStream(xml));
	}

	/**
	 * Lee la firma de un flujo con un documento XML, con las mismas reglas que el constructor por ruta.
	 */
	public XadesToolbox(InputStream in) throws Exception {
		// Same parser settings as the path constructor; the stream is read to the end by the
		// parser.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		signatureDocument = dbf.newDocumentBuilder().parse(in);
	}

	/** Fichero en el que applySignature deja el documento con el subformato aplicado. */
	private String outputFile;

	/**
	 * Como motor de firma, aplica el subformato a una firma ya existente: los argumentos se pasan en
	 * su orden a applySubformats y el documento resultante se escribe en el fichero de salida.
	 */
	@Override
	public void applySignature(String subformat, boolean timestampEnabled, String tsaUrl, String tsaUser,
			String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp,
			X509Certificate signingCertificate, List certificates, List revocationData, String signatureValue,
			boolean includeChain, Map parameters, int signatureNumber) throws Exception {
		// Forwards every argument in order with tspFileName null; the chosen overload passes no
		// certificatesLocation and no promotion, so certificate and revocation references are
		// built from '#'-based identifiers and revocation values are collected.
		applySubformats(subformat, timestampEnabled, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword,
				verifyTimeStamp, signingCertificate, certificates, revocationData, null, signatureValue, includeChain,
				parameters, signatureNumber);
		// Without an output file the result lives only in signatureDocument and can be read back
		// through getSignatureBytes.
		if (outputFile != null) {
			try (FileOutputStream out = new FileOutputStream(outputFile)) {
				XMLTools.writeDOMDocumentToStream(signatureDocument, out);
			}
		}
	}

	/**
	 * Este motor no crea firmas nuevas: solo completa las que ya contiene el documento.
	 */
	@Override
	public String createSignature(DocumentSigner signerTool, String serialDocumentUri, int sigLevel,
			String[] inputDataUris, PolicyAttributes attrPolicy, RoleAttributes attrRole, PolicyHashInfo[] components,
			boolean withPolicy, boolean asTimestamp) throws Exception {
		// Every argument is ignored; callers that need a new signature must use another
		// SignatureEngine implementation.
		throw new UnsupportedOperationException("XadesToolbox solo aplica subformatos a firmas existentes");
	}

	/**
	 * El documento firmado tal como esta ahora.
	 */
	@Override
	public byte[] getSignatureBytes() {
		// Serializes the current DOM on each call, so the bytes reflect every change the apply
		// methods have made so far.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLTools.writeDOMDocumentToStream(signatureDocument, out);
		return out.toByteArray();
	}

	/**
	 * Read by applySignature after the subformats are applied; null, the default, means no file is
	 * written.
	 */
	@Override
	public void setOutputFile(String outXmlFile) {
		this.outputFile = outXmlFile;
	}

	/**
	 * Sin efecto: el sello de tiempo lo decide el subformato pedido a applySignature.
	 */
	@Override
	public void setIncludeTimestamp(boolean timestamp) {
	}

	/**
	 * Indica si se promociona al subformato A
	 * @param promote2ASubformat
	 */
	public void setPromote2ASubformat(boolean promote2ASubformat) {
		// Only stores the flag; the subformat methods take promotion from their own promote
		// argument.
		this.promote2ASubformat = promote2ASubformat;
	}

	/**
	 * Metodo usado para anadir el Id a la etiqueta SignatureValue.
	 *
	 * @param signatureId
	 * @param id
	 * @throws ESignFormatterException
	 */
	public void addSignatureValueId(String signatureId, String id) throws ESignFormatterException {
		// Finds the ds:Signature whose Id equals signatureId and sets Id on its first direct
		// SignatureValue child. Exactly one matching Signature is required: none, or several
		// sharing the Id, makes the call fail. An existing Id on SignatureValue is replaced,
		// because setNamedItem swaps an attribute with the same name. For example,
		// applySubformatsImpl with index 0 tags the SignatureValue of Signature-0 with
		// signatureValue-0. Every failure, XPath errors included, is rethrown as
		// ESignFormatterException.
		Element namespaceContext = null;
		Node node = null;
		NodeList nodes = null;
		NodeList children = null;
		Node child = null;
		boolean tagFound = false;
		CachedXPathAPI cachedXpathAPI = null;

		try {
			// The nsctx element is never inserted into the document; it only carries the xmlns:ds
			// declaration that resolves the ds prefix in the XPath below.
			namespaceContext = signatureDocument.createElementNS(null, "nsctx");
			namespaceContext.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds",
					"http://www.w3.org/2000/09/xmldsig#");

			cachedXpathAPI = new CachedXPathAPI();

			// Se obtiene el elemento Signature
			nodes = cachedXpathAPI.selectNodeList(signatureDocument, "//ds:Signature[@Id='" + signatureId + "']",
					namespaceContext);
			if (nodes != null && nodes.getLength() == 1) {
				node = nodes.item(0);
				// Obtenemos los hijos del Signature
				children = node.getChildNodes();
				// Only direct children are scanned, so a SignatureValue nested deeper under the
				// Signature is not found.
				for (int i = 0; i < children.getLength(); i++) {
					child = children.item(i);
					if (child.getNodeType() == Node.ELEMENT_NODE && child.getLocalName() != null
							&& child.getLocalName().equals("SignatureValue")) {
						Attr idAttr = signatureDocument.createAttributeNS(null, "Id");
						idAttr.setValue(id);
						// Attaching the attribute through the attribute map replaces any Id
						// already present instead of adding a second one.
						child.getAttributes().setNamedItem(idAttr);
						tagFound = true;
					}
					if (tagFound) {
						break;
					}
				}
				if (!tagFound) {
					throw new Exception("Error, no se ha encontrado un elemento SignatureValue");
				}
			} else {
				throw new Exception(
						"Error, no se ha encontrado el elemento Signature con Id " + signatureId);
			}

		} catch (Exception e) {
			throw new ESignFormatterException("Error al incluir el Id " + id + "en el SignatureValue ", e);
		}
	}

	/**
	 * Devuelve la forma canonicalizada del elemento SignatureValue de una firma en forma de array de bytes en el
	 * formato C14n
	 *
	 * @param signatureNumber
	 *            Posicion del SignatureValue dentro del documento
	 * @return Array de bytes con el elemento SignatureValue canonicalizado
	 */
	public byte[] getCanonicalizeSignatureValue(int signatureNumber) {
		// Picks the SignatureValue at position signatureNumber among all ds:SignatureValue
		// elements in document order, across every signature in the document, and canonicalizes
		// its subtree with inclusive C14N without comments. Errors from the XPath query, the
		// canonicalizer lookup or canonicalization itself are logged and give null instead of an
		// exception. applySubformatsImpl keeps the result in c14nSigValue as the data covered by
		// the SignatureTimeStamp.
		Element namespaceContext = null;
		Element element = null;
		CachedXPathAPI cachedXpathAPI = null;
		NodeList nodes = null;
		Canonicalizer canonicaliser = null;
		byte[] returnBytes = null;

		try {
			namespaceContext = signatureDocument.createElementNS(null, "nsctx");
			namespaceContext.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds",
					"http://www.w3.org/2000/09/xmldsig#");

			cachedXpathAPI = new CachedXPathAPI();

			// Se obtiene el elemento SignatureValue
			nodes = cachedXpathAPI.selectNodeList(signatureDocument, "//ds:SignatureValue", namespaceContext);
			// Example: in a document with two signatures, index 1 selects the second
			// SignatureValue in document order.
			element = (Element) nodes.item(signatureNumber);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// The serialized form is produced only for the debug log; the returned bytes come from
			// the canonicalizer below.
			XMLUtils.outputDOM(element, baos);

			logger.debug(baos.toString());

			try {
				canonicaliser = Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS);
				returnBytes = canonicaliser.canonicalizeSubtree(element);
				if (logger.isDebugEnabled()) {
					logger.debug(CryptoUtils.toHexadecimal(returnBytes, true));
				}
			} catch (InvalidCanonicalizerException ice) {
				logger.errorWithTrace("[XadesToolbox] [getCanonicalizeSignatureValue] ", ice);
			} catch (CanonicalizationException ce) {
				logger.errorWithTrace("[XadesToolbox] [getCanonicalizeSignatureValue] ", ce);
			}

		} catch (DOMException de) {
			logger.errorWithTrace("[XadesToolbox] [getCanonicalizeSignatureValue] ", de);
		} catch (TransformerException te) {
			logger.errorWithTrace("[XadesToolbox] [getCanonicalizeSignatureValue] ", te);
		}

		return returnBytes;
	}

	/**
	 * @return the signatureDocument
	 */
	public Document getSignDocument() {
		return signatureDocument;
	}

	/**
	 * The three applySignedFormats overloads differ only in which optional definitions they pass;
	 * a missing production place or signer role goes through as null and the matching element is
	 * then left out.
	 */
	@Override
	public Node applySignedFormats(ESign sign, String signatureName, String timeStampPrefix, String[] keysURL,
			DataObjectFormatDefinition[] dataObjectFormatDefinitions) throws Exception {

		return applySignedFormatsImpl(sign, signatureName, timeStampPrefix, keysURL, null, null,
				dataObjectFormatDefinitions);
	}

	/**
	 * Passes no signer role, so the result has no SignerRole element.
	 */
	@Override
	public Node applySignedFormats(ESign sign, String signatureName, String timeStampPrefix, String[] keysURL,
			SignatureProductionPlaceDefinition productionPlaceDefinition,
			DataObjectFormatDefinition[] dataObjectFormatDefinitions) throws Exception {

		return applySignedFormatsImpl(sign, signatureName, timeStampPrefix, keysURL, productionPlaceDefinition,
				null, dataObjectFormatDefinitions);
	}

	@Override
	public Node applySignedFormats(ESign sign, String signatureName, String timeStampPrefix, String[] keysURL,
			SignatureProductionPlaceDefinition productionPlaceDefinition,
			SignerRoleDefinition signerRoleDefinition,
			DataObjectFormatDefinition[] dataObjectFormatDefinitions) throws Exception {

		return applySignedFormatsImpl(sign, signatureName, timeStampPrefix, keysURL, productionPlaceDefinition,
				signerRoleDefinition, dataObjectFormatDefinitions);
	}

	/**
	 * Se genera la estructura QualifyingProperties con sus SignedProperties segun el subformato indicado en la firma.
	 *
	 * @param sign
	 * @param signatureName
	 * @param timeStampPrefix
	 * @param keysURLs
	 * @param productionPlaceDefinition
	 * @param signerRoleDefinition
	 * @param dataObjectFormatDefinitions
	 * @return
	 * @throws Exception
	 */
	protected Node applySignedFormatsImpl(ESign sign, String signatureName, String timeStampPrefix, String[] keysURLs,
			SignatureProductionPlaceDefinition productionPlaceDefinition, SignerRoleDefinition signerRoleDefinition,
			DataObjectFormatDefinition[] dataObjectFormatDefinitions) throws Exception {
		// Builds a detached QualifyingProperties whose SignedProperties child is filled by the BES
		// or EPES routine and returns it without inserting it into the document; placing it is
		// left to the caller. For timeStampPrefix "0" the Target is #Signature-0, SignedProperties
		// gets Id signedProperties-0, and the SignatureValue of the ds:Signature with Id
		// Signature-0 gets Id signatureValue-0. That Signature must already exist, otherwise
		// addSignatureValueId fails.
		Element qualifyingProperties = null;
		Element signedProperties = null;
		try {
			// Only the signing certificate is referenced, so addSigningCertificate receives a
			// one-element array and any keysURL array must also have exactly one entry.
			X509Certificate[] certs = new X509Certificate[] { sign.signingCertificate };

			// These fields are reassigned here, so later calls on the same instance see the ids
			// for this prefix until applySubformatsImpl overwrites them.
			signatureValueId = "signatureValue-" + timeStampPrefix;
			signedPropertiesId = "signedProperties-" + timeStampPrefix;
			qualifyingProperties = signatureDocument.createElementNS(xadesNameSpace,
					xadesPrefix + ":QualifyingProperties");
			qualifyingProperties.setAttributeNS(null, "Target", "#Signature-" + timeStampPrefix);
			// Se crea signed properties
			signedProperties = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":SignedProperties");
			signedProperties.setAttributeNS(null, "Id", signedPropertiesId);
			qualifyingProperties.appendChild(signedProperties);
			// Runs before the subformat check, so the SignatureValue is tagged even when an
			// unrecognized subformat then makes the method throw.
			addSignatureValueId("Signature-" + timeStampPrefix, signatureValueId);

			// A null or empty subformat is rejected; otherwise dispatch uses
			// getSignatureSubformatBase, with ES building BES and ES-EPES building EPES, and any
			// other base value also throws. Every failure, including those from the builders, is
			// logged and rethrown wrapped in a plain Exception.
			if (sign.getSignatureSubformat() == null || sign.getSignatureSubformat().equals("")) {
				logger.error(
						"[XadesToolbox] - applySignedFormats, Error subformato " + sign.getSignatureSubformat()
						+ " no reconocido.");
				throw new Exception("[XadesToolbox] - applySignedFormats, Error subformato "
						+ sign.getSignatureSubformat() + " no reconocido.");
			} else if (sign.getSignatureSubformatBase().equals("ES")) {
				// firstProfile true makes applyXadesBES fill the signed signature properties and
				// the data object properties itself.
				applyXadesBES(sign.getSigningTime(), certs, keysURLs, productionPlaceDefinition,
						signerRoleDefinition, sign.getCommitmentInfo(), dataObjectFormatDefinitions, true,
						sign.getTimestampAuthorityAdd(), sign.getTimestampingAddUser(),
						sign.getTimestampPassword(), signedProperties, timeStampPrefix);

			} else if (sign.getSignatureSubformatBase().equals("ES-EPES")) {
				applyXadesEPES(sign.getSigningTime(), certs, keysURLs, signerRoleDefinition,
						sign.getSignaturePolicyIdentifier(), productionPlaceDefinition, sign.getCommitmentInfo(),
						dataObjectFormatDefinitions, sign.getTimestampAuthorityAdd(), sign.getTimestampingAddUser(),
						sign.getTimestampPassword(), signedProperties, timeStampPrefix);

			} else {
				logger.error(
						"[XadesToolbox] - applySignedFormats, Error subformato " + sign.getSignatureSubformat()
						+ " no reconocido.");
				throw new Exception("[XadesToolbox] - applySignedFormats, Error subformato "
						+ sign.getSignatureSubformat() + " no reconocido.");
			}
		} catch (Exception e) {
			logger.error("Error en applySignedFormats", e);
			throw new Exception("Error en applySignedFormats", e);
		}
		return qualifyingProperties;
	}

	/**
	 * Metodo para aplicar el perfil BES
	 *
	 * @return el elemento SignedSignatureProperties
	 * @throws Exception
	 */
	protected Node applyXadesBES(Date signingTime, X509Certificate[] certs, String[] keysURL,
			SignatureProductionPlaceDefinition productionPlaceDefinition, SignerRoleDefinition signerRoleDefinition,
			CommitmentTypeIndicationDefinitionInt[] commitmentInfo, DataObjectFormatDefinition[] dataObjectFormats,
			boolean firstProfile, String timeStampingAddUrl, String timeStampingAddUser, String timeStampPassword,
			Node signedProperties, String timeStampPrefix) throws Exception {
		// Creates SignedSignatureProperties and appends it to signedProperties before anything
		// else, then returns it. With firstProfile false it stops there and returns the empty
		// element, which is how applyXadesEPES gets a container to fill in its own order. With
		// true, children come in the order SigningTime, SigningCertificate,
		// SignatureProductionPlace, SignerRole, and SignedDataObjectProperties is added after it
		// as a sibling. Exceptions are logged and rethrown unchanged.
		Element signedSignatureProperties = null;
		try {
			signedSignatureProperties = signatureDocument.createElementNS(xadesNameSpace,
					xadesPrefix + ":SignedSignatureProperties");
			signedProperties.appendChild(signedSignatureProperties);
			if (firstProfile) {
				addSigningTime(signingTime, signedSignatureProperties);
				addSigningCertificate(certs, keysURL, signedSignatureProperties);
				if (productionPlaceDefinition != null) {
					addSignatureProductionPlace(productionPlaceDefinition.getCity(),
							productionPlaceDefinition.getStateOrProvince(),
							productionPlaceDefinition.getPostalCode(), productionPlaceDefinition.getCountryName(),
							signedSignatureProperties);
				}
				if (signerRoleDefinition != null) {
					addSignerRole(signerRoleDefinition, signedSignatureProperties, timeStampPrefix);
				}
				// appendChild moves an existing child to the end; inside the fresh
				// SignedProperties from applySignedFormatsImpl it is the only child, so its
				// position does not change.
				signedProperties.appendChild(signedSignatureProperties);
				addSignedDataObjectProperties(commitmentInfo, dataObjectFormats, timeStampingAddUrl,
						timeStampingAddUser, timeStampPassword, signedProperties);
			}
		} catch (Exception e) {
			logger.errorWithTrace("[applyXadesBES] Error aplicando perfil BES", e);
			throw e;
		}
		return signedSignatureProperties;
	}

	/**
	 * Se añade el elemento SigningTime, en caso de no añadir ninguno, se utiliza la hora actual.
	 *
	 * @param signingTime
	 * @param signedSignatureProperties
	 * @throws TransformerException
	 * @throws Exception
	 */
	protected void addSigningTime(Date signingTime, Node signedSignatureProperties)
			throws TransformerException, Exception {
		// A null time falls back to the current clock, so the BES path always writes a
		// SigningTime; the value is formatted as an xsd:dateTime string by XmlStreamUtils.
		Date _signingTime = signingTime;
		if (_signingTime == null) {
			_signingTime = new Date();
		}

		Node signingTimeNode = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":SigningTime");
		signingTimeNode.appendChild(signatureDocument.createTextNode(XmlStreamUtils.getXSDDateTime(_signingTime)));
		signedSignatureProperties.appendChild(signingTimeNode);
	}

	/**
	 * Se añade el elemento SigningCertificate
	 *
	 * @param certs
	 * @param keysURL
	 * @param signedSignatureProperties
	 * @throws Exception
	 */
	protected void addSigningCertificate(X509Certificate[] certs, String[] keysURL, Node signedSignatureProperties)
			throws Exception {
		// Requires a non-null certs array and, when keysURL is given, one URL per certificate; for
		// example one certificate with two URLs is rejected. Each certificate becomes one Cert
		// child of SigningCertificate through createCertIdType, in array order, and
		// SigningCertificate is appended only after all certificates succeed. Any failure is
		// logged and rethrown wrapped.
		Element signingCertificateNode = null;
		try {
			if (certs == null
					|| ((keysURL != null && certs != null && certs.length != keysURL.length))) {
				logger.error(
						"[addSigningCertificate] Error al anadir los certificados en SignedProperties.");
				throw new Exception(
						"[addSigningCertificate] Error al anadir los certificados en SignedProperties.");
			}
			signingCertificateNode = signatureDocument.createElementNS(xadesNameSpace,
					xadesPrefix + ":SigningCertificate");

			for (int i = 0; i < certs.length; i++) {
				// URLs are matched to certificates by index; without a keysURL array null is
				// passed for every certificate.
				createCertIdType(certs[i], keysURL != null ? keysURL[i] : null, signingCertificateNode);
			}
			signedSignatureProperties.appendChild(signingCertificateNode);

		} catch (Exception e) {
			logger.error("Error en addSigningCertificate", e);
			throw new Exception("Error en addSigningCertificate", e);
		}
	}

	/**
	 * Se añade el elemento SignatureProductionPlace
	 *
	 * @param city
	 * @param stateOrProvince
	 * @param postalCode
	 * @param countryName
	 * @param signatureProductionPlace
	 * @throws Exception
	 */
	protected void addSignatureProductionPlace(String city, String stateOrProvince, String postalCode,
			String countryName, Node signatureProductionPlace) throws Exception {
		// Writes nothing when all four fields are null or empty. Otherwise only the non-empty
		// fields become children, always in the order City, StateOrProvince, PostalCode,
		// CountryName, and the element is appended to the node passed in, which callers pass as
		// SignedSignatureProperties. Example: city Madrid and country Spain with the other two
		// empty give a SignatureProductionPlace holding just City and CountryName.
		Node signProdPlaceNameNode = null;
		Element nameNode = null;
		try {
			if ((city == null || city.equals("")) && (stateOrProvince == null || stateOrProvince.equals("")) && (
					postalCode == null || postalCode.equals("")) && (countryName == null || countryName.equals(
					""))) {
				// No hay informacion, no se introduce el SignatureProductionPlace
				return;
			}
			signProdPlaceNameNode = signatureDocument.createElementNS(xadesNameSpace,
					xadesPrefix + ":SignatureProductionPlace");
			if (city != null && !city.equals("")) {
				nameNode = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":City");
				nameNode.appendChild(signatureDocument.createTextNode(city));
				signProdPlaceNameNode.appendChild(nameNode);
			}

			if (stateOrProvince != null && !stateOrProvince.equals("")) {
				nameNode = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":StateOrProvince");
				nameNode.appendChild(signatureDocument.createTextNode(stateOrProvince));
				signProdPlaceNameNode.appendChild(nameNode);
			}

			if (postalCode != null && !postalCode.equals("")) {
				nameNode = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":PostalCode");
				nameNode.appendChild(signatureDocument.createTextNode(postalCode));
				signProdPlaceNameNode.appendChild(nameNode);
			}

			if (countryName != null && !countryName.equals("")) {
				nameNode = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":CountryName");
				nameNode.appendChild(signatureDocument.createTextNode(countryName));
				signProdPlaceNameNode.appendChild(nameNode);
			}
			signatureProductionPlace.appendChild(signProdPlaceNameNode);

		} catch (Exception e) {
			logger.error("Error en addSignerRole", e);
			throw new Exception("Error en addSignerRole", e);
		}
	}

	/**
	 * Se añade el elemento SignerRole
	 *
	 * @param signerRoleDefinition
	 * @param signatureProductionPlace
	 * @param timeStampPrefix
	 * @throws Exception
	 */
	protected void addSignerRole(SignerRoleDefinition signerRoleDefinition, Node signatureProductionPlace,
			String timeStampPrefix) throws Exception {
		// A null definition is ignored, and so is one whose claimed roles, certified roles and
		// claimed-role DOM trees are all null or empty. Otherwise SignerRole gets ClaimedRoles and
		// then CertifiedRoles, each added by its helper only when it has entries, and is appended
		// to the node passed in, which callers pass as SignedSignatureProperties.
		Node signerRoleNameNode = null;
		List claimedRoles = null;
		List claimedRolesDomTreeList = null;
		List certifiedRoles = null;
		try {
			if (signerRoleDefinition != null) {
				claimedRoles = signerRoleDefinition.getClaimedRoles();
				claimedRolesDomTreeList = signerRoleDefinition.getClaimedRolesDomTreeList();
				certifiedRoles = signerRoleDefinition.getCertifiedRoles();
				if (claimedRoles == null || claimedRoles.size() <= 0) {
					if (certifiedRoles == null || certifiedRoles.size() <= 0) {
						if (claimedRolesDomTreeList == null || claimedRolesDomTreeList.size() <= 0) {
							// no claimed nor certifiedRoles, and
							// claimedRolesDomTreeList do nothing
							return;
						}

					}
				}
				signerRoleNameNode = signatureDocument.createElementNS(xadesNameSpace,
						xadesPrefix + ":SignerRole");
				addClaimedRoles(claimedRoles, claimedRolesDomTreeList, signerRoleNameNode);
				addCertifiedRoles(certifiedRoles, signerRoleNameNode, timeStampPrefix);
				signatureProductionPlace.appendChild(signerRoleNameNode);
			}
		} catch (Exception e) {
			logger.error("Error en addSignerRole", e);
			throw new Exception("Error en addSignerRole", e);
		}
	}

	/**
	 * Se añade el elemento ClaimedRoles con un SignerRole
	 *
	 * @param claimedRoles
	 * @param roleDomTreeList
	 * @param signerRoleNameNode
	 * @throws Exception
	 */
	protected void addClaimedRoles(List<String> claimedRoles, List<Document> roleDomTreeList,
			Node signerRoleNameNode) throws Exception {
		// Text roles come first, each as a ClaimedRole holding a text node, followed by one
		// ClaimedRole per DOM tree holding a deep copy of that tree's document element. Nothing is
		// written when both lists are null or empty.
		Node claimedRolesNameNode = null;
		Element roleNameNode = null;
		try {
			if ((claimedRoles != null && claimedRoles.size() > 0) || (roleDomTreeList != null && roleDomTreeList
					.size() > 0)) {
				claimedRolesNameNode = signatureDocument.createElementNS(xadesNameSpace,
						xadesPrefix + ":ClaimedRoles");

				if (claimedRoles != null) {
					for (int i = 0; i < claimedRoles.size(); i++) {
						roleNameNode = signatureDocument.createElementNS(xadesNameSpace,
								xadesPrefix + ":ClaimedRole");
						roleNameNode.appendChild(signatureDocument.createTextNode(claimedRoles.get(i)));
						claimedRolesNameNode.appendChild(roleNameNode);
					}
				}
				if (roleDomTreeList != null) {
					for (int i = 0; i < roleDomTreeList.size(); i++) {
						roleNameNode = signatureDocument.createElementNS(xadesNameSpace,
								xadesPrefix + ":ClaimedRole");
						// importNode is needed because a node owned by another Document cannot be
						// appended into signatureDocument directly.
						roleNameNode.appendChild(signatureDocument.importNode(roleDomTreeList.get(i).getDocumentElement(), true));
						claimedRolesNameNode.appendChild(roleNameNode);
					}
				}
				signerRoleNameNode.appendChild(claimedRolesNameNode);
			}
		} catch (Exception e) {
			logger.error("Error en addClaimedRoles", e);
			throw new Exception("Error en addClaimedRoles", e);
		}
	}

	/**
	 * Se añade el elemento CertifiedRoles con un SignerRole
	 *
	 * @param certifiedRoles
	 * @param signerRoleNameNode
	 * @param timeStampPrefix
	 * @throws Exception
	 */
	protected void addCertifiedRoles(List<CertificateValuesDefinition.EncapsulatedX509CertificateDefinition> certifiedRoles,
			Node signerRoleNameNode, String timeStampPrefix) throws Exception {
		// Each entry becomes a CertifiedRole whose text is the value from getX509CertificateValue,
		// with a fixed DER Encoding URI and an Id built from idCertRole, the prefix and a 1-based
		// index. Example: prefix 0 and two roles give the Ids CertRole-Signature-0-1 and
		// CertRole-Signature-0-2. An empty or null list writes nothing.
		Node certifiedRolesNameNode = null;
		Element certifiedRoleNameNode = null;
		Attr atribute = null;
		try {
			if (certifiedRoles != null && certifiedRoles.size() > 0) {
				certifiedRolesNameNode = signatureDocument.createElementNS(xadesNameSpace,
						xadesPrefix + ":CertifiedRoles");
				for (int i = 0; i < certifiedRoles.size(); i++) {
					certifiedRoleNameNode = signatureDocument
							.createElementNS(xadesNameSpace, xadesPrefix + ":CertifiedRole");
					atribute = signatureDocument.createAttributeNS(null, "Id");
					atribute.setValue(idCertRole + "-Signature-" + timeStampPrefix + "-" + String.valueOf(i + 1));
					certifiedRoleNameNode.setAttributeNodeNS(atribute);
					atribute = signatureDocument.createAttributeNS(null, "Encoding");
					// The Encoding URI is the fixed v1.2.2 string whatever xadesNameSpace holds.
					atribute.setValue("http://uri.etsi.org/01903/v1.2.2#DER");
					certifiedRoleNameNode.setAttributeNodeNS(atribute);
					certifiedRoleNameNode.appendChild(signatureDocument
							.createTextNode(certifiedRoles.get(i).getX509CertificateValue()));
					certifiedRolesNameNode.appendChild(certifiedRoleNameNode);
				}
				signerRoleNameNode.appendChild(certifiedRolesNameNode);
			}
		} catch (Exception e) {
			logger.error("Error en addCertifiedRoles", e);
			throw new Exception("Error en addCertifiedRoles", e);
		}
	}

	/**
	 * Metodo usado para aplicar el subformato EPES
	 *
	 * @throws Exception
	 */
	protected void applyXadesEPES(Date signingTime, X509Certificate[] certs, String[] keysURL,
			SignerRoleDefinition signerRoleDefinition,
			SignaturePolicyIdentifierDefinition signaturePolicyIdentifier,
			SignatureProductionPlaceDefinition productionPlaceDefinition,
			CommitmentTypeIndicationDefinitionInt[] commitmentInfo, DataObjectFormatDefinition[] dataObjectFormats,
			String timeStampingAddUrl, String timeStampingAddUser, String timeStampPassword, Node signedProperties,
			String timeStampPrefix) throws Exception {
		// Gets an empty SignedSignatureProperties already attached to signedProperties by calling
		// applyXadesBES with firstProfile false, then fills it in the order SigningTime,
		// SigningCertificate, SignaturePolicyIdentifier, SignatureProductionPlace, SignerRole, and
		// adds SignedDataObjectProperties after it. Failures are logged and rethrown wrapped.
		Node signedSignatureProperties = null;
		try {
			signedSignatureProperties = applyXadesBES(signingTime, certs, keysURL, productionPlaceDefinition,
					signerRoleDefinition, null, null, false, timeStampingAddUrl, timeStampingAddUser,
					timeStampPassword, signedProperties, timeStampPrefix);
			// Unlike the BES path, a null time omits SigningTime instead of using the current
			// clock.
			if (signingTime != null) {
				addSigningTime(signingTime, signedSignatureProperties);
			}
			addSigningCertificate(certs, keysURL, signedSignatureProperties);
			addSignaturePolicyIdentifier(signaturePolicyIdentifier, signedSignatureProperties);
			if (productionPlaceDefinition != null) {
				addSignatureProductionPlace(productionPlaceDefinition.getCity(),
						productionPlaceDefinition.getStateOrProvince(), productionPlaceDefinition.getPostalCode(),
						productionPlaceDefinition.getCountryName(), signedSignatureProperties);
			}
			addSignerRole(signerRoleDefinition, signedSignatureProperties, timeStampPrefix);
			// The element is still the only child of signedProperties, so re-appending leaves it
			// in place.
			signedProperties.appendChild(signedSignatureProperties);
			addSignedDataObjectProperties(commitmentInfo, dataObjectFormats, timeStampingAddUrl, timeStampingAddUser,
					timeStampPassword, signedProperties);
		} catch (Exception e) {
			logger.error("[applyXadesEpes] Error al aplicar subformato EPES.", e);
			throw new Exception("[applyXadesEpes] Error al aplicar subformato EPES.", e);
		}
	}

	/**
	 * SE añade el elemento SignaturePolicyIdentifier
	 *
	 * @param signaturePolicyIdentifier
	 * @param signedSignatureProperties
	 * @throws Exception
	 */
	protected void addSignaturePolicyIdentifier(SignaturePolicyIdentifierDefinition signaturePolicyIdentifier,
			Node signedSignatureProperties) throws Exception {
		// A null definition only logs and writes no element, so an EPES result can lack
		// SignaturePolicyIdentifier. An implied policy gives a single empty SignaturePolicyImplied
		// child. Otherwise SignaturePolicyId is built as SigPolicyId (Identifier, optional
		// Description, optional DocumentationReferences), then SigPolicyHash, then optional
		// SigPolicyQualifiers. Failures are logged and rethrown wrapped.
		Node signaturePolicyIdentifierNode = null;
		Element name = null;
		Node sigPolicyIdNode = null;
		Node sigPolicyId = null;
		try {
			if (signaturePolicyIdentifier != null) {
				signaturePolicyIdentifierNode = signatureDocument.createElementNS(xadesNameSpace,
						xadesPrefix + ":SignaturePolicyIdentifier");
				if (!signaturePolicyIdentifier.getSignaturePolicyImplied()) {
					sigPolicyIdNode = signatureDocument.createElementNS(xadesNameSpace,
							xadesPrefix + ":SignaturePolicyId");

					sigPolicyId = signatureDocument.createElementNS(xadesNameSpace,
							xadesPrefix + ":SigPolicyId");

					name = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":Identifier");
					name.appendChild(
							signatureDocument.createTextNode(signaturePolicyIdentifier.getSignaturePolicyId()
									.getSigPolicyId().getIdentifier()));
					sigPolicyId.appendChild(name);

					if (signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyId()
							.getDescription() != null) {
						name = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":Description");
						name.appendChild(
								signatureDocument.createTextNode(signaturePolicyIdentifier.getSignaturePolicyId()
										.getSigPolicyId().getDescription()));
						sigPolicyId.appendChild(name);
					}

					if (signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyId()
							.getDocumentationReferencesSize() > 0) {
						name = signatureDocument.createElementNS(xadesNameSpace,
								xadesPrefix + ":DocumentationReferences");
						createDocumentReferencesValueType(
								signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyId()
								.getDocumentationReferencesListAsArray(), name);
						sigPolicyId.appendChild(name);
					}
					sigPolicyIdNode.appendChild(sigPolicyId);
					name = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":SigPolicyHash");
					// resolve() runs before the hash is read, so whatever it sets on the
					// definition is in place when SigPolicyHash is written below.
					if (signaturePolicyIdentifier.isResolve()) {
						signaturePolicyIdentifier.resolve();
					}
					createDigestAlgAndValueType(signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyHash(),
							name);
					sigPolicyIdNode.appendChild(name);

					addSigPolicyQualifiers(signaturePolicyIdentifier.getSignaturePolicyId()
							.getSigPolicyQualifiers(), sigPolicyIdNode);
					signaturePolicyIdentifierNode.appendChild(sigPolicyIdNode);

				} else {
					name = signatureDocument.createElementNS(xadesNameSpace,
							xadesPrefix + ":SignaturePolicyImplied");
					signaturePolicyIdentifierNode.appendChild(name);
				}

				signedSignatureProperties.appendChild(signaturePolicyIdentifierNode);

			} else {
				logger.error(
						"[addSignaturePolicyIdentifier] No se han definido atributos de politica.");
			}
		} catch (Exception e) {
			logger.error("Error en addSignaturePolicyIdentifier", e);
			throw new Exception("Error en addSignaturePolicyIdentifier", e);
		}
	}

	/**
	 * Se crea la estructura DocumentationReferences del SignaturePolicyIdentifier
	 *
	 * @param parameters
	 *            Array de String con las URI necesarias
	 * @param documentationReferencesNode
	 * @throws Exception
	 */
	protected void createDocumentReferencesValueType(String[] parameters, Node documentationReferencesNode)
			throws Exception {
		// One DocumentationReference per entry, in array order, each holding the URI string as
		// text; an empty array leaves the parent without children, and a null array fails and is
		// rethrown wrapped.
		Element documentationReferenceNameNode = null;
		try {
			for (int i = 0; i < parameters.length; i++) {
				documentationReferenceNameNode = signatureDocument
						.createElementNS(xadesNameSpace, xadesPrefix + ":DocumentationReference");
				documentationReferenceNameNode.appendChild(signatureDocument.createTextNode(parameters[i]));
				documentationReferencesNode.appendChild(documentationReferenceNameNode);
			}
		} catch (Exception e) {
			logger.error("Error en createDocumentReferencesValueType", e);
			throw new Exception("Error en createDocumentReferencesValueType", e);
		}
	}

	/**
	 * Se añade el DigestAlgAndValue del SignaturePolicyIdentifier
	 *
	 * @param signaturePolicyHashDefinition
	 * @param digestValueNode
	 * @throws Exception
	 */
	protected void createDigestAlgAndValueType(DigestDefinition signaturePolicyHashDefinition, Node digestValueNode)
			throws Exception {
		// Copies an already computed policy digest: the algorithm URI comes from
		// getAlgorithm("xmldsig") and the value from getDigestValue, written as given, with
		// nothing hashed here. DigestMethod and DigestValue are appended only after both are
		// built, in that order. The other overload of this name hashes raw bytes itself.
		Element digestMethodNameNode = null;
		Element digestValueNameNode = null;
		Attr atribute = null;
		try {
			digestMethodNameNode = signatureDocument.createElementNS("http://www.w3.org/2000/09/xmldsig#",
					"ds:DigestMethod");
			atribute = signatureDocument.createAttributeNS(null, "Algorithm");
			atribute.setValue(signaturePolicyHashDefinition.getAlgorithm("xmldsig"));
			digestMethodNameNode.setAttributeNodeNS(atribute);

			digestValueNameNode = signatureDocument.createElementNS("http://www.w3.org/2000/09/xmldsig#",
					"ds:DigestValue");
			digestValueNameNode
					.appendChild(signatureDocument.createTextNode(signaturePolicyHashDefinition.getDigestValue()));
			digestValueNode.appendChild(digestMethodNameNode);
			digestValueNode.appendChild(digestValueNameNode);

		} catch (Exception e) {
			logger.error("Error en createDigestAlgAndValueType", e);
			throw new Exception("Error en createDigestAlgAndValueType", e);
		}
	}

	/**
	 * Se anaden los SigPolicyQualifiers del SignaturePolicyIdentifier
	 *
	 * @param sigPolicyQualifiers
	 * @param sigPolicyIdNode
	 * @throws Exception
	 */
	protected void addSigPolicyQualifiers(SigPolicyQualifiersDefinition sigPolicyQualifiers, Node sigPolicyIdNode)
			throws Exception {
		// Does nothing for a null definition or when both the string and the DOM-tree qualifier
		// lists are null or empty; otherwise SigPolicyQualifiers is created, filled by
		// addSigPolicyQualifier and appended to SignaturePolicyId after SigPolicyHash.
		Node sigPolicyQualifierNode = null;
		List sigPolicyQualifiersList = null;
		List sigPolicyQualifiersDomTreeList = null;
		try {
			if (sigPolicyQualifiers != null) {
				sigPolicyQualifiersList = sigPolicyQualifiers.getSigPolicyQualifiers();
				sigPolicyQualifiersDomTreeList = sigPolicyQualifiers.getSigPolicyQualifiersDomTreeList();
				if ((sigPolicyQualifiersList == null || sigPolicyQualifiersList.size() <= 0) && (
						sigPolicyQualifiersDomTreeList == null || sigPolicyQualifiersDomTreeList
								.size() <= 0)) {
					// no hay calificadores, no se hace nada
					return;
				}
				sigPolicyQualifierNode = signatureDocument.createElementNS(xadesNameSpace,
						xadesPrefix + ":SigPolicyQualifiers");
				addSigPolicyQualifier(sigPolicyQualifiersList, sigPolicyQualifiersDomTreeList,
						sigPolicyQualifierNode);
				sigPolicyIdNode.appendChild(sigPolicyQualifierNode);
			}
		} catch (Exception e) {
			logger.error("Error en addSignerRole", e);
			throw new Exception("Error en addSignerRole", e);
		}
	}

	/**
	 *
	 * @param sigPolicyQualifiersList
	 * @param sigPolicyQualifiersDomTreeList
	 * @param sigPolicyQualifierNode
	 * @throws Exception
	 */
	protected void addSigPolicyQualifier(List<String> sigPolicyQualifiersList,
			List<Document> sigPolicyQualifiersDomTreeList, Node sigPolicyQualifierNode) throws Exception {
		// String qualifiers are written first as text, then each DOM tree's document element is
		// deep-imported into signatureDocument, one SigPolicyQualifier per entry. Example: two
		// strings and one tree give three SigPolicyQualifier children in that order.
		Element sigPolicyQualifierNameNode = null;
		try {
			if ((sigPolicyQualifiersList != null && sigPolicyQualifiersList
					.size() > 0) || (sigPolicyQualifiersDomTreeList != null
					&& sigPolicyQualifiersDomTreeList.size() > 0)) {
				if (sigPolicyQualifiersList != null) {
					for (int i = 0; i < sigPolicyQualifiersList.size(); i++) {
						sigPolicyQualifierNameNode = signatureDocument.createElementNS(xadesNameSpace,
								xadesPrefix + ":SigPolicyQualifier");
						sigPolicyQualifierNameNode
								.appendChild(signatureDocument.createTextNode(sigPolicyQualifiersList.get(i)));
						sigPolicyQualifierNode.appendChild(sigPolicyQualifierNameNode);
					}
				}
				if (sigPolicyQualifiersDomTreeList != null) {
					for (int i = 0; i < sigPolicyQualifiersDomTreeList.size(); i++) {
						sigPolicyQualifierNameNode = signatureDocument.createElementNS(xadesNameSpace,
								xadesPrefix + ":SigPolicyQualifier");
						sigPolicyQualifierNameNode.appendChild(signatureDocument.importNode(sigPolicyQualifiersDomTreeList.get(i).getDocumentElement(), true));
						sigPolicyQualifierNode.appendChild(sigPolicyQualifierNameNode);
					}
				}
			}
		} catch (Exception e) {
			logger.error("Error en addSigPolicyQualifier", e);
			throw new Exception("Error en addSigPolicyQualifier", e);
		}
	}

	/**
	 * Se añade el elemento SignedDataObjectProperties
	 *
	 * @param commitmentInfo
	 * @param dataObjectFormats
	 * @param timeStampingAddUrl
	 * @param timeStampingAddUser
	 * @param timeStampPassword
	 * @param signedProperties
	 * @throws Exception
	 */
	protected void addSignedDataObjectProperties(CommitmentTypeIndicationDefinitionInt[] commitmentInfo,
			DataObjectFormatDefinition[] dataObjectFormats, String timeStampingAddUrl, String timeStampingAddUser,
			String timeStampPassword, Node signedProperties) throws Exception {
		// The container is created when either array is non-null, even an empty one, and then
		// receives DataObjectFormat entries, CommitmentTypeIndication entries and an
		// AllDataObjectsTimeStamp, in that order. When both arrays are null nothing is written, so
		// no AllDataObjectsTimeStamp appears even if a timestamp URL was given.
		Element signedDataObjectProperties = null;
		try {
			if (dataObjectFormats != null || commitmentInfo != null) {
				signedDataObjectProperties = signatureDocument.createElementNS(xadesNameSpace,
						xadesPrefix + ":SignedDataObjectProperties");
				addDataObjectFormat(dataObjectFormats, signedDataObjectProperties);
				addCommitmentTypeIndication(commitmentInfo, signedDataObjectProperties);
				// The timestamp is added only for a non-empty URL, and its own failures are logged
				// inside and never reach this method.
				addAllDataObjectsTimeStamp(timeStampingAddUrl, timeStampingAddUser, timeStampPassword,
						signedDataObjectProperties);
				signedProperties.appendChild(signedDataObjectProperties);
			}
		} catch (Exception e) {
			logger.error(
					"[addSignedDataObjectProperties] Error a\u00ef\u00bf\u00bdadiendo elemento SignedDataObjectProperties.",
					e);
			throw new Exception(
					"[addSignedDataObjectProperties] Error a\u00ef\u00bf\u00bdadiendo elemento SignedDataObjectProperties.",
					e);
		}
	}

	/**
	 * Se añade el elemento DataObjectFormat
	 *
	 * @param dataObjectFormats
	 * @param signedDataObjectProperties
	 * @throws Exception
	 */
	protected void addDataObjectFormat(DataObjectFormatDefinition[] dataObjectFormats,
			Node signedDataObjectProperties) throws Exception {
		// Entries that are null or lack an ObjectReference are skipped with a debug message, so
		// the output can hold fewer DataObjectFormat elements than the array. For each kept entry
		// the children come in the order Description, ObjectIdentifier, MimeType, Encoding, each
		// only when non-empty. Failures are logged and rethrown wrapped.
		Node dataObjectFormatNode = null;
		Element descriptionNode = null;
		try {
			if (dataObjectFormats == null) {
				return;
			}
			for (int i = 0; i < dataObjectFormats.length; i++) {
				if (dataObjectFormats[i] == null || dataObjectFormats[i].getObjectReference() == null || (
						dataObjectFormats[i].getObjectReference().equals(""))) {
					if (logger.isDebugEnabled()) {
						logger.debug(
								"[addDataObjectFormat] Error anadiendo dataObjectFormat, no hay referencia a objeto.");
					}
				} else {
					dataObjectFormatNode = signatureDocument.createElementNS(xadesNameSpace,
							xadesPrefix + ":DataObjectFormat");
					((Element) dataObjectFormatNode)
							.setAttributeNS(xadesNameSpace, "ObjectReference",
									dataObjectFormats[i].getObjectReference());

					if (dataObjectFormats[i].getDescription() != null && (!dataObjectFormats[i].getDescription()
							.equals(""))) {
						descriptionNode = signatureDocument.createElementNS(xadesNameSpace,
								xadesPrefix + ":Description");
						descriptionNode
								.appendChild(signatureDocument.createTextNode(dataObjectFormats[i].getDescription()));
						dataObjectFormatNode.appendChild(descriptionNode);
					}
					if (dataObjectFormats[i].getObjectIdentifier() != null) {
						addObjectIdentifier(dataObjectFormats[i].getObjectIdentifier(), dataObjectFormatNode);
					}

					if (dataObjectFormats[i].getMimeType() != null && (!dataObjectFormats[i].getMimeType()
							.equals(""))) {
						descriptionNode = signatureDocument.createElementNS(xadesNameSpace,
								xadesPrefix + ":MimeType");
						descriptionNode
								.appendChild(signatureDocument.createTextNode(dataObjectFormats[i].getMimeType()));
						dataObjectFormatNode.appendChild(descriptionNode);
					}
					if (dataObjectFormats[i].getEncoding() != null && (!dataObjectFormats[i].getEncoding()
							.equals(""))) {
						descriptionNode = signatureDocument.createElementNS(xadesNameSpace,
								xadesPrefix + ":Encoding");
						descriptionNode
								.appendChild(signatureDocument.createTextNode(dataObjectFormats[i].getEncoding()));
						dataObjectFormatNode.appendChild(descriptionNode);
					}
					signedDataObjectProperties.appendChild(dataObjectFormatNode);
				}
			}
		} catch (Exception e) {
			logger.error("[addDataObjectFormat] Error anadiendo elemento DataObjectFormat.", e);
			throw new Exception("[addDataObjectFormat] Error anadiendo elemento DataObjectFormat.", e);
		}
	}

	/**
	 * Se añade el elemento Identifier
	 *
	 * @param identifier
	 * @param identifierNode
	 * @throws Exception
	 */
	protected void addIdentifier(String identifier, Node identifierNode) throws Exception {
		// Writes nothing when the parent is null or the identifier is null or empty, so a
		// CommitmentTypeId can end up without an Identifier child.
		Element identifierNameNode = null;
		try {
			if (identifierNode == null || identifier == null || identifier.length() == 0) {
				return;
			}
			identifierNameNode = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":Identifier");
			identifierNameNode.appendChild(signatureDocument.createTextNode(identifier));
			identifierNode.appendChild(identifierNameNode);
		} catch (Exception e) {
			logger.error("[addIdentifier] Error a\u00ef\u00bf\u00bdadiendo elemento Identifier.", e);
			throw new Exception("[addIdentifier] Error a\u00ef\u00bf\u00bdadiendo elemento Identifier.", e);
		}
	}

	/**
	 * Se añade el elemento ObjectIdentifier
	 *
	 * @param objectIdentifier
	 * @param dataObjectFormatNode
	 * @throws Exception
	 */
	protected void addObjectIdentifier(ObjectIdentifierDefinition objectIdentifier, Node dataObjectFormatNode)
			throws Exception {
		// Needs a non-empty identifier, otherwise nothing is written. Children are Identifier,
		// then Description when non-empty, then DocumentationReferences with one
		// DocumentationReference for each index from 0 to getDocumentationReferencesSize minus
		// one.
		Node ObjectIdentifierNode = null;
		Element descriptionNode = null;
		Node docRefNode = null;
		try {
			if (objectIdentifier != null && objectIdentifier.getIdentifier() != null && !objectIdentifier
					.getIdentifier().equals("")) {
				ObjectIdentifierNode = signatureDocument.createElementNS(xadesNameSpace,
						xadesPrefix + ":ObjectIdentifier");
				descriptionNode = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":Identifier");
				descriptionNode
						.appendChild(signatureDocument.createTextNode(objectIdentifier.getIdentifier()));
				ObjectIdentifierNode.appendChild(descriptionNode);
				if (objectIdentifier.getDescription() != null && !objectIdentifier.getDescription().equals("")) {
					descriptionNode = signatureDocument.createElementNS(xadesNameSpace,
							xadesPrefix + ":Description");
					descriptionNode
							.appendChild(signatureDocument.createTextNode(objectIdentifier.getDescription()));
					ObjectIdentifierNode.appendChild(descriptionNode);
				}
				if (objectIdentifier.getDocumentationReferencesSize() > 0) {
					docRefNode = signatureDocument.createElementNS(xadesNameSpace,
							xadesPrefix + ":DocumentationReferences");
					for (int i = 0; i < objectIdentifier.getDocumentationReferencesSize(); i++) {
						descriptionNode = signatureDocument.createElementNS(xadesNameSpace,
								xadesPrefix + ":DocumentationReference");

						descriptionNode.appendChild(signatureDocument.createTextNode(objectIdentifier
								.getDocumentationReferenceElement(i)));
						docRefNode.appendChild(descriptionNode);
					}
					ObjectIdentifierNode.appendChild(docRefNode);
				}
				dataObjectFormatNode.appendChild(ObjectIdentifierNode);
			}
		} catch (Exception e) {
			logger.error("[addObjectIdentifier] Error a\u00ef\u00bf\u00bdadiendo elemento ObjectIdentifier.", e);
			throw new Exception("[addObjectIdentifier] Error a\u00ef\u00bf\u00bdadiendo elemento ObjectIdentifier.", e);
		}
	}

	/**
	 * Se añade el elemento CommitmentTypeIndication
	 *
	 * @param commitmentTypeIndications
	 * @param signedDataObjectPropertiesNode
	 * @throws Exception
	 */
	protected void addCommitmentTypeIndication(CommitmentTypeIndicationDefinitionInt[] commitmentTypeIndications,
			Node signedDataObjectPropertiesNode) throws Exception {
		// Each entry is cast to the concrete CommitmentTypeIndicationDefinition, so another
		// implementation of the interface fails with a ClassCastException that is rethrown
		// wrapped. An entry without CommitmentTypeId aborts the whole call. Children are
		// CommitmentTypeId, optional AllSignedDataObjects, and a CommitmentTypeQualifiers element
		// that is always added and stays empty when there are no qualifiers.
		Node commitmentTypeIndicationNode = null;
		CommitmentTypeIndicationDefinition ctidi = null;
		try {
			if (commitmentTypeIndications != null) {
				for (int i = 0; i < commitmentTypeIndications.length; i++) {
					ctidi = (CommitmentTypeIndicationDefinition) commitmentTypeIndications[i];
					commitmentTypeIndicationNode = signatureDocument.createElementNS(xadesNameSpace,
							xadesPrefix + ":CommitmentTypeIndication");
					if (ctidi.getCommitmentTypeId() == null) {
						logger.error(
								"El elemento anadiendo el elemento CommitmentTypeId es obligatorio.");
						throw new Exception(
								"El elemento anadiendo el elemento CommitmentTypeId es obligatorio.");
					}
					Node identifierNode = signatureDocument.createElementNS(xadesNameSpace,
							xadesPrefix + ":CommitmentTypeId");

					addIdentifier(ctidi.getCommitmentTypeId().getIdentifier(), identifierNode);
					commitmentTypeIndicationNode.appendChild(identifierNode);

					if (ctidi.isAllSignedDataObjects()) {
						identifierNode = signatureDocument.createElementNS(xadesNameSpace,
								xadesPrefix + ":AllSignedDataObjects");
						commitmentTypeIndicationNode.appendChild(identifierNode);
					}

					// Qualifiers are read through the interface reference while the other values
					// come from the cast object; both refer to the same entry.
					identifierNode = signatureDocument.createElementNS(xadesNameSpace,
							xadesPrefix + ":CommitmentTypeQualifiers");
					for (int j = 0; j < commitmentTypeIndications[i].getCommitmentTypeQualifiersSize(); j++) {
						Node commitmentTypeQualifiersNode = signatureDocument.createElementNS(xadesNameSpace,
								xadesPrefix + ":CommitmentTypeQualifier");
						commitmentTypeQualifiersNode
								.appendChild(signatureDocument.createTextNode(
										commitmentTypeIndications[i].getCommitmentTypeQualifier(j)));
						identifierNode.appendChild(commitmentTypeQualifiersNode);
					}
					commitmentTypeIndicationNode.appendChild(identifierNode);
					signedDataObjectPropertiesNode.appendChild(commitmentTypeIndicationNode);
				}
			}
		} catch (Exception e) {
			logger.error("[addCommitmentTypeIndication] Error al anadir elemento CommitmentTypeIndication.",
					e);
			throw new Exception("[addCommitmentTypeIndication] Error al anadir elemento CommitmentTypeIndication.",
					e);
		}
	}

	////////////////// NO BES /////////////////////

	/**
	 * Se añade el elemento AllDataObjectsTimestamp si se ha indicado la URL del servidor de sellado
	 *
	 * @param timeStampingAddUrl
	 * @param timeStampingAddUser
	 * @param timeStampPassword
	 * @param signedDataObjectProperties
	 */
	protected void addAllDataObjectsTimeStamp(String timeStampingAddUrl, String timeStampingAddUser,
			String timeStampPassword, Node signedDataObjectProperties) {
		// The id is fixed to "0", so the element Id is always Additional-TS-0 and the token Id
		// Additional-TS-Encapsulated-0 whichever signature is being built. The stamp lists every
		// SignedInfo reference URI as an Include, covers the bytes from getAdditionalTimeStamping
		// canonicalized with inclusive C14N without comments, and does not verify the TSA
		// response.
		String idSignature = "0";
		if (timeStampingAddUrl != null && (!timeStampingAddUrl.equals(""))) {
			addAllDataObjectsTimeStamp(idSignature, timeStampingAddUrl, timeStampingAddUser, timeStampPassword,
					false, getIncludeReferencesInSignedInfo(), ALGO_ID_C14N_OMIT_COMMENTS,
					getAdditionalTimeStamping(ALGO_ID_C14N_OMIT_COMMENTS), signedDataObjectProperties);
		}
	}

	/**
	 * Se obtienen las referencias añadidas en la firma
	 *
	 * @return
	 */
	protected List<String> getIncludeReferencesInSignedInfo() {
		// The // XPath collects Reference URIs from every ds:Signature in the document, not just
		// the one being built, in document order. A Reference without URI throws inside the loop;
		// the error is logged and the list collected up to that point is returned.
		NodeList nodeList = null;
		List<String> referencesList = null;
		Element namespaceContext = null;
		try {
			namespaceContext = signatureDocument.createElementNS(null, "nsctx");
			namespaceContext.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds",
					"http://www.w3.org/2000/09/xmldsig#");
			nodeList = xpathAPI.selectNodeList(signatureDocument, "//ds:Signature/ds:SignedInfo/ds:Reference",
					namespaceContext);
			referencesList = new ArrayList<String>();
			for (int i = 0; i < nodeList.getLength(); i++) {
				referencesList.add(nodeList.item(i).getAttributes().getNamedItem("URI").getNodeValue());
			}
		} catch (Exception e) {
			logger.errorWithTrace("[XadesFormatter] [getIncludeReferencesInSignedInfo] Error", e);
		}
		return referencesList;
	}

	/**
	 * Se obtienen los bytes adicionales para realizar el sellado de tiempo.
	 *
	 * @param canonicalizationAlgorithm
	 * @return
	 */
	protected byte[] getAdditionalTimeStamping(String canonicalizationAlgorithm) {
		// Concatenates, in SignedInfo order, the data of each Reference whose URI is not a
		// SignedProperties Id: a non-empty URI not starting with '#' is read as a local file path
		// and copied raw in 4096-byte chunks, a '#id' URI is resolved to an element and
		// canonicalized with the given algorithm, and an empty URI adds nothing. A missing file or
		// any other error is logged and null is returned, so partial data is never handed back.
		NodeList nodeList = null;
		ByteArrayOutputStream baos = null;
		String reference = null;
		File file = null;
		FileInputStream is = null;
		byte[] returnBytes = null;
		Element element = null;
		byte[] elemBytes = null;
		Element namespaceContext = null;
		try {
			baos = new ByteArrayOutputStream();
			namespaceContext = signatureDocument.createElementNS(null, "nsctx");
			namespaceContext.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds",
					"http://www.w3.org/2000/09/xmldsig#");
			nodeList = xpathAPI.selectNodeList(signatureDocument, "//ds:Signature/ds:SignedInfo/ds:Reference",
					namespaceContext);
			for (int i = 0; i < nodeList.getLength(); i++) {
				reference = nodeList.item(i).getAttributes().getNamedItem("URI").getNodeValue();
				if (!checkIfReferenceIsSignedProperties(reference)) {
					// Example: doc.xml is read from disk, relative to the process working
					// directory, while #obj-1 is looked up inside the document.
					if (!reference.equals("") && reference.charAt(0) != '#') {
						file = new File(reference);
						is = null;
						try {
							is = new FileInputStream(file);
							byte[] buffer = new byte[4096];
							int read;
							while ((read = is.read(buffer)) != -1) {
								baos.write(buffer, 0, read);
							}
						} catch (FileNotFoundException fnfe) {
							throw new Exception("Referencia no encontrada: " + reference, fnfe);
						} finally {
							if (is != null) {
								is.close();
							}
						}
					} else {
						if (!reference.equals("")) {
							element = getElementByIdentifier(signatureDocument, reference.substring(1));
							// An id that matches no element is skipped without error, so the
							// stamped data then leaves that reference out.
							if (element != null) {
								elemBytes = getCanonicalizationBytes(element, canonicalizationAlgorithm);
								baos.write(elemBytes);
							}
						}
					}
				}
			}
			returnBytes = baos.toByteArray();
		} catch (Exception e) {
			logger.errorWithTrace("[XadesFormatter] [getAdditionalTimeStamping] Error", e);
		}

		return returnBytes;
	}

	/**
	 * Metodo usado para comprobar si una referencia es Signed properties
	 *
	 * @param reference
	 * @return
	 */
	public boolean checkIfReferenceIsSignedProperties(String reference) {
		// Compares the reference with the Id of every SignedProperties under
		// ds:Signature/ds:Object/QualifyingProperties in the document, accepting the bare Id or
		// the Id with a leading '#'. Example: Id signedProperties-0 matches both
		// signedProperties-0 and #signedProperties-0. Errors are logged and give false.
		NodeList qualifyingPropertiesList = null;
		Attr ai = null;
		boolean returnValue = false;
		try {
			Element namespaceContext = signatureDocument.createElementNS(null, "nsctx");
			namespaceContext.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds",
					"http://www.w3.org/2000/09/xmldsig#");
			// The etsi prefix in the XPath is bound to xadesNameSpace here, so it matches the
			// properties whatever prefix the document itself uses.
			namespaceContext.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:etsi", xadesNameSpace);
			qualifyingPropertiesList = xpathAPI.selectNodeList(signatureDocument,
					"//ds:Signature/ds:Object/etsi:QualifyingProperties/etsi:SignedProperties", namespaceContext);

			if (qualifyingPropertiesList != null && qualifyingPropertiesList.getLength() > 0) {
				for (int i = 0; i < qualifyingPropertiesList.getLength(); i++) {
					ai = (Attr) qualifyingPropertiesList.item(i).getAttributes().getNamedItem("Id");
					if (ai.getNodeValue().equals(reference) || ("#" + ai.getNodeValue()).equals(reference)) {
						returnValue = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			logger.errorWithTrace("[XadesFormatter] [checkIfReferenceIsSignedProperties] " + "Error al obtener "
					+ "los bytes de la canonicalizacion", e);
		}
		return returnValue;
	}

	/**
	 * @param idSignature
	 * @param timeStampingAddUrl
	 * @param timeStampingAddUser
	 * @param timeStampPassword
	 * @param includeReferences
	 * @param canonicalizationAlgorithm
	 * @param additionalTSBytes
	 * @param signedDataObjectProperties
	 */
	public void addAllDataObjectsTimeStamp(String idSignature, String timeStampingAddUrl, String timeStampingAddUser,
			String timeStampPassword, List<String> includeReferences,
			String canonicalizationAlgorithm, byte[] additionalTSBytes, Node signedDataObjectProperties) {
		// This public entry point does not verify the TSA response; the overload below takes the
		// flag explicitly.
		addAllDataObjectsTimeStampImpl(idSignature, timeStampingAddUrl, timeStampingAddUser, timeStampPassword, false,
				includeReferences, canonicalizationAlgorithm, additionalTSBytes, signedDataObjectProperties);
	}

	public void addAllDataObjectsTimeStamp(String idSignature, String timeStampingAddUrl, String timeStampingAddUser,
			String timeStampPassword, boolean verifyTimeStamp, List<String> includeReferences,
			String canonicalizationAlgorithm, byte[] additionalTSBytes, Node signedDataObjectProperties) {

		addAllDataObjectsTimeStampImpl(idSignature, timeStampingAddUrl, timeStampingAddUser, timeStampPassword,
				verifyTimeStamp, includeReferences, canonicalizationAlgorithm, additionalTSBytes, signedDataObjectProperties);
	}

	/**
	 * Se añade el elemento AllDataObjectsTimestamp a la firma
	 *
	 * @param idSignature
	 * @param timeStampingAddUrl
	 * @param timeStampingAddUser
	 * @param timeStampPassword
	 * @param verifyTimeStamp
	 * @param includeReferences
	 * @param canonicalizationAlgorithm
	 * @param additionalTSBytes
	 * @param signedDataObjectProperties
	 */
	protected void addAllDataObjectsTimeStampImpl(String idSignature, String timeStampingAddUrl,
			String timeStampingAddUser, String timeStampPassword, boolean verifyTimeStamp, List<String> includeReferences,
			String canonicalizationAlgorithm, byte[] additionalTSBytes, Node signedDataObjectProperties) {
		// Requests a timestamp over additionalTSBytes from the TSA with user and password, then
		// builds AllDataObjectsTimeStamp with Id Additional-TS-<idSignature>, one Include per
		// reference marked referencedData="true", a ds:CanonicalizationMethod naming the
		// algorithm, and the token in EncapsulatedTimeStamp with Id
		// Additional-TS-Encapsulated-<idSignature>. The element is appended to the parent as the
		// last step and any exception is only logged, so on failure the document lacks the element
		// and the caller is not told.
		TSPGenerator tspGenerator = null;
		String timSt64 = null;
		byte[] byteTST = null;
		Node allDataObjectTimeStamp = null;
		Attr attributeID = null;
		Attr atribute = null;
		Element inclusionNode = null;
		Element canonNode = null;
		Element tstTokenNameNode = null;

		try {
			// generamos el nodo se tiempo
			tspGenerator = new TSPGenerator(timeStampingAddUrl, timeStampingAddUser, timeStampPassword, verifyTimeStamp);
			byteTST = tspGenerator.generateDigesting(additionalTSBytes);
			// CRLF pairs are removed so the base64 text is written as a single line.
			timSt64 = Conversions.bytesToBase64(byteTST).replaceAll("\r\n", "");
			allDataObjectTimeStamp = signatureDocument.createElementNS(xadesNameSpace,
					xadesPrefix + ":AllDataObjectsTimeStamp");
			attributeID = signatureDocument.createAttributeNS(null, "Id");
			attributeID.setValue("Additional-TS-" + idSignature);
			allDataObjectTimeStamp.getAttributes().setNamedItem(attributeID);

			// A null or empty list produces a timestamp element without Include children.
			if (includeReferences != null && includeReferences.size() > 0) {
				for (String includeReference : includeReferences) {
					inclusionNode = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":Include");
					Attr uriAttribute = signatureDocument.createAttributeNS(null, "URI");
					uriAttribute.setValue(includeReference);
					Attr referencedDataAttribute = signatureDocument.createAttributeNS(null, "referencedData");
					referencedDataAttribute.setValue("true");
					inclusionNode.getAttributes().setNamedItem(uriAttribute);
					inclusionNode.getAttributes().setNamedItem(referencedDataAttribute);
					allDataObjectTimeStamp.appendChild(inclusionNode);
				}
			}

			canonNode = signatureDocument.createElementNS("http://www.w3.org/2000/09/xmldsig#",
					"ds:CanonicalizationMethod");
			atribute = signatureDocument.createAttributeNS(null, "Algorithm");
			atribute.setValue(canonicalizationAlgorithm);
			canonNode.getAttributes().setNamedItem(atribute);
			allDataObjectTimeStamp.appendChild(canonNode);

			tstTokenNameNode = signatureDocument.createElementNS(xadesNameSpace,
					xadesPrefix + ":EncapsulatedTimeStamp");
			attributeID = signatureDocument.createAttributeNS(null, "Id");
			attributeID.setValue("Additional-TS-Encapsulated-" + idSignature);
			tstTokenNameNode.getAttributes().setNamedItem(attributeID);
			tstTokenNameNode.appendChild(signatureDocument.createTextNode(timSt64));
			allDataObjectTimeStamp.appendChild(tstTokenNameNode);
			signedDataObjectProperties.appendChild(allDataObjectTimeStamp);
		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}

	}

	/**
	 * All applySubformats overloads funnel into applySubformatsImpl and differ only in defaults:
	 * without a verifyTimeStamp argument it is false, without certificatesLocation it is null,
	 * without promote it is false, and includeCertificateRevocationValues is true unless it is
	 * passed explicitly.
	 */
	@Override
	public void applySubformats(String subformat, boolean timestampEnabled, String tsaUrl, String tsaUser,
			String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword,
			X509Certificate signingCertificate, List certificates, List revocationData, String tspFileName,
			String signatureValue, boolean includeChain, Map parameters, int signatureNumber) throws Exception {
		applySubformatsImpl(subformat, timestampEnabled, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath,
				trustStorePassword, false, signingCertificate, certificates, revocationData, tspFileName, signatureValue,
				includeChain, parameters, null, false, signatureNumber, true);
	}

	public void applySubformats(String subformat, boolean timestampEnabled, String tsaUrl, String tsaUser,
			String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp,
			X509Certificate signingCertificate, List certificates, List revocationData, String tspFileName,
			String signatureValue, boolean includeChain, Map parameters, int signatureNumber) throws Exception {
		applySubformatsImpl(subformat, timestampEnabled, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath,
				trustStorePassword, verifyTimeStamp, signingCertificate, certificates, revocationData, tspFileName, signatureValue,
				includeChain, parameters, null, false, signatureNumber, true);
	}

	@Override
	public void applySubformats(String subformat, boolean timestampEnabled, String tsaUrl, String tsaUser,
			String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword,
			X509Certificate signingCertificate, List certificates, List revocationData, String tspFileName,
			String signatureValue, boolean includeChain, Map parameters, String certificatesLocation,
			boolean promote, int signatureNumber) throws Exception {
		applySubformatsImpl(subformat, timestampEnabled, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath,
				trustStorePassword, false, signingCertificate, certificates, revocationData, tspFileName, signatureValue,
				includeChain, parameters, certificatesLocation, promote, signatureNumber, true);
	}

	public void applySubformats(String subformat, boolean timestampEnabled, String tsaUrl, String tsaUser,
			String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp,
			X509Certificate signingCertificate, List certificates, List revocationData, String tspFileName,
			String signatureValue, boolean includeChain, Map parameters, String certificatesLocation,
			boolean promote, int signatureNumber) throws Exception {
		applySubformatsImpl(subformat, timestampEnabled, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath,
				trustStorePassword, verifyTimeStamp, signingCertificate, certificates, revocationData, tspFileName, signatureValue,
				includeChain, parameters, certificatesLocation, promote, signatureNumber, true);
	}

	/**
	 * This overload has no tspFileName parameter and passes null in its place.
	 */
	@Override
	public void applySubformats(String subformat, boolean timestampEnabled, String tsaUrl, String tsaUser,
			String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp,
			X509Certificate signingCertificate, List certificates, List revocationData, String signatureValue,
			boolean includeChain, Map parameters, String certificatesLocation, boolean promote, int signatureNumber,
			boolean includeCertificateRevocationValues) throws Exception {
		applySubformatsImpl(subformat, timestampEnabled, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath,
				trustStorePassword, verifyTimeStamp, signingCertificate, certificates, revocationData, null, signatureValue,
				includeChain, parameters, certificatesLocation, promote, signatureNumber,
				includeCertificateRevocationValues);
	}

	public void applySubformats(String subformat, boolean timestampEnabled, String tsaUrl, String tsaUser,
			String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp,
			X509Certificate signingCertificate, List certificates, List revocationData, String tspFileName,
			String signatureValue, boolean includeChain, Map parameters, String certificatesLocation,
			boolean promote, int signatureNumber, boolean includeCertificateRevocationValues) throws Exception {
		applySubformatsImpl(subformat, timestampEnabled, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath,
				trustStorePassword, verifyTimeStamp, signingCertificate, certificates, revocationData, tspFileName, signatureValue,
				includeChain, parameters, certificatesLocation, promote, signatureNumber,
				includeCertificateRevocationValues);
	}

	/**
	 * Se añaden las propiedades no firmadas correspondientes al subformato indicado.
	 *
	 * @param signatureNumber
	 *            Numero de la firma a procesar, si -1 se toma la ultima del documento
	 * @throws Exception
	 */
	protected void applySubformatsImpl(String subformat, boolean timestampEnabled, String tsaUrl, String tsaUser,
			String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp,
			X509Certificate signingCertificate, List certificates, List revocationData, String tspFileName,
			String signatureValue, boolean includeChain, Map parameters, String certificatesLocation,
			boolean promote, int signatureNumber, boolean includeCertificateRevocationValues) throws Exception {
		// Extends the signature at index signatureNumber with the UnsignedProperties for the
		// requested subformat. The order of steps matters: the index is resolved, the
		// SignatureValue gets its Id and the id fields are set, an optional replacement
		// SignatureValue text is written, the subformat may be raised to ES-T, the canonical
		// SignatureValue is cached, and revocation data is split before the level routine runs.
		// The ds:Signature must carry the Id Signature-<n> for the resolved index, or
		// addSignatureValueId fails.
		ArrayList crls = null;
		ArrayList ocsps = null;
		Node qualifyingProperties = null;
		Node unsignedProperties = null;
		try {
			// -1 selects the last QualifyingProperties; for example three of them give index 2,
			// and none gives 0.
			this.signatureNumber = signatureNumber;
			// The lookup uses xadesNameSpace, so properties written with another XAdES namespace
			// are not found and the method returns after tagging the SignatureValue.
			NodeList qualifyingPropertiesList = signatureDocument.getElementsByTagNameNS(xadesNameSpace,
					"QualifyingProperties");
			// Si -1 se toma la ultima firma del documento
			if (this.signatureNumber == -1) {
				if (qualifyingPropertiesList.getLength() > 0) {
					this.signatureNumber = qualifyingPropertiesList.getLength() - 1;
				} else {
					this.signatureNumber = 0;
				}
			}
			// Both Ids come from the index, e.g. index 1 gives Signature-1 and signatureValue-1;
			// the stored signatureId then feeds the CARefs-, RevRefs-, sigAndRefsTS-, CertValues-
			// and ArchiveTS- ids.
			addSignatureValueId("Signature-" + this.signatureNumber, "signatureValue-" + this.signatureNumber);
			setSignatureId("Signature-" + this.signatureNumber);
			setSignatureValueId("signatureValue-" + this.signatureNumber);

			// Se sustituye el contenido del SignatureValue si se ha indicado
			if (signatureValue != null && !signatureValue.isEmpty()) {
				// The replacement goes into the first SignatureValue inside the index-th
				// ds:Signature in document order, before canonicalization below, so every
				// timestamp covers the new value.
				Element signatureElement = (Element) signatureDocument
						.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature")
						.item(this.signatureNumber);
				NodeList signatureValueList = signatureElement
						.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "SignatureValue");
				if (signatureValueList != null && signatureValueList.getLength() > 0) {
					Element signatureValueElement = (Element) signatureValueList.item(0);
					if (signatureValueElement != null) {
						signatureValueElement.setTextContent(signatureValue);
					}
				}
			}
			// Nothing unsigned is added when the index has no matching QualifyingProperties.
			if (qualifyingPropertiesList.getLength() <= 0
					|| this.signatureNumber > qualifyingPropertiesList.getLength() - 1) {
				return;
			}
			signatureValueId = "signatureValue-" + String.valueOf(this.signatureNumber);
			signedPropertiesId = "signedProperties-" + String.valueOf(this.signatureNumber);
			qualifyingProperties = qualifyingPropertiesList.item(this.signatureNumber);
			unsignedProperties = signatureDocument.createElementNS(xadesNameSpace,
					xadesPrefix + ":UnsignedProperties");
			Element unsignedSignatureProperties = signatureDocument.createElementNS(xadesNameSpace,
					xadesPrefix + ":UnsignedSignatureProperties");
			// With the global promotion switch on, timestamps enabled and a TSA URL set, an empty,
			// ES or ES-EPES request is raised to ES-T; for example ES becomes ES-T and gains a
			// SignatureTimeStamp.
			if (ESignFormatter.applyPromoteTimestampProfile && timestampEnabled && tsaUrl != null
					&& (subformat == null || subformat.equals("") || subformat.equals("ES")
							|| subformat.equals("ES-EPES"))) {
				subformat = "ES-T";
			}
			// An empty subformat that was not raised ends here with no UnsignedProperties.
			if (subformat == null || subformat.equals("")) {
				return;
			}
			// Cached in c14nSigValue and passed to the level routines as the data covered by the
			// SignatureTimeStamp.
			c14nSigValue = getCanonicalizeSignatureValue(this.signatureNumber);
			// Se separa la informacion de revocacion en CRLs y respuestas OCSP
			if (!subformat.equals("ES-EPES") && !subformat.equals("ES") && !subformat.equals("ES-T")) {
				// Levels above ES-T need revocation data split by type: X509CRL objects go to crls
				// and OCSPResp objects to ocsps, while anything else is logged and dropped. For
				// ES, ES-EPES and ES-T both lists stay null.
				crls = new ArrayList();
				ocsps = new ArrayList();
				for (Object revocation : revocationData) {
					if (revocation instanceof X509CRL) {
						crls.add(revocation);
						continue;
					}
					if (revocation instanceof OCSPResp) {
						ocsps.add(revocation);
						continue;
					}
					logger.info("[XadesToolboxStax] Error, solo tratamos informacion de revocacion mediante CRL o respuestas OCSP");
				}
				// The caller's certificates list is modified in place, losing the signing
				// certificate, so only the rest of the chain is referenced and stored by the C and
				// XL steps.
				certificates.remove(signingCertificate);
			}
			// Each branch attaches UnsignedProperties, with UnsignedSignatureProperties inside, to
			// the QualifyingProperties before calling the level routine, which appends its
			// elements into UnsignedSignatureProperties. A subformat that matches no branch, such
			// as ES or ES-EPES, adds nothing.
			if (subformat.equals("ES-T")) {
				unsignedProperties.appendChild(unsignedSignatureProperties);
				qualifyingProperties.appendChild(unsignedProperties);
				applyXadesT(tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, c14nSigValue,
						unsignedSignatureProperties, this.signatureNumber, includeCertificateRevocationValues,
						certificates, crls, ocsps);
			} else if (subformat.equals("ES-C")) {
				unsignedProperties.appendChild(unsignedSignatureProperties);
				qualifyingProperties.appendChild(unsignedProperties);
				applyXadesC(tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, c14nSigValue,
						certificates, crls, ocsps, true, certificatesLocation, unsignedSignatureProperties,
						signatureId, includeCertificateRevocationValues);
			} else if (subformat.equals("ES-XL")) {
				unsignedProperties.appendChild(unsignedSignatureProperties);
				qualifyingProperties.appendChild(unsignedProperties);
				applyXadesXL(tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, c14nSigValue,
						certificates, crls, ocsps, null, unsignedSignatureProperties, signatureId,
						includeCertificateRevocationValues);
			} else if (subformat.equals("ES-X1")) {
				unsignedProperties.appendChild(unsignedSignatureProperties);
				qualifyingProperties.appendChild(unsignedProperties);
				applyXadesX1(tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, c14nSigValue,
						certificates, crls, ocsps, null, unsignedSignatureProperties, signatureId,
						includeCertificateRevocationValues);
			} else if (subformat.equals("ES-X2")) {
				unsignedProperties.appendChild(unsignedSignatureProperties);
				qualifyingProperties.appendChild(unsignedProperties);
				applyXadesX2(tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, c14nSigValue,
						certificates, crls, ocsps, null, unsignedSignatureProperties, signatureId,
						includeCertificateRevocationValues);
			} else if (subformat.equals("ES-X1L")) {
				unsignedProperties.appendChild(unsignedSignatureProperties);
				qualifyingProperties.appendChild(unsignedProperties);
				applyXadesX1L(tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, c14nSigValue,
						certificates, crls, ocsps, null, unsignedSignatureProperties, signatureId,
						includeCertificateRevocationValues);
			} else if (subformat.equals("ES-X2L")) {
				unsignedProperties.appendChild(unsignedSignatureProperties);
				qualifyingProperties.appendChild(unsignedProperties);
				applyXadesX2L(tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, c14nSigValue,
						certificates, crls, ocsps, null, unsignedSignatureProperties, signatureId,
						includeCertificateRevocationValues);
			} else if (subformat.equals("ES-A")) {
				unsignedProperties.appendChild(unsignedSignatureProperties);
				qualifyingProperties.appendChild(unsignedProperties);
				applyXadesA(tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, c14nSigValue,
						certificates, crls, ocsps, null, promote, unsignedSignatureProperties, signatureId,
						includeCertificateRevocationValues);
			}
		} catch (TSPExecutionException e) {
			// On failure the crypto/forcesignature property decides: unless it is "true" the
			// exception propagates unchanged; when it is "true" the UnsignedProperties is removed,
			// leaving only the signed properties. Both catch blocks behave the same.
			logger.error("Error en applySubformats", e);
			String property = PropertiesManager.getProperty("crypto", "forcesignature");
			if (property == null || !property.equals("true")) {
				throw e;
			}
			// Se fuerza la firma sin propiedades no firmadas
			logger.error("forcesignature es true. Forzamos formato XADES-BES");
			if (qualifyingProperties != null && unsignedProperties != null) {
				qualifyingProperties.removeChild(unsignedProperties);
			}
		} catch (Exception e) {
			logger.error("Error en applySubformats", e);
			String property = PropertiesManager.getProperty("crypto", "forcesignature");
			if (property == null || !property.equals("true")) {
				throw e;
			}
			logger.error("forcesignature es true. Forzamos formato XADES-BES");
			if (qualifyingProperties != null && unsignedProperties != null) {
				qualifyingProperties.removeChild(unsignedProperties);
			}
		}
	}

	/**
	 *
	 * @param node
	 * @return
	 */
	public static byte[] getCanonicalizeNode(Object node) {
		// Canonicalizes a node's subtree with inclusive C14N without comments; any error is logged
		// and gives null. Both branches call the same method, so an argument that is not a Node
		// fails the cast and also yields null.
		byte[] returnBytes = null;
		Canonicalizer canonicaliser = null;
		try {
			canonicaliser = Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS);
			if (node instanceof Node) {
				returnBytes = canonicaliser.canonicalizeSubtree((Node) node);
			} else {
				returnBytes = canonicaliser.canonicalizeSubtree((Element) node);
			}
		} catch (CanonicalizationException ce) {
			logger.errorWithTrace("", ce);
		} catch (InvalidCanonicalizerException ice) {
			logger.errorWithTrace("", ice);
		} catch (Exception ex) {
			logger.errorWithTrace("", ex);
		}
		return returnBytes;
	}

	/**
	 * Metodo para chequear que el algoritmo de canonicalizacion esta soportado por la gestion de formatos XAdES
	 *
	 * @param algorithm
	 * @return
	 */
	protected static boolean checkCanonicalization(String algorithm) {
		// Accepts only algorithms that TransformWorkerFactory reports as C14N transforms;
		// getArchivedTimestamp refuses to build archive data otherwise.
		if (!TransformWorkerFactory.isC14NTransform(algorithm)) {
			return false;
		}
		return true;
	}

	///////////////////// CANONICALIZACION

	/**
	 * Get a XML element and canonicalize it
	 *
	 * @param n
	 * @param canonicalizationAlgorithm
	 * @return Canonicalize XML.
	 */
	protected static byte[] getCanonicalizationBytes(Element n, String canonicalizationAlgorithm) {
		// Runs an xml-security Transforms chain holding just the given algorithm over the element
		// and returns the output bytes. A null element or algorithm gives null, and any error is
		// logged and also gives null.
		XMLSignatureInput xmlInput = null;
		Transforms transforms = null;
		byte[] returnBytes = null;
		try {
			if (n != null && canonicalizationAlgorithm != null) {
				transforms = new Transforms(n.getOwnerDocument());

				transforms.addTransform(canonicalizationAlgorithm);
				xmlInput = new XMLSignatureInput(n);
				xmlInput = transforms.performTransforms(xmlInput);
				returnBytes = xmlInput.getBytes();
			}
		} catch (Exception e) {
			logger.errorWithTrace("[XadesToolbox] [getCanonicalizationBytes] "
					+ "Error al obtener los bytes de la canonicalizacion", e);
		}
		return returnBytes;
	}

	/**
	 * Se obtienen los elementos Transform obtenidos de la referencia.
	 *
	 * @param referenceNode
	 * @return
	 */
	protected NodeList getTransformsNodeListFromReference(Node referenceNode) {
		// Returns all child nodes of the first child named Transforms, text nodes included, or
		// null when the reference has none; getCanonicalizationBytesWithTransforms picks out the
		// Transform elements itself.
		Node transformsNode = null;
		NodeList childList = null;
		NodeList returnNodeList = null;
		Node childNode = null;
		try {
			childList = referenceNode.getChildNodes();
			for (int i = 0; i < childList.getLength(); i++) {
				childNode = childList.item(i);
				if (childNode.getLocalName() != null && childNode.getLocalName().equals("Transforms")) {
					transformsNode = childList.item(i);
					returnNodeList = transformsNode.getChildNodes();
					break;
				}
			}
		} catch (Exception e) {
			logger.errorWithTrace("[getTransformsAlgorithmsFromReference]"
					+ " Error al obtener las transformaciones de las referencias.", e);
		}
		return returnNodeList;
	}

	/**
	 * Get a XML element and canonicalize it applying the reference transforms
	 *
	 * @param n
	 * @param transformsList
	 * @param c14nAlgorithm
	 * @return Canonicalize XML.
	 */
	protected static byte[] getCanonicalizationBytesWithTransforms(Element n, NodeList transformsList,
			String c14nAlgorithm) {
		// When the reference has transforms, each Transform element's Algorithm and its child
		// nodes, which carry the transform's parameters, are added in document order and the chain
		// is applied to the element; c14nAlgorithm is then not applied. With a null or empty list
		// the element is canonicalized with c14nAlgorithm alone. Errors are logged and give null.
		XMLSignatureInput xmlInput = null;
		Transforms transforms = null;
		byte[] returnBytes = null;
		Node transformNode = null;
		try {
			if (n != null && transformsList != null && transformsList.getLength() > 0) {
				transforms = new Transforms(n.getOwnerDocument());

				for (int i = 0; i < transformsList.getLength(); i++) {
					transformNode = transformsList.item(i);
					if (transformNode.getLocalName() != null && transformNode.getLocalName().equals("Transform")) {
						transforms.addTransform(transformNode.getAttributes().getNamedItem("Algorithm")
								.getNodeValue(), transformNode.getChildNodes());
					}

				}
				xmlInput = new XMLSignatureInput(n);
				xmlInput = transforms.performTransforms(xmlInput);
				returnBytes = xmlInput.getBytes();
			} else {
				returnBytes = getCanonicalizationBytes(n, c14nAlgorithm);
			}
		} catch (Exception e) {
			logger.errorWithTrace("[XadesToolbox] [getCanonicalizationBytes] "
					+ "Error al obtener los bytes de la canonicalizacion", e);
		}
		return returnBytes;
	}

	/**
	 * Recursively explore each element for one of the IDs we are interested in.
	 *
	 * @param element
	 *            the DOM element
	 * @param id
	 *            the id we are looking for
	 * @return the element or null if not found
	 */
	protected static Element exploreElementById(Element element, String id) {
		// loop over the known ID attributes
		Element found = null;
		// Depth-first, pre-order search: each element is checked for the Id, id and ID attributes
		// in that order before any of its children, so the first match in document order wins.
		// Only element children are followed.
		Node n = null;
		NodeList children = null;
		if (element != null) {
			for (int i = 0; i < IDs.length; i++) {
				if (id.equals(element.getAttribute(IDs[i]))) {
					found = element;
					break;
				}
			}

			// recurse through child elements...
			if (found == null) {
				children = element.getChildNodes();
				for (int j = 0; j < children.getLength(); j++) {
					n = children.item(j);
					if (n.getNodeType() == Node.ELEMENT_NODE) {
						found = exploreElementById((Element) n, id);
						if (found != null) {
							break;
						}
					}
				}
			}
		}

		return found;
	}

	/**
	 * Gets element from the document which is bound to the given id. An empty id returns the root element.
	 *
	 * @param document
	 * @param identifier
	 * @return the element or null if not found
	 */
	protected static Element getElementByIdentifier(Document document, String identifier) {
		// The reference syntax is stripped first: "#xpointer(id('sig'))" keeps the characters from
		// index 14 up to three before the end, giving sig; the same form without '#' starts at
		// index 13; a plain #sig loses its '#'; anything else is used as is. The lookup then tries
		// getElementById, which only finds attributes known to the DOM as ID-typed, and falls back
		// to the explicit tree walk.
		Element e = null;
		if (document != null && identifier != null) {
			String xpointerId = null;
			if (identifier.startsWith("#xpointer(id('") && identifier.endsWith("'))")) {
				xpointerId = identifier.substring(14, identifier.length() - 3);
			} else if (identifier.startsWith("xpointer(id('") && identifier.endsWith("'))")) {
				xpointerId = identifier.substring(13, identifier.length() - 3);
			} else if (identifier.length() > 0 && identifier.charAt(0) == '#') {
				xpointerId = identifier.substring(1);
			} else {
				xpointerId = identifier;
			}

			// if the id is empty try to return the root element
			if (xpointerId.length() == 0) {
				// For example a reference of just "#" leaves an empty id and resolves to the
				// document element.
				e = document.getDocumentElement();
			}

			// locate by id without explicitly declaring its the id
			if (e == null) {
				e = document.getElementById(xpointerId);
			}

			// so explicitly locate by id
			if (e == null) {
				e = exploreElementById(document.getDocumentElement(), xpointerId);
			}
		}

		return e;
	}

	/**
	 * Se obtienen las refencias incluidas en el SignedInfo.
	 *
	 * @param signature
	 * @return
	 */
	protected List<String> getReferencesInSignedInfo(Document signature) {
		// Like getIncludeReferencesInSignedInfo, but queries the given document and skips
		// References without a URI instead of failing on them. The namespace-context element
		// belongs to signatureDocument, which works because it only supplies the ds prefix
		// binding.
		List<String> referencesList = null;
		Element namespaceContext = null;
		NodeList childList = null;
		try {
			referencesList = new ArrayList<String>();

			namespaceContext = signatureDocument.createElementNS(null, "nsctx");
			namespaceContext.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds",
					"http://www.w3.org/2000/09/xmldsig#");
			childList = xpathAPI.selectNodeList(signature, "//ds:Signature/ds:SignedInfo/ds:Reference",
					namespaceContext);

			for (int index = 0; index < childList.getLength(); index++) {
				if (childList.item(index).getAttributes() != null
						&& childList.item(index).getAttributes().getNamedItem("URI") != null) {
					referencesList
							.add(childList.item(index).getAttributes().getNamedItem("URI").getNodeValue());
				}
			}
		} catch (Exception e) {
			logger.errorWithTrace("[XadesToolbox] [getReferencesInSignedInfo] Error al obtener las "
					+ "referencias ", e);
		}
		return referencesList;
	}

	@Override
	public byte[] getCanonicalizedSignedProperties() {
		// Returns the canonical SignatureValue cached by applySubformatsImpl, not the
		// SignedProperties; it is null until that method has reached its canonicalization step.
		return c14nSigValue;
	}

	@Override
	public void setIsDigest(boolean isDigest) {
		this.isDigest = isDigest;
	}

	/**
	 * Set by applySubformatsImpl; the value feeds the Id attributes of the C, XL and A elements,
	 * e.g. Signature-0 gives CARefs-Signature-0.
	 */
	public void setSignatureId(String signatureId) {
		this.signatureId = signatureId;
	}

	public void setSignatureValueId(String signatureValueId) {
		this.signatureValueId = signatureValueId;
	}

	@Override
	public byte[] getSignatureTimeStamp() {
		// The token and its date are stored only by the SignatureTimeStamp request, not by the
		// SigAndRefs or archive stamps, and stay null until one has been made.
		return signatureTimeStampToken;
	}

	@Override
	public Date getSignatureTimeStampDate() {
		return signatureTimeStampDate;
	}

	/**
	 * Metodo para aplicar el subformato XAdES-T
	 *
	 * @param signatureNumber
	 *            Numero de la firma usado en el Id del sello de tiempo
	 * @throws Exception
	 */
	protected void applyXadesT(String tsaUrl, String tsaUser, String tsaPassword,
			byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp,
			byte[] canonicalizedSignatureValue, Node unsignedSignatureProperties, int signatureNumber,
			boolean includeCertificateRevocationValues, List certificates, List crls, List ocsps) throws Exception {
		// XAdES-T is just the SignatureTimeStamp over the canonical SignatureValue; the higher
		// levels call this first so the timestamp precedes the reference elements.
		addSignatureTimestamp(tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword,
				verifyTimeStamp, canonicalizedSignatureValue, unsignedSignatureProperties, signatureNumber,
				includeCertificateRevocationValues, certificates, crls, ocsps);
	}

	/**
	 * Se añade el elemento de tiempo para la firma
	 *
	 * @param signatureNumber
	 *            Numero de la firma usado en el Id del sello de tiempo
	 * @throws Exception
	 */
	protected void addSignatureTimestamp(String tsaUrl, String tsaUser, String tsaPassword,
			byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp,
			byte[] canonicalizedSignatureValue, Node unsignedSignatureProperties, int signatureNumber,
			boolean includeCertificateRevocationValues, List certificates, List crls, List ocsps) throws Exception {
		// Builds a SignatureTimeStamp with Id signatureTS-<n> and a single Include pointing at the
		// signatureValueId field set by applySubformatsImpl, and marks it as the signature
		// timestamp so its token and date are kept. Example: index 0 gives Id signatureTS-0 and
		// Include #signatureValue-0. A TSPExecutionException propagates unchanged so callers can
		// tell TSA failures apart; other failures are wrapped.
		String[] includeUris = null;
		try {
			includeUris = new String[1];
			includeUris[0] = "#" + signatureValueId;
			createXadesTimeStampType("SignatureTimeStamp", "signatureTS-" + signatureNumber, includeUris, false,
					canonicalizedSignatureValue, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath,
					trustStorePassword, verifyTimeStamp, unsignedSignatureProperties, includeCertificateRevocationValues, certificates,
					crls, ocsps, true);
		} catch (TSPExecutionException e) {
			logger.error("Error en addSignatureTimestamp", e);
			throw e;
		} catch (Exception e) {
			logger.error("Error en addSignatureTimestamp", e);
			throw new Exception("Error en addSignatureTimestamp", e);
		}
	}

	/**
	 * Se crea el elemento Timestamp para los XADES
	 *
	 * @param typeName
	 *            Nombre del elemento de sello de tiempo
	 * @param signatureTimeStampID
	 * @param includeUris
	 *            URIs de los elementos Include
	 * @param omitIncludes
	 *            Si true no se añaden los elementos Include
	 * @param timestampBytes
	 *            Datos a sellar
	 * @param isSignatureTimeStamp
	 *            Si true se guarda el sello como sello de tiempo de la firma
	 * @throws Exception
	 */
	protected void createXadesTimeStampType(String typeName, String signatureTimeStampID, String[] includeUris,
			boolean omitIncludes, byte[] timestampBytes, String timeStampingAddUrl,
			String timeStampingAddUser, String timeStampingAddPassword, byte[] tsaCredentials, String trustStorePath,
			String trustStorePassword, boolean verifyTimeStamp, Node unsignedSignatureProperties,
			boolean includeCertificateRevocationValues, List certs, List crl, List oCSP, boolean isSignatureTimeStamp)
			throws Exception {
		// Gets a timestamp token over timestampBytes and appends an element named typeName with
		// the optional Id, one Include per URI unless omitIncludes is set, and the base64 token in
		// EncapsulatedTimeStamp. If the TSA returns no token nothing is appended and no error is
		// raised. TSPExecutionException keeps its type; other exceptions are wrapped.
		TSPGenerator tspGenerator = null;
		byte[] byteTST = null;
		Base64Improved b64 = null;
		Element root = null;
		Attr atribut = null;
		Element name = null;
		try {
			b64 = new Base64Improved();
			// Collecting revocation values relies on the TSA's status response, so verification is
			// forced on whenever they are requested.
			if (includeCertificateRevocationValues) {
				verifyTimeStamp = true;
			}
			// Obtain the SignatureTimestamp
			if (tsaCredentials != null) {
				// With client credentials the generator also receives the trust store path and
				// password; otherwise user and password authentication is used.
				tspGenerator = new TSPGenerator(timeStampingAddUrl, tsaCredentials, timeStampingAddPassword, trustStorePath,
						trustStorePassword, verifyTimeStamp);
			} else {
				tspGenerator = new TSPGenerator(timeStampingAddUrl, timeStampingAddUser, timeStampingAddPassword,
						verifyTimeStamp);
			}

			byteTST = tspGenerator.generateDigesting(timestampBytes);

			if (byteTST != null) {

				// Se guarda el sello de tiempo de la firma
				if (isSignatureTimeStamp) {
					this.signatureTimeStampToken = byteTST;
					this.signatureTimeStampDate = tspGenerator.getTimeStampDate();
				}
				// The TSA's certificate status response goes to EVerify.addValidationData with the
				// same certificate, CRL and OCSP list objects that the C and XL steps write out
				// afterwards, so those steps see the lists as that call leaves them.
				if (includeCertificateRevocationValues) {
					CertificateStatusResponse csr = tspGenerator.getCertificateStatusResponse();
					if (csr != null && certs != null) {
						EVerify.addValidationData(csr, certs, crl, oCSP);
					} else {
						logger.error("Error, informacion de revocacion es nula");
					}
				}
				root = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":" + typeName);

				if (signatureTimeStampID != null && (!signatureTimeStampID.equals(""))) {
					atribut = signatureDocument.createAttributeNS(null, "Id");
					atribut.setValue(signatureTimeStampID);
					root.setAttributeNodeNS(atribut);
				}

				if (!omitIncludes) {

					for (int i = 0; i < includeUris.length; i++) {
						name = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":Include");
						name.setAttributeNS(null, "URI", includeUris[i]);
						root.appendChild(name);
					}
				}

				name = signatureDocument.createElementNS(xadesNameSpace,
						xadesPrefix + ":EncapsulatedTimeStamp");
				// The Base64Improved output is inserted as is, unlike the CRLF-stripped text used
				// for AllDataObjectsTimeStamp.
				name.appendChild(signatureDocument.createTextNode(new String(b64.encodeToBase64(byteTST))));
				root.appendChild(name);

				unsignedSignatureProperties.appendChild(root);
			}

		} catch (TSPExecutionException tspe) {
			logger.error("Error en createXadesTimeStampType", tspe);
			throw tspe;
		} catch (Exception e) {
			logger.error("Error en createXadesTimeStampType", e);
			throw new Exception("Error en createXadesTimeStampType", e);
		}
	}

	///////////////// NO BES ///////////////////

	/**
	 * Método utilizado para aplicar el subformato de firma XAdES-C: se añade el sello de tiempo de la firma y las
	 * referencias a certificados e informacion de revocacion.
	 *
	 * @throws Exception
	 */
	protected void applyXadesC(String timeStampingAddUrl, String timeStampingAddUser, String timeStampingAddPassword,
			byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp,
			byte[] canonicalizedSignatureValue, List certs, List crl, List oCSP, boolean includeComplete,
			String certificatesLocation, Node unsignedSignatureProperties,
			String signatureId, boolean includeCertificateRevocationValue) throws Exception {
		// Adds SignatureTimeStamp, CompleteCertificateRefs and CompleteRevocationRefs in that
		// order, taking the signature index from the signatureNumber field. The reference steps
		// need at least one certificate and at least one CRL or OCSP response; e.g. a certificates
		// list holding only the signing certificate is empty after applySubformatsImpl removes it,
		// and the level fails. TSA errors keep their type, others are wrapped.
		try {
			applyXadesT(timeStampingAddUrl, timeStampingAddUser, timeStampingAddPassword,
					tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, canonicalizedSignatureValue,
					unsignedSignatureProperties, signatureNumber, includeCertificateRevocationValue, certs, crl,
					oCSP);
			addCompleteCertificationRefs(certs, certificatesLocation, unsignedSignatureProperties, signatureId);
			addCompleteRevocationRefs(crl, oCSP, certificatesLocation, unsignedSignatureProperties, signatureId);
		} catch (TSPExecutionException e) {
			logger.error("Error aplicando subformato XadesC.", e);
			throw e;
		} catch (Exception e) {
			logger.error("Error aplicando subformato XadesC.", e);
			throw new Exception("Error aplicando subformato XadesC.", e);
		}
	}

	/**
	 * Se añaden las referencias de certificados incluidos en la firma
	 *
	 * @param certs
	 * @param certsLocation
	 * @param unsignedSignatureProperties
	 * @param signatureId
	 * @throws Exception
	 */
	protected void addCompleteCertificationRefs(List certs,
			String certsLocation, Node unsignedSignatureProperties, String signatureId) throws Exception {
		// Needs at least one certificate. Builds CompleteCertificateRefs with Id
		// CARefs-<signatureId> and one Cert per certificate through createCertIdType. Without
		// certsLocation the string passed for each certificate is built from "#", idCert,
		// signatureId and the index; with a location, each certificate is written by
		// CryptoUtils.saveX509CertificateToFile. In both branches cl is reassigned each pass, so
		// each value starts from the previous one.
		Element completeCertificateRefs = null;
		Element certs_Refs = null;
		boolean isLocationEnabled = false;
		String cl = null;
		X509Certificate cer = null;
		Attr atributeID = null;

		try {
			// Si la longitud del array es 0, enviamos una excepcion, ya que es un campo
			// requerido por la norma.
			if (certs.size() <= 0) {
				logger.error("Error Aplicando XAdES-C, no hay certificados para anadir.");
				throw new Exception("Error Aplicando XAdES-C, no hay certificados para anadir.");
			}
			completeCertificateRefs = signatureDocument.createElementNS(xadesNameSpace,
					xadesPrefix + ":CompleteCertificateRefs");
			// Se le anade el Id a CompleteCertificateRefs
			atributeID = signatureDocument.createAttributeNS(null, "Id");
			atributeID.setValue("CARefs-" + signatureId);
			completeCertificateRefs.setAttributeNodeNS(atributeID);

			certs_Refs = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":CertRefs");
			// comprobamos si la ubicación esta habilitada
			if (certsLocation != null) {
				isLocationEnabled = true;
				cl = certsLocation;
			} else {
				isLocationEnabled = false;
				cl = "#";
			}
			// Anadimos nuestros nodos Cert
			for (int j = 0; j < certs.size(); j++) {
				cer = (X509Certificate) certs.get(j);
				// The string returned by the save call becomes the location passed for the next
				// certificate.
				if (isLocationEnabled) {
					cl = CryptoUtils.saveX509CertificateToFile(cer, cl, true);
				} else {
					cl = cl + idCert + "-" + signatureId + "-" + j;
				}
				createCertIdType(cer, cl, certs_Refs);
			}
			// Anadimos los certRefs
			completeCertificateRefs.appendChild((Node) certs_Refs);
			// Anadimos completeCertificateRefs
			unsignedSignatureProperties.appendChild((Node) completeCertificateRefs);
		} catch (Exception e) {
			logger.error("Error creando la estructura CompleteCertificateRefs", e);
			throw new Exception("Error creando la estructura CompleteCertificateRefs", e);
		}
	}

	/**
	 * Se crea un nodo de tipo CertIDType con sus correspondientes hijos
	 *
	 * @param cer
	 * @param cl
	 * @param certs_Refs
	 * @throws Exception
	 */
	protected void createCertIdType(X509Certificate cer, String cl, Node certs_Refs) throws Exception {
		// Produces one Cert holding CertDigest, a digest of the certificate's DER encoding with
		// digestAlgorithm, SHA-1 by default, followed by IssuerSerial; the Cert is appended only
		// once both parts are built.
		Element xCert = null;
		Element xcertDigest = null;
		Element xissuiSerial = null;
		try {
			// Definicion de las etiquetas
			xCert = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":Cert");
			xcertDigest = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":CertDigest");
			// Anadimos el DigestMethod y el DigestValue
			createDigestAlgAndValueType(digestAlgorithm, cer.getEncoded(), xcertDigest);
			xCert.appendChild((Node) xcertDigest);

			xissuiSerial = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":IssuerSerial");
			// Anadimos los datos del interno nodo xissuiSerial
			createX509IssuerSerialType(cer, xissuiSerial);
			xCert.appendChild((Node) xissuiSerial);
			// Anadimos la estructura xCert al nodo general
			certs_Refs.appendChild((Node) xCert);
		} catch (Exception e) {
			logger.error("[addCert] Error anadiendo certificado", e);
			throw new Exception("[addCert] Error en addSigningCertificate", e);
		}
	}

	/**
	 * Se obtiene un nodo Digest AlgAndValue con sus correspondientes hijos
	 *
	 * @param digestAlg
	 * @param certEnc
	 * @param digest
	 * @throws Exception
	 */
	protected void createDigestAlgAndValueType(String digestAlg, byte[] certEnc, Node digest) throws Exception {
		// Hashes certEnc with the Java digest name that XMLDSigUtils.getDigestID maps the URI to,
		// base64-encodes the result and writes it as DigestValue after DigestMethod. DigestMethod
		// is appended before hashing, so a hashing failure leaves it without a DigestValue sibling
		// when the exception is rethrown wrapped.
		Element xdigestAlgorithm = null;
		Node xdigestVal = null;
		String s = null;
		Attr atribut = null;
		Base64Improved b64 = null;
		try {
			// Calculamos l ds:DigestMethod
			b64 = new Base64Improved();
			xdigestAlgorithm = signatureDocument.createElementNS("http://www.w3.org/2000/09/xmldsig#",
					"ds:DigestMethod");
			atribut = signatureDocument.createAttributeNS(null, "Algorithm");
			atribut.setValue(digestAlg);
			xdigestAlgorithm.setAttributeNodeNS(atribut);
			digest.appendChild(xdigestAlgorithm);
			// Calculamos la ds:DigestValue
			xdigestVal = signatureDocument.createElementNS("http://www.w3.org/2000/09/xmldsig#",
					"ds:DigestValue");
			s = new String(b64.encodeToBase64(CryptoUtils.digest(certEnc, XMLDSigUtils.getDigestID(digestAlg))));
			// Removes the platform line separator so the digest is written as one line of text.
			s = s.replaceAll(System.getProperty("line.separator"), "");
			xdigestVal.appendChild(signatureDocument.createTextNode(s));
			digest.appendChild(xdigestVal);
		} catch (Exception e) {
			logger.error("Error en createDigestAlgAndValueType", e);
			throw new Exception("Error en createDigestAlgAndValueType", e);
		}
	}

	/**
	 * Se crea el nodo X509 IssuerSerial con sus correspondientes hijos
	 *
	 * @param cer
	 * @param xissuiSerial
	 * @throws Exception
	 */
	protected void createX509IssuerSerialType(X509Certificate cer, Node xissuiSerial) throws Exception {
		// The issuer is written as an RFC 2253 string from the X500Principal and the serial number
		// as a decimal BigInteger string, e.g. serial 0x1F appears as 31.
		Node xisserialName = null;
		Node xisserialSerial = null;

		try {
			// Anadimos el X509IssuerName
			xisserialName = signatureDocument.createElementNS("http://www.w3.org/2000/09/xmldsig#",
					"ds:X509IssuerName");
			xisserialName.appendChild(
					signatureDocument.createTextNode(cer.getIssuerX500Principal().getName("RFC2253")));
			xissuiSerial.appendChild(xisserialName);
			// Anadimos el X509SerialNumber
			xisserialSerial = signatureDocument
					.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:X509SerialNumber");
			xisserialSerial.appendChild(signatureDocument.createTextNode(cer.getSerialNumber().toString()));
			xissuiSerial.appendChild(xisserialSerial);
		} catch (Exception e) {
			logger.error("Error en createX509IssuerSerialType", e);
			throw new Exception("Error en createX509IssuerSerialType", e);
		}
	}

	/**
	 * Se añaden las referencias de CRLs y OCSP incluidas en la firma
	 *
	 * @param crl
	 * @param ocsp
	 * @param crlLocation
	 * @param unsignedSignatureProperties
	 * @param signatureId
	 * @throws Exception
	 */
	protected void addCompleteRevocationRefs(List crl, List ocsp, String crlLocation, Node unsignedSignatureProperties,
			String signatureId) throws Exception {
		// Needs at least one CRL or OCSP response, with both lists non-null. Builds
		// CompleteRevocationRefs with Id RevRefs-<signatureId>, then CRLRefs and OCSPRefs, each
		// only when its list has entries. numElem runs across both lists, so two CRLs and one OCSP
		// response with signatureId Signature-0 give #CRL-Signature-0-0, #CRL-Signature-0-1 and
		// #OCSP-Signature-0-2.
		Element completeRevocationRefs = null;
		Element node = null;
		int numElem = 0;
		Attr atributeID = null;
		boolean isLocationEnabled = false;
		String cl = null;
		Element crls = null;
		X509CRL c = null;

		try {
			if (crl.size() <= 0 && ocsp.size() <= 0) {
				logger.error("Error informacion de revocacion vacia.");
				throw new Exception("Error informacion de revocacion vacia.");
			}
			// Incluimos el completeRevocationRefs
			completeRevocationRefs = signatureDocument.createElementNS(xadesNameSpace,
					xadesPrefix + ":CompleteRevocationRefs");
			// Se le anade el Id a CompleteRevocationRefs
			atributeID = signatureDocument.createAttributeNS(null, "Id");
			atributeID.setValue("RevRefs-" + signatureId);
			completeRevocationRefs.setAttributeNodeNS(atributeID);

			if (crl.size() > 0) {
				crls = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":CRLRefs");

				Iterator iterator = crl.iterator();
				// With crlLocation set, each CRL is saved through CryptoUtils.saveX509CRLToFile
				// and the returned string serves that CRL and becomes the location for the next;
				// the same location also drives OCSP saving below.
				if (crlLocation != null) {
					isLocationEnabled = true;
					cl = crlLocation;
				} else {
					cl = "#";
				}
				// Anadimos las CRL
				while (iterator.hasNext()) {
					c = (X509CRL) iterator.next();
					if (isLocationEnabled) {
						cl = CryptoUtils.saveX509CRLToFile(c, cl, true);
						createCRLRefType(c, cl, crls);
					} else {
						createCRLRefType(c, cl + idCrl + "-" + signatureId + "-" + numElem, crls);
					}
					numElem++;
				}
				// Anadimos crls a completeRevocationRefs
				completeRevocationRefs.appendChild(crls);

			}
			// Comprobamos si la lista OCSP contiene informacion
			if (ocsp.size() > 0) {
				Node ocsps = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":OCSPRefs");

				Iterator iterator = ocsp.iterator();
				if (crlLocation != null) {
					isLocationEnabled = true;
					cl = crlLocation;
				} else {
					cl = "#";
				}
				// Anadimos las OCSP
				while (iterator.hasNext()) {
					node = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":OCSPRef");
					OCSPResp oc = (OCSPResp) iterator.next();
					if (isLocationEnabled) {
						cl = CryptoUtils.saveOCSPResponseToFile(oc, cl, true);
						createOCSPRefType(oc, cl, node);
					} else {
						createOCSPRefType(oc, cl + idOcsp + "-" + signatureId + "-" + numElem, node);
					}
					ocsps.appendChild(node);
					numElem++;
				}
				// Anadimos ocsps a completeRevocationRefs
				completeRevocationRefs.appendChild(ocsps);
			}
			unsignedSignatureProperties.appendChild(completeRevocationRefs);
		} catch (Exception e) {
			logger.error("Error en addCompleteRevocationRefs", e);
			throw new Exception("Error en addCompleteRevocationRefs", e);
		}
	}

	/**
	 * Se crea un nodo de tipo CRL Ref con sus correspondientes hijos
	 *
	 * @param crl
	 * @param xcrl
	 * @param crlRefs
	 * @throws Exception
	 */
	protected void createCRLRefType(X509CRL crl, String xcrl, Node crlRefs) throws Exception {
		// CRLRef gets DigestAlgAndValue over the CRL's DER encoding first and CRLIdentifier
		// second.
		Element xcrlRif = null;
		Element crlIdentifier = null;
		Element digest = null;
		try {
			xcrlRif = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":CRLRef");
			// Calculamos el DigestAlgAndValue
			digest = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":DigestAlgAndValue");
			createDigestAlgAndValueType(digestAlgorithm, crl.getEncoded(), digest);
			xcrlRif.appendChild((Node) digest);
			// Calculamos el CRLIdentifier
			crlIdentifier = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":CRLIdentifier");
			createCRLIdentifierType(crl, xcrl, crlIdentifier);
			xcrlRif.appendChild((Node) crlIdentifier);
			// Incluimos el xcrlRif
			crlRefs.appendChild((Node) xcrlRif);
		} catch (Exception e) {
			logger.error("Error en createCRLRefType", e);
			throw new Exception("Error en createCRLRefType", e);
		}
	}

	/**
	 * Se crea un nodo de tipo CRLIdentifier con sus correspondientes hijos
	 *
	 * @param crl
	 * @param cl
	 * @param crlIdentifier
	 * @throws Exception
	 */
	protected void createCRLIdentifierType(X509CRL crl, String cl, Node crlIdentifier) throws Exception {
		// The URI attribute is written only for a non-empty location. Issuer is the RFC 2253
		// issuer name and IssueTime the CRL's thisUpdate as xsd:dateTime.
		Node name = null;
		Node issueTime = null;
		Node number = null;
		Attr atribute = null;
		BigInteger crlNum = null;
		// Constante
		String CRL_NUMBER_OID = "2.5.29.20";

		try {
			if (cl != null && !cl.equals("")) {
				atribute = signatureDocument.createAttributeNS(null, "URI");
				atribute.setValue(cl);
				((Element) crlIdentifier).setAttributeNodeNS(atribute);
			}
			name = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":Issuer");
			name.appendChild(signatureDocument.createTextNode(crl.getIssuerX500Principal().getName("RFC2253")));
			crlIdentifier.appendChild(name);
			// IssueTime

			issueTime = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":IssueTime");
			issueTime.appendChild(signatureDocument.createTextNode(XmlStreamUtils.getXSDDateTime(crl.getThisUpdate())));
			crlIdentifier.appendChild(issueTime);

			number = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":Number");
			// Number is the first value DERToolbox decodes from the extension with OID
			// CRL_NUMBER_OID, cast to BigInteger and written in decimal; any failure here is
			// rethrown wrapped.
			crlNum = (BigInteger) DERToolbox
					.getOctetValues(DERToolbox.getDERObjectExtension(crl.getExtensionValue(CRL_NUMBER_OID))).get(0);
			String crlnum = crlNum.toString();
			number.appendChild(signatureDocument.createTextNode(crlnum));
			crlIdentifier.appendChild(number);
		} catch (Exception e) {
			logger.error("Error en createCRLIdentifierType", e);
			throw new Exception("Error en createCRLIdentifierType", e);
		}
	}

	/**
	 * Se crea un nodo de tipo OCSPRef con sus correspondientes hijos
	 *
	 * @param oc
	 * @param xocsp
	 * @param xocspRif
	 * @throws Exception
	 */
	protected void createOCSPRefType(OCSPResp oc, String xocsp, Node xocspRif) throws Exception {
		// OCSPIdentifier, with a URI only when xocsp is non-empty, comes before DigestAlgAndValue,
		// and the digest covers the whole encoded OCSPResp as returned by getEncoded.
		Element ocspIdentifier = null;
		Node digest = null;

		try {
			ocspIdentifier = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":OCSPIdentifier");
			if (xocsp != null && !xocsp.equals("")) {
				Attr atribute = signatureDocument.createAttributeNS(null, "URI");
				atribute.setValue(xocsp);
				ocspIdentifier.setAttributeNodeNS(atribute);
			}
			// Anadimos los datos del interno nodo ocspIdentifier
			createOCSPIdentifierType(oc, ocspIdentifier);
			xocspRif.appendChild((Node) ocspIdentifier);
			// Calculamos el DigestAlgAndValue
			digest = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":DigestAlgAndValue");
			createDigestAlgAndValueType(digestAlgorithm, oc.getEncoded(), digest);
			xocspRif.appendChild(digest);
		} catch (Exception e) {
			logger.error("Error en createOCSPRefType", e);
			throw new Exception("createOCSPRefType", e);
		}
	}

	/**
	 * Se crea un nodo de tipo OCSP IdentifierType con sus correspondientes hijos
	 *
	 * @param oc
	 * @param ocspIdentifier
	 * @throws Exception
	 */
	protected void createOCSPIdentifierType(OCSPResp oc, Node ocspIdentifier) throws Exception {
		// The response object must be a BasicOCSPResp; another type fails the cast and is rethrown
		// wrapped. ResponderID holds the RFC 2253 name when the responder is identified by name,
		// otherwise the base64 key hash, and ProducedAt holds the response time as xsd:dateTime.
		// These two elements use the literal etsi prefix whatever xadesPrefix holds.
		Node respId = null;
		Node prod = null;
		Base64Improved b64 = null;
		ResponderID mySender = null;
		X500Principal responder = null;
		try {
			BasicOCSPResp bresp = (BasicOCSPResp) oc.getResponseObject();
			RespID resp = bresp.getResponderId();
			mySender = resp.toASN1Object();

			respId = signatureDocument.createElementNS(xadesNameSpace, "etsi:ResponderID");
			// Si el byname existe lo cogemos si no la clave
			if (mySender.getName() != null) {
				responder = new X500Principal(mySender.getName().getEncoded());
				respId.appendChild(signatureDocument.createTextNode(responder.getName("RFC2253")));
				ocspIdentifier.appendChild(respId);
			} else {
				b64 = new Base64Improved();
				respId.appendChild(
						signatureDocument.createTextNode(new String(b64.encodeToBase64(mySender.getKeyHash()))));
				ocspIdentifier.appendChild(respId);
			}
			// Anadimos producedAt
			prod = signatureDocument.createElementNS(xadesNameSpace, "etsi:ProducedAt");
			prod.appendChild(signatureDocument.createTextNode(XmlStreamUtils.getXSDDateTime(
					((BasicOCSPResp) oc.getResponseObject()).getProducedAt())));
			ocspIdentifier.appendChild(prod);
		} catch (Exception e) {
			logger.error("Error en createOCSPIdentifierType", e);
			throw new Exception("Error en createOCSPIdentifierType", e);
		}
	}

	/**
	 * Metodo para aplicar el subformato XAdES-XL
	 *
	 * @throws Exception
	 */
	protected void applyXadesXL(String timeStampingAddUrl, String timeStampingAddUser, String timeStampingAddPassword,
			byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp,
			byte[] canonicalizedSignatureValue, List certs, List crl, List oCSP, String certificatesLocation,
			Node unsignedSignatureProperties, String signatureId, boolean includeCertificateRevocationValue)
			throws Exception {
		// Runs the full C level, then SigAndRefsTimeStamp, CertificateValues and RevocationValues,
		// in that order; the SigAndRefs stamp reads the elements C has just appended, so it has to
		// come after C and before the value elements.
		try {
			applyXadesC(timeStampingAddUrl, timeStampingAddUser, timeStampingAddPassword,
					tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, canonicalizedSignatureValue, certs,
					crl, oCSP, true, certificatesLocation, unsignedSignatureProperties, signatureId,
					includeCertificateRevocationValue);
			timestampSigAndRefs(timeStampingAddUrl, timeStampingAddUser, timeStampingAddPassword,
					tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, unsignedSignatureProperties, signatureId,
					certs, crl, oCSP);
			addCertificateValues(certs, unsignedSignatureProperties, signatureId);
			addRevocationValues(crl, oCSP, unsignedSignatureProperties, signatureId);
		} catch (TSPExecutionException e) {
			logger.error("Error al aplicar XAdES-XL", e);
			throw e;
		} catch (Exception e) {
			logger.error("Error al aplicar XAdES-XL", e);
			throw new Exception("Error al aplicar XAdES-XL", e);
		}
	}

	/**
	 * Se añade el sello de tiempo SigAndRefsTimeStamp sobre la firma y sus referencias
	 *
	 * @throws Exception
	 */
	protected void timestampSigAndRefs(String timeStampingAddUrl, String timeStampingAddUser,
			String timeStampingAddPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword,
			boolean verifyTimeStamp, Node unsignedSignatureProperties, String signatureId,
			List certs, List crl, List oCSP) throws Exception {
		// Include URIs point at the SignatureValue, the SignatureTimeStamp and the two reference
		// containers by their ids; e.g. index 0 gives #signatureValue-0, #signatureTS-0,
		// #CARefs-Signature-0 and #RevRefs-Signature-0.
		String[] parameters = null;
		byte[] canonicalizedSignature = null;

		try {
			parameters = new String[4];
			parameters[0] = "#" + signatureValueId;
			parameters[1] = "#" + "signatureTS-" + signatureNumber;
			parameters[2] = "#" + "CARefs-" + signatureId;
			parameters[3] = "#" + "RevRefs-" + signatureId;

			// creamos la canonicalizacion
			canonicalizedSignature = buildSigAndRefsDataToTimestamp(unsignedSignatureProperties);
			// This stamp neither collects revocation values nor replaces the stored signature
			// timestamp, hence the two false flags.
			createXadesTimeStampType("SigAndRefsTimeStamp", "sigAndRefsTS-" + signatureId, parameters, false,
					canonicalizedSignature, timeStampingAddUrl, timeStampingAddUser, timeStampingAddPassword,
					tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, unsignedSignatureProperties,
					false, certs, crl, oCSP, false);
		} catch (TSPExecutionException e) {
			logger.error("Error en timestampSigAndRefs", e);
			throw e;
		} catch (Exception e) {
			logger.error("Error al aplicar Timestamp en timestampSigAndRefs", e);
			throw new Exception("Error al aplicar Timestamp en timestampSigAndRef", e);
		}
	}

	/**
	 * Se crea la cadena de bytes necesaria para realizar el sellado de tiempo de una firma.
	 *
	 * @param unsignedProperties
	 * @return
	 * @throws XMLSignatureException
	 * @throws TransformerException
	 * @throws IOException
	 * @throws Exception
	 */
	protected byte[] buildSigAndRefsDataToTimestamp(Node unsignedProperties)
			throws XMLSignatureException, TransformerException, IOException, Exception {
		// Concatenates the inclusive canonical form of the index-th SignatureValue in the document
		// with those of the first SignatureTimeStamp, CompleteCertificateRefs,
		// CompleteRevocationRefs, AttributeCertificateRefs and AttributeRevocationRefs found under
		// the given node, in that order, skipping absent ones.
		Vector<String> signatureIds = new Vector<String>();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Element element = null;
		NodeList nl = null;
		String signatureValueId = null;

		// 1. obtenemos la firma
		element = (Element) signatureDocument
				.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "SignatureValue")
				.item(signatureNumber);
		// 2.-Obtenemos atributo ID
		signatureValueId = element.getAttribute("Id");
		baos.write(getCanonicalizeNode(element));
		signatureIds.add("#" + signatureValueId);
		// 3. Obtenemos el SignatureTimestamp
		nl = ((Element) unsignedProperties).getElementsByTagNameNS(xadesNameSpace, "SignatureTimeStamp");
		element = (Element) nl.item(0);
		if (element != null) {
			baos.write(getCanonicalizeNode(element));
			signatureIds.add("#signatureTS");
		}
		// 4. obtenemos completeCertificateRefs
		nl = ((Element) unsignedProperties).getElementsByTagNameNS(xadesNameSpace, "CompleteCertificateRefs");
		element = (Element) nl.item(0);
		if (element != null) {
			baos.write(getCanonicalizeNode(element));
			signatureIds.add("#CARefs");
		}
		// 5. xades:CompleteRevocationRefs (OPTIONAL)
		nl = ((Element) unsignedProperties).getElementsByTagNameNS(xadesNameSpace, "CompleteRevocationRefs");
		element = (Element) nl.item(0);
		if (element != null) {
			baos.write(getCanonicalizeNode(element));
			signatureIds.add("#RevRefs");
		}
		// 6. xades:AttributeCertificateRefs (OPTIONAL)
		nl = ((Element) unsignedProperties).getElementsByTagNameNS(xadesNameSpace, "AttributeCertificateRefs");
		element = (Element) nl.item(0);
		if (element != null) {
			baos.write(getCanonicalizeNode(element));
			signatureIds.add("#AttCertRefs");
		}
		// 7. xades:AttributeRevocationRefs (OPTIONAL)
		nl = ((Element) unsignedProperties).getElementsByTagNameNS(xadesNameSpace, "AttributeRevocationRefs");
		element = (Element) nl.item(0);
		if (element != null) {
			baos.write(getCanonicalizeNode(element));
			signatureIds.add("#AttRevRefs");
		}

		// The URIs gathered alongside the bytes are kept in the signAndRefsURIS field as a side
		// effect.
		signAndRefsURIS = new String[signatureIds.size()];
		signatureIds.toArray(signAndRefsURIS);
		return baos.toByteArray();
	}

	/**
	 * Se añaden los certificados incluidos en la firma
	 *
	 * @param certs
	 * @param unsignedSignatureProperties
	 * @param attrCertId
	 * @throws Exception
	 */
	protected void addCertificateValues(List certs, Node unsignedSignatureProperties,
			String attrCertId) throws Exception {
		// Unlike CompleteCertificateRefs, an empty list is accepted and gives an empty
		// CertificateValues. The container Id is CertValues-<attrCertId> and each certificate Id
		// <idCert>-<attrCertId>-<i>, e.g. CertPath-Signature-0-0 and CertPath-Signature-0-1 for
		// two certificates.
		Element element = null;
		Attr atribut = null;

		try {
			element = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":CertificateValues");
			atribut = signatureDocument.createAttributeNS(null, "Id");
			atribut.setValue("CertValues-" + attrCertId);
			element.setAttributeNodeNS(atribut);
			// Recorremos la lista y anadimos todos los certificados de la ruta
			for (int i = 0; i < certs.size(); i++) {
				createEncapsulatedX509Certificate((X509Certificate) certs.get(i), idCert + "-" + attrCertId + "-" + i,
						element);
			}
			unsignedSignatureProperties.appendChild((Node) element);
		} catch (Exception e) {
			logger.error("Error en addCertificateValues", e);
			throw new Exception("Error en addCertificateValues", e);
		}
	}

	/**
	 * Se crea una estructura de certificado encapsulado
	 *
	 * @param cer
	 * @param certId
	 * @param certNode
	 * @throws Exception
	 */
	protected void createEncapsulatedX509Certificate(X509Certificate cer, String certId, Node certNode)
			throws Exception {
		// Wraps the certificate's DER encoding as base64 text in EncapsulatedX509Certificate with
		// the given Id.
		Element encapCert = null;
		Attr atribute = null;

		try {
			encapCert = signatureDocument.createElementNS(xadesNameSpace,
					xadesPrefix + ":EncapsulatedX509Certificate");
			// Anadimos los atributos
			atribute = signatureDocument.createAttributeNS(null, "Id");
			atribute.setValue(certId);
			encapCert.setAttributeNodeNS(atribute);
			// Anadimos el PKIData
			createEncapsulatedPKIDataType(cer.getEncoded(), encapCert);
			certNode.appendChild(encapCert);

		} catch (Exception e) {
			logger.error("Error en createEncapsulatedX509Certificate", e);
			throw new Exception("Error en createEncapsulatedX509Certificate", e);
		}
	}

	/**
	 * Se crea una estructura de datos encapsulado
	 *
	 * @param dataInfo
	 * @param encapCert
	 * @throws Exception
	 */
	protected void createEncapsulatedPKIDataType(byte[] dataInfo, Node encapCert) throws Exception {
		// The base64 text is inserted as produced, without removing line separators.
		Base64Improved b64 = null;
		String s = null;

		try {
			b64 = new Base64Improved();
			s = new String(b64.encodeToBase64(dataInfo));
			encapCert.appendChild(signatureDocument.createTextNode(s));
		} catch (Exception e) {
			logger.error("Error en createEncapsulatedPKIDataType", e);
			throw new Exception("Error en createEncapsulatedPKIDataType", e);
		}
	}

	/**
	 * Se añaden los valores de los informes de revocacion incluidos en la firma
	 *
	 * @param crl
	 * @param ocsp
	 * @param unsignedSignatureProperties
	 * @param attrCertId
	 * @throws Exception
	 */
	protected void addRevocationValues(List crl, List ocsp, Node unsignedSignatureProperties,
			String attrCertId) throws Exception {
		// Writes nothing when both lists are empty. One counter numbers CRLs and OCSP responses
		// together, and the OCSP ids use the signatureNumber field rather than attrCertId: two
		// CRLs and one OCSP response with attrCertId Signature-0 and index 0 give
		// CRL-Signature-0-0, CRL-Signature-0-1 and OCSP-Signature-0-2. No Encoding attribute
		// appears because null is passed as type.
		Element revoc = null;
		Element crls = null;
		Element ocsps = null;
		int crlNumber = 0;
		Attr atribut = null;

		try {
			// comprobamos si hay informacion de revocación
			if (crl.size() <= 0 && ocsp.size() <= 0) {
				return;
			}
			revoc = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":RevocationValues");
			atribut = signatureDocument.createAttributeNS(null, "Id");
			atribut.setValue("RevValues-" + attrCertId);
			revoc.setAttributeNodeNS(atribut);
			// Comprobamos si la lista CRL contiene informacion
			if (crl.size() > 0) {
				crls = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":CRLValues");
				X509CRL c = null;
				Iterator<X509CRL> iterator = crl.iterator();
				while (iterator.hasNext()) {
					c = iterator.next();
					createEncapsulatedCRLValue(c.getEncoded(), idCrl + "-" + attrCertId + "-" + crlNumber, null, crls);
					crlNumber++;
				}
				revoc.appendChild(crls);
			}
			// Comprobamos si la lista OCSP contiene informacion
			if (ocsp.size() > 0) {
				ocsps = signatureDocument.createElementNS(xadesNameSpace, xadesPrefix + ":OCSPValues");
				OCSPResp oc = null;
				Iterator<OCSPResp> iterator = ocsp.iterator();
				while (iterator.hasNext()) {
					oc = iterator.next();
					createEncapsulatedOCSPValue(oc.getEncoded(), idOcsp + "-Signature-" + signatureNumber + "-" + crlNumber,
							null, ocsps);
					crlNumber++;
				}
				revoc.appendChild(ocsps);
			}
			unsignedSignatureProperties.appendChild(revoc);
		} catch (Exception e) {
			logger.error("Error en addRevocationValues", e);
			throw new Exception("Error en addRevocationValues", e);
		}
	}

	/**
	 * Se crea la estructura de datos encapsulada de una CRL
	 *
	 * @param cer
	 * @param id
	 * @param type
	 * @param revoc
	 * @throws Exception
	 */
	protected void createEncapsulatedCRLValue(byte[] cer, String id, String type, Node revoc) throws Exception {
		// The Encoding attribute appears only for a non-null type; addRevocationValues always
		// passes null.
		Element encapsulatedCRL = null;
		Attr atribute = null;
		Attr atributeEncoded = null;

		try {
			encapsulatedCRL = signatureDocument.createElementNS(xadesNameSpace,
					xadesPrefix + ":EncapsulatedCRLValue");
			// Anadimos los atributos
			atribute = signatureDocument.createAttributeNS(null, "Id");
			atribute.setValue(id);
			encapsulatedCRL.setAttributeNodeNS(atribute);
			// Without this attribute the element carries only its Id and the base64 data.
			if (type != null) {
				atributeEncoded = signatureDocument.createAttributeNS(null, "Encoding");
				atributeEncoded.setValue(type);
				encapsulatedCRL.setAttributeNodeNS(atributeEncoded);
			}
			// Anadimos el PKIData
			createEncapsulatedPKIDataType(cer, encapsulatedCRL);
			revoc.appendChild(encapsulatedCRL);
		} catch (Exception e) {
			logger.error("Error en createEncapsulatedCRLValue", e);
			throw new Exception("Error en createEncapsulatedCRLValue", e);
		}
	}

	/**
	 * Se crea la estructura de datos encapsulada de una respuesta OCSP
	 *
	 * @param cer
	 * @param id
	 * @param type
	 * @param revoc
	 * @throws Exception
	 */
	protected void createEncapsulatedOCSPValue(byte[] cer, String id, String type, Node revoc) throws Exception {
		// Same layout as the CRL variant, under the name EncapsulatedOCSPValue.
		Element encapsulatedOCSP = null;
		Attr atribute = null;
		Attr atributeEncoded = null;

		try {
			encapsulatedOCSP = signatureDocument.createElementNS(xadesNameSpace,
					xadesPrefix + ":EncapsulatedOCSPValue");
			// Anadimos los atributos
			atribute = signatureDocument.createAttributeNS(null, "Id");
			atribute.setValue(id);
			encapsulatedOCSP.setAttributeNodeNS(atribute);
			if (type != null) {
				atributeEncoded = signatureDocument.createAttributeNS(null, "Encoding");
				atributeEncoded.setValue(type);
				encapsulatedOCSP.setAttributeNodeNS(atributeEncoded);
			}
			// Anadimos el PKIData
			createEncapsulatedPKIDataType(cer, encapsulatedOCSP);
			revoc.appendChild(encapsulatedOCSP);
		} catch (Exception e) {
			logger.error("Error en createEncapsulatedOCSPValue", e);
			throw new Exception("Error en createEncapsulatedOCSPValue", e);
		}
	}

	////////////////// NO BES ///////////////

	/**
	 * Metodo para aplicar el subformato XAdES-X1
	 *
	 * @throws Exception
	 */
	protected void applyXadesX1(String timeStampingAddUrl, String timeStampingAddUser, String timeStampingAddPassword,
			byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp,
			byte[] canonicalizedSignatureValue, List certs, List crl, List oCSP, String certsLocation,
			Node unsignedSignatureProperties, String signatureId, boolean includeCertificateRevocationValue)
			throws Exception {
		// Builds exactly the XL set of elements; X1, X1L and X2L all delegate to applyXadesXL.
		applyXadesXL(timeStampingAddUrl, timeStampingAddUser, timeStampingAddPassword, tsaCredentials,
				trustStorePath, trustStorePassword, verifyTimeStamp, canonicalizedSignatureValue, certs, crl, oCSP, certsLocation,
				unsignedSignatureProperties, signatureId, includeCertificateRevocationValue);
	}

	/**
	 * Metodo para aplicar el subformato XAdES-X2
	 *
	 * @throws Exception
	 */
	protected void applyXadesX2(String timeStampingAddUrl, String timeStampingAddUser, String timeStampingAddPassword,
			byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp,
			byte[] canonicalizedSignatureValue, List certs, List crl, List oCSP, String certificatesLocation,
			Node unsignedSignatureProperties, String signatureId, boolean includeCertificateRevocationValue)
			throws Exception {
		// Builds only the C-level elements: SignatureTimeStamp and the complete certificate and
		// revocation references.
		applyXadesC(timeStampingAddUrl, timeStampingAddUser, timeStampingAddPassword, tsaCredentials,
				trustStorePath, trustStorePassword, verifyTimeStamp, canonicalizedSignatureValue, certs, crl, oCSP, true,
				certificatesLocation, unsignedSignatureProperties, signatureId, includeCertificateRevocationValue);
	}

	/**
	 * Método para aplicar el subformato XAdES-X1L
	 *
	 * @throws Exception
	 */
	protected void applyXadesX1L(String timeStampingAddUrl, String timeStampingAddUser, String timeStampingAddPassword,
			byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp,
			byte[] canonicalizedSignatureValue, List certs, List crl, List oCSP, String certificatesLocation,
			Node unsignedSignatureProperties, String signatureId, boolean includeCertificateRevocationValue)
			throws Exception {
		// Same XL elements as applyXadesX1.
		applyXadesXL(timeStampingAddUrl, timeStampingAddUser, timeStampingAddPassword, tsaCredentials,
				trustStorePath, trustStorePassword, verifyTimeStamp, canonicalizedSignatureValue, certs, crl, oCSP, certificatesLocation,
				unsignedSignatureProperties, signatureId, includeCertificateRevocationValue);
	}

	/**
	 * Método para aplicar el subformato XAdES-X2L
	 *
	 * @throws Exception
	 */
	protected void applyXadesX2L(String timeStampingAddUrl, String timeStampingAddUser, String timeStampingAddPassword,
			byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp,
			byte[] canonicalizedSignatureValue, List certs, List crl, List oCSP, String certificatesLocation,
			Node unsignedSignatureProperties, String signatureId, boolean includeCertificateRevocationValue)
			throws Exception {
		// Same XL elements as applyXadesX1.
		applyXadesXL(timeStampingAddUrl, timeStampingAddUser, timeStampingAddPassword, tsaCredentials,
				trustStorePath, trustStorePassword, verifyTimeStamp, canonicalizedSignatureValue, certs, crl, oCSP, certificatesLocation,
				unsignedSignatureProperties, signatureId, includeCertificateRevocationValue);
	}

	/////////////////// NO BES //////////////////////

	/**
	 * Metodo para aplicar el subformato XAdES-A
	 *
	 * @param promote
	 *            Si true no se aplica XAdES-XL y el ArchiveTimeStamp se añade al UnsignedSignatureProperties
	 *            existente
	 * @throws Exception
	 */
	protected void applyXadesA(String timeStampingAddUrl, String timeStampingAddUser, String timeStampingAddPassword,
			byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp,
			byte[] canonicalizedSignatureValue, List certs, List crl, List oCSP, String certificatesLocation,
			boolean promote, Node unsignedSignatureProperties, String signatureId,
			boolean includeCertificateRevocationValue) throws Exception {
		// Without promote, builds the XL elements into the given UnsignedSignatureProperties and
		// then adds ArchiveTimeStamp there. With promote, XL is skipped and the archive stamp goes
		// to the first UnsignedSignatureProperties the document-wide XPath finds. In both cases
		// the Include list and the stamped bytes are gathered from the node passed in, which is
		// why they are computed after XL has run. TSA failures are rethrown as
		// TSPExecutionException with TIMESTAMP_GENERAL_ERROR; other failures propagate unchanged.
		List referencesList = null;
		byte[] timeStampCanonicalized = null;
		try {
			if (!promote) {
				logger.debug("[XadesToolbox] [applyXadesA] Aplicando XAdES-XL");
				applyXadesXL(timeStampingAddUrl, timeStampingAddUser, timeStampingAddPassword,
						tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, canonicalizedSignatureValue, certs,
						crl, oCSP, certificatesLocation, unsignedSignatureProperties, signatureId,
						includeCertificateRevocationValue);
			}

			logger.debug("[XadesToolbox] [applyXadesA] Aplicando XAdES-A");
			// The two gathering methods walk the element kinds in the same sequence, so each
			// Include matches a part of the stamped bytes in order.
			referencesList = getIncludeReferencesIds(unsignedSignatureProperties);
			if (referencesList == null) {
				throw new Exception("Error referencias nulas");
			}
			timeStampCanonicalized = getArchivedTimestamp(unsignedSignatureProperties);
			if (timeStampCanonicalized == null) {
				throw new Exception("Error obteniendo los datos para el sello de archivo");
			}
			// addArchiveTimeStamp turns every failure, TSA errors included, into
			// IllegalStateException, so those reach callers through the general catch below rather
			// than as TSPExecutionException.
			if (!promote) {
				addArchiveTimeStamp(timeStampCanonicalized, referencesList, timeStampingAddUrl, timeStampingAddUser,
						timeStampingAddPassword, verifyTimeStamp, unsignedSignatureProperties);
				return;
			}
			addArchiveTimeStampWithPromotion(timeStampCanonicalized, referencesList, timeStampingAddUrl,
					timeStampingAddUser, timeStampingAddPassword, verifyTimeStamp);
		} catch (TSPExecutionException e) {
			throw new TSPExecutionException("Error en applyXadesA", e,
					TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
		} catch (Exception e) {
			logger.errorWithTrace("[XadesToolbox] [applyXadesA] Error en la aplicacion del "
					+ "subformato XAdES-A ", e);
			throw e;
		}
	}

	/**
	 * Se obtienen las referencias de todos los elementos incluidos en la firma para su posterior uso en el sellado de
	 * tiempo
	 *
	 * @param qualifyingProperties
	 * @return
	 */
	protected List getIncludeReferencesIds(Node qualifyingProperties) {
		// Builds the Include URIs for the archive stamp: the SignedInfo Reference URIs, then the
		// Ids of SignedInfo, SignatureValue and KeyInfo when present, then the Ids of the unsigned
		// elements of each listed kind under the given node, and finally the ds:Object Ids not
		// already referenced from SignedInfo. Errors are logged and the list built so far is
		// returned.
		List referencesList = null;
		Element namespaceContext = null;
		NodeList childList = null;
		Node namedItem = null;
		List includeInSigned = null;

		try {
			referencesList = new ArrayList();

			namespaceContext = signatureDocument.createElementNS(null, "nsctx");
			namespaceContext.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds",
					"http://www.w3.org/2000/09/xmldsig#");
			includeInSigned = new ArrayList();
			// The // paths cover every ds:Signature in the document, and selectSingleNode returns
			// the first match in document order.
			childList = xpathAPI.selectNodeList(signatureDocument, "//ds:Signature/ds:SignedInfo/ds:Reference",
					namespaceContext);

			// Obtenemos los Id de las referencias de la firma
			for (int i = 0; i < childList.getLength(); i++) {
				namedItem = childList.item(i);
				includeInSigned.add(namedItem.getAttributes().getNamedItem("URI").getNodeValue());
				referencesList.add(namedItem.getAttributes().getNamedItem("URI").getNodeValue());
			}

			// 2. Obtiene el SignedInfo
			namedItem = xpathAPI.selectSingleNode(signatureDocument, "//ds:Signature/ds:SignedInfo",
					namespaceContext);
			if (namedItem.getAttributes().getNamedItem("Id") != null) {
				referencesList.add("#" + namedItem.getAttributes().getNamedItem("Id").getNodeValue());
			}

			// 3. Se obtiene SignatureValue
			namedItem = xpathAPI.selectSingleNode(signatureDocument, "//ds:Signature/ds:SignatureValue",
					namespaceContext);
			if (namedItem.getAttributes().getNamedItem("Id") != null) {
				referencesList.add("#" + namedItem.getAttributes().getNamedItem("Id").getNodeValue());
			}

			// 4. Obtenemos signatureKeyInfo
			namedItem = xpathAPI.selectSingleNode(signatureDocument, "//ds:Signature/ds:KeyInfo",
					namespaceContext);
			if (namedItem != null && namedItem.getAttributes().getNamedItem("Id") != null) {
				referencesList.add("#" + namedItem.getAttributes().getNamedItem("Id").getNodeValue());
			}

			// 5. Obtenemos el SignatureTimestamp
			childList = ((Element) qualifyingProperties).getElementsByTagNameNS(xadesNameSpace,
					"SignatureTimeStamp");
			if (childList != null && childList.getLength() > 0) {
				// Only the first SignatureTimeStamp is listed, while the later kinds list every
				// matching element.
				referencesList.add("#" + ((Element) childList.item(0)).getAttributes().getNamedItem("Id").getNodeValue());
			}

			// 6.- Add CounterSignature if present
			childList = ((Element) qualifyingProperties).getElementsByTagNameNS(xadesNameSpace,
					"CounterSignature");
			for (int x = 0; x < childList.getLength(); x++) {
				referencesList.add("#" + ((Element) childList.item(x)).getAttributes().getNamedItem("Id").getNodeValue());

			}

			// 7.-obtenemos completeCertificateRefs
			childList = ((Element) qualifyingProperties).getElementsByTagNameNS(xadesNameSpace,
					"CompleteCertificateRefs");
			for (int x = 0; x < childList.getLength(); x++) {
				referencesList.add("#" + ((Element) childList.item(x)).getAttributes().getNamedItem("Id").getNodeValue());
			}

			// 8. xades:CompleteRevocationRefs (OPTIONAL)
			childList = ((Element) qualifyingProperties).getElementsByTagNameNS(xadesNameSpace,
					"CompleteRevocationRefs");
			for (int x = 0; x < childList.getLength(); x++) {
				referencesList.add("#" + ((Element) childList.item(x)).getAttributes().getNamedItem("Id").getNodeValue());
			}
			// 9. xades:AttributeCertificateRefs (OPTIONAL)
			childList = ((Element) qualifyingProperties).getElementsByTagNameNS(xadesNameSpace,
					"AttributeCertificateRefs");
			for (int x = 0; x < childList.getLength(); x++) {
				referencesList.add("#" + ((Element) childList.item(x)).getAttributes().getNamedItem("Id").getNodeValue());
			}

			// 10 xades:AttributeRevocationRefs (OPTIONAL)
			childList = ((Element) qualifyingProperties).getElementsByTagNameNS(xadesNameSpace,
					"AttributeRevocationRefs");
			for (int x = 0; x < childList.getLength(); x++) {
				referencesList.add("#" + ((Element) childList.item(x)).getAttributes().getNamedItem("Id").getNodeValue());
			}

			// 11 CertificateValues (OPTIONAL)
			childList = ((Element) qualifyingProperties).getElementsByTagNameNS(xadesNameSpace,
					"CertificateValues");
			for (int x = 0; x < childList.getLength(); x++) {
				referencesList.add("#" + ((Element) childList.item(x)).getAttributes().getNamedItem("Id").getNodeValue());
			}

			// 12 RevocationValues (OPTIONAL)
			childList = ((Element) qualifyingProperties).getElementsByTagNameNS(xadesNameSpace,
					"RevocationValues");
			for (int x = 0; x < childList.getLength(); x++) {
				referencesList.add("#" + ((Element) childList.item(x)).getAttributes().getNamedItem("Id").getNodeValue());
			}

			// 13 xades:SigAndRefsTimeStamp (OPTIONAL)
			childList = ((Element) qualifyingProperties).getElementsByTagNameNS(xadesNameSpace,
					"SigAndRefsTimeStamp");
			for (int x = 0; x < childList.getLength(); x++) {
				referencesList.add("#" + ((Element) childList.item(x)).getAttributes().getNamedItem("Id").getNodeValue());
			}

			// 14 xades:RefsOnlyTimeStamp (OPTIONAL)
			childList = ((Element) qualifyingProperties).getElementsByTagNameNS(xadesNameSpace,
					"RefsOnlyTimeStamp");
			for (int x = 0; x < childList.getLength(); x++) {
				referencesList.add("#" + ((Element) childList.item(x)).getAttributes().getNamedItem("Id").getNodeValue());
			}

			// 15 xades:ArchiveTimeStamp (OPTIONAL)
			childList = ((Element) qualifyingProperties).getElementsByTagNameNS(xadesNameSpace,
					"ArchiveTimeStamp");
			for (int x = 0; x < childList.getLength(); x++) {
				referencesList.add("#" + ((Element) childList.item(x)).getAttributes().getNamedItem("Id").getNodeValue());
			}
			// 16.- We also sign any pending object on the document
			childList = xpathAPI.selectNodeList(signatureDocument, "//ds:Signature/ds:Object", namespaceContext);
			String includeReference = null;
			for (int i = 0; i < childList.getLength(); i++) {
				if (childList.item(i).getAttributes() != null
						&& childList.item(i).getAttributes().getNamedItem("Id") != null) {
					includeReference = childList.item(i).getAttributes().getNamedItem("Id").getNodeValue();
					if (includeReference != null) {
						// Comprobamos si ya se encuentra referenciado en el SignedInfo
						if (!includeInSigned.contains("#" + includeReference)) {
							// Example: an Object with Id obj1 is skipped when SignedInfo already
							// references #obj1, so it is not listed twice.
							referencesList.add("#" + includeReference);
						}
					}
				}

			}
		} catch (Exception e) {
			logger.errorWithTrace("[XadesToolbox] [getIncludeReferencesIds] Error "
					+ "al obtener las referencias: ", e);
		}
		return referencesList;
	}

	/**
	 * Se obtienen todos los bytes que incluyen todos los elementos incluidos en la firma para su posterior uso en el
	 * sellado de tiempo
	 *
	 * @param qualifyingProperties
	 * @return
	 */
	protected byte[] getArchivedTimestamp(Node qualifyingProperties) {
		// Collects the data covered by the ArchiveTimeStamp as one byte array, or logs and returns
		// null on any error. Reference data comes first; then the SignedInfo, SignatureValue and
		// KeyInfo of the index-th signature, each required; then every element of the listed
		// unsigned kinds under the given node; then ds:Object elements whose Id is not referenced
		// from SignedInfo.
		ByteArrayOutputStream baos = null;
		Element namespaceContext = null;
		Node namedItem = null;
		byte[] returnValue = null;
		NodeList childList = null;
		File file = null;
		FileInputStream is = null;
		String includeReference = null;
		List referencesInSignInfo = null;
		Element element = null;
		try {
			baos = new ByteArrayOutputStream();
			namespaceContext = signatureDocument.createElementNS(null, "nsctx");
			namespaceContext.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds",
					"http://www.w3.org/2000/09/xmldsig#");
			// Obtenemos el algoritmo de canonicalizacion del signedInfo
			namedItem = xpathAPI.selectSingleNode(signatureDocument,
					"//ds:Signature/ds:SignedInfo/ds:CanonicalizationMethod", namespaceContext);
			// The algorithm comes from the first SignedInfo's CanonicalizationMethod in the
			// document and must pass checkCanonicalization, otherwise nothing is produced.
			String canonicalizationAlgorithm = namedItem.getAttributes().getNamedItem("Algorithm")
					.getNodeValue();
			if (!checkCanonicalization(canonicalizationAlgorithm)) {
				throw new Exception("Error obteniendo el algoritmo de canonicalizacion. Algoritmo no valido: "
						+ canonicalizationAlgorithm);
			}
			// 1.- Se obtienen las referencias que se han añadido al SignedInfo
			referencesInSignInfo = new ArrayList();
			childList = xpathAPI.selectNodeList(signatureDocument, "//ds:Signature/ds:SignedInfo/ds:Reference",
					namespaceContext);
			for (int i = 0; i < childList.getLength(); i++) {
				includeReference = childList.item(i).getAttributes().getNamedItem("URI").getNodeValue();
				// '#id' references are resolved inside the document and run through the
				// reference's own transforms; an empty URI adds nothing; any other URI is read raw
				// as a local file path, so a relative path depends on the working directory.
				if (includeReference.equals("") || includeReference.charAt(0) == '#') {
					if (!includeReference.equals("")) {
						element = getElementByIdentifier(signatureDocument, includeReference.substring(1));
						if (element != null) {
							byte[] includeBytes = getCanonicalizationBytesWithTransforms(
									element, getTransformsNodeListFromReference(childList.item(i)),
									canonicalizationAlgorithm);
							baos.write(includeBytes);
						}
					}
				} else {
					// Obtenemos los bytes del fichero referenciado
					file = new File(includeReference);
					is = null;
					try {
						is = new FileInputStream(file);
						byte[] buffer = new byte[4096];
						int read;
						while ((read = is.read(buffer)) != -1) {
							baos.write(buffer, 0, read);
						}
					} catch (FileNotFoundException fnfe) {
						throw new Exception("Referencia no encontrada: " + includeReference, fnfe);
					} finally {
						if (is != null) {
							is.close();
						}
					}
				}
				// Raw URIs are recorded so the Object step below can compare "#"+Id against them;
				// e.g. a Reference to #obj1 keeps Object obj1 out of that step.
				referencesInSignInfo.add(includeReference);
			}
			// 2. obtiene el SignedInfo
			Node signatureNode = signatureDocument
					.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").item(signatureNumber);
			// Unlike the document-wide reference scan above, steps 2 to 4 look only inside the
			// index-th ds:Signature.
			element = (Element) xpathAPI.selectSingleNode(signatureNode, "ds:SignedInfo", namespaceContext);
			if (element != null) {
				baos.write(getCanonicalizationBytes(element, canonicalizationAlgorithm));
			} else {
				throw new Exception("No se ha encontrado el nodo SignedInfo");
			}

			// 3.- Obtiene el signatureValue
			element = (Element) xpathAPI.selectSingleNode(signatureNode, "ds:SignatureValue", namespaceContext);
			if (element != null) {
				baos.write(getCanonicalizationBytes(element, canonicalizationAlgorithm));
			} else {
				throw new Exception("No se ha encontrado el elemento SignatureValue");
			}
			// 4. obtenemos signatureKeyInfo
			element = (Element) xpathAPI.selectSingleNode(signatureNode, "ds:KeyInfo", namespaceContext);
			if (element != null) {
				baos.write(getCanonicalizationBytes(element, canonicalizationAlgorithm));
			} else {
				throw new Exception("No se ha encontrado el elemento KeyInfo");
			}
			// 5. Obtenemos el SignatureTimestamp
			childList = ((Element) qualifyingProperties).getElementsByTagNameNS(xadesNameSpace,
					"SignatureTimeStamp");
			for (int x = 0; x < childList.getLength(); x++) {
				baos.write(getCanonicalizationBytes((Element) childList.item(x), canonicalizationAlgorithm));
			}
			// 6.- Add CounterSignature if present
			childList = ((Element) qualifyingProperties).getElementsByTagNameNS(xadesNameSpace,
					"CounterSignature");
			for (int x = 0; x < childList.getLength(); x++) {
				baos.write(getCanonicalizationBytes((Element) childList.item(x), canonicalizationAlgorithm));
			}
			// 7. obtenemos completeCertificateRefs
			childList = ((Element) qualifyingProperties).getElementsByTagNameNS(xadesNameSpace,
					"CompleteCertificateRefs");
			for (int x = 0; x < childList.getLength(); x++) {
				baos.write(getCanonicalizationBytes((Element) childList.item(x), canonicalizationAlgorithm));
			}

			// 8 xades:CompleteRevocationRefs (OPTIONAL)
			childList = ((Element) qualifyingProperties).getElementsByTagNameNS(xadesNameSpace,
					"CompleteRevocationRefs");
			for (int x = 0; x < childList.getLength(); x++) {
				baos.write(getCanonicalizationBytes((Element) childList.item(x), canonicalizationAlgorithm));
			}

			// 9 xades:AttributeCertificateRefs (OPTIONAL)
			childList = ((Element) qualifyingProperties).getElementsByTagNameNS(xadesNameSpace,
					"AttributeCertificateRefs");
			for (int x = 0; x < childList.getLength(); x++) {
				baos.write(getCanonicalizationBytes((Element) childList.item(x), canonicalizationAlgorithm));
			}

			// 10 xades:AttributeRevocationRefs (OPTIONAL)
			childList = ((Element) qualifyingProperties).getElementsByTagNameNS(xadesNameSpace,
					"AttributeRevocationRefs");
			for (int x = 0; x < childList.getLength(); x++) {
				baos.write(getCanonicalizationBytes((Element) childList.item(x), canonicalizationAlgorithm));
			}

			// 11 CertificateValues (OPTIONAL)
			childList = ((Element) qualifyingProperties).getElementsByTagNameNS(xadesNameSpace,
					"CertificateValues");
			for (int x = 0; x < childList.getLength(); x++) {
				baos.write(getCanonicalizationBytes((Element) childList.item(x), canonicalizationAlgorithm));
			}

			// 12 RevocationValues (OPTIONAL)
			childList = ((Element) qualifyingProperties).getElementsByTagNameNS(xadesNameSpace,
					"RevocationValues");
			for (int x = 0; x < childList.getLength(); x++) {
				baos.write(getCanonicalizationBytes((Element) childList.item(x), canonicalizationAlgorithm));
			}

			// 13 xades:SigAndRefsTimeStamp (OPTIONAL)
			childList = ((Element) qualifyingProperties).getElementsByTagNameNS(xadesNameSpace,
					"SigAndRefsTimeStamp");
			for (int x = 0; x < childList.getLength(); x++) {
				baos.write(getCanonicalizationBytes((Element) childList.item(x), canonicalizationAlgorithm));
			}
			// 14 xades:RefsOnlyTimeStamp (OPTIONAL)

			childList = ((Element) qualifyingProperties).getElementsByTagNameNS(xadesNameSpace,
					"RefsOnlyTimeStamp");
			for (int x = 0; x < childList.getLength(); x++) {
				baos.write(getCanonicalizationBytes((Element) childList.item(x), canonicalizationAlgorithm));
			}

			// 15 xades:ArchiveTimeStamp (OPTIONAL)
			childList = ((Element) qualifyingProperties).getElementsByTagNameNS(xadesNameSpace,
					"ArchiveTimeStamp");
			for (int x = 0; x < childList.getLength(); x++) {
				baos.write(getCanonicalizationBytes((Element) childList.item(x), canonicalizationAlgorithm));
			}
			// 16.- We also sign any pending object on the document
			childList = xpathAPI.selectNodeList(signatureDocument, "//ds:Signature/ds:Object", namespaceContext);
			for (int i = 0; i < childList.getLength(); i++) {
				if (childList.item(i).getAttributes() != null
						&& childList.item(i).getAttributes().getNamedItem("Id") != null) {
					includeReference = childList.item(i).getAttributes().getNamedItem("Id").getNodeValue();
					if (includeReference != null) {

						// Comprobamos si ya se encuentra referenciado en el SignedInfo
						if (!referencesInSignInfo.contains("#" + includeReference)) {
							baos.write(getCanonicalizationBytes((Element) childList.item(i),
									canonicalizationAlgorithm));
						}

					}
				}
			}
			returnValue = baos.toByteArray();
		} catch (Exception e) {
			logger.errorWithTrace("[XadesToolbox] [getArchivedTimestamp] Error al "
					+ "obtener el sellado de tiempo: ", e);
		}
		return returnValue;
	}

	/**
	 * Se añade el elemento ArchiveTimestamp al UnsignedSignatureProperties existente del documento firmado
	 *
	 * @param fullSigTimestampBytes
	 * @param referencesList
	 * @param timestampingAddUrl
	 * @param timestampingAddUser
	 * @param timestampingAddPassword
	 * @param verifyTimeStamp
	 *
	 * @throws Exception
	 */
	protected void addArchiveTimeStampWithPromotion(byte[] fullSigTimestampBytes, List referencesList,
			String timestampingAddUrl, String timestampingAddUser, String timestampingAddPassword, boolean verifyTimeStamp)
					throws Exception {
		// Stamps the collected bytes and builds ArchiveTimeStamp with Id ArchiveTS-<signatureId>
		// and token Id TS-Token<signatureId>, e.g. ArchiveTS-Signature-0 and TS-TokenSignature-0,
		// holding the Include elements, a CanonicalizationMethod copied from the first SignedInfo,
		// and the token, in that order. The result goes to the first UnsignedSignatureProperties
		// the document-wide XPath finds, and the call fails if there is none. TSA errors come back
		// as TSPExecutionException, anything else wrapped.
		Element nsContext = null;
		TSPGenerator tspGenerator = null;
		byte[] byteTST = null;
		Node namedItem = null;
		String timeStampvalue64 = null;
		Element newElem = null;
		Element newElemCanMethod = null;
		Element tstTokenNode = null;
		Attr timestampTokennumAttr = null;
		Element unsignedSigProps = null;
		List<String> signedInfoReferences = null;
		int includedInSignedInfo = 0;

		try {
			tspGenerator = new TSPGenerator(timestampingAddUrl, timestampingAddUser, timestampingAddPassword,
					verifyTimeStamp);
			byteTST = tspGenerator.generateDigesting(fullSigTimestampBytes);
			timeStampvalue64 = Conversions.bytesToBase64(byteTST).replaceAll("\r\n", "");
			newElem = signatureDocument.createElementNS(this.xadesNameSpace, xadesPrefix + ":ArchiveTimeStamp");
			Attr idAttr = signatureDocument.createAttributeNS(null, "Id");
			idAttr.setValue("ArchiveTS-" + signatureId);
			newElem.getAttributes().setNamedItem(idAttr);

			tstTokenNode = signatureDocument.createElementNS(this.xadesNameSpace,
					xadesPrefix + ":EncapsulatedTimeStamp");
			timestampTokennumAttr = signatureDocument.createAttributeNS(null, "Id");
			timestampTokennumAttr.setValue("TS-Token" + signatureId);
			tstTokenNode.getAttributes().setNamedItem(timestampTokennumAttr);
			tstTokenNode.appendChild(signatureDocument.createTextNode(timeStampvalue64));

			signedInfoReferences = getReferencesInSignedInfo(signatureDocument);

			Element includeElement = null;
			if (referencesList != null) {
				// An Include gets referencedData="true" when its URI is a SignedInfo reference,
				// for at most as many entries as SignedInfo has; e.g. with two SignedInfo
				// references only the first two matching entries are flagged.
				for (int x = 0; x < referencesList.size(); x++) {
					includeElement = signatureDocument.createElementNS(this.xadesNameSpace,
							xadesPrefix + ":Include");
					includeElement.setAttributeNS(null, "URI", (String) referencesList.get(x));
					if (signedInfoReferences.contains((String) referencesList.get(x))
							&& includedInSignedInfo < signedInfoReferences.size()) {
						includeElement.setAttributeNS(null, "referencedData", "true");
						includedInSignedInfo++;
					}
					newElem.appendChild(includeElement);
				}
			}

			nsContext = signatureDocument.createElementNS(null, "nsctx");
			nsContext.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds",
					"http://www.w3.org/2000/09/xmldsig#");
			namedItem = xpathAPI.selectSingleNode(signatureDocument,
					"//ds:Signature/ds:SignedInfo/ds:CanonicalizationMethod", nsContext);

			newElemCanMethod = signatureDocument.createElementNS("http://www.w3.org/2000/09/xmldsig#",
					"ds:CanonicalizationMethod");
			Attr atributeCanMethod = signatureDocument.createAttributeNS(null, "Algorithm");
			atributeCanMethod
			.setValue(namedItem.getAttributes().getNamedItem("Algorithm").getNodeValue());
			newElemCanMethod.getAttributes().setNamedItem(atributeCanMethod);
			newElem.appendChild(newElemCanMethod);

			newElem.appendChild(tstTokenNode);

			// get unsignedSignatureProperties element
			nsContext.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:etsi", xadesNameSpace);
			// The etsi binding is added only here because the earlier query needs only ds; the
			// prefix is bound to xadesNameSpace, so the document's own prefix does not matter.
			unsignedSigProps = (Element) xpathAPI.selectSingleNode(signatureDocument,
					"//ds:Signature/ds:Object/etsi:QualifyingProperties/etsi:UnsignedProperties" +
							"/etsi:UnsignedSignatureProperties", nsContext);
			if (unsignedSigProps != null) {

				unsignedSigProps.appendChild(newElem);
			} else {
				throw new Exception("No se ha encontrado el nodo UnsignedSignatureProperties");
			}
		} catch (TSPExecutionException e) {
			throw new TSPExecutionException("Error en addArchiveTimeStampWithPromotion", e,
					TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
		} catch (Exception e) {
			logger.errorWithTrace("[XadesToolbox] [addArchiveTimeStamp] "
					+ "Error anadiendo el elemento ArchiveTimeStamp", e);
			throw new Exception("[XadesToolbox] [addArchiveTimeStamp] Error anadiendo el elemento "
					+ "ArchiveTimeStamp", e);
		}
	}

	/**
	 * Se añade el elemento ArchiveTimestamp a un documento firmado con el subformato XadesA
	 *
	 * @param fullSigTimestampBytes
	 * @param referencesList
	 * @param timestampingAddUrl
	 * @param timestampingAddUser
	 * @param timestampingAddPassword
	 * @param verifyTimeStamp
	 * @param unsignedSigProps
	 */
	protected void addArchiveTimeStamp(byte[] fullSigTimestampBytes, List referencesList, String timestampingAddUrl,
			String timestampingAddUser, String timestampingAddPassword, boolean verifyTimeStamp,
			Node unsignedSigProps) {
		// Same construction as the promotion variant, but appended to the node the caller
		// supplies, with every failure rethrown as the unchecked IllegalStateException.
		Element nsContext = null;
		TSPGenerator tspGenerator = null;
		byte[] byteTST = null;
		Node namedItem = null;
		String timeStampvalue64 = null;
		Element newElem = null;
		Element newElemCanMethod = null;
		Element tstTokenNode = null;
		Attr timestampTokennumAttr = null;
		List<String> signedInfoReferences = null;
		int includedInSignedInfo = 0;

		try {
			tspGenerator = new TSPGenerator(timestampingAddUrl, timestampingAddUser, timestampingAddPassword, verifyTimeStamp);
			byteTST = tspGenerator.generateDigesting(fullSigTimestampBytes);
			timeStampvalue64 = Conversions.bytesToBase64(byteTST).replaceAll("\r\n", "");
			newElem = signatureDocument.createElementNS(this.xadesNameSpace, xadesPrefix + ":ArchiveTimeStamp");
			Attr idAttr = signatureDocument.createAttributeNS(null, "Id");
			idAttr.setValue("ArchiveTS-" + signatureId);
			newElem.getAttributes().setNamedItem(idAttr);

			tstTokenNode = signatureDocument.createElementNS(this.xadesNameSpace,
					xadesPrefix + ":EncapsulatedTimeStamp");
			timestampTokennumAttr = signatureDocument.createAttributeNS(null, "Id");
			timestampTokennumAttr.setValue("TS-Token" + signatureId);
			tstTokenNode.getAttributes().setNamedItem(timestampTokennumAttr);
			tstTokenNode.appendChild(signatureDocument.createTextNode(timeStampvalue64));

			signedInfoReferences = getReferencesInSignedInfo(signatureDocument);

			Element includeElement = null;
			if (referencesList != null) {
				for (int x = 0; x < referencesList.size(); x++) {
					includeElement = signatureDocument.createElementNS(this.xadesNameSpace,
							xadesPrefix + ":Include");
					includeElement.setAttributeNS(null, "URI", (String) referencesList.get(x));
					if (signedInfoReferences.contains((String) referencesList.get(x))
							&& includedInSignedInfo < signedInfoReferences.size()) {
						includeElement.setAttributeNS(null, "referencedData", "true");
						includedInSignedInfo++;
					}
					newElem.appendChild(includeElement);
				}
			}

			nsContext = signatureDocument.createElementNS(null, "nsctx");
			nsContext.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds",
					"http://www.w3.org/2000/09/xmldsig#");
			namedItem = xpathAPI.selectSingleNode(signatureDocument,
					"//ds:Signature/ds:SignedInfo/ds:CanonicalizationMethod", nsContext);
			newElemCanMethod = signatureDocument.createElementNS("http://www.w3.org/2000/09/xmldsig#",
					"ds:CanonicalizationMethod");
			Attr atributeCanMethod = signatureDocument.createAttributeNS(null, "Algorithm");
			atributeCanMethod.setValue(namedItem.getAttributes().getNamedItem("Algorithm").getNodeValue());
			newElemCanMethod.getAttributes().setNamedItem(atributeCanMethod);
			newElem.appendChild(newElemCanMethod);
			newElem.appendChild(tstTokenNode);
			// Appended last, so a failure in any earlier step leaves the document unchanged.
			unsignedSigProps.appendChild(newElem);
		} catch (Exception e) {
			logger.errorWithTrace("[XadesToolbox] [addArchiveTimeStamp] "
					+ "Error anadiendo el elemento ArchiveTimeStamp", e);
			throw new IllegalStateException("[XadesToolbox] [addArchiveTimeStamp] Error anadiendo el elemento "
					+ "ArchiveTimeStamp", e);
		}

	}

}
