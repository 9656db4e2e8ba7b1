/*
 * Adds XAdES archive time stamps to signed XML files and reads the latest certificate expiry from
 * the time stamps a signature already holds. To stamp a file, addArchiveTimeStampImpl parses it
 * and, for each ds:Signature, finds the XAdES namespace and prefix. It concatenates canonicalized
 * signature parts via getCanonicalizedBytes, sends them to a time-stamp server through
 * TSPGenerator, and appends the result as a new ArchiveTimeStamp via insertArchiveTimeStampNode
 * before writing the tree to the destination path. The helpers share one parsed Document, so an
 * element inserted for one signature is already in place when the next signature's bytes are
 * gathered. The three instance flags are copied only into the TSPVerify used by
 * getTimeStampCertificateExpiration; the static stamping path ignores them.
 */
package com.valnomex.esigna.crypto.signature.xades;

import com.valnomex.esigna.api.util.Base64Improved;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.tsp.TSPGenerator;
import com.valnomex.esigna.crypto.tsp.TSPVerify;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathVariableResolver;

import org.apache.xml.security.Init;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.utils.XMLUtils;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XadesArchiveTSUtil {

	/**
	 * When true, TSPVerify also checks revocation data while decoding each time stamp; default
	 * false.
	 */
	protected boolean verifyRevocationInfo = false;

	protected boolean verifyCertificateChainForRevInfo = false;

	/**
	 * Default true, so the stamp signer's certificate chain is checked unless a caller turns it
	 * off before reading expirations.
	 */
	protected boolean verifyCertificateChain = true;

	private static final LogToolbox log = LogToolbox.createLogInstance(XadesArchiveTSUtil.class.getName());

	static {
		// Inicializamos la libreria de apache para asegurarnos que está y se puede usar internamente
		Init.init();
	}

	/**
	 * Metodo que devuelve la fecha de caducidad mas lejana de los certificados de los sellos de tiempo de la firma
	 * 
	 * @param filepath Fichero que contiene la firma
	 * @return Fecha de caducidad mas tardia de los sellos, o null si no se ha podido obtener
	 */
	public Date getTimeStampCertificateExpiration(String filepath) {
		XPath xpath = null;
		XPathFactory xpathFactory = null;
		XPathExpression expr = null;
		Document doc = null;
		Base64Improved b64 = null;
		NodeList nl = null;
		Date caducidadMaxima = null;
		TSPVerify tspVerify = null;
		try {
			xpathFactory = XPathFactory.newInstance();
			xpath = xpathFactory.newXPath();
			// Uses local-name() tests so the match works whatever prefix the file binds to the
			// XAdES namespace.
			expr = xpath.compile("//*[local-name()='ArchiveTimeStamp']/*[local-name()='EncapsulatedTimeStamp']");
			// loadDocument returns null on any read or parse error, and the method then returns
			// null without logging anything further here.
			doc = loadDocument(filepath);
			if (doc != null) {
				b64 = new Base64Improved();
				// The verifier is configured once and re-initialised for each token, so all tokens
				// are checked with the same flag set.
				tspVerify = new TSPVerify();
				tspVerify.setVerifyRevocationInfo(verifyRevocationInfo);
				tspVerify.setVerifyCertificateChainForRevInfo(verifyCertificateChainForRevInfo);
				tspVerify.setVerifyCertificateChain(verifyCertificateChain);
				// Tokens under an ArchiveTimeStamp take priority: if at least one exists, other
				// EncapsulatedTimeStamp elements such as signature time stamps are ignored.
				nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
				if (nl != null && nl.getLength() > 0) {
					log.info("[XadesArchiveTSUtil] [getTimeStampCertificateExpiration] Se trata de un fichero XAdES-A");
					for (int i = 0; i < nl.getLength(); i++) {
						// The element text is the base64 DER time-stamp token; its signer
						// certificate's notAfter is the candidate date.
						tspVerify.init(b64.decode(nl.item(i).getTextContent().getBytes()));
						Date cad = tspVerify.getSigInfo().getCertificate().getNotAfter();
						// Running maximum: the first date seeds it, and each later date replaces
						// it only if strictly later, e.g. dates 2, 5, 3 leave 5.
						if (caducidadMaxima == null) {
							caducidadMaxima = cad;
						}
						if (caducidadMaxima.before(cad)) {
							caducidadMaxima = cad;
						}
					}
					if (caducidadMaxima != null) {
						log.info(new StringBuilder("[XadesArchiveTSUtil] [getTimeStampCertificateExpiration] Fecha obtenida del ultimo resellado (ArchiveTimeStamp) ").append(caducidadMaxima).toString());
					}
				} else {
					// Fallback for files with no archive stamp: every EncapsulatedTimeStamp
					// anywhere in the document is considered.
					expr = xpath.compile("//*[local-name()='EncapsulatedTimeStamp']");
					nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
					if (nl != null && nl.getLength() != 0) {
						for (int i = 0; i < nl.getLength(); i++) {
							tspVerify.init(b64.decode(nl.item(i).getTextContent().getBytes()));
							Date cad = tspVerify.getSigInfo().getCertificate().getNotAfter();
							if (caducidadMaxima == null) {
								caducidadMaxima = cad;
							}
							if (caducidadMaxima.before(cad)) {
								caducidadMaxima = cad;
							}
						}
						if (caducidadMaxima != null) {
							log.info(new StringBuilder("[XadesArchiveTSUtil] [getTimeStampCertificateExpiration] Fecha obtenida del ultimo sello valido: ").append(caducidadMaxima).toString());
						}
					}
				}
			}
		} catch (Exception e) {
			// An exception ends the scan, but the latest date found before the failure is still
			// returned; null if it failed on the first token.
			log.error("[XadesArchiveTSUtil] [getTimeStampCertificateExpiration] Error al obtener la fecha de caducidad mas cercana ", e);
		}
		return caducidadMaxima;
	}

	/**
	 * Anade un ArchiveTimeStamp si cumple los requisitos:
	 * 
	 * Si ya tiene un ArchiveTimeStamp lo ańade al existente
	 * 
	 * EXCEPCIONES CONTROLADAS: Se capturan todas la nexcepciones y se loguean
	 * 
	 * @param filePathSrc
	 * @param filePathDst
	 * @param tspServerUrl
	 * @param tspPolicy
	 */
	public static void addArchiveTimeStamp(String filePathSrc, String filePathDst, String tspServerUrl, String tspPolicy, String tspCertAlias, byte[] tspCert, String tspUser, String tspPassword, String tspProxyUrl) {
		// Plain variant of the call; the connection to the time-stamp server is made with tls set
		// to false.
		addArchiveTimeStampImpl(filePathSrc, filePathDst, tspServerUrl, tspPolicy, tspCertAlias, tspCert, tspUser, tspPassword, tspProxyUrl, false);
	}

	/**
	 * Anade un ArchiveTimeStamp si cumple los requisitos:
	 * 
	 * Si ya tiene un ArchiveTimeStamp lo ańade al existente
	 * 
	 * EXCEPCIONES CONTROLADAS: Se capturan todas la nexcepciones y se loguean
	 * 
	 * @param filePathSrc
	 * @param filePathDst
	 * @param tspServerUrl
	 * @param tspPolicy
	 */
	public static void addArchiveTimeStamp(String filePathSrc, String filePathDst, String tspServerUrl, String tspPolicy, String tspCertAlias, byte[] tspCert, String tspUser, String tspPassword, String tspProxyUrl, boolean tls) {
		addArchiveTimeStampImpl(filePathSrc, filePathDst, tspServerUrl, tspPolicy, tspCertAlias, tspCert, tspUser, tspPassword, tspProxyUrl, tls);
	}

	/**
	 * Anade un ArchiveTimeStamp si cumple los requisitos:
	 * 
	 * Si ya tiene un ArchiveTimeStamp lo ańade al existente
	 * 
	 * EXCEPCIONES CONTROLADAS: Se capturan todas la nexcepciones y se loguean
	 * 
	 * @param filePathSrc fichero a sellar
	 * @param filePathDst fichero con el sello de tiempo a sellar
	 * @param tspServerUrl url del servidor de sellado de tiempo
	 * @param tspPolicy politica del servidor de sellado de tiempo
	 * @param tspCertAlias alias del certificado con el que firma el servidor de TS
	 * @param tspCert certificado con el que firma el servidor de TS
	 */
	protected static void addArchiveTimeStampImpl(String filePathSrc, String filePathDst, String tspServerUrl, String tspPolicy, String tspCertAlias, byte[] tspCert, String tspUser, String tspPassword, String tspProxyUrl, boolean tls) {
		// Verificamos si el fichero tiene una o mas firmas
		// Se criba por el contenido de los nodos <ds:Signature> del XML
		Document doc = null;
		NodeList signatures = null;
		XMLSignature signature = null;
		Node xadesNamespaceNode = null;
		String xadesNodeValue = null;
		String xadesPrefix = null;
		TSPGenerator tspGenerator = null;
		byte[] bytesSignatureCanonicalized = null;
		byte[] digestedBytes = null;
		String base64Digest = null;
		List includeUris = null;
		try {
			// If parsing fails doc is null, the next call throws, and the catch below logs it; no
			// destination file is written.
			doc = loadDocument(filePathSrc);
			// Only elements in the XML-DSig namespace count; a Signature element in another
			// namespace is not stamped.
			signatures = doc.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature");

			for (int i = 0; i < signatures.getLength(); i++) {
				// Obtenemos el nodo de firma, lo aplicamos sobre el documento
				// para que la signature se encargue de hacer la resolucion de
				// los nodos
				signature = new XMLSignature(((Element) signatures.item(i)), "./");
				log.info(new StringBuilder("[XadesArchiveTSUtil] [addArchiveTimeStamp] Aplicando sellado a la firma ").append(signature.getId()).toString());

				// Recogemos el namespace de xades
				xadesNamespaceNode = findXadesNamespaceNode(signature.getDocument());
				// The namespace node's local name is the bound prefix, e.g. xmlns:xades gives
				// "xades", reused for every new element.
				xadesPrefix = xadesNamespaceNode.getLocalName();
				// For XAdES 1.2.2 the code builds an explicit list of Include URIs; the 1.3.2 and
				// 1.4.1 namespaces skip that step.
				xadesNodeValue = xadesNamespaceNode.getNodeValue();

				// En el caso de xades-v1.2.2 tenemos que recoger las includes
				// de todas las referencias
				if (xadesNodeValue.equals("http://uri.etsi.org/01903/v1.2.2#")) {
					// Nos desplazamos por el doc recogiendo todo lo que sean
					// referencias
					includeUris = collectSignatureReferences(signature.getDocument());
				}

				// Recoger los bytes de la canonicalizacion sobre los datos que
				// vamos a sellar
				bytesSignatureCanonicalized = getCanonicalizedBytes(signature);

				// Genera el sello de tiempo y lo inserta
				tspGenerator = new TSPGenerator(tspServerUrl, TSPAlgorithms.SHA256.getId(), tspCert, tspUser, tspPassword, tspProxyUrl, tls);
				// The canonicalized bytes are sent to the server with SHA-256 as the hash
				// algorithm; the returned bytes are what gets embedded as the token.
				digestedBytes = tspGenerator.generateDigesting(bytesSignatureCanonicalized);
				base64Digest = Conversions.bytesToBase64(digestedBytes);
				// Line breaks are removed so the base64 text is a single line inside
				// EncapsulatedTimeStamp.
				base64Digest = base64Digest.replaceAll("\r\n", "");
				// The insertion reuses the canonicalization method of the signature's own
				// SignedInfo, so the declared method matches the one used to build the stamped
				// bytes.
				insertArchiveTimeStampNode(signature, base64Digest, xadesNodeValue, xadesPrefix, findXmlDsigPrefix(signature.getDocument()), signature.getSignedInfo().getCanonicalizationMethodURI(), includeUris);
			}

			// Escribir el fichero de destino
			Document signedDocument = signature.getDocument();
			// Writes the tree that received all insertions; with no Signature elements signature
			// is still null here, so this throws and nothing is written.
			try (FileOutputStream out = new FileOutputStream(filePathDst)) {
				XMLUtils.outputDOM(signedDocument, out);
			}
		} catch (Exception e) {
			// Every failure in this flow is only logged; callers get no exception or status and
			// must check the destination file.
			log.error("[XadesArchiveTSUtil] [addArchiveTimeStamp] Error al aplicar el sello de tiempo archivado ", e);
		}
	}

	/**
	 * Parses a file into a namespace-aware DOM with external entities and external DTD loading
	 * switched off, returning null on any failure.
	 */
	private static Document loadDocument(String filePathSrc) {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is required for getElementsByTagNameNS and for namespace:: XPath
		// axes to see the declarations.
		dbf.setNamespaceAware(true);
		try (FileInputStream in = new FileInputStream(filePathSrc)) {
			// Sin entidades ni DTD externos
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Disabling external parameter entities and external DTD loading keeps parsing from
			// fetching outside resources named in the file.
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			doc = dbf.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			log.error("[XadesArchiveTSUtil] [getDocument] No se ha podido parsear el fichero firmado ", e);
		}
		return doc;
	}

	/**
	 * Builds the Include URI list for XAdES 1.2.2: every Reference URI as written, then "#"+Id of
	 * the signature parts and unsigned properties, then any unreferenced ds:Object.
	 */
	private static List collectSignatureReferences(Document doc) {
		List includeUris = null;
		XPath xpath = null;
		XPathFactory xpathFactory = null;
		XPathExpression expr = null;
		Node node = null;
		NodeList nl = null;
		NodeList references = null;
		try {
			xpathFactory = XPathFactory.newInstance();
			xpath = xpathFactory.newXPath();

			includeUris = new ArrayList();

			// Nos desplazamos por el doc recogiendo todo lo que sean
			// referencias

			expr = xpath.compile("//*[local-name()='Reference']");
			// The Reference list is kept because the Object step at the end checks Object Ids
			// against these URIs.
			references = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);

			for (int i = 0; i < references.getLength(); i++) {
				// Reads the URI attribute of each Reference and stores it as written, so "" or a
				// file name is kept unchanged.
				node = references.item(i).getAttributes().getNamedItem("URI");
				String value = node.getNodeValue();
				if (value != null) {
					includeUris.add(value);
				}
			}

			expr = xpath.compile("//*[local-name()='SignedInfo']");
			// SignedInfo, SignatureValue, KeyInfo, CertificateValues and RevocationValues are
			// taken from the first match in document order and must carry an Id, or the method
			// stops at that point.
			node = ((NodeList) expr.evaluate(doc, XPathConstants.NODESET)).item(0);
			node = node.getAttributes().getNamedItem("Id");
			includeUris.add("#".concat(node.getNodeValue()));

			expr = xpath.compile("//*[local-name()='SignatureValue']");
			node = ((NodeList) expr.evaluate(doc, XPathConstants.NODESET)).item(0);
			node = node.getAttributes().getNamedItem("Id");
			includeUris.add("#".concat(node.getNodeValue()));

			expr = xpath.compile("//*[local-name()='KeyInfo']");
			node = ((NodeList) expr.evaluate(doc, XPathConstants.NODESET)).item(0);
			node = node.getAttributes().getNamedItem("Id");
			includeUris.add("#".concat(node.getNodeValue()));

			expr = xpath.compile("//*[local-name()='SignatureTimeStamp']");
			nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);

			// Every SignatureTimeStamp, and in the next loop every CounterSignature, contributes
			// its Id.
			for (int i = 0; i < nl.getLength(); i++) {
				node = nl.item(i);
				node = node.getAttributes().getNamedItem("Id");
				String value = node.getNodeValue();
				if (value != null) {
					includeUris.add("#".concat(value));
				}
			}

			expr = xpath.compile("//*[local-name()='CounterSignature']");
			nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);

			for (int i = 0; i < nl.getLength(); i++) {
				node = nl.item(i);
				node = node.getAttributes().getNamedItem("Id");
				String value = node.getNodeValue();
				if (value != null) {
					includeUris.add("#".concat(value));
				}
			}

			expr = xpath.compile("//*[local-name()='CompleteCertificateRefs']");
			nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			// The four reference-type properties are added only when exactly one exists in the
			// document; zero or several are skipped.
			if (nl.getLength() == 1) {
				includeUris.add("#".concat(nl.item(0).getAttributes().getNamedItem("Id").getNodeValue()));
			}

			expr = xpath.compile("//*[local-name()='CompleteRevocationRefs']");
			nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			if (nl.getLength() == 1) {
				includeUris.add("#".concat(nl.item(0).getAttributes().getNamedItem("Id").getNodeValue()));
			}

			expr = xpath.compile("//*[local-name()='AttributeCertificateRefs']");
			nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			if (nl.getLength() == 1) {
				includeUris.add("#".concat(nl.item(0).getAttributes().getNamedItem("Id").getNodeValue()));
			}

			expr = xpath.compile("//*[local-name()='AttributeRevocationRefs']");
			nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			if (nl.getLength() == 1) {
				includeUris.add("#".concat(nl.item(0).getAttributes().getNamedItem("Id").getNodeValue()));
			}

			expr = xpath.compile("//*[local-name()='CertificateValues']");
			node = ((NodeList) expr.evaluate(doc, XPathConstants.NODESET)).item(0);
			node = node.getAttributes().getNamedItem("Id");
			includeUris.add("#".concat(node.getNodeValue()));

			expr = xpath.compile("//*[local-name()='RevocationValues']");
			node = ((NodeList) expr.evaluate(doc, XPathConstants.NODESET)).item(0);
			node = node.getAttributes().getNamedItem("Id");
			includeUris.add("#".concat(node.getNodeValue()));

			expr = xpath.compile("//*[local-name()='SigAndRefsTimeStamp']");
			nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			// For SigAndRefsTimeStamp, RefsOnlyTimeStamp and ArchiveTimeStamp only the first
			// occurrence is listed, even if the file holds more.
			if (nl.getLength() > 0) {
				includeUris.add("#".concat(nl.item(0).getAttributes().getNamedItem("Id").getNodeValue()));
			}

			expr = xpath.compile("//*[local-name()='RefsOnlyTimeStamp']");
			nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			if (nl.getLength() > 0) {
				includeUris.add("#".concat(nl.item(0).getAttributes().getNamedItem("Id").getNodeValue()));
			}

			expr = xpath.compile("//*[local-name()='ArchiveTimeStamp']");
			nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			if (nl.getLength() > 0) {
				includeUris.add("#".concat(nl.item(0).getAttributes().getNamedItem("Id").getNodeValue()));
			}

			// Nos desplazamos por el doc recogiendo todo lo que sean objects
			// desligados
			boolean encontrado = false;
			// Adds Objects that no Reference points to: with a Reference URI "#obj-1", Object
			// "obj-1" is skipped and Object "obj-2" gives "#obj-2".
			expr = xpath.compile("//*[local-name()='Object']");
			nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			for (int i = 0; i < nl.getLength(); i++) {
				encontrado = true;
				if (nl.item(i).getAttributes().getNamedItem("Id") != null) {
					String currentId = nl.item(i).getAttributes().getNamedItem("Id").getNodeValue();
					for (int j = 0; j < references.getLength(); j++) {
						String uri = references.item(j).getAttributes().getNamedItem("URI").getNodeValue();
						// substring(1) drops the leading '#'; a non-empty URI without '#' loses
						// its first character in this comparison.
						if (uri != null && uri.length() > 0 && uri.substring(1).equals(currentId)) {
							encontrado = false;
							break;
						}
					}
					if (encontrado) {
						includeUris.add("#".concat(currentId));
					}
				}
			}
		} catch (Exception e) {
			// Returns the list as built so far, so a failure partway leaves a shorter Include list
			// rather than null.
			log.error("[XadesArchiveTSUtil] [applyArchiveTimeStamp] No se ha podido aplicar el sellado de tiempo a la firma  ", e);
		}
		return includeUris;
	}

	/**
	 * Scans every in-scope namespace node in the document and keeps the last one bound to one of
	 * the three XAdES URIs; null if none.
	 */
	private static Node findXadesNamespaceNode(Document doc) {
		XPath xpath = null;
		XPathFactory xpathFactory = null;
		XPathExpression expr = null;
		Node nodeXades = null;
		NodeList nl = null;
		String xadesNamespaceUri = null;
		try {
			xpathFactory = XPathFactory.newInstance();
			xpath = xpathFactory.newXPath();

			// Buscamos los nodos que correspoden a los namespaces
			expr = xpath.compile("//namespace::*");
			// //namespace::* yields one node per element for each declaration in scope, so the
			// same binding appears many times and the last match wins.
			nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			for (int i = 0; i < nl.getLength(); i++) {
				xadesNamespaceUri = nl.item(i).getNodeValue();
				if (xadesNamespaceUri.equals("http://uri.etsi.org/01903/v1.2.2#") || xadesNamespaceUri.equals("http://uri.etsi.org/01903/v1.3.2#") || xadesNamespaceUri.equals("http://uri.etsi.org/01903/v1.4.1#")) {
					nodeXades = nl.item(i);
				}
			}
		} catch (Exception e) {
			log.error("[XadesArchiveTSUtil] [getXadesVersion] Error al recoger la version de XAdES", e);
		}
		return nodeXades;
	}

	/**
	 * Same namespace scan as findXadesNamespaceNode, returning the prefix bound to the XML-DSig
	 * namespace, or null when there is none.
	 */
	private static String findXmlDsigPrefix(Document doc) {
		XPath xpath = null;
		XPathFactory xpathFactory = null;
		XPathExpression expr = null;
		String xmldsigPrefix = null;
		NodeList nl = null;
		try {
			xpathFactory = XPathFactory.newInstance();
			xpath = xpathFactory.newXPath();

			// Buscamos los nodos que correspoden a los namespaces
			expr = xpath.compile("//namespace::*");
			nl = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
			for (int i = 0; i < nl.getLength(); i++) {
				String namespaceUri = nl.item(i).getNodeValue();
				if (namespaceUri.equals("http://www.w3.org/2000/09/xmldsig#")) {
					xmldsigPrefix = nl.item(i).getLocalName();
				}
			}
		} catch (Exception e) {
			log.error("[XadesArchiveTSUtil] [getXMLDSIGPrefix] Error al recoger la version de XAdES", e);
		}
		return xmldsigPrefix;
	}

	/**
	 * Concatenates the canonical bytes of the data to be archive-stamped in a fixed order: each
	 * Reference target, then SignedInfo, SignatureValue, KeyInfo, every unsigned property kind and
	 * every unreferenced Object.
	 */
	private static byte[] getCanonicalizedBytes(XMLSignature signature) {
		byte[] bytes = null;
		XPath xpath = null;
		XPathFactory xpathFactory = null;
		XPathExpression expr = null;
		Node node = null;
		NodeList nl = null;
		NodeList references = null;
		String refId = null;
		ByteArrayOutputStream baos = null;
		try {
			xpathFactory = XPathFactory.newInstance();
			xpath = xpathFactory.newXPath();

			// All elements are canonicalized with the algorithm declared in SignedInfo, not with
			// each Reference's own transforms, except the enveloped case below.
			String canonicalizationUri = signature.getSignedInfo().getCanonicalizationMethodURI();

			if (log.isDebugEnabled()) {
				log.debug(new StringBuilder("[XadesArchiveTSUtil] [getCanonicalization] Aplicando canonicalizacion ").append(canonicalizationUri).toString());
			}

			baos = new ByteArrayOutputStream();

			expr = xpath.compile("//*[local-name()='Reference']");
			// The query runs over the whole document, so with several signatures the References of
			// all of them are included, in document order.
			references = (NodeList) expr.evaluate(signature.getDocument(), XPathConstants.NODESET);

			for (int i = 0; i < references.getLength(); i++) {
				String value = references.item(i).getAttributes().getNamedItem("URI").getNodeValue();
				// referencia al propio documento (firma enveloped), se anade su contenido tras las transformaciones
				if (value != null && value.length() == 0) {
					for (int j = 0; j < signature.getSignedInfo().getLength(); j++) {
						if (signature.getSignedInfo().item(j).getElement() == references.item(i)) {
							baos.write(signature.getSignedInfo().getSignedContentItem(j));
						}
					}
				// referencia externa, se anade el contenido del fichero
				} else if (value != null && value.charAt(0) != '#') {
					// Any URI not starting with '#' is opened as a local file path, relative to
					// the working directory when not absolute, and its raw bytes are appended.
					byte[] referenceBytes = Conversions.getBytesFromFile(new File(value));
					baos.write(referenceBytes);
				} else if (value != null) {
					refId = value.substring(1);

					if (log.isDebugEnabled()) {
						log.debug(new StringBuilder("[XadesArchiveTSUtil] [getCanonicalization] Canonicalizando referencia con id : ").append(refId).toString());
					}

					// El id se pasa como variable de XPath, no concatenado en la expresion
					final String referencedId = refId;
					// The resolver returns the Id for whatever variable is asked for, which is
					// enough because the expression uses only $refId.
					xpath.setXPathVariableResolver(new XPathVariableResolver() {
						@Override
						public Object resolveVariable(QName variableName) {
							return referencedId;
						}
					});
					// Matches an Id attribute with no namespace on any element; the first match in
					// document order is used, and a missing target adds nothing.
					expr = xpath.compile("//*[@Id=$refId]");
					node = (Node) expr.evaluate(signature.getDocument(), XPathConstants.NODE);
					if (node != null) {
						byte[] referenceBytes = canonicalizeElement((Element) node, canonicalizationUri);
						baos.write(referenceBytes);
					}
				}
			}

			// rama SignedInfo
			expr = xpath.compile("//*[local-name()='SignedInfo']");
			// NODE evaluation returns the first match, so only the first SignedInfo,
			// SignatureValue and KeyInfo in the file are canonicalized.
			node = (Node) expr.evaluate(signature.getDocument(), XPathConstants.NODE);
			if (node != null) {
				byte[] referenceBytes = canonicalizeElement((Element) node, canonicalizationUri);
				baos.write(referenceBytes);
			}
			// valor SignatureValue
			expr = xpath.compile("//*[local-name()='SignatureValue']");
			node = (Node) expr.evaluate(signature.getDocument(), XPathConstants.NODE);
			if (node != null) {
				byte[] referenceBytes = canonicalizeElement((Element) node, canonicalizationUri);
				baos.write(referenceBytes);
			}
			// rama keyInfo
			expr = xpath.compile("//*[local-name()='KeyInfo']");
			node = (Node) expr.evaluate(signature.getDocument(), XPathConstants.NODE);
			if (node != null) {
				byte[] referenceBytes = canonicalizeElement((Element) node, canonicalizationUri);
				baos.write(referenceBytes);
			}

			// todo ello relativo a los timestamp previos de T de la firma
			expr = xpath.compile("//*[local-name()='SignatureTimeStamp']");
			nl = (NodeList) expr.evaluate(signature.getDocument(), XPathConstants.NODESET);
			// From here every occurrence of each property kind is appended, in the order the
			// queries run, then in document order within each kind.
			for (int i = 0; i < nl.getLength(); i++) {
				byte[] referenceBytes = canonicalizeElement((Element) nl.item(i), canonicalizationUri);
				baos.write(referenceBytes);
			}
			expr = xpath.compile("//*[local-name()='CounterSignature']");
			nl = (NodeList) expr.evaluate(signature.getDocument(), XPathConstants.NODESET);
			for (int i = 0; i < nl.getLength(); i++) {
				byte[] referenceBytes = canonicalizeElement((Element) nl.item(i), canonicalizationUri);
				baos.write(referenceBytes);
			}

			expr = xpath.compile("//*[local-name()='CompleteCertificateRefs']");
			nl = (NodeList) expr.evaluate(signature.getDocument(), XPathConstants.NODESET);
			for (int i = 0; i < nl.getLength(); i++) {
				byte[] referenceBytes = canonicalizeElement((Element) nl.item(i), canonicalizationUri);
				baos.write(referenceBytes);
			}
			expr = xpath.compile("//*[local-name()='CompleteRevocationRefs']");
			nl = (NodeList) expr.evaluate(signature.getDocument(), XPathConstants.NODESET);
			for (int i = 0; i < nl.getLength(); i++) {
				byte[] referenceBytes = canonicalizeElement((Element) nl.item(i), canonicalizationUri);
				baos.write(referenceBytes);
			}
			expr = xpath.compile("//*[local-name()='AttributeCertificateRefs']");
			nl = (NodeList) expr.evaluate(signature.getDocument(), XPathConstants.NODESET);
			for (int i = 0; i < nl.getLength(); i++) {
				byte[] referenceBytes = canonicalizeElement((Element) nl.item(i), canonicalizationUri);
				baos.write(referenceBytes);
			}
			expr = xpath.compile("//*[local-name()='AttributeRevocationRefs']");
			nl = (NodeList) expr.evaluate(signature.getDocument(), XPathConstants.NODESET);
			for (int i = 0; i < nl.getLength(); i++) {
				byte[] referenceBytes = canonicalizeElement((Element) nl.item(i), canonicalizationUri);
				baos.write(referenceBytes);
			}
			expr = xpath.compile("//*[local-name()='SigAndRefsTimeStamp']");
			nl = (NodeList) expr.evaluate(signature.getDocument(), XPathConstants.NODESET);
			for (int i = 0; i < nl.getLength(); i++) {
				byte[] referenceBytes = canonicalizeElement((Element) nl.item(i), canonicalizationUri);
				baos.write(referenceBytes);
			}

			expr = xpath.compile("//*[local-name()='RefsOnlyTimeStamp']");
			nl = (NodeList) expr.evaluate(signature.getDocument(), XPathConstants.NODESET);
			for (int i = 0; i < nl.getLength(); i++) {
				byte[] referenceBytes = canonicalizeElement((Element) nl.item(i), canonicalizationUri);
				baos.write(referenceBytes);
			}

			expr = xpath.compile("//*[local-name()='CertificateValues']");
			nl = (NodeList) expr.evaluate(signature.getDocument(), XPathConstants.NODESET);
			for (int i = 0; i < nl.getLength(); i++) {
				byte[] referenceBytes = canonicalizeElement((Element) nl.item(i), canonicalizationUri);
				baos.write(referenceBytes);
			}
			expr = xpath.compile("//*[local-name()='RevocationValues']");
			nl = (NodeList) expr.evaluate(signature.getDocument(), XPathConstants.NODESET);
			for (int i = 0; i < nl.getLength(); i++) {
				byte[] referenceBytes = canonicalizeElement((Element) nl.item(i), canonicalizationUri);
				baos.write(referenceBytes);
			}

			expr = xpath.compile("//*[local-name()='AttrAuthoritiesCertValues']");
			nl = (NodeList) expr.evaluate(signature.getDocument(), XPathConstants.NODESET);
			for (int i = 0; i < nl.getLength(); i++) {
				byte[] referenceBytes = canonicalizeElement((Element) nl.item(i), canonicalizationUri);
				baos.write(referenceBytes);
			}
			expr = xpath.compile("//*[local-name()='AttributeRevocationValues']");
			nl = (NodeList) expr.evaluate(signature.getDocument(), XPathConstants.NODESET);
			for (int i = 0; i < nl.getLength(); i++) {
				byte[] referenceBytes = canonicalizeElement((Element) nl.item(i), canonicalizationUri);
				baos.write(referenceBytes);
			}

			// Existing ArchiveTimeStamp elements are part of the bytes, so a new stamp also covers
			// all earlier ones, including any just inserted for another signature.
			expr = xpath.compile("//*[local-name()='ArchiveTimeStamp']");
			nl = (NodeList) expr.evaluate(signature.getDocument(), XPathConstants.NODESET);
			for (int i = 0; i < nl.getLength(); i++) {
				byte[] referenceBytes = canonicalizeElement((Element) nl.item(i), canonicalizationUri);
				baos.write(referenceBytes);
			}

			// Nos desplazamos por el doc recogiendo todo lo que sean objects
			// desligados
			boolean encontrado = false;
			// Same unreferenced-Object rule as collectSignatureReferences, so Objects already
			// covered through a Reference are not added twice.
			expr = xpath.compile("//*[local-name()='Object']");
			nl = (NodeList) expr.evaluate(signature.getDocument(), XPathConstants.NODESET);
			for (int i = 0; i < nl.getLength(); i++) {
				encontrado = true;
				if (nl.item(i).getAttributes().getNamedItem("Id") != null) {
					String currentId = nl.item(i).getAttributes().getNamedItem("Id").getNodeValue();
					for (int j = 0; j < references.getLength(); j++) {
						String uri = references.item(j).getAttributes().getNamedItem("URI").getNodeValue();
						if (uri != null && uri.length() > 0 && uri.substring(1).equals(currentId)) {
							encontrado = false;
							break;
						}
					}
					if (encontrado) {
						byte[] referenceBytes = canonicalizeElement((Element) nl.item(i), canonicalizationUri);
						baos.write(referenceBytes);
					}
				}
			}

			// Any failure, including a null from canonicalizeElement which makes write throw,
			// makes this method return null instead of partial bytes.
			bytes = baos.toByteArray();
		} catch (Exception e) {
			log.error("[XadesArchiveTSUtil] [getCanonicalization] Error al calcular los bytes canonicalizados para sellar", e);
		}
		return bytes;
	}

	/**
	 * Canonicalizes one element subtree with the given algorithm URI, returning null if the
	 * algorithm is unknown or canonicalization fails.
	 */
	private static byte[] canonicalizeElement(Element e, String canonicalizationUri) {
		Canonicalizer canonicalizer = null;
		byte[] bytes = null;
		try {
			canonicalizer = Canonicalizer.getInstance(canonicalizationUri);
			bytes = canonicalizer.canonicalizeSubtree(e);
		} catch (Exception ex) {
			log.errorWithTrace("[XadesArchiveTSUtil] [getCanonicalizationBytes] Error al obtener los bytes de la canonicalizacion", ex);
		}
		return bytes;
	}

	/**
	 * Builds ArchiveTimeStamp with ds:CanonicalizationMethod first, then one Include per URI, then
	 * EncapsulatedTimeStamp holding the token, and appends it to the signature's unsigned
	 * properties.
	 */
	private static void insertArchiveTimeStampNode(XMLSignature signature, String timeStampTokenB64, String xadesNode, String xadesNodePrefix, String xmlDsigPrefix, String canonicalizationMethod, List includeUris) {
		XPathFactory xPathfactory = null;
		XPath xpath = null;
		XPathExpression expr = null;
		Node siblingNode = null;
		Element elementArchiveTimeStamp = null;
		Element elementArchiveTimeStampToken = null;
		Element elementCanonicalization = null;
		Element elementXadesInclude = null;
		Attr nodeAttribute = null;
		NamedNodeMap namedNodeMap = null;
		try {
			xPathfactory = XPathFactory.newInstance();
			xpath = xPathfactory.newXPath();
			expr = xpath.compile("//*[local-name()='UnsignedSignatureProperties']");
			// The first UnsignedSignatureProperties in document order receives the element; if
			// none exists, the append throws and the stamp is only logged as missing.
			siblingNode = (Node) expr.evaluate(signature.getDocument(), XPathConstants.NODE);

			// ArchiveTimeStamp
			String immutableId = String.valueOf(System.currentTimeMillis());
			// Element names reuse the prefix found in the document, relying on that prefix already
			// being declared on an ancestor of the insertion point.
			elementArchiveTimeStamp = signature.getDocument().createElementNS(xadesNode, xadesNodePrefix.concat(":").concat("ArchiveTimeStamp"));
			nodeAttribute = signature.getDocument().createAttributeNS(null, "Id");
			// Both Ids share the clock value: at millisecond 42 they become "ArchiveTimeStamp-42"
			// and "Token-42".
			nodeAttribute.setValue(new StringBuilder("ArchiveTimeStamp-").append(immutableId).toString());
			namedNodeMap = elementArchiveTimeStamp.getAttributes();
			namedNodeMap.setNamedItem(nodeAttribute);
			// EncapsulatedTimeStamp
			elementArchiveTimeStampToken = signature.getDocument().createElementNS(xadesNode, xadesNodePrefix.concat(":").concat("EncapsulatedTimeStamp"));
			nodeAttribute = signature.getDocument().createAttributeNS(null, "Id");
			nodeAttribute.setValue(new StringBuilder("Token-").append(immutableId).toString());
			namedNodeMap = elementArchiveTimeStampToken.getAttributes();
			namedNodeMap.setNamedItem(nodeAttribute);

			// The CanonicalizationMethod records the algorithm used for the stamped bytes so a
			// verifier can recompute them.
			elementCanonicalization = signature.getDocument().createElementNS("http://www.w3.org/2000/09/xmldsig#", xmlDsigPrefix + ":CanonicalizationMethod");
			nodeAttribute = signature.getDocument().createAttributeNS(null, "Algorithm");
			nodeAttribute.setValue(canonicalizationMethod);
			elementCanonicalization.getAttributes().setNamedItem(nodeAttribute);
			elementArchiveTimeStamp.appendChild(elementCanonicalization);

			elementArchiveTimeStampToken.appendChild(signature.getDocument().createTextNode(timeStampTokenB64));

			// includeUris is null unless the XAdES 1.2.2 branch filled it, in which case no
			// Include elements are written.
			if (includeUris != null) {
				for (int i = 0; i < includeUris.size(); i++) {
					elementXadesInclude = signature.getDocument().createElementNS(xadesNode, xadesNodePrefix.concat(":").concat("Include"));
					elementXadesInclude.setAttributeNS(null, "URI", (String) includeUris.get(i));
					elementArchiveTimeStamp.appendChild(elementXadesInclude);
				}
			}

			// The token element is appended last, after the CanonicalizationMethod and any Include
			// elements.
			elementArchiveTimeStamp.appendChild(elementArchiveTimeStampToken);
			// Appending to the end places the new stamp after every existing unsigned property,
			// including earlier archive stamps.
			siblingNode.appendChild(elementArchiveTimeStamp);
		} catch (Exception e) {
			// A failure here is only logged; the caller still writes the document, without the new
			// stamp.
			log.errorWithTrace("[XadesArchiveTSUtil] [addArchiveTimeStamp] Error al insertar el nodo ArchiveTimeStamp", e);
		}
	}

	/**
	 * Flag para activar la validacion de los datos de verificacion de revocacion en la recuperacion del signinfo
	 */
	public void setVerifyRevocationInfo(boolean b) {
		// Read only by getTimeStampCertificateExpiration, so it must be set before that call; the
		// static stamping methods never use it.
		this.verifyRevocationInfo = b;
	}

	/**
	 * Obtiene el flag para activar la validacion de los datos de verificacion de revocacion en la recuperacion del signinfo
	 */
	public boolean getVerifyRevocationInfo() {
		return this.verifyRevocationInfo;
	}

	/**
	 * Flag para activar la validacion de la cadena de certificacion de los datos de revocacion en la recuperacion del signinfo
	 */
	public void setVerifyCertificateChainForRevInfo(boolean b) {
		// Passed to TSPVerify together with the revocation flag when each token is decoded;
		// default false.
		this.verifyCertificateChainForRevInfo = b;
	}

	/**
	 * Obtiene el flag para activar la validacion de la cadena de certificacion de los datos de revocacion en la recuperacion del signinfo
	 */
	public boolean getVerifyCertificateChainForRevInfo() {
		return this.verifyCertificateChainForRevInfo;
	}

	/**
	 * Flag para activar la validacion de la cadena de certificacion en la recuperacion del signinfo
	 */
	public void setVerifyCertificateChain(boolean b) {
		// Default true; controls whether TSPVerify validates the stamp signer's chain when reading
		// expirations.
		this.verifyCertificateChain = b;
	}

	/**
	 * Obtiene el flag para activar la validacion de la cadena de certificacion en la recuperacion del signinfo
	 */
	public boolean getVerifyCertificateChain() {
		return this.verifyCertificateChain;
	}

}
