/*
 * Builds an enveloping, enveloped, detached or countersigning XAdES signature over a DOM with
 * Apache XML Security's XMLSignature, and later adds the signature value and the unsigned XAdES
 * levels. The constructor reads the DocumentSigner request and picks one of three modes:
 * countersigning when isExplicitPolicy is set, promotion of an existing ES-XL/ES-A document, or a
 * new signature. For a countersignature or a new signature it then builds the document and
 * KeyInfo. validate adds the references, embedded objects and signed properties through an XadesA
 * or XadesFormatter2 formatter. setPrivateKey or signWithKey then signs, and getXmlBytes
 * serializes the result. The request, signature and document fields carry state between these
 * calls, and the Ids built from signatureCount or timestamp must match across them, so validate
 * has to run before signing.
 */
package com.valnomex.esigna.crypto.signature.xades;

import com.valnomex.esigna.api.constants.AppInfo;
import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.util.DateUtils;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.api.util.TextUtils;
import com.valnomex.esigna.api.util.UriResolver;
import com.valnomex.esigna.api.crypto.verify.AbstractSignatureVerifier;
import com.valnomex.esigna.api.crypto.verify.AbstractSigner;
import com.valnomex.esigna.api.crypto.verify.DocumentSigner;
import com.valnomex.esigna.api.crypto.verify.FormatterFactory;
import com.valnomex.esigna.api.crypto.verify.SignDataObject;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.signature.model.policy.details.PolicyHashInfo;
import com.valnomex.esigna.crypto.signature.xades.base.XmlStreamUtils;
import com.valnomex.esigna.crypto.tsp.TimestampException;
import com.valnomex.esigna.io.MimeUtils;
import com.valnomex.esigna.mail.QueryUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;

import org.apache.xml.security.Init;
import org.apache.xml.security.keys.content.keyvalues.RSAKeyValue;
import org.apache.xml.security.signature.ObjectContainer;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.signature.XMLSignatureException;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.utils.XMLUtils;
import org.apache.xpath.CachedXPathAPI;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Formateador de firmas XAdES.
 */

public class XadesFormatter extends AbstractSigner {
	/**
	 * Logger 2 de la clase.
	 */
	private final static EsignaLogger logger21 = EsignaLogger
			.getLogger2(XadesFormatter.class.getName());
	/**
	 * Objeto con los datos para manejar la firma.
	 */
	private DocumentSigner request = null;
	/**
	 * Firmar
	 */
	private XMLSignature signature = null;
	/**
	 * Formateador xades
	 */
	private XadesFormatter2 formatter = null;
	/**
	 * Indica si se promociona a XAdES-A
	 */
	private boolean promoted = false;
	/**
	 * URI etsi Namespace
	 */
	private String etsiNamespace = "http://uri.etsi.org/01903/v1.3.2#";
	/**
	 * URI signedProperties
	 */
	private String signedPropertiesUri = "http://uri.etsi.org/01903#SignedProperties";
	/**
	 * URI countersignature
	 */
	private String countersignatureUri = "http://uri.etsi.org/01903#CountersignedSignature";
	/**
	 * Referencia al nodo SignatureValue de la firma raíz a contrafirmar
	 */
	private String signatureValueId = null;
	/**
	 * Timestamp asociado al proceso de contrafirma
	 */
	private String timestamp = null;
	/**
	 * Si se incluyen certificado o no.
	 */
	private boolean includeCertificate = true;
	/**
	 * Indica si se tienen en cuenta las firmas por default XPath y se incluye o
	 * no desktopFlag.
	 */
	private boolean defaultXPathEnabled = false;

	/**
	 * Número de nodos ds:Signature ya presentes en el documento
	 */
	private int signatureCount = 0;

	/**
	 * Constructor por defecto que inicializa los datos.
	 * 
	 * @param doc
	 *            : Contenido del documento a firmar, nombre del fichero firmado,
	 *            formato de firma, etc.
	 */
	public XadesFormatter(DocumentSigner doc) throws EsignFormatterException {
		// Any failure in the setup below, including the explicit "no signatures" exception,
		// reaches the catch at the end and is rethrown as EsignFormatterException with the
		// original as its cause.
		try {
			this.request = doc;

			// The namespace chosen here is used for the etsi XPath prefix in initializeDocument
			// and for every UnsignedProperties, QualifyingProperties and CounterSignature lookup
			// in validate.
			this.etsiNamespace = QueryUtils
					.getXadesNamespace(this.request.getCommitmentVersion());

			String signedPropertiesUriTemp = null;
			String commitment = request.getCommitmentVersion();
			// Both sides are lowercased, so "XADESV122" matches "Xadesv122". A null, empty or
			// unrecognised version leaves the temporary value null, which replaces the field
			// default and becomes the Type of the SignedProperties reference added in validate.
			if (commitment != null && !commitment.equals("")) {
				if (commitment.toLowerCase()
						.equals("Xadesv122".toLowerCase())) {
					signedPropertiesUriTemp = "http://uri.etsi.org/01903/v1.2.2#SignedProperties";
				} else if (commitment.toLowerCase().equals(
						"Xadesv132".toLowerCase())) {
					signedPropertiesUriTemp = "http://uri.etsi.org/01903#SignedProperties";
				} else if (commitment.toLowerCase().equals(
						"Xadesv141".toLowerCase())) {
					signedPropertiesUriTemp = "http://uri.etsi.org/01903#SignedProperties";
				}
			}
			this.signedPropertiesUri = signedPropertiesUriTemp;
			// includeCertificate follows the revocation flag. checkCertificate uses it to decide
			// whether the KeyInfo element gets its own reference in a non-countersignature.
			this.includeCertificate = this.request.isCheckRevocation();
			// The desktop flag turns on the default XPath transform that validate adds when a
			// policy is present and no envelope path is given.
			this.defaultXPathEnabled = this.request.isDesktopFlag();

			// An explicit policy means countersigning an existing XAdES document rather than
			// creating a new signature.
			if (request.isExplicitPolicy()) {
				// The millisecond value becomes the shared suffix of every Id in this
				// countersignature (CounterSignature-, signingCertificate-, Signature-SignedInfo-,
				// signedProperties-), so the references made later resolve to the elements named
				// here.
				timestamp = String.valueOf(System.currentTimeMillis());
				// Besides the yes/no answer, this call fills signatureValueId, which validate
				// needs for the reference to the countersigned SignatureValue.
				if (hasSignaturesToCounterSign()) {
					logger21.debug("Se han encontrado firmas para contrafirmar");
				} else {
					throw new Exception(
							"No se han encontrado firmas XAdES para contrafirmar");
				}
				// initializeDocument must come first: it creates the document and the XMLSignature
				// that checkCertificate writes Ids and KeyInfo into.
				initializeDocument();
				checkCertificate();
				prepareSignature();
			} else {
				// When promotion applies, no signature object is built here. setPrivateKey later
				// re-parses the original content and only adds the higher level.
				promoted = isAlreadyXadesA();
				if (promoted) {
					logger21.debug("[XadesFormatter] Promocionando a XAdES-A");
				} else {
					initializeDocument();
					checkCertificate();
					prepareSignature();
				}
			}
		} catch (Exception e) {
			logger21.debug("", e);
			throw new EsignFormatterException(e.getMessage(), e);
		}
	}

