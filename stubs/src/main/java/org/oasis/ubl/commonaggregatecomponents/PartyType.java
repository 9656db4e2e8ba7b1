package org.oasis.ubl.commonaggregatecomponents;

import lombok.Getter;
import org.oasis.ubl.commonaggregatecomponents.impl.PartyIdentificationImpl;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Stand-in for the generated UBL 1.0 JAXB class PartyType (the generated UBL classes are absent): the elements the
 * invoice parser reads, bound with JAXB.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
public class PartyType {
	@XmlElement(name = "PartyIdentification")
	private List<PartyIdentificationImpl> partyIdentification = new ArrayList<PartyIdentificationImpl>();

	@XmlElement(name = "PartyName")
	private PartyNameType partyName;

	@XmlElement(name = "Address")
	private AddressType address;

	@XmlElement(name = "Contact")
	private ContactType contact;
}
