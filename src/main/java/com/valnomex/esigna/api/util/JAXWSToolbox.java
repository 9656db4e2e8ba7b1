package com.valnomex.esigna.api.util;

import com.valnomex.esigna.api.ws.JAXWSHandlerResolver;
import com.valnomex.esigna.api.ws.UsernameTokenHandler;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.Service;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;

/**
 * Herramientas para trabajar con clientes basados en JAXWS.
 */

public class JAXWSToolbox {

	private static LogToolbox log = LogToolbox
			.createLogInstance(JAXWSToolbox.class.getName());

	/**
	 * 
	 * Configura autenticaci&oacute;n del servicio a trav&eacute;s de
	 * WS-Security, usando el protocolo UsernameToken.
	 * 
	 * @param service
	 *            servicio web protegido.
	 * @param username
	 *            usuario con el que se firmar&aacute; en el servicio web.
	 * @param password
	 *            password del usuario indicado.
	 */
	public static void configureUsernameTokenWSSecurity(Service service,
			String username, String password) {

		// Each call builds a new resolver holding only this handler and replaces any resolver
		// already on the service. Only ports created from the service afterwards get it.
		UsernameTokenHandler handler = new UsernameTokenHandler(username,
				password);

		JAXWSHandlerResolver handlerResolver = new JAXWSHandlerResolver();
		handlerResolver.addHandler(handler);

		service.setHandlerResolver(handlerResolver);
	}

	/**
	 * 
	 * Configura el modo chunked de comunicaciones para un cliente JAXWS Apache
	 * CXF. Solo debe llamarse si el servidor soporta este modo.
	 * 
	 * @param port
	 *            el objeto de tipo proxy (BindingProvider)que controla la
	 *            comunicaci&oacute;n con el servidor.
	 * @param chunked
	 *            si es true, opera en modo chunked, si es false, en modo
	 *            unchunked.
	 */
	public static void stablishChunkedMode(BindingProvider port,
			boolean chunked) {
		// Works only on CXF proxies whose conduit is an HTTPConduit. Any other proxy makes a call
		// throw; the error is logged and the chunking setting is left as it was.
		try {
			Client cliente = ClientProxy.getClient(port);

			HTTPConduit conduit = (HTTPConduit) cliente.getConduit();
			conduit.getClient().setAllowChunking(chunked);

		} catch (Exception e) {
			log.errorWithTrace("", e);
		}

	}
}
