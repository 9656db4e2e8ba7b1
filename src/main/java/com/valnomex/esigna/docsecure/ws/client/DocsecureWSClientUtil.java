package com.valnomex.esigna.docsecure.ws.client;

import java.net.MalformedURLException;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.soap.SOAPBinding;

/**
 * Keeps one proxy shared across calls, so the session cookie is reused.
 */
public class DocsecureWSClientUtil {
	
	/**
	 * Variable usada para evitar crear un objeto en cada llamada al servicio web.
	 * Al compartir el mismo objeto se comparte la sesion (jsessionid)
	 */
	public static DocsecureWS gdoc = null;
	
	/**
	 * Parametro jsessionId
	 */
	public static String jsessionId = null;
	
	/**
	 * Indica si la conexion se ha realizado por jaxws
	 */
	public static Boolean isJaxws = null;
	
	/**
	 * Metodo usado para provocar la creacion de otro objeto y asi regenerar la sesion
	 */
	public static void putWSinstanceAsNull(){
		// Clearing all three fields makes the next getWSClient build a fresh proxy, which starts
		// without the old session.
		gdoc = null;
		jsessionId = null;
		isJaxws = null;
	}
	
	/**
	 * Metodo usado para obtener el cliente del webservice.
	 * Si el objeto gdoc existe, se devuelve ese mismo. Sino se crea uno nuevo con MTOM activado.
	 * 
	 * En ambos casos se configura la sesion, los timeouts y la url del servicio en la request.
	 * 
	 * @return un objeto de tipo DocsecureWS
	 */
	public static DocsecureWS getWSClient(String url) throws MalformedURLException{
		DocsecureWS result;
		
		// The bundled WSDL is parsed and MTOM enabled only on first use or after
		// putWSinstanceAsNull. Later calls reuse the cached proxy.
		if(gdoc==null){
			// The WSDL comes from a classpath resource, not from the endpoint url, so creating the
			// proxy needs no network fetch.
			DocsecureWSService service = new DocsecureWSService(DocsecureWSClientUtil.class.getResource("/docsecure.wsdl"), new QName("http://ws.docsecure.esigna.valnomex.com/", "DocsecureWSService"));
			result = service.getDocsecureWSPort();
			
			//enable MTOM
			BindingProvider bp = (BindingProvider)result;
			SOAPBinding binding = (SOAPBinding)bp.getBinding();
			binding.setMTOMEnabled(true);
			
			gdoc=result;
		}
		
		((BindingProvider)gdoc).getRequestContext().put("com.sun.xml.ws.transport.http.client.streaming.chunk.size", 8192);
        ((BindingProvider)gdoc).getRequestContext().put(BindingProvider.SESSION_MAINTAIN_PROPERTY, Boolean.TRUE);
        ((BindingProvider) gdoc).getRequestContext().put("com.sun.xml.internal.ws.request.timeout", 60000);
        ((BindingProvider)gdoc).getRequestContext().put("com.sun.xml.internal.ws.connect.timeout", 60000);
        ((BindingProvider) gdoc).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url);
        
		// The settings above are written again on every call, so the endpoint follows the latest
		// url. Both timeouts are 60000 ms (60 s), and the streaming chunk is 8192 bytes.
		return gdoc;
	}
	
}
