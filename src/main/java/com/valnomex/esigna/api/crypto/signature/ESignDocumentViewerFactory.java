/*
 * Chooses an EVerify implementation for a signature given as a file path or as raw bytes. Paths
 * are classified by extension alone. For bytes, the EVerifyF64 marker is looked for first;
 * otherwise the XML is parsed and checked for a XAdES SigningTime, falling back to PKCS#7 when
 * parsing fails or the value is absent. Exceptions are rethrown as ESignFormatterException with
 * the same message.
 */
package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.xml.xmlXPathManager;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class ESignDocumentViewerFactory {

	public static EVerify getViewer(String path) throws ESignFormatterException{

		EVerify tmp = null;
		String extension = "";

		try{
			extension = FileToolbox.getFileExtension(path);

			// Adds a leading dot so "esig" and ".esig" compare alike; an empty extension would
			// make charAt throw, which surfaces as ESignFormatterException.
			if(extension.charAt(0) != '.'){
				extension = "."+extension;
			}

			if(extension.toUpperCase().equals(".esig".toUpperCase())){
				tmp = new EVerifyXades(path);
			}
			else if(extension.toUpperCase().equals(".f64".toUpperCase())){
				tmp = null;
			}
	        else{
	            throw new ESignFormatterException("Formato de firma no reconocido");
	        }
		}
		catch (Exception e) {
			throw new ESignFormatterException(e.getMessage(), e);
		}

		return tmp;
	 }

	public static EVerify getViewer(byte[] data) throws ESignFormatterException{
		EVerify tmp = null;

		try{
			// The bytes are decoded with the platform charset and searched for the F64 marker text
			// before any XML parsing is tried.
			if(new String(data).indexOf(EVerifyF64.iniFir)!=-1)
				tmp = new EVerifyF64(data);
			else{
				try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    		        dbf.setNamespaceAware(true);
    		        // Do not resolve external entities or DTDs from the parsed data
    		        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    		        DocumentBuilder db = dbf.newDocumentBuilder();
    		        Document docSignature = db.parse(new ByteArrayInputStream(data));

    		        xmlXPathManager xpathManager = new xmlXPathManager(docSignature);
                    String[] signingTime = xpathManager.getAllValues("QualifyingProperties/SignedProperties/SignedSignatureProperties", "SigningTime");

                    // Any non-null result, even one with no entries, selects XAdES; only null
                    // selects PKCS#7.
                    if(signingTime!=null){
                        tmp = new EVerifyXades(data);
                    }else{
                        tmp = new EVerifyPKCS7(data);
                    }
                } catch (Exception e1) {
                    tmp = new EVerifyPKCS7(data);
                }
			}

		}
		catch (Exception e) {
			throw new ESignFormatterException(e.getMessage(), e);
		}

		return tmp;
	}
}
