/*
 * Runs the procedure-catalogue, image-catalogue and TAO DAOs against the live database named by
 * the server/dbSystem setting. The first test builds an institution, a procedure on it, that
 * procedure's certificates and one action, checking updates, filters and a duplicate key. The
 * second test covers an image-catalogue user and catalogue, and the third covers object ids and
 * connection sequences. Counts such as one published institution hold only on tables that start
 * without matching rows.
 */
package com.valnomex.esigna.tramites.data.tablespace.gtraTramite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Date;

import org.junit.jupiter.api.Test;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.data.FilterDefinition;
import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.catalogo.data.tablespace.ivcCatalog.IvcCatalog;
import com.valnomex.esigna.catalogo.data.tablespace.ivcCatalog.IvcCatalogDAOGeneric;
import com.valnomex.esigna.catalogo.data.tablespace.ivcUsers.IvcUsers;
import com.valnomex.esigna.catalogo.data.tablespace.ivcUsers.IvcUsersDAOGeneric;
import com.valnomex.esigna.tao.data.oid.OidDAOGeneric;
import com.valnomex.esigna.tao.data.tablespace.persseq.Persseq;
import com.valnomex.esigna.tao.data.tablespace.persseq.PersseqDAOGeneric;
import com.valnomex.esigna.tramites.data.tablespace.gtraAction.GtraAction;
import com.valnomex.esigna.tramites.data.tablespace.gtraAction.GtraActionDAOGeneric;
import com.valnomex.esigna.tramites.data.tablespace.gtraCertificados.GtraCertificados;
import com.valnomex.esigna.tramites.data.tablespace.gtraCertificados.GtraCertificadosDAOGeneric;
import com.valnomex.esigna.tramites.data.tablespace.gtraInstitucion.GtraInstitucion;
import com.valnomex.esigna.tramites.data.tablespace.gtraInstitucion.GtraInstitucionDAOGeneric;

/**
 * The catalogue of administrative procedures, the image catalogue and the object ids of the TAO
 * tables, on the database of the schema script (MariaDB, see README).
 */
class CatalogueDataAccessTest {

	static final String DB = PropertiesManager.getProperty("server", "dbSystem");
	/**
	 * 86,400,000 ms is 24 × 60 × 60 × 1000, so this is one day before the class loads.
	 */
	static final Date YESTERDAY = new Date(System.currentTimeMillis() - 86_400_000L);

