/*
 * Extends the generic signature contract with XML-specific data: the place of signing as city,
 * province, country and postal code, and the signing certificate. It also adds a deprecated
 * version getter. Most inherited methods are redeclared with @Override, which adds no behavior but
 * makes the compiler check that each still matches AdesVerifier.
 */
package com.valnomex.esigna.crypto.verification.xades;

import com.valnomex.esigna.crypto.verification.ades.AdesVerifier;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;

/**
 * PROPOSITO: Esta interfaz sirve para esclarecer la estructura que deberá cumplir un verificador xades
 * 
 * DESCRIPCION
 * 
 * EJEMPLO DE USO: Esta interfaz no debe ser usada o instanciada
 * 
 * 
 */
public interface XadesVerifier extends AdesVerifier {

    @Override
    public byte[] getRefsOnlyTimeStamp();

    @Override
    public byte[] getSigAndRefsTimeStamp();

    @Override
    public byte[] getSignatureTimestamp();

    @Override
    public Date getSigningTime();

    @Override
    public String getOriginalFileName();

    @Override
    public String getOriginalExtension();

    @Override
    public String getCommitmentInfo();

    @Override
    public ArrayList getRevocationValues();

    /**
     * Inherited as void, so implementations return nothing here.
     */
    @Override
    public void getCompleteRevRefsValues();

    @Override
    public void getCertificateValues();

    /**
     * Deprecated; implementations must still provide the inherited getVersion as well.
     */
    @Deprecated
    public String getXadesVersion();

    @Override
    public boolean isAdvancedSignature();

    @Override
    public String getAdvancedProfile();

    @Override
    public String getBaseProfile();

    public String getCity();

    public String getStateOrProvince();

    public String getCountryName();

    public String getPostalCode();

    /**
     * Returns the certificate as a standard X509Certificate, so callers can read it through the
     * java.security.cert API.
     */
    public X509Certificate getSigningCertificate();

}
