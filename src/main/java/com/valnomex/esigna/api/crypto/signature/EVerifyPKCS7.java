/*
 * Verifies CMS/PKCS#7 signed data with BouncyCastle and records one result per signer in the state
 * shared with the EVerify base class. A constructor or a verificarDocumento overload parses the
 * signature into cmsSignedData and sets the detached flag. For detached data, the verifyDetached*
 * helpers rebuild cmsSignedData from the original bytes, a stream, or a precomputed digest of a
 * file. Verification then runs through verifySigners. That method picks each signer's certificate
 * and checks its signature. It reads the signed and unsigned attributes and grades the CAdES
 * profile from ES through the ES-X variants, then appends a SignatureID snapshot for that signer.
 * The verify overloads also switch on revocation checking, and decodeSignedFiles later writes the
 * signed content back out from whichever source was kept.
 */
package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.data.file.FileProcessor;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.UriToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.signature.CMS.CMSFormatter;
import com.valnomex.esigna.crypto.components.CMSProcessableInputStream;
import com.valnomex.esigna.crypto.tsp.TSPVerify;
import com.valnomex.esigna.util.CertTools;
import com.valnomex.esigna.util.DERToolbox;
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
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.activation.DataHandler;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERGeneralString;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.esf.CommitmentTypeIndication;
import org.bouncycastle.asn1.esf.OtherHashAlgAndValue;
import org.bouncycastle.asn1.esf.SigPolicyQualifierInfo;
import org.bouncycastle.asn1.esf.SigPolicyQualifiers;
import org.bouncycastle.asn1.esf.SignaturePolicyId;
import org.bouncycastle.asn1.esf.SignerAttribute;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.asn1.ocsp.ResponderID;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AttributeCertificate;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.cert.jcajce.JcaCertStoreBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.selector.X509CertificateHolderSelector;
import org.bouncycastle.cert.selector.jcajce.JcaX509CertSelectorConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSProcessableFile;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenInfo;
import org.bouncycastle.x509.X509Store;

public class EVerifyPKCS7 extends EVerify implements FileProcessor {

    /**
     * Parsed signature container, null until initialize succeeds. The detached helpers and
     * applyCAdESSubformat replace it, so later reads see the most recently built object rather
     * than the one first parsed.
     */
    private CMSSignedData cmsSignedData = null;
    /**
     * Signing-time attribute of the most recent signer that carried one; it is not cleared between
     * signers. When it is null, getSigningTime returns the base class's verificationDate instead.
     */
    private Time signingTimeAttribute = null;
    /**
     * Raw signature value of the signer processed most recently in verifySigners. getSignature
     * Base64-encodes it and getSignatureIDObject hashes it through buildSignatureHash.
     */
    private byte rawSignature[];
    /**
     * Filled from the file-name signed attribute in verifySigners and left empty when that
     * attribute is absent; createDestinationFile names extracted output after it.
     */
    private String originalFileName = "";
    private String originalExtension = "";
    /**
     * Base64 of the messageDigest signed attribute of the last signer that had signed attributes,
     * with any trailing CRLF removed; getDigest returns it as is.
     */
    private String digestValue = "";
    /**
     * Becomes true in every verify overload and is never set back to false here. From then on,
     * verifySigners also runs the revocation check and calls check for each signer on this
     * instance.
     */
    private boolean raiseExceptions = false;
    /**
     * True when the parsed container carries no encapsulated content. Through getDettached it
     * decides whether the detached helpers need the original content or can verify the embedded
     * data.
     */
    private boolean detached = false;
    /**
     * Digest and encryption algorithm OIDs of the signer last verified; getSignatureAlgorithm maps
     * the pair to a name such as SHA256withRSA.
     */
    private String digestAlgorithmOid = "";
    private String encryptionAlgorithmOid = "";
    /**
     * Directory for extracted content. initialize sets it to java.io.tmpdir, and
     * createDestinationFile overwrites it with tempFilePath when that is set; the change persists
     * for later calls.
     */
    private String outputDir = "";
    /**
     * DER encoding of the first value of the unsigned attribute read in verifySigners. It is kept
     * from the last signer that carried that attribute.
     */
    private byte[] signatureTimestamp;
    /**
     * Stream opened from a file path by the constructor or a verificarDocumento overload.
     * closeFileStream closes it and nulls the field, so several cleanup paths can call it without
     * closing twice.
     */
    private InputStream fileStream;
    //OCSP/CRL
    private ArrayList certRefs;
    /**
     * CRL and OCSP reference sequences collected by checkCProfile. Once set, loadRevocationValues
     * and checkXLProfile keep only CRLs whose hash matches one of these entries.
     */
    private ArrayList revocationRefs;
    /**
     * Certificates parsed from the certificate-values attribute by checkXLProfile; at least one
     * must parse for the XL profile to be reported.
     */
    private ArrayList certValues;
    /**
     * Detached original content kept for decodeSignedFiles. It tries originalContent first, then
     * originalFilePath, then originalStream.
     */
    private InputStream originalStream;
    private byte[] originalContent;
    private String originalFilePath;
    //Sellos de contenido
    private byte[] contentTimestampBytes;
    private SignatureID contentTimestampId;
    /**
     * Set through setTempFilePath. When it is non-empty, createDestinationFile makes its
     * directories and returns this path itself as the output file.
     */
    private String tempFilePath = "";
    /**
     * Identifier of the signed attribute whose value loadRevocationValues parses into CRLs and
     * OCSP responses.
     */
    public static final String OID_ADBE_REVOCATION = "1.2.840.113583.1.1.8";
    private final static LogToolbox log = LogToolbox.createLogInstance(EVerifyPKCS7.class.getName());

    /**
     * Passes null to initialize, which therefore throws. The exception is only logged, so the
     * instance starts with cmsSignedData null, and the first verificarDocumento call parses the
     * input it is given.
     */
    public EVerifyPKCS7() throws ESignFormatterException {
        try {
            this.initialize(null);
        } catch (Exception ex) {
            log.debug("[EVerifyPKCS7] : El archivo firmado no es PKCS7.", ex);
        } catch (Throwable ex) {
            log.debug("[EVerifyPKCS7] : El archivo firmado no es PKCS7.", ex);
        }
    }

    /**
     * A parse failure is only logged, so a file that is not CMS yields an instance with
     * cmsSignedData null instead of an exception. The finally block closes the file stream once
     * initialize has consumed it.
     */
    public EVerifyPKCS7(String filePath) throws ESignFormatterException {
        try {
            fileStream = new FileInputStream(filePath);
            this.initialize(fileStream);
        } catch (Exception ex) {
            log.debug("[EVerifyPKCS7] : El archivo firmado no es PKCS7.", ex);
        } catch (Throwable ex) {
            log.debug("[EVerifyPKCS7] : El archivo firmado no es PKCS7.", ex);
        } finally {
            closeFileStream();
        }
    }

    /**
     * Same swallowing behaviour as the other constructors, but logged with a stack trace; a null
     * array fails inside ByteArrayInputStream and is logged the same way.
     */
    public EVerifyPKCS7(byte[] bytes) throws ESignFormatterException {
        try {
            this.initialize(new ByteArrayInputStream(bytes));
        } catch (Exception ex) {
            log.debugWithTrace("[EVerifyPKCS7] : El archivo firmado no es PKCS7.", ex);
        } catch (Throwable ex) {
            log.debugWithTrace("[EVerifyPKCS7] : El archivo firmado no es PKCS7.", ex);
        }
    }

    /**
     * The caller's stream is not closed here; whoever opened it still owns it.
     */
    public EVerifyPKCS7(InputStream stream) throws ESignFormatterException {
        try {
            this.initialize(stream);
        } catch (Exception ex) {
            log.debug("[EVerifyPKCS7] : El archivo firmado no es PKCS7.", ex);
        } catch (Throwable ex) {
            log.debug("[EVerifyPKCS7] : El archivo firmado no es PKCS7.", ex);
        }
    }

    /**
     * Registers the BouncyCastle provider, rejects a null stream and parses the whole container.
     * It marks the signature detached when there is no encapsulated content, and sets
     * signatureFormat to PKCS7. Every failure is logged and rethrown unchanged, so each caller
     * decides whether to swallow it or wrap it.
     */
    private void initialize(InputStream stream) throws ESignFormatterException, Exception, Throwable {
        CMSTypedData data;
        try {
            this.detached = false;
            this.digestValue = "";
            // outputDir is set before parsing so it already has a value when parsing fails and the
            // instance is still used for extraction.
            outputDir = System.getProperty("java.io.tmpdir");
            CryptoUtils.registerBCProvider();
            if (stream == null) {
                throw new ESignFormatterException("[initializeDocument] Error inicializando.");
            }
            cmsSignedData = new CMSSignedData(stream);
            data = cmsSignedData.getSignedContent();
            this.signatureFormat = "PKCS7";
            // For example, a signature created without embedding the document yields null content
            // here. detached then becomes true, and only the two-argument verification overloads
            // can check it.
            if (data == null) {
                this.detached = true;
            }
            outputDir = System.getProperty("java.io.tmpdir");
        } catch (ESignFormatterException ex) {
            log.debugWithTrace("[EVerifyPKCS7] : El archivo firmado no es PKCS7.", ex);
            throw ex;
        } catch (Exception ex) {
            log.debugWithTrace("[EVerifyPKCS7] : El archivo firmado no es PKCS7.", ex);
            throw ex;
        } catch (Throwable ex) {
            log.debugWithTrace("[EVerifyPKCS7] : El archivo firmado no es PKCS7.", ex);
            throw ex;
        }
    }

    @Override
    public String getEncryptionAlgorithmOID() {
        return this.encryptionAlgorithmOid;
    }

    @Override
    public String getDigestAlgorithmOID() {
        return digestAlgorithmOid;
    }

    @Override
    public String getTipoFirma() {
        return this.signatureFormat;
    }

    /**
     * Reports detached when the flag is set or when the current container has no signed content.
     * Any exception while asking is logged and treated as attached, and with no container parsed
     * and the flag clear the answer is false.
     */
    @Override
    public boolean getDettached() {
        boolean result = false;
        try {
            CMSTypedData data;
            if (this.detached) {
                result = true;
            } else if (this.cmsSignedData != null) {
                data = this.cmsSignedData.getSignedContent();
                if (data == null) {
                    result = true;
                }
            }
        } catch (Exception e1) {
            log.debug("Error comprobando detached.", e1);
        }
        return result;
    }

    @Override
    public boolean verificarDocumento(String filePath) throws ESignFormatterException {
        boolean result;
        try {
            if (this.cmsSignedData == null) {
                fileStream = new FileInputStream(filePath);
                this.initialize(fileStream);
            }
            result = this.verifySignature();
        } catch (Exception e) {
            throw new ESignFormatterException("Error al verificar integridad: " + e.getMessage(), e);
        } catch (Throwable e) {
            throw new ESignFormatterException("Error al verificar integridad: " + e.getMessage(), e);
        } finally {
            // verifySignature already calls closeFileStream, which nulls the field, so this close
            // normally sees null. It matters only when initialize failed before verification.
            try {
                if (this.fileStream != null) {
                    this.fileStream.close();
                }
            } catch (IOException e1) {
                log.errorWithTrace("[verificarDocumento] Error cerrando stream", e1);
            }
        }
        return result;
    }

    @Override
    public boolean verificarDocumento(byte[] bytes) throws ESignFormatterException {
        boolean result;
        try {
            if (this.cmsSignedData == null) {
                this.initialize(new ByteArrayInputStream(bytes));
            }
            result = this.verifySignature();
        } catch (Exception e) {
            throw new ESignFormatterException("Error al verificar integridad: " + e.getMessage(), e);
        } catch (Throwable e) {
            throw new ESignFormatterException("Error al verificar integridad: " + e.getMessage(), e);
        }
        return result;
    }

    @Override
    public boolean verificarDocumento(String originalPath, String filePath) throws ESignFormatterException {
        boolean result = false;
        try {
            if (this.cmsSignedData == null) {
                fileStream = new FileInputStream(filePath);
                this.initialize(fileStream);
            }
            // originalFilePath is recorded only for detached signatures. For an attached one,
            // verifyDetachedFile sees the attached state and verifies the embedded content,
            // whatever the path.
            if (this.detached) {
                this.originalFilePath = originalPath;
            }
            if (originalPath != null && !originalPath.equals("")) {
                result = this.verifyDetachedFile(this.originalFilePath, Conversions.getBytesFromFile(new File(filePath), Conversions.DEFAULT_BUFFER_SIZE));
            }
        } catch (Exception e) {
            throw new ESignFormatterException("Error al verificar integridad: " + e.getMessage(), e);
        } catch (Throwable e) {
            throw new ESignFormatterException("Error al verificar integridad: " + e.getMessage(), e);
        } finally {
            closeFileStream();
        }
        return result;
    }

