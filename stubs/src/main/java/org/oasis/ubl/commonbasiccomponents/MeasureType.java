package org.oasis.ubl.commonbasiccomponents;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * Stand-in for the generated UBL 1.0 JAXB class MeasureType (the generated UBL classes are absent): a measure in the unit of its measureUnitCode.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class MeasureType {
	@XmlValue
	private BigDecimal value;

	@XmlAttribute
	private String measureUnitCode;

	public BigDecimal getValue() {
		return value;
	}

	public String getMeasureUnitCode() {
		return measureUnitCode;
	}
}
