package com.valnomex.esigna.crypto.ocsp;

import com.valnomex.esigna.api.crypto.certificate.CertificateChecker;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.certificate.KeystoreManager;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.components.KeyStoreManager;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.CertificateID;
import org.bouncycastle.ocsp.OCSPException;
import org.bouncycastle.ocsp.OCSPReq;
import org.bouncycastle.ocsp.OCSPReqGenerator;
import org.bouncycastle.ocsp.OCSPResp;
import org.bouncycastle.ocsp.SingleResp;

/**
 * <pre>
 * &lt;b&gt;Descripci&oacute;n:&lt;/b&gt;
 * Clase que crea solicitudes OCSP y analiza sus respuestas.
 *
 * </pre>
 */
public class OcspRequestFormatter
{
    /** Almacen de los numeros de serie */
    private BigInteger serialNumbers[];

    /** Certificado del emisor */
    private X509Certificate issuerCertificate = null;

    /** Mapa de respuestas; se vac&iacute;a al construir el generador */
    private HashMap responseMap = null;

    /** Logger. */
    private static final EsignaLogger logger = EsignaLogger.getLogger2(OcspRequestFormatter.class.getName());

    /** Algoritmo de firma de la solicitud. */
    private String signatureAlgorithm = "SHA1withRSA";

    /** Proveedor criptogr&aacute;fico de la firma. */
    private String provider = "BC";

    /** indica si la solicitud se construye a partir de numeros de serie */
    private boolean hasSerials = false;

    /** indica si la solicitud ya ha sido generada */
    private boolean requestGenerated = false;

    /**
     * <pre>
     * &lt;b&gt;Descripcion:&lt;/b&gt;
     * Constructor de la clase.
     *
     * &lt;b&gt;Par√°metros:&lt;/b&gt;
     * &lt;br&gt;BigInteger serialNumber -	Numero de serie del certificado.
     * &lt;br&gt;X509Certificate issuerCertificate - Certificado X509 del emisor.
     *
     * &lt;b&gt;Retorno:&lt;/b&gt;
     * &lt;br&gt;None
     * </pre>
     */
    public OcspRequestFormatter(final BigInteger serialNumber, final X509Certificate issuerCertificate1)
    {
        // This is the only constructor and it always sets hasSerials, so buildGenerator always
        // takes the serial-number branch. The map is sized for this single serial.
        hasSerials = true;
        serialNumbers = new BigInteger[1];
        serialNumbers[0] = serialNumber;
        issuerCertificate = issuerCertificate1;
        responseMap = new HashMap(serialNumbers.length);
    }

    /**
     * <pre>
     * &lt;b&gt;Descripci√≥n:&lt;/b&gt;
     * M√©todo que genera la solicitud de informaci√≥n validaci√≥n del certificado.
     *
     * &lt;b&gt;Par√°metros:&lt;/b&gt;
     * &lt;br&gt;None.
     *
     * &lt;b&gt;Retorno:&lt;/b&gt;
     * &lt;br&gt;byte[] resultado.
     * </pre>
     */
    public final byte[] getRequest() throws OcspException
    {
        // Each instance produces one request. After the first successful call, this method and
        // getSignedRequest both fail in buildGenerator.
        OCSPReqGenerator generator = null;
        byte[] array = null;
        OCSPReq request = null;

        try
        {
            generator = buildGenerator();
            request = generator.generate();
            array = request.getEncoded();

            // The flag is set only after encoding succeeds, so a failed attempt can be retried.
            requestGenerated = true;
        }
        catch (OcspException exception)
        {
            logger.error("[OCSPRequestFormatter]getRequest");

            // An OcspException is rethrown unchanged so its message survives. Other failures are
            // wrapped.
            throw exception;
        }
        catch (Exception exception)
        {
            throw new OcspException(exception);
        }

        return array;
    }

