/*
 * Verifies signed documents in the eSignaXMLSign container format, whose signatures are
 * XML-DSig/XAdES structures read through a StAX-based manager. verificarDocumento parses the
 * document into a definition tree, flattens every contained signature into signatureDefinitions,
 * and takes the first one's certificate and verification result. verify then builds one
 * XadesVerifier per signature, checks each signer certificate against the available revocation
 * data, and turns each signature into a SignatureID, nesting countersignatures under the signature
 * they reference. Every per-signature reader shares currentSignatureIndex, so the readers return
 * useful data only after signatureDefinitions and verifiers are filled and while that index points
 * at the signature being processed. Many other interface members just throw
 * UnsupportedOperationException.
 */
package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.exceptions.UntractableCapabilityException;
import com.valnomex.esigna.api.data.file.FileProcessor;
import com.valnomex.esigna.api.util.Base64Improved;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.sign.SignatureAppearanceInfo;
import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.ESignaXMLSignWorker;
import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.DataDefinition;
import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.ESignaXMLSignDefinition;
import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.FloatingDataDefinition;
import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.FloatingDataValueDefinition;
import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.MetaDataDefinition;
import com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.MetaDataValueDefinition;
import com.valnomex.esigna.crypto.signature.xades.stax.api.ESignaXMLSignatureStaxManager;
import com.valnomex.esigna.crypto.signature.xades.stax.api.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ObjectDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ReferenceDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.SignatureDefinition;
import com.valnomex.esigna.crypto.verification.xades.XadesStaxVerifier_V122;
import com.valnomex.esigna.crypto.verification.xades.XadesStaxVerifier_V132;
import com.valnomex.esigna.crypto.verification.xades.XadesVerifier;
import com.valnomex.esigna.crypto.verification.xades.definitions.QualifyingPropertiesDefinition;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;

/**
 * Verificador de firmas en formato eSignaXMLSign
 *
 */
public class EVerifyESignaXMLSign extends EVerify implements FileProcessor {

    /**
     * Source of the document. When both this and documentBytes are set, verificarDocumento reads
     * from the path.
     */
    private String documentPath = null;
    /**
     * Raw document content. verificarDocumento uses it only while documentPath is null.
     */
    private byte[] documentBytes;
    /**
     * Flat list of every XML-DSig signature definition, in the order collectSignatureDefinitions
     * gathered them. The same positions are used in verifiers and by currentSignatureIndex.
     */
    private List<SignatureDefinition> signatureDefinitions;

    // Stax manager del documento
    private ESignaXMLSignatureStaxManager staxManager;

    // Document tree
    private ESignaXMLSignDefinition esignaDefinition = null;

    // Firma en curso
    private int currentSignatureIndex = 0;
    /**
     * SignatureID most recently built by verify. Each loop pass replaces it.
     */
    private SignatureID currentSignature = null;
    /**
     * Holds one verifier per entry of signatureDefinitions, at the same index. It is null until
     * completeVerifiers runs, and until then the readers that index it catch the failure, log it
     * and return their defaults.
     */
    private XadesVerifier[] verifiers;
    /**
     * Maps schema labels to XAdES namespace URIs. XADES132 and XADES_LAST hold the same URI, so a
     * match on either gives findXadesSchema the same value.
     */
    public HashMap xadesTypes;
    /**
     * Schema URI chosen for the most recent signature handled by completeVerifiers. It is null
     * when none of that signature's namespaces matched a known URI.
     */
    private String xadesSchema;
    private static final LogToolbox log = LogToolbox.createLogInstance(EVerifyESignaXMLSign.class.getName());

    /* Constructores */
    public EVerifyESignaXMLSign(String path) throws Exception {
        // The manager built here is the one checkESignaXMLSign, reached through isType, reads.
        // verificarDocumento later replaces it with a fresh one.
        documentPath = path;
        documentBytes = null;
        staxManager = new ESignaXMLSignatureStaxManager(path, 0);
        signatureDefinitions = new ArrayList<>();
        initXadesTypes();
    }

    /**
     * Same setup as the path constructor but reading from memory. documentPath stays null, so
     * verificarDocumento reads these bytes.
     */
    public EVerifyESignaXMLSign(byte[] data) throws FileNotFoundException {
        documentPath = null;
        documentBytes = data;
        staxManager = new ESignaXMLSignatureStaxManager(data, 0);
        signatureDefinitions = new ArrayList<>();
        initXadesTypes();
    }

    private void initXadesTypes() {
        // Raw HashMap keyed by label. findXadesSchema compares only the values, so iteration order
        // changes at most which label it logs.
        xadesTypes = new HashMap();
        xadesTypes.put("XADES122", "http://uri.etsi.org/01903/v1.2.2#");
        xadesTypes.put("XADES132", "http://uri.etsi.org/01903/v1.3.2#");
        xadesTypes.put("XADES_DEFAULT", "http://uri.etsi.org/01903#");
        xadesTypes.put("XADES_LAST", "http://uri.etsi.org/01903/v1.3.2#");
    }

    @Override
    public String getTipoFirma() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getEncryptionAlgorithmOID() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Reports false for every document this class handles.
     */
    @Override
    public boolean getDettached() {
        return false;
    }

