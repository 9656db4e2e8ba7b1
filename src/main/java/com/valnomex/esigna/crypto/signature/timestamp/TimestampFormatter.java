/*
 * Produces a timestamp token locally. It assembles a TSTInfo from the fields of a CertificateInfo
 * configuration, signs it as CMS signed data with the caller's private key, and keeps the result
 * as a TimeStampToken. setPrivateKey does this work and must run first. It fills the inherited
 * signedData and signatureValue and the timestampToken field. isSupported then writes the token to
 * a file, and getXmlBytes returns it as DER bytes. Until a token exists, those two return false
 * and null.
 */
package com.valnomex.esigna.crypto.signature.timestamp;

import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.crypto.verify.DocumentSigner;
import com.valnomex.esigna.api.certificate.CertificateInfo;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.signature.cades.CadesFormatter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

import lombok.SneakyThrows;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.SigningCertificate;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.tsp.Accuracy;
import org.bouncycastle.asn1.tsp.MessageImprint;
import org.bouncycastle.asn1.tsp.TSTInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.CollectionStore;
import org.bouncycastle.util.Store;

public class TimestampFormatter extends CadesFormatter {

  private static final EsignaLogger log = EsignaLogger.getLogger2(TimestampFormatter.class.getName());


  /**
   * Supplies every TSTInfo field. It is taken from the signer's getRevocationProvider in the
   * constructor and is read again directly for the generation time.
   */
  private CertificateInfo tsaConfig;
  /**
   * Stays null until setPrivateKey generates signed data with at least one signer, and both output
   * methods test it before use.
   */
  private TimeStampToken timestampToken = null;

  public TimestampFormatter(DocumentSigner documentSigner, X509Certificate[] certificates,
      Collection crls) {
    this.options = documentSigner;
    this.certificates = certificates;
    // A null CRL collection leaves certificateList as inherited; otherwise its elements are copied
    // into a new list.
    if (crls != null) {
      this.certificateList = new ArrayList<>(crls);
    }
    tsaConfig = documentSigner.getRevocationProvider();
  }

  @Override
  @SneakyThrows
  public final void setPrivateKey(PrivateKey key) {
    try {
      CMSSignedDataGenerator gen1 = new CMSSignedDataGenerator();
      TSTInfo tstinfo = buildCommitmentType(tsaConfig);
      byte[] tstByte = tstinfo.getEncoded("DER");

      // With isCheckCrl set, the signing certificate is embedded in the signed data; otherwise
      // this generator adds no certificates at all.
      if (this.options.isCheckCrl()) {
        List<JcaX509CertificateHolder> lstCert = new ArrayList<JcaX509CertificateHolder>();
        lstCert.add(new JcaX509CertificateHolder(this.options.signingCertificate));
        Store certs = new CollectionStore(lstCert);
        gen1.addCertificates(certs);
      }

      // The signed attributes carry the ESS signing-certificate reference, which TimeStampToken
      // requires when it parses the result below.
      gen1.addSignerInfoGenerator(
          buildSignerInfoGenerator(this.options.signingCertificate, key, this.destinationPath,
              this.options.getSignatureAlgorithm(),
              createSigningCertAttributes(this.options.signingCertificate), null));

      // The id_ct_TSTInfo content type and the true flag encapsulate the DER TSTInfo inside the
      // signed data, where TimeStampToken expects to find it.
      this.signedData = gen1.generate(
          new CMSProcessableByteArray(
              PKCSObjectIdentifiers.id_ct_TSTInfo, tstByte),
          true);


      SignerInformationStore stor = this.signedData.getSignerInfos();
      List listSigners = (List) stor.getSigners();
      if (listSigners != null && listSigners.size() > 0) {
        // The last signer is taken; with the single generator added above there is exactly one, so
        // its signature becomes signatureValue.
        SignerInformation signer = (SignerInformation) (listSigners.get(listSigners.size() - 1));

        this.signatureValue = signer.getSignature();
        this.timestampToken = new TimeStampToken(this.signedData);
      }

    } catch (Throwable e) {
      // Any failure, errors included, is logged and wrapped, and @SneakyThrows lets the checked
      // exception leave this void override.
      log.error2("[TSFormatter] Error generando TimestampToken", e);
      throw new EsignFormatterException(e.getMessage(), e);
    }
  }

