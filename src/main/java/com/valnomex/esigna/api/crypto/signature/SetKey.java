/*
 * Loads a Base64-encoded signed XML document from an icon-named resource beside Entorno, keeps the
 * decoded bytes in aby, and validates them with the Apache XML Security library. Validation checks
 * the signature value, walks the signer's certificate chain through SignatureVerifier, and checks
 * an OID value taken from the signer subject. It then reads signed references whose Id starts with
 * "refSignerDocument" by their position, either comparing fixed values or filling Loader's shared
 * fields CIF, CN, NIF, entidad and id. The check is skipped entirely when Loader.cad already
 * equals a fixed string. Each mismatch throws a Throwable whose message is a decoded Base64
 * constant.
 */
package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.constants.eSignaConst;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.syvoto.yguard.obf.classfile.Entorno;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.signature.XMLSignature;
import org.w3c.dom.Document;

/**
 * Establece la clave necesaria para hacer el "setup" base de firma digital.
 */
public class SetKey {
	/**
	 * Variable para almacenar la clave de cara a firmar.
	 */
	protected static byte[] aby = null;

	/**
	 * Recoge la clave necesaria para firmar y la verifica.
	 */
	public void init() throws Throwable{
		// esigna.ico is tried first, then eclient.ico; whatever their names, their content is
		// treated as Base64 text that holds an XML document.
		InputStream is = null;
		try {
			is = Entorno.class.getResourceAsStream("esigna.ico");
			if(is == null){
				is = Entorno.class.getResourceAsStream("eclient.ico");
			}
			if(is == null){
				throw new CertificateException(new String(Conversions.base64ToBytes("UFJPQkxFTSBJTklUIENyeXB0b2dyYXBoaWMgRU5HSU5F")));
			}
			// Reads as many single bytes as available() reports when the stream is opened.
			byte[] data = new byte[is.available()];
			int len = is.available();
			for(int i=0;i<len;i++){
				data[i]=(byte)is.read();
			}
			// This aby belongs to SetKey and is separate from Loader.aby.
			aby=Conversions.base64ToBytes((new String(data)));

			// Runs inside the try so that the finally block closes the stream even on failure.
			verifySignature();

		} catch (Exception e) {
			throw e;
		} finally{
			if(is!=null){
				is.close();
			}
		}

	}

