package com.valnomex.esigna.crypto.ocsp;

import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.util.Chrono;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.components.eSignaCrypto;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.X509Extension;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.BasicOCSPRespGenerator;
import org.bouncycastle.ocsp.CertificateID;
import org.bouncycastle.ocsp.OCSPException;
import org.bouncycastle.ocsp.OCSPReq;
import org.bouncycastle.ocsp.OCSPRespGenerator;
import org.bouncycastle.ocsp.Req;
import org.bouncycastle.ocsp.RespID;
import org.bouncycastle.ocsp.RevokedStatus;
import org.bouncycastle.ocsp.UnknownStatus;

/**
 * Clase base para procesar solicitudes OCSP y generar sus respuestas. Define
 * las constantes de estado y razones de revocacion.
 * 
 */
public abstract class OCSPResponseFormatter
{
    /**
     * <strong>Description: </strong> Constante para identificar un certificado
     * valido
     */
    public static final String STATUS_VALID = "va";

    /**
     * <strong>Description: </strong> Constante para identificar un certificado
     * revocado
     */
    public static final String STATUS_REVOKED = "rv";

    /**
     * <strong>Description: </strong> Constante para identificar un error
     * desconocido
     */
    public static final String STATUS_UNKNOWN = "er";

    /**
     * <strong>Description: </strong> Constante para identificar un certificado
     * inexistente
     */
    public static final String STATUS_NOT_EXISTS = "ne";

    /**
     * <strong>Description: </strong> Constante para identificar una razon de
     * revocacion sin especificar
     */
    public static final String REASON_UNSPECIFIED = "unspecified";

    /**
     * <strong>Description: </strong> Constante para identificar una razon de
     * revocacion por compromiso de la llave
     */
    public static final String REASON_KEY_COMPROMISE = "keyCompromise";

    /**
     * <strong>Description: </strong> Constante para identificar una razon de
     * revocacion por compromiso de la CA
     */
    public static final String REASON_CA_COMPROMISE = "cACompromise";

    /**
     * <strong>Description: </strong> Constante para identificar una razon de
     * revocacion por cambio de afiliacion
     */
    public static final String REASON_AFFILIATION_CHANGED = "affiliationChanged";

    /**
     * <strong>Description: </strong> Constante para identificar una razon de
     * revocacion por reemplazo
     */
    public static final String REASON_SUPERSEDED = "superseded";

    /**
     * <strong>Description: </strong> Constante para identificar una razon de
     * revocacion por cese de operaciones
     */
    public static final String REASON_CESSATION_OF_OPERATION = "cessationOfOperation";

    /**
     * <strong>Description: </strong> Constante para identificar una razon de
     * revocacion por certificado en posesion
     */
    public static final String REASON_CERTIFICATE_HOLD = "certificateHold";

    /**
     * <strong>Description: </strong> Constante para identificar una razon de
     * revocacion por remover desde CRL
     */
    public static final String REASON_REMOVE_FORM_CRL = "removeFromCRL";

    /**
     * <strong>Description: </strong> Constante para identificar una razon de
     * revocacion por revocacion de privilegios
     */
    public static final String REASON_PRIVILEGE_WITH_DRAWN = "privilegeWithdrawn";

    /**
     * <strong>Description: </strong> Constante para identificar una razon de
     * revocacion por compromiso de la autoridad de atributos
     */
    public static final String REASON_AA_COMPROMISE = "aACompromise";

    /**
     * <strong>Description: </strong> Identificador del provedor de HSM por
     * Eracom
     */
    public static final String HSM_PROVIDER = "ERACOM";

    /**
     * logger
     */
    private static final LogToolbox log = LogToolbox.createLogInstance(OCSPResponseFormatter.class.getName());

