package com.valnomex.esigna.crypto.xml.sign.object;

/** The {@code binaryBase64} element: a document as Base64 text, with the id signatures refer to. */
public class BinaryBase64 {

	private String id;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
