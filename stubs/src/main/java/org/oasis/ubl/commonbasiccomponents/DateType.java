package org.oasis.ubl.commonbasiccomponents;

import java.util.Calendar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Stand-in for the generated UBL 1.0 JAXB class DateType (the generated UBL classes are absent): a date.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class DateType {
	@XmlValue
	private Calendar value;

	public Calendar getValue() {
		return value;
	}
}
