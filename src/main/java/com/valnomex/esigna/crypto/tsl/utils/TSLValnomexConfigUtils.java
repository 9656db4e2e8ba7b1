/*
 * Loads a namespace-aware DOM Document from a file path, and downloads the raw bytes found at an
 * http or https URL. getTSLFromURL picks the transfer method from the URL prefix. Both private
 * helpers read the whole response into memory through a 1024-byte buffer. Failures in either
 * public method reach the caller as a TSLException carrying a constant that names the operation,
 * and the only state shared between calls is the two prefix strings.
 */
package com.valnomex.esigna.crypto.tsl.utils;

import com.valnomex.esigna.crypto.tsl.exception.TSLException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TSLValnomexConfigUtils {
	
	private static String HTTPS = "https";
	private static String HTTP = "http";
	
	
	/**
	 * The name is opened as a file-system path, not a classpath resource. A missing file, a null
	 * name or any parse error surfaces as a TSLException tagged
	 * LOAD_DOCUMENT_CONFIG_FROM_RESOURCE, with the original exception as its cause.
	 */
	public static Document loadDocumentFromResource( String resourceName )
			throws TSLException {

		InputStream documentInputStream = null;
		DocumentBuilderFactory documentBuilderFactory = null;
		DocumentBuilder documentBuilder = null;
		Document tslDocument = null;

		try {

			 documentInputStream = new FileInputStream(resourceName);

			if (null == documentInputStream) {
				throw new IllegalArgumentException(
						"Recurso no encontrado: " + resourceName);
			}

			documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// Without namespace awareness, getNamespaceURI on the parsed nodes returns null and
			// elements can only be matched by their prefixed names.
			documentBuilderFactory.setNamespaceAware(true);
			// Do not resolve external entities while parsing
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Entity reference nodes stay in the tree instead of being replaced by their
			// replacement text.
			documentBuilderFactory.setExpandEntityReferences(false);
			documentBuilder = documentBuilderFactory
					.newDocumentBuilder();
			tslDocument = documentBuilder.parse(documentInputStream );
			
			// Setting the stream to null after closing it makes the finally block skip a second
			// close on the success path.
			documentInputStream.close();
			documentInputStream= null;
			documentBuilderFactory = null;
			documentBuilder = null;

			return tslDocument;
		} catch (Exception ex) {
			throw new TSLException(TSLException.LOAD_DOCUMENT_CONFIG_FROM_RESOURCE,ex);

		}finally{
			// This is reached with an open stream only when parsing failed. Close errors are
			// ignored so that they don't replace the TSLException already being thrown.
			if (documentInputStream != null) {
				try {
					documentInputStream.close();
				} catch (IOException e) {
					// nothing more to release
				}
			}
			documentInputStream= null;
			documentBuilderFactory = null;
			documentBuilder = null;
		}
	}
	
	public static byte[] getTSLFromURL( String url ) throws TSLException{
		
		byte[] result = null;
		
		try {
			if ( url.toLowerCase().startsWith(TSLValnomexConfigUtils.HTTPS)){
				result =  getResourceFromHTTPSWithoutCertValidation(url);
			}else if (  url.toLowerCase().startsWith(TSLValnomexConfigUtils.HTTP) ){
				result =  getResourceFromHTTP(url);
			}else{
				throw new TSLException(TSLException.MALFORMED_TSL_URL);
			}
		} catch (Exception ex) {
			throw new TSLException(TSLException.CANNOT_GET_TSL_FROM_URL,ex);
		}
		
		return result;
	}
	
	
	private static byte[] getResourceFromHTTPSWithoutCertValidation(
	String urS) throws
	NoSuchAlgorithmException,
	KeyManagementException,
	MalformedURLException,
	IOException{

		// Trust manager that accepts any server certificate
		TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
	        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
	            return new java.security.cert.X509Certificate[0];
	        }
	        public void checkClientTrusted(X509Certificate[] certs, String authType) {
	        }
	        public void checkServerTrusted(X509Certificate[] certs, String authType) {
	        }
	    }
	    };

	    SSLContext sc = SSLContext.getInstance("SSL");
	    sc.init(null, trustAllCerts, new SecureRandom());
	    
	    URL url = new URL( urS );
	    URLConnection urlConnection = url.openConnection();
	    if (urlConnection instanceof HttpsURLConnection) {
	        ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sc.getSocketFactory());
	    }

	    InputStream in = urlConnection.getInputStream();
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    byte[] buffer = new byte[1024];
	    int numRead;

	    try {
	        // read returns -1 only at end of stream, so the loop keeps going on a zero-byte read,
	        // which writes nothing.
	        while ((numRead = in.read(buffer)) >= 0) {
	            bos.write(buffer, 0, numRead);
	        }
	    } finally {
	        // The stream is closed even when a read throws. getInputStream sits outside the try
	        // because, if it fails, there is no stream to close.
	        in.close();
	    }
	    return bos.toByteArray();
	}
	
	/**
	 * Handles URLs that start with "http" but not "https", using the connection's default
	 * settings, with the same buffered read-until-end loop.
	 */
	private static byte[] getResourceFromHTTP(String _url)
	throws MalformedURLException, IOException{

	URL url = new URL(_url);

	URLConnection urlCon = url.openConnection();

	InputStream in = urlCon.getInputStream();

	ByteArrayOutputStream bos = new ByteArrayOutputStream();

	byte[] buffer = new byte[1024];

	int numRead;

	try {

	while ((numRead = in.read(buffer)) >= 0) {

	bos.write(buffer, 0, numRead);

	}

	} finally {

	in.close();

	}

	return bos.toByteArray();

	}

}
