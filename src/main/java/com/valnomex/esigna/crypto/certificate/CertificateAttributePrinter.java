/*
 * Builds readable text from an X509Certificate: a short summary, a full plain-text listing, or an
 * HTML listing. It can also export the whole certificate, or only its TBS part, as Base64. The
 * three print methods share the field output: each one clears it, adds lines through appendLine
 * and returns it, so two threads must not use one instance at the same time. Each print method
 * calls checkValidity before it writes anything, so an expired or not-yet-valid certificate throws
 * instead of producing text.
 */
package com.valnomex.esigna.crypto.certificate;

import com.valnomex.esigna.api.crypto.exceptions.SignatureAttributeException;
import com.valnomex.esigna.api.util.Conversions;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

public class CertificateAttributePrinter {

    /**
     * Text built by the current print call; the next print call on the same instance clears and
     * overwrites it.
     */
    private String output;

    /**
     * Print the minimal info from a X509 certificate.
     * 
     * @param cert
     * @param tab
     * @return
     */
    public String printX509CertMin(X509Certificate cert, String tab) throws CertificateNotYetValidException, CertificateExpiredException {
        output = "";
        // checkValidity compares against the current time and throws the declared exceptions, so
        // the "valid" line below is printed only for a certificate that is valid now.
        cert.checkValidity();
        appendLine(tab + "    Validity: Certificate is valid.");
        appendLine(tab + "      Not Before: " + cert.getNotBefore());
        appendLine(tab + "      Not After: " + cert.getNotAfter());
        appendLine(tab + "    Subject: " + cert.getSubjectX500Principal());
        return output;
    }

    /**
     * Print the full info from a X509 certificate.
     * 
     * @param cert
     * @param tab
     * @return
     */
    public String printX509Cert(X509Certificate cert, String tab) throws CertificateNotYetValidException, CertificateExpiredException {
        output = "";
        cert.checkValidity();
        appendLine(tab + "Certificate:");
        appendLine(tab + "  Data:");
        appendLine(tab + "    Version: " + cert.getVersion());
        appendLine(tab + "    Serial Number: " + cert.getSerialNumber());
        appendLine(tab + "    Signature Algorithm: " + cert.getSigAlgName());
        appendLine(tab + "    Issuer: " + cert.getIssuerX500Principal());
        appendLine(tab + "    Validity: Certificate is valid");
        appendLine(tab + "      Not Before: " + cert.getNotBefore());
        appendLine(tab + "      Not After: " + cert.getNotAfter());
        appendLine(tab + "    Subject: " + cert.getSubjectX500Principal());
        appendLine(tab + "    Extensions: ");
        // Verificacipon de KeyUsage
        appendLine("Caracteristicas de uso del certificado");
        // The nine flags follow the order of the KeyUsage bits, from digitalSignature to
        // decipherOnly; the all-false default makes a certificate without the extension print NO
        // for every usage.
        boolean[] keyUsage = { false, false, false, false, false, false, false, false, false };

        // Sin extension KeyUsage se mantienen todos los usos a NO
        boolean[] certKeyUsage = cert.getKeyUsage();
        // getKeyUsage returns null when the extension is absent, which keeps the default; any
        // entries past index 8 are not printed.
        if (certKeyUsage != null)
            keyUsage = certKeyUsage;

        // Position matters: index 0 is digitalSignature and index 8 is decipherOnly, so reordering
        // these blocks would put the wrong label on a flag.
        if (keyUsage[0])
            appendLine("Digital Signature : SI");
        else
            appendLine("Digital Signature : NO");

        if (keyUsage[1])
            appendLine("Non Repudation : SI");
        else
            appendLine("Non Repudation : NO");

        if (keyUsage[2])
            appendLine("keyEncipherment : SI");
        else
            appendLine("keyEncipherment : NO");

        if (keyUsage[3])
            appendLine("DataEncipherment : SI");
        else
            appendLine("DataEncipherment : NO");

        if (keyUsage[4])
            appendLine("keyAgreement  : SI");
        else
            appendLine("keyAgreement  : NO");

        if (keyUsage[5])
            appendLine("keyCertSign   : SI");
        else
            appendLine("keyCertSign   : NO");

        if (keyUsage[6])
            appendLine("cRLSign    : SI");
        else
            appendLine("cRLSign    : NO");

        if (keyUsage[7])
            appendLine("encipherOnly     : SI");
        else
            appendLine("encipherOnly     : NO");

        if (keyUsage[8])
            appendLine("decipherOnly     : SI");
        else
            appendLine("decipherOnly     : NO");

        return output;
    }

