/*
 * Runs as a thread that parses the XML signature file at GenClass.getS3, reads the digest of its
 * third signed reference, and recomputes that digest from the two stored fingerprints and the
 * bytes of the file at GenClass.getS. The recomputed value is the Base64 form of the SHA-256 of a
 * newline followed by the Base64 of the upper-cased fingerprints and the file bytes. A match is
 * passed to GenClass.setResult, otherwise the items entries are. The comparison runs once inside
 * the inner try and again after it, so a match is reported twice.
 */
package com.valnomex.esigna.api.thread;

import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.lcg.GenClass;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.Init;
import org.apache.xml.security.signature.XMLSignature;
import org.w3c.dom.Document;

public class Hash extends Thread {

	private ArrayList items = null;

	private static final LogToolbox log = LogToolbox.createLogInstance(Hash.class.getName());

	public void run() {
		try {
			// Declared outside the inner try so the second comparison after it can still read
			// them.
			String asignado2 = null;
			String def = null;
			String def1 = null;

			try {
				// Init.init must run before any XMLSignature is built, since it registers the
				// algorithms and resolvers the library uses.
				Init.init();
				boolean asignado = false;

				DocumentBuilderFactory dbf = null;
				DocumentBuilder db = null;
				Document doc = null;
				XMLSignature remoteSignature = null;

				dbf = DocumentBuilderFactory.newInstance();
				// The signature library locates its elements by namespace, and the two disabled
				// features stop external entities in the file from being resolved during parsing.
				dbf.setNamespaceAware(true);
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				db = dbf.newDocumentBuilder();
				File archivo = new File(GenClass.getS3());
				doc = db.parse(new FileInputStream(archivo));

				// The file's URL becomes the base URI against which relative references in the
				// signature resolve.
				String u = archivo.toURL().toString();
				remoteSignature = new XMLSignature(doc.getDocumentElement(), u);

				GenClass.setValue(Hash.class.getName() + "::" + "H");

				ByteArrayOutputStream bo1 = new ByteArrayOutputStream();
				bo1.write((GenClass.getFingerAC().toUpperCase()).getBytes());
				bo1.write((GenClass.getFingerChamber().toUpperCase()).getBytes());

				byte[] contenido = readFileBytes(GenClass.getS());

				bo1.write(contenido);

				// bo receives the same bytes as bo1, so def and def1 always hold the same value.
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				bo.write((GenClass.getFingerAC().toUpperCase()).getBytes());
				bo.write((GenClass.getFingerChamber().toUpperCase()).getBytes());

				bo.write(contenido);

				// Any CRLF in the Base64 text is reduced to LF and a newline is put in front
				// before hashing, so the digest covers that exact text rather than the raw bytes.
				def1 = Conversions
						.bytesToBase64(
								Hash.encode(
										("\n"
												+ Conversions.bytesToBase64(bo1.toByteArray()).replaceAll("\r\n", "\n"))
															.getBytes(),
										"SHA256"));
				// item(2) is the third Reference of SignedInfo, counting from zero.
				asignado2 = Conversions.bytesToBase64(remoteSignature.getSignedInfo().item(2).getDigestValue());
				def = Conversions.bytesToBase64(encode(
						("\n" + Conversions.bytesToBase64(bo.toByteArray()).replaceAll("\r\n", "\n")).getBytes(),
						"SHA256"));

				asignado = def1.equals(asignado2);
				GenClass.setValue(Hash.class.getName() + "::" + asignado);

				// Se compara el hash calculado con el digest de la tercera
				// referencia de la firma
				if (asignado) {

					GenClass.setResult(asignado2);
				} else {

					if (asignado2.equals(def)) {

						GenClass.setResult(def);

					} else {

						for (int i = 0; i < items.size(); i++) {
							GenClass.setResult((String) items.get(i));
						}
					}
				}

			} catch (Exception ex) {
				log.errorWithTrace("", ex);
			}

			// Runs after the inner try whatever its outcome, so on success the result is reported
			// a second time.
			if (def1.equals(asignado2)) {

				GenClass.setResult(def1);

			} else {

				if (asignado2.equals(def)) {

					GenClass.setResult(asignado2);

				} else {

					// On this path a null result is reported before the items entries.
					GenClass.setResult(null);
					for (int i = 0; i < items.size(); i++) {
						GenClass.setResult((String) items.get(i));
					}
				}
			}

		} catch (Exception ex) {
			log.debug(ex.getMessage());
			log.errorWithTrace("", ex);
		}
	}

