/*
 * Builds the XAdES qualifying properties in two passes. The signed pass (applySignedFormats,
 * buildSignedFormats, addXadesBes and the add helpers) sends each element below
 * QualifyingProperties two ways: as an event to the canonicalizer, whose bytes collect in
 * canonicalizedBuffer, and as text into a StringBuilder returned to the caller. The unsigned pass
 * (applySubformats, processSubformats) edits a signed document through the StAX manager. It reads
 * the SignatureValue and appends time stamps, references, values and object contents chosen by the
 * format string. Only the constructor taking a StaxManager and an algorithm creates the
 * canonicalizer the signed pass needs. Both passes share the per-signer ids and the time stamp
 * state.
 */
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
import javax.xml.stream.XMLStreamConstants;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.w3c.dom.Document;

/**
 * XadesToolbox for StAX signature.
 */
public class ESignaXMLSignatureToolboxStax_V122 implements XadesToolboxStaxInt {
	// Logger
	private static final LogToolbox log = LogToolbox.createLogInstance(ESignaXMLSignatureToolboxStax_V122.class.getName());

	// NAMESPACES AND PREFIXES
	public static final String XML_FRAGMENT_ID = "#";
	/**
	 * Namespace of every XAdES element written here. It goes into each QName handed to the
	 * canonicalizer and is declared with xadesPrefix on QualifyingProperties and SignedProperties.
	 */
	public static final String URI_XADES = "http://uri.etsi.org/01903/v1.3.2#";
	/**
	 * Canonicalization algorithm URIs. The inclusive form without comments is the default for
	 * canonicalizationAlgorithm, and it is the algorithm passed to every StAX manager call in this
	 * class.
	 */
	public static final String ALGO_ID_C14N_OMIT_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
	public static final String ALGO_ID_C14N_WITH_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments";
	public static final String ALGO_ID_C14N_EXCL_OMIT_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#";
	public static final String ALGO_ID_C14N_EXCL_WITH_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#WithComments";

	/**
	 * Prefix written on DigestMethod, DigestValue, X509IssuerName and X509SerialNumber. It is
	 * declared together with XMLDSIG_NS on the canonicalized SignedProperties start element.
	 */
	public static final String XMLDSIG_PREFIX = "ds";
	public static final String XMLDSIG_NS = "http://www.w3.org/2000/09/xmldsig#";
	/**
	 * Local names of the two children written by addX509IssuerSerial and createX509IssuerSerial,
	 * in this order.
	 */
	public static final String XMLDSIG_X509ISSUERNNAME = "X509IssuerName";
	public static final String XMLDSIG_X509SERIALNUMBER = "X509SerialNumber";

	// XADES ELEMENT CONSTANTS
	public static final String XADES_QUALIFYINGPROPERTIES_ELEMENT = "QualifyingProperties";

	/**
	 * SignedProperties is the element whose start event carries the namespace declarations to the
	 * canonicalizer. Its end event is the last one the signed pass sends.
	 */
	public static final String XADES_SIGNEDPROPERTIES_ELEMENT = "SignedProperties";

	/**
	 * SignedSignatureProperties is opened in addXadesBes. In the EPES branch of buildSignedFormats
	 * it is closed there, and in the BES branch inside addXadesBes.
	 */
	public static final String XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT = "SignedSignatureProperties";
	public static final String XADES_SIGNINGTIME_ELEMENT = "SigningTime";
	public static final String XADES_SIGNINGCERTIFICATE_ELEMENT = "SigningCertificate";
	/**
	 * Local name of the per-certificate element inside SigningCertificate. The unsigned pass uses
	 * the literal "Cert" for the same name.
	 */
	public static final String XADES_SIGNINGCERTIDTYPE_ELEMENT = "Cert";
	public static final String XADES_SIGNINGCERTDIGEST_ELEMENT = "CertDigest";
	public static final String XADES_SIGNINGISSUERSERIAL_ELEMENT = "IssuerSerial";
	public static final String XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT = "SignaturePolicyIdentifier";
	public static final String XADES_SIGNATUREPOLICYID_ELEMENT = "SignaturePolicyId";
	public static final String XADES_SIGPOLICYID_ELEMENT = "SigPolicyId";
	/**
	 * Identifier and Description are reused under SigPolicyId. The commitment and object
	 * identifier constants below repeat the same local names for other parents.
	 */
	public static final String XADES_IDENTIFIER_ELEMENT = "Identifier";
	public static final String XADES_DESCRIPTION_ELEMENT = "Description";
	public static final String XADES_SIGPOLICYHASH_ELEMENT = "SigPolicyHash";
	public static final String XADES_SIGPOLICYQUALIFIERS_ELEMENT = "SigPolicyQualifiers";
	public static final String XADES_SIGPOLICYQUALIFIER_ELEMENT = "SigPolicyQualifier";
	/**
	 * Empty element written instead of SignaturePolicyId when the policy definition reports an
	 * implied policy.
	 */
	public static final String XADES_SIGNATUREPOLICYIMPLIED_ELEMENT = "SignaturePolicyImplied";
	/**
	 * The production place constants name the parent and its four optional children. A child is
	 * written only for a non-empty value.
	 */
	public static final String XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT = "SignatureProductionPlace";
	public static final String XADES_CITY_ELEMENT = "City";
	public static final String XADES_STATEORPROVINCE_ELEMENT = "StateOrProvince";
	public static final String XADES_POSTALCODE_ELEMENT = "PostalCode";
	public static final String XADES_COUNTRYNAME_ELEMENT = "CountryName";
	/**
	 * SignerRole wraps ClaimedRoles and CertifiedRoles. Each one is emitted only when its list
	 * holds entries.
	 */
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
	/**
	 * Written in place of the ObjectReference list when a commitment applies to all signed data
	 * objects.
	 */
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
	/**
	 * MimeType is written inside DataObjectFormat after Description and ObjectIdentifier and
	 * before the Encoding child.
	 */
	public static final String XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT = "MimeType";
	/**
	 * Time stamp element names. The name passed to createXadesTimeStamp becomes the wrapper around
	 * an EncapsulatedTimeStamp.
	 */
	public static final String XADES_SIGNATURETIMESTAMP_ELEMENT = "SignatureTimeStamp";
	public static final String XADES_COMPLETECERTIFICATEREFS_ELEMENT = "CompleteCertificateRefs";
	public static final String XADES_COMPLETEREVOCATIONREFS_ELEMENT = "CompleteRevocationRefs";
	public static final String XADES_SIGANDREFSTIMESTAMP_ELEMENT = "SigAndRefsTimeStamp";
	public static final String XADES_REFSONLYTIMESTAMP_ELEMENT = "RefsOnlyTimeStamp";
	public static final String XADES_OBJECTREFERENCE_ELEMENT = "ObjectReference";

	// XADES ATTRIBUTE CONSTANTS
	public static final String XADES_ATTRIBUTE_ENCODING = "Encoding";
	public static final String XADES_ATTRIBUTE_URI = "URI";
	public static final String XADES_ATTRIBUTE_TARGET = "Target";
	public static final String XADES_ATTRIBUTE_ID = "Id";
	public static final String XADES_ATTRIBUTE_OBJECTREFERENCE = "ObjectReference";
	/**
	 * Id prefixes completed with the signer number. For signerId 3 the results are
	 * signatureValue-3 and signedProperties-3.
	 */
	public static final String XADES_ATTRIBUTE_SIGNATUREVALUEID = "signatureValue-";
	public static final String XADES_ATTRIBUTE_SIGNEDPROPERTIESID = "signedProperties-";

	// XADES IDs
	public static final String COMPLETE_CERTIFICATE_REFS_ID = "CARefs";
	public static final String COMPLETE_REVOCATION_REFS_ID = "RevRefs";
	public static final String CERTIFICATE_VALUES_ID = "CertValues";
	public static final String ATTIBUTE_CERT_REFS_ID = "AttCertRefs";
	public static final String ATTIBUTE_REV_REFS_ID = "AttRevRefs";
	public static final String REVOCATION_VALUES_ID = "RevValues";
	/**
	 * Id of the SignatureTimeStamp. addSignatureTimeStamp writes it as signatureTS-Signature-1 for
	 * signer 1, and addSigAndRefsTimeStamp references it with the same suffix.
	 */
	public static final String SIGNATURE_TIMESTAMP_ID = "signatureTS";
	public static final String SIGANDREFS_TIMESTAMP_ID = "sigAndRefsTS";
	public static final String REFSONLY_TIMESTAMP_ID = "refsOnlyTS";
	/**
	 * Prefix of EncapsulatedTimeStamp Ids. createXadesTimeStamp follows it with timeStampCounter,
	 * so the first inline stamp for signer 1 is TimeStampToken-id-1-Signature-1.
	 */
	public static final String ENCAPSULATED_TIMESTAMP_ID = "TimeStampToken-id-";

	// Commitment type
	public static final String COMMITMENTTYPEID_PROOF_OF_ORIGIN = "http://uri.etsi.org/01903/v1.2.2#ProofOfOrigin";
	public static final String COMMITMENTTYPEID_PROOF_OF_RECEIPT = "http://uri.etsi.org/01903/v1.2.2#ProofOfReceipt";
	public static final String COMMITMENTTYPEID_PROOF_OF_DELIVERY = "http://uri.etsi.org/01903/v1.2.2#ProofOfDelivery";
	public static final String COMMITMENTTYPEID_PROOF_OF_SENDER = "http://uri.etsi.org/01903/v1.2.2#ProofOfSender";
	public static final String COMMITMENTTYPEID_PROOF_OF_APPROVAL = "http://uri.etsi.org/01903/v1.2.2#ProofOfApproval";
	public static final String COMMITMENTTYPEID_PROOF_OF_CREATION = "http://uri.etsi.org/01903/v1.2.2#ProofOfCreation";

	// DIGEST
	public static final String XMLDSIG_DIGEST_ALGORITHM_SHA1 = "http://www.w3.org/2000/09/xmldsig#sha1";

	// VARIABLE ATTRIBUTES
	private String xadesPrefix = "etsi";
	/**
	 * Set from signerId by buildSignedFormats and processSubformats. signatureValueId is later
	 * turned into the URI of the SignatureTimeStamp.
	 */
	private String signedPropertiesId;
	private String signatureValueId;
	/**
	 * Passed as the Algorithm of DigestMethod in the unsigned references and mapped to a digest id
	 * for SigningCertificate. createDigestAlgAndValue computes its value with SHA-1 whatever this
	 * holds.
	 */
	private String digestAlgorithm = XMLDSIG_DIGEST_ALGORITHM_SHA1;

	// IDs
	private String certPathIdPrefix = "CertPath";
	private String certRoleIdPrefix = "CertRole";
	private String crlIdPrefix = "CRL";
	private String ocspIdPrefix = "OCSP";

	// the xml document being signed
	private ESignaXMLSignatureStaxManager staxManager;

	/**
	 * Algorithm handed to StaxCanonicalizerFactory. canonicalizer and canonicalizedBuffer stay
	 * null unless the StaxManager constructor ran, so the signed pass needs that constructor.
	 */
	private String canonicalizationAlgorithm = ALGO_ID_C14N_OMIT_COMMENTS;
	private C14n canonicalizer = null;
	private ByteArrayOutputStream canonicalizedBuffer = null;

	/**
	 * Kept here and pushed to the StAX manager by setDestinationPath.
	 */
	private String destinationPath = null;

	/**
	 * Counts inline EncapsulatedTimeStamp Ids for this instance. It starts at 1 and grows by one
	 * per stamp that receives an Id, across all signers handled by the same object.
	 */
	private int timeStampCounter = 1; // Indice aplicacion timestamps

	/**
	 * When true, addObjectReferences writes empty characters into each found Object instead of
	 * copying the file.
	 */
	private boolean digestMode = false;

	// Objeto que almacena el timestamp y fecha del ultimo timestamp aplicado, si se aplica.
	protected Date signatureTimeStampDate;
	protected byte[] signatureTimeStampToken;

	// Constructors
	public ESignaXMLSignatureToolboxStax_V122(String path) throws Exception, Throwable {
		// Opens the document at this path through a new StAX manager. No canonicalizer is created
		// here, so getCanonicalizedSignedProperties returns null.
		try {
			staxManager = new ESignaXMLSignatureStaxManager(path, 1);
		} catch (Exception e) {
			// Logs and rethrows the same exception, so callers see the manager's original failure.
			log.error("[ESignaXMlSignatureToolboxStax_V122] constructor");
			throw e;
		} catch (Throwable e) {
			log.error("[ESignaXMlSignatureToolboxStax_V122] constructor");
			throw e;
		}
	}

	/**
	 * Same as the path constructor but reads the document from a byte array; the canonicalizer
	 * stays null.
	 */
	public ESignaXMLSignatureToolboxStax_V122(byte[] dataBuffer) throws Exception, Throwable {
		try {
			staxManager = new ESignaXMLSignatureStaxManager(dataBuffer, 1);
		} catch (Exception e) {
			log.error("[ESignaXMlSignatureToolboxStax_V132] constructor");
			throw e;
		} catch (Throwable e) {
			log.error("[ESignaXMlSignatureToolboxStax_V132] constructor");
			throw e;
		}
	}

	/**
	 * Same as the path constructor but reads from a stream; the canonicalizer stays null.
	 */
	public ESignaXMLSignatureToolboxStax_V122(InputStream inputStream) throws Exception, Throwable {
		try {
			staxManager = new ESignaXMLSignatureStaxManager(inputStream, 1);
		} catch (Exception e) {
			log.error("[ESignaXMlSignatureToolboxStax_V132] constructor");
			throw e;
		} catch (Throwable e) {
			log.error("[ESignaXMlSignatureToolboxStax_V132] constructor");
			throw e;
		}
	}

	/**
	 * Constructor. Keeps a reference to the stax manager class along with the
	 * Canonicalizer used by the api.
	 * 
	 * @param staxManager
	 * @param c14nAlgorithm
	 */
	public ESignaXMLSignatureToolboxStax_V122(StaxManager staxManager, String c14nAlgorithm) throws Exception, Throwable {
		try {
			// The argument must be an ESignaXMLSignatureStaxManager. Any other StaxManager makes
			// this cast throw, which is logged and rethrown.
			this.staxManager = (ESignaXMLSignatureStaxManager) staxManager;
			this.canonicalizationAlgorithm = c14nAlgorithm;
			// The buffer must exist before the factory call because the canonicalizer writes its
			// output into it. getCanonicalizedSignedProperties later reads the same buffer.
			canonicalizedBuffer = new ByteArrayOutputStream();
			canonicalizer = StaxCanonicalizerFactory.getCanonicalizer(canonicalizationAlgorithm, canonicalizedBuffer);
		} catch (Exception e) {
			log.error("[ESignaXMlSignatureToolboxStax_V122] constructor");
			throw e;
		} catch (Throwable e) {
			log.error("[ESignaXMlSignatureToolboxStax_V122] constructor");
			throw e;
		}
	}

	/**
	 * Gets the canonicalized form of the Signed Properties.
	 * 
	 * @return
	 */
	@Override
	public byte[] getCanonicalizedSignedProperties() {

		// Returns everything the canonicalizer wrote so far, so it is complete only after
		// buildSignedFormats has closed SignedProperties.
		if (canonicalizedBuffer != null)
			return canonicalizedBuffer.toByteArray();
		return null;
	}

	public void addSignatureID(int signatureIndex) {

	}

	@Override
	public void setIsDigest(boolean digestModeValue) {
		// Read by addObjectReferences, so it must be set before applySubformats to take effect.
		this.digestMode = digestModeValue;
	}

	@Override
	public StaxManager getStaxManager() {
		return staxManager;
	}

	public byte[] getCanonicalizeSignatureValue() {
		return null;
	}

	/**
	 * Construct XADES SignedProperties XML section.
	 */
	@Override
	public String applySignedFormats(ESign signature, String objectsChecksum, int signerId, String[] certificatesUris,
			DataObjectFormatDefinition[] dataObjectFormats, boolean encodedResponse, boolean reencodeResponse, String[][] additionalNamespaces)
			throws Exception {

		// Delegates with no production place and no signer role. Only the certificate, the policy
		// for EPES and the data object formats are written.
		return buildSignedFormats(signature, objectsChecksum, signerId, certificatesUris, null, null, dataObjectFormats, encodedResponse,
				reencodeResponse, additionalNamespaces);
	}

	@Override
	public String applySignedFormats(ESign signature, String objectsChecksum, int signerId, String[] certificatesUris,
			SignatureProductionPlaceDefinition productionPlaceDefinition, DataObjectFormatDefinition[] dataObjectFormats, boolean encodedResponse,
			boolean reencodeResponse, String[][] additionalNamespaces) throws Exception {

		// Delegates with a production place but no signer role.
		return buildSignedFormats(signature, objectsChecksum, signerId, certificatesUris, productionPlaceDefinition, null, dataObjectFormats,
				encodedResponse, reencodeResponse, additionalNamespaces);
	}

	@Override
	public String applySignedFormats(ESign signature, String objectsChecksum, int signerId, String[] certificatesUris,
			SignatureProductionPlaceDefinition productionPlaceDefinition, SignerRoleDefinition signerRoleDefinition,
			DataObjectFormatDefinition[] dataObjectFormats, boolean encodedResponse, boolean reencodeResponse, String[][] additionalNamespaces)
			throws Exception {

		// Full variant; all three overloads end in buildSignedFormats.
		return buildSignedFormats(signature, objectsChecksum, signerId, certificatesUris, productionPlaceDefinition, signerRoleDefinition,
				dataObjectFormats, encodedResponse, reencodeResponse, additionalNamespaces);
	}

