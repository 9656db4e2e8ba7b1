/*
 * Reads the holder and entity fields of one certificate kind from attributes of the certificate's
 * directory name. Each field is looked up by a CertTools constant and taken from the first value
 * of the returned Vector. Every lookup catches its own exceptions, logs them and returns the empty
 * string it started with, so a missing attribute gives "" rather than an exception. getFullName
 * builds on getName2 and getSurnames and falls back to a description attribute when both are
 * blank. Organization unit and alternative id are always empty, and the type is a fixed string.
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.util.CertTools;
import java.util.Vector;

public class FnmtAcApeInfo extends CertificateInfo {

   // Logger
   private static final EsignaLogger log = EsignaLogger.getLogger2(FnmtAcApeInfo.class.getName());

   /**
    * Constructs a new instance of this class by giving a Certificate, so the
    * method to retrieve values will work only with such a Certificate.
    *
    * @param cert the certificate for the information to be retrieved.
    */
   public FnmtAcApeInfo(com.valnomex.esigna.crypto.cert.CertificateInfo cert)
   {
      super(cert);
   }

   @Override
   public final String getCompanyName() {

      String subscriberCompanyName = "";

      try
      {
         // Get certificate information
         Vector values = certificate.getDirectoryName().getValues(CertTools.APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_ENTIDAD_PROPIETARIA_DEROID);
         // Only the first value is used when the attribute repeats; an empty or null Vector leaves
         // the result as "".
         if ((values != null) && (values.size() > 0))
         {
            subscriberCompanyName = (String) values.get(0);
         }
      }
      catch (Exception e)
      {
         log.error2("[getSubscriberCompanyName] Error recuperando el nombre de la compa\u00f1ia.", e);
      }
      return subscriberCompanyName;
   }

   /**
    * Trace: name "" and surnames "" give " "; name "" with surnames " " (a blank second surname
    * only) give "  ". Those values, and "", switch to the first description value. Any other mix
    * is kept as built, so name "" with surnames "A" returns " A".
    */
   @Override
   public final String getFullName() {
      String subscriberPhisicalPersonName = "";

      try
      {
         // Getting name and surnames from certificate
         String name = getName2();
         String surnames = getSurnames();
         subscriberPhisicalPersonName = name.concat(" ").concat(surnames);
         if (subscriberPhisicalPersonName == null ||
                  subscriberPhisicalPersonName.equals("") ||
                  subscriberPhisicalPersonName.equals(" ") ||
                  subscriberPhisicalPersonName.equals("  ")) {
            Vector values = certificate.getDirectoryName().getValues(CertTools.APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_DESCRIPTION_DEROID);
            if ((values != null) && (values.size() > 0))
            {
               subscriberPhisicalPersonName = (String) values.get(0);
            }
         }


      }
      catch (Exception e)
      {
         log.error2("[getSubscriberPhisicalPersonName] Error recuperando SubscriberPhisicalPersonName.", e);
      }
      return subscriberPhisicalPersonName;
   }

   @Override
   public final String getName2() {
      // readName already catches and logs its own failures, so no try block is needed here.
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
         log.error2("[getSubjectSurname] Error recuperando apellidos.", e);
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
         Vector values = certificate.getDirectoryName().getValues(CertTools.APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_RESPONSABLE_NOMBRE_DEROID);
         if ((values != null) && (values.size() > 0))
         {
            name = (String) values.get(0);
         }
      }
      catch (Exception e)
      {
         log.error2("[getName] Error recuperando nombre.", e);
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
         Vector values = certificate.getDirectoryName().getValues(CertTools.APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_RESPONSABLE_APELLIDO_1_DEROID);
         if ((values != null) && (values.size() > 0))
         {
            surnames = (String) values.get(0);
         }
         // The second surname is appended after a space even when no first surname was found. So
         // second "B" alone gives " B", and both "A" and "B" give "A B". If this second lookup
         // throws, the first surname already stored is still returned.
         Vector values2 = certificate.getDirectoryName().getValues(CertTools.APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_RESPONSABLE_APELLIDO_2_DEROID);
         if ((values2 != null) && (values2.size() > 0))
         {
            String secondSurname = (String) values2.get(0);
            surnames = surnames.concat(" ").concat(secondSurname);
         }
      }
      catch (Exception e)
      {
         log.error2("[getSurNames] Error recuperando apellidos.", e);
      }
      return surnames;

   }

   @Override
   public final String getNif() {

      String nif = "";

      try
      {
         // Get certificate information
         Vector values = certificate.getDirectoryName().getValues(CertTools.APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_RESPONSABLE_NIF_DEROID);
         // Same first-value pattern as getCompanyName: "" on an absent attribute or a failure.
         if ((values != null) && (values.size() > 0))
         {
            nif = (String) values.get(0);
         }
      }
      catch (Exception e)
      {
         log.error2("[getNIF] Error recuperando Nif.", e);
      }
      return nif;
   }

   @Override
   public final String getCif() {
      String cif = "";

      try
      {
         // Get certificate information
         Vector values = certificate.getDirectoryName().getValues(CertTools.APE_ACTUACION_ADMINISTRATIVA_AUTOMATIZADA_ENTIDAD_CIF_DEROID);
         if ((values != null) && (values.size() > 0))
         {
            cif = (String) values.get(0);
         }
      }
      catch (Exception e)
      {
         log.error2("[getCIF] Error recuperando Cif de la organizaci\u00f3n.", e);
      }
      return cif;
   }

   /**
    * Always "" for this kind, replacing the base lookup of the subject's organizational unit.
    */
   @Override
   public final String getOrganizationUnit() {
      String organizationUnit = "";

      return organizationUnit;
   }

   /**
    * Always "", replacing the base lookup of the subject title.
    */
   @Override
   public final String getAlternativeId() {
      String alternativeId = "";

      return alternativeId;

   }

   /**
    * Uses the certificate's serial number text, not the common-name-or-unit value the base class
    * returns.
    */
   @Override
   public final String getSerialNumber() {
      return certificate.getSerialNumberText();
   }

   /**
    * FnmtAcApeOidInfo returns the same string, so the type alone does not tell the two apart.
    */
   @Override
   public final String getType() {
      return "fnmt_ac_ape";
   }

}
