/*
 * Downloads each configured trust status list, keeps only those whose signature check returns 1,
 * and collects the X.509 certificates of every service digital identity into a new JKS keystore.
 * Both constructors load the configuration and read the optional base-keystore settings, so either
 * keystore method can merge that base keystore's certificates in after the list certificates.
 * updateJKSFromTSLConfig writes the keystore to a file in the destination directory, while
 * generateJKSFromTLS returns its bytes under a password the caller gives. Both keystore methods
 * first call generateTSLs, which fills the shared tsls list and reports an outcome for each
 * resource.
 */
package com.valnomex.esigna.crypto.tsl.manager;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.verify.AbstractSignatureVerifier;
import com.valnomex.esigna.api.crypto.verify.FormatterFactory;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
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
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * A partir de un fichero de configuración el gestionador de TSLs realiza las operaciones de descarga de TSLs, 
 * verificación, extracción de certificados y construcción de un KeyStore de certificados de CAs de confianza.
 */

public class TSLManager {

	/**
	 * Loaded once by a constructor; when it is null, generateTSLs returns an empty result list.
	 */
	private TSLValnomexConfig tslConfig;
	private EsignaLogger log = EsignaLogger.getCallerLogger();
	/**
	 * Set only by the path-based constructor; updateJKSFromTSLConfig joins it with the platform
	 * file separator and JKS_FILE_NAME.
	 */
	private String destinationJksPath=null;
	/**
	 * Name of the properties set from which checkJksBase reads the three base-keystore keys below.
	 */
	private static String TSLCONFIGPROPERTIES="tslconfig";
	private static String JKS_FILE_NAME="tsl-certs.jks";
	private static String JKS_BASE_USE ="jksbaseuse";
	private static String JKS_BASE_USE_PATH ="jksbaseusepath";
	private static String JKS_BASE_USE_PASS ="jksbaseusepass";
        
	/**
	 * Filled by checkJksBase only when all three base settings are present and the use flag equals
	 * "true".
	 */
	private String baseJksPath=null;
	private String baseJksPass=null;
	private boolean useJksBase=false;
	
	/**
	 * Store password used when updateJKSFromTSLConfig writes the keystore file.
	 */
	private String JKS_PASS = "123456";
	
	/**
	 * Lists that passed verification and parsing in generateTSLs; the keystore methods read
	 * certificates from it right after calling generateTSLs.
	 */
	private List<TrustStatusListType> tsls;
	
	/**
	 * Constructor de la clase de gestión de TSL 
	 * 
	 * @param configSource origen de la configuración de TSLs
	 * @param destinationJksPath directorio donde se escribe el JKS generado
	 */
	public TSLManager(String configSource, String destinationJksPath) throws TSLException {
		tslConfig = TSLValnomexConfigFactory.newInstance(configSource);
		this.destinationJksPath = destinationJksPath; 
		tsls=new ArrayList<TrustStatusListType>();
		// Must run in each constructor so that useJksBase is settled before any keystore is built.
		checkJksBase();
	}
	
	/**
	 * Constructor de la clase de gestión de TSL 
	 * 
	 * @param TSL_CONFIG_SOURCE flujo con la configuración de TSLs
	 */
	public TSLManager(InputStream TSL_CONFIG_SOURCE) throws TSLException {
		tslConfig = TSLValnomexConfigFactory.newInstance(TSL_CONFIG_SOURCE);
		tsls=new ArrayList<TrustStatusListType>();	
		checkJksBase();
	}
	
	/**
	 * Genera en memoria una lista de tsls según la configuración cargada
	 * 
	 */
	
