/*
 * Each public method forwards its arguments and an expected XML return type to invoke, which
 * builds one SOAP call per request against the endpoint fixed at construction. Argument order
 * becomes parameter order, and the returned object is cast to String or, for the int operations,
 * to Integer and unboxed. The constructor sets the only shared state: the Axis service and the
 * cached endpoint. An AxisFault reaches the caller unchanged, and any other exception is wrapped
 * in a RemoteException naming the operation.
 */
package com.valnomex.esigna.crypto.signature.Terminus.serviciospki;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.encoding.XMLType;

/**
 * Axis client of the "serviciospki" SOAP service (namespace urn:serviciospki): every operation
 * is an RPC call with string arguments named arg0, arg1... at the endpoint given.
 */
public class ServiciospkiSoapBindingStub extends org.apache.axis.client.Stub implements ServiciosPKI {

    /**
     * Qualifies every operation name, so the server sees elements such as getNIF in the
     * urn:serviciospki namespace.
     */
    private static final String NAMESPACE = "urn:serviciospki";

    /**
     * With a null service, a default Axis Service is created so that _createCall still has a
     * service to work from.
     */
    public ServiciospkiSoapBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        super.service = service != null ? service : new org.apache.axis.client.Service();
        // Every operation reuses this endpoint, so it cannot change after construction.
        super.cachedEndpoint = endpointURL;
    }

    /**
     * Each argument is registered as an xsd:string IN parameter named by its position, so
     * comprueba_firma(firma, msg) sends arg0=firma and arg1=msg. returnType tells Axis how to
     * deserialize the reply, and the caller's cast must match it.
     */
    private Object invoke(String operation, QName returnType, String... args) throws RemoteException {
        try {
            // A new Call is built on each invocation, so parameters registered for one operation
            // are not added to the next.
            Call call = super._createCall();
            call.setTargetEndpointAddress(super.cachedEndpoint);
            call.setOperationName(new QName(NAMESPACE, operation));
            for (int i = 0; i < args.length; i++) {
                call.addParameter("arg" + i, XMLType.XSD_STRING, javax.xml.rpc.ParameterMode.IN);
            }
            call.setReturnType(returnType);
            // The array elements are sent positionally and must line up with the parameters added
            // above, one per argument.
            return call.invoke((Object[]) args);
        } catch (AxisFault e) {
            throw e;
        } catch (Exception e) {
            throw new RemoteException("Error en la llamada " + operation, e);
        }
    }

    public String getIssuerDN(String base64Message) throws RemoteException {
        return (String) invoke("getIssuerDN", XMLType.XSD_STRING, base64Message);
    }
    public String getSubjectDN(String base64Message) throws RemoteException {
        return (String) invoke("getSubjectDN", XMLType.XSD_STRING, base64Message);
    }
    public String getSerialNumber(String base64Message) throws RemoteException {
        return (String) invoke("getSerialNumber", XMLType.XSD_STRING, base64Message);
    }
    public String getSurname(String base64Message) throws RemoteException {
        return (String) invoke("getSurname", XMLType.XSD_STRING, base64Message);
    }
    /**
     * The signature goes first as arg0 and the message second as arg1, so swapping them changes
     * what the server receives.
     */
    public String comprueba_firma(String firma, String base64Message) throws RemoteException {
        return (String) invoke("comprueba_firma", XMLType.XSD_STRING, firma, base64Message);
    }
    public String comprueba_firma_hash(String firma, String base64hash) throws RemoteException {
        return (String) invoke("comprueba_firma_hash", XMLType.XSD_STRING, firma, base64hash);
    }
    public String getNIF(String certificate) throws RemoteException {
        return (String) invoke("getNIF", XMLType.XSD_STRING, certificate);
    }
    public String getCIF(String certificate) throws RemoteException {
        return (String) invoke("getCIF", XMLType.XSD_STRING, certificate);
    }
    public String getEntidad(String certificate) throws RemoteException {
        return (String) invoke("getEntidad", XMLType.XSD_STRING, certificate);
    }
    public String getPolitica(String certificate) throws RemoteException {
        return (String) invoke("getPolitica", XMLType.XSD_STRING, certificate);
    }
    public String getEMAIL(String certificate) throws RemoteException {
        return (String) invoke("getEMAIL", XMLType.XSD_STRING, certificate);
    }
    public String getNombre(String certificate) throws RemoteException {
        return (String) invoke("getNombre", XMLType.XSD_STRING, certificate);
    }
    public String getEstado(String certificate) throws RemoteException {
        return (String) invoke("getEstado", XMLType.XSD_STRING, certificate);
    }
    /**
     * XSD_INT makes Axis return an Integer. If the reply carries no value, the cast passes null
     * and intValue throws NullPointerException.
     */
    public int getEstadoInt(String certificate) throws RemoteException {
        return ((Integer) invoke("getEstadoInt", XMLType.XSD_INT, certificate)).intValue();
    }
    public String getEstadoTest(String certificate) throws RemoteException {
        return (String) invoke("getEstadoTest", XMLType.XSD_STRING, certificate);
    }
    public int getEstadoTestInt(String certificate) throws RemoteException {
        return ((Integer) invoke("getEstadoTestInt", XMLType.XSD_INT, certificate)).intValue();
    }
    public String getApellido1(String certificate) throws RemoteException {
        return (String) invoke("getApellido1", XMLType.XSD_STRING, certificate);
    }
    public String getApellido2(String certificate) throws RemoteException {
        return (String) invoke("getApellido2", XMLType.XSD_STRING, certificate);
    }
    public String getGivenname(String certificate) throws RemoteException {
        return (String) invoke("getGivenname", XMLType.XSD_STRING, certificate);
    }
    public String getToken(String certificate, String algorithm) throws RemoteException {
        return (String) invoke("getToken", XMLType.XSD_STRING, certificate, algorithm);
    }
    public String getToken_hash(String certificate, String algorithm) throws RemoteException {
        return (String) invoke("getToken_hash", XMLType.XSD_STRING, certificate, algorithm);
    }
    /**
     * Three arguments become arg0, arg1 and arg2 in the order certificate, algorithm, fichero.
     */
    public String getToken_IO(String certificate, String algorithm, String fichero) throws RemoteException {
        return (String) invoke("getToken_IO", XMLType.XSD_STRING, certificate, algorithm, fichero);
    }
    public String getToken_hash_IO(String certificate, String algorithm, String fichero) throws RemoteException {
        return (String) invoke("getToken_hash_IO", XMLType.XSD_STRING, certificate, algorithm, fichero);
    }
    public String getTokenTimestamp(String certificate, String algorithm) throws RemoteException {
        return (String) invoke("getTokenTimestamp", XMLType.XSD_STRING, certificate, algorithm);
    }
    public String getVerifyToken(String certificate, String timestamp) throws RemoteException {
        return (String) invoke("getVerifyToken", XMLType.XSD_STRING, certificate, timestamp);
    }
    public String getVerifyToken_hash(String certificate, String timestamp) throws RemoteException {
        return (String) invoke("getVerifyToken_hash", XMLType.XSD_STRING, certificate, timestamp);
    }
    /**
     * This follows the same Integer unboxing as getEstadoInt, here with the certificate and
     * timestamp sent as arg0 and arg1.
     */
    public int getEstadoToken(String certificate, String timestamp) throws RemoteException {
        return ((Integer) invoke("getEstadoToken", XMLType.XSD_INT, certificate, timestamp)).intValue();
    }
    public int getEstadoToken_hash(String certificate, String timestamp) throws RemoteException {
        return ((Integer) invoke("getEstadoToken_hash", XMLType.XSD_INT, certificate, timestamp)).intValue();
    }
}
