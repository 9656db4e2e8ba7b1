/*
 * Maps a canonicalization algorithm identifier to a C14n built with the inclusive or exclusive
 * attribute handler and a boolean that is true for the WithComments identifiers. Any other
 * identifier gets the inclusive handler with the flag set to true.
 */
package com.valnomex.esigna.crypto.signature.xades.stax.c14n;

import com.valnomex.esigna.api.util.LogToolbox;

import java.io.OutputStream;

public class StaxCanonicalizerFactory {

  public static final String ALGO_ID_C14N_OMIT_COMMENTS = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";

  public static final String ALGO_ID_C14N_WITH_COMMENTS = ALGO_ID_C14N_OMIT_COMMENTS + "#WithComments";

  public static final String ALGO_ID_C14N_EXCL_OMIT_COMMENTS = "http://www.w3.org/2001/10/xml-exc-c14n#";

  /**
   * Here "WithComments" follows the "#" directly, whereas the inclusive form appends
   * "#WithComments".
   */
  public static final String ALGO_ID_C14N_EXCL_WITH_COMMENTS = ALGO_ID_C14N_EXCL_OMIT_COMMENTS + "WithComments";

  private static final LogToolbox logger = LogToolbox.createLogInstance(StaxCanonicalizerFactory.class.getName());

  /**
   * Returns a canonicalizer for the given algorithm, inclusive with comments when the algorithm is unknown
   * 
   * @param algorithmURI
   * @param os
   * @return Canonicalizer
   * @throws Exception
   */
  public static C14n getCanonicalizer(String algorithmURI, OutputStream os) throws Exception {
    C14n result = null;
    try {
      if (algorithmURI.equals(ALGO_ID_C14N_OMIT_COMMENTS)) {
        result = new C14n(new C14nInclusive(), os, false);
      } else if (algorithmURI.equals(ALGO_ID_C14N_WITH_COMMENTS)) {
        result = new C14n(new C14nInclusive(), os, true);
      } else if (algorithmURI.equals(ALGO_ID_C14N_EXCL_OMIT_COMMENTS)) {
        // The exclusive handler is built without inclusive prefixes.
        result = new C14n(new C14nExclusive(), os, false);
      } else if (algorithmURI.equals(ALGO_ID_C14N_EXCL_WITH_COMMENTS)) {
        result = new C14n(new C14nExclusive(), os, true);
      } else {
        result = new C14n(new C14nInclusive(), os, true);
      }

    } catch (Exception ex) {
      // A null algorithmURI fails in equals with a NullPointerException, which is logged here and
      // rethrown unchanged.
      logger.error("[StaxCanonicalizerFactory] Exception - getCanonicalizer");
      throw ex;
    }
    return result;
  }

}
