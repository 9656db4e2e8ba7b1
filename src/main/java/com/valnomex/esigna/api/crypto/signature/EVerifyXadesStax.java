package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.exceptions.EVerifyStaxException;
import com.valnomex.esigna.api.crypto.exceptions.UntractableCapabilityException;
import com.valnomex.esigna.api.data.file.FileProcessor;
import com.valnomex.esigna.api.util.Base64Improved;
import com.valnomex.esigna.api.util.Base64Util;
import com.valnomex.esigna.api.util.Chrono;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.UriToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.sign.SignatureAppearanceInfo;
import com.valnomex.esigna.crypto.signature.xades.XadesToolboxStaxInt;
import com.valnomex.esigna.crypto.signature.xades.XadesToolboxStax_V122;
import com.valnomex.esigna.crypto.signature.xades.XadesToolboxStax_V132;
import com.valnomex.esigna.crypto.signature.xades.stax.CheckEnvelopingWorker;
import com.valnomex.esigna.crypto.signature.xades.stax.SignatureWorker;
import com.valnomex.esigna.crypto.signature.xades.stax.SignedInfoWorker;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxManager;
import com.valnomex.esigna.crypto.signature.xades.stax.api.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.XMLDSigUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ObjectDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ReferenceDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignatureDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignedInfoDefinition;
import com.valnomex.esigna.crypto.tsp.TSPExecutionException;
import com.valnomex.esigna.crypto.tsp.TSPVerify;
import com.valnomex.esigna.crypto.verification.xades.XadesStaxVerifier_V122;
import com.valnomex.esigna.crypto.verification.xades.XadesStaxVerifier_V132;
import com.valnomex.esigna.crypto.verification.xades.XadesVerifier;
import com.valnomex.esigna.crypto.verification.xades.definitions.QualifyingPropertiesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.CommitmentTypeIndicationDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.CompleteCertificateRefsDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.CompleteRevocationRefsDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.SignatureTimeStampDefinition;
import com.valnomex.esigna.util.DataHandlerTempFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.crypto.Cipher;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Esta clase se implementa las facilidades de verificacion de ficheros XAdES basado en StAX.
 */
public class EVerifyXadesStax extends EVerify implements FileProcessor
{

    /**
     * The extension of XML documents
     */
    public static final String EXTENSION = "esig";

    /**
     * MIME type
     */
    public static final String MIME_TYPE = "text/xml";
    public static final String MYME_TYPE_2 = "text/plain";

    /**
     * Root element of XML Documents
     */
    public static final String ROOT_ELEMENT = "Signature";
    public static final String ROOT_ELEMENT_NS = "ds:Signature";

    /**
     * XAdES prefix
     */
    public static final String XADES_PREFIX = "etsi";

    /**
     * Indica el fichero a verificar
     */
    private String documentPath = null;

    /**
     * Base for resolving relative reference URIs. It is null when built from bytes or a stream,
     * until a method taking a path sets it.
     */
    private String documentUri;

    /**
     * Indica el fichero a verificar.
     */
    private byte[] documentBytes;

    /**
     * Indica el fichero a verificar.
     */
    private InputStream documentStream;

    /**
     * Indica si es una firma Xades Detached
     * <code>true</code> if xades detached signature, else <code>false</code>.
     */
    private boolean detached = false;

    /**
     * URIs de las referencias del fichero verificado.
     * 
     */
    private String[] referenceUris;

    /**
     * Referencias resueltas durante la verificacion.
     */
    private String[] resolvedReferences;

    /**
     * Verificador Xadades principal.
     * 
     */
    private XadesVerifier[] xAdVerifiers;

    /**
     * Contiene las versiones Xades que reconocemos.
     */
    public HashMap xadesTypes;

    /**
     * Directorio para los archivos generados
     */
    protected String mDestinationPath = "";

    protected String mstrTmpPath = "";

    /**
     * Determina si se deben aplicar las transformadas.
     */
    private boolean applyTransforms = true;

    /**
     * Definiciones XMLDSIG.
     * 
     */
    private List<SignatureDefinition> signatureDefinitions;

    /**
     * Objeto Firma.
     * 
     */
    private SignatureID signatureId = null;

    /**
     * Gestor de recursos de bajo nivel.
     * 
     */
    private StaxManager staxManager;

    /**
     * Gestor de respaldo.
     * 
     */
    private EVerifyXades fallbackVerifier;

    /**
     * Identificador de uso del verificador de respaldo.
     * 
     */
    private boolean useFallback = false;

    /**
     * Indica si el fichero es una firma enveloping.
     * 
     */
    private boolean enveloping = true;

    /**
     * Lista de ficheros temporales a borrar.
     * 
     */
    private static Vector<String> tempFilesToDelete;

    /**
     * Version xades del fichero verificado.
     * 
     */
    private String xadesSchema;

    /**
     * Indice de la firma actual.
     * 
     */
    private int signatureIndex = 0;

    /**
     * Indica si forzamos el borrado de las referencias firmadas de xades en verificacion.
     * 
     */
    public static boolean forceDeleteSignedPropertiesReference = true;

    /**
     * logger
     */

    private static final LogToolbox logger = LogToolbox.createLogInstance(EVerifyXadesStax.class.getName());

    /**
     * A value configured in the "crypto" group overrides the default once per class load. The
     * field is static, so a change affects every instance.
     */
    static
    {
        // Se permite sobrescribir el valor por configuracion.
        forceDeleteSignedPropertiesReference = PropertiesManager.getPropertyOrDefault("crypto", "forcedeletesignedpropertiesreference",
                        Boolean.valueOf(forceDeleteSignedPropertiesReference));
    }

    public EVerifyXadesStax(String documentPath) throws Exception
    {

        this.documentPath = documentPath;
        documentBytes = null;
        // documentUri is the base for relative reference URIs; "/data/sig.xml" gives
        // "file:/data/sig.xml".
        documentUri = new File(documentPath).toURI().toASCIIString();
        mstrTmpPath = System.getProperty("java.io.tmpdir");

        initXadesTypes();

        // A fallback verifier is built from the same source so it can take over when the StAX path
        // cannot handle the file.
        staxManager = new StaxManager(documentPath, 0);

        // Cargamos el verificador de respaldo.
        fallbackVerifier = new EVerifyXades(documentPath);

        // tempFilesToDelete is shared by all instances and created by the first one.
        if (tempFilesToDelete == null)
        {
            tempFilesToDelete = new Vector<String>();
        }
    }

    /**
     * @deprecated lo deja de usar por el DataHandler
     * @param documentBytes
     * @throws Exception
     */
    @Deprecated
    public EVerifyXadesStax(byte[] documentBytes) throws Exception
    {
        documentPath = null;
        this.documentBytes = documentBytes;
        documentUri = null;
        mstrTmpPath = System.getProperty("java.io.tmpdir");

        initXadesTypes();

        // Verificamos si es un fichero soportado.
        staxManager = new StaxManager(documentBytes, 0);

        fallbackVerifier = new EVerifyXades(documentBytes);

        if (tempFilesToDelete == null)
        {
            tempFilesToDelete = new Vector<String>();
        }
    }

    public EVerifyXadesStax(InputStream documentStream) throws Exception
    {
        documentPath = null;
        documentBytes = null;
        this.documentStream = documentStream;
        documentUri = null;
        mstrTmpPath = System.getProperty("java.io.tmpdir");

        initXadesTypes();

        // Verificamos si es un fichero soportado.
        staxManager = new StaxManager(documentStream, 0);

        // Cargamos el fallback.
        fallbackVerifier = new EVerifyXades(documentStream);

        if (tempFilesToDelete == null)
        {
            tempFilesToDelete = new Vector<String>();
        }
    }

    /**
     * Cargar los tipos Xades que reconocemos.
     */
    private void initXadesTypes()
    {
        xadesTypes = new HashMap();
        // Lookups compare the values, not the keys. XADES_LAST is an alias of XADES132. The
        // unversioned XADES_DEFAULT namespace ends up with the 1.2.2 verifier.
        xadesTypes.put("XADES122", "http://uri.etsi.org/01903/v1.2.2#");
        xadesTypes.put("XADES132", "http://uri.etsi.org/01903/v1.3.2#");
        xadesTypes.put("XADES_DEFAULT", "http://uri.etsi.org/01903#");
        xadesTypes.put("XADES_LAST", "http://uri.etsi.org/01903/v1.3.2#");
    }

    /**
     * No se informa el OID del algoritmo de encripcion en esta implementacion.
     * 
     * @return Cadena vacia.
     */
    public String getEncryptionAlgorithmOID()
    {
        return "";
    }

    /**
     * Devuelve un string con el OID del algoritmo de generacion de huella digital usado, obtenido a partir del SignatureMethod de la firma.
     * 
     * @return String
     */
    public String getDigestAlgorithmOID()
    {

        String algorithm = null;
        if (signatureDefinitions != null)
        {
            algorithm = signatureDefinitions.get(signatureIndex).getSignedInfo().getSignatureMethod().getAlgorithm();
        }
        String oid;

        // Only the two RSA signature methods are mapped, each to the OID of its digest; any other
        // algorithm gives "".
        if (algorithm.equals("http://www.w3.org/2000/09/xmldsig#rsa-sha1"))
        {
            oid = "1.3.14.3.2.26"; // SHA1
        }
        else if (algorithm.equals("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256"))
        {
            oid = "2.16.840.1.101.3.4.2.1"; // SHA-256
        }
        else
        {
            oid = "";
        }

        return oid;

    }

    /**
     * Devuelve el tipo de Firma
     * 
     * @return String
     */
    public String getTipoFirma()
    {
        signatureFormat = "XADES";
        // isAdvancedSignature is refreshed while the result object is built; before that the
        // inherited value is used.
        if (!isAdvancedSignature)
        {
            signatureFormat = "XMLDSIG";
        }

        return signatureFormat;
    }

    /**
     * Devuelve si la firma es detached o no, es decir, si alguna referencia apunta a contenido fuera de la firma.
     * 
     * @return boolean true, si es detached y false en caso contrario.
     */
    public boolean getDettached()
    {
        return detached;
    }

    /**
     * Indica si la firma es valida. Ya se ha verificado que la firma tambien sea coherente con el documento a verificar (en el caso de detached)
     * Unicamente se ha ejecutado una de las funciones verify en esta instancia, preparando la firma para su verificacion.
     * 
     * @param documentPath
     * @return true, si la firma verifica y false en caso contrario
     */
    public boolean verificarDocumento(String documentPath) throws ESignFormatterException
    {

        // A path is taken only if it is non-empty and no byte array is loaded; otherwise the
        // earlier source is verified.
        if (documentPath != null && documentPath.length() != 0 && documentBytes == null) this.documentPath = documentPath;

        return verifyDocumentImpl();
    }

    /**
     * Indica si la firma es valida. Ya se ha verificado que la firma tambien sea coherente con el documento a verificar (en el caso de detached)
     * Unicamente se ha ejecutado una de las funciones verify en esta instancia, preparando la firma para su verificacion.
     * 
     * @param documentBytes
     * @return true, si la firma verifica y false en caso contrario
     */
    public boolean verificarDocumento(byte[] documentBytes) throws ESignFormatterException
    {

        // A null array keeps whatever source was loaded before.
        if (documentBytes != null) this.documentBytes = documentBytes;

        return verifyDocumentImpl();
    }

    /**
     * Verifies a detached signature of the given document in one call: the original bytes first,
     * then the signature, as EVerifyPKCS7 takes them.
     */
    @Override
    public boolean verificarDocumento(byte[] originalBytes, byte[] signedBytes) throws ESignFormatterException
    {
        verify(signedBytes, originalBytes);
        return verificarDocumento();
    }

    /**
     * Indica si la firma es valida. Ya se ha verificado que la firma tambien sea coherente con el documento a verificar (en el caso de detached)
     * Unicamente se ha ejecutado una de las funciones verify en esta instancia, preparando la firma para su verificacion.
     * 
     * @param path El folder donde se produce la verificacion.
     * @param documentPath
     * @return true, si la firma verifica y false en caso contrario
     */
    public boolean verificarDocumento(String path, String documentPath) throws ESignFormatterException
    {

        // The path is taken only when neither a path nor bytes were loaded before.
        if ((this.documentPath == null || this.documentPath.equals("")) && documentBytes == null) this.documentPath = documentPath;
        return verifyDocumentImpl();
    }

    /**
     * Indica si la firma es valida. Ya se ha verificado que la firma tambien sea coherente con el documento a verificar (en el caso de detached)
     * Unicamente se ha ejecutado una de las funciones verify en esta instancia, preparando la firma para su verificacion.
     * 
     * @param path El folder donde se produce la verificacion.
     * @param documentBytes
     * @return true, si la firma verifica y false en caso contrario
     */
    public boolean verificarDocumento(String path, byte[] documentBytes) throws ESignFormatterException
    {

        // path becomes the base URI for relative references. Bytes already loaded take precedence
        // over the ones passed.
        documentUri = new File(path).toURI().toASCIIString();
        if (this.documentBytes == null) this.documentBytes = documentBytes;

        return verifyDocumentImpl();
    }

    /**
     * Indica si la firma es valida. Ya se ha verificado que la firma tambien sea coherente con el documento a verificar (en el caso de detached)
     * Unicamente se ha ejecutado una de las funciones verify en esta instancia, preparando la firma para su verificacion.
     * 
     * @param documentStream fichero firmado en un stream.
     * @return true, si la firma verifica y false en caso contrario
     */
    public boolean verificarDocumento(InputStream documentStream) throws ESignFormatterException
    {

        // Punto de entrada en StAX.
        this.documentStream = documentStream;

        return verifyDocumentImpl();
    }

    /**
     * Indica si la firma es valida. Ya se ha verificado que la firma tambien sea coherente con el documento a verificar (en el caso de detached)
     * Unicamente se ha ejecutado una de las funciones verify en esta instancia, preparando la firma para su verificacion.
     * 
     * @param path El folder donde se produce la verificacion.
     * @param documentStream fichero firmado en un stream.
     * @return true, si la firma verifica y false en caso contrario
     */
    public boolean verificarDocumento(String path, InputStream documentStream) throws ESignFormatterException
    {
        // path becomes the base URI for relative references. A stream already set is kept.
        documentUri = new File(path).toURI().toASCIIString();
        // Punto de entrada en StAX.
        if (this.documentStream == null) this.documentStream = documentStream;
        return verifyDocumentImpl();
    }

    /**
     * Verifica la firma indicada.
     * 
     * @param signatureBytes
     * @param documentBytes Array con el contenido del fichero a verificar
     * @throws ESignFormatterException
     */
    public void verify(byte[] signatureBytes, byte[] documentBytes) throws ESignFormatterException
    {

        verifyBytes(signatureBytes);
    }

    /**
     * Verifica la firma indicada.
     * 
     * @param documentPath El directorio donde residen los ficheros a verificar.
     * @param signaturePath Path donde se encuentra el fichero con la firma
     * @throws ESignFormatterException
     */
    public void verify(String documentPath, String signaturePath) throws ESignFormatterException
    {

        // documentPath is only the base for relative references. An existing directory gives a URI
        // ending in '/', so references resolve inside it.
        documentUri = new File(documentPath).toURI().toASCIIString();
        verifyFile(signaturePath);
    }

