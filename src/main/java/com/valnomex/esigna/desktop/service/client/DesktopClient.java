/*
 * Client for the remote update web service. On first use it builds the JAX-WS service from the
 * endpoint URL and then reuses it for later calls. checkUpdateModules turns a Modules descriptor
 * into XML bytes with ModuleDescriptorUtil, sends them, and parses the reply back into Modules.
 * checkUpdateApplication passes five strings and returns the installer path the server answers
 * with. main runs an application check against a local server.
 */
package com.valnomex.esigna.desktop.service.client;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.SystemToolbox;
import com.valnomex.esigna.desktop.application.manager.modules.util.ModuleDescriptorUtil;
import com.valnomex.esigna.desktop.service.modules.Modules;

import java.io.ByteArrayInputStream;
import java.net.URL;

/**
 * Cliente del servicio remoto de actualizacion automatica.<br/>
 * 
 */
public class DesktopClient {

	/**
	 * The caller gives this as the WSDL location itself, as main does by appending
	 * DESKTOP_SERVICE_WSDL to the base address.
	 */
	private URL endpoint = null;
	/**
	 * Stays null until the first remote call, then both methods share it; if initialize fails it
	 * stays null, so the next call tries again.
	 */
	private DesktopServiceService service = null;
	
	public static final String DESKTOP_SERVICE = "/DesktopService";
	/**
	 * With a base address B, callers build B + "/DesktopService?wsdl" from this.
	 */
	public static final String DESKTOP_SERVICE_WSDL = DESKTOP_SERVICE + "?wsdl";
	
	private static final LogToolbox log = LogToolbox.createLogInstance(DesktopClient.class.getName());

	public DesktopClient(URL endpointBase) {
		this.endpoint = endpointBase;
	}

	/**
	 * Comprobacion de actualizacion de modulos Esigna remotos.<br/>
	 * 
	 * @param modulesIn
	 *            Modules con modulos para el que hay que comprobar actualizacion.<br/>
	 * @return Modules con modulos actualizados. A null si no hay informacion
	 *         de modulos.<br/>
	 * @throws java.lang.Exception
	 */
	public Modules checkUpdateModules(Modules modulesIn) throws java.lang.Exception {
		Modules modulesOut = null;
		try {
			if (service == null) {
				initialize();
			}
			// A null input makes no remote call and returns null.
			if (modulesIn != null) {
				// Marshall
				byte[] bytesIn = ModuleDescriptorUtil.marshallModulesDescriptor(modulesIn);
				// Llamada a servicio
				byte[] bytesOut = service.getDesktopServicePort().checkUpdateModules(bytesIn);
				// A null reply from the server also yields a null result.
				if (bytesOut != null) {
					// UnMarshall
					modulesOut = ModuleDescriptorUtil.unMarshallModulesDescriptor(new ByteArrayInputStream(bytesOut));
				}
			}
		} catch (java.lang.Exception e) {
			log.errorWithTrace("Error comprobando actualizacion de modulos", e);
			// The error is logged and rethrown, so callers see the failure; an initialize failure
			// is logged here and again inside initialize.
			throw e;
		}
		return modulesOut;
	}

	public String checkUpdateApplication(String appId, String versionActual, String osName, String osDist, String osVersion) {
		String urlInstalador = null;
		try {
			if (service == null) {
				initialize();
			}
			
			// Any exception, a null endpoint included, is only logged, so a null result means
			// either no installer or a failed call.
			urlInstalador = service.getDesktopServicePort().checkUpdateApplication(appId, versionActual, osName, osDist, osVersion);
			
		} catch (java.lang.Exception e) {
			log.errorWithTrace("", e);
		}
		return urlInstalador;
	}

	private void initialize() throws java.lang.Exception {
		try {
			if (this.endpoint == null) {
				throw new java.lang.Exception("Error endpoint nulo !!!");
			} 
			// The endpoint is used as the WSDL location, so it must already carry the "?wsdl"
			// query.
			URL wsdlLocation = new URL(this.endpoint.toString());
			service = new DesktopServiceService(wsdlLocation);
		} catch (java.lang.Exception e) {
			log.errorWithTrace("Error inicializar cliente DesktopClient", e);
			throw e;
		}
	}

	public static void main(String[] args) {
		try {
			String endpoint = "http://localhost:8080/DesktopService";
			DesktopClient client = new DesktopClient(new URL(endpoint + DesktopClient.DESKTOP_SERVICE_WSDL));
			// test
			Modules modulesOut = null;
			String urlInstalador = null;
			
			try {

				String appId = "6666-6666-6666-6666";
				String versionActual = "1.0.0";
				String osName = "windows";
				String osDist = null;
				String osVersion = System.getProperty("os.version");
				// osName is "unix" on Linux and "windows" everywhere else; osDist is sent as null.
				if (SystemToolbox.isLinux()) {
					osName = "unix";
				}

				urlInstalador = client.checkUpdateApplication(appId, versionActual, osName, osDist, osVersion);
				if (urlInstalador != null && !urlInstalador.isEmpty()) {
					// habria que abrir un servicio para hacer download de instalador
					URL urlServicioInstalador = new URL(endpoint + "/" + urlInstalador);
					urlServicioInstalador.openConnection();
				}
				
			} catch (java.lang.Exception ec) {
				log.errorWithTrace("Error en la llamada", ec);
			}
		} catch (java.lang.Exception e) {
			log.errorWithTrace("Error durante el test !!!", e);
		}
	}

}
