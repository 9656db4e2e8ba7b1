/*
 * Supplies ServiciosPKI proxies on top of the Axis client Service. Each lookup builds a new
 * ServiciospkiSoapBindingStub for the currently stored endpoint address and tags it with the
 * stored WSDD port name. The address and port name are mutable fields, so their setters affect
 * only proxies created afterwards. setEndpointAddress accepts only the serviciospki port name.
 */
package com.valnomex.esigna.crypto.signature.Terminus.serviciospki;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;

public class ServiciosPKIServiceLocator extends Service implements ServiciosPKIService {

    public ServiciosPKIServiceLocator() {
    }


    public ServiciosPKIServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public ServiciosPKIServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for serviciospki
    private String serviciospki_address = "http://webserv.pki.gva.es:8080/axis/services/serviciospki";

    public String getserviciospkiAddress() {
        return serviciospki_address;
    }

    // The WSDD service name defaults to the port name.
    private String serviciospkiWSDDServiceName = "serviciospki";

    public String getserviciospkiWSDDServiceName() {
        return serviciospkiWSDDServiceName;
    }

    public void setserviciospkiWSDDServiceName(String name) {
        serviciospkiWSDDServiceName = name;
    }

    public ServiciosPKI getserviciospki() throws ServiceException {
       URL endpoint;
        try {
            // A malformed stored address surfaces as ServiceException.
            endpoint = new URL(serviciospki_address);
        } catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getserviciospki(endpoint);
    }

    /**
     * Returns null instead of throwing when the stub constructor fails with AxisFault, so callers
     * must check for null.
     */
    public ServiciosPKI getserviciospki(URL portAddress) throws ServiceException {
        ServiciosPKI stub=null;
        try {
            stub = new ServiciospkiSoapBindingStub(portAddress, this);
            ((ServiciospkiSoapBindingStub)stub).setPortName(getserviciospkiWSDDServiceName());
        }
        catch (AxisFault e) {
        }
        return stub;
    }

    public void setserviciospkiEndpointAddress(String address) {
        serviciospki_address = address;
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // Accepts ServiciosPKI or any subinterface of it; any other interface falls through to
            // the ServiceException below.
            if (ServiciosPKI.class.isAssignableFrom(serviceEndpointInterface)) {
                ServiciospkiSoapBindingStub _stub = new ServiciospkiSoapBindingStub(new URL(serviciospki_address), this);
                _stub.setPortName(getserviciospkiWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            // Failures while building the stub, such as a malformed address, are rethrown as
            // ServiceException.
            throw new ServiceException(t);
        }
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // Only the local part is compared. The known port goes through getserviciospki, which can
        // return null, while any other name gets a stub by interface that then carries the given
        // QName as its port name.
        if ("serviciospki".equals(inputPortName)) {
            return getserviciospki();
        }
        else  {
            Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public QName getServiceName() {
        return new QName("urn:serviciospki", "ServiciosPKIService");
    }

    /**
     * Filled on the first getPorts call with the single port of this service.
     */
    private HashSet ports = null;

    public Iterator getPorts() {
        if (ports == null) {
            ports = new HashSet();
            ports.add(new QName("urn:serviciospki", "serviciospki"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(String portName, String address) throws ServiceException {

// Names other than serviciospki, compared case-sensitively, are rejected and leave the address
// unchanged.
if ("serviciospki".equals(portName)) {
            setserviciospkiEndpointAddress(address);
        }
        else
{ // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(QName portName, String address) throws ServiceException {
        // The namespace of the QName is ignored, and a null portName throws NullPointerException
        // here.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}
