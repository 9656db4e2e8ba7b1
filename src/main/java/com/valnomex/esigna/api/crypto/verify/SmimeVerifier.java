/*
 * Verifies S/MIME signed mail messages with JavaMail and Bouncy Castle and exposes the results
 * through the verifier and DataValidator interfaces. A message arrives as a file path or a byte
 * array, parseMessage turns it into a MimeMessage and sets signed from its content type, then
 * verifyIntegrity wraps it in SMIMESigned and checks each signer's signature against its embedded
 * certificate. The fields are shared mutable state: each check or load call replaces the parsed
 * message, and later getters read the signer name, signing time, certificate and signed content
 * left by the last verification. Several interface methods are not supported and throw
 * UnsupportedOperationException.
 */
package com.valnomex.esigna.api.crypto.verify;

import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.data.store.DataValidator;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.crypto.CryptoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertStore;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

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
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.mail.smime.SMIMESigned;

public class SmimeVerifier extends AbstractSignatureVerifier implements DataValidator {

    /**
     * Set only by verifyMessage, so it stays null until a multipart/signed or
     * application/pkcs7-mime message has been verified; writeTo, getDigest and isCompleteDocument
     * read it.
     */
    private SMIMESigned signedData = null;

    private MimeMessage mimeMessage = null;

    /**
     * Holds the file stream opened by the path constructor or checkFile until closeStream closes
     * it and resets it to null.
     */
    private InputStream inputStream;

    private Time signingTime = null;

    /**
     * Decoded from a signed attribute of the last signer processed; when non-empty, getLabel uses
     * it as the output file name.
     */
    private String signerName = "";

    /**
     * Holds what FileUtils.getExtension returns for signerName; getName3 returns it and getLabel
     * uses it as the temp file suffix.
     */
    private String signerDisplay = "";

    /**
     * Directory or path prefix that getLabel writes into; getLabel overwrites it with outputPath
     * or appends signerName to it.
     */
    private String targetPath = "";

    /**
     * Set by setName; when non-empty, it is the exact file that getLabel writes.
     */
    private String outputPath = "";

    /**
     * True when the parsed message declares a signed content type; isValid2 and check return it.
     */
    private boolean signed = false;

    private final static EsignaLogger LOGGER = EsignaLogger.getLogger2(SmimeVerifier.class.getName());

    /**
     * Builds a verifier with no message: parseMessage only registers the provider and gets the
     * mail session, so a message must be supplied through checkFile, checkBytes or a load method
     * before verifying.
     */
    public SmimeVerifier() throws EsignFormatterException {
        try {
            parseMessage((InputStream) null);
        } catch (Exception e) {
            throw new EsignFormatterException(e.getMessage(), e);
        }
    }

