/*
 * Wraps a single X.509 certificate in the verifier contract of EVerify, so that a certificate can
 * be checked through the same calls used for signed documents. A constructor or isType(byte[])
 * stores one certificate source. loadCertificate registers a provider through CryptoUtils and
 * parses that source with a CertificateFactory, and the certValid flag records whether parsing
 * threw. verificarDocumento then hands the certificate through validateCertificate to the
 * inherited setCert, verifyCert and check steps, and appends an entry to the inherited signatures
 * list, which getSignature reads. Most other verifier and file-processor methods throw, or return
 * null, false or an empty string.
 */
package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.data.file.FileProcessor;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.activation.DataHandler;

import org.bouncycastle.asn1.cms.Time;

/**
 * Checks a bare X.509 certificate rather than a signed document. The certificate comes from an
 * object, from bytes or from a stream, and is parsed by loadCertificate; bytes given to
 * isType(byte[]) replace it.
 */
public class EVerifyCert extends EVerify implements FileProcessor {

    private Time signedTime = null;
    private String originalFileName = "";
    private String originalExtension = "";
    /**
     * loadCertificate sets this to true when parsing completes and to false when it throws, and
     * verify(byte[]) forces it to true. isType() returns it, and validateCertificate runs the
     * inherited checks only while it is true.
     */
    private boolean certValid = false;
    private String digestAlgorithmOid = "";
    private String encryptionAlgorithmOid = "";
    /**
     * When both certBytes and certStream are set, loadCertificate parses certBytes and ignores the
     * stream. Each constructor nulls the sources it does not use.
     */
    private byte[] certBytes = null;
    /**
     * CertificateFactory reads this stream, but nothing here closes it, so the caller keeps
     * ownership of it.
     */
    private InputStream certStream = null;
    private static final LogToolbox LOG = LogToolbox.createLogInstance(EVerifyCert.class.getName());

    /**
     * With a ready certificate, loadCertificate parses nothing. It only registers the provider and
     * sets certValid to true.
     */
    public EVerifyCert(X509Certificate cert) throws ESignFormatterException {
        try {
            super.cert = cert;
            certBytes = null;
            certStream = null;
            loadCertificate();
        } catch (Exception ex) {
            // In all three constructors a failure is only logged at debug level, so construction
            // always completes. A bad source shows up later as isType() returning false or as cert
            // staying null.
            LOG.debug("[EVerifyCert] Error verificando Certificado.", ex);
        } catch (Throwable ex) {
            LOG.debug("[EVerifyCert] Error verificando Certificado.", ex);
        }
    }

    /**
     * The array is kept by reference and parsed immediately.
     */
    public EVerifyCert(byte[] certBytes) throws ESignFormatterException {
        try {
            this.certBytes = certBytes;
            certStream = null;
            super.cert = null;
            loadCertificate();
        } catch (Exception ex) {
            LOG.debug("[EVerifyCert] Error verificando Certificado.", ex);
        } catch (Throwable ex) {
            LOG.debug("[EVerifyCert] Error verificando Certificado.", ex);
        }
    }

    /**
     * The certificate is read from the stream during construction, so the stream must be
     * positioned at the start of the encoded certificate when it is passed in.
     */
    public EVerifyCert(InputStream certStream) throws ESignFormatterException {
        try {
            this.certStream = certStream;
            super.cert = null;
            certBytes = null;
            loadCertificate();
        } catch (Exception ex) {
            LOG.debug("[EVerifyCert] Error verificando Certificado.", ex);
        } catch (Throwable ex) {
            LOG.debug("[EVerifyCert] Error verificando Certificado.", ex);
        }
    }

    @Override
    public void verify(String rutaArchivoFirmado) throws ESignFormatterException {
        throw new ESignFormatterException("Metodo no implementado para este tipo");
    }

    /**
     * certValid is forced to true before verifying, so validateCertificate runs the inherited
     * checks. The boolean outcome is not returned: only an ESignFormatterException reaches the
     * caller.
     */
    @Override
    public void verify(byte[] signedData) throws ESignFormatterException {
        certValid = true;
        verificarDocumento(signedData);
    }

    @Override
    public void verify(byte[] archivoFirmado, byte[] payload) throws ESignFormatterException {
        throw new ESignFormatterException("Metodo no implementado para este tipo");
    }

    @Override
    public boolean verificarDocumento(String rutaArchivoFirmado) throws ESignFormatterException {
        throw new ESignFormatterException("Metodo no implementado para este tipo");
    }

