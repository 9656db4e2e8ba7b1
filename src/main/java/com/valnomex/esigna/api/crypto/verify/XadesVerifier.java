/*
 * Verifies a XAdES signature given as a file path, byte array or stream, through a lazily built
 * EVerifyXades engine that reads from the bytes when present and from the path otherwise. Each
 * load method stores its source and calls verifyDocument, which checks the document type and
 * signature integrity, then the signer certificate, and records both in the inherited result
 * fields. Later accessors read that state or the engine. getLabel, getDigest and writeTo first run
 * the verification if verified2 is still false, then extract the signed content. reset drops the
 * source and engine so another document can be loaded.
 */
package com.valnomex.esigna.api.crypto.verify;

import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.crypto.signature.EVerifyXades;
import com.valnomex.esigna.api.crypto.signature.SignatureID;
import com.valnomex.esigna.api.data.store.DataValidator;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;

import org.apache.xml.security.signature.XMLSignature;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Verifies a XAdES signature read as a DOM document. The signature value and references are
 * checked by the library's DOM XAdES verifier; the signer certificate is then checked here, as in
 * the other verifiers, and both results set the verification result.
 */
public class XadesVerifier extends AbstractSignatureVerifier implements DataValidator {

    private static final EsignaLogger LOG = EsignaLogger.getLogger2(XadesVerifier.class.getName());

    /** Certificate check code of the last verification, passed to setResult. */
    int resultSchema = 0;

    /**
     * Used only when fileBytes is null; reset sets it to "".
     */
    private String filePath;

    /**
     * Takes precedence over filePath when the engine is built; stays null if the stream
     * constructor fails to read.
     */
    private byte[] fileBytes;

    /**
     * Passed to the engine as its apply-transforms setting, both when the engine is created and by
     * setEnabled.
     */
    private boolean decodeEnabled = true;

    /**
     * Built on first use by engine() and set back to null by loadSignature with new bytes and by
     * reset, so the next use rebuilds it from the current source.
     */
    private EVerifyXades engine;

    /**
     * Null until collectSignatures finds an engine with signatures.
     */
    private SignatureID[] signatureParsers;

    public XadesVerifier(String filePath) {
        this.filePath = filePath;
    }

    public XadesVerifier(byte[] fileBytes) {
        this.fileBytes = fileBytes;
    }

    public XadesVerifier(InputStream stream) {
        // A read failure is only logged, leaving fileBytes null.
        try {
            this.fileBytes = BinaryUtil.readAllBytes(stream);
        } catch (Exception ex) {
            LOG.error2("", ex);
        }
    }

    /**
     * Creates the engine once per source; later calls return the same instance, so a changed
     * filePath takes effect only after the engine is cleared.
     */
    private EVerifyXades engine() throws Exception {
        if (engine == null) {
            engine = (fileBytes != null) ? new EVerifyXades(fileBytes) : new EVerifyXades(filePath);
            engine.setApplyTransforms(decodeEnabled);
        }
        return engine;
    }

    /**
     * Verifies the loaded document: signature integrity through the DOM verifier, then the signer
     * certificate. The result is kept as the only entry of the chain.
     */
    private boolean verifyDocument() throws EsignFormatterException {
        try {
            // The DOM verifier reads the signature elements while it checks the document type.
            if (!engine().isType()) {
                throw new EsignFormatterException("El archivo firmado no es XAdES.");
            }
            // Uses the same source preference as engine(): bytes first, then path.
            boolean integrity = (fileBytes != null) ? engine().verificarDocumento(fileBytes)
                    : engine().verificarDocumento(filePath);
            // The certificate and signing time are stored before verifyCertificate and
            // getSignatureInfo run.
            setCertificate(engine.getCert());
            this.signingDate = engine.getSigningTime();
            this.verified = integrity;
            // resultSchema keeps the certificate check code, which setResult receives as text
            // together with the integrity flag.
            this.resultSchema = verifyCertificate();
            setResult(String.valueOf(resultSchema), integrity);
            // A new list replaces the chain on each call, so it holds only this verification's
            // SignatureInfo.
            this.chain = new ArrayList<SignatureInfo>();
            this.chain.add(getSignatureInfo());
            // Set only after every step succeeded; an exception leaves verified2 as it was.
            this.verified2 = true;
            // Returns the integrity result alone; the certificate outcome stays in resultSchema.
            return integrity;
        } catch (EsignFormatterException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new EsignFormatterException(ex.getMessage(), ex);
        }
    }

