package com.valnomex.esigna.crypto.tsl.manager;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.crypto.signature.EVerifyFormatterFactory;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.tsl.config.TSLValnomexConfig;
import com.valnomex.esigna.crypto.tsl.config.TSLResource;
import com.valnomex.esigna.crypto.tsl.config.factory.TSLValnomexConfigFactory;
import com.valnomex.esigna.crypto.tsl.exception.TSLException;
import com.valnomex.esigna.crypto.tsl.factory.TrustServiceListFactory;
import com.valnomex.esigna.crypto.tsl.jaxb.tsl.DigitalIdentityType;
import com.valnomex.esigna.crypto.tsl.jaxb.tsl.TSPServiceType;
import com.valnomex.esigna.crypto.tsl.jaxb.tsl.TSPType;
import com.valnomex.esigna.crypto.tsl.jaxb.tsl.TrustStatusListType;
import com.valnomex.esigna.crypto.tsl.status.TSLGenerationResult;
import com.valnomex.esigna.crypto.tsl.utils.TSLValnomexConfigUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Clase controladora del proceso de generación de los TSL
 */
public class TSLManager {
	
	/**
	 * Configuración de la TSL en Valnomex
	 */
	private TSLValnomexConfig tslConfig;
	
	/**
	 * LogToolbox encargado de gestionar el log
	 */
	private LogToolbox log = LogToolbox.createLogInstance();
	
	/**
	 * Ruta al JKS destino en donde se añadirán todos los certificados de las autoridades de certificación
	 */
	private String destinationJksPath = null;
	
	/**
	 * Nombre del fichero .properties con la configuración relativa a la TSL de valnomex
	 */
	private static String TSLCONFIGPROPERTIES = "tslconfig";
	
	/**
	 * Nombre del fichero .properties de confianza y de su propiedad con la carpeta del JKS de la TSL
	 */
	private static String TRUSTCONFIGPROPERTIES = "trust-config";
	private static String JKS_TSL_PATH = "jkstslpath";
	
	/**
	 * Nombre del fichero JKS en donde se incluiran todos lo certificados de las autoridades de certificación
	 */
	private static String JKS_FILE_NAME = "tsl-certs.jks";
	
	/**
	 * Nombre de la propiedad en donde se indica si se va a utilizar el JKS base
	 */
	private static String JKS_BASE_USE = "jksbaseuse";
	
	/**
	 * Nombre de la propiedad en donde se indica donde está el JKS base
	 */
	private static String JKS_BASE_USE_PATH = "jksbaseusepath";
	
	/**
	 * Nombre de la propiedad en donde se indica la clave del KeyStore base
	 */
	private static String JKS_BASE_USE_PASS = "jksbaseusepass";
	
	/**
	 * Ruta al JKS base que se va a cargar en el JKS destino. En este caso serán todos los certificados que se incluyan aquí.
	 */
	private String baseJksPath = null;
	
	/**
	 * Clave del Keystore base
	 */
	private String baseJksPass = null;
	
	/**
	 * True si se va a utilizar un JKS base como confianza
	 */
	private boolean useJksBase = false;
	
	/**
	 * Clave con la que se guardará el JKS
	 */
	private String JKS_PASS = "123456";
	
	/**
	 * Listado de objecto TrustStatusListType creados a partir de las URLs configuradas
	 */
	private List<TrustStatusListType> tsls;
	
	/**
	 * Constructor del gestor de las TLS
	 * Construye el gestor de la configuración de la TSL en Valnomex a partir de la ruta al fichero XML
	 * Indica donde está el archivo JKS destino de salida por defecto
	 * Chequea el JKS
	 * 
	 * @param tslValnomexConfigPath	ruta al fichero XML de configuración de la TSL en Valnomex
	 * @param destJksPath	ruta donde está el JKS destino por defecto
	 * @throws TSLException
	 * @see		checkJksBase
	 */
	public TSLManager(String tslValnomexConfigPath, String destJksPath) throws TSLException {
		this.tslConfig = TSLValnomexConfigFactory.newInstance(tslValnomexConfigPath);
		this.destinationJksPath = destJksPath;
		this.tsls = new ArrayList<TrustStatusListType>();
		checkJksBase();
	}
	
	/**
	 * Constructor del gestor de las TLS
	 * Construye el gestor de la configuración de la TSL en Valnomex a partir de un InputStream
	 * El JKS destino se escribe en la carpeta de la propiedad jkstslpath de trust-config
	 * Chequea el JKS
	 * 
	 * @param tslValnomexConfig
	 * @throws TSLException
	 * @see checkJksBase
	 */
	public TSLManager(InputStream tslValnomexConfig) throws TSLException {
		this.tslConfig = TSLValnomexConfigFactory.newInstance(tslValnomexConfig);
		this.destinationJksPath = PropertiesManager.getProperty(TRUSTCONFIGPROPERTIES, JKS_TSL_PATH);
		this.tsls = new ArrayList<TrustStatusListType>();
		checkJksBase();
	}
	
