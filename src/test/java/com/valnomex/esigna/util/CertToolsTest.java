/*
 * Builds a certificate whose alternative names hold a directory name with two attributes keyed by
 * CertTools' constants and an otherName entry, and which carries one certificate policy. It then
 * checks that CertTools reads each part back from that same certificate. The directory name comes
 * through getSubjectAltnameSequence with tag 4, the otherName through getAltnameSequence, the
 * flattened values through getExtensionListValue, and the policy through getCertPolicyId.
 */
package com.valnomex.esigna.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.X509Name;
import org.junit.jupiter.api.Test;

import com.valnomex.esigna.crypto.TestCA;

class CertToolsTest {

	@Test
	void subjectAltNameAttributesAndPolicyAreRead() throws Exception {
		X500NameBuilder dir = new X500NameBuilder(BCStyle.INSTANCE);
		dir.addRDN(CertTools.APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_ENTIDAD_CIF_DEROID, "Q2826004J");
		// The owner value contains a comma; the assertion at 47 shows it comes back as one
		// attribute value and is not split at the comma.
		dir.addRDN(CertTools.APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_ENTIDAD_PROPIETARIA_DEROID, "Ayuntamiento, de Prueba");
		ASN1EncodableVector upn = new ASN1EncodableVector();
		upn.add(new ASN1ObjectIdentifier("1.3.6.1.4.1.311.20.2.3"));
		upn.add(new DERTaggedObject(true, 0, new DERUTF8String("B12345678")));
		GeneralNames names = new GeneralNames(new GeneralName[] { new GeneralName(dir.build()),
				new GeneralName(GeneralName.otherName, new DERSequence(upn)) });
		TestCA ca = new TestCA("CN=AC Administracion Publica,C=ES");
		X509Certificate cert = ca.issue(TestCA.rsa(), "CN=Sello,C=ES", Extension.subjectAlternativeName, names,
				Extension.certificatePolicies, new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier("1.3.6.1.4.1.5734.3.13"))));

		// Tag 4 is GeneralName.directoryName, so the sequence returned is the directory name built
		// above, which X509Name then parses into attributes.
		X509Name dirName = new X509Name(CertTools.getSubjectAltnameSequence(cert.getSubjectAlternativeNames(), 4));
		assertEquals("Q2826004J", dirName.getValues(CertTools.APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_ENTIDAD_CIF_DEROID).get(0));
		assertEquals("Ayuntamiento, de Prueba", dirName.getValues(CertTools.APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_ENTIDAD_PROPIETARIA_DEROID).get(0));

		for (List entry : cert.getSubjectAlternativeNames()) {
			// In the list that getSubjectAlternativeNames gives, element 0 is the name type; only
			// otherName entries (type 0) are passed to getAltnameSequence.
			if (((Integer) entry.get(0)) == 0) {
				assertEquals("1.3.6.1.4.1.311.20.2.3", ((ASN1ObjectIdentifier) CertTools.getAltnameSequence(entry).getObjectAt(0)).getId());
			}
		}
		Vector values = CertTools.getExtensionListValue(cert, "2.5.29.17");
		// The flattened list puts each attribute OID just before its value, so the CIF value sits
		// at the index of its OID plus one.
		assertEquals("Q2826004J", values.get(values.indexOf(CertTools.APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_ENTIDAD_CIF_DEROID.getId()) + 1));
		assertTrue(values.contains("B12345678"));
		// Asking for an extension the certificate does not carry gives null, not an empty Vector.
		assertNull(CertTools.getExtensionListValue(cert, "2.5.29.31"));

		assertEquals("1.3.6.1.4.1.5734.3.13", CertTools.getCertPolicyId(cert));
		// The issuing CA's own certificate is expected to carry no policy, which gives null.
		assertNull(CertTools.getCertPolicyId(ca.cert));
		// Spaces after the commas make no difference to the parsed name.
		assertEquals(CertTools.stringToBcX509Name("CN=a, O=b, C=ES").toString(), CertTools.stringToBcX509Name("CN=a,O=b,C=ES").toString());
	}
}
