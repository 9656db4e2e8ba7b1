package com.valnomex.esigna.api.data;

import com.valnomex.esigna.database.QueryStatement;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import lombok.experimental.Delegate;

/**
 * Sentencia preparada de una consulta del fichero XML del DAO. Como CachingStatement, invalida la caché
 * de la tabla de la consulta antes de cada execute, executeUpdate y executeBatch.
 */
final class QueryPreparedStatement implements PreparedStatement {

    /** Métodos que no se delegan sin más. */
    private interface Executions {
        boolean execute() throws SQLException;

        int executeUpdate() throws SQLException;

        int[] executeBatch() throws SQLException;
    }

    @Delegate(excludes = Executions.class)
    private final PreparedStatement wrapped;

    private final QueryStatement query;

    QueryPreparedStatement(PreparedStatement wrapped, QueryStatement query) {
        this.wrapped = wrapped;
        this.query = query;
    }

    private void invalidateCache() {
        if ((this.query != null) && (this.query.getTableName() != null)) {
            DAOCache.invalidate(this.query);
        }
    }

    @Override
    public boolean execute() throws SQLException {
        invalidateCache();
        return wrapped.execute();
    }

    @Override
    public int executeUpdate() throws SQLException {
        invalidateCache();
        return wrapped.executeUpdate();
    }

    @Override
    public int[] executeBatch() throws SQLException {
        invalidateCache();
        return wrapped.executeBatch();
    }

    @Override
    public String toString() {
        return (this.query != null) ? this.query.toString() : wrapped.toString();
    }
}
