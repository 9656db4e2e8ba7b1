/*
 * Declares the JAX-RPC service view that reports the default endpoint address and obtains
 * ServiciosPKI proxies for that address or for a given URL.
 */
package com.valnomex.esigna.crypto.signature.Terminus.serviciospki;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface ServiciosPKIService extends Service {
    public String getserviciospkiAddress();

    public ServiciosPKI getserviciospki() throws ServiceException;

    public ServiciosPKI getserviciospki(URL portAddress) throws ServiceException;
}
