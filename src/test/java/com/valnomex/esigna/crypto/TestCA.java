/*
 * Builds a self-signed RSA certificate authority in memory and uses it to issue end-entity
 * certificates, CRLs and PKCS#12 stores. The key pair and certificate made in the constructor sign
 * everything that issue and crl produce. The issuer name of each is taken from the encoded CA
 * subject, so it is the same name as the CA certificate's subject. Serial numbers come from one
 * counter shared by all instances.
 */
package com.valnomex.esigna.crypto;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** A certificate authority made in the tests: it issues certificates, CRLs and PKCS#12 files. */
public final class TestCA {

	/**
	 * Seeded with the current time and incremented atomically, so certificates from every TestCA
	 * in one JVM get distinct serials, and later runs start from a higher value.
	 */
	private static final AtomicLong SERIALS = new AtomicLong(System.currentTimeMillis());

	public final KeyPair keys;
	public final X509Certificate cert;

	public TestCA(String dn) throws Exception {
		// Called before any key or certificate is made.
		CryptoUtils.registerBCProvider();
		keys = rsa();
		// Subject and issuer are the same name and the certificate is signed with its own private
		// key, which makes it self-signed; true marks it as a CA.
		cert = build(new X500Name(dn), keys, new X500Name(dn), keys.getPrivate(), true, new Object[0]);
	}

	public static KeyPair rsa() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		// 2048-bit keys; CryptoUtilsTest relies on this size when it expects 256 signature bytes.
		g.initialize(2048);
		return g.generateKeyPair();
	}

	/** Issues a certificate; {@code extensions} are pairs of extension OID and value. */
	public X509Certificate issue(KeyPair subjectKeys, String dn, Object... extensions) throws Exception {
		return build(new X500Name(dn), subjectKeys, X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()), keys.getPrivate(), false, extensions);
	}

	private static X509Certificate build(X500Name subject, KeyPair subjectKeys, X500Name issuer, PrivateKey signer, boolean ca, Object[] extensions) throws Exception {
		Date now = new Date();
		// Valid from one hour before now, so a clock running a little behind still accepts it,
		// until 365 days after now.
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(issuer, BigInteger.valueOf(SERIALS.incrementAndGet()),
				new Date(now.getTime() - 3600_000L), new Date(now.getTime() + 365L * 86400_000L), subject, subjectKeys.getPublic());
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		// A CA may sign certificates and CRLs; an end entity gets signing and encipherment uses
		// only.
		b.addExtension(Extension.keyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign
				: KeyUsage.digitalSignature | KeyUsage.nonRepudiation | KeyUsage.keyEncipherment | KeyUsage.dataEncipherment));
		// Reads extensions two at a time, OID then value; with an odd count the last element is
		// skipped, because i + 1 must stay below the length.
		for (int i = 0; i + 1 < extensions.length; i += 2) {
			ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) extensions[i];
			// Only the extended key usage extension is marked critical.
			b.addExtension(oid, oid.equals(Extension.extendedKeyUsage), (ASN1Encodable) extensions[i + 1]);
		}
		return new JcaX509CertificateConverter().getCertificate(b.build(signer(signer)));
	}

	public static ContentSigner signer(PrivateKey key) throws Exception {
		return new JcaContentSignerBuilder("SHA256withRSA").build(key);
	}

	/** A CRL of this CA listing the given certificates as revoked. */
	public X509CRL crl(X509Certificate... revoked) throws Exception {
		Date now = new Date();
		X509v2CRLBuilder b = new X509v2CRLBuilder(X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()), now);
		// The CRL expires one day after issue, so checks at a later date treat it as outdated.
		b.setNextUpdate(new Date(now.getTime() + 86400_000L));
		for (X509Certificate c : revoked) {
			// Each revoked entry is dated now and given the reason keyCompromise.
			b.addCRLEntry(c.getSerialNumber(), now, CRLReason.keyCompromise);
		}
		return new JcaX509CRLConverter().getCRL(b.build(signer(keys.getPrivate())));
	}

	/** A PKCS#12 file holding the key and its chain up to this CA. */
	public byte[] pkcs12(KeyPair subjectKeys, X509Certificate subject, String alias, String password) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// A KeyStore must be loaded before use; a null input makes it empty.
		ks.load(null, null);
		// The stored chain is the subject certificate followed by this CA's certificate; the same
		// password protects both the key and the file.
		ks.setKeyEntry(alias, subjectKeys.getPrivate(), password.toCharArray(), new Certificate[] { subject, cert });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ks.store(out, password.toCharArray());
		return out.toByteArray();
	}
}
