package com.valnomex.esigna.api.crypto.cipher;

import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.components.KeyStoreManager;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.crypto.cipher.XmlEncryptation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;

/**
 * Encrypts text into XML-encryption output for the certificate in the embedded keystore, and
 * decrypts such content using that keystore.
 */
public class CertCipher
{
    private static final EsignaLogger log = EsignaLogger.getLogger(CertCipher.class.getName());

    /** Manejador del Keystore. */
    private KeyStoreManager store = null;

    /** Tipo de proveedor del keystore (SUN, PKCS12, PKCS11, WINDOWS). */
    private String providerName = null;

    /** El motor criptográfico. */
    private XmlEncryptation engine = null;

    /** El certificado usado para cifrar. */
    private X509Certificate certificate = null;

    /** Alias (sin uso). */
    private String alias = null;

    /** Resultado del cifrado. */
    private String result = null;

    /** Datos de entrada. */
    private byte[] data = null;

    /** Bytes del keystore. */
    private byte[] keystoreBytes = null;

    /** Constructor de clase. */
    public CertCipher()
    {
        // The BC provider is registered because encryptData asks the engine for provider "BC".
        engine = new XmlEncryptation();
        CryptoUtils.registerBCProvider();
        
        // If decoding fails, keystoreBytes stays null and the error is only logged. The later
        // ByteArrayInputStream then throws NullPointerException.
        loadKeystoreBytes();
    }
    
    /**
     * Descifra un texto cifrado con el certificado esigna
     *
     * @param content
     *            Texto cifrado
     * @return Contenido descifrado
     */
    public static String decryptText(final String content) throws Exception
    {
        return decryptTextImpl(content);
    }
    
    private static String decryptTextImpl(final String content) throws Exception
    {
    	byte[] data = null;
        try
        {
        	// A fresh instance per call, because each instance's engine is single-use once
        	// storeFile has run.
        	CertCipher cifrador = new CertCipher();
        	cifrador.setData(content.getBytes());
            final String pass = "eSigvrpt10";
            final String prov = "SUN";
            // The content is turned into bytes with the platform default charset and passed to the
            // stream overload of decryptBytes.
            data = cifrador.decryptBytes(prov, new ByteArrayInputStream(cifrador.getKeystorebytes()), pass);
        }
        catch (final Throwable t)
        {
            log.error("", t);    
            throw new Exception("[DecryptCerts] Error descifrando", t);
        }

        return new String(data);
    }
    
    /**
     * Cifra el contenido con el certificado de esigna.
     *
     * @param content
     *            Texto a cifrar
     * @return XML cifrado con el contenido
     * @throws EsignFormatterException
     *             Error de codificacion
     */
    public final String storeFile(String content) throws EsignFormatterException
    {
        return doStoreFile(content);
    }

    private String doStoreFile(String content) throws EsignFormatterException
    {
        try
        {
            CryptoUtils.registerBCProvider();
            
            final String prov = "SUN";
            final String pass = "eSigvrpt10";
            setProvider(prov);
            setData(content.getBytes());

            if (store == null)
            {
                throw new EsignFormatterException("No se ha inicializado el motor criptogr\u00e1fico");
            }
            // setProvider just replaced the store, so the keystore must be loaded again here
            // before the certificate is read.
            store.loadKeyStoreStream(new ByteArrayInputStream(getKeystorebytes()), pass);

	        // With provider "SUN" set above, the certificate always comes from the loaded store.
	        // For "WINDOWS" it must already be set, or encodeCertificate throws.
	        if (!providerName.equals("WINDOWS"))
            {
                certificate = store.getUserCertificate();
            }
            // The public key must reach the engine before encryptData builds the encrypted key.
            encodeCertificate();
            encryptData();

            return result;
        }
        catch (final Exception e)
        {
            throw new EsignFormatterException("Error almacenando archivo: " + e.getMessage(), e);
        }
        catch (final Throwable t)
        {
            throw new EsignFormatterException("Error almacenando archivo: " + t.getMessage(), t);
        }
        finally
        {
            // The engine is dropped on success and on failure alike. Any later storeFile or
            // decrypt on this instance fails with NullPointerException.
            engine = null;
        }
    }
    
    /**
     * Registra el proveedor del keystore y crea su manejador.
     *
     * @param provider
     *            proveedor del keystore.
     */
    public final void setProvider(String provider)
    {
        providerName = provider;
        // Each call replaces the store manager, discarding any keystore loaded earlier.
        store = new KeyStoreManager(provider);
    }

    /**
     * Registra los datos de entrada.
     *
     * @param data
     *            Datos a ser cifrados.
     */
    public final void setData(byte[] data)
    {
        this.data = data;
    }
    
