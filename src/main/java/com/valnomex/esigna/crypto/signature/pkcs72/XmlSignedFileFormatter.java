/*
 * Produces a text envelope that holds a document's file name, the document in Base64 and a
 * detached PKCS#7 signature in Base64, each between fixed tags. The constructor takes the
 * DocumentSigner, builds the signed attributes from the first signature object's content and
 * signing date, and copies the signing certificate into a one-entry chain. setPrivateKey then
 * signs those attributes and encodes the PKCS#7 SignedData, and validate encodes the document.
 * getXmlBytes joins the three parts, so setPrivateKey and validate must both run before it,
 * because it reads the fields they fill. The other signing entry points throw
 * UnsupportedOperationException.
 */
package com.valnomex.esigna.crypto.signature.pkcs72;

import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.crypto.verify.AbstractSigner;
import com.valnomex.esigna.api.crypto.verify.DocumentSigner;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import sun.security.pkcs.ContentInfo;
import sun.security.pkcs.PKCS7;
import sun.security.pkcs.PKCS9Attribute;
import sun.security.pkcs.PKCS9Attributes;
import sun.security.pkcs.SignerInfo;
import sun.security.util.DerOutputStream;
import sun.security.x509.AlgorithmId;
import sun.security.x509.X500Name;

/**
 * Genera un fichero con el nombre del documento, el documento y su firma PKCS#7 en Base64.
 * 
 */
public class XmlSignedFileFormatter extends AbstractSigner {

    /** Etiqueta de inicio de nombre de fichero.*/
    private String fileNameOpen;
    /** Etiqueta de fin de nombre de fichero.*/
    private String fileNameClose;
    /** Etiqueta de inicio de contenido.*/
    private String contentOpen;
    /** Etiqueta de fin de contenido.*/
    private String contentClose;
    /** Etiqueta de inicio de firma.*/
    private String signatureOpen;
    /** Etiqueta de fin de firma.*/
    private String signatureClose;
    /** Firma dentro del xml en BASE 64.*/
    private String encodedPkcs7;
    /** Documento en BASE 64.*/
    private String encodedDocument;
    /** Algoritmo de resumen.*/
    private String digestAlgorithm = "SHA1";

    // Campos para firmar con autentical attributes.
    /** PKCS7.*/
    private PKCS7 pkcs7 = null;
    /** DocumentSigner.*/
    private DocumentSigner context;
    /** Authenticated attributes.*/
    private PKCS9Attributes authAttributes;
    /** SignerInfo.*/
    private SignerInfo[] signerInfos;
    /** ContentInfo.*/
    private ContentInfo contentInfo;
    /** Certificados X509.*/
    private X509Certificate[] certificateChain;

    /** Logger. */
    private static final EsignaLogger logger = EsignaLogger.getLogger(XmlSignedFileFormatter.class.getName());

    /**
     * 
     * XmlSignedFileFormatter.
     * 
     * @param doc Document.
     * @throws EsignFormatterException ex.
     */
    public XmlSignedFileFormatter(DocumentSigner doc)
            throws EsignFormatterException {

        // prepare and checkCertificate both read context, so it must be assigned before they are
        // called.
        this.context = doc;
        DocumentBuilderFactory dbf;
        DocumentBuilder db;

        try {
            fileNameOpen = "<NOMFIC>";
            fileNameClose = "</NOMFIC>";
            contentOpen = "<FACB64>";
            contentClose = "</FACB64>";
            signatureOpen = "<FIRB64>";
            signatureClose = "</FIRB64>";

            //Crear un DocumentBuilderFactory
            dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            //Crear un DocumentBuilder
            db = dbf.newDocumentBuilder();
            //Crear un nuevo Document
            db.newDocument();
            // Builds the authenticated attributes, and then fills the certificate chain that
            // setPrivateKey needs for the issuer and serial number.
            prepare();
            // Prepara los atributos autenticados.
            checkCertificate();
            // Obtiene la cadena de certificados.

        } catch (Exception e) {

            // Every failure, including the checked ones rethrown from prepare, is logged and
            // wrapped in EsignFormatterException.
            logger.error("", e);
            throw new EsignFormatterException(e.getMessage(), e);
        }
    }

