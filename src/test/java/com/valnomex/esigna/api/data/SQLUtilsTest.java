/*
 * Checks that parsePagination accepts a bracket-quoted order column for the mssql engine, placing
 * it in an ascending ORDER BY clause, while the oracle engine throws on that same column.
 */
package com.valnomex.esigna.api.data;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SQLUtilsTest {

	@Test
	void orderColumnPassesOnlyInTheQuotingOfItsEngine() throws Exception {
		String statement = "select nombre from clientes order by nombre";
		assertTrue(SQLUtils.parsePagination("mssql", statement, 10, 1, new String[] { "[nombre]" }, null, null, null).contains("ORDER BY  [nombre] ASC"));
		assertThrows(Exception.class, () -> SQLUtils.parsePagination("oracle", statement, 10, 1, new String[] { "[nombre]" }, null, null, null));
	}
}
