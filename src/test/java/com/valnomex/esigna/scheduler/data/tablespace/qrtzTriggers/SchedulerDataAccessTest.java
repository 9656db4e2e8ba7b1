/*
 * Exercises automatic-service and trigger data access on the system database. Two services, for
 * services 30 and 31, are stored under groups CRL_30 and CRL_31, and one has its interval changed.
 * A trigger named descarga is stored in each group, and the service state text is read back from
 * the trigger state. WAITING reads as EN MARCHA, null as NO INICIADO and PAUSED as DETENIDO.
 * Removing the CRL_30 trigger and service leaves nothing for service 30, and a second trigger with
 * the same name and group is refused.
 */
package com.valnomex.esigna.scheduler.data.tablespace.qrtzTriggers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.scheduler.data.tablespace.autServices.AutServices;
import com.valnomex.esigna.scheduler.data.tablespace.autServices.AutServicesDAOGeneric;

/**
 * An automatic service of a signing service and its scheduler trigger, on the database of the
 * schema script (MariaDB, see README).
 */
class SchedulerDataAccessTest {

	static final String DB = PropertiesManager.getProperty("server", "dbSystem");
	/**
	 * BigDecimal.equals also compares scale, so the stored start time must come back with the same
	 * scale as this value.
	 */
	static final BigDecimal START = new BigDecimal("1714550400000");

	static QrtzTriggers trigger(String name, String group, String state) {
		// The group is passed both as the trigger's group and as the fourth value; only name,
		// group and state vary between triggers.
		return new QrtzTriggers(name, group, "job", group, "0", "CRL diaria", null, null, 5, state, "SIMPLE", START, null, null, 0, null);
	}

	@Test
	void anAutomaticServiceIsScheduledPausedAndRemoved() {
		AutServicesDAOGeneric services = new AutServicesDAOGeneric(DB);
		AutServices crl = services.insertRecord(new AutServices(null, 30, "CRL_30", "com.example.CrlJob", "86400"));
		// The second service uses the constructor without an interval.
		services.insertRecord(new AutServices(null, 31, "CRL_31", "com.example.CrlJob"));
		crl.setIntervalo("3600");
		services.updateRecord(crl);
		// The group doubles as the lookup key for the service.
		assertEquals("3600", services.getRecordByTgroup("CRL_30").getIntervalo());
		assertEquals(Integer.valueOf(30), services.getRecord(crl.getId()).getIdservice());

		QrtzTriggersDAOGeneric triggers = new QrtzTriggersDAOGeneric(DB);
		triggers.insertRecord(trigger("descarga", "CRL_30", "WAITING"));
		triggers.insertRecord(trigger("descarga", "CRL_31", null));
		assertEquals(2, triggers.getRecorsByTriggerName("descarga").length);
		// The trigger in group CRL_30 is the one found for service 30.
		QrtzTriggers ofService = triggers.getAutServicesOfService(30)[0];
		assertEquals("EN MARCHA", ofService.getServiceState());
		assertEquals(START, ofService.getSTART_TIME());
		assertEquals("NO INICIADO", triggers.getRecord("descarga", "CRL_31").getServiceState());

		triggers.updateRecord(trigger("descarga", "CRL_30", "PAUSED"));
		// Updating with state PAUSED switches the text to DETENIDO.
		assertEquals("DETENIDO", triggers.getRecord("descarga", "CRL_30").getServiceState());
		assertEquals(1, triggers.getDispServices("descarga", 30).length);

		triggers.deleteRecord("descarga", "CRL_30");
		services.deleteRecord(crl.getId());
		assertNull(triggers.getRecord("descarga", "CRL_30"));
		assertNull(services.getRecordByTgroup("CRL_30"));
		// With the CRL_30 trigger and service deleted, no trigger is found for service 30.
		assertEquals(0, triggers.getAutServicesOfService(30).length);
	}

	@Test
	void aTriggerCannotBeScheduledTwice() {
		QrtzTriggersDAOGeneric triggers = new QrtzTriggersDAOGeneric(DB);
		triggers.insertRecord(trigger("unico", "G", "WAITING"));
		// Same name and group as the row above; the refusal arrives as DAOSysException, since
		// insertRecord declares no checked exception.
		assertThrows(DAOSysException.class, () -> triggers.insertRecord(trigger("unico", "G", "WAITING")));
	}
}
