package com.valnomex.esigna.crypto.tsp.authorities;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of time-stamp authority configurations, keyed by authority name. It is filled once,
 * when the class loads, from "<name>.properties" resources.
 */
public class TSPAuthorities {

	public static final String TSP_AUT_CAMERFIRMA = "camerfirma";
	public static final String TSP_AUT_GSE = "gse";
	
	/** @deprecated */
	@Deprecated
	public static final String TSP_AUT_GSE2016 = "gse_2016";
	public static final String TSP_AUT_GSE_PE = "gse_pe";
	/** @deprecated */
	@Deprecated
	public static final String TSP_AUT_GSE_PE_2016 = "gse_pe_2016";
	
	public static final String TSP_AUT_CAMERFIRMA_TSU1 = "camerfirmaTSU1";
	public static final String TSP_AUT_CAMERFIRMA_TSU2 = "camerfirmaTSU2";
	public static final String TSP_AUT_CAMERFIRMA_TSU2015_CERT = "camerfirmatsu_2015_cert";	
	public static final String TSP_AUT_CAMERFIRMA_TSU2015_USERPASS = "camerfirmatsu_2015_userpass";
	public static final String TSP_AUT_CAMERFIRMA_TEST = "camerfirma_test";
	public static final String TSP_AUT_ACCV = "accv";
	public static final String TSP_AUT_ACCV_PREMIUM = "accv_premium";
	
	public static final String TSP_AUT_PLUGGTEST = "pluggtest";
	public static final String TSP_AUT_DUMMYTSA = "dummytsa";
	public static final String TSP_AUT_FNMT_APE = "fnmt_ape";
	public static final String TSP_AUT_FNMT = "fnmt";
	public static final String TSP_AUT_ARROBAFIRMA = "tsarroba";
	
	public static final String TSP_PROP_POLICY = "policy";
	public static final String TSP_PROP_URL = "url";
	public static final String TSP_PROP_AUTH = "auth";
	public static final String TSP_PROP_TIMEOUT = "timeout";
	public static final String TSP_PROP_PORT = "port";
	
	public static final String TSP_AUT_ESIGNA = "esigna";
	public static final String TSP_AUT_CERTICAMARA_PRE = "certicamarapre";
	public static final String TSP_AUT_CERTICAMARA_PRO = "certicamarapro";
	public static final String TSP_AUT_CERTICAMARA_PRO2 = "certicamarapro2";
	
	public static final String TSP_AUT_RENIEC = "reniec";
	public static final String TSP_AUT_RENIEC_CONTINGENCIA = "renieccontingencia";
	
	public static final String TSP_AUT_BANREP = "banrep";
	public static final String TSP_AUT_BANREP_PRE = "banrep_pre";
	
	public static final String TSP_PROP_OID_APPLICATION = "tsarroba_oidapplication";
	public static final String TSP_PROP_ID_APPLICATION = "tsarroba_idapplication";
	
	/**
	 * Authentication types are stored as these string codes. A resource with no "auth" entry gets
	 * TSP_NO_AUTH.
	 */
	public static final String TSP_NO_AUTH = "0";
	public static final String TSP_AUTH_BASIC = "1";
	public static final String TSP_AUTH_CERT = "2";
	public static final String TSP_AUTH_PKCS7 = "3";
	
	public static final String TIMESTAMP_AUTHORITY_PROP = "timestampauthority";
	public static final String LOAD_TIMESTAMP_AUTHORITY_LIST_PROP = "loadfromtimestampauthoritylist";
	public static final String TIMESTAMP_CONFIG_PROP = "timestampconfig";
	
	public static String timestampAuthority = null;
	private static String supportedAuthorities = null;
	// true para cargar la lista de configuraciones de autoridades de sellado y false para cargar una sola autoridad
	private static boolean loadFromAuthorityList = false;
	/**
	 * Keyed by TimeStampConfig.getName(). ConcurrentHashMap does not accept null keys, so the
	 * lookup methods below catch the resulting exception and return their default.
	 */
	private static final ConcurrentHashMap<String, TimeStampConfig> configs = new ConcurrentHashMap<String, TimeStampConfig>();
	
	private static LogToolbox log  = LogToolbox.createLogInstance(TSPAuthorities.class.getName());
	
	static {
		// Runs once per class load. initTimeStampAuthoritiesList logs every failure instead of
		// throwing, so the class always loads, possibly with an empty map.
		initTimeStampAuthoritiesList();
	}
	
	/**
	 * A null or empty name, or an unknown authority, yields TSP_NO_AUTH. On a cache miss the
	 * config is built from its resource but not registered, so every miss reads the resource
	 * again.
	 */
	public static String getTSPAuthenticationType(String authority) {
		String res = TSP_NO_AUTH;
		
		if(authority != null && !authority.equals("")) {
			// Buscar en cache
			TimeStampConfig config = configs.get(authority);
			
			// Crear configuracion
			if(config == null)
				config = buildTimeStampConfig(authority);
			
			// Asignar tipo autenticación si esta soportada
			if(config != null)
				res = config.getAuthType();
			else
				log.debug("Autoridad de sello de tiempo no registrada : " + authority);						
		}		
		return res;
	}	
	
