/*
 * Builds the XAdES qualifying properties of an XML signature in two passes. applySignedFormats
 * writes QualifyingProperties and SignedProperties as text into a StringBuilder, and sends each
 * SignedProperties element as matching events to a StAX canonicalizer whose buffer holds the
 * canonical bytes. applySubformats edits a stored document through StaxManager: it replaces the
 * SignatureValue text, finds or creates QualifyingProperties, and appends unsigned properties
 * chosen by subformat name, from a TSA signature timestamp up to embedded certificate and
 * revocation values. Ids come from the signature count, and qualifyingPropertiesFound carries the
 * find-or-create result from the opening step to the closing one.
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
import javax.xml.stream.XMLStreamReader;

import org.bouncycastle.asn1.ocsp.ResponderID;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.w3c.dom.Document;

/**
 * Builds XAdES v1.3.2 signed and unsigned properties using StAX.
 */
public class XadesToolboxStax_V132 implements XadesToolboxStaxInt {

    /** Associated log instance. */
    private static final LogToolbox log = LogToolbox.createLogInstance(XadesToolboxStax_V132.class.getName());

    /** Prefijo de referencia a fragmento XML. */
    public static final String XML_FRAGMENT_ID = "#";
    
    /**
     * Namespace URI put into every XAdES QName sent to the canonicalizer and into the xmlns
     * declaration bound to namespacePrefix. Text output and canonical events both take
     * namespacePrefix as the prefix, so any prefix change must keep it bound to this same URI in
     * both streams.
     */
    public static final String URI_XADES = "http://uri.etsi.org/01903/v1.3.2#";

    /** Algoritmo canonicalizacion por omision. */
    public static final String ALGO_ID_C14N_OMIT_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";

    /** Algoritmo canonicalizacion con comentarios. */
    public static final String ALGO_ID_C14N_WITH_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments";

    /** Algoritmo canonicalizacion exclusiva. */
    public static final String ALGO_ID_C14N_EXCL_OMIT_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#";

    /** Algoritmo canonicalizacion exclusiva con comentarios. */
    public static final String ALGO_ID_C14N_EXCL_WITH_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#WithComments";

    /** Prefijo Nodos Xmldsig. */
    public static final String XMLDSIG_PREFIX = "ds";

    /** Namespace de Xmldsig. */
    public static final String XMLDSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

    /**
     * Local name, in the XMLDSig namespace, for the issuer distinguished name. Both issuer-serial
     * builders write it with the ds prefix and fill it with the issuer in RFC 2253 form.
     */
    public static final String XMLDSIG_X509ISSUERNNAME = "X509IssuerName";

    /**
     * Companion local name for the serial number, which both issuer-serial builders write as the
     * decimal string of the certificate's BigInteger serial.
     */
    public static final String XMLDSIG_X509SERIALNUMBER = "X509SerialNumber";

    /** Element QualifyingProperties. */
    public static final String XADES_QUALIFYINGPROPERTIES_ELEMENT = "QualifyingProperties";

    /** Element SignedProperties. */
    public static final String XADES_SIGNEDPROPERTIES_ELEMENT = "SignedProperties";

    /** Element SignedSignatureProperties. */
    public static final String XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT = "SignedSignatureProperties";

    /** Element SigningTime. */
    public static final String XADES_SIGNINGTIME_ELEMENT = "SigningTime";

    /** Element SigningCertificate. */
    public static final String XADES_SIGNINGCERTIFICATE_ELEMENT = "SigningCertificate";

    /**
     * The local name Cert serves two structures: each entry under SigningCertificate in the signed
     * part, and each entry under CertRefs in CompleteCertificateRefs. Changing it changes both.
     */
    public static final String XADES_SIGNINGCERTIDTYPE_ELEMENT = "Cert";

    /**
     * Wraps a DigestMethod and DigestValue pair computed over the DER encoding of one certificate,
     * in both the signed and the unsigned certificate lists.
     */
    public static final String XADES_SIGNINGCERTDIGEST_ELEMENT = "CertDigest";

    /**
     * Wraps the X509IssuerName and X509SerialNumber pair that identifies a certificate next to its
     * digest.
     */
    public static final String XADES_SIGNINGISSUERSERIAL_ELEMENT = "IssuerSerial";

    /**
     * Outer policy element. addSignaturePolicyIdentifier writes it only when a policy definition
     * is given, and fills it with either an explicit SignaturePolicyId or an empty
     * SignaturePolicyImplied.
     */
    public static final String XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT = "SignaturePolicyIdentifier";

    /**
     * Explicit policy container that holds SigPolicyId, SigPolicyHash and the optional
     * SigPolicyQualifiers, in that order.
     */
    public static final String XADES_SIGNATUREPOLICYID_ELEMENT = "SignaturePolicyId";

    /**
     * Holds the policy Identifier and Description, followed by DocumentationReferences when the
     * definition lists any.
     */
    public static final String XADES_SIGPOLICYID_ELEMENT = "SigPolicyId";

    /**
     * Shares its local name with the commitment and object identifier constants below. The
     * separate constant names only mark where each one is used.
     */
    public static final String XADES_IDENTIFIER_ELEMENT = "Identifier";

    /**
     * Policy description. Its text is written with the ISO-8859-1 encoding argument, while every
     * other text in the signed part uses the default encoding argument.
     */
    public static final String XADES_DESCRIPTION_ELEMENT = "Description";

    /**
     * Holds the DigestMethod and DigestValue taken from the policy definition after any resolution
     * step has run.
     */
    public static final String XADES_SIGPOLICYHASH_ELEMENT = "SigPolicyHash";

    /**
     * Wrapper written only when at least one text or DOM qualifier exists, so an empty qualifier
     * definition leaves no trace in the output.
     */
    public static final String XADES_SIGPOLICYQUALIFIERS_ELEMENT = "SigPolicyQualifiers";

    /**
     * One per qualifier. Text qualifiers come first, then DOM qualifiers, each DOM tree serialized
     * whole inside its own element.
     */
    public static final String XADES_SIGPOLICYQUALIFIER_ELEMENT = "SigPolicyQualifier";

    /**
     * Empty marker written instead of SignaturePolicyId when the definition says the policy is
     * implied.
     */
    public static final String XADES_SIGNATUREPOLICYIMPLIED_ELEMENT = "SignaturePolicyImplied";

    /**
     * Written only when at least one of its four address parts is non-empty.
     */
    public static final String XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT = "SignatureProductionPlace";

    /**
     * First of the four address children, which are written in the order City, StateOrProvince,
     * PostalCode, CountryName, each skipped when null or empty.
     */
    public static final String XADES_CITY_ELEMENT = "City";

    public static final String XADES_STATEORPROVINCE_ELEMENT = "StateOrProvince";

    public static final String XADES_POSTALCODE_ELEMENT = "PostalCode";

    /**
     * Last address child. A place that holds only a country yields a production place containing
     * CountryName alone.
     */
    public static final String XADES_COUNTRYNAME_ELEMENT = "CountryName";

    /**
     * SignerRole appears only when claimed roles, DOM claimed roles or certified roles are
     * present. Claimed roles are always written before certified ones.
     */
    public static final String XADES_SIGNERROLE_ELEMENT = "SignerRole";

    /**
     * ClaimedRoles wraps one ClaimedRole per text role, followed by one per DOM tree.
     */
    public static final String XADES_CLAIMEDROLES_ELEMENT = "ClaimedRoles";

    /**
     * Holds either plain text or a serialized DOM tree, depending on which list the role came
     * from.
     */
    public static final String XADES_CLAIMEDROLE_ELEMENT = "ClaimedRole";

    /**
     * CertifiedRoles wraps one CertifiedRole per encapsulated role certificate and is left out
     * when that list is null or empty.
     */
    public static final String XADES_CERTIFIEDROLES_ELEMENT = "CertifiedRoles";

    /**
     * Each CertifiedRole gets an Id built from certRolePrefix and a one-based index, plus an
     * Encoding attribute when the encoding passes the ASN.1 check.
     */
    public static final String XADES_CERTIFIEDROLE_ELEMENT = "CertifiedRole";

    /**
     * Written when either the data object format array or the commitment array is non-null, even
     * if both turn out to be empty, which gives an empty element.
     */
    public static final String XADES_SIGNEDDATAOBJECTPROPERTIES_ELEMENT = "SignedDataObjectProperties";

    /**
     * One per commitment definition. Each carries CommitmentTypeId, then either
     * AllSignedDataObjects or a list of ObjectReference entries, then a CommitmentTypeQualifiers
     * wrapper.
     */
    public static final String XADES_COMMITMENTTYPEINDICATION_ELEMENT = "CommitmentTypeIndication";

    /**
     * Holds the commitment Identifier and an optional Description. A definition without one makes
     * the whole call throw.
     */
    public static final String XADES_COMMITMENTTYPEID_ELEMENT = "CommitmentTypeId";

    public static final String XADES_COMMITMENT_IDENTIFIER_ELEMENT = "Identifier";

    public static final String XADES_COMMITMENT_DESCRIPTION_ELEMENT = "Description";

    /**
     * Empty marker chosen when a commitment covers all signed data objects. Otherwise
     * ObjectReference entries list the covered references one by one.
     */
    public static final String XADES_ALLSIGNEDDATAOBJECTS_ELEMENT = "AllSignedDataObjects";

    /**
     * Written inside every CommitmentTypeIndication, even when there are zero qualifiers, in which
     * case it is empty.
     */
    public static final String XADES_COMMITMENTTYPEQUALIFIERS_ELEMENT = "CommitmentTypeQualifiers";

    /**
     * One per qualifier string, read by index from the commitment definition.
     */
    public static final String XADES_COMMITMENTTYPEQUALIFIER_ELEMENT = "CommitmentTypeQualifier";

    /**
     * One per data object format that has an ObjectReference. Formats without one are skipped with
     * a debug message.
     */
    public static final String XADES_DATAOBJECTFORMAT_ELEMENT = "DataObjectFormat";

    /**
     * Optional first child of DataObjectFormat, skipped when the description is null or empty.
     */
    public static final String XADES_DATAOBJECTFORMAT_DESCRIPTION_ELEMENT = "Description";

    /**
     * Written only when its identifier text is non-empty. Otherwise the whole ObjectIdentifier is
     * left out.
     */
    public static final String XADES_OBJECTIDENTIFIER_ELEMENT = "ObjectIdentifier";

    public static final String XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT = "Identifier";

    public static final String XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT = "Description";

    /**
     * DocumentationReferences appears in two places, under the policy SigPolicyId and under
     * ObjectIdentifier, and in each only when at least one reference exists.
     */
    public static final String XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT = "DocumentationReferences";

    public static final String XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT = "DocumentationReference";

    /**
     * MimeType child of DataObjectFormat, skipped when null or empty.
     */
    public static final String XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT = "MimeType";

    /**
     * Timestamp over the bytes returned when SignatureValue is edited. Its Id is signatureTS
     * followed by "-Signature-" and the signature count.
     */
    public static final String XADES_SIGNATURETIMESTAMP_ELEMENT = "SignatureTimeStamp";

    /**
     * Lists a digest and issuer-serial for every certificate left in the certificate list after
     * the signer certificate is removed.
     */
    public static final String XADES_COMPLETECERTIFICATEREFS_ELEMENT = "CompleteCertificateRefs";

    /**
     * Lists a CRLRef per CRL and an OCSPRef per OCSP response, and requires at least one of them.
     */
    public static final String XADES_COMPLETEREVOCATIONREFS_ELEMENT = "CompleteRevocationRefs";

    /**
     * Timestamp over the concatenation that applyXadesC returns: the signature value bytes, the
     * signature timestamp bytes and the two reference blocks.
     */
    public static final String XADES_SIGANDREFSTIMESTAMP_ELEMENT = "SigAndRefsTimeStamp";

    /**
     * Alternative to SigAndRefsTimeStamp, chosen only when applyXadesXL is told not to stamp the
     * signature value.
     */
    public static final String XADES_REFSONLYTIMESTAMP_ELEMENT = "RefsOnlyTimeStamp";

    /**
     * The same name serves as the attribute on DataObjectFormat and as the child element inside
     * CommitmentTypeIndication.
     */
    public static final String XADES_OBJECTREFERENCE_ELEMENT = "ObjectReference";

    /**
     * Encoding is used as an attribute on CertifiedRole and EncapsulatedTimeStamp, and also as an
     * element name inside DataObjectFormat.
     */
    public static final String XADES_ATTRIBUTE_ENCODING = "Encoding";

    /**
     * URI attribute on Cert entries of both certificate lists and on CRLIdentifier and
     * OCSPIdentifier.
     */
    public static final String XADES_ATTRIBUTE_URI = "URI";

    /**
     * Target attribute on QualifyingProperties. It links the properties to the signature they
     * qualify.
     */
    public static final String XADES_ATTRIBUTE_TARGET = "Target";

    /**
     * Id attribute name used for SignedProperties, every unsigned container, each timestamp and
     * each encapsulated value.
     */
    public static final String XADES_ATTRIBUTE_ID = "Id";

    public static final String XADES_ATTRIBUTE_OBJECTREFERENCE = "ObjectReference";

    /** Identificador de referencia para la signature value */
    public static final String XADES_ATTRIBUTE_SIGNATUREVALUEID = "signatureValue-";

    /**
     * Joined with the signature count. A count of 3 gives "signedProperties-3" as the
     * SignedProperties Id.
     */
    public static final String XADES_ATTRIBUTE_SIGNEDPROPERTIESID = "signedProperties-";

    /**
     * Base of the CompleteCertificateRefs Id. With count 1 it becomes "CARefs-Signature-1", which
     * SigAndRefsTimeStamp references as "#CARefs-Signature-1".
     */
    public static final String COMPLETE_CERTIFICATE_REFS_ID = "CARefs";

    /**
     * Base of the CompleteRevocationRefs Id. With count 1 it becomes "RevRefs-Signature-1".
     */
    public static final String COMPLETE_REVOCATION_REFS_ID = "RevRefs";

    /**
     * Base of the CertificateValues Id. With count 2 it becomes "CertValues-Signature-2".
     */
    public static final String CERTIFICATE_VALUES_ID = "CertValues";

    public static final String ATTIBUTE_CERT_REFS_ID = "AttCertRefs";

    public static final String ATTIBUTE_REV_REFS_ID = "AttRevRefs";

    /**
     * Base of the RevocationValues Id, which carries the same "-Signature-" and count suffix as
     * the other unsigned containers.
     */
    public static final String REVOCATION_VALUES_ID = "RevValues";

    /**
     * Base of the SignatureTimeStamp Id. SigAndRefsTimeStamp rebuilds the same string, with
     * suffix, as its first reference.
     */
    public static final String SIGNATURE_TIMESTAMP_ID = "signatureTS";

    /**
     * Base of the SigAndRefsTimeStamp Id, again suffixed with "-Signature-" and the count.
     */
    public static final String SIGANDREFS_TIMESTAMP_ID = "sigAndRefsTS";

    /**
     * Used as the RefsOnlyTimeStamp Id with no count suffix.
     */
    public static final String REFSONLY_TIMESTAMP_ID = "refsOnlyTS";

    /** Identificador de token de time stamp */
    public static final String ENCAPSULATED_TIMESTAMP_ID = "TimeStampToken-id-";

    /**
     * The six commitment type URIs map to codes 1 to 6 in declaration order through the two
     * getCommitmentTypeId overloads, this one being code 1.
     */
    public static final String COMMITMENTTYPEID_PROOF_OF_ORIGIN = "http://uri.etsi.org/01903/v1.2.2#ProofOfOrigin";

    public static final String COMMITMENTTYPEID_PROOF_OF_RECEIPT = "http://uri.etsi.org/01903/v1.2.2#ProofOfReceipt";

    public static final String COMMITMENTTYPEID_PROOF_OF_DELIVERY = "http://uri.etsi.org/01903/v1.2.2#ProofOfDelivery";

    public static final String COMMITMENTTYPEID_PROOF_OF_SENDER = "http://uri.etsi.org/01903/v1.2.2#ProofOfSender";

    public static final String COMMITMENTTYPEID_PROOF_OF_APPROVAL = "http://uri.etsi.org/01903/v1.2.2#ProofOfApproval";

    /**
     * Code 6, the highest value the integer lookup accepts.
     */
    public static final String COMMITMENTTYPEID_PROOF_OF_CREATION = "http://uri.etsi.org/01903/v1.2.2#ProofOfCreation";

    /**
     * Formed by appending "sha1" to the XMLDSig namespace. It is the initial value of
     * digestAlgorithm.
     */
    public static final String XMLDSIG_DIGEST_ALGORITHM_SHA1 = XMLDSIG_NS + "sha1";

    /** Namespace por omision **/
    private String namespacePrefix = "etsi";

    /** Identificador de la etiqueta SignedProperties. */
    private String signedPropertiesId;

    /** Identificador de la etiqueta SignedValue. */
    private String signatureValueId;

    /**
     * Written as the DigestMethod Algorithm by createDigestAlgAndValue and mapped to a digest ID
     * for SigningCertificate. No method of this class assigns it, so it keeps the SHA-1 URI.
     */
    private String digestAlgorithm = XMLDSIG_DIGEST_ALGORITHM_SHA1;

    /** Prefijo Certificado */
    private String certPathPrefix = "CertPath";

    /** Prefijo rol certificado */
    private String certRolePrefix = "CertRole";

    /** Prefijo CRL */
    private String crlPrefix = "CRL";

    /** Prefijo OCSP */
    private String ocspPrefix = "OCSP";

    /** Stax Manager to work */
    private StaxManager staxManager;

    /** Indica si el elemento QualifyingProperties ya existia en el documento */
    private boolean qualifyingPropertiesFound = false;

    /** Algoritmo de canonicalizacion */
    private String c14nAlgorithm = ALGO_ID_C14N_OMIT_COMMENTS;

    /** Canonicalizador */
    private C14n canonicalizer = null;

    /**
     * Receives the canonical bytes of SignedProperties. Only the StaxManager constructor creates
     * it, and getCanonicalizedSignedProperties reads it.
     */
    private ByteArrayOutputStream canonicalizedBuffer = null;

    /** Generar Firma canonica */
    private boolean canonicalizeFlag = false;

    /** Path destino */
    private String destinationPath = null;

    /**
     * Starts at 1 and rises each time an EncapsulatedTimeStamp gets an Id. It persists across
     * calls on one instance, so a signature stamp followed by a SigAndRefs stamp numbers their
     * tokens 1 and then 2.
     */
    private int timeStampCounter = 1;

    /** En caso de firma separada se utlizará el digest en vez del contenido. */
    private boolean isDigest = false;

    /**
     * Set only for stamps created with storeTimeStampToken true, which only the signature
     * timestamp passes. Other stamps leave it unchanged.
     */
    protected Date signatureTimeStampDate;

    /**
     * Raw token bytes of that same stamp, handed back unchanged by getSignatureTimeStamp.
     */
    protected byte[] signatureTimeStampToken;

    /**
     * Constructor
     * @param filePath
     *            - xml source filename.
     * @throws Exception
     *             if there is a problem
     */
    public XadesToolboxStax_V132(final String filePath) throws Exception, Throwable {
       
        // Any failure from StaxManager, checked or not, is logged and rethrown as the same
        // Throwable. This constructor leaves the canonicalizer and its buffer null, so
        // applySignedFormats needs an instance made by the StaxManager constructor.
        try {
            this.staxManager = new StaxManager(filePath, 1);
        } catch (final Throwable e) {
            log.error("[XadesToolboxStax_V123] constructor");
            throw e;
        }
    }

    /**
     * Constructor
     * @param xmlData
     *            - xml source byte[].
     * @throws Exception
     *             if there is a problem
     */
    public XadesToolboxStax_V132(final byte[] xmlData) throws Exception, Throwable {

        // Same as the path constructor, but the StaxManager reads the XML from the byte array. The
        // canonicalizer is again left unset.
        try {
            this.staxManager = new StaxManager(xmlData, 1);
        } catch (final Throwable e) {
            log.error("[XadesToolboxStax_V123] constructor");
            throw e;
        }
    }

    /**
     * Constructor
     * @param inputStream
     *            - xml source inputstream.
     * @throws Exception
     *             if there is a problem
     */
    public XadesToolboxStax_V132(final InputStream inputStream) throws Exception, Throwable {

        // Same again with a stream as the source. Only the subformat path of this class works
        // without a canonicalizer.
        try {
            this.staxManager = new StaxManager(inputStream, 1);
        } catch (final Throwable e) {
            log.error("[XadesToolboxStax_V123] constructor");
            throw e;
        }
    }

    /**
     * Constructor
     * @param staxManager
     *            - stax manager to work with.
     * @param c14nAlgorithm
     *            - algorithm to canonicalize
     * @throws Exception
     *             if there is a problem
     */
    public XadesToolboxStax_V132(final StaxManager staxManager, final String c14nAlgorithm) throws Exception,
            Throwable {
        
        // Reuses an existing StaxManager and prepares canonicalization for the signed-properties
        // path. The algorithm URI chooses the canonicalizer implementation.
        try {
            this.staxManager = staxManager;
            this.c14nAlgorithm = c14nAlgorithm;

            // The buffer must exist before the factory call, because the canonicalizer is bound to
            // it at creation and writes the canonical SignedProperties bytes into it.
            this.canonicalizedBuffer = new ByteArrayOutputStream();
            this.canonicalizer = StaxCanonicalizerFactory.getCanonicalizer(this.c14nAlgorithm,
                    this.canonicalizedBuffer);

        } catch (final Throwable e) {
            log.error("[XadesToolboxStax_V123] constructor");
            throw e;
        }
    }

