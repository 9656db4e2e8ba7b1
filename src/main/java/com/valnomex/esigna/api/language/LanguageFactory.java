package com.valnomex.esigna.api.language;

import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * La internacionalización se hace mediante bundles cargados según el idioma
 * activado, castellano o catalan.
 */
public class LanguageFactory {
	
	private static final LogToolbox log = LogToolbox.createLogInstance(LanguageFactory.class.getName()); 

	public String idioma;
	public String localidad;
	
	/**
	 * Valor correspondiente al idioma Castellano
	 */
	public final static String CASTELLANO = "es_ES";
        
	/**
	 * Valor correspondiente al idioma Catalan
	 */
	public final static String CATALAN = "ca_ES";

        /**
         * idioma por defecto (castellano)
         */
        private static Locale DEFAULT_IDIOMA = new Locale("es", "ES");
        
	/**
	 * idioma 
	 */
	private static Locale OTHER_IDIOMA = null;

	/**
	 * ultimo bundle cargado
	 */
	private static ResourceBundle options = null;

        
	/**
	 * Constructor.
	 * Busca el archivo properties a traves de la ruta exepath 
         * y obtiene el idioma. 
	 */	
	public LanguageFactory() {
            // Looks for conf/esigna.properties under the exepath property, or under user.dir when
            // exepath is unset. Its "language" key overrides es_ES. A missing file or a read error
            // keeps es_ES and is only logged.
            String idioma = CASTELLANO;
            FileInputStream aux = null;
            try {
               String fichero = System.getProperty("exepath");
	       if(fichero == null){
		  fichero = System.getProperty("user.dir");
	       } 
	       fichero = FileToolbox.concatPath(fichero,"conf");
            fichero = FileToolbox.concatPath(fichero,"esigna.properties");
            
            if(new File(fichero).exists()){
                Properties p = new Properties();
                aux = new FileInputStream(fichero);
                p.load(aux);

                idioma = p.getProperty("language", idioma);
            }
            
         } catch(Exception ex) {
            log.error(ex);
        } finally { 
	     // The stream is closed even when load fails; a failure to close is only logged.
	     if(aux != null) {
	       try {
                  aux.close();
               } catch(Exception ex) {
                  log.errorWithTrace(ex.getMessage(), ex);
               }
	     }
	}

        // Splits at the last '_', so "ca_ES" gives language "ca" and country "ES". A value without
        // '_' is taken as a language with no country.
        int sep = idioma.lastIndexOf('_');
        String id = sep < 0 ? idioma : idioma.substring(0, sep);
        String loc = sep < 0 ? "" : idioma.substring(sep + 1, idioma.length());

        // This field is static, so every instance and every later getRsBundle call share the last
        // locale set.
        OTHER_IDIOMA = new Locale(id,loc);
        Locale locale = OTHER_IDIOMA;

	// Changes the default locale of the whole JVM, so ResourceBundle.getBundle calls elsewhere
	// that pass no locale follow it too.
	Locale.setDefault(OTHER_IDIOMA);
	}

        /**
         * Constructor.
         * @param p Recibe las propiedades cargadas en esigna.properties y
	*	monta un Locale con el idioma encontrado en esigna.properties. Valor para el idioma o español por defecto.
         */
        public LanguageFactory (Properties p) {
            String idioma = CASTELLANO;
            try {
                // A null p throws NullPointerException here, which is logged while es_ES is kept.
                idioma = p.getProperty("language", idioma);
            } catch(Exception ex) {
               log.error(ex);
           } 
            int sep = idioma.lastIndexOf('_');
            String id = sep < 0 ? idioma : idioma.substring(0, sep);
            String loc = sep < 0 ? "" : idioma.substring(sep + 1, idioma.length());

            OTHER_IDIOMA = new Locale(id,loc);
            Locale locale = OTHER_IDIOMA;

	    Locale.setDefault(OTHER_IDIOMA);
        }
        
        /**
         * idioma must be non-null.
         */
        public LanguageFactory (String idioma) {
            int sep = idioma.lastIndexOf('_');
            String id = sep < 0 ? idioma : idioma.substring(0, sep);
            String loc = sep < 0 ? "" : idioma.substring(sep + 1, idioma.length());

            OTHER_IDIOMA = new Locale(id,loc);
            Locale locale = OTHER_IDIOMA;

	    Locale.setDefault(OTHER_IDIOMA);
        }
        
	/**
	 * Devolver el idioma por defecto
	 * 
	 * @return java.util.Locale
	 */
	public static Locale getDefaultIdioma() {
            // Until some constructor has run, OTHER_IDIOMA is null and this returns es_ES.
            Locale rtn = null;
            if(OTHER_IDIOMA != null) {
                rtn = OTHER_IDIOMA;
            } else {
                rtn = DEFAULT_IDIOMA;
            }
		return rtn;
	} // getDefaultIdioma()

	/**
	 * Devuelve un ResourceBundle con todos los mensajes con un nombre
	 * determinado para el idioma por defecto
	 *
	 * @param properties nombre del bundle
	 * @return java.util.ResourceBundle
	 */
	public static ResourceBundle getRsBundle(String properties) {
                // Overwrites the shared options field on every call. Throws
                // MissingResourceException when no bundle with that name exists.
                options = ResourceBundle.getBundle(properties,LanguageFactory.getDefaultIdioma());
		return options;
	}
}