    /**
     * Almacena la informacion de los certificados que se esta utilizando para
     * las respuestas. La estructura tiene la siguiente composicion <br/>
     * <ul>
     * <li><em>key</em>: número que identifica el certificado</li>
     * <li><em>value</em>: HashMap con la estructura <em>use</em> tipo de
     * respuesta (0 o 1) y <em>certificate</em> certificado </li>
     * </ul>
     */
    private HashMap certsSupported = null;

    /**
     * Certificado del servidor OCSP
     */
    private X509Certificate certificate = null;

    /**
     * llave para firmar las respuestas OCSP
     */
    private PrivateKey privateKey = null;

    /**
     * Algoritmo para la firma de las respuestas generadas. Al iniciar la
     * clase, el algoritmo utilizado sera <strong>SHA1WithRSA</strong>
     */
    private String signatureAlgorithm = "SHA1WithRSA";

    /**
     * Proveedor criptografico que se utilizara para firmar la respuesta y
     * leer los certificados de la solicitud
     */
    private String provider = "BC";

    /**
     * indica si se verifica que la solicitud este firmada por un cliente con
     * acceso
     */
    private boolean verifyClient = false;

    /**
     * Certificado del cliente obtenido de la solicitud
     */
    private X509Certificate clientCertificate;

    /**
     * tipo de la ultima respuesta de error generada
     */
    protected int RESPONSE_TYPE = 0;

    /**
     * Construye un objeto <em>OCSPResponseFormatter</em>
     * 
     * @param pathKeyStore
     *            ruta del almacen de llaves que contiene la llave para firmar
     *            las respuestas OCSP
     * @param password
     *            Clave para acceso al almacen de llaves
     * @param certsSupported
     *            Ver la definicion del atributo {@link #certsSupported}
     */
    public OCSPResponseFormatter(String pathKeyStore, String password, HashMap certsSupported)
    {
        this(pathKeyStore, password, false, certsSupported);
    }

    /**
     * Construye un objeto <em>OCSPResponseFormatter</em>
     * 
     * @param pathKeyStore
     *            ruta del almacen de llaves que contiene la llave para firmar
     *            las respuestas OCSP
     * @param password
     *            Clave para acceso al almacen de llaves
     * @param verifyClient
     *            se verifica el acceso del cliente que firma la solicitud
     * @param certsSupported
     *            Ver la definicion del atributo {@link #certsSupported}
     */
    public OCSPResponseFormatter(String pathKeyStore, String password, boolean verifyClient, HashMap certsSupported)
    {
        FileInputStream certificate1;
        String alias;

        try
        {
            this.verifyClient = verifyClient;

            CryptoUtils.registerBCProvider();

            // obtencion de la infomacion certificados y llave privada
            eSignaCrypto SigK = new eSignaCrypto("PKCS12");

            SigK.setVerifyCRL(false);
            SigK.setKeystore(pathKeyStore, password);

            // obtencion del certificado
            certificate1 = new FileInputStream(pathKeyStore);

            try
            {
                this.certificate = ClientCertificate.generateCertificate(certificate1, password);
            }
            finally
            {
                certificate1.close();
            }

            // obtencion de la llave privada
            alias = SigK.getAliasForX509Cert(this.certificate);

            Chrono.initChrono(this);
            this.privateKey = SigK.getPrivateKey(alias, password);
            Chrono.stopChrono("OCSPResponseFormatter :: getPrivateKey");

            this.certsSupported = certsSupported;
        }
        catch (ESignFormatterException efe)
        {
            log.errorWithTrace("Error al construir el objeto para procesar la peticion OCSP", efe);
            throw new IllegalStateException("Error al construir el objeto para procesar la peticion OCSP", efe);
        }
        catch (Exception e)
        {
            log.errorWithTrace("Error al construir el objeto para procesar la peticion OCSP", e);
            throw new IllegalStateException("Error al construir el objeto para procesar la peticion OCSP", e);
        }
    }

