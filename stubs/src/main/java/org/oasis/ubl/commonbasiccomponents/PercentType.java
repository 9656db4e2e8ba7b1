package org.oasis.ubl.commonbasiccomponents;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Stand-in for the generated UBL 1.0 JAXB class PercentType (the generated UBL classes are absent): a percentage.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PercentType {
	@XmlValue
	private BigDecimal value;

	public BigDecimal getValue() {
		return value;
	}
}
