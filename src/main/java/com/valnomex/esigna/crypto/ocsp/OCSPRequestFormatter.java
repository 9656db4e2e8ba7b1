package com.valnomex.esigna.crypto.ocsp;

import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.certificate.KeystoreManager;
import com.valnomex.esigna.crypto.components.eSignaCrypto;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.ocsp.BasicOCSPResp;
import org.bouncycastle.ocsp.CertificateID;
import org.bouncycastle.ocsp.OCSPException;
import org.bouncycastle.ocsp.OCSPReq;
import org.bouncycastle.ocsp.OCSPReqGenerator;
import org.bouncycastle.ocsp.OCSPResp;
import org.bouncycastle.ocsp.OCSPRespGenerator;
import org.bouncycastle.ocsp.SingleResp;

/**
 * Clase para prodecer a generar, firmar una peticion OCSP(OCSPRequest) y a 
 * procesarla.
 *
 */
public class OCSPRequestFormatter {

    /** Algoritmo de firma. */
    private String signatureAlgorithm = "SHA1withRSA";

    /** Proveedor de seguridad. */
    private String provider = "BC";

    /** Conjunto de certificados. */
    private X509Certificate[] certificates;

    /** SerialNumbers. */
    private BigInteger[] serialNumbers;

    /** Certificado que identifica al emisor. */
    private X509Certificate issuerCertificate;

    /** Mapa de responses. */
    @SuppressWarnings("unchecked")
    private HashMap responseMap;

    /** Indica si la peticion se construye a partir de numeros de serie. */
    private boolean useSerialNumbers = false;

    /** Indica si la peticion ya ha sido generada. */
    private boolean requestGenerated = false;

    /** LOG. */
    private static final LogToolbox log = LogToolbox.createLogInstance(
            OCSPRequestFormatter.class.getName());

    /**
     * @param certificate Certificado a verificar.
     * @param issuerCertificate Certificado emisor del certificado a verificar.
     */
    public OCSPRequestFormatter(X509Certificate certificate,
            X509Certificate issuerCertificate) {

        this.useSerialNumbers = false;
        this.certificates = new X509Certificate[1];
        this.certificates[0] = certificate;
        this.issuerCertificate = issuerCertificate;
        this.responseMap = new HashMap(this.certificates.length);
    }

    /**
     * @param certificates . Conjunto de certificados.
     * @param issuerCertificate Certificado emisor de certificado a verificar.
     */
    public OCSPRequestFormatter(X509Certificate[] certificates,
            X509Certificate issuerCertificate) {
        this.useSerialNumbers = false;
        this.certificates = certificates;
        this.issuerCertificate = issuerCertificate;
        this.responseMap = new HashMap(this.certificates.length);
    }

    /**
     * @param serialNumber .
     * @param issuerCertificate Certificado emisor del certificado a verificar.
     */
    public OCSPRequestFormatter(BigInteger serialNumber,
            X509Certificate issuerCertificate) {
        this.useSerialNumbers = true;
        this.serialNumbers = new BigInteger[1];
        this.serialNumbers[0] = serialNumber;
        this.issuerCertificate = issuerCertificate;
        this.responseMap = new HashMap(this.serialNumbers.length);
    }

    /**
     * @param serialNumbers Array de serialnumbers.
     * @param issuerCertificate Certificado emisor del certificado a verificar.
     */
    public OCSPRequestFormatter(BigInteger[] serialNumbers,
            X509Certificate issuerCertificate) {

        this.useSerialNumbers = true;
        this.serialNumbers = serialNumbers;
        this.issuerCertificate = issuerCertificate;
        this.responseMap = new HashMap(this.serialNumbers.length);
    }

    /**
     * @throws OCSPESignException .
     * @return .
     */
    public byte[] getRequest() throws OCSPESignException {
        /* generals */
        OCSPReq request;

        try {
            /* generals */
            OCSPReqGenerator gen = this.createRequestGenerator();

            /* generate request */
            request = gen.generate();

            /* return request bytes */
            byte[] temp = request.getEncoded();
            this.requestGenerated = true;

            return temp;
        } catch (OCSPESignException e) {
            log.error("[OCSPRequestFormatter]getRequest");
            throw e;
        } catch (Exception e) {
            /* generate exception */
            throw new OCSPESignException(e);
        }
    }

