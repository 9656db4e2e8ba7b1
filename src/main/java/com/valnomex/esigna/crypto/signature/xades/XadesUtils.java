/*
 * Gathers the XML names used to build or read XAdES signatures: the namespace URI for each version
 * label, local element and attribute names, Id values, a prefix, and ASN.1 encoding URIs. Four
 * static lookup methods translate between these constants: version label to namespace, namespace
 * back to version label, version label to SignedProperties type URI, and short ASN.1 encoding name
 * to encoding URI. There is no mutable state, since every field is a final constant. Each method
 * returns null when its input is null, empty or matches none of its cases. The version and
 * namespace lookups ignore case, but the encoding lookup does not.
 */
package com.valnomex.esigna.crypto.signature.xades;

/**
 * Holds only static constants and static methods, so no instance is ever needed to use it.
 */
public class XadesUtils {
	/**
	 * Version labels accepted by the lookup methods below, which lowercase both sides before
	 * comparing, so "XADESV122" matches this constant just as "Xadesv122" does.
	 */
	final public static String XADES_VERSION_122 = "Xadesv122";
	final public static String XADES_VERSION_132 = "Xadesv132";
	final public static String XADES_VERSION_141 = "Xadesv141";
	final public static String XADES_VERSION_142 = "Xadesv142";
	/**
	 * The default is the 1.4.1 label, so getNamespaceForXadesVersion maps it to URI_XADES_141 and
	 * getSignedPropertiesURIForXadesVersion maps it to SIGNED_PROPERTIES_XADES_132_URI.
	 */
	final public static String XADES_DEFAULT_VERSION=XADES_VERSION_141;
	/**
	 * Same text as XADES_ATTRIBUTE_SIGNATUREVALUEID but without its trailing hyphen, so the two
	 * values are not interchangeable.
	 */
	final public static String ID_SIGNATURE_VALUE = "signatureValue";

	/**
	 * Each namespace ends with '#', so appending a local name gives a type URI, as
	 * SIGNED_PROPERTIES_XADES_122_URI does with "SignedProperties".
	 */
	final public static String URI_XADES_122 = "http://uri.etsi.org/01903/v1.2.2#";
	final public static String URI_XADES_132 = "http://uri.etsi.org/01903/v1.3.2#";
	final public static String URI_XADES_141 = "http://uri.etsi.org/01903/v1.4.1#";
	final public static String URI_XADES_142 = "http://uri.etsi.org/01903/v1.4.2#";
	/**
	 * Built from the 1.2.2 namespace, so its value changes if URI_XADES_122 changes.
	 */
	final public static String SIGNED_PROPERTIES_XADES_122_URI = URI_XADES_122 + "SignedProperties";
	/**
	 * Unlike the 1.2.2 form, this URI has no version segment;
	 * getSignedPropertiesURIForXadesVersion returns it for both the 1.3.2 and the 1.4.1 labels.
	 */
	final public static String SIGNED_PROPERTIES_XADES_132_URI = "http://uri.etsi.org/01903#SignedProperties";

	/**
	 * XML Signature namespace, kept apart from the XAdES namespaces above; the local names that
	 * follow carry no namespace or prefix of their own.
	 */
	final public static String XMLDSIG_NS = "http://www.w3.org/2000/09/xmldsig#";
	/**
	 * Fragment marker; prepending it to an Id, as in "#" + XADES_SIGNATURE_TIMESTAMP_ID, gives a
	 * same-document reference "#signatureTS".
	 */
	final public static String XML_FRAGMENT_ID = "#";
	final public static String XADES_PREFIX = "etsi";

	final public static String XADES_QUALIFYINGPROPERTIES_ELEMENT = "QualifyingProperties";
	final public static String XADES_SIGNEDPROPERTIES_ELEMENT = "SignedProperties";
	final public static String XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT = "SignedSignatureProperties";
	final public static String XADES_SIGNINGTIME_ELEMENT = "SigningTime";
	final public static String XADES_SIGNINGCERTIFICATE_ELEMENT = "SigningCertificate";
	final public static String XADES_CERT_ELEMENT = "Cert";
	final public static String XADES_CERTDIGEST_ELEMENT = "CertDigest";
	final public static String XADES_SIGNINGISSUERSERIAL_ELEMENT = "IssuerSerial";