  /**
   * Maps CertificateInfo fields onto TSTInfo. subjectName gives the policy OID and getEncoded the
   * imprint hash, under the algorithm built from getIssuerName. isCa sets ordering, getVersion the
   * nonce and getSignature an X.500 name for the TSA field. A missing policy or imprint aborts,
   * while accuracy, nonce, name and extensions stay null when their sources are absent.
   */
  @SneakyThrows
  protected final TSTInfo buildCommitmentType(CertificateInfo qtc) {

    try {
      TSTInfo tstinfo;
      // politica de tsa
      ASN1ObjectIdentifier oidTsaPolicy;
      // MessageImprint MessageImprint
      MessageImprint messageImprint;
      // Accuracy accuracy (opcional en nuestro caso)
      Accuracy accuracy = null;
      // Extensions extensions (opcional)
      Extensions extensions = null;
      // Integer serialnumber
      ASN1Integer serialNumber;
      // DERGeneralizedTime
      ASN1GeneralizedTime genTime;
      // DERBoolean ordering
      ASN1Boolean ordering;
      // Name name
      GeneralName genName = null;

      ASN1Integer modulus = null;
      ASN1Integer publicExponent = null;
      ASN1Integer privateExponent = null;
      // Integer nonce (opcional)
      ASN1Integer nonce = null;

      // A null or empty policy string aborts; a malformed OID string makes the constructor throw,
      // and the generic handler below wraps that.
      if (qtc.getSubjectName() != null && !qtc.getSubjectName().equals("")) {
        oidTsaPolicy = new ASN1ObjectIdentifier(qtc.getSubjectName());
      } else {
        throw new EsignFormatterException(
            "[buildTSTinfo] Error de configuracion, politica de tsa no especificada");
      }

      if (qtc.getEncoded() == null) {
        throw new EsignFormatterException(
            "[buildTSTinfo] Error de configuracion, messageImprint no proporcionado");
      }

      messageImprint = new MessageImprint(buildAlgorithmIdentifier(qtc.getIssuerName(), null),
          qtc.getEncoded());


      serialNumber = new ASN1Integer(qtc.getSerialNumber());
      // The generation time reads the tsaConfig field rather than qtc; when called from
      // setPrivateKey both refer to the same object.
      genTime = new ASN1GeneralizedTime(tsaConfig.getPublicKey().getExpirationDate());

      // Accuracy is built only when all three values exist, filling its seconds, millis and micros
      // in that order; otherwise it stays null.
      if (qtc.getModulus() != null && qtc.getPublicExponent() != null
          && qtc.getPrivateExponent() != null) {
        modulus = new ASN1Integer(qtc.getModulus());
        publicExponent = new ASN1Integer(qtc.getPublicExponent());
        privateExponent = new ASN1Integer(qtc.getPrivateExponent());

        accuracy = new Accuracy(modulus, publicExponent, privateExponent);
      }

      ordering = new ASN1Boolean(qtc.isCa());

      if (qtc.getVersion() != null) {
        nonce = new ASN1Integer(qtc.getVersion());
      }

      // Name
      if (qtc.getSignature() != null) {
        X500Name name = X500Name.getInstance(qtc.getSignature());
        genName = new GeneralName(name);
      }

      // Extensions
      if (qtc.getExtensions() != null) {
        // Ready-made extensions take precedence over the list; an empty list falls through and
        // leaves extensions null.
        extensions = qtc.getExtensions();
      } else if (qtc.getExtensionList() != null && qtc.getExtensionList().size() > 0) {
        Extension[] ext = new Extension[qtc.getExtensionList().size()];
        ext = qtc.getExtensionList().toArray(ext);
        extensions = new Extensions(ext);
      }

      tstinfo = new TSTInfo(oidTsaPolicy, messageImprint, serialNumber, genTime, accuracy, ordering,
          nonce, genName, extensions);

      return tstinfo;
    } catch (EsignFormatterException e) {
      // Configuration errors raised above pass through unchanged; only other exceptions are
      // wrapped.
      log.error("[buildTSTinfo] Error general al construir informacion de tsa");
      throw e;
    } catch (Exception e) {
      log.error2("[buildTSTinfo] Error general al construir informacion de tsa", e);
      throw new EsignFormatterException(e.getMessage(), e);
    }
  }

  /**
   * Builds a signed-attribute table holding one ESS signing-certificate attribute, whose ESSCertID
   * comes from buildCertificateReference; any failure is logged and wrapped.
   */
  @SneakyThrows
  protected final AttributeTable createSigningCertAttributes(X509Certificate ownCertificate) {
    try {

      ESSCertID essCertID = buildCertificateReference(ownCertificate);

      DERSet signingCertificate = new DERSet(new SigningCertificate(essCertID));

      Attribute attrSigningCertificate =
          new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificate, signingCertificate);

      Hashtable attributes = new Hashtable();
      // Keyed by the attribute's OID so AttributeTable can look it up by type.
      attributes.put(attrSigningCertificate.getAttrType(), attrSigningCertificate);

      return new AttributeTable(attributes);

    } catch (Exception e) {
      log.error2("[TSFormatter] Error generando TimestampToken", e);
      throw new EsignFormatterException(e.getMessage(), e);
    }
  }

  /**
   * Writes the DER-encoded token to outFile, creating or truncating it, and returns true. It
   * returns false with nothing written when there is no token or the path is null or empty, and
   * also when writing fails, which is only logged.
   */
  @Override
  public final boolean isSupported(String outFile) {
    boolean bRtn = false;

    FileOutputStream fos = null;

    try {
      if (timestampToken != null && outFile != null && !outFile.equals("")) {
        fos = new FileOutputStream(outFile);

        fos.write(timestampToken.getEncoded());
        fos.flush();

        bRtn = true;
      }
    } catch (Exception e) {
      log.error2("[TSFormatter] Error en el volcado del resultado de la firma en el fichero "
          + outFile, e);
    } finally {
      // Closing in finally releases the handle after a failed write too; a close failure is logged
      // and leaves the returned value as it was.
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          log.error2("[TSFormatter] Error cerrando el manejador", e);
        }
      }
    }

    return bRtn;
  }

  /**
   * Returns the DER token, or null when setPrivateKey has produced none or encoding fails.
   */
  @Override
  public final byte[] getXmlBytes() {
    byte[] baRtn = null;

    try {
      if (timestampToken != null) {
        baRtn = timestampToken.getEncoded();
      }
    } catch (Exception e) {
      log.error2("[getSignedDocBytes] Error recuperando datos firmados", e);
    }

    return baRtn;
  }
}
