package com.valnomex.esigna.crypto;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.x509.RSAPublicKeyStructure;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

/**
 *
 * This class takes care of all RSA Key Pair operations.
 *
 */

public class RSAKeyHandler
{

    /*
    * Variable declarations
    */

    /**
     * Public Key object
     */

    private PublicKey _oPublicKey = null;

    /**
     * Private Key object
     */

    private PrivateKey _oPrivateKey = null;

    /**
     * Store Private Key RSA parameters, in Structure format
     */

    private RSAPrivateKeyStructure _oPrivateKeyStruct = null;

    /**
     * Store Public Key RSA parameters, in Structure format
     */

    private RSAPublicKeyStructure _oPublicKeyStruct = null;

    /**
     * Public Key parameters as Java Security spec
     */

    private RSAPublicKeySpec _oPublicKeySpec = null;

    /**
     * RSA Public key parameter
     */

    private BigInteger _oModulus = null;

    /**
     * RSA Public key parameter
     */

    private BigInteger _oPublicExponent = null;

    /**
     * Modulus as byte [ ]
     */

    private byte[] _eModulus = null;

    /**
     * Public Exponent as byte [ ]
     */

    private byte[] _ePublicExponent = null;

    /*
    * Constructors
    */

    /**
     * Default constructor, it does nothing
     */

    public RSAKeyHandler()
    {
    }

    /**
     * Constructor, it call the generateKeyPair method
     *
     * @param bGenerate
     *            <em>true</em> to create the RSA Key Pair
     *
     * @throws NoSuchAlgorithmException
     *             If the system doesn't recognize the algorithm used
     * @throws ESignFormatterException
     *             In case of a general exception
     */

    public RSAKeyHandler(boolean bGenerate) throws NoSuchAlgorithmException, ESignFormatterException
    {

        // With false, every field stays null and all getters return null until a generate method
        // runs.
        if (bGenerate)
        {
            generateKeyPair();
        }

    }

    /**
     * Constructor, it call the generateKeyPair method
     *
     * @param bGenerate
     *            <em>true</em> to create the RSA Key Pair
     *
     * @throws NoSuchAlgorithmException
     *             If the system doesn't recognize the algorithm used
     * @throws ESignFormatterException
     *             In case of a general exception
     */

    public RSAKeyHandler(boolean bGenerate, int iNumBits, String sRandomAlgorithm) throws NoSuchAlgorithmException,
            ESignFormatterException
    {

        if (bGenerate)
        {
            // sRandomAlgorithm is passed on as the KeyFactory algorithm name, not as a
            // random-source name. Generation always uses a default SecureRandom.
            generateKeyPair(iNumBits, sRandomAlgorithm);
        }

    }

    /**
     * Constructor, it call the generatePubKeyStruct method
     *
     * @param eModulus
     *            The Modulus
     *
     * @param ePublicExponent
     *            The Public Exponent
     *
     *
     * @throws NoSuchAlgorithmException
     *             If the system doesn't recognize the algorithm used
     * @throws ESignFormatterException
     *             In case of a general exception
     */

    public RSAKeyHandler(byte[] eModulus, byte[] ePublicExponent) throws NoSuchAlgorithmException, ESignFormatterException
    {

        // Only the public-key fields are filled. The private key and both structures stay null.
        generatePubKeyStruct(eModulus, ePublicExponent);

    }

    /**
     * Constructor, it call the generatePubPrivKeyStruct method
     *
     * @param oPublicKey
     *            Public Key
     *
     * @param oPrivateKey
     *            Private key
     *
     *
     * @throws NoSuchAlgorithmException
     *             If the system doesn't recognize the algorithm used
     * @throws ESignFormatterException
     *             In case of a general exception
     */

    public RSAKeyHandler(PrivateKey oPrivateKey, PublicKey oPublicKey) throws NoSuchAlgorithmException, ESignFormatterException
    {

        // Arguments are passed public first, the reverse of this constructor's parameter order.
        generatePubPrivKeyStruct(oPublicKey, oPrivateKey);

    }

    /*
    * Access methods
    */

