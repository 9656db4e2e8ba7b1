/*
 * Picks a profile object for an X.509 certificate from the SHA-1 digest of its issuer name and, in
 * many branches, from its certificate policy, subject name or description field. The constructor
 * computes the digest once and runs a single if/else chain over known digests. It stores two
 * results: provider, which every data getter forwards to, and policyName, a tag string. Neither
 * changes after construction. A static flag read once from configuration is shared by all
 * instances.
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.cert.CertificateInfo;

import java.security.cert.X509Certificate;
import javax.security.auth.x500.X500Principal;

/**
 * Resolves the profile of a certificate from the SHA-1 digest of its issuer name and,
 * for most issuers, from its certificate policy. The profile-specific data is delegated
 * to the resolved profile.
 */
public class CertificateProfileResolver extends CertificateInfo {
  /**
   * Tag values for policyName. Some branches use string literals or the provider's own type tag
   * instead of these.
   */
  private static String CAMERFIRMA_CORPORATIVO     = "ac_camerfirma_corporativo";
  private static String CAMERFIRMA_PERSONA_JURIDICA = "ac_camerfirma_persona_juridica";
  private static String CAMERFIRMA_INVOICE        = "ac_camerfirma_invoice";
  private static String CAMERFIRMA_PERSONA_FISICA  = "ac_camerfirma_persona_f\u00edsica";
  private static String CAMERFIRMA_REPRESENTANTE_EMPRESA = "ac_camerfirma_representante_empresa";
  private static String DNIE                      = "ac_dnie";
  private static String ACCV                      = "ac_accv";
  private static String FNMTCA2                   = "ac_fnmtca2";
  private static String FNMTCA2_PJ                = "ac_fnmtca2_pj";
  private static String FNMT_ADMP_SW              = "ac_fnmt_admp_sw";
  private static String FNMT_ADMP_HW              = "ac_fnmt_admp_hw";
  private static String FNMT_ADMP_SW_DESARROLLO   = "ac_fnmt_admp_sw_desarrollo";
  private static String FNMT_ADMP_HW_DESARROLLO   = "ac_fnmt_admp_hw_desarrollo";
  private static String APE_FNMT                  = "ac_ape_fnmt";
  private static String GSE_FUNCION_PUBLICA        = "ac_gse_funcion_publica";
  private static String GSE_REPRESENTANTE_EMPRESA  = "ac_gse_representante_empresa";
  private static String GSE_PERTENENCIA_EMPRESA    = "ac_gse_pertenencia_empresa";
  private static String GSE_PERSONA_JURIDICA       = "ac_gse_persona_juridica";
  private static String GSE_PERSONA_NATURAL        = "ac_gse_persona_natural";
  private static String GSE_FACTURA_ELECTRONICA    = "ac_gse_factura_electronica";
  private static String GSE_PROFESIONAL_TITULADO   = "ac_gse_profesional_titulado";
  private static String GENERIC                   = "generic";
  /**
   * Issuer digest in the same Base64 form the constructor builds. One branch compares against this
   * constant; the others compare against literals.
   */
  private static String ISSUER_DIGEST_SW           = "sRm7C6sTUQYPWnW5UMPq8ZL3vDY=";
  
  /**
   * Resolved profile that every data getter forwards to. It uses the fully qualified name because
   * the import of the other CertificateInfo, which this class extends, shadows the same-package
   * type of that name.
   */
  private com.valnomex.esigna.api.crypto.certificate.CertificateInfo provider;
  /**
   * Starts as the generic tag. Branches that never assign it, and the failure path, keep this
   * value.
   */
  private String policyName = GENERIC;
  private static boolean showCustodianAssigner = true;
  
  static {
    // Runs once when the class loads. The current value true is passed as the default for when the
    // crypto property is absent, and every instance reads the same result.
    showCustodianAssigner = PropertiesManager.getPropertyOrDefaultBool("crypto", "showcustodianassigner",
        showCustodianAssigner);
  }
  
  
  /**
   * Leaves provider null, so every getter except getPolicyName and isCustodianAssignerShown needs
   * the certificate constructor.
   */
  public CertificateProfileResolver() {
    super();
  }
  