    @Override
    public boolean verificarDocumento(byte[] originalBytes, byte[] signedBytes) throws ESignFormatterException {
        boolean result;
        try {
            if (this.cmsSignedData == null || this.detached) {
                this.initialize(new ByteArrayInputStream(signedBytes));
                this.originalContent = originalBytes;
            }
            result = this.verifyDetached(new CMSProcessableByteArray(originalBytes), signedBytes);
        } catch (Exception e) {
            throw new ESignFormatterException("Error al verificar integridad: " + e.getMessage(), e);
        } catch (Throwable e) {
            throw new ESignFormatterException("Error al verificar integridad: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * algorithm names the digest algorithm under which originalBytes is handed to
     * verifyDetachedWithAlgorithm. If either argument is null the method returns false without
     * verifying.
     */
    public boolean verificarDocumento(byte[] originalBytes, byte[] signedBytes, String algorithm) throws ESignFormatterException {
        boolean result = false;
        try {
            if (this.cmsSignedData == null || this.detached) {
                this.initialize(new ByteArrayInputStream(signedBytes));
                this.originalContent = originalBytes;
            }
            if (originalBytes != null && algorithm != null) {
                result = this.verifyDetachedWithAlgorithm(originalBytes, signedBytes, algorithm);
            }
        } catch (Exception e) {
            throw new ESignFormatterException("Error al verificar integridad: " + e.getMessage(), e);
        } catch (Throwable e) {
            throw new ESignFormatterException("Error al verificar integridad: " + e.getMessage(), e);
        }
        return result;
    }

    @Override
    public boolean verificarDocumento(String originalPath, byte[] signedBytes) throws ESignFormatterException {
        boolean result = false;
        FileInputStream in = null;
        try {
            if (this.cmsSignedData == null || this.detached) {
                this.initialize(new ByteArrayInputStream(signedBytes));
                this.originalFilePath = originalPath;
            }
            if (originalPath != null && !originalPath.equals("")) {
                in = new FileInputStream(originalPath);
                result = this.verifyDetachedStream(in, signedBytes);
                in.close();
            }
        } catch (Exception e) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    log.debug("[EVerifyPKCS7] Error cerrando Stream.", e);
                }
            }
            throw new ESignFormatterException("Error al verificar integridad: " + e.getMessage(), e);
        } catch (Throwable e) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e1) {
                    log.debug("[EVerifyPKCS7] Error cerrando Stream.", e);
                }
            }
            throw new ESignFormatterException("Error al verificar integridad: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Parses the stream only when no container exists yet; the caller keeps ownership of the
     * stream.
     */
    public boolean verificarDocumento(InputStream stream) throws ESignFormatterException {
        boolean result;
        try {
            if (this.cmsSignedData == null) {
                this.initialize(stream);
            }
            result = this.verifySignature();
        } catch (Exception e1) {
            throw new ESignFormatterException("Error al verificar integridad: " + e1.getMessage(), e1);
        } catch (Throwable e1) {
            throw new ESignFormatterException("Error al verificar integridad: " + e1.getMessage(), e1);
        }
        return result;
    }

    /**
     * content is remembered as originalStream only for detached signatures, so decodeSignedFiles
     * can later fall back to it. Verification itself always goes through verifyDetachedInput.
     */
    public boolean verificarDocumento(InputStream content, InputStream signedStream) throws ESignFormatterException {
        boolean result;
        try {
            if (this.cmsSignedData == null) {
                this.initialize(signedStream);
            }
            if (this.detached) {
                this.originalStream = content;
            }
            result = this.verifyDetachedInput(content);
        } catch (Exception e1) {
            throw new ESignFormatterException("Error al verificar integridad: " + e1.getMessage(), e1);
        } catch (Throwable e1) {
            throw new ESignFormatterException("Error al verificar integridad: " + e1.getMessage(), e1);
        }
        return result;
    }

    @Override
    public boolean verificarDocumento() throws ESignFormatterException {
        throw new ESignFormatterException("Metodo no implementado para este tipo");
    }

    @Override
    public void verify(String fileName) throws ESignFormatterException {
        this.raiseExceptions = true;
        this.verificarDocumento(fileName);
    }

    @Override
    public void verify(byte[] bytes) throws ESignFormatterException {
        this.raiseExceptions = true;
        this.verificarDocumento(bytes);
    }

    @Override
    public void verify(byte[] originalBytes, byte[] signedBytes) throws ESignFormatterException {
        this.raiseExceptions = true;
        this.verificarDocumento(originalBytes, signedBytes);
    }

    @Override
    public void verify(byte[] originalBytes, byte[] signedBytes, String algorithm) throws ESignFormatterException {
        this.raiseExceptions = true;
        this.verificarDocumento(originalBytes, signedBytes, algorithm);
    }

    @Override
    public void verify(String originalFileName, String signedFilePath) throws ESignFormatterException {
        this.raiseExceptions = true;
        this.verificarDocumento(originalFileName, signedFilePath);
    }

    @Override
    public void verify(String originalFilePath, byte[] signedBytes) throws ESignFormatterException {
        this.raiseExceptions = true;
        this.verificarDocumento(originalFilePath, signedBytes);
    }

    @Override
    public void verify(InputStream stream) throws ESignFormatterException {
        this.raiseExceptions = true;
        this.verificarDocumento(stream);
    }

    @Override
    public void verify(InputStream content, InputStream signedStream) throws ESignFormatterException {
        this.raiseExceptions = true;
        this.verificarDocumento(content, signedStream);
    }

    /**
     * Runs verifySigners on the current container and closes any file stream in finally, whether
     * verification succeeds or throws. Attached containers use it directly, and the detached
     * helpers fall back to it when the signature turns out to be attached.
     */
    private boolean verifySignature() throws ESignFormatterException {
        boolean result = false;
        try {
            result = this.verifySigners();
        } catch (Exception e1) {
            throw new ESignFormatterException("Error al verificar la firma del documento: " + e1.getMessage(), e1);
        } finally {
            closeFileStream();
        }
        return result;
    }

    /**
     * For a detached signature, the container is rebuilt from the supplied bytes plus signedBytes
     * so signer digests are computed over those bytes. For an attached one, content is ignored and
     * the embedded data is verified.
     */
    private boolean verifyDetached(CMSProcessableByteArray content, byte[] signedBytes) throws ESignFormatterException {
        boolean result = false;
        try {
            if (this.getDettached()) {
                if (content == null) {
                    throw new ESignFormatterException("Firma electronica 'detached'. Es necesario proporcionar el archivo original firmado");
                } else {
                    this.cmsSignedData = new CMSSignedData(content, signedBytes);
                    this.detached = true;
                    result = this.verifySigners();
                }
            } else {
                result = this.verifySignature();
            }
        } catch (Exception e) {
            throw new ESignFormatterException("Error al verificar la firma del documento: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Like verifyDetached, but the original content is streamed through CMSProcessableInputStream,
     * so the caller must keep the stream open until this returns.
     */
    private boolean verifyDetachedStream(InputStream content, byte[] signedBytes) throws ESignFormatterException {
        boolean result = false;
        try {
            if (this.getDettached()) {
                if (content == null) {
                    throw new ESignFormatterException("Firma electronica 'detached'. Es necesario proporcionar el archivo original firmado");
                } else {
                    CMSProcessableInputStream cmsProcess = new CMSProcessableInputStream(content);
                    this.cmsSignedData = new CMSSignedData(cmsProcess, signedBytes);
                    this.detached = true;
                    result = this.verifySigners();
                }
            } else {
                result = this.verifySignature();
            }
        } catch (Exception e) {
            throw new ESignFormatterException("Error al verificar la firma del documento: " + e.getMessage(), e);
        }
        return result;
    }

    private boolean verifyDetachedWithAlgorithm(byte[] content, byte[] signedBytes, String algorithm) throws ESignFormatterException {
        boolean result = false;
        try {
            String digestOid = null;
            SignedData signedData = null;
            HashMap digestMap;
            if (this.getDettached()) {
                if (content == null) {
                    throw new ESignFormatterException("Firma electronica 'detached'. Es necesario proporcionar el archivo original firmado");
                } else if (cmsSignedData != null) {
                    // An empty result means algorithm was not recognised. The digest OID of the
                    // first SignerInfo in the current container is used instead, so with several
                    // signers only the first one's algorithm decides.
                    digestOid = CryptoUtils.algorithmToOID(algorithm);
                    if (digestOid.equals("")) {
                        signedData = SignedData.getInstance(cmsSignedData.getContentInfo().getContent());
                        ASN1Set signerInfosBC = signedData.getSignerInfos();
                        SignerInfo signerInfo = SignerInfo.getInstance(signerInfosBC.getObjectAt(0));
                        digestOid = signerInfo.getDigestAlgorithm().getObjectId().getId();
                    }
                    // BouncyCastle's CMSSignedData(Map, byte[]) treats the map values as
                    // precomputed digests keyed by algorithm OID. Here content must therefore
                    // already be the document's hash under digestOid, not the document itself.
                    digestMap = new HashMap();
                    digestMap.put(digestOid, content);
                    cmsSignedData = new CMSSignedData(digestMap, signedBytes);
                    this.detached = true;
                } else {
                    // With no container parsed, content is wrapped as the document bytes instead,
                    // so this branch hashes it during verification.
                    cmsSignedData = new CMSSignedData(new CMSProcessableByteArray(content), signedBytes);
                }
                result = this.verifySigners();
            } else {
                result = this.verifySignature();
            }
        } catch (Exception e) {
            throw new ESignFormatterException("Error al verificar la firma del documento: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Pairs streamed original content with the signature. The current container is re-encoded when
     * present; otherwise the base class's signedData field supplies the signature bytes.
     */
    private boolean verifyDetachedInput(InputStream content) throws ESignFormatterException {
        boolean result = false;
        try {
            if (this.getDettached()) {
                if (content == null) {
                    throw new ESignFormatterException("Firma electronica 'detached'. Es necesario proporcionar el archivo original firmado");
                } else {
                    CMSProcessableInputStream cmsProcess = new CMSProcessableInputStream(content);
                    if (cmsSignedData != null) {
                        cmsSignedData = new CMSSignedData(cmsProcess, cmsSignedData.getEncoded());
                    } else {
                        cmsSignedData = new CMSSignedData(cmsProcess, this.signedData);
                    }
                    this.detached = true;
                    result = this.verifySigners();
                }
            } else {
                result = this.verifySignature();
            }
        } catch (Exception e) {
            throw new ESignFormatterException("Error al verificar la firma del documento: " + e.getMessage(), e);
        }
        return result;
    }

    private boolean verifyDetachedFile(String filePath, byte[] signedBytes) throws ESignFormatterException {
        boolean result = false;
        try {
            SignedData signedData = null;
            String digestAlgOid = null;
            HashMap digestMap = null;
            if (this.getDettached()) {
                // A detached signature with no original path cannot be checked, so this throws;
                // the catch then wraps it once more.
                if (filePath == null || filePath.equals("")) {
                    throw new ESignFormatterException("Firma electronica 'detached'. Es necesario proporcionar el archivo original firmado");
                } else if (this.cmsSignedData != null) {
                    // Parses signedBytes only to read the first SignerInfo's digest OID, then
                    // hashes the file with that algorithm. For example, a first signer using
                    // SHA-256 gives a map from the SHA-256 OID to the file's 32-byte digest.
                    this.cmsSignedData = new CMSSignedData(signedBytes);
                    signedData = SignedData.getInstance(this.cmsSignedData.getContentInfo().getContent());
                    ASN1Set signerInfosBC = signedData.getSignerInfos();
                    SignerInfo signerInfo = SignerInfo.getInstance(signerInfosBC.getObjectAt(0));
                    digestAlgOid = signerInfo.getDigestAlgorithm().getObjectId().getId();
                    // cmsSignedData is cleared before the digest is taken, so if hashing the file
                    // fails the instance is left with no container.
                    this.cmsSignedData = null;
                    digestMap = new HashMap();
                    digestMap.put(digestAlgOid, CryptoUtils.digestStream(filePath, CryptoUtils.OIDToAlgorithm(digestAlgOid)));
                    this.cmsSignedData = new CMSSignedData(digestMap, signedBytes);
                    this.detached = true;
                } else {
                    // Without a prior container the file is supplied whole as CMSProcessableFile
                    // content and hashed during signer verification.
                    this.cmsSignedData = new CMSSignedData(new CMSProcessableFile(new File(filePath)), signedBytes);
                }
                result = this.verifySigners();
            } else {
                result = this.verifySignature();
            }
        } catch (Exception e) {
            throw new ESignFormatterException("Error al verificar la firma del documento: " + e.getMessage(), e);
        }
        return result;
    }

    /**
     * Returns every certificate in the container, since a null selector matches all of them. With
     * no container parsed, the resulting exception surfaces as an ESignFormatterException.
     */
    public Iterator getAllCerts() throws ESignFormatterException {
        CertStore certstore = null;
        Iterator certSet = null;
        try {
            certstore = cmsSignedData.getCertificatesAndCRLs("Collection", "BC");
            certSet = certstore.getCertificates(null).iterator();
        } catch (Exception e) {
            throw new ESignFormatterException("Error al verificar la firma del documento: " + e.getMessage(), e);
        }
        return certSet;
    }

    @Override
    public ArrayList getRevocationValues() {
        return revocationValues;
    }

    public void setRevocationValues(ArrayList revocationValues) {
        this.revocationValues = revocationValues;
    }

    /**
     * Parses the revocation attribute into X509CRL and OCSPResp objects and appends them to
     * revocationValues. Entries that do not parse are skipped. A structure of an unexpected shape
     * throws, and the catch only logs it, so values added before the failure remain.
     */
    private void loadRevocationValues(Attribute attr) {
        DERSequence adobeSequence;
        ASN1Set adobeAttributes;
        try {
            adobeAttributes = attr.getAttrValues();
            adobeSequence = (DERSequence) adobeAttributes.getObjectAt(0);
            // Values already present, such as CRLs taken from the container in verifySigners, are
            // kept and extended rather than replaced.
            if (this.revocationValues == null) {
                this.revocationValues = new ArrayList();
            }
            for (int i = 0; i < adobeSequence.size(); i++) {
                if (adobeSequence.getObjectAt(i) instanceof DERTaggedObject) {
                    DERTaggedObject taggedObject = (DERTaggedObject) adobeSequence.getObjectAt(i);
                    // Tag 0 holds CRLs and tag 1 holds full OCSPResponse structures, which
                    // parseOcsp turns into OCSPResp objects.
                    if (taggedObject.getTagNo() == 0) {
                        ASN1Sequence adobeSeq1 = (ASN1Sequence) taggedObject.getObject();
                        for (int j = 0; j < adobeSeq1.size(); j++) {
                            X509CRL crl = parseCrl((DERSequence) adobeSeq1.getObjectAt(j));
                            if (crl != null) {
                                this.revocationValues.add(crl);
                            }
                        }
                    }
                    if (taggedObject.getTagNo() == 1) {
                        ASN1Sequence adobeSeq1 = (ASN1Sequence) taggedObject.getObject();
                        for (int j = 0; j < adobeSeq1.size(); j++) {
                            OCSPResp ocspResp = parseOcsp((DERSequence) adobeSeq1.getObjectAt(j));
                            if (ocspResp != null) {
                                this.revocationValues.add(ocspResp);
                            }
                        }
                    }

                } else {
                    // An untagged entry is a sequence whose items are tried first as a CRL and
                    // then as an OCSP response. Such CRLs are kept only when no revocation
                    // references exist yet or one of them matches. For a given signer,
                    // checkCProfile fills those references after this runs.
                    DERSequence adobeSeq2 = (DERSequence) adobeSequence.getObjectAt(i);
                    for (int j = 0; j < adobeSeq2.size(); j++) {
                        X509CRL crl = parseCrl((DERSequence) adobeSeq2.getObjectAt(j));
                        if (crl != null) {
                            if (this.revocationRefs == null || this.matchesCrlReference(crl)) {
                                this.revocationValues.add(crl);
                            }
                        } else {
                            OCSPResp ocspResp = parseOcsp((DERSequence) adobeSeq2.getObjectAt(j));
                            if (ocspResp != null) {
                                this.revocationValues.add(ocspResp);
                            }
                        }
                    }
                }
            }

            // An empty list becomes null, so getRevocationValues reports that nothing was found
            // instead of returning an empty list. A non-empty list marks its source as the
            // signature field.
            if (this.revocationValues.size() > 0) {
                this.revocationValuesSource = "signature_field";
            } else {
                this.revocationValues = null;
            }
        } catch (Exception e) {
            log.errorWithTrace("", e);
        }

    }

    @Override
    public SignatureID getSignatureIDObject() {
        SignatureID signatureID = new SignatureID();
        super.fillUserIDObject(signatureID);
        signatureID.setConfianza(this.getConfianza());
        signatureID.setIntegridad(this.getIntegridad());
        signatureID.setResfinal(this.getResfinal());
        signatureID.setRevocado(this.getRevocado());
        signatureID.setValido(this.getValido());
        signatureID.setSignature(getSignature());
        signatureID.setSignatureHash(buildSignatureHash(this.rawSignature));
        signatureID.setDigest(this.getDigest());
        signatureID.setDigestAlgorithm(this.getDigestAlgorithm());
        signatureID.setSignatureAlgorithm(this.getSignatureAlgorithm());
        signatureID.setSigningTime(this.getSigningTime());
        signatureID.setTimeStamp(this.getTimeStamp());
        signatureID.setSignatureTimestamp(this.getSignatureTimestamp());
        signatureID.setCommitment(this.commitment);
        signatureID.setCertValidityPeriod(this.getCertValidityPeriod());
        signatureID.setCanonicalizedSignature(this.getSignature());
        signatureID.setRevocationValues(this.getRevocationValues());
        signatureID.setRevocationMethod(this.revocationMethodDefinitive);
        signatureID.setCertResponseStatus(this.certResponse);
        signatureID.setSignatureFormat(this.signatureFormat);
        signatureID.setBaseProfile(this.baseProfile);
        signatureID.setIsAdvancedSignature(this.isAdvancedSignature);
        signatureID.setRevocationValuesSource(this.revocationValuesSource);
        signatureID.setAdvancedProfile(this.advancedProfile);
        signatureID.setVerificationResultMessage(this.verificationResultMessage);
        signatureID.setVerificationDateValidity(this.verificationDateValidity);
        signatureID.setClaimedRoles(this.claimedRoles);
        return signatureID;
    }

    private boolean verifySigners() throws ESignFormatterException {
        boolean result = false;
        boolean allValid = true;
        SignerInformationStore signers;
        JcaCertStoreBuilder certstoreBuilder;
        CertStore certstore = null;
        try {
            // The certificate store starts with the certificates and CRLs embedded in the
            // container; the signer's certificate is looked up here.
            certstoreBuilder = new JcaCertStoreBuilder();
            certstoreBuilder.addCertificates(this.cmsSignedData.getCertificates());
            certstoreBuilder.addCRLs(this.cmsSignedData.getCRLs());
            certstore = certstoreBuilder.build();

            // Certificates passed through a verify overload are added next to the embedded ones,
            // so a signer whose certificate is not embedded can still be matched by its SID.
            if ((certstore != null) && (this.certs != null && this.certs.length > 0)) {
                Collection certSet1 = certstore.getCertificates(new X509CertSelector());
                certSet1.addAll(Arrays.asList(this.certs));
                CollectionCertStoreParameters ccsp = new CollectionCertStoreParameters(certSet1);
                certstore = CertStore.getInstance("Collection", ccsp, "BC");
            } else if (this.certs != null && this.certs.length > 0) {
                CollectionCertStoreParameters ccsp = new CollectionCertStoreParameters(Arrays.asList(this.certs));
                certstore = CertStore.getInstance("Collection", ccsp, "BC");
            }
            signers = this.cmsSignedData.getSignerInfos();
            Collection signcolls = signers.getSigners();
            Iterator signersit = signcolls.iterator();

            // Embedded CRLs replace revocationValues with their source set to the signature field.
            // Failure to read them is only logged, so verification continues without them.
            try {
                X509Store crlStore = this.cmsSignedData.getCRLs("Collection", "BC");
                Collection crlResult = crlStore.getMatches(null);

                if ((crlResult != null) && (crlResult.size() > 0)) {
                    this.revocationValues = new ArrayList();
                    this.revocationValues.addAll(crlStore.getMatches(null));
                    this.revocationValuesSource = "signature_field";
                }
            } catch (Exception e) {
                log.debug("[EVerifyPKCS7] : No se pueden recuperar las CRL", e);
            }

            while (signersit.hasNext()) {
                SignerInformation signer = (SignerInformation) signersit.next();
                AttributeTable signedAttrs = signer.getSignedAttributes();
                // Updated for each signer, so after the loop it holds the last signer's signature
                // value.
                this.rawSignature = signer.getSignature();

                if (signedAttrs != null) {
                    DEROctetString filename;
                    // Optional signed attribute under this identifier that holds a file name as
                    // UTF-16LE octets. For example, the octets 61 00 2E 00 70 00 decode to "a.p",
                    // and the extension is then derived from that name.
                    Attribute signName = signedAttrs.get(new DERObjectIdentifier("1.3.6.1.4.1.311.88.2.1"));
                    if (signName != null) {
                        filename = (DEROctetString) signName.getAttrValues().getObjectAt(0);
                        if (filename != null) {
                            this.originalFileName = new String(filename.getOctets(), "UTF-16LE");
                            this.originalExtension = FileToolbox.getFileExtension(this.originalFileName);
                        }
                    }
                    // When signed attributes exist, messageDigest must be among them. Without it,
                    // get returns null and the chained call throws, which aborts the whole
                    // verification through the outer catch.
                    DEROctetString messageDigest = (DEROctetString) signedAttrs.get(CMSAttributes.messageDigest).getAttrValues().getObjectAt(0);
                    this.digestValue = Conversions.bytesToBase64(messageDigest.getOctets());

                    // Any trailing CRLF in the Base64 text is cut so that getDigest returns only
                    // the encoded value.
                    if (this.digestValue.endsWith("\r\n")) {
                        this.digestValue = this.digestValue.substring(0, this.digestValue.length() - 2);
                    }
                    // Ver perfiles avanzados Adobe
                    Attribute adobeAttribute = signedAttrs.get(new DERObjectIdentifier(OID_ADBE_REVOCATION));
                    if (adobeAttribute != null) {
                        loadRevocationValues(adobeAttribute);
                    }

                    // The signing time may be a UTCTime or a GeneralizedTime; both are wrapped in
                    // Time so getSigningTime can call getDate on either.
                    if (signedAttrs.get(CMSAttributes.signingTime) != null) {
                        if (signedAttrs.get(CMSAttributes.signingTime).getAttrValues().getObjectAt(0) instanceof DERUTCTime) {
                            this.signingTimeAttribute = Time.getInstance((DERUTCTime) signedAttrs.get(CMSAttributes.signingTime).getAttrValues().getObjectAt(0));
                        } else {
                            this.signingTimeAttribute = Time.getInstance((DERGeneralizedTime) signedAttrs.get(CMSAttributes.signingTime).getAttrValues().getObjectAt(0));
                        }
                    }
                }
                AttributeTable unsignedAttributes = signer.getUnsignedAttributes();
                if (unsignedAttributes != null) {
                    // Only the first value of this unsigned attribute is kept, as its DER
                    // encoding; an empty value set leaves the previous value untouched.
                    Attribute tstAttribute = unsignedAttributes.get(new DERObjectIdentifier("1.2.840.113549.1.9.16.2.14"));
                    if (tstAttribute != null) {
                        ASN1Set signatureTimestampSet = tstAttribute.getAttrValues();
                        if (signatureTimestampSet.size() > 0) {
                            this.signatureTimestamp = ((ASN1Sequence) signatureTimestampSet.getObjectAt(0)).getEncoded();
                        }
                    }
                }

                JcaX509CertSelectorConverter converter = new JcaX509CertSelectorConverter();
                // The selector is built from the signer identifier, which names the certificate
                // either by issuer and serial number or by subject key identifier.
                X509CertSelector certSelect = converter.getCertSelector(new X509CertificateHolderSelector(signer.getSID().getIssuer(), signer.getSID().getSerialNumber(), signer.getSID().getSubjectKeyIdentifier()));
                if (log.isDebugEnabled()) {
                    log.debug("signer SID Subject: " + certSelect.getIssuerAsString());
                    log.debug("signer SID class: " + certSelect.getClass().getName());
                }
                Collection certCollection = certstore.getCertificates(certSelect);

                if (log.isDebugEnabled()) {
                    log.debug("signer SID collection size: " + certCollection.size());
                }

                // The certificate is chosen in this order: a SID match; else the only certificate
                // in the store; else the one already in cert, such as certs[0] from a verify
                // overload or the previous signer's. For example, three stored certificates with
                // no match and no preset cert raise an exception, while a preset certs[0] would be
                // used without a SID match.
                if ((certCollection != null) && certCollection.size() > 0) {
                    cert = (X509Certificate) certCollection.toArray()[0];
                } else if (certstore.getCertificates(null).size() == 1) {
                    cert = (X509Certificate) certstore.getCertificates(null).toArray()[0];
                } else if (cert == null) {
                    if (log.isDebugEnabled()) {
                        log.debug("Error al extraer el certificado de la firma, hay mas certificados en el archivo firmado y no coincide con SID");
                    }
                    throw new ESignFormatterException("Error al extraer el certificado de la firma");
                }

                if (log.isDebugEnabled()) {
                    log.debug("signer SID collection [0] class: " + cert.getClass().getName());
                    log.debug("signer SID collection [0] superclass: " + cert.getClass().getSuperclass().getName());
                    log.debug("signer SID collection [0] superclass: " + cert.getNotAfter());
                    log.debug("signer SID collection [0] superclass: " + cert.getIssuerX500Principal().getName());
                }

                // Stores the chosen certificate so the base class's certificate, validity and
                // revocation methods work on this signer.
                this.setCert(cert);

                try {
                    // The algorithm OIDs are recorded before the check, so getSignatureAlgorithm
                    // describes this signer even when its signature fails.
                    this.digestAlgorithmOid = signer.getDigestAlgOID();
                    this.encryptionAlgorithmOid = signer.getEncryptionAlgOID();
                    if (signer.verify(this.getCertificate().getPublicKey(), "BC")) {
                        result = true;
                        // Profile analysis runs only for a valid signature that has signed
                        // attributes; unsignedAttributes may be null and is checked inside.
                        if (signedAttrs != null) {
                            this.checkAdvancedProfile(unsignedAttributes, signedAttrs);
                        } else {
                            if (log.isDebugEnabled()) {
                                log.debug("[EVerifyPKCS7]: El archivo firmado no contiene atributos firmados, no se analizaran los perfiles avanzados.");
                            }
                        }
                    } else {
                        result = false;
                    }
                } catch (CMSException e) {
                    log.errorWithTrace("", e);
                    result = false;
                }
                // The date comes from the whole container, which is read as a timestamp token when
                // its content type says so; it is the same for every signer.
                Date tsDate = getTimestampDate(this.cmsSignedData);
                if (tsDate != null) {
                    this.timeStampSignature = true;
                    this.verifiedTimeStampDate = tsDate;
                }
                if (raiseExceptions) {

                    // Revocation data is taken from revocationValues gathered from the signature
                    // if any, else from CRLs the base class already verified, else from whatever
                    // verifyCert uses by default. The resulting code and this signer's outcome go
                    // to check.
                    int verifyCRL = 0;
                    if (this.getRevocationValues() != null) {
                        verifyCRL = this.verifyCert(this.getRevocationValues());
                    } else if (super.getVerifiedCRLs() != null) {
                        verifyCRL = this.verifyCert(new ArrayList(super.getVerifiedCRLs()));
                    } else {
                        verifyCRL = this.verifyCert();
                    }
                    this.check(String.valueOf(verifyCRL), result);
                }
                signatures.add(this.getSignatureIDObject());
                // allValid accumulates over all signers. For example, signers valid, invalid,
                // valid leave result true after the loop but allValid false, so the method returns
                // false. With no signers, result stays false.
                allValid = allValid && result;
            }
            result = result && allValid;

            if (signatures != null) {
                // Reverses the entire list, so entries appear in the opposite order to the signer
                // iteration.
                Collections.reverse(signatures);
            }
        } catch (Exception ex) {
            log.errorWithTrace("", ex);
            throw new ESignFormatterException("Error al verificar la firma del documento: " + ex.getMessage(), ex);
        } catch (Throwable ex) {
            log.errorWithTrace("", ex);
            throw new ESignFormatterException("Error al verificar la firma del documento: " + ex.getMessage(), ex);
        }
        return result;
    }

    @Override
    public List getSignatures() {
        return this.signatures;
    }

    @Override
    public void setTempFilePath(String tempFilePath) {
        this.tempFilePath = tempFilePath;
    }

    /**
     * Prefers the signed signing-time attribute and otherwise falls back to verificationDate. A
     * failure converting the stored time is logged and returns null.
     */
    @Override
    public Date getSigningTime() {
        Date date = null;
        try {
            if (this.signingTimeAttribute == null) {
                date = this.verificationDate;
            } else {
                date = this.signingTimeAttribute.getDate();
            }
        } catch (Exception e) {
            log.errorWithTrace("[getSigningTime] Error recuperando el signingTime.", e);
        }
        return date;
    }

    @Override
    public void setApplyTransforms(boolean applyTransforms) {

    }

    @Override
    public String getOriginalFileName() {
        return this.originalFileName;
    }

    @Override
    public String getOriginalExtension() {
        return this.originalExtension;
    }

    /**
     * Base64 of the last signer's raw signature; any failure in the encoder yields an empty string
     * rather than an exception.
     */
    @Override
    public String getSignature() {
        String result;
        try {
            result = Conversions.bytesToBase64(rawSignature);
        } catch (Exception e) {
            log.errorWithTrace("", e);
            result = "";
        }
        return result;
    }

    public byte[] getRawSignature() {
        return this.rawSignature;
    }

    /**
     * Writes the signed content. For an attached signature it takes the embedded bytes, which
     * requires the signed content to be a CMSProcessableByteArray. For a detached one it uses the
     * first available of originalContent, originalFilePath and originalStream, and writes nothing
     * when none is set. Errors are only logged.
     */
    @Override
    public void decodeSignedFiles(OutputStream stream) {
        try {
            if (this.cmsSignedData.getEncoded() == null) {
                return;
            }
            if (!this.detached) {
                stream.write((byte[]) ((CMSProcessableByteArray) cmsSignedData.getSignedContent()).getContent());
                stream.flush();
            } else {
                if (this.originalContent != null) {
                    stream.write(this.originalContent);
                } else if ((this.originalFilePath != null) && !this.originalFilePath.equals("")) {
                    stream.write(Conversions.getBytesFromFile(new File(this.originalFilePath)));
                } else if (this.originalStream != null) {
                    stream.write(Conversions.getBytesFromInputStream(this.originalStream));
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            log.errorWithTrace("", e);
        }
    }

    @Override
    public boolean hasXsltTransformation() {
        return false;
    }

    /**
     * Collects decodeSignedFiles output in memory; when nothing was written the result is an empty
     * array.
     */
    @Override
    public byte[] decodeSignedFiletoBytes() {
        ByteArrayOutputStream stream = null;
        byte[] bytes = null;
        try {
            stream = new ByteArrayOutputStream();
            this.decodeSignedFiles(stream);
            bytes = stream.toByteArray();
        } catch (Exception e) {
            log.errorWithTrace("", e);
        }
        return bytes;
    }

    /**
     * When the original file path is known, that path is returned and no file is written.
     * Otherwise a destination file is created and filled. Any failure returns an empty string.
     */
    @Override
    public String decodeSignedFiles() {
        String fileName = "";
        FileOutputStream fileOut = null;
        try {
            if ((this.originalFilePath != null) && !this.originalFilePath.equals("")) {
                fileName = this.originalFilePath;
            } else {
                fileName = createDestinationFile();
                fileOut = new FileOutputStream(fileName);
                this.decodeSignedFiles(fileOut);
                fileOut.close();
            }
        } catch (Exception e) {
            log.errorWithTrace("", e);
            fileName = "";
        } finally {
            try {
                if (fileOut != null) {
                    fileOut.close();
                }
            } catch (IOException e1) {
                log.errorWithTrace("[decodeSignedFiles] Error ", e1);
            }
        }
        return fileName;
    }

    @Override
    public String decodeSignedFiles(String destinationPath) {
        FileOutputStream fileOut = null;
        String fileName = "";
        try {
            fileName = destinationPath;
            fileOut = new FileOutputStream(fileName);
            this.decodeSignedFiles(fileOut);
            fileOut.close();
        } catch (Exception e) {
            log.errorWithTrace("", e);
            fileName = "";
        }
        return fileName;
    }

    /**
     * Chooses where extracted content goes. With tempFilePath set, that exact path is returned
     * after its directories are created. Otherwise the base name of the original file goes under
     * outputDir; for example, "C:\\docs\\a.pdf" becomes outputDir/a.pdf.
     */
    protected String createDestinationFile() throws IOException {
        String fileName = "";
        File outputFile;
        if (!this.tempFilePath.equals("")) {
            this.outputDir = this.tempFilePath;
            outputFile = new File(this.outputDir);
            FileToolbox.createPathDirs(this.outputDir);
        } else {
            fileName = baseName(this.getOriginalFileName());
            if (this.outputDir == null || this.outputDir.equals("")) {
                this.outputDir = System.getProperty("java.io.tmpdir");
            }
            // With no usable original name, a new temporary file is created in outputDir with the
            // extension's base name as suffix, or "tmp" when that is empty too; for example
            // esig123.tmp.
            if (fileName.equals("")) {
                fileName = baseName(this.getOriginalExtension());
                if (fileName.equals("")) {
                    fileName = "tmp";
                }
                outputFile = File.createTempFile("esig", "." + fileName, new File(this.outputDir));
            } else {
                outputFile = new File(this.outputDir, fileName);
            }
        }
        return outputFile.getAbsolutePath();
    }

    /**
     * File.getName removes only the platform's separator, so both '/' and '\\' are stripped again
     * by hand. For example, "..\\..\\x.p7s" gives "x.p7s". Names that reduce to "." or ".." return
     * an empty string, which createDestinationFile treats as no name.
     */
    private static String baseName(String name) {
        if (name == null) {
            return "";
        }
        String base = new File(name).getName();
        int sep = Math.max(base.lastIndexOf('/'), base.lastIndexOf('\\'));
        if (sep >= 0) {
            base = base.substring(sep + 1);
        }
        if (base.equals(".") || base.equals("..")) {
            return "";
        }
        return base;
    }

    @Override
    public String getDigest() {
        return this.digestValue;
    }

    /**
     * Calls the superclass cleanup first, then drops references to the parsed container and
     * collected data and closes any open file stream. Any throwable is logged, never propagated.
     */
    @Override
    public void finalize() {
        try {
            super.finalize();
            this.cmsSignedData = null;
            this.signatures = null;
            this.rawSignature = null;
            this.signatureTimestamp = null;
            this.certRefs = null;
            this.revocationRefs = null;
            this.certValues = null;
            closeFileStream();
        } catch (Throwable t) {
            log.errorWithTrace("", t);
        }
    }

    /**
     * Nulls the field in finally, so a second call is a no-op even if close failed.
     */
    private void closeFileStream() {
        if (this.fileStream != null) {
            try {
                this.fileStream.close();
            } catch (IOException e) {
                log.debug("[EVerifyPKCS7] error al cerrar stream.", e);
            } finally {
                this.fileStream = null;
            }
        }
    }

    /**
     * @return the signatureTimestamp
     */
    @Override
    public byte[] getSignatureTimestamp() {
        return signatureTimestamp;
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
    public boolean isAdvancedSignature() {
        return this.isAdvancedSignature;
    }

    @Override
    public String getAdvancedProfile() {
        return this.advancedProfile;
    }

    @Override
    public String getBaseProfile() {
        return this.baseProfile;
    }

    @Override
    public String getRevocationValuesSource() {
        return revocationValuesSource;
    }

    /**
     * Both applySubformat overloads pass no content bytes or hash-algorithm names to
     * applyCAdESSubformat, which uses getCertificate() as the signer certificate.
     */
    @Override
    public byte[] applySubformat(String rev, String method, String policyId, String policyHashValue, X509Certificate signerCertificate, Collection revocationValues, Collection certRefs, int index) throws ESignFormatterException {
        return applyCAdESSubformat(rev, method, policyId, policyHashValue, null, null, null, revocationValues, certRefs, index);
    }

    @Override
    public byte[] applySubformat(String rev, String method, String policyId, String policyHashValue, Collection revocationValues, Collection certRefs, int index) throws ESignFormatterException {
        return applyCAdESSubformat(rev, method, policyId, policyHashValue, null, null, null, revocationValues, certRefs, index);
    }

    /**
     * Adds unsigned CAdES attributes through CMSFormatter, but only when the base profile is ES or
     * ES-EPES and a container exists; otherwise it returns null. On success the updated container
     * replaces cmsSignedData and its encoding is returned.
     */
    private byte[] applyCAdESSubformat(String rev, String method, String policyId, String policyHashValue, byte[] contentBytes, String sigPolicyHashAlg, String policyDigestAlg, Collection revocationValues, Collection certRefs, int index) throws ESignFormatterException {
        byte[] result = null;
        CMSFormatter formatter;
        ArrayList revValues;
        ArrayList certReferences;
        try {
            if (this.getBaseProfile() != null && (this.getBaseProfile().equals("ES") || this.getBaseProfile().equals("ES-EPES")) && (this.cmsSignedData != null)) {
                // Both collections are copied into new lists; a null collection throws here, and
                // the generic catch logs it and returns null.
                revValues = new ArrayList(revocationValues);
                certReferences = new ArrayList(certRefs);
                formatter = new CMSFormatter();
                cmsSignedData = formatter.applyUnSignedAttributes(rev, cmsSignedData, this.getCertificate(), revValues, certReferences, method, policyId, policyHashValue, null, null, null, index);
                result = cmsSignedData.getEncoded();
            }
        } catch (ESignFormatterException ex) {
            throw new ESignFormatterException(ex.getMessage(), ex);
        } catch (Exception ex) {
            log.errorWithTrace("Error aplicar subformatos CAdES", ex);
        }
        return result;
    }

    /**
     * Grades the signature from its attributes. Passing BES gives ES, and a verified policy
     * upgrades it to ES-EPES. A signature timestamp gives ES-T, references ES-C, values ES-XL, and
     * the extra timestamps ES-X1/ES-X2 or ES-X1L/ES-X2L. It returns false only when a check
     * throws.
     */
    private boolean checkAdvancedProfile(AttributeTable unsignedAttributes, AttributeTable signedAttrs) {
        try {
            // A failed BES check leaves signatureFormat as PKCS7 and clears isAdvancedSignature.
            // Profile fields set by an earlier signer are not reset.
            if (checkBesProfile(signedAttrs)) {
                this.isAdvancedSignature = true;
                this.signatureFormat = "CMS";
                this.baseProfile = "ES";

                if (checkEpesProfile(signedAttrs)) {
                    this.baseProfile = "ES-EPES";
                }
                this.advancedProfile = this.baseProfile;
                if (unsignedAttributes != null && hasSignatureTimestamp(unsignedAttributes)) {
                    // Advanced Signature Profiles
                    this.advancedProfile = "ES-T";
                    // For example, a signature timestamp plus both reference attributes plus both
                    // value attributes with at least one kept revocation value, and an ESC
                    // timestamp, ends as ES-X1L.
                    if (checkCProfile(unsignedAttributes)) {
                        this.advancedProfile = "ES-C";
                        if (checkXLProfile(unsignedAttributes)) {
                            this.advancedProfile = "ES-XL";
                            if (hasEscTimeStamp(unsignedAttributes)) {
                                this.advancedProfile = "ES-X1L";
                            } else if (hasCertCRLTimestamp(unsignedAttributes)) {
                                this.advancedProfile = "ES-X2L";
                            }

                        } else if (hasEscTimeStamp(unsignedAttributes)) {
                            this.advancedProfile = "ES-X1";
                        } else if (hasCertCRLTimestamp(unsignedAttributes)) {
                            this.advancedProfile = "ES-X2";
                        }
                    }
                }
            } else {
                this.isAdvancedSignature = false;
                if (log.isDebugEnabled()) {
                    log.debug("La firma no contiene, ningun perfil de firma avanzado.");
                }
            }

        } catch (Exception e) {
            log.errorWithTrace("", e);
            return false;
        }
        return true;
    }

    /**
     * Checks the CAdES-BES attributes (content type, message digest and
     * signing certificate) and loads commitment, signer attributes and the
     * content timestamp when present.
     */
    private boolean checkBesProfile(AttributeTable unsignedAttributes) throws ESignFormatterException {
        // checkAdvancedProfile passes the signed attribute table into this method.
        byte[] digest = null;
        Attribute attr;
        byte[] certificateBytes = null;
        boolean result = false;
        try {
            // Reads the first content-type value; this block only writes a debug message and
            // leaves result unchanged. If the attribute is absent, the chained call throws and
            // becomes the BES error.
            attr = unsignedAttributes.get(PKCSObjectIdentifiers.pkcs_9_at_contentType);
            ASN1Set contentType = attr.getAttrValues();
            ASN1Encodable asn = contentType.getObjectAt(0);
            if (asn instanceof PKCSObjectIdentifiers && !asn.equals(PKCSObjectIdentifiers.data) && !asn.equals(PKCSObjectIdentifiers.signedData)) {
                if (log.isDebugEnabled()) {
                    log.debug("Verificacion CAdES : Error al comprobar ContentType.");
                }
            }

            // An empty message-digest set is only logged; like content type it does not decide the
            // result.
            attr = unsignedAttributes.get(PKCSObjectIdentifiers.pkcs_9_at_messageDigest);
            ASN1Set messageDigest = attr.getAttrValues();
            if (messageDigest.size() > 0) {
                digest = ((DEROctetString) messageDigest.getObjectAt(0)).getOctets();
            }
            if (digest == null) {
                if (log.isDebugEnabled()) {
                    log.debug("Verificacion CAdES : Error al comprobar resumen.");
                }
            }

            // The result depends only on the signing-certificate check. Version 1 compares a SHA-1
            // hash of the signer certificate with the first ESSCertID. Version 2 uses the hash
            // algorithm named in its first ESSCertIDv2. Without either attribute the result is
            // false.
            attr = unsignedAttributes.get(PKCSObjectIdentifiers.id_aa_signingCertificate);
            if (attr != null) {
                ASN1Set signingCert = attr.getAttrValues();
                if (signingCert.getEncoded() != null) {
                    SigningCertificate sc = SigningCertificate.getInstance((DERSequence) signingCert.getObjectAt(0));
                    ESSCertID essCert = sc.getCerts()[0];
                    certificateBytes = cert.getEncoded();

                    result = CryptoUtils.checkDigest(essCert.getCertHash(), certificateBytes, "SHA-1");
                    if (!result) {
                        log.error("Verificacion CAdES : Error al comprobar cadena de certificado. El resumen no coincide");
                    }
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug("Verificacion CAdES : Error al comprobar certificado del firmante.");
                    }
                }
            } else {
                attr = unsignedAttributes.get(PKCSObjectIdentifiers.id_aa_signingCertificateV2);

                if (attr != null) {
                    ASN1Set signingCert = attr.getAttrValues();
                    if (signingCert.getEncoded() != null) {
                        SigningCertificateV2 sc = SigningCertificateV2.getInstance((DERSequence) signingCert.getObjectAt(0));
                        ESSCertIDv2 essCert = sc.getCerts()[0];
                        certificateBytes = cert.getEncoded();
                        result = CryptoUtils.checkDigest(essCert.getCertHash(), certificateBytes, CryptoUtils.OIDToAlgorithm(essCert.getHashAlgorithm().getObjectId().toString()));
                        if (!result) {
                            log.error("Verificacion CAdES : Error al comprobar cadena de certificado. El resumen no coincide");
                        }
                    } else {
                        result = false;
                        if (log.isInfoEnabled()) {
                            log.info("Verificacion CAdES : Error al comprobar certificado del firmante.");
                        }
                    }
                } else {
                    result = false;
                    if (log.isInfoEnabled()) {
                        log.info("Verificacion CAdES : Error al comprobar certificado del firmante.");
                    }
                }
            }

            try {
                // Commitment type, signer attributes and content timestamp are loaded as side
                // information; any failure here is rethrown and surfaces as the BES error.
                attr = unsignedAttributes.get(PKCSObjectIdentifiers.id_aa_ets_commitmentType);
                if (attr != null) {
                    this.getCommitmentTypeIndicationsAttribute(attr);
                }

                attr = unsignedAttributes.get(PKCSObjectIdentifiers.id_aa_ets_signerAttr);
                if (attr != null) {
                    this.loadClaimedRoles(attr);
                }

                attr = unsignedAttributes.get(PKCSObjectIdentifiers.id_aa_ets_contentTimestamp);
                if (attr != null) {
                    this.contentTimestampBytes = getEncodedAttribute(attr);
                    // With original bytes available the content timestamp is checked against them.
                    // For an attached container holding a CMSProcessableByteArray, the embedded
                    // content is streamed instead. In any other case the timestamp is stored but
                    // not verified.
                    if (this.originalContent != null) {
                        this.contentTimestampId = this.verifyTimestampBytes(contentTimestampBytes, this.originalContent);
                    } else {
                        if (this.cmsSignedData.getSignedContent() instanceof CMSProcessableByteArray) {
                            InputStream in = ((CMSProcessableByteArray) this.cmsSignedData.getSignedContent()).getInputStream();
                            this.contentTimestampId = this.verifyTimestampStream(contentTimestampBytes, in);
                        }
                    }
                    if (this.contentTimestampId != null) {
                    }
                }

            } catch (Exception ex) {
                throw new Exception(ex.getMessage(), ex);
            }
        } catch (Exception ex) {
            throw new ESignFormatterException("Error al verificar perfil BES", ex);
        }
        return result;
    }

    /**
     * Keeps only the first commitment indication, storing its identifier under "CommitmentId" and,
     * when present, its qualifier under "CommitmentQualfiers". Failures are logged.
     */
    public void getCommitmentTypeIndicationsAttribute(Attribute commitmentTypeIndicationsAttr) {
        ASN1Set attributes = null;
        try {
            attributes = commitmentTypeIndicationsAttr.getAttrValues();
            if (attributes.size() > 0) {
                this.commitmentTypeIndications = new HashMap();
                CommitmentTypeIndication ci = CommitmentTypeIndication.getInstance(attributes.getObjectAt(0));
                this.commitmentTypeIndications.put("CommitmentId", ci.getCommitmentTypeId());
                if (ci.getCommitmentTypeQualifier() != null) {
                    this.commitmentTypeIndications.put("CommitmentQualfiers", ci.getCommitmentTypeQualifier());
                }
            }
        } catch (Exception ex) {
            log.error("[getCommitmentTypeIndicationsAttribute]Error recuperando commitment", ex);
        }
    }

    // Reads the claimed roles, or the certified role, from the signer attribute
    private void loadClaimedRoles(Attribute signerAttrAttribute) throws Exception {
        AttributeCertificate attributeCert = null;
        SignerAttribute signAttribute = null;
        ASN1Sequence signedAttributes = null;
        Attribute attribute;
        try {
            // An empty value set returns without touching claimedRoles or certifiedRole.
            ASN1Set value2 = signerAttrAttribute.getAttrValues();
            if (value2.size() <= 0) {
                return;
            }
            ASN1Sequence value = (DERSequence) value2.getObjectAt(0);
            DERTaggedObject taggedObject = (DERTaggedObject) value.getObjectAt(0);
            // Tag 0 carries claimed attributes and tag 1 an attribute certificate; any other tag
            // raises IllegalArgumentException, which is rethrown as a plain Exception.
            if (taggedObject.getTagNo() == 0) {
                signedAttributes = ASN1Sequence.getInstance(taggedObject, true);
                signAttribute = SignerAttribute.getInstance(signedAttributes);
            } else if (taggedObject.getTagNo() == 1) {
                AttributeCertificate attCert = AttributeCertificate.getInstance(taggedObject.getObject());
                signAttribute = new SignerAttribute(attCert);
            } else {
                throw new IllegalArgumentException("illegal tag.");
            }
            signedAttributes = ASN1Sequence.getInstance(signAttribute.toASN1Primitive());

            if (signedAttributes == null) {
                attributeCert = AttributeCertificate.getInstance(signAttribute.toASN1Primitive());
                if (attributeCert != null) {
                    this.certifiedRole = attributeCert.getEncoded();
                }
            } else {
                // The array has one slot per element. A slot whose element does not yield an
                // Attribute stays null, and each filled slot holds the text of that attribute's
                // first value.
                this.claimedRoles = new String[signedAttributes.size()];
                for (int i = 0; i < signedAttributes.size(); i++) {
                    attribute = toAttribute((DERSequence) signedAttributes.getObjectAt(i));
                    if (attribute != null) {
                        if (attribute.getAttrValues().getObjectAt(0) instanceof DERUTF8String) {
                            this.claimedRoles[i] = ((DERUTF8String) attribute.getAttrValues().getObjectAt(0)).getString();
                        } else if (attribute.getAttrValues().getObjectAt(0) instanceof DERGeneralString) {
                            this.claimedRoles[i] = ((DERGeneralString) attribute.getAttrValues().getObjectAt(0)).getString();
                        } else if (attribute.getAttrValues().getObjectAt(0) instanceof DEROctetString) {
                            // An octet string is rendered with BouncyCastle's toString, "#"
                            // followed by hex; for example, the octets 0x41 0x42 give "#4142".
                            this.claimedRoles[i] = ((DEROctetString) attribute.getAttrValues().getObjectAt(0)).toString();
                        } else {
                            this.claimedRoles[i] = attribute.getAttrValues().getObjectAt(0).toString();
                        }
                    }
                }
            }

        } catch (Exception ex) {
            throw new Exception(ex.getMessage(), ex);
        }
    }

    /**
     * Returns the DER encoding of the first attribute value, which must be a DERSequence, or null
     * when the value set is empty.
     */
    private static byte[] getEncodedAttribute(Attribute attr) throws Exception {
        byte[] timestamp = null;
        ASN1Set attrValues = null;
        try {
            attrValues = attr.getAttrValues();
            if (attrValues.size() > 0) {
                DERSequence seq = (DERSequence) attrValues.getObjectAt(0);
                timestamp = seq.getEncoded();
            }
        } catch (Exception ex) {
            throw new Exception(ex.getMessage(), ex);
        }
        return timestamp;
    }

    /**
     * Hands the token and streamed content to TSPVerify, configured with the base class's
     * revocation and chain flags, and returns its SignatureID without a separate digest
     * comparison.
     */
    private SignatureID verifyTimestampStream(byte[] timestamp, InputStream contentStream) throws Exception {
        TSPVerify tspVerify = null;
        try {
            tspVerify = new TSPVerify();
            tspVerify.setVerifyRevocationInfo(this.verifyRevocationInfo);
            tspVerify.setVerifyCertificateChainForRevInfo(this.verifyCertificateChainForRevInfo);
            tspVerify.setVerifyCertificateChain(this.verifyCertificateChain);
            tspVerify.init(timestamp, contentStream);
            return tspVerify.getSignatureID();
        } catch (Exception ex) {
            throw new Exception(ex.getMessage(), ex);
        }
    }

    /**
     * Same setup as verifyTimestampStream, but also hashes content with the token's algorithm and
     * compares the result with the token's hash. A mismatch returns null, while a SHA-256 token
     * with matching 32-byte digests returns the SignatureID.
     */
    private SignatureID verifyTimestampBytes(byte[] timestamp, byte[] content) throws Exception {
        TSPVerify tspVerify = null;
        SignatureID tsVerResult = null;
        try {
            tspVerify = new TSPVerify();
            tspVerify.setVerifyRevocationInfo(this.verifyRevocationInfo);
            tspVerify.setVerifyCertificateChainForRevInfo(this.verifyCertificateChainForRevInfo);
            tspVerify.setVerifyCertificateChain(this.verifyCertificateChain);
            tspVerify.init(timestamp, content);
            byte[] digestUI = null;
            digestUI = tspVerify.getHashBytes();
            byte[] digestTS = CryptoUtils.digest(content, CryptoUtils.OIDToAlgorithm(tspVerify.getHashAlgorithmOID()));
            if (Arrays.equals(digestTS, digestUI)) {
                tsVerResult = tspVerify.getSignatureID();
            }
        } catch (Exception ex) {
            throw new Exception(ex.getMessage(), ex);
        }
        return tsVerResult;
    }

    /**
     * Parses a sequence into a CMS Attribute; parse failures are rethrown as plain Exceptions
     * carrying the original cause.
     */
    private static Attribute toAttribute(DERSequence der) throws Exception {
        Attribute attr = null;
        try {
            attr = Attribute.getInstance(der);
        } catch (Exception ex) {
            throw new Exception(ex.getMessage(), ex);
        }
        return attr;
    }

    /**
     * A signature-policy attribute makes EPES depend on checkSignaturePolicy; without one the
     * result is false.
     */
    private boolean checkEpesProfile(AttributeTable signedAttrs) throws ESignFormatterException {
        Attribute attr = null;
        try {
            attr = signedAttrs.get(PKCSObjectIdentifiers.id_aa_ets_sigPolicyId);
            if (attr != null) {
                return this.checkSignaturePolicy(attr);

            } else {
                return false;
            }
        } catch (Exception ex) {
            throw new ESignFormatterException("Error al verificar perfil EPES", ex);
        }
    }

    /**
     * Verifies the policy hash. A NULL value, meaning an implied policy, gives false. The policy
     * document is fetched from signaturePolicyURI when set, otherwise from the first http or https
     * URI qualifier, so for example an "urn:" qualifier is skipped.
     */
    private boolean checkSignaturePolicy(Attribute sigPolId) throws Exception {
        boolean result = false;
        SignaturePolicyId policyId = null;
        ASN1Sequence polSequence = null;
        SigPolicyQualifiers spqs = null;
        SigPolicyQualifierInfo spq = null;
        byte[] contents = null;
        OtherHashAlgAndValue otherHash = null;
        ByteArrayOutputStream digestStream = null;
        try {
            ASN1Set attributeValues = sigPolId.getAttrValues();
            if (!(attributeValues.getObjectAt(0) instanceof DERNull)) {
                policyId = SignaturePolicyId.getInstance(attributeValues.getObjectAt(0));
            }

            if (policyId != null) {
                if (this.signaturePolicyURI != null) {
                    contents = UriToolbox.resolveUri(this.signaturePolicyURI.toString());
                } else {
                    spqs = policyId.getSigPolicyQualifiers();
                    if (spqs != null) {
                        for (int k = 0; k < spqs.size(); k++) {
                            spq = spqs.getInfoAt(k);
                            // Only an http or https address named in the signature is read.
                            if (spq.getSigPolicyQualifierId().equals(PKCSObjectIdentifiers.id_spq_ets_uri) && spq.getSigQualifier().toString().matches("(?i)https?:.*")) {
                                contents = UriToolbox.resolveUri(spq.getSigQualifier().toString());
                                break;
                            }
                        }
                    }
                }
                if (contents != null) {
                    polSequence = (ASN1Sequence) DERToolbox.getASN1Primitive(contents);
                    digestStream = new ByteArrayOutputStream();
                    // Only the first two elements of the policy document's top-level sequence are
                    // hashed, re-encoded and concatenated. For example, a three-element policy has
                    // its third element excluded from the comparison with the stored policy hash.
                    if (polSequence.size() >= 2) {
                        for (int i = 0; i < 2; i++) {
                            digestStream.write(polSequence.getObjectAt(i).toASN1Primitive().getEncoded());
                        }
                        otherHash = policyId.getSigPolicyHash();
                        if (otherHash != null) {
                            result = CryptoUtils.checkDigest(otherHash.getHashValue().getOctets(), digestStream.toByteArray(), CryptoUtils.OIDToAlgorithm(otherHash.getHashAlgorithm().getAlgorithm().getId()));
                        }
                    } else {
                        log.warn("[checkSignaturePolicyId] Error comprobando la politica, no se puede comprobar el resumen.");
                    }
                } else {
                    log.warn("[checkSignaturePolicyId] Error comprobando la politica, no se puede comprobar el resumen.");
                }
            }
        } catch (Exception e) {
            throw new Exception(e.getMessage(), e);
        }
        return result;
    }

    /**
     * True only when the signature-timestamp unsigned attribute is present; the token itself is
     * not verified here.
     */
    private static boolean hasSignatureTimestamp(AttributeTable unsignedAttributes) throws ESignFormatterException {
        Attribute signatureTimestamp = null;
        boolean result = false;
        try {
            signatureTimestamp = unsignedAttributes.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
            if (signatureTimestamp != null) {
                result = true;
            }
        } catch (Exception ex) {
            log.errorWithTrace("", ex);
            throw new ESignFormatterException("Error al verificar perfil T : " + ex.getMessage(), ex);
        }
        return result;
    }

    // CompleteCertificateRefs ::= SEQUENCE of OtherCertID
    private boolean checkCProfile(AttributeTable unsignedAttributes) throws ESignFormatterException {
        Attribute attr = null;
        boolean result = false;
        try {
            // C requires both certificate references and revocation references. Both lists are
            // rebuilt on each call, and the result is true whenever both attributes exist and
            // parsing does not throw, even if no reference parsed.
            attr = unsignedAttributes.get(PKCSObjectIdentifiers.id_aa_ets_certificateRefs);
            Attribute completeRevocationValues = unsignedAttributes.get(PKCSObjectIdentifiers.id_aa_ets_revocationRefs);

            if (completeRevocationValues != null && attr != null) {
                this.revocationRefs = new ArrayList();
                this.certRefs = new ArrayList();
                ASN1Set certificateReferences = attr.getAttrValues();
                DERSequence certSequences = (DERSequence) certificateReferences.getObjectAt(0);
                for (int i = 0; i < certSequences.size(); i++) {
                    DERSequence ref = (DERSequence) certSequences.getObjectAt(i);

                    // Only references that parse as ESSCertID are kept; others are skipped after
                    // parseEssCertId logs them.
                    DERSequence certId = parseEssCertId(ref);
                    if (certId != null) {
                        certRefs.add(certId);
                    }
                }
                ASN1Set revocationRefSet = completeRevocationValues.getAttrValues();
                ASN1Primitive revocationPrimitive = revocationRefSet.getObjectAt(0).toASN1Primitive();
                if (revocationPrimitive instanceof DERSequence) {
                    DERSequence crlRefs = (DERSequence) revocationPrimitive;
                    for (int i = 0; i < crlRefs.size(); i++) {
                        DERSequence crlOcspRefs = (DERSequence) crlRefs.getObjectAt(i);
                        for (int j = 0; j < crlOcspRefs.size(); j++) {
                            if (crlOcspRefs.getObjectAt(j) instanceof DERTaggedObject) {
                                DERTaggedObject taggedObject = (DERTaggedObject) crlOcspRefs.getObjectAt(j);
                                // In tag 0 and tag 1 entries, the first element of each item is
                                // checked with parseCrlRef or parseOcspRef and stored. Other tags
                                // are logged and ignored.
                                if (taggedObject.getTagNo() == 0) {
                                    ASN1Sequence taggedObjectSequence = (ASN1Sequence) taggedObject.getObject();
                                    DERSequence derSequence = null;
                                    for (int s = 0; s < taggedObjectSequence.size(); s++) {
                                        derSequence = (DERSequence) taggedObjectSequence.getObjectAt(s);
                                        DERSequence derSequence2 = (DERSequence) derSequence.getObjectAt(0);
                                        if (parseCrlRef(derSequence2) != null) {
                                            revocationRefs.add(((DERSequence) derSequence.getObjectAt(0)));
                                        } else {
                                            log.debug("verificacion CAdES : Error, al recoger la referencia crl.");
                                        }
                                    }
                                } else if (taggedObject.getTagNo() == 1) {
                                    ASN1Sequence taggedObjectSequence = (ASN1Sequence) taggedObject.getObject();
                                    DERSequence derSequence = null;
                                    for (int s = 0; s < taggedObjectSequence.size(); s++) {
                                        derSequence = (DERSequence) taggedObjectSequence.getObjectAt(s);
                                        DERSequence derSequence2 = (DERSequence) derSequence.getObjectAt(0);
                                        if (parseOcspRef(derSequence2) != null) {
                                            revocationRefs.add(((DERSequence) derSequence.getObjectAt(0)));
                                        } else {
                                            log.debug("verificacion CAdES : Error, al recoger la referencia ocsp.");
                                        }
                                    }
                                } else {
                                    log.debug("verificacion CAdES : Error, no tratamos OtherRevRefs");
                                }
                            } else {
                                // An untagged item is stored when it passes as a CRL reference or,
                                // failing that, as an OCSP reference.
                                DERSequence derSequence = (DERSequence) crlOcspRefs.getObjectAt(j);
                                if (parseCrlRef(derSequence) != null) {
                                    revocationRefs.add((derSequence));
                                } else if (parseOcspRef(derSequence) != null) {
                                    revocationRefs.add((derSequence));
                                } else {
                                    log.debug("verificacion CAdES : Error, no tratamos OtherRevRefs");
                                }
                            }
                        }

                    }
                }
                result = true;
            }
        } catch (Exception ex) {
            log.errorWithTrace("", ex);
            throw new ESignFormatterException("Error al verificar perfil C : " + ex.getMessage(), ex);
        }
        return result;
    }

    private boolean checkXLProfile(AttributeTable unsignedAttributes) throws ESignFormatterException {
        Attribute attr = null;
        boolean result = false;
        try {
            // XL requires both the certificate-values and revocation-values attributes. It
            // rebuilds certValues and replaces revocationValues, discarding values gathered
            // earlier. It runs only after checkCProfile succeeded, so revocation references exist
            // for the CRL matching.
            attr = unsignedAttributes.get(PKCSObjectIdentifiers.id_aa_ets_certValues);
            Attribute completeRevocationValues = unsignedAttributes.get(PKCSObjectIdentifiers.id_aa_ets_revocationValues);
            if (completeRevocationValues != null && attr != null) {
                this.certValues = new ArrayList();
                this.revocationValues = new ArrayList();
                ASN1Set certificateValues = attr.getAttrValues();
                DERSequence certSequences = (DERSequence) certificateValues.getObjectAt(0);
                for (int i = 0; i < certSequences.size(); i++) {
                    X509Certificate cert = parseCertificate((DERSequence) certSequences.getObjectAt(i));
                    if (cert != null) {
                        this.certValues.add(cert);
                    }
                }
                // With no certificate parsed, the revocation values are not read and the result is
                // false.
                if (this.certValues.size() > 0) {
                    ASN1Set revocationValueSet = completeRevocationValues.getAttrValues();
                    DERSequence crlSequence = (DERSequence) revocationValueSet.getObjectAt(0);
                    for (int i = 0; i < crlSequence.size(); i++) {
                        if (crlSequence.getObjectAt(i) instanceof DERTaggedObject) {
                            DERTaggedObject taggedObject = (DERTaggedObject) crlSequence.getObjectAt(i);
                            ASN1Sequence asn1sequence = (ASN1Sequence) taggedObject.getObject();
                            X509CRL checkedCrl = null;
                            OCSPResp ocspResp = null;
                            // In tag 0 entries, CRLs are kept only when they match a collected
                            // reference. In tag 1 entries, BasicOCSPResponse items are wrapped as
                            // successful OCSPResp objects.
                            if (taggedObject.getTagNo() == 0) {
                                for (int s = 0; s < asn1sequence.size(); s++) {
                                    checkedCrl = parseCrl((DERSequence) asn1sequence.getObjectAt(s));
                                    if (matchesCrlReference(checkedCrl)) {
                                        revocationValues.add(checkedCrl);
                                    }
                                }
                            } else if (taggedObject.getTagNo() == 1) {
                                for (int s = 0; s < asn1sequence.size(); s++) {
                                    ocspResp = parseBasicOcsp((DERSequence) asn1sequence.getObjectAt(s));
                                    if (ocspResp != null) {
                                        revocationValues.add(ocspResp);
                                    }
                                }
                            } else {
                                log.debug("verificacion CAdES : Error, no tratamos OtherRevVals");
                            }
                        } else if (crlSequence.getObjectAt(i) instanceof DERSequence) {
                            DERSequence dersequence = (DERSequence) crlSequence.getObjectAt(i);
                            X509CRL checkedCrl = null;
                            OCSPResp ocspResp = null;
                            // In an untagged sequence, each item is tried first as a CRL that must
                            // match a reference, then as a basic OCSP response.
                            for (int j = 0; j < dersequence.size(); j++) {
                                checkedCrl = parseCrl((DERSequence) dersequence.getObjectAt(j));
                                if (checkedCrl != null) {
                                    if (matchesCrlReference(checkedCrl)) {
                                        revocationValues.add(checkedCrl);
                                    }
                                } else {
                                    ocspResp = parseBasicOcsp((DERSequence) dersequence.getObjectAt(j));
                                    if (ocspResp != null) {
                                        revocationValues.add(ocspResp);
                                    }
                                }
                            }
                        }
                    }
                    // XL is reported only when at least one revocation value survived parsing and
                    // reference matching.
                    if (revocationValues.size() > 0) {
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            }
        } catch (Exception ex) {
            log.errorWithTrace("", ex);
            throw new ESignFormatterException("Error al verificar perfil XL : " + ex.getMessage(), ex);
        }
        return result;
    }

    /**
     * Presence-only test; a failure is logged and reported as false instead of being thrown.
     */
    private static boolean hasEscTimeStamp(AttributeTable unsignedAttributes) throws ESignFormatterException {
        Attribute attr = null;
        boolean result = false;
        try {
            attr = unsignedAttributes.get(PKCSObjectIdentifiers.id_aa_ets_escTimeStamp); //optional

            if (attr != null) {
                result = true;
            }
        } catch (Exception ex) {
            log.errorWithTrace("", ex);
        }
        return result;
    }

    /**
     * Presence-only test with the same failure handling as hasEscTimeStamp.
     */
    private static boolean hasCertCRLTimestamp(AttributeTable unsignedAttributes) throws ESignFormatterException {
        Attribute attr = null;
        boolean result = false;
        try {
            attr = unsignedAttributes.get(PKCSObjectIdentifiers.id_aa_ets_certCRLTimestamp); //optional
            if (attr != null) {
                result = true;
            }
        } catch (Exception ex) {
            log.errorWithTrace("", ex);
        }
        return result;
    }

    /**
     * Returns null, after logging, when the sequence is not an OtherHashAlgAndValue, so callers
     * can probe structures with it.
     */
    private static OtherHashAlgAndValue parseOtherHash(DERSequence otherHash) {
        OtherHashAlgAndValue newOtherHash = null;
        try {
            newOtherHash = OtherHashAlgAndValue.getInstance(otherHash);
        } catch (Exception e) {
            log.errorWithTrace("CAdES Verification : La secuencia no es un objeto OtherHash.", e);
        }
        return newOtherHash;
    }

    /**
     * Returns the sequence when it parses as an ESSCertID, otherwise null.
     *
     * @param essCertSequence
     * @return
     */
    private static DERSequence parseEssCertId(DERSequence essCertSequence) {
        DERSequence newCertId = null;
        ESSCertID essCert = null;
        try {
            // The input sequence itself is returned on success, so the stored reference keeps its
            // original encoding.
            essCert = ESSCertID.getInstance(essCertSequence);
            if (essCert != null) {
                newCertId = essCertSequence;
            }
        } catch (Exception e) {
            log.errorWithTrace("", e);
        }
        return newCertId;
    }

    /**
     * Accepts a sequence of one or two elements whose first element is an OtherHashAlgAndValue or
     * an octet string. A second element must be a sequence of two or three items with a UTCTime
     * second. For example, [hash, (name, utcTime)] passes and [hash, (name)] returns null; any
     * cast failure also gives null.
     */
    private static DERSequence parseCrlRef(DERSequence crlSequence) {
        DERSequence crlRef = null;
        int sequenceSize = 0;
        OtherHashAlgAndValue otherHash = null;
        DERUTCTime derUTCTime = null;
        try {
            sequenceSize = crlSequence.size();

            if (sequenceSize > 0 && sequenceSize <= 2) {
                if (crlSequence.getObjectAt(0) instanceof DERSequence) {
                    otherHash = parseOtherHash(((DERSequence) crlSequence.getObjectAt(0)));
                }
                if ((otherHash != null) || (crlSequence.getObjectAt(0) instanceof DEROctetString)) {
                    crlRef = crlSequence;
                    if (sequenceSize == 2) {
                        DERSequence crlIdentifier = (DERSequence) crlSequence.getObjectAt(1);
                        if (crlIdentifier.size() >= 2 && crlIdentifier.size() < 4) {
                            derUTCTime = ((DERUTCTime) crlIdentifier.getObjectAt(1));
                            if (derUTCTime == null) {
                                crlRef = null;
                            }
                        } else {
                            crlRef = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            crlRef = null;
        }
        return crlRef;
    }

    /**
     * Checks whether the encoded CRL matches one of the collected revocation
     * references.
     *
     * @param derCrl
     */
    private boolean matchesCrlReference(X509CRL derCrl) {
        boolean found = false;

        try {
            // With no references the result is false. Otherwise, the first reference whose hash
            // matches the CRL's DER encoding ends the search.
            if (this.revocationRefs.size() > 0) {
                for (int i = 0; i < this.revocationRefs.size(); i++) {
                    if (matchesReference(((DERSequence) this.revocationRefs.get(i)), derCrl.getEncoded())) {
                        found = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            log.errorWithTrace("", e);
        }

        return found;
    }

    /**
     * A reference of one or two elements is compared by its first element: a sequence is read as
     * an algorithm-and-hash pair, and an octet string as a bare SHA-1 hash. Any other shape
     * returns false.
     */
    private static boolean matchesReference(DERSequence reference, byte[] info) {
        boolean result = false;
        OtherHashAlgAndValue otherHash = null;
        DEROctetString octetHash = null;
        int sequenceSize = 0;

        try {
            sequenceSize = reference.size();
            if (sequenceSize > 0 && sequenceSize <= 2) {
                if (reference.getObjectAt(0) instanceof DERSequence) {
                    otherHash = parseOtherHash(((DERSequence) reference.getObjectAt(0)));
                } else if (reference.getObjectAt(0) instanceof DEROctetString) {
                    octetHash = ((DEROctetString) reference.getObjectAt(0));
                }
                if (otherHash != null) {
                    result = matchesOtherHash(info, otherHash);
                } else if (octetHash != null) {
                    result = matchesSha1Digest(info, octetHash);
                }
            }
        } catch (Exception e) {
            log.errorWithTrace("", e);
        }

        return result;
    }

    /**
     * Hashes info with the algorithm OID from the reference and compares the Base64 forms of both
     * digests, which is the same as comparing the bytes.
     */
    private static boolean matchesOtherHash(byte[] info, OtherHashAlgAndValue derHash) {
        boolean result = false;
        byte[] checkedDigest = null;

        try {
            checkedDigest = CryptoUtils.digest(info, derHash.getHashAlgorithm().getObjectId().toString());
            result = (Conversions.bytesToBase64(checkedDigest).equals(Conversions.bytesToBase64(derHash.getHashValue().getOctets())));

        } catch (Exception e) {
            log.errorWithTrace("", e);
        }

        return result;
    }

    /**
     * The bare-hash form carries no algorithm, so SHA-1 is assumed.
     */
    private static boolean matchesSha1Digest(byte[] info, DEROctetString derHash) {
        boolean result = false;
        byte[] checkedDigest = null;

        try {
            checkedDigest = CryptoUtils.digest(info, "SHA-1");
            result = Conversions.bytesToBase64(checkedDigest).equals(Conversions.bytesToBase64(derHash.getOctets()));

        } catch (Exception e) {
            log.errorWithTrace("", e);
        }

        return result;
    }

    /**
     * Accepts one or two elements. The first must be a two-item sequence whose first item parses
     * as a ResponderID and whose second is a GeneralizedTime. A second element must parse as an
     * OtherHashAlgAndValue. Any other shape or cast failure returns null.
     */
    private static DERSequence parseOcspRef(DERSequence ocspRef) {
        DERSequence ocspResp = null;
        DERSequence ocspIdentifier = null;
        DERGeneralizedTime derProducedAt = null;
        ResponderID responderId = null;
        OtherHashAlgAndValue otherHash = null;

        try {
            if (ocspRef.size() > 0 && ocspRef.size() <= 2) {
                ocspResp = ocspRef;
                ocspIdentifier = (DERSequence) ocspRef.getObjectAt(0);
                if (ocspIdentifier.size() == 2) {
                    responderId = ResponderID.getInstance(ocspIdentifier.getObjectAt(0));
                    derProducedAt = ((DERGeneralizedTime) ocspIdentifier.getObjectAt(1));
                    if (responderId == null || derProducedAt == null) {
                        ocspResp = null;
                    }

                } else {
                    ocspResp = null;
                }
                if (ocspResp.size() > 1) {
                    otherHash = parseOtherHash((DERSequence) ocspResp.getObjectAt(1));
                    if (otherHash == null) {
                        ocspResp = null;
                    }
                }
            } else {
                ocspResp = null;
            }
        } catch (Exception e) {
            ocspResp = null;
        }

        return ocspResp;
    }

    /**
     * Rebuilds the certificate from its sequence through the shared CertificateFactory; failures
     * are logged and return null.
     */
    private static X509Certificate parseCertificate(DERSequence sequenceCert) {
        X509Certificate certificate = null;
        X509CertificateStructure certStructure = null;
        try {
            certStructure = new X509CertificateStructure(sequenceCert);
            CertificateFactory cf = CertTools.getCertificateFactory();
            certificate = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certStructure.getEncoded()));
        } catch (Exception e) {
            certificate = null;
            log.errorWithTrace("", e);
        }
        return certificate;
    }

    /**
     * Rebuilds a CRL from its sequence the same way. Callers use the null result to try the item
     * as OCSP instead, so a non-CRL item still logs an error.
     */
    private static X509CRL parseCrl(DERSequence sequenceCrl) {

        X509CRL crl = null;
        CertificateList certList = null;

        try {
            certList = new CertificateList(sequenceCrl);
            CertificateFactory cf = CertTools.getCertificateFactory();
            crl = (X509CRL) cf.generateCRL(new ByteArrayInputStream(certList.getEncoded()));
        } catch (Exception e) {
            crl = null;
            log.errorWithTrace("CAdES Verification : La secuencia no es un objeto X509CRL.", e);
        }
        return crl;
    }

    /**
     * Wraps a BasicOCSPResponse in an OCSPResp marked successful, so it can sit in
     * revocationValues next to full responses.
     */
    private static OCSPResp parseBasicOcsp(DERSequence basicOcsp) {

        OCSPResp ocspResp = null;
        BasicOCSPResp basicResp = null;
        try {
            basicResp = new BasicOCSPResp(BasicOCSPResponse.getInstance(basicOcsp));
            OCSPRespBuilder respBuilder = new OCSPRespBuilder();
            ocspResp = respBuilder.build(OCSPRespBuilder.SUCCESSFUL, basicResp);
        } catch (Exception ex) {
            log.errorWithTrace("[checkOCSP] Error construyendo objeto OCSPResp.", ex);
        }
        return ocspResp;
    }

    /**
     * Parses a complete OCSPResponse; failures are logged and return null.
     */
    private static OCSPResp parseOcsp(DERSequence basicOcsp) {
        OCSPResp ocspResp = null;
        try {
            ocspResp = new OCSPResp(OCSPResponse.getInstance(basicOcsp));
        } catch (Exception ex) {
            log.errorWithTrace("[checkOCSP] Error construyendo objeto OCSPResp.", ex);
        }
        return ocspResp;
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
     * True only when a container was parsed; it also resets signatureFormat to PKCS7, overwriting
     * a CMS value set by profile analysis.
     */
    @Override
    public boolean isType() throws FileNotFoundException {
        boolean isPKCS7 = false;
        if (this.cmsSignedData != null) {
            this.signatureFormat = "PKCS7";
            isPKCS7 = true;
        }
        return isPKCS7;
    }

    public boolean isType(byte[] bytes) {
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

    public String createTempFile(String tempDir) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String createTempFileWithDir(String prefix, String tempDir) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public byte[] getData() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void initializeData() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(String transformedFile, InputStream decodedStream) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] applySubformat(String rev, String method, String policyId, String policyHashValue, byte[] contentBytes, String sigPolicyHashAlg, String policyDigestAlg, Collection revocationValues, Collection certRefs, int index) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] applySubformat(String rev, String method, String policyId, String policyHashValue, byte[] contentBytes, String sigPolicyHashAlg, String policyDigestAlg, X509Certificate signerCertificate, Collection revocationValues, Collection certRefs, int index) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void partialVerify(String fileName) throws ESignFormatterException {
        throw new ESignFormatterException("Metodo no implementado para este tipo");
    }

    @Override
    public void partialVerify(byte[] bytes) throws ESignFormatterException {
        throw new ESignFormatterException("Metodo no implementado para este tipo");
    }

    /**
     * Wraps the extracted content bytes in a data source with a null content type.
     */
    @Override
    public DataHandler decodeSignedFiletoDataHandler() throws ESignFormatterException {
        ByteArrayDataSource binaryDataSource = new ByteArrayDataSource(this.decodeSignedFiletoBytes(), null);
        return new DataHandlerTempFile(binaryDataSource);
    }

    @Override
    public byte[] applySubformat(String rev, String method, String policyId, String policyHashValue, byte[] contentBytes, String sigPolicyHashAlg, String policyDigestAlg, boolean savedContent, X509Certificate signerCertificate, Collection revocationValues, Collection certRefs, int index, String filePath) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Each overload that takes certificates stores them for the certificate store merge in
     * verifySigners. It presets cert to the first one, which verifySigners uses when no stored
     * certificate matches the signer SID and the store holds more than one.
     */
    @Override
    public void verify(String filename, X509Certificate[] certs) throws ESignFormatterException {
        this.certs = certs;
        if (certs != null && certs.length > 0) {
            this.cert = certs[0];
        }
        this.verify(filename);
    }

    @Override
    public void verify(byte[] bytes, X509Certificate[] certs) throws ESignFormatterException {
        this.certs = certs;
        if (certs != null && certs.length > 0) {
            this.cert = certs[0];
        }
        this.verify(bytes);
    }

    @Override
    public void verify(byte[] originalBytes, byte[] signedBytes, X509Certificate[] certs) throws ESignFormatterException {
        this.certs = certs;
        if (certs != null && certs.length > 0) {
            this.cert = certs[0];
        }
        this.verify(originalBytes, signedBytes);
    }

    @Override
    public void verify(byte[] originalFile, byte[] signedFile, String algorithm, X509Certificate[] certs) throws ESignFormatterException {
        this.certs = certs;
        if (certs != null && certs.length > 0) {
            this.cert = certs[0];
        }
        this.verify(originalFile, signedFile, algorithm);
    }

    @Override
    public void verify(String originalFileName, byte[] signedBytes, X509Certificate[] certs) throws ESignFormatterException {
        this.certs = certs;
        if (certs != null && certs.length > 0) {
            this.cert = certs[0];
        }
        this.verify(originalFileName, signedBytes);
    }

    @Override
    public void verify(String originalFilePath, String signedFilePath, X509Certificate[] certs) throws ESignFormatterException {
        this.certs = certs;
        if (certs != null && certs.length > 0) {
            this.cert = certs[0];
        }
        this.verify(originalFilePath, signedFilePath);
    }

    @Override
    public void verify(InputStream originalContent, X509Certificate[] certs) throws ESignFormatterException {
        this.certs = certs;
        if (certs != null && certs.length > 0) {
            this.cert = certs[0];
        }
        this.verify(originalContent);
    }

    @Override
    public void verify(InputStream originalContent, InputStream signedStream, X509Certificate[] certs) throws ESignFormatterException {
        this.certs = certs;
        if (certs != null && certs.length > 0) {
            this.cert = certs[0];
        }
        this.verify(originalContent, signedStream);
    }

    @Override
    public void verify(String transformedFile, InputStream decodedStream, X509Certificate[] certs) throws ESignFormatterException {
        this.certs = certs;
        if (certs != null && certs.length > 0) {
            this.cert = certs[0];
        }
        this.verify(transformedFile, decodedStream);
    }

    @Override
    public void free() {
    }

    /**
     * Builds a name from the encryption and digest OIDs. For example, rsaEncryption with SHA-256
     * gives SHA256withRSA, and an unlisted digest gives the bare RSA, DSA or ECDSA name. An
     * unlisted encryption OID gives an empty string.
     */
    @Override
    public String getSignatureAlgorithm() {
        String signatureAlgorithm = "";
        try {
            if (this.encryptionAlgorithmOid != null) {
                if (this.encryptionAlgorithmOid.equals(PKCSObjectIdentifiers.rsaEncryption.getId())) {
                    if (this.digestAlgorithmOid != null) {
                        if (this.digestAlgorithmOid.equals(OIWObjectIdentifiers.idSHA1.getId())) {
                            signatureAlgorithm = "SHA1withRSA";
                        } else if (this.digestAlgorithmOid.equals(NISTObjectIdentifiers.id_sha224.getId())) {
                            signatureAlgorithm = "SHA224withRSA";
                        } else if (this.digestAlgorithmOid.equals(NISTObjectIdentifiers.id_sha256.getId())) {
                            signatureAlgorithm = "SHA256withRSA";
                        } else if (this.digestAlgorithmOid.equals(NISTObjectIdentifiers.id_sha384.getId())) {
                            signatureAlgorithm = "SHA384withRSA";
                        } else if (this.digestAlgorithmOid.equals(NISTObjectIdentifiers.id_sha512.getId())) {
                            signatureAlgorithm = "SHA512withRSA";
                        } else {
                            signatureAlgorithm = "RSA";
                        }

                    } else {
                        signatureAlgorithm = "RSA";
                    }
                } else if (this.encryptionAlgorithmOid.equals("1.3.14.3.2.12")) {
                    if (this.digestAlgorithmOid != null) {
                        if (this.digestAlgorithmOid.equals(OIWObjectIdentifiers.idSHA1.getId())) {
                            signatureAlgorithm = "SHA1withDSA";
                        } else if (this.digestAlgorithmOid.equals(NISTObjectIdentifiers.id_sha224.getId())) {
                            signatureAlgorithm = "SHA224withDSA";
                        } else if (this.digestAlgorithmOid.equals(NISTObjectIdentifiers.id_sha256.getId())) {
                            signatureAlgorithm = "SHA256withDSA";
                        } else if (this.digestAlgorithmOid.equals(NISTObjectIdentifiers.id_sha384.getId())) {
                            signatureAlgorithm = "SHA384withDSA";
                        } else if (this.digestAlgorithmOid.equals(NISTObjectIdentifiers.id_sha512.getId())) {
                            signatureAlgorithm = "SHA512withDSA";
                        } else {
                            signatureAlgorithm = "DSA";
                        }
                    } else {
                        signatureAlgorithm = "DSA";
                    }
                } else if (this.encryptionAlgorithmOid.startsWith("1.2.840.10045.4.") || this.encryptionAlgorithmOid.equals(X9ObjectIdentifiers.id_ecPublicKey.getId())) {
                    if (this.digestAlgorithmOid != null) {
                        if (this.digestAlgorithmOid.equals(OIWObjectIdentifiers.idSHA1.getId())) {
                            signatureAlgorithm = "SHA1withECDSA";
                        } else if (this.digestAlgorithmOid.equals((NISTObjectIdentifiers.id_sha224.getId()))) {
                            signatureAlgorithm = "SHA224withECDSA";
                        } else if (this.digestAlgorithmOid.equals(NISTObjectIdentifiers.id_sha256.getId())) {
                            signatureAlgorithm = "SHA256withECDSA";
                        } else if (this.digestAlgorithmOid.equals(NISTObjectIdentifiers.id_sha384.getId())) {
                            signatureAlgorithm = "SHA384withECDSA";
                        } else if (this.digestAlgorithmOid.equals(NISTObjectIdentifiers.id_sha512.getId())) {
                            signatureAlgorithm = "SHA512withECDSA";
                        } else {
                            signatureAlgorithm = "ECDSA";
                        }
                    } else {
                        signatureAlgorithm = "ECDSA";
                    }
                }
            }

        } catch (Exception e) {
            log.errorWithTrace("Error recuperando algoritmo de firma", e);
        }
        return signatureAlgorithm;
    }

    /**
     * Returns a date only when the container's own content type is TSTInfo, that is, when the
     * whole container is a timestamp token; the date is its generation time.
     */
    private static Date getTimestampDate(CMSSignedData cmsSignedData) {
        Date timeStampDate = null;
        try {
            String signedContentTypeOID;
            if (cmsSignedData != null && (signedContentTypeOID = cmsSignedData.getSignedContentTypeOID()) != null && signedContentTypeOID.equalsIgnoreCase(PKCSObjectIdentifiers.id_ct_TSTInfo.getId())) {

                TimeStampToken tsToken = new TimeStampToken(cmsSignedData);
                TimeStampTokenInfo info = tsToken.getTimeStampInfo();

                if (info != null) {
                    // The date is assigned before the TSA details are logged, so if logging them
                    // throws, the catch still lets the method return the date.
                    timeStampDate = info.getGenTime();
                    log.debug("timestampsignature : " + timeStampDate);
                    log.debug("tsa authority : " + info.getTsa().getName());
                    log.debug("tsa authority : " + info.getPolicy().toString());
                } else {
                    log.error("timestampsignature no contiene timestampinfo");
                }
            }

        } catch (Exception e) {
            log.errorWithTrace("Error al comprobar la firma de sello", e);
        }
        return timeStampDate;
    }
}
