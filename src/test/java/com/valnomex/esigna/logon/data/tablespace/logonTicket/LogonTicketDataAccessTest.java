/*
 * Runs one ticket life cycle on the database named by the dbSystem server setting. It inserts an
 * account, opens a ticket for it with two log entries, and checks that the open-ticket queries see
 * it. It then closes the ticket by setting its close date and checks that only the plain lookup
 * still finds it. Finally it shows that a duplicate ticket id is refused and removes the log
 * entries, the ticket and the account.
 */
package com.valnomex.esigna.logon.data.tablespace.logonTicket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.logon.data.tablespace.clientAccount.ClientAccount;
import com.valnomex.esigna.logon.data.tablespace.clientAccount.ClientAccountDAOGeneric;
import com.valnomex.esigna.logon.data.tablespace.logonTicketLog.LogonTicketLog;
import com.valnomex.esigna.logon.data.tablespace.logonTicketLog.LogonTicketLogDAOGeneric;

/**
 * Logon accounts and tickets on the database of the schema script (MariaDB, see README).
 */
class LogonTicketDataAccessTest {

	/**
	 * Read once when the class loads, and shared by every DAO below.
	 */
	static final String DB = PropertiesManager.getProperty("server", "dbSystem");

	@Test
	void aTicketIsOpenUntilItIsClosed() {
		ClientAccountDAOGeneric accounts = new ClientAccountDAOGeneric(DB);
		// The account is built with a null first argument, and the id is read from the record
		// insertRecord returns, so it is assigned on insert.
		ClientAccount account = accounts.insertRecord(new ClientAccount(null, "ticketuser", "secret", 1, null));
		Integer idAccount = account.getiduser();
		assertEquals(idAccount, accounts.getRecordByUsername("ticketuser").getiduser());

		LogonTicketDAOGeneric tickets = new LogonTicketDAOGeneric(DB);
		LogonTicketLogDAOGeneric log = new LogonTicketLogDAOGeneric(DB);
		// A null close date marks the ticket as open.
		tickets.insertRecord(new LogonTicket("T-0001", idAccount, new Date(), null));
		log.insertRecord(new LogonTicketLog("T-0001", new Date(), "portal"));
		log.insertRecord(new LogonTicketLog("T-0001", new Date(), "docsecure"));

		assertEquals(1, tickets.getOpenTicketsOfUser(idAccount).length);
		LogonTicket open = tickets.getRecordNotClosed("T-0001");
		assertEquals(idAccount, open.getIduser());
		assertEquals(2, log.getAllRecordsTicket("T-0001").length);

		// Setting a close date and writing it back with updateRecord is what closes the ticket.
		open.setFhclose(new Date());
		tickets.updateRecord(open);
		assertNull(tickets.getRecordNotClosed("T-0001"));
		assertEquals(0, tickets.getOpenTicketsOfUser(idAccount).length);
		// getRecord ignores the close date, so the closed ticket is still found.
		assertEquals(idAccount, tickets.getRecord("T-0001").getIduser());

		// a ticket id is given once
		assertThrows(DAOSysException.class, () -> tickets.insertRecord(new LogonTicket("T-0001", idAccount, new Date(), null)));

		// Log entries are removed first, then the ticket, then the account.
		log.deleteRecord("T-0001");
		tickets.deleteRecord("T-0001");
		assertNull(tickets.getRecord("T-0001"));
		// The account is deleted through the admin package's class of the same name, and the logon
		// class then confirms it is gone.
		new com.valnomex.esigna.admin.data.tablespace.clientAccount.ClientAccountDAOGeneric(DB).deleteClientAccount(idAccount);
		assertNull(accounts.getRecordByUsername("ticketuser"));
	}
}