  /**
   * The super call runs before the field initializers, so policyName already holds the generic tag
   * when the chain starts. Inherited accessors such as getCertificatePolicy are read only after
   * the superclass has received the certificate.
   */
  public CertificateProfileResolver(X509Certificate certificate) {
    super(certificate);
    
    // Any exception in the chain lands in the catch block below. That includes the checked charset
    // exception, and runtime ones such as a null policy in branches that call equals on it without
    // a null check. The catch sets the base profile but does not reset policyName, so the tag
    // stays generic or keeps a value assigned before the failure.
    try {
      // The chain's key is built like this: the issuer DN in RFC 2253 form is encoded as
      // ISO-8859-1 bytes, hashed with SHA-1 and Base64 encoded. The 20-byte digest gives a
      // 28-character string. Characters outside ISO-8859-1 are replaced during encoding, and any
      // difference in how the DN is written produces a different key.
      String issuerDigest = BinaryUtil.encodeBase64Text(CryptoUtils.computeDigest(
          certificate.getIssuerX500Principal().getName(X500Principal.RFC2253).getBytes("ISO-8859-1"), "SHA-1"));
      
      // Line breaks are stripped in case the encoder wraps its output, because every literal below
      // is a single line and equals would fail on any break.
      issuerDigest = issuerDigest.replaceAll("\r\n", ""); // dos2unix
      issuerDigest = issuerDigest.replaceAll("\n", "");   // dos2unix
      
      // FNMT ================================================================================================
      if (issuerDigest.equals("XBAQecwhUVdwwWPZY6b88iVd04A=")) {
        // The null check keeps a certificate without a policy out of this case. Such a certificate
        // goes on to the alternative CIF test and, if that fails, to the base profile.
        if (getCertificatePolicy() != null && getCertificatePolicy().equals("1.3.6.1.4.1.5734.3.5")) {
          provider = new FnmtPhysicalPersonInfo(this);
          policyName = FNMTCA2;
        }
        else if (getFnmtAltCif() != null && !getFnmtAltCif().equals("")) {
          provider = new FnmtLegalPersonInfo(this);
          policyName = FNMTCA2_PJ;
        }
        else {
          provider = new com.valnomex.esigna.api.crypto.certificate.CertificateInfo(this);
          policyName = GENERIC;
        }
      }
      else if (issuerDigest.equals("/uyT1E5afL7ubpWUyor2uijSX4E=")
            || issuerDigest.equals("EnaBl4Sir1PDwVG85agvhmNB8Bo=")
            || issuerDigest.equals("6CWyDLdPF+yKVQr492msQ33BaNQ=")) {
        
        if (getCertificatePolicy().equals("1.3.6.1.4.1.5734.3.14")
        || getCertificatePolicy().equals("1.3.6.1.4.1.5734.3.15")) {
          // Two policies share this provider. A third policy gets FnmtAcApeInfo under the same
          // tag.
          provider = new FnmtAcApeOidInfo(this);
          policyName = APE_FNMT;
        }
        else if (getCertificatePolicy().equals("1.3.6.1.4.1.5734.3.13")) {
          provider = new FnmtAcApeInfo(this);
          policyName = APE_FNMT;
        }
        else if (getCertificatePolicy().equals("1.3.6.1.4.1.5734.3.3.4.4.1")) {
          // Only the third digest of this group selects the development variant of the tag; the
          // other two get the plain one. policyName is set before the provider because
          // SubscriberCertificateInfo receives it as an argument.
          if (issuerDigest.equals("6CWyDLdPF+yKVQr492msQ33BaNQ="))
            policyName = FNMT_ADMP_HW_DESARROLLO;
          else
            policyName = FNMT_ADMP_HW;
          provider = new SubscriberCertificateInfo(this, policyName);
        }
        else if (getCertificatePolicy().equals("1.3.6.1.4.1.5734.3.3.4.4.2")) {
          if (issuerDigest.equals("6CWyDLdPF+yKVQr492msQ33BaNQ="))
            policyName = FNMT_ADMP_SW_DESARROLLO;
          else
            policyName = FNMT_ADMP_SW;
          provider = new SubscriberCertificateInfo(this, policyName);
        }
        else {
          provider = new com.valnomex.esigna.api.crypto.certificate.CertificateInfo(this);
          policyName = GENERIC;
        }
      }
      else if (issuerDigest.equals("hdVL46wd6cjxXehp1II16LLKhPw=")) {
        // Null-checked like the first branch. Every other case gets the base profile and the
        // generic tag.
        if (getCertificatePolicy() != null && getCertificatePolicy().equals("1.3.6.1.4.1.5734.3.10.1")) {
          provider = new FnmtPhysicalIssuerInfo(this);
          policyName = FNMTCA2;
        }
        else {
          provider = new com.valnomex.esigna.api.crypto.certificate.CertificateInfo(this);
          policyName = GENERIC;
        }
      }
      // ACCV ================================================================================================
      else if (issuerDigest.equals("2fZfF1HW9m5JP2gtQNTl2JZrO1A=")) {
        // Only the provider class depends on the policy here. Every outcome, including the
        // GenericCertificate fallback, gets the same tag, assigned after the chain.
        if (getCertificatePolicy().equals("1.3.6.1.4.1.8149.3.13.1.0")) {
          provider = new PublicEmployeeCertificate(this);
        }
        else if (getCertificatePolicy().equals("1.3.6.1.4.1.8149.3.13.2.0")) {
          provider = new PublicEmployeeCertificateA(this);
        }
        else if (getCertificatePolicy().equals("1.3.6.1.4.1.8149.3.13.3.0")) {
          provider = new PublicEmployeeCertificateB(this);
        }
        else if (getCertificatePolicy().equals("1.3.6.1.4.1.8149.3.17.2.0")) {
          provider = new OrganSealSoftwareCertificate(this);
        }
        else {
          provider = new GenericCertificate(this);
        }
        policyName = ACCV;
      }
      else if (issuerDigest.equals("2AK/htWJYez8X3VM3tDEahlMAFs=")
      && certificate.getSubjectDN().getName().toLowerCase().indexOf("ou=aplicaciones") >= 0) {
        provider    = new GenericCertificate(this);
        policyName  = ACCV;
      }
      else if (issuerDigest.equals("2AK/htWJYez8X3VM3tDEahlMAFs=")
      && certificate.getSubjectDN().getName().toLowerCase().indexOf("ou=aplicaciones") == -1) {
        // Same policy table as the earlier digest, plus one extra policy mapped to
        // PublicEmployeeCertificateB. The fallback is PhysicalPersonCertificate rather than
        // GenericCertificate.
        if (getCertificatePolicy().equals("1.3.6.1.4.1.8149.3.13.1.0")) {
          provider = new PublicEmployeeCertificate(this);
        }
        else if (getCertificatePolicy().equals("1.3.6.1.4.1.8149.3.13.2.0")) {
          provider = new PublicEmployeeCertificateA(this);
        }
        else if (getCertificatePolicy().equals("1.3.6.1.4.1.8149.3.13.3.0")
            || getCertificatePolicy().equals("1.3.6.1.4.1.8149.3.18.1.0")) {
          provider = new PublicEmployeeCertificateB(this);
        }
        else if (getCertificatePolicy().equals("1.3.6.1.4.1.8149.3.17.2.0")) {
          provider = new OrganSealSoftwareCertificate(this);
        }
        else {
          provider = new PhysicalPersonCertificate(this);
        }
        policyName = ACCV;
      }
      else if (issuerDigest.equals("cdm4YLH0Stsw4HBpg57ALR1p2tg=")) {
        // Chosen by digest alone; the policy is not read.
        provider = new LegalPersonCertificate(this);
        policyName = ACCV;
      }
      // Camerfirma ==========================================================================================
      else if (issuerDigest.equals(ISSUER_DIGEST_SW)) {
        // This digest and the next one share the tag but use different provider classes.
        provider = new X500FallbackCertificate(this);
        policyName = CAMERFIRMA_CORPORATIVO;
      }
      else if (issuerDigest.equals("qghoWj2cV0jJJsUI9dOE71kKxBQ=")) {
        provider = new X500Certificate(this);
        policyName = CAMERFIRMA_CORPORATIVO;
      }
      else if (issuerDigest.equals("qTvMwMbcYofmbPMxypVZQ62OY+0=")) {
        provider = new DefaultPolicyProfile(this);
        // Here the tag is the issuer digest string itself rather than an ac_ name.
        policyName = "qTvMwMbcYofmbPMxypVZQ62OY+0=";
      }
      // Certicamara =========================================================================================
      else if (issuerDigest.equals("qQexf4TrxsPmYQSasVrZejt92qQ=")
           ||  issuerDigest.equals("Ekeb5F/VcOugRVcEoII3U7NarGQ=")
           ||  issuerDigest.equals("uhD+o3a/2TFAS/+9s9MvbD/riyM=")
           ||  issuerDigest.equals("2htR9+m1X/m/kIgaU3D0NSm8b7s=")) {
        // Four issuer digests share one policy mapping.
        String certPolicy = this.getCertificatePolicy();
        
        // A missing policy takes the one-argument ConfigurableProfile and keeps the generic tag.
        // For a policy outside the table, the kept policyName is still the generic tag at this
        // point, and that value is what ConfigurableProfile receives.
        if (certPolicy != null) {
          // An unknown policy keeps the current policy name.
          policyName = certPolicy.equals("1.3.6.1.4.1.23267.50.1.3") ? "ac_certicamara_funcion_publica"
                     : certPolicy.equals("1.3.6.1.4.1.23267.50.1.8") ? "ac_certicamara_persona_juridica"
                     : certPolicy.equals("1.3.6.1.4.1.23267.50.1.5") ? "ac_certicamara_persona_natural"
                     : certPolicy.equals("1.3.6.1.4.1.23267.50.1.1") ? "ac_certicamara_pertenencia_empresa"
                     : certPolicy.equals("1.3.6.1.4.1.23267.50.1.4") ? "ac_certicamara_profesional_titulado"
                     : certPolicy.equals("1.3.6.1.4.1.23267.50.1.2") ? "ac_certicamara_representante_empresa"
                     : policyName;
          
          provider = new ConfigurableProfile(this, policyName);
        }
        else {
          provider = new ConfigurableProfile(this);
        }
      }
      // GSE =================================================================================================
      else if (issuerDigest.equals("wr8XsrLfDPtwp5FAnyUHyVLO3RE=")) {
        String certPolicy = this.getCertificatePolicy();
        
        // Any policy outside this table yields the generic tag, yet the provider is still a
        // FixedTypeCertificateInfo carrying that tag rather than the base profile.
        policyName = certPolicy.equals("1.3.6.1.4.1.31136.1.10.1.1.6.1.1") ? GSE_FACTURA_ELECTRONICA
                   : certPolicy.equals("1.3.6.1.4.1.31136.1.10.1.1.3.1.1") ? GSE_FUNCION_PUBLICA
                   : certPolicy.equals("1.3.6.1.4.1.31136.1.10.1.1.7.1.2") ? GSE_PERSONA_JURIDICA
                   : certPolicy.equals("1.3.6.1.4.1.31136.1.10.1.1.5.1.1") ? GSE_PERSONA_NATURAL
                   : certPolicy.equals("1.3.6.1.4.1.31136.1.10.1.1.1.1.1") ? GSE_PERTENENCIA_EMPRESA
                   : certPolicy.equals("1.6.8.1.3.6.1.4.1.31136.10.2.4.1.1") ? GSE_PROFESIONAL_TITULADO
                   : certPolicy.equals("1.3.6.1.4.1.31136.1.10.1.1.2.1.1") ? GSE_REPRESENTANTE_EMPRESA
                   : GENERIC;

        provider = new FixedTypeCertificateInfo(this, policyName);
      }
      // Camerfirma ==========================================================================================
      else if (issuerDigest.equals("MAyR+72VSIL4xxije8YBd/732FA=") || issuerDigest.equals("mBRr3EAeqnk3G/oyNqdT0KUH8d4=")) {
        // The description field is tested before the policy. A null or empty description gives the
        // base profile even when the policy would match. CAM-PJ is checked before CAM-PFF, so a
        // description containing both selects the legal-person profile. Only other non-empty
        // descriptions reach the policy comparisons.
        String typeCode = certificateData.getDescription();
        
        if (typeCode == null || typeCode.equals("")) {
          provider = new com.valnomex.esigna.api.crypto.certificate.CertificateInfo(this);
          policyName = GENERIC;
        }
        else if (typeCode.indexOf("CAM-PJ") >= 0) {
          provider = new CamerfirmaLegalPersonProfile(this);
          policyName = CAMERFIRMA_PERSONA_JURIDICA;
        }
        else if (typeCode.indexOf("CAM-PFF") >= 0) {
          provider = new ElectronicInvoiceSubject(this);
          policyName = CAMERFIRMA_INVOICE;
        }
        else if (getCertificatePolicy().equals("1.3.6.1.4.1.17326.10.9.2.1.1")
              || getCertificatePolicy().equals("1.3.6.1.4.1.17326.10.8.2.2.2")
              || getCertificatePolicy().equals("1.3.6.1.4.1.17326.10.8.2.1.1")) {
          provider = new CamerfirmaNaturalPersonProfile(this);
          policyName = CAMERFIRMA_PERSONA_FISICA;
        }
        else if (getCertificatePolicy().equals("1.3.6.1.4.1.17326.10.9.3.1.1")) {
          provider = new CamerfirmaCompanyRepProfile(this);
          policyName = CAMERFIRMA_REPRESENTANTE_EMPRESA;
        }
        else {
          provider = new com.valnomex.esigna.api.crypto.certificate.CertificateInfo(this);
          policyName = GENERIC;
        }
      }
      else if (issuerDigest.equals("Azl9pwLso8oNky4nbj5PMnEyvaw=")) {
        // Reduced form of the previous branch: only a description containing CAM-PJ gets a
        // specific profile, and the policy is never read.
        String typeCode = certificateData.getDescription();
        
        if (typeCode == null || typeCode.equals("")) {
          provider = new com.valnomex.esigna.api.crypto.certificate.CertificateInfo(this);
          policyName = GENERIC;
        }
        else if (typeCode.indexOf("CAM-PJ") >= 0) {
          provider = new CamerfirmaLegalPersonProfile(this);
          policyName = CAMERFIRMA_PERSONA_JURIDICA;
        }
        else {
          provider = new com.valnomex.esigna.api.crypto.certificate.CertificateInfo(this);
          policyName = GENERIC;
        }
      }
      // Camerfirma seals and employees ======================================================================
      else if (issuerDigest.equals("cTbrrzqpbqKD+cz6LWwuZp1zDIo=")) {
        String certPolicy = this.getCertificatePolicy();
        
        // Tags in this group are literals. For the classes that take the tag as an argument, the
        // tag is assigned before the provider is built.
        if (certPolicy.equals("1.3.6.1.4.1.17326.1.3.3.2")) {
            provider = new MediumLevelSealSubject(this);
            policyName = "ac_camerfirma_sello_actuacion_automatizada_nivel_medio";
        }
        else if (certPolicy.equals("1.3.6.1.4.1.17326.1.3.3.1")) {
            provider = new HighLevelSealSubject(this);
            policyName ="ac_camerfirma_sello_actuacion_automatizada_nivel_alto";
        }
        else if (certPolicy.equals("1.3.6.1.4.1.17326.1.3.4.4")) {
          policyName = "ac_camerfirma_empleado_nivel_medio";
          provider = new ProfessionalPersonSubject(this, policyName);
        }
        else if (certPolicy.equals("1.3.6.1.4.1.17326.1.3.4.1")) {
          policyName = "ac_camerfirma_empleado_firma_nivel_alto";
          provider = new PhysicalPersonSubject(this, policyName);
        }
        else if (certPolicy.equals("1.3.6.1.4.1.17326.1.3.4.2")) {
          policyName = "ac_camerfirma_empleado_autentificacion_nivel_alto";
          provider = new PhysicalPersonSubject(this, policyName);
        }
        else if (certPolicy.equals("1.3.6.1.4.1.17326.1.3.4.3")) {
          policyName = "ac_camerfirma_empleado_cifrado_nivel_alto";
          provider = new PhysicalPersonSubject(this, policyName);
        }
        else {
          // An unmatched policy still gets MediumLevelSealSubject but keeps the generic tag.
          provider = new MediumLevelSealSubject(this);
        }
      }
      // AC-DNIE ==============================================================================================
      else if (issuerDigest.equals("lRYTAZys/n11oSlBirY3rH7AoYU=")
           ||  issuerDigest.equals("w2zC9+jecvgvZbJMV/+GmX5JWsM=")
           ||  issuerDigest.equals("yjj5JThE62r+G2RVQD7IzrUhMsM=")) {
        // Three issuer digests map to this profile and tag without any policy check.
        provider = new DnieProfile(this);
        policyName = DNIE;
      }
      // ACCV =================================================================================================
      else if (issuerDigest.equals("EzjcAV5sWYwFf+cg7/r2/9D5oz8=")) {
        String certPolicy = this.getCertificatePolicy();
          
        if (certPolicy.equals("1.3.6.1.4.1.8149.3.10.2.0")) {
          provider = new AccvLegalPersonCertInfo(this);
          // policyName copies the provider's type tag, so getPolicyName and getProfileType return
          // the same value for this case.
          policyName = provider.getType();
        }
        else {
          provider = new com.valnomex.esigna.api.crypto.certificate.CertificateInfo(this);
          policyName = GENERIC;
        }
      }
      else if (issuerDigest.equals("wvlCVbleZobu3c9QMFNlgXmeiK4=")) {
        String certPolicy = this.getCertificatePolicy();
        
        // Each recognised policy passes its own type label to the provider, and some classes also
        // get the policy string. The tag again comes from provider.getType().
        if (certPolicy.equals("1.3.6.1.4.1.8149.3.18.2.0")) {
          provider = new SpanishSubjectInfo(this, "accv_empleado_publico_nivel_medio");
          policyName = provider.getType();
        }
        else if (certPolicy.equals("1.3.6.1.4.1.8149.3.13.4.0")) {
          provider = new SpanishSubjectInfo(this, "accv_empleado_publico");
          policyName = provider.getType();
        }
        else if (certPolicy.equals("1.3.6.1.4.1.8149.3.7.5.0")) {
          provider = new FixedValueCertInfo(this, "accv_persona_fisica", "1.3.6.1.4.1.8149.3.7.5.0");
          policyName = provider.getType();
        }
        else if (certPolicy.equals("1.3.6.1.4.1.8149.3.6.6.0")) {
          provider = new FixedValueCertInfo(this, "accv_persona_fisica_hw", "1.3.6.1.4.1.8149.3.6.6.0");
          policyName = provider.getType();
        }
        else if (certPolicy.equals("1.3.6.1.4.1.8149.3.16.3.0")) {
          provider = new AccvHwSealInfo(this, "accv_sello_organo_hw", "1.3.6.1.4.1.8149.3.16.3.0");
          policyName = provider.getType();
        }
        else if (certPolicy.equals("1.3.6.1.4.1.8149.3.17.3.0")) {
          provider = new OrganSealHardwareCertificate(this, "accv_sello_organo_sw", "1.3.6.1.4.1.8149.3.17.3.0");
          policyName = provider.getType();
        }
        else if (certPolicy.equals("1.3.6.1.4.1.8149.3.20.1.0")) {
          provider = new AccvSubjectInfo(this, "accv_pertenencia_empresa");
          policyName = provider.getType();
        }
        else if (certPolicy.equals("1.3.6.1.4.1.8149.3.5.4.0")) {
          provider = new PersonCertInfo(this, "accv_aplicacion");
          policyName = provider.getType();
        }
        else {
          provider = new com.valnomex.esigna.api.crypto.certificate.CertificateInfo(this);
          policyName = GENERIC;
        }
      } // Reniec ==============================================================================================
      else if (issuerDigest.equals("pcQlXyPFcTR9gtlnSoAlvf5wQL0=")
           ||  issuerDigest.equals("XD2ghTjSfX1orjri58csYXLJzsg=")
           ||  issuerDigest.equals("96IJaXFINIartZ1PAKU17kH72xM=")) {
        // Each of these two digest groups maps to one provider regardless of policy. The tag is
        // whatever that provider reports as its type.
        provider    = new NifCifCertificateInfo(this, "ac_reniec_III");
        policyName  = provider.getType();
      } // Reniec ==============================================================================================
      else if (issuerDigest.equals("WCOQFoA8l1HKIXYb8Wsxj03u5xA=")
           ||  issuerDigest.equals("2b/owWIoX3IcODrha5QfvlaQW74=")) {
        provider    = new NifOnlyCertificateInfo(this, "ac_reniec_persona_natural");
        policyName  = provider.getType();
      }
      // Andes ===============================================================================================
      else if (issuerDigest.equals("dm2mbU9G955/WmBA7Iw31Eq4NjQ=")) {
        String certPolicy = this.getCertificatePolicy();
        
        if (certPolicy.equals("1.3.6.1.4.1.31304.1.2.1.1.2")) {
          policyName = "ac_andes_persona_natural";
        }
        else if (certPolicy.equals("1.3.6.1.4.1.31304.1.2.9.1.2")) {
          policyName = "ac_andes_persona_juridica";
        }
        else if (certPolicy.equals("1.3.6.1.4.1.31304.1.2.4.1.2")) {
          policyName = "ac_andes_representante_empresa";
        }
        else if (certPolicy.equals("1.3.6.1.4.1.31304.1.2.3.1.2")) {
          policyName = "ac_andes_profesional_titulado";
        }
        else if (certPolicy.equals("1.3.6.1.4.1.31304.1.2.5.1.2")) {
          policyName = "ac_andes_pertenencia_empresa";
        }
        else if (certPolicy.equals("1.3.6.1.4.1.31304.1.2.2.1.2")) {
          policyName = "ac_andes_comunidad_academica";
        }
        else if (certPolicy.equals("1.3.6.1.4.1.31304.1.2.8.1.2")) {
          policyName = "ac_andes_funcion_publica";
        }
        
        // This branch has no fallback provider. An unmatched policy leaves the generic tag, and
        // TypedCertificate still receives it.
        provider = new TypedCertificate(this, policyName);
      }
      // Comodo ==============================================================================================
      else if (issuerDigest.equals("uqRDo34YAXyMREAT6mPz7EFUiAg=")) {
        String certPolicy = this.getCertificatePolicy();
        // Neither outcome assigns policyName, so certificates from this issuer keep the generic
        // tag while the provider differs.
        if (certPolicy != null && certPolicy.equals("1.3.6.1.4.1.6449.1.2.1.3.5")) {
          provider = new LabeledProfile(this, "ac_comodo_email_client_authentication");
        }
        else {
          provider = new com.valnomex.esigna.api.crypto.certificate.CertificateInfo(this);
        }
      }
      // ACA =================================================================================================
      else if (issuerDigest.equals("VRG7RBsRoyo0qzWb9SLExDspudk=")
           ||  issuerDigest.equals("CLR/DuxGihotfg4tIxhcWZK4o9Y=")) {
        String certPolicy = this.getCertificatePolicy();
        // The flag ensures AcaProfile is built only after a tag has been set. A null policy fails
        // every test and ends with the base profile and the generic tag.
        boolean knownPolicy = true;
        
        if (certPolicy != null && certPolicy.equals("1.3.6.1.4.1.16533.10.2.1")) {
          policyName = "ac_aca_colegiado";
        }
        else if (certPolicy != null && certPolicy.equals("1.3.6.1.4.1.16533.10.3.1")) {
          policyName = "ac_aca_personal_administrativo";
        }
        else if (certPolicy != null && certPolicy.equals("1.3.6.1.4.1.16533.10.5.1")
             ||  certPolicy != null && certPolicy.equals("1.3.6.1.4.1.16533.20.2.1")) {
          policyName = "ac_aca_persona_juridica";
        }
        else if (certPolicy != null && certPolicy.equals("1.3.6.1.4.1.16533.20.3.1")) {
          policyName = "ac_aca_sello_electronico";
        }
        else if (certPolicy != null && certPolicy.equals("1.3.6.1.4.1.16533.20.1.1")) {
          policyName = "ac_aca_abogado_penalnet";
        }
        else if (certPolicy != null && certPolicy.equals("1.3.6.1.4.1.16533.20.4.1")) {
          policyName = "ac_aca_personal_colegio_profesional";
        }
        else if (certPolicy != null && certPolicy.equals("1.3.6.1.4.1.16533.10.9.1")) {
          policyName = "ac_aca_abogado_europeo";
        }
        else {
          knownPolicy = false;
        }
        
        if (knownPolicy) {
          provider = new AcaProfile(this, policyName);
        }
        else {
          provider = new com.valnomex.esigna.api.crypto.certificate.CertificateInfo(this);
          policyName = GENERIC;
        }
      }
      else if (issuerDigest.equals("fo43v/4CQ9TDz+Gz6GbveXcy6hQ=")) {
        // No tag is assigned, so the generic tag remains.
        provider = new BanrepCertificate(this);
      }
      else {
        // An issuer digest not listed above gets the base profile.
        provider = new com.valnomex.esigna.api.crypto.certificate.CertificateInfo(this);
        policyName = GENERIC;
      }
    }
    catch (Exception e) {
      // Any failure while reading the certificate falls back to the generic profile.
      provider = new com.valnomex.esigna.api.crypto.certificate.CertificateInfo(this);
    }
  }
  
  
  /* ===========================================================================================================
   * DELEGATION
   * ===========================================================================================================
   */
  
