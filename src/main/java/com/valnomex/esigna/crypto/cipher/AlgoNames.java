package com.valnomex.esigna.crypto.cipher;

/**
 * URIs of XML Encryption by the codes the cipher classes use: 1 Triple DES, 2 AES-128 CBC,
 * 3 AES-256 CBC, 4 RSA v1.5 (algorithms); 102 EncryptedKey; 103 XML Signature (KeyInfo namespace);
 * 201 Element, 202 Content, 203 Document (encrypted data types).
 */
public class AlgoNames {

	public static final String XMLENC_NS = "http://www.w3.org/2001/04/xmlenc#";
	public static final String XMLDSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

	public static String getAlgoNSValue(int code) {
		switch (code) {
		case 1:
			return XMLENC_NS + "tripledes-cbc";
		case 2:
			return XMLENC_NS + "aes128-cbc";
		case 3:
			return XMLENC_NS + "aes256-cbc";
		case 4:
			return XMLENC_NS + "rsa-1_5";
		case 102:
			return XMLENC_NS + "EncryptedKey";
		case 103:
			return XMLDSIG_NS;
		case 201:
			return XMLENC_NS + "Element";
		case 202:
			return XMLENC_NS + "Content";
		case 203:
			return XMLENC_NS + "Document";
		default:
			return "";
		}
	}
}