	@Test
	void aProcedureOfAPublishedInstitutionTakesCertificatesAndActions() {
		GtraInstitucionDAOGeneric institutions = new GtraInstitucionDAOGeneric(DB);
		Integer inst = institutions.insertRecord(new GtraInstitucion(null, "Diputación de Prueba", null, null, null, null, null, null,
				null, YESTERDAY, YESTERDAY, null)).getIdinstitucion();
		// This institution differs from the first only in the eleventh constructor argument being
		// null, and only the first counts as published.
		institutions.insertRecord(new GtraInstitucion(null, "Sin publicar", null, null, null, null, null, null, null, YESTERDAY, null, null));
		assertEquals(1, institutions.getAllRecordsPublished().length);

		GtraTramiteDAOGeneric procedures = new GtraTramiteDAOGeneric(DB);
		GtraTramite licence = procedures.insertRecord(new GtraTramite(null, inst, 1, "Licencia de obra", null, null, YESTERDAY, null, null));
		Integer id = licence.getIdtramite();
		// The update passes every field again, so the row becomes the new name, type, link and
		// dates as a whole.
		procedures.updateRecord(new GtraTramite(id, inst, 2, "Licencia de obra menor", null, "http://sede", YESTERDAY, new Date(), null));
		assertEquals("Licencia de obra menor", procedures.getRecord(id, inst).getNombre());
		FilterDefinition byInstitution = new FilterDefinition();
		// The filter matches on the institution's name, and the first result is the procedure only
		// while that institution has no other procedure.
		byInstitution.addFilter("nominst", FilterDefinition.MOD_EQUAL, "Diputación de Prueba");
		assertEquals(id, procedures.getFilteredTramites(byInstitution)[0].getIdtramite());

		GtraCertificadosDAOGeneric certificates = new GtraCertificadosDAOGeneric(DB);
		certificates.insertRecord(new GtraCertificados(3, id, inst));
		certificates.insertRecord(new GtraCertificados(4, id, inst));
		assertEquals(2, certificates.getAllRecordsByIdtramiteIdinstitucion(id, inst).length);
		// Inserting the pair (4, procedure) again is refused, so certificates are unique per
		// procedure and institution.
		assertThrows(DAOSysException.class, () -> certificates.insertRecord(new GtraCertificados(4, id, inst)));
		certificates.deleteAllRecords(id, inst);
		assertEquals(0, certificates.getAllRecordsByIdtramiteIdinstitucion(id, inst).length);

		GtraActionDAOGeneric actions = new GtraActionDAOGeneric(DB);
		GtraAction action = actions.insertRecord(new GtraAction(null, id, inst, 1, new Date(), null));
		actions.updateRecord(new GtraAction(action.getIdaction(), id, inst, 2, new Date(), null));
		assertEquals(Integer.valueOf(2), actions.getRecord(action.getIdaction(), id, inst).getIdtipoaccion());
		actions.deleteRecord(action.getIdaction(), id, inst);
		procedures.deleteRecord(id, inst);
		// After its action and certificates are gone, removing the procedure leaves the
		// institution with none.
		assertEquals(0, procedures.getAllRecordsByIdinstitucion(inst).length);
	}

	@Test
	void anOrganisationHasOneActiveImageCatalogue() {
		new IvcUsersDAOGeneric(DB).insertRecord(new IvcUsers("ivc1", "clave", 5, 60, null, null, null, null, null, 1, 0, new Date(), null, null, 3));
		// The user is looked up by organisation with the id passed as the string "60".
		assertEquals("ivc1", new IvcUsersDAOGeneric(DB).getRecordByIdorg("60").getId_user());

		IvcCatalogDAOGeneric catalogues = new IvcCatalogDAOGeneric(DB);
		catalogues.insertRecord(new IvcCatalog("ivc1", "C1", 5, 60, "Planos", null, 1, null));
		catalogues.updateRecord(new IvcCatalog("ivc1", "C1", 5, 60, "Planos urbanos", null, 1, "/img"));
		// The lookup by organisation returns the updated description, so the update replaced the
		// row keyed by user and catalogue code.
		assertEquals("Planos urbanos", catalogues.getRecordByEsigna_idorg(60).getDescription());
		catalogues.deleteRecord("ivc1", "C1");
		assertNull(catalogues.getRecord("ivc1", "C1"));
	}

	@Test
	void theTaoTablesGiveNewObjectIdsAndConnectionSequences() {
		OidDAOGeneric oids = new OidDAOGeneric(DB);
		long first = Long.parseLong(oids.getMAXRecord());
		// Each call hands out a new id one above the last, e.g. 500 then 501.
		assertEquals(first + 1, Long.parseLong(oids.getMAXRecord()));

		PersseqDAOGeneric sequences = new PersseqDAOGeneric(DB);
		sequences.insertRecord(new Persseq(7, 0, new Date(), "equipo1", 100));
		sequences.insertRecord(new Persseq(9, 1, new Date(), "equipo2", 101));
		// The highest connect id among the rows is 9, from the second insert.
		assertEquals(Integer.valueOf(9), sequences.getMaxConnectId().getConnectid());
		// The row inserted with 0 in its second field is returned as not kept; rewriting it with 1
		// and sequence 102 leaves none.
		Persseq free = sequences.getNonKeepedRecords()[0];
		sequences.updateRecord(new Persseq(free.getConnectid(), 1, new Date(), "equipo1", free.getPersseq()), 102);
		assertEquals(0, sequences.getNonKeepedRecords().length);
	}
}
