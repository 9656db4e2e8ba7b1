package com.valnomex.esigna.efactura.aeat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.valnomex.esigna.cci12.xml.CentroType;
import com.valnomex.esigna.cci12.xml.EFacturaAEATCCI;
import com.valnomex.esigna.cci12.xml.FacturaType;
import com.valnomex.esigna.cci12.xml.TotalesFacturaType;
import com.valnomex.esigna.cci12.xml.VencimientoType;
import com.valnomex.esigna.invoice.Invoice2;
import com.valnomex.esigna.invoice.ubl.UblInvoiceParser;

/** A UBL invoice read by the UBL parser and exported as an AEAT-CCI 1.2 e-invoice. */
class AeatInvoiceExporterTest {

	private static String ubl() throws Exception {
		try (InputStream in = AeatInvoiceExporterTest.class.getResourceAsStream("/com/valnomex/esigna/invoice/ubl/factura-ubl.xml")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The UBL invoice with a seller address and a second buyer identification (the receiver's centre). */
	private static Invoice2 parsedInvoice() throws Exception {
		String ubl = ubl()
				.replace("<cac:ID>A28000002</cac:ID></cac:PartyIdentification>",
						"<cac:ID>A28000002</cac:ID></cac:PartyIdentification><cac:PartyIdentification><cac:ID>7</cac:ID></cac:PartyIdentification>")
				.replace("<cbc:Name>Comercial Norte SA</cbc:Name>", "<cbc:Name>Comercial Norte SA</cbc:Name><cbc:Name>Oficina central</cbc:Name>")
				.replace("<cbc:Name>Suministros Levante SL</cbc:Name></cac:PartyName>", "<cbc:Name>Suministros Levante SL</cbc:Name></cac:PartyName>"
						+ "<cac:Address><cbc:StreetName>Avenida del Puerto 3</cbc:StreetName><cbc:CityName>Valencia</cbc:CityName>"
						+ "<cbc:PostalZone>46021</cbc:PostalZone><cac:Country><cac:IdentificationCode>ES</cac:IdentificationCode></cac:Country></cac:Address>");
		return new UblInvoiceParser().parseInvoice(new ByteArrayInputStream(ubl.getBytes(StandardCharsets.UTF_8)));
	}

	private static EFacturaAEATCCI read(byte[] xml) throws Exception {
		return (EFacturaAEATCCI) JAXBContext.newInstance(EFacturaAEATCCI.class).createUnmarshaller().unmarshal(new ByteArrayInputStream(xml));
	}

	@Test
	void parsedUblInvoiceIsExportedAsCciXml() throws Exception {
		AeatInvoiceExporter exporter = new AeatInvoiceExporter();
		assertEquals("", exporter.render(parsedInvoice()));

		EFacturaAEATCCI cci = read(exporter.getContent());
		assertEquals("ESB460000012024017A", cci.getCabecera().getLote().getIdentificadorLote());
		assertEquals("ESB46000001", cci.getSujetos().getEmisor().getIdentificacionFiscal().getNumeroDocumento());
		assertEquals("46021", cci.getSujetos().getEmisor().getPersonaJuridica().getDireccionNacional().getCp());
		assertEquals("Comercial Norte SA", cci.getSujetos().getReceptor().getPersonaJuridica().getRazonSocial());
		// the receiver's centre: its number, Spanish address and contact as the parser keeps them
		CentroType centre = cci.getSujetos().getReceptor().getCentros().getCentro().get(0);
		assertEquals("7", centre.getNumero());
		assertEquals("Madrid", centre.getDireccionNacional().getPoblacion());
		assertEquals("ana@example.org", centre.getDatosContacto().getEmail());
		assertEquals("Ana Gil", centre.getDatosContacto().getPersonasContacto());

		FacturaType invoice = cci.getFacturas().getFactura().get(0);
		assertEquals("2024017", invoice.getCabeceraFactura().getNumeroFactura());
		assertEquals(21.0, invoice.getImpuestosRepercutidos().getImpuesto().get(0).getPorcentajeImpuesto());
		assertEquals(15.0, invoice.getImpuestosRetenidos().getImpuesto().get(0).getPorcentajeImpuesto());
		assertEquals(212.0, invoice.getTotalesFactura().getTotalFactura());
		assertEquals("Horas de consultoria", invoice.getDetalles().getDetalle().get(0).getDescripcionDetalle());
		// no dated entries: one due date on the payment date for the whole total
		VencimientoType due = invoice.getDatosCobro().getVencimiento().get(0);
		assertEquals(15, due.getFechaVencimiento().get(Calendar.DAY_OF_MONTH));
		assertEquals(212.0, due.getImporteVencimiento());
		assertEquals("Servicios de marzo", invoice.getDatosAdicionales().getObservacionesFactura().getObservacion().get(0));
	}

	@Test
	void discountRowsAreSummedInTheGeneralDiscountTotal() throws Exception {
		Invoice2 invoice = parsedInvoice();
		invoice.addTaxEntry(10.0, "a", 5.0);
		invoice.addTaxEntry(4.5, "a", 2.0);
		AeatInvoiceExporter exporter = new AeatInvoiceExporter();
		exporter.render(invoice);

		TotalesFacturaType totals = read(exporter.getContent()).getFacturas().getFactura().get(0).getTotalesFactura();
		assertEquals(2, totals.getDescuentosGenerales().getDescuento().size());
		assertEquals(14.5, totals.getTotalDescuentosGenerales());
		assertEquals(0.0, totals.getTotalCargosGenerales());
	}

	@Test
	void withAnOutputFolderTheXmlGoesToAFileNamedByYearSeriesAndNumber(@TempDir Path folder) throws Exception {
		AeatInvoiceExporter exporter = new AeatInvoiceExporter();
		exporter.setFileName(folder.toString());
		String path = exporter.render(parsedInvoice());

		assertEquals(folder.resolve("2024_A-2024017.xml").toFile().getAbsolutePath(), path);
		byte[] xml = Files.readAllBytes(Path.of(path));
		assertTrue(new String(xml, StandardCharsets.ISO_8859_1).contains("ISO-8859-1"));
		assertEquals("2024017", read(xml).getFacturas().getFactura().get(0).getCabeceraFactura().getNumeroFactura());
		assertNull(exporter.getContent());
	}

	@Test
	void invoiceWhoseSellerHasNoAddressIsNotExported() throws Exception {
		AeatInvoiceExporter exporter = new AeatInvoiceExporter();
		Invoice2 invoice = new UblInvoiceParser().parseInvoice(new ByteArrayInputStream(ubl().getBytes(StandardCharsets.UTF_8)));

		assertEquals("", exporter.render(invoice));
		assertNull(exporter.getContent());
	}
}
