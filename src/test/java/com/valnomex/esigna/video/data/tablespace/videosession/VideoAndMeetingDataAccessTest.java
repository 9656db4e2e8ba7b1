/*
 * Runs the video-session, waiting-video, meeting, attendee and SMS DAOs against the database named
 * by the server's dbSystem property, doing inserts, updates, lookups and deletes. The first test
 * ties an ActiveVideo row to a VideoSession through the session's generated id, and shows that
 * once the session has an end date, getRecordByNames no longer finds it while
 * getRecordsByMasterName still lists it. The second builds a meeting, adds two attendees, writes
 * the minutes to all of them at once, then removes the attendees before the meeting. Counts such
 * as one meeting or one waiting record for master 7 hold only on tables that start without such
 * rows.
 */
package com.valnomex.esigna.video.data.tablespace.videosession;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.admin.data.tablespace.activeVideo.ActiveVideo;
import com.valnomex.esigna.admin.data.tablespace.activeVideo.ActiveVideoDAOGeneric;
import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.sms.data.tablespace.esignaAsistentes.EsignaAsistentes;
import com.valnomex.esigna.sms.data.tablespace.esignaAsistentes.EsignaAsistentesDAOGeneric;
import com.valnomex.esigna.sms.data.tablespace.esignaReunion.EsignaReunion;
import com.valnomex.esigna.sms.data.tablespace.esignaReunion.EsignaReunionDAOGeneric;
import com.valnomex.esigna.sms.data.tablespace.sms.Sms;
import com.valnomex.esigna.sms.data.tablespace.sms.SmsDAOGeneric;

/**
 * A video call between a master and a client, and a meeting called by SMS, on the database of the
 * schema script (MariaDB, see README).
 */
class VideoAndMeetingDataAccessTest {

	/**
	 * Read once when the class loads; every DAO in both tests uses this same database name.
	 */
	static final String DB = PropertiesManager.getProperty("server", "dbSystem");

	@Test
	void aVideoCallIsOpenedAnsweredAndClosed() {
		VideoSessionDAOGeneric sessions = new VideoSessionDAOGeneric(DB);
		// The id is null so the insert generates it; the returned record carries that id, which
		// the later lookups and the update rely on.
		VideoSession call = sessions.insertRecord(new VideoSession(null, new Date(), null, 7, 1, "maestro", 8, 2, "cliente", new Date(), 0));
		// The lookup by master and client names finds the open session just inserted.
		assertEquals(call.getIdSession(), sessions.getRecordByNames("maestro", "cliente").getIdSession());

		ActiveVideoDAOGeneric waiting = new ActiveVideoDAOGeneric(DB);
		// The key is the triple 7, 2, 8, as getRecord(7, 2, 8) reads it; the row starts with no
		// session and auth 0.
		waiting.insertRecord(new ActiveVideo(7, 2, 8, null, 0, new Date(), null, 0, new Date(), null, "Cliente", 0, null));
		// The update on the same key links the row to the session and sets auth to 1, which the
		// next two lookups read back.
		waiting.updateRecord(new ActiveVideo(7, 2, 8, call.getIdSession(), 1, new Date(), new Date(), 1, new Date(), null, "Cliente", 1, new Date()));
		assertEquals(Integer.valueOf(1), waiting.getRecord(7, 2, 8).getAuth());
		assertEquals(Integer.valueOf(8), waiting.getRecordByVideoSession(call.getIdSession()).getIdUser());
		assertEquals(1, waiting.getRecordsByIdMaster(7).length);
		// A second insert with the same key throws DAOSysException instead of overwriting the row.
		assertThrows(DAOSysException.class,
				() -> waiting.insertRecord(new ActiveVideo(7, 2, 8, null, 0, new Date(), null, 0, new Date(), null, "Otra vez", 0, null)));

		// Setting an end date and a time of 95 closes the session: the lookup by names then gives
		// null, while the list by master name still returns it with its time.
		sessions.updateRecord(new VideoSession(call.getIdSession(), call.getStartDate(), new Date(), 7, 1, "maestro", 8, 2, "cliente", new Date(), 95));
		assertNull(sessions.getRecordByNames("maestro", "cliente"));
		assertEquals(Integer.valueOf(95), sessions.getRecordsByMasterName("maestro")[0].getTime());
		waiting.deleteRecord(waiting.getRecord(7, 2, 8));
		// After the delete no waiting record remains for master 7.
		assertEquals(0, waiting.getRecordsByIdMaster(7).length);
	}

	@Test
	void aMeetingIsCalledBySmsAndItsMinutesReachEveryone() {
		EsignaReunionDAOGeneric meetings = new EsignaReunionDAOGeneric(DB);
		// The short constructor takes date, hour and place; the id comes from the insert.
		EsignaReunion meeting = meetings.insertRecord(new EsignaReunion(null, new Date(), "10:00", "Salón de plenos"));
		assertNotNull(meeting.getId());
		// The full constructor rewrites hour and place and sets the state to "CONVOCADA"; the
		// place is read back at 179.
		meetings.updateRecord(new EsignaReunion(meeting.getId(), meeting.getFecha(), "12:00", "Sala 2", null, "CONVOCADA", null, null, null));
		assertEquals("Sala 2", meetings.getRecord(meeting.getId()).getLugar());
		// Expects exactly one meeting in the whole table, so the table must be empty before the
		// test.
		assertEquals(1, meetings.getAllRecords().length);

		EsignaAsistentesDAOGeneric attendees = new EsignaAsistentesDAOGeneric(DB);
		attendees.insertRecord(new EsignaAsistentes(meeting.getId(), 101, "600000001", null, null));
		attendees.insertRecord(new EsignaAsistentes(meeting.getId(), 102, "600000002", null, null));
		// updateActaAll writes the minutes to every attendee of the meeting at once; attendee 102
		// is checked to show it reached more than the first row.
		attendees.updateActaAll("Acta aprobada", meeting.getId());
		assertEquals(2, attendees.getRecordsUser(meeting.getId()).length);
		assertEquals("Acta aprobada", attendees.getRecord(meeting.getId(), 102).getActa());

		SmsDAOGeneric sms = new SmsDAOGeneric(DB);
		// The SMS is inserted with response 0; the update at 191 keeps its id and registration
		// date and sets response 1.
		Sms sent = sms.insertRecord(new Sms(null, "ESIGNA", "600000001", "Pleno a las 12:00", null, 1, new Date(), 0, null, null, null));
		sms.updateRecord(new Sms(sent.getId(), "ESIGNA", "600000001", "Pleno a las 12:00", "2024-05-01 12:00", 1, sent.getFecAlta(), 1, new Date(), 1, "firma"));
		assertEquals(Integer.valueOf(1), sms.getRecord(sent.getId()).getResponse());
		sms.deleteRecord(sent.getId());
		// After the delete, getRecord gives null rather than throwing.
		assertNull(sms.getRecord(sent.getId()));

		// Attendees are removed by meeting id before the meeting itself; both lookups afterwards
		// find nothing.
		attendees.deleteRecord(meeting.getId());
		meetings.deleteRecord(meeting.getId());
		assertEquals(0, attendees.getRecordsUser(meeting.getId()).length);
		assertNull(meetings.getRecord(meeting.getId()));
	}
}
