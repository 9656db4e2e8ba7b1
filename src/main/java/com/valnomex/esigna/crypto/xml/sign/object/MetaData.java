package com.valnomex.esigna.crypto.xml.sign.object;

import java.util.ArrayList;
import java.util.List;

/** The {@code metaData} element: a list of {@link DataValue}. */
public class MetaData {

	private List metaDataValue = new ArrayList();

	public List getMetaDataValue() {
		return metaDataValue;
	}

	public void setMetaDataValue(List metaDataValue) {
		this.metaDataValue = metaDataValue;
	}
}