    @Override
    public boolean isAdvancedSignature() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getAdvancedProfile() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getBaseProfile() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getRevocationValuesSource() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean verificarDocumento(String file) throws ESignFormatterException {
        // A path is adopted only when no bytes were supplied earlier. Otherwise the existing bytes
        // are read again and the argument is ignored.
        if (file != null && !file.isEmpty() && documentBytes == null) {
            documentPath = file;
        }
        return verificarDocumento();
    }

    @Override
    public boolean verificarDocumento(byte[] fileBytes) throws ESignFormatterException {
        // A null array keeps whatever bytes were stored before. If documentPath is set,
        // verificarDocumento still reads the path instead of these bytes.
        if (fileBytes != null) {
            documentBytes = fileBytes;
        }
        return verificarDocumento();
    }

    @Override
    public boolean verificarDocumento(String filePath, String certificatePath) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean verificarDocumento(byte[] fileBytes, byte[] certBytes) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean verificarDocumento(String filePath, byte[] certBytes) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean verificarDocumento() throws ESignFormatterException {
        // Reports the first signature's own verification result. Any exception during parsing or
        // collection is logged and yields false instead of propagating.
        boolean result = false;
        try {
            // Se inicializa el contenido en formato XML del fichero firmado
            if (documentPath != null) {
                // Builds a new manager on every call so that repeated verifications start reading
                // from the beginning. The path takes precedence over the bytes.
                staxManager = new ESignaXMLSignatureStaxManager(documentPath, 0);
            } else if (documentBytes != null) {
                staxManager = new ESignaXMLSignatureStaxManager(documentBytes, 0);
            }
            // The reader must be open before navigate. The finally block below closes it whether
            // parsing succeeds or fails.
            staxManager.initDocumentReader();

            // Navegación hasta el nodo especificado
            List<ESignaXMLSignWorker> existingNodes = new ArrayList<>();
            // One namespace row: column 0 holds the prefix and column 1 the namespace URI.
            // completeVerifiers reads the qualifying-properties namespaces in the same layout.
            String[][] esignaXMLNS = new String[1][XmlStreamUtils.XMLNS_FIELD_SIZE];
            esignaXMLNS[0][0] = "esigna";
            esignaXMLNS[0][1]
                    = "http://www.valnomex.es/ESignaXMLSign/2014/v1.0/ESignaXMLSign";
            // Describes the eSignaXMLSign root element to look for. navigate hands back the
            // matching worker, whose worker data carries the parsed definition tree.
            ESignaXMLSignWorker esignaXMLsignWorkerOnDocument = new ESignaXMLSignWorker("esigna", "eSignaXMLSign", "eSignaXMLSign", null, esignaXMLNS, null);
            existingNodes.add(esignaXMLsignWorkerOnDocument);

            // Reassigned to the worker returned by navigate. Its data is then cast to
            // ESignaXMLSignDefinition, and any exception raised on the way is handled by the catch
            // below.
            esignaXMLsignWorkerOnDocument
                    = (ESignaXMLSignWorker) staxManager.navigate(existingNodes);
            // Recuperar las estructuras de firma
            esignaDefinition = (ESignaXMLSignDefinition) esignaXMLsignWorkerOnDocument.getWorkerData();
            //Se recorren todas las estructuras de firma y se recuperan sus definiciones
            signatureDefinitions = collectSignatureDefinitions(esignaDefinition, esignaDefinition.getSignaturesDefinition().getSignatureDefinitions());
            currentSignatureIndex = 0;
            // Only the signature at currentSignatureIndex decides the result and the certificate.
            // That index is reset to 0 each time a document is parsed here.
            // An empty list throws here, and the catch below turns it into a logged false.
            if (signatureDefinitions.size() > 0) {
                // Certificado de la firma
                if (signatureDefinitions.get(currentSignatureIndex).getSignatureCertificate() != null) {
                    setCert(signatureDefinitions.get(currentSignatureIndex).getSignatureCertificate());
                }
                result = signatureDefinitions.get(currentSignatureIndex).getVerificationResult();
                verified = true;
            } else {
                verified = false;
                throw new UntractableCapabilityException("No se puede tratar este fichero mediante EverifyESignaXMLSign");
            }
        } catch (Exception e) {
            // Every failure ends here, including the UntractableCapabilityException thrown for an
            // empty list. verified keeps whatever value was set before the throw.
            log.errorWithTrace("[EVerifyESignaXMLSign][verificarDocumento] Error durante la verificación del documento", e);
            result = false;
        } finally {
            // Closing runs on both the success and the failure path. A close error is thrown as
            // ESignFormatterException, replacing the result computed above.
            if (staxManager != null) {
                try {
                    staxManager.closeDocumentReader();
                } catch (Exception e) {
                    throw new ESignFormatterException("Error al cerrar el documento", e);
                }
            }
        }
        return result;
    }

