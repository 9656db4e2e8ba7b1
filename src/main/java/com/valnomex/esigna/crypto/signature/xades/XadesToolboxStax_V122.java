/*
 * Builds the XAdES 1.2.2 qualifying properties of an XML signature in two separate passes. The
 * applySignedFormats overloads assemble QualifyingProperties and SignedProperties as text in a
 * StringBuilder. At the same time they send every SignedProperties event to a StAX canonicalizer,
 * and getCanonicalizedSignedProperties later returns its bytes. The applySubformats overloads
 * instead edit an existing signed document through StaxManager: they read the SignatureValue, open
 * or reuse QualifyingProperties, add the timestamps, certificate and revocation references and
 * values the subformat asks for, close what they opened and then inline object files. Id strings,
 * the QualifyingProperties flag and the timestamp token are fields that carry state between these
 * steps.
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
import javax.xml.stream.XMLStreamConstants;

import org.bouncycastle.asn1.ocsp.ResponderID;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.w3c.dom.Document;

/**
 * Each instance wraps one StaxManager and, for the signed-property path, one canonicalizer that
 * writes into canonicalizedBuffer. The signed-property builders call canonicalizer with no null
 * check, and only the constructor taking a StaxManager and an algorithm URI creates it. Instances
 * made from a path, bytes or a stream therefore suit applySubformats and its document edits. Ids,
 * the QualifyingProperties flag and the timestamp token are overwritten on each call, so one
 * instance handles one signature at a time.
 */
public class XadesToolboxStax_V122 implements XadesToolboxStaxInt
{
	/**
	 *  Objeto LogToolbox para la escritura de mensajes de trazas de logs en esta caja de herramienta.
	 */
	private final static LogToolbox log = LogToolbox.createLogInstance(XadesToolboxStax_V122.class.getName());

	/**
	 * XAdES 1.2.2 namespace. It is the namespace URI of every XAdES QName given to the
	 * canonicalizer. It is declared with xadesPrefix on QualifyingProperties when
	 * addXmlnsAttributes is set, and it is the start of every COMMITMENTTYPEID constant. The
	 * encoding URIs that checkASN1Encoding compares are written out as literals beginning with the
	 * same text, so they do not follow changes made here.
	 */
	public static final String URI_XADES  = "http://uri.etsi.org/01903/v1.2.2#";

	/**
	 * Canonicalization algorithm identifiers. ALGO_ID_C14N_OMIT_COMMENTS is the default of
	 * canonicalizationAlgorithm, and it is the value passed to every StaxManager call and written
	 * into every ds:CanonicalizationMethod of the timestamps. The other three can only take effect
	 * through the constructor that hands an algorithm URI to StaxCanonicalizerFactory, and then
	 * only for the canonical SignedProperties.
	 */
	public final static String ALGO_ID_C14N_OMIT_COMMENTS         = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
	public final static String ALGO_ID_C14N_WITH_COMMENTS         = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments";
	public final static String ALGO_ID_C14N_EXCL_OMIT_COMMENTS    = "http://www.w3.org/2001/10/xml-exc-c14n#";
	public final static String ALGO_ID_C14N_EXCL_WITH_COMMENTS    = "http://www.w3.org/2001/10/xml-exc-c14n#WithComments";

	/**
	 * Namespace bound to the ds prefix. addXadesBes declares it, next to the XAdES namespace, on
	 * the SignedProperties event given to the canonicalizer. The QNames of DigestMethod,
	 * DigestValue, X509IssuerName and X509SerialNumber use it, so ds elements nested in XAdES
	 * properties are canonicalized in the XML-DSig namespace.
	 */
	public static final String XMLDSIG_NS                         = "http://www.w3.org/2000/09/xmldsig#";
	public static final String XMLDSIG_X509ISSUERNNAME            = "X509IssuerName";
	public static final String XMLDSIG_X509SERIALNUMBER           = "X509SerialNumber";
	/**
	 * Digest method URI written as the Algorithm attribute of ds:DigestMethod. It is the only
	 * value digestAlgorithm ever holds, which keeps the written URI in line with
	 * createDigestAlgAndValue, where the digest is computed with the fixed name SHA-1 whatever URI
	 * it receives.
	 */
	public static final String XMLDSIG_DIGEST_ALGORITHM_SHA1      = "http://www.w3.org/2000/09/xmldsig#sha1";

	// Elementos XAdES relacionados con la informacion firmada
	public static final String XADES_QUALIFYINGPROPERTIES_ELEMENT                              = "QualifyingProperties";
	/**
	 * Local names of the signed-property elements. Several constants share the text Identifier or
	 * Description because that local name appears under different parents; which constant a
	 * builder picks only documents the parent, and the output is the same. Both output channels
	 * use these names: XmlStreamUtils with xadesPrefix, the canonicalizer inside a QName in
	 * URI_XADES.
	 */
	public static final String XADES_SIGNEDPROPERTIES_ELEMENT                                  = "SignedProperties";
	public static final String XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT                         = "SignedSignatureProperties";
	public static final String XADES_SIGNINGTIME_ELEMENT                                        = "SigningTime";
	public static final String XADES_SIGNINGCERTIFICATE_ELEMENT                                = "SigningCertificate";
	public static final String XADES_SIGNINGCERTIDTYPE_ELEMENT                                  = "Cert";
	public static final String XADES_SIGNINGCERTDIGEST_ELEMENT                                  = "CertDigest";
	public static final String XADES_SIGNINGISSUERSERIAL_ELEMENT                                = "IssuerSerial";
	public static final String XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT                          = "SignaturePolicyIdentifier";
	public static final String XADES_SIGNATUREPOLICYID_ELEMENT                                  = "SignaturePolicyId";
	public static final String XADES_SIGPOLICYID_ELEMENT                                        = "SigPolicyId";
	public static final String XADES_IDENTIFIER_ELEMENT                                         = "Identifier";
	public static final String XADES_DESCRIPTION_ELEMENT                                        = "Description";
	public static final String XADES_SIGPOLICYHASH_ELEMENT                                      = "SigPolicyHash";
	public static final String XADES_SIGPOLICYQUALIFIERS_ELEMENT                                = "SigPolicyQualifiers";
	public static final String XADES_SIGPOLICYQUALIFIER_ELEMENT                                 = "SigPolicyQualifier";
	public static final String XADES_SIGNATUREPOLICYIMPLIED_ELEMENT                             = "SignaturePolicyImplied";
	public static final String XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT                           = "SignatureProductionPlace";
	public static final String XADES_CITY_ELEMENT                                               = "City";
	public static final String XADES_STATEORPROVINCE_ELEMENT                                    = "StateOrProvince";
	public static final String XADES_POSTALCODE_ELEMENT                                         = "PostalCode";
	public static final String XADES_COUNTRYNAME_ELEMENT                                        = "CountryName";
	public static final String XADES_SIGNERROLE_ELEMENT                                         = "SignerRole";
	public static final String XADES_CLAIMEDROLES_ELEMENT                                       = "ClaimedRoles";
	public static final String XADES_CLAIMEDROLE_ELEMENT                                        = "ClaimedRole";
	public static final String XADES_CERTIFIEDROLES_ELEMENT                                     = "CertifiedRoles";
	public static final String XADES_CERTIFIEDROLE_ELEMENT                                      = "CertifiedRole";
	public static final String XADES_SIGNEDDATAOBJECTPROPERTIES_ELEMENT                         = "SignedDataObjectProperties";
	public static final String XADES_COMMITMENTTYPEINDICATION_ELEMENT                           = "CommitmentTypeIndication";
	public static final String XADES_COMMITMENTTYPEID_ELEMENT                                   = "CommitmentTypeId";
	public static final String XADES_COMMITMENT_IDENTIFIER_ELEMENT                              = "Identifier";
	public static final String XADES_COMMITMENT_DESCRIPTION_ELEMENT                             = "Description";
	public static final String XADES_ALLSIGNEDDATAOBJECTS_ELEMENT                               = "AllSignedDataObjects";
	public static final String XADES_COMMITMENTTYPEQUALIFIERS_ELEMENT                           = "CommitmentTypeQualifiers";
	public static final String XADES_COMMITMENTTYPEQUALIFIER_ELEMENT                            = "CommitmentTypeQualifier";
	public static final String XADES_DATAOBJECTFORMAT_ELEMENT                                   = "DataObjectFormat";
	public static final String XADES_DATAOBJECTFORMAT_DESCRIPTION_ELEMENT                       = "Description";
	public static final String XADES_OBJECTIDENTIFIER_ELEMENT                                   = "ObjectIdentifier";
	public static final String XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT                        = "Identifier";
	public static final String XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT                       = "Description";
	public static final String XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT          = "DocumentationReferences";
	public static final String XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT           = "DocumentationReference";
	public static final String XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT                          = "MimeType";

	// Elementos XADES relacionados con la informacion no firmada (UNSIGNDPROPERTIES)
	public static final String XADES_SIGNATURETIMESTAMP_ELEMENT                                 = "SignatureTimeStamp";
	/**
	 * Local names of unsigned properties. SignatureTimeStamp and SigAndRefsTimeStamp are the
	 * nodeName argument of createXadesTimestamp, and CompleteCertificateRefs and
	 * CompleteRevocationRefs open the XAdES-C reference blocks. Inner names such as CertRefs,
	 * CRLRefs, OCSPRefs, CertificateValues and RevocationValues are written by the builders as
	 * string literals rather than through constants.
	 */
	public static final String XADES_COMPLETECERTIFICATEREFS_ELEMENT                            = "CompleteCertificateRefs";
	public static final String XADES_COMPLETEREVOCATIONREFS_ELEMENT                             = "CompleteRevocationRefs";
	public static final String XADES_SIGANDREFSTIMESTAMP_ELEMENT                                = "SigAndRefsTimeStamp";
	public static final String XADES_REFSONLYTIMESTAMP_ELEMENT                                  = "RefsOnlyTimeStamp";
	/**
	 * This value serves as an attribute name, not an element: addDataObjectFormats puts an
	 * ObjectReference attribute on each DataObjectFormat using this constant.
	 */
	public static final String XADES_OBJECTREFERENCE_ELEMENT                                    = "ObjectReference";

	// Atributos
	public static final String XADES_ATTRIBUTE_ENCODING       = "Encoding";
	/**
	 * Attribute names. XADES_ATTRIBUTE_ENCODING is different: addDataObjectFormats writes it as a
	 * child element named Encoding inside DataObjectFormat, right after MimeType.
	 */
	public static final String XADES_ATTRIBUTE_URI            = "URI";
	public static final String XADES_ATTRIBUTE_TARGET         = "Target";
	public static final String XADES_ATTRIBUTE_ID             = "Id";
	public static final String XADES_ATTRIBUTE_OBJECTREFERENCE = "ObjectReference";

	/**
	 * Prefixes completed with the signature index: for index 2 they give signatureValue-2 and
	 * signedProperties-2. Both timestamps include the signature value through the URI
	 * #signatureValue-2, so that Include only points at the SignatureValue when that element
	 * carries an Id built the same way.
	 */
	public static final String XADES_ATTRIBUTE_SIGNATUREVALUEID    = "signatureValue-";
	public static final String XADES_ATTRIBUTE_SIGNEDPROPERTIESID  = "signedProperties-";

	/**
	 * Id bases completed as base + "-Signature-" + index. For index 0 they give
	 * CARefs-Signature-0, RevRefs-Signature-0, CertValues-Signature-0, RevValues-Signature-0,
	 * signatureTS-Signature-0 and sigAndRefsTS-Signature-0. timestampSigAndRefs rebuilds its
	 * Include URIs from these same constants, so an Id and the reference to it change together.
	 */
	public static final String COMPLETE_CERTIFICATE_REFS_ID        = "CARefs";
	public static final String COMPLETE_REVOCATION_REFS_ID         = "RevRefs";
	public static final String CERTIFICATE_VALUES_ID               = "CertValues";
	public static final String ATTIBUTE_CERT_REFS_ID               = "AttCertRefs";
	public static final String ATTIBUTE_REV_REFS_ID                = "AttRevRefs";
	public static final String REVOCATION_VALUES_ID                = "RevValues";
	public static final String SIGNATURE_TIMESTAMP_ID              = "signatureTS";
	public static final String SIGANDREFS_TIMESTAMP_ID             = "sigAndRefsTS";

	/**
	 * Commitment type URIs formed by appending a fragment name to URI_XADES. The two
	 * getCommitmentTypeId methods map them to the codes 1 to 6 in the order listed here, so
	 * reordering these lines does not change the codes but adding one needs both methods updated.
	 */
	public static final String COMMITMENTTYPEID_PROOF_OF_ORIGIN    = URI_XADES + "ProofOfOrigin";
	public static final String COMMITMENTTYPEID_PROOF_OF_RECEIPT   = URI_XADES + "ProofOfReceipt";
	public static final String COMMITMENTTYPEID_PROOF_OF_DELIVERY  = URI_XADES + "ProofOfDelivery";
	public static final String COMMITMENTTYPEID_PROOF_OF_SENDER    = URI_XADES + "ProofOfSender";
	public static final String COMMITMENTTYPEID_PROOF_OF_APPROVAL  = URI_XADES + "ProofOfApproval";
	public static final String COMMITMENTTYPEID_PROOF_OF_CREATION  = URI_XADES + "ProofOfCreation";

	/**
	 * Prefix of every XAdES element this class writes: in the StringBuilder text, in the QNames
	 * for the canonicalizer and in StaxManager calls. It is only assigned here, and the xmlns
	 * declarations built in addXadesBes bind this same field, so the prefix and its declaration
	 * stay consistent.
	 */
	private String xadesPrefix = "etsi";
	/**
	 * Id of SignedProperties, rebuilt from the signature index by buildSignedFormats and
	 * applySubformatsCore. buildSignedFormats passes it to addXadesBes, which writes it as the Id
	 * attribute on both channels.
	 */
	private String signedPropertiesId;
	/**
	 * Id expected on the SignatureValue element. It must be set before any timestamp is made,
	 * because createSignatureTimestamp and timestampSigAndRefs turn it into their first Include
	 * URI; applySubformatsCore sets it right after reading the signature value.
	 */
	private String signatureValueId;
	/**
	 * Digest method URI for every CertDigest and DigestAlgAndValue. addCert turns it into a digest
	 * identifier through XMLDSigUtils.getDigestID, while createDigestAlgAndValue writes it
	 * verbatim as the Algorithm attribute.
	 */
	private String digestAlgorithm = XMLDSIG_DIGEST_ALGORITHM_SHA1;

	/**
	 * Id and URI prefixes. certPathId serves both the fragment URIs in CompleteCertificateRefs and
	 * the Ids of EncapsulatedX509Certificate, and crlIdPrefix and ocspId do the same for
	 * revocation refs and values. With equal index and counter, a reference such as
	 * #CertPath-Signature-0-1 therefore names the certificate value whose Id is
	 * CertPath-Signature-0-1.
	 */
	private String certPathId = "CertPath";
	private String certRoleIdPrefix = "CertRole";
	private String crlIdPrefix    = "CRL";
	private String ocspId         = "OCSP";

	/**
	 * Reader and writer of the document being edited. Every unsigned-property builder writes
	 * through it, and the byte arrays it returns are the success signal they test: a result longer
	 * than one byte counts as success.
	 */
	private StaxManager            staxManager;
	/**
	 * Set by ensureQualifyingProperties and read by closeQualifyingProperties, which decides from
	 * it whether ds:Object and QualifyingProperties were opened in this pass and must be closed as
	 * well. The two calls have to stay paired within one applySubformatsCore run, with no other
	 * call to ensureQualifyingProperties in between.
	 */
	private boolean                qualifyingPropertiesPresent = false;

	/**
	 * Algorithm URI handed to StaxCanonicalizerFactory when the canonicalizer is created. Only the
	 * two-argument constructor replaces this default.
	 */
	private String                 canonicalizationAlgorithm  = ALGO_ID_C14N_OMIT_COMMENTS;
	/**
	 * Receives a copy of each SignedProperties event as it is written to text. addXadesBes sets
	 * its public flags c14nSubTree and writeToBuffer before the first event, so those flags must
	 * be reset there if the event order changes.
	 */
	private C14n                   canonicalizer              = null;
	/**
	 * Target of the canonicalizer's output, read back by getCanonicalizedSignedProperties.
	 */
	private ByteArrayOutputStream  canonicalizedBuffer        = null;

	private boolean                canonicalizing        = false;
	/**
	 * Token and time of the last SignatureTimeStamp. createXadesTimestamp stores them only when
	 * addValidationData is true, which holds for createSignatureTimestamp and not for
	 * timestampSigAndRefs; both stay null until such a timestamp has been created.
	 */
	protected Date signatureTimeStampDate;
	protected byte[] signatureTimeStampToken;
	/**
	 * Output path kept for getDestinationPath; setDestinationPath also passes it on to the
	 * StaxManager.
	 */
	private String destinationPath = null;
	/**
	 * When true, addObjectReferences writes empty text into each matched ds:Object instead of the
	 * content of its file, and no file is opened or deleted.
	 */
	private boolean isDigest = false;


	/**
	 * Constructor: Crea un XadesToolbox para firmar XAdES
	 */
	public XadesToolboxStax_V122(String path) throws Exception, Throwable
	{
		// Any failure while building the StaxManager is logged and rethrown as the same object.
		// canonicalizer and canonicalizedBuffer stay null in this constructor, so
		// getCanonicalizedSignedProperties returns null for such an instance.
		try
		{
			// The document is loaded from the file at path; all three loading constructors pass
			// the same second argument to StaxManager.
			staxManager = new StaxManager(path, 1);
		}
		catch (final Exception ex)
		{
			log.error("[XadesToolboxStax_V122] constructor");
			throw ex;
		}
		catch (final Throwable th)
		{
			log.error("[XadesToolboxStax_V122] constructor");
			throw th;
		}
	}


	/**
	 * Constructor: Crea un XadesToolbox para firmar XAdES
	 */
	public XadesToolboxStax_V122(byte[] bytes) throws Exception, Throwable
	{
		try
		{
			// Same as the path constructor, with the document taken from an in-memory byte array.
			staxManager = new StaxManager(bytes, 1);
		}
		catch (final Exception ex)
		{
			log.error("[XadesToolboxStax_V122] constructor");
			throw ex;
		}
		catch (final Throwable th)
		{
			log.error("[XadesToolboxStax_V122] constructor");
			throw th;
		}
	}


	/**
	 * Constructor: Crea un XadesToolbox para firmar XAdES
	 */
	public XadesToolboxStax_V122(InputStream stream) throws Exception, Throwable
	{
		try
		{
			// Same again, with the document read from the given stream.
			staxManager = new StaxManager(stream, 1);
		}
		catch (final Exception ex)
		{
			log.error("[XadesToolboxStax_V122] constructor");
			throw ex;
		}
		catch (final Throwable th)
		{
			log.error("[XadesToolboxStax_V122] constructor");
			throw th;
		}
	}


	/**
	 * Constructor: Crea un XadesToolbox para validar formato XAdES
	 *
	 * @param staxManager Parámetro de entrada  staxManager
	 * @param canonicalizationAlgorithm Parámetro de entrada  canonicalizationAlgorithm
	 */
	public XadesToolboxStax_V122 (StaxManager staxManager, String canonicalizationAlgorithm) throws Exception, Throwable
	{
		try
		{
			// The StaxManager is stored by reference, so edits made through this object act on the
			// caller's instance and are visible through it.
			this.staxManager              = staxManager;
			this.canonicalizationAlgorithm = canonicalizationAlgorithm;
			// The buffer has to exist before the factory call, because the canonicalizer is
			// created writing into it.
			this.canonicalizedBuffer = new ByteArrayOutputStream();
			// The only place canonicalizer is created; without it the applySignedFormats path
			// cannot run on this instance.
			this.canonicalizer = StaxCanonicalizerFactory.getCanonicalizer(this.canonicalizationAlgorithm, this.canonicalizedBuffer);
		}
		catch (final Exception ex)
		{
			log.error("[XadesToolboxStax_V122] constructor");
			throw ex;
		}
		catch (final Throwable th)
		{
			log.error("[XadesToolboxStax_V122] constructor");
			throw th;
		}
	}


    /*
     * (non-Javadoc)
     *
     * @see com.valnomex.esigna.crypto.signature.xades.XadesToolboxStaxInt#getCanonicalizedSignedProperties()
     */
    @Override
    public byte[] getCanonicalizedSignedProperties()
    {
        // The buffer exists only on instances made by the two-argument constructor; otherwise the
        // result is null. Read it after applySignedFormats, because the canonical bytes are
        // produced while SignedProperties is being built.
        if (this.canonicalizedBuffer != null)
        {
            return this.canonicalizedBuffer.toByteArray();
        }

        return null;
    }


	public void addSignatureID( int index)
	{

	}

	@Override
	public void setIsDigest(boolean isDigest)
	{
		// Read by addObjectReferences: with true, each matched ds:Object receives empty text and
		// no file is opened or deleted.
		this.isDigest= isDigest;
	}

	// Getters and Setters

	/*
	 * (non-Javadoc)
	 *
	 * @see com.valnomex.esigna.crypto.signature.xades.XadesToolboxStaxInt#getStaxManager()
	 */
	@Override
	public StaxManager getStaxManager()
	{
		// Exposes the StaxManager so callers can reach the document this object edits, including
		// after applySubformats has closed its reader.
		return this.staxManager;
	}

	public byte[] getCanonicalizeSignatureValue()
	{
		return null;
	}


	/** Incorpora información opcional de firma conforme una determinada especificación
	 * @param target identifica el elemento firmado al que pertenece una firma específica.
	 * Contiene una referencia en formato URI
	 * @param dataObjectFormats List of data object format in format DataObjectFormat
	 */
	@Override
	public String applySignedFormats(ESign sign,
			String target,
			int signatureIndex,
			String[] uriCerts,
			DataObjectFormatDefinition[] dataObjectFormats,
			boolean addXmlnsAttributes,
			boolean asString,
			String[][] namespaceArray) throws Exception
	{
		// Delegates to buildSignedFormats with no production place and no signer role.
		return buildSignedFormats(sign, target,signatureIndex, uriCerts, null, null, dataObjectFormats, addXmlnsAttributes,  asString, namespaceArray);
	}

