package com.valnomex.esigna.api.crypto.cipher;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.cipher.XmlEncryptation;
import com.valnomex.esigna.crypto.components.eSignaCrypto;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

import javax.crypto.spec.SecretKeySpec;

/**
 * Esta clase implementa las funcionalidades necesarias
 * para cifrar y decifrar datos.
 */
public class eSignaEncryption {
    /**
     * Instancia de log para esta clase.
     */
    private static final LogToolbox logger = LogToolbox.createLogInstance(eSignaEncryption.class.getName());

    // Constantes que definen los formatos.
    /**
     * La constante ES_XADES.
     */
    public static final String ES_XADES = "XADES";
    /**
     * La constante ES_PKCS7.
     */
    public static final String ES_PKCS7 = "PKCS7";
    /**
     * La constante ES_PDF.
     */
    public static final String ES_PDF = "PDF";
    /**
     * La constante ES_F64.
     */
    public static final String ES_F64 = "F64";

    // Constantes que definen los componentes (repositorios de certificados).
    /**
     * WINDOWS.
     */
    public final String WIN = "WINDOWS";
    /**
     * PKCS12.
     */
    public final String PKCS12 = "PKCS12";
    /**
     * PKCS11.
     */
    public final String PKCS11 = "PKCS11";
    /**
     * SUN.
     */
    public final String SUN = "SUN";

    /**
     * El crypto engine.
     */
    // Componente generico de criptografia de eSigna.
    private eSignaCrypto cryptoEngine = null;

    /**
     * La keystore.
     */
    private String keystoreName = null;
    /**
     * El provider.
     */
    private String provider = null;

    /**
     * El XML encryptor.
     */
    // Codificador XML, es accedido por eSignaEncryption
    private XmlEncryptation xmlEncryptor = null;
    /**
     * El certificate.
     */
    private X509Certificate certificate = null;

    /**
     * El code.
     */
    private String code = null;

    // Variables de salida

    /**
     * El encrypted data.
     */
    // codificado del string(es)
    private String encryptedData = null;
    /**
     * El encrypted bytes.
     */
    // codificado del array de bytes
    private byte[] encryptedBytes = null;

    /**
     * Los datos.
     */
    // Bytes de entrada
    private byte[] data = null;
    /**
     * Los datos llave.
     */
    private byte[] dataKey = null;
    /**
     * Los datos archivo.
     */
    private byte[] dataFile = null;

    /**
     * La cached keystore.
     */
    private static byte[] cachedKeystore = null;

    /**
     * Crea la nueva instancia de objeto eSignaEncryption.
     */
    public eSignaEncryption() {
        // Inicializa el codificador XML
        xmlEncryptor = new XmlEncryptation();

        // Asegura que los proveedores criptograficos se hayan cargado
        CryptoUtils.registerBCProvider();

        // Carga el keystore embebido
        cachedKeystore = loadEmbeddedKeystore();

    }

    /* ********************** PUBLIC STATIC METHODS *********************** */
    /**
     * Obtiene el pass.
     *
     * @param input
     *            Datos a decodificar.
     * @return El pass.
     * @throws Exception
     *             Si ocurre algún error.
     */
    public static String getPass(String input) throws Exception {
        return decryptPassword(input);
    }

    /**
     * decryptPassword.
     *
     * @param input
     *            La data a decodificar.
     * @return String .
     * @throws Exception
     *             Si ocurre algún error.
     */
    private static String decryptPassword(String input) throws Exception {
        eSignaEncryption encryptor;
        byte[] plainText = null;

        try {
            // Inicializa el encryptor
            encryptor = new eSignaEncryption();

            // Datos del valor a decodificar
            encryptor.setData(input.getBytes());

            // Decodifica.... y ... listo, tenemos el texto plano
            plainText = encryptor.initDecrypt(encryptor.SUN, new ByteArrayInputStream(encryptor.getPar()),
                    "eSigvrpt10", true);

        } catch (Throwable e) {
            logger.errorWithTrace("", e);
            throw new Exception("[DecryptCerts] Error descifrando", e);
        }

        return new String(plainText);
    }