	/**
	 * Obtenemos la lista de proveedores soportados de sellos de tiempo y registramos sus configuraciones
	 * */
	public static void initTimeStampAuthoritiesList() {
		try {
			// Leemos el proveedor por defecto en server.properties y si no se encuentra en crypto.properties
			timestampAuthority = PropertiesManager.getProperty("server", TIMESTAMP_AUTHORITY_PROP);
			if(timestampAuthority == null) {				
				timestampAuthority = PropertiesManager.getProperty("crypto", TIMESTAMP_AUTHORITY_PROP);
				if(timestampAuthority == null)
					loadFromAuthorityList = true;
			}
			else {
				// Guardamos el valor del proveedor de sellos (soportamos server.prop para la compatibilidad) 
 				String authinCrypto = PropertiesManager.getProperty("crypto", TIMESTAMP_AUTHORITY_PROP);
 				
 				if(authinCrypto == null) {
 					// The value is copied into the "crypto" cache so later reads of the "crypto"
 					// properties see it, even when only "server" defines it.
 					PropertiesManager.setPropertyInCache("crypto", TIMESTAMP_AUTHORITY_PROP, timestampAuthority, null);
 					log.debug("Establecemos timestampAuthority en crypto : " + timestampAuthority); 				
 				}
			}					
			// Leemos del CryptoProps la información para poder leer la lista de proveedores o el proveedor
			loadFromAuthorityList = PropertiesManager.getPropertyOrDefault("crypto", LOAD_TIMESTAMP_AUTHORITY_LIST_PROP, loadFromAuthorityList);
			// This is only the fallback for when "timestampconfig" is absent. The trailing comma
			// adds no entry, because String.split drops trailing empty strings: "a,b," gives [a,
			// b].
			supportedAuthorities = TSP_AUT_CAMERFIRMA + "," + TSP_AUT_GSE +  "," + TSP_AUT_GSE_PE + "," + TSP_AUT_GSE2016+ "," + TSP_AUT_GSE_PE_2016 + "," + TSP_AUT_CAMERFIRMA_TSU1 + "," + TSP_AUT_CAMERFIRMA_TSU2 + "," + TSP_AUT_CAMERFIRMA_TSU2015_CERT + "," + TSP_AUT_CAMERFIRMA_TSU2015_USERPASS + "," + TSP_AUT_CAMERFIRMA_TEST + "," + 
								  TSP_AUT_ACCV + "," + TSP_AUT_ACCV_PREMIUM + "," + TSP_AUT_PLUGGTEST + "," + TSP_AUT_DUMMYTSA + "," + TSP_AUT_FNMT_APE + "," + TSP_AUT_FNMT + "," + TSP_AUT_ARROBAFIRMA + "," + TSP_PROP_POLICY + "," + TSP_PROP_URL + "," + TSP_PROP_AUTH + "," + 
								  TSP_PROP_TIMEOUT + "," + TSP_PROP_PORT + "," + TSP_AUT_ESIGNA+ "," + TSP_AUT_CERTICAMARA_PRE + "," + TSP_AUT_CERTICAMARA_PRO + "," + 
								  TSP_AUT_RENIEC + "," + TSP_AUT_RENIEC_CONTINGENCIA + "," + TSP_AUT_BANREP + "," + TSP_AUT_BANREP_PRE + ",";
			
			String[] authorities = null;
			
			// Leemos desde la lista de autoridades
			if(loadFromAuthorityList) {
				String list = PropertiesManager.getPropertyOrDefault("crypto", TIMESTAMP_CONFIG_PROP, supportedAuthorities);
				// Entries are not trimmed, so "a, b" looks up " b.properties". A value made only
				// of commas splits into zero entries and lands in the error branch.
				authorities = list.split(",");	
			}
			// Leemos la autoridad de sellado de tiempo
			else
				authorities = new String[] { timestampAuthority };			
				
			if(authorities != null && authorities.length > 0) {				
				TimeStampConfig config = null;
				
				// Recorremos la lista de autoridades soportadas 
	    		for (String authority : authorities) 
	    		{
	    			// Names with no matching resource return null and are skipped without a log
	    			// entry.
	    			config = buildTimeStampConfig(authority);
	    			
	    			// Registering reuses the name as the key, so a later entry with the same name
	    			// replaces an earlier one.
	    			if(config != null 
	    					&& !registerTimeStampAuthority(config))
	    				log.error("Error al registrar configuracion de sellado de tiempo : " + config.getName());
	    		}
			}
			else 
				log.error("Error lista de autoridades de sellado soportadas, vacia o nula");			
		}		
		catch (Exception e){
            log.errorWithTrace("Error al recuperar lista de autoridades soportadas", e);
        }
    }
	
