package org.oasis.ubl.commonbasiccomponents;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Stand-in for the generated UBL 1.0 JAXB class ChargeIndicatorType (the generated UBL classes are absent): true for a charge, false for an allowance.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ChargeIndicatorType {
	@XmlValue
	private boolean value;

	public boolean isValue() {
		return value;
	}
}
