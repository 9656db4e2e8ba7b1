/*
 * Verifies an AFIRMA envelope: an XML document whose AFIRMA element holds a CONTENT child with the
 * Base64 SHA-1 digest of an original document, followed by an embedded XAdES signature. The
 * document is parsed lazily from a file path or a stream. analyzeAfirma extracts the digest text,
 * and verify compares it with the digest of a supplied original before handing the signed bytes to
 * a XadesVerifier. That verifier is kept in a field and backs most getters, and its certificate,
 * policy, level, hash algorithm and chain are copied into the inherited state. isValid2 must run
 * before verify so the stored digest is present; loadDocument and loadSignature instead serialize
 * the embedded signature and verify it without any hash check.
 */
package com.valnomex.esigna.api.crypto.verify;

import com.valnomex.esigna.api.data.store.DataValidator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.security.Init;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.crypto.CryptoUtils;

/**
 * Verificador de firmas AFIRMA.
 */
public class AfirmaVerifier extends AbstractSignatureVerifier implements DataValidator {

    /**
     * Parsed envelope, cached by parseDocument; the load methods set it to null so that the next
     * parse reads the new source.
     */
    private Document document;
    /**
     * File source; parseDocument prefers it over inputStream whenever it is non-empty.
     */
    private String filePath = null;
    /**
     * Stream source, closed and cleared after verify or when a new signature is loaded, so it can
     * be parsed at most once.
     */
    private InputStream inputStream;
    /**
     * Original document bytes stored by verify; when set, lookupLabel writes these out instead of
     * asking the XAdES verifier.
     */
    private byte[] rawContent = null;
    /**
     * XAdES verifier built from the embedded signature; it stays null until verifyHashAndParse
     * finds a digest match or verifyXades runs, and until then the getters that read it fall back
     * to defaults or throw.
     */
    private XadesVerifier afirma = null;
    /**
     * Base64 digest text from the CONTENT element, filled by analyzeAfirma and compared in
     * verifyHashAndParse.
     */
    private String content = null;
    private static final EsignaLogger log = EsignaLogger.getLogger2(AfirmaVerifier.class.getName());
    /**
     * Cleared by analyzeAfirma when the first child of AFIRMA is not CONTENT; reported by
     * isCompleteDocument.
     */
    private boolean contentValid = true;
    /** Politica y tipo de la firma XAdES contenida, leidos del verificador XAdES. */
    private String policyUrl = null;
    private String contentType = null;

    /**
     * Tries to parse at once, but with no path or stream set nothing is read and document stays
     * null; failures are only logged.
     */
    public AfirmaVerifier() {
        try {
            parseDocument();
        } catch (Exception e) {
            log.debug("[EVerifyAfirma] : El archivo firmado no es AFIRMA.", e);
        } catch (Throwable t) {
            log.debug("[EVerifyAfirma] : El archivo firmado no es AFIRMA.", t);
        }
    }

    /**
     * Constructor a partir del contenido de la firma.
     *					
     * @param fileContentBytes   contenido con la firma a decodificar
     */
    public AfirmaVerifier(byte[] fileContentBytes) {
        // Parsing is deferred: the stream is read on the first parseDocument call, triggered by
        // isValid2 or loadSignature.
        inputStream = new ByteArrayInputStream(fileContentBytes);
        filePath = null;

    }

    /**
     * Only records the path; the file is opened on the first parseDocument call.
     */
    public AfirmaVerifier(String filePath) {
        inputStream = null;
        this.filePath = filePath;

    }

    /**
     * Verifies the signature.
     *
     */
    public final void verify(byte[] original, byte[] signedDocument) throws EsignFormatterException {

        boolean forceError = false;
        Boolean valid = null;

        try {
            // Missing inputs end verification silently, with no result set and no exception.
            if ((original == null) || (signedDocument == null)) {
                log.info("[EVerifyAfirma] Error verificando AFIRMA. En necesario adjuntar los dos ficheros, original y firmado.");
                return;
            }

            // Kept so that lookupLabel can write the original back out.
            rawContent = original;

            // True only when the SHA-1 digest matches content and the XAdES result code is 1.
            valid = this.verifyHashAndParse(original, signedDocument);

            // A null verifier means the digest did not match or content was never extracted,
            // because verifyHashAndParse creates it only after a match; this is the one outcome
            // reported to the caller as an exception.
            if (afirma == null) {
                throw new EsignFormatterException("[EVerifyAfirma] Error verificando AFIRMA. No se ha podido verificar la firma XAdES.", null);
            }

            // Stores the XAdES verifier's schema result together with the combined
            // digest-and-signature outcome.
            setResult(String.valueOf(afirma.resultSchema), valid.booleanValue());

        } catch (EsignFormatterException ex) {
            throw ex;
        } catch (Exception e) {
            // Any other failure is only logged, leaving the result unset.
            log.error2("[EVerifyAfirma] Error verificando AFIRMA.", e);
        } finally {
            // The stream is released whatever the outcome, so a later parse needs a new source.
            closeInputStream();
            valid = forceError;
        }

    }