	public List generateTSLs () {
		byte[] tslBytes = null; 
        TrustStatusListType tsl = null;		
		// Gets one TSLGenerationResult per configured resource, in configuration order; stays an
		// empty list if tslConfig is null.
		List<TSLGenerationResult> result=null;
		
		try {
			result=new ArrayList<TSLGenerationResult>();
			if (tslConfig!=null) {
				for (TSLResource resource : tslConfig.getResource()) {
					TSLGenerationResult generationResult = new TSLGenerationResult();
					String url = resource.getUrl();
					generationResult.setTslUrl(url);
					generationResult.setTslCode(resource.getCode());
					// Descargamos y verificamos la TSL
					if ((tslBytes = TSLValnomexConfigUtils.getTSLFromURL(url))!=null) {
						if (verifyTSL(tslBytes)) {
							tsl = TrustServiceListFactory.newInstance(tslBytes);
							tsls.add(tsl);
							// Code 0 marks success for callers reading the results.
							generationResult.setMessageCode(0);
							generationResult.setMessageResult(TSLGenerationResult.successMessage);						
						} else {
							log.error("La TSL " + resource.getCode() + "descargada de " + resource.getUrl() + "no se ha verificado correctamente. No se va a añadir a la lista de confianza");
							generationResult.setMessageCode(TSLGenerationResult.notVerifiedCode);
							generationResult.setMessageResult(TSLGenerationResult.notVerifiedMessage);
						}
					} else {
						log.error("La TSL " + resource.getCode() + "descargada de " + resource.getUrl() + "no se ha descargado correctamente. No se va a añadir a la lista de confianza");
						generationResult.setMessageCode(TSLGenerationResult.notDownloadedCode);
						generationResult.setMessageResult(TSLGenerationResult.notDownloadedMessage);
					}
					result.add(generationResult);
				}
				
			}
			
		} catch (Exception ex) {
			// Any exception ends the loop early; the results gathered so far are still returned,
			// and resources after the failing one get no entry.
			log.error2(TSLException.listTslConfigError, ex);
		}
		return result;
	}

	
	/**
	 * Actualización masiva de TSLs 
	 * 
	 */
	
	public void updateJKSFromTSLConfig () throws TSLException{
        KeyStore tslts ;
        Certificate cert = null;
        X509Certificate x509cert=null;
        CertificateFactory cf=null;
        
		try {
			// A new, empty in-memory JKS is started on each call, so the output holds only
			// certificates from this run and from the base keystore.
			tslts = KeyStore.getInstance("JKS");
			tslts.load(null, null);
            
        // Parse certificates from the downloaded TSLs
			
			cf = CertificateFactory.getInstance("X.509");
		    // Its returned result list is ignored here; only the entries it adds to tsls are used.
		    generateTSLs();
			if (tsls!=null && tsls.size()>0) {
				for (TrustStatusListType aTsl:tsls) {
					for (TSPType tp :aTsl.getTrustServiceProviderList().getTrustServiceProvider()) {
						for (TSPServiceType ts :tp.getTSPServices().getTSPService()){
							// Every digital identity of every service of every provider is
							// visited; identities with no X509Certificate value are skipped.
							for (DigitalIdentityType digId :ts.getServiceInformation().getServiceDigitalIdentity().getDigitalId()){
								if (digId.getX509Certificate()!=null){
									byte[] bytes = digId.getX509Certificate();
						        	cert = cf.generateCertificate(new ByteArrayInputStream(bytes));
									x509cert =(X509Certificate)cert;
									// The subject DN serves as the alias, so of two certificates
									// with the same subject name only the later one stays, because
									// setCertificateEntry replaces an existing trusted-certificate
									// entry.
									tslts.setCertificateEntry(x509cert.getSubjectDN().getName(), cert);
								}
							}
						}
					}
				}
				// Base certificates are added last, so a base alias equal to a list subject DN
				// replaces that list certificate.
				if (useJksBase)
					addJksBase(tslts);	
				
				ByteArrayOutputStream outputStream =  new ByteArrayOutputStream();	            
	            tslts.store(outputStream, JKS_PASS.toCharArray());	            
				// Nothing is written when no list was accepted, so any earlier file at this path
				// is left unchanged.
				FileUtils.writeBytes(this.destinationJksPath + System.getProperty("file.separator") + JKS_FILE_NAME, outputStream.toByteArray());
			}
			else
				log.error ("No se ha actualizado la lista de TSL puesto ya que la lista de TSLs está vacía");

		} catch (Exception e) {
			// Any failure, whether certificate parsing, keystore handling or the file write, is
			// wrapped in one TSLException with the generateJksError code.
			throw new TSLException (TSLException.generateJksError,e);
		}
	}

	/**
	 * Obtención del JKS en memoria
	 * 
	 */
	
