package com.valnomex.esigna.api.crypto.certificate;

/**
 * Define las operaciones implementadas por los certificados de cliente
 * soportados y/o usados
 * 
 */
public interface ClientCertificateInterface {

  // Method definitions ------------------------

  /**
   * Retorna el nombre de pila del suscriptor en caso de que el certificado sea
   * de persona fisica
   * 
   * @return
   */
  public String getSubscriberPhisicalPersonName();

  /**
   * Retorna la unidad organizacional del suscriptor
   * 
   * @return
   */
  public String getSubscriberOrganizationUnit();

  /**
   * Retorna el nombre en el certificado
   * 
   * @return
   */
  public String getSubjectGivenName();

  /**
   * Retorna los apellidos en el certificado
   * 
   * @return
   */
  public String getSubjectSurname();

  /**
   * Retorna el nombre de la empresa o razon social
   * 
   * @return
   */
  public String getSubscriberCompanyName();

  /**
   * Retorna el cargo del certificado
   * 
   * @return
   */
  public String getSubscriberTitle();

  /**
   * Retorna el nombre de la entidad emisora del certificado
   * 
   * @return
   */
  public String getCertificationAuthorityName();

  /**
   * Recuperar el nombre formatteado manteniendo todas las informaciones
   * 
   * @return
   */
  public String getFormattedCommonName();

  /**
   * Recuperar el DN del certificado
   * 
   * @return
   */
  public Object getDirectoryNameAlternativeName();

  /**
   * Recuperar el numero de identificacion tributaria del suscriptor
   * 
   * @return
   */
  public String getNIF();

  /**
   * Recuperar el numero de identificacion fiscal de la empresa
   * 
   * @return
   */
  public String getCIF();

  /**
   * Recuperar el tipo de certificado
   * 
   * @return
   */
  public String getType();

}