    /**
     * 
     * @param originalis InputStream con el fichero original
     * @param signaturedocis InputStream con el fichero XAdES
     * @throws EsignFormatterException
     */
    @Override
    public final void loadDetachedStreams(final InputStream originalis, final InputStream signaturedocis) throws EsignFormatterException {
        // Reads both streams fully and delegates to verify. Formatter errors are rewrapped, but
        // other failures, such as a read error, are only logged, so the caller sees no exception,
        // unlike loadDetachedFiles and loadDetachedMixed.
        try {
            /* Obtener el contenido del fichero original */
            byte[] original = BinaryUtil.readAllBytes(originalis);

            byte[] signedDocument = BinaryUtil.readAllBytes(signaturedocis);

            this.verify(original, signedDocument);
        } catch (EsignFormatterException ex) {
            throw new EsignFormatterException(ex.getMessage(), ex);
        } catch (Exception e) {
            log.error2("[EVerifyAfirma] Error verificando AFIRMA.", e);
        }

    }

    /**
     * Reads both files fully and delegates to verify; every failure reaches the caller as an
     * EsignFormatterException.
     */
    @Override
    public final void loadDetachedFiles(final String originalPath, final String signaturePath) throws EsignFormatterException {
        File originalFile = null;
        File xadesFile = null;
        byte[] original, signedDocument;

        try {

            originalFile = new File(originalPath);
            xadesFile = new File(signaturePath);

            /* Obtener el contenido del fichero original */
            original = BinaryUtil.readFileBytes(originalFile);

            signedDocument = BinaryUtil.readFileBytes(xadesFile);

            this.verify(original, signedDocument);
        } catch (EsignFormatterException ex) {
            throw new EsignFormatterException(ex.getMessage(), ex);
        } catch (Exception e) {
            log.error2("[EVerifyAfirma] Error verificando AFIRMA.", e);
            throw new EsignFormatterException("[EVerifyAfirma] Error verificando AFIRMA.", e);
        }
    }

    /**
     * Same as loadDetachedFiles, except that the signature comes from a stream and the original
     * from a file path.
     */
    @Override
    public final void loadDetachedMixed(final String filename, final InputStream signaturedocis) throws EsignFormatterException {

        byte[] original;
        byte[] signedDocument;

        try {

            original = BinaryUtil.readFileBytes(new File(filename));
            signedDocument = BinaryUtil.readAllBytes(signaturedocis);

            this.verify(original, signedDocument);
        } catch (EsignFormatterException ex) {
            throw new EsignFormatterException(ex.getMessage(), ex);
        } catch (Exception e) {
            log.error2("[EVerifyAfirma] Error verificando AFIRMA.", e);
            throw new EsignFormatterException("[EVerifyAfirma] Error verificando AFIRMA.", e);
        }
    }

    /**
     * Parsea el documento XML a partir de la ruta o del stream.
     *
     */
    private boolean parseDocument() {
        try {
            // Parses only once: a cached document is kept until a load method clears it.
            if (this.document == null) {
                // Initializes the Apache XML Security library before any signature handling.
                Init.init();
                DocumentBuilderFactory factory = null;
                factory = DocumentBuilderFactory.newInstance();
                // Without namespace awareness, getElementsByTagName matches the literal names
                // AFIRMA and CONTENT, so prefixed elements are not found.
                factory.setNamespaceAware(false);
                // Evita la resolucion de entidades externas
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // Also skips loading an external DTD referenced by the document.
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                // A non-empty path wins over the stream; a missing file is logged as an error and
                // leaves document null.
                if (filePath != null && !filePath.equals("")) {
                    File file = new File(filePath);
                    if (!file.exists()) {
                        throw new FileNotFoundException("[EVerifyAfirma] Fichero con ruta " + filePath + " no encontrado.");
                    }
                    this.document = builder.parse(file);
                } else if (inputStream != null) {
                    // Consumes the stream, which cannot be parsed again; this is why the document
                    // is cached.
                    this.document = builder.parse(inputStream);
                }
            }
        } catch (FileNotFoundException e) {
            log.error("[EVerifyAfirma] Error al parsear fichero : " + filePath, e);
        } catch (Exception e) {
            // Input that is not XML is logged at debug level only.
            log.debug("[EVerifyAfirma] : El archivo firmado no es XML.", e);
        } catch (Throwable t) {
            log.debug("[EVerifyAfirma] : El archivo firmado no es XML.", t);
        }
        // Always returns true; callers learn of a failure only through document staying null.
        return true;
    }