	/**
	 * Genera los TSLs a partir de las URLs configuradas
	 * Comprueba los TSLs
	 * Si los TSLs están verificados entonces se añaden a la lista de TSLs
	 * 
	 * @return	devuelve un listado con en los resultados de la generación de TSLs
	 * @throws	TSLException
	 * @see verifyTSL
	 * @see getTSLFromURL
	 */
	public List generateTSLs() throws TSLException {
		String url = null;
		TrustStatusListType tsl = null;
		byte[] tslDownloaded = null;
		List<TSLGenerationResult> result = null;
		TSLGenerationResult tslgenresult = null;
		
		try {
			result = new ArrayList<TSLGenerationResult>();
			// Cada generación parte de una lista vacía: solo quedan las TSL de esta descarga
			this.tsls.clear();
			
			// Se itera sobre todas las URLs que deben contener una TLS ...
			if (this.tslConfig != null) {
				for (TSLResource tslResource : this.tslConfig.getResource()) {
					tslgenresult = new TSLGenerationResult();
					url = tslResource.getUrl();
					tslgenresult.setTslUrl(url);
					tslgenresult.setTslCode(tslResource.getCode());
					
					try {
						tslDownloaded = TSLValnomexConfigUtils.getTSLFromURL(url);
					} catch (TSLException downloadEx) {
						// Una TSL que no se puede descargar se informa como no descargada y se sigue con las demás
						this.log.errorWithTrace(TSLException.CANNOT_GET_TSL_FROM_URL + " " + url, downloadEx);
						tslDownloaded = null;
					}
					if (tslDownloaded != null) {
						// Si se he logrado recuperar la TSL se procede a comprobar su verificación
						if (verifyTSL(tslDownloaded)) {
							// Si la TSL se ha descargado correctamente y está verificada se añade a la lista de TSLs
							tsl = TrustServiceListFactory.newInstance(tslDownloaded);
							this.tsls.add(tsl);
							tslgenresult.setMessageCode(TSLGenerationResult.TSL_GENERATION_OK_CODE);
							tslgenresult.setMessageResult(TSLGenerationResult.TSL_GENERATION_OK_MESSAGE);
						} else {
							this.log.error("La TSL " + tslResource.getCode() + "descargada de " + tslResource.getUrl() + "no se ha verificado correctamente. No se va a añadir a la lista de confianza");
							// Si la TSL no se ha verificado correctamente no se añadirá a la lista de TSLs
							tslgenresult.setMessageCode(TSLGenerationResult.TSL_GENERATION_ERROR_VERIFICATION_CODE);
							tslgenresult.setMessageResult(TSLGenerationResult.TSL_GENERATION_ERROR_VERIFICATION_MESSAGE);
						}
					} else {
						this.log.error("La TSL " + tslResource.getCode() + "descargada de " + tslResource.getUrl() + "no se ha descargado correctamente. No se va a añadir a la lista de confianza");
						tslgenresult.setMessageCode(TSLGenerationResult.TSL_GENERATION_ERROR_IN_DOWNLOAD_CODE);
						tslgenresult.setMessageResult(TSLGenerationResult.TSL_GENERATION_ERROR_IN_DOWNLOAD_MESSAGE);
					}
					result.add(tslgenresult);
				}
			}
				
		} catch (Exception ex) {
			this.log.errorWithTrace(TSLException.GET_TSLS_FROM_CONFIGURATION_FILE, ex);
		} finally {
			tsl = null;
			tslDownloaded = null;
			url = null;
			tslgenresult = null;
		}
		return result;
	}
	
