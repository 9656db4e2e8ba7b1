/*
 * Stands in for two members that only a patched Apache XML Security (xmlsec) XMLSignature had,
 * used for two-step signing: the hash of the SignedInfo to be signed elsewhere, and putting the
 * signature value made elsewhere into the document.
 */
package org.apache.xml.security.signature;

import java.security.Key;
import java.security.MessageDigest;
import java.util.Base64;

import org.apache.xml.security.algorithms.JCEMapper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class XMLSignatureExtensions {

	private static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";

	private XMLSignatureExtensions() {
	}

	/**
	 * Computes the references' digests and returns the digest of the canonical SignedInfo, with
	 * the digest algorithm of the signature method. The key is the one that will sign it.
	 */
	public static byte[] getSigHash(XMLSignature signature, Key key) throws Exception {
		SignedInfo si = signature.getSignedInfo();
		si.generateDigestValues();
		byte[] c14n = si.getCanonicalizedOctetStream();
		String jce = JCEMapper.translateURItoJCEID(si.getSignatureMethodURI());
		String digest = jce.toUpperCase().startsWith("SHA") ? jce.substring(0, jce.toUpperCase().indexOf("WITH")) : "SHA1";
		return MessageDigest.getInstance(digest.replace("SHA", "SHA-").replace("--", "-")).digest(c14n);
	}

	/** Writes the signature value into the SignatureValue of the document's signature number {@code index}. */
	public static Document setExternalSignature(Document doc, byte[] signatureValue, int index) {
		NodeList values = doc.getElementsByTagNameNS(DSIG, "SignatureValue");
		Element value = (Element) values.item(index < values.getLength() ? index : values.getLength() - 1);
		value.setTextContent(Base64.getMimeEncoder().encodeToString(signatureValue));
		return doc;
	}
}
