/*
 * Reads the subscriber's name, surnames, NIF, CIF, organization unit and alternative id from
 * directory-name attributes. Each is looked up by a CertTools constant and taken as the first
 * value of the returned Vector. The type string is supplied by the caller and stored once. Each
 * lookup catches, logs and returns "" on failure or absence. getFullName joins getName2 and
 * getSurnames and, unlike FnmtAcApeInfo, has no fallback when both are empty.
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.util.CertTools;
import java.util.Vector;

public class SubscriberCertificateInfo extends CertificateInfo {

   // The certificate type.
   private String certificateType;

   // Logger
   private static final EsignaLogger log2 = EsignaLogger.getLogger2(SubscriberCertificateInfo.class.getName());

   /**
    * Constructs a new instance of this class by giving a Certificate, so the
    * method to retrieve values will work only with such a Certificate.
    *
    * @param cert the certificate for the information to be retrieved.
    * @param certificateType the type of this certificate info (as getType
    *        returns).
    */
   public SubscriberCertificateInfo(com.valnomex.esigna.crypto.cert.CertificateInfo cert, String certificateType)
   {
      super(cert);
      // Stored as given, with no check; getType returns it unchanged, null included.
      this.certificateType = certificateType;
   }

   @Override
   public final String getCompanyName() {

      String subscriberCompanyName = "";

      try
      {
         // Get certificate information
         Vector values = certificate.getDirectoryName().getValues(CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_ENTIDAD_SUSCRIPTORA_DEROID);
         // Only the first value is used; an empty or null Vector leaves "".
         if ((values != null) && (values.size() > 0))
         {
            subscriberCompanyName = (String) values.get(0);
         }
      }
      catch (Exception e)
      {
         log2.error2("[getSubscriberCompanyName] Error recuperando el nombre de la compa\u00f1ia.", e);
      }
      return subscriberCompanyName;
   }

   @Override
   public final String getFullName() {
      String subscriberPhisicalPersonName = "";
      try
      {
         // Getting name and surnames from certificate
         String name = getName2();
         String surnames = getSurnames();
         // There is no fallback: with no name and no surnames the result is " ", and name "" with
         // surnames "A" gives " A".
         subscriberPhisicalPersonName = name.concat(" ").concat(surnames);
      }
      catch (Exception e)
      {
         log2.error2("[getSubscriberPhisicalPersonName] Error recuperando SubscriberPhisicalPersonName.", e);
      }
      return subscriberPhisicalPersonName;
   }

   @Override
   public final String getName2() {
      // readName catches its own failures, so no extra try is needed.
      return readName();
   }

   @Override
   public final String getSurnames() {
      String surnames = "";
      try
      {
         // readSurnames also catches internally, so this catch only covers failures outside its
         // try.
         surnames = readSurnames();
      }
      catch (Exception e)
      {
         log2.error2("[getSubjectSurname] Error recuperando apellidos.", e);
      }
      return surnames;
   }

   /**
    * Gets the Subscriber Name.
    *
    * @return The name.
    */
   private String readName() {

      String name = "";

      try
      {
         // Get certificate information
         Vector values = certificate.getDirectoryName().getValues(CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_NOMBRE_SUSCRIPTOR_DEROID);
         if ((values != null) && (values.size() > 0))
         {
            name = (String) values.get(0);
         }
      }
      catch (Exception e)
      {
         log2.error2("[getName] Error recuperando nombre.", e);
      }
      return name;

   }

   /**
    * Gets the Subscriber Person Surname.
    *
    * @return The Surname.
    */
   private String readSurnames() {
      // Surnames = Surname + SecondSurname
      String surnames = "";

      try
      {
         // Get certificate information
         Vector values = certificate.getDirectoryName().getValues(CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_PRIMER_APELLIDO_SUSCRIPTOR_DEROID);
         if ((values != null) && (values.size() > 0))
         {
            surnames = (String) values.get(0);
         }
         // The second surname is appended after a space even without a first one, so "B" alone
         // gives " B". If this lookup throws, the first surname already read is kept.
         Vector values2 = certificate.getDirectoryName().getValues(CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_SEGUNDO_APELLIDO_SUSCRIPTOR_DEROID);
         if ((values2 != null) && (values2.size() > 0))
         {
            String secondSurname = (String) values2.get(0);
            surnames = surnames.concat(" ").concat(secondSurname);
         }
      }
      catch (Exception e)
      {
         log2.error2("[getSurNames] Error recuperando apellidos.", e);
      }
      return surnames;

   }

   @Override
   public final String getNif() {

      String nif = "";

      try
      {
         // Get certificate information
         Vector values = certificate.getDirectoryName().getValues(CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_NIF_EMPLEADO_DEROID);
         if ((values != null) && (values.size() > 0))
         {
            nif = (String) values.get(0);
         }
      }
      catch (Exception e)
      {
         log2.error2("[getNIF] Error recuperando Nif.", e);
      }
      return nif;
   }

   @Override
   public final String getCif() {
      String cif = "";

      try
      {
         // Get certificate information
         Vector values = certificate.getDirectoryName().getValues(CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_NIF_ENTIDAD_DEROID);
         // The CIF is read from a directory-name attribute of its own, not split out of the serial
         // number attribute as in the base class.
         if ((values != null) && (values.size() > 0))
         {
            cif = (String) values.get(0);
         }
      }
      catch (Exception e)
      {
         log2.error2("[getCIF] Error recuperando Cif de la organizaci\u00f3n.", e);
      }
      return cif;
   }

   @Override
   public final String getOrganizationUnit() {
      String organizationUnit = "";

      try
      {
         // Organization unit and alternative id come from directory-name attributes here, not from
         // the subject fields the base class reads.
         Vector values = certificate.getDirectoryName().getValues(CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_UNIDAD_ORGANIZATIVA_DEROID);
         if ((values != null) && (values.size() > 0))
         {
            organizationUnit = (String) values.get(0);
         }
      }
      catch (Exception e)
      {
         log2.error2("[getSubscriberOrganizationUnit] Error recuperando unidad organizativa.", e);
      }
      return organizationUnit;
   }

   @Override
   public final String getAlternativeId() {
      String alternativeId = "";

      try
      {
         Vector values = certificate.getDirectoryName().getValues(CertTools.FNMT_ADMINISTRACIONES_PUBLICAS_CARGO_DEROID);
         if ((values != null) && (values.size() > 0))
         {
            alternativeId = (String) values.get(0);
         }
      }
      catch (Exception e)
      {
         log2.error2("[getSubscriberOrganizationUnit] Error recuperando unidad organizativa.", e);
      }
      return alternativeId;
   }

   @Override
   public final String getSerialNumber() {
      // Unlike the extension-list classes, this returns the base common-name-or-unit value, not
      // getSerialNumberText.
      return certificate.getCommonNameOrUnitValue();
   }

   @Override
   public final String getType() {
      return this.certificateType;
   }

}
