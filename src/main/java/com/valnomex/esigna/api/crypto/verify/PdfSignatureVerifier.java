/*
 * Verifies the signatures embedded in a PDF and exposes the details of the last one processed
 * through the verifier interface. Each constructor stores the document as bytes or a path and
 * calls openReader. openReader parses the document with iText, notes whether any AcroForm
 * signature fields exist, and builds a verifier for every embedded file that FormatterFactory
 * recognises. loadDocument, loadSignature or loadDetachedFiles then run verifySignatures, which
 * walks the signature fields in document order. For each field it rebuilds the signed byte ranges,
 * passes them with the PKCS#7 blob and any DSS/VRI revocation data to a PKCS7Verifier, and
 * collects the results in signatureList and chain. Most getters read currentSignature, so they
 * need a completed verification run, while writeTo, getDigest, getLabel and lookupLabel write the
 * document back out with either its signature fields or its embedded files removed.
 */
package com.valnomex.esigna.api.crypto.verify;

import com.valnomex.esigna.api.data.store.DataValidator;
import com.lowagie.text.Document;
import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.ITextExtensions;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDate;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfDocumentSecurityStore;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.RandomAccessFileOrArray;
import com.lowagie.text.xml.xmp.XmpSchema;

import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.pdf.PDFToolbox;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.engine.SignedData2;
import com.valnomex.esigna.crypto.cert.RevocationTable;
import com.valnomex.esigna.crypto.signature.PDF.PDFFormatter;
import com.valnomex.esigna.crypto.signature.PDF.SignatureMetadataSchema;
import com.valnomex.esigna.io.RangeDataSource;
import com.valnomex.esigna.io.RangeInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
import java.util.Set;

import javax.activation.DataHandler;

import lombok.SneakyThrows;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 *
 * PreCon: No crear instancias usando el constructor vacío.
 */
public class PdfSignatureVerifier extends AbstractSignatureVerifier implements DataValidator {

    /**
     * Shared static logger, assigned once in the static block below.
     */
    private static final EsignaLogger log;

    static {

        log = EsignaLogger.getLogger2(PdfSignatureVerifier.class.getName());
    }
    /**
     * Document bytes when the instance was built from an array; openReader uses them in preference
     * to filePath, and getData returns this same array.
     */
    private byte[] data;
    private InputStream inputStream;
    /**
     * Read by openReader only when data is null and the string is non-empty.
     */
    private String filePath;
    /**
     * Null until openReader parses the document; openReader skips parsing whenever this is already
     * set, so a later reset does not reload the source.
     */
    private PdfReader reader = null;
    /**
     * A new PKCS7Verifier is assigned for each parsed signature in verifySignatures, so
     * getSigners2 and getCrls report the last one verified.
     */
    private PKCS7Verifier signatureHelper;
    /**
     * Results of the RFC 3161 document timestamps seen so far, created at the first one. The
     * signing date of its last entry becomes the override date for the next ordinary signature's
     * revocation check, and once it is non-null later timestamps also receive DSS revocation data.
     */
    private ArrayList<SignatureInfo> previousSignatures;
    /**
     * Raw signature blobs in field order; the last entry is the key used to look up the current
     * signature's VRI entry.
     */
    private ArrayList<byte[]> signatureBytes;
    /**
     * Result for the latest field processed; it is null before any verification. Most delegating
     * getters dereference it without a check, while getSigningDate catches the failure and returns
     * null.
     */
    private SignatureInfo currentSignature = null;
    /**
     * Set once openReader finds at least one signature name; loadDocument, isValid2 and check
     * branch on it.
     */
    private boolean hasSignatures = false;
    /**
     * True when at least one embedded file yields a formatter; getLabel then strips the embedded
     * files instead of the signatures.
     */
    private boolean hasAttachments = false;
    /**
     * DSS recovered by verifySignatures; when it is null, no revocation data is attached to the
     * helper and no role is set on the results.
     */
    private PdfDocumentSecurityStore documentSecurityStore;
    /**
     * Verifiers for embedded files, created by hasSignedAttachments at the first signed
     * attachment; it is only iterated behind a true hasAttachments.
     */
    private List<AbstractSignatureVerifier> signedAttachments;
    /**
     * When non-empty, resolveOutputPath appends it to tempDirectory and uses that path instead of
     * creating a temporary file.
     */
    private String tempFileName = "";
    /**
     * The system temporary directory, set by openReader; resolveOutputPath overwrites it with
     * outputPath or extends it with tempFileName.
     */
    private String tempDirectory = "";
    /**
     * Set by setName or lookupLabel; when non-empty, resolveOutputPath returns this path itself.
     */
    private String outputPath = "";
    /**
     * Every field processed in the last verification, in field order and including failed ones;
     * getPolicies returns it.
     */
    private List<SignatureInfo> signatureList;
    /**
     * Formato de la ultima firma ordinaria verificada: PDF o PADES.
     */
    private String signatureFormat = "";

    /**
     * Constructor para definir un almacen de datos como origen del documento a tratar. Este constructor debe usarse
     * acompañado de al menos un metodo de carga de firmas.
     */
    public PdfSignatureVerifier() {
        super();

        try {
            // With no source set, openReader leaves reader null and hasSignatures false. Any
            // failure is only logged at debug level, so the constructor does not throw because of
            // openReader.
            openReader();
        } catch (Exception e) {
            log.debug("[EVerifyPDF] El fichero no es un pdf firmado.", e);
        }
    }

    /**
     * Constructor para definir opcionalmente un fichero en el sistema de ficheros como origen del documento a tratar.
     * Este constructor puede usarse solo, dado que se cargaran las firmas directamente desde el documento.
     *
     * @param filepath ruta donde se encuentra el documento a tratar.
     */
    public PdfSignatureVerifier(String filepath) {
        super();

        // Only filePath is set, so openReader opens the file through a RandomAccessFileOrArray
        // instead of loading it into an array.
        this.data = null;
        this.inputStream = null;
        this.filePath = filepath;

        try {
            // An unreadable or non-PDF input is only logged; hasSignatures ends false, so isValid2
            // and check then return false.
            openReader();
        } catch (Exception e) {
            log.debug("[EVerifyPDF] El fichero no es un pdf firmado.", e);
        }
    }

    /**
     * Constructor para definir opcionalmente una caché de datos o un stream de datos como origen del documento a tratar.
     * Este constructor puede usarse solo, dado que se cargaran las firmas directamente desde el documento.
     *
     * @param data array de bytes conteniendo el documento a tratar.
     */
    public PdfSignatureVerifier(byte[] data) {

        super();

        // The array is kept by reference and also handed to PdfReader.
        this.data = data;
        this.inputStream = null;
        this.filePath = null;

        try {
            openReader();
        } catch (Exception e) {
            log.debug("[EVerifyPDF] El fichero no es un pdf firmado.", e);
        }
    }

