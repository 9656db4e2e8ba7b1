package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.crypto.exceptions.SignatureAttributeException;
import com.valnomex.esigna.api.util.Conversions;

import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

/**
 * Ensenar atributos de los certificados.
 */
public class CertificateAttributePrinter
{
    /**
     * Every print method overwrites this field, so one instance must not be used by concurrent
     * callers. Returned text always begins with a newline, because append adds one before each
     * line.
     */
    private String output;

    /**
     * Ensenar informacion del certificado.
     * 
     * @param cert Certificado
     * @param prefix Prefijo
     * @return String con los datos del certificado
     * @throws CertificateNotYetValidException Certificado no valido todavia
     * @throws CertificateExpiredException Certificado expirado
     * @throws CertificateException Error en la validacion del certificado
     */
    public String printX509CertMin(X509Certificate cert, String prefix) throws CertificateNotYetValidException, CertificateExpiredException,
            CertificateException
    {
        // This reset is needed so that text from an earlier call on the same instance does not
        // carry over.
        output = "";
        try
        {
            // checkValidity compares against the current time. An invalid certificate produces no
            // text at all. The expired and not-yet-valid cases are rethrown as plain
            // CertificateException, so callers see the specific type only through getCause.
            cert.checkValidity(); // lanza una excepcion si no es valido.
            append(prefix + "    Validity: Certificate is valid.");
            append(prefix + "      Not Before: " + cert.getNotBefore());
            append(prefix + "      Not After: " + cert.getNotAfter());
            append(prefix + "    Subject: " + cert.getSubjectX500Principal());
        }
        catch (CertificateExpiredException e)
        {
            throw new CertificateException("[CertificateAttributePrinter] Certificado expirado: ", e);
        }
        catch (CertificateNotYetValidException e)
        {
            throw new CertificateException("[CertificateAttributePrinter] Certificado no valido todavia: ", e);
        }
        return output;
    }

    /**
     * Ensenar informacion del certificado.
     * 
     * @param cert Certificado
     * @param prefix Prefijo
     * @return String con los datos del certificado
     * @throws CertificateNotYetValidException Certificado no valido todavia
     * @throws CertificateExpiredException Certificado expirado
     * @throws CertificateException Error en la validacion del certificado
     */
    public String printX509Cert(X509Certificate cert, String prefix) throws CertificateNotYetValidException, CertificateExpiredException,
            CertificateException
    {
        try
        {
            output = "";
            // Validity is checked before anything is appended, so the "Certificate is valid" line
            // appears only for certificates within their dates at the time of the call.
            cert.checkValidity();
            append(prefix + "Certificate:");
            append(prefix + "  Data:");
            append(prefix + "    Version: " + cert.getVersion());
            append(prefix + "    Serial Number: " + cert.getSerialNumber());
            append(prefix + "    Signature Algorithm: " + cert.getSigAlgName());
            append(prefix + "    Issuer: " + cert.getIssuerX500Principal());
            append(prefix + "    Validity: Certificate is valid");
            append(prefix + "      Not Before: " + cert.getNotBefore());
            append(prefix + "      Not After: " + cert.getNotAfter());
            append(prefix + "    Subject: " + cert.getSubjectX500Principal());
            append(prefix + "    Extensions: ");
            // From here on, the lines carry no prefix, unlike the header lines above.
            append("Caracteristicas de uso del certificado");
            // The nine defaults match the nine KeyUsage bits printed below, in RFC 5280 order: 0
            // is digitalSignature, 1 nonRepudiation, and so on up to 8, decipherOnly. getKeyUsage
            // returns null when the extension is absent.
            boolean ok[] = { false, false, false, false, false, false, false, false, false };
            // sin extension de uso de clave se muestran todos los usos como NO
            boolean[] keyUsage = cert.getKeyUsage();
            if (keyUsage != null)
            {
                ok = keyUsage;
            }
            if (ok[0] == true)
            {
                append("Digital Signature : SI");
            }
            else
            {
                append("Digital Signature : NO");
            }
            if (ok[1] == true)
            {
                append("Non Repudation : SI");
            }
            else
            {
                append("Non Repudation : NO");
            }
            if (ok[2] == true)
            {
                append("keyEncipherment : SI");
            }
            else
            {
                append("keyEncipherment : NO");
            }
            if (ok[3] == true)
            {
                append("DataEncipherment : SI");
            }
            else
            {
                append("DataEncipherment : NO");
            }
            if (ok[4] == true)
            {
                append("keyAgreement  : SI");
            }
            else
            {
                append("keyAgreement  : NO");
            }
            if (ok[5] == true)
            {
                append("keyCertSign   : SI");
            }
            else
            {
                append("keyCertSign   : NO");
            }
            if (ok[6] == true)
            {
                append("cRLSign    : SI");
            }
            else
            {
                append("cRLSign    : NO");
            }
            if (ok[7] == true)
            {
                append("encipherOnly     : SI");
            }
            else
            {
                append("encipherOnly     : NO");
            }
            if (ok[8] == true)
            {
                append("decipherOnly     : SI");
            }
            else
            {
                append("decipherOnly     : NO");
            }
        }
        catch (CertificateExpiredException e)
        {
            throw new CertificateException("[CertificateAttributePrinter] Certificado expirado: ", e);
        }
        catch (CertificateNotYetValidException e)
        {
            throw new CertificateException("[CertificateAttributePrinter] Certificado no valido todavia: ", e);
        }
        return output;
    }