	/**
	 * @param target identifica el elemento firmado al que pertenece una firma especifica.
	 * Contiene una referencia en formato URI
	 * @param spProductionPlaceXML lugar de produccion de la firma
	 * @param dataObjectFormats List of data object format in format DataObjectFormat
	 */
	@Override
	public String applySignedFormats(ESign sign,
			String target,
			int signatureIndex,
			String[] uriCerts,
			SignatureProductionPlaceDefinition spProductionPlaceXML,
			DataObjectFormatDefinition[] dataObjectFormats,
			boolean addXmlnsAttributes,
			boolean asString,
			String[][] namespaceArray) throws Exception
	{
		// Delegates to buildSignedFormats with a production place and no signer role.
		return buildSignedFormats(sign, target, signatureIndex,  uriCerts, spProductionPlaceXML, null, dataObjectFormats, addXmlnsAttributes,  asString, namespaceArray);
	}

	/**
    *  Incorpora información opcional de firma conforme una determinada especificación
    * @param target Identifica el elemento firmado al que pertenece una firma especifica.
    * Contiene una referencia en formato URI
    * @param spProductionPlaceXML Identificacion del lugar donde se ha realizado la firma electronica
    * @param signerRole rol del firmante
    * @param dataObjectFormats List of data object format in format DataObjectFormat
    */
	@Override
	public String applySignedFormats(ESign sign,
			String target,
			int signatureIndex,
			String[] uriCerts,
			SignatureProductionPlaceDefinition spProductionPlaceXML,
			SignerRoleDefinition signerRole,
			DataObjectFormatDefinition[] dataObjectFormats,
			boolean addXmlnsAttributes,
			boolean asString,
			String[][] namespaceArray) throws Exception
	{
		// Delegates to buildSignedFormats with every optional signed property the interface
		// offers.
		return buildSignedFormats(sign, target,signatureIndex, uriCerts,  spProductionPlaceXML, signerRole,  dataObjectFormats, addXmlnsAttributes,  asString, namespaceArray);
	}

	private String buildSignedFormats(ESign sign,
			String target,
			int signatureIndex,
			String[] uriCerts,
			SignatureProductionPlaceDefinition spProductionPlaceXML,
			SignerRoleDefinition signerRoleXML,
			DataObjectFormatDefinition[] dataObjectFormats,
			boolean addXmlnsAttributes,
			boolean asString,
			String[][] namespaceArray) throws Exception
	{
		// The base subformat decides the layout: ES lets addXadesBes write everything, while
		// ES-EPES uses addXadesBes only to open the wrappers and adds the properties itself, so
		// that SignaturePolicyIdentifier sits between SigningCertificate and
		// SignatureProductionPlace. While the text goes to a StringBuilder, the same events reach
		// canonicalizer, which yields the canonical SignedProperties. Any failure, an unknown
		// subformat included, is wrapped in an exception labelled applySignedFormats.
		X509Certificate[] signingCertificateChain = null;
		StringBuilder sb = null;


		try
		{
			// Only the signing certificate is referenced, so SigningCertificate holds exactly one
			// Cert; uriCerts must therefore be null or of length 1, or addSigningCertificates
			// throws.
			signingCertificateChain = new X509Certificate[] {sign.signingCertificate};
			// Ids are rebuilt from signatureIndex on every call; index 1 gives signatureValue-1
			// and signedProperties-1.
			signatureValueId = XADES_ATTRIBUTE_SIGNATUREVALUEID+signatureIndex;
			signedPropertiesId = XADES_ATTRIBUTE_SIGNEDPROPERTIESID+signatureIndex;



			// A null or empty subformat falls to the final else and is rejected. The branch choice
			// below tests getSignatureSubformatBase, not the full subformat string.
			if (sign.getSignatureSubformat() != null && !sign.getSignatureSubformat().equals(""))
			{
				if (sign.getSignatureSubformatBase().equals("ES"))
				{
					sb = new StringBuilder();

					// With addProperties true, addXadesBes writes SigningTime, SigningCertificate,
					// production place and signer role, closes SignedSignatureProperties and adds
					// SignedDataObjectProperties from the commitment info and the data object
					// formats.
					addXadesBes(target,
							this.signedPropertiesId,
							sign.getSigningTime(),
							signingCertificateChain,
							uriCerts,
							spProductionPlaceXML,
							signerRoleXML,
							sign.getCommitmentInfo(),
							dataObjectFormats,
							addXmlnsAttributes,
							true,
							sb,
							namespaceArray);
				}
				else if (sign.getSignatureSubformatBase().equals("ES-EPES"))
				{
					try
					{
						sb =  new StringBuilder();

						// With addProperties false and null commitments and formats, addXadesBes
						// only opens QualifyingProperties, SignedProperties and
						// SignedSignatureProperties; the properties are added below in schema
						// order.
						addXadesBes(target,
								this.signedPropertiesId,
								sign.getSigningTime(),
								signingCertificateChain,
								uriCerts,
								spProductionPlaceXML,
								signerRoleXML,
								null,
								null,
								addXmlnsAttributes,
								false,
								sb,
								namespaceArray);

						// SigningTime is optional here; with no time the element is left out.
						if (sign.getSigningTime() != null)
						{
							addSigningTime(sign.getSigningTime(), sb);
						}

						// Throws when uriCerts does not match the one-certificate chain.
						addSigningCertificates(signingCertificateChain, uriCerts, sb);

						// Identificador de la politica
						SignaturePolicyIdentifierDefinition policyIdentifierString = sign.getSignaturePolicyIdentifier();

						// A null policy definition is only logged, and no
						// SignaturePolicyIdentifier element is written.
						addSignaturePolicyIdentifier(sb, policyIdentifierString);

						// Identificador del lugar de firma
						if (spProductionPlaceXML != null)
						{
							addSignatureProductionPlace(spProductionPlaceXML.getCity(),
									spProductionPlaceXML.getStateOrProvince(),
									spProductionPlaceXML.getPostalCode(),
									spProductionPlaceXML.getCountryName(),
									sb);
						}

						// Rol del firmante
						if (signerRoleXML != null)
						{
							addSignerRole(signerRoleXML,  sb);
						}
						// SignedSignatureProperties is closed here on both channels before
						// SignedDataObjectProperties, which is its sibling and not its child;
						// addXadesBes left it open because addProperties was false.
						canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, "SignedSignatureProperties", xadesPrefix),  xadesPrefix, null, null, (String) null, null);
						XmlStreamUtils.createEndElement(xadesPrefix,"SignedSignatureProperties",sb);

						// Commitment indications and data object formats are written here; when
						// both are null nothing is added.
						addSignedDataObjectProperties( sign.getCommitmentInfo(), dataObjectFormats, sb);
					}
					catch (Exception ex)
					{
						log.error("[applyXadesEpes] Error al aplicar subformato EPES.", ex);
						throw (new Exception("[applyXadesEpes] Error al aplicar subformato EPES.", ex));
					}
				}
				else
				{
					// Any other base subformat stops the build before SignedProperties is closed,
					// so no partial text is returned.
					log.error("[XadesToolboxStax] - applySignedFormats, Error subformato "
							+ sign.getSignatureSubformat() + " no reconocido.");
					throw new Exception("[XadesToolboxStax] - applySignedFormats, Error subformato "
							+ sign.getSignatureSubformat() + " no reconocido.");
				}
			}
			else
			{
				log.error("[XadesToolboxStax] - applySignedFormats, Error subformato "
						+ sign.getSignatureSubformat() + " no reconocido.");

				throw new Exception("[XadesToolboxStax] - applySignedFormats, Error subformato "
						+ sign.getSignatureSubformat() + " no reconocido.");
			}

