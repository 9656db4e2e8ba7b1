/*
 * Stands in for members that only a patched iText 2.1.7 had (PDF signatures with long-term
 * validation data). Written for the callers of this library against the public and package
 * API of iText 2.1.7.
 */
package com.lowagie.text.pdf;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the Document Security Store (DSS, PAdES long-term validation data) of a PDF: the
 * certificates, CRLs and OCSP responses in its /Certs, /CRLs and /OCSPs arrays, keyed by object
 * number, and the per-signature /VRI entries, keyed by the upper-case hex SHA-1 of the signature.
 */
public class PdfDocumentSecurityStore {

	/** The validation data of one signature: object numbers of its certificates, CRLs and OCSPs. */
	public static class ValidationInformation {
		private final int[] certId;
		private final int[] crlId;
		private final int[] ocspId;

		ValidationInformation(int[] certId, int[] crlId, int[] ocspId) {
			this.certId = certId;
			this.crlId = crlId;
			this.ocspId = ocspId;
		}

		public int[] getCertId() {
			return certId;
		}

		public int[] getCrlId() {
			return crlId;
		}

		public int[] getOcspId() {
			return ocspId;
		}
	}

	private final Map certificates = new HashMap();
	private final Map crls = new HashMap();
	private final Map ocsps = new HashMap();
	private int[] dssCertificates;
	private int[] dssCrls;
	private int[] dssOcsps;
	private final Map vri = new HashMap();

	/** The DSS of the document, or null when it has none. */
	public static PdfDocumentSecurityStore recoverDSS(PdfReader reader) throws Exception {
		PdfDictionary dss = (PdfDictionary) PdfReader.getPdfObject(reader.getCatalog().get(new PdfName("DSS")));
		if (dss == null) {
			return null;
		}
		PdfDocumentSecurityStore store = new PdfDocumentSecurityStore();
		store.dssCertificates = store.read(dss.get(new PdfName("Certs")), store.certificates);
		store.dssCrls = store.read(dss.get(new PdfName("CRLs")), store.crls);
		store.dssOcsps = store.read(dss.get(new PdfName("OCSPs")), store.ocsps);
		PdfDictionary vriDict = (PdfDictionary) PdfReader.getPdfObject(dss.get(new PdfName("VRI")));
		if (vriDict != null) {
			for (Object key : vriDict.getKeys()) {
				PdfDictionary entry = (PdfDictionary) PdfReader.getPdfObject(vriDict.get((PdfName) key));
				String name = PdfName.decodeName(key.toString()).toUpperCase();
				store.vri.put(name, new ValidationInformation(store.read(entry.get(new PdfName("Cert")), store.certificates),
						store.read(entry.get(new PdfName("CRL")), store.crls), store.read(entry.get(new PdfName("OCSP")), store.ocsps)));
			}
		}
		return store;
	}

	/** Object numbers of the streams of an array; their bytes go into {@code target}. */
	private int[] read(PdfObject arrayObject, Map target) throws Exception {
		PdfArray array = (PdfArray) PdfReader.getPdfObject(arrayObject);
		if (array == null) {
			return null;
		}
		int[] ids = new int[array.size()];
		for (int i = 0; i < array.size(); i++) {
			PdfObject item = array.getPdfObject(i);
			PRStream stream = (PRStream) PdfReader.getPdfObject(item);
			ids[i] = item.isIndirect() ? ((PdfIndirectReference) item).getNumber() : -(i + 1);
			target.put(Integer.valueOf(ids[i]), PdfReader.getStreamBytes(stream));
		}
		return ids;
	}

	public Map getCertificates() {
		return certificates;
	}

	public Map getCrls() {
		return crls;
	}

	public Map getOcsps() {
		return ocsps;
	}

	public int[] getDssCertificates() {
		return dssCertificates;
	}

	public int[] getDssCrls() {
		return dssCrls;
	}

	public int[] getDssOcsps() {
		return dssOcsps;
	}

	public boolean containsVRIValidationInfo() {
		return !vri.isEmpty();
	}

	/** The VRI entry of the signature whose /Contents bytes are given. */
	public ValidationInformation getValidationInformation(byte[] signature) throws Exception {
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(signature);
		StringBuilder hex = new StringBuilder();
		for (byte b : sha1) {
			hex.append(String.format("%02X", b & 0xff));
		}
		return (ValidationInformation) vri.get(hex.toString());
	}
}
