/*
 * Builds CAdES signatures as CMS SignedData with BouncyCastle, either in one step with a private
 * key or in two steps where the signed attributes are exported, signed elsewhere and injected
 * back. A constructor reads the signing settings from an ESign object, computes the content digest
 * and content (or recovers an existing SignedData so another signer can be added), and builds a
 * certificate store. sign, or getHashSignedInfo followed by setExternalSignature, then produces a
 * signer with CAdES-BES or EPES signed attributes. Unsigned attributes for the T, C, XL, X1, X2,
 * X1L and X2L subformats are added to one signer, requesting timestamps from a TSA where needed.
 * The result lives in the data field and is read back as encoded bytes or written to a file; when
 * a timestamp request fails and the crypto property forcesignature is true, the signature is kept
 * without those attributes and flagged as a forced basic signature.
 */
package com.valnomex.esigna.crypto.signature.CMS;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.crypto.components.CMSProcessableInputStream;
import com.valnomex.esigna.api.crypto.signature.ESignFormatter;
import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.UriToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.certificate.CertificateStatusResponse;
import com.valnomex.esigna.crypto.tsp.TSPExecutionException;
import com.valnomex.esigna.crypto.tsp.TSPGenerator;
import com.valnomex.esigna.crypto.verification.cades.CCommitmentTypeIndicationDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignaturePolicyIdentifierDefinition;
import com.valnomex.esigna.util.Base64;
import com.valnomex.esigna.util.DERToolbox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.BERConstructedOctetString;
import org.bouncycastle.asn1.DERGeneralString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.esf.CommitmentTypeIndication;
import org.bouncycastle.asn1.esf.OtherHashAlgAndValue;
import org.bouncycastle.asn1.esf.SigPolicyQualifierInfo;
import org.bouncycastle.asn1.esf.SigPolicyQualifiers;
import org.bouncycastle.asn1.esf.SignaturePolicyId;
import org.bouncycastle.asn1.esf.SignaturePolicyIdentifier;
import org.bouncycastle.asn1.esf.SignerAttribute;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.ocsp.BasicOCSPResponse;
import org.bouncycastle.asn1.ocsp.ResponseData;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AttributeCertificate;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.TBSCertificateStructure;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSProcessableFile;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.SimpleAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.OperatorException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.x509.X509Store;

/**
 * Formateador de firmas CMS SignedData (CAdES).
 */

public class CMSFormatter extends ESignFormatter
{

    /**
     * When true the content is not encapsulated: sign passes !detached as the encapsulate flag to
     * the generator, and computeHashSignedInfo copies content only when it is false.
     * addSignatureProperties forces it to true for a data object whose format equals the signature
     * digest algorithm, because such input carries no content.
     */
    private boolean detached;


    /**
     * Digest of the content under messageDigestAlgorithm; it becomes the messageDigest signed
     * attribute and the imprint of a content timestamp. addSignatureProperties computes it, or
     * recoverDataFromSignedData copies it from the first existing signer so a co-signer signs the
     * same digest.
     */
    private byte[] contentDigest = null;
    /**
     * Raw signature bytes of the signer most recently processed by applyUnsignedAttributesImpl;
     * getSignatureValue returns it, and it stays null until that method has run.
     */
    protected byte[] signatureValue = null;
    /**
     * Built by buildCertStore from the chain plus, only when addRevInfoAsSigned is true, the
     * revocation objects; sign copies its contents into the generator. It stays null when no chain
     * is given or creating the store fails.
     */
    protected CertStore certsAndcrls = null; //Certificados y otros elementos CertStore para firma CMS
    /**
     * Content handed to BouncyCastle whenever the CMSSignedData is generated or rebuilt. It is
     * null for detached URI input and for data objects that hold a Base64 digest instead of
     * content.
     */
    private CMSProcessable signedContent;        //Contenido del documento a firmar
    /**
     * The current SignedData: first an existing signature being co-signed, then the placeholder
     * built by computeHashSignedInfo, then the finished signature from sign or applySubformats.
     * The output getters encode its ContentInfo.
     */
    protected CMSSignedData data; //estructura principal firma CMS
    /**
     * Chain used for certificate refs and values of the C and X subformats in sign and in the
     * nine-argument setExternalSignature; the signing certificate itself is excluded when those
     * attributes are built.
     */
    protected X509Certificate[] certs; //Certificados
    /**
     * Revocation objects, X509CRL or OCSPResp, used for revocation refs and values; sign and
     * setExternalSignature substitute an empty list when this is null, so those attributes are
     * then simply left out.
     */
    protected ArrayList crls; //RevocationInfo
    /**
     * Decides whether buildCertStore puts the revocation objects into the CertStore next to the
     * chain certificates.
     */
    private boolean addRevInfoAsSigned;
    /**
     * DER set of signed attributes stored by computeHashSignedInfo; buildSignerInfo embeds it as
     * the signer's signed attributes, so it must be set before any SignerInfo is built on the
     * external-signing path.
     */
    private ASN1Set signedAttributeSet; //Atributos firmados

    // SignerRoles info
    private boolean hasSignerRoles = false;
    /**
     * First certified role decoded as an attribute certificate by initSignerRoles;
     * buildSignerAttribute uses it only when no claimed roles are given.
     */
    private AttributeCertificate signerRoleCertificate = null;

    /* Para trabajar con el contenido interno de una SignedData */
    private boolean coSignatureEnabled = true;  // Por defecto se utiliza la cofirma
    private int version = 0;
    private SignerId signerId = null;
    /**
     * Co-signature accumulators: recoverDataFromSignedData fills these from an existing
     * SignedData, and computeHashSignedInfo appends the new signer, its digest algorithm and its
     * certificate before rebuilding the structure, so the earlier signers are kept in the output.
     */
    private ASN1EncodableVector signerInfoList = null;
    private ASN1EncodableVector digestAlgorithmList = null;
    private ASN1EncodableVector certificateList = null;
    /**
     * Filled only from an existing SignedData; computeHashSignedInfo emits a CRL set only when
     * this is non-null, so no new revocation data enters the structure on that path.
     */
    private ASN1EncodableVector crlList = null;

    /* Definicion del logger */
    private static final LogToolbox logger24 = LogToolbox.createLogInstance(CMSFormatter.class.getName());

    /**
     * Constuctor vacio
     */
    public CMSFormatter()
    {
    }

    /**
     * Constructor para separar el contenido y el formato, recibe un byte[] con una firma y extrae
     * SignedData de firmas existentes
     *
     * @param CMSBytes
     * @throws com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException
     */
    public CMSFormatter(byte[] CMSBytes) throws ESignFormatterException
    {
        // Parses an already encoded SignedData. coSignatureEnabled still holds its default true
        // here, so the digest algorithms, certificates, CRLs, signer infos, content and first
        // signer's message digest are always copied into the fields, ready for another signer to
        // be added.
        try
        {
            this.data = new CMSSignedData(CMSBytes);

            // The flag is read before any setter could change it, which is why this constructor
            // always recovers the existing signature state.
            if (this.coSignatureEnabled)
            {
                // Recuperar signedData existente
                recoverDataFromSignedData(this.data);
            }
        }
        catch (CMSException ex)
        {
            // Only parse failures are wrapped; recoverDataFromSignedData logs its own errors and
            // leaves fields partly filled instead of throwing.
            throw new ESignFormatterException("[CMSFormatter] Error parseando CMSSignedData.", ex);
        }
    }

    /**
     *
     * @param obj
     * @param chain
     * @param crl
     * @throws ESignFormatterException
     */
    public CMSFormatter(ESign obj, X509Certificate[] chain, Collection crl)
        throws ESignFormatterException
    {
        // This constructor always produces a detached signature and takes the revocation-as-signed
        // flag from the ESign object. The order matters: the algorithms and co-signature flag must
        // be set before addSignatureProperties, which reads them to digest the content, and
        // addRevInfoAsSigned before buildCertStore, which uses it to decide what goes into the
        // store.
        try
        {
            this.signObj = obj;
            this.detached = true;
            this.certs = chain;

            // A copy is taken, so later changes to the caller's collection do not alter crls; a
            // null collection leaves crls null, which sign later replaces with an empty list.
            if (crl != null)
            {
                this.crls = new ArrayList(crl);
            }

            //Ver si se ha anadido la informacion de la cadena de certificacion
            this.addRevInfoAsSigned = this.signObj.isAddRevInfoAsSignedField();

            //Algoritmos de digest y de firma
            this.messageDigestAlgorithm = this.signObj.getMessageDigestAlgorithm();
            // signatureDigestAlgorithm is also compared against the data object's format in
            // addSignatureProperties to recognise input that already is a signature digest.
            this.signatureDigestAlgorithm = this.signObj.getSignatureDigestAlgorithm();

            // Must be read before addSignatureProperties, which only tries to parse the input as
            // an existing SignedData when this is true.
            this.coSignatureEnabled = this.signObj.isAddCoSignature();

            // SignerRoles
            this.initSignerRoles();

            // Fills contentDigest and signedContent, and possibly data, detached and
            // tmpResolvedPathUri, from data object 0 of the ESign object.
            this.addSignatureProperties();

            this.addCertificateInfo();

            // The caller's collection is passed as given, not the copy in crls; with
            // addRevInfoAsSigned false its contents are not added to the store.
            this.buildCertStore(chain, crl);
        }
        catch (ESignFormatterException ex)
        {
            // Rewrapped with an empty message; the original message stays reachable through the
            // cause.
            throw new ESignFormatterException("", ex);
        }
        catch (Exception ex)
        {
            // Any other failure, such as a null ESign object, is logged with its trace and wrapped
            // with its own message.
            logger24.errorWithTrace("", ex);
            throw new ESignFormatterException(ex.getMessage(), ex);
        }
    }

    /**
     *
     * @param obj
     * @param detached
     * @param chain
     * @param crl
     * @throws ESignFormatterException
     */
    public CMSFormatter(ESign obj, boolean detached, X509Certificate[] chain, Collection crl, boolean signAttrs)
        throws ESignFormatterException
    {
        // Follows the same sequence as the three-argument constructor, but the caller chooses
        // detached and whether revocation data is put into the CertStore (signAttrs) instead of
        // taking them from the ESign object.
        try
        {
            this.signObj = obj;
            this.detached = detached;

            this.certs = chain;
            if (crl != null)
            {
                this.crls = new ArrayList(crl);
            }

            //Algoritmos de digest y de firma
            this.messageDigestAlgorithm = this.signObj.getMessageDigestAlgorithm();
            this.signatureDigestAlgorithm = this.signObj.getSignatureDigestAlgorithm();
            // signAttrs takes the place of the ESign setting read by the other constructor; it
            // only affects what buildCertStore puts into the store.
            this.addRevInfoAsSigned = signAttrs;

            this.coSignatureEnabled = this.signObj.isAddCoSignature();

            // SignerRoles
            this.initSignerRoles();

            this.addSignatureProperties();

            this.addCertificateInfo();

            this.buildCertStore(chain, crl);
        }
        catch (ESignFormatterException ex)
        {
            throw new ESignFormatterException("", ex);
        }
        catch (Exception ex)
        {
            logger24.errorWithTrace("", ex);
            throw new ESignFormatterException(ex.getMessage(), ex);
        }
    }

    /**
     * Builds everything from the ESign object alone: detachment from getDettached, a chain reduced
     * to the signing certificate, and an empty revocation list. Example: with that one-certificate
     * chain, the C and X subformats produce certificate refs and values with no entries and no
     * revocation refs or values attributes.
     */
    public CMSFormatter(ESign obj)
        throws ESignFormatterException
    {
        try
        {
            this.signObj = obj;
            this.detached = obj.getDettached();

            // The chain holds only the signing certificate, so certs never contributes CA
            // certificates when this constructor is used.
            this.certs = new X509Certificate[] { obj.signingCertificate };
            this.crls = new ArrayList();

            // With this flag false, buildCertStore does not add the revocation list to the store.
            this.addRevInfoAsSigned = false;            // No se guarda la informacion de la cadena como un atributo firmado.

            // Obtener datos relativos al esquema de firma.
            this.messageDigestAlgorithm = this.signObj.getMessageDigestAlgorithm();
            this.signatureDigestAlgorithm = this.signObj.getSignatureDigestAlgorithm();

            this.coSignatureEnabled = this.signObj.isAddCoSignature();

            // SignerRoles
            this.initSignerRoles();

            this.addSignatureProperties();

            this.addCertificateInfo();

            // buildCertStore receives the single-certificate array and the empty list, giving a
            // store with just the signing certificate.
            this.buildCertStore(certs, crls);
        }
        catch (ESignFormatterException ex)
        {
            // Unlike the other constructors, this rewrap keeps the original message.
            throw new ESignFormatterException(ex.getMessage(), ex);
        }
        catch (Exception ex)
        {
            logger24.errorWithTrace("", ex);
            throw new ESignFormatterException(ex.getMessage(), ex);
        }
    }
    /* ******************************************************************************* */

    /**
     * Inicializar claimedRoles y certifiedRoles
     *
     * @throws Exception
     */
    private void initSignerRoles() throws Exception
    {
        // Any non-null signer-roles object marks roles as present, which makes the BES attributes
        // carry a signer attribute. Only the first certified role is decoded, from its X.509 bytes
        // into an AttributeCertificate; decoding errors propagate to the constructor and end up as
        // an ESignFormatterException.
        if (this.signObj.getSignerRoles() != null)
        {
            // claimedRoles
            this.hasSignerRoles = true;

            // certifiedRoles
            if (this.signObj.getSignerRoles().getCertifiedRoleSize() > 0)
            {
                // Index 0 only: additional certified roles are not read, so at most one attribute
                // certificate reaches the signer attribute.
                byte[] certData = this.signObj.getSignerRoles().getCertifiedRoleAttribute(0).
                    getX509CertificateValueAsbyteArray();
                ASN1Sequence attSequence = ASN1Sequence.getInstance(certData);

                // The bytes must decode to a sequence with the attribute-certificate layout,
                // otherwise getInstance fails and the constructor reports the error.
                this.signerRoleCertificate = AttributeCertificate.getInstance(attSequence);
            }
        }
    }

