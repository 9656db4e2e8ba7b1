package org.oasis.ubl.commonaggregatecomponents;

import static org.oasis.ubl.invoice.ObjectFactory.CBC;

import lombok.Getter;
import org.oasis.ubl.commonaggregatecomponents.impl.CommunicationTypeImpl;
import org.oasis.ubl.commonbasiccomponents.TextType;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Stand-in for the generated UBL 1.0 JAXB class ContactType (the generated UBL classes are absent): the elements the
 * invoice parser reads, bound with JAXB.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
public class ContactType {
	@XmlElement(name = "Name", namespace = CBC)
	private TextType name;

	@XmlElement(name = "Telephone", namespace = CBC)
	private TextType telephone;

	@XmlElement(name = "Telefax", namespace = CBC)
	private TextType telefax;

	@XmlElement(name = "ElectronicMail", namespace = CBC)
	private TextType electronicMail;

	@XmlElement(name = "OtherCommunication")
	private List<CommunicationTypeImpl> otherCommunication = new ArrayList<CommunicationTypeImpl>();
}
