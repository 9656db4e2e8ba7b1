package com.valnomex.esigna.crypto.tsl.factory;

import com.valnomex.esigna.crypto.tsl.exception.TSLException;
import com.valnomex.esigna.crypto.tsl.jaxb.tsl.DigitalIdentityType;
import com.valnomex.esigna.crypto.tsl.jaxb.tsl.ObjectFactory;
import com.valnomex.esigna.crypto.tsl.jaxb.tsl.TSPServiceType;
import com.valnomex.esigna.crypto.tsl.jaxb.tsl.TSPType;
import com.valnomex.esigna.crypto.tsl.jaxb.tsl.TrustStatusListType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Fabrica para obtener mediante parsado JAXB un TSL a partir de un fichero XML.
 * 
 */
public class TrustServiceListFactory {

	/**
	 * Constructor estatico para obtener un TSL a partir de un fichero XML.
	 * 
	 * @param file
	 *            File con la TSL.
	 * @return TrustStatusListType resultante.
	 * @throws TSLException
	 */
	public static TrustStatusListType newInstance(File file) throws TSLException {
		Document document = null;
		try {
			// The null check throws inside the try. Callers therefore get a TSLException with
			// instantiateTslError, never a bare IllegalArgumentException.
			if (file == null) {
				throw new IllegalArgumentException();	
			}
			document = parseDocument(file);
			// The inner overload already throws TSLException, and the catch below wraps it again.
			// A parse failure therefore sits two causes deep.
			return newInstance(document,file);
		} catch (Exception e) {
			throw new TSLException(TSLException.instantiateTslError, e);
		}
	}

	/**
	 * Constructor estatico para obtener un TSL a partir de un XML.
	 * 
	 * @param bytesDocument
	 *            Bytes del XML con la TSL.
	 * @return TrustStatusListType resultante.
	 * @throws TSLException
	 */
	public static TrustStatusListType newInstance(byte[] bytesDocument) throws TSLException {
		Document document = null;
		try {
			if (bytesDocument == null) {
				throw new IllegalArgumentException();	
			}
			document = parseDocument(bytesDocument);
			return newInstance(document, null);
		} catch (Exception e) {
			throw new TSLException(TSLException.instantiateTslError, e);
		}
	}
	
	/**
	 * Constructor estatico para obtener un TSL a partir de un XML.
	 * 
	 * @param document
	 *            Documento con la TSL.
	 * @param file
	 *            File con la TSL.
	 * @return TrustStatusListType resultante.
	 * @throws TSLException
	 */
	public static TrustStatusListType newInstance(Document document, File file) throws TSLException {
		try {
			if (document == null) {
				throw new IllegalArgumentException();	
			}
			return parseTslDocument(document);
		} catch (Exception e) {
			throw new TSLException(TSLException.instantiateTslError, e);
		}
	}
	
