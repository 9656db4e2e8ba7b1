/*
 * Builds XAdES signatures as XML-DSig ds:Signature elements over a DOM document, using the Apache
 * XML Security XMLSignature class, for enveloping, detached, enveloped and countersignature modes.
 * The ESign constructor parses or creates signDoc, creates xmlSignature and adds KeyInfo, in that
 * order. buildDataToBeSigned then adds the references, the ds:Object containers and the
 * QualifyingProperties. sign either signs xmlSignature and hands the document to a XadesToolbox
 * for subformats, or signs the SignedInfo hash for the XADES_FS type. The Id suffix
 * (signatureCount or counterSignatureId) must be the same in every one of these steps. signDoc,
 * xmlSignature and xadesToolbox are instance state shared by all methods, so one instance serves
 * one signing run.
 */
package com.valnomex.esigna.crypto.signature.xades;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.constants.eSignaConst;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.exceptions.UntractableCapabilityException;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.crypto.signature.ESignFormatter;
import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.crypto.signature.EVerifyFormatterFactory;
import com.valnomex.esigna.api.crypto.signature.SignDataObject;
import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.StringToolbox;
import com.valnomex.esigna.api.util.UriToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.signature.xades.stax.api.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.XMLDSigUtils;
import com.valnomex.esigna.crypto.tsp.TSPExecutionException;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.DataObjectFormatDefinition;
import com.valnomex.esigna.util.MimeTools;
import com.valnomex.esigna.util.XMLTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.xml.security.Init;
import org.apache.xml.security.algorithms.JCEMapper;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.keys.content.keyvalues.RSAKeyValue;
import org.apache.xml.security.signature.ObjectContainer;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.signature.XMLSignatureExtensions;
import org.apache.xml.security.signature.XMLSignatureException;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.utils.XMLUtils;
import org.apache.xpath.CachedXPathAPI;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * The fields signObj, signDoc, signDocPath, messageDigestAlgorithm, signatureDigestAlgorithm,
 * signatureTimeStampToken and signatureTimeStampDate are not declared here, so they come from
 * ESignFormatter.
 */
public class XadesFormatter extends ESignFormatter {
	private static final LogToolbox log = LogToolbox
			.createLogInstance(XadesFormatter.class.getName());

	/**
	 * Created by initializeDocument only when signObj is set, or replaced by sign when promoting
	 * to XAdES-A; it stays null after the Document and path constructors, and getSignatureValue
	 * checks for that.
	 */
	private XMLSignature xmlSignature = null;

	/**
	 * Chosen from the XAdES version string by the path constructor, buildDataToBeSigned or sign;
	 * until then it is null, and applySubformatsInternal and the time stamp getters then do
	 * nothing.
	 */
	private XadesToolbox xadesToolbox = null;

	// Indicador de si el firmado es una promocion a XAdES-A
	private boolean promoteToXadesA = false;

	/**
	 * Default replaced in the constructors by the namespace for the requested XAdES version; the
	 * countersignature code looks up UnsignedProperties, QualifyingProperties and CounterSignature
	 * in this namespace, and the prefix etsi is bound to it.
	 */
	private String namespaceUri = "http://uri.etsi.org/01903/v1.3.2#";
	/**
	 * Used as the Type of the reference to the SignedProperties element, for both signatures and
	 * countersignatures.
	 */
	private String signedPropertiesUri = "http://uri.etsi.org/01903#SignedProperties";

	/**
	 * Type given to the reference that a countersignature makes to the SignatureValue it
	 * countersigns.
	 */
	private String counterSignatureType = "http://uri.etsi.org/01903#CountersignedSignature";

	/**
	 * Set by hasSignaturesToCounterSign to the Id of the chosen SignatureValue; the ESign
	 * constructor throws before this can stay null on the countersignature path.
	 */
	private String counterSignedValueId = null;
	/**
	 * Current time in milliseconds as a string, used as the suffix of every Id the
	 * countersignature writes (CounterSignature-, signingCertificate-, Signature-SignedInfo-,
	 * signedProperties-, signatureValue-).
	 */
	private String counterSignatureId = null;

	/**
	 * When true, the non-countersignature path also references the KeyInfo element from
	 * SignedInfo; a countersignature always references it.
	 */
	private boolean addCertificateToSignature = true;
	/**
	 * Only read on the enveloped path when no build XPath is given; it then adds an XPath
	 * transform that drops every ds:Signature subtree from the digest.
	 */
	private boolean addRemoveEnvelopedSignaturesTransform = false;

	/**
	 * Default RSA-SHA256 URI, replaced in the ESign constructor from the signature digest
	 * algorithm before initializeDocument creates the XMLSignature with it.
	 */
	private String signatureMethodUri = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";

	// Indica el numero de firmas que hay en el documento a firmar
	// Si es una firma enveloped, con esta informacion se pueden
	// identificar chicho elementos para la nueva firma
	private int signatureCount = 0;
	// Contiene el ID de la ultima firma enveloped
	private String lastEnvelopedSignatureId = null;

	/**
	 * Constructor. Inicializa el objeto ESign y carga el documento a firmar en
	 * memoria.
	 * 
	 * @param signObj
	 *            El objeto ESign con los datos de firma.
	 * @throws ESignFormatterException
	 *             En caso de error.
	 */
	public XadesFormatter(ESign signObj) throws ESignFormatterException {
		// Every failure here, including the plain Exception raised when there is nothing to
		// countersign, is logged and wrapped in ESignFormatterException keeping the original
		// message.
		try {
			this.signObj = signObj;

			// JCEMapper keeps this provider id in static state, so it applies to every Apache XML
			// Security algorithm lookup in the JVM, not just this instance.
			JCEMapper.setProviderId(this.signObj.getProvider());

			// Recuperamos informacion para exportar
			namespaceUri = XadesUtils.getNamespaceForXadesVersion(signObj
					.getXadesVersion());
			signedPropertiesUri = XadesUtils
					.getSignedPropertiesURIForXadesVersion(signObj
							.getXadesVersion());
			this.addCertificateToSignature = signObj
					.isAddCertificateToSignature();
			this.addRemoveEnvelopedSignaturesTransform = signObj
					.isAddRemoveEnvelopedSignaturesTransform();

			// Both digest algorithms must be read before the signature method URI is derived, and
			// that URI must exist before initializeDocument, which passes it to the XMLSignature
			// constructor.
			messageDigestAlgorithm = this.signObj.getMessageDigestAlgorithm();
			signatureDigestAlgorithm = this.signObj
					.getSignatureDigestAlgorithm();

			signatureMethodUri = XMLDSigUtils
					.getSignatureMethodNamespace(signatureDigestAlgorithm);

			// Firma digital
			if (signObj.isCounterSignature()) {
				// Set before initializeDocument and addCertificateInfo, because addCertificateInfo
				// builds the countersignature Ids from it.
				counterSignatureId = String.valueOf(System.currentTimeMillis());

				// Parses the data again on its own and fills counterSignedValueId, which
				// buildDataToBeSigned later references.
				if (hasSignaturesToCounterSign()) {
					log.debug("Se han encontrado firmas para contrafirmar");
				} else {
					throw new Exception(
							"No se han encontrado firmas XAdES para contrafirmar");
				}

				// The order matters: initializeDocument creates xmlSignature, and
				// addCertificateInfo then adds KeyInfo and its reference to it, so that reference
				// is the first one in SignedInfo.
				initializeDocument();
				addCertificateInfo();
				addSignatureProperties();
			} else {
				// Se comprueba si se implementa el subformato XadesA para
				// la firma
				promoteToXadesA = isPromotableToXadesA();

				// Si promociona a XAdES A no se hace la apliacion de
				// subformatos en el metodo buildDataToBeSigned, ya que es al fi
				// y al cabo el mismo fichero.
				if (promoteToXadesA == true) {
					// On promotion no document or XMLSignature is built here; buildDataToBeSigned
					// skips its whole body and sign creates the XMLSignature from the already
					// signed input.
					log
							.debug("[XadesFormatter] Promocionando a XAdES-A");
				} else {

					// Same three steps as for a countersignature; here initializeDocument either
					// parses the enveloped input, counting its signatures, or starts an empty
					// document.
					initializeDocument();
					addCertificateInfo();
					addSignatureProperties();

				}
			}

		} catch (Exception e) {
			// Logged with an empty message; the message of the wrapped exception is what callers
			// see.
			log.errorWithTrace("", e);
			throw new ESignFormatterException(e.getMessage(), e);
		}
	}

	/**
	 * Only stores the document: signObj, xmlSignature and xadesToolbox stay null. getSignedDoc
	 * checks signObj for null, so serialising still works after this constructor.
	 */
	public XadesFormatter(Document signDoc) {
		try {
			this.signDoc = signDoc;
		} catch (Exception exp) {
			log.errorWithTrace("", exp);
		}
	}