    @SneakyThrows
    public final void openReader() {

        try {

            // Registers the BouncyCastle provider before any parsing, so that later certificate
            // and PKCS#7 decoding can use it.
            CryptoUtils.registerBCProvider();

            // validación de parámetros necesaria, para nueva inicialización.
            if (reader == null) {
                // Bytes take priority; the path is used only when data is null.
                if (data != null) {
                    reader = new PdfReader(data);

                } else if (filePath != null && !filePath.equals("")) {
                    // Document.plainRandomAccess is a static flag, so this assignment applies to
                    // every reader in the JVM, not only this one.
                    Document.plainRandomAccess = true;
                    reader = new PdfReader(new RandomAccessFileOrArray(filePath), null);

                }

                if (reader != null) {
                    // Any name returned by getSignatureNames marks the document as signed with
                    // format "PDF"; setSignatureType may later change signatureFormat to "PADES".
                    List names = reader.getAcroFields().getSignatureNames();
                    if (names != null && names.size() > 0) {
                        hasSignatures = true;
                        signatureFormat = "PDF";
                    }
                    // Runs after the signature check, so attachments are detected even in an
                    // unsigned PDF. An exception here reaches the catch below, which resets
                    // hasSignatures to false.
                    hasAttachments = hasSignedAttachments();
                } else {
                    // Reached only when neither data nor a non-empty path was available.
                    hasSignatures = false;
                }

                tempDirectory = System.getProperty("java.io.tmpdir");

            }

            // Assigned again outside the branch, so tempDirectory is refreshed even when the
            // reader was already open, as on reset.
            tempDirectory = System.getProperty("java.io.tmpdir");

        } catch (Exception e) {
            // Ordinary failures are rethrown wrapped in EsignFormatterException; throwables that
            // are not Exceptions are only logged below.
            hasSignatures = false;
            log.debug("[EVerifyPDF] Error inicializando PdfReader.", e);
            throw new EsignFormatterException("[EVerifyPDF] Error inicializando verificador pdf.", e);

        } catch (Throwable t) {
            hasSignatures = false;

            log.error2("[EVerifyPDF] Error inicializando PdfReader.", t);

        } finally {
            // The reader is closed after every attempt, including a successful one;
            // verifySignatures and writeTo later work with this same reader object.
            if (reader != null) {
                reader.close();
            }
        }

    }

    @Override
    public final String getDigestOid() {
        // This verifier exposes no digest OID.
        return "";
    }

    @Override
    public final String getAlgorithm2() {
        // "PDF" after openReader found signature fields, "PADES" once setSignatureType classifies
        // a signature that way, and empty otherwise.
        return signatureFormat;
    }

    @Override
    public final boolean isCompleteDocument() {
        return false;
    }

    /**
     * Integridad verificada: todas las firmas del documento se han recorrido.
     */
    @Override
    public final boolean isVerified() {
        // verified2 is set only by verifySignatures, after its loop over the fields finishes
        // without an exception.
        return verified2;
    }

    /**
     * Las firmas PDF no llevan politica de firma.
     */
    @Override
    public final String getPolicyUrl() {
        // Returns the inherited policyIdentifier, which this class never assigns.
        return policyIdentifier;
    }

    /**
     * Subformato de la ultima firma: PADES_BASIC, PADES_CADES_BES, PADES_LTV...
     */
    @Override
    public final String getContentType() {
        // The location holds the subformat written by setSignatureType or createFailedSignature;
        // an adbe.pkcs7.detached signature, for example, gives "PADES_BASIC".
        return currentSignature.getLocation();
    }

    /**
     * Byte ranges come from bytes when not null, otherwise from the file at path; the signature
     * dictionaries always come from reader. Returns true when the last signature's width is 1, and
     * sets verified2 only when the loop completes.
     */
    @SneakyThrows
    private boolean verifySignatures(String path, byte[] bytes, InputStream stream) {

        // Reset to null at the end of every iteration, so a VRI match for one field does not give
        // the next field the "vri" role.
        PdfDocumentSecurityStore.ValidationInformation vriEntry = null;
        // Created only when a DSS exists; the DSS-wide certificates go in first, and each
        // signature's VRI certificates are then appended across iterations.
        ArrayList certificates = null;
        // Carries over between iterations: a field without an /M entry gets the signing date left
        // by the previous field.
        Date signingDate = null;
        InputStream dataStream = null;
        // Overwritten for every field, so the returned flag reflects only the final one.
        boolean error = false;
        int signatureFWidth = 0;
        // The last successfully parsed DER structure; it supplies both the stored timestamp bytes
        // and the blob given to the helper.
        ASN1Primitive der = null;

        try {

            // Se genera la lista con la informacion de las firmas del pdf.
            signatureList = new ArrayList<SignatureInfo>();

            log.debug("Verificación PDF : iniciamos verificación.");

            // Obtenemos la información de las firmas desde el AcroFields.
            AcroFields af = reader.getAcroFields();
            // Names come in document order. The index k is used both for the loop and for the XMP
            // level lookup, which counts from the last field.
            ArrayList signatureNames = ITextExtensions.getSignatureNamesInOrder(af);
            signatureBytes = new ArrayList<byte[]>();

            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder("Verificación PDF : El fichero contiene : ").append(signatureNames.size()).append(" firmantes.").toString());
            }

            // Recuperación de la información VRI y DSS del documento
            documentSecurityStore = recoverDss(reader);

            // crls is an inherited list; it receives the DSS-wide CRLs and OCSP responses
            // together.
            if (documentSecurityStore != null) {
                certificates = new ArrayList();
                crls = new ArrayList();
                if (documentSecurityStore.getDssCertificates() != null) {
                    for (int i = 0; i < documentSecurityStore.getDssCertificates().length; i++) {
                        // Each ID from getDssCertificates is a key into getCertificates(); the
                        // mapped value is cast to byte[] and decoded into a certificate.
                        certificates.add(CryptoUtils.toCertificate((byte[]) documentSecurityStore.getCertificates().get(documentSecurityStore.getDssCertificates()[i])));
                    }
                }
                if (documentSecurityStore.getDssCrls() != null) {
                    for (int i = 0; i < documentSecurityStore.getDssCrls().length; i++) {
                        crls.add(CryptoUtils.toCrl((byte[]) documentSecurityStore.getCrls().get(documentSecurityStore.getDssCrls()[i])));
                    }
                }
                if (documentSecurityStore.getDssOcsps() != null) {
                    for (int i = 0; i < documentSecurityStore.getDssOcsps().length; i++) {
                        // OCSP responses go into the same crls list as the CRLs, so the helper
                        // receives both kinds as one revocation list.
                        crls.add(CryptoUtils.toOcspResponse((byte[]) documentSecurityStore.getOcsps().get(documentSecurityStore.getDssOcsps()[i])));
                    }
                }
            }

            // buildSignerCache returns null when no XMP signer metadata is found or when reading
            // it fails; the fallback lookup below checks for that.
            Map<Integer, SignatureMetadataSchema> signatureLevels = buildSignerCache(reader);

            SignatureMetadataSchema schema = null;