	/**
	 * Registramos configuracion en el mapa de sello de tiempo 
	 * @param config configuracion de sellado de tiempo
	 * @return true si la operación se ha realizado o false si ha generado algún error
	 * */
	public static boolean registerTimeStampAuthority(TimeStampConfig config) {
		// Rejects a null config and an empty name. A null name throws inside the try, which is
		// logged and returns false. An existing entry with the same name is overwritten.
		boolean ret = false;
		
		try {
			// Validaciones basicas
			if(config != null 
					&& !config.getName().isEmpty()) {
				// Guardamos el valor en el mapa 
				configs.put(config.getName(), config);
				
				ret = true;				
				log.debug("Registramos configuracion de sello : " + config.getName());
			}
			else
				log.error("Configuracion de sellado de tiempo vacia o nula");
		}
		catch (Exception e){
            log.errorWithTrace("Error al registrar la configuracion de sellado de tiempo ", e);
        }
		
		return ret;
	}
	
	/**
	 * Obtenemos la configuración de una autoridad de sellado de tiempo por su nombre
	 * @param name nombre de la autoridad
	 * @return TimeStampConfig configuración de sellado de tiempo
	 * */
	public static TimeStampConfig getTimeStampAuthority(String name) {
		// Returns null for unknown names. A null name also returns null, after an error is logged.
		TimeStampConfig config = null;
		
		try {
			// Leemos configuracion del mapa
			config = configs.get(name);
		}
		catch (Exception e){
            log.errorWithTrace("Error al recuperar la configuracion de sellado de tiempo : " + name, e);
        }
		
		return config;
	}
	
	/**
	 * Comprobamos si existe la configuración de una autoridad de sellado de tiempo por su nombre
	 * @param name nombre de la autoridad
	 * @return Boolean true si la autoridad de sellado se encuentra en la lista o false de lo contrario
	 * */
	public static boolean containsTimeStampAuthority(String name) {
		// A null name is logged and reported as false.
		boolean ret = false;
		
		try {
			// Comprobamos si el nombre esta registrado en el mapa
			ret = configs.containsKey(name);
		}
		catch (Exception e){
            log.errorWithTrace("Error al comprobar si contiene la configuracion de sellado de tiempo : " + name, e);
        }
		
		return ret;
	}
	
	/**
	 * Eliminamos la configuración de una autoridad de sellado de tiempo por su nombre
	 * @param name nombre de la autoridad
	 * @return boolean true si se ha eliminado de la lista o false si ha surgido algún error
	 * */
	public static boolean removeTimeStampAuthority(String name) {
		// Returns false both when the name was not registered and when the name is null.
		boolean ret = false;
		
		try {
			// Eliminamos configuracion del mapa
			ret = configs.remove(name) != null;
		}
		catch (Exception e){
            log.errorWithTrace("Error al eliminar la configuracion de sellado de tiempo : " + name, e);
        }
		
		return ret;
	}
	
	/**
	 * Eliminamos todas las configuraciones de autoridades de sellado almacenadas en el mapa
	 * */
	public static void clearTimeStampAuthorityMap() {
		try	{
			// Eliminamos configuraciones del mapa
			configs.clear();
		}
		catch (Exception e){
            log.errorWithTrace("Error al eliminar las configuraciones de sellado de tiempo", e);
        }
	}
	
	
	/**
	 * Obtenemos la configuración de sellado de tiempo desde el nombre del fichero
	 * @param name nombre del fichero de configuracion
	 * @return TimeStampConfig configuracion de sellado de tiempo
	 * */
	public static TimeStampConfig buildTimeStampConfig(String name) {
		TimeStampConfig config = null;
		
		InputStream istream = null;
		
		try	{
			istream = TSPAuthorities.class.getResourceAsStream(name + ".properties");
			
			if(istream == null)
				istream = PropertiesManager.class.getResourceAsStream(name + ".properties");				
			
			// Si se han encontrado propiedades
			if(istream != null) {			
				Properties props = new Properties();
				props.load(istream);	
				
				config = new TimeStampConfig();
				config.setName(name);
				config.setUrl(props.getProperty(TSP_PROP_URL));
				config.setPolicy(props.getProperty(TSP_PROP_POLICY));
				
				String authentication = props.getProperty(TSP_PROP_AUTH);
				// Missing "auth" means no authentication, so getAuthType never returns null for a
				// built config.
				if(authentication == null)
					authentication = TSP_NO_AUTH;
				
				config.setAuthType(authentication);								
								
				String strTimeout = props.getProperty(TSP_PROP_TIMEOUT);
				// -1 marks a timeout that is absent or empty. A non-numeric value throws
				// NumberFormatException, which is caught and logged below, and no config is returned.
				Integer timeout = -1;
				
				if(strTimeout != null && !strTimeout.isEmpty())
					timeout = Integer.valueOf(strTimeout);
				
				config.setTimeout(timeout);
			}
		}
		catch (Exception e) {
			log.errorWithTrace("Error al generar la configuracion de sellado de tiempo : " + name, e);
			config = null;
		}
		finally {
			// Closed in finally so the resource is released on both the success and the error
			// path.
			if(istream != null) {
				try {
					istream.close();
				} 
				catch (IOException e) {
					log.errorWithTrace("[Tsp] Error cerrando manejador.", e);
				}
			}
		}
		
		return config;
	}
	
}
