package com.valnomex.esigna.data;

import java.util.Hashtable;

/**
 * Contenedor de SQLStatement, cada que hay un elemento de tipo DAOStatements en el
 * config.xml se crea un elemento de este tipo contando y administrando todos los
 * statements que este tenga
 */
public class statementsManager {
    /**
     * The data base to wich this statements apply
     */
    private String mDatabase = "";

    /**
     * Collection that holds all this statemnts, keyed by method name
     */
    private Hashtable mcolStatement = new Hashtable();

    /**
     * Return the name of the data base this statements belong to
     * 
     * @return The data base name
     */
    protected String getDatabase() {
        return mDatabase;
    }

    /**
     * Set the name of the data base this statements belong to
     */
    protected void setDatabase(String pDatabase) {
        mDatabase = pDatabase;
    }

    /**
     * Count the amount of statements exists currently
     * 
     * @return Number of statement
     */
    protected int count() {
        return mcolStatement.size();
    }

    /**
     * Add a new statement object, replacing any previous one with the same method name
     */
    protected void addStatement(statementManager pStatement) throws Exception {
        // Keyed by getMethod(), so a second statement with the same method replaces the first; a
        // null method makes Hashtable throw NullPointerException.
        mcolStatement.put(pStatement.getMethod(), pStatement);
    }

    /**
     * Return true if a Method name already existes inside mcolStatement collection
     */
    public boolean exists(String pMethod) {
        // A null method name makes Hashtable throw NullPointerException.
        return mcolStatement.containsKey(pMethod);
    }

    /**
     * Return the statement for pMethot(statement name) member
     */
    public statementManager getStatement(String pMethod) throws Exception {
        // Returns null when no statement has this method name.
        return (statementManager) mcolStatement.get(pMethod);
    }

    /**
     * Remove the indicated element
     */
    protected void removeStatement(String pMethod) throws Exception {
        // Removing a name that is not present does nothing.
        mcolStatement.remove(pMethod);
    }
}