	final public static String XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT = "SignaturePolicyIdentifier";
	final public static String XADES_SIGNATUREPOLICYID_ELEMENT = "SignaturePolicyId";
	final public static String XADES_SIGPOLICYID_ELEMENT = "SigPolicyId";
	/**
	 * XADES_COMMITMENT_IDENTIFIER_ELEMENT and XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT hold this
	 * same string, and the Description constants likewise share one value. A string comparison
	 * therefore cannot tell them apart; only the parent element gives the context.
	 */
	final public static String XADES_IDENTIFIER_ELEMENT = "Identifier";
	final public static String XADES_DESCRIPTION_ELEMENT = "Description";
	final public static String XADES_SIGPOLICYHASH_ELEMENT = "SigPolicyHash";
	final public static String XADES_SIGPOLICYQUALIFIERS_ELEMENT = "SigPolicyQualifiers";
	final public static String XADES_SIGPOLICYQUALIFIER_ELEMENT = "SigPolicyQualifier";

	final public static String XADES_SIGNATUREPOLICYIMPLIED_ELEMENT = "SignaturePolicyImplied";

	final public static String XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT = "SignatureProductionPlace";
	final public static String XADES_CITY_ELEMENT = "City";
	final public static String XADES_STATEORPROVINCE_ELEMENT = "StateOrProvince";
	final public static String XADES_POSTALCODE_ELEMENT = "PostalCode";
	final public static String XADES_COUNTRYNAME_ELEMENT = "CountryName";

	final public static String XADES_SIGNERROLE_ELEMENT = "SignerRole";
	final public static String XADES_CLAIMEDROLES_ELEMENT = "ClaimedRoles";
	final public static String XADES_CLAIMEDROLE_ELEMENT = "ClaimedRole";
	final public static String XADES_CERTIFIEDROLES_ELEMENT = "CertifiedRoles";
	final public static String XADES_CERTIFIEDROLE_ELEMENT = "CertifiedRole";

	final public static String XADES_SIGNEDDATAOBJECTPROPERTIES_ELEMENT = "SignedDataObjectProperties";
	final public static String XADES_COMMITMENTTYPEINDICATION_ELEMENT = "CommitmentTypeIndication";
	final public static String XADES_COMMITMENTTYPEID_ELEMENT = "CommitmentTypeId";
	final public static String XADES_COMMITMENT_IDENTIFIER_ELEMENT = "Identifier";
	final public static String XADES_COMMITMENT_DESCRIPTION_ELEMENT = "Description";
	final public static String XADES_ALLSIGNEDDATAOBJECTS_ELEMENT = "AllSignedDataObjects";
	final public static String XADES_COMMITMENTTYPEQUALIFIERS_ELEMENT = "CommitmentTypeQualifiers";
	final public static String XADES_COMMITMENTTYPEQUALIFIER_ELEMENT = "CommitmentTypeQualifier";

	final public static String XADES_DATAOBJECTFORMAT_ELEMENT = "DataObjectFormat";
	final public static String XADES_DATAOBJECTFORMAT_DESCRIPTION_ELEMENT = "Description";
	final public static String XADES_OBJECTIDENTIFIER_ELEMENT = "ObjectIdentifier";
	final public static String XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT = "Identifier";
	final public static String XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT = "Description";
	final public static String XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT = "DocumentationReferences";
	final public static String XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT = "DocumentationReference";
	final public static String XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT = "MimeType";
	/**
	 * This value also appears as XADES_ATTRIBUTE_ENCODING; the text is identical whether it is
	 * used as an element or as an attribute name.
	 */
	final public static String XADES_DATAOBJECTFORMAT_ENCODING_ELEMENT = "Encoding";

	final public static String XADES_UNSIGNEDPROPERTIES_ELEMENT = "UnsignedProperties";
	final public static String XADES_UNSIGNEDSIGNATUREPROPERTIES_ELEMENT = "UnsignedSignatureProperties";

	/**
	 * Same string as XADES_DATAOBJECTFORMAT_ENCODING_ELEMENT, named separately for use as an
	 * attribute.
	 */
	final public static String XADES_ATTRIBUTE_ENCODING = "Encoding";

