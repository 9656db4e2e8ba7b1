package org.oasis.ubl.commonaggregatecomponents;

import static org.oasis.ubl.invoice.ObjectFactory.CBC;

import lombok.Getter;
import org.oasis.ubl.commonbasiccomponents.TextType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Stand-in for the generated UBL 1.0 JAXB class AddressType (the generated UBL classes are absent): the elements the
 * invoice parser reads, bound with JAXB.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
public class AddressType {
	@XmlElement(name = "StreetName", namespace = CBC)
	private TextType streetName;

	@XmlElement(name = "CityName", namespace = CBC)
	private TextType cityName;

	@XmlElement(name = "PostalZone", namespace = CBC)
	private TextType postalZone;

	@XmlElement(name = "Region", namespace = CBC)
	private TextType region;

	@XmlElement(name = "Country")
	private CountryType country;
}
