/*
 * Checks an X.509 certificate through the @firma web service client. The certificate's encoded
 * form is Base64-encoded and sent to the client, and the returned result is converted to an
 * integer code. Any failure along the way is logged and yields -1.
 */
package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.util.Base64Improved;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.afirma.ws.client.AFirmaWSClient;
import com.valnomex.esigna.crypto.afirma.ws.client.objects.AFirmaCertVerificationResult;
import com.valnomex.esigna.crypto.afirma.ws.client.objects.util.AFirmaCertificateVerificationResultConversion;

import java.security.cert.X509Certificate;

public class AfirmaVerifyEngine {
    private static final LogToolbox log = LogToolbox.createLogInstance(AfirmaVerifyEngine.class.getName());
	
	public int afirmaCheckCertificate(X509Certificate cert){
		AFirmaCertVerificationResult result = null;
		// Stays -1 whenever anything in the try block throws, such as a certificate encoding
		// error, a service failure or a conversion error.
		int codeError = -1;
		Base64Improved b64 = null;
		
		try{
			AFirmaWSClient wsClient = new AFirmaWSClient();
			b64 = new Base64Improved();
			
			result = wsClient.verifyCertificate(new String(b64.encodeToBase64(cert.getEncoded()))); 
			codeError = AFirmaCertificateVerificationResultConversion.getVerificationResult(result);
			
		}catch(Exception ex){
			log.errorWithTrace("Error durante la comprobacion del certificado mediante @firma", ex);
		}
		
		return codeError;
	}
}