    /**
     * decryptData.
     *
     * @param input
     *            La data a decodificar.
     * @return byte[].
     * @throws Exception
     *             Si ocurre algún error.
     */
    public static byte[] decryptData(byte[] input) throws Exception {
        return decryptBytes(input);
    }

    /**
     * decryptBytes.
     *
     * @param input
     *            Array de bytes a decodificar.
     * @return byte[].
     * @throws Exception
     *             Si ocurre algún error.
     */
    private static byte[] decryptBytes(byte[] input) throws Exception {
        eSignaEncryption encryptor;
        byte[] plainText = null;

        try {
            // Inicializa el encryptor
            encryptor = new eSignaEncryption();

            // Datos del valor a decodificar
            encryptor.setData(input);

            // Decodifica.... y ... listo, tenemos el texto plano
            plainText = encryptor.initDecrypt(encryptor.SUN, new ByteArrayInputStream(encryptor.getPar()),
                    "eSigvrpt10", true);

        } catch (Throwable e) {
            logger.errorWithTrace("", e);
            throw new Exception("[DecryptCerts] Error descifrando", e);
        }

        return plainText;

    }

    /**
     * cipherAuto.
     *
     * @param retorno
     *            Texto a codificar.
     * @return String .
     * @throws ESignFormatterException
     *             Si ocurre algún error.
     */
    public String cipherAuto(String retorno) throws ESignFormatterException {
        return cipherToString(retorno);
    }

    /**
     * cipherToString.
     *
     * @param retorno
     *            Texto a codificar.
     * @return String .
     * @throws ESignFormatterException
     *             Si ocurre algún error.
     */
    private String cipherToString(String retorno) throws ESignFormatterException {
        try {
            // Cada cifrado empieza con un codificador nuevo
            this.xmlEncryptor = new XmlEncryptation();
            String alias = "eSigvrpt10";

            // Inicializamos el crypto engine
            CryptoUtils.registerBCProvider();
            this.setRep(SUN);

            // Datos del valor a codificar
            this.setData(retorno.getBytes());

            // codificamos con datos del certificado embebido
            this.setKeystore(new ByteArrayInputStream(this.getPar()), alias);
        } catch (Exception e) {
            throw new ESignFormatterException("Error almacenando archivo: " + e.getMessage(), e);
        } catch (Throwable t) {
            throw new ESignFormatterException("Error almacenando archivo: " + t.getMessage(), t);
        }
        return this.getEncryptedData();
    }

    /**
     * cipherAuto.
     *
     * @param retorno
     *            Datos a codificar.
     * @return byte[] .
     * @throws ESignFormatterException
     *             Si ocurre algún error.
     */
    public byte[] cipherAuto(byte[] retorno) throws ESignFormatterException {
        return cipherToBytes(retorno);
    }

    /**
     * cipherToBytes.
     *
     * @param retorno
     *            Datos a codificar.
     * @return byte[] .
     * @throws ESignFormatterException
     *             Si ocurre algún error.
     */
    private byte[] cipherToBytes(byte[] retorno) throws ESignFormatterException {
        try {
            // Cada cifrado empieza con un codificador nuevo
            this.xmlEncryptor = new XmlEncryptation();
            String alias = "eSigvrpt10";

            // Inicializamos el crypto engine
            CryptoUtils.registerBCProvider();
            this.setRep(SUN);

            // Datos del valor a codificar
            this.setData(retorno);

            // codificamos con datos del certificado embebido
            this.setKeystore(new ByteArrayInputStream(this.getPar()), alias);

        } catch (Exception e) {
            throw new ESignFormatterException("Error almacenando archivo: " + e.getMessage(), e);
        } catch (Throwable t) {
            throw new ESignFormatterException("Error almacenando archivo: " + t.getMessage(), t);
        }
        return this.encryptedBytes;
    }

    /* ********************** PUBLIC OBJECT METHODS *********************** */
    /**
     * Actualiza la representación actual del componente criptográfico, esto es, con que banco de lectura de certificado
     * vamos a trabajar: PKCS11, PKCS12, SUN, WINDOWS
     *
     * @param rep
     *            la rep.
     * @throws ESignFormatterException
     *             Si ocurre algún error.
     */
    public void setRep(String rep) throws ESignFormatterException {
        provider = rep;
        cryptoEngine = new eSignaCrypto(rep);
    }

