package org.oasis.ubl.commonaggregatecomponents;

import static org.oasis.ubl.invoice.ObjectFactory.CBC;

import lombok.Getter;
import org.oasis.ubl.commonbasiccomponents.AmountType;
import org.oasis.ubl.commonbasiccomponents.ChargeIndicatorType;
import org.oasis.ubl.commonbasiccomponents.MultiplierFactorNumericType;
import org.oasis.ubl.commonbasiccomponents.TextType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Stand-in for the generated UBL 1.0 JAXB class AllowanceChargeType (the generated UBL classes are absent): the elements the
 * invoice parser reads, bound with JAXB.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
public class AllowanceChargeType {
	@XmlElement(name = "ChargeIndicator", namespace = CBC)
	private ChargeIndicatorType chargeIndicator;

	@XmlElement(name = "MultiplierFactorNumeric", namespace = CBC)
	private MultiplierFactorNumericType multiplierFactorNumeric;

	@XmlElement(name = "Amount", namespace = CBC)
	private AmountType amount;

	@XmlElement(name = "ReasonCode", namespace = CBC)
	private TextType reasonCode;
}