    /**
     * Returns Public Key object
     *
     * @return PublicKey Public Key as Java Security Public Key
     */

    public PublicKey getPubKey()
    {

        return _oPublicKey;

    }

    /**
     * Returns the Public Key Parameters Spec as Java Security.
     *
     * @return RSAPublicKeySpec Public Key Parameters packets as Java Security
     */

    public RSAPublicKeySpec getRSAPublicKeySpec()
    {

        // Set only by the generatePubKeyStruct overloads. The key-pair methods leave it null.
        return _oPublicKeySpec;

    }

    /**
     * Returns the Public Key Modulus as Java Security.
     *
     * @return BigInteger Modulus as Java Security
     */

    public BigInteger getModulus()
    {

        // Set only by the byte[] overload of generatePubKeyStruct. The BigInteger overload and the
        // key-pair methods leave it null.
        return _oModulus;

    }

    /**
     * Modulus as byte [ ].
     *
     * @return byte [ ] Modulus as byte [ ]
     */

    public byte[] getModulo()
    {

        // This is the exact array passed to generatePubKeyStruct, not a copy, so later changes to
        // it show here.
        return _eModulus;

    }

    /**
     * Public Exponent as Java Security
     *
     * @return BigInteger Public Exponent as Java Security
     */

    public BigInteger getPublicExponent()
    {

        return _oPublicExponent;

    }

    /**
     * Public Exponent as byte [ ].
     *
     * @return byte [ ] Public Exponent as byte [ ]
     */

    public byte[] getExponente()
    {

        return _ePublicExponent;

    }

    /**
     * Private Key
     * @return PrivateKey Private Key
     */

    public PrivateKey getPrivateKey()
    {
        return _oPrivateKey;
    }

    /**
     * Store Private Key RSA parameters, in Structure format.
     *
     * @return RSAPrivateKeyStructure Private Key structure
     */

    public RSAPrivateKeyStructure getRSAPrivateKeyStructure()
    {

        // Filled only by generatePubPrivKeyStruct and the generateKeyPair methods. It is null
        // otherwise.
        return _oPrivateKeyStruct;

    }

    /**
     * Store Public Key RSA parameters, in Structure format.
     *
     * @return RSAPublicKeyStructure Public Key structure
     */

    public RSAPublicKeyStructure getRSAPublicKeyStructure()
    {

        return _oPublicKeyStruct;

    }

    /*
    * Key handling methods
    */

    /**
     * This method generates the the Public Key Parameters from modulus and publicExponent parameters.
     *
     * @param oModulus
     *            Modulus
     *
     * @param oPublicExponent
     *            Public Exponent parameter
     *
     *
     * @throws NoSuchAlgorithmException
     *             If the system doesn't recognize the algorithm used
     * @throws ESignFormatterException
     *             In case of a general exception
     */

    public void generatePubKeyStruct(BigInteger oModulus, BigInteger oPublicExponent) throws NoSuchAlgorithmException,
            ESignFormatterException
    {

        // Only _oPublicKeySpec and _oPublicKey change. The modulus and exponent fields keep
        // whatever earlier calls left. The RSA KeyFactory is requested from "BC" by name. If that
        // provider is missing, the NoSuchProviderException lands in the general catch and becomes
        // an ESignFormatterException.
        try
        {

            // Generating Public Key parameters as Java Security object to pass to KeyFactory
            _oPublicKeySpec = new RSAPublicKeySpec(oModulus, oPublicExponent);

            // Generating Public Key (Java Security)
            _oPublicKey = KeyFactory.getInstance("RSA", "BC").generatePublic(_oPublicKeySpec);

        }
        catch (NoSuchAlgorithmException e)
        {
            // The original exception, message included, is reachable only through getCause.
            throw new NoSuchAlgorithmException("", e);

        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("Excepcion general creando Key Pair", ex);

        }

    }

    /**
     * This method generates the the Public Key Parameters from modulus and publicExponent byte [ ] parameters.
     *
     * @param eModulus
     *            Modulus
     *
     * @param ePublicExponent
     *            Public Exponent parameter
     *
     * @throws NoSuchAlgorithmException
     *             If the system doesn't recognize the algorithm used
     * @throws ESignFormatterException
     *             In case of a general exception
     */

