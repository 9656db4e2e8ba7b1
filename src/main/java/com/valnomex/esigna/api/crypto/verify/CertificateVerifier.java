/*
 * Holds an X.509 certificate, given directly or decoded from bytes, and runs the inherited
 * certificate verification on it. parseCertificate calls registerBCProvider, decodes bytes only
 * when no certificate is held, and records success in valid. verifySignature then calls
 * verifyCertificateChain, which stores the certificate, records the verification result when valid
 * is set, and appends the signature information to the chain. Errors on this path reach callers of
 * loadDocumentBytes, loadSignature and checkSignature as EsignFormatterException, while the
 * constructor and check only log them. Many of the other interface operations throw or return null
 * or empty values.
 */
package com.valnomex.esigna.api.crypto.verify;

import com.valnomex.esigna.api.data.store.DataValidator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.cms.Time;

import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.CryptoUtils;

/**
 * Verificador de certificados X509.
 */
public class CertificateVerifier extends AbstractSignatureVerifier implements DataValidator {

    private Time timestamp2 = null;
    /**
     * Returned by getName3; nothing in this class changes it from "".
     */
    private String label2 = "";
    /**
     * Set by parseCertificate and loadSignature; it decides whether verifyCertificateChain records
     * a result, and isValid2 and check report it.
     */
    private boolean valid = false;
    /**
     * Returned by getDigestOid; it is assigned only here, so that method always returns "".
     */
    private String signatureInfo = "";
    /**
     * Raw certificate bytes, decoded only when no certificate is held.
     */
    private byte[] certBytes = null;
    private InputStream certStream = null;

    private static final EsignaLogger log = EsignaLogger.getLogger2(CertificateVerifier.class.getName());

    /**
     * Constructor a partir de un certificado.
     * 
     */
    public CertificateVerifier(X509Certificate cert) {
        // Errors are only logged, so construction does not fail; since a certificate is given,
        // parseCertificate decodes nothing and just sets valid.
        try {
            this.certificate = cert;
            certBytes = null;
            certStream = null;
            parseCertificate();

        } catch (Exception e) {
            log.debug("[EVerifyCert] Error verificando Certificado.", e);
        } catch (Throwable t) {
            log.debug("[EVerifyCert] Error verificando Certificado.", t);
        }
    }

