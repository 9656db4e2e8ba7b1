/*
 * Accumulates a shared checksum string from Base64-encoded SHA1 digests of parts of the license
 * key and of the applicationId system property, choosing what to append on each run() from a step
 * counter. Both checksum and step are static, so every instance drives the same cycle. From step 0
 * with both values present, one run appends suffix digests and ends on 8, the next appends prefix
 * digests and ends on 16, and the third wraps to 0. The helpers move step themselves on empty
 * input or a digest mismatch, which sends later runs to other cases.
 */
package com.valnomex.esigna.crypto.components;

import com.valnomex.esigna.api.crypto.verify.LicenseDefaults;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.crypto.CryptoUtils;

/**
 * Hilo que acumula un checksum con los hashes SHA1 de partes de la clave de
 * licencia y del applicationId.
 */
public final class ChecksumThread extends Thread
{
    private static String checksum = "";

    private String licenseKey = LicenseDefaults.policyId;

    private static int step = 0;


    public final synchronized void advance(int offset) {
        step += offset;
    }


    public final synchronized void pause() {
    }


    @Override
    public final void run() {
        if (step > 15)
            step = 0;
        switch (step) {
        case 3:
        case 8:
            String pre = licenseKey;
            pre = hashPrefix(pre);
            checksum = checksum.concat(pre);
            pre = System.getProperty("applicationId");
            pre = hashPrefix(pre);
            checksum = checksum.concat(pre);
            break;

        case 0:
            String suf = licenseKey;
            suf = hashSuffix(suf);
            checksum = checksum.concat(suf);
            suf = System.getProperty("applicationId");
            suf = hashSuffix(suf);
            checksum = checksum.concat(suf);
            break;

        case 14:
            // With run's closing advance(8), step goes 14 − 22 + 8 = 0, so the next run takes the
            // suffix case.
            this.advance(-22);
            break;

        case 6:
        case 16:
            step = 0;
            checksum = "";
            break;
        }

        advance(8);
        pause();
    }


    private String hashSuffix(String str) {
        String hash;
        if (str == null || str.equals("")) {
            this.advance(3);
            hash = "";
        } else {
            str = str.replaceAll("-", "");
            // Dashes are removed before the split at index 8; fewer than 8 remaining characters
            // makes substring throw StringIndexOutOfBoundsException.
            hash = checkHash(str.substring(8));
        }

        return hash;
    }


    private String hashPrefix(String str) {
        String hash;
        if (str == null || str.equals("")) {
            this.advance(2);
            hash = "";
        } else {
            str = str.replaceAll("-", "");
            hash = checkHash(str.substring(0, 8));
        }

        return hash;
    }


    private String checkHash(String str) {
        byte[] shaBu = CryptoUtils.computeDigest(str.getBytes(),
                "SHA1");
        String hash = BinaryUtil.encodeBase64Text(shaBu);
        // The new digest is compared only at checksum lengths 30 or 90: against the start while
        // step is 0, against the end otherwise; a miss in case 0 leaves step at −5 + 8 = 3 after
        // run.
        if (checksum.length() == 30 || checksum.length() == 90) {
            if (step == 0) {
                if (checksum != null && !checksum.startsWith(hash)) {
                    this.advance(-5);
                }
            } else {
                if (checksum != null && !checksum.endsWith(hash)) {
                    this.advance(-5);
                }
            }
        }

        return hash;
    }
}