            // Each field produces exactly one entry in signatureList, whether or not its PKCS#7
            // could be parsed.
            for (int k = 0; k < signatureNames.size(); k++) {
                // Obtenemos el nombre de la firma
                String pdfSigName = (String) signatureNames.get(k);

                // Obtenemos el diccionario de da firma
                PdfDictionary signatureDict = af.getSignatureDictionary(pdfSigName);
                PdfString sigInfo = signatureDict.getAsString(PdfName.CONTENTS);

                boolean parsed;
                try {
                    // A blob that is not valid DER is not fatal: the field is recorded through
                    // createFailedSignature instead.
                    der = ASN1Primitive.fromByteArray(sigInfo.getOriginalBytes());
                    parsed = true;
                } catch (Exception e) {
                    parsed = false;
                    log.error("Error al obtener los bytes originales de la firma del PDF. Formato o firma incorrecta: " + pdfSigName, e);
                }

                if (parsed) {
                    // Timestamps are identified by their /SubFilter alone; see isTimestamp.
                    boolean isTimestamp = isTimestamp(signatureDict);

                    // Guardamos los bytes de la firma
                    if (isTimestamp) {
                        // der.getEncoded() re-encodes the parsed structure, so its length can
                        // differ from the raw /Contents bytes stored for ordinary signatures; the
                        // VRI lookup below uses whichever form was stored.
                        signatureBytes.add(der.getEncoded());
                    } else {
                        signatureBytes.add(sigInfo.getOriginalBytes());
                    }

                    // Obtenemos los ranges para generar el data
                    PdfArray ar = (PdfArray) signatureDict.get(PdfName.BYTERANGE);
                    // If getByteRangeStream returns null, dhSrc.getInputStream below throws, and
                    // the outer catch turns that into an EsignFormatterException.
                    DataHandler dhSrc = getByteRangeStream(ar, path, bytes, null);

                    // A fresh helper for each field, so revocation data and override dates never
                    // carry from one signature to the next.
                    signatureHelper = new PKCS7Verifier();

                    if (log.isDebugEnabled()) {
                        log.debug(new StringBuilder("Verificación PDF ").append(k).append(" : verificamos el PKCS7# embebido.").toString());
                    }

                    // Si tenemos documentSecurityStore, entonces obtenemos una lista
                    // de los certs y crl
                    if (documentSecurityStore != null && (!isTimestamp || previousSignatures != null)) {
                        // Timestamps receive revocation data only after an earlier timestamp
                        // exists, because previousSignatures stays null until the first one is
                        // stored.
                        ArrayList crlActual = new ArrayList();

                        if (documentSecurityStore.containsVRIValidationInfo()) {
                            // The key is the bytes just stored for the current field.
                            vriEntry = documentSecurityStore.getValidationInformation(signatureBytes.get(signatureBytes.size() - 1));

                            if (vriEntry != null) {
                                // Cargamos los certificados
                                if (vriEntry.getCertId() != null) {
                                    for (int i = 0; i < vriEntry.getCertId().length; i++) {
                                        certificates.add(CryptoUtils.toCertificate((byte[]) documentSecurityStore.getCertificates().get(vriEntry.getCertId()[i])));
                                    }
                                }
                                // Cargamos la CRL
                                if (vriEntry.getCrlId() != null) {
                                    for (int i = 0; i < vriEntry.getCrlId().length; i++) {
                                        crlActual.add(CryptoUtils.toCrl((byte[]) documentSecurityStore.getCrls().get(vriEntry.getCrlId()[i])));
                                    }
                                }
                                // Cargamos las OCSP
                                if (vriEntry.getOcspId() != null) {
                                    for (int i = 0; i < vriEntry.getOcspId().length; i++) {
                                        crlActual.add(CryptoUtils.toOcspResponse((byte[]) documentSecurityStore.getOcsps().get(vriEntry.getOcspId()[i])));
                                    }
                                }
                            }

                            // Per-signature VRI data come first, followed by the DSS-wide CRLs and
                            // OCSPs. When the store has no VRI, crlActual stays empty and the else
                            // branch passes the DSS-wide list instead.
                            crlActual.addAll(crls);
                        }

                        if (certificates != null) {
                            certificates.size();
                        }

                        if (crlActual.size() > 0) {
                            // For an ordinary signature that follows document timestamps, the
                            // override date is the signing date of the most recent timestamp. With
                            // timestamps at T1 and then T2 earlier in the field order, T2 is used.
                            if (!isTimestamp && this.previousSignatures != null && this.previousSignatures.size() > 0) {
                                Date revocationDate = previousSignatures.get(previousSignatures.size() - 1).getSigningDate();
                                signatureHelper.setOverrideDate(revocationDate);
                            }

                            signatureHelper.setRevocationData(crlActual);
                        } else {
                            if (!isTimestamp && this.previousSignatures != null && this.previousSignatures.size() > 0) {
                                Date revocationDate = previousSignatures.get(previousSignatures.size() - 1).getSigningDate();
                                signatureHelper.setOverrideDate(revocationDate);
                            }
                            // Falls back to the DSS-wide list, cast from the inherited collection.
                            signatureHelper.setRevocationData((ArrayList) crls);
                        }
                    }

                    // buscamos la fecha
                    PdfString text = (PdfString) signatureDict.get(PdfName.M);
                    // PdfDate.decode parses the PDF date string into a Calendar; when /M is
                    // absent, the date from the previous iteration is kept.
                    if (text != null) {
                        signingDate = PdfDate.decode(text.toString()).getTime();
                    }

                    signatureHelper.setSigningDate(signingDate);

                    // uri and signatureMode are inherited fields passed to the helper unchanged.
                    signatureHelper.setUri(uri);
                    signatureHelper.setOperation(signatureMode);

                    // The helper verifies the DER re-encoding, not the raw /Contents bytes.
                    ByteArrayInputStream fos = new ByteArrayInputStream(der.getEncoded());
                    dataStream = dhSrc.getInputStream();
                    try {
                        // The helper reads the signed byte ranges and the PKCS#7 together; the
                        // data stream is closed here whatever the outcome.
                        signatureHelper.loadDetachedStreams(dataStream, fos);
                    } finally {
                        if (dataStream != null) {
                            try {
                                dataStream.close();
                            } catch (IOException ex) {
                                log.error2("[verificarDocumentoImp] error al cerrar el stream", ex);
                            }
                        }
                    }

                    // The first entry of the helper's chain list becomes this field's result; its
                    // role, type, metadata and appearance are set on that object below.
                    currentSignature = signatureHelper.getCertificateChain().get(0);

                    // The role records where the revocation data came from: "vri" when a VRI entry
                    // matched, otherwise "dss" when the DSS branch above ran. setSignatureType
                    // requires one of these values for PADES_LTV.
                    if (vriEntry != null) {
                        currentSignature.setRole("vri");
                    } else if (documentSecurityStore != null && (!isTimestamp || previousSignatures != null)) {
                        currentSignature.setRole("dss");
                    }

                    if (log.isDebugEnabled()) {
                        log.debug(new StringBuilder("Verificación PDF ").append(k).append(" : Firmante : ")
                                .append(signatureHelper.getCertificate().getSubjectDN()).toString());
                    }

                    // The inherited certificate is replaced for each field, so after the loop it
                    // belongs to the last signer.
                    setCertificate(signatureHelper.getCertificate());

                    // Comprobamos el tipo de la firma. Si no es timestamp
                    // entonces establecemos su tipo y sus metadatos
                    if (isTimestamp) {
                        // si era TS entonces lo guardamos para el chequeo siguiente
                        if (this.previousSignatures == null) {
                            this.previousSignatures = new ArrayList<SignatureInfo>();
                        }

                        // The timestamp is marked verified, which keeps it out of chain; it is not
                        // classified by setSignatureType and only feeds later override dates.
                        this.previousSignatures.add(currentSignature);
                        currentSignature.setVerified(true);
                    } else {
                        if (signatureList.size() > 0) {
                            // The field just before this one becomes previousPolicy.
                            // setSignatureType treats it as a basis for PADES_LTV only when it is
                            // verified, which the timestamp branch guarantees.
                            setSignatureType(currentSignature, signatureDict, signatureList.get(signatureList.size() - 1));
                        } else {
                            setSignatureType(currentSignature, signatureDict, null);
                        }

                        // Metadata stored in the signature dictionary take priority; the
                        // document-level XMP cache is consulted only when this returns null.
                        schema = (SignatureMetadataSchema) PDFToolbox.getMetaDataFromPdfDictionary(signatureDict, new SignatureMetadataSchema());

                        if (schema != null) {
                            applySignerSchema(schema, currentSignature);
                        } else if (signatureLevels != null && !signatureLevels.isEmpty()) {
                            // XMP levels count from the last field: with three fields, k=0 looks
                            // up level 2 and k=2 looks up level 0.
                            schema = signatureLevels.get((signatureNames.size() - 1) - k);
                            if (schema != null) {
                                applySignerSchema(schema, currentSignature);
                            }
                        }

                    }

                    AcroFields.Item item = af.getFieldItem(pdfSigName);
                    float[] positions = af.getFieldPositions(pdfSigName);

                    // An inherited field, overwritten for every field, so after the loop it holds
                    // the last field's appearance or null.
                    signaturePolicyDetails = extractAppearance(item, positions);

                    if (signaturePolicyDetails != null) {
                        currentSignature.setSignedData(signaturePolicyDetails);
                        // validated is set only when an image was extracted; its PNG bytes are
                        // stored in Base64 as the timestamp token.
                        if (signaturePolicyDetails.validated) {
                            currentSignature.setTimestampToken(BinaryUtil.encodeBase64Text(signaturePolicyDetails.data));
                        }
                    }

                    // Entries marked verified, which include every document timestamp, are kept
                    // out of chain.
                    if (!currentSignature.isVerified()) {
                        chain.add(currentSignature);
                    }

                    signatureList.add(currentSignature);

                    // Obtenemos la fecha para la siguiente firma desde la actual
                    signingDate = currentSignature.getSigningDate();

                    if (log.isDebugEnabled()) {
                        log.debug(new StringBuilder("Verificación PDF ").append(k).append(" : Fecha : ") .append(signingDate).toString());
                    }
                } else {
                    // La firma no se ha podido interpretar, se registra con valores por defecto
                    currentSignature = createFailedSignature(signatureDict);
                    // createFailedSignature marks the entry unverified, so it enters chain.
                    if (!currentSignature.isVerified()) {
                        chain.add(currentSignature);
                    }
                    signatureList.add(currentSignature);
                }

                // createFailedSignature sets the width to 0, so an unparsed final field makes the
                // method return false.
                error = currentSignature.getSignatureWidth() == 1;
                vriEntry = null;
            }

