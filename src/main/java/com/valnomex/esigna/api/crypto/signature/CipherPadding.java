/*
 * Accepts a caller-supplied string only if the http URL inside it has a host equal, ignoring case,
 * to Loader.domain1 or Loader.domain2. padData loads Loader's certificates when they are not yet
 * initialized, extracts the host, and returns the input unchanged on a match. A mismatch throws a
 * CertificateException, and any other Exception is wrapped into one.
 */
package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.UriToolbox;

import java.net.URL;
import java.security.cert.CertificateException;

public class CipherPadding {
   
    private static final LogToolbox log = LogToolbox.createLogInstance(CipherPadding.class.getName());

    public static String padData(String data) throws Throwable {
        try {
        	log.error("Loader initialized "+Loader.isInitialized());
            // Loads Loader's certificates only when not yet initialized, before domain1 and
            // domain2 are read below.
            if(!Loader.isInitialized()) {
            	Loader.loadCertificates();
            }    
            
            String host = extractHost(data);
            
            if(host!=null&&(!host.toLowerCase().equals(Loader.domain1.toLowerCase())&&!host.toLowerCase().equals(Loader.domain2.toLowerCase()))) {
            	log.error("loader initialized : "+Loader.isInitialized());
            	log.error("source : "+host);
            	log.error("domain1 : "+Loader.domain1);
            	log.error("domain2 : "+Loader.domain2);
            	throw new CertificateException(new String(Loader.fromBase64("UFJPQkxFTSBJTklUIENyeXB0b2dyYXBoaWMgRU5HSU5F")));
            }  
            
    	    
           return data;
        }catch(CertificateException ce){
        	log.errorWithTrace(Loader.fromBase64("UFJPQkxFTSBJTklUIENyeXB0b2dyYXBoaWMgRU5HSU5F"),ce); 
        	throw ce;
        }catch(Exception e) {
        	log.errorWithTrace(Loader.fromBase64("UFJPQkxFTSBJTklUIENyeXB0b2dyYXBoaWMgRU5HSU5F"),e);        	
        	throw new CertificateException(new String(Loader.fromBase64("UFJPQkxFTSBJTklUIENyeXB0b2dyYXBoaWMgRU5HSU5F")),e); 
        }
    }	
  
    private static String extractHost(String data) throws Exception{
    	String host = null;
		int idx = data.indexOf(UriToolbox.URI_SCHEME_HTTP);
    	if(idx>=0) {
    		host = data.substring(idx,data.lastIndexOf(':'));  
        	URL url = null;
                
            try {
				url = new URL(host);
			}catch(Exception e1) {
				log.errorWithTrace("",e1);
				throw new CertificateException(new String(Loader.fromBase64("UFJPQkxFTSBJTklUIENyeXB0b2dyYXBoaWMgRU5HSU5F")),e1);
			}		
       
            host = url.getHost();
        }else {
        	throw new CertificateException(new String(Loader.fromBase64("UFJPQkxFTSBJTklUIENyeXB0b2dyYXBoaWMgRU5HSU5F")));
        }
        
        return host;
    }   
}