    @Override
    public void partialVerify(String filePath) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void partialVerify(byte[] fileBytes) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(String filePath) throws ESignFormatterException {
        try {
            // Keyed by the id of each processed signature's SignatureValue, so a countersignature
            // can find its parent. Only parents that appear earlier in signatureDefinitions can be
            // found this way.
            Map verifiedSignatures = new HashMap();
            //Primero verificamos los datos necesarios para verificar la firma
            boolean certExpired = verificarDocumento(filePath);

            // Must run after verificarDocumento, which fills signatureDefinitions. It builds
            // verifiers at the same indexes.
            this.completeVerifiers();
            //Verificamos
            signatures = new ArrayList<SignatureID>();
            // Each pass moves currentSignatureIndex. The revocation lookup and every reader called
            // from processSignatureIDObj read the signature at that index.
            for (int i = 0; i < signatureDefinitions.size(); i++) {
                currentSignatureIndex = i;
                // Revocation data is chosen in this order: this signature's verifier's values,
                // then the CRLs already held by the base class, then a certificate check with no
                // supplied revocation data.
                ArrayList revocationValues = getSignatureIDRevocationValues();
                int checkCert;
                if (revocationValues != null) {
                    checkCert = verifyCert(revocationValues);
                } else if (super.getVerifiedCRLs() != null) {
                    checkCert = verifyCert(new ArrayList(super.getVerifiedCRLs()));
                } else {
                    checkCert = verifyCert();
                }

                //Comprobamos si alguno esta expirado o no

                check(String.valueOf(checkCert), certExpired);

                // Snapshot of base-class state plus the values read from this signature's
                // definition and verifier.
                currentSignature = processSignatureIDObj();
                // Recuperamos datos de apariencia de firma autografa si los tiene
                applySignatureAppearance(currentSignature);
                // Set here because processSignatureIDObj does not fill the certificate-check
                // result.
                currentSignature.setCheckCertResult(checkCert);
                // Cribar, si corresponde la contrafirmas en el resto de las firmas
                if (signatureDefinitions.get(currentSignatureIndex).isCounterSignature()) {
                    String referencia = signatureDefinitions.get(currentSignatureIndex).getCounterSignatureRef();
                    if (verifiedSignatures.containsKey(referencia)) {
                        ((SignatureID) verifiedSignatures.get(referencia)).getCounterSignatures().add(currentSignature);
                    }
                } else {
                    signatures.add(currentSignature);
                }

                // La clave del hashmap es el id del signatureValue de la firma verificada
                verifiedSignatures.put(signatureDefinitions.get(currentSignatureIndex).getSignatureValue().getId(), currentSignature);
                verified = true;
            }
        } catch (Exception e) {
            // Wraps every failure with the cause's message and the cause itself, including a close
            // error thrown from verificarDocumento. signatures keeps the entries built before the
            // failure.
            throw new ESignFormatterException(e.getMessage(), e);
        }

    }

    @Override
    public void verify(byte[] fileBytes) throws ESignFormatterException {
        try {
            // Same flow as the path overload, except that no signature appearance data is attached
            // to the SignatureIDs.
            Map verifiedSignatures = new HashMap();
            //Primero verificamos los datos necesarios para verificar la firma
            boolean certExpired = verificarDocumento(fileBytes);

            // Must follow verificarDocumento so that verifiers lines up with the freshly collected
            // signatureDefinitions.
            this.completeVerifiers();
            //Verificamos
            signatures = new ArrayList<SignatureID>();
            for (int i = 0; i < signatureDefinitions.size(); i++) {
                currentSignatureIndex = i;
                // Uses the same revocation order as the path overload: verifier values, then
                // base-class CRLs, then no data.
                ArrayList revocationValues = getSignatureIDRevocationValues();
                int checkCert;
                if (revocationValues != null) {
                    checkCert = verifyCert(revocationValues);
                } else if (super.getVerifiedCRLs() != null) {
                    checkCert = verifyCert(new ArrayList(super.getVerifiedCRLs()));
                } else {
                    checkCert = verifyCert();
                }

                //Comprobamos si alguno esta expirado o no

                check(String.valueOf(checkCert), certExpired);

                currentSignature = processSignatureIDObj();
                // processSignatureIDObj leaves the certificate-check result unset, so it is added
                // here.
                currentSignature.setCheckCertResult(checkCert);
                // Cribar, si corresponde la contrafirmas en el resto de las firmas
                if (signatureDefinitions.get(currentSignatureIndex).isCounterSignature()) {
                    // The parent is looked up by this reference among the SignatureValue ids
                    // stored so far. A countersignature with no match is left out of signatures
                    // entirely.
                    String referencia = signatureDefinitions.get(currentSignatureIndex).getCounterSignatureRef();
                    if (verifiedSignatures.containsKey(referencia)) {
                        ((SignatureID) verifiedSignatures.get(referencia)).getCounterSignatures().add(currentSignature);
                    }
                } else {
                    signatures.add(currentSignature);
                }

                // La clave del hashmap es el id del signatureValue de la firma verificada
                verifiedSignatures.put(signatureDefinitions.get(currentSignatureIndex).getSignatureValue().getId(), currentSignature);
                verified = true;
            }
        } catch (Exception e) {
            throw new ESignFormatterException(e.getMessage(), e);
        }

    }

