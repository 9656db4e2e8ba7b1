/*
 * Signs a text payload as an S/MIME multipart, wraps it in a mail message and optionally sends it
 * over SMTP. The constructor runs prepare, then checkCertificate, then builds a certificate store
 * from the given chain. That order matters: prepare creates the signed-attribute vector that
 * checkCertificate appends to. Signing happens only when setPrivateKey is called; it fills
 * signerGenerator and mimeMessage, and getXmlBytes reads mimeMessage afterwards. Every other
 * signing entry point throws UnsupportedOperationException.
 */
package com.valnomex.esigna.crypto.signature.SMIME;

import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.crypto.verify.AbstractSigner;
import com.valnomex.esigna.api.crypto.verify.DocumentSigner;
import com.valnomex.esigna.api.util.EsignaLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.PrivateKey;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import lombok.SneakyThrows;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.smime.SMIMECapabilitiesAttribute;
import org.bouncycastle.asn1.smime.SMIMECapability;
import org.bouncycastle.asn1.smime.SMIMECapabilityVector;
import org.bouncycastle.asn1.smime.SMIMEEncryptionKeyPreferenceAttribute;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;

public class SmimeMailSigner extends AbstractSigner {
    /**
     * Fixed mail settings read by setPrivateKey; the constructor and methods of this class never
     * assign them, so each message uses the same sender, recipient and subject.
     */
    private String smtpHost = "smtp.mailer.example";
    private String fromAddress = "service@mailer.example";
    private String toAddress = "service@mailer.example";
    private String subject = "Ticket de acceso";
    /**
     * When true, setPrivateKey hands the saved message to Transport.send right after building it.
     */
    private boolean sendAfterSign = false;
    /**
     * Recreated on every setPrivateKey call, so signers added in an earlier call do not carry
     * over.
     */
    private SMIMESignedGenerator signerGenerator = null;
    /**
     * Supplies the signing certificate, read in checkCertificate, and the content of signature
     * object 0, read in setPrivateKey.
     */
    private DocumentSigner cryptoSource;
    /**
     * Null until prepare runs; prepare adds the capabilities attribute, then checkCertificate adds
     * the encryption key preference attribute.
     */
    private ASN1EncodableVector signedAttributes = null;
    /**
     * Null until setPrivateKey succeeds; getXmlBytes serializes it.
     */
    private MimeMessage mimeMessage = null;
    /**
     * Holds one element after checkCertificate: the re-parsed signing certificate, which is used
     * as the signer.
     */
    private X509Certificate[] signerCertificates;
    /**
     * Stays null if building the store from the chain fails, because the constructor only logs
     * that failure.
     */
    private CertStore certStore = null;
    private static final EsignaLogger logger = EsignaLogger.getLogger2(SmimeMailSigner.class.getName());

    /**
     * El constructor.
     *
     * @param documentSigner Origen del contenido y del certificado de firma.
     * @param x509CertificateChain Certificados que se incluyen en la firma.
     * @param sendAfterSign Enviar el mensaje tras firmarlo.
     * @throws EsignFormatterException
     */
    public SmimeMailSigner(DocumentSigner documentSigner, X509Certificate[] x509CertificateChain, boolean sendAfterSign) throws EsignFormatterException {
        // Set before prepare and checkCertificate, because checkCertificate reads the signing
        // certificate from it.
        this.cryptoSource = documentSigner;
        try {
            // prepare must run before checkCertificate; otherwise signedAttributes is null when
            // checkCertificate adds to it.
            prepare();
            checkCertificate();
            try {
                // A null chain makes Arrays.asList throw. The inner catch logs this and leaves
                // certStore null instead of failing construction.
                List certList = Arrays.asList(x509CertificateChain);
                this.certStore = CertStore.getInstance("Collection", new CollectionCertStoreParameters(certList));
            } catch (Exception ex) {
                logger.error2("", ex);
            }
            this.sendAfterSign = sendAfterSign;
        } catch (Exception e) {
            // Failures from prepare or checkCertificate are wrapped as EsignFormatterException,
            // including checked exceptions rethrown through SneakyThrows.
            logger.error2("", e);
            throw new EsignFormatterException(e.getMessage(), e);
        }
    }

    /**
     * Realizar preparación para firmar.
     */
    @Override
    public final void prepare() {
        try {
            // A fresh vector on each call, so calling prepare again drops the preference attribute
            // that checkCertificate added.
            signedAttributes = new ASN1EncodableVector();
            SMIMECapabilityVector caps = new SMIMECapabilityVector();
            // Capabilities are listed in this order: AES-256, AES-128, then triple DES. The list
            // order tells a recipient which ciphers the signer prefers.
            caps.addCapability(SMIMECapability.aES256_CBC);
            caps.addCapability(SMIMECapability.aES128_CBC);
            caps.addCapability(SMIMECapability.dES_EDE3_CBC);
            signedAttributes.add(new SMIMECapabilitiesAttribute(caps));
        } catch (Exception e) {
            // Failures are only logged at debug level and swallowed, which can leave
            // signedAttributes without the capabilities attribute.
            if (logger.isDebugEnabled()) {
                logger.debug("[addSignaturePropertiesImp] Error a\u00ef\u00bf\u00bdadiendo propiedades de firma.", e);
            }
        }
    }