    /** 1 when the signature verified, else 0. */
    public final int getResultCode() {
        // Needs both a completed verification and a valid integrity check, so a failed integrity
        // check gives 0 even after verification ran.
        return (verified2 && verified) ? 1 : 0;
    }

    public final void collectSignatures() {
        // Before any load the engine is null and the previous array, initially null, is kept.
        if (engine != null && engine.getSignatures() != null) {
            signatureParsers = (SignatureID[]) engine.getSignatures().toArray(new SignatureID[0]);
        }
    }

    public final SignatureID[] getSignatureParsers() {
        return signatureParsers;
    }

    public final SignatureInfo getCurrentResult() {
        // Null before the first verification; afterwards the chain's last and only entry.
        return (chain == null || chain.isEmpty()) ? null : chain.get(chain.size() - 1);
    }

    /** The certificate status text of the last check. */
    public final String getVerificationDetails() {
        return archiveName;
    }

    /** The signature value in base64, as the other verifiers give it under this name. */
    @Override
    public final String getCommonName() {
        try {
            // Any failure, including no engine yet, gives "".
            return BinaryUtil.encodeBase64Text(engine.getSig().getSignatureValue());
        } catch (Exception ex) {
            return "";
        }
    }

    public final String getSignerSummary() {
        return (certificate == null) ? null : certificate.getSubjectX500Principal().getName();
    }

    public final ArrayList getAttributes2() {
        return attributes;
    }

    public final List getChain() {
        return chain;
    }

    public final X509Certificate getSigningCert() {
        return certificate;
    }

    public final XMLSignature getXmlSignature() {
        return (engine == null) ? null : engine.getSig();
    }

    public final void verifyStream(InputStream stream) throws EsignFormatterException {
        try {
            // Read failures are wrapped the same way as in verifyDocument.
            verifyStream(BinaryUtil.readAllBytes(stream));
        } catch (EsignFormatterException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new EsignFormatterException(ex.getMessage(), ex);
        }
    }

    public final void verifyStream(byte[] bytes) throws EsignFormatterException {
        loadSignature(bytes);
    }

    @Override
    public final void loadDocument(String path) throws EsignFormatterException {
        // The path is kept only when it is non-empty and no bytes were loaded; the engine is not
        // rebuilt here, so an engine already built keeps its earlier source.
        if (path != null && path.length() != 0 && fileBytes == null) {
            filePath = path;
        }
        verifyDocument();
    }

    @Override
    public final void loadSignature(byte[] signature) throws EsignFormatterException {
        // A null argument keeps the current bytes and engine; otherwise the engine is dropped so
        // the next use parses the new bytes.
        if (signature != null) {
            fileBytes = signature;
            engine = null;
        }
        verifyDocument();
    }

    @Override
    public final void loadDetachedFiles(String path, String signature) throws EsignFormatterException {
        loadDocument(signature);
    }

    @Override
    public final void loadDetachedStreams(InputStream document, InputStream signature) throws EsignFormatterException {
        verifyStream(signature);
    }

    @Override
    public final void loadDetachedMixed(String path, InputStream signature) throws EsignFormatterException {
        verifyStream(signature);
    }

    @Override
    public final boolean checkSignature() throws EsignFormatterException {
        return verifyDocument();
    }

    public final void setEnabled(boolean enabled) {
        // Also applied to an engine already built, since engine() reads the flag only at creation.
        this.decodeEnabled = enabled;
        if (engine != null) {
            engine.setApplyTransforms(enabled);
        }
    }

