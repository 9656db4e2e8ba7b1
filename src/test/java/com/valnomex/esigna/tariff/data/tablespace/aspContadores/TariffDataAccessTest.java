/*
 * Runs the tariff DAOs against the live database named by the server/dbSystem setting: usage
 * counters, sign-up requests, contracts and offers. Each test inserts its own rows, checks what
 * the DAO derives from them (warnings, states, formatted values), then deletes them. Exact counts
 * such as a length of 1 hold only if no other rows exist for ORG 30 or CHAMBER 3 when a test
 * starts.
 */
package com.valnomex.esigna.tariff.data.tablespace.aspContadores;

import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.asp.data.tablespace.aspDiagnostic.AspDiagnostic;
import com.valnomex.esigna.asp.data.tablespace.aspDiagnostic.AspDiagnosticDAOGeneric;
import com.valnomex.esigna.tariff.data.tablespace.aspContrato.AspContrato;
import com.valnomex.esigna.tariff.data.tablespace.aspContrato.AspContratoDAOGeneric;
import com.valnomex.esigna.tariff.data.tablespace.aspOferta.AspOferta;
import com.valnomex.esigna.tariff.data.tablespace.aspOferta.AspOfertaDAOGeneric;

/**
 * Usage counters of the SaaS tariffs and sign-up requests on the database of the schema script
 * (MariaDB, see README).
 */
class TariffDataAccessTest {

	static final String DB = PropertiesManager.getProperty("server", "dbSystem");
	/**
	 * Every count asserted in this class is filtered by one of these keys; the offer-deletion test
	 * uses chambers 31 and 32 so its rows stay out of CHAMBER's counts.
	 */
	static final Integer ORG = 30, CHAMBER = 3;

	@Test
	void aCounterNearItsLimitGivesAWarning() {
		AspContadoresDAOGeneric counters = new AspContadoresDAOGeneric(DB);
		// A counter of 95 against a total of 100 is reported as a warning for ORG; the 1 here is
		// the id later passed to getRecord(ORG, 1).
		AspContadores c = counters.insertRecord(new AspContadores(null, 1, ORG, CHAMBER, new BigDecimal("95"), new BigDecimal("100"), new Date(), null));
		assertEquals(1, counters.getRecordsWithWarnings(ORG).length);
		assertEquals(Float.valueOf(100f), counters.getRecord(ORG, 1).getTotal());
		assertEquals(Float.valueOf(95f), counters.getRecord(ORG, 1).getFormattedContador());

		// Lowering the counter to 10 of 100 takes the record out of the warnings.
		c.setFieldValue("contador", new BigDecimal("10"));
		counters.updateRecord(c);
		assertEquals(0, counters.getRecordsWithWarnings(ORG).length);

		// Removes every counter of ORG, c included, so looking c up by its own id then gives null.
		counters.deleteRecordsByIdOrg(ORG);
		assertNull(counters.getRecord(c.getId()));
	}

	@Test
	void aSignUpRequestIsValidatedAndInvoiced() {
		AspDiagnosticDAOGeneric requests = new AspDiagnosticDAOGeneric(DB);
		AspDiagnostic request = new AspDiagnostic();
		request.setFieldValue("idadmin", CHAMBER);
		// Estado 0 is the state getPreAltaRecordsByIdadmin counts; setting it to 1 moves the
		// request into the validated-not-invoiced list until updateFacturado sets facturado to 1.
		request.setFieldValue("estado", 0);
		request.setFieldValue("orgname", "Ferretería Gómez");
		request.setFieldValue("orgcif", "B44444444");
		request.setFieldValue("fecalta", new Date());
		Integer id = requests.insertRecord(request).getIddiag();
		assertEquals(1, requests.getPreAltaRecordsByIdadmin(CHAMBER).length);

		AspDiagnostic read = requests.getRecord(id);
		// With no contract field set on the request, the formatted value is "No".
		assertEquals("No", read.getFormattedContrato());
		read.setFieldValue("estado", 1);
		requests.updateRecord(read);
		assertEquals(0, requests.getPreAltaRecordsByIdadmin(CHAMBER).length);
		assertEquals(1, requests.getValidatedNoInvoiced().length);
		requests.updateFacturado(id);
		assertEquals(Integer.valueOf(1), requests.getRecord(id).getFacturado());
		assertEquals(0, requests.getValidatedNoInvoiced().length);

		requests.deleteRecord(id);
		assertNull(requests.getRecord(id));
	}

	@Test
	void aContractAndAnOfferAreActiveOnTheirLastDay() {
		// Both dates fall at local midnight, so a contract or offer running from yesterday to
		// today is checked on its last day and must still read "activo".
		Date today = Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());
		Date yesterday = Date.from(LocalDate.now().minusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant());

		AspContratoDAOGeneric contracts = new AspContratoDAOGeneric(DB);
		Integer idContract = contracts.insertRecord(new AspContrato(null, null, ORG, 1, "C-1", yesterday, today, yesterday, null, 0.29,
				null, null, null, null)).getIdcontrato();
		AspContrato contract = contracts.getRecord(idContract, ORG);
		assertEquals("activo", contract.getEstado());
		// The discount 0.29 is formatted as the percentage "29".
		assertEquals("29", contract.getFormattedDescuento());
		contracts.deleteRecord(idContract, ORG);

		AspOfertaDAOGeneric offers = new AspOfertaDAOGeneric(DB);
		Integer idOffer = offers.insertRecord(new AspOferta(null, 1, "Oferta", new BigDecimal("0.25"), CHAMBER, yesterday, today, yesterday,
				null, null)).getIdoferta();
		assertEquals("activo", offers.getRecord(idOffer, 1, CHAMBER).getEstado());
		offers.deleteRecord(idOffer, 1, CHAMBER);
	}

	@Test
	void deletingAnOfferKeepsTheSameOfferOfAnotherChamber() {
		AspOfertaDAOGeneric offers = new AspOfertaDAOGeneric(DB);
		Integer id = offers.insertRecord(new AspOferta(null, 1, "Oferta", null, 31, null, null, null, null, null)).getIdoferta();
		// The second offer, for another chamber, gets the same id, so an offer is identified by
		// id, the 1 and the chamber together.
		assertEquals(id, offers.insertRecord(new AspOferta(null, 1, "Otra", null, 32, null, null, null, null, null)).getIdoferta());
		offers.deleteRecord(id, 1, 31);
		// The other chamber's row is removed in finally, so a failed check does not leave it in
		// the table.
		try {
			assertNull(offers.getRecord(id, 1, 31));
			assertEquals("Otra", offers.getRecord(id, 1, 32).getDescripcion());
		} finally {
			offers.deleteRecord(id, 1, 32);
		}
	}

	@Test
	void aSignUpRequestWithACifThatDoesNotFitIsRefused() {
		AspDiagnostic request = new AspDiagnostic();
		request.setFieldValue("idadmin", CHAMBER);
		// This CIF is too long to fit, so the insert must fail with DAOSysException.
		request.setFieldValue("orgcif", "B44444444-0000000000000");
		assertThrows(DAOSysException.class, () -> new AspDiagnosticDAOGeneric(DB).insertRecord(request));
	}
}
