package org.oasis.ubl.commonbasiccomponents;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Stand-in for the generated UBL 1.0 JAXB class TextType (the generated UBL classes are absent): the text, identifier and code elements the parser reads.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TextType {
	@XmlValue
	private String value;

	public String getValue() {
		return value;
	}
}