    /**
     * Obtiene el string How the crypto engine is being used.
     *
     * @return how the cryptoEngine is being used.
     * @throws ESignFormatterException
     *             Si ocurre algún error.
     */
    public String getRep() throws ESignFormatterException {
        return provider;
    }

    /**
     * Obtiene el nombre del repositorio actual.
     *
     * @return el repositorio actual.
     * @throws ESignFormatterException
     *             Si ocurre algún error.
     */
    public String getData() throws ESignFormatterException {
        return provider;
    }

    /**
     * Obtiene el string La data codificada.
     *
     * @return the encrypted data.
     * @throws ESignFormatterException
     *             Si ocurre algún error.
     */
    public String getEncryptedData() throws ESignFormatterException {
        return encryptedData;
    }

    /**
     * Obtiene el string La data codificada.
     *
     * @return the encrypted data.
     * @throws ESignFormatterException
     *             Si ocurre algún error.
     */
    public String getEncryptedDataFile() throws ESignFormatterException {
        return xmlEncryptor.getCipherData();
    }

    /**
     * Obtiene el string La llave codificada.
     *
     * @return the encrypted key.
     * @throws ESignFormatterException
     *             Si ocurre algún error.
     */
    public String getEncryptedKey() throws ESignFormatterException {
        return xmlEncryptor.getCipherKey();
    }

    /**
     * Actualiza la data plana a encriptar.
     *
     * @param data
     *            the data to set.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Actualiza la llave codificada.
     *
     * @param data
     *            the data to set.
     */
    public void setDataKey(byte[] data) {
        this.dataKey = data;
    }

    /**
     * Actualiza los datos codificados del archivo.
     *
     * @param data
     *            the data to set.
     */
    public void setDataFile(byte[] data) {
        this.dataFile = data;
    }

    /**
     * Reconstruye el cifrado a partir de los datos del archivo y de la llave.
     *
     * @return .
     */
    public byte[] reconstruct() {
        return xmlEncryptor.reconstruct(dataFile, dataKey);
    }

    /**
     * Actualiza si vamos a usar una llave codificada desde archivo o es directamente proporcionada en base-64 desde la
     * fuente original.
     *
     * @param val
     *            Ruta o valor a ser codificado.
     * @param alias
     *            Alias to be searched in the keystore.
     * @throws ESignFormatterException
     *             Si ocurre algún error.
     * @throws Exception
     *             Si ocurre algún error.
     */
    public void setKeystore(String val, String alias) throws ESignFormatterException, Exception {
        try {
            resolveKeystore(val);
            keystoreName = val;
            if (cryptoEngine != null)
                cryptoEngine.setKeystore(val, alias);
            else
                throw new ESignFormatterException("No se ha inicializado el motor criptografico");
            refreshCipherState();
        } catch (Exception e) {
            keystoreName = val;
            resolveKeystore(alias);
        }

    }

