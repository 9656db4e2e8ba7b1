package org.oasis.ubl.commonaggregatecomponents;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Stand-in for the generated UBL 1.0 JAXB class AllowanceCharge (the generated UBL classes are absent): the elements the
 * invoice parser reads, bound with JAXB.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class AllowanceCharge extends AllowanceChargeType {
}