  public final String getFullName() {
    // Each getter below forwards to the provider chosen in the constructor. Several forward under
    // a different name: getCountry returns the provider's getFallbackName, getDepartment its
    // getCompanyName, and getIdentifier its getAlternativeId.
    return provider.getFullName();
  }

  public final String getSurnames() {
    return provider.getSurnames();
  }

  public final String getIdentifier() {
    return provider.getAlternativeId();
  }

  public final String getOrganization2() {
    return provider.getOrganizationUnit();
  }

  public final String getTitle2() {
    return provider.getName2();
  }

  public final String getCountry() {
    return provider.getFallbackName();
  }

  public final String getDepartment() {
    return provider.getCompanyName();
  }
  
  public final String getCif() {
    return provider.getCif();
  }

  public final String getNif() {
    return provider.getNif();
  }
  
  public final String getPolicyName() {
    // Fixed at construction, whereas getProfileType asks the provider on each call. The two are
    // equal in the branches that copy provider.getType(); elsewhere they come from separate
    // sources.
    return policyName;
  }
  
  /**
   * Gets the type tag of the resolved profile.
   * @return The type tag of the resolved profile.
   */
  public final String getProfileType() {
    return provider.getType();
  }
  
  public final boolean isCustodianAssignerShown() {
    // Same value for every instance, read from configuration when the class loaded.
    return showCustodianAssigner;
  }
}