    /**
     * Obtencion de la version en HTML.
     * 
     * @param cert Certificado
     * @param prefix Prefijo
     * @return cadena con los datos del certificado en HTML
     * @throws CertificateNotYetValidException Certificado no valido aun
     * @throws CertificateExpiredException Certificado expirado
     * @throws CertificateException Error de certificado
     */
    public String printX509CertHTML(X509Certificate cert, String prefix) throws CertificateNotYetValidException, CertificateExpiredException,
            CertificateException
    {
        try
        {
            // This is the same layout and validity rule as printX509Cert, with each line ending in
            // <br> and some headings in bold.
            output = "";
            cert.checkValidity();
            append(prefix + "<b>Certificate:</b><br>");
            append(prefix + "  Data:<br>");
            append(prefix + "    Version: " + cert.getVersion() + "<br>");
            append(prefix + "    Serial Number: " + cert.getSerialNumber() + "<br>");
            append(prefix + "    Signature Algorithm: " + cert.getSigAlgName() + "<br>");
            append(prefix + "    Issuer: " + cert.getIssuerX500Principal() + "<br>");
            append(prefix + "    <b>Validity: Certificate is valid</b><br>");
            append(prefix + "      Not Before: " + cert.getNotBefore() + "<br>");
            append(prefix + "      Not After: " + cert.getNotAfter() + "<br>");
            append(prefix + "    Subject: " + cert.getSubjectX500Principal() + "<br>");
            append(prefix + "    Extensions: <br>");
            append("<br><b>Caracteristicas de uso del certificado</b><br>");
            // Same default as in printX509Cert: with no KeyUsage extension, all nine uses print as
            // NO.
            boolean ok[] = { false, false, false, false, false, false, false, false, false };
            // sin extension de uso de clave se muestran todos los usos como NO
            boolean[] keyUsage = cert.getKeyUsage();
            if (keyUsage != null)
            {
                ok = keyUsage;
            }
            if (ok[0] == true)
            {
                append("Digital Signature : SI<br>");
            }
            else
            {
                append("Digital Signature : NO<br>");
            }
            if (ok[1] == true)
            {
                append("Non Repudation : SI<br>");
            }
            else
            {
                append("Non Repudation : NO<br>");
            }
            if (ok[2] == true)
            {
                append("key Encipherment : SI<br>");
            }
            else
            {
                append("key Encipherment : NO<br>");
            }
            if (ok[3] == true)
            {
                append("Data Encipherment : SI<br>");
            }
            else
            {
                append("Data Encipherment : NO<br>");
            }
            if (ok[4] == true)
            {
                append("key Agreement  : SI<br>");
            }
            else
            {
                append("key Agreement  : NO<br>");
            }
            if (ok[5] == true)
            {
                append("key Cert Sign   : SI<br>");
            }
            else
            {
                append("key Cert Sign   : NO<br>");
            }
            if (ok[6] == true)
            {
                append("CRL Sign    : SI<br>");
            }
            else
            {
                append("CRL Sign    : NO<br>");
            }
            if (ok[7] == true)
            {
                append("Encipher Only     : SI<br>");
            }
            else
            {
                append("Encipher Only     : NO<br>");
            }
            if (ok[8] == true)
            {
                append("Decipher Only     : SI<br>");
            }
            else
            {
                append("Decipher Only     : NO<br>");
            }
        }
        catch (CertificateExpiredException e)
        {
            throw new CertificateException("[CertificateAttributePrinter] Certificado expirado: ", e);
        }
        catch (CertificateNotYetValidException e)
        {
            throw new CertificateException("[CertificateAttributePrinter] Certificado no valido todavia: ", e);
        }
        return output;
    }

