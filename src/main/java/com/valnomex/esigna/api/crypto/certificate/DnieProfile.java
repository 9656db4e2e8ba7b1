/*
 * Profile that derives name fields from the common name. Surnames are the words before the first
 * word ending in a comma, and the full name puts the given name in front of them, falling back to
 * the whole common name when the result is blank. The type tag is a fixed string.
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.EsignaLogger;

/**
 * Retrieves DNIe specific info.
 */
public class DnieProfile extends CertificateInfo {
  private static final EsignaLogger LOG = EsignaLogger.getLogger(DnieProfile.class.getName());
  
  
  public DnieProfile(com.valnomex.esigna.crypto.cert.CertificateInfo certificate) {
    super(certificate);
  }
  
  
  /* ===========================================================================================================
   * INHERITED
   * ===========================================================================================================
   */
  
  @Override
  public final String getFullName() {
    // For example, a given name CCC with common name AAA BBB, CCC gives CCC AAA BBB.
    String fullName = certificate.getGivenName()
        + " " + extractGivenName();
    
    // Blank only when both parts are empty or consist of spaces.
    if (fullName.trim().equals("")) {
      fullName = certificate.getCommonName();
    }
    
    return fullName;
  }
  
  @Override
  public final String getSurnames() {
    return extractGivenName();
  }
  
  // Returns the words of the common name up to the first one ending in a comma, without that comma.
  private String extractGivenName() {
    // Trace: AAA BBB, CCC splits into AAA, BBB, and CCC. After BBB, the text is AAA BBB, which is
    // cut at its first comma to AAA BBB. If no word ends in a comma, every word is kept, each
    // followed by a space including the last. A null common name gives the empty string.
    String surnames = "";
    
    try {
      String commonName = certificate.getCommonName();
      if (commonName != null) {
        String[] array = commonName.split(" ");
        for (int i = 0; i < array.length; i++) {
          surnames = surnames.concat(array[i]).concat(" ");
          
          if (array[i].endsWith(",")) {
            surnames = surnames.substring(0, surnames.indexOf((int)','));
            break;
          }
        }
      }
    }
    catch (Exception e) {
      // Logs the exception and returns whatever text had been collected before it.
      LOG.error("", e);
    }
    
    return surnames;
  }
  
  @Override
  public final String getType() {
    return "dnie_persona_fisica";
  }
}
