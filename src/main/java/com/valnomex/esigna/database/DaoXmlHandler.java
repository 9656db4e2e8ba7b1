package com.valnomex.esigna.database;

import java.io.InputStream;
import java.util.Arrays;

import org.w3c.dom.Node;

import com.valnomex.esigna.api.xml.xmlReader;

/**
 * Procesador XML de la configuración de la capa de datos.
 * Las sentencias SQLStatement se agrupan por base de datos mediante el atributo
 * "database" del tag DAOStatements. Solo se procesan los grupos "default" y el de la
 * base de datos esperada; las sentencias específicas de esta sustituyen a las de "default".
 *
 */
public final class DaoXmlHandler extends xmlReader
{
	private StatementRegistry registry;
	
	private StatementGroup currentGroup;
	private QueryStatement currentStatement;
	
	// Nodo que especifica el entorno
	private String nodeDatabase;

	// Nombre de la sentencia actual
	private String methodName;
	
	// Entorno esperado
	private String targetDatabase = "default";
	
	// Entorno actual
	private String currentDatabase = "";

    // Tabla que consultara la sentencia
    // (nos indica the table name que toma el concreteDao).
    private String table;

	public DaoXmlHandler(InputStream inputStream)
	{
		super(inputStream);
		
		this.registry = new StatementRegistry();		
	}
	
	public DaoXmlHandler(InputStream inputStream, String targetDatabase)
	{
		this(inputStream);		
		// The target database is lowercased, as is the document's database attribute, so they
		// match regardless of case. A null target throws NullPointerException here.
		this.targetDatabase = targetDatabase.toLowerCase();
	}

	public final boolean walk() throws Exception
	{
		return process();
	}
	
	public final StatementRegistry getRegistry()
	{
		return registry;
	}

	@Override
	public final void analizeElement(Node node)
	{		
		String currentName = null;
		boolean methodOk = false;
		String statement;
		
		currentName = node.getNodeName().toUpperCase();

        if (currentName.equalsIgnoreCase("DAOStatements")) { // nodo principal del documento
            // currentDatabase is updated before the guard below. Later SQLStatement nodes are
            // judged against the latest DAOStatements, even one that creates no group.
            currentDatabase = getProperty(node, "database").toLowerCase();

            if (currentGroup != null) { // assertion: no puede haber dos DAOStatements en un mismo documento
                return;
            }

            nodeDatabase = currentDatabase;

            if (nodeDatabase.equals("default") || nodeDatabase.equals(targetDatabase)) {
                currentGroup = new StatementGroup();
                // The group is keyed by the target database even when it comes from a "default"
                // document.
                currentGroup.database = targetDatabase;
                registry.register(currentGroup);
            } else {
                // For any other database no group is created. Its SQLStatement nodes fail both
                // checks below, so a null currentGroup is never reached.
                return;
            }

        } else if (!currentName.equalsIgnoreCase("SQLStatement")) { // nodo distinto de una sentencia

            if (currentName.equalsIgnoreCase("DAOConfiguration")) {
                // Extraemos the table name que se pasa como global del daoGeneric
                table = getProperty(node, "table");
                // An empty table attribute becomes null, which later forbids caching. The value
                // applies to every SQLStatement visited after this node.
                table =  table.isEmpty() ? null : table;
            }
            return; // visitamos otro nodo

        } else {
            // procesamos la query

            methodName = getProperty(node, "method");

            if (currentDatabase.equals("default")) {

                // In the default group the first definition of a method wins; later duplicates are
                // skipped.
                if (!currentGroup.hasStatement(methodName)){
                    methodOk = true;
                }

            } else if (currentDatabase.equals(targetDatabase)) {

                if (currentGroup.hasStatement(methodName)) {
                    currentGroup.statements.remove(methodName);
                }
                // Target-database statements are always accepted, and the put below replaces any
                // entry with the same method name.
                methodOk = true;
            }

            if (!methodOk) { // si la query no se puede procesar (buscamos otra query)
                return;
            }

            // CDATA content is preferred; plain text is read only when CDATA gives an empty
            // string.
            statement = getCdataValue(node);

            if (statement.isEmpty()) {
                statement = getValue(node);
            }

            // Any "%3E" and "%3C" in the SQL are turned into ">" and "<", so comparisons can be
            // written in that encoded form.
            statement = statement.replaceAll("%3E", ">");
            statement = statement.replaceAll("%3C", "<");

            currentStatement = new QueryStatement(statement);
            currentStatement.setMethodName(methodName);
            currentStatement.setTableName(table);
            currentStatement.setCache(Boolean.parseBoolean(getProperty(node, "cache")));
            String[] tables;

            // guardamos las tablas involucradas
            String listTables = getProperty(node, "tables");

            if (listTables != null && !listTables.trim().isEmpty()) {
                // The split allows at most one whitespace character on each side of a comma. "a ,
                // b" gives "a" and "b", but "a  ,b" leaves "a " with a trailing space.
                tables = listTables.split("\\s?,\\s?");
            } else {
                // Without a tables attribute, the list holds only the DAOConfiguration table,
                // which may be null.
                tables = new String[]{table};
            }

            currentStatement.setTables(Arrays.asList(tables));

            // Comprobación de que se han pasado los argumentos correctos para cachear
            // Si cache a true, las tablas involucradas y la tabla del daoConfiguration deben estar
            if (currentStatement.isCache() && (listTables == null || table == null)) {

                throw new IllegalArgumentException("Para cachear la consulta es necesario definir las tablas involucradas en la misma con el atributo tables='' y pasarle el nombre de la tabla al daoGeneric en el constructor");
            }

            // Statements are keyed by method name.
            currentGroup.statements.put(currentStatement.getMethodName(), currentStatement);
        }
	}
	
}