    /**
     * Busca el nodo AFIRMA y extrae su contenido.
     *
     */
    private boolean analyzeAfirma() {

        boolean foundAFirma = false;
        NodeList afirmaList = null;
        Node afirmaElement = null;
        try {
            // Only the first AFIRMA element is examined; a null document raises a
            // NullPointerException that is caught below, making the method return false.
            afirmaList = document.getElementsByTagName("AFIRMA");
            if (afirmaList.getLength() > 0) {
                afirmaElement = afirmaList.item(0);
                if (afirmaElement != null) {
                    NodeList afirmaChilds = afirmaElement.getChildNodes();
                    // Only the very first child counts: whitespace before CONTENT forms a "#text"
                    // node that fails the name check, and an empty AFIRMA gives null here, so the
                    // caught exception returns false.
                    Node contentElement = afirmaChilds.item(0);
                    if (contentElement.getNodeName().equals("CONTENT")) {
                        content = contentElement.getTextContent();

                    } else {
                        contentValid = false;
                    }
                    // The envelope counts as found even without CONTENT; completeness is reported
                    // separately through contentValid.
                    foundAFirma = true;
                }
            }

        } catch (Exception e) {
            log.debug("[analizeAfirma] : No se trata de un fichero Afirma bien formado.");
        }
        return foundAFirma;
    }