    @SuppressWarnings("all")
    public SmimeVerifier(String fullFileName) throws EsignFormatterException {

        // The file stream is closed in the finally block once parsing ends, whether or not it
        // succeeded; parseMessage swallows its own errors, so only a failure to open the file
        // reaches the caller as EsignFormatterException.
        try {
            inputStream = new FileInputStream(fullFileName);
            parseMessage(inputStream);
        } catch (Exception e) {
            throw new EsignFormatterException(e.getMessage(), e);
        } finally {
            closeStream();
        }
    }
    public SmimeVerifier(byte[] bytes) throws EsignFormatterException {
        try {
            parseMessage(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            throw new EsignFormatterException(e.getMessage(), e);
        }
    }

    /**
     * Parse failures are only logged, so callers never see them. signed is then false and
     * mimeMessage null.
     */
    private void parseMessage(InputStream inputStream) {
        try {
            // The provider is registered first because verifySignerInfos later asks for the "BC"
            // provider by name.
            CryptoUtils.registerBCProvider();
            Properties props = System.getProperties();
            // getDefaultInstance returns the shared JVM-wide default session built from the system
            // properties.
            Session session = Session.getDefaultInstance(props, null);
            if (inputStream != null) {
                // Reading the MimeMessage consumes the stream; for files, the caller closes it
                // afterward.
                mimeMessage = new MimeMessage(session, inputStream);
                // signed depends only on the declared content type of this message.
                signed = false;
                if (mimeMessage.isMimeType("application/pkcs7-mime") || mimeMessage.isMimeType("multipart/signed")) {
                    signed = true;
                }
            }
        } catch (Exception e) {
            // Any parse error clears both the message and the signed flag, so no state from an
            // earlier message is kept.
            LOGGER.error2("", e);
            mimeMessage = null;
            signed = false;
        }
    }

    @Override
    public final String getDigestOid() {
        return "";
    }

    @Override
    public final String getAlgorithm2() {
        return "SMIME";
    }

    /**
     * Returns true only when a verified SMIMESigned exists and carries no encapsulated signed
     * content; before verification, or on error, it returns false.
     */
    @Override
    public final boolean isCompleteDocument() {
        boolean detached = false;
        try {
            if (signedData != null) {
                CMSProcessable signedContent = signedData.getSignedContent();
                if (signedContent == null) {
                    detached = true;
                }
            }
        } catch (Exception e) {
            LOGGER.debug("[getDettached] Error comprobando detached.", e);
        }
        return detached;
    } 

    /**
     * Parses the given file, or reuses the message already held when the path is null, then
     * verifies it, and verifyIntegrity closes the file stream afterward. With no message held, the
     * verification fails inside verifyMessage and surfaces as EsignFormatterException.
     */
    public final boolean checkFile(String fullFileName) throws EsignFormatterException {
        boolean result = false;
        try {
            // The given file is parsed and replaces the message already held.
            if (fullFileName != null) {
                inputStream = new FileInputStream(fullFileName);
                parseMessage(inputStream);
            }
            result = verifyIntegrity();
        } catch (Exception e) {
            throw new EsignFormatterException("Error al verificar integridad: " + e.getMessage(), e);
        }
        return result;
    }

     /**
      * Works like checkFile for an in-memory message; a null array keeps the message already held.
      */
     public final boolean checkBytes(byte[] bytes) throws EsignFormatterException {
        boolean result = false;
        try {
            if (bytes != null) {
                parseMessage(new ByteArrayInputStream(bytes));
            }
            result = verifyIntegrity();
        } catch (Exception e) {
            throw new EsignFormatterException("Error al verificar integridad: " + e.getMessage(), e);
        }
        return result;
    }   

    public static boolean isEnabled() {
        return false;
    }

  
    /**
     * Always throws; signatures are checked through checkFile, checkBytes or the load methods.
     */
    @Override
    public final boolean checkSignature() throws EsignFormatterException {
        throw new EsignFormatterException("M\u00e9todo no implementado para este tipo");
    } 

    /**
     * Records the integrity result as the validity, together with the string form of
     * verifyCertificate's result, through setResult; verifyCertificate is called after checkFile,
     * so setCertificate has already run during verification.
     */
    @Override
    public final void loadDocument(String fullFileName) throws EsignFormatterException {
        boolean valid = checkFile(fullFileName);
        setResult(String.valueOf(verifyCertificate()), valid);
    }    

    @Override
    public final void loadSignature(byte[] bytes) throws EsignFormatterException {
        boolean valid = checkBytes(bytes);
        setResult(String.valueOf(verifyCertificate()), valid);
    }  

    /**
     * No detached verification is done here: the result is always recorded as invalid.
     */
    @Override
    public final void loadDetachedFiles(String fullFileName, String dettachedFullName) {
        isEnabled();
        setResult(String.valueOf(verifyCertificate()), false);
    }

    /**
     * Closes any file stream in finally, so the stream opened by checkFile is released whether
     * verification passes, fails or throws.
     */
    private boolean verifyIntegrity() throws EsignFormatterException {
        boolean result = false;
        try {
            result = verifyMessage();
        } catch (Exception e) {
            throw new EsignFormatterException("Error al verificar la firma del documento: " + e.getMessage(), e);
        } finally {
            closeStream();
        }
        return (result);
    }

    /**
     * Chooses the path by declared content type: multipart/signed wraps the multipart body,
     * application/pkcs7-mime wraps the whole message, and any other type returns false without
     * touching signedData. Content is read only to log it at debug level; the result comes from
     * verifySignerInfos.
     */
    private boolean verifyMessage() throws EsignFormatterException {
        try {
            boolean result = false;
            if (mimeMessage.isMimeType("multipart/signed")) {
                MimeMultipart multipart = (MimeMultipart) mimeMessage.getContent();
                SMIMESigned s = new SMIMESigned(multipart);
                signedData = s;
                // extract the content
                MimeBodyPart content = s.getContent();
                LOGGER.debug("Content:");
                Object cont = content.getContent();
                if (cont instanceof String) {
                    LOGGER.debug((String) cont);
                } else if (cont instanceof Multipart) {
                    Multipart mp = (Multipart) cont;
                    int count = mp.getCount();
                    for (int i = 0; i < count; i++) {
                        BodyPart bp = mp.getBodyPart(i);
                        Object cont2 = bp.getContent();
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("Part " + i);
                            LOGGER.debug("---------------------------");
                        }
                        if (cont2 instanceof String) {
                            LOGGER.debug((String) cont2);
                        } else {
                            LOGGER.debug("can't print...");
                        }
                    }
                }
                // check the signature
                LOGGER.debug("Status:");
                result = verifySignerInfos();
            } else if (mimeMessage.isMimeType("application/pkcs7-mime")) {
                // extract the content
                SMIMESigned s = new SMIMESigned(mimeMessage);
                signedData = s;
                MimeBodyPart content = s.getContent();
                LOGGER.debug("Content:");
                Object cont = content.getContent();
                if (cont instanceof String) {
                    LOGGER.debug((String) cont);
                }
                // check the signature
                LOGGER.debug("Status:");
                result = verifySignerInfos();
            } else {
                LOGGER.debug("Not a signed message!");
            }
            return result;
        } catch (Exception e) {
            throw new EsignFormatterException("Error durante la verificaci\u00f3n", e);
        }
    }

