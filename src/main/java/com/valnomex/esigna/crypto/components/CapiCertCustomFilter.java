package com.valnomex.esigna.crypto.components;

import com.entrust.toolkit.capi.CertContext;
import com.entrust.toolkit.capi.CertStore;
import com.entrust.toolkit.credentials.CapiCertFilter;
import com.valnomex.esigna.api.util.LogToolbox;

import iaik.x509.X509Certificate;

import java.math.BigInteger;

/**
 * Clase que filtra los certificados del almacén de windows
 *
 */
public class CapiCertCustomFilter implements CapiCertFilter
{
  /** Número de serie que se quiere filtrar */
  private BigInteger			serialNumber;

  /**  LOG de la clase */
  private static final LogToolbox       log             =
                                        LogToolbox.createLogInstance(CapiCertCustomFilter.class.getName());

  /**
   * Instancia un nuevo filtro para el número de serie especificado
   * 
   * @param sNumber Número de serie del certificado 
   */
  public CapiCertCustomFilter(BigInteger sNumber)
  {
    this.serialNumber = sNumber;
  }

  /** 
   * Método que recibirá todos los certificados presentes en el almacén
   * y los filtrará según el número de serie  
   */
  public boolean acceptCertificate(CertContext cc, CertStore cs)
  {
    // A failure to parse the certificate bytes is logged and the entry is rejected, so no
    // exception leaves the filter.
    boolean cert = false;
    try
    {
      X509Certificate certif = new X509Certificate(((cc.getCertBytes())));
      BigInteger cNumber = certif.getSerialNumber();
      // Only the serial number is compared. Certificates from different issuers that share a
      // serial all pass. BigInteger.equals compares numeric value.
      if (cNumber.equals(this.serialNumber))
        cert = true;
    }
    catch (Exception ex)
    {
      log.errorWithTrace("Error al aceptar el certificado : ", ex);
    }
    return cert;
  }
}