	/**
	 * Genera un JKS con todas las autoridades de certificación y de sellado de tiempo de los TSL generados con las urls de la configuración
	 * y lo guarda en disco
	 * Se lanza una excepción si hay algún problema con el JKS
	 * 
	 * @see generateTSLs
	 * @throws TSLException
	 */
	public void updateJKSFromTSLConfig() throws TSLException {
		KeyStore ks = null;
		CertificateFactory cf = null;
		List<TSPType> tsps = null;
		List<TSPServiceType> tspServices = null;
		List<DigitalIdentityType> tspServiceDigitalIds = null;
		byte[] x509CertBytes = null;
		Certificate cert = null;
		ByteArrayOutputStream bos = null;
		String subject = null;
		
		try {
			// Se crea un JKS en blanco (KeyStore y CertificateFactory)
			ks = KeyStore.getInstance("JKS");
			ks.load(null, null);
			cf = CertificateFactory.getInstance("X.509");
			
			// Se generan los TSL
			generateTSLs();
			
			if (this.tsls != null && this.tsls.size() > 0) {
				
				// Se iterarán todos los TSL generados
				for (TrustStatusListType tsl : this.tsls) {
					
					// Se obtiene todo los servicion de las TSL
					tsps = tsl.getTrustServiceProviderList().getTrustServiceProvider();
					
					// Se iteran sobre todas las Trust Service Provider
					for (TSPType tsp : tsps) {
						tspServices = tsp.getTSPServices().getTSPService();
						// Se recogen todos los Servicios y se itera sobre sus identidades digitales
						for (TSPServiceType tspService : tspServices) {
							tspServiceDigitalIds = tspService.getServiceInformation().getServiceDigitalIdentity().getDigitalId();
							for (DigitalIdentityType digitalId : tspServiceDigitalIds) {
								if (digitalId.getX509Certificate() != null) {
									x509CertBytes = digitalId.getX509Certificate();
									cert = cf.generateCertificate(new ByteArrayInputStream(x509CertBytes));
									subject = ((X509Certificate)(cert)).getSubjectDN().getName();
									ks.setCertificateEntry(subject, cert);
								}
							}
						}
					}
				}
				
				// Si se ha indicado en el config que se quiere añadir como autoridades de confianza certificados almacenados en otro JKS
				if (this.useJksBase) {
					addJksBase(ks);
				}
				
				// Se almacena el JKS en disco
				bos = new ByteArrayOutputStream();
				ks.store(bos, JKS_PASS.toCharArray());				
				FileToolbox.saveToFile(this.destinationJksPath + System.getProperty("file.separator") + JKS_FILE_NAME, bos.toByteArray());
			} else {
				this.log.error("No se ha actualizado la lista de TSL puesto ya que la lista de TSLs está vacía");
			}
		} catch (Exception ex) {
			throw new TSLException(TSLException.GENERATE_JKS_FROM_TSL, ex);
		} finally {
			ks = null;
			cf = null;
			tsps = null;
			tspServices = null;
			tspServiceDigitalIds = null;
			x509CertBytes = null;
			cert = null;
			bos = null;
			subject = null;
		}
	}
	
	/**
	 * Genera un JKS con todas las autoridades de certificación y de sellado de tiempo de los TSL generados con las urls de la configuración
	 * Se lanza una excepción si hay algún problema con el JKS
	 * 
	 * @param jksPass clave con la que se protegerá el JKS
	 * @return Byte array del JKS generado a partir de las url de la configuración, o null si no hay TSLs
	 * @see generateTSLs
	 * @throws TSLException
	 */
	public byte[] generateJKSFromTLS(String jksPass) throws TSLException {
		byte[] resultado = null;
		KeyStore ks = null;
		CertificateFactory cf = null;
		List<TSPType> tsps = null;
		List<TSPServiceType> tspServices = null;
		List<DigitalIdentityType> tspServiceDigitalIds = null;
		byte[] x509CertBytes = null;
		Certificate cert = null;
		ByteArrayOutputStream bos = null;
		String subject = null;
		
		try {
			// Se crea un JKS en blanco (KeyStore y CertificateFactory)
			ks = KeyStore.getInstance("JKS");
			ks.load(null, null);
			cf = CertificateFactory.getInstance("X.509");
			
			// Se generan los TSL
			generateTSLs();
			
			if (this.tsls != null && this.tsls.size() > 0) {
				
				// Se iterarán todos los TSL generados
				for (TrustStatusListType tsl : this.tsls) {
					
					// Se obtiene todo los servicion de las TSL
					tsps = tsl.getTrustServiceProviderList().getTrustServiceProvider();
					
					// Se iteran sobre todas las Trust Service Provider
					for (TSPType tsp : tsps) {
						tspServices = tsp.getTSPServices().getTSPService();
						// Se recogen todos los Servicios y se itera sobre sus identidades digitales
						for (TSPServiceType tspService : tspServices) {
							tspServiceDigitalIds = tspService.getServiceInformation().getServiceDigitalIdentity().getDigitalId();
							for (DigitalIdentityType digitalId : tspServiceDigitalIds) {
								if (digitalId.getX509Certificate() != null) {
									x509CertBytes = digitalId.getX509Certificate();
									cert = cf.generateCertificate(new ByteArrayInputStream(x509CertBytes));
									subject = ((X509Certificate)(cert)).getSubjectDN().getName();
									ks.setCertificateEntry(subject, cert);
								}
							}
						}
					}
				}
				
				// Si se ha indicado en el config que se quiere añadir como autoridades de confianza certificados almacenados en otro JKS
				if (this.useJksBase) {
					addJksBase(ks);
				}
				
				// Se serializa el JKS a un array de bytes
				bos = new ByteArrayOutputStream();
				ks.store(bos, jksPass.toCharArray());
				resultado = bos.toByteArray();
			} else {
				this.log.error("No se ha actualizado la lista de TSL puesto ya que la lista de TSLs está vacía");
			}
		} catch (Exception ex) {
			throw new TSLException(TSLException.GENERATE_JKS_FROM_TSL, ex);
		} finally {
			ks = null;
			cf = null;
			tsps = null;
			tspServices = null;
			tspServiceDigitalIds = null;
			x509CertBytes = null;
			cert = null;
			bos = null;
			subject = null;
		}
		
		return resultado;
	}
	
