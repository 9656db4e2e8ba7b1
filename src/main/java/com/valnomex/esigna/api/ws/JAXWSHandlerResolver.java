package com.valnomex.esigna.api.ws;

import java.util.ArrayList;
import java.util.List;

import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.HandlerResolver;
import javax.xml.ws.handler.PortInfo;

/**
 * Resolver que entrega la misma cadena de manejadores a todos los puertos del
 * servicio.
 */
public class JAXWSHandlerResolver implements HandlerResolver {
	private List<Handler> handlerChain = new ArrayList<Handler>();

	public void addHandler(Handler handler) {
		handlerChain.add(handler);
	}

	@Override
	public List<Handler> getHandlerChain(PortInfo portInfo) {
		return new ArrayList<Handler>(handlerChain);
	}
}
