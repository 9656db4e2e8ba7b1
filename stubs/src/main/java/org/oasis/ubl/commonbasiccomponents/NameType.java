package org.oasis.ubl.commonbasiccomponents;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Stand-in for the generated UBL 1.0 JAXB class NameType (the generated UBL classes are absent): a name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class NameType {
	@XmlValue
	private String value;

	public String getValue() {
		return value;
	}
}
