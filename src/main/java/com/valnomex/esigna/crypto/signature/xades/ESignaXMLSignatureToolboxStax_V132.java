package com.valnomex.esigna.crypto.signature.xades;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.crypto.signature.ESignFormatter;
import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.util.Base64Improved;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.certificate.CertificateStatusResponse;
import com.valnomex.esigna.crypto.signature.xades.stax.ObjectWorker;
import com.valnomex.esigna.crypto.signature.xades.stax.SignedInfoWorker;
import com.valnomex.esigna.crypto.signature.xades.stax.api.ESignaXMLSignatureStaxManager;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxManager;
import com.valnomex.esigna.crypto.signature.xades.stax.api.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.xades.stax.c14n.C14n;
import com.valnomex.esigna.crypto.signature.xades.stax.c14n.StaxCanonicalizerFactory;
import com.valnomex.esigna.crypto.signature.xmldsig.XMLDSigUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ObjectDefinition;
import com.valnomex.esigna.crypto.tsp.TSPExecutionException;
import com.valnomex.esigna.crypto.tsp.TSPGenerator;
import com.valnomex.esigna.crypto.verification.ades.CommitmentTypeIndicationDefinitionInt;
import com.valnomex.esigna.crypto.verification.xades.definitions.base.DigestDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.CommitmentTypeIndicationDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.DataObjectFormatDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.ObjectIdentifierDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifier.SigPolicyQualifiersDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifierDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignatureProductionPlaceDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignerRoleDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.CertificateValuesDefinition;
import com.valnomex.esigna.util.DERToolbox;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;
import javax.xml.namespace.QName;
import javax.xml.stream.events.XMLEvent;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.w3c.dom.Document;

/**
 * <p>
 * In this class we implement every method in XadesToolboxStaxInt to apply subformats in signature files.
 * </p>
 * 
 */
public class ESignaXMLSignatureToolboxStax_V132 implements XadesToolboxStaxInt {
	/**
	 * Shared logger; each catch block below logs the failure here before rethrowing or wrapping
	 * it, so one error can appear once for each level of nesting it passes through.
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance(ESignaXMLSignatureToolboxStax_V132.class.getName());

	/**
	 * Turns an Id into a same-document reference, so "signatureValue-1" becomes
	 * "#signatureValue-1" in writeSignatureTimestamp, and object references in commitments get it
	 * prepended when they lack it.
	 */
	public static final String XML_FRAGMENT_ID = "#"; /* Constant value for fragment identifier */

	/**
	 * Namespace of every XAdES QName built in this class, always paired with xadesPrefix.
	 */
	public static final String URI_XADES = "http://uri.etsi.org/01903/v1.3.2#"; /** Constant value for XAdES namespace URI */

	/**
	 * Of the four canonicalization URIs, ALGO_ID_C14N_OMIT_COMMENTS is the one passed to every
	 * staxManager add call and to editTextCharactersNode here, and it is also the default of
	 * c14nAlgorithm; the StaxManager constructor can replace only that default.
	 */
	public static final String ALGO_ID_C14N_OMIT_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"; /* W3C Canonicalization algorithm */
	public static final String ALGO_ID_C14N_WITH_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments"; /* W3C Canonicalization algorithm with comments */
	public static final String ALGO_ID_C14N_EXCL_OMIT_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#"; /* W3C Exclusive Canonicalization algorithm */
	public static final String ALGO_ID_C14N_EXCL_WITH_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#WithComments"; /* W3C Exclusive Canonicalization algorithm with comments */

	/**
	 * The ds prefix is written on DigestMethod, DigestValue, X509IssuerName and X509SerialNumber;
	 * in the signed path it is bound to XMLDSIG_NS only in the namespace rows handed to the
	 * canonicalizer, not in the text.
	 */
	public static final String XMLDSIG_PREFIX = "ds"; /* Constant value for DS namespace prefix */
	public static final String XMLDSIG_NS = "http://www.w3.org/2000/09/xmldsig#"; /* Constant value for DS namespace uri */
	public static final String XMLDSIG_X509ISSUERNNAME = "X509IssuerName"; /* Constant value for the X509IssuerName element */
	public static final String XMLDSIG_X509SERIALNUMBER = "X509SerialNumber"; /* Constant value for the X509SerialNumber element */

	/**
	 * Local names of the XAdES elements, always combined with xadesPrefix and URI_XADES; several
	 * constants share a value, such as the four equal to "Description", because the same local
	 * name occurs under different parents.
	 */
	public static final String XADES_QUALIFYINGPROPERTIES_ELEMENT = "QualifyingProperties";
	public static final String XADES_SIGNEDPROPERTIES_ELEMENT = "SignedProperties";
	public static final String XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT = "SignedSignatureProperties";
	public static final String XADES_SIGNINGTIME_ELEMENT = "SigningTime";
	public static final String XADES_SIGNINGCERTIFICATE_ELEMENT = "SigningCertificate";
	/**
	 * The same "Cert" local name serves for each entry under SigningCertificate in the signed path
	 * and under CertRefs in writeCompleteCertificateRefs.
	 */
	public static final String XADES_SIGNINGCERTIDTYPE_ELEMENT = "Cert";
	public static final String XADES_SIGNINGCERTDIGEST_ELEMENT = "CertDigest";
	public static final String XADES_SIGNINGISSUERSERIAL_ELEMENT = "IssuerSerial";
	public static final String XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT = "SignaturePolicyIdentifier";
	public static final String XADES_SIGNATUREPOLICYID_ELEMENT = "SignaturePolicyId";
	public static final String XADES_SIGPOLICYID_ELEMENT = "SigPolicyId";
	public static final String XADES_IDENTIFIER_ELEMENT = "Identifier";
	public static final String XADES_DESCRIPTION_ELEMENT = "Description";
	public static final String XADES_SIGPOLICYHASH_ELEMENT = "SigPolicyHash";
	public static final String XADES_SIGPOLICYQUALIFIERS_ELEMENT = "SigPolicyQualifiers";

	public static final String XADES_SIGPOLICYQUALIFIER_ELEMENT = "SigPolicyQualifier";

	public static final String XADES_SIGNATUREPOLICYIMPLIED_ELEMENT = "SignaturePolicyImplied";
	public static final String XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT = "SignatureProductionPlace";
	public static final String XADES_CITY_ELEMENT = "City";
	public static final String XADES_STATEORPROVINCE_ELEMENT = "StateOrProvince";
	public static final String XADES_POSTALCODE_ELEMENT = "PostalCode";
	public static final String XADES_COUNTRYNAME_ELEMENT = "CountryName";
	public static final String XADES_SIGNERROLE_ELEMENT = "SignerRole";
	public static final String XADES_CLAIMEDROLES_ELEMENT = "ClaimedRoles";
	public static final String XADES_CLAIMEDROLE_ELEMENT = "ClaimedRole";
	public static final String XADES_CERTIFIEDROLES_ELEMENT = "CertifiedRoles";

	public static final String XADES_CERTIFIEDROLE_ELEMENT = "CertifiedRole";
	public static final String XADES_SIGNEDDATAOBJECTPROPERTIES_ELEMENT = "SignedDataObjectProperties";
	public static final String XADES_COMMITMENTTYPEINDICATION_ELEMENT = "CommitmentTypeIndication";
	public static final String XADES_COMMITMENTTYPEID_ELEMENT = "CommitmentTypeId";
	public static final String XADES_COMMITMENT_IDENTIFIER_ELEMENT = "Identifier";
	public static final String XADES_COMMITMENT_DESCRIPTION_ELEMENT = "Description";
	public static final String XADES_ALLSIGNEDDATAOBJECTS_ELEMENT = "AllSignedDataObjects";
	public static final String XADES_COMMITMENTTYPEQUALIFIERS_ELEMENT = "CommitmentTypeQualifiers";
	public static final String XADES_COMMITMENTTYPEQUALIFIER_ELEMENT = "CommitmentTypeQualifier";
	public static final String XADES_DATAOBJECTFORMAT_ELEMENT = "DataObjectFormat";
	public static final String XADES_DATAOBJECTFORMAT_DESCRIPTION_ELEMENT = "Description";
	public static final String XADES_OBJECTIDENTIFIER_ELEMENT = "ObjectIdentifier";
	public static final String XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT = "Identifier";
	public static final String XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT = "Description";
	public static final String XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT = "DocumentationReferences";
	public static final String XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT = "DocumentationReference";
	public static final String XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT = "MimeType";
	public static final String XADES_SIGNATURETIMESTAMP_ELEMENT = "SignatureTimeStamp";
	public static final String XADES_COMPLETECERTIFICATEREFS_ELEMENT = "CompleteCertificateRefs";
	public static final String XADES_COMPLETEREVOCATIONREFS_ELEMENT = "CompleteRevocationRefs";
	public static final String XADES_SIGANDREFSTIMESTAMP_ELEMENT = "SigAndRefsTimeStamp";
	public static final String XADES_REFSONLYTIMESTAMP_ELEMENT = "RefsOnlyTimeStamp";
	public static final String XADES_OBJECTREFERENCE_ELEMENT = "ObjectReference";
	/**
	 * Besides naming attributes, this constant is also the local name of the Encoding child
	 * element that writeDataObjectFormats writes inside DataObjectFormat.
	 */
	public static final String XADES_ATTRIBUTE_ENCODING = "Encoding";
	public static final String XADES_ATTRIBUTE_URI = "URI";
	public static final String XADES_ATTRIBUTE_TARGET = "Target";
	public static final String XADES_ATTRIBUTE_ID = "Id";
	public static final String XADES_ATTRIBUTE_OBJECTREFERENCE = "ObjectReference";
	/**
	 * Prefixes to which the signature index or counter is appended, so index 2 gives the Ids
	 * "signatureValue-2" and "signedProperties-2".
	 */
	public static final String XADES_ATTRIBUTE_SIGNATUREVALUEID = "signatureValue-";
	public static final String XADES_ATTRIBUTE_SIGNEDPROPERTIESID = "signedProperties-";
	/**
	 * Id stems for unsigned elements; the writers append "-Signature-" and the counter, so
	 * CompleteCertificateRefs for counter 1 gets Id "CARefs-Signature-1", and
	 * writeSigAndRefsTimestamp builds its references from the same pattern.
	 */
	public static final String COMPLETE_CERTIFICATE_REFS_ID = "CARefs";
	public static final String COMPLETE_REVOCATION_REFS_ID = "RevRefs";
	public static final String CERTIFICATE_VALUES_ID = "CertValues";
	public static final String ATTIBUTE_CERT_REFS_ID = "AttCertRefs";
	public static final String ATTIBUTE_REV_REFS_ID = "AttRevRefs";
	public static final String REVOCATION_VALUES_ID = "RevValues";
	public static final String SIGNATURE_TIMESTAMP_ID = "signatureTS";
	public static final String SIGANDREFS_TIMESTAMP_ID = "sigAndRefsTS";
	public static final String REFSONLY_TIMESTAMP_ID = "refsOnlyTS";
	/**
	 * Stem of the Id given to each EncapsulatedTimeStamp; writeTimeStampToken appends
	 * timeStampTokenCounter to it.
	 */
	public static final String ENCAPSULATED_TIMESTAMP_ID = "TimeStampToken-id-";
	/**
	 * The six commitment type URIs map to the integers 1 to 6 in the order listed, through the two
	 * getCommitmentTypeId overloads.
	 */
	public static final String COMMITMENTTYPEID_PROOF_OF_ORIGIN = "http://uri.etsi.org/01903/v1.2.2#ProofOfOrigin";
	public static final String COMMITMENTTYPEID_PROOF_OF_RECEIPT = "http://uri.etsi.org/01903/v1.2.2#ProofOfReceipt";
	public static final String COMMITMENTTYPEID_PROOF_OF_DELIVERY = "http://uri.etsi.org/01903/v1.2.2#ProofOfDelivery";
	public static final String COMMITMENTTYPEID_PROOF_OF_SENDER = "http://uri.etsi.org/01903/v1.2.2#ProofOfSender";
	public static final String COMMITMENTTYPEID_PROOF_OF_APPROVAL = "http://uri.etsi.org/01903/v1.2.2#ProofOfApproval";
	public static final String COMMITMENTTYPEID_PROOF_OF_CREATION = "http://uri.etsi.org/01903/v1.2.2#ProofOfCreation";
	public static final String XMLDSIG_DIGEST_ALGORITHM_SHA1 = "http://www.w3.org/2000/09/xmldsig#sha1"; /* Constant value for the URI of algorithm SHA1 */

	/**
	 * Prefix of every XAdES element written here; both the text output and the QNames handed to
	 * the canonicalizer use it, and writeXadesBes binds it to URI_XADES.
	 */
	private String xadesPrefix = "etsi"; /* XAdES namespace prefix */
	private String signedPropertiesId; /* Id of the signedProperties element */
	/**
	 * Both Ids are set from the index in buildSignedFormats and from the counter in
	 * signSubformats; the last call wins, and writeSignatureTimestamp reads signatureValueId to
	 * build the "#signatureValue-<counter>" reference.
	 */
	private String signatureValueId; /* Id of the signatureValue element */
	/**
	 * Passed to XMLDSigUtils.getDigestID for the SigningCertificate digests and written as the
	 * Algorithm attribute by writeDigestAlgAndValue, which itself hashes with SHA-1, the algorithm
	 * this default names.
	 */
	private String digestAlgorithm = XMLDSIG_DIGEST_ALGORITHM_SHA1; /* Default digest algorithm */
	/**
	 * Stem of certificate references; with counter 1 the third certificate is referenced as
	 * "#CertPath-Signature-1-2" by writeCompleteCertificateRefs and carries the Id
	 * "CertPath-Signature-1-2" in writeCertificateValues, so the two must stay in step.
	 */
	private String certPathPrefix = "CertPath"; /* Prefix used in certificate ids and references */
	/**
	 * CertifiedRole Ids are this stem plus a 1-based position, for example "CertRole-1" for the
	 * first role.
	 */
	private String certRoleId = "CertRole"; /* Prefix used in the CertifiedRole element id attribute */
	/**
	 * CRL and OCSP stems share one running index within a call, so two CRLs and one OCSP response
	 * yield indexes 0, 1 and 2, the same in the references and in the values.
	 */
	private String crlPrefix = "CRL"; /* Prefix used in CRL ids and references */
	private String ocspPrefix = "OCSP"; /* Prefix used in OCSP ids and references */
	/**
	 * Set by every constructor; all writes of the upgrade path, element starts and ends included,
	 * go through this manager and its current position in the document.
	 */
	private ESignaXMLSignatureStaxManager staxManager; /* XML manager */
	private String c14nAlgorithm = ALGO_ID_C14N_OMIT_COMMENTS; /* Canonicalization method algorithm used to canonicalize elements previous to add them to the signature */
	/**
	 * Only the constructor taking a StaxManager creates it; the signed-properties writers call it
	 * without a null check, so they need that constructor.
	 */
	private C14n canonicalizer = null; /* Aux canonicalizer object used to canonicalize elements previous to add them to the signature */
	/**
	 * Target of the canonicalizer; nothing in this class clears it, so successive
	 * buildSignedFormats calls on one instance append to what is already there.
	 */
	private ByteArrayOutputStream canonicalizedBuffer = null;
	/**
	 * Kept here and forwarded to the manager by setDestinationPath.
	 */
	private String destinationPath = null;
	/**
	 * Starts at 1 and grows each time writeTimeStampToken gives an EncapsulatedTimeStamp an Id;
	 * nothing resets it, so Ids keep counting across calls on the same instance.
	 */
	private int timeStampTokenCounter = 1; /* Counter of the number of timestampTokens added in the signature */
	/**
	 * When true, writeObjectReferences writes empty text into each ds:Object instead of copying
	 * the referenced file.
	 */
	private boolean isDigest = false; /* Indicate if the object (base64-encoded) of the signature are not included */
	// Datos de las estampillas de tiempo para poder verificarlas
	protected Date signatureTimeStampDate;
	/**
	 * Both timestamp fields are set only by writeTimeStampToken when storeData is true, which only
	 * writeSignatureTimestamp requests; they stay null until a signature timestamp has been
	 * obtained.
	 */
	protected byte[] signatureTimeStampToken;

	/**
	 * <p>
	 * Class constructor.
	 * </p>
	 * 
	 * @param filePath
	 *            Path of the file to apply the signature
	 * 
	 * @throws Exception
	 *             Error creando objeto.
	 * @throws Throwable
	 *             Error creando objeto.
	 */
	public ESignaXMLSignatureToolboxStax_V132(String filePath) throws Exception, Throwable {
		// Opens the document at the given path for editing; like the byte and stream constructors
		// it leaves canonicalizer null, so the instance suits applySubformats but not the
		// signed-properties writers.
		try {
			staxManager = new ESignaXMLSignatureStaxManager(filePath, 1);

		} catch (Exception e) {
			// Failures are logged and rethrown unchanged; the Throwable branch covers errors that
			// are not Exceptions.
			log.error("[ESignaXMlSignatureToolboxStax_V132] constructor");
			throw e;
		} catch (Throwable e) {
			log.error("[ESignaXMlSignatureToolboxStax_V132] constructor");
			throw e;
		}
	}

	/**
	 * <p>
	 * Class constructor.
	 * </p>
	 * 
	 * @param raw
	 *            Data to apply the signature
	 * 
	 * @throws Exception
	 *             Error creando objeto.
	 * @throws Throwable
	 *             Error creando objeto.
	 */
	public ESignaXMLSignatureToolboxStax_V132(byte[] raw) throws Exception, Throwable {
		// Same as the path constructor, but the manager reads the document from memory.
		try {
			staxManager = new ESignaXMLSignatureStaxManager(raw, 1);
		} catch (Exception e) {
			log.error("[ESignaXMlSignatureToolboxStax_V132] constructor");
			throw e;
		} catch (Throwable e) {
			log.error("[ESignaXMlSignatureToolboxStax_V132] constructor");
			throw e;
		}
	}

	/**
	 * <p>
	 * Class constructor.
	 * </p>
	 * 
	 * @param is
	 *            Stream with the data to apply the signature
	 * 
	 * @throws Exception
	 *             Error creando objeto.
	 * @throws Throwable
	 *             Error creando objeto.
	 */
	public ESignaXMLSignatureToolboxStax_V132(InputStream is) throws Exception, Throwable {
		// Same again, with the manager reading the document from the stream.
		try {
			staxManager = new ESignaXMLSignatureStaxManager(is, 1);
		} catch (Exception e) {
			log.error("[ESignaXMlSignatureToolboxStax_V132] constructor");
			throw e;
		} catch (Throwable e) {
			log.error("[ESignaXMlSignatureToolboxStax_V132] constructor");
			throw e;
		}
	}

	/**
	 * <p>
	 * Class constructor.
	 * </p>
	 * 
	 * @param xmlManager
	 *            XML manager
	 * @param elementCanonicalizationAlgorithm
	 *            Canonicalization algorithm for the signed properties
	 * 
	 * @throws Exception
	 *             Error creando objeto.
	 * @throws Throwable
	 *             Error creando objeto.
	 */
	public ESignaXMLSignatureToolboxStax_V132(StaxManager xmlManager, String elementCanonicalizationAlgorithm) throws Exception, Throwable {
		try {
			// The manager must be an ESignaXMLSignatureStaxManager; any other StaxManager fails
			// this cast, which is logged and rethrown.
			staxManager = (ESignaXMLSignatureStaxManager) xmlManager;
			this.c14nAlgorithm = elementCanonicalizationAlgorithm;
			canonicalizedBuffer = new ByteArrayOutputStream();
			// The factory receives the algorithm and the buffer, so the canonical form of the
			// signed properties lands in canonicalizedBuffer as the writers emit their events.
			canonicalizer = StaxCanonicalizerFactory.getCanonicalizer(c14nAlgorithm, canonicalizedBuffer);
		} catch (Exception e) {
			log.error("[ESignaXMlSignatureToolboxStax_V132] constructor");
			throw e;
		} catch (Throwable e) {
			log.error("[ESignaXMlSignatureToolboxStax_V132] constructor");
			throw e;
		}
	}