	/**
	 * Constructor a partir de la ruta del documento firmado y la version de
	 * XAdES.
	 * 
	 * @param signDocPath
	 *            Ruta del documento firmado.
	 * @param xadesVersion
	 *            Version de XAdES.
	 * @param setIsDigest
	 *            Indica si la firma es de hash.
	 * @throws Exception
	 *             En caso de error.
	 */
	public XadesFormatter(String signDocPath, String xadesVersion, boolean setIsDigest)
			throws Exception {
		try {
			// signObj is left null, so initializeDocument takes its file branch: it parses this
			// path and loads the signature count, but creates no XMLSignature.
			this.signDocPath = signDocPath;
			// Recuperamos informacion para exportar
			this.namespaceUri = XadesUtils
					.getNamespaceForXadesVersion(xadesVersion);
			this.signedPropertiesUri = XadesUtils
					.getSignedPropertiesURIForXadesVersion(xadesVersion);

			// Inicializa el documento
			initializeDocument();

			// se inicializa la clase herramienta
			if (xadesVersion == null)
				xadesToolbox = new XadesToolbox_V132(signDoc);
			else if (xadesVersion.equals(""))
				xadesToolbox = new XadesToolbox_V132(signDoc);
			else if (xadesVersion != null && !xadesVersion.equals("")
					&& xadesVersion.equals("Xadesv122"))
				xadesToolbox = new XadesToolbox(signDoc);
			else if (xadesVersion != null && !xadesVersion.equals("")
					&& xadesVersion.equals("Xadesv132"))
				xadesToolbox = new XadesToolbox_V132(signDoc);
			else {
				// Only null, the empty string and the exact, case-sensitive strings Xadesv122 and
				// Xadesv132 are accepted; null and empty select the 1.3.2 toolbox, and anything
				// else ends here.
				throw new ESignFormatterException(
						"[XadesFormatterDet] version de Xades : "
								+ xadesVersion + " no soportada.");
			}

			// Marcamos la firma como firma de hash
			xadesToolbox.setIsDigest(setIsDigest);
		} catch (Exception exp) {
			// Checked failures are rethrown wrapped in a plain Exception; errors reach the
			// Throwable branch, which logs them before wrapping.
			throw new Exception("[XadesFormatter] Error iniciando firma xades.",
					exp);
		}catch (Throwable exp) {
			log.errorWithTrace("[XadesFormatter] Error iniciando firma xades.", exp);
			throw new Exception(exp);
		}
	}

