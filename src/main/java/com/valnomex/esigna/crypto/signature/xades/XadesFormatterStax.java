/*
 * Builds an XAdES signature with a StAX writer and yields the canonical SignedInfo bytes that a
 * private key then signs. The constructor picks a version-specific toolbox and opens a StaxManager
 * on the document path. buildDataToBeSigned then writes the Signature root, SignedInfo, an empty
 * SignatureValue, KeyInfo and Object elements, and closes the writer. SignedInfo and KeyInfo are
 * built as text while the same elements go as events to a canonicalizer, and both results are kept
 * in the objectBeans map, which later steps read back by id. sign must follow buildDataToBeSigned.
 * Static helpers find XAdES namespace prefixes or URIs on a StAX reader.
 */
package com.valnomex.esigna.crypto.signature.xades;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.exceptions.UntractableCapabilityException;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.crypto.signature.ESignFormatter;
import com.valnomex.esigna.api.util.Base64Improved;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.UriToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxManager;
import com.valnomex.esigna.crypto.signature.xades.stax.api.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.xades.stax.c14n.C14n;
import com.valnomex.esigna.crypto.signature.xades.stax.c14n.StaxCanonicalizerFactory;
import com.valnomex.esigna.crypto.signature.xmldsig.XMLDSigObjectBean;
import com.valnomex.esigna.crypto.signature.xmldsig.XMLDSigUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.TransformsDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.DataObjectFormatDefinition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.rmi.server.UID;
import java.security.Key;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import org.apache.xml.security.utils.XMLUtils;

/**
 * Formateador de firmas Xades construido mediante Stax.
 * <ul>
 * <li>Paso1 - Creacion de la estructura de la firma
 * <li>Paso2 - La firma se calcula con el SignedInfo y la clave privada del usuario
 * <li>Paso3 - Montar el documento a partir de la firma y de la info del usuario
 * </ul>
 */
public class XadesFormatterStax extends ESignFormatter
{
    /**
     * Class-wide logger. The catch blocks log through it before they wrap and rethrow, or where
     * they swallow an error and return a fallback value.
     */
    private static final LogToolbox logger = LogToolbox
            .createLogInstance(XadesFormatterStax.class.getName());

    public static final String SIGNED_PROPERTIES_TYPE = "http://uri.etsi.org/01903/v1.2.2#SignedProperties";

    /**
     * Prefix that turns an id into a same-document reference. With ID_SIGNEDPROPERTIES and
     * keyInfoId "0" it gives "#signedProperties-0", and with XMLDSIG_ROOT_ELEMENT it gives the
     * "#Signature" string handed to the toolbox.
     */
    public static final String XML_FRAGMENT_ID = "#";

    /**
     * Prefix written on every XMLDSig element built here. It is bound to xmlSignatureNamespace on
     * the Signature root, and on the apex events given to the canonicalizers for SignedInfo and
     * KeyInfo.
     */
    public static final String XMLDSIG_PREFIX = "ds";

    /**
     * Local name of the root element. The root also carries Id="Signature" through
     * XMLDSIG_SIGNATURE_ATTRIBUTE_VALUE, so "#Signature" names this element.
     */
    public static final String XMLDSIG_ROOT_ELEMENT = "Signature";

    // Elementos Generales

    public static final String XMLDSIG_SIGNEDINFO_ELEMENT = "SignedInfo";

    public static final String XMLDSIG_CANONICALIZATIONMETHOD_ELEMENT = "CanonicalizationMethod";

    public static final String XMLDSIG_SIGNATUREMETHOD_ELEMENT = "SignatureMethod";

    /**
     * Element name used by addReferenceElement for each SignedInfo entry: one for KeyInfo when
     * requested, one per data object, and one for SignedProperties.
     */
    public static final String XMLDSIG_REFERENCE_ELEMENT = "Reference";

    public static final String XMLDSIG_TRANSFORMS_ELEMENT = "Transforms";
    
    public static final String XMLDSIG_TRANSFORM_ELEMENT = "Transform";
    
    /**
     * Child of a Transform that carries the expression as text. addReferences uses it for the
     * "self::text()" transform on non-detached objects.
     */
    public static final String XMLDSIG_XPATH_ELEMENT = "XPath";

    public static final String XMLDSIG_DIGESTMETHOD_ELEMENT = "DigestMethod";

    public static final String XMLDSIG_DIGESTVALUE_ELEMENT = "DigestValue";

    /**
     * Written empty by addSignatureValue directly to the StAX writer, outside the canonical
     * SignedInfo.
     */
    public static final String XMLDSIG_SIGNATUREVALUE_ELEMENT = "SignatureValue";

    /**
     * Element that wraps the SignedProperties text. It is also used once per non-detached data
     * object, as an empty Object whose Id matches that object's Reference URI.
     */
    public static final String XMLDSIG_OBJECT_ELEMENT = "Object";

    // Atributos Generales

    public static final String XMLDSIG_ID_ATTRIBUTE_NAME = "Id";

    /**
     * Type attribute. Among the References built here, only the SignedProperties one sets it,
     * using the version-dependent XMLDSIG_REF_XADES_TYPE.
     */
    public static final String XMLDSIG_TYPE_ATTRIBUTE_NAME = "Type";

    public static final String XMLDSIG_ALGORITHM_ATTRIBUTE_NAME = "Algorithm";

    public static final String XMLDSIG_SIGNATURE_ATTRIBUTE_VALUE = "Signature";

    /**
     * Gives "Signature-SignedInfo". It is both the SignedInfo Id attribute and the objectBeans key
     * under which the canonical SignedInfo text is stored and later read back for signing.
     */
    public static final String XMLDSIG_SIGNATURE_SIGNED_INFO_ATTRIBUTE_VALUE = XMLDSIG_SIGNATURE_ATTRIBUTE_VALUE
            + "-" + XMLDSIG_SIGNEDINFO_ELEMENT;

    // Atributos Objetos

    public static final String XMLDSIG_MIMETYPE_ATTRIBUTE_NAME = "MimeType";

    /**
     * Encoding attribute of the per-object Object elements. addObjects always sets it to
     * ENCODING_BASE64.
     */
    public static final String XMLDSIG_ENCODING_ATTRIBUTE_NAME = "Encoding";
    
    // Atributos SignedInfo.Reference
    public static final String XMLDSIG_URI_ATTRIBUTE_NAME = "URI";

    // Id de objetos
    public static final String XMLDSIG_SIGNERDOCUMENT_ID_PREFIX = "signerDocument";

    public static final String XMLDSIG_SIGNINGCERTIFICATE_ID_PREFIX = "signingCertificate";

    /**
     * With XMLDSIG_ID_SEPARATOR and the object index it forms Reference Ids such as
     * "refSignerDocument-0". The same value becomes the DataObjectFormat object reference and the
     * data object's new identifier.
     */
    public static final String XMLDSIG_REFSIGNERDOCUMENT_ID_PREFIX = "refSignerDocument";

    /**
     * Prefix of the SignatureValue Id, giving "signatureValue-0" while keyInfoId is "0".
     */
    public static final String XMLDSIG_SIGNATUREVALUE_ID_PREFIX = "signatureValue";
    
    /**
     * Separator used in the generated ids. It goes before index suffixes, as in
     * "signerDocument-1", and before keyInfoId suffixes, as in "signingCertificate-0".
     */
    public static final String XMLDSIG_ID_SEPARATOR = "-";

    // Namespaces

    public String xmlSignatureNamespace = "http://www.w3.org/2000/09/xmldsig#";

    /**
     * Default value only. initDocument replaces it with XadesUtils.getNamespaceForXadesVersion for
     * the chosen version before any element is written or canonicalized.
     */
    public String xadesNamespace = "http://uri.etsi.org/01903/v1.3.2#";

    /**
     * Instance field despite its constant-style name. initDocument sets it for the chosen version,
     * and addReferences writes it as the Type of the SignedProperties Reference.
     */
    public String XMLDSIG_REF_XADES_TYPE = "http://uri.etsi.org/01903#SignedProperties";

    /**
     * Prefix bound to xadesNamespace on the Signature root and on the canonical SignedInfo and
     * KeyInfo apex events.
     */
    public static final String XADES_PREFIX = "etsi";

    /** Algoritmo en base 64 XMLDSIG. */
    public static final String ENCODING_BASE64 = "http://www.w3.org/2000/09/xmldsig#base64";

    /** Algoritmo de canonicalizado XMLDSIG. */
    public static final String ALGO_ID_C14N_OMIT_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";

    /** Algoritmo de canonicalizado XMLDSIG. */
    public static final String ALGO_ID_C14N_WITH_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments";

    /** Algoritmo de canonicalizado XMLDSIG. */
    public static final String ALGO_ID_C14N_EXCL_OMIT_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#";

    /** Algoritmo de canonicalizado XMLDSIG. */
    public static final String ALGO_ID_C14N_EXCL_WITH_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#WithComments";

    /**
     * Id para la referencia del objeto que contiene el key info (certificado).
     */
    public static final String ID_KEYINFO = "signingCertificate";

    /**
     * Static and mutable, so every instance shares one value. It suffixes the KeyInfo Id, the
     * SignatureValue Id and the SignedProperties reference URI. While it stays "0" these are
     * "signingCertificate-0", "signatureValue-0" and "#signedProperties-0", so changing it changes
     * all three in every instance at once.
     */
    public static String keyInfoId = "0";

    /**
     * Id para la referencia del objeto que contiene el signed properties.
     */
    public static final String ID_SIGNEDPROPERTIES = "signedProperties";

    /**
     * Id del objeto que contiene las referencias a las imagenes.
     */
    public static final String ID_OBJECT_DIGITALIZED_IMAGE = "digitalizedImage";

    /**
     * Version Xades que utiliza el formatter, por defecto Xadesv132.
     */
    private String xadesVersion = "Xadesv132";

    private int initMode = 0;

    /**
     * Objeto que trata con los algoritmos Xades.
     */
    private XadesToolboxStaxInt toolbox = null;

    /**
     * Objeto stax que permite crear la firma.
     */
    private StaxManager staxManager = null;

    /**
     * Indica los elementos objeto de la firma.
     */
    private Map<String, XMLDSigObjectBean> objectBeans = null;

    /**
     * Objeto que permite la canonicalizacion de partes de la firma.
     */
    private C14n canonicalizer = null;

    /**
     * Sink for the canonical SignedInfo. It is created and released inside getSignedInfoNode, so
     * it is null outside that call.
     */
    private ByteArrayOutputStream canonicalBytes = null;

    /** Array de bytes con la firma digital */
    private byte[] signatureValue = null;

    /*
     * Parametros utiizados para la construccion de la firma Xades.
     */

    private boolean addCertificateToSignature = true;
    
    /**
     * When false, addReferences clears the signing time on the ESign object before that object is
     * passed to the toolbox to build the signed properties.
     */
    private boolean addSigningTime = true;

    /**
     * When false, the toolbox receives null instead of the DataObjectFormat array. The
     * SignedProperties Reference in SignedInfo is still written.
     */
    private boolean addSignedDataObjectProperties = true;
    
    /**
     * Copied from the ESign object in the signing constructor. If it is true, initDocument throws,
     * so enveloped signatures cannot be set up through this formatter.
     */
    private boolean enveloped = false;

    /**
     * Constructor
     * 
     * @param signObj
     *            Objeto de firma donde se manejaran los parametros de firma
     * @throws Exception
     */
    public XadesFormatterStax(ESign signObj) throws Exception
    {
        // Copies the signing options from the ESign object before initDocument runs. initDocument
        // reads enveloped and xadesVersion to reject enveloped mode and to choose the toolbox and
        // namespace, so the order matters.
        try
        {
            this.signObj = signObj;

            // getDestinationPath comes from the superclass. Its result is the path that
            // StaxManager opens in initDocument.
            this.signDocPath = getDestinationPath();

            // Recuperamos los parametros de firma necesarios para las clases
            // que tratan con el formato Xades.
            this.addCertificateToSignature = signObj
                    .isAddCertificateToSignature();
            this.addSignedDataObjectProperties = signObj
                    .isAddSignedDataObjectProperties();
            this.addSigningTime = signObj.isAddSigningTime();
            this.xadesVersion = signObj.getXadesVersion();
            this.enveloped = signObj.isEnveloped();
            // Both algorithm fields are kept. signatureDigestAlgorithm later drives the
            // SignatureMethod element and the Signature engine in sign.
            this.messageDigestAlgorithm = this.signObj
                    .getMessageDigestAlgorithm();
            this.signatureDigestAlgorithm = this.signObj
                    .getSignatureDigestAlgorithm();

            // Mode 2 is used by this signing constructor and mode 1 by the path-based constructor.
            // The value goes straight to StaxManager.
            this.initDocument(2);
        }
        catch (Exception e)
        {
            // Caso de Exceptions
            throw new Exception("", e);
        }
        catch (Throwable e)
        {
            // Caso de Exceptions
            logger.error("Error en XadesFormatterStax", e);
            // Only throwables that are not Exceptions, such as Errors, reach this branch; they are
            // logged and wrapped. Any Exception, including an ESignFormatterException from
            // initDocument, is rethrown above as a plain Exception with an empty message and the
            // original as its cause.
            throw new ESignFormatterException("Error en XadesFormatterStax",
                    new Exception(e));
        }
    }