    /**
     * loadEmbeddedKeystore.
     *
     * @return byte[] .
     */
    private byte[] loadEmbeddedKeystore() {
        try {
            // Keystore JKS embebido en base 64
            keystoreBytes = Conversions.base64ToBytes(
                    "/u3+7QAAAAIAAAABAAAAAQAJdG9tY2F0LWNsAAABA8ZjK/EAAAK8MIICuDAOBgorBgEEASoCEQEBBQAEggKk5s/+/D4fNRvr0zj89ZmE7LB+NOF8N8RhNZ3rbjJG8FLAOm4YXzP8Wc1VPyyZbsKbSsWMdI81mo2uzkdGVTOpecvEJQVxB5fhwHEp2KyqK/NEvwYGu+IgSpuWABUfs4s7uHZr1nfgqnyV/t8tXsfyTswy1tFLxZ/DLlblnvCgTJb9fZTvvFEHqXhqOcEcHRW1mVBMsfPEqWw8LSrDMg6+YeE/5RGrlfivm/jcRCfxsy9ERO6YNuI38vszyQRjJh3xcZW5QkFeLu4mTs8z4smtWhiezH2MGa9SK1sExH0hcTQn5AN9VbwEI6FapTpVyd/0KaQx+b66++uPHvPh+QmUA8dEOCZXIeAfi+qviMjzPAwOTIrD1r+jZyRfJLJwESUnjwhtJzTf8pAyXmBn8ZbGpnSAuKnwEIm2yLw8iudmJy9+YLSLNJ+gpYmj2I3g69OK6oVJOxTPs4bJibq44K7r3AHpkmN5dDlxvN9iA05xXLV+oS+KvW+/nlDvODbUyhIdNrhyDK0ItLgZAPtqTVE634wEjMZQG41r8KCuR5bCjyvWd15CsPgxNn4e6mI9raEmwcaGiKM2bp9B7WI525ArxL1tH4NrB0n4Zm/xEzV+XJiI/WBt6aNufbdrLzVrqGzoqLrdYsmJyzlBuPFNhWQQl2XqFu4zgsaQr7h6G7DVHPMxAurpUHc6uhBUxFq8kJFJdqcLZ0OBqzJluFJvKCgO/s0ogXzf4CZcMVh4UCHeCGrcNn0EqdMa5t4JFfbW1nr0b4DbFrvpDjt85NBIvVtsKaKifTogdGuMRh9vmMCjVz+Ew/wjcOhiX36NWgprW+Q+mjF69UXBUT6bVKeXGT24BsuDnJj4QLOlKwB6RUG20QPbVfRnr5AP1sJlRSMC3IVIaejwzQAAAAEABVguNTA5AAACODCCAjQwggGdAgRCgJx1MA0GCSqGSIb3DQEBBAUAMGExCzAJBgNVBAYTAllaMQswCQYDVQQIEwJYWTEKMAgGA1UEBxMBWjERMA8GA1UEChMISU5ERU5PVkExEzARBgNVBAsTCkRFU0FSUk9MTE8xETAPBgNVBAMTCElOREVOT1ZBMB4XDTA1MDUxMDExMzUxN1oXDTA1MDgwODExMzUxN1owYTELMAkGA1UEBhMCWVoxCzAJBgNVBAgTAlhZMQowCAYDVQQHEwFaMREwDwYDVQQKEwhJTkRFTk9WQTETMBEGA1UECxMKREVTQVJST0xMTzERMA8GA1UEAxMISU5ERU5PVkEwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBALXKM7+adq3poRhk182FyQg5lWaYxvUmlecr4YfD3aihKhu9tvNDhzsgeb6f5mG5IkwyZiL673IGEEFYxj2TnSI+F9PUqtGoFaJIVmYkOGL/hIDDQj/pbxgYvd9yr2I/dS4RJ9VSoUgrRUd4p/fHWuAJGa2/cMbtKne9ohiAMeznAgMBAAEwDQYJKoZIhvcNAQEEBQADgYEAjBLmmnIl5kDUb2KOC51q94RoNZPo8DBsr+jNRWFCOFId+GkJQf0tWN7gEoDUDqiCM8Luz8bipNpL+oWDBuGQIwJoirFKsPMkqeHnC6yNeObqPr6Sd1K3sdxgCuZEhdv9HRfHxzyS3iRv8G4wuAhhVBCMGK/ZTe/yN6/uDwd0QdGt4i+dI023pdPl2hV/gjuhvuaTwA==");
        } catch (Exception ioe) {
            logger.errorWithTrace("", ioe);
        }

        return keystoreBytes;
    }

    private byte[] keystoreBytes;

    /**
     * getPar.
     *
     * @return byte[] .
     */
    public byte[] getPar() {
        return keystoreBytes;
    }

    /**
     * Actualiza el keystore.
     *
     * @param val
     *            the keystore value to set.
     * @param alias
     *            the alias.
     * @throws ESignFormatterException
     *             Si ocurre algún error.
     * @throws Exception
     *             Si ocurre algún error.
     */
    public void setKeystore(InputStream val, String alias) throws ESignFormatterException, Exception {
        keystoreName = "";
        if (cryptoEngine != null)
            cryptoEngine.setKeystore(val, alias);
        else
            throw new ESignFormatterException("No se ha inicializado el motor criptografico");

        refreshCipherState();
    }

