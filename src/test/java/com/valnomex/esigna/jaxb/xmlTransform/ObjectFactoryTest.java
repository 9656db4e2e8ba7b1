/*
 * Builds an Invoice tree through the JAXB ObjectFactory, with one create method per nested class.
 * The header has a number, a date, a buyer contact mail and one general discount. The single line
 * has a description, a tax output and an empty charge. The tree is marshalled with a context built
 * from the package name, two elements are checked in the XML text, and the text is unmarshalled to
 * confirm that the mail, the discount amount and the charge count survive.
 */
package com.valnomex.esigna.jaxb.xmlTransform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;

import javax.xml.bind.JAXBContext;
import javax.xml.datatype.DatatypeFactory;

import org.junit.jupiter.api.Test;

class ObjectFactoryTest {

    @Test
    void builtInvoiceMarshalsAndReadsBack() throws Exception {
        ObjectFactory factory = new ObjectFactory();
        Invoice invoice = factory.createInvoice();
        invoice.invoiceHeader = factory.createInvoiceInvoiceHeader();
        invoice.invoiceHeader.invoiceNumber = "F-2024-7";
        // A lexical date with no time or zone, so it marshals back as the bare date the IssueDate
        // check expects.
        invoice.invoiceHeader.issueDate = DatatypeFactory.newInstance().newXMLGregorianCalendar("2024-03-01");
        invoice.invoiceHeader.buyerParty = factory.createInvoiceInvoiceHeaderBuyerParty();
        invoice.invoiceHeader.buyerParty.contact = factory.createInvoiceInvoiceHeaderBuyerPartyContact();
        invoice.invoiceHeader.buyerParty.contact.electronicMail = "buyer@example.org";
        invoice.invoiceHeader.generalDiscounts = factory.createInvoiceInvoiceHeaderGeneralDiscounts();
        invoice.invoiceHeader.generalDiscounts.discount.add(factory.createInvoiceInvoiceHeaderGeneralDiscountsDiscount());
        // BigDecimal.equals compares scale, so the read-back must give 5.00 with scale 2, not 5.
        invoice.invoiceHeader.generalDiscounts.discount.get(0).amount = new BigDecimal("5.00");
        invoice.invoiceLines = factory.createInvoiceInvoiceLines();
        Invoice.InvoiceLines.InvoiceLine line = factory.createInvoiceInvoiceLinesInvoiceLine();
        line.itemDescription = "Licencia";
        line.taxOutput.add(factory.createInvoiceInvoiceLinesInvoiceLineTaxOutput());
        // 21 has scale 0, so it is written as 21, as the TaxRate check expects.
        line.taxOutput.get(0).taxRate = new BigDecimal("21");
        line.charges = factory.createInvoiceInvoiceLinesInvoiceLineCharges();
        // An empty charge is added, so the read-back count of 1 shows empty elements are kept.
        line.charges.charge.add(factory.createInvoiceInvoiceLinesInvoiceLineChargesCharge());
        invoice.invoiceLines.invoiceLine.add(line);

        // The context is built from the package name, so JAXB finds the registry by its name.
        JAXBContext context = JAXBContext.newInstance(ObjectFactory.class.getPackage().getName());
        StringWriter xml = new StringWriter();
        context.createMarshaller().marshal(invoice, xml);

        // The XML text is passed as the failure message, so a failed check prints it whole.
        assertTrue(xml.toString().contains("<IssueDate>2024-03-01</IssueDate>"), xml.toString());
        // The exact text match also requires that no indentation is written between elements,
        // which holds because formatted output is off by default.
        assertTrue(xml.toString().contains("<TaxOutput><TaxRate>21</TaxRate></TaxOutput>"), xml.toString());
        // The cast works only because Invoice is itself the root element class rather than wrapped
        // in a JAXBElement.
        Invoice read = (Invoice) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
        assertEquals("buyer@example.org", read.invoiceHeader.buyerParty.contact.electronicMail);
        assertEquals(new BigDecimal("5.00"), read.invoiceHeader.generalDiscounts.discount.get(0).amount);
        assertEquals(1, read.invoiceLines.invoiceLine.get(0).charges.charge.size());
    }
}
