/*
 * Reads values out of X.509 certificates with BouncyCastle's ASN.1 classes: the first certificate
 * policy, subjectAltName entries as ASN.1 sequences, and extension contents flattened to text.
 * Each extension reader goes through extensionValue, which unwraps the OCTET STRING that
 * getExtensionValue returns and parses what it holds. getExtensionListValue then hands that tree
 * to flatten. getSubjectAltnameSequence picks the first entry of a type and passes byte-array
 * entries to getAltnameSequence. The class keeps no state, and the OID constants are only names
 * that callers compare attribute types against.
 */
package com.valnomex.esigna.util;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Certificate helpers: the subject attribute OIDs of the Spanish public administration and FNMT
 * profiles, certificate policies, subjectAltName entries and extension values.
 */
public class CertTools {

	/** FNMT legal-entity certificates: CIF and entity name in the subjectAltName directoryName. */
	public static final ASN1ObjectIdentifier fnmt_cert_pj_CIF = new ASN1ObjectIdentifier("1.3.6.1.4.1.5734.1.7");
	public static final ASN1ObjectIdentifier fnmt_cert_pj_ENTIDAD = new ASN1ObjectIdentifier("1.3.6.1.4.1.5734.1.6");

	/** Public employee certificates (2.16.724.1.3.5.3.2, medium level; ALT: 3.1, high level). */
	public static final ASN1ObjectIdentifier FNMT_ADMINISTRACIONES_PUBLICAS_ENTIDAD_SUSCRIPTORA_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.2");
	public static final ASN1ObjectIdentifier FNMT_ADMINISTRACIONES_PUBLICAS_NIF_ENTIDAD_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.3");
	public static final ASN1ObjectIdentifier FNMT_ADMINISTRACIONES_PUBLICAS_NIF_EMPLEADO_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.4");
	public static final ASN1ObjectIdentifier FNMT_ADMINISTRACIONES_PUBLICAS_NOMBRE_SUSCRIPTOR_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.6");
	public static final ASN1ObjectIdentifier FNMT_ADMINISTRACIONES_PUBLICAS_PRIMER_APELLIDO_SUSCRIPTOR_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.7");
	public static final ASN1ObjectIdentifier FNMT_ADMINISTRACIONES_PUBLICAS_SEGUNDO_APELLIDO_SUSCRIPTOR_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.8");
	public static final ASN1ObjectIdentifier FNMT_ADMINISTRACIONES_PUBLICAS_EMAIL_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.9");
	public static final ASN1ObjectIdentifier FNMT_ADMINISTRACIONES_PUBLICAS_UNIDAD_ORGANIZATIVA_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.10");
	public static final ASN1ObjectIdentifier FNMT_ADMINISTRACIONES_PUBLICAS_CARGO_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.2.11");
	public static final ASN1ObjectIdentifier FNMT_ADMINISTRACIONES_PUBLICAS_ENTIDAD_SUSCRIPTORA_ALT_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.1.2");
	public static final ASN1ObjectIdentifier FNMT_ADMINISTRACIONES_PUBLICAS_NIF_ENTIDAD_ALT_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.1.3");
	public static final ASN1ObjectIdentifier FNMT_ADMINISTRACIONES_PUBLICAS_NIF_EMPLEADO_ALT_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.1.4");
	public static final ASN1ObjectIdentifier FNMT_ADMINISTRACIONES_PUBLICAS_NOMBRE_SUSCRIPTOR_ALT_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.1.6");
	public static final ASN1ObjectIdentifier FNMT_ADMINISTRACIONES_PUBLICAS_PRIMER_APELLIDO_SUSCRIPTOR_ALT_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.1.7");
	public static final ASN1ObjectIdentifier FNMT_ADMINISTRACIONES_PUBLICAS_SEGUNDO_APELLIDO_SUSCRIPTOR_ALT_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.1.8");
	public static final ASN1ObjectIdentifier FNMT_ADMINISTRACIONES_PUBLICAS_EMAIL_ALT_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.1.9");
	public static final ASN1ObjectIdentifier FNMT_ADMINISTRACIONES_PUBLICAS_UNIDAD_ORGANIZATIVA_ALT_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.1.10");
	public static final ASN1ObjectIdentifier FNMT_ADMINISTRACIONES_PUBLICAS_CARGO_ALT_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.3.1.11");

