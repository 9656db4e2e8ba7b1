package com.valnomex.esigna.crypto.signer.impl;

import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.signer.api.ValueList;

import java.util.ArrayList;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * 
 * <pre>
 * &lt;b&gt;Descripci&oacute;n:&lt;/b&gt;
 * Clase que define el tipo de indicaci√≥n de compromiso.
 *
 * </pre>
 */
public class CommitmentTypeIndication2 implements ValueList
{
  /** Nombre del tipo */
  private String typeName = null;

  /** Lista de valores */
  private ArrayList values = new ArrayList();

  /** Identificador del tipo de compromiso */
  private DERObjectIdentifier identifier = null;

  /** Logger. */
  private static final EsignaLogger logger = EsignaLogger.getLogger2(CommitmentTypeIndication2.class.getName());

  /**
   * 
   * <pre>
   * &lt;b&gt;Descripci&oacute;n:&lt;/b&gt;
   * Constructor de la clase.
   *
   * &lt;b&gt;Par&aacute;metros:&lt;/b&gt;
   * &lt;br&gt;String theTypeName nombre del tipo de compromiso.
   *
   * </pre>
   */
  public CommitmentTypeIndication2(final String theTypeName)
  {
    // Only the name is set here. The identifier stays null until setValue is called, and the value
    // list starts empty.
    typeName = theTypeName;
  }

  /**
   * 
   * <pre>
   * &lt;b&gt;Descripci&oacute;n:&lt;/b&gt;
   * M&eacute;todo que obtiene el tama&ntilde;o.
   *
   * &lt;b&gt;Par&aacute;metros:&lt;/b&gt;
   * &lt;br&gt;None
   *
   * &lt;b&gt;Retorno:&lt;/b&gt;
   * &lt;br&gt;int tama&ntilde;o.
   * </pre>
   */
  @Override
  public final int size()
  {
    return values.size();
  }

  /**
   * 
   * <pre>
   * &lt;b&gt;Descripci&oacute;n:&lt;/b&gt;
   * M&eacute;todo que obtiene el elemento en la posici&oacute;n indicada.
   *
   * &lt;b&gt;Par&aacute;metros:&lt;/b&gt;
   * &lt;br&gt;int position - posici&oacute;n del elemento
   *
   * &lt;b&gt;Retorno:&lt;/b&gt;
   * &lt;br&gt;String elemento, o cadena vac&iacute;a si no existe
   * </pre>
   */
  @Override
  public final String getItem(final int position)
  {
    // An out-of-range position, including a negative one, is logged and returns the empty string
    // instead of throwing. A stored null is returned as null.
    String value = "";
    try
    {
      value = (String) values.get(position);
    }
    catch (Exception e)
    {
      logger.error2("", e);
    }
    return value;
  }

  /**
   * 
   * <pre>
   * &lt;b&gt;Descripci&oacute;n:&lt;/b&gt;
   * M&eacute;todo que a&ntilde;ade un elemento.
   *
   * &lt;b&gt;Par&aacute;metros:&lt;/b&gt;
   * &lt;br&gt;String item - elemento a a&ntilde;adir
   *
   * &lt;b&gt;Retorno:&lt;/b&gt;
   * &lt;br&gt;None
   * </pre>
   */
  @Override
  public final void addItem(final String item)
  {
    // Null and duplicate items are accepted as given.
    values.add(item);
  }

  /**
   * 
   * <pre>
   * &lt;b&gt;Descripci&oacute;n:&lt;/b&gt;
   * M&eacute;todo que define el valor.
   *
   * &lt;b&gt;Par&aacute;metros:&lt;/b&gt;
   * &lt;br&gt;Object theId define el valor.
   *
   * &lt;b&gt;Retorno:&lt;/b&gt;
   * &lt;br&gt;None
   * </pre>
   */
  @Override
  public final void setValue(final Object theId)
  {
    // A value that is not a DERObjectIdentifier fails with ClassCastException. Null is accepted
    // and clears the identifier.
    this.identifier = (DERObjectIdentifier) theId;
  }

  /**
   * 
   * <pre>
   * &lt;b&gt;Descripci&oacute;n:&lt;/b&gt;
   * M&eacute;todo que trae el nombre del tipo de compromiso
   *
   * &lt;b&gt;Par&aacute;metros:&lt;/b&gt;
   * &lt;br&gt;None.
   *
   * &lt;b&gt;Retorno:&lt;/b&gt;
   * &lt;br&gt;String nombre del tipo de compromiso
   * </pre>
   */
  public final String getTypeName()
  {
    return typeName;
  }

