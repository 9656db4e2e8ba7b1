/*
 * Issues test certificates under different issuer names and checks that CertificateProfileResolver
 * picks a policy name and profile type and extracts the same holder name, surnames and NIF from
 * each layout. A DNIe-style certificate keeps the holder in subject attributes. The FNMT-style
 * certificates keep the holder in a directory name inside the subject alternative name and carry a
 * certificate policy, and one of them lacks the second surname. The last test packs a key and
 * certificate into PKCS#12 bytes and loads them into KeyStoreManager, which refuses the key until
 * certificate validation is turned off.
 */
package com.valnomex.esigna.api.crypto.certificate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.crypto.components.KeyStoreManager;

/**
 * The holder's name and NIF are read as the issuer's certificate profile lays them out (the issuer
 * picks the profile); the signing key is taken from a PKCS#12 store.
 */
class CertificateProfileResolverTest {

	/**
	 * Every profile must yield the same holder, so the name, surnames and NIF checks live here and
	 * only the policy name and profile type vary.
	 */
	static void assertHolder(CertificateProfileResolver profile, String policyName, String type) {
		assertEquals(policyName, profile.getPolicyName());
		assertEquals(type, profile.getProfileType());
		assertEquals("ANA GARCIA LOPEZ", profile.getFullName());
		assertEquals("GARCIA LOPEZ", profile.getSurnames());
		assertEquals("12345678Z", profile.getNif());
	}

	@Test
	void profilesOfDnieAndFnmt() throws Exception {
		// A single key pair serves both certificates; the holder fields do not depend on the key.
		KeyPair keys = TestCA.rsa();

		TestCA dnie = new TestCA("C=ES,O=DIRECCION GENERAL DE LA POLICIA,OU=DNIE,CN=AC DNIE 001");
		// The comma inside the CN is escaped so it stays part of the name. The SURNAME attribute
		// holds only "GARCIA", yet the expected surnames are "GARCIA LOPEZ".
		X509Certificate dnieCert = dnie.issue(keys, "CN=GARCIA LOPEZ\\, ANA (FIRMA),GIVENNAME=ANA,SURNAME=GARCIA,SERIALNUMBER=12345678Z,C=ES");
		assertHolder(new CertificateProfileResolver(dnieCert), "ac_dnie", "dnie_persona_fisica");

		// FNMT class 2 physical person: names and NIF in the alternative name's directory name
		TestCA fnmt = new TestCA("C=ES,O=FNMT,OU=FNMT Clase 2 CA");
		X500NameBuilder holder = new X500NameBuilder(BCStyle.INSTANCE);
		// The suffixes 1 to 4 under the same arc carry, in this data, the given name, the first
		// surname, the second surname and the NIF.
		String[][] fields = { { "1", "ANA" }, { "2", "GARCIA" }, { "3", "LOPEZ" }, { "4", "12345678Z" } };
		for (String[] field : fields) {
			holder.addRDN(new ASN1ObjectIdentifier("1.3.6.1.4.1.5734.1." + field[0]), new DERIA5String(field[1]));
		}
		// Besides the subject, the issued certificate carries two extensions: the directory name
		// in the alternative name, and a policy whose identifier the resolver is expected to map
		// to "ac_fnmtca2".
		X509Certificate fnmtCert = fnmt.issue(keys, "CN=NOMBRE GARCIA LOPEZ ANA - NIF 12345678Z,OU=FNMT Clase 2 CA,O=FNMT,C=ES",
				Extension.subjectAlternativeName, new GeneralNames(new GeneralName(holder.build())),
				Extension.certificatePolicies, new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier("1.3.6.1.4.1.5734.3.5"))));
		assertHolder(new CertificateProfileResolver(fnmtCert), "ac_fnmtca2", "fnmt_persona_fisica");
	}

	@Test
	void fnmtHolderWithOneSurname() throws Exception {
		TestCA fnmt = new TestCA("C=ES,O=FNMT,OU=FNMT Clase 2 CA");
		X500NameBuilder holder = new X500NameBuilder(BCStyle.INSTANCE);
		// Suffix 3 is left out, so the holder has no second surname.
		String[][] fields = { { "1", "ANA" }, { "2", "GARCIA" }, { "4", "12345678Z" } };
		for (String[] field : fields) {
			holder.addRDN(new ASN1ObjectIdentifier("1.3.6.1.4.1.5734.1." + field[0]), new DERIA5String(field[1]));
		}
		X509Certificate cert = fnmt.issue(TestCA.rsa(), "CN=NOMBRE GARCIA ANA - NIF 12345678Z,OU=FNMT Clase 2 CA,O=FNMT,C=ES",
				Extension.subjectAlternativeName, new GeneralNames(new GeneralName(holder.build())),
				Extension.certificatePolicies, new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier("1.3.6.1.4.1.5734.3.5"))));
		CertificateProfileResolver profile = new CertificateProfileResolver(cert);
		assertEquals("GARCIA", profile.getSurnames());
		// With one surname, the full name joins only the given name and that surname, with no
		// extra space.
		assertEquals("ANA GARCIA", profile.getFullName());
	}

	@Test
	void signingKeyFromPkcs12() throws Exception {
		TestCA ca = new TestCA("CN=Store CA,O=Security,C=ES");
		KeyPair keys = TestCA.rsa();
		X509Certificate cert = ca.issue(keys, "CN=Firmante,C=ES");
		// The store holds the key and certificate under the alias "firmante", protected by the
		// password "clave".
		byte[] p12 = ca.pkcs12(keys, cert, "firmante", "clave");

		KeyStoreManager store = new KeyStoreManager("PKCS12");
		store.loadKeyStoreStream(new ByteArrayInputStream(p12), "clave");
		// the certificate is checked before its key is handed out; the test CA is not trusted
		assertThrows(EsignFormatterException.class, () -> store.getPrivateKey(store.getAliasForCertificate(cert), "clave"));

		// Once validation is off, the same call that threw before now returns the key.
		store.setValidateCertificates(false);
		assertNotNull(store.getPrivateKey(store.getAliasForCertificate(cert), "clave"));
		// The alias given when the store was built returns the same certificate.
		assertEquals(cert, store.getCertificate("firmante"));
	}
}
