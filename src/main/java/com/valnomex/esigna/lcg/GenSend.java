/*
 * Produces a XAdES signature over the client certificate and the current time, using a certificate
 * and key chosen by version and repository type. The constructor first picks the key source: a
 * built-in PKCS#12 keystore for one fixed version, or else a PKCS#11 token or PKCS#12 keystore
 * described by CoreProperties. It throws a bare Exception when the needed properties are absent or
 * the type is unknown. It then joins the certificate's encoding with a formatted timestamp, signs
 * that text and keeps the result as a string for getGen. All the work happens during construction.
 */
package com.valnomex.esigna.lcg;

import com.valnomex.esigna.api.config.CoreProperties;
import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.GregorianCalendar;

public class GenSend {

    private String signedData = null;
    private static final LogToolbox log = LogToolbox.createLogInstance(GenSend.class.getName());

    public GenSend() throws Exception, Throwable {
        // Starts as PKCS12 and only the PKCS#11 branch changes it; the value later decides how the
        // key is handed to ESign.
        String repType = "PKCS12";
        X509Certificate cert = null;
        InputStream is = null;
        String pswrd = "";

        // The version from GenClass is compared with a fixed literal, and a match skips
        // CoreProperties entirely.
        if (GenClass.getVersion().equals("REVNTw==")) {
            // Built-in keystore used for this version
            String st1P12 = "MIIG3AIBAzCCBpoGCSqGSIb3DQEHAaCCBosEggaHMIIGgzCCBn8GCSqGSIb3DQEHBqCCBnAwggZsAgEAMIIGZQYJKoZIhvcNAQcBMCQGCiqGSIb3DQEMAQYwFgQQ7GCtDxtuykaafXQLGN5ZAQICB9CAggYwtiok3P04d/ReocWlvG7bNrpqqH+eQIzVk0zC9wRX7vB0RXwVy22WrRSxTSxY+yfYRYuZjysAWFSr8fZzj9KziKaMBwVa1B0QSlpMHcY3PC0p51JzU8IXhE1pVCsZoc0XzAF11vFiLbNyr9eXbhN8e0KJo5V9Vopy4di3b8qShDSpI8LBZtUFic2dmgolz1D0icYac/H/9OfWF1GMvebjNd9kQQJGw/PArTN0YrAGyDxhc3u/Z61sL5s34R4Ap3KMmlNxPIYCuypn/K3yA52p8UhvqeFgbEFGQYZTMkU4wiSW2FGPm5YputSamdxTT85wTB7Gn4kPBXqVHRue8zvC/INN8PITOIcwzxubwkDSGp9Uf+vcZgenSQ3e8rpA6JXq7tTuMQm4FSMuqVehlHBSeVQEWbEbr9xwoJ2h4ES/PHN4gZaSBaS3bje+BuM7sGXoa899xZIWmtVqzxb9L/9irVXTJtx0/JP4U0i/iVdMzbyvd6EqyhLMTWEqGChb0eXYvPliya8RL4MZvofwBJXykHbapcBPnr08uwsuVU2Mxko9+3zOdv2NiyXsvIU6+ar7jXd4h9dtAhRm7EkVUb76Z+docBLw/t1/RwyvLYepOCmh7Nq98M4AGEufCJ6RXP2ynASKB2chw8zrUjvlH6Y2mzqI23omxpbwDXUC5MUPSOU41kPioVyaJLF34hZDF21GqCYJqNh9eI3ZmYBsHUIF2jzBim3/2oOVAuwjs2pZJv3NgZTAzMoUyQ2VVtwo+3Iq+Pi4dAM8LT2Sf/y/D6pIs70ozxEQe2FLov6pNIkmql1ZiiaU4e03RKzYQz70So37MG8reifd9SwrmlrEAKm1OdGB4ZA0vtLSDVfM1j3Z9eKjXoJfoDgcly7RLni/tKFu+bBHMswzy/LBq4Hli4c0IBKFMBbIndIif8A8PIEoMb9h6AlgEz0LPc+EvUbefGtn9NaafuPdV2cjNZSlDb0vH568Pt2NTq/yuJnBs5GojElsL/yQJFoTW/C8yXnlm+++yorVFZPjaSfi8BmV4KBXPsfPsiMu86DcQi0ZDhf4c6o0ZNbuSkQ22rhwyMoVUbn5PQGI7LBB2w3IzAozaAQaO3vftzpwTvreHG9ntG+TR5rV7Fsla/WJl3ZvRy2Wxevq2rbc3b04B2DR9jS1wbO6KhfkL/7LFHsSMe59Rb+0688YuYhUFOSPrTTzXgMwHtrkOJBEULca8yNIiL4sC7/1lnIvdHo/goeVxug5P5uyYmvdEY27gQ1aWknqLKysiqWVsy9HJRNHSBURUgA7IdMXTGVFO7OquGT24sTZ5hlXJa7u3ajvOLbLmuM6AHeHCNSJ61+JF8a6/7YQITdy3xbFbK+SbGm9/gY9joVMiXdzdKbQhn43xq1+EFpzF8G2MnYL4OvWZjE2J7BkA5K1jD/TkoGAzT5vocgP47hZCMBufLrU+juiYqCsXV9wWXySa/DaBjZNNpPBxk3HN1EvgOnweNOS/8VTSinHw3a74f3HPKoDiC3tX82pVO0e5Ytb/HP5igJOyhzKiaqTiAx0oZf2hlCWOZMpV3juXXu1aYthd59NW0P5tWoHkNbmAks3js7/JIT3xI2KdUHgA0pH5Wr5/xwfhRFRfwF5CTYOPTUffJZa5PHGfp5vBPJ0PdJZueTw/MtAy4UCiGuwbxkKexq6o43kXq7XyF2p+UMqli8cSjwN82SyLg6zzKRFcI2GI4VFgcwaMZDZRJ2Zs5XBIxSwDWapeSJfe9FwOEBkUfwzLtRQXol9MAJrM8JSRqx26DXiqfEOqsns08DphFa2sM4LODXg+GjnnKUbHgbTx6CeEPE1V8bU0721AZ2jFrUZnPNtKXRYJ4aVv9eeeBZwWZMWA7q6jzashF0FkwL22J34jB76zLpb5DaYODyHKWAoEzqecXFd3ujmqKQvGxWHkOZS0tSpZg0Ms8T6OrVFCZ90LJ4huIGAJZ8E3sUOHMQAJjoq3TJ2ezCmL3Ih+4HjFNsXlZuUBr6POI3QO/Po008QkXFdDdxpvqGNTL0yMUwlqTDoP0A6WyitvQ03zcZgmmN8fUvq2VCZOUZPgHX9zVIhvsEQOOa8OZ6KBtP6gPbaF/XVMDkwITAJBgUrDgMCGgUABBRVtUK6ibtQjlb1qYDAN+Tbr2jPmAQQUmsJuZSPqXQM6zrelImz7gICB9A=";
            // The keystore password is stored Base64-encoded and is turned into text with the
            // platform default charset.
            pswrd = new String(Conversions.base64ToBytes("Y2FpbmRlbm92YQ=="));
            byte[] p12 = Conversions.base64ToBytes(st1P12);
            is = new ByteArrayInputStream(p12);
            cert = ClientCertificate.generateCertificate(is, pswrd);
        } else {
            if (CoreProperties.getRepType() == null) {
                throw new Exception();
            }
            if (CoreProperties.getRepType().equals("PKCS11")) {
                // Both null and an empty string count as missing certificate data for a token.
                if (CoreProperties.getX509P11inBytes() == null || CoreProperties.getX509P11inBytes().equals("")) {
                    throw new Exception();
                }
                is = new ByteArrayInputStream(CoreProperties.getX509P11inBytes().getBytes());
                cert = ClientCertificate.generateCertificate(is);
                // Sets a static flag in CryptoUtils, which every later CryptoUtils user in the
                // same JVM sees.
                CryptoUtils.enablePKCS11 = true;
                repType = "PKCS11";
                //obtenemos el password custodiado
                String passwordCustodied = CoreProperties.getPassP12(GenClass.getVersion());
                pswrd = new String(Conversions.base64ToBytes(passwordCustodied));
            } else if (CoreProperties.getRepType().equals("PKCS12")) {
                // Inline Base64 keystore data takes priority over a file path. If neither is
                // present, the constructor fails.
                if (CoreProperties.getP12inBytes() != null && !CoreProperties.getP12inBytes().equals("")) {
                    byte[] p12 = Conversions.base64ToBytes(CoreProperties.getP12inBytes());
                    is = new ByteArrayInputStream(p12);
                } else if (CoreProperties.getP12(GenClass.getVersion()) != null && !CoreProperties.getP12(GenClass.getVersion()).equals("")) {
                    is = new FileInputStream(CoreProperties.getP12(GenClass.getVersion()));
                } else {
                    throw new Exception();
                }

                //obtenemos el password custodiado
                String passwordCustodied = CoreProperties.getPassP12(GenClass.getVersion());
                pswrd = new String(Conversions.base64ToBytes(passwordCustodied));
                // generateCertificate reads this stream and setKeystore reads it again below, so
                // the start is marked before the first read and restored after it. The read limit
                // from available() covers the whole remaining stream.
                is.mark(is.available());
                //se genera el certificado.
                cert = ClientCertificate.generateCertificate(is, pswrd);
                is.reset();
            } else {
                throw new Exception();
            }
        }

        ESign eSign = new ESign();
        GregorianCalendar gcal = new GregorianCalendar();
        Date date = gcal.getTime();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The signed content is the encoded certificate followed directly by the timestamp text,
        // turned into a String with the default charset.
        bos.write(cert.getEncoded());
        bos.write(AppFormatter.formatDatetime(date, false).getBytes());
        eSign.addSignDataObject(new String(bos.toByteArray()));

        /*
        Seteo de la fecha de generación de la firma,
        Se utiliza para dar a la firma una fecha
        de creación establecida
         */
        eSign.setSigningTime(date);

        eSign.setRep(repType);
        eSign.setTipoFirma("XADES");
        // A token key is reached through the certificate and password. A PKCS#12 key is read from
        // the same stream the certificate came from.
        if (repType.equals("PKCS11")) {
            eSign.signingCertificate = cert;
            eSign.setKeystore(pswrd);
        } else if (repType.equals("PKCS12")) {
            eSign.setKeystore(is, pswrd);
        }
        // The password is given again at signing time, and the returned bytes are stored as text
        // with the default charset.
        byte[] signedHash = eSign.sign(pswrd);
        signedData = new String(signedHash);

        return;
    }

    /**
     * Returns the signature built by the constructor, which is set whenever construction
     * completed.
     */
    public String getGen() {
        return signedData;
    }
}