	public byte[]  generateJKSFromTLS (String jks_pass) throws TSLException{
        KeyStore tslts ;
        Certificate cert = null;
        X509Certificate x509cert=null;
        CertificateFactory cf=null;
        // Stays null, not an empty array, when no list was accepted; callers must handle that
        // case.
        byte[] result = null;
        
		try {
			tslts = KeyStore.getInstance("JKS");
			tslts.load(null, null);
            
        // Parse certificates from the downloaded TSLs
			
			cf = CertificateFactory.getInstance("X.509");
		    generateTSLs();
			if (tsls!=null && tsls.size()>0) {
				for (TrustStatusListType aTsl:tsls) {
					for (TSPType tp :aTsl.getTrustServiceProviderList().getTrustServiceProvider()) {
						for (TSPServiceType ts :tp.getTSPServices().getTSPService()){
							for (DigitalIdentityType digId :ts.getServiceInformation().getServiceDigitalIdentity().getDigitalId()){
								if (digId.getX509Certificate()!=null){
									byte[] bytes = digId.getX509Certificate();
						        	cert = cf.generateCertificate(new ByteArrayInputStream(bytes));
									x509cert =(X509Certificate)cert;
									tslts.setCertificateEntry(x509cert.getSubjectDN().getName(), cert);
								}
							}
						}
					}
				}
				
				if (useJksBase)
					addJksBase(tslts);	
	            
				ByteArrayOutputStream outputStream =  new ByteArrayOutputStream();							
	            // jks_pass must not be null; a null here raises a NullPointerException that the
	            // catch below wraps as TSLException.
	            tslts.store(outputStream, jks_pass.toCharArray());	            
				
				result = outputStream.toByteArray();
			}
			else
				log.error ("No se ha actualizado la lista de TSL puesto ya que la lista de TSLs está vacía");
		} catch (Exception e) {
			throw new TSLException (TSLException.generateJksError,e);
		}
		
		return result;
	}
	
	/**
	 * Función de verificación de la tsl usando el Verifier de esigna
	 * 
	 */
	private boolean verifyTSL (byte[] tslToVerify){
		
		// Starts false, so an unknown format, a thrown exception or any verification result other
		// than 1 rejects the list.
		boolean result =false;
		AbstractSignatureVerifier verifier =null;
		
	// verificacion
		try {					
			// Chooses a verifier from the bytes themselves; a null verifier means no known
			// signature format, and the list is rejected.
			verifier=FormatterFactory.getFormatter(tslToVerify);
			if (verifier!=null){
				verifier.loadSignature(tslToVerify);
				// 1 indica firma íntegra
				if (verifier.getVerificationResult()== 1) {
					log.debug("Integridad de la TSL OK");
					result = true;
				} else {
					log.error("Integridad de la TSL vulnerada");
				}	
			}
		} catch (Exception ex) {
			log.error2("Error en la verificación de la TSL" , ex);
		}	
		
		return result;
	}
	
	/**
	 * Añadir al jks generado el jks base (tomado del properties)
	 * 
	 */
	private void addJksBase(KeyStore targetKs){
		
		FileInputStream fos =null;
		
		try {												
			fos = new FileInputStream (baseJksPath);
			KeyStore jksBase = KeyStore.getInstance("JKS");
			// Opened with baseJksPass from the properties; a missing file or a wrong password is
			// only logged, and the target keystore keeps the certificates it already has.
			jksBase.load(fos, baseJksPass.toCharArray());
		
			Enumeration<String> aliasEnum = jksBase.aliases();
			while (aliasEnum.hasMoreElements()) {					
			    String alias =(String)aliasEnum.nextElement();				    
			    // Each alias is copied as a trusted-certificate entry; for a key entry,
			    // getCertificate gives the first certificate of its chain.
			    targetKs.setCertificateEntry(alias, jksBase.getCertificate(alias));
			    log.debug("Añadiendo "+ alias + " del jks base");
			  }
			
		} catch (Exception ex) {
			// Errors do not propagate, so the keystore methods go on to store the keystore without
			// the base certificates, or with only those copied before the error.
			log.error2("Error en addJksBase" , ex);
		}			
		
	}
	
	/**
	 * Turns on the base keystore only when the use key equals "true" and both the path and
	 * password keys exist; otherwise useJksBase stays false. For example, a use value of "TRUE"
	 * leaves it off, because equals is case-sensitive.
	 */
	private void checkJksBase(){
		
		String useB = PropertiesManager.getProperty(TSLCONFIGPROPERTIES,JKS_BASE_USE);
		String pathJ = PropertiesManager.getProperty(TSLCONFIGPROPERTIES,JKS_BASE_USE_PATH);
		String passJ = PropertiesManager.getProperty(TSLCONFIGPROPERTIES,JKS_BASE_USE_PASS);

		if ((useB!=null)&&(useB.equals("true"))&&(pathJ!=null)&&(passJ!=null)){
			baseJksPath=pathJ;
			baseJksPass=passJ;
			useJksBase = true;
		}
				
	}
	
}