    /**
     * If no certificate is held yet, signedData is taken as the encoded certificate and parsed. If
     * one is held, signedData is ignored. Example: an object built from certificate A and then
     * given the bytes of certificate B still checks A. Every failure, checked or not, is rethrown
     * as ESignFormatterException with the cause attached.
     */
    @Override
    public boolean verificarDocumento(byte[] signedData) throws ESignFormatterException {
        try {
            boolean result = false;
            if (this.cert == null) {
                certBytes = signedData;
                loadCertificate();
                result = verifySignature();
            } else {
                result = verifySignature();
            }
            return result;
        } catch (Exception ex) {
            throw new ESignFormatterException("Error al verificar integridad: " + ex.getMessage(), ex);
        } catch (Throwable ex) {
            throw new ESignFormatterException("Error al verificar integridad: " + ex.getMessage(), ex);
        }
    }

    @Override
    public boolean verificarDocumento(byte[] archivoFirmado, byte[] payload) throws ESignFormatterException {
        throw new ESignFormatterException("Metodo no implementado para este tipo");
    }

    @Override
    public String getTipoFirma() {
        return "";
    }

    @Override
    public String getEncryptionAlgorithmOID() {
        return encryptionAlgorithmOid;
    }

    @Override
    public String getDigestAlgorithmOID() {
        return digestAlgorithmOid;
    }

    @Override
    public boolean getDettached() {
        return false;
    }

    /**
     * Needs a certificate from a constructor or an earlier call. With none, it throws instead of
     * trying to parse anything.
     */
    @Override
    public boolean verificarDocumento() throws ESignFormatterException {
        try {
            if (this.cert == null) {
                throw new ESignFormatterException("Error no se ha especificado certificado a verificar.");
            } else {
                return verifySignature();
            }
        } catch (Exception ex) {
            throw new ESignFormatterException("Error al verificar integridad: " + ex.getMessage(), ex);
        } catch (Throwable ex) {
            throw new ESignFormatterException("Error al verificar integridad: " + ex.getMessage(), ex);
        }
    }

    /**
     * Declared to throw Throwable so both catch blocks can reset certValid and rethrow whatever
     * arose, errors included. The caller receives the original exception unchanged.
     */
    private void loadCertificate() throws Exception, Throwable {
        InputStream certis = null;
        try {
            // The provider is registered on every call, including calls where cert is already set
            // and nothing gets parsed.
            CryptoUtils.registerBCProvider();
            // An existing certificate is never replaced here. Bytes supplied later through
            // verificarDocumento(byte[]) have no effect once cert is set.
            if (cert == null) {
                // Input that is not a certificate makes generateCertificate throw, and a
                // certificate of another type fails the X509Certificate cast. Both cases land in
                // the catch blocks below, which set certValid to false.
                CertificateFactory cf = CertificateFactory.getInstance("X509");
                if (certBytes != null) {
                    certis = new ByteArrayInputStream(certBytes);
                    this.cert = (X509Certificate) cf.generateCertificate(certis);
                } else if (certStream != null) {
                    this.cert = (X509Certificate) cf.generateCertificate(certStream);
                }
            }
            // Also reached when cert was already set, so true here means only that nothing threw.
            certValid = true;
        } catch (Exception ex) {
            certValid = false;
            LOG.debug("[EVerifyCert] : El archivo firmado no es un certificado.", ex);
            throw ex;
        } catch (Throwable ex) {
            certValid = false;
            LOG.debug("[EVerifyCert] : El archivo firmado no es certificado.", ex);
            throw ex;
        }
    }

    @Override
    public boolean verificarDocumento(String rutaArchivoFirmado, String rutaPayload) throws ESignFormatterException {
        throw new ESignFormatterException("Metodo no implementado para este tipo");
    }

    /**
     * Wraps validateCertificate's failure once more, so the caller sees an ESignFormatterException
     * whose cause is the ESignFormatterException from validateCertificate.
     */
    private boolean verifySignature() throws ESignFormatterException {
        try {
            return validateCertificate();
        } catch (Exception ex) {
            throw new ESignFormatterException("Error al verificar la firma del documento: " + ex.getMessage(), ex);
        }
    }

    public Iterator getAllCerts() throws ESignFormatterException {
        throw new ESignFormatterException("Metodo no implementado para este tipo");
    }

    /**
     * Returns true whenever no exception is raised, so the boolean does not carry the result of
     * verifyCert. That int result is handed to check as a decimal string instead.
     */
    private boolean validateCertificate() throws ESignFormatterException {
        try {

            setCert(cert);
            if (certValid) {
                int validity = verifyCert();
                autoextract = false;
                check(String.valueOf(validity), true);

            }
            // An entry is appended on every call, whether or not the checks ran. Repeated
            // verifications therefore grow the list, and getSignature reads the newest entry.
            signatures.add(getSignatureIDObject());

        } catch (Exception ex) {
            LOG.errorWithTrace("", ex);
            throw new ESignFormatterException("Error al verificar el certificado: " + ex.getMessage(), ex);
        } catch (Throwable ex) {
            LOG.errorWithTrace("", ex);
            throw new ESignFormatterException("Error al verificar el certificado: " + ex.getMessage(), ex);
        }
        return true;
    }