    /**
     * Obtiene el certificado a partir de sus bytes si no se ha indicado.
     *
     */
    private void parseCertificate() throws CertificateException {

        try {
            // Registered before the CertificateFactory is requested.
            CryptoUtils.registerBCProvider();

            // A certificate that is already held is never replaced; check clears it first so that
            // new bytes get decoded.
            if (this.certificate == null) {
                CertificateFactory cf = CertificateFactory.getInstance("X509");
                if (certBytes != null) {
                    // generateCertificate throws CertificateException on bytes that are not a
                    // certificate, which clears valid below.
                    certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certBytes));
                }
            }
            this.valid = true;
        } catch (Exception e) {
            this.valid = false;
            log.debug("[EVerifyCert] : El archivo firmado no es un certificado.", e);
            // Failures are rethrown after valid is cleared; the constructor and check swallow
            // them, and loadDocumentBytes wraps them.
            throw (e);
        } catch (Throwable t) {
            this.valid = false;
            log.debug("[EVerifyCert] : El archivo firmado no es certificado.", t);
            throw (t);
        }


    }

    @Override
    public final String getDigestOid() {
        return this.signatureInfo;
    }

    /**
     *
     *
     * @return String
     */
    @Override
    public final String getAlgorithm2() {

        return "";
    }

    /**
     * 
     * @return boolean
     * 
     */
    @Override
    public final boolean isCompleteDocument() {
        return false;
    }

    public final boolean loadDocumentBytes(final byte[] fileContentBytesBytes) throws EsignFormatterException {
        boolean isChecked = false;
        try {
            // The bytes are used only when no certificate is held; otherwise they are ignored and
            // the existing certificate is verified again.
            if (certificate == null) {
                this.certBytes = fileContentBytesBytes;
                parseCertificate();
                isChecked = verifySignature();
            } else {
                isChecked = verifySignature();
            }


        } catch (Exception e) {

            // Every failure, including one that is already an EsignFormatterException, is wrapped
            // with an integrity message.
            throw new EsignFormatterException("Error al verificar integridad: " + e.getMessage(), e);
        } catch (Throwable t) {

            throw new EsignFormatterException("Error al verificar integridad: " + t.getMessage(), t);
        }
        return isChecked;
    }

    @Override
    public final boolean checkSignature() throws EsignFormatterException {
        boolean isChecked = false;
        try {
            if (certificate == null) {
                // Caught just below and wrapped again, so the message gains the integrity prefix.
                throw new EsignFormatterException("Error no se ha especificado certificado a verificar.");
            }
            isChecked = verifySignature();

        } catch (Exception e) {

            throw new EsignFormatterException("Error al verificar integridad: " + e.getMessage(), e);
        } catch (Throwable t) {

            throw new EsignFormatterException("Error al verificar integridad: " + t.getMessage(), t);
        }
        return isChecked;
    }

    @Override
    public final void loadDocument(final String docFilePath) throws EsignFormatterException {
        throw new EsignFormatterException("Método no implementado para este tipo");
    }

    @Override
    public final void loadSignature(final byte[] signature) throws EsignFormatterException {
        // Set first so that the following parse decides it: it ends false on a decoding failure,
        // which also propagates as an EsignFormatterException.
        this.valid = true;
        loadDocumentBytes(signature);
    }

    @Override
    public final void loadDetachedFiles(final String originalPath, final String signaturePath) throws EsignFormatterException {
        throw new EsignFormatterException("Método no implementado para este tipo");
    }

    private boolean verifySignature() throws EsignFormatterException {
        boolean isChecked = false;
        try {
            isChecked = verifyCertificateChain();
        } catch (Exception e) {

            throw new EsignFormatterException("Error al verificar la firma del documento: " + e.getMessage(), e);
        }

        return isChecked;
    }

    private boolean verifyCertificateChain() throws EsignFormatterException {
        boolean isChecked = false;

        try {
            setCertificate(this.certificate);
            // The inherited verification runs only when valid is set, and its numeric result is
            // stored as the result string.
            if (valid) {
                int num = verifyCertificate();
                cached = false;
                setResult(String.valueOf(num), true);
            }
            // Runs even when valid is false, and each call appends another entry, so repeated
            // verification grows the chain.
            chain.add(getSignatureInfo());

            // True only means no exception occurred; the verification outcome is the number passed
            // to setResult.
            isChecked = true;
        } catch (Exception e) {
            log.error2("", e);
            throw new EsignFormatterException("Error al verificar el certificado: " + e.getMessage(), e);
        } catch (Throwable e) {
            log.error2("", e);
            throw new EsignFormatterException("Error al verificar el certificado: " + e.getMessage(), e);
        }

        return isChecked;
    }

    /**
     *
     *
     * @return List
     */
    @Override
    public final List getCertificateChain() {
        return this.chain;
    }

    @Override
    public final void setName(final String arg0) {

    }

    @Override
    public final Date getSigningDate() {

        return null;
    }

    @Override
    public final void setEnabled(final boolean enabled) {
    }

    @Override
    public final String getName3() {
        return this.label2;
    }

    @Override
    public final String getCommonName() {

        int size;
        String coded;
        String department;

        try {
            size = this.chain.size();
            department = "";
            if (size > 0) {
                // Takes the department of the last chain entry; an empty chain leaves it as "".
                department = this.chain.get(size - 1).getDepartment();
            }

            if (department != null) {
                // Base64 of the platform-default encoding, so "IT" gives "SVQ="; any failure
                // yields "".
                coded = BinaryUtil.encodeBase64Text(department.getBytes());
            } else {
                coded = "";
            }

        } catch (Exception e) {
            coded = "";
            log.error2("", e);
        }

        return coded;
    }

    @Override
    public final void writeTo(final OutputStream os) {
        try {
            // Thrown and caught at once, so the call only logs and writes nothing.
            throw new EsignFormatterException("Método no implementado para este tipo");
        } catch (EsignFormatterException e) {
            log.error2("", e);
        }
    }

    @Override
    public final boolean isValid() {
        return false;
    }

    @Override
    public final byte[] getDigest() {
        String msg = "Método no implementado para este tipo";
        byte[] digest = null;
        try {
            // Caught at once, so null is returned.
            throw new EsignFormatterException(msg);
        } catch (EsignFormatterException e) {
        }
        return digest;
    }

    @Override
    public final void loadDetachedMixed(final String filename, final InputStream signaturedocis) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final String getLabel() {
        String label = null;
        try {
            // Caught at once, so null is returned.
            throw new EsignFormatterException("Método no implementado para este tipo");
        } catch (EsignFormatterException e) {
        }
        return label;
    }

    @Override
    public final String getDepartment() {
        String department = null;
        try {
            // Caught at once, so null is returned.
            throw new EsignFormatterException("Método no implementado para este tipo");
        } catch (EsignFormatterException e) {
        }
        return department;
    }

    /**
     * Finalize.
     */
    @Override
    public void finalize() {
        try {
            super.finalize();
            // Drops the references; errors are logged, so finalization does not throw.
            certificate = null;
            chain = null;
        } catch (Throwable e) {
            log.error2("", e);
        }

    }

    @Override
    public final String[] getWarnings() {
        return null;
    }

    @Override
    public final byte[] sign(
            final String strDigest,
            final String date,
            final String format,
            final String type,
            final Collection ue,
            final Collection de,
            final int status) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final boolean isVerified() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final String getPolicyUrl() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final String getContentType() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void loadDetachedStreams(final InputStream originalis, final InputStream signaturedocis) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final int getCode() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final boolean isValid2() {
        return this.valid;
    }

    @Override
    public final boolean check(final byte[] fileContentBytesBytes) {
        this.certBytes = fileContentBytesBytes;
        // Clearing the certificate forces the new bytes to be decoded; decoding failures are
        // swallowed and come back as false through valid.
        this.certificate = null;
        try {
            parseCertificate();
        } catch (Exception e) {
            log.debug("[EVerifyCert] : El archivo firmado no es un certificado.", e);
        } catch (Throwable t) {
            log.debug("[EVerifyCert] : El archivo firmado no es un certificado.", t);
        }
        return this.valid;
    }

    @Override
    public final String createTempFile(final String directory) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final String createTempFileIn(final String str, final String str1) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final byte[] getData() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void reset() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final String lookupLabel(final String arg0) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
