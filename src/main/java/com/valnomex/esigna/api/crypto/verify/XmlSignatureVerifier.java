/*
 * Verifies an XML signature stored as Base64 text in a resource next to the Entorno class, then
 * copies values from its signed references into CertificateConfig's static fields. loadIcon reads
 * and decodes the resource into the static certData, then calls verifySignature. verifySignature
 * parses the XML with DOCTYPE declarations rejected, checks the signature value and checks chain
 * levels 1 and 2 by fingerprint through CertificateChecker. It also requires the signer's
 * organization id to match a known hash, then walks the SignedInfo references by position. A
 * failed check throws, and SneakyThrows passes the error on unchecked.
 */
package com.valnomex.esigna.api.crypto.verify;

import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.syvoto.yguard.obf.classfile.Entorno;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import lombok.SneakyThrows;

import org.apache.xml.security.Init;
import org.apache.xml.security.signature.Reference;
import org.apache.xml.security.signature.XMLSignature;
import org.w3c.dom.Document;

public final class XmlSignatureVerifier {
	/**
	 * Shared by loadIcon and verifySignature; it must be set before verifySignature runs and is
	 * never cleared.
	 */
	private static byte[] certData = null;
	
	// Reads the signed XML embedded in the icon resource and verifies it
	@SneakyThrows
	public final void loadIcon() {
		InputStream certificate = null;
		try {
			certificate = Entorno.class
					.getResourceAsStream("esigna.ico");
			if (certificate == null) {
				throw new CertificateException(new String(BinaryUtil.decodeBase64("UFJPQkxFTSBJTklUIENyeXB0b2dyYXBoaWMgRU5HSU5F")));
			}
			// This local shadows the static field and holds the raw resource text until it is
			// decoded at the next assignment.
			byte[] certData = new byte[certificate.available()];
			for (int i = 0, certsize = certificate.available(); i < certsize; i++) {
				certData[i] = (byte) certificate.read();
			}
			XmlSignatureVerifier.certData = BinaryUtil.decodeBase64(new String(certData));
			XmlSignatureVerifier.verifySignature();
		} catch (Exception cex) {
			throw cex;
		} finally {
			if (certificate != null) {
				certificate.close();
			}
		}

	}

