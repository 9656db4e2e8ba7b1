/*
 * Reaches certificates and private keys in the Windows personal store through the Entrust
 * toolkit's CAPI classes. initializeCapiEntrust loads the native library at the path checked by
 * CryptoUtils and registers the toolkit providers. The other methods then open the store or look
 * up an identity through those classes. generateEntrustCerts fills two parallel vectors that
 * getCerts and getAliasCerts read back, while getEntrustPrivateKey and isEntrust each find a
 * certificate by serial number alone.
 */
package com.valnomex.esigna.crypto.components;

import com.entrust.toolkit.JniInitializer;
import com.entrust.toolkit.User;
import com.entrust.toolkit.capi.CertContext;
import com.entrust.toolkit.capi.CertPropertyId;
import com.entrust.toolkit.capi.CertStore;
import com.entrust.toolkit.capi.CertStoreProvType;
import com.entrust.toolkit.capi.CryptKeyProvInfo;
import com.entrust.toolkit.credentials.CapiCredentialReader;
import com.entrust.toolkit.credentials.CapiIdentities;
import com.entrust.toolkit.credentials.CapiIdentity;
import com.entrust.toolkit.security.provider.Initializer;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * Clase que implementa los métodos de crypto y  managment de identidades de entrust
 *
 */

public class eSignaCryptoEntrustImpl
{
  public static String ENTRUST_TYPE = "ENTRUST_TYPE";
  public static String OTHER_TYPE = "OTHER";
  /**
   * Parallel lists: entry k of certs (iaik certificates) and entry k of aliases (friendly names)
   * come from the same store entry. Both are null until generateEntrustCerts runs.
   */
  private Vector certs = null;
  private Vector aliases = null;
  
  /**  LOG de la clase */
  private static final LogToolbox		log	= LogToolbox.createLogInstance(eSignaCryptoEntrustImpl.class.getName());


   /**
   * obtener la clave privada
   * @param cert
   * @return PrivateKey
   * @throws ESignFormatterException
   */
  public PrivateKey getEntrustPrivateKey(X509Certificate cert) throws ESignFormatterException
  {
    User user = null;
    try
    {

      // The identity is chosen by serial number only. The JCA certificate is re-parsed from its
      // DER encoding into the iaik type that getUserPrivateKey takes. Any failure, including
      // lookup or login, is rethrown as ESignFormatterException.
      user = findUserBySerial(cert.getSerialNumber());
      iaik.x509.X509Certificate ic = new iaik.x509.X509Certificate(cert.getEncoded());
      return user.getUserPrivateKey(ic);
    }
    catch (Exception e)
    {
      throw new ESignFormatterException("Error al obtener la clave privada de la identidad de entrust", e);
    }
  }
  
  
  /**
   * Returns true only when both the library load and the provider registration finish. An
   * Exception is logged and gives false, but an Error raised by the native load is not caught
   * here.
   */
  public boolean initializeCapiEntrust(String providerPath)
  {
    //Inicializa la CAPI de Entrust y registra sus proveedores
    boolean waspopulated = false;
    try
    {
      String path = CryptoUtils.checkEntrustLib(providerPath);
      log.error("Cargando libreria en " + path);
      JniInitializer.initializeCapi(path);
      Initializer.getInstance().setProviders(1);
      waspopulated = true;
    }
    catch (Exception t)
    {
      log.errorWithTrace("Error al inicializar initializeCapiEntrust", t);
    }

    return waspopulated;
  }
  
  /**
   * Obtiene todos los certificados desde el almacen windows
   */
  public void generateEntrustCerts()
  {
    CertStore certs = null;
    CertContext cc = null;
    try
    {
      // Both vectors are replaced before the store is read. A failure partway through leaves them
      // holding the entries read so far, and any Throwable, native errors included, is only
      // logged.
      this.certs = new Vector();
      this.aliases = new Vector();
      // Opens the system store named My. The loop below passes the previous context back in and
      // gets null after the last entry.
      certs = CertStore.openStore(CertStoreProvType.CERT_STORE_PROV_SYSTEM, 0, null, 81920, "My");
     
      while (null != (cc = certs.enumCertificatesInStore(cc)))
      {
        iaik.x509.X509Certificate cert1 = new iaik.x509.X509Certificate(((cc.getCertBytes())));
        
        this.certs.add(cert1);
        String alias = (String)cc.getCertificateProperty(CertPropertyId.CERT_FRIENDLY_NAME_PROP_ID);
        this.aliases.add(alias);
      }
    }
    catch (Throwable e)
    {
      log.errorWithTrace("Error al generar certs generateEntrustCerts", e);
    }
  }

  /**
   * <p>Indica si un certificado es de tipo Entrust</p>
   * @param cert X509Certificate - Certificado a analizar.
   * @return boolean - true si el certificado es de este tipo, false en otro caso.
   */
  public boolean isEntrust(X509Certificate cert)
  {
    boolean result = false;
    CertStore certs = null;
    CertContext cc = null;
    CryptKeyProvInfo info = null;
    
    iaik.x509.X509Certificate x509Cert = null;
    
    try
    {
      certs = CertStore.openStore(CertStoreProvType.CERT_STORE_PROV_SYSTEM, 0, null, 81920, "My");
      
      while (null != (cc = certs.enumCertificatesInStore(cc)))
      {
        // The provider info is read for every entry, but only the first entry whose serial equals
        // the given one decides the result. It is true when that entry's provider name contains
        // entrust in any case, and the loop stops there even when the result is false. No match,
        // or an exception, gives false.
        info = (CryptKeyProvInfo) cc.getCertificateProperty(CertPropertyId.CERT_KEY_PROV_INFO_PROP_ID);
        
        x509Cert = new iaik.x509.X509Certificate(((cc.getCertBytes())));
        
        if( x509Cert.getSerialNumber().equals( cert.getSerialNumber() ) )
        {
        	log.error("Localizado certificado con SERIALNUMBER " + cert.getSerialNumber());
        	
        	if(info != null && info.getProviderName() != null) 
        	{
        		if(info.getProviderName().toLowerCase().contains("entrust")) 
        		{
        			result = true;
        		}
        	}
        	break;
        }
      }
    }
    catch (Exception e)
    {
      log.errorWithTrace("Error en isEntrust", e);
    }
    
    return result;
  }
  
  private static User findUserBySerial(BigInteger s) throws ESignFormatterException
  {
    User user = null;
    CapiIdentity userIdentity = null;
    CapiCertCustomFilter customEntrustFilter = null;
    CapiCredentialReader credentialReader = null;
    try
    {
      customEntrustFilter = new CapiCertCustomFilter(s);
      // CapiCertCustomFilter accepts any store certificate with this serial number, whatever its
      // issuer.
      userIdentity = CapiIdentities.findIdentity(customEntrustFilter);
      credentialReader = new CapiCredentialReader(userIdentity);
      user = new User();

      user.login(credentialReader, null);
    }
    catch (Exception e)
    {
      throw new ESignFormatterException("Error al recuperar la identidad entrust", e);
    }
    return user;
  }
  
  /**
   * Returns the live vector, not a copy, and returns null before generateEntrustCerts has run.
   */
  public Vector getAliasCerts()
  {
    return this.aliases;
  }
  
  public Vector getCerts()
  {
    return this.certs;
  }
}
