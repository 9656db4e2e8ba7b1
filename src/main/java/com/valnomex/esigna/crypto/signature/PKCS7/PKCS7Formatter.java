/*
 * Builds a PKCS#7 SignedData signature over the first data object of an ESign, either by signing
 * locally with a private key or by preparing a structure whose signature value is supplied later
 * from outside. The signing constructors digest the data once and copy the signing certificate, so
 * digest and certificates are ready before sign or getHashSignedInfo runs. Both of those methods
 * build an authenticated-attribute set (content type, signing time, message digest, plus any extra
 * sequences) and sign it or return it. The result is kept either as a sun.security PKCS7 object or
 * as hand-encoded DER bytes, depending on whether extra attribute sequences were given. The
 * setExternalSignature overloads rebuild the PKCS7 object's signer info around a signature
 * computed elsewhere, optionally adding a TSA timestamp token.
 */
package com.valnomex.esigna.crypto.signature.PKCS7;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.exceptions.UntractableCapabilityException;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.crypto.signature.ESignFormatter;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.tsp.TSPExecutionException;
import com.valnomex.esigna.crypto.tsp.TSPGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.xml.security.utils.XMLUtils;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.tsp.TimeStampToken;

import sun.security.pkcs.ContentInfo;
import sun.security.pkcs.PKCS7;
import sun.security.pkcs.PKCS9Attribute;
import sun.security.pkcs.PKCS9Attributes;
import sun.security.pkcs.SignerInfo;
import sun.security.util.DerInputStream;
import sun.security.util.DerValue;
import sun.security.x509.AlgorithmId;
import sun.security.x509.X500Name;

/**
 * Clase que contiene el formato de firma PKCS#7.
 * 
 */
public class PKCS7Formatter extends ESignFormatter {

    /**
     * OID que identifica el uso de revocación en PKCS#7.
     */
    public static final String OID_ADBE_REVOCATION_PKCS7 = "1.2.840.113583.1.1.8";

    /**
     * Constante para decirle si queremos el pkcs1 sin encapsular o encapsulado.
     */
    public static final int EXPLICIT = 2;

    /**
     * Constante para decirle que queremos la firma bruta.
     */
    public static final int IMPLICIT = 1;

    /** Si es detached, es true. */
    private boolean detached;

    /** En .p7m inicializa el pkcs7. */
    private PKCS7 pkcs7 = null;

    /** El array de bytes correspondiente a authAttributes. */
    private byte[] authAttributesDer;

    /** Lista con los DERSequence de atributos adicionales de la firma. */
    private List<DERSequence> attributeSequences;

    /** SignerInfo que se generará. */
    private SignerInfo[] signerInfos;

    /** Campo contentInfo obligatorio para generar la información. */
    private ContentInfo contentInfo;

    /** El array de certificados con los que vamos a firmar. */
    private X509Certificate[] certificates;

    /**
     * Selects how the signature is assembled: true builds a sun.security PKCS7 object through
     * buildSignerInfo, and false hand-encodes DER through buildSignedDataBytes. Both paths sign an
     * authenticated-attribute set. addSignatureProperties sets it to false when extra attribute
     * sequences were supplied.
     */
    private boolean useAuthenticatedAttributes = true;

    /** Resumen de los datos a firmar. */
    private byte[] digest = null;

    /**
     * Bytes correspondientes al documento firmado.
     */
    private byte[] signedContentBytes = null;

    /** Logger. */
    private static final LogToolbox LOG = LogToolbox.createLogInstance(PKCS7Formatter.class.getName());

    /** valor de firma. */
    private byte[] signatureValue = null;

    /**
     * Constructor por defecto.
     * 
     * @param sign
     *            datos objeto de firma.
     * @throws ESignFormatterException
     *             .
     */
    public PKCS7Formatter(ESign sign) throws ESignFormatterException {
        // Not detached by default, so a stream source is read fully into the data object and
        // buildSignerInfo later embeds it in contentInfo as an octet string.
        this(sign, false);
    }

    /**
     * este constructor es para los casos en los que queremos tener un p7s
     * desprendido de los datos.
     * 
     * @param signObj
     *            .
     * @param detached
     *            si tiene que estar desprendido.
     * @throws ESignFormatterException
     *             .
     */
    public PKCS7Formatter(ESign signObj, boolean detached) throws ESignFormatterException {
        this.signObj = signObj;
        this.detached = detached;
        // Both algorithm names must be copied before addSignatureProperties runs, because it
        // digests the data with messageDigestAlgorithm. signWithKey later uses
        // signatureDigestAlgorithm.
        this.messageDigestAlgorithm = this.signObj.getMessageDigestAlgorithm();
        this.signatureDigestAlgorithm = this.signObj.getSignatureDigestAlgorithm();
        try {
            // Datos del firmante
            addSignatureProperties();
            // Needs signObj.signingCertificate to be non-null. A failure in either step, including
            // an unknown digest algorithm, is wrapped in ESignFormatterException.
            addCertificateInfo();

        } catch (Exception e) {
            throw new ESignFormatterException("[PKCS7Formatter] Error al inicializar PKCS7Formatter.", e);
        }
    }

    /**
     * Constructor con una lista de atributos adicionales para la firma.
     * 
     * @param signObj
     *            datos objeto de firma.
     * @param attributeSequences
     *            .
     * @throws ESignFormatterException
     *             .
     */
    public PKCS7Formatter(ESign signObj, List<DERSequence> attributeSequences) throws ESignFormatterException {
        this.signObj = signObj;
        // Must be assigned before addSignatureProperties, which reads this list to decide
        // useAuthenticatedAttributes.
        this.attributeSequences = attributeSequences;
        // Unlike the two-argument constructor, detachment comes from the ESign object itself.
        this.detached = signObj.getDettached();
        this.messageDigestAlgorithm = this.signObj.getMessageDigestAlgorithm();
        this.signatureDigestAlgorithm = this.signObj.getSignatureDigestAlgorithm();
        try {
            addSignatureProperties();
            addCertificateInfo();

        } catch (Exception e) {
            throw new ESignFormatterException("[PKCS7Formatter] Error al inicializar PKCS7Formatter.", e);
        }
    }

    /**
     * Constructor con parámetros de la clase.
     * 
     * @param data
     *            Datos binarios que componen la firma PKCS7.
     * @throws ESignFormatterException
     *             Excepción de firma.
     */
    public PKCS7Formatter(byte[] data) throws ESignFormatterException {
        try {
            // Only pkcs7 is set here; signObj, digest and certificates stay null. Methods that
            // read those fields therefore need an instance made by one of the other constructors.
            this.pkcs7 = new PKCS7(data);
        } catch (Exception e) {
            throw new ESignFormatterException("[PKCS7Formatter] Error al inicializar PKCS7Formatter.", e);
        }
    }

