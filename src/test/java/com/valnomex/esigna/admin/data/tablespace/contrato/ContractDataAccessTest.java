/*
 * Exercises contract types, an employee's contract, clock-in and clock-out reasons, and clock
 * records against the configured database. An organisation and a user are inserted first, and
 * their generated ids feed every later insert. Contract types are created, edited and removed. The
 * contract starts one day back so that it counts as current, and it is then updated and deleted.
 * Reason rows and clock entries follow and are read back by day, by interval and by user. The
 * second test checks that an interval query without a start date raises DAOSysException.
 */
package com.valnomex.esigna.admin.data.tablespace.contrato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.admin.data.tablespace.contratotype.ContratoType;
import com.valnomex.esigna.admin.data.tablespace.contratotype.ContratoTypeDAOGeneric;
import com.valnomex.esigna.admin.data.tablespace.organizations.organizations;
import com.valnomex.esigna.admin.data.tablespace.organizations.organizationsDAOGeneric;
import com.valnomex.esigna.admin.data.tablespace.users.users;
import com.valnomex.esigna.admin.data.tablespace.users.usersDAOGeneric;
import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.controlhorario.data.tablespace.chEs.ChEs;
import com.valnomex.esigna.controlhorario.data.tablespace.chEs.ChEsDAOGeneric;
import com.valnomex.esigna.controlhorario.data.tablespace.chEsuser.ChEsuser;
import com.valnomex.esigna.controlhorario.data.tablespace.chEsuser.ChEsuserDAOGeneric;

/**
 * Contract types, an employee's contract and the time clock on the database of the schema script
 * (MariaDB, see README).
 */
class ContractDataAccessTest {

	static final String DB = PropertiesManager.getProperty("server", "dbSystem");
	/**
	 * Passed as the hours value in five positions of Contrato; its scale of 2 comes from the
	 * "8.00" literal.
	 */
	static final BigDecimal EIGHT = new BigDecimal("8.00");