  /**
   * 
   * <pre>
   * &lt;b&gt;Descripci&oacute;n:&lt;/b&gt;
   * M&eacute;todo que trae el valor.
   *
   * &lt;b&gt;Par&aacute;metros:&lt;/b&gt;
   * &lt;br&gt;None.
   *
   * &lt;b&gt;Retorno:&lt;/b&gt;
   * &lt;br&gt;Object valor.
   * </pre>
   */
  @Override
  public final Object getValue()
  {
    return identifier;
  }

  // ****************************** Metodos
  // estaticos **********************************

  /**
   * 
   * <pre>
   * &lt;b&gt;Descripci&oacute;n:&lt;/b&gt;
   * M&eacute;todo que retorna un identificador de un tipo de compromiso.
   *
   * &lt;b&gt;Par&aacute;metros:&lt;/b&gt;
   * &lt;br&gt;int type - &iacute;ndice del tipo (1 a 6)
   *
   * &lt;b&gt;Retorno:&lt;/b&gt;
   * &lt;br&gt;DERObjectIdentifier.
   * </pre>
   */
  public static DERObjectIdentifier getCommitmentTypeId(final int type) throws Exception
  {
    // Maps 1 to 6 onto the commitment-type identifiers. toIndex is the inverse, so both must
    // change together.
    DERObjectIdentifier oId = null;

    try
    {
      switch (type)
      {
      case 1:
        oId = PKCSObjectIdentifiers.id_cti_ets_proofOfOrigin;
        break;
      case 2:
        oId = PKCSObjectIdentifiers.id_cti_ets_proofOfReceipt;
        break;
      case 3:
        oId = PKCSObjectIdentifiers.id_cti_ets_proofOfDelivery;
        break;
      case 4:
        oId = PKCSObjectIdentifiers.id_cti_ets_proofOfSender;
        break;
      case 5:
        oId = PKCSObjectIdentifiers.id_cti_ets_proofOfApproval;
        break;
      case 6:
        oId = PKCSObjectIdentifiers.id_cti_ets_proofOfCreation;
        break;
      default:
        // Any other number, including zero or a negative one, is logged in the catch below and
        // rethrown.
        throw new Exception("[getCommitmentTypeIdentifier], Error en el tipo commitmentTypeId.");
      }
    }
    catch (Exception oExc)
    {
      logger.error("[CCommitmentTypeIndicationDefinition] Exception - getCommitmentTypeIdentifier");
      throw oExc;
    }
    return oId;
  }

  /**
   * 
   * <pre>
   * &lt;b&gt;Descripci&oacute;n:&lt;/b&gt;
   * M&eacute;todo que retorna el &iacute;ndice del tipo de compromiso.
   *
   * &lt;b&gt;Par&aacute;metros:&lt;/b&gt;
   * &lt;br&gt;DERObjectIdentifier identifier.
   *
   * &lt;b&gt;Retorno:&lt;/b&gt;
   * &lt;br&gt;int &iacute;ndice del tipo (1 a 6).
   * </pre>
   */
  public static int toIndex(final DERObjectIdentifier identifier) throws Exception
  {
    // Inverse of getCommitmentTypeId. A null identifier raises NullPointerException, which is
    // logged and rethrown just like an unknown identifier.
    int result = 0;
    try
    {
      if (identifier.equals(PKCSObjectIdentifiers.id_cti_ets_proofOfOrigin))
        result = 1;
      else if (identifier.equals(PKCSObjectIdentifiers.id_cti_ets_proofOfReceipt))
        result = 2;
      else if (identifier.equals(PKCSObjectIdentifiers.id_cti_ets_proofOfDelivery))
        result = 3;
      else if (identifier.equals(PKCSObjectIdentifiers.id_cti_ets_proofOfSender))
        result = 4;
      else if (identifier.equals(PKCSObjectIdentifiers.id_cti_ets_proofOfApproval))
        result = 5;
      else if (identifier.equals(PKCSObjectIdentifiers.id_cti_ets_proofOfCreation))
        result = 6;
      else
        throw new Exception("[getCommitmentTypeIdentifier], Error en el tipo commitmentTypeId.");

    }
    catch (Exception oExc)
    {
      logger.error("[CCommitmentTypeIndicationDefinition] Exception - getCommitmentTypeIdentifier");
      throw oExc;
    }
    return result;
  }
}