    /**
     * <pre>
     * &lt;b&gt;Descripci√≥n:&lt;/b&gt;
     * M√©todo que genera una solicitud de validaci√≥n firmada con el certificado
     * del usuario.
     *
     * &lt;b&gt;Par√°metros:&lt;/b&gt;
     * &lt;br&gt;Almac&eacute;n PKCS12 del usuario.
     * &lt;br&gt;Clave del almac&eacute;n.
     *
     * &lt;b&gt;Retorno:&lt;/b&gt;
     * &lt;br&gt;byte[] resultado.
     * </pre>
     */
    public final byte[] getSignedRequest(final byte[] uCert, final String uKey) throws OcspException
    {
        // The PKCS#12 bytes and their password are read twice: once by the key manager for the
        // private key and once for the signing certificate.
        byte[] oRequest = null;
        X509Certificate oX509Certificate = null;
        PrivateKey oPrivK = null;
        KeystoreManager oCertBuilder = null;
        KeyStoreManager oKeyManager = null;
        int i = 0;
        OCSPReqGenerator gen = null;

        try
        {
            // The generator is built first, so a request that was already generated fails before
            // the key store is opened.
            gen = this.buildGenerator();

            CryptoUtils.registerBCProvider();

            oKeyManager = new KeyStoreManager("PKCS12");
            // Chain verification is off while loading. The chain attached to the request is built
            // separately below.
            oKeyManager.setVerifyChain(false);
            oKeyManager.loadKeyStoreStream(new ByteArrayInputStream(uCert), uKey);

            oX509Certificate = CertificateChecker.loadP12Certificate(new ByteArrayInputStream(uCert), uKey);

            oPrivK = oKeyManager.getPrivateKey(oKeyManager.getAliasForCertificate(oX509Certificate), uKey);

            Collection oCollection = null;
            oCertBuilder = new KeystoreManager();

            oCollection = oCertBuilder.getCertificateChain(oX509Certificate);

            Iterator oCollectionIt = oCollection.iterator();
            // The chain is copied in iteration order into the array that the generator embeds in
            // the signed request.
            X509Certificate[] oX509Cert = new X509Certificate[oCollection.size()];
            i = 0;

            while (oCollectionIt.hasNext())
            {
                oX509Cert[i++] = (X509Certificate) oCollectionIt.next();
            }

            // The requestor name is the subject of the signing certificate.
            gen.setRequestorName(oX509Certificate.getSubjectX500Principal());

            OCSPReq request = null;
            // The algorithm and provider come from field initialisers and nothing in this class
            // changes them.
            request = gen.generate(signatureAlgorithm, oPrivK, oX509Cert, provider);
            oRequest = request.getEncoded();

            requestGenerated = true;

            return oRequest;
        }
        catch (OcspException oExc)
        {
            // The outer exception carries an empty message. The nested one keeps its own.
            throw new OcspException("", oExc);
        }
        catch (Exception exception)
        {
            throw new OcspException(exception);
        } // try-catch
    } // getSignedRequest

    /**
     * <pre>
     * &lt;b&gt;Descripci&oacute;n:&lt;/b&gt;
     * M&eacute;todo que devuelve el generador de la solicitud.
     *
     * </pre>
     */
    private OCSPReqGenerator buildGenerator() throws OcspException
    {
        // The provider is registered before any generator exists. The check below limits each
        // instance to one request.
        CryptoUtils.registerBCProvider();

        OCSPReqGenerator oOcspGenerator = null;

        if (requestGenerated)
        {
            throw new OcspException("Request was already generated!");
        }
        else
        {
            try
            {
                responseMap.clear();
                oOcspGenerator = new OCSPReqGenerator();

                int iLen = 0;

                if (hasSerials)
                {
                    iLen = serialNumbers.length;
                }
                else
                {
                    // Rama sin uso: el constructor siempre fija hasSerials
                    iLen = ((Object[]) null).length;
                }

                // Every CertificateID uses the same issuer certificate. With the current
                // constructor there is exactly one entry.
                for (int i = 0; i < iLen; i++)
                {
                    BigInteger oSecNum = null;

                    if (hasSerials)
                    {
                        oSecNum = serialNumbers[i];
                    }
                    else
                    {
                        oSecNum = ((X509Certificate) null).getSerialNumber();
                    }

                    // The identifier combines hashes of the issuer's name and key with the serial.
                    // A responder matches requests on these values.
                    CertificateID id = new CertificateID("1.3.14.3.2.26", issuerCertificate, oSecNum);
                    oOcspGenerator.addRequest(id);
                }

            }
            catch (Exception e)
            {
                // Library failures are wrapped so callers handle a single checked type.
                throw new OcspException(e);
            }
        }
        return oOcspGenerator;
    }

    // ********************************* METODOS
    // ESTATICOS
    // ******************************************

