/*
 * Holds one SQL statement with its argument values and the metadata loaded with it: method name,
 * owning table, cache flag and the list of tables it touches. Identity rests on the SQL text and
 * the arguments alone, so equals and hashCode ignore method name, table, cache flag and tables.
 * copy and clone both produce a new instance carrying every field over.
 */
package com.valnomex.esigna.database;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

/**
 * Clase que define la estructura de una consulta SQL enviada al daoGeneric.
 *
 */
public final class QueryStatement implements Serializable
{
	private String methodName;
	private Object[] args;
	private String sql;
	private String tableName;
	private boolean cache;
	private List<String> tables;

    public QueryStatement()
	{
		
	}

    /**
     * Only the SQL text is set here; args stays null, which deepHashCode counts as 0 and
     * deepEquals matches only against another null args.
     */
    public QueryStatement(String id)
	{		
		this.sql = id;
	}
	
	public QueryStatement(String id, Object[] args)
	{		
		this.sql = id;
		this.args = args;
	}
		
	public final String getMethodName()
	{
		return methodName;
	}
	
	
	public final String getSql()
	{
		return sql;
	}
	
	protected final void setMethodName(String name)
	{
		this.methodName = name;
	}
	
	public final void setSql(String sql)
	{
		this.sql = sql;
	}
	
	/**
	 * Copia este objeto QueryStatement en uno nuevo.
	 */
	public final QueryStatement copy()
	{
		// The new instance is given the same args array and the same tables list, not copies, so
		// changing the contents of either through one object shows in the other.
		QueryStatement queryStatement = new QueryStatement(this.sql, this.args);
		queryStatement.setTables(this.tables);
        queryStatement.setMethodName(this.methodName);
        queryStatement.setTableName(this.tableName);
        queryStatement.setCache(this.cache);
		return queryStatement;
	}

    public final boolean isCache() {
        return cache;
    }

    public final void setCache(boolean cache) {
        this.cache = cache;
    }

    public final void setTables(List<String> tables) {
        this.tables = tables;
    }

    public final String getTableName() {
        return tableName;
    }

    public final void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public final void setArgs(Object[] args) {
        this.args = args;
    }

	@Override
	public final int hashCode()
	{
		int hash = 3;
		hash = 79 * hash + (this.sql != null ? this.sql.hashCode() : 0);
		// deepHashCode follows nested arrays, so args {new int[]{1}} in two separate instances
		// hash alike, keeping the hash in step with deepEquals in equals.
		hash = 79 * hash + Arrays.deepHashCode(this.args);
		return hash;
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final QueryStatement other = (QueryStatement) obj;
		if ((this.sql == null) ? (other.sql != null) : !this.sql.equals(other.sql)) {
			return false;
		}
		if (!Arrays.deepEquals(this.args, other.args)) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString()
	{       		
		StringBuilder buffer = new StringBuilder();
        // A null table name prints as "<undefined>" rather than "null".
        buffer.append("\nTabla: ").append(ObjectUtils.defaultIfNull(tableName, "<undefined>"));
		buffer.append("\nMétodo: ").append(methodName);
        buffer.append("\nCache: ").append(cache);
        buffer.append("\nArgumentos: ").append(Arrays.toString(args));
        buffer.append("\nSQL: ").append(sql);        

		return buffer.toString();
	}

    @Override
    public final Object clone() {
        return this.copy();
    }

}