    /**
     * refreshCipherState.
     *
     * @throws ESignFormatterException
     *             Si ocurre algún error.
     */
    private void refreshCipherState() throws ESignFormatterException {
        // Con el repositorio WINDOWS el certificado no se obtiene del motor criptografico
        if (!provider.equals(WIN)) {
            certificate = cryptoEngine.getCertificate();
        }
        initEncryptionKeys();
        encryptInputData();
    }

    /**
     * Inicializa las llaves que se van a usar para codificar data con una llave pública desde un certificado obtenido
     * con el proveedor criptográfico actual.
     *
     * @throws ESignFormatterException
     *             Si ocurre algún error.
     */
    private void initEncryptionKeys() throws ESignFormatterException {
        try {
            if (certificate == null)
                throw new ESignFormatterException("Es necesario proporcionar el certificado para cifrar");

            // Los keys de encryptor son setteados
            xmlEncryptor.setEncKeyKey(certificate.getPublicKey());
            xmlEncryptor.setKeyNameKey(xmlEncryptor.getBase64Encoded(certificate.getEncoded()));
        } catch (Exception e) {
            throw new ESignFormatterException("Error codificando", e);
        }
    }

    /**
     * Resuelve el keystore: si la ruta no existe como archivo se usa el keystore embebido.
     *
     * @param val
     *            valor.
     * @return String .
     * @throws ESignFormatterException
     *             Si ocurre algún error.
     */
    private String resolveKeystore(String val) throws ESignFormatterException {
        String alias = null;

        try {
            File file = new File(val);
            if (!file.exists()) {
                if (keystoreName != null) {
                    cryptoEngine.setKeystore(new ByteArrayInputStream(this.keystoreBytes), val);
                    refreshCipherState();
                    alias = "";
                }
            } else {
                alias = "";
            }
        } catch (Throwable t) {
            throw new ESignFormatterException(t.getMessage(), t);
        }
        if (cachedKeystore != null) {
            alias = new String(cachedKeystore);
        }
        return alias;
    }

    /**
     * loadJksFile.
     *
     * @param jksLocation
     *            La ruta del keystore.
     * @return String .
     * @throws ESignFormatterException
     *             Si ocurre algún error.
     */
    private String loadJksFile(String jksLocation) throws ESignFormatterException {
        String alias = "";

        try {
            File file = new File(jksLocation);
            if (!file.exists()) {
                // Si no existe el archivo se usa el keystore embebido
                xmlEncryptor.setJKSFile(new ByteArrayInputStream(this.keystoreBytes));
            }
        } catch (Throwable t) {
            throw new ESignFormatterException(t.getMessage(), t);
        }

        return alias;
    }

    /**
     * Codifica la data que se ha seteado para codificar de acuerdo a las llaves y keystore resultantes que se hayan
     * seteado previamente, esto es, codifica siempre que existan llaves para ello. Cada vez que se invoca esta función
     * el último estado una vez codificado es almacenado en encryptedData, desde donde puede ser recuperado mediante
     * getEncryptedData
     *
     * @throws ESignFormatterException
     *             Si ocurre algún error.
     */
    private void encryptInputData() throws ESignFormatterException {
        try {
            if (data == null)
                throw new ESignFormatterException("The data to be encrypted should be provided");

            xmlEncryptor.setKeyName("AES KEY");
            xmlEncryptor.setAlgoName("AES");
            xmlEncryptor.setEncKey();

            xmlEncryptor.setAlgoNameKey("RSA");
            xmlEncryptor.setProviderNameKey("BC");
            xmlEncryptor.setEncIdKey("Key1");
            xmlEncryptor.setUriKeyName("#Key1");

            // Encriptamos la data
            xmlEncryptor.setDoc(data);
            xmlEncryptor.setEncId("Doc1");
            xmlEncryptor.encryptDataObject();
            xmlEncryptor.encryptKey();
            encryptedData = xmlEncryptor.getCipher();
            encryptedBytes = xmlEncryptor.getCipherAsByteArray();

        } catch (NoSuchAlgorithmException e) {
            throw new ESignFormatterException("Error codificando", e);
        }
    }

