/*
 * Reports whether the signing engine configured under the crypto section's signengine key is
 * afirma. A missing key, any other value or a failed read means the default engine, so the result
 * is false.
 */
package com.valnomex.esigna.crypto.engine;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.EsignaLogger;

/**
 * Class EngineChecker
 * 
 */

public class EngineChecker
{
  // ** Logger **********************************************
  private static final EsignaLogger logger = EsignaLogger.getLogger2(EngineChecker.class.getName());
  //**********************************************************

  //************************************************** STATIC ***************************************

  
  
  private static String propertySection = "crypto";
  private static String propertyKey = "signengine";
  
  private static String defaultEngine = "nativo";
  private static String afirmaEngine = "afirma";
  
  
  public static boolean isAfirmaEngine () {
    
    String engineClass = null;
    
    try
    {
      engineClass = defaultEngine; // Por defecto es nuestro motor
      String prop = PropertiesManager.getProperty(propertySection, propertyKey);
      
      // The value is lowercased first, so "AFIRMA" also matches.
      if (prop != null && afirmaEngine.equals(prop.toLowerCase())) {
        engineClass = afirmaEngine;
      }
      
    }
    catch(Exception oExc) {
      // The error is logged, not rethrown. The default was assigned before the read, so the method
      // returns false.
      logger.error2(oExc.getMessage(),oExc);
    }
    
    return  engineClass.equals(afirmaEngine);
      
  }
  
  
}