	@SneakyThrows
	private static void verifySignature() {
		Document doc = null;
		// Turns a null license hash into an empty string so the following equals call cannot
		// throw.
		if (CertificateConfig.licenseHash == null) CertificateConfig.licenseHash = "";
		// All checks and field updates run only when licenseHash differs from this constant;
		// otherwise CertificateConfig is left unchanged.
		if (!CertificateConfig.licenseHash.equals("\nNkU6M0E6NTU6QTQ6MTk6MEM6MTk6NUM6OTM6ODQ6M0M6QzA6REI6NzI6MkU6MzE6MzA6NjE6RjA6\nQjE=\n")) {
			// Initialize Santuario
			Init.init();
			// Generate DOM tree from the decoded data
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// XMLSignature finds its child elements by namespace, so the DOM must be built
			// namespace aware.
			dbf.setNamespaceAware(true);
			// Reject DOCTYPE declarations
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(new ByteArrayInputStream(certData));
			XMLSignature signature = null;
			
			X509Certificate cert = null;
			
			String BaseURI = "file";
			
			CryptoUtils.registerBCProvider();
			
			// Verify the signature value
			signature = new XMLSignature(doc.getDocumentElement(), BaseURI);
			// The key comes from the signature's own KeyInfo, so the chain and organization checks
			// below supply the link to known certificates.
			boolean result = signature.checkSignatureValue(signature.getKeyInfo().getPublicKey());
			
			if (!result) { throw new Throwable(new String(CertificateConfig.toBytes("RXJyb3I="))); }
			
			// Generate certificate chain
			cert = signature.getKeyInfo().getX509Certificate();
			Collection col = CertificateChecker.extractChain(cert);
			// The chain is copied into an array so each level can be addressed by index.
			Certificate[] certs = new Certificate[col.size()];
			col.toArray(certs);
			
			// Iterate from 1st level to last
			for (int i = 1; i < col.size(); i++) {
				switch (i) {
					case 1:
						CertificateChecker.verifyFirstCert(CertificateChecker.fingerprint(certs[i]));
						break;
					case 2:
						CertificateChecker.verifySecondCert(CertificateChecker.fingerprint(certs[i]));
						break;
					default:
						throw new Throwable(new String(CertificateConfig.toBytes("RXJyb3I=")));
				}
			}
			
			// Extract organization id from the signer's subject
			String idcheck = (CertificateChecker.extractOrganizationId(cert.getSubjectDN().getName()));
			
			// A zero result means the organization id matched no known hash.
			int match = CertificateChecker.matchesHash(idcheck);
			
			if (match == 0) { throw new Throwable(new String(CertificateConfig.toBytes("RXJyb3I="))); }
			
			// References are chosen by their position in SignedInfo, not by id. Only ids starting
			// with refSignerDocument count, and positions 0, 1 and above 8 are ignored.
			for (int i = 0; i < signature.getSignedInfo().getLength(); i++) {
				Reference reference = signature.getSignedInfo().item(i);
				String id = reference.getId();
				if (id.startsWith("refSignerDocument")) {
					if (i == 2) {
						if (!"\nOUY6MzY6QjQ6QkU6OUQ6QUY6MUM6OTE6MDE6QjI6RDc6NjE6NTg6RkI6OTU6Q0I6NTM6ODI6MDE6\nMTA=\n".equals(new String(reference.getContentsAfterTransformation().getBytes()))) {
							throw new Throwable(new String(CertificateConfig.toBytes("RXJyb3I=")));
						}
					} else if (i == 3) {
						// Position 3 must equal the same constant that licenseHash is compared
						// with at the start.
						if (!"\nNkU6M0E6NTU6QTQ6MTk6MEM6MTk6NUM6OTM6ODQ6M0M6QzA6REI6NzI6MkU6MzE6MzA6NjE6RjA6\nQjE=\n".equals(new String(reference.getContentsAfterTransformation().getBytes()))) {
							throw new Throwable(new String(CertificateConfig.toBytes("RXJyb3I=")));
						}
					} else if (i == 4) {
						// For positions 4 to 6, empty content throws, a bare "\n\n" keeps the
						// current field value, and any other text is stored as is, newlines
						// included.
						String content = new String(reference.getContentsAfterTransformation().getBytes());
						if (content.equals("")) {
							throw new Throwable(new String(CertificateConfig.toBytes("RXJyb3I=")));
						}
						if (!content.equals("\n\n")) {
							CertificateConfig.issuerName = content;
						}
					} else if (i == 5) {
						String content = new String(reference.getContentsAfterTransformation().getBytes());
						if (content.equals("")) {
							throw new Throwable(new String(CertificateConfig.toBytes("RXJyb3I=")));
						}
						if (!content.equals("\n\n")) {
							CertificateConfig.issuerOrganization = content;
						}
					} else if (i == 6) {
						String content = new String(reference.getContentsAfterTransformation().getBytes());
						if (content.equals("")) {
							throw new Throwable(new String(CertificateConfig.toBytes("RXJyb3I=")));
						}
						if (!content.equals("\n\n")) {
							CertificateConfig.issuerUnit = content;
						}
					} else if (i == 7) {
						String content = new String(reference.getContentsAfterTransformation().getBytes());
						if (content.equals("")) {
							throw new Throwable(new String(CertificateConfig.toBytes("RXJyb3I=")));
						}
						if (!content.equals("\n\n")) {
							// Position 7 holds Base64, which is decoded and has its newlines
							// removed before it is stored.
							CertificateConfig.enabledFlag = BinaryUtil.stripNewlines(new String(BinaryUtil.decodeBase64(content)));
						}
					} else if (i == 8) {
						String content = new String(reference.getContentsAfterTransformation().getBytes());
						if (content.equals("")) {
							// At position 8, empty content or a bare "\n\n" sets a fixed default
							// policy id; any other content is decoded the same way as position 7.
							CertificateConfig.policyId = new String(BinaryUtil.decodeBase64("ODE2My0zNjcwLTA4NzAtMjk4OA=="));
						} else if (!content.equals("\n\n")) {
							CertificateConfig.policyId = BinaryUtil.stripNewlines(new String(BinaryUtil.decodeBase64(content)));
						} else {
							CertificateConfig.policyId = new String(BinaryUtil.decodeBase64("ODE2My0zNjcwLTA4NzAtMjk4OA=="));
						}
					}
				}
			}
		}
	}
}