    /**
     * Decodifica la data proporcionada con el proveedor criptográfico, repositorio y alias seteados en el encryptor.
     *
     * @param provider
     *            El nombre del proveedor criptográfico.
     * @param keystore
     *            La ruta donde se almacena el keystore.
     * @param alias
     *            Alias del certificado a usar(Es usado tambien como password)
     * @return byte[].
     * @throws ESignFormatterException
     *             Si ocurre algún error.
     */
    public byte[] initDecrypt(String provider, String keystore, String alias) throws ESignFormatterException {
        byte[] retData = null;
        this.setRep(provider);

        // Data is decrypted depending on the keystore
        if (data != null) {
            if (this.provider.equals(SUN)) {
                // Cargamos este jks
                loadJksFile(keystore);
                xmlEncryptor.setJKSFile(keystore);
                xmlEncryptor.setJKS(alias);
            } else if (this.provider.equals(PKCS12)) {
                xmlEncryptor.setP12File(keystore);
                xmlEncryptor.setP12(alias);
            } else if (this.provider.equals(PKCS11)) {
                xmlEncryptor.setPinP11(alias);
            }

            retData = xmlEncryptor.getDecryptedData(data);
        } else {
            throw new ESignFormatterException("The data to be decrypted should be provided");
        }

        return retData;

    }

    /**
     * initDecrypt.
     *
     * @param provider
     *            El nombre del proveedor criptográfico.
     * @param keystore
     *            El keystore.
     * @param password
     *            Password del certificado a usar
     * @param unused
     *            indicador no usado.
     * @return byte[].
     * @throws ESignFormatterException
     *             Si ocurre algún error.
     */
    public byte[] initDecrypt(String provider, InputStream keystore, String password, boolean unused)
            throws ESignFormatterException {
        byte[] retData = null;
        this.setRep(provider);

        // Data is decrypted depending on the keystore
        if (data != null) {
            if (this.provider.equals(SUN)) {
                xmlEncryptor.setJKSFile(keystore);
                xmlEncryptor.setJKS(password);
            } else if (this.provider.equals(PKCS12)) {
                xmlEncryptor.setP12File(keystore);
                xmlEncryptor.setP12(password);
            } else if (this.provider.equals(PKCS11)) {
                xmlEncryptor.setPinP11(password);
            }

            retData = xmlEncryptor.getDecryptedData(data);
        } else {
            throw new ESignFormatterException("The data to be decrypted should be provided");
        }

        return retData;

    }

    /**
     * Activa los ejecutores de codificación con el proveedor criptográfico, repositorio, y certificado seleccionado.
     * Asumimos que el certificado ya fue obtenido desde el repositorio en donde se encuentra.
     *
     * @param rep
     *            el rep.
     * @param keystore
     *            the keystore.
     * @param alias
     *            the alias.
     * @param cert
     *            the cert.
     * @throws ESignFormatterException
     *             Si ocurre algún error.
     */
    public void initCipher(String rep, String keystore, String alias, X509Certificate cert)
            throws ESignFormatterException {
        this.setRep(rep);

        // Setup stores and such
        if (this.provider.equals(SUN)) {
            // Solicitamos que se cargue el JKS
            xmlEncryptor.setJKSFile(keystore);
            xmlEncryptor.setJKS(alias);
        } else if (this.provider.equals(PKCS12)) {
            xmlEncryptor.setP12File(keystore);
            xmlEncryptor.setP12(alias);
        }

        certificate = cert;
        try {
            // Los keys de encryptor son setteados
            xmlEncryptor.setPublicCert(cert);
        } catch (Exception e) {
            throw new ESignFormatterException(e.getMessage(), e);
        }

        // Inicializamos para esta instancia
        xmlEncryptor.initialize();
        xmlEncryptor.setProviderNameKey("BC");
        xmlEncryptor.setEncIdKey("Key1");
        xmlEncryptor.setUriKeyName("#Key1");
        xmlEncryptor.reCipherKey(dataKey);

    }

    /**
     * Activa los ejecutores de codificación con certificado seleccionado. Assume that the certificate was previously
     * obtained from the repository.
     *
     * @param cert
     *            the cert.
     * @throws ESignFormatterException
     *             Si ocurre algún error.
     */
    public void initCipher(X509Certificate cert) throws ESignFormatterException {
        // Inicialize certifcate here
        certificate = cert;
        try {
            // Los keys de encryptor son setteados
            xmlEncryptor.setPublicCert(cert);
        } catch (Exception e) {
            throw new ESignFormatterException(e.getMessage(), e);
        }

        initEncryptionKeys();
        // Codificamos
        xmlEncryptor.initialize();
        xmlEncryptor.encryptKey();
    }

