/*
 * Builds time-stamp requests over a digest the caller supplies, sends them to a configured
 * time-stamp authority, and checks and returns the reply. A constructor stores the authority name,
 * digest choice and credentials, then initialize reads the authority's policy, URL, timeout and
 * auth type, rejects missing credentials and resolves the digest OID; every generate call relies
 * on that stored state. generate builds the request and picks one of three senders by authority
 * name: TLS, PKCS#7-signed, or plain, basic-auth or client-certificate HTTPS. It parses the
 * TimeStampResp and rejects any status other than granted. Optional verification runs through
 * TSPVerify and keeps its certificate status for the static helpers, which build a new generator
 * on each call.
 */
package com.valnomex.esigna.crypto.tsp;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.certificate.CertificateStatusResponse;
import com.valnomex.esigna.crypto.tsp.authorities.TSPAuthorities;
import com.valnomex.esigna.crypto.tsp.authorities.TimeStampConfig;
import com.valnomex.esigna.util.DERToolbox;
import com.valnomex.esigna.util.URLUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.tsp.TimeStampResp;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

import java.util.Base64;

/**
 * Clase para generar los sellos de tiempo
 * 
 */
public class TSPGenerator {

    private static final LogToolbox             logger                              = LogToolbox.createLogInstance(TSPGenerator.class.getName());

    /** CAMERFIRMA autoridad */
    public static final String                  TSA_AUT                             = "camerfirma";
    /** PDF_SIGNATURE formato de firma causante */
    public static final String                  PDF_SIGNATURE                       = "pdf";
    /** PKCS7_SIGNATURE formato de firma causante */
    public static final String                  PKCS7_SIGNATURE                     = "pkcst7";

    // Variables
    private String                              digestAlgorithm                     = "";
    /**
     * Lower-cased by every constructor that receives a non-null name, then compared with equals in
     * initialize and generate. A null name leaves this empty string, and the authority lookup runs
     * with it.
     */
    private String                              authorityName                       = "";
    /**
     * Sent as reqPolicy in every request built by either generate method; initialize fills it from
     * the authority config.
     */
    private String                              policy                              = "";
    /**
     * Filled from the authority config in initialize; each sender builds a new URL from it on
     * every call.
     */
    private String                              tsaUrl                              = "";
    /**
     * Milliseconds for both connect and read timeouts. The senders apply it only when it is above
     * zero, so the initial -1, or a configured 0 or negative value, leaves the connection's own
     * defaults.
     */
    private int                                 timeout                             = -1;

    // para entornos que requieran autenticación con usuario/password.
    private String                              username                            = "";
    /**
     * Holds two meanings: the basic-auth password from the user/password constructors, and the
     * PKCS#12 keystore password from the keystore constructors. The signing path and
     * createSslSocketFactory both read the keystore password from this field.
     */
    private String                              password                            = "";
    /**
     * Copied from the authority config. initialize checks credentials for "1", "2" and "3".
     * sendBasicRequest adds a Basic header for any non-empty value other than "0", "2" and "3",
     * and switches to client-certificate HTTPS for "2".
     */
    private String                              authType                            = "";

    // para entornos que reuieran autenticación por certificado (CERTICAMARA)
    private byte[]                              keystoreBytes                       = null;

    // para entornos que requieran autenticación manejo de handshake ssl
    private String                              trustStorePath                      = null;
    /**
     * Read by createSslSocketFactory and also by NameVerifier, which reloads the same file on
     * every host check.
     */
    private String                              trustStorePassword                  = null;

    // para el caso especial de la autoridad tsarroba
    private String                              oidApplication                      = null;
    /**
     * Together with oidApplication, this is read from the crypto properties only for the one
     * authority name checked in initialize. generate sends it as a non-critical request extension
     * whose value is an OCTET STRING of this id's bytes in the platform default charset.
     */
    private String                              idApplication                       = null;
    /**
     * Set by the constructor or the setter. initialize also turns it on when the
     * forceverifytimestamp property is exactly "true", but never turns it off.
     */
    private boolean                             verifyTimeStamp                     = false;
    /**
     * Handed to TSPVerify on each verification. Every constructor leaves it false, so call the
     * setter before generate when revocation checking is wanted.
     */
    private boolean                             verifyRevocationInfo                = false;

    /**
     * Set only by checkVerifyTimeStamp, so it stays null unless a verification ran without
     * throwing. The revocation-aware static getTimeStampToken reads it through the getter.
     */
    private CertificateStatusResponse           certificateStatusResponse           = null;

    // nos permite forzar si asignar o no el algoritmo de resumen por defecto de la plataforma
    private static boolean                      forceDigestAlgorithm                = true;
    // algoritmo de resumen por defecto de la plataforma
    public static String                        defaultTimeStampDigestAlgorithm     = "SHA-256";
    // oid por defecto sha256
    public static String                        defaultTimeStampDigestAlgorithmOid  = TSPAlgorithms.SHA256.getId();

    /**
     * Set, together with timeStampDate, only by generate(byte[], boolean); the String-typed
     * generate leaves both untouched. A reply whose token has no TSTInfo updates the token but
     * keeps the date from an earlier call.
     */
    private TimeStampToken timeStampToken;
    private Date timeStampDate;

    static {
        // nos permite forzar si asignar o no el algoritmo de resumen por defecto de la plataforma
        forceDigestAlgorithm = PropertiesManager.getPropertyOrDefault("crypto", "forcetimestampdigestalgorithm", forceDigestAlgorithm);
        // algoritmo de resumen por defecto de la plataforma
        defaultTimeStampDigestAlgorithm = PropertiesManager.getPropertyOrDefault("crypto", "defaulttimestampdigestalgorithm", defaultTimeStampDigestAlgorithm);
    }

    /**
     * @deprecated Constructor para generar el TSP with authority.
     * 
     * @param authorityName the authorityName.
     * @throws TSPExecutionException si falla.
     */
    @Deprecated
    public TSPGenerator(String authorityName) throws TSPExecutionException {
        // Delegates with the defaultTimeStampDigestAlgorithmOid value and verification off;
        // initialize can still switch verification on from the properties.
        this(authorityName, defaultTimeStampDigestAlgorithmOid);
    }

    /**
     * Constructor para generar el TSP with authority.
     * 
     * @param authorityName the authorityName.
     * @param verifyTimeStamp the verifyTimeStamp.
     * @throws TSPExecutionException si falla.
     */
    public TSPGenerator(String authorityName, boolean verifyTimeStamp) throws TSPExecutionException {
        // Same default digest value as the deprecated form, but passes the caller's verification
        // flag on.
        this(authorityName, defaultTimeStampDigestAlgorithmOid, verifyTimeStamp);
    }

    /**
     * Constructor para generar el TSP with authority.
     * 
     * @param authorityName the authorityName.
     * @param digestAlgorithm the digestAlgorithm.
     * @throws TSPExecutionException si falla.
     */
    @Deprecated
    public TSPGenerator(String authorityName, String digestAlgorithm) throws TSPExecutionException {

        // Lower-casing makes the later equals checks against fixed lower-case names
        // case-insensitive. For example, "MyTSA" is stored as "mytsa".
        if (authorityName != null) {
            this.authorityName = authorityName.toLowerCase();
        }

        // May be an algorithm name or an OID string. initialize replaces it with the result of
        // resolveDigestOid, so after construction it holds the value that generate sends.
        this.digestAlgorithm = digestAlgorithm;
        // Must run last, after every field it reads, such as credentials and the verify flag, has
        // been assigned.
        initialize();
    }

