/*
 * Holds an SQL text with its bound arguments, plus the calling method name, table name, cache flag
 * and involved tables. Equality and hashing look only at the SQL text and the arguments, so two
 * statements that differ only in that metadata are equal. Cloning copies the fields shallowly.
 */
package com.valnomex.esigna.data;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ObjectUtils;

public class XMLStatement implements Serializable {

    private Object[] args;
    private String mMethod;
    private String mSQL;
    private String tableName;
    private boolean useCache;
    private List<String> involvedTables;

    public XMLStatement() {}

    public XMLStatement(String pSQL) {
        mSQL = pSQL;
    }

    public XMLStatement(String pSQL, Object[] pArgs) {
        mSQL = pSQL;
        args = pArgs;
    }

    public String getMethod() {
        return mMethod;
    }

    protected void setMethod(String pMethod) {
        mMethod = pMethod;
    }

    public String getSQL() {
        return mSQL;
    }

    public void setSQL(String pSQL) {
        mSQL = pSQL;
    }

    @Override
    public XMLStatement clone() {
        // The clone shares the same args array and involvedTables list as the original, so
        // changing their elements through either object is seen by both.
        XMLStatement clon = new XMLStatement(mSQL, args);

        clon.involvedTables = involvedTables;
        clon.mMethod = mMethod;
        clon.tableName = tableName;
        clon.useCache = useCache;

        return clon;
    }

    public boolean useCache() {
        return useCache;
    }

    public void setUseCache(boolean cached) {
        useCache = cached;
    }

    public List<String> getInvolvedTables() {
        return involvedTables;
    }

    public void setInvolvedTables(List<String> involvedTables) {
        this.involvedTables = involvedTables;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Object[] getArgs() {
        return args;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // A null SQL text adds 0. Example: with SQL and args both null, deepHashCode(null) is 0,
        // giving 79 * (79 * 3) = 18723.
        hash = 79 * hash + (mSQL != null ? mSQL.hashCode() : 0);
        hash = 79 * hash + Arrays.deepHashCode(this.args);
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean equals = true;

        if (obj == null) {
            equals = false;
        } else if (getClass() != obj.getClass()) {
            equals = false;
        } else {
            final XMLStatement other = (XMLStatement)obj;
            // Null-safe comparison of the SQL text, in which two null SQL strings count as equal.
            if ((this.mSQL == null) ? (other.mSQL != null) : !this.mSQL.equals(other.mSQL)) {
                equals = false;
            } else if (!Arrays.deepEquals(this.args, other.args)) {
                equals = false;
            }
        }

        return equals;
    }

    @Override
    public String toString() {
        // Only the table name gets the "<undefined>" fallback; a null method or SQL prints as
        // "null".
        return "\nTabla: " + ObjectUtils.defaultIfNull(tableName, "<undefined>") +
                "\nMétodo: " + mMethod +
                "\nCache: " + useCache +
                "\nArgumentos: " + Arrays.toString(args) +
                "\nSQL: " + mSQL;
    }
}