    /**
     * Fills digest for the first data object from the first available source, tried in this order:
     * a local path, a base URI joined with the file name, an input stream, and finally the
     * in-memory byte array. Path and URI sources are digested by CryptoUtils.digestNet. The stream
     * and byte-array sources use the MessageDigest or CryptoUtils.digestStream.
     */
    @Override
    public void addSignatureProperties() throws Exception {

        InputStream is = null;
        String path = null;
        String baseURI = null;
        File inFile = null;
        MessageDigest mdFileIn = null;

        try {
            // A non-empty list sends sign and computeSignedInfoHash down the hand-built DER path.
            // A null or empty list keeps the PKCS7-object path.
            if (attributeSequences != null && attributeSequences.size() > 0) {
                useAuthenticatedAttributes = false;
            }
            // Obtained up front, so an unknown algorithm name fails here even when the digest is
            // later taken by another route.
            mdFileIn = MessageDigest.getInstance(messageDigestAlgorithm);
            path = signObj.getSignDataObject(0).getPath();
            // An empty string counts as absent, so the next source is tried.
            if (path == null || path.equals("")) {
                // Seguimos probando sobre los datos con la URI
                baseURI = signObj.getSignDataObject(0).getBaseUri();
                if (baseURI == null || baseURI.equals("")) {
                    // Probamos con el stream
                    is = signObj.getSignDataObject(0).getStreamData();

                    // A null stream falls through to the byte array. A non-null stream is consumed
                    // once.
                    if (is != null) {
                        try {
                        if (detached) {
                            // En este caso el InputStream ya no lo
                            // volveremos a leer, podemos digerirlo directamente.
                            digest = CryptoUtils.digestStream(is, messageDigestAlgorithm);
                        } else {
                            // Como el pkcs7 no es detached volvemos a necesitar
                            // el contenido, nos lo leemos y lo almacenamos
                            // en los datos.
                            byte[] data = Conversions.getBytesFromInputStream(is);
                            // The bytes are written back into the data object because the stream
                            // cannot be read twice. buildSignerInfo embeds this content later, and
                            // the digest below is taken from the stored array.
                            signObj.getSignDataObject(0).setData(data);

                            mdFileIn.update(signObj.getSignDataObject(0).getDataAsByteArray());
                            digest = mdFileIn.digest();
                        }
                        } finally {
                            // The stream is closed here, also when reading it fails. A caller cannot
                            // reuse it after construction.
                            is.close();
                        }
                    } else {
                        // Si no es ninguna de las opciones anteriores usaremos
                        // el array de bytes de los datos
                        mdFileIn.update(signObj.getSignDataObject(0).getDataAsByteArray());
                        digest = mdFileIn.digest();
                    }
                } else {
                    // Baseuri es distinto de null
                    inFile = new File(new URI(baseURI.concat(signObj.getSignDataObject(0).getFileName())));
                }
            } else {
                // Path es distinto de null
                inFile = new File(path);
            }
            // Only the path and base-URI branches set inFile. The base URI is concatenated with
            // the file name without adding a separator, so 'file:/tmp/' plus 'a.pdf' gives
            // file:/tmp/a.pdf, while 'file:/tmp' would give file:/tmpa.pdf.
            if (inFile != null) {
                // digestNet returns the digest in Base64, so it is decoded back to the raw bytes
                // that the message-digest attribute needs.
                String b64Digest = CryptoUtils.digestNet(inFile, messageDigestAlgorithm);
                digest = Conversions.base64ToBytes(b64Digest);
            }

        } catch (NoSuchAlgorithmException e) {
            // Only a missing algorithm is rewrapped, and with an empty message. Other exceptions
            // propagate unchanged to the constructor, which wraps them.
            throw new Exception("", e);
        }
    }

    /**
     * Nothing happens here; for this format the data to be signed is the attribute set built
     * inside sign and computeSignedInfoHash.
     */
    @Override
    public void buildDataToBeSigned() throws ESignFormatterException, UntractableCapabilityException {

    }

    /**
     * Re-parses the signing certificate's encoding through an X.509 CertificateFactory and keeps
     * it as the only entry of certificates. buildSignerInfo and buildSignedDataBytes read issuer
     * and serial number from index 0.
     */
    @Override
    public void addCertificateInfo() throws Exception {

        CertificateFactory cf = null;
        X509Certificate signCert = signObj.signingCertificate;

        ByteArrayInputStream bis = new ByteArrayInputStream(signCert.getEncoded());
        Certificate c;

        cf = CertificateFactory.getInstance("X.509");
        c = cf.generateCertificate(bis);
        // The array always has exactly one element at this point. buildSignerInfo may later
        // replace it with null.
        certificates = new X509Certificate[1];
        certificates[0] = (X509Certificate) c;

    }

    /**
     * Signs locally. It builds the authenticated attributes from digest and the signing time,
     * signs their DER encoding with the key, then assembles the final structure on one of the two
     * paths, adding a timestamp when the ESign requires one. signatureValue is assigned only after
     * assembly succeeds, so a timestamp failure leaves the previous value in place.
     */
    @Override
    public void sign(PrivateKey pkey) throws ESignFormatterException, ProviderException {

        byte[] signatureValueLocal = null;

        try {
            if (useAuthenticatedAttributes) {

                // These exact bytes are both signed by signWithKey and parsed back into the signer
                // info by buildSignerInfo, so the signature and the stored attributes refer to the
                // same content.
                authAttributesDer = buildAuthenticatedAttributes(digest, signObj.getSigningTime()).getDerEncoding();
                // Firma PKCS#7 en objetos
                signatureValueLocal = signWithKey(pkey);
                buildSignerInfo(signatureValueLocal, messageDigestAlgorithm, true);
            } else {
                // encodeAttributeSet returns the SET-tagged encoding; buildSignedDataBytes reuses
                // the same bytes, retagged, inside the signer info.
                authAttributesDer = encodeAttributeSet(buildAuthenticatedAttributeList(digest,
                        signObj.getSigningTime(), attributeSequences));
                signatureValueLocal = signWithKey(pkey);
                buildSignedDataBytes(signatureValueLocal, messageDigestAlgorithm, true);
            }
            signatureValue = signatureValueLocal;
        } catch (ProviderException pe) {
            LOG.errorWithTrace("Error al realizar la firma", pe);
            throw pe;
        } catch (TSPExecutionException tsp) {
            throw new ESignFormatterException(tsp.getMessage(), ESignFormatterException
                    .getCode("Error, no se ha podido aplicar el sellado de tiempo."), tsp);
        } catch (Exception e) {
            throw new ESignFormatterException("[signImp] Error al aplicar firma PKCS7.", e);
        }
    }

    /**
     * Método centralizado de obtención del valor de la firma.
     * 
     * @return array de bytes de firma
     * @throws ESignFormatterException
     *             cualquier excepción relacionada
     */
    @Override
    public byte[] getSignatureValue() throws ESignFormatterException {
        // Null until sign completes. The setExternalSignature paths do not assign it.
        return signatureValue;
    }

    /**
     * Método utilizado para calcular la firma digital.
     * 
     * @param pkey
     *            - clave privada con la que se firma.
     * @return firma digital.
     * @throws ESignFormatterException
     *             cualquier excepción relacionada
     */
    private byte[] signWithKey(PrivateKey pkey) throws ESignFormatterException {

        Signature signature = null;

        try {

            // Uses the inherited provider when one is set. Otherwise the first installed provider
            // supporting signatureDigestAlgorithm is chosen, as Signature.getInstance does.
            if (getProvider() != null) {
                signature = Signature.getInstance(signatureDigestAlgorithm, getProvider());
            } else {
                signature = Signature.getInstance(signatureDigestAlgorithm);
            }
            signature.initSign(pkey);

            // Only the authenticated-attribute DER is signed, never the document; the document is
            // bound through the message-digest attribute inside it.
            signature.update(authAttributesDer);
            return signature.sign();
        } catch (ProviderException e) {
            // Provider errors are rewrapped as ProviderException, so they reach sign's dedicated
            // catch instead of the generic one.
            throw new ProviderException("", e);
        } catch (Exception e) {
            throw new ESignFormatterException("[signImp] Error al aplicar firma PKCS7.", e);
        }

    }

