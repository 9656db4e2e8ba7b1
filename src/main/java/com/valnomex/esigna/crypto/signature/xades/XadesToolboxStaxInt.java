/*
 * Declares the operations a XAdES toolbox exposes. One group of overloads builds the signed
 * properties and returns them as a String. Another group applies a named subformat and returns
 * nothing, writing its results into the caller's returnInfo map. The remaining accessors read back
 * the canonicalized signed properties, the signature timestamp and its date, the destination path
 * and the StaxManager.
 */
package com.valnomex.esigna.crypto.signature.xades;

import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxManager;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.DataObjectFormatDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignatureProductionPlaceDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signedsignatureproperties.SignerRoleDefinition;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface XadesToolboxStaxInt {
  /**
   * Overload that takes a production place but no signer role. Every overload declares throws
   * Exception, so callers must handle any failure type.
   */
  String applySignedFormats(ESign sign, String mimeType, int documentSize, String[] policyIdentifier, SignatureProductionPlaceDefinition signatureProductionPlaceDefinition, 
      DataObjectFormatDefinition[] dataObjectFormats, boolean includeCertificatePolicies, boolean isKeepingArchivedTimestamp, String[][] additionalNamespaces) throws Exception;

  /**
   * Overload with neither production place nor signer role; the remaining parameters keep the same
   * order as the other two overloads.
   */
  String applySignedFormats(ESign sign, String mimeType, int documentSize, String[] policyIdentifier, DataObjectFormatDefinition[] dataObjectFormats, boolean includeCertificatePolicies, 
      boolean isKeepingArchivedTimestamp, String[][] additionalNamespaces) throws Exception;

  /**
   * The widest signed-format overload, adding a SignerRoleDefinition between the production place
   * and the data object formats.
   */
  String applySignedFormats(ESign sign, String mimeType, int documentSize, String[] policyIdentifier, SignatureProductionPlaceDefinition signatureProductionPlaceDefinition, 
      SignerRoleDefinition signerRole, DataObjectFormatDefinition[] dataObjectFormats, boolean includeCertificatePolicies, boolean isKeepingArchivedTimestamp, String[][] additionalNamespaces) throws Exception;

  /**
   * Smallest subformat overload. Each overload below adds parameters, in turn tsaCredentials with
   * hashAlgorithm and digestHashValue, then certificate, then hmacator, then isKeep. Lists and the
   * map are raw types, so their element types are not checked at compile time.
   */
  void applySubformats(String subformat, boolean addTimeStamp, String tsaUrl, String tsaUser, String tsaPassword, List revocations, List crls, String digestAlgorithm,
      String canonicalizationAlgorithm, boolean forceTimestamp, Map returnInfo, int suffix) throws Exception;

  /**
   * This overload moves the digest and canonicalization algorithms ahead of revocations and crls,
   * so positional callers must follow each overload's own order.
   */
  void applySubformats(String subformat, boolean addTimeStamp, String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String digestAlgorithm, String canonicalizationAlgorithm,
      List revocations, List crls, String hashAlgorithm, String digestHashValue, boolean forceTimestamp, Map returnInfo, int suffix) throws Exception;

  void applySubformats(String subformat, boolean addTimeStamp, String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String digestAlgorithm, String canonicalizationAlgorithm,
      X509Certificate certificate, List revocations, List crls, String hashAlgorithm, String digestHashValue, boolean forceTimestamp, Map returnInfo, int suffix) throws Exception;

  void applySubformats(String subformat, boolean addTimeStamp, String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String digestAlgorithm, String canonicalizationAlgorithm,
      boolean hmacator, X509Certificate certificate, List revocations, List crls, String hashAlgorithm, String digestHashValue, boolean forceTimestamp, Map returnInfo, int suffix) throws Exception;

  void applySubformats(String subformat, boolean addTimeStamp, String tsaUrl, String tsaUser, String tsaPassword, byte[] tsaCredentials, String digestAlgorithm, String canonicalizationAlgorithm,
      boolean hmacator, X509Certificate certificate, List revocations, List crls, String hashAlgorithm, String digestHashValue, boolean forceTimestamp, Map returnInfo, int suffix,
      boolean isKeep) throws Exception;

  /**
   * Canonicalized bytes of the signed properties, as produced by the implementation.
   */
  byte[] getCanonicalizedSignedProperties();

  String getDestinationPath();

  void setDestinationPath(String path);

  StaxManager getStaxManager();

  /**
   * Switches the implementation between digest mode and normal mode.
   */
  void setIsDigest(boolean isDigest);

  /**
   * Raw bytes of the signature timestamp; getSignatureTimeStampDate returns its time as a Date.
   */
  byte[] getSignatureTimeStamp();

  Date getSignatureTimeStampDate();
}
