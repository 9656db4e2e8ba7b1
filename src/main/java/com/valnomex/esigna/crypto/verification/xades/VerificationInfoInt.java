package com.valnomex.esigna.crypto.verification.xades;

import java.util.ArrayList;
import java.util.Date;

/**
 * PROPOSITO: Esta interfaz sirve para esclarecer la estructura que deberá cumplir un event xades bes
 * 
 * DESCRIPCION
 * 
 * EJEMPLO DE USO: Esta interfaz no debe ser instanciada
 * 
 * 
 */
public interface VerificationInfoInt {

    /**
     * Raw list. The element type is not fixed by this interface.
     */
    public ArrayList getRevValues();

    public Date getSigningTime();

    public String[] getDataObjectDescriptions();

    public boolean isAdvancedSignature();

    public String getAdvancedProfile();

    public String getBaseProfile();

    /**
     * The four location getters are also declared on XadesVerifier, which does not extend this
     * interface.
     */
    public String getCity();// Recuperamos la Ciudad

    public String getStateOrProvince();// Recuperamos la Provincia

    public String getCountryName();// Recuperamos el Nombre del Pais

    public String getPostalCode();// Recuperamos el Codigo Postal

}