    /**
     * <pre>
     * &lt;b&gt;Descripci√≥n:&lt;/b&gt;
     * M√©todo que retorna la respuesta b√°sica de la solicitud de validaci√≥n.
     *
     * &lt;b&gt;Par√°metros:&lt;/b&gt;
     * &lt;br&gt;byte[] resultado.
     *
     * &lt;b&gt;Retorno:&lt;/b&gt;
     * &lt;br&gt;BasicOCSPResp respuesta b&aacute;sica si el estado es correcto.
     * </pre>
     */
    public static BasicOCSPResp parseBasicResponse(final byte responsebytes[]) throws OCSPException
    {
        OCSPResp oOCSPResp = null;
        BasicOCSPResp oBasicResp = null;

        try
        {
            // Bytes that cannot be parsed become an OCSPException whose message includes the
            // underlying message.
            oOCSPResp = new OCSPResp(responsebytes);

        }
        catch (Exception ex)
        {
            throw new OCSPException("La respuesta obtenida no es v\u00e1lida. " + ex.getMessage(), ex);
        }

        // Only status 0 yields a body. Status 4 has no case, so it reaches the default branch like
        // any other unlisted value.
        switch (oOCSPResp.getStatus())
        {
        case 0:
            // The cast assumes the body of a successful response is of the basic type.
            oBasicResp = (BasicOCSPResp) oOCSPResp.getResponseObject();
            break;

        case 1:
            throw new OCSPException("Your request did not fit the RFC 2560 syntax!");

        case 2:
            throw new OCSPException("An internal error occured in the OCSP Server!");

        case 3:
            throw new OCSPException("The server was too busy to answer you!");

        case 5:
            throw new OCSPException("Your request was not signed!");

        case 6:
            throw new OCSPException("The server could not authenticate you!");

        default:
            throw new OCSPException("Unknown OCSPResponse status code!");
        }

        return oBasicResp;
    }

    /**
     * <pre>
     * &lt;b&gt;Descripci√≥n:&lt;/b&gt;
     * M&eacute;todo que retorna la respuesta a la solicitud de validaci&oacute;n.
     *
     * &lt;b&gt;Par√°metros:&lt;/b&gt;
     * &lt;br&gt;byte[] resultado.
     *
     * &lt;b&gt;Retorno:&lt;/b&gt;
     * &lt;br&gt;OCSPResp respuesta si el estado es correcto.
     * </pre>
     */
    public static OCSPResp parseResponse(final byte responsebytes[]) throws OCSPException
    {
        OCSPResp oOCSPResp = null;

        try
        {
            oOCSPResp = new OCSPResp(responsebytes);

        }
        catch (Exception ex)
        {
            throw new OCSPException("La respuesta obtenida no es v\u00e1lida. " + ex.getMessage(), ex);
        }

        // Same status checks as parseBasicResponse, but the whole response is returned without
        // reading its body.
        switch (oOCSPResp.getStatus())
        {
        case 0:
            break;

        case 1:
            throw new OCSPException("Your request did not fit the RFC 2560 syntax!");

        case 2:
            throw new OCSPException("An internal error occured in the OCSP Server!");

        case 3:
            throw new OCSPException("The server was too busy to answer you!");

        case 5:
            throw new OCSPException("Your request was not signed!");

        case 6:
            throw new OCSPException("The server could not authenticate you!");

        default:
            throw new OCSPException("Unknown OCSPResponse status code!");
        }

        return oOCSPResp;
    }

    /**
     * <pre>
     * &lt;b&gt;Descripci√≥n:&lt;/b&gt;
     * M√©todo que realiza un mapeo de los estados de validaci√≥n.
     *
     * &lt;b&gt;Par√°metros:&lt;/b&gt;
     * &lt;br&gt;BasicOCSPResp.
     *
     * &lt;b&gt;Retorno:&lt;/b&gt;
     * &lt;br&gt;Hash con los estados y mapeado.
     * </pre>
     */
    public static HashMap mapStatuses(final BasicOCSPResp resp)
    {
        // Keys are serial numbers, so when one serial appears in several single responses, only
        // the last one is kept. An empty response array gives an empty map.
        HashMap responseMap = new HashMap();

        SingleResp[] responses = resp.getResponses();
        for (int i = 0; i != responses.length; i++)
        {
            // In this library a null status means good. It is stored as an empty string so the map
            // holds no null values.
            if (responses[i].getCertStatus() == null)
            {
                responseMap.put(responses[i].getCertID().getSerialNumber(), "");
            }
            else
            {
                responseMap.put(responses[i].getCertID().getSerialNumber(), responses[i].getCertStatus());
            }
        }
        return responseMap;
    }
}