    /**
     * Método para obtener los datos a firmar (atributos autenticados).
     * 
     * @param key
     *            - clave empleada para la firma.
     * @return los datos para la firma.
     * @throws ESignFormatterException
     *             cualquier excepción relacionada.
     */
    private byte[] computeSignedInfoHash(Key key) throws ESignFormatterException {

        byte[] signedContentBytesLocal = null;

        try {
            // Prepares for external signing. The attributes are built exactly as in sign, but the
            // structure is assembled with a placeholder signature value obtained for the key and
            // without a timestamp, since addTSToken is false. setExternalSignature later swaps in
            // the real value.
            signedContentBytesLocal = CryptoUtils.getEmptySignatureHashBytes(key);

            if (useAuthenticatedAttributes) {
                authAttributesDer = buildAuthenticatedAttributes(digest, signObj.getSigningTime()).getDerEncoding();

                buildSignerInfo(signedContentBytesLocal, messageDigestAlgorithm, false);
            } else {
                authAttributesDer = encodeAttributeSet(buildAuthenticatedAttributeList(digest,
                        signObj.getSigningTime(), attributeSequences));
                buildSignedDataBytes(signedContentBytesLocal, messageDigestAlgorithm, false);
            }

        } catch (Exception e) {
            throw new ESignFormatterException(new StringBuilder().append("Error recuperando hash del Signed Info: ")
                    .append(e.getMessage()).toString(), e);
        }

        // The returned value is the DER-encoded attribute set itself, which is the input the
        // external signer must sign.
        return authAttributesDer;
    }

    /**
     * Construye los SignerInfos localmente.
     * 
     * @param signatureValue
     *            - firma pkcs7.
     * @param digestAlg
     *            - el algoritmo usado para calcular el digest.
     * @param addTSToken
     *            - si tenemos que añadir el sello de tiempo true - false.
     * @throws ESignFormatterException
     *             .
     * @throws TSPExecutionException
     *             .
     */
    private void buildSignerInfo(byte[] signatureValue, String digestAlg, boolean addTSToken)
            throws ESignFormatterException, TSPExecutionException {

        sun.security.pkcs.SignerInfo si = null;
        java.security.MessageDigest md = null;
        byte[] tsToken = null;

        try {
            // The structure declares a single digest algorithm, the one named by digestAlg.
            AlgorithmId allgs[] = new AlgorithmId[1];

            allgs[0] = AlgorithmId.getAlgorithmId(digestAlg);

            // contentInfo
            if (detached) {
                // Detached: contentInfo carries only the data content type with no content, so the
                // document must be supplied separately to verify.
                contentInfo = new ContentInfo(ContentInfo.DATA_OID, null);
            } else {
                // Attached: the first data object's bytes become an octet string inside
                // contentInfo.
                contentInfo = new ContentInfo(ContentInfo.DATA_OID, new DerValue(DerValue.tag_OctetString, signObj
                        .getSignDataObject(0).getDataAsByteArray()));
            }

            BigInteger certSerialNumber;
            PKCS9Attributes pa = null;

            // The signer is identified by issuer and serial of certificates[0]; the array is still
            // populated here because it is only cleared further down.
            certSerialNumber = certificates[0].getSerialNumber();
            // With addTSToken false, as when called from computeSignedInfoHash, pa stays null and
            // no unauthenticated attributes are written.
            if (addTSToken) {
                // Depende de la firma
                if (signObj.isTimeStampingRequired()) {
                    md = MessageDigest.getInstance(TSPGenerator.defaultTimeStampDigestAlgorithm);
                    // The TSA request covers a hash of the signature value, not of the document.
                    // Its algorithm is TSPGenerator's default, independent of
                    // messageDigestAlgorithm.
                    tsToken = md.digest(signatureValue);
                    // pa stays null when the ESign does not require timestamping or the TSA
                    // returns no token. A null pa leaves the signer info without unauthenticated
                    // attributes.
                    pa = buildTimeStampAttributes(tsToken, signObj.getTimestampUser(), signObj.getTimestampPassword(),
                            signObj.getTSAAuthority(), signObj.getTimestampCertIn(), signObj.getTimestampJksPath(),
                            signObj.getTimestampJksPassword(), signObj.isVerifyTimeStamp(), false, null, null);
                }

                // The signer info takes the issuer from the certificate's encoded issuer name. The
                // digest encryption algorithm is always recorded as rsaEncryption.
                si = new sun.security.pkcs.SignerInfo(new X500Name(certificates[0].getIssuerX500Principal().getEncoded()),
                        certSerialNumber, AlgorithmId.getAlgorithmId(messageDigestAlgorithm), new PKCS9Attributes(
                                new DerInputStream(authAttributesDer)), new AlgorithmId(AlgorithmId.RSAEncryption_oid),
                        signatureValue, pa);
            } else {
                si = new sun.security.pkcs.SignerInfo(new X500Name(certificates[0].getIssuerX500Principal().getEncoded()),
                        certSerialNumber, AlgorithmId.getAlgorithmId(messageDigestAlgorithm), new PKCS9Attributes(
                                new DerInputStream(authAttributesDer)), new AlgorithmId(AlgorithmId.RSAEncryption_oid),
                        signatureValue, null);
            }
            signerInfos = new sun.security.pkcs.SignerInfo[] { si };
            // The signer info already holds issuer and serial, so the certificate can be left out
            // of the encoding. The field itself is cleared, so any later reader of certificates
            // sees null.
            if (!signObj.isAddCertificateToSignature()) {
                // no añadimos el certificado de firma
                certificates = null;
            }
            // This object is what getSignedDocBytes, getSignedOutputStream and getCertificates
            // encode or read on this path.
            pkcs7 = new PKCS7(allgs, contentInfo, certificates, signerInfos);

        } catch (ProviderException pe) {
            throw new ProviderException("", pe);
        } catch (TSPExecutionException tsp) {
            throw new TSPExecutionException("Error en buildPKCS7", tsp, TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
        } catch (Exception e) {
            throw new ESignFormatterException("[signImp] Error al aplicar firma PKCS7.", e);
        }

    }

    /**
     * Construímos los TimeStampAttributes.
     * 
     * @param signatureValue
     * @param timestampUser
     * @param timestampPasswd
     * @param tsaAuthority
     * @param tsaCertificate
     * @param tsaKeyStorePath
     * @param tsaKeyStorePasswd
     * @param addValidationData
     * @return obj PKCS9Attributes.
     * @throws IOException
     *             .
     * @throws Exception
     *             .
     */
    private PKCS9Attributes buildTimeStampAttributes(byte[] signatureValue, String timestampUser, String timestampPasswd, String tsaAuthority, byte[] tsaCertificate,
            String tsaKeyStorePath, String tsaKeyStorePasswd, boolean verifyTimeStampCert, boolean addValidationData, List<X509Certificate> certsValidationData, List ocspsValidationData)
            throws IOException, Exception {

        // Asks the TSA for a token over the given bytes and wraps its encoding as the single
        // signature-timestamp-token PKCS#9 attribute. It also records the token bytes and
        // generation time in inherited fields. Returns null when the TSA gives no token or the
        // token has no encoding; callers then add no unauthenticated attributes.
        TimeStampToken timeStampToken = null;
        byte[] encodedToken = null;
        PKCS9Attributes pa = null;

        try {
            // Callers pass the default-timestamp-algorithm hash of the signature value as this
            // argument.
            timeStampToken = TSPGenerator.getTimeStampToken(tsaAuthority, signatureValue, timestampUser,
                    timestampPasswd, tsaCertificate, tsaKeyStorePath, tsaKeyStorePasswd, verifyTimeStampCert,
                    addValidationData, certsValidationData, ocspsValidationData);
            if (timeStampToken != null) {
                encodedToken = timeStampToken.getEncoded();
                if (encodedToken != null) {
                    pa = new PKCS9Attributes(new PKCS9Attribute[] { new PKCS9Attribute(
                            PKCS9Attribute.SIGNATURE_TIMESTAMP_TOKEN_OID, encodedToken) });
                    signatureTimeStampToken = encodedToken;
                    // The generation time is recorded only when the token carries timestamp info.
                    // Otherwise the inherited date keeps its previous value.
                    if (timeStampToken.getTimeStampInfo() != null) {
                        signatureTimeStampDate = timeStampToken.getTimeStampInfo().getGenTime();
                    }
                }
            }

        } catch (TSPExecutionException tsp) {
            // Timestamp errors propagate unchanged, so applyExternalSignature can catch them and
            // try its forcesignature fallback. Other errors are logged and rethrown.
            LOG.errorWithTrace("Error en buildUnauthenticatedAttributes", tsp);
            throw tsp;
        } catch (Exception e) {
            LOG.error("[buildUnauthenticatedAttributes] Error recuperando peticion tsp.", e);
            throw e;
        }

        return pa;

    }

    @Override
    public String getSignedDoc() {
        // Always returns the empty string; the binary result comes from getSignedDocBytes.
        return "";
    }

    /**
     * Encodes the PKCS7 object on the default path, or copies signedContentBytes on the
     * extra-attribute path. If the needed structure was never built, for example before sign, the
     * resulting exception is logged and null is returned.
     */
    @Override
    public byte[] getSignedDocBytes() {

        byte[] result;

        result = null;
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            if (useAuthenticatedAttributes) {
                // si estamos en CAdES usamos el encodedSignedData
                pkcs7.encodeSignedData(os);
            } else {
                // si estamos en CMS usamos directamente la estructura.
                os.write(signedContentBytes, 0, signedContentBytes.length);
            }

            result = os.toByteArray();
        } catch (Exception exc) {
            LOG.errorWithTrace("", exc);
        }
        return result;
    }

