package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.certificate.KeystoreManager;
import com.valnomex.esigna.lcg.GenClass;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.signature.XMLSignature;
import org.w3c.dom.Document;

/**
 * Modulo que contiene todos los metodos para la comprobacion de datos: .Certificados firmantes y datos de firma.
 */
final class SignatureVerifier {
    private static final LogToolbox LOGGER = LogToolbox.createLogInstance(SignatureVerifier.class.getName());

    /** The expected hash. */
    private static String EXPECTED_HASH = "bacd805c84d2863eb242e0c576514f849f2eb1a49e55efa94d06f8518cd8c6f5"
            + "82866dc839b468f376a7fb321ab1fcece5665521281364fb99779f24fb657456";

    /** The Constant hexDigits. */
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D',
            'E', 'F' };

    /**
     * Instantiates a new signature verifier.
     */
    private SignatureVerifier() {
    }

    /**
     * Metodo que carga los datos firmados para la inicializacion del sistema y realiza todas las comprobaciones sobre
     * los mismos: la firma, la cadena de certificados, el hash del OID del certificado firmante y las referencias
     * firmadas. Si alguna comprobacion no es correcta se produce un error en el sistema. Si las comprobaciones son
     * correctas se guardan las variables validas en el Loader.
     * 
     * @throws Throwable
     *             Cuando se produce cualquier error, se lanza directamente error fatal para no informar donde se ha
     *             producido.
     */
    static void verify() throws Throwable {
        // parsear los datos, verificar la firma
        // comprobar los certificados
        // comprobar el hash
        // comprobar toda la informacion que este firmada
        boolean verified = false;
        Document doc = null;
        InetAddress a = null;
        String localHost = "";
        int ind = 0;

        // Normalising to an empty string keeps the equals check below from throwing on the first
        // call.
        if (Loader.cad == null) {
            Loader.cad = "";
        }

        // A successful run stores signed reference 3 in Loader.cad, and the j == 3 check requires
        // that reference to equal this same literal. Once that holds, later calls skip
        // verification; any other value runs the full check.
        if (Loader.cad.equals("\nNkU6M0E6NTU6QTQ6MTk6MEM6MTk6NUM6OTM6ODQ6M0M6QzA6REI6NzI6MkU6MzE6MzA6NjE6RjA6\nQjE=\n")) {
            // si ya esta cargado no hago nada

        }
        else {
            // Apache XML Security must be initialised before an XMLSignature is built.
            org.apache.xml.security.Init.init();

            DocumentBuilderFactory dbf = null;
            DocumentBuilder db = null;
            XMLSignature sig = null;
            X509Certificate cert = null;
            Collection chain = null;
            Certificate[] certarray;

            // Create a Document object (the DOM) that holds the signed data to be
            // verified.
            dbf = DocumentBuilderFactory.newInstance();
            // XMLSignature locates the signature elements by namespace, so the DOM has to be
            // parsed namespace-aware.
            dbf.setNamespaceAware(true);
            db = dbf.newDocumentBuilder();
            byte[] kd = Loader.aby;
            doc = db.parse(new ByteArrayInputStream(kd));

            String BaseURI = "file";

            // Register the BouncyCastleProvider
            CryptoUtils.registerBCProvider();

            // Instantiate the XMLSignature object from the XMLSignature element
            sig = new XMLSignature(doc.getDocumentElement(), BaseURI);
            // The host name is cut at its first dot, so "node1.lan" becomes "node1" before it is
            // compared with the signed host. A name starting with a dot is kept whole because of
            // ind > 0.
            a = InetAddress.getLocalHost();
            localHost = a.getHostName();

            if (localHost != null && !localHost.equals("")) {
                ind = localHost.indexOf('.');
                if (ind > 0) {
                    localHost = localHost.substring(0, ind);
                }
            }

            // Verify the signature value
            verified = sig.checkSignatureValue(sig.getKeyInfo().getPublicKey());
            if (!verified) {
                throw new Throwable(new String(Loader.fromBase64("RXJyb3I=")));
            }

            String auxstac = SignatureVerifier.class.getName() + "::h";
            GenClass.setValue(auxstac);

            // Revisar cada certificado de la cadena de certificados
            cert = sig.getKeyInfo().getX509Certificate();
            // Obtenemos todos los certificados que hay en la cadena de
            // confianza
            chain = buildCertChain(cert);
            // Index 0 is the signer certificate and is not fingerprinted, and a chain of more than
            // three certificates fails in the default branch. A null chain from buildCertChain
            // throws here and leaves verify.
            certarray = new Certificate[chain.size()];
            chain.toArray(certarray);
            int i = 1;

            // Se comprueban los certificados de la cadena de confianza, sin
            // contar el primero.
            while (i < chain.size()) {
                // Solo se admiten dos certificados tras el primero.
                switch (i) {

                    case 1:

                        // fingerprint returns null on error, and verifyFirstCertificate turns that
                        // into its usual failure Throwable.
                        verifyFirstCertificate(fingerprint(certarray[i]));
                        break;
                    case 2:
                        verifySecondCertificate(fingerprint(certarray[i]));
                        break;
                    default:
                        throw new Throwable(new String(Loader.fromBase64("RXJyb3I=")));
                }

                i++;
            }

            GenClass.setValue(auxstac + "fin");

            // El hash del valor del OID del sujeto del certificado debe ser
            // el esperado.
            int value = 0;
            String certOid = "";
            String dn = cert.getSubjectDN().getName();
            certOid = extractOidValue(dn);
            // 1 means the subject OID value hashes to EXPECTED_HASH and 0 means it does not. The
            // value is also appended to the progress marker.
            value = checkHashMatch(certOid);

            if (value == 0) {
                throw new Throwable(new String(Loader.fromBase64("RXJyb3I=")));
            }
            else {
                GenClass.setValue(auxstac + value);
            }

            // References are handled by position. Index 2 must equal a fixed literal, index 3 must
            // equal the literal used in the early-exit check, and index 4 holds the Base64 host.
            // Only Ids starting with "refSignerDocument" are examined.
            for (int j = 0; j < sig.getSignedInfo().getLength(); j++) {
                String refID = sig.getSignedInfo().item(j).getId();
                if (refID.startsWith("refSignerDocument")) {
                    GenClass.setValue(auxstac + "i" + j);
                    // Because j counts upward, index 4 is reached only after indexes 2 and 3 have
                    // passed, and Loader.cad is assigned only inside this branch.
                    if (j == 4) {

                        String host = new String(sig.getSignedInfo().item(j).getContentsAfterTransformation().getBytes());
                        host = new String(Loader.fromBase64(host));

                        // comprobar que sea el mismo host

                        if (!localHost.toUpperCase().equals(host.toUpperCase())) {
                            // Si esta funcionando como applet se comprueba
                            // el host del codebase del applet con los
                            // dominios firmados
                            if (Init.applet != null) {

                                // In applet mode the codebase host must match signed reference 5
                                // or 6. Base64 never contains '#', so when reference 6 is absent
                                // only reference 5 can match.
                                HostChecker hc = new HostChecker();
                                if (sig.getSignedInfo().getLength() > 6) {
                                    hc.verifyHost(sig.getSignedInfo().item(5).getContentsAfterTransformation().getBytes(), sig.getSignedInfo().item(6).getContentsAfterTransformation().getBytes());
                                }
                                else {
                                    hc.verifyHost(sig.getSignedInfo().item(5).getContentsAfterTransformation().getBytes(), "#".getBytes());
                                }
                                Loader.cad = new String(sig.getSignedInfo().item(3).getContentsAfterTransformation().getBytes());

                            }
                            else {

                                // Outside an applet a host mismatch runs SetKey.init(), and
                                // reference 3 is still stored in Loader.cad.
                                SetKey sk = new SetKey();
                                sk.init();

                                Loader.cad = new String(sig.getSignedInfo().item(3).getContentsAfterTransformation().getBytes());

                            }

                        }
                        else {

                            // On a host match, references 5 and 6 must both exist, and their
                            // decoded values become domain1 and domain2.
                            Loader.host = host;

                            host = new String(sig.getSignedInfo().item(5).getContentsAfterTransformation().getBytes());
                            host = new String(Loader.fromBase64(host));
                            Loader.domain1 = host;

                            host = new String(sig.getSignedInfo().item(6).getContentsAfterTransformation().getBytes());
                            host = new String(Loader.fromBase64(host));
                            Loader.domain2 = host;

                            Loader.cad = new String(sig.getSignedInfo().item(3).getContentsAfterTransformation().getBytes());

                            LOGGER.debug("loader initialized : " + Loader.isInitialized());
                            LOGGER.debug("host : " + Loader.host);
                            LOGGER.debug("domain1 : " + Loader.domain1);
                            LOGGER.debug("domain2 : " + Loader.domain2);
                        }
                    }

                    if (j == 2) {

                        String version = new String(sig.getSignedInfo().item(j).getContentsAfterTransformation().getBytes());
                        if (!"\nOUY6MzY6QjQ6QkU6OUQ6QUY6MUM6OTE6MDE6QjI6RDc6NjE6NTg6RkI6OTU6Q0I6NTM6ODI6MDE6\nMTA=\n"
                                .equals(version)) {
                            throw new Throwable(new String(Loader.fromBase64("RXJyb3I=")));
                        }

                    }
                    if (j == 3) {
                        String domain = new String(sig.getSignedInfo().item(j).getContentsAfterTransformation().getBytes());
                        if (!"\nNkU6M0E6NTU6QTQ6MTk6MEM6MTk6NUM6OTM6ODQ6M0M6QzA6REI6NzI6MkU6MzE6MzA6NjE6RjA6\nQjE=\n"
                                .equals(domain)) {
                            throw new Throwable(new String(Loader.fromBase64("RXJyb3I=")));
                        }

                    }
                }
            }

        }

    }

    /**
     * Metodo que genera un fingerprint unico y concreto para el hash de un certificado.
     * 
     * @param c
     *            Objeto Certificate del cual se obtiene su hash
     * @return Cadena que contiene el hash del certificado pasado como parametro. Si al generar el hash se produce un
     *         error se devuelve null
     */
    protected static String fingerprint(Certificate c) {
        String fp = null;
        try {
            MessageDigest sha1;
            sha1 = MessageDigest.getInstance("SHA1");
            byte[] bytes = sha1.digest(c.getEncoded());
            // Each byte becomes two upper-case hex digits, with a colon between bytes. A 20-byte
            // SHA-1 digest therefore gives 20*3-1 = 59 characters, such as "AB:CD:...".
            char[] hexChars = new char[bytes.length * 3 - 1];
            int j = 0;
            for (int i = 0; i < bytes.length; i++) {
                if (i > 0)
                    hexChars[j++] = ':';
                // >>> on a byte first sign-extends it to int, so the & 0x0F is what keeps the high
                // nibble within 0..15.
                hexChars[j++] = HEX_DIGITS[(bytes[i] >>> 4) & 0x0F];
                hexChars[j++] = HEX_DIGITS[bytes[i] & 0x0F];
            }
            fp = new String(hexChars);
        }
        catch (Exception e) {
            fp = null;
        }
        return fp;
    }

    /**
     * Metodo que devuelve la cadena de certificados correspondientes al certificado pasado como parametro.
     * 
     * @param cert
     *            Certificado s obre el que se quiere obtener la cadena de certificacion.
     * @return Collection con todos los certificados que forman la cadena de certificacion del certificado de usuario
     *         pasado como parametro, o null si se produce un error.
     */
    protected static Collection buildCertChain(X509Certificate cert) {
        Collection chain = null;
        try {
            KeystoreManager s = new KeystoreManager();
            chain = s.getCertificateChain(cert);

        }
        catch (Exception e) {
            // Errors are only logged, and null is returned to the caller.
            LOGGER.errorWithTrace("", e);

        }
        return chain;
    }

    /**
     * Metodo que devuelve si el hash obtenido coincide con el `valido para este sistema.
     * 
     * @param source
     *            Datos de los cuales se quiere generar el hash.
     * @return 1 si el hash coincide, 0 en caso contrario.
     */

    protected static int checkHashMatch(String source) {
        String computedHash;
        computedHash = sha512Hex(source);
        int c = 0;
        if (EXPECTED_HASH.equals(computedHash)) {
            c = 1;
        }
        else {
            c = 0;
        }
        return c;

    }

    /**
     * Metodo para comprobar la validez del primer certificado de la cadena, se comprueba que tenga que ser el mismo.
     * 
     * @param fp
     *            hash del certificado a comprobar
     * @throws Throwable
     *             si se produce algun error al generar el hash de comprobacion o los hash no coinciden
     */

    protected static void verifyFirstCertificate(String fp) throws Throwable {
        try {

            // fpAux es el fingerprint esperado en base64
            fp = Loader.toBase64(fp.getBytes());
            String fpAux = "OUY6MzY6QjQ6QkU6OUQ6QUY6MUM6OTE6MDE6QjI6RDc6NjE6NTg6RkI6OTU6Q0I6NTM6ODI6MDE6"
                    + System.getProperty("line.separator") + "MTA=" + System.getProperty("line.separator");
            if (!fpAux.equals(fp)) {
                throw new Throwable(new String(Loader.fromBase64("RXJyb3I=")));
            }

        }
        catch (Exception e) {

            // Any failure, including a null fingerprint, surfaces as the same Throwable with the
            // cause attached.
            throw new Throwable(new String(Loader.fromBase64("RXJyb3I=")), e);
        }
    }

    /**
     * Metodo para comprobar la validez del segundo certificado de la cadena, se comprueba que tenga que ser el mismo.
     * 
     * @param fp
     *            hash del certificado a comprobar
     * @throws Throwable
     *             si se produce algun error al generar el hash de comprobacion o los hash no coinciden
     */

    protected static void verifySecondCertificate(String fp) throws Throwable {
        try {

            // fpAux es el fingerprint esperado en base64
            fp = Loader.toBase64(fp.getBytes());
            String fpAux = "NkU6M0E6NTU6QTQ6MTk6MEM6MTk6NUM6OTM6ODQ6M0M6QzA6REI6NzI6MkU6MzE6MzA6NjE6RjA6"
                    + System.getProperty("line.separator") + "QjE=" + System.getProperty("line.separator");
            if (!fpAux.equals(fp)) {
                throw new Throwable(new String(Loader.fromBase64("RXJyb3I=")));
            }

        }
        catch (Exception e) {

            throw new Throwable(new String(Loader.fromBase64("RXJyb3I=")), e);
        }

    }

    /**
     * Metodo que devuelve el hash de una cadena pasada como parametro.
     * 
     * @param source
     *            cadena a la s que se quiere obtener el hash.
     * @return cadena que contiene el hash SHA-512 de la cadena pasada como parametro.
     */
    protected static String sha512Hex(String source) {
        byte[] digest = null;
        StringBuffer hexDigest = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");

            // Encoding as UTF-8 keeps the hash independent of the platform charset. Each of the 64
            // digest bytes becomes two lower-case hex digits, so the result is 128 characters
            // long, like EXPECTED_HASH.
            md.update(source.getBytes("UTF-8"));
            digest = md.digest();
            String hexByte = null;

            for (int i = 0; i < digest.length; i++) {
                hexByte = Integer.toHexString(0xFF & digest[i]);
                if (hexByte.length() < 2) {
                    hexDigest.append('0');
                }
                hexDigest.append(hexByte);
            }

        }

        catch (Exception e) {
            // On failure the hex built so far is returned, and it is shorter than 128 characters,
            // so it cannot match.
            LOGGER.errorWithTrace("", e);
        }
        return new String(hexDigest);
    }

    /**
     * Metodo para obtener el valor del OID 1.3.6.1.4.1.17326.30.3 a partir del nombre del sujeto de un certificado.
     * 
     * @param dn
     *            Nombre del sujeto del certificado.
     * @return Cadena que contiene el valor del OID, o cadena vacia si no esta presente.
     */
    protected static String extractOidValue(String dn) {

        int oid = 0;
        int i = 0;
        String result = "";
        String value = "";
        // Se busca el OID en el nombre del sujeto
        oid = dn.indexOf("OID.1.3.6.1.4.1.17326.30.3=");

        if (oid == -1) {
            result = "";
        }
        else {
            // 27 is the length of "OID.1.3.6.1.4.1.17326.30.3=", so the substring starts at the
            // value. Only the first occurrence is used.
            dn = dn.substring(oid + 27);
            char[] cad = dn.toCharArray();
            // el valor termina en la primera coma no escapada
            while (i < cad.length && (cad[i] != ',' || i <= 0 || cad[i - 1] == '\\')) {
                i++;
            }
            value = dn.substring(0, i);
            result = value;
        }
        return result;
    }
}
