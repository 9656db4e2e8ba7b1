package org.oasis.ubl.invoice;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Stand-in for the generated UBL 1.0 JAXB ObjectFactory of the invoice (the generated UBL classes are absent): it
 * makes the package a JAXB context path, and holds the namespaces of the UBL 1.0 components.
 */
@XmlRegistry
public class ObjectFactory {

	/** Namespace of the aggregate components (cac). */
	public static final String CAC = "urn:oasis:names:specification:ubl:schema:xsd:CommonAggregateComponents-1.0";

	/** Namespace of the basic components (cbc). */
	public static final String CBC = "urn:oasis:names:specification:ubl:schema:xsd:CommonBasicComponents-1.0";

	public Invoice createInvoice() {
		return new Invoice();
	}
}
