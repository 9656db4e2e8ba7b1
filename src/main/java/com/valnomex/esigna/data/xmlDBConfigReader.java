package com.valnomex.esigna.data;

import com.valnomex.esigna.api.xml.xmlReader;

import java.io.InputStream;

import org.w3c.dom.Node;

/**
 * Clase para leer los datos del archivo de propiedades y cargarlos en un configManager
 */
public class xmlDBConfigReader extends xmlReader {

    /**
     * Document that holds the information from the config.xml
     */
    private configManager xmlConfig;

    /**
     * Holder of all statement, a statement(statementManager) class holds ONLY ONE sql
     * command. statement holds all the SQLStatement elements information
     */
    private statementsManager mStatements;

    /**
     * Dummy variable to hold each statement readed from files
     */
    private statementManager mStatement;

    /**
     * Name of current data base who has many statements
     */
    private String mCurrentStatements;

    /**
     * Name of currently processing statement
     */
    private String mCurrentStatement;

    /**
     * Name of database to load, must be in sync with statements and statement
     */
    private String mCurrentDB = "default";

    /**
     * Name of database in the <DAOStatement database= prarameter. This allow control if
     * statements or statement(s) must be created.
     */
    private String mAnalizingDB = "";

    /**
     * Constructor de la clase que llama al constructor padre
     * 
     * @param xmlFile
     *            Cadena con el path donde se encuentra el archivo xml a leer
     */
    public xmlDBConfigReader(String xmlFile) {
        super(xmlFile);
        xmlConfig = new configManager();
    }

    /**
     * Constructor de la clase que llama al constructor padre indicando la base de datos
     * del esquema
     * 
     * @param xmlFile
     *            Cadena con el path donde se encuentra el archivo xml a leer
     * @param db
     *            Nombre de la base de datos del archivo
     */
    public xmlDBConfigReader(String xmlFile, String db) {
        // db is lower-cased so it matches the lower-cased database attribute; a null db throws
        // NullPointerException.
        this(xmlFile);

        // Setting the name of currently processing database
        mCurrentDB = db.toLowerCase();
    }

    /**
     * Constructor de la clase que llama al constructor padre
     * 
     * @param is
     *            InputStream con el archivo xml a leer
     */
    public xmlDBConfigReader(InputStream is) {
        super(is);
        xmlConfig = new configManager();
    }

    /**
     * Constructor de la clase que llama al constructor padre indicando la base de datos
     * del esquema
     * 
     * @param is
     *            InputStream con el archivo xml a leer
     * @param db
     *            Nombre de la base de datos del archivo
     */
    public xmlDBConfigReader(InputStream is, String db) {
        this(is);

        // Setting the name of currently processing database
        mCurrentDB = db.toLowerCase();
    }

    /**
     * Método que procesa el archivo indicado desde el instanciace de la clase
     * 
     * @return boolean que indica si se procesó de forma exitosa
     */
    public boolean process() throws Exception {
        return super.process();
    }

    /**
     * Método que devuelve el objeto generado en el método process
     * 
     * @return Objeto configManager con el resultado de procesar um archivo
     */
    public configManager getConfigDocument() {
        return xmlConfig;
    }

    /**
     * Método que analiza cada elemento del documento de forma automatica
     * 
     * @param node
     *            Elemento a analizar
     */
    public void analizeElement(Node node) throws Exception {
        // Local variables
        String mvalue = null;
        boolean cont = true;
        String mstrName = null;

        try {
            // Init variables
            mvalue = "";
            mstrName = node.getNodeName().toUpperCase();

            // <DAOStatements> elemento
            // Create an instace of new statementsManager, this variable will hold all
            // subtree statements information
            if (mstrName.equalsIgnoreCase("DAOStatements")) {
                // Getting the name of database in <DAOStatements database= attribute
                mAnalizingDB = super.getProperty(node, "database").toLowerCase();

                // Once one statementsManager exists it is kept for every later block. Blocks whose
                // database is neither "default" nor mCurrentDB create nothing, and the holder is
                // tagged with mCurrentDB even when the matching block is "default". mAnalizingDB
                // stays set, so each SQLStatement is judged by the most recent DAOStatements
                // database.
                if (mStatements == null) {
                    // Getting the name of database in which mcolStatements(<DAOStatements
                    // database=? must held
                    mCurrentStatements = mAnalizingDB;

                    // Searching for same name in mCurrentDB to decide if must be included
                    if (mCurrentStatements.equals("default")
                        || mCurrentStatements.equals(mCurrentDB)) {
                        // Instancing new mStatements element
                        mStatements = new statementsManager();
                        mStatements.setDatabase(mCurrentDB);
                        xmlConfig.addStatements(mStatements);
                    }
                }
            }
            // <SQLStatement> elemento
            // Create an instance of statement and add to mStatements (statementsManager)
            else if (mstrName.equalsIgnoreCase("SQLStatement")) {
                // Setting 'continue' in false. If cont= true, than the current statement
                // belongs tothe same database as mCurrentDB is
                cont = false;

                // Getting the name of method (statement)
                mCurrentStatement = super.getProperty(node, "method");

                // Loking if current(must be included) statement has the same name as a
                // previous already included statement
                if (mAnalizingDB.equals("default")) {
                    // A "default" statement is added only if no statement with that method exists
                    // yet, so one from the current database that was loaded earlier wins.
                    // mStatements must already exist here, which needs a matching DAOStatements
                    // element before this one.
                    if (!mStatements.exists(mCurrentStatement)) {
                        cont = true;
                    }
                } else if (mAnalizingDB.equals(mCurrentDB)) {
                    if (mStatements.exists(mCurrentStatement)) {
                        mStatements.removeStatement(mCurrentStatement);
                    }
                    // Statements for the current database are always added; the put in
                    // addStatement replaces any earlier one with the same method, so they override
                    // "default". Statements for other databases leave cont false and are skipped.
                    cont = true;
                }

                // Si es igual a la base de datos actual creación del statement
                if (cont) {
                    // Creating new mStatement (statementManager) object
                    mStatement = new statementManager();

                    // Additional information about this statement
                    mStatement.setMethod(mCurrentStatement);
                    // parameterNb must be integer text; otherwise NumberFormatException leaves
                    // this method, because the finally block below does not catch.
                    mStatement.setArguments(Integer.parseInt(super.getProperty(node,
                        "parameterNb")));

                    // Valor del SQL statement
                    mvalue = super.getCdataValue(node);
                    // CDATA content is preferred, and the plain text value is used only when there
                    // is no CDATA.
                    if (mvalue.equals(""))
                        mvalue = super.getValue(node);

                    // Simbolos usados para evitar que se limpien los datos del xml,
                    // deben volver a su estado original
                    mvalue = mvalue.replaceAll("%3E", ">");
                    // replaceAll takes a regex, but these patterns have no metacharacters, so they
                    // match literally; for example "a %3E 1" becomes "a > 1".
                    mvalue = mvalue.replaceAll("%3C", "<");

                    mStatement.setSQL(mvalue);

                    // Adding new statement
                    mStatements.addStatement(mStatement);
                }
            }

        } // finally
        finally {
            mvalue = null;
            mstrName = null;
        }
    }
}