    /**
     * @param fileName .
     * @param password .
     * @throws OCSPESignException .
     * @return .
     */
    public byte[] getSignedRequest(String fileName, String password)
        throws OCSPESignException {
        /* generals */
        OCSPReq request = null;
        FileInputStream fin = null;
        eSignaCrypto crypto = null;

        try {
            /* generals */
            OCSPReqGenerator gen = this.createRequestGenerator();
            CryptoUtils.registerBCProvider();

            /* read the certificate */
            crypto = new eSignaCrypto("PKCS12");
            crypto.setVerifyCRL(false);
            crypto.setKeystore(fileName, password);
            fin = new FileInputStream(fileName);

            /* generate x509-certificate object */
            X509Certificate cert = ClientCertificate.generateCertificate(
                    fin, password);

            /* closing file */
            fin.close();

            /* get the key manager */
            PrivateKey privateKey = crypto.getPrivateKey(
                crypto.getAliasForX509Cert(cert), password);

            /* get the list from the certificate-chain */
            KeystoreManager manager = new KeystoreManager();
            Collection coll = manager.getCertificateChain(cert);
            Iterator iterator = coll.iterator();
            X509Certificate[] certs = new X509Certificate[coll.size()];

            /* convert list in array */
            int counter = 0;
            while (iterator.hasNext()) {
                certs[counter++] = (X509Certificate) iterator.next();
            }

            gen.setRequestorName(cert.getSubjectX500Principal());

            /* generate request */
            request = gen.generate(this.signatureAlgorithm, privateKey, certs,
                provider);

            /* return request bytes */
            byte[] temp = request.getEncoded();
            this.requestGenerated = true;

            return temp;
        } catch (OCSPESignException e) {
            throw new OCSPESignException("", e);
        } catch (Exception e) {
            /* generate exception */
            throw new OCSPESignException(e);
        }
    }

    /**
     * @param fileData Byte array with containing a keystore.
     * @param password .
     * @throws OCSPESignException .
     * @return .
     */
    public byte[] getSignedRequest(byte[] fileData, String password)
        throws OCSPESignException {
        /* generals */
        OCSPReq request = null;
        eSignaCrypto crypto = null;

        try {
            /* generals */
            OCSPReqGenerator gen = this.createRequestGenerator();
            CryptoUtils.registerBCProvider();

            /* read the certificate */
            crypto = new eSignaCrypto("PKCS12");
            crypto.setVerifyCRL(false);
            crypto.setKeystore(new ByteArrayInputStream(fileData), password);

            /* generate x509-certificate object */
            X509Certificate cert = ClientCertificate.generateCertificate(
                    new ByteArrayInputStream(fileData), password);

            /* get the key manager */
            PrivateKey privateKey = crypto.getPrivateKey(crypto
                    .getAliasForX509Cert(cert), password);

            /* get the list from the certificate-chain */
            KeystoreManager manager = new KeystoreManager();
            Collection coll = manager.getCertificateChain(cert);
            Iterator iterator = coll.iterator();
            X509Certificate[] certs = new X509Certificate[coll.size()];

            /* convert list in array */
            int counter = 0;
            while (iterator.hasNext()) {
                certs[counter++] = (X509Certificate) iterator.next();
            }

            gen.setRequestorName(cert.getSubjectX500Principal());

            /* generate request */
            request = gen.generate(this.signatureAlgorithm, privateKey, certs,
                this.provider);

            /* return request bytes */
            byte[] temp = request.getEncoded();
            this.requestGenerated = true;

            return temp;
        } catch (OCSPESignException e) {
            throw new OCSPESignException("", e);
        } catch (Exception e) {
            /* generate exception */
            throw new OCSPESignException(e);
        }
    }