    /**
     * Construye un objeto <em>OCSPResponseFormatter</em> a partir de una llave
     * previamente cargada
     * 
     * @param privateKey
     *            llave previamente cargada para firmar las respuestas OCSP
     * @param certificate
     *            certificado del servidor OCSP
     * @param certsSupported
     *            Ver la definicion del atributo {@link #certsSupported}
     */
    public OCSPResponseFormatter(PrivateKey privateKey, String certificate, HashMap certsSupported)
    {
        this(privateKey, certificate, false, certsSupported);
    }

    /**
     * Construye un objeto <em>OCSPResponseFormatter</em> a partir de una llave
     * previamente cargada
     * 
     * @param privateKey
     *            llave previamente cargada para firmar las respuestas OCSP
     * @param certificate
     *            certificado del servidor OCSP
     * @param verifyClient
     *            se verifica el acceso del cliente que firma la solicitud
     * @param certsSupported
     *            Ver la definicion del atributo {@link #certsSupported}
     */
    public OCSPResponseFormatter(PrivateKey privateKey, String certificate, boolean verifyClient, HashMap certsSupported)
    {
        try
        {
            this.verifyClient = verifyClient;

            // obtencion de la infomacion certificados y llave privada
            this.privateKey = privateKey;
            this.certsSupported = certsSupported;

            this.certificate = ClientCertificate.generateCertificate(new ByteArrayInputStream(certificate.getBytes()));
        }
        catch (Exception e)
        {
            log.errorWithTrace("Error al construir el objeto para procesar la peticion OCSP", e);
            throw new IllegalStateException("Error al construir el objeto para procesar la peticion OCSP", e);
        }
    }

    /**
     * Construye un objeto <strong>OCSPResponseFormatter</strong> a partir de
     * una llave previamente cargada y un proveedor de HSM
     * 
     * @param privateKey
     *            llave previamente cargada para firmar las respuestas OCSP
     * @param certificate
     *            certificado del servidor OCSP
     * @param verifyClient
     *            se verifica el acceso del cliente que firma la solicitud
     * @param provider
     *            proveedor que procesa la solicitud
     * @param certsSupported
     *            Ver la definicion del atributo {@link #certsSupported}
     */
    public OCSPResponseFormatter(PrivateKey privateKey, X509Certificate certificate, boolean verifyClient, String provider, HashMap certsSupported)
    {
        try
        {
            this.provider = HSM_PROVIDER + "." + provider;
            this.verifyClient = verifyClient;
            // obtencion de la infomacion certificados y llave privada
            this.privateKey = privateKey;
            this.certsSupported = certsSupported;
            this.certificate = certificate;
        }
        catch (Exception e)
        {
            log.errorWithTrace("Error al construir el objeto para procesar la peticion OCSP", e);
        }
    }

    /**
     * Construye un objeto <em>OCSPResponseFormatter</em>
     * 
     * @param params
     *            información con la que se configura el HSM; la entrada <strong>
     *            certificate</strong> contiene el certificado del servidor en
     *            formato String
     * @param verifyClient
     *            indica si se verifica el acceso del cliente desde el
     *            certificado de la peticion OCSP
     * @param certsSupported
     *            informacion de los certificado a responder
     */
    public OCSPResponseFormatter(HashMap params, boolean verifyClient, HashMap certsSupported)
    {
        ByteArrayInputStream certificate1 = null;

        try
        {
            this.provider = "HSM_ERACOM";
            this.verifyClient = verifyClient;

            CryptoUtils.registerBCProvider();

            // obtencion de la infomacion certificados y llave privada
            eSignaCrypto eSigna = new eSignaCrypto("HSM_ERACOM");

            eSigna.setData(params);
            eSigna.setVerifyCRL(false);
            eSigna.setKeystore(null);

            Chrono.initChrono(this);
            this.privateKey = eSigna.getPrivateKey(eSigna.getAlias(), null);
            this.certsSupported = certsSupported;

            String certIn = (String) params.get("certificate");

            certificate1 = new ByteArrayInputStream(certIn.getBytes());
            this.certificate = ClientCertificate.generateCertificate(certificate1);
            Chrono.stopChrono("OCSPResponseFormatter :: getPrivateKey");
        }
        catch (ESignFormatterException efe)
        {
            log.errorWithTrace("Error al construir el objeto para procesar la peticion OCSP", efe);
            throw new IllegalStateException("Error al construir el objeto para procesar la peticion OCSP", efe);
        }
        catch (Exception e)
        {
            log.errorWithTrace("Error al construir el objeto para procesar la peticion OCSP", e);
            throw new IllegalStateException("Error al construir el objeto para procesar la peticion OCSP", e);
        }
        finally
        {
            try
            {
                if (certificate1 != null)
                    certificate1.close();
            }
            catch (IOException e)
            {
                log.warnWithTrace("Error al liberar un recurso", e);
            }
        }
    }