	final public static String XADES_SIGNATURETIMESTAMP_ELEMENT = "SignatureTimeStamp";

	final public static String XADES_COMPLETECERTIFICATEREFS_ELEMENT = "CompleteCertificateRefs";

	final public static String XADES_CERTREFS_ELEMENT = "CertRefs";

	final public static String XADES_COMPLETEREVOCATIONREFS_ELEMENT = "CompleteRevocationRefs";

	final public static String XADES_CRLREFS_ELEMENT = "CRLRefs";

	final public static String XADES_ATTRIBUTE_CERTIFICATE_REFS_ELEMENT = "AttributeCertificateRefs";

	final public static String XADES_ATTRIBUTE_REVOCATION_REFS_ELEMENT = "AttributeRevocationRefs";

	final public static String XADES_SIGANDREFSTIMESTAMP_ELEMENT = "SigAndRefsTimeStamp";

	final public static String XADES_REFSONLYTIMESTAMP_ELEMENT = "RefsOnlyTimeStamp";

	final public static String XADES_OBJECTREFERENCE_ELEMENT = "ObjectReference";

	final public static String XADES_ENCAPSULATED509CERTIFICATE_ELEMENT = "EncapsulatedX509Certificate";

	final public static String XADES_ENCAPSULATEDTIMESTAMP_ELEMENT = "EncapsulatedTimeStamp";

	final public static String XADES_XMLTIMESTAMP_ELEMENT = "XMLTimeStamp";

	final public static String XADES_UNSIGNEDDATAOBJECTPROPERTIES_ELEMENT = "UnsignedDataObjectProperties";

	final public static String XADES_ALLDATAOBJECTSTIMESTAMP_ELEMENT = "AllDataObjectsTimeStamp";

	final public static String XADES_INDIVIDUALDATAOBJECTSTIMESTAMP_ELEMENT = "IndividualDataObjectsTimeStamp";

	final public static String XADES_INCLUDE_ELEMENT = "Include";

	final public static String XADES_CERTIFICATEVALUES_ELEMENT = "CertificateValues";

	final public static String XADES_REVOCATIONVALUES_ELEMENT = "RevocationValues";

	final public static String XADES_ARCHIVETIMESTAMP_ELEMENT = "ArchiveTimeStamp";

	final public static String XADES_CRLREF_ELEMENT = "CRLRef";

	final public static String XADES_CRLVALUES_ELEMENT = "CRLValues";

	final public static String XADES_ENCAPSULATEDCRLVALUE_ELEMENT = "EncapsulatedCRLValue";

	final public static String XADES_CRLIDENTIFIER_ELEMENT = "CRLIdentifier";

	final public static String XADES_ISSUER_ELEMENT = "Issuer";

	final public static String XADES_ISSUETIME_ELEMENT = "IssueTime";

	final public static String XADES_NUMBER_ELEMENT = "Number";

	final public static String XADES_OCSPREF_ELEMENT = "OCSPRef";

	final public static String XADES_OCSPREFS_ELEMENT = "OCSPRefs";

	final public static String XADES_OCSPVALUES_ELEMENT = "OCSPValues";

	final public static String XADES_ENCAPSULATEDOCSPVALUE_ELEMENT = "EncapsulatedOCSPValue";

	final public static String XADES_OCSPIDENTIFIER_ELEMENT = "OCSPIdentifier";

	final public static String XADES_RESPONDERID_ELEMENT = "ResponderID";

	final public static String XADES_BYNAME_ELEMENT = "ByName";

	final public static String XADES_BY_KEY_ELEMENT = "ByKey";

	final public static String XADES_PRODUCEDAT_ELEMENT = "ProducedAt";

	final public static String XADES_OTHERCERTIFICATES_ELEMENT = "OtherCertificate";

	final public static String XADES_DIGESTALG_AND_VALUE_ELEMENT = "DigestAlgAndValue";

	final public static String XADES_COUNTERSIGNATURE_ELEMENT = "CounterSignature";

	/**
	 * A full type URI rather than a local name, and like SIGNED_PROPERTIES_XADES_132_URI it uses
	 * the namespace form with no version segment.
	 */
	final public static String XADES_COUNTERSIGNEDSIGNATURE = "http://uri.etsi.org/01903#CountersignedSignature";

