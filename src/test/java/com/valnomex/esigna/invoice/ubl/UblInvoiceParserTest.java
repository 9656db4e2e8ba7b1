/*
 * Checks UblInvoiceParser, which reads a UBL invoice stream into an Invoice2, against the
 * factura-ubl.xml resource in this test's package. The assertions record where each UBL value
 * lands. Field names do not match their contents, so a party name, an identifier or a mail address
 * sits in fields named otherwise. Further tests add a line lacking a description, keep item order
 * with reverseItems("false"), and show that XML which is not a UBL invoice yields null.
 */
package com.valnomex.esigna.invoice.ubl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.invoice.Invoice2;
import com.valnomex.esigna.invoice.InvoiceItem;

class UblInvoiceParserTest {

	@Test
	void ublInvoiceIsMappedOntoTheInvoice() throws Exception {
		Invoice2 inv;
		// The resource is resolved relative to this class's package, and try-with-resources closes
		// it once parsing ends.
		try (InputStream in = getClass().getResourceAsStream("factura-ubl.xml")) {
			inv = new UblInvoiceParser().parseInvoice(in);
		}
		// Dates are compared as day strings, so the time part of the parsed Date does not matter.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// "A-2024017" is split into buyer name and reference
		assertEquals("A", inv.buyerName);
		assertEquals("2024017", inv.reference);
		assertEquals("2024-03-15", day.format(inv.issueDate));
		assertEquals("2024-04-15", day.format(inv.validUntil));
		assertEquals("A28000002", inv.signature);
		assertEquals("Comercial Norte SA", inv.certificate);
		assertEquals("ana@example.org", inv.company.value);
		assertEquals("ES", inv.recipient.description);
		assertEquals("Suministros Levante SL", inv.sequence);
		assertEquals("B46000001", inv.status);
		// the IRPF allowance is the retention, not a tax entry
		assertEquals(30.0, inv.retention);
		assertEquals(15.0, inv.surcharge);
		// With the allowance taken as retention, no tax entries remain, while one rate band is
		// kept.
		assertEquals(0, inv.getTaxEntryCount());
		assertEquals(1, inv.getRateBandCount());
		assertEquals(212.0, inv.total);
		assertEquals(200.0, inv.netBase);
		// The single line's 4 × 50 = 200 matches both lineAmount and netBase.
		InvoiceItem item = inv.getItem(0);
		assertEquals("Horas de consultoria", item.description);
		assertEquals(4.0, item.quantity);
		assertEquals(50.0, item.unitPrice);
		assertEquals(200.0, item.lineAmount);
	}

	@Test
	void lineWithoutDescriptionKeepsItAndTheFollowingLines() throws Exception {
		String ubl;
		try (InputStream in = getClass().getResourceAsStream("factura-ubl.xml")) {
			ubl = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Puts a line with an id, a quantity and an amount but an empty Item before the resource's
		// line. The expected count of 2 shows the resource has one InvoiceLine.
		ubl = ubl.replace("<cac:InvoiceLine>", "<cac:InvoiceLine><cac:ID>0</cac:ID><cbc:InvoicedQuantity>1</cbc:InvoicedQuantity>"
				+ "<cbc:LineExtensionAmount>10.00</cbc:LineExtensionAmount><cac:Item/></cac:InvoiceLine><cac:InvoiceLine>");
		Invoice2 inv = new UblInvoiceParser().parseInvoice(new ByteArrayInputStream(ubl.getBytes(StandardCharsets.UTF_8)));
		// The line without a description is kept as item 0, and parsing goes on to the original
		// line.
		assertEquals(2, inv.getItemCount());
		assertEquals(10.0, inv.getItem(0).lineAmount);
		assertEquals("Horas de consultoria", inv.getItem(1).description);
	}

	@Test
	void itemsNotReversedKeepTheirOrder() throws Exception {
		Invoice2 inv = new Invoice2();
		InvoiceItem first = new InvoiceItem();
		InvoiceItem second = new InvoiceItem();
		inv.addItem(first);
		inv.addItem(second);
		// The flag is passed as the text "false", and with it the list stays in insertion order.
		inv.reverseItems("false");
		assertEquals(2, inv.getItemCount());
		assertSame(first, inv.getItem(0));
		assertSame(second, inv.getItem(1));
	}

	@Test
	void textThatIsNoInvoiceGivesNull() {
		// A root that is not a UBL invoice makes parseInvoice return null instead of throwing.
		assertNull(new UblInvoiceParser().parseInvoice(new ByteArrayInputStream("<Factura/>".getBytes())));
	}
}
