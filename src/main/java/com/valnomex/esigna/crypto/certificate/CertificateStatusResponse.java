package com.valnomex.esigna.crypto.certificate;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bouncycastle.cert.ocsp.OCSPResp;

/**
 * The Class CertificateStatusResponse. Clase de utilidad para unificar las respuestas de las comprobaciones en los repositorios de informacion de acuerdo a los parametros configurados.
 */
public class CertificateStatusResponse implements Serializable {

    /** The status table. */
    private Object[][] statusTable;

    /** The column count. */
    private int columnCount = 6;

    /** The position. */
    private int position = 0;

    /** POSICION 0 **/
    public static final int CERTIFICATE_INFO = 0;

    /** POSICION 1 **/
    public static final int METHOD_INFO = 1;

    /** POSICION 2 **/
    public static final int STATUS_INFO = 2;

    /** POSICION 3 CRL */
    public static final int CRL_INFO = 3;

    /** POSICION 4 OCSP */
    public static final int OCSP_INFO = 4;

    /** POSICION 5 REVOCATION DATE INFO */
    public static final int REVOCATION_DATE_INFO = 5;

    /** The responder status. */
    private CertificateStatusResponse responderStatus;

    /** The logger. */
    private static final LogToolbox logger = LogToolbox.createLogInstance(CertificateStatusResponse.class.getName());

    /**
     * Instantiates a new certificate status response.
     * 
     * @param size the size
     */
    public CertificateStatusResponse(int size) {
        // size fixes the row count, because the table never grows. Rows not yet added hold only
        // null cells, and the lookups skip them.
        statusTable = new Object[size][columnCount];
    }

    /**
     * Add certificate status to the rows.
     * 
     * @param certificate the certificate
     * @param method the revocation method CRL or OCSP
     * @param status the revocation status
     * @param crl the X509CRL
     * @param ocsp the OCSPResp
     * @throws Exception the exception
     */
    public int addCertificateStatus(X509Certificate certificate, String method, Integer status, X509CRL crl, OCSPResp ocsp, Date revocationDate) throws Exception {
        // Rows are filled in call order, and the returned value is the index of the row just
        // written. Calling this more than size times throws ArrayIndexOutOfBoundsException.
        int previousPos = position;
        Object[] row = new Object[columnCount];
        row[CERTIFICATE_INFO] = certificate;
        row[METHOD_INFO] = method;
        row[STATUS_INFO] = status;
        row[CRL_INFO] = crl;
        row[OCSP_INFO] = ocsp;
        row[REVOCATION_DATE_INFO] = revocationDate;
        statusTable[position] = row;
        position++;
        return previousPos;
    }

    /**
     * Obtiene el estado de revocacion del certificado enviado.
     * 
     * @param certificate the certificate
     * @return Integer the revocation status
     * @throws Exception
     */
    public Integer getRevocationStatus(X509Certificate certificate) throws Exception {
        Integer result = null;
        // The scan does not stop at a match, so when a certificate was added more than once the
        // last matching row wins. Certificate equality compares encoded forms.
        for (int j = 0; j < statusTable.length; j++) {
            if (statusTable[j] != null && statusTable[j][CERTIFICATE_INFO] != null && statusTable[j][CERTIFICATE_INFO].equals(certificate)) {
                result = (Integer) statusTable[j][STATUS_INFO];
            }
        }
        return result;
    }

    /**
     * Obtiene el estado del metodo de revocacion para el certificado enviado.
     * 
     * @param certificate
     * @return String CRL or OCSP
     * @throws Exception
     */
    public String getRevocationMethod(X509Certificate certificate) throws Exception {
        String result = null;
        for (int j = 0; j < statusTable.length; j++) {
            if (statusTable[j] != null && statusTable[j][CERTIFICATE_INFO] != null && statusTable[j][CERTIFICATE_INFO].equals(certificate)) {
                result = (String) statusTable[j][METHOD_INFO];
            }
        }
        return result;
    }

    /**
     * Obtiene el objeto CRL para el certificado enviado.
     * 
     * @param certificate
     * @return X509CRL
     * @throws Exception
     */
    public X509CRL getRevocationCRLObject(X509Certificate certificate) throws Exception {
        X509CRL result = null;
        for (int j = 0; j < statusTable.length; j++) {
            if (statusTable[j] != null && statusTable[j][CERTIFICATE_INFO] != null && statusTable[j][CERTIFICATE_INFO].equals(certificate)) {
                result = (X509CRL) statusTable[j][CRL_INFO];
            }
        }
        return result;
    }

