/*
 * Signs a document that arrives either as an XML wrapper whose xml element holds a FICHERO
 * element, or as plain text when it cannot be parsed. validate() must run first: it parses the
 * first signature object's content once into sourceDocument, serializes what FICHERO holds into
 * fileData, and clears isXml on a parse error. setPrivateKey() then runs a PKCS7Formatter over the
 * context. For XML input it writes the Base64 signature into a new FIRMA_FICHERO/FIRMA element
 * through buildDataSigned(). When the text signature is "accv", a token from a SOAP service is
 * written there instead. The result stays in signedData and is read back through getXmlBytes().
 */
package com.valnomex.esigna.crypto.signature.terminus;

import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.crypto.verify.AbstractSigner;
import com.valnomex.esigna.api.crypto.verify.DocumentSigner;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.signature.pkcs7.PKCS7Formatter;
import com.valnomex.esigna.crypto.signature.Terminus.serviciospki.ServiciospkiSoapBindingStub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.security.Key;
import java.security.PrivateKey;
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

/**
 * Firma ficheros XML con nodos FICHERO y FIRMA_FICHERO.
 * 
 */
public class TerminusFormatter extends AbstractSigner {

    /**
     * Signing request whose first signature object supplies the input; for XML input its content
     * is replaced by the extracted FICHERO data before signing.
     */
    private DocumentSigner context;
    /** Bytes del fichero a firmar. */
    private byte[] fileData = null;
    /** Bytes del fichero firmado. */
    private byte[] signedData = null;
    /** Documento XML a firmar. */
    private Document sourceDocument = null;
    /** PKCS7Formatter. */
    private PKCS7Formatter formatter = null;
    /** Cabecera del XML que se genera. */
    private static String xmlHeader = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";
    /** URL del servicio para las firmas tipo accv. */
    private static String terminusUrl = "http://webserv.pki.example:8080/axis/services/serviciospki";
    /** Logger. */
    private static final EsignaLogger logger = EsignaLogger.getLogger(TerminusFormatter.class.getName());
    /** Indica si el fichero a firmar es xml. */
    private boolean isXml = true;

    /**
     * Only stores the request; nothing is parsed until validate() is called.
     */
    public TerminusFormatter(DocumentSigner doc) {

        context = doc;
    }