    @Override
    public final void prepare() {

        try {

            MessageDigest sha;

            try {
                // Only the content of signature object 0 is digested, and "SHA" resolves to SHA-1
                // in the standard JCA providers.
                sha = MessageDigest.getInstance("SHA");
                sha.update(context.getSignatureObject(0).getContent());
                // The first digest is turned into hex text, and the message-digest attribute is
                // the digest of that text rather than of the raw content. The value is therefore
                // produced in two hashing steps.
                String doc = BinaryUtil.toHex(sha.digest());
                MessageDigest md = MessageDigest.getInstance("SHA");
                // getBytes uses the platform default charset. Hex digits are ASCII, so
                // ASCII-compatible charsets give the same bytes.
                md.update(doc.getBytes());
                byte[] messageDigest = md.digest();

                // The content type is data, the signing time is the signer's date, and the digest
                // comes from the step above. These are the only attributes covered by the
                // signature.
                PKCS9Attribute[] fixedAttributes = new PKCS9Attribute[3];
                fixedAttributes[0] = new PKCS9Attribute(
                        PKCS9Attribute.CONTENT_TYPE_OID, ContentInfo.DATA_OID);
                fixedAttributes[1] = new PKCS9Attribute(
                        PKCS9Attribute.SIGNING_TIME_OID, context.getSigningDate());
                fixedAttributes[2] = new PKCS9Attribute(
                        PKCS9Attribute.MESSAGE_DIGEST_OID, messageDigest);
                authAttributes = new PKCS9Attributes(fixedAttributes);

            } catch (NoSuchAlgorithmException e) {
                // This path is rarely reached, because "SHA" is normally available. It is rethrown
                // through the outer catch.
                throw new Exception("", e);
            }
        } catch (Throwable thrown) {
            // Propaga las excepciones comprobadas sin declararlas.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void validate() throws EsignFormatterException {

        try {
            // Encodes the same content that prepare digested, and stores it for getXmlBytes.
            encodedDocument = BinaryUtil.encodeBase64Text(context.getSignatureObject(0).getContent());
        } catch (Exception ex) {
            throw new EsignFormatterException("", ex);
        }
    }

    @Override
    public final void checkCertificate() throws CertificateException {

        // The certificate is re-parsed through an X.509 CertificateFactory. The chain holds only
        // this signing certificate, with no intermediates.
        X509Certificate signingCert = context.signingCertificate;
        ByteArrayInputStream bais = new ByteArrayInputStream(signingCert.getEncoded());
        CertificateFactory cf;

        cf = CertificateFactory.getInstance("X.509");
        Certificate certificate = cf.generateCertificate(bais);
        certificateChain = new X509Certificate[1];
        certificateChain[0] = (X509Certificate) certificate;

    }

    @Override
    public final void setPrivateKey(PrivateKey privateKey)
            throws EsignFormatterException {

        Signature signature;

        try {

            // digestAlgorithm is "SHA1", which matches the digest used in prepare and the
            // SHA1WithRSA signature.
            AlgorithmId[] digestAlgorithmIds = { AlgorithmId.getAlgorithmId(digestAlgorithm) };

            // This asks for the provider registered as "assembla". If it is not installed,
            // NoSuchProviderException is wrapped in EsignFormatterException below.
            signature = Signature.getInstance("SHA1WithRSA", "assembla");
            signature.initSign(privateKey);
            // The private key signs the DER encoding of the authenticated attributes, not the
            // document. authAttributes is null unless the constructor completed.
            signature.update(authAttributes.getDerEncoding());

            byte[] signatureBytes = signature.sign();

            // The null content makes the PKCS#7 detached. The document travels only in the FACB64
            // element.
            contentInfo = new ContentInfo(ContentInfo.DATA_OID, null);
            BigInteger serial = certificateChain[0].getSerialNumber();

            // The issuer name and serial number identify the signer's certificate to a verifier.
            SignerInfo signerInfo = new SignerInfo(new X500Name(
                    certificateChain[0].getIssuerDN().getName()), serial,
                    AlgorithmId.getAlgorithmId(digestAlgorithm), authAttributes,
                    new AlgorithmId(AlgorithmId.RSAEncryption_oid),
                    signatureBytes, null);

            signerInfos = new SignerInfo[1];
            signerInfos[0] = signerInfo;

            pkcs7 = new PKCS7(digestAlgorithmIds, contentInfo, certificateChain, signerInfos);
            // If encodeSignedData fails, it has returned null before this line.
            encodedPkcs7 = BinaryUtil.encodeBase64Text(encodeSignedData());

        } catch (Exception e) {
            throw new EsignFormatterException(
                    "Error al firmar el documento", e);
        }
    }

    /**
     * Firma base64.
     * @param nameDoc nombre.
     * @param doc doc.
     * @param signature signature
     * @return resultado String
     */
    private String buildXmlEnvelope(final String nameDoc, final String doc,
            final String signature) {

        // Example: with name "a.pdf", document "QUJD" and signature "MIIB", the result is
        // "<NOMFIC>\r\na.pdf\r\n</NOMFIC>\r\n<FACB64>\r\nQUJD\r\n</FACB64>\r\n<FIRB64>\r\nMIIB\r\n</FIRB64>",
        // with no line break after the last tag.
        String res = "";
        StringBuffer resXml;
        try {
            resXml = new StringBuffer(res);
            resXml.append(fileNameOpen).append("\r\n").append(nameDoc).append(
                    "\r\n").append(fileNameClose).append("\r\n");
            resXml.append(contentOpen).append("\r\n").append(doc).append("\r\n").append(
                    contentClose).append("\r\n");
            resXml.append(signatureOpen).append("\r\n").append(signature).append(
                    "\r\n").append(signatureClose);
            res = resXml.toString();
        } catch (Exception e) {
            logger.debug(e.getMessage());
            // On an exception, the caller receives the literal text "error" instead of an
            // envelope.
            res = "error";
        }
        return res;
    }

    /**
     * Devuelve la firma PKCS#7 codificada en DER.
     * 
     * @return Bytes.
     */
    private byte[] encodeSignedData() {

        byte[] signature;
        ByteArrayOutputStream bOut;
        DerOutputStream dOut;
        try {
            bOut = new ByteArrayOutputStream();
            dOut = new DerOutputStream();
            // The SignedData structure is written into a DER buffer and then copied into a byte
            // array.
            pkcs7.encodeSignedData(dOut);
            bOut.write(dOut.toByteArray());
            signature = bOut.toByteArray();
        } catch (Exception e) {
            // A null result here reaches BinaryUtil.encodeBase64Text in setPrivateKey.
            signature = null;
            logger.error("", e);
        }
        return signature;
    }

    /**
     * Devuelve el fichero con el nombre, el documento y la firma.
     * 
     * @return Bytes.
     */
    @Override
    public final byte[] getXmlBytes() {

        byte[] resultado;
        try {
            // Line breaks are stripped from both Base64 texts, so each sits on its own line
            // between its tags. Any exception, such as calling this before validate or
            // setPrivateKey has filled its field, yields null.
            resultado = buildXmlEnvelope(context.getSignatureObject(0).getFileName(),
                    BinaryUtil.stripNewlines(encodedDocument),
                    BinaryUtil.stripNewlines(encodedPkcs7)).getBytes();
        } catch (Exception e) {
            resultado = null;
            logger.error("", e);
        }
        return resultado;
    }

    @Override
    public final byte[] signWithKey(Key key) {
        // Signing with a bare Key is not offered by this formatter.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void signWithCertificate(byte[] arg0, String arg1,
            String arg2, boolean arg3, String arg4, String arg5, String arg6,
            byte[] arg7, String arg8, String arg9, X509Certificate arg10,
            List arg11, List arg12, int arg13) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void signWithCertificateOptions(byte[] arg0, String arg1,
            String arg2, boolean arg3, String arg4, String arg5, String arg6,
            byte[] arg7, String arg8, String arg9, boolean arg10,
            X509Certificate arg11, List arg12, List arg13, int arg14) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public final void signContent(byte[] text, String fieldType,
            boolean archSign, String userId, String fileSign, String location,
            byte[] image, String nroSeq, String refSign, boolean isAttached) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Relanza una excepción sin necesidad de declararla.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure turns the cast to T into a no-op, so a checked exception escapes without
        // being declared. The RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }
}