    /**
     * Construye una respuesta de error OCSP segun el codigo indicado (1 a 5)
     * 
     * @param status
     *            codigo que indica el estado de la respuesta
     * @return Respuesta basica del estado indicado
     * @throws OCSPException
     *             se Genera una OCSPException cuando el codigo esta fuera de
     *             rango o ocurre un error al momento de generar el
     *             <em>OCSPResp</em>
     */
    private byte[] buildResponse(int status) throws OCSPException
    {
        byte[] result = null;

        if (status < 0 || status > 5)
            throw new OCSPException("El estado erroneo recibido esta fuera de rango");

        try
        {
            OCSPRespGenerator iocsprg = new OCSPRespGenerator();

            switch (status)
            {
                case 1:
                    this.RESPONSE_TYPE = 1;
                    result = iocsprg.generate(OCSPRespGenerator.MALFORMED_REQUEST, null).getEncoded();
                    break;
                case 2:
                    this.RESPONSE_TYPE = 2;
                    result = iocsprg.generate(OCSPRespGenerator.SIG_REQUIRED, null).getEncoded();
                    break;
                case 3:
                    this.RESPONSE_TYPE = 3;
                    result = iocsprg.generate(OCSPRespGenerator.UNAUTHORIZED, null).getEncoded();
                    break;
                case 4:
                    this.RESPONSE_TYPE = 4;
                    result = iocsprg.generate(OCSPRespGenerator.TRY_LATER, null).getEncoded();
                    break;
                case 5:
                    this.RESPONSE_TYPE = 5;
                    result = iocsprg.generate(OCSPRespGenerator.INTERNAL_ERROR, null).getEncoded();
                    break;
            }
        }
        catch (IOException ioe)
        {
            throw new OCSPException(ioe.getMessage(), ioe);
        }

        return result;
    }

