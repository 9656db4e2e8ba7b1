/*
 * Produces a signature over content taken from inside an XML envelope and, for XML input, returns
 * a new envelope that carries the signature. buildDataToBeSigned parses the first sign data object
 * of the ESign and serialises the children of each FICHERO element under the first xml element
 * into fileData. If the input is not well-formed XML, it only marks the input as plain text. sign
 * then runs a PKCS7Formatter and, for XML, writes the base64 signature, or a token from the PKI
 * SOAP service when the authority is "accv", into a FIRMA_FICHERO/FIRMA element through
 * buildDataSigned. buildDataToBeSigned must run before sign, and sign must run before the getters.
 */
package com.valnomex.esigna.crypto.signature.Terminus;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.exceptions.UntractableCapabilityException;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.crypto.signature.ESignFormatter;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.signature.PKCS7.PKCS7Formatter;
import com.valnomex.esigna.crypto.signature.Terminus.serviciospki.ServiciospkiSoapBindingStub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.security.Key;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.Init;
import org.apache.xml.security.utils.XMLUtils;
import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public class TerminusFormatter extends ESignFormatter {

    /**
     * Shared with the caller: sign rewrites its first data object and may clear its time-stamping
     * setting.
     */
    private ESign esign;
    /**
     * UTF-8 bytes of the serialised content of the FICHERO children; it stays unset when there is
     * no FICHERO element, which makes buildDataToBeSigned fail.
     */
    private byte[] fileData = null;
    /**
     * Result of sign: for XML input, the ISO-8859-1 bytes of the signed envelope; for other input,
     * the base64 text of the PKCS#7; null before sign.
     */
    private byte[] signedDocBytes = null;
    /**
     * Parsed on the first call and reused afterwards; it stays null when the data object has no
     * bytes or the parse fails.
     */
    private Document inputDocument = null;
    /**
     * Created anew by each sign call; getSignatureValue reads from it, so it needs sign first.
     */
    private PKCS7Formatter pkcs7Formatter = null;
    private static String xmlHeader = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";
    /**
     * Default endpoint of the PKI service, used when the crypto property terminusurl is not set.
     */
    private static String serviceUrl = "http://webserv.pki.gva.es:8080/axis/services/serviciospki";
    private static final LogToolbox logger = LogToolbox.createLogInstance(TerminusFormatter.class.getName());
    /**
     * True until parsing throws SAXParseException; sign chooses between the envelope path and the
     * plain base64 path from it.
     */
    private boolean isXml = true;

    public TerminusFormatter(ESign eSign) throws ESignFormatterException {
        esign = eSign;
    }

    @Override
    public void buildDataToBeSigned() throws ESignFormatterException, UntractableCapabilityException {
        DocumentBuilderFactory dbf;
        DocumentBuilder documentBuilder;
        try {
            // Parsing happens only while no document is cached; later calls go straight to
            // extracting the data.
            if (inputDocument == null) {
                // Initialises the Apache XML Security library before its XMLUtils serialiser is
                // used in the helper methods.
                Init.init();
                dbf = DocumentBuilderFactory.newInstance();
                dbf.setNamespaceAware(false);
                // Do not resolve external entities or DTDs from the input document
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                documentBuilder = dbf.newDocumentBuilder();
                // Without bytes no document is parsed, so obtainDataToSign fails on the null
                // document and the error surfaces as ESignFormatterException.
                if (esign.getSignDataObject(0).getDataAsByteArray() != null) {
                    inputDocument = documentBuilder.parse(new ByteArrayInputStream(esign.getSignDataObject(0).getDataAsByteArray()));
                }
            }
            obtainDataToSign();
            // A document with no FICHERO element directly under its first xml element leaves
            // fileData unset.
            if (fileData == null) {
                throw new ESignFormatterException("[TerminusFormatter] buildDataToBeSigned : Error al construir el fichero a firmar. origfile = null");
            }
        } catch (SAXParseException ex) {
            logger.debug("[TerminusFormatter] buildDataToBeSigned : el documento a firmar no puede ser parseado como XML. Se tomar\u00ef\u00bf\u00bd como texto plano.");
            isXml = false;
        } catch (Exception ex) {
            throw new ESignFormatterException("[TerminusFormatter] buildDataToBeSigned : Error al construir el fichero a firmar.", ex);
        }
    }

    @Override
    public void sign(PrivateKey privateKey) throws ESignFormatterException, ProviderException {
        Boolean doTimestamp = false;
        String firma = null;
        URL finalUrl = null;
        try {
            // With the "accv" authority the timestamp of XML input comes from the PKI web service,
            // so the time-stamping setting on esign is cleared first. This changes the caller's
            // ESign. Other input keeps it and the PKCS7 is stamped by the authority.
            if (isXml && esign.getTSAAuthority() != null && esign.getTSAAuthority().equals("accv")) {
                doTimestamp = true;
                esign.setTimeStamping(null);
            }
            if (isXml) {
                // Replaces the first data object with the extracted FICHERO content, so the PKCS#7
                // covers that content rather than the whole envelope.
                esign.getSignDataObject(0).setPath("");
                esign.getSignDataObject(0).setData(fileData);
                pkcs7Formatter = new PKCS7Formatter(esign, true);
                pkcs7Formatter.sign(privateKey);
                // Line breaks are removed from the base64 text so that the signature fits in a
                // single text node inside FIRMA.
                firma = Conversions.bytesToBase64(pkcs7Formatter.getSignedDocBytes()).replaceAll("\n", "");
                if (doTimestamp) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("[TerminusFormatter] sign : Firma Terminus con sellado. Invocamos al WS " + serviceUrl);
                    }
                    ServiciospkiSoapBindingStub stub = null;
                    // The terminusurl property in the crypto group overrides the built-in
                    // endpoint.
                    finalUrl = new URL(PropertiesManager.getPropertyOrDefault("crypto", "terminusurl", serviceUrl));
                    stub = new ServiciospkiSoapBindingStub(finalUrl, null);
                    // The service receives the hex SHA-1 of fileData and the base64 PKCS#7, here
                    // with its line breaks kept; the string it returns replaces firma as the FIRMA
                    // content.
                    firma = stub.getToken_hash(Conversions.toHexString(CryptoUtils.digest(fileData, "SHA-1")) , Conversions.bytesToBase64(pkcs7Formatter.getSignedDocBytes()));
                }
                buildDataSigned(firma);
            } else {
                // Plain-text input: the ESign data is signed as given and the result is stored as
                // base64 text bytes, with no envelope around it.
                pkcs7Formatter = new PKCS7Formatter(esign, true);
                pkcs7Formatter.sign(privateKey);
                signedDocBytes = Conversions.bytesToBase64(pkcs7Formatter.getSignedDocBytes()).getBytes();
            }
        } catch (Exception ex) {
            throw new ESignFormatterException("[TerminusFormatter] sign : Error al construir el objeto PKCS7Formatter.", ex);
        } finally {
            doTimestamp = false;
        }
    }

    /**
     * Rebuilds the envelope around fileData, adds the signature and stores the result in
     * signedDocBytes; it always returns true and reports failure only by throwing.
     */
    private boolean buildDataSigned(String firma) throws ESignFormatterException {
        Element fichero, node;
        String strIn = null, strOut = null;
        Node nodo = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Holds the same value as the static field, which this local shadows.
        String xmlHeader = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";
        byte[] fichInXML = null;
        ByteArrayInputStream fichInMemory = null;
        boolean success = true;
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            docBuilderFactory.setNamespaceAware(false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            // Entity references stay as reference nodes instead of being replaced by their text.
            docBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

            // Example: fileData <a>1</a> gives <?xml ...?><xml><FICHERO><a>1</a></FICHERO></xml>;
            // a parse error in the wrapped content ends in ESignFormatterException.
            strIn = xmlHeader + "<xml><FICHERO>" + new String(fileData, "UTF-8") + "</FICHERO></xml>";

            // The string decoded as UTF-8 is encoded as ISO-8859-1 to match the header, so any
            // character outside Latin-1 becomes '?' here.
            fichInXML = strIn.getBytes("ISO-8859-1");
            fichInMemory = new ByteArrayInputStream(fichInXML);
            Document documentToSign = docBuilder.parse(fichInMemory);

            CachedXPathAPI cachedXPathAPI = new CachedXPathAPI();

            // If the content already holds a FIRMA_FICHERO element anywhere, no signature element
            // is added and firma is not written.
            nodo = cachedXPathAPI.selectSingleNode(documentToSign, "//" + "FIRMA_FICHERO");
            if (nodo == null) {
                fichero = documentToSign.createElement("FIRMA_FICHERO");
                node = documentToSign.createElement("FIRMA");

                Node root = null;
                // The first xml element in document order is the wrapper built above, even when
                // the content has xml elements of its own.
                root = documentToSign.getElementsByTagName("xml").item(0);
                node.setTextContent(firma);

                fichero.appendChild(node);
                // For the example this gives
                // <xml><FICHERO><a>1</a></FICHERO><FIRMA_FICHERO><FIRMA>signature</FIRMA></FIRMA_FICHERO></xml>.
                root.appendChild(fichero);
            }
            Node node2 = null;
            NodeList raiz = null;
            raiz = documentToSign.getChildNodes();

            // baos keeps growing across iterations and strIn is overwritten with all of it, so
            // after the loop strIn holds every top-level node serialised in order.
            for (int i = 0; i < raiz.getLength(); i++) {
                node2 = raiz.item(i);
                XMLUtils.outputDOM(node2, baos);
                strIn = new String(baos.toString("UTF-8"));

            }
            // The header is added again because the XML declaration is not a DOM node and so is
            // not in the serialised output.
            strOut = xmlHeader + strIn;
            signedDocBytes = strOut.getBytes("ISO-8859-1");
        } catch (Exception ex) {
            throw new ESignFormatterException("[TerminusFormatter] buildDataSigned : Error al construir el fichero firmado.", ex);
        }
        return success;
    }

    /**
     * Serialises the child nodes of each FICHERO element directly under the first xml element into
     * fileData as UTF-8. baos is shared by all iterations, and fileData is reassigned to its whole
     * content each time, so the final value is the concatenation of all children, e.g. a text node
     * followed by an element.
     */
    private void obtainDataToSign() throws ESignFormatterException {
        NodeList nodeList = null;
        NodeList nodeListTemporal = null;
        Node nodoAfirmar = null;
        Node n = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Takes the first xml element anywhere in the document; if there is none, item(0) is
            // null and the resulting exception is wrapped as ESignFormatterException.
            nodeListTemporal = inputDocument.getElementsByTagName("xml");
            nodeList = nodeListTemporal.item(0).getChildNodes();
            for (int i = 0; i < nodeList.getLength(); i++) {
                nodoAfirmar = nodeList.item(i);
                if (nodoAfirmar.getNodeName().equals("FICHERO")) {
                    NodeList data = nodoAfirmar.getChildNodes();
                    for (int j = 0; j < data.getLength(); j++) {
                        n = data.item(j);
                        XMLUtils.outputDOM(n, baos);
                        fileData = new String(baos.toString("UTF-8")).getBytes("UTF-8");
                    }
                }
            }
            baos.close();
        } catch (Exception ex) {
            throw new ESignFormatterException("[TerminusFormatter] obtainDataToSign : Error al obtener los datos a firmar", ex);
        }
    }

    /**
     * Delegates to the PKCS7Formatter built by the most recent sign call.
     */
    @Override
    public byte[] getSignatureValue() throws ESignFormatterException {
        return pkcs7Formatter.getSignatureValue();
    }

    @Override
    public byte[] getSignedDocBytes() {
        return signedDocBytes;
    }

    /**
     * External signing is not offered here: getHashSignedInfo and every setExternalSignature
     * overload throw UnsupportedOperationException.
     */
    @Override
    public byte[] getHashSignedInfo(Key key) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setExternalSignature(byte[] externalSign) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setExternalSignature(byte[] externalSign, String keyInfoMimeType, boolean isKeyInfoBinary, String keyInfoEncoding, String signedInfoMimeType, String signedInfoEncoding) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setExternalSignature(byte[] externalSignedInfo, String xadesProfile, boolean doTimestamp, String policyIdentifier, String policyHash, String policyUri, byte[] externalCrl, String externalCrlMimeType, String externalCrlEncoding) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setExternalSignature(byte[] externalSignedInfo, String xadesProfile, String signType, boolean doTimestamp, String policyIdentifier, String policyHash, String policyUri, byte[] externalCrl, String externalCrlMimeType, String externalCrlEncoding, X509Certificate externalCert, List extraCertList, List extraCrlList, int policyImplied) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setExternalSignature(byte[] externalSignedInfo, String xadesProfile, String signType, boolean doTimestamp, String policyIdentifier, String policyHash, String policyUri, byte[] externalCrl, String externalCrlMimeType, String externalCrlEncoding, boolean isBPPolicy, X509Certificate externalCert, List extraCertList, List extraCrlList, int policyImplied) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setExternalSignature(byte[] externalSignedInfo, String xadesProfile, boolean doTimestamp, String policyIdentifier, String policyHash, String policyUri, byte[] externalCrl, String externalCrlMimeType, String externalCrlEncoding, boolean isBPPolicy) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setExternalSignature(byte[] externalSignedInfo, String xadesProfile, String signType, boolean doTimestamp, String policyIdentifier, String policyHash, String policyUri, byte[] externalCrl, String externalCrlMimeType, String externalCrlEncoding, boolean isBPPolicy, X509Certificate externalCert, List extraCertList, List extraCrlList, int policyImplied, boolean externalCertHashesOnly) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