    public void generatePubKeyStruct(byte[] eModulus, byte[] ePublicExponent) throws NoSuchAlgorithmException, ESignFormatterException
    {

        try
        {

            // Public Key parameters
            _eModulus = eModulus;
            // The byte arrays are stored before conversion. If a later step fails, they are
            // already replaced while _oPublicKey still holds the previous key.
            _ePublicExponent = ePublicExponent;

            // Public Key parameters
            _oModulus = new BigInteger(1, eModulus);
            // Signum 1 reads the bytes as an unsigned big-endian number, so {0x80} gives 128, not
            // -128. An empty array gives zero.
            _oPublicExponent = new BigInteger(1, ePublicExponent);

            // Generating Public Key parameters as Java Security object to pass to KeyFactory
            _oPublicKeySpec = new RSAPublicKeySpec(_oModulus, _oPublicExponent);

            // Generating Public Key (Java Security)
            _oPublicKey = KeyFactory.getInstance("RSA").generatePublic(_oPublicKeySpec);

        }
        catch (NoSuchAlgorithmException e)
        {
            throw new NoSuchAlgorithmException("", e);

        }
        catch (Exception ex)
        {
            // Unlike the BigInteger overload, this one uses the default provider's RSA KeyFactory.
            throw new ESignFormatterException("Excepcion general creando Key Pair", ex);

        }

    }

    /**
     * Generate Public and Private Key structures
     *
     * @param oPublicKey
     *            Public Key in Java Security
     *
     * @param oPrivateKey
     *            Private Key in Java Security
     *
     * @throws NoSuchAlgorithmException
     *             If the system doesn't recognize the algorithm used
     * @throws ESignFormatterException
     *             In case of a general exception
     */

