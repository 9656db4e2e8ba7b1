package com.valnomex.esigna.crypto.signer.api;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Interfaz abstracta que represent a un firmante.
 * 
 *
 */
public interface SignerInfo2
{

  /**
   * <pre>
   * &lt;b&gt;Descripci√≥n:&lt;/b&gt;
   * M√©todo que obtiene el nombre del firmante.
   *
   * &lt;b&gt;Par√°metros:&lt;/b&gt;
   * &lt;br&gt;None.
   *
   * &lt;b&gt;Retorno:&lt;/b&gt;
   * &lt;br&gt;String nombre del firmante.
   * </pre>
   */
  public String getSignerName();

  /**
   * <pre>
   * &lt;b&gt;Descripci√≥n:&lt;/b&gt;
   * M√©todo que obtiene el identificador del firmante.
   *
   * &lt;b&gt;Par√°metros:&lt;/b&gt;
   * &lt;br&gt;None.
   *
   * &lt;b&gt;Retorno:&lt;/b&gt;
   * &lt;br&gt;String identificador del firmante.
   * 
   * </pre>
   */
  public String getSignerId();


  /**
   * @return Formato de firma
   */
  public String getSignatureFormat();

  /**
   * @return Listado de identificadores de pol&iacute;tica
   */
  public List<String> getPolicyIds();

  /**
   * Returns a list of urls for the Certificate
   * 
   * @return A list of String objects(Urls)
   */
  public List<String> getCertificateUrls();

  /**
   * <pre>
   * &lt;b&gt;Descripci√≥n:&lt;/b&gt;
   * M&eacute;todo que obtiene los bytes de la firma.
   *
   * &lt;b&gt;Par√°metros:&lt;/b&gt;
   * &lt;br&gt;None.
   *
   * &lt;b&gt;Retorno:&lt;/b&gt;
   * &lt;br&gt;byte[] bytes de la firma.
   * </pre>
   */
  public byte[] getSignatureBytes();

  /**
   * <pre>
   * &lt;b&gt;Descripci√≥n:&lt;/b&gt;
   * M√©todo que obtiene la fecha de firmado.
   *
   * &lt;b&gt;Par√°metros:&lt;/b&gt;
   * &lt;br&gt;None.
   *
   * &lt;b&gt;Retorno:&lt;/b&gt;
   * &lt;br&gt;Date fecha de firmado.
   * </pre>
   */
  public Date getSigningTime();

  /**
   * <pre>
   * &lt;b&gt;Descripci√≥n:&lt;/b&gt;
   * M√©todo que obtiene el algoritmo usado para el digest en el firmado.
   *
   * &lt;b&gt;Par√°metros:&lt;/b&gt;
   * &lt;br&gt;None.
   *
   * &lt;b&gt;Retorno:&lt;/b&gt;
   * &lt;br&gt;String algoritmo usado para el digest.
   * 
   * </pre>
   */
  public String getHashAlgorithm();

  /**
   * <pre>
   * &lt;b&gt;Descripci√≥n:&lt;/b&gt;
   * M√©todo que obtiene el algoritmo usado para el firmado.
   *
   * &lt;b&gt;Par√°metros:&lt;/b&gt;
   * &lt;br&gt;None.
   *
   * &lt;b&gt;Retorno:&lt;/b&gt;
   * &lt;br&gt;String algoritmo usado para el firmado.
   * 
   * </pre>
   */
  public String getSignatureAlgorithm();

  /**
   * @return Identificador del firmante
   */
  @Deprecated
  public String getLegacyId();

  /**
   * @return True si los datos de la firma son consistentes, en otro caso false
   */
  public boolean isValid();

  /**
   * @return Motivo por el que se firma el documento. Puede no estar definido
   */
  public String getReason();

  /**
   * @return Lugar donde se firma el documento. Puede no estar definido
   */
  public String getLocation();

  /**
   * @return Datos de contacto del firmante. Puede no estar definido
   */
  public String getContact();

  /**
   * @return Filtro del firmado
   */
  public String getFilterName();

  /**
   * @return Subfiltro (como se ha hecho el firmado)
   */
  public String getSubFilter();

  /**
   * @return Nombre del software que hizo la firma digital
   */
  public String getProducer();
  
  /**
   * @return Attributes de la firma
   */
  public ArrayList getAttributes3();

  /**
   * @return Politica (URL, identificador y nombre), tipo de contenido, roles y valor de la firma
   */
  public String getPolicyUrl();

  public String getPolicyId();

  public String getPolicyName();

  public String getContentType();

  public List getRoles();

  public String getSignatureValue();
  
}