	/***************************************************************************
	 * The URI attribute
	 **************************************************************************/
	final public static String XADES_ATTRIBUTE_URI = "URI";

	/***************************************************************************
	 * The Target attribute
	 **************************************************************************/
	final public static String XADES_ATTRIBUTE_TARGET = "Target";

	/***************************************************************************
	 * The ID attribute
	 **************************************************************************/
	final public static String XADES_ATTRIBUTE_ID = "Id";

	/***************************************************************************
	 * The ObjectReference attribute name
	 **************************************************************************/
	final public static String XADES_OBJECTREFERENCE_ATTRIBUTE_NAME = "ObjectReference";

	/***************************************************************************
	 * The Qualifier attribute name
	 **************************************************************************/
	final public static String XADES_QUALIFIER_ATTRIBUTE_NAME = "Qualifier";

	/**
	 * Same value as XADES_OBJECTREFERENCE_ELEMENT and XADES_OBJECTREFERENCE_ATTRIBUTE_NAME.
	 */
	final public static String XADES_ATTRIBUTE_OBJECTREFERENCE = "ObjectReference";
	/**
	 * These two values end with a hyphen, so appending a suffix such as "1" yields Ids like
	 * "signatureValue-1" and "signedProperties-1".
	 */
	final public static String XADES_ATTRIBUTE_SIGNATUREVALUEID = "signatureValue-";
	final public static String XADES_ATTRIBUTE_SIGNEDPROPERTIESID = "signedProperties-";
	final public static String XADES_REFERENCEDDATA_ATTRIBUTE_NAME = "referencedData";

	/***************************************************************************
	 * The ID of the Complete Reference element for the certificates
	 **************************************************************************/
	final public static String XADES_COMPLETE_CERTIFICATE_REFS_ID = "CARefs";

	/***************************************************************************
	 * The ID of the Complete Reference element for the revocations
	 **************************************************************************/
	final public static String XADES_COMPLETE_REVOCATION_REFS_ID = "RevRefs";

	/***************************************************************************
	 * The ID of the element to save the certificates values
	 **************************************************************************/
	final public static String XADES_CERTIFICATE_VALUES_ID = "CertValues";

	/***************************************************************************
	 * The ID of the element for the attribute certificate references
	 **************************************************************************/
	final public static String XADES_ATTIBUTE_CERT_REFS_ELEMENT = "AttCertRefs";

	/***************************************************************************
	 * The ID of the element for the attribute revocation references
	 **************************************************************************/
	final public static String XADES_ATTIBUTE_REV_REFS_ELEMENT = "AttRevRefs";

	/***************************************************************************
	 * The ID of the element to save the revocations values
	 **************************************************************************/
	final public static String XADES_REVOCATION_VALUES_ID = "RevValues";

	/***************************************************************************
	 * The ID of the element that stores the Timestamp
	 **************************************************************************/
	final public static String XADES_SIGNATURE_TIMESTAMP_ID = "signatureTS";

	/***************************************************************************
	 * The ID of the element that stores the Timestamp over signature and
	 * references
	 **************************************************************************/
	final public static String XADES_SIGANDREFS_TIMESTAMP_ID = "sigAndRefsTS";

	/**
	 * All five encoding URIs are built on the 1.2.2 namespace, whichever XAdES version a signature
	 * otherwise uses; getXMLASN1Encoding returns one of them.
	 */
	public static final String ENCODING_ASN1_DER = URI_XADES_122 + "DER";
	public static final String ENCODING_ASN1_BER = URI_XADES_122 + "BER";
	public static final String ENCODING_ASN1_CER = URI_XADES_122 + "CER";
	public static final String ENCODING_ASN1_PER = URI_XADES_122 + "PER";
	public static final String ENCODING_ASN1_XER = URI_XADES_122 + "XER";