    /**
     * Verifica la firma indicada.
     * 
     * @param signatureBytes Array con el contenido del fichero a verificar
     * @throws ESignFormatterException
     */
    public void verify(byte[] signatureBytes) throws ESignFormatterException
    {

        verifyBytes(signatureBytes);
    }

    /**
     * Verifica la firma previamente establecida en la instancia.
     * 
     * @throws ESignFormatterException
     */
    public void verify() throws ESignFormatterException
    {
        try
        {
            // Realizamos la verificacion de la firma.
            boolean docInt = this.verifyDocumentImpl();

            if (useFallback)
            {
                // Se usa el verificador de respaldo.
                if (fallbackVerifier.getxAdVerifiers() == null) fallbackVerifier.getXadesVersion();

                String revCAcert = String.valueOf(fallbackVerifier.checkcertstatus);
                check(revCAcert, docInt);
                this.revocationMethod = fallbackVerifier.getRevocationMethod();
                this.revocationValues = fallbackVerifier.getRevocationValues();
                signatureId = fallbackVerifier.getSignatureIDObject();

                // signatures always holds just the main signature; counter-signatures are nested
                // inside it.
                signatures = new ArrayList<SignatureID>();
                signatures.add(signatureId);
            }
            else
            {
                // Comprobamos los valores de revocacion.
                if (xAdVerifiers == null) getXadesVersion();

                int res;
                // Revocation sources in order of preference: values embedded in the signature,
                // then CRLs the base class has already verified, then the default of verifyCert().
                ArrayList<byte[]> revocationVals = getSignatureIDRevocationValues();
                if (revocationVals != null)
                    res = verifyCert(revocationVals);
                else if (super.getVerifiedCRLs() != null)
                    res = verifyCert(new ArrayList(super.getVerifiedCRLs()));
                else
                    res = verifyCert();

                String revCAcert = String.valueOf(res);
                // check merges the certificate status with integrity. The result object is built
                // afterwards so that it sees the merged state.
                check(revCAcert, docInt);

                signatureId = buildSignatureIDObject(docInt);
                signatureId.setCheckCertResult(res);

                signatures = new ArrayList<SignatureID>();
                signatures.add(signatureId);
            }

            // verified is set only when every step succeeded. applySubformatImpl and the decode
            // methods rely on it.
            this.verified = true;
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException(ex.getMessage(), ex);
        }
    }

    /**
     * Verifica la firma indicada.
     * 
     * @param signaturePath Path donde se encuentra el fichero con la firma
     * @throws ESignFormatterException
     */
    public void verify(String signaturePath) throws ESignFormatterException
    {
        verifyFile(signaturePath);
    }

    /**
     * Verifica la firma indicada.
     * 
     * @param signaturePath Path donde se encuentra el fichero con la firma
     * @param documentBytes Array con el contenido del fichero a verificar
     * @throws ESignFormatterException
     */
    public void verify(String signaturePath, byte[] documentBytes) throws ESignFormatterException
    {

        try
        {
            // Realizamos la verificacion de la firma.
            boolean docInt = this.verificarDocumento(signaturePath, documentBytes);

            if (useFallback)
            {
                // Se usa el verificador de respaldo.
                if (fallbackVerifier.getxAdVerifiers() == null) fallbackVerifier.getXadesVersion();

                String revCAcert = String.valueOf(fallbackVerifier.checkcertstatus);
                check(revCAcert, docInt);
                this.revocationMethod = fallbackVerifier.getRevocationMethod();
                this.revocationValues = fallbackVerifier.getRevocationValues();
                signatureId = fallbackVerifier.getSignatureIDObject();

                signatures = new ArrayList<SignatureID>();
                signatures.add(signatureId);
            }
            else
            {
                // Comprobamos los valores de revocacion.
                if (xAdVerifiers == null) getXadesVersion();

                int res;
                ArrayList<byte[]> revocationVals = getSignatureIDRevocationValues();
                if (revocationVals != null)
                    res = verifyCert(revocationVals);
                else if (super.getVerifiedCRLs() != null)
                    res = verifyCert(new ArrayList(super.getVerifiedCRLs()));
                else
                    res = verifyCert();

                String revCAcert = String.valueOf(res);
                check(revCAcert, docInt);
            
                signatureId = buildSignatureIDObject(docInt);
                signatureId.setCheckCertResult(res);
    
                signatures = new ArrayList<SignatureID>();
                signatures.add(signatureId);
            }
            
            this.verified = true;
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException(ex.getMessage(), ex);
        }

    }

    /**
     * Verifica la firma indicada.
     * 
     * @param signatureStream Stream con el contenido del fichero a verificar
     * @throws ESignFormatterException
     */
    public void verify(InputStream signatureStream) throws ESignFormatterException
    {

        try
        {
            // Realizamos la verificacion de la firma.
            boolean docInt = this.verificarDocumento(signatureStream);

            if (useFallback)
            {
                // Se usa el verificador de respaldo.
                if (fallbackVerifier.getxAdVerifiers() == null) fallbackVerifier.getXadesVersion();

                String revCAcert = String.valueOf(fallbackVerifier.checkcertstatus);
                check(revCAcert, docInt);
                this.revocationMethod = fallbackVerifier.getRevocationMethod();
                this.revocationValues = fallbackVerifier.getRevocationValues();
                signatureId = fallbackVerifier.getSignatureIDObject();

                signatures = new ArrayList<SignatureID>();
                signatures.add(signatureId);
            }
            else
            {
                // Comprobamos los valores de revocacion.
                if (xAdVerifiers == null) getXadesVersion();

                // Unlike the other entry points, certificate failures here are logged inside
                // validateSigner instead of aborting, and the stored checkcertstatus is what the
                // result carries.
                validateSigner(docInt);

                signatureId = buildSignatureIDObject(docInt);
                signatureId.setCheckCertResult(this.checkcertstatus);

                signatures = new ArrayList<SignatureID>();
                signatures.add(signatureId);
            }

             this.verified = true;
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException(ex.getMessage(), ex);
        }

    }

    /**
     * Verifica la firma indicada.
     * 
     * @param documentPath El directorio donde se encuentra el fichero con la firma
     * @param signatureStream Stream con el contenido del fichero a verificar
     * @throws ESignFormatterException
     */
    public void verify(String documentPath, InputStream signatureStream) throws ESignFormatterException
    {

        try
        {
            // Realizamos la verificacion de la firma.
            boolean docInt = this.verificarDocumento(documentPath, signatureStream);

            if (useFallback)
            {
                // Se usa el verificador de respaldo.
                if (fallbackVerifier.getxAdVerifiers() == null) fallbackVerifier.getXadesVersion();

                String revCAcert = String.valueOf(fallbackVerifier.checkcertstatus);
                check(revCAcert, docInt);
                this.revocationMethod = fallbackVerifier.getRevocationMethod();
                this.revocationValues = fallbackVerifier.getRevocationValues();
                signatureId = fallbackVerifier.getSignatureIDObject();

                signatures = new ArrayList<SignatureID>();
                signatures.add(signatureId);
            }
            else
            {
                // Comprobamos los valores de revocacion.
                if (xAdVerifiers == null) getXadesVersion();

                int res;
                ArrayList<byte[]> revocationVals = getSignatureIDRevocationValues();
                if (revocationVals != null)
                    res = verifyCert(revocationVals);
                else if (super.getVerifiedCRLs() != null)
                    res = verifyCert(new ArrayList(super.getVerifiedCRLs()));
                else
                    res = verifyCert();

                String revCAcert = String.valueOf(res);
                check(revCAcert, docInt);

                signatureId = buildSignatureIDObject(docInt);
                signatureId.setCheckCertResult(res);

                signatures = new ArrayList<SignatureID>();
                signatures.add(signatureId);
            }
            
             this.verified = true;
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException(ex.getMessage(), ex);
        }

    }

    /**
     * No soportado en XAdES detached.
     * 
     * @param signatureStream Stream con la firma
     * @param documentStream Stream con el documento
     * @throws ESignFormatterException
     */
    public void verify(InputStream signatureStream, InputStream documentStream) throws ESignFormatterException
    {
        throw new UnsupportedOperationException("No se usa en Xades detached.");
    }

    /**
     * No soportado en XAdES detached.
     * 
     * @param signatureBytes Array con el contenido de la firma
     * @param documentBytes Array con el contenido del fichero a verificar
     * @throws ESignFormatterException
     */
    public void verify(byte[] signatureBytes, byte[] documentBytes, String filestamp) throws ESignFormatterException
    {
        throw new UnsupportedOperationException("No se usa en Xades detached.");
    }

    /**
     * Realiza la verificacion de la firma mediante StAX; si no es posible, delega en el verificador de respaldo.
     * 
     * @return true, si la firma verifica y false en caso contrario
     */
    private boolean verifyDocumentImpl() throws ESignFormatterException
    {
        boolean ok = false;

        try
        {
            // useFallback is sticky. Once any step has switched to the fallback, every later
            // verification on this instance skips StAX and goes straight to the fallback branch.
            if (useFallback)
            {
                // Si usamos el verificador de respaldo, regeneramos el error para hacer el fallback.
                throw new UntractableCapabilityException("No se puede tratar este fichero mediante EverifyXadesStax.");
            }

            // Extraemos la informacion de la firma.
            if (documentPath != null)
            {
                staxManager = new StaxManager(documentPath, 0);
            }
            else if (documentBytes != null)
            {
                staxManager = new StaxManager(documentBytes, 0);
            }
            else if (documentStream != null)
            {
                // The stream is read whole into a byte array and parsed from memory. The stream is
                // replaced by one over the same bytes so the fallback verifier can still read it.
                byte[] streamBytes = Conversions.getBytesFromInputStream(documentStream);
                documentStream = new ByteArrayInputStream(streamBytes);
                staxManager = new StaxManager(streamBytes, 0);
            }

            // Inicializamos el reader.
            staxManager.initDocumentReader();

            // Definimos los workers a usar.
            List workers = new ArrayList();

            // Creamos el worker para obtener la informacion principal.
            Map workerProperties = buildWorkerProperties();
            String[][] namespaces = new String[1][XmlStreamUtils.XMLNS_FIELD_SIZE];
            namespaces[0][0] = "ds";
            namespaces[0][1] = "http://www.w3.org/2000/09/xmldsig#";

            SignatureWorker signatureWorker = new SignatureWorker("ds", "Signature", "FINDELAFIRMA", null, namespaces, workerProperties);
            // The base URI lets relative Reference URIs be resolved against the document's
            // location. It is null for instances built from bytes or a stream, unless a method
            // taking a path has set it.
            signatureWorker.setBaseUri(documentUri);
            workers.add(signatureWorker);

            // Navegamos.
            SignatureWorker completeSignatureWorker = (SignatureWorker) staxManager.navigate(workers);

            // Obtenemos las firmas.
            signatureDefinitions = (List) completeSignatureWorker.getWorkerData();

            // A document without any ds:Signature is handed to the fallback verifier instead of
            // failing here.
            if (signatureDefinitions.size() <= 0)
            {
                ok = false;
                verified = false;

                // Sin firmas, delegamos en el verificador de respaldo.
                throw new UntractableCapabilityException("No se puede tratar este fichero mediante EverifyXadesStax.");
            }

            // Recuperamos el certificado.
            if (signatureDefinitions.get(signatureIndex).getSignatureCertificate() != null)
            {
                this.setCert(signatureDefinitions.get(signatureIndex).getSignatureCertificate());
            }

            // Recuperamos si todo es correcto.
            ok = signatureDefinitions.get(signatureIndex).getVerificationResult();
            verified = true;
        }
        catch (UntractableCapabilityException e)
        {
            // From here on the instance stays in fallback mode. applyTransforms is copied first
            // because the fallback keeps its own setting.
            useFallback = true;
            fallbackVerifier.setApplyTransforms(applyTransforms);
            logger.debug("Se ha detectado una funcionalidad en la verificacion que no se puede aplicar con EVerifyXadesStax. Aplicamos EVerifyXades ...", e);

            // Same precedence as the StAX path. The fallback's results are copied onto this
            // instance so the shared getters answer the same way whichever verifier ran.
            if (documentPath != null)
            {
                fallbackVerifier.verify(documentPath);

                certResponse = fallbackVerifier.getCertResponse();
                verificationDateValidity = fallbackVerifier.verificationDateValidity;
                verificationResultMessage = fallbackVerifier.verificationResultMessage;
                signatureId = fallbackVerifier.getSignatureIDObject();

                signatures = new ArrayList<SignatureID>();
                signatures.add(signatureId);
            }
            else if (documentBytes != null)
            {
                fallbackVerifier.verify(documentBytes);

                certResponse = fallbackVerifier.getCertResponse();
                verificationDateValidity = fallbackVerifier.verificationDateValidity;
                verificationResultMessage = fallbackVerifier.verificationResultMessage;
                signatureId = fallbackVerifier.getSignatureIDObject();

                signatures = new ArrayList<SignatureID>();
                signatures.add(signatureId);
            }
            else if (documentStream != null)
            {
                fallbackVerifier.verify(documentStream);

                certResponse = fallbackVerifier.getCertResponse();
                verificationDateValidity = fallbackVerifier.verificationDateValidity;
                verificationResultMessage = fallbackVerifier.verificationResultMessage;
                signatureId = fallbackVerifier.getSignatureIDObject();

                signatures = new ArrayList<SignatureID>();
                signatures.add(signatureId);
            }

            // Establecemos el valor de la integridad.
            if (fallbackVerifier.getIntegridad() == 1)
            {
                ok = true;
            }
        }
        catch (EVerifyStaxException e)
        {
            // EVerifyStaxException keeps its own message, while any other failure gets a generic
            // one. The cause is kept in both.
            logger.errorWithTrace("Error en verificarDocumentoImp", e);
            throw new ESignFormatterException(e.getMessage(), e);
        }
        catch (Exception e)
        {
            logger.errorWithTrace("Error en verificarDocumentoImp", e);
            throw new ESignFormatterException("Error en verificarDocumentoImp", e);
        }
        finally
        {
            // Cerramos el reader.
            if (staxManager != null)
            {
                try
                {
                    // A failure while closing the reader replaces the result with an exception,
                    // even when verification itself succeeded.
                    staxManager.closeDocumentReader();
                }
                catch (Exception e)
                {
                    throw new ESignFormatterException("Error en verificarDocumentoImp", e);
                }
            }

        }

        return ok;
    }

    /**
     * @see EVerify#finalize()
     */
    @Override
    public void finalize()
    {
        try
        {
            super.finalize();

            // Borramos referencias temporales, si fuera el caso.
            if (deleteVerifiedReferences) deleteTempReferences();

            signatures = null;
            signatureId = null;

            staxManager = null;
            signedData = null;
            documentBytes = null;
            xAdVerifiers = null;

        }
        catch (Throwable e)
        {
            logger.errorWithTrace("", e);
        }
    }

