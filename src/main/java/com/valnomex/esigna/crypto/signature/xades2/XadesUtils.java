package com.valnomex.esigna.crypto.signature.xades2;

import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.StreamUtils;
import com.valnomex.esigna.crypto.CryptoUtils;

import javax.xml.stream.XMLStreamReader;

/**
 * Helper de crypto para Verificador de Firmas
 * 
 */
public final class XadesUtils {

	private static final EsignaLogger log = EsignaLogger.getLogger2(CryptoUtils.class.getName());
	
	/**
	 * Comprueba el digest con el cotenido proporcionado
	 * @param digest digest esperado en Base64
	 * @param contentByte contenido sobre el que se calcula el digest
	 * @param digestAlgorithm URI del algoritmo de digest
	 * @return true si el digest calculado coincide con el esperado
	 */
	public static boolean checkDigest(String digest, byte[] contentByte, String digestAlgorithm) {
		
		String contentDigest;
		byte[] digestedData = null;
		boolean test = false;

		StreamUtils utils = null;
		try {
			utils = new StreamUtils();
			digestedData = CryptoUtils.computeDigest(contentByte, toJavaDigestName(digestAlgorithm));
			// CRLF pairs in the encoded text are removed before comparing, so the expected digest
			// must be single-line Base64. The comparison is exact and case-sensitive.
			contentDigest = new String(StreamUtils.encodeBytes(digestedData)).replaceAll("\r\n", "");

			test = digest.equals(contentDigest);

		} catch (Exception e) {
			log.error("XADES.V122: Error en checkDigest ", e);
		} finally {
			utils = null;
			digestedData = null;
			contentDigest = null;
		}
		// Any exception, including a null digest or algorithm, is logged and yields false, so
		// callers cannot tell an error from a mismatch.
		return test;
	}
	
	/**
	 * Maps an XML digest URI to a JCA name. Any other URI falls back to SHA-1 rather than failing;
	 * a null argument throws.
	 */
	public static String toJavaDigestName(String algName) {
		if (algName.equals("http://www.w3.org/2000/09/xmldsig#sha1")) {
			return "SHA-1";
		} else if (algName.equals("http://www.w3.org/2001/04/xmlenc#sha256")) {
			return "SHA-256";
		} else if (algName.equals("http://www.w3.org/2001/04/xmlenc#sha512")) {
			return "SHA-512";
		}
		return "SHA-1";
	}

	/**
	 * Inverse of toJavaDigestName. Names match case-sensitively, so "sha-256" or "SHA256" also map
	 * to the SHA-1 URI.
	 */
	public static String toXmlDigestUri(String algName) {
		if (algName.equals("SHA-1")) {
			return "http://www.w3.org/2000/09/xmldsig#sha1";
		} else if (algName.equals("SHA-256")) {
			return "http://www.w3.org/2001/04/xmlenc#sha256";
		} else if (algName.equals("SHA-512")) {
			return "http://www.w3.org/2001/04/xmlenc#sha512";
		}
		return "http://www.w3.org/2000/09/xmldsig#sha1";
	}
	
	/**
	 * Only the RSA-SHA1 and RSA-SHA256 URIs are recognised; every other URI gives an empty string.
	 */
	public static String toJavaSignatureName(String algName) {
		String javaSig = "";
		if (algName.equals("http://www.w3.org/2000/09/xmldsig#rsa-sha1")) {
			javaSig = "SHA1withRSA";
		} else if (algName.equals("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256")) {
			javaSig = "SHA256withRSA";
		}
		return javaSig;
	}
	
	/**
	 * Scans only the namespaces declared on the reader's current element, so the reader must be on
	 * a start or end element. Returns "" when none is the XMLDSig namespace.
	 */
	public static String findDsPrefix(XMLStreamReader xmlSr) {
		String dsPrefix = "";
		int numNamespaces = xmlSr.getNamespaceCount();
		for(int n = 0; n < numNamespaces; n++) {
			if (isXmldsigNamespace(xmlSr.getNamespaceURI(n))) {
				dsPrefix = xmlSr.getNamespacePrefix(n);
				break;
			}
		}		
		return dsPrefix;
	}
	
	public static String findDsNamespaceUri(XMLStreamReader xmlSr) {
		String dsNsUri = null;
		int numNamespaces = xmlSr.getNamespaceCount();
		int n = 0;
		// The assignment inside the condition keeps the matching URI when the loop stops. Each
		// non-matching pass resets it, so no match returns null.
		while(n < numNamespaces && !isXmldsigNamespace( (dsNsUri = xmlSr.getNamespaceURI(n)))) {
			dsNsUri = null;
			n++;
		}		
		return dsNsUri;
	}
	
	/**
	 * Exact match on the XMLDSig namespace; a null URI throws.
	 */
	public static boolean isXmldsigNamespace(String nsUri) {
		boolean test = false;
		if (nsUri.equals("http://www.w3.org/2000/09/xmldsig#")) {
			test = true;
		}
		return test;		
	}
}
