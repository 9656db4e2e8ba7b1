/*
 * Produces an S/MIME signed MIME message from the first data object of an ESign and can mail it
 * over SMTP. Each constructor runs addSignatureProperties, then addCertificateInfo, then
 * initCertStore, so the signed-attribute vector, the signer certificate and the certificate store
 * are ready before sign is called. sign builds a multipart/signed body with a SHA-256 signer,
 * keeps the raw signature bytes, wraps the result in a MimeMessage and sends it only on request.
 * getSignatureValue and getSignedDocBytes then read the state that sign left behind.
 */
package com.valnomex.esigna.crypto.signature.SMIME;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.exceptions.UntractableCapabilityException;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.crypto.signature.ESignFormatter;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.xml.security.utils.XMLUtils;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.smime.SMIMECapabilitiesAttribute;
import org.bouncycastle.asn1.smime.SMIMECapability;
import org.bouncycastle.asn1.smime.SMIMECapabilityVector;
import org.bouncycastle.asn1.smime.SMIMEEncryptionKeyPreferenceAttribute;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;

public class SMIMEFormatter
        extends ESignFormatter {
    public static final String SIGNED_PROPERTIES_TYPE = "http://uri.etsi.org/01903/v1.2.2#SignedProperties";
    /**
     * SMTP host for the session built in sign; taken from the mail.smtp.host system property when
     * set, otherwise a fixed default.
     */
    private String smtpHost = System.getProperty("mail.smtp.host", "smtp.mail.example");
    private String fromAddress = "websecure@mail.example";
    private String toAddress = "websecure@mail.example";
    private String subject = "Ticket de acceso";
    /**
     * When true, sign hands the finished message to Transport.send; when false the message is only
     * built.
     */
    private boolean sendAfterSign = false;
    private SMIMESignedGenerator signedGenerator = null;
    public static final int EXPLICIT = 2;
    public static final int IMPLICIT = 1;
    private ESign esign;
    /**
     * Signed attributes collected by addSignatureProperties and addCertificateInfo, turned into an
     * AttributeTable in sign.
     */
    private ASN1EncodableVector signatureAttributes = null;
    private MimeMessage mimeMessage = null;
    /**
     * Holds the one certificate copied from esign in addCertificateInfo; its first entry is the
     * signer certificate given to the generator.
     */
    private X509Certificate[] signingCertificates;
    private CertStore certStore = null;
    /**
     * Reported by isDettached; the two certificate-array constructors always set it to true.
     */
    private boolean detached = false;
    /**
     * Raw signature bytes of the first signer, set by sign; null until sign succeeds.
     */
    private byte[] signatureValue = null;
    private static final LogToolbox logger = LogToolbox.createLogInstance(SMIMEFormatter.class.getName());

    public SMIMEFormatter(ESign esign, X509Certificate[] signingCertificates)
            throws ESignFormatterException {
        this.esign = esign;
        this.detached = true;

        try {
            // Order matters: addCertificateInfo appends to the vector that addSignatureProperties
            // creates, so reversing these calls would throw a NullPointerException.
            addSignatureProperties();
            addCertificateInfo();
            // The cert store receives the caller's array, while the signer certificate itself
            // comes from esign, so the two can differ.
            initCertStore(signingCertificates);
            this.sendAfterSign = false;
        } catch (Exception e) {
            logger.errorWithTrace("", e);
            throw new ESignFormatterException(e.getMessage(), e);
        }
    }

    public SMIMEFormatter(ESign esign, X509Certificate[] signingCertificates, boolean sendAfterSign)
            throws ESignFormatterException {
        this.esign = esign;
        this.detached = true;
        try {
            addSignatureProperties();
            addCertificateInfo();
            initCertStore(signingCertificates);
            // Set only after the setup steps succeed; on failure the exception is wrapped and
            // rethrown.
            this.sendAfterSign = sendAfterSign;
        } catch (Exception e) {
            logger.errorWithTrace("", e);
            throw new ESignFormatterException(e.getMessage(), e);
        }
    }

    public SMIMEFormatter(ESign esign, boolean detached)
            throws ESignFormatterException {
        this.esign = esign;
        this.detached = detached;

        try {
            addSignatureProperties();
            addCertificateInfo();
            // With no array from the caller, the store carries just the certificate that
            // addCertificateInfo copied from esign.
            initCertStore(this.signingCertificates);
        } catch (Exception e) {
            logger.errorWithTrace("", e);
            throw new ESignFormatterException(e.getMessage(), e);
        }
    }//SMIMEFormatter()

    @Override
    public void addSignatureProperties()
            throws Exception {
        try {
            //Attributes to be added in Signature
            this.signatureAttributes = new ASN1EncodableVector();
            SMIMECapabilityVector capVector = new SMIMECapabilityVector();

            // Capabilities are advertised in this order: triple DES CBC, RC2 CBC with a 128-bit
            // key, then single DES CBC.
            capVector.addCapability(SMIMECapability.dES_EDE3_CBC);
            capVector.addCapability(SMIMECapability.rC2_CBC, 128);
            capVector.addCapability(SMIMECapability.dES_CBC);
										this.signatureAttributes.add(new SMIMECapabilitiesAttribute(capVector));
        } catch (Exception ex) {
            // Failures here are only logged at debug level and never rethrown, so construction
            // goes on with whatever attributes were added.
            if (logger.isDebugEnabled()) {
                logger.debug("[addSignaturePropertiesImp] Error a\u00ef\u00bf\u00bdadiendo propiedades de firma.", ex);
            }
        }
    }//addSignatureProperties

    /**
     * Does nothing; sign reads the data to be signed straight from esign.
     */
    @Override
    public void buildDataToBeSigned()
            throws ESignFormatterException, UntractableCapabilityException {
				
    }

    @Override
    public void addCertificateInfo()
            throws Exception {
        X509Certificate cert = this.esign.signingCertificate;
        // Re-parses the signer certificate's encoding through the BC provider's X.509 factory; any
        // failure propagates to the constructor, which wraps it.
        ByteArrayInputStream inputCert = new ByteArrayInputStream(cert.getEncoded());
        CertificateFactory cf = CertificateFactory.getInstance("X.509", "BC");
        java.security.cert.Certificate myCert = cf.generateCertificate(inputCert);
        this.signingCertificates = new X509Certificate[1];
        this.signingCertificates[0] = (X509Certificate) myCert;

        // Identifies the signer by issuer name and serial number, the form
        // SMIMEEncryptionKeyPreferenceAttribute takes.
        IssuerAndSerialNumber isNo =
                new IssuerAndSerialNumber(
                new X509Name(this.signingCertificates[0].getIssuerX500Principal().getName()),
                this.signingCertificates[0].getSerialNumber());

				// Relies on signatureAttributes already existing, which addSignatureProperties
				// guarantees.
				this.signatureAttributes.add(new SMIMEEncryptionKeyPreferenceAttribute(isNo));
    }//addCertificateInfo

    private void initCertStore(X509Certificate[] signingCertificates) {
        try {
            // Arrays.asList on a null array throws; that failure is only logged and certStore
            // stays null.
            List certList = Arrays.asList(signingCertificates);

            // create a CertStore containing the certificates we want carried
            // in the signature
            this.certStore = CertStore.getInstance(
                    "Collection",
                    new CollectionCertStoreParameters(certList));
        } catch (Exception e) {
            logger.errorWithTrace("", e);
        }
    }//initCertStore

    @Override
    public void sign(PrivateKey privateKey)
            throws ESignFormatterException {
        try {
            this.signedGenerator = new SMIMESignedGenerator();
												// Signs with signingCertificates[0] from
												// addCertificateInfo and SHA-256, using the
												// collected attributes as signed attributes and none
												// as unsigned ones.
												this.signedGenerator.addSigner(privateKey, signingCertificates[0], SMIMESignedGenerator.DIGEST_SHA256,  new AttributeTable(this.signatureAttributes), null);
            this.signedGenerator.addCertificatesAndCRLs(this.certStore);

            //crear un mimeBodyPart

            MimeBodyPart msg = new MimeBodyPart();
            // The first data object's bytes are decoded with the platform default charset and set
            // as text, so non-text data may not survive unchanged.
            msg.setText(new String(this.esign.getSignDataObject(0).getDataAsByteArray()));

            MimeMultipart mm = null;
            // First tries the provider named by esign; on any exception it retries once with a
            // fixed provider name, and a second failure reaches the outer catch.
            try {
                mm = this.signedGenerator.generate(msg, this.esign.getProvider());
            } catch (Exception ex) {
                mm = this.signedGenerator.generate(msg, "SunPKCS11-SysGillo");
            }
            // Parses the generated multipart back and takes the signature of the first signer, the
            // one added above.
            this.signatureValue = ((SignerInformation) new SMIMESigned(mm).getSignerInfos().getSigners().iterator().next()).getSignature();

            java.util.Properties properties = java.lang.System.getProperties();

            // System.getProperties returns the live JVM-wide properties, so this SMTP host change
            // is visible to other code in the process.
            properties.put("mail.smtp.host", this.smtpHost);
            Session session = Session.getDefaultInstance(properties, null);

            InternetAddress sentFrom = new InternetAddress(this.fromAddress);

            InternetAddress sendTo = new InternetAddress(this.toAddress);

            // The message is built whether or not it is sent, because getSignedDocBytes serialises
            // it afterwards.
            this.mimeMessage = new MimeMessage(session);
            this.mimeMessage.setFrom(sentFrom);
            this.mimeMessage.setRecipient(Message.RecipientType.TO, sendTo);
            this.mimeMessage.setSubject(this.subject);
            this.mimeMessage.setContent(mm, mm.getContentType());
            this.mimeMessage.saveChanges();

            if (sendAfterSign) {
                Transport.send(mimeMessage);
            }

        } catch (Exception e) {
            logger.errorWithTrace("", e);
            // Every failure, including a failed send, surfaces as this same
            // ESignFormatterException with the cause attached.
            throw new ESignFormatterException("Error al firmar el documento", e);
        }
    }//sign

    @Override
    public byte[] getSignatureValue() {
        // Returns the stored array itself, not a copy.
        return signatureValue;
    }

    @Override
    public String getSignedDoc() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Serialises the signDoc DOM inherited from the superclass, not the S/MIME message that
        // sign produced.
        XMLUtils.outputDOM(signDoc, baos);
        return baos.toString();
    }

    @Override
    public byte[] getSignedDocBytes() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
												// Writes the full MIME message with headers; if sign
												// has not run, mimeMessage is null, the resulting
												// exception is logged and null is returned.
												this.mimeMessage.writeTo(baos);
            return baos.toByteArray();
        } catch (Exception e) {
            logger.errorWithTrace("", e);
        }
        return null;
    }

    public byte[] getDocBytes() {
        try {
            // Base64-encodes the raw data of the first data object and returns the text's bytes in
            // the platform default charset; null on any failure.
            return Conversions.bytesToBase64(this.esign.getSignDataObject(0).getData()).getBytes();
        } catch (Exception e) {
            logger.errorWithTrace("", e);
        }
        return null;
    }

    @Override
    public void getSignedDoc(File file)
            throws FileNotFoundException, IOException {
        // The finally block closes the stream even when serialisation throws.
        FileOutputStream f = new FileOutputStream(file);
        try {
            // Writes canonical XML with comments kept, unlike the plain output of the no-argument
            // getSignedDoc.
            XMLUtils.outputDOMc14nWithComments(signDoc, f);
        } finally {
            f.close();
        }
    }

    public boolean isDettached() {
        return this.detached;
    }//isDettached

    public void setSignatureID() {
    }
    /**
     * @inheritDoc
     */

    @Override
    public byte[] getHashSignedInfo(Key publicKey)
            throws ESignFormatterException {
        // Throws the unchecked UnsupportedOperationException instead of the declared
        // ESignFormatterException, so a caller catching only the latter does not intercept it;
        // each setExternalSignature overload below does the same.
        throw new UnsupportedOperationException("Not supported yet.");
    }
    /**
     * @inheritDoc
     */

    @Override
    public void setExternalSignature(byte[] signatureValue)
            throws ESignFormatterException {
        // Only throws, so a signature computed elsewhere cannot be attached through this
        // formatter.
        throw new UnsupportedOperationException("Not supported yet.");
    }
    /**
     * @inheritDoc
     */

    @Override
    public void setExternalSignature(byte[] signerPublicKey, String certJustif, boolean useCRL, String signerDN, String issuerDN, String serialNumDN, byte[] stubSign, String pinFile, String accessPin)
            throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    /**
     * @inheritDoc
     */

    @Override
    public void setExternalSignature(byte[] signerPublicKey, String certJustif, boolean useCRL, String signerDN, String issuerDN, String serialNumDN, byte[] stub, String rand, String uid, boolean hsmI)
            throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    /**
     * @inheritDoc
     */

    @Override
    public void setExternalSignature(byte[] sign, String hASH, String certificate, boolean transmitCertificate, String type, String fchRenovacionPIN, String uid, byte[] certVerisecScale, String urlVerisecScale, String environment, X509Certificate signerCertificate, List certificateChain, List crls, int chainVerificationMode)
            throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    /**
     * @inheritDoc
     */

    @Override
    public void setExternalSignature(byte[] signedBytes, String providerName, String certSerialNumber, boolean onlyEnvelope, String signatureDoc, String timeStampDATE, String timeStampHASH, byte[] certVerisecScale, String urlVerisecScale, String environment, boolean transmitCertificate, X509Certificate signerCertificate, List certificateChain, List crls, int chainVerificationMode)
            throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    /**
     * @inheritDoc
     */

    @Override
    public void setExternalSignature(byte[] sign, String hash, boolean transmitCertificate, String type, String fchRenovacionPIN, String uid)
            throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    /**
     * @inheritDoc
     */

    @Override
    public void setExternalSignature(byte[] firma, String hashDocumento, String certificado, boolean transmitirCertificado, String tipoFirma, String fchRenovacionPIN, String uid, byte[] trustStoreVerisecScale, String urlVerisecScale, String entorno, boolean incluirHash, X509Certificate certificadoFirmante, List cadenaCertificacion, List listaCRLs, int tipoValidacionCertificado, boolean withTS)
            throws ESignFormatterException {
        // Like the other overloads, only throws; none of its parameters are read.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