    /**
     * Procesa la solicitud OCSP y genera la respuesta segun el estado que se
     * retorne. Para lograr este cometido, el servicio verifica los certificados
     * recibidos con los proporcionados en el atributo <em>certsSupported</em><br/>
     * 
     * En el caso de sea necesario verificar al cliente, el servicio verificara el
     * atributo @verifyClient y obtendra el certificado asociado a la solicitud.
     * 
     * @param requestFile
     *            flujo de la solicitud a procesar
     * @return flujo de la respuesta, indicando si el certificado esta valido,
     *         revocado o desconocido
     * @throws OCSPException
     *             Se genera la excepcion OCSPException cuando ocurre un error
     *             al procesar la solicitud o generar la respuesta
     */
    public byte[] processRequest(byte[] requestFile) throws OCSPException
    {
        byte[] result = null;

        // certificado soportado que coincide con el solicitado
        X509Certificate certIn = null;
        OCSPReq ocspRequest = null;
        Req[] requestList = null;

        // Objeto para generar la respuesta
        BasicOCSPRespGenerator ibasicocspresp = null;

        // Estado del certificado. Si se setea el valor <em>true</em> indica que
        // el estado del certificado esta revocado y por tanto se debe generar
        // la respuesta indicando tal cometido
        boolean revoked = false;

        // información del certificado
        BigInteger serial = null;
        Integer use = null;
        Integer key = null;

        try
        {
            // verificamos el contenido de la solicitud y sea un certificado
            // dentro de formato OCSP
            try
            {
                ocspRequest = new OCSPReq(requestFile);
            }
            catch (Exception e)
            {
                ocspRequest = null;
                result = buildResponse(1);
            }

            if (ocspRequest != null)
            {
                // cargamos la lista de certificados
                requestList = ocspRequest.getRequestList();

                // verificamos que la solicitud contenga certificados
                if (requestList == null)
                    result = buildResponse(1);
                else
                {
                    // procedemos a obtener y verificar la informacion recibido
                    // en la solicitud
                    if (verifyClient)
                    {
                        if (ocspRequest.isSigned())
                        {
                            X509Certificate[] requestCerts = ocspRequest.getCerts(this.provider);

                            if (requestCerts != null && requestCerts.length > 0 && ocspRequest.verify(requestCerts[0].getPublicKey(), this.provider))
                            {
                                this.clientCertificate = requestCerts[0];
                                if (!checkClientAccess(clientCertificate))
                                    result = buildResponse(3);
                            }
                            else
                                result = buildResponse(3);
                        }
                        else
                            result = buildResponse(3);
                    }

                    // si no se genero una respuesta de error, continuamos
                    // el flujo
                    if (result == null)
                    {
                        // generacion del objeto para generar la respuesta
                        ibasicocspresp = new BasicOCSPRespGenerator(new RespID(certificate.getSubjectX500Principal()));

                        // evaluamos las extensiones de la solicitud
                        if (ocspRequest.getRequestExtensions() != null)
                        {
                            // obtencion de las extensiones
                            X509Extensions reqExts = ocspRequest.getRequestExtensions();
                            X509Extension ext = null;

                            // obtencion de la extensiones nonce
                            if ((ext = reqExts.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce)) != null)
                            {
                                Vector oids = new Vector();
                                Vector values = new Vector();

                                oids.add(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
                                values.add(ext);
                                ibasicocspresp.setResponseExtensions(new X509Extensions(oids, values));
                            }
                        }

                        for (int x = 0; x < requestList.length; x++)
                        {
                            // obtenemos el certificado a procesar
                            CertificateID certID = requestList[x].getCertID();

                            serial = certID.getSerialNumber();

                            // obtenemos la informacion del certificado solicitado
                            Set set = certsSupported.keySet();
                            Iterator iterator = set.iterator();

                            while (iterator.hasNext())
                            {
                                key = (Integer) iterator.next();
                                HashMap certInfo = (HashMap) certsSupported.get(key);

                                use = (Integer) certInfo.get("use");
                                X509Certificate certificado = (X509Certificate) certInfo.get("certificate");

                                CertificateID cid = new CertificateID("1.3.14.3.2.26", certificado, serial);

                                // Si el certificado es el que se solicito,
                                // terminamos la operacion de busqueda
                                if (certID.equals(cid))
                                {
                                    certIn = certificado;
                                    break;
                                }
                            }

                            // Si es nulo el certificado, es porque no existe en
                            // el arreglo de certificados soportados
                            if (certIn == null)
                                ibasicocspresp.addResponse(certID, new UnknownStatus(), new Date(), null);
                            else
                            {
                                log.debug("Comprobando estado de revocacion");
                                revoked = isRevoked(key, serial);

                                if (!revoked)
                                {
                                    if (getStatus().equals(OCSPResponseFormatter.STATUS_VALID))
                                    {
                                        if (use.equals((new Integer(0))))
                                            ibasicocspresp.addResponse(certID, null, new Date(), null);
                                        else if (use.equals((new Integer(1))))
                                            ibasicocspresp.addResponse(certID, null, getThisUpdateCRL(), getNextUpdateCRL(), null);
                                    }
                                    else
                                        ibasicocspresp.addResponse(certID, new UnknownStatus(), new Date(), null);
                                }
                                else
                                {
                                    if (use.equals((new Integer(0))))
                                        ibasicocspresp.addResponse(certID, new RevokedStatus(getRevocationDate(), getReason()), new Date(), null);
                                    else if (use.equals((new Integer(1))))
                                        ibasicocspresp.addResponse(certID, new RevokedStatus(getRevocationDate(key), getReason()), getThisUpdateCRL(),
                                                getNextUpdateCRL(), null);
                                }
                            }

                            key = null;
                            serial = null;
                            certIn = null;
                        }

                        if (log.isDebugEnabled())
                            log.debug(new StringBuilder("Generando respuesta con ALG: ").append(this.signatureAlgorithm).append(" y PROV: ").append(this.provider).toString());

                        // se nesesita generar y firmar la respues OCSP
                        BasicOCSPResp ibasicocspresp1 = ibasicocspresp.generate(this.signatureAlgorithm, this.privateKey, new X509Certificate[] { this.certificate },
                                new Date(), this.provider);
                        OCSPRespGenerator iocsprg1 = new OCSPRespGenerator();
                        result = iocsprg1.generate(OCSPRespGenerator.SUCCESSFUL, ibasicocspresp1).getEncoded();
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw new OCSPException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Obtiene el certificado del cliente #clientCertificate que firmo la
     * solicitud OCSP
     * 
     * @return Certificado del cliente que se genero el proceso
     */
    public X509Certificate getClientCertificate()
    {
        return this.clientCertificate;
    }

    /**
     * Retorna el arreglo de certificados soportados
     * 
     * @return Ver la definicion del atributo {@link #certsSupported}
     */
    public HashMap getCertsSupported()
    {
        return this.certsSupported;
    }

    /**
     * Indica si el serial del certificado ya se encuentra revocado
     * 
     * @param key
     *            Numero que identifica el certificado dentro del HASHMAP
     *            {@link #certsSupported}
     * @param serial
     *            serial del certificado solicitado
     * @return Valor que indica si el certificado esta revocado o no
     */
    public abstract boolean isRevoked(Integer key, BigInteger serial);

    /**
     * Verifica si el certificado proporcionado tiene acceso al sistema OCSP
     * 
     * @param certificate
     *            instancia que contiene el certificado a verificar
     * @return Valor indicando si tiene acceso al sistema OCSP
     */
    public abstract boolean checkClientAccess(X509Certificate certificate);

    /**
     * Obtiene el estado del certificado a retornar. Si el estado es
     * {@link #STATUS_VALID} se responde como valido; de lo contrario como
     * desconocido
     * 
     * @return Estado del certificado
     */
    public abstract String getStatus();

    /**
     * Obtiene la razon de revocacion
     * 
     * @return la razon de revocacion
     */
    public abstract int getReason();

    /**
     * Obtiene la fecha de revocacion
     * 
     * @return fecha de revocacion como <em>Date</em>
     */
    public abstract Date getRevocationDate();

    /**
     * Obtiene la fecha de revocacion
     * 
     * @param key
     *            Numero que identifica el certificado dentro del HASHMAP
     *            {@link #certsSupported}
     * @return fecha de revocacion como <em>Date</em>
     */
    public abstract Date getRevocationDate(Integer key);

    /**
     * Obtiene la fecha de la proxima revocacion
     * 
     * @return fecha de proxima revocacion como <em>Date</em>
     */
    public abstract Date getNextREvocation();

    /**
     * Obtiene la fecha de la ultima actualizacion del CRL
     * 
     * @return fecha ultima actualización como <em>Date</em>
     */
    public abstract Date getThisUpdateCRL();

    /**
     * Obtiene la fecha de la proxima actualización del CRL
     * 
     * @return fecha prox. actualización como <em>Date</em>
     */
    public abstract Date getNextUpdateCRL();
}