    @Override
    public List getSignatures() {
        // Returns the inherited list itself, so a caller sees entries that later verifications
        // add. After finalize it is null.
        return signatures;
    }

    @Override
    public void setTempFilePath(String filePath) {
    }

    @Override
    public Date getSigningTime() {
        return null;
    }

    @Override
    public void setApplyTransforms(boolean transform) {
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
     * Takes the digest of the last entry in signatures, turns it into bytes with the platform
     * default charset and Base64-encodes them. A null digest gives an empty string. Any exception
     * also gives an empty string, including the one from a null list after finalize.
     */
    @Override
    public String getSignature() {
        String result = null;
        try {
            int pos = signatures.size();
            String digest = "";
            if (pos > 0) {
                digest = signatures.get(pos - 1).getDigest();
            }
            result = (digest != null) ? Conversions.bytesToBase64(digest.getBytes()) : "";
        } catch (Exception ex) {
            LOG.errorWithTrace("", ex);
            result = "";
        }
        return result;
    }

    /**
     * The exception is thrown and caught in place, so nothing is written to output and the caller
     * sees no error, only a log entry.
     */
    @Override
    public void decodeSignedFiles(OutputStream output) {
        try {
            throw new ESignFormatterException("Metodo no implementado para este tipo");
        } catch (ESignFormatterException ex) {
            LOG.errorWithTrace("", ex);
        }
    }

    @Override
    public boolean hasXsltTransformation() {
        return false;
    }

    /**
     * Always returns null. The exception is caught without logging, and decodeSignedFiles() and
     * getDigest below follow the same pattern.
     */
    @Override
    public byte[] decodeSignedFiletoBytes() {
        byte[] result = null;
        try {
            throw new ESignFormatterException("Metodo no implementado para este tipo");
        } catch (ESignFormatterException ex) {
        }
        return result;
    }

    @Override
    public String decodeSignedFiles() {
        String fileName = null;
        try {
            throw new ESignFormatterException("Metodo no implementado para este tipo");
        } catch (ESignFormatterException ex) {
        }
        return fileName;
    }

    @Override
    public String getDigest() {
        String digest = null;
        try {
            throw new ESignFormatterException("Metodo no implementado para este tipo");
        } catch (ESignFormatterException ex) {
        }
        return digest;
    }

    /**
     * Drops the certificate and the signature list after the parent's finalization. If the parent
     * throws, the Throwable is logged and both fields keep their values.
     */
    @Override
    public void finalize() {
        try {
            super.finalize();
            cert = null;
            signatures = null;
        } catch (Throwable ex) {
            LOG.errorWithTrace("", ex);
        }
    }

    /**
     * From here on, unsupported methods throw the unchecked UnsupportedOperationException rather
     * than ESignFormatterException, so a caller that catches only ESignFormatterException will not
     * catch them.
     */
    @Override
    public void verify(String verificaElement, byte[] payload) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(String verificaElement, InputStream payload) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(String verificaElement, String payloadPath) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean verificarDocumento(String verificaElement, byte[] payload) throws ESignFormatterException {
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
    public byte[] applySubformat(String verificaElementOrCounterSign, String masterSignature, String subFormat, String applyTag, Collection xpaths, Collection transforms, int transformType) {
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
    public byte[] applySubformat(String verificaElementOrCounterSign, String masterSignature, String subFormat, String applyTag, X509Certificate certToApply, Collection xpaths, Collection transforms, int transformType) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(byte[] archivoFirmado, byte[] payload, String version) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(InputStream archivoFirmado) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(InputStream archivoFirmado, InputStream archivoFirmadoDetached) throws ESignFormatterException {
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

    /**
     * Reports the outcome of the latest parse attempt or verify(byte[]) call. No file is read here
     * despite the throws clause.
     */
    @Override
    public boolean isType() throws FileNotFoundException {
        return certValid;
    }

    /**
     * Because every exception is logged and dropped, the result is just certValid: true when
     * loadCertificate did not throw, false when parsing failed.
     */
    public boolean isType(byte[] bytes) {
        // Any certificate already loaded is replaced by the one parsed from these bytes.
        certBytes = bytes;
        cert = null;
        try {
            loadCertificate();
        } catch (Exception ex) {
            LOG.debug("[EVerifyCert] : El archivo firmado no es un certificado.", ex);
        } catch (Throwable ex) {
            LOG.debug("[EVerifyCert] : El archivo firmado no es un certificado.", ex);
        }
        return certValid;
    }

    public String getFileText() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean createFile(String fileToCreate) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String createTempFile() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String createTempFile(String text) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String createTempFileWithDir(String text, String directory) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void free() {
    }

    public byte[] getData() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void initializeData() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String decodeSignedFiles(String directory) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] applySubformat(String verificaElementOrCounterSign, String masterSignature, String subFormat, String applyTag, byte[] signatureVersion, String version, String directory, Collection xpaths, Collection transforms, int transformType) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] applySubformat(String verificaElementOrCounterSign, String masterSignature, String subFormat, String applyTag, byte[] signatureVersion, String version, String directory, X509Certificate certToApply, Collection xpaths, Collection transforms, int transformType) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void partialVerify(String filePath) throws ESignFormatterException {
        throw new ESignFormatterException("Metodo no implementado para este tipo");
    }

    @Override
    public void partialVerify(byte[] bytes) throws ESignFormatterException {
        throw new ESignFormatterException("Metodo no implementado para este tipo");
    }

    @Override
    public DataHandler decodeSignedFiletoDataHandler() throws ESignFormatterException {
        throw new ESignFormatterException("Metodo no implementado para este tipo");
    }

    @Override
    public byte[] applySubformat(String verificaElementOrCounterSign, String masterSignature, String subFormat, String applyTag, byte[] signatureVersion, String Private, String version, boolean allowFiles, X509Certificate certToApply, Collection xpaths, Collection transforms, int transformType, String directory) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Each overload that takes a certs array stores it in the inherited certs field, makes its
     * first element the certificate and then delegates. A null or empty array leaves cert as it
     * was. Only verify(byte[], X509Certificate[]) reaches a supported method; the other delegates
     * throw.
     */
    @Override
    public void verify(String fileToVerify, X509Certificate[] certs) throws ESignFormatterException {
        this.certs = certs;
        if (certs != null && certs.length > 0) {
            cert = certs[0];
        }
        verify(fileToVerify);
    }

    /**
     * Because cert is set before delegating, verificarDocumento(byte[]) does not parse
     * archivoFirmado when certs is non-empty; certs[0] is what gets checked. With a null or empty
     * array and no held certificate, archivoFirmado is parsed instead.
     */
    @Override
    public void verify(byte[] archivoFirmado, X509Certificate[] certs) throws ESignFormatterException {
        this.certs = certs;
        if (certs != null && certs.length > 0) {
            cert = certs[0];
        }
        verify(archivoFirmado);
    }

    @Override
    public void verify(byte[] archivoFirmado, byte[] detachedFile, X509Certificate[] certs) throws ESignFormatterException {
        this.certs = certs;
        if (certs != null && certs.length > 0) {
            cert = certs[0];
        }
        verify(archivoFirmado, detachedFile);
    }

    @Override
    public void verify(byte[] archivoFirmado, byte[] detachedFile, String version, X509Certificate[] certs) throws ESignFormatterException {
        this.certs = certs;
        if (certs != null && certs.length > 0) {
            cert = certs[0];
        }
        verify(archivoFirmado, detachedFile, version);
    }

    @Override
    public void verify(String archivoFirmado, byte[] payload, X509Certificate[] certs) throws ESignFormatterException {
        this.certs = certs;
        if (certs != null && certs.length > 0) {
            cert = certs[0];
        }
        verify(archivoFirmado, payload);
    }

    @Override
    public void verify(String archivoFirmado, String rutaArchivoFirmadoDetached, X509Certificate[] certs) throws ESignFormatterException {
        this.certs = certs;
        if (certs != null && certs.length > 0) {
            cert = certs[0];
        }
        verify(archivoFirmado, rutaArchivoFirmadoDetached);
    }

    @Override
    public void verify(InputStream archivoFirmado, X509Certificate[] certs) throws ESignFormatterException {
        this.certs = certs;
        if (certs != null && certs.length > 0) {
            cert = certs[0];
        }
        verify(archivoFirmado);
    }

    @Override
    public void verify(InputStream archivoFirmado, InputStream archivoFirmadoDetached, X509Certificate[] certs) throws ESignFormatterException {
        this.certs = certs;
        if (certs != null && certs.length > 0) {
            cert = certs[0];
        }
        verify(archivoFirmado, archivoFirmadoDetached);
    }

    @Override
    public void verify(String archivoFirmado, InputStream payload, X509Certificate[] certs) throws ESignFormatterException {
        this.certs = certs;
        if (certs != null && certs.length > 0) {
            cert = certs[0];
        }
        verify(archivoFirmado, payload);
    }
}