	/**
	 * Constructor estatico para obtener un TSL a partir de un XML.
	 * 
	 * @param document
	 *            Documento con la TSL.
	 * @return TrustStatusListType resultante.
	 * @throws TSLException
	 */
	public static TrustStatusListType newInstance(Document document) throws TSLException{
		return newInstance(document, null);
	}

	
	/**
	 * Metodo para generar el JKS con los datos del TrustServiceList
	 * 
	 * @param trustStatusList
	 *            TSL de la que se obtienen los certificados
	 * @param file
	 *            Ruta del fichero jks a generar
	 * @param psw
	 *            Contrasena para el acceso al jks generado
	 * @throws TSLException
	 */
	public static void generateJKSFromTLS(TrustStatusListType trustStatusList, String file, String psw) throws TSLException {
		FileOutputStream fos = null;
		try {

			if ((trustStatusList == null) || (file == null) || (psw == null)) {
				throw new IllegalArgumentException();
			}

			KeyStore keyStore = KeyStore.getInstance("JKS");
			// load(null, null) starts an empty key store. Without it, setCertificateEntry fails
			// with KeyStoreException.
			keyStore.load(null, null);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");

			// A missing provider list, service list, service information or digital identity
			// element raises NullPointerException, which is reported as generateJksError.
			List<TSPType> tspl = trustStatusList.getTrustServiceProviderList().getTrustServiceProvider();

			for (TSPType tsp : tspl) {

				List<TSPServiceType> tspsl = tsp.getTSPServices().getTSPService();

				for (TSPServiceType tspst : tspsl) {
					List<DigitalIdentityType> list = tspst.getServiceInformation().getServiceDigitalIdentity()
							.getDigitalId();
					// Recorrido para obtener los certs y añadirlos al JKS
					for (DigitalIdentityType di : list) {
						// Digital identities without X509Certificate bytes are skipped. Only these
						// certificates become entries.
						if (di.getX509Certificate() != null) {
							byte[] x509Certificate = di.getX509Certificate();
							Certificate myCertificate = cf.generateCertificate(new ByteArrayInputStream(x509Certificate));
							// Each entry gets a random alias. A certificate listed twice is stored
							// twice, and aliases differ on every run.
							keyStore.setCertificateEntry(UUID.randomUUID().toString(), myCertificate);
						}
					}

				}
			}

			// The file is opened only after every certificate has parsed, so a bad certificate
			// leaves no file created. A list with no certificates still writes an empty key store.
			fos = new FileOutputStream(file);
			keyStore.store(fos, psw.toCharArray());

		} catch (Exception e) {
			throw new TSLException(TSLException.generateJksError, e);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				throw new TSLException(TSLException.generateJksError, e);
			}
		}

	}

	/**
	 * Obtencion de Documentos
	 * 
	 * @param file
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	private static Document parseDocument(File file) throws IOException, ParserConfigurationException, SAXException {
		DocumentBuilderFactory builderFactory = null;
		DocumentBuilder builder = null;
		Document document = null;

		builderFactory = DocumentBuilderFactory.newInstance();
		// Namespace awareness lets the JAXB unmarshaller match the namespaced TSL elements.
		builderFactory.setNamespaceAware(true);
		// Sin resolucion de entidades externas
		builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Entity references are also left unexpanded. Both parseDocument overloads keep the same
		// settings, so file and byte input parse alike.
		builderFactory.setExpandEntityReferences(false);
		builder = builderFactory.newDocumentBuilder();
		document = builder.parse(file);

		return document;
	}

	/**
	 * Obtencion de Documentos
	 * 
	 * @param bytesDocument
	 * @throws IOException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	private static Document parseDocument(byte[] bytesDocument) throws IOException, ParserConfigurationException, SAXException {
		DocumentBuilderFactory builderFactory = null;
		DocumentBuilder builder = null;
		Document document = null;

		builderFactory = DocumentBuilderFactory.newInstance();
		builderFactory.setNamespaceAware(true);
		// Sin resolucion de entidades externas
		builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builderFactory.setExpandEntityReferences(false);
		builder = builderFactory.newDocumentBuilder();
		document = builder.parse(new ByteArrayInputStream(bytesDocument));

		return document;
	}

	/**
	 * Obtencion de Documento
	 * 
	 * @throws JAXBException
	 */
	private static TrustStatusListType parseTslDocument(Document document) throws JAXBException {
		Unmarshaller umc = null;
		JAXBElement<TrustStatusListType> tsl = null;

		umc = getUnmarshaller();
		// The root must come back as a JAXBElement. Any other result fails this cast, and the
		// caller reports it as TSLException.
		tsl = (JAXBElement<TrustStatusListType>) umc.unmarshal(document);
		return tsl.getValue();
	}

	/**
	 * Obtiene el Unmarshaller
	 * 
	 * @return Unmarshaller
	 * @throws JAXBException
	 */
	private static Unmarshaller getUnmarshaller() throws JAXBException {
		JAXBContext jc = null;
		Unmarshaller unmarshaller = null;

		// A new context and unmarshaller are built on every call, so no unmarshaller is shared
		// between threads.
		jc = JAXBContext.newInstance(ObjectFactory.class);
		unmarshaller = jc.createUnmarshaller();
		return unmarshaller;
	}

}
