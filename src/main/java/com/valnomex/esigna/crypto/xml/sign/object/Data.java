package com.valnomex.esigna.crypto.xml.sign.object;

/**
 * A {@code data} element of the eSignaXMLSign structure: its id, the signature image, metadata,
 * floating data (where the signature box goes) and the source document.
 */
public class Data {

	private String id;
	private String signature;
	private MetaData metadata;
	private FloatingData floatingData;
	private SourceData sourceData;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public MetaData getMetadata() {
		return metadata;
	}

	public void setMetadata(MetaData metadata) {
		this.metadata = metadata;
	}

	public FloatingData getFloatingData() {
		return floatingData;
	}

	public void setFloatingData(FloatingData floatingData) {
		this.floatingData = floatingData;
	}

	public SourceData getSourceData() {
		return sourceData;
	}

	public void setSourceData(SourceData sourceData) {
		this.sourceData = sourceData;
	}
}
