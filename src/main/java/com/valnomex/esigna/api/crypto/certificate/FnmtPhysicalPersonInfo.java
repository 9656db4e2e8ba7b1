package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.EsignaLogger;
import java.util.Vector;

public class FnmtPhysicalPersonInfo extends CertificateInfo {

   // Logger
   private static final EsignaLogger log = EsignaLogger.getLogger2(FnmtPhysicalPersonInfo.class.getName());

   /**
    * Constructs a new instance of this class by giving a Certificate, so the
    * method to retrieve values will work only with such a Certificate.
    *
    * @param cert the certificate for the information to be retrieved.
    */
   public FnmtPhysicalPersonInfo(com.valnomex.esigna.crypto.cert.CertificateInfo cert)
   {
      super(cert);
   }

   /**
    * Always ""; no company field is read for this kind.
    */
   @Override
   public final String getCompanyName() {
      // No procede para personas físicas.
      return "";
   }

   @Override
   public final String getFullName() {
      Vector extensionList = certificate.getExtensionList("2.5.29.17");
      // The helpers return "" on a null list or absent key, but the getExtensionList call above is
      // uncaught. Example: no name and no surnames give " ", which trims to "", so the common name
      // is returned.
      String subscriberPhisicalPersonName = readFirstField(extensionList).concat(" ").concat(readSecondAndThirdFields(extensionList));

      if (subscriberPhisicalPersonName.trim().equals(""))
      {
         // Sin nombre ni apellidos se utiliza el CommonName.
         subscriberPhisicalPersonName = certificate.getCommonName();
      }

      return subscriberPhisicalPersonName;
   }

   @Override
   public final String getName2() {
      String name = "";
      Vector extensionList = null;

      try
      {
         // Fetching inside the try means a failing fetch yields a logged "" here.
         extensionList = certificate.getExtensionList("2.5.29.17");
         name = readFirstField(extensionList);
      }
      catch (Exception e)
      {
         log.error2("", e);
      }

      return name;

   }

   @Override
   public final String getSurnames() {
      String surnames = "";
      Vector extensionList = null;

      try
      {
         extensionList = certificate.getExtensionList("2.5.29.17");
         surnames = readSecondAndThirdFields(extensionList);
      }
      catch (Exception e)
      {
         log.error2("", e);
      }

      return surnames;

   }

   /**
    * Static and passed the list, so getFullName fetches it once for both helpers.
    */
   private static String readFirstField(Vector extensionList) {

      String name = "";
      Object nameObject = null;

      try
      {
         // Get certificate information
         if (extensionList != null)
         {
            String nameKey = "1.3.6.1.4.1.5734.1.1";
            int nameIndex = extensionList.indexOf(nameKey);
            // The test is written inverted compared with the other extension-list classes, with
            // the same effect: a negative index, meaning the key is absent, gives null.
            nameObject = nameIndex < 0 ? null : extensionList.get(nameIndex + 1);
            if (nameObject != null)
            {
               name = (String) nameObject;
            }
         }

      }
      catch (Exception e)
      {
         log.error2("", e);
      }
      return name;

   }

   // Surnames = Surname + SecondSurname
   private static String readSecondAndThirdFields(Vector extensionList) {

      String surnames = "";
      Object surnamesObject = null;

      try
      {
         // Get certificate information
         if (extensionList != null)
         {
            // Get the first surname.
            String firstSurnameKey = "1.3.6.1.4.1.5734.1.2";
            int firstSurnameIndex = extensionList.indexOf(firstSurnameKey);
            surnamesObject = firstSurnameIndex < 0 ? null : extensionList.get(firstSurnameIndex + 1);
            if (surnamesObject != null)
            {
               surnames = (String) surnamesObject;
            }

            // Get the second surname.
            String secondSurnameKey = "1.3.6.1.4.1.5734.1.3";
            int secondSurnameIndex = extensionList.indexOf(secondSurnameKey);
            // Appended after a space even without a first surname, which gives " B" for second
            // surname "B" alone.
            surnamesObject = secondSurnameIndex < 0 ? null : extensionList.get(secondSurnameIndex + 1);
            if (surnamesObject != null)
            {
               String secondSurname = (String) surnamesObject;
               surnames = surnames.concat(" ").concat(secondSurname);
            }
         }
      }
      catch (Exception e)
      {
         log.error2("", e);
      }
      return surnames;

   }

   @Override
   public final String getNif() {
      String nif = "";

      try
      {
         Vector extensionList = certificate.getExtensionList("2.5.29.17");
         String nifKey = "1.3.6.1.4.1.5734.1.4";
         int nifIndex = extensionList.indexOf(nifKey);
         // The list is not null-checked; a null list throws in indexOf and the catch returns "".
         Object nifObject = nifIndex < 0 ? null : extensionList.get(nifIndex + 1);
         if (nifObject != null)
         {
            nif = (String) nifObject;
         }
      }
      catch (Exception e)
      {
         log.error2("", e);
      }

      return nif;
   }

   @Override
   public final String getOrganizationUnit() {
      // No procede en física
      return "";
   }

   /**
    * Uses serial number text, not the base common-name-or-unit value.
    */
   @Override
   public final String getSerialNumber() {
      return certificate.getSerialNumberText();
   }

   @Override
   public final String getType() {
      return "fnmt_persona_fisica";
   }

}