			try
			{
			    // Cerrar SignedProperties y QualifyingProperties
			    canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, "SignedProperties", xadesPrefix), xadesPrefix, null, null, (String) null, null);
			    // The SignedProperties end event given to the canonicalizer just above ends the
			    // canonical subtree. QualifyingProperties is closed only in the text, because its
			    // start tag was never given to the canonicalizer.
			    XmlStreamUtils.createEndElement(xadesPrefix, "SignedProperties", sb);

			    XmlStreamUtils.createEndElement(xadesPrefix, "QualifyingProperties", sb);
			}
			catch (Exception ex)
			{
				log.error("Error en closeSignedFormat", ex);
				throw (new Exception("Error en closeSignedFormat", ex));
			}

			String signedFormat = null;

			// With asString the text is encoded to DEFAULT_ENCODING bytes and decoded again; text
			// made only of characters that encoding can represent comes back unchanged, so both
			// branches then return the same string.
			if (asString == true)
			{
				signedFormat = new String(sb.toString().getBytes(XmlStreamUtils.DEFAULT_ENCODING), XmlStreamUtils.DEFAULT_ENCODING);
			}
			else
			{
				signedFormat = sb.toString();
			}

			return signedFormat;
		}
		catch (Exception e)
		{
			// Errors from every step, the inner labelled ones included, are wrapped once more
			// under this message, so the original cause sits deeper in the chain.
			log.error("Error en applySignedFormats", e);
			throw (new Exception("Error en applySignedFormats", e));
		}
	}


	/**
	 * Opens QualifyingProperties with a Target attribute, SignedProperties with the given Id and
	 * SignedSignatureProperties. The QualifyingProperties start tag goes only to sb; from
	 * SignedProperties on, each event goes to the canonicalizer and to sb. With addProperties true
	 * it also fills and closes SignedSignatureProperties and appends SignedDataObjectProperties;
	 * with false, the caller adds the content and closes it.
	 */
	private void addXadesBes( String target,
			String signedPropertiesId,
			Date signingTime,
			X509Certificate[] certChain,
			String[] uriCerts,
			SignatureProductionPlaceDefinition spProductionPlaceXML,
			SignerRoleDefinition signerRoleXML,
			CommitmentTypeIndicationDefinitionInt[] commitmentTypeIndication,
			DataObjectFormatDefinition[] dataObjectFormats,
			boolean addXmlnsAttributes,
			boolean addProperties,
			StringBuilder sb,
			String[][] namespaceArray) throws Exception
	{
		String[][] attributeArray = null;

		try
		{
			// A single attribute row, filled first with Target and later reused for the
			// SignedProperties Id.
			attributeArray = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];

			attributeArray[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_TARGET, null, null, target);

			// Only the XAdES namespace is declared on QualifyingProperties, and only on request;
			// the ds namespace is not declared in the text at this point.
			if (addXmlnsAttributes)
			{
				String[][] xmlnsArray = new String[1][XmlStreamUtils.XMLNS_FIELD_SIZE];
				xmlnsArray[0] = XmlStreamUtils.getXmlns(this.xadesPrefix,URI_XADES);

				XmlStreamUtils.createStartElement(xadesPrefix,XADES_QUALIFYINGPROPERTIES_ELEMENT, xmlnsArray, attributeArray, sb);
			}
			else
			{
				XmlStreamUtils.createStartElement(xadesPrefix,XADES_QUALIFYINGPROPERTIES_ELEMENT,null, attributeArray, sb);
			}

			// The same row now carries the SignedProperties Id and no longer the Target.
			attributeArray[0] = XmlStreamUtils.getAttribute(null,XADES_ATTRIBUTE_ID,null,null,signedPropertiesId);

			// Both flags are set before the first canonical event. c14nSubTree is cleared again
			// right after the SignedProperties start, so it is true for that one event only.
			this.canonicalizer.c14nSubTree = true;
			this.canonicalizer.writeToBuffer = true;


			String allNS[][] = null;

			// Extra declarations from the caller are appended after ds and the XAdES namespace: a
			// single caller row gives a three-row array ordered ds, XAdES, caller row.
			if (namespaceArray != null && namespaceArray.length > 0)
			{
				allNS = new String[namespaceArray.length + 2][XmlStreamUtils.XMLNS_FIELD_SIZE];
				allNS[0] = XmlStreamUtils.getXmlns("ds",XMLDSIG_NS);
				allNS[1] = XmlStreamUtils.getXmlns(this.xadesPrefix, URI_XADES);
				System.arraycopy(namespaceArray, 0, allNS, 2, namespaceArray.length);
			}

			// Default declarations for the canonical SignedProperties when namespaceArray is null
			// or empty.
			String signedPropsNS[][] = new String[2][XmlStreamUtils.XMLNS_FIELD_SIZE];
			signedPropsNS[0] = XmlStreamUtils.getXmlns("ds",XMLDSIG_NS);
			signedPropsNS[1] = XmlStreamUtils.getXmlns(this.xadesPrefix, URI_XADES);


			// The canonicalizer receives namespace declarations on SignedProperties, while the
			// text version of the element gets none. The canonical form therefore carries ds, the
			// XAdES prefix and any caller rows as if inherited from ancestors, and namespaceArray
			// is the way to add further inherited declarations.
			this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, "SignedProperties", xadesPrefix), xadesPrefix, (allNS != null) ? allNS : signedPropsNS, attributeArray, (String) null, null);
			XmlStreamUtils.createStartElement(xadesPrefix,XADES_SIGNEDPROPERTIES_ELEMENT, null, attributeArray, sb);


			this.canonicalizer.c14nSubTree = false;

			// SignedSignatureProperties is opened on both channels in either mode; it is closed
			// below only when addProperties is true.
			this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
			XmlStreamUtils.createStartElement(xadesPrefix,XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, null, null, sb);

			if (addProperties)
			{
				// Anadir SigningTime
				if (signingTime != null)
				{
					// SigningTime comes first, then SigningCertificate, then the optional place
					// and role. This is the order of the ES-EPES branch without the policy
					// identifier.
					addSigningTime(signingTime, sb);
				}

				// Referencia a certificados
				addSigningCertificates(certChain, uriCerts, sb);

				// Anadimos los ProductionPlace opcionales
				if (spProductionPlaceXML != null)
				{
					addSignatureProductionPlace(spProductionPlaceXML.getCity(),
							spProductionPlaceXML.getStateOrProvince(),
							spProductionPlaceXML.getPostalCode(),
							spProductionPlaceXML.getCountryName(),
							sb);
				}

				// SignerRole opcional
				if (signerRoleXML != null)
				{
					addSignerRole(signerRoleXML,  sb);
				}

				// Cerrar SIGNEDSIGNATUREPROPERTIES
				canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);

				XmlStreamUtils.createEndElement(xadesPrefix,XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT,sb);

				// SignedDataObjectProperties is written only after SignedSignatureProperties is
				// closed, since the two are siblings.
				addSignedDataObjectProperties( commitmentTypeIndication, dataObjectFormats, sb);
			}


		}
		catch (Exception ex)
		{
			log.error("Error en applyXadesBES", ex);
			throw (new Exception ("Error en applyXadesBES", ex));
		}
	}


	/**
	 * @param dateObject fecha de firma
	 * @param sb buffer de salida
	 * @throws Exception
	 */
	private void addSigningTime(Date dateObject, StringBuilder sb) throws Exception
	{
		SimpleDateFormat sdf = null;
		String dateTmp = null;


		try
		{
			// SigningTime is sent to both channels as start, text and end; the text reaches the
			// canonicalizer as a CHARACTERS event carrying the same string that goes into sb.
			canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNINGTIME_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
			XmlStreamUtils.createStartElement(xadesPrefix,XADES_SIGNINGTIME_ELEMENT,null, null, sb);
			// The Z pattern gives the offset with no colon, for example +0100, and the date is
			// formatted in the JVM default time zone.
			sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

			dateTmp = sdf.format(dateObject);
			// Inserts a colon before the last two characters to get the xsd:dateTime offset form:
			// a value ending in +0100 becomes one ending in +01:00, and -0530 becomes -05:30.
			dateTmp = dateTmp.substring(0, (dateTmp.length() - 2)) + ":" + dateTmp.substring(dateTmp.length() - 2);

			canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_SIGNINGTIME_ELEMENT, xadesPrefix), xadesPrefix, null, null, dateTmp, null);
			XmlStreamUtils.createTextCharacters(dateTmp, XmlStreamUtils.DEFAULT_ENCODING,sb);

			canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNINGTIME_ELEMENT, xadesPrefix), xadesPrefix, null, null, dateTmp, null);
			XmlStreamUtils.createEndElement(xadesPrefix,XADES_SIGNINGTIME_ELEMENT,sb);
		}
		catch (Exception e)
		{
			log.error("Error en addSigningTime", e);
			throw (new Exception("Error en addSigningTime", e));
		}
	}


	/**
	 * @param certChain certificados de firma a referencia
	 * @param uriCerts URIs de los certificados, o null
	 * @param sb buffer de salida
	 * @throws Exception
	 */
	private void addSigningCertificates( X509Certificate[] certChain, String[] uriCerts, StringBuilder sb ) throws Exception
	{
		try
		{
			// Precondition: a non-null chain, and uriCerts either null or exactly as long as the
			// chain. A chain of one with two URIs throws; uriCerts null gives Cert elements
			// without a URI attribute.
			if (certChain == null || (uriCerts != null && certChain != null && certChain.length != uriCerts.length))
			{
				log.error("[addSigningCertificate] Error al anadir los certificados en SignedProperties.");
				throw (new Exception("[addSigningCertificate] Error al anadir los certificados en SignedProperties."));
			}

			canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNINGCERTIFICATE_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
			XmlStreamUtils.createStartElement(xadesPrefix,XADES_SIGNINGCERTIFICATE_ELEMENT,null, null, sb);

			// Cert elements follow the chain order, and each certificate takes the URI at the same
			// index.
			for (int i = 0; i < certChain.length; i++) {
				X509Certificate cert = certChain[i];
				String refUri = (uriCerts != null) ? uriCerts[i] : null;
				addCert(cert, refUri, sb);
			}


			// Cerrar SigningCertificate
			canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNINGCERTIFICATE_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
			XmlStreamUtils.createEndElement(xadesPrefix,XADES_SIGNINGCERTIFICATE_ELEMENT,sb);
		}
		catch (Exception e)
		{
			log.error("Error en addSigningCertificate", e);
			throw (new Exception("Error en addSigningCertificate", e));
		}
	}


	/**
	 * Anade un elemento Cert con el resumen y el emisor/numero de serie del certificado.
	 *
	 * @param cert certificado a referenciar
	 * @param refUri URI del certificado, o null
	 * @param sb buffer de salida
	 * @throws Exception
	 */
	private void addCert(X509Certificate cert, String refUri, StringBuilder sb) throws Exception
	{
		String[][] attrArray = null;

		try
		{
			// The URI attribute is added only for a non-null refUri; otherwise attrArray stays
			// null and Cert carries no attributes.
			if (refUri != null)
			{
				attrArray = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
				attrArray[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_URI, null, null, refUri);
			}

			canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNINGCERTIDTYPE_ELEMENT, xadesPrefix), xadesPrefix, null, attrArray, (String) null, null);
			XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNINGCERTIDTYPE_ELEMENT, null, attrArray, sb);

			canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNINGCERTDIGEST_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
			XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNINGCERTDIGEST_ELEMENT, null, null, sb);

			// CertDigest holds the digest of the certificate's DER encoding, built by
			// DigestDefinition from the identifier that XMLDSigUtils derives from digestAlgorithm,
			// and written as ds:DigestMethod followed by ds:DigestValue.
			addDigestAlgAndValue(DigestDefinition.getInstance(XMLDSigUtils.getDigestID(this.digestAlgorithm), cert.getEncoded()), sb);

			canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNINGCERTDIGEST_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
			XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNINGCERTDIGEST_ELEMENT, sb);

			canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNINGISSUERSERIAL_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
			XmlStreamUtils.createStartElement(xadesPrefix, XADES_SIGNINGISSUERSERIAL_ELEMENT, null, null, sb);

			// IssuerSerial holds ds:X509IssuerName in RFC 2253 form and ds:X509SerialNumber in
			// decimal, written by addX509IssuerSerial on both channels.
			addX509IssuerSerial(cert, sb);

			canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNINGISSUERSERIAL_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
			XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNINGISSUERSERIAL_ELEMENT, sb);

			canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNINGCERTIDTYPE_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
			XmlStreamUtils.createEndElement(xadesPrefix, XADES_SIGNINGCERTIDTYPE_ELEMENT, sb);
		}
		catch (Exception e)
		{
			log.error("Error en addCert", e);
			throw new Exception("Error en addCert", e);
		}
	}


	/**
	 * @param city el nombre de la ciudad
	 * @param stateOrProvince el nombre de la provincia o region
	 * @param postalCode el codigo postal de referencia
	 * @param countryName el nombre del pais
	 * @param sb buffer de salida de la informacion XML
	 * @throws Exception
	 */
	private void addSignatureProductionPlace(String city, String stateOrProvince, String postalCode, String countryName, StringBuilder sb) throws Exception
	{
		String nodeValue = null;

		try
		{
			// The wrapper is written only when at least one field is non-null and non-empty, so
			// four empty strings produce nothing. Each child passes the same test, so a place
			// holding only a country gives SignatureProductionPlace containing just CountryName.
			if ((city != null && !city.equals(""))
					|| (stateOrProvince != null && !stateOrProvince.equals(""))
					|| (postalCode != null && !postalCode.equals(""))
					|| (countryName != null && !countryName.equals("")))
			{
				canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT, xadesPrefix), xadesPrefix, null, null, nodeValue, null);
				XmlStreamUtils.createStartElement(xadesPrefix,XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT, null, null, sb);

				if (city != null && !city.equals(""))
				{
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_CITY_ELEMENT, xadesPrefix), xadesPrefix, null, null, nodeValue, null);
					XmlStreamUtils.createStartElement(xadesPrefix,XADES_CITY_ELEMENT, null, null, sb);
					// The order City, StateOrProvince, PostalCode, CountryName is set by the
					// sequence of these blocks and must stay so to keep the schema order.
					nodeValue = city;
					canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_CITY_ELEMENT, xadesPrefix), xadesPrefix, null, null, nodeValue, null);
					XmlStreamUtils.createTextCharacters(nodeValue, XmlStreamUtils.DEFAULT_ENCODING,sb);

					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_CITY_ELEMENT, xadesPrefix), xadesPrefix, null, null, nodeValue, null);
					XmlStreamUtils.createEndElement(xadesPrefix,XADES_CITY_ELEMENT,sb);
				}

				if (stateOrProvince != null && !stateOrProvince.equals(""))
				{
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_STATEORPROVINCE_ELEMENT, xadesPrefix), xadesPrefix, null, null, nodeValue, null);
					XmlStreamUtils.createStartElement(xadesPrefix,XADES_STATEORPROVINCE_ELEMENT, null, null, sb);
					nodeValue = stateOrProvince;
					canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_STATEORPROVINCE_ELEMENT, xadesPrefix), xadesPrefix, null, null, nodeValue, null);
					XmlStreamUtils.createTextCharacters(nodeValue, XmlStreamUtils.DEFAULT_ENCODING,sb);

					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_STATEORPROVINCE_ELEMENT, xadesPrefix), xadesPrefix, null, null, nodeValue, null);
					XmlStreamUtils.createEndElement(xadesPrefix,XADES_STATEORPROVINCE_ELEMENT,sb);
				}

				if (postalCode != null && !postalCode.equals(""))
				{
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_POSTALCODE_ELEMENT, xadesPrefix), xadesPrefix, null, null, nodeValue, null);
					XmlStreamUtils.createStartElement(xadesPrefix,XADES_POSTALCODE_ELEMENT, null, null, sb);
					nodeValue = postalCode;
					canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_POSTALCODE_ELEMENT, xadesPrefix), xadesPrefix, null, null, nodeValue, null);
					XmlStreamUtils.createTextCharacters(nodeValue, XmlStreamUtils.DEFAULT_ENCODING,sb);

					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_POSTALCODE_ELEMENT, xadesPrefix), xadesPrefix, null, null, nodeValue, null);
					XmlStreamUtils.createEndElement(xadesPrefix,XADES_POSTALCODE_ELEMENT,sb);
				}

				if (countryName != null && !countryName.equals(""))
				{
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_COUNTRYNAME_ELEMENT, xadesPrefix), xadesPrefix, null, null, nodeValue, null);
					XmlStreamUtils.createStartElement(xadesPrefix,XADES_COUNTRYNAME_ELEMENT, null, null, sb);
					nodeValue = countryName;
					canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_COUNTRYNAME_ELEMENT, xadesPrefix), xadesPrefix, null, null, nodeValue, null);
					XmlStreamUtils.createTextCharacters(nodeValue, XmlStreamUtils.DEFAULT_ENCODING,sb);

					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_COUNTRYNAME_ELEMENT, xadesPrefix), xadesPrefix, null, null, nodeValue, null);
					XmlStreamUtils.createEndElement(xadesPrefix,XADES_COUNTRYNAME_ELEMENT,sb);
				}

				canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT, xadesPrefix), xadesPrefix, null, null, nodeValue, null);
				XmlStreamUtils.createEndElement(xadesPrefix,XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT,sb);
			}
		}
		catch (Exception e)
		{
			log.error("Error en addSignerRole", e);
			throw new Exception("Error en addSignerRole", e);
		}
	}


	/**
	 * @param signerRole roles atribuidos y certificados del firmante
	 * @param sb buffer de salida
	 * @throws Exception
	 */
	private void addSignerRole( SignerRoleDefinition signerRole, StringBuilder sb) throws Exception
	{
		List claimedRoles = null;
		List claimedRolesDomTreeList = null;
		List certifiedRoles = null;

		try
		{
			if (signerRole != null)
			{
				claimedRoles = signerRole.getClaimedRoles();
				claimedRolesDomTreeList = signerRole.getClaimedRolesDomTreeList();
				certifiedRoles = signerRole.getCertifiedRoles();

				// SignerRole is written only if some list has entries; a role object whose three
				// lists are null or empty adds nothing.
				if ((claimedRoles != null && claimedRoles.size() > 0)
						|| (certifiedRoles != null && certifiedRoles.size() > 0)
						|| (claimedRolesDomTreeList != null && claimedRolesDomTreeList.size() > 0))
				{
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNERROLE_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);

					XmlStreamUtils.createStartElement(xadesPrefix,XADES_SIGNERROLE_ELEMENT, null, null, sb);

					// ClaimedRoles comes before CertifiedRoles, and each helper checks its own
					// lists again, writing nothing when they are empty.
					addClaimedRoles(claimedRoles, claimedRolesDomTreeList, sb);
					addCertifiedRoles(certifiedRoles, sb);

					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNERROLE_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
					XmlStreamUtils.createEndElement(xadesPrefix,XADES_SIGNERROLE_ELEMENT,sb);

				}
			}
		}
		catch (Exception e)
		{
			log.error("Error en addSignerRole", e);
			throw new Exception("Error en addSignerRole", e);
		}
	}


	/**
	 * @param qualifierList lista de calificadores de politica en texto
	 * @param domElementList lista de calificadores de politica en representacion DOM
	 * @param sb buffer de salida
	 * @throws Exception
	 */
	private void addSigPolicyQualifiers( List qualifierList, List domElementList, StringBuilder sb) throws Exception
	{

		String nodeValue = null;

		try
		{
			// Writes only the SigPolicyQualifier children; the caller opens and closes
			// SigPolicyQualifiers. Text qualifiers come first, then DOM ones.
			if ((qualifierList != null && qualifierList.size() > 0) || (domElementList != null && domElementList.size() > 0))
			{

				if(qualifierList != null)
				{
					for (int i = 0; i < qualifierList.size(); i++)
					{
						canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGPOLICYQUALIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, nodeValue, null);
						XmlStreamUtils.createStartElement(xadesPrefix,XADES_SIGPOLICYQUALIFIER_ELEMENT, null, null, sb);

						// Text entries must be Strings; any other type fails the cast and aborts
						// the whole build.
						nodeValue = (String)qualifierList.get(i);
						canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_SIGPOLICYQUALIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, nodeValue, null);
						XmlStreamUtils.createTextCharacters(nodeValue, XmlStreamUtils.DEFAULT_ENCODING,sb);

						canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGPOLICYQUALIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, nodeValue, null);
						XmlStreamUtils.createEndElement(xadesPrefix,XADES_SIGPOLICYQUALIFIER_ELEMENT,sb);
					}
				}
				if(domElementList != null)
				{
					for (int i = 0; i < domElementList.size(); i++)
					{
						canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGPOLICYQUALIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, nodeValue, null);
						XmlStreamUtils.createStartElement(xadesPrefix,XADES_SIGPOLICYQUALIFIER_ELEMENT, null, null, sb);

						// DOM entries must be org.w3c.dom.Document objects. The canonicalizer
						// receives the whole tree, while XmlStreamUtils writes it into sb between
						// the qualifier tags.
						Document element = (Document)domElementList.get(i);

						canonicalizer.accept(element);
						XmlStreamUtils.createElementsFromDomTree(element, false, sb);

						canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGPOLICYQUALIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, nodeValue, null);
						XmlStreamUtils.createEndElement(xadesPrefix,XADES_SIGPOLICYQUALIFIER_ELEMENT,sb);
					}
				}
			}
		}
		catch (Exception e)
		{
			log.error("Error en addSigPolicyQualifier", e);
			throw new Exception("Error en addSigPolicyQualifier", e);
		}
	}


	/**
	 * @param claimedRoles Roles atribuidos
	 * @param claimedRolesDOM Roles atribuidos en representacion DOM
	 * @param sb buffer de salida
	 * @throws Exception
	 */
	private void addClaimedRoles(List claimedRoles, List claimedRolesDOM, StringBuilder sb) throws Exception
	{
		String nodeValue = null;

		try
		{
			// ClaimedRoles is written when either list has entries. String roles become text
			// content and DOM roles become nested markup, in that order.
			if ((claimedRoles != null && claimedRoles.size() > 0) || (claimedRolesDOM != null && claimedRolesDOM.size() > 0))
			{
				canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_CLAIMEDROLES_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);

				XmlStreamUtils.createStartElement(xadesPrefix,XADES_CLAIMEDROLES_ELEMENT, null, null, sb);

				if(claimedRoles != null)
				{
					for (int i = 0; i < claimedRoles.size(); i++)
					{
						canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_CLAIMEDROLE_ELEMENT, xadesPrefix), xadesPrefix, null, null, nodeValue, null);
						XmlStreamUtils.createStartElement(xadesPrefix,XADES_CLAIMEDROLE_ELEMENT, null, null, sb);

						// Each string entry is cast to String and written as the text of its own
						// ClaimedRole.
						nodeValue = (String)claimedRoles.get(i);
						canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_CLAIMEDROLE_ELEMENT, xadesPrefix), xadesPrefix, null, null, nodeValue, null);
						XmlStreamUtils.createTextCharacters(nodeValue, XmlStreamUtils.DEFAULT_ENCODING,sb);

						canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_CLAIMEDROLE_ELEMENT, xadesPrefix), xadesPrefix, null, null, nodeValue, null);
						XmlStreamUtils.createEndElement(xadesPrefix,XADES_CLAIMEDROLE_ELEMENT,sb);
					}
				}


				if(claimedRolesDOM != null)
				{
					for (int i = 0; i < claimedRolesDOM.size(); i++)
					{
						canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_CLAIMEDROLE_ELEMENT, xadesPrefix), xadesPrefix, null, null, nodeValue, null);
						XmlStreamUtils.createStartElement(xadesPrefix,XADES_CLAIMEDROLE_ELEMENT, null, null, sb);

						// Each DOM entry must be a Document; its tree goes to the canonicalizer
						// and is written into sb inside ClaimedRole.
						Document element = (Document)claimedRolesDOM.get(i);

						canonicalizer.accept(element);
						XmlStreamUtils.createElementsFromDomTree(element, false,sb);

						canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_CLAIMEDROLE_ELEMENT, xadesPrefix), xadesPrefix, null, null, nodeValue, null);
						XmlStreamUtils.createEndElement(xadesPrefix,XADES_CLAIMEDROLE_ELEMENT,sb);
					}
				}

				canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_CLAIMEDROLES_ELEMENT, xadesPrefix), xadesPrefix, null, null, nodeValue, null);
				XmlStreamUtils.createEndElement(xadesPrefix,XADES_CLAIMEDROLES_ELEMENT,sb);
			}
		}
		catch (Exception e)
		{
			log.error("Error en addClaimedRoles", e);
			throw new Exception("Error en addClaimedRoles", e);
		}
	}


	/**
	 * @param certifiedRoles roles certificados
	 * @param sb buffer de salida
	 * @throws Exception
	 */
	private void addCertifiedRoles(List certifiedRoles, StringBuilder sb) throws Exception
	{
		try
		{
			if (certifiedRoles != null && certifiedRoles.size() > 0)
			{
				canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_CERTIFIEDROLES_ELEMENT, xadesPrefix),xadesPrefix, null, null, (String) null, null);
				XmlStreamUtils.createStartElement(xadesPrefix,XADES_CERTIFIEDROLES_ELEMENT, null, null, sb);

				for (int i = 0; i < certifiedRoles.size(); i++)
				{
					String[][] attrArray = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
					// Ids are 1-based: the first role gets CertRole-1, the second CertRole-2, so
					// they do not line up with the 0-based loop index.
					attrArray[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID,null, null, this.certRoleIdPrefix + '-' + String.valueOf(i + 1));
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_CERTIFIEDROLE_ELEMENT, xadesPrefix),xadesPrefix, null, attrArray, (String) null, null);
					XmlStreamUtils.createStartElement(xadesPrefix,XADES_CERTIFIEDROLE_ELEMENT, null, attrArray, sb);

					// Entries must be EncapsulatedX509CertificateDefinition objects; the string
					// from getX509CertificateValue becomes the element text unchanged.
					String certifiedRole = ((CertificateValuesDefinition.EncapsulatedX509CertificateDefinition)certifiedRoles.get(i)).getX509CertificateValue();
					canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_CERTIFIEDROLE_ELEMENT, xadesPrefix),xadesPrefix, null, null, certifiedRole, null);
					XmlStreamUtils.createTextCharacters(certifiedRole, XmlStreamUtils.DEFAULT_ENCODING,sb);

					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_CERTIFIEDROLE_ELEMENT, xadesPrefix),xadesPrefix, null, null, (String) null, null);
					XmlStreamUtils.createEndElement(xadesPrefix,XADES_CERTIFIEDROLE_ELEMENT,sb);
				}

				canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_CERTIFIEDROLES_ELEMENT, xadesPrefix),xadesPrefix, null, null, (String) null, null);
				XmlStreamUtils.createEndElement(xadesPrefix,XADES_CERTIFIEDROLES_ELEMENT,sb);
			}
		}
		catch (Exception e)
		{
			log.error("Error en addCertifiedRoles", e);
			throw new Exception("Error en addCertifiedRoles", e);
		}
	}


	/**
	 * @param sb buffer de salida
	 * @param spid identificador de la politica de firma
	 * @throws Exception
	 */
	private void addSignaturePolicyIdentifier ( StringBuilder sb, SignaturePolicyIdentifierDefinition spid) throws Exception
	{
		String nodeValue = null;

		try
		{
			// Si no se han definido atributos de politica error y salir.
			if (spid == null)
			{
				// A null definition is only logged; the method returns without writing or
				// canonicalizing anything, so the output has no SignaturePolicyIdentifier.
				log.error("[addSignaturePolicyIdentifier] No se han definido atributos de politica.");
				return;
			}

			// Escribir atributos de politica en el buffer de salida.
			canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null,	null, new QName(URI_XADES, XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
			XmlStreamUtils.createStartElement(xadesPrefix,XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT, null, null, sb);

			// Politica implicita
			if (spid.getSignaturePolicyImplied() == false)
			{
				// Explicit policy: SignaturePolicyId holds SigPolicyId (Identifier, Description
				// and optional DocumentationReferences), then SigPolicyHash, then optional
				// SigPolicyQualifiers.
				canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null,	null, new QName(URI_XADES, XADES_SIGNATUREPOLICYID_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
				XmlStreamUtils.createStartElement(xadesPrefix,XADES_SIGNATUREPOLICYID_ELEMENT, null, null, sb);

				// SigPolicyId

				// id de la politica de firma
				canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGPOLICYID_ELEMENT, xadesPrefix),
						xadesPrefix, null, null, (String) null, null);

				XmlStreamUtils.createStartElement(xadesPrefix,XADES_SIGPOLICYID_ELEMENT, null, null, sb);


				canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_IDENTIFIER_ELEMENT, xadesPrefix),
						xadesPrefix, null, null, (String) null, null);
				XmlStreamUtils.createStartElement(xadesPrefix,XADES_IDENTIFIER_ELEMENT, null, null, sb);

				// Identifier and Description are read from the SigPolicyId of the definition and
				// are written without any emptiness check.
				nodeValue = spid.getSignaturePolicyId().getSigPolicyId().getIdentifier();
				canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null,
						new QName(URI_XADES, XADES_IDENTIFIER_ELEMENT, xadesPrefix),
						xadesPrefix, null, null, nodeValue, null);
				XmlStreamUtils.createTextCharacters(nodeValue, XmlStreamUtils.DEFAULT_ENCODING,sb);

				canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_IDENTIFIER_ELEMENT, xadesPrefix),
						xadesPrefix, null, null, nodeValue, null);
				XmlStreamUtils.createEndElement(xadesPrefix,XADES_IDENTIFIER_ELEMENT,sb);

				canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_DESCRIPTION_ELEMENT, xadesPrefix),
						xadesPrefix, null, null, nodeValue, null);
				XmlStreamUtils.createStartElement(xadesPrefix,XADES_DESCRIPTION_ELEMENT, null, null, sb);

				nodeValue = spid.getSignaturePolicyId().getSigPolicyId().getDescription();
				canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null,
						new QName(URI_XADES, XADES_DESCRIPTION_ELEMENT, xadesPrefix),
						xadesPrefix, null, null, nodeValue, null);
				// The Description text alone is written with ISO8859_1_ENCODING; every other text
				// written to sb in this class uses DEFAULT_ENCODING.
				XmlStreamUtils.createTextCharacters(nodeValue, XmlStreamUtils.ISO8859_1_ENCODING,sb);

				canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_DESCRIPTION_ELEMENT, xadesPrefix),
						xadesPrefix, null, null, nodeValue, null);
				XmlStreamUtils.createEndElement(xadesPrefix,XADES_DESCRIPTION_ELEMENT,sb);

				// referencia a la documentacion de apoyo a la politica de firma
				if (spid.getSignaturePolicyId().getSigPolicyId().getDocumentationReferencesSize() > 0)
				{
					// DocumentationReferences is written only when there is at least one
					// reference; addDocumentationReferences then adds one DocumentationReference
					// per array entry.
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, nodeValue, null);

					XmlStreamUtils.createStartElement(xadesPrefix,XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, null, null, sb);

					// Puede haber varias referencias. Anadir todas.
					addDocumentationReferences(spid.getSignaturePolicyId().getSigPolicyId().getDocumentationReferencesListAsArray(), sb);

					// Cerrar DocumentationReferences
					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, nodeValue, null);
					XmlStreamUtils.createEndElement(xadesPrefix,XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT,sb);
				}

				// Cerrar SigPolicyId
				canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGPOLICYID_ELEMENT, xadesPrefix),
						xadesPrefix, null, null, nodeValue, null);
				XmlStreamUtils.createEndElement(xadesPrefix,XADES_SIGPOLICYID_ELEMENT,sb);



				canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGPOLICYHASH_ELEMENT, xadesPrefix),
						xadesPrefix, null, null, nodeValue, null);
				XmlStreamUtils.createStartElement(xadesPrefix,XADES_SIGPOLICYHASH_ELEMENT, null, null, sb);

				// When isResolve() is true, resolve() runs first, and only then is the hash taken
				// from getSigPolicyHash.
				if (spid.isResolve() == true)
				{
					spid.resolve();
				}

				// SigPolicyHash reuses addDigestAlgAndValue, so it holds ds:DigestMethod with the
				// algorithm of the definition and ds:DigestValue with its stored value; no digest
				// is computed here.
				addDigestAlgAndValue(spid.getSignaturePolicyId().getSigPolicyHash(), sb);

				// Cerrar SigPolicyHash
				canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGPOLICYHASH_ELEMENT, xadesPrefix),
						xadesPrefix, null, null, nodeValue, null);

				XmlStreamUtils.createEndElement(xadesPrefix,XADES_SIGPOLICYHASH_ELEMENT,sb);


				//SIGPOLICYQUALIFIERS
				SigPolicyQualifiersDefinition sigPolicyQualifiers = spid.getSignaturePolicyId().getSigPolicyQualifiers();

				try
				{
					// SigPolicyQualifiers is written only when the qualifier definition exists and
					// one of its two lists has entries.
					if (sigPolicyQualifiers != null)
					{
						// Atributos calificadores de la politica.
						List qualifierList = sigPolicyQualifiers.getSigPolicyQualifiers();
						List domElementList = sigPolicyQualifiers.getSigPolicyQualifiersDomTreeList();


						if ((qualifierList != null && qualifierList.size() > 0) || (domElementList != null && domElementList.size() > 0))
						{
							canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGPOLICYQUALIFIERS_ELEMENT, xadesPrefix),
									xadesPrefix, null, null, (String) null, null);
							XmlStreamUtils.createStartElement(xadesPrefix,XADES_SIGPOLICYQUALIFIERS_ELEMENT, null, null, sb);

							addSigPolicyQualifiers(qualifierList, domElementList, sb);

							// Cerrar SigPolicyQualifiers
							canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGPOLICYQUALIFIERS_ELEMENT, xadesPrefix),
									xadesPrefix, null, null, (String) null, null);
							XmlStreamUtils.createEndElement(xadesPrefix,XADES_SIGPOLICYQUALIFIERS_ELEMENT,sb);
						}
					}
				}
				catch (Exception e)
				{
					log.error("Error en addSignerRole", e);
					throw new Exception("Error en addSignerRole", e);
				}

				// Cerrar SignaturePolicyId
				canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNATUREPOLICYID_ELEMENT, xadesPrefix),
						xadesPrefix, null, null, nodeValue, null);
				XmlStreamUtils.createEndElement(xadesPrefix,XADES_SIGNATUREPOLICYID_ELEMENT,sb);
			}
			else
			{
				// Politica de firma implicita
				canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNATUREPOLICYIMPLIED_ELEMENT, xadesPrefix),
						xadesPrefix, null, null, (String) null, null);
				// Implied policy: an empty SignaturePolicyImplied takes the place of
				// SignaturePolicyId.
				XmlStreamUtils.createStartElement(xadesPrefix,XADES_SIGNATUREPOLICYIMPLIED_ELEMENT, null, null, sb);

				canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNATUREPOLICYIMPLIED_ELEMENT, xadesPrefix),
						xadesPrefix, null, null, (String) null, null);

				XmlStreamUtils.createEndElement(xadesPrefix,XADES_SIGNATUREPOLICYIMPLIED_ELEMENT,sb);
			}

			// Cerrar Signature Policy Identifier
			canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT, xadesPrefix),
					xadesPrefix, null, null, nodeValue, null);
			// SignaturePolicyIdentifier is closed on both channels, in the explicit and the
			// implied case alike.
			XmlStreamUtils.createEndElement(xadesPrefix,XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT,sb);
		}
		catch (Exception e)
		{
			log.error("Error en addSignaturePolicyIdentifier", e);
			throw new Exception("Error en addSignaturePolicyIdentifier", e);
		}
	}


	/**
	 * Writes SignedDataObjectProperties with every DataObjectFormat first and the
	 * CommitmentTypeIndication entries after them. It returns with no output only when both arrays
	 * are null; two empty arrays still give an empty SignedDataObjectProperties element.
	 */
	private void addSignedDataObjectProperties( CommitmentTypeIndicationDefinitionInt[] commitmentTypeIndication, DataObjectFormatDefinition[] dataObjectFormats, StringBuilder sb) throws Exception
	{
		try
		{
			// Si no se ha definido alguna propiedad, salir.
			if (dataObjectFormats == null && commitmentTypeIndication == null)
			{
				return;
			}

			canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNEDDATAOBJECTPROPERTIES_ELEMENT, xadesPrefix),
					xadesPrefix, null, null, (String) null, null);

			XmlStreamUtils.createStartElement(xadesPrefix,XADES_SIGNEDDATAOBJECTPROPERTIES_ELEMENT, null, null,sb);

			// DataObjectFormat
			if (dataObjectFormats != null)
			{
				addDataObjectFormats( dataObjectFormats, sb);
			}

			if (commitmentTypeIndication != null)
			{
				addCommitmentTypeIndications(commitmentTypeIndication, sb);
			}

			canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNEDDATAOBJECTPROPERTIES_ELEMENT, xadesPrefix),
					xadesPrefix, null, null, (String) null, null);

			XmlStreamUtils.createEndElement(xadesPrefix,XADES_SIGNEDDATAOBJECTPROPERTIES_ELEMENT,sb);
		}
		catch (Exception ex)
		{
			log.error("[addSignedDataObjectProperties] Error a\u00ef\u00bf\u00bdadiendo elemento SignedDataObjectProperties.",ex);
			throw (new Exception("[addSignedDataObjectProperties] Error a\u00ef\u00bf\u00bdadiendo elemento SignedDataObjectProperties.",ex));
		}
	}


	/**
	 * @param dataObjectFormats formatos de los objetos firmados
	 * @param sb buffer de salida
	 * @throws Exception
	 */
	private void addDataObjectFormats(DataObjectFormatDefinition[] dataObjectFormats, StringBuilder sb) throws Exception
	{
		String nodeValue = null;
		DataObjectFormatDefinition dataObjectFormat = null;

		try
		{
			if (dataObjectFormats != null)
			{
				for(int index = 0; index < dataObjectFormats.length; index++)
				{
					dataObjectFormat = dataObjectFormats[index];

					// A fresh attribute row for each format, so no attribute carries over from the
					// previous one.
					String[][] attrArray = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];

					// A format with no ObjectReference is skipped entirely and only noted at debug
					// level; the others produce a DataObjectFormat whose ObjectReference attribute
					// holds that value.
					if (dataObjectFormat.getObjectReference() != null && !dataObjectFormat.getObjectReference().equals(""))
					{
						attrArray[0] = XmlStreamUtils.getAttribute(null, XADES_OBJECTREFERENCE_ELEMENT, null, null, dataObjectFormat.getObjectReference());

						canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_DATAOBJECTFORMAT_ELEMENT, xadesPrefix),
								xadesPrefix, null, attrArray, nodeValue, null);
						XmlStreamUtils.createStartElement(xadesPrefix,XADES_DATAOBJECTFORMAT_ELEMENT, null, attrArray,sb);

						if (dataObjectFormat.getDescription() != null && !dataObjectFormat.getDescription().equals(""))
						{
							canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES,XADES_DESCRIPTION_ELEMENT, xadesPrefix),
									xadesPrefix, null, null, nodeValue, null);
							XmlStreamUtils.createStartElement(xadesPrefix,XADES_DESCRIPTION_ELEMENT, null, null, sb);

							nodeValue = dataObjectFormat.getDescription();
							canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES,XADES_DESCRIPTION_ELEMENT, xadesPrefix),
									xadesPrefix, null, null, nodeValue, null);
							XmlStreamUtils.createTextCharacters(nodeValue, XmlStreamUtils.DEFAULT_ENCODING, sb);

							canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES,XADES_DESCRIPTION_ELEMENT, xadesPrefix),
									xadesPrefix, null, null, nodeValue, null);
							XmlStreamUtils.createEndElement(xadesPrefix,XADES_DESCRIPTION_ELEMENT,sb);

						}

						// Children appear in the order Description, ObjectIdentifier, MimeType,
						// Encoding, each only when present and, for strings, non-empty.
						if (dataObjectFormat.getObjectIdentifier() != null)
						{
							addObjectIdentifier(dataObjectFormat.getObjectIdentifier(),  sb);
						}

						if (dataObjectFormat.getMimeType() != null && !dataObjectFormat.getMimeType().equals(""))
						{
							canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES,XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT, xadesPrefix),
									xadesPrefix, null, null, nodeValue, null);
							XmlStreamUtils.createStartElement(xadesPrefix,XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT, null, null, sb);

							nodeValue = dataObjectFormat.getMimeType();
							canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES,XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT, xadesPrefix),
									xadesPrefix, null, null, nodeValue, null);
							XmlStreamUtils.createTextCharacters(nodeValue, XmlStreamUtils.DEFAULT_ENCODING, sb);

							canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES,XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT, xadesPrefix),
									xadesPrefix, null, null, nodeValue, null);
							XmlStreamUtils.createEndElement(xadesPrefix,XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT,sb);
						}

						// Encoding is written as a child element after MimeType, using the
						// attribute-name constant as its local name.
						if (dataObjectFormat.getEncoding() != null && !dataObjectFormat.getEncoding().equals(""))
						{
							canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES,XADES_ATTRIBUTE_ENCODING, xadesPrefix),
									xadesPrefix, null, null, nodeValue, null);
							XmlStreamUtils.createStartElement(xadesPrefix,XADES_ATTRIBUTE_ENCODING, null, null, sb);

							nodeValue = dataObjectFormat.getEncoding();
							canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES,XADES_ATTRIBUTE_ENCODING, xadesPrefix),
									xadesPrefix, null, null, nodeValue, null);
							XmlStreamUtils.createTextCharacters(nodeValue, XmlStreamUtils.DEFAULT_ENCODING, sb);

							canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES,XADES_ATTRIBUTE_ENCODING, xadesPrefix),
									xadesPrefix, null, null, nodeValue, null);
							XmlStreamUtils.createEndElement(xadesPrefix,XADES_ATTRIBUTE_ENCODING, sb);

						}

						canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_DATAOBJECTFORMAT_ELEMENT, xadesPrefix),
								xadesPrefix, null, null, nodeValue, null);
						XmlStreamUtils.createEndElement(xadesPrefix,XADES_DATAOBJECTFORMAT_ELEMENT,sb);

					}
					else
					{
						if (log.isDebugEnabled())
						{
							log.debug("[addDataObjectFormat] Error a\u00ef\u00bf\u00bdadiendo dataObjectFormat, no hay referencia a objeto.");
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			log.error("[addDataObjectFormat] Error a\u00ef\u00bf\u00bdadiendo elemento DataObjectFormat.", ex);
			throw (new Exception("[addDataObjectFormat] Error a\u00ef\u00bf\u00bdadiendo elemento DataObjectFormat.", ex));
		}
	}


	/**
	 * @param objectIdentifier Identificador de objeto
	 * @param sb buffer de salida
	 * @throws Exception
	 */
	private void addObjectIdentifier(ObjectIdentifierDefinition objectIdentifier, StringBuilder sb) throws Exception
	{
		try
		{
			// ObjectIdentifier is written only with a non-empty Identifier; Description and
			// DocumentationReferences are optional children after it.
			if (objectIdentifier != null && objectIdentifier.getIdentifier() != null && !objectIdentifier.getIdentifier().equals(""))
			{

				canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_OBJECTIDENTIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
				XmlStreamUtils.createStartElement(xadesPrefix,XADES_OBJECTIDENTIFIER_ELEMENT, null, null, sb);

				canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
				XmlStreamUtils.createStartElement(xadesPrefix,XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT, null, null, sb);

				canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, objectIdentifier.getIdentifier(), null);
				XmlStreamUtils.createTextCharacters(objectIdentifier.getIdentifier(), XmlStreamUtils.DEFAULT_ENCODING, sb);
				canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
				XmlStreamUtils.createEndElement(xadesPrefix,XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT, sb);

				if (objectIdentifier.getDescription() != null && !objectIdentifier.getDescription().equals(""))
				{
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
					XmlStreamUtils.createStartElement(xadesPrefix,XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT, null, null, sb);

					canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT, xadesPrefix), xadesPrefix, null, null, objectIdentifier.getDescription(), null);
					XmlStreamUtils.createTextCharacters(objectIdentifier.getDescription(), XmlStreamUtils.DEFAULT_ENCODING, sb);

					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
					XmlStreamUtils.createEndElement(xadesPrefix,XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT, sb);
				}

				// References are read one by one through getDocumentationReferenceElement, whereas
				// the policy path passes an array to addDocumentationReferences.
				if (objectIdentifier.getDocumentationReferencesSize() > 0)
				{
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
					XmlStreamUtils.createStartElement(xadesPrefix,XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, null, null, sb);

					// Puede haber varias referencias. Anadir todas.
					for (int index = 0; index < objectIdentifier.getDocumentationReferencesSize(); index++)
					{
						canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
						XmlStreamUtils.createStartElement(xadesPrefix,XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, null, null, sb);

						canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, xadesPrefix), xadesPrefix, null, null, objectIdentifier.getDocumentationReferenceElement(index), null);
						XmlStreamUtils.createTextCharacters(objectIdentifier.getDocumentationReferenceElement(index), XmlStreamUtils.DEFAULT_ENCODING, sb);
						canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
						XmlStreamUtils.createEndElement(xadesPrefix,XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, sb);

					}

					// Cerrar DocumentationReferences
					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
					XmlStreamUtils.createEndElement(xadesPrefix,XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT,sb);
				}

				canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_OBJECTIDENTIFIER_ELEMENT, xadesPrefix), xadesPrefix, null, null, (String) null, null);
				XmlStreamUtils.createEndElement(xadesPrefix,XADES_OBJECTIDENTIFIER_ELEMENT,sb);
			}
		}
		catch (Exception ex)
		{
			log.error("[addObjectIdentifier] Error a\u00ef\u00bf\u00bdadiendo elemento ObjectIdentifier.", ex);
			throw (new Exception("[addObjectIdentifier] Error a\u00ef\u00bf\u00bdadiendo elemento ObjectIdentifier.", ex));
		}
	}


	/**
	 * @param m_commitmentTypeIndication indicaciones de compromiso a anadir
	 * @param sb buffer de salida
	 * @throws Exception
	 */
	private void addCommitmentTypeIndications( CommitmentTypeIndicationDefinitionInt[] m_commitmentTypeIndication, StringBuilder sb) throws Exception
	{
		CommitmentTypeIndicationDefinition commitmentTypeIndication;
		String nodeValue = null;

		try
		{
			if (m_commitmentTypeIndication != null)
			{
				for(int index = 0; index < m_commitmentTypeIndication.length; index++)
				{
					// Each entry must be a CommitmentTypeIndicationDefinition, the concrete class;
					// any other implementation of the interface fails the cast and the build
					// stops.
					commitmentTypeIndication = (CommitmentTypeIndicationDefinition)m_commitmentTypeIndication[index];

					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_COMMITMENTTYPEINDICATION_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, nodeValue, null);
					XmlStreamUtils.createStartElement(xadesPrefix,XADES_COMMITMENTTYPEINDICATION_ELEMENT, null, null, sb);

					// CommitmentTypeId
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_COMMITMENTTYPEID_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, nodeValue, null);
					XmlStreamUtils.createStartElement(xadesPrefix,XADES_COMMITMENTTYPEID_ELEMENT, null, null, sb);

					// A missing CommitmentTypeId throws after CommitmentTypeIndication and
					// CommitmentTypeId have been opened; the exception aborts the whole
					// SignedProperties build, so the partial text is never returned.
					if (m_commitmentTypeIndication[index].getCommitmentTypeId() == null)
					{
						log.error("El elemento anadiendo el elemento CommitmentTypeId es obligatorio.");
						throw (new Exception("El elemento anadiendo el elemento CommitmentTypeId es obligatorio."));
					}


					//************************************************************
					//commitmentTypeId (OBLIGATORIO)
					//commitmentTypeId.identifier (OBLIGATORIO)
					//************************************************************


					// Identifier
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_IDENTIFIER_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, nodeValue, null);
					XmlStreamUtils.createStartElement(xadesPrefix,XADES_IDENTIFIER_ELEMENT, null, null, sb);

					nodeValue = commitmentTypeIndication.getCommitmentTypeId().getIdentifier();
					canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_IDENTIFIER_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, nodeValue, null);
					XmlStreamUtils.createTextCharacters(nodeValue, XmlStreamUtils.DEFAULT_ENCODING, sb);

					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_IDENTIFIER_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, nodeValue, null);
					XmlStreamUtils.createEndElement(xadesPrefix,XADES_IDENTIFIER_ELEMENT, sb);

					//commitmentTypeId.description (OPCIONAL)
					if (commitmentTypeIndication.getCommitmentTypeId().getDescription() != null
							&& !commitmentTypeIndication.getCommitmentTypeId().getDescription().equals(""))
					{
						canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_COMMITMENT_DESCRIPTION_ELEMENT, xadesPrefix),
								xadesPrefix, null, null, nodeValue, null);
						XmlStreamUtils.createStartElement(xadesPrefix,XADES_COMMITMENT_DESCRIPTION_ELEMENT, null, null, sb);

						nodeValue = commitmentTypeIndication.getCommitmentTypeId().getDescription();
						canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_COMMITMENT_DESCRIPTION_ELEMENT, xadesPrefix),
								xadesPrefix, null, null, nodeValue, null);
						XmlStreamUtils.createTextCharacters(nodeValue, XmlStreamUtils.DEFAULT_ENCODING, sb);

						canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_COMMITMENT_DESCRIPTION_ELEMENT, xadesPrefix),
								xadesPrefix, null, null, nodeValue, null);
						XmlStreamUtils.createEndElement(xadesPrefix,XADES_COMMITMENT_DESCRIPTION_ELEMENT, sb);
					}

					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_COMMITMENTTYPEID_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, nodeValue, null);
					XmlStreamUtils.createEndElement(xadesPrefix,XADES_COMMITMENTTYPEID_ELEMENT, sb);

					//***************************************************************
					//AllSignedDataObjects (OPCIONAL)
					//***************************************************************
					if (commitmentTypeIndication.isAllSignedDataObjects())
					{
						// AllSignedDataObjects is an empty element added only when the flag is
						// set.
						canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_ALLSIGNEDDATAOBJECTS_ELEMENT, xadesPrefix),
								xadesPrefix, null, null, nodeValue, null);
						XmlStreamUtils.createStartElement(xadesPrefix,XADES_ALLSIGNEDDATAOBJECTS_ELEMENT, null, null, sb);

						canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_ALLSIGNEDDATAOBJECTS_ELEMENT, xadesPrefix),
								xadesPrefix, null, null, nodeValue, null);
						XmlStreamUtils.createEndElement(xadesPrefix,XADES_ALLSIGNEDDATAOBJECTS_ELEMENT, sb);
					}

					// CommitmentTypeQualifiers is written for every indication, and stays empty
					// when there are zero qualifiers.
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_COMMITMENTTYPEQUALIFIERS_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, nodeValue, null);
					XmlStreamUtils.createStartElement(xadesPrefix,XADES_COMMITMENTTYPEQUALIFIERS_ELEMENT, null, null, sb);

					for(int z = 0; z < m_commitmentTypeIndication[index].getCommitmentTypeQualifiersSize(); z++)
					{

						canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_COMMITMENTTYPEQUALIFIER_ELEMENT, xadesPrefix),
								xadesPrefix, null, null, nodeValue, null);
						XmlStreamUtils.createStartElement(xadesPrefix,XADES_COMMITMENTTYPEQUALIFIER_ELEMENT, null, null, sb);

						// Qualifiers are read by index, as strings, through the interface methods
						// rather than the cast object.
						nodeValue = m_commitmentTypeIndication[index].getCommitmentTypeQualifier(z);
						canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_COMMITMENTTYPEQUALIFIER_ELEMENT, xadesPrefix),
								xadesPrefix, null, null, nodeValue, null);
						XmlStreamUtils.createTextCharacters(nodeValue, XmlStreamUtils.DEFAULT_ENCODING, sb);

						canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_COMMITMENTTYPEQUALIFIER_ELEMENT, xadesPrefix),
								xadesPrefix, null, null, nodeValue, null);
						XmlStreamUtils.createEndElement(xadesPrefix,XADES_COMMITMENTTYPEQUALIFIER_ELEMENT, sb);

					}

					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_COMMITMENTTYPEQUALIFIERS_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, nodeValue, null);
					XmlStreamUtils.createEndElement(xadesPrefix,XADES_COMMITMENTTYPEQUALIFIERS_ELEMENT, sb);

					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_COMMITMENTTYPEINDICATION_ELEMENT, xadesPrefix),
							xadesPrefix, null, null, nodeValue, null);
					XmlStreamUtils.createEndElement(xadesPrefix,XADES_COMMITMENTTYPEINDICATION_ELEMENT, sb);

				}

			}

		}
		catch (Exception ex)
		{
			log.error("[addCommitmentTypeIndication] Error al anadir elemento CommitmentTypeIndication.", ex);
			throw (new Exception("[addCommitmentTypeIndication] Error al anadir elemento CommitmentTypeIndication.", ex));
		}
	}

	/**
	 * Maps the codes 1 to 6 to the commitment URIs in constant order; any other code, such as 0 or
	 * 7, throws. getCommitmentTypeId(3) returns the ProofOfDelivery URI, and the String overload
	 * maps it back to 3.
	 */
	public static String getCommitmentTypeId(int commitmentId) throws Exception
	{
		String commitmentTypeId = null;
		switch (commitmentId)
		{
		case 1:
			commitmentTypeId = COMMITMENTTYPEID_PROOF_OF_ORIGIN;
			break;

		case 2:
			commitmentTypeId = COMMITMENTTYPEID_PROOF_OF_RECEIPT;
			break;

		case 3:
			commitmentTypeId = COMMITMENTTYPEID_PROOF_OF_DELIVERY;
			break;

		case 4:
			commitmentTypeId = COMMITMENTTYPEID_PROOF_OF_SENDER;
			break;

		case 5:
			commitmentTypeId = COMMITMENTTYPEID_PROOF_OF_APPROVAL;
			break;

		case 6:
			commitmentTypeId = COMMITMENTTYPEID_PROOF_OF_CREATION;
			break;

		default:
			throw (new Exception("[addCommitmentTypeIndication], Error en el tipo commitmentTypeId."));
		}

		return commitmentTypeId;
	}

	/**
	 * Reverse mapping by exact string comparison. Null and unknown URIs give 0, a code the int
	 * overload rejects, so 0 means no match.
	 */
	public static int getCommitmentTypeId (String commitmentTypeId)
	{
		int commitmentTypeIdInt = 0;

		if (commitmentTypeId != null)
		{
			if (commitmentTypeId.equals(COMMITMENTTYPEID_PROOF_OF_ORIGIN))
			{
				commitmentTypeIdInt = 1;
			}
			else if (commitmentTypeId.equals(COMMITMENTTYPEID_PROOF_OF_RECEIPT))
			{
				commitmentTypeIdInt = 2;
			}
			else if (commitmentTypeId.equals(COMMITMENTTYPEID_PROOF_OF_DELIVERY))
			{
				commitmentTypeIdInt = 3;
			}
			else if (commitmentTypeId.equals(COMMITMENTTYPEID_PROOF_OF_SENDER))
			{
				commitmentTypeIdInt = 4;
			}
			else if (commitmentTypeId.equals(COMMITMENTTYPEID_PROOF_OF_APPROVAL))
			{
				commitmentTypeIdInt = 5;
			}
			else if (commitmentTypeId.equals(COMMITMENTTYPEID_PROOF_OF_CREATION))
			{
				commitmentTypeIdInt = 6;
			}
		}

		return commitmentTypeIdInt;
	}


	//----------------------------------------
	//endSignedFormats
	//----------------------------------------

	@Override
	public void applySubformats(String signatureSubFormat,
			boolean addXmlnsAttributes,
			String signatureUri,
			String signingCertificateUri,
			String csp,
			List certPath,
			List crlList,
			String certsDirectory,
			String signedPropertiesId,
			boolean addObjectReferences,
			Map idMap,
			int signatureIndex) throws Exception
			{
		// Delegates with no original document, URI or MIME type, not detached, no signed validity
		// date and no signing certificate to take out of certPath.
		applySubformatsCore (signatureSubFormat,
				addXmlnsAttributes,
				signatureUri,
				signingCertificateUri,
				csp,
				null,
				null,
				null,
				false,
				null,
				certPath,
				crlList,
				certsDirectory,
				signedPropertiesId,
				addObjectReferences,
				idMap, signatureIndex,false);
			}

	@Override
	public void applySubformats(String signatureSubFormat,
			boolean addXmlnsAttributes,
			String signatureUri,
			String signingCertificateUri,
			String csp,
			byte[] b64OriginalDocument,
			String uri,
			String mimeType,
			List certPath,
			List crlList,
			String certsDirectory,
			String signatureId,
			boolean addObjectReferences,
			Map idMap, int signatureIndex) throws Exception
			{
		// Adds the original document, its URI and its MIME type; still not detached and with no
		// signing certificate.
		applySubformatsCore (signatureSubFormat,
				addXmlnsAttributes,
				signatureUri,
				signingCertificateUri,
				csp,
				b64OriginalDocument,
				uri,
				mimeType,
				false,
				null,
				certPath,
				crlList,
				certsDirectory,
				signatureId,
				addObjectReferences,
				idMap,signatureIndex,false);

			}

	/**
	 * @param signatureSubFormat
	 * @param addXmlnsAttributes
	 * @param signatureUri
	 * @param signingCertificateUri
	 * @param csp
	 * @param originalDocument
	 * @param uri
	 * @param mimeType
	 * @param signingCertificate
	 * @param certPath
	 * @param crlList
	 * @param certsDirectory
	 * @param signatureId
	 * @param addObjectReferences
	 * @param idMap
	 * @throws Exception
	 */
	@Override
	public void applySubformats(String signatureSubFormat,
			boolean addXmlnsAttributes,
			String signatureUri,
			String signingCertificateUri,
			String csp,
			byte[] originalDocument,
			String uri,
			String mimeType,
			X509Certificate signingCertificate,
			List certPath,
			List crlList,
			String certsDirectory,
			String signatureId,
			boolean addObjectReferences,
			Map idMap, int signatureIndex) throws Exception
			{
		// Adds the signing certificate, which applySubformatsCore takes out of certPath for
		// subformats beyond ES-T.
		applySubformatsCore ( signatureSubFormat,
				addXmlnsAttributes,
				signatureUri,
				signingCertificateUri,
				csp,
				originalDocument,
				uri,
				mimeType,
				false,
				signingCertificate,
				certPath,
				crlList,
				certsDirectory,
				signatureId,
				addObjectReferences,
				idMap,signatureIndex,false);
			}

	/**
	 * @param signatureSubFormat
	 * @param addXmlnsAttributes
	 * @param signatureUri
	 * @param signingCertificateUri
	 * @param csp
	 * @param originalDocument
	 * @param uri
	 * @param mimeType
	 * @param detached
	 * @param signingCertificate
	 * @param certPath
	 * @param crlList
	 * @param certsDirectory
	 * @param signatureId
	 * @param addObjectReferences
	 * @param idMap
	 * @throws Exception
	 */
	@Override
	public void applySubformats(String signatureSubFormat,
			boolean addXmlnsAttributes,
			String signatureUri,
			String signingCertificateUri,
			String csp,
			byte[] originalDocument,
			String uri,
			String mimeType,
			boolean detached,
			X509Certificate signingCertificate,
			List certPath,
			List crlList,
			String certsDirectory,
			String signatureId,
			boolean addObjectReferences,
			Map idMap, int signatureIndex) throws Exception
			{
		// Adds the detached flag, which reaches TSPGenerator through createXadesTimestamp.
		applySubformatsCore(signatureSubFormat,
				addXmlnsAttributes,
				signatureUri,
				signingCertificateUri,
				csp,
				originalDocument,
				uri,
				mimeType,
				detached,
				signingCertificate,
				certPath,
				crlList,
				certsDirectory,
				signatureId,
				addObjectReferences,
				idMap,signatureIndex, false);
			}

	@Override
	public void applySubformats(String signatureSubFormat,
			boolean addXmlnsAttributes,
			String signatureUri,
			String signingCertificateUri,
			String csp,
			byte[] originalDocument,
			String uri,
			String mimeType,
			boolean detached,
			X509Certificate signingCertificate,
			List certPath,
			List crlList,
			String certsDirectory,
			String signatureId,
			boolean addObjectReferences,
			Map idMap,int signatureIndex, boolean signedValidityDate) throws Exception
			{
		// Adds signedValidityDate, which makes createXadesTimestamp switch to detached mode and
		// merge validation data from the TSP response into the lists.
		applySubformatsCore(signatureSubFormat,
				addXmlnsAttributes,
				signatureUri,
				signingCertificateUri,
				csp,
				originalDocument,
				uri,
				mimeType,
				detached,
				signingCertificate,
				certPath,
				crlList,
				certsDirectory,
				signatureId,
				addObjectReferences,
				idMap,signatureIndex, signedValidityDate);
			}


	/**
	 * Runs one edit pass over the document: initDocumentEdit, read the signature value, open the
	 * qualifying containers, add the unsigned properties for the subformat, close the containers,
	 * inline object files, then closeDocumentReader. A TSPExecutionException restarts or closes
	 * the writer, depending on the crypto forcesignature property, and is rethrown as it is; any
	 * other exception closes the writer and is wrapped.
	 */
	private void applySubformatsCore(String signatureSubFormat,
			boolean addXmlnsAttributes,
			String signatureUri,
			String signingCertificateUri,
			String csp,
			byte[] originalDocument,
			String uri,
			String mimeType,
			boolean detached,
			X509Certificate signingCertificate,
			List certPath,
			List crlList,
			String certsDirectory,
			String signatureId,
			boolean addObjectReferences,
			Map idMap, int signatureIndex, boolean signedValidityDate) throws Exception
			{
		List crl = null;
		List ocsp = null;


		try
		{
			// Must run before any StaxManager navigation or insertion in this method.
			staxManager.initDocumentEdit();

			// The worker list handed to editTextCharactersNode holds this one SignedInfoWorker.
			SignedInfoWorker worker = new SignedInfoWorker("ds","SignedInfo","SignedInfo",null,null,null);
			ArrayList workList = new ArrayList();
			workList.add(worker);


			// Locates Signature/SignatureValue and returns bytes that become the data timestamped
			// by SignatureTimeStamp and the first part of the XAdES-C concatenation.
			byte[] signValue = staxManager.editTextCharactersNode("Signature","SignatureValue","Id",certsDirectory,signatureId,workList,true,ALGO_ID_C14N_OMIT_COMMENTS,true);


			// Ids are set here because the timestamps built later reference
			// #signatureValue-<index> through this field.
			signatureValueId = XadesToolboxStax_V122.XADES_ATTRIBUTE_SIGNATUREVALUEID+signatureIndex;
			signedPropertiesId = XadesToolboxStax_V122.XADES_ATTRIBUTE_SIGNEDPROPERTIESID+signatureIndex;

			//UPGRADE PROFILE
			if (ESignFormatter.applyPromoteTimestampProfile && addXmlnsAttributes && signatureUri != null && (signatureSubFormat == null || signatureSubFormat.equals("")  || signatureSubFormat.equals("ES") || signatureSubFormat.equals("ES-EPES")))
			{
				// With ESignFormatter.applyPromoteTimestampProfile set, addXmlnsAttributes true
				// and a non-null signatureUri, an empty, ES or ES-EPES request is raised to ES-T,
				// so a SignatureTimeStamp is added.
				signatureSubFormat = "ES-T";
			}


			if (signatureSubFormat != null && !signatureSubFormat.equals(""))
			{
				// Subformats beyond ES-T need revocation data. crlList is split into X509CRL and
				// OCSPResp lists, other objects are logged and dropped, and the signing
				// certificate is taken out of certPath so only the rest of the chain is
				// referenced. crlList and certPath must be non-null for these subformats; for ES,
				// ES-EPES and ES-T the split lists stay null.
				if (!signatureSubFormat.equals("ES-EPES") && !signatureSubFormat.equals("ES") && !signatureSubFormat.equals("ES-T"))
				{
					crl = new ArrayList();
					ocsp = new ArrayList();


					for(Object crlOcsp : crlList)
					{
						//Parsear elemento de revocacion y meterlo en lista apropiada
						if (crlOcsp instanceof X509CRL)
						{
							crl.add(crlOcsp);
						}
						else if (crlOcsp instanceof OCSPResp)
						{
							ocsp.add(crlOcsp);
						}
						else
						{
							log.info("[XadesToolboxStax] Error, solo tratamos informacion de revocacion mediante CRL o respuestas OCSP");
						}
					}

					// Eliminar el certificado de firma de la ruta de certificacion
					// si existe.
					certPath.remove(signingCertificate);
				}


				//-----------------------------------------------------------------------------------------
				//----		GENERACION UNSIGNEDPROPERTIES, UNSIGNEDSIGNATURESPROPERTIES
				this.ensureQualifyingProperties(signatureSubFormat);
				//-----------------------------------------------------------------------------------------

				if (signatureSubFormat.equals("ES-T"))
				{
					// ES-T adds only SignatureTimeStamp; addSignatureTimestamp throws when no
					// token was produced.
					addSignatureTimestamp(signatureUri,
							signingCertificateUri,
							csp,
							originalDocument,
							uri,
							mimeType,
							detached,
							signValue,
							signatureIndex,
							signedValidityDate,
							certPath,
							crl, ocsp);
				}
				else if (signatureSubFormat.equals("ES-C"))
				{
					// ES-C saves certificates and revocation data as files in the directory of the
					// document, the parent of the StaxManager path, and references them by the
					// saved paths.
					applyXadesC(signatureUri,
							signingCertificateUri,
							csp,
							originalDocument,
							uri,
							mimeType,
							detached,
							signValue,
							certPath,
							crl,
							ocsp,
							true,
							new File(this.staxManager.getPath()).getParent(),
							signatureIndex,signedValidityDate);
				}
				else if (signatureSubFormat.equals("ES-XL"))
				{
					// ES-XL, and in the same way ES-X1, ES-X1L, ES-X2L and ES-A below, build one
					// structure: XAdES-C with fragment references, then SigAndRefsTimeStamp,
					// CertificateValues and RevocationValues.
					applyXadesXL(  signatureUri,
							signingCertificateUri,
							csp,
							originalDocument,
							uri,
							mimeType,
							detached,
							signValue,
							certPath,
							crl,
							ocsp,
							null,
							signatureIndex,signedValidityDate);
				}
				else if (signatureSubFormat.equals("ES-X1"))
				{
					applyXadesXL(  signatureUri,
							signingCertificateUri,
							csp,
							originalDocument,
							uri,
							mimeType,
							detached,
							signValue,
							certPath,
							crl,
							ocsp,
							null,signatureIndex,signedValidityDate);
				}
				else if (signatureSubFormat.equals("ES-X2"))
				{
					// ES-X2 builds the XAdES-C structure with a null filePath, so references are #
					// fragments rather than saved files.
					applyXadesC(  signatureUri,
							signingCertificateUri,
							csp,
							originalDocument,
							uri,
							mimeType,
							detached,
							signValue,
							certPath,
							crl,
							ocsp,
							true,
							null,
							signatureIndex,signedValidityDate);
				}
				else if (signatureSubFormat.equals("ES-X1L"))
				{
					applyXadesXL( signatureUri,
							signingCertificateUri,
							csp,
							originalDocument,
							uri,
							mimeType,
							detached,
							signValue,
							certPath,
							crl,
							ocsp,
							null,
							signatureIndex,signedValidityDate);
				}
				else if (signatureSubFormat.equals("ES-X2L"))
				{
					applyXadesXL(  signatureUri,
							signingCertificateUri,
							csp,
							originalDocument,
							uri,
							mimeType,
							detached,
							signValue,
							certPath,
							crl,
							ocsp,
							null,
							signatureIndex,signedValidityDate);
				}
				else if (signatureSubFormat.equals("ES-A"))
				{
					applyXadesXL(  signatureUri,
							signingCertificateUri,
							csp,
							originalDocument,
							uri,
							mimeType,
							detached,
							signValue,
							certPath,
							crl,
							ocsp,
							null,
							signatureIndex,signedValidityDate);
				}
			}

			if (signatureSubFormat != null && !signatureSubFormat.equals(""))
			{
				// Closing mirrors ensureQualifyingProperties. A non-empty subformat that matched
				// no branch above still gets empty UnsignedProperties and
				// UnsignedSignatureProperties opened and closed.
				closeQualifyingProperties(signatureSubFormat);
			}

			// Si hay que anadir referencias a objetos lo haremos ahora
			if (addObjectReferences == true && idMap != null)
			{
				// Object files are inlined after the qualifying properties are closed, and only
				// when requested and idMap is non-null.
				addObjectReferences(idMap);
			}

			// The success path ends the edit by closing the reader; the failure paths below deal
			// with the writer instead.
			staxManager.closeDocumentReader();
		}
		catch (TSPExecutionException e)
		{
			// With crypto forcesignature set to true the writer is restarted instead of closed.
			// The exception is rethrown unwrapped, so callers can tell a timestamp failure from
			// other errors.
			String forceFirma = PropertiesManager.getProperty("crypto", "forcesignature");
			if (forceFirma != null && forceFirma.equals("true"))
			{
				staxManager.restartDocumentWriter();
			}
			else
			{
				staxManager.closeDocumentWriter();
			}

			log.error("Error en applySubformats", e);
			throw e;
		}
		catch (Exception e)
		{
			// Every other failure closes the writer and is wrapped under one message.
			staxManager.closeDocumentWriter();
			log.error("Error en applySubformats", e);
			throw (new Exception ("Error en applySubformats", e));
		}
			}

	/**
	 * Busca el nodo QualifyingProperties a partir de Signature/Object y, si no existe, crea
	 * ds:Object y QualifyingProperties. Para subformatos superiores a ES y ES-EPES abre
	 * ademas UnsignedProperties y UnsignedSignatureProperties. Devuelve siempre false.
	 */
	private boolean ensureQualifyingProperties(String signatureSubFormat) throws Exception
	{
		try
		{
			// The search path is Signature/Object with QualifyingProperties as the target; the
			// result is stored in qualifyingPropertiesPresent so that closeQualifyingProperties
			// knows what to close.
			String[] goToElement = new String[2];
			goToElement[0] = "Signature";
			goToElement[1] = "Object";

			// Buscar el elemento QualifyingProperties (soporte para firmas desde prototipo).
			qualifyingPropertiesPresent = staxManager.goToElement(goToElement,1,"QualifyingProperties",2);

			// Si no existe el elemento QualifyingProperties lo creamos ahora.
			if (qualifyingPropertiesPresent == false)
			{
				String[] _uriArray = null;

				// No QualifyingProperties found: a new ds:Object is opened at the current position
				// with a QualifyingProperties inside it.
				staxManager.addStartElement("ds", "Object", null,null, false,false,false,false, ALGO_ID_C14N_OMIT_COMMENTS, false);
				String[][] attArray = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];

				_uriArray = new String[1];
				_uriArray[0] = "#Signature";
				// Target is the fixed fragment #Signature and does not depend on the signature
				// index.
				attArray[0] = XmlStreamUtils.getAttribute(null,XADES_ATTRIBUTE_TARGET, null, null, _uriArray[0]);

				staxManager.addStartElement(xadesPrefix, XADES_QUALIFYINGPROPERTIES_ELEMENT, null,attArray, false,false,false,false, ALGO_ID_C14N_OMIT_COMMENTS, false);

				// Si hay que incluir los nodos UnsignedProperties y UnsignedSignatureProperties
				// los anadimos ahora.
				if ((signatureSubFormat != null && !signatureSubFormat.equals(""))
						&& !signatureSubFormat.equals("ES")
						&& !signatureSubFormat.equals("ES-EPES"))
				{
					// Subformats other than empty, ES and ES-EPES also get UnsignedProperties and
					// UnsignedSignatureProperties opened, ready for timestamps and values.
					staxManager.addStartElement(xadesPrefix, "UnsignedProperties", null, null, false,false,false,false, ALGO_ID_C14N_OMIT_COMMENTS, false);
					staxManager.addStartElement(xadesPrefix, "UnsignedSignatureProperties", null, null,false,false,false,false, ALGO_ID_C14N_OMIT_COMMENTS, false);
				}

			}
			else
			{

				// Si hay que incluir los nodos UnsignedProperties y UnsignedSignatureProperties
				// los anadimos ahora.
				if ((signatureSubFormat != null	&& !signatureSubFormat.equals(""))
						&& !signatureSubFormat.equals("ES")
						&& !signatureSubFormat.equals("ES-EPES"))
				{
					// QualifyingProperties already present: only the unsigned wrappers are opened,
					// at the position goToElement left.
					staxManager.addStartElement(xadesPrefix, "UnsignedProperties", null, null,false,false,false,false, ALGO_ID_C14N_OMIT_COMMENTS, false);
					staxManager.addStartElement(xadesPrefix, "UnsignedSignatureProperties", null, null, false,false,false,false, ALGO_ID_C14N_OMIT_COMMENTS, false);

				}
			}
		}
		catch (Exception e)
		{
			log.error("Error en checkQualifyingPropertiesElement", e);
			throw (new Exception("Error en checkQualifyingPropertiesElement", e));
		}

		// The return value carries no information; it is false on every path that returns
		// normally.
		return false;
			}

	/**
	 * Cierra los nodos abiertos por ensureQualifyingProperties.
	 */
	private boolean closeQualifyingProperties(String signatureSubFormat) throws Exception
	{
		try
		{
			// Closes in reverse order of opening: UnsignedSignatureProperties, UnsignedProperties,
			// then QualifyingProperties and ds:Object when this pass created them. The subformat
			// tests match ensureQualifyingProperties, so both must be given the same value.
			if (qualifyingPropertiesPresent == false)
			{
				// En este caso hay que cerrar todos los elementos creados.

				// Para subformatos superior a ES, hay que cerrar :
				//	-  UnsignedSignature Properties
				//	-  UnsignedProperties
				if (signatureSubFormat != null && !signatureSubFormat.equals(""))
				{
					if (!signatureSubFormat.equals("ES") && !signatureSubFormat.equals("ES-EPES"))
					{
						staxManager.addEndElement(xadesPrefix,"UnsignedSignatureProperties",false,false);
						staxManager.addEndElement(xadesPrefix,"UnsignedProperties",false,false);
					}
				}

				staxManager.addEndElement(xadesPrefix, XADES_QUALIFYINGPROPERTIES_ELEMENT, false,false);

				staxManager.addEndElement("ds","Object",false,false);

			}
			//ya estaba el nodo qualifyingProperties
			else
			{

				// Cerrar los nodos UnsignedSignatureProperties y UnsignedProperties
				// si se anadieron.
				if (signatureSubFormat != null && !signatureSubFormat.equals("") )
				{
					if ( !signatureSubFormat.equals("ES")
							&& !signatureSubFormat.equals("ES-EPES"))
					{
						// Para subformatos superior a ES, hay que cerrar :
						//	-  UnsignedSignature Properties
						//	-  UnsignedProperties

						staxManager.addEndElement(xadesPrefix,"UnsignedSignatureProperties",false,false);
						staxManager.addEndElement(xadesPrefix,"UnsignedProperties",false,false);
					}
				}
			}
		}
		catch (Exception e)
		{
			log.error("Error en closeQualifyingPropertiesElement", e);
			throw (new Exception("Error en closeQualifyingPropertiesElement", e));
		}

		// The return value is true on every path that returns normally.
		return true;
			}

	/**
	 * Anade el contenido de los ficheros indicados en idMap a los elementos ds:Object de la
	 * firma y borra despues cada fichero. Si la firma es de resumen (isDigest) solo se anade
	 * un contenido vacio.
	 *
	 * @param idMap Mapa de identificadores de objeto a rutas de fichero.
	 */
	private void addObjectReferences(Map idMap) throws Exception
	{
		boolean exist = false;
		File objectFile = null;
		FileInputStream inputStream = null;

		// Tamano maximo del buffer de entrada/salida.
		int bufferLenght = 1024*1024;
		// readCursor counts the bytes already taken from the current file and bufferReadSize is
		// the size of the next read buffer; both are reset after each Object.
		int readCursor = 0;
		int bufferReadSize = bufferLenght;
		int fileLenght = 0;
		try
		{
			byte[] buffer = null;
			List ngPropsAttributes = new ArrayList();
			String[] goToElement = new String[2];

			goToElement[0] = "Signature";
			goToElement[1] = "Object";
			int size = idMap.size();

			// Only the size of idMap sets the count. Each pass moves to the next ds:Object under
			// Signature and looks up its file path by that Object's Id. An Id with no
			// path leaves its Object as it is; an unreadable file stops the call.
			for(int i=0;i<size;i++)
			{
				// A new ObjectWorker is appended on each pass, so the list given to goToElement
				// grows by one each time.
				ObjectWorker objWorker = new ObjectWorker("ds","Object","Signature",null, null, false, null);
				ngPropsAttributes.add(objWorker);

				// exist tells whether a further ds:Object was found under Signature.
				exist = staxManager.goToElement(goToElement,ngPropsAttributes,1,"Object",2);

				// The Id read by the worker is the key into idMap; the worker's data list must
				// hold an ObjectDefinition at position 0.
				String uri = (String) idMap.get(((ObjectDefinition)((ArrayList)objWorker.getWorkerData()).get(0)).getId());

				if (exist)
				{
					if (isDigest)
					{
						// Digest mode writes empty text and leaves any file untouched.
						staxManager.addCharactersElement("", false, false);
					}
					else if (uri != null)
					{

						try
						{
							objectFile = new File(uri);
							// Apertura del fichero.
							inputStream = new FileInputStream(objectFile);
							fileLenght = (int)objectFile.length();

							// The buffer size starts at the file length when that is under 1 MiB
							// (1048576 bytes) and at 1 MiB otherwise; an empty file gives a
							// zero-length buffer and writes nothing.
							if (fileLenght < bufferLenght)
							{
								bufferReadSize = fileLenght;
							}


							buffer = new byte[bufferReadSize];

							// Chunk trace for a 2621440-byte file: reads of 1048576, 1048576 and
							// 524288 bytes, with the cursor reaching 1048576, 2097152 and 2621440.
							// The buffer then shrinks to zero length, read returns 0 and the loop
							// ends. A 100-byte file takes one read of 100 bytes.
							while(inputStream.read(buffer) > 0)
							{
								staxManager.addCharactersElement(buffer, false, false);
								readCursor += bufferReadSize;
								// The buffer is resized only when a full-size read would pass the
								// end of the file.
								if (readCursor + bufferReadSize > fileLenght )
								{
									// El ultimo bloque se lee con un buffer del tamano restante.
									bufferReadSize= fileLenght - readCursor ;
									buffer = new byte[bufferReadSize];
								}
							}



							// Cierre del stream del fichero.
							inputStream.close();
							inputStream = null;

							// Borrado del fichero temporal.
							objectFile.delete();
							objectFile = null;

						}
						catch (Exception e)
						{
							// A failure on one file is logged and rethrown. The finally block
							// still closes the stream, and the file is kept.
							log.errorWithTrace("[addObjectReferences] Error escribiendo referencia.", e);
							objectFile = null;
							throw e;
						}
						finally
						{
							if (inputStream != null)
							{
								inputStream.close();
								inputStream = null;
							}

							if (objectFile != null)
							{
								// Borrado del fichero temporal.
								objectFile.delete();
								objectFile = null;
							}
						}
					}
				}

				// Counters reset so the next file starts at offset 0 with a 1 MiB buffer.
				readCursor=0;
				bufferReadSize = bufferLenght;

			}
		}
		catch (Exception e)
		{
			log.error("Error en addObjectReferences", e);
			throw (new Exception("Error en addObjectReferences", e));
		}
	}


	/**
	 * Wraps createSignatureTimestamp and turns the one-byte marker for a missing token into an
	 * exception, so no caller goes on without a SignatureTimeStamp. The arguments are forwarded in
	 * the same positions.
	 */
	private byte[] addSignatureTimestamp(String signingCertificateUri,
			String originalDocumentUri,
			String csp,
			byte[] originalDocument,
			String mimeType,
			String signatureId,
			boolean detached,
			byte[] signatureValue,
			int signatureIndex,
			boolean signedValidityDate,
			List certPathList,
			List crlList,
			List ocspList) throws Exception
			{
		byte[] ret = createSignatureTimestamp(signingCertificateUri,
				originalDocumentUri,
				csp,
				originalDocument,
				mimeType,
				signatureId,
				detached,
				signatureValue,
				signatureIndex,
				signedValidityDate,
				certPathList,
				crlList,
				ocspList);
		// A null result, or one of at most one byte such as the {-1} marker from
		// createXadesTimestamp, counts as failure.
		if (ret == null || ret.length <= 1)
		{
			log.error("Error al aplicar SignatureTimeStamp.");
			throw (new Exception("Error al aplicar SignatureTimeStamp."));
		}
		return ret;
			}

	/**
	 * Crea el nodo SignatureTimeStamp sobre el valor de firma.
	 */
	private byte[] createSignatureTimestamp(String signingCertificateUri,
			String originalDocumentUri,
			String csp,
			byte[] originalDocument,
			String mimeType,
			String signatureId,
			boolean detached,
			byte[] signatureValue,
			int signatureIndex,
			boolean signedValidityDate,
			List certPathList,
			List crlList,
			List ocspList) throws Exception
			{
		byte[] ret = null;
		String[] signatureUri = new String[1];

		try
		{
			// A single Include that points at the signature value, for example #signatureValue-0.
			signatureUri[0]="#"+this.signatureValueId;
			// Id signatureTS-Signature-<index>; passing true for addValidationData makes
			// createXadesTimestamp store the token and its date in this object.
			ret = createXadesTimestamp(XADES_SIGNATURETIMESTAMP_ELEMENT,SIGNATURE_TIMESTAMP_ID+"-Signature-"+signatureIndex,signatureUri,signatureValue,signingCertificateUri, originalDocumentUri,csp, originalDocument, mimeType,signatureId,detached,signedValidityDate,certPathList, crlList, ocspList,true);
		}
		catch (TSPExecutionException e)
		{
			log.error("Error en addSignatureTimestamp", e);
			throw e;
		}
		catch (Exception e)
		{
			log.error("Error en addSignatureTimestamp", e);
			throw (new Exception("Error en addSignatureTimestamp", e));
		}
		return ret;
			}

	/**
	 * Aplica el subformato XAdES-C: anade SignatureTimeStamp, CompleteCertificateRefs y
	 * CompleteRevocationRefs.
	 *
	 * @return El valor de firma seguido de los nodos canonicalizados creados.
	 */
	private byte[] applyXadesC(String signingCertificateUri,
			String originalDocumentUri,
			String csp,
			byte[] originalDocument,
			String mimeType,
			String signatureId,
			boolean detached,
			byte[] signatureValue,
			List certPathList,
			List crlList,
			List ocspList,
			boolean addValidation,
			String filePath,
			int signatureIndex,boolean signedValidityDate) throws Exception
			{
		byte[] ret = null;
		byte[] tst = null;
		ByteArrayOutputStream content = null;

		try
		{
			content = new ByteArrayOutputStream();

			// XAdES-C order: SignatureTimeStamp, then CompleteCertificateRefs, then
			// CompleteRevocationRefs.
			tst = addSignatureTimestamp(signingCertificateUri,
					originalDocumentUri,
					csp,
					originalDocument,
					mimeType,
					signatureId,
					detached,
					signatureValue,
					signatureIndex,
					signedValidityDate,
					certPathList,
					crlList,
					ocspList);

			// The concatenation holds the signature value bytes, then the timestamp result, the
			// certificate refs result and the revocation refs result. applyXadesXL timestamps
			// exactly these bytes, so reordering them changes what SigAndRefsTimeStamp covers.
			content.write(signatureValue);
			content.write(tst);
			content.write(createCompleteCertificateRefs(certPathList, filePath,signatureIndex));// Referencias a certificados.
			content.write(createCompleteRevocationRefs(crlList, ocspList, filePath,signatureIndex));// Referencias a CRL/OCSP

			ret = content.toByteArray();
		}
		catch (TSPExecutionException e)
		{
			log.error("Error aplicando subformato XadesC.", e);
			throw e;
		}
		catch (Exception e)
		{
			log.error("Error aplicando subformato XadesC.", e);
			throw (new Exception("Error aplicando subformato XadesC.", e));
		}

		return ret;
			}

	//---------------------------------------------------------------------------------
	//----	CREACION DE LA ESTRUCTURA COMPLETECERTIFICATEREFS
	//---------------------------------------------------------------------------------

	private byte[] createCompleteCertificateRefs(List certPathList,String filePath,int signatureIndex) throws Exception
	{
		boolean toFile = false;
		byte[] ret = null;


		try
		{
			// An empty certificate list is an error. Since applySubformatsCore has taken the
			// signing certificate out, a path that held only that certificate fails here.
			if (certPathList.size() > 0)
			{
				String[][] attArray = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];

				// Id CARefs-Signature-<index>. The outer element is the one call here whose fourth
				// StaxManager flag is true; the children pass false.
				attArray[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID,null, null, XadesToolboxStax_V122.COMPLETE_CERTIFICATE_REFS_ID+"-Signature-"+signatureIndex);

				ret = staxManager.addStartElement(xadesPrefix, XadesToolboxStax_V122.XADES_COMPLETECERTIFICATEREFS_ELEMENT, null, attArray,true,false,true,true, ALGO_ID_C14N_OMIT_COMMENTS, false);
				if (ret.length > 1)
				{
					ret = staxManager.addStartElement(xadesPrefix, "CertRefs", null, null, true,false,true,false, ALGO_ID_C14N_OMIT_COMMENTS, false);

					if (ret.length > 1)
					{
						// A null filePath means fragment references; a directory means each
						// certificate is saved to a file and referenced by the path returned.
						if (filePath == null)
						{
							filePath = "#";
						}
						else
						{
							toFile = true;
						}


						for(int i = 0; i < certPathList.size(); i++)
						{
							X509Certificate cert = (X509Certificate)certPathList.get(i);
							String path = null;

							// In file mode, the path returned by saveX509CertificateToFile is both
							// this URI and the filePath argument for the next certificate.
							if (toFile)
							{
								// El siguiente certificado se guarda a partir de la ruta devuelta.
								filePath = CryptoUtils.saveX509CertificateToFile(cert, filePath, true);
								path = filePath;
								attArray[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_URI, null, null, path);
							}
							else
							{
								// Fragment mode: the third certificate of signature 0 gets
								// #CertPath-Signature-0-2, matching the Id it receives in
								// CertificateValues.
								path = filePath.concat(this.certPathId+"-Signature-"+signatureIndex+"-").concat(String.valueOf(i));
								attArray[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_URI, null, null, path);
							}


							// Each Cert holds CertDigest and IssuerSerial; every StaxManager
							// result in the chain must be longer than one byte or the method
							// throws.
							ret = staxManager.addStartElement(xadesPrefix,	XADES_SIGNINGCERTIDTYPE_ELEMENT, null, attArray,true,false,true,false, ALGO_ID_C14N_OMIT_COMMENTS, false);
							if (ret.length > 1)
							{
								ret = staxManager.addStartElement(xadesPrefix,XADES_SIGNINGCERTDIGEST_ELEMENT, null, null,true,false,true,false, ALGO_ID_C14N_OMIT_COMMENTS, false);

								if (ret.length > 1)
								{
									// Digest of the certificate's DER encoding, written as
									// ds:DigestMethod and ds:DigestValue.
									ret = this.createDigestAlgAndValue(this.digestAlgorithm, cert.getEncoded());

									if (ret.length > 1)
									{
										// Cerrar CertDigest
										ret = staxManager.addEndElement(xadesPrefix,XADES_SIGNINGCERTDIGEST_ELEMENT, true,false);

										if (ret.length > 1)
										{
											ret = staxManager.addStartElement(xadesPrefix,XADES_SIGNINGISSUERSERIAL_ELEMENT, null, null,true,false,true,false, ALGO_ID_C14N_OMIT_COMMENTS, false);

											if (ret.length > 1)
											{
												ret = this.createX509IssuerSerial(cert);
												if (ret.length > 1)
												{
													// Cerrar IssuerSerial
													ret = staxManager.addEndElement(xadesPrefix,XADES_SIGNINGISSUERSERIAL_ELEMENT, true,false);
													if (ret.length > 1)
													{
														ret = staxManager.addEndElement(xadesPrefix,XADES_SIGNINGCERTIDTYPE_ELEMENT, true,false);
													}
												}
												else
												{
													log.error("Error Canonicalizando CompleteCertificateRefs.");
													throw (new Exception ("Error Canonicalizando CompleteCertificateRefs."));
												}
											}
											else
											{
												log.error("Error Canonicalizando CompleteCertificateRefs.");
												throw (new Exception ("Error Canonicalizando CompleteCertificateRefs."));
											}
										}
										else
										{
											log.error("Error Canonicalizando CompleteCertificateRefs.");
											throw (new Exception ("Error Canonicalizando CompleteCertificateRefs."));
										}
									}
									else
									{
										log.error("Error Canonicalizando CompleteCertificateRefs.");
										throw (new Exception ("Error Canonicalizando CompleteCertificateRefs."));
									}
								}
								else
								{
									log.error("Error Canonicalizando CompleteCertificateRefs.");
									throw (new Exception ("Error Canonicalizando CompleteCertificateRefs."));
								}
							}
							else
							{
								log.error("Error Canonicalizando CompleteCertificateRefs.");
								throw (new Exception ("Error Canonicalizando CompleteCertificateRefs."));
							}
						}

						// Cerrar CertRefs y CompleteCertificateRefs
						if (ret.length > 1)
						{
							// After the loop, ret is the result of the last Cert close; CertRefs
							// and CompleteCertificateRefs are closed only if that succeeded.
							ret = staxManager.addEndElement(xadesPrefix,"CertRefs", true,false);
							if (ret.length > 1)
							{
								ret = staxManager.addEndElement(xadesPrefix, XadesToolboxStax_V122.XADES_COMPLETECERTIFICATEREFS_ELEMENT, true,false);
								if (ret.length < 2)
								{
									log.error("Error Canonicalizando CompleteCertificateRefs.");
									throw (new Exception ("Error Canonicalizando CompleteCertificateRefs."));
								}
							}
						}
					}
				}

			}
			else
			{
				log.error("Error Aplicando XAdES-C, no hay certificados para anadir.");
				throw (new Exception ("Error Aplicando XAdES-C, no hay certificados para anadir."));
			}

		}
		catch (Exception e)
		{
			log.error("Error creando la estructura CompleteCertificateRefs", e);
			throw (new Exception ("Error creando la estructura CompleteCertificateRefs", e));
		}

		return ret;
	}

	/**
	 * Anade el nodo "CompleteRevocationRefs" con las referencias a las CRL y respuestas OCSP.
	 *
	 * @return El resultado canonicalizado del cierre del nodo creado.
	 */
	private byte[] createCompleteRevocationRefs(List crlList,
			List ocspList,
			String filePath,
			int signatureIndex) throws Exception
			{
		byte[] ret = null;
		String path = null;
		int crlId = 0;

		boolean toFile = false;

		try
		{
			// Comprobar si hay elementos que incluir.
			if (crlList.size() <= 0 && ocspList.size() <= 0)
			{
				// At least one CRL or OCSP response is required; two empty lists throw.
				log.error("Error al aplicar XAdES-C al recuperar las referencias.");
				throw (new Exception ("Error al aplicar XAdES-C al recuperar las referencias."));
			}

			String[][] attArray = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];

			// Id RevRefs-Signature-<index>, which timestampSigAndRefs includes by fragment.
			attArray[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID,null, null, COMPLETE_REVOCATION_REFS_ID+"-Signature-"+signatureIndex);

			ret = staxManager.addStartElement(xadesPrefix, XadesToolboxStax_V122.XADES_COMPLETEREVOCATIONREFS_ELEMENT, null, attArray,true,false,true,true, ALGO_ID_C14N_OMIT_COMMENTS, false);

			// CRLRefs is written only when there are CRLs; without them, ret still holds the start
			// result of CompleteRevocationRefs for the check below.
			if (ret.length > 1 && crlList.size() > 0)
			{
				ret = staxManager.addStartElement(xadesPrefix, "CRLRefs", null, null,true,false,true,false, ALGO_ID_C14N_OMIT_COMMENTS, false);
				if (ret.length > 1)
				{
					Iterator it = crlList.iterator();


					// A null filePath means fragment URIs; otherwise each CRL is saved and the
					// returned path is used as its URI and passed to the next save.
					if (filePath == null)
					{
						path = "#";
					}
					else
					{
						path = filePath;
						toFile = true;
					}


					while (it.hasNext())
					{
						X509CRL crl = (X509CRL)it.next();

						if (toFile)
						{
							path = CryptoUtils.saveX509CRLToFile(crl, path, true);
							ret = createCrlRef(crl, path);
						}
						else
						{
							// Fragment mode: CRL-Signature-<index>-<n>, where crlId starts at 0
							// and is shared with the OCSP loop.
							ret = createCrlRef(crl, path.concat(crlIdPrefix+"-Signature-"+signatureIndex+"-")+crlId);
						}

						crlId++;
					}
					// Failures inside createCrlRef throw on their own; this check covers the
					// result of the last CRLRef close.
					if (ret.length <= 1)
					{
						log.error("Error al canonicalizar las referencias CRL.");
						throw (new Exception ("Error al canonicalizar las referencias CRL."));
					}
					ret = staxManager.addEndElement(xadesPrefix,"CRLRefs", true,false);
				}
			}
			if (ret.length <= 1)
			{
				log.error("Error al canonicalizar las referencias CRL.");
				throw (new Exception ("Error al canonicalizar las referencias CRL."));
			}

			if (ocspList.size() > 0)
			{
				ret = staxManager.addStartElement(xadesPrefix, "OCSPRefs", null,null,true,false,true,false,ALGO_ID_C14N_OMIT_COMMENTS,false);
				if (ret.length <= 1)
				{
					log.error("Error al canonicalizar las referencias OCSP.");
					throw (new Exception ("Error al canonicalizar las referencias OCSP."));
				}

				Iterator it = ocspList.iterator();

				// The OCSP file path starts again from filePath rather than from the last CRL
				// path.
				if (filePath == null)
				{
					path = "#";
				}
				else
				{
					path = filePath;
					toFile = true;
				}

				while (it.hasNext())
				{
					OCSPResp ocsp = (OCSPResp)it.next();
					if (toFile)
					{
						path = CryptoUtils.saveOCSPResponseToFile(ocsp, path, true);
						ret = createOcspRef(ocsp, path);
					}
					else
					{
						// OCSP fragments continue the counter: with two CRLs and one response for
						// signature 0 the URIs are #CRL-Signature-0-0, #CRL-Signature-0-1 and
						// #OCSP-Signature-0-2, the same Ids addRevocationValues assigns.
						ret = createOcspRef(ocsp, path.concat(ocspId+"-Signature-"+signatureIndex+"-")+crlId);
					}
					crlId++;
				}
				if (ret.length <= 1)
				{
					log.error("Error al canonicalizar las referencias OCSP.");
					throw (new Exception ("Error al canonicalizar las referencias OCSP."));
				}

				ret = staxManager.addEndElement(xadesPrefix,"OCSPRefs", true,false);
				if (ret.length <= 1)
				{
					log.error("Error al canonicalizar las referencias OCSP.");
					throw (new Exception ("Error al canonicalizar las referencias OCSP."));
				}
			}

			// The result of closing the block is what applyXadesC appends to its concatenation.
			ret = staxManager.addEndElement(xadesPrefix,XadesToolboxStax_V122.XADES_COMPLETEREVOCATIONREFS_ELEMENT, true,false);
			if (ret.length <= 0)
			{
				log.error("Error al canonicalizar CompleteRevocationRefs");
				throw (new Exception ("Error al canonicalizar CompleteRevocationRefs"));
			}
		}
		catch (Exception e)
		{
			log.error("Error en addCompleteRevocationRefs", e);
			throw (new Exception ("Error en addCompleteRevocationRefs", e));
		}

		return ret;
	}

	/**
	 * Aplica el subformato XAdES-XL: XAdES-C mas SigAndRefsTimeStamp, CertificateValues y
	 * RevocationValues.
	 */
	private void applyXadesXL(
			String signingCertificateUri,
			String originalDocumentUri,
			String csp,
			byte[] originalDocument,
			String mimeType,
			String signatureId,
			boolean detached,
			byte[] signatureValue,
			List certPathList,
			List crlList,
			List ocspList,
			String filePath,
			int signatureIndex,
			boolean signedValidityDate) throws Exception
			{

		// applyXadesC runs first, as an argument, so SignatureTimeStamp and the XAdES-C refs exist
		// before SigAndRefsTimeStamp covers their concatenated bytes; CertificateValues and
		// RevocationValues follow. Every caller passes a null filePath, so these forms reference
		// by fragment. A TSPExecutionException passes through unwrapped.
		try
		{
			//-------------------------------------------------------------
			//------	GENERACION SigAndRefsTimeStamp	-------
			//-------------------------------------------------------------
			timestampSigAndRefs(signingCertificateUri,
					originalDocumentUri,
					csp,
					originalDocument,
					mimeType,
					signatureId,
					detached,
					certPathList,
					crlList, ocspList,
					applyXadesC(signingCertificateUri,
							originalDocumentUri,
							csp,
							originalDocument,
							mimeType,
							signatureId,
							detached,
							signatureValue,
							certPathList,
							crlList,
							ocspList,
							true,
							filePath,signatureIndex,signedValidityDate),signatureIndex);
			//-------------------------------------------------------------
			//------	CREACION CERTIFICATEVALUES	-------
			//-------------------------------------------------------------

			addCertificateValues(certPathList, false,signatureIndex);


			//-------------------------------------------------------------
			//------	CREACION DE REVOCATIONVALUES	-------
			//-------------------------------------------------------------

			addRevocationValues(crlList, ocspList, false,signatureIndex);
		}
		catch (TSPExecutionException e)
		{
			log.error("Error al aplicar XAdES-XL", e);
			throw e;
		}
		catch (Exception e)
		{
			log.error("Error al aplicar XAdES-XL", e);
			throw new Exception("Error al aplicar XAdES-XL", e);
		}
			}

	//-----------------------------------------------------------------------------------------
	//----	CREACION DEL NODO SIGANDREFSTIMESTAMP
	//----	Creamos los nodos necesarios para generar este TimeStamp, ademas de tratar los
	//----	datos necesarios para la generacion del mismo
	//-----------------------------------------------------------------------------------------

	private byte[] timestampSigAndRefs(String signingCertificateUri,
			String originalDocumentUri,
			String csp,
			byte[] originalDocument,
			String mimeType,
			String signatureId,
			boolean detached,
			List certPathList,
			List crlList,
			List ocspList,
			byte[] NodoAppendCompleteRevocationRefs,
			int signatureIndex) throws Exception
			{

		byte[] ret = null;
		String[] signatureUri = new String[4];

		try
		{
			// Four Includes in document order: signature value, SignatureTimeStamp,
			// CompleteCertificateRefs, CompleteRevocationRefs. For index 0 they are
			// #signatureValue-0, #signatureTS-Signature-0, #CARefs-Signature-0 and
			// #RevRefs-Signature-0.
			signatureUri[0]="#"+this.signatureValueId;
			signatureUri[1]="#"+XadesToolboxStax_V122.SIGNATURE_TIMESTAMP_ID+"-Signature-"+signatureIndex;
			signatureUri[2]="#"+XadesToolboxStax_V122.COMPLETE_CERTIFICATE_REFS_ID+"-Signature-"+signatureIndex;
			signatureUri[3]="#"+XadesToolboxStax_V122.COMPLETE_REVOCATION_REFS_ID+"-Signature-"+signatureIndex;
			// The bytes timestamped are the applyXadesC concatenation. signedValidityDate and
			// addValidationData are false here, so the stored timestamp fields keep the
			// SignatureTimeStamp values.
			ret = createXadesTimestamp(XADES_SIGANDREFSTIMESTAMP_ELEMENT,SIGANDREFS_TIMESTAMP_ID+"-Signature-"+signatureIndex,signatureUri,NodoAppendCompleteRevocationRefs,signingCertificateUri, originalDocumentUri,csp, originalDocument, mimeType,signatureId,detached,false,certPathList, crlList, ocspList,false);

		}
		catch (TSPExecutionException e)
		{
			log.error("Error en timestampSigAndRefs", e);
			throw e;
		}
		catch (Exception e)
		{
			log.error("Error al aplicar Timestamp en timestampSigAndRefs", e);
			throw (new Exception("Error al aplicar Timestamp en timestampSigAndRef", e));
		}


		return ret;
	}


	/************************************************************************
							METODOS NECESARIOS PARA LA GENERACION DE XAdES-XL
	 ***********************************************************************/

	//-----------------------------------------------------------------------------------------
	//----	CREACION DEL NODO CERTIFICATEVALUES
	// Se generan los nodos correspondientes a los certificados de la
	// cadena de certificacion
	//-----------------------------------------------------------------------------------------

	private byte[] addCertificateValues(List certPathList, boolean encode, int signatureIndex) throws Exception
	{
		byte[] ret = null;

		try
		{
			String[][] attArray = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			// Id CertValues-Signature-<index>. Unlike the XAdES-C builders, this block passes
			// false as the first StaxManager flag throughout.
			attArray[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID,null, null, XadesToolboxStax_V122.CERTIFICATE_VALUES_ID+"-Signature-"+signatureIndex);
			ret = staxManager.addStartElement(xadesPrefix, "CertificateValues", null, attArray,false,false,true,true, ALGO_ID_C14N_OMIT_COMMENTS, false);

			for (int i = 0; i < certPathList.size(); i++)
			{
				// Each certificate becomes EncapsulatedX509Certificate with Id
				// CertPath-Signature-<index>-<position>, the position matching the
				// CompleteCertificateRefs URI. The signing certificate was already taken out of
				// the list by applySubformatsCore.
				X509Certificate cert = (X509Certificate)certPathList.get(i);

				//Generamos los nodos EncapsulatedX509Certificate
				ret = createEncapsulatedX509Certificate(cert,certPathId+"-Signature-"+signatureIndex+"-"+i, false);
			}
			ret = staxManager.addEndElement(xadesPrefix,"CertificateValues", false,false);
		}
		catch (Exception e)
		{
			log.error("Error en addCertificateValues", e);
			throw (new Exception("Error en addCertificateValues", e));
		}

		return ret;
			}

	//----------------------------------------------------------------
	//----	GENERACION ELEMENTO REVOCATIONVALUES
	//----	Creamos el/los nodo/s "RevocationValues/CRLValues/EncapsulatedCRLValue"
	//----------------------------------------------------------------
	private byte[] addRevocationValues(List crlList, List ocspList, boolean encode,int signatureIndex) throws Exception
	{
		byte[] ret = null;

		try
		{
			// Comprobar si hay elementos que incluir.
			if (crlList.size() > 0 || ocspList.size() > 0)
			{
				// Two empty lists throw, as in createCompleteRevocationRefs.
				String[][] attArray = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
				attArray[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID,null, null, XadesToolboxStax_V122.REVOCATION_VALUES_ID+"-Signature-"+signatureIndex);
				// Id RevValues-Signature-<index>; CRLValues and OCSPValues are nested only for
				// non-empty lists.
				ret = staxManager.addStartElement(xadesPrefix,"RevocationValues", null, attArray,false,false,true,true, ALGO_ID_C14N_OMIT_COMMENTS, false);

				// El contador de identificadores es comun a CRL y OCSP.
				int i = 0;

				if (crlList.size() > 0)
				{
					ret = staxManager.addStartElement(xadesPrefix, "CRLValues", null, null,false,false,true,false, ALGO_ID_C14N_OMIT_COMMENTS, false);

					Iterator it = crlList.iterator();
					while (it.hasNext())
					{
						// Each CRL is stored as the base64 of its DER encoding, with Id
						// CRL-Signature-<index>-<i>.
						X509CRL crl = (X509CRL)it.next();
						byte[] der = crl.getEncoded(); // DER encoding of a X.509
						createEncapsulatedCrlValue(der,crlIdPrefix+"-Signature-"+signatureIndex+"-"+i, null, false);

						i++;
					}
					ret = staxManager.addEndElement(xadesPrefix,"CRLValues", false,false);
				}

				if (ocspList.size() > 0)
				{
					ret = staxManager.addStartElement(xadesPrefix,"OCSPValues", null, null,false,false,true,false, ALGO_ID_C14N_OMIT_COMMENTS, false);
					Iterator it = ocspList.iterator();
					while (it.hasNext())
					{
						OCSPResp ocsp = (OCSPResp)it.next();
						byte[] der = ocsp.getEncoded();
						// OCSP values continue the same counter i, so their Ids line up with the
						// OCSPRefs URIs.
						createEncapsulatedOcspValue(der, ocspId+"-Signature-"+signatureIndex+"-"+i, null, false);
						i++;
					}
					//cerrar OCSPVALUES
					ret = staxManager.addEndElement(xadesPrefix,"OCSPValues", false,false);
				}

				ret = 	staxManager.addEndElement(xadesPrefix,"RevocationValues", false,false);
				if (ret.length < 2)
				{
				}
			}
			else
			{
				log.error("Error al aplicar XAdES-C al recuperar las referencias.");
				throw (new Exception ("Error al aplicar XAdES-C al recuperar las referencias."));
			}
		}
		catch (Exception e)
		{
			log.error("Error en addRevocationValues", e);
			throw (new Exception("Error en addRevocationValues", e));
		}


		return ret;
	}


	/************************************************************************
							METODOS NECESARIOS PARA LA GENERACION DE XAdES-C
	 ************************************************************************/

	//---------------------------------------------------------------------------------
	//----	CREACION ELEMENTO DIGESTANDVALUE
	//---------------------------------------------------------------------------------

	private byte[] createDigestAlgAndValue (String digestAlgorithm, byte[] content) throws Exception
	{
		byte[] ret = null;

		Base64Improved base64 = null;

		try
		{

			base64 = new Base64Improved();
			// DigestAndValue
			String[][] attArray = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			// ds:DigestMethod carries the given URI as Algorithm, while the value below is
			// computed with the fixed name SHA-1 whatever URI is passed.
			attArray[0] = XmlStreamUtils.getAttribute(null, "Algorithm", null, null, digestAlgorithm);
			ret = staxManager.addStartElement("ds", "DigestMethod", null, attArray,true,false,true,false, ALGO_ID_C14N_OMIT_COMMENTS, false);

			if (ret.length > 1)
			{
				ret = staxManager.addEndElement("ds", "DigestMethod", true,false);
				if (ret.length > 1)
				{
					ret = staxManager.addStartElement("ds", "DigestValue", null, null,true,false,true,false, ALGO_ID_C14N_OMIT_COMMENTS, false);

					if (ret.length > 1)
					{
						// DigestValue is the base64 of the SHA-1 digest of content.
						String encodedValue = new String(base64.encodeToBase64(CryptoUtils.digest(content,"SHA-1")));
						// Platform line separators in the encoded text are removed, so the digest
						// is written as a single line of text.
						encodedValue = encodedValue.replaceAll(System.getProperty("line.separator"), "");

						ret = staxManager.addCharactersElement(encodedValue,true,false);
						if (ret.length > 1)
						{
							ret = staxManager.addEndElement("ds", "DigestValue", true,false);
							if (ret.length < 2)
							{
								log.error("Error Canonicalizando nodo DigestAlgAndValueType.");
								throw (new Exception ("Error Canonicalizando nodo DigestAlgAndValueType."));
							}
						}
						else
						{
							log.error("Error Canonicalizando nodo DigestAlgAndValueType.");
							throw (new Exception ("Error Canonicalizando nodo DigestAlgAndValueType."));
						}

					}
					else
					{
						log.error("Error Canonicalizando nodo DigestAlgAndValueType.");
						throw (new Exception ("Error Canonicalizando nodo DigestAlgAndValueType."));
					}
				}
				else
				{
					log.error("Error Canonicalizando nodo DigestAlgAndValueType.");
					throw (new Exception ("Error Canonicalizando nodo DigestAlgAndValueType."));
				}
			}
			else
			{
				log.error("Error Canonicalizando nodo DigestAlgAndValueType.");
				throw (new Exception ("Error Canonicalizando nodo DigestAlgAndValueType."));
			}
		}
		catch (Exception e)
		{
			log.error("Error en createDigestAlgAndValueType", e);
			throw (new Exception ("Error en createDigestAlgAndValueType", e));
		}

		return ret;
	}

	/**
	 * Text-and-canonicalizer counterpart of createDigestAlgAndValue: writes ds:DigestMethod and
	 * ds:DigestValue from a prepared DigestDefinition, taking the algorithm URI in its xmldsig
	 * form and the value as given, with no hashing here.
	 */
	private void addDigestAlgAndValue(DigestDefinition pDigestDefinition, StringBuilder sb) throws Exception
	{
		String nodeValue = null;

		try
		{
			/****************************************************************************
    		 digestMethod (OBLIGATORIO)
    		 digestMethod.algorithm (OBLIGATORIO)
    		 *****************************************************************************/

			// DigestMethod

			//Algoritmo de resumen de informacion
			String algorithm =  pDigestDefinition.getAlgorithm("xmldsig");

			String[][] attArray = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];

			attArray[0] =   XmlStreamUtils.getAttribute(null, "Algorithm", null, null, algorithm);
			// DigestMethod has no content and is closed straight away on both channels.
			canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null,	null, new QName(XMLDSIG_NS,"DigestMethod","ds"), "ds", null, attArray, (String) null, null);
			XmlStreamUtils.createStartElement("ds","DigestMethod", null, attArray,sb);

			canonicalizer.accept(XMLStreamConstants.END_ELEMENT,	null,null, new QName(XMLDSIG_NS,"DigestMethod","ds"), "ds", null, null, (String) null, null);
			XmlStreamUtils.createEndElement("ds","DigestMethod",sb);

			/****************************************************************************
    		 digestValue (OBLIGATORIO)
    		 *****************************************************************************/

			// DigestValue
			canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(XMLDSIG_NS,"DigestValue","ds"), "ds", null, null, nodeValue, null);
			XmlStreamUtils.createStartElement("ds","DigestValue", null, null,sb);

			nodeValue = pDigestDefinition.getDigestValue();
			canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null,	new QName(XMLDSIG_NS,"DigestValue", "ds"), "ds", null, null, nodeValue, null);
			XmlStreamUtils.createTextCharacters(nodeValue,XmlStreamUtils.DEFAULT_ENCODING,sb);

			canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(XMLDSIG_NS,"DigestValue", "ds"), "ds", null, null, (String) null, null);
			XmlStreamUtils.createEndElement("ds","DigestValue",sb);
		}
		catch (Exception e)
		{
			log.error("Error en createDigestAlgAndValueType", e);
			throw (new Exception ("Error en createDigestAlgAndValueType", e));
		}
	}


	//--------------------------------------------------------------------------------------------------------
	//---	ALMACENAMOS LA DOCUMENTACION LOCALIZADA EN EL SIGPOLICYHASH
	//--------------------------------------------------------------------------------------------------------

	private void addDocumentationReferences ( String[] documentationReferences, StringBuilder sb) throws Exception
	{
		String nodeValue = null;

		try
		{
			// One DocumentationReference per array entry, in array order; an empty array writes
			// nothing.
			for(int i = 0; i < documentationReferences.length; i++ )
			{
				canonicalizer.accept(XMLStreamConstants.START_ELEMENT,null,null,new QName(URI_XADES,XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT,xadesPrefix),
						xadesPrefix,null,null,nodeValue,null);
				XmlStreamUtils.createStartElement(xadesPrefix,XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, null, null,sb);

				nodeValue = documentationReferences[i];
				canonicalizer.accept(XMLStreamConstants.CHARACTERS,null,null,new QName(XMLDSIG_NS,XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT,xadesPrefix),
						xadesPrefix,null,null,nodeValue,null);
				XmlStreamUtils.createTextCharacters(nodeValue,XmlStreamUtils.DEFAULT_ENCODING,sb);

				canonicalizer.accept(XMLStreamConstants.END_ELEMENT,null,null,new QName(URI_XADES,XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT,xadesPrefix),
						xadesPrefix,null,null,nodeValue,null);
				XmlStreamUtils.createEndElement(xadesPrefix,XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT,sb);
			}
		}
		catch (Exception e)
		{
			log.error("Error en createDocumentReferencesValueType", e);
			throw (new Exception ("Error en createDocumentReferencesValueType", e));
		}
	}

	//---------------------------------------------------------------------------------
	//----	CREACION DEL NODO X509IssuerSerialType
	//---------------------------------------------------------------------------------


	private byte[] createX509IssuerSerial (X509Certificate cert) throws Exception
	{
		String name = null;
		byte[] ret = null;

		try
		{
			// X509IssuerSerialType
			ret = staxManager.addStartElement("ds", "X509IssuerName", null, null, true,false,true,false, ALGO_ID_C14N_OMIT_COMMENTS, false);
			if (ret.length > 1)
			{
				// Issuer name in RFC 2253 string form, the same format addX509IssuerSerial uses
				// for SigningCertificate.
				name = cert.getIssuerX500Principal().getName(X500Principal.RFC2253);
				ret = staxManager.addCharactersElement(name,true,false);
				if (ret.length > 1)
				{
					ret = staxManager.addEndElement("ds", "X509IssuerName",true,false);
					if (ret.length > 1)
					{
						ret = staxManager.addStartElement("ds", "X509SerialNumber", null, null, true,false,true,false, ALGO_ID_C14N_OMIT_COMMENTS, false);
						if (ret.length > 1)
						{
							// Serial number as a decimal string from BigInteger.toString().
							ret = staxManager.addCharactersElement(cert.getSerialNumber().toString(),true,false);
							if (ret.length > 1)
							{
								ret = staxManager.addEndElement("ds", "X509SerialNumber",true,false);
								if (ret.length < 2)
								{
									log.error("Error Canonicalizando nodo X509IssuerSerialType.");
									throw (new Exception ("Error Canonicalizando nodo X509IssuerSerialType."));
								}
							}
						}
						else
						{
							log.error("Error Canonicalizando nodo X509IssuerSerialType.");
							throw (new Exception ("Error Canonicalizando nodo X509IssuerSerialType."));
						}
					}
					else
					{
						log.error("Error Canonicalizando nodo X509IssuerSerialType.");
						throw (new Exception ("Error Canonicalizando nodo X509IssuerSerialType."));
					}
				}
				else
				{
					log.error("Error Canonicalizando nodo X509IssuerSerialType.");
					throw (new Exception ("Error Canonicalizando nodo X509IssuerSerialType."));
				}
			}
			else
			{
				log.error("Error Canonicalizando nodo X509IssuerSerialType.");
				throw (new Exception ("Error Canonicalizando nodo X509IssuerSerialType."));
			}



		}
		catch (Exception e)
		{
			log.error("Error en createX509IssuerSerialType", e);
			throw (new Exception ("Error en createX509IssuerSerialType", e));
		}

		return ret;
	}

	/**
	 * Writes ds:X509IssuerName and ds:X509SerialNumber into sb and the canonicalizer; it returns
	 * null in every case, so callers rely only on what it writes.
	 */
	private byte[] addX509IssuerSerial (X509Certificate cert, StringBuilder sb) throws Exception
	{
		String nodeValue = null;

		try
		{
			// X509IssuerSerialType
			canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null,null, new QName(XMLDSIG_NS, XMLDSIG_X509ISSUERNNAME, "ds"), "ds", null, null, nodeValue, null);
			XmlStreamUtils.createStartElement("ds",XMLDSIG_X509ISSUERNNAME, null, null,sb);


			nodeValue = cert.getIssuerX500Principal().getName(X500Principal.RFC2253);

			canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(XMLDSIG_NS, XMLDSIG_X509ISSUERNNAME, "ds"), "ds", null, null, nodeValue, null);
			XmlStreamUtils.createTextCharacters(nodeValue,XmlStreamUtils.DEFAULT_ENCODING,sb);

			canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(XMLDSIG_NS, XMLDSIG_X509ISSUERNNAME, "ds"), "ds", null, null, (String) null, null);
			XmlStreamUtils.createEndElement("ds",XMLDSIG_X509ISSUERNNAME, sb);


			canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(XMLDSIG_NS, XMLDSIG_X509SERIALNUMBER, "ds"), "ds", null, null, (String) null, null);
			XmlStreamUtils.createStartElement("ds",XMLDSIG_X509SERIALNUMBER, null, null, sb);

			// Decimal serial: a serial of 255 is written as 255, not as hexadecimal.
			nodeValue = cert.getSerialNumber().toString();

			canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(XMLDSIG_NS, XMLDSIG_X509SERIALNUMBER, "ds"), "ds", null, null, nodeValue, null);
			XmlStreamUtils.createTextCharacters(nodeValue,XmlStreamUtils.DEFAULT_ENCODING,sb);

			canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(XMLDSIG_NS, XMLDSIG_X509SERIALNUMBER, "ds"), "ds", null, null, (String) null, null);
			XmlStreamUtils.createEndElement("ds",XMLDSIG_X509SERIALNUMBER, sb);

		}
		catch (Exception e)
		{
			log.error("Error en createX509IssuerSerialType", e);
			throw (new Exception ("Error en createX509IssuerSerialType", e));
		}

		return null;
	}

	//---------------------------------------------------------------------------------
	//----	CREACION DE CADA UNA DE LAS REFERENCIAS A UN CRL
	//---------------------------------------------------------------------------------

	private byte[] createCrlRef (X509CRL crl, String name) throws Exception
	{
		byte[] ret = null;

		String[][] attArray = null;
		// OID string of the CRL extension whose value becomes the Number element.
		String OIDinteger = "2.5.29.20";
		BigInteger b = null;
		Vector octets = null;

		try
		{
			// Elemento CRLRef
			ret = staxManager.addStartElement(xadesPrefix, "CRLRef", null, null, true,false,true,false, ALGO_ID_C14N_OMIT_COMMENTS, false);
			if (ret.length > 1)
			{
				// Element DigestAlgAndValue
				ret = staxManager.addStartElement(xadesPrefix, "DigestAlgAndValue", null, null, true,false,true,false, ALGO_ID_C14N_OMIT_COMMENTS, false);

				if (ret.length > 1)
				{
					// DigestAlgAndValue is computed over the DER encoding of the CRL.
					ret = createDigestAlgAndValue(this.digestAlgorithm, crl.getEncoded());

					if (ret.length > 1)
					{
						ret = staxManager.addEndElement(xadesPrefix, "DigestAlgAndValue", true,false);

						if (ret.length > 1)
						{
							// The URI attribute on CRLIdentifier is set only for a non-empty name.
							if (name != null && !name.equals(""))
							{
								attArray = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
								attArray[0] = XmlStreamUtils.getAttribute(null,XADES_ATTRIBUTE_URI, null, null, name);
							}

							staxManager.addStartElement(xadesPrefix, "CRLIdentifier", null, attArray,true,false,true,false, ALGO_ID_C14N_OMIT_COMMENTS, false);

							if (ret.length > 1)
							{
								ret = staxManager.addStartElement(xadesPrefix, "Issuer", null, null, true,false,true,false,  ALGO_ID_C14N_OMIT_COMMENTS, false);
								if (ret.length > 1)
								{
									// Issuer of the CRL in RFC 2253 form.
									ret = staxManager.addCharactersElement(crl.getIssuerX500Principal().getName(X500Principal.RFC2253), true,false);

									if (ret.length > 1)
									{
										ret = staxManager.addEndElement(xadesPrefix, "Issuer", true,false);
										if (ret.length > 1)
										{
											ret = staxManager.addStartElement(xadesPrefix, "IssueTime", null, null, true,false,true,false,  ALGO_ID_C14N_OMIT_COMMENTS, false);
											if (ret.length > 1)
											{
												// IssueTime is the CRL thisUpdate time, formatted by
												// XmlStreamUtils.getXSDDateTime.
												ret = staxManager.addCharactersElement(XmlStreamUtils.getXSDDateTime(crl.getThisUpdate()), true,false);
												if (ret.length > 1)
												{
													ret = staxManager.addEndElement(xadesPrefix, "IssueTime", true,false);
													if (ret.length > 1)
													{
														ret = staxManager.addStartElement(xadesPrefix, "Number", null, null, true,false,true,false,  ALGO_ID_C14N_OMIT_COMMENTS, false);


														if (ret.length > 1)
														{
															// The extension value is decoded by DERToolbox and
															// its first value, a BigInteger, is written in
															// decimal as Number.
															octets = DERToolbox.getOctetValues(DERToolbox.getDERObjectExtension(crl.getExtensionValue(OIDinteger)));

															b = (BigInteger)octets.get(0);

															ret = staxManager.addCharactersElement(b.toString(), true,false);

															if (ret.length > 1)
															{
																ret = staxManager.addEndElement(xadesPrefix, "Number",true,false);
															}
															else
															{
																log.error("Error Canonicalizando nodo CRLIdentifierType.");
																throw (new Exception ("Error Canonicalizando nodo CRLIdentifierType."));
															}
														}
														else
														{
															log.error("Error Canonicalizando nodo CRLIdentifierType.");
															throw (new Exception ("Error Canonicalizando nodo CRLIdentifierType."));
														}
														if (ret.length > 1)
														{
															ret = staxManager.addEndElement(xadesPrefix, "CRLIdentifier", true,false);
															if (ret.length > 1)
															{
																ret = staxManager.addEndElement(xadesPrefix, "CRLRef", true,false);

																if (ret.length < 2)
																{
																	log.error("Error Canonicalizando nodo CRLIdentifierType.");
																	throw (new Exception ("Error Canonicalizando nodo CRLIdentifierType."));
																}
															}
															else
															{
																log.error("Error Canonicalizando nodo CRLIdentifierType.");
																throw (new Exception ("Error Canonicalizando nodo CRLIdentifierType."));
															}
														}
														else
														{
															log.error("Error Canonicalizando nodo CRLIdentifierType.");
															throw (new Exception ("Error Canonicalizando nodo CRLIdentifierType."));
														}
													}
													else
													{
														log.error("Error Canonicalizando nodo CRLIdentifierType.");
														throw (new Exception ("Error Canonicalizando nodo CRLIdentifierType."));
													}
												}
												else
												{
													log.error("Error Canonicalizando nodo CRLIdentifierType.");
													throw (new Exception ("Error Canonicalizando nodo CRLIdentifierType."));
												}
											}
											else
											{
												log.error("Error Canonicalizando nodo CRLIdentifierType.");
												throw (new Exception ("Error Canonicalizando nodo CRLIdentifierType."));
											}
										}
										else
										{
											log.error("Error Canonicalizando nodo CRLIdentifierType.");
											throw (new Exception ("Error Canonicalizando nodo CRLIdentifierType."));
										}
									}
									else
									{
										log.error("Error Canonicalizando nodo CRLIdentifierType.");
										throw (new Exception ("Error Canonicalizando nodo CRLIdentifierType."));
									}
								}
								else
								{
									log.error("Error Canonicalizando nodo CRLIdentifierType.");
									throw (new Exception ("Error Canonicalizando nodo CRLIdentifierType."));
								}
							}
							else
							{
								log.error("Error Canonicalizando nodo CRLIdentifierType.");
								throw (new Exception ("Error Canonicalizando nodo CRLIdentifierType."));
							}
						}
						else
						{
							log.error("Error Canonicalizando nodo CRLIdentifierType.");
							throw (new Exception ("Error Canonicalizando nodo CRLIdentifierType."));
						}
					}
					else
					{
						log.error("Error Canonicalizando nodo CRLIdentifierType.");
						throw (new Exception ("Error Canonicalizando nodo CRLIdentifierType."));
					}
				}
				else
				{
					log.error("Error Canonicalizando nodo CRLIdentifierType.");
					throw (new Exception ("Error Canonicalizando nodo CRLIdentifierType."));
				}
			}
			else
			{
				log.error("Error Canonicalizando nodo CRLIdentifierType.");
				throw (new Exception ("Error Canonicalizando nodo CRLIdentifierType."));
			}
		}
		catch (Exception e)
		{
			log.error("Error en createCRLRefType", e);
			throw (new Exception ("Error en createCRLRefType", e));
		}

		return ret;
	}

	//---------------------------------------------------------------------------------
	//----	CREACION DE CADA UNA DE LAS REFERENCIAS A UN OCSP
	//---------------------------------------------------------------------------------

	private byte[] createOcspRef (OCSPResp ocsp, String name) throws Exception
	{
		byte[] ret = null;
		ResponderID id = null;

		String[][] attArray = null;

		try
		{
			ret = staxManager.addStartElement(xadesPrefix, "OCSPRef", null, null,true,false,true,false,ALGO_ID_C14N_OMIT_COMMENTS,false);
			if (ret.length > 1)
			{
				// URI attribute for OCSPIdentifier only when a non-empty name is given.
				if (name != null && !name.equals(""))
				{
					attArray = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
					attArray[0] = XmlStreamUtils.getAttribute(null,XadesToolboxStax_V122.XADES_ATTRIBUTE_URI, null, null, name);
				}

				// Elemento OCSPIdentifier
				ret = staxManager.addStartElement(xadesPrefix, "OCSPIdentifier", null, attArray,true,false,true,false,ALGO_ID_C14N_OMIT_COMMENTS,false);

				if (ret.length > 1)
				{
					// Elemento ResponderID
					ret = staxManager.addStartElement(xadesPrefix, "ResponderID", null, null,true,false,true,false,ALGO_ID_C14N_OMIT_COMMENTS,false);


					if (ret.length > 1)
					{
						// The response must be a basic OCSP response, since getResponseObject is
						// cast to BasicOCSPResp.
						id = (((BasicOCSPResp)ocsp.getResponseObject()).getResponderId()).toASN1Object();

						// Responder by name: the X.500 name is re-encoded and written in RFC 2253
						// form.
						if (id.getName() != null)
						{
							X500Principal sub = null;
							sub = new X500Principal(id.getName().toASN1Primitive().getEncoded());
							ret = staxManager.addCharactersElement(sub.getName(X500Principal.RFC2253), true,false);
							if (ret.length > 1)
							{
								ret = staxManager.addEndElement(xadesPrefix, "ResponderID",true,false);
							}
						}
						else
						{
							// Responder by key: the key hash is written base64-encoded.
							Base64Improved base64 = new Base64Improved();
							ret = staxManager.addCharactersElement(base64.encodeToBase64(id.getKeyHash()), true,false);
							if (ret.length > 1)
							{
								ret = staxManager.addEndElement(xadesPrefix, "ResponderID",true,false);
							}

						}
					}
					if (ret.length > 1)
					{
						ret = staxManager.addStartElement(xadesPrefix, "ProducedAt", null, null,true,false,true,false,ALGO_ID_C14N_OMIT_COMMENTS,false);
						if (ret.length > 1)
						{
							// ProducedAt is the producedAt time of the response in XSD dateTime
							// form.
							ret = staxManager.addCharactersElement(XmlStreamUtils.getXSDDateTime(((BasicOCSPResp)ocsp.getResponseObject()).getProducedAt()),true,false);
							if (ret.length > 1)
							{
								//cerrar ProducedAt
								ret = staxManager.addEndElement(xadesPrefix, "ProducedAt", true,false);
								if (ret.length > 1)
								{
									//cerrar OCSPIdentifier
									ret = staxManager.addEndElement(xadesPrefix, "OCSPIdentifier", true,false);
									if (ret.length > 1)
									{
										ret = staxManager.addStartElement(xadesPrefix, "DigestAlgAndValue", null, null,true,false,true,false,ALGO_ID_C14N_OMIT_COMMENTS,false);
										if (ret.length > 1)
										{
											// The digest covers the encoding of the whole
											// OCSPResp. Unlike CRLRef, DigestAlgAndValue comes
											// after the identifier here.
											ret = createDigestAlgAndValue(this.digestAlgorithm, ocsp.getEncoded());
											if (ret.length > 1)
											{
												//cerrar DigestAlgAndValue
												ret = staxManager.addEndElement(xadesPrefix, "DigestAlgAndValue", true,false);

												if (ret.length > 1)
												{
													//cerrar OCSPRef
													ret = staxManager.addEndElement(xadesPrefix, "OCSPRef", true,false);

													if (ret.length < 2)
													{
														log.error("Error Canonicalizando nodo OCSPRefType.");
														throw (new Exception ("Error Canonicalizando nodo OCSPRefType."));
													}
												}
												else
												{
													log.error("Error Canonicalizando nodo OCSPRefType.");
													throw (new Exception ("Error Canonicalizando nodo OCSPRefType."));
												}
											}
											else
											{
												log.error("Error Canonicalizando nodo OCSPRefType.");
												throw (new Exception ("Error Canonicalizando nodo OCSPRefType."));
											}
										}
										else
										{
											log.error("Error Canonicalizando nodo OCSPRefType.");
											throw (new Exception ("Error Canonicalizando nodo OCSPRefType."));
										}
									}
									else
									{
										log.error("Error Canonicalizando nodo OCSPRefType.");
										throw (new Exception ("Error Canonicalizando nodo OCSPRefType."));
									}
								}
								else
								{
									log.error("Error Canonicalizando nodo OCSPRefType.");
									throw (new Exception ("Error Canonicalizando nodo OCSPRefType."));
								}
							}
							else
							{
								log.error("Error Canonicalizando nodo OCSPRefType.");
								throw (new Exception ("Error Canonicalizando nodo OCSPRefType."));
							}
						}
						else
						{
							log.error("Error Canonicalizando nodo OCSPRefType.");
							throw (new Exception ("Error Canonicalizando nodo OCSPRefType."));
						}
					}
					else
					{
						log.error("Error Canonicalizando nodo OCSPRefType.");
						throw (new Exception ("Error Canonicalizando nodo OCSPRefType."));
					}
				}
				else
				{
					log.error("Error Canonicalizando nodo OCSPRefType.");
					throw (new Exception ("Error Canonicalizando nodo OCSPRefType."));
				}
			}
			else
			{
				log.error("Error Canonicalizando nodo OCSPRefType.");
				throw (new Exception ("Error Canonicalizando nodo OCSPRefType."));
			}
		}
		catch (Exception e)
		{
			log.error("Error en createOCSPRefType", e);
			throw (new Exception ("createOCSPRefType", e));
		}

		return ret;
	}


	//--------------------------------------------------------------------------------------------------------
	//---   CREACION DE LAS ESTRUCTURAS NECESARIAS PARA LA GENERACION DE LOS NODOS TIMESTAMP
 	//--------------------------------------------------------------------------------------------------------

	private byte[] createXadesTimestamp ( String nodeName,
			String id,
			String[] uris,
			byte[] signatureValue,
			String signingCertificateUri,
			String originalDocumentUri,
			String csp,
			byte[] originalDocument,
			String mimeType,
			String config,
			boolean detached,
			boolean signedValidityDate,
			List certPathList,
			List crlList,
			List ocspList,
			boolean addValidationData) throws Exception
			{
		// Obtains a timestamp token for the given bytes from TSPGenerator and writes nodeName with
		// an Id, one Include per URI, ds:CanonicalizationMethod and EncapsulatedTimeStamp holding
		// the base64 token. It returns the result of closing the node, or the one-byte array {-1}
		// when no token came back, in which case nothing is written.
		byte[] retval = null;
		byte[] tst = null;
		Base64Improved base64 = null;
		TSPGenerator tspGen = null;
		String[][] attArray = null;
		CertificateStatusResponse revocValues = null;

		try
		{
			base64 = new Base64Improved();

			// signedValidityDate forces detached mode, so the validation-data step below runs
			// whenever it is set.
			if (signedValidityDate==true)
			{
				detached = true;
			}

			// Preparar generador de token.
			if (originalDocument != null)
			{
				// With document bytes the generator also receives the MIME type and the config
				// string; otherwise it works from the URI.
				tspGen = new TSPGenerator(signingCertificateUri, originalDocument, csp, mimeType, config, detached);
			}
			else
			{
				tspGen = new TSPGenerator(signingCertificateUri, originalDocumentUri, csp, detached);
			}

			// Generar token.
			tst = tspGen.generateDigesting(signatureValue);

			// A null token skips all writing and leads to the one-byte marker below.
			if (tst != null)
			{
				//ASIGNAMOS EL TIMESTAMP A LA VARIABLE GLOBAL
				if (addValidationData)
				{
					// Only SignatureTimeStamp calls store the token and date; SigAndRefsTimeStamp
					// leaves them as they were.
					this.signatureTimeStampToken = tst;
					this.signatureTimeStampDate = tspGen.getTimeStampDate();
				}


				// Validation data from the TSP response is merged into the given lists only when
				// both flags hold and the response and certPathList exist; otherwise an error is
				// logged and the timestamp is still written.
				if ( detached && signedValidityDate )
				{
					//tipo Hash con datos de validacion
					revocValues = tspGen.getCertificateStatusResponse();

					if(revocValues != null && certPathList != null)
					{
						EVerify.addValidationData(revocValues, certPathList, crlList, ocspList);
					}
					else
					{
						log.error("Error, informacion de revocacion es nula");
					}
				}


				attArray = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
				attArray[0] = XmlStreamUtils.getAttribute(null,XADES_ATTRIBUTE_ID,null,null,id);

				//Generamos nodo
				// XadesTimestamp
				retval = staxManager.addStartElement(xadesPrefix, nodeName, null, attArray,true,false,true,true,ALGO_ID_C14N_OMIT_COMMENTS,false);
				if (retval.length > 1)
				{
					// Includes follow the order of uris; a failed Include leaves retval short, and
					// EncapsulatedTimeStamp is then skipped.
					for (int i = 0; i < uris.length; i++)
					{
						attArray [0] = XmlStreamUtils.getAttribute(null,XADES_ATTRIBUTE_URI, null, null, uris[i]);
						retval = staxManager.addStartElement(xadesPrefix, "Include", null, attArray,true,false,true,false,ALGO_ID_C14N_OMIT_COMMENTS,false);

						if (retval.length > 1)
						{
							retval = staxManager.addEndElement(xadesPrefix, "Include", true,false);
						}
					}

					// ds:CanonicalizationMethod sits between the Includes and
					// EncapsulatedTimeStamp.
					addCanonicalizationMethod();

					if (retval.length > 1)
					{
						retval = staxManager.addStartElement(xadesPrefix, "EncapsulatedTimeStamp", null, null,true,false,true,false,ALGO_ID_C14N_OMIT_COMMENTS,false);

						if (retval.length > 1)
						{
							// Codificar token en formato base64
							retval = staxManager.addCharactersElement(new String(base64.encodeToBase64(tst)),true,false);
							if (retval.length > 1)
							{
								//cerrar ENCAPSULATEDTIMESTAMP
								retval = staxManager.addEndElement(xadesPrefix, "EncapsulatedTimeStamp", true,false);
								if (retval.length > 1)
								{
									retval =staxManager.addEndElement(xadesPrefix, nodeName, true,false);

									if (retval.length < 2)
									{
										log.error("Error Canonicalizando nodo XadesTimeStamp.");
										throw (new Exception ("Error Canonicalizando nodo XadesTimeStamp."));
									}
								}
							}
						}
					}
				}
			}
			else
			{
				// Retornamos el array con un valor como indicador de ausencia de token generado.
				retval = new byte[1];
				// The marker is one byte long, so callers testing length > 1 treat it as failure.
				retval[0] = -1;
			}
		}
		catch (TSPExecutionException e)
		{
			log.error("Error en createXadesTimeStampType", e);
			throw e;
		}
		catch (Exception e)
		{
			log.error("Error en createXadesTimeStampType", e);
			throw (new Exception ("Error en createXadesTimeStampType", e));
		}

		return retval;
			}

	private byte[] addCanonicalizationMethod() throws Exception
	{
		byte[] ret = null;
		String[][] attArray = null;


		try
		{
			attArray = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			// An empty ds:CanonicalizationMethod naming the inclusive, comment-free algorithm; the
			// return is the result of closing it.
			attArray[0] = XmlStreamUtils.getAttribute(null,"Algorithm", null, null, ALGO_ID_C14N_OMIT_COMMENTS);

			ret = staxManager.addStartElement("ds", "CanonicalizationMethod", null, attArray,true,false,true,false,ALGO_ID_C14N_OMIT_COMMENTS,false);

			ret = staxManager.addEndElement("ds", "CanonicalizationMethod", true,false);
		}
		catch (Exception e)
		{
			log.error("Error en addCanonicalizationMethod", e);
			throw (new Exception("Error en addCanonicalizationMethod", e));
		}

		return ret;

	}


	//--------	CREACION DEL ELEMENTO ENCAPSULATEDX509CERTIFICATE ---------

	private byte[] createEncapsulatedX509Certificate(X509Certificate cert, String id, boolean detached) throws Exception
	{
		byte[] ret = null;
		Base64Improved base64 = null;

		String[][] attArray = null;
		String encodedValue = null;
		try
		{
			base64 = new Base64Improved();

			attArray = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			attArray[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null,  id);

			// The detached argument is the first StaxManager flag; with false, as
			// addCertificateValues passes, the length checks are skipped and every step runs.
			ret = staxManager.addStartElement(xadesPrefix, "EncapsulatedX509Certificate", null, attArray,detached,false,true,false,ALGO_ID_C14N_OMIT_COMMENTS,false);
			if (ret.length > 1 || !detached)
			{
				// Codificar certificado en formato base64
				encodedValue= new String(base64.encodeToBase64(cert.getEncoded()));

				ret = staxManager.addCharactersElement(encodedValue,detached,false);
				if (ret.length > 1 || !detached)
				{
					// Cerrar EncapsulatedX509Certificate.
					ret = staxManager.addEndElement(xadesPrefix, "EncapsulatedX509Certificate",detached,false);
					// A short close result is an error only in detached mode.
					if (ret.length < 2 && detached)
					{
						log.error("Error Canonicalizando nodo EncapsulatedX509Certificate");
						throw (new Exception("Error Canonicalizando nodo EncapsulatedX509Certificate."));
					}
				}
			}
		}
		catch (Exception e)
		{
			log.error("Error en createEncapsulatedX509Certificate", e);
			throw (new Exception("Error en createEncapsulatedX509Certificate", e));
		}


		return ret;
	}



	//--------	CREACION DEL ELEMENTO ENCAPSULATEDCRLVALUE ---------

	private byte[] createEncapsulatedCrlValue(byte[] crlVal, String id, String format, boolean detached) throws Exception
	{
		byte[] ret = null;
		String[][] attArray = null;
		Base64Improved base64 = null;
		String encodedValue = null;


		try
		{
			base64 = new Base64Improved();

			attArray = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			attArray[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null,  id);

			// Same check rule as for certificates: lengths are tested only when detached is true.
			ret =  staxManager.addStartElement(xadesPrefix, "EncapsulatedCRLValue", null, attArray,detached,false,true,false,ALGO_ID_C14N_OMIT_COMMENTS,false);
			if (ret.length <= 1 && detached)
			{
				log.error("Error Canonicalizando nodo EncapsulatedCRLValue.");
				throw (new Exception("Error Canonicalizando nodo EncapsulatedCRLValue."));
			}

			// The CRL's DER bytes are base64-encoded as the element text.
			encodedValue = new String(base64.encodeToBase64(crlVal));
			ret = staxManager.addCharactersElement(encodedValue,detached,false);
			if (ret.length <= 1 && detached)
			{
				log.error("Error Canonicalizando nodo EncapsulatedCRLValue.");
				throw (new Exception("Error Canonicalizando nodo EncapsulatedCRLValue."));
			}

			ret = staxManager.addEndElement(xadesPrefix, "EncapsulatedCRLValue",detached,false);
			if (ret.length < 2 && detached)
			{
				log.error("Error Canonicalizando nodo EncapsulatedCRLValue.");
				throw (new Exception("Error Canonicalizando nodo EncapsulatedCRLValue."));
			}
		}
		catch (Exception e)
		{
			log.error("Error en createEncapsulatedCRLValue", e);
			throw new Exception("Error en createEncapsulatedCRLValue", e);
		}

		return ret;
	}

	//--------	CREACION DEL ELEMENTO ENCAPSULATEDOCSPVALUE ---------

	private byte[] createEncapsulatedOcspValue(byte[] ocspVal, String id, String format, boolean detached) throws Exception
	{
		byte[] ret = null;
		String[][] attArray = null;
		Base64Improved base64 = null;
		String encodedValue = null;


		try
		{
			base64 = new Base64Improved();

			attArray = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
			attArray[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null,  id);

			// Mirror of createEncapsulatedCrlValue for the DER bytes of an OCSP response, with the
			// same detached-only checks.
			ret = staxManager.addStartElement(xadesPrefix, "EncapsulatedOCSPValue", null, attArray,detached,false,true,false,ALGO_ID_C14N_OMIT_COMMENTS,false);
			if (ret.length <= 1 && detached)
			{
				log.error("Error Canonicalizando nodo EncapsulatedOCSPValue.");
				throw (new Exception("Error Canonicalizando nodo EncapsulatedOCSPValue."));
			}

			encodedValue = new String(base64.encodeToBase64(ocspVal));
			ret = staxManager.addCharactersElement(encodedValue,detached,false);
			if (ret.length <= 1 && detached)
			{
				log.error("Error Canonicalizando nodo EncapsulatedOCSPValue.");
				throw (new Exception("Error Canonicalizando nodo EncapsulatedOCSPValue."));
			}

			ret =  staxManager.addEndElement(xadesPrefix, "EncapsulatedOCSPValue",detached,false);
			if (ret.length < 2 && detached)
			{
				log.error("Error Canonicalizando nodo EncapsulatedOCSPValue.");
				throw (new Exception("Error Canonicalizando nodo EncapsulatedOCSPValue."));
			}
		}
		catch (Exception e)
		{
			log.error("Error en createEncapsulatedOCSPValue", e);
			throw new Exception("Error en createEncapsulatedOCSPValue", e);
		}

		return ret;
	}

	@Override
	public String getDestinationPath()
	{
		// Returns the path last set by setDestinationPath, or null.
		return destinationPath;
	}

	@Override
	public void setDestinationPath(String string)
	{
		destinationPath = string;
		// The path is also handed to the StaxManager when one is present, so both hold the same
		// value.
		if (this.staxManager != null)
		{
			this.staxManager.setDestinationPath(string);
		}

	}

	//---------------------------------------------------------------------------------
	//----	METODOS AUXILIARES
	//---------------------------------------------------------------------------------

	public static boolean checkASN1Encoding(String encoding)
	{
		boolean r = false;

		try
		{
			// Null or empty input returns false without logging.
			if (encoding != null && !encoding.equals(""))
			{
				// Accepted values are exactly these five encoding URIs, compared case-sensitively;
				// anything else returns false and is logged as unknown.
				if ( encoding.equals("http://uri.etsi.org/01903/v1.2.2#BER")
						|| encoding.equals("http://uri.etsi.org/01903/v1.2.2#CER")
						|| encoding.equals("http://uri.etsi.org/01903/v1.2.2#DER")
						|| encoding.equals("http://uri.etsi.org/01903/v1.2.2#PER")
						|| encoding.equals("http://uri.etsi.org/01903/v1.2.2#XER"))
				{
					r = true;

				}
				else
				{
					log.error("[checkASN1Encoding] tipo de codificacion "
							+ encoding + " ASN1 desconocida.");
				}
			}
		}
		catch (Exception e)
		{
			log.error("[checkASN1Encoding] Error comprobando codificacion ASN1", e);
		}

		return r;
	}


	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		// Drops the canonicalizer and its buffer after the superclass finalizer has run.
		this.canonicalizer = null;
		this.canonicalizedBuffer = null;
	}
	@Override
	public byte[] getSignatureTimeStamp()
	{
		// Token of the last SignatureTimeStamp this instance created, or null.
		return signatureTimeStampToken;
	}
	@Override
	public Date getSignatureTimeStampDate()
	{
		// Time that TSPGenerator reported for that same token.
		return signatureTimeStampDate;
	}


}