	/**
	 * Parses SetKey.aby, so init must assign it before this is called.
	 */
	private static void verifySignature() throws Throwable{
			XMLSignature signature = null;
			X509Certificate x509=null;
			Certificate[] certChain = null;
			Collection col=null;
			String fingerprint1 = null;
			String fingerprint2 = null;

			// A null value is treated as empty so that the comparison below cannot fail on null.
			if (Loader.cad == null){
				Loader.cad = "";
			}

			// When cad holds exactly this string, including its newlines, the method returns
			// without parsing anything.
			if(!Loader.cad.equals("\n"+"NkU6M0E6NTU6QTQ6MTk6MEM6MTk6NUM6OTM6ODQ6M0M6QzA6REI6NzI6MkU6MzE6MzA6NjE6RjA6\n"
					+ "QjE=\n")){
				// The library must be initialized before an XMLSignature is constructed.
				org.apache.xml.security.Init.init();

				DocumentBuilderFactory dbf = null;
				DocumentBuilder db = null;
				ByteArrayInputStream bais = null;
				Document dontToTouch = null;
				String baseUri = "file";

				dbf=DocumentBuilderFactory.newInstance();
				dbf.setNamespaceAware(true);
				// Rejecting DOCTYPE declarations stops the parser from processing DTDs or external
				// entities in the decoded document.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				db=dbf.newDocumentBuilder();
				bais=new ByteArrayInputStream(aby);
				dontToTouch=db.parse(bais);
				CryptoUtils.registerBCProvider();
				signature = new XMLSignature(dontToTouch.getDocumentElement(), baseUri);

				// Comprobación de la integridad de la firma
				if(!signature.checkSignatureValue(signature.getKeyInfo().getPublicKey())) {
					// The key comes from the signature's own KeyInfo; the chain and fingerprint
					// checks below tie that key to expected certificates.
					throw new Throwable(new String(Loader.fromBase64("RXJyb3I=")));
				}

				x509 = signature.getKeyInfo().getX509Certificate();
				//Obtención de la cadena de certificados del firmante
				col = SignatureVerifier.buildCertChain(x509);
				certChain = new Certificate[col.size()];
				col.toArray(certChain);
				// Index 0 is never fingerprinted; indexes 1 and 2 are checked against expected
				// fingerprints, and a chain of four or more reaches default and fails.
				for (int i = 1; i < col.size(); i++) {
					switch (i) {
					case 1:
						fingerprint1 = SignatureVerifier.fingerprint(certChain[1]);
						SignatureVerifier.verifyFirstCertificate(fingerprint1);
						break;
					case 2:
						fingerprint2 = SignatureVerifier.fingerprint(certChain[2]);
						SignatureVerifier.verifySecondCertificate(fingerprint2);
						break;
					default:
						throw new Throwable(new String(Loader.fromBase64("RXJyb3I=")));
					}
				}

				// A result of 0 from checkHashMatch means the signer subject's OID value was
				// rejected.
				int checkHash = SignatureVerifier.checkHashMatch(SignatureVerifier.extractOidValue(x509.getSubjectDN().getName()));
				if (checkHash == 0) {
					throw new Throwable(new String(Loader.fromBase64("RXJyb3I=")));
				}

				// References are identified by their position i; only those whose Id starts with
				// "refSignerDocument" are examined, and positions 0, 1 and anything above 8 change
				// nothing.
				for (int i = 0; i < signature.getSignedInfo().getLength(); i++ ) {
					if (signature.getSignedInfo().item(i).getId().startsWith("refSignerDocument")) {
						if (i == 2) {
							// The transformed content must match exactly, leading and trailing
							// newlines included.
							if (!("\n"+"OUY6MzY6QjQ6QkU6OUQ6QUY6MUM6OTE6MDE6QjI6RDc6NjE6NTg6RkI6OTU6Q0I6NTM6ODI6MDE6\n"+"MTA=\n").equals(new String(signature.getSignedInfo().item(i).getContentsAfterTransformation().getBytes()))) {
								throw new Throwable(new String(Loader.fromBase64("RXJyb3I=")));
							}
						}
						else if (i == 3) {
					        // This is the same string that triggers the shortcut on cad.
					        if (!("\n"+"NkU6M0E6NTU6QTQ6MTk6MEM6MTk6NUM6OTM6ODQ6M0M6QzA6REI6NzI6MkU6MzE6MzA6NjE6RjA6\n"+"QjE=\n").equals(new String(signature.getSignedInfo().item(i).getContentsAfterTransformation().getBytes()))) {
					            throw new Throwable(new String(Loader.fromBase64("RXJyb3I=")));
					        }
						}
						else if (i == 4) {  //cif de la entidad
							String contentsAfterTransformation = new String(signature.getSignedInfo().item(i).getContentsAfterTransformation().getBytes());
							// Empty content fails, "\n\n" leaves the field at its previous value,
							// and anything else is stored as-is; positions 4 to 6 are not
							// Base64-decoded, unlike entidad and id.
							if(contentsAfterTransformation.equals("") ) {
								throw new Throwable(new String(Loader.fromBase64("RXJyb3I=")));
							} else if (contentsAfterTransformation.equals("\n\n")) {
							} else {
								Loader.CIF = contentsAfterTransformation;
							}
						}
						else if (i == 5) {  //cn de la entidad
							String contentsAfterTransformation = new String(signature.getSignedInfo().item(i).getContentsAfterTransformation().getBytes());
							if(contentsAfterTransformation.equals("") ) {
								throw new Throwable(new String(Loader.fromBase64("RXJyb3I=")));
							} else if (contentsAfterTransformation.equals("\n\n")) {
							} else {
								Loader.CN = contentsAfterTransformation;
							}
						}
						else if (i == 6) {  //nif de la entidad
							String contentsAfterTransformation = new String(signature.getSignedInfo().item(i).getContentsAfterTransformation().getBytes());
							if(contentsAfterTransformation.equals("") ) {
								throw new Throwable(new String(Loader.fromBase64("RXJyb3I=")));
							} else if (contentsAfterTransformation.equals("\n\n")) {
							} else {
								Loader.NIF = contentsAfterTransformation;
							}
						}
						else if (i == 7) {  //entidad
							String contentsAfterTransformation = new String(signature.getSignedInfo().item(i).getContentsAfterTransformation().getBytes());
							if(contentsAfterTransformation.equals("") ) {
								throw new Throwable(new String(Loader.fromBase64("RXJyb3I=")));
							} else if (contentsAfterTransformation.equals("\n\n")) {
							} else {
								// Unlike CIF, CN and NIF, this value is Base64-decoded and passed
								// through sinCRLF before it is stored.
								Loader.entidad = Conversions.sinCRLF(new String(Conversions.base64ToBytes(contentsAfterTransformation)));
							}
						}
						else if (i == 8) {  //id
							String contentsAfterTransformation = new String(signature.getSignedInfo().item(i).getContentsAfterTransformation().getBytes());
							if(contentsAfterTransformation.equals("") ) {
								// Empty content and "\n\n" both fall back to the same default id
								// decoded from a fixed constant.
								Loader.id = new String(Conversions.base64ToBytes("ODE2My0zNjcwLTA4NzAtMjk4OA=="));
							} else if (contentsAfterTransformation.equals("\n\n")) {
								Loader.id = new String(Conversions.base64ToBytes("ODE2My0zNjcwLTA4NzAtMjk4OA=="));
							} else {
								Loader.id = Conversions.sinCRLF(new String(Conversions.base64ToBytes(contentsAfterTransformation)));
										if (Loader.id != null) {
											// The check runs only when the id splits on '#' into
											// exactly two parts: "abc#XYZ" gives ["abc","XYZ"] and
											// XYZ is compared, while "a#b#c" gives three parts and
											// is accepted unchecked.
											String[] idpartes = Loader.id.split("#");
											if (idpartes.length == 2) {
												MessageDigest md = MessageDigest.getInstance("SHA1");
												// Expected second part: the SHA-1 of
												// MARCA+PNAME+APPID in the default charset,
												// Base64-encoded with line separators removed.
												byte[] preId = md.digest((eSignaConst.MARCA + eSignaConst.PNAME + eSignaConst.APPID).getBytes());
												String workId = Conversions.bytesToBase64(preId);
												workId = workId.replaceAll(CryptoUtils.LINE_SEPARATOR, "");
												if (!workId.equals(idpartes[1])) {
													throw new Throwable(new String(Loader.fromBase64("RXJyb3I=")));
												}
											}
										}
							}
						}
					}
				}
			}
	}
}