    /**
     * Obtencion de la parte TBS de un certificado en formato base 64.
     * 
     * @param cert Certificado
     * @return Cadena con la parte TBS del certificado en formato base 64
     * @throws SignatureAttributeException Error en la obtencion del certificado
     */
    public String printX509CertInTBS(X509Certificate cert) throws SignatureAttributeException
    {
        String textXmlB64CER = null;

        try
        {
            // getTBSCertificate returns only the DER to-be-signed part, without the signature
            // algorithm and signature value. Any failure, including an encoding error, is wrapped
            // in SignatureAttributeException.
            textXmlB64CER = Conversions.bytesToBase64(cert.getTBSCertificate());
        }
        catch (Exception e)
        {
            throw new SignatureAttributeException("Error viewing Certificate in  B64 CER Format", e);
        }
        return textXmlB64CER;
    }

    /**
     * Obtencion de la informacion un certificado en formato base 64.
     * 
     * @param cert Certificado
     * @return Cadena con el certificado en formato base 64
     * @throws SignatureAttributeException Error en la obtencion del certificado
     */

    public String exportX509CertInBase64(X509Certificate cert) throws SignatureAttributeException
    {
        String textXmlB64CER = null;

        try
        {
            // getEncoded returns the complete DER certificate, signature included. It is wrapped
            // on failure the same way as the TBS export.
            textXmlB64CER = Conversions.bytesToBase64(cert.getEncoded());
        }
        catch (Exception e)
        {
            throw new SignatureAttributeException("Error viewing Certificate in  B64 CER Format", e);
        }
        return textXmlB64CER;
    }

    /**
     * Validad la fecha del certificado.
     * 
     * @param cert Certificado
     * @return true-> Certificado ok, excepcion otherwise
     * @throws CertificateNotYetValidException Certificado aun no valido (fechas)
     * @throws CertificateExpiredException Certificado expirado
     * @throws CertificateException Error en el certificado
     */
    public boolean isValid(X509Certificate cert) throws CertificateNotYetValidException, CertificateExpiredException, CertificateException
    {

        try
        {
            // This method never returns false. Dates out of range throw CertificateException, with
            // the specific exception as the cause.
            cert.checkValidity(); // lanza una excepcion si no es valido.
            return true;
        }
        catch (CertificateExpiredException e)
        {
            throw new CertificateException("[CertificateAttributePrinter] Certificado expirado: ", e);
        }
        catch (CertificateNotYetValidException e)
        {
            throw new CertificateException("[CertificateAttributePrinter] Certificado no valido todavia: ", e);
        }

    }

    /**
     * Anadir cadena al output.
     * 
     * @param a Cadena a anadir
     */
    private void append(String a)
    {
        // Example: starting from "", append("a") then append("b") gives "\na\nb".
        output = output + "\n" + a;
    }
}