    /**
     * @return .
     * @throws OCSPESignException .
     */
    private OCSPReqGenerator createRequestGenerator() throws OCSPESignException {
        /* generals */
        OCSPReqGenerator gen;
        CryptoUtils.registerBCProvider();

        /* if request was already generated -> error occured */
        if (this.requestGenerated) {
            throw new OCSPESignException("Request was already generated!");
        }

        try {

            /* clear hashmap */
            this.responseMap.clear();

            /* create a new generator */
            gen = new OCSPReqGenerator();

            /* get the list */
            int i;

            if (this.useSerialNumbers) {
                i = this.serialNumbers.length;
            } else {
                i = this.certificates.length;
            }

            /* for every serial generate a certificate-id */
            for (int j = 0; j < i; j++) {

                /* generals */
                BigInteger serialNumber;

                /* get serialnumber */
                if (this.useSerialNumbers) {
                    serialNumber = this.serialNumbers[j];
                } else {
                    serialNumber = this.certificates[j].getSerialNumber();
                }

                /* generate certificate id */
                CertificateID id = new CertificateID(
                        CertificateID.HASH_SHA1, this.issuerCertificate,
                        serialNumber);

                /* add id to request */
                gen.addRequest(id);

            }

            return gen;

        } catch (Exception e) {
            /* generate exception */
            throw new OCSPESignException(e);
        }
    }

    /**
     * @param response .
     * @throws IOException .
     * @throws OCSPException .
     * @return BasicOCSPResp
     */
    public BasicOCSPResp parseResponse(byte[] response)
        throws IOException, OCSPException {
        /* check if response is available */
        OCSPResp resp;
        try {
            resp = new OCSPResp(response);

        } catch (Exception e) {
            throw new OCSPException("La respuesta obtenida no es valida. "
                    + e.getMessage(), e);
        }

        /* check response status */
        int status = resp.getStatus();

        switch (status) {
        case OCSPRespGenerator.SUCCESSFUL:
            break;
        case OCSPRespGenerator.MALFORMED_REQUEST:
            throw new OCSPException(
                    "Your request did not fit the RFC 2560 syntax!");
        case OCSPRespGenerator.INTERNAL_ERROR:
            throw new OCSPException("An internal error occured in the OCSP Server!");
        case OCSPRespGenerator.TRY_LATER:
            throw new OCSPException("The server was too busy to answer you!");
        case OCSPRespGenerator.SIG_REQUIRED:
            throw new OCSPException("Your request was not signed!");
        case OCSPRespGenerator.UNAUTHORIZED:
            throw new OCSPException("The server could not authenticate you!");
        default:
            throw new OCSPException("Unknown OCSPResponse status code!");
        }

        /* generals */
        BasicOCSPResp basicResp = (BasicOCSPResp) resp.getResponseObject();

        /* return basicresp */
        return basicResp;
    }

    /**
     * @param response .
     * @throws IOException .
     * @throws OCSPException .
     * @return ocspresponse
     */
    public OCSPResp getOCSPResp(byte[] response)
        throws IOException, OCSPException {
        /* check if response is available */
        OCSPResp resp;
        try {
            resp = new OCSPResp(response);

        } catch (Exception e) {
            throw new OCSPException("La respuesta obtenida no es valida. "
                    + e.getMessage(), e);
        }

        /* check response status */
        int status = resp.getStatus();

        switch (status) {
        case OCSPRespGenerator.SUCCESSFUL:
            break;
        case OCSPRespGenerator.MALFORMED_REQUEST:
            throw new OCSPException(
                    "Your request did not fit the RFC 2560 syntax!");
        case OCSPRespGenerator.INTERNAL_ERROR:
            throw new OCSPException("An internal error occured in the OCSP Server!");
        case OCSPRespGenerator.TRY_LATER:
            throw new OCSPException("The server was too busy to answer you!");
        case OCSPRespGenerator.SIG_REQUIRED:
            throw new OCSPException("Your request was not signed!");
        case OCSPRespGenerator.UNAUTHORIZED:
            throw new OCSPException("The server could not authenticate you!");
        default:
            throw new OCSPException("Unknown OCSPResponse status code!");
        }

        /* return ocspresp */
        return resp;
    }

