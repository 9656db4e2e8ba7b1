package com.valnomex.esigna.license.server;

import com.valnomex.esigna.crypto.messages.ErrorMessages;
import com.valnomex.esigna.licenseGen.services.LicenseGeneratorServicePortType;
import com.valnomex.esigna.licenseReq.services.GetParametersResponse;
import com.valnomex.esigna.licenseReq.services.GetWSDLVersionResponse;
import com.valnomex.esigna.licenseReq.services.LicenseRequestServicePortType;

import javax.jws.WebService;
import javax.xml.ws.BindingType;
import javax.xml.ws.Endpoint;
import javax.xml.ws.soap.SOAPBinding;

import org.apache.cxf.transport.http_jetty.JettyHTTPServerEngineFactory;

/**
 * Stand-in for the licence server (LicenseRequestService and LicenseGeneratorService), which cannot be had. It
 * publishes both SOAP 1.2 endpoints on localhost, at {@code <serverURL>/LicenseRequestService} and
 * {@code <serverURL>/LicenseGeneratorService} (WSDL at {@code ?wsdl}), under the service and port names the
 * client asks for. It always refuses: every licence or request operation answers an error code of
 * {@link ErrorMessages} (generation: 14, no pending request for that certificate; requests: 10, general error),
 * and no licence is ever made.
 */
public class LicenseServer {

	/** Answer of the generation operations: no pending request for that certificate. */
	public static final String NO_PENDING_REQUEST = "14";

	/** Answer of the request operations: general error. */
	public static final String GENERAL_ERROR = "10";

	private Endpoint requestEndpoint;
	private Endpoint generatorEndpoint;
	private int port;

	/** Starts both services on localhost:port under the context path; returns the server URL. */
	public String start(int port, String contextPath) {
		this.port = port;
		String serverURL = "http://localhost:" + port + contextPath;
		requestEndpoint = Endpoint.publish(serverURL + "/LicenseRequestService", new Request());
		generatorEndpoint = Endpoint.publish(serverURL + "/LicenseGeneratorService", new Generator());
		return serverURL;
	}

	/** Starts the stand-in where service.properties points the client: localhost:8084/axis2/services, or the given port. */
	public static void main(String[] args) {
		new LicenseServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8084, "/axis2/services");
	}

	public void stop() {
		requestEndpoint.stop();
		generatorEndpoint.stop();
		// Both endpoints run on the CXF Jetty engine of this port, and destroying it after they
		// stop frees the port; start must have run first, or the endpoints are null.
		JettyHTTPServerEngineFactory.destroyForPort(port);
	}

	@WebService(serviceName = "LicenseGeneratorService", portName = "LicenseGeneratorServiceHttpSoap12Endpoint",
			targetNamespace = "http://services.license.esigna.valnomex.com",
			endpointInterface = "com.valnomex.esigna.licenseGen.services.LicenseGeneratorServicePortType")
	@BindingType(SOAPBinding.SOAP12HTTP_BINDING)
	public static class Generator implements LicenseGeneratorServicePortType {

		public String generateRequestedLicenseByUserData(String iduser, String idproduct, String userData, Boolean sign) {
			return NO_PENDING_REQUEST;
		}

		public String generateRequestedLicenseByTicket(String iduser, String idproduct, String activationTicket) {
			return NO_PENDING_REQUEST;
		}

		public String generateRequestedSignedLicenseByTicket(String iduser, String idproduct, String activationTicket,
				String host, String dominio1, String dominio2, Boolean sign) {
			return NO_PENDING_REQUEST;
		}

		public String generateRequestedLicense(String iduser, String idproduct, String cerB64encoded) {
			return NO_PENDING_REQUEST;
		}

		public String generateRequestedSignedLicense(String iduser, String idproduct, String cerB64encoded, String host,
				String dominio1, String dominio2, Boolean sign) {
			return NO_PENDING_REQUEST;
		}

		public String generateRequestedLicenseByKey(String iduser, String idpass, String idproduct, String cerB64encoded,
				String host, String dominio1, String dominio2, Boolean sign) {
			return NO_PENDING_REQUEST;
		}
	}

	@WebService(serviceName = "LicenseRequestService", portName = "LicenseRequestServiceHttpSoap12Endpoint",
			targetNamespace = "http://services.license.esigna.valnomex.com",
			endpointInterface = "com.valnomex.esigna.licenseReq.services.LicenseRequestServicePortType")
	@BindingType(SOAPBinding.SOAP12HTTP_BINDING)
	public static class Request implements LicenseRequestServicePortType {

		public GetParametersResponse getParameters() {
			return new GetParametersResponse();
		}

		public GetWSDLVersionResponse getWSDLVersion() {
			// Likewise empty: no WSDL version is reported.
			return new GetWSDLVersionResponse();
		}

		public String getErrorDescription(String code) {
			// The only operation that reads its argument: the text comes from the ErrorMessages
			// table, whose codes 10 and 14 the other operations answer.
			return ErrorMessages.getMessage(code);
		}

		public String requestUserByNif(String iduser, String idpass, String idref, String nif, String params) {
			// Every request operation ignores its credentials and data and keeps no state, so a
			// later generation call never finds a pending request.
			return GENERAL_ERROR;
		}

		public String requestByServerOLD(String iduser, String idpass, String idref, String host, String dominio1,
				String dominio2, String params) {
			return GENERAL_ERROR;
		}

		public String requestLicense(String iduser, String idpass, String idref, String idtype, String params) {
			return GENERAL_ERROR;
		}

		public String requestACUserByNif(String iduser, String idpass, String idref, String nif, String acB64encoded,
				String params) {
			return GENERAL_ERROR;
		}

		public String requestByServer(String iduser, String idpass, String idref, String host, String dominio1,
				String dominio2, String params) {
			return GENERAL_ERROR;
		}

		public String requestACEntityByCer(String iduser, String idpass, String idref, String cerB64encoded, String params) {
			return GENERAL_ERROR;
		}

		public String requestEntityByCif(String iduser, String idpass, String idref, String cif, String params) {
			return GENERAL_ERROR;
		}

		public String requestEntityByCer(String iduser, String idpass, String idref, String cerB64encoded, String params) {
			return GENERAL_ERROR;
		}

		public String requestACEntityByCif(String iduser, String idpass, String idref, String cif, String acB64encoded,
				String params) {
			return GENERAL_ERROR;
		}

		public String requestUserByCer(String iduser, String idpass, String idref, String cerB64encoded, String params) {
			return GENERAL_ERROR;
		}

		public String requestCertificate(String iduser, String idpass, String idref, String cerB64encoded, String params) {
			return GENERAL_ERROR;
		}

		public String requestACUserByCer(String iduser, String idpass, String idref, String cerB64encoded, String params) {
			return GENERAL_ERROR;
		}
	}
}