    private byte[] loadKeystoreBytes()
    {
    	try
        {
    		this.keystoreBytes = BinaryUtil.decodeBase64("/u3+7QAAAAIAAAABAAAAAQAJdG9tY2F0LWNsAAABA8ZjK/EAAAK8MIICuDAOBgorBgEEASoCEQEBBQAEggKk5s/+/D4fNRvr0zj89ZmE7LB+NOF8N8RhNZ3rbjJG8FLAOm4YXzP8Wc1VPyyZbsKbSsWMdI81mo2uzkdGVTOpecvEJQVxB5fhwHEp2KyqK/NEvwYGu+IgSpuWABUfs4s7uHZr1nfgqnyV/t8tXsfyTswy1tFLxZ/DLlblnvCgTJb9fZTvvFEHqXhqOcEcHRW1mVBMsfPEqWw8LSrDMg6+YeE/5RGrlfivm/jcRCfxsy9ERO6YNuI38vszyQRjJh3xcZW5QkFeLu4mTs8z4smtWhiezH2MGa9SK1sExH0hcTQn5AN9VbwEI6FapTpVyd/0KaQx+b66++uPHvPh+QmUA8dEOCZXIeAfi+qviMjzPAwOTIrD1r+jZyRfJLJwESUnjwhtJzTf8pAyXmBn8ZbGpnSAuKnwEIm2yLw8iudmJy9+YLSLNJ+gpYmj2I3g69OK6oVJOxTPs4bJibq44K7r3AHpkmN5dDlxvN9iA05xXLV+oS+KvW+/nlDvODbUyhIdNrhyDK0ItLgZAPtqTVE634wEjMZQG41r8KCuR5bCjyvWd15CsPgxNn4e6mI9raEmwcaGiKM2bp9B7WI525ArxL1tH4NrB0n4Zm/xEzV+XJiI/WBt6aNufbdrLzVrqGzoqLrdYsmJyzlBuPFNhWQQl2XqFu4zgsaQr7h6G7DVHPMxAurpUHc6uhBUxFq8kJFJdqcLZ0OBqzJluFJvKCgO/s0ogXzf4CZcMVh4UCHeCGrcNn0EqdMa5t4JFfbW1nr0b4DbFrvpDjt85NBIvVtsKaKifTogdGuMRh9vmMCjVz+Ew/wjcOhiX36NWgprW+Q+mjF69UXBUT6bVKeXGT24BsuDnJj4QLOlKwB6RUG20QPbVfRnr5AP1sJlRSMC3IVIaejwzQAAAAEABVguNTA5AAACODCCAjQwggGdAgRCgJx1MA0GCSqGSIb3DQEBBAUAMGExCzAJBgNVBAYTAllaMQswCQYDVQQIEwJYWTEKMAgGA1UEBxMBWjERMA8GA1UEChMISU5ERU5PVkExEzARBgNVBAsTCkRFU0FSUk9MTE8xETAPBgNVBAMTCElOREVOT1ZBMB4XDTA1MDUxMDExMzUxN1oXDTA1MDgwODExMzUxN1owYTELMAkGA1UEBhMCWVoxCzAJBgNVBAgTAlhZMQowCAYDVQQHEwFaMREwDwYDVQQKEwhJTkRFTk9WQTETMBEGA1UECxMKREVTQVJST0xMTzERMA8GA1UEAxMISU5ERU5PVkEwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBALXKM7+adq3poRhk182FyQg5lWaYxvUmlecr4YfD3aihKhu9tvNDhzsgeb6f5mG5IkwyZiL673IGEEFYxj2TnSI+F9PUqtGoFaJIVmYkOGL/hIDDQj/pbxgYvd9yr2I/dS4RJ9VSoUgrRUd4p/fHWuAJGa2/cMbtKne9ohiAMeznAgMBAAEwDQYJKoZIhvcNAQEEBQADgYEAjBLmmnIl5kDUb2KOC51q94RoNZPo8DBsr+jNRWFCOFId+GkJQf0tWN7gEoDUDqiCM8Luz8bipNpL+oWDBuGQIwJoirFKsPMkqeHnC6yNeObqPr6Sd1K3sdxgCuZEhdv9HRfHxzyS3iRv8G4wuAhhVBCMGK/ZTe/yN6/uDwd0QdGt4i+dI023pdPl2hV/gjuhvuaTwA==");
        }
    	catch (final Exception e)
        {
            log.error("", e);
        }
    	return this.keystoreBytes;    	
    }
    
    /**
     * Devuelve la imagen del keystore.
     *
     * @return Array byte[] con la imagen del keystore.
     */
    private byte[] getKeystorebytes()
    {
        return keystoreBytes;
    }
    