	@Test
	void anEmployeeHasACurrentContractAndClocksInAndOut() {
		Integer org = new organizationsDAOGeneric(DB)
				.insertRecord(new organizations(null, "Empresa de Prueba", "B0000012C", "ES", null)).getidorganization();
		Integer user = new usersDAOGeneric(DB).insertRecord(new users(null, null, 1, null, "Luis", "Mora", "MIIBcontrato",
				"luis@example.org", null, org, 1, null, null, "ES", "22222222J", "Registro", 0, null)).getiduser();

		ContratoTypeDAOGeneric types = new ContratoTypeDAOGeneric(DB);
		ContratoType type = types.insertRecord(new ContratoType(null, org, "Indefinido", 0, null, new BigDecimal("30.00"), 1));
		ContratoType second = types.insertRecord(new ContratoType(null, org, "Temporal", 6, null, new BigDecimal("30.00"), 1));
		// The second type's id must be the first type's id plus one, so nothing else may insert a
		// type between the two calls.
		assertEquals(type.getIdContratoType() + 1, second.getIdContratoType().intValue());
		// updateRecord rewrites the row with this id, so the name, the duration and the amount all
		// change here.
		types.updateRecord(new ContratoType(second.getIdContratoType(), org, "Obra", 3, null, new BigDecimal("22.00"), 1));
		assertEquals("Obra", types.getRecord(second.getIdContratoType()).getName());
		assertEquals(2, types.getContratoTypesOrg(org).length);

		ContratoDAOGeneric contracts = new ContratoDAOGeneric(DB);
		// 86,400,000 ms is 24 hours, so the contract starts a day before now, and the next lookup
		// finds it as the current contract.
		Date start = new Date(System.currentTimeMillis() - 86_400_000L);
		Contrato contract = contracts.insertRecord(new Contrato(null, type.getIdContratoType(), user, start, null, start, null,
				null, 22, EIGHT, EIGHT, EIGHT, EIGHT, EIGHT, null, null, new BigDecimal("40.00"), new BigDecimal("1500.00")));
		Contrato current = contracts.getContratoAlta(user);
		assertEquals(contract.getIdContrato(), current.getIdContrato());
		// getName on the current contract yields the type's name, so the lookup reads the contract
		// together with its type.
		assertEquals("Indefinido", current.getName());
		// The full name is built as "surname, name".
		assertEquals("Mora, Luis", contracts.getUserwithContrato(org)[0].getFullName());

		// The fifth hours value drops to 4.00 and the weekly total becomes 36.00, since 8 × 4 + 4
		// = 36.
		contracts.updateRecord(new Contrato(contract.getIdContrato(), type.getIdContratoType(), user, start, null, start, null,
				null, 22, EIGHT, EIGHT, EIGHT, EIGHT, new BigDecimal("4.00"), null, null, new BigDecimal("36.00"), new BigDecimal("1400.00")));
		// compareTo is used because BigDecimal.equals also compares scale, and 36 has a different
		// scale from 36.00.
		assertEquals(0, new BigDecimal("36").compareTo(contracts.getRecord(contract.getIdContrato()).getHorasSemana()));
		assertEquals(1, contracts.getContratoUser(user).length);
		contracts.deleteContrato(contract.getIdContrato());
		// Once the contract is deleted, the lookup of the current contract returns null rather
		// than throwing.
		assertNull(contracts.getContratoAlta(user));
		// Only the edited type is removed, so the organisation is left with the first type, as the
		// count of 1 shows.
		types.deleteContrato(second.getIdContratoType());
		assertEquals(1, types.getContratoTypesOrg(org).length);

		ChEsDAOGeneric reasons = new ChEsDAOGeneric(DB);
		// The one-letter code, "E" or "S", decides whether a reason is listed by getAllEntradas or
		// by getAllSalidas.
		ChEs in = reasons.insertRecord(new ChEs(null, "E", "Entrada", new Date()));
		reasons.insertRecord(new ChEs(null, "S", "Salida", new Date()));
		assertEquals(1, reasons.getAllEntradas().length);
		assertEquals("Salida", reasons.getAllSalidas()[0].getMotivo());
		in.setMotivo("Entrada de turno");
		reasons.updateRecord(in);
		assertEquals("Entrada de turno", reasons.getRecord(in.getIdes()).getMotivo());
		reasons.deleteRecord(in.getIdes());
		// After the delete, the exit reason is the only row read back, so the test expects the
		// table held no other reasons.
		assertEquals(1, reasons.getAllRecords().length);

		ChEsuserDAOGeneric clock = new ChEsuserDAOGeneric(DB);
		clock.insertRecord(new ChEsuser(user, "Entrada", new Date(), null, "E"));
		clock.insertRecord(new ChEsuser(user, "Salida", new Date(), null, "S"));
		// The day and interval queries take their dates as yyyy-MM-dd strings.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(2, clock.getRecordsBYDayUser(user, today).length);
		assertEquals(2, clock.getRecordsInterval(user, today, today).length);
		// The user name comes back as words separated by spaces, and the second word is the
		// surname.
		assertEquals("Mora", clock.getAllRecords()[0].getUserName().split(" ")[1]);
		// The two-argument ChEsuser carries only the user and the reason; the assertion checks the
		// record at index 1 of the user's list.
		clock.updateRecord(new ChEsuser(user, "Teletrabajo"));
		assertEquals("Teletrabajo", clock.getRecordsByUser(user)[1].getMotivo());
	}

	@Test
	void anIntervalWithoutAStartIsRefused() {
		// A null start date makes getRecordsInterval throw DAOSysException; user id 1 is never
		// created here.
		assertThrows(DAOSysException.class, () -> new ChEsuserDAOGeneric(DB).getRecordsInterval(1, null, "2024-01-31"));
	}
}