    /**
     * Constructor para generar el TSP with authority.
     * 
     * @param authorityName the authorityName.
     * @param digestAlgorithm the digestAlgorithm.
     * @param verifyTimeStamp the verifyTimeStamp.
     * @throws TSPExecutionException si falla.
     */
    public TSPGenerator(String authorityName, String digestAlgorithm, boolean verifyTimeStamp) throws TSPExecutionException {

        if (authorityName != null) {
            this.authorityName = authorityName.toLowerCase();
        }

        this.digestAlgorithm = digestAlgorithm;
        // Only a true value is kept as given; false lets initialize consult the
        // forceverifytimestamp property.
        this.verifyTimeStamp = verifyTimeStamp;
        initialize();
    }

    /**
     * Constructor para entornos que requieran autenticación con usuario/password
     * 
     * @param authorityName the authorityName.
     * @param username the username.
     * @param password the password.
     * @throws TSPExecutionException si falla.
     */
    @Deprecated
    public TSPGenerator(String authorityName, String username, String password) throws TSPExecutionException {
        // Routes through the five-argument user/password constructor, using the default digest
        // value and no explicit verification.
        this(authorityName, defaultTimeStampDigestAlgorithmOid, username, password, false);
    }

    /**
     * Constructor para entornos que requieran autenticación con usuario/password
     * 
     * @param authorityName the authorityName.
     * @param username the username.
     * @param password the password.
     * @param verifyTimeStamp the verifyTimeStamp.
     * @throws TSPExecutionException si falla.
     */
    public TSPGenerator(String authorityName, String username, String password, boolean verifyTimeStamp) throws TSPExecutionException {
        // Delegates so that all user/password paths share one constructor body and one call to
        // initialize.
        this(authorityName, defaultTimeStampDigestAlgorithmOid, username, password, verifyTimeStamp);
    }

    /**
     * Constructor para entornos que reuieran autenticación por certificado (CERTICAMARA)
     * 
     * @param authorityName the authorityName.
     * @param keystoreBytes the keystoreBytes.
     * @param keystorePassword the keystorePassword.
     * @param trustStorePath the trustStorePath.
     * @param trustStorePassword the trustStorePassword.
     * @throws TSPExecutionException si falla.
     */
    @Deprecated
    public TSPGenerator(String authorityName, byte[] keystoreBytes, String keystorePassword, String trustStorePath, String trustStorePassword) throws TSPExecutionException {
        // Delegates to the seven-argument keystore constructor with verification off; the keystore
        // password ends up in the shared password field.
        this(authorityName, defaultTimeStampDigestAlgorithmOid, keystoreBytes, keystorePassword, trustStorePath, trustStorePassword, false);
    }

    /**
     * Constructor para entornos que reuieran autenticación por certificado (CERTICAMARA)
     * 
     * @param authorityName the authorityName.
     * @param keystoreBytes the keystoreBytes.
     * @param keystorePassword the keystorePassword.
     * @param trustStorePath the trustStorePath.
     * @param trustStorePassword the trustStorePassword.
     * @param verifyTimeStamp the verifyTimeStamp.
     * @throws TSPExecutionException si falla.
     */
    public TSPGenerator(String authorityName, byte[] keystoreBytes, String keystorePassword, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp)
            throws TSPExecutionException {
        // Same delegation, keeping the caller's verification flag.
        this(authorityName, defaultTimeStampDigestAlgorithmOid, keystoreBytes, keystorePassword, trustStorePath, trustStorePassword, verifyTimeStamp);
    }

    /**
     * Constructor para entornos que requieran autenticación con usuario/password
     * 
     * @param authorityName the authorityName.
     * @param digestAlgorithm the digestAlgorithm.
     * @param username the username.
     * @param password the password.
     * @throws TSPExecutionException si falla.
     */
    @Deprecated
    public TSPGenerator(String authorityName, String digestAlgorithm, String username, String password) throws TSPExecutionException {

        if (authorityName != null) {
            this.authorityName = authorityName.toLowerCase();
        }

        // These values feed both the authType "1" check in initialize and the Basic header that
        // sendBasicRequest builds.
        this.digestAlgorithm = digestAlgorithm;
        this.username = username;
        this.password = password;
        initialize();
    }

    /**
     * Constructor para entornos que requieran autenticación con usuario/password
     * 
     * @param authorityName the authorityName.
     * @param digestAlgorithm the digestAlgorithm.
     * @param username the username.
     * @param password the password.
     * @param verifyTimeStamp the verifyTimeStamp.
     * @throws TSPExecutionException si falla.
     */
    public TSPGenerator(String authorityName, String digestAlgorithm, String username, String password, boolean verifyTimeStamp) throws TSPExecutionException {

        if (authorityName != null) {
            this.authorityName = authorityName.toLowerCase();
        }

        this.digestAlgorithm = digestAlgorithm;
        this.username = username;
        this.password = password;
        this.verifyTimeStamp = verifyTimeStamp;
        initialize();
    }

    /**
     * Constructor para entornos que reuieran autenticación por certificado (CERTICAMARA)
     * 
     * @param authorityName the authorityName.
     * @param digestAlgorithm the digestAlgorithm.
     * @param keystoreBytes the keystoreBytes.
     * @param keystorePassword the keystorePassword.
     * @param trustStorePath the trustStorePath.
     * @param trustStorePassword the trustStorePassword.
     * @throws TSPExecutionException si falla.
     */
    @Deprecated
    public TSPGenerator(String authorityName, String digestAlgorithm, byte[] keystoreBytes, String keystorePassword, String trustStorePath, String trustStorePassword) throws TSPExecutionException {

        if (authorityName != null) {
            this.authorityName = authorityName.toLowerCase();
        }

        this.digestAlgorithm = digestAlgorithm;
        this.keystoreBytes = keystoreBytes;
        // The keystore password goes into the same field that basic auth uses, which is where the
        // signing and TLS paths read it from.
        this.password = keystorePassword;
        this.trustStorePath = trustStorePath;
        this.trustStorePassword = trustStorePassword;
        initialize();
    }

    /**
     * Constructor para entornos que reuieran autenticación por certificado (CERTICAMARA)
     * 
     * @param authorityName the authorityName.
     * @param digestAlgorithm the digestAlgorithm.
     * @param keystoreBytes the keystoreBytes.
     * @param keystorePassword the keystorePassword.
     * @param trustStorePath the trustStorePath.
     * @param trustStorePassword the trustStorePassword.
     * @param verifyTimeStamp the verifyTimeStamp.
     * @throws TSPExecutionException si falla.
     */
    public TSPGenerator(String authorityName, String digestAlgorithm, byte[] keystoreBytes, String keystorePassword, String trustStorePath, String trustStorePassword, boolean verifyTimeStamp)
            throws TSPExecutionException {

        if (authorityName != null) {
            this.authorityName = authorityName.toLowerCase();
        }

        this.digestAlgorithm = digestAlgorithm;
        this.keystoreBytes = keystoreBytes;
        this.password = keystorePassword;
        this.trustStorePath = trustStorePath;
        this.trustStorePassword = trustStorePassword;
        this.verifyTimeStamp = verifyTimeStamp;
        initialize();
    }