    /**
     * Obtiene el objeto OCSP para el certificado enviado.
     * 
     * @param certificate
     * @return OCSPResp
     * @throws Exception
     */
    public OCSPResp getRevocationOcspObject(X509Certificate certificate) throws Exception {
        OCSPResp result = null;
        for (int j = 0; j < statusTable.length; j++) {
            if (statusTable[j] != null && statusTable[j][CERTIFICATE_INFO] != null && statusTable[j][CERTIFICATE_INFO].equals(certificate)) {
                result = (OCSPResp) statusTable[j][OCSP_INFO];
            }
        }
        return result;
    }

    /**
     * Devuelve la lista de certificados contenida en la estructura.
     * 
     * @return
     * @throws Exception
     */
    public Collection certificateChainAsList() throws Exception {
        ArrayList list = new ArrayList();
        for (int j = 0; j < statusTable.length; j++) {
            if (statusTable[j] != null && statusTable[j][CERTIFICATE_INFO] != null)
                list.add((X509Certificate) statusTable[j][CERTIFICATE_INFO]);
        }
        return list;
    }

    /**
     * Devuelve la lista (OCSP y CRL) contenida en la estructura
     * 
     * @return
     * @throws Exception
     */
    public Collection revocationValuesAsList() throws Exception {
        // Each row adds at most one value. A row holding both a CRL and an OCSP response only
        // contributes the CRL.
        ArrayList list = new ArrayList();
        for (int j = 0; j < statusTable.length; j++) {
            if (statusTable[j] != null && statusTable[j][CRL_INFO] != null)
                list.add((X509CRL) statusTable[j][CRL_INFO]);
            else if (statusTable[j] != null && statusTable[j][OCSP_INFO] != null)
                list.add((OCSPResp) statusTable[j][OCSP_INFO]);
        }
        return list;
    }

    /**
     * Devuelve el status final de los certificados que conforman la cadena de certificacion..
     * 
     * @return el primer status distinto de 0, o 7 si la tabla esta vacia
     * @throws Exception
     */
    public int getRevocationResultFinal() throws Exception {
        // 7 is returned only when no row has been added. Otherwise the first nonzero status wins,
        // and if every row is 0 the result is 0. For example, statuses 0, 0, 5 give 5, and 0, 0
        // give 0.
        int result = 7;
        for (int j = 0; j < statusTable.length; j++) {
            if (statusTable[j][STATUS_INFO] == null)
                continue;
            result = (Integer) statusTable[j][STATUS_INFO];
            if (result == 0)
                continue;
            break;
        }
        return result;
    }

    /**
     * Obtiene el por cual se verifico al signer certificate
     * 
     * @return
     * @throws Exception
     */
    public String getSignerCertificateRevMethod() throws Exception {
        // Row 0 is taken as the signer certificate. With an empty table the result is "CRL", and
        // with rows present it may be null if none was stored.
        String result = "CRL";
        if (statusTable.length > 0)
            result = (String) statusTable[0][METHOD_INFO];
        return result;
    }

    /**
     * Obtiene la fecha de revocacion de un certificado revocado, retorna la ultima fecha si encuentra mas de un certificado con estatus revocado turno.
     * 
     * @return
     * @throws Exception
     */
    public Date getFirstRevocationDate() throws Exception {
        Date result = null;
        for (int j = 0; j < statusTable.length; j++) {
            int status;
            // Only rows with status 5 or 15 and a non-null date are taken into account.
            if (statusTable[j][STATUS_INFO] != null && ((status = (Integer) statusTable[j][STATUS_INFO]) == CheckCertificate.REVOCADOACTUAL || status == CheckCertificate.REVOCADOENFECHAFIRMA)) {
                if (statusTable[j][REVOCATION_DATE_INFO] != null)
                    result = (Date) statusTable[j][REVOCATION_DATE_INFO];
            }
        }
        return result;
    }