	/** Seal certificates for automated administrative action (2.16.724.1.3.5.2.2). */
	public static final ASN1ObjectIdentifier APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_ENTIDAD_PROPIETARIA_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.2.2");
	public static final ASN1ObjectIdentifier APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_ENTIDAD_CIF_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.2.3");
	public static final ASN1ObjectIdentifier APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_RESPONSABLE_NIF_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.2.4");
	public static final ASN1ObjectIdentifier APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_DESCRIPTION_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.2.5");
	public static final ASN1ObjectIdentifier APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_RESPONSABLE_NOMBRE_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.2.6");
	public static final ASN1ObjectIdentifier APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_RESPONSABLE_APELLIDO_1_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.2.7");
	public static final ASN1ObjectIdentifier APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_RESPONSABLE_APELLIDO_2_DEROID = new ASN1ObjectIdentifier("2.16.724.1.3.5.2.2.8");

	/**
	 * Used only by getCertPolicyId, as the key passed to getExtensionValue.
	 */
	private static final String CERTIFICATE_POLICIES = "2.5.29.32";

	/** An X.509 certificate factory of the BouncyCastle provider. */
	public static CertificateFactory getCertificateFactory() throws CertificateException {
		// The provider instance is passed in directly, so it need not be registered with Security;
		// each call builds a new provider and a new factory.
		return CertificateFactory.getInstance("X.509", new BouncyCastleProvider());
	}

	/** The first policy OID of the certificatePolicies extension, or null without one. */
	public static String getCertPolicyId(X509Certificate cert) throws IOException {
		ASN1Primitive value = extensionValue(cert, CERTIFICATE_POLICIES);
		// A certificate without the extension gives null here rather than an exception.
		if (value == null) {
			return null;
		}
		CertificatePolicies policies = CertificatePolicies.getInstance(value);
		// Only the first PolicyInformation is read and any later policies are ignored; an empty
		// policy sequence also yields null.
		return policies.getPolicyInformation().length == 0 ? null
				: policies.getPolicyInformation()[0].getPolicyIdentifier().getId();
	}

	/** A distinguished name as BouncyCastle parses it, so names written differently compare equal. */
	public static X509Name stringToBcX509Name(String dn) {
		return new X509Name(dn);
	}

	/**
	 * The ASN.1 content of one subjectAltName entry, as {@link X509Certificate#getSubjectAlternativeNames()}
	 * lists it ([type, value]): for an otherName the sequence (type OID, [0] value).
	 */
	public static ASN1Sequence getAltnameSequence(List entry) throws IOException {
		// Index 1 holds the name itself and index 0 its GeneralName type. Entries whose value is a
		// String rather than encoded bytes are not parsed here and give null.
		Object value = entry.get(1);
		if (!(value instanceof byte[])) {
			return null;
		}
		ASN1Primitive p = ASN1Primitive.fromByteArray((byte[]) value);
		// When the bytes carry the GeneralName context tag, such as [0] for an otherName, the tag
		// is implicit, so false makes BouncyCastle read the tagged content as the sequence itself;
		// untagged bytes are parsed directly.
		if (p instanceof ASN1TaggedObject) {
			return ASN1Sequence.getInstance((ASN1TaggedObject) p, false);
		}
		return ASN1Sequence.getInstance(p);
	}

