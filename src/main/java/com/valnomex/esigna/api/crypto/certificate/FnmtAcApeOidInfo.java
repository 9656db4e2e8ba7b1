package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.EsignaLogger;
import java.util.Vector;

public class FnmtAcApeOidInfo extends CertificateInfo {

   // Logger
   private static final EsignaLogger log = EsignaLogger.getLogger2(FnmtAcApeOidInfo.class.getName());

   /**
    * Constructs a new instance of this class by giving a Certificate, so the
    * method to retrieve values will work only with such a Certificate.
    *
    * @param cert the certificate for the information to be retrieved.
    */
   public FnmtAcApeOidInfo(com.valnomex.esigna.crypto.cert.CertificateInfo cert)
   {
      super(cert);
   }

   @Override
   public final String getCompanyName() {

      String subscriberCompanyName = "";

      // Get certificate information
      Vector extensionList = certificate.getExtensionList("2.5.29.17");
      // A null list leaves the name "". Unlike the other getters, nothing here is in a try block,
      // so an exception from get or from the String cast reaches the caller.
      if (extensionList != null)
      {
         String companyNameKey = "1.3.6.1.4.1.5734.1.39";
         int companyNameIndex = extensionList.indexOf(companyNameKey);
         // The value must sit right after its key. indexOf finds the first element equal to the
         // key, and a key in last position makes get(index + 1) throw.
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
      // The helpers return "" for a null list or an absent key, so missing fields do not fail
      // here. The getExtensionList call above is outside any try.
      String subscriberPhisicalPersonName = readFirstField(extensionList).concat(" ").concat(readSecondAndThirdFields(extensionList));

      // Example: no name and no surnames give " ", which trims to "" and switches to the common
      // name. A name "N" alone gives "N ", which is kept.
      if (subscriberPhisicalPersonName.trim().equals("")) {
         //Se utiliza el CommonName.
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
         // getFullName lets the same failure through.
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
    * Static and given the list, so getFullName can fetch the list once and pass it to both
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
               // A non-String value makes this cast throw ClassCastException, which the catch
               // below turns into a logged "".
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
            // The second surname is looked up on its own and appended after a space even when the
            // first is missing, so second "B" alone gives " B".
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
         // The list is not null-checked here. A null list throws NullPointerException in indexOf,
         // which is caught and gives "".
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
         // The CIF key for this kind differs from the one FnmtLegalPersonInfo uses for the same
         // getter.
         String cifKey = "1.3.6.1.4.1.5734.1.15";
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
    * Organization unit and alternative id are read from the extension list here, whereas
    * FnmtLegalPersonInfo inherits the base subject lookups for both.
    */
   @Override
   public final String getOrganizationUnit() {

      String organizationUnit = "";
      try
      {
         Vector extensionList = certificate.getExtensionList("2.5.29.17");
         String organizationUnitKey = "1.3.6.1.4.1.5734.1.38";
         int organizationUnitIndex = extensionList.indexOf(organizationUnitKey);
         Object organizationUnitObject = organizationUnitIndex >= 0 ? extensionList.get(organizationUnitIndex + 1) : null;
         if (organizationUnitObject != null)
         {
            organizationUnit = (String) organizationUnitObject;
         }
      }
      catch (Exception e)
      {
         log.error2("", e);
      }

      return organizationUnit;
   }

   @Override
   public final String getAlternativeId() {
      String alternativeId = "";
      try
      {
         Vector extensionList = certificate.getExtensionList("2.5.29.17");
         String alternativeIdKey = "1.3.6.1.4.1.5734.1.40";
         int alternativeIdIndex = extensionList.indexOf(alternativeIdKey);
         Object alternativeIdObject = alternativeIdIndex >= 0 ? extensionList.get(alternativeIdIndex + 1) : null;
         if (alternativeIdObject != null)
         {
            alternativeId = (String) alternativeIdObject;
         }
      }
      catch (Exception e)
      {
         log.error2("", e);
      }

      return alternativeId;

   }

   /**
    * Uses serial number text rather than the base common-name-or-unit value.
    */
   @Override
   public final String getSerialNumber() {
      return certificate.getSerialNumberText();
   }

   @Override
   public final String getType() {
      return "fnmt_ac_ape";
   }

}
