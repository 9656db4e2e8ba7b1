package com.valnomex.esigna.data;

/**
 * Clase que guarda en memoria un elemento SQLStatement
 * <p>
 * Cada SQLStatement tiene el nombre del método al que pertenece, el sql especificado
 * y el número de atributos que requiere
 */
public class statementManager {
    /**
     * The name of Method this register belong to
     */
    private String mMethod = "";

    /**
     * Number of argumets this statement uses
     */
    private int mArguments = 0;

    /**
     * The SQL string itself
     */
    private String mSQL = "";

    /**
     * Return the name of the method
     * 
     * @return Method name
     */
    public String getMethod() {
        return mMethod;
    }

    /**
     * Set the name of the method
     */
    protected void setMethod(String pMethod) {
        // The method name is the key statementsManager stores this under, so it must be set before
        // the statement is added.
        mMethod = pMethod;
    }

    /**
     * Return the number of arguments this method(statement) requires
     * 
     * @return Number of arguments
     */
    public int getArguments() {
        return mArguments;
    }

    /**
     * Set the number of arguments that this method requires
     */
    protected void setArguments(int pArguments) {
        // Stored as read from the parameterNb attribute; nothing here checks it against the
        // placeholders in the SQL.
        mArguments = pArguments;
    }

    /**
     * Return the plain SQL sentence
     * 
     * @return sql data
     */
    public String getSQL() {
        return mSQL;
    }

    /**
     * Set a value for mSQL
     */
    protected void setSQL(String pSQL) {
        // The reader passes the text with %3E and %3C already turned back into > and <.
        mSQL = pSQL;
    }
}