	/**
	 * Servicio encargado de verificar a partir de un array bytes (XML) de una TSL
	 * Realiza la comprobación de la integridad de la firma de la TSL
	 * 
	 * @param tslToVerify	Array de bytes (XML) de la tsl
	 * @return	valor boolean en donde true equivaldrá a que la TSL se ha verificado correctamente (está íntegra)
	 */
	private boolean verifyTSL(byte[] tslToVerify) {
		boolean res = false;
		EVerify ever = null;
		
		try {
			ever = EVerifyFormatterFactory.getFormatter(tslToVerify);
			if (ever != null) {
				ever.verify(tslToVerify);
				if (ever.getIntegridad() == 1) {
					this.log.debug("Integridad de la TSL OK");
					res = true;
				} else {
					this.log.error("Integridad de la TSL vulnerada");
				}
			}
		} catch (Exception ex) {
			this.log.errorWithTrace("Error en la verificación de la TSL", ex);
		} finally {
			ever = null;
		}
		
		return res;
	}
	
	/**
	 * Método que añadirá al keystore pasado como parámetro los certificados (entradas) del JKS base
	 * 
	 * @param ks KeyStore en donde se guardarán las entradas del JKS base
	 * @see baseJksPath
	 */
	private void addJksBase(KeyStore ks) {
		KeyStore ksBase = null;
		InputStream ksBaseIs = null;
		Enumeration aliases = null;
		String alias = null;
		
		try {
			ksBaseIs = new FileInputStream(this.baseJksPath);
			if (ksBaseIs != null) {
				ksBase = KeyStore.getInstance("JKS");
				ksBase.load(ksBaseIs, this.baseJksPass.toCharArray());
				aliases = ksBase.aliases();
				while (aliases.hasMoreElements()) {
					alias = (String)aliases.nextElement();
					ks.setCertificateEntry(alias, ksBase.getCertificate(alias));
					this.log.debug("Añadiendo " + alias + " del jks base");
				}
			} else {
				this.log.error("La ruta especificada para cargar el JksPath no existe o no es correcta");
			}
			
		} catch (Exception ex) {
			this.log.errorWithTrace("Error en addJksBase", ex);
		} finally {
			if (ksBaseIs != null) {
				try {
					ksBaseIs.close();
				} catch (IOException closeEx) {
					this.log.errorWithTrace("Error en addJksBase", closeEx);
				}
			}
			ksBase = null;
			ksBaseIs = null;
			aliases = null;
			alias = null;
		}
	}
	
	/**
	 * Método en donde se chequearán las siguiente propiedades (valores configurables)
	 * 	- JKS_BASE_USE --> es la propiedad en donde se decide si se utilizara un KS base. Si no vale "true" no se utiliza
	 * 	- JKS_BASE_USE_PATH --> ruta absoluta al JKS con los certificados de las CA que deseamos obtener en el JKS de salida
	 * 	- JKS_BASE_USE_PASS --> clave con la que está protegido el JKS base
	 */
	private void checkJksBase() {
		String useJksBaseProp = null;
		String useJksBasePathProp = null;
		String useJksBasePassProp = null;
		
		useJksBaseProp =  PropertiesManager.getProperty(TSLCONFIGPROPERTIES, JKS_BASE_USE);
		useJksBasePathProp = PropertiesManager.getProperty(TSLCONFIGPROPERTIES, JKS_BASE_USE_PATH);
		useJksBasePassProp = PropertiesManager.getProperty(TSLCONFIGPROPERTIES, JKS_BASE_USE_PASS);
		
		if (useJksBaseProp != null && useJksBaseProp.equals("true") && useJksBasePathProp != null && useJksBasePassProp != null) {
			this.baseJksPath = useJksBasePathProp;
			this.baseJksPass = useJksBasePassProp;
			this.useJksBase = true;
		}
	}
}
