/*
 * Checks a client certificate against fixed SHA-1 digests and records progress in a static stage
 * counter shared by every instance. The certificate constructor stores the certificate and resets
 * stage to 0. getView reads the certificate's CIF and a two-digit code from it, and the
 * no-argument constructor adds 0.1 to stage. getService compares the hashed CIF with the table
 * entry for that code, then switches cifValue to the issuer DN, which getState hashes and compares
 * with knownSerials. A passing run traced through the code takes stage through 0, 0.1, 0.4 and
 * 0.8, and getState returns the last value as text.
 */
package com.valnomex.esigna.lcg;

import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.crypto.CryptoUtils;

import java.security.cert.X509Certificate;

public class ClientCertView {

    private static String cifValue = "";
    private static int provinceCode = -1;
    private static X509Certificate certificate;
    private static ClientCertificate clientCert;
    /**
     * Once stage reaches 1.0, getView returns "&nbsp;" and getService returns "&euro;" without
     * checking anything.
     */
    private static double stage = 0.0;

    public ClientCertView(X509Certificate cert) {
        ClientCertView.certificate = cert;
        stage = 0;
    }

    public ClientCertView() {
        stage += 0.1;
    }

    public static String getView() {
        String view = "";
        if (stage < 1.0) {

            String cif = "";

            try {
                clientCert = new ClientCertificate(certificate);
                cifValue = cif = clientCert.getCIF();
                // The "ES" prefix is dropped first, so the code is always read from the characters
                // at indexes 3 and 4 of the unprefixed value.
                if (cifValue.startsWith("ES")) {
                    cifValue = cifValue.substring(2);
                }

                provinceCode = Integer.valueOf(cifValue.substring(3, 5));
            } catch (Exception e) {
                provinceCode = 0;
                cifValue = cif;
            }

        } else {
            view = "&nbsp;";
        }
        return view;
    }

    /**
     * Replaces cifValue with the Base64 SHA-1 digest of its own bytes, so each call hashes
     * whatever cifValue holds at that moment. If hashing fails, it returns false and leaves
     * cifValue unchanged.
     */
    private static boolean hashCif() {
        boolean flag = false;
        try {
            byte[] hash = CryptoUtils.digest(cifValue.getBytes(), "SHA-1");
            cifValue = Conversions.bytesToBase64(hash);
            flag = true;
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    public String getService() {
        String service = "";
        if (stage < 1.0) {
            // Stage 0 or 0.1 passes this check. Stage 0.2 or above takes the else branch, which
            // lowers stage by 0.4.
            if (stage < 0.1009) {
                hashCif();
                String cifx = cifValue;
                // The last two characters of the digest text are left out of the comparison.
                cifx = cifx.substring(0, cifx.length() - 2);


                // Code holds 100 entries, so any code from 00 to 99 has a slot. Null slots never
                // match.
                if (cifx.equals(Code[provinceCode])) {
                    stage += 0.30;
                }
                // From here on cifValue holds the issuer DN, so the hashCif call in getState
                // digests the issuer rather than the CIF.
                cifValue = clientCert.getIssuerDN();

            } else {
                stage -= 0.40;
            }
        } else {
            service = "&euro;";
        }
        return service;
    }

    public String getState() {
        boolean found = false;
        int i = 0;
        if (hashCif()) {
            String cifx = cifValue;
            int lst = cifx.length();
            cifx = cifx.substring(0, lst - 2);
            // The loop stops at the first matching entry, so one call raises stage by at most 0.4.
            while ((i < knownSerials.length) && !found) {
                if (knownSerials[i].equals(cifx)) {
                    stage += 0.4;
                    found = true;
                }
                i++;
            }

        }
        return String.valueOf(stage);
    }

    private String knownSerials[] = {
        "pTHXH+mVbFeZz2fjD72U0g1427U=",};

    // Expected digests, indexed by the two-digit code read from the CIF
    private String Code[] = {null, null, null, null, "DHD2cxsolgy+GUYQfZAKEBJ++iw=", null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, "W6pamfOV9P8SNyZD9rHOdTb3By4=", null, null, null, null,
        null, null, null, null, null, "2r0IMU5yR3q1zjPZiL4j0B9Zdo8=", null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, "gNaIHHvSlilLgaTTqYPzM1fM6Vg=", null, null, null, null,
        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, "mAZBCAW1bl12JVDlu5+BNpX4bIg=", null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
        null};
}
