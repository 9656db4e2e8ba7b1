package com.valnomex.esigna.crypto.xml.sign.object;

/** A key and value pair of the metadata or floating data of an eSignaXMLSign data element. */
public class DataValue {

	private String key;
	private String value;

	public DataValue() {
	}

	public DataValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