    /**
     * Get canonicalized signedPropeties
     */
    @Override
    public byte[] getCanonicalizedSignedProperties() {
        // Returns a fresh copy of the buffer on each call, or null when the canonicalizer path was
        // never set up. Called before applySignedFormats, it returns an empty array.
        byte[] canonicalizedSignedProperties = null;
        if (this.canonicalizedBuffer != null) {
            canonicalizedSignedProperties = this.canonicalizedBuffer.toByteArray();
        }

        return canonicalizedSignedProperties;
    }

    public void addSignatureID(int signatureCount) {
        
    }

    /**
     * When true, addObjectReferences writes an empty text node into each matched Object instead of
     * the referenced file content, and leaves the files untouched.
     */
    @Override
    public void setIsDigest(boolean value) {
        this.isDigest = value;
    }

    /**
     * Return stax manager
     */
    @Override
    public StaxManager getStaxManager() {
        // Returns the same manager the constructors set, so callers see the edits made by
        // applySubformats.
        return this.staxManager;
    }

    /**
     * Get canonicalized signatureValue
     */
    public byte[] getCanonicalizeSignatureValue() {
        return null;
    }

    /**
     * Aplica el subformato XadesEPES.
     */
    @Override
    public String applySignedFormats(final ESign sign, final String signatureValue, final int signatureCount,
            final String[] revocationReferencesURIs,
            final DataObjectFormatDefinition[] xadesAdvancedDataObjectFormatDefinitions, final boolean xmlSigned,
            final boolean isUTF16, final String[][] namespaces) throws Exception {

        // Delegates with no production place and no signer role, which suppresses both elements in
        // either subformat branch.
        String signedDocument;

        // delegate to build signed properties
        signedDocument = this.buildSignedFormats(sign, signatureValue, signatureCount, revocationReferencesURIs, null,
                null, xadesAdvancedDataObjectFormatDefinitions, xmlSigned, isUTF16, namespaces);

        return signedDocument;
    }

    /**
     * Aplica el subformato XadesEPES.
     */
    @Override
    public String applySignedFormats(final ESign sign, final String signatureValue, final int signatureCount,
            final String[] revocationReferencesURIs, final SignatureProductionPlaceDefinition signatureProductionPlace,
            final DataObjectFormatDefinition[] xadesAdvancedDataObjectFormatDefinitions, final boolean xmlSigned,
            final boolean isUTF16, final String[][] namespaces) throws Exception {

        // Delegates with a production place but no signer role.
        String signedDocument;

        // delegate to build signed properties
        signedDocument = this.buildSignedFormats(sign, signatureValue, signatureCount, revocationReferencesURIs,
                signatureProductionPlace, null, xadesAdvancedDataObjectFormatDefinitions, xmlSigned, isUTF16,
                namespaces);

        return signedDocument;
    }

    /**
     * Aplica el subformato XadesEPES.
     */
    @Override
    public String applySignedFormats(final ESign sign, final String signatureValue, final int signatureCount,
            final String[] revocationReferencesURIs, final SignatureProductionPlaceDefinition signatureProductionPlace,
            final SignerRoleDefinition signerRoleDefinition,
            final DataObjectFormatDefinition[] xadesAdvancedDataObjectFormatDefinitions, final boolean xmlSigned,
            final boolean isUTF16, final String[][] namespaces) throws Exception {

        // Full variant. Every overload ends in buildSignedFormats, which does the real work.
        String signedDocument;

        // delegate to build signed properties
        signedDocument = this.buildSignedFormats(sign, signatureValue, signatureCount, revocationReferencesURIs,
                signatureProductionPlace, signerRoleDefinition, xadesAdvancedDataObjectFormatDefinitions, xmlSigned,
                isUTF16, namespaces);

        return signedDocument;
    }

    /**
     * Construct signed formats
     * @param sign
     * @param signatureValue
     * @param signatureCount
     * @param revocationReferencesURIs
     * @param signatureProductionPlace
     * @param signerRoleDefinition
     * @param dataObjectFormats
     * @param xmlSigned
     * @param isUTF16
     * @param namespaces
     * @return
     * @throws Exception
     */
    private String buildSignedFormats(final ESign sign, final String signatureValue, final int signatureCount,
            final String[] revocationReferencesURIs, final SignatureProductionPlaceDefinition signatureProductionPlace,
            final SignerRoleDefinition signerRoleDefinition, final DataObjectFormatDefinition[] dataObjectFormats,
            final boolean xmlSigned, final boolean isUTF16, final String[][] namespaces) throws Exception {

        // Builds the signed block as text in sb and feeds each SignedProperties element to the
        // canonicalizer in lockstep, start, text and end. Both streams must receive balanced,
        // identical element sequences, or the canonical bytes will not match the text.
        String signedDocument;
        final X509Certificate[] certChain = new X509Certificate[1];
        SignaturePolicyIdentifierDefinition policyDefinition;
        CommitmentTypeIndicationDefinitionInt[] commitmentTypeIndications;

        final StringBuilder sb = new StringBuilder();

        try {
            // Only the signing certificate goes into the chain, so the signed SigningCertificate
            // holds exactly one Cert entry.
            certChain[0] = sign.signingCertificate;

            // Ids derive from the signature count. With count 2 the fields become
            // "signatureValue-2" and "signedProperties-2". signatureValueId is read again when the
            // signature timestamp reference is built.
            this.signatureValueId = XADES_ATTRIBUTE_SIGNATUREVALUEID + String.valueOf(signatureCount);
            this.signedPropertiesId = XADES_ATTRIBUTE_SIGNEDPROPERTIESID + String.valueOf(signatureCount);

            // The null or empty test reads the full subformat, while the branches compare its
            // base. A base of "ES" or "ES-EPES" is accepted, and any other base raises an
            // exception.
            if (sign.getSignatureSubformat() == null || sign.getSignatureSubformat().equals("")) {
                log.error("[XadesToolboxStax] - applySignedFormats, Error subformato " + sign.getSignatureSubformat()
                        + " no reconocido.");
                throw new Exception("[XadesToolboxStax] - applySignedFormats, Error subformato "
                        + sign.getSignatureSubformat() + " no reconocido.");
            } else if (sign.getSignatureSubformatBase().equals("ES")) {

                // baseline signature
                this.applyBesFormat(signatureValue, this.signedPropertiesId, sign.getSigningTime(), certChain,
                        revocationReferencesURIs, signatureProductionPlace, signerRoleDefinition, sign
                                .getCommitmentInfo(), dataObjectFormats, xmlSigned, true, sb, namespaces);
            } else if (sign.getSignatureSubformatBase().equals("ES-EPES")) {

                // EPES path. applyBesFormat runs with includeSignedProperties false, so it only
                // opens the three wrappers, and this branch adds the children itself so the policy
                // can sit between SigningCertificate and SignatureProductionPlace. The namespaces
                // argument is null here, so only the ds and XAdES declarations reach the canonical
                // form.
                final Date signingTime = sign.getSigningTime();
                policyDefinition = sign.getSignaturePolicyIdentifier();
                commitmentTypeIndications = sign.getCommitmentInfo();

                try {
                    this.applyBesFormat(signatureValue, this.signedPropertiesId, signingTime, certChain,
                            revocationReferencesURIs, signatureProductionPlace, signerRoleDefinition, null, null,
                            xmlSigned, false, sb, null);

                    // SigningTime is left out when the sign object carries no signing time.
                    if (signingTime != null) {
                        this.addSigningTime(signingTime, sb);
                    }

                    // The revocation URIs act as per-certificate URI attributes. A non-null array
                    // whose length is not one makes addSigningCertificate throw.
                    this.addSigningCertificate(certChain, revocationReferencesURIs, sb);

                    // With a null policy definition nothing is written and only an error is
                    // logged, so an EPES signature can come out without a policy element.
                    this.addSignaturePolicyIdentifier(sb, policyDefinition);

                    if (signatureProductionPlace != null) {
                        this.addSignatureProductionPlace(signatureProductionPlace.getCity(), signatureProductionPlace
                                .getStateOrProvince(), signatureProductionPlace.getPostalCode(),
                                signatureProductionPlace.getCountryName(), sb);
                    }

                    // addSignerRole ignores a null definition itself, so this call needs no guard,
                    // unlike the production place above.
                    this.addSignerRole(signerRoleDefinition, sb);

                    // Closes SignedSignatureProperties in both streams before the data object
                    // properties, which must be its sibling inside SignedProperties.
                    this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                            null, (String) null, null);
                    XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, sb);

                    // In the EPES branch the commitment indications come from the sign object and
                    // the formats from the caller, the same sources the baseline branch passes
                    // down.
                    this.addSignedDataObjectProperties(commitmentTypeIndications, dataObjectFormats, sb);
                } catch (final Exception e) {
                    // The exception wrapped here is wrapped again by the outer catch, so callers
                    // see a two-level cause chain.
                    log.error("[applyXadesEpes] Error al aplicar subformato EPES.", e);
                    throw new Exception("[applyXadesEpes] Error al aplicar subformato EPES.", e);
                }
            } else {
                log.error("[XadesToolboxStax] - applySignedFormats, Error subformato " + sign.getSignatureSubformat()
                        + " no reconocido.");
                throw new Exception("[XadesToolboxStax] - applySignedFormats, Error subformato "
                        + sign.getSignatureSubformat() + " no reconocido.");
            }