    /**
     * Obtiene la fecha de revocacion para el certificado enviado.
     * 
     * @return
     * @throws Exception
     */
    public Date getRevocationDate(X509Certificate cert) throws Exception {
        Date result = null;
        for (int j = 0; j < statusTable.length; j++) {
            // A later matching row with a null date does not clear a date found earlier.
            if (statusTable[j][CERTIFICATE_INFO] != null && statusTable[j][CERTIFICATE_INFO].equals(cert))
                if (statusTable[j][REVOCATION_DATE_INFO] != null)
                    result = (Date) statusTable[j][REVOCATION_DATE_INFO];
        }
        return result;
    }

    /**
     * Obtiene el objeto serializado.
     * 
     * @return
     * @throws Exception the exception
     */
    public String getSerializedObject() throws Exception {
        String result = null;
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try {

            // Certificates, CRLs and OCSP responses are stored as Base64 of their encodings. The
            // serialized array then holds only String, Integer, Date and null, which are the
            // classes setSerializedObject accepts.
            Object[][] aux = new Object[statusTable.length][columnCount];
            for (int j = 0; j < aux.length; j++) {
                for (int k = 0; k < columnCount; k++) {
                    if (k == 0) {
                        if (statusTable[j][k] != null)
                            aux[j][k] = Conversions.bytesToBase64(((X509Certificate) statusTable[j][k]).getEncoded());
                    }
                    else if (k == 3) {
                        if (statusTable[j][k] != null)
                            aux[j][k] = Conversions.bytesToBase64(((X509CRL) statusTable[j][k]).getEncoded());
                    }
                    else if (k == 4) {
                        if (statusTable[j][k] != null)
                            aux[j][k] = Conversions.bytesToBase64(((OCSPResp) statusTable[j][k]).getEncoded());
                    }
                    else
                        aux[j][k] = statusTable[j][k];
                }
            }
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(aux);
            result = Conversions.bytesToBase64(baos.toByteArray());
        } catch (Exception e) {
            throw new Exception("", e);
        } finally {
            baos = null;
            oos = null;
        }
        return result;
    }

