/*
 * Maps a transform's algorithm URI to the worker that will process it, and reports which URIs are
 * canonicalization methods. Base64, XPath and the four canonicalization URIs each get a worker.
 * Enveloped-signature, XPath Filter 2 and XSLT are rejected with UntractableCapabilityException,
 * and a missing or unknown URI raises EVerifyStaxException.
 */
package com.valnomex.esigna.crypto.signature.xades.stax.transform;

import com.valnomex.esigna.api.crypto.exceptions.EVerifyStaxException;
import com.valnomex.esigna.api.crypto.exceptions.UntractableCapabilityException;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.TransformsDefinition;

public class TransformWorkerFactory
{
  /**
   * These are matched against getAlgorithm() with String.equals, so a URI must agree character for
   * character, fragment included; the with-comments and plain canonicalization forms are separate
   * cases.
   */
  public static final String TRANSFORM_BASE64 = "http://www.w3.org/2000/09/xmldsig#base64";
  public static final String TRANSFORM_ENVELOPED = "http://www.w3.org/2000/09/xmldsig#enveloped-signature";
  public static final String TRANSFORM_XPATH = "http://www.w3.org/TR/1999/REC-xpath-19991116";
  public static final String TRANSFORM_XPATH2 = "http://www.w3.org/2002/06/xmldsig-filter2";
  public static final String TRANSFORM_XSLT = "http://www.w3.org/TR/1999/REC-xslt-19991116";

  public static final String TRANSFORM_C14N_OMIT_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
  public static final String TRANSFORM_C14N_WITH_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments";
  public static final String TRANSFORM_C14N_EXCL_OMIT_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#";
  public static final String TRANSFORM_C14N_EXCL_WITH_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#WithComments";

  private static final LogToolbox logger = LogToolbox
      .createLogInstance(TransformWorkerFactory.class.getName());


  /**
   * Either returns a non-null worker or throws. The third constructor argument, which the base
   * class stores as endWorkerNodeName, is the node name for Base64 and the algorithm URI for XPath
   * and canonicalization. Any exception, including one from a worker constructor, is logged with a
   * fixed message and rethrown unchanged.
   */
  public static TransformWorker getTransformWorker(String strPrefix, String strNodeName,
      String[][] aAttrs, String aNs[][], TransformsDefinition transform) throws Exception
  {
    TransformWorker workerTransform = null;
    String transformAlgorithm = null;

    try
    {
      // The URI is read once for the comparisons and messages below. Rejecting null here keeps the
      // equals calls from throwing NullPointerException.
      if ((transformAlgorithm = transform.getAlgorithm()) == null)
        throw new EVerifyStaxException("[TransformWorkerFactory] Error no se ha especificado algoritmo para la transformaci"
            + "\u00ef\u00bf\u00bdn.");

      // All four canonicalization URIs build C14NTransformWorker; which variant runs is decided by
      // the canonicalizer that worker obtains for transform.getAlgorithm().
      if (transformAlgorithm.equals(TRANSFORM_BASE64))
        workerTransform = new Base64TransformWorker(strPrefix, strNodeName, strNodeName, aAttrs,
            aNs, transform);
      else if (transformAlgorithm.equals(TRANSFORM_ENVELOPED))
        throw new UntractableCapabilityException("[TransformWorkerFactory] Algoritmo de Transformaci\u00ef\u00bf\u00bdn : "
            .concat(transformAlgorithm).concat(" no implementado."));
      else if (transformAlgorithm.equals(TRANSFORM_XPATH))
        workerTransform = new XpathTransformWorker(strPrefix, strNodeName, transformAlgorithm,
            aAttrs, aNs, transform);
      else if (transformAlgorithm.equals(TRANSFORM_XPATH2))
        throw new UntractableCapabilityException("[TransformWorkerFactory] Algoritmo de Transformaci\u00ef\u00bf\u00bdn : "
            .concat(transformAlgorithm).concat(" no implementado."));
      else if (transformAlgorithm.equals(TRANSFORM_XSLT))
        throw new UntractableCapabilityException("[TransformWorkerFactory] Algoritmo de Transformaci\u00ef\u00bf\u00bdn : "
            .concat(transformAlgorithm).concat(" no implementado."));
      else if (transformAlgorithm.equals(TRANSFORM_C14N_OMIT_COMMENTS))
        workerTransform = new C14NTransformWorker(strPrefix, strNodeName, transformAlgorithm,
            aAttrs, aNs, transform);
      else if (transformAlgorithm.equals(TRANSFORM_C14N_WITH_COMMENTS))
        workerTransform = new C14NTransformWorker(strPrefix, strNodeName, transformAlgorithm,
            aAttrs, aNs, transform);
      else if (transformAlgorithm.equals(TRANSFORM_C14N_EXCL_OMIT_COMMENTS))
        workerTransform = new C14NTransformWorker(strPrefix, strNodeName, transformAlgorithm,
            aAttrs, aNs, transform);
      else if (transformAlgorithm.equals(TRANSFORM_C14N_EXCL_WITH_COMMENTS))
        workerTransform = new C14NTransformWorker(strPrefix, strNodeName, transformAlgorithm,
            aAttrs, aNs, transform);
      else
        throw new EVerifyStaxException("[TransformWorkerFactory] Error no se puede aplicar el algoritmo de transformaci\u00ef\u00bf\u00bdn"
            + " : ".concat(transformAlgorithm));

      return workerTransform;
    }
    catch (Exception e)
    {
      logger.error("[TransformWorkerFactory] Exception - getTransformWorker");
      throw e;
    }
  }


  /**
   * Returns true only for the four URIs that getTransformWorker routes to C14NTransformWorker. A
   * null argument throws NullPointerException because equals is called on it.
   */
  public static boolean isC14NTransform(String transformAlgorithm)
  {
    boolean isC14NTransform = false;

    if (transformAlgorithm.equals(TRANSFORM_C14N_OMIT_COMMENTS))
      isC14NTransform = true;
    else if (transformAlgorithm.equals(TRANSFORM_C14N_WITH_COMMENTS))
      isC14NTransform = true;
    else if (transformAlgorithm.equals(TRANSFORM_C14N_EXCL_OMIT_COMMENTS))
      isC14NTransform = true;
    else if (transformAlgorithm.equals(TRANSFORM_C14N_EXCL_WITH_COMMENTS))
      isC14NTransform = true;

    return isC14NTransform;
  }
}