    /**
     * Returns true only if each signer verifies. An empty signer set gives false, and the first
     * failing signer or CMSException ends the loop with false. Signer name, signing time and
     * certificate are overwritten per signer, so they describe the last signer examined.
     */
    private boolean verifySignerInfos() throws EsignFormatterException {        
        boolean result = false;
        try {
            // Certificates embedded in the message, searched below for each signer's certificate.
            CertStore certs = signedData.getCertificatesAndCRLs("Collection", "BC");
            SignerInformationStore signers = signedData.getSignerInfos();
            Collection c = signers.getSigners();
            Iterator it = c.iterator();
            // A signer that fails stops the loop and the result is false.
            while (it.hasNext()) {
                SignerInformation signer = (SignerInformation) it.next();
                AttributeTable attrSigned = signer.getSignedAttributes();
                if (attrSigned != null) {
                    // Looks up the attribute with this OID; its first value is read as an octet
                    // string and decoded as UTF-16LE text.
                    Attribute typeName = attrSigned.get(new DERObjectIdentifier("1.3.6.1.4.1.311.88.2.1"));
                    if (typeName != null) {
                        DEROctetString val = (DEROctetString) typeName.getAttrValues().getObjectAt(0);
                        if (val != null) {
                            signerName = new String(val.getOctets(), "UTF-16LE");
                            signerDisplay = FileUtils.getExtension(signerName);
                        }
                    }
                    // The signing time, when present, is UTCTime or GeneralizedTime.
                    Attribute attribute = attrSigned.get(CMSAttributes.signingTime);
                    if (attribute != null) {
                        signingTime = Time.getInstance(attribute.getAttrValues().getObjectAt(0));
                    }
                }
                // obtener certificado
                X509CertificateHolderSelector selector = new X509CertificateHolderSelector(signer.getSID().getIssuer(), signer.getSID().getSerialNumber());
                // The signer's issuer and serial number are converted into a JCA selector to match
                // its certificate in the embedded store.
                X509CertSelector certSelector = new JcaX509CertSelectorConverter().getCertSelector(selector);
                Collection certCollection = certs.getCertificates(certSelector);
                Iterator certIt = certCollection.iterator();
                // Takes the first match; when no embedded certificate matches, next throws and the
                // outer handler rethrows it as EsignFormatterException.
                X509Certificate cert = (X509Certificate) certIt.next();
                setCertificate(cert);
                try {
                    // The signature is checked against the public key of the certificate just
                    // stored with setCertificate.
                    if (signer.verify(getCertificate().getPublicKey(), "BC")) {
                        result = true;
                    } else {
                        result = false;
                        break;
                    }
                } catch (CMSException e) {
                    LOGGER.error2("", e);
                    result = false;
                    break;
                }
            }
        } catch (Exception e) {
            // Any other failure, such as a missing certificate or a failed cast, is logged and
            // rethrown wrapped.
            LOGGER.error2("", e);
             throw new EsignFormatterException("Error al verificar la firma del documento: " + e.getMessage(), e);
        } catch (Throwable t) {
            LOGGER.error2("", t);
            throw new EsignFormatterException("Error al verificar la firma del documento: " + t.getMessage(), t);
        }
        return result;
    }    

    /**
     * Sets outputPath rather than targetPath, and getLabel then writes to it in preference to any
     * name taken from the signer.
     */
    @Override
    public final void setName(String targetPath) {
        outputPath = targetPath;
    }

    /**
     * Converts the stored signing time to a Date; returns null when no signer had a signing time
     * attribute or the conversion fails.
     */
    @Override
    public final Date getSigningDate() {
        Date date = null;
        try {
            if (signingTime != null) {
                date = signingTime.getDate();
            }
        } catch (Exception e) {
            date = null;
        }
        return date;
    }    

    /**
     * The flag is ignored.
     */
    @Override
    public final void setEnabled(boolean optionValue) {
    }    

    @Override
    public final String getName3() {
        return signerDisplay;
    }