    /**
     * Carga el objeto serializado
     * 
     * @param serializedObject, String with B64 object.
     * @throws ESignFormatterException the formatter exception
     */
    public void setSerializedObject(String serializedObject) throws ESignFormatterException {
        ObjectInputStream ois = null;
        try {
            Object[][] aux = null;
            // Only the classes accepted by isStatusTableClass can be resolved. Any other class,
            // and every proxy, fails with InvalidClassException before an instance of it is built.
            ois = new ObjectInputStream(new ByteArrayInputStream(Conversions.base64ToBytes(serializedObject))) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isStatusTableClass(desc.getName()))
                        throw new InvalidClassException(desc.getName(), "Clase no permitida en la respuesta serializada");
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("Proxy", "Clase no permitida en la respuesta serializada");
                }
            };
            if ((aux = (Object[][]) ois.readObject()) == null)
                throw new Exception("[setSerializedObject] Error serializando objeto");
            else {
                // Each row is rebuilt with columnCount columns. A stored row shorter than that
                // throws, and this is reported as ESignFormatterException.
                statusTable = new Object[aux.length][columnCount];
                for (int j = 0; j < aux.length; j++) {
                    for (int k = 0; k < columnCount; k++) {
                        if (k == 0) {
                            if (aux[j][k] != null)
                                statusTable[j][k] = CryptoUtils.getX509CertificateFromB64((String) aux[j][k]);
                        }
                        else if (k == 3) {
                            if (aux[j][k] != null)
                                statusTable[j][k] = CryptoUtils.getX509CRLFromB64((String) aux[j][k]);
                        }
                        else if (k == 4) {
                            if (aux[j][k] != null)
                                statusTable[j][k] = CryptoUtils.getOCSPFromB64((String) aux[j][k]);
                        }
                        else
                            statusTable[j][k] = aux[j][k];
                    }
                }
                // After loading, position equals the row count, so the table is full and a further
                // addCertificateStatus throws.
                position = statusTable.length;
            }
        } catch (Exception e) {
            throw new ESignFormatterException("Error al construir la respuesta con los parametros de firma", e);
        } finally {
            ois = null;
        }
    }

    /**
     * Indica si la clase puede formar parte de la tabla de estados serializada.
     * 
     * @param name nombre de la clase
     * @return true si la clase es admitida
     */
    private static boolean isStatusTableClass(String name) {
        // Number is needed because the serialized form of Integer also carries a descriptor for
        // its superclass Number. Date covers the revocation date column and String covers the
        // method and Base64 columns.
        return name.equals(Object[][].class.getName()) || name.equals(Object[].class.getName()) || name.equals(String.class.getName())
                || name.equals(Integer.class.getName()) || name.equals(Number.class.getName()) || name.equals(Date.class.getName());
    }

    /**
     * Obtiene la informacion de estatus de seguridad.
     * 
     * @return the cert status
     */
    public Object[][] getCertStatus() {
        return statusTable;
    }

    /**
     * Copy.
     * 
     * @param certStatusResponse the cert status response
     */
    public void copy(CertificateStatusResponse certStatusResponse) {
        if (certStatusResponse != null) {
            // The other instance's array is shared, not copied, so later adds through either
            // object write into the same table.
            this.statusTable = certStatusResponse.getCertStatus();
            if (this.statusTable != null)
                this.position = certStatusResponse.getPosition();
        }
    }

    /**
     * Gets the position.
     * 
     * @return the position
     */
    public int getPosition() {
        return position;
    }

    /**
     * Obtiene el primer certificado.
     * 
     * @return
     */
    public X509Certificate getFirstCertificate() {
        X509Certificate firstCert = null;
        try {
            // With an empty table the exception is logged and null is returned.
            firstCert = (X509Certificate) statusTable[0][CERTIFICATE_INFO];
        } catch (Exception e) {
            logger.errorWithTrace("Error recuperando primer certificado", e);
        }
        return firstCert;
    }

    /**
     * Equals.
     * 
     * @param certStatusResponse the cert status response
     */
    @Override
    public boolean equals(Object certStatusResponse) {
        boolean result = certStatusResponse instanceof CertificateStatusResponse;

        Object[][] statusTableAux = null;

        if (certStatusResponse instanceof CertificateStatusResponse) {
            if ((statusTableAux = ((CertificateStatusResponse) certStatusResponse).getCertStatus()) != null) {
                if (statusTableAux.length == this.statusTable.length) {
                    for (int j = 0; j < statusTableAux.length; j++) {
                        for (int k = 0; k < this.columnCount; k++) {
                            // Two null cells count as equal, and a null against a non-null cell
                            // counts as different.
                            if (statusTableAux[j][k] != null || this.statusTable[j][k] != null) {
                                if (statusTableAux[j][k] == null || this.statusTable[j][k] == null || !statusTableAux[j][k].equals(this.statusTable[j][k])) {
                                    result = false;
                                }
                            }
                        }
                    }
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Sets the responder certificate status response.
     * 
     * @param responderStatus the new responder certificate status response
     */
    public void setResponderCertificateStatusResponse(CertificateStatusResponse responderStatus) {
        this.responderStatus = responderStatus;
    }

    /**
     * Gets the responder certificate status response.
     * 
     * @return the responder certificate status response
     */
    public CertificateStatusResponse getResponderCertificateStatusResponse() {
        return responderStatus;
    }

    /**
     * Genera el map con informacion de revocacion que contiene.
     * 
     * @return
     */
    public Map buildRevocationInfoMap() {
        Map resultMap = null;
        try {
            resultMap = new HashMap();
            String hash;
            for (int j = 0; j < statusTable.length; j++) {
                if (statusTable[j] != null && statusTable[j][CRL_INFO] != null) {
                    X509CRL crl = (X509CRL) statusTable[j][CRL_INFO];
                    // The time plus random UUID key only keeps entries unique, so the same CRL or
                    // OCSP object from several rows is not overwritten.
                    hash = String.valueOf(Calendar.getInstance().getTimeInMillis()) + UUID.randomUUID();
                    resultMap.put(hash, crl);
                }
                else if (statusTable[j] != null && statusTable[j][OCSP_INFO] != null) {
                    OCSPResp ocsp = (OCSPResp) statusTable[j][OCSP_INFO];
                    hash = String.valueOf(Calendar.getInstance().getTimeInMillis()) + UUID.randomUUID();
                    resultMap.put(hash, ocsp);
                }
            }
            // Revocation values of the responder chain are merged recursively, down to a responder
            // with no responder of its own.
            if (responderStatus != null)
                resultMap.putAll(responderStatus.buildRevocationInfoMap());

        } catch (Exception e) {
            // The map is created before the loop, so on failure the entries gathered so far are
            // returned rather than null.
            logger.errorWithTrace("Error al generar map con informacion de revocacion", e);
        }
        return resultMap;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return Arrays.deepHashCode(statusTable);
    }
}