	/**
	 * Comprueba si se ha encontrado firmas para contrafirmar en el documento
	 * indicado
	 * 
	 * @return si se han encontrado firmas para contrafirmar
	 */
	private boolean hasSignaturesToCounterSign() {
		// Searches the first signature object for ds:Signature elements and picks the one whose
		// SigningTime is earliest. For example, with times 10:00 and 09:00 the 09:00 signature's
		// SignatureValue Id is kept. On equal times the earlier signature in document order stays
		// chosen, because after is false.
		boolean result = false;
		// Parametros del nodo firma raíz
		NodeList signs = null;

		NodeList signElement1 = null;
		NodeList qProperties2 = null;
		NodeList sProperties2 = null;
		NodeList sSignatureProperties = null;
		NodeList sSignatureProperties2 = null;

		String signatureValueIdTemp = null;
		Date signingTime = null;
		Date currentSigningTime = null;
		try {
			DocumentBuilderFactory factory;
			factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// External general and parameter entities are turned off for this parse.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder;
			builder = factory.newDocumentBuilder();

			Document doc;
			// Only the content of the first signature object is searched.
			doc = builder.parse(new ByteArrayInputStream(request
					.getSignatureObjects()[0].getContent()));
			if (doc != null) {
				signs = doc.getElementsByTagNameNS(
						"http://www.w3.org/2000/09/xmldsig#", "Signature");
				if ((signs != null) && (signs.getLength() > 0)) {
					logger21.debug("Encontradas " + signs.getLength()
							+ " firmas en el documento");
					for (int i = 0; i < signs.getLength(); ++i) {
						// Only direct children of each ds:Signature are examined. The
						// SignatureValue Id read here is paired with the SigningTime found in a
						// later Object sibling, so this depends on SignatureValue appearing before
						// Object, as XMLDSig orders them.
						signElement1 = signs.item(i).getChildNodes();
						for (int j = 0; j < signElement1.getLength(); ++j) {
							if (signElement1.item(j).getNodeType() == Node.ELEMENT_NODE) {
								if (signElement1.item(j).getLocalName() != null
										&& signElement1.item(j).getLocalName()
												.equals("SignatureValue")) {
									Node idAttribute = signElement1
											.item(j).getAttributes()
											.getNamedItem("Id");
									// A SignatureValue without an Id attribute sets the temporary
									// value to null, so choosing that signature yields false
									// below.
									signatureValueIdTemp = idAttribute != null ? idAttribute
											.getNodeValue() : null;
								}
								if (signElement1.item(j).getLocalName() != null
										&& signElement1.item(j).getLocalName()
												.equals("Object")) {
									sProperties2 = signElement1.item(j)
											.getChildNodes();
									for (int k = 0; k < sProperties2
											.getLength(); ++k) {
										if (sProperties2.item(k).getNodeType() == Node.ELEMENT_NODE
												&& sProperties2.item(k)
														.getLocalName() != null
												&& sProperties2.item(k)
														.getLocalName()
														.equals("QualifyingProperties")) {
											qProperties2 = sProperties2.item(k)
													.getChildNodes();
											for (int m = 0; m < qProperties2
													.getLength(); ++m) {
												if (qProperties2.item(m)
														.getNodeType() == Node.ELEMENT_NODE
														&& qProperties2
																.item(m)
																.getLocalName() != null
														&& qProperties2
																.item(m)
																.getLocalName()
																.equals("SignedProperties")) {
													sSignatureProperties2 = qProperties2
															.item(m)
															.getChildNodes();
													for (int n = 0; n < sSignatureProperties2
															.getLength(); ++n) {
														if (sSignatureProperties2
																.item(n)
																.getNodeType() == Node.ELEMENT_NODE
																&& sSignatureProperties2
																		.item(n)
																		.getLocalName() != null
																&& sSignatureProperties2
																		.item(n)
																		.getLocalName()
																		.equals("SignedSignatureProperties")) {
															sSignatureProperties = sSignatureProperties2
																	.item(n)
																	.getChildNodes();
															for (int p = 0; p < sSignatureProperties
																	.getLength(); ++p) {
																if (sSignatureProperties
																		.item(p)
																		.getNodeType() == Node.ELEMENT_NODE
																		&& sSignatureProperties
																				.item(p)
																				.getLocalName() != null
																		&& sSignatureProperties
																				.item(p)
																				.getLocalName()
																				.equals("SigningTime")) {
																	// The SigningTime text is converted to a Date by
																	// XmlStreamUtils with the two DateUtils formats
																	// passed in.
																	currentSigningTime = XmlStreamUtils
																			.parseXsdDateTime(
																					sSignatureProperties
																							.item(p)
																							.getTextContent(),
																					DateUtils.isoZoneDateTimeFormat,
																					DateUtils.isoDateFormat);

																	if (signingTime == null
																			|| signingTime
																					.after(currentSigningTime)) {
																		signingTime = currentSigningTime;
																		signatureValueId = signatureValueIdTemp;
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
					logger21.debug("Referencia SignatureValue más reciente: "
							+ signatureValueId + " con SigningTime: "
							+ signingTime);
					// The result is true only when the chosen signature carries an Id on its
					// SignatureValue.
					result = signatureValueId != null;
				} else {
					logger21.error("No se han encontrado firmas");
				}
			}
		} catch (Exception e) {
			// Parse and other errors are only logged at debug level and give false, which the
			// constructor reports as "no signatures found".
			logger21.debug("Error en hasSignaturesToCounterSign", e);
		}
		return result;
	}

	/**
	 * Genera un nuevo documento xml con un ContextoFirma inicializado
	 */
	private void initializeDocument() throws Exception {
		// Initializes the Apache XML Security library, which must happen before any XMLSignature
		// or Transforms object is created.
		Init.init();
		DocumentBuilderFactory rldf;
		rldf = DocumentBuilderFactory.newInstance();
		rldf.setNamespaceAware(true);
		rldf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		rldf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder rldf3 = rldf.newDocumentBuilder();

		// With a policy, the signature will be enveloped in the first object's XML. With an
		// explicit policy, that XML is countersigned. Otherwise an empty document is made, and
		// validate later makes the signature its root element.
		if (request.hasPolicy()) {
			try {
				SignDataObject mdo[] = request.getSignatureObjects();
				document = rldf3.parse(new ByteArrayInputStream(mdo[0]
						.getContent()));
				// Se cuentan las firmas ya existentes en el documento
				try {
					// The element is used only as a namespace context that binds the ds prefix for
					// the XPath query. The count of existing ds:Signature elements anywhere in the
					// document becomes signatureCount. With two signatures present, the new one is
					// numbered 2, as in "Signature-2".
					Element element = document.createElementNS(null,
							"nsctx");
					element.setAttributeNS(
							"http://www.w3.org/2000/xmlns/", "xmlns:ds",
							"http://www.w3.org/2000/09/xmldsig#");
					CachedXPathAPI cxpa = new CachedXPathAPI();
					signatureCount = cxpa.selectNodeList(document,
							"//ds:Signature", element).getLength();
				} catch (Exception e) {
					if (logger21.isInfoEnabled()) {
						logger21.info(
								"[getEnvelopedSignatures] Error recuperando firmas enveloped.",
								e);
					}
				}
			} catch (Exception e1) {
				logger21.fatal(
						"[initializeDocument]ParserConfigurationException: ",
						e1);
				throw new Exception("", e1);
			}
		} else if (request.isExplicitPolicy()) {
			document = rldf3.parse(new ByteArrayInputStream(request
					.getSignatureObjects()[0].getContent()));
		} else {
			document = rldf3.newDocument();
		}

		try {
			// Failures while registering the BouncyCastle provider are logged and do not stop
			// initialization.
			CryptoUtils.registerBCProvider();
		} catch (SecurityException e1) {
			logger21.debug("Error de seguridad: ", e1);
		} catch (Exception e) {
			logger21.debug("", e);
		}

		// For detached signatures, the parent URI of the first canonicalized object is used as the
		// base URI for resolving relative reference URIs. Without such an object the base stays
		// empty.
		if (request.isDetached()) {
			String parentUri = "";
			SignDataObject objects[] = request.getSignatureObjects();
			for (int i = 0; i < objects.length; i++) {
				if (objects[i].isCanonicalized()) {
					parentUri = objects[i].getParentUri();
					break;
				}
			}
			if (parentUri != null && !parentUri.equals("")) {
				signature = new XMLSignature(document, parentUri,
						"http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
			} else if (request.isDetached()
					&& (parentUri == null || parentUri.equals(""))) {
				signature = new XMLSignature(document, parentUri,
						"http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
			} else {
				signature = new XMLSignature(document, "#",
						"http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
			}
		} else {
			// Non-detached signatures use "#" as the base URI.
			signature = new XMLSignature(document, "#",
					"http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
		}
		// Registers the etsi prefix with the namespace selected in the constructor, for XPath
		// expressions evaluated by the signature.
		signature.setXPathNamespaceContext("etsi", this.etsiNamespace);
	}

	@Override
	public final void validate() {
		PolicyHashInfo pHInfo[] = null;
		String sigRef = "";
		try {
			// A promoted document gets nothing here; setPrivateKey handles it entirely.
			if (!promoted) {
				if (request.isExplicitPolicy()) {
					// The countersignature must sit under
					// UnsignedProperties/UnsignedSignatureProperties/CounterSignature. A missing
					// chain is created only when exactly one QualifyingProperties exists. When
					// UnsignedProperties exists but has no CounterSignature, one is added to the
					// first UnsignedSignatureProperties in document order.
					try {
						// comprobamos si el documento ya posee un nodo
						// unsignedProperties para añadir la contrafirma al
						// mismo.En caso contrario lo creamos
						NodeList nls = document.getElementsByTagNameNS(
								etsiNamespace,
								"UnsignedProperties");
						if (nls.getLength() == 0) {
							nls = document.getElementsByTagNameNS(
									etsiNamespace,
									"QualifyingProperties");
							if (nls != null && nls.getLength() == 1) {
								Node qualifyingProperties = nls.item(0);
								Node unsignedProperties = document
										.createElementNS(etsiNamespace,
												"UnsignedProperties");
								unsignedProperties.setPrefix("etsi");
								Node UnsignedSignatureProperties = document
										.createElementNS(etsiNamespace,
												"UnsignedSignatureProperties");
								UnsignedSignatureProperties.setPrefix("etsi");
								Element counterSignature = document
										.createElementNS(etsiNamespace,
												"CounterSignature");
								counterSignature.setPrefix("etsi");
								UnsignedSignatureProperties
										.appendChild(counterSignature);
								unsignedProperties
										.appendChild(UnsignedSignatureProperties);
								qualifyingProperties
										.appendChild(unsignedProperties);
							}
						} else if (document.getElementsByTagNameNS(etsiNamespace,
								"CounterSignature").getLength() == 0) {
							NodeList usp = document.getElementsByTagNameNS(
									etsiNamespace, "UnsignedSignatureProperties");
							if (usp.getLength() > 0) {
								Element counterSignature = document
										.createElementNS(etsiNamespace,
												"CounterSignature");
								counterSignature.setPrefix("etsi");
								usp.item(0).appendChild(counterSignature);
							}
						}
					} catch (Exception e) {
						logger21.debug("", e);
					}
					// The new signature goes into the first CounterSignature in document order. If
					// none exists, item(0) is null and the resulting exception surfaces through
					// the final catch as the generic generation error.
					Node counterSignatureNode = document.getElementsByTagNameNS(
							etsiNamespace, "CounterSignature").item(0);
					counterSignatureNode.appendChild(signature.getElement());
					// This reference digests the countersigned SignatureValue with SHA-256 and is
					// typed with the CountersignedSignature URI, using the Id found by
					// hasSignaturesToCounterSign.
					signature.addDocument("#" + signatureValueId, null,
							"http://www.w3.org/2001/04/xmlenc#sha256", null,
							countersignatureUri);
				}

				// The SignedProperties Id suffix must match the one passed to applySignedFormats
				// below: timestamp for a countersignature, otherwise signatureCount as text.
				if (request.isExplicitPolicy()) {
					signature.addDocument("#signedProperties-" + timestamp,
							null, "http://www.w3.org/2001/04/xmlenc#sha256",
							null, signedPropertiesUri);
				} else {
					signature.addDocument("#signedProperties-" + signatureCount,
							null, "http://www.w3.org/2001/04/xmlenc#sha256",
							null, signedPropertiesUri);
				}
				// This first ds:Object later receives the output of applySignedFormats, so the
				// qualifying properties live in it.
				ObjectContainer objCont = new ObjectContainer(document);
				// se añade el ObjectContainer al documento
				signature.appendObject(objCont);

				if (!request.isExplicitPolicy()) {
					if (request.hasPolicy()) {
						appendSignatureEnveloped();
					} else {
						// Without a policy the document is still empty here, so the signature
						// element becomes its root.
						document.appendChild(signature.getElement());
					}
				}

				if (!request.isExplicitPolicy()) {
					SignDataObject objects[] = request.getSignatureObjects();
					// One PolicyHashInfo per signature object, filled in at the end of each pass
					// and handed to applySignedFormats.
					pHInfo = new PolicyHashInfo[request.getSignatureObjects().length];
					for (int i = 0; i < objects.length; i++) {
						// With a policy, object 0 is the enveloping XML itself and detached
						// objects stay outside. Only the remaining objects are embedded as base64
						// Objects with Id "signerDocument-i", which the reference further down
						// points to.
						if (request.hasPolicy() && i == 0) {
							// se sigue avanzando por el documento para
							// las
							// transformaciones
						} else if (request.isDetached()) {
							// NOOP
						} else {
							ObjectContainer documentContainer = new ObjectContainer(document);
							byte content[] = objects[i].getContent();
							documentContainer.addBase64Text(content);
							documentContainer.setEncoding("http://www.w3.org/2000/09/xmldsig#base64");
							documentContainer.setId("signerDocument-" + i);
							signature.appendObject(documentContainer);
						}
						// Tratamos de aplicar todos los transforms
						Transforms trs = new Transforms(document);
						// Con política se aplica enveloped signature
						if (request.hasPolicy()) {
							trs.addTransform(
									"http://www.w3.org/2000/09/xmldsig#enveloped-signature");
							if (request.getEnvelopePath() != null
									&& !request.getEnvelopePath().equals("")) {
								// An envelope path replaces the default exclusion with one built
								// from its first step by createEnvelopeXPath.
								Element element = createEnvelopeXPath(request
										.getEnvelopePath());
								trs.addTransform(
										"http://www.w3.org/TR/1999/REC-xpath-19991116",
										element);
							} else if (defaultXPathEnabled) {
								Element xpath = document.createElementNS(
										"http://www.w3.org/2000/09/xmldsig#",
										"ds:XPath");
								String notXPath = "not(ancestor-or-self::ds:Signature)";
								xpath.appendChild(document
										.createTextNode(notXPath));
								trs.addTransform(
										"http://www.w3.org/TR/1999/REC-xpath-19991116",
										xpath);
							}
						} else {
							// Without a policy, self::text() selects the base64 text inside the
							// embedded Object.
							Element xpath = document.createElementNS(
									"http://www.w3.org/2000/09/xmldsig#",
									"ds:XPath");
							xpath.appendChild(document
									.createTextNode("self::text()"));
							trs.addTransform(
									"http://www.w3.org/TR/1999/REC-xpath-19991116",
									xpath);
						}
						// Buscamos si tiene transformada
						if (objects[i].getProcessedData() != null) {
							// sin política el contenido va en base64
							if (!request.hasPolicy()) {
								// In the non-policy case the base64 decode precedes the XSLT, so
								// the stylesheet works on the decoded content rather than on its
								// base64 text.
								trs.addTransform("http://www.w3.org/2000/09/xmldsig#base64");
							}

							DocumentBuilderFactory dbf;
							dbf = DocumentBuilderFactory.newInstance();
							dbf.setNamespaceAware(true);
							dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
							dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							DocumentBuilder db;
							Document doc2 = null;
							db = dbf.newDocumentBuilder();
							ByteArrayInputStream resultStream = null;

							resultStream = new ByteArrayInputStream(
									objects[i].getProcessedData());
							// The processed data is parsed as XML. Its root is imported as a deep
							// copy into the signing document and wrapped in a temporary
							// "transformacion" element, whose children become the XSLT transform's
							// content.
							doc2 = db.parse(resultStream);
							Element docElement = doc2.getDocumentElement();
							Node clonedNode = document.importNode(docElement,
									true);
							doc2.removeChild(docElement);
							Element element1 = document
									.createElement("transformacion");
							element1.appendChild(clonedNode);
							trs.addTransform(
									"http://www.w3.org/TR/1999/REC-xslt-19991116",
									element1.getChildNodes());
						}
						// Para acabar añadimos canonicalization
						trs.addTransform("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");

						String refId = null;
						if (request.hasPolicy()) {
							// getPolicyHashAlgorithm supplies the reference URI here, with '#'
							// added if missing, so "doc" becomes "#doc". An empty value stays
							// empty, which in XMLDSig refers to the whole document.
							sigRef = request.getPolicyHashAlgorithm();
							if (sigRef != null && !sigRef.equals("")) {
								if (sigRef.charAt(0) != '#') {
									sigRef = "#" + sigRef;
								}
							}
							// Reference Ids combine the signature number and object index. With
							// signatureCount 1 and i 0 this gives
							// "refSignerDocument-Signature-1-0".
							refId = "refSignerDocument-Signature-"
									+ signatureCount + "-" + i;
							signature
									.addDocument(
											sigRef,
											trs,
											"http://www.w3.org/2001/04/xmlenc#sha256",
											refId, null);
						} else if (objects[i].isCanonicalized()) {
							if (objects[i].getFileName().contains(
									UriResolver.httpsScheme)) {
								String jksPath = AppInfo.footer;
								String jksPwd = AppInfo.copyright;
								if (jksPath == null || jksPath.equals("")
										|| jksPwd == null
										|| jksPwd.equals("")) {
									throw new EsignFormatterException(
											"Error, no se ha configurado el truststore de esigna para resolver referencias https");
								} else {
									signature.getSignedInfo()
											.setResolverProperty(
													"https.jks.path", jksPath);
									signature.getSignedInfo()
											.setResolverProperty(
													"https.jks.password",
													jksPwd);
								}
							}

							refId = "refSignerDocument-Signature-"
									+ signatureCount + "-" + i;
							// Canonicalized objects are referenced by their file name as URI with
							// no transforms.
							signature
									.addDocument(
											objects[i].getFileName(),
											null,
											"http://www.w3.org/2001/04/xmlenc#sha256",
											refId, null);
						} else {
							refId = "refSignerDocument-Signature-"
									+ signatureCount + "-" + i;
							signature
									.addDocument(
											"#signerDocument-" + i,
											trs,
											"http://www.w3.org/2001/04/xmlenc#sha256",
											refId, null);
						}
						// Whichever PolicyHashInfo is used, its algorithm field is set to "#" plus
						// the reference Id, tying the entry to the reference just added.
						if (request.getSignatureObjects()[i].getTransform() != null) {
							pHInfo[i] = request.getSignatureObjects()[i]
									.getTransform();
							pHInfo[i].setAlgorithm("#" + refId);
						} else {
							// A new entry stores the object's file name, transform algorithm and
							// MIME type in the digestValue, description and uri fields
							// respectively.
							pHInfo[i] = new PolicyHashInfo(
									request.getCommitmentVersion());
							pHInfo[i].setDigestValue(request
									.getSignatureObjects()[i].getFileName());
							pHInfo[i].setDescription(request
									.getSignatureObjects()[i]
									.getTransformAlgorithm());
							pHInfo[i].setUri(request.getSignatureObjects()[i]
									.getMimeType());
							pHInfo[i].setAlgorithm("#" + refId);
						}

						// The reference Id is written back into the object's encoding field.
						request.getSignatureObjects()[i].setEncoding(refId);
					}
				}

				// Antes de construir la versión a insertar
				// hay que seleccionarla
				if (request.getCommitmentVersion() == null) {
					formatter = new XadesA(document);
				} else if (request.getCommitmentVersion().equals("")) {
					formatter = new XadesA(document);
				} else if (request.getCommitmentVersion() != null
						&& !request.getCommitmentVersion().equals("")
						&& request.getCommitmentVersion().equals(
								"Xadesv122")) {
					formatter = new XadesFormatter2(document);
				} else if (request.getCommitmentVersion() != null
						&& !request.getCommitmentVersion().equals("")
						&& request.getCommitmentVersion().equals(
								"Xadesv132")) {
					formatter = new XadesA(document);
				} else {
					throw new EsignFormatterException(
							"[XadesFormatterDet] version de Xades : "
									+ request.getCommitmentVersion()
									+ " no soportada.");
				}

				// colocamos el certificado que ha generado
				// la firma del documento asi como su cadena de confianza
				// (certificado del firmante mas certificados intermedios)

				X509Certificate signingCertificates[] = request.getSigningCertificates();
				X509Certificate signerChain[] = null;
				if (signingCertificates != null
						&& signingCertificates.length > 0) {
					List list = new ArrayList(
							signingCertificates.length + 1);
					list.add(request.signingCertificate);
					list.addAll(Arrays.asList(signingCertificates));
					signerChain = new X509Certificate[list.size()];
					list.toArray(signerChain);
				} else {
					signerChain = new X509Certificate[1];
					signerChain[0] = request.signingCertificate;
				}

				String certsUris[] = resolveCertificateChainUris(
						request.getCertificateUris(),
						request.isCheckCertificateUris(),
						request.isStoreCertificateUris(),
						request.getRepositoryPath(), signerChain);

				// se aplican los formatos soportados por XAdES
				if (request.isExplicitPolicy()) {
					objCont.appendChild(formatter.applySignedFormats(request,
							sigRef, timestamp, certsUris,
							request.getPolicyBuilder(),
							request.getSignatureRoleBuilder(), pHInfo));
				} else {
					objCont.appendChild(formatter.applySignedFormats(request,
							sigRef, String.valueOf(signatureCount), certsUris,
							request.getPolicyBuilder(),
							request.getSignatureRoleBuilder(), pHInfo));
				}

				// With a policy, skip-validation set and earlier signatures present, the previous
				// signature's value is also referenced. With signatureCount 2 the URI is
				// "#signatureValue-1".
				if (request.hasPolicy() && request.isSkipValidation()
						&& signatureCount > 0) {
					signature
							.addDocument(
									"#signatureValue-" + (signatureCount - 1),
									null,
									"http://www.w3.org/2001/04/xmlenc#sha256");
				}

				// A handwritten-signature image is embedded as its own base64 Object with Id
				// "digitalizedImage". It is referenced through a self::text() XPath, like the
				// embedded documents.
				if (request.getDigitalizedImage() != null
						&& !request.getDigitalizedImage().equals("")) {
					// se añade la firma del usuario
					objCont = new ObjectContainer(document);
					objCont.addBase64Text(request.getDigitalizedImage()
							.getBytes());
					objCont.setEncoding("http://www.w3.org/2000/09/xmldsig#base64");
					objCont.setId("digitalizedImage");
					String mimeType = "";
					try {
						// If MIME detection fails, the Object's MIME type stays an empty string.
						mimeType = MimeUtils.getMimeTypeFromBase64(request
								.getDigitalizedImage());
					} catch (Exception e) {
					}
					objCont.setMimeType(mimeType);
					signature.appendObject(objCont);
					Transforms globaltransforms = new Transforms(document);
					Element xpath = document.createElementNS(
							"http://www.w3.org/2000/09/xmldsig#", "ds:XPath");
					xpath.appendChild(document
							.createTextNode("self::text()"));
					globaltransforms.addTransform(
							"http://www.w3.org/TR/1999/REC-xpath-19991116",
							xpath);
					signature.addDocument("#digitalizedImage",
							globaltransforms,
							"http://www.w3.org/2001/04/xmlenc#sha256",
							"refDigitalizedImage", null);
				}
			}
		} catch (XMLSignatureException e) {
			throw new EsignFormatterException(
					"Error al construir el formato del documeto firmado", e);
		} catch (TransformerException e1) {
			throw new EsignFormatterException(
					"Error al construir los atributos firmados", e1);
		} catch (IOException e1) {
			logger21.debug("", e1);
			throw new EsignFormatterException(
					"Error al leer los datos a firmar", e1);
		} catch (Exception e1) {
			logger21.debug("", e1);
			throw new EsignFormatterException(
					"Error en el proceso de generacion de firma", e1);
		}
	}

	/**
	 * Builds an XPath that excludes the subtree of the envelope's first path step. For
	 * "/a:Env/b:Sig" the step is "a:Env" and the text is "not(ancestor-or-self::a:Env)". validate
	 * calls it only with a non-empty path, and an empty path gives the ds:Signature exclusion.
	 */
	private Element createEnvelopeXPath(String envelopePath) {
		Element xpath = document.createElementNS(
				"http://www.w3.org/2000/09/xmldsig#", "ds:XPath");
		String xpathExpression = envelopePath;
		Text text = null;
		if (!envelopePath.equals("")) {
			// se excluye el primer elemento de la ruta del envelope
			if (xpathExpression.charAt(0) == '/') {
				xpathExpression = xpathExpression.substring(1);
			}
			int iIndex = xpathExpression.indexOf('/');
			if (iIndex >= 0) {
				xpathExpression = xpathExpression.substring(0, iIndex);
			}
			text = document.createTextNode("not(ancestor-or-self::"
					+ xpathExpression + ")");
		} else {
			text = document
					.createTextNode("not(ancestor-or-self::ds:Signature)");
		}

		xpath.appendChild(text);
		return xpath;
	}

	/**
	 * Delegates to the signature's getSigHash with the given key. Any failure becomes an
	 * EsignFormatterException carrying the original message.
	 */
	private byte[] computeSignedInfoHash(Key key) {
		byte[] result = null;

		try {
			result = signature.getSigHash(key);
		} catch (Exception e) {
			throw new EsignFormatterException(
					"Error recuperando hash del Signed Info: " + e.getMessage(),
					e);
		}

		return result;
	}

	/**
	 * Despite the parameter name, a public key is what setPrivateKey passes here. The returned
	 * hash is what gets signed in the XADES_FS flow.
	 */
	@Override
	public final byte[] signWithKey(Key certificatePublicKey) {
		return computeSignedInfoHash(certificatePublicKey);
	}

	/**
	 * Adds the signer certificate and its RSA key value to KeyInfo and gives KeyInfo, the
	 * signature and SignedInfo matching Ids. A countersignature always references its KeyInfo. A
	 * new signature does so only when includeCertificate is set.
	 */
	@Override
	public final void checkCertificate() {
		PublicKey certificatePublicKey = request.signingCertificate
				.getPublicKey();
		RSAKeyValue rsaKeyValue = new RSAKeyValue(document,
				certificatePublicKey);
		if (request.signingCertificate != null) {
			if (request.isExplicitPolicy()) {
				// With a timestamp of 1700, for example, the Ids are "CounterSignature-1700",
				// "signingCertificate-1700" and "Signature-SignedInfo-1700".
				signature.setId("CounterSignature-" + timestamp);
				signature.addKeyInfo(request.signingCertificate);
				signature.getKeyInfo().add(rsaKeyValue);
				signature.getKeyInfo().setId(
						"signingCertificate-" + timestamp);
				// This reference points at the KeyInfo Id set just above, so the certificate is
				// covered by the signature.
				signature.addDocument("#signingCertificate-" + timestamp);
				signature.getSignedInfo().setId(
						"Signature-SignedInfo-" + timestamp);
			} else {
				signature.setId("Signature-" + signatureCount);
				signature.addKeyInfo(request.signingCertificate);
				signature.getKeyInfo().add(rsaKeyValue);
				signature.getKeyInfo().setId(
						"signingCertificate-" + signatureCount);
				if (this.includeCertificate) {
					signature.addDocument("#signingCertificate-"
							+ signatureCount);
				}
				signature.getSignedInfo().setId(
						"Signature-SignedInfo-" + signatureCount);
			}
		}
	}

	@Override
	public final void setPrivateKey(PrivateKey key) {
		// For XADES_FS the SignedInfo hash is signed here with SHA256withRSA. The current XML is
		// written to the repository path, and that file plus the raw signature bytes are passed to
		// DocumentSigner.signWithFormat.
		if (request.getFormat().equals("XADES_FS")) {
			try {
				Signature signature1 = Signature.getInstance("SHA256withRSA");
				signature1.initSign(key);
				byte[] bt = signWithKey(request.signingCertificate
						.getPublicKey());
				signature1.update(bt);
				byte[] bs = signature1.sign();

				request.setDocumentPath(getDestinationPath());
				FileUtils.writeBytes(request.getRepositoryPath(),
						getXmlBytes());
				DocumentSigner.signWithFormat(request.getRepositoryPath(), bs,
						true, null, "XADES_FS", request.getSignatureLevel(),
						request.getCommitmentVersion(),
						request.hasTextSignatureFlag(),
						request.getTextSignature(),
						request.getTextSignatureName(),
						request.getTextSignatureLocation(),
						request.getExternalSignature(),
						request.getTimestampPolicy(),
						request.getTimestampUrl(),
						request.isSecondaryCheck(),
						new ArrayList(request.getSignatureCertificates()),
						new ArrayList(request.getSignatureRoles()), 0, false);
			} catch (EsignFormatterException ex) {
				logger21.debug("[Sign]Error al firmar el documento Xades.", ex);
				throw ex;
			} catch (Exception ex) {
				logger21.debug("[Sign]Error al firmar el documento Xades.", ex);
				throw new EsignFormatterException(
						"[Sign]Error al firmar el documento Xades.", ex);
			}
		} else {
			try {
				boolean addDesktopFlag = request.hasTextSignatureFlag();
				if (!promoted) {
					// This normal path signs with XMLSignature, which computes the reference
					// digests and the signature value.
					signature.sign(key);
				} else {
					// A promoted document is not re-signed. The original content is parsed again
					// and wrapped so the formatter can add the archive level, and the desktop flag
					// is turned off.
					addDesktopFlag = false;
					DocumentBuilderFactory rldf;
					rldf = DocumentBuilderFactory.newInstance();
					rldf.setNamespaceAware(true);
					rldf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					rldf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					DocumentBuilder rldf3 = rldf.newDocumentBuilder();

					Document doc = rldf3.parse(new ByteArrayInputStream(request
							.getSignatureObject(0).getContent()));
					signature = new XMLSignature(doc, "#",
							"http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
				}

				// Seleccionamos la versión
				if (request.getCommitmentVersion() == null) {
					formatter = new XadesA(signature.getDocument());
				} else if (request.getCommitmentVersion().equals("")) {
					formatter = new XadesA(signature.getDocument());
				} else if (request.getCommitmentVersion() != null
						&& !request.getCommitmentVersion().equals("")
						&& request.getCommitmentVersion().equals(
								"Xadesv122")) {
					formatter = new XadesFormatter2(signature.getDocument());
				} else if (request.getCommitmentVersion() != null
						&& !request.getCommitmentVersion().equals("")
						&& request.getCommitmentVersion().equals(
								"Xadesv132")) {
					// El formateador de la v1.3.2 es el mismo que el de la
					// a
					formatter = new XadesA(signature.getDocument());
				} else {
					throw new EsignFormatterException(
							"[XadesFormatterDet] version de Xades : "
									+ request.getCommitmentVersion()
									+ " no soportada.");
				}

				if (promoted) {
					formatter.setEnabled(true);
				}
				// Without a policy, signatureCount is never counted and stays 0, so both choices
				// agree there. With a policy it matches the Ids given in checkCertificate.
				int sigId = request.hasPolicy() ? signatureCount : 0;
				formatter.addSignatureValueId(sigId);
				formatter.applySignatureFormat(request.getSignatureLevel(),
						addDesktopFlag, request.getTextSignature(),
						request.getTextSignatureName(),
						request.getTextSignatureLocation(),
						request.getExternalSignature(),
						request.getTimestampPolicy(),
						request.getTimestampUrl(), request.signingCertificate,
						new ArrayList(request.getSignatureCertificates()),
						new ArrayList(request.getSignatureRoles()), null,
						false, null, sigId);

				// The formatter's document replaces the field, so getXmlBytes serializes the
				// result including the unsigned properties.
				document = formatter.getDocument();

			} catch (TransformerException e) {
				logger21.fatal("[sign]Error al firmar el documento", e);
				throw new EsignFormatterException(
						"Error al firmar el documento", e);
			} catch (XMLSignatureException e) {
				logger21.fatal("[sign]Error al firmar el documento", e);
				throw new EsignFormatterException(
						"Error al firmar el documento", e);
			} catch (TimestampException e) {
				// A timestamp failure keeps its translated error code in the wrapping exception.
				throw new EsignFormatterException(
						"Error, no se ha podido aplicar el sellado de tiempo.",
						e.translateError(), e);
			} catch (Exception e) {
				logger21.debug("Error al firmar el documento", e);
				throw new EsignFormatterException(
						"Error al firmar el documento", e);
			}
		}

	}

	@Override
	public final void signContent(byte[] bytes, String string, boolean bln,
			String string1, String string2, String string3, byte[] bytes1,
			String string4, String string5, boolean bln1) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public final void signWithCertificateOptions(byte[] bytes, String string,
			String string1, boolean bln, String string2, String string3,
			String string4, byte[] bytes1, String string5, String string6,
			boolean bln1, X509Certificate x509Cert, List list, List list1,
			int i) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public final byte[] getXmlBytes() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Serializes whatever document is current. The third argument asks Apache XML Security to
		// write the XML preamble.
		XMLUtils.outputDOM(document, baos, true);
		byte xmlBytes[] = baos.toByteArray();
		return xmlBytes;
	}

	/**
	 * Añade la firma al documento en el Path correspondiente
	 */
	private void appendSignatureEnveloped() {
		// Places the signature at the configured signature path, then below any envelope path.
		Element docElement = null;
		Element signNode = null;
		Element signatureValue = null;
		Element node = document.getDocumentElement();
		try {
			// The signature path is evaluated as XPath relative to the root element.
			signNode = (Element) XPathAPI.selectSingleNode(node,
					request.getSignaturePath());
			if (signNode == null) {
				// comprobamos que el nodo especificado no es el raíz
				if (node.getNodeName().equals(
						request.getSignaturePath().replaceAll("/", ""))) {
					signNode = (Element) XPathAPI.selectSingleNode(node, ".");
				} else {
					// comprobamos que el nodo especificado corresponde al nodo
					// raíz ignorando el namespace prefix

					int startPrefix = node.getNodeName().indexOf(58);
					String auxPath = request.getSignaturePath().replaceAll("/",
							"");
					if (startPrefix > 0) {
						int auxPathPrefix = auxPath.indexOf(58);
						if (auxPathPrefix > 0) {
							auxPath = auxPath.substring(auxPathPrefix + 1,
									auxPath.length());
						}
						if (node.getNodeName()
								.substring(startPrefix + 1,
										node.getNodeName().length())
								.equals(auxPath)) {
							signNode = (Element) XPathAPI.selectSingleNode(
									node, ".");
						}
					}
				}
			}
		} catch (Exception e) {
			logger21.error(
					"[appendSignatureEnveloped] Error encontrando nodo donde añadir la firma.",
					e);
		}

		if (request.getSignatureValueNode() != null) {
			try {
				signatureValue = (Element) XPathAPI.selectSingleNode(node,
						request.getSignatureValueNode());
				if (signatureValue != null) {
					// The signature-value node receives a pointer to this signature's Id, for
					// example "#Signature-2".
					signatureValue.setTextContent("#"
							+ signature.getId());
				}
			} catch (Exception e) {
				logger21.error(
						"[appendSignatureEnveloped] Error encontrando al anadir referencia al nodo de firma.",
						e);
			}
		}

		if (signNode == null) {
			docElement = node;
			// If no target was found, each path segment is looked up below the previous element in
			// the policy URI namespace and created when absent.
			String path[] = request.getSignaturePath().split("/");
			for (int i = 0; i < path.length; i++) {
				if (!path[i].equals("")) {
					docElement = findOrCreateElement(docElement, path[i],
							request.getPolicyUri(), false);
				}
			}
		} else {
			docElement = signNode;
		}
		if (request.getEnvelopePath() != null) {
			String path[] = request.getEnvelopePath().split("/");
			for (int i = 0; i < path.length; i++) {
				if (!path[i].equals("")) {
					// Envelope segments are always created anew, so each call adds a fresh
					// envelope chain.
					docElement = findOrCreateElement(docElement, path[i],
							request.getPolicyUri(), true);
				}
			}
		}
		docElement.appendChild(signature.getElement());
	}

	/**
	 * In lookup mode the search covers all descendants, not only direct children, and uses the
	 * local part after ':' as returned by TextUtils.substringAfter. The first match in document
	 * order is reused.
	 */
	private Element findOrCreateElement(Element signatureNode,
			String elementName, String xmlnsAtt, boolean createNew) {
		NodeList nlElement = null;
		Element nsElement = null;
		if (!createNew) {
			nlElement = signatureNode.getElementsByTagNameNS(xmlnsAtt,
					TextUtils.substringAfter(elementName, ":"));
		}
		if (createNew || nlElement.getLength() == 0) {
			nsElement = document.createElementNS(xmlnsAtt,
					elementName);
			signatureNode.appendChild(nsElement);
		} else {
			nsElement = (Element) nlElement.item(0);
		}
		return nsElement;
	}

	/**
	 * Returns the raw signature value bytes. Calling it before a signature object exists throws.
	 */
	@Override
	public final byte[] getSignedContent() {
		byte[] returnbytes = null;
		try {
			if (signature == null) {
				throw new EsignFormatterException(
						"No se ha firmado todavoa el documento");
			}
			returnbytes = signature.getSignatureValue();
		} catch (Exception e) {
			logger21.trace("No se ha devuelto un valor para la firma.", e);
			throw new EsignFormatterException(
					"No se ha firmado todavoa el documento", e);
		}
		return returnbytes;
	}

	@Override
	public final void signWithCertificate(byte[] bytes, String string,
			String string1, boolean bln, String string2, String string3,
			String string4, byte[] bytes1, String string5, String string6,
			X509Certificate x509Cert, List list, List list1, int i) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Promotion applies only when ES-A is requested and the first object already holds a signature
	 * whose getPolicyUrl reads "ES-XL" or "ES-A". Unsigned input or any error gives false.
	 */
	private boolean isAlreadyXadesA() {
		boolean promoted = false;

		try {
			// Si se ha seleccionado firma ES-A
			// se comprueba si también se debe promocionar
			boolean promote = request.getSignatureLevel().equals("ES-A");
			if (promote) {
				int level = 0;

				// Se recupera el formateador para la firma
				AbstractSignatureVerifier formatterV = FormatterFactory
						.getFormatter(request.getSignatureObject(0).getContent());
				// Se comprueba si está firmado
				if (formatterV != null) {
					// Se carga la información relativa a la firma
					formatterV.loadSignature(request.getSignatureObject(0)
							.getContent());

					// Se comprueba el nivel del documento
					if (formatterV.getPolicyUrl().equals("ES-XL")
							|| formatterV.getPolicyUrl().equals("ES-A")) {
						level = 1;
					}
				} else {
					logger21.info("[promote2XAdESA] el fichero no esta firmado.");
				}

				promoted = (level != 0);
			}
		} catch (Exception e) {
			logger21.debug("[XadesFormatter] [promote2XAdESA] Error", e);
		}

		return promoted;
	}

	/**
	 * Devuelve las uri a la cadena de certificación
	 * 
	 * @param uris
	 *            de los certificados
	 * @param alwaysInclude
	 *            comprueba que las uri se puedan resolver
	 * @param storeInRepo
	 *            guarda los certificados en las rutas de las uri
	 * @param docHomepath
	 *            ruta del documento
	 * @param signerChain
	 *            cadena de certificados del firmante
	 * @return lista de URI's
	 */
	private static String[] resolveCertificateChainUris(URI uris[],
			boolean alwaysInclude, boolean storeInRepo, String docHomepath,
			X509Certificate signerChain[]) throws Exception {
		String certsUris[] = null;
		try {
			URI dbaseUri = null;
			// An existing file gives its parent directory as base. Any other non-empty path is
			// used as a directory, and an empty path falls back to the default directory.
			if (docHomepath != null && !docHomepath.equals("")) {
				if (new File(docHomepath).isFile()) {
					dbaseUri = new File(docHomepath).getParentFile().toURI();
				} else {
					dbaseUri = new File(docHomepath).toURI();
				}
			} else {
				dbaseUri = new File(FileUtils.getDefaultDirectory()).toURI();
			}

			if (uris != null && uris.length > 0) {
				certsUris = new String[uris.length];
				for (int i = 0; i < uris.length; i++) {
					// Resolver URI
					if (uris[i] != null) {
						// A null URI stays null in the result and only logs a warning.
						certsUris[i] = uris[i].toString();

						// Persistir certificados cuando almacenando en el docHomepath
						if (storeInRepo && dbaseUri.getScheme() != null && dbaseUri.getScheme()
								.equals(UriResolver.fileScheme)) {
							if (uris[i].isAbsolute()) {
								FileUtils.writeBytes(UriResolver
										.toLocalPath(uris[i].toString()),
										signerChain[i].getEncoded());
							} else {
								// Relative URIs are placed under the directory from
								// resolveBaseDir. For "/data/doc.xml" and "certs/c0.cer" the DER
								// bytes go to "/data/certs/c0.cer", with missing directories
								// created.
								String uriToResolve = resolveBaseDir(docHomepath)
										.concat(File.separator).concat(uris[i].toString());
								new File(uriToResolve).getParentFile().mkdirs();
								FileUtils.writeBytes(uriToResolve,
										signerChain[i].getEncoded());
							}
						}
						// When checking is required, every URI, absolute or resolved against the
						// base directory, must resolve or the whole call fails.
						if (alwaysInclude) {
							if (uris[i].isAbsolute()) {
								if (!UriResolver.canResolve(uris[i])) {
									throw new Exception(
											"[getCertificateChainURI] Error, la uri a resolver no existe.");
								}
							} else {
								String uriToResolve = resolveBaseDir(docHomepath)
										.concat(File.separator).concat(uris[i].toString());

								if (!UriResolver
										.canResolve(new File(uriToResolve).toURI())) {
									throw new Exception(
											"[getCertificateChainURI] Error, la uri a resolver no existe.");
								}
							}
						}
					} else {
						logger21.warn("[getCertificateChainURI] Error, la uri a comprobar es nula. Comprobar a false");
					}
				}
			} else if (alwaysInclude) {
				// No URIs is an error only when checking is required. Otherwise null is returned.
				throw new Exception(
						"[getCertificateChainURI] Error, URI's a comprobar nulas.");
			}
		} catch (Exception e) {
			logger21.error("[getCertificateChainURI] Error recuperando cadena de certificacion "
					+ e.getMessage());
			// The error is logged with its message and rethrown unchanged.
			throw e;
		}
		return certsUris;
	}

	/**
	 * Gives the parent of the given path. A null or empty path, or one with no parent, falls back
	 * to the default directory.
	 */
	private static String resolveBaseDir(String docHomepath) {
		String base = null;
		if (docHomepath != null && !docHomepath.equals("")) {
			base = new File(docHomepath).getParent();
		}
		return base != null ? base : new File(
				FileUtils.getDefaultDirectory()).getPath();
	}
}