    /** Writes the signed content to a new file and returns its path. */
    public final String getLabel() {
        try {
            // Verifies first unless an earlier verification completed. A verification that throws
            // ends in the catch and returns null, while a signature that fails integrity still
            // proceeds to decoding.
            if (!verified2) {
                verifyDocument();
            }
            return engine.decodeSignedFiles();
        } catch (Exception ex) {
            LOG.error2("", ex);
            return null;
        }
    }

    /** Copies the signed content to the given path. */
    public final String lookupLabel(String label) {
        try {
            // Uses the file written by getLabel as the copy source; any failure returns "" instead
            // of the path.
            FileUtils.copyFile(getLabel(), label, FileUtils.DEFAULT_MODE);
            return label;
        } catch (Exception ex) {
            LOG.error2("", ex);
            return "";
        }
    }

    public final byte[] getDigest() {
        try {
            if (!verified2) {
                verifyDocument();
            }
            // Returns what the engine decodes from the signed files, or null after a logged
            // failure.
            return engine.decodeSignedFiletoBytes();
        } catch (Exception ex) {
            LOG.error2("", ex);
            return null;
        }
    }

    @Override
    public final boolean isValid2() {
        try {
            // Builds the engine if needed; any failure, including an unreadable source, is
            // reported as false.
            return engine().isType();
        } catch (Exception ex) {
            LOG.debug("[XadesVerifier] El archivo firmado no es XAdES.", ex);
            return false;
        }
    }

    @Override
    public final String getAlgorithm2() {
        return "XADES";
    }

    @Override
    public final String getDigestOid() {
        try {
            // Null when the engine cannot be built or read.
            return engine().getDigestAlgorithmOID();
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public final String getContentType() {
        return "text/xml";
    }

    @Override
    public final boolean isCompleteDocument() {
        return false;
    }

    @Override
    public final boolean isVerified() {
        // Reflects the integrity result only, whether or not the whole verification completed.
        return verified;
    }

    @Override
    public final String getPolicyUrl() {
        return signaturePolicyId;
    }

    @Override
    public final byte[] sign(String path, String pathName, String certificate, String alg, Collection certs,
            Collection crls, int i) throws EsignFormatterException {
        throw new EsignFormatterException("No soportado.");
    }

    @Override
    public final void setName(String name) {
        // No se usa.
    }

    /** Identifier of the signature policy. */
    @Override
    public final String getName3() {
        // "" before any load and when no policy identifier is present.
        return (engine == null || engine.getPolicyIdentifier() == null) ? "" : engine.getPolicyIdentifier();
    }

    /** Writes the signed content. */
    @Override
    public final void writeTo(OutputStream os) {
        try {
            // As in getLabel, verification runs only when not yet completed; errors here are only
            // logged, never thrown.
            if (!verified2) {
                verifyDocument();
            }
            engine.decodeSignedFiles(os);
        } catch (Exception ex) {
            LOG.error2("", ex);
        }
    }

    /** Whether the signature applies an XSLT transform. */
    @Override
    public final boolean isValid() {
        // False before the engine exists.
        return engine != null && engine.hasXsltTransformation();
    }

    /** The resolved URIs of the external references. */
    @Override
    public final String[] getWarnings() {
        try {
            // Null before any engine exists or when resolution fails.
            return (engine == null) ? null : engine.getResolvedReferences();
        } catch (Exception ex) {
            LOG.warn("[getWarnings] Error resolviendo referencias.", ex);
            return null;
        }
    }

    @Override
    public final int getCode() {
        return 2;
    }

    @Override
    public final byte[] getData() {
        return fileBytes;
    }

    @Override
    public final boolean check(byte[] data) {
        // Checks the loaded source through isValid2.
        return isValid2();
    }

    @Override
    public final String createTempFile(String extension) {
        // Delegates to getLabel, so it returns null on failure.
        return getLabel();
    }

    @Override
    public final String createTempFileIn(String extension, String directory) {
        return "";
    }

    @Override
    public final void reset() {
        // Clears the source and engine only; chain, verified and verified2 keep their earlier
        // values.
        fileBytes = null;
        filePath = "";
        engine = null;
    }
}