	/**
	 * The first subjectAltName entry of the given type as an ASN.1 sequence, or null. A
	 * directoryName (type 4), which Java gives as RFC 2253 text, is returned as its Name sequence.
	 */
	public static ASN1Sequence getSubjectAltnameSequence(Collection altNames, int type) throws IOException {
		if (altNames == null) {
			return null;
		}
		for (Object o : altNames) {
			List entry = (List) o;
			// The type number follows the GeneralName choice. For example, 0 selects otherName and
			// 4 selects directoryName, so a caller asking for 4 skips every entry of another type.
			if (((Integer) entry.get(0)).intValue() != type) {
				continue;
			}
			// Java gives string-valued types, such as directoryName, as text instead of bytes, so
			// this branch rebuilds the encoding from that text.
			if (entry.get(1) instanceof String) {
				// True reverses the RDNs read from the text, because RFC 2253 writes them in the
				// opposite order from the encoding. The Name encodes as a SEQUENCE, which the cast
				// relies on.
				return (ASN1Sequence) new X509Name(true, (String) entry.get(1)).toASN1Primitive();
			}
			// The loop returns on the first matching entry even if it gives null, so later entries
			// of the same type are never tried.
			return getAltnameSequence(entry);
		}
		return null;
	}

	/**
	 * The values of an extension, flattened in order: object identifiers as their dotted text,
	 * strings as text and other octets as text of their bytes. Null when the certificate lacks
	 * the extension or it cannot be read.
	 */
	public static Vector getExtensionListValue(X509Certificate cert, String oid) {
		try {
			ASN1Primitive value = extensionValue(cert, oid);
			if (value == null) {
				return null;
			}
			Vector values = new Vector();
			flatten(value, values);
			return values;
		} catch (Exception e) {
			return null;
		}
	}

	private static ASN1Primitive extensionValue(X509Certificate cert, String oid) throws IOException {
		// The JCA returns the extension's extnValue still wrapped in a DER OCTET STRING, which
		// must be removed before the real content can be parsed.
		byte[] ext = cert.getExtensionValue(oid);
		if (ext == null) {
			return null;
		}
		// The wrapper is stripped first, then its octets are parsed as the extension's own ASN.1
		// structure.
		return ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(ext).getOctets());
	}

	private static void flatten(ASN1Encodable encodable, Vector values) {
		ASN1Primitive p = encodable.toASN1Primitive();
		// Sequences and sets are walked recursively in encoding order, so nesting disappears but
		// order is kept. For example, SEQUENCE { OID 1.2.3, SET { UTF8String "x" } } yields
		// ["1.2.3", "x"].
		if (p instanceof ASN1Sequence || p instanceof ASN1Set) {
			Enumeration e = p instanceof ASN1Sequence ? ((ASN1Sequence) p).getObjects() : ((ASN1Set) p).getObjects();
			while (e.hasMoreElements()) {
				flatten((ASN1Encodable) e.nextElement(), values);
			}
		} else if (p instanceof ASN1ObjectIdentifier) {
			values.add(((ASN1ObjectIdentifier) p).getId());
		} else if (p instanceof ASN1String) {
			values.add(((ASN1String) p).getString());
		} else if (p instanceof ASN1TaggedObject) {
			ASN1TaggedObject tagged = (ASN1TaggedObject) p;
			// The tag is dropped and only its content is examined; an octet string inside is
			// turned into text like an untagged one.
			ASN1Primitive inner = tagged.getObject();
			if (inner instanceof ASN1OctetString) {
				// new String without a charset decodes the bytes with the platform default
				// encoding.
				values.add(new String(((ASN1OctetString) inner).getOctets()));
			} else {
				flatten(inner, values);
			}
		} else if (p instanceof ASN1OctetString) {
			// Types matched by no branch, such as integers, booleans or bit strings, add nothing
			// to the output.
			values.add(new String(((ASN1OctetString) p).getOctets()));
		}
	}

	/**
	 * Only static members exist, so the class is never instantiated.
	 */
	private CertTools() {
	}
}
