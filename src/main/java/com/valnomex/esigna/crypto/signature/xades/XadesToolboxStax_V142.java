/*
 * Builds the XAdES 1.4.2 qualifying properties of an XML signature in two phases that share one
 * StaxManager per instance. In the signing phase, applySignedFormats calls buildSignedFormats,
 * which writes the SignedProperties markup as text into a StringBuilder. Each start, text and end
 * event is fed at the same time to a C14n canonicalizer, so getCanonicalizedSignedProperties can
 * return the canonical bytes of that subtree. In the second phase, applySubformats calls
 * runSubformats, which edits an existing signed document through the StaxManager. It reads back
 * the SignatureValue, then appends unsigned properties: a TSA time-stamp over the signature value,
 * certificate and revocation references, further time-stamps, and the encapsulated certificate and
 * revocation values. Instance fields such as signatureValueId, hasQualifyingProperties,
 * timestampCounter and the stored signature time-stamp carry state between the methods of a run,
 * and most Ids end in '-Signature-' plus the signature number.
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

public class XadesToolboxStax_V142 implements XadesToolboxStaxInt
{
    /** Gestor de LOG */
    private static final LogToolbox log = LogToolbox.createLogInstance(XadesToolboxStax_V142.class.getName());

    /** Separador de elementos en las URI relativas */
    public static final String XML_FRAGMENT_ID = "#";

    /** URI XADES */
    public static final String URI_XADES = "http://uri.etsi.org/01903/v1.4.2#";

    /** ALGORITMO DE CANONICALIZACION => c14n */
    public static final String ALGO_ID_C14N_OMIT_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";

    /** ALGORITMO DE CANONICALIZACION con comentarios => c14n */
    public static final String ALGO_ID_C14N_WITH_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments";

    /** ALGORITMO DE CANONICALIZACION => c14n-exc */
    public static final String ALGO_ID_C14N_EXCL_OMIT_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#";

    /** ALGORITMO DE CANONICALIZACION con comentarios => c14n-exc */
    public static final String ALGO_ID_C14N_EXCL_WITH_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#WithComments";

    /** PREFIJO XMLDSIG */
    public static final String XMLDSIG_PREFIX = "ds";

    /** XMLDSIG NAMESPACE */
    public static final String XMLDSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

    /** XMLDSIG X509IssuerName ELEMENT */
    public static final String XMLDSIG_X509ISSUERNNAME = "X509IssuerName";

    /** XMLDSIG X509SerialNumber ELEMENT */
    public static final String XMLDSIG_X509SERIALNUMBER = "X509SerialNumber";

    /** CABECERA QualifyingProperties */
    public static final String XADES_QUALIFYINGPROPERTIES_ELEMENT = "QualifyingProperties";

    /** CABECERA SignedProperties */
    public static final String XADES_SIGNEDPROPERTIES_ELEMENT = "SignedProperties";

    /** CABECERA SignedSignatureProperties */
    public static final String XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT = "SignedSignatureProperties";

    /** ELEMENT SigningTime */
    public static final String XADES_SIGNINGTIME_ELEMENT = "SigningTime";

    /** ELEMENT SigningCertificate */
    public static final String XADES_SIGNINGCERTIFICATE_ELEMENT = "SigningCertificate";

    /** ELEMENT Cert */
    public static final String XADES_SIGNINGCERTIDTYPE_ELEMENT = "Cert";

    /** ELEMENT CertDigest */
    public static final String XADES_SIGNINGCERTDIGEST_ELEMENT = "CertDigest";

    /** ELEMENT IssuerSerial */
    public static final String XADES_SIGNINGISSUERSERIAL_ELEMENT = "IssuerSerial";

    /** ELEMENT SignaturePolicyIdentifier */
    public static final String XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT = "SignaturePolicyIdentifier";

    /** ELEMENT SignaturePolicyId */
    public static final String XADES_SIGNATUREPOLICYID_ELEMENT = "SignaturePolicyId";

    /** ELEMENT SigPolicyId */
    public static final String XADES_SIGPOLICYID_ELEMENT = "SigPolicyId";

    /** ELEMENT Identifier */
    public static final String XADES_IDENTIFIER_ELEMENT = "Identifier";

    /** ELEMENT Description */
    public static final String XADES_DESCRIPTION_ELEMENT = "Description";

    /** ELEMENT SigPolicyHash */
    public static final String XADES_SIGPOLICYHASH_ELEMENT = "SigPolicyHash";

    /** ELEMENT SigPolicyQualifiers */
    public static final String XADES_SIGPOLICYQUALIFIERS_ELEMENT = "SigPolicyQualifiers";

    /** ELEMENT SigPolicyQualifier */
    public static final String XADES_SIGPOLICYQUALIFIER_ELEMENT = "SigPolicyQualifier";

    /** ELEMENT SignaturePolicyImplied */
    public static final String XADES_SIGNATUREPOLICYIMPLIED_ELEMENT = "SignaturePolicyImplied";

    /** ELEMENT SignatureProductionPlace */
    public static final String XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT = "SignatureProductionPlace";

    /** ELEMENT City */
    public static final String XADES_CITY_ELEMENT = "City";

    /** ELEMENT StateOrProvince */
    public static final String XADES_STATEORPROVINCE_ELEMENT = "StateOrProvince";

    /** ELEMENT PostalCode */
    public static final String XADES_POSTALCODE_ELEMENT = "PostalCode";

    /** ELEMENT CountryName */
    public static final String XADES_COUNTRYNAME_ELEMENT = "CountryName";

    /** ELEMENT SignerRole */
    public static final String XADES_SIGNERROLE_ELEMENT = "SignerRole";

    /** ELEMENT ClaimedRoles */
    public static final String XADES_CLAIMEDROLES_ELEMENT = "ClaimedRoles";

    /** ELEMENT ClaimedRole */
    public static final String XADES_CLAIMEDROLE_ELEMENT = "ClaimedRole";

    /** ELEMENT CertifiedRoles */
    public static final String XADES_CERTIFIEDROLES_ELEMENT = "CertifiedRoles";

    /** ELEMENT CertifiedRole */
    public static final String XADES_CERTIFIEDROLE_ELEMENT = "CertifiedRole";

    /** ELEMENT SignedDataObjectProperties */
    public static final String XADES_SIGNEDDATAOBJECTPROPERTIES_ELEMENT = "SignedDataObjectProperties";

    /** ELEMENT CommitmentTypeIndication */
    public static final String XADES_COMMITMENTTYPEINDICATION_ELEMENT = "CommitmentTypeIndication";

    /** ELEMENT CommitmentTypeId */
    public static final String XADES_COMMITMENTTYPEID_ELEMENT = "CommitmentTypeId";

    /** ELEMENT Identifier */
    public static final String XADES_COMMITMENT_IDENTIFIER_ELEMENT = "Identifier";

    /** ELEMENT Description */
    public static final String XADES_COMMITMENT_DESCRIPTION_ELEMENT = "Description";

    /** ELEMENT AllSignedDataObjects */
    public static final String XADES_ALLSIGNEDDATAOBJECTS_ELEMENT = "AllSignedDataObjects";

    /** ELEMENT CommitmentTypeQualifiers */
    public static final String XADES_COMMITMENTTYPEQUALIFIERS_ELEMENT = "CommitmentTypeQualifiers";

    /** ELEMENT CommitmentTypeQualifier */
    public static final String XADES_COMMITMENTTYPEQUALIFIER_ELEMENT = "CommitmentTypeQualifier";

    /** ELEMENT DataObjectFormat */
    public static final String XADES_DATAOBJECTFORMAT_ELEMENT = "DataObjectFormat";

    /** ELEMENT Description */
    public static final String XADES_DATAOBJECTFORMAT_DESCRIPTION_ELEMENT = "Description";

    /** ELEMENT ObjectIdentifier */
    public static final String XADES_OBJECTIDENTIFIER_ELEMENT = "ObjectIdentifier";

    /** ELEMENT Identifier */
    public static final String XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT = "Identifier";

    /** ELEMENT Description */
    public static final String XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT = "Description";

    /** ELEMENT DocumentationReferences */
    public static final String XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT = "DocumentationReferences";

    /** ELEMENT DocumentationReference */
    public static final String XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT = "DocumentationReference";

    /** ELEMENT MimeType */
    public static final String XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT = "MimeType";

    /** ELEMENT SignatureTimeStamp */
    public static final String XADES_SIGNATURETIMESTAMP_ELEMENT = "SignatureTimeStamp";

    /** ELEMENT CompleteCertificateRefs */
    public static final String XADES_COMPLETECERTIFICATEREFS_ELEMENT = "CompleteCertificateRefs";

    /** ELEMENT CompleteRevocationRefs */
    public static final String XADES_COMPLETEREVOCATIONREFS_ELEMENT = "CompleteRevocationRefs";

    /** ELEMENT SigAndRefsTimeStamp */
    public static final String XADES_SIGANDREFSTIMESTAMP_ELEMENT = "SigAndRefsTimeStamp";

    /** ELEMENT RefsOnlyTimeStamp */
    public static final String XADES_REFSONLYTIMESTAMP_ELEMENT = "RefsOnlyTimeStamp";

    /** ELEMENT ObjectReference */
    public static final String XADES_OBJECTREFERENCE_ELEMENT = "ObjectReference";

    /** ATRIBUTO Encoding */
    public static final String XADES_ATTRIBUTE_ENCODING = "Encoding";

    /** ATRIBUTO URI */
    public static final String XADES_ATTRIBUTE_URI = "URI";

    /** ATRIBUTO Target */
    public static final String XADES_ATTRIBUTE_TARGET = "Target";

    /** ATRIBUTO Id */
    public static final String XADES_ATTRIBUTE_ID = "Id";

    /** ATRIBUTO ObjectReference */
    public static final String XADES_ATTRIBUTE_OBJECTREFERENCE = "ObjectReference";

    /** ATTRIBUTE signatureValueId */
    public static final String XADES_ATTRIBUTE_SIGNATUREVALUEID = "signatureValue-";

    /** ATTRIBUTE signedPropertiesId */
    public static final String XADES_ATTRIBUTE_SIGNEDPROPERTIESID = "signedProperties-";

    /** IDENTIFICADOR DE CompleteCertificateRefs */
    public static final String COMPLETE_CERTIFICATE_REFS_ID = "CARefs";

    /** IDENTIFICADOR DE CompleteRevocationRefs */
    public static final String COMPLETE_REVOCATION_REFS_ID = "RevRefs";

    /** IDENTIFICADOR DE CertificateValues */
    public static final String CERTIFICATE_VALUES_ID = "CertValues";

    /** IDENTIFICADOR DE AttributeCertificateRefs */
    public static final String ATTIBUTE_CERT_REFS_ID = "AttCertRefs";

    /** IDENTIFICADOR DE AttributeRevocationRefs */
    public static final String ATTIBUTE_REV_REFS_ID = "AttRevRefs";

    /** IDENTIFICADOR DE RevocationValues. */
    public static final String REVOCATION_VALUES_ID = "RevValues";

    /** IDENTIFICADOR DE SIGNATURE TIMESTAMP */
    public static final String SIGNATURE_TIMESTAMP_ID = "signatureTS";

    /** IDENTIFICADOR DE SIGANDREFS TIMESTAMP */
    public static final String SIGANDREFS_TIMESTAMP_ID = "sigAndRefsTS";

    /** IDENTIFICADOR DE REFSONLY TIMESTAMP */
    public static final String REFSONLY_TIMESTAMP_ID = "refsOnlyTS";

    /** IDENTIFICADOR DE ENCAPSULATED TIMESTAMPS */
    public static final String ENCAPSULATED_TIMESTAMP_ID = "TimeStampToken-id-";

    /** ETSI_COMMITMENT_IDENTIFIER para ProofOfOrigin */
    public static final String COMMITMENTTYPEID_PROOF_OF_ORIGIN = "http://uri.etsi.org/01903/v1.2.2#ProofOfOrigin";

    /** ETSI_COMMITMENT_IDENTIFIER para ProofOfReceipt */
    public static final String COMMITMENTTYPEID_PROOF_OF_RECEIPT = "http://uri.etsi.org/01903/v1.2.2#ProofOfReceipt";

    /** ETSI_COMMITMENT_IDENTIFIER para ProofOfDelivery */
    public static final String COMMITMENTTYPEID_PROOF_OF_DELIVERY = "http://uri.etsi.org/01903/v1.2.2#ProofOfDelivery";

    /** ETSI_COMMITMENT_IDENTIFIER para ProofOfSender */
    public static final String COMMITMENTTYPEID_PROOF_OF_SENDER = "http://uri.etsi.org/01903/v1.2.2#ProofOfSender";

    /** ETSI_COMMITMENT_IDENTIFIER para ProofOfApproval */
    public static final String COMMITMENTTYPEID_PROOF_OF_APPROVAL = "http://uri.etsi.org/01903/v1.2.2#ProofOfApproval";

    /** ETSI_COMMITMENT_IDENTIFIER para ProofOfCreation */
    public static final String COMMITMENTTYPEID_PROOF_OF_CREATION = "http://uri.etsi.org/01903/v1.2.2#ProofOfCreation";

    /** ID DE ALGORITMO SHA1 Para los almacenes de certificados y CRLs */
    public static final String XMLDSIG_DIGEST_ALGORITHM_SHA1 = "http://www.w3.org/2000/09/xmldsig#sha1";

    /** PREFIJO XADES */
    private String etsiPrefix = "etsi";

    /** ATRIBUTO Id del SignedProperties */
    private String signedPropertiesId;

    /** ATRIBUTO Id del SignatureValue */
    private String signatureValueId;

    /** Algoritmo de digest de certificados, CRLs y respuestas OCSP */
    private String digestAlgorithm = "http://www.w3.org/2000/09/xmldsig#sha1";

    /** Prefijo para los almacenes de certificados */
    private String certPathPrefix = "CertPath";

    /** Prefijo para los CertRole */
    private String certRolePrefix = "CertRole";

    /** Prefijo para los CRLs */
    private String crlPrefix = "CRL";

    /** Prefijo para las respuestas OCSP */
    private String ocspPrefix = "OCSP";

    /** streamManager */
    private StaxManager staxManager;

    /** Indica si ya existia el elemento QualifyingProperties */
    private boolean hasQualifyingProperties = false;

    /** Algoritmo de canonicalizacion usado para el digest de signedProperties */
    private String canonicalizationAlgorithm = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";

    /** Canonicalizador */
    private C14n canonicalizer = null;

    /** ByteArrayOutputStream en el que se va generando el nodo destinado al digest */
    private ByteArrayOutputStream canonicalizedOutput = null;

    /** Nos indica si se han iniciado los elementos necesarios para utilizar el canonicalizador */
    private boolean initialized = false;

    /** Ruta de destino */
    private String destinationPath = null;

    /** Contador de los sellos de tiempo encapsulados */
    private int timestampCounter = 1;

    /** Indica si solo se trabaja con el digest de los documentos */
    private boolean digestOnly = false;

    /** Token del sello de tiempo de la firma */
    protected byte[] signatureTimeStampToken;

    /** Fecha del sello de tiempo de la firma */
    protected Date signatureTimeStampDate;

    /**
   * Constructor
   * 
   * @param path - str pth del StaxManager
   * @throws Exception, Throwable
   */
    public XadesToolboxStax_V142(String path) throws Exception, Throwable
    {
        // Opens the document named by the path through a new StaxManager. This constructor leaves
        // canonicalizer and canonicalizedOutput null. buildSignedFormats calls the canonicalizer
        // at its first element, so an instance built here is suited to applySubformats;
        // getCanonicalizedSignedProperties returns null for it.
        try {
            this.staxManager = new StaxManager(path, 1);
        } catch (Exception ex) {
            // The exception is logged and rethrown as the same object, so callers see the original
            // type and stack rather than a wrapper. The other constructors handle failures the
            // same way.
            log.error("[XadesToolboxStax_V142] constructor");
            throw ex;
        } catch (Throwable t) {
            log.error("[XadesToolboxStax_V142] constructor");
            throw t;
        }
    }

    /**
   * Constructor
   * 
   * @param document -> array de bytes
   * @throws Exception, Throwable
   */
    public XadesToolboxStax_V142(byte[] document) throws Exception, Throwable
    {
        // Same as the path constructor, but the StaxManager reads the document from an in-memory
        // byte array. No canonicalizer is created here either.
        try {
            this.staxManager = new StaxManager(document, 1);
        } catch (Exception ex) {
            log.error("[XadesToolboxStax_V142] constructor");
            throw ex;
        } catch (Throwable t) {
            log.error("[XadesToolboxStax_V142] constructor");
            throw t;
        }
    }

    /**
   * Constructor
   * 
   * @param instream -inputStream del StaxManager
   * @throws Exception, Throwable
   */
    public XadesToolboxStax_V142(InputStream instream) throws Exception, Throwable
    {
        // Same again, with the document read from a caller-supplied stream. This class does not
        // close the stream.
        try {
            this.staxManager = new StaxManager(instream, 1);
        } catch (Exception ex) {
            log.error("[XadesToolboxStax_V142] constructor");
            throw ex;
        } catch (Throwable t) {
            log.error("[XadesToolboxStax_V142] constructor");
            throw t;
        }
    }

    /**
   * Constructor de uso interno
   * 
   * @param staxMgr
   * @param _canonicalizationAlgorithm
   * @throws Exception, Throwable
   */
    public XadesToolboxStax_V142(StaxManager staxMgr, String _canonicalizationAlgorithm) throws Exception, Throwable
    {
        try {
            // The only constructor that prepares the signing phase. It takes an already built
            // StaxManager and the canonicalization algorithm URI, and that URI replaces the
            // inclusive c14n default of the field.
            this.staxManager = staxMgr;
            this.canonicalizationAlgorithm = _canonicalizationAlgorithm;
            // The buffer is created before the canonicalizer because the factory binds the
            // canonicalizer to this exact stream. Every byte the canonicalizer emits during
            // applySignedFormats lands in this object, and getCanonicalizedSignedProperties copies
            // it out.
            this.canonicalizedOutput = new ByteArrayOutputStream();
            this.canonicalizer = StaxCanonicalizerFactory.getCanonicalizer(canonicalizationAlgorithm, this.canonicalizedOutput);
        } catch (Exception ex) {
            log.error("[XadesToolboxStax_V142] constructor");
            throw ex;
        } catch (Throwable t) {
            log.error("[XadesToolboxStax_V142] constructor");
            throw t;
        }
    }

    /**
     * Returns a copy of whatever the canonicalizer has written to canonicalizedOutput, or null
     * when one of the first three constructors was used. After applySignedFormats this is the
     * canonical form of the SignedProperties subtree. Nothing in this class resets the buffer, so
     * output from further calls on the same instance would be appended to it.
     */
    @Override
    public byte[] getCanonicalizedSignedProperties()
    {
        if (this.canonicalizedOutput != null)
            return this.canonicalizedOutput.toByteArray();
        return null;
    }

    public void addSignatureID(int signatureNumber){}

    /**
     * Switches addObjectReferences into digest-only mode. Each matched ds:Object then receives an
     * empty text node instead of the referenced file's contents, and that file is neither opened
     * nor deleted. The flag must be set before applySubformats runs with resolveAttributes true.
     */
    @Override
    public void setIsDigest(boolean digestOnly)
    {
        this.digestOnly = digestOnly;
    }

    @Override
    public StaxManager getStaxManager()
    {
        return this.staxManager;
    }

    public byte[] getCanonicalizeSignatureValue()
    {
        return null;
    }

    /**
   * Genera las propiedades firmadas (BES / EPES) de la firma
   * 
   * @param sign -> objeto de la clase ESign
   * @param signatureValueId -> valor del atributo Target de QualifyingProperties
   * @param signatureNumber -> numero de firma
   * @param certificatesURI - lista de URIs de los certificados almacenados
   * @param dataObjectFormatDefinition - datos objeto de la firma
   * @param includeIndentation
   * @param includeXmlDeclaration
   * @param extraNS
   */
    @Override
    public String applySignedFormats(ESign sign, String signatureValueId, int signatureNumber, String[] certificatesURI, DataObjectFormatDefinition[] dataObjectFormatDefinition, boolean includeIndentation, boolean includeXmlDeclaration, String[][] extraNS) throws Exception
    {
        // Convenience overload that passes no SignatureProductionPlace and no SignerRole. Both are
        // optional in the output, so those elements are simply omitted.
        return buildSignedFormats(sign, signatureValueId, signatureNumber, certificatesURI, null, null, dataObjectFormatDefinition, includeIndentation, includeXmlDeclaration, extraNS);
    }

    /**
   * Genera las propiedades firmadas (BES / EPES) de la firma
   * 
   * @param sign -> objeto de la ESign
   * @param signatureValueId -> valor del atributo Target de QualifyingProperties
   * @param signatureNumber -> numero de la firma
   * @param certificatesURI - lista de URIs de los certificados
   * @param signatureProductionPlace - objeto SignatureProductionPlaceDefinition
   * @param dataObjectFormatDefinition - objeto DataObjectFormatDefinition
   * @param includeIndentation
   * @param includeXmlDeclaration
   * @param extraNS
   */
    @Override
    public String applySignedFormats(ESign sign, String signatureValueId, int signatureNumber, String[] certificatesURI, SignatureProductionPlaceDefinition signatureProductionPlace, DataObjectFormatDefinition[] dataObjectFormatDefinition, boolean includeIndentation, boolean includeXmlDeclaration, String[][] extraNS) throws Exception
    {
        // Passes the production place through but no signer role, so SignerRole is left out of
        // SignedSignatureProperties.
        return buildSignedFormats(sign, signatureValueId, signatureNumber, certificatesURI, signatureProductionPlace, null, dataObjectFormatDefinition, includeIndentation, includeXmlDeclaration, extraNS);
    }

    /**
   * Genera las propiedades firmadas (BES / EPES) de la firma
   * 
   * @param sign -> objeto de la clase ESign
   * @param signatureValueId -> valor del atributo Target de QualifyingProperties
   * @param signatureNumber -> numero de la firma
   * @param certificatesURI - lista de URIs de los certificados
   * @param signatureProducionPlace - objeto SignatureProductionPlace
   * @param signerRole - objeto SignerRole
   * @param dataObjectFormatDefinition
   * @param includeIndentation
   * @param includeXmlDeclaration
   * @param extraNS
   */
    @Override
    public String applySignedFormats(ESign sign, String signatureValueId, int signatureNumber, String[] certificatesURI, SignatureProductionPlaceDefinition signatureProducionPlace, SignerRoleDefinition signerRole, DataObjectFormatDefinition[] dataObjectFormatDefinition, boolean includeIndentation, boolean includeXmlDeclaration, String[][] extraNS) throws Exception
    {
        // Full overload. Every argument is forwarded unchanged to buildSignedFormats, which holds
        // the shared logic for the ES and ES-EPES paths.
        return buildSignedFormats(sign, signatureValueId, signatureNumber, certificatesURI, signatureProducionPlace, signerRole, dataObjectFormatDefinition, includeIndentation, includeXmlDeclaration, extraNS);
    }

    /**
   * Aplicamos los subformatos BES y EPES a la firma
   * 
   * @param sign - objeto ESIGN
   * @param signatureValueId -> valor del atributo Target de QualifyingProperties
   * @param signatureNumber
   * @param certificatesURI - array de URIs de los certificados
   * @param signatureProductionPlace - SignatureProductionPlace
   * @param signerRole - SignerRole
   * @param dataObjectFormatDefinition - DataObjectFormat
   * @param includeIndentation - si se declara el namespace XAdES en QualifyingProperties
   * @param includeXmlDeclaration - si se recodifica el resultado con la codificacion por defecto
   * @param extraNS
   * @throws Exception
   */
    private String buildSignedFormats(ESign sign, String signatureValueId, int signatureNumber, String[] certificatesURI, SignatureProductionPlaceDefinition signatureProductionPlace, SignerRoleDefinition signerRole, DataObjectFormatDefinition[] dataObjectFormatDefinition, boolean includeIndentation, boolean includeXmlDeclaration, String[][] extraNS) throws Exception
    {
        // xmlProperties stays null until a recognised subformat is chosen. Both branches create it
        // before anything is written, so the closing code below always has a builder to append to.
        String xmlString = null;
        StringBuilder xmlProperties = null;
        try {
            // Only the signing certificate goes into SigningCertificate. certificatesURI must
            // therefore be null or hold exactly one entry; otherwise writeSigningCertificate
            // throws on the length mismatch.
            X509Certificate[] x509Certificates = new X509Certificate[] { sign.signingCertificate };
            // The Ids stored in the fields are derived from the signature number. For
            // signatureNumber 3 they become 'signatureValue-3' and 'signedProperties-3'. The
            // Target written on QualifyingProperties, however, comes from the signatureValueId
            // parameter, which shadows the field inside this method.
            this.signatureValueId = XadesToolboxStax_V142.XADES_ATTRIBUTE_SIGNATUREVALUEID + String.valueOf(signatureNumber);
            this.signedPropertiesId = XadesToolboxStax_V142.XADES_ATTRIBUTE_SIGNEDPROPERTIESID + String.valueOf(signatureNumber);
            // A null or empty subformat is rejected before getSignatureSubformatBase is consulted.
            // This gives a clear message instead of a failure further down.
            if (sign.getSignatureSubformat() == null || sign.getSignatureSubformat().equals("")) {
                log.error("[XadesToolboxStax] - applySignedFormats, Error subformato " + sign.getSignatureSubformat() + " no reconocido.");
                throw new Exception("[XadesToolboxStax] - applySignedFormats, Error subformato " + sign.getSignatureSubformat() + " no reconocido.");
            }
            // Only the base values 'ES' and 'ES-EPES' select a branch. Any other value reaches the
            // final else and throws. Unsigned levels are added to the document later by
            // applySubformats, not by this method.
            String subformat = sign.getSignatureSubformatBase();
            if (subformat.equals("ES")) {
                // ES path: writeBesProperties runs with includeSignedProperties true. It writes
                // the opening elements, every BES child and SignedDataObjectProperties, which it
                // builds from the commitment info and the data object formats.
                xmlProperties = new StringBuilder();
                this.writeBesProperties(signatureValueId, this.signedPropertiesId, sign.getSigningTime(), x509Certificates, certificatesURI, signatureProductionPlace, signerRole, sign.getCommitmentInfo(), dataObjectFormatDefinition, includeIndentation, true, xmlProperties, extraNS);
            } else if (subformat.equals("ES-EPES")) {
                xmlProperties = new StringBuilder();
                Date signingDate = sign.getSigningTime();
                SignaturePolicyIdentifierDefinition signaturePolicyIdentifier = sign.getSignaturePolicyIdentifier();
                CommitmentTypeIndicationDefinitionInt[] commitmentTypeInfo = sign.getCommitmentInfo();
                // The EPES path asks writeBesProperties for the opening elements only, then writes
                // the children itself so that SignaturePolicyIdentifier falls between
                // SigningCertificate and SignatureProductionPlace. extraNS is passed on as in the
                // ES path, so SignedProperties gets the same namespace declarations in the
                // canonical form.
                try {
                    /* BES */
                    this.writeBesProperties(signatureValueId, this.signedPropertiesId, signingDate, x509Certificates, certificatesURI, signatureProductionPlace, signerRole, null, null, includeIndentation, false, xmlProperties, extraNS);
                    /* EPES */
                    // SigningTime
                    if (signingDate != null)
                        this.writeSigningTime(signingDate, xmlProperties);
                    // SigningCertificate
                    this.writeSigningCertificate(x509Certificates, certificatesURI, xmlProperties);
                    // SignaturePolicyIdentifier
                    this.writeSignaturePolicyIdentifier(xmlProperties, signaturePolicyIdentifier);
                    // Añadimos el SignatureProductionPlace
                    if (signatureProductionPlace != null)
                        this.writeSignatureProductionPlace(signatureProductionPlace.getCity(), signatureProductionPlace.getStateOrProvince(), signatureProductionPlace.getPostalCode(), signatureProductionPlace.getCountryName(), xmlProperties);
                    // Añadimos el SignerRole
                    this.writeSignerRole(signerRole, xmlProperties);
                    // Cerramos SignedSignatureProperties
                    this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
                    // SignedSignatureProperties is closed in the text after its canonicalizer
                    // close event, in the same order as it was opened. Every element below is
                    // emitted as such a pair, which keeps the canonical bytes and the serialized
                    // text describing the same tree.
                    XmlStreamUtils.createEndElement(this.etsiPrefix, XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, xmlProperties);
                    // Add signedDataObjectProperties.
                    this.writeSignedDataObjectProperties(commitmentTypeInfo, dataObjectFormatDefinition, xmlProperties);
                } catch (Exception e) {
                    // Failures in the EPES steps are wrapped here and then wrapped again by the
                    // outer catch. Callers therefore find the root cause two levels down in the
                    // exception chain.
                    log.error("[applyXadesEpes] Error al aplicar subformato EPES.", e);
                    throw new Exception("[applyXadesEpes] Error al aplicar subformato EPES.", e);
                }
            } else {
                log.error("[XadesToolboxStax] - applySignedFormats, Error subformato " + sign.getSignatureSubformat() + " no reconocido.");
                throw new Exception("[XadesToolboxStax] - applySignedFormats, Error subformato " + sign.getSignatureSubformat() + " no reconocido.");
            }
            // Cerramos SignedProperties y QualifyingProperties
            try {
                // SignedProperties is closed in both outputs, but QualifyingProperties only in the
                // text. QualifyingProperties was never opened in the canonicalizer, so the
                // canonical bytes cover exactly the SignedProperties subtree.
                this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNEDPROPERTIES_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
                XmlStreamUtils.createEndElement(this.etsiPrefix, XADES_SIGNEDPROPERTIES_ELEMENT, xmlProperties);
                XmlStreamUtils.createEndElement(this.etsiPrefix, XADES_QUALIFYINGPROPERTIES_ELEMENT, xmlProperties);
            } catch (Exception e) {
                log.error("Error en closeSignedFormat", e);
                throw new Exception("Error en closeSignedFormat", e);
            }
            // With includeXmlDeclaration the text is encoded to DEFAULT_ENCODING bytes and decoded
            // back into a String. Nothing is prepended to the result by this method.
            if (includeXmlDeclaration)
                xmlString = new String(xmlProperties.toString().getBytes(XmlStreamUtils.DEFAULT_ENCODING), XmlStreamUtils.DEFAULT_ENCODING);
            else
                xmlString = xmlProperties.toString();
        } catch (Exception e) {
            // Every failure in the method, including those already wrapped above, is wrapped once
            // more with this message. The method returns only on success.
            log.error("Error en applySignedFormats", e);
            throw new Exception("Error en applySignedFormats", e);
        }
        return xmlString;
    }

    /**
   * Genera el nodo QualifyingProperties, abre SignedProperties y SignedSignatureProperties y, si procede, escribe su contenido BES
   * 
   * @param signatureValueId - str valor del atributo Target de QualifyingProperties
   * @param signedPropertiesId - str ID de los signed properties
   * @param signingDate - date fecha de firma
   * @param x509Certificates -> array de certificados
   * @param certificateURI - URIs de los certificados
   * @param signatureProductionPlace -> SignatureProductionPlaceDefinition
   * @param signerRole - SignerRoleDefinition
   * @param commitmentTypeInfo - array de CommitmentTypeIndication
   * @param dataObjectFormatDefinition - array de DataObjectFormat
   * @param embedingCertificates - boolean indica si se declara el namespace XAdES en QualifyingProperties
   * @param includeSignedProperties - boolean que indica si se escribe el contenido de SignedSignatureProperties
   * @param signedProperties - StringBuilder
   * @param extraNS - namespaces adicionales para la canonicalizacion
   * @throws Exception
   */
    private void writeBesProperties(String signatureValueId, String signedPropertiesId, Date signingDate, X509Certificate[] x509Certificates, String[] certificateURI, SignatureProductionPlaceDefinition signatureProductionPlace, SignerRoleDefinition signerRole, CommitmentTypeIndicationDefinitionInt[] commitmentTypeInfo, DataObjectFormatDefinition[] dataObjectFormatDefinition, boolean embedingCertificates, boolean includeSignedProperties, StringBuilder signedProperties, String[][] extraNS) throws Exception
    {
        // The attribute and namespace arrays are reused across several elements. Each assignment
        // below replaces the row the previous element used, so their contents must be read in call
        // order.
        String[][] attributesDefinition = null;
        String[][] namespacesDefinition = null;
        try {
            // Añadimos el elemento QualifyingProperties
            attributesDefinition = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
            // The Target attribute points QualifyingProperties at the SignatureValue Id supplied
            // by the caller. The element is written to the text only and is never announced to the
            // canonicalizer, so it stays outside the digested bytes.
            attributesDefinition[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_TARGET, null, null, signatureValueId);
            // embedingCertificates receives buildSignedFormats' includeIndentation flag. Without
            // the etsi declaration on QualifyingProperties, the text relies on the prefix being
            // bound in whatever document the caller inserts it into.
            if (embedingCertificates) {
                namespacesDefinition = new String[1][XmlStreamUtils.XMLNS_FIELD_SIZE];
                namespacesDefinition[0] = XmlStreamUtils.getXmlns(this.etsiPrefix, URI_XADES);
                XmlStreamUtils.createStartElement(this.etsiPrefix, XADES_QUALIFYINGPROPERTIES_ELEMENT, namespacesDefinition, attributesDefinition, signedProperties);
            } else {
                XmlStreamUtils.createStartElement(this.etsiPrefix, XADES_QUALIFYINGPROPERTIES_ELEMENT, null, attributesDefinition, signedProperties);
            }
            // Añadimos el elemento SignedProperties
            attributesDefinition[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, signedPropertiesId);
            // Árbol independiente de SignedProperties para la canonicalización: debe incluir los espacios de nombre declarados en los ancestros
            this.canonicalizer.c14nSubTree = true;
            // Both canonicalizer flags are set just before the SignedProperties start event, which
            // is the first event this method feeds to the canonicalizer. Nothing emitted before
            // this point reaches canonicalizedOutput.
            this.canonicalizer.writeToBuffer = true;
            // The canonical SignedProperties carries declarations for ds, etsi and then every
            // extraNS row, in that order. The text element gets none, because null is passed as
            // its namespaces. Example: one extraNS pair gives a three-row array with that pair at
            // index 2.
            if (extraNS != null && extraNS.length > 0) {
                namespacesDefinition = new String[extraNS.length + 2][XmlStreamUtils.XMLNS_FIELD_SIZE];
                namespacesDefinition[0] = XmlStreamUtils.getXmlns(this.XMLDSIG_PREFIX, this.XMLDSIG_NS);
                namespacesDefinition[1] = XmlStreamUtils.getXmlns(this.etsiPrefix, URI_XADES);
                // arraycopy copies row references, so namespacesDefinition shares the caller's
                // inner arrays rather than duplicating their contents.
                System.arraycopy(extraNS, 0, namespacesDefinition, 2, extraNS.length);
            } else {
                namespacesDefinition = new String[2][XmlStreamUtils.XMLNS_FIELD_SIZE];
                namespacesDefinition[0] = XmlStreamUtils.getXmlns(this.XMLDSIG_PREFIX, this.XMLDSIG_NS);
                namespacesDefinition[1] = XmlStreamUtils.getXmlns(this.etsiPrefix, URI_XADES);
            }
            // attributesDefinition now holds the Id row, which overwrote the Target row of
            // QualifyingProperties. The same one-row array goes to both the canonicalizer and the
            // text, so both carry Id='signedProperties-N'.
            this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNEDPROPERTIES_ELEMENT, this.etsiPrefix), this.etsiPrefix, namespacesDefinition, attributesDefinition, (String) null, null);
            XmlStreamUtils.createStartElement(this.etsiPrefix, XADES_SIGNEDPROPERTIES_ELEMENT, null, attributesDefinition, signedProperties);
            // Creamos nodo SignedSignatureProperties (los namespaces ya se han declarado en SignedProperties)
            this.canonicalizer.c14nSubTree = false;
            // c14nSubTree is true only for the single SignedProperties event. Every later event in
            // the run sees it false, so namespace declarations appear once at the subtree root of
            // the canonical form.
            this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
            XmlStreamUtils.createStartElement(this.etsiPrefix, XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, null, null, signedProperties);
            // With includeSignedProperties false, the method returns with
            // SignedSignatureProperties still open in both outputs. The caller must write the
            // children and close it, as the EPES path of buildSignedFormats does. With true, the
            // full BES content is written here.
            if (includeSignedProperties) {
                // Añadimos el SigningTime en caso de procedencia
                if (signingDate != null)
                    this.writeSigningTime(signingDate, signedProperties);
                // Añadimos el elemento SigningCertificate
                this.writeSigningCertificate(x509Certificates, certificateURI, signedProperties);
                // Añadimos el SignatureProductionPlace si procede
                if (signatureProductionPlace != null)
                    this.writeSignatureProductionPlace(signatureProductionPlace.getCity(), signatureProductionPlace.getStateOrProvince(), signatureProductionPlace.getPostalCode(), signatureProductionPlace.getCountryName(), signedProperties);
                // Añadimos el SignerRole si procede
                if (signerRole != null)
                    this.writeSignerRole(signerRole, signedProperties);
                // Cerramos SignedSignatureProperties
                this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, this.XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
                // Closed here only on the ES path. SignedProperties stays open, because
                // buildSignedFormats closes it together with QualifyingProperties after this
                // method returns.
                XmlStreamUtils.createEndElement(this.etsiPrefix, this.XADES_SIGNEDSIGNATUREPROPERTIES_ELEMENT, signedProperties);
                // Add signedDataObjectProperties.
                this.writeSignedDataObjectProperties(commitmentTypeInfo, dataObjectFormatDefinition, signedProperties);
            }
        } catch (Exception e) {
            // Any failure is logged and wrapped. The two output streams may already hold partial
            // content, and buildSignedFormats then abandons the build.
            log.error("Error en applyXadesBES", e);
            throw new Exception("Error en applyXadesBES", e);
        }
    }

    /**
   * Añade SigningTime
   * 
   * @param date -> date para la firma
   * @param signedProperties -> StringBuilder de las Signed Properties
   * @throws Exception
   */
    private void writeSigningTime(Date date, StringBuilder signedProperties) throws Exception
    {
        SimpleDateFormat sdf = null;
        String dateString = null;
        String aux = null;
        try {
            // Each element is sent to the canonicalizer and the text builder as matching start,
            // characters and end events. That keeps the canonical bytes consistent with the
            // serialized SigningTime.
            this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNINGTIME_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
            XmlStreamUtils.createStartElement(this.etsiPrefix, XADES_SIGNINGTIME_ELEMENT, null, null, signedProperties);
            // Se inserta ":" antes de los 2 últimos caracteres de la zona horaria (+hhmm -> +hh:mm)
            sdf = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            // SimpleDateFormat uses the JVM default time zone, so the value carries the local
            // offset of the signing machine. Pattern Z produces a sign followed by four digits,
            // such as '+0100'.
            aux = sdf.format(date);
            // Splits the offset before its last two digits to get the xs:dateTime form. A
            // formatted value ending in '+0100' becomes one ending in '+01:00', and one ending in
            // '-0530' becomes one ending in '-05:30'. The rest of the string is left unchanged.
            dateString = aux.substring(0, aux.length() - 2).concat(":").concat(aux.substring(aux.length() - 2));
            this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_SIGNINGTIME_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, dateString, null);
            XmlStreamUtils.createTextCharacters(dateString, XmlStreamUtils.DEFAULT_ENCODING, signedProperties);
            this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNINGTIME_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, dateString, null);
            XmlStreamUtils.createEndElement(this.etsiPrefix, XADES_SIGNINGTIME_ELEMENT, signedProperties);
        } catch (Exception e) {
            // A formatting or writing failure is wrapped. The caller then stops the whole
            // SignedProperties build.
            log.error("Error en addSigningTime", e);
            throw new Exception("Error en addSigningTime", e);
        }
    }

    /**
   * Generamos el nodo SigningCertificate. Se define un elemento Cert por cada certificado
   * 
   * @param x509Certificates - array de x509Certificados
   * @param certificateURI - array de URIs de los certificados
   * @param signedProperties - StringBuilder del signedProperties
   * @throws Exception
   */
    private void writeSigningCertificate(X509Certificate[] x509Certificates, String[] certificateURI, StringBuilder signedProperties) throws Exception
    {
        try {
            // Throws when no certificate array is given, or when a URI array is given whose length
            // differs from it. A null URI array is allowed and produces Cert elements without a
            // URI attribute. Example: one certificate with {'#c1'} passes, while one certificate
            // with {'#c1','#c2'} fails.
            if (x509Certificates == null || (certificateURI != null && x509Certificates != null && x509Certificates.length != certificateURI.length)) {
                log.error("[addSigningCertificate] Error al añadir los certificados en SignedProperties.");
                throw new Exception("[addSigningCertificate] Error al añadir los certificados en SignedProperties.");
            }
            // SigningCertificate is opened only after validation, so a rejected input leaves no
            // partial element behind in either output.
            this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNINGCERTIFICATE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
            XmlStreamUtils.createStartElement(this.etsiPrefix, XADES_SIGNINGCERTIFICATE_ELEMENT, null, null, signedProperties);
            // One Cert per certificate, paired by index with its URI. An empty certificate array
            // yields an empty SigningCertificate element.
            for (int i = 0; i < x509Certificates.length; i++) {
                X509Certificate x509Certificate = x509Certificates[i];
                String certificateUri = (certificateURI != null) ? certificateURI[i] : null;
                this.addCert(x509Certificate, certificateUri, signedProperties);
            }
            this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNINGCERTIFICATE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
            XmlStreamUtils.createEndElement(this.etsiPrefix, XADES_SIGNINGCERTIFICATE_ELEMENT, signedProperties);
        } catch (Exception e) {
            // Failures from addCert, including digest errors, are logged and wrapped here.
            log.error("Error en addSigningCertificate", e);
            throw new Exception("Error en addSigningCertificate", e);
        }
    }

    /**
   * Añadimos SignatureProductionPlace
   * 
   * @param mun -> str municipio
   * @param prov -> str Provincia
   * @param pc - str PC
   * @param ctry - str pais
   * @param signedProperties - strBuilder de las signedProps
   * @throws Exception
   */
    private void writeSignatureProductionPlace(String mun, String prov, String pc, String ctry, StringBuilder signedProperties) throws Exception
    {
        String aux = null;
        try {
            // Si cualquiera de los elementos tiene contenido, hay que añadir el nodo
            if ((mun != null && !mun.equals("")) || (prov != null && !prov.equals("")) || (pc != null && !pc.equals("")) || (ctry != null && !ctry.equals(""))) {
                // With all four values null or empty, nothing is written at all. Otherwise each
                // present value becomes its own child in the fixed order City, StateOrProvince,
                // PostalCode, CountryName. Empty strings are treated the same as null.
                this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
                XmlStreamUtils.createStartElement(this.etsiPrefix, XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT, null, null, signedProperties);
                if (mun != null && !mun.equals("")) {
                    // City
                    this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_CITY_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
                    // City text goes out as a characters event and as encoded text, both taken
                    // from the same string. The canonical and serialized forms therefore agree.
                    XmlStreamUtils.createStartElement(this.etsiPrefix, XADES_CITY_ELEMENT, null, null, signedProperties);
                    aux = mun;
                    this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_CITY_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createTextCharacters(aux, XmlStreamUtils.DEFAULT_ENCODING, signedProperties);
                    this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_CITY_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createEndElement(this.etsiPrefix, XADES_CITY_ELEMENT, signedProperties);
                }
                if (prov != null && !prov.equals("")) {
                    // StateOrProvince
                    this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_STATEORPROVINCE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    // Each optional child repeats the same start, text and end pattern, guarded by
                    // its own null-or-empty check, so any subset of the four values can appear.
                    XmlStreamUtils.createStartElement(this.etsiPrefix, XADES_STATEORPROVINCE_ELEMENT, null, null, signedProperties);
                    aux = prov;
                    this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_STATEORPROVINCE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createTextCharacters(aux, XmlStreamUtils.DEFAULT_ENCODING, signedProperties);
                    this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_STATEORPROVINCE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createEndElement(this.etsiPrefix, XADES_STATEORPROVINCE_ELEMENT, signedProperties);
                }
                if (pc != null && !pc.equals("")) {
                    // PostalCode
                    this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_POSTALCODE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createStartElement(this.etsiPrefix, XADES_POSTALCODE_ELEMENT, null, null, signedProperties);
                    aux = pc;
                    this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_POSTALCODE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createTextCharacters(aux, XmlStreamUtils.DEFAULT_ENCODING, signedProperties);
                    this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_POSTALCODE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createEndElement(this.etsiPrefix, XADES_POSTALCODE_ELEMENT, signedProperties);
                }
                if (ctry != null && !ctry.equals("")) {
                    // CountryName
                    this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_COUNTRYNAME_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createStartElement(this.etsiPrefix, XADES_COUNTRYNAME_ELEMENT, null, null, signedProperties);
                    aux = ctry;
                    this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_COUNTRYNAME_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createTextCharacters(aux, XmlStreamUtils.DEFAULT_ENCODING, signedProperties);
                    this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_COUNTRYNAME_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createEndElement(this.etsiPrefix, XADES_COUNTRYNAME_ELEMENT, signedProperties);
                }
                // SignatureProductionPlace is closed only inside the guard that opened it, so the
                // start and end events stay balanced.
                this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                XmlStreamUtils.createEndElement(this.etsiPrefix, XADES_SIGNATUREPRODUCTIONPLACE_ELEMENT, signedProperties);
            }
        } catch (Exception e) {
            log.error("Error en addSignerRole", e);
            throw new Exception("Error en addSignerRole", e);
        }
    }

    /**
   * Añadimos el SignerRole
   * 
   * @param signerRole - objeto SignerRoleDefinition
   * @param signedProperties - strBuilder de las signedProps
   * @throws Exception
   */
    private void writeSignerRole(SignerRoleDefinition signerRole, StringBuilder signedProperties) throws Exception
    {
        try {
            // A null signerRole, or one whose three lists are all null or empty, writes nothing.
            // This avoids an empty SignerRole element.
            if (signerRole != null) {
                // The raw lists are handed to typed writers. claimedRoles is treated as strings,
                // claimedRolesDom as DOM Documents, and certifiedRoles as encapsulated certificate
                // definitions. Elements of any other type fail with ClassCastException inside
                // those writers.
                List claimedRoles = signerRole.getClaimedRoles();
                List claimedRolesDom = signerRole.getClaimedRolesDomTreeList();
                List certifiedRoles = signerRole.getCertifiedRoles();
                if ((claimedRoles != null && claimedRoles.size() > 0) || (certifiedRoles != null && certifiedRoles.size() > 0) || (claimedRolesDom != null && claimedRolesDom.size() > 0)) {
                    this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNERROLE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
                    XmlStreamUtils.createStartElement(this.etsiPrefix, XADES_SIGNERROLE_ELEMENT, null, null, signedProperties);
                    // ClaimedRoles precedes CertifiedRoles inside SignerRole. Each writer checks
                    // its own lists and skips its element when they are empty, so SignerRole may
                    // contain only one of the two.
                    this.writeClaimedRoles(claimedRoles, claimedRolesDom, signedProperties);
                    this.writeCertifiedRoles(certifiedRoles, signedProperties);
                    this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGNERROLE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
                    XmlStreamUtils.createEndElement(this.etsiPrefix, XADES_SIGNERROLE_ELEMENT, signedProperties);
                }
            }
        } catch (Exception e) {
            // Failures in either role writer surface through this wrapper. buildSignedFormats adds
            // further wrapping above it.
            log.error("Error en addSignerRole", e);
            throw new Exception("Error en addSignerRole", e);
        }
    }

    /**
   * Generamos los SigPolicyQualifier.
   * 
   * @param sigPolicyQualifiers
   * @param sigPolicyQualifiersDom
   * @param signedProperties
   * @throws Exception
   */
    private void writeSigPolicyQualifiers(List<String> sigPolicyQualifiers, List<Document> sigPolicyQualifiersDom, StringBuilder signedProperties) throws Exception
    {
        String aux = null;
        try {
            // Every plain-text qualifier is written first, then every DOM qualifier, each inside
            // its own SigPolicyQualifier. The enclosing SigPolicyQualifiers element is opened and
            // closed by writeSignaturePolicyIdentifier.
            if ((sigPolicyQualifiers != null && sigPolicyQualifiers.size() > 0) || (sigPolicyQualifiersDom != null && sigPolicyQualifiersDom.size() > 0)) {
                if (sigPolicyQualifiers != null) {
                    for (int i = 0; i < sigPolicyQualifiers.size(); i++) {
                        this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGPOLICYQUALIFIER_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                        XmlStreamUtils.createStartElement(this.etsiPrefix, XADES_SIGPOLICYQUALIFIER_ELEMENT, null, null, signedProperties);
                        aux = sigPolicyQualifiers.get(i);
                        // A string qualifier becomes the text content of its SigPolicyQualifier.
                        // The same string goes to both outputs.
                        this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_SIGPOLICYQUALIFIER_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                        XmlStreamUtils.createTextCharacters(aux, XmlStreamUtils.DEFAULT_ENCODING, signedProperties);
                        this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGPOLICYQUALIFIER_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                        XmlStreamUtils.createEndElement(this.etsiPrefix, XADES_SIGPOLICYQUALIFIER_ELEMENT, signedProperties);
                    }
                }
                if (sigPolicyQualifiersDom != null) {
                    for (int i = 0; i < sigPolicyQualifiersDom.size(); i++) {
                        this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGPOLICYQUALIFIER_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                        XmlStreamUtils.createStartElement(this.etsiPrefix, XADES_SIGPOLICYQUALIFIER_ELEMENT, null, null, signedProperties);
                        // A DOM qualifier is fed to the canonicalizer through its Document
                        // overload and serialized into the text separately by XmlStreamUtils. For
                        // the canonical bytes to describe the emitted text, the two must walk the
                        // same tree.
                        this.canonicalizer.accept(sigPolicyQualifiersDom.get(i));
                        XmlStreamUtils.createElementsFromDomTree(sigPolicyQualifiersDom.get(i), false, signedProperties);
                        this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_SIGPOLICYQUALIFIER_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                        XmlStreamUtils.createEndElement(this.etsiPrefix, XADES_SIGPOLICYQUALIFIER_ELEMENT, signedProperties);
                    }
                }
            }
        } catch (Exception e) {
            log.error("Error en addSigPolicyQualifier", e);
            throw new Exception("Error en addSigPolicyQualifier", e);
        }
    }

    /**
   * Añadimos ClaimedRoles
   * 
   * @param claimedRoles - roles como texto
   * @param claimedRolesDom - roles como arboles DOM
   * @param signedProperties
   * @throws Exception
   */
    private void writeClaimedRoles(List<String> claimedRoles, List<Document> claimedRolesDom, StringBuilder signedProperties) throws Exception
    {
        String aux = null;
        try {
            // ClaimedRoles is written only when at least one role exists. String roles come first,
            // each as the text of a ClaimedRole, followed by DOM roles, each as a subtree inside a
            // ClaimedRole.
            if ((claimedRoles != null && claimedRoles.size() > 0) || (claimedRolesDom != null && claimedRolesDom.size() > 0)) {
                this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_CLAIMEDROLES_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                XmlStreamUtils.createStartElement(this.etsiPrefix, XADES_CLAIMEDROLES_ELEMENT, null, null, signedProperties);
                if (claimedRoles != null) {
                    for (int i = 0; i < claimedRoles.size(); i++) {
                        this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_CLAIMEDROLE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                        XmlStreamUtils.createStartElement(this.etsiPrefix, XADES_CLAIMEDROLE_ELEMENT, null, null, signedProperties);
                        // aux is assigned before the characters event, so the text event carries
                        // the current role.
                        aux = claimedRoles.get(i);
                        this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_CLAIMEDROLE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                        XmlStreamUtils.createTextCharacters(aux, XmlStreamUtils.DEFAULT_ENCODING, signedProperties);
                        this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_CLAIMEDROLE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                        XmlStreamUtils.createEndElement(this.etsiPrefix, XADES_CLAIMEDROLE_ELEMENT, signedProperties);
                    }
                }
                if (claimedRolesDom != null) {
                    for (int i = 0; i < claimedRolesDom.size(); i++) {
                        this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_CLAIMEDROLE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                        XmlStreamUtils.createStartElement(this.etsiPrefix, XADES_CLAIMEDROLE_ELEMENT, null, null, signedProperties);
                        // The DOM role takes the same dual path as DOM policy qualifiers: the
                        // Document goes to the canonicalizer directly and to the text via
                        // createElementsFromDomTree.
                        this.canonicalizer.accept(claimedRolesDom.get(i));
                        XmlStreamUtils.createElementsFromDomTree(claimedRolesDom.get(i), false, signedProperties);
                        this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_CLAIMEDROLE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                        XmlStreamUtils.createEndElement(this.etsiPrefix, XADES_CLAIMEDROLE_ELEMENT, signedProperties);
                    }
                }
                this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_CLAIMEDROLES_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                XmlStreamUtils.createEndElement(this.etsiPrefix, XADES_CLAIMEDROLES_ELEMENT, signedProperties);
            }
        } catch (Exception e) {
            log.error("Error en addClaimedRoles", e);
            throw new Exception("Error en addClaimedRoles", e);
        }
    }

    /**
   * Creamos CertifiedRoles
   * 
   * @param certifiedRoles - lista de certroles
   * @param signedProperties - StrBuilder
   * @throws Exception
   */
    private void writeCertifiedRoles(List<CertificateValuesDefinition.EncapsulatedX509CertificateDefinition> certifiedRoles, StringBuilder signedProperties) throws Exception
    {
        String certificateValue = null;
        String[][] attributesDefinition = null;
        String encoding = null;
        try {
            // Nothing is written for a null or empty list, so CertifiedRoles never appears without
            // at least one CertifiedRole.
            if (certifiedRoles != null && certifiedRoles.size() > 0) {
                this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_CERTIFIEDROLES_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
                XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_CERTIFIEDROLES_ELEMENT, null, null, signedProperties);
                for (int i = 0; i < certifiedRoles.size(); i++) {
                    // The Encoding attribute is added only when the definition has one that
                    // XadesToolboxStax_V122.checkASN1Encoding accepts. Otherwise the element
                    // carries just its Id.
                    encoding = certifiedRoles.get(i).getEncoding();
                    if (encoding != null && XadesToolboxStax_V122.checkASN1Encoding(encoding)) {
                        attributesDefinition = new String[2][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                        attributesDefinition[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ENCODING, null, null, encoding);
                        // Ids are numbered from 1 in list order, with the certRolePrefix. The
                        // second role gets 'CertRole-2'. The numbering starts again on every call
                        // of this method.
                        attributesDefinition[1] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, certRolePrefix.concat("-" + String.valueOf(i + 1)));
                    } else {
                        attributesDefinition = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                        attributesDefinition[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, certRolePrefix.concat("-" + String.valueOf(i + 1)));
                    }
                    // The same attribute array is given to the canonicalizer and to the text
                    // writer, so both outputs carry identical Encoding and Id attributes.
                    this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_CERTIFIEDROLE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, attributesDefinition, (String) null, null);
                    XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_CERTIFIEDROLE_ELEMENT, null, attributesDefinition, signedProperties);
                    // The certificate value is written as the definition supplies it, with no
                    // encoding done by this method.
                    certificateValue = certifiedRoles.get(i).getX509CertificateValue();
                    this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_CERTIFIEDROLE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, certificateValue, null);
                    XmlStreamUtils.createTextCharacters(certificateValue, XmlStreamUtils.DEFAULT_ENCODING, signedProperties);
                    this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_CERTIFIEDROLE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
                    XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_CERTIFIEDROLE_ELEMENT, signedProperties);
                }
                this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_CERTIFIEDROLES_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
                XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_CERTIFIEDROLES_ELEMENT, signedProperties);
            }
        } catch (Exception e) {
            log.error("Error en addCertifiedRoles", e);
            throw new Exception("Error en addCertifiedRoles", e);
        }
    }

    /**
   * Añadimos SignaturePolicyIdentifier
   * 
   * @param signedProperties
   * @param signaturePolicy
   * @throws Exception
   */
    private void writeSignaturePolicyIdentifier(StringBuilder signedProperties, SignaturePolicyIdentifierDefinition signaturePolicy) throws Exception
    {
        String aux = null;
        SigPolicyQualifiersDefinition sigPolicyQualifiersDefinition = null;
        try {
            // A null policy only logs an error and writes nothing; no exception is raised. On the
            // EPES path the output then lacks SignaturePolicyIdentifier.
            if (signaturePolicy != null) {
                this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
                XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT, null, null, signedProperties);
                if (!signaturePolicy.getSignaturePolicyImplied()) {
                    // Si la política no es implícita, debemos añadir SignaturePolicyId
                    this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_SIGNATUREPOLICYID_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
                    // The explicit-policy branch writes SignaturePolicyId containing SigPolicyId,
                    // then SigPolicyHash, then optional SigPolicyQualifiers, in that order.
                    // SigPolicyId holds Identifier, Description and, when present,
                    // DocumentationReferences.
                    XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGNATUREPOLICYID_ELEMENT, null, null, signedProperties);
                    // SigPolicyId
                    this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_SIGPOLICYID_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
                    XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGPOLICYID_ELEMENT, null, null, signedProperties);
                    // Identifier
                    this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_IDENTIFIER_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
                    XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_IDENTIFIER_ELEMENT, null, null, signedProperties);
                    // getSignaturePolicyId and getSigPolicyId are dereferenced without checks. An
                    // explicit policy missing either fails here with a NullPointerException, which
                    // the outer catch wraps.
                    aux = signaturePolicy.getSignaturePolicyId().getSigPolicyId().getIdentifier();
                    this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_IDENTIFIER_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createTextCharacters(aux, XmlStreamUtils.DEFAULT_ENCODING, signedProperties);
                    this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_IDENTIFIER_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_IDENTIFIER_ELEMENT, signedProperties);
                    // Description
                    this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_DESCRIPTION_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_DESCRIPTION_ELEMENT, null, null, signedProperties);
                    aux = signaturePolicy.getSignaturePolicyId().getSigPolicyId().getDescription();
                    this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_DESCRIPTION_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    // The Description text is written with ISO8859_1_ENCODING, while other texts
                    // here use DEFAULT_ENCODING. The canonicalizer receives the same Java string
                    // in both cases.
                    XmlStreamUtils.createTextCharacters(aux, XmlStreamUtils.ISO8859_1_ENCODING, signedProperties);
                    this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_DESCRIPTION_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_DESCRIPTION_ELEMENT, signedProperties);
                    // DocumentationReferences (si hay).
                    if (signaturePolicy.getSignaturePolicyId().getSigPolicyId().getDocumentationReferencesSize() > 0) {
                        // DocumentationReferences is opened here, and writeDocumentationReferences
                        // fills it with one element per reference.
                        this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                        XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, null, null, signedProperties);
                        this.writeDocumentationReferences(signaturePolicy.getSignaturePolicyId().getSigPolicyId().getDocumentationReferencesListAsArray(), signedProperties);
                        this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                        XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, signedProperties);
                    }
                    // Cerramos SigPolicyId.
                    this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_SIGPOLICYID_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGPOLICYID_ELEMENT, signedProperties);
                    // SigPolicyHash
                    this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_SIGPOLICYHASH_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGPOLICYHASH_ELEMENT, null, null, signedProperties);
                    /* Resolvemos la política de firma si corresponde */
                    if (signaturePolicy.isResolve())
                        signaturePolicy.resolve();
                    // The policy is resolved after the SigPolicyHash start tag but before the hash
                    // is read. getSigPolicyHash therefore sees any value that resolve() set. The
                    // hash is written by writeDigestAlgAndValue as DigestMethod and DigestValue.
                    this.writeDigestAlgAndValue(signaturePolicy.getSignaturePolicyId().getSigPolicyHash(), signedProperties);
                    this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_SIGPOLICYHASH_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGPOLICYHASH_ELEMENT, signedProperties);
                    // Por ultimo, <SigPolicyQualifiers />
                    sigPolicyQualifiersDefinition = signaturePolicy.getSignaturePolicyId().getSigPolicyQualifiers();
                    try {
                        if (sigPolicyQualifiersDefinition != null) {
                            // SigPolicyQualifiers is written only when one of its lists is
                            // non-empty. This mirrors the check inside writeSigPolicyQualifiers,
                            // so an empty element is never produced.
                            List sigPolicyQualifiers = sigPolicyQualifiersDefinition.getSigPolicyQualifiers();
                            List sigPolicyQualifiersDom = sigPolicyQualifiersDefinition.getSigPolicyQualifiersDomTreeList();
                            if ((sigPolicyQualifiers != null && sigPolicyQualifiers.size() > 0) || (sigPolicyQualifiersDom != null && sigPolicyQualifiersDom.size() > 0)) {
                                this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_SIGPOLICYQUALIFIERS_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
                                XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGPOLICYQUALIFIERS_ELEMENT, null, null, signedProperties);
                                this.writeSigPolicyQualifiers(sigPolicyQualifiers, sigPolicyQualifiersDom, signedProperties);
                                this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_SIGPOLICYQUALIFIERS_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
                                XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGPOLICYQUALIFIERS_ELEMENT, signedProperties);
                            }
                        }
                    } catch (Exception e) {
                        log.error("Error en addSignerRole", e);
                        throw new Exception("Error en addSignerRole", e);
                    }
                    // SignaturePolicyId is closed after the qualifiers, so the qualifiers sit
                    // inside it after SigPolicyHash.
                    this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_SIGNATUREPOLICYID_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGNATUREPOLICYID_ELEMENT, signedProperties);
                } else {
                    // La política de firma es implícita
                    this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_SIGNATUREPOLICYIMPLIED_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
                    // Implied policy: an empty SignaturePolicyImplied element replaces the whole
                    // SignaturePolicyId subtree. No identifier, hash or resolution is involved.
                    XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGNATUREPOLICYIMPLIED_ELEMENT, null, null, signedProperties);
                    this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_SIGNATUREPOLICYIMPLIED_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
                    XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGNATUREPOLICYIMPLIED_ELEMENT, signedProperties);
                }
                // SignaturePolicyIdentifier is closed in both branches, so its start and end stay
                // balanced.
                this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGNATUREPOLICYIDENTIFIER_ELEMENT, signedProperties);
            } else
                log.error("[addSignaturePolicyIdentifier] No se han definido atributos de política.");
        } catch (Exception e) {
            log.error("Error en addSignaturePolicyIdentifier", e);
            throw new Exception("Error en addSignaturePolicyIdentifier", e);
        }
    }

    /**
   * Añadimos SignedDataObjectProperties
   * 
   * @param commitmentTypeInfo - Compromiso de firma
   * @param dataObjectFormatDefinitionArray
   * @param signedProperties
   * @throws Exception
   */
    private void writeSignedDataObjectProperties(CommitmentTypeIndicationDefinitionInt[] commitmentTypeInfo, DataObjectFormatDefinition[] dataObjectFormatDefinitionArray, StringBuilder signedProperties) throws Exception
    {
        try {
            // The wrapper is written when either array is non-null, even an empty one. A
            // zero-length format array with null commitments therefore yields an empty
            // SignedDataObjectProperties element. With both null, nothing is written.
            if (dataObjectFormatDefinitionArray != null || commitmentTypeInfo != null) {
                this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_SIGNEDDATAOBJECTPROPERTIES_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
                XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGNEDDATAOBJECTPROPERTIES_ELEMENT, null, null, signedProperties);
                // DataObjectFormat
                this.writeDataObjectFormats(dataObjectFormatDefinitionArray, signedProperties);
                // CommitmentTypeIndication
                this.writeCommitmentTypeIndications(commitmentTypeInfo, signedProperties);
                // DataObjectFormat entries precede CommitmentTypeIndication entries inside this
                // element, because the two writers run in that order.
                this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_SIGNEDDATAOBJECTPROPERTIES_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
                XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGNEDDATAOBJECTPROPERTIES_ELEMENT, signedProperties);
            }
        } catch (Exception e) {
            log.error("[addSignedDataObjectProperties] Error aï¿½adiendo elemento SignedDataObjectProperties.", e);
            throw new Exception("[addSignedDataObjectProperties] Error aï¿½adiendo elemento SignedDataObjectProperties.", e);
        }
    }

    /**
   * Añadimos los DataObjectFormat
   * 
   * @param dataObjectFormatDefinition - array de DataObjectFormatDefinition
   * @param signedProperties - StringBuilder del SignedProperties
   * @throws Exception
   */
    private void writeDataObjectFormats(DataObjectFormatDefinition[] dataObjectFormatDefinition, StringBuilder signedProperties) throws Exception
    {
        String[][] attributesDefinition = null;
        String aux = null;
        try {
            // A null array writes nothing. Each entry is handled independently, so one skipped
            // entry does not affect the others.
            if (dataObjectFormatDefinition != null) {
                for (int i = 0; i < dataObjectFormatDefinition.length; i++) {
                    attributesDefinition = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                    // Entries without an ObjectReference are skipped with only a debug log and
                    // never appear in the output. A present reference is used verbatim as the
                    // ObjectReference attribute, with no '#' added here.
                    if (dataObjectFormatDefinition[i].getObjectReference() != null && !dataObjectFormatDefinition[i].getObjectReference().equals("")) {
                        attributesDefinition[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_OBJECTREFERENCE, null, null, dataObjectFormatDefinition[i].getObjectReference());
                        this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_DATAOBJECTFORMAT_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, attributesDefinition, aux, null);
                        XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_DATAOBJECTFORMAT_ELEMENT, null, attributesDefinition, signedProperties);
                        // Description
                        if (dataObjectFormatDefinition[i].getDescription() != null && !dataObjectFormatDefinition[i].getDescription().equals("")) {
                            // Description is optional and written only when non-empty. The same
                            // pattern applies to each following child.
                            this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_DATAOBJECTFORMAT_DESCRIPTION_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                            XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_DATAOBJECTFORMAT_DESCRIPTION_ELEMENT, null, null, signedProperties);
                            aux = dataObjectFormatDefinition[i].getDescription();
                            this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_DATAOBJECTFORMAT_DESCRIPTION_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                            XmlStreamUtils.createTextCharacters(aux, XmlStreamUtils.DEFAULT_ENCODING, signedProperties);
                            this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_DATAOBJECTFORMAT_DESCRIPTION_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                            XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_DATAOBJECTFORMAT_DESCRIPTION_ELEMENT, signedProperties);
                        }
                        // ObjectIdentifier
                        if (dataObjectFormatDefinition[i].getObjectIdentifier() != null)
                            this.writeObjectIdentifier(dataObjectFormatDefinition[i].getObjectIdentifier(), signedProperties);
                        // Children follow the order Description, ObjectIdentifier, MimeType,
                        // Encoding. Each is written only when present and non-empty.
                        if (dataObjectFormatDefinition[i].getMimeType() != null && !dataObjectFormatDefinition[i].getMimeType().equals("")) {
                            // MimeType
                            this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                            XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT, null, null, signedProperties);
                            aux = dataObjectFormatDefinition[i].getMimeType();
                            this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                            XmlStreamUtils.createTextCharacters(aux, XmlStreamUtils.DEFAULT_ENCODING, signedProperties);
                            this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                            XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_DATAOBJECTFORMAT_MIMETYPE_ELEMENT, signedProperties);
                        }
                        if (dataObjectFormatDefinition[i].getEncoding() != null && !dataObjectFormatDefinition[i].getEncoding().equals("")) {
                            // Encoding
                            this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_ATTRIBUTE_ENCODING, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                            // Encoding is written as a child element, using the attribute-name
                            // constant as its element name, with the value as its text.
                            XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_ATTRIBUTE_ENCODING, null, null, signedProperties);
                            aux = dataObjectFormatDefinition[i].getEncoding();
                            this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XADES_ATTRIBUTE_ENCODING, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                            XmlStreamUtils.createTextCharacters(aux, XmlStreamUtils.DEFAULT_ENCODING, signedProperties);
                            this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_ATTRIBUTE_ENCODING, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                            XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_ATTRIBUTE_ENCODING, signedProperties);
                        }
                        // DataObjectFormat closes only in the branch that opened it. Skipped
                        // entries contribute no events at all.
                        this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_DATAOBJECTFORMAT_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                        XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_DATAOBJECTFORMAT_ELEMENT, signedProperties);
                    } else {
                        if (log.isDebugEnabled()) {
                            log.debug("[addDataObjectFormat] Error aï¿½adiendo dataObjectFormat, no hay referencia a objeto.");
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.errorWithTrace("[addDataObjectFormat] Error aï¿½adiendo elemento " + XADES_DATAOBJECTFORMAT_ELEMENT + ".", e);
            throw new Exception("[addDataObjectFormat] Error aï¿½adiendo elemento " + XADES_DATAOBJECTFORMAT_ELEMENT + ".", e);
        }
    }

    /**
   * Añadir ObjectIdentifier
   * 
   * @param objectIdentifier - ObjectIdentifierDefinition
   * @param signedProperties -> StringBuilder de las SignedProperties
   * @throws Exception
   */
    private void writeObjectIdentifier(ObjectIdentifierDefinition objectIdentifier, StringBuilder signedProperties) throws Exception
    {
        String aux = null;
        try {
            // An identifier object with a null or empty Identifier is skipped entirely, even if it
            // has a description or documentation references.
            if (objectIdentifier != null && objectIdentifier.getIdentifier() != null && !objectIdentifier.getIdentifier().equals("")) {
                // Añadimos el elemento ObjectIdentifier
                this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
                XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_ELEMENT, null, null, signedProperties);
                // identifier
                this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT, null, null, signedProperties);
                // The Identifier text comes straight from the definition, with no qualifier
                // attribute added here.
                aux = objectIdentifier.getIdentifier();
                this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                XmlStreamUtils.createTextCharacters(aux, XmlStreamUtils.DEFAULT_ENCODING, signedProperties);
                this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_IDENTIFIER_ELEMENT, signedProperties);
                // Description
                if (objectIdentifier.getDescription() != null && !objectIdentifier.getDescription().equals("")) {
                    // The Description child is optional and placed between Identifier and
                    // DocumentationReferences.
                    this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT, null, null, signedProperties);
                    aux = objectIdentifier.getDescription();
                    this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createTextCharacters(aux, XmlStreamUtils.DEFAULT_ENCODING, signedProperties);
                    this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_DESCRIPTION_ELEMENT, signedProperties);
                }
                // DocumentationReferences (si hay).
                if (objectIdentifier.getDocumentationReferencesSize() > 0) {
                    // DocumentationReferences is opened only when there is at least one reference.
                    // Each one is fetched by index through getDocumentationReferenceElement and
                    // written as its own DocumentationReference.
                    this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, null, null, signedProperties);
                    for (int i = 0; i < objectIdentifier.getDocumentationReferencesSize(); i++) {
                        this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                        XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, null, null, signedProperties);
                        aux = objectIdentifier.getDocumentationReferenceElement(i);
                        this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                        XmlStreamUtils.createTextCharacters(aux, XmlStreamUtils.DEFAULT_ENCODING, signedProperties);
                        this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                        XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, signedProperties);
                    }
                    this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCES_ELEMENT, signedProperties);
                }
                this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_OBJECTIDENTIFIER_ELEMENT, signedProperties);
            }
        } catch (Exception e) {
            log.error("[addObjectIdentifier] Error añadiendo elemento " + XADES_OBJECTIDENTIFIER_ELEMENT + ".", e);
            throw new Exception("[addObjectIdentifier] Error añadiendo elemento " + XADES_OBJECTIDENTIFIER_ELEMENT + ".", e);
        }
    }

    /**
   * Añadir commitment indication
   * 
   * @param commitmentTypeInfo - Compromiso de firma
   * @param signedProperties -> StringBuilder de las SignedProperties
   * @throws Exception
   */
    private void writeCommitmentTypeIndications(CommitmentTypeIndicationDefinitionInt[] commitmentTypeInfo, StringBuilder signedProperties) throws Exception
    {
        String aux = null;
        CommitmentTypeIndicationDefinition commitmentTypeIndication = null;
        try {
            // A null array means no commitment indications, and the method returns without writing
            // anything. The caller has already opened SignedDataObjectProperties.
            if (commitmentTypeInfo == null)
                return;
            // Recorremos todos los elementos CommitmentTypeIndication
            for (int i = 0; i < commitmentTypeInfo.length; i++) {
                // Each entry is cast to the concrete CommitmentTypeIndicationDefinition. Any other
                // implementation of the interface fails with ClassCastException, which the catch
                // wraps.
                commitmentTypeIndication = (CommitmentTypeIndicationDefinition) commitmentTypeInfo[i];
                // Obtenemos las objectReference index
                commitmentTypeIndication.updateObjectReferences();
                // updateObjectReferences runs before anything is written, so
                // getObjectReferencesSize and getObjectReference below read the updated
                // references.
                this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_COMMITMENTTYPEINDICATION_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_COMMITMENTTYPEINDICATION_ELEMENT, null, null, signedProperties);
                // commitmentTypeId
                this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_COMMITMENTTYPEID_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_COMMITMENTTYPEID_ELEMENT, null, null, signedProperties);
                // A missing CommitmentTypeId aborts the whole SignedProperties build with an
                // exception. The check runs after the CommitmentTypeId start event has been
                // emitted.
                if (commitmentTypeIndication.getCommitmentTypeId() == null) {
                    log.error("El elemento añadiendo el elemento " + XadesToolboxStax_V142.XADES_COMMITMENTTYPEID_ELEMENT + " es obligatorio.");
                    throw new Exception("El elemento añadiendo el elemento " + XadesToolboxStax_V142.XADES_COMMITMENTTYPEID_ELEMENT + " es obligatorio.");
                }
                // Identifier
                this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_IDENTIFIER_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_IDENTIFIER_ELEMENT, null, null, signedProperties);
                // Identifier is mandatory and written as given, while Description, below, is
                // optional.
                aux = commitmentTypeIndication.getCommitmentTypeId().getIdentifier();
                this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_IDENTIFIER_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                XmlStreamUtils.createTextCharacters(aux, XmlStreamUtils.DEFAULT_ENCODING, signedProperties);
                this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_IDENTIFIER_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_IDENTIFIER_ELEMENT, signedProperties);
                if (commitmentTypeIndication.getCommitmentTypeId().getDescription() != null && !commitmentTypeIndication.getCommitmentTypeId().getDescription().equals("")) {
                    // Description
                    this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_DESCRIPTION_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_DESCRIPTION_ELEMENT, null, null, signedProperties);
                    aux = commitmentTypeIndication.getCommitmentTypeId().getDescription();
                    this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_DESCRIPTION_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createTextCharacters(aux, XmlStreamUtils.DEFAULT_ENCODING, signedProperties);
                    this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_DESCRIPTION_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_DESCRIPTION_ELEMENT, signedProperties);
                }
                this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_COMMITMENTTYPEID_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_COMMITMENTTYPEID_ELEMENT, signedProperties);
                // AllSignedDataObjects and ObjectReference are alternatives. When the flag is set
                // no references are written. Otherwise one ObjectReference is written per index,
                // and there may be none.
                if (commitmentTypeIndication.isAllSignedDataObjects()) {
                    // AllSignedDataObjects
                    this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_ALLSIGNEDDATAOBJECTS_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_ALLSIGNEDDATAOBJECTS_ELEMENT, null, null, signedProperties);
                    this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_ALLSIGNEDDATAOBJECTS_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_ALLSIGNEDDATAOBJECTS_ELEMENT, signedProperties);
                } else {
                    // Añadimos ObjectReferences
                    for (int j = 0; j < commitmentTypeIndication.getObjectReferencesSize(); j++) {
                        this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_OBJECTREFERENCE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                        XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_OBJECTREFERENCE_ELEMENT, null, null, signedProperties);
                        aux = commitmentTypeIndication.getObjectReference(j);
                        // Bare ids become same-document fragment references: 'doc1' becomes
                        // '#doc1', while '#doc1' is kept as it is.
                        if (!aux.startsWith(this.XML_FRAGMENT_ID))
                            aux = XadesToolboxStax_V142.XML_FRAGMENT_ID.concat(commitmentTypeIndication.getObjectReference(j));
                        this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_OBJECTREFERENCE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                        XmlStreamUtils.createTextCharacters(aux, XmlStreamUtils.DEFAULT_ENCODING, signedProperties);
                        this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_OBJECTREFERENCE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                        XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_OBJECTREFERENCE_ELEMENT, signedProperties);
                    }
                }
                // Añadimos por último qualifiers
                this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_COMMITMENTTYPEQUALIFIERS_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                // CommitmentTypeQualifiers is written unconditionally, so an indication without
                // qualifiers still gets an empty element. The qualifiers are read through the
                // interface array, not through the cast reference.
                XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_COMMITMENTTYPEQUALIFIERS_ELEMENT, null, null, signedProperties);
                for (int j = 0; j < commitmentTypeInfo[i].getCommitmentTypeQualifiersSize(); j++) {
                    this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_COMMITMENTTYPEQUALIFIER_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_COMMITMENTTYPEQUALIFIER_ELEMENT, null, null, signedProperties);
                    // Each qualifier is a plain string written as text content, with no DOM form
                    // supported here.
                    aux = commitmentTypeInfo[i].getCommitmentTypeQualifier(j);
                    this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_COMMITMENTTYPEQUALIFIER_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createTextCharacters(aux, XmlStreamUtils.DEFAULT_ENCODING, signedProperties);
                    this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_COMMITMENTTYPEQUALIFIER_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                    XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_COMMITMENTTYPEQUALIFIER_ELEMENT, signedProperties);
                }
                this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_COMMITMENTTYPEQUALIFIERS_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_COMMITMENTTYPEQUALIFIERS_ELEMENT, signedProperties);
                this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_COMMITMENTTYPEINDICATION_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_COMMITMENTTYPEINDICATION_ELEMENT, signedProperties);
            }
        } catch (Exception e) {
            // Any failure of an entry is wrapped here, and buildSignedFormats stops at that point.
            log.error("[addCommitmentTypeIndication] Error al añadir elemento " + XadesToolboxStax_V142.XADES_COMMITMENTTYPEINDICATION_ELEMENT + ".", e);
            throw new Exception("[addCommitmentTypeIndication] Error al añadir elemento " + XadesToolboxStax_V142.XADES_COMMITMENTTYPEINDICATION_ELEMENT + ".", e);
        } finally {
            commitmentTypeIndication = null;
        }
    }

    /**
   * Añadimos un elemento Cert del SigningCertificate
   * 
   * @param cert
   * @param certificateURI
   * @param signedProperties
   * @throws Exception
   */
    private void addCert(X509Certificate cert, String certificateURI, StringBuilder signedProperties) throws Exception
    {
        String[][] attributesDefinition = null;
        try {
            // Añadimos el Cert
            if (certificateURI != null) {
                // The URI attribute is added only when a URI was supplied. Otherwise
                // attributesDefinition stays null and Cert is written without attributes.
                attributesDefinition = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                attributesDefinition[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_URI, null, null, certificateURI);
            }
            this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_SIGNINGCERTIDTYPE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, attributesDefinition, (String) null, null);
            XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGNINGCERTIDTYPE_ELEMENT, null, attributesDefinition, signedProperties);
            // Añadimos el elemento Cert Digest.
            this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_SIGNINGCERTDIGEST_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
            XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGNINGCERTDIGEST_ELEMENT, null, null, signedProperties);
            // The certificate digest is computed over its DER encoding with the algorithm named by
            // digestAlgorithm, resolved through XMLDSigUtils.getDigestID and
            // DigestDefinition.getInstance. writeDigestAlgAndValue then emits DigestMethod and
            // DigestValue inside CertDigest.
            this.writeDigestAlgAndValue(DigestDefinition.getInstance(XMLDSigUtils.getDigestID(digestAlgorithm), cert.getEncoded()), signedProperties);
            this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_SIGNINGCERTDIGEST_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
            XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGNINGCERTDIGEST_ELEMENT, signedProperties);
            // Añadimos el elemento IssuerSerial
            this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_SIGNINGISSUERSERIAL_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
            XmlStreamUtils.createStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGNINGISSUERSERIAL_ELEMENT, null, null, signedProperties);
            // writeX509IssuerSerial writes the issuer name and the decimal serial number into both
            // outputs. Its return value is not used.
            this.writeX509IssuerSerial(cert, signedProperties);
            this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_SIGNINGISSUERSERIAL_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
            XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGNINGISSUERSERIAL_ELEMENT, signedProperties);
            this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XadesToolboxStax_V142.XADES_SIGNINGCERTIDTYPE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, (String) null, null);
            XmlStreamUtils.createEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGNINGCERTIDTYPE_ELEMENT, signedProperties);
        } catch (Exception e) {
            // Encoding or digest failures for a single certificate abort the whole
            // SigningCertificate element.
            log.error("Error en addCert", e);
            throw new Exception("Error en addCert", e);
        }
    }

    /**
   * Devuelve la URI del CommitmentTypeId correspondiente al tipo indicado
   * 
   * @param commitmentTypeId - tipo de compromiso (1 a 6)
   * @throws Exception
   */
    public static String getCommitmentTypeId(int commitmentTypeId) throws Exception
    {
        // Maps 1 to 6 onto the six commitment URIs in their declaration order. For example, 3
        // gives the ProofOfDelivery URI, while 0 or 7 throws.
        switch (commitmentTypeId) {
            case 1:
                return COMMITMENTTYPEID_PROOF_OF_ORIGIN;
            case 2:
                return COMMITMENTTYPEID_PROOF_OF_RECEIPT;
            case 3:
                return COMMITMENTTYPEID_PROOF_OF_DELIVERY;
            case 4:
                return COMMITMENTTYPEID_PROOF_OF_SENDER;
            case 5:
                return COMMITMENTTYPEID_PROOF_OF_APPROVAL;
            case 6:
                return COMMITMENTTYPEID_PROOF_OF_CREATION;
            default:
                throw new Exception("[addCommitmentTypeIndication], Error en el tipo commitmentTypeId.");
        }
    }

    /**
   * Devuelve el tipo de compromiso correspondiente a la URI indicada, 0 si no se reconoce
   */
    public static int getCommitmentTypeId(String commitmentTypeId)
    {
        // Inverse of the int overload. It returns 1 to 6 for a known URI and 0 for null or any
        // other string, so getCommitmentTypeId(getCommitmentTypeId(n)) returns n for every n from
        // 1 to 6.
        int result = 0;
        if (commitmentTypeId != null) {
            if (commitmentTypeId.equals(COMMITMENTTYPEID_PROOF_OF_ORIGIN))
                result = 1;
            else if (commitmentTypeId.equals(COMMITMENTTYPEID_PROOF_OF_RECEIPT))
                result = 2;
            else if (commitmentTypeId.equals(COMMITMENTTYPEID_PROOF_OF_DELIVERY))
                result = 3;
            else if (commitmentTypeId.equals(COMMITMENTTYPEID_PROOF_OF_SENDER))
                result = 4;
            else if (commitmentTypeId.equals(COMMITMENTTYPEID_PROOF_OF_APPROVAL))
                result = 5;
            else if (commitmentTypeId.equals(COMMITMENTTYPEID_PROOF_OF_CREATION))
                result = 6;
        }
        return result;
    }

    /**
   * Añadimos los datos correspondientes a los subformatos T, C y X
   */
    @Override
    public void applySubformats(String subformat, boolean addTimeStamp, String tsaUrl, String tsaUser, String tsaPassword, List certificates, List revocationData, String signatureValueElementId, String signatureValueText, boolean resolveAttributes, Map documentReferences, int signatureNumber) throws Exception
    {
        // Arguments are passed by position. certificates becomes the certificate list,
        // revocationData becomes the revocation list, and signatureValueElementId and
        // signatureValueText fill the same slots of runSubformats.
        runSubformats(subformat, addTimeStamp, tsaUrl, tsaUser, tsaPassword, null, null, null, false, true, null, null, certificates, revocationData, signatureValueElementId, signatureValueText, resolveAttributes, documentReferences, signatureNumber, true, false);
    }

    /**
     * Adds TSA client credentials and a trust store to the simpler overload. No signing
     * certificate is passed on, and time-stamp verification stays off.
     */
    @Override
    public void applySubformats(String subformat, boolean addTimeStamp, String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, List certificates, List revocationData, String signatureValueElementId, String signatureValueText, boolean resolveAttributes, Map documentReferences, int signatureNumber) throws Exception
    {
        runSubformats(subformat, addTimeStamp, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, false, true, null, null, certificates, revocationData, signatureValueElementId, signatureValueText, resolveAttributes, documentReferences, signatureNumber, true, false);
    }

    /**
     * Like the previous overload, but it also names the certificate that runSubformats removes
     * from the list for levels above ES-T. Time-stamp verification stays off.
     */
    @Override
    public void applySubformats(String subformat, boolean addTimeStamp, String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, X509Certificate signingCertificate, List certificates, List revocationData, String signatureValueElementId, String signatureValueText, boolean resolveAttributes, Map documentReferences, int signatureNumber) throws Exception
    {
        // certificates becomes the certificate list and revocationData the mixed CRL/OCSP list that
        // runSubformats splits by type. signingCertificate is removed from certificates in place.
        runSubformats(subformat, addTimeStamp, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, false, true, null, signingCertificate, certificates, revocationData, signatureValueElementId, signatureValueText, resolveAttributes, documentReferences, signatureNumber, true, false);
    }

    /**
     * Adds verifyTimeStamp, letting the caller ask TSPGenerator to verify the TSA response.
     * integrateCRLOCSP stays false.
     */
    @Override
    public void applySubformats(String subformat, boolean addTimeStamp, String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp, X509Certificate signingCertificate, List certificates, List revocationData, String signatureValueElementId, String signatureValueText, boolean resolveAttributes, Map documentReferences, int signatureNumber) throws Exception
    {
        runSubformats(subformat, addTimeStamp, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, true, null, signingCertificate, certificates, revocationData, signatureValueElementId, signatureValueText, resolveAttributes, documentReferences, signatureNumber, true, false);
    }

    /**
     * Also forwards integrateCRLOCSP. That flag forces verification in createXadesTimeStampType
     * and passes the TSA status response, with the certificate, CRL and OCSP lists, to
     * EVerify.addValidationData. This happens before the references and values are written.
     */
    @Override
    public void applySubformats(String subformat, boolean addTimeStamp, String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp, X509Certificate signingCertificate, List certificates, List revocationData, String signatureValueElementId, String signatureValueText, boolean resolveAttributes, Map documentReferences, int signatureNumber, boolean integrateCRLOCSP) throws Exception
    {
        runSubformats(subformat, addTimeStamp, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, true, null, signingCertificate, certificates, revocationData, signatureValueElementId, signatureValueText, resolveAttributes, documentReferences, signatureNumber, true, integrateCRLOCSP);
    }

    /**
   * Metodo que va generando la firma correspondiente al subformato solicitado
   * 
   * @throws Exception
   */
    private void runSubformats(String subformat, boolean addTimeStamp, String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp, boolean isSigning, String tsaKeyPwd, X509Certificate signingCertificate, List certificates, List revocationData, String signatureValueElementId, String signatureValueText, boolean resolveAttributes, Map documentReferences, int signatureNumber, boolean deepVerification, boolean integrateCRLOCSP) throws Exception
    {
        // Both lists stay null unless the level needs revocation data. For ES and ES-T they are
        // passed on as null.
        List x509CRLArray = null;
        List ocspsResponseArray = null;
        try {
            // Puts the StaxManager into edit mode. Each exit path below ends it:
            // closeDocumentReader on success, and closeDocumentWriter or restartDocumentWriter on
            // failure.
            this.staxManager.initDocumentEdit();
            // Obtenemos el elemento SignatureValue, este será utilizado posteriormente.
            ArrayList signatureValueWorkers = new ArrayList();
            // The SignedInfoWorker is passed as a worker to the SignatureValue edit. The edit's
            // result, kept as signatureValueC14n, is the data later sent to the TSA for the
            // signature time-stamp.
            SignedInfoWorker signedInfoW = new SignedInfoWorker(XadesToolboxStax_V142.XMLDSIG_PREFIX, "SignedInfo", "SignedInfo", null, null, null);
            signatureValueWorkers.add(signedInfoW);
            // SignatureValue
            byte[] signatureValueC14n = this.staxManager.editTextCharactersNode("Signature", "SignatureValue", "Id", signatureValueElementId, signatureValueText, signatureValueWorkers, true, ALGO_ID_C14N_OMIT_COMMENTS, true);
            // ATRIBUTOS (Values).
            this.signatureValueId = XadesToolboxStax_V142.XADES_ATTRIBUTE_SIGNATUREVALUEID + String.valueOf(signatureNumber);
            // Both Ids must be set before any time-stamp is built. addSignatureTimestamp forms its
            // reference '#signatureValue-N' from signatureValueId.
            this.signedPropertiesId = XadesToolboxStax_V142.XADES_ATTRIBUTE_SIGNEDPROPERTIESID + String.valueOf(signatureNumber);
            // When the global ESignFormatter.applyPromoteTimestampProfile flag is on and a
            // time-stamp with a TSA URL is requested, a null, empty, ES or ES-EPES subformat is
            // upgraded to ES-T. Example: subformat 'ES', addTimeStamp true, a TSA URL and the flag
            // on give an ES-T run.
            if (ESignFormatter.applyPromoteTimestampProfile && addTimeStamp && tsaUrl != null && (subformat == null || subformat.equals("") || subformat.equals("ES") || subformat.equals("ES-EPES"))) {
                subformat = "ES-T";
            }
            // A null or empty subformat that was not promoted skips every property edit. Only the
            // object references are embedded and the document is closed.
            if (subformat != null && !subformat.equals("")) {
                // Se separa la información de revocación en CRLs y respuestas OCSP.
                if (!subformat.equals("ES-EPES") && !subformat.equals("ES") && !subformat.equals("ES-T")) {
                    // Only levels above ES-T split the revocation data. For ES-T both lists remain
                    // null and are handed to applyTimestampT as null.
                    x509CRLArray = new ArrayList();
                    ocspsResponseArray = new ArrayList();
                    Iterator itocsp = revocationData.iterator();
                    while (itocsp.hasNext()) {
                        Object encodedValue = itocsp.next();
                        // Revocation items are split by type. X509CRL objects go to the CRL list
                        // and OCSPResp objects to the OCSP list; anything else is logged at info
                        // level and dropped. revocationData must be non-null for every subformat beyond
                        // ES-T, because it is iterated without a check.
                        if (encodedValue instanceof X509CRL) x509CRLArray.add(encodedValue); else if (encodedValue instanceof OCSPResp) ocspsResponseArray.add(encodedValue); else log.info("[XadesToolboxStax] Error, solo tratamos informacion de revocacion mediante CRL o respuestas OCSP");
                    }
                    // The TSA certificate is taken out of the certificate list, which is the
                    // caller's own list object and is changed in place. A null signingCertificate removes
                    // nothing unless the list holds a null entry.
                    certificates.remove(signingCertificate);
                }
                // Verificamos la existencia del elemento QualifyingProperties, en su defecto, se crea el unsignedProperties
                this.checkQualifyingPropertiesElement(subformat);
                // Dispatch by level. ES-T adds only the signature time-stamp. ES-C and ES-X2 go
                // through applyXadesC, while ES-XL, ES-X1, ES-X1L, ES-X2L and ES-A go through
                // applyXadesXL with identical arguments. For ES, ES-EPES or an unknown value
                // nothing is added here, but the QualifyingProperties check and close still run.
                if (subformat.equals("ES-T")) {
                    this.applyTimestampT(true, null, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, signatureValueC14n, signatureNumber, integrateCRLOCSP, certificates, x509CRLArray, ocspsResponseArray);
                } else if (subformat.equals("ES-C")) {
                    // ES-C passes the parent directory of the document path. Certificates, CRLs
                    // and OCSP responses are then saved as files there and referenced by the
                    // returned file URIs instead of '#' fragments.
                    this.applyXadesC(true, null, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, signatureValueC14n, certificates, x509CRLArray, ocspsResponseArray, true, (new File(staxManager.getPath())).getParent(), signatureNumber, integrateCRLOCSP);
                } else if (subformat.equals("ES-XL")) {
                    // applyXadesXL gets a null path and autoResolve true. Its C step therefore
                    // uses fragment references, and it adds a SigAndRefsTimeStamp and then the
                    // certificate and revocation values.
                    this.applyXadesXL(true, null, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, signatureValueC14n, certificates, x509CRLArray, ocspsResponseArray, null, true, signatureNumber, integrateCRLOCSP);
                } else if (subformat.equals("ES-X1")) {
                    this.applyXadesXL(true, null, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, signatureValueC14n, certificates, x509CRLArray, ocspsResponseArray, null, true, signatureNumber, integrateCRLOCSP);
                } else if (subformat.equals("ES-X2")) {
                    // ES-X2 passes a null path, so the references use internal fragments such as
                    // '#CertPath-Signature-N-0', '#CRL-Signature-N-0' and '#OCSP-Signature-N-k'.
                    this.applyXadesC(true, null, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, signatureValueC14n, certificates, x509CRLArray, ocspsResponseArray, true, null, signatureNumber, integrateCRLOCSP);
                } else if (subformat.equals("ES-X1L")) {
                    this.applyXadesXL(true, null, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, signatureValueC14n, certificates, x509CRLArray, ocspsResponseArray, null, true, signatureNumber, integrateCRLOCSP);
                } else if (subformat.equals("ES-X2L")) {
                    this.applyXadesXL(true, null, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, signatureValueC14n, certificates, x509CRLArray, ocspsResponseArray, null, true, signatureNumber, integrateCRLOCSP);
                } else if (subformat.equals("ES-A")) {
                    this.applyXadesXL(true, null, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, signatureValueC14n, certificates, x509CRLArray, ocspsResponseArray, null, true, signatureNumber, integrateCRLOCSP);
                }
            }
            if (subformat != null && !subformat.equals("")) {
                // The close uses the same subformat string as the check above, and
                // hasQualifyingProperties set during that check. It therefore closes exactly the
                // elements the check opened.
                this.closeQualifyingPropertiesElement(subformat);
            }
            // Añadimos las referencias (a través de su id y URI en el map) de los documentos firmados si procede
            if (resolveAttributes && documentReferences != null) this.addObjectReferences(documentReferences);
            // Cerramos el documento
            this.staxManager.closeDocumentReader();
        } catch (TSPExecutionException tspe) {
            // Si se fuerza la firma, se reinicia el escritor del documento en lugar de cerrarlo
            String forceSigning = PropertiesManager.getProperty("crypto", "forcesignature");
            // When the 'crypto' property 'forcesignature' equals 'true', a TSA failure restarts
            // the document writer instead of closing it. In both cases the TSPExecutionException
            // is rethrown unwrapped.
            if (forceSigning != null && forceSigning.equals("true")) {
                this.staxManager.restartDocumentWriter();
            } else {
                this.staxManager.closeDocumentWriter();
            }
            log.error("Error en applySubformats", tspe);
            throw tspe;
        } catch (Exception e) {
            // Any other failure closes the writer and is wrapped. Only TSA errors reach the caller
            // with their own exception type.
            this.staxManager.closeDocumentWriter();
            log.error("Error en applySubformats", e);
            throw new Exception("Error en applySubformats", e);
        }
    }

    /**
   * Comprobamos la existencia del elemento QualifyingProperties, en otro caso, lo creamos
   * 
   * @param subformat - str del tipo subformato
   * @throws Exception
   */
    private boolean checkQualifyingPropertiesElement(String subformat) throws Exception
    {
        String[][] attributesDefinition = null;
        boolean exists = false;
        try {
            // Verificamos la existencia del elemento qualifyingProperties
            String[] relativePath = { "Signature", "Object" };
            // Looks for QualifyingProperties under Signature/Object. The result is stored in
            // hasQualifyingProperties, so closeQualifyingPropertiesElement later closes the
            // matching set of elements.
            this.hasQualifyingProperties = staxManager.goToElement(relativePath, 1, XadesToolboxStax_V142.XADES_QUALIFYINGPROPERTIES_ELEMENT, 2);
            if (!this.hasQualifyingProperties) {
                // When no QualifyingProperties exists, a new ds:Object is opened with a
                // QualifyingProperties inside it. Its Target is the literal '#Signature'.
                staxManager.addStartElement(this.XMLDSIG_PREFIX, "Object", null, null, false, false, false, false, this.ALGO_ID_C14N_OMIT_COMMENTS, false);
                // Ahora tenemos un nodo object vacio, añadimos el elemento qualifyingProperties.
                attributesDefinition = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                attributesDefinition[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_TARGET, null, null, "#Signature");
                staxManager.addStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_QUALIFYINGPROPERTIES_ELEMENT, null, attributesDefinition, false, false, false, false, this.ALGO_ID_C14N_OMIT_COMMENTS, false);
                // En caso de formato T o C o X, creamos los nodos UnsignedProperties y UnsignedSignatureProperties.
                if (subformat != null && !subformat.equals("") && !subformat.equals("ES") && !subformat.equals("ES-EPES")) {
                    // Every level other than ES and ES-EPES opens UnsignedProperties and
                    // UnsignedSignatureProperties. The time-stamps, references and values written
                    // later therefore land inside UnsignedSignatureProperties.
                    staxManager.addStartElement(this.etsiPrefix, "UnsignedProperties", null, null, false, false, false, false, this.ALGO_ID_C14N_OMIT_COMMENTS, false);
                    staxManager.addStartElement(this.etsiPrefix, "UnsignedSignatureProperties", null, null, false, false, false, false, this.ALGO_ID_C14N_OMIT_COMMENTS, false);
                }
            } else {
                // Si el qualifyingProperties existia, añadimos unsignedProperties y unsignedSignatureProperties en caso necesario
                if (subformat != null && !subformat.equals("") && !subformat.equals("ES") && !subformat.equals("ES-EPES")) {
                    // With an existing QualifyingProperties, only the two unsigned containers are
                    // opened. They are opened at the position the preceding goToElement call left
                    // the manager in.
                    staxManager.addStartElement(this.etsiPrefix, "UnsignedProperties", null, null, false, false, false, false, this.ALGO_ID_C14N_OMIT_COMMENTS, false);
                    staxManager.addStartElement(this.etsiPrefix, "UnsignedSignatureProperties", null, null, false, false, false, false, this.ALGO_ID_C14N_OMIT_COMMENTS, false);
                }
            }
        } catch (Exception e) {
            log.error("Error en checkQualifyingPropertiesElement", e);
            throw new Exception("Error en checkQualifyingPropertiesElement", e);
        }
        return exists;
    }

    /**
   * Añadimos la información correspondiente a las referencias de los ficheros (proporcionado a través del map con la URI y su identificación del
   * documento firmado)
   * 
   * @param documentReferences
   * @throws Exception
   */
    private void addObjectReferences(Map<?, ?> documentReferences) throws Exception
    {
        String objectInputDocumentReference = null;
        File xmlInputFile = null;
        FileInputStream xmlInputFIS = null;
        int xmlInputSize = 0;
        int max = 0;
        // Files are copied in blocks of at most 1024*1024 bytes. The block size shrinks for small
        // files and for the last block.
        int chunkSize = 1024 * 1024;
        byte[] chunk = null;
        try {
            List objectWorkers = new ArrayList();
            // Nos posicionamos en el primer Object.
            String[] relativePath = { "Signature", "Object" };
            // One pass per map entry. Each pass appends a fresh ObjectWorker to the shared list
            // and calls goToElement again, then reads the Id of the Object the new worker
            // recorded.
            int max_iteration = documentReferences.size();
            for (int i = 0; i < max_iteration; i++) {
                ObjectWorker objectW = new ObjectWorker(this.XMLDSIG_PREFIX, "Object", "Signature", null, null, false, null);
                objectWorkers.add(objectW);
                boolean hasObject = this.staxManager.goToElement(relativePath, objectWorkers, 1, "Object", 2);
                // The newest worker's data list holds an ObjectDefinition whose Id is the key into
                // documentReferences. A key with no mapping yields null, and that Object gets no
                // content.
                objectInputDocumentReference = (String) documentReferences.get(((ObjectDefinition) ((ArrayList) objectW.getWorkerData()).get(0)).getId());
                if (hasObject) {
                    // Digest-only mode writes an empty text node. The referenced file is neither
                    // read nor deleted in this mode.
                    if (this.digestOnly) {
                        this.staxManager.addCharactersElement("", false, false);
                    } else if (objectInputDocumentReference != null) {
                        try {
                            xmlInputFile = new File(objectInputDocumentReference);
                            xmlInputFIS = new FileInputStream(xmlInputFile);
                            // The file size decides the first block size. A 300-byte file is read
                            // with a single 300-byte block rather than a 1 MiB one.
                            xmlInputSize = (int) xmlInputFile.length();
                            chunkSize = xmlInputSize < 1024 * 1024 ? xmlInputSize : chunkSize;
                            readLoop:
                            while (true) {
                                chunk = new byte[chunkSize];
                                // Trace for a 2.5 MiB file: the first two 1 MiB blocks are added,
                                // bringing max to 2 MiB. The next full block would pass the size,
                                // so chunkSize becomes 0.5 MiB and the outer loop reallocates;
                                // that block brings max to 2.5 MiB and chunkSize becomes 0. A
                                // zero-length array then reads 0 bytes, ending both loops.
                                while (xmlInputFIS.read(chunk) > 0) {
                                    // Agregamos el fragmento
                                    this.staxManager.addCharactersElement(chunk, false, false);
                                    // max counts the bytes appended so far. It assumes each read
                                    // filled the whole block, since the entire array is appended.
                                    max += chunkSize;
                                    if ((max + chunkSize) > xmlInputSize) {
                                        // Es el ultimo fragmento, reajustamos el tamaño del chunk al necesario
                                        chunkSize = xmlInputSize - max;
                                        continue readLoop;
                                    }
                                }
                                break;
                            }
                        } catch (Exception e) {
                            log.errorWithTrace("[addObjectReferences] Error escribiendo referencia.", e);
                            xmlInputFile = null;
                            throw e;
                        } finally {
                            if (xmlInputFIS != null) {
                                xmlInputFIS.close();
                                xmlInputFIS = null;
                            }
                            // The referenced file is deleted once it has been embedded. Each
                            // referenced file is therefore consumed by one run. Read errors stop
                            // the signature and leave the file in place.
                            if (xmlInputFile != null)
                                xmlInputFile.delete();
                            xmlInputFile = null;
                        }
                    }
                }
                // The byte counter and block size are reset before the next entry, because all
                // passes share them.
                max = 0;
                chunkSize = 1024 * 1024;
            }
        } catch (Exception e) {
            log.error("Error en addObjectReferences", e);
            throw new Exception("Error en addObjectReferences", e);
        }
    }

    /**
   * Cerramos los elementos abiertos en checkQualifyingPropertiesElement
   * 
   * @param subformat -> str del subformato
   * @throws Exception
   */
    private boolean closeQualifyingPropertiesElement(String subformat) throws Exception
    {
        try {
            // Closes in reverse order of opening: UnsignedSignatureProperties and
            // UnsignedProperties, then QualifyingProperties and Object only if this run created
            // them.
            if (!this.hasQualifyingProperties) {
                // Hay que cerrar el arbol de: UnsignedProperties, qualifyingProperties y Object.
                if (subformat != null && !subformat.equals("") && !subformat.equals("ES") && !subformat.equals("ES-EPES")) {
                    staxManager.addEndElement(this.etsiPrefix, "UnsignedSignatureProperties", false, false);
                    staxManager.addEndElement(this.etsiPrefix, "UnsignedProperties", false, false);
                }
                staxManager.addEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_QUALIFYINGPROPERTIES_ELEMENT, false, false);
                staxManager.addEndElement(this.XMLDSIG_PREFIX, "Object", false, false);
            } else {
                // El elemento ya existia, hay que cerrar unsignedsignatureproperties y unsignedproperties en caso necesario
                if (subformat != null && !subformat.equals("") && !subformat.equals("ES") && !subformat.equals("ES-EPES")) {
                    staxManager.addEndElement(this.etsiPrefix, "UnsignedSignatureProperties", false, false);
                    staxManager.addEndElement(this.etsiPrefix, "UnsignedProperties", false, false);
                }
            }
        } catch (Exception e) {
            log.error("Error en closeQualifyingPropertiesElement", e);
            throw new Exception("Error en closeQualifyingPropertiesElement", e);
        }
        return true;
    }

    /**
   * Obtenemos el TimeStamp correspondiente al elemento SignatureValue
   * 
   * @throws Exception
   */
    private byte[] applyTimestampT(boolean addTimeStamp, String encoding, String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp, byte[] signatureValue, int signatureNumber, boolean integrateCRLOCSP, List certificates, List crls, List ocspResponses) throws Exception
    {
        // Delegates the time-stamp element to addSignatureTimestamp and only checks the outcome
        // here.
        byte[] timeStampChunk = this.addSignatureTimestamp(addTimeStamp, encoding, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, signatureValue, signatureNumber, integrateCRLOCSP, certificates, crls, ocspResponses);
        // A null result, or one of length 0 or 1, counts as failure. createXadesTimeStampType
        // returns a one-byte array when the TSA gives no token, and this check turns that into an
        // exception.
        if (timeStampChunk == null || timeStampChunk.length <= 1) {
            log.error("Error, no se ha obtenido el sello de tiempo de la firma.");
            throw new Exception("Error, no se ha obtenido el sello de tiempo de la firma.");
        }
        // The returned bytes are whatever the last StaxManager call of the time-stamp element
        // produced. applyXadesC appends them to the data for the later SigAndRefs time-stamp.
        return timeStampChunk;
    }

    private byte[] addSignatureTimestamp(boolean addTimeStamp, String encoding, String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp, byte[] signatureValue, int signatureNumber, boolean integrateCRLOCSP, List certificates, List crls, List ocspResponses) throws Exception
    {
        try {
            // References the SignatureValue and sets the element Id. For signature 2 they are
            // '#signatureValue-2' and 'signatureTS-Signature-2'. addContent true makes this token
            // the one getSignatureTimeStamp returns.
            String[] sigReference = { "#" + this.signatureValueId };
            String signatureTimeStampID = this.SIGNATURE_TIMESTAMP_ID + "-Signature-" + signatureNumber;
            return this.createXadesTimeStampType(XADES_SIGNATURETIMESTAMP_ELEMENT, signatureTimeStampID, sigReference, true, addTimeStamp, encoding, signatureValue, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, signatureNumber, integrateCRLOCSP, certificates, crls, ocspResponses, true);
        } catch (TSPExecutionException tspe) {
            // TSPExecutionException passes through unwrapped, so runSubformats can recognise it
            // and apply the forcesignature rule.
            log.error("Error en addSignatureTimestamp", tspe);
            throw tspe;
        } catch (Exception e) {
            log.error("Error en addSignatureTimestamp", e);
            throw new Exception("Error en addSignatureTimestamp", e);
        }
    }

    /**
   * Aplicamos XAdES-C: sello de tiempo de la firma, referencias a certificados y referencias de revocacion
   * 
   * @throws Exception
   */
    private byte[] applyXadesC(boolean addTimeStamp, String encoding, String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp, byte[] signatureValue, List certificates, List crls, List ocspResponses, boolean autoResolve, String path, int signatureNumber, boolean integrateCRLOCSP) throws Exception
    {
        try {
            // tsOS collects the data to be time-stamped later by SigAndRefsTimeStamp or
            // RefsOnlyTimeStamp.
            ByteArrayOutputStream tsOS = new ByteArrayOutputStream();
            //AÑADIMOS EL ELEMENTO TIMESTAMP
            byte[] timeStampToken = this.applyTimestampT(addTimeStamp, encoding, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, signatureValue, signatureNumber, integrateCRLOCSP, certificates, crls, ocspResponses);
            // With autoResolve, the SignatureValue data and the bytes of the signature time-stamp
            // element come first. Without it, only the reference bytes are collected.
            if (autoResolve) {
                tsOS.write(signatureValue);
                tsOS.write(timeStampToken);
            }
            // Certificate references are written before revocation references, because the
            // StaxManager appends elements in call order. Their returned chunks are concatenated
            // in that same order.
            byte[] completeCertificateRefs = this.addCompleteCertificateRefs(certificates, path, signatureNumber);
            tsOS.write(completeCertificateRefs);
            byte[] completeRevocationRefs = this.addCompleteRevocationRefs(crls, ocspResponses, path, signatureNumber);
            tsOS.write(completeRevocationRefs);
            return tsOS.toByteArray();
        } catch (TSPExecutionException tspe) {
            log.error("Error aplicando subformato XadesC.", tspe);
            throw tspe;
        } catch (Exception e) {
            log.error("Error aplicando subformato XadesC.", e);
            throw new Exception("Error aplicando subformato XadesC.", e);
        }
    }

    /**
   * AGREGAMOS LAS REFERENCIAS A LOS CERTIFICADOS
   * 
   * @param certificates - lista de X509Certificate
   * @param path - directorio donde se guardan los certificados, null para referencias internas
   * @param signatureNumber - numero de la firma
   * @throws Exception
   */
    private byte[] addCompleteCertificateRefs(List certificates, String path, int signatureNumber) throws Exception
    {
        String[][] attributesDefinition = null;
        byte[] chunk;
        String certificatesURIPrefix = null;
        boolean saveCertificatesToFiles = false;
        try {
            X509Certificate cs = null;
            // An empty certificate list is rejected. A null list fails with NullPointerException,
            // which the catch below wraps.
            if (certificates.size() <= 0) {
                log.error("Error Aplicando XAdES-C, no hay certificados para añadir.");
                throw new Exception("Error Aplicando XAdES-C, no hay certificados para añadir.");
            }
            attributesDefinition = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
            // The Id is 'CARefs-Signature-N', the name timestampSigAndRefs later points at as
            // '#CARefs-Signature-N'.
            attributesDefinition[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, "CARefs-Signature-" + signatureNumber);
            // Each StaxManager call returns a byte chunk. Throughout this method a length of one
            // or less is treated as a failed step, and each nested block continues only if the
            // previous step produced more.
            chunk = this.staxManager.addStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_COMPLETECERTIFICATEREFS_ELEMENT, null, attributesDefinition, true, false, true, true, ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (chunk.length > 1) {
                chunk = this.staxManager.addStartElement(this.etsiPrefix, "CertRefs", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
                if (chunk.length > 1) {
                    // Generamos los CertRef
                    if (path == null) {
                        certificatesURIPrefix = XadesToolboxStax_V142.XML_FRAGMENT_ID;
                    } else {
                        certificatesURIPrefix = path;
                        saveCertificatesToFiles = true;
                    }
                    // Generamos un nodo Cert por certificado
                    for (int i = 0; i < certificates.size(); i++) {
                        cs = (X509Certificate) certificates.get(i);
                        // With a path, CryptoUtils.saveX509CertificateToFile stores the
                        // certificate under that directory, and the returned URI becomes the Cert
                        // URI. Without one, the URI is '#CertPath-Signature-N-i', for example
                        // '#CertPath-Signature-1-0' for the first certificate of signature 1. That
                        // matches the Id the same certificate gets in CertificateValues.
                        if (saveCertificatesToFiles) {
                            String certificateFileURI = CryptoUtils.saveX509CertificateToFile(cs, certificatesURIPrefix, true);
                            attributesDefinition = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                            attributesDefinition[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_URI, null, null, certificateFileURI);
                        } else {
                            attributesDefinition = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                            attributesDefinition[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_URI, null, null, certificatesURIPrefix.concat(this.certPathPrefix.concat("-Signature-" + signatureNumber + "-").concat(String.valueOf(i))));
                        }
                        chunk = this.staxManager.addStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGNINGCERTIDTYPE_ELEMENT, null, attributesDefinition, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
                        if (chunk.length > 1) {
                            chunk = this.staxManager.addStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGNINGCERTDIGEST_ELEMENT, null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
                            if (chunk.length > 1) {
                                // The certificate digest is written through
                                // createDigestAlgAndValueType over the certificate's DER encoding,
                                // placed inside CertDigest.
                                chunk = this.createDigestAlgAndValueType(this.digestAlgorithm, cs.getEncoded());
                                if (chunk.length > 1) {
                                    chunk = this.staxManager.addEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGNINGCERTDIGEST_ELEMENT, true, false);
                                    if (chunk.length > 1) {
                                        chunk = this.staxManager.addStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGNINGISSUERSERIAL_ELEMENT, null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
                                        if (chunk.length > 1) {
                                            // IssuerSerial content comes from
                                            // createX509IssuerSerialType. A short chunk from it
                                            // makes this method throw.
                                            chunk = this.createX509IssuerSerialType(cs);
                                            if (chunk.length > 1) {
                                                // Cerramos IssuerSerial.
                                                chunk = this.staxManager.addEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGNINGISSUERSERIAL_ELEMENT, true, false);
                                                if (chunk.length > 1) {
                                                    // CERRAMOS EL CERTIFICADO
                                                    chunk = this.staxManager.addEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_SIGNINGCERTIDTYPE_ELEMENT, true, false);
                                                }
                                            } else {
                                                log.error("Error Canonicalizando " + XadesToolboxStax_V142.XADES_COMPLETECERTIFICATEREFS_ELEMENT + ".");
                                                throw new Exception("Error Canonicalizando " + XadesToolboxStax_V142.XADES_COMPLETECERTIFICATEREFS_ELEMENT + ".");
                                            }
                                        } else {
                                            log.error("Error Canonicalizando " + XadesToolboxStax_V142.XADES_COMPLETECERTIFICATEREFS_ELEMENT + ".");
                                            throw new Exception("Error Canonicalizando " + XadesToolboxStax_V142.XADES_COMPLETECERTIFICATEREFS_ELEMENT + ".");
                                        }
                                    } else {
                                        log.error("Error Canonicalizando " + XadesToolboxStax_V142.XADES_COMPLETECERTIFICATEREFS_ELEMENT + ".");
                                        throw new Exception("Error Canonicalizando " + XadesToolboxStax_V142.XADES_COMPLETECERTIFICATEREFS_ELEMENT + ".");
                                    }
                                } else {
                                    log.error("Error Canonicalizando " + XadesToolboxStax_V142.XADES_COMPLETECERTIFICATEREFS_ELEMENT + ".");
                                    throw new Exception("Error Canonicalizando " + XadesToolboxStax_V142.XADES_COMPLETECERTIFICATEREFS_ELEMENT + ".");
                                }
                            } else {
                                log.error("Error Canonicalizando " + XadesToolboxStax_V142.XADES_COMPLETECERTIFICATEREFS_ELEMENT + ".");
                                throw new Exception("Error Canonicalizando " + XadesToolboxStax_V142.XADES_COMPLETECERTIFICATEREFS_ELEMENT + ".");
                            }
                        } else {
                            log.error("Error Canonicalizando " + XadesToolboxStax_V142.XADES_COMPLETECERTIFICATEREFS_ELEMENT + ".");
                            throw new Exception("Error Canonicalizando " + XadesToolboxStax_V142.XADES_COMPLETECERTIFICATEREFS_ELEMENT + ".");
                        }
                    }
                    // After the loop, chunk holds the result of the last Cert close. CertRefs and
                    // CompleteCertificateRefs are closed only if it succeeded, and the final
                    // closing chunk is returned.
                    if (chunk.length > 1) {
                        chunk = this.staxManager.addEndElement(this.etsiPrefix, "CertRefs", true, false);
                        if (chunk.length > 1) {
                            chunk = this.staxManager.addEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_COMPLETECERTIFICATEREFS_ELEMENT, true, false);
                            if (chunk.length < 2) {
                                log.error("Error Canonicalizando " + XadesToolboxStax_V142.XADES_COMPLETECERTIFICATEREFS_ELEMENT + ".");
                                throw new Exception("Error Canonicalizando " + XadesToolboxStax_V142.XADES_COMPLETECERTIFICATEREFS_ELEMENT + ".");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error("Error creando la estructura " + XadesToolboxStax_V142.XADES_COMPLETECERTIFICATEREFS_ELEMENT, e);
            throw new Exception("Error creando la estructura " + XadesToolboxStax_V142.XADES_COMPLETECERTIFICATEREFS_ELEMENT, e);
        }
        return chunk;
    }

    /**
   * Agregamos las referencias CRL y OCSP
   * 
   * @param crls
   * @param ocspResponses
   * @param path
   * @param signatureNumber
   * @throws Exception
   */
    private byte[] addCompleteRevocationRefs(List crls, List ocspResponses, String path, int signatureNumber) throws Exception
    {
        String[][] attributesDefinition = null;
        byte[] chunk;
        // Contador comun para las URIs de CRLs y respuestas OCSP
        int uriCounter = 0;
        String certificatesURIPrefix = null;
        boolean qualifyingData = false;
        try {
            // At least one CRL or OCSP response is required. Null lists fail with
            // NullPointerException inside the try.
            if (crls.size() <= 0 && ocspResponses.size() <= 0) {
                log.error("Error al aplicar XAdES-C al recuperar las referencias.");
                throw new Exception("Error al aplicar XAdES-C al recuperar las referencias.");
            }
            attributesDefinition = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
            // The Id is 'RevRefs-Signature-N', referenced later by the SigAndRefs time-stamp.
            attributesDefinition[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, "RevRefs-Signature-" + signatureNumber);
            chunk = this.staxManager.addStartElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_COMPLETEREVOCATIONREFS_ELEMENT, null, attributesDefinition, true, false, true, true, ALGO_ID_C14N_OMIT_COMMENTS, false);
            // CRLRefs appears only when there are CRLs, and only after the CompleteRevocationRefs
            // start succeeded.
            if (chunk.length > 1 && crls.size() > 0) {
                chunk = this.staxManager.addStartElement(this.etsiPrefix, "CRLRefs", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
                if (chunk.length > 1) {
                    Iterator itcrls = crls.iterator();
                    if (path == null) {
                        certificatesURIPrefix = XadesToolboxStax_V142.XML_FRAGMENT_ID;
                    } else {
                        certificatesURIPrefix = path;
                        qualifyingData = true;
                    }
                    while (itcrls.hasNext()) {
                        X509CRL crl = (X509CRL) itcrls.next();
                        // In file mode each CRL is saved through CryptoUtils.saveX509CRLToFile and
                        // the returned URI is used. In fragment mode the URI '#CRL-Signature-N-k'
                        // is built from the shared counter.
                        if (qualifyingData) {
                            String crlFileURI = CryptoUtils.saveX509CRLToFile(crl, certificatesURIPrefix, true);
                            chunk = this.createCrlRef(crl, crlFileURI);
                        } else {
                            chunk = this.createCrlRef(crl, certificatesURIPrefix.concat(this.crlPrefix.concat("-Signature-" + signatureNumber + "-")) + uriCounter);
                        }
                        // uriCounter carries on into the OCSP loop. With two CRLs and one OCSP
                        // response, the fragment URIs are '#CRL-Signature-N-0',
                        // '#CRL-Signature-N-1' and '#OCSP-Signature-N-2'. addRevocationValues uses
                        // the same numbering for the Ids of the encapsulated values.
                        uriCounter++;
                    }
                    // Only the chunk of the last CRLRef is checked here. createCrlRef checks each
                    // of its own steps and throws on failure.
                    if (chunk.length <= 1) {
                        log.error("Error al canonicalizar las referencias CRL.");
                        throw new Exception("Error al canonicalizar las referencias CRL.");
                    }
                    // Cerramos CRLRefs
                    chunk = this.staxManager.addEndElement(this.etsiPrefix, "CRLRefs", true, false);
                }
            }
            // With no CRLs, this checks the chunk from the CompleteRevocationRefs start element
            // instead.
            if (chunk.length <= 1) {
                log.error("Error al canonicalizar las referencias CRL.");
                throw new Exception("Error al canonicalizar las referencias CRL.");
            }
            // Ahora OCSPRefs - OCSPRef (0-n).
            if (ocspResponses.size() > 0) {
                // OCSPRefs is opened only when there are responses, and its start must succeed
                // before any OCSPRef is written.
                chunk = this.staxManager.addStartElement(this.etsiPrefix, "OCSPRefs", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
                if (chunk.length <= 1) {
                    log.error("Error al canonicalizar las referencias OCSP.");
                    throw new Exception("Error al canonicalizar las referencias OCSP.");
                }
                Iterator itocsps = ocspResponses.iterator();
                // The URI mode is decided again for OCSP from the same path, so CRLs and responses
                // use the same mode.
                if (path == null) {
                    certificatesURIPrefix = XadesToolboxStax_V142.XML_FRAGMENT_ID;
                } else {
                    certificatesURIPrefix = path;
                    qualifyingData = true;
                }
                while (itocsps.hasNext()) {
                    OCSPResp ocspResp = (OCSPResp) itocsps.next();
                    if (qualifyingData) {
                        String ocspFileURI = CryptoUtils.saveOCSPResponseToFile(ocspResp, certificatesURIPrefix, true);
                        chunk = this.createOCSPRefType(ocspResp, ocspFileURI);
                    } else {
                        chunk = this.createOCSPRefType(ocspResp, certificatesURIPrefix.concat(this.ocspPrefix.concat("-Signature-" + signatureNumber + "-")) + uriCounter);
                    }
                    uriCounter++;
                }
                if (chunk.length <= 1) {
                    log.error("Error al canonicalizar las referencias OCSP.");
                    throw new Exception("Error al canonicalizar las referencias OCSP.");
                } else {
                    // Cerramos el nodo general OCSPRefs
                    chunk = this.staxManager.addEndElement(this.etsiPrefix, "OCSPRefs", true, false);
                    if (chunk.length <= 1) {
                        log.error("Error al canonicalizar las referencias OCSP.");
                        throw new Exception("Error al canonicalizar las referencias OCSP.");
                    }
                }
            }
            // Cerramos CompleteRevocationRefs
            chunk = this.staxManager.addEndElement(this.etsiPrefix, XadesToolboxStax_V142.XADES_COMPLETEREVOCATIONREFS_ELEMENT, true, false);
            // The final check rejects only an empty chunk, while earlier steps reject chunks of
            // one byte or less.
            if (chunk.length <= 0) {
                log.error("Error al canonicalizar " + XadesToolboxStax_V142.XADES_COMPLETEREVOCATIONREFS_ELEMENT);
                throw new Exception("Error al canonicalizar " + XadesToolboxStax_V142.XADES_COMPLETEREVOCATIONREFS_ELEMENT);
            }
        } catch (Exception e) {
            log.error("Error en addCompleteRevocationRefs", e);
            throw new Exception("Error en addCompleteRevocationRefs", e);
        }
        return chunk;
    }

    /**
   * Aplicamos el estandar XAdES-XL al mensaje
   * 
   * @throws Exception
   */
    private void applyXadesXL(boolean addTimeStamp, String encoding, String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp, byte[] signatureValue, List certificates, List crls, List ocspResponses, String path, boolean autoResolve, int signatureNumber, boolean integrateCRLOCSP) throws Exception
    {
        byte[] xadesProperty = null;
        try {
            //AÑADIMOS EL XADESC (ESTO INCLUYE AÑADIR EL ELEMENTO TIMESTAMP, COMPLETECERTIFICATEREFS Y COMPLETEREVOCATIONREFS)
            xadesProperty = this.applyXadesC(addTimeStamp, encoding, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, signatureValue, certificates, crls, ocspResponses, autoResolve, path, signatureNumber, integrateCRLOCSP);
            // With autoResolve the collected bytes are time-stamped as SigAndRefsTimeStamp,
            // otherwise as RefsOnlyTimeStamp. runSubformats always passes true.
            if (autoResolve) {
                this.timestampSigAndRefs(addTimeStamp, encoding, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, xadesProperty, signatureNumber, certificates, crls, ocspResponses);
            } else {
                // Añadimos un timeStamp de sólo referencias.
                this.timestampRefsOnly(addTimeStamp, encoding, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, xadesProperty, signatureNumber, certificates, crls, ocspResponses);
            }
            // Añadimos los datos de certificados y revocaciones
            this.addCertificateValues(certificates, false, signatureNumber);
            // The values are appended after the SigAndRefs time-stamp, and the bytes given to that
            // time-stamp do not include them. They use the same lists as the references, so Ids
            // and fragment URIs line up.
            this.addRevocationValues(crls, ocspResponses, false, signatureNumber);
        } catch (TSPExecutionException tspe) {
            log.error("Error al aplicar XAdES-XL", tspe);
            throw tspe;
        } catch (Exception e) {
            log.error("Error al aplicar XAdES-XL", e);
            throw new Exception("Error al aplicar XAdES-XL", e);
        }
    }

    /**
   * Añadimos el sello de tiempo RefsOnlyTimeStamp
   * 
   * @throws Exception
   */
    private byte[] timestampRefsOnly(boolean addTimeStamp, String encoding, String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp, byte[] references, int signatureNumber, List certificates, List crls, List ocspResponses) throws Exception
    {
        try {
            String[] TSReferences = { "#" + this.SIGNATURE_TIMESTAMP_ID, "#" + this.COMPLETE_CERTIFICATE_REFS_ID, "#" + this.COMPLETE_REVOCATION_REFS_ID };
            String timeStampID = this.REFSONLY_TIMESTAMP_ID;
            // integrateCRLOCSP and addContent are false. This time-stamp neither gathers TSA
            // revocation data nor replaces the stored signature time-stamp token.
            return this.createXadesTimeStampType(XADES_REFSONLYTIMESTAMP_ELEMENT, timeStampID, TSReferences, true, addTimeStamp, encoding, references, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, signatureNumber, false, certificates, crls, ocspResponses, false);
        } catch (Exception e) {
            log.error("Error al aplicar Timestamp en timestampRefsOnly", e);
            throw new Exception("Error al aplicar Timestamp en timestampRefsOnly", e);
        }
    }

    /**
   * Añadimos el sello de tiempo SigAndRefsTimeStamp
   * 
   * @throws Exception
   */
    private byte[] timestampSigAndRefs(boolean addTimeStamp, String encoding, String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp, byte[] references, int signatureNumber, List certificates, List crls, List ocspResponses) throws Exception
    {
        try {
            // References the three elements written earlier, by their Ids. For signature 1 they
            // are '#signatureTS-Signature-1', '#CARefs-Signature-1' and '#RevRefs-Signature-1',
            // and the element Id is 'sigAndRefsTS-Signature-1'.
            String[] tsReferences = { "#" + this.SIGNATURE_TIMESTAMP_ID + "-Signature-" + signatureNumber, "#" + this.COMPLETE_CERTIFICATE_REFS_ID + "-Signature-" + signatureNumber, "#" + this.COMPLETE_REVOCATION_REFS_ID + "-Signature-" + signatureNumber };
            String timeStampID = this.SIGANDREFS_TIMESTAMP_ID + "-Signature-" + signatureNumber;
            // With addContent false, getSignatureTimeStamp keeps returning the signature
            // time-stamp, not this later token.
            return this.createXadesTimeStampType(XADES_SIGANDREFSTIMESTAMP_ELEMENT, timeStampID, tsReferences, true, addTimeStamp, encoding, references, tsaUrl, tsaUser, tsaPassword, tsaCredentials, trustStorePath, trustStorePassword, verifyTimeStamp, signatureNumber, false, certificates, crls, ocspResponses, false);
        } catch (TSPExecutionException tspe) {
            log.error("Error en timestampSigAndRefs", tspe);
            throw tspe;
        } catch (Exception e) {
            log.error("Error al aplicar Timestamp en timestampSigAndRefs", e);
            throw new Exception("Error al aplicar Timestamp en timestampSigAndRef", e);
        }
    }

    /**
   * AGREGAMOS LOS CERTIFICADOS CORRESPONDIENTES A XADES
   * 
   * @param certificates - lista de certificados
   * @param signatureNumber - numero de la firma que lo contiene
   * @throws Exception
   */
    private byte[] addCertificateValues(List certificates, boolean deepVerification, int signatureNumber) throws Exception
    {
        String[][] attributesDefinition = null;
        try {
            attributesDefinition = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
            // The Id is 'CertValues-Signature-N'.
            attributesDefinition[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, XadesToolboxStax_V142.CERTIFICATE_VALUES_ID + "-Signature-" + signatureNumber);
            // An empty list gives an empty CertificateValues element. Each certificate is written
            // with include false, so createEncapsulatedX509Certificate runs every step without
            // failing on short chunks.
            this.staxManager.addStartElement(this.etsiPrefix, "CertificateValues", null, attributesDefinition, false, false, true, true, ALGO_ID_C14N_OMIT_COMMENTS, false);
            for (int i = 0; i < certificates.size(); i++) {
                X509Certificate chunk = (X509Certificate) certificates.get(i);
                // Ids follow 'CertPath-Signature-N-i' in list order, matching the CertRef URIs
                // built in fragment mode.
                this.createEncapsulatedX509Certificate(chunk, this.certPathPrefix.concat("-Signature-" + signatureNumber + "-") + i, false);
            }
            // Returns the chunk from the CertificateValues close.
            return this.staxManager.addEndElement(this.etsiPrefix, "CertificateValues", false, false);
        } catch (Exception e) {
            log.error("Error en addCertificateValues", e);
            throw new Exception("Error en addCertificateValues", e);
        } finally {
            attributesDefinition = null;
        }
    }

    /**
   * Añadimos los valores de revocacion (CRLs y respuestas OCSP)
   * 
   * @param crls
   * @param ocspResponses
   * @param deepVerification
   * @param signatureNumber
   * @throws Exception
   */
    private byte[] addRevocationValues(List crls, List ocspResponses, boolean deepVerification, int signatureNumber) throws Exception
    {
        String[][] attributesDefinition = null;
        byte[] chunk;
        // Contador comun para los Id de CRLs y respuestas OCSP
        int iorigin = 0;
        try {
            // The same requirement as for the references: at least one CRL or OCSP response must
            // exist.
            if (crls.size() <= 0 && ocspResponses.size() <= 0) {
                log.error("Error al aplicar XAdES-C al recuperar las referencias.");
                throw new Exception("Error al aplicar XAdES-C al recuperar las referencias.");
            }
            attributesDefinition = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
            // The Id is 'RevValues-Signature-N'.
            attributesDefinition[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_ID, null, null, XadesToolboxStax_V142.REVOCATION_VALUES_ID + "-Signature-" + signatureNumber);
            this.staxManager.addStartElement(this.etsiPrefix, "RevocationValues", null, attributesDefinition, false, false, true, true, this.ALGO_ID_C14N_OMIT_COMMENTS, false);
            // Primero CRLValues - EncapsulatedCRLValue n
            if (crls.size() > 0) {
                // CRLValues appears only when there are CRLs, and OCSPValues only when there are
                // responses.
                this.staxManager.addStartElement(this.etsiPrefix, "CRLValues", null, null, false, false, true, false, this.ALGO_ID_C14N_OMIT_COMMENTS, false);
                Iterator itcrls = crls.iterator();
                while (itcrls.hasNext()) {
                    X509CRL crl = (X509CRL) itcrls.next();
                    // Each CRL's DER encoding is base64-encoded by createEncapsulatedCRLValue
                    // under Id 'CRL-Signature-N-k'. addEC false skips that method's failure
                    // checks.
                    this.createEncapsulatedCRLValue(crl.getEncoded(), this.crlPrefix.concat(("-Signature-" + signatureNumber + "-")) + iorigin, null, false);
                    iorigin++;
                }
                // Cerramos CRLValues
                this.staxManager.addEndElement(this.etsiPrefix, "CRLValues", false, false);
            }
            // Ahora OCSPValues - EncapsulatedOCSPValue n.
            if (ocspResponses.size() > 0) {
                this.staxManager.addStartElement(this.etsiPrefix, "OCSPValues", null, null, false, false, true, false, this.ALGO_ID_C14N_OMIT_COMMENTS, false);
                Iterator itocsps = ocspResponses.iterator();
                while (itocsps.hasNext()) {
                    OCSPResp ocspResp = (OCSPResp) itocsps.next();
                    // OCSP Ids continue the shared counter. After two CRLs, the first response
                    // gets 'OCSP-Signature-N-2'.
                    this.createEncapsulatedOCSPValue(ocspResp.getEncoded(), this.ocspPrefix.concat(("-Signature-" + signatureNumber + "-")) + iorigin, null, false);
                    iorigin++;
                }
                this.staxManager.addEndElement(this.etsiPrefix, "OCSPValues", false, false);
            }
            // Cerrar RevocationValues.
            chunk = this.staxManager.addEndElement(this.etsiPrefix, "RevocationValues", false, false);
            if (chunk.length < 2) {}
            return chunk;
        } catch (Exception e) {
            log.error("Error en addRevocationValues", e);
            throw new Exception("Error en addRevocationValues", e);
        }
    }

    /**
   * Metodo para codificar en DigestAlgAndValue.
   * 
   * @param algorithm
   * @param data
   * @throws Exception
   */
    private byte[] createDigestAlgAndValueType(String algorithm, byte[] data) throws Exception
    {
        String[][] attributesDefinition = null;
        byte[] chunk;
        try {
            String digest = null;
            Base64Improved base64 = new Base64Improved();
            attributesDefinition = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
            // The Algorithm attribute takes the algorithm argument verbatim. Callers pass
            // digestAlgorithm, whose value is the xmldsig SHA-1 URI.
            attributesDefinition[0] = XmlStreamUtils.getAttribute(null, "Algorithm", null, null, algorithm);
            // These elements go through the StaxManager into the document being edited, not into a
            // SignedProperties builder. writeDigestAlgAndValue is the builder counterpart.
            chunk = this.staxManager.addStartElement(this.XMLDSIG_PREFIX, "DigestMethod", null, attributesDefinition, true, false, true, false, this.ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo DigestAlgAndValueType.");
                throw new Exception("Error Canonicalizando nodo DigestAlgAndValueType.");
            }
            chunk = this.staxManager.addEndElement(this.XMLDSIG_PREFIX, "DigestMethod", true, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo DigestAlgAndValueType.");
                throw new Exception("Error Canonicalizando nodo DigestAlgAndValueType.");
            }
            chunk = this.staxManager.addStartElement(this.XMLDSIG_PREFIX, "DigestValue", null, null, true, false, true, false, this.ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo DigestAlgAndValueType.");
                throw new Exception("Error Canonicalizando nodo DigestAlgAndValueType.");
            }
            // The value is a SHA-1 hash whatever the algorithm argument says. It is base64-encoded
            // into DigestValue.
            digest = new String(base64.encodeToBase64(CryptoUtils.digest(data, "SHA-1")));
            // Removes the platform line separator in case the encoder wraps lines, so DigestValue
            // is a single line. replaceAll takes the separator as a regex, which matches literally
            // for both '\n' and '\r\n'.
            digest = digest.replaceAll(System.getProperty("line.separator"), "");
            chunk = this.staxManager.addCharactersElement(digest, true, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo DigestAlgAndValueType.");
                throw new Exception("Error Canonicalizando nodo DigestAlgAndValueType.");
            }
            chunk = this.staxManager.addEndElement(this.XMLDSIG_PREFIX, "DigestValue", true, false);
            if (chunk.length < 2) {
                log.error("Error Canonicalizando nodo DigestAlgAndValueType.");
                throw new Exception("Error Canonicalizando nodo DigestAlgAndValueType.");
            }
        } catch (Exception e) {
            log.error("Error en createDigestAlgAndValueType", e);
            throw new Exception("Error en createDigestAlgAndValueType", e);
        }
        // Returns the chunk from closing DigestValue, which callers test for length greater than
        // one.
        return chunk;
    }

    /**
   * Metodo para escribir un DigestAlgAndValue en el StringBuilder.
   * 
   * @param digestDefinition
   * @param signedProperties
   * @throws Exception
   */
    private void writeDigestAlgAndValue(DigestDefinition digestDefinition, StringBuilder signedProperties) throws Exception
    {
        String aux = null;
        String[][] attributesDefinition = null;
        try {
            // The algorithm URI comes from the DigestDefinition in its 'xmldsig' form. The value
            // comes from getDigestValue and is written as the text.
            aux = digestDefinition.getAlgorithm("xmldsig");
            attributesDefinition = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
            attributesDefinition[0] = XmlStreamUtils.getAttribute(null, "Algorithm", null, null, aux);
            // DigestMethod and DigestValue are in the ds namespace. Their QName uses XMLDSIG_NS
            // with the ds prefix, which is declared on the canonical SignedProperties.
            this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(XMLDSIG_NS, "DigestMethod", XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, attributesDefinition, (String) null, null);
            XmlStreamUtils.createStartElement(this.XMLDSIG_PREFIX, "DigestMethod", null, attributesDefinition, signedProperties);
            this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(XMLDSIG_NS, "DigestMethod", XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);
            XmlStreamUtils.createEndElement(this.XMLDSIG_PREFIX, "DigestMethod", signedProperties);
            this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(XMLDSIG_NS, "DigestValue", XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);
            XmlStreamUtils.createStartElement(this.XMLDSIG_PREFIX, "DigestValue", null, null, signedProperties);
            aux = digestDefinition.getDigestValue();
            this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(XMLDSIG_NS, "DigestValue", XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, aux, null);
            XmlStreamUtils.createTextCharacters(aux, XmlStreamUtils.DEFAULT_ENCODING, signedProperties);
            this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(XMLDSIG_NS, "DigestValue", XMLDSIG_PREFIX), XMLDSIG_PREFIX, null, null, (String) null, null);
            XmlStreamUtils.createEndElement(this.XMLDSIG_PREFIX, "DigestValue", signedProperties);
        } catch (Exception e) {
            log.error("Error en createDigestAlgAndValueType", e);
            throw new Exception("Error en createDigestAlgAndValueType", e);
        }
    }

    /**
   * Escribimos los DocumentationReference
   * 
   * @param documentationReferences - lista de referencias
   * @param signedProperties - stringbuilder
   * @throws Exception
   */
    private void writeDocumentationReferences(String[] documentationReferences, StringBuilder signedProperties) throws Exception
    {
        String aux = null;
        try {
            // documentationReferences must be non-null. Each entry becomes one
            // DocumentationReference inside the DocumentationReferences element the caller opened.
            for (int i = 0; i < documentationReferences.length; i++) {
                this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                XmlStreamUtils.createStartElement(this.etsiPrefix, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, null, null, signedProperties);
                aux = documentationReferences[i];
                this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(XMLDSIG_NS, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                XmlStreamUtils.createTextCharacters(aux, XmlStreamUtils.DEFAULT_ENCODING, signedProperties);
                this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(URI_XADES, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, this.etsiPrefix), this.etsiPrefix, null, null, aux, null);
                XmlStreamUtils.createEndElement(this.etsiPrefix, XADES_OBJECTIDENTIFIER_DOCUMENTATION_REFERENCE_ELEMENT, signedProperties);
            }
        } catch (Exception e) {
            log.error("Error en createDocumentReferencesValueType", e);
            throw new Exception("Error en createDocumentReferencesValueType", e);
        }
    }

    /**
   * Metodo para codificar en X509IssuerSerialType.
   * 
   * @param cert
   * @throws Exception
   */
    private byte[] createX509IssuerSerialType(X509Certificate cert) throws Exception
    {
        byte[] chunk;
        try {
            // IssuerName
            chunk = this.staxManager.addStartElement(this.XMLDSIG_PREFIX, XadesToolboxStax_V142.XMLDSIG_X509ISSUERNNAME, null, null, true, false, true, false, this.ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo X509IssuerSerialType.");
                throw new Exception("Error Canonicalizando nodo X509IssuerSerialType.");
            }
            // The issuer is written in the RFC 2253 string form of the certificate's issuer
            // principal. For a certificate issued by CN=A,O=B, that is 'CN=A,O=B'.
            chunk = this.staxManager.addCharactersElement(cert.getIssuerX500Principal().getName("RFC2253"), true, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo X509IssuerSerialType.");
                throw new Exception("Error Canonicalizando nodo X509IssuerSerialType.");
            }
            chunk = this.staxManager.addEndElement(this.XMLDSIG_PREFIX, XadesToolboxStax_V142.XMLDSIG_X509ISSUERNNAME, true, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo X509IssuerSerialType.");
                throw new Exception("Error Canonicalizando nodo X509IssuerSerialType.");
            }
            // SerialNumber
            chunk = this.staxManager.addStartElement(this.XMLDSIG_PREFIX, XadesToolboxStax_V142.XMLDSIG_X509SERIALNUMBER, null, null, true, false, true, false, this.ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo X509IssuerSerialType.");
                throw new Exception("Error Canonicalizando nodo X509IssuerSerialType.");
            }
            // The serial is written with BigInteger.toString, which gives decimal digits. If this
            // step returns a short chunk, the method returns it without throwing, and
            // addCompleteCertificateRefs raises the error.
            chunk = this.staxManager.addCharactersElement(cert.getSerialNumber().toString(), true, false);
            if (chunk.length > 1) {
                chunk = this.staxManager.addEndElement(this.XMLDSIG_PREFIX, XadesToolboxStax_V142.XMLDSIG_X509SERIALNUMBER, true, false);
                if (chunk.length < 2) {
                    log.error("Error Canonicalizando nodo X509IssuerSerialType.");
                    throw new Exception("Error Canonicalizando nodo X509IssuerSerialType.");
                }
            }
        } catch (Exception e) {
            log.error("Error en createX509IssuerSerialType", e);
            throw new Exception("Error en createX509IssuerSerialType", e);
        }
        return chunk;
    }

    /**
   * Metodo para escribir el X509IssuerSerial en el StringBuilder
   * 
   * @param cert
   * @param signedProperties - StringBuilder
   * @throws Exception
   */
    private byte[] writeX509IssuerSerial(X509Certificate cert, StringBuilder signedProperties) throws Exception
    {
        String aux = null;
        try {
            // IssuerName
            this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(XMLDSIG_NS, XadesToolboxStax_V142.XMLDSIG_X509ISSUERNNAME, this.XMLDSIG_PREFIX), this.XMLDSIG_PREFIX, null, null, (String) null, null);
            XmlStreamUtils.createStartElement(this.XMLDSIG_PREFIX, XadesToolboxStax_V142.XMLDSIG_X509ISSUERNNAME, null, null, signedProperties);
            // Uses the same RFC 2253 issuer form and decimal serial as createX509IssuerSerialType,
            // but writes to the builder and canonicalizer instead of the StaxManager.
            aux = cert.getIssuerX500Principal().getName("RFC2253");
            this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(XMLDSIG_NS, XadesToolboxStax_V142.XMLDSIG_X509ISSUERNNAME, this.XMLDSIG_PREFIX), this.XMLDSIG_PREFIX, null, null, aux, null);
            XmlStreamUtils.createTextCharacters(aux, XmlStreamUtils.DEFAULT_ENCODING, signedProperties);
            this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(XMLDSIG_NS, XadesToolboxStax_V142.XMLDSIG_X509ISSUERNNAME, this.XMLDSIG_PREFIX), this.XMLDSIG_PREFIX, null, null, (String) null, null);
            XmlStreamUtils.createEndElement(this.XMLDSIG_PREFIX, XadesToolboxStax_V142.XMLDSIG_X509ISSUERNNAME, signedProperties);
            // SerialNumber
            this.canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(XMLDSIG_NS, XadesToolboxStax_V142.XMLDSIG_X509SERIALNUMBER, this.XMLDSIG_PREFIX), this.XMLDSIG_PREFIX, null, null, (String) null, null);
            XmlStreamUtils.createStartElement(this.XMLDSIG_PREFIX, XadesToolboxStax_V142.XMLDSIG_X509SERIALNUMBER, null, null, signedProperties);
            aux = cert.getSerialNumber().toString();
            this.canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(XMLDSIG_NS, XadesToolboxStax_V142.XMLDSIG_X509SERIALNUMBER, this.XMLDSIG_PREFIX), this.XMLDSIG_PREFIX, null, null, aux, null);
            XmlStreamUtils.createTextCharacters(aux, XmlStreamUtils.DEFAULT_ENCODING, signedProperties);
            this.canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(XMLDSIG_NS, XadesToolboxStax_V142.XMLDSIG_X509SERIALNUMBER, this.XMLDSIG_PREFIX), this.XMLDSIG_PREFIX, null, null, (String) null, null);
            XmlStreamUtils.createEndElement(this.XMLDSIG_PREFIX, XadesToolboxStax_V142.XMLDSIG_X509SERIALNUMBER, signedProperties);
        } catch (Exception e) {
            log.error("Error en createX509IssuerSerialType", e);
            throw new Exception("Error en createX509IssuerSerialType", e);
        }
        // addCert ignores the return value.
        return null;
    }

    /**
   * Metodo para codificar un CRLRef.
   * 
   * @param crl
   * @param certificatesURIPrefix - URI del CRLIdentifier
   * @throws Exception
   */
    private byte[] createCrlRef(X509CRL crl, String certificatesURIPrefix) throws Exception
    {
        String[][] attributesDefinition = null;
        // OID de la extension CRLNumber
        String crlid = "2.5.29.20";
        byte[] chunk;
        try {
            // CRLRef holds DigestAlgAndValue first and CRLIdentifier second. Every checked step
            // must return a chunk longer than one byte, or the method throws.
            chunk = this.staxManager.addStartElement(this.etsiPrefix, "CRLRef", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }
            chunk = this.staxManager.addStartElement(this.etsiPrefix, "DigestAlgAndValue", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }
            // The digest covers the CRL's DER encoding.
            chunk = this.createDigestAlgAndValueType(this.digestAlgorithm, crl.getEncoded());
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }
            chunk = this.staxManager.addEndElement(this.etsiPrefix, "DigestAlgAndValue", true, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }
            // A null or empty URI leaves CRLIdentifier without a URI attribute.
            if (certificatesURIPrefix != null && !certificatesURIPrefix.equals("")) {
                attributesDefinition = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                attributesDefinition[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_URI, null, null, certificatesURIPrefix);
            }
            this.staxManager.addStartElement(this.etsiPrefix, "CRLIdentifier", null, attributesDefinition, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            chunk = this.staxManager.addStartElement(this.etsiPrefix, "Issuer", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }
            // Issuer is the RFC 2253 form of the CRL issuer, matching the form used for
            // certificates.
            chunk = this.staxManager.addCharactersElement(crl.getIssuerX500Principal().getName("RFC2253"), true, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }
            chunk = this.staxManager.addEndElement(this.etsiPrefix, "Issuer", true, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }
            chunk = this.staxManager.addStartElement(this.etsiPrefix, "IssueTime", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }
            // IssueTime is the CRL's thisUpdate, formatted by XmlStreamUtils.getXSDDateTime.
            chunk = this.staxManager.addCharactersElement(XmlStreamUtils.getXSDDateTime(crl.getThisUpdate()), true, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }
            chunk = this.staxManager.addEndElement(this.etsiPrefix, "IssueTime", true, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }
            chunk = this.staxManager.addStartElement(this.etsiPrefix, "Number", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }
            // getExtensionValue returns the DER-encoded extension value, or null when the CRL
            // lacks the extension. DERToolbox reads the value into a Vector of decoded objects.
            Vector crlNumber = DERToolbox.getOctetValues(DERToolbox.getDERObjectExtension(crl.getExtensionValue(crlid)));
            // The first value decoded from the extension is taken as the number.
            String number = ((BigInteger) crlNumber.get(0)).toString();
            // The CRL number is written as the decimal string of that BigInteger.
            chunk = this.staxManager.addCharactersElement(number, true, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }
            chunk = this.staxManager.addEndElement(this.etsiPrefix, "Number", true, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }
            chunk = this.staxManager.addEndElement(this.etsiPrefix, "CRLIdentifier", true, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }
            chunk = this.staxManager.addEndElement(this.etsiPrefix, "CRLRef", true, false);
            if (chunk.length < 2) {
                log.error("Error Canonicalizando nodo CRLIdentifierType.");
                throw new Exception("Error Canonicalizando nodo CRLIdentifierType.");
            }
        } catch (Exception e) {
            log.error("Error en createCRLRefType", e);
            throw new Exception("Error en createCRLRefType", e);
        }
        return chunk;
    }

    /**
   * Metodo para codificar en OCSPRefType.
   * 
   * @param ocspResponse
   * @param certificatesURIPrefix
   * @throws Exception
   */
    private byte[] createOCSPRefType(OCSPResp ocspResponse, String certificatesURIPrefix) throws Exception
    {
        byte[] chunk;
        String[][] attributesDefinition = null;
        try {
            // OCSPRef holds OCSPIdentifier, made of ResponderID and ProducedAt, followed by
            // DigestAlgAndValue. A given URI goes on OCSPIdentifier.
            chunk = this.staxManager.addStartElement(this.etsiPrefix, "OCSPRef", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo OCSPRefType.");
                throw new Exception("Error Canonicalizando nodo OCSPRefType.");
            }
            if (certificatesURIPrefix != null && !certificatesURIPrefix.equals("")) {
                attributesDefinition = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                attributesDefinition[0] = XmlStreamUtils.getAttribute(null, XADES_ATTRIBUTE_URI, null, null, certificatesURIPrefix);
            }
            chunk = this.staxManager.addStartElement(this.etsiPrefix, "OCSPIdentifier", null, attributesDefinition, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo OCSPRefType.");
                throw new Exception("Error Canonicalizando nodo OCSPRefType.");
            }
            chunk = this.staxManager.addStartElement(this.etsiPrefix, "ResponderID", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo OCSPRefType.");
                throw new Exception("Error Canonicalizando nodo OCSPRefType.");
            }
            // The response object is cast to BasicOCSPResp, so only basic responses are handled.
            // Other types fail with ClassCastException, which the catch wraps.
            ResponderID rid = ((BasicOCSPResp) ocspResponse.getResponseObject()).getResponderId().toASN1Object();
            // A responder identified by name is written as ByName with its RFC 2253 name.
            // Otherwise ByKey holds the base64 of the responder's key hash.
            boolean byName = (rid.getName() != null);
            if (byName) {
                chunk = this.staxManager.addStartElement(this.etsiPrefix, "ByName", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
                if (chunk.length <= 1) {
                    log.error("Error Canonicalizando nodo OCSPRefType.");
                    throw new Exception("Error Canonicalizando nodo OCSPRefType.");
                }
                // The responder name goes through its DER encoding into an X500Principal, so it
                // gets the same RFC 2253 formatting as certificate issuers.
                X500Principal principal = new X500Principal(rid.getName().toASN1Primitive().getEncoded());
                chunk = this.staxManager.addCharactersElement(principal.getName("RFC2253"), true, false);
                if (chunk.length <= 1) {
                    log.error("Error Canonicalizando nodo OCSPRefType.");
                    throw new Exception("Error Canonicalizando nodo OCSPRefType.");
                }
                chunk = this.staxManager.addEndElement(this.etsiPrefix, "ByName", true, false);
            } else {
                this.staxManager.addStartElement(this.etsiPrefix, "ByKey", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
                Base64Improved base64 = new Base64Improved();
                byte b64sign[] = base64.encodeToBase64(rid.getKeyHash());
                chunk = this.staxManager.addCharactersElement(b64sign, true, false);
                if (chunk.length <= 1) {
                    log.error("Error Canonicalizando nodo OCSPRefType.");
                    throw new Exception("Error Canonicalizando nodo OCSPRefType.");
                }
                chunk = this.staxManager.addEndElement(this.etsiPrefix, "ByKey", true, false);
            }
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo OCSPRefType.");
                throw new Exception("Error Canonicalizando nodo OCSPRefType.");
            }
            chunk = this.staxManager.addEndElement(this.etsiPrefix, "ResponderID", true, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo OCSPRefType.");
                throw new Exception("Error Canonicalizando nodo OCSPRefType.");
            }
            chunk = this.staxManager.addStartElement(this.etsiPrefix, "ProducedAt", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo OCSPRefType.");
                throw new Exception("Error Canonicalizando nodo OCSPRefType.");
            }
            // ProducedAt is the response's producedAt time, formatted by
            // XmlStreamUtils.getXSDDateTime.
            chunk = this.staxManager.addCharactersElement(XmlStreamUtils.getXSDDateTime(((BasicOCSPResp) ocspResponse.getResponseObject()).getProducedAt()), true, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo OCSPRefType.");
                throw new Exception("Error Canonicalizando nodo OCSPRefType.");
            }
            chunk = this.staxManager.addEndElement(this.etsiPrefix, "ProducedAt", true, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo OCSPRefType.");
                throw new Exception("Error Canonicalizando nodo OCSPRefType.");
            }
            chunk = this.staxManager.addEndElement(this.etsiPrefix, "OCSPIdentifier", true, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo OCSPRefType.");
                throw new Exception("Error Canonicalizando nodo OCSPRefType.");
            }
            chunk = this.staxManager.addStartElement(this.etsiPrefix, "DigestAlgAndValue", null, null, true, false, true, false, ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo OCSPRefType.");
                throw new Exception("Error Canonicalizando nodo OCSPRefType.");
            }
            // The digest covers the encoding of the whole OCSPResp, not just the basic response
            // inside it.
            chunk = this.createDigestAlgAndValueType(this.digestAlgorithm, ocspResponse.getEncoded());
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo OCSPRefType.");
                throw new Exception("Error Canonicalizando nodo OCSPRefType.");
            }
            chunk = this.staxManager.addEndElement(this.etsiPrefix, "DigestAlgAndValue", true, false);
            if (chunk.length <= 1) {
                log.error("Error Canonicalizando nodo OCSPRefType.");
                throw new Exception("Error Canonicalizando nodo OCSPRefType.");
            }
            chunk = this.staxManager.addEndElement(this.etsiPrefix, "OCSPRef", true, false);
            if (chunk.length < 2) throw new Exception("Error Canonicalizando nodo OCSPRefType.");
        } catch (Exception e) {
            log.error("Error en createOCSPRefType", e);
            throw new Exception("createOCSPRefType", e);
        }
        return chunk;
    }

    /**
   * Genera un nodo de sello de tiempo XAdES con el EncapsulatedTimeStamp (Base64)
   * 
   * @param timeStampName -> nombre del elemento de sello de tiempo
   * @param timeStampNodeUri -> atributo Id del elemento
   * @param reference
   * @param referecenType
   * @param addTimeStamp -> si se añade el atributo Id al EncapsulatedTimeStamp
   * @param encoding -> atributo Encoding del EncapsulatedTimeStamp
   * @param referencedDocument -> datos sobre los que se solicita el sello
   * @param signatureNumber
   * @param integrateCRLOCSP -> si se incorpora la informacion de revocacion de la TSA
   * @param certificates
   * @param crls
   * @param ocspResponses
   * @param addContent -> si se guarda el token como sello de tiempo de la firma
   * @throws Exception
   */
    private byte[] createXadesTimeStampType(String timeStampName, String timeStampNodeUri, String[] reference, boolean referecenType, boolean addTimeStamp, String encoding, byte[] referencedDocument, String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp, int signatureNumber, boolean integrateCRLOCSP, List certificates, List crls, List ocspResponses, boolean addContent) throws Exception
    {
        String[][] attributesDefinition = null;
        byte[] chunk = null;
        TSPGenerator tsp = null;
        byte[] timeStamp = null;
        try {
            Base64Improved base64 = new Base64Improved();
            // Asking for the TSA's revocation data implies a verified time-stamp, so
            // verifyTimeStamp is forced on whatever the caller passed.
            if (integrateCRLOCSP) {
                verifyTimeStamp = true;
            }
            // With caller-supplied tsaCredentials, the generator is built with that keystore and
            // the given trustStorePath and trustStorePassword. Otherwise the other TSPGenerator
            // constructor is used, which takes only the TSA URL, user, password and verifyTimeStamp.
            if (tsaCredentials != null) tsp = new TSPGenerator(tsaUrl, tsaCredentials, tsaPassword, trustStorePath, trustStorePassword, verifyTimeStamp); else tsp = new TSPGenerator(tsaUrl, tsaUser, tsaPassword, verifyTimeStamp);
            // generateDigesting receives the raw referencedDocument bytes, and TSPGenerator
            // carries out the TSA exchange. A null result means no token; no element is written,
            // and the one-byte chunk below is returned.
            timeStamp = tsp.generateDigesting(referencedDocument);
            if (timeStamp != null) {
                // Only the signature time-stamp passes addContent true. Later tokens therefore do
                // not replace what getSignatureTimeStamp and getSignatureTimeStampDate return.
                if (addContent) {
                    this.signatureTimeStampToken = timeStamp;
                    this.signatureTimeStampDate = tsp.getTimeStampDate();
                }
                // Incluimos la informacion de revocacion si la hubiera
                if (verifyTimeStamp && integrateCRLOCSP) {
                    // The TSA's status response is passed on only when it and the certificate list
                    // are both non-null. Otherwise an error is logged and the time-stamp is still
                    // written.
                    CertificateStatusResponse ocspResponse = tsp.getCertificateStatusResponse();
                    if (ocspResponse != null && certificates != null) {
                        EVerify.addValidationData(ocspResponse, certificates, crls, ocspResponses);
                    } else {
                        log.error("Error, informacion de revocacion es nula");
                    }
                }
                attributesDefinition = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                // The element Id is the timeStampNodeUri given by the caller, such as
                // 'signatureTS-Signature-N'.
                attributesDefinition[0] = XmlStreamUtils.getAttribute(null, XadesToolboxStax_V142.XADES_ATTRIBUTE_ID, null, null, timeStampNodeUri);
                chunk = this.staxManager.addStartElement(this.etsiPrefix, timeStampName, null, attributesDefinition, true, false, true, true, ALGO_ID_C14N_OMIT_COMMENTS, false);
                if (chunk.length > 1) {
                    // ATRIBUTOS.
                    attributesDefinition = null;
                    // EncapsulatedTimeStamp attributes depend on two inputs: addTimeStamp adds an
                    // Id from the instance counter, and encoding adds an Encoding attribute. Every
                    // caller here passes addTimeStamp true and encoding null, so the Id-only form
                    // is used. For signature 1, the first two time-stamps of an instance get
                    // 'TimeStampToken-id-1-Signature-1' and 'TimeStampToken-id-2-Signature-1'.
                    if (addTimeStamp && encoding == null) {
                        // Id
                        attributesDefinition = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                        attributesDefinition[0] = XmlStreamUtils.getAttribute(null, XadesToolboxStax_V142.XADES_ATTRIBUTE_ID, null, null, XadesToolboxStax_V142.ENCAPSULATED_TIMESTAMP_ID.concat(String.valueOf(this.timestampCounter)).concat("-Signature-" + signatureNumber));
                        // The counter belongs to the instance and this class never resets it. Ids
                        // stay distinct across every time-stamp the instance writes, even across
                        // signature numbers.
                        this.timestampCounter++;
                    } else if (!addTimeStamp && encoding != null) {
                        // Encoding
                        attributesDefinition = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                        attributesDefinition[0] = XmlStreamUtils.getAttribute(null, XadesToolboxStax_V142.XADES_ATTRIBUTE_ENCODING, null, null, encoding);
                    } else if (addTimeStamp && encoding != null) {
                        // Encoding + Id
                        attributesDefinition = new String[2][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
                        attributesDefinition[0] = XmlStreamUtils.getAttribute(null, XadesToolboxStax_V142.XADES_ATTRIBUTE_ENCODING, null, null, encoding);
                        attributesDefinition[1] = XmlStreamUtils.getAttribute(null, XadesToolboxStax_V142.XADES_ATTRIBUTE_ID, null, null, XadesToolboxStax_V142.ENCAPSULATED_TIMESTAMP_ID.concat(String.valueOf(this.timestampCounter)));
                        this.timestampCounter++;
                    }
                    chunk = this.staxManager.addStartElement(this.etsiPrefix, "EncapsulatedTimeStamp", null, attributesDefinition, true, false, true, false, this.ALGO_ID_C14N_OMIT_COMMENTS, false);
                    if (chunk.length > 1) {
                        // The token bytes are base64-encoded as the element's text.
                        chunk = this.staxManager.addCharactersElement(new String(base64.encodeToBase64(timeStamp)), true, false);
                        if (chunk.length > 1) {
                            chunk = this.staxManager.addEndElement(this.etsiPrefix, "EncapsulatedTimeStamp", true, false);
                            if (chunk.length > 1) {
                                // Cerramos
                                chunk = this.staxManager.addEndElement(this.etsiPrefix, timeStampName, true, false);
                                if (chunk.length < 2) {
                                    log.error("Error Canonicalizando nodo XadesTimeStamp.");
                                    throw new Exception("Error Canonicalizando nodo XadesTimeStamp.");
                                }
                            }
                        }
                    }
                }
            } else {
                // Returning a one-byte chunk instead of throwing lets applyTimestampT decide how
                // to report the missing token.
                chunk = new byte[1];
                chunk[0] = (byte) 0xff;
            }
        } catch (TSPExecutionException tspe) {
            log.error("Error en createXadesTimeStampType", tspe);
            throw tspe;
        } catch (Exception e) {
            log.error("Error en createXadesTimeStampType", e);
            throw new Exception("Error en createXadesTimeStampType", e);
        } finally {
            tsp = null;
            timeStamp = null;
        }
        return chunk;
    }

    /**
   * Genera un EncapsulatedX509Certificate
   */
    private byte[] createEncapsulatedX509Certificate(java.security.cert.X509Certificate certificate, String id, boolean include) throws Exception
    {
        String[][] attributesDefinition = null;
        byte[] chunk = null;
        String base64certificate = null;
        try {
            Base64Improved base64 = new Base64Improved();
            attributesDefinition = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
            attributesDefinition[0] = XmlStreamUtils.getAttribute(null, XadesToolboxStax_V142.XADES_ATTRIBUTE_ID, null, null, id);
            // include is passed to every StaxManager call and also relaxes the checks. With
            // include false, each step runs whatever chunk length comes back, which
            // addCertificateValues relies on.
            chunk = this.staxManager.addStartElement(this.etsiPrefix, "EncapsulatedX509Certificate", null, attributesDefinition, include, false, true, false, XadesToolboxStax_V142.ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (chunk.length > 1 || !include) {
                // The certificate's DER encoding, base64-encoded, is the element text.
                base64certificate = new String(base64.encodeToBase64(certificate.getEncoded()));
                chunk = this.staxManager.addCharactersElement(base64certificate, include, false);
                if (chunk.length > 1 || !include) {
                    // Cerramos.
                    chunk = this.staxManager.addEndElement(this.etsiPrefix, "EncapsulatedX509Certificate", include, false);
                    if (chunk.length < 2 && include) {
                        log.error("Error Canonicalizando nodo EncapsulatedX509Certificate");
                        throw new Exception("Error Canonicalizando nodo EncapsulatedX509Certificate.");
                    }
                }
            }
        } catch (Exception e) {
            log.error("Error en createEncapsulatedX509Certificate", e);
            throw new Exception("Error en createEncapsulatedX509Certificate", e);
        } finally {
            attributesDefinition = null;
            base64certificate = null;
        }
        return chunk;
    }

    /**
   * Genera un EncapsulatedCRLValue
   */
    private byte[] createEncapsulatedCRLValue(byte[] encodedCrl, String uri, String encoding, boolean addEC) throws Exception
    {
        String[][] attributesDefinition = null;
        byte[] chunk = null;
        try {
            Base64Improved base64 = new Base64Improved();
            attributesDefinition = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
            attributesDefinition[0] = XmlStreamUtils.getAttribute(null, XadesToolboxStax_V142.XADES_ATTRIBUTE_ID, null, null, uri);
            // addEC plays the role that include plays for certificates. With addEC true, each step
            // must return more than one byte.
            chunk = this.staxManager.addStartElement(this.etsiPrefix, "EncapsulatedCRLValue", null, attributesDefinition, addEC, false, true, false, this.ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (chunk.length <= 1 && addEC) {
                log.error("Error Canonicalizando nodo EncapsulatedCRLValue.");
                throw new Exception("Error Canonicalizando nodo EncapsulatedCRLValue.");
            }
            String base64certificateValue = new String(base64.encodeToBase64(encodedCrl));
            chunk = this.staxManager.addCharactersElement(base64certificateValue, addEC, false);
            if (chunk.length <= 1 && addEC) {
                log.error("Error Canonicalizando nodo EncapsulatedCRLValue.");
                throw new Exception("Error Canonicalizando nodo EncapsulatedCRLValue.");
            }
            // Cerramos.
            chunk = this.staxManager.addEndElement(this.etsiPrefix, "EncapsulatedCRLValue", addEC, false);
            if (chunk.length < 2 && addEC) {
                log.error("Error Canonicalizando nodo EncapsulatedCRLValue.");
                throw new Exception("Error Canonicalizando nodo EncapsulatedCRLValue.");
            }
        } catch (Exception e) {
            log.error("Error en createEncapsulatedCRLValue", e);
            throw new Exception("Error en createEncapsulatedCRLValue", e);
        } finally {
            attributesDefinition = null;
        }
        return chunk;
    }

    /**
   * Genera un EncapsulatedOCSPValue
   */
    private byte[] createEncapsulatedOCSPValue(byte[] encodedOcsp, String uri, String encoding, boolean addEC) throws Exception
    {
        String[][] attributesDefinition = null;
        byte[] chunk = null;
        try {
            Base64Improved base64 = new Base64Improved();
            attributesDefinition = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];
            attributesDefinition[0] = XmlStreamUtils.getAttribute(null, XadesToolboxStax_V142.XADES_ATTRIBUTE_ID, null, null, uri);
            // Mirrors createEncapsulatedCRLValue for OCSP. The caller passes the encoding of the
            // whole OCSPResp.
            chunk = this.staxManager.addStartElement(this.etsiPrefix, "EncapsulatedOCSPValue", null, attributesDefinition, addEC, false, true, false, this.ALGO_ID_C14N_OMIT_COMMENTS, false);
            if (chunk.length <= 1 && addEC) {
                log.error("Error Canonicalizando nodo EncapsulatedOCSPValue.");
                throw new Exception("Error Canonicalizando nodo EncapsulatedOCSPValue.");
            }
            String base64certificateValue = new String(base64.encodeToBase64(encodedOcsp));
            chunk = this.staxManager.addCharactersElement(base64certificateValue, addEC, false);
            if (chunk.length <= 1 && addEC) {
                log.error("Error Canonicalizando nodo EncapsulatedOCSPValue.");
                throw new Exception("Error Canonicalizando nodo EncapsulatedOCSPValue.");
            }
            // Cerramos.
            chunk = this.staxManager.addEndElement(this.etsiPrefix, "EncapsulatedOCSPValue", addEC, false);
            if (chunk.length < 2 && addEC) {
                log.error("Error Canonicalizando nodo EncapsulatedOCSPValue.");
                throw new Exception("Error Canonicalizando nodo EncapsulatedOCSPValue.");
            }
        } catch (Exception e) {
            log.error("Error en createEncapsulatedOCSPValue", e);
            throw new Exception("Error en createEncapsulatedOCSPValue", e);
        } finally {
            attributesDefinition = null;
        }
        return chunk;
    }

    /**
   * @return -> ruta de destino
   */
    @Override
    public String getDestinationPath()
    {
        return this.destinationPath;
    }

    /**
   * Establece la ruta de destino, tambien en el StaxManager
   * 
   * @param destinationPath
   */
    @Override
    public void setDestinationPath(String destinationPath)
    {
        this.destinationPath = destinationPath;
        // The value is also handed to the StaxManager when one exists, so both keep the same
        // destination.
        if (this.staxManager != null) this.staxManager.setDestinationPath(destinationPath);
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        this.canonicalizer = null;
        this.canonicalizedOutput = null;
    }

    @Override
    public byte[] getSignatureTimeStamp()
    {
        // Returns the token stored by the signature time-stamp call, or null before any ES-T or
        // higher run on this instance.
        return this.signatureTimeStampToken;
    }

    @Override
    public Date getSignatureTimeStampDate()
    {
        // Returns the time the TSPGenerator reported for that same token, or null before one was
        // obtained.
        return this.signatureTimeStampDate;
    }
}
