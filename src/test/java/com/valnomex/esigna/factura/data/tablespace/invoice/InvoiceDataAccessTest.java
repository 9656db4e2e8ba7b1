package com.valnomex.esigna.factura.data.tablespace.invoice;

import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.factura.data.tablespace.masterSeries.MasterSeries;
import com.valnomex.esigna.factura.data.tablespace.masterSeries.MasterSeriesDAOGeneric;
import com.valnomex.esigna.factura.data.tablespace.sendData.SendData;
import com.valnomex.esigna.factura.data.tablespace.sendData.SendDataDAOGeneric;
import com.valnomex.esigna.zfactLines.data.tablespace.zstrPosFact.ZstrPosFact;
import com.valnomex.esigna.zfactLines.data.tablespace.zstrPosFact.ZstrPosFactDAOGeneric;

/**
 * Invoices of a series on the database of the schema script (MariaDB, see README).
 */
class InvoiceDataAccessTest {

	static final String DB = PropertiesManager.getProperty("server", "dbSystem");
	static final Integer ORG = 12;

	@Test
	void invoicesAreNumberedAndFoundBySeries() {
		MasterSeriesDAOGeneric series = new MasterSeriesDAOGeneric(DB);
		series.insertRecord(new MasterSeries("A", "Serie general", ORG, new Date(), null));
		assertEquals("Serie general", series.getAllRecordsByIdorg(ORG)[0].getDescripcion());

		InvoiceDAOGeneric invoices = new InvoiceDAOGeneric(DB);
		Invoice first = invoices.insertRecord(new Invoice(null, "B11111111", ORG, 901, 2024, "1", new Date(), Invoice.STATE_NEW, "A", 121.0f, null, null));
		Invoice second = invoices.insertRecord(new Invoice(null, "B22222222", ORG, 902, 2024, "2", new Date(), Invoice.STATE_NEW, "A", 60.5f, null, null));
		// the invoice with its centre goes in by the same statement
		Invoice third = invoices.ºInvoiceCenter(new Invoice(null, "B11111111", ORG, 903, 2024, "3", "Oficina central", new Date(),
				Invoice.STATE_NEW, "B", 10.0f, null, null));
		assertEquals("Oficina central", invoices.getRecord(third.getId()).getInvoiceCenter());

		assertEquals(2, invoices.getInvoicesBySerial("A", ORG).length);
		assertEquals(2, invoices.getLastInvoiceNumber(ORG, 2024, "A"));
		assertEquals("2", invoices.getNextInv(1, ORG, 2024)[0].getInvoiceNum());
		Invoice read = invoices.getRecord(first.getId());
		assertEquals(Float.valueOf(121.0f), read.getTotalAmmount());
		assertEquals("B11111111", read.getCIF());

		invoices.updateInvoiceState(902, Invoice.STATE_SENDED);
		assertEquals(1, invoices.getSendInvoices(ORG).length);
		assertEquals(Invoice.STATE_SENDED, invoices.getRecord(second.getId()).getInvoiceState());

		invoices.deleteInvoice(first.getId());
		invoices.deleteInvoice(second.getId());
		invoices.deleteInvoice(third.getId());
		series.deleteRecord("A", ORG);
		assertNull(invoices.getRecord(first.getId()));
		assertEquals(0, invoices.getInvoicesBySerial("A", ORG).length);
	}

	@Test
	void anInvoiceLineKeepsItsTaxCodeWhenUpdated() {
		ZstrPosFactDAOGeneric lines = new ZstrPosFactDAOGeneric(DB);
		ZstrPosFact line = lines.insertRecord(new ZstrPosFact("B33333333", "4500000001", "10", "S1", "2", "50.00", "Tornillos"));
		try {
			line.setTexto_linea("Tuercas");
			lines.updateRecord(line);
			assertEquals("4", lines.getRecord("B33333333").getTax_code());
		} finally {
			lines.deleteRecord("B33333333");
		}
	}

	@Test
	void anInvoiceWithACifThatDoesNotFitIsRefused() {
		assertThrows(DAOSysException.class, () -> new InvoiceDAOGeneric(DB).insertRecord(new Invoice(null, "B11111111-0000000000000",
				ORG, 904, 2024, "4", new Date(), Invoice.STATE_NEW, "A", 1.0f, null, null)));
	}

	@Test
	void sendDataStoredOneAfterTheOtherGetTheirOwnIds() {
		SendDataDAOGeneric sendData = new SendDataDAOGeneric(DB);
		Set<Integer> ids = new HashSet<Integer>();
		for (int i = 0; i < 5; i++) {
			ids.add(sendData.insertRecord(new SendData("FACTURAE", null, null, 1, null, "envio" + i + "@example.com", 1, new Date(), null)).getId());
		}
		assertEquals(5, ids.size());
		for (Integer id : ids) {
			sendData.deleteSendData(id);
		}
	}
}
