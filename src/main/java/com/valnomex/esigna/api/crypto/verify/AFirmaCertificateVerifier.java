/*
 * Checks an X.509 certificate through the @firma web service client. The certificate's encoded
 * bytes are passed through StreamUtils.encodeBytes and sent as a string to
 * AFirmaWSClient.verifyCertificate. The service result is then reduced to an int by
 * AFirmaCertificateVerificationResultConversion. Any exception along the way is logged and the
 * method returns -1.
 */
package com.valnomex.esigna.api.crypto.verify;

import com.valnomex.esigna.crypto.afirma.ws.client.AFirmaWSClient;
import com.valnomex.esigna.crypto.afirma.ws.client.objects.AFirmaCertVerificationResult;
import com.valnomex.esigna.crypto.afirma.ws.client.objects.util.AFirmaCertificateVerificationResultConversion;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.StreamUtils;

import java.security.cert.X509Certificate;

public class AFirmaCertificateVerifier {
    
    private static final EsignaLogger logger = EsignaLogger.getLogger2(AFirmaCertificateVerifier.class.getName());
    
    public static int verifyCertificate(X509Certificate x509Certificate){
        
          // Stays -1 whenever any step throws, including a null certificate, an encoding failure
          // or a failure while building the client.
          int result = -1;
          AFirmaWSClient client = null;
          try{
              
          client = new AFirmaWSClient();
          new StreamUtils();
          String x509Certificate64 = new String(StreamUtils.encodeBytes(x509Certificate.getEncoded()));
          AFirmaCertVerificationResult afirmaVerificationResult = client.verifyCertificate(x509Certificate64);
          result = AFirmaCertificateVerificationResultConversion.getVerificationResult(afirmaVerificationResult);
          
          }catch(Exception ex){
              
              logger.error2("Error durante la comprobación del certificado mediante @firma", ex);
          }
          
          return result;
    }
}