    /**
     * Constructor a utilizar para instancia un objeto ESignFormatterXades
     * destinado a ver un documento Xades firmado, parametros basicos
     * <ul>
     * <li>signDocPath -> Ruta del externa del archivo a firmar
     * <li>xadesVersion -> Teoricamente el usuario que visualiza el documento
     * debe conocer con que version de Xades ha sido firmado, Implementación
     * tratar por defecto todas las versiones
     * </ul>
     * 
     * 
     * @throws Exception
     */
    public XadesFormatterStax(String signDocPath, String xadesVersion,
            boolean isDigest) throws Exception
    {
        // Path-based setup. No signObj or signing options are assigned here, so enveloped keeps
        // its false default and the enveloped check in initDocument cannot trigger on this path.
        try
        {
            this.signDocPath = signDocPath;
            this.xadesVersion = xadesVersion;

            // The toolbox exists only after initDocument returns, so setIsDigest must come after
            // this call. If initDocument fails, the digest flag is never set.
            this.initDocument(1);

            this.toolbox.setIsDigest(isDigest);
        }
        catch (Exception e)
        {
            // Caso de Exceptions
            throw new Exception("", e);
        }
        catch (Throwable e)
        {
            // Caso de Exceptions
            logger.error("Error en XadesFormatterStax", e);
            // Non-Exception throwables are logged and wrapped directly, without the extra
            // Exception layer used in the signing constructor.
            throw new ESignFormatterException("Error en XadesFormatterStax", e);
        }
    };

    /**
     * Metodo a llamar para inicializar el formateador para firma o para
     * consulta.
     * 
     * @throws Exception
     * 
     */
    private void initDocument(int mode) throws Exception
    {
        // Prepares the writer, toolbox, namespace and objectBeans map that every later step uses.
        // Both constructors call it exactly once, each with its own mode.
        try
        {
            // Enveloped mode is refused before anything is opened, so no writer is left behind on
            // this failure.
            if (enveloped)
            {
                throw new UntractableCapabilityException(
                        "[XadesFormatterStax] No se puede inicializar el documento para la firma enveloped utilizando XadesFormatterStax");
            }

            // The namespace comes from the version string. It is written on the root and fed to
            // the canonicalizers, so it has to agree with the toolbox chosen below.
            this.xadesNamespace = XadesUtils
                    .getNamespaceForXadesVersion(this.xadesVersion);

            // The StaxManager is opened on signDocPath with the caller's mode. All later element
            // output goes through it until finalizeSignature closes it.
            this.staxManager = new StaxManager(this.signDocPath, mode);

            if (this.xadesVersion != null && this.xadesVersion.equals("Xadesv122"))
            {
                this.toolbox = new XadesToolboxStax_V122(this.staxManager,
                        ALGO_ID_C14N_OMIT_COMMENTS);

                XMLDSIG_REF_XADES_TYPE = "http://uri.etsi.org/01903/v1.2.2#SignedProperties";
            }
            else if (this.xadesVersion != null && this.xadesVersion.equals("Xadesv132"))
            {
                this.toolbox = new XadesToolboxStax_V132(this.staxManager,
                        ALGO_ID_C14N_OMIT_COMMENTS);

                XMLDSIG_REF_XADES_TYPE = "http://uri.etsi.org/01903#SignedProperties";
            }
            else
            {
                this.toolbox = new XadesToolboxStax_V132(this.staxManager,
                        ALGO_ID_C14N_OMIT_COMMENTS);

                XMLDSIG_REF_XADES_TYPE = "http://uri.etsi.org/01903#SignedProperties";
            }

            // objectBeans is keyed by id. "Signature-SignedInfo" holds the canonical SignedInfo,
            // "signingCertificate-0" the KeyInfo text, "signedProperties" the SignedProperties
            // text, and each non-detached object's id its temp-file path.
            this.objectBeans = new HashMap<String, XMLDSigObjectBean>();

            // Registro provider de BC
            CryptoUtils.registerBCProvider();
        }
        catch (Exception ex)
        {
            // Caso de Exceptions
            logger.error("Error en initializeDocument", ex);
            throw new ESignFormatterException("Error en initializeDocument", ex);
        }
        catch (Throwable ex)
        {
            // Caso de Throwable
            logger.error("Error en initializeDocument", ex);
            // Both Exceptions and other throwables leave this method as ESignFormatterException,
            // so the constructors see a single failure type from setup.
            throw new ESignFormatterException("Error en initializeDocument",
                    new Exception(ex));
        }
    }

