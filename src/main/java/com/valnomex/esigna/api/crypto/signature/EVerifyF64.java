/*
 * Reads a container holding NOMFIC, FACB64 and FIRB64 elements and checks the CMS signature it
 * carries. Loading reads the whole input, wraps it in a synthetic root element so a DOM parser
 * accepts it, and keeps the element texts in fields. Verification decodes the FACB64 content and
 * hashes it with SHA-1. The hex text of that hash is used as the signed content for the CMS
 * structure decoded from FIRB64, and each signer is checked with Bouncy Castle. Verification fills
 * the certificate and signing-time state that getSigningTime, verifyCert and check read
 * afterwards. The decode methods write the decoded FACB64 content to a stream, a byte array, a
 * DataHandler or a file, and most other interface methods throw UnsupportedOperationException.
 */
package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.data.file.FileProcessor;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.components.CMSProcessableInputStream;
import com.valnomex.esigna.util.DataHandlerTempFile;
import com.sun.istack.ByteArrayDataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.cert.CertStore;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cert.selector.X509CertificateHolderSelector;
import org.bouncycastle.cert.selector.jcajce.JcaX509CertSelectorConverter;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EVerifyF64 extends EVerify implements FileProcessor {

    public final static String MIME_TYPE = "text/xml";
    public final static String MYME_TYPE_2 = "text/plain";
    // subfiles
    public static String iniNom = "<NOMFIC>";
    public static String finNom = "</NOMFIC>";
    public static String iniFac = "<FACB64>";
    public static String finFac = "</FACB64>";
    public static String iniFir = "<FIRB64>";
    public static String finFir = "</FIRB64>";
    /**
     * Element names compared with equalsIgnoreCase, so nomfic or NomFic also match.
     */
    public static String NOMFIC_ = "NOMFIC";
    // invoice
    public static String FACB64_ = "FACB64";
    // signature
    public static String FIRB64_ = "FIRB64";
    /**
     * Set by verifySigners from the signing-time attribute of each signer whose certificate is
     * found, so it reflects the last such signer; stays null until then.
     */
    private Time signingTime = null;
    private DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    private String fileName = null;
    /**
     * facturaBytes and signatureBytes hold the still Base64-encoded element text as bytes in the
     * default charset; buildSignedData decodes them.
     */
    private byte[] facturaBytes = null;
    private byte[] signatureBytes = null;

    private String originalFileName = "";       // Campo con el nombre original del fichero firmado

    private String originalExtension = "";
    private String destinationPath = "";            // Campo usado para guardar la ruta de un fichero temporal

    private String tempFilePath = "";

    /**
     * Same FACB64 text as facturaBytes, kept as a String for the decode methods.
     */
    private String signedContent = "";

    /**
     * Built by buildSignedData and read only by verifySigners, so verifySigners depends on
     * buildSignedData having run first.
     */
    private CMSSignedData signedData = null;                      // CMS
    private static final LogToolbox logger = LogToolbox.createLogInstance(EVerifyF64.class.getName());

    // =========================================================================
    // CONSTRUCTORES
    // =========================================================================
    public EVerifyF64(String fileName) throws ESignFormatterException {
        // The inner catch turns a missing file into ESignFormatterException, but the outer catch
        // logs every Exception and Throwable at debug level and does not rethrow. Construction
        // therefore returns normally even for an unreadable or malformed file, leaving the fields
        // null or empty; isType then reports false, and verificarDocumento(byte[]) parses its own
        // argument.
        super();
        InputStream is = null;
        try {
            try {
                is = new FileInputStream(fileName);
                loadF64Document(is);
            } catch (FileNotFoundException ex) {
                if (logger.isDebugEnabled()) {
                    logger.debug("[EVerifyF64][initializeDocument] : El archivo suministrado " + fileName + " no se ha encontrado");
                }
                throw new ESignFormatterException("[EVerifyF64][initializeDocument] : El archivo suministrado " + fileName + " no se ha encontrado", ex);
            } catch (Exception ex) {
                logger.debug("[EVerifyF64][initializeDocument] : El archivo firmado no es F64." , ex);
                throw ex;
            } catch (Throwable ex){
                logger.debug("[EVerifyF64][initializeDocument] : El archivo firmado no es F64." , ex);
                throw ex;
            } finally {
                // The stream is closed whether or not parsing succeeded; a failure to close is
                // only logged.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                        logger.debug("[EVerifyF64][initializeDocument] : Error al cerrar el archivo " + fileName, ex);
                    }
                }
            }
        } catch (Exception ex) {
            logger.debug("[EVerifyF64] : El archivo firmado no es F64." , ex);
        } catch (Throwable ex) {
            logger.debug("[EVerifyF64] : El archivo firmado no es F64." , ex);
        }
    }

    public EVerifyF64(byte[] data) {
        // Same behaviour as the file constructor: every failure, including the
        // NullPointerException that ByteArrayInputStream throws for null data, is logged and
        // swallowed.
        super();

        InputStream is = null;

        try {
            is = new ByteArrayInputStream(data);
            loadF64Document(is);
        } catch (Exception ex) {
            logger.debug("[EVerifyF64] : El archivo firmado no es F64." , ex);
        } catch (Throwable ex){
           logger.debug("[EVerifyF64] : El archivo firmado no es F64." , ex);
        }
    }

    /**
     * Constructor
     */
    public EVerifyF64(InputStream is) throws ESignFormatterException {
        // Despite the throws clause, every failure is logged and swallowed; this constructor does
        // not close the caller's stream itself.
        super();

        try {
            loadF64Document(is);
        } catch (Exception ex) {
            logger.debug("[EVerifyF64] : El archivo firmado no es F64." , ex);
        } catch (Throwable ex){
            logger.debug("[EVerifyF64] : El archivo firmado no es F64." , ex);
        }
    }

    /**
     * Scans only the direct children of the synthetic root, skipping text and other non-element
     * nodes. A repeated element overwrites the earlier value. The presence checks run after the
     * scan, so element order does not matter, but fields set before a check fails stay set: a
     * FIRB64 with no NOMFIC still leaves signatureBytes filled.
     */
    private void loadF64Document(InputStream is) throws ESignFormatterException, Exception, Throwable {
        DocumentBuilder builder = null;
        Document doc = null;
        NodeList firmasNodeList = null;
        Node node = null;
        boolean B_NOMFIC_ = false;
        boolean B_FACB64_ = false;
        boolean B_FIRB64_ = false;
        try {
            // A bare container such as <NOMFIC>a.xml</NOMFIC><FACB64>…</FACB64><FIRB64>…</FIRB64>
            // has three top-level elements, which XML forbids, so it is wrapped as <R>…</R> to
            // give one root.
            byte[] root = getF64WithRootElement(is);
            builder = documentBuilderFactory.newDocumentBuilder();
            doc = builder.parse(new ByteArrayInputStream(root));

            firmasNodeList = doc.getDocumentElement().getChildNodes();
            for (int i = 0; i < firmasNodeList.getLength(); i++) {
                node = firmasNodeList.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    if (node.getNodeName().equalsIgnoreCase(NOMFIC_)) {
                        B_NOMFIC_ = true;
                        // Refers to the field, not the constructor argument; originalFileName and
                        // originalExtension are both derived from this element text.
                        this.fileName = node.getTextContent();
                        this.originalFileName = fileName;
                        originalExtension = FileToolbox.getFileExtension(this.originalFileName);
                        if (logger.isDebugEnabled()) {
                            logger.debug("[EVerifyF64] [initializeDocument] nomFIC    : " + this.originalFileName);
                            logger.debug("[EVerifyF64] [initializeDocument] extension : " + originalExtension);
                        }
                    } else if (node.getNodeName().equalsIgnoreCase(FACB64_)) {
                        B_FACB64_ = true;
                        // Base64 characters are ASCII, so any ASCII-compatible default charset
                        // gives one byte per character here.
                        this.facturaBytes = node.getTextContent().getBytes();
                        this.signedContent = node.getTextContent();
                        logger.debug(String.valueOf(this.facturaBytes));
                    } else if (node.getNodeName().equalsIgnoreCase(FIRB64_)) {
                        B_FIRB64_ = true;
                        this.signatureBytes = node.getTextContent().getBytes();
                        logger.debug(String.valueOf(this.signatureBytes));
                    }
                }
            }
            // Each missing element raises its own ESignFormatterException, and NOMFIC is reported
            // first when several are absent.
            if (!B_NOMFIC_) {
                logger.debug("[EVerifyF64][initializeDocument] No se ha encontrado el nodo NOMFIC");
                throw new ESignFormatterException("[EVerifyF64][initializeDocument] No se ha encontrado el nodo NOMFIC");
            }
            if (!B_FACB64_) {
                logger.debug("[EVerifyF64][initializeDocument] No se ha encontrado el nodo FACB64");
                throw new ESignFormatterException("[EVerifyF64][initializeDocument] No se ha encontrado el nodo FACB64");
            }
            if (!B_FIRB64_) {
                logger.debug("[EVerifyF64][initializeDocument] No se ha encontrado el nodo FIRB64");
                throw new ESignFormatterException("[EVerifyF64][initializeDocument] No se ha encontrado el nodo FIRB64");
            }
        } catch (Exception ex) {
            // Logged and rethrown unchanged, so the constructors and verificarDocumento see the
            // original exception.
            logger.debug("[EVerifyF64] : El archivo firmado no es F64." , ex);
            throw ex;
        } catch (Throwable ex){
           logger.debug("[EVerifyF64] : El archivo firmado no es F64." , ex);
            throw ex;
        }

    }

    /**
     * Fixed answers for this type: no algorithm OIDs are reported, the type name is F64, and the
     * signature is reported as not detached.
     */
    @Override
    public String getEncryptionAlgorithmOID() {
        return "";
    }

    @Override
    public String getDigestAlgorithmOID() {
        return "";
    }

    @Override
    public String getTipoFirma() {
        return "F64";
    }

    @Override
    public boolean getDettached() {
        return false;
    }

    @Override
    public boolean verificarDocumento(String fichImg) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean verificarDocumento(byte[] data) throws ESignFormatterException {
        // Parses data only when no FIRB64 has been loaded yet. After a successful constructor the
        // argument is ignored and the stored content is verified. Every failure, checked or not,
        // is wrapped in ESignFormatterException.
        try {
            if (this.signatureBytes == null) {
                loadF64Document(new ByteArrayInputStream(data));
            }
            return buildSignedData();
        } catch (Exception ex) {
            throw new ESignFormatterException("Error al verificar integridad: " + ex.getMessage(), ex);
        } catch (Throwable ex){
           throw new ESignFormatterException("Error al verificar integridad: " + ex.getMessage(), ex);
        }
    }

    @Override
    public boolean verificarDocumento(String fichFirma, String fichImagen) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean verificarDocumento(byte[] firma, byte[] data) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean verificarDocumento() throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     *
     * Verifica la integridad del fichero
     *
     */
    @Override
    public void verify(String data) throws ESignFormatterException {
        try {
            // Reads the whole file into memory and delegates to verify(byte[]); an
            // ESignFormatterException from there is wrapped again.
            verify(Conversions.getBytesFromFile(new File(data), Conversions.DEFAULT_BUFFER_SIZE));
        } catch (Exception ex) {
            throw new ESignFormatterException("Error al verificar la firma del documento: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void verify(byte[] data) throws ESignFormatterException {
        // Order matters: verificarDocumento runs verifySigners, which calls setCert and sets
        // signingTime before verifyCert and check run. verifyCert's result is passed to check as a
        // String alongside the integrity flag.
        boolean integrity;
        integrity = verificarDocumento(data);
        check(String.valueOf(verifyCert()), integrity);
    }

    @Override
    public void verify(byte[] firma, byte[] data) throws ESignFormatterException {
        // firma is ignored because the container carries both the content and the signature.
        verify(data);
    }

    @Override
    public void verify(String data1, String data2) throws ESignFormatterException {
        // data1 is ignored; data2 is treated as the container's file path.
        verify(data2);
    }

    /**
     * Construye el CMS a partir de la firma y del hash de la factura y verifica sus firmantes
     *
     * @return true si alguno de los firmantes verifica correctamente
     */
    private boolean buildSignedData() throws ESignFormatterException {
        CMSProcessableInputStream processa = null;

        try {
            // The provider must be registered before verifySigners asks for the "BC" provider by
            // name.
            CryptoUtils.registerBCProvider();

            // Hash SHA-1 de la factura decodificada
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // new String(facturaBytes) throws NullPointerException when no FACB64 was loaded,
            // which the catch below wraps.
            md.update(Conversions.base64ToBytes(new String(facturaBytes)));
            byte[] digest = md.digest();
            // The signed content is not the decoded data but the hex text of its 20-byte SHA-1
            // digest: 40 characters, encoded with getBytes below. For decoded content "abc" it is
            // the text of a9993e364706816aba3e25717850c26c9cd0d89d, in whatever letter case
            // toHexString produces.
            String r = Conversions.toHexString(digest);

            // Inicializacion de los streams necesarios

            processa = new CMSProcessableInputStream(new ByteArrayInputStream(r.getBytes()));
            // Creacion del CMSSignedData
            signedData = new CMSSignedData(processa, Conversions.base64ToBytes(new String(signatureBytes)));

            // Returns true if at least one signer verifies; any failure while decoding or building
            // is wrapped in ESignFormatterException.
            return verifySigners();
        } catch (Exception ex) {
            throw new ESignFormatterException("Error al verificar la firma del documento: " + ex.getMessage(), ex);
        }
    }

    /**
     * Checks every signer and never stops early on a false result. A signer whose issuer and
     * serial number match no certificate in the CMS store is skipped. The certificate and
     * signingTime fields end up holding values from the last signer with a matching certificate,
     * whether or not its signature verified.
     */
    private boolean verifySigners() throws ESignFormatterException {
        boolean verifyOk = false;
        X509Certificate cert = null;
        AttributeTable attrTable = null;
        CertStore certStore = null;
        SignerInformationStore signers = null;
        Collection certs = null;
        SignerInformation signer = null;
        try {
            // Obtencion de la informacion de firma

            certStore = signedData.getCertificatesAndCRLs("Collection", "BC");
            signers = signedData.getSignerInfos();
            Collection c = signers.getSigners();
            Iterator it = c.iterator();
            while (it.hasNext()) {
                signer = (SignerInformation) it.next();
                // Obtencion del certificado del firmante

                certs = certStore.getCertificates(new JcaX509CertSelectorConverter().getCertSelector(new X509CertificateHolderSelector(signer.getSID().getIssuer(), signer.getSID().getSerialNumber())));
                if (!certs.isEmpty()) {
                    cert = (X509Certificate) certs.iterator().next();
                    // Stored before verification, so a signer whose signature fails still leaves
                    // its certificate set.
                    this.setCert(cert);
                    // Almacenamiento de la fecha de firma
                    attrTable = signer.getSignedAttributes();

                    // Takes the first value of the signing-time attribute. A signer without that
                    // attribute gives a NullPointerException, and a value that is not a DERUTCTime
                    // gives a ClassCastException; either ends the loop through the
                    // ESignFormatterException below.
                    signingTime = Time.getInstance((DERUTCTime) attrTable.get(CMSAttributes.signingTime).getAttrValues().getObjectAt(0));

                    // Verificacion de la información de firma

                    if (signer.verify(cert.getPublicKey(), "BC")) {
                        verifyOk = true;
                    }
                }
            }
        } catch (Exception ex) {
            logger.errorWithTrace("", ex);
            throw new ESignFormatterException("Error al verificar la firma del documento: " + ex.getMessage(), ex);
        } catch (Throwable ex){
           logger.errorWithTrace("", ex);
            throw new ESignFormatterException("Error al verificar la firma del documento: " + ex.getMessage(), ex);
        }
        // false when there are no signers, no certificates match, or no signature verifies.
        return verifyOk;
    }

    @Override
    public void setTempFilePath(String pathName) {
        this.tempFilePath = pathName;
    }

    @Override
    public Date getSigningTime() {

        // Returns null before a verification has set signingTime, or when converting the ASN.1
        // time fails.
        Date date = null;
        try {
            if (signingTime == null) {
                date = null;
            } else {
                date = signingTime.getDate();
            }
        } catch (Exception ex) {
            logger.errorWithTrace("", ex);
            date = null;
        }

        return date;
    }

    // ==========================================================
    //   Funciones FileProcessor
    // ==========================================================
    @Override
    public void setApplyTransforms(boolean bool) {
    }

    @Override
    public String getOriginalFileName() {
        return this.originalFileName;
    }

    @Override
    public String getOriginalExtension() {
        return originalExtension;
    }

    @Override
    public void decodeSignedFiles(OutputStream out) {

        // Decodes the FACB64 text and closes the caller's stream. Errors are only logged, so the
        // stream may hold partial output and stay open.
        try {
            out.write(Conversions.base64ToBytes(this.signedContent));
            out.close();
        } catch (Exception ex) {
            logger.errorWithTrace("", ex);
        }

    }

    @Override
    public boolean hasXsltTransformation() {
        return false;
    }

    @Override
    public byte[] decodeSignedFiletoBytes() {
        // decodeSignedFiles swallows its own errors, so a failed decode returns the bytes written
        // so far rather than null.
        ByteArrayOutputStream baos = null;
        byte[] byteArray = null;

        try {
            baos = new ByteArrayOutputStream();
            decodeSignedFiles(baos);
            byteArray = baos.toByteArray();
        } catch (Exception ex) {
            logger.errorWithTrace("", ex);
        }
        return byteArray;
    }

    @Override
    public String decodeSignedFiles() {
        // Returns the absolute path of the written file, or an empty string on any failure; the
        // stream is closed in finally even if the write fails.
        String ficheroSalida = "";

        try {
            ficheroSalida = createDestinationFile();
            OutputStream fos = new FileOutputStream(ficheroSalida);
            try {
                fos.write(Conversions.base64ToBytes(this.signedContent));
            } finally {
                fos.close();
            }
        } catch (Exception ex) {
            logger.errorWithTrace("", ex);
            ficheroSalida = "";
        }
        return ficheroSalida;
    }

    /**
     * Sets destinationPath as a side effect. A non-empty tempFilePath is used as the output file
     * path itself. Otherwise the file goes in java.io.tmpdir: under the original file's base name
     * when NOMFIC was non-empty, or as a new temp file prefixed esig with the original extension,
     * or tmp when that is empty. FileOutputStream overwrites any existing file at a named path.
     */
    protected String createDestinationFile() throws IOException {
        String completePath = "";
        File destination = null;
        if (!tempFilePath.equals("")) {
            destinationPath = this.tempFilePath;
            destination = new File(destinationPath);
            FileToolbox.createPathDirs(destinationPath);
        } else {
            completePath = getOriginalFileName();
            destinationPath = System.getProperty("java.io.tmpdir");
            if (completePath.equals("")) {
                String extension = getOriginalExtension();
                if (extension.equals("")) {
                    extension = "tmp";
                }
                destination = File.createTempFile("esig", "." + extension, new File(destinationPath));
            } else {
                // Only the last segment of the NOMFIC name is kept: with tmpdir /tmp and NOMFIC
                // a/b/fac.xml the result is /tmp/fac.xml.
                destinationPath = new File(destinationPath, new File(completePath).getName()).getPath();
                destination = new File(destinationPath);
            }
        }
        return destination.getAbsolutePath();
    }

    @Override
    public void verify(String data, byte[] xmlSt) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean verificarDocumento(String fichFirma, byte[] xmlSt) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Reference resolution and subformat handling are not offered by this type; these and the
     * following overrides throw UnsupportedOperationException.
     */
    @Override
    public String[] getResolvedReferences() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean[] getResolvedReferenceStatus() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] applySubformat(String profile, String previousFormat, String policy, String tsaUrl, Collection certs, Collection crls, int digestAlgorithmOID) {
        throw new UnsupportedOperationException("Not supported yet.");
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
    public String getRevocationValuesSource() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getBaseProfile() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] applySubformat(String profile, String previousFormat, String policy, String tsaUrl, X509Certificate cert, Collection caCerts, Collection crlUris, int digestAlgorithmOID) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(byte[] file, byte[] content, String base64TransformResult) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(InputStream is) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(InputStream file, InputStream content) throws ESignFormatterException {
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
        return 8;
    }

    @Override
    public boolean isType() throws FileNotFoundException {
        boolean esTipo = false;
        // True once a FIRB64 element has been read, even if loading then threw because NOMFIC or
        // FACB64 was missing.
        if (this.signatureBytes != null) {  //Verificación tag <FIRB64>
            esTipo = true;
        }
        return esTipo;
    }

    public boolean isType(byte[] data) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getFileText() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean createFile(String fileName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String createTempFile() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String createTempFile(String extension) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String createTempFileWithDir(String parentPath, String extension) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public byte[] getData() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void initializeData() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(String fichFirma, InputStream bais) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String decodeSignedFiles(String tempFilePath) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Delegates to Object.finalize and logs instead of propagating any Throwable.
     */
    @Override
    public void finalize() {
        try {
            super.finalize();
        } catch (Throwable ex) {
            logger.errorWithTrace("", ex);
        }
    }

    @Override
    public void free() {
    }

    /**
     * Reads the whole stream into memory. Tag lengths are counted in characters, which equal bytes
     * because the tags are ASCII. With add = 3 + 4 = 7, a 100-byte input gives 107 bytes: <R> at
     * 0..2, the input at 3..102, </R> at 103..106. The three copies touch disjoint ranges, so
     * their order does not matter.
     */
    public byte[] getF64WithRootElement(InputStream f64) throws ESignFormatterException {
        byte[] f64Contents = null;
        byte[] fileContentsR = null;
        int add = 0;
        String R = "<R>";
        String R_ = "</R>";
        try {
            f64Contents = Conversions.getBytesFromInputStream(f64);
            add = R.length() + R_.length();
            fileContentsR = new byte[f64Contents.length + add];
            System.arraycopy(String.valueOf(R).getBytes(), 0, fileContentsR, 0, R.length());
            System.arraycopy(String.valueOf(R_).getBytes(), 0, fileContentsR, fileContentsR.length - R_.length(), R_.length());
            System.arraycopy(f64Contents, 0, fileContentsR, R.length(), f64Contents.length);
            return fileContentsR;
        } catch (Exception ex) {
            throw new ESignFormatterException("Error al envolver el fichero F64 con un root element: " + ex.getMessage(), ex);
        } catch (Throwable ex) {
            throw ex;
        }
    }

    @Override
    public byte[] applySubformat(String profile, String previousFormat, String policy, String tsaUrl, byte[] firma, String RTPath, String metaDataPath, Collection certs, Collection crls, int digestAlgorithmOID) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] applySubformat(String profile, String previousFormat, String policy, String tsaUrl, byte[] firma, String RTPath, String metaDataPath, X509Certificate cert, Collection caCerts, Collection crlUris, int digestAlgorithmOID) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void partialVerify(String baseDir) throws ESignFormatterException {
        // Unlike the unsupported methods above, this throws the checked ESignFormatterException,
        // which callers must handle.
        throw new ESignFormatterException("Metodo no implementado para este tipo");
    }

    @Override
    public void partialVerify(byte[] content) throws ESignFormatterException {
        throw new ESignFormatterException("Metodo no implementado para este tipo");
    }

    @Override
    public DataHandler decodeSignedFiletoDataHandler() throws ESignFormatterException {
        // The data source is created with a null content type.
        DataSource ds = new ByteArrayDataSource(decodeSignedFiletoBytes(), null);
        return new DataHandlerTempFile(ds);
    }

    @Override
    public byte[] applySubformat(String profile, String previousFormat, String policy, String tsaUrl, byte[] firma, String RTPath, String metaDataPath, boolean isIncluded, X509Certificate cert, Collection caCerts, Collection crlUris, int digestAlgorithmOID, String digestAlgorithmName) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(String file, X509Certificate[] cert) throws ESignFormatterException {
        // The whole array goes into certs and its first element into cert. A null or empty array
        // sets certs but leaves cert as it was. verifySigners may later call setCert with the
        // certificate found in the CMS.
        this.certs = cert;
        if (this.certs != null && this.certs.length > 0) {
            this.cert = this.certs[0];
        }
        verify(file);
    }

    @Override
    public void verify(byte[] file, X509Certificate[] cert) throws ESignFormatterException {
        this.certs = cert;
        if (this.certs != null && this.certs.length > 0) {
            this.cert = this.certs[0];
        }
        verify(file);
    }

    @Override
    public void verify(byte[] file, byte[] content, X509Certificate[] cert) throws ESignFormatterException {
        this.certs = cert;
        if (this.certs != null && this.certs.length > 0) {
            this.cert = this.certs[0];
        }
        // Delegates to verify(byte[], byte[]), which ignores file and verifies content.
        verify(file, content);
    }

    @Override
    public void verify(byte[] file, byte[] content, String base64TransformResult, X509Certificate[] cert) throws ESignFormatterException {
        this.certs = cert;
        if (this.certs != null && this.certs.length > 0) {
            this.cert = this.certs[0];
        }
        // The target overload throws UnsupportedOperationException, but only after the
        // certificates have been stored.
        verify(file, content, base64TransformResult);
    }

    @Override
    public void verify(String fichFirma, byte[] contenidoFichImagen, X509Certificate[] cert) throws ESignFormatterException {
        this.certs = cert;
        if (this.certs != null && this.certs.length > 0) {
            this.cert = this.certs[0];
        }
        // verify(String, byte[]) throws UnsupportedOperationException after the certificates have
        // been stored.
        verify(fichFirma, contenidoFichImagen);
    }

    @Override
    public void verify(String fichFirma, String fichImagen, X509Certificate[] cert) throws ESignFormatterException {
        this.certs = cert;
        if (this.certs != null && this.certs.length > 0) {
            this.cert = this.certs[0];
        }
        // verify(String, String) ignores fichFirma and reads fichImagen as the container path.
        verify(fichFirma, fichImagen);
    }

    @Override
    public void verify(InputStream file, X509Certificate[] cert) throws ESignFormatterException {
        this.certs = cert;
        if (this.certs != null && this.certs.length > 0) {
            this.cert = this.certs[0];
        }
        // Both InputStream overloads reached from here throw UnsupportedOperationException after
        // the certificates have been stored.
        verify(file);
    }

    @Override
    public void verify(InputStream file, InputStream content, X509Certificate[] cert) throws ESignFormatterException {
        this.certs = cert;
        if (this.certs != null && this.certs.length > 0) {
            this.cert = this.certs[0];
        }
        verify(file, content);
    }

    @Override
    public void verify(String fichFirma, InputStream bais, X509Certificate[] cert) throws ESignFormatterException {
        this.certs = cert;
        if (this.certs != null && this.certs.length > 0) {
            this.cert = this.certs[0];
        }
        // verify(String, InputStream) throws UnsupportedOperationException, leaving the stored
        // certificates in place.
        verify(fichFirma, bais);
    }
}
