package org.oasis.ubl.commonaggregatecomponents;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Stand-in for the generated UBL 1.0 JAXB class IdentificationCodeType (the generated UBL classes are absent): a
 * country identification code, read as {@code getValue().getValue()}.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class IdentificationCodeType {
	@XmlValue
	private CountryIdentificationCodeContentType value;

	public CountryIdentificationCodeContentType getValue() {
		return value;
	}
}
