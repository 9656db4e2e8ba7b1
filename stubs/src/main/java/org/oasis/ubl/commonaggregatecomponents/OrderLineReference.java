package org.oasis.ubl.commonaggregatecomponents;

import lombok.Getter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Stand-in for the generated UBL 1.0 JAXB class OrderLineReference (the generated UBL classes are absent): the elements the
 * invoice parser reads, bound with JAXB.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
public class OrderLineReference {
	@XmlElement(name = "OrderReference")
	private OrderReferenceType orderReference;
}