	@Override
	public byte[] getCanonicalizedSignedProperties() {
		// Returns everything canonicalized so far, or null for instances built by the path, byte
		// or stream constructors.
		if (canonicalizedBuffer != null) {
			return canonicalizedBuffer.toByteArray();
		}

		return null;
	}

	public void addSignatureID(int signatureIndex) {
		// Returns at once; the index changes nothing in this class's state.
		return;
	}

	@Override
	public void setIsDigest(boolean isDigest) {
		// Read only by writeObjectReferences.
		this.isDigest = isDigest;

	}



	@Override
	public StaxManager getStaxManager() {
		return staxManager;
	}

	// TODO El método que canonicaliza el valor de firma debe ser desarrollado
	public byte[] getCanonicalizeSignatureValue() {

		// Callers always receive null from this method.
		return null;
	}

	@Override
	public String applySignedFormats(ESign sign, String signatureValue, int signatureIndex, String[] importedCertificates, DataObjectFormatDefinition[] objectFormats, boolean canonicalize, boolean isB64, String[][] attributes) throws Exception {
		// Delegates with no production place and no signer role.
		return buildSignedFormats(sign, signatureValue, signatureIndex, importedCertificates, null, null, objectFormats, canonicalize, isB64, attributes);
	}

	@Override
	public String applySignedFormats(ESign sign, String signatureValue, int signatureIndex, String[] importedCertificates, SignatureProductionPlaceDefinition signatureProductionPlace, DataObjectFormatDefinition[] objectFormats, boolean canonicalize, boolean isB64, String[][] attributes) throws Exception {
		// Delegates with no signer role.
		return buildSignedFormats(sign, signatureValue, signatureIndex, importedCertificates, signatureProductionPlace, null, objectFormats, canonicalize, isB64, attributes);
	}

	@Override
	public String applySignedFormats(ESign sign, String signatureValue, int signatureIndex, String[] importedCertificates, SignatureProductionPlaceDefinition signatureProductionPlace, SignerRoleDefinition signerRole, DataObjectFormatDefinition[] objectFormats, boolean canonicalize, boolean isB64, String[][] attributes) throws Exception {
		// Full form; all three overloads end in buildSignedFormats.
		return buildSignedFormats(sign, signatureValue, signatureIndex, importedCertificates, signatureProductionPlace, signerRole, objectFormats, canonicalize, isB64, attributes);
	}

	/**
	 * Builds the QualifyingProperties text for one signature and, as a side effect, the canonical
	 * SignedProperties bytes; the returned text ends with SignedProperties and
	 * QualifyingProperties both closed.
	 */
	private String buildSignedFormats(ESign sign, String signatureValue, int signatureIndex, String[] importedCertificates, SignatureProductionPlaceDefinition signatureProductionPlace, SignerRoleDefinition signerRole, DataObjectFormatDefinition[] objectFormats, boolean canonicalize, boolean isB64, String[][] attributes) throws Exception {
		try {
			// The signing certificate forms a one-element array, so any importedCertificates array
			// must also have length 1 to pass the check in writeSigningCertificate.
			X509Certificate[] certs = new X509Certificate[1];
			certs[0] = sign.signingCertificate;
			// With signatureIndex 2 these become "signatureValue-2" and "signedProperties-2"; the
			// latter is the Id written on SignedProperties.
			signatureValueId = XADES_ATTRIBUTE_SIGNATUREVALUEID + signatureIndex;
			signedPropertiesId = XADES_ATTRIBUTE_SIGNEDPROPERTIESID + signatureIndex;

			StringBuilder stringBuilder;
			// XML Signature Subformat
			if (sign.getSignatureSubformat() == null || sign.getSignatureSubformat().equals("")) {
				log.error("[ESignaXMlSignatureToolboxStax_V132] - applySignedFormats, Error subformato " + sign.getSignatureSubformat() + " no reconocido.");
				throw new Exception("[ESignaXMlSignatureToolboxStax_V132] - applySignedFormats, Error subformato " + sign.getSignatureSubformat() + " no reconocido.");
			} else if (sign.getSignatureSubformatBase().equals("ES")) {
				stringBuilder = new StringBuilder();
				// For ES, writeXadesBes writes the whole structure itself, including signing time,
				// certificate, production place, signer role, commitments and object formats, and
				// passes the caller's extra namespace rows to the canonicalizer.
				writeXadesBes(signatureValue, signedPropertiesId, sign.getSigningTime(), certs, importedCertificates, signatureProductionPlace, signerRole, sign.getCommitmentInfo(), objectFormats, canonicalize, true, stringBuilder, attributes);
			} else if (sign.getSignatureSubformatBase().equals("ES-EPES")) {
				// Añadimos la información sobre las propiedades firmadas (XADES-EPES).
				stringBuilder = new StringBuilder();
				Date signingTime = sign.getSigningTime();
				SignaturePolicyIdentifierDefinition signaturePolicyIdentifier = sign.getSignaturePolicyIdentifier();
				CommitmentTypeIndicationDefinitionInt[] commitmentInfo = sign.getCommitmentInfo();

				try {
					// For EPES, writeXadesBes is told to stop after opening
					// SignedSignatureProperties and gets no commitments, formats or extra
					// namespaces; this branch then writes the children itself so the policy
					// identifier sits between the signing certificate and the production place.
					writeXadesBes(signatureValue, signedPropertiesId, signingTime, certs, importedCertificates, signatureProductionPlace, signerRole, null, null, canonicalize, false, stringBuilder, null);

					// A null signing time just omits SigningTime.
					if (signingTime != null) {
						writeSigningTime(signingTime, stringBuilder);
					}
					writeSigningCertificate(certs, importedCertificates, stringBuilder);
					// When the policy is null this only logs, and the output then carries no
					// SignaturePolicyIdentifier.
					writeSignaturePolicyIdentifier(stringBuilder, signaturePolicyIdentifier);
					if (signatureProductionPlace != null) {
						writeSignatureProductionPlace(signatureProductionPlace.getCity(), signatureProductionPlace.getStateOrProvince(), signatureProductionPlace.getPostalCode(), signatureProductionPlace.getCountryName(), stringBuilder);
					}
					// writeSignerRole handles a null role itself, so no check is needed here.
					writeSignerRole(signerRole, stringBuilder);

					// Every element goes to the canonicalizer and to the text in the same order;
					// leaving out either side would make the canonical bytes differ from the
					// returned text.
					canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, stringBuilder);

					// Commitments and object formats are written after SignedSignatureProperties
					// closes, still inside SignedProperties.
					writeSignedDataObjectProperties(commitmentInfo, objectFormats, stringBuilder);
				} catch (Exception e) {
					// EPES failures are wrapped here and wrapped once more by the outer catch.
					log.error("[applyXadesEpes] Error al aplicar subformato EPES.", e);
					throw new Exception("[applyXadesEpes] Error al aplicar subformato EPES.", e);
				}
			} else {
				log.error("[ESignaXMlSignatureToolboxStax_V132] - applySignedFormats, Error subformato " + sign.getSignatureSubformat() + " no reconocido.");
				throw new Exception("[ESignaXMlSignatureToolboxStax_V132] - applySignedFormats, Error subformato " + sign.getSignatureSubformat() + " no reconocido.");
			}

			try {
				// The canonicalizer never saw the QualifyingProperties start, so only
				// SignedProperties is closed in it; QualifyingProperties is closed in the text
				// alone.
				canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNEDPROPERTIES_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
				XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNEDPROPERTIES_ELEMENT, stringBuilder);
				XmlStreamUtils.createEndElement(xadesPrefix, XADES_QUALIFYINGPROPERTIES_ELEMENT, stringBuilder);
			} catch (Exception e) {
				log.error("Error en closeSignedFormat", e);
				throw new Exception("Error en closeSignedFormat", e);
			}

			// We set the proper encoding
			String signedInfoBuffer = null;
			if (isB64) {
				// With isB64 the text is encoded to DEFAULT_ENCODING bytes and decoded back;
				// characters that encoding cannot represent come back replaced, and otherwise the
				// string is unchanged.
				signedInfoBuffer =  new String(stringBuilder.toString().getBytes(XmlStreamUtils.DEFAULT_ENCODING), XmlStreamUtils.DEFAULT_ENCODING);
			} else {
				signedInfoBuffer = stringBuilder.toString();
			}

