package org.oasis.ubl.commonaggregatecomponents;

import static org.oasis.ubl.invoice.ObjectFactory.CBC;

import lombok.Getter;
import org.oasis.ubl.commonbasiccomponents.DateType;
import org.oasis.ubl.commonbasiccomponents.TextType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Stand-in for the generated UBL 1.0 JAXB class PaymentMeansType (the generated UBL classes are absent): the elements the
 * invoice parser reads, bound with JAXB.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
public class PaymentMeansType {
	@XmlElement(name = "PaymentMeansCode", namespace = CBC)
	private TextType paymentMeansCode;

	@XmlElement(name = "DuePaymentDate", namespace = CBC)
	private DateType duePaymentDate;

	@XmlElement(name = "PayeeFinancialAccount")
	private FinancialAccountType payeeFinancialAccount;
}