    /**
     * Incluir propiedades, informacion...etc al objeto de firma por formato Procedimiento verifica
     * si es una co-firma y recupera los elementos iniciales de la firma.
     *
     * @throws ESignFormatterException
     */
    @Override
    public void addSignatureProperties()
        throws ESignFormatterException
    {
        // Works in two phases on data object 0. When co-signing is enabled, it first tries to read
        // the input as an existing SignedData from a file path, an absolute URI, raw data, a data
        // handler or a stream; success copies that signature's state and skips the second phase. A
        // failure there is only logged at debug level, and the second phase then treats the same
        // input as plain content, computing contentDigest and signedContent.
        boolean recoveredFromSigned = false;
        String filePath = "";
        InputStream is = null;
        // Keeps stream bytes read in the first phase, because that stream is consumed and closed
        // there; the second phase reuses them instead of reading the stream again.
        byte[] buffer = null;
        try
        {
            if (this.coSignatureEnabled)
            {
                // Recuperar si es un fichero firmado
                try
                {
                    filePath = this.signObj.getSignDataObject(0).getPath();
                    // An empty path means the data is given in memory, through a handler, a stream
                    // or a URI rather than as a file on disk.
                    if (filePath.equals(""))
                    {
                        URI reference = this.signObj.getSignDataObject(0).getReferenceUri();

                        if (reference == null)
                        {
                            // A data format equal to the signature digest algorithm marks the data
                            // object as an existing signature; such input is always signed
                            // detached.
                            if ((this.signObj.getSignDataObject(0).getDataFormat() != null) &&
                                (this.signObj.getSignDataObject(0).getDataFormat().
                                equals(this.signatureDigestAlgorithm)))
                            {
                                this.data = new CMSSignedData(this.signObj.getSignDataObject(0).
                                    getData());
                                // Forced detached, so a co-signature over an existing signature
                                // does not re-embed content.
                                this.detached = true;
                            }
                            else if (this.signObj.getSignDataObject(0).getDataHandler() != null)
                            {
                                is = this.signObj.getSignDataObject(0).getDataHandler().getInputStream();
                                // The handler's stream is parsed directly; it is closed in this
                                // phase's finally block.
                                this.data = new CMSSignedData(is);
                            }
                            else if ((is = this.signObj.getSignDataObject(0).getStreamData()) != null)
                            {
                                // The stream is drained into buffer so that, if parsing fails, the
                                // second phase can still digest the same bytes.
                                buffer = readStreamBytes(is);
                                this.data = new CMSSignedData(buffer);
                            }
                            else
                            {
                                // Plain in-memory data is tried as an encoded SignedData; if that
                                // fails the same bytes are signed as content below.
                                this.data = new CMSSignedData(this.signObj.getSignDataObject(0).getData());
                            }
                        }
                        else
                        {
                            // Only absolute URIs can be opened. A relative one raises an error
                            // that, within this phase, is only logged; the second phase then meets
                            // the same check and throws for real.
                            if (reference.isAbsolute())
                            {
                                is = UriToolbox.getStream(reference);
                                this.data = new CMSSignedData(is);
                            }
                            else
                            {
                                throw new ESignFormatterException(
                                    "[addSignaturePropertiesImp] Error URI relativa no soportada.");
                            }
                        }
                    }
                    else
                    {
                        is = new FileInputStream(filePath);
                        // A file path is opened as a stream and parsed; when the file is not a
                        // signature, the second phase digests it as content.
                        this.data = new CMSSignedData(is);
                    }

                    // Copies algorithms, certificates, CRLs, signer infos, content and the
                    // existing message digest into the fields for co-signing.
                    recoverDataFromSignedData(this.data);
                    recoveredFromSigned = true;
                }
                catch (Exception ex)
                {
                    // Non-fatal: any exception here, including from input that is not a
                    // SignedData, falls through to signing the input as new content.
                    logger24.
                        debugWithTrace("[addSignaturePropertiesImp] Error el fichero a co-firmar no un es cms firmado.",
                                       ex);
                }
                finally
                {
                    // Closing here and setting is to null lets the second phase fetch its own
                    // stream, and keeps the outer finally from closing this one again.
                    if (is != null)
                    {
                        try
                        {
                            is.close();
                        }
                        catch (IOException ioe)
                        {
                            logger24.errorWithTrace("[addSignaturePropertiesImp] Error cerrando stream", ioe);
                        }
                    }
                    is = null;
                }
            }

            // Second phase: the input is plain content. Each branch sets contentDigest under
            // messageDigestAlgorithm and, where content exists, signedContent for encapsulation.
            if (!recoveredFromSigned)
            {
                //Obtencion del hash
                if (filePath.equals(""))
                {
                    URI reference = this.signObj.getSignDataObject(0).getReferenceUri();

                    if (reference == null)
                    {
                        if ((this.signObj.getSignDataObject(0).getDataFormat() != null) &&
                            (this.signObj.getSignDataObject(0).getDataFormat().
                            equals(this.signatureDigestAlgorithm)))
                        {
                            // Si es dato de una firma entonces esta firma se encuentra en Base64 no existe contenido de datos
                            this.signedContent = null;
                            // The data is the Base64 text of a digest, so it is decoded straight
                            // into contentDigest and no content exists to encapsulate.
                            this.contentDigest = Base64.decode(
                                this.signObj.getSignDataObject(0).getData());
                            this.detached = true;
                        }
                        else if (this.signObj.getSignDataObject(0).getDataHandler() != null)
                        {
                            // Calculamos el hash del contenido a partir del stream
                            this.contentDigest = CryptoUtils.digestStream(
                                this.signObj.getSignDataObject(0).getDataHandler().getInputStream(),
                                this.messageDigestAlgorithm);

                            // The handler is asked for a second, fresh stream because digestStream
                            // consumed the first one.
                            this.signedContent = new CMSProcessableInputStream(this.signObj.getSignDataObject(0)
                                .getDataHandler().getInputStream());
                        }
                        else if ((is = this.signObj.getSignDataObject(0).getStreamData()) != null)
                        {
                            // buffer is non-null only when the first phase already read this
                            // stream's bytes; otherwise they are read now. Either way digest and
                            // content come from the same byte array, so they always agree.
                            if (buffer == null)
                            {
                                buffer = readStreamBytes(is);
                            }

                            // Digest and encapsulated content are derived from one in-memory copy
                            // of the stream.
                            this.contentDigest = CryptoUtils.digest(buffer, messageDigestAlgorithm);
                            this.signedContent = new CMSProcessableByteArray(buffer);

                            is.close();
                        }
                        else
                        {
                            // Plain byte data is digested and wrapped directly; no copy is made
                            // here.
                            this.contentDigest = CryptoUtils.digest(this.signObj.getSignDataObject(0).getData(),
                                                                    messageDigestAlgorithm);
                            this.signedContent = new CMSProcessableByteArray(this.signObj.getSignDataObject(0).
                                getData());
                        }
                    }
                    else
                    {
                        // La referencia en este caso es una URI
                        if (reference.isAbsolute())
                        {
                            // For embedded content the URI is resolved to a local file, digested
                            // and wrapped as CMSProcessableFile. The file is marked for deletion
                            // at JVM exit and also removed by free and finalize through
                            // tmpResolvedPathUri.
                            if (!this.detached)   //Si la firma no es desmontada se copia el contenido en disco
                            {
                                this.tmpResolvedPathUri = UriToolbox.resolveFromFileUri(reference.toString());
                                this.contentDigest = CryptoUtils.digestStream(this.tmpResolvedPathUri,
                                    messageDigestAlgorithm);
                                File fContent = new File(this.tmpResolvedPathUri);
                                fContent.deleteOnExit();
                                this.signedContent = new CMSProcessableFile(fContent);
                            }
                            else  //Si es desmontada no hacemos copia en disco (no se guarda el contenido en la firma)
                            {
                                // A detached signature only needs the digest, so the URI stream is
                                // digested and signedContent stays unset.
                                this.contentDigest = CryptoUtils.digestStream(UriToolbox.getStream(reference),
                                    messageDigestAlgorithm);
                            }
                        }
                        else
                        {
                            // Relative URIs are rejected outright here, and this error, unlike in
                            // the first phase, reaches the caller.
                            throw new ESignFormatterException(
                                "[addSignaturePropertiesImp] Error URI relativa no soportada.");
                        }
                    }
                }
                else
                {
                    // Generar hash del fichero
                    this.contentDigest = CryptoUtils.digestStream(filePath, messageDigestAlgorithm);
                    // Obtener CMSProcessable del contenido
                    File fileContent = new File(filePath);
                    // File content is read from disk when the structure is generated, rather than
                    // being held in memory.
                    this.signedContent = new CMSProcessableFile(fileContent);
                }
            }
        }
        catch (Exception ex)
        {
            // Every failure in the second phase is rethrown with its message; a failure here means
            // contentDigest may be unset.
            throw new ESignFormatterException(ex.getMessage(), ex);
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException ioe)
                {
                    logger24.errorWithTrace("[addSignaturePropertiesImp] Error cerrando stream", ioe);
                }
            }
        }
    }

    /**
     * Drains the stream into memory in 4096-byte chunks until read returns -1. It does not close
     * the stream; the callers do that. A read error is logged and null is returned, so callers
     * receive null instead of an exception.
     */
    private static byte[] readStreamBytes(InputStream is)
    {
        byte[] result = null;
        ByteArrayOutputStream bos = null;
        try
        {
            bos = new ByteArrayOutputStream();

            byte[] buf = new byte[4096];
            int bytesRead;
            while ((bytesRead = is.read(buf)) >= 0)
            {
                bos.write(buf, 0, bytesRead);
            }

            result = bos.toByteArray();
        }
        catch (Exception ex)
        {
            logger24.errorWithTrace("[getBytesFromInputStream] Error recogiendo bytes", ex);
        }
        return result;
    }

    /**
     * Creates a Collection CertStore from the chain and, only when addRevInfoAsSigned is true, the
     * revocation objects. With a null chain nothing is built. Failures are logged and leave
     * certsAndcrls as it was. Example: a two-certificate chain and one CRL with the flag false
     * give a store of two certificates.
     */
    private void buildCertStore(X509Certificate[] chain, Collection crl)
    {
        try
        {
            if (chain != null)
            {
                // A mutable copy is needed because revocation objects may be appended to it.
                List info = new ArrayList(Arrays.asList(chain));

                // Resto de elementos
                if (this.addRevInfoAsSigned && (crl != null))
                {
                    // CRLs and other revocation objects enter the store only under this flag;
                    // otherwise they are used solely for unsigned attributes.
                    info.addAll(crl);
                }

                this.certsAndcrls = CertStore.getInstance("Collection", new CollectionCertStoreParameters(info));
            }
        }
        catch (Exception ex)
        {
            logger24.errorWithTrace(
                "Firma CMS : error al anadir la informacion de revocacion y cadena de certificacion como atributos firmados.",
                ex);
        }
    }

    /**
     * Firmar documento
     *
     * @param key PrivateKey
     * @throws ProviderException
     * @throws ESignFormatterException
     */
    @Override
    public void sign(PrivateKey key)
        throws ESignFormatterException, ProviderException
    {
        // One-step signing. When co-signing an existing SignedData, its signers, certificates,
        // CRLs and attribute certificates are first copied into the generator so they survive in
        // the output. The new signer gets the BES or EPES signed attributes built from
        // contentDigest; the structure is generated with content encapsulated unless detached;
        // finally the subformat's unsigned attributes are applied, which may contact the TSA.
        try
        {
            // Generar la estructura SignedData con los datos necesarios antes de aplicar los atributos no firmados
            CMSSignedDataGenerator sigGen = new CMSSignedDataGenerator();

            // Incorporar los firmantes, certificados y atributos de la firma existente
            if (this.coSignatureEnabled && (this.data != null))
            {
                // These calls name the BouncyCastle provider "BC", which must be registered for
                // them to succeed.
                CertStore otherInfo = this.data.getCertificatesAndCRLs("Collection", "BC");
                SignerInformationStore signerInfo = this.data.getSignerInfos();
                X509Store otherAttr = this.data.getAttributeCertificates("Collection", "BC");

                // Existing signers are copied unchanged, so their signatures stay valid alongside
                // the new one.
                sigGen.addSigners(signerInfo);
                sigGen.addCertificatesAndCRLs(otherInfo);
                sigGen.addAttributeCertificates(otherAttr);
            }

            // No unsigned attributes are passed here, because timestamps over the signature can
            // only be requested once the signature value exists. Only the first commitment entry
            // is used; an absent or empty array means no commitment attribute. The signed
            // attributes use the content-timestamp TSA settings, while the unsigned step below
            // uses the signature-timestamp ones.
            sigGen.addSigner(key, this.signObj.signingCertificate,
                             CryptoUtils.algorithmToOID(this.messageDigestAlgorithm),
                             buildSignedAttributesProfile(this.signObj.getSignatureSubformatBase(),
                                                          null,
                                                          contentDigest,
                                                          TSPGenerator.defaultTimeStampDigestAlgorithm,
                                                          this.signObj.signingCertificate,
                                                          this.signObj.isApplyCertificateV2(),
                                                          this.signObj.isAddSigningTime(),
                                                          this.signObj.getSigningTime(),
                                                          this.hasSignerRoles,
                                                          this.signObj.getSignatureRoleClaimedRoles(),
                                                          this.signerRoleCertificate,
                                                          this.signObj.isApplyContentTimeStamp(),
                                                          this.signObj.getSignaturePolicyIdentifier(),
                                                          ((this.signObj.getCommitmentInfo() != null) &&
                                                           (this.signObj.getCommitmentInfo().length > 0)),
                                                          ((this.signObj.getCommitmentInfo() != null) &&
                                                           (this.signObj.getCommitmentInfo().length > 0)) ?
                                                          (CCommitmentTypeIndicationDefinition) this.signObj.
                                                          getCommitmentInfo()[0] : null,
                                                          this.signObj.getContentTimeStampTsaAuthority(),
                                                          this.signObj.getContentTimeStampTimestampUser(),
                                                          this.signObj.getContentTimeStampTimestampPassword(),
                                                          this.signObj.getContentTimeStampTimestampCertIn(),
                                                          this.signObj.getContentTimeStampTimestampJksPath(),
                                                          this.signObj.getContentTimeStampTimestampJksPassword(),
                                                          this.signObj.isVerifyTimeStamp()),
                             null);

            // Anadir los certificados y atributos de revocacion
            sigGen.addCertificatesAndCRLs(this.certsAndcrls);

            // Obtener el CMSSignedData
            this.data = sigGen.generate(CMSSignedDataGenerator.DATA,
                                        this.signedContent,
                                        !this.detached,
                                        this.getProvider(),
                                        this.signObj.isAddSigningTime());

            // Atributos no firmados
            List certsReferences = new ArrayList(Arrays.asList(this.certs));

            // At this point data holds the generated signature, with content encapsulated unless
            // detached and isAddSigningTime given as generate's final flag. The subformat's
            // unsigned attributes are then applied, using the full certs list for refs and values
            // and an empty list when crls is null; the TSA settings come from the ESign object.
            this.data = this.applyUnSignedAttributes(this.signObj.getSignatureSubformat(),
                                                     this.data,
                                                     this.signObj.signingCertificate,
                                                     certsReferences,
                                                     (this.crls != null) ? this.crls : new ArrayList(),
                                                     this.signObj.getTSAAuthority(),
                                                     this.signObj.getTimestampUser(),
                                                     this.signObj.getTimestampPassword(),
                                                     this.signObj.getTimestampCertIn(),
                                                     this.signObj.getTimestampJksPath(),
                                                     this.signObj.getTimestampJksPassword(),
                                                     this.signObj.isVerifyTimeStamp(),
                                                     -1,
                                                     this.signObj.isAddSignatureTimeStampValidationData());
        }
        catch (ESignFormatterException ex)
        {
            // An ESignFormatterException is rewrapped with an empty message.
            throw new ESignFormatterException("", ex);
        }
        catch (ProviderException ex)
        {
            // Provider failures are rethrown as ProviderException, keeping them separate from
            // formatting errors for the caller.
            throw new ProviderException("", ex);
        }
        catch (Exception ex)
        {
            // Anything else, such as a provider lookup or CMS generation error, is reported as a
            // CMS signing failure.
            throw new ESignFormatterException("[SignImp] Error al firmar el documento mediante firma CMS.", ex);
        }
    }

    /**
     * Volcar el documento firmado a disco
     *
     * @param outfile Fichero de salida para volcar el documento firmado
     * @return
     */
    @Override
    public boolean getSignedDocBytes(String outfile)
    {
        // Writes the encoded ContentInfo of data to the given path and reports success as a
        // boolean instead of throwing. A null or empty path returns false without touching the
        // file system; any failure, including data still being null before signing, is logged and
        // returns false.
        boolean result = false;
        FileOutputStream fout = null;

        try
        {
            if ((outfile != null) && (!outfile.equals("")))
            {
                fout = new FileOutputStream(outfile);
                // The full ContentInfo is written, so the file holds the complete SignedData,
                // including content when it was encapsulated.
                fout.write(this.data.getContentInfo().getEncoded());
                fout.flush();

                result = true;
            }
        }
        catch (Exception ex)
        {
            logger24.
                errorWithTrace("[CMSFormatter] Error en el volcado del resultado de la firma en el fichero " + outfile,
                               ex);
        }
        finally
        {
            // The stream is closed even after a failed write; a close error is only logged and
            // does not change the result.
            if (fout != null)
            {
                try
                {
                    fout.close();
                }
                catch (IOException ioe)
                {
                    logger24.errorWithTrace("[CMSFormatter] Error cerrando el manejador", ioe);
                }
            }
        }

        return result;
    }

    /**
     * Recuperar la firma en un byte[]
     *
     * @return
     */
    @Override
    public byte[] getSignedDocBytes()
    {
        // Returns the encoded ContentInfo of data, or null when encoding fails or no signature has
        // been produced yet; the resulting exception is caught and logged.
        byte[] result = null;

        try
        {
            result = this.data.getContentInfo().getEncoded();
        }
        catch (Exception ex)
        {
            logger24.error("[CMSFormatter] Error al recuperar el resultadod e la firma", ex);
        }

        return result;
    }

    /**
     * Convertir la firma a un outputstream
     *
     * @return OutputStream
     */
    @Override
    public OutputStream getSignedOutputStream()
    {
        return super.getSignedOutputStream();
    }

    /**
     *
     * @return
     */
    @Override
    public byte[] getSignatureValue()
    {
        // Returns the signatureValue field as stored: the signature of the signer last processed
        // by applyUnsignedAttributesImpl, or null before that has run.
        byte[] result = null;
        try
        {
            byte[] signature = signatureValue;
            result = signature;
        }
        catch (Exception ex)
        {
            logger24.error("[CMSFormatter] Error al recuperar los datos firmados", ex);
        }
        return result;
    }

    /**
     * Construccion del objeto atributos firmados CMSAttributeTableGenerator/DefaultSignedAttributeTableGenerator de
     * Bouncycastle. CAdES-BES (implementado) AddSigningTime (*) => CMS AddSigningCertificate CMS AddContentType => CMS
     * AddMessageDigest => CMS AddSignaturePolicyIdentifier AddCommitmentTypeIndication AddSignerCertV2 AddMimeType
     *
     * (*) Atributo opcional
     *
     * @return
     */
    private AttributeTable buildSignedAttributesProfile(String profile,
                                                        AttributeTable v,
                                                        byte[] contentDigest,
                                                        String algorithm,
                                                        X509Certificate cert,
                                                        boolean bCertV2,
                                                        boolean signintTimeAvailable,
                                                        Date signingTime,
                                                        boolean signerRolesAvailable,
                                                        String[] claimedRoles,
                                                        AttributeCertificate certifiedRoles,
                                                        boolean bContentTimeStamp,
                                                        SignaturePolicyIdentifierDefinition signaturePolicy,
                                                        boolean bCommitmentType,
                                                        CCommitmentTypeIndicationDefinition commitmentTypeIndication,
                                                        String tsaUrl,
                                                        String tsaUser,
                                                        String tsaPassword,
                                                        byte[] crlInput,
                                                        String tsaJksPath,
                                                        String tsaJksPassword,
                                                        boolean verifyTimeStamp)
        throws ESignFormatterException
    {
        // Chooses the signed attribute set from the base subformat: ES-EPES adds a signature
        // policy identifier on top of the BES attributes, while ES and any other value get the BES
        // attributes only. Errors are rewrapped with a fixed message.
        AttributeTable result = null;

        try
        {
            // The subformat names are compared exactly, so a differently spelled value falls to
            // the BES default.
            if (profile.equals("ES"))
            {
                result = addCadesBesAttributes(v,
                                               contentDigest,
                                               algorithm,
                                               cert,
                                               bCertV2,
                                               signintTimeAvailable,
                                               signingTime,
                                               signerRolesAvailable,
                                               claimedRoles,
                                               certifiedRoles,
                                               bContentTimeStamp,
                                               bCommitmentType,
                                               commitmentTypeIndication,
                                               tsaUrl,
                                               tsaUser,
                                               tsaPassword,
                                               crlInput,
                                               tsaJksPath,
                                               tsaJksPassword,
                                               verifyTimeStamp);
            }
            else if (profile.equals("ES-EPES"))
            {
                // The EPES branch is the only one that reads signaturePolicy; it fails when the
                // policy document cannot be resolved.
                result = addCadesEpesAttributes(v,
                                                contentDigest,
                                                algorithm,
                                                cert,
                                                bCertV2,
                                                signintTimeAvailable,
                                                signingTime,
                                                signerRolesAvailable,
                                                claimedRoles,
                                                certifiedRoles,
                                                bContentTimeStamp,
                                                signaturePolicy,
                                                bCommitmentType,
                                                commitmentTypeIndication,
                                                tsaUrl,
                                                tsaUser,
                                                tsaPassword,
                                                crlInput,
                                                tsaJksPath,
                                                tsaJksPassword,
                                                verifyTimeStamp);
            }
            else // Por defecto subformato BES
            {
                // Unknown base subformats are treated as BES rather than rejected.
                result = addCadesBesAttributes(v,
                                               contentDigest,
                                               algorithm,
                                               cert,
                                               bCertV2,
                                               signintTimeAvailable,
                                               signingTime,
                                               signerRolesAvailable,
                                               claimedRoles,
                                               certifiedRoles,
                                               bContentTimeStamp,
                                               bCommitmentType,
                                               commitmentTypeIndication,
                                               tsaUrl,
                                               tsaUser,
                                               tsaPassword,
                                               crlInput,
                                               tsaJksPath,
                                               tsaJksPassword,
                                               verifyTimeStamp);
            }
        }
        catch (ESignFormatterException ex)
        {
            // The original exception's initial code is passed along together with a code looked up
            // for the fixed message.
            throw new ESignFormatterException("Error aplicando perfil en atributos firmados CAdES.",
                                              ESignFormatterException.getCode(
                "Error aplicando perfil en atributos firmados CAdES."),
                                              ex.getInitialCode(),
                                              ex);
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("Error aplicando perfil en atributos firmados CAdES.", ex);
        }

        return result;
    }

    /**
     * Aplicar atributos no firmados, signatureTimeStamp .
     *
     * @param data con la firma y sin atributos no firmados
     * @param cert Certificado firmante
     * @param certChain Coleccion de certificados
     * @param crl Coleccion de CRL
     * @param profile Profile a aplicar sobre atributos.
     * @return
     * @throws ESignFormatterException
     */
    public CMSSignedData applyUnSignedAttributes(String profile,
                                                 CMSSignedData data,
                                                 X509Certificate cert,
                                                 List<X509Certificate> certChain,
                                                 ArrayList crl,
                                                 String strUrl,
                                                 String strUser,
                                                 String strPassword,
                                                 byte[] crlInput,
                                                 String tsaJksPath,
                                                 String tsaJksPassword,
                                                 int numSigner)
        throws ESignFormatterException
    {
        // Applies the unsigned attributes without timestamp verification or revocation data to
        // signer numSigner, where -1 picks the last. A TSA failure is recovered only when the
        // crypto property forcesignature equals "true": the input data is then returned unchanged
        // and the signature flagged as forced basic; otherwise it becomes an
        // ESignFormatterException carrying the TSA error code.
        try
        {
            // En caso de excepcion de TSA cae en el catch
            return applyUnsignedAttributesImpl(profile,
                                               data,
                                               cert,
                                               certChain,
                                               crl,
                                               strUrl,
                                               strUser,
                                               strPassword,
                                               crlInput,
                                               tsaJksPath,
                                               tsaJksPassword,
                                               false,
                                               numSigner,
                                               false);
        }
        catch (TSPExecutionException ex)
        {
            logger24.error("Error en la aplicacion del sello de tiempo, probamos forcesignature");
            String forceSign = PropertiesManager.getProperty("crypto", "forcesignature");
            if ((forceSign != null) && (forceSign.equals("true")))
            {
                // Records on the formatter that the requested subformat was not applied.
                setBasicSignatureForced(true);
                logger24.error("forcesignature es true. Forzamos CMS BES");
                // Returning the untouched input means none of the requested unsigned attributes
                // are present, even ones built before the failing timestamp request, because the
                // new structure is only assembled at the end.
                return data;
            }
            else
            {
                throw new ESignFormatterException("Error, no se ha podido aplicar el sellado de tiempo.",
                                                  ex.getCode(),
                                                  ex);
            }
        }
        catch (ESignFormatterException ex)
        {
            // Non-timestamp errors are logged and rethrown unchanged, with no fallback.
            logger24.error("Error en applyUnSignedAttributes", ex);
            throw ex;
        }
    }

    /**
     * Aplicar atributos no firmados, signatureTimeStamp .
     *
     * @param data con la firma y sin atributos no firmados
     * @param cert Certificado firmante
     * @param certChain Coleccion de certificados
     * @param crl Coleccion de CRL
     * @param profile Profile a aplicar sobre atributos.
     * @return
     * @throws ESignFormatterException
     */
    public CMSSignedData applyUnSignedAttributes(String profile,
                                                 CMSSignedData data,
                                                 X509Certificate cert,
                                                 List<X509Certificate> certChain,
                                                 List crl,
                                                 String strUrl,
                                                 String strUser,
                                                 String strPassword,
                                                 byte[] crlInput,
                                                 String tsaJksPath,
                                                 String tsaJksPassword)
        throws ESignFormatterException
    {
        // Same handling as the numSigner overload, but always targets signer 0, without timestamp
        // verification or revocation validation data.
        try
        {
            // En caso de excepcion de TSA cae en el catch
            return applyUnsignedAttributesImpl(profile,
                                               data,
                                               cert,
                                               certChain,
                                               crl,
                                               strUrl,
                                               strUser,
                                               strPassword,
                                               crlInput,
                                               tsaJksPath,
                                               tsaJksPassword,
                                               false,
                                               0,
                                               false);
        }
        catch (TSPExecutionException ex)
        {
            logger24.error("Error en la aplicacion del sello de tiempo, probamos forcesignature");
            String forceSign = PropertiesManager.getProperty("crypto", "forcesignature");
            // The fallback only applies to TSPExecutionException; other failures skip it and go to
            // the next handler.
            if ((forceSign != null) && (forceSign.equals("true")))
            {
                setBasicSignatureForced(true);
                logger24.error("forcesignature es true. Forzamos CMS BES");
                return data;
            }
            else
            {
                throw new ESignFormatterException("Error, no se ha podido aplicar el sellado de tiempo.",
                                                  ex.getCode(),
                                                  ex);
            }
        }
        catch (ESignFormatterException ex)
        {
            logger24.error("Error en applyUnSignedAttributes", ex);
            throw ex;
        }
    }

    /**
     * Aplicar atributos no firmados, signatureTimeStamp .
     *
     * @param data con la firma y sin atributos no firmados
     * @param cert Certificado firmante
     * @param certChain Coleccion de certificados
     * @param crl Coleccion de CRL
     * @param profile Profile a aplicar sobre atributos.
     * @return
     * @throws ESignFormatterException
     */
    public CMSSignedData applyUnSignedAttributes(String profile,
                                                 CMSSignedData data,
                                                 X509Certificate cert,
                                                 List<X509Certificate> certChain,
                                                 ArrayList crl,
                                                 String strUrl,
                                                 String strUser,
                                                 String strPassword,
                                                 byte[] crlInput,
                                                 String tsaJksPath,
                                                 String tsaJksPassword,
                                                 boolean verifyTimeStamp,
                                                 int numSigner)
        throws ESignFormatterException
    {
        // Like the first overload, but the caller decides whether returned timestamps are
        // verified; numSigner -1 again selects the last signer.
        try
        {
            // En caso de excepcion de TSA cae en el catch
            return applyUnsignedAttributesImpl(profile,
                                               data,
                                               cert,
                                               certChain,
                                               crl,
                                               strUrl,
                                               strUser,
                                               strPassword,
                                               crlInput,
                                               tsaJksPath,
                                               tsaJksPassword,
                                               verifyTimeStamp,
                                               numSigner,
                                               false);
        }
        catch (TSPExecutionException ex)
        {
            logger24.error("Error en la aplicacion del sello de tiempo, probamos forcesignature");
            String forceSign = PropertiesManager.getProperty("crypto", "forcesignature");
            // A missing property counts as false, so the TSA error is then reported.
            if ((forceSign != null) && (forceSign.equals("true")))
            {
                setBasicSignatureForced(true);
                logger24.error("forcesignature es true. Forzamos CMS BES");
                return data;
            }
            else
            {
                throw new ESignFormatterException("Error, no se ha podido aplicar el sellado de tiempo.",
                                                  ex.getCode(),
                                                  ex);
            }
        }
        catch (ESignFormatterException ex)
        {
            logger24.error("Error en applyUnSignedAttributes", ex);
            throw ex;
        }
    }

    /**
     * Aplicar atributos no firmados, signatureTimeStamp .
     *
     * @param data con la firma y sin atributos no firmados
     * @param cert Certificado firmante
     * @param certChain Coleccion de certificados
     * @param crl Coleccion de CRL
     * @param profile Profile a aplicar sobre atributos.
     * @return
     * @throws ESignFormatterException
     */
    public CMSSignedData applyUnSignedAttributes(String profile,
                                                 CMSSignedData data,
                                                 X509Certificate cert,
                                                 List<X509Certificate> certChain,
                                                 List crl,
                                                 String strUrl,
                                                 String strUser,
                                                 String strPassword,
                                                 byte[] crlInput,
                                                 String tsaJksPath,
                                                 String tsaJksPassword,
                                                 boolean verifyTimeStamp)
        throws ESignFormatterException
    {
        // Targets signer 0 with optional timestamp verification and no revocation validation data.
        try
        {
            // En caso de excepcion de TSA cae en el catch
            return applyUnsignedAttributesImpl(profile,
                                               data,
                                               cert,
                                               certChain,
                                               crl,
                                               strUrl,
                                               strUser,
                                               strPassword,
                                               crlInput,
                                               tsaJksPath,
                                               tsaJksPassword,
                                               verifyTimeStamp,
                                               0,
                                               false);
        }
        catch (TSPExecutionException ex)
        {
            logger24.error("Error en la aplicacion del sello de tiempo, probamos forcesignature");
            String forceSign = PropertiesManager.getProperty("crypto", "forcesignature");
            // forcesignature must be exactly "true"; values such as "TRUE" or "yes" do not enable
            // the fallback.
            if ((forceSign != null) && (forceSign.equals("true")))
            {
                setBasicSignatureForced(true);
                logger24.error("forcesignature es true. Forzamos CMS BES");
                return data;
            }
            else
            {
                throw new ESignFormatterException("Error, no se ha podido aplicar el sellado de tiempo.",
                                                  ex.getCode(),
                                                  ex);
            }
        }
        catch (ESignFormatterException ex)
        {
            logger24.error("Error en applyUnSignedAttributes", ex);
            throw ex;
        }
    }

    /**
     * Aplicar atributos no firmados, signatureTimeStamp .
     *
     * @param data con la firma y sin atributos no firmados
     * @param cert Certificado firmante
     * @param certChain Coleccion de certificados
     * @param crl Coleccion de CRL
     * @param profile Profile a aplicar sobre atributos.
     * @return
     * @throws ESignFormatterException
     */
    public CMSSignedData applyUnSignedAttributes(String profile,
                                                 CMSSignedData data,
                                                 X509Certificate cert,
                                                 List<X509Certificate> certChain,
                                                 List crl,
                                                 String strUrl,
                                                 String strUser,
                                                 String strPassword,
                                                 byte[] crlInput,
                                                 String tsaJksPath,
                                                 String tsaJksPassword,
                                                 boolean verifyTimeStamp,
                                                 int numSigner,
                                                 boolean addRevocationValidationData)
        throws ESignFormatterException
    {
        // The only overload that passes addRevocationValidationData through, which makes signature
        // timestamps be verified and their status data handed to EVerify together with certChain
        // and crl.
        try
        {
            // En caso de excepcion de TSA cae en el catch; los atributos se aplican sobre el firmante 0
            return applyUnsignedAttributesImpl(profile,
                                               data,
                                               cert,
                                               certChain,
                                               crl,
                                               strUrl,
                                               strUser,
                                               strPassword,
                                               crlInput,
                                               tsaJksPath,
                                               tsaJksPassword,
                                               verifyTimeStamp,
                                               0,
                                               addRevocationValidationData);
        }
        catch (TSPExecutionException ex)
        {
            logger24.error("Error en la aplicacion del sello de tiempo, probamos forcesignature");
            String forceSign = PropertiesManager.getProperty("crypto", "forcesignature");
            // With the fallback taken, the revocation validation data requested for the timestamp
            // is also absent from the result.
            if ((forceSign != null) && (forceSign.equals("true")))
            {
                setBasicSignatureForced(true);
                logger24.error("forcesignature es true. Forzamos CMS BES");
                return data;
            }
            else
            {
                throw new ESignFormatterException("Error, no se ha podido aplicar el sellado de tiempo.",
                                                  ex.getCode(),
                                                  ex);
            }
        }
        catch (ESignFormatterException ex)
        {
            logger24.error("Error en applyUnSignedAttributes", ex);
            throw ex;
        }
    }

    /**
     * Aplicar atributos no firmados, signatureTimeStamp .
     *
     * @param data con la firma y sin atributos no firmados
     * @param cert Certificado firmante
     * @param certChain Coleccion de certificados
     * @param crl Coleccion de CRL
     * @param profile Profile a aplicar sobre atributos.
     * @return
     * @throws ESignFormatterException
     */
    private CMSSignedData applyUnsignedAttributesImpl(String profile,
                                                      CMSSignedData data,
                                                      X509Certificate cert,
                                                      List<X509Certificate> certChain,
                                                      List crl,
                                                      String strUrl,
                                                      String strUser,
                                                      String strPassword,
                                                      byte[] crlInput,
                                                      String tsaJksPath,
                                                      String tsaJksPassword,
                                                      boolean verifyTimeStamp,
                                                      int numSigner,
                                                      boolean addRevocationValidationData)
        throws ESignFormatterException, TSPExecutionException
    {
        // Builds a new CMSSignedData in which one signer carries the unsigned attributes of the
        // given subformat; the input data object is not modified. numSigner is zero-based, and -1
        // means the last signer. Example: with three signers, -1 becomes 2, while 3 fails the
        // existence check below.
        CMSSignedData newData = null;
        try
        {
            // Recuperar los AttributeTable en forma de List
            List signers = (List) data.getSignerInfos().getSigners();

            if ((signers != null) && (numSigner == -1))   // En base 0
            {
                numSigner = signers.size() - 1;
            }

            // Comprobar que existe el firmante que se va a aplicar los atributos no firmados
            if ((signers == null) || (signers.size() <= numSigner))
            {
                // A missing signer index is a plain Exception here, reported through the generic
                // handler as an ESignFormatterException.
                throw new Exception(
                    "[applyUnSignedAttributesImpl] Error al" +
                    " aplicar atributos no firmados. No existe n\u00ba de firmante : " +
                    numSigner);
            }

            // signatureValue becomes the chosen signer's existing signature bytes, which the
            // signature timestamp and the ESC timestamp are computed over.
            SignerInformation signInfo = (SignerInformation) signers.get(numSigner);
            signatureValue = signInfo.getSignature();
            // May be null when the signer has no unsigned attributes; the helpers below start an
            // empty Hashtable when given null. A TSPExecutionException from either pass below
            // propagates to the public overloads.
            AttributeTable unsignedAttrs = signInfo.getUnsignedAttributes();

            // El resultado de esta primera aplicacion no se utiliza
            this.applyUnsignedProfile(signatureValue,
                                      unsignedAttrs,
                                      profile,
                                      cert,
                                      certChain,
                                      crl,
                                      strUrl,
                                      strUser,
                                      strPassword,
                                      crlInput,
                                      tsaJksPath,
                                      tsaJksPassword,
                                      verifyTimeStamp,
                                      addRevocationValidationData);

            // The second dispatch on profile mirrors applyUnsignedProfile; its result is the table
            // that replaces the signer's unsigned attributes.
            if (profile.equals("ES-T"))
            {
                unsignedAttrs = addSignatureTimestamp(signatureValue,
                                                      unsignedAttrs,
                                                      strUrl,
                                                      strUser,
                                                      strPassword,
                                                      crlInput,
                                                      tsaJksPath,
                                                      tsaJksPassword,
                                                      verifyTimeStamp,
                                                      addRevocationValidationData,
                                                      certChain,
                                                      crl);
            }
            else if (profile.equals("ES-C"))
            {
                unsignedAttrs = addCadesCAttributes(unsignedAttrs,
                                                    cert,
                                                    certChain,
                                                    crl,
                                                    signatureValue,
                                                    strUrl,
                                                    strUser,
                                                    strPassword,
                                                    crlInput,
                                                    tsaJksPath,
                                                    tsaJksPassword,
                                                    verifyTimeStamp,
                                                    addRevocationValidationData);
            }
            else if (profile.equals("ES-XL"))
            {
                unsignedAttrs = addCadesXLAttributes(unsignedAttrs,
                                                     cert,
                                                     certChain,
                                                     crl,
                                                     signatureValue,
                                                     strUrl,
                                                     strUser,
                                                     strPassword,
                                                     crlInput,
                                                     tsaJksPath,
                                                     tsaJksPassword,
                                                     verifyTimeStamp,
                                                     addRevocationValidationData);
            }
            else if (profile.equals("ES-X1"))
            {
                unsignedAttrs = addCadesX1Attributes(unsignedAttrs,
                                                     cert,
                                                     certChain,
                                                     crl,
                                                     signatureValue,
                                                     strUrl,
                                                     strUser,
                                                     strPassword,
                                                     crlInput,
                                                     tsaJksPath,
                                                     tsaJksPassword,
                                                     verifyTimeStamp,
                                                     addRevocationValidationData);
            }
            else if (profile.equals("ES-X2"))
            {
                unsignedAttrs = addCadesX2Attributes(unsignedAttrs,
                                                     cert,
                                                     certChain,
                                                     crl,
                                                     signatureValue,
                                                     strUrl,
                                                     strUser,
                                                     strPassword,
                                                     crlInput,
                                                     tsaJksPath,
                                                     tsaJksPassword,
                                                     verifyTimeStamp,
                                                     addRevocationValidationData);
            }
            else if (profile.equals("ES-X1L"))
            {
                unsignedAttrs = this.addCadesX1LAttributes(unsignedAttrs,
                                                           cert,
                                                           certChain,
                                                           crl,
                                                           signatureValue,
                                                           strUrl,
                                                           strUser,
                                                           strPassword,
                                                           crlInput,
                                                           tsaJksPath,
                                                           tsaJksPassword,
                                                           verifyTimeStamp,
                                                           addRevocationValidationData);
            }
            else if (profile.equals("ES-X2L"))
            {
                unsignedAttrs = this.addCadesX2LAttributes(unsignedAttrs,
                                                           cert,
                                                           certChain,
                                                           crl,
                                                           signatureValue,
                                                           strUrl,
                                                           strUser,
                                                           strPassword,
                                                           crlInput,
                                                           tsaJksPath,
                                                           tsaJksPassword,
                                                           verifyTimeStamp,
                                                           addRevocationValidationData);
            }
            else if (logger24.isDebugEnabled())
            {
                // ES, ES-EPES and unknown names add no unsigned attributes; only a debug message
                // records it.
                logger24.debug("Firma CMS : No se especifico perfil avanzado o es desconocido." + profile);
            }

            // replaceUnsignedAttributes returns a new SignerInformation, stored back at the same
            // index so the other signers keep their positions.
            signers.set(numSigner, SignerInformation.replaceUnsignedAttributes(signInfo, unsignedAttrs));

            // replaceSigners yields a new CMSSignedData with the updated store, keeping digest
            // algorithms, certificates, CRLs and content from data.
            newData = CMSSignedData.replaceSigners(data, new SignerInformationStore(signers));
        }
        catch (TSPExecutionException ex)
        {
            // Timestamp failures keep their type so the public overloads can apply the
            // forcesignature fallback.
            logger24.error("Error en applyUnSignedAttributesImpl", ex);
            throw ex;
        }
        catch (ESignFormatterException ex)
        {
            throw new ESignFormatterException("Error aplicando perfil en atributos no firmados CAdES.",
                                              ESignFormatterException.getCode(
                "Error aplicando perfil en atributos no firmados CAdES."),
                                              ex.getInitialCode(),
                                              ex);
        }
        catch (Exception ex)
        {
            // Other failures, such as the missing-signer check, are reported with the
            // unsigned-attributes message.
            throw new ESignFormatterException("Error aplicando perfil en atributos no firmados CAdES.", ex);
        }

        return newData;
    }

    /**
     * Aplicacion de perfiles de atributos no firmados CMS
     */
    private AttributeTable applyUnsignedProfile(byte[] signatureValue,
                                                AttributeTable unsignedAttrs,
                                                String profile,
                                                X509Certificate cert,
                                                List<X509Certificate> certChain,
                                                List crl,
                                                String strUrl,
                                                String strUser,
                                                String strPassword,
                                                byte[] crlInput,
                                                String tsaJksPath,
                                                String tsaJksPassword,
                                                boolean verifyTimeStamp,
                                                boolean addRevocationValidationData)
        throws ESignFormatterException, TSPExecutionException
    {
        // Maps each subformat to the unsigned attributes it adds and returns the extended table.
        // ES-T adds a signature timestamp; ES-C adds that plus complete certificate and revocation
        // refs; ES-XL adds the C attributes plus certificate and revocation values; ES-X1 adds the
        // C attributes plus a timestamp over the signature, its timestamp and the refs; ES-X2 adds
        // the C attributes plus a timestamp over the refs only; ES-X1L and ES-X2L add the values
        // and the matching timestamp. Any other name leaves the table unchanged.
        try
        {
            if (unsignedAttrs == null)
            {
                // Starting from an empty table means every helper below receives a non-null table
                // on this path.
                unsignedAttrs = new AttributeTable(new ASN1EncodableVector());
            }

            if (profile.equals("ES-T"))
            {
                unsignedAttrs = addSignatureTimestamp(signatureValue,
                                                      unsignedAttrs,
                                                      strUrl,
                                                      strUser,
                                                      strPassword,
                                                      crlInput,
                                                      tsaJksPath,
                                                      tsaJksPassword,
                                                      verifyTimeStamp,
                                                      addRevocationValidationData,
                                                      certChain,
                                                      crl);
            }
            else if (profile.equals("ES-C"))
            {
                unsignedAttrs = addCadesCAttributes(unsignedAttrs,
                                                    cert,
                                                    certChain,
                                                    crl,
                                                    signatureValue,
                                                    strUrl,
                                                    strUser,
                                                    strPassword,
                                                    crlInput,
                                                    tsaJksPath,
                                                    tsaJksPassword,
                                                    verifyTimeStamp,
                                                    addRevocationValidationData);
            }
            else if (profile.equals("ES-XL"))
            {
                unsignedAttrs = addCadesXLAttributes(unsignedAttrs,
                                                     cert,
                                                     certChain,
                                                     crl,
                                                     signatureValue,
                                                     strUrl,
                                                     strUser,
                                                     strPassword,
                                                     crlInput,
                                                     tsaJksPath,
                                                     tsaJksPassword,
                                                     verifyTimeStamp,
                                                     addRevocationValidationData);
            }
            else if (profile.equals("ES-X1"))
            {
                unsignedAttrs = addCadesX1Attributes(unsignedAttrs,
                                                     cert,
                                                     certChain,
                                                     crl,
                                                     signatureValue,
                                                     strUrl,
                                                     strUser,
                                                     strPassword,
                                                     crlInput,
                                                     tsaJksPath,
                                                     tsaJksPassword,
                                                     verifyTimeStamp,
                                                     addRevocationValidationData);
            }
            else if (profile.equals("ES-X2"))
            {
                unsignedAttrs = addCadesX2Attributes(unsignedAttrs,
                                                     cert,
                                                     certChain,
                                                     crl,
                                                     signatureValue,
                                                     strUrl,
                                                     strUser,
                                                     strPassword,
                                                     crlInput,
                                                     tsaJksPath,
                                                     tsaJksPassword,
                                                     verifyTimeStamp,
                                                     addRevocationValidationData);
            }
            else if (profile.equals("ES-X1L"))
            {
                unsignedAttrs = this.addCadesX1LAttributes(unsignedAttrs,
                                                           cert,
                                                           certChain,
                                                           crl,
                                                           signatureValue,
                                                           strUrl,
                                                           strUser,
                                                           strPassword,
                                                           crlInput,
                                                           tsaJksPath,
                                                           tsaJksPassword,
                                                           verifyTimeStamp,
                                                           addRevocationValidationData);
            }
            else if (profile.equals("ES-X2L"))
            {
                unsignedAttrs = this.addCadesX2LAttributes(unsignedAttrs,
                                                           cert,
                                                           certChain,
                                                           crl,
                                                           signatureValue,
                                                           strUrl,
                                                           strUser,
                                                           strPassword,
                                                           crlInput,
                                                           tsaJksPath,
                                                           tsaJksPassword,
                                                           verifyTimeStamp,
                                                           addRevocationValidationData);
            }
            else if (logger24.isDebugEnabled())
            {
                logger24.debug("Firma CMS : No se especifico perfil avanzado o es desconocido." + profile);
            }
        }
        catch (TSPExecutionException ex)
        {
            // Logged and rethrown unchanged so the forcesignature handling further up still sees a
            // timestamp failure.
            logger24.errorWithTrace("Error en applyUnSignedAttributesImpl", ex);
            throw ex;
        }
        catch (ESignFormatterException ex)
        {
            throw new ESignFormatterException("Error aplicando perfil en atributos no firmados CAdES.",
                                              ESignFormatterException.getCode(
                "Error aplicando perfil en atributos no firmados CAdES."),
                                              ex.getInitialCode(),
                                              ex);
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("Error aplicando perfil en atributos no firmados CAdES.", ex);
        }

        return unsignedAttrs;
    }

    /**
     * Returns the CAdES-BES signed attribute table, merged into v when it is given. Entries are
     * kept in a Hashtable keyed by attribute type, so an attribute of v with the same OID as one
     * built here is replaced rather than duplicated. Content type data, messageDigest with
     * contentDigest and a signing-certificate attribute are always added; signing time, commitment
     * type, signer attributes and a content timestamp only when their flags are set.
     */
    private AttributeTable addCadesBesAttributes(AttributeTable v,
                                                 byte[] contentDigest,
                                                 String algorithm,
                                                 X509Certificate cert,
                                                 boolean bCertV2,
                                                 boolean signintTimeAvailable,
                                                 Date signingTime,
                                                 boolean signerRolesAvailable,
                                                 String[] claimedRoles,
                                                 AttributeCertificate certifiedRoles,
                                                 boolean bContentTimeStamp,
                                                 boolean bCommitmentType,
                                                 CCommitmentTypeIndicationDefinition commitmentTypeIndication,
                                                 String tsaUrl,
                                                 String tsaUser,
                                                 String tsaPassword,
                                                 byte[] crlInput,
                                                 String tsaJksPath,
                                                 String tsaJksPassword,
                                                 boolean verifyTimeStamp)
        throws ESignFormatterException
    {
        AttributeTable result = null;

        try
        {
            // Construir el certificado
            ASN1Primitive signingCert = null;
            // Version 2 references hash the certificate with messageDigestAlgorithm and record
            // that algorithm; version 1 uses SHA-1, which ESSCertID implies. Either way only the
            // signing certificate is referenced.
            if (bCertV2)
            {
                signingCert = buildSigningCertificateV2(new ESSCertIDv2[]
            {
                this.buildCertificateV2Reference(cert)
            },
                                                        null).toASN1Primitive();
            }
            else
            {
                signingCert = buildSigningCertificate(new ESSCertID[]
            {
                this.buildCertificateReference(cert)
            },
                                                      null).toASN1Primitive();
            }
            /* ContentType data */
            DERSet contentValues = new DERSet(PKCSObjectIdentifiers.data);

            /* MessageDigest */
            DERSet messageDigest = new DERSet(new DEROctetString(contentDigest));

            /* signingCertificate */
            DERSet attributeValue = new DERSet(signingCert);

            Hashtable hash = null;
            if (v != null)
            {
                // Starting from v keeps any attributes the caller already prepared; on this
                // class's call paths v is null.
                hash = v.toHashtable();
            }
            else
            {
                hash = new Hashtable();
            }

            // contentType is fixed to id-data, matching the DATA content type used when the
            // structure is generated.
            Attribute contentType = new Attribute(PKCSObjectIdentifiers.pkcs_9_at_contentType, contentValues);
            Attribute messageDigestAttr = new Attribute(PKCSObjectIdentifiers.pkcs_9_at_messageDigest, messageDigest);
            // The attribute OID must match the structure built above, so both follow bCertV2.
            Attribute signingCertificateAttr = new Attribute(
                bCertV2 ? PKCSObjectIdentifiers.id_aa_signingCertificateV2 :
                PKCSObjectIdentifiers.id_aa_signingCertificate,
                attributeValue);

            hash.put(contentType.getAttrType(), contentType);
            hash.put(messageDigestAttr.getAttrType(), messageDigestAttr);
            hash.put(signingCertificateAttr.getAttrType(), signingCertificateAttr);

            // Opcional AddSigningTime
            if (signintTimeAvailable)
            {
                // signingTime is written as UTCTime, whose two-digit year covers 1950 to 2049.
                Attribute signingTimeAttribute = new Attribute(PKCSObjectIdentifiers.pkcs_9_at_signingTime,
                    new DERSet(new DERUTCTime(signingTime)));
                hash.put(signingTimeAttribute.getAttrType(), signingTimeAttribute);
            }

            // AddCommitmentTypeIndication
            if (bCommitmentType)
            {
                // Only the first commitment definition reaches here; its type OID and qualifiers
                // are encoded by buildCommitmentTypeIndication.
                CommitmentTypeIndication commitment = buildCommitmentTypeIndication(commitmentTypeIndication);
                Attribute commitmentTypeAttr = new Attribute(
                    PKCSObjectIdentifiers.id_aa_ets_commitmentType, new DERSet(commitment));
                hash.put(commitmentTypeAttr.getAttrType(), commitmentTypeAttr);
            }

            // AddSignerAttributes
            if (signerRolesAvailable)
            {
                // Claimed roles take precedence over the certified role; with neither,
                // buildSignerAttribute throws and the BES build fails.
                SignerAttribute signerAtt = buildSignerAttribute(claimedRoles, certifiedRoles);
                Attribute signerAttr = new Attribute(
                    PKCSObjectIdentifiers.id_aa_ets_signerAttr, new DERSet(signerAtt));
                hash.put(signerAttr.getAttrType(), signerAttr);
            }

            // AddContentTimeStamp
            if (bContentTimeStamp)
            {
                // The content timestamp is requested over contentDigest as already computed
                // (bNoDigest false), labelled with messageDigestAlgorithm and using the
                // content-timestamp TSA settings. It is not stored as the signature timestamp and
                // gathers no revocation data.
                byte[] contentTimestamp = requestTimestamp(contentDigest,
                                                           this.messageDigestAlgorithm,
                                                           false,
                                                           tsaUrl,
                                                           tsaUser,
                                                           tsaPassword,
                                                           crlInput,
                                                           tsaJksPath,
                                                           tsaJksPassword,
                                                           verifyTimeStamp,
                                                           false,
                                                           null,
                                                           null,
                                                           false);

                // The TSA response bytes are parsed back to ASN.1 so the token can sit as a
                // structure in the attribute's value set.
                ASN1Primitive tst = DERToolbox.getASN1Primitive(contentTimestamp);
                Attribute timeStampAttr = new Attribute(
                    PKCSObjectIdentifiers.id_aa_ets_contentTimestamp, new DERSet(tst));

                hash.put(timeStampAttr.getAttrType(), timeStampAttr);
            }

            // The table is built from the Hashtable, so attribute order here carries no meaning;
            // DER sorting happens when the set is encoded.
            result = new AttributeTable(hash);
        }
        catch (ESignFormatterException ex)
        {
            throw new ESignFormatterException("Error aplicando perfil en atributos no firmados CAdES.",
                                              ESignFormatterException.getCode(
                "Error aplicando perfil en atributos no firmados CAdES."),
                                              ex.getInitialCode(),
                                              ex);
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("Error al aplicar el perfil, CAdES-BES", ex);
        }

        return result;
    }

    /**
     * Configurar la definicion del commitmentType para la firma.
     *
     * @param cind DTO con la definicion del elemento de compromiso.
     * @return
     * @throws Exception
     */
    private static CommitmentTypeIndication buildCommitmentTypeIndication(
        CCommitmentTypeIndicationDefinition cind)
        throws Exception
    {
        // Builds a CommitmentTypeIndication from the definition's type OID, which must already be
        // an ASN1ObjectIdentifier or the cast fails. Each qualifier string becomes a
        // DERGeneralString in one sequence; with no qualifiers the optional field is left out.
        // Example: two qualifiers give a sequence of two GeneralStrings after the OID.
        CommitmentTypeIndication result = null;

        ASN1ObjectIdentifier oid = (ASN1ObjectIdentifier) cind.getCommitmentTypeId();

        if (cind.getCommitmentTypeQualifiersSize() > 0)
        {
            ASN1EncodableVector datas = new ASN1EncodableVector();
            for (int i = 0; i < cind.getCommitmentTypeQualifiersSize(); i++)
            {
                datas.add(new DERGeneralString(cind.getCommitmentTypeQualifier(i)));
            }

            result = new CommitmentTypeIndication(oid, new DERSequence(datas));
        }
        else // Sin Qualifiers
        {
            // A null qualifier argument leaves the optional qualifiers field out of the encoding.
            result = new CommitmentTypeIndication(oid, null);
        }

        return result;
    }

    private AttributeTable addCadesEpesAttributes(AttributeTable v,
                                                  byte[] contentDigest,
                                                  String algorithm,
                                                  X509Certificate cert,
                                                  boolean bCertV2,
                                                  boolean signintTimeAvailable,
                                                  Date signingTime,
                                                  boolean signerRolesAvailable,
                                                  String[] claimedRoles,
                                                  AttributeCertificate certifiedRoles,
                                                  boolean bContentTimeStamp,
                                                  SignaturePolicyIdentifierDefinition signaturePolicy,
                                                  boolean bCommitmentType,
                                                  CCommitmentTypeIndicationDefinition commitmentTypeIndication,
                                                  String tsaUrl,
                                                  String tsaUser,
                                                  String tsaPassword,
                                                  byte[] crlInput,
                                                  String tsaJksPath,
                                                  String tsaJksPassword,
                                                  boolean verifyTimeStamp)
        throws ESignFormatterException
    {
        // Adds a SignaturePolicyIdentifier to the BES attributes. The policy document is fetched
        // from its URI first, so a missing policy fails before any BES work or content timestamp
        // request. The policy hash is the digest, under the algorithm named in the policy
        // definition, of the DER encodings of the first two elements of the policy's top-level
        // sequence.
        AttributeTable result = null;
        byte[] policyBytes = null;
        URI uri = null;
        String currentAlgorithm = null;

        try
        {
            // Comprobar que el fichero existe
            uri = signaturePolicy.getSignaturePolicyURI();
            // resolveUri gives the document bytes, or null when the document cannot be found,
            // which raises the error below.
            policyBytes = UriToolbox.resolveUri(uri);

            if (policyBytes == null)
            {
                throw new ESignFormatterException("[CAdES-EPES] Error fichero de politica : " +
                                                  uri.toString() + " no encontrado.");
            }

            // Atributos CAdES-BES
            result = addCadesBesAttributes(v,
                                           contentDigest,
                                           algorithm,
                                           cert,
                                           bCertV2,
                                           signintTimeAvailable,
                                           signingTime,
                                           signerRolesAvailable,
                                           claimedRoles,
                                           certifiedRoles,
                                           bContentTimeStamp,
                                           bCommitmentType,
                                           commitmentTypeIndication,
                                           tsaUrl,
                                           tsaUser,
                                           tsaPassword,
                                           crlInput,
                                           tsaJksPath,
                                           tsaJksPassword,
                                           verifyTimeStamp);

            // Algoritmo de hash de la politica
            currentAlgorithm = signaturePolicy.getSignaturePolicyId().getSigPolicyHash().getAlgorithm();

            ByteArrayOutputStream byteArrayOutputSttream = new ByteArrayOutputStream();
            // The policy document must decode to a sequence. Other encodings fail the cast and
            // surface as the generic EPES error below.
            ASN1Sequence derSequence = (ASN1Sequence) DERToolbox.getASN1Primitive(policyBytes);
            // A sequence with fewer than two elements is reported with the same not-found message
            // as a missing file.
            if (derSequence.size() < 2)
            {
                throw new ESignFormatterException("[CAdES-EPES] Error fichero de politica : " +
                                                  uri.toString() + " no encontrado.");
            }

            // Los dos primeros elementos de la politica forman la entrada del hash
            for (int i = 0; i < 2; i++)
            {
                // Example: for a policy SEQUENCE {a, b, c}, DER(a) followed by DER(b) is hashed; c
                // and any later elements do not affect the hash.
                byteArrayOutputSttream.write(derSequence.getObjectAt(i).toASN1Primitive().getEncoded());
            }

            // Generar hash
            byte[] politicCodeHash = CryptoUtils.digest(byteArrayOutputSttream.toByteArray(),
                                                        currentAlgorithm);

            // anadir atributo SignaturePolicyIdentifier
            result = addEPESAttributes(result,
                                       signaturePolicy.getSignaturePolicyId().getSigPolicyId().getIdentifier(),
                                       politicCodeHash,
                                       currentAlgorithm,
                                       null,
                                       null);
        }
        catch (ESignFormatterException ex)
        {
            // Rewrapped with an empty message; the cause holds the detail.
            throw new ESignFormatterException("", ex);
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("[CAdES-EPES] Error al aplicar el perfil.", ex);
        }
        return result;
    }

    /**
     * Aplicar la peticion de sellado de tiempo sobre el valor de la firma
     */
    private AttributeTable addSignatureTimestamp(byte[] signatureValue,
                                                 AttributeTable unsignedAttrs,
                                                 String strUrl,
                                                 String strUser,
                                                 String strPassword,
                                                 byte[] crlInput,
                                                 String tsaJksPath,
                                                 String tsaJksPassword,
                                                 boolean verifyTimeStamp,
                                                 boolean addRevocationValidationData,
                                                 List certChain,
                                                 List crl)
        throws ESignFormatterException, TSPExecutionException
    {
        // Adds a signatureTimeStampToken attribute whose token covers the signature value, hashed
        // with TSPGenerator's default digest algorithm before the request. With a null or empty
        // URL nothing is requested and the table is returned unchanged, possibly null. The token
        // is saved on the formatter and, when addRevocationValidationData is set, its status data
        // is handed on with certChain and crl.
        try
        {
            if ((strUrl != null) && (!strUrl.equals("")))
            {
                byte[] timeStampToken = requestTimestamp(signatureValue,
                                                         TSPGenerator.defaultTimeStampDigestAlgorithm,
                                                         true,
                                                         strUrl,
                                                         strUser,
                                                         strPassword,
                                                         crlInput,
                                                         tsaJksPath,
                                                         tsaJksPassword,
                                                         verifyTimeStamp,
                                                         addRevocationValidationData,
                                                         certChain,
                                                         crl,
                                                         true);

                // DER-parsed so the token is embedded as a structure in the attribute value set.
                ASN1Primitive tstToken = DERToolbox.getASN1Primitive(timeStampToken);
                DERSet tsdSet = new DERSet(tstToken);
                Attribute tsd = new Attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, tsdSet);

                Hashtable hash = null;
                if (unsignedAttrs != null)
                {
                    hash = unsignedAttrs.toHashtable();
                }
                else
                {
                    hash = new Hashtable();
                }

                // Keyed by type, so an earlier signature timestamp attribute is replaced instead
                // of a second one being added.
                hash.put(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, tsd);

                unsignedAttrs = new AttributeTable(hash);
            }
        }
        catch (TSPExecutionException ex)
        {
            logger24.error("Error al aplicar sello de tiempo en CAdES-T");
            throw ex;
        }
        catch (ESignFormatterException ex)
        {
            logger24.error("Error al aplicar sello de tiempo en CAdES-T");
            throw ex;
        }
        catch (Exception ex)
        {
            // Errors other than TSA and formatter failures, such as parsing the token, are wrapped
            // as ESignFormatterException.
            throw new ESignFormatterException("[applyCadesT] Error aplicando sellado de tiempo.", ex);
        }

        return unsignedAttrs;
    }

    /**
     * Aplicar la peticion de sellado de tiempo sobre el contenido digest
     */
    private byte[] requestTimestamp(byte[] msgDigest,
                                    String algorithm,
                                    boolean bNoDigest,
                                    String strUrl,
                                    String strUser,
                                    String strPassword,
                                    byte[] crlInput,
                                    String tsaJksPath,
                                    String tsaJksPassword,
                                    boolean verifyTimeStamp,
                                    boolean addRevocationData,
                                    List certChain,
                                    List crl,
                                    boolean saveSignatureTimeStamp)
        throws Exception
    {
        // Sends one timestamp request and returns the token bytes, or null when no URL is given.
        // When bNoDigest is true the input is hashed with algorithm first; otherwise it must
        // already be a digest matching algorithm, whose OID labels the request. Authentication is
        // chosen in order: user and password when a user is given, else the client certificate
        // bytes in crlInput with strPassword and the JKS settings, else none.
        byte[] result = null;
        CertificateStatusResponse csr = null;

        try
        {
            // Realizar la peticion mediante un API
            if ((strUrl != null) && (!strUrl.equals("")))
            {
                // Para obtener la informacion de revocacion es necesario verificar el sello
                if (addRevocationData)
                {
                    // This overrides the caller's verifyTimeStamp for this request only.
                    verifyTimeStamp = true;
                }

                // Digest si es nescesario
                if (bNoDigest)
                {
                    MessageDigest md = MessageDigest.getInstance(algorithm);
                    // Example: for a signature timestamp the raw signature bytes are replaced here
                    // by their digest, which is what TSPGenerator receives.
                    msgDigest = md.digest(msgDigest);
                }

                // Llamada con usuario, con certificado cliente o sin autenticacion
                TSPGenerator tspGenerator = null;
                // A non-empty user name wins even when client certificate bytes are also supplied.
                if ((strUser != null) && (!strUser.equals("")))
                {
                    tspGenerator = new TSPGenerator(strUrl,
                                                    CryptoUtils.algorithmToOID(algorithm),
                                                    strUser,
                                                    strPassword,
                                                    verifyTimeStamp);
                }
                else if (crlInput != null)
                {
                    // crlInput is passed as the client certificate material for this constructor,
                    // with strPassword as its password.
                    tspGenerator = new TSPGenerator(strUrl,
                                                    CryptoUtils.algorithmToOID(algorithm),
                                                    crlInput,
                                                    strPassword,
                                                    tsaJksPath,
                                                    tsaJksPassword,
                                                    verifyTimeStamp);
                }
                else
                {
                    // Without user or certificate the request is sent with no authentication.
                    tspGenerator = new TSPGenerator(strUrl, CryptoUtils.algorithmToOID(algorithm), verifyTimeStamp);
                }

                // Generar timestamp
                result = tspGenerator.generate(msgDigest);

                // Guardar el sello de tiempo temporalmente para realizar la verificacion BES
                if (saveSignatureTimeStamp)
                {
                    // Only addSignatureTimestamp passes true; the content, ESC and refs timestamps
                    // leave these fields alone, so they always describe the latest signature
                    // timestamp.
                    this.signatureTimeStampToken = result;
                    this.signatureTimeStampDate = tspGenerator.getTimeStampDate();
                }

                // Obtener los datos de revocacion
                if (addRevocationData)
                {
                    csr = tspGenerator.getCertificateStatusResponse();

                    // Revocation data is passed on only when the status response, certChain and crl are
                    // all present. Otherwise it is only logged.
                    if ((csr != null) && (certChain != null) && (crl != null))
                    {
                        EVerify.addValidationData(csr, certChain, crl);
                    }
                    else
                    {
                        // Missing status data is logged but does not fail the request; the token
                        // is still returned.
                        logger24.error("Error, informacion de revocacion es nula");
                    }
                }
            }
        }
        catch (TSPExecutionException ex)
        {
            // Both handlers only log and rethrow, so a TSPExecutionException keeps its type for
            // the forcesignature fallback.
            logger24.error("Error al aplicar sello de tiempo");
            throw ex;
        }
        catch (Exception ex)
        {
            logger24.error("Error general al aplicar sello de tiempo");
            throw ex;
        }

        return result;
    }

    /**
     * Aplicacion perfil CAdES-C
     *
     * @param unsignedAttrs
     * @param certChain
     * @param crl
     * @return
     */
    private AttributeTable addCadesCAttributes(AttributeTable unsignedAttrs,
                                               X509Certificate cert,
                                               List<X509Certificate> certChain,
                                               List crl,
                                               byte[] signatureValue,
                                               String strUrl,
                                               String strUser,
                                               String strPassword,
                                               byte[] crlInput,
                                               String tsaJksPath,
                                               String tsaJksPassword,
                                               boolean verifyTimeStamp,
                                               boolean addReferenceValidationData)
        throws ESignFormatterException, TSPExecutionException
    {
        // Builds the C level on top of T: the signature timestamp first, then complete certificate
        // refs for every chain certificate except cert, then complete revocation refs for the CRL
        // and OCSP entries of crl. The timestamp request, which may pass certChain and crl to
        // EVerify.addValidationData, happens before the refs are built from those same lists.
        AttributeTable result = null;

        try
        {
            // AddTimeStamp
            unsignedAttrs = addSignatureTimestamp(signatureValue,
                                                  unsignedAttrs,
                                                  strUrl,
                                                  strUser,
                                                  strPassword,
                                                  crlInput,
                                                  tsaJksPath,
                                                  tsaJksPassword,
                                                  verifyTimeStamp,
                                                  addReferenceValidationData,
                                                  certChain,
                                                  crl);

            // AddCompleteCertificateRefs
            unsignedAttrs = addCertificateReferences(unsignedAttrs, cert, certChain);

            // AddCompleteRevocationRefs
            unsignedAttrs = addRevocationReferences(unsignedAttrs, crl);

            result = unsignedAttrs;
        }
        catch (TSPExecutionException ex)
        {
            // Timestamp failures are rethrown as is; all other errors become a C-level
            // ESignFormatterException.
            logger24.errorWithTrace("Error en applyCadesC", ex);
            throw ex;
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("Error al aplicar el subformato, CAdES-C", ex);
        }

        return result;
    }

    /**
     * Aplicacion perfil CAdES-XL
     *
     * @param unsignedAttrs
     * @param certChain
     * @param crl
     * @return
     */
    private AttributeTable addCadesXLAttributes(AttributeTable unsignedAttrs,
                                                X509Certificate cert,
                                                List<X509Certificate> certChain,
                                                List crl,
                                                byte[] signatureValue,
                                                String strUrl,
                                                String strUser,
                                                String strPassword,
                                                byte[] crlInput,
                                                String tsaJksPath,
                                                String tsaJksPassword,
                                                boolean verifyTimeStamp,
                                                boolean addReferenceValidationData)
        throws ESignFormatterException, TSPExecutionException
    {
        // Adds the C attributes plus the full values: the DER certificate structures of the chain
        // without cert, and the CRLs and basic OCSP responses from crl.
        AttributeTable result = null;

        try
        {
            unsignedAttrs = addCadesCAttributes(unsignedAttrs,
                                                cert,
                                                certChain,
                                                crl,
                                                signatureValue,
                                                strUrl,
                                                strUser,
                                                strPassword,
                                                crlInput,
                                                tsaJksPath,
                                                tsaJksPassword,
                                                verifyTimeStamp,
                                                addReferenceValidationData);

            /* INICIO ES-XL */
            // Atributo AttributeCertValues
            unsignedAttrs = addCertificateValues(unsignedAttrs, cert, certChain);

            // Atributo AttributeRevocationValues
            unsignedAttrs = addRevocationValues(unsignedAttrs, crl);

            result = unsignedAttrs;
        }
        catch (TSPExecutionException ex)
        {
            // Timestamp failures from the C step keep their type; value-building errors become
            // ESignFormatterException.
            logger24.errorWithTrace("Error en aplyCadesXL", ex);
            throw ex;
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("Error al aplicar el subformato, CAdES-XL", ex);
        }

        return result;
    }

    /**
     * Aplicacion del perfil CAdES-X1
     *
     * @param unsignedAttrs Atributos no firmados
     * @param certChain Coleccion de certificados
     * @param crl Coleccion de CRL
     * @return
     */
    private AttributeTable addCadesX1Attributes(AttributeTable unsignedAttrs,
                                                X509Certificate cert,
                                                List<X509Certificate> certChain,
                                                List crl,
                                                byte[] signatureValue,
                                                String strUrl,
                                                String strUser,
                                                String strPassword,
                                                byte[] crlInput,
                                                String tsaJksPath,
                                                String tsaJksPassword,
                                                boolean verifyTimeStamp,
                                                boolean addReferenceValidationData)
        throws ESignFormatterException, TSPExecutionException
    {
        // Adds the C attributes plus an ESC timestamp over the signature value, its signature
        // timestamp and the complete refs. The C step must run first because addEscTimestamp reads
        // those attributes from the table.
        AttributeTable result = null;

        try
        {
            unsignedAttrs = addCadesCAttributes(unsignedAttrs,
                                                cert,
                                                certChain,
                                                crl,
                                                signatureValue,
                                                strUrl,
                                                strUser,
                                                strPassword,
                                                crlInput,
                                                tsaJksPath,
                                                tsaJksPassword,
                                                verifyTimeStamp,
                                                addReferenceValidationData);

            /* INICIO ES-X1 */
            // Atributo ESCTimeStamp
            unsignedAttrs = addEscTimestamp(signatureValue,
                                            unsignedAttrs,
                                            strUrl,
                                            strUser,
                                            strPassword,
                                            crlInput,
                                            tsaJksPath,
                                            tsaJksPassword,
                                            verifyTimeStamp);

            result = unsignedAttrs;
        }
        catch (TSPExecutionException ex)
        {
            // Timestamp failures from either step are rewrapped with TIMESTAMP_GENERAL_ERROR as
            // their code, the original kept as cause.
            throw new TSPExecutionException("Error en appluCadesX1", ex, TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("Error al aplicar el subformato, CAdES-X1", ex);
        }

        return result;
    }

    /**
     * Aplicacion del perfil CAdES-X2
     *
     * @param unsignedAttrs Atributos no firmados
     * @param certChain Coleccion de certificados
     * @param crl Coleccion de CRL's
     * @return
     */
    private AttributeTable addCadesX2Attributes(AttributeTable unsignedAttrs,
                                                X509Certificate cert,
                                                List<X509Certificate> certChain,
                                                List crl,
                                                byte[] signatureValue,
                                                String strUrl,
                                                String strUser,
                                                String strPassword,
                                                byte[] crlInput,
                                                String tsaJksPath,
                                                String tsaJksPassword,
                                                boolean verifyTimeStamp,
                                                boolean addReferenceValidationData)
        throws ESignFormatterException, TSPExecutionException
    {
        // Adds the C attributes plus a timestamp over the complete certificate refs and revocation
        // refs, which, unlike X1, does not include the signature value.
        AttributeTable result = null;

        try
        {
            unsignedAttrs = addCadesCAttributes(unsignedAttrs,
                                                cert,
                                                certChain,
                                                crl,
                                                signatureValue,
                                                strUrl,
                                                strUser,
                                                strPassword,
                                                crlInput,
                                                tsaJksPath,
                                                tsaJksPassword,
                                                verifyTimeStamp,
                                                addReferenceValidationData);

            /* INICIO ES-X2 */
            // Sello sobre CompleteRevocationRefs and CompleteCertificateRefs
            unsignedAttrs = this.addCertCrlTimestamp(unsignedAttrs,
                                                     strUrl,
                                                     strUser,
                                                     strPassword,
                                                     crlInput,
                                                     tsaJksPath,
                                                     tsaJksPassword,
                                                     verifyTimeStamp);

            result = unsignedAttrs;
        }
        catch (TSPExecutionException ex)
        {
            // Timestamp failures from either step are rewrapped with the general timestamp code.
            throw new TSPExecutionException("Error en applyCadesX2", ex, TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("Error al aplicar el subformato, CAdES-X2", ex);
        }

        return result;
    }

    /**
     * Aplicacion del perfil CAdES-X1-like
     *
     * @param unsignedAttrs Atributos no firmados
     * @param certChain Coleccion de certificados
     * @param crl Coleccion de CRL
     * @return
     */
    private AttributeTable addCadesX1LAttributes(AttributeTable unsignedAttrs,
                                                 X509Certificate cert,
                                                 List<X509Certificate> certChain,
                                                 List crl,
                                                 byte[] signatureValue,
                                                 String strUrl,
                                                 String strUser,
                                                 String strPassword,
                                                 byte[] crlInput,
                                                 String tsaJksPath,
                                                 String tsaJksPassword,
                                                 boolean verifyTimeStamp,
                                                 boolean addReferenceValidationData)
        throws ESignFormatterException
    {
        // Combines XL and X1: C attributes, then certificate and revocation values, then the ESC
        // timestamp, which covers the signature, its timestamp and the refs but not the values.
        // This method declares only ESignFormatterException, so a TSA failure here is wrapped as
        // one and the fallback that reacts to TSPExecutionException does not apply to this
        // subformat.
        AttributeTable result = null;

        try
        {
            unsignedAttrs = addCadesCAttributes(unsignedAttrs,
                                                cert,
                                                certChain,
                                                crl,
                                                signatureValue,
                                                strUrl,
                                                strUser,
                                                strPassword,
                                                crlInput,
                                                tsaJksPath,
                                                tsaJksPassword,
                                                verifyTimeStamp,
                                                addReferenceValidationData);

            /* INICIO ES-XL */
            // Atributo AttributeCertValues
            unsignedAttrs = addCertificateValues(unsignedAttrs, cert, certChain);

            // Atributo AttributeRevocationValues
            unsignedAttrs = addRevocationValues(unsignedAttrs, crl);
            /* FIN ES-XL */
            /* INICIO ES-X1 */
            // Atributo ESCTimeStamp
            unsignedAttrs = addEscTimestamp(signatureValue,
                                            unsignedAttrs,
                                            strUrl,
                                            strUser,
                                            strPassword,
                                            crlInput,
                                            tsaJksPath,
                                            tsaJksPassword,
                                            verifyTimeStamp);

            result = unsignedAttrs;
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("Error al aplicar el subformato, CAdES-X1L", ex);
        }

        return result;
    }

    /**
     * Aplicacion del perfil CADES-X2-like
     *
     * @param unsignedAttrs
     * @param certChain
     * @param crl
     * @return
     */
    private AttributeTable addCadesX2LAttributes(AttributeTable unsignedAttrs,
                                                 X509Certificate cert,
                                                 List<X509Certificate> certChain,
                                                 List crl,
                                                 byte[] signatureValue,
                                                 String strUrl,
                                                 String strUser,
                                                 String strPassword,
                                                 byte[] crlInput,
                                                 String tsaJksPath,
                                                 String tsaJksPassword,
                                                 boolean verifyTimeStamp,
                                                 boolean addReferenceValidationData)
        throws ESignFormatterException
    {
        // Combines XL and X2: C attributes, values, then a timestamp over the certificate and
        // revocation refs. As in X1L, timestamp failures leave as ESignFormatterException.
        AttributeTable result = null;

        try
        {
            unsignedAttrs = addCadesCAttributes(unsignedAttrs,
                                                cert,
                                                certChain,
                                                crl,
                                                signatureValue,
                                                strUrl,
                                                strUser,
                                                strPassword,
                                                crlInput,
                                                tsaJksPath,
                                                tsaJksPassword,
                                                verifyTimeStamp,
                                                addReferenceValidationData);

            /* INICIO ES-XL */
            // Atributo AttributeCertValues
            unsignedAttrs = addCertificateValues(unsignedAttrs, cert, certChain);

            // Atributo AttributeRevocationValues
            unsignedAttrs = addRevocationValues(unsignedAttrs, crl);

            /* INICIO ES-X2 */
            // Sello sobre CompleteRevocationRefs and CompleteCertificateRefs
            unsignedAttrs = this.addCertCrlTimestamp(unsignedAttrs,
                                                     strUrl,
                                                     strUser,
                                                     strPassword,
                                                     crlInput,
                                                     tsaJksPath,
                                                     tsaJksPassword,
                                                     verifyTimeStamp);

            result = unsignedAttrs;
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("Error al aplicar el subformato, CAdES-X2L", ex);
        }

        return result;
    }

    /**
     * Construir una referencia para una entrada SigningCertificate
     *
     * @param cert Certificado para construir el objeto ESSCertID
     * @return ESSCertID con la referencia al certificado actual
     * @throws ESignFormatterException
     */
    protected ESSCertID buildCertificateReference(X509Certificate cert)
        throws ESignFormatterException
    {
        // Builds an ESSCertID for cert: the SHA-1 hash of its full DER encoding plus an
        // IssuerSerial made of the issuer name, as a directory GeneralName, and the serial number,
        // both read from the parsed certificate. It serves both signing-certificate version 1 and
        // the complete certificate refs.
        ESSCertID result = null;
        byte[] digest = null;

        IssuerSerial issuerSerial = null;

        try
        {
            // Digest del certificado
            byte[] buffer = cert.getEncoded();
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(buffer);
            digest = md.digest();

            // IssuerSerial
            X509CertificateStructure tbsCert = buildX509CertificateStructure(buffer);
            // The issuer is re-read from the parsed structure so its encoding is taken from the
            // certificate bytes.
            X509Name issuerName = X509Name.getInstance(tbsCert.getIssuer().toASN1Primitive());
            GeneralName genName = new GeneralName(issuerName);
            GeneralNames generalNames = new GeneralNames(genName);
            ASN1Integer serialNumber = tbsCert.getSerialNumber();

            issuerSerial = new IssuerSerial(generalNames, serialNumber);
            result = new ESSCertID(digest, issuerSerial);
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException(
                "[buildCertificateReference] Error construyendo referencia del certificado.",
                ex);
        }
        finally
        {
            digest = null;
            issuerSerial = null;
        }

        return result;
    }

    /**
     * Like the version 1 reference but hashed with messageDigestAlgorithm, whose OID is recorded
     * in the ESSCertIDv2. Errors here are only logged and null is returned instead of throwing.
     */
    protected ESSCertIDv2 buildCertificateV2Reference(X509Certificate cert)
    {
        ESSCertIDv2 result = null;
        byte[] digest = null;

        IssuerSerial issuerSerial = null;

        try
        {
            // Digest del certificado

            byte[] buffer = cert.getEncoded();
            MessageDigest md = MessageDigest.getInstance(this.messageDigestAlgorithm);
            md.update(buffer);
            digest = md.digest();

            // IssuerSerial
            X509CertificateStructure tbsCert = buildX509CertificateStructure(buffer);
            X509Name issuerName = X509Name.getInstance(tbsCert.getIssuer().toASN1Primitive());
            GeneralName genName = new GeneralName(issuerName);
            GeneralNames generalNames = new GeneralNames(genName);
            ASN1Integer serialNumber = tbsCert.getSerialNumber();
            issuerSerial = new IssuerSerial(generalNames, serialNumber);
            // The algorithm identifier is built from the OID alone, without a parameters field.
            AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(CryptoUtils.algorithmToOID(
                this.messageDigestAlgorithm));

            result = new ESSCertIDv2(algorithmIdentifier, digest, issuerSerial);
        }
        catch (Exception ex)
        {
            logger24.errorWithTrace("", ex);
        }
        finally
        {
            digest = null;
            issuerSerial = null;
        }

        return result;
    }

    /**
     * SigningCertificate/SigningCertificateV2 para estructuras SignerInfo
     *
     * @param references Referencias de los certificados. Minimo un certificado referenciado, el del firmante
     * @param policies Polices informacion sobre la politica
     * @return
     */
    private static SigningCertificate buildSigningCertificate(ESSCertID[] references,
                                                              PolicyInformation[] policies)
    {
        // Wraps the references as SEQUENCE { SEQUENCE OF ESSCertID } and parses that into a
        // SigningCertificate. Example: one reference gives SEQUENCE { SEQUENCE { ESSCertID } }. On
        // failure the error is logged and null is returned.
        SigningCertificate sgnCertif = null;
        ASN1EncodableVector data = null;

        try
        {
            data = new ASN1EncodableVector();
            ASN1EncodableVector subData = new ASN1EncodableVector();

            for (int i = 0; i < references.length; i++)
            {
                subData.add(references[i]);
            }

            // Certificado referenciado
            data.add(new DERSequence(subData));

            sgnCertif = SigningCertificate.getInstance(new DERSequence(data));
        }
        catch (Exception ex)
        {
            logger24.error("[buildSigningCertificate] Error construyendo secuencia de SigningCertificate.", ex);
        }
        finally
        {
            data = null;
        }

        return sgnCertif;
    }

    /**
     * Same layout as buildSigningCertificate, with ESSCertIDv2 entries parsed into a
     * SigningCertificateV2; failures are logged and return null.
     */
    private static SigningCertificateV2 buildSigningCertificateV2(ESSCertIDv2[] references,
                                                                  PolicyInformation[] policies)
    {
        SigningCertificateV2 sgnCertif = null;
        ASN1EncodableVector data = null;

        try
        {
            data = new ASN1EncodableVector();
            ASN1EncodableVector subData = new ASN1EncodableVector();

            for (int i = 0; i < references.length; i++)
            {
                subData.add(references[i]);
            }

            // Certificado referenciado
            data.add(new DERSequence(subData));

            sgnCertif = SigningCertificateV2.getInstance(new DERSequence(data));
        }
        catch (Exception ex)
        {
            logger24.error("[buildSigningCertificate] Error construyendo secuencia de SigningCertificate.", ex);
        }
        finally
        {
            data = null;
        }

        return sgnCertif;
    }

    /**
     * Construir objeto SignerAttribute
     *
     * @param claimedRoles
     * @param certifiedRoles
     * @return
     */
    private SignerAttribute buildSignerAttribute(String[] claimedRoles, AttributeCertificate certifiedRoles)
        throws Exception
    {
        // Builds a SignerAttribute from claimed roles when they are given, else from the certified
        // role attribute certificate, and throws when both are absent. Each claimed role string
        // becomes an Attribute with the fixed type held in claimed and one DERGeneralString value;
        // the attributes go in a [0]-tagged sequence, the claimed-attributes choice, inside an
        // outer sequence.
        SignerAttribute result = null;
        ASN1EncodableVector vector = null;

        try
        {
            if (claimedRoles != null)
            {
                vector = new ASN1EncodableVector();
                DERGeneralString genStr = null;
                Attribute att = null;
                DERSet dermd = null;
                ASN1Primitive attValue = null;
                // Every claimed role uses this same attribute type; example: two roles give two
                // attributes of this type, one per role string.
                String claimed = "1.1.1.1";

                for (int i = 0; i < claimedRoles.length; i++)
                {
                    // Construir el contenido
                    genStr = new DERGeneralString(claimedRoles[i]);
                    attValue = genStr.toASN1Primitive();
                    dermd = new DERSet(attValue);

                    // Construir atributo
                    att = new Attribute(new DERObjectIdentifier(claimed), dermd);
                    vector.add(att);
                }

                // Obtener SignerAttribute
                result = SignerAttribute.getInstance(new DERSequence(new DERTaggedObject(0, new DERSequence(vector))));
            }
            else if (certifiedRoles != null)
            {
                // Reached only when claimedRoles is null; an empty claimedRoles array still takes
                // the claimed branch and yields an empty claimed list.
                result = new SignerAttribute(certifiedRoles);
            }
            else
            {
                // Reached when neither roles source is available, which stops the BES attribute
                // build.
                throw new Exception(
                    "[buildSignerAttribute] Error, no se ha especificado claimedAttributes o CertifiedAttributes");
            }
        }
        finally
        {
            vector = null;
        }

        return result;
    }

    /**
     * Construir el atributo SignaturePolicyIdentifier sobre la lista de atributos.
     *
     * @param oldAttrList
     * @param signaturePolicyIdentifier
     * @param signaturePolicyHash
     * @return
     */
    public AttributeTable addEPESAttributes(AttributeTable oldAttrList,
                                            String signaturePolicyIdentifier,
                                            byte[] signaturePolicyHash,
                                            String digestAlgorithm,
                                            String[] spuriValues,
                                            String[] spuriIdentifiers)
        throws ESignFormatterException
    {
        // Appends a SignaturePolicyIdentifier attribute to oldAttrList, or to a new list when it
        // is null. Both signaturePolicyIdentifier and digestAlgorithm are turned into object
        // identifiers directly, so they must be dotted OID strings; the hash goes in as an octet
        // string. Qualifiers are included only when buildSigPolicyQualifiers returns non-null.
        AttributeTable result = null;
        ASN1EncodableVector vector = null;
        SignaturePolicyId attrSetValue = null;
        SigPolicyQualifiers sigPolicyQualifiers = null;

        try
        {
            // Calcular el otherSigPolicy
            OtherHashAlgAndValue other = new OtherHashAlgAndValue(new AlgorithmIdentifier(new DERObjectIdentifier(
                digestAlgorithm)), new DEROctetString(signaturePolicyHash));

            // On the EPES path both qualifier arrays are null, so the policy is written without
            // qualifiers.
            if ((sigPolicyQualifiers = buildSigPolicyQualifiers(spuriValues, spuriIdentifiers)) != null)// Con
                                                                                                        // Qualifiers
            {
                attrSetValue = new SignaturePolicyId(new ASN1ObjectIdentifier(signaturePolicyIdentifier), other,
                                                     sigPolicyQualifiers);
            }
            else  // Sin SigPolicyQualifiers
            {
                attrSetValue = new SignaturePolicyId(new ASN1ObjectIdentifier(signaturePolicyIdentifier),
                                                     other);
            }

            // Generacion atributo
            SignaturePolicyIdentifier policy = new SignaturePolicyIdentifier(attrSetValue);

            // The value set holds a single policy identifier.
            DERSet attrSet = new DERSet(policy);
            Attribute attr = new Attribute(PKCSObjectIdentifiers.id_aa_ets_sigPolicyId, attrSet);

            // Anadir atributo
            if (oldAttrList == null)     // Si no hay atributos se construye un vector
            {
                vector = new ASN1EncodableVector();
            }
            else
            {
                vector = oldAttrList.toASN1EncodableVector();
            }
            // Added to the end of the vector; the attribute table is then rebuilt from it.
            vector.add(attr);

            result = new AttributeTable(vector);
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("[addEPESAttributes] Error a\u00ef\u00bf\u00bdadiendo atributos EPES.", ex);
        }

        return result;
    }

    /**
     * Construir la secuencia de SigPolicyQualifiers con las definiciones especificadas.
     *
     * @param spuriValues
     * @param spuriIdentifiers
     * @return
     */
    private static SigPolicyQualifiers buildSigPolicyQualifiers(String[] spuriValues, String[] spuriIdentifiers)
        throws Exception
    {
        // Pairs spuriIdentifiers[i], as the qualifier OID, with spuriValues[i], as a
        // DERGeneralString. Returns null, meaning no qualifiers, when either array is null or
        // their lengths differ; two empty arrays give an empty SigPolicyQualifiers.
        SigPolicyQualifiers result = null;
        SigPolicyQualifierInfo[] qualifierInfo = null;

        if ((spuriValues != null) && (spuriIdentifiers != null) &&
            (spuriValues.length == spuriIdentifiers.length))
        {
            qualifierInfo = new SigPolicyQualifierInfo[spuriValues.length];
            for (int i = 0; i < spuriValues.length; i++)
            {
                // OID
                ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(spuriIdentifiers[i]);
                ASN1Encodable qualifier = new DERGeneralString(spuriValues[i]);

                // Definicion de Qualifiers
                qualifierInfo[i] = new SigPolicyQualifierInfo(oid, qualifier);
            }

            result = new SigPolicyQualifiers(qualifierInfo);
        }

        return result;
    }

    /**
     * Añadir CompleteRevocationRefs
     *
     * @param unsignedAttrs Atributos no firmados
     * @param crl Coleccion de CRL
     * @return
     */
    private AttributeTable addRevocationReferences(AttributeTable unsignedAttrs,
                                                   List crl)
        throws ESignFormatterException
    {
        // Builds CompleteRevocationRefs from crl: each X509CRL yields a CrlValidatedID and each
        // OCSPResp an OCSP identifier; other object types are ignored. CRL ids go under tag [0]
        // and OCSP ids under tag [1] of one entry. When neither kind is found the table is
        // returned unchanged, possibly null, so no revocation refs attribute appears and the later
        // ESC and refs timestamps cover only the certificate refs.
        AttributeTable result = null;
        ASN1EncodableVector crlIdsSet = null;
        ASN1EncodableVector ocspIdsSet = null;
        ASN1EncodableVector value = null;

        try
        {
            crlIdsSet = new ASN1EncodableVector();
            ocspIdsSet = new ASN1EncodableVector();

            Object obj = null;

            // A null crl fails here and becomes an ESignFormatterException.
            for (int i = 0; i < crl.size(); i++)
            {
                obj = crl.get(i);

                if (obj instanceof X509CRL)
                {
                    crlIdsSet.add(this.buildCrlValidatedId((X509CRL) obj));
                }
                else if (obj instanceof OCSPResp)
                {
                    ocspIdsSet.add(buildOcspResponsesId((OCSPResp) obj));
                }
            }

            value = new ASN1EncodableVector();
            // Example: one CRL and two OCSP responses give [0] with one id and [1] with two ids in
            // the same entry.
            if ((crlIdsSet.size() > 0) && (ocspIdsSet.size() > 0))
            {
                DERTaggedObject taggedCrl = new DERTaggedObject(0,
                                                                new DERSequence(
                    new DERSequence(crlIdsSet)));
                DERTaggedObject taggedOcsp = new DERTaggedObject(1,
                                                                 new DERSequence(
                    new DERSequence(ocspIdsSet)));

                value.add(taggedCrl);
                value.add(taggedOcsp);
            }
            else if (crlIdsSet.size() > 0)
            {
                // AddCRLValues
                DERTaggedObject taggedCrl = new DERTaggedObject(0,
                                                                new DERSequence(
                    new DERSequence(crlIdsSet)));
                value.add(taggedCrl);
            }
            else if (ocspIdsSet.size() > 0)
            {
                // AddOValues
                DERTaggedObject taggedOcsp = new DERTaggedObject(1,
                                                                 new DERSequence(
                    new DERSequence(ocspIdsSet)));
                value.add(taggedOcsp);
            }

            if (value.size() > 0)
            {
                DERSequence derSeq = new DERSequence(value);

                // The extra sequence makes the attribute value a list holding this single entry.
                DERSequence derRevocationRef = new DERSequence(derSeq);

                DERSet attrSet = new DERSet(derRevocationRef);

                Attribute attr = new Attribute(PKCSObjectIdentifiers.id_aa_ets_revocationRefs,
                                               attrSet);

                Hashtable hash = null;
                if (unsignedAttrs != null)
                {
                    hash = unsignedAttrs.toHashtable();
                }
                else
                {
                    hash = new Hashtable();
                }
                // Keyed by type, so a previous revocation refs attribute is replaced.
                hash.put(attr.getAttrType(), attr);

                unsignedAttrs = new AttributeTable(hash);
            }

            result = unsignedAttrs;
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("[addRevReferences] Error a\u00ef\u00bf\u00bdadiendo referencias de revocacion.", ex);
        }
        finally
        {
            crlIdsSet = null;
            ocspIdsSet = null;
            value = null;
        }

        return result;
    }

    /**
     * Secuencia CRLValidatedID para construir el atributo RefsOnlyAttr
     *
     * @param crl
     * @return
     */
    private DERSequence buildCrlValidatedId(X509CRL crl)
        throws ESignFormatterException
    {
        // Identifies a CRL by the SHA-256 hash of its DER encoding, followed by a sequence of its
        // issuer name and its thisUpdate time as UTCTime.
        DERSequence crlValidatedId = null;
        ASN1EncodableVector crlValidatedIdv = null;

        try
        {

            crlValidatedIdv = new ASN1EncodableVector();

            // OtherHashAlgAndValue
            String digestAlgorithmOID = "SHA-256";
            OtherHashAlgAndValue otherHashAlgAndValue = buildOtherHashAlgAndValue(digestAlgorithmOID,
                                                                                  crl.getEncoded());
            crlValidatedIdv.add(otherHashAlgAndValue);

            // Emisor y fecha de emision
            X500Principal derName = crl.getIssuerX500Principal();
            // The issuer is kept as the X.500 name's DER structure rather than as a string.
            ASN1Primitive issuerName = ASN1Primitive.fromByteArray(derName.getEncoded());
            Date thisUpdate = crl.getThisUpdate();
            DERUTCTime issuedTime = new DERUTCTime(thisUpdate);

            ASN1EncodableVector issuerSerial = new ASN1EncodableVector();
            issuerSerial.add(issuerName);
            issuerSerial.add(issuedTime);

            crlValidatedIdv.add(new DERSequence(issuerSerial));

            // Construir secuencia
            crlValidatedId = new DERSequence(crlValidatedIdv);
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("[buildCrlValidatedId] Error construyendo crlValidatedID", ex);
        }

        return crlValidatedId;
    }

    /**
     * Secuencia ResponseID para construir el atributo RefsOnlyAttr.
     *
     * @param ocsp
     * @return
     */
    private DERSequence buildOcspResponsesId(OCSPResp ocsp)
        throws ESignFormatterException
    {
        // Identifies an OCSP response by its responder ID and producedAt time from the basic
        // response data, followed by the SHA-256 hash of the full encoded OCSP response, not only
        // its basic part.
        DERSequence ocspResponsesIdSequence = null;
        ASN1Encodable[] tmpSequenceValueArray = null;
        ASN1Encodable[] responderValueArray = null;

        try
        {
            // BasicOCSPResponse
            BasicOCSPResponse bOCSPResp = buildBasicOCSPResponse(ocsp);

            tmpSequenceValueArray = new ASN1Encodable[2];
            responderValueArray = new ASN1Encodable[2];

            ResponseData responseData = bOCSPResp.getTbsResponseData();
            if (responseData == null)
            {
                // A basic response without response data cannot be referenced, so the refs build
                // stops.
                throw new ESignFormatterException("Error al construir la referencia ocsp.");
            }

            // ResponseID y Produced At
            responderValueArray[0] = responseData.getResponderID();
            responderValueArray[1] = responseData.getProducedAt();
            tmpSequenceValueArray[0] = new DERSequence(responderValueArray);

            // OtherHashAlgAndValue
            tmpSequenceValueArray[1] = buildOtherHashAlgAndValue("SHA-256", ocsp.getEncoded());

            // Construir secuencia
            ocspResponsesIdSequence = new DERSequence(tmpSequenceValueArray);
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("[buildOCSPResponsesID] Error construyendo OCSPResponsesID.", ex);
        }
        finally
        {
            tmpSequenceValueArray = null;
            responderValueArray = null;
        }

        return ocspResponsesIdSequence;
    }

    /**
     * Añadir CompleteCertificateRefs.
     *
     * @param unsignedAttrs Atributos no firmados
     * @param certChain Coleccion de certificados
     */
    private AttributeTable addCertificateReferences(
        AttributeTable unsignedAttrs,
        X509Certificate clientCerts,
        List<X509Certificate> certChain)
        throws ESignFormatterException
    {
        // Adds CompleteCertificateRefs: a SHA-1 ESSCertID for each chain certificate that is not
        // equal to the signing certificate. Example: a chain of signer, intermediate and root
        // yields two references. A null certChain fails in the loop and becomes an
        // ESignFormatterException.
        AttributeTable result = null;
        ASN1EncodableVector dataSet = null;
        X509Certificate cert = null;

        try
        {
            // Recuperar certificados
            dataSet = new ASN1EncodableVector();

            // Se excluye el certificado firmante
            for (int i = 0; i < certChain.size(); i++)
            {
                cert = certChain.get(i);
                // X509Certificate.equals compares encodings, so every copy of the signer in the
                // chain is excluded.
                if (!cert.equals(clientCerts))
                {
                    dataSet.add(this.buildCertificateReference(certChain.get(i)));
                }
                cert = null;
            }

            // Even when certChain holds only the signing certificate, the attribute is added with an
            // empty SEQUENCE. Revocation refs are handled differently and are skipped when empty.
            DERSequence derSeq = new DERSequence(dataSet);

            DERSet attrSet = new DERSet(derSeq);

            Attribute attr = new Attribute(PKCSObjectIdentifiers.id_aa_ets_certificateRefs, attrSet);

            Hashtable hash = null;

            if (unsignedAttrs != null)
            {
                hash = unsignedAttrs.toHashtable();
            }
            else
            {
                hash = new Hashtable();
            }
            // Keyed by type, so an existing certificate refs attribute is replaced.
            hash.put(attr.getAttrType(), attr);

            result = new AttributeTable(hash);
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("[addCertReferences] Error a\u00ef\u00bf\u00bdadiendo referencias del certificado.", ex);
        }
        finally
        {
            cert = null;
            dataSet = null;
        }

        return result;
    }

    /**
     * Añadir a los atributos no firmados los valores de los certificados.
     *
     * @param unsignedAttrs Atributos no firmados
     * @param certChain Coleccion de certificados
     */
    private AttributeTable addCertificateValues(AttributeTable unsignedAttrs,
                                                X509Certificate clientCerts,
                                                List<X509Certificate> certChain)
        throws ESignFormatterException
    {
        // Adds CertificateValues: the parsed DER structure of every chain certificate other than
        // the signing one, in chain order. Unlike the revocation values, the attribute is added
        // even when no certificates remain.
        AttributeTable result = null;
        ASN1EncodableVector dataSet = null;
        X509Certificate cert = null;

        try
        {
            // Recuperar certificados
            dataSet = new ASN1EncodableVector();

            // Se excluye el certificado firmante
            for (int i = 0; i < certChain.size(); i++)
            {
                cert = certChain.get(i);
                if (!cert.equals(clientCerts))
                {
                    // Certificates are embedded whole, so the attribute grows with the chain.
                    dataSet.add(buildX509CertificateStructure(cert.getEncoded()));
                }
                cert = null;
            }

            DERSequence derSeq = new DERSequence(dataSet);

            DERSet attrSet = new DERSet(derSeq);

            Attribute attr = new Attribute(PKCSObjectIdentifiers.id_aa_ets_certValues, attrSet);

            Hashtable hash = null;

            if (unsignedAttrs != null)
            {
                hash = unsignedAttrs.toHashtable();
            }
            else
            {
                hash = new Hashtable();
            }
            hash.put(attr.getAttrType(), attr);

            result = new AttributeTable(hash);
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("[addCertificateValues] Error a\u00ef\u00bf\u00bdadiendo valores de los certificados.",
                                              ex);
        }
        finally
        {
            cert = null;
            dataSet = null;
        }
        return result;
    }

    /**
     * Añadir a los atributos no firmados los valores de revocacion
     *
     * @param unsignedAttrs Atributos no firmados
     * @param crl Coleccion de CRL
     */
    private static AttributeTable addRevocationValues(AttributeTable unsignedAttrs,
                                                      List crl)
        throws ESignFormatterException
    {
        // Adds RevocationValues: CRLs become CertificateList structures under [0], and OCSP
        // responses their BasicOCSPResponse under [1]; any other element type is skipped. With
        // neither present the table is returned unchanged. A null crl list fails the loop and
        // becomes an ESignFormatterException.
        AttributeTable result = null;
        ASN1EncodableVector crlSet = null;
        ASN1EncodableVector ocspSet = null;
        ASN1EncodableVector value = null;

        try

        {
            crlSet = new ASN1EncodableVector();
            ocspSet = new ASN1EncodableVector();

            Object obj = null;

            for (int i = 0; i < crl.size(); i++)
            {
                obj = crl.get(i);

                if (obj instanceof X509CRL)
                {
                    crlSet.add(buildCertificateList((X509CRL) obj));
                }
                else if (obj instanceof OCSPResp)
                {
                    // Only the basic response is embedded, not the outer OCSP response wrapper.
                    ocspSet.add(buildBasicOCSPResponse((OCSPResp) obj));
                }
            }

            // Crear los dos DERTaggedObject y anadir al value
            value = new ASN1EncodableVector();

            if ((crlSet.size() > 0) && (ocspSet.size() > 0))
            {
                DERTaggedObject taggedCrl = new DERTaggedObject(0, new DERSequence(crlSet));
                DERTaggedObject taggedOcsp = new DERTaggedObject(1, new DERSequence(ocspSet));

                value.add(taggedCrl);
                value.add(taggedOcsp);
            }
            else if (crlSet.size() > 0)
            {
                DERTaggedObject taggedCrl = new DERTaggedObject(0, new DERSequence(crlSet));
                value.add(taggedCrl);
            }
            else if (ocspSet.size() > 0)
            {
                DERTaggedObject taggedOcsp = new DERTaggedObject(1, new DERSequence(ocspSet));
                value.add(taggedOcsp);
            }

            // Nothing is added when no CRL or OCSP entry was found.
            if (value.size() > 0)
            {
                DERSequence derSeq = new DERSequence(value);

                DERSet attrSet = new DERSet(derSeq);

                Attribute attr = new Attribute(PKCSObjectIdentifiers.id_aa_ets_revocationValues, attrSet);

                Hashtable hash = null;

                if (unsignedAttrs != null)
                {
                    hash = unsignedAttrs.toHashtable();
                }
                else
                {
                    hash = new Hashtable();
                }
                hash.put(attr.getAttrType(), attr);

                unsignedAttrs = new AttributeTable(hash);
            }
            result = unsignedAttrs;
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("[addRevocationValues] Error construyendo valores de revocacion.", ex);
        }
        finally
        {
            crlSet = null;
            ocspSet = null;
            value = null;
        }

        return result;
    }

    /**
     * Contruir objeto OtherHashAlgAndValue para la secuencia crlIdentifier y ocspIdentifier
     *
     * @param digestAlgorithmOID Algoritmo para construir digest
     * @param data Datos para construir el digest
     * @return
     */
    private static OtherHashAlgAndValue buildOtherHashAlgAndValue(String digestAlgorithmOID,
                                                                  byte[] data)
        throws ESignFormatterException
    {
        // Hashes data with the named algorithm and pairs the digest with that algorithm's OID,
        // without parameters. The digest runs outside the try, so its failures reach the caller
        // without the wrapping message below.
        OtherHashAlgAndValue result = null;

        // Generar digest
        byte[] digest = CryptoUtils.digest(data, digestAlgorithmOID);

        try
        {
            result =
                new OtherHashAlgAndValue(new AlgorithmIdentifier(CryptoUtils.algorithmToOID(digestAlgorithmOID)),
                                         new DEROctetString(digest));
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("[buildOhterHashAlgAndValue] Error construyendo OhterHashAlgAndValue",
                                              ex);
        }

        return result;
    }

    /**
     * Construir objeto X509CertificateStructure
     *
     * @param encoded Contenido encoded del certificado
     * @return
     */
    private static X509CertificateStructure buildX509CertificateStructure(byte[] encoded)
        throws ESignFormatterException
    {
        // Parses DER certificate bytes; the first object read must be a SEQUENCE, otherwise the
        // cast fails and an ESignFormatterException results. Bytes after that first object are not
        // read.
        X509CertificateStructure result = null;
        ASN1InputStream asnInputStream = null;

        try
        {
            asnInputStream = new ASN1InputStream(encoded);

            ASN1Sequence x509cert = (ASN1Sequence) asnInputStream.readObject();

            result = new X509CertificateStructure(x509cert);
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("Error al generar el objeto X509CertificateStructure", ex);
        }
        finally
        {
            if (asnInputStream != null)
            {
                try
                {
                    asnInputStream.close();
                }
                catch (IOException ioe)
                {
                    logger24.errorWithTrace("[buildX509CertificateStructure] Error cerrando manejador.", ioe);
                }
            }
            asnInputStream = null;
        }
        return result;
    }

    /**
     * buildCertificateList
     *
     * @param crl CRL a incluir en la estructura CertificateStructure
     * @return CertificateList
     */
    public static CertificateList buildCertificateList(X509CRL crl)
        throws ESignFormatterException
    {
        // Re-parses the CRL's encoding so it can be embedded as an ASN.1 CertificateList in the
        // revocation values.
        CertificateList result = null;

        try
        {
            ASN1Primitive asn1Primitive = DERToolbox.getASN1Primitive(crl.getEncoded());
            result = new CertificateList((ASN1Sequence) asn1Primitive);
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("Error al generar el CertificateList", ex);
        }

        return result;
    }

    /**
     * buildBasicOCSPResponse
     *
     * @param ocsp
     * @return
     */
    public static BasicOCSPResponse buildBasicOCSPResponse(OCSPResp ocsp)
        throws ESignFormatterException
    {
        // Extracts the basic response from an OCSP response; a response object that is absent or
        // not a BasicOCSPResp fails and is reported as ESignFormatterException.
        BasicOCSPResponse result = null;

        try
        {
            ASN1Primitive asn1Primitive = DERToolbox.getASN1Primitive(
                ((BasicOCSPResp) ocsp.getResponseObject()).getEncoded());
            result = BasicOCSPResponse.getInstance(asn1Primitive);
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("[buildBasicOCSPResponse] Error al generar BasicOCSPResponse", ex);
        }

        return result;
    }

    /**
     * Timestap sobre CAdES-C
     */
    private AttributeTable addEscTimestamp(byte[] signatureValue,
                                           AttributeTable unsignedAttrs,
                                           String strUrl,
                                           String strUser,
                                           String strPassword,
                                           byte[] crlInput,
                                           String tsaJksPath,
                                           String tsaJksPassword,
                                           boolean verifyTimeStamp)
        throws ESignFormatterException, TSPExecutionException
    {
        // Requests the ESC timestamp over the hash of the concatenation described below, using
        // TSPGenerator's default algorithm, without saving the token or gathering revocation data.
        // The signature timestamp and certificate refs attributes must already be present: a
        // missing one makes the lookup yield null and the call fails as an
        // ESignFormatterException, as when no TSA URL was given and so no signature timestamp
        // exists.
        AttributeTable result = null;
        ByteArrayOutputStream baos = null;

        try
        {
            // Encapsular
            baos = new ByteArrayOutputStream();
            // The ESC timestamp input is the concatenation signatureValue ||
            // DER(signatureTimeStampToken attribute) || DER(CompleteCertificateRefs attribute) ||
            // DER(CompleteRevocationRefs attribute, when present). Each attribute is encoded whole, with its
            // type OID and value set.
            baos.write(signatureValue);

            // Anadir signatureTimeStampToken
            byte[] signatureTimeStampToken = unsignedAttrs.get(
                PKCSObjectIdentifiers.id_aa_signatureTimeStampToken).getEncoded();
            // Each attribute is encoded whole, with type and value set, not only the token.
            baos.write(signatureTimeStampToken);

            // Anadir CompleteCertificateRefs
            byte[] certificateRefs = unsignedAttrs.get(PKCSObjectIdentifiers.id_aa_ets_certificateRefs).
                getEncoded();
            baos.write(certificateRefs);

            // Anadir CompleteRevocationRefs
            if (unsignedAttrs.get(PKCSObjectIdentifiers.id_aa_ets_revocationRefs) != null)
            {
                // Revocation refs are optional because addRevocationReferences adds nothing for an
                // empty revocation list.
                byte[] revocationRefs = unsignedAttrs.get(PKCSObjectIdentifiers.id_aa_ets_revocationRefs).
                    getEncoded();
                baos.write(revocationRefs);
            }

            // Obtener el sellado de tiempo
            byte[] timeStampToken = baos.toByteArray();
            // The buffer is closed and cleared so the finally block has nothing left to close.
            baos.close();
            baos = null;

            timeStampToken = requestTimestamp(timeStampToken,
                                              TSPGenerator.defaultTimeStampDigestAlgorithm,
                                              true,
                                              strUrl,
                                              strUser,
                                              strPassword,
                                              crlInput,
                                              tsaJksPath,
                                              tsaJksPassword,
                                              verifyTimeStamp,
                                              false,
                                              null,
                                              null,
                                              false);

            // Anadir el atributo ESCTimestamp
            Hashtable hash = null;
            if (unsignedAttrs != null)
            {
                hash = unsignedAttrs.toHashtable();
            }
            else
            {
                hash = new Hashtable();
            }

            // The returned token replaces the concatenated input in timeStampToken and is parsed
            // for embedding.
            ASN1Primitive tstToken = DERToolbox.getASN1Primitive(timeStampToken);
            DERSet attrSet = new DERSet(tstToken);
            Attribute attribute = new Attribute(PKCSObjectIdentifiers.id_aa_ets_escTimeStamp, attrSet);
            hash.put(attribute.getAttrType(), attribute);

            // Keyed by type, so a previous ESC timestamp attribute is replaced.
            result = new AttributeTable(hash);
        }
        catch (TSPExecutionException ex)
        {
            throw new TSPExecutionException("Error en addCadesCTimeStampData", ex,
                                            TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("Error al aplicar timestamp sobre CAdES-C (CAdES-X1)", ex);
        }
        finally
        {
            if (baos != null)
            {
                try
                {
                    baos.close();
                }
                catch (IOException e) {}
                baos = null;
            }
        }
        return result;
    }

    /**
     * Anadir sello de tiempo sobre CompleteCertificateRefs y CompleteRevocationRefs
     *
     * @param unsignedAttrs Atributos no firmados
     * @return
     */
    private AttributeTable addCertCrlTimestamp(AttributeTable unsignedAttrs,
                                               String strUrl,
                                               String strUser,
                                               String strPassword,
                                               byte[] crlInput,
                                               String tsaJksPath,
                                               String tsaJksPassword,
                                               boolean verifyTimeStamp)
        throws ESignFormatterException, TSPExecutionException
    {
        // Adds a certCRLTimestamp attribute whose token covers the hash of the encoded refs
        // described below, with the same TSA settings and without saving the token.
        AttributeTable result = null;
        ByteArrayOutputStream baos = null;

        try
        {
            baos = new ByteArrayOutputStream();

            // Anadir CompleteCertificateRefs
            byte[] certificateRefs = unsignedAttrs.get(PKCSObjectIdentifiers.id_aa_ets_certificateRefs).
                getEncoded();
            // The timestamp input here is DER(CompleteCertificateRefs attribute) ||
            // DER(CompleteRevocationRefs attribute), the latter only when present.
            // CompleteCertificateRefs must exist, or the lookup fails.
            baos.write(certificateRefs);

            // Anadir CompleteRevocationRefs
            if (unsignedAttrs.get(PKCSObjectIdentifiers.id_aa_ets_revocationRefs) != null)
            {
                byte[] revocationRefs = unsignedAttrs.get(PKCSObjectIdentifiers.id_aa_ets_revocationRefs).
                    getEncoded();
                // Included only when present, mirroring the optional revocation refs in the ESC
                // timestamp.
                baos.write(revocationRefs);
            }

            // Obtener el sellado de tiempo
            byte[] timeStampToken = baos.toByteArray();
            baos.close();
            baos = null;

            timeStampToken = requestTimestamp(timeStampToken,
                                              TSPGenerator.defaultTimeStampDigestAlgorithm,
                                              true,
                                              strUrl,
                                              strUser,
                                              strPassword,
                                              crlInput,
                                              tsaJksPath,
                                              tsaJksPassword,
                                              verifyTimeStamp,
                                              false,
                                              null,
                                              null,
                                              false);

            // Anadir el atributo
            Hashtable hash = null;
            if (unsignedAttrs != null)
            {
                hash = unsignedAttrs.toHashtable();
            }
            else
            {
                hash = new Hashtable();
            }

            ASN1Primitive tstToken = DERToolbox.getASN1Primitive(timeStampToken);
            DERSet derSet = new DERSet(tstToken);

            // Keyed by type in the Hashtable below, so a previous refs timestamp attribute is
            // replaced.
            Attribute attr = new Attribute(PKCSObjectIdentifiers.id_aa_ets_certCRLTimestamp, derSet);
            hash.put(attr.getAttrType(), attr);

            result = new AttributeTable(hash);
        }
        catch (TSPExecutionException ex)
        {
            throw new TSPExecutionException("Error en addCompleteRefsTimeStampData", ex,
                                            TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("Error al generar timestamp de las referencias (CAdES-X2)",
                                              ex);
        }
        finally
        {
            if (baos != null)
            {
                try
                {
                    baos.close();
                }
                catch (IOException e) {}

                baos = null;
            }
        }

        return result;
    }

    /**
     * Recuperar el hash de los atributos firmados
     *
     * @param key
     * @return
     * @throws ESignFormatterException
     */
    @Override
    public byte[] getHashSignedInfo(Key key)
        throws ESignFormatterException
    {
        // The bytes returned are the DER-encoded set of signed attributes, not a digest computed
        // here.
        return this.computeHashSignedInfo(key);
    }

    /**
     * Construir SignedInfo de CAdES y calcular hash
     *
     * @param key
     * @return
     * @throws ESignFormatterException
     */
    private byte[] computeHashSignedInfo(Key key)
        throws ESignFormatterException
    {
        // First half of external signing. It builds the signed attributes, assembles a SignedData
        // whose new signer holds a placeholder signature value from the key, stores it in data,
        // and returns the DER encoding of the signed attribute SET. setExternalSignature later
        // finds that signer and puts the real value in. Each call appends another digest
        // algorithm, signer and certificate to the shared lists, so one instance should build one
        // new signer.
        byte[] result = null;
        byte[] signatureValue = null;
        ContentInfo sig = null;
        ASN1ObjectIdentifier contentTypeIdentifier = null;
        SignedData sd = null;
        SignerInfo signer = null;
        ByteArrayOutputStream content = null;
        Object elementInfo = null;
        AttributeTable attributeTable = null;
        ASN1EncodableVector signedAttributes = null;
        DERSet certificateSet = null;
        DERSet crlSet = null;
        X509CertificateStructure enc = null;

        try
        {
            // Generar signatureValue para formar el atributo signedAttributes
            signatureValue = CryptoUtils.getEmptySignatureHashBytes(key);

            // Generar la listaDeAtributosaFirmar sobre firma
            attributeTable = buildSignedAttributesProfile(this.signObj.getSignatureSubformatBase(),
                                                          null,
                                                          contentDigest,
                                                          TSPGenerator.defaultTimeStampDigestAlgorithm,
                                                          this.signObj.signingCertificate,
                                                          this.signObj.isApplyCertificateV2(),
                                                          this.signObj.isAddSigningTime(),
                                                          this.signObj.getSigningTime(),
                                                          this.hasSignerRoles,
                                                          this.signObj.getSignatureRoleClaimedRoles(),
                                                          this.signerRoleCertificate,
                                                          this.signObj.isApplyContentTimeStamp(),
                                                          this.signObj.getSignaturePolicyIdentifier(),
                                                          ((this.signObj.getCommitmentInfo() != null) &&
                                                           (this.signObj.getCommitmentInfo().length >
                                                            0)),
                                                          ((this.signObj.getCommitmentInfo() != null) &&
                                                           (this.signObj.getCommitmentInfo().length > 0)) ?
                                                          (CCommitmentTypeIndicationDefinition) this.signObj.getCommitmentInfo()[0] : null,
                                                          this.signObj.getContentTimeStampTsaAuthority(),
                                                          this.signObj.getContentTimeStampTimestampUser(),
                                                          this.signObj.getContentTimeStampTimestampPassword(),
                                                          this.signObj.getContentTimeStampTimestampCertIn(),
                                                          this.signObj.getContentTimeStampTimestampJksPath(),
                                                          this.signObj.getContentTimeStampTimestampJksPassword(),
                                                          this.signObj.isVerifyTimeStamp());

            // Attributes are converted from the Hashtable one by one into a vector for the set.
            signedAttributes = new ASN1EncodableVector();
            Hashtable hash = attributeTable.toHashtable();
            Iterator ite = hash.values().iterator();

            while (ite.hasNext())
            {
                signedAttributes.add(Attribute.getInstance(ite.next()));
            }

            // DERSet sorts its members by encoding, so the Hashtable's iteration order does not
            // change the bytes returned.
            DERSet signedAttrSet = new DERSet(signedAttributes);
            // Stored before buildSignerInfo, which embeds this field as the signer's signed
            // attributes; the set encoded at the end is the same object, so the bytes returned
            // match what the signer info carries.
            this.signedAttributeSet = signedAttrSet;

            // Generar la informacion de la firma
            if (this.digestAlgorithmList == null)
            {
                // Created here when no existing signature was recovered; recovered lists are
                // extended instead.
                this.digestAlgorithmList = new ASN1EncodableVector();
            }

            // signatureValue is the placeholder here; applySubformats later locates this signer by
            // signing-time order or with findEmptySignerIndex and replaces the value.
            signer = this.buildSignerInfo(signatureValue,
                                          CryptoUtils.algorithmToOID(this.messageDigestAlgorithm),
                                          this.signObj.signingCertificate);

            contentTypeIdentifier = new ASN1ObjectIdentifier(CMSSignedDataGenerator.DATA);

            /* Para calculo digest */
            elementInfo = makeAlgId(CryptoUtils.algorithmToOID(this.messageDigestAlgorithm), null);
            // The digest algorithm identifier gets explicit NULL parameters from makeAlgId.
            digestAlgorithmList.add((AlgorithmIdentifier) elementInfo);

            if (signerInfoList == null)
            {
                signerInfoList = new ASN1EncodableVector();
            }
            signerInfoList.add(signer);

            if (certificateList == null)
            {
                certificateList = new ASN1EncodableVector();
            }
            // Only the signing certificate is added, appended after any certificates recovered
            // from a co-signed structure.
            enc = new X509CertificateStructure((ASN1Sequence) readAsn1Primitive(this.signObj.signingCertificate.
                getEncoded()));
            certificateList.add(enc);

            certificateSet = new DERSet(certificateList);

            // CRLs appear only when recovered from an existing SignedData; no new revocation data
            // is added on this path.
            if (crlList != null)
            {
                crlSet = new DERSet(crlList);
            }

            // Content is serialised only for attached signatures; it is embedded when both the
            // detached field and the ESign object's getDettached are false, so a data object that
            // forced detached mode also leaves it out.
            if ((!this.detached) && (signedContent != null))
            {
                content = new ByteArrayOutputStream();
                signedContent.write(content);
            }

            // Si la firma no es detached contiene la informacion
            BERConstructedOctetString octs = null;
            if ((!this.signObj.getDettached()) && (content != null))
            {
                octs = new BERConstructedOctetString(content.toByteArray());
            }

            // With octs null the ContentInfo carries no content, which is the detached form.
            ContentInfo cont = new ContentInfo(contentTypeIdentifier, octs);

            // Crear el signedValue
            sd = new SignedData(new DERSet(digestAlgorithmList), cont, certificateSet,
                                crlSet, new DERSet(signerInfoList));

            // Wrapped as a signedData ContentInfo and combined with signedContent into data, the
            // placeholder structure that applySubformats later edits.
            sig = new ContentInfo(PKCSObjectIdentifiers.signedData, sd);

            // Generar CMSSignedData al completo
            this.data = new CMSSignedData(signedContent, sig);

            // Recuperar el hash del signedInfo
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DEROutputStream deros = new DEROutputStream(bos);
            // This is the DER SET encoding of the signed attributes, which CMS defines as the
            // input of the signature when signed attributes are present.
            deros.writeObject(signedAttrSet);
            result = bos.toByteArray();
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("Error recuperando hash del Signed Info: " + ex.getMessage(), ex);
        }

        return result;
    }

    /**
     * Incluir el valor de la firma (previamente generada con el hash de la firma) sobre el objeto de firma.
     *
     * @param signature Valor de la firma
     * @throws ESignFormatterException
     */
    @Override
    public void setExternalSignature(byte[] signature)
        throws ESignFormatterException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Incluir el valor de la firma (previamente generada con el hash de la firma) sobre el objeto de firma.
     *
     * @param signature Valor de la firma.
     * @param profile Formato de atributos no firmados.
     * @param bContentTimeStamp Definir si habrá sellado de tiempo sobre el firmado.
     * @param tsaUrl Url del servicio de sellado de tiempo.
     * @param tsaUser Usuario para acceder al servicio de sellado.
     * @param tsaPassword Password para acceder al servicio de sellado.
     * @throws com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException
     */
    @Override
    public void setExternalSignature(byte[] signature,
                                     String profile,
                                     boolean bContentTimeStamp,
                                     String tsaUrl,
                                     String tsaUser,
                                     String tsaPassword)
        throws ESignFormatterException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Inyeccion firma EXTERNA
     *
     * @param signature
     * @param profile
     * @param bContentTimeStamp
     * @param tsaUrl
     * @param tsaUser
     * @param tsaPassword
     * @param crlInput
     * @param tsaJksPath
     * @param tsaJksPassword
     * @throws ESignFormatterException
     */
    @Override
    @Deprecated
    public void setExternalSignature(byte[] signature,
                                     String profile,
                                     boolean bContentTimeStamp,
                                     String tsaUrl,
                                     String tsaUser,
                                     String tsaPassword,
                                     byte[] crlInput,
                                     String tsaJksPath,
                                     String tsaJksPassword)
        throws ESignFormatterException
    {
        // External-signing path that rebuilds the SignedData itself. crlInput must hold the
        // encoded signing certificate: it is parsed to identify the signer, to add its certificate
        // and as cert for the unsigned attributes, and is also passed on as the TSA client
        // certificate. Content is always encapsulated here, and the unsigned attributes go to the
        // last signer without timestamp verification.
        ContentInfo sig = null;
        ASN1ObjectIdentifier contentTypeIdentifier = null;
        SignedData sd = null;
        SignerInfo signer = null;
        Object elementInfo = null;
        DERSet certificateSet = null;
        BERConstructedOctetString octs = null;
        ByteArrayOutputStream content = null;
        List certList = null;

        try
        {
            signer = this.buildSignerInfo(signature, CryptoUtils.algorithmToOID(this.messageDigestAlgorithm),
                                          ClientCertificate.generateCertificate(new ByteArrayInputStream(crlInput)));

            contentTypeIdentifier = new ASN1ObjectIdentifier(CMSSignedDataGenerator.DATA);

            // Para calculo digest
            elementInfo = makeAlgId(CryptoUtils.algorithmToOID(this.signatureDigestAlgorithm), null);
            // digestAlgorithmList must already exist, filled by recoverDataFromSignedData or
            // computeHashSignedInfo, since it is appended to directly; two identifiers are added,
            // for signatureDigestAlgorithm and for messageDigestAlgorithm.
            this.digestAlgorithmList.add((AlgorithmIdentifier) elementInfo);

            if (this.signerInfoList == null)
            {
                this.signerInfoList = new ASN1EncodableVector();
            }

            // Para calculo digest
            elementInfo = makeAlgId(CryptoUtils.algorithmToOID(this.messageDigestAlgorithm), null);
            this.digestAlgorithmList.add((AlgorithmIdentifier) elementInfo);
            this.signerInfoList.add(signer);

            if (this.certificateList == null)
            {
                this.certificateList = new ASN1EncodableVector();
            }
            this.certificateList.add(
                new X509CertificateStructure(
                    (ASN1Sequence) readAsn1Primitive(ClientCertificate.generateCertificate(
                new ByteArrayInputStream(crlInput)).getEncoded())));

            certificateSet = new DERSet(this.certificateList);

            content = new ByteArrayOutputStream();
            // signedContent must be non-null here; detached input without content cannot use this
            // path.
            signedContent.write(content);

            octs = new BERConstructedOctetString(content.toByteArray());

            ContentInfo cont = new ContentInfo(contentTypeIdentifier, octs);

            // Crear el signedValue
            sd = new SignedData(new DERSet(digestAlgorithmList), cont, certificateSet, null,
                                new DERSet(signerInfoList));

            // The new structure has no CRL set, whatever crlList holds.
            sig = new ContentInfo(PKCSObjectIdentifiers.signedData, sd);

            // Generar CMSSignedData al completo
            this.data = new CMSSignedData(signedContent, sig);

            // Anadir atributos no firmados, signatureTimeStamp .
            certList = Arrays.asList(this.certs);

            // This call resolves to the overload taking numSigner, with -1 selecting the last
            // signer; a null crls becomes an empty list.
            this.data = applyUnSignedAttributes(profile,
                                                this.data,
                                                ClientCertificate.generateCertificate(new ByteArrayInputStream(crlInput)),
                                                certList,
                                                (this.crls != null) ? this.crls : new ArrayList(),
                                                tsaUrl,
                                                tsaUser,
                                                tsaPassword,
                                                crlInput,
                                                null,
                                                null,
                                                false,
                                                -1);
        }
        catch (Exception ex)
        {
            logger24.error("[CMSFormatter] Error aplicando firma externa", ex);
            throw new ESignFormatterException("[CMSFormatter] Error aplicando firma externa", ex);
        }
        finally
        {
            contentTypeIdentifier = null;
            sd = null;
            signer = null;
            elementInfo = null;
            certificateSet = null;
            octs = null;
            content = null;
            certList = null;
        }
    }

    /**
     * Aplicar la firma externa sobre el objeto de firma
     *
     * @param signatureValue Valor de la firma para aplicar sobre el objeto.
     * @param profile Subformato de firma
     * @param bContentTimeStamp
     * @param tsaUrl
     * @param tsaUser
     * @param tsaPassword
     * @param crlInput
     * @param tsaJksPath
     * @param tsaJksPassword
     * @param verifyTimeStamp
     * @throws ESignFormatterException
     */
    @Override
    @Deprecated
    public void setExternalSignature(byte[] signatureValue,
                                     String profile,
                                     boolean bContentTimeStamp,
                                     String tsaUrl,
                                     String tsaUser,
                                     String tsaPassword,
                                     byte[] crlInput,
                                     String tsaJksPath,
                                     String tsaJksPassword,
                                     boolean verifyTimeStamp)
        throws ESignFormatterException
    {
        // cert, certChain and crl are null here, so only ES and ES-T can complete. Profiles from ES-C
        // upward need certChain to be non-null.
        this.applySubformats(signatureValue,
                             this.signatureDigestAlgorithm,
                             profile,
                             tsaUrl,
                             tsaUser,
                             tsaPassword,
                             crlInput,
                             tsaJksPath,
                             tsaJksPassword,
                             verifyTimeStamp,
                             null,
                             null,
                             null,
                             -1,
                             ESign.forceAddSignatureTimeStampValidationData);
    }

    /**
     * Aplicar la firma externa sobre el objeto de firma
     *
     * @param signatureValue Valor de la firma para aplicar sobre el objeto.
     * @param signatureAlgorithm Algoritmo de firma
     * @param profile Subformato de firma
     * @param signingTimeAvailable
     * @param tsaUrl
     * @param tsaUser
     * @param tsaPassword
     * @param crlInput
     * @param tsaJksPath
     * @param tsaJksPassword
     * @param cert
     * @param certChain
     * @param crl
     * @param numSigner
     * @throws ESignFormatterException
     */
    @Override
    public void setExternalSignature(byte[] signatureValue,
                                     String signatureAlgorithm,
                                     String profile,
                                     boolean signingTimeAvailable,
                                     String tsaUrl,
                                     String tsaUser,
                                     String tsaPassword,
                                     byte[] crlInput,
                                     String tsaJksPath,
                                     String tsaJksPassword,
                                     X509Certificate cert,
                                     List certChain,
                                     List crl,
                                     int numSigner)
        throws ESignFormatterException
    {
        // Two-step completion without timestamp verification; whether revocation validation data
        // is gathered follows the static ESign.forceAddSignatureTimeStampValidationData setting.
        this.applySubformats(signatureValue,
                             signatureAlgorithm,
                             profile,
                             tsaUrl,
                             tsaUser,
                             tsaPassword,
                             crlInput,
                             tsaJksPath,
                             tsaJksPassword,
                             false,
                             cert,
                             certChain,
                             crl,
                             numSigner,
                             ESign.forceAddSignatureTimeStampValidationData);
    }

    /**
     * Aplicar la firma externa sobre el objeto de firma
     *
     * @param signatureValue Valor de la firma para aplicar sobre el objeto.
     * @param signatureAlgorithm Algoritmo de firma
     * @param profile Subformato de firma
     * @param signingTimeAvailable
     * @param tsaUrl
     * @param tsaUser
     * @param tsaPassword
     * @param crlInput
     * @param tsaJksPath
     * @param tsaJksPassword
     * @param verifyTimeStamp
     * @param cert
     * @param certChain
     * @param crl
     * @param numSigner
     * @throws ESignFormatterException
     */
    @Override
    public void setExternalSignature(byte[] signatureValue,
                                     String signatureAlgorithm,
                                     String profile,
                                     boolean signingTimeAvailable,
                                     String tsaUrl,
                                     String tsaUser,
                                     String tsaPassword,
                                     byte[] crlInput,
                                     String tsaJksPath,
                                     String tsaJksPassword,
                                     boolean verifyTimeStamp,
                                     X509Certificate cert,
                                     List certChain,
                                     List crl,
                                     int numSigner)
        throws ESignFormatterException
    {
        // As the previous overload, but the caller decides whether TSA tokens are verified.
        this.applySubformats(signatureValue,
                             signatureAlgorithm,
                             profile,
                             tsaUrl,
                             tsaUser,
                             tsaPassword,
                             crlInput,
                             tsaJksPath,
                             tsaJksPassword,
                             verifyTimeStamp,
                             cert,
                             certChain,
                             crl,
                             numSigner,
                             ESign.forceAddSignatureTimeStampValidationData);
    }

    /**
     * The fullest overload: every option, including whether timestamp status data is collected,
     * comes from the caller rather than static settings.
     */
    @Override
    public void setExternalSignature(byte[] signatureValue,
                                     String signatureAlgorithm,
                                     String profile,
                                     boolean signingTimeAvailable,
                                     String tsaUrl,
                                     String tsaUser,
                                     String tsaPassword,
                                     byte[] crlInput,
                                     String tsaJksPath,
                                     String tsaJksPassword,
                                     boolean verifyTimeStamp,
                                     X509Certificate cert,
                                     List certChain,
                                     List crl,
                                     int numSigner,
                                     boolean addRevocationValidationData)
        throws ESignFormatterException
    {
        this.applySubformats(signatureValue,
                             signatureAlgorithm,
                             profile,
                             tsaUrl,
                             tsaUser,
                             tsaPassword,
                             crlInput,
                             tsaJksPath,
                             tsaJksPassword,
                             verifyTimeStamp,
                             cert,
                             certChain,
                             crl,
                             numSigner,
                             addRevocationValidationData);
    }

    /**
     * Aplicar la firma externa y los subformatos sobre el firmante correspondiente
     *
     * @param signatureValue Firma.
     * @param signatureAlgorithm Algoritmo de firma del que se deriva el de hash
     * @throws ESignFormatterException
     */
    private void applySubformats(byte[] signatureValue,
                                 String signatureAlgorithm,
                                 String subformat,
                                 String url,
                                 String tsaUser,
                                 String tsaPassword,
                                 byte[] crlInput,
                                 String tsaJksPath,
                                 String tsaJksPassword,
                                 boolean verifyTimeStamp,
                                 X509Certificate cert,
                                 List certChain,
                                 List crl,
                                 int numSigner,
                                 boolean addRevocationValidationData)
        throws ESignFormatterException
    {
        // Second half of external signing. It derives messageDigestAlgorithm from the signature
        // algorithm, takes the signers of data, picks the one to complete, rebuilds it with the
        // real signature and the subformat's unsigned attributes, and writes a new SignedData
        // keeping the other signers and all other fields. If the signers can be ordered by signing
        // time, numSigner indexes that order (-1 the latest); otherwise findEmptySignerIndex picks
        // the signer and numSigner is replaced.
        try
        {
            // The digest algorithm used for ESSCertIDv2 references and similar steps now follows
            // the externally used signature algorithm.
            this.messageDigestAlgorithm = CryptoUtils.getMessageDigestFromSignatureRSAAlgorithm(
                signatureAlgorithm);

            // Obtener objeto SignedData del CMSSignedData
            SignedData sigData = SignedData.getInstance(this.data.getContentInfo().getContent());

            // Generar signerList con los firmantes existentes
            List<SignerInfo> signerList = new ArrayList(sigData.getSignerInfos().size());
            for (int i = 0; i < sigData.getSignerInfos().size(); i++)
            {
                signerList.add(SignerInfo.getInstance(sigData.getSignerInfos().getObjectAt(i)));
            }

            // Ordenar segun su fecha de firma y recuperar el que se va a firmar
            List<SignerInfo> signerListOrdered = this.getOrderedSigners(signerList);
            SignerInfo currentSigner = null;

            // Example: existing signers at 09:00 and 10:00 plus a placeholder without signing time
            // cannot be ordered, so ordering returns null and the placeholder is found by
            // findEmptySignerIndex. If no signer matches, the index is -1 and get fails, which is
            // reported as an ESignFormatterException.
            if (signerListOrdered == null)
            {
                signerListOrdered = new ArrayList();
                signerListOrdered.addAll(signerList);
                numSigner = findEmptySignerIndex(signerListOrdered);
                currentSigner = signerList.get(numSigner);
            }
            else
            {
                // -1 selects the last in date order, which is the most recent signing time.
                if (numSigner == -1)
                {
                    numSigner = signerListOrdered.size() - 1;
                }
                currentSigner = signerListOrdered.get(numSigner);
            }

            // Mantener el resto de firmantes
            ASN1EncodableVector signerListEnc = new ASN1EncodableVector();
            for (int iSigner = 0; iSigner < signerListOrdered.size(); iSigner++)
            {
                // The selected signer is dropped here and added back below in its completed form,
                // so the other signers are kept as they were.
                if (iSigner == numSigner)
                {
                    continue;
                }

                SignerInfo actualSigner = signerListOrdered.get(iSigner);
                signerListEnc.add(actualSigner);
            }

            X509Certificate[] chain = null;
            // chain is filled from certChain but the unsigned attributes below are built from
            // certChain itself.
            if (certChain != null)
            {
                chain = new X509Certificate[certChain.size()];
                new ArrayList(certChain).toArray(chain);
            }

            signerListEnc.add(this.addUnsignedAttributesToSigner(currentSigner,
                                                                 signatureValue,
                                                                 subformat,
                                                                 cert,
                                                                 certChain,
                                                                 crl,
                                                                 url,
                                                                 tsaUser,
                                                                 tsaPassword,
                                                                 crlInput,
                                                                 tsaJksPath,
                                                                 tsaJksPassword,
                                                                 verifyTimeStamp,
                                                                 addRevocationValidationData));
            DERSet newSigner = new DERSet(signerListEnc);
            // Digest algorithms, encapsulated content, certificates and CRLs are carried over
            // unchanged. Certificates in certChain only reach the output through the unsigned
            // attributes of the selected profile.
            SignedData newSigData = new SignedData(sigData.getDigestAlgorithms(),
                                                   sigData.getEncapContentInfo(),
                                                   sigData.getCertificates(),
                                                   sigData.getCRLs(),
                                                   newSigner);

            // Generar el nuevo ContentInfo con el SignedData correspondiente al CMSSignedData
            ContentInfo newCtxInfo = new ContentInfo(PKCSObjectIdentifiers.signedData, newSigData);

            // Generar CMSSignedData
            this.data = new CMSSignedData(signedContent, newCtxInfo);
        }
        catch (TSPExecutionException ex)
        {
            // On a TSA failure with forcesignature equal to "true", the whole step is redone with
            // subformat ES, which requests no timestamps, so the signer still receives the real
            // signature value. data is replaced only at the end of the try, so the retry starts
            // from the untouched structure.
            logger24.errorWithTrace("Error en la aplicacion de subformato: " + subformat, ex);
            String forceSignature = PropertiesManager.getProperty("crypto", "forcesignature");
            if ((forceSignature != null) && (forceSignature.equals("true")))
            {
                logger24.error("forcesignature es true. Forzamos formato CADES-BES");
                setBasicSignatureForced(true);
                try
                {
                    this.applySubformats(signatureValue,
                                         signatureAlgorithm,
                                         "ES",
                                         url,
                                         tsaUser,
                                         tsaPassword,
                                         crlInput,
                                         tsaJksPath,
                                         tsaJksPassword,
                                         verifyTimeStamp,
                                         cert,
                                         certChain,
                                         crl,
                                         numSigner,
                                         addRevocationValidationData);
                }
                catch (ESignFormatterException exx)
                {
                    logger24.errorWithTrace("Error en applySubformats basic ", exx);
                    throw exx;
                }
            }
            else
            {
                // Otherwise the failure is reported with the TSA error code and message.
                throw new ESignFormatterException(ex.getMessage(), ex.getCode(), ex);
            }
        }
        catch (ESignFormatterException ex)
        {
            logger24.error("Error aplicando firma externa");
            throw ex;
        }
        catch (Exception ex)
        {
            logger24.errorWithTrace("[CMSFormatter] Error aplicando firma externa", ex);
            throw new ESignFormatterException("[CMSFormatter] Error aplicando firma externa", ex);
        }
    }

    /**
     * @param oid
     * @return
     * @throws IOException
     */
    protected AlgorithmIdentifier makeAlgId(String oid, byte[] keyData)
        throws IOException
    {
        // Builds an AlgorithmIdentifier for the dotted oid: keyData, when given, is parsed as the
        // DER parameters; otherwise the parameters are an explicit NULL. Example: makeAlgId(oid,
        // null) yields { oid, NULL }, as used for the digest algorithms.
        AlgorithmIdentifier result = null;
        if (keyData != null)
        {
            result = new AlgorithmIdentifier(new DERObjectIdentifier(oid), readAsn1Primitive(keyData));
        }
        else
        {
            result = new AlgorithmIdentifier(new DERObjectIdentifier(oid), new DERNull());
        }

        return result;
    }

    /**
     *
     * @param data
     * @return
     * @throws IOException
     */
    private static ASN1Primitive readAsn1Primitive(byte[] data)
        throws IOException
    {
        // Reads the first ASN.1 object from data, or returns null for null input; bytes after that
        // object are not read.
        ASN1Primitive data2 = null;
        if (data != null)
        {
            ByteArrayInputStream actual = new ByteArrayInputStream(data);
            ASN1InputStream aIn = new ASN1InputStream(actual);
            data2 = aIn.readObject();
        }
        return data2;
    }

    /**
     *
     * @param eDigest
     * @param eDigestAlgoritm
     * @return
     */
    private SignerInfo buildSignerInfo(byte[] eDigest,
                                       String eDigestAlgoritm,
                                       X509Certificate cert)
        throws ESignFormatterException
    {
        // Builds a SignerInfo identified by issuer and serial, with eDigest as the signature
        // value, signedAttributeSet as the signed attributes and no unsigned attributes. The
        // signature algorithm follows the public key: EC or ECDSA keys get the ECDSA OID with no
        // parameters, any other key gets the RSA OID with NULL parameters.
        SignerInfo result = null;
        ByteArrayInputStream tbsStream = null;
        ASN1InputStream asn1InputStream = null;

        try
        {
            AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier(new DERObjectIdentifier(
                eDigestAlgoritm), new DERNull());

            /* IDENTIFICADOR DE FIRMA -> SIGNED VALUE */
            String keyAlgorithm = cert.getPublicKey().getAlgorithm();
            AlgorithmIdentifier signatureAlgorithm = ("EC".equals(keyAlgorithm) || "ECDSA".equals(keyAlgorithm))
                ? new AlgorithmIdentifier(new ASN1ObjectIdentifier(CMSSignedDataGenerator.ENCRYPTION_ECDSA))
                : new AlgorithmIdentifier(new DERObjectIdentifier(CMSSignedDataGenerator.ENCRYPTION_RSA),
                                        new DERNull());
            /* signatureValue value */
            DEROctetString encryptedDigest = new DEROctetString(
                eDigest);

            X509Certificate userCertificate = cert;

            // The issuer is taken from the TBS part and the serial from the certificate; together
            // they identify the certificate in the SignerIdentifier.
            tbsStream = new ByteArrayInputStream(userCertificate.getTBSCertificate());

            asn1InputStream = new ASN1InputStream(tbsStream);
            TBSCertificateStructure tbsCert = TBSCertificateStructure.getInstance(asn1InputStream.readObject());
            IssuerAndSerialNumber issuerAndSerial = new IssuerAndSerialNumber(tbsCert.getIssuer(),
                                                                              userCertificate.getSerialNumber());

            // If signedAttributeSet has not been set yet, the signer is built without signed
            // attributes.
            result = new SignerInfo(new SignerIdentifier(issuerAndSerial), digestAlgorithm,
                                    this.signedAttributeSet, signatureAlgorithm,
                                    encryptedDigest, null);
        }
        catch (Exception ex)
        {
            logger24.error("[CMSFormatter] Error generando signed info", ex);
            throw new ESignFormatterException("[CMSFormatter] Error generando signed info", ex);
        }
        finally
        {
            tbsStream = null;
            asn1InputStream = null;
        }
        return result;
    }

    private SignerInfo addUnsignedAttributesToSigner(SignerInfo signInfo,
                                                     byte[] signatureValue,
                                                     String profile,
                                                     X509Certificate cert,
                                                     List<X509Certificate> certChain,
                                                     List crl,
                                                     String strUrl,
                                                     String strUser,
                                                     String strPassword,
                                                     byte[] crlInput,
                                                     String tsaJksPath,
                                                     String tsaJksPassword,
                                                     boolean verifyTimeStamp,
                                                     boolean addRevocationValidationData)
        throws ESignFormatterException, TSPExecutionException
    {
        // Returns a copy of signInfo with its signature value replaced by signatureValue and its
        // unsigned attributes extended by the profile. Identifier, digest algorithm, signed
        // attributes and signature algorithm are kept, so the external signature must have been
        // made over those same signed attributes. Timestamps are computed over the new
        // signatureValue, not the placeholder.
        SignerInfo result = null;
        try
        {
            // Configurar los datos al objeto SignerInfo
            SignerIdentifier sid = signInfo.getSID();
            AlgorithmIdentifier digestAlg = signInfo.getDigestAlgorithm();
            AlgorithmIdentifier digestEncAlg = signInfo.getDigestEncryptionAlgorithm();
            DEROctetString encryptedDigest = new DEROctetString(signatureValue);
            // The signed attributes are reused as encoded, which keeps the bytes the external
            // signer signed unchanged.
            ASN1Set authenticatedAttributes = signInfo.getAuthenticatedAttributes();

            // Obtener los atributos no firmados del firmante recuperado
            ASN1Set unAuthAttrs = signInfo.getUnauthenticatedAttributes();
            // An empty set stands in so the AttributeTable below can be built for signers without
            // unsigned attributes.
            if (unAuthAttrs == null)
            {
                unAuthAttrs = new DERSet(new ASN1EncodableVector());
            }

            // Aplicar atributos no firmados
            AttributeTable unAuthAttrAux = this.applyUnsignedProfile(signatureValue,
                                                                     new AttributeTable(unAuthAttrs),
                                                                     profile,
                                                                     cert,
                                                                     certChain,
                                                                     crl,
                                                                     strUrl,
                                                                     strUser,
                                                                     strPassword,
                                                                     crlInput,
                                                                     tsaJksPath,
                                                                     tsaJksPassword,
                                                                     verifyTimeStamp,
                                                                     addRevocationValidationData);

            DERSet unauthenticatedAttributes = new DERSet(unAuthAttrAux.toASN1EncodableVector());

            result = new SignerInfo(sid,
                                    digestAlg,
                                    authenticatedAttributes,
                                    digestEncAlg,
                                    encryptedDigest,
                                    unauthenticatedAttributes);
        }
        catch (TSPExecutionException ex)
        {
            logger24.error("Error generando signed info");
            throw ex;
        }
        catch (ESignFormatterException ex)
        {
            logger24.error("Error generando signed info");
            throw ex;
        }
        catch (Exception ex)
        {
            logger24.error("[CMSFormatter] Error generando signed info", ex);
            throw new ESignFormatterException("[CMSFormatter] Error generando signed info", ex);
        }

        return result;
    }

    /**
     * Recupera el firmante.
     *
     * @param signerStore SignerInformationStore a partir de la firma existente.
     * @return Primer firmante de la coleccion
     */
    @SuppressWarnings("empty-statement")
    private SignerInfo getCoSignatureSigner(SignerInformationStore signerStore)
    {
        // Returns the first signer of the store as a SignerInfo, or null for a null store, an
        // empty store or any failure, which is logged.
        SignerInfo result = null;
        Collection signers = null;

        try
        {
            if (signerStore != null)
            {
                signers = signerStore.getSigners();

                result = this.extractSignerInfo(signers);
            }
        }
        catch (Exception ex)
        {
            logger24.errorWithTrace("[getCoSignatureSigner] Error recuperando firmante", ex);
        }
        finally
        {
            signers = null;
        }

        return result;
    }

    /**
     * Extraer el primer SignerInfo de una coleccion de InformationSigner
     *
     * @param signers Collection de firmantes
     * @return SignerInfo correspondiente al primer firmante de la coleccion.
     */
    @SuppressWarnings("empty-statement")
    private SignerInfo extractSignerInfo(Collection signers)
    {
        // The loop stops after one pass: nFirmantes starts at 0, passes the >= 0 test once and
        // becomes -1. Example: for three signers only the first from the iterator is converted and
        // returned; an empty collection returns null.
        SignerInfo result = null;
        int nFirmantes = 0;

        try
        {
            if (0 < signers.size())
            {
                Iterator iterator = signers.iterator();
                for (; iterator.hasNext() && (nFirmantes >= 0); nFirmantes--)
                {
                    result = ((SignerInformation) iterator.next()).toASN1Structure();
                }
            }
        }
        catch (Exception ex)
        {
            logger24.errorWithTrace("[getCoSignatureSigner] Error recuperando firmante", ex);
        }

        return result;
    }

    /**
     * Recuperar los elementos considerados como estaticos (que no cambian entre firmantes), los recuperados son:
     *
     * - ASN1EncodableVector digestAlgorithmList
     * - ASN1EncodableVector certificateList
     * - ASN1EncodableVector crlList
     * - ASN1EncodableVector signerInfoList
     *
     * @param data CMSSignedData existente sobre el que se recuperan los datos.
     */
    private void recoverDataFromSignedData(CMSSignedData data)
    {
        // Copies the parts of an existing SignedData that stay when another signer is added:
        // digest algorithms, certificates, CRLs and signer infos into the co-signature vectors,
        // plus the signed content. It then sets contentDigest from the messageDigest signed
        // attribute of the first signer, so the new signer signs the same content digest. Vectors
        // are replaced only for non-empty sets; otherwise earlier values stay. Errors are logged
        // and leave the remaining fields unchanged.
        SignedData sigData = null;
        ASN1Set digestAlgorithms = null;
        ASN1Set certificates = null;
        ASN1Set crlSet = null;
        ASN1Set signerInfo = null;
        Attribute attr = null;
        SignerInfo coSignInfo = null;

        try
        {
            if (data != null)
            {
                // The content is decoded as SignedData directly, so every field below comes from
                // the structure as encoded.
                sigData = SignedData.getInstance(data.getContentInfo().getContent());

                // Digest algorithm list
                digestAlgorithms = sigData.getDigestAlgorithms();
                if ((digestAlgorithms != null) && (digestAlgorithms.size() > 0))
                {
                    digestAlgorithmList = new ASN1EncodableVector();
                    for (int i = 0; i < digestAlgorithms.size(); i++)
                    {
                        digestAlgorithmList.add(digestAlgorithms.getObjectAt(i));
                    }
                }

                // Certificate list
                certificates = sigData.getCertificates();
                if ((certificates != null) && (certificates.size() > 0))
                {
                    certificateList = new ASN1EncodableVector();
                    for (int i = 0; i < certificates.size(); i++)
                    {
                        certificateList.add(certificates.getObjectAt(i));
                    }
                }

                // CRL list
                crlSet = sigData.getCRLs();
                if ((crlSet != null) && (crlSet.size() > 0))
                {
                    crlList = new ASN1EncodableVector();
                    for (int i = 0; i < crlSet.size(); i++)
                    {
                        crlList.add(crlSet.getObjectAt(i));
                    }
                }

                // Siginfo list
                signerInfo = sigData.getSignerInfos();
                if ((signerInfo != null) && (signerInfo.size() > 0))
                {
                    this.signerInfoList = new ASN1EncodableVector();
                    for (int i = 0; i < signerInfo.size(); i++)
                    {
                        this.signerInfoList.add(signerInfo.getObjectAt(i));
                    }
                }

                // Recuperar el contenido firmado
                this.signedContent = data.getSignedContent();

                // Recuperar el digesto del contenido del firmante existente.
                coSignInfo = this.getCoSignatureSigner(data.getSignerInfos());

                // A null first signer, as from an empty store, fails here; the exception is caught
                // below and only logged.
                if (coSignInfo.getAuthenticatedAttributes() != null)
                {
                    for (int i = 0; i < coSignInfo.getAuthenticatedAttributes().size(); i++)
                    {
                        attr = DERToolbox.getAttributeFromSequence(
                            (DERSequence) coSignInfo.getAuthenticatedAttributes().getObjectAt(i));

                        if ((attr != null) &&
                            attr.getAttrType().equals(PKCSObjectIdentifiers.pkcs_9_at_messageDigest))
                        {
                            // First octet value of the first messageDigest attribute; the loop
                            // stops there.
                            this.contentDigest = (byte[]) DERToolbox.getOctetValues(
                                attr.getAttrValues().toASN1Primitive()).get(0);
                            break;
                        }
                    }
                }

                // Logged only; a missing digest is not treated as an error here.
                if (this.contentDigest == null)
                {
                    logger24.error("[recoverDataFromCMSSignedData] Error recuperando hash de firma.");
                }
            }
        }
        catch (Exception ex)
        {
            logger24.errorWithTrace("[recoverDataFromCMSSignedData] Error recuperando signedData", ex);
        }
        finally
        {
            sigData = null;
            digestAlgorithms = null;
            certificates = null;
            crlSet = null;
            signerInfo = null;
            attr = null;
            coSignInfo = null;
        }
    }

    /**
     * Ordenar todos los firmante de los que se compone signInfo
     *
     * @param signInfo Lista de firmantes. Se asume que todos los firmates (menos el ultimo) tienen informacion de la
     * date, y el ultimo no tiene informacion sobre la date y el mismo es el que se va a firmar.
     * @return Firmantes ordenados segun su date.
     */
    private List<SignerInfo> getOrderedSigners(List<SignerInfo> signInfo)
    {
        // Merge sort of signers by their signingTime attribute. Each call returns a new list, or
        // null when ordering fails, for instance because a signer has no signingTime or no signed
        // attributes; the resulting exception, including one from a null returned by a recursive
        // call, is caught and becomes null. Lists of size 0 or 1 need no dates. Example: [10:00,
        // 09:00] splits into [10:00] and [09:00]; 10:00 is not before 09:00, so the merge gives
        // [09:00, 10:00].
        List<SignerInfo> result = null;
        SignerInfo middleSignInfoL;
        SignerInfo middleSignInfoR;
        List<SignerInfo> middleListR = null;
        List<SignerInfo> middleListL = null;

        try
        {
            // result is a new list, or null when the signers cannot be ordered by date.
            result = new ArrayList();

            // Recursividad para devolver la lista ordenada por date
            if (signInfo.size() <= 1)
            {
                result.addAll(signInfo);
            }
            else
            {
                // Obtener la lista izquierda
                middleListL = this.getOrderedSigners(signInfo.subList(0, signInfo.size() / 2));

                // Obtener la lista derecha
                middleListR = this.getOrderedSigners(signInfo.subList(signInfo.size() / 2, signInfo.size()));

                // Recuperar los elementos del medio
                middleSignInfoL = middleListL.get(middleListL.size() - 1);
                // If the left half's last time is before the right half's first, the halves are
                // already in order and are concatenated without a merge; equal times go through
                // the merge.
                middleSignInfoR = middleListR.get(0);

                // Si la ultima fecha de la izquierda es anterior a la primera de la derecha se concatenan
                if (getSigningTimeFromAttributes(middleSignInfoL.getAuthenticatedAttributes()).before(
                    getSigningTimeFromAttributes(middleSignInfoR.getAuthenticatedAttributes())))
                {
                    middleListL.addAll(middleListR);
                    result.addAll(middleListL);
                }
                else
                {
                    // Mezclar las listas temporales
                    result.addAll(this.mergeSignersByDate(middleListL, middleListR));
                }
            }
        }
        catch (Exception ex)
        {
            logger24.errorWithTrace("[getOrderedSignersByDate] Error ordenando firmantes por fecha", ex);
            // null tells applySubformats to fall back to locating the signer with
            // findEmptySignerIndex.
            result = null;
        }

        return result;
    }

    /**
     * Mezclar las listas tListL y tListR según su fecha
     *
     * @param tListL
     * @param tListR
     * @return
     * @throws Exception
     */
    private ArrayList<SignerInfo> mergeSignersByDate(List<SignerInfo> tListL, List<SignerInfo> tListR)
        throws Exception
    {
        // Two-way merge that consumes both input lists by removing their heads, so callers must
        // pass lists they own; getOrderedSigners passes lists it created. On equal times the right
        // signer comes first. A missing time on either head raises an ESignFormatterException.
        ArrayList<SignerInfo> result = null;
        Date fechaIzquierda = null;
        Date fechaDerecha = null;

        try
        {
            result = new ArrayList();

            // Ordenar la parte izquierda con la derecha
            while ((tListL.size() > 0) || (tListR.size() > 0))
            {
                if ((tListL.size() > 0) && (tListR.size() > 0))
                {
                    // Comparar firmantes izquierdo y dercho
                    fechaIzquierda = getSigningTimeFromAttributes(tListL.get(
                        0).
                        getAuthenticatedAttributes());
                    fechaDerecha = getSigningTimeFromAttributes(tListR.get(
                        0).
                        getAuthenticatedAttributes());

                    // Both heads need a signing time to be compared; once one list is empty the
                    // rest of the other is copied without dates.
                    if ((fechaIzquierda != null) && (fechaDerecha != null))
                    {
                        if (fechaIzquierda.before(fechaDerecha))
                        {
                            result.add(tListL.get(0));
                            tListL.remove(0);
                        }
                        else
                        {
                            result.add(tListR.get(0));
                            tListR.remove(0);
                        }
                    }
                    else
                    {
                        throw new ESignFormatterException("[orderByDate] Error al ordenar mediante fechas");
                    }
                }
                else if (tListL.size() > 0)
                {
                    result.add(tListL.get(0));
                    tListL.remove(0);
                }
                else if (tListR.size() > 0)
                {
                    result.add(tListR.get(0));
                    tListR.remove(0);
                }
            }
        }
        catch (ESignFormatterException ex)
        {
            logger24.debug("[orderByDate] Error al ordenar mediante fechas", ex);
            throw ex;
        }
        finally
        {
            fechaIzquierda = null;
            fechaDerecha = null;
        }

        return result;
    }

    /**
     * Recuperar la date de un CMS ASN1Set
     *
     * @param signInfo DERSet con la coleccion de attributos
     * @return
     */
    private static Date getSigningTimeFromAttributes(ASN1Set signInfo)
    {
        // Scans the signed attributes for signingTime and returns the first date of the first such
        // attribute. Returns null when there is none, when the set is null, or when an element is
        // not a DERSequence; errors are logged.
        Date result = null;
        DERSequence aux = null;
        Attribute attr = null;

        try
        {
            // Recorrer y obtener el date del SignerInfo
            for (int i = 0; i < signInfo.size(); i++)
            {
                aux = (DERSequence) signInfo.getObjectAt(i);

                // Obtener atributo
                attr = DERToolbox.getAttributeFromSequence(aux);

                if ((attr != null) && (attr.getAttrType().equals(PKCSObjectIdentifiers.pkcs_9_at_signingTime)))
                {
                    result = DERToolbox.getDateFromDERObject(attr.getAttrValues().toASN1Primitive()).get(0);
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            logger24.errorWithTrace("[getSigningDateFromAuthenticatedAttributes] Error recuperando signingDate", ex);
        }
        finally
        {
            aux = null;
            attr = null;
        }

        return result;
    }

    /**
     * Encontrar el indice del firmante que no se ha generado correctamente.
     *
     * @param signerList Lista de firmantes
     * @return
     */
    private static int findEmptySignerIndex(List<SignerInfo> signerList)
    {
        // Returns the index of the first signer whose signature value prints as '#' followed only
        // by zeros: BouncyCastle renders an octet string as '#' and its hex digits, so only a
        // value made of zero bytes matches. Returns -1 when no signer matches.
        int result = -1;
        for (int i = 0; i < signerList.size(); i++)
        {
            SignerInfo curSigner = signerList.get(i);
            String value = curSigner.getEncryptedDigest().toString();

            if (value.matches("#0*"))
            {
                result = i;
                break;
            }
        }

        return result;
    }

    protected SignerInfoGenerator buildSignedInfoGenerator(X509Certificate cert,
                                                           PrivateKey privateKey,
                                                           String provider,
                                                           String algorithm,
                                                           AttributeTable signedAttrs,
                                                           AttributeTable unsignedAttrs)
        throws ProviderException, ESignFormatterException
    {
        // Creates a BouncyCastle SignerInfoGenerator for the key and certificate, with algorithm
        // naming the content signer and provider used for both digest and signing. The given
        // signed attributes go through the default generator, which fills in standard CMS
        // attributes that are absent; unsigned attributes are attached only when non-null.
        JcaSignerInfoGeneratorBuilder sgnBuilder = null;

        try
        {
            sgnBuilder = new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider(provider).build());

            // Construir los atributos firmados por defecto CAdES
            sgnBuilder.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(signedAttrs));

            if (unsignedAttrs != null)
            {
                sgnBuilder.setUnsignedAttributeGenerator(new SimpleAttributeTableGenerator(unsignedAttrs));
            }

            // The content signer is created from the private key here, so key and provider
            // problems surface in the handlers below.
            return sgnBuilder.build(new JcaContentSignerBuilder(algorithm).setProvider(provider).build(
                privateKey), cert);
        }
        catch (ProviderException ex)
        {
            logger24.
                errorWithTrace(
                    "[buildSignedInfoGenerator] Error en proveedor criptografico al construir informacion del firmante.",
                    ex);
            throw ex;
        }
        catch (OperatorException ex)
        {
            logger24.
                errorWithTrace(
                    "[buildSignedInfoGenerator] Error en proveedor criptografico al construir informacion del firmante.",
                    ex);

            // Comprobar si se ha producido un error criptografico y encapsularlo
            Throwable cause = ex.getCause();

            // Excepciones criptograficas
            if ((cause != null) && (cause instanceof NoSuchProviderException))
            {
                // A missing provider becomes ProviderException, matching how sign reports provider
                // errors.
                throw new java.security.ProviderException(cause.getMessage(), ex);
            }
            else if ((cause != null) && (cause instanceof InvalidKeyException))
            {
                // Encapsular InvalidKeyException en una ESignFormatterException
                throw new ESignFormatterException(cause.getMessage(), ex);
            }
            else
            {
                // Operator failures with other causes keep the operator's message.
                throw new ESignFormatterException(ex.getMessage(), ex);
            }
        }
        catch (Exception ex)
        {
            logger24.errorWithTrace("[buildSignedInfoGenerator] Error construyendo informacion del firmante.", ex);
            throw new ESignFormatterException(ex.getMessage(), ex);
        }
        finally
        {
            sgnBuilder = null;
        }
    }

    /**
     * Only affects later calls: the constructors have already decided whether to read the input as
     * an existing signature, and sign checks the flag again before copying existing signers.
     */
    public void setAddCoSignature(boolean bCoSign)
    {
        this.coSignatureEnabled = bCoSign;
    }

    public boolean isAddCoSignature()
    {
        return this.coSignatureEnabled;
    }

    /**
     * Liberar los recursos utilizados.
     *
     */
    @Override
    public void free()
    {
        // Se borra el posible fichero temporal generado en la creación de la firma
        deleteDestinationSignatureCorrupted(this.tmpResolvedPathUri);

    }

    /**
     * Repeats the temporary-file deletion when the object is collected, covering objects on which
     * free was not called; in this class tmpResolvedPathUri is set only for attached content given
     * by an absolute URI.
     */
    @Override
    protected void finalize()
        throws Throwable
    {
        super.finalize();

        // Se asegura el borrado del fichero temporal generado.
        deleteDestinationSignatureCorrupted(this.tmpResolvedPathUri);

    }
}