    /**
     * Activa los ejecutores de codificación con certificado seleccionado. Assume that the certificate was previously
     * obtained from the repository.
     *
     * @param cert
     *            the cert.
     * @throws ESignFormatterException
     *             Si ocurre algún error.
     */
    public void directCipher(X509Certificate cert) throws ESignFormatterException {
        // Inicialize
        certificate = cert;
        try {
            // Los keys de encryptor son setteados
            xmlEncryptor.setPublicCert(cert);
        } catch (Exception e) {
            logger.errorWithTrace("", e);
            throw new ESignFormatterException(e.getMessage(), e);
        }

        initEncryptionKeys();
        // Codificamos
        encryptInputData();
    }

    /**
     * encryptedDataSymAES.
     *
     * @param key
     *            the key.
     * @param data
     *            the data.
     * @return String .
     */
    public String encryptedDataSymAES(String key, String data) {
        String retData = "";
        SecretKeySpec decKey = null;
        String algorithm = "AES";

        try {

            xmlEncryptor.setAlgoName(algorithm);
            decKey = new SecretKeySpec(key.getBytes(), algorithm);

            xmlEncryptor.setEncKey(decKey);

            // Encrypt the data
            retData = xmlEncryptor.getEncryptedDataSymAES(data.getBytes());

        } catch (ESignFormatterException e) {
            logger.errorWithTrace("", e);
            throw new IllegalStateException("Error cifrando", e);
        }

        return retData;

    }

    /**
     * decryptedDataSymAES.
     *
     * @param key
     *            the key.
     * @param data
     *            the data.
     * @return String .
     */
    public String decryptedDataSymAES(String key, String data) {
        String retData = "";
        SecretKeySpec decKey = null;
        String algorithm = "AES";

        try {

            xmlEncryptor.setAlgoName(algorithm);
            decKey = new SecretKeySpec(key.getBytes(), algorithm);

            xmlEncryptor.setDecKey(decKey);

            // Decrypt the data
            retData = xmlEncryptor.getDecryptedDataSym(data, "AES");

        } catch (Exception e) {
            logger.errorWithTrace("", e);
            throw new IllegalStateException("Error descifrando", e);
        }

        return retData;

    }

    /**
     * encryptString.
     *
     * @param toEncrypt
     *            the to encrypt.
     * @return String .
     * @throws Throwable
     *             la throwable.
     * @throws Exception
     *             Si ocurre algún error.
     */
    public static String encryptString(String toEncrypt)
            throws Throwable, Exception {

        String retorno = "";
        eSignaEncryption encryptor = null;

        try {
            // Inicializa el encryptor
            encryptor = new eSignaEncryption();

            retorno = encryptor.cipherAuto(toEncrypt);
        } catch (Exception e) {
            logger.errorWithTrace("", e);
            throw e;
        }

        return retorno;

    }

    /**
     * decryptString.
     *
     * @param input
     *            the toDecryp.
     * @return String .
     * @throws Exception
     *             Si ocurre algún error.
     */
    public static String decryptString(String input) throws Exception {
        String plainText = null;
        try {
            // Inicializa el encryptor
            new eSignaEncryption();

            plainText = getPass(input);

        } catch (Throwable e) {
            logger.errorWithTrace("", e);
            throw new Exception(e);
        }

        return plainText;

    }

    /**
     * encryptData.
     *
     * @param toEncrypt
     *            the to encrypt.
     * @return byte[] .
     * @throws Throwable
     *             la throwable.
     * @throws Exception
     *             Si ocurre algún error.
     */
    public static byte[] encryptData(byte[] toEncrypt)
            throws Throwable, Exception {

        byte[] retorno = null;
        eSignaEncryption encryptor = null;

        try {
            // Inicializa el encryptor
            encryptor = new eSignaEncryption();

            retorno = encryptor.cipherAuto(toEncrypt);
        } catch (Exception e) {
            logger.errorWithTrace("", e);
            throw e;
        }

        return retorno;

    }
}
