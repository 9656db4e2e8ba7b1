package com.valnomex.esigna.crypto.signature.cades;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.verify.AbstractSigner;
import com.valnomex.esigna.api.crypto.verify.DocumentSigner;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.UriResolver;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.signer.impl.CommitmentTypeIndication2;
import com.valnomex.esigna.crypto.signature.model.policy.resolution.PolicyResolver;
import com.valnomex.esigna.crypto.tsp.TSPExecutionException;
import com.valnomex.esigna.crypto.tsp.TspClient;
import com.valnomex.esigna.io.DerUtils;
import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.OCSPResp;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.x509.X509Store;

/**
 * Firmador CMS CAdES.
 * <p>
 * Inicializa el documento que será firmado, permite la aplicación de atributos
 * firmados, y no firmados, genera el bloque de información firmada y permite la
 * múltiple firma.
 */
@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
public class CadesFormatter extends AbstractSigner {

    // Class attributes
	
	private boolean externalSignature;

    /**
     * Resumen del contenido que será firmado.
     */
    private byte[] contentDigest = null;

    /**
     * Valor de la firma del firmante tratado.
     */
    protected byte[] signatureValue = null;

    /**
     * Almacén con la cadena de certificación y, opcionalmente, la información de revocación.
     */
    private CertStore certStore = null;

    /**
     * Contenido que será firmado, nulo en caso de que no se permita o sea
     * multiples las firmas.
     */
    private CMSProcessable content;

    /**
     * Objeto que almacena la firma generada, permite segmentar las fases de añadir los atributos y firmar el
     * documento.
     */
    protected CMSSignedData signedData;
    
    /**
     * Lista de certificados 
     */
    protected X509Certificate[] certificates;
    
    /**
     * Lista de crls y contrafirmas
     */
    protected ArrayList certificateList;


    private boolean includeExtraCerts;

    private ASN1Set signerInfoSet;

    /**
     * Flag para indicar si tiene atributo de firma.
     */
    private boolean hasAttributeCert = false;

    /**
     * Atributo de firma, asociado al certificado de firma para identificar el rol de
     * la misma.
     */
    private AttributeCertificate attributeCert = null;

    private boolean parseOnConstruct;

    private int counter;

    private SignerId signerId = null;

    private ASN1EncodableVector signerInfos = null;
    private ASN1EncodableVector digestAlgorithms = null;

    private ASN1EncodableVector certificateSet = null;
    private ASN1EncodableVector crlSet = null;

    private static final EsignaLogger LOG = EsignaLogger.getLogger2(CadesFormatter.class.getName());

    // Class methods

   /**
     * Contructor por defecto de la clase, no se inicializa nada.
     */
    public CadesFormatter() {
        parseOnConstruct = true;
        counter = 0;
    }

    /**
     * Constructor de la clase mediante el array de bytes del blob cms, recupera
     * los parametros y objeto asn1 del blob del cms si es parseable.
     *
     * @param bytes Array de bytes del blob del cms a parsear.
     */
    public CadesFormatter(byte[] bytes) throws EsignFormatterException {
        parseOnConstruct = true;
        counter = 0;

        try {
            this.signedData = new CMSSignedData(bytes);

            // parseOnConstruct was set to true just above, so the signature data is always
            // recovered here.
            if (parseOnConstruct) {
                recoverDataFromSignedData(signedData);
            }
        } catch (CMSException e) {
            throw new EsignFormatterException("[CMSFormatter] Error parseando CMSSignedData.", e);
        }
    }

    public CadesFormatter(DocumentSigner opt, boolean isExternalSignature, X509Certificate[] chain,
                          Collection revocationInfo, boolean getInfoFromRevocationInfo)
            throws EsignFormatterException {

        try {
            options=opt;

            externalSignature=isExternalSignature;
            certificates=chain;

            // With null revocation information certificateList stays null; signing then uses an
            // empty list.
            if (revocationInfo!=null)
                certificateList=new ArrayList(revocationInfo);

            // The digest algorithm must be set before prepare(), because prepare() computes the
            // content digest with it.
            digestAlgorithm = options.getDigestAlgorithm();
            signatureAlgorithm = options.getSignatureAlgorithm();
            // Must be set before buildCertStore, which reads it.
            includeExtraCerts=getInfoFromRevocationInfo;
            // isAllowRetry decides whether prepare() first tries to read the input as an existing
            // CMS signature.
            parseOnConstruct = options.isAllowRetry();

            parseAttributeCertificate();
            this.prepare();

            checkCertificate();

            buildCertStore(certificates,revocationInfo);

        }
        catch (EsignFormatterException e) {
            throw new EsignFormatterException("",(e));
        }
        catch (Exception e) {
            LOG.error2("",(e));
            throw new EsignFormatterException(e.getMessage(),e);
        }
    }


    /**
     * Contructor de la clase, inicializa los atributos en función de las
     * opciones proporcionadas.
     *
     * @param opt Opciones de la firma.
     *
     * @throws EsignFormatterException Excepción en el formateo de la firma CMS/CAdES.
     */
    public CadesFormatter(DocumentSigner opt) throws EsignFormatterException {
          try {
              options=opt;

              // prepare() may still switch this to true if the input is a precomputed digest or a
              // CMS for external signing.
              externalSignature=options.isDetached();
              // The chain holds only the signing certificate, so the refs and values attributes
              // built from it, which skip the signer, end up empty.
              certificates=new X509Certificate[] { options.signingCertificate };

              // The revocation list starts empty, so no revocation refs or values are added and
              // the X1/X2 timestamps cannot find their inputs.
              certificateList=new ArrayList();
              includeExtraCerts=false;
              digestAlgorithm = options.getDigestAlgorithm();
              signatureAlgorithm = options.getSignatureAlgorithm();

              parseOnConstruct = options.isAllowRetry();
              parseAttributeCertificate();
              this.prepare();
              
              checkCertificate();

              buildCertStore(certificates,certificateList);

          } catch (EsignFormatterException e) {
            throw new EsignFormatterException(e.getMessage(), (e));
        } catch (Exception e) {
            LOG.error2("",(e));
            throw new EsignFormatterException(e.getMessage(), (e));
        }
    }

	/**
	 * Recupera el certificado de atributo del rol del firmante, si se ha indicado.
	 */
	private void parseAttributeCertificate() {
		// A role builder alone marks the signature as carrying a role attribute, even when it has
		// no certified roles.
		if(options.getSignatureRoleBuilder()!=null) {
			hasAttributeCert=true;
			if(options.getSignatureRoleBuilder().countCertifiedRoles()>0) {
				// Only the first certified role is used.
				byte[] attrValue = options.getSignatureRoleBuilder().getCertifiedRole(0).encoded;
				this.attributeCert = AttributeCertificate.getInstance(ASN1Sequence.getInstance(attrValue));
			}
		}
	}

	/**
	 * Realiza la inicialización de los atributos necesarios para firmar el
	 * documento.
	 */
	@Override
	public final void prepare() throws EsignFormatterException {
        String documentPath = "";
        InputStream is = null;
        byte[] bytes = null;
        boolean isCms = false;

        try {
            // Se intenta interpretar el documento como una firma CMS existente.
            if (parseOnConstruct) {
                try {
                    documentPath = options.getSignatureObject(0).getFilePath();

                    if (documentPath == null || documentPath.equals("")) {
                        URI uri = options.getSignatureObject(0).getUri();

                        if (uri == null) {
                            if (options.getSignatureObject(0).getTransformAlgorithm() != null
                                    && options.getSignatureObject(0).getTransformAlgorithm()
                                    .equals(signatureAlgorithm)) {
                                signedData = new CMSSignedData(options
                                        .getSignatureObject(0).getData());
                                // When the object's signature algorithm matches the configured
                                // one, its data is parsed as CMS and the signature is marked
                                // external.
                                externalSignature = true;

                            
                            } else if (options.getSignatureObject(0).getDataHandler() != null) {
                                is = options.getSignatureObject(0).getDataHandler()
                                        .getInputStream();
                                signedData = new CMSSignedData(is);
                            } else if ((is = options.getSignatureObject(0).getInputStream()) != null) {
                                // The stream bytes are kept in bytes so the plain-content branch
                                // below can reuse them if the CMS parse fails.
                                bytes = readAllBytes(is);
                                signedData = new CMSSignedData(bytes);
                            } else {
                                signedData = new CMSSignedData(options
                                        .getSignatureObject(0).getData());
                            }

                        } else if (!uri.isAbsolute()) {
                            throw new EsignFormatterException(
                                    "[addSignaturePropertiesImp] Error "
                                            + "URI relativa no soportada.");
                        } else {
                            is = UriResolver.getStream(uri);
                            signedData = new CMSSignedData(is);
                        }
                    } else {
                        is = new FileInputStream(documentPath);
                        signedData = new CMSSignedData(is);
                    }

                    // recoverDataFromSignedData only logs its own errors, so isCms becomes true
                    // even when the CMS parsed but its data could not be fully read.
                    recoverDataFromSignedData(signedData);
                    isCms = true;
                } catch (Exception e) {
                    // A parse failure is expected for plain documents, so it is logged at debug
                    // level only and isCms stays false.
                    LOG.debug2("" + "[addSignaturePropertiesImp] Error "
                                    + "el fichero a co-firmar no un es cms firmado.", e);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            LOG.error2("" + "[addSignaturePropertiesImp] Error cerrando stream", e);
                        }
                    }
                    is = null;
                }
            }