    @Override
    public final boolean isValid2() {
        boolean isValid = false;
        // Parses if needed, then reports whether an AFIRMA element exists; as a side effect it
        // fills content, which verify needs.
        parseDocument();
        if (analyzeAfirma()) {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public final String getCommonName() {
        String name = "";
        try {
            // With no XAdES verifier yet, the NullPointerException is logged and "" is returned.
            name = (this.afirma.getCommonName());
        } catch (Exception e) {
            log.error2("[EVerifyAfirma] : Error al obtener la firma", e);
        }
        return name;
    }

    @Override
    public final String getAlgorithm2() {
        return "AFIRMA";
    }

    @Override
    public final String getDigestOid() {
        // Unlike the guarded getters, this throws NullPointerException when no XAdES verifier
        // exists yet.
        return afirma.getDigestOid();
    }

    /**
     * 
     * @return boolean
     * 
     */
    @Override
    public final boolean isCompleteDocument() {
        return (this.contentValid);
    }

    /**
     * 
     * @return boolean
     *
     */
    @Override
    public final boolean isVerified() {
        try {
            // If the verifier is missing, the previous value of verified is returned unchanged.
            this.verified = afirma.isVerified();
        } catch (Exception e) {
            log.error2("[EVerifyAfirma] : Error al obtener propiedad si es firma avanzada.", e);
        }
        return this.verified;
    }

    /**
     * 
     * @return String
     * 
     */
    @Override
    public final String getPolicyUrl() {
        try {
            // Refreshes the cached value; if the verifier is missing, the last value, initially
            // null, is returned.
            this.policyUrl = afirma.getPolicyUrl();
        } catch (Exception e) {
            log.error2("[EVerifyAfirma] : Error al obtener propiedad si es firma avanzada.", e);
        }
        return this.policyUrl;
    }

    /**
     * 
     * @return String
     * 
     */
    @Override
    public final String getContentType() {
        try {
            // Same caching as getPolicyUrl: on failure the previous value, initially null, is
            // returned.
            this.contentType = afirma.getContentType();
        } catch (Exception e) {
            log.error2("[EVerifyAfirma] : Error al obtener propiedad base profile.", e);
        }
        return this.contentType;
    }

    @Override
    public final String getOrganization() {
        String certDet = "";

        try {
            // Guarded like getCommonName, so "" is returned when the value is unavailable.
            certDet = this.afirma.getOrganization();
        } catch (Exception e) {
            log.error2("", e);
        }
        return certDet;
    }

    @Override
    public final String getDepartment() {
        String certDet = "";

        try {
            certDet = this.afirma.getDepartment();
        } catch (Exception e) {
            log.error2("", e);

        }
        return certDet;
    }

    @Override
    public final Date getSigningDate() {
        Date date = null;
        try {
            // Null when no XAdES verifier exists.
            date = afirma.getSigningDate();
        } catch (Exception e) {
            log.error2("", e);
        }

        return date;
    }

    @Override
    public final byte[] getSignatureBytes() {
        byte[] sign = null;
        try {
            sign = afirma.getSignatureBytes();
        } catch (Exception e) {
            log.error2("", e);
        }
        return sign;
    }

    @Override
    public final ArrayList getAttributes() {
        ArrayList<String> afirmaAttributes = null;
        try {
            afirmaAttributes = afirma.getAttributes2();
        } catch (Exception e) {
            log.error2("", e);
        }
        return afirmaAttributes;
    }

    /**
     * Comprueba el hash del original contra el contenido AFIRMA y verifica la firma XAdES.
     *
     */
    public final boolean verifyHashAndParse(final byte[] original, final byte[] signedDocument) {
        boolean isValid = false;

        try {

            // TODO: utilizar un algoritmo de hash que no esté harcodeado
            byte[] digest = CryptoUtils.computeDigest(original, "SHA-1");

            // Base64 of 20 bytes is 28 characters; any line breaks the encoder inserts are
            // stripped so that the text can equal the CONTENT value.
            String digestb64 = BinaryUtil.encodeBase64Text(digest).replace("\n", "").replaceAll("\r", "");

            // content is null unless analyzeAfirma ran, and in that case this comparison is always
            // false.
            if (digestb64.equals(this.content)) {
                // The whole signed document is passed to the XAdES verifier, not just the embedded
                // node.
                afirma = new XadesVerifier(signedDocument);
                afirma.verifyStream(signedDocument);
                // Copies the certificate, policy, level, hash algorithm and a fresh chain list
                // into the inherited state, so the common getters report this signature.
                setCertificate(afirma.getCertificate());
                this.signaturePolicy = afirma.getSignaturePolicy();
                this.signatureLevel = afirma.signatureLevel;
                this.hashAlgorithm = afirma.hashAlgorithm;
                this.chain = new ArrayList();
                this.chain.addAll(afirma.getCertificateChain());
                // Only result code 1 counts as success; any other code leaves isValid false.
                isValid = (afirma.getResultCode() == 1);
            } else {
                log.info("[EVerifyAfirma] Error verificando AFIRMA. El hash incluido en la firma no coincide con el del original.");

            }

        } catch (Exception e) {
            // Any failure, including one from the XAdES verifier, yields false.
            log.error2("[verificarDocumento AFIRMA] Error en verificarDocumento.", e);
        }

        return isValid;

    }

    /**
     * Verifies only the embedded XAdES node, with no comparison against an original, and stores no
     * result; loadDocument and loadSignature rely on it.
     */
    public final void verifyXades() {
        // Se construye el nodo AFIRMA con el xades

        ByteArrayInputStream bs = null;

        try {
            // If serialization fails this is null and the stream constructor throws; the failure
            // is only logged and afirma is left unchanged.
            byte[] serialized = serializeAfirmaNode();
            bs = new ByteArrayInputStream(serialized);

            // Se comprueba que se trata de un xades
            afirma = new XadesVerifier(bs);

            // Input the XAdES verifier does not recognize leaves afirma set, but nothing is copied
            // from it.
            if (afirma.isValid2()) {
                // Se verifica el xades
                afirma.verifyStream(serialized);

                setCertificate(afirma.getCertificate());
                this.signaturePolicy = afirma.getSignaturePolicy();
                this.signatureLevel = afirma.signatureLevel;
                this.hashAlgorithm = afirma.hashAlgorithm;
                this.chain = new ArrayList();
                this.chain.addAll(afirma.getCertificateChain());
            } else {
                log.info("Error, el fichero no es XAdES");
            }

        } catch (Exception e) {
            log.error2("[] Error en verificarDocumento.", e);
        }

    }

    @Override
    public final int getHashLength() {
        // Throws NullPointerException when no XAdES verifier exists.
        return afirma.getHashLength();
    }

    @Override
    public final byte[] sign(
            final String strDigest,
            final String date,
            final String format,
            final String type,
            final Collection ue,
            final Collection de,
            final int status) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void setName(final String str) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final String getName3() {
        return "";
    }

    @Override
    public final void setEnabled(final boolean b) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void writeTo(final OutputStream os) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private byte[] serializeAfirmaNode() {

        ByteArrayOutputStream baos = null;
        DOMSource source = null;
        StreamResult result = null;
        TransformerFactory transFactory = null;
        Transformer transformer = null;
        byte[] serializedNode = null;
        try {
            // Starts at the first child of the first AFIRMA element and, when that child is
            // CONTENT, moves to its next sibling, which is serialized as the signature.
            Node signatureNode = document.getElementsByTagName("AFIRMA").item(0).getFirstChild();
            if (signatureNode.getNodeName().equals("CONTENT")) {
                signatureNode = signatureNode.getNextSibling();
            }
            source = new DOMSource(signatureNode);
            baos = new ByteArrayOutputStream();
            result = new StreamResult(baos);
            transFactory = TransformerFactory.newInstance();
            transformer = transFactory.newTransformer();
            // The XML declaration is left out, so the bytes start directly at the serialized node.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(source, result);
//Se obtinen los bits de la firma
            OutputStream outputStream = result.getOutputStream();
            // The StreamResult returns the same stream it was built with, so the cast recovers
            // baos.
            baos = (ByteArrayOutputStream) outputStream;
            serializedNode = baos.toByteArray();
        } catch (Exception e) {
            // On failure null is returned.
            log.error("[EVerifyAfirma] Error al obtener el contenido del nodo AFIRMA", e);
        }
        return serializedNode;
    }

    @Override
    public final String getLabel() {
        String engineName = null;

        try {
            // Delegates to the XAdES verifier; returns null, and logs the error, when no verifier
            // exists.
            engineName = this.afirma.getLabel();
        } catch (Exception e) {
            log.error("[EVerifyAfirma] Error al extraer fichero original.", e);
        }

        return engineName;
    }

    @Override
    public final String lookupLabel(final String nameFile) {

        try {
            // After verify, the stored original is written to nameFile; otherwise extraction is
            // delegated. The given name is returned either way, even if writing failed.
            if (rawContent != null) {
                FileUtils.writeBytes(nameFile, rawContent);
            } else {
                afirma.lookupLabel(nameFile);
            }
        } catch (Exception e) {
            log.error("[EVerifyAfirma] Error al extraer fichero original.", e);
        }

        return nameFile;
    }

    @Override
    public final boolean isValid() {
        return false;
    }

    @Override
    public final byte[] getDigest() {
        byte[] digest;

        if (rawContent != null) {
            digest = rawContent;
        } else {
            digest = afirma.getDigest();
        }

        return digest;
    }

    @Override
    public final String[] getWarnings() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final int getCode() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final boolean check(final byte[] fileContentBytesBytes) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final String createTempFile(final String directory) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final String createTempFileIn(final String str, final String str1) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final byte[] getData() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void reset() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Finalize.
     */
    @Override
    public void finalize() {
        try {
            super.finalize();
            // Drops references and closes any open stream; errors are logged, so finalization does
            // not throw.
            document = null;
            filePath = null;
            rawContent = null;
            closeInputStream();
        } catch (Throwable e) {
            log.error2("", e);
        }
    }

    private void closeInputStream() {
        if (inputStream != null) {
            try {
                // The field is cleared even if close fails, so a second call does nothing.
                inputStream.close();
            } catch (IOException e) {
                log.debug("[EVerifyAfirma] error al cerrar stream.", e);
            } finally {
                inputStream = null;
            }
        }
    }

    @Override
    public final boolean checkSignature() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void loadDocument(final String docFilePath) throws EsignFormatterException {
        FileInputStream is = null;
        try {
            //Se comprueba que el fichero se puede abrir
            is = new FileInputStream(docFilePath);
            is.close();
            filePath = docFilePath;
            // Clearing the cached document forces parseDocument to read the new path, which takes
            // priority over any stream still set.
            document = null;
            parseDocument();
            // Parse errors are swallowed in parseDocument, so a bad file shows up only as a logged
            // failure in verifyXades.
            verifyXades();
        } catch (Exception e) {
            throw new EsignFormatterException("Error al obtener el inputstream", e);
        }
    }

    @Override
    public final void loadSignature(final byte[] signature) {
        ByteArrayInputStream bs = new ByteArrayInputStream(signature);
        // The path is cleared so that parseDocument reads the new stream, and the old stream is
        // closed before being replaced.
        filePath = null;
        closeInputStream();
        inputStream = bs;
        document = null;
        parseDocument();
        // Unlike loadDocument, no exception reaches the caller; failures are only logged.
        verifyXades();

    }

    @Override
    public final List getCertificateChain() {
        // The chain filled by verifyHashAndParse or verifyXades.
        return this.chain;
    }
}