            log.debug("Finalizamos verificación PDF.");

            // Reached only when no field threw; any exception skips this and leaves verified2
            // unchanged.
            verified2 = true;

            return error;

        } catch (Exception e) {
            // Every failure, including checked ones thrown through SneakyThrows, becomes an
            // EsignFormatterException with the cause's message appended.
            log.error2("Error al verificar la firma pdf.", e);
            throw new EsignFormatterException(new StringBuilder("Error al verificar la firma del documento: ").append(e.getMessage()).toString(), e);

        } finally {

            // The reader is closed again after verification.
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Comprueba si la firma se trata de un Timestamp.
     */
    @SneakyThrows
    private static boolean isTimestamp(PdfDictionary signatureDict) {

        // A dictionary counts as a timestamp when its /SubFilter is ETSI.RFC3161. Both branches
        // test only the subfilter, so a /Type of DocTimeStamp on its own is not enough. Leading
        // slashes are stripped from the name's string form, so "/ETSI.RFC3161" compares equal.
        boolean isTimestamp = false;
        PdfObject type = null;
        PdfObject subfilter = null;

        try {

            type = signatureDict.get(PdfName.TYPE);

            if (type != null && type.toString().replaceAll("/", "").equals("DocTimeStamp")) {
                subfilter = signatureDict.get(PdfName.SUBFILTER);
                if (subfilter != null && subfilter.toString().replaceAll("/", "").equals("ETSI.RFC3161")) {
                    isTimestamp = true;
                } else {
                    isTimestamp = false;
                }
            } else {
                subfilter = signatureDict.get(PdfName.SUBFILTER);
                if (subfilter != null && subfilter.toString().replaceAll("/", "").equals("ETSI.RFC3161")) {
                    isTimestamp = true;
                } else {
                    isTimestamp = false;
                }
            }
        } catch (Exception e) {
            // Rethrown with the same message and cause; SneakyThrows lets the checked exception
            // pass without a throws clause.
            throw new Exception(e.getMessage(), e);
        }

        return isTimestamp;

    }

    /**
     * Recupera el almacen en estructura pdf para las firmas del documento asociado al reader.
     */
    @SneakyThrows
    private static PdfDocumentSecurityStore recoverDss(PdfReader locReader){
        try {
            log.debug("Analizamos Document Security Store.");
            // verifySignatures treats a null result as a document without a DSS.
            return PdfDocumentSecurityStore.recoverDSS(locReader);
        } catch (Exception e) {
            throw new Exception(e.getMessage(), e);
        }
    }

    /**
     * Metodo para establecer el tipo de la firma
     *
     * @param signatureInfo Informacion de la firma
     * @param signatureDict Diccionario de la firma
     * @param previousPolicy Firma anterior
     */
    private void setSignatureType(SignatureInfo signatureInfo, PdfDictionary signatureDict, SignatureInfo previousPolicy) {

        PdfObject subfilter = null;

        // Starts as plain PDF; only the branches below change the entry and the shared
        // signatureFormat to PADES.
        signatureInfo.setSignatureFormat("PDF");
        signatureFormat = "PDF";

        // A signature already marked verified keeps the PDF format and is flagged as not
        // timestamped.
        if (!signatureInfo.isVerified()) {
            subfilter = signatureDict.get(PdfName.SUBFILTER);

            // CAdES-based signatures: the PAdES level depends on whether the helper found a
            // timestamp, on the previous field and on the DSS role.
            if (subfilter != null && subfilter.toString().replaceAll("/", "").equals("ETSI.CAdES.detached")) {

                if (signatureInfo.isTimestamped()) {

                    if (previousPolicy != null && previousPolicy.isVerified()) {

                        // With a verified previous field and a "dss" or "vri" role, the entry
                        // becomes PADES_LTV. For example, a document timestamp followed by a
                        // timestamped CAdES field in a document with a DSS gives PADES_LTV for the
                        // second field.
                        if (this.documentSecurityStore != null && (signatureInfo.getRole().equals("dss") || signatureInfo.getRole().equals("vri"))) {
                            signatureInfo.setSignatureFormat("PADES");
                            signatureFormat = "PADES";
                            signatureInfo.setLocation("PADES_LTV");

                        } else if (signatureInfo.getLocation() != null && !signatureInfo.getLocation().equals("")) {
                            // A location already filled in is kept; only the format becomes PADES.
                            signatureInfo.setSignatureFormat("PADES");
                            signatureFormat = "PADES";

                        } else {
                            // Otherwise the timestamp flag is cleared and the format stays PDF.
                            signatureInfo.setTimestamped(false);

                        }

                    } else if (signatureInfo.getSignatureReason() != null && !signatureInfo.getSignatureReason().equals("")) {
                        // Without a verified predecessor, a non-empty reason decides the level:
                        // "ES-EPES" gives PADES_CADES_EPES and anything else gives
                        // PADES_CADES_BES. Both the location and the reason are overwritten with
                        // that value.
                        signatureFormat = "PADES";
                        signatureInfo.setSignatureFormat("PADES");
                        if (signatureInfo.getSignatureReason().equals("ES-EPES")) {
                            signatureInfo.setLocation("PADES_CADES_EPES");
                            signatureInfo.setSignatureReason("PADES_CADES_EPES");
                        } else {
                            signatureInfo.setLocation("PADES_CADES_BES");
                            signatureInfo.setSignatureReason("PADES_CADES_BES");
                        }
                    }
                } else {
                    // A CAdES signature without a timestamp stays plain PDF.
                    signatureInfo.setTimestamped(false);
                }

            } else {
                // Non-CAdES subfilters, including a missing one: the flag is set true first and
                // cleared again unless the subfilter is adbe.pkcs7.detached or adbe.pkcs7.sha1.
                signatureInfo.setTimestamped(true);
                if (subfilter != null && subfilter.toString().replaceAll("/", "").equals("adbe.pkcs7.detached")) {
                    signatureInfo.setSignatureFormat("PADES");
                    signatureFormat = "PADES";
                    signatureInfo.setLocation("PADES_BASIC");

                } else if (subfilter != null && subfilter.toString().replaceAll("/", "").equals("adbe.pkcs7.sha1")) {
                    signatureInfo.setSignatureFormat("PADES");
                    signatureFormat = "PADES";
                    signatureInfo.setLocation("PADES_BASIC_SHA1");

                } else {
                    signatureInfo.setTimestamped(false);
                }
            }
        } else {
            signatureInfo.setTimestamped(false);
        }
    }

    @Override
    public final List getCertificateChain() {
        // Returns the inherited list itself, so callers see entries that later loads append.
        return this.chain;
    }

    @Override
    public final List<SignatureInfo> getPolicies() {
        // Null until a verification has run.
        return this.signatureList;
    }

    @Override
    public final boolean checkSignature() throws EsignFormatterException {
        // Always throws for this type; loadDocument calls checkSignature only on the attachment
        // verifiers.
        throw new EsignFormatterException("Método no implementado para este tipo");
    }

    @Override
    public final void loadSignature(byte[] data) {
        // The byte ranges are cut from this array, while the signature dictionaries still come
        // from the reader built from the constructor's source.
        verifySignatures(null, data, null);
    }

    @Override
    public final void loadDocument(String path) throws EsignFormatterException {
        // verificamos firmas del documento
        this.verifySignatures(path, null, null);

        // Attachments are processed whether or not the PDF itself is signed; in both branches each
        // attachment verifier is checked and its result appended to chain after the PDF's own
        // entries.
        if (this.hasSignatures) {

            if (this.hasAttachments) {
                Iterator<AbstractSignatureVerifier> it = signedAttachments.iterator();
                while (it.hasNext()) {
                    AbstractSignatureVerifier formatter = it.next();
                    formatter.checkSignature();
                    // Attachment results are flagged with setArchiving(true) before they join
                    // chain.
                    formatter.getSignatureInfo().setArchiving(true);
                    this.chain.add(formatter.getSignatureInfo());
                }
            }
        } else if (this.hasAttachments) {
            Iterator<AbstractSignatureVerifier> it = signedAttachments.iterator();
            boolean res = true;
            while (it.hasNext()) {
                AbstractSignatureVerifier formatter = it.next();
                res = formatter.checkSignature() && res;
                SignatureInfo info = formatter.getSignatureInfo();
                info.setArchiving(true);
                this.chain.add(info);
            }
        }
    }

    @Override
    public final void loadDetachedFiles(String operation, String path) {
        // Runs only the verification step of loadDocument, without any attachment handling.
        verifySignatures(path, null, null);
    }

    @Override
    public final void loadDetachedStreams(InputStream in, InputStream in2) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void loadDetachedMixed(String operation, InputStream in) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void setName(String basicpath) {
        // resolveOutputPath treats this value as the output path.
        outputPath = basicpath;
    }

    @Override
    public final Date getSigningDate() {
        Date subject;
        try {
            // Before any verification currentSignature is null; the catch turns the resulting
            // exception into a null date.
            subject = this.currentSignature.getSigningDate();
        } catch (Exception e) {
            subject = null;
        }
        return subject;
    }

    @Override
    public final void setEnabled(boolean activado) {
        // Sin efecto para el verificador pdf.
    }

    @Override
    public final String getName3() {
        // Also supplies the extension for temporary files in resolveOutputPath, giving names like
        // esig123.pdf.
        return "pdf";
    }

    @Override
    @SneakyThrows
    public final void writeTo(OutputStream out) {
        PdfStamper stp;
        PdfReader originReader;
        ArrayList names;

        try {
            // Crear un reader a partir del reader actual.
            originReader = new PdfReader(this.reader);

            AcroFields af = originReader.getAcroFields();
            names = af.getSignatureNames();
            // Every signature field is removed, and then /SigFlags is removed from the AcroForm,
            // so the output carries no signature fields.
            for (int i = 0; i < names.size(); i++) {
                String name = (String) names.get(i);
                af.removeField(name);
            }

            originReader.getAcroForm().remove(PdfName.SIGFLAGS);
            stp = new PdfStamper(originReader, out);
            stp.close();
            originReader.close();

        } catch (BadPasswordException e) {
            log.error2("Error al recuperar el pdf original", e);
            throw new EsignFormatterException("Error, no se ha podido recuperar el pdf original, es posible que se encuentre protegido", 103, e);
        } catch (Exception e) {
            log.error2("Error al obtener el pdf original debido a un error general", e);
            throw new EsignFormatterException("Error al obtener el pdf original debido a un error general", e);
        }
    }

    @Override
    public final boolean isValid() {
        return false;
    }

    @Override
    public final byte[] getDigest() {
        // The returned bytes are the whole document as written by writeTo, with its signature
        // fields removed, not a hash.
        ByteArrayOutputStream writeTo = new ByteArrayOutputStream();
        writeTo(writeTo);
        return writeTo.toByteArray();
    }

    @Override
    public final String getLabel() {
        FileOutputStream out = null;
        String temp = null;

        try {
            // The file goes to the path from resolveOutputPath, and that path is returned; any
            // failure makes the result "".
            temp = resolveOutputPath();

            // With signed attachments, the embedded files are deleted from this.reader itself and
            // the signatures are kept; otherwise writeTo strips the signatures and keeps the
            // attachments.
            if (this.hasAttachments) {

                try {
                    PdfDictionary catalog = this.reader.getCatalog();
                    PdfDictionary names = (PdfDictionary) PdfReader.getPdfObject(catalog.get(PdfName.NAMES));
                    if (names != null) {

                        PdfDictionary embeddedf = (PdfDictionary) PdfReader.getPdfObject(names.get(PdfName.EMBEDDEDFILES));
                        if (embeddedf != null) {
                            for (PdfName ndfName : (Set<PdfName>) embeddedf.getKeys()) {
                                embeddedf.remove(ndfName);
                            }
                            // Drops the file streams that are no longer referenced once the
                            // entries are gone.
                            this.reader.removeUnusedObjects();

                        }
                    }

                    // Closing the stamper writes the modified document to the temporary path.
                    PdfStamper stp = new PdfStamper(this.reader, new FileOutputStream(temp));
                    stp.close();

                } catch (Exception e) {
                    // Wrapped here, then caught by the outer handler, which logs it and returns
                    // "".
                    throw new EsignFormatterException("[deleteSignedAttachments] Error al eliminar los adjuntos ", e);
                }

            } else {
                out = new FileOutputStream(temp);
                writeTo(out);

            }

        } catch (Exception e) {
            log.error2("", e);

            temp = "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    log.error2("", ex);
                }
            }
        }

        return temp;
    }

    protected final String resolveOutputPath() throws IOException {
        File temp;

        // Nos protegemos por si el objeto de salida lo han inicializado.
        if (!outputPath.equals("")) {
            // outputPath replaces tempDirectory, so later calls keep using it, and ensureDirectory
            // is called on it before its path is returned.
            tempDirectory = outputPath;
            temp = new File(tempDirectory);
            FileUtils.ensureDirectory(tempDirectory);

        } else {
            if (this.tempFileName.equals("")) {
                String type = getName3();
                if (type.equals("")) {
                    type = "tmp";
                }
                // File.createTempFile creates an empty file named with the "esig" prefix and the
                // extension from getName3, such as esig123.pdf, inside tempDirectory.
                temp = File.createTempFile("esig", '.' + type, new File(this.tempDirectory));

            } else {
                // The name is appended to tempDirectory and stored back, so tempDirectory then
                // holds the file path.
                this.tempDirectory += this.tempFileName;
                temp = new File(this.tempDirectory);
            }
        }

        return temp.getAbsolutePath();
    }

    @Override
    public void finalize() {
        try {
            // Drops references to the document and results; any error is only logged.
            super.finalize();
            this.chain = null;
            this.data = null;
            this.reader = null;
            this.signatureHelper = null;
            this.chain = null;
            this.currentSignature = null;
        } catch (Throwable e) {
            log.error2("", e);
        }

    }

    @Override
    public final String[] getWarnings() {
        // Returns null, not an empty array.
        return null;
    }

    @Override
    public final byte[] getSignatureBytes() {
        return currentSignature.getSignatureBytes();
    }

    @Override
    public final String getCommonName() {
        return currentSignature.getCommonName();
    }

    @Override
    public final ArrayList getAttributes() {
        return currentSignature.getAttributes();
    }

    @Override
    public final String getSignatureReason() {
        // Returns the entry's policy, which createFailedSignature sets to null; getReason returns
        // the signature reason.
        return currentSignature.getPolicy();
    }

    @Override
    public final int getTimestampVersion() {
        // Returns the entry's signatureHeight, which createFailedSignature sets to 2.
        return currentSignature.getSignatureHeight();
    }

    @Override
    public final int getHashLength() {
        // Returns the entry's signatureWidth; createFailedSignature sets 0, and a value of 1 on
        // the last field makes verifySignatures return true.
        return currentSignature.getSignatureWidth();
    }

    @Override
    public final String getSignerName() {
        return currentSignature.getSignerName();
    }

    @Override
    public final int getSignatureVersion() {
        // Returns the entry's signatureY, which createFailedSignature sets to 0.
        return currentSignature.getSignatureY();
    }

    @Override
    public final String getEmail() {
        return currentSignature.getEmail();
    }

    @Override
    public final String getDepartment() {
        return currentSignature.getDepartment();
    }

    @Override
    public final byte[] getData() {

        // The constructor's array, or null when the instance was built from a path.
        return this.data;
    }

    @Override
    public final int getPolicyVersion() {
        // Returns the entry's signatureX, which createFailedSignature sets to 2.
        return currentSignature.getSignatureX();
    }

    @Override
    public final X509Certificate getCertificate() {
        return currentSignature.getCertificate();
    }

    @Override
    public final Date[] getValidityDates() {
        return currentSignature.getValidityDates();
    }

    @Override
    public final int getCode() {
        // 7 is the code FormatterFactory maps to PdfSignatureVerifier.
        return 7;
    }

    @Override
    public final String getOrganization() {
        return currentSignature.getOrganization();
    }

    @Override
    public final String getSignerSerial() {
        return currentSignature.getSignerSerial();
    }

    @Override
    public final String getLocation() {
        // Same value as getContentType.
        return currentSignature.getLocation();
    }

    @Override
    public final boolean isTimeStampIncluded() {
        // The flag set by setSignatureType or createFailedSignature.
        return currentSignature.isTimestamped();
    }

    public final String getReason() {
        return currentSignature.getSignatureReason();
    }

    /**
     * In-memory bytes take priority; otherwise a RangeInputStream reads the four offsets from the
     * path or the stream. The result is null when the array does not have four entries, when both
     * path and stream are null, or when an error is logged.
     */
    private static DataHandler getByteRangeStream(PdfArray byteRange, String path, byte[] bytes, InputStream stream) {
        DataHandler handler = null;
        try {
            if (bytes != null) {
                byte[] rangeBytes = getByteRange(byteRange, bytes);
                handler = FileUtils.toDataHandler(rangeBytes);
            } else {
                ArrayList ranges = byteRange.getArrayList();
                // For a /ByteRange of [0 840 960 240], the stream yields bytes 0 to 839 followed
                // by bytes 960 to 1199.
                if (ranges.size() == 4) {
                    int[] offsets = new int[4];
                    offsets[0] = ((PdfNumber) ranges.get(0)).intValue();
                    offsets[1] = ((PdfNumber) ranges.get(1)).intValue();
                    offsets[2] = ((PdfNumber) ranges.get(2)).intValue();
                    offsets[3] = ((PdfNumber) ranges.get(3)).intValue();
                    if (path != null) {
                        RangeInputStream rangeStream = new RangeInputStream(path, offsets);
                        handler = new DataHandler(new RangeDataSource(rangeStream, "application/pdf"));
                    } else if (stream != null) {
                        RangeInputStream rangeStream = new RangeInputStream(stream, offsets);
                        handler = new DataHandler(new RangeDataSource(rangeStream, "application/pdf"));
                    }
                }
            }
        } catch (Exception e) {
            log.error2("[getByteRange] Error al recuperar el byteRange del pdf", e);
        }
        return handler;
    }

    private static byte[] getByteRange(PdfArray byteRange, byte[] bytes) {
        byte[] result = null;
        try {
            ArrayList ranges = byteRange.getArrayList();
            if (ranges.size() == 4) {
                int start1 = ((PdfNumber) ranges.get(0)).intValue();
                int length1 = ((PdfNumber) ranges.get(1)).intValue();
                int start2 = ((PdfNumber) ranges.get(2)).intValue();
                int length2 = ((PdfNumber) ranges.get(3)).intValue();
                // Both ranges are checked against the array before copying, and an out-of-range
                // pair returns null instead of throwing. With [0 840 960 240] on a 1200-byte
                // array, 960+240=1200 passes and the result is 1080 bytes long.
                if (!isRangeWithin(start1, length1, bytes.length) || !isRangeWithin(start2, length2, bytes.length)) {
                    log.error2("[getByteRange] ByteRange fuera de los límites del documento", null);
                    return null;
                }
                result = new byte[length1 + length2];
                System.arraycopy(bytes, start1, result, 0, length1);
                System.arraycopy(bytes, start2, result, length1, length2);
            }
        } catch (Exception e) {
            log.error2("", e);
        }
        return result;
    }

    private static boolean isRangeWithin(int start, int length, int total) {
        // Uses long arithmetic so the sum cannot wrap: a start of 2,000,000,000 and a length of
        // 500,000,000 give 2,500,000,000, which exceeds the total instead of turning negative.
        return start >= 0 && length >= 0 && (long) start + (long) length <= (long) total;
    }

    @Override
    public final Collection getSigners2() {
        // Comes from the helper of the last parsed field, which is null before any verification.
        return signatureHelper.getSigners2();
    }

    @Override
    public final Collection getCrls() {
        return signatureHelper.getCrls();
    }

    @Override
    public final RevocationTable getSignaturePolicy() {
        return currentSignature.getSignaturePolicy();
    }

    public final int getStatusCode() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final boolean isValid2() {
        // Depends only on what openReader found; no verification is involved.
        if (this.hasSignatures || this.hasAttachments) {
            return true;
        }
        return false;
    }

    @Override
    public final boolean check(byte[] pieces) {
        // The argument is not consulted; the result equals isValid2.
        if (this.hasSignatures || this.hasAttachments) {
            return true;
        }
        return false;
    }

    @Override
    public final String createTempFile(String ext) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final String createTempFileIn(String path, String ext) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void reset() {
        try {
            // When the reader is already set, openReader only refreshes tempDirectory; errors are
            // logged.
            openReader();
        } catch (Exception e) {
            log.error2("", e);
        }
    }

    @Override
    public final String lookupLabel(String path) {
        FileOutputStream output = null;
        try {
            // Sets outputPath, so resolveOutputPath returns this path in absolute form, and the
            // document without its signature fields is written there. On an early failure, the
            // path given by the caller is returned.
            this.outputPath = path;
            path = resolveOutputPath();
            output = new FileOutputStream(path);
            writeTo(output);
            output.close();
        } catch (Exception e) {
            log.error2("", e);
        }
        return path;
    }

    @Override
    public final byte[] sign(String path, String pathName, String certificate, String alg, Collection certs, Collection crls, int i) {
        // Signing is not offered by this verifier; it always returns null.
        return null;
    }

    @SneakyThrows
    private boolean hasSignedAttachments() {

        // A local that shadows the field; openReader stores the returned value in the field.
        boolean hasAttachments = false;

        byte[] attachmentBytes = null;

        try {
            PdfDictionary catalog = this.reader.getCatalog();
            PdfDictionary names = (PdfDictionary) PdfReader.getPdfObject(catalog.get(PdfName.NAMES));
            if (names != null) {
                PdfDictionary embeddedf = (PdfDictionary) PdfReader.getPdfObject(names.get(PdfName.EMBEDDEDFILES));
                if (embeddedf != null) {
                    // The /Names array alternates names and file-spec dictionaries, so j steps by
                    // 2 and j+1 is the dictionary. For [(a.xml) <<...>> (b.pdf) <<...>>], j takes
                    // the values 0 and 2.
                    PdfArray embeddedNames = embeddedf.getAsArray(PdfName.NAMES);

                    PdfDictionary fDict;
                    PdfDictionary efDict = null;
                    for (int j = 0; embeddedNames != null && j < embeddedNames.size(); j += 2) {
                        fDict = embeddedNames.getAsDict(j + 1);
                        // Referencia a los adjuntos seleccionados...
                        efDict = fDict.getAsDict(PdfName.EF);
                        // Each key of /EF names an embedded stream; the file name is read from the
                        // file spec under the same key.
                        for (PdfName ndfName : (Set<PdfName>) efDict.getKeys()) {
                            PRStream stream = (PRStream) PdfReader.getPdfObject(efDict.getAsIndirectObject(ndfName));
                            PdfString s = fDict.getAsString(ndfName);
                            String fileName = s.toString();

                            if (log.isDebugEnabled()) {
                                log.debug(new StringBuilder("[checkXAdESAttachments] Encontrado adjunto: ").append(fileName).toString());
                            }

                            attachmentBytes = PdfReader.getStreamBytes(stream);
                            // FormatterFactory decides whether the bytes hold a signature; a
                            // non-null formatter counts as a signed attachment.
                            AbstractSignatureVerifier formatter = FormatterFactory.getFormatter(attachmentBytes);
                            if (formatter != null) {

                                if (log.isDebugEnabled()) {
                                    log.debug(new StringBuilder("[checkXAdESAttachments] Adjunto firmado: ").append(fileName).toString());
                                }

                                if (signedAttachments == null) {
                                    signedAttachments = new ArrayList();
                                }
                                signedAttachments.add(formatter);
                                hasAttachments = true;
                            } else {

                                if (log.isDebugEnabled()) {
                                    log.debug(new StringBuilder("[checkXAdESAttachments] El adjunto: ").append(fileName).append(" no se encuentra firmado.").toString());
                                }

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Wrapped and thrown through SneakyThrows; openReader's catch then sets hasSignatures
            // to false.
            throw new EsignFormatterException("[checkXAdESAttachments] Error al comprobar los adjuntos del pdf ", e);
        }

        return hasAttachments;
    }

    /**
     * Metodo para rellenar los datos de un XmpSchema en el SignatureInfo.
     *
     * @param schema XmpSchema o SignatureMetadataSchema con la información recuperada desde los metadatos pdf.
     * @param signatureInfo SignatureInfo con datos pendientes de información.
     */
    private static void applySignerSchema(SignatureMetadataSchema schema, SignatureInfo signatureInfo) {
        if (schema != null && signatureInfo != null) {

            // Overwrites the name, signing date, serial and role; the date then also becomes the
            // default for the next field in verifySignatures.
            signatureInfo.setSignerName(schema.getNameSigner());
            signatureInfo.setSigningDate(schema.getSigningTime());
            signatureInfo.setSignerSerial(schema.getSignerNif());
            signatureInfo.setSignerRole(schema.getSignerTitle());
        }
    }

    private static SignedData2 extractAppearance(AcroFields.Item item, float[] positions) {

        SignedData2 appearance = null;
        PdfDictionary n2Stream = null;
        PdfDictionary n2Resources = null;
        PdfDictionary n2Xobjects = null;
        PdfDictionary keys = null;
        PdfDictionary resources2 = null;

        PdfDictionary widget = null;
        PdfDictionary appearance2 = null;
        PdfDictionary n = null;

        PRStream img = null;

        byte[] data = null;

        String format = null;

        try {

            // Nos aseguramos primero tener un diccionario.
            widget = item.getWidget(0);

            if (widget != null) {

                // Después, obtenemos la capa de apariencia AP.
                appearance2 = widget.getAsDict(PdfName.AP);

                if (appearance2 != null) {

                    // Se accede al diccionario normal de apariencia.
                    n = (PdfDictionary) appearance2.getDirectObject(PdfName.N);

                    if (n != null) {
                        // Accedemos a los recursos.
                        resources2 = n.getAsDict(PdfName.RESOURCES);

                        if (resources2 != null) {
                            n = resources2.getAsDict(PdfName.XOBJECT);

                            if (n != null) {

                                appearance = new SignedData2();
                                if (positions != null) {
                                    Integer.valueOf((int) positions[0]);
                                    Float.valueOf(positions[1]);
                                    Float.valueOf(positions[2]);
                                    Float.valueOf(positions[3]);
                                    Float.valueOf(positions[4]);
                                }

                                keys = (PdfDictionary) n.getDirectObject(PdfName.FRM);
                                if (keys != null) {
                                    resources2 = keys.getAsDict(PdfName.RESOURCES);

                                    if (resources2 != null) {
                                        n = resources2.getAsDict(PdfName.XOBJECT);

                                        if (n != null) {
                                            PdfObject form1 = n.getDirectObject(PdfName.N2);

                                            // Comprobamos si tiene un stream
                                            if (form1 != null && form1.isStream()) {

                                                // Obtenemos streams de xobjects
                                                n2Stream = (PdfDictionary) form1;
                                                n2Resources = n2Stream.getAsDict(PdfName.RESOURCES);

                                                if (n2Resources != null) {
                                                    n2Xobjects = n2Resources.getAsDict(PdfName.XOBJECT);

                                                    if (n2Xobjects != null) {
                                                        // Se toma la primera imagen de los xobjects
                                                        Iterator imageNames = n2Xobjects.getKeys().iterator();
                                                        PdfName imageName = null;
                                                        if (imageNames.hasNext()) {
                                                            imageName = (PdfName) imageNames.next();
                                                        }

                                                        // Intentamos acceder a la imagen
                                                        img = (PRStream) n2Xobjects.getAsStream(imageName);

                                                        if (img != null) {
                                                            // The image is converted to PNG bytes, which
                                                            // verifySignatures stores in Base64.
                                                            data = PDFToolbox.getImageBytesFromPDfStream(img, "png");
                                                            format = "png";
                                                            appearance.data = data;
                                                            appearance.validated = true;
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
            // Errors are only logged; the result is then null or an unvalidated object.
            log.error2("Error recuperando appereance", e);
        }

        return appearance;
    }

    private static Map<Integer, SignatureMetadataSchema> buildSignerCache(PdfReader reader) {

        Map<Integer, SignatureMetadataSchema> signatureLevelNodes = null;
        ArrayList<XmpSchema> xmpSchemas = null;
        Integer levelNumber = null;

        try {
            // Reads the XMP schemas stored in PieceInfo under PDFFormatter.CRYPTO_XMP_PDF_NAME.
            xmpSchemas = PDFToolbox.getPieceInfoDictionaryMetadata(reader, PDFFormatter.CRYPTO_XMP_PDF_NAME,
                    new SignatureMetadataSchema());

            if (xmpSchemas != null && !xmpSchemas.isEmpty()) {

                signatureLevelNodes = new HashMap<Integer, SignatureMetadataSchema>();
                SignatureMetadataSchema signerSchema = null;

                for (XmpSchema xmpSchema : xmpSchemas) {
                    signerSchema = (SignatureMetadataSchema) xmpSchema;
                    levelNumber = signerSchema.getSignatureNumber();

                    // Schemas without a signature number are skipped; with duplicate numbers, the
                    // later schema replaces the earlier one.
                    if (levelNumber != null) {
                        signatureLevelNodes.put(levelNumber, signerSchema);
                    }
                }
            }

        } catch (Exception e) {

            log.error2("Error al construir cache de firmantes XMP", e);

        }

        return signatureLevelNodes;

    }

    /**
     * Mñetodo para obtener la firma cuando no se ha podido verificar de algún modo.
     *
     * @param signatureDict diccionario con datos de la firma.
     * @return devuelve el objeto de firma establecido con valore por defecto.
     */
    private static SignatureInfo createFailedSignature(PdfDictionary signatureDict) {

        SignatureInfo signatureInfo;
        PdfObject subfilter = null;
        PdfString text = null;

        signatureInfo = null;
        try {
            signatureInfo = new SignatureInfo();
            subfilter = signatureDict.get(PdfName.SUBFILTER);

            // Uses the same subfilter rules as the non-CAdES branch of setSignatureType, but the
            // entry is always marked unverified.
            if (subfilter != null && subfilter.toString().replaceAll("/", "").equals("adbe.pkcs7.detached")) {
                signatureInfo.setSignatureFormat("PADES");
                signatureInfo.setLocation("PADES_BASIC");
                signatureInfo.setTimestamped(true);
                signatureInfo.setVerified(false);
            } else if (subfilter != null && subfilter.toString().replaceAll("/", "").equals("adbe.pkcs7.sha1")) {
                signatureInfo.setSignatureFormat("PADES");
                signatureInfo.setLocation("PADES_BASIC_SHA1");
                signatureInfo.setTimestamped(true);
                signatureInfo.setVerified(false);
            } else {
                signatureInfo.setSignatureFormat("PDF");
                signatureInfo.setLocation("");
                signatureInfo.setTimestamped(false);
                signatureInfo.setVerified(false);
            }

            // Fixed placeholders: getSignatureVersion returns 0, getPolicyVersion returns 2, and a
            // width of 0 keeps the error flag of verifySignatures false.
            signatureInfo.setSignatureY(0);
            signatureInfo.setSignatureX(2);
            signatureInfo.setSignatureWidth(0);

            // The date and signer name come straight from the dictionary's /M and /Name entries
            // when they are present.
            text = (PdfString) signatureDict.get(PdfName.M);
            if (text != null) {
                signatureInfo.setSigningDate(PdfDate.decode(text.toString()).getTime());
            }

            text = (PdfString) signatureDict.get(PdfName.NAME);
            if (text != null) {
                signatureInfo.setSignerName(text.toString());
            }

            signatureInfo.setSignerEmail(null);
            signatureInfo.setSignerSerial(null);
            signatureInfo.setKeyUsages((String[]) null);
            signatureInfo.setSignerRole(null);
            signatureInfo.setSignatureMode("");

            signatureInfo.setProperties((Map) null);
            signatureInfo.setSignatureBytes((byte[]) null);
            signatureInfo.setCommonName("");

            signatureInfo.setSignaturePage(2);
            signatureInfo.setSignatureHeight(2);
            signatureInfo.setPolicy((String) null);
        } catch (Exception e1) {

            // After a failure the partly filled object is returned, or null when construction
            // itself failed.
            log.error2("Error en la construccion del objeto SignatureID para el caso de fallo de una firma PDF", e1);
        }

        return signatureInfo;
    }

}
