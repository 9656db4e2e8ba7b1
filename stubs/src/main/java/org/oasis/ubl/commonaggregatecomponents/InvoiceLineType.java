/*
 * Binds one invoice line through JAXB by field; repeated elements fill lists that start empty, so
 * a line without them gives empty lists rather than null.
 */
package org.oasis.ubl.commonaggregatecomponents;

import static org.oasis.ubl.invoice.ObjectFactory.CBC;

import lombok.Getter;
import org.oasis.ubl.commonbasiccomponents.AmountType;
import org.oasis.ubl.commonbasiccomponents.QuantityType;
import org.oasis.ubl.commonbasiccomponents.TextType;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * Stand-in for the generated UBL 1.0 JAXB class InvoiceLineType (the generated UBL classes are absent): the elements the
 * invoice parser reads, bound with JAXB.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@Getter
public class InvoiceLineType {
	@XmlElement(name = "ID")
	private TextType id;

	public TextType getID() {
		return id;
	}

	@XmlElement(name = "InvoicedQuantity", namespace = CBC)
	private QuantityType invoicedQuantity;

	@XmlElement(name = "LineExtensionAmount", namespace = CBC)
	private AmountType lineExtensionAmount;

	@XmlElement(name = "OrderLineReference")
	private List<OrderLineReference> orderLineReference = new ArrayList<OrderLineReference>();

	@XmlElement(name = "DespatchLineReference")
	private List<DespatchLineReference> despatchLineReference = new ArrayList<DespatchLineReference>();

	@XmlElement(name = "Item")
	private ItemType item;

	@XmlElement(name = "BasePrice")
	private BasePriceType basePrice;

	@XmlElement(name = "TaxTotal")
	private List<TaxTotal> taxTotal = new ArrayList<TaxTotal>();

	@XmlElement(name = "AllowanceCharge")
	private List<AllowanceCharge> allowanceCharge = new ArrayList<AllowanceCharge>();
}
