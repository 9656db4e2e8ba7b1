/*
 * Declares the remote operations of the PKI SOAP service as a java.rmi.Remote interface; every
 * operation takes strings, returns a string or an int, and may throw RemoteException.
 * TerminusFormatter reaches it through ServiciospkiSoapBindingStub and calls only getToken_hash.
 */
package com.valnomex.esigna.crypto.signature.Terminus.serviciospki;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Servicios PKI
 */
public interface ServiciosPKI extends Remote {
    public String getIssuerDN(String base64Message) throws RemoteException;
    public String getSubjectDN(String base64Message) throws RemoteException;
    public String getSerialNumber(String base64Message) throws RemoteException;
    public String getSurname(String base64Message) throws RemoteException;
    /**
     * comprueba_firma takes a message as its second argument, while comprueba_firma_hash takes a
     * hash there; both return a string.
     */
    public String comprueba_firma(String firma, String base64Message) throws RemoteException;
    public String comprueba_firma_hash(String firma, String base64hash) throws RemoteException;
    public String getNIF(String certificate) throws RemoteException;
    public String getCIF(String certificate) throws RemoteException;
    public String getEntidad(String certificate) throws RemoteException;
    public String getPolitica(String certificate) throws RemoteException;
    public String getEMAIL(String certificate) throws RemoteException;
    public String getNombre(String certificate) throws RemoteException;
    public String getEstado(String certificate) throws RemoteException;
    public int getEstadoInt(String certificate) throws RemoteException;
    public String getEstadoTest(String certificate) throws RemoteException;
    public int getEstadoTestInt(String certificate) throws RemoteException;
    public String getApellido1(String certificate) throws RemoteException;
    public String getApellido2(String certificate) throws RemoteException;
    public String getGivenname(String certificate) throws RemoteException;
    public String getToken(String certificate, String algorithm) throws RemoteException;
    /**
     * TerminusFormatter passes the hex SHA-1 of the signed content as the first argument and the
     * base64 PKCS#7 as the second, and writes the returned string into the FIRMA element.
     */
    public String getToken_hash(String certificate, String algorithm) throws RemoteException;
    public String getToken_IO(String certificate, String algorithm, String fichero) throws RemoteException;
    public String getToken_hash_IO(String certificate, String algorithm, String fichero) throws RemoteException;
    public String getTokenTimestamp(String certificate, String algorithm) throws RemoteException;
    public String getVerifyToken(String certificate, String timestamp) throws RemoteException;
    public String getVerifyToken_hash(String certificate, String timestamp) throws RemoteException;
    public int getEstadoToken(String certificate, String timestamp) throws RemoteException;
    public int getEstadoToken_hash(String certificate, String timestamp) throws RemoteException;
    

}
