/*
 * Adapts the identity getters of GenericClientCertificate by parsing standard subject fields. CIF
 * is the subject serial number, NIF is cut out of the common name, and the surname is trimmed at
 * the first '-'.
 */
package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;

public class AccvPublicEmpClientCertificate extends GenericClientCertificate {

    public static final String ACCV_CERT_PUBLIC_EMPLOYEE_V1_POLICY_ID = "1.3.6.1.4.1.8149.3.13.1.0";
    private static final LogToolbox logger = LogToolbox.createLogInstance(AccvPublicEmpClientCertificate.class.getName());

    public AccvPublicEmpClientCertificate(String folder, X509Certificate x509Certificate) {
        super(folder, x509Certificate);
    }

    @Override
    public String getCIF() {
        return getSubjectSerialNumber();
    }

    @Override
    public String getNIF() {
        String commonName = getSubjectCommonName();
        //El NIF es la parte del nombre común que sigue a ':'
        String[] subjectCommonNameData = commonName.split(":");
        return subjectCommonNameData[1];
    }

    @Override
    public String getSubscriberPhisicalPersonName() {
        String retValue = "";
        try {
            retValue = getSubjectGivenName().concat(" ").concat(getSubjectSurname());
        } catch (Exception ex) {
            logger.errorWithTrace("", ex);
        }
        return retValue;
    }

    //Nos quedamos con la parte anterior al primer '-'
    @Override
    public String getSubjectSurname() {
        String retValue = "";
        String[] dataSurname;
        try {
            String surname = super.getSubjectSurname();
            dataSurname = surname.split("-");

            // "X Y - Z" splits into "X Y " and " Z", giving "X Y" once one trailing space is
            // dropped. With no '-', or only a trailing one as in "X-", the array has one element
            // and "" is returned.
            if (dataSurname != null && dataSurname.length > 1) {
                retValue = dataSurname[0];

                if(retValue.endsWith(" ")){
                    retValue = retValue.substring(0, retValue.length()-1);
                }
            }
        } catch (Exception ex) {
            logger.errorWithTrace("", ex);
        }
        return retValue;
    }
    

}
