package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.data.file.FileProcessor;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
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
import java.security.cert.CertStore;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.cert.selector.X509CertificateHolderSelector;
import org.bouncycastle.cert.selector.jcajce.JcaX509CertSelectorConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.mail.smime.SMIMESigned;

/**
 * Verificador de Firma de mensajes SMIME.
 *
 */
public class EVerifySMIME
        extends EVerify
        implements FileProcessor {

    /**
     * Contiene los datos de la firma en el formato SMIME
     */
    private SMIMESigned signedData = null;

    /**
     * Representa un mensaje en formato MIME
     */
    private MimeMessage mimeMessage = null;

    /**
     * Flujo de entrada de los datos
     */
    private InputStream inputStream;

    /**
     * Tiempo en que se firmó el archivo.
     */
    private Time signingTime = null;

    /**
     * Nombre del archivo original
     */
    private String originalFileName = "";

    /**
     * Extensión del archivo original
     */
    private String originalExtension = "";

    /**
     * En caso que el getOriginalFileName retorne "" se utilizara este atributo
     * para almacenar el archivo temporal
     */
    private String destinationPath = "";

    /**
     * camino al archivo temporal donde se escribirá el archivo original.
     */
    private String tempFilePath = "";

    /**
     * MIME Type para indicar que este es un mensaje SMIME
     */
    public static final String MIME_TYPE = "application/pkcs7-mime";

    /**
     * MIME Type para indicar que este es un mensaje SMIME
     */
    public static final String MIME_TYPE_2 = "multipart/signed";

    /**
     * MIME Type para indicar que este es un mensaje SMIME
     */
    public static final String MIME_TYPE_3 = "text/mime";

    /**
     * Verdadero si el archivo tiene el formato SMIME
     */
    private boolean signedMime = false;

    private static final LogToolbox LOG = LogToolbox.createLogInstance(EVerifySMIME.class.getName());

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
        return "SMIME";
    }

    /**
     * Only the provider is registered; no message is held. A later verificarDocumento or
     * isType(byte[]) call supplies the content.
     */
    public EVerifySMIME() throws ESignFormatterException {
        try {
            // invocamos directamente el parser de mensaje MIME pasándole null
            parseMessage(null);
        } catch (Exception e) {
            throw new ESignFormatterException(e.getMessage(), e);
        }
    }

    /**
     * Verificador de integridad sin especificación del documento original.
     *
     * @param sFirmadoPath Archivo firmado.
     *
     * @throws ESignFormatterException si existe algún problema al leer el
     *                                 documento.
     */
    public EVerifySMIME(String sFirmadoPath) throws ESignFormatterException {
        try {
            // The stream is kept in the field so closeInputStream can release it in finally.
            // MimeMessage reads the message as it is constructed, so closing afterwards is fine.
            inputStream = new FileInputStream(sFirmadoPath);
            // delegamos el parseo al método parseMessage(InputStream)
            parseMessage(inputStream);
        } catch (Exception e) {
            throw new ESignFormatterException(e.getMessage(), e);
        } finally {
            closeInputStream();
        }
    }

    public EVerifySMIME(byte[] sFirmadoPath) throws ESignFormatterException {
        try {
            // delegamos el parseo al método parseMessage(InputStream)
            parseMessage(new ByteArrayInputStream(sFirmadoPath));
        } catch (Exception e) {
            throw new ESignFormatterException(e.getMessage(), e);
        }
    }

    /**
     * This stream is not stored in the field, so it is never closed here; the caller keeps
     * ownership.
     */
    public EVerifySMIME(InputStream sFirmadoPath) throws ESignFormatterException {
        try {
            // delegamos el parseo al método parseMessage(InputStream)
            parseMessage(sFirmadoPath);
        } catch (Exception e) {
            throw new ESignFormatterException(e.getMessage(), e);
        }
    }

    /**
     * Parsea un mensaje MIME a partir de un InputStream. Los errores se
     * registran en el log.
     *
     * @param i flujo con el mensaje MIME; si es null no se parsea nada
     */
    private void parseMessage(InputStream i) {
        // Registrar siempre el provider de BC antes de cualquier otra operación
        try {
            // The "BC" provider must be registered before any verification, because it is
            // requested by name when reading certificates and when checking each signer.
            CryptoUtils.registerBCProvider();

            // obtener una sesión JavaMail, Session.getDefaultInstance requiere un Properties
            Properties props = System.getProperties();
            // getDefaultInstance returns the JVM-wide default session built from the system
            // properties.
            Session session = Session.getDefaultInstance(props, null);

            // parsear el mensaje MIME
            if (i != null) {
                mimeMessage = new MimeMessage(session, i);
                // signedMime depends only on the declared content type. Nothing here checks the
                // signature; the flag is reset before each check.
                signedMime = false;
                if ((mimeMessage.isMimeType(EVerifySMIME.MIME_TYPE))
                        || (mimeMessage.isMimeType(EVerifySMIME.MIME_TYPE_2))) {
                    signedMime = true;
                }
            }
        } catch (Exception ex) {
            // Parse errors are logged, not thrown, so the constructors rarely reach their catch.
            // After a failed parse mimeMessage is null, and verification then ends in
            // ESignFormatterException.
            LOG.errorWithTrace("", ex);
            mimeMessage = null;
            signedMime = false;
        }
    }

    /**
     * Método que indica si la firma es desacoplada.
     */
    @Override
    public boolean getDettached() {
        boolean esAttached = false;

        try {
            // si ya se ha parseado el archvo, comprobar si es detached
            if (this.signedData != null) {
                // el mensaje firmado no posee el contenido original porque es detached
                // (el contenido original está dentro del multipart del mensaje MIME)
                CMSProcessableByteArray cpba = (CMSProcessableByteArray) signedData.getSignedContent();

                // The result is true only after a verification has set signedData and its signed
                // content is null. Before verification, or if the content is not a
                // CMSProcessableByteArray, it is false.
                if (cpba == null) {
                    esAttached = true;
                }
            }
        } catch (Exception e) {
            LOG.debug("[getDettached] Error comprobando detached.", e);
        }

        return esAttached;
    }

    /**
     * Verifica si la firma del mensaje SMIME es correcta.
     *
     * @param archivoOriginal Nombre del archivo con firma SMIME
     *
     * @return Indica si la firma es válida <br>
     *         true -> valida <br>
     *         false -> invalida
     *
     * @throws ESignFormatterException Si el archivo proporcionado no es firma
     *                                 de un mensaje pkcs7-mime
     *
     */
    @Override
    public boolean verificarDocumento(String archivoOriginal)
            throws ESignFormatterException {
        try {
            // The given document is parsed and replaces the message already held.
            if (archivoOriginal != null) {
                // Stored in the field so the finally in verifySignedContent closes it.
                inputStream = new FileInputStream(archivoOriginal);
                // retornamos la llamada a parseMessage(InputStream)
                parseMessage(inputStream);
            }

            return verifySignedContent();
        } catch (Exception ex) {
            throw new ESignFormatterException("Error al verificar integridad: " + ex.getMessage(), ex);
        }
    }

    @Override
    public boolean verificarDocumento(byte[] bEncritado) throws ESignFormatterException {
        try {
            if (bEncritado != null) {
                // retornamos la llamada a parseMessage(InputStream)
                parseMessage(new ByteArrayInputStream(bEncritado));
            }

            return verifySignedContent();
        } catch (Exception ex) {
            throw new ESignFormatterException("Error al verificar integridad: " + ex.getMessage(), ex);
        }
    }

    @Override
    public boolean verificarDocumento(String archivo, String firma) throws ESignFormatterException {
        // Signatures are never checked against a separate original; false is always returned.
        return false;
    }

    @Override
    public boolean verificarDocumento(byte[] bEncritado, byte[] firma) throws ESignFormatterException {
        return false;
    }

    @Override
    public boolean verificarDocumento() throws ESignFormatterException {
        // There is no no-argument check for SMIME; it always throws.
        throw new ESignFormatterException("Metodo no implementado para este tipo");
    }

    @Override
    public void verify(String archivo)
            throws ESignFormatterException {
        // Checking the document comes before verifyCert because verifySignatures stores the signer
        // certificate with setCert.
        boolean validate = verificarDocumento(archivo);

        check(String.valueOf(verifyCert()), validate);
        signatures.add(getSignatureIDObject());
    }

    @Override
    public void verify(byte[] bEncritado) throws ESignFormatterException {
        boolean validate = verificarDocumento(bEncritado);

        check(String.valueOf(verifyCert()), validate);
        signatures.add(getSignatureIDObject());
    }

    @Override
    public List getSignatures() {
        return signatures;
    }

    @Override
    public void verify(byte[] bEncritado, byte[] original) throws ESignFormatterException {
        // The two-argument check always returns false here, so validate is false and no signer
        // certificate is read from the message.
        boolean validate = verificarDocumento(bEncritado, original);

        check(String.valueOf(verifyCert()), validate);
    }

    @Override
    public void verify(String bEncritado, String original) throws ESignFormatterException {
        boolean validate = verificarDocumento(bEncritado, original);

        check(String.valueOf(verifyCert()), validate);
    }

    /**
     * Efectúa la validación de la firma de un documento SMIME.
     *
     * @return Indica si la firma es correcta (true) o no (false).
     */
    private boolean verifySignedContent() throws ESignFormatterException {
        try {
            return verifyMimeSignature();
        } catch (Exception ex) {
            throw new ESignFormatterException("Error al verificar la firma del documento: " + ex.getMessage(), ex);
        } finally {
            closeInputStream();
        }
    }

    private boolean verifyMimeSignature() throws ESignFormatterException {
        boolean valid = false;

        try {
            if (mimeMessage.isMimeType(EVerifySMIME.MIME_TYPE_2)) {
                // A multipart/signed message carries the content and the signature as separate
                // parts of the multipart.
                signedData = new SMIMESigned((MimeMultipart) mimeMessage.getContent());
                MimeBodyPart content = signedData.getContent();

                // Display sample body part.
                LOG.debug("Content:");

                // The body is decoded for logging even when debug output is off; only the part
                // headers below are guarded.
                Object cont = content.getContent();
                if (cont instanceof String) {
                    LOG.debug((String) cont);
                } else if (cont instanceof Multipart) {
                    Multipart mp = (Multipart) cont;
                    int count = mp.getCount();
                    for (int i = 0; i < count; i++) {
                        BodyPart subBP = mp.getBodyPart(i);
                        Object subCont = subBP.getContent();
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Part " + i);

                            LOG.debug("---------------------------");
                        }
                        if (subCont instanceof String) {
                            LOG.debug((String) subCont);
                        } else {
                            LOG.debug("can't print...");
                        }
                    }
                }

                // Display the verification status.
                LOG.debug("Status:");
                valid = verifySignatures();
            } else if (mimeMessage.isMimeType(EVerifySMIME.MIME_TYPE)) {
                // For application/pkcs7-mime, the content is encapsulated inside the signed data
                // itself.
                signedData = new SMIMESigned(mimeMessage);
                MimeBodyPart content = signedData.getContent();

                // Display sample body part.
                LOG.debug("Content:");

                Object cont = content.getContent();
                if (cont instanceof String) {
                    LOG.debug((String) cont);
                }

                // Display the verification status.
                LOG.debug("Status:");
                valid = verifySignatures();
            } else {
                LOG.debug("Not a signed message!");
            }
        } catch (Exception e) {
            throw new ESignFormatterException("Error durante la verificacion", e);
        }

        return valid;
    }

    /**
     * Verfica la firma del documento y guarda el certificado del firmante.
     *
     *
     * @return true si las firmas son correctas, false en otro caso
     *
     * @throws ESignFormatterException si existe algún error al verificar la
     * firma del documento SMIME.
     */
    private boolean verifySignatures() throws ESignFormatterException {
        boolean firmasOk = false;

        try {
            CertStore certs = signedData.getCertificatesAndCRLs("Collection", "BC");
            SignerInformationStore signers = signedData.getSignerInfos();
            Collection c = signers.getSigners();
            Iterator it = c.iterator();

            // Each signer overwrites firmasOk, the certificate, the file name and the signing
            // time, so with several signers those fields come from the last one iterated. A
            // signer that fails stops the loop and the result is false.
            while (it.hasNext()) {
                SignerInformation signer = (SignerInformation) it.next();
                AttributeTable table = signer.getSignedAttributes();

                if (table != null) {
                    // The value under this attribute identifier is taken as the original file
                    // name. Only the first value is read, and it must be an octet string or the
                    // cast fails.
                    Attribute attrFileName = table.get(new DERObjectIdentifier("1.3.6.1.4.1.311.88.2.1"));
                    if (attrFileName != null) {
                        DEROctetString attrValue = (DEROctetString) attrFileName.getAttrValues().getObjectAt(0);
                        if (attrValue != null) {
                            // The octets are UTF-16LE, two bytes per character with the low byte
                            // first. For example, 61 00 2E 00 74 00 decodes to "a.t".
                            originalFileName = new String(attrValue.getOctets(), "UTF-16LE");
                            originalExtension = FileToolbox.getFileExtension(originalFileName);
                        }
                    }

                    // The signing time, when present, is read from the first value of the signed
                    // signingTime attribute, encoded as UTCTime or GeneralizedTime.
                    Attribute attrSigningTime = table.get(CMSAttributes.signingTime);
                    if (attrSigningTime != null) {
                        signingTime = Time.getInstance(attrSigningTime.getAttrValues().getObjectAt(0));
                    }
                }

                // The certificate is looked up by the signer's issuer and serial number. If none
                // matches, next() throws and the whole verification ends in
                // ESignFormatterException rather than returning false.
                Collection certCol = certs.getCertificates(new JcaX509CertSelectorConverter().getCertSelector(new X509CertificateHolderSelector(signer.getSID().getIssuer(), signer.getSID().getSerialNumber())));
                setCert((X509Certificate) certCol.iterator().next());

                // verificamos la firma con el certificado obtenido
                try {
                    // CMSException is treated as an invalid signature. Any other failure leaves
                    // the loop and is wrapped by the outer catch.
                    if (signer.verify(getCert().getPublicKey(), "BC")) {
                        firmasOk = true;
                    } else {
                        firmasOk = false;
                        break;
                    }
                } catch (CMSException ce) {
                    //otro tipo de error ocurrido durante la validacion de la firma.
                    //por ejemplo un formato de firma invalido
                    LOG.errorWithTrace("", ce);
                    firmasOk = false;
                    break;
                }
            }
        } catch (Exception ex) {
            LOG.errorWithTrace("", ex);
            throw new ESignFormatterException("Error al verificar la firma del documento: " + ex.getMessage(), ex);
        } catch (Throwable ex) {
            LOG.errorWithTrace("", ex);
            throw new ESignFormatterException("Error al verificar la firma del documento: " + ex.getMessage(), ex);
        }

        return firmasOk;
    }

    /**
     * Funcion para inicializar el archivo tempfilePath. Este archivo es el
     * archivo que el cliente indica al objeto y donde luego se escribe el
     * documento original.
     *
     * @param tempFilePath Path al archivo temporal.
     */
    @Override
    public void setTempFilePath(String tempFilePath) {
        this.tempFilePath = tempFilePath;
    }

    /**
     * Retorna la fecha de firma, o null si no está disponible.
     */
    @Override
    public Date getSigningTime() {
        Date fecha = null;
        try {
            if (this.signingTime != null) {
                fecha = this.signingTime.getDate();
            }
        } catch (Exception e) {
            // Any failure converting the time yields null, the same as no time.
            fecha = null;
        }

        return fecha;
    }

    /**
     * No hay porque implementar.
     *
     * @param applyTransforms
     */
    @Override
    public void setApplyTransforms(boolean applyTransforms) {
    }

    @Override
    public String getOriginalFileName() {
        return originalFileName;
    }

    @Override
    public String getOriginalExtension() {
        return originalExtension;
    }

    /**
     * Decodifica el archivo original codificado y lo almacena en outstream
     *
     * @param outstream flujo de salida donde se escribe el contenido original
     */
    @Override
    public void decodeSignedFiles(OutputStream outstream) {
        try {
            // Every failure here is only logged. When signedData is null or the content is
            // detached (null signed content), nothing is written. The caller owns and closes
            // outstream.
            if (signedData.getEncoded() != null) {
                CMSProcessableByteArray cpba = (CMSProcessableByteArray) signedData.getSignedContent();
                // This local shadows the signedData field for the rest of the block.
                byte[] signedData = (byte[]) cpba.getContent();
                outstream.write(signedData);
                outstream.flush();
            }
        } catch (Exception e) {
            LOG.errorWithTrace("", e);
        }
    }

    private void ensureDecodable() throws ESignFormatterException {
        if (signedData == null || !(signedData.getSignedContent() instanceof CMSProcessableByteArray)) {
            throw new ESignFormatterException("Contenido firmado no disponible para decodificar");
        }
    }

    @Override
    public boolean hasXsltTransformation() {
        return false;
    }

    /**
     * Decodifica los datos contenidos en el archivo firmado en un arreglo de
     * bytes.
     *
     * @return contenido original, o null si hay error
     */
    @Override
    public byte[] decodeSignedFiletoBytes() {
        byte[] returnFile = null;
        try {
            // invocar método de clase para decodificar los bytes y generar un array.
            ensureDecodable();
            java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
            decodeSignedFiles(baos);
            // Content that cannot be decoded is detected beforehand, so null is returned for it.
            returnFile = baos.toByteArray();
        } catch (Exception e) {
            LOG.errorWithTrace("", e);
        }

        return returnFile;
    }

    /**
     * Recupera el documento original en un archivo.
     *
     * @return el nombre del archivo generado. Si ocurre algún error retorna "".
     */
    @Override
    public String decodeSignedFiles() {
        String nombre = null;
        try {
            // Content that cannot be decoded is rejected before the destination file is set up.
            ensureDecodable();
            nombre = createDestinationFile();

            // Escribir el arreglo resultante en el archivo temporal
            try (FileOutputStream fileOut = new FileOutputStream(nombre)) {
                decodeSignedFiles(fileOut);
            }
        } catch (Exception e) {
            LOG.errorWithTrace("", e);
            nombre = "";
        }

        return nombre;
    }

    protected String createDestinationFile()
            throws java.io.IOException {
        File f;

        // A non-empty tempFilePath always takes precedence over the original name and is used
        // verbatim. Its parent directories are created first.
        if (!this.tempFilePath.equals("")) {
            this.destinationPath = this.tempFilePath;
            f = new File(destinationPath);

            // Crear los subdirectorios del path
            FileToolbox.createPathDirs(this.destinationPath);
        } else {
            String fileName = getOriginalFileName();

            if (fileName.equals("")) {
                String extension = getOriginalExtension();

                if (extension.equals("")) {
                    extension = "tmp";
                }

                // With neither a name nor an extension, a new file such as "esig123.tmp" is
                // created, and the call also creates it on disk.
                f = File.createTempFile("esig", "." + extension, this.destinationPath.equals("") ? null : new File(this.destinationPath));
            } else {
                // A name taken from the signature may not carry directory parts, ".", or "..". For
                // example, "a/b.txt" has getName() "b.txt" and is rejected, so the file stays
                // under destinationPath.
                if (!new File(fileName).getName().equals(fileName)
                        || fileName.equals(".") || fileName.equals("..")) {
                    throw new IOException("Nombre de archivo original no valido: " + fileName);
                }

                // The name is appended to destinationPath exactly as it stands, with no separator
                // added.
                f = new File(this.destinationPath + fileName);
            }
        }

        return f.getAbsolutePath();
    }

    @Override
    public void finalize() {
        try {
            super.finalize();
            signingTime = null;
            mimeMessage = null;

            // a pesar de recaer en el cliente de esta clase la responsabilidad de cerrar el arhcivo, se cierra el input stream de manera prudencial.
            closeInputStream();
        } catch (Throwable t) {
            LOG.errorWithTrace("", t);
        }
    }

    /**
     * Cierre del stream de entrada.
     */
    private void closeInputStream() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException ex) {
                LOG.debug("[EVerivySMIME] error al cerrar stream.", ex);
            } finally {
                // The field is cleared even if close fails, so the repeated calls from
                // constructors, verification and finalize are harmless.
                inputStream = null;
            }
        }
    }

    @Override
    public void verify(String bEncritado, byte[] original) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean verificarDocumento(String archivo, byte[] original) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String[] getResolvedReferences() {
        return null;
    }

    @Override
    public boolean[] getResolvedReferenceStatus() {
        return null;
    }

    @Override
    public byte[] applySubformat(String tipoConsulta, String tipoArchivo, String extension, String prefijo, Collection objetos, Collection transformaciones, int iGenerarKPsMERC) {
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
    public byte[] applySubformat(String tipoConsulta, String tipoArchivo, String extension, String prefijo, X509Certificate auxCert, Collection objetos, Collection transformaciones, int iGenerarKPsMERC) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(byte[] bEncritado, byte[] original, String hash) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(InputStream is) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(InputStream bEncritado, InputStream hash) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(String bEncritado, InputStream hash) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getTypeExtension() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getMimeType() {
        // multipart/signed messages also report application/pkcs7-mime here.
        return this.signedMime ? EVerifySMIME.MIME_TYPE : "unknown";
    }

    /**
     * Retorna el tipo identificador del archivo.
     *
     * @return Tipo del archivo
     */
    @Override
    public int getType() {
        return 10;
    }

    /**
     * Identifica si el archivo tiene el formato SMIME
     *
     * @return Indica si el formato es SMIME
     * @throws java.io.FileNotFoundException
     */
    @Override
    public boolean isType()
            throws FileNotFoundException {
        return this.signedMime;
    }

    /**
     * Identifica si el array de bytes tiene el formato SMIME
     *
     * @param contenido Contenido del archivo
     *
     * @return Indica si el formato es SMIME
     */
    public boolean isType(byte[] contenido) {
        // Reparses the given bytes and replaces the held message. The result reflects the content
        // type only.
        parseMessage(new ByteArrayInputStream(contenido));
        return this.signedMime;
    }

    public String getFileText() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean createFile(String string) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String createTempFile() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String createTempFile(String string) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String createTempFileWithDir(String string, String string1) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public byte[] getData() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void initializeData() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String decodeSignedFiles(String string) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] applySubformat(String string, String string1, String string2, String string3, byte[] bytes, String string4, String string5, Collection clctn, Collection clctn1, int i) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] applySubformat(String string, String string1, String string2, String string3, byte[] bytes, String string4, String string5, X509Certificate xc, Collection clctn, Collection clctn1, int i) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void partialVerify(String pathToDoc) throws ESignFormatterException {
        throw new ESignFormatterException("Metodo no implementado para este tipo");
    }

    @Override
    public void partialVerify(byte[] bEncritado) throws ESignFormatterException {
        throw new ESignFormatterException("Metodo no implementado para este tipo");
    }

    @Override
    public DataHandler decodeSignedFiletoDataHandler() throws ESignFormatterException {
        // No content type is given.
        byte[] datos = decodeSignedFiletoBytes();
        if (datos == null) {
            throw new ESignFormatterException("No se pudo decodificar el contenido firmado");
        }
        return new DataHandlerTempFile(new ByteArrayDataSource(datos, null));
    }

    @Override
    public byte[] applySubformat(String string, String string1, String string2, String string3, byte[] bytes, String string4, String string5, boolean bln, X509Certificate xc, Collection clctn, Collection clctn1, int i, String string6) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(String archivo, X509Certificate[] certificados) throws ESignFormatterException {
        this.certs = certificados;
        // Only the first certificate is kept in cert. A null or empty array leaves the previous
        // cert in place.
        if (this.certs != null && this.certs.length > 0) {
            this.cert = this.certs[0];
        }

        verify(archivo);
    }

    @Override
    public void verify(byte[] bEncritado, X509Certificate[] certificados) throws ESignFormatterException {
        this.certs = certificados;
        if (this.certs != null && this.certs.length > 0) {
            this.cert = this.certs[0];
        }

        verify(bEncritado);
    }

    @Override
    public void verify(byte[] archivo, byte[] firma, X509Certificate[] certificados) throws ESignFormatterException {
        this.certs = certificados;
        if (this.certs != null && this.certs.length > 0) {
            this.cert = this.certs[0];
        }

        verify(archivo, firma);
    }

    @Override
    public void verify(byte[] bEncritado, byte[] original, String hash, X509Certificate[] certificados) throws ESignFormatterException {
        this.certs = certificados;
        if (this.certs != null && this.certs.length > 0) {
            this.cert = this.certs[0];
        }

        // The delegated three-argument verify always throws UnsupportedOperationException.
        verify(bEncritado, original, hash);
    }

    @Override
    public void verify(String bEncritado, byte[] original, X509Certificate[] certificados) throws ESignFormatterException {
        this.certs = certificados;
        if (this.certs != null && this.certs.length > 0) {
            this.cert = this.certs[0];
        }

        // The delegated verify(String, byte[]) always throws UnsupportedOperationException.
        verify(bEncritado, original);
    }

    @Override
    public void verify(String archivo, String firma, X509Certificate[] certificados) throws ESignFormatterException {
        this.certs = certificados;
        if (this.certs != null && this.certs.length > 0) {
            this.cert = this.certs[0];
        }

        verify(archivo, firma);
    }

    @Override
    public void verify(InputStream is, X509Certificate[] certificados) throws ESignFormatterException {
        this.certs = certificados;
        if (this.certs != null && this.certs.length > 0) {
            this.cert = this.certs[0];
        }

        // The delegated verify(InputStream) always throws UnsupportedOperationException.
        verify(is);
    }

    @Override
    public void verify(InputStream bEncritado, InputStream original, X509Certificate[] certificados) throws ESignFormatterException {
        this.certs = certificados;
        if (this.certs != null && this.certs.length > 0) {
            this.cert = this.certs[0];
        }

        verify(bEncritado, original);
    }

    @Override
    public void verify(String bEncritado, InputStream original, X509Certificate[] certificados) throws ESignFormatterException {
        this.certs = certificados;
        if (this.certs != null && this.certs.length > 0) {
            this.cert = this.certs[0];
        }

        verify(bEncritado, original);
    }

    @Override
    public void free() {

    }
}