    @Override
    public void verify(byte[] byteContent, byte[] byteSignature) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(byte[] byteContent, byte[] byteSignature, String base64Cert) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(String fileNamePathContent, byte[] byteSignature) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(String fileNamePathContent, String fileNamePathSignature) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(InputStream dataContent) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(InputStream dataContent, InputStream signatureContent) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void verify(String fileNamePath, InputStream signatureContent) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] applySubformat(String filePath, String urlTSS, String proxyRed, String proxyHost, Collection certificados, Collection crlList, int subtipoFormato) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] applySubformat(String inputFileName, String urlTSS, String proxyRed, String proxyHost, X509Certificate signercertificate, Collection certificados, Collection crlList, int subtipoFormato) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] applySubformat(String inputFilename, String outputFilename, String cadenaCertificados, String cadenaCRLs, byte[] content, String urlTSS, String proxyRed, Collection certificados, Collection crlList, int subtipoFormato) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] applySubformat(String inputFilename, String outputFilename, String cadenaCertificados, String cadenaCRLs, byte[] content, String urlTSS, String proxyRed, X509Certificate signercertificate, Collection certificados, Collection crlList, int subtipoFormato) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] applySubformat(String inputFilename, String outputFilename, String cadenaCertificados, String cadenaCRLs, byte[] content, String urlTSS, String proxyRed, boolean verificarCertificados, X509Certificate signercertificate, Collection certificados, Collection crlList, int subtipoFormato, String localDirectory) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setTempFilePath(String tempFilePath) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getOriginalFileName() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getOriginalExtension() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setApplyTransforms(boolean applyTransforms) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void decodeSignedFiles(OutputStream oStream) throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String decodeSignedFiles() {
        // Returns the temporary-file path held by the first data entry's base64 binary definition.
        // It returns null if verificarDocumento has not run or any link in the chain is missing,
        // because the exception is only logged.
        String decodedFilePath = null;
        try {
            decodedFilePath = esignaDefinition.getContentsDefinition().getData().get(0).getSourceDataDefinition().getBinaryBase64Definition().getDataTmpFile();
        } catch (Exception e) {
            log.errorWithTrace("", e);
        }
        return decodedFilePath;
    }

    @Override
    public String decodeSignedFiles(String decodedFilePath) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean hasXsltTransformation() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public byte[] decodeSignedFiletoBytes() throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public DataHandler decodeSignedFiletoDataHandler() throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String[] getResolvedReferences() throws ESignFormatterException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean[] getResolvedReferenceStatus() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getTypeExtension() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getMimeType() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getType() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isType() throws FileNotFoundException {
        // A positive match also sets the inherited signatureFormat to "XADES". A negative result
        // leaves that field unchanged.
        boolean result = false;
        if (checkESignaXMLSign()) {
            signatureFormat = "XADES";
            result = true;
        } else {
            log.debug("[EVerifyESignaXMLSign][isType] El fichero analizado no sigue el formato eSignaXMLSign");
        }
        return result;
    }

    public boolean isType(byte[] fileBytes) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getFileText() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean createFile(String path) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String createTempFile() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String createTempFile(String prefijo) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String createTempFileWithDir(String path, String directory) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public byte[] getData() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void initializeData() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /* Métodos privados */
    /**
     * Realiza una verificación básica sobre el tipo del fichero firmado.
     * Verifica si el documento es de tipo eSignaXMLSign.
     *
     * @return true si el esquema es el propio de eSignaXMLSign
     */
    private boolean checkESignaXMLSign() {
        // Uses the manager built by the constructor and reads only as far as isESignaXMLSign
        // needs. Both the success and failure paths close the reader stream, and any exception
        // yields false.
        boolean result = false;
        try {
            // Realizamos una comprobación del nombre del elemento raíz
            staxManager.initDocumentReader();
            result = staxManager.isESignaXMLSign();
            staxManager.closeReaderStream();
        } catch (Exception e) {
            if (staxManager != null) {
                staxManager.closeReaderStream();
            }
            log.error("[EVerifyESignaXMLSign][checkESignaXMLSign] El archivo firmado no es ESignaXMLSign");
        }
        return result;
    }

    /**
     * Función que analiza las estructuras internas de la firma y las recupera
     * de tal forma que van a ser accesibles para la posterior verificación
     * completa del documento.
     *
     * @param eSignaXMLSignDefinition - Raíz de la representación lógica del XML
     * @param signatures - Set de definiciones de firmas contenidas en el
     * documento
     * @return List<SignatureDefinition> declaración en una lista de todas las
     * declaraciones de firma analizadas
     */
    private static List<SignatureDefinition> collectSignatureDefinitions(ESignaXMLSignDefinition eSignaXMLSignDefinition, List<com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.SignatureDefinition> signatures) {
        // Flattens the per-entry lists of the eSignaXMLSign signature entries into one list of
        // XML-DSig definitions. Entries whose list is null or empty are skipped.
        List<SignatureDefinition> signatureDefinitions = null;

        try {
            // The list is created before the loop, so an exception midway returns the definitions
            // gathered up to that point. A null signatures argument gives an empty list.
            signatureDefinitions = new ArrayList<>();
            for (com.valnomex.esigna.crypto.signature.esignaxmlsign.stax.definitions.SignatureDefinition sig : signatures) {
                if (sig.getSignatureDefinitions() != null && !sig.getSignatureDefinitions().isEmpty()) {
                    // For each entry, the data-definition lookup runs with that entry's first
                    // signature definition and its data reference before the entry's definitions
                    // are added. The lookup's return value is not kept.
                    eSignaXMLSignDefinition.getDataDefinitionBySignatureDataReference(sig.getSignatureDefinitions().get(0), sig.getRefData());
                    signatureDefinitions.addAll(sig.getSignatureDefinitions());
                }
            }
        } catch (Exception e) {
            log.errorWithTrace("[EVerifyESignaXMLSign][parseSignatures] Error parseando las definiciones de firma", e);
        }

        return signatureDefinitions;
    }

    public ArrayList getSignatureIDRevocationValues() {
        // Reads from verifiers, so it logs and returns null before completeVerifiers has run or
        // when the index is past the array's end. A null result makes verify fall back to the
        // base-class CRLs or to no data.
        ArrayList revocationValues = null;
        try {
            revocationValues = verifiers[currentSignatureIndex].getRevocationValues();
        } catch (Exception e) {
            log.errorWithTrace("[EVerifyESignaXMLSign][getSignatureIDRevocationValues] Error al obtener los valores de revocación de la firma", e);
        }
        return revocationValues;
    }

    public SignatureID buildSignatureIDObject(boolean checkInternalCounterSignature) {
        // Same result as processSignatureIDObj, but any exception is logged and null is returned.
        // The boolean parameter is not read.
        SignatureID currentSignature = null;
        try {
            currentSignature = processSignatureIDObj();
        } catch (Exception e) {
            log.errorWithTrace("[EVerifyESignaXMLSign][buildSignatureIDObject] Error al construir el objeto SignatureID ", e);
        }
        return currentSignature;
    }

    public SignatureID processSignatureIDObj() {
        // Describes the signature at currentSignatureIndex, so the caller must set the index
        // first. Base-class getters supply the status fields, and the read* helpers and overridden
        // getters supply the values from signatureDefinitions and verifiers.
        SignatureID currentSignature = new SignatureID();
        fillUserIDObject(currentSignature);
        currentSignature.setConfianza(getConfianza());
        currentSignature.setIntegridad(getIntegridad());
        currentSignature.setResfinal(getResfinal());
        currentSignature.setRevocado(getRevocado());
        currentSignature.setValido(getValido());
        currentSignature.setSignature(readSignatureValue());
        currentSignature.setDigest(getDigest());
        currentSignature.setDigestAlgorithm(getDigestAlgorithm());

        currentSignature.setSigningTime(getSigningTime());

        currentSignature.setTimeStamp(getTimeStamp());

        currentSignature.setSignatureTimestamp(readSignatureTimestamp());

        currentSignature.setCommitment(getCommitment());
        currentSignature.setCertValidityPeriod(getCertValidityPeriod());
        currentSignature.setCanonicalizedSignature(getCanonicalizedSignature());

        // Asks the verifier for revocation values again. verify already read the same values for
        // its certificate check.
        currentSignature.setRevocationValues(getSignatureIDRevocationValues());

        currentSignature.setRevocationMethod(getRevocationMethod());

        currentSignature.setCertResponseStatus(getCertResponse());

        currentSignature.setVerificationDateValidity(getVerificationDateValidity());
        currentSignature.setBaseProfile(readBaseProfile());
        currentSignature.setSignatureFormat(getSignatureFormat());
        currentSignature.setAdvancedProfile(readAdvancedProfile());
        currentSignature.setIsAdvancedSignature(readAdvancedSignatureFlag());
        currentSignature.setVerificationResultMessage(getVerificationResultMessage());
        currentSignature.setCommitmentTypeIndications(getCommitmentTypeIndications());
        currentSignature.setPolicyValidationResult(getPolicyValidationResult());
        currentSignature.setPolicyIdentifier(getPolicyIdentifier());
        currentSignature.setPolicyDescription(getPolicyDescription());
        currentSignature.setPolicyQualifiers(getPolicyQualifiers());
        currentSignature.setClaimedRoles(getClaimedRoles());
        currentSignature.setB64SignatureImage(getB64SignatureImage());
        currentSignature.setCity(getCity());
        currentSignature.setStateOrProvince(getStateOrProvince());
        currentSignature.setPostalCode(getPostalCode());
        currentSignature.setCountryName(getCountryName());
        return currentSignature;
    }

    /**
     * Stores the flag in the inherited field as well as returning it. On failure the field keeps
     * its earlier value, which may belong to a previous signature.
     */
    private boolean readAdvancedSignatureFlag() {
        try {
            isAdvancedSignature = verifiers[currentSignatureIndex].isAdvancedSignature();
        } catch (Exception e) {
            log.errorWithTrace("[EVerifyESignaXMLSign][isSignatureIDAdvancedSignature] Error durante la comprobación del perfil avanzado de firma", e);
        }
        return isAdvancedSignature;
    }

    private String readSignatureValue() {
        // Returns an empty string, not null, when the signature has no SignatureValue or the read
        // fails.
        String signatureValue = "";
        try {
            if (signatureDefinitions.get(currentSignatureIndex).getSignatureValue() != null) {
                signatureValue = signatureDefinitions.get(currentSignatureIndex).getSignatureValue().getValue();
            }
        } catch (Exception e) {
            log.errorWithTrace("[EVerifyESignaXMLSign][getSignatureIdSignatureValue] Error al obtener el SignatureValue", e);
        }
        return signatureValue;
    }

    private String readBaseProfile() {
        try {
            // Same pattern as readAdvancedSignatureFlag: the inherited field is overwritten on
            // success and left as it was on failure.
            baseProfile = verifiers[currentSignatureIndex].getBaseProfile();
        } catch (Exception e) {
            log.errorWithTrace("[EVerifyESignaXMLSign][getSignatureIDBaseProfile] Error al obtener el perfil base", e);
        }
        return baseProfile;
    }

    private String readAdvancedProfile() {
        try {
            // The inherited advancedProfile is updated only when the verifier call succeeds.
            // Otherwise the earlier value is returned.
            advancedProfile = verifiers[currentSignatureIndex].getAdvancedProfile();
        } catch (Exception e) {
            log.errorWithTrace("[EVerifyESignaXMLSign][getSignatureIDAdvancedProfile] Error al obtener el perfil avanzado", e);
        }
        return advancedProfile;
    }

    /* Obtenemos el time stamp de la firma */
    private byte[] readSignatureTimestamp() {
        // Returns null when the verifier has no timestamp, the verifier is missing, or the read
        // fails.
        byte[] timeStamp = null;
        try {
            timeStamp = verifiers[currentSignatureIndex].getSignatureTimestamp();
        } catch (Exception e) {
            log.errorWithTrace("[EVerifyESignaXMLSign][getSignatureIDSignatureTimestamp] Error al obtener el timestamp de la firma", e);
        }
        return timeStamp;
    }

    @Override
    public List getSignatures() {
        // Contains only top-level signatures. Countersignatures are reached through each parent's
        // countersignature list.
        return signatures;
    }

    @Override
    public String getCanonicalizedSignature() {
        // Base64 text of the canonicalized SignatureValue bytes. It is an empty string when those
        // bytes are null or any step fails.
        String retorno = "";
        try {
            Base64Improved b64Engine = new Base64Improved();
            byte[] sigBytes = signatureDefinitions.get(currentSignatureIndex).getSignatureValue().getCanonicalizedSignatureValue();
            if (sigBytes != null) {
                retorno = new String(b64Engine.encodeToBase64(sigBytes));
            }
        } catch (Exception e) {
            log.errorWithTrace("[EVerifyESignaXMLSign][getCanonicalizedSignature] Error recuperando firma canonicalizada", e);
        }
        return retorno;
    }

    @Override
    public String getDigest() {
        // Digests the canonicalized SignedInfo with the algorithm that CryptoUtils.OIDToAlgorithm
        // derives from the SignatureMethod URI. The result is base64 text, or null on any failure.
        String digest = null;
        String algorithmURI = null;
        byte[] bytes = null;

        try {
            algorithmURI = signatureDefinitions.get(currentSignatureIndex).getSignedInfo().getSignatureMethod().getAlgorithm();
            bytes = CryptoUtils.digest(signatureDefinitions.get(currentSignatureIndex).getSignedInfo().getSignedInfoCanonicalized(),
                    CryptoUtils.OIDToAlgorithm(algorithmURI));

            digest = Conversions.bytesToBase64(bytes);

            // Drops one trailing CRLF that the base64 conversion can append, so "AB==\r\n" becomes
            // "AB==". Only a single pair is removed.
            if (digest.endsWith("\r\n")) {
                digest = digest.substring(0, digest.length() - 2);
            }
        } catch (Exception e) {
            log.errorWithTrace("[EVerifyESignaXMLSign][getDigest] Error al obtener el digest de la firma", e);
        }

        return digest;
    }

    @Override
    public String getDigestAlgorithmOID() {
        // Maps the SignatureMethod URI to a digest OID string. Only the two URIs below are mapped,
        // and any other URI gives an empty string.
        String digestOID = "";
        String algorithmURI = null;

        if (signatureDefinitions != null) {
            algorithmURI = signatureDefinitions.get(currentSignatureIndex).getSignedInfo().getSignatureMethod().getAlgorithm();
        } else {
            algorithmURI = null;
        }

        if (algorithmURI.equals("http://www.w3.org/2000/09/xmldsig#rsa-sha1")) {
            digestOID = "1.3.14.3.2.26";
        } else if (algorithmURI.equals("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256")) {
            digestOID = "2.16.840.1.101.3.4.2.1";
        }

        return digestOID;
    }

    @Override
    public Date getSigningTime() {
        // Returns null when verifiers is unset or the verifier call fails.
        Date signingTime = null;
        try {
            signingTime = verifiers[currentSignatureIndex].getSigningTime();
        } catch (Exception e) {
            log.errorWithTrace("[EVerifyESignaXMLSign][getSigningTime] Error al obtener la hora de firma", e);
        }
        return signingTime;
    }

    /**
     * Crea un verificador XAdES para cada firma, según el esquema XAdES
     * detectado en sus referencias y en sus propiedades cualificadas
     */
    private void completeVerifiers() {
        // Any error stops the loop and is only logged, leaving the later slots of verifiers null.
        try {
            // Resolver referencias XAdES
            if (signatureDefinitions != null && signatureDefinitions.size() > 0) {
                // Sized to signatureDefinitions so that index i of both arrays refers to the same
                // signature. With no signatures, verifiers keeps its previous value.
                verifiers = new XadesVerifier[signatureDefinitions.size()];
                for (int i = 0; i < signatureDefinitions.size(); i++) {
                    // Resolver nombre de los espacios de nombre en la referencia
                    List<String> references = new ArrayList<>();

                    if (signatureDefinitions.get(i).getSignedInfo().getReferences() != null) {
                        for (ReferenceDefinition ref : signatureDefinitions.get(i).getSignedInfo().getReferences()) {
                            String refValue;
                            if ((refValue = ref.getType()) != null) {
                                references.add(refValue.substring(0, refValue.indexOf('#') + 1));
                            }
                        }
                    }

                    // Completar nombres de espacios de nombre con los espacios de
                    // nombre en la propiedad
                    if (signatureDefinitions.get(i).getObjects() != null) {
                        for (ObjectDefinition object : signatureDefinitions.get(i).getObjects()) {
                            QualifyingPropertiesDefinition qualifyingProp;
                            // Adds column 1, the namespace URI, of every namespace row of each
                            // object that has qualifying properties. These are appended after the
                            // reference prefixes, so they are matched later than the prefixes.
                            if (object.getQualifyingPropertiesDefinition() != null
                                    && (qualifyingProp = object.getQualifyingPropertiesDefinition()).getNamespaces() != null) {
                                for (int j = 0; j < qualifyingProp.getNamespaces().length; j++) {
                                    references.add(qualifyingProp.getNamespaces()[j][1]);
                                }
                            }
                        }
                    }

                    // Buscar el esquema más apropiado para resolver la referencia
                    xadesSchema = findXadesSchema(references);
                    if (((String) xadesTypes.get("XADES122")).equals(xadesSchema)) {
                        verifiers[i] = new XadesStaxVerifier_V122(signatureDefinitions.get(i));
                    } else if (((String) xadesTypes.get("XADES132")).equals(xadesSchema)) {
                        verifiers[i] = new XadesStaxVerifier_V132(signatureDefinitions.get(i));
                    } else {
                        // Por defecto se utiliza el esquema 1.2.2 de XAdES
                        verifiers[i] = new XadesStaxVerifier_V122(signatureDefinitions.get(i));
                    }
                }
            }
        } catch (Exception e) {
            log.errorWithTrace("[EVerifyESignaXMLSign][completeVerifiers] Error al completar los verificadores", e);
        }
    }

    private String findXadesSchema(List<String> references) {
        String xadesUri = null;
        for (int i = 0; i < references.size(); i++) {
            String reference = references.get(i);
            Iterator iterator = xadesTypes.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry xadesRef = (Map.Entry) iterator.next();
                String xadesType = (String) xadesRef.getKey();
                String xadesUriType = (String) xadesRef.getValue();
                if (xadesUriType.equals(reference)) {
                    log.debug("Encontrado schema XAdES " + xadesType);
                    xadesUri = xadesUriType;
                    break;
                }
            }
        }

        return xadesUri;
    }

    private void applySignatureAppearance(SignatureID signature) {
        DataDefinition dataDefinition;
        try {
            // Looks up the data entry for the current signature with a null reference. When an
            // entry is found, its appearance info is attached, and that info is null when the
            // entry has no signature image.
            dataDefinition = this.esignaDefinition.getDataDefinitionBySignatureDataReference(signatureDefinitions.get(currentSignatureIndex), null);
            if (dataDefinition != null) {
                signature.setSignatureAppearanceInfo(buildSignatureAppearanceInfo(dataDefinition));
            }
        } catch (Exception e) {
            log.errorWithTrace("Error al aplicar datos ", e);
        }
    }

    /**
     * Returns null when the data entry has no signature image. Otherwise it returns the image
     * plus, when present, the page size from the metadata and the signature box and page from the
     * floating data.
     */
    private static SignatureAppearanceInfo buildSignatureAppearanceInfo(DataDefinition dataDefinition) {
        SignatureAppearanceInfo info = null;
        try {
            if (dataDefinition.getSignature() != null) {
                info = new SignatureAppearanceInfo();
                info.setHandWrittenSignatureImage(dataDefinition.getSignature().getBytes(), null, true);

                // Recuperar otros datos como por ejemplo el tamaño de documento, etc.
                MetaDataDefinition metaDef;
                List<MetaDataValueDefinition> metaList;
                if ((metaDef = dataDefinition.getMetaDataDefinition()) != null
                        && (metaList = metaDef.getMetadataValueDefinition()) != null
                        && !metaList.isEmpty()) {
                    // The page size is applied only when all four keys were found. Unknown keys
                    // are ignored, and a repeated key overwrites the earlier value.
                    Float llx = null;
                    Float lly = null;
                    Float urx = null;
                    Float ury = null;
                    for (MetaDataValueDefinition metaData : metaList) {
                        if (metaData.getKey().equals("documentsize-bottomx")) {
                            llx = Float.valueOf(metaData.getValue());
                        } else if (metaData.getKey().equals("documentsize-bottomy")) {
                            lly = Float.valueOf(metaData.getValue());
                        } else if (metaData.getKey().equals("documentsize-topw")) {
                            urx = Float.valueOf(metaData.getValue());
                        } else if (metaData.getKey().equals("documentsize-toph")) {
                            ury = Float.valueOf(metaData.getValue());
                        }
                    }
                    if (llx != null && lly != null && urx != null && ury != null) {
                        info.setPdfDocumentSize(llx, lly, urx, ury);
                    }
                }

                FloatingDataDefinition fDataDef;
                List<FloatingDataValueDefinition> fDataList;
                if ((fDataDef = dataDefinition.getFloatingDataDefinition()) != null
                        && (fDataList = fDataDef.getFloatingDataValueDefinition()) != null
                        && !fDataList.isEmpty()) {
                    // Box fields are set one by one as their keys appear, so a partial set of keys
                    // leaves the remaining fields at whatever SignatureAppearanceInfo starts with.
                    for (FloatingDataValueDefinition fData : fDataList) {
                        if (fData.getKey().equals("sigbox-bottomx")) {
                            info.setMinX(Float.valueOf(fData.getValue()));
                        } else if (fData.getKey().equals("sigbox-bottomy")) {
                            info.setMinY(Float.valueOf(fData.getValue()));
                        } else if (fData.getKey().equals("sigbox-topx")) {
                            info.setMaxX(Float.valueOf(fData.getValue()));
                        } else if (fData.getKey().equals("sigbox-topy")) {
                            info.setMaxY(Float.valueOf(fData.getValue()));
                        } else if (fData.getKey().equals("sigbox-page")) {
                            info.setPage(Integer.valueOf(fData.getValue()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A non-numeric value or a null key stops reading here. The partly filled info is
            // still returned, because it was created before the failure.
            log.errorWithTrace("Error recuperando firma manuscrita de firma xml esigna", e);
        }
        return info;
    }

    /**
     * Releases nothing. The StAX reader is already closed inside verificarDocumento and
     * checkESignaXMLSign.
     */
    @Override
    public void free() {
        //Nothing to do here
    }

    @Override
    public void verify(final String content, X509Certificate[] intermedierCertificates) throws ESignFormatterException {
        // Stores the whole array and makes its first element the signer certificate before
        // delegating. A null or empty array replaces certs but leaves cert as it was.
        this.certs = intermedierCertificates;
        if (intermedierCertificates != null && intermedierCertificates.length > 0) {
            this.cert = intermedierCertificates[0];
        }
        verify(content);
    }

    @Override
    public void verify(byte[] content, X509Certificate[] intermedierCertificates) throws ESignFormatterException {
        // Same certificate setup as the path overload, then the full byte-array verification runs.
        this.certs = intermedierCertificates;
        if (intermedierCertificates != null && intermedierCertificates.length > 0) {
            this.cert = intermedierCertificates[0];
        }
        verify(content);
    }

    @Override
    public void verify(byte[] content, byte[] signature, X509Certificate[] intermedierCertificates) throws ESignFormatterException {
        // Same certificate setup, then delegates to the two-array overload.
        this.certs = intermedierCertificates;
        if (intermedierCertificates != null && intermedierCertificates.length > 0) {
            this.cert = intermedierCertificates[0];
        }
        verify(content, signature);
    }

    @Override
    public void verify(byte[] content, byte[] signature, String base64Cert, X509Certificate[] intermedierCertificates) throws ESignFormatterException {
        // Same certificate setup; base64Cert is passed through unchanged to the three-argument
        // overload.
        this.certs = intermedierCertificates;
        if (intermedierCertificates != null && intermedierCertificates.length > 0) {
            this.cert = intermedierCertificates[0];
        }
        verify(content, signature, base64Cert);
    }

    @Override
    public void verify(String content, byte[] signature, X509Certificate[] intermedierCertificates) throws ESignFormatterException {
        // Same certificate setup, then delegates to the overload taking a path and signature
        // bytes.
        this.certs = intermedierCertificates;
        if (intermedierCertificates != null && intermedierCertificates.length > 0) {
            this.cert = intermedierCertificates[0];
        }
        verify(content, signature);
    }

    @Override
    public void verify(String content, String signature, X509Certificate[] intermedierCertificates) throws ESignFormatterException {
        // Same certificate setup, then delegates to the overload taking two paths.
        this.certs = intermedierCertificates;
        if (intermedierCertificates != null && intermedierCertificates.length > 0) {
            this.cert = intermedierCertificates[0];
        }
        verify(content, signature);
    }

    @Override
    public void verify(InputStream content, X509Certificate[] intermedierCertificates) throws ESignFormatterException {
        // Same certificate setup, then delegates to the single-stream overload.
        this.certs = intermedierCertificates;
        if (intermedierCertificates != null && intermedierCertificates.length > 0) {
            this.cert = intermedierCertificates[0];
        }
        verify(content);
    }

    @Override
    public void verify(InputStream content, InputStream signature, X509Certificate[] intermedierCertificates) throws ESignFormatterException {
        // Same certificate setup, then delegates to the two-stream overload.
        this.certs = intermedierCertificates;
        if (intermedierCertificates != null && intermedierCertificates.length > 0) {
            this.cert = intermedierCertificates[0];
        }
        verify(content, signature);
    }

    @Override
    public void verify(String name, InputStream signature, X509Certificate[] intermedierCertificates) throws ESignFormatterException {
        // Same certificate setup, then delegates to the overload taking a name and a signature
        // stream.
        this.certs = intermedierCertificates;
        if (intermedierCertificates != null && intermedierCertificates.length > 0) {
            this.cert = intermedierCertificates[0];
        }
        verify(name, signature);
    }
}