	/**
	 * Maps a version label to its namespace URI. For example, "XADESV141" lowercases to
	 * "xadesv141", which equals the lowercased XADES_VERSION_141, so the result is URI_XADES_141.
	 * Only the 1.2.2, 1.3.2 and 1.4.1 labels have a case here.
	 */
	public static String getNamespaceForXadesVersion(String xadesVersion) {
		String result = null;
		// A null or empty label skips every comparison and leaves result null, so callers must
		// check for null rather than expect an exception.
		if (xadesVersion != null && !xadesVersion.equals("")) {
			// The input is lowercased again in each branch; the three cases are tested in order
			// and the first match wins.
			if (xadesVersion.toLowerCase().equals(XadesUtils.XADES_VERSION_122.toLowerCase())) {
				result = XadesUtils.URI_XADES_122;
			} else if (xadesVersion.toLowerCase().equals(XadesUtils.XADES_VERSION_132.toLowerCase())) {
				result = XadesUtils.URI_XADES_132;
			} else if (xadesVersion.toLowerCase().equals(XadesUtils.XADES_VERSION_141.toLowerCase())) {
				result = XadesUtils.URI_XADES_141;
			}
		}
		// Reaches here with null for any unmatched label.
		return result;
	}

	/**
	 * Reverse of getNamespaceForXadesVersion and also case-insensitive, returning the constant's
	 * own spelling. For example, the namespace for "XADESV132" maps back to "Xadesv132", not to
	 * the caller's original casing.
	 */
	public static String getXadesVersionForNamespace(String xmlns) {
		String result = null;
		// The match must be the whole string, including the trailing '#'. A namespace without it,
		// or with extra whitespace, falls through every branch and returns null.
		if (xmlns != null && !xmlns.equals("")) {
			if (xmlns.toLowerCase().equals(XadesUtils.URI_XADES_122.toLowerCase())) {
				result = XadesUtils.XADES_VERSION_122;
			} else if (xmlns.toLowerCase().equals(XadesUtils.URI_XADES_132.toLowerCase())) {
				result = XadesUtils.XADES_VERSION_132;
			} else if (xmlns.toLowerCase().equals(XadesUtils.URI_XADES_141.toLowerCase())) {
				result = XadesUtils.XADES_VERSION_141;
			}
		}
		return result;
	}

	/**
	 * Picks the type URI that identifies a SignedProperties reference for a version label, using
	 * the same null, empty and case rules as getNamespaceForXadesVersion.
	 */
	public static String getSignedPropertiesURIForXadesVersion(String xadesVersion) {
		String result = null;
		if (xadesVersion != null && !xadesVersion.equals("")) {
			if (xadesVersion.toLowerCase().equals(XadesUtils.XADES_VERSION_122.toLowerCase())) {
				// Only 1.2.2 gets a version-specific URI, formed from its namespace plus
				// "SignedProperties".
				result = XadesUtils.SIGNED_PROPERTIES_XADES_122_URI;
			} else if (xadesVersion.toLowerCase().equals(XadesUtils.XADES_VERSION_132.toLowerCase())) {
				result = XadesUtils.SIGNED_PROPERTIES_XADES_132_URI;
			} else if (xadesVersion.toLowerCase().equals(XadesUtils.XADES_VERSION_141.toLowerCase())) {
				// 1.4.1 shares the versionless URI with 1.3.2, so both labels yield the same
				// string.
				result = XadesUtils.SIGNED_PROPERTIES_XADES_132_URI;
			}
		}
		return result;
	}

	/**
	 * Turns a short ASN.1 encoding name into its XAdES encoding URI. The comparison is
	 * case-sensitive: "DER" returns ENCODING_ASN1_DER, but "der" or " DER" matches no branch and
	 * returns null.
	 */
	public static String getXMLASN1Encoding(String asn1Encoding) {
		String result = null;
		if (asn1Encoding != null && !asn1Encoding.equals("")) {

			if (asn1Encoding.equals("BER")) {
				result = ENCODING_ASN1_BER;
			} else if (asn1Encoding.equals("DER")) {
				result = ENCODING_ASN1_DER;
			} else if (asn1Encoding.equals("CER")) {
				result = ENCODING_ASN1_CER;
			} else if (asn1Encoding.equals("PER")) {
				result = ENCODING_ASN1_PER;
			} else if (asn1Encoding.equals("XER")) {
				result = ENCODING_ASN1_XER;
			}
		}
		// Null here means the input was null, empty, or none of the five uppercase names BER, DER,
		// CER, PER and XER.
		return result;
	}



}
