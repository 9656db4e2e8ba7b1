/*
 * Holds licence and signing settings in static fields shared across the application, guarded by
 * synchronized static accessors on the class monitor. Constructing an instance loads the fields
 * from CoreProperties and overwrites earlier values, so until then the getters return the field
 * defaults. value and result record the outcome of a request: a null result sets value to 1, and
 * once value is 1 it stays 1.
 */
package com.valnomex.esigna.lcg;

import com.valnomex.esigna.api.config.CoreProperties;
import com.valnomex.esigna.api.util.LogToolbox;

public class GenClass {

    protected static int value = 0;
    protected static String result = null;

    protected static String FingerAC;
    protected static String FingerChamber;
    protected static String numfacturas;
    protected static String p12;
    protected static String passp12;
    protected static String f;
    protected static boolean eP = false;
    protected static String s3 = null;
    protected static String idLic = null;
    /**
     * Passed to CoreProperties.getP12 and getPassP12 in the constructor, so it must hold the
     * wanted value before construction for those lookups to use it.
     */
    protected static String version = "";

    /**
     * This is only a default; the constructor replaces it with CoreProperties.getPreLic().
     */
    protected static String s = "C:\\morralla\\launcher.ini";

    private static boolean initialized = false;
    protected static String cadena = "056085b5561421b9cbe5554b00b79a1d53a9aded74d43c755dc8a365e4606b4be577eb8aec7c6d5a34141108bca1ad2e8d649e44e56cc7d8f0f9e7d8d54917e7";
    protected static String cadenaC = "bacd805c84d2863eb242e0c576514f849f2eb1a49e55efa94d06f8518cd8c6f582866dc839b468f376a7fb321ab1fcece5665521281364fb99779f24fb657456";

    private static final LogToolbox log = LogToolbox.createLogInstance(GenClass.class.getName());

    public GenClass() {
        s = CoreProperties.getPreLic();
        s3 = CoreProperties.getLic();
        p12 = CoreProperties.getP12(version);
        numfacturas = CoreProperties.getNum();
        passp12 = CoreProperties.getPassP12(version);
        FingerAC = CoreProperties.getFingerAC();
        FingerChamber = CoreProperties.getFingerChamber();
        idLic = CoreProperties.getIdLic();
    }

    public synchronized static String getResult() {
        return result;
    }

    public synchronized static int getValue() {
        return value;
    }

    public synchronized static String getFingerAC() {
        return FingerAC;
    }

    public synchronized static String getFingerChamber() {
        return FingerChamber;
    }

    public synchronized static String getNumFacturas() {
        return numfacturas;
    }

    public synchronized static String getP12() {
        return p12;
    }

    public synchronized static String getPassP12() {
        return passp12;
    }

    public synchronized static String getF() {
        return f;
    }

    public synchronized static boolean getEP() {
        return eP;
    }

    public synchronized static String getS3() {
        return s3;
    }

    public synchronized static String getIdLic() {
        return idLic;
    }

    public synchronized static String getVersion() {
        return version;
    }

    public synchronized static String getS() {
        return s;
    }

    public synchronized static String getCadena() {
        return cadena;
    }

    public synchronized static String getCadenac() {
        return cadenaC;
    }

    /**
     * A null argument is ignored and the previous value is kept; setIdLic follows the same rule.
     */
    public synchronized static void setS3(String s) {
        if (s != null) {
            s3 = s;
        }
    }

    public synchronized static void setEP(boolean ep) {
        eP = ep;
    }

    public synchronized static void setIdLic(String s) {
        if (s != null) {
            idLic = s;
        }
    }

    /**
     * A null argument keeps the previous result and sets value to 1 instead.
     */
    public synchronized static void setResult(String encryptRequest) {
        if (encryptRequest != null) {
            result = encryptRequest;
        } else {
            setValue(1);
        }
    }

    /**
     * Value 1 is sticky. For example, setValue(1) followed by setValue(0) leaves value at 1, while
     * starting from 0 any value can be stored.
     */
    public synchronized static void setValue(int er) {
        if (value != 1) {
            value = er;
        } else {
            value = 1;
        }
    }

    public synchronized static void setValue(String valExe) {
    }
}
