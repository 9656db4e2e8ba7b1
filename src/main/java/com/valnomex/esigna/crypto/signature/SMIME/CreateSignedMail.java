/*
 * Builds a two-certificate chain in memory, signs a short text body as S/MIME with the end-entity
 * key, saves the message to a file and then sends it over SMTP. main calls createCertificate
 * twice: first for a self-signed root, then for an end entity signed by the root. It then hands
 * both certificates to the signer so they travel inside the signature. Serial numbers come from a
 * static counter shared by every call, so call order decides them.
 */
package com.valnomex.esigna.crypto.signature.SMIME;

import com.valnomex.esigna.crypto.CryptoUtils;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.smime.SMIMECapabilitiesAttribute;
import org.bouncycastle.asn1.smime.SMIMECapability;
import org.bouncycastle.asn1.smime.SMIMECapabilityVector;
import org.bouncycastle.asn1.smime.SMIMEEncryptionKeyPreferenceAttribute;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;

public class CreateSignedMail {
	/**
	 * Post-incremented by createCertificate, so in main the root gets serial 1 and the end entity
	 * gets 2.
	 */
	private static int serialCounter = 1;

	/**
	 * Signs subjectKeyPair's public key with issuerKeyPair's private key; passing the same pair
	 * and DN for both sides yields a self-signed certificate, as main does for the root.
	 */
	static X509Certificate
			createCertificate(
					KeyPair subjectKeyPair,
					String subjectDN,
					KeyPair issuerKeyPair,
					String issuerDN)
			throws GeneralSecurityException, IOException
			{
		PublicKey subjectPublicKey = subjectKeyPair.getPublic();
		PrivateKey issuerPrivateKey = issuerKeyPair.getPrivate();
		PublicKey issuerPublicKey = issuerKeyPair.getPublic();

		X509V3CertificateGenerator certificateGenerator = new X509V3CertificateGenerator();

		certificateGenerator.setSerialNumber(BigInteger.valueOf(serialCounter++));
		certificateGenerator.setIssuerDN(new X509Name(issuerDN));
		certificateGenerator.setNotBefore(new Date(System.currentTimeMillis()));
		// Validity ends 8640000000 ms, that is 100 days, after this second clock read.
		certificateGenerator.setNotAfter(new Date(System.currentTimeMillis() + 8640000000L));
		certificateGenerator.setSubjectDN(new X509Name(subjectDN));
		certificateGenerator.setPublicKey(subjectPublicKey);
		certificateGenerator.setSignatureAlgorithm("MD5WithRSAEncryption");

		// The key identifier is derived from the subject key's encoded SubjectPublicKeyInfo,
		// parsed back into ASN.1; the authority identifier below uses the issuer key, so on the
		// root both describe the same key.
		certificateGenerator.addExtension(
				X509Extensions.SubjectKeyIdentifier,
				false,
				new SubjectKeyIdentifier(
						new SubjectPublicKeyInfo(
								(ASN1Sequence)new ASN1InputStream(
										new ByteArrayInputStream(subjectPublicKey.getEncoded())).readObject())));

		certificateGenerator.addExtension(
				X509Extensions.AuthorityKeyIdentifier,
				false,
				new AuthorityKeyIdentifier(
						new SubjectPublicKeyInfo(
								(ASN1Sequence)new ASN1InputStream(
										new ByteArrayInputStream(issuerPublicKey.getEncoded())).readObject())));


		return certificateGenerator.generateX509Certificate(issuerPrivateKey);
			}

	public static void main(
			String[]    args)
	throws Exception
	{
		// Must run first, because the getInstance calls below request the "BC" provider by name
		// and throw NoSuchProviderException if it is absent.
		CryptoUtils.registerBCProvider();

		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "BC");
		kpg.initialize(1024, new SecureRandom());

		String baseName = "O=Bouncy Castle, C=AU";


		// here we create a chain of two, a root and an end entity certificate.
		KeyPair        rootPair = kpg.generateKeyPair();
		X509Certificate rootCert = createCertificate(rootPair, baseName, rootPair, baseName);

		KeyPair        endPair = kpg.generateKeyPair();
		X509Certificate endCert = createCertificate(endPair, "CN=Eric H. Echidna, E=eric@bouncycastle.org, O=Bouncy Castle, C=AU", rootPair, baseName);
		List certList = new ArrayList();

		certList.add(endCert);
		// Both certificates go into the signature so a recipient can build the chain from the end
		// entity up to the root.
		certList.add(rootCert);

		// create a CertStore containing the certificates we want carried
		// in the signature
		CertStore certsAndcrls = CertStore.getInstance("Collection", new CollectionCertStoreParameters(certList), "BC");

		ASN1EncodableVector signedAttrs = new ASN1EncodableVector();
		SMIMECapabilityVector caps = new SMIMECapabilityVector();

		caps.addCapability(SMIMECapability.dES_EDE3_CBC);
		caps.addCapability(SMIMECapability.rC2_CBC, 128);
		caps.addCapability(SMIMECapability.dES_CBC);

		signedAttrs.add(new SMIMECapabilitiesAttribute(caps));

		// Identifies the end-entity certificate by issuer and serial; baseName matches its issuer
		// because it was created with baseName as issuerDN.
		IssuerAndSerialNumber isNo = new IssuerAndSerialNumber(new X509Name(baseName), endCert.getSerialNumber());

		signedAttrs.add(new SMIMEEncryptionKeyPreferenceAttribute(isNo));

		SMIMESignedGenerator    signer = new SMIMESignedGenerator();

		// The capabilities and key-preference attributes are signed along with a SHA-1 digest of
		// the content; null means no unsigned attributes.
		signer.addSigner(endPair.getPrivate(), endCert, SMIMESignedGenerator.DIGEST_SHA1, new AttributeTable(signedAttrs), null);
		signer.addCertificatesAndCRLs(certsAndcrls);

		MimeBodyPart   msg = new MimeBodyPart();
		msg.setText("Hello world!");

		// Produces a multipart/signed body holding the text part and a detached signature.
		MimeMultipart    mm = signer.generate(msg, "BC");

		/* Set up a JavaMail Session. */
		java.util.Properties properties = java.lang.System.getProperties();

		// An existing mail.smtp.host system property wins; this put changes the JVM-wide
		// properties object.
		properties.put("mail.smtp.host", properties.getProperty("mail.smtp.host", "smtp.mail.example"));
		Session session = Session.getDefaultInstance(properties, null);

		InternetAddress sentFrom = new InternetAddress("\"Sender\"<sender@mail.example>");
		InternetAddress sendTo = new InternetAddress("sender@mail.example");

		MimeMessage message = new MimeMessage(session);
		message.setFrom(sentFrom);
		message.setRecipient(Message.RecipientType.TO, sendTo);
		message.setSubject("example signed message");
		// The multipart's own content type carries its boundary and protocol parameters, so it
		// must be used as the message type.
		message.setContent(mm, mm.getContentType());
		// Updates headers before writeTo, so the saved file matches what is sent.
		message.saveChanges();

		FileOutputStream outfile = new FileOutputStream("signed.message");

		// The file is written before sending, so it exists even if Transport.send fails.
		message.writeTo(outfile);
		outfile.close();
		Transport.send(message);

	}
}
