/*
 * Verifies a signed XML envelope whose first "xml" element holds the signed content under FICHERO
 * and a Base64 signature under FIRMA_FICHERO/FIRMA. Input comes from a constructor or a verify
 * overload as bytes, a path or a stream. loadDocument parses it into document, and
 * extractSignedData fills signedFileData and signatureBase64, which verificarDocumento needs.
 * verificarDocumento sends the SHA-1 hex digest and the signature to a SOAP service. A zero token
 * status is accepted and the signer certificate is read from the S/MIME signature; any other
 * status falls back to local PKCS#7 verification plus a revocation check. Many remaining interface
 * methods throw UnsupportedOperationException.
 */
package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.data.file.FileProcessor;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.certificate.CertificateStatusResponse;
import com.valnomex.esigna.crypto.signature.PKCS7.PKCS7Formatter;
import com.valnomex.esigna.crypto.signature.Terminus.serviciospki.ServiciospkiSoapBindingStub;
import com.valnomex.esigna.util.DataHandlerTempFile;
import com.sun.istack.ByteArrayDataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.utils.XMLUtils;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EVerifyTerminus extends EVerify implements FileProcessor {

    public static final String MYME_TYPE_2 = "text/plain";
    public static final String MIME_TYPE = "text/xml";
    /**
     * Compared case-insensitively with the end of the root element name in isType.
     */
    public static final String EXTENSION = "xml";
    /**
     * Tag searched for anywhere in the parsed document; only the first match in document order is
     * read.
     */
    public static final String ROOT_ELEMENT = "xml";
    public static final String ROOT_ELEMENT_NS = "ds:Signature";
    /**
     * Parsed DOM reused while non-null; each verify overload resets it to null so the new input is
     * parsed.
     */
    private Document document;
    private String filePath = null;
    /**
     * Raw input; loadDocument reads dataBytes first, then filePath, then dataStream, so each
     * verify overload clears the sources it does not use.
     */
    private byte[] dataBytes;
    private InputStream dataStream;
    /**
     * Serialized children of FICHERO; this is what gets digested and what the decode methods
     * return.
     */
    private byte[] signedFileData = null;
    /**
     * Text of the FIRMA element, decoded from Base64 both for local PKCS#7 checking and for S/MIME
     * certificate extraction.
     */
    private String signatureBase64 = null;
    /**
     * Set only when the service status is non-zero and local verification runs; getSignature reads
     * it.
     */
    private EVerifyPKCS7 pkcs7Verifier = null;
    /**
     * Endpoint used when the "crypto" property "terminusurl" is not configured.
     */
    private String serviceEndpoint = "http://webserv.pki.gva.es:8080/axis/services/serviciospki";
    private ServiciospkiSoapBindingStub soapStub = null;
    private URL serviceUrl;
    /**
     * Null until the service answers; zero is the value verificarDocumento treats as an accepted
     * token.
     */
    private Integer tokenStatus = null;
    private static final LogToolbox log = LogToolbox.createLogInstance(EVerifyTerminus.class.getName());

    /**
     * No input source is set here, so loadDocument leaves document null and returns false;
     * failures are logged at debug level and not thrown.
     */
    public EVerifyTerminus() throws ESignFormatterException {
        try {
            loadDocument();
        } catch (Exception e) {
            log.debug("[EVerifyPKCS7] : El archivo firmado no es TERMINUS.", e);
        } catch(Throwable t) {
            log.debug("[EVerifyPKCS7] : El archivo firmado no es TERMINUS.", t);
        }
    }

    /**
     * Only stores the stream; nothing is parsed until isType or verificarDocumento's callers run
     * loadDocument.
     */
    public EVerifyTerminus(InputStream dataStream) throws Exception {
        this.dataBytes = null;
        this.dataStream = dataStream;
        this.filePath = null;
    }

    public EVerifyTerminus(String filePath) throws Exception {
        this.dataBytes = null;
        this.dataStream = null;
        this.filePath = filePath;
    }

    /**
     * The array is wrapped in a stream and dataBytes stays null, so loadDocument reads this input
     * through its stream branch, and it can be parsed only once.
     */
    public EVerifyTerminus(byte[] dataBytes) throws Exception {
        this.dataBytes = null;
        this.dataStream = new ByteArrayInputStream(dataBytes);
        this.filePath = null;
    }

    @Override
    public boolean verificarDocumento() throws ESignFormatterException {
        boolean firmaValida = false;
        X509Certificate certTokenUser = null;
        try {
            // The hex form of this SHA-1 digest is the key the service looks the token up by.
            byte[] hash = CryptoUtils.digest(signedFileData, "SHA-1");

            serviceUrl = new URL(PropertiesManager.getPropertyOrDefault("crypto", "terminusurl", serviceEndpoint));
            // A new stub is built on every call, so a changed endpoint property takes effect on
            // the next verification.
            soapStub = new ServiciospkiSoapBindingStub(serviceUrl, null);

            tokenStatus = soapStub.getEstadoToken_hash(Conversions.toHexString(hash),
                    signatureBase64);
            if (tokenStatus != 0) {
                // Tokens issued before the digest was sent whole were registered under the digest
                // passed through a String in the platform charset; they are asked for in that form too.
                tokenStatus = soapStub.getEstadoToken_hash(Conversions.toHexString(new String(hash).getBytes()),
                        signatureBase64);
            }

            // Accepted by the service: the certificate comes from the S/MIME signature, and no
            // local cryptographic check is done.
            if (tokenStatus == 0) {

                // Null when the S/MIME structure cannot be read or does not carry exactly one
                // certificate.
                certTokenUser = obtenerCertUsuarioSMIME();
                this.setCert(certTokenUser);
                // Records a single status entry for the certificate, tagged "CRL" and carrying the
                // service status, here always 0.
                certResponse = new CertificateStatusResponse(1);
                certResponse.addCertificateStatus(getCertificate(), "CRL", tokenStatus,
                        null, null, null);
                check(String.valueOf(tokenStatus), true);
                firmaValida = true;
            } else {

                // The service did not validate the token: verify the PKCS#7 signature locally
                pkcs7Verifier = new EVerifyPKCS7();
                // Verifies the PKCS#7 signature over the same extracted bytes that were digested
                // above.
                firmaValida = pkcs7Verifier.verificarDocumento(
                        signedFileData, Conversions.base64ToBytes(signatureBase64));
                setCert(pkcs7Verifier.getCertificate());

                int validity = 0;

                // Revocation data is taken in order of preference: values set on this object, then
                // CRLs already verified by the superclass (copied into a list), else verifyCert's
                // own lookup.
                if(this.getRevocationValues()!=null) {
                    validity = verifyCert(this.getRevocationValues());
                } else if(super.getVerifiedCRLs()!=null) {
                    validity = verifyCert(new ArrayList(super.getVerifiedCRLs()));
                } else {
                    validity = verifyCert();
                }
                // Records the revocation result together with the local signature result.
                this.check(String.valueOf(validity), firmaValida);
            }

  			// Reached only when no exception occurs; otherwise the stream stays open until the
  			// next close through finalize.
  			closeDataStream();

        } catch (Exception e) {
            log.error("[EVerifyTerminus] Error verificando terminus.", e);
            log.errorWithTrace("", e);
            firmaValida = false;
        }
        return firmaValida;
    }

    @Override
    public void verify(byte[] dataBytes) throws ESignFormatterException {
        try {
            this.dataBytes = dataBytes;
            this.document = null;
            this.loadDocument();
            verificarDocumento();
        } catch (Exception e) {
            log.errorWithTrace("", e);
        }
    }

    @Override
    public void verify(String filePath) throws ESignFormatterException {
        try {
            this.filePath = filePath;
            // Cleared because loadDocument would otherwise parse leftover bytes in preference to
            // the new path.
            this.dataBytes = null;
            this.document = null;
            this.loadDocument();
            verificarDocumento();
        } catch (Exception e) {
            log.errorWithTrace("", e);
        }
    }

    /**
     * Parses only when document is null, but always re-runs extraction. Returns true only when
     * both the signed content and the signature were found. A missing file is logged as an error;
     * any other failure is logged at debug level and yields false.
     */
    private boolean loadDocument() {
        boolean bloaded = false;

        DocumentBuilderFactory dbf;
        DocumentBuilder db;
        File file;

        try {
            if (document == null) {
                // Initialises the Apache XML Security library, whose XMLUtils serializes the
                // signed content during extraction.
                org.apache.xml.security.Init.init();
                dbf = DocumentBuilderFactory.newInstance();
                // Without namespace awareness, tags are matched by their literal names, such as
                // "FICHERO" or a prefixed "ds:Signature".
                dbf.setNamespaceAware(false);
                // Both entity features are off, so the parser does not load external entity
                // content referenced by the input.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                db = dbf.newDocumentBuilder();

                if (dataBytes != null) {
                    document = db.parse(new ByteArrayInputStream(dataBytes));
                } else if (filePath != null && !filePath.equals("")) {

                    file = new File(filePath);
                    if (file != null && file.exists()) {
                        document = db.parse(file);
                    } else {
                        throw new FileNotFoundException("[EVerifyTerminus] Fichero con ruta "
                                + filePath + " no encontrado.");
                    }
                } else if (dataStream != null) {
                    // Parsing consumes the stream; a later parse needs a new stream, as set by
                    // verify(InputStream).
                    document = db.parse(dataStream);
                }
            }
            extractSignedData();
            if (signedFileData != null && signatureBase64 != null) {
                bloaded = true;
            }
        } catch (FileNotFoundException e) {
            log.error("[EVerifyTerminus] Error al verificar fichero : " + filePath, e);
        } catch (Exception e) {
            log.debug("[EVerifyTerminus] : El archivo firmado no es Terminus.", e);
        } catch(Throwable t) {
            log.debug("[EVerifyTerminus] : El archivo firmado no es Terminus.", t);
        }
        return bloaded;
    }

    /**
     * Both outputs are reset first, so values from a previous document never survive a failed or
     * partial extraction. Only direct children of the first "xml" element are examined.
     */
    private void extractSignedData() throws ESignFormatterException {
        Node nFICHERO;
        Node nFICHERO_child;
        String name;
        NodeList rootNodes = null;
        // One buffer is shared by every FICHERO child, so the output accumulates across all of
        // them.
        ByteArrayOutputStream byorig = new ByteArrayOutputStream();
        signedFileData = null;
        signatureBase64 = null;


        try {
                if(document != null) {
                    rootNodes = document.getElementsByTagName(ROOT_ELEMENT);
                    if (rootNodes.getLength() > 0) {
                        nFICHERO = rootNodes.item(0);
                        if (nFICHERO != null) {
                            NodeList fichero_child = nFICHERO.getChildNodes();
                            for (int x = 0; x < fichero_child.getLength(); x++) {

                                nFICHERO_child = fichero_child.item(x);
                                name = nFICHERO_child.getNodeName();

                                if(name.equals("FICHERO")){
                                    NodeList original = nFICHERO_child.getChildNodes();

                                    // Each child is serialized into the same buffer, and
                                    // signedFileData is reassigned after every pass. For example,
                                    // a text node followed by an element yields the text bytes
                                    // followed by the element markup. A FICHERO with no children
                                    // leaves signedFileData null.
                                    for(int l = 0; l < original.getLength(); l++){

                                        Node nOrig = original.item(l);

                                        XMLUtils.outputDOM(nOrig, byorig);
                                        // Round-trips the buffer through a UTF-8 String to produce
                                        // the byte array that gets digested.
                                        signedFileData = byorig.toString("UTF-8").getBytes("UTF-8");

                                    }
                                }
                                 // If several FIRMA elements exist, the last one's text wins.
                                 if (name.equals("FIRMA_FICHERO")){
                                      NodeList firma = nFICHERO_child.getChildNodes();
                                      Node nFirma;
                                      String nameHijos;
                                      for(int k = 0; k < firma.getLength(); k++){

                                          nFirma = firma.item(k);
                                          nameHijos = nFirma.getNodeName();


                                          if (nameHijos.equals("FIRMA")) {
                                              // The whole text content is taken, including any
                                              // surrounding whitespace inside the element.
                                              signatureBase64 = nFirma.getTextContent();

                                          }
                                      }
                                 }
                            }
                            byorig.close();

                        } else {
                            log.debug("[EVerifyTerminus] -> analizeTerminus: "
                                    + "Error inicializando. No es un fichero Terminus.");
                        }
                    } else {
                        log.debug("[EVerifyTerminus] -> analizeTerminus: "
                                + "Error inicializando. No es un fichero Terminus.");
                    }
                } else {
                    log.debug("[EVerifyTerminus] -> analizeTerminus: Error inicializando. "
                            + "Datos no establecidos");
                }

        } catch (Exception e) {
            // Failures are logged at debug level; fields already filled before the failure keep
            // their values, and loadDocument then returns false unless both are set.
            log.debug("[EVerifyTerminus] -> analizeTerminus: "
                    + "Error inicializando. No es un fichero Terminus.", e);
        }
    }

    @Override
    public boolean isType() throws FileNotFoundException {
        boolean bType = false;
        if (this.loadDocument()) {
            if (document.getDocumentElement().getNodeName().toLowerCase().endsWith(EXTENSION.toLowerCase())) {
                bType = true;
            }
        } else {
            // Clearing the document makes the next load parse again rather than reuse a document
            // that failed extraction.
            document = null;
            bType = false;
        }
        return bType;
    }

    /**
     * Decodes the signature as a MIME message whose multipart content is S/MIME signed. The signed
     * content is itself multipart, and its first part holds Base64 text of a PKCS#7 structure.
     * Returns that structure's certificate only when it has exactly one; returns null otherwise or
     * on any exception.
     */
    public X509Certificate obtenerCertUsuarioSMIME(){
        X509Certificate certToken = null;
        MimeMessage msg = null;
        InputStream in = null;
        Session s = null;
        SMIMESigned signed = null;
        MimeBodyPart mbp2can = null;
        Multipart mp2 = null;

        try {
            Properties props = new Properties();
            // Uses the shared default mail session with empty properties; only parsing is done, no
            // transport.
            s = Session.getDefaultInstance(props, null);
            msg = new MimeMessage(s, new ByteArrayInputStream(Conversions.base64ToBytes(signatureBase64)));
            MimeMultipart mmp = (MimeMultipart)msg.getContent();

            signed = new SMIMESigned(mmp);
            mp2 = (Multipart)signed.getContent().getContent();

            mbp2can = (MimeBodyPart)mp2.getBodyPart(0);
            in = (InputStream)mbp2can.getContent();
            byte[] bytesArray = Conversions.getBytesFromInputStream(in);
            // The platform charset is used here; the Base64 text it decodes is expected to be
            // ASCII.
            String bytesText = new String(bytesArray);
            byte[] firmaPKCS7 = Conversions.base64ToBytes(bytesText);

            PKCS7Formatter pkcs7 = new PKCS7Formatter(firmaPKCS7);
            if (pkcs7.getCertificates().length == 1) {
                certToken = pkcs7.getCertificates()[0];
            }else
                certToken = null;
        } catch (Exception e) {
            log.errorWithTrace("", e);
            certToken = null;
        }
        return certToken;
    }

    @Override
    public String getSignature() {
        String signature = "";
        try {
            // tokenStatus is checked for null before the comparison unboxes it.
            if (pkcs7Verifier != null && tokenStatus != null && tokenStatus != 0) {
                signature = pkcs7Verifier.getSignature();
            }
        } catch (Exception e) {
            log.errorWithTrace("", e);
            signature = "";
        }
        return signature;
    }

    @Override
    public String getTipoFirma() {
        return "TERMINUS";
    }

    @Override
    public String getDigestAlgorithmOID() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getEncryptionAlgorithmOID() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean getDettached() {
        return false;
    }

    @Override
    public boolean isAdvancedSignature() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getAdvancedProfile() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getBaseProfile() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getRevocationValuesSource() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean verificarDocumento(String fichOriginalDis) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean verificarDocumento(byte[] ficheroOriginalDis) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean verificarDocumento(String xmlDis, String detachedDat) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean verificarDocumento(byte[] xmlDis, byte[] byDetachedDat) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean verificarDocumento(String xmlDis, byte[] byDetachedDat) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(byte[] xmlDis, byte[] byDetachedDat) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(byte[] xmlDis, byte[] byDetachedDat, String xmlUriDetachedDat) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Override
    public void verify(String xmlDis, byte[] byDetachedDat) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(String xmlDis, String detachedDat) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(InputStream xmlIs) throws ESignFormatterException {
        this.dataBytes = null;
        this.filePath = null;
        this.dataStream = xmlIs;
        this.document = null;
        this.loadDocument();
        verificarDocumento();
    }

    @Override
    public void verify(InputStream xmlIs, InputStream detachedIs) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(String xmlDis, InputStream detachedIs) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] applySubformat(String signedDir, String extractedDir, String reportsDir, String hashId, Collection originalNamesList, Collection rootsList, int mode) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] applySubformat(String signedDir, String extractedDir, String reportsDir, String hashId, X509Certificate cert, Collection originalNamesList, Collection rootsList, int mode) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setTempFilePath(String tempFilePath) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getOriginalFileName() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getOriginalExtension() {
        // Always returns the empty string, since the envelope records no original extension.
        String originalExtension = "";

        return originalExtension;
    }

    @Override
    public void setApplyTransforms(boolean applyTransforms) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void decodeSignedFiles(OutputStream rawDataOut) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String decodeSignedFiles() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Writes the extracted content to the given path. Returns that path, or "" if saving fails.
     */
    @Override
    public String decodeSignedFiles(String tempFilePath) {
        try {
            FileToolbox.saveToFile(tempFilePath, this.signedFileData);
        } catch(Exception e) {
            log.error("[EVerifyTerminus] Error al extraer fichero original.", e);
            return "";
        }
        return tempFilePath;
    }

    @Override
    public boolean hasXsltTransformation() {
        return false;
    }

    @Override
    public byte[] decodeSignedFiletoBytes() {
        // Returns the field itself, or null when nothing was extracted.
        return this.signedFileData;
    }

    @Override
    public String[] getResolvedReferences() throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean[] getResolvedReferenceStatus() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getTypeExtension() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getMimeType() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getType() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isType(byte[] byData) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getFileText() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean createFile(String path) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String createTempFile() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String createTempFile(String path) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String createTempFileWithDir(String path, String tempPath) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public byte[] getData() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void initializeData() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void finalize() {
        try {
            // Fields are dropped and the stream closed after the superclass finalizer runs; any
            // throwable is logged instead of being propagated.
            super.finalize();
            document = null;
            filePath = null;
            dataBytes = null;
            signedFileData = null;
            signatureBase64 = null;
            pkcs7Verifier = null;
            serviceEndpoint = null;
            soapStub = null;
            serviceUrl = null;
            tokenStatus = null;
            closeDataStream();
        } catch (Throwable t) {
            log.errorWithTrace("", t);
        }
    }
    /**
     * The field is nulled even when close fails, so repeated calls do nothing and no later load
     * reads a closed stream.
     */
    private void closeDataStream() {
        if (dataStream != null) {
            try {
                dataStream.close();
            } catch (IOException e) {
                log.debug("[EVerifyPKCS7] error al cerrar stream.", e);
            } finally {
                dataStream = null;
            }
        }
    }


    @Override
    public byte[] applySubformat(String fileName, String serverName, String tempFilesDir, String userId,
            byte[] certBytes, String optionalName1, String optionalName2, X509Certificate cert,
            Collection originalNamesList, Collection rootsList, int format) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] applySubformat(String fileName, String serverName, String tempFilesDir, String userId,
            byte[] certBytes, String optionalName1, String optionalName2,
            Collection originalNamesList, Collection rootsList, int format)
            throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Override
    public void partialVerify(String fileName) throws ESignFormatterException {
        // Partial verification is reported as a checked ESignFormatterException, not an
        // UnsupportedOperationException.
        throw new ESignFormatterException("Metodo no implementado para este tipo");
    }

    @Override
    public void partialVerify(byte[] fileDataBytes) throws ESignFormatterException {
        throw new ESignFormatterException("Metodo no implementado para este tipo");
    }

    @Override
    public void free() {
    }

    @Override
    public DataHandler decodeSignedFiletoDataHandler() throws ESignFormatterException {
        // Wraps the extracted bytes with a null content type.
        return new DataHandlerTempFile(new ByteArrayDataSource(decodeSignedFiletoBytes(), null));
    }

    @Override
    public byte[] applySubformat(String tempFilesDir, String userId, String temporalId, String absolutePath,
                                 byte[] fileData, String outputPath, String originalName, boolean applyTransforms,
                                 X509Certificate cert, Collection originalNamesList, Collection rootsList,
                                 int mode, String randomSerialNumber)
                                 throws ESignFormatterException{
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(String filePath, X509Certificate[] cert) throws ESignFormatterException {
        // Stores the supplied chain, takes its first entry as the signer certificate, then
        // verifies as the plain overload does. The other certificate overloads below follow the
        // same pattern.
        certs = cert;
        if(certs != null && certs.length > 0) {
            this.cert = certs[0];
        }
        verify(filePath);
    }

    @Override
    public void verify(byte[] signedFile, X509Certificate[] cert) throws ESignFormatterException {
        certs = cert;
        if(certs != null && certs.length > 0) {
            this.cert = certs[0];
        }
        verify(signedFile);
    }

    @Override
    public void verify(byte[] signedFile, byte[] detached, X509Certificate[] cert) throws ESignFormatterException {
        certs = cert;
        if(certs != null && certs.length > 0) {
            this.cert = certs[0];
        }
        // Delegates to verify(byte[], byte[]), which throws UnsupportedOperationException in this
        // class.
        verify(signedFile, detached);
    }

    @Override
    public void verify(byte[] signedFile, byte[] detached, String detachedURI, X509Certificate[] cert)
                       throws ESignFormatterException {
        certs = cert;
        if(certs != null && certs.length > 0) {
            this.cert = certs[0];
        }
        // Delegates to the three-argument overload, which throws UnsupportedOperationException in
        // this class.
        verify(signedFile, detached, detachedURI);
    }

    @Override
    public void verify(String signedFile, byte[] detached, X509Certificate[] cert) throws ESignFormatterException {
        certs = cert;
        if(certs != null && certs.length > 0) {
            this.cert = certs[0];
        }
        verify(signedFile, detached);
    }

    @Override
    public void verify(String signedFile, String detached, X509Certificate[] cert) throws ESignFormatterException {
        certs = cert;
        if(certs != null && certs.length > 0) {
            this.cert = certs[0];
        }
        verify(signedFile, detached);
    }

    @Override
    public void verify(InputStream signedIs, X509Certificate[] cert) throws ESignFormatterException {
        certs = cert;
        if(certs != null && certs.length > 0) {
            this.cert = certs[0];
        }
        // Only this stream overload reaches a real verification; the detached-stream overloads
        // below delegate to methods that throw.
        verify(signedIs);
    }

    @Override
    public void verify(InputStream signedIs, InputStream detachedIs, X509Certificate[] cert) throws ESignFormatterException {
        certs = cert;
        if(certs != null && certs.length > 0) {
            this.cert = certs[0];
        }
        verify(signedIs, detachedIs);
    }

    @Override
    public void verify(String filePath, InputStream detachedIS, X509Certificate[] cert) throws ESignFormatterException {
        certs = cert;
        if(certs != null && certs.length > 0) {
            this.cert = certs[0];
        }
        verify(filePath, detachedIS);
    }

}