            // El documento no es una firma CMS: se calcula el resumen del contenido.
            if (!isCms) {
                if (documentPath == null || documentPath.equals("")) {
                    URI uri = options.getSignatureObject(0).getUri();

                    if (uri == null) {
                        if (options.getSignatureObject(0).getTransformAlgorithm() != null
                                && options.getSignatureObject(0).getTransformAlgorithm()
                                .equals(signatureAlgorithm)) {
                            content = null;
                            // In this mode the data is taken to be the Base64 of a digest already
                            // computed; there is no content, so the signature is forced to be
                            // external.
                            contentDigest = Base64.decode((options
                                    .getSignatureObject(0).getData()));
                            externalSignature = true;
                        } else if (options.getSignatureObject(0).getDataHandler() != null) {
                        	// getInputStream() is called twice, once for the digest and once for
                        	// the content, so the data source must return a fresh stream on every
                        	// call.
                        	contentDigest = CryptoUtils.computeStreamDigest(
                                    options.getSignatureObject(0).getDataHandler()
                                            .getInputStream(), this.digestAlgorithm);
                            content = new StreamTypedData(options
                                    .getSignatureObject(0).getDataHandler().getInputStream());
                        } else if ((is = options.getSignatureObject(0).getInputStream()) != null) {
                            // Reuses the bytes read during the CMS attempt; the stream fetched
                            // again above is not read in that case.
                            if (bytes == null) {
                                bytes = readAllBytes(is);
                            }
                            contentDigest = CryptoUtils.computeDigest(bytes,
                                    this.digestAlgorithm);
                            content = new CMSProcessableByteArray(bytes);
                            is.close();
                        } else {
                        	contentDigest = CryptoUtils
                                    .computeDigest(
                                            options.getSignatureObject(0).getData(),
                                            this.digestAlgorithm);
                            content = new CMSProcessableByteArray(options
                                    .getSignatureObject(0).getData());
                        }
                    } else if (!uri.isAbsolute()) {
                        throw new EsignFormatterException(
                                "[addSignaturePropertiesImp] Error "
                                        + "URI relativa no soportada.");
                    } else {
                        if (!externalSignature) {
                            // The resolved file backs the content, and deleteOnExit removes it
                            // when the JVM exits, so the content must be used before then.
                            this.path = UriResolver
                                    .resolveFilePath(uri.toString());
                            contentDigest = CryptoUtils
                                    .computeFileDigest(new File(path),
                                            this.digestAlgorithm);
                            File file = new File(path);
                            file.deleteOnExit();
                            content = new CMSProcessableFile(file);
                        } else {
                        	// For an external signature only the digest is needed; content stays
                        	// null.
                        	contentDigest = CryptoUtils
                                    .computeStreamDigest(
                                            UriResolver.getStream(uri),
                                            this.digestAlgorithm);
                        }
                    }
                } else {
                	// A file path is digested from the file, and the file itself serves as the
                	// content.
                	contentDigest = CryptoUtils
                            .computeFileDigest(new File(documentPath),
                                    this.digestAlgorithm);
                    File file = new File(documentPath);
                    content = new CMSProcessableFile(file);
                }
            }
        } catch (Exception e) {
            throw new EsignFormatterException(e.getMessage(), (e));
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LOG.error2("" + "[addSignaturePropertiesImp] Error cerrando stream", e);
                }
            }
        }
    }

    /**
     * Obtiene como array de bytes el stream especificado.
     *
     * @param in Input strea a formatear.
     *
     * @return El resultado del formateo del input strea.
     */
    private static byte[] readAllBytes(InputStream in) {
        byte[] data = null;
        ByteArrayOutputStream dataStream = null;

        try {
            dataStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];

            int noOfBytes = 0;
            // read returns -1 only at end of stream; a zero-length read keeps the loop going.
            while ((noOfBytes = in.read(buffer)) >= 0) {
                dataStream.write(buffer, 0, noOfBytes);
            }
            data = dataStream.toByteArray();
        } catch (Exception e) {
            // Errors are only logged and null is returned. Callers passing the result to
            // CMSSignedData or a digest routine then fail there.
            LOG.error2(
                            "" + "[getBytesFromInputStream] Error recogiendo bytes",
                            e);
        }

        return data;
    }

    /**
     * Builds a cert store using provided certificates chain and revocation information.
     *
     * @param chain    Input certificates chain.
     * @param revInfos Input revocation information.
     */
    private void buildCertStore(X509Certificate[] chain, Collection revInfos) {


        try {
            if (chain != null) {
                List compoundList = new ArrayList(Arrays.asList(chain));
                // Revocation objects are placed in the same Collection store as the chain only
                // when includeExtraCerts is set.
                if (includeExtraCerts && revInfos!=null)
                   compoundList.addAll(revInfos);

                this.certStore = CertStore.getInstance("Collection",
                        new CollectionCertStoreParameters(compoundList));


            }
        } catch (Exception e) {
            // A failure only logs; certStore is then left null.
            LOG
                    .error2(
                            "Firma CMS : error al añadir la información de revocacion"
                                    + " y cadena de certificación como atributos firmados.",
                            e);
        }
    }

    /**
     * Prepara los atributos y se firma el documento.
     *
     * @param privateKey Clave privada del firmante.
     */
    @Override
    public void setPrivateKey(PrivateKey privateKey) throws EsignFormatterException {
        CMSSignedDataGenerator sGen = new CMSSignedDataGenerator();

        try {
            // Existing signers, certificates, CRLs and attribute certificates are copied so the
            // new signer is added next to them.
            if (parseOnConstruct && signedData != null) {
                CertStore certs = signedData.getCertificatesAndCRLs(
                            "Collection", "BC");
                SignerInformationStore signers = signedData.getSignerInfos();
                X509Store attrCerts = signedData.getAttributeCertificates(
                            "Collection", "BC");

                sGen.addSigners(signers);

                sGen.addCertificatesAndCRLs(certs);
                sGen.addAttributeCertificates(attrCerts);
            }

            // The signed attributes follow the default signature level, while the unsigned ones
            // below follow getSignatureLevel(), so the two levels can differ.
            sGen.addSigner(
                    privateKey,
                    options.signingCertificate,
                    CryptoUtils.hashAlgorithmToOid(this.digestAlgorithm),
                    applyProfileAttributes(
                    		options.getDefaultSignatureLevel(),
                    		null,
                            contentDigest,
                            this.digestAlgorithm,
                            options.signingCertificate,
                            options.isSigningCertificateV2(),
                            options.isAddPolicyFlag(),
                            options.getSigningDate(),
                            hasAttributeCert,
                            options.getSignatureRoleClaimedRoles(),
                            attributeCert,
                            options.isAppendMode(),
                            options.getPolicyBuilder(),
                            options.getCommitmentInfos()!=null && options.getCommitmentInfos().length>0, 
                            options.getCommitmentInfos()!=null && options.getCommitmentInfos().length>0 ? (CommitmentTypeIndication2)options.getCommitmentInfos()[0] : null,
                            options.getContentTsaUrl(),
                            options.getContentTsaUser(),
                            options.getContentTsaPassword(),
                            options.getContentTsaKeyStore(),
                            options.getContentTsaKeyStoreType(),
                            options.getContentTsaKeyStorePassword(),
                            options.isSecondaryCheck()
                            ), null);

            sGen.addCertificatesAndCRLs(certStore);

            String oid = CMSSignedDataGenerator.DATA;
            // The content is encapsulated only when the signature is not external.
            signedData = sGen.generate(oid,content,(!externalSignature),destinationPath,options.isAddPolicyFlag());

            // -1 applies the unsigned attributes to the last signer in the generated SignedData.
            signedData = applyTimestampOrFallbackFlag(options.getSignatureLevel(), signedData,
                    options.signingCertificate, certificates, certificateList != null ? certificateList : new ArrayList(),
                    options.getTimestampUrl(),
                    options.getTsaUser(),
                    options.getTsaPassword(),
                    options.getTsaKeyStore(),
                    options.getTsaKeyStoreType(),
                    options.getTsaKeyStorePassword(),
                    options.isSecondaryCheck(),
                    -1);

        } catch (EsignFormatterException cdef) {
            throw new EsignFormatterException("", cdef);
        } catch (ProviderException ppe) {
            // ProviderException is rethrown as a ProviderException, not wrapped, so provider
            // failures keep their type.
            throw new ProviderException("", ppe);
        } catch (Exception e) {
            throw new EsignFormatterException(
                    "[SignImp] Error al firmar el documento mediante" +
                    " firma CMS.", e);
        }
    }

    /**
     * Almacena los bytes de la firma generada en un fichero.
     *
     * @param path Ruta del fichero de destino.
     *
     * @return True si ha podido volcar la firma generada, false en otro caso.
     */
    @Override
    public boolean isSupported(String path) {
        boolean done = false;
        FileOutputStream fos = null;

        try {
            if (path != null && !path.equals("")) {
                // An existing file at path is overwritten. A null or empty path returns false
                // without writing.
                fos = new FileOutputStream(path);
                fos.write(signedData.getContentInfo().getEncoded());
                fos.flush();

                done = true;
            }
        } catch (Exception e) {
            LOG.error2("" + "[CMSFormatter] Error en el volcado del resultado" +
                            " de la firma en el fichero " + path, e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LOG
                            .error2("" + "[CMSFormatter] Error cerrando el manejador",
                                    e);
                }
            }
        }

        return done;
    }

    /**
     * Devuelve el resultado de la firma.
     *
     * @return Resultado de la firma.
     */
    @Override
    public byte[] getXmlBytes() {
        byte[] bytes = null;

        try {
            // Returns null, after logging, when nothing has been signed yet or the encoding fails.
            bytes = signedData.getContentInfo().getEncoded();
        } catch (Exception e) {
            LOG.error("[CMSFormatter] Error al recuperar el resultadod e la firma", e);
        }

        return bytes;
    }
    

    /**
     * Recupera los datos del bloque de firmados del documento firmado.
     *
     * @return Datos firmados.
     */
    @Override
    public final byte[] getSignedContent() {
        byte[] bytes = null;

        try {
            // signatureValue is set only when unsigned attributes are applied, so this returns
            // null before that step.
            bytes = this.signatureValue;
        } catch (Exception e) {
            LOG.error("[CMSFormatter] Error al recuperar los datos firmados",e);
        }

        return bytes;
    }

    /**
     * Aplica los perfiles básicos de la firma CAdES.
     *
     * @param pathTspPolicy Identificador del perfil ("ES", "ES-EPES").
     * @param signedAttrs Atributos firmados (no se usan).
     * @param signedContent Resumen del contenido firmado.
     * @param digestAlgorithm Nombre del algoritmo de resumen.
     * @param certificate Certificado del usuario firmante.
     * @param useSigningCertificateV2 Flag que indica si se usa SigningCertificateV2 en lugar de SigningCertificate.
     * @param addSigningTime Flag que indica si se añade la fecha de la firma.
     * @param signingTime Fecha de la firma.
     * @param hasSignatureAttr Flag que indica si tiene atributo de firma o no.
     * @param claimedRoles Roles del firmante que son requeridos.
     * @param attrRoleCertificate Certificado de atributo.
     * @param addContentTimestamp Flag que indica si se añade un sello de tiempo sobre el contenido.
     * @param signPolicyResolver Política de firma.
     * @param appendCommitmentInfos Flag que indica si se añade el tipo de compromiso.
     * @param chti Tipo de compromiso.
     * @param tsaUrl Ruta del servidor de sello de tiempo.
     * @param userName  Usuario de conexión al servidor de sello de tiempo.
     * @param password  Contraseña del usuario de conexión al servidor de
     *                  sello de tiempo.
     * @param keyStore Almacen de claves para la conexión con el TSA.
     * @param ksType Tipo del almacen de claves para la conexión con el TSA.
     * @param ksPwd Password para el acceso al almacen de claves para la conexión con el TSA.
     * @param verifyTsp Verifica el sello de tiempo obtenido
     *
     * @return Atributos aplicados.
     *
     * @throws EsignFormatterException Excepción en el formateo de la firma CMS/CAdES.
     */
    private AttributeTable applyProfileAttributes(String pathTspPolicy,
                                                  AttributeTable signedAttrs, byte[] signedContent,
                                                  String digestAlgorithm,
                                                  X509Certificate certificate, boolean useSigningCertificateV2,
                                                  boolean addSigningTime, Date signingTime, boolean hasSignatureAttr,
                                                  String[] claimedRoles, AttributeCertificate attrRoleCertificate,
                                                  boolean addContentTimestamp, PolicyResolver signPolicyResolver, boolean appendCommitmentInfos, 
                                                  CommitmentTypeIndication2 chti, String tsaUrl,
                                                  String userName, String password, byte[] keyStore, String ksType,
                                                  String ksPwd, boolean verifyTsp)
            throws EsignFormatterException {

        try {
            AttributeTable auxSignedAttrs;

            // Only "ES-EPES" adds the signature policy. "ES" and any other value, including the
            // long-term levels, get the BES signed attributes; their extra parts are unsigned and
            // are added later.
            if (pathTspPolicy.equals("ES")) {
                auxSignedAttrs= addBesAttributes(null, signedContent,
                        digestAlgorithm, certificate, useSigningCertificateV2,
                        addSigningTime, signingTime, hasSignatureAttr,
                        claimedRoles, attrRoleCertificate, addContentTimestamp,
                        appendCommitmentInfos, 
                        chti,
                        tsaUrl, userName, password,
                        keyStore, ksType, ksPwd, verifyTsp);

            } else if (pathTspPolicy.equals("ES-EPES")) {
                auxSignedAttrs= addEpesAttributes(null, signedContent,
                        digestAlgorithm, certificate, useSigningCertificateV2,
                        addSigningTime, signingTime, hasSignatureAttr,
                        claimedRoles, attrRoleCertificate, addContentTimestamp,
                        signPolicyResolver, appendCommitmentInfos, 
                        chti,tsaUrl, userName, password,
                        keyStore, ksType, ksPwd, verifyTsp);

            } else {
                auxSignedAttrs=addBesAttributes(null, signedContent,
                        digestAlgorithm, certificate, useSigningCertificateV2,
                        addSigningTime, signingTime, hasSignatureAttr,
                        claimedRoles, attrRoleCertificate, addContentTimestamp, 
                        appendCommitmentInfos, 
                        chti, tsaUrl, userName,
                        password, keyStore, ksType, ksPwd, verifyTsp);
            }

            return auxSignedAttrs;

        } catch (EsignFormatterException cdef) {
            throw new EsignFormatterException(
                    "Error aplicando perfil en atributos firmados CAdES.",
                    EsignFormatterException
                            .getCodeForMessage("Error aplicando perfil en " +
                                                       "atributos firmados CAdES."),
                    cdef.getErrorCode(), cdef);
        } catch (Exception e) {
            throw new EsignFormatterException(
                    "Error aplicando perfil en atributos " +
                            "firmados CAdES.", e);
        }
    }

    /**
     * Aplica los atributos no firmados del perfil indicado. Si falla el sellado de
     * tiempo y la propiedad "forcesignature" está activa, se devuelve la firma sin
     * modificar.
     *
     * @param signatureLevel Identificador del perfil.
     * @param signedData Firma CMS.
     * @param certificate Certificado del firmante.
     * @param certificates Cadena de certificación.
     * @param certificateList Lista de CRLs y OCSPs.
     * @param tsaUrl Ruta del servidor de sello de tiempo.
     * @param userName Nombre de usuario en el servidor de sellado de tiempo.
     * @param password Clave del usuario en el servidor de sellado de tiempo.
     * @param keyStore Almacen de claves para la conexión con el TSA.
     * @param ksType Tipo del almacen de claves para la conexión con el TSA.
     * @param ksPwd Password para el acceso al almacen de claves para la conexión con el TSA.
     * @param signerNumber Índice del firmante, -1 para el último.
     *
     * @return El CMS completo incluyendo los atributos.
     */
    public final CMSSignedData applyTimestampOrFallback(String signatureLevel, CMSSignedData signedData, X509Certificate certificate,
                                                        X509Certificate[] certificates, ArrayList certificateList,
                                                        String tsaUrl, String userName, String password, byte[] keyStore, String ksType,
                                                        String ksPwd, int signerNumber) throws EsignFormatterException
    {
        String forceSig = null;

        CMSSignedData signedData1 = null;

        try {
            signedData1 = applyUnsignedAttributesImpl(signatureLevel, signedData, certificate,certificates, certificateList,
                    tsaUrl,  userName,  password,
                    keyStore,  ksType,  ksPwd,
                    false,
                    signerNumber);

        } catch (TSPExecutionException tse) {
            LOG.error("Error en la aplicacion del sello de tiempo, probamos forcesignature");
            forceSig = PropertiesManager.getProperty("crypto", "forcesignature");

            // Only the exact string "true" for crypto/forcesignature lets the signature through
            // without the timestamp.
            if (forceSig == null || !forceSig.equals("true")) {
                throw new EsignFormatterException(
                        "Error, no se ha podido aplicar el sellado de tiempo.", tse.getCode(), tse);
            }

            // Sets the inherited flag so callers can see that the unsigned attributes were
            // skipped.
            enabled = true;
            LOG.error("forcesignature es true. Forzamos CMS BES");

            // On fallback the input SignedData is returned untouched, so none of the requested
            // unsigned attributes are present.
            signedData1 = signedData;
        } catch (EsignFormatterException doe) {
            LOG.error("Error en applyUnSignedAttributes", doe);
            throw doe;
        }
        return signedData1;

    }
    
    /**
     * Aplica los atributos no firmados del perfil indicado sobre el último firmante.
     * Si falla el sellado de tiempo y la propiedad "forcesignature" está activa, se
     * devuelve la firma sin modificar.
     *
     * @param signatureLevel Identificador del perfil.
     * @param signedData Firma CMS.
     * @param certificate Certificado del firmante.
     * @param certificates Cadena de certificación.
     * @param certificateList Lista de CRLs y OCSPs.
     * @param tsaUrl Ruta del servidor de sello de tiempo.
     * @param userName Nombre de usuario en el servidor de sellado de tiempo.
     * @param password Clave del usuario en el servidor de sellado de tiempo.
     * @param keyStore Almacen de claves para la conexión con el TSA.
     * @param ksType Tipo del almacen de claves para la conexión con el TSA.
     * @param ksPwd Password para el acceso al almacen de claves para la conexión con el TSA.
     * @param secondaryCheck Verifica el sello de tiempo obtenido.
     * @param signerNumber No se usa; siempre se trata el último firmante.
     *
     * @return El CMS completo incluyendo los atributos.
     */
    public final CMSSignedData applyTimestampOrFallbackFlag(String signatureLevel, CMSSignedData signedData, X509Certificate certificate,
                                                               X509Certificate[] certificates, ArrayList certificateList,
                                                               String tsaUrl, String userName, String password, byte[] keyStore, String ksType,
                                                               String ksPwd,
                                                               boolean secondaryCheck,
                                                                int signerNumber) throws EsignFormatterException
           {
               String forceSig = null;

               CMSSignedData signedData1 = null;

               try {
                   // signerNumber is not forwarded; -1 always selects the last signer.
                   signedData1 = applyUnsignedAttributesImpl(signatureLevel, signedData, certificate,certificates, certificateList,
                           tsaUrl,  userName,  password,
                           keyStore,  ksType,  ksPwd,
                           secondaryCheck,
                            -1);

               } catch (TSPExecutionException tse) {
                   LOG.error("Error en la aplicacion del sello de tiempo, probamos forcesignature");
                   // Same rule as applyTimestampOrFallback: only the exact value "true" allows
                   // returning the signature without unsigned attributes.
                   forceSig = PropertiesManager.getProperty("crypto", "forcesignature");

                   if (forceSig == null || !forceSig.equals("true")) {
                       throw new EsignFormatterException(
                               "Error, no se ha podido aplicar el sellado de tiempo.", tse.getCode(), tse);
                   }

                   enabled = true;
                   LOG.error("forcesignature es true. Forzamos CMS BES");

                   signedData1 = signedData;
               } catch (EsignFormatterException doe) {
                   LOG.error("Error en applyUnSignedAttributes", doe);
                   throw doe;
               }
               return signedData1;

           }


    /**
     * Aplica los atributos no firmados.
     *
     * @param pathTspPolicy Identificador del perfil.
     * @param signedData Firma CMS.
     * @param certificate Certificado del firmante.
     * @param canonicalCertList Cadena de certificación.
     * @param completeCrlsList Lista de CRLs y OCSPs.
     * @param tsaUrl Ruta del servidor de sello de tiempo.
     * @param userName Nombre de usuario en el servidor de sellado de tiempo.
     * @param password Clave del usuario en el servidor de sellado de tiempo.
     * @param keyStore Almacen de claves para la conexión con el TSA.
     * @param ksType Tipo del almacen de claves para la conexión con el TSA.
     * @param ksPwd Password para el acceso al almacen de claves para la conexión con el TSA.
     * @param verifyTsp Verifica el sello de tiempo obtenido
     * @param index Índice del firmante, -1 para el último.
     * @return El CMS completo incluyendo los atributos.
     */
    private CMSSignedData applyUnsignedAttributesImpl(String pathTspPolicy,
                                                      CMSSignedData signedData, X509Certificate certificate,
                                                      X509Certificate[] canonicalCertList,
                                                      List completeCrlsList,
                                                      String tsaUrl, String userName, String password,
                                                      byte[] keyStore, String ksType, String ksPwd,
                                                      boolean verifyTsp, int index)
 throws EsignFormatterException, TSPExecutionException {
        try {
            List signers = null;

            signers = (List) signedData.getSignerInfos().getSigners();

            // -1 means the last signer in the order returned by getSigners().
            if (signers != null && index == -1) {
                index = (signers.size() - 1);
            }

            if (signers != null && index >= 0 && signers.size() > index) {
                // This signer's value is kept in signatureValue, and getSignedContent later
                // returns it.
                SignerInformation infoSigner = (SignerInformation) signers.get(index);

                this.signatureValue = infoSigner.getSignature();
                AttributeTable signedAttr = infoSigner.getUnsignedAttributes();

                applyProfileUnsigned( this.signatureValue,
                        signedAttr, pathTspPolicy,certificate,
                        canonicalCertList,  completeCrlsList,
                        tsaUrl,
                        userName, password, keyStore, ksType, ksPwd,verifyTsp);

                if (pathTspPolicy.equals("ES-T")) {
                    signedAttr = addSignatureTimestamp(this.signatureValue,
                            signedAttr, tsaUrl, userName, password, keyStore,
                            ksType, ksPwd,verifyTsp);

                } else if (pathTspPolicy.equals("ES-C")) {
                    signedAttr = applyCadesC(signedAttr, certificate,
                            canonicalCertList, completeCrlsList,
                            this.signatureValue, tsaUrl, userName, password,
                            keyStore, ksType, ksPwd,verifyTsp);

                } else if (pathTspPolicy.equals("ES-XL")) {
                    signedAttr = applyCadesXL(signedAttr, certificate,
                            canonicalCertList, completeCrlsList,
                            this.signatureValue, tsaUrl, userName, password,
                            keyStore, ksType, ksPwd,verifyTsp);

                } else if (pathTspPolicy.equals("ES-X1")) {
                    signedAttr = applyCadesX1(signedAttr, certificate,
                            canonicalCertList, completeCrlsList,
                            this.signatureValue, tsaUrl, userName, password,
                            keyStore, ksType, ksPwd,verifyTsp);

                } else if (pathTspPolicy.equals("ES-X2")) {
                    signedAttr = applyCadesX2(signedAttr, certificate,
                            canonicalCertList, completeCrlsList,
                            this.signatureValue, tsaUrl, userName, password,
                            keyStore, ksType, ksPwd,verifyTsp);

                } else if (pathTspPolicy.equals("ES-X1L")) {
                    signedAttr = applyCadesX1L(signedAttr, certificate,
                            canonicalCertList, completeCrlsList,
                            this.signatureValue, tsaUrl, userName, password,
                            keyStore, ksType, ksPwd,verifyTsp);

                } else if (pathTspPolicy.equals("ES-X2L")) {
                    signedAttr = applyCadesX2L(signedAttr, certificate,
                            canonicalCertList, completeCrlsList,
                            this.signatureValue, tsaUrl, userName, password,
                            keyStore, ksType, ksPwd,verifyTsp);

                } else if (LOG.isDebugEnabled()){
                    LOG.debug("Firma CMS : No se especifico perfil " +
                                      "avanzado o es desconocido." + pathTspPolicy);
                }

                // Only the selected signer is replaced; the others keep their position in the
                // list.
                signers.set(index, SignerInformation
                        .replaceUnsignedAttributes(infoSigner, signedAttr));

                // replaceSigners builds a new CMSSignedData; the one passed in is not changed.
                return CMSSignedData.replaceSigners(signedData, new SignerInformationStore(signers));

            } else {
                // Reached when getSigners() returns null or the index is out of range.
                throw new Exception(
                        "[applyUnSignedAttributesImpl] Error al"
                                + " aplicar atributos no firmados. No existe nº de firmante : "
                                + index);
            }
        } catch (TSPExecutionException tse) {
            // TSPExecutionException is rethrown as is, before the general handlers, so the
            // forcesignature fallback in the callers can still catch it.
            LOG.error("Error en applyUnSignedAttributesImpl", tse);
            throw tse;
        } catch (EsignFormatterException doe) {
            throw new EsignFormatterException(
                    "Error aplicando perfil en atributos no firmados CAdES.",
                    EsignFormatterException.getCodeForMessage("Error aplicando perfil en " +
                            "atributos no firmados CAdES."), doe.getErrorCode(), doe);
        } catch (Exception e) {
            throw new EsignFormatterException(
                    "Error aplicando perfil en atributos no firmados CAdES.", e);
        }
    }

    /**
     * Genera los atributos no firmados para cada perfil de la firma CAdES.
     *
     * @param signatureBytes Valor de la firma.
     * @param signedAttrs Atributos a rellenar en cada perfil.
     * @param pathTspPolicy Perfil de la firma.
     * @param certificate Certificado del firmante.
     * @param canonicalCertList Cadena de certificación.
     * @param completeCrlsList Lista de CRLs y OCSPs.
     * @param tsaUrl Ruta del servidor de sello de tiempo.
     * @param userName Nombre de usuario en el servidor de sellado de tiempo.
     * @param password Clave del usuario en el servidor de sellado de tiempo.
     * @param keyStore Almacen de claves para la conexión con el TSA.
     * @param ksType Tipo del almacen de claves para la conexión con el TSA.
     * @param ksPwd Password para el acceso al almacen de claves para la conexión con el TSA.
     * @param verifyTsp Verifica el sello de tiempo obtenido
     *
     * @return Atributos resultantes.
     *
     * @throws EsignFormatterException Excepción en el formateo de la firma CMS/CAdES.
     */
   private AttributeTable applyProfileUnsigned(byte[] signatureBytes, AttributeTable signedAttrs,
                                                String pathTspPolicy,X509Certificate certificate,
                                                X509Certificate[] canonicalCertList,
                                                List completeCrlsList,
                                                String tsaUrl,String userName, String password,
                                                byte[] keyStore, String ksType, String ksPwd,
                                                boolean verifyTsp) throws EsignFormatterException, TSPExecutionException {

        try {
            if (signedAttrs == null) {
                // A signer with no unsigned attributes gets an empty table, so the add* steps
                // always have a table to extend.
                signedAttrs = new AttributeTable(
                        new ASN1EncodableVector());
            }

            if (pathTspPolicy.equals("ES-T")) {
                signedAttrs = addSignatureTimestamp(signatureBytes, signedAttrs,
                        tsaUrl, userName, password, keyStore, ksType, ksPwd, verifyTsp);
            } else if (pathTspPolicy.equals("ES-C")) {
                signedAttrs = applyCadesC(signedAttrs, certificate,
                        canonicalCertList,  completeCrlsList,
                       signatureBytes, tsaUrl, userName, password, keyStore, ksType,
                        ksPwd,verifyTsp);
            } else if (pathTspPolicy.equals("ES-XL")) {
                signedAttrs = applyCadesXL(signedAttrs, certificate,
                        canonicalCertList,  completeCrlsList,
                        signatureBytes, tsaUrl, userName, password, keyStore, ksType,
                        ksPwd, verifyTsp);
            } else if (pathTspPolicy.equals("ES-X1")) {
                signedAttrs = applyCadesX1(signedAttrs, certificate,
                        canonicalCertList, completeCrlsList,
                         signatureBytes, tsaUrl, userName, password, keyStore, ksType,
                        ksPwd,verifyTsp);
            } else if (pathTspPolicy.equals("ES-X2")) {
                signedAttrs = applyCadesX2(signedAttrs, certificate,
                        canonicalCertList, completeCrlsList,
                        signatureBytes, tsaUrl, userName, password, keyStore, ksType,
                        ksPwd,verifyTsp);
            } else if (pathTspPolicy.equals("ES-X1L")) {
                signedAttrs = applyCadesX1L(signedAttrs, certificate,
                        canonicalCertList, completeCrlsList,
                        signatureBytes, tsaUrl, userName, password, keyStore, ksType,
                        ksPwd, verifyTsp);
            } else if (pathTspPolicy.equals("ES-X2L")) {
                signedAttrs = applyCadesX2L(signedAttrs, certificate,
                        canonicalCertList,completeCrlsList,
                        signatureBytes, tsaUrl, userName, password, keyStore, ksType,
                        ksPwd, verifyTsp);
            } else if (LOG.isDebugEnabled()){
                LOG.debug("Firma CMS : No se especificó perfil " +
                                  "avanzado o es desconocido." + pathTspPolicy);
            }

            return signedAttrs;

        } catch (TSPExecutionException te) {
            // Rethrown unwrapped so the callers' timestamp fallback still sees a
            // TSPExecutionException.
            LOG.error2("Error en applyUnSignedAttributesImpl", te);
            throw te;
        } catch (EsignFormatterException cdef) {
            throw new EsignFormatterException(
                    "Error aplicando perfil en atributos no firmados CAdES.",
                    EsignFormatterException
                            .getCodeForMessage("Error aplicando perfil en " +
                                                       "atributos no firmados CAdES."), cdef.getErrorCode(), cdef);
        }
        catch (Exception e) {
            throw new EsignFormatterException(
                    "Error aplicando perfil en atributos no firmados CAdES.", e);
        }
    }


    /**
     * Añade los atributos BES a los firmados.
     *
     * @param oldSignedAttrs Atributos anteriores.
     * @param signedContent Resumen del contenido firmado.
     * @param digestAlgorithm Nombre del algoritmo de resumen.
     * @param certificate Certificado del usuario firmante.
     * @param useSigningCertificateV2 Flag que indica si se usa SigningCertificateV2 en lugar de SigningCertificate.
     * @param addSigningTime Flag que indica si se añade la fecha de la firma.
     * @param signingTime Fecha de la firma.
     * @param hasAttrRoleCert Flag que indica si tiene atributo de firma o no.
     * @param claimedRoles Roles del firmante que se requieren.
     * @param attrRoleCertificate Certificado de atributo.
     * @param addContentTimestamp Flag que indica si se añade un sello de tiempo sobre el contenido.
     * @param appendCommitmentInfos Flag para indicar si añadir informacion de commitment
     * @param chti Tipo de compromiso.
     * @param tsaUrl Ruta del servidor de sello de tiempo.
     * @param userName  Usuario de conexión al servidor de sello de tiempo.
     * @param password  Contraseña del usuario de conexión al servidor de
     *                  sello de tiempo.
     * @param keyStore Almacen de claves para la conexión con el TSA.
     * @param ksType Tipo del almacen de claves para la conexión con el TSA.
     * @param ksPwd Password para el acceso al almacen de claves para la conexión con el TSA.
     * @param verifyTsp Verifica el sello de tiempo obtenido
     *
     * @return Atributos añadidos.
     *
     * @throws EsignFormatterException Excepción en el formateo de la firma CMS/CAdES.
     */
	private AttributeTable addBesAttributes(AttributeTable oldSignedAttrs,
                                            byte [] signedContent, String digestAlgorithm,
                                            X509Certificate certificate, boolean useSigningCertificateV2,
                                            boolean addSigningTime, Date signingTime, boolean hasAttrRoleCert,
                                            String [] claimedRoles, AttributeCertificate attrRoleCertificate,
                                            boolean addContentTimestamp,  boolean appendCommitmentInfos, CommitmentTypeIndication2 chti, String tsaUrl,
                                            String userName, String password, byte[] keyStore,
                                            String ksType, String ksPwd, boolean verifyTsp) throws EsignFormatterException {
        try {

            ASN1Primitive signingCert = null;

            // V2 references hash the certificate with the configured digest algorithm; V1
            // references always use SHA-1.
            if (useSigningCertificateV2) {
                signingCert = buildSigningCertificateV2(
                        new ESSCertIDv2[] { buildCertificateReferenceV2(certificate) },
                        null).toASN1Primitive();
            } else {
                signingCert = buildSigningCertificate(
                        new ESSCertID[] { buildCertificateReference(certificate) },
                        null).toASN1Primitive();
            }

            // The content type is always id-data, whatever the signed content is.
            DERSet contentType = new DERSet(PKCSObjectIdentifiers.data);
            DERSet messageDigest = new DERSet(new DEROctetString(signedContent));

            DERSet certificateDer = new DERSet(signingCert);

            Hashtable ht;
            if(oldSignedAttrs != null) {
                ht =  oldSignedAttrs.toHashtable();

            } else {
                ht = new Hashtable();
            }

            Attribute attrContentType = new Attribute(
                    PKCSObjectIdentifiers.pkcs_9_at_contentType, contentType);
            Attribute attrMessageDigest = new Attribute(
                    PKCSObjectIdentifiers.pkcs_9_at_messageDigest, messageDigest);
            Attribute attrSigningCert = new Attribute(
                    useSigningCertificateV2 ? PKCSObjectIdentifiers.id_aa_signingCertificateV2
                            : PKCSObjectIdentifiers.id_aa_signingCertificate, certificateDer);

            // The hashtable is keyed by attribute OID, so each type appears once and these values
            // replace any earlier attribute of the same type in oldSignedAttrs.
            ht.put(attrContentType.getAttrType(), attrContentType);
            ht.put(attrMessageDigest.getAttrType(), attrMessageDigest);
            ht.put(attrSigningCert.getAttrType(), attrSigningCert);
            
            if(addSigningTime) {
                // UTCTime holds a two-digit year, so signingTime must fall between 1950 and 2049.
                Attribute attrSigningTime = new Attribute(
                        PKCSObjectIdentifiers.pkcs_9_at_signingTime,
                        new DERSet(new DERUTCTime(signingTime)));
                ht.put(attrSigningTime.getAttrType(), attrSigningTime);
            }

            if(appendCommitmentInfos) {
                // Callers set appendCommitmentInfos only when at least one commitment info exists
                // and pass only the first one, so chti is non-null here and any further commitment
                // infos are ignored.
                CommitmentTypeIndication ci = buildCommitmentType(chti);
                Attribute attrCommitmentIndication = new Attribute(
                        PKCSObjectIdentifiers.id_aa_ets_commitmentType,
                        new DERSet(ci));
                ht.put(attrCommitmentIndication.getAttrType(), attrCommitmentIndication);
            }

            if(hasAttrRoleCert) {
                // Claimed roles take precedence over the attribute certificate; see
                // buildSignerAttribute.
                SignerAttribute signerAttr = buildSignerAttribute(claimedRoles, attrRoleCertificate);
                Attribute attrRole = new Attribute(
                        PKCSObjectIdentifiers.id_aa_ets_signerAttr,
                        new DERSet(signerAttr));
                ht.put(attrRole.getAttrType(), attrRole);
            }

            if (addContentTimestamp) {
            	// hash is false here: signedContent is already the content digest, so it is sent
            	// as is. digestAlgorithm must be the one that produced that digest, since only its
            	// OID is passed to the TSA client.
            	byte[] tsaResp = requestTimestamp(signedContent, digestAlgorithm,
                            false, tsaUrl, userName, password, keyStore,
                            ksType, ksPwd, verifyTsp);

                Attribute attrContentTimeStamp = new Attribute(
                        PKCSObjectIdentifiers.id_aa_ets_contentTimestamp,
                        new DERSet(DerUtils.parseDer(tsaResp)));
                ht.put(attrContentTimeStamp.getAttrType(), attrContentTimeStamp);
            }

            return new AttributeTable(ht);

            
        } catch (EsignFormatterException cdef) {
                  throw new EsignFormatterException(
                          "Error aplicando perfil en atributos no firmados CAdES.",
                         EsignFormatterException
                                  .getCodeForMessage("Error aplicando perfil en " +
                                                             "atributos no firmados CAdES."), cdef.getErrorCode(),cdef);
        } catch (Exception e) {
            throw new EsignFormatterException(
                    "Error al aplicar el perfil, CAdES-BES", e);
        }
    }
    
    private static CommitmentTypeIndication buildCommitmentType(CommitmentTypeIndication2 chti) {
    	CommitmentTypeIndication ci = null;
    	// The commitment type identifier must already be an ASN1ObjectIdentifier; any other value
    	// fails this cast.
    	ASN1ObjectIdentifier ocid = (ASN1ObjectIdentifier)chti.getValue();
        // Each item becomes a GeneralString qualifier. With no items the qualifiers field is left
        // out altogether rather than written as an empty sequence.
        if(chti.size()>0) {
            ASN1EncodableVector values = new ASN1EncodableVector();
            for(int i=0;i<chti.size();i++) {
                values.add(new DERGeneralString(chti.getItem(i)));
            }
            ci = new CommitmentTypeIndication(ocid, new DERSequence(values));
        }
        else {
            ci = new CommitmentTypeIndication(ocid, null);
        }
        return ci;
    }

    /**
     * Añade los atributos EPES a los firmados.
     *
     * @param oldSignedAttrs Atributos anteriores.
     * @param signedContent Resumen del contenido firmado.
     * @param digestAlgorithm Nombre del algoritmo de resumen.
     * @param certificate Certificado del usuario firmante.
     * @param useSigningCertificateV2 Flag que indica si se usa SigningCertificateV2 en lugar de SigningCertificate.
     * @param addSigningTime Flag que indica si se añade la fecha de la firma.
     * @param signingTime Hora de la firma.
     * @param hasAttrRoleCert Flag que indica si tiene atributo de firma o no.
     * @param claimedRoles Roles del firmante que son requerridos.
     * @param attrRoleCertificate Certificado de atributo.
     * @param addContentTimestamp Flag que indica si se añade un sello de tiempo sobre el contenido.
     * @param policyResolver Política de firma.
     * @param appendCommitmentInfos Flag para indicar si añadir informacion de commitment
     * @param chti Tipo de compromiso.
     * @param tsaUrl Ruta del servidor de sello de tiempo.
     * @param userName  Usuario de conexión al servidor de sello de tiempo.
     * @param password  Contraseña del usuario de conexión al servidor de
     *                  sello de tiempo.
     * @param keyStore Almacen de claves para la conexión con el TSA.
     * @param ksType Tipo del almacen de claves para la conexión con el TSA.
     * @param ksPwd Password para el acceso al almacen de claves para la conexión con el TSA.
     * @param verifyTsp Verifica el sello de tiempo obtenido

     * @return Atributos añadidos.
     *
     * @throws EsignFormatterException Excepción en el formateo de la firma CMS/CAdES.
     */
    private AttributeTable addEpesAttributes(AttributeTable oldSignedAttrs,
                                             byte[] signedContent, String digestAlgorithm,
                                             X509Certificate certificate, boolean useSigningCertificateV2,
                                             boolean addSigningTime, Date signingTime, boolean hasAttrRoleCert,
                                             String[] claimedRoles, AttributeCertificate attrRoleCertificate,
                                             boolean addContentTimestamp, PolicyResolver policyResolver, boolean appendCommitmentInfos,
                                             CommitmentTypeIndication2 chti, String tsaUrl, String userName, String password,
                                             byte[] keyStore, String ksType, String ksPwd,
                                             boolean verifyTsp) throws EsignFormatterException {
        byte[] policy = null;
        String policyHashAlgorithm = null;

        try {
            // Se obtiene el documento de la politica de firma.
            URI uri = policyResolver.getUri();
            policy = UriResolver.resolveBytes(uri);

            if (policy != null) {

                // The BES attributes are built first and the policy attribute is appended to them.
                // addBesAttributes always returns a table or throws, so addSignaturePolicy
                // receives a non-null table here.
                AttributeTable oldAtt = addBesAttributes(oldSignedAttrs,
                       signedContent, digestAlgorithm, certificate,
                        useSigningCertificateV2, addSigningTime, signingTime,
                        hasAttrRoleCert, claimedRoles, attrRoleCertificate,
                        addContentTimestamp, appendCommitmentInfos,
                        chti, tsaUrl, userName, password, keyStore,
                        ksType, ksPwd, verifyTsp);

                policyHashAlgorithm = policyResolver.getHash().getCertificate().getContent();

                ByteArrayOutputStream toHash = new ByteArrayOutputStream();


                // The cast accepts only a sequence; any other top-level type
                // fails and is wrapped as "[CAdES-EPES] Error al aplicar el perfil".
                ASN1Sequence policyWithOid =
                        (ASN1Sequence) DerUtils.parseDer(policy);

                // A policy with fewer than two top-level elements cannot be hashed this way, so it
                // is rejected with the same "not found" message that is used for a missing policy.
                if (policyWithOid.size() < 2) {
                    throw new EsignFormatterException(
                            "[CAdES-EPES] Error " +
                                    "fichero de politica : " + uri.toString() +
                                    " no encontrado.");
                }

                // Cogemos solo los dos primeros elementos
                for (int i = 0; i < 2; i++) {
                    // Any elements after the second, for example a signature over the policy, are
                    // left out of the hash.
                    toHash.write(policyWithOid.getObjectAt(i)
                            .toASN1Primitive().getEncoded());
                }

                // The policy hash covers only the concatenated DER of the first two elements of
                // the policy sequence, and it is computed with the algorithm whose OID the
                // resolver gives (policyHashAlgorithm), the same OID written next to it.
                byte[] digest = CryptoUtils.computeDigest(toHash
                        .toByteArray(), policyHashAlgorithm);

                return addSignaturePolicy(oldAtt,
                        policyResolver.getHash().getInfo().getTitle(), digest,
                        policyHashAlgorithm, null, null);
            } else {
                throw new EsignFormatterException(
                        "[CAdES-EPES] Error fichero de politica : "
                                + uri.toString() + " no encontrado.");
            }
        } catch (EsignFormatterException cdef) {
            throw new EsignFormatterException("", cdef);
        } catch (Exception e) {
            throw new EsignFormatterException("[CAdES-EPES]"
                    + " Error al aplicar el perfil.", e);
        }
    }

    /**
     * Añade el sello de tiempo "SignatureTimeStamp" a los atributos.
     *
     * @param signedContent Valor de la firma.
     * @param oldUnsignedAttrs Atributos actuales.
     * @param tsaUrl Ruta del servidor de sello de tiempo.
     * @param userName  Usuario de conexión al servidor de
     *                  sello de tiempo.
     * @param password  Contraseña del usuario de conexión al servidor de
     *                  sello de tiempo.
     * @param keyStore Almacen de claves para la conexión con el TSA.
     * @param ksType Tipo del almacen de claves para la conexión con el TSA.
     * @param ksPwd Password para el acceso al almacen de claves para la conexión con el TSA.
     * @param verifyTsp Verifica el sello de tiempo obtenido
     *
     * @return Atributos añadidos.
     *
     * @throws EsignFormatterException Excepción en el formateo de la firma CMS/CAdES.
     */
    private AttributeTable addSignatureTimestamp(byte[] signedContent,
                                                 AttributeTable oldUnsignedAttrs, String tsaUrl,
                                                 String userName, String password, byte[] keyStore,
                                                 String ksType, String ksPwd, boolean verifyTsp) throws EsignFormatterException, TSPExecutionException {
        byte[] timeStampToken = null;

        try {
            // With a null or empty TSA URL no timestamp is requested and the table comes back
            // unchanged. A CAdES-T request without a URL therefore ends without a signature
            // timestamp and without an error.
            if (tsaUrl != null && !tsaUrl.equals("")) {
                // hash is true, so the signature value itself is hashed with SHA-1 and that digest
                // is what the TSA stamps.
                timeStampToken = requestTimestamp(signedContent, "SHA-1", true,
                        tsaUrl, userName, password, keyStore, ksType, ksPwd, verifyTsp);

                ASN1Primitive timestampobj = DerUtils.parseDer(timeStampToken);
                DERSet attrTimeStampValue = new DERSet(timestampobj);

                Attribute attrSignatureTimeStamp = new Attribute(
                        PKCSObjectIdentifiers.id_aa_signatureTimeStampToken,
                        attrTimeStampValue);

                Hashtable ht;

                if (oldUnsignedAttrs != null) {
                    ht = oldUnsignedAttrs.toHashtable();
                } else {
                    ht = new Hashtable();
                }

                // An existing signature timestamp attribute is replaced, not added to, because the
                // hashtable is keyed by attribute OID.
                ht.put(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken,
                        attrSignatureTimeStamp);

                oldUnsignedAttrs = new AttributeTable(ht);
            }

            return oldUnsignedAttrs;
        } catch (TSPExecutionException te) {
            LOG.error("Error al aplicar sello de tiempo en CAdES-T");
            throw te;
        } catch (Exception e) {
            throw new EsignFormatterException(
                    "[applyCadesT] Error aplicando sellado de tiempo.", e);
        }
    }

    /**
     * Funcion que que solicita sellado de tiempo dada la firma.
     *
     * @param signedContent Bloque de firma.
     * @param digestAlgorithm Nombre del algoritmo de resumen.
     * @param hash True si quiere aplicar el hash o no, false en otro caso.
     * @param tsaUrl Ruta del servidor de sello de tiempo.
     * @param userName  Usuario de conexión al servidor de
     *                  sello de tiempo.
     * @param password  Contraseña del usuario de conexión al servidor de
     *                  sello de tiempo.
     * @param keyStore Almacen de claves para la conexión con el TSA.
     * @param ksType Tipo del almacen de claves para la conexión con el TSA.
     * @param ksPwd Password para el acceso al almacen de claves para la conexión con el TSA.
     * @param verifyTsp Verifica el sello de tiempo obtenido
     *
     * @return Sello de tiempo obtenido, o null si no se indica servidor.
     *
     * @throws NoSuchAlgorithmException
     * @throws TSPExecutionException
     */
    private static byte[] requestTimestamp(byte[] signedContent,
                                           String digestAlgorithm, boolean hash, String tsaUrl, String userName,
                                           String password, byte[] keyStore, String ksType, String ksPwd,
                                           boolean verifyTsp)
            throws TSPExecutionException, NoSuchAlgorithmException {
        TspClient tspClient = null;
        byte[] timeStampToken = null;
        byte[] signatureV = signedContent;

        try {
            // With no TSA URL the method returns null without contacting anything; callers that
            // parse the token must have a URL.
            if (tsaUrl != null && !tsaUrl.equals("")) {

                // When hash is false the input must already be a digest of the algorithm named by
                // digestAlgorithm.
                if (hash) {
                    MessageDigest md = MessageDigest.getInstance(digestAlgorithm);

                    signatureV = md.digest(signedContent);
                }

                // Credentials are chosen in this order: a non-empty user name means user/password
                // authentication; otherwise a client key store if one is given; otherwise an
                // anonymous request. The password is also passed to the key store variant.
                if (userName != null && !userName.equals("")) {

                    tspClient = new TspClient(tsaUrl,
                            CryptoUtils.hashAlgorithmToOid(digestAlgorithm),
                                            userName, password, verifyTsp);

                    timeStampToken = tspClient.requestTimestamp(signatureV);
                } else {
                    if (keyStore != null) {
                        tspClient = new TspClient(tsaUrl,
                                CryptoUtils.hashAlgorithmToOid(digestAlgorithm),
                              keyStore, password, ksType, ksPwd, verifyTsp);
                        timeStampToken = tspClient.requestTimestamp(signatureV);
                    } else {
                        tspClient = new TspClient(tsaUrl,
                                CryptoUtils.hashAlgorithmToOid(digestAlgorithm), verifyTsp);

                        timeStampToken = tspClient.requestTimestamp(signatureV);
                    }
                }

            }

            return timeStampToken;
        } catch (TSPExecutionException te) {
            LOG.error("Error al aplicar sello de tiempo");
            throw te;
        } catch (Exception e) {
            LOG.error("Error general al aplicar sello de tiempo");
            // Rethrowing the caught Exception compiles because only the declared checked
            // exceptions and unchecked ones can reach this block.
            throw e;
        }
    }

    /**
      * Aplica el subformato CAdES-C: sello de tiempo de la firma y referencias a los
      * certificados y a CRLs/OCSPs.
      *
      * @param signedAttr Atributos no firmados.
      * @param certificate Certificado del usuario firmante.
      * @param canonicalCertList Cadena de certificación.
      * @param completeCrlsList Lista de CRLs y OCSPs.
      * @param signedValue Valor de la firma.
      * @param tsaUrl Ruta del servidor de sello de tiempo.
      * @param userName Nombre de usuario en el servidor de sellado de tiempo.
      * @param password Clave del usuario en el servidor de sellado de tiempo.
      * @param keyStore Almacen de claves para la conexión con el TSA.
      * @param ksType Tipo del almacen de claves para la conexión con el TSA.
      * @param ksPwd Password para el acceso al almacen de claves para la conexión con el TSA.
      * @param verifyTsp Verifica el sello de tiempo obtenido
      * @return Atributos aplicados.
      *
      * @throws EsignFormatterException Excepción en el formateo de la firma CMS/CAdES.
      */
     private AttributeTable applyCadesC(AttributeTable signedAttr,
                                        X509Certificate certificate, X509Certificate[] canonicalCertList,
                                        List completeCrlsList,
                                         byte[] signedValue, String tsaUrl, String userName,
                                        String password, byte[] keyStore, String ksType,
                                        String ksPwd, boolean verifyTsp)
             throws EsignFormatterException, TSPExecutionException
     {

         // The signature timestamp comes first, then certificate refs, then revocation refs. The
         // X1 and X2 timestamps read the attributes in this table, so they must run after this
         // method.
         try {
             signedAttr = addSignatureTimestamp(signedValue, signedAttr,
                                                tsaUrl, userName, password, keyStore,
                                                ksType, ksPwd, verifyTsp);
             signedAttr  = addCertificateReferences(signedAttr, certificate, canonicalCertList);
            signedAttr =  addRevocationReferences(signedAttr, completeCrlsList);

         } catch (TSPExecutionException te) {
             LOG.error2("Error en applyCadesC",te);
             throw te;
         } catch (Exception e) {
             throw new EsignFormatterException("Error al aplicar el subformato, CAdES-C", e);

         }

         return signedAttr;
     }

    /**
     * Aplica el subformato CAdES-XL.
     *
     * Aplica CAdES-C y añade los valores de los certificados y de las CRLs/OCSPs.
     *
     * @param signedAttr Atributos no firmados.
     * @param certificate Certificado del usuario firmante.
     * @param canonicalCertList Cadena de certificación.
     * @param completeCrlsList Lista de CRLs y OCSPs.
     * @param signedValue Valor de la firma.
     * @param tsaUrl Ruta del servidor de sello de tiempo.
     * @param userName Nombre de usuario en el servidor de sellado de tiempo.
     * @param password Clave del usuario en el servidor de sellado de tiempo.
     * @param keyStore Almacen de claves para la conexión con el TSA.
     * @param ksType Tipo del almacen de claves para la conexión con el TSA.
     * @param ksPwd Password para el acceso al almacen de claves para la conexión con el TSA.
     * @param verifyTsp Verifica el sello de tiempo obtenido
     *
     * @return Atributos añadidos.
     *
     * @throws EsignFormatterException Excepción en el formateo de la firma CMS/CAdES.
     */
	private AttributeTable applyCadesXL(AttributeTable signedAttr,
                                        X509Certificate certificate, X509Certificate[] canonicalCertList,
                                        List completeCrlsList, 
                                         byte[] signedValue,
                                        String tsaUrl, String userName, String password,
                                        byte[] keyStore, String ksType, String ksPwd, boolean verifyTsp)
            throws EsignFormatterException, TSPExecutionException {

        try {
            // CAdES-C must run first: the refs it adds are the ones the certificate and revocation
            // values correspond to.
            signedAttr = applyCadesC(signedAttr , certificate,
                                     canonicalCertList, completeCrlsList,
                                     signedValue, tsaUrl, userName, password,
                                     keyStore, ksType, ksPwd,verifyTsp);

            // Recuperamos las referencias y añadimos los valores de los certificados y crls
            signedAttr = addCertificateValues(signedAttr, certificate, canonicalCertList);
            // Same as addRevocationReferences: with no CRL or OCSP entry, no revocation values
            // attribute is added.
            signedAttr = addRevocationValues(signedAttr, completeCrlsList);

        } catch (TSPExecutionException te) {
            LOG.error2("Error en aplyCadesXL", te);
            throw te;
        } catch (Exception e) {
            throw new EsignFormatterException("Error al aplicar el subformato, CAdES-XL", e);
        }

        return signedAttr;
    }

    /**
     * Aplica el subformato CAdES-X1.
     *
     * Aplica CAdES-C y añade un sello de tiempo sobre la firma, su sello y las
     * referencias a los certificados y a CRLs/OCSPs.
     *
     * @param signedAttr Atributos no firmados.
     * @param certificate Certificado del usuario firmante.
     * @param canonicalCertList Cadena de certificación.
     * @param completeCrlsList Lista de CRLs y OCSPs.
     * @param signedValue Valor de la firma.
     * @param tsaUrl Ruta del servidor de sello de tiempo.
     * @param userName Nombre de usuario en el servidor de sellado de tiempo.
     * @param password Clave del usuario en el servidor de sellado de tiempo.
     * @param keyStore Almacen de claves para la conexión con el TSA.
     * @param ksType Tipo del almacen de claves para la conexión con el TSA.
     * @param ksPwd Password para el acceso al almacen de claves para la conexión con el TSA.
     * @param verifyTsp Verifica el sello de tiempo obtenido
     *
     * @return Atributos aplicados.
     *
     * @throws EsignFormatterException Excepción en el formateo de la firma CMS/CAdES.
     */
	private AttributeTable applyCadesX1(AttributeTable signedAttr,
                                        X509Certificate certificate, X509Certificate[] canonicalCertList,
                                        List completeCrlsList,  
                                         byte[] signedValue, String tsaUrl, String userName,
                                        String password, byte[] keyStore, String ksType, String ksPwd, boolean verifyTsp)
            throws EsignFormatterException, TSPExecutionException {
        try {
            signedAttr = applyCadesC(signedAttr, certificate, canonicalCertList,
                                     completeCrlsList, signedValue, tsaUrl, userName,
                                     password, keyStore, ksType, ksPwd, verifyTsp);

            // Obtener el esTimeStamp
            signedAttr = addEscTimestamp(signedValue, signedAttr,
                                         tsaUrl, userName, password,
                                         keyStore, ksType, ksPwd, verifyTsp);

         } catch (TSPExecutionException te) {
             // The cause is kept and the code is reset to generalError.
             throw new TSPExecutionException("Error en appluCadesX1", te, TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
        } catch (Exception e) {
            throw new EsignFormatterException("Error al aplicar el subformato, CAdES-X1", e);
        }

        return signedAttr;
    }

    /**
     * Aplica el subformato CAdES-X2.
     *
     * Aplica CAdES-C y añade un sello de tiempo sobre las referencias a los
     * certificados y a CRLs/OCSPs.
     *
     * @param signedAttr Atributos no firmados.
     * @param certificate Certificado del usuario firmante.
     * @param canonicalCertList Cadena de certificación.
     * @param completeCrlsList Lista de CRLs y OCSPs.
     * @param signedValue Valor de la firma.
     * @param tsaUrl Ruta del servidor de sello de tiempo.
     * @param userName Nombre de usuario en el servidor de sellado de tiempo.
     * @param password Clave del usuario en el servidor de sellado de tiempo.
     * @param keyStore Almacen de claves para la conexión con el TSA.
     * @param ksType Tipo del almacen de claves para la conexión con el TSA.
     * @param ksPwd Password para el acceso al almacen de claves para la conexión con el TSA.
     * @param verifyTsp Verifica el sello de tiempo obtenido
     *
     * @return Atributos aplicados.
     *
     * @throws EsignFormatterException Excepción en el formateo de la firma CMS/CAdES.
     */
	private AttributeTable applyCadesX2(AttributeTable signedAttr,
                                        X509Certificate certificate, X509Certificate[] canonicalCertList,
                                        List completeCrlsList,
                                         byte[] signedValue, String tsaUrl, String userName,
                                        String password, byte[] keyStore, String ksType, String ksPwd,
                                        boolean verifyTsp)
            throws EsignFormatterException, TSPExecutionException {
        try {
            signedAttr = applyCadesC(signedAttr, certificate, canonicalCertList,
                                    completeCrlsList, signedValue, tsaUrl, userName,
                                     password, keyStore, ksType, ksPwd, verifyTsp);

            // Sello sobre las referencias
            signedAttr = addCertCrlTimestamp(signedAttr, tsaUrl, userName, password,
                                          keyStore, ksType, ksPwd, verifyTsp);

        }  catch (TSPExecutionException te) {
            throw new TSPExecutionException("Error en applyCadesX2", te,TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
        } catch (Exception e) {
            throw new EsignFormatterException("Error al aplicar el subformato, CAdES-X2", e);
        }

        return signedAttr;
    }

    /**
      * Aplica el subformato CAdES-X1L.
      *
      * Aplica CAdES-C, incluye los valores de los certificados y de las CRLs/OCSPs
      * y después añade el sello de tiempo de CAdES-X1.
      *
      * @param signedAttr Atributos no firmados.
      * @param certificate Certificado del usuario firmante.
      * @param canonicalCertList Cadena de certificación.
      * @param completeCrlsList Lista de CRLs y OCSPs.
      * @param signedValue Valor de la firma.
      * @param tsaUrl Ruta del servidor de sello de tiempo.
      * @param userName Nombre de usuario en el servidor de sellado de tiempo.
      * @param password Clave del usuario en el servidor de sellado de tiempo.
      * @param keyStore Almacen de claves para la conexión con el TSA.
      * @param ksType Tipo del almacen de claves para la conexión con el TSA.
      * @param ksPwd Password para el acceso al almacen de claves para la conexión con el TSA.
      * @param verifyTsp Verifica el sello de tiempo obtenido
      * @return Atributos aplicados.
      *
      * @throws EsignFormatterException Excepción en el formateo de la firma CMS/CAdES.
      */
     private AttributeTable applyCadesX1L(AttributeTable signedAttr,
                                          X509Certificate certificate, X509Certificate[] canonicalCertList,
                                          List completeCrlsList, 
                                          byte[] signedValue, String tsaUrl, String userName,
                                          String password, byte[] keyStore, String ksType, String ksPwd,
                                         boolean verifyTsp)
             throws EsignFormatterException {

         try {
             signedAttr = applyCadesC(signedAttr,
                                       certificate, canonicalCertList, completeCrlsList,
                                        signedValue, tsaUrl, userName, password,
                                       keyStore, ksType, ksPwd, verifyTsp);

             // The values are added before the ESC timestamp, but that timestamp covers only the
             // signature, its timestamp and the refs, not these values.
             signedAttr = addCertificateValues(signedAttr, certificate, canonicalCertList);
             signedAttr = addRevocationValues(signedAttr, completeCrlsList);

             signedAttr = addEscTimestamp(signedValue, signedAttr,
                                          tsaUrl, userName, password,
                                          keyStore, ksType, ksPwd, verifyTsp);

         } catch (Exception e) {
             throw new EsignFormatterException("Error al aplicar el subformato, CAdES-X1L",e);
         }

         return signedAttr;
     }

    /**
     * Aplica el subformato CAdES-X2L.
     *
     * Aplica CAdES-C, incluye los valores de los certificados y de las CRLs/OCSPs
     * y después añade el sello de tiempo de CAdES-X2.
     *
     * @param signedAttr Atributos no firmados.
     * @param certificate Certificado del usuario firmante.
     * @param canonicalCertList Cadena de certificación.
     * @param completeCrlsList Lista de CRLs y OCSPs.
     * @param signedValue Valor de la firma.
     * @param tsaUrl Ruta del servidor de sello de tiempo.
     * @param userName Nombre de usuario en el servidor de sellado de tiempo.
     * @param password Clave del usuario en el servidor de sellado de tiempo.
      * @param keyStore Almacen de claves para la conexión con el TSA.
      * @param ksType Tipo del almacen de claves para la conexión con el TSA.
      * @param ksPwd Password para el acceso al almacen de claves para la conexión con el TSA.
      * @param verifyTsp Verifica el sello de tiempo obtenido
     *
     * @return Atributos aplicados.
     *
     * @throws EsignFormatterException Excepción en el formateo de la firma CMS/CAdES.
     */
	private AttributeTable applyCadesX2L(AttributeTable signedAttr,
                                         X509Certificate certificate, X509Certificate[] canonicalCertList,
                                         List completeCrlsList, 
                                         byte[] signedValue, String tsaUrl, String userName,
                                         String password, byte[] keyStore, String ksType, String ksPwd,
                                         boolean verifyTsp)
            throws EsignFormatterException {

        try {
            signedAttr = applyCadesC(signedAttr,
                                      certificate, canonicalCertList, completeCrlsList,
                                      signedValue, tsaUrl, userName, password,
                                      keyStore, ksType, ksPwd, verifyTsp);

           signedAttr = addCertificateValues(signedAttr, certificate, canonicalCertList);
            signedAttr = addRevocationValues(signedAttr, completeCrlsList);

            // As in X2, the timestamp covers only the reference attributes, not the values added
            // just before it.
            signedAttr = addCertCrlTimestamp(signedAttr, tsaUrl, userName, password,
                                             keyStore, ksType, ksPwd, verifyTsp);


        } catch (Exception e) {
            throw new EsignFormatterException("Error al aplicar el subformato, CAdES-X2L", e);
        }

        return signedAttr;
    }

    /**
     * Construimos una referencia al certificado.
     */
    protected final ESSCertID buildCertificateReference(
            X509Certificate certificate) throws EsignFormatterException {
        ESSCertID certid = null;

        try {
            byte[] der = certificate.getEncoded();

            // V1 certificate ids always use SHA-1, whatever digest algorithm is configured.
            MessageDigest dig = MessageDigest.getInstance("SHA-1");
            dig.update(der);
            byte[] d = dig.digest();

            X509CertificateStructure cstruct = buildX509CertificateStructure(der);

            X509Name xname = X509Name.getInstance(cstruct.getIssuer().toASN1Primitive());
            GeneralName gn = new GeneralName(xname);
            GeneralNames gns = new GeneralNames(gn);

            ASN1Integer serial = cstruct.getSerialNumber();
            IssuerSerial issuerserial = new IssuerSerial(gns, serial);

            certid = new ESSCertID(d, issuerserial);
        } catch (Exception e) {
            throw new EsignFormatterException(
                    "[buildCertificateReference] Error "
                            + "construyendo referencia del certificado.", e);
        }

        return certid;
    }

    /**
     * Construimos una referencia al certificado (versión 2, con el algoritmo de resumen configurado).
     */
    protected final ESSCertIDv2 buildCertificateReferenceV2(
            X509Certificate certificate) {
        ESSCertIDv2 certid = null;

        try {
            byte[] der = certificate.getEncoded();

            // The certificate hash and the AlgorithmIdentifier below both come from
            // this.digestAlgorithm, so it must be set before this call.
            MessageDigest dig = MessageDigest.getInstance(this.digestAlgorithm);

            dig.update(der);
            byte[] d = dig.digest();

            X509CertificateStructure cstruct = buildX509CertificateStructure(der);

            X509Name xname = X509Name.getInstance(cstruct.getIssuer().toASN1Primitive());
            GeneralName gn = new GeneralName(xname);
            GeneralNames gns = new GeneralNames(gn);

            ASN1Integer serial = cstruct.getSerialNumber();

            IssuerSerial issuerserial = new IssuerSerial(gns, serial);
            AlgorithmIdentifier alg = new AlgorithmIdentifier(
                CryptoUtils.hashAlgorithmToOid(this.digestAlgorithm));
            certid = new ESSCertIDv2(alg, d, issuerserial);
        } catch (Exception e) {
            // Errors are only logged and null is returned; the SigningCertificateV2 built from it
            // then fails.
            LOG.error2("", e);
        }

        return certid;
    }

    /**
     * Construimos la secuencia de SigningCertificates.
     *
     * @param certids Referencias a los certificados.
     * @param policyinfos No se usa.
     *
     * @return Estructura construida, o null si falla.
     */
    private static SigningCertificate buildSigningCertificate(ESSCertID[] certids,
                                                 PolicyInformation[] policyinfos) {
        SigningCertificate signingcertificate = null;

        try {
            ASN1EncodableVector v1 = new ASN1EncodableVector();
            ASN1EncodableVector v2 = new ASN1EncodableVector();

            for (int k = 0; k < certids.length; k++) {
                v2.add(certids[k]);
            }

            // Layout: SEQUENCE { SEQUENCE OF ESSCertID }, with the optional policies left out. The
            // policyinfos parameter is ignored.
            v1.add(new DERSequence(v2));
            signingcertificate = SigningCertificate.getInstance(new DERSequence(v1));
        } catch (Exception e) {
            LOG
                    .error(
                            "[buildSigningCertificate] Error construyendo secuencia de SigningCertificate.",
                            e);
        }

        return signingcertificate;
    }

    /**
     * Construimos la secuencia de SigningCertificateV2.
     *
     * @param certids Referencias a los certificados.
     * @param policyinfos No se usa.
     *
     * @return Estructura construida, o null si falla.
     */
    private static SigningCertificateV2 buildSigningCertificateV2(
            ESSCertIDv2[] certids, PolicyInformation[] policyinfos) {
        SigningCertificateV2 signingcertificate = null;

        try {
            ASN1EncodableVector v1 = new ASN1EncodableVector();
            ASN1EncodableVector v2 = new ASN1EncodableVector();

            for (int k = 0; k < certids.length; k++) {
                v2.add(certids[k]);
            }

            // Same layout as the V1 structure, using ESSCertIDv2 entries.
            v1.add(new DERSequence(v2));
            signingcertificate = SigningCertificateV2
                    .getInstance(new DERSequence(v1));
        } catch (Exception e) {
            LOG
                    .error(
                            "[buildSigningCertificate] Error construyendo secuencia de SigningCertificate.",
                            e);
        }

        return signingcertificate;
    }

    /**
     * Creamos el nodo del atributo correspondiente al rol del firmante.
     *
     * @param claimedAttributes Roles declarados.
     * @param certifiedAttributes Certificado de atributo, usado si no hay roles declarados.
     *
     * @return Atributo del firmante.
     *
     * @throws Exception Si no se indica ni roles declarados ni certificado de atributo.
     */
    private SignerAttribute buildSignerAttribute(String[] claimedAttributes,
                                                 AttributeCertificate certifiedAttributes) throws Exception {
        SignerAttribute attribute = null;

        // A non-null array wins even if it is empty; an empty array gives an attribute with no
        // roles, and the attribute certificate is not used.
        if (claimedAttributes != null) {
            ASN1EncodableVector attributes = new ASN1EncodableVector();

            for (int k = 0; k < claimedAttributes.length; k++) {
                ASN1Primitive printableString = new DERGeneralString(claimedAttributes[k]).toASN1Primitive();

                // Every claimed role goes into its own Attribute, and all of them share this same
                // fixed OID.
                Attribute roleAttribute = new Attribute(new DERObjectIdentifier(
                        "1.1.1.1"), new DERSet(printableString));
                attributes.add(roleAttribute);
            }

            attribute = SignerAttribute.getInstance(new DERSequence(new DERTaggedObject(0, new DERSequence(attributes))));
        } else if (certifiedAttributes != null) {
            attribute = new SignerAttribute(certifiedAttributes);
        } else {
            // hasAttributeCert is true whenever a role builder is configured, so that builder must
            // supply claimed roles or a certified role, or signing fails here.
            throw new Exception(
                    "[buildSignerAttribute] Error, no se ha "
                            + "especificado claimedAttributes o CertifiedAttributes");
        }

        return attribute;
    }

    /**
     * Añade el atributo de política de firma.
     *
     * @param oldSignedAttrs Atributos anteriores.
     * @param policyOid Identificador OID de la politica
     * @param policyHash Resumen de la politica de firma.
     * @param policyHashAtrs Algoritmo de resumen de la política de firma.
     * @param cpsurl No se usa.
     * @param notice No se usa.
     *
     * @return Atributos resultantes.
     */
    public final AttributeTable addSignaturePolicy(AttributeTable oldSignedAttrs,
                                             String policyOid, byte[] policyHash, String policyHashAtrs,
                                             String[] cpsurl, String[] notice) throws EsignFormatterException {
        try {
            SignaturePolicyId signaturepolicyid = null;
            // policyHashAtrs must be a dotted OID string; an algorithm name fails here and is
            // wrapped as an EsignFormatterException.
            OtherHashAlgAndValue hashalgandvalue = new OtherHashAlgAndValue(
                    new AlgorithmIdentifier(new DERObjectIdentifier(
                            policyHashAtrs)), new DEROctetString(policyHash));

            // Both arguments are null, so this always yields null and the policy id is written
            // without qualifiers; the cpsurl and notice parameters are not used.
            SigPolicyQualifiers qualifiers = buildPolicyQualifiers(null,
                    null);

            signaturepolicyid = (qualifiers != null) ? new SignaturePolicyId(
                    new ASN1ObjectIdentifier(policyOid), hashalgandvalue, qualifiers) : new SignaturePolicyId(
                    new ASN1ObjectIdentifier(policyOid), hashalgandvalue);

            SignaturePolicyIdentifier signaturepolicyidentifier = new SignaturePolicyIdentifier(
                    signaturepolicyid);

            DERSet policy = new DERSet(signaturepolicyidentifier);
            Attribute attrPolicy = new Attribute(
                    PKCSObjectIdentifiers.id_aa_ets_sigPolicyId, policy); // Política de firma
            ASN1EncodableVector asn1EncodableVector = null;

            if (oldSignedAttrs == null) {
                asn1EncodableVector = new ASN1EncodableVector();
            } else {
                // The policy attribute is appended to the existing attributes rather than put in
                // by type. The table passed in must therefore not already hold a policy attribute,
                // and the BES table from addEpesAttributes never does.
                asn1EncodableVector = oldSignedAttrs.toASN1EncodableVector();

                // add Attr
                asn1EncodableVector.add(attrPolicy);
            }

            AttributeTable newSignedAttrs = new AttributeTable(
                    asn1EncodableVector);

            return newSignedAttrs;

        } catch (Exception e) {
            throw new EsignFormatterException(
                    "[addEPESAttributes] Error a\u00ef\u00bf\u00bdadiendo atributos EPES.", e);
        }
    }

    /**
     * Creamos la secuencia de nodos con los qualifiers de la política.
     *
     * @param cpsURLs Identificadores de los qualifiers.
     * @param administrativeNoticeText Valores de los qualifiers.
     *
     * @return Qualifiers, o null si los arrays son nulos o de distinta longitud.
     */
    private static SigPolicyQualifiers buildPolicyQualifiers(String[] cpsURLs,
                                                  String[] administrativeNoticeText) {
        SigPolicyQualifiers sigtypequalifiers = null;
        SigPolicyQualifierInfo[] sigpolicyqualifierinfos = null;

        // Qualifiers are built only when both arrays are non-null and of equal length; anything
        // else gives null, meaning no qualifiers.
        if ((cpsURLs != null) && (administrativeNoticeText != null) &&
                (cpsURLs.length == administrativeNoticeText.length)) {
            sigpolicyqualifierinfos = new SigPolicyQualifierInfo[cpsURLs.length];

            for (int k = 0; k < cpsURLs.length; k++) {
                sigpolicyqualifierinfos[k] = new SigPolicyQualifierInfo(new ASN1ObjectIdentifier(
                        cpsURLs[k]), new DERGeneralString(administrativeNoticeText[k]));
            }

            sigtypequalifiers = new SigPolicyQualifiers(sigpolicyqualifierinfos);
        }

        return sigtypequalifiers;
    }

    /**
     * Añade las referencias de revocación (CRLs y OCSPs) de CAdES-C.
     *
     * @param oldSignedAttrs Atributos anteriores.
     * @param completeRevocationRefsList Lista de CRLs y OCSPs.
     *
     * @return Atributos resultantes.
     */
    private AttributeTable addRevocationReferences(AttributeTable oldSignedAttrs,
                                                   List completeRevocationRefsList) throws EsignFormatterException {
        try {

                ASN1EncodableVector crlidsvector = new ASN1EncodableVector();
                ASN1EncodableVector ocspidsvector = new ASN1EncodableVector();

                X509CRL crl = null;

                // The list must be non-null; a null list fails here and is wrapped. Entries that
                // are neither X509CRL nor OCSPResp are skipped.
                for (int i = 0; i < completeRevocationRefsList.size(); i++) {
                    Object crlor = completeRevocationRefsList.get(i);

                    if (crlor instanceof X509CRL) {
                        crl = (X509CRL) crlor;
                        crlidsvector.add(buildCrlValidatedId(crl));
                    } else if (crlor instanceof OCSPResp){
                        ocspidsvector.add(buildOcspResponsesId((OCSPResp) crlor));
                    }
                }

                ASN1EncodableVector crlocspidsvector = new ASN1EncodableVector();

                // CRL ids go under tag [0] and OCSP ids under tag [1], in that order; a kind with
                // no entries is left out and its tag is not written.
                if(crlidsvector.size()>0 && ocspidsvector.size()>0) {
                    DERTaggedObject crltag = new DERTaggedObject(0, new DERSequence(new DERSequence(crlidsvector)));
                    crlocspidsvector.add(crltag);
                    DERTaggedObject ocsptag = new DERTaggedObject(1, new DERSequence(new DERSequence(ocspidsvector)));
                    crlocspidsvector.add(ocsptag);
                }
                else if(crlidsvector.size()>0){
                    DERTaggedObject crltag = new DERTaggedObject(0, new DERSequence(new DERSequence(crlidsvector)));
                    crlocspidsvector.add(crltag);
                }
                else if(ocspidsvector.size()>0){
                    DERTaggedObject ocsptag = new DERTaggedObject(1, new DERSequence(new DERSequence(ocspidsvector)));
                    crlocspidsvector.add(ocsptag);
                }

                // With no CRL or OCSP entry no revocation refs attribute is added and the table
                // comes back as it was, possibly null. The ESC and cert/CRL timestamps need this
                // attribute.
                if(crlocspidsvector.size()>0) {
                    DERSequence seqrefs = new DERSequence(crlocspidsvector);
                    DERSet revrefvector = new DERSet(new DERSequence(seqrefs));
                    Attribute revRef = new Attribute(
                            PKCSObjectIdentifiers.id_aa_ets_revocationRefs,
                            revrefvector);
                    Hashtable ht;
                    if (oldSignedAttrs != null) {
                        ht = oldSignedAttrs.toHashtable();
                    } else {
                        ht = new Hashtable();
                    }
                    ht.put(revRef.getAttrType(), revRef);

                    oldSignedAttrs = new AttributeTable(ht);
                }

        } catch (Exception e) {
            throw new EsignFormatterException(
                    "[addRevReferences] Error a\u00ef\u00bf\u00bdadiendo referencias "
                            + "de revocacion.", e);
        }

        return oldSignedAttrs;
    }

    /**
     * Construimos el nodo de CrlValidatedID.
     *
     * @param crl CRL del certificado.
     *
     * @return Nodo del atributo.
     */
    private DERSequence buildCrlValidatedId(X509CRL crl)
 throws EsignFormatterException {
        Object obj = null;

        try {
            byte[] encodedCrl = crl.getEncoded();
            // The CRL is identified by a SHA-256 hash of its full DER, plus its issuer name and
            // thisUpdate.
            OtherHashAlgAndValue ohawv = buildOtherHashAlgAndValue("SHA-256", encodedCrl);
            X500Principal cstruct = crl.getIssuerX500Principal();
            byte[] afterCstruct = cstruct.getEncoded();

            ASN1Primitive cstructprimitive = ASN1Primitive.fromByteArray(afterCstruct);

            Date thisUpdate = crl.getThisUpdate();

            // UTCTime keeps a two-digit year, so a thisUpdate outside 1950 to 2049 cannot be
            // represented correctly.
            DERUTCTime derutcthisUpdate = new DERUTCTime(thisUpdate);

            ASN1Encodable[] crlidtemp = new ASN1Encodable[2];
            crlidtemp[0] = cstructprimitive;
            crlidtemp[1] = derutcthisUpdate;

            DERSequence crlidtempseq = new DERSequence(crlidtemp);

            ASN1Encodable[] crlidentifier = new ASN1Encodable[2];
            crlidentifier[0] = ohawv;
            crlidentifier[1] = crlidtempseq;

            obj = new DERSequence(crlidentifier);
        } catch (Exception e) {
            throw new EsignFormatterException(
                    "[buildCrlValidatedId] Error construyendo crlValidatedID", e);
        }

        return (DERSequence) obj;
    }

    /**
     * Construimos el nodo del atributo OCSPResponsesID dado un OCSP.
     *
     * @param ocsp OCSP del certificado firmante.
     *
     * @return Nodo del atributo.
     */
    private DERSequence buildOcspResponsesId(OCSPResp ocsp)
 throws EsignFormatterException {
        Object obj = null;

        try {
            BasicOCSPResponse bocsp = buildBasicOcspResponse(ocsp);

            ASN1Encodable[] ocspResponsesId = null;
            ASN1Encodable[] respIDrespdate = null;

            ASN1Encodable responderID = null;
            ASN1Encodable producedAt = null;

            respIDrespdate = new ASN1Encodable[2];

            ResponseData tbsresponsedata = bocsp.getTbsResponseData();

            // A response without response data cannot be referenced, so it is rejected.
            if (tbsresponsedata != null) {
                responderID = tbsresponsedata.getResponderID();
                producedAt = tbsresponsedata.getProducedAt();
                respIDrespdate[0] = responderID;
                respIDrespdate[1] = producedAt;
                ocspResponsesId = new ASN1Encodable[2];
                ocspResponsesId[0] = new DERSequence(respIDrespdate);
                // The hash covers the full OCSPResp encoding, including the outer response
                // wrapper, not just the basic response.
                ocspResponsesId[1] = buildOtherHashAlgAndValue("SHA-256", ocsp.getEncoded());
            } else {
                throw new EsignFormatterException("Error al construir la referencia ocsp.");
            }

            obj = new DERSequence(ocspResponsesId);
        } catch (Exception e) {
            throw new EsignFormatterException(
                    "[buildOCSPResponsesID] Error construyendo OCSPResponsesID.", e);
        }

        return (DERSequence) obj;
    }

    /**
     * Se introducen las referencias a los certificados de la cadena, salvo el del firmante.
     *
     * @param oldSignedAttrs Atributos anteriores.
     * @param cert Certificado del firmante.
     * @param canonicalCertList Cadena de certificación.
     *
     * @return Atributos añadidos.
     */
	private AttributeTable addCertificateReferences(AttributeTable oldSignedAttrs,
                                                              X509Certificate cert,X509Certificate[] canonicalCertList) throws EsignFormatterException {
        try {

            ASN1EncodableVector certReferences = new ASN1EncodableVector();
            for(int a=0;a<canonicalCertList.length;a++) {
            	// Certificate.equals compares encoded forms, so the signer's own certificate is
            	// skipped wherever it sits in the chain. A chain that holds only the signer still
            	// produces the attribute, with an empty sequence.
            	if(canonicalCertList[a].equals(cert)) continue;
				// These refs always use the SHA-1 ESSCertID form, even when the signing
				// certificate attribute is V2.
				ESSCertID certid = buildCertificateReference(canonicalCertList[a]);
                certReferences.add(certid);
            }
            DERSequence sequence = new DERSequence(certReferences);
            DERSet setattribute = new DERSet(sequence);
            Attribute certRefs = new Attribute(
                    PKCSObjectIdentifiers.id_aa_ets_certificateRefs,
                    setattribute);

            Hashtable ht;

            if (oldSignedAttrs != null) {
                ht = oldSignedAttrs.toHashtable();
            } else {
                ht = new Hashtable();
            }

            ht.put(certRefs.getAttrType(), certRefs);

            return new AttributeTable(ht);
        } catch (Exception e) {
            throw new EsignFormatterException(
                    "[addCertReferences] Error a\u00ef\u00bf\u00bdadiendo referencias "
                            + "del certificado.", e);
        }
    }



    /**
     * Se introducen los valores de los certificados de la cadena, salvo el del firmante.
     *
     * @param oldSignedAttrs Atributos anteriores.
     * @param cert Certificado del firmante.
     * @param canonicalCertList Cadena de certificación.
     *
     * @return Atributos añadidos.
     */
    private AttributeTable addCertificateValues(AttributeTable oldSignedAttrs,
                                                X509Certificate cert,
                                                X509Certificate [] canonicalCertList) throws EsignFormatterException {
        try {
            ASN1EncodableVector certificateValues = new ASN1EncodableVector();
            for(int i=0;i<canonicalCertList.length;i++) {
            	// The signer's certificate is skipped here as well, so certificate values and
            	// certificate refs list the same certificates.
            	if(canonicalCertList[i].equals(cert)) continue;
				X509CertificateStructure c = buildX509CertificateStructure(canonicalCertList[i].getEncoded());
                certificateValues.add(c);
            }
            DERSequence sequence = new DERSequence(certificateValues);
            DERSet setattribute = new DERSet(sequence);
            Attribute certValues = new Attribute(
                    PKCSObjectIdentifiers.id_aa_ets_certValues, setattribute);

            Hashtable ht;

            if (oldSignedAttrs != null) {
                ht = oldSignedAttrs.toHashtable();
            } else {
                ht = new Hashtable();
            }

            ht.put(certValues.getAttrType(), certValues);

            return new AttributeTable(ht);

        } catch (Exception e) {
            throw new EsignFormatterException(
                    "[addCertificateValues] Error a\u00ef\u00bf\u00bdadiendo valores "
                            + "de los certificados.", e);
        }
    }

    /**
     * Introducimos los valores de revocación (CRLs + OCSPs).
     *
     * @param signedAttr Atributo anterior.
     * @param completeRevocationRefsList Lista de CRLs y OCSPs.
     *
     * @return Atributo con los valores introducidos.
     */
    private static AttributeTable addRevocationValues(AttributeTable signedAttr,
                                            List completeRevocationRefsList) throws EsignFormatterException {

        try {
            ASN1EncodableVector  crlevector = new ASN1EncodableVector();
            ASN1EncodableVector  ocspevector = new ASN1EncodableVector();

                CertificateList crlj = null;

                for (int i = 0; i < completeRevocationRefsList.size(); i++) {
                    Object crlor = completeRevocationRefsList.get(i);
                    if (crlor instanceof X509CRL) {
                        crlj = buildCertificateList((X509CRL) crlor);
                        crlevector.add(crlj);
                    }
                    else if(crlor instanceof OCSPResp) {
                        ocspevector.add(buildBasicOcspResponse((OCSPResp)crlor));
                    }
                }

                ASN1EncodableVector revValues = new ASN1EncodableVector();

				// Same tag layout as the revocation refs: CRLs under [0], OCSP responses under
				// [1]. With neither kind present the table comes back unchanged.
				if (crlevector.size() > 0 && ocspevector.size() > 0) {
                    DERTaggedObject crltag = new DERTaggedObject(0, new DERSequence(crlevector));
                    revValues.add(crltag);

                    DERTaggedObject ocsptag = new DERTaggedObject(1, new DERSequence(ocspevector));
                    revValues.add(ocsptag);
                } else if (crlevector.size() > 0) {
                    DERTaggedObject crltag = new DERTaggedObject(0, new DERSequence(crlevector));
                    revValues.add(crltag);
                } else if (ocspevector.size() > 0) {
                    DERTaggedObject ocsptag = new DERTaggedObject(1, new DERSequence(ocspevector));
                    revValues.add(ocsptag);
                }

                if(revValues.size()>0) {
                DERSequence revvaluess = new DERSequence(revValues);
                DERSet setattribute = new DERSet(revvaluess);
                Attribute revValuesAttr = new Attribute(
                        PKCSObjectIdentifiers.id_aa_ets_revocationValues,
                        setattribute);

                Hashtable ht;

                if (signedAttr != null) {
                    ht = signedAttr.toHashtable();
                } else {
                    ht = new Hashtable();
                }

                ht.put(revValuesAttr.getAttrType(), revValuesAttr);

                return new AttributeTable(ht);
            }
            else {
                return signedAttr;
            }

        } catch (Exception e) {
            throw new EsignFormatterException(
                    "[addRevocationValues] Error construyendo valores"
                            + " de revocacion.", e);
        }
    }



    /**
     * Función auxiliar para construir el otherHashAlgAndValue.
     *
     * @param digestAlgorithm Nombre del algoritmo de resumen.
     * @param value Valor a resumir.
     *
     * @return Estructura.
     */
    private static OtherHashAlgAndValue buildOtherHashAlgAndValue(String digestAlgorithm, byte[] value)
            throws Exception {
        OtherHashAlgAndValue ohawv = null;
        byte[] digest = CryptoUtils.computeDigest(value, digestAlgorithm);

        try {
            ohawv = new OtherHashAlgAndValue(
                    new AlgorithmIdentifier(CryptoUtils.hashAlgorithmToOid(digestAlgorithm)),
                    new DEROctetString(digest));
        } catch (Exception e) {
              throw new EsignFormatterException(
                    "[buildOhterHashAlgAndValue] Error construyendo"
                            + " OhterHashAlgAndValue", e);
        }
        return ohawv;
    }

    /**
     * Función auxiliar que construye el X509CertificateStructure
     * @param encodedCert Certificado codificado.
     *
     * @return La estructura del certificado.
     */
    private static X509CertificateStructure buildX509CertificateStructure(byte[] encodedCert)
 throws EsignFormatterException {
        X509CertificateStructure x509certstructure = null;

        ASN1InputStream derinputstream = null;

        try {
            derinputstream = new ASN1InputStream(encodedCert);
            // The first DER object must be a sequence; trailing bytes after it are not read.
            ASN1Sequence sequence = (ASN1Sequence)derinputstream.readObject();
            x509certstructure = new X509CertificateStructure(sequence);
        } catch (Exception e) {
            throw new EsignFormatterException(
                    "Error al generar el objeto X509CertificateStructure", e);
        } finally {
            if (derinputstream != null) {
                try {
                    derinputstream.close();
                } catch (IOException e) {
                    LOG
                            .error2(
                                    "[buildX509CertificateStructure] Error cerrando manejador.",
                                    e);
                }
            }
        }

        return x509certstructure;
    }

    /**
     * Construimos el objeto CertificateList para una CRL.
     *
     * @param crl CRL del certificado.
     * @return Objeto CertificateList generado.
     */
    public static CertificateList buildCertificateList(X509CRL crl) throws EsignFormatterException {

    	CertificateList certificatelist = null;

        try {
            ASN1Primitive crlPrimitive = DerUtils.parseDer(crl.getEncoded());
            // The CRL's DER must parse to a sequence, or this cast fails.
            certificatelist = new CertificateList((ASN1Sequence) crlPrimitive);
        } catch (Exception e) {
            throw new EsignFormatterException("Error al generar el CertificateList", e);
        }

        return certificatelist;
    }

    /**
     * Construimos el objeto BasicOCSPResponse para un OCSPResp.
     *
     * @param ocsp OCSPResp del certificado.
     * @return Objeto BasicOCSPResponse generado.
     */
    public static BasicOCSPResponse buildBasicOcspResponse(OCSPResp ocsp) throws EsignFormatterException {
        BasicOCSPResponse br = null;

        try {
             // Only responses whose response object is a BasicOCSPResp are accepted; other
             // response types fail this cast and are wrapped.
             br = BasicOCSPResponse.getInstance(DerUtils
                    .parseDer(((BasicOCSPResp) ocsp.getResponseObject())
                    .getEncoded()));
        } catch (Exception e) {
            throw new EsignFormatterException(
                    "[buildBasicOCSPResponse] Error al generar BasicOCSPResponse",
                    e);
        }

        return br;
    }

    /**
     * Construimos el atributo ESCTimeStamp con el sello sobre la firma, su sello de
     * tiempo y las referencias a certificados y revocación.
     *
     * @param signedContent Bloque de firma.
     * @param oldUnsignedAttrs Atributos antes de aplicar esta función.
     * @param tsaUrl Ruta del servidor de sello de tiempo.
     * @param userName Usuario de conexión al servidor de
     *                  sello de tiempo.
     * @param password  Contraseña del usuario de conexión al servidor de
     *                  sello de tiempo.
     * @param keyStore Almacen de claves para la conexión con el TSA.
     * @param ksType Tipo del almacen de claves para la conexión con el TSA.
     * @param ksPwd Password para el acceso al almacen de claves para la conexión con el TSA.
     * @param verifyTsp Verifica el sello de tiempo obtenido
     *
     * @throws TSPExecutionException
     *
     */
    private AttributeTable addEscTimestamp(byte[] signedContent,
                                           AttributeTable oldUnsignedAttrs,
                                             String tsaUrl, String userName, String password,
                                             byte[] keyStore, String ksType, String ksPwd,
                                             boolean verifyTsp) throws EsignFormatterException, TSPExecutionException {
        byte[] timeStampToken = null;
        ByteArrayOutputStream toTim = null;

        try {
            toTim = new ByteArrayOutputStream();
            toTim.write(signedContent);
            // The ESC timestamp covers the raw signature value followed by the full encodings of
            // the signature timestamp, certificate refs and (when present) revocation refs
            // attributes, in that order. With no TSA URL the signature timestamp is absent, get()
            // returns null, and this fails as an EsignFormatterException.
            toTim.write(oldUnsignedAttrs.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken).getEncoded());
            toTim.write(oldUnsignedAttrs.get(PKCSObjectIdentifiers.id_aa_ets_certificateRefs).getEncoded());
            if (oldUnsignedAttrs.get(PKCSObjectIdentifiers.id_aa_ets_revocationRefs) != null) {
                toTim.write(oldUnsignedAttrs.get(PKCSObjectIdentifiers.id_aa_ets_revocationRefs).getEncoded());
            }

            byte[] toTimByteArr = toTim.toByteArray();
            toTim.close();

            // hash is true, so the concatenation above is hashed with SHA-1 before it is sent to
            // the TSA.
            timeStampToken = requestTimestamp(toTimByteArr, "SHA-1", true,
                                              tsaUrl, userName, password,
                                              keyStore, ksType, ksPwd, verifyTsp);

            Hashtable ht;

            if (oldUnsignedAttrs != null) {
                ht = oldUnsignedAttrs.toHashtable();
            } else {
                ht = new Hashtable();
            }

            ASN1Primitive timestobj = DerUtils.parseDer(timeStampToken);
            DERSet attrValue = new DERSet(timestobj);

            Attribute attrTime = new Attribute(
                    PKCSObjectIdentifiers.id_aa_ets_escTimeStamp,
                    attrValue);

            ht.put(attrTime.getAttrType(), attrTime);

            return new AttributeTable(ht);

        } catch (TSPExecutionException tse) {
            throw new TSPExecutionException(
                    "Error en addCadesCTimeStampData", tse, TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
        } catch (Exception e) {
            throw new EsignFormatterException(
                    "Error al aplicar timestamp sobre CAdES-C (CAdES-X1)",
                    e);
        }
    }

    /**
      * Construimos el atributo con el sello sobre las referencias a certificados y revocación.
      *
      * @param oldUnsignedAttrs Atributos antes de aplicar esta función.
      * @param tsaUrl Ruta del servidor de sello de tiempo.
      * @param userName Usuario de conexión al servidor de
      *                  sello de tiempo.
      * @param password  Contraseña del usuario de conexión al servidor de
      *                  sello de tiempo.
      * @param keyStore Almacen de claves para la conexión con el TSA.
      * @param ksType Tipo del almacen de claves para la conexión con el TSA.
      * @param ksPwd Password para el acceso al almacen de claves para la conexión con el TSA.
      * @param verifyTsp Verifica el sello de tiempo obtenido
      *
      * @throws TSPExecutionException
      *
      */
     private AttributeTable addCertCrlTimestamp(AttributeTable oldUnsignedAttrs,
                                                String tsaUrl, String userName, String password,
                                                byte[] keyStore, String ksType, String ksPwd,
                                                boolean verifyTsp)
 throws EsignFormatterException, TSPExecutionException {
         byte[] timeStampToken = null;
         ByteArrayOutputStream toTim = null;

         try {
             toTim = new ByteArrayOutputStream();

             // Unlike the ESC timestamp, this one covers only the certificate refs and (when
             // present) revocation refs attributes, not the signature value.
             toTim.write(oldUnsignedAttrs.get(PKCSObjectIdentifiers.id_aa_ets_certificateRefs).getEncoded());
             if (oldUnsignedAttrs.get(PKCSObjectIdentifiers.id_aa_ets_revocationRefs) != null) {
                 toTim.write(oldUnsignedAttrs.get(PKCSObjectIdentifiers.id_aa_ets_revocationRefs).getEncoded());
             }

             byte[] toTimByteArr = toTim.toByteArray();
             toTim.close();

             timeStampToken = requestTimestamp(toTimByteArr, "SHA-1", true,
                                               tsaUrl, userName, password,
                                               keyStore, ksType, ksPwd, verifyTsp);

             Hashtable ht;

             if (oldUnsignedAttrs != null) {
                 ht = oldUnsignedAttrs.toHashtable();
             } else {
                 ht = new Hashtable();
             }

             ASN1Primitive timestobj = DerUtils.parseDer(timeStampToken);
             DERSet attrValue = new DERSet(timestobj);

             Attribute attrTime = new Attribute(
                     PKCSObjectIdentifiers.id_aa_ets_certCRLTimestamp,
                     attrValue);

             ht.put(attrTime.getAttrType(), attrTime);

             return new AttributeTable(ht);

         } catch (TSPExecutionException tse) {
             throw new TSPExecutionException(
                     "Error en addCompleteRefsTimeStampData", tse, TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
         }  catch (Exception e) {
             throw new EsignFormatterException(
                     "Error al generar timestamp de las referencias (CAdES-X2)", e);
         }
     }

    /**
     * Firma con una clave previa los bytes de la signedInfo para obtener la resolución.
     *
     * @param key Clave privada para poder generar la firma.
     *
     * @return Resolución de la firma.
     */
    @Override
    public final byte[] signWithKey(Key key) throws EsignFormatterException {
        return this.computeSignedInfo(key);
    }

    /**
     * Construye los atributos firmados y la estructura SignedData, y devuelve la
     * codificación DER del conjunto de atributos firmados.
     *
     * @param key Clave a partir de la que se obtiene el valor de la firma.
     *
     * @return Atributos firmados codificados.
     */
    private byte[] computeSignedInfo(Key key) throws EsignFormatterException {
        SignedData sd = null;
        SignerInfo signerinfo = null;
        ByteArrayOutputStream out = null;
        ByteArrayOutputStream bytearraystream = null;
        DERSet derset2 = null;
        DERSet derset3 = null;
        BERConstructedOctetString derstreamparser = null;
        ContentInfo contentinfo = null;

        try {
            // This value is only a placeholder in the SignedData; applySubformats later replaces
            // it with the real signature bytes.
            byte[] hashSignature = CryptoUtils.getSignatureHashBytes(key);

            // Tenemos que recuperar los atributos aplicados.
            AttributeTable attrs = applyProfileAttributes(
                    this.options.getDefaultSignatureLevel(), null, contentDigest, this.digestAlgorithm,
                    this.options.signingCertificate, this.options.isSigningCertificateV2(),
                    this.options.isAddPolicyFlag(), this.options.getSigningDate(), this.hasAttributeCert,
                    this.options.getSignatureRoleClaimedRoles(),attributeCert, this.options.isAppendMode(),
                    this.options.getPolicyBuilder(),
                    this.options.getCommitmentInfos()!=null && this.options.getCommitmentInfos().length>0,
                    this.options.getCommitmentInfos()!=null && this.options.getCommitmentInfos().length>0 ? (CommitmentTypeIndication2)this.options.getCommitmentInfos()[0] : null,
                    this.options.getContentTsaUrl(), this.options.getContentTsaUser(), this.options.getContentTsaPassword(),
                    this.options.getContentTsaKeyStore(), this.options.getContentTsaKeyStoreType(),
                    this.options.getContentTsaKeyStorePassword(),
                    this.options.isSecondaryCheck());

                ASN1EncodableVector vector = new ASN1EncodableVector();

                // Each hashtable value is converted to an Attribute before going into the SET.
                for (Object attribute : attrs.toHashtable().values()) {
					vector.add(Attribute.getInstance(attribute));
                }

            // DERSet sorts its elements by their encodings. The hashtable's iteration order
            // therefore does not change the bytes produced here, and the same attributes always
            // give the same DER.
            DERSet signedAttributes = new DERSet(vector);
            // This field must be set before buildSignerInfo runs, because buildSignerInfo reads
            // signerInfoSet as the signed attributes of the new SignerInfo. Swapping the two steps
            // would build a SignerInfo without signed attributes.
            signerInfoSet = signedAttributes;

            // Aquí añadimos lo primero, el algoritmo de resumen.
            if (this.digestAlgorithms == null) {
                this.digestAlgorithms = new ASN1EncodableVector();
            }

            signerinfo = buildSignerInfo(hashSignature, CryptoUtils
                    .hashAlgorithmToOid(this.digestAlgorithm),
                                         this.options.signingCertificate);

            // The encapsulated content type is always id-data.
            ASN1ObjectIdentifier derobjectidentifier = new ASN1ObjectIdentifier(CMSSignedDataGenerator.DATA);

            // Apuntamos el algoritmo de resumen del nodo.
            this.digestAlgorithms.add(buildAlgorithmIdentifier(
                    CryptoUtils.hashAlgorithmToOid(this.digestAlgorithm), null));

            // Recuperamos el nodo signerInfos del nodo.
            if (this.signerInfos == null) {
                this.signerInfos = new ASN1EncodableVector();
            }

            // Añadimos el nodo SignerInfos para firmar.
            this.signerInfos.add(signerinfo);

            // Certificados de la firma (recuperados de la firma anterior, si la hay).
            if (this.certificateSet == null) {
                this.certificateSet = new ASN1EncodableVector();
            }

            // The signing certificate is appended to the certificates copied from an existing
            // signature, if any.
            this.certificateSet.add(new X509CertificateStructure(
                    (ASN1Sequence) (this.options.signingCertificate.getEncoded() != null ? (new ASN1InputStream(
                            new ByteArrayInputStream(this.options.signingCertificate
                                    .getEncoded()))).readObject() : null)));

            // Finalmente construimos la secuencia.
            derset2 = new DERSet(this.certificateSet);

            // The CRLs of an earlier signature are kept; with none, the CRL field is left out.
            derset3 = (this.crlSet != null) ? new DERSet(this.crlSet) : null;

            if (!externalSignature) {
                if (this.content != null) {
                    out = new ByteArrayOutputStream();
                    this.content.write(out);
                }
            }

            // The content is encapsulated only when the options are not detached and content was
            // written; otherwise the ContentInfo carries no content.
            if (!this.options.isDetached() && out != null) {
                derstreamparser = new BERConstructedOctetString((out.toByteArray()));
            }

            contentinfo = new ContentInfo(derobjectidentifier,
                                          derstreamparser);

            sd = new SignedData(new DERSet(this.digestAlgorithms), contentinfo, derset2, derset3, new DERSet(
                    this.signerInfos));

            ContentInfo ci = new ContentInfo(PKCSObjectIdentifiers.signedData, sd);

            // The content is passed alongside so the result still has its data when the content is
            // not encapsulated.
            this.signedData = new CMSSignedData(this.content, ci);

            bytearraystream = new ByteArrayOutputStream();

            DEROutputStream derstream = new DEROutputStream(bytearraystream);

            // The value returned is the DER of the signed-attributes SET, which is what the
            // external signer has to sign. The SignedData built above keeps the placeholder value
            // from getSignatureHashBytes until applySubformats swaps in the real signature.
            derstream.writeObject(signedAttributes);
            return bytearraystream.toByteArray();
        } catch (Exception e) {
            throw new EsignFormatterException("Error recuperando hash del Signed Info: " + e.getMessage(), e);
        }
    }

    /**
     * Aplica los subformatos CAdES a la firma.
     *
     * @param b Signature bytes.
     * @param nivel Indica el nivel de firma.
     * @param attached No se usa.
     * @param tsaUrl Ruta del servidor de sello de tiempo.
     * @param sslUser Usuario para la conexión con el TSA.
     * @param sslPwd Password del Usuario para la conexión SSL.
     * @param sslKey Almacen de claves para la conexión con el TSA.
     * @param sslKsType Tipo del almacen de claves para la conexión con el TSA.
     * @param sslKsPwd Password para el acceso al almacen de claves para la conexión con el TSA.
     * @param verifyTsp Verifica el sello de tiempo obtenido
     */
    @Deprecated
    @Override
    public final void signContent(byte[] b,  String nivel, boolean attached, String tsaUrl,
                                  String sslUser, String sslPwd, byte[] sslKey, String sslKsType,
                                  String sslKsPwd, boolean verifyTsp) throws EsignFormatterException {
        applySubformats(b, this.signatureAlgorithm, nivel, tsaUrl, sslUser, sslPwd,
                sslKey, sslKsType, sslKsPwd, verifyTsp, null, null, null,-1);
    }

    /**
     * Aplica los subformatos CAdES a la firma.
     *
     * @param b Signature bytes.
     * @param signatureAlgorithm Indica el algoritmo con el que ha firmado.
     * @param nivel Indica el nivel de firma.
     * @param attached No se usa.
     * @param tsaUrl Ruta del servidor de sello de tiempo.
     * @param sslUser Usuario para la conexión con el TSA.
     * @param sslPwd Password del Usuario para la conexión SSL.
     * @param sslKey Almacen de claves para la conexión con el TSA.
     * @param sslKsType Tipo del almacen de claves para la conexión con el TSA.
     * @param sslKsPwd Password para el acceso al almacen de claves para la conexión con el TSA.
     * @param signerCertificate Signer certificate
     * @param certChain Input certs chain
     * @param revocationInfo List of revocation information elements
     * @param index Signer index
     */
    @Override
    public final void signWithCertificate(byte[] b,String signatureAlgorithm, String nivel, boolean attached, String tsaUrl,
                                  String sslUser, String sslPwd, byte[] sslKey, String sslKsType,
                                  String sslKsPwd, X509Certificate signerCertificate, List certChain, List revocationInfo, int index) throws EsignFormatterException {
        applySubformats(b, signatureAlgorithm, nivel, tsaUrl, sslUser, sslPwd,
                sslKey, sslKsType, sslKsPwd, false, signerCertificate, certChain, revocationInfo,index);
    }

    /**
     * Aplica los subformatos CAdES a la firma.
     *
     * @param b Signature bytes.
     * @param signatureAlgorithm Indica el algoritmo con el que ha firmado.
     * @param nivel Indica el nivel de firma.
     * @param attached No se usa.
     * @param tsaUrl Ruta del servidor de sello de tiempo.
     * @param sslUser Usuario para la conexión con el TSA.
     * @param sslPwd Password del Usuario para la conexión SSL.
     * @param sslKey Almacen de claves para la conexión con el TSA.
     * @param sslKsType Tipo del almacen de claves para la conexión con el TSA.
     * @param sslKsPwd Password para el acceso al almacen de claves para la conexión con el TSA.
     * @param verifyTsp Verifica el sello de tiempo obtenido
     * @param signerCertificate Signer certificate
     * @param certChain Input certs chain
     * @param revocationInfo List of revocation information elements
     * @param index Signer index
     */
   @Override
    public final void signWithCertificateOptions(byte[] b,String signatureAlgorithm, String nivel, boolean attached, String tsaUrl,
                                  String sslUser, String sslPwd, byte[] sslKey, String sslKsType,
                                  String sslKsPwd, boolean verifyTsp, X509Certificate signerCertificate, List certChain, List revocationInfo, int index) throws EsignFormatterException {
        applySubformats(b, signatureAlgorithm, nivel, tsaUrl, sslUser, sslPwd,
                sslKey, sslKsType, sslKsPwd, verifyTsp, signerCertificate, certChain, revocationInfo,index);
    }


    private void applySubformats(byte[] b, String signatureAlgorithm, String nivel, String tsaUrl,
                                  String sslUser, String sslPwd, byte[] sslKey, String sslKsType,
                                  String sslKsPwd, boolean verifyTsp, X509Certificate signerCertificate,
                                 List certChain, List revInfos, int index) throws EsignFormatterException {

        X509Certificate[] lcert = null;

        try {
            // The digest algorithm is derived again from the signature algorithm actually used, so
            // later certificate references and digests match the external signature.
            this.digestAlgorithm = CryptoUtils.signatureToHashAlgorithm(signatureAlgorithm);

            SignedData sdd = SignedData.getInstance(this.signedData.getContentInfo().getContent());
            List signers = new ArrayList(sdd.getSignerInfos().size());

            for (int l=0; l<sdd.getSignerInfos().size();l++) {
                    signers.add(SignerInfo.getInstance(sdd.getSignerInfos().getObjectAt(l)));
            }

            SignerInfo signer = null;

            /* Ordenar firmas por fecha */
            List orderedSigners = orderSignersByDate(signers);

            // orderSignersByDate creates its list before anything else, so this branch is reached
            // only if it returns null. In that case the signer is picked by its zero placeholder
            // signature.
            if(orderedSigners == null) {
                orderedSigners = new ArrayList();
                orderedSigners.addAll(signers);
                index = findUnsignedSignerIndex(orderedSigners);
                signer = (SignerInfo)signers.get(index); /* Firmante a contrafirmar */
            }
            else {
                // After sorting by signing time, -1 selects the last entry, the signer with the
                // latest signing time.
                if(index==-1) index= orderedSigners.size()-1;
                signer = (SignerInfo)orderedSigners.get(index);
            }

            ASN1EncodableVector restoSigners = new ASN1EncodableVector(); /* Resto de firmantes */

            // Every signer except the chosen one is carried over unchanged; the chosen one is
            // rebuilt with the real signature and added back below.
            for(int i=0; i<orderedSigners.size();i++) {
                if(i!=index)
                    restoSigners.add((ASN1Encodable)orderedSigners.get(i));
            }

            // A null chain is passed on as null. addCertificateReferences then fails on it for
            // every level that builds references.
            if(certChain!=null) {lcert = new X509Certificate[certChain.size()];
                new ArrayList(certChain).toArray(lcert);}
            SignerInfo newSi = addSignerAttributes(signer, b, nivel, signerCertificate,
                                             lcert, revInfos, tsaUrl, sslUser,
                                             sslPwd, sslKey, sslKsType,
                                             sslKsPwd, verifyTsp);

            restoSigners.add(newSi);
            // DERSet sorts by encoding, so the rebuilt signer is not necessarily last in the
            // output even though it is added last.
            DERSet signerInfos = new DERSet(restoSigners);

            // Digest algorithms, encapsulated content, certificates and CRLs are reused as they
            // are; only the SignerInfos set changes.
            SignedData signedData1 = new SignedData(sdd.getDigestAlgorithms(),sdd.getEncapContentInfo(),sdd.getCertificates(),sdd.getCRLs(),signerInfos);

            ContentInfo contentInfo = new ContentInfo(PKCSObjectIdentifiers.signedData, signedData1);

            this.signedData = new CMSSignedData(this.content,contentInfo);

        }
        catch (TSPExecutionException tse) {
            LOG.error2(new StringBuilder("Error en la aplicacion de subformato: ").append(nivel).toString(), tse);
            String forceSig = PropertiesManager.getProperty("crypto", "forcesignature");
            // Only the exact lower-case string "true" enables the fallback; any other value or a
            // missing property turns the timestamp error into an EsignFormatterException.
            if(forceSig != null && forceSig.equals("true")) {
                LOG.error("forcesignature es true. Forzamos formato CADES-BES");
                // This marks on the inherited flag that the result was forced down to the basic
                // level.
                super.enabled=true;
                try {
                    // The retry uses level "ES", which adds no unsigned attributes and so asks for
                    // no timestamp; this recursive call cannot hit the same TSPExecutionException
                    // again. index has already been resolved to a concrete position, so the same
                    // signer is rebuilt.
                    this.applySubformats(b, signatureAlgorithm,
                                        "ES", tsaUrl,
                                              sslUser, sslPwd,
                                              sslKey, sslKsType,
                                              sslKsPwd, verifyTsp,signerCertificate,
                                     certChain,revInfos,index);
                }
                catch(EsignFormatterException tse_) {
               LOG.error2("Error en applySubformats basic ", tse_);
               throw tse_;}
            }
            else {
                throw new EsignFormatterException(tse.getMessage(), tse.getCode(), tse);
            }

        }
        catch (EsignFormatterException esfe) {
            LOG.error("Error aplicando firma externa"); 
            throw esfe;
        }
        catch (Exception e) {
            LOG.error2("[CMSFormatter] Error aplicando firma externa", e);
            throw new EsignFormatterException(
                    "[CMSFormatter] Error aplicando firma externa",e);
        }
    }

    /**
     * Función auxiliar que crea el algoritmo.
     *
     * @param digestAlgorithm OID del algoritmo de resumen.
     * @param parameters No se usa; los parámetros son siempre nulos.
     *
     * @return Identificador del algoritmo.
     */
    protected final AlgorithmIdentifier buildAlgorithmIdentifier(
            String digestAlgorithm, byte [] parameters)
    {
        // The parameters argument is ignored; the identifier always carries NULL parameters.
        return new AlgorithmIdentifier(new DERObjectIdentifier(digestAlgorithm), new DERNull());
    }

    /**
     * Generamos la entrada de SignerInfo.
     *
     * @param decryptedDigest Valor de la firma.
     * @param digestEncryptionAlgorithm OID del algoritmo de resumen.
     * @param certificate Certificado del firmante.
     *
     * @return Entrada SignerInfo.
     */
    private SignerInfo buildSignerInfo(byte[] decryptedDigest, String digestEncryptionAlgorithm,
                                       X509Certificate certificate) throws EsignFormatterException {
        SignerInfo siginfo = null;
        AlgorithmIdentifier algidentifierencr = null;
        AlgorithmIdentifier algidentifierency = null;
        DEROctetString derdigest = null;
        InputStream inputStream = null;
        TBSCertificateStructure tbstruct = null;
        IssuerAndSerialNumber issuerandserial = null;
        ASN1InputStream asn1inputstream = null;

        try {
            // Despite the parameter name, this is the digest algorithm OID, written with NULL
            // parameters.
            algidentifierencr = new AlgorithmIdentifier(new DERObjectIdentifier(digestEncryptionAlgorithm),
                                                        new DERNull());
            // The signature algorithm is written as ECDSA without parameters for EC keys, and as
            // RSA encryption with NULL parameters otherwise.
            String keyAlgorithm = certificate.getPublicKey().getAlgorithm();
            if ("EC".equals(keyAlgorithm) || "ECDSA".equals(keyAlgorithm)) {
                algidentifierency = new AlgorithmIdentifier(new ASN1ObjectIdentifier(CMSSignedDataGenerator.ENCRYPTION_ECDSA));
            } else {
                algidentifierency = new AlgorithmIdentifier(new DERObjectIdentifier(CMSSignedDataGenerator.ENCRYPTION_RSA),
                                                        new DERNull());
            }

            derdigest = new DEROctetString(decryptedDigest);

            // Rescatamos los issuerandserialnumber.
            X509Certificate cert = certificate;

            inputStream = new ByteArrayInputStream(cert.getTBSCertificate());

            asn1inputstream = new ASN1InputStream(inputStream);

            // The issuer is taken from the TBS structure so it keeps the certificate's own
            // encoding; the serial number comes from the certificate.
            tbstruct = TBSCertificateStructure.getInstance(asn1inputstream.readObject());
            issuerandserial = new IssuerAndSerialNumber(tbstruct.getIssuer(),
                                                        cert.getSerialNumber());

            // The SignerInfo is created without unsigned attributes; they are added later by
            // addSignerAttributes.
            siginfo = new SignerInfo(new SignerIdentifier(issuerandserial), algidentifierencr,
                                     this.signerInfoSet, algidentifierency, derdigest, null);
        } catch (Exception e) {
            LOG.error("[CMSFormatter] Error generando signed info", e);
            throw new EsignFormatterException("[CMSFormatter] Error generando signed info",e);
        }

        return siginfo;
    }

    private SignerInfo addSignerAttributes(SignerInfo signer, byte[] b,  String nivel,
                                           X509Certificate signerCertificate,
                                           X509Certificate[] lcert, 
                                           List revInfos,String tsaUrl, String sslUser,
                                           String sslPwd, byte[] sslKey, String sslKsType,
                                           String sslKsPwd, boolean verifyTsp) throws EsignFormatterException, TSPExecutionException {

        AlgorithmIdentifier algidentifierencr = null;
        AlgorithmIdentifier algidentifierency = null;
        DEROctetString derdigest = null;
        SignerIdentifier sid = null;
        DERSet derset3 = null;

        try {
            sid = signer.getSID();
            algidentifierencr = signer.getDigestAlgorithm();
            algidentifierency = signer.getDigestEncryptionAlgorithm();

            // The externally produced signature bytes become the new signature value. Digest
            // algorithm, signer id and signed attributes are kept, so the signature must have been
            // made over the signed attributes already stored in this signer.
            derdigest = new DEROctetString(b);

            ASN1Set dr = signer.getAuthenticatedAttributes();

            ASN1Set unsignedAttributes = signer.getUnauthenticatedAttributes();

            // A signer with no unsigned attributes starts from an empty set, so the profile
            // attributes have a table to add to.
            if (unsignedAttributes == null){
                unsignedAttributes = new DERSet(new ASN1EncodableVector());
            }

            // The unsigned profile is applied over the new signature value, so any timestamp
            // covers the real signature and not the placeholder.
            AttributeTable newSignedAttrs = applyProfileUnsigned( b,
                        new AttributeTable(unsignedAttributes), nivel, signerCertificate,
                        lcert, revInfos, tsaUrl,
                        sslUser,sslPwd, sslKey, sslKsType, sslKsPwd,
                        verifyTsp);

            derset3 = new DERSet(newSignedAttrs.toASN1EncodableVector());

            return new SignerInfo(sid, algidentifierencr, dr,
                               algidentifierency, derdigest, derset3);
        } catch (TSPExecutionException e) {
            LOG.error("Error generando signed info");
            throw e;
        } catch (EsignFormatterException e) {
            LOG.error("Error generando signed info");
            throw e;
        } catch (Exception e) {
            LOG.error("[CMSFormatter] Error generando signed info", e);
            throw new EsignFormatterException("[CMSFormatter] Error generando signed info",e);
        }
    }



    /**
     * Recupera el firmante a contrafirmar desde SignerInformationStore.
     *
     * @param signerStore Signers information store.
     *
     * @return Información del firmante.
     */
    private SignerInfo getCoSignatureSigner(SignerInformationStore signerStore) {
        SignerInfo cosigner = null;

        try {
            if (signerStore != null) {
                cosigner = getCoSignatureSignerFromCollection(signerStore.getSigners());
            }
        } catch (Exception e) {
            LOG.error2("[getCoSignatureSigner] Error recuperando firmante", e);
        }
        return cosigner;
    }

    /**
     * Devuelve la información del primer firmante de la colección.
     *
     * @param signerStore Lista con informacion de todos los firmantes.
     *
     * @return Información del firmante seleccionado.
     */
    private SignerInfo getCoSignatureSignerFromCollection(Collection signerStore) {
        SignerInfo cosigner = null;
        int sgos = 0;

        Iterator i = null;

        try {
            // An empty collection skips the loop and leaves cosigner null;
            // recoverDataFromSignedData then fails on it and only logs the error.
            if (sgos < signerStore.size()) {
                i = signerStore.iterator();

                // sgos starts at 0 and is decremented after the first pass, so the loop runs at
                // most once. The first signer in the store's iteration order is returned, and null
                // is returned for an empty store.
                while (i.hasNext() && sgos >= 0) {
                        SignerInformation sid = (SignerInformation) i.next();
                        cosigner = sid.toASN1Structure();
                    
                    sgos--;
                }
            }
        } catch (Exception e) {
            LOG.error2(
                            "[getCoSignatureSigner] Error recuperando firmante", e);
        }

        return cosigner;
    }

    /**
     * Recuperar información de la firma CMS.
     *
     * @param signedData Firma CMS.
     */
    private void recoverDataFromSignedData(CMSSignedData signedData) {
        SignedData sdd = null;
        ASN1Set digestAlgorithms1 = null;
        ASN1Set derset2 = null;
        ASN1Set derset3 = null;
        ASN1Set derset4 = null;
        SignerInfo signerinfo = null;

        try {
            if (signedData != null) {
                // Recuperamos el signedData.
                sdd = SignedData.getInstance(signedData.getContentInfo().getContent());

                // Recuperar algoritmo de resumen.
                digestAlgorithms1 = sdd.getDigestAlgorithms();

                // The existing signature's algorithms, certificates, CRLs and signers are copied
                // into the vectors that computeSignedInfo appends to.
                if (digestAlgorithms1 != null &&
                        digestAlgorithms1.size() > 0) {
                    this.digestAlgorithms = new ASN1EncodableVector();

                    for (int k = 0; k < digestAlgorithms1.size(); k++) {
                        this.digestAlgorithms.add(digestAlgorithms1.getObjectAt(k));
                    }
                }

                // Recuperamos ahora el derset con los certificados.
                derset2 = sdd.getCertificates();

                if (derset2 != null && derset2.size() > 0) {
                    this.certificateSet = new ASN1EncodableVector();

                    for (int k = 0; k < derset2.size(); k++) {
                        this.certificateSet.add(derset2.getObjectAt(k));
                    }
                }

                // Recuperamos las crls.
                derset3 = sdd.getCRLs();

                if (derset3 != null && derset3.size() > 0) {
                    this.crlSet = new ASN1EncodableVector();

                    for (int k = 0; k < derset3.size(); k++) {
                        this.crlSet.add(derset3.getObjectAt(k));
                    }
                }

                // Recuperamos los signer infos.
                derset4 = sdd.getSignerInfos();

                if (derset4 != null && derset4.size() > 0) {
                    this.signerInfos = new ASN1EncodableVector();

                    for (int k = 0; k < derset4.size(); k++) {
                        this.signerInfos.add(derset4.getObjectAt(k));
                    }
                }

                // getSignedContent() is null for a signature without encapsulated content.
                this.content = signedData.getSignedContent();

                // Rescatar la firma y atributos de firma.
                SignerInformationStore signerStore = signedData.getSignerInfos();
                signerinfo = getCoSignatureSigner(signerStore);

                if (signerinfo.getAuthenticatedAttributes() != null) {
                    Attribute attribute = null;

                    for (int k = 0; k < signerinfo.getAuthenticatedAttributes().size(); k++) {
                        attribute = DerUtils.toAttribute((DERSequence) signerinfo
                                .getAuthenticatedAttributes().getObjectAt(k));

                        if ((attribute != null) &&
                                attribute.getAttrType().equals(PKCSObjectIdentifiers.pkcs_9_at_messageDigest)) {
                            ASN1Primitive asn1obj = attribute.getAttrValues().toASN1Primitive();

                            List lstAuxMess = DerUtils.extractValues(asn1obj);

                            // The co-signature reuses the first signer's messageDigest, so the new
                            // signer covers the same content digest.
                            this.contentDigest = (byte[]) lstAuxMess.get(0);

                            break;
                        }
                    }
                }

                // Without a messageDigest the error is only logged; contentDigest stays null and a
                // later signing step fails.
                if (this.contentDigest == null) {
                    LOG.error("[recoverDataFromCMSSignedData] Error recuperando hash de firma."); 
                }
            }
        } catch (Exception e) {
            LOG.error2("[recoverDataFromCMSSignedData] Error recuperando signedData", e); 
        }
    }

    /**
     * Función Mergesort que ordena los firmantes de acuerdo con sus fechas.
     *
     * @param signerList Lista con informacion de todos los firmantes.
     */
    private List<SignerInfo> orderSignersByDate(List<SignerInfo> signerList) {
        List<SignerInfo> orderedSigners = null;

        try {
            orderedSigners = new ArrayList<SignerInfo>();

            // Lists of zero or one signer are already ordered. Longer lists are split in half as
            // subList views of the input; merging works on the new lists returned by the
            // recursion, so the input is never modified.
            if(signerList.size() <=1) {
                orderedSigners.addAll(signerList);
            }
            else{
                List<SignerInfo> aux1 = signerList.subList(0,signerList.size()/2);
                List<SignerInfo> aux2 = signerList.subList(signerList.size()/2,signerList.size());
                orderedSigners.addAll(mergeSignersByDate(orderSignersByDate(aux1), orderSignersByDate(aux2)));
            }
        } catch (Exception e) {
            LOG.error2("[getOrderedSignersByDate] Error ordenando firmantes por fecha", e);
            orderedSigners = null;
        }

        return orderedSigners;
    }

    /**
     * Función auxiliar para proceso Mergesort. Compara las fechas de las firmas y los resultados
     * se almacenan en una lista.
     *
     * @param leftList Lista con la información de la primera mitad de los firmantes.
     * @param rightList Lista con la información de la segunda mitad de los firmantes.
     */
    private ArrayList<SignerInfo> mergeSignersByDate(List<SignerInfo> leftList, List<SignerInfo> rightList) throws EsignFormatterException {
        ArrayList<SignerInfo> mergedSigners = null;

        Date dfl = null;
        Date dfr = null;

        try {
            mergedSigners = new ArrayList<SignerInfo>();

            while(leftList.size()>0 || rightList.size()>0) {

                if(leftList.size()>0 && rightList.size()>0) {
                    dfl = getSigningDate(leftList.get(0).getAuthenticatedAttributes());
                    dfr = getSigningDate(rightList.get(0).getAuthenticatedAttributes());

                    if(dfl != null && dfr != null) {
                        // before() is strict, so with equal signing times the right-hand signer
                        // goes first and the sort is not stable.
                        if(dfl.before(dfr)) {
                            mergedSigners.add(leftList.get(0));
                            leftList.remove(0);
                        }
                        else{
                            mergedSigners.add(rightList.get(0));
                            rightList.remove(0);
                        }
                    }
                    else{
                        // Every signer being merged must carry a signingTime attribute; otherwise
                        // ordering by date fails.
                        throw new EsignFormatterException(
                                "[orderByDate] Error al ordenar mediante fechas");
                    }
                }
                else{
                    if(leftList.size() > 0) {
                        mergedSigners.add(leftList.get(0));
                        leftList.remove(0);
                    }
                    else if (rightList.size() > 0){
                        mergedSigners.add(rightList.get(0));
                        rightList.remove(0);
                    }
                }
            }
        } catch (EsignFormatterException e) {
            LOG.debug("[orderByDate] Error al ordenar mediante fechas", e);
            throw e;
        }

        return mergedSigners;
    }

    /**
     * Recupera la fecha del firmante a partir de los atributos firmados.
     *
     * @param authAttrs Atributos autenticados anteriores.
     *
     * @return Objeto Fecha.
     */
    private static Date getSigningDate(ASN1Set authAttrs) {
        Date signingdate = null;
        Attribute attribute = null;
        List valuesList = null;

        try {
            for (int k = 0; k < authAttrs.size(); k++) {
                attribute = DerUtils.toAttribute((DERSequence) authAttrs.getObjectAt(k));

                // Only the first signingTime attribute found is used; without one, or on a parse
                // error, null is returned.
                if ((attribute != null) && attribute.getAttrType().equals(PKCSObjectIdentifiers.pkcs_9_at_signingTime)) {
                    ASN1Primitive obj = attribute.getAttrValues().toASN1Primitive();

                    valuesList = DerUtils.extractDates(obj);
                    signingdate = (Date) valuesList.get(0);

                    break;
                }
            }
        } catch (Exception e) {
            LOG
                    .error2(
                            "[getSigningDateFromAuthenticatedAttributes] Error recuperando signingDate",
                            e);
        }

        return signingdate;
    }



    /**
     * Busca el firmante cuyo valor de firma está vacío (todo ceros).
     *
     * @param signerList Lista de firmantes.
     *
     * @return Índice del firmante, o -1 si no existe.
     */
    private static int findUnsignedSignerIndex(List<SignerInfo> signerList) {

        int unsignedSigner = -1;

        for(int i=0;i<signerList.size();i++){
            // The encrypted digest's toString() gives "#" followed by the hex of its value, so
            // this pattern accepts only a signature value made of zeros. A signer built with a
            // zero placeholder is therefore the one still waiting for its real signature. The
            // first such signer wins, and -1 comes back when every signer already holds a value.
            if(signerList.get(i).getEncryptedDigest().toString().matches("#0*")) {
                unsignedSigner = i;
                break;
            }
        }

        return unsignedSigner;
    }

    /**
     * Constructor de objeto SignerInfoGenerator.
     *
     * @param sc Certificado del usuario firmante.
     * @param privateKey Clave privada del usuario firmante.
     * @param securityProvider Proveedor criptográfico.
     * @param digestAlgorithm Nombre del algoritmo de firma.
     * @param signedAttr Atributos firmados.
     * @param unsignedAttr No se usa.
     *
     * @return Objeto construido.
     */
    protected static SignerInfoGenerator buildSignerInfoGenerator(
            X509Certificate sc, PrivateKey privateKey, String securityProvider,
            String digestAlgorithm, AttributeTable signedAttr,
            AttributeTable unsignedAttr) throws EsignFormatterException {
        SignerInfoGenerator signerinfogenerator = null;

        try {
            DigestCalculatorProvider digestCalculatorProvider = new JcaDigestCalculatorProviderBuilder()
                    .setProvider(securityProvider).build();

            JcaSignerInfoGeneratorBuilder jcasignerinfogeneratorbuilder = new JcaSignerInfoGeneratorBuilder(
                    digestCalculatorProvider);

            // The given signed attributes are used as the base table for the attributes the
            // generator adds.
            jcasignerinfogeneratorbuilder.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(
                    signedAttr));

            // This is a JCA signature algorithm name such as "SHA256withRSA", not a digest name.
            // The unsignedAttr parameter is not used.
            JcaContentSignerBuilder jcacontentsignerbuilder = new JcaContentSignerBuilder(
                    digestAlgorithm);
            jcacontentsignerbuilder.setProvider(securityProvider);

            ContentSigner contentsigner = jcacontentsignerbuilder
                    .build(privateKey);
            signerinfogenerator = jcasignerinfogeneratorbuilder
                    .build(contentsigner, sc);

        } catch (Exception e) {
            LOG.error2("[buildSignedInfoGenerator] Error construyendo informacion del"
                    + " firmante.", e);
            throw new EsignFormatterException(e.getMessage(), e);
        }

        return signerinfogenerator;
    }


    /**
     * Borra la firma en caso necesario.
     */
    @Override
    public final void cleanupIfForced() {
        deleteDestinationSignature(this.path);
    }

    /**
     * Destructor.
     */
    @Override
    protected void finalize() throws Throwable {
        // finalize runs only when the garbage collector gets to the object, so the time at which
        // this happens cannot be predicted.
        super.finalize();
    	deleteDestinationSignature(this.path);
    	}
}
