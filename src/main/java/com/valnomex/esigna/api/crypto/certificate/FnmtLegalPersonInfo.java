package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.EsignaLogger;
import java.util.Vector;

public class FnmtLegalPersonInfo extends CertificateInfo {

   // Logger
   private static final EsignaLogger log = EsignaLogger.getLogger2(FnmtLegalPersonInfo.class.getName());

   /**
    * Constructs a new instance of this class by giving a Certificate, so the
    * method to retrieve values will work only with such a Certificate.
    *
    * @param cert the certificate for the information to be retrieved.
    */
   public FnmtLegalPersonInfo(com.valnomex.esigna.crypto.cert.CertificateInfo cert)
   {
      super(cert);
   }

   @Override
   public final String getCompanyName() {

      String subscriberCompanyName = "";

      // Get certificate information
      Vector extensionList = certificate.getExtensionList("2.5.29.17");
      // A null list leaves "". Nothing here is wrapped in try, so a failing get or cast reaches
      // the caller, unlike the other list getters.
      if (extensionList != null)
      {
         String companyNameKey = "1.3.6.1.4.1.5734.1.6";
         int companyNameIndex = extensionList.indexOf(companyNameKey);
         // The value sits at the position right after its key; a key in last position makes
         // get(index + 1) throw.
         Object companyNameObject = companyNameIndex >= 0 ? extensionList.get(companyNameIndex + 1) : null;
         if (companyNameObject != null)
         {
            subscriberCompanyName = (String) companyNameObject;
         }
      }
      return subscriberCompanyName;

   }

   @Override
   public final String getFullName() {
      Vector extensionList = certificate.getExtensionList("2.5.29.17");
      // Each helper returns "" for a null list or an absent key. Example: name "N" with no
      // surnames gives "N ", which is kept. With neither field, " " trims to "" and the common
      // name is used.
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
         // Fetching inside the try means a failing getExtensionList yields a logged "" here, while
         // getFullName lets it through.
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
    * Static and passed the list, so getFullName fetches it once and shares it between both
    * helpers.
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
            nameObject = nameIndex >= 0 ? extensionList.get(nameIndex + 1) : null;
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
            surnamesObject = firstSurnameIndex >= 0 ? extensionList.get(firstSurnameIndex + 1) : null;
            if (surnamesObject != null)
            {
               surnames = (String) surnamesObject;
            }

            // Get the second surname.
            String secondSurnameKey = "1.3.6.1.4.1.5734.1.3";
            // Appended after a space even if no first surname was found, so second surname "B"
            // alone gives " B".
            int secondSurnameIndex = extensionList.indexOf(secondSurnameKey);
            surnamesObject = secondSurnameIndex >= 0 ? extensionList.get(secondSurnameIndex + 1) : null;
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
         // A null list makes indexOf throw NullPointerException, which the catch turns into "".
         int nifIndex = extensionList.indexOf(nifKey);
         Object nifObject = nifIndex >= 0 ? extensionList.get(nifIndex + 1) : null;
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
   public final String getCif() {
      String cif = "";
      try
      {
         Vector extensionList = certificate.getExtensionList("2.5.29.17");

         // The CIF key is specific to this kind; FnmtAcApeOidInfo reads its CIF from a different
         // key.
         String cifKey = "1.3.6.1.4.1.5734.1.7";
         int cifIndex = extensionList.indexOf(cifKey);
         Object cifObject = cifIndex >= 0 ? extensionList.get(cifIndex + 1) : null;
         if (cifObject != null)
         {
            cif = (String) cifObject;
         }
      }
      catch (Exception e)
      {
         log.error2("", e);
      }

      return cif;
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
      return "fnmt_persona_juridica";
   }

}