    /**
     * Writes the signed content as raw bytes: the encapsulated content, or the signed body part of a
     * multipart/signed message. Errors are only logged, so on failure
     * nothing or a partial stream is written.
     */
    @Override
    public final void writeTo(OutputStream outputStream) {
        try {
            if (signedData.getEncoded() != null) {
                CMSProcessable sgc = signedData.getSignedContent();
                // Writing the CMSProcessable streams its content bytes straight to the caller's
                // stream, which is flushed but left open.
                sgc.write(outputStream);
                outputStream.flush();
            }
        } catch (Exception e) {
            LOGGER.error2("", e);
        }
    }

    @Override
    public final boolean isValid() {
        return false;
    }

    /**
     * Collects the bytes that writeTo produces, so the result is the raw signed content itself.
     * Because writeTo logs its own errors, a failure yields an empty or partial array instead of
     * null.
     */
    @Override
    public final byte[] getDigest() {
        byte[] sa = null;
        try {
            ByteArrayOutputStream tempBos = new ByteArrayOutputStream();
            writeTo(tempBos);
            sa = tempBos.toByteArray();
        } catch (Exception e) {
            LOGGER.error2("", e);
        }
        return sa;
    }

    /**
     * Writes the signed content to a file and returns its absolute path, or an empty string on any
     * error. The file is chosen in order: outputPath from setName, prepared by
     * FileUtils.prepareOutputPath; otherwise a new esig temp file in targetPath whose suffix is
     * signerDisplay, or tmp when that is empty; otherwise targetPath plus signerName. For example,
     * with no output path, an empty targetPath and signerName report.pdf, the file is report.pdf
     * in the working directory.
     */
    @Override
    public final String getLabel() {
        String label = "";
        try {
            File file = null;
            if (!outputPath.equals("")) {
                targetPath = outputPath;
                file = new File(targetPath);
                FileUtils.prepareOutputPath(targetPath);
            } else {
                if (signerName.equals("")) {
                    String ext = getName3();
                    if (ext.equals("")) {
                        ext = "tmp";
                    }
                    file = File.createTempFile("esig", "." + ext, new File(targetPath));                    
                } else {
                    // signerName comes from inside the signed message, so it must be a bare file
                    // name before it is joined onto targetPath.
                    if (!isPlainFileName(signerName)) {
                        throw new IOException("Nombre de fichero no v\u00e1lido: " + signerName);
                    }
                    targetPath = targetPath + signerName;
                    file = new File(targetPath);
                }
            }
            label = file.getAbsolutePath();
            // try-with-resources closes the file even when writeTo stops early.
            try (FileOutputStream fos = new FileOutputStream(label)) {
                writeTo(fos);
            }
        } catch (Exception e) {
            LOGGER.error2("", e);
            label = "";
        }
        return label;
    }

    /**
     * Drops the parsed message and signing time and closes any open stream when the object is
     * collected; any Throwable is only logged.
     */
    @Override
    public void finalize() {
        try {
            super.finalize();
            signingTime = null;
            mimeMessage = null;
            closeStream();
        } catch (Throwable t) {
            LOGGER.error2("", t);
        }

    }

    /**
     * Accepts only a non-empty name with no slash, backslash or colon that is neither . nor ..;
     * for example, report.pdf passes while ../x.pdf and C:x.pdf are rejected.
     */
    private static boolean isPlainFileName(String name) {
        return !name.isEmpty()
                && name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && name.indexOf(':') < 0
                && !name.equals(".")
                && !name.equals("..");
    }

    /**
     * The field is reset to null even if close fails, so a repeated call does nothing.
     */
    private void closeStream() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                LOGGER.debug("[EVerivySMIME] error al cerrar stream.", e);
            } finally {
                inputStream = null;
            }
        }
    }

    /**
     * Unsupported, like the other members below that throw UnsupportedOperationException.
     */
    @Override
    public final String getPolicyUrl() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final String getContentType() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void loadDetachedStreams(InputStream documentStream, InputStream signatureStream) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void loadDetachedMixed(String fullFileName, InputStream signatureStream) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final byte[] sign(String fullFileName, String sigFullName, String fullPkcs12, String pin, Collection locationList, Collection reasonList, int pos) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final int getCode() {
        return 10;
    }

    /**
     * Reports only the content type found at parsing, not whether any signature verified.
     */
    @Override
    public final boolean isValid2() {
        return signed;
    }

    @Override
    public final boolean isVerified() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Returns null rather than an empty array, so callers must check for null.
     */
    @Override
    public final String[] getWarnings() {
        return null;
    }

    /**
     * Parses the bytes, replacing the held message, and reports whether the content type is a
     * signed one; no signature is checked.
     */
    @Override
    public final boolean check(byte[] bytes) {
        parseMessage(new ByteArrayInputStream(bytes));
        return signed;
    }

    @Override
    public final String createTempFile(String custom) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final String createTempFileIn(String targetPath, String custom) {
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
    public final String lookupLabel(String targetPath) {
        throw new UnsupportedOperationException("Not supported yet.");
    }


}
