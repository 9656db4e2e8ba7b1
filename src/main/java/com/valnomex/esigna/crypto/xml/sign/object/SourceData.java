package com.valnomex.esigna.crypto.xml.sign.object;

/** The {@code sourceData} element: the signed document as {@link BinaryBase64}. */
public class SourceData {

	private BinaryBase64 binaryBase64;

	public BinaryBase64 getBinaryBase64() {
		return binaryBase64;
	}

	public void setBinaryBase64(BinaryBase64 binaryBase64) {
		this.binaryBase64 = binaryBase64;
	}
}