    /**
     * Codifica el certificado en una cadena base64.
     *
     * @throws EsignFormatterException
     *             si hay problemas con la criptografia.
     */
    private void encodeCertificate() throws EsignFormatterException
    {
        try
        {
            if (certificate == null)
            {
                throw new EsignFormatterException("Es necesario proporcionar el certificado para cifrar");
            }

            engine.setEncKeyKey(certificate.getPublicKey());
            // The Base64 of the encoded certificate is passed through
            // setKeyCanonicalizationMethod.
            engine.setKeyNameKey(engine.getBase64Encoded(certificate.getEncoded()));
        }
        catch (final Exception e)
        {
            throw new EsignFormatterException("Error codificando", e);
        }
    }
    /**
     * Si el archivo indicado no existe, carga en el motor el keystore por defecto.
     *
     * @param fileName
     *            ruta del listado de certificados o del certificado.
     * @return Cadena vacia
     * @throws EsignFormatterException
     *             si falla la carga del keystore.
     */
    private String ensureFile(String fileName) throws EsignFormatterException
    {
        try
        {
            File file = new File(fileName);

            // Only a missing path falls back to the embedded keystore. An existing path is left to
            // the caller's setKeyStorePath. A null fileName ends as an EsignFormatterException.
            if (!file.exists())
            {
                engine.setJKSFile(new ByteArrayInputStream(getKeystorebytes()));
            }
        }
        catch (Throwable t)
        {
            throw new EsignFormatterException(t.getMessage(), t);
        }

        return "";
    }

    /**
     * Cifra los datos de entrada de acuerdo al motor criptografico y algoritmos provistos.
     *
     * @throws EsignFormatterException
     *             si faltan los datos o el algoritmo no esta disponible.
     */
    private void encryptData() throws EsignFormatterException
    {
        try
        {
            if (data == null)
            {
                throw new EsignFormatterException("The data to be encrypted should be provided");
            }

            // The symmetric algorithm is set before the key is generated. Algorithm, provider and
            // key id are all set before buildEncryptedData and buildEncryptedKey run.
            engine.setKeyName("AES KEY");
            engine.setAlgoName("AES");
            engine.setEncKey();
            engine.setAlgoNameKey("RSA");
            engine.setProviderNameKey("BC");
            engine.setEncIdKey("Key1");
            engine.setUriKeyName("#Key1");
            // The input data, not a key, is handed to the engine through setSessionKeyBytes.
            engine.setDoc(data);
            engine.setEncId("Doc1");
            engine.encryptDataObject();
            engine.encryptKey();

            result = engine.getCipher();
        }
        catch (NoSuchAlgorithmException | ESignFormatterException nse)
        {
            throw new EsignFormatterException("Error codificando", nse);
        }
    }
    
    /**
     * Descifra los datos de entrada con el keystore leido del flujo indicado.
     */
    private byte[] decryptBytes(final String prov, final InputStream keystore, final String pass)
    throws EsignFormatterException
    {
    setProvider(prov);
    if (this.data == null)
    {
        throw new EsignFormatterException("The data to be decrypted should be provided");
    }
    // Any provider other than SUN, PKCS12 or PKCS11 gives the engine no key material. For PKCS11
    // the stream is ignored and only the pin is used.
    if (this.providerName.equals("SUN"))
    {
        this.engine.setJKSFile(keystore);
        this.engine.setJKS(pass);
    }
    else if (this.providerName.equals("PKCS12"))
    {
        this.engine.setP12File(keystore);
        this.engine.setP12(pass);
    }
    else if (this.providerName.equals("PKCS11"))
    {
        this.engine.setPinP11(pass);
    }
    return decryptEngineData();
    }
    
    /**
     * For SUN, a missing path first loads the embedded keystore stream, and the path is then set
     * anyway. PKCS12 uses the path as a key file with no fallback. PKCS11 uses only the pin.
     */
    public final byte[] decryptBytes(final String prov, final String keystore, final String pass)
    throws EsignFormatterException
    {
    byte[] data = null;
    setProvider(prov);
    if (this.data != null)
    {
        if (this.providerName.equals("SUN"))
        {
            ensureFile(keystore);
            this.engine.setJKSFile(keystore);
            this.engine.setJKS(pass);
        }
        else if (this.providerName.equals("PKCS12"))
        {
            this.engine.setP12File(keystore);
            this.engine.setP12(pass);
        }
        else if (this.providerName.equals("PKCS11"))
        {
            this.engine.setPinP11(pass);
        }
        data = decryptEngineData();
    }
    else
    {
        throw new EsignFormatterException("The data to be decrypted should be provided");
    }
    return data;
    }

    /** Descifra los datos de entrada con el motor; sus errores se informan como EsignFormatterException. */
    private byte[] decryptEngineData() throws EsignFormatterException
    {
        try
        {
            return engine.getDecryptedData(this.data);
        }
        catch (ESignFormatterException e)
        {
            throw new EsignFormatterException(e.getMessage(), e);
        }
    }
}
