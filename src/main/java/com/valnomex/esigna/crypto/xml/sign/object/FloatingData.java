package com.valnomex.esigna.crypto.xml.sign.object;

import java.util.ArrayList;
import java.util.List;

/** The {@code floatingData} element: a list of {@link DataValue}. */
public class FloatingData {

	private List floatingDataValue = new ArrayList();

	public List getFloatingDataValue() {
		return floatingDataValue;
	}

	public void setFloatingDataValue(List floatingDataValue) {
		this.floatingDataValue = floatingDataValue;
	}
}