            // close the signed properties
            try {
                // Closes SignedProperties in the canonicalizer too, ending the canonicalized
                // subtree. QualifyingProperties is closed only in sb, because its start was never
                // sent to the canonicalizer.
                this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                        XADES_SIGNEDPROPERTIES_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, (String) null,
                        null);
                XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_SIGNEDPROPERTIES_ELEMENT, sb);

                // QualifyingProperties ends in the text only.
                XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_QUALIFYINGPROPERTIES_ELEMENT, sb);
            } catch (final Exception e) {
                log.error("Error en closeSignedFormat", e);
                throw new Exception("Error en closeSignedFormat", e);
            }

            // For UTF-16 callers the text makes a round trip through
            // XmlStreamUtils.DEFAULT_ENCODING. Text that encoding can represent comes back
            // unchanged.
            if (isUTF16) {
                signedDocument = new String(sb.toString().getBytes(XmlStreamUtils.DEFAULT_ENCODING),
                        XmlStreamUtils.DEFAULT_ENCODING);
            } else {
                signedDocument = sb.toString();
            }

        } catch (final Exception e) {
            // Every failure, including the already wrapped EPES one, is wrapped once more with a
            // generic message.
            log.error("Error en applySignedFormats", e);
            throw new Exception("Error en applySignedFormats", e);
        }

        return signedDocument;
    }

    /**
     * Apply baseline signature elements
     * @param signatureValue
     * @param signedPropertiesId
     * @param signingDate
     * @param certChain
     * @param revocationReferencesURIs
     * @param signatureProductionPlace
     * @param signerRoleDefinition
     * @param commitmentTypeIndications
     * @param dataObjectFormats
     * @param xmlSigned
     * @param includeSignedProperties
     * @param sb
     * @param namespaces
     * @throws Exception
     */
    private void applyBesFormat(final String signatureValue, final String signedPropertiesId, final Date signingDate,
            final X509Certificate[] certChain, final String[] revocationReferencesURIs,
            final SignatureProductionPlaceDefinition signatureProductionPlace,
            final SignerRoleDefinition signerRoleDefinition,
            final CommitmentTypeIndicationDefinitionInt[] commitmentTypeIndications,
            final DataObjectFormatDefinition[] dataObjectFormats, final boolean xmlSigned,
            final boolean includeSignedProperties, final StringBuilder sb, String[][] namespaces) throws Exception {

        // Opens QualifyingProperties in the text only, and SignedProperties and
        // SignedSignatureProperties in both streams. With includeSignedProperties true it also
        // writes the baseline children, closes SignedSignatureProperties and adds
        // SignedDataObjectProperties, leaving SignedProperties and QualifyingProperties open for
        // the caller.
        try {
            // One single-slot attribute array is reused: it first holds Target for
            // QualifyingProperties and then Id for SignedProperties. The text start tag is written
            // before the slot is replaced.
            final String[][] attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];

            // create qualifying element
            attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_TARGET, null, null, signatureValue);
            // With xmlSigned the XAdES namespace is declared on QualifyingProperties in the text.
            // Otherwise the text relies on an enclosing declaration. QualifyingProperties never
            // reaches the canonicalizer, so it lies outside the canonical bytes either way.
            if (xmlSigned) {
                // create namespaces and include on root if xmlSigned
                final String[][] namespaceRoot = new String[1][XmlStreamUtils.XMLNS_FIELD_SIZE];
                namespaceRoot[0] = XmlStreamUtils.getXmlns(this.namespacePrefix, URI_XADES);

                // create qualifyingElement with namespaces
                XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_QUALIFYINGPROPERTIES_ELEMENT,
                        namespaceRoot, attributes, sb);
            } else {
                XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_QUALIFYINGPROPERTIES_ELEMENT, null,
                        attributes, sb);
            }

            // add SignedProperties element
            attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, signedPropertiesId);

            // inicializamos c14n
            this.canonicalizer.c14nSubTree = true;
            // c14nSubTree is set only while the SignedProperties start event is accepted and is
            // cleared right after it. writeToBuffer stays on for every later event, so all of
            // SignedProperties lands in canonicalizedBuffer.
            this.canonicalizer.writeToBuffer = true;

            // The canonical start event carries the ds and XAdES declarations first and the
            // caller's namespaces after them. With two caller rows the merged array has four rows,
            // and indexes 2 and 3 hold the caller's.
            if (namespaces != null && namespaces.length > 0) {
                // add ds, etsi and external namespaces
                final int size = namespaces.length;
                final String[][] unifiedNamespaces = new String[size + 2][XmlStreamUtils.XMLNS_FIELD_SIZE];

                unifiedNamespaces[0] = XmlStreamUtils.getXmlns(XMLDSIG_PREFIX, XMLDSIG_NS);
                unifiedNamespaces[1] = XmlStreamUtils.getXmlns(this.namespacePrefix, URI_XADES);

                // arraycopy copies row references, so the inner arrays are shared with the caller
                // rather than duplicated.
                System.arraycopy(namespaces, 0, unifiedNamespaces, 2, size);
                namespaces = unifiedNamespaces;
            } else {
                // add ds and etsi namespaces
                namespaces = new String[2][XmlStreamUtils.XMLNS_FIELD_SIZE];
                namespaces[0] = XmlStreamUtils.getXmlns(XMLDSIG_PREFIX, XMLDSIG_NS);
                namespaces[1] = XmlStreamUtils.getXmlns(this.namespacePrefix, URI_XADES);
            }

            // Namespace declarations go only to the canonicalizer. The text start tag below gets
            // null for namespaces, so the two outputs place their declarations differently.
            this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                    XADES_SIGNEDPROPERTIES_ELEMENT, this.namespacePrefix), this.namespacePrefix, namespaces, attributes,
                    (String) null, null);

            XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_SIGNEDPROPERTIES_ELEMENT, null, attributes,
                    sb);

            // deactivate canonicalizer to subtree
            this.canonicalizer.c14nSubTree = false;

            // add SignedSignatureProperties element
            this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                    XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                    (String) null, null);
            // Opened in both streams and left open when includeSignedProperties is false, in which
            // case buildSignedFormats must close it.
            XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, null,
                    null, sb);

            // The baseline order is SigningTime, SigningCertificate, SignatureProductionPlace,
            // SignerRole. This path writes no policy element.
            if (includeSignedProperties) {
                // add signing time
                if (signingDate != null) {
                    this.addSigningTime(signingDate, sb);
                }

                // add signing certificate
                this.addSigningCertificate(certChain, revocationReferencesURIs, sb);

                // add signature production place
                if (signatureProductionPlace != null) {
                    // The place is written only if one of its parts is non-empty, which
                    // addSignatureProductionPlace checks itself.
                    this.addSignatureProductionPlace(signatureProductionPlace.getCity(), signatureProductionPlace
                            .getStateOrProvince(), signatureProductionPlace.getPostalCode(), signatureProductionPlace
                            .getCountryName(), sb);
                }

                // add signer role
                if (signerRoleDefinition != null) {
                    this.addSignerRole(signerRoleDefinition, sb);
                }

                // end signedSignatureProperties
                this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                        XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                        null, (String) null, null);
                // Must close before SignedDataObjectProperties starts, since both are children of
                // SignedProperties.
                XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, sb);

                // Emits nothing when both arrays are null. An empty but non-null array still
                // yields an empty wrapper.
                this.addSignedDataObjectProperties(commitmentTypeIndications, dataObjectFormats, sb);
            }

        } catch (final Exception e) {
            // Failures from any child builder are wrapped here, and buildSignedFormats wraps them
            // again.
            log.error("Error en applyXadesBES", e);
            throw new Exception("Error en applyXadesBES", e);
        }
    }

    /**
     * Add signing time
     * @param date
     * @param sb
     * @throws Exception
     */
    private void addSigningTime(final Date date, final StringBuilder sb) throws Exception {

        // Writes SigningTime as a lexical dateTime whose offset contains a colon. The time is
        // formatted in the JVM's default time zone.
        try {
            this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                    XADES_SIGNINGTIME_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, (String) null, null);
            XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_SIGNINGTIME_ELEMENT, null, null, sb);

            // get date with correct format (time zone as +hh:mm)
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            final String signingTime = sdf.format(date);
            // The Z pattern yields offsets such as "+0100". The last two characters are split off
            // and rejoined after a colon, so a value ending "+0100" becomes one ending "+01:00",
            // and "-0530" becomes "-05:30".
            final String signingTimeFormated = signingTime.substring(0, signingTime.length() - 2).concat(":")
                    .concat(signingTime.substring(signingTime.length() - 2));

            // The same formatted text feeds both streams, keeping the canonical bytes and the text
            // in agreement.
            this.canonicalizer.accept(XMLStreamReader.CHARACTERS, null, null, new QName(URI_XADES,
                    XADES_SIGNINGTIME_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                    signingTimeFormated, null);

            XmlStreamUtils.createTextCharacters(signingTimeFormated, XmlStreamUtils.DEFAULT_ENCODING, sb);

            this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                    XADES_SIGNINGTIME_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                    signingTimeFormated, null);

            XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_SIGNINGTIME_ELEMENT, sb);
        } catch (final Exception e) {
            log.error("Error en addSigningTime", e);
            throw new Exception("Error en addSigningTime", e);
        }
    }

    /**
     * Add signing certificate
     * @param certChain
     * @param certURIs
     * @param sb
     * @throws Exception
     */
    private void addSigningCertificate(final X509Certificate[] certChain, final String[] certURIs, final StringBuilder sb)
            throws Exception {

        try {

            String certURI = null;

            // error al añadir los certificados
            if (certChain == null
                    || (certURIs != null && certChain != null && certChain.length != certURIs.length)) {
                log.error("[addSigningCertificate] Error al anadir los certificados en SignedProperties.");
                throw new Exception("[addSigningCertificate] Error al anadir los certificados en SignedProperties.");
            }

            // cabecera signingCertificate
            this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                    XADES_SIGNINGCERTIFICATE_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, (String) null,
                    null);
            XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_SIGNINGCERTIFICATE_ELEMENT, null, null, sb);

            // tratamos la lista de certificados
            for (int idx = 0; idx < certChain.length; idx++) {

                final X509Certificate cert = certChain[idx];

                // The URI for certificate idx is taken from the same index of certURIs.
                if (certURIs == null) {
                    certURI = null;
                } else {
                    certURI = certURIs[idx];
                }

                String[][] attributes = null;
                try {
                    // URI attribute
                    if (certURI != null) {
                        // The attribute array is allocated only when a URI exists, so a Cert
                        // without a URI gets no attributes at all.
                        attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                        attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_URI, null, null, certURI);
                    }

                    // add Cert element
                    this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_SIGNINGCERTIDTYPE_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                            attributes, (String) null, null);
                    XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_SIGNINGCERTIDTYPE_ELEMENT, null,
                            attributes, sb);

                    // add CertDigest element
                    this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_SIGNINGCERTDIGEST_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                            (String) null, null);
                    XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_SIGNINGCERTDIGEST_ELEMENT, null,
                            null, sb);

                    // calculamos el digest
                    this.addDigestAlgAndValue(DigestDefinition.getInstance(XMLDSigUtils
                            .getDigestID(this.digestAlgorithm), cert.getEncoded()), sb);

                    this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_SIGNINGCERTDIGEST_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                            (String) null, null);
                    XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_SIGNINGCERTDIGEST_ELEMENT, sb);

                    // add IssuerSerial element
                    this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_SIGNINGISSUERSERIAL_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                            (String) null, null);
                    XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_SIGNINGISSUERSERIAL_ELEMENT, null,
                            null, sb);

                    // add IssuerSerial
                    this.addX509IssuerSerial(cert, sb);

                    this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_SIGNINGISSUERSERIAL_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                            (String) null, null);
                    XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_SIGNINGISSUERSERIAL_ELEMENT, sb);

                    // cerramos elemento Cert
                    this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_SIGNINGCERTIDTYPE_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                            (String) null, null);
                    XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_SIGNINGCERTIDTYPE_ELEMENT, sb);
                } catch (final Exception e) {
                    // A failure for one certificate is wrapped here and again by the outer catch.
                    // Elements already emitted stay in sb and the canonical buffer.
                    log.error("Error en addCert", e);
                    throw new Exception("Error en addCert", e);
                }
            }

            // cerramos SigningCertificate
            this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                    XADES_SIGNINGCERTIFICATE_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, (String) null,
                    null);
            XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_SIGNINGCERTIFICATE_ELEMENT, sb);

        } catch (final Exception e) {
            log.error("Error en addSigningCertificate", e);
            throw new Exception("Error en addSigningCertificate", e);
        }
    }

    /**
     * Add signature production place
     * @param city
     * @param stateOrProvince
     * @param postalCode
     * @param countryName
     * @param sb
     * @throws Exception
     */
    private void addSignatureProductionPlace(final String city, final String stateOrProvince,
            final String postalCode, final String countryName, final StringBuilder sb) throws Exception {

        // value holds the text of the latest child written and is passed along to later canonical
        // events.
        String value = null;

        try {

            // A place whose four parts are all null or empty is dropped entirely, with no empty
            // element. A place with only a city yields SignatureProductionPlace holding just City.
            if ((city == null || city.equals("")) && (stateOrProvince == null || stateOrProvince.equals(""))
                    && (postalCode == null || postalCode.equals(""))
                    && (countryName == null || countryName.equals(""))) {
                return;
            }

            this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                    XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                    (String) null, null);
            XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT, null,
                    null, sb);

            // add city
            if (city != null && !city.equals("")) {
                // City comes first. Each part below repeats the same start, text and end triple in
                // both streams.
                this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                        XADES_CITY_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, (String) null, null);
                XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_CITY_ELEMENT, null, null, sb);

                value = city;

                this.canonicalizer.accept(XMLStreamReader.CHARACTERS, null, null, new QName(URI_XADES,
                        XADES_CITY_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, value, null);
                XmlStreamUtils.createTextCharacters(value, XmlStreamUtils.DEFAULT_ENCODING, sb);

                this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                        XADES_CITY_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, value, null);
                XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_CITY_ELEMENT, sb);
            }

            // add stateOrProvince
            if (stateOrProvince != null && !stateOrProvince.equals("")) {
                // StateOrProvince follows City and is skipped on its own when empty, so the
                // children are any ordered subset of the four.
                this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                        XADES_STATEORPROVINCE_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, value,
                        null);
                XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_STATEORPROVINCE_ELEMENT, null, null, sb);

                value = stateOrProvince;

                this.canonicalizer.accept(XMLStreamReader.CHARACTERS, null, null, new QName(URI_XADES,
                        XADES_STATEORPROVINCE_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, value,
                        null);
                XmlStreamUtils.createTextCharacters(value, XmlStreamUtils.DEFAULT_ENCODING, sb);

                this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                        XADES_STATEORPROVINCE_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, value,
                        null);
                XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_STATEORPROVINCE_ELEMENT, sb);
            }

            // add postalCode
            if (postalCode != null && !postalCode.equals("")) {
                // PostalCode comes third in the fixed order.
                this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                        XADES_POSTALCODE_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, value, null);
                XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_POSTALCODE_ELEMENT, null, null, sb);

                value = postalCode;

                this.canonicalizer.accept(XMLStreamReader.CHARACTERS, null, null, new QName(URI_XADES,
                        XADES_POSTALCODE_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, value, null);
                XmlStreamUtils.createTextCharacters(value, XmlStreamUtils.DEFAULT_ENCODING, sb);

                this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                        XADES_POSTALCODE_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, value, null);

                XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_POSTALCODE_ELEMENT, sb);
            }

            // add countryName
            if (countryName != null && !countryName.equals("")) {
                // CountryName comes last, just before the wrapper closes.
                this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                        XADES_COUNTRYNAME_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, value, null);
                XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_COUNTRYNAME_ELEMENT, null, null, sb);

                value = countryName;

                this.canonicalizer.accept(XMLStreamReader.CHARACTERS, null, null, new QName(URI_XADES,
                        XADES_COUNTRYNAME_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, value, null);
                XmlStreamUtils.createTextCharacters(value, XmlStreamUtils.DEFAULT_ENCODING, sb);

                this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                        XADES_COUNTRYNAME_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, value, null);

                XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_COUNTRYNAME_ELEMENT, sb);
            }

            // Closes the wrapper in both streams once every present part has been written.
            this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                    XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                    value, null);

            XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT, sb);

        } catch (final Exception e) {
            log.error("Error en addSignerRole", e);
            throw new Exception("Error en addSignerRole", e);
        }
    }

    /**
     * Add signer role. Only written if there are claimed or certified roles.
     * @param signerRoleDefinition
     * @param sb
     * @throws Exception
     */
    private void addSignerRole(final SignerRoleDefinition signerRoleDefinition, final StringBuilder sb)
            throws Exception {

        try {
            // A null definition writes nothing and raises nothing.
            if (signerRoleDefinition != null) {
                // The role lists are raw, and they reach the typed helper parameters by unchecked
                // conversion. An element of another type fails with ClassCastException where the
                // helper reads it.
                final List claimedRoles = signerRoleDefinition.getClaimedRoles();
                final List claimedRolesDomTreeList = signerRoleDefinition.getClaimedRolesDomTreeList();
                final List certifiedRoles = signerRoleDefinition.getCertifiedRoles();

                // no se procesa si no hay informacion de roles
                if ((claimedRoles != null && claimedRoles.size() > 0)
                        || (certifiedRoles != null && certifiedRoles.size() > 0)
                        || (claimedRolesDomTreeList != null && claimedRolesDomTreeList.size() > 0)) {
                    // Entered only when at least one list is non-empty. The two helpers each check
                    // their own lists, so an empty certified list adds no CertifiedRoles element.
                    this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_SIGNERROLE_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, (String) null,
                            null);
                    XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_SIGNERROLE_ELEMENT, null, null, sb);

                    // add claimedRoles
                    this.addClaimedRoles(claimedRoles, claimedRolesDomTreeList, sb);

                    // add certifiedRoles
                    this.addCertifiedRoles(certifiedRoles, sb);

                    this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_SIGNERROLE_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, (String) null,
                            null);

                    XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_SIGNERROLE_ELEMENT, sb);
                }
            }

        } catch (final Exception e) {
            log.error("Error en addSignerRole", e);
            throw new Exception("Error en addSignerRole", e);
        }
    }

    /**
     * Add each SigPolicyQualifier element from text values and DOM trees
     */
    private void addSigPolicyQualifiers(final List<String> sigPolicyQualifiers,
            final List<Document> sigPolicyQualifierDomList, final StringBuilder sb) throws Exception {
        Document sigPolicyQualifier;
        String tempValue = null;

        try {
            // Nothing is written when both lists are null or empty. The caller writes the
            // SigPolicyQualifiers wrapper under the same condition.
            if ((sigPolicyQualifiers != null && sigPolicyQualifiers.size() > 0)
                    || (sigPolicyQualifierDomList != null && sigPolicyQualifierDomList.size() > 0)) {

                if (sigPolicyQualifiers != null) {
                    // Text qualifiers first, each written as plain text inside its own
                    // SigPolicyQualifier.
                    for (int i = 0; i < sigPolicyQualifiers.size(); i++) {
                        this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                                XADES_SIGPOLICYQUALIFIER_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                                null, tempValue, null);
                        XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_SIGPOLICYQUALIFIER_ELEMENT, null,
                                null, sb);
                        tempValue = sigPolicyQualifiers.get(i);
                        this.canonicalizer.accept(XMLStreamReader.CHARACTERS, null, null, new QName(URI_XADES,
                                XADES_SIGPOLICYQUALIFIER_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                                null, tempValue, null);
                        XmlStreamUtils.createTextCharacters(tempValue, XmlStreamUtils.DEFAULT_ENCODING, sb);
                        this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                                XADES_SIGPOLICYQUALIFIER_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                                null, tempValue, null);
                        XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_SIGPOLICYQUALIFIER_ELEMENT, sb);
                    }
                }

                if (sigPolicyQualifierDomList != null) {
                    // DOM qualifiers follow. Each Document is sent whole to the canonicalizer and
                    // serialized into sb by createElementsFromDomTree inside its own
                    // SigPolicyQualifier.
                    for (int i = 0; i < sigPolicyQualifierDomList.size(); i++) {
                        this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                                XADES_SIGPOLICYQUALIFIER_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                                null, tempValue, null);
                        XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_SIGPOLICYQUALIFIER_ELEMENT, null,
                                null, sb);

                        sigPolicyQualifier = sigPolicyQualifierDomList.get(i);
                        this.canonicalizer.accept(sigPolicyQualifier);
                        XmlStreamUtils.createElementsFromDomTree(sigPolicyQualifier, false, sb);

                        this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                                XADES_SIGPOLICYQUALIFIER_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                                null, tempValue, null);
                        XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_SIGPOLICYQUALIFIER_ELEMENT, sb);
                    }
                }
            }
        } catch (final Exception e) {
            log.error("Error en addSigPolicyQualifier", e);
            throw new Exception("Error en addSigPolicyQualifier", e);
        }
    }

    /**
     * Add claimed roles
     * @param claimedRoles
     * @param claimedRolesDomTreeList
     * @param sb
     * @throws Exception
     */
    private void addClaimedRoles(final List<String> claimedRoles, final List<Document> claimedRolesDomTreeList,
            final StringBuilder sb) throws Exception {
        Document claimedRoleDom;
        String tempValue = null;
        try {
            // The ClaimedRoles wrapper is written only when either list has entries, matching the
            // check in addSignerRole.
            if ((claimedRoles != null && claimedRoles.size() > 0)
                    || (claimedRolesDomTreeList != null && claimedRolesDomTreeList.size() > 0)) {

                this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                        XADES_CLAIMEDROLES_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, (String) null, null);
                XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_CLAIMEDROLES_ELEMENT, null, null, sb);

                if (claimedRoles != null) {
                    // Text roles first, one ClaimedRole each, with the role string as its text.
                    for (int i = 0; i < claimedRoles.size(); i++) {
                        this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                                XADES_CLAIMEDROLE_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                                tempValue, null);
                        XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_CLAIMEDROLE_ELEMENT, null, null,
                                sb);
                        tempValue = claimedRoles.get(i);
                        this.canonicalizer.accept(XMLStreamReader.CHARACTERS, null, null, new QName(URI_XADES,
                                XADES_CLAIMEDROLE_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                                tempValue, null);
                        XmlStreamUtils.createTextCharacters(tempValue, XmlStreamUtils.DEFAULT_ENCODING, sb);
                        this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                                XADES_CLAIMEDROLE_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                                tempValue, null);
                        XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_CLAIMEDROLE_ELEMENT, sb);
                    }
                }

                if (claimedRolesDomTreeList != null) {
                    // DOM roles follow. Each Document goes whole to the canonicalizer and is
                    // serialized into sb inside its own ClaimedRole.
                    for (int i = 0; i < claimedRolesDomTreeList.size(); i++) {
                        this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                                XADES_CLAIMEDROLE_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                                tempValue, null);
                        XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_CLAIMEDROLE_ELEMENT, null, null,
                                sb);

                        claimedRoleDom = claimedRolesDomTreeList.get(i);
                        this.canonicalizer.accept(claimedRoleDom);
                        XmlStreamUtils.createElementsFromDomTree(claimedRoleDom, false, sb);

                        this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                                XADES_CLAIMEDROLE_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                                tempValue, null);
                        XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_CLAIMEDROLE_ELEMENT, sb);
                    }
                }

                this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                        XADES_CLAIMEDROLES_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, tempValue,
                        null);
                XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_CLAIMEDROLES_ELEMENT, sb);
            }
        } catch (final Exception e) {
            log.error("Error en addClaimedRoles", e);
            throw new Exception("Error en addClaimedRoles", e);
        }
    }

    /**
     * Add certified roles
     * @param certifiedRoles
     * @param sb
     * @throws Exception
     */
    private void addCertifiedRoles(
            final List<CertificateValuesDefinition.EncapsulatedX509CertificateDefinition> certifiedRoles,
            final StringBuilder sb) throws Exception {
        try {

            // Nothing is written for a null or empty list.
            if (certifiedRoles != null && certifiedRoles.size() > 0) {
                this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                        XADES_CERTIFIEDROLES_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, (String) null,
                        null);
                XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_CERTIFIEDROLES_ELEMENT, null, null, sb);

                // Index i is zero-based while the Id is one-based, so the first role gets
                // "CertRole-1" and the third "CertRole-3".
                for (int i = 0; i < certifiedRoles.size(); i++) {

                    String[][] attributes;
                    String encoding;

                    encoding = certifiedRoles.get(i).getEncoding();
                    // Encoding is added only when present and accepted by
                    // XadesToolboxStax_V122.checkASN1Encoding. The attribute order is then
                    // Encoding before Id.
                    if (encoding != null && XadesToolboxStax_V122.checkASN1Encoding(encoding)) {
                        attributes = new String[2][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                        attributes[0] = XmlStreamUtils
                                .getAttribute(null, XADES_ATTRIBUTE_ENCODING, null, null, encoding);
                        attributes[1] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, this.certRolePrefix
                                .concat("-").concat(String.valueOf(i + 1)));
                    } else {

                        // create certificate role element
                        attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                        attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, this.certRolePrefix
                                .concat("-").concat(String.valueOf(i + 1)));
                    }

                    this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_CERTIFIEDROLE_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, attributes, (String) null,
                            null);

                    XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_CERTIFIEDROLE_ELEMENT, null, attributes, sb);

                    // The certificate value string is written as given, with no further encoding
                    // in this method.
                    final String x509CertificateValue = certifiedRoles.get(i).getX509CertificateValue();

                    this.canonicalizer.accept(XMLStreamReader.CHARACTERS, null, null, new QName(URI_XADES,
                            XADES_CERTIFIEDROLE_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                            x509CertificateValue, null);

                    XmlStreamUtils.createTextCharacters(x509CertificateValue, XmlStreamUtils.DEFAULT_ENCODING, sb);

                    this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_CERTIFIEDROLE_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, (String) null,
                            null);

                    XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_CERTIFIEDROLE_ELEMENT, sb);
                }

                this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                        XADES_CERTIFIEDROLES_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, (String) null, null);
                XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_CERTIFIEDROLES_ELEMENT, sb);
            }
        } catch (final Exception e) {
            log.error("Error en addCertifiedRoles", e);
            throw new Exception("Error en addCertifiedRoles", e);
        }
    }

    /**
     * Add signature policy identifier
     * @param sb
     * @param policyDefinition
     * @throws Exception
     */
    private void addSignaturePolicyIdentifier(final StringBuilder sb, final SignaturePolicyIdentifierDefinition policyDefinition)
            throws Exception {
        String tempValue = null;

        try {

            // A null definition logs an error and writes nothing, and the method returns normally.
            if (policyDefinition != null) {

                // create start signature policy identifier
                this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                        XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                        null, (String) null, null);
                XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT, null,
                        null, sb);

                // si sigpolicy no es implicita
                if (!policyDefinition.getSignaturePolicyImplied()) {
                    // create signature policy id
                    this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_SIGNATUREPOLICYID_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                            (String) null, null);
                    // Explicit path. The nesting is SignaturePolicyId containing SigPolicyId,
                    // which contains Identifier, Description and optional DocumentationReferences.
                    XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_SIGNATUREPOLICYID_ELEMENT, null, null,
                            sb);

                    // create sig policy id
                    this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_SIGPOLICYID_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, (String) null,
                            null);
                    XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_SIGPOLICYID_ELEMENT, null, null, sb);

                    // create identifier
                    this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_IDENTIFIER_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, (String) null,
                            null);
                    XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_IDENTIFIER_ELEMENT, null, null, sb);

                    // inicializamos value temp
                    tempValue = policyDefinition.getSignaturePolicyId().getSigPolicyId().getIdentifier();

                    // The identifier text is read through three getters, so a definition missing
                    // SignaturePolicyId or SigPolicyId fails here and is wrapped.
                    this.canonicalizer.accept(XMLStreamReader.CHARACTERS, null, null, new QName(URI_XADES,
                            XADES_IDENTIFIER_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, tempValue,
                            null);
                    XmlStreamUtils.createTextCharacters(tempValue, XmlStreamUtils.DEFAULT_ENCODING, sb);

                    this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_IDENTIFIER_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, tempValue,
                            null);
                    XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_IDENTIFIER_ELEMENT, sb);

                    // create description
                    this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_DESCRIPTION_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                            tempValue, null);
                    XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_DESCRIPTION_ELEMENT, null, null, sb);

                    // inicializamos valor description
                    tempValue = policyDefinition.getSignaturePolicyId().getSigPolicyId().getDescription();

                    this.canonicalizer.accept(XMLStreamReader.CHARACTERS, null, null, new QName(URI_XADES,
                            XADES_DESCRIPTION_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                            tempValue, null);
                    // Description text is written with the ISO-8859-1 argument, while its
                    // canonical event gets the plain string.
                    XmlStreamUtils.createTextCharacters(tempValue, XmlStreamUtils.ISO8859_1_ENCODING, sb);

                    this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_DESCRIPTION_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                            tempValue, null);
                    XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_DESCRIPTION_ELEMENT, sb);

                    // DocumentationReferences is written only when the size is positive. Its
                    // entries come from the array form, one DocumentationReference each.
                    if (policyDefinition.getSignaturePolicyId().getSigPolicyId().getDocumentationReferencesSize() > 0) {
                        // DocumentationReferences
                        this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                                XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, this.namespacePrefix),
                                this.namespacePrefix, null, null, tempValue, null);
                        XmlStreamUtils.createStartElement(this.namespacePrefix,
                                XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, null, null, sb);
                        this.addDocumentationReferences(policyDefinition.getSignaturePolicyId().getSigPolicyId()
                                .getDocumentationReferencesListAsArray(), sb);

                        this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                                XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, this.namespacePrefix),
                                this.namespacePrefix, null, null, tempValue, null);

                        XmlStreamUtils.createEndElement(this.namespacePrefix,
                                XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, sb);
                    }

                    // SigPolicyId closes before SigPolicyHash, its sibling inside
                    // SignaturePolicyId.
                    this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_SIGPOLICYID_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                            tempValue, null);

                    XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_SIGPOLICYID_ELEMENT, sb);

                    // add sigpolicyhash, create algandval element
                    this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_SIGPOLICYHASH_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                            tempValue, null);
                    XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_SIGPOLICYHASH_ELEMENT, null, null, sb);

                    // calculamos valor
                    if (policyDefinition.isResolve()) {
                        // resolve runs before the hash is read, so when isResolve is true
                        // getSigPolicyHash sees the result of resolve. Otherwise the hash already
                        // stored in the definition is used.
                        policyDefinition.resolve();
                    }

                    // create digest and set it to signature
                    this.addDigestAlgAndValue(policyDefinition.getSignaturePolicyId().getSigPolicyHash(), sb);

                    this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_SIGPOLICYHASH_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                            tempValue, null);
                    XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_SIGPOLICYHASH_ELEMENT, sb);

                    // Qualifiers are optional. The block below writes the wrapper only when text
                    // or DOM qualifiers exist.
                    final SigPolicyQualifiersDefinition sigPolicyQualifiers = policyDefinition
                            .getSignaturePolicyId().getSigPolicyQualifiers();

                    // SigPolicyQualifiers, only if there are qualifiers
                    try {
                        if (sigPolicyQualifiers != null) {
                            final List qualifiers = sigPolicyQualifiers.getSigPolicyQualifiers();
                            final List qualifiersDomTreeList = sigPolicyQualifiers.getSigPolicyQualifiersDomTreeList();

                            if ((qualifiers != null && qualifiers.size() > 0)
                                    || (qualifiersDomTreeList != null && qualifiersDomTreeList.size() > 0)) {
                                this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(
                                        URI_XADES, XADES_SIGPOLICYQUALIFIERS_ELEMENT, this.namespacePrefix),
                                        this.namespacePrefix, null, null, (String) null, null);
                                XmlStreamUtils.createStartElement(this.namespacePrefix,
                                        XADES_SIGPOLICYQUALIFIERS_ELEMENT, null, null, sb);

                                this.addSigPolicyQualifiers(qualifiers, qualifiersDomTreeList, sb);

                                this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(
                                        URI_XADES, XADES_SIGPOLICYQUALIFIERS_ELEMENT, this.namespacePrefix),
                                        this.namespacePrefix, null, null, (String) null, null);
                                XmlStreamUtils.createEndElement(this.namespacePrefix,
                                        XADES_SIGPOLICYQUALIFIERS_ELEMENT, sb);
                            }
                        }
                    } catch (final Exception e) {
                        log.error("Error en addSignerRole", e);
                        throw new Exception("Error en addSignerRole", e);
                    }

                    // SignaturePolicyId closes after any qualifiers, completing the explicit
                    // branch.
                    this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_SIGNATUREPOLICYID_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                            tempValue, null);
                    XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_SIGNATUREPOLICYID_ELEMENT, sb);
                } else {
                    // Implied policy: a self-closing pair with no content takes the place of
                    // SignaturePolicyId.
                    this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_SIGNATUREPOLICYIMPLIED_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                            null, (String) null, null);
                    XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_SIGNATUREPOLICYIMPLIED_ELEMENT, null,
                            null, sb);

                    this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_SIGNATUREPOLICYIMPLIED_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                            null, (String) null, null);
                    XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_SIGNATUREPOLICYIMPLIED_ELEMENT, sb);
                }

                // cerramos etiqueta SignaturePolicyIdentifier.
                this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                        XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                        null, tempValue, null);
                XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT, sb);

            } else {
                // Only a log entry. The caller continues without a policy element.
                log.error("[addSignaturePolicyIdentifier] No se han definido atributos de politica.");
            }
        } catch (final Exception e) {
            log.error("Error en addSignaturePolicyIdentifier", e);
            throw new Exception("Error en addSignaturePolicyIdentifier", e);
        }

    }

    /**
     * Add signed data object properties
     * @param commitmentTypeIndications
     * @param dataObjectFormats
     * @param sb
     * @throws Exception
     */
    private void addSignedDataObjectProperties(final CommitmentTypeIndicationDefinitionInt[] commitmentTypeIndications,
            final DataObjectFormatDefinition[] dataObjectFormats, final StringBuilder sb) throws Exception {
        try {

            // Written when either array is non-null. Two null arrays produce no element.
            if (dataObjectFormats != null || commitmentTypeIndications != null) {
                this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                        XADES_SIGNEDDATAOBJECTPROPERTIES_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                        null, (String) null, null);
                XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_SIGNEDDATAOBJECTPROPERTIES_ELEMENT, null,
                        null, sb);

                // Formats precede commitment indications inside the wrapper, and each helper
                // tolerates a null array.
                this.addDataObjectFormats(dataObjectFormats, sb);

                this.addCommitmentTypeIndications(commitmentTypeIndications, sb);

                this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                        XADES_SIGNEDDATAOBJECTPROPERTIES_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                        null, (String) null, null);
                XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_SIGNEDDATAOBJECTPROPERTIES_ELEMENT, sb);
            }
        } catch (final Exception e) {
            log
                    .error(
                            "[addSignedDataObjectProperties] Error aï¿½adiendo elemento SignedDataObjectProperties.",
                            e);
            throw new Exception(
                    "[addSignedDataObjectProperties] Error aï¿½adiendo elemento SignedDataObjectProperties.", e);
        }
    }

    /**
     * Add dataObjectFormat
     * @param dataObjectFormats
     * @param sb
     * @throws Exception
     */
    private void addDataObjectFormats(final DataObjectFormatDefinition[] dataObjectFormats, final StringBuilder sb)
            throws Exception {

        String value = null;
        String[][] attributes = null;

        try {

            // A null array writes nothing.
            if (dataObjectFormats != null) {
                for (int i = 0; i < dataObjectFormats.length; i++) {
                    // se anade AttributeArray con el objectreference
                    attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];

                    // A format without an ObjectReference is skipped entirely. The reference is
                    // used verbatim as the attribute value, with no "#" added, unlike commitment
                    // references.
                    if (dataObjectFormats[i].getObjectReference() != null
                            && !dataObjectFormats[i].getObjectReference().equals("")) {
                        attributes[0] = XmlStreamUtils.getAttribute(null, XADES_OBJECTREFERENCE_ELEMENT, null, null,
                                dataObjectFormats[i].getObjectReference());
                    } else {
                        if (log.isDebugEnabled()) {
                            log
                                    .debug("[addDataObjectFormat] Error aï¿½adiendo dataObjectFormat, no hay referencia a objeto.");
                        }
                        continue;
                    }

                    // create element dataObjectFormat
                    this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_DATAOBJECTFORMAT_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                            attributes, value, null);
                    // Start of one DataObjectFormat carrying only the ObjectReference attribute.
                    XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_DATAOBJECTFORMAT_ELEMENT, null,
                            attributes, sb);

                    // Children follow in the order Description, ObjectIdentifier, MimeType,
                    // Encoding, each optional.
                    if (dataObjectFormats[i].getDescription() != null
                            && !dataObjectFormats[i].getDescription().equals("")) {
                        // create description element
                        this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                                XADES_DATAOBJECTFORMAT_DESCRIPTION_ELEMENT, this.namespacePrefix),
                                this.namespacePrefix, null, null, value, null);
                        XmlStreamUtils.createStartElement(this.namespacePrefix,
                                XADES_DATAOBJECTFORMAT_DESCRIPTION_ELEMENT, null, null, sb);

                        value = dataObjectFormats[i].getDescription();

                        this.canonicalizer.accept(XMLStreamReader.CHARACTERS, null, null, new QName(URI_XADES,
                                XADES_DATAOBJECTFORMAT_DESCRIPTION_ELEMENT, this.namespacePrefix), this.namespacePrefix,
                                null, null, value, null);
                        XmlStreamUtils.createTextCharacters(value, XmlStreamUtils.DEFAULT_ENCODING, sb);

                        this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                                XADES_DATAOBJECTFORMAT_DESCRIPTION_ELEMENT, this.namespacePrefix), this.namespacePrefix,
                                null, null, value, null);
                        XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_DATAOBJECTFORMAT_DESCRIPTION_ELEMENT,
                                sb);
                    }

                    // addObjectIdentifier also checks the identifier text, so a definition with an
                    // empty identifier writes nothing.
                    if (dataObjectFormats[i].getObjectIdentifier() != null) {
                        this.addObjectIdentifier(dataObjectFormats[i].getObjectIdentifier(), sb);
                    }

                    // MimeType is written when non-empty.
                    if (dataObjectFormats[i].getMimeType() != null && !dataObjectFormats[i].getMimeType().equals("")) {
                        // create mimeType element
                        this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                                XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT, this.namespacePrefix), this.namespacePrefix,
                                null, null, value, null);
                        XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT,
                                null, null, sb);

                        value = dataObjectFormats[i].getMimeType();

                        this.canonicalizer.accept(XMLStreamReader.CHARACTERS, null, null, new QName(URI_XADES,
                                XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT, this.namespacePrefix), this.namespacePrefix,
                                null, null, value, null);
                        XmlStreamUtils.createTextCharacters(value, XmlStreamUtils.DEFAULT_ENCODING, sb);

                        this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                                XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT, this.namespacePrefix), this.namespacePrefix,
                                null, null, value, null);
                        XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT,
                                sb);
                    }

                    // The Encoding constant serves here as an element name, so the format gets an
                    // Encoding child element holding the encoding text.
                    if (dataObjectFormats[i].getEncoding() != null && !dataObjectFormats[i].getEncoding().equals("")) {
                        // create encoding element
                        this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                                XADES_ATTRIBUTE_ENCODING, this.namespacePrefix), this.namespacePrefix, null, null, value,
                                null);
                        XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_ATTRIBUTE_ENCODING, null, null,
                                sb);

                        value = dataObjectFormats[i].getEncoding();

                        this.canonicalizer.accept(XMLStreamReader.CHARACTERS, null, null, new QName(URI_XADES,
                                XADES_ATTRIBUTE_ENCODING, this.namespacePrefix), this.namespacePrefix, null, null, value,
                                null);
                        XmlStreamUtils.createTextCharacters(value, XmlStreamUtils.DEFAULT_ENCODING, sb);

                        this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                                XADES_ATTRIBUTE_ENCODING, this.namespacePrefix), this.namespacePrefix, null, null, value,
                                null);
                        XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_ATTRIBUTE_ENCODING, sb);
                    }

                    // cerramos elemento DataObjectFormat
                    this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_DATAOBJECTFORMAT_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                            value, null);
                    XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_DATAOBJECTFORMAT_ELEMENT, sb);
                }
            }
        } catch (final Exception e) {
            log.errorWithTrace("[addDataObjectFormat] Error aï¿½adiendo elemento DataObjectFormat.", e);
            throw new Exception("[addDataObjectFormat] Error aï¿½adiendo elemento DataObjectFormat.", e);
        }
    }

    /**
     * Add objectidentifier element
     * @param objectIdentifierDefinition
     * @param sb
     * @throws Exception
     */
    private void addObjectIdentifier(final ObjectIdentifierDefinition objectIdentifierDefinition, final StringBuilder sb)
            throws Exception {
        String value = null;

        try {

            // Nothing is written unless the identifier text is non-empty. Description and
            // DocumentationReferences depend on that.
            if (objectIdentifierDefinition != null && objectIdentifierDefinition.getIdentifier() != null
                    && !objectIdentifierDefinition.getIdentifier().equals("")) {

                // create element objectIdentifier
                this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                        XADES_OBJECTIDENTIFIER_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, value,
                        null);
                XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_OBJECTIDENTIFIER_ELEMENT, null, null, sb);

                // create identifier element
                this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                        XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                        null, value, null);
                XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT,
                        null, null, sb);

                value = objectIdentifierDefinition.getIdentifier();

                this.canonicalizer.accept(XMLStreamReader.CHARACTERS, null, null, new QName(URI_XADES,
                        XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                        null, value, null);
                XmlStreamUtils.createTextCharacters(value, XmlStreamUtils.DEFAULT_ENCODING, sb);

                this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                        XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                        null, value, null);
                XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT, sb);

                // Optional Description, skipped when null or empty.
                if (objectIdentifierDefinition.getDescription() != null
                        && !objectIdentifierDefinition.getDescription().equals("")) {
                    this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT, this.namespacePrefix), this.namespacePrefix,
                            null, null, value, null);
                    XmlStreamUtils.createStartElement(this.namespacePrefix,
                            XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT, null, null, sb);

                    value = objectIdentifierDefinition.getDescription();

                    this.canonicalizer.accept(XMLStreamReader.CHARACTERS, null, null, new QName(URI_XADES,
                            XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT, this.namespacePrefix), this.namespacePrefix,
                            null, null, value, null);
                    XmlStreamUtils.createTextCharacters(value, XmlStreamUtils.DEFAULT_ENCODING, sb);

                    this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT, this.namespacePrefix), this.namespacePrefix,
                            null, null, value, null);
                    XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT,
                            sb);
                }

                // DocumentationReferences only when at least one exists, then one
                // DocumentationReference per index from 0 to size minus one.
                if (objectIdentifierDefinition.getDocumentationReferencesSize() > 0) {
                    // DocumentationReferences
                    this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, this.namespacePrefix),
                            this.namespacePrefix, null, null, value, null);
                    XmlStreamUtils.createStartElement(this.namespacePrefix,
                            XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, null, null, sb);

                    for (int i = 0; i < objectIdentifierDefinition.getDocumentationReferencesSize(); i++) {
                        // DocumentationReference
                        this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                                XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, this.namespacePrefix),
                                this.namespacePrefix, null, null, value, null);
                        XmlStreamUtils.createStartElement(this.namespacePrefix,
                                XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, null, null, sb);

                        value = objectIdentifierDefinition.getDocumentationReferenceElement(i);

                        this.canonicalizer.accept(XMLStreamReader.CHARACTERS, null, null, new QName(URI_XADES,
                                XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, this.namespacePrefix),
                                this.namespacePrefix, null, null, value, null);
                        XmlStreamUtils.createTextCharacters(value, XmlStreamUtils.DEFAULT_ENCODING, sb);

                        this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                                XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, this.namespacePrefix),
                                this.namespacePrefix, null, null, value, null);
                        XmlStreamUtils.createEndElement(this.namespacePrefix,
                                XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, sb);
                    }

                    this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, this.namespacePrefix),
                            this.namespacePrefix, null, null, value, null);

                    XmlStreamUtils.createEndElement(this.namespacePrefix,
                            XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, sb);
                }

                this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                        XADES_OBJECTIDENTIFIER_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null, value,
                        null);
                XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_OBJECTIDENTIFIER_ELEMENT, sb);
            }
        } catch (final Exception e) {
            log.error("[addObjectIdentifier] Error anadiendo elemento ObjectIdentifier.", e);
            throw new Exception("[addObjectIdentifier] Error anadiendo elemento ObjectIdentifier.", e);
        }
    }

    /**
     * Add commitment type indication elements, including their CommitmentTypeQualifiers
     * @param commitmentTypeIndications
     * @param sb
     * @throws Exception
     */
    private void addCommitmentTypeIndications(final CommitmentTypeIndicationDefinitionInt[] commitmentTypeIndications,
            final StringBuilder sb) throws Exception {

        String value = null;

        try {

            if (commitmentTypeIndications != null) {
                for (int i = 0; i < commitmentTypeIndications.length; i++) {

                    // The interface element is cast to the concrete class. Any other
                    // implementation fails with ClassCastException, which the catch wraps.
                    final CommitmentTypeIndicationDefinition commitmentTypeIndication = (CommitmentTypeIndicationDefinition) commitmentTypeIndications[i];
                    // updateObjectReferences runs before the references are read below, so the
                    // loop sees the updated list and size.
                    commitmentTypeIndication.updateObjectReferences();

                    // create element CommitmentTypeIndication
                    this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_COMMITMENTTYPEINDICATION_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                            null, value, null);

                    XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_COMMITMENTTYPEINDICATION_ELEMENT,
                            null, null, sb);

                    // create element CommitmentTypeId
                    this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_COMMITMENTTYPEID_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                            value, null);
                    XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_COMMITMENTTYPEID_ELEMENT, null, null,
                            sb);

                    // CommitmentTypeId is required, and a null one aborts the whole call with an
                    // exception.
                    if (commitmentTypeIndication.getCommitmentTypeId() == null) {
                        log.error("El elemento anadiendo el elemento CommitmentTypeId es obligatorio.");
                        throw new Exception("El elemento anadiendo el elemento CommitmentTypeId es obligatorio.");
                    }

                    // Identifier
                    this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_COMMITMENT_IDENTIFIER_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                            null, value, null);
                    XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_COMMITMENT_IDENTIFIER_ELEMENT, null,
                            null, sb);

                    // The identifier text is written as given, with no URI mapping here.
                    value = commitmentTypeIndication.getCommitmentTypeId().getIdentifier();

                    this.canonicalizer.accept(XMLStreamReader.CHARACTERS, null, null, new QName(URI_XADES,
                            XADES_COMMITMENT_IDENTIFIER_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                            null, value, null);
                    XmlStreamUtils.createTextCharacters(value, XmlStreamUtils.DEFAULT_ENCODING, sb);

                    this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_COMMITMENT_IDENTIFIER_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                            null, value, null);
                    XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_COMMITMENT_IDENTIFIER_ELEMENT, sb);

                    // description optional element
                    if (commitmentTypeIndication.getCommitmentTypeId().getDescription() != null
                            && !commitmentTypeIndication.getCommitmentTypeId().getDescription().equals("")) {
                        // Optional Description inside CommitmentTypeId, skipped when null or
                        // empty.
                        this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                                XADES_COMMITMENT_DESCRIPTION_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                                null, value, null);
                        XmlStreamUtils.createStartElement(this.namespacePrefix,
                                XADES_COMMITMENT_DESCRIPTION_ELEMENT, null, null, sb);

                        value = commitmentTypeIndication.getCommitmentTypeId().getDescription();

                        this.canonicalizer.accept(XMLStreamReader.CHARACTERS, null, null, new QName(URI_XADES,
                                XADES_COMMITMENT_DESCRIPTION_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                                null, value, null);
                        XmlStreamUtils.createTextCharacters(value, XmlStreamUtils.DEFAULT_ENCODING, sb);

                        this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                                XADES_COMMITMENT_DESCRIPTION_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                                null, value, null);
                        XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_COMMITMENT_DESCRIPTION_ELEMENT, sb);
                    }

                    this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_COMMITMENTTYPEID_ELEMENT, this.namespacePrefix), this.namespacePrefix, null, null,
                            value, null);
                    XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_COMMITMENTTYPEID_ELEMENT, sb);

                    // all signedDataObjects
                    if (commitmentTypeIndication.isAllSignedDataObjects()) {
                        // AllSignedDataObjects is chosen when the flag is set, and the object
                        // reference list is then ignored.
                        this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                                XADES_ALLSIGNEDDATAOBJECTS_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                                null, value, null);
                        XmlStreamUtils.createStartElement(this.namespacePrefix,
                                XADES_ALLSIGNEDDATAOBJECTS_ELEMENT, null, null, sb);

                        this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                                XADES_ALLSIGNEDDATAOBJECTS_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                                null, value, null);
                        XmlStreamUtils.createEndElement(this.namespacePrefix,
                                XADES_ALLSIGNEDDATAOBJECTS_ELEMENT, sb);
                    } else {
                        // add object references
                        for (int j = 0; j < commitmentTypeIndication.getObjectReferencesSize(); j++) {
                            // create element objectreference
                            this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                                    XADES_OBJECTREFERENCE_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                                    null, value, null);
                            XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_OBJECTREFERENCE_ELEMENT, null,
                                    null, sb);
                            // A "#" is prefixed when missing, so "obj-1" becomes "#obj-1" while
                            // "#obj-1" stays unchanged.
                            if (!commitmentTypeIndication.getObjectReference(j).startsWith(XML_FRAGMENT_ID)) {
                                value = XML_FRAGMENT_ID.concat(commitmentTypeIndication.getObjectReference(j));
                            } else {
                                value = commitmentTypeIndication.getObjectReference(j);
                            }

                            this.canonicalizer.accept(XMLStreamReader.CHARACTERS, null, null, new QName(URI_XADES,
                                    XADES_OBJECTREFERENCE_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                                    null, value, null);
                            XmlStreamUtils.createTextCharacters(value, XmlStreamUtils.DEFAULT_ENCODING, sb);

                            this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                                    XADES_OBJECTREFERENCE_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                                    null, value, null);
                            XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_OBJECTREFERENCE_ELEMENT, sb);
                        }
                    }

                    // add commitmenttypequalifiers
                    // start element commitmenttypequalifiers
                    this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_COMMITMENTTYPEQUALIFIERS_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                            null, value, null);
                    // The qualifiers wrapper is written for every indication, even when the loop
                    // below adds nothing.
                    XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_COMMITMENTTYPEQUALIFIERS_ELEMENT,
                            null, null, sb);
                    // add each commitmenttypequalifier element
                    for (int k = 0; k < commitmentTypeIndications[i].getCommitmentTypeQualifiersSize(); k++) {
                        // start element
                        this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                                XADES_COMMITMENTTYPEQUALIFIER_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                                null, value, null);
                        XmlStreamUtils.createStartElement(this.namespacePrefix, XADES_COMMITMENTTYPEQUALIFIER_ELEMENT,
                                null, null, sb);
                        // Read through the interface array, which holds the same object as the
                        // cast variable above.
                        value = commitmentTypeIndications[i].getCommitmentTypeQualifier(k);

                        this.canonicalizer.accept(XMLStreamReader.CHARACTERS, null, null, new QName(URI_XADES,
                                XADES_COMMITMENTTYPEQUALIFIER_ELEMENT, this.namespacePrefix), this.namespacePrefix,
                                null, null, value, null);
                        XmlStreamUtils.createTextCharacters(value, XmlStreamUtils.DEFAULT_ENCODING, sb);

                        this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                                XADES_COMMITMENTTYPEQUALIFIER_ELEMENT, this.namespacePrefix), this.namespacePrefix,
                                null, null, value, null);
                        XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_COMMITMENTTYPEQUALIFIER_ELEMENT, sb);
                    }

                    // end element commitmenttypequalifiers
                    this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_COMMITMENTTYPEQUALIFIERS_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                            null, value, null);
                    XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_COMMITMENTTYPEQUALIFIERS_ELEMENT, sb);

                    // end element CommitmentTypeIndication
                    this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                            XADES_COMMITMENTTYPEINDICATION_ELEMENT, this.namespacePrefix), this.namespacePrefix, null,
                            null, value, null);
                    XmlStreamUtils.createEndElement(this.namespacePrefix, XADES_COMMITMENTTYPEINDICATION_ELEMENT, sb);
                }
            }
        } catch (final Exception e) {
            log.error("[addCommitmentTypeIndication] Error al anadir elemento CommitmentTypeIndication.", e);
            throw new Exception("[addCommitmentTypeIndication] Error al anadir elemento CommitmentTypeIndication.", e);
        }
    }

    /**
     * Maps codes 1 to 6 to the six commitment URIs in declaration order. Any other code, including
     * 0, throws.
     */
    public static String getCommitmentTypeId(final int commitmentTypeId) throws Exception {

        String tmpCommitmentTypeId = null;
        switch (commitmentTypeId) {
            case 1:
                tmpCommitmentTypeId = COMMITMENTTYPEID_PROOF_OF_ORIGIN;
                break;
            case 2:
                tmpCommitmentTypeId = COMMITMENTTYPEID_PROOF_OF_RECEIPT;
                break;
            case 3:
                tmpCommitmentTypeId = COMMITMENTTYPEID_PROOF_OF_DELIVERY;
                break;
            case 4:
                tmpCommitmentTypeId = COMMITMENTTYPEID_PROOF_OF_SENDER;
                break;
            case 5:
                tmpCommitmentTypeId = COMMITMENTTYPEID_PROOF_OF_APPROVAL;
                break;
            case 6:
                tmpCommitmentTypeId = COMMITMENTTYPEID_PROOF_OF_CREATION;
                break;
            default:
                throw new Exception("[addCommitmentTypeIndication], Error en el tipo commitmentTypeId.");
        }

        return tmpCommitmentTypeId;
    }

    /**
     * Devuelve el ID del commitmentTypeId en el módulo esign, a partir de la
     * uri correspondiente.
     * @param commitmentTypeId
     * @return
     */
    public static int getCommitmentTypeId(final String commitmentTypeId) {

        // Reverse lookup of the integer overload. A null or unknown URI gives 0, so converting
        // code 4 to its URI and back returns 4.
        int tmpCommitmentTypeId = 0;
        if (commitmentTypeId != null) {
            if (commitmentTypeId.equals(COMMITMENTTYPEID_PROOF_OF_ORIGIN)) {
                tmpCommitmentTypeId = 1;
            } else if (commitmentTypeId.equals(COMMITMENTTYPEID_PROOF_OF_RECEIPT)) {
                tmpCommitmentTypeId = 2;
            } else if (commitmentTypeId.equals(COMMITMENTTYPEID_PROOF_OF_DELIVERY)) {
                tmpCommitmentTypeId = 3;
            } else if (commitmentTypeId.equals(COMMITMENTTYPEID_PROOF_OF_SENDER)) {
                tmpCommitmentTypeId = 4;
            } else if (commitmentTypeId.equals(COMMITMENTTYPEID_PROOF_OF_APPROVAL)) {
                tmpCommitmentTypeId = 5;
            } else if (commitmentTypeId.equals(COMMITMENTTYPEID_PROOF_OF_CREATION)) {
                tmpCommitmentTypeId = 6;
            }
        }

        return tmpCommitmentTypeId;
    }

    /**
     * Apply sub formats
     */
    @Override
    public void applySubformats(final String xadesSubformat, final boolean applyTimestamp, final String tsaUrl,
            final String tsaPolicy, final String tsaHashAlgorithm, final List certList, final List crlList,
            final String signatureValueElementId, final String signatureValueText, final boolean addObjectReferences,
            final Map objectReferences, final int signatureCount) throws Exception {

        // Defaults: no TSA keystore, no OCSP check, no signer certificate to remove from certList,
        // and no collection of validation data.
        applySubformatCore(xadesSubformat, applyTimestamp, tsaUrl, tsaPolicy, tsaHashAlgorithm, null, null, null, false, true, null,
                null, certList, crlList, signatureValueElementId, signatureValueText, addObjectReferences, objectReferences,
                signatureCount, true, false);
    }

    /**
     * Apply sub formats with a TSA keystore
     */
    @Override
    public void applySubformats(final String xadesSubformat, final boolean applyTimestamp, final String tsaUrl,
            final String tsaPolicy, final String tsaHashAlgorithm, final byte[] tsaKeystore,
            final String keystorePassword, final String keyPass, final List certList, final List crlList,
            final String signatureValueElementId, final String signatureValueText, final boolean addObjectReferences,
            final Map objectReferences, final int signatureCount) throws Exception {

        // Adds a TSA keystore and its passwords. With a keystore, createXadesTimeStamp uses the
        // keystore form of TSPGenerator rather than the policy form.
        applySubformatCore(xadesSubformat, applyTimestamp, tsaUrl, tsaPolicy, tsaHashAlgorithm, tsaKeystore, keystorePassword,
                keyPass, false, true, null, null, certList, crlList, signatureValueElementId, signatureValueText, addObjectReferences,
                objectReferences, signatureCount, true, false);
    }

    /**
     * Apply sub formats with a TSA keystore and the signer certificate
     */
    @Override
    public void applySubformats(final String xadesSubformat, final boolean applyTimestamp, final String tsaUrl,
            final String tsaPolicy, final String tsaHashAlgorithm, final byte[] tsaKeystore,
            final String keystorePassword, final String keyPass, final X509Certificate signerCert,
            final List certList, final List crlList, final String signatureValueElementId, final String signatureValueText,
            final boolean addObjectReferences, final Map objectReferences, final int signatureCount)
            throws Exception {

        // The signer certificate given here is removed from certList for formats beyond ES-T, so
        // it is neither referenced nor embedded.
        applySubformatCore(xadesSubformat, applyTimestamp, tsaUrl, tsaPolicy, tsaHashAlgorithm, tsaKeystore, keystorePassword,
                keyPass, false, true, null, signerCert, certList, crlList, signatureValueElementId, signatureValueText,
                addObjectReferences, objectReferences, signatureCount, true, false);
    }

    /**
     * Apply sub formats with OCSP response verification option
     */
    @Override
    public void applySubformats(final String xadesSubformat, final boolean applyTimestamp, final String tsaUrl,
            final String tsaPolicy, final String tsaHashAlgorithm, final byte[] tsaKeystore,
            final String keystorePassword, final String keyPass, final boolean verifyOCSPResponse,
            final X509Certificate signerCert, final List certList, final List crlList, final String signatureValueElementId,
            final String signatureValueText, final boolean addObjectReferences, final Map objectReferences,
            final int signatureCount) throws Exception {

        // Adds the OCSP verification flag passed to TSPGenerator.
        applySubformatCore(xadesSubformat, applyTimestamp, tsaUrl, tsaPolicy, tsaHashAlgorithm, tsaKeystore, keystorePassword,
                keyPass, verifyOCSPResponse, true, null, signerCert, certList, crlList, signatureValueElementId, signatureValueText,
                addObjectReferences, objectReferences, signatureCount, true, false);
    }

    /**
     * Apply sub formats with OCSP response verification and validation data collection options
     */
    @Override
    public void applySubformats(final String xadesSubformat, final boolean applyTimestamp, final String tsaUrl,
            final String tsaPolicy, final String tsaHashAlgorithm, final byte[] tsaKeystore,
            final String keystorePassword, final String keyPass, final boolean verifyOCSPResponse,
            final X509Certificate signerCert, final List certList, final List crlList, final String signatureValueElementId,
            final String signatureValueText, final boolean addObjectReferences, final Map objectReferences,
            final int signatureCount, final boolean collectValidationData) throws Exception {

        // Adds collectValidationData, which forces OCSP verification of the TSA response and
        // passes its status data to EVerify.addValidationData.
        applySubformatCore(xadesSubformat, applyTimestamp, tsaUrl, tsaPolicy, tsaHashAlgorithm, tsaKeystore, keystorePassword,
                keyPass, verifyOCSPResponse, true, null, signerCert, certList, crlList, signatureValueElementId, signatureValueText,
                addObjectReferences, objectReferences, signatureCount, true, collectValidationData);
    }

    /**
     * Applies the requested unsigned sub format to the signature.
     */
    private void applySubformatCore(String xadesSubformat, final boolean applyTimestamp, final String tsaUrl,
            final String tsaPolicy, final String tsaHashAlgorithm, final byte[] tsaKeystore,
            final String keystorePassword, final String keyPass, final boolean verifyOCSPResponse,
            final boolean isUTF16, final String baseURI, final X509Certificate signerCert, final List certList,
            final List crlList, final String signatureValueElementId, final String signatureValueText, final boolean addObjectReferences,
            final Map objectReferences, final int signatureCount,
            final boolean removeEnvelopedSignature, final boolean collectValidationData) throws Exception {
        // crlInternalList and ocspList stay null unless the subformat needs revocation data, so
        // ES-T passes null lists down.
        List crlInternalList = null;
        List ocspList = null;
        byte[] signatureValue;

        try {

            // inicializamos el modo writer
            this.staxManager.initDocumentEdit();

            // A SignedInfoWorker for ds:SignedInfo is handed to the edit call in a one-element
            // worker list.
            final SignedInfoWorker signedInfoWorker = new SignedInfoWorker(XMLDSIG_PREFIX, "SignedInfo", "SignedInfo",
                    null, null, null);

            final List workers = new ArrayList();
            workers.add(signedInfoWorker);

            // Replaces the SignatureValue text inside Signature, found by its Id equal to
            // signatureValueElementId, with signatureValueText. The returned bytes are what the
            // signature timestamp stamps and what applyXadesC puts first in its chained data.
            signatureValue = this.staxManager.editTextCharactersNode("Signature", "SignatureValue", XADES_ATTRIBUTE_ID,
                    signatureValueElementId, signatureValueText, workers, true, ALGO_ID_C14N_OMIT_COMMENTS, true);

            // creamos id referencias para firma y propiedades firmadas.
            this.signatureValueId = XADES_ATTRIBUTE_SIGNATUREVALUEID.concat(String.valueOf(signatureCount));
            // Regenerated here so the signature timestamp reference reads "#signatureValue-N" for
            // this call's count.
            this.signedPropertiesId = XADES_ATTRIBUTE_SIGNEDPROPERTIESID.concat(String.valueOf(signatureCount));

            // si se pide sello ts y esta la direccion del tsa
            // sino se actualiza el formato puede ejecutar el timestamp
            if (ESignFormatter.applyPromoteTimestampProfile && applyTimestamp && tsaUrl != null) {

                // promocionamos a xades_t
                if (xadesSubformat == null || xadesSubformat.equals("") || xadesSubformat.equals("ES")
                        || xadesSubformat.equals("ES-EPES")) {
                    // Promotion happens only when the static flag is on, applyTimestamp is true
                    // and a TSA URL exists. Null, empty, "ES" and "ES-EPES" then become "ES-T",
                    // while "ES-C" and the later forms stay as they are.
                    xadesSubformat = "ES-T";
                }
            }

            if (xadesSubformat != null && !xadesSubformat.equals("")) {

                // Forms beyond ES-T need revocation data. The mixed crlList is split by type, and
                // afterwards the signer certificate is removed from the caller's certList by
                // equality.
                if (!xadesSubformat.equals("ES-EPES")
                        && !xadesSubformat.equals("ES")
                        && !xadesSubformat.equals("ES-T")) {

                    // ordenamos listas CRLAs y OCSPs
                    crlInternalList = new ArrayList();
                    ocspList = new ArrayList();

                    // crlList must be non-null here. Objects that are neither X509CRL nor OCSPResp
                    // are logged and dropped.
                    final Iterator itCrl = crlList.iterator();
                    Object value = null;
                    while (itCrl.hasNext()) {
                        value = itCrl.next();
                        if (value instanceof X509CRL) {
                            crlInternalList.add((X509CRL) value);
                        } else if (value instanceof OCSPResp) {
                            ocspList.add((OCSPResp) value);
                        } else {
                            log
                                    .info("[XadesToolboxStax] Error, solo tratamos informacion de revocacion mediante CRL o respuestas OCSP");
                        }
                    }

                    // si el formato es distinto de -T sacamos el certificado
                    // de firma de la lista
                    certList.remove(signerCert);

                }

                // Must run before any unsigned property is written. It positions the writer, opens
                // the unsigned wrappers, and records whether QualifyingProperties already existed.
                this.checkQualifyingProperties(xadesSubformat);

                // ES-T writes only a SignatureTimeStamp. The revocation lists are still null for
                // it.
                if (xadesSubformat.equals("ES-T")) {

                    // Timestamp de signature
                    this.applySignatureTimestamp(true, null, tsaUrl, tsaPolicy, tsaHashAlgorithm, tsaKeystore,
                            keystorePassword, keyPass, verifyOCSPResponse, signatureValue, signatureCount,
                            collectValidationData, certList, (ArrayList) crlInternalList, (ArrayList) ocspList);
                } else if (xadesSubformat.equals("ES-C")) {

                    // El resultado es la firma mas los certificados chain
                    // complete de certificados y revocados.

                    this.applyXadesC(true, null, tsaUrl, tsaPolicy, tsaHashAlgorithm, tsaKeystore, keystorePassword,
                            keyPass, verifyOCSPResponse, signatureValue, certList, (ArrayList) crlInternalList,
                            (ArrayList) ocspList, true,
                            new File(this.staxManager.getPath()).getParent(), // uri
                            signatureCount, collectValidationData);
                } else if (xadesSubformat.equals("ES-XL")) {

                    // El resultado es como XadesC mas las referencias y valores
                    // de certificados (chain complete) y revocados.
                    this.applyXadesXL(true, null, tsaUrl, tsaPolicy, tsaHashAlgorithm, tsaKeystore, keystorePassword,
                            keyPass, verifyOCSPResponse, signatureValue, certList, (ArrayList) crlInternalList,
                            (ArrayList) ocspList, null, true, signatureCount, collectValidationData);
                } else if (xadesSubformat.equals("ES-X1")) {
                    // ES-X1, like ES-XL, ES-X1L, ES-X2L and ES-A, goes through applyXadesXL with a
                    // null base URI. All five therefore produce the same elements: signature
                    // stamp, internal references, SigAndRefsTimeStamp, and certificate and
                    // revocation values.
                    this.applyXadesXL(true, null, tsaUrl, tsaPolicy, tsaHashAlgorithm, tsaKeystore, keystorePassword,
                            keyPass, verifyOCSPResponse, signatureValue, certList, (ArrayList) crlInternalList,
                            (ArrayList) ocspList, null, true, signatureCount, collectValidationData);
                } else if (xadesSubformat.equals("ES-X2")) {
                    // ES-X2 uses applyXadesC with a null base URI, which gives "#"-prefixed
                    // internal references. ES-C instead passes the parent directory of the
                    // document path, making the reference builders save each certificate, CRL and
                    // OCSP response there and point URIs at those files.
                    this.applyXadesC(true, null, tsaUrl, tsaPolicy, tsaHashAlgorithm, tsaKeystore, keystorePassword,
                            keyPass, verifyOCSPResponse, signatureValue, certList, (ArrayList) crlInternalList,
                            (ArrayList) ocspList, true, null, signatureCount, collectValidationData);
                } else if (xadesSubformat.equals("ES-X1L")) {
                    this.applyXadesXL(true, null, tsaUrl, tsaPolicy, tsaHashAlgorithm, tsaKeystore, keystorePassword,
                            keyPass, verifyOCSPResponse, signatureValue, certList, (ArrayList) crlInternalList,
                            (ArrayList) ocspList, null, true, signatureCount, collectValidationData);
                } else if (xadesSubformat.equals("ES-X2L")) {
                    this.applyXadesXL(true, null, tsaUrl, tsaPolicy, tsaHashAlgorithm, tsaKeystore, keystorePassword,
                            keyPass, verifyOCSPResponse, signatureValue, certList, (ArrayList) crlInternalList,
                            (ArrayList) ocspList, null, true, signatureCount, collectValidationData);
                } else if (xadesSubformat.equals("ES-A")) {
                    this.applyXadesXL(true, null, tsaUrl, tsaPolicy, tsaHashAlgorithm, tsaKeystore, keystorePassword,
                            keyPass, verifyOCSPResponse, signatureValue, certList, (ArrayList) crlInternalList,
                            (ArrayList) ocspList, null, true, signatureCount, collectValidationData);
                }
            }

            // final del formato de la firma
            // true para cerrar unsignedproperties
            if (xadesSubformat != null && !xadesSubformat.equals("")) {
                // Closing mirrors what checkQualifyingProperties opened. A subformat matched by no
                // branch, such as "ES-X", still gets the wrappers opened and closed, with nothing
                // inside.
                this.closeQualifyingProperties(xadesSubformat);
            }

            // Object content is filled only after the qualifying properties are closed, and only
            // when asked for and the map is non-null.
            if (addObjectReferences && objectReferences != null) {

                // incluir referencias a objetos si lo hay
                this.addObjectReferences(objectReferences);
            }

            // closemos el writer
            this.staxManager.closeDocumentReader();

        } catch (final TSPExecutionException e) {

            // sobreescribir la firma
            final String forceSignature = PropertiesManager.getProperty("crypto", "forcesignature");

            // On a TSA failure the crypto property forcesignature decides the writer's fate:
            // "true" restarts it, anything else closes it. The exception is rethrown unwrapped so
            // callers can tell TSA failures apart.
            if (forceSignature != null && forceSignature.equals("true")) {
                this.staxManager.restartDocumentWriter();
            } else {
                this.staxManager.closeDocumentWriter();
            }

            log.error("Error en applySubformats", e);
            throw e;
        } catch (final Exception e) {
            // Any other failure closes the writer and is wrapped.
            this.staxManager.closeDocumentWriter();
            log.error("Error en applySubformats", e);
            throw new Exception("Error en applySubformats", e);
        }
    }

    /**
     * Verify if qualifyingProperties element exists. If not exists create it
     */
    private boolean checkQualifyingProperties(final String xadesSubformat) throws Exception {

        try {

            // move to qualifying properties if this element exists
            final String[] treeElementNames = new String[] { "Signature", "Object" };
            // Searches under Signature and Object for QualifyingProperties. The result is kept in
            // the field, so closeQualifyingProperties can close exactly what was opened here.
            this.qualifyingPropertiesFound = this.staxManager.goToElement(treeElementNames, 1,
                    XADES_QUALIFYINGPROPERTIES_ELEMENT, 2);

            // create qualifying properties element
            if (!this.qualifyingPropertiesFound) {
                // create Object
                this.staxManager.addStartElement(XMLDSIG_PREFIX, "Object", null, null, false, false, false, false,
                        ALGO_ID_C14N_OMIT_COMMENTS, false);

                // add QualifyingProperties element
                final String[][] attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                // The Target of a created QualifyingProperties is the fixed "#Signature", not
                // derived from the signature count or the SignatureValue Id.
                attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_TARGET, null, null, "#Signature");
                this.staxManager.addStartElement(this.namespacePrefix, XADES_QUALIFYINGPROPERTIES_ELEMENT, null,
                        attributes, false, false, false, false, ALGO_ID_C14N_OMIT_COMMENTS, false);

                // The unsigned wrappers are opened for every subformat other than "ES" and
                // "ES-EPES", in both the create and the found branches.
                if (xadesSubformat != null && !xadesSubformat.equals("")) {
                    if (!xadesSubformat.equals("ES")
                            && !xadesSubformat.equals("ES-EPES")) {
                        this.staxManager.addStartElement(this.namespacePrefix, "UnsignedProperties", null, null, false,
                                false, false, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
                        this.staxManager.addStartElement(this.namespacePrefix, "UnsignedSignatureProperties", null, null,
                                false, false, false, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
                    }
                }
                // el elemento QualifyingProperties ya existe
            } else {

                if (xadesSubformat != null && !xadesSubformat.equals("")) {
                    if (!xadesSubformat.equals("ES")
                            && !xadesSubformat.equals("ES-EPES")) {

                        this.staxManager.addStartElement(this.namespacePrefix, "UnsignedProperties", null, null, false,
                                false, false, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
                        this.staxManager.addStartElement(this.namespacePrefix, "UnsignedSignatureProperties", null, null,
                                false, false, false, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
                    }
                }
            }

            // Returns false on every path. applySubformatCore ignores the result and relies on
            // qualifyingPropertiesFound.
            return false;
        } catch (final Exception e) {
            log.error("Error en checkQualifyingPropertiesElement", e);
            throw new Exception("Error en checkQualifyingPropertiesElement", e);
        }
    }

    /**
     * Add object references: writes the content of each referenced file into its Object element
     * @param objectReferences
     */
    private void addObjectReferences(final Map objectReferences) throws Exception {
        FileInputStream inputStream = null;
        int totalReaded = 0;
        // 1 MB read buffer
        int fileRead = 1048576;
        int bytesReaded;

        byte[] buffer;
        File file = null;

        try {
            // workerList gains one ObjectWorker per iteration, and the whole list is passed each
            // time, so the n-th call carries n workers.
            final List workerList = new ArrayList();
            final String[] expresion = { "Signature", "Object" };
            // The loop runs once per map entry. Each pass moves to the next Object, however many
            // Objects the document holds.
            final int pathLenght = objectReferences.size();

            for (int idx = 0; idx < pathLenght; idx++) {

                final ObjectWorker worker = new ObjectWorker(XMLDSIG_PREFIX, "Object", "Signature", null, null,
                        false, null);
                workerList.add(worker);

                // move to next object and add
                final boolean isAdded = this.staxManager.goToElement(expresion, workerList, 1,
                        "Object", 2);

                // The lookup key is the Id of the Object just reached. A reference whose Id is not
                // a key in the map yields a null path, and its Object is left as it is.
                final String tmpPath = (String) objectReferences.get(((ObjectDefinition) ((ArrayList) worker
                        .getWorkerData()).get(0)).getId()); // Referencia al objeto

                // Content is written only when goToElement reports that the Object was reached.
                if (isAdded) {

                    // solo escribimos el digest
                    if (this.isDigest) {
                        // si no se añade nada, se informará el elemento vacio
                        this.staxManager.addCharactersElement("", false, false);
                    } else if (tmpPath != null) {

                        try {

                            file = new File(tmpPath);
                            inputStream = new FileInputStream(file);
                            // fileRead starts as the smaller of 1 MiB and the file length. A
                            // 1,000-byte file is read as one 1,000-byte chunk.
                            bytesReaded = (int) file.length();

                            if (bytesReaded < fileRead) {
                                fileRead = bytesReaded;
                            }
                            while (true) {

                                // creamos el buffer para leer
                                buffer = new byte[fileRead];
                                // A zero-length buffer makes read return 0 and ends the loop,
                                // which is how the loop stops once fileRead falls to zero. An
                                // empty file writes nothing.
                                if (inputStream.read(buffer) > 0) {

                                    this.staxManager.addCharactersElement(buffer, false, false);

                                    // aumento del buffer de lectura
                                    totalReaded += fileRead;

                                    // Shrinks the final chunk to what remains. For 2,500,000 bytes
                                    // the chunks are 1,048,576, 1,048,576 and 402,848, after which
                                    // fileRead becomes 0.
                                    if (totalReaded + fileRead > bytesReaded) {
                                        fileRead = (bytesReaded - totalReaded);
                                    }
                                } else {
                                    break;
                                }
                            }
                        } catch (final Exception e) {
                            // A failure while copying one file is logged and rethrown, and the
                            // file is kept.
                            log.errorWithTrace("[addObjectReferences] Error escribiendo referencia.", e);
                            file = null;
                            throw e;
                        } finally {
                            // The finally block deletes the referenced file once its content was
                            // written, so each path in objectReferences is consumed by this call.
                            if (inputStream != null) {
                                inputStream.close();
                                inputStream = null;
                            }

                            // se borra el fichero
                            if (file != null) {
                                file.delete();
                            }
                            file = null;
                        }
                    }
                }

                // reiniciamos valores de lectura
                totalReaded = 0;
                // Resets the chunk size for the next reference, because the previous file may have
                // shrunk it.
                fileRead = 1048576;
            }
        } catch (final Exception e) {
            log.error("Error en addObjectReferences", e);
            throw new Exception("Error en addObjectReferences", e);
        }
    }

    /**
     * close qualifying properties element
     * @param xadesSubformat
     * @return
     */
    private boolean closeQualifyingProperties(final String xadesSubformat) throws Exception {

        try {
            // add closing qualifyingProperties element
            if (!this.qualifyingPropertiesFound) {
                // Inner wrappers close first, UnsignedSignatureProperties and then
                // UnsignedProperties, reversing the order they were opened.
                if (xadesSubformat != null && !xadesSubformat.equals("")) {
                    if (!xadesSubformat.equals("ES") && !xadesSubformat.equals("ES-EPES")) {
                        this.staxManager.addEndElement(this.namespacePrefix, "UnsignedSignatureProperties", false, false);
                        this.staxManager.addEndElement(this.namespacePrefix, "UnsignedProperties", false, false);
                    }
                }

                // QualifyingProperties and ds:Object were created only when none was found, so
                // only this branch closes them.
                this.staxManager.addEndElement(this.namespacePrefix, XADES_QUALIFYINGPROPERTIES_ELEMENT, false, false);
                this.staxManager.addEndElement(XMLDSIG_PREFIX, "Object", false, false);
            } else {

                if (xadesSubformat != null && !xadesSubformat.equals("")) {
                    if (!xadesSubformat.equals("ES") && !xadesSubformat.equals("ES-EPES")) {
                        this.staxManager.addEndElement(this.namespacePrefix, "UnsignedSignatureProperties", false, false);
                        this.staxManager.addEndElement(this.namespacePrefix, "UnsignedProperties", false, false);
                    }
                }
            }
            // Returns true whenever nothing threw. The caller ignores the value.
            return true;
        } catch (final Exception e) {
            log.error("Error en closeQualifyingPropertiesElement", e);
            throw new Exception("Error en closeQualifyingPropertiesElement", e);
        }
    }

    /**
     * Add signature timestamp
     * @throws Exception
     */
    private byte[] applySignatureTimestamp(final boolean includeEncoding, final String encodeValue,
            final String tsaUrl, final String tsaPolicy, final String tsaHashAlgorithm, final byte[] tsaKeystore,
            final String keystorePassword, final String keyPass, final boolean verifyOCSPResponse,
            final byte[] digestValue, final int index, final boolean collectValidationData, final List certList,
            final List asyncCertificateList, final List asyncOCSPList) throws Exception {

        byte[] signatureTimestamp;

        signatureTimestamp = this.createSignatureTimestamp(includeEncoding, encodeValue, tsaUrl, tsaPolicy,
                tsaHashAlgorithm, tsaKeystore, keystorePassword, keyPass, verifyOCSPResponse, digestValue, index,
                collectValidationData, certList, asyncCertificateList, asyncOCSPList);
        // A null result or one of at most one byte is treated as failure. createXadesTimeStamp
        // returns a single byte when the TSA gives no token, and short StaxManager results also
        // end up here.
        if (signatureTimestamp == null || signatureTimestamp.length <= 1) {
            log.error("Error al aplicar SignatureTimeStamp.");
            throw new Exception("Error al aplicar SignatureTimeStamp.");
        }

        return signatureTimestamp;
    }

    /**
     * Create signature timestamp element over the signature value
     * @return
     * @throws Exception
     */
    private byte[] createSignatureTimestamp(final boolean includeEncoding, final String encodeValue,
            final String tsaUrl, final String tsaPolicy, final String tsaHashAlgorithm, final byte[] tsaKeystore,
            final String keystorePassword, final String keyPass, final boolean verifyOCSPResponse,
            final byte[] canonicalizedValue, final int signatureCount, final boolean collectValidationData,
            final List certificateList, final List crlList, final List ocspList) throws Exception {

        byte[] signatureTimestamp;
        final String[] references = new String[1];

        try {
            // References the SignatureValue Id set earlier, for example "#signatureValue-1". The
            // stamp's own Id is "signatureTS-Signature-1", and its token and date are stored.
            references[0] = XML_FRAGMENT_ID.concat(this.signatureValueId);

            // add signature timestamp
            signatureTimestamp = this.createXadesTimeStamp(XADES_SIGNATURETIMESTAMP_ELEMENT, SIGNATURE_TIMESTAMP_ID
                    .concat("-Signature-").concat(String.valueOf(signatureCount)), references,
                    true, includeEncoding, encodeValue, canonicalizedValue, tsaUrl, tsaPolicy, tsaHashAlgorithm,
                    tsaKeystore, keystorePassword, keyPass, verifyOCSPResponse, signatureCount, collectValidationData,
                    certificateList, crlList, ocspList, true);
        } catch (final TSPExecutionException e) {
            // TSA exceptions pass through unwrapped, while all others are wrapped.
            log.error("Error en addSignatureTimestamp", e);
            throw e;
        } catch (final Exception e) {
            log.error("Error en addSignatureTimestamp", e);
            throw new Exception("Error en addSignatureTimestamp", e);
        }

        return signatureTimestamp;
    }

    /**
     * Apply xades-C: signature timestamp plus complete certificate and revocation references
     * @return
     * @throws Exception
     */
    private byte[] applyXadesC(final boolean includeEncoding, final String encodeValue, final String tsaUrl,
            final String tsaPolicy, final String tsaHashAlgorithm, final byte[] tsaKeystore,
            final String tsaKeystorePassword, final String tsaKeyPasswd, final boolean verifyOCSPResponse,
            final byte[] signatureValue, final List certList, final List crlList, final List ocspList,
            final boolean apply, final String baseURI, final int index, final boolean collectValidationData)
            throws Exception {
        byte[] refCertificate;
        byte[] refCrl;
        byte[] signatureTimestamp;

        try {

            // Collects the bytes that applyXadesXL later stamps with SigAndRefsTimeStamp.
            final ByteArrayOutputStream completeChainData = new ByteArrayOutputStream();

            // timestamp sobre el signature value
            signatureTimestamp = this.applySignatureTimestamp(includeEncoding, encodeValue, tsaUrl, tsaPolicy,
                    tsaHashAlgorithm, tsaKeystore, tsaKeystorePassword, tsaKeyPasswd, verifyOCSPResponse,
                    signatureValue, index, collectValidationData, certList, crlList, ocspList);

            // With apply true the chained data starts with the signature value bytes and then the
            // signature timestamp bytes.
            if (apply) {
                completeChainData.write(signatureValue);
                completeChainData.write(signatureTimestamp);
            }

            // Certificate references precede revocation references in both the document and the
            // chained bytes.
            refCertificate = this.addCompleteCertificateRefs(certList, baseURI, index);
            completeChainData.write(refCertificate);

            refCrl = this.addCompleteRevocationRefs(crlList, ocspList, baseURI, index);
            completeChainData.write(refCrl);

            // The concatenation feeds SigAndRefsTimeStamp in applyXadesXL, while ES-C and ES-X2
            // discard it.
            return completeChainData.toByteArray();
        } catch (final TSPExecutionException e) {
            log.error("Error aplicando subformato XadesC.", e);
            throw e;
        } catch (final Exception e) {
            log.error("Error aplicando subformato XadesC.", e);
            throw new Exception("Error aplicando subformato XadesC.", e);
        }
    }

    /**
     * add complete certificate refs element
     * @param certList
     * @param baseURI
     * @param signatureCount
     * @return
     * @throws Exception
     */
    private byte[] addCompleteCertificateRefs(final List certList, final String baseURI, final int signatureCount)
            throws Exception {

        byte[] data = null;
        boolean isURI = false;

        try {

            // An empty list throws. Since the signer certificate was already removed, at least one
            // other certificate is needed.
            if (certList.size() <= 0) {
                log.error("Error Aplicando XAdES-C, no hay certificados para anadir.");
                throw new Exception("Error Aplicando XAdES-C, no hay certificados para anadir.");
            }

            // element CompleteCertificateRefs
            String[][] attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
            attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, COMPLETE_CERTIFICATE_REFS_ID
                    .concat("-Signature-").concat(String.valueOf(signatureCount)));
            // The container Id is "CARefs-Signature-N". A short result from the manager is
            // returned at once and becomes part of the chained data.
            data = this.staxManager.addStartElement(this.namespacePrefix, XADES_COMPLETECERTIFICATEREFS_ELEMENT, null,
                    attributes, true, false, true, true, ALGO_ID_C14N_OMIT_COMMENTS, false);

            if (data.length <= 1) {
                return data;
            }

            // element CertRefs
            data = this.staxManager.addStartElement(this.namespacePrefix, "CertRefs", null, null, true, false, true,
                    false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (data.length <= 1) {
                return data;
            }

            // calculate uri prefix
            String uriPrefix;
            // A null base URI gives internal "#" fragments. Otherwise the certificates are saved
            // to files under the base.
            if (baseURI == null) {
                uriPrefix = XML_FRAGMENT_ID;
            } else {
                uriPrefix = baseURI;
                isURI = true;
            }

            // create a Cert element for each certificate
            for (int index = 0; index < certList.size(); index++) {
                final X509Certificate cert = (X509Certificate) certList.get(index);

                // Each save returns a string that becomes the URI, and the next save receives that
                // string as its prefix.
                if (isURI) {
                    // save certificate to file
                    uriPrefix = CryptoUtils.saveX509CertificateToFile(cert, uriPrefix, true);

                    // create certificate element
                    attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                    attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_URI, null, null, uriPrefix);
                } else {
                    // create certificate element
                    attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                    // Internal URI. With count 1 the first certificate gets
                    // "#CertPath-Signature-1-0", the same text without "#" that
                    // addCertificateValues uses as the embedded certificate's Id.
                    attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_URI, null, null, uriPrefix
                            .concat(this.certPathPrefix).concat("-Signature-").concat(String.valueOf(signatureCount))
                            .concat("-").concat(String.valueOf(index)));
                }

                data = this.staxManager.addStartElement(this.namespacePrefix, XADES_SIGNINGCERTIDTYPE_ELEMENT, null,
                        attributes, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
                if (data.length <= 1) {
                    log.error("Error Canonicalizando CompleteCertificateRefs.");
                    throw new Exception("Error Canonicalizando CompleteCertificateRefs.");
                }

                // certDigest
                data = this.staxManager.addStartElement(this.namespacePrefix, XADES_SIGNINGCERTDIGEST_ELEMENT, null,
                        null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
                if (data.length <= 1) {
                    log.error("Error Canonicalizando CompleteCertificateRefs.");
                    throw new Exception("Error Canonicalizando CompleteCertificateRefs.");
                }

                // Digest over the certificate's DER encoding, written as ds:DigestMethod and
                // ds:DigestValue.
                data = this.createDigestAlgAndValue(this.digestAlgorithm, cert.getEncoded());
                if (data.length <= 1) {
                    log.error("Error Canonicalizando CompleteCertificateRefs.");
                    throw new Exception("Error Canonicalizando CompleteCertificateRefs.");
                }

                data = this.staxManager.addEndElement(this.namespacePrefix, XADES_SIGNINGCERTDIGEST_ELEMENT, true,
                        false);
                if (data.length <= 1) {
                    log.error("Error Canonicalizando CompleteCertificateRefs.");
                    throw new Exception("Error Canonicalizando CompleteCertificateRefs.");
                }

                // issuerSerial
                data = this.staxManager.addStartElement(this.namespacePrefix, XADES_SIGNINGISSUERSERIAL_ELEMENT, null,
                        null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
                if (data.length <= 1) {
                    log.error("Error Canonicalizando CompleteCertificateRefs.");
                    throw new Exception("Error Canonicalizando CompleteCertificateRefs.");
                }

                // Issuer in RFC 2253 form and decimal serial. A short result throws.
                data = this.createX509IssuerSerial(cert);
                if (data.length <= 1) {
                    log.error("Error Canonicalizando CompleteCertificateRefs.");
                    throw new Exception("Error Canonicalizando CompleteCertificateRefs.");
                }

                data = this.staxManager.addEndElement(this.namespacePrefix, XADES_SIGNINGISSUERSERIAL_ELEMENT, true,
                        false);
                // The Cert element closes only when the IssuerSerial close succeeded. Otherwise
                // the short array reaches the check after the loop and is returned.
                if (data.length > 1) {
                    // cerramos etiqueta certificado
                    data = this.staxManager.addEndElement(this.namespacePrefix, XADES_SIGNINGCERTIDTYPE_ELEMENT, true,
                            false);
                }
            }

            if (data.length <= 1) {
                return data;
            }

            data = this.staxManager.addEndElement(this.namespacePrefix, "CertRefs", true, false);
            if (data.length <= 1) {
                return data;
            }

            data = this.staxManager.addEndElement(this.namespacePrefix, XADES_COMPLETECERTIFICATEREFS_ELEMENT, true,
                    false);
            // The closing of CompleteCertificateRefs must yield at least two bytes, or the build
            // fails.
            if (data.length < 2) {
                log.error("Error Canonicalizando CompleteCertificateRefs.");
                throw new Exception("Error Canonicalizando CompleteCertificateRefs.");
            }

        } catch (final Exception e) {
            log.error("Error creando la estructura CompleteCertificateRefs", e);
            throw new Exception("Error creando la estructura CompleteCertificateRefs", e);
        }

        return data;
    }

    /**
     * Add complete revocation refs
     * @param crlList
     * @param ocspList
     * @param baseURI
     * @param signatureCount
     * @throws Exception
     */
    private byte[] addCompleteRevocationRefs(final List crlList, final List ocspList, final String baseURI,
            final int signatureCount) throws Exception {
        Iterator index;
        byte[] data = null;
        boolean isURI = false;
        String[][] attributes;
        int counter = 0;

        try {

            // Throws when both lists are empty. At least one CRL or one OCSP response is required.
            if (crlList.size() <= 0 && ocspList.size() <= 0) {
                log.error("Error al aplicar XAdES-C al recuperar las referencias.");
                throw new Exception("Error al aplicar XAdES-C al recuperar las referencias.");
            }

            // element CompleteRevocationRefs
            attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
            // The container Id is "RevRefs-Signature-N".
            attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, COMPLETE_REVOCATION_REFS_ID
                    .concat("-Signature-").concat(String.valueOf(signatureCount)));
            data = this.staxManager.addStartElement(this.namespacePrefix, XADES_COMPLETEREVOCATIONREFS_ELEMENT, null,
                    attributes, true, false, true, true, ALGO_ID_C14N_OMIT_COMMENTS, false);

            // CRLRef
            if (data.length > 1 && crlList.size() > 0) {
                // CRLRefs is written only when CRLs exist and the container start succeeded.
                data = this.staxManager.addStartElement(this.namespacePrefix, "CRLRefs", null, null, true, false, true,
                        false, ALGO_ID_C14N_OMIT_COMMENTS, false);
                if (data.length > 1) {

                    index = crlList.iterator();

                    // calculate uri prefix
                    String uriPrefix;
                    if (baseURI == null) {
                        uriPrefix = XML_FRAGMENT_ID;
                    } else {
                        uriPrefix = baseURI;
                        isURI = true;
                    }

                    // create a CRLRef for each CRL
                    while (index.hasNext()) {
                        final X509CRL crl = (X509CRL) index.next();

                        if (isURI) {
                            uriPrefix = CryptoUtils.saveX509CRLToFile(crl, uriPrefix, true);

                            data = this.createCRLRef(crl, uriPrefix);
                        } else {
                            // Internal URI. With count 1 the CRLs get "#CRL-Signature-1-0",
                            // "#CRL-Signature-1-1" and so on, matching the Ids in
                            // RevocationValues.
                            data = this.createCRLRef(crl, uriPrefix.concat(this.crlPrefix).concat("-Signature-")
                                    .concat(String.valueOf(signatureCount)).concat("-")
                                    + String.valueOf(counter));
                        }

                        // aumentamos el contador por cada crl
                        counter++;
                    }

                    // cerramos el último elemento
                    if (data.length <= 1) {
                        // Only the last CRLRef result is checked here. createCRLRef throws on its
                        // own short results.
                        log.error("Error al canonicalizar las referencias CRL.");
                        throw new Exception("Error al canonicalizar las referencias CRL.");
                    }

                    data = this.staxManager.addEndElement(this.namespacePrefix, "CRLRefs", true, false);
                }
            }

            // cerramos el último elemento
            if (data.length <= 1) {
                // When there are no CRLs, data still holds the container start result, so this
                // check covers that case too.
                log.error("Error al canonicalizar las referencias CRL.");
                throw new Exception("Error al canonicalizar las referencias CRL.");
            }

            // OCSPRef
            if (ocspList.size() > 0) {
                // OCSPRefs is written only when OCSP responses exist.
                data = this.staxManager.addStartElement(this.namespacePrefix, "OCSPRefs", null, null, true, false, true,
                        false, ALGO_ID_C14N_OMIT_COMMENTS, false);
                if (data.length <= 1) {
                    log.error("Error al canonicalizar las referencias OCSP.");
                    throw new Exception("Error al canonicalizar las referencias OCSP.");
                }

                index = ocspList.iterator();

                // calculate uri prefix
                String uriPrefix;
                if (baseURI == null) {
                    uriPrefix = XML_FRAGMENT_ID;
                } else {
                    uriPrefix = baseURI;
                    isURI = true;
                }

                // create an OCSPRef for each OCSP response (counter continues from the CRLs)
                while (index.hasNext()) {
                    final OCSPResp ocspResponse = (OCSPResp) index.next();

                    if (isURI) {
                        // save ocsp responde to file
                        uriPrefix = CryptoUtils.saveOCSPResponseToFile(ocspResponse, uriPrefix, true);

                        data = this.createOCSPRef(ocspResponse, uriPrefix);
                    } else {
                        // The counter continues after the CRLs. With two CRLs and count 1 the
                        // first OCSP URI is "#OCSP-Signature-1-2", matching its Id in
                        // RevocationValues.
                        data = this.createOCSPRef(ocspResponse, uriPrefix.concat(this.ocspPrefix).concat("-Signature-")
                                .concat(String.valueOf(signatureCount)).concat("-")
                                + String.valueOf(counter));
                    }

                    counter++;
                }

                // cerrar el último elemento
                if (data.length <= 1) {
                    log.error("Error al canonicalizar las referencias OCSP.");
                    throw new Exception("Error al canonicalizar las referencias OCSP.");
                }

                data = this.staxManager.addEndElement(this.namespacePrefix, "OCSPRefs", true, false);
                if (data.length <= 1) {
                    log.error("Error al canonicalizar las referencias OCSP.");
                    throw new Exception("Error al canonicalizar las referencias OCSP.");
                }
            }

            // close CompleteRevocationRefs element
            data = this.staxManager.addEndElement(this.namespacePrefix, XADES_COMPLETEREVOCATIONREFS_ELEMENT, true,
                    false);
            if (data.length <= 0) {
                log.error("Error al canonicalizar CompleteRevocationRefs");
                throw new Exception("Error al canonicalizar CompleteRevocationRefs");
            }
        } catch (final Exception e) {
            log.error("Error en addCompleteRevocationRefs", e);
            throw new Exception("Error en addCompleteRevocationRefs", e);
        }

        return data;
    }

    /**
     * Apply xades XL: xades-C plus a references timestamp and certificate and revocation values
     * @throws Exception
     */
    private void applyXadesXL(final boolean includeEncoding, final String encodeValue, final String tsaUrl,
            final String tsaPolicy, final String tsaHashAlgorithm, final byte[] tsaKeystore,
            final String tsaKeystorePassword, final String tsaKeyPasswd, final boolean verifyOCSPResponse,
            final byte[] signatureValue, final List certList, final List crlList, final List ocspList,
            final String baseURI, final boolean applySignatureTimestamp, final int signatureCount,
            final boolean collectValidationData) throws Exception {

        try {

            // add complete chain data
            final byte[] completeChainData = this.applyXadesC(includeEncoding, encodeValue, tsaUrl, tsaPolicy,
                    tsaHashAlgorithm, tsaKeystore, tsaKeystorePassword, tsaKeyPasswd, verifyOCSPResponse, signatureValue,
                    certList, crlList, ocspList, applySignatureTimestamp, baseURI, signatureCount,
                    collectValidationData);

            // timestamp sobre la firma y las referencias, o solo sobre las referencias
            if (applySignatureTimestamp) {
                // Every call from applySubformatCore passes true, so this branch is the one taken,
                // stamping the signature value, its timestamp and both reference blocks.
                this.applySigAndRefsTimeStamp(includeEncoding, encodeValue, tsaUrl, tsaPolicy, tsaHashAlgorithm,
                        tsaKeystore, tsaKeystorePassword, tsaKeyPasswd, verifyOCSPResponse, completeChainData,
                        signatureCount, certList, crlList, ocspList);
            } else {
                // Reached only when applyXadesXL is called with applySignatureTimestamp false.
                this.addRefsOnlyTimeStamp(includeEncoding, encodeValue, tsaUrl, tsaPolicy, tsaHashAlgorithm,
                        tsaKeystore, tsaKeystorePassword, tsaKeyPasswd, verifyOCSPResponse, completeChainData,
                        signatureCount, certList, crlList, ocspList);
            }

            // Add certificate values
            this.addCertificateValues(certList, false, signatureCount);

            // Add CRL values
            this.addRevocationValues(crlList, ocspList, false, signatureCount);

        } catch (final TSPExecutionException e) {
            log.error("Error al aplicar XAdES-XL", e);
            throw e;
        } catch (final Exception e) {
            log.error("Error al aplicar XAdES-XL", e);
            throw new Exception("Error al aplicar XAdES-XL", e);
        }
    }

    /**
     * Add RefsOnlyTimeStamp element
     * @return
     * @throws Exception
     */
    private byte[] addRefsOnlyTimeStamp(final boolean includeEncoding, final String encodeValue, final String tsaUrl,
            final String tsaPolicy, final String tsaHashAlgorithm, final byte[] tsaKeystore,
            final String keystorePassword, final String tsaKeyPasswd, final boolean verifyOCSPResponse,
            final byte[] canonicalizedValue, final int signatureCount, final List certList, final List crlList,
            final List ocspList) throws Exception {

        byte[] refsOnlyTimestamp;

        try {
            // Builds three fixed fragment references from the bare Id bases.
            final String[] references = new String[3];
            references[0] = XML_FRAGMENT_ID.concat(SIGNATURE_TIMESTAMP_ID);
            references[1] = XML_FRAGMENT_ID.concat(COMPLETE_CERTIFICATE_REFS_ID);
            references[2] = XML_FRAGMENT_ID.concat(COMPLETE_REVOCATION_REFS_ID);

            // Validation data is not collected and the token is not stored, so the signature
            // timestamp fields keep their values.
            refsOnlyTimestamp = this.createXadesTimeStamp(
                    XADES_REFSONLYTIMESTAMP_ELEMENT,
                    REFSONLY_TIMESTAMP_ID, references, true, includeEncoding, encodeValue, canonicalizedValue,
                    tsaUrl, tsaPolicy, tsaHashAlgorithm, tsaKeystore, keystorePassword, tsaKeyPasswd,
                    verifyOCSPResponse, signatureCount, false, certList, crlList, ocspList, false);

        } catch (final Exception e) {
            log.error("Error al aplicar Timestamp en timestampRefsOnly", e);
            throw new Exception("Error al aplicar Timestamp en timestampRefsOnly", e);
        }

        return refsOnlyTimestamp;
    }

    /**
     * Apply sigAndRefs Timestamp
     * @return
     * @throws Exception
     */
    private byte[] applySigAndRefsTimeStamp(final boolean includeEncoding, final String encodeValue,
            final String tsaUrl, final String tsaPolicy, final String digestAlg, final byte[] tsaKeystore,
            final String keystorePassword, final String tsaKeyPasswd, final boolean verifyOCSPResponse,
            final byte[] canonicalizedValue, final int signatureCount, final List certList, final List crlList,
            final List ocspList) throws Exception {
        byte[] sigAndRefsTimestamp;

        try {

            // With count 2 the references are "#signatureTS-Signature-2", "#CARefs-Signature-2"
            // and "#RevRefs-Signature-2", the Ids given to the elements written earlier in this
            // call.
            final String[] references = new String[3];
            references[0] = XML_FRAGMENT_ID.concat(SIGNATURE_TIMESTAMP_ID.concat("-Signature-")
                    .concat(String.valueOf(signatureCount)));
            references[1] = XML_FRAGMENT_ID.concat(COMPLETE_CERTIFICATE_REFS_ID.concat("-Signature-")
                    .concat(String.valueOf(signatureCount)));
            references[2] = XML_FRAGMENT_ID.concat(COMPLETE_REVOCATION_REFS_ID.concat("-Signature-")
                    .concat(String.valueOf(signatureCount)));

            // Stamps the chained data from applyXadesC. Validation data is not collected and the
            // token is not stored.
            sigAndRefsTimestamp = this.createXadesTimeStamp(XADES_SIGANDREFSTIMESTAMP_ELEMENT,
                    SIGANDREFS_TIMESTAMP_ID.concat("-Signature-").concat(
                            String.valueOf(signatureCount)), references, true, includeEncoding, encodeValue,
                    canonicalizedValue, tsaUrl, tsaPolicy, digestAlg, tsaKeystore, keystorePassword, tsaKeyPasswd,
                    verifyOCSPResponse, signatureCount, false, certList, crlList, ocspList, false);
        } catch (final TSPExecutionException e) {
            log.error("Error en timestampSigAndRefs", e);
            throw e;
        } catch (final Exception e) {
            log.error("Error al aplicar Timestamp en timestampSigAndRefs", e);
            throw new Exception("Error al aplicar Timestamp en timestampSigAndRef", e);
        }

        return sigAndRefsTimestamp;
    }

    /**
     * Add certificate values
     * @param certList
     * @param includeEncoding
     * @param signatureCount
     * @throws Exception
     */
    private byte[] addCertificateValues(final List certList, final boolean includeEncoding, final int signatureCount)
            throws Exception {

        byte[] data;

        try {

            // certificate values element
            final String[][] attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
            // The container Id is "CertValues-Signature-N".
            attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, CERTIFICATE_VALUES_ID
                    .concat("-Signature-").concat(String.valueOf(signatureCount)));
            this.staxManager.addStartElement(this.namespacePrefix, "CertificateValues", null,
                    attributes, false, false, true, true, ALGO_ID_C14N_OMIT_COMMENTS, false);

            // Each certificate is embedded in base64 with Id "CertPath-Signature-N-index", the
            // target of the internal fragments in CompleteCertificateRefs. An empty list gives an
            // empty container.
            for (int index = 0; index < certList.size(); index++) {
                createEncapsulatedX509Certificate((X509Certificate) certList.get(index), certPathPrefix
                        .concat("-Signature-").concat(String.valueOf(signatureCount)).concat("-") + index, false);

            }

            // The returned bytes are those of the closing element, and the caller ignores them.
            data = this.staxManager.addEndElement(this.namespacePrefix, "CertificateValues", false, false);
        } catch (final Exception e) {
            log.error("Error en addCertificateValues", e);
            throw new Exception("Error en addCertificateValues", e);
        }

        return data;
    }

    /**
     * Add revocations values
     * @param crlList
     * @param ocspList
     * @param includeEncoding
     * @param signatureCount
     * @throws Exception
     */
    private byte[] addRevocationValues(final List crlList, final List ocspList, final boolean includeEncoding,
            final int signatureCount) throws Exception {

        Iterator index;
        byte[] data;

        try {

            // Same precondition as the revocation references: at least one CRL or OCSP response.
            if (crlList.size() <= 0 && ocspList.size() <= 0) {
                log.error("Error al aplicar XAdES-C al recuperar las referencias.");
                throw new Exception("Error al aplicar XAdES-C al recuperar las referencias.");
            }

            // revocation values element
            String[][] attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
            attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, REVOCATION_VALUES_ID
                    .concat("-Signature-").concat(String.valueOf(signatureCount)));
            this.staxManager.addStartElement(this.namespacePrefix, "RevocationValues", null, attributes,
                    false, false, true, true, ALGO_ID_C14N_OMIT_COMMENTS, false);
            // One counter spans both lists, so CRL values are numbered from 0 and OCSP values
            // continue after them, as in the references.
            int counter = 0;
            if (crlList.size() > 0) {
                // CRLValues element
                this.staxManager.addStartElement(this.namespacePrefix, "CRLValues", null, null, false, false, true,
                        false, ALGO_ID_C14N_OMIT_COMMENTS, false);

                index = crlList.iterator();

                while (index.hasNext()) {
                    // create CRL values element
                    final X509CRL crl = (X509CRL) index.next();
                    // Embeds the full DER CRL with Id "CRL-Signature-N-k".
                    this.createEncapsulatedCRLValue(crl.getEncoded(), crlPrefix.concat("-Signature-")
                            .concat(String.valueOf(signatureCount)).concat("-")
                            + counter, null, false);

                    counter++;
                }

                this.staxManager.addEndElement(this.namespacePrefix, "CRLValues", false, false);
            }

            if (ocspList.size() > 0) {
                // OCSPValues element
                this.staxManager.addStartElement(this.namespacePrefix, "OCSPValues", null, null, false, false, true,
                        false, ALGO_ID_C14N_OMIT_COMMENTS, false);

                index = ocspList.iterator();

                // the counter continues from the CRL values
                while (index.hasNext()) {
                    // create OCSP values element
                    final OCSPResp ocspResponse = (OCSPResp) index.next();
                    // Embeds the full encoded OCSP response with Id "OCSP-Signature-N-k".
                    this.createEncapsulatedOCSPValue(ocspResponse.getEncoded(), ocspPrefix.concat("-Signature-")
                            .concat(String.valueOf(signatureCount)).concat("-")
                            + counter, null, false);

                    counter++;
                }

                this.staxManager.addEndElement(this.namespacePrefix, "OCSPValues", false, false);
            }

            data = this.staxManager.addEndElement(this.namespacePrefix, "RevocationValues", false, false);
            if (data.length < 2) {

            }

        } catch (final Exception e) {
            log.error("Error en addRevocationValues", e);
            throw new Exception("Error en addRevocationValues", e);
        }

        return data;
    }

    /**
     * Create digest and digestValue element
     * @param digestAlgorithm
     * @param data
     * @return
     */
    private byte[] createDigestAlgAndValue(final String digestAlgorithm, final byte[] data) throws Exception {

        String[][] attributes;
        String value;

        byte[] tmpData;
        Base64Improved base64;

        try {

            base64 = new Base64Improved();

            // ds:DigestMethod
            attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
            // The Algorithm attribute takes the given URI.
            attributes[0] = XmlStreamUtils.getAttribute(null, "Algorithm", null, null, digestAlgorithm);
            tmpData = this.staxManager.addStartElement(XMLDSIG_PREFIX, "DigestMethod", null, attributes, true, false,
                    true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);

            if (tmpData.length <= 1) {
                log.error("Error Canonicalizando nodo DigestAlgAndValueType.");
                throw new Exception("Error Canonicalizando nodo DigestAlgAndValueType.");
            }

            tmpData = this.staxManager.addEndElement(XMLDSIG_PREFIX, "DigestMethod", true, false);
            if (tmpData.length <= 1) {
                log.error("Error Canonicalizando nodo DigestAlgAndValueType.");
                throw new Exception("Error Canonicalizando nodo DigestAlgAndValueType.");
            }

            // ds:DigestValue
            tmpData = this.staxManager.addStartElement(XMLDSIG_PREFIX, "DigestValue", null, null, true, false, true,
                    false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (tmpData.length <= 1) {
                log.error("Error Canonicalizando nodo DigestAlgAndValueType.");
                throw new Exception("Error Canonicalizando nodo DigestAlgAndValueType.");
            }

            // convert byte to string
            value = new String(base64.encodeToBase64(CryptoUtils.digest(data, "SHA-1")));
            // The digest is SHA-1 over data, base64 encoded, with line separators removed.
            // replaceAll reads the separator as a regex, and "\n" or "\r\n" match literally.
            value = value.replaceAll(System.getProperty("line.separator"), "");

            // obtain value from binary base64
            tmpData = this.staxManager.addCharactersElement(value, true, false);
            if (tmpData.length <= 1) {
                log.error("Error Canonicalizando nodo DigestAlgAndValueType.");
                throw new Exception("Error Canonicalizando nodo DigestAlgAndValueType.");
            }

            tmpData = this.staxManager.addEndElement(XMLDSIG_PREFIX, "DigestValue", true, false);
            if (tmpData.length < 2) {
                log.error("Error Canonicalizando nodo DigestAlgAndValueType.");
                throw new Exception("Error Canonicalizando nodo DigestAlgAndValueType.");
            }
        } catch (final Exception e) {
            log.error("Error en createDigestAlgAndValueType", e);
            throw new Exception("Error en createDigestAlgAndValueType", e);
        }

        // Returns the closing DigestValue result, so callers can run their own length check.
        return tmpData;
    }

    /**
     * Add digest algorithm and value
     * @param digestDefinition
     * @param sb
     * @throws Exception
     */
    private void addDigestAlgAndValue(final DigestDefinition digestDefinition, final StringBuilder sb) throws Exception {

        String[][] attributes;
        String value;

        try {

            // The algorithm URI comes from the definition in XMLDSig naming. The digest value
            // arrives already as text.
            final String digestMethod = digestDefinition.getAlgorithm("xmldsig");

            // digest method
            attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
            attributes[0] = XmlStreamUtils.getAttribute(null, "Algorithm", null, null, digestMethod);

            // add nodo digestMethod
            this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(XMLDSIG_NS,
                    "DigestMethod", XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, attributes, (String) null, null);
            XmlStreamUtils.createStartElement(XMLDSIG_PREFIX, "DigestMethod", null, attributes, sb);

            this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(XMLDSIG_NS,
                    "DigestMethod", XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);
            XmlStreamUtils.createEndElement(XMLDSIG_PREFIX, "DigestMethod", sb);

            // digest value
            this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(XMLDSIG_NS,
                    "DigestValue", XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);
            XmlStreamUtils.createStartElement(XMLDSIG_PREFIX, "DigestValue", null, null, sb);

            // Written as given, in both streams.
            value = digestDefinition.getDigestValue();

            this.canonicalizer.accept(XMLStreamReader.CHARACTERS, null, null, new QName(XMLDSIG_NS, "DigestValue",
                    XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, value, null);
            XmlStreamUtils.createTextCharacters(value, XmlStreamUtils.DEFAULT_ENCODING, sb);

            this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(XMLDSIG_NS,
                    "DigestValue", XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);
            XmlStreamUtils.createEndElement(XMLDSIG_PREFIX, "DigestValue", sb);

        } catch (final Exception e) {
            log.error("Error en createDigestAlgAndValueType", e);
            throw new Exception("Error en createDigestAlgAndValueType", e);
        }
    }

    /**
     * Add DocumentationReferences
     * @param documentationReferences
     * @param sb
     * @throws Exception
     */
    private void addDocumentationReferences(final String[] documentationReferences, final StringBuilder sb)
            throws Exception {
        String value = null;

        try {
            // One DocumentationReference per array entry, in array order.
            for (int i = 0; i < documentationReferences.length; i++) {
                this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(URI_XADES,
                        XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, this.namespacePrefix),
                        this.namespacePrefix, null, null, value, null);
                XmlStreamUtils.createStartElement(this.namespacePrefix,
                        XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, null, null, sb);

                value = documentationReferences[i];

                this.canonicalizer.accept(XMLStreamReader.CHARACTERS, null, null, new QName(
                        XMLDSIG_NS, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT,
                        this.namespacePrefix), this.namespacePrefix, null, null, value, null);
                XmlStreamUtils.createTextCharacters(value, XmlStreamUtils.DEFAULT_ENCODING, sb);

                this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(URI_XADES,
                        XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, this.namespacePrefix),
                        this.namespacePrefix, null, null, value, null);
                XmlStreamUtils.createEndElement(this.namespacePrefix,
                        XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, sb);
            }

        } catch (final Exception e) {
            log.error("Error en createDocumentReferencesValueType", e);
            throw new Exception("Error en createDocumentReferencesValueType", e);
        }
    }

    /**
     * Add X509IssuerSerialType element
     * @param certificate
     * @throws Exception
     */
    private byte[] createX509IssuerSerial(final X509Certificate certificate) throws Exception {

        byte[] tmpData;

        try {

            // get issuername and add it
            tmpData = this.staxManager.addStartElement(XMLDSIG_PREFIX, XMLDSIG_X509ISSUERNNAME, null, null, true,
                    false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            // Every step must return more than one byte. A short result throws at once.
            if (tmpData.length <= 1) {
                log.error("Error Canonicalizando nodo X509IssuerSerialType.");
                throw new Exception("Error Canonicalizando nodo X509IssuerSerialType.");
            }

            // se anade el nombre
            tmpData = this.staxManager.addCharactersElement(certificate.getIssuerX500Principal().getName("RFC2253"),
                    true, false);
            if (tmpData.length <= 1) {
                log.error("Error Canonicalizando nodo X509IssuerSerialType.");
                throw new Exception("Error Canonicalizando nodo X509IssuerSerialType.");
            }

            tmpData = this.staxManager.addEndElement(XMLDSIG_PREFIX, XMLDSIG_X509ISSUERNNAME, true, false);
            if (tmpData.length <= 1) {
                log.error("Error Canonicalizando nodo X509IssuerSerialType.");
                throw new Exception("Error Canonicalizando nodo X509IssuerSerialType.");
            }

            tmpData = this.staxManager.addStartElement(XMLDSIG_PREFIX, XMLDSIG_X509SERIALNUMBER, null, null, true,
                    false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (tmpData.length <= 1) {
                log.error("Error Canonicalizando nodo X509IssuerSerialType.");
                throw new Exception("Error Canonicalizando nodo X509IssuerSerialType.");
            }

            // se anade el número de serie
            tmpData = this.staxManager.addCharactersElement(certificate.getSerialNumber().toString(), true, false);
            // The serial element closes only when the text was accepted. Otherwise the short
            // result is returned, and addCompleteCertificateRefs then throws. A serial of hex 1F
            // is written as "31".
            if (tmpData.length > 1) {
                tmpData = this.staxManager.addEndElement(XMLDSIG_PREFIX, XMLDSIG_X509SERIALNUMBER, true, false);
                if (tmpData.length < 2) {
                    log.error("Error Canonicalizando nodo X509IssuerSerialType.");
                    throw new Exception("Error Canonicalizando nodo X509IssuerSerialType.");
                }
            }

        } catch (final Exception e) {
            log.error("Error en createX509IssuerSerialType", e);
            throw new Exception("Error en createX509IssuerSerialType", e);
        }

        return tmpData;
    }

    /**
     * Add X509IssuerSerialType element
     * @param certificate
     * @param sb
     * @throws Exception
     */
    private byte[] addX509IssuerSerial(final X509Certificate certificate, final StringBuilder sb) throws Exception {

        try {

            // get issuername and add it
            this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(XMLDSIG_NS,
                    XMLDSIG_X509ISSUERNNAME, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);
            // Same elements as createX509IssuerSerial, but emitted to the canonicalizer and sb.
            XmlStreamUtils.createStartElement(XMLDSIG_PREFIX, XMLDSIG_X509ISSUERNNAME, null, null, sb);

            // se anade el nombre
            final String name = certificate.getIssuerX500Principal().getName("RFC2253");

            this.canonicalizer.accept(XMLStreamReader.CHARACTERS, null, null, new QName(XMLDSIG_NS,
                    XMLDSIG_X509ISSUERNNAME, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, name, null);
            XmlStreamUtils.createTextCharacters(name, XmlStreamUtils.DEFAULT_ENCODING, sb);

            this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(XMLDSIG_NS,
                    XMLDSIG_X509ISSUERNNAME, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);
            XmlStreamUtils.createEndElement(XMLDSIG_PREFIX, XMLDSIG_X509ISSUERNNAME, sb);

            this.canonicalizer.accept(XMLStreamReader.START_ELEMENT, null, null, new QName(XMLDSIG_NS,
                    XMLDSIG_X509SERIALNUMBER, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);
            XmlStreamUtils.createStartElement(XMLDSIG_PREFIX, XMLDSIG_X509SERIALNUMBER, null, null, sb);

            // se anade el numero de serie
            final String serialNumber = certificate.getSerialNumber().toString();

            this.canonicalizer.accept(XMLStreamReader.CHARACTERS, null, null, new QName(XMLDSIG_NS,
                    XMLDSIG_X509SERIALNUMBER, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, serialNumber, null);
            XmlStreamUtils.createTextCharacters(serialNumber, XmlStreamUtils.DEFAULT_ENCODING, sb);

            this.canonicalizer.accept(XMLStreamReader.END_ELEMENT, null, null, new QName(XMLDSIG_NS,
                    XMLDSIG_X509SERIALNUMBER, XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);
            XmlStreamUtils.createEndElement(XMLDSIG_PREFIX, XMLDSIG_X509SERIALNUMBER, sb);

        } catch (final Exception e) {
            log.error("Error en createX509IssuerSerialType", e);
            throw new Exception("Error en createX509IssuerSerialType", e);
        }

        // Returns null. addSigningCertificate ignores the result.
        return null;
    }

    /**
     * Add createCRLRefType
     * @param crlIdentifier
     * @param uriPrefix
     * @return
     * @throws Exception
     */
    private byte[] createCRLRef(final X509CRL crlIdentifier, final String uriPrefix) throws Exception {

        String[][] attributes = null;
        byte[] crlRef = null;
        // CRL number extension
        final String oidCrlNumber = "2.5.29.20";

        // Builds CRLRef with DigestAlgAndValue first and then CRLIdentifier holding Issuer,
        // IssueTime and Number.
        try {

            // create element CRLRef
            crlRef = this.staxManager.addStartElement(this.namespacePrefix, "CRLRef", null, null, true, false, true,
                    false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (crlRef.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }

            // create element DigestAlgAndValue
            crlRef = this.staxManager.addStartElement(this.namespacePrefix, "DigestAlgAndValue", null, null, true,
                    false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (crlRef.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }

            // Digest over the complete DER encoding of the CRL.
            crlRef = this.createDigestAlgAndValue(this.digestAlgorithm, crlIdentifier.getEncoded());
            if (crlRef.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }

            // se cierra la etiqueta DigestAlgAndValue.
            crlRef = this.staxManager.addEndElement(this.namespacePrefix, "DigestAlgAndValue", true, false);
            if (crlRef.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }

            // The URI attribute is added only for a non-empty prefix. Otherwise CRLIdentifier has
            // no attributes.
            if (uriPrefix != null && !uriPrefix.equals("")) {
                // create element CRLIdentifier
                attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                // set URI
                attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_URI, null, null, uriPrefix);
            }

            crlRef = this.staxManager.addStartElement(this.namespacePrefix, "CRLIdentifier", null, attributes, true,
                    false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);

            // issuer element
            crlRef = this.staxManager.addStartElement(this.namespacePrefix, "Issuer", null, null, true, false, true,
                    false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (crlRef.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }

            crlRef = this.staxManager.addCharactersElement(
                    crlIdentifier.getIssuerX500Principal().getName("RFC2253"), true, false);
            if (crlRef.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }

            crlRef = this.staxManager.addEndElement(this.namespacePrefix, "Issuer", true, false);
            if (crlRef.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }

            // ISSUE element time
            crlRef = this.staxManager.addStartElement(this.namespacePrefix, "IssueTime", null, null, true, false, true,
                    false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (crlRef.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }

            // IssueTime is the CRL's thisUpdate, formatted by getXSDDateTime.
            crlRef = this.staxManager.addCharactersElement(XmlStreamUtils.getXSDDateTime(crlIdentifier.getThisUpdate()),
                    true, false);
            if (crlRef.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }

            crlRef = this.staxManager.addEndElement(this.namespacePrefix, "IssueTime", true, false);
            if (crlRef.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }

            // Number holds the CRL number extension. DERToolbox unwraps the octet string from
            // getExtensionValue, and the first element is written as a decimal BigInteger.
            crlRef = this.staxManager.addStartElement(this.namespacePrefix, "Number", null, null, true, false, true,
                    false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (crlRef.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }

            // getExtensionValue returns null for a CRL without this extension.
            final Vector octetValues = DERToolbox.getOctetValues(DERToolbox.getDERObjectExtension(crlIdentifier
                    .getExtensionValue(oidCrlNumber)));

            // anadimos el numero de la crl
            crlRef = this.staxManager.addCharactersElement(((BigInteger) octetValues.get(0)).toString(), true, false);
            if (crlRef.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }

            crlRef = this.staxManager.addEndElement(this.namespacePrefix, "Number", true, false);
            if (crlRef.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }

            if (crlRef.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }

            crlRef = this.staxManager.addEndElement(this.namespacePrefix, "CRLIdentifier", true, false);
            if (crlRef.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }

            crlRef = this.staxManager.addEndElement(this.namespacePrefix, "CRLRef", true, false);
            if (crlRef.length < 2) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }

        } catch (final Exception e) {
            log.error("Error en createCRLRefType", e);
            throw new Exception("Error en createCRLRefType", e);
        }

        return crlRef;
    }

    /**
     * Add createOCSPRef
     * @param ocspResponse
     * @param uriPrefix
     * @return
     * @throws Exception
     */
    private byte[] createOCSPRef(final OCSPResp ocspResponse, final String uriPrefix) throws Exception {

        String[][] attributes = null;

        byte[] tmpData = null;

        // Builds OCSPRef with OCSPIdentifier, which holds ResponderID and ProducedAt, then
        // DigestAlgAndValue.
        try {
            // create OCSPRef element
            tmpData = this.staxManager.addStartElement(this.namespacePrefix, "OCSPRef", null, null, true, false, true,
                    false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (tmpData.length <= 1) {
                log.error("Error Canonicalizando nodo OCSPRefType.");
                throw new Exception("Error Canonicalizando nodo OCSPRefType.");
            }

            // The URI attribute is added only for a non-empty prefix.
            if (uriPrefix != null && !uriPrefix.equals("")) {
                // create OCSPIdentifier element
                attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                // set URI
                attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_URI, null, null, uriPrefix);
            }

            // Create OCSPIdentifier element
            tmpData = this.staxManager.addStartElement(this.namespacePrefix, "OCSPIdentifier", null, attributes, true,
                    false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (tmpData.length <= 1) {
                log.error("Error Canonicalizando nodo OCSPRefType.");
                throw new Exception("Error Canonicalizando nodo OCSPRefType.");
            }

            // create responderId element
            tmpData = this.staxManager.addStartElement(this.namespacePrefix, "ResponderID", null, null, true, false,
                    true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (tmpData.length <= 1) {
                log.error("Error Canonicalizando nodo OCSPRefType.");
                throw new Exception("Error Canonicalizando nodo OCSPRefType.");
            }

            // create byName or byKey elements
            final ResponderID responderId = ((BasicOCSPResp) ocspResponse.getResponseObject()).getResponderId()
                    .toASN1Object();
            // A responder identified by name gets ByName. Otherwise ByKey holds the base64 key
            // hash. The response object must be a BasicOCSPResp, or the cast fails and is wrapped.
            final boolean responderIdType = (responderId.getName() != null);

            if (responderIdType) {

                tmpData = this.staxManager.addStartElement(this.namespacePrefix, "ByName", null, null, true, false, true,
                        false, ALGO_ID_C14N_OMIT_COMMENTS, false);
                if (tmpData.length <= 1) {
                    log.error("Error Canonicalizando nodo OCSPRefType.");
                    throw new Exception("Error Canonicalizando nodo OCSPRefType.");
                }

                // add name
                final X500Principal principal = new X500Principal(responderId.getName().toASN1Primitive().getEncoded());

                // The name is converted through its ASN.1 encoding to an X500Principal and written
                // in RFC 2253 form.
                tmpData = this.staxManager.addCharactersElement(principal.getName("RFC2253"), true, false);
                if (tmpData.length <= 1) {
                    log.error("Error Canonicalizando nodo OCSPRefType.");
                    throw new Exception("Error Canonicalizando nodo OCSPRefType.");
                }

                tmpData = this.staxManager.addEndElement(this.namespacePrefix, "ByName", true, false);
                if (tmpData.length <= 1) {
                    log.error("Error Canonicalizando nodo OCSPRefType.");
                    throw new Exception("Error Canonicalizando nodo OCSPRefType.");
                }

            } else {
                tmpData = this.staxManager.addStartElement(this.namespacePrefix, "ByKey", null, null, true, false, true,
                        false, ALGO_ID_C14N_OMIT_COMMENTS, false);

                Base64Improved base64;

                base64 = new Base64Improved();

                // The key hash bytes are base64 encoded before writing.
                byte[] bResponderId = responderId.getKeyHash();

                bResponderId = base64.encodeToBase64(bResponderId);

                tmpData = this.staxManager.addCharactersElement(bResponderId, true, false);
                if (tmpData.length <= 1) {
                    log.error("Error Canonicalizando nodo OCSPRefType.");
                    throw new Exception("Error Canonicalizando nodo OCSPRefType.");
                }

                tmpData = this.staxManager.addEndElement(this.namespacePrefix, "ByKey", true, false);
            }

            if (tmpData.length <= 1) {
                log.error("Error Canonicalizando nodo OCSPRefType.");
                throw new Exception("Error Canonicalizando nodo OCSPRefType.");
            }

            // close responder element
            tmpData = this.staxManager.addEndElement(this.namespacePrefix, "ResponderID", true, false);
            if (tmpData.length <= 1) {
                log.error("Error Canonicalizando nodo OCSPRefType.");
                throw new Exception("Error Canonicalizando nodo OCSPRefType.");
            }

            // create producedAt element
            tmpData = this.staxManager.addStartElement(this.namespacePrefix, "ProducedAt", null, null, true, false,
                    true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            // ProducedAt comes from the basic response, formatted by getXSDDateTime.
            if (tmpData.length <= 1) {
                log.error("Error Canonicalizando nodo OCSPRefType.");
                throw new Exception("Error Canonicalizando nodo OCSPRefType.");
            }

            // producedAt value
            tmpData = this.staxManager.addCharactersElement(XmlStreamUtils.getXSDDateTime(((BasicOCSPResp) ocspResponse
                    .getResponseObject()).getProducedAt()), true, false);
            if (tmpData.length <= 1) {
                log.error("Error Canonicalizando nodo OCSPRefType.");
                throw new Exception("Error Canonicalizando nodo OCSPRefType.");
            }

            tmpData = this.staxManager.addEndElement(this.namespacePrefix, "ProducedAt", true, false);
            if (tmpData.length <= 1) {
                log.error("Error Canonicalizando nodo OCSPRefType.");
                throw new Exception("Error Canonicalizando nodo OCSPRefType.");
            }

            // close OCSPIdentifier element
            tmpData = this.staxManager.addEndElement(this.namespacePrefix, "OCSPIdentifier", true, false);
            if (tmpData.length <= 1) {
                log.error("Error Canonicalizando nodo OCSPRefType.");
                throw new Exception("Error Canonicalizando nodo OCSPRefType.");
            }

            // create digest element
            tmpData = this.staxManager.addStartElement(this.namespacePrefix, "DigestAlgAndValue", null, null, true,
                    false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            // The digest covers the whole encoded OCSPResp, not just the basic response.
            if (tmpData.length <= 1) {
                log.error("Error Canonicalizando nodo OCSPRefType.");
                throw new Exception("Error Canonicalizando nodo OCSPRefType.");
            }

            // DigestMethod y Digest Value
            tmpData = this.createDigestAlgAndValue(this.digestAlgorithm, ocspResponse.getEncoded());
            if (tmpData.length <= 1) {
                log.error("Error Canonicalizando nodo OCSPRefType.");
                throw new Exception("Error Canonicalizando nodo OCSPRefType.");
            }

            tmpData = this.staxManager.addEndElement(this.namespacePrefix, "DigestAlgAndValue", true, false);
            if (tmpData.length <= 1) {
                log.error("Error Canonicalizando nodo OCSPRefType.");
                throw new Exception("Error Canonicalizando nodo OCSPRefType.");
            }

            // cerramos el elemento OCSPRef
            tmpData = this.staxManager.addEndElement(this.namespacePrefix, "OCSPRef", true, false);
            if (tmpData.length < 2) {
                throw new Exception("Error Canonicalizando nodo OCSPRefType.");
            }

        } catch (final Exception e) {
            log.error("Error en createOCSPRefType", e);
            throw new Exception("createOCSPRefType", e);
        }

        return tmpData;
    }

    /**
     * Add createXadesTimeStampType element
     * @param xadesElement
     * @param xadesId
     * @param references
     * @param canonicalized
     * @param includeEncoding
     * @param encoding
     * @param cannonicalizedValue
     * @param url
     * @param policy
     * @param hashAlgorithm
     * @return
     * @throws Exception
     */
    private byte[] createXadesTimeStamp(final String xadesElement, final String xadesId, final String[] references,
            final boolean canonicalized, final boolean includeEncoding, final String encoding,
            final byte[] cannonicalizedValue, final String url, final String policy, final String hashAlgorithm,
            final byte[] tsaKeystore, final String keystorePassword, final String keyPass,
            boolean verifyOCSPResponse, final int signatureCount, final boolean collectValidationData,
            final List certList, final List crlList, final List ocspList, final boolean storeTimeStampToken)
            throws Exception {

        TSPGenerator tspGenerator;
        CertificateStatusResponse certificateStatusResponse;
        byte[] tsToken;

        byte[] data;
        String[][] attributes;
        Base64Improved base64;

        try {

            base64 = new Base64Improved();

            // si se recopilan datos de validacion se verifica la respuesta OCSP
            if (collectValidationData) {
                // Collecting validation data forces OCSP verification, since the status response
                // comes from that check.
                verifyOCSPResponse = true;
            }

            // With a keystore the generator uses the keystore form. Otherwise it uses the TSA
            // policy form.
            if (tsaKeystore != null) {
                tspGenerator = new TSPGenerator(url, tsaKeystore, hashAlgorithm, keystorePassword, keyPass,
                        verifyOCSPResponse);
            } else {
                tspGenerator = new TSPGenerator(url, policy, hashAlgorithm, verifyOCSPResponse);
            }

            // Asks the TSA for a token over the given bytes.
            tsToken = tspGenerator.generateDigesting(cannonicalizedValue);

            if (tsToken != null) {
                // si el canonicalized signature value existe lo guardamos para
                // posterior acceso
                if (storeTimeStampToken) {
                    // Only the signature timestamp passes storeTimeStampToken true, so these
                    // fields always describe that stamp.
                    this.signatureTimeStampToken = tsToken;
                    this.signatureTimeStampDate = tspGenerator.getTimeStampDate();
                }
            } else {
                // la autoridad de sellado de tiempo ha informado un time stamp
                // vacio
                final byte[] tsTokenReport = new byte[1];
                // No token gives a one-byte array and no element is written.
                // applySignatureTimestamp rejects it by its length check.
                tsTokenReport[0] = (byte) 0xFF;

                return tsTokenReport;
            }

            // si se ha pedido la información de revocación
            if (verifyOCSPResponse && collectValidationData) {
                // Reached only with collection requested. Because applyXadesC stamps first,
                // anything addValidationData adds to the lists is seen by the reference and value
                // builders that follow.
                certificateStatusResponse = tspGenerator.getCertificateStatusResponse();

                if (certificateStatusResponse != null && certList != null) {

                    EVerify.addValidationData(certificateStatusResponse, certList, crlList, ocspList);
                } else {
                    log.error("Error, informacion de revocacion es nula");
                }
            }

            // timestamp element
            attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
            // The timestamp element Id is the xadesId argument.
            attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, xadesId);

            data = this.staxManager.addStartElement(this.namespacePrefix, xadesElement, null, attributes, true, false,
                    true, true, ALGO_ID_C14N_OMIT_COMMENTS, false);
            // Each nested step proceeds only on a result longer than one byte. Otherwise the short
            // array is returned for the caller to reject.
            if (data.length > 1) {

                // add encapsulated timestampToken
                String value = null;
                attributes = null;

                // se le añade el atributo id para mejor ubicacion con el
                // elemento ref de la computacion.
                if (includeEncoding && encoding == null) {

                    // Every call in this class passes includeEncoding true with a null encoding,
                    // so this branch sets the Id. Counter 1 and count 1 give
                    // "TimeStampToken-id-1-Signature-1".
                    attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                    attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null,
                            ENCAPSULATED_TIMESTAMP_ID.concat(String.valueOf(this.timeStampCounter)).concat(
                                    "-Signature-").concat(String.valueOf(signatureCount)));
                    this.timeStampCounter++;
                } else if (!includeEncoding && encoding != null) {

                    // Encoding only, with no Id and no counter change.
                    attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                    attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ENCODING, null, null, encoding);

                } else if (includeEncoding && encoding != null) {

                    // Encoding plus an Id without the signature suffix, and the counter advances.
                    attributes = new String[2][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                    attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ENCODING, null, null, encoding);
                    attributes[1] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, ENCAPSULATED_TIMESTAMP_ID
                            .concat(String.valueOf(this.timeStampCounter)));
                    this.timeStampCounter++;
                }

                // add encapsulatedTimeStamp element
                data = this.staxManager.addStartElement(this.namespacePrefix, "EncapsulatedTimeStamp", null, attributes,
                        true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
                if (data.length > 1) {

                    // set timestamp token value
                    value = new String(base64.encodeToBase64(tsToken));
                    // The token is written in base64 as the element text.
                    data = this.staxManager.addCharactersElement(value, true, false);
                    if (data.length > 1) {
                        data = this.staxManager.addEndElement(this.namespacePrefix, "EncapsulatedTimeStamp", true,
                                false);
                        if (data.length > 1) {
                            data = this.staxManager.addEndElement(this.namespacePrefix, xadesElement, true, false);
                            if (data.length < 2) {
                                log.error("Error Canonicalizando nodo XadesTimeStamp.");
                                throw new Exception("Error Canonicalizando nodo XadesTimeStamp.");
                            }
                        }
                    }
                }
            }

        } catch (final TSPExecutionException e) {
            log.error("Error en createXadesTimeStampType", e);
            throw e;
        } catch (final Exception e) {
            log.error("Error en createXadesTimeStampType", e);
            throw new Exception("Error en createXadesTimeStampType", e);
        }

        return data;
    }

    /**
     * Add createEncapsulatedX509CertificateType element
     * @param certificate
     * @param certXId
     * @param includeID
     * @throws Exception
     */
    private byte[] createEncapsulatedX509Certificate(final X509Certificate certificate, final String certXId,
            final boolean includeID) throws Exception {

        byte[] data;
        String[][] attributes;
        Base64Improved base64;

        try {

            base64 = new Base64Improved();

            // The Id attribute is always written. includeID only sets the StaxManager flag and
            // decides whether short results are errors.
            attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
            attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, certXId);

            data = this.staxManager.addStartElement(this.namespacePrefix, "EncapsulatedX509Certificate", null,
                    attributes, includeID, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (data.length > 1 || !includeID) {

                // get certificate in String format
                final String textData = new String(base64.encodeToBase64(certificate.getEncoded()));
                // The certificate is embedded as base64 of its DER encoding.
                data = this.staxManager.addCharactersElement(textData, includeID, false);

                if (data.length > 1 || !includeID) {
                    data = this.staxManager.addEndElement(this.namespacePrefix, "EncapsulatedX509Certificate",
                            includeID, false);
                    if (data.length < 2 && includeID) {
                        log.error("Error Canonicalizando nodo EncapsulatedX509Certificate");
                        throw new Exception("Error Canonicalizando nodo EncapsulatedX509Certificate.");
                    }
                }
            }

        } catch (final Exception e) {
            log.error("Error en createEncapsulatedX509Certificate", e);
            throw new Exception("Error en createEncapsulatedX509Certificate", e);
        }

        return data;
    }

    /**
     * Add createEncapsulatedCRLValueType element
     * @param encoded
     * @param crlValueId
     * @param uri
     * @param includeID
     * @throws Exception
     */
    private byte[] createEncapsulatedCRLValue(final byte[] encoded, final String crlValueId, final String uri,
            final boolean includeID) throws Exception {

        String[][] attributes;
        byte[] data;
        Base64Improved base64;

        try {

            base64 = new Base64Improved();

            // build revocation value element
            attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
            // The Id is always written. Callers pass includeID false, so no length check can fail.
            attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, crlValueId);

            data = this.staxManager.addStartElement(this.namespacePrefix, "EncapsulatedCRLValue", null, attributes,
                    includeID, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (data.length <= 1 && includeID) {
                log.error("Error Canonicalizando nodo EncapsulatedCRLValue.");
                throw new Exception("Error Canonicalizando nodo EncapsulatedCRLValue.");
            }

            // encode CRL to base64
            final String textData = new String(base64.encodeToBase64(encoded));

            data = this.staxManager.addCharactersElement(textData, includeID, false);
            if (data.length <= 1 && includeID) {
                log.error("Error Canonicalizando nodo EncapsulatedCRLValue.");
                throw new Exception("Error Canonicalizando nodo EncapsulatedCRLValue.");
            }

            data = this.staxManager.addEndElement(this.namespacePrefix, "EncapsulatedCRLValue", includeID, false);
            if (data.length < 2 && includeID) {
                log.error("Error Canonicalizando nodo EncapsulatedCRLValue.");
                throw new Exception("Error Canonicalizando nodo EncapsulatedCRLValue.");
            }

        } catch (final Exception e) {
            log.error("Error en createEncapsulatedCRLValue", e);
            throw new Exception("Error en createEncapsulatedCRLValue", e);
        }

        return data;
    }

    /**
     * Add createEncapsulatedOCSPValueType element
     * @param encoded
     * @param ocspValueId
     * @param uri
     * @param includeID
     * @throws Exception
     */
    private byte[] createEncapsulatedOCSPValue(final byte[] encoded, final String ocspValueId, final String uri,
            final boolean includeID) throws Exception {

        String[][] attributes;
        byte[] data;
        Base64Improved base64;

        try {
            // Same pattern for OCSP responses: base64 of the encoded response under an Id.
            base64 = new Base64Improved();

            // build OCSP response element
            attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
            attributes[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, ocspValueId);

            data = this.staxManager.addStartElement(this.namespacePrefix, "EncapsulatedOCSPValue", null, attributes,
                    includeID, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (data.length <= 1 && includeID) {
                log.error("Error Canonicalizando nodo EncapsulatedOCSPValue.");
                throw new Exception("Error Canonicalizando nodo EncapsulatedOCSPValue.");
            }

            // encode OCSP response to base64
            final String textData = new String(base64.encodeToBase64(encoded));

            data = this.staxManager.addCharactersElement(textData, includeID, false);
            if (data.length <= 1 && includeID) {
                log.error("Error Canonicalizando nodo EncapsulatedOCSPValue.");
                throw new Exception("Error Canonicalizando nodo EncapsulatedOCSPValue.");
            }

            data = this.staxManager.addEndElement(this.namespacePrefix, "EncapsulatedOCSPValue", includeID, false);
            if (data.length < 2 && includeID) {
                log.error("Error Canonicalizando nodo EncapsulatedOCSPValue.");
                throw new Exception("Error Canonicalizando nodo EncapsulatedOCSPValue.");
            }

        } catch (final Exception e) {
            log.error("Error en createEncapsulatedOCSPValue", e);
            throw new Exception("Error en createEncapsulatedOCSPValue", e);
        }

        return data;
    }

    /**
     * Return destination path
     */
    @Override
    public String getDestinationPath() {
        return this.destinationPath;
    }

    /**
     * Set destination path
     * @param destinationPath
     */
    @Override
    public void setDestinationPath(final String destinationPath) {
        // Also forwards the path to the StaxManager when one exists.
        this.destinationPath = destinationPath;
        if (this.staxManager != null) {
            this.staxManager.setDestinationPath(destinationPath);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Drops the canonicalizer and its buffer after the superclass finalizer runs.
        super.finalize();

        this.canonicalizer = null;
        this.canonicalizedBuffer = null;
    }

    /**
     * Obtiene el time stamp de signatureValue
     * @return
     */
    @Override
    public byte[] getSignatureTimeStamp() {
        // Null until a signature timestamp is created. Returns the stored array itself.
        return this.signatureTimeStampToken;
    }

    /**
     * Obtiene la fecha del time stamp de signatureValue
     */
    @Override
    public Date getSignatureTimeStampDate() {
        // Null until a signature timestamp is created.
        return this.signatureTimeStampDate;
    }
}
