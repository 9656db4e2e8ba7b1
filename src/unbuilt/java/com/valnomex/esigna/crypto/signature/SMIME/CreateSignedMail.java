/*
 * Stand-alone program that builds a self-signed RSA CA certificate and a signer certificate issued
 * by it. It signs a short text body as S/MIME with Bouncy Castle, writes the message to a file,
 * then sends it over SMTP. main calls createCertificate twice, and the shared counter gives the CA
 * serial 1 and the signer serial 2. The signed attributes match those built in SmimeMailSigner,
 * except that the key preference names the CA's DN together with the signer's serial.
 */
package com.valnomex.esigna.crypto.signature.SMIME;

import com.valnomex.esigna.crypto.CryptoUtils;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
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
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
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

/**
 * Example that builds a test certificate chain, creates a signed S/MIME
 * message, writes it to a file and sends it.
 */
public class CreateSignedMail
{
	/**
	 * Next serial number; each createCertificate call takes the current value and then increments
	 * it, so the first certificate gets 1.
	 */
	private static int serialCounter = 1;

	/**
	 * Creates a certificate for the subject key, signed with the issuer key.
	 */
	@SneakyThrows
	static X509Certificate createCertificate(KeyPair subkp, String subDN,
			KeyPair issKp, String issDN)
	{
		// When subkp and issKp are the same pair and the two DNs match, the resulting certificate
		// is self-signed.
		PublicKey subPub = subkp.getPublic();
		PrivateKey issPriv = issKp.getPrivate();
		PublicKey issPub = issKp.getPublic();

		X509V3CertificateGenerator certGen = new X509V3CertificateGenerator();
		certGen.setSerialNumber(BigInteger.valueOf(serialCounter++));
		certGen.setIssuerDN(new X509Name(issDN));
		certGen.setNotBefore(new Date(System.currentTimeMillis()));
		// The offset is in milliseconds: 100000 * 86400 = 8,640,000,000 ms, which is 100 days of
		// validity from now. The long literal keeps the product from overflowing int.
		certGen.setNotAfter(new Date(System.currentTimeMillis() + (100000 * 86400L)));
		certGen.setSubjectDN(new X509Name(subDN));
		certGen.setPublicKey(subPub);
		certGen.setSignatureAlgorithm("SHA256WithRSAEncryption");

		// Both key identifier extensions are non-critical and are derived from DER-encoded public
		// keys: the subject key for SubjectKeyIdentifier and the issuer key for
		// AuthorityKeyIdentifier. This ties the signer certificate to its CA.
		ASN1ObjectIdentifier subjectKeyId = X509Extensions.SubjectKeyIdentifier;
		certGen.addExtension(subjectKeyId, false,
				new SubjectKeyIdentifier(new SubjectPublicKeyInfo(
						(ASN1Sequence) new ASN1InputStream(new ByteArrayInputStream(subPub.getEncoded())).readObject())));

		ASN1ObjectIdentifier authorityKeyId = X509Extensions.AuthorityKeyIdentifier;
		certGen.addExtension(authorityKeyId, false,
				new AuthorityKeyIdentifier(new SubjectPublicKeyInfo(
						(ASN1Sequence) new ASN1InputStream(new ByteArrayInputStream(issPub.getEncoded())).readObject())));

		// Signed with the issuer's private key using SHA256WithRSAEncryption.
		return certGen.generateX509Certificate(issPriv);
	}

	/**
	 * Generates the certificate chain, then creates, saves and sends a signed
	 * mail message.
	 */
	@SneakyThrows
	public static void main(String args[])
	{
		// Must run first, because the key generator and the cert store below ask for the provider
		// by the name BC.
		CryptoUtils.registerBCProvider();

		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "BC");

		// Every key pair generated below is 1024-bit RSA.
		kpg.initialize(1024, new SecureRandom());

		// some certificates to sign the mail with
		String _signDN = "O=Bouncy Castle, C=AU";

		KeyPair signCAKp = kpg.generateKeyPair();
		// The CA is its own issuer, so its certificate is self-signed and takes serial 1.
		X509Certificate signCACert = createCertificate(signCAKp, _signDN, signCAKp, _signDN);

		String _origDN = "CN=Eric H. Echidna, E=eric@bouncycastle.org, O=Bouncy Castle, C=AU";

		KeyPair origKp = kpg.generateKeyPair();
		// The signer certificate takes serial 2 and is signed by the CA key.
		X509Certificate origCert = createCertificate(origKp, _origDN, signCAKp, _signDN);

		// certificate store with the signer and CA certificates
		List certList = new ArrayList();

		// Both certificates go into the store, which is embedded in the signature so a receiver
		// can build the chain.
		certList.add(origCert);
		certList.add(signCACert);

		CertStore certs = CertStore.getInstance("Collection", new CollectionCertStoreParameters(
				certList), "BC");

		ASN1EncodableVector signedAttrs = new ASN1EncodableVector();
		SMIMECapabilityVector caps = new SMIMECapabilityVector();

		caps.addCapability(SMIMECapability.aES256_CBC);
		caps.addCapability(SMIMECapability.aES128_CBC);
		caps.addCapability(SMIMECapability.dES_EDE3_CBC);

		signedAttrs.add(new SMIMECapabilitiesAttribute(caps));

		// The preference attribute pairs the CA's DN, the issuer, with the signer certificate's
		// serial, here 2.
		IssuerAndSerialNumber issAndSer = new IssuerAndSerialNumber(new X509Name(_signDN), origCert
				.getSerialNumber());

		signedAttrs.add(new SMIMEEncryptionKeyPreferenceAttribute(issAndSer));
		SMIMESignedGenerator signer = new SMIMESignedGenerator();

		signer.addSigner(origKp.getPrivate(), origCert, SMIMESignedGenerator.DIGEST_SHA256,
				new AttributeTable(signedAttrs), null);

		signer.addCertificatesAndCRLs(certs);

		MimeBodyPart msg = new MimeBodyPart();

		msg.setText("Hello world!");
		// Produces a multipart/signed body with a SHA-256 signature over the text part.
		MimeMultipart mm = signer.generate(msg, "BC");

		// Sets the SMTP host in the JVM-wide system properties, which the shared default session
		// then reads.
		Properties props = System.getProperties();

		props.put("mail.smtp.host", "smtp.mailer.example");

		Session session = Session.getDefaultInstance(props, null);

		InternetAddress from = new InternetAddress("\"Sender\"<sender@mailer.example>");
		InternetAddress to = new InternetAddress("sender@mailer.example");
		MimeMessage body = new MimeMessage(session);

		body.setFrom(from);
		body.setRecipient(Message.RecipientType.TO, to);
		body.setSubject("example signed message");
		body.setContent(mm, mm.getContentType());
		body.saveChanges();
		// try-with-resources closes the file before sending. The file in the working directory is
		// overwritten on each run and remains written even if Transport.send then fails.
		try (FileOutputStream out = new FileOutputStream("signed.message"))
		{
			body.writeTo(out);
		}
		Transport.send(body);

	}
}