    /**
     * Borra las referencias temporales creadas durante la verificacion.
     * 
     * 
     * @throws Exception
     */
    private void deleteTempReferences() throws Exception
    {
        File refFile = null;
        List<ReferenceDefinition> references;

        // Deletes temporary copies of non-detached referenced content for every signature, then
        // retries files queued earlier.
        try
        {
            if (signatureDefinitions != null)
            {
                for (int i = 0; i < signatureDefinitions.size(); i = i + 1)
                {
                    references = signatureDefinitions.get(i).getSignedInfo().getReferences();
                    for (int j = 0; j < references.size(); j = j + 1)
                    {
                        if (references.get(j).getReferencedURItmpPath() != null
                                        && (!references.get(j).getReferencedURItmpPath().equals("")))
                        {
                            // Files behind detached references are never deleted here.
                            if (!references.get(j).isIsDetached())
                            {
                                refFile = new File(references.get(j).getReferencedURItmpPath());
                                if (refFile.exists())
                                {
                                    // tempFilesToDelete is static. Files one instance fails to
                                    // delete are retried by the next instance that cleans up.
                                    if (!refFile.delete()) tempFilesToDelete.add(refFile.getAbsolutePath());
                                }
                            }
                        }
                    }
                }
            }

            for (int i = 0; i < tempFilesToDelete.size(); i++)
            {
                refFile = new File(tempFilesToDelete.get(i));
                if (refFile.exists())
                {
                    if (refFile.delete()) tempFilesToDelete.remove(refFile.getAbsolutePath());
                }
                else
                {
                    tempFilesToDelete.remove(refFile.getAbsolutePath());
                }
            }

        }
        catch (Exception e)
        {
            signatureDefinitions = null;
            throw e;
        }
        finally
        {
            // signatureDefinitions is cleared in every case. Getters that read it fail or return
            // defaults afterwards, so this should run only when the instance is no longer needed.
            signatureDefinitions = null;
        }
    }

    /**
     * Verifica la firma contenida en el array indicado.
     * 
     * @param signatureBytes Array con el contenido del fichero a verificar
     * @throws ESignFormatterException
     */
    private void verifyBytes(byte[] signatureBytes) throws ESignFormatterException
    {
        try
        {
            // Realizamos la verificacion de la firma.
            boolean docInt = this.verificarDocumento(signatureBytes);

            if (useFallback)
            {
                // Se usa el verificador de respaldo.

                if (fallbackVerifier.getxAdVerifiers() == null) fallbackVerifier.getXadesVersion();

                String revCAcert = String.valueOf(fallbackVerifier.checkcertstatus);
                check(revCAcert, docInt);
                this.revocationMethod = fallbackVerifier.getRevocationMethod();
                this.revocationValues = fallbackVerifier.getRevocationValues();
                signatureId = fallbackVerifier.getSignatureIDObject();

                signatures = new ArrayList<SignatureID>();
                signatures.add(signatureId);
            }
            else
            {
                // Comprobamos los valores de revocacion.
                if (xAdVerifiers == null) getXadesVersion();

                int res;
                ArrayList<byte[]> revocationVals = getSignatureIDRevocationValues();
                if (revocationVals != null)
                    res = verifyCert(revocationVals);
                else if (super.getVerifiedCRLs() != null)
                    res = verifyCert(new ArrayList(super.getVerifiedCRLs()));
                else
                    res = verifyCert();

                String revCAcert = String.valueOf(res);
                check(revCAcert, docInt);

                signatureId = buildSignatureIDObject(docInt);
                signatureId.setCheckCertResult(res);

                signatures = new ArrayList<SignatureID>();
                signatures.add(signatureId);
            }
            
             this.verified = true;
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException(ex.getMessage(), ex);
        }
    }

    /**
     * Verifica la firma contenida en el fichero indicado.
     * 
     * @param signaturePath Path donde se encuentra el fichero con la firma
     * @throws ESignFormatterException
     */
    private void verifyFile(String signaturePath) throws ESignFormatterException
    {

        try
        {

            // Realizamos la verificacion de la firma.
            boolean docInt = this.verificarDocumento(signaturePath);

            if (useFallback)
            {
                // Se usa el verificador de respaldo.
    
                if (fallbackVerifier.getxAdVerifiers() == null) fallbackVerifier.getXadesVersion();
    
                String revCAcert = String.valueOf(fallbackVerifier.checkcertstatus);
                check(revCAcert, docInt);
                this.revocationMethod = fallbackVerifier.getRevocationMethod();
                this.revocationValues = fallbackVerifier.getRevocationValues();
                signatureId = fallbackVerifier.getSignatureIDObject();
                b64SignatureImage = fallbackVerifier.getB64SignatureImage();
    
                signatures = new ArrayList<SignatureID>();
                signatures.add(signatureId);
            }
            else
            {
                // Comprobamos los valores de revocacion.
                if (xAdVerifiers == null) getXadesVersion();
    
                int res;
                ArrayList<byte[]> revocationVals = getSignatureIDRevocationValues();
                if (revocationVals != null)
                    res = verifyCert(revocationVals);
                else if (super.getVerifiedCRLs() != null)
                    res = verifyCert(new ArrayList(super.getVerifiedCRLs()));
                else
                    res = verifyCert();
    
                String revCAcert = String.valueOf(res);
                check(revCAcert, docInt);
    
                signatureId = buildSignatureIDObject(docInt);
                signatureId.setCheckCertResult(res);
    
                signatures = new ArrayList<SignatureID>();
                signatures.add(signatureId);
            }

            this.verified = true;
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException(ex.getMessage(), ex);
        }
    }