    /**
     * @param response .
     * @throws IOException .
     * @throws OCSPException .
     * @return OCSPResp
     */
    public static org.bouncycastle.cert.ocsp.OCSPResp parseOCSPResp(
            byte[] response) throws IOException, OCSPException {

        /* check if response is available */
        org.bouncycastle.cert.ocsp.OCSPResp resp;
        try {
            resp = new org.bouncycastle.cert.ocsp.OCSPResp(response);

        } catch (Exception e) {
            throw new OCSPException("La respuesta obtenida no es valida. "
                    + e.getMessage(), e);
        }

        /* check response status */
        int status = resp.getStatus();

        switch (status) {
        case OCSPRespGenerator.SUCCESSFUL:
            break;
        case OCSPRespGenerator.MALFORMED_REQUEST:
            throw new OCSPException(
                    "Your request did not fit the RFC 2560 syntax!");
        case OCSPRespGenerator.INTERNAL_ERROR:
            throw new OCSPException("An internal error occured in the OCSP Server!");
        case OCSPRespGenerator.TRY_LATER:
            throw new OCSPException("The server was too busy to answer you!");
        case OCSPRespGenerator.SIG_REQUIRED:
            throw new OCSPException("Your request was not signed!");
        case OCSPRespGenerator.UNAUTHORIZED:
            throw new OCSPException("The server could not authenticate you!");
        default:
            throw new OCSPException("Unknown OCSPResponse status code!");
        }

        /* return ocspresp */
        return resp;
    }

    /**
     * @param response .
     * @throws IOException .
     * @throws OCSPException .
     * @return BasicOCSPResp
     */
    public static org.bouncycastle.cert.ocsp.BasicOCSPResp
            parseBasicOCSPResp(byte[] response) throws IOException,
            OCSPException {

        /* generals */
        org.bouncycastle.cert.ocsp.BasicOCSPResp basicResp = null;

        try {

            /* check if response is available */
            org.bouncycastle.cert.ocsp.OCSPResp resp = parseOCSPResp(response);

            if (resp != null) {

                /* generals */
                basicResp = (org.bouncycastle.cert.ocsp.BasicOCSPResp)
                        resp.getResponseObject();
            }

            /* return basicresp */
            return basicResp;

        } catch (OCSPException e) {
            log.error("Error al parsear respuesta ocsp");
            throw e;

        } catch (Exception e) {
            throw new OCSPException("La respuesta obtenida no es valida. "
                    + e.getMessage(), e);
        }

    }

    /**
     * @param response .
     * @throws IOException .
     * @throws OCSPException .
     * @return .
     */
    @SuppressWarnings("unchecked")
    public HashMap processResponse(byte[] response)
        throws IOException, OCSPException {

        /* generals */
        org.bouncycastle.cert.ocsp.BasicOCSPResp basicResp =
                parseBasicOCSPResp(response);

        /* process the resp and return */
        return this.processResponse(basicResp);
    }

    /**
     * @param basicResp .
     * @throws IOException .
     * @throws OCSPException .
     * @return .
     */
    @SuppressWarnings("unchecked")
    public HashMap processResponse(BasicOCSPResp basicResp)
        throws IOException, OCSPException {

        /* hashmap to return */
        HashMap result = new HashMap();

        /* Get all the singleresponses */
        SingleResp[] responses = basicResp.getResponses();

        for (int i = 0; i != responses.length; i++) {

            if (responses[i].getCertStatus() == null) {
                result.put(responses[i].getCertID().getSerialNumber(), "");
            } else {
                result.put(responses[i].getCertID().getSerialNumber(),
                    responses[i].getCertStatus());
            }
        }

        return result;
    }

    /**
     * @param basicResp .
     * @throws IOException .
     * @throws OCSPException .
     * @return .
     */
    @SuppressWarnings("unchecked")
    public HashMap processResponse(org.bouncycastle.cert.ocsp.BasicOCSPResp
            basicResp) throws IOException, OCSPException {

        /* hashmap to return */
        HashMap result = new HashMap();

        /* Get all the singleresponses */
        org.bouncycastle.cert.ocsp.SingleResp[] responses =
                basicResp.getResponses();

        for (int i = 0; i != responses.length; i++) {

            if (responses[i].getCertStatus() == CertificateStatus.GOOD) {
                result.put(responses[i].getCertID().getSerialNumber(),
                        CertificateStatus.GOOD);
            } else {
                result.put(responses[i].getCertID().getSerialNumber(),
                        responses[i].getCertStatus());
            }
        }

        return result;
    }

}