			return signedInfoBuffer;
		} catch (Exception e) {
			// Every failure, an unknown subformat included, reaches the caller wrapped under this
			// message.
			log.error("Error en applySignedFormats", e);
			throw new Exception("Error en applySignedFormats", e);
		}
	}

	/**
	 * <p>
	 * Write the base signature (XAdES - BES)
	 * </p>
	 * 
	 */
	private void writeXadesBes(String signatureValue, String signedPropertiesId, Date signingTime, X509Certificate[] x509Certificate, String[] importedCertificates, SignatureProductionPlaceDefinition signatureProductionPlace, SignerRoleDefinition signerRole, CommitmentTypeIndicationDefinitionInt[] commitmentInfo, DataObjectFormatDefinition[] objectFormats, boolean canonicalize, boolean hasEpes, StringBuilder stringBuilder, String[][] attributes) throws Exception {
		// role is the text argument of the canonicalizer calls; it stays null in this method
		// because no text node is written here.
		String role = null;
		QName qnameSP;
		String[][] atributos = null;
		String[][] atributosEspacio;
		String[][] espacios;
		String[][] attsC14nBasic = null;
		try {
			// One attribute row holding Target, whose value is the signatureValue string the
			// caller passed, written on QualifyingProperties.
			atributos = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			atributos[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_TARGET, null, null, signatureValue);
			// With canonicalize the etsi namespace is declared on QualifyingProperties in the
			// text; without it the text declares no namespace and depends on declarations already
			// in scope where it is placed.
			if (canonicalize) {
				atributosEspacio = new String[1][XmlStreamUtils.XMLNS_FIELD_SIZE];
				atributosEspacio[0] = XmlStreamUtils.getXmlns(xadesPrefix, URI_XADES);
				XmlStreamUtils.createStartElement(xadesPrefix, XADES_QUALIFYINGPROPERTIES_ELEMENT, atributosEspacio, atributos, stringBuilder);
			} else {
				XmlStreamUtils.createStartElement(xadesPrefix, XADES_QUALIFYINGPROPERTIES_ELEMENT, null, atributos, stringBuilder);
			}

			// The same array is reused: its only row now holds the SignedProperties Id, for
			// example "signedProperties-2".
			atributos[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, signedPropertiesId);

			qnameSP = new QName(URI_XADES, XADES_SIGNEDPROPERTIES_ELEMENT, xadesPrefix);
			// Both flags are set before the SignedProperties start reaches the canonicalizer, and
			// c14nSubTree is cleared right after that event, so it is set only while the subtree's
			// top element is accepted.
			canonicalizer.c14nSubTree = true;
			canonicalizer.writeToBuffer = true;
			// Incluímos aquellos espacios que procedan
			if (attributes != null && attributes.length > 0) {
				// The canonicalizer gets the ds and etsi declarations first and then the caller's
				// rows; with one extra row the array has three entries, and rows 2 onward are the
				// caller's own arrays, copied by reference.
				espacios = new String[attributes.length + 2][XmlStreamUtils.XMLNS_FIELD_SIZE];
				espacios[0] = XmlStreamUtils.getXmlns(XMLDSIG_PREFIX, XMLDSIG_NS);
				espacios[1] = XmlStreamUtils.getXmlns(xadesPrefix, URI_XADES);

				System.arraycopy(attributes, 0, espacios, 2, attributes.length);
				attsC14nBasic = espacios;
			} else {
				espacios = new String[2][XmlStreamUtils.XMLNS_FIELD_SIZE];
				espacios[0] = XmlStreamUtils.getXmlns(XMLDSIG_PREFIX, XMLDSIG_NS);
				espacios[1] = XmlStreamUtils.getXmlns(xadesPrefix, URI_XADES);
				attsC14nBasic = espacios;
			}

			canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qnameSP, xadesPrefix, attsC14nBasic, atributos, role, null);
			// The text start tag carries only the Id; the namespace rows above reach the
			// canonicalizer alone, because inclusive canonicalization of a subtree writes the
			// in-scope declarations on its top element.
			XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNEDPROPERTIES_ELEMENT, null, atributos, stringBuilder);
			canonicalizer.c14nSubTree = false;
			qnameSP = new QName(URI_XADES, XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, xadesPrefix);
			// SignedSignatureProperties opens without attributes; in the EPES path it is still
			// open when this method returns.
			canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qnameSP, xadesPrefix, null, null, role, null);
			XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, null, null, stringBuilder);

			// hasEpes true, passed only by the ES branch, makes this method finish
			// SignedSignatureProperties and SignedDataObjectProperties itself; false leaves both
			// to the caller.
			if (hasEpes) {
				if (signingTime != null) {
					writeSigningTime(signingTime, stringBuilder);
				}

				writeSigningCertificate(x509Certificate, importedCertificates, stringBuilder);

				if (signatureProductionPlace != null) {
					writeSignatureProductionPlace(signatureProductionPlace.getCity(), signatureProductionPlace.getStateOrProvince(), signatureProductionPlace.getPostalCode(), signatureProductionPlace.getCountryName(), stringBuilder);
				}

				if (signerRole != null) {
					writeSignerRole(signerRole, stringBuilder);
				}

				// qnameSP still holds the SignedSignatureProperties name here, which this end
				// event needs.
				canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qnameSP, xadesPrefix, null, null, role, null);
				XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, stringBuilder);

				// Agregamos los SignedDataObjectProperties
				writeSignedDataObjectProperties(commitmentInfo, objectFormats, stringBuilder);
			}
		} catch (Exception e) {
			log.error("Error en applyXadesBES", e);
			throw new Exception("Error en applyXadesBES", e);
		} finally {
		}
	}

	/**
	 * <p>
	 * Write the signing time
	 * </p>
	 * 
	 */
	private void writeSigningTime(Date signingTime, StringBuilder stringBuilder) throws Exception {
		String role = null;
		QName qname;
		try {
			// Writing the signing time
			qname = new QName(URI_XADES, XADES_SIGNINGTIME_ELEMENT, xadesPrefix);
			canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
			XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNINGTIME_ELEMENT, null, null, stringBuilder);

			// The Z pattern renders the offset of the JVM default time zone as a sign and four
			// digits without a colon, for example "+0100".
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			String c14nSigningTime = f.format(signingTime);
			// Separamos horas y minutos de la zona horaria con ':'
			c14nSigningTime = c14nSigningTime.substring(0, c14nSigningTime.length() - 2).concat(":").concat(c14nSigningTime.substring(c14nSigningTime.length() - 2));

			qname = new QName(URI_XADES, XADES_SIGNINGTIME_ELEMENT, xadesPrefix);
			// The formatted time is handed to the canonicalizer as its text argument, and the end
			// event carries it too.
			canonicalizer.accept(XMLEvent.CHARACTERS, null, null, qname, xadesPrefix, null, null, c14nSigningTime, null);
			XmlStreamUtils.createTextCharacters(c14nSigningTime, XmlStreamUtils.DEFAULT_ENCODING, stringBuilder);
			canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, c14nSigningTime, null);

			XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNINGTIME_ELEMENT, stringBuilder);

		} catch (Exception e) {
			log.error("Error en addSigningTime", e);
			throw new Exception("Error en addSigningTime", e);
		} finally {
		}
	}

	/**
	 * <p>
	 * Write the Signing Certificate
	 * </p>
	 * 
	 */
	private void writeSigningCertificate(X509Certificate[] x509Certificate, String[] importedCertificates, StringBuilder stringBuilder) throws Exception {
		String role = null;
		QName qname;
		try {
			// A null certificate array is rejected, as is a non-null importedCertificates of a
			// different length; one certificate with two URIs fails, while a null
			// importedCertificates is accepted for any length.
			if (x509Certificate == null || (importedCertificates != null && x509Certificate != null && x509Certificate.length != importedCertificates.length)) {
				log.error("[addSigningCertificate] Error al a\u00f1adir los certificados en SignedProperties.");
				throw new Exception("[addSigningCertificate] Error al a\u00f1adir los certificados en SignedProperties.");
			}

			qname = new QName(URI_XADES, XADES_SIGNINGCERTIFICATE_ELEMENT, xadesPrefix);
			canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
			XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNINGCERTIFICATE_ELEMENT, null, null, stringBuilder);

			// Each certificate becomes one Cert holding CertDigest and then IssuerSerial, in array
			// order.
			for (int i = 0; i < x509Certificate.length; i++) {
				String[][] atributos = null;
				X509Certificate cert = x509Certificate[i];
				String importedCert = null;
				// A URI attribute is added when the matching imported entry is non-null; a null
				// entry gives a Cert without attributes, and atributos is recreated per
				// certificate so nothing carries over.
				if (importedCertificates != null) {
					importedCert = importedCertificates[i];
				}
				// Writing Cert Element
				try {
					if (importedCert != null) {
						atributos = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
						atributos[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_URI, null, null, importedCert);

					}
					qname = new QName(URI_XADES, XADES_SIGNINGCERTIDTYPE_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, atributos, role, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNINGCERTIDTYPE_ELEMENT, null, atributos, stringBuilder);

					// Writing CertDigest Element

					qname = new QName(URI_XADES, XADES_SIGNINGCERTDIGEST_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNINGCERTDIGEST_ELEMENT, null, null, stringBuilder);
					// The digest covers the certificate's DER encoding, using the algorithm id
					// that XMLDSigUtils.getDigestID derives from digestAlgorithm.
					DigestDefinition dd = DigestDefinition.getInstance(XMLDSigUtils.getDigestID(digestAlgorithm), cert.getEncoded());
					writeDigestMethodAndValue(dd, stringBuilder);

					qname = new QName(URI_XADES, XADES_SIGNINGCERTDIGEST_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNINGCERTDIGEST_ELEMENT, stringBuilder);

					// Writing IssuerSerial Element

					qname = new QName(URI_XADES, XADES_SIGNINGISSUERSERIAL_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNINGISSUERSERIAL_ELEMENT, null, null, stringBuilder);

					// Writes X509IssuerName and X509SerialNumber into both sinks; its return value
					// is not used.
					writeX509IssuerSerialElement(cert, stringBuilder);

					qname = new QName(URI_XADES, XADES_SIGNINGISSUERSERIAL_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNINGISSUERSERIAL_ELEMENT, stringBuilder);

					qname = new QName(URI_XADES, XADES_SIGNINGCERTIDTYPE_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNINGCERTIDTYPE_ELEMENT, stringBuilder);
				} catch (Exception e) {
					log.error("Error en addCert", e);
					throw new Exception("Error en addCert", e);
				} finally {
				}
			} // Iteracción por certificados
			qname = new QName(URI_XADES, XADES_SIGNINGCERTIFICATE_ELEMENT, xadesPrefix);
			canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
			XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNINGCERTIFICATE_ELEMENT, stringBuilder);
		} catch (Exception e) {
			log.error("Error en addSigningCertificate", e);
			throw new Exception("Error en addSigningCertificate", e);
		} finally {
		}
	}

	/**
	 * <p>
	 * Write the Signature Production Place
	 * </p>
	 * 
	 */
	private void writeSignatureProductionPlace(String city, String stateOrProvince, String postalCode, String countryName, StringBuilder stringBuilder) throws Exception {
		String role = null;
		QName qname;
		try {
			// The element is written only if at least one field is non-empty; empty strings count
			// as absent, so four empty fields produce nothing at all.
			if ((city != null && !city.equals("")) || (stateOrProvince != null && !stateOrProvince.equals("")) || (postalCode != null && !postalCode.equals("")) || (countryName != null && !countryName.equals(""))) {
				qname = new QName(URI_XADES, XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT, xadesPrefix);
				canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, (String) null, null);
				XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT, null, null, stringBuilder);

				// Children follow the fixed order City, StateOrProvince, PostalCode, CountryName,
				// and each is skipped when empty.
				if (city != null && !city.equals("")) {
					qname = new QName(URI_XADES, XADES_CITY_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, (String) null, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_CITY_ELEMENT, null, null, stringBuilder);
					// role carries the field text to the CHARACTERS event and to the text output.
					role = city;
					canonicalizer.accept(XMLEvent.CHARACTERS, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createTextCharacters(role, XmlStreamUtils.DEFAULT_ENCODING, stringBuilder);
					canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_CITY_ELEMENT, stringBuilder);
				}

				if (stateOrProvince != null && !stateOrProvince.equals("")) {
					qname = new QName(URI_XADES, XADES_STATEORPROVINCE_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_STATEORPROVINCE_ELEMENT, null, null, stringBuilder);
					role = stateOrProvince;
					canonicalizer.accept(XMLEvent.CHARACTERS, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createTextCharacters(role, XmlStreamUtils.DEFAULT_ENCODING, stringBuilder);
					canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_STATEORPROVINCE_ELEMENT, stringBuilder);
				}

				if (postalCode != null && !postalCode.equals("")) {
					qname = new QName(URI_XADES, XADES_POSTALCODE_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_POSTALCODE_ELEMENT, null, null, stringBuilder);
					role = postalCode;
					canonicalizer.accept(XMLEvent.CHARACTERS, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createTextCharacters(role, XmlStreamUtils.DEFAULT_ENCODING, stringBuilder);
					canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_POSTALCODE_ELEMENT, stringBuilder);
				}

				if (countryName != null && !countryName.equals("")) {
					qname = new QName(URI_XADES, XADES_COUNTRYNAME_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_COUNTRYNAME_ELEMENT, null, null, stringBuilder);
					role = countryName;
					canonicalizer.accept(XMLEvent.CHARACTERS, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createTextCharacters(role, XmlStreamUtils.DEFAULT_ENCODING, stringBuilder);
					canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_COUNTRYNAME_ELEMENT, stringBuilder);
				}

				qname = new QName(URI_XADES, XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT, xadesPrefix);
				canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
				XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT, stringBuilder);
			}
		} catch (Exception e) {
			log.error("Error en addSignerRole", e);
			throw new Exception("Error en addSignerRole", e);
		} finally {
		}
	}

	/**
	 * <p>
	 * Write the SigningRole
	 * </p>
	 * 
	 */
	private void writeSignerRole(SignerRoleDefinition sr, StringBuilder stringBuilder) throws Exception {
		String role = null;
		QName qname;
		List claimedRoles = null;
		List claimedRolesDomTreeList = null;
		List certifiedRoles = null;
		try {
			// A null definition, or one whose three lists are all null or empty, writes nothing.
			if (sr != null) {
				claimedRoles = sr.getClaimedRoles();
				claimedRolesDomTreeList = sr.getClaimedRolesDomTreeList();
				certifiedRoles = sr.getCertifiedRoles();

				if ((claimedRoles != null && claimedRoles.size() > 0) || (certifiedRoles != null && certifiedRoles.size() > 0) || (claimedRolesDomTreeList != null && claimedRolesDomTreeList.size() > 0)) {
					qname = new QName(URI_XADES, XADES_SIGNERROLE_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNERROLE_ELEMENT, null, null, stringBuilder);

					// ClaimedRoles come before CertifiedRoles; each helper checks its own lists
					// again and writes nothing when they are empty.
					writeClaimedRoles(claimedRoles, claimedRolesDomTreeList, stringBuilder);
					writeCertifiedRoles(certifiedRoles, stringBuilder);

					qname = new QName(URI_XADES, XADES_SIGNERROLE_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNERROLE_ELEMENT, stringBuilder);
				}
			}
		} catch (Exception e) {
			log.error("Error en addSignerRole", e);
			throw new Exception("Error en addSignerRole", e);
		} finally {
		}
	}

	/**
	 * <p>
	 * Write the SigPolicyQualifiers
	 * </p>
	 * 
	 */
	private void writeSigPolicyQualifiers(List<String> sigPolicyQualifiersList, List<Document> sigPolicyQualifiersDomTreeList, StringBuilder stringBuilder) throws Exception {
		String role = null;
		QName qname;
		try {
			// Plain string qualifiers are written first, each as text in its own
			// SigPolicyQualifier, then each DOM document as a nested tree; the two kinds always
			// appear in that order, whatever the caller's order.
			if ((sigPolicyQualifiersList != null && sigPolicyQualifiersList.size() > 0) || (sigPolicyQualifiersDomTreeList != null && sigPolicyQualifiersDomTreeList.size() > 0)) {
				if (sigPolicyQualifiersList != null) {
					for (int i = 0; i < sigPolicyQualifiersList.size(); i++) {
						qname = new QName(URI_XADES, XADES_SIGPOLICYQUALIFIER_ELEMENT, xadesPrefix);
						canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
						XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGPOLICYQUALIFIER_ELEMENT, null, null, stringBuilder);

						role = sigPolicyQualifiersList.get(i);
						qname = new QName(URI_XADES, XADES_SIGPOLICYQUALIFIER_ELEMENT, xadesPrefix);
						canonicalizer.accept(XMLEvent.CHARACTERS, null, null, qname, xadesPrefix, null, null, role, null);
						XmlStreamUtils.createTextCharacters(role, XmlStreamUtils.DEFAULT_ENCODING, stringBuilder);
						canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
						XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGPOLICYQUALIFIER_ELEMENT, stringBuilder);
					}
				}

				if (sigPolicyQualifiersDomTreeList != null) {
					for (int i = 0; i < sigPolicyQualifiersDomTreeList.size(); i++) {
						qname = new QName(URI_XADES, XADES_SIGPOLICYQUALIFIER_ELEMENT, xadesPrefix);
						canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
						XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGPOLICYQUALIFIER_ELEMENT, null, null, stringBuilder);

						// The document goes to the canonicalizer in one call and to the text
						// through createElementsFromDomTree, keeping both sinks in step.
						canonicalizer.accept(sigPolicyQualifiersDomTreeList.get(i));
						XmlStreamUtils.createElementsFromDomTree(sigPolicyQualifiersDomTreeList.get(i), false, stringBuilder);

						qname = new QName(URI_XADES, XADES_SIGPOLICYQUALIFIER_ELEMENT, xadesPrefix);
						canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
						XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGPOLICYQUALIFIER_ELEMENT, stringBuilder);
					}
				}
			}
		} catch (Exception e) {
			log.error("Error en addSigPolicyQualifier", e);
			throw new Exception("Error en addSigPolicyQualifier", e);
		} finally {
		}
	}

	/**
	 * <p>
	 * Write the SigPolicyQualifiers element when there are qualifiers to add
	 * </p>
	 * 
	 */
	private void writeSigPolicyQualifiersElement(SigPolicyQualifiersDefinition sigPolicyQualifiers, StringBuilder stringBuilder) throws Exception {
		QName qname;
		List sigPolicyQualifiersList = null;
		List sigPolicyQualifiersDomTreeList = null;
		try {
			if (sigPolicyQualifiers != null) {
				sigPolicyQualifiersList = sigPolicyQualifiers.getSigPolicyQualifiers();
				sigPolicyQualifiersDomTreeList = sigPolicyQualifiers.getSigPolicyQualifiersDomTreeList();
				// The wrapper is written only when there is at least one qualifier of either kind,
				// so an empty definition yields no SigPolicyQualifiers element.
				if ((sigPolicyQualifiersList != null && sigPolicyQualifiersList.size() > 0) || (sigPolicyQualifiersDomTreeList != null && sigPolicyQualifiersDomTreeList.size() > 0)) {
					qname = new QName(URI_XADES, XADES_SIGPOLICYQUALIFIERS_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, (String) null, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGPOLICYQUALIFIERS_ELEMENT, null, null, stringBuilder);

					writeSigPolicyQualifiers(sigPolicyQualifiersList, sigPolicyQualifiersDomTreeList, stringBuilder);

					canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, (String) null, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGPOLICYQUALIFIERS_ELEMENT, stringBuilder);
				}
			}
		} catch (Exception e) {
			log.error("Error en addSignerRole", e);
			throw new Exception("Error en addSignerRole", e);
		} finally {
		}
	}

	/* Method to add ClaimedRoles to SigningRole */
	private void writeClaimedRoles(List<String> claimedRolesList, List<Document> claimedRolesDomTreeList, StringBuilder stringBuilder) throws Exception {
		String role = null;
		QName qname;

		try {
			// Same shape as the policy qualifiers: string roles first, then DOM-tree roles, all
			// inside one ClaimedRoles; nothing is written when both lists are empty.
			if ((claimedRolesList != null && claimedRolesList.size() > 0) || (claimedRolesDomTreeList != null && claimedRolesDomTreeList.size() > 0)) {

				qname = new QName(URI_XADES, XADES_CLAIMEDROLES_ELEMENT, xadesPrefix);
				canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
				XmlStreamUtils.createStartElement(xadesPrefix, XADES_CLAIMEDROLES_ELEMENT, null, null, stringBuilder);

				if (claimedRolesList != null) {
					for (int i = 0; i < claimedRolesList.size(); i++) {
						qname = new QName(URI_XADES, XADES_CLAIMEDROLE_ELEMENT, xadesPrefix);
						canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
						XmlStreamUtils.createStartElement(xadesPrefix, XADES_CLAIMEDROLE_ELEMENT, null, null, stringBuilder);

						role = claimedRolesList.get(i);
						qname = new QName(URI_XADES, XADES_CLAIMEDROLE_ELEMENT, xadesPrefix);
						canonicalizer.accept(XMLEvent.CHARACTERS, null, null, qname, xadesPrefix, null, null, role, null);
						XmlStreamUtils.createTextCharacters(role, XmlStreamUtils.DEFAULT_ENCODING, stringBuilder);
						canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
						XmlStreamUtils.createEndElement(xadesPrefix, XADES_CLAIMEDROLE_ELEMENT, stringBuilder);
					}
				}

				if (claimedRolesDomTreeList != null) {
					for (int i = 0; i < claimedRolesDomTreeList.size(); i++) {
						qname = new QName(URI_XADES, XADES_CLAIMEDROLE_ELEMENT, xadesPrefix);
						canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
						XmlStreamUtils.createStartElement(xadesPrefix, XADES_CLAIMEDROLE_ELEMENT, null, null, stringBuilder);

						canonicalizer.accept(claimedRolesDomTreeList.get(i));
						XmlStreamUtils.createElementsFromDomTree(claimedRolesDomTreeList.get(i), false, stringBuilder);

						qname = new QName(URI_XADES, XADES_CLAIMEDROLE_ELEMENT, xadesPrefix);
						canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
						XmlStreamUtils.createEndElement(xadesPrefix, XADES_CLAIMEDROLE_ELEMENT, stringBuilder);
					}
				}

				qname = new QName(URI_XADES, XADES_CLAIMEDROLES_ELEMENT, xadesPrefix);
				canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
				XmlStreamUtils.createEndElement(xadesPrefix, XADES_CLAIMEDROLES_ELEMENT, stringBuilder);
			}
		} catch (Exception e) {
			log.error("Error en addClaimedRoles", e);
			throw new Exception("Error en addClaimedRoles", e);
		} finally {
		}
	}

	/* Method to add CertifiedRoles elemento to SigningRole */
	private void writeCertifiedRoles(List<CertificateValuesDefinition.EncapsulatedX509CertificateDefinition> certifiedRoles, StringBuilder stringBuilder) throws Exception {
		String role = null;
		QName qname;

		try {
			if (certifiedRoles != null && certifiedRoles.size() > 0) {
				qname = new QName(URI_XADES, XADES_CERTIFIEDROLES_ELEMENT, xadesPrefix);
				canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, (String) null, null);
				XmlStreamUtils.createStartElement(xadesPrefix, XADES_CERTIFIEDROLES_ELEMENT, null, null, stringBuilder);

				for (int i = 0; i < certifiedRoles.size(); i++) {
					String[][] attributes = null;
					String encoding;
					// The Encoding attribute is added only when the definition has an encoding
					// that XadesToolboxStax_V122.checkASN1Encoding accepts; the Id is always set,
					// 1-based, so the first role gets "CertRole-1" and numbering restarts on each
					// call.
					if ((encoding = certifiedRoles.get(i).getEncoding()) != null && XadesToolboxStax_V122.checkASN1Encoding(encoding)) {
						attributes = new String[2][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
						attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ENCODING, null, null, encoding);
						attributes[1] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, certRoleId.concat("-").concat(String.valueOf(i + 1)));
					} else {
						attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
						attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, certRoleId.concat("-").concat(String.valueOf(i + 1)));
					}

					qname = new QName(URI_XADES, XADES_CERTIFIEDROLE_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, attributes, (String) null, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_CERTIFIEDROLE_ELEMENT, null, attributes, stringBuilder);

					// The certificate text is written exactly as getX509CertificateValue returns
					// it.
					role = certifiedRoles.get(i).getX509CertificateValue();
					qname = new QName(URI_XADES, XADES_CERTIFIEDROLE_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.CHARACTERS, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createTextCharacters(role, XmlStreamUtils.DEFAULT_ENCODING, stringBuilder);
					qname = new QName(URI_XADES, XADES_CERTIFIEDROLE_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, (String) null, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_CERTIFIEDROLE_ELEMENT, stringBuilder);
				}

				qname = new QName(URI_XADES, XADES_CERTIFIEDROLES_ELEMENT, xadesPrefix);
				canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, (String) null, null);
				XmlStreamUtils.createEndElement(xadesPrefix, XADES_CERTIFIEDROLES_ELEMENT, stringBuilder);
			}
		} catch (Exception e) {
			log.error("Error en addCertifiedRoles", e);
			throw new Exception("Error en addCertifiedRoles", e);
		} finally {
		}
	}

	/**
	 * Method to add the SignaturePolicyIdentifier element to SignedSignatureProperties. If no policy is defined, only an
	 * error is logged.
	 */
	private void writeSignaturePolicyIdentifier(StringBuilder stringBuilder, SignaturePolicyIdentifierDefinition signaturePolicyIdentifier) throws Exception {
		String role = null;
		QName qname;
		try {
			// A null policy writes nothing and only logs, so EPES output then has no
			// SignaturePolicyIdentifier.
			if (signaturePolicyIdentifier != null) {
				qname = new QName(URI_XADES, XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT, xadesPrefix);
				canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
				XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT, null, null, stringBuilder);

				// An explicit policy writes SignaturePolicyId with SigPolicyId, SigPolicyHash and
				// optional qualifiers; an implied one writes an empty SignaturePolicyImplied
				// instead.
				if (signaturePolicyIdentifier.getSignaturePolicyImplied() == false) {
					// Añadimos el atributo SignaturePolicyId para ello primero creamos uno nuevo con toda la información
					qname = new QName(URI_XADES, XADES_SIGNATUREPOLICYID_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNATUREPOLICYID_ELEMENT, null, null, stringBuilder);

					// Añadimos el atributo SigPolicyId
					qname = new QName(URI_XADES, XADES_SIGPOLICYID_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGPOLICYID_ELEMENT, null, null, stringBuilder);

					// Añadimos el atributo Identifier
					qname = new QName(URI_XADES, XADES_IDENTIFIER_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_IDENTIFIER_ELEMENT, null, null, stringBuilder);

					// getSignaturePolicyId and getSigPolicyId must both be non-null for an
					// explicit policy; a null there fails and is wrapped below.
					role = signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyId().getIdentifier();
					qname = new QName(URI_XADES, XADES_IDENTIFIER_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.CHARACTERS, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createTextCharacters(role, XmlStreamUtils.DEFAULT_ENCODING, stringBuilder);
					canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_IDENTIFIER_ELEMENT, stringBuilder);

					// Añadimos el atributo para la descripción
					qname = new QName(URI_XADES, XADES_DESCRIPTION_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_DESCRIPTION_ELEMENT, null, null, stringBuilder);

					// The description is written without an emptiness check, and unlike every
					// other text node in this class it is passed to createTextCharacters with
					// ISO8859_1_ENCODING.
					role = signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyId().getDescription();
					qname = new QName(URI_XADES, XADES_DESCRIPTION_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.CHARACTERS, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createTextCharacters(role, XmlStreamUtils.ISO8859_1_ENCODING, stringBuilder);
					canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_DESCRIPTION_ELEMENT, stringBuilder);

					// Añadimos el elemento opcional con la referencia documental
					if (signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyId().getDocumentationReferencesSize() > 0) {
						qname = new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, xadesPrefix);
						canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
						XmlStreamUtils.createStartElement(xadesPrefix, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, null, null, stringBuilder);

						writeDocumentationReferences(signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyId().getDocumentationReferencesListAsArray(), stringBuilder);

						qname = new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, xadesPrefix);
						canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
						XmlStreamUtils.createEndElement(xadesPrefix, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, stringBuilder);
					}

					qname = new QName(URI_XADES, XADES_SIGPOLICYID_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGPOLICYID_ELEMENT, stringBuilder);

					// añadimos el elemento correspondiente al hash de la política
					qname = new QName(URI_XADES, XADES_SIGPOLICYHASH_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGPOLICYHASH_ELEMENT, null, null, stringBuilder);

					// Añadimos el parametro con el hash del elemento, resolviendo la política si procede
					if (signaturePolicyIdentifier.isResolve()) {
						signaturePolicyIdentifier.resolve();
					}
					writeDigestMethodAndValue(signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyHash(), stringBuilder);

					qname = new QName(URI_XADES, XADES_SIGPOLICYHASH_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGPOLICYHASH_ELEMENT, stringBuilder);

					// Añadimos los SigPolicyQualifiers si los hubiera
					writeSigPolicyQualifiersElement(signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyQualifiers(), stringBuilder);

					// Cerramos el tag con SignaturePolicyId
					qname = new QName(URI_XADES, XADES_SIGNATUREPOLICYID_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNATUREPOLICYID_ELEMENT, stringBuilder);
				} else {

					// SignaturePolicyImplied is written as an empty element.
					qname = new QName(URI_XADES, XADES_SIGNATUREPOLICYIMPLIED_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNATUREPOLICYIMPLIED_ELEMENT, null, null, stringBuilder);
					qname = new QName(URI_XADES, XADES_SIGNATUREPOLICYIMPLIED_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNATUREPOLICYIMPLIED_ELEMENT, stringBuilder);
				}

				qname = new QName(URI_XADES, XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT, xadesPrefix);
				canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
				XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT, stringBuilder);
			} else {
				log.error("[addSignaturePolicyIdentifier] No se han definido atributos de pol\u00edtica.");
			}
		} catch (Exception e) {
			log.error("Error en addSignaturePolicyIdentifier", e);
			throw new Exception("Error en addSignaturePolicyIdentifier", e);
		} finally {
		}
	}

	/**
	 * Function to add SignedDataObjectProperties to the signature
	 * 
	 * @param ctidis
	 *            CommitmentTypeIndication elements to add
	 * @param dofds
	 *            DataObjectFormat elements to add
	 * @param stringBuilder
	 *            Buffer where the elements are written
	 * 
	 * @throws Exception
	 *             Exception adding SignedDataObjectProperties
	 */
	private void writeSignedDataObjectProperties(CommitmentTypeIndicationDefinitionInt[] ctidis, DataObjectFormatDefinition[] dofds, StringBuilder stringBuilder) throws Exception {

		String role = null;
		QName qname;

		try {

			// Si hay atributos de tipo DataObjectFormat o Commitment type añadimos el elemento SignedDataObjectProperties
			if (dofds != null || ctidis != null) {
				qname = new QName(URI_XADES, XADES_SIGNEDDATAOBJECTPROPERTIES_ELEMENT, xadesPrefix);
				canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
				XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNEDDATAOBJECTPROPERTIES_ELEMENT, null, null, stringBuilder);

				// Añadimos los elementos DataObjectFormat si los hubiera
				writeDataObjectFormats(dofds, stringBuilder);

				// Añadimos los elementos CommitmentTypeIndication si los hubiera
				writeCommitmentTypeIndications(ctidis, stringBuilder);

				qname = new QName(URI_XADES, XADES_SIGNEDDATAOBJECTPROPERTIES_ELEMENT, xadesPrefix);
				canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
				XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNEDDATAOBJECTPROPERTIES_ELEMENT, stringBuilder);

			}
		} catch (Exception e) {
			log.error("[addSignedDataObjectProperties] Error a\u00ef\u00bf\u00bdadiendo elemento SignedDataObjectProperties.", e);
			throw new Exception("[addSignedDataObjectProperties] Error a\u00ef\u00bf\u00bdadiendo elemento SignedDataObjectProperties.", e);
		} finally {
		}
	}

	/**
	 * Function to add DataObjectFormat to the signature
	 * 
	 * @see Add DataObjectFormat elements to the SignedDataObjectProperties element
	 * @param dataObjectFormat
	 *            DataObjectFormat elements to add
	 * @param stringBuilder
	 *            Buffer where the elements are written
	 * @throws Exception
	 *             Exception adding DataObjectFormat
	 */
	private void writeDataObjectFormats(DataObjectFormatDefinition[] dataObjectFormat, StringBuilder stringBuilder) throws Exception {

		String[][] atributos2;
		String role = null;
		QName qname;

		try {
			if (dataObjectFormat != null) {
				for (int i = 0; i < dataObjectFormat.length; i++) {
					// A fresh one-row attribute array per entry holds the ObjectReference
					// attribute.
					atributos2 = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
					// Entries without an ObjectReference are skipped with only a debug message, so
					// they never reach either sink.
					if (dataObjectFormat[i].getObjectReference() != null && !dataObjectFormat[i].getObjectReference().equals("")) {
						atributos2[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_OBJECTREFERENCE, null, null, dataObjectFormat[i].getObjectReference());
						qname = new QName(URI_XADES, XADES_DATAOBJECTFORMAT_ELEMENT, xadesPrefix);
						canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, atributos2, role, null);
						XmlStreamUtils.createStartElement(xadesPrefix, XADES_DATAOBJECTFORMAT_ELEMENT, null, atributos2, stringBuilder);

						// Children appear in the order Description, ObjectIdentifier, MimeType,
						// Encoding, each only when present and non-empty.
						if (dataObjectFormat[i].getDescription() != null && !dataObjectFormat[i].getDescription().equals("")) {
							qname = new QName(URI_XADES, XADES_DATAOBJECTFORMAT_DESCRIPTION_ELEMENT, xadesPrefix);
							canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
							XmlStreamUtils.createStartElement(xadesPrefix, XADES_DATAOBJECTFORMAT_DESCRIPTION_ELEMENT, null, null, stringBuilder);

							role = dataObjectFormat[i].getDescription();
							qname = new QName(URI_XADES, XADES_DATAOBJECTFORMAT_DESCRIPTION_ELEMENT, xadesPrefix);
							canonicalizer.accept(XMLEvent.CHARACTERS, null, null, qname, xadesPrefix, null, null, role, null);
							XmlStreamUtils.createTextCharacters(role, XmlStreamUtils.DEFAULT_ENCODING, stringBuilder);
							canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
							XmlStreamUtils.createEndElement(xadesPrefix, XADES_DATAOBJECTFORMAT_DESCRIPTION_ELEMENT, stringBuilder);
						}

						// writeObjectIdentifier itself writes nothing when the identifier is
						// empty.
						if (dataObjectFormat[i].getObjectIdentifier() != null) {
							writeObjectIdentifier(dataObjectFormat[i].getObjectIdentifier(), stringBuilder);
						}

						if (dataObjectFormat[i].getMimeType() != null && !dataObjectFormat[i].getMimeType().equals("")) {
							qname = new QName(URI_XADES, XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT, xadesPrefix);
							canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
							XmlStreamUtils.createStartElement(xadesPrefix, XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT, null, null, stringBuilder);

							role = dataObjectFormat[i].getMimeType();
							qname = new QName(URI_XADES, XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT, xadesPrefix);
							canonicalizer.accept(XMLEvent.CHARACTERS, null, null, qname, xadesPrefix, null, null, role, null);
							XmlStreamUtils.createTextCharacters(role, XmlStreamUtils.DEFAULT_ENCODING, stringBuilder);
							canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
							XmlStreamUtils.createEndElement(xadesPrefix, XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT, stringBuilder);
						}

						if (dataObjectFormat[i].getEncoding() != null && !dataObjectFormat[i].getEncoding().equals("")) {
							// Encoding is written as a child element whose local name is the
							// XADES_ATTRIBUTE_ENCODING constant.
							qname = new QName(URI_XADES, XADES_ATTRIBUTE_ENCODING, xadesPrefix);
							canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
							XmlStreamUtils.createStartElement(xadesPrefix, XADES_ATTRIBUTE_ENCODING, null, null, stringBuilder);

							role = dataObjectFormat[i].getEncoding();
							qname = new QName(URI_XADES, XADES_ATTRIBUTE_ENCODING, xadesPrefix);
							canonicalizer.accept(XMLEvent.CHARACTERS, null, null, qname, xadesPrefix, null, null, role, null);
							XmlStreamUtils.createTextCharacters(role, XmlStreamUtils.DEFAULT_ENCODING, stringBuilder);
							canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
							XmlStreamUtils.createEndElement(xadesPrefix, XADES_ATTRIBUTE_ENCODING, stringBuilder);
						}

						qname = new QName(URI_XADES, XADES_DATAOBJECTFORMAT_ELEMENT, xadesPrefix);
						canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
						XmlStreamUtils.createEndElement(xadesPrefix, XADES_DATAOBJECTFORMAT_ELEMENT, stringBuilder);

					} else {
						if (log.isDebugEnabled()) {
							log.debug("[addDataObjectFormat] Error a\u00ef\u00bf\u00bdadiendo dataObjectFormat, no hay referencia a objeto.");
						}
					}
				}
			}
		} catch (Exception e) {
			log.errorWithTrace("[addDataObjectFormat] Error a\u00ef\u00bf\u00bdadiendo elemento DataObjectFormat.", e);
			throw new Exception("[addDataObjectFormat] Error a\u00ef\u00bf\u00bdadiendo elemento DataObjectFormat.", e);
		} finally {
		}
	}

	/**
	 * <p>
	 * Write the Object Identifier
	 * </p>
	 * 
	 */
	private void writeObjectIdentifier(ObjectIdentifierDefinition objectIdentifierDefinition, StringBuilder stringBuilder) throws Exception {

		String role = null;
		QName qname;
		try {

			// Nothing is written unless the definition has a non-empty identifier; the identifier
			// comes first, followed by the optional Description and DocumentationReferences.
			if (objectIdentifierDefinition != null && objectIdentifierDefinition.getIdentifier() != null && !objectIdentifierDefinition.getIdentifier().equals("")) {

				qname = new QName(URI_XADES, XADES_OBJECTIDENTIFIER_ELEMENT, xadesPrefix);
				canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
				XmlStreamUtils.createStartElement(xadesPrefix, XADES_OBJECTIDENTIFIER_ELEMENT, null, null, stringBuilder);

				qname = new QName(URI_XADES, XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT, xadesPrefix);
				canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
				XmlStreamUtils.createStartElement(xadesPrefix, XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT, null, null, stringBuilder);

				role = objectIdentifierDefinition.getIdentifier();
				qname = new QName(URI_XADES, XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT, xadesPrefix);
				canonicalizer.accept(XMLEvent.CHARACTERS, null, null, qname, xadesPrefix, null, null, role, null);
				XmlStreamUtils.createTextCharacters(role, XmlStreamUtils.DEFAULT_ENCODING, stringBuilder);
				canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
				XmlStreamUtils.createEndElement(xadesPrefix, XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT, stringBuilder);

				if (objectIdentifierDefinition.getDescription() != null && !objectIdentifierDefinition.getDescription().equals("")) {
					qname = new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT, null, null, stringBuilder);
					role = objectIdentifierDefinition.getDescription();
					qname = new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.CHARACTERS, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createTextCharacters(role, XmlStreamUtils.DEFAULT_ENCODING, stringBuilder);
					canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT, stringBuilder);
				}

				// Añadimos el elemento opcional con la referencia documental
				if (objectIdentifierDefinition.getDocumentationReferencesSize() > 0) {
					qname = new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, null, null, stringBuilder);
					// Each documentation reference is written as text in its own
					// DocumentationReference, in index order.
					for (int i = 0; i < objectIdentifierDefinition.getDocumentationReferencesSize(); i++) {
						qname = new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, xadesPrefix);
						canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
						XmlStreamUtils.createStartElement(xadesPrefix, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, null, null, stringBuilder);

						role = objectIdentifierDefinition.getDocumentationReferenceElement(i);
						qname = new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, xadesPrefix);
						canonicalizer.accept(XMLEvent.CHARACTERS, null, null, qname, xadesPrefix, null, null, role, null);
						XmlStreamUtils.createTextCharacters(role, XmlStreamUtils.DEFAULT_ENCODING, stringBuilder);
						canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
						XmlStreamUtils.createEndElement(xadesPrefix, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, stringBuilder);
					}

					qname = new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, stringBuilder);
				}

				qname = new QName(URI_XADES, XADES_OBJECTIDENTIFIER_ELEMENT, xadesPrefix);
				canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
				XmlStreamUtils.createEndElement(xadesPrefix, XADES_OBJECTIDENTIFIER_ELEMENT, stringBuilder);

			}
		} catch (Exception e) {
			log.error("[addObjectIdentifier] Error a\u00f1adiendo elemento ObjectIdentifier.", e);
			throw new Exception("[addObjectIdentifier] Error a\u00f1adiendo elemento ObjectIdentifier.", e);
		} finally {
		}
	}

	/**
	 * <p>
	 * Write the CommitmentTypeIndications to SignedDataObjectProperties
	 * </p>
	 * Method for adding CommitmentTypeIndication to the signature
	 * 
	 * @see Add CommitmentTypeIndication elements to the SignedDataObjectProperties element
	 * @param ctidis
	 *            CommitmentTypeIndication elements to add
	 * @param stringBuilder
	 *            Buffer where the elements are written
	 * @throws Exception
	 *             Exception adding the CommitmentTypeIndication elements
	 */
	private void writeCommitmentTypeIndications(CommitmentTypeIndicationDefinitionInt[] ctidis, StringBuilder stringBuilder) throws Exception {

		String role = null;
		QName qname;
		CommitmentTypeIndicationDefinition ctd = null;
		try {

			if (ctidis != null) {
				for (int i = 0; i < ctidis.length; i++) {
					// Each element must be a CommitmentTypeIndicationDefinition; any other
					// implementation of the interface fails this cast and the whole build is
					// aborted.
					ctd = (CommitmentTypeIndicationDefinition) ctidis[i];
					// Object references are refreshed before they are read further down.
					ctd.updateObjectReferences();

					qname = new QName(URI_XADES, XADES_COMMITMENTTYPEINDICATION_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_COMMITMENTTYPEINDICATION_ELEMENT, null, null, stringBuilder);

					qname = new QName(URI_XADES, XADES_COMMITMENTTYPEID_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_COMMITMENTTYPEID_ELEMENT, null, null, stringBuilder);

					// A missing CommitmentTypeId throws after CommitmentTypeIndication and
					// CommitmentTypeId have already started in both sinks; the exception aborts
					// the build, so the partial output is never returned.
					if (ctd.getCommitmentTypeId() == null) {
						log.error("El elemento a\u00f1adiendo el elemento CommitmentTypeId es obligatorio.");
						throw new Exception("El elemento a\u00f1adiendo el elemento CommitmentTypeId es obligatorio.");
					}
					qname = new QName(URI_XADES, XADES_COMMITMENT_IDENTIFIER_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_COMMITMENT_IDENTIFIER_ELEMENT, null, null, stringBuilder);

					role = ctd.getCommitmentTypeId().getIdentifier();
					qname = new QName(URI_XADES, XADES_COMMITMENT_IDENTIFIER_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.CHARACTERS, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createTextCharacters(role, XmlStreamUtils.DEFAULT_ENCODING, stringBuilder);
					canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_COMMITMENT_IDENTIFIER_ELEMENT, stringBuilder);

					// Unlike the policy description, this Description is skipped when null or
					// empty.
					if (ctd.getCommitmentTypeId().getDescription() != null && !ctd.getCommitmentTypeId().getDescription().equals("")) {
						qname = new QName(URI_XADES, XADES_COMMITMENT_DESCRIPTION_ELEMENT, xadesPrefix);
						canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
						XmlStreamUtils.createStartElement(xadesPrefix, XADES_COMMITMENT_DESCRIPTION_ELEMENT, null, null, stringBuilder);

						role = ctd.getCommitmentTypeId().getDescription();
						qname = new QName(URI_XADES, XADES_COMMITMENT_DESCRIPTION_ELEMENT, xadesPrefix);
						canonicalizer.accept(XMLEvent.CHARACTERS, null, null, qname, xadesPrefix, null, null, role, null);
						XmlStreamUtils.createTextCharacters(role, XmlStreamUtils.DEFAULT_ENCODING, stringBuilder);
						canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
						XmlStreamUtils.createEndElement(xadesPrefix, XADES_COMMITMENT_DESCRIPTION_ELEMENT, stringBuilder);
					}

					qname = new QName(URI_XADES, XADES_COMMITMENTTYPEID_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_COMMITMENTTYPEID_ELEMENT, stringBuilder);

					// Either one empty AllSignedDataObjects or one ObjectReference per reference
					// is written, never both.
					if (ctd.isAllSignedDataObjects()) {
						qname = new QName(URI_XADES, XADES_ALLSIGNEDDATAOBJECTS_ELEMENT, xadesPrefix);
						canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
						XmlStreamUtils.createStartElement(xadesPrefix, XADES_ALLSIGNEDDATAOBJECTS_ELEMENT, null, null, stringBuilder);
						qname = new QName(URI_XADES, XADES_ALLSIGNEDDATAOBJECTS_ELEMENT, xadesPrefix);
						canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
						XmlStreamUtils.createEndElement(xadesPrefix, XADES_ALLSIGNEDDATAOBJECTS_ELEMENT, stringBuilder);
					} else {
						for (int j = 0; j < ctd.getObjectReferencesSize(); j++) {
							qname = new QName(URI_XADES, XADES_OBJECTREFERENCE_ELEMENT, xadesPrefix);
							canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
							XmlStreamUtils.createStartElement(xadesPrefix, XADES_OBJECTREFERENCE_ELEMENT, null, null, stringBuilder);
							role = ctd.getObjectReference(j);
							// References are made fragment URIs: "doc-1" becomes "#doc-1", while
							// "#doc-1" stays as it is.
							if (!role.startsWith(XML_FRAGMENT_ID)) {
								role = XML_FRAGMENT_ID.concat(ctd.getObjectReference(j));
							}

							qname = new QName(URI_XADES, XADES_OBJECTREFERENCE_ELEMENT, xadesPrefix);
							canonicalizer.accept(XMLEvent.CHARACTERS, null, null, qname, xadesPrefix, null, null, role, null);
							XmlStreamUtils.createTextCharacters(role, XmlStreamUtils.DEFAULT_ENCODING, stringBuilder);
							canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
							XmlStreamUtils.createEndElement(xadesPrefix, XADES_OBJECTREFERENCE_ELEMENT, stringBuilder);
						}
					}

					// CommitmentTypeQualifiers is written for every indication, so one with no
					// qualifiers gets an empty element.
					qname = new QName(URI_XADES, XADES_COMMITMENTTYPEQUALIFIERS_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_COMMITMENTTYPEQUALIFIERS_ELEMENT, null, null, stringBuilder);

					// Qualifiers are read through the interface reference ctidis[i], the same
					// object as ctd.
					for (int j = 0; j < ctidis[i].getCommitmentTypeQualifiersSize(); j++) {
						qname = new QName(URI_XADES, XADES_COMMITMENTTYPEQUALIFIER_ELEMENT, xadesPrefix);
						canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
						XmlStreamUtils.createStartElement(xadesPrefix, XADES_COMMITMENTTYPEQUALIFIER_ELEMENT, null, null, stringBuilder);
						role = ctidis[i].getCommitmentTypeQualifier(j);
						qname = new QName(URI_XADES, XADES_COMMITMENTTYPEQUALIFIER_ELEMENT, xadesPrefix);
						canonicalizer.accept(XMLEvent.CHARACTERS, null, null, qname, xadesPrefix, null, null, role, null);
						XmlStreamUtils.createTextCharacters(role, XmlStreamUtils.DEFAULT_ENCODING, stringBuilder);
						canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
						XmlStreamUtils.createEndElement(xadesPrefix, XADES_COMMITMENTTYPEQUALIFIER_ELEMENT, stringBuilder);
					}

					qname = new QName(URI_XADES, XADES_COMMITMENTTYPEQUALIFIERS_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_COMMITMENTTYPEQUALIFIERS_ELEMENT, stringBuilder);

					qname = new QName(URI_XADES, XADES_COMMITMENTTYPEINDICATION_ELEMENT, xadesPrefix);
					canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_COMMITMENTTYPEINDICATION_ELEMENT, stringBuilder);

				} // Iteración por cada elemento CommitmentTypeIndication
			}
		} catch (Exception e) {
			log.error("[addCommitmentTypeIndication] Error al a\u00f1adir elemento CommitmentTypeIndication.", e);
			throw new Exception("[addCommitmentTypeIndication] Error al a\u00f1adir elemento CommitmentTypeIndication.", e);
		} finally {
		}
	}

	/**
	 * Method return the CommitmentTypeId concordely to type parameter
	 * 
	 * @param type
	 *            Type to convert to string
	 * @return Type as commitment type
	 * @throws Exception
	 *             Exception in the conversion
	 */
	public static String getCommitmentTypeId(int type) throws Exception {

		String res;
		// Maps 1 to 6 onto the commitment URIs in declaration order; any other number, 0 included,
		// throws.
		switch (type) {
		case 1:
			res = COMMITMENTTYPEID_PROOF_OF_ORIGIN;
			break;
		case 2:
			res = COMMITMENTTYPEID_PROOF_OF_RECEIPT;
			break;
		case 3:
			res = COMMITMENTTYPEID_PROOF_OF_DELIVERY;
			break;
		case 4:
			res = COMMITMENTTYPEID_PROOF_OF_SENDER;
			break;
		case 5:
			res = COMMITMENTTYPEID_PROOF_OF_APPROVAL;
			break;
		case 6:
			res = COMMITMENTTYPEID_PROOF_OF_CREATION;
			break;
		default:
			throw new Exception("[addCommitmentTypeIndication], Error en el tipo commitmentTypeId.");
		}
		return res;
	}

	/**
	 * Method return the integer value commitmentTypeId concordely to type parameter
	 * 
	 * @param type
	 *            Type to convert to integer
	 * @return Type as integer commitment type
	 */
	public static int getCommitmentTypeId(String type) {
		// Null or unknown URIs give 0, so getCommitmentTypeId(getCommitmentTypeId(3)) returns 3,
		// while the int overload rejects the 0 this method returns for an unknown URI.
		int ret = 0;
		if (type != null) {
			if (type.equals(COMMITMENTTYPEID_PROOF_OF_ORIGIN)) {
				ret = 1;
			} else if (type.equals(COMMITMENTTYPEID_PROOF_OF_RECEIPT)) {
				ret = 2;
			} else if (type.equals(COMMITMENTTYPEID_PROOF_OF_DELIVERY)) {
				ret = 3;
			} else if (type.equals(COMMITMENTTYPEID_PROOF_OF_SENDER)) {
				ret = 4;
			} else if (type.equals(COMMITMENTTYPEID_PROOF_OF_APPROVAL)) {
				ret = 5;
			} else if (type.equals(COMMITMENTTYPEID_PROOF_OF_CREATION)) {
				ret = 6;
			}
		}
		return ret;
	}

	@Override
	public void applySubformats(String signatureSubformat, boolean promoteSubformat, String timestampUrl, String timeStampUser, String timeStampPassword, List validators, List unusedList, String trustStore, String trustStorePassword, boolean timestampRevocationData, Map contents, int counter) throws Exception {
		// No key store, no signer certificate and not remote; the validators list fills the
		// certificate-list slot, unusedList fills the revocation-data slot, and storeInfo is true.
		signSubformats(signatureSubformat, promoteSubformat, timestampUrl, timeStampUser, timeStampPassword, null, null, null, false, true, null, null, validators, unusedList, trustStore, trustStorePassword, timestampRevocationData, contents, counter, true, true);
	}

	@Override
	public void applySubformats(String signatureSubformat, boolean promoteSubformat, String timestampUrl, String timeStampUser, String timeStampPassword, byte[] keyStore, String aliasCert, String aliasPassword, List claimedRoles, List unusedList, String trustStore, String trustStorePassword, boolean timestampRevocationData, Map contents, int counter) throws Exception {
		// Adds the key store credentials; claimedRoles fills the certificate-list slot.
		signSubformats(signatureSubformat, promoteSubformat, timestampUrl, timeStampUser, timeStampPassword, keyStore, aliasCert, aliasPassword, false, true, null, null, claimedRoles, unusedList, trustStore, trustStorePassword, timestampRevocationData, contents, counter, true, true);
	}

	@Override
	public void applySubformats(String signatureSubformat, boolean promoteSubformat, String timestampUrl, String timeStampUser, String timeStampPassword, byte[] keyStore, String aliasCert, String aliasPassword, X509Certificate signerCertificate, List claimedRoles, List unusedList, String trustStore, String trustStorePassword, boolean timestampRevocationData, Map contents, int counter) throws Exception {
		// Adds the signer certificate, which signSubformats removes from the certificate list for
		// subformats beyond ES-T.
		signSubformats(signatureSubformat, promoteSubformat, timestampUrl, timeStampUser, timeStampPassword, keyStore, aliasCert, aliasPassword, false, true, null, signerCertificate, claimedRoles, unusedList, trustStore, trustStorePassword, timestampRevocationData, contents, counter, true, true);
	}

	@Override
	public void applySubformats(String signatureSubformat, boolean promoteSubformat, String timestampUrl, String timeStampUser, String timeStampPassword, byte[] keyStore, String aliasCert, String aliasPassword, boolean remote, X509Certificate signerCertificate, List claimedRoles, List unusedList, String trustStore, String trustStorePassword, boolean timestampRevocationData, Map contents, int counter) throws Exception {
		// Adds the remote flag.
		signSubformats(signatureSubformat, promoteSubformat, timestampUrl, timeStampUser, timeStampPassword, keyStore, aliasCert, aliasPassword, remote, true, null, signerCertificate, claimedRoles, unusedList, trustStore, trustStorePassword, timestampRevocationData, contents, counter, true, true);
	}

	@Override
	public void applySubformats(String signatureSubformat, boolean promoteSubformat, String timestampUrl, String timeStampUser, String timeStampPassword, byte[] keyStore, String aliasCert, String aliasPassword, boolean remote, X509Certificate signerCertificate, List claimedRoles, List unusedList, String trustStore, String trustStorePassword, boolean timestampRevocationData, Map contents, int counter, boolean storeInfo) throws Exception {
		// The only overload that lets the caller turn storeInfo off; the others pass true.
		signSubformats(signatureSubformat, promoteSubformat, timestampUrl, timeStampUser, timeStampPassword, keyStore, aliasCert, aliasPassword, remote, true, null, signerCertificate, claimedRoles, unusedList, trustStore, trustStorePassword, timestampRevocationData, contents, counter, true, storeInfo);
	}

	/**
	 * Upgrades the signature in the manager's document to the requested subformat; the overloads
	 * always pass canonicalize true, targetURI null and addAditionalKeyInfo true.
	 */
	private void signSubformats(String signatureSubformat, boolean promoteSubformat, String timestampUrl, String timeStampUser, String timeStampPassword, byte[] keyStore, String aliasCert, String aliasPassword, boolean remote, boolean canonicalize, String targetURI, X509Certificate signerCertificate, List claimedVerifiedRoles, List unVerifiedRoles, String trustStorePath, String trustStorePassword, boolean timestampRevocationData, Map docList, int counter, boolean addAditionalKeyInfo, boolean storeInfo) throws Exception {
		TSPExecutionException ex = null;
		List verifiedRevocation = null;
		List unverifiedRevocation = null;
		String forceSignature = null;

		try {
			// Iniciamos la edición del documento
			staxManager.initDocumentEdit();

			// Modificamos informacion del SignatureValue
			SignedInfoWorker signedInfoWorker = new SignedInfoWorker(XMLDSIG_PREFIX, "SignedInfo", "SignedInfo", null, null, null);
			// The SignedInfoWorker goes to the manager in this list while it edits
			// Signature/SignatureValue; the returned bytes are later passed to every timestamp
			// writer as c14nSignatureValue.
			List staxWorkers = new ArrayList();
			staxWorkers.add(signedInfoWorker);
			// Runs after initDocumentEdit and before any writer; trustStorePath and
			// trustStorePassword are used only in this call.
			byte[] signatureValue = staxManager.editTextCharactersNode("Signature", "SignatureValue", XADES_ATTRIBUTE_ID, trustStorePath, trustStorePassword, staxWorkers, true, ALGO_ID_C14N_OMIT_COMMENTS, true);

			// With counter 1 these become "signatureValue-1" and "signedProperties-1", so the
			// SignatureTimeStamp refers to "#signatureValue-1".
			signatureValueId = XADES_ATTRIBUTE_SIGNATUREVALUEID + counter;
			signedPropertiesId = XADES_ATTRIBUTE_SIGNEDPROPERTIESID + counter;

			// Promocionamos
			if (ESignFormatter.applyPromoteTimestampProfile && promoteSubformat && timestampUrl != null) {
				if ((signatureSubformat == null || signatureSubformat.equals("")) || (signatureSubformat.equals("ES")) || (signatureSubformat.equals("ES-EPES"))) {
					signatureSubformat = "ES-T";
				}
			}

			// ES, ES-EPES and unrecognised values fall through every branch below and add no
			// unsigned properties; every value other than ES, ES-EPES and ES-T first sorts
			// unVerifiedRoles, which must then be non-null, while those three leave the revocation
			// lists null.
			if (signatureSubformat != null && !signatureSubformat.equals("")) {
				if (!signatureSubformat.equals("ES-EPES") && !signatureSubformat.equals("ES") && !signatureSubformat.equals("ES-T")) {
					/* Recuperamos la informacion de revocacion */
					verifiedRevocation = new ArrayList();
					unverifiedRevocation = new ArrayList();

					for (Iterator iRevocationData = unVerifiedRoles.iterator(); iRevocationData.hasNext();) {
						Object revocationData;
						// CRLs go to verifiedRevocation and OCSP responses to
						// unverifiedRevocation; anything else is logged at info level and dropped.
						if ((revocationData = iRevocationData.next()) instanceof X509CRL) {
							verifiedRevocation.add((X509CRL) revocationData);
						} else if (revocationData instanceof OCSPResp) {
							unverifiedRevocation.add((OCSPResp) revocationData);
						} else {
							log.info("[XadesToolboxStax] Error, solo tratamos informacion de revocacion mediante CRL o respuestas OCSP");
						}
					}

					// The signer certificate is removed from the certificate list, so references
					// and values cover only the rest of the chain; the caller's list is changed in
					// place.
					claimedVerifiedRoles.remove(signerCertificate);
				}

				// ES-T adds only UnsignedProperties with its SignatureTimeStamp; positionally,
				// remote lands in the writers' canonicalize slot and storeInfo in their
				// timestampRevocationData slot, and both must be true for the timestamp
				// authority's certificate status to be merged.
				if (signatureSubformat.equals("ES-T")) {
					// Apply XAdES-T
					writeUnsignedProperties(true, null, timestampUrl, timeStampUser, timeStampPassword, keyStore, aliasCert, aliasPassword, remote, signatureValue, counter, storeInfo, claimedVerifiedRoles, verifiedRevocation, unverifiedRevocation);
					// These two ends close the elements writeUnsignedProperties opened; every
					// branch repeats them.
					staxManager.addEndElement(xadesPrefix, "UnsignedSignatureProperties", true, false);
					staxManager.addEndElement(xadesPrefix, "UnsignedProperties", true, false);
				} else if (signatureSubformat.equals("ES-C")) {
					// ES-C writes the timestamp and the references only; its outputPath is the
					// directory of the manager's file, so each certificate, CRL and OCSP response
					// is saved there and referenced by the saved location instead of a "#"
					// fragment.
					writeXadesC(true, null, timestampUrl, timeStampUser, timeStampPassword, keyStore, aliasCert, aliasPassword, remote, signatureValue, claimedVerifiedRoles, verifiedRevocation, unverifiedRevocation, true, new File(staxManager.getPath()).getParent(), counter, storeInfo, claimedVerifiedRoles, verifiedRevocation, unverifiedRevocation);
					staxManager.addEndElement(xadesPrefix, "UnsignedSignatureProperties", true, false);
					staxManager.addEndElement(xadesPrefix, "UnsignedProperties", true, false);
				} else if (signatureSubformat.equals("ES-XL")) {
					// ES-XL, ES-X1, ES-X1L, ES-X2L and ES-A all make this same call: references, a
					// SigAndRefsTimeStamp, then certificate and revocation values, with "#"
					// fragment references since outputPath is null.
					writeXadesXL(true, null, timestampUrl, timeStampUser, timeStampPassword, keyStore, aliasCert, aliasPassword, remote, signatureValue, claimedVerifiedRoles, verifiedRevocation, unverifiedRevocation, null, true, counter, storeInfo, claimedVerifiedRoles, verifiedRevocation, unverifiedRevocation);
					staxManager.addEndElement(xadesPrefix, "UnsignedSignatureProperties", true, false);
					staxManager.addEndElement(xadesPrefix, "UnsignedProperties", true, false);
				} else if (signatureSubformat.equals("ES-X1")) {
					writeXadesXL(true, null, timestampUrl, timeStampUser, timeStampPassword, keyStore, aliasCert, aliasPassword, remote, signatureValue, claimedVerifiedRoles, verifiedRevocation, unverifiedRevocation, null, true, counter, storeInfo, claimedVerifiedRoles, verifiedRevocation, unverifiedRevocation);
					staxManager.addEndElement(xadesPrefix, "UnsignedSignatureProperties", true, false);
					staxManager.addEndElement(xadesPrefix, "UnsignedProperties", true, false);
				} else if (signatureSubformat.equals("ES-X2")) {
					// ES-X2 uses writeXadesC with a null outputPath, so it writes fragment
					// references and no further timestamp or values.
					writeXadesC(true, null, timestampUrl, timeStampUser, timeStampPassword, keyStore, aliasCert, aliasPassword, remote, signatureValue, claimedVerifiedRoles, verifiedRevocation, unverifiedRevocation, true, null, counter, storeInfo, claimedVerifiedRoles, verifiedRevocation, unverifiedRevocation);
					staxManager.addEndElement(xadesPrefix, "UnsignedSignatureProperties", true, false);
					staxManager.addEndElement(xadesPrefix, "UnsignedProperties", true, false);
				} else if (signatureSubformat.equals("ES-X1L")) {
					writeXadesXL(true, null, timestampUrl, timeStampUser, timeStampPassword, keyStore, aliasCert, aliasPassword, remote, signatureValue, claimedVerifiedRoles, verifiedRevocation, unverifiedRevocation, null, true, counter, storeInfo, claimedVerifiedRoles, verifiedRevocation, unverifiedRevocation);
					staxManager.addEndElement(xadesPrefix, "UnsignedSignatureProperties", true, false);
					staxManager.addEndElement(xadesPrefix, "UnsignedProperties", true, false);
				} else if (signatureSubformat.equals("ES-X2L")) {
					writeXadesXL(true, null, timestampUrl, timeStampUser, timeStampPassword, keyStore, aliasCert, aliasPassword, remote, signatureValue, claimedVerifiedRoles, verifiedRevocation, unverifiedRevocation, null, true, counter, storeInfo, claimedVerifiedRoles, verifiedRevocation, unverifiedRevocation);
					staxManager.addEndElement(xadesPrefix, "UnsignedSignatureProperties", true, false);
					staxManager.addEndElement(xadesPrefix, "UnsignedProperties", true, false);
				} else if (signatureSubformat.equals("ES-A")) {
					writeXadesXL(true, null, timestampUrl, timeStampUser, timeStampPassword, keyStore, aliasCert, aliasPassword, remote, signatureValue, claimedVerifiedRoles, verifiedRevocation, unverifiedRevocation, null, true, counter, storeInfo, claimedVerifiedRoles, verifiedRevocation, unverifiedRevocation);
					staxManager.addEndElement(xadesPrefix, "UnsignedSignatureProperties", true, false);
					staxManager.addEndElement(xadesPrefix, "UnsignedProperties", true, false);
				}
			}

			// Añadimos el contenido de los objetos
			if (timestampRevocationData && docList != null) {
				// Object contents are copied only when timestampRevocationData is set and a map is
				// given.
				writeObjectReferences(docList);
			}

			// Cerramos el objeto.
			staxManager.closeDocumentReader();

		} catch (TSPExecutionException e) {
			// We save ts exception to throw it after
			ex = e;
			// We get force signature property
			forceSignature = PropertiesManager.getProperty("crypto", "forcesignature");
			// If the crypto property forcesignature is "true" the writer is restarted instead of
			// closed; the timestamp exception is rethrown unwrapped either way, so callers can
			// tell timestamp failures apart.
			if (forceSignature != null && forceSignature.equals("true")) {
				staxManager.restartDocumentWriter();
			} else {
				// Cerramos el objeto
				staxManager.closeDocumentWriter();
			}
			log.error("Error en applySubformats", e);
			throw ex;
		} catch (Exception e) {
			// Cerramos el objeto
			staxManager.closeDocumentWriter();
			// Any other failure closes the writer and is wrapped.
			log.error("Error en applySubformats", e);
			throw new Exception("Error en applySubformats", e);
		} finally {
		}
	}

	/**
	 * <p>
	 * Write the references to objects included in the signature
	 * </p>
	 * 
	 */
	private void writeObjectReferences(Map objectsList) throws Exception {
		File f = null;
		FileInputStream fis = null;
		byte[] buffer;
		int bufLen = 0;
		int bufPos = 0;
		// Copy chunk of 1048576 bytes, that is 1024 times 1024.
		int bufStep = 1048576;
		int fileLength = 0;

		List workers = null;

		try {
			// The worker list lives across iterations, so each pass hands goToElement one more
			// ObjectWorker on top of those already there.
			workers = new ArrayList();
			String[] path = new String[2];
			path[0] = "Signature";
			path[1] = "Object";

			boolean res;
			ObjectWorker worker;
			String inputFile;
			// One pass per map entry; the size is read once before the loop.
			for (int i = 0, s = objectsList.size(); i < s; i++) {
				worker = new ObjectWorker(XMLDSIG_PREFIX, "Object", "Signature", null, null, false, null);
				workers.add(worker);
				// Moves to the next ds:Object under Signature; the worker records the Object it
				// reaches, and its first ObjectDefinition Id is the map key for the file to copy.
				res = staxManager.goToElement(path, workers, 1, "Object", 2);

				// The file path is looked up by that Id; the casts expect the worker data to be an
				// ArrayList of ObjectDefinition.
				inputFile = (String) objectsList.get(((ObjectDefinition) ((ArrayList) worker.getWorkerData()).get(0)).getId());
				if (res) {
					if (isDigest) {
						// El contenido del objeto no se incluye
						staxManager.addCharactersElement("", false, false);
					} else {
						try {
							f = new File(inputFile);
							fis = new FileInputStream(f);
							fileLength = (int) f.length();
							// The first chunk is the whole file when it is smaller than one chunk,
							// else one full chunk.
							bufLen = (fileLength < bufStep) ? fileLength : bufStep;

							// Copiamos el fichero por bloques, ajustando el último bloque a lo que queda
							while (true) {
								buffer = new byte[bufLen];
								// Trace for a 2621440-byte file: reads of 1048576, 1048576 and
								// 524288 bytes, after which bufLen falls to 0 and reading an empty
								// buffer returns 0, ending the loop; an empty file writes nothing
								// and is still deleted.
								if (fis.read(buffer) > 0) {
									staxManager.addCharactersElement(buffer, false, false);
									bufPos += bufLen;

									// When one more full chunk would run past the file's end, the
									// next chunk is cut to what remains.
									if (bufPos + bufLen > fileLength) {
										bufLen = fileLength - bufPos;
									}
									continue;
								}
								break;
							}
						} catch (Exception e) {
							// Copy errors are logged and rethrown, and the source file is kept.
							log.errorWithTrace("[addObjectReferences] Error escribiendo referencia.", e);
							f = null;
							throw e;
						} finally {
							if (fis != null) {
								fis.close();
								fis = null;
							}
							// The source file is deleted only after a successful copy.
							if (f != null) {
								f.delete();
							}
							f = null;
						}
					}
				}
				// Counters are reset for the next object; bufLen is recomputed from the next
				// file's size before it is used.
				bufPos = 0;
				bufLen = bufStep;
			}
		} catch (Exception e) {
			log.error("Error en addObjectReferences", e);
			throw new Exception("Error en addObjectReferences", e);
		} finally {
		}
	}

	/**
	 * <p>
	 * Write the unsigned elements
	 * </p>
	 * 
	 */
	private byte[] writeUnsignedProperties(boolean useOnlyReferences, String signatureSubformat, String timestampUrl, String timeStampUser, String timeStampPassword, byte[] keyStore, String keyStorePassword, String aliasCert, boolean canonicalize, byte[] c14nSignatureValue, int counter, boolean timestampRevocationData, List claimedVerifiedRoles, List verifiedRevocation2, List unverifiedRevocation) throws Exception {
		// Buscamos donde añadir UnsignedProperties
		staxManager.goToElement(XADES_QUALIFYINGPROPERTIES_ELEMENT, XADES_QUALIFYINGPROPERTIES_ELEMENT, 2);
		// Comienzo la añadidura de los elementos UnsignedProperties y UnsignedSignatureProperties.
		staxManager.addStartElement(xadesPrefix, "UnsignedProperties", null, null, true, false, true, true, ALGO_ID_C14N_OMIT_COMMENTS, false);
		// UnsignedSignatureProperties opens straight after UnsignedProperties inside
		// QualifyingProperties and stays open; signSubformats closes both once the subformat
		// writer returns.
		staxManager.addStartElement(xadesPrefix, "UnsignedSignatureProperties", null, null, true, false, true, true, ALGO_ID_C14N_OMIT_COMMENTS, false);

		// The signature timestamp is always the first child, and its result bytes are returned to
		// the caller.
		return writeSignatureTimestamp(useOnlyReferences, signatureSubformat, timestampUrl, timeStampUser, timeStampPassword, keyStore, keyStorePassword, aliasCert, canonicalize, c14nSignatureValue, counter, timestampRevocationData, claimedVerifiedRoles, verifiedRevocation2, unverifiedRevocation);
	}

	/**
	 * <p>
	 * Write the signature timestamp
	 * </p>
	 * 
	 */
	private byte[] writeSignatureTimestamp(boolean useOnlyReferences, String signatureSubformat, String timestampUrl, String timeStampUser, String timeStampPassword, byte[] keyStore, String keyStorePassword, String aliasCert, boolean canonicalize, byte[] c14nSignatureValue, int counter, boolean timestampRevocationData, List claimedVerifiedRoles, List verifiedRevocation2, List unverifiedRevocation) throws Exception {
		String[] uris = null;
		try {
			uris = new String[1];
			// With counter 1 the reference is "#signatureValue-1" and the element Id
			// "signatureTS-Signature-1"; storeData is true only in this call, so its token is the
			// one the getters return.
			uris[0] = XML_FRAGMENT_ID.concat(signatureValueId);
			return writeTimeStampToken(XADES_SIGNATURETIMESTAMP_ELEMENT, SIGNATURE_TIMESTAMP_ID.concat("-Signature-").concat(String.valueOf(counter)), uris, true, useOnlyReferences, signatureSubformat, c14nSignatureValue, timestampUrl, timeStampUser, timeStampPassword, keyStore, keyStorePassword, aliasCert, canonicalize, counter, timestampRevocationData, claimedVerifiedRoles, verifiedRevocation2, unverifiedRevocation,true);
		} catch (TSPExecutionException e) {
			// Timestamp failures pass through unwrapped so signSubformats can apply the
			// forcesignature rule.
			log.error("Error en addSignatureTimestamp", e);
			throw e;
		} catch (Exception e) {
			log.error("Error en addSignatureTimestamp", e);
			throw new Exception("Error en addSignatureTimestamp", e);
		} finally {
		}
	}

	/**
	 * <p>
	 * Writes complete references
	 * </p>
	 * 
	 */
	private byte[] writeXadesC(boolean useOnlyReferences, String signatureSubformat, String timestampUrl, String timeStampUser, String timeStampPassword, byte[] keyStore, String keyStorePassword, String aliasCert, boolean canonicalize, byte[] c14nSignatureValue, List claimedVerifiedRoles, List verifiedRevocation2, List unverifiedRevocation, boolean c14nCrl, String outputPath, int counter, boolean timestampRevocationData, List claimedVerifiedRoles2, List verifiedRevocation22, List unverifiedRevocation2) throws Exception {
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			// Always starts with UnsignedProperties and the SignatureTimeStamp, so every subformat
			// from ES-C up carries that timestamp first.
			byte[] unsignedProperties = writeUnsignedProperties(useOnlyReferences, signatureSubformat, timestampUrl, timeStampUser, timeStampPassword, keyStore, keyStorePassword, aliasCert, canonicalize, c14nSignatureValue, counter, timestampRevocationData, claimedVerifiedRoles2, verifiedRevocation22, unverifiedRevocation2);
			// With c14nCrl the result starts with the signature value bytes and the timestamp
			// writer's result, followed by the two reference writers' results; writeXadesXL
			// timestamps this concatenation in SigAndRefsTimeStamp.
			if (c14nCrl) {
				baos.write(c14nSignatureValue);
				baos.write(unsignedProperties);
			}

			// Añadimos CompleteCertificateRefs

			byte[] refsCerts = writeCompleteCertificateRefs(claimedVerifiedRoles, outputPath, counter);
			baos.write(refsCerts);
			// Añadimos CompleteRevocationRefs

			byte[] refsRevocation = writeCompleteRevocationRefs(verifiedRevocation2, unverifiedRevocation, outputPath, counter);
			// Revocation references follow the certificate references, the same order in which
			// SigAndRefsTimeStamp lists their Ids.
			baos.write(refsRevocation);
			return baos.toByteArray();
		} catch (TSPExecutionException e) {
			log.error("Error aplicando subformato XadesC.", e);
			// Timestamp failures pass through unwrapped; all others are wrapped.
			throw e;
		} catch (Exception e) {
			log.error("Error aplicando subformato XadesC.", e);
			throw new Exception("Error aplicando subformato XadesC.", e);
		} finally {
		}
	}

	/**
	 * <p>
	 * Writes references to the complete certificate chain
	 * </p>
	 * 
	 */
	private byte[] writeCompleteCertificateRefs(List claimedVerifiedRoles, String outputPath, int counter) throws Exception {
		String[][] atributos = null;
		byte[] res = null;
		boolean storeCert = false;
		int len = 0;
		try {
			// The list must still hold at least one certificate after the signer's removal; an
			// empty list throws.
			len = claimedVerifiedRoles.size();
			if (len <= 0) {
				log.error("Error Aplicando XAdES-C, no hay certificados para a\u00f1adir.");
				throw new Exception("Error Aplicando XAdES-C, no hay certificados para a\u00f1adir.");
			}

			atributos = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			// Id "CARefs-Signature-1" for counter 1.
			atributos[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, COMPLETE_CERTIFICATE_REFS_ID.concat("-Signature-") + counter);

			res = staxManager.addStartElement(xadesPrefix, XADES_COMPLETECERTIFICATEREFS_ELEMENT, null, atributos, true, false, true, true, ALGO_ID_C14N_OMIT_COMMENTS, false);
			// Throughout, a result array of one byte or fewer from the manager is taken as a
			// canonicalization failure, and the element is continued only when the previous step
			// returned more.
			if (res.length > 1) {
				res = staxManager.addStartElement(xadesPrefix, "CertRefs", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);

				if (res.length > 1) {
					String fileUri = "#";
					X509Certificate x509Certificate = null;
					// With an outputPath each certificate is saved through
					// CryptoUtils.saveX509CertificateToFile and referenced by what it returns;
					// otherwise the URI is a fragment such as "#CertPath-Signature-1-0", matching
					// the Id writeCertificateValues gives the same certificate.
					if (outputPath != null) {
						storeCert = true;

						fileUri = outputPath;
					}
					for (int i = 0; i < len; i++) {
						x509Certificate = (X509Certificate) claimedVerifiedRoles.get(i);
						if (storeCert) {
							fileUri = CryptoUtils.saveX509CertificateToFile(x509Certificate, outputPath, true);

							atributos = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
							atributos[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_URI, null, null, fileUri);
						} else {
							atributos = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
							atributos[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_URI, null, null, fileUri.concat(certPathPrefix.concat("-Signature-" + counter + "-").concat(String.valueOf(i))));
						}

						res = staxManager.addStartElement(xadesPrefix, XADES_SIGNINGCERTIDTYPE_ELEMENT, null, atributos, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
						if (res.length > 1) {
							res = staxManager.addStartElement(xadesPrefix, XADES_SIGNINGCERTDIGEST_ELEMENT, null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
							if (res.length > 1) {

								// The digest goes into CertDigest as ds-prefixed DigestMethod and
								// DigestValue, written through the manager.
								res = writeDigestAlgAndValue(digestAlgorithm, x509Certificate.getEncoded());
								if (res.length > 1) {
									res = staxManager.addEndElement(xadesPrefix, XADES_SIGNINGCERTDIGEST_ELEMENT, true, false);
									if (res.length > 1) {
										res = staxManager.addStartElement(xadesPrefix, XADES_SIGNINGISSUERSERIAL_ELEMENT, null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
										if (res.length > 1) {
											res = writeX509IssuerSerial(x509Certificate);
											if (res.length > 1) {
												res = staxManager.addEndElement(xadesPrefix, XADES_SIGNINGISSUERSERIAL_ELEMENT, true, false);
												if (res.length > 1) {
													res = staxManager.addEndElement(xadesPrefix, XADES_SIGNINGCERTIDTYPE_ELEMENT, true, false);
												}
											} else {
												log.error("Error Canonicalizando CompleteCertificateRefs.");
												throw new Exception("Error Canonicalizando CompleteCertificateRefs.");
											}
										} else {
											log.error("Error Canonicalizando CompleteCertificateRefs.");
											throw new Exception("Error Canonicalizando CompleteCertificateRefs.");
										}
									} else {
										log.error("Error Canonicalizando CompleteCertificateRefs.");
										throw new Exception("Error Canonicalizando CompleteCertificateRefs.");
									}
								} else {
									log.error("Error Canonicalizando CompleteCertificateRefs.");
									throw new Exception("Error Canonicalizando CompleteCertificateRefs.");
								}
							} else {
								log.error("Error Canonicalizando CompleteCertificateRefs.");
								throw new Exception("Error Canonicalizando CompleteCertificateRefs.");
							}
						} else {
							log.error("Error Canonicalizando CompleteCertificateRefs.");
							throw new Exception("Error Canonicalizando CompleteCertificateRefs.");
						}
					}
					// CertRefs and CompleteCertificateRefs close only if the last certificate
					// finished with a result longer than one byte; the final result is returned
					// for writeXadesC to append.
					if (res.length > 1) {
						res = staxManager.addEndElement(xadesPrefix, "CertRefs", true, false);
						if (res.length > 1) {
							res = staxManager.addEndElement(xadesPrefix, XADES_COMPLETECERTIFICATEREFS_ELEMENT, true, false);
							if (res.length < 2) {
								log.error("Error Canonicalizando CompleteCertificateRefs.");
								throw new Exception("Error Canonicalizando CompleteCertificateRefs.");
							}
						}
					}
				}
			}
			return res;
		} catch (Exception e) {
			log.error("Error creando la estructura CompleteCertificateRefs", e);
			throw new Exception("Error creando la estructura CompleteCertificateRefs", e);
		} finally {
		}
	}

	/**
	 * <p>
	 * Write references to revocation information
	 * </p>
	 * 
	 */
	private byte[] writeCompleteRevocationRefs(List verifiedRevocation2, List unverifiedRevocation, String outputPath, int counter) throws Exception {

		String[][] atributos = null;
		String fileUri = null;
		boolean storeRev = false;
		byte[] res = null;
		byte[] refs = null;
		int iCrl = 0;

		try {
			// Debe haber información de revocación
			if (!(verifiedRevocation2.size() > 0 || unverifiedRevocation.size() > 0)) {
				log.error("Error al aplicar XAdES-C al recuperar las referencias.");
				throw new Exception("Error al aplicar XAdES-C al recuperar las referencias.");
			}

			atributos = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			// Id "RevRefs-Signature-1" for counter 1.
			atributos[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, (COMPLETE_REVOCATION_REFS_ID).concat("-Signature-").concat(String.valueOf(counter)));

			res = staxManager.addStartElement(xadesPrefix, XADES_COMPLETEREVOCATIONREFS_ELEMENT, null, atributos, true, false, true, true, ALGO_ID_C14N_OMIT_COMMENTS, false);
			// CRLRefs is written only when there are CRLs.
			if (res.length > 1 && verifiedRevocation2.size() > 0) {
				res = staxManager.addStartElement(xadesPrefix, "CRLRefs", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
				if (res.length > 1) {
					Iterator iCrls = verifiedRevocation2.iterator();
					Object crl;
					fileUri = "#";

					if (outputPath != null) {
						storeRev = true;
						fileUri = outputPath;
					}
					while (iCrls.hasNext()) {

						crl = iCrls.next();

						if (storeRev) {
							fileUri =  CryptoUtils.saveX509CRLToFile((X509CRL) crl, outputPath, true);
							res = writeCrlRef((X509CRL) crl, fileUri);
						} else {
							// Fragment URIs use iCrl, for example "#CRL-Signature-1-0"; with an
							// outputPath the saved file's location is used instead.
							res = writeCrlRef((X509CRL) crl, fileUri.concat(crlPrefix.concat("-Signature-" + counter + "-")) + iCrl);
						}
						iCrl++;
					}
					if (res.length <= 1) {
						log.error("Error al canonicalizar las referencias CRL.");
						throw new Exception("Error al canonicalizar las referencias CRL.");
					}
					res = staxManager.addEndElement(xadesPrefix, "CRLRefs", true, false);
				}
			}
			// With no CRLs, res still holds the result of the CompleteRevocationRefs start, which
			// is what this check examines.
			if (res.length <= 1) {
				log.error("Error al canonicalizar las referencias CRL.");
				throw new Exception("Error al canonicalizar las referencias CRL.");
			}
			// OCSPRefs follows CRLRefs when there are OCSP responses.
			if (unverifiedRevocation.size() > 0) {
				refs = staxManager.addStartElement(xadesPrefix, "OCSPRefs", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
				if (refs.length <= 1) {
					log.error("Error al canonicalizar las referencias OCSP.");
					throw new Exception("Error al canonicalizar las referencias OCSP.");
				}

				OCSPResp ocsp;
				Iterator iOcsps = unverifiedRevocation.iterator();
				fileUri = "#";
				if (outputPath != null) {
					storeRev = true;
					fileUri = outputPath;
				}
				while (iOcsps.hasNext()) {
					ocsp = (OCSPResp) iOcsps.next();
					if (storeRev) {
						fileUri =  CryptoUtils.saveOCSPResponseToFile(ocsp, outputPath, true);
						refs = writeOcspRef(ocsp, true, fileUri);
					} else {
						// iCrl keeps counting from the CRLs, so after two CRLs the first OCSP
						// response is "#OCSP-Signature-1-2", the same index writeRevocationValues
						// gives its Id.
						refs = writeOcspRef(ocsp, true, fileUri.concat(ocspPrefix.concat("-Signature-" + counter + "-")) + iCrl);
					}
					iCrl++;
				}
				if (refs.length <= 1) {
					log.error("Error al canonicalizar las referencias OCSP.");
					throw new Exception("Error al canonicalizar las referencias OCSP.");
				}
				if (staxManager.addEndElement(xadesPrefix, "OCSPRefs", true, false).length <= 1) {
					log.error("Error al canonicalizar las referencias OCSP.");
					throw new Exception("Error al canonicalizar las referencias OCSP.");
				}
			}
			res = staxManager.addEndElement(xadesPrefix, XADES_COMPLETEREVOCATIONREFS_ELEMENT, true, false);

			if (res.length <= 0) {
				log.error("Error al canonicalizar CompleteRevocationRefs");
				throw new Exception("Error al canonicalizar CompleteRevocationRefs");
			}
		} catch (Exception e) {
			log.error("Error en addCompleteRevocationRefs", e);
			throw new Exception("Error en addCompleteRevocationRefs", e);
		} finally {
		}
		return res;
	}

	/**
	 * <p>
	 * Write the XADES-XL elements
	 * </p>
	 * 
	 */
	private void writeXadesXL(boolean useOnlyReferences, String signatureSubformat, String timestampUrl, String timeStampUser, String timeStampPassword, byte[] keyStore, String keyStorePassword, String aliasCert, boolean canonicalize, byte[] c14nSignatureValue, List claimedVerifiedRoles, List verifiedRevocation2, List unverifiedRevocation, String outputPath, boolean c14nCrl, int counter, boolean timestampRevocationData, List claimedVerifiedRoles2, List verifiedRevocation22, List unverifiedRevocation2) throws Exception {
		byte[] res = null;
		try {
			// References first, with the SignatureTimeStamp written inside writeXadesC; res
			// carries the bytes to be timestamped next.
			res = writeXadesC(useOnlyReferences, signatureSubformat, timestampUrl, timeStampUser, timeStampPassword, keyStore, keyStorePassword, aliasCert, canonicalize, c14nSignatureValue, claimedVerifiedRoles, verifiedRevocation2, unverifiedRevocation, c14nCrl, outputPath, counter, timestampRevocationData, claimedVerifiedRoles2, verifiedRevocation22, unverifiedRevocation2);
			// Every caller here passes c14nCrl true, so the SigAndRefsTimeStamp branch is the one
			// taken.
			if (c14nCrl) {
				res = writeSigAndRefsTimestamp(useOnlyReferences, signatureSubformat, timestampUrl, timeStampUser, timeStampPassword, keyStore, keyStorePassword, aliasCert, canonicalize, res, counter, timestampRevocationData, claimedVerifiedRoles2, verifiedRevocation22, unverifiedRevocation2);
			} else {
				res = writeRefsOnlyTimestamp(useOnlyReferences, signatureSubformat, timestampUrl, timeStampUser, timeStampPassword, keyStore, keyStorePassword, aliasCert, canonicalize, res, counter, timestampRevocationData, claimedVerifiedRoles2, verifiedRevocation22, unverifiedRevocation2);
			}

			// Certificate and revocation values follow the timestamp, written with
			// canonicalization off; their results are not returned.
			res = writeCertificateValues(claimedVerifiedRoles, false, counter);
			res = writeRevocationValues(verifiedRevocation2, unverifiedRevocation, false, counter);

		} catch (TSPExecutionException e) {
			log.error("Error al aplicar XAdES-XL", e);
			throw e;
		} catch (Exception e) {
			log.error("Error al aplicar XAdES-XL", e);
			throw new Exception("Error al aplicar XAdES-XL", e);
		} finally {
		}
	}

	/**
	 * <p>
	 * Writes a timestamp only over the references
	 * </p>
	 * 
	 */
	private byte[] writeRefsOnlyTimestamp(boolean useOnlyReferences, String signatureSubformat, String timestampUrl, String timeStampUser, String timeStampPassword, byte[] keyStore, String keyStorePassword, String aliasCert, boolean canonicalize, byte[] c14nSignatureValue, int counter, boolean timestampRevocationData, List claimedVerifiedRoles, List verifiedRevocation2, List unverifiedRevocation) throws Exception {
		String[] uris = null;
		byte[] res = null;
		try {

			// References use the bare Id stems "#signatureTS", "#CARefs" and "#RevRefs", and the
			// element Id is "refsOnlyTS".
			uris = new String[3];
			uris[0] = XML_FRAGMENT_ID.concat(SIGNATURE_TIMESTAMP_ID);
			uris[1] = XML_FRAGMENT_ID.concat(COMPLETE_CERTIFICATE_REFS_ID);
			uris[2] = XML_FRAGMENT_ID.concat(COMPLETE_REVOCATION_REFS_ID);

			// storeData is false, so this token is not kept for the getters.
			res = writeTimeStampToken(XADES_REFSONLYTIMESTAMP_ELEMENT, REFSONLY_TIMESTAMP_ID, uris, true, useOnlyReferences, signatureSubformat, c14nSignatureValue, timestampUrl, timeStampUser, timeStampPassword, keyStore, keyStorePassword, aliasCert, canonicalize, counter, timestampRevocationData, claimedVerifiedRoles, verifiedRevocation2, unverifiedRevocation,false);
		} catch (Exception e) {
			log.error("Error al aplicar Timestamp en timestampRefsOnly", e);
			throw new Exception("Error al aplicar Timestamp en timestampRefsOnly", e);
		} finally {
		}
		return res;
	}

	/**
	 * <p>
	 * Writes a timestamp to references and signature
	 * </p>
	 * 
	 */
	private byte[] writeSigAndRefsTimestamp(boolean useOnlyReferences, String signatureSubformat, String timestampUrl, String timeStampUser, String timeStampPassword, byte[] keyStore, String keyStorePassword, String aliasCert, boolean canonicalize, byte[] c14nSignatureValue, int counter, boolean timestampRevocationData, List claimedVerifiedRoles, List verifiedRevocation2, List unverifiedRevocation) throws Exception {
		String[] uris = null;
		byte[] res = null;
		try {

			uris = new String[3];
			// The three fragments name the SignatureTimeStamp, CompleteCertificateRefs and
			// CompleteRevocationRefs written earlier, such as "#signatureTS-Signature-1",
			// "#CARefs-Signature-1" and "#RevRefs-Signature-1"; the token is requested over the
			// bytes passed in from writeXadesC.
			uris[0] = XML_FRAGMENT_ID.concat(SIGNATURE_TIMESTAMP_ID).concat("-Signature-").concat(String.valueOf(counter));
			uris[1] = XML_FRAGMENT_ID.concat(COMPLETE_CERTIFICATE_REFS_ID).concat("-Signature-").concat(String.valueOf(counter));
			uris[2] = XML_FRAGMENT_ID.concat(COMPLETE_REVOCATION_REFS_ID).concat("-Signature-").concat(String.valueOf(counter));

			// Element Id "sigAndRefsTS-Signature-1" for counter 1; storeData is false here.
			res = writeTimeStampToken(XADES_SIGANDREFSTIMESTAMP_ELEMENT, SIGANDREFS_TIMESTAMP_ID.concat("-Signature-").concat(String.valueOf(counter)), uris, true, useOnlyReferences, signatureSubformat, c14nSignatureValue, timestampUrl, timeStampUser, timeStampPassword, keyStore, keyStorePassword, aliasCert, canonicalize, counter, timestampRevocationData, claimedVerifiedRoles, verifiedRevocation2, unverifiedRevocation,false);
		} catch (TSPExecutionException e) {
			log.error("Error en timestampSigAndRefs", e);
			throw e;
		} catch (Exception e) {
			log.error("Error al aplicar Timestamp en timestampSigAndRefs", e);
			throw new Exception("Error al aplicar Timestamp en timestampSigAndRef", e);
		} finally {
		}
		return res;
	}

	/**
	 * <p>
	 * Writes certificate chain
	 * </p>
	 * 
	 */
	private byte[] writeCertificateValues(List claimedVerifiedRoles, boolean c14nCrl, int counter) throws Exception {
		String[][] atributos = null;
		int certs = 0;
		byte[] res = null;
		try {

			atributos = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			atributos[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, (CERTIFICATE_VALUES_ID).concat("-Signature-").concat(String.valueOf(counter)));

			// Canonicalization is off for CertificateValues and each EncapsulatedX509Certificate,
			// so their result lengths are not checked.
			res = staxManager.addStartElement(xadesPrefix, "CertificateValues", null, atributos, false, false, true, true, ALGO_ID_C14N_OMIT_COMMENTS, false);
			certs = claimedVerifiedRoles.size();

			for (int i = 0; i < certs; i++) {
				// The i-th certificate gets Id "CertPath-Signature-<counter>-i", matching the URI
				// writeCompleteCertificateRefs wrote for it when no outputPath was given.
				res = writeEncapsulatedCertificate((X509Certificate) claimedVerifiedRoles.get(i), certPathPrefix.concat("-Signature-" + counter + "-") + i, false);
			}
			res = staxManager.addEndElement(xadesPrefix, "CertificateValues", false, false);
		} catch (Exception e) {
			log.error("Error en addCertificateValues", e);
			throw new Exception("Error en addCertificateValues", e);
		} finally {
		}
		return res;
	}

	/**
	 * <p>
	 * Writes revocation information
	 * </p>
	 * 
	 */
	private byte[] writeRevocationValues(List verifiedRevocation2, List unverifiedRevocation, boolean c14nCrl, int counter) throws Exception {
		String[][] atributos = null;
		byte[] res = null;
		int iCrl = 0;
		try {
			// Debe haber información de revocación
			if (!(verifiedRevocation2.size() > 0 || unverifiedRevocation.size() > 0)) {
				log.error("Error al aplicar XAdES-C al recuperar las referencias.");
				throw new Exception("Error al aplicar XAdES-C al recuperar las referencias.");
			}

			atributos = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			atributos[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, (REVOCATION_VALUES_ID).concat("-Signature-").concat(String.valueOf(counter)));

			res = staxManager.addStartElement(xadesPrefix, "RevocationValues", null, atributos, false, false, true, true, ALGO_ID_C14N_OMIT_COMMENTS, false);
			// CRLValues then OCSPValues, each only when its list is non-empty.
			if (verifiedRevocation2.size() > 0) {
				res = staxManager.addStartElement(xadesPrefix, "CRLValues", null, null, false, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
				Iterator iCrls = verifiedRevocation2.iterator();
				while (iCrls.hasNext()) {
					// Ids reuse the shared iCrl index, so they line up with the fragment
					// references from writeCompleteRevocationRefs.
					res = writeEncapsulatedCrl(((X509CRL) iCrls.next()).getEncoded(), crlPrefix.concat("-Signature-" + counter + "-") + iCrl, null, false);
					iCrl++;
				}
				res = staxManager.addEndElement(xadesPrefix, "CRLValues", false, false);
			}
			if (unverifiedRevocation.size() > 0) {
				res = staxManager.addStartElement(xadesPrefix, "OCSPValues", null, null, false, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
				Iterator iOcsps = unverifiedRevocation.iterator();
				while (iOcsps.hasNext()) {
					res = writeEncapsulatedOcsp(((OCSPResp) iOcsps.next()).getEncoded(), ocspPrefix.concat("-Signature-" + counter + "-") + iCrl, null, false);
					iCrl++;
				}
				res = staxManager.addEndElement(xadesPrefix, "OCSPValues", false, false);
			}

			res = staxManager.addEndElement(xadesPrefix, "RevocationValues", false, false);
			if (res.length < 2) {

			}
		} catch (Exception e) {
			log.error("Error en addRevocationValues", e);
			throw new Exception("Error en addRevocationValues", e);
		} finally {
		}
		return res;
	}

	/**
	 * <p>
	 * Writes XmlDsig XadesToolbox.DigestMethod and DigestAlgAndValue
	 * </p>
	 * 
	 */
	private byte[] writeDigestAlgAndValue(String digestAlgorithm, byte[] content) throws Exception {
		String[][] atributos = null;
		String digestString = null;
		byte[] res = null;
		Base64Improved base64 = new Base64Improved();
		try {

			atributos = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			// The Algorithm attribute carries the digestAlgorithm argument.
			atributos[0] = XmlStreamUtils.getAttribute(null, "Algorithm", null, null, digestAlgorithm);

			// Each step canonicalizes as it writes, and a result of one byte or fewer aborts with
			// an exception.
			res = staxManager.addStartElement(XMLDSIG_PREFIX, "DigestMethod", null, atributos, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
			if (res.length <= 1) {
				log.error("Error Canonicalizando nodo DigestAlgAndValueType.");
				throw new Exception("Error Canonicalizando nodo DigestAlgAndValueType.");
			} else {
				res = staxManager.addEndElement(XMLDSIG_PREFIX, "DigestMethod", true, false);
				if (res.length <= 1) {
					log.error("Error Canonicalizando nodo DigestAlgAndValueType.");
					throw new Exception("Error Canonicalizando nodo DigestAlgAndValueType.");
				} else {
					res = staxManager.addStartElement(XMLDSIG_PREFIX, "DigestValue", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
					if (res.length <= 1) {
						log.error("Error Canonicalizando nodo DigestAlgAndValueType.");
						throw new Exception("Error Canonicalizando nodo DigestAlgAndValueType.");
					} else {
						// The value is the SHA-1 hash of content, Base64-encoded; any platform
						// line separator in the encoding is stripped so the value is a single
						// line.
						digestString = new String(base64.encodeToBase64(CryptoUtils.digest(content, "SHA-1")));
						digestString = digestString.replaceAll(System.getProperty("line.separator"), "");
						res = staxManager.addCharactersElement(digestString, true, false);
						if (res.length <= 1) {
							log.error("Error Canonicalizando nodo DigestAlgAndValueType.");
							throw new Exception("Error Canonicalizando nodo DigestAlgAndValueType.");
						} else {
							res = staxManager.addEndElement(XMLDSIG_PREFIX, "DigestValue", true, false);
							if (res.length < 2) {
								log.error("Error Canonicalizando nodo DigestAlgAndValueType.");
								throw new Exception("Error Canonicalizando nodo DigestAlgAndValueType.");
							}
						}
					}
				}
			}
		} catch (Exception e) {
			log.error("Error en createDigestAlgAndValueType", e);
			throw new Exception("Error en createDigestAlgAndValueType", e);
		} finally {
		}
		// Returns the result of the DigestValue end, which callers check for a length above 1.
		return res;
	}

	/**
	 * <p>
	 * Write the DigestValue for the DigestMethod
	 * </p>
	 * 
	 */
	private void writeDigestMethodAndValue(DigestDefinition dd, StringBuilder stringBuilder) throws Exception {

		String[][] atributos = null;
		String role = null;
		QName qname;

		try {
			// The algorithm URI comes from the DigestDefinition in its "xmldsig" form and the
			// value from getDigestValue, both already computed; this method only writes them to
			// both sinks.
			role = dd.getAlgorithm("xmldsig");
			atributos = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			atributos[0] = XmlStreamUtils.getAttribute(null, "Algorithm", null, null, role);
			qname = new QName(XMLDSIG_NS, "DigestMethod", XMLDSIG_PREFIX);
			canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, XMLDSIG_PREFIX, null, atributos, (String) null, null);
			XmlStreamUtils.createStartElement(XMLDSIG_PREFIX, "DigestMethod", null, atributos, stringBuilder);
			qname = new QName(XMLDSIG_NS, "DigestMethod", XMLDSIG_PREFIX);
			canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, XMLDSIG_PREFIX, null, null, (String) null, null);
			XmlStreamUtils.createEndElement(XMLDSIG_PREFIX, "DigestMethod", stringBuilder);

			qname = new QName(XMLDSIG_NS, "DigestValue", XMLDSIG_PREFIX);
			canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, XMLDSIG_PREFIX, null, null, (String) null, null);
			XmlStreamUtils.createStartElement(XMLDSIG_PREFIX, "DigestValue", null, null, stringBuilder);
			role = dd.getDigestValue();
			qname = new QName(XMLDSIG_NS, "DigestValue", XMLDSIG_PREFIX);
			canonicalizer.accept(XMLEvent.CHARACTERS, null, null, qname, XMLDSIG_PREFIX, null, null, role, null);
			XmlStreamUtils.createTextCharacters(role, XmlStreamUtils.DEFAULT_ENCODING, stringBuilder);

			qname = new QName(XMLDSIG_NS, "DigestValue", XMLDSIG_PREFIX);
			canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, XMLDSIG_PREFIX, null, null, (String) null, null);
			XmlStreamUtils.createEndElement(XMLDSIG_PREFIX, "DigestValue", stringBuilder);
		} catch (Exception e) {
			log.error("Error en createDigestAlgAndValueType", e);
			throw new Exception("Error en createDigestAlgAndValueType", e);
		} finally {
		}
	}

	/**
	 * <p>
	 * Write the DocumentRefencesElement
	 * </p>
	 * 
	 */
	private void writeDocumentationReferences(String[] uris, StringBuilder stringBuilder) throws Exception {
		String role = null;
		QName qname;
		try {
			// Each URI becomes one DocumentationReference, in array order, with no emptiness
			// check; uris must be non-null.
			for (int i = 0; i < uris.length; i++) {
				qname = new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, xadesPrefix);
				canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
				XmlStreamUtils.createStartElement(xadesPrefix, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, null, null, stringBuilder);
				role = uris[i];
				qname = new QName(XMLDSIG_NS, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, xadesPrefix);
				canonicalizer.accept(XMLEvent.CHARACTERS, null, null, qname, xadesPrefix, null, null, role, null);
				XmlStreamUtils.createTextCharacters(role, XmlStreamUtils.DEFAULT_ENCODING, stringBuilder);
				qname = new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, xadesPrefix);
				canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, xadesPrefix, null, null, role, null);
				XmlStreamUtils.createEndElement(xadesPrefix, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, stringBuilder);
			}
		} catch (Exception e) {
			log.error("Error en createDocumentReferencesValueType", e);
			throw new Exception("Error en createDocumentReferencesValueType", e);
		} finally {
		}
	}

	/**
	 * <p>
	 * Writes XmlDsig X509IssureSerial type
	 * </p>
	 * 
	 */
	private byte[] writeX509IssuerSerial(X509Certificate x509Certificate) throws Exception {
		byte[] res = null;
		try {

			res = staxManager.addStartElement(XMLDSIG_PREFIX, XMLDSIG_X509ISSUERNNAME, null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
			if (res.length <= 1) {
				log.error("Error Canonicalizando nodo X509IssuerSerialType.");
				throw new Exception("Error Canonicalizando nodo X509IssuerSerialType.");
			} else {
				// Issuer name in RFC 2253 form, as X500Principal.getName("RFC2253") renders it.
				res = staxManager.addCharactersElement(x509Certificate.getIssuerX500Principal().getName("RFC2253"), true, false);
				if (res.length <= 1) {
					log.error("Error Canonicalizando nodo X509IssuerSerialType.");
					throw new Exception("Error Canonicalizando nodo X509IssuerSerialType.");
				} else {
					res = staxManager.addEndElement(XMLDSIG_PREFIX, XMLDSIG_X509ISSUERNNAME, true, false);
					if (res.length <= 1) {
						log.error("Error Canonicalizando nodo X509IssuerSerialType.");
						throw new Exception("Error Canonicalizando nodo X509IssuerSerialType.");
					} else {
						res = staxManager.addStartElement(XMLDSIG_PREFIX, XMLDSIG_X509SERIALNUMBER, null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
						if (res.length <= 1) {
							log.error("Error Canonicalizando nodo X509IssuerSerialType.");
							throw new Exception("Error Canonicalizando nodo X509IssuerSerialType.");
						} else {
							// The serial number is written in decimal, so a serial of hex 1F
							// appears as "31".
							res = staxManager.addCharactersElement(x509Certificate.getSerialNumber().toString(), true, false);
							if (res.length > 1) {
								res = staxManager.addEndElement(XMLDSIG_PREFIX, XMLDSIG_X509SERIALNUMBER, true, false);

								if (res.length < 2) {
									log.error("Error Canonicalizando nodo X509IssuerSerialType.");
									throw new Exception("Error Canonicalizando nodo X509IssuerSerialType.");
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			log.error("Error en createX509IssuerSerialType", e);
			throw new Exception("Error en createX509IssuerSerialType", e);
		} finally {
		}
		return res;
	}

	/**
	 * <p>
	 * Writes the X509IssureSerial element
	 * </p>
	 * 
	 */
	private byte[] writeX509IssuerSerialElement(X509Certificate x509Certificate, StringBuilder stringBuilder) throws Exception {
		QName qname;
		String role = null;
		try {

			qname = new QName(XMLDSIG_NS, XMLDSIG_X509ISSUERNNAME, XMLDSIG_PREFIX);
			canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, XMLDSIG_PREFIX, null, null, (String) null, null);
			XmlStreamUtils.createStartElement(XMLDSIG_PREFIX, XMLDSIG_X509ISSUERNNAME, null, null, stringBuilder);
			// Same issuer and decimal serial as writeX509IssuerSerial, but written to the
			// canonicalizer and the text instead of through the manager; the method always returns
			// null.
			role = x509Certificate.getIssuerX500Principal().getName("RFC2253");
			qname = new QName(XMLDSIG_NS, XMLDSIG_X509ISSUERNNAME, XMLDSIG_PREFIX);
			canonicalizer.accept(XMLEvent.CHARACTERS, null, null, qname, XMLDSIG_PREFIX, null, null, role, null);
			XmlStreamUtils.createTextCharacters(role, XmlStreamUtils.DEFAULT_ENCODING, stringBuilder);
			qname = new QName(XMLDSIG_NS, XMLDSIG_X509ISSUERNNAME, XMLDSIG_PREFIX);
			canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, XMLDSIG_PREFIX, null, null, (String) null, null);
			XmlStreamUtils.createEndElement(XMLDSIG_PREFIX, XMLDSIG_X509ISSUERNNAME, stringBuilder);
			qname = new QName(XMLDSIG_NS, XMLDSIG_X509SERIALNUMBER, XMLDSIG_PREFIX);
			canonicalizer.accept(XMLEvent.START_ELEMENT, null, null, qname, XMLDSIG_PREFIX, null, null, (String) null, null);
			XmlStreamUtils.createStartElement(XMLDSIG_PREFIX, XMLDSIG_X509SERIALNUMBER, null, null, stringBuilder);
			role = x509Certificate.getSerialNumber().toString();
			qname = new QName(XMLDSIG_NS, XMLDSIG_X509SERIALNUMBER, XMLDSIG_PREFIX);
			canonicalizer.accept(XMLEvent.CHARACTERS, null, null, qname, XMLDSIG_PREFIX, null, null, role, null);
			XmlStreamUtils.createTextCharacters(role, XmlStreamUtils.DEFAULT_ENCODING, stringBuilder);
			qname = new QName(XMLDSIG_NS, XMLDSIG_X509SERIALNUMBER, XMLDSIG_PREFIX);
			canonicalizer.accept(XMLEvent.END_ELEMENT, null, null, qname, XMLDSIG_PREFIX, null, null, (String) null, null);
			XmlStreamUtils.createEndElement(XMLDSIG_PREFIX , XMLDSIG_X509SERIALNUMBER, stringBuilder);
		} catch (Exception e) {
			log.error("Error en createX509IssuerSerialType", e);
			throw new Exception("Error en createX509IssuerSerialType", e);
		} finally {
		}
		return null;
	}

	/**
	 * <p>
	 * Writes CRLRef elements
	 * </p>
	 * 
	 */
	private byte[] writeCrlRef(X509CRL crl, String uri) throws Exception {
		String[][] atributos = null;
		byte[] res = null;
		String cadAux;
		// OID de la extensión CRLNumber
		String oidcrl = "2.5.29.20";
		try {
			// CRLRef holds DigestAlgAndValue over the CRL's DER encoding, then CRLIdentifier with
			// the optional URI, Issuer, IssueTime and Number.
			res = staxManager.addStartElement(xadesPrefix, "CRLRef", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
			if (res.length <= 1) {
				log.error("Error Canonicalizando nodo CRLIdentifierType.");
				throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
			} else {
				res = staxManager.addStartElement(xadesPrefix, "DigestAlgAndValue", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
				if (res.length <= 1) {
					log.error("Error Canonicalizando nodo CRLIdentifierType.");
					throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
				} else {
					res = writeDigestAlgAndValue(digestAlgorithm, crl.getEncoded());
					if (res.length <= 1) {
						log.error("Error Canonicalizando nodo CRLIdentifierType.");
						throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
					} else {
						res = staxManager.addEndElement(xadesPrefix, "DigestAlgAndValue", true, false);

						if (res.length <= 1) {
							log.error("Error Canonicalizando nodo CRLIdentifierType.");
							throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
						} else {

							// The URI attribute is omitted for a null or empty uri.
							if (uri != null && !uri.equals("")) {
								atributos = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
								atributos[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_URI, null, null, uri);
							}

							staxManager.addStartElement(xadesPrefix, "CRLIdentifier", null, atributos, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
							res = staxManager.addStartElement(xadesPrefix, "Issuer", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
							if (res.length <= 1) {
								log.error("Error Canonicalizando nodo CRLIdentifierType.");
								throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
							} else {
								res = staxManager.addCharactersElement(crl.getIssuerX500Principal().getName("RFC2253"), true, false);
								if (res.length <= 1) {
									log.error("Error Canonicalizando nodo CRLIdentifierType.");
									throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
								} else {
									res = staxManager.addEndElement(xadesPrefix, "Issuer", true, false);
									if (res.length <= 1) {
										log.error("Error Canonicalizando nodo CRLIdentifierType.");
										throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
									} else {
										res = staxManager.addStartElement(xadesPrefix, "IssueTime", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);

										if (res.length <= 1) {
											log.error("Error Canonicalizando nodo CRLIdentifierType.");
											throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
										} else {
											// IssueTime is the CRL's thisUpdate, formatted by
											// getXSDDateTime.
											res = staxManager.addCharactersElement(XmlStreamUtils.getXSDDateTime(crl.getThisUpdate()), true, false);

											if (res.length <= 1) {
												log.error("Error Canonicalizando nodo CRLIdentifierType.");
												throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
											} else {
												res = staxManager.addEndElement(xadesPrefix, "IssueTime", true, false);
												if (res.length <= 1) {
													log.error("Error Canonicalizando nodo CRLIdentifierType.");
													throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
												} else {
													res = staxManager.addStartElement(xadesPrefix, "Number", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);

													if (res.length <= 1) {
														log.error("Error Canonicalizando nodo CRLIdentifierType.");
														throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
													} else {
														// getExtensionValue returns the extension still
														// DER-wrapped, and null when the CRL lacks it;
														// DERToolbox unwraps it and the first octet value
														// must be a BigInteger, which is written in decimal.
														Vector octet = DERToolbox.getOctetValues(DERToolbox.getDERObjectExtension(crl.getExtensionValue(oidcrl)));
														cadAux = ((BigInteger) octet.get(0)).toString();
														res = staxManager.addCharactersElement(cadAux, true, false);
														if (res.length <= 1) {
															log.error("Error Canonicalizando nodo CRLIdentifierType.");
															throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
														} else {
															res = staxManager.addEndElement(xadesPrefix, "Number", true, false);
															if (res.length <= 1) {
																log.error("Error Canonicalizando nodo CRLIdentifierType.");
																throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
															}
														}
													}
													if (res.length <= 1) {
														log.error("Error Canonicalizando nodo CRLIdentifierType.");
														throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
													} else {
														res = staxManager.addEndElement(xadesPrefix, "CRLIdentifier", true, false);
														if (res.length <= 1) {
															log.error("Error Canonicalizando nodo CRLIdentifierType.");
															throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
														} else {
															res = staxManager.addEndElement(xadesPrefix, "CRLRef", true, false);
															if (res.length < 2) {
																log.error("Error Canonicalizando nodo CRLIdentifierType.");
																throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			log.error("Error en createCRLRefType", e);
			throw new Exception("Error en createCRLRefType", e);
		} finally {
		}
		return res;
	}

	/**
	 * <p>
	 * Write OCSPRef elements
	 * </p>
	 * 
	 */
	private byte[] writeOcspRef(OCSPResp ocsp, boolean c14nCrl, String uri) throws Exception {
		String[][] atributos = null;
		byte[] res = null;
		try {
			// OCSPRef holds OCSPIdentifier, with the optional URI, ResponderID and ProducedAt,
			// followed by DigestAlgAndValue over the whole encoded response.
			res = staxManager.addStartElement(xadesPrefix, "OCSPRef", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);

			if (res.length <= 1) {
				log.error("Error Canonicalizando nodo OCSPRefType.");
				throw new Exception("Error Canonicalizando nodo OCSPRefType.");
			} else {
				if (uri != null && !uri.equals("")) {
					atributos = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
					atributos[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_URI, null, null, uri);
				}
				res = staxManager.addStartElement(xadesPrefix, "OCSPIdentifier", null, atributos, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
				if (res.length <= 1) {
					log.error("Error Canonicalizando nodo OCSPRefType.");
					throw new Exception("Error Canonicalizando nodo OCSPRefType.");
				} else {
					res = staxManager.addStartElement(xadesPrefix, "ResponderID", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
					if (res.length <= 1) {
						log.error("Error Canonicalizando nodo OCSPRefType.");
						throw new Exception("Error Canonicalizando nodo OCSPRefType.");
					} else {
						// A responder identified by name goes in ByName; one identified by key ([2])
						// holds an OCTET STRING, whose key hash goes in ByKey as Base64. The
						// response must hold a BasicOCSPResp.
						DERTaggedObject obj = (DERTaggedObject) ((BasicOCSPResp) ocsp.getResponseObject()).getResponderId().toASN1Object().toASN1Primitive();
						String responderElement = obj.getTagNo() == 2 ? "ByKey" : "ByName";
						res = staxManager.addStartElement(xadesPrefix, responderElement, null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
						if (res.length <= 1) {
							log.error("Error Canonicalizando nodo OCSPRefType.");
							throw new Exception("Error Canonicalizando nodo OCSPRefType.");
						} else {
							ASN1Primitive aux = obj.getObject();
							String responder = obj.getTagNo() == 2
									? java.util.Base64.getEncoder().encodeToString(ASN1OctetString.getInstance(aux).getOctets())
									: new X500Principal(aux.getEncoded()).getName("RFC2253");
							res = staxManager.addCharactersElement(responder, true, false);
							if (res.length <= 1) {
								log.error("Error Canonicalizando nodo OCSPRefType.");
								throw new Exception("Error Canonicalizando nodo OCSPRefType.");
							} else {
								res = staxManager.addEndElement(xadesPrefix, responderElement, true, false);
								if (res.length <= 1) {
									log.error("Error Canonicalizando nodo OCSPRefType.");
									throw new Exception("Error Canonicalizando nodo OCSPRefType.");
								} else {
									res = staxManager.addEndElement(xadesPrefix, "ResponderID", true, false);
									if (res.length <= 1) {
										log.error("Error Canonicalizando nodo OCSPRefType.");
										throw new Exception("Error Canonicalizando nodo OCSPRefType.");
									} else {
										res = staxManager.addStartElement(xadesPrefix, "ProducedAt", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);

										if (res.length <= 1) {
											log.error("Error Canonicalizando nodo OCSPRefType.");
											throw new Exception("Error Canonicalizando nodo OCSPRefType.");
										} else {
											// ProducedAt comes from the BasicOCSPResp, formatted
											// by getXSDDateTime.
											res = staxManager.addCharactersElement(XmlStreamUtils.getXSDDateTime(((BasicOCSPResp) ocsp.getResponseObject()).getProducedAt()), true, false);
											if (res.length <= 1) {
												log.error("Error Canonicalizando nodo OCSPRefType.");
												throw new Exception("Error Canonicalizando nodo OCSPRefType.");
											} else {
												res = staxManager.addEndElement(xadesPrefix, "ProducedAt", true, false);
												if (res.length <= 1) {
													log.error("Error Canonicalizando nodo OCSPRefType.");
													throw new Exception("Error Canonicalizando nodo OCSPRefType.");
												} else {
													res = staxManager.addEndElement(xadesPrefix, "OCSPIdentifier", true, false);
													if (res.length <= 1) {
														log.error("Error Canonicalizando nodo OCSPRefType.");
														throw new Exception("Error Canonicalizando nodo OCSPRefType.");
													} else {
														res = staxManager.addStartElement(xadesPrefix, "DigestAlgAndValue", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);

														if (res.length <= 1) {
															log.error("Error Canonicalizando nodo OCSPRefType.");
															throw new Exception("Error Canonicalizando nodo OCSPRefType.");
														} else {
															// The digest covers ocsp.getEncoded(), the full
															// response rather than only its basic part.
															res = writeDigestAlgAndValue(digestAlgorithm, ocsp.getEncoded());
															if (res.length <= 1) {
																log.error("Error Canonicalizando nodo OCSPRefType.");
																throw new Exception("Error Canonicalizando nodo OCSPRefType.");
															} else {
																res = staxManager.addEndElement(xadesPrefix, "DigestAlgAndValue", true, false);
																if (res.length <= 1) {
																	log.error("Error Canonicalizando nodo OCSPRefType.");
																	throw new Exception("Error Canonicalizando nodo OCSPRefType.");
																} else {
																	res = staxManager.addEndElement(xadesPrefix, "OCSPRef", true, false);
																	if (res.length < 2) {

																		throw new Exception("Error Canonicalizando nodo OCSPRefType.");
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			log.error("Error en createOCSPRefType", e);
			throw new Exception("createOCSPRefType", e);
		} finally {
		}
		return res;
	}

	/**
	 * Requests a timestamp token over c14nSignatureValue and writes it as name holding
	 * EncapsulatedTimeStamp; the element name, its Id and storeData vary by caller.
	 */
	private byte[] writeTimeStampToken(String name, String idAttributeValue, String[] uris, boolean c14n, boolean useOnlyReferences, String encoding, byte[] c14nSignatureValue, String timestampUrl, String timeStampUser, String timeStampPassword, byte[] keyStore, String keyStorePassword, String aliasCert, boolean canonicalize, int counter, boolean timestampRevocationData, List claimedVerifiedRoles, List verifiedRevocation2, List unverifiedRevocation, boolean storeData) throws Exception {
		String[][] atributos = null;
		TSPGenerator tst = null;
		byte[] TSTBytes = null;
		byte[] res = null;
		Base64Improved base64Improved = new Base64Improved();
		try {
			//Generamos el TST
			if (keyStore != null) {
				tst = new TSPGenerator(timestampUrl, keyStore, timeStampPassword, keyStorePassword, aliasCert, canonicalize);
			} else {
				tst = new TSPGenerator(timestampUrl, timeStampUser, timeStampPassword, canonicalize);
			}

			// A null token writes nothing and returns a one-byte array holding -1, which the
			// length checks elsewhere read as failure.
			if ((TSTBytes = tst.generateDigesting(c14nSignatureValue)) != null) {
				// Guardamos informacion del TimeStamp para su posterior verificacion
				if (storeData) {
					signatureTimeStampToken = TSTBytes;
					signatureTimeStampDate = tst.getTimeStampDate();
				}
				// Status data from the timestamp authority is merged into the certificate and
				// revocation lists through EVerify.addValidationData only when both flags are set
				// and the status and certificate list both exist.
				if (canonicalize && timestampRevocationData) {
					CertificateStatusResponse csr = tst.getCertificateStatusResponse();

					if (csr != null && claimedVerifiedRoles != null) {
						EVerify.addValidationData(csr, claimedVerifiedRoles, verifiedRevocation2, unverifiedRevocation);
					} else {
						log.error("Error, informacion de revocacion es nula");
					}
				}

				// Preparamos y añadimos el elemento padre del TST
				atributos = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
				atributos[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, (idAttributeValue));

				// The wrapper element gets idAttributeValue as its Id.
				res = staxManager.addStartElement(xadesPrefix, name, null, atributos, true, false, true, true, ALGO_ID_C14N_OMIT_COMMENTS, false);
				if (res.length > 1) {
					atributos = null;
					// Attributes of EncapsulatedTimeStamp depend on the two inputs; every caller
					// here passes useOnlyReferences true and a null encoding, so tokens get Ids
					// like "TimeStampToken-id-1-Signature-1", and ES-XL on a fresh instance gives
					// its second token "TimeStampToken-id-2-Signature-1".
					if (useOnlyReferences && encoding == null) {
						atributos = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
						atributos[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, ENCAPSULATED_TIMESTAMP_ID.concat(String.valueOf(timeStampTokenCounter)).concat("-Signature-").concat(String.valueOf(counter)));
						timeStampTokenCounter++;
					} else if (!useOnlyReferences && encoding != null) {
						atributos = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
						atributos[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ENCODING, null, null, encoding);
					} else if (useOnlyReferences && encoding != null) {
						atributos = new String[2][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
						atributos[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ENCODING, null, null, encoding);
						atributos[1] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, ENCAPSULATED_TIMESTAMP_ID.concat(String.valueOf(timeStampTokenCounter)));
						timeStampTokenCounter++;
					}

					res = staxManager.addStartElement(xadesPrefix, "EncapsulatedTimeStamp", null, atributos, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
					if (res.length > 1) {
						// The raw token bytes are Base64-encoded as the element text.
						res = staxManager.addCharactersElement(new String(base64Improved.encodeToBase64(TSTBytes)), true, false);
						if (res.length > 1) {
							res = staxManager.addEndElement(xadesPrefix, "EncapsulatedTimeStamp", true, false);

							if (res.length > 1) {
								res = staxManager.addEndElement(xadesPrefix, name, true, false);
								if (res.length < 2) {
									log.error("Error Canonicalizando nodo XadesTimeStamp.");
									throw new Exception("Error Canonicalizando nodo XadesTimeStamp.");
								}
							}
						}
					}
				}
			} else {
				res = new byte[1];
				res[0] = -1;
			}
		} catch (TSPExecutionException e) {
			log.error("Error en createXadesTimeStampType", e);
			throw e;
		} catch (Exception e) {
			log.error("Error en createXadesTimeStampType", e);
			throw new Exception("Error en createXadesTimeStampType", e);
		} finally {
		}
		return res;
	}

	/**
	 * <p>
	 * Writes an EncapsuldateX509Certificate element
	 * </p>
	 * 
	 */
	private byte[] writeEncapsulatedCertificate(X509Certificate certificate, String idAttributeValue, boolean c14n) throws Exception {
		String[][] atributos = null;
		String encoded = null;
		byte[] res = null;
		Base64Improved base64Improved = new Base64Improved();

		try {

			atributos = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			atributos[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, (idAttributeValue));

			res = staxManager.addStartElement(xadesPrefix, "EncapsulatedX509Certificate", null, atributos, c14n, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);

			// With c14n false the result length is ignored and every step runs; with c14n true a
			// result of one byte or fewer stops the element, and an end of fewer than two bytes
			// throws.
			if (res.length > 1 || !c14n) {
				// The text is the Base64 form of the certificate's DER encoding.
				encoded = new String(base64Improved.encodeToBase64(certificate.getEncoded()));
				res = staxManager.addCharactersElement(encoded, c14n, false);

				if (res.length > 1 || !c14n) {
					res = staxManager.addEndElement(xadesPrefix, "EncapsulatedX509Certificate", c14n, false);
					if (res.length < 2 && c14n) {
						log.error("Error Canonicalizando nodo EncapsulatedX509Certificate");
						throw new Exception("Error Canonicalizando nodo EncapsulatedX509Certificate.");
					}
				}
			}
		} catch (Exception e) {
			log.error("Error en createEncapsulatedX509Certificate", e);
			throw new Exception("Error en createEncapsulatedX509Certificate", e);
		} finally {
		}
		return res;
	}

	/**
	 * <p>
	 * Writes EncapsulatedCrlValues
	 * </p>
	 * 
	 */
	private byte[] writeEncapsulatedCrl(byte[] crlBytes, String idAttributeValue, String localpath, boolean c14n) throws Exception {
		String[][] atributos = null;
		String encodedCrl = null;
		byte[] res = null;
		Base64Improved base64Improved = new Base64Improved();
		try {
			atributos = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			atributos[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, (idAttributeValue));

			res = staxManager.addStartElement(xadesPrefix, "EncapsulatedCRLValue", null, atributos, c14n, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
			// Length checks apply only when c14n is true; writeRevocationValues passes false.
			if (res.length <= 1 && c14n) {
				log.error("Error Canonicalizando nodo EncapsulatedCRLValue.");
				throw new Exception("Error Canonicalizando nodo EncapsulatedCRLValue.");
			}

			encodedCrl = new String(base64Improved.encodeToBase64(crlBytes));
			res = staxManager.addCharactersElement(encodedCrl, c14n, false);
			if (res.length <= 1 && c14n) {
				log.error("Error Canonicalizando nodo EncapsulatedCRLValue.");
				throw new Exception("Error Canonicalizando nodo EncapsulatedCRLValue.");
			}

			res = staxManager.addEndElement(xadesPrefix, "EncapsulatedCRLValue", c14n, false);
			if (res.length < 2 && c14n) {
				log.error("Error Canonicalizando nodo EncapsulatedCRLValue.");
				throw new Exception("Error Canonicalizando nodo EncapsulatedCRLValue.");
			}
		} catch (Exception e) {
			log.error("Error en createEncapsulatedCRLValue", e);
			throw new Exception("Error en createEncapsulatedCRLValue", e);
		} finally {
		}
		return res;
	}

	/**
	 * Mirrors writeEncapsulatedCrl for an OCSP response's encoded bytes.
	 */
	private byte[] writeEncapsulatedOcsp(byte[] ocspBytes, String idAttributeValue, String localpath, boolean c14n) throws Exception {
		String[][] atributos = null;
		String encodedOcsp = null;
		byte[] res = null;
		Base64Improved base64Improved = new Base64Improved();
		try {
			atributos = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			atributos[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, (idAttributeValue));

			res = staxManager.addStartElement(xadesPrefix, "EncapsulatedOCSPValue", null, atributos, c14n, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
			if (res.length <= 1 && c14n) {
				log.error("Error Canonicalizando nodo EncapsulatedOCSPValue.");
				throw new Exception("Error Canonicalizando nodo EncapsulatedOCSPValue.");
			}

			encodedOcsp = new String(base64Improved.encodeToBase64(ocspBytes));
			res = staxManager.addCharactersElement(encodedOcsp, c14n, false);
			if (res.length <= 1 && c14n) {
				log.error("Error Canonicalizando nodo EncapsulatedOCSPValue.");
				throw new Exception("Error Canonicalizando nodo EncapsulatedOCSPValue.");
			}

			res = staxManager.addEndElement(xadesPrefix, "EncapsulatedOCSPValue", c14n, false);
			if (res.length < 2 && c14n) {
				log.error("Error Canonicalizando nodo EncapsulatedOCSPValue.");
				throw new Exception("Error Canonicalizando nodo EncapsulatedOCSPValue.");
			}
		} catch (Exception e) {
			log.error("Error en createEncapsulatedOCSPValue", e);
			throw new Exception("Error en createEncapsulatedOCSPValue", e);
		} finally {
		}
		return res;
	}



	@Override
	public String getDestinationPath() {
		return destinationPath;
	}

	@Override
	public void setDestinationPath(String destinationPath) {
		// The manager receives the same path when present; without a manager only this field
		// changes.
		this.destinationPath = destinationPath;
		if (staxManager != null) {
			staxManager.setDestinationPath(destinationPath);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Drops the canonicalizer and its buffer after the superclass finalizer has run.
		super.finalize();
		canonicalizer = null;
		canonicalizedBuffer = null;
	}


	@Override
	public byte[] getSignatureTimeStamp() {
		// Null until a signature timestamp has been obtained during applySubformats.
		return signatureTimeStampToken;
	}

	@Override
	public Date getSignatureTimeStampDate() {
		return signatureTimeStampDate;
	}
}