    /**
     * Remplaza el metodo createSignature para la creacion de la firma
     * desligandolo de la misma.
     */
    @Override
    public void buildDataToBeSigned()
            throws ESignFormatterException, UntractableCapabilityException
    {
        // Builds the whole unsigned document in a fixed order. SignedInfo comes first because
        // getSignedInfoNode also fills the objectBeans entries for KeyInfo and SignedProperties,
        // which addKeyInfo and addObjects read afterwards. Reordering these calls would make those
        // lookups fail.
        try
        {
            /*
             * Para agilizar los calculos se guardan los parametros que se
             * repiten a lo largo del proceso en una copia de los mismos.
             */
            boolean addCertificateToSignatureCopy = addCertificateToSignature;
            boolean addSigningTimeCopy = addSigningTime;
            boolean addSignedDataObjectPropertiesCopy = addSignedDataObjectProperties;
            String signatureDigestAlgorithmCopy = signatureDigestAlgorithm;

            try
            {
                // A continuacion empezamos la creacion del XML

                // Inicio del signature
                String[][] xmls = new String[2][XmlStreamUtils.XMLNS_FIELD_SIZE];

                // Namespace declarations for the root: ds for XMLDSig and etsi for XAdES. The
                // SignedInfo and KeyInfo text written later omits them and inherits them from
                // here.
                xmls[0][XmlStreamUtils.XMLNS_PREFIX_POSITION] = XMLDSIG_PREFIX;
                xmls[0][XmlStreamUtils.XMLNS_URI_POSITION] = xmlSignatureNamespace;

                xmls[1][XmlStreamUtils.XMLNS_PREFIX_POSITION] = XADES_PREFIX;
                xmls[1][XmlStreamUtils.XMLNS_URI_POSITION] = xadesNamespace;

                String[][] atributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];

                // Id="Signature" on the root matches the "#Signature" string that addReferences
                // passes to the toolbox.
                atributes[0][XmlStreamUtils.ATTRIBUTE_PREFIX_POSITION] = "";
                atributes[0][XmlStreamUtils.ATTRIBUTE_NAME_POSITION] = XMLDSIG_ID_ATTRIBUTE_NAME;
                atributes[0][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION] = XMLDSIG_SIGNATURE_ATTRIBUTE_VALUE;

                // Only the start tag is written here. The matching end tag is written by the
                // addEndElement call after all children.
                this.staxManager.addStartElement(XMLDSIG_PREFIX,
                        XMLDSIG_ROOT_ELEMENT, xmls, atributes, false, false, false,
                        false, ALGO_ID_C14N_OMIT_COMMENTS, false);

                // addSignedInfo
                // Sera el primer elemento a firmar.
                String infoNode = getSignedInfoNode(addCertificateToSignatureCopy,
                        addSigningTimeCopy, addSignedDataObjectPropertiesCopy,
                        signatureDigestAlgorithmCopy);
                // The SignedInfo text is copied raw into the writer. Its canonical twin, which is
                // what gets signed, is already stored in objectBeans, so the two forms must
                // describe the same elements and attributes.
                this.staxManager.toWriter(infoNode); // info con hash digest y el
                // hash hecho de la info

                // addSignatureValue
                addSignatureValue();

                // addKeyInfo
                addKeyInfo();

                // addObjects
                addObjects();

                // Fin del signature
                this.staxManager.addEndElement(XMLDSIG_PREFIX,
                        XMLDSIG_ROOT_ELEMENT, false, false);
            }
            catch (UntractableCapabilityException ex)
            {
                // A capability error is rethrown as a new UntractableCapabilityException, and the
                // outer catch rewraps it again. Any other Exception is logged and wrapped as
                // ESignFormatterException.
                throw new UntractableCapabilityException("", ex);
            }
            catch (Exception ex)
            {
                // Caso de Exceptions
                logger.error("Error en createSignature", ex);
                // The finally block closes the writer and drops the canonicalizer whether the
                // build succeeded or failed.
                throw new ESignFormatterException("Error en createSignature",
                        ex);
            }
            finally
            {
                // End
                finalizeSignature();
            }
        }
        catch (UntractableCapabilityException ex)
        {
            // Capability errors keep their type through this outer layer. Everything else,
            // including ESignFormatterException from the inner block, is wrapped once more with
            // this method's message.
            throw new UntractableCapabilityException("", ex);
        }
        catch (Exception ex)
        {
            // Caso de Exceptions
            logger.error("Error en buildDataToBeSigned", ex);
            throw new ESignFormatterException("Error en buildDataToBeSigned",
                    ex);
        }
    }

    public void finalizeSignature() throws ESignFormatterException
    {
        // Public so callers can close the writer themselves; buildDataToBeSigned already calls it
        // from its finally block. Only the canonicalizer references are dropped, so objectBeans,
        // which sign still needs, stays intact.
        try
        {
            // Cierro todos los gestores.
            this.staxManager.closeDocumentWriter();

            // Libero objetos.
            canonicalizer = null;
            canonicalBytes = null;
        }
        catch (Exception ex)
        {
            logger.error("Error en finalizeSignature", ex);
            throw new ESignFormatterException("Error en finalizeSignature", ex);
        }
    }

    /**
     * Metodo que obtiene un nodo a modo de String de los datos a firmar para el
     * formato Xades.
     * 
     * @throws ESignFormatterException
     */
    private String getSignedInfoNode(boolean addCertificate,
            boolean addSigningTime, boolean addSignedProps,
            String signatureAlgorithm)
                    throws ESignFormatterException, UntractableCapabilityException
    {
        // Builds SignedInfo twice in step: as XML text for the writer, and as canonicalizer events
        // whose output becomes the bytes that sign() signs. Each helper below must emit the same
        // element to both sinks, or the signed bytes will not match the written document.
        try
        {
            // A fresh buffer on each call. The helpers write into it through the shared
            // canonicalizer field, which is why they only work while this method is running.
            this.canonicalBytes = new ByteArrayOutputStream();

            StringBuffer xmlString = new StringBuffer();

            // Inicio del signature
            String[][] xmls = new String[2][XmlStreamUtils.XMLNS_FIELD_SIZE];

            // These declarations go only to the canonicalizer, not to the text. In the document
            // they are inherited from the root, but a canonicalized subtree carries the namespaces
            // in scope at its apex.
            xmls[0] = XmlStreamUtils.getXmlns(XMLDSIG_PREFIX,
                    xmlSignatureNamespace);
            xmls[1] = XmlStreamUtils.getXmlns(XADES_PREFIX, xadesNamespace);

            String[][] atributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];

            // Id="Signature-SignedInfo" is given to both forms, so it appears in the written tag
            // and in the signed bytes.
            atributes[0] = XmlStreamUtils.getAttribute(null,
                    XMLDSIG_ID_ATTRIBUTE_NAME, null, null,
                    XMLDSIG_SIGNATURE_SIGNED_INFO_ATTRIBUTE_VALUE);

            canonicalizer = StaxCanonicalizerFactory
                    .getCanonicalizer(ALGO_ID_C14N_OMIT_COMMENTS, canonicalBytes);

            // c14nSubTree marks this start event as the apex of the subtree being canonicalized.
            // It is switched off before any child element is emitted.
            canonicalizer.c14nSubTree = true;

            canonicalizer.writeToBuffer = true;

            canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
                    new QName(xmlSignatureNamespace,
                            XMLDSIG_SIGNEDINFO_ELEMENT, XMLDSIG_PREFIX),
                    XMLDSIG_PREFIX, xmls, atributes, (String) null, null);

            // createStartElement receives no namespaces, so the written tag has only the Id
            // attribute and relies on the root for ds and etsi.
            xmlString.append(XmlStreamUtils.createStartElement(XMLDSIG_PREFIX,
                    XMLDSIG_SIGNEDINFO_ELEMENT, null, atributes, null));

            // Children are treated as ordinary events from here on, so only the apex gets the
            // namespace declarations.
            canonicalizer.c14nSubTree = false;

            // addCanonicalizationMethod
            xmlString.append(addCanonicalizationMethod());

            // addSignatureMethod
            xmlString.append(addSignatureMethod(signatureAlgorithm));

            // addReferences
            xmlString.append(
                    addReferences(addCertificate, addSigningTime, addSignedProps));

            // Closing the apex completes the canonical output. The buffer is read only after this
            // event.
            canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
                    new QName(xmlSignatureNamespace,
                            XMLDSIG_SIGNEDINFO_ELEMENT, XMLDSIG_PREFIX),
                    XMLDSIG_PREFIX, null, null, (String) null, null);

            xmlString.append(XmlStreamUtils.createEndElement(XMLDSIG_PREFIX,
                    XMLDSIG_SIGNEDINFO_ELEMENT, null));

            // The canonical bytes are stored as text decoded with DEFAULT_ENCODING.
            // getSignedInfoBytes encodes them back with the same charset to recover the exact
            // bytes to sign.
            this.objectBeans.put(XMLDSIG_SIGNATURE_SIGNED_INFO_ATTRIBUTE_VALUE,
                    new XMLDSigObjectBean(
                            new String(this.canonicalBytes.toByteArray(),
                                    XmlStreamUtils.DEFAULT_ENCODING),
                            true));

            return xmlString.toString();
        }
        catch (UntractableCapabilityException ex)
        {
            throw new UntractableCapabilityException("", ex);
        }
        catch (Exception ex)
        {
            // Caso de Exceptions
            logger.error("Error en getSignedInfoNode", ex);
            throw new ESignFormatterException("Error en getSignedInfoNode", ex);
        }
        finally
        {
            // The canonicalizer and buffer are released even on success. A helper called after
            // this point would find the canonicalizer null.
            canonicalizer = null;

            canonicalBytes = null;
        }
    }

    /**
     * Metodo que aplica el elemento CanonicalizationMethodType.
     * 
     * @throws ESignFormatterException
     */
    private String addCanonicalizationMethod() throws ESignFormatterException
    {
        // Emits an empty CanonicalizationMethod naming inclusive C14N without comments. That is
        // the same algorithm StaxCanonicalizerFactory was given for SignedInfo, so the declared
        // method and the applied one agree.
        try
        {
            StringBuffer xmlString = new StringBuffer();

            String[][] atributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];

            atributes[0] = XmlStreamUtils.getAttribute(null,
                    XMLDSIG_ALGORITHM_ATTRIBUTE_NAME, null, null,
                    ALGO_ID_C14N_OMIT_COMMENTS);

            // Start and end events go to the canonicalizer with the same attributes as the text,
            // which keeps the two forms identical.
            canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
                    new QName(xmlSignatureNamespace,
                            XMLDSIG_CANONICALIZATIONMETHOD_ELEMENT, XMLDSIG_PREFIX),
                    XMLDSIG_PREFIX, null, atributes, (String) null, null);
            xmlString.append(XmlStreamUtils.createStartElement(XMLDSIG_PREFIX,
                    XMLDSIG_CANONICALIZATIONMETHOD_ELEMENT, null, atributes,
                    null));

            canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
                    new QName(xmlSignatureNamespace,
                            XMLDSIG_CANONICALIZATIONMETHOD_ELEMENT, XMLDSIG_PREFIX),
                    XMLDSIG_PREFIX, null, null, (String) null, null);
            xmlString.append(XmlStreamUtils.createEndElement(XMLDSIG_PREFIX,
                    XMLDSIG_CANONICALIZATIONMETHOD_ELEMENT, null));

            return xmlString.toString();
        }
        catch (Exception ex)
        {
            // Caso de Exceptions
            logger.error("Error en addCanonicalizationMethod", ex);
            throw new ESignFormatterException(
                    "Error en addCanonicalizationMethod", ex);
        }
    }

    /**
     * Metodo que aplica el elemento SignatureMethodType.
     * 
     * @param signatureAlgorithm
     *            Algoritmo de firma.
     * @throws ESignFormatterException
     */
    private String addSignatureMethod(String signatureAlgorithm)
            throws ESignFormatterException
    {
        // Writes an empty SignatureMethod whose Algorithm URI XMLDSigUtils derives from the
        // algorithm name. sign() later passes the same signatureDigestAlgorithm field to
        // Signature.getInstance, so the declared method and the one actually used come from one
        // value.
        try
        {
            StringBuffer xmlString = new StringBuffer();

            String[][] atributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];

            atributes[0] = XmlStreamUtils.getAttribute(null,
                    XMLDSIG_ALGORITHM_ATTRIBUTE_NAME, null, null,
                    XMLDSigUtils.getSignatureMethodNamespace(signatureAlgorithm));

            canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
                    new QName(xmlSignatureNamespace,
                            XMLDSIG_SIGNATUREMETHOD_ELEMENT, XMLDSIG_PREFIX),
                    XMLDSIG_PREFIX, null, atributes, (String) null, null);
            xmlString.append(XmlStreamUtils.createStartElement(XMLDSIG_PREFIX,
                    XMLDSIG_SIGNATUREMETHOD_ELEMENT, null, atributes, null));

            canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
                    new QName(xmlSignatureNamespace,
                            XMLDSIG_SIGNATUREMETHOD_ELEMENT, XMLDSIG_PREFIX),
                    XMLDSIG_PREFIX, null, null, (String) null, null);
            xmlString.append(XmlStreamUtils.createEndElement(XMLDSIG_PREFIX,
                    XMLDSIG_SIGNATUREMETHOD_ELEMENT, null));

            return xmlString.toString();
        }
        catch (Exception ex)
        {
            // Caso de Exceptions
            logger.error("Error en addSignatureMethod", ex);
            throw new ESignFormatterException("Error en addSignatureMethod", ex);
        }
    }

    /**
     * Metodo que aplica el elemento ReferenceType.
     * 
     * @throws ESignFormatterException
     */
    private String addReferences(boolean addCertificate,
            boolean addSigningTime, boolean addSignedProps)
                    throws ESignFormatterException, UntractableCapabilityException
    {
        // Returns the Reference elements of SignedInfo in this order: KeyInfo when addCertificate
        // is set, one per data object, then SignedProperties. Along the way it fills objectBeans
        // and the ESign references map, replaces each data object's identifier, may clear the
        // signing time, and has the toolbox build SignedProperties. It must run before addKeyInfo
        // and addObjects.
        try
        {
            String docId = null;

            // One encoder serves every digest in this method: SHA-1 for KeyInfo and SHA-256 for
            // the data objects and SignedProperties.
            Base64Improved base64 = new Base64Improved();

            StringBuffer xmlString = new StringBuffer();

            // With keyInfoId "0" this is "#signingCertificate-0", the same Id that getKeyInfoNode
            // puts on KeyInfo.
            String uriKeyinfo = "#".concat(ID_KEYINFO + "-" + keyInfoId);

            // Called even when addCertificate is false. Besides returning the canonical KeyInfo
            // bytes, it stores the KeyInfo text that addKeyInfo writes later, so KeyInfo is always
            // present and the flag only decides whether SignedInfo references it.
            byte[] keyInfoNode = getKeyInfoNode(this.signObj.signingCertificate);

            // The KeyInfo Reference uses SHA-1 over the canonical KeyInfo bytes. Since id and type
            // are null, it gets only a URI attribute.
            if (addCertificate)
                xmlString.append(addReferenceElement(null, null, uriKeyinfo, // URI
                        "http://www.w3.org/2000/09/xmldsig#sha1", // DigestMethod
                        new String(base64.encodeToBase64(
                                CryptoUtils.digest(keyInfoNode, "SHA-1"))), // DigestValue
                        null)); // TransformsDefinition

            // signObjects.
            this.signObj.setReferences(
                    new HashMap<String, String>(this.signObj.getSignDataObjects().length));

            // refs runs parallel to the data objects. Slot i ends up holding the DataObjectFormat
            // for object i, which points at "#refSignerDocument-i".
            DataObjectFormatDefinition[] refs = new DataObjectFormatDefinition[this.signObj
                    .getSignDataObjects().length];

            for (int i = 0; i < this.signObj.getSignDataObjects().length; i++)
            {

                // Any XSLT transformation aborts signing. The exception is caught by this method's
                // own catch and reaches the caller wrapped in ESignFormatterException.
                if (this.signObj.getSignDataObjects()[i]
                        .getTransformation() != null)
                    throw new UntractableCapabilityException(
                            "No soportadas transformaciones xslt.");

                // URI
                String objId = "";

                // Non-detached objects are digested from their stream while a temp file is
                // written. They are referenced by fragment, through an XPath text() transform
                // followed by C14N. Detached objects are digested at their location and referenced
                // by URI.
                if (!this.signObj.getSignDataObjects()[i].isDetached())
                {
                    String objName = this.signObj.getSignDataObjects()[i]
                            .getReferenceName();
                    String objIdentifier = this.signObj.getSignDataObjects()[i]
                            .getReferenceIdentifier();

                    // Nombre de objeto.
                    if (objName != null && !objName.equals(""))
                        objId = objName.concat(XMLDSIG_ID_SEPARATOR)
                                .concat(String.valueOf(i));
                    else
                        objId = XMLDSIG_SIGNERDOCUMENT_ID_PREFIX
                                .concat(XMLDSIG_ID_SEPARATOR)
                                .concat(String.valueOf(i));

                    // Identificador de documento
                    // solo se genera uno si es nulo o esta vacio.
                    if (objIdentifier == null || objIdentifier.equals(""))
                    {
                        // With no identifier, a unique one is built from a UID with its colons
                        // removed, the current time in milliseconds and a trailing separator.
                        UID uid = new UID();
                        objIdentifier = uid.toString().replaceAll(":", "")
                                .concat(String.valueOf(System.currentTimeMillis()))
                                .concat(XMLDSIG_ID_SEPARATOR);
                    }
                    // The object id is appended with no separator of its own. Identifier "abc" and
                    // object id "invoice-2" give "abcinvoice-2", and the temp file becomes
                    // "abcinvoice-2.tmp". A generated identifier already ends in "-".
                    objIdentifier = objIdentifier.concat(objId);

                    // Crear la referencia del archivo.
                    // Obtenemos el digest de la referencia.

                    String[] fileReference = createObjectReference(
                            objIdentifier, this.signObj.getSignDataObjects()[i]
                                    .getStreamData(), i);

                    // objectBeans and the ESign references map both keep the temp-file path under
                    // objId. free() later deletes the files listed in the references map.
                    objectBeans.put(objId,
                            new XMLDSigObjectBean(fileReference[0], false));

                    this.signObj.getReferences().put(objId, fileReference[0]);

                    // Base64 SHA-256 digest, either precomputed on the data object or computed in
                    // createObjectReference while the stream is consumed.
                    String digest = fileReference[1];

                    // Two transforms: an XPath filter "self::text()" that keeps the text nodes of
                    // the referenced Object, then inclusive C14N without comments.
                    TransformsDefinition[] transforms = new TransformsDefinition[2];

                    transforms[0] = new TransformsDefinition();

                    // Agregamos la transofmracion XPATH.
                    transforms[0].setAlgorithm(
                            "http://www.w3.org/TR/1999/REC-xpath-19991116");
                    transforms[0].addXpath("self::text()");

                    // Agragamos la transformacion siguiente.
                    transforms[1] = new TransformsDefinition();
                    transforms[1].setAlgorithm(ALGO_ID_C14N_OMIT_COMMENTS);

                    // Obtencion del identificador de document
                    docId = XMLDSIG_REFSIGNERDOCUMENT_ID_PREFIX
                            .concat(XMLDSIG_ID_SEPARATOR) + (i);

                    // The Reference carries Id "refSignerDocument-i" and URI "#objId". For i=0 and
                    // no name, that is "refSignerDocument-0" pointing at "#signerDocument-0", the
                    // Id that addObjects gives the matching Object.
                    xmlString.append(
                            addReferenceElement(docId, null, "#".concat(objId),
                                    "http://www.w3.org/2001/04/xmlenc#sha256",
                                    digest, transforms));
                }
                else
                {
                    // No se comprueban datos si se firma de forma externa el
                    // documento.
                    String objName = this.signObj.getSignDataObjects()[i]
                            .getReferenceName();
                    String objIdentifier = this.signObj.getSignDataObjects()[i]
                            .getReferenceIdentifier();

                    // Nombre de objeto.
                    if (objName != null && !objName.equals(""))
                        objId = objName.concat(XMLDSIG_ID_SEPARATOR)
                                .concat(String.valueOf(i));
                    else
                        objId = XMLDSIG_SIGNERDOCUMENT_ID_PREFIX
                                .concat(XMLDSIG_ID_SEPARATOR)
                                .concat(String.valueOf(i));

                    // uri ends up as the Reference URI attribute, while uriString is the location
                    // actually read for the digest. The two can differ.
                    URI uri = null;

                    URI baseUri = null;

                    String uriString = "";

                    // Si se especifica la URI para el documento se sustituye
                    // independientemente de
                    // si se indica el path fisico o no, en otro caso, se
                    // calcula la URI a partir del path fisico.
                    if ((uri = this.signObj.getSignDataObjects()[i]
                            .getReferenceUri()) != null)
                    {
                        // A relative URI with a base is resolved against that base, its fragment
                        // is dropped, and the result is percent-decoded as UTF-8 before it is
                        // read. So "docs/a.pdf#p1" is read from the docs folder under the base,
                        // without "#p1".
                        if (!uri.isAbsolute()
                                && (baseUri = this.signObj.getSignDataObjects()[i]
                                        .getReferenceBaseURI()) != null)
                        {
                            org.apache.xml.utils.URI newURI = new org.apache.xml.utils.URI(
                                    new org.apache.xml.utils.URI(
                                            baseUri.toASCIIString()),
                                    uri.toASCIIString());

                            org.apache.xml.utils.URI baseURI = new org.apache.xml.utils.URI(
                                    newURI);

                            baseURI.setFragment(null);

                            uriString = URLDecoder.decode(baseURI.toString(),
                                    "UTF-8");
                        }
                        else
                        {
                            // Absolute URIs, and relative ones without a base, are read exactly as
                            // given.
                            uriString = uri.toASCIIString();
                        }

                        // For an absolute URI whose scheme contains the filesystem scheme, only
                        // the file name goes into the Reference; a URI ending in "/data/a.pdf"
                        // becomes "a.pdf". The digest still reads the full uriString.
                        if (uri.isAbsolute()
                                && uri.getScheme() != null
                                && uri.getScheme()
                                        .contains(UriToolbox.URI_SCHEME_FILESYSTEM))
                            uri = new URI(new File(uri.toASCIIString()).getName());
                    }
                    else
                    {
                        // Without a URI, a non-empty path supplies both values: the file's URI for
                        // reading, and a URI built from the bare file name for the Reference.
                        if ((this.signObj.getSignDataObjects()[i]
                                .getPath() != null)
                                && !this.signObj.getSignDataObjects()[i].getPath()
                                        .equals(""))
                        {
                            uriString = new File(
                                    this.signObj.getSignDataObjects()[i].getPath())
                                            .toURI().toASCIIString();
                            uri = UriToolbox.translateFilenameToUri(
                                    new File(this.signObj.getSignDataObjects()[i]
                                            .getPath()).getName());
                        }
                    }

                    // Sin informacion no firmar.
                    if (UriToolbox.checkResolve(uriString))
                    {
                        // A detached object whose uriString checkResolve refuses stops the
                        // signature. The digest is SHA-256 streamed over that location and
                        // then base64-encoded.
                        String digest = new String(
                                base64.encodeToBase64(CryptoUtils.digestStream(
                                        UriToolbox.getStream(uriString),
                                        "SHA-256")));

                        // Obtencion del identificador de document
                        // Los documentos SIEMPRE tienen este identificador.
                        docId = XMLDSIG_REFSIGNERDOCUMENT_ID_PREFIX
                                .concat(XMLDSIG_ID_SEPARATOR) + (i);

                        // Detached References carry an Id and a URI but no transforms, so the
                        // digest covers the bytes exactly as read.
                        xmlString.append(addReferenceElement(docId, null,
                                uri.toASCIIString(),
                                "http://www.w3.org/2001/04/xmlenc#sha256",
                                digest, null));
                    }
                    else
                        throw new ESignFormatterException(
                                "No se puede resolver la uri: " + uriString);
                }

                // Si el objeto esta seteado con informacion propios del objeto
                // usarla.
                if (signObj.getSignDataObjects()[i].getObjectInfo() != null)
                {
                    // A caller-supplied DataObjectFormat is used, and only its object reference is
                    // set, to "#refSignerDocument-i".
                    refs[i] = signObj.getSignDataObjects()[i].getObjectInfo();

                    // Referencia al identificador del elemento Reference del
                    // documento.
                    refs[i].setObjectReference("#".concat(docId));
                }
                else
                {
                    // Otherwise a DataObjectFormat is built for the ESign object's XAdES version,
                    // with the file name as description, plus the encoding and the data format as
                    // MIME type. After either branch, the data object's identifier is replaced by
                    // the Reference Id, so a later run would start from "refSignerDocument-i".
                    refs[i] = new DataObjectFormatDefinition(
                            this.signObj.getXadesVersion());

                    refs[i].setDescription(
                            this.signObj.getSignDataObjects()[i].getFileName());

                    refs[i].setEncoding(
                            this.signObj.getSignDataObjects()[i].getEncoding());

                    refs[i].setMimeType(
                            this.signObj.getSignDataObjects()[i].getDataFormat());

                    // Referencia al identificador del elemento Reference del
                    // documento.
                    refs[i].setObjectReference("#".concat(docId));
                }

                // Seteo de informacion de identificador.
                this.signObj.getSignDataObjects()[i].setReferenceIdentifier(docId);
            }

            // Without signed data object properties, the toolbox receives null instead of the
            // format array. The SignedProperties Reference below is still written.
            if (!addSignedProps)
            {
                refs = null;
            }

            // Clears the signing time on the ESign object before that object is passed to the
            // toolbox. The change stays on the object after this call.
            if (!addSigningTime)
            {
                this.signObj.setSigningTime(null);
            }

            // Informacion necesaria para la construccion de las firmas:
            // Certificados URL.

            X509Certificate[] chain = this.signObj.getCertificateChain();

            X509Certificate[] signingChain = null;

            // Tenemos que añadir el certificado de firma a la cadena de
            // certificación.
            if (chain != null && chain.length > 0)
            {

                // The signing certificate goes first, followed by the supplied chain, so chain
                // [CA, Root] becomes [signing, CA, Root]. These positions pair with the
                // certificate URIs by index in saveCertificateUris.
                List<X509Certificate> signingChainLst = new ArrayList<X509Certificate>(
                        chain.length + 1);
                signingChainLst.add(this.signObj.signingCertificate);
                signingChainLst.addAll(Arrays.asList(chain));
                signingChain = new X509Certificate[signingChainLst.size()];
                signingChainLst.toArray(signingChain);
            }
            else
            {
                // Solo se ha pasado un certificado.
                signingChain = new X509Certificate[1];
                // With a null or empty chain, the array holds only the signing certificate.
                signingChain[0] = this.signObj.signingCertificate;
            }

            // Saves and/or checks the URIs where the chain certificates are published. The
            // resulting strings, possibly null, are passed to the toolbox.
            String[] certsUrl = saveCertificateUris(
                    signObj.getSigningCertificatesURI(),
                    signObj.isCheckCertificateURI(),
                    signObj.isSaveRelativeLocalUri(),
                    this.signObj.getSignatureDestinationPath(), signingChain);

            // The toolbox builds the SignedProperties text for the "#Signature" target. getBytes
            // without a charset uses the platform default, and new String below decodes with the
            // same default.
            byte[] properties = this.toolbox.applySignedFormats(this.signObj,
                    XML_FRAGMENT_ID.concat(XMLDSIG_ROOT_ELEMENT),
                    0, certsUrl,
                    this.signObj.getSignatureproductionPlace(),
                    this.signObj.getSignerRoles(), refs, false, false, null)
                    .getBytes();

            // The digest is taken over the toolbox's canonical SignedProperties, not over the text
            // just returned. It therefore depends on applySignedFormats having run first.
            String signedPropertiesDigest = new String(
                    base64.encodeToBase64(CryptoUtils.digest(
                            this.toolbox.getCanonicalizedSignedProperties(),
                            "SHA-256")));

            this.objectBeans.put(ID_SIGNEDPROPERTIES,
                    new XMLDSigObjectBean(new String(properties), true));

            // Gives "#signedProperties-0". It has to match the Id on SignedProperties for the
            // Reference to resolve.
            String signPropertiesUri = XML_FRAGMENT_ID.concat(
                    ID_SIGNEDPROPERTIES.concat(XMLDSIG_ID_SEPARATOR + keyInfoId));

            // This Reference carries only Type and URI. Its Type depends on the version chosen in
            // initDocument.
            xmlString.append(addReferenceElement(null, XMLDSIG_REF_XADES_TYPE,
                    signPropertiesUri, "http://www.w3.org/2001/04/xmlenc#sha256",
                    signedPropertiesDigest, null));

            return xmlString.toString();
        }
        catch (Exception e)
        {
            // Caso de Exceptions
            logger.error("Error en addReference", e);
            throw new ESignFormatterException("Error en addReference", e);
        }
    }

    /**
     * Comprueba y/o guarda los certificados de la cadena en las uris
     * relacionadas con el campo CertificateValues.
     * 
     * @param uris
     *            Uris previamente generadas.
     * @param checkUris
     *            Indica si se deben comprobar las uris.
     * @param saveUris
     *            Indica si se deben guardar las uris.
     * @param signPath
     *            Path de la firma.
     * @param chain
     *            Cadena de certificacion a extraer las uris.
     * @return Array de Strings con las uris.
     */
    private static String[] saveCertificateUris(URI[] uris, boolean checkUris,
            boolean saveUris, String signPath, X509Certificate[] chain)
                    throws Exception
    {
        // Returns one string per input URI, keeping null slots for null URIs. When no URIs are
        // given and checking is off, it returns null.
        String urisArray[] = null;
        String path = null;
        File file = null;
        URI signUri = null;

        // signUri is the folder holding the signature when signPath names an existing file, and
        // signPath itself otherwise. It is used only to test for the filesystem scheme before
        // saving.
        try
        {
            // Obtengo la direccion de la firma como URI.
            if (new File(signPath).isFile())
                signUri = new File(signPath).getParentFile().toURI();
            else
                signUri = new File(signPath).toURI();

            // Verificar o guardar chain.
            if (uris != null && uris.length > 0)
            {
                urisArray = new String[uris.length];
                // uris[i] and chain[i] are paired by index, so when saving, the chain needs at
                // least as many entries as there are URIs.
                for (int i = 0; i < uris.length; i++)
                {
                    if (uris[i] != null)
                    {
                        urisArray[i] = uris[i].toString();

                        // Guardar certificado si la firma esta en el sistema
                        // de ficheros.
                        if (saveUris
                                && (signUri.getScheme() != null && signUri
                                        .getScheme().equals(
                                                UriToolbox.URI_SCHEME_FILESYSTEM)))
                        {
                            // Se guarda el certificado en la ruta con
                            // directorios correspondientes.
                            if (uris[i].isAbsolute())
                            {
                                // An absolute URI is turned into a local file name, and the
                                // certificate's DER encoding is written there.
                                FileToolbox.saveToFile(
                                        UriToolbox.translateUriToFilename(
                                                uris[i].toString()),
                                        chain[i].getEncoded());
                            }
                            else
                            {
                                // A relative URI is resolved against the parent of signPath, and
                                // missing folders are created. signPath "/out/sig.xml" with
                                // "certs/c0.cer" gives "/out/certs/c0.cer".
                                path = (new File(signPath).getParent()
                                        .concat(File.separator))
                                                .concat(uris[i].toString());
                                file = new File(path);
                                file.getParentFile().mkdirs();

                                FileToolbox.saveToFile(path,
                                        chain[i].getEncoded());
                            }
                        }

                        // Checking runs after any saving, so a file saved just above can pass.
                        // Relative URIs use the same parent-folder resolution.
                        if (checkUris)
                        {
                            // Verificar la URI.
                            if (uris[i].isAbsolute())
                            {
                                if (!UriToolbox.checkResolve(uris[i]))
                                    throw new Exception(
                                            "[getCertificateChainURI] Error, la uri a resolver no existe.");
                            }
                            else
                            {
                                path = (new File(signPath).getParent()
                                        .concat(File.separator))
                                                .concat(uris[i].toString());

                                if (!UriToolbox
                                        .checkResolve(new File(path).toURI()))
                                    throw new Exception(
                                            "[getCertificateChainURI] Error, la uri a resolver no existe.");
                            }
                        }
                    }
                    else
                    {
                        // A null URI only logs a warning and leaves its slot null; it is neither
                        // saved nor checked.
                        logger.warn(
                                "[getCertificateChainURI] Error, la uri a comprobar es nula. Comprobar a false");
                    }
                }
            }
            else if (checkUris)
            {
                // Asking for checks while supplying no URIs is treated as an error.
                throw new Exception(
                        "[getCertificateChainURI] Error, URI's a comprobar nulas.");
            }

            return urisArray;
        }
        catch (Exception ex)
        {
            logger.error(
                    "[getCertificateChainURI] Error recuperando cadena de certificacion "
                            + ex.getMessage());
            // The original exception is rethrown unchanged after its message is logged.
            throw ex;
        }
    }

    /**
     * Metodo que aplica el element ReferenceType.<br>
     * Este es el element que identifica el objeto que determina el hashe de una
     * firma
     * 
     * @param id
     * @param type
     * @param uri
     * @param digestAlgorithm
     * @param digestValue
     * @param transforms
     * @throws ESignFormatterException
     */
    private String addReferenceElement(String id, String type, String uri,
            String digestAlgorithm, String digestValue,
            TransformsDefinition[] transforms) throws ESignFormatterException
    {
        // Writes a Reference whose attributes are the non-empty values among id, type and uri, as
        // Id, Type and URI, in that order. The branches below cover each combination, and when all
        // three are empty the element gets no attributes. In this class, KeyInfo gets URI only,
        // data objects get Id and URI, and SignedProperties gets Type and URI.
        try
        {
            String[][] atributes = null;

            StringBuilder xmlString = new StringBuilder();

            // Modificaciones para poder anadir el tipo.
            if (id != null && !id.equals("") && type != null
                    && !type.equals("") && uri != null && !uri.equals(""))
            {
                atributes = new String[3][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];

                atributes[0] = XmlStreamUtils.getAttribute(null,
                        XMLDSIG_ID_ATTRIBUTE_NAME, null, null, id);

                atributes[1] = XmlStreamUtils.getAttribute(null,
                        XMLDSIG_TYPE_ATTRIBUTE_NAME, null, null, type);

                atributes[2] = XmlStreamUtils.getAttribute(null,
                        XMLDSIG_URI_ATTRIBUTE_NAME, null, null, uri);
            }
            else if (id != null && !id.equals("") && (type == null
                    || type.equals("")) && uri != null && !uri.equals(""))
            {
                atributes = new String[2][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];

                atributes[0] = XmlStreamUtils.getAttribute(null,
                        XMLDSIG_ID_ATTRIBUTE_NAME, null, null, id);

                atributes[1] = XmlStreamUtils.getAttribute(null,
                        XMLDSIG_URI_ATTRIBUTE_NAME, null, null, uri);
            }
            else if (id != null && !id.equals("") && type != null
                    && !type.equals("") && (uri == null || uri.equals("")))
            {
                atributes = new String[2][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];

                atributes[0] = XmlStreamUtils.getAttribute(null,
                        XMLDSIG_ID_ATTRIBUTE_NAME, null, null, id);

                atributes[1] = XmlStreamUtils.getAttribute(null,
                        XMLDSIG_TYPE_ATTRIBUTE_NAME, null, null, type);
            }
            else if (id != null && !id.equals("") || type == null
                    || type.equals("") || uri == null || uri.equals(""))
            {
                // Reached with an Id but no type and no URI, or with no Id and at least one of
                // type and URI missing. For example, no id, a type and no uri ends in the
                // Type-only branch.
                if (id != null && !id.equals("") || type != null
                        && !type.equals("") || uri == null || uri.equals(""))
                {
                    if (id != null && !id.equals("") || type == null
                            || type.equals("") || uri != null && !uri.equals(""))
                    {
                        // Id alone. When all three are empty, none of these inner tests assigns
                        // anything, so atributes stays null.
                        if (id != null && !id.equals("") && (type == null
                                || type.equals("")) && (uri == null
                                        || uri.equals("")))
                        {
                            atributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];

                            atributes[0] = XmlStreamUtils.getAttribute(null,
                                    XMLDSIG_ID_ATTRIBUTE_NAME, null, null, id);
                        }
                    }
                    else
                    {
                        // Type alone: no id, a type, and no uri.
                        atributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];

                        atributes[0] = XmlStreamUtils.getAttribute(null,
                                XMLDSIG_TYPE_ATTRIBUTE_NAME, null, null, type);
                    }
                }
                else
                {
                    // URI alone: no id and no type.
                    atributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];

                    atributes[0] = XmlStreamUtils.getAttribute(null,
                            XMLDSIG_URI_ATTRIBUTE_NAME, null, null, uri);
                }
            }
            else
            {
                // Type and URI with no Id, which is the only combination that fails the branch
                // test above.
                atributes = new String[2][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];

                atributes[0] = XmlStreamUtils.getAttribute(null,
                        XMLDSIG_TYPE_ATTRIBUTE_NAME, null, null, type);

                atributes[1] = XmlStreamUtils.getAttribute(null,
                        XMLDSIG_URI_ATTRIBUTE_NAME, null, null, uri);
            }

            // The chosen attribute set goes to both the canonicalizer and the text, so the signed
            // bytes match the written tag.
            canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
                    new QName(xmlSignatureNamespace,
                            XMLDSIG_REFERENCE_ELEMENT, XMLDSIG_PREFIX),
                    XMLDSIG_PREFIX, null, atributes, (String) null, null);
            xmlString.append(XmlStreamUtils.createStartElement(XMLDSIG_PREFIX,
                    XMLDSIG_REFERENCE_ELEMENT, null, atributes, null));

            // Transforms are nested only when definitions are given; the detached and KeyInfo
            // References have none.
            if (transforms != null && transforms.length > 0)
            {
                canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null,
                        null,
                        new QName(xmlSignatureNamespace,
                                XMLDSIG_TRANSFORMS_ELEMENT, XMLDSIG_PREFIX),
                        XMLDSIG_PREFIX, null, null, (String) null, null);
                xmlString.append(
                        XmlStreamUtils.createStartElement(XMLDSIG_PREFIX,
                                XMLDSIG_TRANSFORMS_ELEMENT, null, null, null));

                xmlString.append(addTransforms(transforms));

                canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
                        new QName(xmlSignatureNamespace,
                                XMLDSIG_TRANSFORMS_ELEMENT, XMLDSIG_PREFIX),
                        XMLDSIG_PREFIX, null, null, (String) null, null);
                xmlString.append(XmlStreamUtils.createEndElement(XMLDSIG_PREFIX,
                        XMLDSIG_TRANSFORMS_ELEMENT, null));
            }

            // DigestMethod and DigestValue come after Transforms, the child order XMLDSig requires
            // inside Reference.
            xmlString.append(addDigestMethod(digestAlgorithm));

            xmlString.append(addDigestValue(digestValue));

            canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
                    new QName(xmlSignatureNamespace,
                            XMLDSIG_REFERENCE_ELEMENT, XMLDSIG_PREFIX),
                    XMLDSIG_PREFIX, null, null, (String) null, null);
            xmlString.append(XmlStreamUtils.createEndElement(XMLDSIG_PREFIX,
                    XMLDSIG_REFERENCE_ELEMENT, null));

            return xmlString.toString();
        }
        catch (Exception ex)
        {
            // Caso de Exceptions
            logger.error("Error en addReferenceTypeElement", ex);
            throw new ESignFormatterException("Error en addReferenceTypeElement",
                    ex);
        }
    }

    /**
     * Metodo que aplica el elemento TransformType.
     * 
     * @param definitions
     * @throws ESignFormatterException
     */
    private String addTransforms(TransformsDefinition[] definitions)
            throws ESignFormatterException
    {
        // Writes each definition as a Transform with an Algorithm attribute and its XPath
        // children, mirroring every event to the canonicalizer.
        try
        {
            StringBuffer xmlString = new StringBuffer();

            // Ultimo xpath tratado, se pasa tambien en las siguientes llamadas.
            String xpath = null;

            for (int i = 0; i < definitions.length; i++)
            {
                // A null or empty algorithm stops the whole build through the catch below.
                if (definitions[i].getAlgorithm() == null
                        || definitions[i].getAlgorithm().equals(""))
                    throw new ESignFormatterException(
                            "Error el atributo de la transformaci\u00c3\u00af\u00c2\u00bf\u00c5\u201cn no puede ser nulo o vac\u00c3\u00af\u00c2\u00bf\u00c5\u201co.");

                String[][] atributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];

                atributes[0] = XmlStreamUtils.getAttribute(null,
                        XMLDSIG_ALGORITHM_ATTRIBUTE_NAME, null, null,
                        definitions[i].getAlgorithm());

                canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null,
                        null,
                        new QName(xmlSignatureNamespace,
                                XMLDSIG_TRANSFORM_ELEMENT, XMLDSIG_PREFIX),
                        XMLDSIG_PREFIX, null, atributes, xpath, null);
                xmlString.append(XmlStreamUtils.createStartElement(
                        XMLDSIG_PREFIX, XMLDSIG_TRANSFORM_ELEMENT, null,
                        atributes, null));

                // A definition with no XPath entries produces an empty Transform element, as the
                // C14N step does.
                for (int j = 0; j < definitions[i].getXpathSize(); j++)
                {
                    canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null,
                            null,
                            new QName(xmlSignatureNamespace,
                                    XMLDSIG_XPATH_ELEMENT, XMLDSIG_PREFIX),
                            XMLDSIG_PREFIX, null, null, xpath, null);
                    xmlString.append(XmlStreamUtils.createStartElement(
                            XMLDSIG_PREFIX, XMLDSIG_XPATH_ELEMENT, null, null,
                            null));

                    // xpath is set just before the text event and stays set, so the following end
                    // events, and the next Transform's start, carry the last expression. For the
                    // pair built in addReferences, the C14N Transform's events carry
                    // "self::text()".
                    xpath = definitions[i].getXpath(j);
                    canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null,
                            new QName(xmlSignatureNamespace,
                                    XMLDSIG_XPATH_ELEMENT, XMLDSIG_PREFIX),
                            XMLDSIG_PREFIX, null, null, xpath, null);
                    xmlString.append(XmlStreamUtils.createTextCharacters(xpath,
                            null, null));

                    canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null,
                            null,
                            new QName(xmlSignatureNamespace,
                                    XMLDSIG_XPATH_ELEMENT, XMLDSIG_PREFIX),
                            XMLDSIG_PREFIX, null, null, xpath, null);
                    xmlString.append(XmlStreamUtils.createEndElement(
                            XMLDSIG_PREFIX, XMLDSIG_XPATH_ELEMENT, null));
                }

                canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
                        new QName(xmlSignatureNamespace,
                                XMLDSIG_TRANSFORM_ELEMENT, XMLDSIG_PREFIX),
                        XMLDSIG_PREFIX, null, null, xpath, null);
                xmlString.append(XmlStreamUtils.createEndElement(
                        XMLDSIG_PREFIX, XMLDSIG_TRANSFORM_ELEMENT, null));

            }

            return xmlString.toString();
        }
        catch (Exception ex)
        {
            // Caso de Exceptions
            logger.error(
                    "[addTransformTypeElement] Error aplicando elemento TransformType.",
                    ex);
            throw new ESignFormatterException(
                    "[addTransformTypeElement] Error aplicando elemento TransformType.",
                    ex);
        }
    }

    /**
     * Metodo que aplica el elemento DigestMethodType.
     * 
     * @param algorithm
     * @throws ESignFormatterException
     */
    private String addDigestMethod(String algorithm)
            throws ESignFormatterException
    {
        try
        {
            StringBuffer xmlString = new StringBuffer();

            // A missing algorithm fails before this method sends anything to the canonicalizer or
            // the text.
            if (algorithm == null || algorithm.equals(""))
                throw new Exception(
                        "Error el atributo algoritmo del metodo de resumen no puede ser nulo o vacio.");

            String[][] atributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];

            atributes[0] = XmlStreamUtils.getAttribute(null,
                    XMLDSIG_ALGORITHM_ATTRIBUTE_NAME, null, null, algorithm);

            canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
                    new QName(xmlSignatureNamespace,
                            XMLDSIG_DIGESTMETHOD_ELEMENT, XMLDSIG_PREFIX),
                    XMLDSIG_PREFIX, null, atributes, (String) null, null);
            xmlString.append(XmlStreamUtils.createStartElement(XMLDSIG_PREFIX,
                    XMLDSIG_DIGESTMETHOD_ELEMENT, null, atributes, null));

            canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
                    new QName(xmlSignatureNamespace,
                            XMLDSIG_DIGESTMETHOD_ELEMENT, XMLDSIG_PREFIX),
                    XMLDSIG_PREFIX, null, atributes, (String) null, null);
            xmlString.append(XmlStreamUtils.createEndElement(XMLDSIG_PREFIX,
                    XMLDSIG_DIGESTMETHOD_ELEMENT, null));

            return xmlString.toString();
        }
        catch (Exception ex)
        {
            // Caso de Exceptions
            logger.error(
                    "[addDigestMethodType] Error aplicando elemento DigestMethodType.",
                    ex);
            throw new ESignFormatterException(
                    "[addDigestMethodType] Error aplicando elemento DigestMethodType.",
                    ex);
        }
    }

    /**
     * Metodo que aplica el elemento DigestValueType.
     * 
     * @param digestValue
     * @throws ESignFormatterException
     */
    private String addDigestValue(String digestValue)
            throws ESignFormatterException
    {
        try
        {
            StringBuffer xmlString = new StringBuffer();

            // A null or empty digest stops the build here, for example when createObjectReference
            // had neither a precomputed digest nor a stream.
            if (digestValue == null || digestValue.equals(""))
                throw new Exception(
                        "Error el valor del resumen no puede ser nulo o vac\u00c3\u00af\u00c2\u00bf\u00c5\u201co.");

            canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null, null,
                    new QName(xmlSignatureNamespace,
                            XMLDSIG_DIGESTVALUE_ELEMENT, XMLDSIG_PREFIX),
                    XMLDSIG_PREFIX, null, null, (String) null, null);
            xmlString.append(XmlStreamUtils.createStartElement(XMLDSIG_PREFIX,
                    XMLDSIG_DIGESTVALUE_ELEMENT, null, null, null));

            String text = digestValue;

            // The base64 digest passes through the canonicalizer as character data, so it is part
            // of the signed SignedInfo bytes.
            canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null,
                    new QName(xmlSignatureNamespace,
                            XMLDSIG_DIGESTVALUE_ELEMENT, XMLDSIG_PREFIX),
                    XMLDSIG_PREFIX, null, null, text, null);
            xmlString.append(XmlStreamUtils.createTextCharacters(text, null,
                    null));

            canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
                    new QName(xmlSignatureNamespace,
                            XMLDSIG_DIGESTVALUE_ELEMENT, XMLDSIG_PREFIX),
                    XMLDSIG_PREFIX, null, null, text, null);
            xmlString.append(XmlStreamUtils.createEndElement(XMLDSIG_PREFIX,
                    XMLDSIG_DIGESTVALUE_ELEMENT, null));

            return xmlString.toString();
        }
        catch (Exception ex)
        {
            // Caso de Exceptions
            logger.error(
                    "[addDigestValue] Error aplicando elemento DigestValue.", ex);
            throw new ESignFormatterException(
                    "[addDigestValue] Error aplicando elemento DigestValue.", ex);
        }
    }

    /**
     * Metodo que escribe el elemento SignatureValue vacio.
     * 
     * @throws ESignFormatterException
     */
    private void addSignatureValue() throws ESignFormatterException
    {
        // Writes SignatureValue directly to the StAX writer, empty, with Id "signatureValue-0". It
        // is not part of SignedInfo, and this class writes no content into it.
        try
        {
            String[][] atributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];

            atributes[0][XmlStreamUtils.ATTRIBUTE_PREFIX_POSITION] = "";
            atributes[0][XmlStreamUtils.ATTRIBUTE_NAME_POSITION] = XMLDSIG_ID_ATTRIBUTE_NAME;
            atributes[0][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION] = XMLDSIG_SIGNATUREVALUE_ID_PREFIX
                    .concat(XMLDSIG_ID_SEPARATOR + keyInfoId);

            this.staxManager.addStartElement(XMLDSIG_PREFIX,
                    XMLDSIG_SIGNATUREVALUE_ELEMENT, null, atributes, false,
                    false, false, false, ALGO_ID_C14N_OMIT_COMMENTS, false);

            this.staxManager.addEndElement(XMLDSIG_PREFIX,
                    XMLDSIG_SIGNATUREVALUE_ELEMENT, false, false);
        }
        catch (Exception ex)
        {
            // Caso de Exceptions
            logger.error("Error en addSignatureValue", ex);
            throw new ESignFormatterException("Error en addSignatureValue", ex);
        }
    }

    /**
     * Metodo que escribe el nodo KeyInfo generado previamente.
     * 
     * @throws ESignFormatterException
     */
    private void addKeyInfo() throws ESignFormatterException
    {
        try
        {
            // Reads the text that getKeyInfoNode stored. If the certificate or its public key was
            // null, no entry exists, the lookup returns null, and the resulting
            // NullPointerException is wrapped below.
            String xadesKeyInfo = this.objectBeans
                    .get(ID_KEYINFO + XMLDSIG_ID_SEPARATOR + keyInfoId)
                    .getContentReference();

            // Written raw like SignedInfo, so it relies on the namespace declarations on the root.
            this.staxManager.toWriter(xadesKeyInfo);
        }
        catch (Exception ex)
        {
            // Caso de Exceptions
            logger.error("Error en addKeyInfo", ex);
            throw new ESignFormatterException("Error en addKeyInfo", ex);
        }
    }

    /**
     * Metodo que impetra al generador de nodos las funciones de construccion de
     * los objetos asociados a la firma.
     * 
     * @throws ESignFormatterException
     */
    private void addObjects() throws ESignFormatterException
    {
        // Writes one Object holding the SignedProperties text, then an empty Object for each
        // non-detached data object. Detached objects get none, since their References point
        // outside the document.
        try
        {
            // Enlazo las propiedades de creacion.

            this.staxManager.addStartElement(XMLDSIG_PREFIX,
                    XMLDSIG_OBJECT_ELEMENT, null, null, false, false, false,
                    false, ALGO_ID_C14N_OMIT_COMMENTS, false);

            // The text comes from addReferences through objectBeans and is written unchanged.
            this.staxManager.toWriter(objectBeans
                    .get(ID_SIGNEDPROPERTIES).getContentReference());

            this.staxManager.addEndElement(XMLDSIG_PREFIX,
                    XMLDSIG_OBJECT_ELEMENT, false, false);

            // Los objetos desligados no se incluyen.
            for (int i = 0; i < this.signObj.getSignDataObjects().length; i++)
            {
                if (!this.signObj.getSignDataObjects()[i].isDetached())
                {
                    // The attributes are Encoding (base64), Id and MimeType, in that order.
                    String[][] atributes = new String[3][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];

                    atributes[0][XmlStreamUtils.ATTRIBUTE_PREFIX_POSITION] = "";

                    atributes[0][XmlStreamUtils.ATTRIBUTE_NAME_POSITION] = XMLDSIG_ENCODING_ATTRIBUTE_NAME;

                    atributes[0][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION] = ENCODING_BASE64;

                    atributes[1][XmlStreamUtils.ATTRIBUTE_PREFIX_POSITION] = "";

                    atributes[1][XmlStreamUtils.ATTRIBUTE_NAME_POSITION] = XMLDSIG_ID_ATTRIBUTE_NAME;

                    // Obtenemos el id a usar.
                    String objId = "";

                    // A non-null, non-empty name gets "-i" added, as in the Reference URI built
                    // by addReferences. A null or empty name gives "signerDocument-i".
                    if (this.signObj.getSignDataObject(i)
                            .getReferenceName() != null
                            && !this.signObj.getSignDataObject(i)
                                    .getReferenceName().equals(""))
                    {
                        // Si es una firma de imagenes hay que especificarlo.
                        if (this.signObj.getSignDataObject(i).getReferenceName()
                                .startsWith(ID_OBJECT_DIGITALIZED_IMAGE))
                            objId = this.signObj.getSignDataObject(i)
                                    .getReferenceName()
                                    .concat(XMLDSIG_ID_SEPARATOR)
                                    .concat(String.valueOf(i));
                        else
                            objId = this.signObj.getSignDataObject(i)
                                    .getReferenceName()
                                    .concat(XMLDSIG_ID_SEPARATOR)
                                    .concat(String.valueOf(i));
                    }
                    else
                        objId = XMLDSIG_SIGNERDOCUMENT_ID_PREFIX
                                .concat(XMLDSIG_ID_SEPARATOR)
                                .concat(String.valueOf(i));

                    // The Id must equal the objId used in addReferences so that "#objId" resolves;
                    // both build it from the same name and index.
                    atributes[1][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION] = objId;

                    atributes[2][XmlStreamUtils.ATTRIBUTE_PREFIX_POSITION] = "";

                    atributes[2][XmlStreamUtils.ATTRIBUTE_NAME_POSITION] = XMLDSIG_MIMETYPE_ATTRIBUTE_NAME;

                    // MimeType is the data object's data format, the same value that the default
                    // DataObjectFormat uses.
                    atributes[2][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION] = this.signObj.getSignDataObject(i)
                            .getDataFormat();

                    this.staxManager.addStartElement(XMLDSIG_PREFIX,
                            XMLDSIG_OBJECT_ELEMENT, null, atributes, false,
                            false, false, false, ALGO_ID_C14N_OMIT_COMMENTS,
                            false);

                    this.staxManager.addEndElement(XMLDSIG_PREFIX,
                            XMLDSIG_OBJECT_ELEMENT, false, false);
                }
            }
        }
        catch (Exception ex)
        {
            // Caso de Exceptions
            logger.error("Error en addObject", ex);
            throw new ESignFormatterException("Error en addObject", ex);
        }
    }

    /**
     * Metodo que recupera el SignedInfo canonicalizado.
     * 
     * @return Datos extraidos
     * @throws ESignFormatterException
     *             Si error.
     */
    private byte[] getSignedInfoBytes() throws ESignFormatterException
    {
        try
        {
            // Returns the canonical SignedInfo stored by getSignedInfoNode. Before
            // buildDataToBeSigned has run, the entry is missing and the call fails with
            // ESignFormatterException.
            return objectBeans.get(XMLDSIG_SIGNATURE_SIGNED_INFO_ATTRIBUTE_VALUE)
                    .getContentReference().getBytes(XmlStreamUtils.DEFAULT_ENCODING);
        }
        catch (Exception e)
        {
            logger.error("Error recuperando hash del Signed Info", e);
            throw new ESignFormatterException(
                    "Error recuperando hash del Signed Info", e);
        }
    }

    /**
     * Metodo para obtener los datos del nodo Signed info a firmar con el
     * formato xades.
     * 
     * @param privateKey
     *            Clave privada para la firma (no se utiliza)
     * @return Bytes del SignedInfo canonicalizado
     * @throws ESignFormatterException
     *             Si error.
     */
    @Override
    public byte[] getHashSignedInfo(Key privateKey)
            throws ESignFormatterException
    {
        // Despite its name, this returns the canonical SignedInfo bytes, not a digest. The key is
        // ignored, and hashing is left to the Signature engine in sign().
        return getSignedInfoBytes();
    }

    /**
     * Metodo por integrar en un futuro.
     */
    @Override
    public void addCertificateInfo() throws Exception
    {

    }

    @Override
    public void setExternalSignature(byte[] signature) throws ESignFormatterException
    {
        throw new ESignFormatterException("No implementado.");
    }

    @Override
    public void setExternalSignature(byte[] signature,
            String signatureAlgorithm, boolean timeStampRequired,
            String tsaAuthority, String signatureSubformat,
            String xadesVersion)
                    throws ESignFormatterException
    {
        try
        {
            throw new ESignFormatterException("No implementado.");
        }
        catch (Exception ex)
        {
            logger.errorWithTrace("", ex);
        }
    }

    @Override
    public void setExternalSignature(byte[] signature,
            String signatureAlgorithm, boolean timeStampRequired,
            String tsaAuthority, String timestampUser,
            String timestampPassword, byte[] timestampCertIn,
            String timestampJksPath, String timestampJksPassword)
                    throws ESignFormatterException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setExternalSignature(byte[] signature,
            String signatureAlgorithm, String subformat, boolean isBatch,
            String tsaAuthority, String timestampUser,
            String timestampPassword, byte[] timestampCertIn,
            String timestampJksPath, String timestampJksPassword,
            X509Certificate signingCertificate,
            List verifiedCerts, List verifiedCrls,
            int signatureStatus)
                    throws ESignFormatterException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setExternalSignature(byte[] signature,
            String signatureAlgorithm, boolean timeStampRequired,
            String tsaAuthority, String timestampUser,
            String timestampPassword, byte[] timestampCertIn,
            String timestampJksPath, String timestampJksPassword,
            boolean verifyTimeStamp) throws ESignFormatterException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setExternalSignature(byte[] signature,
            String signatureAlgorithm, String subformat, boolean isBatch,
            String tsaAuthority, String timestampUser,
            String timestampPassword, byte[] timestampCertIn,
            String timestampJksPath, String timestampJksPassword,
            boolean verifyTimeStamp, X509Certificate signingCertificate,
            List verifiedCerts, List verifiedCrls,
            int signatureStatus) throws ESignFormatterException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setSigningTime() throws ESignFormatterException
    {
        setSigningTime(new Date());
    }

    public void setSigningTime(Date date) throws ESignFormatterException
    {
    }

    /**
     * Metodo para obtener la firma en formato String
     * 
     * @return Documento XML como String
     */
    @Override
    public String getSignedDoc()
    {
        // Serialises the superclass signDoc DOM, not the StAX output, and decodes the result as
        // UTF-8.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        XMLUtils.outputDOM(this.signDoc, baos);

        return new String(baos.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Metodo para recuperar el array de bytes del documento firmado a partir
     * del fichero destino de la firma.
     * 
     * @return Array de bytes del archivo binario.
     */
    @Override
    public byte[] getSignedDocBytes()
    {
        byte[] content = null;
        try
        {
            // Reads back the file at the signature destination path. On any error it logs and
            // returns null.
            content = Conversions.getBytesFromFile(
                    new File(this.signObj.getSignatureDestinationPath()));
        }
        catch (Exception ex)
        {
            logger.errorWithTrace("", ex);
        }
        return content;
    }

    /**
     * Metodo para obtener el documento firmado en un OutputStream.
     */
    @Override
    public OutputStream getSignedOutputStream()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // Returns an in-memory stream that already holds the serialised DOM; the boolean is passed
        // through to XMLUtils.outputDOM.
        XMLUtils.outputDOM(this.signDoc, baos, true);

        return baos;
    }

    /**
     * Metodo para almacenar la firma en un fichero
     * 
     * @param file
     *            Fichero donde se almacenara la firma
     * @throws IOException
     * @throws FileNotFoundException
     */
    @Override
    public void getSignedDoc(File file)
            throws FileNotFoundException, IOException
    {
        FileOutputStream fos = new FileOutputStream(file);

        try
        {
            // Writes the DOM canonicalized with comments. The stream is closed even if output
            // fails.
            XMLUtils.outputDOMc14nWithComments(this.signDoc, fos);
        }
        finally
        {
            fos.close();
        }
    }

    /**
     * Metodo para recuperar el valor de la firma
     * 
     * @return Array de bytes con la firma
     */
    @Override
    public byte[] getSignatureValue() throws ESignFormatterException
    {
        // Null until sign() has run.
        return this.signatureValue;
    }

    /**
     * Metodo para aplicar los subformatos especificados al formato base.
     * 
     * @throws ESignFormatterException
     *             --> Excepcion que conserva el mensaje y el throwable
     * @throws Exception
     *             --> Excepcion que conserva el mensaje y el throwable
     */
    @Override
    public void applySubformats(String subformat, boolean timeStampRequired,
            String tsaAuthority, String timestampUser,
            String timestampPassword, List certificateChain, List crlList,
            String signatureDestination, String signatureVersion,
            boolean verifyTimeStamp, Map references, int status)
                    throws ESignFormatterException, Exception
    {
        // Variant without timestamp credentials or signing certificate: those become null, and
        // tsaRequired and forceFormat are false.
        applySubformatsInternal(subformat, timeStampRequired, tsaAuthority,
                timestampUser, timestampPassword, null, null, null, false, null,
                certificateChain, crlList, signatureDestination,
                signatureVersion, verifyTimeStamp, references, status, false);
    }

    @Override
    public void applySubformats(String subformat, boolean timeStampRequired,
            String tsaAuthority, String timestampUser,
            String timestampPassword, X509Certificate signingCertificate,
            List certificateChain, List crlList,
            String signatureDestination, String signatureVersion,
            boolean verifyTimeStamp, Map references, int status)
                    throws ESignFormatterException, Exception
    {
        // Adds the signing certificate. Timestamp credentials stay null, and tsaRequired and
        // forceFormat are false.
        applySubformatsInternal(subformat, timeStampRequired, tsaAuthority,
                timestampUser, timestampPassword, null, null, null, false,
                signingCertificate, certificateChain, crlList,
                signatureDestination, signatureVersion, verifyTimeStamp,
                references, status, false);
    }

    @Override
    public void applySubformats(String subformat, boolean timeStampRequired,
            String tsaAuthority, String timestampUser,
            String timestampPassword, byte[] timestampCertIn,
            String timestampJksPath, String timestampJksPassword,
            X509Certificate signingCertificate, List vCerts,
            List vCrls, String signatureDestination, String signatureVersion,
            boolean verifyTimeStamp, Map vRefs, int status)
                    throws ESignFormatterException, Exception
    {
        // Adds the timestamp certificate and keystore; tsaRequired and forceFormat are false.
        applySubformatsInternal(subformat, timeStampRequired, tsaAuthority,
                timestampUser, timestampPassword, timestampCertIn,
                timestampJksPath, timestampJksPassword, false,
                signingCertificate, vCerts, vCrls, signatureDestination,
                signatureVersion, verifyTimeStamp, vRefs, status, false);
    }

    @Override
    public void applySubformats(String subformat, boolean timeStampRequired,
            String tsaAuthority, String timestampUser,
            String timestampPassword, byte[] timestampCertIn,
            String timestampJksPath, String timestampJksPassword,
            boolean tsaRequired, X509Certificate signingCertificate,
            List vCerts, List vCrls,
            String signatureDestination, String signatureVersion,
            boolean verifyTimeStamp, Map vRefs, int status)
                    throws ESignFormatterException, Exception
    {
        // Passes tsaRequired through; only forceFormat defaults to false.
        applySubformatsInternal(subformat, timeStampRequired, tsaAuthority,
                timestampUser, timestampPassword, timestampCertIn,
                timestampJksPath, timestampJksPassword, tsaRequired,
                signingCertificate, vCerts, vCrls, signatureDestination,
                signatureVersion, verifyTimeStamp, vRefs, status, false);
    }

    @Override
    public void applySubformats(String subformat, boolean timeStampRequired,
            String tsaAuthority, String timestampUser,
            String timestampPassword, byte[] timestampCertIn,
            String timestampJksPath, String timestampJksPassword,
            boolean tsaRequired, X509Certificate signingCertificate,
            List vCerts, List vCrls,
            String signatureDestination, String signatureVersion,
            boolean verifyTimeStamp, Map vRefs, int status, boolean forceFormat)
                    throws ESignFormatterException, Exception
    {
        // Full variant: every argument goes through unchanged.
        applySubformatsInternal(subformat, timeStampRequired, tsaAuthority,
                timestampUser, timestampPassword, timestampCertIn,
                timestampJksPath, timestampJksPassword, tsaRequired,
                signingCertificate, vCerts, vCrls, signatureDestination,
                signatureVersion, verifyTimeStamp, vRefs, status, forceFormat);
    }

    private void applySubformatsInternal(String subformat,
            boolean timeStampRequired, String tsaAuthority,
            String timestampUser, String timestampPassword,
            byte[] timestampCertIn, String timestampJksPath,
            String timestampJksPassword, boolean tsaRequired,
            X509Certificate signingCertificate,
            List certificateChain, List crlList,
            String signatureDestination, String signatureVersion,
            boolean verifyTimeStamp, Map references, int status,
            boolean forceFormat) throws ESignFormatterException, Exception
    {
        try
        {
            // Without a toolbox nothing is applied and no error is raised.
            if (this.toolbox != null)
            {
                this.toolbox.applySubformats(subformat, timeStampRequired,
                        tsaAuthority, timestampUser, timestampPassword,
                        timestampCertIn, timestampJksPath, timestampJksPassword,
                        tsaRequired, signingCertificate, certificateChain,
                        crlList, signatureDestination, signatureVersion,
                        verifyTimeStamp, references, status, forceFormat);
            }
        }
        catch (Exception rootex)
        {
            logger.errorWithTrace(
                    "Error en la aplicacion de subformato: " + subformat,
                    rootex);

            // After a failure, the crypto property forcesignature decides. The exact string "true"
            // retries with the basic "ES" subformat; any other value, or none, rethrows the
            // original error.
            String forcesignature = PropertiesManager
                    .getProperty("crypto", "forcesignature");

            if (forcesignature != null && forcesignature.equals("true"))
            {
                logger.error(
                        "forcesignature es true. Forzamos formato XADES-BES");
                try
                {
                    // The retry turns timestamping off and uses the toolbox overload without
                    // forceFormat. If it also fails, that newer exception propagates instead of
                    // the original.
                    this.toolbox.applySubformats(
                            "ES",
                            false, tsaAuthority, timestampUser,
                            timestampPassword, timestampCertIn, timestampJksPath,
                            timestampJksPassword, tsaRequired, signingCertificate,
                            certificateChain, crlList, signatureDestination,
                            signatureVersion, verifyTimeStamp, references,
                            status);
                }
                catch (Exception ex)
                {
                    logger.errorWithTrace(
                            "Error en applySubformats basic ", ex);
                    throw ex;
                }
            }
            else
            {
                throw rootex;
            }
        }
    }

    /**
     * Metodo que devuelve un array de strings con la ruta del fichero temporal
     * asociado al objeto y el digest en base 64 de su contenido.
     */
    private String[] createObjectReference(String objectId, InputStream object, int index)
            throws ESignFormatterException
    {
        // Returns [temp-file path, base64 digest]. The path is returned, and later registered for
        // deletion, even when no file is written here.
        try
        {
            String digest = null;

            String objUri = null;

            String[] uri = new String[2];

            Base64Improved base64 = new Base64Improved();

            String tmpFilename = objectId.concat(".tmp");

            String var = null;

            try
            {
                // A failure reading the property is logged and treated as if the property were
                // unset.
                var = PropertiesManager.getProperty("crypto",
                        "configurable_tmp_path");
            }
            catch (Throwable t)
            {
                logger.errorWithTrace("", t);
            }

            String tmpPath = null;
            if (var != null && !var.equals(""))
            {
                if (logger.isDebugEnabled())
                    logger.debug(
                            "Path temporal configurable detectado : " + var);
                tmpPath = var;
            }
            else
            {
                // Fallback to the JVM's java.io.tmpdir.
                tmpPath = System.getProperty("java.io.tmpdir");
            }

            // The path is tmpPath, then the separator, then objectId plus ".tmp"; "/tmp" and
            // "abcinvoice-2" give "/tmp/abcinvoice-2.tmp".
            File tmpFile = new File(tmpPath.concat(
                    File.separator.concat(tmpFilename)));
            objUri = tmpFile.getAbsolutePath();

            // A digest already set on the data object takes precedence, and the stream is not
            // read.
            digest = this.signObj.getSignDataObject(index).getDigestDataB64();

            if (digest == null && object != null)
            {
                // Otherwise the stream and the temp path go to encodeToBase64AndDigest, and the
                // bytes it returns are base64-encoded into the digest text. With no stored digest
                // and a null stream, the digest stays null.
                byte[] digestArr = base64.encodeToBase64AndDigest(object, objUri,
                        "SHA-256");
                digest = new String(base64.encodeToBase64(digestArr));
            }

            uri[0] = objUri;
            uri[1] = digest;

            return uri;
        }
        catch (Exception ex)
        {
            // Caso de Exceptions
            logger.error("Error en createObjectReference", ex);

            throw new ESignFormatterException("Error en createObjectReference",
                    ex);
        }
    }

    /**
     * Metodo para recoger KeyInfo en Bytes.
     * 
     * @param certificate
     *            Certificado.
     * @return Bloque KeyInfo en array de bytes.
     * @throws ESignFormatterException
     *             Si ERROR.
     */
    public byte[] getKeyInfoNode(X509Certificate certificate)
            throws ESignFormatterException
    {
        // Builds KeyInfo with X509Data and RSAKeyValue both as text and, through its own
        // canonicalizer, as canonical bytes. The text is stored in objectBeans for addKeyInfo, and
        // the bytes are returned for the SHA-1 Reference digest.
        String x509CertBase64 = null;

        String modulus = "";

        String exponent = "";

        ByteArrayOutputStream raw = null;

        String text = "";

        try
        {
            Base64Improved base64 = new Base64Improved();

            if (certificate != null)
            {

                // A local canonicalizer and buffer, separate from the SignedInfo ones. Because
                // this runs inside addReferences, sharing the field would mix KeyInfo events into
                // the SignedInfo output being built.
                raw = new ByteArrayOutputStream();

                C14n canonicalizer = StaxCanonicalizerFactory
                        .getCanonicalizer(ALGO_ID_C14N_OMIT_COMMENTS, raw);
                canonicalizer.writeToBuffer = true;
                canonicalizer.c14nSubTree = true;

                // Only RSA public keys fit this cast. Any other key type fails it and surfaces as
                // ESignFormatterException.
                RSAPublicKey publicKey = (RSAPublicKey) certificate.getPublicKey();

                if (publicKey != null)
                {
                    String keyInfoName = "KeyInfo";

                    String[][] xmlns = new String[2][XmlStreamUtils.XMLNS_FIELD_SIZE];

                    // As with SignedInfo, these declarations go only to the canonical apex event
                    // and not to the text.
                    xmlns[0] = XmlStreamUtils.getXmlns(XMLDSIG_PREFIX,
                            xmlSignatureNamespace);

                    xmlns[1] = XmlStreamUtils.getXmlns(XADES_PREFIX,
                            xadesNamespace);
                    String[][] attributes = new String[1][XmlStreamUtils.ATTRIBUTE_FIELD_SIZE];

                    attributes[0][XmlStreamUtils.ATTRIBUTE_PREFIX_POSITION] = "";
                    attributes[0][XmlStreamUtils.ATTRIBUTE_NAME_POSITION] = XMLDSIG_ID_ATTRIBUTE_NAME;
                    attributes[0][XmlStreamUtils.ATTRIBUTE_NAMESPACE_POSITION] = "";
                    attributes[0][XmlStreamUtils.ATTRIBUTE_TYPE_POSITION] = "";
                    // The Id is "signingCertificate-0" while keyInfoId is "0", matching the
                    // KeyInfo Reference URI.
                    attributes[0][XmlStreamUtils.ATTRIBUTE_VALUE_POSITION] = ID_KEYINFO
                            .concat(XMLDSIG_ID_SEPARATOR).concat(keyInfoId);

                    text += XmlStreamUtils.createStartElement(XMLDSIG_PREFIX,
                            keyInfoName, null, attributes, null);

                    canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null,
                            null,
                            new QName(xmlSignatureNamespace, keyInfoName,
                                    XMLDSIG_PREFIX),
                            XMLDSIG_PREFIX, xmlns, attributes, (String) null, null);

                    // Only KeyInfo is the apex; its children are emitted as ordinary events.
                    canonicalizer.c14nSubTree = false;

                    // <X509Data>
                    String x509DataName = "X509Data";
                    text += XmlStreamUtils.createStartElement(XMLDSIG_PREFIX,
                            x509DataName, null, null, null);
                    canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null,
                            null,
                            new QName(xmlSignatureNamespace, x509DataName,
                                    XMLDSIG_PREFIX),
                            XMLDSIG_PREFIX, null, null, (String) null, null);

                    // <X509Certificate>
                    String x509CertificateName = "X509Certificate";
                    text += XmlStreamUtils.createStartElement(XMLDSIG_PREFIX,
                            x509CertificateName, null, null, null);
                    canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null,
                            null,
                            new QName(xmlSignatureNamespace, x509CertificateName,
                                    XMLDSIG_PREFIX),
                            XMLDSIG_PREFIX, null, null, (String) null, null);

                    // Text
                    byte[] certBinary = certificate.getEncoded();
                    // An empty encoding leaves the certificate text null.
                    if (certBinary != null && certBinary.length > 0)
                    {
                        x509CertBase64 = new String(base64.encodeToBase64(certBinary));
                    }

                    text += XmlStreamUtils.createTextCharacters(x509CertBase64,
                            null, null);
                    canonicalizer.accept(XMLStreamConstants.CHARACTERS, null,
                            null,
                            new QName(xmlSignatureNamespace, x509CertificateName,
                                    XMLDSIG_PREFIX),
                            XMLDSIG_PREFIX, null, null, x509CertBase64, null);

                    // </X509Certificate>
                    String x509CertificateNameClose = "X509Certificate";
                    text += XmlStreamUtils.createEndElement(XMLDSIG_PREFIX,
                            x509CertificateNameClose, null);
                    canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
                            new QName(xmlSignatureNamespace,
                                    x509CertificateNameClose, XMLDSIG_PREFIX),
                            XMLDSIG_PREFIX, null, null, (String) null, null);

                    // </X509Data>
                    String x509DataNameClose = "X509Data";
                    text += XmlStreamUtils.createEndElement(XMLDSIG_PREFIX,
                            x509DataNameClose, null);
                    canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null,
                            null,
                            new QName(xmlSignatureNamespace, x509DataNameClose,
                                    XMLDSIG_PREFIX),
                            XMLDSIG_PREFIX, null, null, (String) null, null);

                    // <KeyValue>
                    String keyValueName = "KeyValue";
                    text += XmlStreamUtils.createStartElement(XMLDSIG_PREFIX,
                            keyValueName, null, null, null);
                    canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null,
                            null,
                            new QName(xmlSignatureNamespace, keyValueName,
                                    XMLDSIG_PREFIX),
                            XMLDSIG_PREFIX, null, null, (String) null, null);

                    // <RSAKeyValue>
                    String rsaKeyValueName = "RSAKeyValue";
                    text += XmlStreamUtils.createStartElement(XMLDSIG_PREFIX,
                            rsaKeyValueName, null, null, null);
                    canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null,
                            null,
                            new QName(xmlSignatureNamespace, rsaKeyValueName,
                                    XMLDSIG_PREFIX),
                            XMLDSIG_PREFIX, null, null, (String) null, null);

                    // <Modulus>
                    String modulusName = "Modulus";
                    text += XmlStreamUtils.createStartElement(XMLDSIG_PREFIX,
                            modulusName, null, null, null);
                    canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null,
                            null,
                            new QName(xmlSignatureNamespace, modulusName,
                                    XMLDSIG_PREFIX),
                            XMLDSIG_PREFIX, null, null, (String) null, null);

                    // Modulus text
                    BigInteger bigIntModulus = publicKey.getModulus();
                    // Modulus and exponent remain empty text if the key returns null for them.
                    if (bigIntModulus != null)
                    {
                        modulus = new String(base64.encodeToBase64(bigIntModulus));
                    }

                    text += XmlStreamUtils.createTextCharacters(modulus, null,
                            null);
                    canonicalizer.accept(XMLStreamConstants.CHARACTERS, null,
                            null,
                            new QName(xmlSignatureNamespace, modulusName,
                                    XMLDSIG_PREFIX),
                            XMLDSIG_PREFIX, null, null, modulus, null);

                    // </Modulus>
                    String modulusNameClose = "Modulus";
                    text += XmlStreamUtils.createEndElement(XMLDSIG_PREFIX,
                            modulusNameClose, null);
                    canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
                            new QName(xmlSignatureNamespace, modulusNameClose,
                                    XMLDSIG_PREFIX),
                            XMLDSIG_PREFIX, null, null, (String) null, null);

                    // <Exponent>
                    String exponentName = "Exponent";
                    text += XmlStreamUtils.createStartElement(XMLDSIG_PREFIX,
                            exponentName, null, null, null);
                    canonicalizer.accept(XMLStreamConstants.START_ELEMENT, null,
                            null,
                            new QName(xmlSignatureNamespace, exponentName,
                                    XMLDSIG_PREFIX),
                            XMLDSIG_PREFIX, null, null, (String) null, null);

                    // Exponent text
                    BigInteger bigIntExp = publicKey.getPublicExponent();
                    if (bigIntExp != null)
                    {
                        exponent = new String(base64.encodeToBase64(bigIntExp));
                    }

                    text += XmlStreamUtils.createTextCharacters(exponent, null,
                            null);
                    canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null,
                            new QName(xmlSignatureNamespace, exponentName,
                                    XMLDSIG_PREFIX),
                            XMLDSIG_PREFIX, null, null, exponent, null);

                    // </Exponent>
                    String exponentNameClose = "Exponent";
                    text += XmlStreamUtils.createEndElement(XMLDSIG_PREFIX,
                            exponentNameClose, null);
                    canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null,
                            null,
                            new QName(xmlSignatureNamespace, exponentNameClose,
                                    XMLDSIG_PREFIX),
                            XMLDSIG_PREFIX, null, null, (String) null, null);

                    // </RSAKeyValue>
                    String rsaKeyValueNameClose = "RSAKeyValue";
                    text += XmlStreamUtils.createEndElement(XMLDSIG_PREFIX,
                            rsaKeyValueNameClose, null);
                    canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null,
                            null,
                            new QName(xmlSignatureNamespace, rsaKeyValueNameClose,
                                    XMLDSIG_PREFIX),
                            XMLDSIG_PREFIX, null, null, (String) null, null);

                    // </KeyValue>
                    String keyValueNameClose = "KeyValue";
                    text += XmlStreamUtils.createEndElement(XMLDSIG_PREFIX,
                            keyValueNameClose, null);
                    canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null,
                            null,
                            new QName(xmlSignatureNamespace, keyValueNameClose,
                                    XMLDSIG_PREFIX),
                            XMLDSIG_PREFIX, null, null, (String) null, null);

                    // </KeyInfo>
                    String keyInfoNameClose = "KeyInfo";
                    text += XmlStreamUtils.createEndElement(XMLDSIG_PREFIX,
                            keyInfoNameClose, null);
                    canonicalizer.accept(XMLStreamConstants.END_ELEMENT, null, null,
                            new QName(xmlSignatureNamespace, keyInfoNameClose,
                                    XMLDSIG_PREFIX),
                            XMLDSIG_PREFIX, null, null, (String) null, null);

                    // Stored only when a public key exists; addKeyInfo depends on this entry.
                    this.objectBeans.put(
                            ID_KEYINFO.concat(XMLDSIG_ID_SEPARATOR)
                                    .concat(keyInfoId),
                            new XMLDSigObjectBean(text, true));
                }
            }

            // With a null certificate, raw stays null and this line throws, which is wrapped as
            // ESignFormatterException.
            return raw.toByteArray();
        }
        catch (Exception e)
        {
            logger.error("Error en getKeyInfoNode", e);
            throw new ESignFormatterException("Error en getKeyInfoNode", e);
        }
        catch (Throwable e)
        {
            logger.error("Error en getKeyInfoNode", new Exception(e));
            throw new ESignFormatterException("Error en getKeyInfoNode",
                    new Exception(e));
        }
    }

    /**
     * Firma el SignedInfo con la clave privada y completa la firma en el
     * documento destino.
     * 
     * @param key
     *            Clave privada del firmante.
     * @throws ESignFormatterException
     *             Si error.
     */
    @Override
    public void sign(PrivateKey key) throws ESignFormatterException, ProviderException
    {
        try
        {
            // The JCA algorithm name is the same signatureDigestAlgorithm field that produced the
            // SignatureMethod element.
            Signature signer = Signature.getInstance(signatureDigestAlgorithm);
            signer.initSign(key);
            // The canonical SignedInfo is fed in whole, and the engine hashes and signs it, so
            // buildDataToBeSigned must have run first.
            signer.update(getHashSignedInfo(key));

            this.signatureValue = signer.sign();

            // Passes the value, destination path, temp-file references map and timestamp settings
            // to ESign's static setExternalSignature. The format is "XADES_FS", with copies of the
            // verified certificate and CRL lists, status 0 and false as the last flag.
            ESign.setExternalSignature(this.signObj.getSignatureDestinationPath(),
                    null, this.signatureValue, true,
                    this.signObj.getReferences(), "XADES_FS",
                    this.signObj.getSignatureSubformat(),
                    this.signObj.getXadesVersion(),
                    this.signObj.isTimeStampingRequired(),
                    this.signObj.getTSAAuthority(),
                    this.signObj.getTimestampUser(),
                    this.signObj.getTimestampPassword(),
                    this.signObj.getTimestampCertIn(),
                    this.signObj.getTimestampJksPath(),
                    this.signObj.getTimestampJksPassword(),
                    this.signObj.isVerifyTimeStamp(),
                    new ArrayList(this.signObj.getVerifiedCertificateChain()),
                    new ArrayList(this.signObj.getVerifiedCRLs()), 0, false);
        }
        catch (ESignFormatterException ex)
        {
            logger.errorWithTrace("[Sign]Error al firmar el documento Xades.",
                    ex);
            throw ex;
        }
        catch (Exception ex)
        {
            logger.errorWithTrace("[Sign]Error al firmar el documento Xades.",
                    ex);
            // Other exceptions, including the declared ProviderException since it is unchecked,
            // are logged and wrapped. ESignFormatterException is rethrown as is.
            throw new ESignFormatterException(
                    "[Sign]Error al firmar el documento Xades.", ex);
        }
    }

    public static String getXadesPrefix(XMLStreamReader reader)
    {

        String prefix = null;
        String uri = null;

        // Scans only the namespaces declared on the reader's current element, and returns the
        // prefix of the first XAdES one, or null.
        int nsc = reader.getNamespaceCount();
        for (int i = 0; i < nsc; i++)
        {
            uri = reader.getNamespaceURI(i);
            if (isValidXadesURI(uri))
            {
                prefix = reader.getNamespacePrefix(i);
                break;
            }
        }

        return prefix;
    }

    public static String getXadesPrefix(String[][] xmlns)
    {
        String prefix = null;

        // Same search over rows of prefix and URI, as built by XmlStreamUtils.getXmlns.
        for (int i = 0; i < xmlns.length; i++)
        {
            if (isValidXadesURI(xmlns[i][XmlStreamUtils.XMLNS_URI_POSITION]))
            {
                prefix = xmlns[i][XmlStreamUtils.XMLNS_PREFIX_POSITION];
                break;
            }
        }

        return prefix;
    }

    /**
     * Metodo para obtener la uri de una firma xades.
     * @param reader
     * @param prefix
     * @return Cadena con la uri de una entidad con el prefijo dado.
     */
    public static String getXadesURI(XMLStreamReader reader, String prefix)
    {
        // Resolves the prefix in the reader's current scope, so declarations on ancestor elements
        // count too.
        return reader.getNamespaceURI(prefix);
    }

    /**
     * Metodo para obtener la uri de una firma xades.
     * @param reader Stream.
     * @return Cadena con la uri Xades encontrada o null.
     */
    public static String getXadesURI(XMLStreamReader reader)
    {
        String uri = null;

        // Returns the first XAdES URI declared on the current element. uri is reset after each
        // miss, so a non-matching URI is never returned.
        int nsc = reader.getNamespaceCount();
        for (int i = 0; i < nsc; i++)
        {
            uri = reader.getNamespaceURI(i);

            if (isValidXadesURI(uri))
            {
                break;
            }
            else
            {
                uri = null;
            }
        }

        return uri;
    }

    
    public static boolean isValidXadesURI(String uri)
    {
        boolean b = false;

        // Exact string match against the accepted XAdES namespaces. A null argument throws
        // NullPointerException.
        if (uri.equals("http://uri.etsi.org/01903/v1.2.2#")
                || uri.equals("http://uri.etsi.org/01903/v1.3.2#")
                || uri.equals("http://uri.etsi.org/01903#")
                || uri.equals("http://uri.etsi.org/01903/v1.3.2#"))
            b = true;

        return b;
    }
    
    @Override
    public void free()
    {
        // After the superclass cleanup, deletes every temp file recorded in the references map.
        // Each result is logged at error level, and a failed delete does not stop the loop.
        super.free();

        // Eliminacion de las referencias temporales.
        ESign signObj = this.signObj;
        try
        {
            if (signObj.getReferences() != null)
            {
                for (Map.Entry<String, String> e : signObj.getReferences()
                        .entrySet())
                {
                    String reference = e.getKey();
                    String objName = e.getValue();
                    logger.error("Intentando eliminar referencia: "
                            + reference + " en " + objName);

                    File f = new File(objName);
                    if (f.delete())
                    {
                        logger.error("Referencia eliminada correctamente");
                    }
                    else
                    {
                        logger.error("Error al eliminar la referencia");
                    }
                }
            }
        }
        catch (Exception e2)
        {
            // Any error here, including a null signObj, is logged and swallowed, so the temp-file
            // cleanup never throws.
            logger.errorWithTrace("Error en deleteTmpRefsWhenSignError", e2);
        }
    }

    @Override
    public void setExternalSignature(byte[] signature,
            String signatureAlgorithm, String subformat, boolean isBatch,
            String tsaAuthority, String timestampUser,
            String timestampPassword, byte[] timestampCertIn,
            String timestampJksPath, String timestampJksPassword,
            boolean verifyTimeStamp, X509Certificate signingCertificate,
            List verifiedCerts, List verifiedCrls,
            int signatureStatus, boolean forceFormat) throws ESignFormatterException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] getSignatureTimeStampToken() throws ESignFormatterException
    {
        try
        {
            // Refreshes the cached token from the toolbox. On failure the error is logged and the
            // previous cached value, possibly null, is returned.
            if (this.toolbox != null)
            {
                this.signatureTimeStampToken = this.toolbox
                        .getSignatureTimeStamp();
            }
        }
        catch (Exception ex)
        {
            logger.errorWithTrace("Error al recuperar el sello de tiempo",
                    ex);
        }

        return this.signatureTimeStampToken;
    }

    @Override
    public Date getSignatureTimeStampDate() throws ESignFormatterException
    {
        try
        {
            // Same refresh-or-keep pattern for the timestamp date.
            if (this.toolbox != null)
            {
                this.signatureTimeStampDate = this.toolbox
                        .getSignatureTimeStampDate();
            }
        }
        catch (Exception ex)
        {
            logger.errorWithTrace(
                    "Error al recuperar la fecha del sello de tiempo", ex);
        }

        return this.signatureTimeStampDate;
    }
}