    /**
     * Verifica un sello de tiempo sobre la firma
     * 
     * @param timeStampBytes
     * @return La fecha del sello de tiempo.
     */
    @Override
    protected Date verifySignatureTimeStamp(byte[] timeStampBytes, ArrayList list)
    {
        TSPVerify tspVerify = null;
        Date timeStampDate = null;

        try
        {
            // The date is returned only when the timestamp verifies with result 1 or 2, and its
            // imprint equals the digest of the canonicalized SignatureValue, and it is strictly
            // after the signing time. Otherwise null is returned. Errors are logged and also give
            // null.
            if (timeStampBytes != null)
            {
                // TSPVerify creation
                tspVerify = new TSPVerify();
                tspVerify.setVerifyRevocationInfo(verifyRevocationInfo);
                tspVerify.setVerifyCertificateChainForRevInfo(verifyCertificateChainForRevInfo);
                tspVerify.setVerifyCertificateChain(verifyCertificateChain);
                tspVerify.setRevocationValues(list);
                tspVerify.init(timeStampBytes);

                setTimeStamp(tspVerify.getSignatureID());

                if (tspVerify.getResFinal() == 1)
                {
                    // PUEDE QUE SEA ETSI O NO ESTAR
                    String hashTimeStamped = tspVerify.getHashTimeStamped();
                    // The imprint is recomputed with the hash algorithm named by the timestamp
                    // itself, over the bytes behind getCanonicalizedSignature.
                    String hash = Conversions
                                    .bytesToBase64(CryptoUtils.digest(Conversions.base64ToBytes(this.getCanonicalizedSignature()), CryptoUtils.OIDToAlgorithm(tspVerify
                                                    .getHashAlgorithmOID())));
                    if (hashTimeStamped.equals(hash))
                    {
                        // ESTA ETSI
                        timeStampDate = tspVerify.getTimeStamp();
                        // before() is false for equal dates, so a timestamp at exactly the signing
                        // time is discarded too.
                        if (this.getSigningTime().before(timeStampDate))
                        {
                            // El Sello es Posterior a la firma.

                        }
                        else
                        {
                            // El Sello es anterior a la firma
                            timeStampDate = null;
                        }
                    }
                    else
                    {
                        // NO ESTA ETSI
                    }
                    // checktimestamprev is true after result 1 and false after result 2. It is set
                    // whether or not the imprint matched.
                    this.checktimestamprev = true;
                }
                else if (tspVerify.getResFinal() == 2)
                {
                    // PUEDE QUE SEA ETSI O NO ESTAR
                    String hashTimeStamped = tspVerify.getHashTimeStamped();
                    String hash = Conversions
                                    .bytesToBase64(CryptoUtils.digest(Conversions.base64ToBytes(this.getCanonicalizedSignature()), CryptoUtils.OIDToAlgorithm(tspVerify
                                                    .getHashAlgorithmOID())));
                    if (hashTimeStamped.equals(hash))
                    {
                        // ESTA ETSI
                        timeStampDate = tspVerify.getTimeStamp();
                        if (this.getSigningTime().before(timeStampDate))
                        {
                            // El Sello es Posterior a la firma.

                        }
                        else
                        {
                            // El Sello es anterior a la firma
                            timeStampDate = null;
                        }
                    }
                    else
                    {
                        // NO ESTA ETSI
                    }
                    this.checktimestamprev = false;
                }
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace("Error verificando el sello de tiempo.", e);
        }
        finally
        {
            tspVerify = null;
        }
        return (timeStampDate);
    }

    /**
     * Devuelve el valor de la firma digital
     * 
     * @return String
     */
    public String getSignature()
    {
        String res = "";
        try
        {
            res = signatureId.getSignature();

        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return res;
    }

    /**
     * Lee el SigntureValue.
     * 
     * @return El valor del signature value.
     */
    private String readSignatureValue()
    {
        String signatureValue = "";

        try
        {
            // Recuperamos el id de la firma.
            if (signatureDefinitions.get(signatureIndex).getSignatureValue() != null)
            {
                signatureValue = signatureDefinitions.get(signatureIndex).getSignatureValue().getValue();
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace("Error al obtener el SignatureValue", e);
            signatureValue = "";
        }

        return signatureValue;
    }

    /**
     * Devuelve la forma canonicalizada de la firma
     * <p/>
     * En este caso, devuelve el valor de firma canonicalizado en Base64
     * 
     * @return String
     */
    public String getCanonicalizedSignature()
    {
        String signatureCanonicalized = "";
        byte[] signatureCanonicalizedBytes = null;
        Base64Improved base64 = null;

        try
        {
            base64 = new Base64Improved();

            // These bytes feed the timestamp imprint check. "" is returned when they are missing
            // or the lookup fails.
            signatureCanonicalizedBytes = signatureDefinitions.get(signatureIndex).getSignatureValue().getCanonicalizedSignatureValue();
            if (signatureCanonicalizedBytes != null) signatureCanonicalized = new String(base64.encodeToBase64(signatureCanonicalizedBytes));
        }
        catch (Exception e)
        {
            logger.errorWithTrace("[getCanonicalizedSignature] Error recuperando firma canonicalizada.", e);
        }
        finally
        {
            base64 = null;
        }

        return signatureCanonicalized;
    }

    /**
     * Recupera la firma canonicalizada como array de bytes.
     * 
     * @return
     */
    protected byte[] getCanonicalizedSignatureAsByteArray()
    {
        byte[] signatureCanonicalizedBytes = null;

        try
        {
            signatureCanonicalizedBytes = signatureDefinitions.get(signatureIndex).getSignatureValue().getCanonicalizedSignatureValue();
        }
        catch (Exception e)
        {
            logger.errorWithTrace("[getCanonicalizedSignature] Error recuperando firma canonicalizada.", e);
        }
        return signatureCanonicalizedBytes;
    }

    /**
     * Recupera el elemento SignatureTimeStamp canonicalizada. Solo nos sirve para XAdEStax.
     * 
     * @return El SignatureTimeStamp canonicalizada.
     */
    @Override
    public String getCanonicalizedSignatureTimeStamp()
    {
        String canonicalizedSignatureTimeStamp = "";
        QualifyingPropertiesDefinition qualifyingProperties = null;
        SignatureTimeStampDefinition signatureTimeStamp = null;
        Base64Improved base64 = null;

        try
        {
            base64 = new Base64Improved();

            List<ObjectDefinition> objectDefinitions = signatureDefinitions.get(signatureIndex).getObjects();
            byte[] canonicalizedSignatureTimeStampBytes;

            // Only the first ds:Object carrying QualifyingProperties is used.
            if (objectDefinitions != null)
            {
                for (ObjectDefinition objectDefinition : objectDefinitions)
                {
                    if (objectDefinition.getQualifyingPropertiesDefinition() != null)
                    {
                        qualifyingProperties = objectDefinition.getQualifyingPropertiesDefinition();
                        break;
                    }
                }
            }

            // Solo se tiene en cuenta el primer sello de tiempo.
            if (qualifyingProperties != null)
            {
                // Only the first SignatureTimeStamp is read. An empty list or missing unsigned
                // properties throws, and the method returns "".
                signatureTimeStamp = qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties()
                                .getSignatureTimeStamps().get(0);
                if (signatureTimeStamp != null)
                {
                    canonicalizedSignatureTimeStampBytes = signatureTimeStamp.getCanonicalizedSignatureTimeStamp();
                    if (canonicalizedSignatureTimeStampBytes != null)
                    {
                        canonicalizedSignatureTimeStamp = new String(base64.encodeToBase64(canonicalizedSignatureTimeStampBytes));
                    }

                }
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace("[getCanonicalizedSignatureTimeStamp] Error recuperando sello de tiempo canonicalizada.", e);
        }
        finally
        {
            base64 = null;
            qualifyingProperties = null;
            signatureTimeStamp = null;
        }

        return canonicalizedSignatureTimeStamp;
    }

    @Override
    public String getCanonicalizedCompleteCertificateRefs()
    {
        String canonicalizedCompleteCertificateRefs = "";
        QualifyingPropertiesDefinition qualifyingProperties = null;
        CompleteCertificateRefsDefinition completeCertificateRefsDefinition = null;
        Base64Improved base64 = null;

        try
        {
            base64 = new Base64Improved();

            List<ObjectDefinition> objectDefinitions = signatureDefinitions.get(signatureIndex).getObjects();
            byte[] canonicalizedCompleteCertificateRefsBytes;

            if (objectDefinitions != null)
            {
                for (ObjectDefinition objectDefinition : objectDefinitions)
                {
                    if (objectDefinition.getQualifyingPropertiesDefinition() != null)
                    {
                        qualifyingProperties = objectDefinition.getQualifyingPropertiesDefinition();
                        break;
                    }
                }
            }

            if (qualifyingProperties != null)
            {
                // Missing unsigned properties throw here, and the method returns "".
                completeCertificateRefsDefinition = qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs();
                if (completeCertificateRefsDefinition != null)
                {
                    canonicalizedCompleteCertificateRefsBytes = completeCertificateRefsDefinition.getCompleteCertificateRefsCanonicalized();
                    if (canonicalizedCompleteCertificateRefsBytes != null)
                    {
                        canonicalizedCompleteCertificateRefs = new String(base64.encodeToBase64(canonicalizedCompleteCertificateRefsBytes));
                    }
                }
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace("[getCanonicalizedCompleteCertificateRefs] Error recuperando referencias canonicalizadas.", e);
        }
        finally
        {
            base64 = null;
            qualifyingProperties = null;
            completeCertificateRefsDefinition = null;
        }

        return canonicalizedCompleteCertificateRefs;
    }

    @Override
    public String getCanonicalizedCompleteRevocationRefs()
    {
        String canonicalizedCompleteRevocationRefs = "";
        QualifyingPropertiesDefinition qualifyingProperties = null;
        CompleteRevocationRefsDefinition completeRevocationRefsDefinition = null;
        Base64Improved base64 = null;

        try
        {
            base64 = new Base64Improved();

            List<ObjectDefinition> objectDefinitions = signatureDefinitions.get(signatureIndex).getObjects();
            byte[] canonicalizedCompleteRevocationRefsBytes;

            if (objectDefinitions != null)
            {
                for (ObjectDefinition objectDefinition : objectDefinitions)
                {
                    if (objectDefinition.getQualifyingPropertiesDefinition() != null)
                    {
                        qualifyingProperties = objectDefinition.getQualifyingPropertiesDefinition();
                        break;
                    }
                }
            }

            if (qualifyingProperties != null)
            {
                // Missing unsigned properties throw here, and the method returns "".
                completeRevocationRefsDefinition = qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs();
                if (completeRevocationRefsDefinition != null)
                {
                    canonicalizedCompleteRevocationRefsBytes = completeRevocationRefsDefinition.getCompleteRevocationRefsCanonicalized();
                    if (canonicalizedCompleteRevocationRefsBytes != null)
                    {
                        canonicalizedCompleteRevocationRefs = new String(base64.encodeToBase64(canonicalizedCompleteRevocationRefsBytes));
                    }
                }
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }
        finally
        {
            base64 = null;
            qualifyingProperties = null;
            completeRevocationRefsDefinition = null;
        }

        return canonicalizedCompleteRevocationRefs;
    }

    /**
     * Devuelve en Base64 la huella digital del SignedInfo canonicalizado, calculada con el algoritmo del SignatureMethod.
     * 
     * @return String
     */
    public String getDigest()
    {
        String algoritmoURIHash = null;
        byte[] DGHash;
        String digestBase64 = null;

        try
        {

            // Recuperamos los datos.
            if (useFallback)
            {
                algoritmoURIHash = fallbackVerifier.getSig().getSignedInfo().getSignatureMethodURI();

                DGHash = fallbackVerifier.getSig().getSignedInfo().getCanonicalizedOctetStream();
            }
            else
            {
                algoritmoURIHash = signatureDefinitions.get(signatureIndex).getSignedInfo().getSignatureMethod().getAlgorithm();

                DGHash = signatureDefinitions.get(signatureIndex).getSignedInfo().getSignedInfoCanonicalized();
            }

            // Generamos el resumen.
            digestBase64 = Conversions.bytesToBase64(CryptoUtils.digest(DGHash, CryptoUtils.OIDToAlgorithm(algoritmoURIHash)));
            // A trailing CRLF left by the Base64 conversion is removed so the digest is a single
            // line. On error the method returns null.
            if (digestBase64.endsWith("\r\n"))
            {
                digestBase64 = digestBase64.substring(0, digestBase64.length() - 2);
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace("Error en getDigest", e);
        }

        return digestBase64;
    }

    /**
     * Devuelve el identificador del algoritmo de firmado usado.
     * 
     * @return String
     */
    public String getSignatureAlgorithm()
    {
        String res = "";
        try
        {

            // The StAX branch reads the last signature definition, not the one at signatureIndex.
            if (useFallback)
                res = XMLDSigUtils.getSignatureMethodId(fallbackVerifier.getSig().getSignedInfo().getSignatureMethodURI());
            else
                res = XMLDSigUtils.getSignatureMethodId(signatureDefinitions.get(signatureDefinitions.size() - 1).getSignedInfo().getSignatureMethod().getAlgorithm());
        }
        catch (Exception e)
        {
            logger.errorWithTrace("Error recuperando algoritmo de firma", e);
        }

        return res;
    }

    /**
     * Extrae el SigningTime del xades para devolverlo.
     * 
     * @return El signing time o null en otro caso.
     */
    public Date getSigningTime()
    {
        Date signingTime = null;

        try
        {
            if (useFallback)
            {
                // The fallback keeps one verifier per signature it found, and the last one is
                // used.
                signingTime = fallbackVerifier.getxAdVerifiers()[fallbackVerifier.getSignatures().size() - 1].getSigningTime();
            }
            else
            {
                signingTime = xAdVerifiers[signatureIndex].getSigningTime();
            }

        }
        catch (Exception e)
        {
            logger.errorWithTrace("Error al obtener el signing time", e);
        }

        return signingTime;
    }

    /**
     * Extrae el SigAndRefsTimeStamp del xades para devolverlo.
     * 
     * @return El signAndRefsTimeStamp o null en otro caso.
     */
    public byte[] getSigAndRefsTimeStamp()
    {
        byte[] result = null;

        try
        {
            if (useFallback)
            {
                result = fallbackVerifier.getxAdVerifiers()[fallbackVerifier.getSignatures().size() - 1].getSigAndRefsTimeStamp();
            }
            else
            {
                result = xAdVerifiers[signatureIndex].getSigAndRefsTimeStamp();
            }

        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return result;
    }

    /**
     * Extrae el SignatureTimeStamp del xades para devolverlo.
     * 
     * @return El SignatureTimeStamp o null en otro caso.
     */
    public byte[] getSignatureTimestamp()
    {
        byte[] result = null;

        try
        {
            if (useFallback)
            {
                result = fallbackVerifier.getxAdVerifiers()[fallbackVerifier.getSignatures().size() - 1].getSignatureTimestamp();
            }
            else
            {
                result = xAdVerifiers[signatureIndex].getSignatureTimestamp();
            }

        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return result;
    }

    /**
     * Lee el SignatureTimestamp recuperado
     * 
     * @return El SignatureTimestamp o null en otro caso.
     */
    private byte[] readSignatureTimestamp()
    {
        byte[] result = null;

        try
        {
            result = xAdVerifiers[signatureIndex].getSignatureTimestamp();
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return result;
    }

    /**
     * Extrae todos los valores CRL/OCSP/ARL para devolverlos.
     * 
     * @return todos los valores CRL/OCSP/ARL o <code>null</code> si no son recuperables.
     */
    public ArrayList getRevocationValues()
    {
        ArrayList result = null;

        try
        {
            result = xAdVerifiers[signatureIndex].getRevocationValues();
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return result;
    }

    /**
     * Obtenemos el indicador que nos dice si es firma AdES o no.
     * 
     * @return true, si es AdES y false, en caso contrario
     */
    public boolean isAdvancedSignature()
    {
        boolean ret = false;
        try
        {
            ret = xAdVerifiers[signatureIndex].isAdvancedSignature();
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return ret;
    }

    /**
     * Obtenemos el perfil AdES LT o LTA
     * 
     * @return AdES_LT, AdES_LTA
     */
    public String getAdvancedProfile()
    {
        String adesProfile = null;
        try
        {
            adesProfile = xAdVerifiers[signatureIndex].getAdvancedProfile();
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return adesProfile;
    }

    /**
     * Obtenemos el perfil base de la firma
     * 
     * @return El perfil base de la firma.
     */
    public String getBaseProfile()
    {
        String adesBase = null;
        try
        {
            adesBase = xAdVerifiers[signatureIndex].getBaseProfile();
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return adesBase;
    }

    /**
     * Obtenemos el origen de los valores de revocacion (si los hay)
     * 
     * @return AdES Signature
     */
    public String getRevocationValuesSource()
    {
        String revValuesSource = null;
        try
        {
            if (xAdVerifiers[signatureIndex].getRevocationValues() != null)
            {
                revValuesSource = "AdES";
            }
            else
            {
                revValuesSource = null;
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return revValuesSource;
    }

    /**
     * Lee si es una firma avanzada
     * 
     * @return true, si es AdES y false, en caso contrario
     */
    private boolean readAdvancedSignature()
    {
        try
        {
            isAdvancedSignature = xAdVerifiers[signatureIndex].isAdvancedSignature();
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return isAdvancedSignature;
    }

    /**
     * Obtenemos el perfil AdES LT o LTA para mostrarlo en la user interface
     * 
     * @return AdES_LT, AdES_LTA
     */
    private String readAdvancedProfile()
    {
        try
        {
            advancedProfile = xAdVerifiers[signatureIndex].getAdvancedProfile();
        }
        catch (Exception e)
        {
            logger.errorWithTrace("Error ", e);
        }

        return advancedProfile;
    }

    /**
     * Obtenemos el perfil base de la firma
     * 
     * @return El perfil base de la firma.
     */
    private String readBaseProfile()
    {
        try
        {
            baseProfile = xAdVerifiers[signatureIndex].getBaseProfile();
        }
        catch (Exception e)
        {
            logger.errorWithTrace("Error al obtener el perfil base", e);
        }

        return baseProfile;
    }

    /**
     * Obtenemos los valores de revocacion para la Signature.
     * 
     * @return
     */
    public ArrayList getSignatureIDRevocationValues()
    {
        ArrayList revocationValues = null;

        try
        {
            // null when the verifiers are not built yet, since the exception is caught. Callers
            // then fall back to verified CRLs.
            revocationValues = xAdVerifiers[signatureIndex].getRevocationValues();
        }
        catch (Exception e)
        {
            logger.errorWithTrace("Error al obtener los valores de revocación de la firma", e);
        }

        return revocationValues;
    }

    /**
     * Indica si el formato de firma es XADES o XMLDSig
     * 
     * @return
     */
    private String readSignatureFormat()
    {

        try
        {
            signatureFormat = "XADES";
            if (xAdVerifiers == null || xAdVerifiers[signatureIndex] == null)
            {
                signatureFormat = "XMLDSIG";
            }
            else
            {
                // Indica si es AdES o no

                isAdvancedSignature = xAdVerifiers[signatureDefinitions.size() - 1].isAdvancedSignature();

                if (!isAdvancedSignature) signatureFormat = "XMLDSIG";
            }

        }
        catch (Exception e)
        {
            logger.errorWithTrace("Error recuperando formato de firma", e);
        }

        return signatureFormat;
    }

    /**
     * Descifra el valor de firma con la clave publica del firmante para obtener el resumen firmado. Si no es posible descifrarlo, devuelve el valor de
     * firma recuperado.
     * 
     * @return byte[]
     */
    public byte[] digest2()
    {
        byte[] SIGNATURE = null;
        Cipher c = null;
        byte[] d = null;
        try
        {
            Chrono.initChrono(this);
            if (useFallback)
                SIGNATURE = fallbackVerifier.getSig().getSignatureValue();
            else
                SIGNATURE = Base64Util.decode(signatureDefinitions.get(signatureIndex).getSignatureValue().getValue());

            // Decrypting with the signer's public key recovers the signed digest block of an RSA
            // signature.
            c = Cipher.getInstance("RSA/NONE/PKCS1Padding");

            if (useFallback)
                c.init(Cipher.DECRYPT_MODE, fallbackVerifier.getSig().getKeyInfo().getPublicKey());
            else
                c.init(Cipher.DECRYPT_MODE, signatureDefinitions.get(signatureIndex).getSignatureCertificate().getPublicKey());

            d = c.doFinal(SIGNATURE);

            Chrono.stopChrono("digest2");

        }
        catch (Exception ex)
        {
            logger.debug("[digest2] Error generando resumen.", ex);
            d = null;
        }
        finally
        {
            c = null;
        }
        // Any failure, such as a non-RSA key, bad padding or no certificate, returns the raw
        // signature value instead. That value is null only if reading it failed.
        return ((d != null) ? d : SIGNATURE);
    }

    protected String createDestinationFile() throws IOException
    {
        File file = null;

        if (this.mDestinationPath.equals(""))
        {
            // if there is no tmpPath is going to be the default java's tmpPath
            this.mstrTmpPath = System.getProperty("java.io.tmpdir");
        }
        else
        {
            // this will be set and be used to create directories
            this.mstrTmpPath = this.mDestinationPath;
        }

        // With a destination path set, that directory is created and its own path is returned,
        // with no file inside it. Otherwise an empty temp file "esig<random>.<ext>" is created in
        // the system temp directory, using "tmp" when the original extension is empty.
        if (!mDestinationPath.equals(""))
        {
            file = new File(mstrTmpPath);
            FileToolbox.createPathDirs(mstrTmpPath);
        }
        else
        {
            String ext = getOriginalExtension();
            if (ext.equals("")) ext = "tmp";

            file = File.createTempFile("esig", "." + ext, new File(mstrTmpPath));
        }

        return file.getAbsolutePath();
    }

    /**
     * Obtenemos el nombre original del fichero firmado.
     * 
     * @return File
     */
    public String getOriginalFileName()
    {
        String res = "";
        try
        {
            if (useFallback)
                res = fallbackVerifier.getxAdVerifiers()[fallbackVerifier.getSignatures().size() - 1].getOriginalFileName();
            else
                res = xAdVerifiers[signatureIndex].getOriginalFileName();

        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return res;
    }

    /**
     * Obtenemos la extension original del fichero firmado.
     * 
     * @return String
     */
    public String getOriginalExtension()
    {
        String res = "";

        try
        {
            if (useFallback)
                res = fallbackVerifier.getxAdVerifiers()[fallbackVerifier.getSignatures().size() - 1].getOriginalExtension();
            else
                res = xAdVerifiers[signatureIndex].getOriginalExtension();

        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        return res;
    }

    /**
     * Determina si se deben aplicar las transformaciones.
     * 
     * @param applyTransforms Verdadero si queremos aplicar las transformaciones, falso en otro caso.
     */
    public void setApplyTransforms(boolean applyTransforms)
    {
        this.applyTransforms = applyTransforms;

        // Copiamos la propiedad.
        if (fallbackVerifier != null) fallbackVerifier.setApplyTransforms(this.applyTransforms);
    }

    /**
     * Comprueba si la firma contenida en el fichero tiene ó no aplicada una transformada de tipo XSLT (xml-core:transform).
     * http://www.w3.org/TR/1999/REC-xslt-19991116
     * 
     * @return <code>true</code> si se ha detectado una transformada XSLT y <code>false</code> en otro caso.
     */
    public boolean hasXsltTransformation()
    {

        if (isEnveloped())
            detectFirstSignatureXslt();
        else
            findEnvelopingReference();

        // xsltTransform is only ever set to true and never reset, so once detected it stays for
        // the life of the instance.
        return xsltTransform;
    }

    /**
     * Busca el indice de la referencia enveloping.
     * 
     * @return El indice de la referencia enveloping.
     */
    private int findEnvelopingReference()
    {

        int result = -1;
        int iRef;
        int iRefRef;
        int k;

        String uriTmp;

        try
        {
            for (iRef = 0; iRef < signatureDefinitions.get(signatureIndex).getSignedInfo().getReferencesSize(); iRef = iRef + 1)
            {
                uriTmp = signatureDefinitions.get(signatureIndex).getSignedInfo().getReference(iRef).getUri().substring(1);
                for (iRefRef = 0; iRefRef < signatureDefinitions.get(signatureIndex).getSignedInfo().getReferencesSize(); iRefRef = iRefRef + 1)
                {
                    // A reference counts when its URI, without the leading '#', equals the Id of a
                    // reference with an empty Type, and it has transforms. Only then are its
                    // transforms checked for XSLT. Any exception, such as an empty URI, ends the
                    // search.
                    if (uriTmp.equals(signatureDefinitions.get(signatureIndex).getSignedInfo().getReference(iRefRef).getId())
                                    && signatureDefinitions.get(signatureIndex).getSignedInfo().getReference(iRefRef).getType().equals("")
                                    && signatureDefinitions.get(signatureIndex).getSignedInfo().getReference(iRef).getTransformsSize() > 0)
                    {
                        result = iRef;
                        for (k = 0; k < signatureDefinitions.get(signatureIndex).getSignedInfo().getReference(iRef).getTransformsSize(); k = k + 1)
                        {
                            if (signatureDefinitions.get(signatureIndex).getSignedInfo().getReference(iRef).getTransform(k).getAlgorithm()
                                            .equals("http://www.w3.org/TR/1999/REC-xslt-19991116"))
                            {
                                xsltTransform = true;
                            }
                        }
                    }
                }
            }

        }
        catch (Exception e)
        {
            logger.debug("[getEnvelopingReferenceIndex] Error recuperando indice.", e);
        }
        return result;
    }

    /**
     * Detecta si la primera firma lleva aplicada una transformada XSLT.
     */
    private void detectFirstSignatureXslt()
    {
        // Bloque de recuperacion.
        try
        {
            // Iteramos recorriendo todas las referencias.
            for (int i = 0; i < signatureDefinitions.get(signatureIndex).getSignedInfo().getReferencesSize(); i = i + 1)
            {
                // Si es una firma enveloped, comprobamos si tiene la transformada
                // de XSLT.
                if (signatureDefinitions.get(signatureIndex).getSignedInfo().getReference(i).getTransformsSize() > 0)
                {
                    for (int j = 0; j < signatureDefinitions.get(signatureIndex).getSignedInfo().getReference(i).getTransformsSize(); j = j + 1)
                    {
                        if (signatureDefinitions.get(signatureIndex).getSignedInfo().getReference(i).getTransform(j).getAlgorithm()
                                        .equals("http://www.w3.org/TR/1999/REC-xslt-19991116"))
                        {
                            xsltTransform = true;
                            // The break leaves only the transform loop; the remaining references
                            // are still scanned.
                            break;
                        }

                    }
                }

            }

        }
        catch (Exception e)
        {
            logger.errorWithTrace("[hasFirstSignatureXsltTransform] Error comprobando transformacion Xslt.", e);
        }
    }

    /**
     * <code>true</code> si se ha detectado una transformada XSLT y <code>false</code> en otro caso.
     */
    private boolean xsltTransform = false;

    /**
     * 
     * Recupera el contenido firmado y lo escribe en el stream indicado.
     * 
     */
    public void decodeSignedFiles(OutputStream outDecodedStream)
    {
        // Bloque de recuperacion.
        try
        {

            // Si hay transformada XSLT se obvia.
            if (isEnveloped())
            {
                // The enveloped check for XSLT runs only when transforms are applied.
                if (this.applyTransforms) detectFirstSignatureXslt();
            }
            else
            {
                findEnvelopingReference();
            }

            // Si hay transformada XSLT se obvia.
            if (xsltTransform)
                outDecodedStream.write(null);
            else
                obtainSignedFiles(outDecodedStream);
        }
        catch (Exception e)
        {
            logger.errorWithTrace("[decodeSignedFiles] Error al extraer ficheros", e);
        }

    }

    /** Obtiene las copias temporales de los ficheros firmados. */
    protected void obtainSignedFiles(OutputStream outDecodedStream)
    {
        // No hacemos nada.  Se implementa en las clases descendentes.
    }

    /**
     * Obtiene las copias temporales de los ficheros firmados.
     */
    protected byte[] obtainSignedFiles()
    {
        return null;
    }

    /***
     * Obtiene la ruta del fichero temporal con el contenido firmado.
     * 
     */
    public String decodeSignedFiles()
    {
        String result = null;
        SignatureDefinition signature = null;
        List<ReferenceDefinition> signedContentReferences = null;
        int uriIndex = -1;

        try
        {

            // Si queremos usar el fallback.
            if (useFallback)
            {
                result = fallbackVerifier.decodeSignedFiles();
            }
            else
            {
                // Verificamos el documento.
                if (!verified)
                {
                    // The document is verified on demand from the source already set, with the
                    // path tried last.
                    if (documentBytes != null)
                    {
                        verify(documentBytes);
                    }
                    else if (documentStream != null)
                    {
                        verify(documentStream);
                    }
                    else if (documentPath != null && !documentPath.equals(""))
                    {
                        verify(documentPath);
                    }
                }

                // Buscamos la primera firma que no sea contrafirma.
                for (SignatureDefinition signatureDefinition : signatureDefinitions)
                {
                    // Counter-signatures are skipped; the first non-counter signature supplies the
                    // signed content.
                    if (!signatureDefinition.isCounterSignature())
                    {
                        signature = signatureDefinition;
                        break;
                    }
                }

                // Obtenemos el ID de objeto de la firma.
                signedContentReferences = new ArrayList<ReferenceDefinition>();
                ReferenceDefinition signedContentCandidate = null;

                // Primero buscamos las referencias a DO's con manifiestos.
                if (signature != null)
                {
                    for (int i = 0; i < signature.getSignedInfo().getReferencesSize(); i = i + 1)
                    {
                        // Recuperamos la referencia.
                        signedContentCandidate = new ReferenceDefinition();
                        signedContentCandidate = signature.getSignedInfo().getReference(i);

                        // En el caso de ser detached lo recuperamos.
                        if (signedContentCandidate.isIsDetached())
                        {

                            // Metemos en la lista.
                            signedContentReferences.add(signedContentCandidate);
                        }
                        else
                        {
                            // Es interno y comprobamos si tiene manifiesto.
                            for (int j = 0; j < signature.getObjects().size(); j = j + 1)
                            {
                                // Comprobamos si tiene manifiesto.
                                if (signature.getObject(j).getId() == null) continue;

                                // Es un manifiesto + se considera el firmado.
                                if (signature.getObject(j).getId().equals(signedContentCandidate.getUri().substring(1)))
                                {
                                    // Metemos en la lista.
                                    signedContentReferences.add(signedContentCandidate);

                                }
                            }
                        }
                    }

                }

                // Buscar el signerDocument.
                for (int i = 0; i < signedContentReferences.size(); i++)
                {
                    // Internal references without a URI are skipped; detached ones are kept even
                    // without one.
                    if (signedContentReferences.get(i).getUri() == null && (!signedContentReferences.get(i).isIsDetached())) continue;

                    // A "#signerDocument" reference or a detached one wins at once; otherwise the
                    // first candidate is used. The result is the path of the temporary copy made
                    // during verification, or null.
                    if (signedContentReferences.get(i).getUri().contains("#signerDocument") || signedContentReferences.get(i).isIsDetached())
                    {
                        // Contiene la referencia al signerDocument.
                        result = signedContentReferences.get(i).getReferencedURItmpPath();
                        uriIndex = -1;
                        break;
                    }
                    else
                    {
                        // Apuntamos la primera URI encontrada.
                        if (uriIndex < 0) uriIndex = i;
                    }

                }

                // Sin signerDocument, usamos la primera URI encontrada.
                if (uriIndex >= 0)
                {
                    result = signedContentReferences.get(uriIndex).getReferencedURItmpPath();
                }

            }

        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
            result = null;
        }

        return result;
    }

    /**
     * 
     * Recupera el contenido firmado y lo copia en el fichero indicado.
     * 
     * @param fileName Nombre del fichero a generar.
     * @return El nombre del fichero generado.
     * 
     * 
     */
    public String decodeSignedFiles(String fileName)
    {
        String result;

        Chrono.initChrono(this);

        try
        {
            // Si queremos usar el fallback.
            if (useFallback)
            {
                result = fallbackVerifier.decodeSignedFiles(fileName);
            }
            else
            {
                // Verificamos el documento.
                if (!verified)
                {
                    if (documentBytes != null)
                    {
                        verify(documentBytes);
                    }
                    else if (documentStream != null)
                    {
                        verify(documentStream);
                    }
                    else if (documentPath != null && !documentPath.equals(""))
                    {
                        verify(documentPath);
                    }
                }

                result = fileName;

                if (xsltTransform && this.applyTransforms)
                {
                    // With an XSLT transform applied, ".html" is appended unless it is already
                    // there. A blank name is left as it is.
                    if (!(result.trim().equals("")))
                    {
                        if (!result.endsWith(".html")) result = result + ".html";
                    }
                    FileToolbox.copy(decodeSignedFiles(), result, FileToolbox.DEFAULT_BUFFER_SIZE);
                }
                else
                {
                    FileToolbox.copy(decodeSignedFiles(), fileName, FileToolbox.DEFAULT_BUFFER_SIZE);
                }
            }

        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
            // Errors give "" rather than null.
            result = "";
        }

        Chrono.stopChrono("decodeSignedFiles");

        return result;
    }

    /**
     * Recupera el contenido firmado como array de bytes.
     * 
     * @return El contenido del fichero firmado.
     * 
     * 
     */
    public byte[] decodeSignedFiletoBytes()
    {

        byte[] result = null;
        String filePath = null;

        try
        {

            // Si queremos usar el fallback.
            if (useFallback)
            {
                filePath = fallbackVerifier.decodeSignedFiles();
            }
            else
            {
                // Verificamos el documento.
                if (!verified)
                {
                    if (documentBytes != null)
                    {
                        verify(documentBytes);
                    }
                    else if (documentStream != null)
                    {
                        verify(documentStream);
                    }
                    else if (documentPath != null && !documentPath.equals(""))
                    {
                        verify(documentPath);
                    }
                }

                filePath = decodeSignedFiles();
            }

            // Leemos y generamos.
            result = Conversions.getBytesFromFile(new File(filePath), Conversions.DEFAULT_BUFFER_SIZE);
        }
        catch (Exception e)
        {
            logger.errorWithTrace("[decodeSignedFiletoBytes] Error recuperando archivo original firmado.", e);
        }

        return result;
    }

    /**
     * @param destinationPath The destinationPath to set.
     */
    @Override
    public void setTempFilePath(String destinationPath)
    {
        this.mDestinationPath = destinationPath;
    }

    /**
     * Indica si podemos manejar el fichero de entrada con XAdES.
     * 
     */
    private boolean detectXades()
    {

        boolean result = false;
        Map workerProperties = null;
        SignedInfoWorker signedInfoWorker = null;
        List workers = null;

        // Probes the source by parsing only the SignedInfo. The single definition stored here
        // carries just that SignedInfo and is replaced by the full parse during verification.
        try
        {
            // Construimos las propiedades.
            workerProperties = buildWorkerProperties();

            // Iniciamos el documento.
            staxManager.initDocumentReader();

            workers = new ArrayList();

            workers.add(new CheckEnvelopingWorker("ds", "Signature", "SignedInfo", null, null, workerProperties));

            String[][] namespaces = new String[1][XmlStreamUtils.XMLNS_FIELD_SIZE];
            namespaces[0][0] = "ds";
            namespaces[0][1] = "http://www.w3.org/2000/09/xmldsig#";

            // Buscamos el SignedInfo.
            signedInfoWorker = new SignedInfoWorker("ds", "Signature", "SignedInfo", null, namespaces, true, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments",
                            null, workerProperties);
            workers.add(signedInfoWorker);

            // Navegamos a la peticion.
            SignedInfoDefinition signedInfo = (SignedInfoDefinition) ((SignedInfoWorker) staxManager.navigateIsType(workers)).getWorkerData();
            signatureDefinitions = new ArrayList<SignatureDefinition>();

            SignatureDefinition signatureDefinition = new SignatureDefinition();
            signatureDefinition.setSignedInfo(signedInfo);

            signatureDefinitions.add(signatureDefinition);

            // Cerramos el documento.
            staxManager.closeDocumentReader();

            // Runs on the definitions just set, so external references are known before any
            // verification.
            loadReferenceUris();

            result = true;
        }
        catch (UntractableCapabilityException e)
        {
            // The file is still reported as not handled, since result stays false. The instance
            // switches to the fallback, and from now on isEnveloped() returns true.
            useFallback = true;
            enveloping = false;
            if (staxManager != null)
            {
                staxManager.closeReaderStream();
            }
            logger.debug("[EVerifyXades] : El archivo firmado es XAdES pero no lo tratamos.", e);
        }
        catch (Exception e)
        {
            // Cerramos el documento.
            if (staxManager != null)
            {
                staxManager.closeReaderStream();
            }
            logger.debug("[EVerifyXades] : El archivo firmado no es XAdES.", e);
            result = false;
        }
        catch (Throwable e)
        {
            // Cerramos el documento.
            if (staxManager != null)
            {
                staxManager.closeReaderStream();
            }
            logger.debug("[EVerifyXades] : El archivo firmado no es XAdES.", e);
            result = false;
        }
        return result;
    }

    public List getSignatures()
    {
        return signatures;
    }

    public String getTypeExtension()
    {
        return EXTENSION;
    }

    public String getMimeType()
    {
        return MIME_TYPE;
    }

    public int getType()
    {
        return 2;
    }

    public boolean isType() throws FileNotFoundException
    {
        boolean ret = false;
        // The format is set to XADES only when the probe succeeds. A probe that switched to the
        // fallback still returns false.
        if (detectXades())
        {
            ret = true;
            signatureFormat = "XADES";
        }

        return ret;
    }

    public boolean isType(byte[] signature)
    {
        boolean res = false;
        try
        {
            res = isType();
        }
        catch (Exception e)
        {
            res = false;
        }

        return res;
    }

    public String getFileText()
    {
        return "";
    }

    public boolean createFile(String fileName)
    {
        return false;
    }

    public String createTempFile()
    {
        return decodeSignedFiles();
    }

    public String createTempFile(String partialName)
    {
        return decodeSignedFiles();
    }

    public byte[] getData()
    {
        return null;
    }

    public void initializeData()
    {
        documentBytes = null;
        documentPath = "";
    }

    /**
     * Obtenemos el objeto SignatureID para la verificacion de la firma. Si hubiese contrafirma, también se genera
     * 
     * @param isDocrev indica si el documento ha sido revocado o no
     * @return objeto SignatureID
     */
    public SignatureID buildSignatureIDObject(boolean isDocrev)
    {
        // The map starts with the main signature, keyed by its SignatureValue Id, so direct
        // counter-signatures of it can find their parent.
        SignatureID sig = processSignatureIDObj();
        Map<String, SignatureID> counterSignatures = new HashMap<String, SignatureID>();
        counterSignatures.put(signatureDefinitions.get(signatureIndex).getSignatureValue().getId(), sig);
        
        SignatureID csig = null;
        SignatureDefinition cSignatureDefinition;
        
        List<SignatureDefinition> listSignatureCounter = listCounterSignatures();
        // Counter-signatures are read at signatureIndex + 1, + 2, ... so they must follow the main
        // signature in signatureDefinitions, and a parent must come before its children. With [S0,
        // C1 -> S0, C2 -> C1] the tree is S0 > C1 > C2 and signatureIndex ends at 2.
        for (int i = 0; i < listSignatureCounter.size(); i++)
        {
            // signatureIndex is left on the last counter-signature when the loop ends.
            // Per-signature getters called afterwards (signing time, profiles, policy, city, CA)
            // then report that counter-signature, not the main one.
            signatureIndex = signatureIndex + 1;

            // Verificamos la firma
            validateSigner(signatureDefinitions.get(signatureIndex).getVerificationResult());
            this.setCert(signatureDefinitions.get(signatureIndex).getSignatureCertificate());

            csig = processSignatureIDObj();
            cSignatureDefinition = signatureDefinitions.get(signatureIndex);

            String CounterSignatureRef = cSignatureDefinition.getCounterSignatureRef();

            // Parents are matched by the Id of their SignatureValue, which is what
            // CounterSignatureRef carries. A counter-signature whose reference matches no earlier
            // entry is attached nowhere. It is still registered below so that later
            // counter-signatures can hang from it.
            if (counterSignatures.containsKey(CounterSignatureRef))
            {
                SignatureID counterSignature = counterSignatures.get(CounterSignatureRef);
                counterSignature.getCounterSignatures().add(csig);
            }
            counterSignatures.put(signatureDefinitions.get(signatureIndex).getSignatureValue().getId(), csig);
        }

        return sig;
    }

    /**
     * Crea el objeto SignatureID de la firma
     * 
     * @return objeto SignatureID de la firma
     */
    public SignatureID processSignatureIDObj()
    {
        // Copies instance-wide state for the signature at signatureIndex. Whatever setCert, check
        // or validateSigner set must already belong to that signature.
        SignatureID sig = new SignatureID();
        this.fillUserIDObject(sig);
        
        sig.setConfianza(this.getConfianza());
        sig.setIntegridad(this.getIntegridad());
        sig.setResfinal(this.getResfinal());
        sig.setRevocado(this.getRevocado());
        sig.setValido(this.getValido());
       
        sig.setSignature(this.readSignatureValue());
        sig.setSignatureHash(getSignatureIdHash(sig.getSignature()));
        sig.setDigestAlgorithm(this.getDigestAlgorithm());
        sig.setSigningTime(this.getSigningTime());
        sig.setSignatureAlgorithm(this.getSignatureAlgorithm());
        sig.setSignatureTimestamp(this.readSignatureTimestamp());
        sig.setCommitment(this.getCommitment());
        sig.setCertValidityPeriod(this.getCertValidityPeriod());
        sig.setCanonicalizedSignature(this.getCanonicalizedSignature());
        
        sig.setRevocationValues(this.getSignatureIDRevocationValues());
        sig.setRevocationMethod(this.getRevocationMethod());
        sig.setCertResponseStatus(this.getCertResponse());
        sig.setVerificationDateValidity(this.getVerificationDateValidity());
        
        sig.setBaseProfile(this.readBaseProfile());
        sig.setSignatureFormat(this.readSignatureFormat());
        sig.setAdvancedProfile(this.readAdvancedProfile());
        sig.setIsAdvancedSignature(this.readAdvancedSignature());
        sig.setVerificationResultMessage(this.getVerificationResultMessage());
        sig.setCommitmentTypeIndications(this.getCommitmentTypeIndications());
        sig.setPolicyValidationResult(this.getPolicyValidationResult());
        
        sig.setPolicyIdentifier(this.getPolicyIdentifier());
        sig.setPolicyDescription(this.getPolicyDescription());
        sig.setPolicyQualifiers(this.getPolicyQualifiers());
        sig.setClaimedRoles(this.getClaimedRoles());
        
        sig.setB64SignatureImage(this.getB64SignatureImage());
        sig.setSignatureAppearanceInfo(this.getSignatureAppearanceInfo());

        sig.setCity(this.getCity());
        sig.setStateOrProvince(this.getStateOrProvince());
        sig.setPostalCode(this.getPostalCode());
        sig.setCountryName(this.getCountryName());
        
        return sig;
    }

    /**
     * Rellenamos los datos relativos al objeto UserID
     * 
     * @return objeto userIDObject rellenado
     */
    protected UserID fillUserIDObject(UserID userIDObject)
    {
        return super.fillUserIDObject(userIDObject);
    }

    /**
     * Indica la version de XADES de este documento.
     * 
     */
    public String getXadesVersion()
    {
        List<String> namespacesFound = null;

        String signatureNS;

        ObjectDefinition currentObject = null;
        QualifyingPropertiesDefinition currentQualifying = null;

        try
        {
            // Comprobamos si hay al menos una firma.
            if (signatureDefinitions != null && signatureDefinitions.size() > 0)
            {
                // One verifier per signature definition at the same index, so
                // xAdVerifiers[signatureIndex] always pairs with
                // signatureDefinitions.get(signatureIndex).
                xAdVerifiers = new XadesVerifier[signatureDefinitions.size()];

                // Iteramos por todas las firmas.
                for (int i = 0; i < signatureDefinitions.size(); i = i + 1)
                {
                    // Inicializamos los namespaces relevantes.
                    namespacesFound = new ArrayList<String>();

                    // Recuperamos todos los namespaces relevantes.
                    if (signatureDefinitions.get(i).getSignedInfo().getReferences() != null)
                    {
                        for (ReferenceDefinition signedReference : signatureDefinitions.get(i).getSignedInfo().getReferences())
                        {
                            // Recuperamos la definicion.
                            signatureNS = signedReference.getType();

                            // Recuperamos la URI.
                            if (signatureNS == null) continue;
                            
                            namespacesFound.add(signatureNS.substring(0, signatureNS.indexOf('#') + 1));
                        }
                    }

                    // Recuperamos los objetos.
                    if (signatureDefinitions.get(i).getObjects() != null)
                    {
                        for (ObjectDefinition signedObject : signatureDefinitions.get(i).getObjects())
                        {
                            currentObject = signedObject;

                            if (currentObject.getQualifyingPropertiesDefinition() != null)
                            {
                                currentQualifying = currentObject.getQualifyingPropertiesDefinition();

                                // Recuperamos el namespace.
                                if (currentQualifying.getNamespaces() != null)
                                {
                                    for (int j = 0; j < currentQualifying.getNamespaces().length; j = j + 1)
                                    {
                                        // Each namespace row holds the prefix at 0 and the URI at
                                        // 1, the same layout the workers receive.
                                        namespacesFound.add(currentQualifying.getNamespaces()[j][1]);
                                    }

                                }
                            }
                        }
                    }

                    // Con todos los namespaces hay que buscar la version.
                    xadesSchema = findXadesSchema(namespacesFound);

                    // Revisamos si ha habido suerte.
                    if (xadesTypes.get("XADES122").equals(xadesSchema))
                    {
                        // Version 1.2.2
                        xAdVerifiers[i] = new XadesStaxVerifier_V122(signatureDefinitions.get(i));
                    }
                    else if (xadesTypes.get("XADES132").equals(xadesSchema))
                    {
                        // Version 1.3.2
                        xAdVerifiers[i] = new XadesStaxVerifier_V132(signatureDefinitions.get(i));
                    }
                    else
                    {
                        // Por defecto se usa la version 1.2.2
                        xAdVerifiers[i] = new XadesStaxVerifier_V122(signatureDefinitions.get(i));
                    }
                }

            }

        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }

        // xadesSchema is overwritten on every pass, so only the schema of the last signature is
        // returned and used by applySubformatImpl.
        return xadesSchema;
    }

    /**
     * Mira por todos los namespaces a ver si hay XAdES y devuelve la version.
     * 
     * @param namespacesFound
     * @return El namespace de la version o null si no se implementa.
     */
    private String findXadesSchema(List<String> namespacesFound)
    {
        String result = null;
        String tmp = null;
        Map.Entry currentXadesType = null;

        String xadesTypeKey = null;
        String xadesTypeNs = null;

        // Every found namespace is compared with every known value. The break only leaves the
        // inner loop, so the last matching namespace in the list wins. Returns null when none
        // matches.
        for (int i = 0; i < namespacesFound.size(); i = i + 1)
        {
            tmp = namespacesFound.get(i);
            for (Object element : xadesTypes.entrySet())
            {
                currentXadesType = (Map.Entry) element;
                xadesTypeKey = (String) currentXadesType.getKey();
                xadesTypeNs = (String) currentXadesType.getValue();
                // XADES132 and XADES_LAST hold the same value, so HashMap iteration order does not
                // change the result.
                if (xadesTypeNs.equals(tmp))
                {
                    logger.debug("Encontrado schema XAdES " + xadesTypeKey);
                    result = xadesTypeNs;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Carga todas las URIs a las que apuntan las refrencias de la firma para su posterior uso.
     * 
     * 
     * 
     */
    private void loadReferenceUris()
    {
        List<ReferenceDefinition> references = null;
        List<String> uriList = new ArrayList<String>();

        try
        {
            references = signatureDefinitions.get(signatureIndex).getSignedInfo().getReferences();
            for (ReferenceDefinition reference : references)
            {
                String uri = reference.getUri();

                if (uri == null) continue;

                // Nos quedamos con las referencias que no apuntan a elementos internos.
                if (!uri.equals(""))
                {
                    if ((uri.charAt(0) == '#')) continue;
                }
                else
                {
                    continue;
                }

                detached = true;
                uriList.add(uri);
            }

            // Only the signature at signatureIndex is inspected. referenceUris stays null when no
            // reference is external.
            if (uriList.size() > 0)
            {
                referenceUris = new String[uriList.size()];
                for (int k = 0; k < uriList.size(); k = k + 1)
                {
                    referenceUris[k] = uriList.get(k);
                }
            }

        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
        }
    }

    /**
     * Implementacion vacia en XAdES. Solo aplicable a PDF
     */
    public String createTempFileWithDir(String tempDir, String partialName)
    {
        return "";
    }

    /**
     * Nos proporciona la lista de referencias resueltas durante la verificacion.
     * 
     * @return Array de URIs de referencia.
     */
    public String[] getResolvedReferences() throws ESignFormatterException
    {
        try
        {
            // Resolvemos las referencias si no se ha hecho antes.
            if (resolvedReferences == null)
            {
                // Without a base URI, or without external references (loaded only by the isType
                // probe), the unresolved referenceUris are returned as they are, possibly null.
                if (documentUri != null && !documentUri.equals("") && referenceUris != null)
                {
                    resolvedReferences = new String[referenceUris.length];

                    for (int i = 0; i < referenceUris.length; i = i + 1)
                    {
                        URI currentURI = new URI(referenceUris[i]);

                        // Resolvemos las subreferencias.
                        if (currentURI.isAbsolute())
                        {
                            // Absolute URIs in UriToolbox's file-system scheme are percent-decoded
                            // and turned into paths. Other absolute URIs are returned as ASCII
                            // strings.
                            if (currentURI.getScheme() != null && currentURI.getScheme().equals(UriToolbox.URI_SCHEME_FILESYSTEM))
                            {
                                // Traducimos la URI a ruta naif.
                                String firstResolvedURI = UriToolbox.translateUriToFilename(URLDecoder.decode(currentURI.toString(), "UTF-8"));

                                resolvedReferences[i] = firstResolvedURI;
                            }
                            else
                            {
                                resolvedReferences[i] = currentURI.toASCIIString();
                            }

                        }
                        else
                        {

                            // Relative URIs are resolved against documentUri and the fragment is
                            // dropped. Base "file:/data/sig.xml" with "doc.pdf#p1" gives
                            // "file:/data/doc.pdf".
                            org.apache.xml.utils.URI firstURI = new org.apache.xml.utils.URI(new org.apache.xml.utils.URI(documentUri), referenceUris[i]);
                            org.apache.xml.utils.URI firstResolvedURI = new org.apache.xml.utils.URI(firstURI);
                            firstResolvedURI.setFragment(null);

                            if (firstResolvedURI.getScheme() != null && firstResolvedURI.getScheme().equals(UriToolbox.URI_SCHEME_FILESYSTEM))
                            {
                                resolvedReferences[i] = UriToolbox.translateUriToFilename(URLDecoder.decode(firstResolvedURI.toString(), "UTF-8"));
                            }
                            else
                            {
                                resolvedReferences[i] = currentURI.toASCIIString();
                            }
                        }
                    }

                    return resolvedReferences;
                }

                return referenceUris;
            }

            return resolvedReferences;
        }
        catch (Exception e)
        {
            // Any error yields null rather than an exception.
            logger.warn("[getResolvedReferences] Error resolviendo referencias.", e);
            return null;
        }
    }

    public boolean[] getResolvedReferenceStatus()
    {
        return null;
    }

    public boolean verificarDocumento() throws ESignFormatterException
    {
        boolean docInt = false;
        try
        {
            // Only bytes or a stream are accepted here. An instance holding only a path gets an
            // exception.
            if (documentBytes != null)
                docInt = this.verificarDocumento(this.documentBytes);
            else if (documentStream != null)
                docInt = this.verifyDocumentImpl();
            else
                throw new ESignFormatterException("No se ha establecido el fichero para la verificacion");

            if (useFallback)
            {
                // Se usa el verificador de respaldo.
                if (fallbackVerifier.getxAdVerifiers() == null) fallbackVerifier.getXadesVersion();

                String revCAcert = String.valueOf(fallbackVerifier.checkcertstatus);
                check(revCAcert, docInt);
                this.revocationMethod = fallbackVerifier.getRevocationMethod();
                this.revocationValues = fallbackVerifier.getRevocationValues();
                signatureId = fallbackVerifier.getSignatureIDObject();

                signatures = new ArrayList<SignatureID>();
                signatures.add(signatureId);
            }
            else
            {
                // Comprobamos los valores de revocacion.
                if (getxAdVerifiers() == null) getXadesVersion();

                int res;
                ArrayList<byte[]> revocationVals = getSignatureIDRevocationValues();
                if (revocationVals != null)
                    res = verifyCert(revocationVals);
                else if (super.getVerifiedCRLs() != null)
                    res = verifyCert(new ArrayList(super.getVerifiedCRLs()));
                else
                    res = verifyCert();

                String revCAcert = String.valueOf(res);

                check(revCAcert, docInt);

                signatureId = buildSignatureIDObject(docInt);
                signatureId.setCheckCertResult(res);

                signatures = new ArrayList<SignatureID>();
                signatures.add(signatureId);
            }

             this.verified = true;
            
            return docInt;
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException(ex.getMessage(), ex);
        }
    }

    /**
     * Comprueba si se puede aplicar el verificador de STAX a este tipo de XML, analizando el elemento raiz.
     * 
     * @param documentBytes
     * @return Verdadero en caso de que se pueda aplicar el verificador de STAX y falso en otro caso.
     */
    public static boolean checkEnveloped(byte[] documentBytes)
    {

        // Creamos un stream de bytes.
        ByteArrayInputStream bytesInputStream = null;
        boolean detached = false;
        XMLInputFactory inputFactory;
        XMLStreamReader reader = null;

        // Returns true when the root element's local name is not "Signature". It returns false
        // when it is, when no element is found, or on any parse error. A root <ds:Signature> gives
        // false; a root <Document> gives true.
        try
        {
            // Generamos el stream.
            bytesInputStream = new ByteArrayInputStream(documentBytes);

            // Analizamos el documento.
            // Creamos la factoria.
            inputFactory = XMLInputFactory.newInstance();
            // External entities are not resolved while peeking at the root.
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

            // Creamos el reader.
            reader = inputFactory.createXMLStreamReader(bytesInputStream, "UTF-8");

            // Buscamos el primer elemento.
            while (reader.hasNext())
            {
                if (reader.next() == XMLStreamConstants.START_ELEMENT)
                {
                    // Recuperamos el nombre del elemento raiz.
                    String elementName = reader.getLocalName();
                    if (!elementName.equals(ROOT_ELEMENT)) detached = true;
                    else
                        detached = false;
                    // Only the first start element is read; the rest of the document is not
                    // parsed.
                    break;
                }
            }

            reader.close();
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
            detached = false;
        }
        finally
        {
            bytesInputStream = null;
            inputFactory = null;
            reader = null;
        }
        return detached;
    }

    /**
     * Comprueba si se puede aplicar el verificador de STAX a este tipo de XML, analizando el elemento raiz.
     * 
     * @param documentFile
     * @return Verdadero en caso de que se pueda aplicar el verificador de STAX y falso en otro caso.
     */
    public static boolean checkEnveloped(File documentFile)
    {

        // Creamos un stream de fichero.
        InputStream inputStream = null;
        boolean ret = false;
        XMLInputFactory inputFactory;
        XMLStreamReader reader = null;

        try
        {
            // Generamos el stream.
            inputStream = new FileInputStream(documentFile);

            // Analizamos el documento.
            // Creamos la factoria.
            inputFactory = XMLInputFactory.newInstance();
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

            // Creamos el reader.
            reader = inputFactory.createXMLStreamReader(inputStream, "UTF-8");
            
            // Buscamos el primer elemento.
            while (reader.hasNext())
            {
                // Same rule as the byte-array version: true only when the root's local name
                // differs from "Signature".
                if (reader.next() == XMLStreamConstants.START_ELEMENT)
                {
                    // Recuperamos el nombre del elemento raiz.
                    String elementName = reader.getLocalName();
                    if (!elementName.equals(ROOT_ELEMENT)) ret = true;
                    else
                        ret = false;
                    break;
                }
            }

            // Cerramos el stream.
            inputStream.close();

            // Cerramos el reader.
            reader.close();
        }
        catch (Exception e)
        {
            logger.errorWithTrace("", e);
            ret = false;
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    logger.errorWithTrace("", e);
                }
            }
            inputStream = null;
            inputFactory = null;
            reader = null;
        }

        return ret;

    }

    /**
     * @return <code>true</code> if enveloped signature else <code>false</code>.
     */
    @Override
    public boolean isEnveloped()
    {

        // True indica que es enveloped, pero aqui se nos indica en el
        // contructor si es enveloped VERDADERO por ser FALSO.
        if (!enveloping)
            return true;
        else
            return false;
    }

    public XadesVerifier[] getxAdVerifiers()
    {
        return xAdVerifiers;
    }

    public String getNameSigner()
    {
        String signerName = null;
        if (useFallback)
            signerName = fallbackVerifier.getNameSigner();
        else
            signerName = super.getNameSigner();

        return signerName;
    }

    public String getCA()
    {
        String ca = null;
        ClientCertificate res = null;

        if (useFallback)
        {
            ca = fallbackVerifier.getCA();
        }
        else
        {
            if (xAdVerifiers[signatureIndex].getSigningCertificate() != null)
            {
                res = new ClientCertificate(xAdVerifiers[signatureIndex].getSigningCertificate());
                ca = res.getCertificationAuthorityName();
            }
            else
            {
                ca = null;
            }
        }

        return ca;
    }

    public String getSignerOrganization()
    {
        String org = null;
        if (useFallback)
            org = fallbackVerifier.getSignerOrganization();
        else
            org = super.getSignerOrganization();

        return org;
    }

    public String getSignerDepartment()
    {
        String department = null;
        if (useFallback)
            department = fallbackVerifier.getSignerDepartment();
        else
            department = super.getSignerDepartment();

        return department;
    }

    public X509Certificate getCertificate()
    {
        X509Certificate certificate = null;
        if (useFallback)
            certificate = fallbackVerifier.getCertificate();
        else
            certificate = super.getCertificate();

        return certificate;
    }

    public Date[] getCertValidityPeriod()
    {
        // Always two entries, not-before then not-after. Both stay null when no signing
        // certificate is known.
        Date[] res = new java.util.Date[2];
        if (useFallback)
        {
            if (fallbackVerifier.getCertificate() != null)
            {
                res[0] = fallbackVerifier.getCertificate().getNotBefore();
                res[1] = fallbackVerifier.getCertificate().getNotAfter();
            }
        }
        else
        {
            if (xAdVerifiers[signatureIndex].getSigningCertificate() != null)
            {
                res[0] = xAdVerifiers[signatureIndex].getSigningCertificate().getNotBefore();
                res[1] = xAdVerifiers[signatureIndex].getSigningCertificate().getNotAfter();
            }
        }

        return res;
    }

    /**
     * Obtiene los CommitmentTypeIndications definidos en las firmas XAdES del documento.
     * 
     * @return Mapa con el identificador de cada commitment type y la lista de sus qualifiers.
     */
    public Map getCommitmentTypeIndications()
    {
        Map dataObjects = null;

        try
        {
            // Recorremos todas las firmas intentando obtener el objeto.
            for (int i = 0; i < signatureDefinitions.size(); i = i + 1)
            {
                for (ObjectDefinition objectDefinition : signatureDefinitions.get(i).getObjects())
                {
                    // Recuperamos el objeto.
                    if ((objectDefinition.getQualifyingPropertiesDefinition() != null)
                                    && (objectDefinition.getQualifyingPropertiesDefinition().getSignedProperties() != null)
                                    && (objectDefinition.getQualifyingPropertiesDefinition().getSignedProperties().getSignedDataObjectPropertiesDefinition() != null))
                    {

                        // Recuperamos todos los commitment type indications.
                        int commitmentTypeIndicationsSize = objectDefinition.getQualifyingPropertiesDefinition().getSignedProperties().getSignedDataObjectPropertiesDefinition()
                                        .getCommitmentTypeIndicationsSize();
                        // The map is recreated for each QualifyingProperties that has indications.
                        // Only the last such object across all signatures is returned, and null
                        // when none has any.
                        if (commitmentTypeIndicationsSize != 0)
                        {
                            dataObjects = new HashMap();
                            for (int j = 0; j < commitmentTypeIndicationsSize; j = j + 1)
                            {
                                // Recuperamos el commitment type.
                                CommitmentTypeIndicationDefinition commitmentTypeIndication = objectDefinition.getQualifyingPropertiesDefinition().getSignedProperties()
                                                .getSignedDataObjectPropertiesDefinition().getCommitmentTypeIndications(j);

                                // Cargamos los qualifiers.
                                List commitmentTypeQualifiers = new ArrayList();
                                for (int k = 0; k < commitmentTypeIndication.getCommitmentTypeQualifiersSize(); k = k + 1)
                                {
                                    // Qualifier bytes are turned into text with the platform
                                    // default charset.
                                    commitmentTypeQualifiers.add(new String(commitmentTypeIndication.getCommitmentTypeQualifier(k).getBytes()));
                                }

                                // Cargamos el commitment type.
                                dataObjects.put(commitmentTypeIndication.getCommitmentTypeId().getIdentifier(), commitmentTypeQualifiers);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace("Error al obtener los elementos CommitmentTypeIndications", e);
        }

        return dataObjects;
    }

    /** Llama al applySubFormats especializado de xades y devuelve el array de bytes. */
    public byte[] applySubformat(String imageName, String location, String destinationPath, String xadesVersion, Collection counterSignatureIds,
                    Collection signatureIds, int signatureIndex) throws ESignFormatterException
    {
        return applySubformatImpl(imageName, location, destinationPath, xadesVersion, null, null, null, false, null, counterSignatureIds, signatureIds, false,
                        null, signatureIndex, null);
    }

    /**
     * No soportado en esta implementacion.
     * 
     * 
     * @param imageName Nombre original della imagen sobre la que se aplican.
     * @param location localizacion del firmante.
     * @param destinationPath Path donde se va a crear el fichero con la firma.
     * @param xadesVersion hay que indicar cual es la version de XAdES que queremos aplicar.
     * @param signerCertificate Certificado del firmante.
     * @param counterSignatureIds ids de las counter signatures.
     * @param signatureIds ids de las firmas que queremos contrafirmar.
     * @param signatureIndex Indice de la firma principal.
     * @return Archivo en formato XAdES.
     * @throws ESignFormatterException .
     */
    public byte[] applySubformat(String imageName, String location, String destinationPath, String xadesVersion, X509Certificate signerCertificate,
                    Collection counterSignatureIds, Collection signatureIds, int signatureIndex) throws ESignFormatterException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * No soportado en esta implementacion.
     * 
     * @param imageName Nombre original della imagen sobre la que se aplican.
     * @param location localizacion del firmante.
     * @param destinationPath Path donde se va a crear el fichero con la firma.
     * @param xadesVersion hay que indicar cual es la version de XAdES que queremos aplicar.
     * @param filestamp fichero a sellar
     * @param tsaHost host del servidor con listener tsp
     * @param tsaPort puerto del servidor
     * @param counterSignatureIds ids de las counter signatures.
     * @param signatureIds ids de las firmas que queremos contrafirmar.
     * @param signatureIndex Indice de la firma principal.
     * @return Datos del fichero con la firma.
     * @throws ESignFormatterException
     */
    public byte[] applySubformat(String imageName, String location, String destinationPath, String xadesVersion, byte[] filestamp, String tsaHost, String tsaPort,
                    Collection counterSignatureIds, Collection signatureIds, int signatureIndex) throws ESignFormatterException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Llama al applySubformatImpl especializado de xades con los parametros que corresponden.
     * 
     * @param imageName Nombre original della imagen sobre la que se aplican.
     * @param location localizacion del firmante.
     * @param destinationPath Path donde se va a crear el fichero con la firma.
     * @param xadesVersion hay que indicar cual es la version de XAdES que queremos aplicar.
     * @param filestamp fichero a sellar
     * @param tsaHost host del servidor con listener tsp
     * @param tsaPort puerto del servidor
     * @param signerCertificate Certificado del firmante.
     * @param counterSignatureIds ids de las counter signatures.
     * @param signatureIds ids de las firmas que queremos contrafirmar.
     * @param signatureIndex Indice de la firma principal.
     * @return Datos del fichero con la firma.
     * @throws ESignFormatterException
     */
    public byte[] applySubformat(String imageName, String location, String destinationPath, String xadesVersion, byte[] filestamp, String tsaHost, String tsaPort,
                    X509Certificate signerCertificate, Collection counterSignatureIds, Collection signatureIds, int signatureIndex) throws ESignFormatterException
    {
        return applySubformatImpl(imageName, location, destinationPath, xadesVersion, filestamp, tsaHost, tsaPort, false, signerCertificate, counterSignatureIds,
                        signatureIds, false, null, signatureIndex, null);
    }

    /**
     * Llama al <code>applySubformatImpl</code> especializado de xades con los parametros que corresponden.
     * 
     * @param imageName Nombre original de la imagen sobre la que se aplican.
     * @param location localizacion del firmante.
     * @param destinationPath Path donde se va a crear el fichero con la firma.
     * @param xadesVersion hay que indicar cual es la version de XAdES que queremos aplicar.
     * @param filestamp fichero a sellar
     * @param tsaHost host del servidor con listener tsp
     * @param tsaPort puerto del servidor
     * @param counterSigning Indica si se trata de una contrafirma.
     * @param signerCertificate Certificado del firmante.
     * @param counterSignatureIds ids de las counter signatures.
     * @param signatureIds ids de las firmas que queremos contrafirmar.
     * @param signatureIndex Indice de la firma principal.
     * @param tmpPath Ruta del fichero de salida; si es <code>null</code> se usa un fichero temporal.
     * @return Datos del fichero con la firma.
     * @throws ESignFormatterException Cualquier error relacionado.
     */
    public byte[] applySubformat(String imageName, String location, String destinationPath, String xadesVersion, byte[] filestamp, String tsaHost, String tsaPort,
                    boolean counterSigning, X509Certificate signerCertificate, Collection counterSignatureIds, Collection signatureIds, int signatureIndex,
                    String tmpPath) throws ESignFormatterException
    {
        return applySubformatImpl(imageName, location, destinationPath, xadesVersion, filestamp, tsaHost, tsaPort, counterSigning, signerCertificate, counterSignatureIds,
                        signatureIds, false, null, signatureIndex, tmpPath);
    }

    /**
     * Aplicamos subformato a la firma de un documento.
     * 
     * @param imageName Nombre original da imaxe sobre a que aplicase.
     * @param location Localizacion do sinante.
     * @param destinationPath Path para crear o archivo coa firma.
     * @param xadesVersion versión de Xades a usar
     * @param filestamp Ficheiro ao que se lle sella o tempo.
     * @param tsaHost Host do servidor co listener TSP.
     * @param tsaPort Porto do servidor.
     * @param counterSigning Indica se se trata dun contrafirma.
     * @param signerCertificate Certificado do sinante.
     * @param counterSignatureIds Ids das counter signatures.
     * @param signatureIds ID dos sinantes previos do documento que se trata
     * @param addSignerDocument true se se quere engadir o seu documento na contrafirma, false no outro caso.
     * @param contentIds ids dos contidos que queremos contrafirmar (objetos, documentos manifestos e de referencia)
     * @param signatureIndex indice na xestion da firma en cuestin.
     * @param tmpPath ruta do ficheiro de saida; se e null usase un ficheiro temporal.
     * @return Archivo <code>byte[]</code> coa firma.
     * @throws ESignFormatterException Cando hai algún problema coa aplicación do subformato.
     */
    protected byte[] applySubformatImpl(String imageName, String location, String destinationPath, String xadesVersion, byte[] filestamp, String tsaHost, String tsaPort,
                    boolean counterSigning, X509Certificate signerCertificate, Collection counterSignatureIds, Collection signatureIds, boolean addSignerDocument,
                    Map contentIds, int signatureIndex, String tmpPath) throws ESignFormatterException
    {

        byte[] result = null;
        XadesToolboxStaxInt stax = null;
        File tmpFile = null;

        try
        {

            // The instance must be verified first. xadesSchema and the signature value used below
            // come from that verification.
            if (!this.verified) throw new ESignFormatterException("[applySubformatImpl] El fichero no ha sido verificado");

            // Especializamos el verificador.
            if (xadesSchema != null && xadesSchema.equals(xadesTypes.get("XADES122")))
            {
                // Es un XAdES 1.2.2.
                if (documentPath != null && (!documentPath.equals("")))
                {
                    stax = new XadesToolboxStax_V122(documentPath);
                }
                else if (documentBytes != null)
                {
                    stax = new XadesToolboxStax_V122(documentBytes);
                }
                else if (documentStream != null)
                {
                    stax = new XadesToolboxStax_V122(documentStream);
                }
            }
            else if (xadesTypes.get("XADES132").equals(xadesSchema))
            {
                // Es un XAdES 1.3.2.
                if (documentPath != null && (!documentPath.equals("")))
                {
                    stax = new XadesToolboxStax_V132(documentPath);
                }
                else if (documentBytes != null)
                {
                    stax = new XadesToolboxStax_V132(documentBytes);
                }
                else if (documentStream != null)
                {
                    stax = new XadesToolboxStax_V132(documentStream);
                }
            }
            else
            {
                // Se cae en XAdES 1.2.2.
                if (documentPath != null && (!documentPath.equals("")))
                {
                    stax = new XadesToolboxStax_V122(documentPath);
                }
                else if (documentBytes != null)
                {
                    stax = new XadesToolboxStax_V122(documentBytes);
                }
                else if (documentStream != null)
                {
                    stax = new XadesToolboxStax_V122(documentStream);
                }
            }

            // La parte de las referencias tiene problemas con las listas fijas
            // de arrays.
            if (!(counterSignatureIds instanceof List))
            {
                counterSignatureIds = new ArrayList(counterSignatureIds);
            }
            if (!(signatureIds instanceof List))
            {
                signatureIds = new ArrayList(signatureIds);
            }

            // Revisamos si se ha especificado un directorio de salida.
            if (tmpPath == null)
            {
                // Creamos el fichero.
                tmpPath = getDestinationPath();

                tmpFile = new File(tmpPath);

            }

            // Lo establecemos en el aplicador de formatos.
            stax.setDestinationPath(tmpPath);

            stax.applySubformats(imageName, true, location, destinationPath, xadesVersion, filestamp, tsaHost, tsaPort, counterSigning, signerCertificate,
                            (List) counterSignatureIds, (List) signatureIds, null, this.getSignature(), addSignerDocument, contentIds, signatureIndex);

            // Recuperamos la referencia al fichero.
            if (tmpFile != null && tmpFile.exists())
            {
                // Recuperamos el contenido.
                result = Conversions.getBytesFromFile(tmpFile);

                // Borramos el fichero temporal.
                boolean fileDeleted;
                if (!(fileDeleted = tmpFile.delete())) logger.warn("[applySubformatImpl] No ha sido posible borrar el fichero temporal.");
            }

        }
        catch (TSPExecutionException te)
        {
            // Permitimos que el procesador superior controle el error de sellado.
            throw new ESignFormatterException("Error, no se ha podido aplicar el sellado de tiempo.", te.getCode(), te);
        }
        catch (Throwable th)
        {
            throw new ESignFormatterException("[applySubformatImpl] Error aplicando subformato", th);
        }
        finally
        {
            stax = null;
            tmpFile = null;
        }

        return result;
    }

    /**
     * Compatible con pdf. Implementacion dummy para no violar la interfaz.
     */
    public byte[] getSignedInfoCanonicalizated()
    {
        // Intencionadamente vacio.
        return null;
    }

    /**
     * Hace la verificacion parcial de la firma, es decir, hace todo menos verificar los certificados.
     * 
     * @param documentPath El documento firmado al que se le va a aplicar.
     * @throws ESignFormatterException
     */
    public void partialVerify(String documentPath) throws ESignFormatterException
    {
        try
        {
            // Realizamos la verificacion de la firma.
            this.verificarDocumento(documentPath);

            if (useFallback)
            {
                // Se usa el verificador de respaldo.
                if (fallbackVerifier.getxAdVerifiers() == null) fallbackVerifier.getXadesVersion();

                this.revocationMethod = fallbackVerifier.getRevocationMethod();
                this.revocationValues = fallbackVerifier.getRevocationValues();
                signatureId = fallbackVerifier.getSignatureIDObject();

                signatures = new ArrayList<SignatureID>();
                signatures.add(signatureId);
            }
            else
            {
                // Cargamos los verificadores XAdES.
                if (getxAdVerifiers() == null) getXadesVersion();

                signatureId = buildSignatureIDObject(false);

                signatures = new ArrayList<SignatureID>();
                signatures.add(signatureId);
            }
            
             this.verified = true;
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException(ex.getMessage(), ex);
        }
    }

    /**
     * Hace la verificacion parcial de la firma, es decir, hace todo menos verificar los certificados.
     * 
     * @param documentBytes La firma que se quiere verificar sin certificar.
     * @throws ESignFormatterException
     */
    public void partialVerify(byte[] documentBytes) throws ESignFormatterException
    {
        try
        {
            // Realizamos la verificacion de la firma.
            this.verificarDocumento(documentBytes);

            if (useFallback)
            {
                // Se usa el verificador de respaldo.
                if (fallbackVerifier.getxAdVerifiers() == null) fallbackVerifier.getXadesVersion();

                this.revocationMethod = fallbackVerifier.getRevocationMethod();
                this.revocationValues = fallbackVerifier.getRevocationValues();
                signatureId = fallbackVerifier.getSignatureIDObject();

                signatures = new ArrayList<SignatureID>();
                signatures.add(signatureId);
            }
            else
            {
                // Cargamos los verificadores XAdES.
                if (getxAdVerifiers() == null) getXadesVersion();

                signatureId = buildSignatureIDObject(false);

                signatures = new ArrayList<SignatureID>();
                signatures.add(signatureId);
            }
            
             this.verified = true;
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException(ex.getMessage(), ex);
        }
    }

    @Override
    public String getPolicyValidationResult()
    {
        // These getters need xAdVerifiers, so getXadesVersion must have run first; otherwise they
        // throw.
        return xAdVerifiers[signatureIndex].getPolicyValidationResult();
    }

    @Override
    public String getPolicyIdentifier()
    {
        return xAdVerifiers[signatureIndex].getPolicyIdentifier();
    }

    @Override
    public String getPolicyDescription()
    {
        return xAdVerifiers[signatureIndex].getPolicyDescription();
    }

    @Override
    public List getPolicyQualifiers()
    {
        return xAdVerifiers[signatureIndex].getPolicyQualifiers();
    }

    @Override
    public String[] getClaimedRoles()
    {
        String[] result = null;

        List rolesList = xAdVerifiers[signatureIndex].getClaimedRoles();

        // null when the verifier reports no roles list.
        if (rolesList != null)
        {
            result = new String[rolesList.size()];
            rolesList.toArray(result);
        }

        return result;
    }

    /**
     * Recupera el contenido firmado y genera un <code>DataHandlerTempFile</code> para su posterior tratamiento.
     * 
     * @return El <code>DataHandlerTempFile</code> representand el fichero firmado.
     * @throws ESignFormatterException Si hay problemas con las verificaciones.
     */
    public DataHandler decodeSignedFiletoDataHandler() throws ESignFormatterException
    {
        DataHandlerTempFile result = null;
        String filePath = null;

        try
        {

            // Si queremos usar el fallback.
            if (useFallback)
            {
                filePath = fallbackVerifier.decodeSignedFiles();
            }
            else
            {
                // Verificamos el documento.
                if (!verified)
                {
                    if (documentBytes != null)
                    {
                        verify(documentBytes);
                    }
                    else if (documentStream != null)
                    {
                        verify(documentStream);
                    }
                    else if (documentPath != null && !documentPath.equals(""))
                    {
                        verify(documentPath);
                    }
                }

                filePath = decodeSignedFiles();
            }

            // Leemos y generamos.
            result = new DataHandlerTempFile(new FileDataSource(filePath));
        }
        catch (Exception e)
        {
            logger.errorWithTrace("[decodeSignedFiletoBytes] Error recuperando archivo original firmado.", e);
        }

        return result;
    }

    /**
     * Genera el objeto de propiedades que se les pasa a los callbacks.
     * 
     * @return Las propieddades de los callbacks.
     */
    private Map buildWorkerProperties()
    {
        Map workerProperties = null;

        workerProperties = new HashMap();
        // The workers look these keys up by exact name, including the "tmprefencespath" spelling.
        workerProperties.put("tmprefencespath", tmpRefencesPath);
        // "AdES" when revocation values are embedded in the signature; null otherwise or on error.
        workerProperties.put("deleteverifiedreferences", deleteVerifiedReferences);

        return workerProperties;
    }

    /**
     * Obtiene la imagen en base64.
     * 
     */
    public String getB64SignatureImage()
    {
        String b64SignatureImage = null;
        ReferenceDefinition signedContentCandidate = null;

        try
        {
            if (signatureDefinitions.size() > 0)
            {
                for (ReferenceDefinition reference : signatureDefinitions.get(signatureIndex).getSignedInfo().getReferences())
                {
                    signedContentCandidate = reference;

                    // The reference whose URI contains "digitalizedImage" is read from its
                    // temporary copy, and if several match the last wins. The text uses the
                    // platform default charset.
                    if (signedContentCandidate.getUri() != null && signedContentCandidate.getUri().contains("digitalizedImage"))
                    {
                        b64SignatureImage = new String(Conversions.getBytesFromFile(new File(signedContentCandidate.getReferencedURItmpPath())));

                    }
                }
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace("[getB64SignatureImage] Error al recuperar la imagen en b64", e);
        }
        finally
        {
            signedContentCandidate = null;
        }

        return b64SignatureImage;
    }

    /**
     * Lista de las definiciones de contrafirmas.
     * 
     * 
     */
    private List<SignatureDefinition> listCounterSignatures()
    {
        List<SignatureDefinition> counterSignatureDefinitions = null;

        try
        {

            counterSignatureDefinitions = new ArrayList<SignatureDefinition>();

            // Buscamos las contraFirmas.
            for (SignatureDefinition signatureDefinition : signatureDefinitions)
            {
                // Document order is kept, which buildSignatureIDObject relies on.
                if (signatureDefinition.isCounterSignature())
                {
                    counterSignatureDefinitions.add(signatureDefinition);
                }
            }

        }
        catch (Exception e)
        {
            logger.errorWithTrace("Error al obtener las definiciones de contrafirmas", e);
        }

        return counterSignatureDefinitions;
    }

    @Override
    public String getCity()
    {
        return xAdVerifiers[signatureIndex].getCity();
    }

    @Override
    public String getStateOrProvince()
    {
        return xAdVerifiers[signatureIndex].getStateOrProvince();
    }

    @Override
    public String getPostalCode()
    {
        return xAdVerifiers[signatureIndex].getPostalCode();
    }

    @Override
    public String getCountryName()
    {
        return xAdVerifiers[signatureIndex].getCountryName();
    }

    /**
     * Obtenemos la validación del certificado firmante y la combinamos con la integridad indicada.
     * 
     */
    private void validateSigner(boolean integrity)
    {
        ArrayList revocationVals = null;
        int res;

        try
        {

            // Same preference order as the verify methods. Any exception is logged and leaves the
            // previous status in place.
            revocationVals = getSignatureIDRevocationValues();
            if (revocationVals != null)
                res = verifyCert(revocationVals);
            else if (super.getVerifiedCRLs() != null)
                res = verifyCert(new ArrayList(super.getVerifiedCRLs()));
            else
                res = verifyCert();

            String revCAcert = String.valueOf(res);
            check(revCAcert, integrity);

        }
        catch (Exception e)
        {
            logger.errorWithTrace("Error al obtener la información de validación del certificado firmante ", e);
        }
    }

    /**
     * Obtiene la apariencia de la firma
     * 
     */
    public SignatureAppearanceInfo getSignatureAppearanceInfo()
    {
        SignatureAppearanceInfo signatureAppearanceInfo = null;

        ReferenceDefinition signedContentCandidate = null;

        try
        {
            if (signatureDefinitions.size() > 0)
            {
                // Unlike getB64SignatureImage, this reads the last signature definition, and the
                // image text's bytes are passed with type "unknown".
                for (ReferenceDefinition reference : signatureDefinitions.get(signatureDefinitions.size() - 1).getSignedInfo().getReferences())
                {
                    signedContentCandidate = reference;
                    if ((signedContentCandidate.getUri() != null) && (signedContentCandidate.getUri().contains("digitalizedImage")))
                    {
                        String b64SignatureImage = new String(Conversions.getBytesFromFile(new File(signedContentCandidate.getReferencedURItmpPath())));

                        signatureAppearanceInfo = new SignatureAppearanceInfo();
                        signatureAppearanceInfo.setHandWrittenSignatureImage(b64SignatureImage.getBytes(), "unknown", true);
                    }
                }
            }
        }
        catch (Exception e)
        {
            logger.errorWithTrace("[getB64SignatureImage] Error al recuperar la imagen en b64", e);
        }
        finally
        {
            signedContentCandidate = null;
        }

        return signatureAppearanceInfo;
    }

    @Override
    public void verify(String signaturePath, X509Certificate[] certChain) throws ESignFormatterException
    {
        // Invocación al verify primario.
        this.certs = certChain;
        // The first certificate of the chain becomes the signer certificate, and a null or empty
        // chain leaves the current one. Verification still replaces it when the signature carries
        // its own.
        if (certs != null && certs.length > 0) cert = certs[0];
        this.verify(signaturePath);
    }

    @Override
    public void verify(byte[] signatureBytes, X509Certificate[] certChain) throws ESignFormatterException
    {
        // Invocación al verify primario.
        this.certs = certChain;
        if (certs != null && certs.length > 0) cert = certs[0];
        this.verify(signatureBytes);
    }

    @Override
    public void verify(byte[] signatureBytes, byte[] documentBytes, X509Certificate[] certChain) throws ESignFormatterException
    {
        // Invocación al verify primario.
        this.certs = certChain;
        if (certs != null && certs.length > 0) cert = certs[0];
        this.verify(signatureBytes, documentBytes);
    }

    @Override
    public void verify(byte[] signatureBytes, byte[] documentBytes, String documentPath, X509Certificate[] certChain) throws ESignFormatterException
    {
        // Invocación al verify primario.
        this.certs = certChain;
        if (certs != null && certs.length > 0) cert = certs[0];
        this.verify(signatureBytes, documentBytes, documentPath);
    }

    @Override
    public void verify(String signaturePath, byte[] documentBytes, X509Certificate[] certChain) throws ESignFormatterException
    {
        // Invocación al verify primario.
        this.certs = certChain;
        if (certs != null && certs.length > 0) cert = certs[0];
        this.verify(signaturePath, documentBytes);
    }

    @Override
    public void verify(String signaturePath, String documentPath, X509Certificate[] certChain) throws ESignFormatterException
    {
        // Invocación al verify primario.
        this.certs = certChain;
        if (certs != null && certs.length > 0) cert = certs[0];
        this.verify(signaturePath, documentPath);
    }

    @Override
    public void verify(InputStream signatureStream, X509Certificate[] certChain) throws ESignFormatterException
    {
        // Invocación al verify primario.
        this.certs = certChain;
        if (certs != null && certs.length > 0) cert = certs[0];
        this.verify(signatureStream);
    }

    @Override
    public void verify(InputStream signatureStream, InputStream documentStream, X509Certificate[] certChain) throws ESignFormatterException
    {
        // Invocación al verify primario.
        this.certs = certChain;
        if (certs != null && certs.length > 0) cert = certs[0];
        this.verify(signatureStream, documentStream);
    }

    @Override
    public void verify(String signaturePath, InputStream signatureStream, X509Certificate[] certChain) throws ESignFormatterException
    {
        // Invocación al verify primario.
        this.certs = certChain;
        if (certs != null && certs.length > 0) cert = certs[0];
        this.verify(signaturePath, signatureStream);
    }

    @Override
    public void free()
    {
        try
        {
            // Unlike finalize, this deletes regardless of deleteVerifiedReferences.
            deleteTempReferences();
        }
        catch (Exception e)
        {
            logger.errorWithTrace("Error al borrar referencias", e);
        }
    }

    protected String getSignatureIdHash(String signatureValue)
    {
        String result = "";
        Base64Improved base64;

        try
        {

            // Recuperamos el valor de la firma si no lo han indicado.
            if (signatureValue == null)
            {
                signatureValue = readSignatureValue();
            }

            // Recuperamos el valor de la firma.
            base64 = new Base64Improved();
            byte[] dataToGenerateSignatureId = base64.decode(signatureValue.getBytes());

            // Generamos el hash
            result = this.buildSignatureHash(dataToGenerateSignatureId);
        }
        catch (Exception e)
        {
            logger.errorWithTrace("Error al generar el identificador unico de la firma", e);
            result = "";
        }

        return result;
    }
}