	/**
	 * Reads the whole file into memory in 1024-byte chunks; on any read failure it returns the
	 * 1024-byte scratch buffer instead of the file contents.
	 */
	private static byte[] readFileBytes(String fileName) {
		ByteArrayOutputStream bos = null;
		byte[] file = null;
		FileInputStream fis = null;
		BufferedInputStream bis = null;

		try {
			file = new byte[1024];

			File f = new File(fileName);
			fis = new FileInputStream(f);
			bis = new BufferedInputStream(fis);
			bos = new ByteArrayOutputStream();

			while (bis.available() > 0) {
				// read returns the number of bytes it actually filled, so only that many bytes of
				// the scratch buffer are copied.
				bos.write(file, 0, bis.read(file, 0, file.length));
			}

			file = bos.toByteArray();
			bos.close();

		} catch (Exception e) {
			// Ante un error se devuelve el buffer de lectura
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					log.errorWithTrace("[leerFicheroBytes] Error al cerrar manejador.", e);
				}
			}
		}

		return file;
	}

	/**
	 * Compares fpAC with the stored fingerprint case-sensitively, without upper-casing either
	 * side, and reports the match or else every items entry.
	 */
	protected void getAC(String fpAC) {

		try {

			if (GenClass.getFingerAC().equals(fpAC)) {
				GenClass.setResult(GenClass.getFingerAC());
			} else {
				for (int i = 0; i < items.size(); i++) {
					GenClass.setResult((String) items.get(i));
				}
			}
		} catch (Exception e1) {
			log.errorWithTrace("", e1);
		}

	}

	protected void getChamber(String fpCamara) {
		try {
			if (GenClass.getFingerChamber().equals(fpCamara)) {
				GenClass.setResult(GenClass.getFingerChamber());
			} else {
				for (int i = 0; i < items.size(); i++) {
					GenClass.setResult((String) items.get(i));
				}
			}
		} catch (Exception e1) {
			log.errorWithTrace("", e1);
		}
	}

	/**
	 * Returns the digest of data under the named algorithm, or null if the algorithm cannot be
	 * obtained.
	 */
	protected static byte[] encode(byte[] data, String algorithm) {
		MessageDigest messageDigest = null;
		byte[] digest = null;
		try {
			messageDigest = MessageDigest.getInstance(algorithm);
			messageDigest.update(data);
			digest = messageDigest.digest();
		} catch (Exception ex) {
			log.errorWithTrace(ex.getMessage(), ex);
		}
		return digest;
	}

	/**
	 * Gives the same lowercase hex SHA-512 of the UTF-8 text as CIF and Valnomex, padding each
	 * byte to two hex digits.
	 */
	protected static String encode2(String data) {
		StringBuilder sb = new StringBuilder();
		try {
			MessageDigest sha512 = MessageDigest.getInstance("SHA-512");
			sha512.update(data.getBytes("UTF-8"));
			byte[] digest = sha512.digest();
			String hex = null;

			for (int i = 0; i < digest.length; i++) {
				hex = Integer.toHexString(0xFF & digest[i]);

				if (hex.length() < 2) {
					sb.append('0');
				}
				sb.append(hex);
			}
		} catch (Exception ex) {
			log.errorWithTrace(ex.getMessage(), ex);
		}
		return sb.toString();
	}
}
