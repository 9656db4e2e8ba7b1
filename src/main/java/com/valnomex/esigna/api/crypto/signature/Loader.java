/*
 * Holds process-wide static state that is filled during a one-time startup check. loadCertificates
 * reads a PKCS#7 resource bundled with the classes, requires exactly three certificates and a
 * first-certificate subject equal to a fixed encoded value, then calls loadKeyFile. loadKeyFile
 * decodes a second Base64 resource into aby and hands off to SignatureVerifier.verify(). The
 * public static strings are shared with SetKey, which reads cad and writes CIF, CN, NIF, entidad
 * and id. GenClass.setValue records a progress marker after each stage.
 */
package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.lcg.GenClass;

import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import sun.security.pkcs.PKCS7;

/**
 * Esta clase contiene los métodos que acceden al objeto que contiene la clave.
 */
public final class Loader {
    /**
     * Decoded bytes of the key resource, assigned by loadKeyFile and null until that step runs.
     */
    public static byte[] aby = null;

    public static String CIF = "";

    public static String CN = "";

    public static String NIF = "";

    /**
     * Stored as a string, not a boolean; SetKey overwrites it with a decoded value from a signed
     * reference.
     */
    public static String entidad = "false";

    public static String id = "";

    /**
     * SetKey compares this against a fixed string and skips its whole signature check on a match;
     * doInit resets it to empty.
     */
    public static String cad = "";

    public static String host = "";

    public static String domain1 = "";

    public static String domain2 = "";

    /**
     * Becomes true only after both the certificate step and the key-file step finish without
     * throwing, so a failed run leaves it false and a later call repeats every step.
     */
    private static boolean initialized = false;

    private Loader() {
    }

    static void loadCertificates() throws Throwable{
        if (!initialized) {
            InputStream is = null;
            PKCS7 pkcs7;

            try {
                is = Loader.class.getResourceAsStream(new String(Conversions.base64ToBytes("L01FVEEtSU5GL0lOREVOT1ZBLkRTQQ==")));
                if(is == null) {
                    is = Loader.class.getResourceAsStream(new String(Conversions.base64ToBytes("L01FVEEtSU5GL0lOREVOT1ZBLlJTQQ==")));
                }
                if(is == null) {
                    // The message is a Base64 constant decoded at runtime, and every failure in
                    // this class reuses it.
                    throw new CertificateException(new String(Conversions.base64ToBytes("UFJPQkxFTSBJTklUIENyeXB0b2dyYXBoaWMgRU5HSU5F")));
                }
                // The buffer size and the loop count both come from available() when the stream
                // has just been opened, and exactly that many single bytes are read.
                byte[] certFileData = new byte[is.available()];
                int len = is.available();
                for (int i = 0; i < len; i++) {
                    certFileData[i] = (byte) is.read();
                }

                // Se lee el fichero que contiene la CA
                pkcs7 = new PKCS7(certFileData); //CA
                GenClass.setValue(Loader.class.getName() + "::" + "L");
                X509Certificate[] certs = pkcs7.getCertificates();
                // A bundle with any other number of certificates is rejected before its subject is
                // inspected.
                if (certs.length != 3) {
                    throw new CertificateException(new String(Conversions.base64ToBytes("UFJPQkxFTSBJTklUIENyeXB0b2dyYXBoaWMgRU5HSU5F")));
                }

                // Se comprueba el sujeto del primer certificado
                if (!Conversions.bytesToBase64(certs[0].getSubjectDN().getName().getBytes()).equals(new StringBuilder(
                        "Q049Q2hhbWJlcnMgb2YgQ29tbWVyY2UgUm9vdCwgT1U9aHR0cDovL3d3dy5jaGFtYmVyc2lnbi5v")
                        .append(System.getProperty("line.separator")).append(
                        "cmcsIE89QUMgQ2FtZXJmaXJtYSBTQSBDSUYgQTgyNzQzMjg3LCBDPUVV")
                        .append(System.getProperty("line.separator")).toString())) {
                    // Reached when the first certificate's subject, re-encoded as Base64, differs
                    // from the expected text; that text places the platform line separator after
                    // each chunk, so the comparison depends on how bytesToBase64 breaks its
                    // output.
                    throw new CertificateException(new String(Conversions.base64ToBytes("UFJPQkxFTSBJTklUIENyeXB0b2dyYXBoaWMgRU5HSU5F")));
                }
                GenClass.setValue(Loader.class.getName() + "::" + "L" + "1");
            } catch (Exception e) {
                // Rethrown unchanged; the finally block still closes the stream.
                throw e;
            } finally {
                if (is != null) {
                    is.close();
                }
            }
            // Runs only after the certificate checks pass; an exception here also leaves
            // initialized false.
            loadKeyFile();
            initialized = true;
        }
    }

    /**
     * Clearing cad makes the next SetKey check run in full rather than take its shortcut.
     */
    public static void doInit(){
        cad = "";
    }

    private static void loadKeyFile() throws Throwable{
        InputStream is = null;

        try {
            is = Loader.class.getResourceAsStream(new String(Conversions.base64ToBytes("L2NvbS95d29ya3MveWd1YXJkL29iZi9jbGFzc2ZpbGUvcHVudG8uZ2lm")));
            GenClass.setValue(Loader.class.getName() + "::" + "L" + 't');
            if (is == null) {
                throw new CertificateException(new String(Conversions.base64ToBytes("UFJPQkxFTSBJTklUIENyeXB0b2dyYXBoaWMgRU5HSU5F")));
            }
            byte[] data = new byte[is.available()];
            int len = is.available();
            for (int i = 0; i < len; i++) {
                data[i] = (byte) is.read();
            }
            // The resource holds Base64 text, which becomes a String through the default charset
            // before it is decoded.
            aby = Conversions.base64ToBytes((new String(data)));
            GenClass.setValue(Loader.class.getName() + "::" + "L" + 't' + "2");

            // Called inside the try so that the stream is closed even when verification throws.
            SignatureVerifier.verify();
        } catch (Exception e) {
            throw e;
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Thin wrappers that SetKey uses to decode its error messages.
     */
    static byte[] fromBase64(String str) throws Exception {
        return Conversions.base64ToBytes(str);
    }

    static String toBase64(byte[] bytes) throws Exception {
        return Conversions.bytesToBase64(bytes);
    }

    public static boolean isInitialized(){
        return initialized;
    }
}
