/*
 * Stands in for iText 2.1.7's PdfPKCS7, whose jar links against classes of BouncyCastle 1.46 and
 * older (DEREncodable, DERObject, DERString) that the BouncyCastle 1.48 of this build no longer
 * has, so the class fails to load. Holds the members that the project and iText's signature
 * appearance call: the subject fields of a certificate. The project builds the PDF signatures'
 * CMS itself (PKCS7Formatter, CMSFormatter); signing through PdfSigGenericPKCS is not offered.
 */
package com.lowagie.text.pdf;

import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

public class PdfPKCS7 {

	private PdfPKCS7() {
	}

	/** The fields of the certificate's subject name, by attribute name (CN, O, C, ...). */
	public static X509Name getSubjectFields(X509Certificate cert) {
		return new X509Name(X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()));
	}

	/** A distinguished name read as its attribute values. */
	public static class X509Name {

		private final X500Name name;

		public X509Name(X500Name name) {
			this.name = name;
		}

		/** The first value of the attribute, or null when the name has none. */
		public String getField(String attribute) {
			ASN1ObjectIdentifier oid;
			try {
				oid = BCStyle.INSTANCE.attrNameToOID(attribute);
			} catch (IllegalArgumentException e) {
				return null;
			}
			for (RDN rdn : name.getRDNs()) {
				for (AttributeTypeAndValue atv : rdn.getTypesAndValues()) {
					if (atv.getType().equals(oid))
						return atv.getValue() instanceof ASN1String ? ((ASN1String) atv.getValue()).getString() : IETFUtils.valueToString(atv.getValue());
				}
			}
			return null;
		}

		public String toString() {
			return name.toString();
		}
	}
}