    /**
     * Print the full info from a X509 certificate in HTML format.
     * 
     * @param cert
     * @param tab
     * @return
     */
    public String printX509CertHTML(X509Certificate cert, String tab) throws CertificateNotYetValidException, CertificateExpiredException {
        output = "";
        cert.checkValidity();
        // The tab and the leading spaces go into the HTML unchanged, and a browser collapses them,
        // so the lines break only at the <br> tags.
        appendLine(tab + "<b>Certificate:</b><br>");
        appendLine(tab + "  Data:<br>");
        appendLine(tab + "    Version: " + cert.getVersion() + "<br>");
        appendLine(tab + "    Serial Number: " + cert.getSerialNumber() + "<br>");
        appendLine(tab + "    Signature Algorithm: " + cert.getSigAlgName() + "<br>");
        appendLine(tab + "    Issuer: " + cert.getIssuerX500Principal() + "<br>");
        appendLine(tab + "    <b>Validity: Certificate is valid</b><br>");
        appendLine(tab + "      Not Before: " + cert.getNotBefore() + "<br>");
        appendLine(tab + "      Not After: " + cert.getNotAfter() + "<br>");
        appendLine(tab + "    Subject: " + cert.getSubjectX500Principal() + "<br>");
        appendLine(tab + "    Extensions: <br>");

        // Verificacion de KeyUsage
        appendLine("<br><b>Caracteristicas de uso del certificado</b><br>");
        // Uses the same all-NO default as the plain-text listing; each usage line ends in <br> so
        // it renders on its own line.
        boolean[] keyUsage = { false, false, false, false, false, false, false, false, false };

        // Sin extension KeyUsage se mantienen todos los usos a NO
        boolean[] certKeyUsage = cert.getKeyUsage();
        if (certKeyUsage != null)
            keyUsage = certKeyUsage;

        if (keyUsage[0])
            appendLine("Digital Signature : SI<br>");
        else
            appendLine("Digital Signature : NO<br>");

        if (keyUsage[1])
            appendLine("Non Repudation : SI<br>");
        else
            appendLine("Non Repudation : NO<br>");

        if (keyUsage[2])
            appendLine("key Encipherment : SI<br>");
        else
            appendLine("key Encipherment : NO<br>");

        if (keyUsage[3])
            appendLine("Data Encipherment : SI<br>");
        else
            appendLine("Data Encipherment : NO<br>");

        if (keyUsage[4])
            appendLine("key Agreement  : SI<br>");
        else
            appendLine("key Agreement  : NO<br>");

        if (keyUsage[5])
            appendLine("key Cert Sign   : SI<br>");
        else
            appendLine("key Cert Sign   : NO<br>");

        if (keyUsage[6])
            appendLine("CRL Sign    : SI<br>");
        else
            appendLine("CRL Sign    : NO<br>");

        if (keyUsage[7])
            appendLine("Encipher Only     : SI<br>");
        else
            appendLine("Encipher Only     : NO<br>");

        if (keyUsage[8])
            appendLine("Decipher Only     : SI<br>");
        else
            appendLine("Decipher Only     : NO<br>");

        return output;
    }

    /**
     * Return the tbs certificate parameter in B64 format
     * 
     * @param cert
     * @return
     */
    public static String printX509CertInTBS(X509Certificate cert) throws SignatureAttributeException {
        String b64cert = null;
        try {
            // getTBSCertificate gives the DER-encoded to-be-signed part without the outer
            // signature; any failure, including an encoding error, is wrapped in
            // SignatureAttributeException.
            b64cert = Conversions.bytesToBase64(cert.getTBSCertificate());
        } catch (Exception e) {
            throw new SignatureAttributeException("Error viewing Certificate in  B64 CER Format", e);
        }
        return b64cert;
    }

    /**
     * Encodes the whole certificate, signature included, unlike printX509CertInTBS, which encodes
     * only the TBS part; a failure is wrapped with the same message.
     */
    public static String exportX509CertInBase64(X509Certificate cert) throws SignatureAttributeException {
        String b64cert = null;
        try {
            b64cert = Conversions.bytesToBase64(cert.getEncoded());
        } catch (Exception e) {
            throw new SignatureAttributeException("Error viewing Certificate in  B64 CER Format", e);
        }
        return b64cert;
    }

    /**
     * Never returns false: an invalid certificate makes checkValidity throw, so callers must treat
     * the exceptions as the negative result.
     */
    public static boolean isValid(X509Certificate cert) throws CertificateNotYetValidException, CertificateExpiredException {
        boolean valid = true;
        cert.checkValidity();
        return valid;
    }

    private void appendLine(String str) {
        // The newline goes before each line, not after it, so the text starts with "\n" and has no
        // trailing newline; for example, adding "A" and then "B" gives "\nA\nB".
        output += "\n" + str;
    }
}