    /**
     * Firma un documento a partir de su clave privada.
     * 
     * @param privateKey Clave privada.
     * @throws EsignFormatterException Excepción.
     */
    @Override
    public final void setPrivateKey(PrivateKey privateKey)
            throws EsignFormatterException {

        // Becomes true only for XML input whose text signature equals "accv", and then selects the
        // service call below.
        Boolean accv = false;

        try {
            if (isXml && context.getTextSignature() != null
                    && context.getTextSignature().equals("accv")) {
                accv = true;
                // The value is cleared on the context before any PKCS7Formatter is built from it,
                // so the formatter sees the context without it.
                context.setTextSignatureValue(null);

            }

            // Si es xml, se firma el contenido de FICHERO; si no, el documento tal cual.
            if (isXml) {
                // Blanking the path and setting fileData as content makes the formatter built next
                // work on the serialized FICHERO content rather than on the whole wrapper
                // document.
                context.getSignatureObject(0).setFilePath("");
                context.getSignatureObject(0).setContent(fileData);
                formatter = new PKCS7Formatter(context, true);
                formatter.setPrivateKey(privateKey);
                // Newlines are stripped from the Base64 text so the signature can go into a single
                // FIRMA text node.
                String signature = BinaryUtil.encodeBase64Text(
                        formatter.getXmlBytes()).replaceAll("\n", "");
                if (accv) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("[TerminusFormatter] sign : Firma Terminus con sellado. Invocamos al WS "
                                + terminusUrl);
                    }
                    URL url = new URL(terminusUrl);
                    ServiciospkiSoapBindingStub cliente = new ServiciospkiSoapBindingStub(url, null);
                    // The service receives the SHA-1 digest of fileData as hex, always 40
                    // characters for the 20-byte digest, plus the Base64 PKCS7 with its line
                    // breaks kept; the token it returns replaces the local signature.
                    signature = cliente.getToken_hash(
                            BinaryUtil.toHex(CryptoUtils.computeDigest(fileData, "SHA-1")),
                            BinaryUtil.encodeBase64Text(formatter.getXmlBytes()));
                }
                buildDataSigned(signature);
            } else {
                // Plain-text input: the context content is left as it is, and signedData becomes
                // the Base64 text of the PKCS7 output with no XML around it.
                formatter = new PKCS7Formatter(context, true);
                formatter.setPrivateKey(privateKey);
                signedData = BinaryUtil.encodeBase64Text(
                        formatter.getXmlBytes()).getBytes();
            }
        } catch (Exception ex) {
            // Every failure in this method, including the service call and the URL, reaches the
            // caller wrapped in this exception.
            throw new EsignFormatterException(
                    "[TerminusFormatter] sign : Error al construir el objeto PKCS7Formatter.",
                    ex);
        } finally {
            accv = false;
        }
    }

    /**
     * Añade la firma al XML del fichero y genera el fichero firmado. <FICHERO>
     * <CONTENIDO> </CONTENIDO> </FICHERO> <FIRMA_FICHERO> <FIRMA> </FIRMA> </FIRMA_FICHERO>
     * @param signature Firma pkcs7.
     */
    private boolean buildDataSigned(final String signature)
            throws EsignFormatterException {

        // Builds the signed output from fileData, not from sourceDocument, so only the FICHERO
        // content and the new signature appear in the result.
        Document document;
        Node firmaFichero;
        NodeList childs;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        StringBuffer docsigned;
        CachedXPathAPI xpathAPI;
        Node firmaFile;
        Node xmlNode;
        document = null;
        firmaFile = null;
        xmlNode = null;
        firmaFichero = null;

        try {
            // fileData is decoded as UTF-8 and the wrapper is then encoded as ISO-8859-1 to match
            // the header; characters outside ISO-8859-1 are replaced during that encoding.
            docsigned = new StringBuffer();

            // Envolver el fichero en el nodo xml
            docsigned.append(xmlHeader).append("<xml>").append(
                    "<FICHERO>").append(new String(fileData, "UTF-8")).append(
                    "</FICHERO>").append("</xml>");
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(false);
            // External entities and external DTDs are turned off, so parsing only uses the bytes
            // built above.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            //Crear un DOM parser a partir del InputStream
            byte[] xmlBytes = docsigned.toString().getBytes("ISO-8859-1");

            document = db.parse(new ByteArrayInputStream(xmlBytes));
            xpathAPI = new CachedXPathAPI();
            // The search covers the whole tree; if fileData already contains a FIRMA_FICHERO
            // element, no new element is added and the signature passed in is not written.
            firmaFile = xpathAPI.selectSingleNode(document, "//FIRMA_FICHERO");
            if (firmaFile == null) {
                firmaFichero = document.createElement("FIRMA_FICHERO");
                Element firma = document.createElement("FIRMA");
                firma.setTextContent(signature);
                // nodo xml
                xmlNode = document.getElementsByTagName("xml").item(0);
                firmaFichero.appendChild(firma);
                // Agregar FIRMA a FIRMA_FICHERO y FIRMA_FICHERO al nodo xml
                xmlNode.appendChild(firmaFichero);
            }
            //Generar el texto a partir del xml
            String formated = docsigned.toString();
            // Every top-level node is written to the same stream, so after the loop formated holds
            // the output of all of them together.
            childs = document.getChildNodes();
            for (int i = 0; i < childs.getLength(); i++) {
                Node node = childs.item(i);
                XMLUtils.outputDOM(node, os);
                formated = os.toString("UTF-8");
            }

            // xmlHeader is put in front of the serialized text, and the whole is encoded as
            // ISO-8859-1, the encoding that header declares.
            signedData = (xmlHeader + formated).getBytes("ISO-8859-1");
        } catch (Exception e) {
            throw new EsignFormatterException(
                    "[TerminusFormatter] buildDataSigned : Error al construir el fichero firmado.",
                    e);
        }
        // Returns true on every path that does not throw.
        return true;
    }

    /**
     * Valida los datos a firmar o contrafirmar del documento.
     */
    @Override
    public final void validate() throws EsignFormatterException {

        DocumentBuilderFactory dbf;
        DocumentBuilder db;

        try {
            // Parsing happens only on the first call; later calls reuse sourceDocument and only
            // repeat the extraction.
            if (sourceDocument == null) {
                // Inicializar Xml Security.
                Init.init();
                //Crear un DocumentBuilderFactory.
                dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
                dbf.setNamespaceAware(false);
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                db = dbf.newDocumentBuilder();
                //Crear un DOM parser a partir del InputStream
                if (context.getSignatureObject(0).getContent() != null) {
                    sourceDocument = db.parse(new ByteArrayInputStream(
                            context.getSignatureObject(0).getContent()));
                }
            }
            // extraer el contenido de FICHERO.
            extractFileData();
            // fileData is still null when the first xml element has no FICHERO child or FICHERO
            // has no children.
            if (fileData == null) {
                throw new EsignFormatterException(
                        "[TerminusFormatter] buildDataToBeSigned : Error al construir el fichero a firmar. origfile = null");
            }

        } catch (SAXParseException e) {
            // A parse error does not fail validation: the input is treated as plain text, fileData
            // is left unset, and setPrivateKey signs the context content directly.
            logger.debug("[TerminusFormatter] buildDataToBeSigned : el documento a firmar no puede ser parseado como XML. Se tomar\u00ef\u00bf\u00bd como texto plano.");
            isXml = false;
        } catch (Exception e) {
            throw new EsignFormatterException(
                    "[TerminusFormatter] buildDataToBeSigned : Error al construir el fichero a firmar.",
                    e);
        }
    }

    /**
     * Obtiene el contenido del nodo FICHERO del documento, que es lo que se firma. <FICHERO>
     * <CONTENIDO> </CONTENIDO> </FICHERO>
     */
    private void extractFileData() throws EsignFormatterException {

        NodeList xmlList;
        NodeList fileChildren;
        NodeList xmlChildren;
        Node xmlNode;
        Node fileChild;
        Node xmlChild;
        String formated = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        try {

            // Only the first element named xml is examined; if there is none, item(0) is null and
            // the resulting exception is wrapped below.
            xmlList = sourceDocument.getElementsByTagName("xml");
            xmlNode = xmlList.item(0);
            xmlChildren = xmlNode.getChildNodes();

            //Recorrer los hijos del nodo xml
            for (int j = 0; j < xmlChildren.getLength(); j++) {
                xmlChild = xmlChildren.item(j);
                // Only direct children of that xml element named FICHERO are taken; deeper FICHERO
                // elements are ignored.
                if (xmlChild.getNodeName().equals("FICHERO")) {
                    fileChildren = xmlChild.getChildNodes();
                    for (int k = 0; k < fileChildren.getLength(); k++) {
                        fileChild = fileChildren.item(k);
                        // The stream is never reset, so each pass serializes one more child after
                        // the earlier ones; for FICHERO holding text "a" then an element b,
                        // fileData ends as "a" followed by the serialized b element.
                        XMLUtils.outputDOM(fileChild, os);
                        formated = os.toString("UTF-8");
                        fileData = formated.getBytes("UTF-8");
                    }
                }
            }
            os.close();
        } catch (Exception e) {
            throw new EsignFormatterException(
                    "[TerminusFormatter] obtainDataToSign : Error al obtener los datos a firmar",
                    e);
        }
    }

    /**
     * Devuelve el fichero firmado.
     * 
     * @return Bytes.
     */
    @Override
    public final byte[] getXmlBytes() {

        // Null until setPrivateKey completes; afterwards it holds either the ISO-8859-1 XML or the
        // Base64 PKCS7 bytes.
        return signedData;
    }

    @Override
    public final byte[] signWithKey(Key key) {
        // Signing through this class goes only through validate() then setPrivateKey(); this entry
        // point throws on every call.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void signWithCertificate(byte[] arg0, String arg1,
            String arg2, boolean arg3, String arg4, String arg5, String arg6,
            byte[] arg7, String arg8, String arg9, X509Certificate arg10,
            List arg11, List arg12, int arg13) {
        // Throws on every call, whatever arguments are passed.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void signWithCertificateOptions(byte[] arg0, String arg1,
            String arg2, boolean arg3, String arg4, String arg5, String arg6,
            byte[] arg7, String arg8, String arg9, boolean arg10,
            X509Certificate arg11, List arg12, List arg13, int arg14) {
        // Throws on every call, whatever arguments are passed.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void signContent(byte[] text, String fieldType,
            boolean archSign, String userId, String fileSign, String location,
            byte[] image, String nroSeq, String refSign, boolean isAttached) {
        // Throws on every call, whatever arguments are passed.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