	// Desactiva la resolucion de entidades y DTD externas al parsear
	private static void disableExternalEntities(DocumentBuilderFactory dbf)
			throws ParserConfigurationException {
		// With these features off, a DOCTYPE in the input does not make the parser load external
		// entities or an external DTD; a parser that does not support a feature makes setFeature
		// throw ParserConfigurationException, which callers propagate.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}

	/**
	 * Comprueba si el documento tiene firmas XAdES y selecciona el
	 * SignatureValue a contrafirmar segun su SigningTime.
	 * 
	 * @return true si se han encontrado firmas en el documento.
	 */
	private boolean hasSignaturesToCounterSign() {
		// Parses only the first data object. It walks Signature > Object > QualifyingProperties >
		// SignedProperties > SignedSignatureProperties > SigningTime, matching local names in any
		// namespace below ds:Signature. It returns true when a ds:Signature with a SigningTime and
		// a SignatureValue Id is found, which counterSignedValueId then names. Any parse or walk
		// error returns false.
		boolean res = false;
		Document xmlDoc = null;
		Element el = null;
		NodeList nList = null;
		NodeList xList = null;
		NodeList qpList = null;
		NodeList spList = null;
		NodeList ssList = null;
		NodeList stList = null;
		Node sigContent = null;
		String sigId = null;
		Date signingTime = null;
		Date mostRecentSigningTime = null;
		String mostRecentSignature = null;
		SignDataObject signDataObject = null;

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			disableExternalEntities(dbf);
			DocumentBuilder db = dbf.newDocumentBuilder();

			// Only the first data object is searched; an empty array throws here and, like any
			// other failure, ends in the catch with false.
			signDataObject = signObj.getSignDataObjects()[0];

			// This is a second parse of the same bytes that initializeDocument loads into signDoc,
			// so the Id found here names the matching SignatureValue in signDoc.
			xmlDoc = db.parse(new ByteArrayInputStream(signDataObject
					.getDataAsByteArray()));
			if (xmlDoc != null) {
				// The list holds every ds:Signature in document order, nested countersignatures
				// included, so a countersignature's own SignatureValue can be chosen when its
				// SigningTime is the latest.
				nList = xmlDoc.getElementsByTagNameNS(
						"http://www.w3.org/2000/09/xmldsig#",
						"Signature");
				if (nList != null && nList.getLength() > 0) {

					log
							.debug("Encontradas " + nList.getLength()
									+ " firmas en el documento");

					for (int i = 0; i < nList.getLength(); i++) {
						// Para cada firma:
						el = (Element) nList.item(i);

						// Only direct children of each ds:Signature are examined; a SignatureValue
						// or Object nested deeper is not seen.
						xList = el.getChildNodes();
						for (int j = 0; j < xList.getLength(); j++) {
							sigContent = xList.item(j);
							if (sigContent.getNodeType() == Node.ELEMENT_NODE) {
								if (sigContent.getLocalName() != null
										&& sigContent.getLocalName().equals(
												"SignatureValue")) {
									// sigId is paired with the SigningTime of the same Signature
									// only because SignatureValue precedes Object in XML-DSig
									// order. A SignatureValue without an Id attribute gives null.
									Node idAttribute = sigContent.getAttributes()
											.getNamedItem("Id");
									sigId = idAttribute != null ? idAttribute.getNodeValue() : null;
								}

								if (sigContent.getLocalName() != null
										&& sigContent.getLocalName().equals(
												"Object")) {
									// Elementos objetos
									qpList = sigContent.getChildNodes();
									for (int k = 0; k < qpList.getLength(); k++) {
										// sigContent is reused as the cursor at every nesting
										// level; this does not disturb the outer loop, which
										// reloads it from xList on each step.
										sigContent = qpList.item(k);
										if (sigContent.getNodeType() == Node.ELEMENT_NODE
												&& sigContent.getLocalName() != null
												&& sigContent.getLocalName()
														.equals(
																"QualifyingProperties")) {

											spList = sigContent
													.getChildNodes();
											for (int l = 0; l < spList
													.getLength(); l++) {
												sigContent = spList.item(l);
												if (sigContent.getNodeType() == Node.ELEMENT_NODE
														&& sigContent
																.getLocalName() != null
														&& sigContent
																.getLocalName()
																.equals(
																		"SignedProperties")) {
													// Nodo signedsignature
													// property

													ssList = sigContent
															.getChildNodes();
													for (int m = 0; m < ssList
															.getLength(); m++) {
														sigContent = ssList
																.item(m);
														if (sigContent
																.getNodeType() == Node.ELEMENT_NODE
																&& sigContent
																		.getLocalName() != null
																&& sigContent
																		.getLocalName()
																		.equals(
																				"SignedSignatureProperties")) {
															// Nodo
															// signingtime

															stList = sigContent
																	.getChildNodes();
															for (int n = 0; n < stList
																	.getLength(); n++) {
																sigContent = stList
																		.item(n);
																if (sigContent
																		.getNodeType() == Node.ELEMENT_NODE
																		&& sigContent
																				.getLocalName() != null
																		&& sigContent
																				.getLocalName()
																				.equals(
																						"SigningTime")) {
																	String sigTimeNode = sigContent
																			.getTextContent();
																	// The text is parsed with the two XML schema date
																	// patterns from AppFormatter.
																	signingTime = XmlStreamUtils
																			.getDateFromXSDDateTime(
																					sigTimeNode,
																					AppFormatter.DATETIME_FORMAT_XML_SCHEME,
																					AppFormatter.DATETIME_FORMAT_XML_SCHEME2);
																	// Only a strictly later time replaces the current
																	// choice, so on equal times the first in document
																	// order wins; for times 10:00, 12:00 and 11:00 the
																	// Id paired with 12:00 is kept.
																	if (mostRecentSigningTime == null
																			|| mostRecentSigningTime
																					.before(signingTime)) {
																		mostRecentSigningTime = signingTime;
																		mostRecentSignature = sigId;
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}

					// Null when no SigningTime was found; there is then nothing to countersign.
					counterSignedValueId = mostRecentSignature;
					log
							.debug("Referencia SignatureValue mas reciente: "
									+ counterSignedValueId + " con SigningTime: "
									+ mostRecentSigningTime);
					// True only when the latest signature's SignatureValue had an Id; if that one
					// lacked it the result is false, even when earlier signatures had Ids.
					res = counterSignedValueId != null;
				} else {
					// A document without ds:Signature elements gives false, as does any parse
					// error caught below.
					log.error("No se han encontrado firmas");
				}
			}
		} catch (Exception e) {
			log.errorWithTrace("Error en hasSignaturesToCounterSign", e);
		}

		return res;
	}

	private void initializeDocument() throws ParserConfigurationException,
			XMLSecurityException, Exception {
		// Apache XML Security must be initialised before any XMLSignature or Transforms object is
		// created.
		Init.init();

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		disableExternalEntities(dbf);

		DocumentBuilder db = dbf.newDocumentBuilder();

		SignDataObject[] signDataObject;

		if (signObj != null) {
			// Enveloped input is parsed and its existing signatures counted; countersignature
			// input is parsed without counting, so signatureCount stays 0; any other mode starts
			// an empty document that the signature later becomes the root of.
			if (signObj.isEnveloped()) {
				try {
					signDataObject = signObj.getSignDataObjects();
					signDoc = db.parse(new ByteArrayInputStream(
							signDataObject[0].getDataAsByteArray()));

					loadEnvelopedSignatureInfo();
				} catch (Exception e) {
					log.error("[initializeDocument]ParserConfigurationException: ",
							e);
					// Wrapped with an empty message, which the ESign constructor then passes on as
					// the message of its ESignFormatterException.
					throw new Exception("", e);
				}

			} else if (signObj.isCounterSignature()) {
				signDataObject = signObj.getSignDataObjects();
				signDoc = db.parse(new ByteArrayInputStream(
						signDataObject[0].getDataAsByteArray()));
			} else {
				signDoc = db.newDocument();
			}

			try {
				// A failure to register the provider is only logged; signing continues with
				// whatever providers are present.
				CryptoUtils.registerBCProvider();
			} catch (java.lang.SecurityException e) {
				log.errorWithTrace("Error de seguridad: ", e);
			} catch (Exception e) {
				log.errorWithTrace("", e);
			}

			// For detached signatures the base URI comes from the first detached data object; the
			// resolver uses it for the relative file references added in buildDataToBeSigned.
			// Other modes use "#".
			if (signObj.getDettached()) {
				String baseURI = "";
				SignDataObject[] sig = signObj.getSignDataObjects();
				for (int i = 0; i < sig.length; i++) {
					if (sig[i].isDetached()) {
						baseURI = sig[i].getBaseUri();
						break;
					}
				}
				if (baseURI != null && !baseURI.equals("")) {
					xmlSignature = new XMLSignature(signDoc, baseURI,
							signatureMethodUri);
				} else {
					if (signObj.getDettached()
							&& (baseURI == null || baseURI.equals(""))) {
						xmlSignature = new XMLSignature(signDoc, baseURI,
								signatureMethodUri);
					} else {
						xmlSignature = new XMLSignature(signDoc, "#",
								signatureMethodUri);
					}
				}
			} else {
				xmlSignature = new XMLSignature(signDoc, "#",
						signatureMethodUri);
			}
			// Binds the prefix etsi to the XAdES namespace for XPath evaluation within this
			// signature.
			xmlSignature
					.setXPathNamespaceContext("etsi",
							namespaceUri);
		} else if (signDocPath != null) {
			// Path branch used by the path constructor: the file is parsed and its signatures
			// counted, but no XMLSignature is created.
			try {
				signDoc = db.parse(new File(signDocPath));
				loadEnvelopedSignatureInfo();
			} catch (Exception e) {
				log.error("[initializeDocument]ParserConfigurationException: ",
						e);
				throw new Exception("", e);
			}
		}

	}

	/**
	 * Adds every reference to SignedInfo and every ds:Object to the signature, which must all be
	 * in place before sign computes digests; the SignedProperties reference comes before the data
	 * references, and their order here is their order in SignedInfo.
	 */
	@Override
	public void buildDataToBeSigned() throws ESignFormatterException,
			UntractableCapabilityException {
		Transforms transforms = null;
		SignDataObject[] signDataObject;

		Element element = null;
		ObjectContainer objectContainer = null;
		String transformFormat = "";
		X509Certificate[] certChain = null;
		String uri = "";

		DataObjectFormatDefinition[] objectDefs = null;

		try {
			// On promotion to XAdES-A the whole build is skipped; the document is already signed
			// and sign only applies subformats.
			if (promoteToXadesA == false) {
				if (signObj.isCounterSignature()) {
					try {
						/*
						 * TODO: En este punto debe comprobarse si existe un
						 * nodo Unsignedproperties (para no duplicarlo) y está
						 * vacío, se borra y se vuelve a crear: identificamos
						 * el nodo signature a contrafirmar y se lo pasamos
						 * como parametro.
						 */
						NodeList nList = signDoc
								.getElementsByTagNameNS(
										namespaceUri,
										"UnsignedProperties");

						// The check covers the whole document, not only the countersigned
						// signature: the chain is built only when no UnsignedProperties exists
						// anywhere.
						if (nList.getLength() == 0) {

							// buscamos el nodo QualifyingProperties
							NodeList qualifyingProperties = signDoc
									.getElementsByTagNameNS(namespaceUri,
											"QualifyingProperties");
							// The UnsignedProperties > UnsignedSignatureProperties >
							// CounterSignature chain is created only when the document has exactly
							// one QualifyingProperties of the XAdES version. With none or several,
							// nothing is added here.
							if (qualifyingProperties != null
									&& qualifyingProperties.getLength() == 1) {
								Node node = qualifyingProperties.item(0);

								Element newElement = null;

								newElement = signDoc
										.createElementNS(namespaceUri,
												"UnsignedProperties");
								// Each new element gets the etsi prefix so it serialises with the
								// same prefix used elsewhere for the XAdES namespace.
								newElement.setPrefix("etsi");
								node.appendChild(newElement);
								node = newElement;

								newElement = signDoc
										.createElementNS(namespaceUri,
												"UnsignedSignatureProperties");
								newElement.setPrefix("etsi");
								node.appendChild(newElement);
								node = newElement;

								newElement = signDoc.createElementNS(
										namespaceUri, "CounterSignature");
								newElement.setPrefix("etsi");
								node.appendChild(newElement);
								node = newElement;
							}
						} else if (signDoc.getElementsByTagNameNS(namespaceUri,
								"CounterSignature").getLength() == 0) {
							// UnsignedProperties exists but no CounterSignature: one is added
							// under the first UnsignedSignatureProperties in document order. If a
							// CounterSignature already exists nothing is created and the first
							// existing one is reused below.
							NodeList usp = signDoc.getElementsByTagNameNS(
									namespaceUri, "UnsignedSignatureProperties");
							if (usp.getLength() > 0) {
								Element newElement = signDoc.createElementNS(
										namespaceUri, "CounterSignature");
								newElement.setPrefix("etsi");
								usp.item(0).appendChild(newElement);
							}
						}
					} catch (Exception ex) {
						// Failures while creating the nodes are only logged; if no
						// CounterSignature exists afterwards, item(0) below is null and the next
						// call throws, which the outer handler wraps.
						log.errorWithTrace("", ex);
					} catch (Throwable ex) {
						throw ex;
					}

					Node counterSignatureNode = signDoc.getElementsByTagNameNS(
							namespaceUri, "CounterSignature").item(0);

					// The countersignature is put into the document before its references are
					// added, so the same-document references to Ids can be resolved in signDoc.
					counterSignatureNode.appendChild(xmlSignature.getElement());

					// References the SignatureValue chosen by hasSignaturesToCounterSign, typed as
					// a countersigned signature and digested with SHA-256.
					xmlSignature.addDocument("#" + counterSignedValueId, null,
							DigestMethod.SHA256, null, counterSignatureType);

				}

				// The SignedProperties Id is built from the same suffix (counterSignatureId or
				// signatureCount) that is passed to applySignedFormats further down, so the two
				// must be changed together.
				if (signObj.isCounterSignature()) {
					xmlSignature.addDocument("#signedProperties-"
							+ counterSignatureId, null, DigestMethod.SHA256,
							null, signedPropertiesUri);
				} else {
					xmlSignature.addDocument("#signedProperties-"
							+ signatureCount, null, DigestMethod.SHA256, null,
							signedPropertiesUri);
				}

				// This first container receives the QualifyingProperties element returned by
				// applySignedFormats.
				objectContainer = new ObjectContainer(signDoc);
				xmlSignature.appendObject(objectContainer);

				if (!signObj.isCounterSignature()) {
					if (signObj.isEnveloped()) {
						// Se cuelga la firma del nodo indicado en el objeto
						// ESign, creandolo si no existe.
						appendSignatureEnveloped();
					} else {
						// Enveloping and detached signatures go into the empty document made by
						// initializeDocument, so the ds:Signature becomes its root element.
						signDoc.appendChild(xmlSignature.getElement());
					}
				}

				if (!signObj.isCounterSignature()) {
					signDataObject = signObj.getSignDataObjects();

					objectDefs = new DataObjectFormatDefinition[signObj
							.getSignDataObjects().length];
					// para cada firma
					for (int i = 0; i < signDataObject.length; i++) {
						/*
						 * Se escribe el documento como objeto salvo que sea
						 * el primero de una firma enveloped.
						 */
						if ((!signObj.isEnveloped())
								|| (signObj.isEnveloped() && i != 0)) {
							// Detached data is only referenced by file name; for enveloping data
							// each document is embedded base64-encoded in a ds:Object with Id
							// signerDocument-i.
							if (!signObj.getDettached()) {
								ObjectContainer documentContainer = new ObjectContainer(signDoc);
								documentContainer
										.addBase64Text(signDataObject[i]
												.getDataAsByteArray());
								documentContainer.setEncoding(Transforms.TRANSFORM_BASE64_DECODE);
								documentContainer
										.setId("signerDocument-" + i);

								xmlSignature.appendObject(documentContainer);
							}
						}

						// A fresh Transforms object per reference, since each reference owns its
						// own transform chain.
						transforms = new Transforms(signDoc);

						if (signObj.isEnveloped()) {
							// On the enveloped path the signature is removed from the digest, and
							// then either the subtree named by the first step of the build XPath,
							// or, when the flag is set, every ds:Signature subtree.
							transforms
									.addTransform(org.apache.xml.security.transforms.Transforms.TRANSFORM_ENVELOPED_SIGNATURE);
							if (signObj.getEnvelopedBuildXPathNode() != null
									&& !signObj.getEnvelopedBuildXPathNode()
											.equals("")) { // TODO revisar la
															// concatenacion de
															// xpath
								transforms
										.addTransform(
												org.apache.xml.security.transforms.Transforms.TRANSFORM_XPATH,
												createXPathNotAncestorElement(signObj
														.getEnvelopedBuildXPathNode()));
							} else if (addRemoveEnvelopedSignaturesTransform) {
								transforms
										.addTransform(
												org.apache.xml.security.transforms.Transforms.TRANSFORM_XPATH,
												createXPathNotAncestorElement(""));
							}
						} else {
							// For embedded objects the XPath self::text() keeps only the text
							// nodes of the referenced ds:Object, that is its base64 content.
							Element xpath = signDoc.createElementNS(
									"http://www.w3.org/2000/09/xmldsig#",
									"ds:XPath");
							xpath.appendChild(signDoc
									.createTextNode("self::text()"));
							transforms
									.addTransform(
											org.apache.xml.security.transforms.Transforms.TRANSFORM_XPATH,
											xpath);
						}

						// For non-enveloped data the base64 text is decoded first so that the XSLT
						// transform receives XML; the stylesheet is parsed with external entities
						// off and imported into signDoc.
						if (signDataObject[i].getTransformation() != null) {
							if (!signObj.isEnveloped()) { //REVISAR
								transforms
										.addTransform(org.apache.xml.security.transforms.Transforms.TRANSFORM_BASE64_DECODE);
							}

							// Coger el nodo de la transformacion: xls:stylesheet
							DocumentBuilderFactory dbfTransformation = DocumentBuilderFactory.newInstance();
							dbfTransformation.setNamespaceAware(true);
							disableExternalEntities(dbfTransformation);
							DocumentBuilder dbTransformation = dbfTransformation.newDocumentBuilder();
							Document docTransformation = dbTransformation.parse(new ByteArrayInputStream(signDataObject[i].getTransformation()));
							Element stylesheetElement = docTransformation.getDocumentElement();
							Node nodo =signDoc.importNode(stylesheetElement, true);
							docTransformation.removeChild(stylesheetElement);
							// The imported stylesheet is wrapped in a temporary element only so
							// that its child node list can be passed as the transform content.
							Element newElement=signDoc.createElement("transformacion");
							newElement.appendChild(nodo);
							transforms
									.addTransform(
											org.apache.xml.security.transforms.Transforms.TRANSFORM_XSLT,
											newElement.getChildNodes());
						}

						// Canonicalisation without comments is always the last transform of every
						// data reference.
						transforms
								.addTransform(org.apache.xml.security.transforms.Transforms.TRANSFORM_C14N_OMIT_COMMENTS);

						
						String referenceId ="";
						if (signObj.isEnveloped()) {
							// A value without a leading '#' gets one, for example "doc" becomes
							// "#doc"; an empty value is kept as is.
							uri = signObj.getEnvelopedURI();
							if (uri != null && !uri.equals("")
									&& uri.charAt(0) != '#') { // SE COMPRUEBA QUE
																// EMPIECE POR '#'
								uri = '#' + uri;
							}
							// getDocumentBeforeSigned searches for this exact pattern,
							// refSignerDocument-Signature-count-index, so both must stay in step;
							// with two earlier signatures and index 0 it gives
							// refSignerDocument-Signature-2-0.
							referenceId = "refSignerDocument-Signature-" + signatureCount + "-" + i;
							xmlSignature.addDocument(uri, transforms,
									DigestMethod.SHA256, referenceId, null);
						} else {
							if (signDataObject[i].isDetached()) {
								// The test looks for the https scheme anywhere in the file name;
								// such a reference needs the configured trust store, and signing
								// stops when its path or password is empty.
								if (signDataObject[i].getFileName().contains(UriToolbox.URI_SCHEME_HTTPS)){ //REVISAR	
									// Obtenemos las propiedades del truststore
									String trustStorePath = eSignaConst.ESIGNA_SSL_TRUSTSTORE_PATH;
									String trustStorePwd = eSignaConst.ESIGNA_SSL_TRUSTSTORE_PWD;
									if (trustStorePath == null || trustStorePath.equals("") || trustStorePwd == null || trustStorePwd.equals(""))
										throw new ESignFormatterException("Error, no se ha configurado el truststore de esigna para resolver referencias https");		
									// Se añade a la librería el path al truststore con el keystore que hay que usar
									// para las peticiones https
									xmlSignature.getSignedInfo().setResolverProperty("https.jks.path", trustStorePath);
									
									//PASO DEL PASSWORD
									xmlSignature.getSignedInfo().setResolverProperty("https.jks.password",trustStorePwd);
								}
								
								// cuando la firma es detached se cuelga el
								// fichero como referencia al objeto de la firma
								referenceId = "refSignerDocument-Signature-" + signatureCount + "-" + i;
								// The file name is used as the reference URI with no transforms
								// and is resolved against the base URI set in initializeDocument.
								xmlSignature.addDocument(signDataObject[i]
										.getFileName(), null,
										DigestMethod.SHA256, referenceId, null);
							} else {
								//TODO revisar para que sea un parametro
								referenceId = "refSignerDocument-Signature-" + signatureCount + "-" + i;
								// Points at the ds:Object with Id signerDocument-i created above
								// in this loop.
								xmlSignature.addDocument("#signerDocument-" + i, //REVISAR
										transforms, DigestMethod.SHA256, referenceId, null);
							}
						}
						
						// Se mira si se ha definido un identificado para los atributos firmados
						if (signObj.getSignDataObjects()[i].getObjectInfo() != null) {
							objectDefs[i] = signObj.getSignDataObjects()[i].getObjectInfo();
							objectDefs[i].setObjectReference("#" + referenceId);
						} else {
							// Se crea un objeto DataObjectFormatDefinition vacio
							objectDefs[i] = new DataObjectFormatDefinition(signObj.getXadesVersion());
							objectDefs[i].setDescription(signObj.getSignDataObjects()[i].getFileName());
							objectDefs[i].setEncoding(signObj.getSignDataObjects()[i].getEncoding());
							objectDefs[i].setMimeType(signObj.getSignDataObjects()[i].getDataFormat());
							objectDefs[i].setObjectReference("#" + referenceId);
						}
						
						// Writes the reference Id back into each data object so callers can find
						// which reference covers it.
						signObj.getSignDataObjects()[i].setReferenceIdentifier(referenceId);						
					}
				}

				if (signObj.getXadesVersion() == null)
					xadesToolbox = new XadesToolbox_V132(signDoc);
				else if (signObj.getXadesVersion().equals(""))
					xadesToolbox = new XadesToolbox_V132(signDoc);
				else if (signObj.getXadesVersion() != null
						&& !signObj.getXadesVersion().equals("")
						&& signObj.getXadesVersion().equals(
								"Xadesv122"))
					xadesToolbox = new XadesToolbox(signDoc);
				else if (signObj.getXadesVersion() != null
						&& !signObj.getXadesVersion().equals("")
						&& signObj.getXadesVersion().equals(
								"Xadesv132"))
					xadesToolbox = new XadesToolbox_V132(signDoc);
				else {
					// Same version rule as in the path constructor, now read from signObj.
					throw new ESignFormatterException(
							"[XadesFormatterDet] version de Xades : "
									+ signObj.getXadesVersion()
									+ " no soportada.");
				}

				// Cadena completa: certificado de firma seguido de la cadena
				certChain = signObj.getCertificateChain();
				// The signing certificate is always put first; a chain [intermediate, root]
				// becomes [signing, intermediate, root]. A null or empty chain gives just the
				// signing certificate.
				if (certChain != null && certChain.length > 0) {
					List fullChain = null;
					fullChain = new ArrayList(certChain.length + 1);
					fullChain.add(signObj.signingCertificate);
					fullChain.addAll(Arrays.asList(certChain));
					certChain = new X509Certificate[fullChain.size()];
					fullChain.toArray(certChain);
				} else { //CASO REVISAR PARA MIGRAR
					certChain = new X509Certificate[1];
					certChain[0] = signObj.signingCertificate;
				}

				String[] arraysignUris = null;
				
				// The returned URIs line up by index with certChain, since
				// resolveCertificateChainUris reads certChain at the same index as each URI.
				arraysignUris =resolveCertificateChainUris(
							signObj.getSigningCertificatesURI(),
							signObj.isCheckCertificateURI(),
							signObj.isSaveRelativeLocalUri(),
							signObj.getSignatureDestinationPath(), certChain);

				if (signObj.isCounterSignature()) { 
					// Passes the countersignature Id suffix so the signed properties carry Ids
					// matching the signedProperties reference added above; uri is still empty on
					// this path.
					element = (Element) xadesToolbox.applySignedFormats(signObj,
							uri, counterSignatureId,
							arraysignUris,
							signObj.getSignatureproductionPlace(),
							signObj.getSignerRoles(), objectDefs);
				} else {
					// Passes the enveloped URI, or the empty string for other modes, and
					// signatureCount as the Id suffix.
					element = (Element) xadesToolbox.applySignedFormats(signObj,uri, String.valueOf(signatureCount) ,
									arraysignUris,
									signObj.getSignatureproductionPlace(),
									signObj.getSignerRoles(), objectDefs);
				}

				// The QualifyingProperties go into the first container, which was appended to the
				// signature before the data objects.
				objectContainer.appendChild(element);

				// Firma enveloped
				if (signObj.isEnveloped()) { //REVISAR DESAPARECE
					// Recuperar la firma para establecer la propiedad Id=
					// signatureValue-[siguiente numero de firma]
					NodeList nodeArray = xmlSignature.getDocument()
							.getElementsByTagNameNS(
									"http://www.w3.org/2000/09/xmldsig#",
									"SignatureValue");
					if (nodeArray != null && nodeArray.getLength() > 0) {
						// The last ds:SignatureValue in document order gets Id signatureValue-N,
						// where N is the count of earlier signatures; with two earlier signatures
						// it becomes signatureValue-2.
						Element signatureLastPart = (Element) nodeArray.item(nodeArray.getLength()-1); //REVISAR!!!!
						if (signatureLastPart != null) {
							Attr at = xmlSignature.getDocument()
									.createAttributeNS(null, "Id");
							at.setValue("signatureValue-" + signatureCount);
							signatureLastPart.setAttributeNodeNS(at);
						}
					}
					
					// Se añade una referencia a la ultima firma enveloped
					// existente en el documento
					if (signObj.getEnvelopedEmbedded() && (signatureCount > 0) && (lastEnvelopedSignatureId != null) && !lastEnvelopedSignatureId.isEmpty()) {
						// When embedded, the new signature also references the SignatureValue of
						// the last earlier signature found by loadEnvelopedSignatureInfo, which
						// chains the signatures.
						xmlSignature.addDocument("#" +lastEnvelopedSignatureId, null, DigestMethod.SHA256);
					}
					
				}

				// An image is embedded as base64 in a ds:Object with the fixed Id
				// digitalizedImage; if the MIME type cannot be found from the data an empty MIME
				// type is written.
				if (signObj.getSignatureImage() != null
						&& signObj.getSignatureImage().equals("") == false) {
					objectContainer = new ObjectContainer(signDoc);
					objectContainer.addBase64Text(signObj.getSignatureImage()
							.getBytes());
					objectContainer.setEncoding(Transforms.TRANSFORM_BASE64_DECODE);
					objectContainer.setId("digitalizedImage");
					try {
						transformFormat = MimeTools.getMimeTypeFromB64(signObj
								.getSignatureImage());

					} catch (Exception e) {
						transformFormat = "";
					}
					objectContainer.setMimeType(transformFormat);

					xmlSignature.appendObject(objectContainer);

					transforms = new Transforms(signDoc);
					Element xpath = signDoc.createElementNS(
							"http://www.w3.org/2000/09/xmldsig#", "ds:XPath");
					xpath.appendChild(signDoc
							.createTextNode("self::text()"));
					transforms
							.addTransform(
									org.apache.xml.security.transforms.Transforms.TRANSFORM_XPATH,
									xpath);

					// Like the embedded documents, the image reference digests only the text
					// content of its ds:Object.
					xmlSignature.addDocument("#digitalizedImage", transforms,
							DigestMethod.SHA256, "refDigitalizedImage", null);
				}
			}

		} catch (XMLSignatureException e) {
			// Each failure type maps to its own message; IOException and other exceptions are also
			// logged before being wrapped.
			throw new ESignFormatterException(
					"Error al construir el formato del documeto firmado", e);
		} catch (TransformerException e) {
			throw new ESignFormatterException(
					"Error al construir los atributos firmados", e);

		} catch (IOException e) {
			log.errorWithTrace("", e);
			throw new ESignFormatterException("Error al leer los datos a firmar",
					e);
		} catch (Exception exception) {
			log.errorWithTrace("", exception);
			throw new ESignFormatterException(
					"Error en el proceso de generacion de firma", exception);
		}

	}

	/**
	 * Turns the first step of a path into an exclusion expression: "/a:root/b:child" loses its
	 * leading slash, is cut at the next slash to "a:root", and gives
	 * not(ancestor-or-self::a:root). The empty string excludes ds:Signature instead. The argument
	 * must not be null.
	 */
	private Element createXPathNotAncestorElement(String xPath) {
		Element xpath = signDoc.createElementNS(
				"http://www.w3.org/2000/09/xmldsig#", "ds:XPath");
		Text node;
		String namespaceName = xPath;
		if (xPath.equals("") == false) {
			if (namespaceName.charAt(0) == '/')
				namespaceName = namespaceName.substring(1);
			int minor = namespaceName.indexOf('/');
			if (minor >= 0) {
				namespaceName = namespaceName.substring(0, minor);
			}
			node = signDoc
					.createTextNode("not(ancestor-or-self::" + namespaceName
							+ ")");
		} else
			node = signDoc
					.createTextNode("not(ancestor-or-self::ds:Signature)");
		xpath.appendChild(node);
		return xpath;
	}
	

	/**
	 * Recupera el hash Firmado a firmar.
	 * @param clavePublica clave con la que se calcula el hash
	 * @return el hash del SignedInfo
	 * @throws ESignFormatterException En caso de error.
	 */
	public byte[] getHashSignedInfo(Key clavePublica)
			throws ESignFormatterException {
		// Used by the XADES_FS branch of sign with the signing certificate's public key.
		return computeSignedInfoHash(clavePublica);
	}

	private byte[] computeSignedInfoHash(Key clavePublica)
			throws ESignFormatterException {
		try {
			// Any failure is wrapped with its message appended to the fixed text.
			return XMLSignatureExtensions.getSigHash(xmlSignature, clavePublica);
		} catch (Exception ex) {
			throw new ESignFormatterException(
					"Error recuperando hash del SignedInfo: " + ex.getMessage(), ex);
		}
	}
	

	@Override
	public void addCertificateInfo() throws Exception {
		PublicKey publicKey = signObj.signingCertificate.getPublicKey();

		// The public key is added to KeyInfo as an RSA key value, next to the certificate.
		RSAKeyValue rsaKey = new RSAKeyValue(signDoc, publicKey);

		if (signObj.signingCertificate != null) {
			// Revisar si contrafirmamos o firmamos
			if (signObj.isCounterSignature()) {
				// Countersignature Ids all end in counterSignatureId, and its KeyInfo is always
				// referenced from SignedInfo.
				xmlSignature.setId("CounterSignature-"+ counterSignatureId);
				xmlSignature.addKeyInfo(signObj.signingCertificate);
				xmlSignature.getKeyInfo().add(rsaKey);
				xmlSignature.getKeyInfo().setId("signingCertificate-"+ counterSignatureId);

				xmlSignature
						.addDocument(
								"#signingCertificate-"+ counterSignatureId);

				xmlSignature.getSignedInfo().setId("Signature-SignedInfo-"+ counterSignatureId);
			} else {
				// With two earlier enveloped signatures this gives Signature-2,
				// signingCertificate-2 and Signature-SignedInfo-2; sign later uses the same suffix
				// for the SignatureValue Id.
				xmlSignature.setId("Signature-"
						+ signatureCount);
				xmlSignature.addKeyInfo(signObj.signingCertificate);
				xmlSignature.getKeyInfo().add(rsaKey);
				xmlSignature.getKeyInfo().setId(
						"signingCertificate-"
								+ signatureCount);

				if (addCertificateToSignature) {
					xmlSignature.addDocument("#signingCertificate-"
							+ signatureCount);
				}

				xmlSignature.getSignedInfo().setId(
						"Signature-SignedInfo-"
								+ signatureCount);
			}
		}
	}

	public void sign(PrivateKey signingKey) throws ESignFormatterException,
			ProviderException {
		byte[] byteResponse = null;
		int idFlag = 0;
		if (signObj.getTipoFirma().equals(
				"XADES_FS")) {
			try {
				// The algorithm name must be one the JCA knows; the value passed to update is the
				// SignedInfo hash from getHashSignedInfo, not the canonical SignedInfo itself.
				Signature signatureS = Signature.getInstance(signatureDigestAlgorithm);//REVISAR
				signatureS.initSign(signingKey);
				signatureS.update(this
						.getHashSignedInfo(signObj.signingCertificate
								.getPublicKey()));
				byteResponse = signatureS.sign();
				// The destination is stored in signObj first, so the save and
				// ESign.setExternalSignature both use the same file.
				signObj.setSignatureDestinationPath(getDestinationPath());
				FileToolbox.saveToFile(signObj.getSignatureDestinationPath(),
						this.getSignedDocBytes());

				ESign.setExternalSignature(signObj.getSignatureDestinationPath(),
						null, byteResponse, true, null,
						"XADES_FS",
						signObj.getSignatureSubformat(), signObj
								.getXadesVersion(), signObj
								.isTimeStampingRequired(), signObj.getTSAAuthority(),
						signObj.getTimestampUser(), signObj.getTimestampPassword(),
						signObj.getTimestampCertIn(), signObj.getTimestampJksPath(),
						signObj.getTimestampJksPassword(), signObj.isVerifyTimeStamp(),
						new ArrayList(signObj.getVerifiedCertificateChain()),
						new ArrayList(signObj.getVerifiedCRLs()),idFlag,false);
			} catch (ESignFormatterException e) {
				log.errorWithTrace("[Sign]Error al firmar el documento Xades.", e);
				throw e;
			} catch (Exception e) {
				log.errorWithTrace("[Sign]Error al firmar el documento Xades.", e);
				throw new ESignFormatterException(
						"[Sign]Error al firmar el documento Xades.", e);
			} catch (Throwable e) {
				// Errors are rethrown unchanged; only exceptions are logged and wrapped.
				throw e;
			}
		} else{
			// Definir parametros a pasar al XadesToolbox
			boolean timestampingRequired = false;
			int idCountSignature = 0;
			try {
				timestampingRequired = signObj.isTimeStampingRequired();

				// Si se promociona a un formato XAdES A el documento
				// ya se ha firmado y no debe firmarse de nuevo.
				// Cojemos la firma que ya tiene y creamos un objeto nuevo
				// para aplicar los subformatos adecuados
				if (promoteToXadesA == false) {
					// Computes every reference digest and the signature value, so
					// buildDataToBeSigned must have added all references before this call.
					xmlSignature.sign(signingKey);
				} else {
					// The existing signature is kept; the time stamp is turned off and the first
					// data object is parsed again so the toolbox can add the archival data to it.
					timestampingRequired = false;

					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					dbf.setNamespaceAware(true);
					disableExternalEntities(dbf);

					DocumentBuilder db = dbf.newDocumentBuilder();

					Document xmlDoc = db.parse(new ByteArrayInputStream(signObj
							.getSignDataObject(0).getDataAsByteArray()));

					xmlSignature = new XMLSignature(xmlDoc, "#",
							signatureMethodUri);
				}

				// The toolbox is made on the XMLSignature's document, which after signing holds
				// the finished signature, or on the freshly parsed signed input when promoting.
				if (signObj.getXadesVersion() == null)
					xadesToolbox = new XadesToolbox_V132(xmlSignature
							.getDocument());
				else if (signObj.getXadesVersion().equals(""))
					xadesToolbox = new XadesToolbox_V132(xmlSignature
							.getDocument());
				else if (signObj.getXadesVersion() != null
						&& !signObj.getXadesVersion().equals("")
						&& signObj.getXadesVersion().equals(
								"Xadesv122"))
					xadesToolbox = new XadesToolbox(xmlSignature.getDocument());
				else if (signObj.getXadesVersion() != null
						&& !signObj.getXadesVersion().equals("")
						&& signObj.getXadesVersion().equals(
								"Xadesv132"))
					xadesToolbox = new XadesToolbox_V132(xmlSignature
							.getDocument());
				else {
					throw new ESignFormatterException(
							"[XadesFormatterDet] version de Xades : "
									+ signObj.getXadesVersion()
									+ " no soportada.");
				}

				if (promoteToXadesA == true) {
					xadesToolbox.setPromote2ASubformat(true);
				}

				// Firma enveloped
				if (signObj.isEnveloped()) {
					// Non-enveloped signatures other than countersignatures use suffix 0. This
					// matches signatureCount there, which stays 0 for a new empty document.
					idCountSignature=signatureCount;
				}
				String signatureIdPrefix = signObj.isCounterSignature() ? "CounterSignature-" : "Signature-";
				String idSuffix = signObj.isCounterSignature() ? counterSignatureId : String.valueOf(idCountSignature);
				
				// For an enveloped signature after two earlier ones this registers Signature-2 and
				// signatureValue-2; a countersignature with Id 1700000000000 gets
				// CounterSignature-1700000000000 and signatureValue-1700000000000. These must
				// match the Ids set in addCertificateInfo.
				xadesToolbox.addSignatureValueId(signatureIdPrefix
						+ idSuffix, "signatureValue-"
						+ idSuffix);
				xadesToolbox.setSignatureId(signatureIdPrefix
						+ idSuffix);
				xadesToolbox.setSignatureValueId("signatureValue-"
						+idSuffix);

				// Most optional arguments are passed as null or false; the time stamp settings,
				// certificate chain and CRLs come from signObj.
				xadesToolbox.applySubformats(signObj.getSignatureSubformat(),
						timestampingRequired, signObj.getTSAAuthority(), signObj
								.getTimestampUser(), signObj
								.getTimestampPassword(), signObj
								.getTimestampCertIn(), signObj.getTimestampJksPath(), signObj.getTimestampJksPassword(), signObj.isVerifyTimeStamp(),
								signObj.signingCertificate, new ArrayList(//REVISAR
								signObj.getVerifiedCertificateChain()),
						new ArrayList(signObj.getVerifiedCRLs()),
						null, false, null, null, false,
						idCountSignature, signObj.isAddSignatureTimeStampValidationData());
								

				// From here on signDoc is the toolbox's document, which every getSignedDoc variant
				// serialises.
				signDoc = xadesToolbox.getSignDocument();

			} catch (TransformerException ex) {
				log.error("[sign]Error al firmar el documento", ex);
				throw new ESignFormatterException("Error al firmar el documento",
						ex);
			} catch (XMLSignatureException ex) {
				log.error("[sign]Error al firmar el documento", ex);
				throw new ESignFormatterException("Error al firmar el documento",
						ex);
			} catch (TSPExecutionException tspe) {
				// The time stamp error code is kept in the wrapping exception.
				throw new ESignFormatterException(
						"Error, no se ha podido aplicar el sellado de tiempo.",
						tspe.getCode(), tspe);
			}catch (Exception e) {
				log.errorWithTrace("Error al firmar el documento", e);
				throw new ESignFormatterException("Error al firmar el documento",
						e);
			}
		}

	}

	

	public void setExternalSignature(byte[] signature)
			throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setExternalSignature(byte[] signature, String path,
			boolean copySignature, String authority, String user, String pass)
			throws ESignFormatterException {
		try {
			// The signature count is reloaded from signDoc first, so the index passed on matches
			// the signatures now in the document.
			loadEnvelopedSignatureInfo();
			signDoc = XMLSignatureExtensions.setExternalSignature(signDoc, signature,
					signatureCount);
		} catch (Exception exp) {
			log.errorWithTrace("Error al incluir la firma externa", exp);
			throw new ESignFormatterException("Error al incluir la firma externa", exp);
		}
	}

	public void setExternalSignature(byte[] signature, String path,
			boolean copySignature, String tsAuthority, String user,
			String pass, byte[] timestampCertIn, String timestampJksPath, String timestampJksPassword)
			throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setExternalSignature(byte[] signature, String path,
			boolean copySignature, String tsAuthority, String user,
			String pass, byte[] timestampCertIn, String timestampJksPath, String timestampJksPassword, boolean verifyTimestamp)
			throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setExternalSignature(byte[] signature, String outputPath,
			String timeStampServiceUrl, boolean isSignatureTimeStamped,
			String timeStampUser, String timeStampPassword,
			String timeStampJksPath, byte[] timeStampCertIn,
			String timeStampJksPass, String timeStampProxyHost, boolean isTimeStampVerifiedAgainstCRL,
			X509Certificate signCertificate, List certCollection,
			List crlCollection, int sigIndex)
			throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public String getSignedDoc() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		// With forceOriginalXmlEncoding the document is written by XMLTools; otherwise it is
		// written with an XML declaration and decoded as UTF-8.
		if (signObj != null && signObj.isForceOriginalXmlEncoding()) {
			XMLTools.writeDOMDocumentToStream(signDoc, os);
		} else {
			XMLUtils.outputDOM(signDoc, os, true);
			return new String(os.toByteArray(), StandardCharsets.UTF_8);
		}

		// Output in the original encoding is decoded with the platform default charset.
		return os.toString();
	}

	public byte[] getSignedDocBytes() {
		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		// Serialised with an XML declaration, the same way as the default branch of getSignedDoc.
		org.apache.xml.security.utils.XMLUtils.outputDOM(signDoc, ostream,
				true); // REVISAR
		return ostream.toByteArray();
	}

	public OutputStream getSignedOutputStream() {
		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		org.apache.xml.security.utils.XMLUtils.outputDOM(signDoc, ostream,
				true); // REVISAR
		// The stream returned already holds the whole serialised document.
		return ostream;
	}

	public void getSignedDoc(File fichero) throws FileNotFoundException,
			IOException {
		FileOutputStream fstream = new FileOutputStream(fichero);
		try {
			// Unlike the other getters this writes canonical XML with comments kept; the stream is
			// closed even when writing fails.
			org.apache.xml.security.utils.XMLUtils
					.outputDOMc14nWithComments(signDoc, fstream);
		} finally {
			fstream.close();
		}
	}

	public byte[] getDocumentBeforeSigned(int index) {
		XMLSignatureInput documentSigned = null;

		byte[] ret = null;
		try {
			// Finds the reference whose Id is refSignerDocument-Signature-count-index, as built in
			// buildDataToBeSigned, and returns its content after its transforms; both branches do
			// the same lookup.
			for (int i = 0; i < xmlSignature.getSignedInfo().getLength(); i++) {
				if (signObj.isEnveloped() && xmlSignature.getSignedInfo().item(i).getId().equals(
						"refSignerDocument-Signature-" + signatureCount + "-" + index)) {
					documentSigned = xmlSignature.getSignedInfo()
							.getReferencedContentAfterTransformsItem(i);
					break;
				} else if (xmlSignature.getSignedInfo().item(i).getId().equals(
						"refSignerDocument-Signature-" + signatureCount + "-" + index)) {
					// REVISAR pintar el contenido desde el refernceid
					documentSigned = xmlSignature.getSignedInfo()
							.getReferencedContentAfterTransformsItem(i);
					break;
				}
			}

			if (documentSigned != null) { // REVISAR
				ret = documentSigned.getBytes();
			} else {
				// Returns null when no reference matches or when dereferencing fails.
				ret = null;
			}
		} catch (Exception e) {
			log.errorWithTrace("", e);
			ret = null;
		} catch (Throwable e){
			throw e;
		}

		return ret;
	}

	private void appendSignatureEnveloped() throws ESignFormatterException {

		Element pointerElement = null;

		Element elementDocumet = signDoc.getDocumentElement();

		try {
			// The XPath is evaluated with the root element as context; a failure is only logged,
			// and the fallbacks below then run.
			pointerElement = (Element) XPathAPI.selectSingleNode(elementDocumet,
					signObj.getEnvelopedXPathNode());

			Element repeat = null;
			if (pointerElement == null) {
				// Fallback when the XPath selects nothing: all slashes are removed and the result
				// is compared with the root name, so "/root" matches root. With a prefixed root,
				// the local names are compared, so "/x:root" matches ns:root.
				if (elementDocumet
						.getNodeName()
						.equals(
								signObj.getEnvelopedXPathNode().replaceAll(
										"/", ""))) {
					repeat = (Element) XPathAPI.selectSingleNode(
							elementDocumet, ".");
					pointerElement = repeat;
				} else {
					int i = elementDocumet.getNodeName().indexOf(':');
					String aux = signObj.getEnvelopedXPathNode()
							.replaceAll("/", "");
					if (i > 0) {
						int j = aux.indexOf(':');
						if (j > 0)
							aux = aux.substring(j + 1, aux.length());

						if (elementDocumet.getNodeName().substring(i + 1,
								elementDocumet.getNodeName().length())
								.equals(aux)) {
							repeat = (Element) XPathAPI.selectSingleNode(
									elementDocumet, ".");
							pointerElement = repeat;
						}
					}
				}
			}
		} catch (Exception exception) {
			log
					.warn(
							"[appendSignatureEnveloped] Error encontrando nodo donde anadir la firma.",
							exception);
		}
		
	  
		// Writes "#" plus the signature Id into the node the optional XPath selects; that Id was
		// set by addCertificateInfo in the constructor, before this method runs.
		if(signObj.getEnvAddSignatureId()!=null)	{
			try {
				Element signatureId = (Element) XPathAPI.selectSingleNode(elementDocumet,
						signObj.getEnvAddSignatureId());
				if (signatureId != null) {
					signatureId.setTextContent("#" + xmlSignature.getId());
				}
			}catch (Exception exception) {
				log
						.warn(
								"[appendSignatureEnveloped] Error encontrando al anadir referencia al nodo de firma.",
								exception);
			}
		}
		

		// Nothing found yet: the path is walked step by step from the root, reusing the first
		// descendant with a matching name and creating any step that is missing.
		if (pointerElement == null) {
			// Se recorre el xpath desde el elemento raiz
			pointerElement = elementDocumet;
			String[] array = signObj.getEnvelopedXPathNode().split("/");
			for (int i = 0; i < array.length; i++) {
				if (!array[i].equals("")) {
					pointerElement = findOrCreateElement(
							pointerElement,
							array[i],
							signObj.getEnvelopedXPathNamespace(),
							false);
				}
			}
		}

		// The build path is always created anew under the insertion point, so each signature gets
		// its own fresh elements; "/Firmas/Firma" adds a new Firmas element with a new Firma
		// child.
		if (signObj.getEnvelopedBuildXPathNode() != null) {
			String[] array = signObj.getEnvelopedBuildXPathNode().split("/");
			for (int i = 0; i < array.length; i++) {
				if (!array[i].equals("")) {
					pointerElement = findOrCreateElement(
							pointerElement, array[i], signObj
									.getEnvelopedXPathNamespace(), true);
				}
			}
		}

		pointerElement.appendChild(xmlSignature.getElement());
	}

	/**
	 * Unless forceCreate is set, it searches all descendants of xmlEl, not only its children, and
	 * takes the first match in document order. A missing element is created with the full step
	 * text as its qualified name and appended as the last child.
	 */
	private Element findOrCreateElement(Element xmlEl,
			String signatureNodePath, String xPathNamespace, boolean forceCreate) {
		Element element = null;
		NodeList returnNodes = null;
		if (!forceCreate) {
			String expNombreNodo = StringToolbox.substringFromFirst(
					signatureNodePath, ":");
			returnNodes = xmlEl.getElementsByTagNameNS(xPathNamespace,
					expNombreNodo);
		}
		if (forceCreate || returnNodes.getLength() == 0) {
			// Caso de que no exista el elemento nodo en el documento :
			// Se crea el nodo con su namespace poniendo el prefijo que corresponda
			element = signDoc.createElementNS(xPathNamespace,
					signatureNodePath);

			// se añade al nodo actual.
			xmlEl.appendChild(element);
		} else {
			element = (Element) returnNodes.item(0);
		}
		return element;
	}

	private void loadEnvelopedSignatureInfo() {
		NodeList nlResults = null;
		try {
			// This element exists only to resolve the ds prefix during XPath evaluation and is
			// never inserted into the document.
			Element nsContext = signDoc
					.createElementNS(null, "nsctx");
			nsContext.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds",
					"http://www.w3.org/2000/09/xmldsig#");

			CachedXPathAPI xPathAPI = new CachedXPathAPI();

			// 1.- Cogemos las firmas externas si existen
			nlResults = xPathAPI.selectNodeList(signDoc,
					"//ds:Signature", nsContext);
			// Counts every ds:Signature in the document, countersignatures included, and this
			// count becomes the Id suffix of the next signature; for example two earlier
			// signatures give suffix 2.
			signatureCount = nlResults.getLength();
			if (signatureCount > 0) {
				Element signatureContainer = (Element) nlResults.item(nlResults
						.getLength() - 1);
				NodeList nlist = signatureContainer
						.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "SignatureValue");
				if (nlist != null && nlist.getLength() > 0) {
					// Within the last signature the first SignatureValue is taken; it belongs to
					// that signature itself, because SignatureValue precedes the ds:Object that
					// holds any countersignature.
					Element element = (Element) nlist.item(0);
					if (element != null) {
						// Comprobamos que la firma tiene id
						Node idNode = element.getAttributes().getNamedItemNS(null, "Id");
						if (idNode != null) {
							lastEnvelopedSignatureId=idNode.getNodeValue();
						}
					}
				}
			}
		} catch (Exception e) {
			// Failures are only logged at debug level, and signatureCount and
			// lastEnvelopedSignatureId keep their earlier values.
			if (log.isDebugEnabled())
				log.debug("[getEnvelopedSignatures] Error recuperando firmas enveloped.", e);
		}
	}

	public byte[] getSignatureValue() throws ESignFormatterException {
		byte[] res = null;
		try {
			// The exception thrown for a missing signature is caught just below and wrapped again,
			// so callers always get the wrapped form.
			if (xmlSignature != null)
				res = xmlSignature.getSignatureValue();
			else
				throw new ESignFormatterException(
						"No se ha firmado todavia el documento");
		} catch (Exception e) {
			log.warnWithTrace("No se ha devuelto un valor para la firma.", e);
			throw new ESignFormatterException(
					"No se ha firmado todavoa el documento", e);
		}

		return res;
	}

	public void applySubformats(String subformat, boolean addTimeStamp,
			String tsaAuthority, String tsaUser, String tsaPass, List certs,
			List crls, String location, String roles,
			boolean addSignatureTimeStamp, Map subFormatParameters, int idCountSignature) throws Exception {

		// Called without time stamp credentials, certAuto or time stamp verification.
		applySubformatsInternal(subformat, addTimeStamp, tsaAuthority, tsaUser,
				tsaPass, null, null, null, false, null, certs, crls, location, roles,
				addSignatureTimeStamp, subFormatParameters, idCountSignature, false);

	}

	public void applySubformats(String subformat, boolean addTimeStamp,
			String tsaAuthority, String tsaUser, String tsaPass,
			X509Certificate certAuto, List certs, List crls,
			String location, String roles, boolean addSignatureTimeStamp,
			Map subFormatParameters, int idCountSignature)
			throws Exception {

		// Same as the previous overload but passes certAuto.
		applySubformatsInternal(subformat, addTimeStamp, tsaAuthority, tsaUser,
				tsaPass, null, null, null, false, certAuto, certs, crls, location, roles,
				addSignatureTimeStamp, subFormatParameters, idCountSignature, false);

	}

	public void applySubformats(String subformat, boolean addTimeStamp, String tsaAuthority,
			String tsaUser, String tsaPass, byte[] timestampCertIn, String timestampJksPath,
			String timestampJksPassword, List certs, List crls,
			String location, String roles, boolean addSignatureTimeStamp,
			Map subFormatParameters, int idCountSignature)
			throws Exception {

		// Passes time stamp credentials but no certAuto.
		applySubformatsInternal(subformat, addTimeStamp, tsaAuthority, tsaUser,
				tsaPass, timestampCertIn, timestampJksPath, timestampJksPassword, false, null, certs, crls, location, roles,
				addSignatureTimeStamp, subFormatParameters, idCountSignature, false);
	}

	public void applySubformats(String subformat, boolean addTimeStamp, String tsaAuthority,
			String tsaUser, String tsaPass, byte[] timestampCertIn, String timestampJksPath,
			String timestampJksPassword, X509Certificate certAuto, List certs, List crls,
			String location, String roles, boolean addSignatureTimeStamp,
			Map subFormatParameters, int idCountSignature)
			throws Exception {
		// Passes both the time stamp credentials and certAuto.
		applySubformatsInternal(subformat, addTimeStamp, tsaAuthority, tsaUser,
					tsaPass, timestampCertIn, timestampJksPath, timestampJksPassword, false, certAuto, certs, crls, location, roles, 
					addSignatureTimeStamp, subFormatParameters, idCountSignature, false);
	}

	public void applySubformats(String subformat, boolean addTimeStamp,
			String tsaAuthority, String tsaUser, String tsaPass, byte[] timestampCertIn, String timestampJksPath,
			String timestampJksPassword, boolean verifyTimestamp, X509Certificate certAuto, List certs,
			List crls, String location, String roles,
			boolean addSignatureTimeStamp, Map subFormatParameters, int idCountSignature, boolean addSignatureTimeStampValidationData)
			throws Exception {
		// The only overload that passes verifyTimestamp and addSignatureTimeStampValidationData
		// through.
		applySubformatsInternal(subformat, addTimeStamp, tsaAuthority, tsaUser,
					tsaPass, timestampCertIn, timestampJksPath, timestampJksPassword, verifyTimestamp, certAuto, certs, crls, location, roles, 
					addSignatureTimeStamp, subFormatParameters, idCountSignature, addSignatureTimeStampValidationData);
	}

	/**
	 * Applies the subformats. Private utility method to avoid
	 * ambiguity when passing a null last parameter.
	 * 
	 * @param subformat the subformat
	 * @param addTimeStamp the add time stamp
	 * @param tsaAuthority the tsa authority
	 * @param tsaUser the tsa user
	 * @param tsaPass the tsa pass
	 * @param timestampCertIn the time stamp cert in
	 * @param timestampJksPath the timestamp jks path
	 * @param timestampJksPassword the timestamp jks password
	 * @param certAuto the cert auto
	 * @param certs the certs
	 * @param crls the crls
	 * @param location the location
	 * @param roles the role
	 * @param addSignatureTimeStamp the add signature time stamp
	 * @param subFormatParameters the sub format parameters
	 * @param idCountSignature the id count signature
	 * @param verifyTimestamp verify timestamp
	 * 
	 * @throws Exception the exception
	 */
	private void applySubformatsInternal(String subformat, boolean addTimeStamp,
			String tsaAuthority, String tsaUser, String tsaPass, 
			byte[] timestampCertIn, String timestampJksPath, String timestampJksPassword, boolean verifyTimestamp,
			X509Certificate certAuto, List certs, List crls,
			String location, String roles,
			boolean addSignatureTimeStamp, Map subFormatParameters, 
			int idCountSignature, boolean addSignatureTimeStampValidationData)
			throws Exception {

		try {
			// Without a toolbox (after the Document constructor, or before buildDataToBeSigned or
			// sign) this does nothing and reports no error.
			if (xadesToolbox != null) {
				xadesToolbox.applySubformats(subformat, addTimeStamp, tsaAuthority, tsaUser, tsaPass,
						timestampCertIn, timestampJksPath, timestampJksPassword, verifyTimestamp,
						certAuto, certs, crls, location, roles,
						addSignatureTimeStamp, subFormatParameters, null, false, idCountSignature, addSignatureTimeStampValidationData);
			}
		} catch (TSPExecutionException tsps) {
			log.errorWithTrace("Error en la aplicacion de subformato: "+ subformat, tsps);
			// Only when the crypto property forcesignature is exactly "true" is the signature kept
			// by retrying with subformat ES without a time stamp; otherwise the time stamp error
			// is rethrown unchanged.
			String getForceSignature = PropertiesManager.getProperty("crypto", "forcesignature");
			if (getForceSignature != null && getForceSignature.equals("true")) {
				log.error("forcesignature es true. Forzamos formato XADES-BES");
				try {
					xadesToolbox.applySubformats("ES", false, tsaAuthority, tsaUser, tsaPass, 
							timestampCertIn, timestampJksPath, timestampJksPassword, certAuto, certs, crls, location, roles, addSignatureTimeStamp,
							subFormatParameters, idCountSignature);
				}catch (Exception e) {
					log.errorWithTrace("Error en applySubformats basic ", e);
					throw e;
				}catch (Throwable e) {
					// In this fallback an Error is only logged, while exceptions are rethrown.
					log.errorWithTrace("Error en applySubformats basic ", e);
				}
			}else
				throw tsps;
		} catch (Exception e) {
			log.error("Error en la aplicacion de subformato: "+ subformat);
			log.errorWithTrace("", e);
			// Same fallback for any other failure, except that location is passed as null; without
			// the property the failure is wrapped in ESignFormatterException.
			String getForceSignature = PropertiesManager.getProperty("crypto","forcesignature");
			/**
			 * Si forcesignature = true procedemos a
			 * retornar el documento firmado en el formato en el que
			 * haya podido crearse
			 */
			if (getForceSignature != null && getForceSignature.equals("true")) {
				log.error("forcesignature es true. Forzamos formato XADES-BES");
				try {
					xadesToolbox.applySubformats("ES", false, tsaAuthority, tsaUser, tsaPass, 
							timestampCertIn, timestampJksPath, timestampJksPassword, certAuto, certs, crls, null, roles, addSignatureTimeStamp,
							subFormatParameters, idCountSignature);
				}catch (Exception ex) {
					log.errorWithTrace("Error en applySubformats basic ", ex);
					throw ex;
				}
									
			} else
				throw new ESignFormatterException("Error en applySubformats ", e);
		}

	}

	public void setExternalSignature(byte[] signature, String outputPath,
			String timeStampServiceUrl, boolean isSignatureTimeStamped,
			String timeStampUser, String timeStampPassword,
			String timeStampJksPath, byte[] timeStampCertIn,
			String timeStampJksPass, String timeStampProxyHost,
			X509Certificate signCertificate, List certCollection,
			List crlCollection, int sigIndex)
			throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	/**
	 * Comprueba si el documento a firmar puede promocionarse a XAdES-A.
	 * 
	 * @return true si el subformato pedido es ES-A y el documento ya tiene
	 *         una firma ES-XL o ES-A.
	 */
	private boolean isPromotableToXadesA() {
		boolean res = false;
		boolean promotableA = false;
		int format = 0;
		EVerify everify = null;
		try {
			// Comprobamos si el documento está firmado
			if (signObj.getSignatureSubformat().equals("ES-A")) {
				format = 1;
			}

			if (format == 1) {

				// A null formatter means the input is not recognised as a signature, so there is
				// nothing to promote.
				everify = EVerifyFormatterFactory.getFormatter(signObj.getSignDataObject(0)
						.getDataAsByteArray());

				if (everify != null) {
					everify.verify(signObj.getSignDataObject(0)
							.getDataAsByteArray());
					// Promotion needs an existing ES-XL or ES-A profile; asking for ES-A on an
					// input that verifies as ES-T gives false, and a new signature is built as
					// usual.
					if (everify.getAdvancedProfile().equals(
							"ES-XL")
							|| everify.getAdvancedProfile().equals(
									"ES-A")) {
						promotableA = true;
					}
				} else {
					log
							.info("[promote2XAdESA] el fichero no esta firmado.");
				}
			}
			res = promotableA;
		} catch (Exception exp) {

			log.errorWithTrace("[XadesFormatter] [promote2XAdESA] Error",exp);
		} catch (Throwable exp) {
			throw exp;
		}

		return res;
	}
	
	
	
	// REVISAR SUMMARY
	/**
	 * Devuelve un vector de strings con la uris de los certificados
	 * resueltos.Resuelve las uris de los certificados si saveIsCopy es
	 * false(referencias unicamente) en caso contrario almacena los
	 * certificados en el directorio de salida
	 */
	private static String[] resolveCertificateChainUris(URI[] signingCertUris,
			boolean enabledResolve, boolean saveIsCopy,
			String pathSignedDocument, X509Certificate[] certChain)
			throws Exception {
		String[] finishUris = null;

		try {
			URI baseUri = null;
			// An existing file gives its parent directory as base; any other non-empty path is
			// used as given; without a path the temporary directory is used.
			if (pathSignedDocument != null && !pathSignedDocument.equals("")) {
				if (new File(pathSignedDocument).isFile()) {
					baseUri = new File(pathSignedDocument).getParentFile()
							.toURI();
				} else {
					baseUri = new File(pathSignedDocument).toURI();
				}
			} else {
				baseUri = new File(FileToolbox.getTempDirectory()).toURI();
			}

			if (signingCertUris != null && signingCertUris.length > 0) {
				// One entry per URI, each the URI text unchanged; null URIs leave a null entry and
				// are only logged.
				finishUris = new String[signingCertUris.length];
				for (int z = 0; z < signingCertUris.length; z++) {
					if (signingCertUris[z] != null) {
						// guardamos las uris sin resolver
						finishUris[z] = signingCertUris[z].toString();

						// Guardamos los certificados como una copia en el
						// directorio del fichero de firma(copia local)
						if(saveIsCopy && baseUri.getScheme()!=null && 
								baseUri.getScheme().equals(UriToolbox.URI_SCHEME_FILESYSTEM)){
							// Caso de uri absoluta.
							if(signingCertUris[z].isAbsolute()){
								FileToolbox.saveToFile(UriToolbox
										.translateUriToFilename(signingCertUris[z]
												.toString()), certChain[z]
										.getEncoded());
							}else{ // Caso de uri relativa. Resuelta en el directorio de salida de  la firma
								// A relative URI is resolved under the signed document's
								// directory, and missing parent directories are created.
								String newPath = resolveBaseDir(pathSignedDocument)
										.concat(File.separator).concat(
												signingCertUris[z].toString());
								new File(newPath).getParentFile().mkdirs();
								FileToolbox.saveToFile(newPath, certChain[z].getEncoded());
							}
						}
														
						// mirar si hay que comprobar la uri
						if (enabledResolve) {
							// With checking on, a relative URI is tested after resolving it the
							// same way, an absolute one as given; a URI that does not resolve
							// aborts the signing.
							if (!signingCertUris[z].isAbsolute()) {
								/*
								 * La uri relativa se comprueba resuelta en el
								 * directorio del documento firmado
								 */
								String resolvedUri = resolveBaseDir(
										pathSignedDocument).concat(
										File.separator).concat(
										signingCertUris[z].toString());
								File resolvedFile = new File(resolvedUri);
								if (!(UriToolbox.checkResolve(resolvedFile
										.toURI()))) {
									throw new Exception(
											"[getCertificateChainURI] Error, la uri a resolver no existe.");
								}
							}else{
								if (!UriToolbox.checkResolve(signingCertUris[z])) {
									throw new Exception(
											"[getCertificateChainURI] Error, la uri a resolver no existe.");
								}
							}
						}
										
					} else {
						log.warn("[getCertificateChainURI] Error, la uri a comprobar es nula. Comprobar a false");
					}
				}
			} else {
				// No URIs with checking on is an error; with checking off the result is null.
				if (enabledResolve) {
					throw new Exception(
							"[getCertificateChainURI] Error, URI's a comprobar nulas.");
				}
			}
		} catch (Exception exp) {
			log.error("[getCertificateChainURI] Error recuperando cadena de certificacion "	+ exp.getMessage());
			throw exp;
		}
		return finishUris;
	}

	private static String resolveBaseDir(String pathSignedDocument) throws IOException {
		String base = null;
		// Unlike the base URI above, this always takes the parent: "/out/sig.xml" gives "/out",
		// while "sig.xml" has no parent and falls back to the temporary directory.
		if (pathSignedDocument != null && !pathSignedDocument.equals("")) {
			base = new File(pathSignedDocument).getParent();
		}
		return base != null ? base : new File(
				FileToolbox.getTempDirectory()).getPath();
	}

	public void setExternalSignature(byte[] signature, String outputPath,
			String timeStampServiceUrl, boolean isSignatureTimeStamped,
			String timeStampUser, String timeStampPassword,
			String timeStampJksPath, byte[] timeStampCertIn,
			String timeStampJksPass, String timeStampProxyHost,
			boolean isTimeStampVerifiedAgainstCRL,
			X509Certificate signCertificate, List certCollection,
			List crlCollection, int sigIndex, boolean addSignatureTimeStampValidationData)
			throws ESignFormatterException {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	public byte[] getSignatureTimeStampToken() throws ESignFormatterException {
		try {
			if (xadesToolbox != null) {
				// Refreshed from the toolbox when one exists; otherwise, or on a logged failure,
				// the value already held is returned.
				signatureTimeStampToken = xadesToolbox.getSignatureTimeStamp();
			}
		} catch (Exception e) {
			log.errorWithTrace("Error al recuperar el sello de tiempo", e);
		}

		return signatureTimeStampToken;
	}

	public Date getSignatureTimeStampDate() throws ESignFormatterException {
		try {
			if (xadesToolbox != null) {
				// Same refresh rule as getSignatureTimeStampToken, applied to the time stamp date.
				signatureTimeStampDate = xadesToolbox.getSignatureTimeStampDate();
			}
		} catch (Exception e) {
			log.errorWithTrace("Error al recuperar la fecha del sello de tiempo",e);
		}

		return signatureTimeStampDate;
	}	
	
}
