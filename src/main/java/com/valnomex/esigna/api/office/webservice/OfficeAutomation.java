package com.valnomex.esigna.api.office.webservice;

import java.io.InputStream;
import java.net.URL;
import java.util.Base64;

import javax.activation.DataHandler;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

/**
 * Cliente SOAP del servicio de automatización de documentos ofimáticos
 * (OfficeService): rellena plantillas y convierte documentos a PDF. Los
 * documentos viajan en Base64.
 */
public class OfficeAutomation {
	public static final String NAMESPACE = "http://webservice.office.api.esigna.valnomex.com/";

	private URL endpoint;

	public OfficeAutomation(URL endpoint) {
		this.endpoint = endpoint;
	}

	/**
	 * Rellena las marcas de la plantilla con los datos del mapa.
	 * 
	 * @return documento resultante en Base64, o un texto que empieza por ERROR#
	 */
	public String ProcessDoc(byte[] plantilla, byte[] mapa) throws Exception {
		return call("ProcessDoc", plantilla, mapa);
	}

	/**
	 * Convierte el documento a PDF.
	 * 
	 * @return PDF en Base64
	 */
	public String GeneratePDF(byte[] documento) throws Exception {
		return call("GeneratePDF", documento);
	}

	/**
	 * Convierte el documento a PDF.
	 */
	public DataHandler GeneratePDFDh(DataHandler documento) throws Exception {
		byte[] datos;
		try (InputStream in = documento.getInputStream()) {
			datos = in.readAllBytes();
		}
		byte[] pdf = Base64.getMimeDecoder().decode(GeneratePDF(datos));
		return new DataHandler(new ByteArrayDataSource(pdf, "application/pdf"));
	}

	private String call(String operation, byte[]... args) throws Exception {
		SOAPMessage request = MessageFactory.newInstance().createMessage();
		SOAPElement op = request.getSOAPBody().addChildElement(operation, "off", NAMESPACE);
		for (int i = 0; i < args.length; i++)
			op.addChildElement("arg" + i).addTextNode(Base64.getEncoder().encodeToString(args[i]));
		request.saveChanges();

		SOAPConnection connection = SOAPConnectionFactory.newInstance().createConnection();
		try {
			SOAPMessage response = connection.call(request, endpoint);
			SOAPBody body = response.getSOAPBody();
			if (body.hasFault())
				throw new Exception(body.getFault().getFaultString());
			org.w3c.dom.Node result = body.getFirstChild();
			while (result.getNodeType() != org.w3c.dom.Node.ELEMENT_NODE)
				result = result.getNextSibling();
			return result.getTextContent();
		} finally {
			connection.close();
		}
	}
}