    public void generatePubPrivKeyStruct(PublicKey oPublicKey, PrivateKey oPrivateKey) throws NoSuchAlgorithmException, ESignFormatterException
    {

        // The public fields are set before the private ones. If building the private key fails,
        // the public fields already hold the new values while the private fields keep the old
        // ones.
        try
        {

            // A ClassCastException from these casts comes out as ESignFormatterException, not
            // ClassCastException.
            RSAPublicKey oRsaPublicKey = (RSAPublicKey) oPublicKey;
            RSAKeyParameters oPublicKeyParameters = new RSAKeyParameters(false, oRsaPublicKey.getModulus(), oRsaPublicKey
                    .getPublicExponent());

            // The private key must carry CRT values (p, q, dP, dQ, qInv). Modulus and public
            // exponent come only from oPublicKey, so both keys must belong to the same pair.
            RSAPrivateCrtKey oRsaPrivateKey = (RSAPrivateCrtKey) oPrivateKey;
            RSAPrivateCrtKeyParameters oPrivateKeyParameters = new RSAPrivateCrtKeyParameters(oRsaPrivateKey.getModulus(),
                    oRsaPrivateKey.getPublicExponent(), oRsaPrivateKey.getPrivateExponent(), oRsaPrivateKey.getPrimeP(), oRsaPrivateKey
                            .getPrimeQ(), oRsaPrivateKey.getPrimeExponentP(), oRsaPrivateKey.getPrimeExponentQ(), oRsaPrivateKey
                            .getCrtCoefficient());

            /****************************************************************************** Public Key ******************************************************************************/

            // Public Key Structure
            _oPublicKeyStruct = new RSAPublicKeyStructure(oPublicKeyParameters.getModulus(), oPublicKeyParameters.getExponent());

            // Java Security
            _oPublicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(oPublicKeyParameters.getModulus(), oPublicKeyParameters.getExponent()));

            /****************************************************************************** Private Key ******************************************************************************/

            // Java Security
            _oPrivateKey = KeyFactory.getInstance("RSA").generatePrivate(
                    new RSAPrivateCrtKeySpec(oPublicKeyParameters.getModulus(), oPublicKeyParameters.getExponent(), oPrivateKeyParameters
                            .getExponent(), oPrivateKeyParameters.getP(), oPrivateKeyParameters.getQ(), oPrivateKeyParameters.getDP(),
                            oPrivateKeyParameters.getDQ(), oPrivateKeyParameters.getQInv()));

            // Private key structure
            _oPrivateKeyStruct = new RSAPrivateKeyStructure(oPublicKeyParameters.getModulus(), oPublicKeyParameters.getExponent(),
                    oPrivateKeyParameters.getExponent(), oPrivateKeyParameters.getP(), oPrivateKeyParameters.getQ(), oPrivateKeyParameters
                            .getDP(), oPrivateKeyParameters.getDQ(), oPrivateKeyParameters.getQInv());

        }
        catch (NoSuchAlgorithmException e)
        {
            throw new NoSuchAlgorithmException("", e);

        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("Excepcion general creando Key Pair", ex);

        }

    }

    /**
     * Generate a Public and Private RSA Key Pair (2048 bits and e = 65537)
     * <p>
     * This is done through Bouncy Castle
     *
     * @throws NoSuchAlgorithmException
     *             If the system doesn't recognize the algorithm used
     * @throws ESignFormatterException
     *             In case of a general exception
     */

    public void generateKeyPair() throws NoSuchAlgorithmException, ESignFormatterException
    {

        // Fixed parameters: public exponent 65537, 2048-bit modulus, and certainty 80, meaning each
        // prime has less than a 2^-80 chance of being composite. The modulus and exponent
        // byte/BigInteger fields and _oPublicKeySpec are not set.
        try
        {

            // RSA Key Pair Generator
            RSAKeyPairGenerator oKeyGen = new RSAKeyPairGenerator();

            // Key generation parameters: RSA algorithm parameters
            RSAKeyGenerationParameters oKeyGenParam = new RSAKeyGenerationParameters(
            // Public exponent
                    new BigInteger("65537"),

                    // Random source
                    new SecureRandom(),

                    // Key length (bits)
                    2048,

                    // Certainty
                    80);

            // The generator must be initialised before generateKeyPair, or it has no size or
            // random source.
            oKeyGen.init(oKeyGenParam);

            // Generate keys
            AsymmetricCipherKeyPair oKeyPair = oKeyGen.generateKeyPair();

            // Generated Public & Private Keys (Bouncy Castle objects, changed to Java Security objects)
            RSAKeyParameters oPublicKeyParameters = (RSAKeyParameters) oKeyPair.getPublic();
            // Bouncy Castle's RSA generator returns a CRT private key, which is why this cast
            // holds and the CRT spec below can be built.
            RSAPrivateCrtKeyParameters oPrivateKeyParameters = (RSAPrivateCrtKeyParameters) oKeyPair.getPrivate();

            /****************************************************************************** Public Key ******************************************************************************/

            // Public Key Structure
            _oPublicKeyStruct = new RSAPublicKeyStructure(oPublicKeyParameters.getModulus(), oPublicKeyParameters.getExponent());

            // Java Security
            _oPublicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(oPublicKeyParameters.getModulus(), oPublicKeyParameters.getExponent()));

            /****************************************************************************** Private Key ******************************************************************************/

            // Java Security
            _oPrivateKey = KeyFactory.getInstance("RSA").generatePrivate(
                    new RSAPrivateCrtKeySpec(oPublicKeyParameters.getModulus(), oPublicKeyParameters.getExponent(), oPrivateKeyParameters
                            .getExponent(), oPrivateKeyParameters.getP(), oPrivateKeyParameters.getQ(), oPrivateKeyParameters.getDP(),
                            oPrivateKeyParameters.getDQ(), oPrivateKeyParameters.getQInv()));

            // Private key structure
            _oPrivateKeyStruct = new RSAPrivateKeyStructure(oPublicKeyParameters.getModulus(), oPublicKeyParameters.getExponent(),
                    oPrivateKeyParameters.getExponent(), oPrivateKeyParameters.getP(), oPrivateKeyParameters.getQ(), oPrivateKeyParameters
                            .getDP(), oPrivateKeyParameters.getDQ(), oPrivateKeyParameters.getQInv());

        }
        catch (NoSuchAlgorithmException e)
        {
            // Lookup failures for the RSA KeyFactory end up here, with the cause kept.
            throw new NoSuchAlgorithmException("", e);

        }
        catch (Exception ex)
        {
            // Any other failure during generation or conversion is wrapped with its cause.
            throw new ESignFormatterException("Excepcion general creando Key Pair", ex);

        }

    }

    /**
     * Generate a Public and Private RSA Key Pair (e = 65537)
     * <p>
     * This is done through Bouncy Castle
     *
     * @param iNumBits
     *            The length of the key, example 1024, 2048
     * @param sExponent
     *            The KeyFactory algorithm name, ex. "RSA"
     *
     * @throws NoSuchAlgorithmException
     *             If the system doesn't recognize the algorithm used
     * @throws ESignFormatterException
     *             In case of a general exception
     */

    public void generateKeyPair(int iNumBits, String sExponent) throws NoSuchAlgorithmException, ESignFormatterException
    {

        // Same as generateKeyPair() except for the bit length, where 2048 gives a 2048-bit
        // modulus. sExponent names the KeyFactory algorithm, for example "RSA". The public
        // exponent stays 65537.
        try
        {

            // RSA Key Pair Generator
            RSAKeyPairGenerator oKeyGen = new RSAKeyPairGenerator();

            // Key generation parameters: RSA algorithm parameters
            RSAKeyGenerationParameters oKeyGenParam = new RSAKeyGenerationParameters(
            // Public exponent
                    new BigInteger("65537"),

                    // Random source
                    new SecureRandom(),

                    // Key length (bits)
                    iNumBits,

                    // Certainty
                    80);

            // Whatever the generator throws for an unusable iNumBits is wrapped as
            // ESignFormatterException.
            oKeyGen.init(oKeyGenParam);

            // Generate keys
            AsymmetricCipherKeyPair oKeyPair = oKeyGen.generateKeyPair();

            // Generated Public & Private Keys (Bouncy Castle objects, changed to Java Security objects)
            RSAKeyParameters oPublicKeyParameters = (RSAKeyParameters) oKeyPair.getPublic();

            RSAPrivateCrtKeyParameters oPrivateKeyParameters = (RSAPrivateCrtKeyParameters) oKeyPair.getPrivate();

            /****************************************************************************** Public Key ******************************************************************************/

            // Public Key Structure
            _oPublicKeyStruct = new RSAPublicKeyStructure(oPublicKeyParameters.getModulus(), oPublicKeyParameters.getExponent());

            // Java Security
            _oPublicKey = KeyFactory.getInstance(sExponent).generatePublic(
                    new RSAPublicKeySpec(oPublicKeyParameters.getModulus(), oPublicKeyParameters.getExponent()));

            /****************************************************************************** Private Key ******************************************************************************/

            // Java Security
            _oPrivateKey = KeyFactory.getInstance(sExponent).generatePrivate(
                    new RSAPrivateCrtKeySpec(oPublicKeyParameters.getModulus(), oPublicKeyParameters.getExponent(), oPrivateKeyParameters
                            .getExponent(), oPrivateKeyParameters.getP(), oPrivateKeyParameters.getQ(), oPrivateKeyParameters.getDP(),
                            oPrivateKeyParameters.getDQ(), oPrivateKeyParameters.getQInv()));

            // Private key structure
            _oPrivateKeyStruct = new RSAPrivateKeyStructure(oPublicKeyParameters.getModulus(), oPublicKeyParameters.getExponent(),
                    oPrivateKeyParameters.getExponent(), oPrivateKeyParameters.getP(), oPrivateKeyParameters.getQ(), oPrivateKeyParameters
                            .getDP(), oPrivateKeyParameters.getDQ(), oPrivateKeyParameters.getQInv());

        }
        catch (NoSuchAlgorithmException e)
        {
            // Thrown when sExponent names no available KeyFactory algorithm.
            throw new NoSuchAlgorithmException("", e);
        }
        catch (Exception ex)
        {
            throw new ESignFormatterException("Excepcion general creando Key Pair", ex);
        }

    }

}