    /**
     * Sin validación previa.
     */
    @Override
    public final void validate() {
    }

    /**
     * Realizar comprobación y preparación de certificados.
     */
    @Override
    @SneakyThrows
    public final void checkCertificate() {
        // Re-parsing the encoded form with the standard X.509 CertificateFactory yields a plain
        // X509Certificate, whatever class signingCertificate has.
        byte[] encoded = cryptoSource.signingCertificate.getEncoded();
        ByteArrayInputStream bais = new ByteArrayInputStream(encoded);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Certificate cert = cf.generateCertificate(bais);
        signerCertificates = new X509Certificate[1];
        signerCertificates[0] = (X509Certificate) cert;
        // Builds the identifier from the certificate's subject name and serial number and adds it
        // as an S/MIME encryption key preference attribute.
        IssuerAndSerialNumber ias = new IssuerAndSerialNumber(new X509Name(signerCertificates[0].getSubjectX500Principal().getName()), signerCertificates[0].getSerialNumber());
        signedAttributes.add(new SMIMEEncryptionKeyPreferenceAttribute(ias));
    }

    /**
     * Firma el contenido con la clave privada y construye el mensaje S/MIME,
     * que se envía si así está configurado.
     *
     * @param _pk Clave privada de firma.
     */
    @Override
    @SneakyThrows
    public final void setPrivateKey(PrivateKey _pk) {
        try {
            // The signer uses a SHA-256 digest, takes the prepared attributes as signed attributes
            // and has no unsigned attributes.
            signerGenerator = new SMIMESignedGenerator();
            signerGenerator.addSigner(_pk, signerCertificates[0],
                    SMIMESignedGenerator.DIGEST_SHA256, new AttributeTable(
                            signedAttributes), null);
            // Embeds the certificates from the constructor's chain in the signed output.
            signerGenerator.addCertificatesAndCRLs(certStore);
            MimeBodyPart body = new MimeBodyPart();
            // The bytes of signature object 0 are decoded with the platform default charset, so
            // non-ASCII content depends on the JVM's encoding.
            body.setText(new String(this.cryptoSource.getSignatureObject(0).getContent()));
            MimeMultipart mm;
            try {
                // If generating with the source's provider fails for any reason, the code retries
                // once with a fixed provider name. An exception from the retry reaches the outer
                // catch.
                mm = signerGenerator.generate(body, this.cryptoSource.getProviderName());
            } catch (Exception ex) {
                mm = signerGenerator.generate(body, "SunPKCS11-SysGillo");
            }

            // These are the JVM-wide system properties, so the SMTP host setting stays in place
            // for the whole process. getDefaultInstance returns a shared session whose properties
            // come from the call that first created it.
            Properties props = System.getProperties();
            props.put("mail.smtp.host", smtpHost);
            Session session = Session.getDefaultInstance(props, null);
            InternetAddress from = new InternetAddress(fromAddress);
            InternetAddress to = new InternetAddress(toAddress);
            this.mimeMessage = new MimeMessage(session);
            mimeMessage.setFrom(from);
            mimeMessage.setRecipient(Message.RecipientType.TO, to);
            mimeMessage.setSubject(subject);
            mimeMessage.setContent(mm, mm.getContentType());
            // saveChanges fills in headers such as Message-ID and the MIME headers before the
            // message is serialized or sent.
            mimeMessage.saveChanges();
            if (sendAfterSign) {
                Transport.send(mimeMessage);
            }
        } catch (Exception e) {
            // Any signing, message-building or sending failure is logged and rethrown as
            // EsignFormatterException.
            logger.error2("", e);
            throw new EsignFormatterException("Error al firmar el documento", e);
        }
    }

    /**
     * Serializes the whole MIME message, headers included. Before a successful setPrivateKey,
     * mimeMessage is null; the NullPointerException is caught and null is returned, as on any
     * write failure.
     */
    @Override
    public final byte[] getXmlBytes() {
        byte[] resp;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            this.mimeMessage.writeTo(baos);
            resp = baos.toByteArray();
        } catch (Exception ex) {
            logger.error2("", ex);
            resp = null;
        }
        return resp;
    }

    /**
     * Firmar con una llave. No soportado.
     *
     * @param _key Llave de firma.
     * @return Objeto de firma.
     */
    @Override
    public final byte[] signWithKey(Key _key) {
        // Signing runs only through setPrivateKey, so this method and the entry points below all
        // throw.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Firma con certificado. No soportado.
     */
    @Override
    public final void signWithCertificate(byte[] _cp10, String _location, String _reason, boolean _usePassword, String _password, String _title, String _contact, byte[] _logo, String _context, String _xmlTag, X509Certificate _x509Certificate, List _x509CertificateChain, List _crls, int _style) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Firma con certificado y opciones. No soportado.
     */
    @Override
    public final void signWithCertificateOptions(byte[] _cp12, String _location, String _reason, boolean _usePassword, String _password, String _title, String _contact, byte[] _logo, String _context, String _xmlTag, boolean _passwordAlias, X509Certificate _x509Certificate, List _x509CertificateChain, List _crls, int _style) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Firma de un contenido. No soportado.
     */
    @Override
    public final void signContent(byte[] _objectId, String _contentID, boolean _isCAdES, String _digestType, String _location, String _titulo, byte[] _logo, String _password, String _formatter, boolean _addTSA) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