	/**
	 * Construct XADES (BES or EPES) SignedProperties XML section.
	 * 
	 * @return
	 * @throws Exception
	 */
	private String buildSignedFormats(ESign signature, String objectsChecksum, int signerId, String[] certificatesUris,
			SignatureProductionPlaceDefinition productionPlaceDefinition, SignerRoleDefinition signerRoleDefinition,
			DataObjectFormatDefinition[] dataObjectFormats, boolean encodedResponse, boolean reencodeResponse, String[][] additionalNamespaces)
			throws Exception {

		try {
			// The signing certificate is wrapped in a one-element array. certificatesUris must
			// therefore be null or hold exactly one URI, or addSigningCertificate throws.
			X509Certificate[] signingCertificate = { signature.signingCertificate };

			// Stored in fields so the unsigned pass on the same object builds the same ids. For
			// signerId 2 these are signatureValue-2 and signedProperties-2.
			signatureValueId = XADES_ATTRIBUTE_SIGNATUREVALUEID + String.valueOf(signerId);
			signedPropertiesId = XADES_ATTRIBUTE_SIGNEDPROPERTIESID + String.valueOf(signerId);

			StringBuilder signedFormatBuffer = null;

			// A null or empty subformat is rejected here. The branches below test
			// getSignatureSubformatBase instead, so only its values "ES" and "ES-EPES" are
			// accepted.
			if (signature.getSignatureSubformat() == null || signature.getSignatureSubformat().equals("")) {
				log.error("[ESignaXMlSignatureToolboxStax_V122] - applySignedFormats, Error subformato " + signature.getSignatureSubformat()
						+ " no reconocido.");
				throw new Exception("[ESignaXMlSignatureToolboxStax_V122] - applySignedFormats, Error subformato "
						+ signature.getSignatureSubformat() + " no reconocido.");
			} else if (signature.getSignatureSubformatBase().equals("ES")) {
				// BES path: addXadesBes with completeProperties true writes and closes
				// SignedSignatureProperties and adds SignedDataObjectProperties itself.
				signedFormatBuffer = new StringBuilder();
				addXadesBes(objectsChecksum, signedPropertiesId, signature.getSigningTime(), signingCertificate, certificatesUris,
						productionPlaceDefinition, signerRoleDefinition, signature.getCommitmentInfo(), dataObjectFormats, encodedResponse, true,
						signedFormatBuffer, additionalNamespaces);
			} else if (signature.getSignatureSubformatBase().equals("ES-EPES")) {
				// EPES path: addXadesBes only opens the three wrappers (completeProperties false,
				// no commitments or formats). The signed signature properties are then added here
				// so the policy identifier can sit between SigningCertificate and
				// SignatureProductionPlace.
				signedFormatBuffer = new StringBuilder();

				Date signingTime = signature.getSigningTime();
				SignaturePolicyIdentifierDefinition signaturePolicyIdentifier = signature.getSignaturePolicyIdentifier();
				CommitmentTypeIndicationDefinitionInt[] commitmentInfo = signature.getCommitmentInfo();

				try {
					// Opens QualifyingProperties, SignedProperties and SignedSignatureProperties
					addXadesBes(objectsChecksum, signedPropertiesId, signingTime, signingCertificate, certificatesUris, productionPlaceDefinition,
							signerRoleDefinition, null, null, encodedResponse, false, signedFormatBuffer, additionalNamespaces);

					/* ADD ELEMENTS */
					if (signingTime != null)
						addSigningTime(signingTime, signedFormatBuffer);
					// Time, certificate, policy, place and role are written in this fixed order;
					// reordering the calls changes both the text and the canonical bytes.
					addSigningCertificate(signingCertificate, certificatesUris, signedFormatBuffer);
					// A null policy definition only logs an error inside
					// addSignaturePolicyIdentifier, so an EPES result can lack
					// SignaturePolicyIdentifier without failing.
					addSignaturePolicyIdentifier(signedFormatBuffer, signaturePolicyIdentifier);
					if (productionPlaceDefinition != null)
						addSignatureProductionPlace(productionPlaceDefinition.getCity(), productionPlaceDefinition.getStateOrProvince(),
								productionPlaceDefinition.getPostalCode(), productionPlaceDefinition.getCountryName(), signedFormatBuffer);
					// No null check is needed here, unlike the BES path, because addSignerRole
					// ignores a null definition.
					addSignerRole(signerRoleDefinition, signedFormatBuffer);

					/* FINISH SIGNED SIGNATURE PROPERTIES */
					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
							new QName(URI_XADES, XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, signedFormatBuffer);

					/* ADD SignedDataObjects */
					addSignedDataObjectProperties(commitmentInfo, dataObjectFormats, signedFormatBuffer);

				} catch (Exception e) {
					// Wraps failures from any EPES step; the outer catch wraps them once more.
					log.error("[applyXadesEpes] Error al aplicar subformato EPES.", e);
					throw new Exception("[applyXadesEpes] Error al aplicar subformato EPES.", e);
				}
			} else {
				// Any other base subformat, such as a ES-T value, is refused here, since only BES
				// and EPES signed properties can be built.
				log.error("[ESignaXMlSignatureToolboxStax_V122] - applySignedFormats, Error subformato " + signature.getSignatureSubformat()
						+ " no reconocido.");
				throw new Exception("[ESignaXMlSignatureToolboxStax_V122] - applySignedFormats, Error subformato "
						+ signature.getSignatureSubformat() + " no reconocido.");
			}

			/* FINISH SIGNED PROPERTIES */
			try {
				// SignedProperties is closed in both outputs. QualifyingProperties is closed only
				// in the text because its start element was never sent to the canonicalizer.
				canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNEDPROPERTIES_ELEMENT, xadesPrefix),
						xadesPrefix, null, null, (String) null, null);
				XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNEDPROPERTIES_ELEMENT, signedFormatBuffer);
				XmlStreamUtils.createEndElement(xadesPrefix, XADES_QUALIFYINGPROPERTIES_ELEMENT, signedFormatBuffer);
			} catch (Exception e) {
				log.error("Error en closeSignedFormat", e);
				throw new Exception("Error en closeSignedFormat", e);
			}

			/* RETURN THE APPLIED SIGNED FORMATS */
			if (reencodeResponse)
				return new String(signedFormatBuffer.toString().getBytes(XmlStreamUtils.DEFAULT_ENCODING), XmlStreamUtils.DEFAULT_ENCODING);
			else
				return signedFormatBuffer.toString();
		} catch (Exception e) {
			// Every failure in this method reaches the caller wrapped in a generic Exception, with
			// the cause attached.
			log.error("Error en applySignedFormats", e);
			throw new Exception("Error en applySignedFormats", e);
		}
	}

	/**
	 * Opens the QualifyingProperties, SignedProperties and
	 * SignedSignatureProperties elements. When completeProperties is true the
	 * signed signature properties and the signed data object properties are
	 * also added and closed.
	 * 
	 * @throws Exception
	 */
	private void addXadesBes(String objectsChecksum, String id, Date signingTime, X509Certificate[] signingCertificate,
			String[] certificatesUris, SignatureProductionPlaceDefinition productionPlaceDefinition, SignerRoleDefinition signerRoleDefinition,
			CommitmentTypeIndicationDefinitionInt[] commitmentInfo, DataObjectFormatDefinition[] dataObjectFormats, boolean encodeResponse,
			boolean completeProperties, StringBuilder signedFormatBuffer, String[][] additionalNamespaces) throws Exception {

		try {

			String[][] xmlns;
			// One attribute slot, reused. It first holds Target = objectsChecksum for
			// QualifyingProperties and is overwritten with Id for SignedProperties.
			String[][] attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_TARGET, null, null, objectsChecksum);

			// With encodeResponse the XAdES namespace is declared on QualifyingProperties in the
			// text. Otherwise the caller's surrounding XML must declare the prefix.
			if (encodeResponse) {
				xmlns = new String[1][XmlStreamUtils.XMLNS_FIELD_SIZE];
				xmlns[0] = XmlStreamUtils.getXmlns(xadesPrefix, URI_XADES);

				// QualifyingProperties is written only to the text buffer. No canonicalizer event
				// is sent, so the canonical output starts at SignedProperties.
				XmlStreamUtils.createStartElement(xadesPrefix, XADES_QUALIFYINGPROPERTIES_ELEMENT, xmlns, attributes, signedFormatBuffer);
			} else {
				XmlStreamUtils.createStartElement(xadesPrefix, XADES_QUALIFYINGPROPERTIES_ELEMENT, null, attributes, signedFormatBuffer);
			}

			// The Id attribute given to SignedProperties is the signedPropertiesId built from
			// signerId, so a reference to #signedProperties-N can find it.
			attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, id);

			/* ADD SignedProperties, add the node and define it to be canonicalized */
			canonicalizer.c14nSubTree = true;
			canonicalizer.writeToBuffer = true;
			// For the current signature, add the xmlns:ds and the xades namespace
			if (additionalNamespaces != null && additionalNamespaces.length > 0) {
				xmlns = new String[additionalNamespaces.length + 2][XmlStreamUtils.XMLNS_FIELD_SIZE];
				xmlns[0] = XmlStreamUtils.getXmlns(XMLDSIG_PREFIX, XMLDSIG_NS);
				xmlns[1] = XmlStreamUtils.getXmlns(xadesPrefix, URI_XADES);
				System.arraycopy(additionalNamespaces, 0, xmlns, 2, additionalNamespaces.length);
			} else {
				xmlns = new String[2][XmlStreamUtils.XMLNS_FIELD_SIZE];
				xmlns[0] = XmlStreamUtils.getXmlns(XMLDSIG_PREFIX, XMLDSIG_NS);
				xmlns[1] = XmlStreamUtils.getXmlns(xadesPrefix, URI_XADES);
			}
			// The namespace declarations go only to the canonicalizer. The text start below passes
			// null, so the text relies on declarations from the enclosing document.
			canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNEDPROPERTIES_ELEMENT, xadesPrefix),
					xadesPrefix, xmlns, attributes, (String) null, null);

			XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNEDPROPERTIES_ELEMENT, null, attributes, signedFormatBuffer);

			canonicalizer.c14nSubTree = false;
			/* ADD SignedSignatureProperties */
			canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
					new QName(URI_XADES, XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);

			XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, null, null, signedFormatBuffer);

			// When false the caller must write the signed signature properties and close
			// SignedSignatureProperties itself, as the EPES branch does.
			if (completeProperties) {
				// The BES path writes no SignaturePolicyIdentifier. A null signing time simply
				// leaves SigningTime out.
				if (signingTime != null)
					addSigningTime(signingTime, signedFormatBuffer);
				addSigningCertificate(signingCertificate, certificatesUris, signedFormatBuffer);
				if (productionPlaceDefinition != null)
					addSignatureProductionPlace(productionPlaceDefinition.getCity(), productionPlaceDefinition.getStateOrProvince(),
							productionPlaceDefinition.getPostalCode(), productionPlaceDefinition.getCountryName(), signedFormatBuffer);
				if (signerRoleDefinition != null)
					addSignerRole(signerRoleDefinition, signedFormatBuffer);

				/* FINISH SIGNED SIGNATURE PROPERTIES */
				canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
						new QName(URI_XADES, XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
				XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, signedFormatBuffer);

				// signedDataObjectProperties
				addSignedDataObjectProperties(commitmentInfo, dataObjectFormats, signedFormatBuffer);
			}
		} catch (Exception e) {
			// Wraps any failure from the opening or the complete BES content.
			log.error("Error en applyXadesBES", e);
			throw new Exception("Error en applyXadesBES", e);
		}
	}

	/**
	 * Adds the signing time to the SignedProperties.
	 */
	private void addSigningTime(Date signingDate, StringBuilder signedFormatBuffer) throws Exception {
		try {
			// The start, text and end events go to the canonicalizer, each followed by the
			// matching text write, so both outputs see one SigningTime element.
			canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNINGTIME_ELEMENT, xadesPrefix),
					xadesPrefix, null, null, (String) null, null);

			XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNINGTIME_ELEMENT, null, null, signedFormatBuffer);

			// ISO-8601, the time zone offset is written as +hh:mm
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
			// The format uses the JVM default time zone, so the written offset depends on the host
			// settings.
			String signingTime = simpleDateFormat.format(signingDate);
			// Inserts a colon before the last two characters of the RFC 822 offset. A formatted
			// value ending in +0100 becomes +01:00, and -0530 becomes -05:30.
			signingTime = signingTime.substring(0, signingTime.length() - 2) + ":" + signingTime.substring(signingTime.length() - 2);

			canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_SIGNINGTIME_ELEMENT, xadesPrefix),
					xadesPrefix, null, null, signingTime, null);

			XmlStreamUtils.createTextCharacters(signingTime, XmlStreamUtils.DEFAULT_ENCODING, signedFormatBuffer);

			canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNINGTIME_ELEMENT, xadesPrefix),
					xadesPrefix, null, null, signingTime, null);

			XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNINGTIME_ELEMENT, signedFormatBuffer);

		} catch (Exception e) {
			log.error("Error en addSigningTime", e);
			throw new Exception("Error en addSigningTime", e);
		}
	}

	/**
	 * Adds the SigningCertificate element with one Cert per certificate.
	 */
	private void addSigningCertificate(X509Certificate[] certificates, String[] certificatesUris, StringBuilder signedFormatBuffer)
			throws Exception {

		try {
			// Rejects a null array and any length mismatch with the URI list. One certificate with
			// two URIs throws here before anything is written.
			if (certificates == null || (certificatesUris != null && certificates != null && certificates.length != certificatesUris.length)) {
				log.error("[addSigningCertificate] Error al a\u00f1adir los certificados en SignedProperties.");
				throw new Exception("[addSigningCertificate] Error al a\u00f1adir los certificados en SignedProperties.");
			}

			canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
					new QName(URI_XADES, XADES_SIGNINGCERTIFICATE_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);

			XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNINGCERTIFICATE_ELEMENT, null, null, signedFormatBuffer);

			// One Cert element per certificate, each holding CertDigest and IssuerSerial in that
			// order.
			for (int i = 0; i < certificates.length; i++) {
				X509Certificate certificate = certificates[i];
				// The URI at the same index pairs with the certificate; this relies on the length
				// check above.
				String certificateUri = (certificatesUris != null) ? (certificatesUris[i]) : null;

				String[][] attributes = null;
				try {
					// The URI attribute is added only when a URI is given; otherwise Cert has no
					// attributes in either output.
					if (certificateUri != null) {
						attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
						attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_URI, null, null, certificateUri);
					}

					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
							new QName(URI_XADES, XADES_SIGNINGCERTIDTYPE_ELEMENT, xadesPrefix), xadesPrefix, null, attributes, (String) null, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNINGCERTIDTYPE_ELEMENT, null, attributes, signedFormatBuffer);

					// cert DIGEST
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
							new QName(URI_XADES, XADES_SIGNINGCERTDIGEST_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);

					XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNINGCERTDIGEST_ELEMENT, null, null, signedFormatBuffer);

					// The digest definition is built from the DER encoding of the certificate and
					// the digest id mapped from digestAlgorithm. addDigestAlgAndValue writes its
					// algorithm URI and value.
					addDigestAlgAndValue(DigestDefinition.getInstance(XMLDSigUtils.getDigestID(digestAlgorithm), certificate.getEncoded()),
							signedFormatBuffer);

					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
							new QName(URI_XADES, XADES_SIGNINGCERTDIGEST_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);

					XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNINGCERTDIGEST_ELEMENT, signedFormatBuffer);

					// ISSUER SERIAL
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
							new QName(URI_XADES, XADES_SIGNINGISSUERSERIAL_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);

					XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNINGISSUERSERIAL_ELEMENT, null, null, signedFormatBuffer);

					// Writes issuer name and serial number into both outputs; the returned value
					// is always null and is not used.
					addX509IssuerSerial(certificate, signedFormatBuffer);

					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
							new QName(URI_XADES, XADES_SIGNINGISSUERSERIAL_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);

					XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNINGISSUERSERIAL_ELEMENT, signedFormatBuffer);

					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
							new QName(URI_XADES, XADES_SIGNINGCERTIDTYPE_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);

					XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNINGCERTIDTYPE_ELEMENT, signedFormatBuffer);
				} catch (Exception e) {
					// Wraps failures of a single certificate; the outer catch wraps them again.
					log.error("Error en addCert", e);
					throw new Exception("Error en addCert", e);
				}
			}
			canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
					new QName(URI_XADES, XADES_SIGNINGCERTIFICATE_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);

			XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNINGCERTIFICATE_ELEMENT, signedFormatBuffer);

		} catch (Exception e) {
			log.error("Error en addSigningCertificate", e);
			throw new Exception("Error en addSigningCertificate", e);
		}
	}

	/**
	 * Adds the SignatureProductionPlace element if at least one field is set.
	 * 
	 * @param city
	 * @param stateOrProvince
	 * @param postalCode
	 * @param country
	 */
	private void addSignatureProductionPlace(String city, String stateOrProvince, String postalCode, String country,
			StringBuilder signedFormatBuffer) throws Exception {

		String value = null;
		try {
			// The whole element is skipped when all four values are null or empty, so no empty
			// SignatureProductionPlace is ever written.
			if ((city != null && !city.equals("")) || (stateOrProvince != null && !stateOrProvince.equals(""))
					|| (postalCode != null && !postalCode.equals("")) || (country != null && !country.equals(""))) {

				canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
						new QName(URI_XADES, XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);

				XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT, null, null, signedFormatBuffer);

				// Each child is written only when its own value is non-empty, in the order City,
				// StateOrProvince, PostalCode, CountryName.
				if (city != null && !city.equals("")) {
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_CITY_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, (String) null, null);

					XmlStreamUtils.createStartElement(xadesPrefix, XADES_CITY_ELEMENT, null, null, signedFormatBuffer);

					value = city;

					// The same string goes to the canonicalizer and to createTextCharacters.
					// Escaping is left to those calls, so the two outputs match for any city name.
					canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_CITY_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, value, null);

					XmlStreamUtils.createTextCharacters(value, XmlStreamUtils.DEFAULT_ENCODING, signedFormatBuffer);

					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_CITY_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, value, null);

					XmlStreamUtils.createEndElement(xadesPrefix, XADES_CITY_ELEMENT, signedFormatBuffer);
				}
				if (stateOrProvince != null && !stateOrProvince.equals("")) {
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
							new QName(URI_XADES, XADES_STATEORPROVINCE_ELEMENT, xadesPrefix), xadesPrefix, null, null, value, null);

					XmlStreamUtils.createStartElement(xadesPrefix, XADES_STATEORPROVINCE_ELEMENT, null, null, signedFormatBuffer);

					value = stateOrProvince;

					canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null,
							new QName(URI_XADES, XADES_STATEORPROVINCE_ELEMENT, xadesPrefix), xadesPrefix, null, null, value, null);

					XmlStreamUtils.createTextCharacters(value, XmlStreamUtils.DEFAULT_ENCODING, signedFormatBuffer);

					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
							new QName(URI_XADES, XADES_STATEORPROVINCE_ELEMENT, xadesPrefix), xadesPrefix, null, null, value, null);

					XmlStreamUtils.createEndElement(xadesPrefix, XADES_STATEORPROVINCE_ELEMENT, signedFormatBuffer);
				}

				if (postalCode != null && !postalCode.equals("")) {
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_POSTALCODE_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, value, null);

					XmlStreamUtils.createStartElement(xadesPrefix, XADES_POSTALCODE_ELEMENT, null, null, signedFormatBuffer);

					value = postalCode;

					canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_POSTALCODE_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, value, null);

					XmlStreamUtils.createTextCharacters(value, XmlStreamUtils.DEFAULT_ENCODING, signedFormatBuffer);

					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_POSTALCODE_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, value, null);

					XmlStreamUtils.createEndElement(xadesPrefix, XADES_POSTALCODE_ELEMENT, signedFormatBuffer);
				}
				if (country != null && !country.equals("")) {
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
							new QName(URI_XADES, XADES_COUNTRYNAME_ELEMENT, xadesPrefix), xadesPrefix, null, null, value, null);

					XmlStreamUtils.createStartElement(xadesPrefix, XADES_COUNTRYNAME_ELEMENT, null, null, signedFormatBuffer);

					value = country;

					canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_COUNTRYNAME_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, value, null);

					XmlStreamUtils.createTextCharacters(value, XmlStreamUtils.DEFAULT_ENCODING, signedFormatBuffer);

					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_COUNTRYNAME_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, value, null);

					XmlStreamUtils.createEndElement(xadesPrefix, XADES_COUNTRYNAME_ELEMENT, signedFormatBuffer);
				}

				canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
						new QName(URI_XADES, XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT, xadesPrefix), xadesPrefix, null, null, value, null);

				// Closes the parent only inside the guarded block, so a start without an end is
				// never left in either output.
				XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT, signedFormatBuffer);
			}

		} catch (Exception e) {
			// Any failure in the production place is logged and rethrown wrapped.
			log.error("Error en addSignerRole", e);
			throw new Exception("Error en addSignerRole", e);
		}
	}

	/**
	 * Adds the SignerRole element with its claimed and certified roles.
	 */
	private void addSignerRole(SignerRoleDefinition signerRoleDefinition, StringBuilder signedFormatBuffer) throws Exception {

		try {
			// A null definition writes nothing and raises no error.
			if (signerRoleDefinition != null) {

				List claimedRoles = signerRoleDefinition.getClaimedRoles();
				List claimedRoleDomTrees = signerRoleDefinition.getClaimedRolesDomTreeList();
				List certifiedRoles = signerRoleDefinition.getCertifiedRoles();

				// SignerRole is emitted when at least one of the three lists has entries. Empty or
				// null lists together leave the element out.
				if ((claimedRoles != null && claimedRoles.size() > 0) || (certifiedRoles != null && certifiedRoles.size() > 0)
						|| (claimedRoleDomTrees != null && claimedRoleDomTrees.size() > 0)) {
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNERROLE_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, (String) null, null);

					XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNERROLE_ELEMENT, null, null, signedFormatBuffer);

					// Claimed roles come before certified roles. Each helper checks its own lists
					// again and writes nothing when they are empty.
					addClaimedRoles(claimedRoles, claimedRoleDomTrees, signedFormatBuffer);
					addCertifiedRoles(certifiedRoles, signedFormatBuffer);

					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNERROLE_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, (String) null, null);

					XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNERROLE_ELEMENT, signedFormatBuffer);
				}
			}
		} catch (Exception e) {
			log.error("Error en addSignerRole", e);
			throw new Exception("Error en addSignerRole", e);
		}
	}

	/**
	 * Añade los elementos SigPolicyQualifier.
	 * 
	 * @throws Exception
	 */
	private void addSigPolicyQualifiers(List<String> sigPolicyQualifier, List<Document> sigPolicyQualifierDomTree, StringBuilder signedFormatBuffer)
			throws Exception {
		String sigPolicyQualifiers = null;
		try {
			// Text qualifiers are written first, then the DOM qualifiers, each wrapped in its own
			// SigPolicyQualifier element.
			if ((sigPolicyQualifier != null && sigPolicyQualifier.size() > 0)
					|| (sigPolicyQualifierDomTree != null && sigPolicyQualifierDomTree.size() > 0)) {
				if (sigPolicyQualifier != null) {
					for (int i = 0; i < sigPolicyQualifier.size(); i++) {
						canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
								new QName(URI_XADES, XADES_SIGPOLICYQUALIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, sigPolicyQualifiers, null);
						XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGPOLICYQUALIFIER_ELEMENT, null, null, signedFormatBuffer);
						// The qualifier text is read after the start events have been sent, so the
						// start events carry the previous entry's value in their text argument.
						sigPolicyQualifiers = sigPolicyQualifier.get(i);
						canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null,
								new QName(URI_XADES, XADES_SIGPOLICYQUALIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, sigPolicyQualifiers, null);
						XmlStreamUtils.createTextCharacters(sigPolicyQualifiers, XmlStreamUtils.DEFAULT_ENCODING, signedFormatBuffer);
						canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
								new QName(URI_XADES, XADES_SIGPOLICYQUALIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, sigPolicyQualifiers, null);
						XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGPOLICYQUALIFIER_ELEMENT, signedFormatBuffer);
					}
				}
				if (sigPolicyQualifierDomTree != null) {
					for (int i = 0; i < sigPolicyQualifierDomTree.size(); i++) {
						canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
								new QName(URI_XADES, XADES_SIGPOLICYQUALIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, sigPolicyQualifiers, null);
						XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGPOLICYQUALIFIER_ELEMENT, null, null, signedFormatBuffer);
						// The DOM document is fed to the canonicalizer as a whole and also
						// serialized into the text buffer, keeping both outputs aligned.
						canonicalizer.accept(sigPolicyQualifierDomTree.get(i));
						XmlStreamUtils.createElementsFromDomTree(sigPolicyQualifierDomTree.get(i), false, signedFormatBuffer);
						canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
								new QName(URI_XADES, XADES_SIGPOLICYQUALIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, sigPolicyQualifiers, null);
						XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGPOLICYQUALIFIER_ELEMENT, signedFormatBuffer);
					}
				}
			}
		} catch (Exception e) {
			log.error("Error en addSigPolicyQualifier", e);
			throw new Exception("Error en addSigPolicyQualifier", e);
		}
	}

	/**
	 * Añade los elementos SignerRole/ClaimedRoles/ClaimedRole. Los ClaimedRole
	 * dados como dom tree se añaden como elementos.
	 * 
	 * @throws Exception
	 */
	private void addClaimedRoles(List<String> claimedRole, List<Document> claimedRoleDomTree, StringBuilder signedFormatBuffer) throws Exception {
		String claimedRoles = null;
		try {
			// ClaimedRoles is written once when either list has entries. Text roles come first,
			// then DOM-tree roles, each as one ClaimedRole.
			if ((claimedRole != null && claimedRole.size() > 0) || (claimedRoleDomTree != null && claimedRoleDomTree.size() > 0)) {
				canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_CLAIMEDROLES_ELEMENT, xadesPrefix),
						xadesPrefix, null, null, (String) null, null);
				XmlStreamUtils.createStartElement(xadesPrefix, XADES_CLAIMEDROLES_ELEMENT, null, null, signedFormatBuffer);
				if (claimedRole != null) {
					for (int i = 0; i < claimedRole.size(); i++) {
						canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
								new QName(URI_XADES, XADES_CLAIMEDROLE_ELEMENT, xadesPrefix), xadesPrefix, null, null, claimedRoles, null);
						XmlStreamUtils.createStartElement(xadesPrefix, XADES_CLAIMEDROLE_ELEMENT, null, null, signedFormatBuffer);
						claimedRoles = claimedRole.get(i);
						canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null,
								new QName(URI_XADES, XADES_CLAIMEDROLE_ELEMENT, xadesPrefix), xadesPrefix, null, null, claimedRoles, null);
						XmlStreamUtils.createTextCharacters(claimedRoles, XmlStreamUtils.DEFAULT_ENCODING, signedFormatBuffer);
						canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
								new QName(URI_XADES, XADES_CLAIMEDROLE_ELEMENT, xadesPrefix), xadesPrefix, null, null, claimedRoles, null);
						XmlStreamUtils.createEndElement(xadesPrefix, XADES_CLAIMEDROLE_ELEMENT, signedFormatBuffer);
					}
				}
				if (claimedRoleDomTree != null) {
					for (int i = 0; i < claimedRoleDomTree.size(); i++) {
						canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
								new QName(URI_XADES, XADES_CLAIMEDROLE_ELEMENT, xadesPrefix), xadesPrefix, null, null, claimedRoles, null);
						XmlStreamUtils.createStartElement(xadesPrefix, XADES_CLAIMEDROLE_ELEMENT, null, null, signedFormatBuffer);
						// A DOM claimed role becomes child elements of ClaimedRole rather than
						// text, in both outputs.
						canonicalizer.accept(claimedRoleDomTree.get(i));
						XmlStreamUtils.createElementsFromDomTree(claimedRoleDomTree.get(i), false, signedFormatBuffer);
						canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
								new QName(URI_XADES, XADES_CLAIMEDROLE_ELEMENT, xadesPrefix), xadesPrefix, null, null, claimedRoles, null);
						XmlStreamUtils.createEndElement(xadesPrefix, XADES_CLAIMEDROLE_ELEMENT, signedFormatBuffer);
					}
				}
				canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_CLAIMEDROLES_ELEMENT, xadesPrefix),
						xadesPrefix, null, null, claimedRoles, null);
				XmlStreamUtils.createEndElement(xadesPrefix, XADES_CLAIMEDROLES_ELEMENT, signedFormatBuffer);
			}
		} catch (Exception e) {
			log.error("Error en addClaimedRoles", e);
			throw new Exception("Error en addClaimedRoles", e);
		}
	}

	/**
	 * Añade los elementos SignerRole/CertifiedRoles/CertifiedRole.
	 * 
	 * @throws Exception
	 */
	private void addCertifiedRoles(List<CertificateValuesDefinition.EncapsulatedX509CertificateDefinition> certifiedRole,
			StringBuilder signedFormatBuffer) throws Exception {
		try {
			// Nothing is written for a null or empty list.
			if (certifiedRole != null && certifiedRole.size() > 0) {
				canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_CERTIFIEDROLES_ELEMENT, xadesPrefix),
						xadesPrefix, null, null, (String) null, null);
				XmlStreamUtils.createStartElement(xadesPrefix, XADES_CERTIFIEDROLES_ELEMENT, null, null, signedFormatBuffer);
				for (int i = 0; i < certifiedRole.size(); i++) {
					String encoding = null;
					String[][] attributes = null;
					encoding = certifiedRole.get(i).getEncoding();
					// The Encoding attribute is added only for a non-null encoding accepted by
					// XadesToolboxStax_V122.checkASN1Encoding. Either way each role gets an Id
					// such as CertRole-1 for the first entry, counted from one.
					if (encoding != null && XadesToolboxStax_V122.checkASN1Encoding(encoding)) {
						attributes = new String[2][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
						attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ENCODING, null, null, encoding);
						attributes[1] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null,
								certRoleIdPrefix + "-" + String.valueOf(i + 1));
					} else {
						attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
						attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null,
								certRoleIdPrefix + "-" + String.valueOf(i + 1));
					}
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
							new QName(URI_XADES, XADES_CERTIFIEDROLE_ELEMENT, xadesPrefix), xadesPrefix, null, attributes, (String) null, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_CERTIFIEDROLE_ELEMENT, null, attributes, signedFormatBuffer);
					// The certificate value is written as the text content exactly as the
					// definition holds it.
					String x509CertificateValue = certifiedRole.get(i).getX509CertificateValue();
					canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null,
							new QName(URI_XADES, XADES_CERTIFIEDROLE_ELEMENT, xadesPrefix), xadesPrefix, null, null, x509CertificateValue, null);
					XmlStreamUtils.createTextCharacters(x509CertificateValue, XmlStreamUtils.DEFAULT_ENCODING, signedFormatBuffer);
					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
							new QName(URI_XADES, XADES_CERTIFIEDROLE_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_CERTIFIEDROLE_ELEMENT, signedFormatBuffer);
				}
				canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_CERTIFIEDROLES_ELEMENT, xadesPrefix),
						xadesPrefix, null, null, (String) null, null);
				XmlStreamUtils.createEndElement(xadesPrefix, XADES_CERTIFIEDROLES_ELEMENT, signedFormatBuffer);
			}
		} catch (Exception e) {
			log.error("Error en addCertifiedRoles", e);
			throw new Exception("Error en addCertifiedRoles", e);
		}
	}

	/**
	 * SignaturePolicyIdentifier/SignaturePolicyId/SigPolicyId y
	 * SignaturePolicyIdentifier/SignaturePolicyId/SigPolicyHash, o
	 * SignaturePolicyImplied. Estos es para los atributos firmados.
	 * 
	 * @throws Exception
	 */
	private void addSignaturePolicyIdentifier(StringBuilder signedFormatBuffer, SignaturePolicyIdentifierDefinition signaturePolicyIdentifier)
			throws Exception {
		String sigPolicyIdentifier = null;
		try {
			// A null definition writes nothing and only logs, so an EPES signature can be produced
			// without a policy element.
			if (signaturePolicyIdentifier != null) {
				canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
						new QName(URI_XADES, XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
				XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT, null, null, signedFormatBuffer);
				// An explicit policy writes SignaturePolicyId with SigPolicyId, SigPolicyHash and
				// optional qualifiers. An implied policy writes only an empty
				// SignaturePolicyImplied.
				if (!signaturePolicyIdentifier.getSignaturePolicyImplied()) {
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
							new QName(URI_XADES, XADES_SIGNATUREPOLICYID_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNATUREPOLICYID_ELEMENT, null, null, signedFormatBuffer);
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGPOLICYID_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, (String) null, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGPOLICYID_ELEMENT, null, null, signedFormatBuffer);
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_IDENTIFIER_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, (String) null, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_IDENTIFIER_ELEMENT, null, null, signedFormatBuffer);
					// Identifier
					sigPolicyIdentifier = signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyId().getIdentifier();
					canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_IDENTIFIER_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, sigPolicyIdentifier, null);
					XmlStreamUtils.createTextCharacters(sigPolicyIdentifier, XmlStreamUtils.DEFAULT_ENCODING, signedFormatBuffer);
					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_IDENTIFIER_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, sigPolicyIdentifier, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_IDENTIFIER_ELEMENT, signedFormatBuffer);
					// Description
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_DESCRIPTION_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, sigPolicyIdentifier, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_DESCRIPTION_ELEMENT, null, null, signedFormatBuffer);
					sigPolicyIdentifier = signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyId().getDescription();
					canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_DESCRIPTION_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, sigPolicyIdentifier, null);
					// Only this text is serialized with ISO8859_1_ENCODING; the canonicalizer gets
					// the same string as for the other elements.
					XmlStreamUtils.createTextCharacters(sigPolicyIdentifier, XmlStreamUtils.ISO8859_1_ENCODING, signedFormatBuffer);
					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_DESCRIPTION_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, sigPolicyIdentifier, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_DESCRIPTION_ELEMENT, signedFormatBuffer);
					/* ADD DOCUMENTATIONREFERENCES */
					if (signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyId().getDocumentationReferencesSize() > 0) {
						canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
								new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, xadesPrefix), xadesPrefix, null, null,
								sigPolicyIdentifier, null);
						XmlStreamUtils.createStartElement(xadesPrefix, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, null, null,
								signedFormatBuffer);
						addDocumentationReferences(
								signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyId().getDocumentationReferencesListAsArray(),
								signedFormatBuffer);
						canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
								new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, xadesPrefix), xadesPrefix, null, null,
								sigPolicyIdentifier, null);
						XmlStreamUtils.createEndElement(xadesPrefix, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, signedFormatBuffer);
					}
					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGPOLICYID_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, sigPolicyIdentifier, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGPOLICYID_ELEMENT, signedFormatBuffer);
					/* ADD SigPolicyHash */
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
							new QName(URI_XADES, XADES_SIGPOLICYHASH_ELEMENT, xadesPrefix), xadesPrefix, null, null, sigPolicyIdentifier, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGPOLICYHASH_ELEMENT, null, null, signedFormatBuffer);
					// Resolves the policy hash when requested
					if (signaturePolicyIdentifier.isResolve()) {
						signaturePolicyIdentifier.resolve();
					}
					// The hash definition supplies both the algorithm URI and the Base64 value, so
					// the policy digest is not computed here.
					addDigestAlgAndValue(signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyHash(), signedFormatBuffer);
					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
							new QName(URI_XADES, XADES_SIGPOLICYHASH_ELEMENT, xadesPrefix), xadesPrefix, null, null, sigPolicyIdentifier, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGPOLICYHASH_ELEMENT, signedFormatBuffer);
					// SigPolicyQualifiers/SigPolicyQualifier
					SigPolicyQualifiersDefinition singPolicyQualifiers = signaturePolicyIdentifier.getSignaturePolicyId().getSigPolicyQualifiers();
					try {
						if (singPolicyQualifiers != null) {
							List sigPolicyQualifiers = singPolicyQualifiers.getSigPolicyQualifiers();
							List sigPolicyQualifierDomTree = singPolicyQualifiers.getSigPolicyQualifiersDomTreeList();
							if ((sigPolicyQualifiers != null && sigPolicyQualifiers.size() > 0)
									|| (sigPolicyQualifierDomTree != null && sigPolicyQualifierDomTree.size() > 0)) {
								canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
										new QName(URI_XADES, XADES_SIGPOLICYQUALIFIERS_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
								XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGPOLICYQUALIFIERS_ELEMENT, null, null, signedFormatBuffer);
								addSigPolicyQualifiers(sigPolicyQualifiers, sigPolicyQualifierDomTree, signedFormatBuffer);
								canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
										new QName(URI_XADES, XADES_SIGPOLICYQUALIFIERS_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
								XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGPOLICYQUALIFIERS_ELEMENT, signedFormatBuffer);
							}
						}
					} catch (Exception e) {
						log.error("Error en addSignerRole", e);
						throw new Exception("Error en addSignerRole", e);
					}
					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
							new QName(URI_XADES, XADES_SIGNATUREPOLICYID_ELEMENT, xadesPrefix), xadesPrefix, null, null, sigPolicyIdentifier, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNATUREPOLICYID_ELEMENT, signedFormatBuffer);
				} else {
					// The implied policy is an empty element with start and end events only.
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
							new QName(URI_XADES, XADES_SIGNATUREPOLICYIMPLIED_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNATUREPOLICYIMPLIED_ELEMENT, null, null, signedFormatBuffer);
					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
							new QName(URI_XADES, XADES_SIGNATUREPOLICYIMPLIED_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNATUREPOLICYIMPLIED_ELEMENT, signedFormatBuffer);
				}
				canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
						new QName(URI_XADES, XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, sigPolicyIdentifier, null);
				XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT, signedFormatBuffer);
			} else {
				log.error("[addSignaturePolicyIdentifier] No se han definido atributos de pol\u00edtica.");
			}
		} catch (Exception e) {
			log.error("Error en addSignaturePolicyIdentifier", e);
			throw new Exception("Error en addSignaturePolicyIdentifier", e);
		}
	}

	/**
	 * Añade el elemento SignedDataObjectProperties.
	 * 
	 * @throws Exception
	 */
	private void addSignedDataObjectProperties(CommitmentTypeIndicationDefinitionInt[] commitments, DataObjectFormatDefinition[] dataObjectFormats,
			StringBuilder signedFormatBuffer) throws Exception {
		try {
			// add SignedDataObjectProperties with the DataObjectFormat and CommitmentTypeIndication nodes
			if (dataObjectFormats != null || commitments != null) {
				canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
						new QName(URI_XADES, XADES_SIGNEDDATAOBJECTPROPERTIES_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);

				XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNEDDATAOBJECTPROPERTIES_ELEMENT, null, null, signedFormatBuffer);

				addDataObjectFormats(dataObjectFormats, signedFormatBuffer);
				addCommitmentTypeIndications(commitments, signedFormatBuffer);

				canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
						new QName(URI_XADES, XADES_SIGNEDDATAOBJECTPROPERTIES_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);

				XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNEDDATAOBJECTPROPERTIES_ELEMENT, signedFormatBuffer);
			}
		} catch (Exception e) {
			log.error("[addSignedDataObjectProperties] Error a\u00ef\u00bf\u00bdadiendo elemento SignedDataObjectProperties.", e);
			throw new Exception("[addSignedDataObjectProperties] Error a\u00ef\u00bf\u00bdadiendo elemento SignedDataObjectProperties.", e);
		}
	}

	/**
	 * Añade los elementos DataObjectFormat que tengan referencia a objeto.
	 */
	private void addDataObjectFormats(DataObjectFormatDefinition[] dataObjectFormats, StringBuilder signedFormatBuffer) throws Exception {
		String dataObjectFormat = null;
		try {
			if (dataObjectFormats != null) {

				String[][] attributes = null;

				for (int index = 0; index < dataObjectFormats.length; index++) {
					// A fresh attribute array per format, so the ObjectReference of one format
					// cannot leak into the next.
					attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
					// check the objectReference
					if (dataObjectFormats[index].getObjectReference() != null && !dataObjectFormats[index].getObjectReference().equals("")) {
						attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_OBJECTREFERENCE, null, null,
								dataObjectFormats[index].getObjectReference());

						canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
								new QName(URI_XADES, XADES_DATAOBJECTFORMAT_ELEMENT, xadesPrefix), xadesPrefix, null, attributes, dataObjectFormat, null);

						XmlStreamUtils.createStartElement(xadesPrefix, XADES_DATAOBJECTFORMAT_ELEMENT, null, attributes, signedFormatBuffer);
						// add description
						if (dataObjectFormats[index].getDescription() != null && !dataObjectFormats[index].getDescription().equals("")) {
							canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
									new QName(URI_XADES, XADES_DATAOBJECTFORMAT_DESCRIPTION_ELEMENT, xadesPrefix), xadesPrefix, null, null,
									dataObjectFormat, null);

							XmlStreamUtils.createStartElement(xadesPrefix, XADES_DATAOBJECTFORMAT_DESCRIPTION_ELEMENT, null, null, signedFormatBuffer);
							dataObjectFormat = dataObjectFormats[index].getDescription();
							canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null,
									new QName(URI_XADES, XADES_DATAOBJECTFORMAT_DESCRIPTION_ELEMENT, xadesPrefix), xadesPrefix, null, null,
									dataObjectFormat, null);
							XmlStreamUtils.createTextCharacters(dataObjectFormat, XmlStreamUtils.DEFAULT_ENCODING, signedFormatBuffer);
							canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
									new QName(URI_XADES, XADES_DATAOBJECTFORMAT_DESCRIPTION_ELEMENT, xadesPrefix), xadesPrefix, null, null,
									dataObjectFormat, null);
							XmlStreamUtils.createEndElement(xadesPrefix, XADES_DATAOBJECTFORMAT_DESCRIPTION_ELEMENT, signedFormatBuffer);
						}
						if (dataObjectFormats[index].getObjectIdentifier() != null) {
							addObjectIdentifier(dataObjectFormats[index].getObjectIdentifier(), signedFormatBuffer);
						}
						// add MIME type
						if (dataObjectFormats[index].getMimeType() != null && !dataObjectFormats[index].getMimeType().equals("")) {
							canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
									new QName(URI_XADES, XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT, xadesPrefix), xadesPrefix, null, null,
									dataObjectFormat, null);
							XmlStreamUtils.createStartElement(xadesPrefix, XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT, null, null, signedFormatBuffer);
							dataObjectFormat = dataObjectFormats[index].getMimeType();
							canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null,
									new QName(URI_XADES, XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT, xadesPrefix), xadesPrefix, null, null,
									dataObjectFormat, null);
							XmlStreamUtils.createTextCharacters(dataObjectFormat, XmlStreamUtils.DEFAULT_ENCODING, signedFormatBuffer);
							canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
									new QName(URI_XADES, XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT, xadesPrefix), xadesPrefix, null, null,
									dataObjectFormat, null);
							XmlStreamUtils.createEndElement(xadesPrefix, XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT, signedFormatBuffer);
						}
						// add Encoding
						if (dataObjectFormats[index].getEncoding() != null && !dataObjectFormats[index].getEncoding().equals("")) {
							// The encoding is written as an Encoding child element in the XAdES
							// namespace, not as an attribute.
							canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
									new QName(URI_XADES, XADES_ATTRIBUTE_ENCODING, xadesPrefix), xadesPrefix, null, null, dataObjectFormat, null);
							XmlStreamUtils.createStartElement(xadesPrefix, XADES_ATTRIBUTE_ENCODING, null, null, signedFormatBuffer);
							dataObjectFormat = dataObjectFormats[index].getEncoding();
							canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null,
									new QName(URI_XADES, XADES_ATTRIBUTE_ENCODING, xadesPrefix), xadesPrefix, null, null, dataObjectFormat, null);
							XmlStreamUtils.createTextCharacters(dataObjectFormat, XmlStreamUtils.DEFAULT_ENCODING, signedFormatBuffer);
							canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
									new QName(URI_XADES, XADES_ATTRIBUTE_ENCODING, xadesPrefix), xadesPrefix, null, null, dataObjectFormat, null);
							XmlStreamUtils.createEndElement(xadesPrefix, XADES_ATTRIBUTE_ENCODING, signedFormatBuffer);
						}
						canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
								new QName(URI_XADES, XADES_DATAOBJECTFORMAT_ELEMENT, xadesPrefix), xadesPrefix, null, null, dataObjectFormat, null);

						XmlStreamUtils.createEndElement(xadesPrefix, XADES_DATAOBJECTFORMAT_ELEMENT, signedFormatBuffer);
					} else {
						if (log.isDebugEnabled())
							log.debug("[addDataObjectFormat] Error a\u00ef\u00bf\u00bdadiendo dataObjectFormat, no hay referencia a objeto.");
					}
				}
			}
		} catch (Exception e) {
			log.errorWithTrace("[addDataObjectFormat] Error a\u00ef\u00bf\u00bdadiendo elemento DataObjectFormat.", e);
			throw new Exception("[addDataObjectFormat] Error a\u00ef\u00bf\u00bdadiendo elemento DataObjectFormat.", e);
		}
	}

	/**
	 * Añade el elemento ObjectIdentifier.
	 */
	private void addObjectIdentifier(ObjectIdentifierDefinition objectIdentifier, StringBuilder signedFormatBuffer) throws Exception {
		String qName = null;
		try {
			// Nothing is written unless the identifier is a non-empty string; Description and the
			// documentation references are optional after it.
			if (objectIdentifier != null && objectIdentifier.getIdentifier() != null && !objectIdentifier.getIdentifier().equals("")) {
				canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
						new QName(URI_XADES, XADES_OBJECTIDENTIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
				XmlStreamUtils.createStartElement(xadesPrefix, XADES_OBJECTIDENTIFIER_ELEMENT, null, null, signedFormatBuffer);
				// Identifier
				canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
						new QName(URI_XADES, XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
				XmlStreamUtils.createStartElement(xadesPrefix, XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT, null, null, signedFormatBuffer);
				qName = objectIdentifier.getIdentifier();
				canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null,
						new QName(URI_XADES, XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);
				XmlStreamUtils.createTextCharacters(qName, XmlStreamUtils.DEFAULT_ENCODING, signedFormatBuffer);
				canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
						new QName(URI_XADES, XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);
				XmlStreamUtils.createEndElement(xadesPrefix, XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT, signedFormatBuffer);
				// Description
				if (objectIdentifier.getDescription() != null && !objectIdentifier.getDescription().equals("")) {
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
							new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT, null, null, signedFormatBuffer);
					qName = objectIdentifier.getDescription();
					canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null,
							new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);
					XmlStreamUtils.createTextCharacters(qName, XmlStreamUtils.DEFAULT_ENCODING, signedFormatBuffer);
					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
							new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT, signedFormatBuffer);
				}
				/* ADD DOCUMENTATIONREFERENCES */
				if (objectIdentifier.getDocumentationReferencesSize() > 0) {
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
							new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName,
							null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, null, null,
							signedFormatBuffer);
					/* ADD DOCUMENTATIONREFERENCE */
					for (int u = 0; u < objectIdentifier.getDocumentationReferencesSize(); u++) {
						canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
								new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName,
								null);
						XmlStreamUtils.createStartElement(xadesPrefix, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, null, null,
								signedFormatBuffer);
						qName = objectIdentifier.getDocumentationReferenceElement(u);
						canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null,
								new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName,
								null);
						XmlStreamUtils.createTextCharacters(qName, XmlStreamUtils.DEFAULT_ENCODING, signedFormatBuffer);
						canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
								new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName,
								null);
						XmlStreamUtils.createEndElement(xadesPrefix, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, signedFormatBuffer);
					}
					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
							new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName,
							null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, signedFormatBuffer);
				}
				canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
						new QName(URI_XADES, XADES_OBJECTIDENTIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);
				XmlStreamUtils.createEndElement(xadesPrefix, XADES_OBJECTIDENTIFIER_ELEMENT, signedFormatBuffer);
			}
		} catch (Exception e) {
			log.error("[addObjectIdentifier] Error a\u00f1adiendo elemento ObjectIdentifier.", e);
			throw new Exception("[addObjectIdentifier] Error a\u00f1adiendo elemento ObjectIdentifier.", e);
		}
	}

	private void addCommitmentTypeIndications(CommitmentTypeIndicationDefinitionInt[] commitmentInfo, StringBuilder signedFormatBuffer)
			throws Exception {
		String qName = null;
		CommitmentTypeIndicationDefinition commitmentTypeIndication;
		try {
			if (commitmentInfo != null) {
				for (int index = 0; index < commitmentInfo.length; index++) {
					// Each entry must be a CommitmentTypeIndicationDefinition. Any other
					// implementation makes this cast fail and aborts the whole signed pass.
					commitmentTypeIndication = (CommitmentTypeIndicationDefinition) commitmentInfo[index];
					// Object references are refreshed before getObjectReferencesSize and
					// getObjectReference are read below.
					commitmentTypeIndication.updateObjectReferences();
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
							new QName(URI_XADES, XADES_COMMITMENTTYPEINDICATION_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_COMMITMENTTYPEINDICATION_ELEMENT, null, null, signedFormatBuffer);
					/* ADD CommitmentTypeId */
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
							new QName(URI_XADES, XADES_COMMITMENTTYPEID_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_COMMITMENTTYPEID_ELEMENT, null, null, signedFormatBuffer);
					// A missing CommitmentTypeId raises an exception after the start elements were
					// already sent. The caller's wrapping catch then discards the whole result.
					if (commitmentTypeIndication.getCommitmentTypeId() == null) {
						log.error("El elemento a\u00f1adiendo el elemento CommitmentTypeId es obligatorio.");
						throw new Exception("El elemento a\u00f1adiendo el elemento CommitmentTypeId es obligatorio.");
					}
					/* Identifier */
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
							new QName(URI_XADES, XADES_COMMITMENT_IDENTIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_COMMITMENT_IDENTIFIER_ELEMENT, null, null, signedFormatBuffer);
					qName = commitmentTypeIndication.getCommitmentTypeId().getIdentifier();
					canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null,
							new QName(URI_XADES, XADES_COMMITMENT_IDENTIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);
					XmlStreamUtils.createTextCharacters(qName, XmlStreamUtils.DEFAULT_ENCODING, signedFormatBuffer);
					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
							new QName(URI_XADES, XADES_COMMITMENT_IDENTIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_COMMITMENT_IDENTIFIER_ELEMENT, signedFormatBuffer);
					/* Description */
					if (commitmentTypeIndication.getCommitmentTypeId().getDescription() != null
							&& !commitmentTypeIndication.getCommitmentTypeId().getDescription().equals("")) {
						canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
								new QName(URI_XADES, XADES_COMMITMENT_DESCRIPTION_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);
						XmlStreamUtils.createStartElement(xadesPrefix, XADES_COMMITMENT_DESCRIPTION_ELEMENT, null, null, signedFormatBuffer);
						qName = commitmentTypeIndication.getCommitmentTypeId().getDescription();
						canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null,
								new QName(URI_XADES, XADES_COMMITMENT_DESCRIPTION_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);
						XmlStreamUtils.createTextCharacters(qName, XmlStreamUtils.DEFAULT_ENCODING, signedFormatBuffer);
						canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
								new QName(URI_XADES, XADES_COMMITMENT_DESCRIPTION_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);
						XmlStreamUtils.createEndElement(xadesPrefix, XADES_COMMITMENT_DESCRIPTION_ELEMENT, signedFormatBuffer);
					}
					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
							new QName(URI_XADES, XADES_COMMITMENTTYPEID_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);

					XmlStreamUtils.createEndElement(xadesPrefix, XADES_COMMITMENTTYPEID_ELEMENT, signedFormatBuffer);

					/* ADD ALLSIGNEDOBJECT */
					if (commitmentTypeIndication.isAllSignedDataObjects()) {
						canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
								new QName(URI_XADES, XADES_ALLSIGNEDDATAOBJECTS_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);

						XmlStreamUtils.createStartElement(xadesPrefix, XADES_ALLSIGNEDDATAOBJECTS_ELEMENT, null, null, signedFormatBuffer);

						canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
								new QName(URI_XADES, XADES_ALLSIGNEDDATAOBJECTS_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);

						XmlStreamUtils.createEndElement(xadesPrefix, XADES_ALLSIGNEDDATAOBJECTS_ELEMENT, signedFormatBuffer);
					} else {
						for (int i = 0; i < commitmentTypeIndication.getObjectReferencesSize(); i++) {
							canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
									new QName(URI_XADES, XADES_OBJECTREFERENCE_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);

							XmlStreamUtils.createStartElement(xadesPrefix, XADES_OBJECTREFERENCE_ELEMENT, null, null, signedFormatBuffer);
							qName = commitmentTypeIndication.getObjectReference(i);
							// References are written as same-document fragments: "doc1" becomes
							// "#doc1", while "#doc1" is kept as it is.
							if (!qName.startsWith(XML_FRAGMENT_ID)) {
								qName = XML_FRAGMENT_ID + commitmentTypeIndication.getObjectReference(i);
							}

							canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null,
									new QName(URI_XADES, XADES_OBJECTREFERENCE_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);

							XmlStreamUtils.createTextCharacters(qName, XmlStreamUtils.DEFAULT_ENCODING, signedFormatBuffer);

							canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
									new QName(URI_XADES, XADES_OBJECTREFERENCE_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);

							XmlStreamUtils.createEndElement(xadesPrefix, XADES_OBJECTREFERENCE_ELEMENT, signedFormatBuffer);
						}
					}
					/* ADD CommitmentTypeQualifiers */
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
							new QName(URI_XADES, XADES_COMMITMENTTYPEQUALIFIERS_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);
					XmlStreamUtils.createStartElement(xadesPrefix, XADES_COMMITMENTTYPEQUALIFIERS_ELEMENT, null, null, signedFormatBuffer);
					/* ADD COMMITMENTTYPEQUALIFIER */
					for (int j = 0; j < commitmentInfo[index].getCommitmentTypeQualifiersSize(); j++) {
						canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
								new QName(URI_XADES, XADES_COMMITMENTTYPEQUALIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);
						XmlStreamUtils.createStartElement(xadesPrefix, XADES_COMMITMENTTYPEQUALIFIER_ELEMENT, null, null, signedFormatBuffer);
						qName = commitmentInfo[index].getCommitmentTypeQualifier(j);
						canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null,
								new QName(URI_XADES, XADES_COMMITMENTTYPEQUALIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);
						XmlStreamUtils.createTextCharacters(qName, XmlStreamUtils.DEFAULT_ENCODING, signedFormatBuffer);
						canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
								new QName(URI_XADES, XADES_COMMITMENTTYPEQUALIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);
						XmlStreamUtils.createEndElement(xadesPrefix, XADES_COMMITMENTTYPEQUALIFIER_ELEMENT, signedFormatBuffer);
					}
					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
							new QName(URI_XADES, XADES_COMMITMENTTYPEQUALIFIERS_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_COMMITMENTTYPEQUALIFIERS_ELEMENT, signedFormatBuffer);
					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
							new QName(URI_XADES, XADES_COMMITMENTTYPEINDICATION_ELEMENT, xadesPrefix), xadesPrefix, null, null, qName, null);
					XmlStreamUtils.createEndElement(xadesPrefix, XADES_COMMITMENTTYPEINDICATION_ELEMENT, signedFormatBuffer);
				}
			}
		} catch (Exception e) {
			log.error("[addCommitmentTypeIndication] Error al a\u00f1adir elemento CommitmentTypeIndication.", e);
			throw new Exception("[addCommitmentTypeIndication] Error al a\u00f1adir elemento CommitmentTypeIndication.", e);
		}
	}

	/**
	 * Obtiene el respectivo identificador de los acuerdos. (por ejemplo
	 * commitmentTypeId=2 retorna ProofOfReceipt)
	 * 
	 * @param commitmentTypeId identificador del tipo.
	 * @return
	 */
	public static String getCommitmentTypeId(int commitmentTypeId) throws Exception {
		String commitTypeId = null;
		// Maps 1 to 6 onto the commitment URIs in declaration order; for example 2 gives the
		// ProofOfReceipt URI. Any other number throws.
		switch (commitmentTypeId) {
			case 1: {
				commitTypeId = COMMITMENTTYPEID_PROOF_OF_ORIGIN;
				break;
			}
			case 2: {
				commitTypeId = COMMITMENTTYPEID_PROOF_OF_RECEIPT;
				break;
			}
			case 3: {
				commitTypeId = COMMITMENTTYPEID_PROOF_OF_DELIVERY;
				break;
			}
			case 4: {
				commitTypeId = COMMITMENTTYPEID_PROOF_OF_SENDER;
				break;
			}
			case 5: {
				commitTypeId = COMMITMENTTYPEID_PROOF_OF_APPROVAL;
				break;
			}
			case 6: {
				commitTypeId = COMMITMENTTYPEID_PROOF_OF_CREATION;
				break;
			}
			default: {
				throw new Exception("[addCommitmentTypeIndication], Error en el tipo commitmentTypeId.");
			}
		}
		return commitTypeId;
	}

	public static int getCommitmentTypeId(String identifier) {
		int commitTypeId = 0;
		// Reverse of the int version. A null or unknown URI yields 0, which is never a valid input
		// to the int version, so callers can test for 0.
		if (identifier != null) {
			if (identifier.equals(COMMITMENTTYPEID_PROOF_OF_ORIGIN)) {
				commitTypeId = 1;
			} else if (identifier.equals(COMMITMENTTYPEID_PROOF_OF_RECEIPT)) {
				commitTypeId = 2;
			} else if (identifier.equals(COMMITMENTTYPEID_PROOF_OF_DELIVERY)) {
				commitTypeId = 3;
			} else if (identifier.equals(COMMITMENTTYPEID_PROOF_OF_SENDER)) {
				commitTypeId = 4;
			} else if (identifier.equals(COMMITMENTTYPEID_PROOF_OF_APPROVAL)) {
				commitTypeId = 5;
			} else if (identifier.equals(COMMITMENTTYPEID_PROOF_OF_CREATION)) {
				commitTypeId = 6;
			}
		}
		return commitTypeId;
	}

	/**
	 * Add signature xades formats.
	 * 
	 * @throws Exception
	 */
	@Override
	public void applySubformats(String format, boolean applyPromoteTimestampProfile, String crlUrl, String httpProxyHost, String httpProxyPort,
			List certificates, List revocationInfo, String signatureID, String signatureNS, boolean includeObjects, Map listFiles, int signerId)
			throws Exception {

		// Delegates with no proxy certificate, user or password and no CRL/OCSP validation.
		// Validation data follows the global ESign flag.
		processSubformats(format, applyPromoteTimestampProfile, crlUrl, httpProxyHost, httpProxyPort, null, null, null, false, true, null, null,
				certificates, revocationInfo, signatureID, signatureNS, includeObjects, listFiles, signerId, true,
				ESign.forceAddSignatureTimeStampValidationData);
	}

	/**
	 * Add signature xades formats.
	 * 
	 * @throws Exception
	 */
	@Override
	public void applySubformats(String format, boolean applyPromoteTimestampProfile, String crlUrl, String httpProxyHost, String httpProxyPort,
			byte[] proxyCert, String proxyUser, String proxyPasswd, List certificates, List revocationInfo, String signatureID, String signatureNS,
			boolean includeObjects, Map listFiles, int signerId) throws Exception {

		// Same as above but passes the proxy credentials to the time stamp requests.
		processSubformats(format, applyPromoteTimestampProfile, crlUrl, httpProxyHost, httpProxyPort, proxyCert, proxyUser, proxyPasswd, false, true,
				null, null, certificates, revocationInfo, signatureID, signatureNS, includeObjects, listFiles, signerId, true,
				ESign.forceAddSignatureTimeStampValidationData);
	}

	/**
	 * Add signature xades formats.
	 * 
	 * @throws Exception
	 */
	@Override
	public void applySubformats(String format, boolean applyPromoteTimestampProfile, String crlUrl, String httpProxyHost, String httpProxyPort,
			byte[] proxyCert, String proxyUser, String proxyPasswd, X509Certificate tspCert, List certificates, List revocationInfo,
			String signatureID, String signatureNS, boolean includeObjects, Map listFiles, int signerId) throws Exception {

		// Adds a TSA certificate. processSubformats removes it from the certificate list for the
		// long-term formats.
		processSubformats(format, applyPromoteTimestampProfile, crlUrl, httpProxyHost, httpProxyPort, proxyCert, proxyUser, proxyPasswd, false, true,
				null, tspCert, certificates, revocationInfo, signatureID, signatureNS, includeObjects, listFiles, signerId, true,
				ESign.forceAddSignatureTimeStampValidationData);
	}

	/**
	 * Add signature xades formats.
	 * 
	 * @throws Exception
	 */
	@Override
	public void applySubformats(String format, boolean applyPromoteTimestampProfile, String crlUrl, String httpProxyHost, String httpProxyPort,
			byte[] proxyCert, String proxyUser, String proxyPasswd, boolean validateCrlOcsp, X509Certificate tspCert, List certificates,
			List revocationInfo, String signatureID, String signatureNS, boolean includeObjects, Map listFiles, int signerId) throws Exception {

		// Adds the choice of validating CRL and OCSP status during time stamping.
		processSubformats(format, applyPromoteTimestampProfile, crlUrl, httpProxyHost, httpProxyPort, proxyCert, proxyUser, proxyPasswd,
				validateCrlOcsp, true, null, tspCert, certificates, revocationInfo, signatureID, signatureNS, includeObjects, listFiles, signerId, true,
				ESign.forceAddSignatureTimeStampValidationData);
	}

	/**
	 * Add signature xades formats, choosing whether validation data is
	 * included.
	 * 
	 * @throws Exception
	 */
	@Override
	public void applySubformats(String format, boolean applyPromoteTimestampProfile, String crlUrl, String httpProxyHost, String httpProxyPort,
			byte[] proxyCert, String proxyUser, String proxyPasswd, boolean validateCrlOcsp, X509Certificate tspCert, List certificates,
			List revocationInfo, String signatureID, String signatureNS, boolean includeObjects, Map listFiles, int signerId,
			boolean includeValidationData) throws Exception {

		// The only overload that lets the caller, not the global ESign flag, decide whether
		// validation data is added.
		processSubformats(format, applyPromoteTimestampProfile, crlUrl, httpProxyHost, httpProxyPort, proxyCert, proxyUser, proxyPasswd,
				validateCrlOcsp, true, null, tspCert, certificates, revocationInfo, signatureID, signatureNS, includeObjects, listFiles, signerId, true,
				includeValidationData);
	}

	/**
	 * Add signature xades formats.
	 * 
	 * @throws Exception
	 */
	private void processSubformats(String format, boolean applyPromoteTimestampProfile, String crlUrl, String httpProxyHost, String httpProxyPort,
			byte[] proxyCertificate, String proxyUser, String proxyPassword, boolean validateCrlOcsp, boolean usePasswordText, String tspPolicy,
			X509Certificate certificate, List certificates, List revocationInfo, String signatureID, String signatureNS, boolean includeObjects,
			Map listFiles, int signerId, boolean validateSubformat, boolean includeValidationData) throws Exception {

		// Stay null for ES, ES-EPES and ES-T, since those formats write no references or values.
		List crls = null;
		List ocsps = null;

		try {

			/* Prepare the signature node */
			staxManager.initDocumentEdit();

			// The worker collects the SignedInfo of the targeted signature while the manager walks
			// to its SignatureValue.
			SignedInfoWorker signedInfoWorker = new SignedInfoWorker(XMLDSIG_PREFIX, "SignedInfo", "SignedInfo", null, null, null);

			ArrayList staxWorkers = new ArrayList();
			staxWorkers.add(signedInfoWorker);

			// Gets the signature value of the given signature id, canonicalizing its SignedInfo
			byte[] signatureValue = staxManager.editTextCharactersNode("Signature", "SignatureValue", XADES_ATTRIBUTE_ID, signatureID, signatureNS,
					staxWorkers, true, ALGO_ID_C14N_OMIT_COMMENTS, true);

			// Rebuilt from signerId so the SignatureTimeStamp URI matches the SignatureValue Id
			// that the signed pass produced for the same signer.
			signatureValueId = XADES_ATTRIBUTE_SIGNATUREVALUEID + String.valueOf(signerId);
			signedPropertiesId = XADES_ATTRIBUTE_SIGNEDPROPERTIESID + String.valueOf(signerId);

			// Promotion to ES-T happens only when the global switch, the argument and a non-null
			// crlUrl all agree, and the format is empty, ES or ES-EPES.
			if (ESignFormatter.applyPromoteTimestampProfile && applyPromoteTimestampProfile && crlUrl != null
					&& (format == null || format.equals("") || format.equals("ES") || format.equals("ES-EPES")))
				format = "ES-T";

			if (format != null && !format.equals("")) {
				// Only the long-term formats need revocation data, so revocationInfo must be
				// non-null for them or the loop throws.
				if (!format.equals("ES-EPES") && !format.equals("ES") && !format.equals("ES-T")) {
					/* Split the revocation information into CRLs and OCSP responses */
					crls = new ArrayList();
					ocsps = new ArrayList();

					// Entries are split by type; anything other than X509CRL or OCSPResp is logged
					// and dropped.
					for (Object revocationValue : revocationInfo) {
						if (revocationValue instanceof X509CRL) {
							crls.add(revocationValue);
						} else if (revocationValue instanceof OCSPResp) {
							ocsps.add(revocationValue);
						} else {
							log.info("[XadesToolboxStax] Error, solo tratamos informacion de revocacion mediante CRL o respuestas OCSP");
						}
					}

					// Removes the TSA certificate from the caller's list itself, so the caller
					// sees the shorter list after the call.
					certificates.remove(certificate);
				}

				/* Apply the formats, then close the unsigned properties */
				if (format.equals("ES-T")) {
					addUnsignedProperties(true, null, crlUrl, httpProxyHost, httpProxyPort, proxyCertificate, proxyUser, proxyPassword,
							validateCrlOcsp, signatureValue, signerId, includeValidationData, certificates, crls, ocsps);
					staxManager.addEndElement(xadesPrefix, "UnsignedSignatureProperties", true, false);
					staxManager.addEndElement(xadesPrefix, "UnsignedProperties", true, false);
				} else if (format.equals("ES-C")) {
					// ES-C passes the directory of the document path as certROUrl, so certificates
					// and revocation data are saved there and referenced by the returned URIs.
					applyXadesC(true, null, crlUrl, httpProxyHost, httpProxyPort, proxyCertificate, proxyUser, proxyPassword, validateCrlOcsp,
							signatureValue, certificates, crls, ocsps, true, new File(staxManager.getPath()).getParent(), signerId,
							includeValidationData);
					staxManager.addEndElement(xadesPrefix, "UnsignedSignatureProperties", true, false);
					staxManager.addEndElement(xadesPrefix, "UnsignedProperties", true, false);
				} else if (format.equals("ES-XL")) {
					// ES-XL, ES-X1, ES-X1L, ES-X2L and ES-A all go through applyXadesXL with the
					// same arguments and the SigAndRefsTimeStamp.
					applyXadesXL(true, null, crlUrl, httpProxyHost, httpProxyPort, proxyCertificate, proxyUser, proxyPassword, validateCrlOcsp,
							signatureValue, certificates, crls, ocsps, null, true, signerId, includeValidationData);
					staxManager.addEndElement(xadesPrefix, "UnsignedSignatureProperties", true, false);
					staxManager.addEndElement(xadesPrefix, "UnsignedProperties", true, false);
				} else if (format.equals("ES-X1")) {
					applyXadesXL(true, null, crlUrl, httpProxyHost, httpProxyPort, proxyCertificate, proxyUser, proxyPassword, validateCrlOcsp,
							signatureValue, certificates, crls, ocsps, null, true, signerId, includeValidationData);
					staxManager.addEndElement(xadesPrefix, "UnsignedSignatureProperties", true, false);
					staxManager.addEndElement(xadesPrefix, "UnsignedProperties", true, false);
				} else if (format.equals("ES-X2")) {
					// ES-X2 writes only the XAdES-C content, with fragment references in place of
					// saved files.
					applyXadesC(true, null, crlUrl, httpProxyHost, httpProxyPort, proxyCertificate, proxyUser, proxyPassword, validateCrlOcsp,
							signatureValue, certificates, crls, ocsps, true, null, signerId, includeValidationData);
					staxManager.addEndElement(xadesPrefix, "UnsignedSignatureProperties", true, false);
					staxManager.addEndElement(xadesPrefix, "UnsignedProperties", true, false);
				} else if (format.equals("ES-X1L")) {
					applyXadesXL(true, null, crlUrl, httpProxyHost, httpProxyPort, proxyCertificate, proxyUser, proxyPassword, validateCrlOcsp,
							signatureValue, certificates, crls, ocsps, null, true, signerId, includeValidationData);
					staxManager.addEndElement(xadesPrefix, "UnsignedSignatureProperties", true, false);
					staxManager.addEndElement(xadesPrefix, "UnsignedProperties", true, false);
				} else if (format.equals("ES-X2L")) {
					applyXadesXL(true, null, crlUrl, httpProxyHost, httpProxyPort, proxyCertificate, proxyUser, proxyPassword, validateCrlOcsp,
							signatureValue, certificates, crls, ocsps, null, true, signerId, includeValidationData);
					staxManager.addEndElement(xadesPrefix, "UnsignedSignatureProperties", true, false);
					staxManager.addEndElement(xadesPrefix, "UnsignedProperties", true, false);
				} else if (format.equals("ES-A")) {
					applyXadesXL(true, null, crlUrl, httpProxyHost, httpProxyPort, proxyCertificate, proxyUser, proxyPassword, validateCrlOcsp,
							signatureValue, certificates, crls, ocsps, null, true, signerId, includeValidationData);
					staxManager.addEndElement(xadesPrefix, "UnsignedSignatureProperties", true, false);
					staxManager.addEndElement(xadesPrefix, "UnsignedProperties", true, false);
				}
			}

			// add the object contents, format does not matter here
			if (includeObjects && listFiles != null)
				addObjectReferences(listFiles);

			// The reader is closed only on success; the catch blocks deal with the writer instead.
			staxManager.closeDocumentReader();

		} catch (TSPExecutionException e) {
			// A time stamp failure keeps the document writer alive for a retry only when the
			// crypto property forcesignature is exactly "true". Otherwise the writer is closed.
			String forceSignature = PropertiesManager.getProperty("crypto", "forcesignature");
			if (forceSignature == null || !forceSignature.equals("true"))
				staxManager.closeDocumentWriter();
			else
				staxManager.restartDocumentWriter();

			log.error("Error en applySubformats", e);
			// The time stamp exception is rethrown unwrapped so callers can still tell it apart
			// from other failures.
			throw e;
		} catch (Exception e) {
			/* Every signature created at this point is thrown away */
			staxManager.closeDocumentWriter();

			log.error("Error en applySubformats", e);
			throw new Exception("Error en applySubformats", e);
		}
	}

	/**
	 * Writes the content of each object file into its ds:Object element and
	 * deletes the file. The listFiles param is a map that contains the object
	 * IDs as keys and the file paths as values.
	 * 
	 * @param listFiles
	 * @throws Exception
	 */
	private void addObjectReferences(Map listFiles) throws Exception {

		String objFile;
		File fSrc = null;// source file
		FileInputStream fileInputStream = null; // to read the src file
		int count = 0; // the file length
		// Chunk size of 1 MiB (1048576 bytes), reduced for small files and for the last chunk.
		int chunkSize = 1048576;// 1M chunks

		byte[] refContents;

		int readLength = 0;
		try {
			// The list is reused across iterations; each pass adds one more ObjectWorker to it
			// before searching.
			List staxWorkers = new ArrayList();
			// the path to the object node
			String[] path = { "Signature", "Object" };
			int size = listFiles.size();
			// One pass per map entry. Each pass moves to the next Object element under Signature.
			for (int index = 0; index < size; index++) {
				ObjectWorker targetWorker = new ObjectWorker(XMLDSIG_PREFIX, "Object", "Signature", null, null, false, null);
				staxWorkers.add(targetWorker);
				boolean found = staxManager.goToElement(path, staxWorkers, 1, "Object", 2);
				// The Id of the ObjectDefinition collected by the worker picks the file path from
				// the map. A missing Id or entry gives null, and opening that file fails below.
				objFile = (String) listFiles.get(((ObjectDefinition) ((ArrayList) targetWorker.getWorkerData()).get(0)).getId());

				if (found) {
					// In digest mode the Object gets empty characters and the file is neither read
					// nor deleted.
					if (digestMode) {
						/* CREATE A EMPTY CHARACTERS OBJECT */
						staxManager.addCharactersElement("", false, false);
					} else {
						try {
							fSrc = new File(objFile);

							fileInputStream = new FileInputStream(fSrc);
							count = (int) fSrc.length();
							// limit the max length of the chunk
							if (count < 1048576)
								chunkSize = count;
							refContents = new byte[chunkSize];
							// For a 2.5 MiB file (2621440 bytes) the chunks are 1048576, 1048576
							// and 524288. The last chunk size then drops to 0, the zero-length
							// read returns 0 and the loop ends.
							while (fileInputStream.read(refContents) > 0) {
								staxManager.addCharactersElement(refContents, false, false);
								readLength += chunkSize;
								/* Use the remaining length as the size of the chunk */
								if (readLength + chunkSize > count) {
									chunkSize = count - readLength;
									refContents = new byte[chunkSize];
								}
							}
						} catch (Exception e) {
							log.errorWithTrace("[addObjectReferences] Error escribiendo referencia.", e);
							// Clearing fSrc keeps the finally block from deleting the file when
							// writing failed.
							fSrc = null;
							throw e;
						} finally {
							// The stream is closed on success and on failure before the file is
							// deleted.
							if (fileInputStream != null) {
								fileInputStream.close();
								fileInputStream = null;
							}
							// The temporary file is deleted only after its content was written.
							if (fSrc != null)
								fSrc.delete();// delete the temporary file
							fSrc = null;
						}
					}
				}
				// reset the read length and the chunk size
				readLength = 0;
				chunkSize = 1048576;
			}
		} catch (Exception e) {
			log.error("Error en addObjectReferences", e);
			throw new Exception("Error en addObjectReferences", e);
		}
	}

	/** SUBFORMATS * */

	/**
	 * Opens the UnsignedProperties and UnsignedSignatureProperties elements
	 * inside the QualifyingProperties and adds the SignatureTimeStamp.
	 * 
	 * @param signatureValue
	 *            The signature value to time stamp.
	 * @throws Exception
	 */
	private byte[] addUnsignedProperties(boolean inline, String encoding, String crlUrl, String proxyHost, String proxyPort, byte[] proxyCertificate,
			String proxyUser, String proxyPassword, boolean validateCrlOcsp, byte[] signatureValue, int signerId, boolean includeValidationData,
			List certificates, List crls, List ocsps) throws Exception {

		// Positions the writer at the QualifyingProperties element of the signature being edited,
		// so the unsigned elements are written there.
		staxManager.goToElement("QualifyingProperties", "QualifyingProperties", 2);

		// Both wrappers are opened here but closed by processSubformats after the chosen format
		// has written its content.
		staxManager.addStartElement(xadesPrefix, "UnsignedProperties", null, null, true, false, true, true, ALGO_ID_C14N_OMIT_COMMENTS, false);

		staxManager.addStartElement(xadesPrefix, "UnsignedSignatureProperties", null, null, true, false, true, true, ALGO_ID_C14N_OMIT_COMMENTS,
				false);

		// Returns whatever createXadesTimeStamp returns; applyXadesC adds it to the bytes for the
		// later SigAndRefsTimeStamp.
		return addSignatureTimeStamp(inline, encoding, crlUrl, proxyHost, proxyPort, proxyCertificate, proxyUser, proxyPassword, validateCrlOcsp,
				signatureValue, signerId, includeValidationData, certificates, crls, ocsps);
	}

	/**
	 * Adds the SignatureTimeStamp over the signature value.
	 * 
	 * @param signatureValue
	 * @throws Exception
	 */
	private byte[] addSignatureTimeStamp(boolean inline, String encoding, String crlUrl, String proxyHost, String proxyPort, byte[] proxyCertficate,
			String proxyUser, String proxyPassword, boolean validateCrlOcsp, byte[] signatureValue, int signerId, boolean includeValidationData,
			List certificates, List crls, List ocsps) throws TSPExecutionException, Exception {

		try {
			// The stamp references the SignatureValue by fragment, for example #signatureValue-1
			// for signer 1.
			String[] uris = new String[1];
			uris[0] = XML_FRAGMENT_ID + signatureValueId;

			// Stamps the raw signature value bytes and asks for the token and date to be kept, so
			// getSignatureTimeStamp and getSignatureTimeStampDate see this stamp.
			return createXadesTimeStamp(XADES_SIGNATURETIMESTAMP_ELEMENT, SIGNATURE_TIMESTAMP_ID + "-Signature-" + signerId, uris, true, inline,
					encoding, signatureValue, crlUrl, proxyHost, proxyPort, proxyCertficate, proxyUser, proxyPassword, validateCrlOcsp, signerId,
					includeValidationData, certificates, crls, ocsps, true);
		} catch (TSPExecutionException e) {
			// A TSPExecutionException is rethrown as is, so processSubformats can apply the
			// forcesignature rule.
			log.error("Error en addSignatureTimestamp", e);
			throw e;
		} catch (Exception e) {
			log.error("Error en addSignatureTimestamp", e);
			throw new Exception("Error en addSignatureTimestamp", e);
		}
	}

	/**
	 * Applies XAdES-C: signature time stamp plus the complete certificate and
	 * revocation references.
	 * 
	 * @param signatureValue
	 * @return
	 * @throws Exception
	 */
	private byte[] applyXadesC(boolean inline, String encoding, String crlUrl, String proxyHost, String proxyPort, byte[] proxyCertificate,
			String proxyUser, String proxyPassword, boolean validateCrlOcsp, byte[] signatureValue, List certificates, List crls, List ocsps,
			boolean includeSignatureAndTimestamp, String certROUrl, int signerId, boolean includeValidationData) throws Exception {

		try {
			// Collects the bytes that the SigAndRefsTimeStamp is later computed over: signature
			// value, stamp result, certificate refs result and revocation refs result, in that
			// order.
			ByteArrayOutputStream stream = new ByteArrayOutputStream();

			byte[] timeStamp = addUnsignedProperties(inline, encoding, crlUrl, proxyHost, proxyPort, proxyCertificate, proxyUser, proxyPassword,
					validateCrlOcsp, signatureValue, signerId, includeValidationData, certificates, crls, ocsps);

			/* Add the signatureValue and the signatureTimeStamp */
			if (includeSignatureAndTimestamp) {
				stream.write(signatureValue);
				stream.write(timeStamp);
			}

			/* COMPLETECERTIFICATEREFS */
			stream.write(addCompleteCertificateRefs(certificates, certROUrl, signerId));

			/* COMPLETEREVOCATIONREFS */
			stream.write(addCompleteRevocationRefs(crls, ocsps, certROUrl, signerId));
			return stream.toByteArray();
		} catch (TSPExecutionException e) {
			log.error("Error aplicando subformato XadesC.", e);
			throw e;
		} catch (Exception e) {
			log.error("Error aplicando subformato XadesC.", e);
			throw new Exception("Error aplicando subformato XadesC.", e);
		}
	}

	/**
	 * Adds the CompleteCertificateRefs element. When certROUrl is given each
	 * certificate is saved and referenced by its URI.
	 * 
	 * @return
	 * @throws Exception
	 */
	private byte[] addCompleteCertificateRefs(List certificates, String certROUrl, int signerId) throws Exception {

		byte[] result = null;
		try {
			// An empty list throws, so the long-term formats need at least one certificate after
			// the TSA certificate was removed.
			if (certificates.size() <= 0) {
				log.error("Error Aplicando XAdES-C, no hay certificados para a\u00f1adir.");
				throw new Exception("Error Aplicando XAdES-C, no hay certificados para a\u00f1adir.");
			}
			// The Id follows the pattern CARefs-Signature-N, which addSigAndRefsTimeStamp
			// references.
			String[][] attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null,
					COMPLETE_CERTIFICATE_REFS_ID + "-Signature-" + signerId);

			// CertRefs is opened only if the wrapper start returned more than one byte. A short
			// result from either call skips the body and is returned without error.
			if ((result = staxManager.addStartElement(xadesPrefix, XADES_COMPLETECERTIFICATEREFS_ELEMENT, null, attributes, true, false, true, true,
					ALGO_ID_C14N_OMIT_COMMENTS, false)).length > 1
					&& (result = staxManager.addStartElement(xadesPrefix, "CertRefs", null, null, true, false, true, false,
							ALGO_ID_C14N_OMIT_COMMENTS, false)).length > 1) {

				// With a certROUrl each certificate is saved and referenced by the URI the save
				// call returns. Otherwise a fragment such as #CertPath-Signature-1-0 points at the
				// EncapsulatedX509Certificate written by addCertificateValues.
				boolean useCertUrl = certROUrl != null;
				String refsUrl = useCertUrl ? certROUrl : XML_FRAGMENT_ID;

				for (int index = 0; index < certificates.size(); index++) {
					X509Certificate cert = (X509Certificate) certificates.get(index);
					String[][] certAttributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
					if (useCertUrl) {
						refsUrl = CryptoUtils.saveX509CertificateToFile(cert, refsUrl, true);
						certAttributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_URI, null, null, refsUrl);
					} else {
						certAttributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_URI, null, null,
								refsUrl + certPathIdPrefix + "-Signature-" + signerId + "-" + index);
					}

					// Any step returning one byte or less aborts. The steps run in order: Cert
					// start, CertDigest start, DigestMethod and DigestValue, CertDigest end,
					// IssuerSerial start, issuer name and serial.
					if (staxManager.addStartElement(xadesPrefix, "Cert", null, certAttributes, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS,
							false).length <= 1
							|| staxManager.addStartElement(xadesPrefix, "CertDigest", null, null, true, false, true, false,
									ALGO_ID_C14N_OMIT_COMMENTS, false).length <= 1
							|| createDigestAlgAndValue(digestAlgorithm, cert.getEncoded()).length <= 1
							|| staxManager.addEndElement(xadesPrefix, "CertDigest", true, false).length <= 1
							|| staxManager.addStartElement(xadesPrefix, "IssuerSerial", null, null, true, false, true, false,
									ALGO_ID_C14N_OMIT_COMMENTS, false).length <= 1
							|| createX509IssuerSerial(cert).length <= 1) {
						log.error("Error Canonicalizando CompleteCertificateRefs.");
						throw new Exception("Error Canonicalizando CompleteCertificateRefs.");
					}
					// Cert is closed only when IssuerSerial closed with more than one byte; result
					// keeps the last end-element bytes for the check after the loop.
					if ((result = staxManager.addEndElement(xadesPrefix, "IssuerSerial", true, false)).length > 1) {
						result = staxManager.addEndElement(xadesPrefix, "Cert", true, false);
					}
				}

				// CertRefs and the wrapper are closed in turn. Only a short result from the final
				// close throws; earlier short results fall through and are returned.
				if (result.length > 1 && (result = staxManager.addEndElement(xadesPrefix, "CertRefs", true, false)).length > 1
						&& (result = staxManager.addEndElement(xadesPrefix, XADES_COMPLETECERTIFICATEREFS_ELEMENT, true, false)).length < 2) {
					log.error("Error Canonicalizando CompleteCertificateRefs.");
					throw new Exception("Error Canonicalizando CompleteCertificateRefs.");
				}
			}
		} catch (Exception e) {
			log.error("Error creando la estructura CompleteCertificateRefs", e);
			throw new Exception("Error creando la estructura CompleteCertificateRefs", e);
		}
		return result;
	}

	/**
	 * Adds the CompleteRevocationRefs element with the CRL and OCSP
	 * references. When certROUrl is given each value is saved and referenced
	 * by its URI.
	 * 
	 * @return
	 * @throws Exception
	 */
	private byte[] addCompleteRevocationRefs(List crls, List ocsps, String certROUrl, int signerId) throws Exception {

		try {
			// Throws when there is neither a CRL nor an OCSP response. Null lists cannot reach
			// here because only the long-term formats call this method.
			if (crls.size() <= 0 && ocsps.size() <= 0) {
				log.error("Error al aplicar XAdES-C al recuperar las referencias.");
				throw new Exception("Error al aplicar XAdES-C al recuperar las referencias.");
			}
			String[][] attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null,
					COMPLETE_REVOCATION_REFS_ID + "-Signature-" + signerId);

			boolean useCertUrl = certROUrl != null;
			// counter shared by the CRL and OCSP references
			int index = 0;

			byte[] result;
			// CRLRefs is opened only when there are CRLs. Otherwise result still holds the wrapper
			// start and is checked below.
			if ((result = staxManager.addStartElement(xadesPrefix, XADES_COMPLETEREVOCATIONREFS_ELEMENT, null, attributes, true, false, true, true,
					ALGO_ID_C14N_OMIT_COMMENTS, false)).length > 1
					&& crls.size() > 0
					&& (result = staxManager.addStartElement(xadesPrefix, "CRLRefs", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS,
							false)).length > 1) {

				Iterator iterator = crls.iterator();
				String refsUrl = useCertUrl ? certROUrl : XML_FRAGMENT_ID;

				while (iterator.hasNext()) {
					X509CRL crl = (X509CRL) iterator.next();
					// With certROUrl the CRL is saved and its returned URI used; otherwise a
					// fragment like #CRL-Signature-1-0 is referenced.
					if (useCertUrl) {
						refsUrl = CryptoUtils.saveX509CRLToFile(crl, refsUrl, true);
						result = createCRLRef(crl, refsUrl);
					} else {
						result = createCRLRef(crl, refsUrl + crlIdPrefix + "-Signature-" + signerId + "-" + index);
					}
					index++;
				}

				// Only the result of the last CRLRef is checked.
				if (result.length <= 1) {
					log.error("Error al canonicalizar las referencias CRL.");
					throw new Exception("Error al canonicalizar las referencias CRL.");
				}
				result = staxManager.addEndElement(xadesPrefix, "CRLRefs", true, false);
			}
			if (result.length <= 1) {
				log.error("Error al canonicalizar las referencias CRL.");
				throw new Exception("Error al canonicalizar las referencias CRL.");
			}

			/* Add the ocspRefs */
			if (ocsps.size() > 0) {
				// OCSPRefs follows CRLRefs inside the same wrapper, and its start must succeed
				// before any reference is written.
				byte[] ocspResult = staxManager.addStartElement(xadesPrefix, "OCSPRefs", null, null, true, false, true, false,
						ALGO_ID_C14N_OMIT_COMMENTS, false);
				if (ocspResult.length <= 1) {
					log.error("Error al canonicalizar las referencias OCSP.");
					throw new Exception("Error al canonicalizar las referencias OCSP.");
				}

				Iterator iterator = ocsps.iterator();
				String refsUrl = useCertUrl ? certROUrl : XML_FRAGMENT_ID;

				while (iterator.hasNext()) {
					OCSPResp ocsp = (OCSPResp) iterator.next();
					if (useCertUrl) {
						refsUrl = CryptoUtils.saveOCSPResponseToFile(ocsp, refsUrl, true);
						ocspResult = createOCSPRef(ocsp, true, refsUrl);
					} else {
						// The fragment continues the shared index, for example #OCSP-Signature-1-2
						// after two CRLs.
						ocspResult = createOCSPRef(ocsp, true, refsUrl + ocspIdPrefix + "-Signature-" + signerId + "-" + index);
					}
					index++;
				}

				if (ocspResult.length <= 1) {
					log.error("Error al canonicalizar las referencias OCSP.");
					throw new Exception("Error al canonicalizar las referencias OCSP.");
				}
				if (staxManager.addEndElement(xadesPrefix, "OCSPRefs", true, false).length <= 1) {
					log.error("Error al canonicalizar las referencias OCSP.");
					throw new Exception("Error al canonicalizar las referencias OCSP.");
				}
			}
			// Unlike the other checks, only an empty result counts as failure here.
			byte[] endResult = staxManager.addEndElement(xadesPrefix, XADES_COMPLETEREVOCATIONREFS_ELEMENT, true, false);
			if (endResult.length <= 0) {
				log.error("Error al canonicalizar CompleteRevocationRefs");
				throw new Exception("Error al canonicalizar CompleteRevocationRefs");
			}
			return endResult;
		} catch (Exception e) {
			log.error("Error en addCompleteRevocationRefs", e);
			throw new Exception("Error en addCompleteRevocationRefs", e);
		}
	}

	/**
	 * Applies XAdES-C, then the SigAndRefsTimeStamp or the RefsOnlyTimeStamp,
	 * and finally the CertificateValues and RevocationValues.
	 * 
	 * @param signatureValue
	 * @throws Exception
	 */
	private void applyXadesXL(boolean inline, String encoding, String crlUrl, String proxyHost, String proxyPort, byte[] proxyCertificate,
			String proxyUser, String proxyPassword, boolean validateCrlOcsp, byte[] signatureValue, List certificates, List crls, List ocsps,
			String certROUrl, boolean useSigAndRefs, int signerId, boolean includeValidationData) throws Exception {

		try {
			// XAdES-C runs first; its combined bytes become the input of the second time stamp.
			byte[] xadesc = applyXadesC(inline, encoding, crlUrl, proxyHost, proxyPort, proxyCertificate, proxyUser, proxyPassword, validateCrlOcsp,
					signatureValue, certificates, crls, ocsps, useSigAndRefs, certROUrl, signerId, includeValidationData);

			// The two time stamp kinds differ in the URIs they list; every caller shown here
			// passes true and gets SigAndRefsTimeStamp.
			if (useSigAndRefs)
				addSigAndRefsTimeStamp(inline, encoding, crlUrl, proxyHost, proxyPort, proxyCertificate, proxyUser, proxyPassword, validateCrlOcsp,
						xadesc, signerId, includeValidationData, certificates, crls, ocsps);
			else
				addRefsOnlyTimeStamp(inline, encoding, crlUrl, proxyHost, proxyPort, proxyCertificate, proxyUser, proxyPassword, validateCrlOcsp,
						xadesc, signerId, includeValidationData, certificates, crls, ocsps);

			// Certificate and revocation values follow the time stamp. Their Ids use the same
			// prefixes and indexes as the fragment references written by XAdES-C.
			addCertificateValues(certificates, false, signerId);

			addRevocationValues(crls, ocsps, false, signerId);

		} catch (TSPExecutionException e) {
			// TSP failures keep their type; other failures are wrapped.
			log.error("Error al aplicar XAdES-XL", e);
			throw e;
		} catch (Exception e) {
			log.error("Error al aplicar XAdES-XL", e);
			throw new Exception("Error al aplicar XAdES-XL", e);
		}
	}

	/**
	 * Adds the RefsOnlyTimeStamp.
	 * 
	 * @param signatureValue
	 * @return
	 * @throws Exception
	 */
	private byte[] addRefsOnlyTimeStamp(boolean inline, String encoding, String crlUrl, String proxyHost, String proxyPort, byte[] proxyCertificate,
			String proxyUser, String proxyPassword, boolean validateCrlOcsp, byte[] signatureValue, int signerId, boolean includeValidationData,
			List certificates, List crls, List ocsps) throws Exception {

		try {
			// Lists the three covered elements by their bare ids, for example #signatureTS, and
			// does not keep the token as the signature time stamp.
			String[] uris = new String[3];
			uris[0] = XML_FRAGMENT_ID + SIGNATURE_TIMESTAMP_ID;
			uris[1] = XML_FRAGMENT_ID + COMPLETE_CERTIFICATE_REFS_ID;
			uris[2] = XML_FRAGMENT_ID + COMPLETE_REVOCATION_REFS_ID;

			return createXadesTimeStamp(XADES_REFSONLYTIMESTAMP_ELEMENT, REFSONLY_TIMESTAMP_ID, uris, true, inline, encoding, signatureValue, crlUrl,
					proxyHost, proxyPort, proxyCertificate, proxyUser, proxyPassword, validateCrlOcsp, signerId, includeValidationData, certificates,
					crls, ocsps, false);

		} catch (Exception e) {
			log.error("Error al aplicar Timestamp en timestampRefsOnly", e);
			throw new Exception("Error al aplicar Timestamp en timestampRefsOnly", e);
		}
	}

	/**
	 * Adds the SigAndRefsTimeStamp.
	 * 
	 * @param signatureValue
	 * @return
	 * @throws Exception
	 */
	private byte[] addSigAndRefsTimeStamp(boolean inline, String encoding, String crlUrl, String proxyHost, String proxyPort,
			byte[] proxyCertificate, String proxyUser, String proxyPassword, boolean validateCrlOcsp, byte[] signatureValue, int signerId,
			boolean includeValidationData, List certificates, List crls, List ocsps) throws Exception {

		try {
			String[] uris = new String[3];

			// For signer 2 the URIs are #signatureTS-Signature-2, #CARefs-Signature-2 and
			// #RevRefs-Signature-2, the Ids written by the earlier steps for that signer.
			uris[0] = XML_FRAGMENT_ID + SIGNATURE_TIMESTAMP_ID + "-Signature-" + signerId;
			uris[1] = XML_FRAGMENT_ID + COMPLETE_CERTIFICATE_REFS_ID + "-Signature-" + signerId;
			uris[2] = XML_FRAGMENT_ID + COMPLETE_REVOCATION_REFS_ID + "-Signature-" + signerId;

			// The bytes stamped are the XAdES-C output passed in as signatureValue, not the raw
			// signature value.
			return createXadesTimeStamp(XADES_SIGANDREFSTIMESTAMP_ELEMENT, SIGANDREFS_TIMESTAMP_ID + "-Signature-" + signerId, uris, true, inline,
					encoding, signatureValue, crlUrl, proxyHost, proxyPort, proxyCertificate, proxyUser, proxyPassword, validateCrlOcsp, signerId,
					includeValidationData, certificates, crls, ocsps, false);
		} catch (TSPExecutionException e) {
			log.error("Error en timestampSigAndRefs", e);
			throw e;
		} catch (Exception e) {
			log.error("Error al aplicar Timestamp en timestampSigAndRefs", e);
			throw new Exception("Error al aplicar Timestamp en timestampSigAndRef", e);
		}
	}

	private byte[] addCertificateValues(List certificates, boolean canonicalized, int signerId) throws Exception {

		try {
			// The Id follows CertValues-Signature-N. The fifth argument is false, so these
			// elements are written without the canonicalization used for the references.
			String[][] attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, CERTIFICATE_VALUES_ID + "-Signature-" + signerId);
			staxManager.addStartElement(xadesPrefix, "CertificateValues", null, attributes, false, false, true, true, ALGO_ID_C14N_OMIT_COMMENTS,
					false);

			// Adds the EncapsulatedX509Certificates
			for (int i = 0; i < certificates.size(); i++)
				createEncapsulatedX509Certificate((X509Certificate) certificates.get(i),
						certPathIdPrefix + "-Signature-" + signerId + "-" + i, false);

			return staxManager.addEndElement(xadesPrefix, "CertificateValues", false, false);

		} catch (Exception e) {
			log.error("Error en addCertificateValues", e);
			throw new Exception("Error en addCertificateValues", e);
		}
	}

	/**
	 * Add the CRLValues and OCSPValues to XadesXL.
	 * 
	 * @return
	 * @throws Exception
	 */
	private byte[] addRevocationValues(List crls, List ocsps, boolean canonicalized, int signerId) throws Exception {

		try {
			// Same guard as the revocation references; at least one CRL or OCSP response must
			// exist.
			if (crls.size() <= 0 && ocsps.size() <= 0) {
				log.error("Error al aplicar XAdES-C al recuperar las referencias.");
				throw new Exception("Error al aplicar XAdES-C al recuperar las referencias.");
			}
			String[][] attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, REVOCATION_VALUES_ID + "-Signature-" + signerId);
			staxManager.addStartElement(xadesPrefix, "RevocationValues", null, attributes, false, false, true, true, ALGO_ID_C14N_OMIT_COMMENTS,
					false);

			// counter shared by the CRL and OCSP values
			int index = 0;

			if (crls.size() > 0) {
				staxManager.addStartElement(xadesPrefix, "CRLValues", null, null, false, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);

				// The encoded CRL bytes are Base64 encoded inside createEncapsulatedCRLValue.
				for (X509CRL crl : (List<X509CRL>) crls) {
					createEncapsulatedCRLValue(crl.getEncoded(), crlIdPrefix + "-Signature-" + signerId + "-" + index, null, false);
					index++;
				}

				staxManager.addEndElement(xadesPrefix, "CRLValues", false, false);
			}

			if (ocsps.size() > 0) {
				staxManager.addStartElement(xadesPrefix, "OCSPValues", null, null, false, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);

				// Each encoded OCSP response becomes one EncapsulatedOCSPValue, numbered after the
				// CRLs.
				for (OCSPResp ocsp : (List<OCSPResp>) ocsps) {
					createEncapsulatedOCSPValue(ocsp.getEncoded(), ocspIdPrefix + "-Signature-" + signerId + "-" + index, null, false);
					index++;
				}

				staxManager.addEndElement(xadesPrefix, "OCSPValues", false, false);
			}

			return staxManager.addEndElement(xadesPrefix, "RevocationValues", false, false);
		} catch (Exception e) {
			log.error("Error en addRevocationValues", e);
			throw new Exception("Error en addRevocationValues", e);
		}
	}

	/**
	 * Writes the DigestMethod and the SHA-1 DigestValue of the encoded data
	 * through the StAX manager.
	 * 
	 * @return
	 * @throws Exception
	 */
	private byte[] createDigestAlgAndValue(String digestMethod, byte[] encoded) throws Exception {

		try {
			Base64Improved b64Improved = new Base64Improved();

			String[][] attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			// The digestMethod argument is written as the Algorithm attribute only. The digest
			// value below is always computed with SHA-1.
			attributes[0] = XmlStreamUtils.getAttribute(null, "Algorithm", null, null, digestMethod);

			// Every step must return more than one byte; any shorter result raises the same
			// exception.
			if (staxManager.addStartElement(XMLDSIG_PREFIX, "DigestMethod", null, attributes, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS,
					false).length <= 1) {
				log.error("Error Canonicalizando nodo DigestAlgAndValueType.");
				throw new Exception("Error Canonicalizando nodo DigestAlgAndValueType.");
			}
			if (staxManager.addEndElement(XMLDSIG_PREFIX, "DigestMethod", true, false).length <= 1) {
				log.error("Error Canonicalizando nodo DigestAlgAndValueType.");
				throw new Exception("Error Canonicalizando nodo DigestAlgAndValueType.");
			}
			if (staxManager.addStartElement(XMLDSIG_PREFIX, "DigestValue", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS,
					false).length <= 1) {
				log.error("Error Canonicalizando nodo DigestAlgAndValueType.");
				throw new Exception("Error Canonicalizando nodo DigestAlgAndValueType.");
			}
			// The digest value
			String digestValue = new String(b64Improved.encodeToBase64(CryptoUtils.digest(encoded, "SHA-1")));
			// Removes the line separators the Base64 encoder may insert, so DigestValue holds one
			// unbroken line.
			digestValue = digestValue.replaceAll(System.getProperty("line.separator"), "");

			if (staxManager.addCharactersElement(digestValue, true, false).length <= 1) {
				log.error("Error Canonicalizando nodo DigestAlgAndValueType.");
				throw new Exception("Error Canonicalizando nodo DigestAlgAndValueType.");
			}
			// The bytes of the DigestValue end are returned; callers only test their length.
			byte[] result = staxManager.addEndElement(XMLDSIG_PREFIX, "DigestValue", true, false);
			if (result.length < 2) {
				log.error("Error Canonicalizando nodo DigestAlgAndValueType.");
				throw new Exception("Error Canonicalizando nodo DigestAlgAndValueType.");
			}
			return result;
		} catch (Exception e) {
			log.error("Error en createDigestAlgAndValueType", e);
			throw new Exception("Error en createDigestAlgAndValueType", e);
		}
	}

	/**
	 * Writes the DigestMethod and DigestValue of the definition into the
	 * signed properties buffer.
	 * 
	 * @throws Exception
	 */
	private void addDigestAlgAndValue(DigestDefinition definition, StringBuilder buffer) throws Exception {

		try {
			// The algorithm URI comes from the definition in its xmldsig form. This local shadows
			// the digestAlgorithm field.
			String digestAlgorithm = definition.getAlgorithm("xmldsig");

			String[][] attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			attributes[0] = XmlStreamUtils.getAttribute(null, "Algorithm", null, null, digestAlgorithm);

			canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(XMLDSIG_NS, "DigestMethod", XMLDSIG_PREFIX), XMLDSIG_PREFIX,
					null, attributes, (String) null, null);

			// Each canonicalizer event is followed by the same write into the text buffer, keeping
			// both outputs equal.
			XmlStreamUtils.createStartElement(XMLDSIG_PREFIX, "DigestMethod", null, attributes, buffer);

			canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(XMLDSIG_NS, "DigestMethod", XMLDSIG_PREFIX), XMLDSIG_PREFIX,
					null, null, (String) null, null);

			XmlStreamUtils.createEndElement(XMLDSIG_PREFIX, "DigestMethod", buffer);

			canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(XMLDSIG_NS, "DigestValue", XMLDSIG_PREFIX), XMLDSIG_PREFIX,
					null, null, (String) null, null);

			XmlStreamUtils.createStartElement(XMLDSIG_PREFIX, "DigestValue", null, null, buffer);

			// The value is the precomputed Base64 string held by the definition.
			String digestValue = definition.getDigestValue();

			canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(XMLDSIG_NS, "DigestValue", XMLDSIG_PREFIX), XMLDSIG_PREFIX,
					null, null, digestValue, null);

			XmlStreamUtils.createTextCharacters(digestValue, XmlStreamUtils.DEFAULT_ENCODING, buffer);

			canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(XMLDSIG_NS, "DigestValue", XMLDSIG_PREFIX), XMLDSIG_PREFIX,
					null, null, (String) null, null);

			XmlStreamUtils.createEndElement(XMLDSIG_PREFIX, "DigestValue", buffer);

		} catch (Exception e) {
			log.error("Error en createDigestAlgAndValueType", e);
			throw new Exception("Error en createDigestAlgAndValueType", e);
		}
	}

	/**
	 * 
	 * @param documentsReference
	 * @throws Exception
	 */
	private void addDocumentationReferences(String[] documentsReference, StringBuilder buffer) throws Exception {
		String refsChain = null;

		try {
			// One DocumentationReference per array entry, in array order; a null array fails and
			// is wrapped.
			for (int i = 0; i < documentsReference.length; i++) {
				canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
						new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, xadesPrefix), xadesPrefix, null, null, refsChain,
						null);

				XmlStreamUtils.createStartElement(xadesPrefix, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, null, null, buffer);

				// The text is read after the start event, so the start event carries the previous
				// entry in its text argument.
				refsChain = documentsReference[i];

				canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null,
						new QName(XMLDSIG_NS, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, xadesPrefix), xadesPrefix, null, null, refsChain,
						null);

				XmlStreamUtils.createTextCharacters(refsChain, XmlStreamUtils.DEFAULT_ENCODING, buffer);

				canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
						new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, xadesPrefix), xadesPrefix, null, null, refsChain,
						null);

				XmlStreamUtils.createEndElement(xadesPrefix, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, buffer);
			}
		} catch (Exception e) {
			log.error("Error en createDocumentReferencesValueType", e);
			throw new Exception("Error en createDocumentReferencesValueType", e);
		}
	}

	/**
	 * Writes the X509IssuerName and X509SerialNumber through the StAX manager.
	 * 
	 * @param certificate
	 * @return
	 * @throws Exception
	 */
	private byte[] createX509IssuerSerial(X509Certificate certificate) throws Exception {

		try {
			// Each step must return more than one byte, from the X509IssuerName start to the
			// serial start.
			if (staxManager.addStartElement(XMLDSIG_PREFIX, XMLDSIG_X509ISSUERNNAME, null, null, true, false, true, false,
					ALGO_ID_C14N_OMIT_COMMENTS, false).length <= 1) {
				log.error("Error Canonicalizando nodo X509IssuerSerialType.");
				throw new Exception("Error Canonicalizando nodo X509IssuerSerialType.");
			}
			// The issuer is written in RFC 2253 form, as returned by X500Principal.getName.
			if (staxManager.addCharactersElement(certificate.getIssuerX500Principal().getName(X500Principal.RFC2253), true, false).length <= 1) {
				log.error("Error Canonicalizando nodo X509IssuerSerialType.");
				throw new Exception("Error Canonicalizando nodo X509IssuerSerialType.");
			}
			if (staxManager.addEndElement(XMLDSIG_PREFIX, XMLDSIG_X509ISSUERNNAME, true, false).length <= 1) {
				log.error("Error Canonicalizando nodo X509IssuerSerialType.");
				throw new Exception("Error Canonicalizando nodo X509IssuerSerialType.");
			}
			if (staxManager.addStartElement(XMLDSIG_PREFIX, XMLDSIG_X509SERIALNUMBER, null, null, true, false, true, false,
					ALGO_ID_C14N_OMIT_COMMENTS, false).length <= 1) {
				log.error("Error Canonicalizando nodo X509IssuerSerialType.");
				throw new Exception("Error Canonicalizando nodo X509IssuerSerialType.");
			}
			byte[] result;
			// The serial is written in decimal: a serial of hexadecimal 1F is written as 31. Only
			// a short end result throws; a short characters result is returned unchecked.
			if ((result = staxManager.addCharactersElement(certificate.getSerialNumber().toString(), true, false)).length > 1
					&& (result = staxManager.addEndElement(XMLDSIG_PREFIX, XMLDSIG_X509SERIALNUMBER, true, false)).length < 2) {
				log.error("Error Canonicalizando nodo X509IssuerSerialType.");
				throw new Exception("Error Canonicalizando nodo X509IssuerSerialType.");
			}
			return result;
		} catch (Exception e) {
			log.error("Error en createX509IssuerSerialType", e);
			throw new Exception("Error en createX509IssuerSerialType", e);
		}
	}

	/**
	 * Writes the X509IssuerName and X509SerialNumber into the signed
	 * properties buffer.
	 * 
	 * @throws Exception
	 */
	private byte[] addX509IssuerSerial(X509Certificate certificate, StringBuilder buffer) throws Exception {

		try {
			canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(XMLDSIG_NS, XMLDSIG_X509ISSUERNNAME, XMLDSIG_PREFIX),
					XMLDSIG_PREFIX, null, null, (String) null, null);

			XmlStreamUtils.createStartElement(XMLDSIG_PREFIX, XMLDSIG_X509ISSUERNNAME, null, null, buffer);

			// The same RFC 2253 issuer string goes to both outputs.
			String issuerValue = certificate.getIssuerX500Principal().getName(X500Principal.RFC2253);

			canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(XMLDSIG_NS, XMLDSIG_X509ISSUERNNAME, XMLDSIG_PREFIX),
					XMLDSIG_PREFIX, null, null, issuerValue, null);

			XmlStreamUtils.createTextCharacters(issuerValue, XmlStreamUtils.DEFAULT_ENCODING, buffer);

			canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(XMLDSIG_NS, XMLDSIG_X509ISSUERNNAME, XMLDSIG_PREFIX),
					XMLDSIG_PREFIX, null, null, (String) null, null);

			XmlStreamUtils.createEndElement(XMLDSIG_PREFIX, XMLDSIG_X509ISSUERNNAME, buffer);

			canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(XMLDSIG_NS, XMLDSIG_X509SERIALNUMBER, XMLDSIG_PREFIX),
					XMLDSIG_PREFIX, null, null, (String) null, null);

			XmlStreamUtils.createStartElement(XMLDSIG_PREFIX, XMLDSIG_X509SERIALNUMBER, null, null, buffer);

			// The serial number is written in decimal.
			String serialValue = certificate.getSerialNumber().toString();

			canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(XMLDSIG_NS, XMLDSIG_X509SERIALNUMBER, XMLDSIG_PREFIX),
					XMLDSIG_PREFIX, null, null, serialValue, null);

			XmlStreamUtils.createTextCharacters(serialValue, XmlStreamUtils.DEFAULT_ENCODING, buffer);

			canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(XMLDSIG_NS, XMLDSIG_X509SERIALNUMBER, XMLDSIG_PREFIX),
					XMLDSIG_PREFIX, null, null, (String) null, null);

			XmlStreamUtils.createEndElement(XMLDSIG_PREFIX, XMLDSIG_X509SERIALNUMBER, buffer);

			// Always returns null; callers ignore the value.
			return null;
		} catch (Exception e) {
			log.error("Error en createX509IssuerSerialType", e);
			throw new Exception("Error en createX509IssuerSerialType", e);
		}
	}

	/**
	 * Writes a CRLRef element.
	 * 
	 * @return
	 * @throws Exception
	 */
	private byte[] createCRLRef(X509CRL crl, String crlUrl) throws Exception {

		String[][] attributes = null;

		// CRL Number extension OID
		String crlNumberOid = "2.5.29.20";

		try {
			// CRLRef opens with DigestAlgAndValue over the encoded CRL; any short result aborts.
			if (staxManager.addStartElement(xadesPrefix, "CRLRef", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false).length <= 1
					|| staxManager.addStartElement(xadesPrefix, "DigestAlgAndValue", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS,
							false).length <= 1
					|| createDigestAlgAndValue(digestAlgorithm, crl.getEncoded()).length <= 1
					|| staxManager.addEndElement(xadesPrefix, "DigestAlgAndValue", true, false).length <= 1) {
				log.error("Error Canonicalizando nodo CRLIdentifierType.");
				throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
			}

			// A URI attribute is added to CRLIdentifier only for a non-empty crlUrl.
			if (crlUrl != null && !crlUrl.equals("")) {
				attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
				attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_URI, null, null, crlUrl);
			}

			// The result of this start element is not checked, unlike the steps around it.
			staxManager.addStartElement(xadesPrefix, "CRLIdentifier", null, attributes, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);

			// CRLIdentifier holds the Issuer in RFC 2253 form, IssueTime from the CRL's
			// thisUpdate, then the opened Number element.
			if (staxManager.addStartElement(xadesPrefix, "Issuer", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false).length <= 1
					|| staxManager.addCharactersElement(crl.getIssuerX500Principal().getName(X500Principal.RFC2253), true, false).length <= 1
					|| staxManager.addEndElement(xadesPrefix, "Issuer", true, false).length <= 1
					|| staxManager.addStartElement(xadesPrefix, "IssueTime", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS,
							false).length <= 1
					|| staxManager.addCharactersElement(XmlStreamUtils.getXSDDateTime(crl.getThisUpdate()), true, false).length <= 1
					|| staxManager.addEndElement(xadesPrefix, "IssueTime", true, false).length <= 1
					|| staxManager.addStartElement(xadesPrefix, "Number", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS,
							false).length <= 1) {
				log.error("Error Canonicalizando nodo CRLIdentifierType.");
				throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
			}

			// The CRL must carry the CRL number extension. Its DER value is unwrapped and the
			// first decoded object, cast to BigInteger, is written in decimal.
			Vector objectValues = DERToolbox.getOctetValues(DERToolbox.getDERObjectExtension(crl.getExtensionValue(crlNumberOid)));
			String crlNumberValue = ((BigInteger) objectValues.get(0)).toString();

			if (staxManager.addCharactersElement(crlNumberValue, true, false).length <= 1
					|| staxManager.addEndElement(xadesPrefix, "Number", true, false).length <= 1
					|| staxManager.addEndElement(xadesPrefix, "CRLIdentifier", true, false).length <= 1) {
				log.error("Error Canonicalizando nodo CRLIdentifierType.");
				throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
			}

			byte[] result = staxManager.addEndElement(xadesPrefix, "CRLRef", true, false);
			if (result.length < 2) {
				log.error("Error Canonicalizando nodo CRLIdentifierType.");
				throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
			}
			return result;
		} catch (Exception e) {
			log.error("Error en createCRLRefType", e);
			throw new Exception("Error en createCRLRefType", e);
		}
	}

	/**
	 * Writes an OCSPRef element.
	 * 
	 * @return
	 * @throws Exception
	 */
	private byte[] createOCSPRef(OCSPResp ocsp, boolean includeContent, String ocspUrl) throws Exception {

		String[][] attributes = null;

		try {
			// OCSPRef holds OCSPIdentifier first and DigestAlgAndValue after it.
			if (staxManager.addStartElement(xadesPrefix, "OCSPRef", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false).length <= 1) {
				log.error("Error Canonicalizando nodo OCSPRefType.");
				throw new Exception("Error Canonicalizando nodo OCSPRefType.");
			}

			// A URI attribute is added to OCSPIdentifier only for a non-empty ocspUrl.
			if (ocspUrl != null && !ocspUrl.equals("")) {
				attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
				attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_URI, null, null, ocspUrl);
			}

			if (staxManager.addStartElement(xadesPrefix, "OCSPIdentifier", null, attributes, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS,
					false).length <= 1
					|| staxManager.addStartElement(xadesPrefix, "ResponderID", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS,
							false).length <= 1) {
				log.error("Error Canonicalizando nodo OCSPRefType.");
				throw new Exception("Error Canonicalizando nodo OCSPRefType.");
			}

			// The ResponderID is decoded from its tagged content. Tag 1 holds a distinguished
			// name, written as ByName; tag 2 holds a key hash, written in Base64 as ByKey.
			DERTaggedObject responderId = (DERTaggedObject) ((BasicOCSPResp) ocsp.getResponseObject()).getResponderId().toASN1Object()
					.toASN1Primitive();
			ASN1Primitive responderName = responderId.getObject();

			boolean byKey = responderId.getTagNo() == 2;
			String responderElement = byKey ? "ByKey" : "ByName";
			String responderValue;
			if (byKey) {
				// ByKey holds the Base64 form of the octets inside the tagged object.
				responderValue = new String(new Base64Improved().encodeToBase64(ASN1OctetString.getInstance(responderName).getOctets()));
			} else {
				// ByName is rebuilt from the DER encoding of the tagged name and written in RFC
				// 2253 form.
				X500Principal issuer = new X500Principal(responderName.getEncoded());
				responderValue = issuer.getName(X500Principal.RFC2253);
			}

			// Every step from the responder element to the DigestAlgAndValue end must return more
			// than one byte. ProducedAt comes from the basic response.
			if (staxManager.addStartElement(xadesPrefix, responderElement, null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS,
					false).length <= 1
					|| staxManager.addCharactersElement(responderValue, true, false).length <= 1
					|| staxManager.addEndElement(xadesPrefix, responderElement, true, false).length <= 1
					|| staxManager.addEndElement(xadesPrefix, "ResponderID", true, false).length <= 1
					|| staxManager.addStartElement(xadesPrefix, "ProducedAt", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS,
							false).length <= 1
					|| staxManager.addCharactersElement(XmlStreamUtils.getXSDDateTime(((BasicOCSPResp) ocsp.getResponseObject()).getProducedAt()),
							true, false).length <= 1
					|| staxManager.addEndElement(xadesPrefix, "ProducedAt", true, false).length <= 1
					|| staxManager.addEndElement(xadesPrefix, "OCSPIdentifier", true, false).length <= 1
					|| staxManager.addStartElement(xadesPrefix, "DigestAlgAndValue", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS,
							false).length <= 1
					|| createDigestAlgAndValue(digestAlgorithm, ocsp.getEncoded()).length <= 1
					|| staxManager.addEndElement(xadesPrefix, "DigestAlgAndValue", true, false).length <= 1) {
				log.error("Error Canonicalizando nodo OCSPRefType.");
				throw new Exception("Error Canonicalizando nodo OCSPRefType.");
			}

			// The bytes of the OCSPRef end are returned for the caller's length check.
			byte[] result = staxManager.addEndElement(xadesPrefix, "OCSPRef", true, false);
			if (result.length < 2) {
				throw new Exception("Error Canonicalizando nodo OCSPRefType.");
			}
			return result;
		} catch (Exception e) {
			log.error("Error en createOCSPRefType", e);
			throw new Exception("createOCSPRefType", e);
		}
	}

	/**
	 * Requests a time stamp over the given bytes and writes it as a XAdES
	 * time stamp element with an EncapsulatedTimeStamp.
	 * 
	 * @return
	 * @throws Exception
	 */
	private byte[] createXadesTimeStamp(String elementName, String id, String[] uris, boolean includeSignatureTimeStamp, boolean inline,
			String encoding, byte[] signatureBytes, String crlUrl, String proxyHost, String proxyPort, byte[] proxyCertificate, String proxyUser,
			String proxyPassword, boolean validateCrlOcsp, int signerId, boolean includeValidationData, List certificates, List crls, List ocsps,
			boolean storeSignatureTimeStamp) throws TSPExecutionException, Exception {

		byte[] result = null;
		byte[] timeStampToken = null;

		try {
			Base64Improved base64Improved = new Base64Improved();
			TSPGenerator tspGenerator;

			// With a proxy certificate the generator gets the certificate, port, user and
			// password; without one it gets host and port.
			if (proxyCertificate != null) {
				tspGenerator = new TSPGenerator(crlUrl, proxyCertificate, proxyPort, proxyUser, proxyPassword, validateCrlOcsp);
			} else {
				tspGenerator = new TSPGenerator(crlUrl, proxyHost, proxyPort, validateCrlOcsp);
			}

			// The generator digests the given bytes and returns the token, or null.
			timeStampToken = tspGenerator.generateDigesting(signatureBytes);

			// When no token comes back nothing is written and the result is the one-byte array
			// {-1}. Callers that test for more than one byte treat this as failure.
			if (timeStampToken != null) {

				// Only the SignatureTimeStamp call passes true, so later stamps do not overwrite
				// the stored token and date.
				if (storeSignatureTimeStamp) {
					signatureTimeStampToken = timeStampToken;
					signatureTimeStampDate = tspGenerator.getTimeStampDate();
				}

				// Validation data from the time stamp request is appended to the lists only when
				// validation and inclusion are both requested. A missing status or certificate
				// list is only logged.
				if (validateCrlOcsp && includeValidationData) {
					CertificateStatusResponse certificateStatusResponse = tspGenerator.getCertificateStatusResponse();
					if (certificateStatusResponse != null && certificates != null)
						EVerify.addValidationData(certificateStatusResponse, certificates, crls, ocsps);
					else
						log.error("Error, informacion de revocacion es nula");
				}

				String[][] attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
				attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, id);

				// The wrapper gets the element name and Id chosen by the caller; nothing more is
				// written if its start returns one byte or less.
				if ((result = staxManager.addStartElement(xadesPrefix, elementName, null, attributes, true, false, true, true,
						ALGO_ID_C14N_OMIT_COMMENTS, false)).length > 1) {

					/* Add the EncapsulatedTimeStamp */
					String[][] canonicalAttributes = null;

					// Inline without an encoding gets an Id with the signer suffix. Not inline
					// with an encoding gets only Encoding. Inline with an encoding gets both, but
					// its Id has no signer suffix. Neither case leaves no attributes and does not
					// advance the counter.
					if (inline && encoding == null) {
						canonicalAttributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
						canonicalAttributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null,
								ENCAPSULATED_TIMESTAMP_ID + String.valueOf(timeStampCounter) + "-Signature-" + signerId);
						timeStampCounter++;
					} else if (!inline && encoding != null) {
						canonicalAttributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
						canonicalAttributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ENCODING, null, null, encoding);
					} else if (inline && encoding != null) {
						canonicalAttributes = new String[2][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
						canonicalAttributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ENCODING, null, null, encoding);
						canonicalAttributes[1] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null,
								ENCAPSULATED_TIMESTAMP_ID + String.valueOf(timeStampCounter));
						timeStampCounter++;
					}

					// Start, Base64 token, end and wrapper end are written in turn. Only a short
					// result from the last call throws; earlier short results are returned as they
					// are.
					if ((result = staxManager.addStartElement(xadesPrefix, "EncapsulatedTimeStamp", null, canonicalAttributes, true, false, true,
							false, ALGO_ID_C14N_OMIT_COMMENTS, false)).length > 1
							&& (result = staxManager.addCharactersElement(new String(base64Improved.encodeToBase64(timeStampToken)), true,
									false)).length > 1
							&& (result = staxManager.addEndElement(xadesPrefix, "EncapsulatedTimeStamp", true, false)).length > 1
							&& (result = staxManager.addEndElement(xadesPrefix, elementName, true, false)).length < 2) {
						log.error("Error Canonicalizando nodo XadesTimeStamp.");
						throw new Exception("Error Canonicalizando nodo XadesTimeStamp.");
					}
				}
			} else {
				result = new byte[1];
				result[0] = -1;
			}
		} catch (TSPExecutionException e) {
			log.error("Error en createXadesTimeStampType", e);
			throw e;
		} catch (Exception e) {
			log.error("Error en createXadesTimeStampType", e);
			throw new Exception("Error en createXadesTimeStampType", e);
		}
		return result;
	}

	private byte[] createEncapsulatedX509Certificate(X509Certificate certificate, String id, boolean canonicalized) throws Exception {
		byte[] result = null;

		try {
			Base64Improved base64Improved = new Base64Improved();

			String[][] attributesCanonicalized = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			attributesCanonicalized[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, id);

			// With canonicalized false the start result is ignored and the content is always
			// written. The exception can only be raised when canonicalized is true.
			if ((result = staxManager.addStartElement(xadesPrefix, "EncapsulatedX509Certificate", null, attributesCanonicalized, canonicalized, false,
					true, false, ALGO_ID_C14N_OMIT_COMMENTS, false)).length > 1 || !canonicalized) {
				// The certificate's DER encoding is written in Base64 as the element text.
				String content = new String(base64Improved.encodeToBase64(certificate.getEncoded()));

				if (((result = staxManager.addCharactersElement(content, canonicalized, false)).length > 1 || !canonicalized)
						&& (result = staxManager.addEndElement(xadesPrefix, "EncapsulatedX509Certificate", canonicalized, false)).length < 2
						&& canonicalized) {
					log.error("Error Canonicalizando nodo EncapsulatedX509Certificate");
					throw new Exception("Error Canonicalizando nodo EncapsulatedX509Certificate.");
				}
			}
		} catch (Exception e) {
			log.error("Error en createEncapsulatedX509Certificate", e);
			throw new Exception("Error en createEncapsulatedX509Certificate", e);
		}
		return result;
	}

	private byte[] createEncapsulatedCRLValue(byte[] crlValue, String id, String uri, boolean canonicalized) throws Exception {

		try {
			Base64Improved base64Improved = new Base64Improved();

			String[][] canonicalAttributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			canonicalAttributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, id);

			// Failure checks apply only when canonicalized is true; addRevocationValues passes
			// false, so no check raises there.
			if (staxManager.addStartElement(xadesPrefix, "EncapsulatedCRLValue", null, canonicalAttributes, canonicalized, false, true, false,
					ALGO_ID_C14N_OMIT_COMMENTS, false).length <= 1 && canonicalized) {
				log.error("Error Canonicalizando nodo EncapsulatedCRLValue.");
				throw new Exception("Error Canonicalizando nodo EncapsulatedCRLValue.");
			}

			// The encoded CRL is written in Base64 as the element text.
			String content = new String(base64Improved.encodeToBase64(crlValue));

			if (staxManager.addCharactersElement(content, canonicalized, false).length <= 1 && canonicalized) {
				log.error("Error Canonicalizando nodo EncapsulatedCRLValue.");
				throw new Exception("Error Canonicalizando nodo EncapsulatedCRLValue.");
			}

			byte[] result = staxManager.addEndElement(xadesPrefix, "EncapsulatedCRLValue", canonicalized, false);
			if (result.length < 2 && canonicalized) {
				log.error("Error Canonicalizando nodo EncapsulatedCRLValue.");
				throw new Exception("Error Canonicalizando nodo EncapsulatedCRLValue.");
			}
			return result;
		} catch (Exception e) {
			log.error("Error en createEncapsulatedCRLValue", e);
			throw new Exception("Error en createEncapsulatedCRLValue", e);
		}
	}

	private byte[] createEncapsulatedOCSPValue(byte[] ocspValue, String id, String uri, boolean canonicalized) throws Exception {

		try {
			Base64Improved base64Improved = new Base64Improved();

			String[][] canonicalAttributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			canonicalAttributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, id);

			// Same pattern as the CRL value: checks only when canonicalized, content always
			// written.
			if (staxManager.addStartElement(xadesPrefix, "EncapsulatedOCSPValue", null, canonicalAttributes, canonicalized, false, true, false,
					ALGO_ID_C14N_OMIT_COMMENTS, false).length <= 1 && canonicalized) {
				log.error("Error Canonicalizando nodo EncapsulatedOCSPValue.");
				throw new Exception("Error Canonicalizando nodo EncapsulatedOCSPValue.");
			}

			String content = new String(base64Improved.encodeToBase64(ocspValue));

			if (staxManager.addCharactersElement(content, canonicalized, false).length <= 1 && canonicalized) {
				log.error("Error Canonicalizando nodo EncapsulatedOCSPValue.");
				throw new Exception("Error Canonicalizando nodo EncapsulatedOCSPValue.");
			}

			byte[] result = staxManager.addEndElement(xadesPrefix, "EncapsulatedOCSPValue", canonicalized, false);
			if (result.length < 2 && canonicalized) {
				log.error("Error Canonicalizando nodo EncapsulatedOCSPValue.");
				throw new Exception("Error Canonicalizando nodo EncapsulatedOCSPValue.");
			}
			return result;
		} catch (Exception e) {
			log.error("Error en createEncapsulatedOCSPValue", e);
			throw new Exception("Error en createEncapsulatedOCSPValue", e);
		}
	}

	/** METHODS FROM THE StaxToolboxInt */

	@Override
	public String getDestinationPath() {
		// Returns the value last given to setDestinationPath, or null.
		return destinationPath;
	}

	@Override
	public void setDestinationPath(String destinationPath) {
		// Stored here and also forwarded to the StAX manager when one exists.
		this.destinationPath = destinationPath;

		/* Propagate the destinationPath to the StAX Manager */
		if (staxManager != null)
			staxManager.setDestinationPath(destinationPath);
	}

	@Override
	protected void finalize() throws Throwable {
		// Drops the references to the canonicalizer and its buffer after the superclass finalizer.
		super.finalize();
		/* Dispose the canonicalizer */
		canonicalizer = null;

		canonicalizedBuffer = null;
	}

	/**
	 * Returns the last signature time stamp token, null if none was applied.
	 * 
	 * @return
	 */
	@Override
	public byte[] getSignatureTimeStamp() {
		// Holds the token from the last SignatureTimeStamp obtained by this instance, or null if
		// none was.
		return signatureTimeStampToken;
	}

	@Override
	public Date getSignatureTimeStampDate() {
		// Date reported by the time stamp generator for that same stamp, or null.
		return signatureTimeStampDate;
	}
}