    /**
     * Finishes construction by turning the authority name and properties into request settings. It
     * registers the crypto provider, resolves the verify flag, loads the authority config and
     * validates credentials for the auth type. It then reads the special application properties
     * and the timeout, and finally replaces digestAlgorithm with the OID from resolveDigestOid. A
     * TSPExecutionException is logged and rethrown with its own code; any other exception is
     * wrapped with TIMESTAMP_GENERAL_ERROR.
     */
    private void initialize() throws TSPExecutionException {
        try {
            CryptoUtils.registerBCProvider();

            // The property is checked only when the caller passed false, so a caller's true is
            // never overridden.
            if (!verifyTimeStamp) {
                this.verifyTimeStamp = checkVerifyTimeStampProperty();
            }

            TimeStampConfig timeStampConf;
            // Looks up a predefined authority first. Only when that returns null does it ask
            // buildTimeStampConfig to build one from the name. If both return null, the authority
            // is unknown and construction fails with TIMESTAMP_GENERAL_ERROR.
            if (((timeStampConf = TSPAuthorities.getTimeStampAuthority(this.authorityName)) == null) && ((timeStampConf = TSPAuthorities.buildTimeStampConfig(this.authorityName)) == null)) {
                throw new TSPExecutionException("Fallo inicializando generador de TSP. Authority: " + authorityName, TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
            }

            this.policy = timeStampConf.getPolicy();
            this.tsaUrl = timeStampConf.getUrl();
            this.authType = timeStampConf.getAuthType();

            // A null or empty authType means no credentials are required, and none are checked.
            if (authType != null && !authType.isEmpty()) {

                // For "1", both username and password must be non-null and non-empty.
                if (authType.equals("1")) {
                    if (this.username == null || this.username.equals("") || this.password == null || this.password.equals("")) {
                        throw new TSPExecutionException("Autoridad TSA requiere autenticacion. Authority: " + this.authorityName, TSPExecutionException.BASIC_AUTHENTICATION_REQUIRED_ERROR);
                    }
                } else if (authType.equals("2")) {
                    // "2" needs both client credentials (keystore bytes plus password) and a trust
                    // store (path plus password); the three checks choose the error code by which
                    // half is missing. With the keystore missing and a full trust store, the
                    // result is CERT_AUTHENTICATION_REQUIRED_ERROR. With the keystore present and
                    // an empty trust store path, it is SSL_CONF_AUTHENTICATION_REQUIRED_ERROR.
                    // With both missing, it is the combined code.
                    if ((keystoreBytes == null || this.password == null || this.password.equals("")) && (trustStorePath != null && !trustStorePath.equals("") && trustStorePassword != null && !trustStorePassword.equals(""))) {
                        throw new TSPExecutionException("Autoridad TSA requiere autenticacion. Authority: " + this.authorityName, TSPExecutionException.CERT_AUTHENTICATION_REQUIRED_ERROR);
                    }
                    if ((trustStorePath == null || trustStorePath.equals("") || trustStorePassword == null || trustStorePassword.equals("")) && (keystoreBytes != null && this.password != null && !this.password.equals(""))) {
                        throw new TSPExecutionException("Autoridad TSA requiere configuracion TLS (necesita un jks para confiar en las peticiones). Authority: " + this.authorityName,
                                TSPExecutionException.SSL_CONF_AUTHENTICATION_REQUIRED_ERROR);
                    }
                    if ((this.keystoreBytes == null || this.password == null || this.password.equals("")) && (trustStorePath == null || trustStorePath.equals("") || trustStorePassword == null || trustStorePassword.equals(""))) {
                        throw new TSPExecutionException("Autoridad TSA requiere autenticacion y configuracion TLS (necesita un jks para confiar en las peticiones). Authority: " + this.authorityName,
                                TSPExecutionException.CERT_AUTHENTICATION_AND_SSL_CONF_AUTHENTICATION_REQUIRED_ERROR);
                    }

                } else if (authType.equals("3") && (this.keystoreBytes == null || this.password == null || this.password.equals(""))) {
                    // For "3", only keystore bytes and a non-empty password are required; no trust
                    // store is checked.
                    throw new TSPExecutionException("Autoridad TSA requiere autenticacion por PKCS#7. Autority: " + this.authorityName, TSPExecutionException.PKCS7_AUTHENTICATION_REQUIRED_ERROR);
                }
            }

            // This one authority also needs an application OID and an application id from the
            // crypto properties. If either is missing, construction fails, so generate can rely on
            // both being non-null.
            if (this.authorityName.equals("tsarroba")) {
                this.oidApplication = PropertiesManager.getProperty("crypto", "tsarroba_oidapplication");
                this.idApplication = PropertiesManager.getProperty("crypto", "tsarroba_idapplication");

                if (this.oidApplication == null || this.idApplication == null) {
                    throw new TSPExecutionException("Autoridad TSA requiere especificar un oid de aplicacion y un id de aplicacion. Authority: " + this.authorityName);
                }
            }

            String customTimeout;
            // readCustomTimeout returns only strings that parse as an int, so valueOf here cannot
            // fail. A property of "15000" overrides the authority's timeout with 15000 ms, and
            // "-5" is accepted but then never applied by the senders. A missing or non-numeric
            // value falls back to the config timeout.
            if ((customTimeout = TSPGenerator.readCustomTimeout()) != null) {
                this.timeout = Integer.valueOf(customTimeout);
                logger.debug("TSP - Custom timeout : " + this.timeout);
            } else {
                this.timeout = timeStampConf.getTimeout();
            }

            // Nos aseguramos de que estan el algoritmo de resumen por defecto de la plataforma
            this.digestAlgorithm = resolveDigestOid(this.digestAlgorithm);

        } catch (TSPExecutionException tspee) {
            // Logged here, then rethrown unchanged so the specific error code reaches the caller.
            logger.errorWithTrace("Fallo inicializando generador de TSP. Authority: " + authorityName, tspee);
            throw tspee;
        } catch (Exception e) {
            throw new TSPExecutionException("Fallo inicializando generador de TSP. Authority: " + authorityName, e, TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
        } finally {}
    }

    /**
     * Metodo principal que va a generar el sello de tiempo.
     * 
     * @param digestToTimestamp the digestToTimestamp.
     * @return un array de Bytes conteniendo el sello.
     * @throws TSPExecutionException si falla.
     */
    public byte[] generate(byte[] digestToTimestamp) throws TSPExecutionException {
        // Defaults to returning only the encoded TimeStampToken rather than the whole response.
        return this.generate(digestToTimestamp, true);
    }

    /**
     * Metodo principal que va a generar el sello de tiempo.
     * 
     * @param digestToTimestamp the digestToTimestamp.
     * @param returnToken true para devolver solo el token, false para la respuesta completa.
     * @return un array de Bytes conteniendo el sello.
     * @throws TSPExecutionException si falla.
     */
    public byte[] generate(byte[] digestToTimestamp, boolean returnToken) throws TSPExecutionException {
        // Returns the DER of the whole TimeStampResp when returnToken is false, and only the token
        // otherwise. In both cases it records the token and its gen time on this object. When
        // verifyTimeStamp is set, it verifies the token before returning. The input goes into the
        // request unchanged as the message imprint, so it must already be a digest made with the
        // resolved algorithm.
        byte[] sellado = null;

        TimeStampRequestGenerator tsqGenerator = null;
        TimeStampRequest request = null;
        byte[] encodedRequest = null;
        byte[] respBytes = null;
        try {

            // Nuevo generador de sellos
            tsqGenerator = new TimeStampRequestGenerator();

            // Only this authority gets the application extension; initialize has already
            // guaranteed that both of its values are non-null.
            if (this.authorityName.equals("tsarroba")) {
                tsqGenerator.addExtension(new ASN1ObjectIdentifier(this.oidApplication), false, new DEROctetString((this.idApplication).getBytes()));

            }

            // Politica de la autoridad
            tsqGenerator.setReqPolicy(policy);
            // Every other authority is asked to include its signing certificate in the reply
            // (certReq); this one is not.
            if (!this.authorityName.equals("tsarroba")) {
                tsqGenerator.setCertReq(true);
            }

            // Hash
            request = tsqGenerator.generate(digestAlgorithm, digestToTimestamp);

            // Obtencion del ByteArray y envio
            encodedRequest = request.getEncoded();

            // The sender is chosen by authority name alone: the TLS sender for one name, and the
            // PKCS#7-signed sender for the two signed-request names. sendBasicRequest handles the
            // rest, choosing plain, basic-auth or client-certificate HTTPS by authType.
            if (this.authorityName.equals("tsarroba")) {
                respBytes = this.sendTlsRequest(encodedRequest);
            } else if (this.authorityName.equals("certicamarapre") || this.authorityName.equals("certicamarapro")) {// si es autoridad de certicamara cambios
                if ((respBytes = this.sendSignedRequest(encodedRequest)) == null) {
                    throw new TSPExecutionException("Error generando peticion TSP, error durante la firma de autenticacion PKCS#7", TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
                }
            } else {
                respBytes = this.sendBasicRequest(encodedRequest);
            }

            // Extraer el timestampResp para que explote la excepción si es necesario
            TimeStampResp resp = TimeStampResp.getInstance(new ASN1InputStream(new ByteArrayInputStream(respBytes)).readObject());

            // The raw bytes are parsed just above, so malformed DER fails before any status check.
            // Status 0 (granted) and 1 (granted with modifications) pass. Any other status throws
            // with the status, the failInfo bits as an int (or -1 when absent) and the status text
            // read through DERToolbox.
            int status = resp.getStatus().getStatus().intValue();
            if (status != PKIStatus.GRANTED && status != PKIStatus.GRANTED_WITH_MODS) {
                String statusText = null;
                int failure = -1;
                if (resp.getStatus().getStatusString() != null) {
                    ASN1Primitive stringsAsn1Primitive = resp.getStatus().getStatusString().toASN1Primitive();
                    statusText = DERToolbox.getStringFromDERSequenceDERString(stringsAsn1Primitive);
                }
                if (resp.getStatus().getFailInfo() != null) {
                    failure = resp.getStatus().getFailInfo().intValue();
                }
                // Hubo un error que se va a propagar a capas más altas, no se debe escribir en log de error, este log sí
                logger.error("Error en el servicio de TSP - status code : " + status);
                throw new TSPExecutionException("Error en el servicio de TSP - status code : " + status, status, failure, statusText);
            }

            // The full response DER is kept first, so returnToken can still replace it with just
            // the token after verification.
            sellado = resp.getEncoded();

            // The token DER is taken here, so verification and the returnToken result use the same
            // bytes.
            byte[] encodedTST = resp.getTimeStampToken().getEncoded();
            this.timeStampToken = new TimeStampToken(resp.getTimeStampToken());
            if (timeStampToken.getTimeStampInfo() != null) {
                this.timeStampDate = timeStampToken.getTimeStampInfo().getGenTime();
            } else {
                logger.error("Error, timestampInfo vacio o nulo.");
            }
            // Runs only when verifyTimeStamp ended up true after the constructor and initialize,
            // or after the setter.
            if (this.verifyTimeStamp && !checkVerifyTimeStamp(encodedTST)) {
                throw new TSPExecutionException("Error al verificar el sello de tiempo", TSPExecutionException.TIMESTAMP_TOKEN_VERIFICATION_ERROR);
            }
            // With returnToken true, the caller gets only the token bytes, even though the whole
            // response was parsed and its status checked.
            if (returnToken) {
                sellado = encodedTST;
            }
        }// end try
        catch (NoRouteToHostException nrEx) {
            // Network failures thrown directly by the TLS and basic senders are mapped to specific
            // codes in these branches. The signed sender wraps all of its own errors in
            // TSPExecutionException, so its failures never reach these three branches.
            logger.error("Error de conexion a la tsa", nrEx);
            throw new TSPExecutionException("Error de conexion a la tsa", nrEx, TSPExecutionException.TIMESTAMP_UNKNOWN_HOST_ERROR);

        }
        catch (UnknownHostException uhEx) {
            logger.error("Error de conexion a la tsa", uhEx);
            throw new TSPExecutionException("Error de conexion a la tsa", uhEx, TSPExecutionException.TIMESTAMP_UNKNOWN_HOST_ERROR);
        } catch (SocketTimeoutException stEx) {
            logger.error("Error de conexion a la tsa", stEx);
            // A connect or read timeout set from the timeout field surfaces here as
            // TIMESTAMP_TIMEOUT_ERROR.
            throw new TSPExecutionException("Error de timeout a la tsa", stEx, TSPExecutionException.TIMESTAMP_TIMEOUT_ERROR);
        } catch (Exception e) {
            logger.errorWithTrace("Error en el servicio de TSP", e);
            throw new TSPExecutionException("Error en el servicio de TSP", e, TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
        } finally {}

        return sellado;

    }

    /**
     * Returns bytes according to the signature format. For a value equal to PKCS7_SIGNATURE it
     * returns the reply bytes exactly as received; for any other value, only the encoded token.
     * Unlike generate(byte[], boolean), it neither verifies the token nor updates timeStampToken,
     * timeStampDate or certificateStatusResponse. A null signatureType fails at its equals call
     * and comes out as TIMESTAMP_GENERAL_ERROR.
     */
    public byte[] generate(byte[] digestToTimestamp, String signatureType) throws TSPExecutionException {

        byte[] sello = null;
        byte[] sellado = null;

        String statusTxt = null;
        // Starts at 0 here, unlike the -1 used by the other generate, so a rejected reply without
        // failInfo reports 0.
        int failInfo = 0;
        TimeStampRequestGenerator tsqGenerator = null;
        TimeStampRequest request = null;
        byte[] encodedRequest = null;
        byte[] respBytes = null;

        try {

            // Nuevo generador de sellos
            tsqGenerator = new TimeStampRequestGenerator();

            if (this.authorityName.equals("tsarroba")) {
                tsqGenerator.addExtension(new ASN1ObjectIdentifier(this.oidApplication), false, new DEROctetString((this.idApplication).getBytes()));
            }

            // Politica de la autoridad
            tsqGenerator.setReqPolicy(policy);
            if (!this.authorityName.equals("tsarroba")) {
                tsqGenerator.setCertReq(true);
            }

            // Hash
            request = tsqGenerator.generate(digestAlgorithm, digestToTimestamp);

            // Obtencion del ByteArray y envio
            encodedRequest = request.getEncoded();

            if (this.authorityName.equals("tsarroba")) {
                respBytes = this.sendTlsRequest(encodedRequest);
            } else if (this.authorityName.equals("certicamarapre") || this.authorityName.equals("certicamarapro")) {// si es autoridad de certicamara cambios
                if ((respBytes = this.sendSignedRequest(encodedRequest)) == null) {
                    throw new TSPExecutionException("Error generando peticion TSP, error durante la firma de autenticacion PKCS#7", TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
                }
            } else {
                respBytes = this.sendBasicRequest(encodedRequest);
            }

            // Segun la firma deberá usar el certificado/token de forma distinta
            if (signatureType.equals(PKCS7_SIGNATURE)) {// formato pkcst7
                // Extraer el timestampResp para que explote la excepción si es necesario
                TimeStampResp resp = TimeStampResp.getInstance(new ASN1InputStream(new ByteArrayInputStream(respBytes)).readObject());

                int status = resp.getStatus().getStatus().intValue();
                if (status != PKIStatus.GRANTED && status != PKIStatus.GRANTED_WITH_MODS) {
                    if (resp.getStatus().getStatusString() != null) {
                        ASN1Primitive stringsAsn1Primitive = resp.getStatus().getStatusString().toASN1Primitive();
                        statusTxt = DERToolbox.getStringFromDERSequenceDERString(stringsAsn1Primitive);
                    }
                    if (resp.getStatus().getFailInfo() != null) {
                        failInfo = resp.getStatus().getFailInfo().intValue();
                    }
                    logger.error("Estado de la peticion TSP - status code : " + status);
                    throw new TSPExecutionException("Error en el servicio de TSP - status code : " + status, status, failInfo, statusTxt);
                }
                // Returns the received bytes themselves, not a re-encoding of the parsed response.
                return respBytes;
                // pdf y otros
            } else {
                // Extraer el timestampToken para que explote la excepción si es necesario
                TimeStampResp resp = TimeStampResp.getInstance(new ASN1InputStream(new ByteArrayInputStream(respBytes)).readObject());

                int status = resp.getStatus().getStatus().intValue();
                if (status != PKIStatus.GRANTED && status != PKIStatus.GRANTED_WITH_MODS) {
                    if (resp.getStatus().getStatusString() != null) {
                        statusTxt = DERToolbox.getStringFromDERSequenceDERString(resp.getStatus().getStatusString().toASN1Primitive());
                    }
                    if (resp.getStatus().getFailInfo() != null) {
                        failInfo = resp.getStatus().getFailInfo().intValue();
                    }
                    logger.error("Estado de la peticion TSP - status code : " + status);
                    throw new TSPExecutionException("Error en el servicio de TSP - status code : " + status, status, failInfo, statusTxt);
                }

                // Only the token is returned; the response's status information is dropped once it
                // has passed the check.
                sellado = resp.getTimeStampToken().getEncoded();

                sello = sellado;

                return sello;

            }
        }// end try
        catch (NoRouteToHostException nrEx) {
            logger.error("Error de conexion a la tsa", nrEx);
            throw new TSPExecutionException("Error de conexion a la tsa", nrEx, TSPExecutionException.TIMESTAMP_UNKNOWN_HOST_ERROR);
        }
        catch (UnknownHostException uhEx) {
            logger.error("Error de conexion a la tsa", uhEx);
            throw new TSPExecutionException("Error de conexion a la tsa", uhEx, TSPExecutionException.TIMESTAMP_UNKNOWN_HOST_ERROR);
        } catch (SocketTimeoutException stEx) {
            logger.error("Error de conexion a la tsa", stEx);
            throw new TSPExecutionException("Error de timeout a la tsa", stEx, TSPExecutionException.TIMESTAMP_TIMEOUT_ERROR);
        } catch (Exception e) {
            logger.error("Error generando peticion TSP", e);
            logger.debugWithTrace("", e);
            throw new TSPExecutionException("Error generando peticion TSP", e, TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
        } finally {}
    }

    /**
     * Signs the encoded request as PKCS#7 with the client keystore through ESign, then sends the
     * signature bytes, not the bare request, to tsaUrl. The keystore bytes are wrapped in separate
     * ByteArrayInputStreams for the certificate and for the keystore, because reading leaves a
     * stream at its end. The reply is read in full and returned unparsed. Every failure, including
     * Errors caught as Throwable, is logged and rethrown as TIMESTAMP_GENERAL_ERROR.
     */
    private byte[] sendSignedRequest(byte[] encodedRequest) throws Exception, TSPExecutionException {
        byte[] respBytes = null;
        HttpURLConnection con = null;
        URL url = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            url = new URL(tsaUrl);
            con = URLUtil.generateHttpConnection(url);

            // firma
            // Intanciamos la clase Esign para firmar el mensaje y autenticarnos.
            ESign esign = new ESign();
            esign.setTipoFirma("PKCS7");
            esign.setSignatureSubformat("ES");
            esign.setVerifyCRL(false);
            esign.checkVal(false);
            esign.setRep("PKCS12");

            // obtenemos el certificado a partir del almacen
            esign.signingCertificate = ClientCertificate.generateCertificate(new ByteArrayInputStream(this.keystoreBytes), this.password);

            // establecemos los datos aportados al almacen de certificados
            esign.setKeystore(new ByteArrayInputStream(this.keystoreBytes), this.password);
            // The signing time is the local clock at the moment the request is built.
            esign.setSigningTime(new Date());
            esign.addSignDataObject(new ByteArrayInputStream(encodedRequest), false);

            // firmamos la peticion TSP
            byte[] resultSign = esign.sign(this.password);

            // establecemos los datos/propiedades de la petición...
            con.setAllowUserInteraction(false);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            // Applied only for a positive timeout, the same rule the other senders follow.
            if (timeout > 0) {
                con.setConnectTimeout(timeout);
                con.setReadTimeout(timeout);
            }
            // This is a static setting: it changes the default for HttpURLConnection objects
            // created later anywhere in the JVM. con was created before this line, so it keeps its
            // own redirect setting.
            HttpURLConnection.setFollowRedirects(false);
            con.setRequestMethod("GET");
            // The length is the signature's size, because the signature, not the encoded request,
            // is what gets written.
            con.setRequestProperty("Content-Length", Integer.toString(resultSign.length));
            con.setRequestProperty("Content-Type", "application/timestamp-query");
            out = con.getOutputStream();
            out.write(resultSign);

            // realizamos la peticion
            con.connect();
            out.close();

            // Verificar la respuesta
            if (con.getResponseCode() != 200) {
                // Anything other than HTTP 200 is rejected before the body is read.
                throw new TSPExecutionException("Peticion no aceptada. Returned Code: " + con.getResponseCode());
            }
            // The content type must equal application/timestamp-reply exactly, so a value with
            // parameters appended, such as a charset, is rejected.
            if (con.getContentType() == null || !con.getContentType().equals("application/timestamp-reply")) {
                throw new TSPExecutionException("Tipo de la respuesta erronea");
            }

            // Obtencion de la respuesta recibida.
            in = con.getInputStream();
            // A chunked reply has no Content-Length, so it is read in 1024-byte pieces until end
            // of stream. Otherwise exactly Content-Length bytes are read, and a missing (-1) or
            // zero length is an error.
            if (con.getHeaderField("Transfer-Encoding") != null && con.getHeaderField("Transfer-Encoding").equals("chunked")) {
                ByteArrayOutputStream buff = new ByteArrayOutputStream();
                int nch;
                byte[] bytes = new byte[1024];
                while ((nch = in.read(bytes)) != -1) {
                    buff.write(bytes, 0, nch);
                }
                respBytes = buff.toByteArray();
            } else {

                int contentLength = con.getContentLength();
                if (contentLength <= 0) {
                    throw new TSPExecutionException("La respuesta obtenida esta vacia");
                }

                // Read the response.
                respBytes = TSPGenerator.readContent(in, contentLength);
                in.close();
            }
            con.disconnect();

            return respBytes;

        } catch (Exception e) {
            logger.error("Error generando peticion TSP", e);
            throw new TSPExecutionException("Error generando peticion TSP", e, TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
        } catch (Throwable e) {
            logger.error("Error generando peticion TSP", e);
            throw new TSPExecutionException("Error generando peticion TSP", e, TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
        } finally {
            // Runs on every path, including after the explicit closes on success.
            TSPGenerator.close(out, in, con);
        }

    }

    /**
     * Realiza el envio peticion TSP a la URL configurada con autenticación HTTP basica.
     * 
     * @param encodedRequest peticion del sello en array de bytes.
     * @return estructura del sello en array de bytes.
     * @throws TSPExecutionException si falla.
     */
    private byte[] sendBasicRequest(byte[] encodedRequest) throws Exception, TSPExecutionException {

        // Catches nothing, unlike sendSignedRequest, so socket exceptions such as
        // UnknownHostException or SocketTimeoutException reach generate's specific handlers
        // unchanged.
        byte[] respBytes = null;

        HttpURLConnection con = null;
        URL url = null;
        OutputStream out = null;
        InputStream in = null;
        try {

            // Se verifica si tiene propiedades particulares para autenticacion
            url = new URL(this.tsaUrl);
            con = URLUtil.generateHttpConnection(url);
            // Basic auth is sent for any non-empty authType other than "0", "2" and "3", which
            // covers "1". For example, user "a" and password "b" give "Basic " followed by the
            // Base64 of "a:b", encoded in the platform default charset.
            if (this.authType != null && !this.authType.equals("") && !this.authType.equals("0") && !this.authType.equals("2") && !this.authType.equals("3")) {
                // crear autoritidad con basic auth
                String authString = this.username + ":" + this.password;
                String authStringEnc = Base64.getEncoder().encodeToString(authString.getBytes());
                con.setRequestProperty("Authorization", "Basic " + authStringEnc);
            } else if (this.authType != null && !this.authType.equals("") && this.authType.equals("2")) {

                // tsa con tls
                con = URLUtil.generateHttpsConnection(url);

                ((HttpsURLConnection) con).setSSLSocketFactory(TSPGenerator.createSslSocketFactory(this.keystoreBytes, this.password, this.trustStorePath, this.trustStorePassword));
            }

            // For authType "2", con was replaced above by an HTTPS connection carrying the
            // client-certificate socket factory, so every setting below applies to that
            // connection.
            con.setAllowUserInteraction(false);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);
            if (timeout > 0) {
                con.setConnectTimeout(timeout);
                con.setReadTimeout(timeout);
            }
            HttpURLConnection.setFollowRedirects(false);
            con.setRequestMethod("GET");
            // Here the bare encoded request is sent, so its own length is the Content-Length.
            con.setRequestProperty("Content-Length", Integer.toString(encodedRequest.length));
            con.setRequestProperty("Content-Type", "application/timestamp-query");
            out = con.getOutputStream();
            out.write(encodedRequest);

            // realizamos la peticion
            con.connect();
            out.close();

            // Verificar la respuesta
            if (con.getResponseCode() != 200) {
                throw new TSPExecutionException("Peticion no aceptada. Returned Code: " + con.getResponseCode());
            }
            if (con.getContentType() == null || !con.getContentType().equals("application/timestamp-reply")) {
                throw new TSPExecutionException("Tipo de la respuesta erronea");
            }

            // Obtencion de la respuesta recibida.
            in = con.getInputStream();
            // Same reading rule as sendSignedRequest: a chunked reply is read until end of stream;
            // otherwise exactly Content-Length bytes are read.
            if (con.getHeaderField("Transfer-Encoding") != null && con.getHeaderField("Transfer-Encoding").equals("chunked")) {
                ByteArrayOutputStream buff = new ByteArrayOutputStream();
                int nch;
                byte[] bytes = new byte[1024];
                while ((nch = in.read(bytes)) != -1) {
                    buff.write(bytes, 0, nch);
                }

                respBytes = buff.toByteArray();

            } else {
                int contentLength = con.getContentLength();
                if (contentLength <= 0) {
                    throw new TSPExecutionException("La respuesta obtenida esta vacia");
                }

                // Read the response.
                respBytes = TSPGenerator.readContent(in, contentLength);

                in.close();
            }

            // Elementos que se cierran
            con.disconnect();

            return respBytes;

        } finally {
            // Streams and connection are closed here on every path, while exceptions still
            // propagate because there is no catch.
            TSPGenerator.close(out, in, con);
        }

    }

    /**
     * Realiza el envio peticion TSP a la URL configurada. Especificando protocolo SSL con el servicio remoto.
     * 
     * @param binary peticion del sello en array de bytes.
     * @return estructura del sello en array de bytes.
     * @throws TSPExecutionException si falla.
     */
    private byte[] sendTlsRequest(byte[] binary) throws Exception, TSPExecutionException {

        // Always uses HTTPS with the client-certificate socket factory and NameVerifier for the
        // host check. No request method is set, and there is no chunked branch, so a reply without
        // a positive Content-Length fails. Network exceptions propagate unwrapped to generate's
        // handlers.
        HttpsURLConnection httpsCon = null;
        OutputStream out = null;
        InputStream in = null;
        URL url = null;

        try {

            url = new URL(this.tsaUrl);
            httpsCon = URLUtil.generateHttpsConnection(url);
            httpsCon.setHostnameVerifier(new NameVerifier());

            // Needs keystoreBytes, password, trustStorePath and trustStorePassword to be set, and
            // only the keystore constructors assign all four.
            httpsCon.setSSLSocketFactory(TSPGenerator.createSslSocketFactory(this.keystoreBytes, this.password, this.trustStorePath, this.trustStorePassword));
            httpsCon.setDoInput(true);
            httpsCon.setDoOutput(true);
            httpsCon.setUseCaches(false);
            if (timeout > 0) {
                httpsCon.setConnectTimeout(timeout);
                httpsCon.setReadTimeout(timeout);
            }

            httpsCon.setRequestProperty("Content-Type", "application/timestamp-query");
            httpsCon.setRequestProperty("Content-Transfer-Encoding", "binary");

            out = httpsCon.getOutputStream();
            out.write(binary);

            httpsCon.connect();
            out.close();

            // Verificar la respuesta
            if (httpsCon.getResponseCode() != 200) {
                throw new TSPExecutionException("Peticion no aceptada. Returned Code: " + httpsCon.getResponseCode());
            }
            if (httpsCon.getContentType() == null || !httpsCon.getContentType().equals("application/timestamp-reply")) {
                throw new TSPExecutionException("Tipo de la respuesta erronea");
            }
            int contentLength = httpsCon.getContentLength();
            // Checked before the input stream is opened, so a chunked or length-less reply fails
            // here.
            if (contentLength <= 0) {
                throw new TSPExecutionException("La respuesta obtenida esta vacia");
            }

            in = httpsCon.getInputStream();

            // Read the response.
            byte[] respBytes = TSPGenerator.readContent(in, contentLength);

            in.close();
            httpsCon.disconnect();

            return respBytes;
        } finally {
            TSPGenerator.close(out, in, httpsCon);
        }

    }

    /** Closes what a request left open: its streams, then its connection. */
    private static void close(OutputStream out, InputStream in, HttpURLConnection con) {
        // Both streams share one try, so an IOException from closing out skips closing in. The
        // error is logged, not thrown, and the connection is disconnected either way.
        try {
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            logger.error("Error cerrando manejador.", e);
        }
        if (con != null) {
            con.disconnect();
        }
    }

    /**
     * Client keys come from the PKCS#12 bytes and trust from the trust store file (default
     * keystore type), combined into a new TLS context with a fresh SecureRandom on each call. A
     * null keystore array or password fails with a NullPointerException, and a wrong password
     * fails when the store loads. Any exception is logged at debug level and rethrown.
     */
    private static SSLSocketFactory createSslSocketFactory(byte[] keystoreBytes, String keystorePassword, String trustStorePath, String trustStorePassword) throws Exception {

        InputStream jksIS = null;
        SSLContext context = null;
        try {
            jksIS = new ByteArrayInputStream(keystoreBytes);

            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            KeyStore clientStore = KeyStore.getInstance("PKCS12");
            clientStore.load(jksIS, keystorePassword.toCharArray());

            // The same password unlocks both the store and its private keys, so a store whose key
            // password differs fails here.
            kmf.init(clientStore, keystorePassword.toCharArray());

            // La confianza de esta conexion sale de su jks, no de las propiedades del proceso
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream tsIS = new FileInputStream(trustStorePath)) {
                trustStore.load(tsIS, trustStorePassword.toCharArray());
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);

            context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());

        } catch (Exception e) {
            logger.debug("[getFactory] Error estableciendo el keystore para TLS de sellado de tiempo.", e);
            throw e;
        } finally {}

        // Reached only when the try completed, so context is always initialized at this point.
        return context.getSocketFactory();
    }

    /**
     * Reads at most contentLength bytes into a growing buffer and returns whatever arrived.
     */
    private static byte[] readContent(InputStream in, int contentLength) throws IOException {
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        byte[] bytes = new byte[1024];
        int offset = 0;
        int bytesRead;
        // Each read asks for no more than the bytes still owed, so it never reads past
        // contentLength. For example, 2500 bytes arrive as reads of 1024, 1024 and 452. If the
        // stream ends after 2000 bytes, the loop stops at -1.
        while (offset < contentLength && (bytesRead = in.read(bytes, 0, Math.min(bytes.length, contentLength - offset))) != -1) {
            buff.write(bytes, 0, bytesRead);
            offset += bytesRead;
        }
        // A short read is only logged; the shorter array is returned anyway.
        if (offset != contentLength) {
            logger.debug("No se ha podido obtener toda la respuesta timestamp");
        }
        return buff.toByteArray();
    }

    /**
     * Genera el Digest del mensaje y obtiene su sello de tiempo
     * 
     * @param bytes byte[] the data to timestamp
     * @return el sello de tiempo del digest.
     * @throws TSPExecutionException si falla.
     */
    public byte[] generateDigesting(byte[] bytes) throws TSPExecutionException {

        // Hashes the data with digestAlgorithm, which after initialize holds the resolved OID
        // string, so MessageDigest must know that string as an algorithm name. A lookup failure is
        // wrapped as TIMESTAMP_GENERAL_ERROR. The digest then goes through generate, which returns
        // only the token.
        byte[] digesting = null;
        MessageDigest digester = null;

        try {
            // Generamos el Messagedigest
            digester = MessageDigest.getInstance(digestAlgorithm);
            digester.update(bytes);
            digesting = digester.digest();
        } catch (Exception e) {
            throw new TSPExecutionException("Error generando el digest del mensaje", e, TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
        } finally {}

        return this.generate(digesting);
    }

    /**
     * Obtiene una cadena de Bytes en hexadecimal
     * 
     * @param bytes byte[] the bytes to convert
     * @return la representacion hexadecimal.
     */
    public static String toHexadecimal(byte[] bytes) {
        // Reading through a ByteArrayInputStream yields each byte as a value from 0 to 255, so
        // negative bytes need no masking, and single-digit values get a leading zero. For example,
        // {0x0A, (byte) 0xFF} gives "0aff". An empty array gives an empty string.
        ByteArrayInputStream is = new ByteArrayInputStream(bytes);
        StringBuilder sb = new StringBuilder();
        int i = is.read();
        int j;
        while (i != -1) {
            j = i;
            String hexadecimalDigit = Integer.toHexString(j);
            if (hexadecimalDigit.length() < 2) {
                sb.append('0');
            }
            sb.append(hexadecimalDigit);
            i = is.read();
        }
        return sb.toString();
    }

    /**
     * Verifica un sello de tiempo
     * 
     * @param timestamp byte[] the timestamp
     * @return boolean true verificado, otro caso false
     */
    protected boolean checkVerifyTimeStamp(byte[] timestamp) {
        // Any TSPVerify result other than getResFinal() == 1 counts as a failure and is logged
        // with its value. The certificate status is stored whether or not the check passed, but an
        // exception skips storing it and returns false.
        boolean res = false;
        TSPVerify tsVerify;
        try {
            tsVerify = new TSPVerify();
            tsVerify.setVerifyRevocationInfo(this.verifyRevocationInfo);
            tsVerify.setAddRevocationInfoFromOcspResponder(true);
            tsVerify.init(timestamp);
            if (tsVerify.getResFinal() == 1) {
                res = true;
            } else {
                logger.error("[checkVerifyTimeStamp] Error en la verificacion del sello de tiempo, resultado : " + tsVerify.getResFinal());
            }
            this.certificateStatusResponse = tsVerify.getCertificateStatusResponse();
        } catch (Exception e) {
            logger.errorWithTrace("Error verificando el sello de tiempo", e);
        }

        return res;
    }

    /**
     * @return true si la propiedad forceverifytimestamp vale "true"
     */
    protected boolean checkVerifyTimeStampProperty() {
        // Only the exact lower-case string "true" enables verification. "TRUE", "yes" or a missing
        // property give false, as does an exception while reading the properties, which is logged.
        String forceVerifyTimestamp = null;
        boolean isForcedTimestampVerification = false;
        try {
            forceVerifyTimestamp = PropertiesManager.getProperty("crypto", "forceverifytimestamp");
            if (forceVerifyTimestamp != null && forceVerifyTimestamp.equals("true")) {
                isForcedTimestampVerification = true;
            }
        } catch (Exception e) {
            logger.error("Error comprobando propiedad verificacion de sellado de tiempo", e);
        }

        return isForcedTimestampVerification;
    }

    /**
     * Takes effect on the next generate call; initialize has already run, so the property check is
     * not repeated.
     */
    public void setVerifyTimeStamp(boolean verifyTimeStamp) {
        this.verifyTimeStamp = verifyTimeStamp;
    }

    public boolean isVerifyTimeStamp() {
        return this.verifyTimeStamp;
    }

    /**
     * An inner class so it can read the enclosing generator's trustStorePath and
     * trustStorePassword. It reloads the trust store as JKS on every call. It returns true only
     * when the server's first X509 certificate equals a trust store entry, comparing by encoded
     * form. Any exception, such as a missing file, yields false.
     */
    public class NameVerifier implements HostnameVerifier {

        public NameVerifier() {

        }

        @Override
        public boolean verify(String hostname, SSLSession session) {

            InputStream in = null;
            boolean res = false;
            try {
                in = new FileInputStream(trustStorePath);

                KeyStore truststore = KeyStore.getInstance("JKS");
                truststore.load(in, trustStorePassword.toCharArray());
                Enumeration<String> enume = truststore.aliases();
                // getPeerCertificates throws when the peer was not authenticated, and the catch
                // below turns that into false.
                Certificate[] certs = session.getPeerCertificates();

                // solo se compara el primer certificado X509 del servidor con los del almacen de confianza
                for (int i = 0; i < certs.length; i++) {
                    if (certs[i] instanceof X509Certificate) {
                        while (enume.hasMoreElements()) {

                            String alias = enume.nextElement();
                            Certificate cert = truststore.getCertificate(alias);

                            if (cert.equals((X509Certificate) certs[i])) {
                                res = true;
                                break;
                            }

                        }
                        break;
                    }
                }
            } catch (Exception e) {
                res = false;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        logger.errorWithTrace("[Tsp] Error cerrando manejador.", e);
                    }
                }

            }
            return res;
        }
    }

    /**
     * Returns the property string only when it parses as an int, and null otherwise, so initialize
     * can convert it without another check. For example, "20000" is returned as is, while "20s"
     * becomes null and the authority's timeout is used. A failure reading the property is logged
     * and also gives null.
     */
    private static String readCustomTimeout() {
        String customTimeout = null;
        try {
            customTimeout = PropertiesManager.getProperty("crypto", "customtimestamptimeout");

            try {
                if (customTimeout != null) {
                    Integer.valueOf(customTimeout).intValue();
                }
            } catch (NumberFormatException nfe) {
                customTimeout = null;
            }

        } catch (Exception e) {
            logger.errorWithTrace("Error al obtener la propiedad 'customtimestamptimeout'", e);
        } finally {}
        return customTimeout;
    }

    /**
     * Obtiene la respuesta de sellado de tiempo de la autoridad.
     * 
     * @param tsaName the tsaName.
     * @param bytesASellar the bytesASellar.
     * @param tsaUserName the tsaUserName.
     * @param tsaPassword the tsaPassword.
     * @param keystoreBytes the keystoreBytes.
     * @param trustStorePath the trustStorePath.
     * @param trustStorePassword the trustStorePassword.
     * @param verifyTimeStamp indica si se verifica el sello de tiempo.
     * @return TimeStampResponse la respuesta de la autoridad.
     * @throws Exception if fails.
     */
    public static TimeStampResponse getTimeStampResponse(String tsaName, byte[] bytesASellar, String tsaUserName, String tsaPassword, byte[] keystoreBytes,
                                                         String trustStorePath, String trustStorePassword, boolean verifyTimeStamp) throws Exception {
        // Builds a one-off generator: the keystore constructor when keystoreBytes is given,
        // otherwise the user/password one, which ignores the trust store arguments. bytesASellar
        // is sent as the digest without hashing. generate with false returns the whole reply,
        // which is parsed into a BouncyCastle TimeStampResponse. A TSPExecutionException is logged
        // and rethrown.
        byte[] messageDigest = null;
        TSPGenerator tspGenerator = null;
        try {

            // Si tiene configuracion TLS
            if (keystoreBytes != null) {
                tspGenerator = new TSPGenerator(tsaName, keystoreBytes, tsaPassword, trustStorePath, trustStorePassword, verifyTimeStamp);
            } else {
                tspGenerator = new TSPGenerator(tsaName, tsaUserName, tsaPassword, verifyTimeStamp);
            }

            messageDigest = bytesASellar;

            byte[] timeStampResponse = tspGenerator.generate(messageDigest, false);
            TimeStampResponse timeStampResponseObject = null;
            timeStampResponseObject = new TimeStampResponse(timeStampResponse);

            return timeStampResponseObject;
        } catch (TSPExecutionException tspee) {
            logger.errorWithTrace("Error en buildTimeStampResponse", tspee);
            throw tspee;
        } catch (Exception e) {
            // Other failures, such as the BouncyCastle parse of the reply, come out as a plain
            // Exception wrapping the cause.
            throw new Exception("[buildTimeStampResponse] Error al generar timestamp", e);
        } finally {}

    }

    public static TimeStampToken getTimeStampToken(String tsaName, byte[] bytesASellar, String tsaUserName, String tsaPassword, byte[] keystoreBytes,
                                                   String trustStorePath, String trustStorePassword, boolean verifyTimeStamp) throws Exception {
        // Same flow as getTimeStampResponse, returning only the token from the parsed response.
        byte[] messageDigest = null;
        TSPGenerator tspGenerator = null;
        try {

            // Si tiene configuracion TLS
            if (keystoreBytes != null) {
                tspGenerator = new TSPGenerator(tsaName, keystoreBytes, tsaPassword, trustStorePath, trustStorePassword, verifyTimeStamp);
            } else {
                tspGenerator = new TSPGenerator(tsaName, tsaUserName, tsaPassword, verifyTimeStamp);
            }

            messageDigest = bytesASellar;

            byte[] timeStampResponse = tspGenerator.generate(messageDigest, false);
            TimeStampResponse timeStampResponseObject = null;
            timeStampResponseObject = new TimeStampResponse(timeStampResponse);

            return timeStampResponseObject.getTimeStampToken();
        } catch (TSPExecutionException tspee) {
            logger.errorWithTrace("Error en buildTimeStampResponse", tspee);
            throw tspee;
        } catch (Exception e) {
            throw new Exception("[buildTimeStampResponse] Error al generar timestamp", e);
        } finally {}

    }

    public static TimeStampToken getTimeStampToken(String tsaName, byte[] bytesASellar, String tsaUserName, String tsaPassword, byte[] keystoreBytes,
                                                   String trustStorePath, String trustStorePassword, boolean verifyTimeStamp, boolean revocationDataInTimeStamp, List<X509Certificate> certChain,
                                                   List revocationList) throws Exception {
        // Same flow, then optionally adds revocation data. The generator's certificate status
        // exists only if verification ran, so with verifyTimeStamp false and the
        // forceverifytimestamp property not "true" it is null, and only an error is logged. The
        // token is returned either way.
        byte[] messageDigest = null;
        TSPGenerator tspGenerator = null;
        try {

            // Si tiene configuracion TLS
            if (keystoreBytes != null) {
                tspGenerator = new TSPGenerator(tsaName, keystoreBytes, tsaPassword, trustStorePath, trustStorePassword, verifyTimeStamp);
            } else {
                tspGenerator = new TSPGenerator(tsaName, tsaUserName, tsaPassword, verifyTimeStamp);
            }

            messageDigest = bytesASellar;

            byte[] timeStampResponse = tspGenerator.generate(messageDigest, false);
            TimeStampResponse timeStampResponseObject = null;
            timeStampResponseObject = new TimeStampResponse(timeStampResponse);

            TimeStampToken tsToken = timeStampResponseObject.getTimeStampToken();
            if (revocationDataInTimeStamp) {
                CertificateStatusResponse revocationInfo = tspGenerator.getCertificateStatusResponse();
                if (revocationInfo != null && certChain != null && revocationList != null) {
                    // The generator's status, together with the caller's chain and list, is handed
                    // to EVerify.addValidationData; the returned token is not changed here.
                    EVerify.addValidationData(revocationInfo, certChain, revocationList);
                } else {
                    logger.error("Error, informacion de revocacion es nula");
                }
            }

            return tsToken;
        } catch (TSPExecutionException tspee) {
            logger.errorWithTrace("Error en buildTimeStampResponse", tspee);
            throw tspee;
        } catch (Exception e) {
            throw new Exception("[buildTimeStampResponse] Error al generar timestamp", e);
        } finally {}

    }

    public CertificateStatusResponse getCertificateStatusResponse() {
        return this.certificateStatusResponse;
    }

    /**
     * The value is handed to TSPVerify on the next verification inside generate.
     */
    public void setVerifyRevocationInfo(boolean verifyRevocationInfo) {
        this.verifyRevocationInfo = verifyRevocationInfo;
    }

    public boolean isVerifyRevocationInfo() {
        return this.verifyRevocationInfo;
    }

    /**
     * Starts from defaultTimeStampDigestAlgorithmOid and replaces it through
     * CryptoUtils.algorithmToOID. When forcing is on (true unless the property says otherwise) and
     * a platform default is configured, the caller's value is ignored: a caller asking for SHA-512
     * still gets the OID of defaultTimeStampDigestAlgorithm. The caller's value is used when
     * forcing is off and it is non-empty, or when forcing is on and the default is empty. A null
     * or empty value with forcing off, or a logged conversion exception, keeps the starting OID.
     */
    private static String resolveDigestOid(String digestAlgorithm) {

        String digestAlgorithmOid = defaultTimeStampDigestAlgorithmOid;

        try {
            if (forceDigestAlgorithm) {
                if (defaultTimeStampDigestAlgorithm != null && !defaultTimeStampDigestAlgorithm.isEmpty()) {
                    digestAlgorithmOid = CryptoUtils.algorithmToOID(defaultTimeStampDigestAlgorithm);
                } else {
                    digestAlgorithmOid = CryptoUtils.algorithmToOID(digestAlgorithm);
                }
            } else if (digestAlgorithm != null && !digestAlgorithm.isEmpty()) {
                digestAlgorithmOid = CryptoUtils.algorithmToOID(digestAlgorithm);
            }
        } catch (Exception e) {
            logger.errorWithTrace("Error al recuperar el algoritmo de resumen por defecto de la plataforma : " + digestAlgorithm, e);
        }

        return digestAlgorithmOid;

    }

    /**
     * Null until generate(byte[], boolean) succeeds at least once; each later call of that method
     * replaces it.
     */
    public TimeStampToken getTimeStampToken() {
        return timeStampToken;
    }

    /**
     * The gen time from the token's TSTInfo, kept from an earlier call when the latest reply has
     * no TSTInfo.
     */
    public Date getTimeStampDate() {
        return timeStampDate;
    }



}