    /**
     * Writes the PKCS7 encoding to the named file and returns true only if that succeeds. A null
     * or empty name writes nothing and returns false. The finally block closes the stream again; a
     * second close of a FileOutputStream has no effect.
     */
    @Override
    public boolean getSignedDocBytes(String outputFileName) {

        boolean result = false;

        FileOutputStream os = null;
        try {
            if (outputFileName != null && !outputFileName.equals("")) {
                os = new FileOutputStream(outputFileName);
                pkcs7.encodeSignedData(os);
                os.flush();
                os.close();
                result = true;
            }
        } catch (Exception exc) {
            LOG.errorWithTrace("", exc);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ioe) {
                    LOG.errorWithTrace("", ioe);
                }
            }
        }
        return result;
    }

    /**
     * Returns a ByteArrayOutputStream that already holds the PKCS7 encoding. If encoding fails,
     * the error is logged and null is returned.
     */
    @Override
    public OutputStream getSignedOutputStream() {

        OutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            pkcs7.encodeSignedData(os);
        } catch (Exception exc) {
            LOG.errorWithTrace("", exc);
            os = null;
        }
        return os;
    }

    /**
     * Returns the first data object's raw bytes in Base64, converted to bytes with the platform
     * default charset. Returns null after logging if that fails.
     */
    public byte[] getDocBytes() {
        byte[] result = null;
        try {
            byte[] doc = signObj.getSignDataObject(0).getData();
            String b64doc = Conversions.bytesToBase64(doc);
            result = b64doc.getBytes();
        } catch (Exception exc) {
            LOG.errorWithTrace("", exc);
        }
        return result;
    }

    /**
     * Writes the inherited signDoc DOM, canonicalized with comments, rather than the PKCS#7
     * structure. The file stream is closed even when serialization throws.
     */
    @Override
    public void getSignedDoc(File fichero) throws FileNotFoundException, IOException {
        FileOutputStream output = new FileOutputStream(fichero);
        try {
            XMLUtils.outputDOMc14nWithComments(signDoc, output);
        } finally {
            output.close();
        }
    }

    /**
     * Has no effect for this format.
     */
    public void setSignatureID() {

    }

    /**
     * Entry point for external signing. It returns the bytes to sign; a later setExternalSignature
     * call supplies the resulting signature.
     */
    @Override
    public byte[] getHashSignedInfo(Key key) throws ESignFormatterException {
        return computeSignedInfoHash(key);
    }

    /**
     * Replaces the signature value in the first signer info of the current PKCS7 and keeps its
     * issuer, serial and authenticated attributes. It then rebuilds the PKCS7 with the same
     * content and certificates. Signers after the first are kept unchanged. The new signer info
     * gets no timestamp, so any unauthenticated attributes the first signer had are dropped.
     */
    @Override
    public void setExternalSignature(byte[] externalSignatureValueInBytes) throws ESignFormatterException {

        byte[] externalSignatureValue = null;

        SignerInfo[] sis = null;
        AlgorithmId allgs[] = null;
        BigInteger certSerialNumber = null;
        X500Name issuerX500 = null;
        PKCS9Attributes pa = null;

        externalSignatureValue = externalSignatureValueInBytes;
        try {
            sis = pkcs7.getSignerInfos();
            allgs = new AlgorithmId[1];
            // The declared and signer digest algorithm come from the messageDigestAlgorithm field,
            // not from the existing signer info.
            allgs[0] = AlgorithmId.getAlgorithmId(messageDigestAlgorithm);
            contentInfo = pkcs7.getContentInfo();
            certSerialNumber = sis[0].getCertificateSerialNumber();
            pa = sis[0].getAuthenticatedAttributes();
            issuerX500 = sis[0].getIssuerName();
            sis[0] = new SignerInfo(issuerX500, certSerialNumber, AlgorithmId.getAlgorithmId(messageDigestAlgorithm),
                    pa, new AlgorithmId(AlgorithmId.RSAEncryption_oid), externalSignatureValue, null);
            pkcs7 = new PKCS7(allgs, contentInfo, pkcs7.getCertificates(), sis);

        } catch (Exception e) {

            LOG.error("[PKCS7Formatter] Error aplicando firma externa", e);
            throw new ESignFormatterException("[PKCS7Formatter] Error aplicando firma externa", e);
        }
    }

    @Override
    public void setExternalSignature(byte[] externalSignatureValue, String sigAlg, boolean addTimeStamp, String tsaUrl,
            String tsaUser, String tsaPasswd) throws ESignFormatterException {
        try {
            // Delegates using the stored signatureDigestAlgorithm rather than sigAlg, targets the
            // last signer (-1), and passes no TSA certificate, no key store, timestamp
            // verification off and no validation data.
            applyExternalSignature(externalSignatureValue, signatureDigestAlgorithm, addTimeStamp, tsaUrl, tsaUser,
                    tsaPasswd, null, null, null, false, -1, false, null, null);
        } catch (Exception e) {
            LOG.error("[PKCS7Formatter] Error aplicando firma externa", e);
            throw new ESignFormatterException("[PKCS7Formatter] Error aplicando firma externa", e);
        }
    }

    @Override
    public void setExternalSignature(byte[] externalSignatureValue, String sigAlg, boolean addTimeStamp, String tsaUrl,
            String tsaUser, String tsaPasswd, byte[] tsaCert, String tsaKeyPath, String tsaKeyPasswd)
            throws ESignFormatterException {

        try {
            // Same as the previous overload, but the TSA certificate and key store settings are
            // passed through.
            applyExternalSignature(externalSignatureValue, signatureDigestAlgorithm, addTimeStamp, tsaUrl, tsaUser,
                    tsaPasswd, tsaCert, tsaKeyPath, tsaKeyPasswd, false, -1, false, null, null);
        } catch (Exception e) {
            LOG.error("[PKCS7Formatter] Error aplicando firma externa", e);
            throw new ESignFormatterException("[PKCS7Formatter] Error aplicando firma externa", e);
        }
    }

    @Override
    public void setExternalSignature(byte[] externalSignatureValue, String sigAlg, String digestAlg,
            boolean addTimeStamp, String tsaUser, String tsaPasswd, String tsaKeyStorePath, byte[] tsaCertIn,
            String tsaKeyStorePasswd, String tsaAuthority, X509Certificate signerCert, List certsValidationData,
            List ocspsValidationData, int sigIndex) throws ESignFormatterException {
        try {
            // Uses the caller's sigAlg and sigIndex, turns timestamp verification off, and takes
            // the validation-data flag from ESign.forceAddSignatureTimeStampValidationData.
            applyExternalSignature(externalSignatureValue, sigAlg, addTimeStamp, tsaUser, tsaPasswd,
                    tsaKeyStorePath, tsaCertIn, tsaKeyStorePasswd, tsaAuthority, false, sigIndex,
                    ESign.forceAddSignatureTimeStampValidationData, certsValidationData, ocspsValidationData);
        } catch (ESignFormatterException e) {
            // An ESignFormatterException from applyExternalSignature passes through unwrapped;
            // other exceptions are wrapped.
            LOG.error("[setExternalSignature] Error al establecer firma externa");
            throw e;
        } catch (Exception e) {
            LOG.error("[PKCS7Formatter] Error aplicando firma externa", e);
            throw new ESignFormatterException("[PKCS7Formatter] Error aplicando firma externa", e);
        }
    }

    @Override
    public void setExternalSignature(byte[] externalSignatureValue, String sigAlg, boolean addTimeStamp, String tsaUrl,
            String tsaUser, String tsaPasswd, byte[] tsaCert, String tsaKeyPath, String tsaKeyPasswd,
            boolean verifyTimeStamp) throws ESignFormatterException {

        // Exceptions are not caught here; applyExternalSignature already reports failures as
        // ESignFormatterException.
        applyExternalSignature(externalSignatureValue, signatureDigestAlgorithm, addTimeStamp, tsaUrl, tsaUser,
                tsaPasswd, tsaCert, tsaKeyPath, tsaKeyPasswd, verifyTimeStamp, -1, false, null, null);
    }

    @Override
    public void setExternalSignature(byte[] externalSignatureValue, String sigAlg, String digestAlg,
            boolean addTimeStamp, String tsaUser, String tsaPasswd, String tsaKeyPath, byte[] tsaCert,
            String tsaKeyPasswd, String tsaUrl, boolean verifyTimeStamp, X509Certificate signerCert,
            List certsValidationData, List ocspsValidationData, int sigIndex) throws ESignFormatterException {

        try {
            // Passes verifyTimeStamp and sigIndex through; the validation-data flag again comes
            // from ESign.forceAddSignatureTimeStampValidationData.
            applyExternalSignature(externalSignatureValue, sigAlg, addTimeStamp, tsaUser, tsaPasswd, tsaKeyPath,
                    tsaCert, tsaKeyPasswd, tsaUrl, verifyTimeStamp, sigIndex,
                    ESign.forceAddSignatureTimeStampValidationData, certsValidationData, ocspsValidationData);
        } catch (ESignFormatterException e) {
            LOG
                    .error("[PKCS7Formatter] Error aplicando firma externa", e);
            throw e;
        } catch (Exception e) {
            LOG.error("[PKCS7Formatter] Error aplicando firma externa", e);
            throw new ESignFormatterException("[PKCS7Formatter] Error aplicando firma externa", e);
        }
    }

    @Override
    public void setExternalSignature(byte[] externalSignatureValue, String sigAlg, String digestAlg,
            boolean addTimeStamp, String tsaUser, String tsaPasswd, String tsaKeyPath, byte[] tsaCert,
            String tsaKeyPasswd, String tsaUrl, boolean verifyTimeStamp, X509Certificate signerCert,
            List certsValidationData, List ocspsValidationData, int sigIndex, boolean addValidationData)
            throws ESignFormatterException {

        try {
            // Same as the previous overload, except that the caller decides addValidationData.
            applyExternalSignature(externalSignatureValue, sigAlg, addTimeStamp, tsaUser, tsaPasswd, tsaKeyPath,
                    tsaCert, tsaKeyPasswd, tsaUrl, verifyTimeStamp, sigIndex, addValidationData, certsValidationData,
                    ocspsValidationData);
        } catch (ESignFormatterException e) {
            LOG
                    .error("[PKCS7Formatter] Error aplicando firma externa", e);
            throw e;
        } catch (Exception e) {
            LOG.error("[PKCS7Formatter] Error aplicando firma externa", e);
            throw new ESignFormatterException("[PKCS7Formatter] Error aplicando firma externa", e);
        }
    }

    /**
     * Derives the digest algorithm from sigAlg, then replaces the signer info at sigIndex with one
     * holding the external signature and the original issuer, serial and authenticated attributes.
     * With addTimeStamp, it hashes the new signature with the default timestamp algorithm and
     * fetches a token. That token becomes the only unauthenticated attribute. If the timestamp
     * fails, it either retries once without a timestamp or reports the timestamp error code,
     * depending on the crypto property forcesignature.
     */
    private void applyExternalSignature(byte[] externalSignatureValue, String sigAlg, boolean addTimeStamp,
            String tsaAuthority, String tsaUser, String tsaPasswd, byte[] tsaCert, String tsaKeyPath,
            String tsaKeyPasswd, boolean verifyTimeStamp, int sigIndex, boolean addValidationData, List certsValidation,
            List ocspsValidation) throws ESignFormatterException {

        SignerInfo[] sis = null;
        AlgorithmId allgs[] = null;
        BigInteger certSerialNumber = null;
        X500Name issuerX500 = null;
        PKCS9Attributes pa = null;

        try {
            // This overwrites the messageDigestAlgorithm field, so later calls on this instance
            // also use the derived algorithm.
            messageDigestAlgorithm = CryptoUtils.getMessageDigestFromSignatureRSAAlgorithm(sigAlg);

            sis = pkcs7.getSignerInfos();
            // Si no nos llega el índice usamos el último firmante
            if (sigIndex == -1) {
                // -1 selects the last signer; with three signer infos, sigIndex becomes 2. Other
                // values are used as given, so an index outside 0 to length-1 ends in the generic
                // error below.
                sigIndex = sis.length - 1;
            }
            allgs = new AlgorithmId[1];
            // The rebuilt structure declares only this one digest algorithm.
            allgs[0] = AlgorithmId.getAlgorithmId(messageDigestAlgorithm);
            contentInfo = pkcs7.getContentInfo();
            certSerialNumber = sis[sigIndex].getCertificateSerialNumber();
            pa = sis[sigIndex].getAuthenticatedAttributes();
            issuerX500 = sis[sigIndex].getIssuerName();

            if (addTimeStamp) {
                PKCS9Attributes pa1 = null;
                byte[] tsToken = null;
                MessageDigest md = null;
                md = MessageDigest.getInstance(TSPGenerator.defaultTimeStampDigestAlgorithm);
                // The timestamp covers a hash of the new external signature value, so it must be
                // requested after that value is known.
                tsToken = md.digest(externalSignatureValue);
                pa1 = buildTimeStampAttributes(tsToken, tsaUser, tsaPasswd, tsaAuthority, tsaCert, tsaKeyPath,
                        tsaKeyPasswd, verifyTimeStamp, addValidationData, certsValidation, ocspsValidation);
                sis[sigIndex] = new SignerInfo(issuerX500, certSerialNumber, AlgorithmId
                        .getAlgorithmId(messageDigestAlgorithm), pa, new AlgorithmId(AlgorithmId.RSAEncryption_oid),
                        externalSignatureValue, pa1);
            } else {
                sis[sigIndex] = new SignerInfo(issuerX500, certSerialNumber, AlgorithmId
                        .getAlgorithmId(messageDigestAlgorithm), pa, new AlgorithmId(AlgorithmId.RSAEncryption_oid),
                        externalSignatureValue, null);
            }
            // Content and certificates are carried over from the previous PKCS7; only the signer
            // array changes.
            pkcs7 = new PKCS7(allgs, contentInfo, pkcs7.getCertificates(), sis);

        } catch (TSPExecutionException e) {
            // Llega la excepcion del TimeStamp, miramos en el fichero de
            // propiedades si queremos forzar la firma
            // sin TimeStamp
            LOG.error("Error en la aplicaci\u00ef\u00bf\u00bdn del sello de tiempo, probamos forcesignature");
            // Read only after a timestamp failure. Any value other than exactly "true", including
            // a missing property, leads to the rethrow below.
            String forceSignature = PropertiesManager.getProperty("crypto", "forcesignature");
            if (forceSignature != null && forceSignature.equals("true")) {
                LOG.error("forcesignature es true. Forzamos PKCS#7 BES");
                // The inherited forced-basic flag is set before the retry. The retry passes
                // addTimeStamp false, so it cannot reach the TSA again and cannot recurse further.
                setBasicSignatureForced(true);
                try {
                    applyExternalSignature(externalSignatureValue, sigAlg, false, tsaAuthority, tsaUser, tsaPasswd,
                            tsaCert, tsaKeyPath, tsaKeyPasswd, verifyTimeStamp, sigIndex, addValidationData,
                            certsValidation, ocspsValidation);
                } catch (ESignFormatterException esfe) {
                    LOG.errorWithTrace("[PKCS7Formatter] Error aplicando firma externa", esfe);
                    throw esfe;
                }
            } else {
                // Relanzamos la excepcion
                throw new ESignFormatterException(e.getMessage(), e.getCode(), e);
            }
        } catch (Exception e) {

            LOG.error("[PKCS7Formatter] Error aplicando firma externa", e);
            throw new ESignFormatterException("[PKCS7Formatter] Error aplicando firma externa", e);
        }
    }

    /**
     * Construimos los authenticated attributes.
     * 
     * @param md
     *            resumen digital calculado sobre los datos.
     * @param signingTime
     *            fecha de firma.
     * @return obj PKCS9Attributes.
     */
    public static PKCS9Attributes buildAuthenticatedAttributes(byte[] md, Date signingTime) {

        // Builds three attributes in a fixed order (content type, signing time, message digest of
        // md) as a DER set. It then parses that encoding into sun.security PKCS9Attributes, whose
        // getDerEncoding gives the bytes to be signed. On any error it logs and returns null, and
        // callers then fail when they use the result.
        PKCS9Attributes pa = null;
        DERSet derSignSeq = null;

        try {

            // Recuperamos todos los atributos...
            ASN1EncodableVector vec = new ASN1EncodableVector();

            // Atributo content Type
            ASN1EncodableVector vecContentType = new ASN1EncodableVector();
            vecContentType.add(new DERObjectIdentifier("1.2.840.113549.1.9.3"));
            // The content-type value is the same OID that buildSignedDataBytes uses for the
            // encapsulated content.
            vecContentType.add(new DERSet(new DERObjectIdentifier("1.2.840.113549.1.7.1")));
            DERSequence derSeqContentType = new DERSequence(vecContentType);
            vec.add(derSeqContentType);

            // Atributo signing time
            ASN1EncodableVector vecSigningTime = new ASN1EncodableVector();
            vecSigningTime.add(new DERObjectIdentifier("1.2.840.113549.1.9.5"));
            // DERUTCTime encodes the date in UTC with a two-digit year.
            vecSigningTime.add(new DERSet(new DERUTCTime(signingTime)));
            DERSequence derSeqSigningTime = new DERSequence(vecSigningTime);
            vec.add(derSeqSigningTime);

            // Atributo del hash
            ASN1EncodableVector vecContentHash = new ASN1EncodableVector();
            vecContentHash.add(new DERObjectIdentifier("1.2.840.113549.1.9.4"));
            // md must already be the content digest under the algorithm declared in the signer
            // info; it is stored as given.
            vecContentHash.add(new DERSet(new DEROctetString(md)));
            DERSequence derSeqContentHash = new DERSequence(vecContentHash);
            vec.add(derSeqContentHash);

            // DERSet sorts its members by their encodings, so the encoded order can differ from
            // the order of addition.
            derSignSeq = new DERSet(vec);

            DerInputStream dis = new DerInputStream(derSignSeq.getEncoded());
            // The true flag makes PKCS9Attributes skip attribute types it does not support instead
            // of failing.
            pa = new PKCS9Attributes(dis, true);

        } catch (Exception e) {
            LOG.errorWithTrace("[buildAuthenticatedAttribute]s Error generando authenticatedAttributes.", e);
        }

        return pa;
    }

    /**
     * Construímos los atributos autenticados.
     * 
     * @param oid
     *            . Identificador OID del atributo de la firma digital que se
     *            exige para determinado tipo de firma.
     * @param p
     *            . Parámetro con los datos para crear el atributo de la firma
     *            digital.
     * @return Atributo de la firma digital.
     */
    public static DERSequence buildAuthenticatedAttribute(String oid, ASN1Encodable p) {

        // Builds one attribute as SEQUENCE { OID, SET { value } }, the shape the constructor's
        // attributeSequences list is appended in. A malformed OID is logged and null is returned.
        ASN1EncodableVector vec = null;
        DERSequence derSignSeq = null;

        try {

            // Recuperamos todos los atributos...
            vec = new ASN1EncodableVector();

            vec.add(new DERObjectIdentifier(oid));
            vec.add(new DERSet(p));

            derSignSeq = new DERSequence(vec);

        } catch (Exception e) {
            LOG.errorWithTrace("[buildAuthenticatedAttribute] Error generando authenticatedAttribute.", e);
        }
        return derSignSeq;
    }

    /**
     * Construye los bytes de signed data.
     * 
     * @param signatureValue
     *            - firma pkcs7.
     * @param digestAlg
     *            - el algoritmo usado para calcular el digest.
     * @param addTSToken
     *            - si tenemos que añadir el sello de tiempo.
     * @throws NoSuchAlgorithmException
     *             .
     * @throws IOException
     *             .
     * @throws InvalidKeyException
     *             .
     * @throws SignatureException
     *             .
     * @throws Exception
     *             .
     */
    private void buildSignedDataBytes(byte[] signatureValue, String digestAlg, boolean addTSToken)
            throws NoSuchAlgorithmException, IOException, InvalidKeyException, SignatureException, Exception {

        // Hand-encodes a complete ContentInfo wrapping SignedData and stores it in
        // signedContentBytes for getSignedDocBytes. The encapsulated content info carries only the
        // content type, so the document is not embedded on this path whatever detached says. Every
        // entry of certificates goes into the certificate set, and certificates[0] supplies issuer
        // and serial for the single signer.
        DERSequence derDigestAlgSequence = null;
        DERSequence derEncapContentInfo = null;
        DERSet derCertsSet = null;
        DERSequence derContentSequence = null;
        byte[] result = null;

        // Digest Algorithms (SET)
        ASN1EncodableVector derDigestAlgVector = new ASN1EncodableVector();
        // Each algorithm identifier is encoded as its OID followed by an explicit NULL parameter.
        derDigestAlgVector.add(new DERObjectIdentifier(CryptoUtils.algorithmToOID(digestAlg)));
        derDigestAlgVector.add(new DERNull());
        derDigestAlgSequence = new DERSequence(derDigestAlgVector);
        DERSet derDigestAlgSet = new DERSet(derDigestAlgSequence);

        // Encapsulated Content Info (SEQ)
        ASN1EncodableVector derEncapContentInfoVector = new ASN1EncodableVector();
        derEncapContentInfoVector.add(new DERObjectIdentifier("1.2.840.113549.1.7.1"));
        derEncapContentInfo = new DERSequence(derEncapContentInfoVector);

        // Certificates (SET)
        ASN1EncodableVector derCertVector = new ASN1EncodableVector();

        // certificates must be non-null here. Each encoding is reparsed into an ASN.1 object so it
        // can be added to the set.
        for (int i = 0; i < certificates.length; i++) {
            // Hay que hacer esto para convertir un byte[] a DEREncodable
            ASN1InputStream s = new ASN1InputStream(new ByteArrayInputStream(certificates[i].getEncoded()));
            derCertVector.add(s.readObject());
        }
        derCertsSet = new DERSet(derCertVector);

        // SignerInfo (SET)
        ASN1EncodableVector derSignerInfoVector = new ASN1EncodableVector();

        // Version
        derSignerInfoVector.add(new DERInteger(1));

        // Issuer y Seriales
        ASN1EncodableVector derIssuerSerialVector = new ASN1EncodableVector();
        // The issuer is copied as raw ASN.1 from the certificate's TBS part, so its encoding
        // matches the certificate byte for byte.
        derIssuerSerialVector.add(extractIssuer(certificates[0].getTBSCertificate()));
        derIssuerSerialVector.add(new DERInteger(certificates[0].getSerialNumber()));
        DERSequence derIssuerSerialSequence = new DERSequence(derIssuerSerialVector);

        derSignerInfoVector.add(derIssuerSerialSequence);

        // digestAlgorithm
        ASN1EncodableVector derDigestVector = new ASN1EncodableVector();
        derDigestVector.add(new DERObjectIdentifier(CryptoUtils.algorithmToOID(digestAlg)));
        derDigestVector.add(new DERNull());
        DERSequence derDigestSequence = new DERSequence(derDigestVector);
        // Next comes the attribute set re-read from authAttributesDer, tagged implicitly as [0],
        // which replaces its SET tag. The signature was computed over the SET-tagged form.
        derSignerInfoVector.add(derDigestSequence);

        // authenticatedAttributes
        derSignerInfoVector.add(new DERTaggedObject(false, 0, DERSequence.fromByteArray(authAttributesDer)));

        // digestEncryptionAlgorithm (rsaEncryption)
        ASN1EncodableVector derCryptoVector = new ASN1EncodableVector();
        derCryptoVector.add(new DERObjectIdentifier("1.2.840.113549.1.1.1"));
        derCryptoVector.add(new DERNull());
        DERSequence derCryptoSequence = new DERSequence(derCryptoVector);
        derSignerInfoVector.add(derCryptoSequence);

        // encryptedDigest (OctetString)
        derSignerInfoVector.add(new DEROctetString(signatureValue));

        // unauthenticatedAttributes.
        byte[] signatureValueDigest = MessageDigest.getInstance(TSPGenerator.defaultTimeStampDigestAlgorithm).digest(signatureValue);
        // The hash above is computed even when no timestamp is requested. pa stays null unless
        // both addTSToken and the ESign's timestamping flag are true.
        ASN1EncodableVector pa = null;
        if (addTSToken) {
            if (signObj.isTimeStampingRequired()) {
                pa = buildUnauthenticatedAttributes(signatureValueDigest, signObj.getTimestampUser(), signObj
                        .getTimestampPassword(), signObj.getTSAAuthority(), signObj.getTimestampCertIn(), signObj
                        .getTimestampJksPath(), signObj.getTimestampJksPassword(), signObj.isVerifyTimeStamp());
            }
        }
        // With no timestamp or no token, the optional [1] unauthenticated-attribute field is left
        // out entirely rather than written empty.
        if (pa != null) {
            DERSet pnsigattrSet = new DERSet(pa);
            DERTaggedObject taggedAttr = new DERTaggedObject(false, 1, pnsigattrSet);
            derSignerInfoVector.add(taggedAttr);
        }

        // The signer-info set always contains exactly one signer.
        DERSet derSigInfoSet = new DERSet(new DERSequence(derSignerInfoVector));

        // SignedData
        ASN1EncodableVector derSignedDataVector = new ASN1EncodableVector();

        // SignedData fields in order: version 1, digest algorithms, encapsulated content info,
        // certificates as implicit [0], and signer infos. No CRL field is written.
        derSignedDataVector.add(new DERInteger(1));
        derSignedDataVector.add(derDigestAlgSet);
        derSignedDataVector.add(derEncapContentInfo);
        derSignedDataVector.add(new DERTaggedObject(false, 0, derCertsSet));
        derSignedDataVector.add(derSigInfoSet);

        // ContentInfo del SignedData
        ASN1EncodableVector derSignedDataContentInfo = new ASN1EncodableVector();
        derSignedDataContentInfo.add(new DERObjectIdentifier("1.2.840.113549.1.7.2"));
        // The two-argument DERTaggedObject tags explicitly, so the SignedData sequence is wrapped
        // in an explicit [0], as the ContentInfo content field requires.
        derSignedDataContentInfo.add(new DERTaggedObject(0, new DERSequence(derSignedDataVector)));

        derContentSequence = new DERSequence(derSignedDataContentInfo);

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ASN1OutputStream aos = new ASN1OutputStream(os);
        aos.writeObject(derContentSequence);
        aos.close();
        result = os.toByteArray();

        // Replaces any previous result; only getSignedDocBytes reads this field.
        signedContentBytes = result;
    }

    /**
     * @param set
     *            atributos codificados.
     * @return array de bytes atributos codificados.
     * @throws IOException
     *             .
     */
    private static byte[] encodeAttributeSet(ASN1EncodableVector set) throws IOException {

        // Wraps the vector in a DERSet and returns its encoding with the SET tag, which is the
        // form that gets signed. buildSignedDataBytes later retags it as [0].
        ByteArrayOutputStream derEncoded = new ByteArrayOutputStream();
        ASN1OutputStream derOut = new ASN1OutputStream(derEncoded);

        ASN1Encodable ae = new DERSet(set);
        derOut.writeObject(ae);
        derOut.close();
        return derEncoded.toByteArray();
    }

    /**
     * Extraemos el issuer.
     * 
     * @param certBytes
     *            bytes del certificado.
     * @return obj ASN1Object.
     */
    private static ASN1Object extractIssuer(byte[] certBytes) throws ESignFormatterException {

        ASN1InputStream asn1is = null;
        ASN1Sequence asn1Sequence = null;
        ASN1Object asn1Object = null;

        try {
            asn1is = new ASN1InputStream(new ByteArrayInputStream(certBytes));
            asn1Sequence = (ASN1Sequence) asn1is.readObject();

            int issuerIdx;
            // In a TBSCertificate, an explicit [0] version field shifts the later fields. With the
            // version present, the order is version, serial, signature algorithm, issuer, so the
            // issuer is at index 3; without it, the issuer is at index 2.
            if (asn1Sequence.getObjectAt(0) instanceof DERTaggedObject) {
                issuerIdx = 3;
            } else {
                issuerIdx = 2;
            }

            asn1Object = (ASN1Object) asn1Sequence.getObjectAt(issuerIdx);

        } catch (IOException ioexc) {
            // Only IOException from parsing is wrapped here.
            throw new ESignFormatterException("[getIssuer] Error al firmar el documento pdf.", ioexc);
        }

        return asn1Object;
    }

    /**
     * Construímos los authenticated attributes.
     * 
     * @param md
     *            resumen digital calculado sobre los datos.
     * @param signingTime
     *            fecha de firma.
     * @param attributeSequences
     *            atributos de firma.
     * @return encapsulado de los atributos.
     */
    private static ASN1EncodableVector buildAuthenticatedAttributeList(byte[] md, Date signingTime,
            List<DERSequence> attributeSequences) throws Exception {

        // Recuperamos todos los atributos...
        ASN1EncodableVector vec = new ASN1EncodableVector();

        // Atributo content Type
        ASN1EncodableVector vecContentType = new ASN1EncodableVector();
        // Same three attributes as buildAuthenticatedAttributes, but returned as a raw vector so
        // extra attributes can be appended and the caller can encode it.
        vecContentType.add(new DERObjectIdentifier("1.2.840.113549.1.9.3"));
        vecContentType.add(new DERSet(new DERObjectIdentifier("1.2.840.113549.1.7.1")));
        DERSequence derSeqContentType = new DERSequence(vecContentType);
        vec.add(derSeqContentType);

        // Atributo signing time
        ASN1EncodableVector vecSigningTime = new ASN1EncodableVector();
        vecSigningTime.add(new DERObjectIdentifier("1.2.840.113549.1.9.5"));
        vecSigningTime.add(new DERSet(new DERUTCTime(signingTime)));
        DERSequence derSeqSigningTime = new DERSequence(vecSigningTime);
        vec.add(derSeqSigningTime);

        // Atributo del hash
        ASN1EncodableVector vecContentHash = new ASN1EncodableVector();
        vecContentHash.add(new DERObjectIdentifier("1.2.840.113549.1.9.4"));
        vecContentHash.add(new DERSet(new DEROctetString(md)));
        DERSequence derSeqContentHash = new DERSequence(vecContentHash);
        vec.add(derSeqContentHash);

        // Atributos adicionales
        if (attributeSequences != null) {
            // Extra attributes follow the three standard ones. They are added as given, with no
            // duplicate check, so a second content-type or message-digest attribute would also be
            // written.
            Iterator itr = attributeSequences.iterator();
            while (itr.hasNext()) {
                ASN1Encodable a = (ASN1Encodable) itr.next();
                vec.add(a);
            }
        }

        return vec;
    }

    /**
     * Construímos los atributos != autenticados.
     * 
     * @param signatureValue
     *            firma de sobre la cual se hace sellado de tiempo.
     * @param timestampUser
     *            usuario embebido en el tsp.
     * @param timestampPasswd
     *            password del usuario embebido en el tsp.
     * @throws Exception
     *             cualquier excepcion.
     */
    private ASN1EncodableVector buildUnauthenticatedAttributes(byte[] signatureValue, String timestampUser,
            String timestampPasswd, String tsaAuthority, byte[] tsaCertificate, String tsaKeyStorePath,
            String tsaKeyStorePasswd, boolean verifyTimeStampCertificate) throws Exception {

        TimeStampToken timeStampToken = null;
        byte[] encodedToken = null;
        byte[] byteRead = null;
        ASN1InputStream ais = null;
        ASN1Sequence asn1Sequence = null;
        ASN1Primitive tsp = null;
        ASN1EncodableVector vatr = null;

        try {

            // Asks the TSA for a token over the given hash and turns it into the single timestamp
            // attribute used by buildSignedDataBytes. Returns null when the TSA gives no token or
            // the token has no encoding.
            timeStampToken = TSPGenerator.getTimeStampToken(tsaAuthority, signatureValue, timestampUser,
                    timestampPasswd, tsaCertificate, tsaKeyStorePath, tsaKeyStorePasswd, verifyTimeStampCertificate);
            if (timeStampToken != null) {
                encodedToken = timeStampToken.getEncoded();
                if (encodedToken != null) {
                    ais = new ASN1InputStream(new ByteArrayInputStream(encodedToken));
                    // Atributo TSP.
                    vatr = new ASN1EncodableVector();

                    // OID
                    ASN1EncodableVector tspAttribute = new ASN1EncodableVector();
                    tspAttribute.add(new DERObjectIdentifier("1.2.840.113549.1.9.16.2.14"));
                    asn1Sequence = (ASN1Sequence) ais.readObject();
                    // Any bytes left in the stream after the first object are read and logged at
                    // debug level.
                    byteRead = new byte[ais.available()];
                    ais.read(byteRead);
                    LOG.debug(new String(byteRead));
                    // Element 1 of the parsed token sequence becomes the attribute value.
                    tsp = (ASN1Primitive) asn1Sequence.getObjectAt(1);
                    tspAttribute.add(new DERSet(tsp));
                    vatr.add(new DERSequence(tspAttribute));
                    // The token bytes and generation time are recorded in inherited fields, as in
                    // buildTimeStampAttributes.
                    signatureTimeStampToken = encodedToken;
                    if (timeStampToken.getTimeStampInfo() != null) {
                        signatureTimeStampDate = timeStampToken.getTimeStampInfo().getGenTime();
                    }
                }
            }

        } catch (Exception e) {
            LOG.error(
                    "[buildUnauthenticatedAttributes] Error creando atributos no firmados en la firma PDF.", e);
            throw e;
        }
        return vatr;
    }

    @Override
    public X509Certificate[] getCertificates() {
        // Reads from pkcs7, so it needs either the byte-array constructor or a completed default
        // signing path. It yields no certificates when buildSignerInfo left them out.
        return pkcs7.getCertificates();
    }

    /**
     * Método que monta un PKCS7 envolviendo el array de bytes con la firma
     * recibido por parámetros.
     * 
     * @param signatureValue
     *            - bytes que contienen la firma.
     * @param documentbytes
     *            - bytes del documento firmado.
     * @param sigAlg
     *            - algoritmo de firma.
     * @param signerCert
     *            - el certificado del firmante.
     * @param addAuthenticatedAttributes
     *            - si son autenticados (CAdES) o no (CMS).
     * @return array de bytes de la firma PKCS7 recompuesta para ser insertada.
     * @throws ESignFormatterException
     *             cualquier excepción relacionada.
     */
    public static byte[] buildPKCS7FromData(byte[] signatureValue, byte[] documentbytes, String sigAlg,
            X509Certificate signerCert, boolean addAuthenticatedAttributes, Date signingTime, byte[] digests)
            throws ESignFormatterException {

        try {
            // Wraps a signature computed elsewhere into an attached PKCS#7 that always embeds
            // documentbytes and includes signerCert. A null or empty sigAlg falls back to the
            // inherited defaultSignatureAlgorithm.
            if (sigAlg == null || sigAlg.equals("")) {
                sigAlg = defaultSignatureAlgorithm;
            }
            String digestAlg = CryptoUtils.getMessageDigestFromSignatureRSAAlgorithm(sigAlg);
            X509Certificate[] certificates = new X509Certificate[] { signerCert };
            AlgorithmId allgs[] = new AlgorithmId[1];
            allgs[0] = AlgorithmId.getAlgorithmId(digestAlg);
            // contentInfo
            ContentInfo ci = new ContentInfo(ContentInfo.DATA_OID, new DerValue(DerValue.tag_OctetString, documentbytes));

            PKCS9Attributes pa = null;
            sun.security.pkcs.SignerInfo si = null;
            BigInteger certSerialNumber = signerCert.getSerialNumber();
            byte[] digest;

            // With false, pa stays null and the signer info has no attributes, so signatureValue
            // must cover the document directly. With true, it must cover the attribute encoding
            // built here, so signingTime and the digest must match what was signed.
            if (addAuthenticatedAttributes) {
                // Si el array digest es null significa que no tenemos
                // digestado el documento todavía.
                if (digests == null) {
                    // When digests is given, it is used as is as the document digest under
                    // digestAlg and not recomputed.
                    digest = CryptoUtils.digest(documentbytes, digestAlg);
                } else {
                    digest = digests;
                }
                pa = buildAuthenticatedAttributes(digest, signingTime);
            }
            // The digest encryption algorithm is always recorded as rsaEncryption, and no
            // timestamp is added.
            si = new sun.security.pkcs.SignerInfo(new X500Name(signerCert.getIssuerX500Principal().getEncoded()), certSerialNumber,
                    AlgorithmId.getAlgorithmId(digestAlg), pa, new AlgorithmId(AlgorithmId.RSAEncryption_oid),
                    signatureValue, null);

            sun.security.pkcs.SignerInfo[] signerInfos = new sun.security.pkcs.SignerInfo[] { si };
            PKCS7 pkcs7 = new PKCS7(allgs, ci, certificates, signerInfos);

            ByteArrayOutputStream os = new ByteArrayOutputStream();

            // encodeSignedData writes the full ContentInfo wrapping the SignedData, ready to be
            // inserted where the caller needs it.
            pkcs7.encodeSignedData(os);

            return os.toByteArray();

        } catch (Exception e) {
            throw new ESignFormatterException("[signImp] Error al generar PKCS7.", e);
        }

    }

}
