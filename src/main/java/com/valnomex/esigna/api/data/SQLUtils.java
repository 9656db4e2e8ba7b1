package com.valnomex.esigna.api.data;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Utilidades para paginar y filtrar sentencias SQL.
 */
public class SQLUtils {

    /**
     * One part of a name in the SQL Server ORDER BY: a bare identifier starting with a letter or
     * underscore, or any non-empty text inside [], double quotes or backticks that does not
     * contain the closing delimiter.
     */
    private static final String IDENTIFIER_PART = "(?:[\\p{L}_][\\p{L}\\p{N}_$]*|\\[[^\\]]+\\]|\"[^\"]+\"|`[^`]+`)";

    /**
     * One or more parts joined by dots, such as "t.fecha_alta" or "[dbo].[nombre]". Each part is a
     * bare identifier or non-empty text quoted the way the engine quotes identifiers: [] or double
     * quotes in SQL Server, [] in Access, backticks in MySQL and double quotes in the others.
     * Spaces, commas, parentheses, function calls and any other quoting never match, so only
     * plain column references reach the SQL text.
     */
    private static Pattern columnName(String dbsystem) {
        String engine = dbsystem.toLowerCase();
        String quoted = engine.startsWith("mysql") ? "`[^`]+`" : engine.equals("mssql") ? "\\[[^\\]]+\\]|\"[^\"]+\"" : engine.equals("msaccess") ? "\\[[^\\]]+\\]" : "\"[^\"]+\"";
        String part = "(?:[\\p{L}_][\\p{L}\\p{N}_$]*|" + quoted + ")";
        return Pattern.compile(part + "(?:\\." + part + ")*");
    }

    /**
     * Throws for null or for a value that is not a column reference of the engine once trimmed.
     * Returns the trimmed value, so surrounding spaces are accepted.
     */
    private static String checkColumn(String column, String dbsystem) throws Exception {
        if (column == null || !columnName(dbsystem).matcher(column.trim()).matches()) {
            throw new Exception("Nombre de columna incorrecto: " + column);
        }
        return column.trim();
    }

    /**
     * Null or blank returns "", which leaves the column without a direction, so the engine default
     * applies. "asc" or "Desc" pass unchanged in their own case. Anything else throws.
     */
    private static String checkOrientation(String orientation) throws Exception {
        String value = orientation == null ? "" : orientation.trim();
        if (!value.isEmpty() && !value.equalsIgnoreCase("ASC") && !value.equalsIgnoreCase("DESC")) {
            throw new Exception("Orientación de ordenamiento incorrecta: " + orientation);
        }
        return value;
    }

    /**
     * Este metodo se encarga de parsear un statement sql de consulta, para resolver la paginación. El statement debe contener la clausula "ORDER BY".
     * Retorna un statement paginado; en Oracle y SQL Server el número total de filas se devuelve en el campo "TOTALROWS".
     *
     * @param dbsystem            Motor de base de datos: "oracle", "mssql" o "mysql". Parametro Requerido.
     * @param statement           Statement u orden sql original, sin paginar. Debe contener la clausula ORDER BY. Parametro Requerido.
     * @param pagBlockSize        Tamaño de bloque del rango a ser resuelto. Es la cantidad de filas que debe contener la página. Parametro Requerido.
     * @param pagBlockNumber      Número de bloque de paginación que debe ser devuelto, empezando en 1. Parametro Requerido.
     * @param pagOrderByColumns   Array de columnas por las cuales se quiere que se ordene el resulset de la página. Si se indica, reemplaza por completo
     *                            al order by del statement original. Parametro Opcional.
     * @param pagOrderByOrientation     Array de orientaciones ("ASC" o "DESC") correspondientes a las columnas de "pagOrderByColumns", en el mismo orden.
     *                            Si no se indica, se ordena de forma ascendente. Parametro Opcional.
     * @param pagStringToSearch   Texto a buscar (like) en las columnas de "pagColsToSearch". Parametro Opcional.
     * @param pagColsToSearch     Columnas en las que se busca el texto. Cada elemento tiene el formato "columna#tipo", con varias columnas separadas por coma.
     *                            Las columnas de tipo date o datetime se convierten a texto antes de comparar. Parametro Opcional.
     * @return El string (sql statement) retornado paginado.
     * @throws Exception si los parámetros de paginación son incorrectos o el statement no tiene clausula ORDER BY.
     */
    public static String parsePagination(String dbsystem, String statement, Integer pagBlockSize, Integer pagBlockNumber, String[] pagOrderByColumns, String[] pagOrderByOrientation, String pagStringToSearch, List<String> pagColsToSearch) throws Exception {
        String finalStatement = null;
        Integer first = null;
        String orderBy = null;
        Integer last = null;
        try {
            // Es obligatorio que pagBlockSize y pagBlockNumber sean mayores a 0
            if (pagBlockSize == null || pagBlockNumber == null || pagBlockSize <= 0 || pagBlockNumber <= 0) {
                throw new Exception("Parámetros de paginación incorrectos");
            }

            // First and last rows are 1-based and inclusive: block 3 of size 10 gives 21 to 30.
            // The products use int arithmetic and wrap around for very large block numbers or
            // sizes.
            first = (((pagBlockNumber - 1) * pagBlockSize) + 1);
            // MySQL's OFFSET counts the rows to skip, so block 3 of size 10 uses 20. A null
            // dbsystem throws NullPointerException here. Any engine other than the three leaves
            // the statement without a pagination wrapper.
            if (dbsystem.equals("mysql")) first = first - 1;
            last = (((pagBlockNumber - 1) * pagBlockSize) + pagBlockSize);
            // Obtengo la clausula "order by" del statement original
            orderBy = findOrderBy(statement);

            if (orderBy == null) {
                throw new Exception("Clausula order by requerida");
            }

            // Paso 1: Aplicar paginacion SQL
            // Para oracle se cuenta con el campo "TOTALROWS" el cual devuelve el número total de filas
            if (dbsystem.equals("oracle")) {
                // rownum numbers the rows of the already ordered inner query. decode fills
                // TOTALROWS with count(*) over () only on the row numbered first, so for block 3
                // of size 10 only row 21 carries the total and the others get null. Step 3
                // replaces #filters# with a WHERE clause or with nothing.
                statement = "select * from (select x.*, rownum row_num, decode(rownum," + String.valueOf(first) + ",count(*) over ()) TOTALROWS from (".concat(statement);
                statement = statement.concat(") x #filters#) where row_num between ").concat(String.valueOf(first)).concat(" AND ").concat(String.valueOf(last));
            } else if (dbsystem.equals("mssql")) {
                // resolveOrderBy puts the ORDER BY into #ob# and removes it from the inner
                // statement, because SQL Server does not accept ORDER BY in a derived table
                // without TOP. TOTALROWS is MAX(row_num), the filtered row count, repeated on
                // every row.
                statement = "WITH altered_query AS (SELECT *, ROW_NUMBER() OVER ( #ob# ) AS row_num FROM (".concat(statement);
                statement = statement.concat(") AS original_query #filters#) SELECT *,(SELECT MAX(row_num) FROM altered_query) AS 'TOTALROWS' FROM altered_query WHERE row_num BETWEEN ").concat(first.toString()).concat(" AND ").concat(last.toString());
            } else if (dbsystem.equals("mysql")) {
                // There is no TOTALROWS column here. SQL_CALC_FOUND_ROWS makes the total before
                // LIMIT available to FOUND_ROWS() on the same connection.
                statement = "select SQL_CALC_FOUND_ROWS * from ( ".concat(statement).concat(") original_query #filters#").concat(" limit ").concat(String.valueOf(pagBlockSize)).concat(" offset ").concat(String.valueOf(first));
            }

            // Paso 2: Resolver el parametro pagOrderBy
            finalStatement = resolveOrderBy(dbsystem, statement, orderBy, pagOrderByColumns, pagOrderByOrientation);

            // Paso 3: Aplicar los filtros, en caso de que se hayan incluido
            finalStatement = aplicarFiltros(finalStatement, pagStringToSearch, pagColsToSearch, dbsystem);
        } finally {
            first = null;
            orderBy = null;
            last = null;
        }
        return finalStatement;
    }

    /**
     * Encuentra la cláusula ORDER BY de un statement sql.
     *
     * @param originalSql SQL Statement.
     * @return La cláusula de ordenamiento
     * @throws Exception si el statement no contiene ORDER BY.
     */
    private static String findOrderBy(String originalSql) throws Exception {
        String ob = "";
        // This is a case-insensitive search for the first "ORDER BY" with a single space between
        // the words. Everything from there to the end becomes the clause, including anything after
        // it. If an ORDER BY inside a subquery comes first, that one is taken.
        int index = originalSql.toUpperCase().indexOf("ORDER BY", 0);
        if (index == -1) {
            ob = null;
            throw new Exception("Clausula ORDER BY obligatoria: " + originalSql);
        }

        ob = originalSql.substring(index);

        return ob;
    }

    /**
     * Resuelve la cláusula de ordenamiento con las nuevas columnas que vienen por parámetro.
     *
     * @param dbsystem                      Motor de base de datos.
     * @param originalSql                   SQL Statement original.
     * @param origOrderBY                   Cláusula ORDER BY original del SQL Statement
     * @param pagOrderByColumns             Nombres de las columnas
     * @param pagOrderByOrientation         Orientaciones
     * @return el SQL Statement parametrizado y en el orden deseado.
     * @throws Exception si falla la resolución del orden.
     */
    private static String resolveOrderBy(String dbsystem, String originalSql, String origOrderBY, String[] pagOrderByColumns, String[] pagOrderByOrientation) throws Exception {
        String finalOrdersString = null;
        String buffAux = null;
        try {
            if (dbsystem.equals("mssql")) {
                // En SQL Server se quitan los alias de tabla de las columnas del ORDER BY
                StringBuilder buf = new StringBuilder();
                // Tokens are split on single spaces, and each loses every alias prefix before a dot,
                // because the inner table aliases are not visible outside original_query. "ORDER
                // BY t.nombre DESC" becomes "ORDER BY nombre DESC ", and a token like "t.a,t.b"
                // becomes "a,b".
                String[] s = origOrderBY.split(" ");
                for (int i = 0; i < s.length; i++) {
                    if (s[i].contains(".")) {
                        buf.append(s[i].replaceAll(IDENTIFIER_PART + "\\.", ""));
                        buf.append(" ");
                    } else {
                        buf.append(s[i]);
                        buf.append(" ");
                    }
                }
                buffAux = buf.toString();
                // The stripped clause replaces the original both in the SQL and in origOrderBY, so
                // the removal further down finds the same text.
                originalSql = originalSql.replace(origOrderBY, buffAux);
                origOrderBY = buffAux;
            }
            if (pagOrderByColumns != null) { // si me enviaron orden nuevo
                // With no orientations, every column sorts ASC. When orientations are given there
                // must be at least as many as columns, otherwise indexing throws
                // ArrayIndexOutOfBoundsException. Extra ones are ignored.
                if (pagOrderByOrientation == null || pagOrderByOrientation.length == 0) { // si no me enviaron orientacion la fijo por defecto como asc
                    pagOrderByOrientation = new String[Math.max(pagOrderByColumns.length, 1)];
                    Arrays.fill(pagOrderByOrientation, "ASC");
                }
                StringBuilder orderBy = new StringBuilder();
                for (int i = 0; i < pagOrderByColumns.length; i++) {
                    // Every column and orientation is validated before it is concatenated, and the
                    // first invalid one throws.
                    orderBy.append(", " + checkColumn(pagOrderByColumns[i], dbsystem) + " " + checkOrientation(pagOrderByOrientation[i]));
                }
                // Only the leading comma is removed: ", a ASC, b DESC" gives " ORDER BY  a ASC, b
                // DESC". An empty column array makes substring(1) throw
                // StringIndexOutOfBoundsException.
                finalOrdersString = " ORDER BY " + orderBy.toString().substring(1); // le mato la primera coma
            } else { // si no me enviaron orden, le pongo por defecto lo de la query original
                finalOrdersString = origOrderBY;
            }

            // In SQL Server the clause is removed from the inner query and moved into OVER ( ...
            // ). " #ob#" is replaced together with its leading space.
            if (dbsystem.equals("mssql")) {
                originalSql = originalSql.replace(origOrderBY, "");
                originalSql = originalSql.replace(" #ob#", finalOrdersString);
            } else {
                // replace changes every occurrence of the clause text, not just the last one.
                originalSql = originalSql.replace(origOrderBY, finalOrdersString);
            }

        } finally {
            finalOrdersString = null;
            buffAux = null;
        }

        return originalSql;
    }

    /**
     * Reemplaza la marca "#filters#" del statement por las condiciones de búsqueda del texto en las columnas indicadas.
     *
     * @param sql         query base de datos que sera modificado
     * @param txtaBuscar  texto a buscar
     * @param filtros     listado de las columnas sobre las cuales se querran buscar, en conjunto se buscaran siguiendo el modelo columna1 or columna2
     * @param dbsystem    sistema de base de datos utilizado
     * @return retorna el nuevo statement modificado para que realice las busquedas en las columnas especificadas
     */
    private static String aplicarFiltros(String sql, String txtaBuscar, List<String> filtros, String dbsystem) throws Exception {
        boolean tratados = false;
        // Without columns or search text the placeholder is simply removed, so the statement stays
        // valid with no WHERE.
        if (filtros != null && filtros.size() > 0 && txtaBuscar != null && !txtaBuscar.equals("")) {
            /* cada elemento vendrá como una cadena de formato:
             columnaParaFiltrar#varchar,columnaParaComparar#integer
             y se genera una condicion por columna, unidas con "or", por ejemplo:
             UPPER(columnaParaFiltrar) like '%TEXTO%' or UPPER(columnaParaComparar) like '%TEXTO%'
             */
            Iterator it = filtros.iterator();
            StringBuilder buf = new StringBuilder();
            /* recorremos las columnas donde se debera seguir la condicion de "like"; el tipo de la columna
             va detras del #, si lo hay */
            while (it.hasNext()) {
                String aux = (String) it.next();
                if (aux != null && !aux.equals("")) {
                    // "f.fecha#date,f.nombre#varchar" gives two conditions. The part before # is
                    // validated as a column, and the optional part after it is the type.
                    String[] tokens = aux.split(","); // columnaParaFiltrar#date,columnaParaComparar#integer
                    if (tokens != null) {
                        for (int i = 0; i < tokens.length; i++) {
                            String name = null;
                            String type = null;
                            String[] tokensAux = tokens[i].split("#");
                            name = checkColumn(tokensAux[0], dbsystem);
                            // Si la columna es de tipo date o datetime se convierte a texto con formato de fecha y hora
                            // para poder aplicarle la condicion 'like'.
                            if (tokensAux.length > 1) {
                                if (tokensAux[1] != null) {
                                    type = tokensAux[1];
                                    name = modificarColumnaABuscar(name, type, dbsystem);
                                }
                                // La variable tratados determina si es necesario añadir 'or' (este se aplicara a partir de la segunda vez)
                            }
                            // tratados is shared across all list elements, so every condition ends
                            // up in a single WHERE ( ... or ... ) group.
                            if (tratados) {
                                buf.append(" or ");
                            } else {
                                buf.append(" WHERE (");
                            }
                            if (dbsystem != null && dbsystem.equals("mssql")) {
                                buf.append("UPPER(");
                                buf.append(name);
                                buf.append(") COLLATE SQL_LATIN1_GENERAL_CP1_CI_AI like '%");
                                // Single quotes are doubled so the text stays inside the literal.
                                // A % or _ in the text keeps its LIKE wildcard meaning. The
                                // collation makes the comparison case and accent insensitive.
                                buf.append(txtaBuscar.toUpperCase().replace("'", "''"));
                                buf.append("%' ");
                            } else if (dbsystem != null && dbsystem.equals("oracle")) {
                                // translate maps accented uppercase vowels to plain ones on both
                                // sides, so "canción" finds "CANCION".
                                buf.append("translate(UPPER(");
                                buf.append(name);
                                buf.append("), 'ÁÉÍÓÚÄËÏÖÜÀÈÌÒÙÂÊÎÔÛ','AEIOUAEIOUAEIOUAEIOU') like  translate('%");
                                buf.append(txtaBuscar.toUpperCase().replace("'", "''"));
                                buf.append("%','ÁÉÍÓÚÄËÏÖÜÀÈÌÒÙÂÊÎÔÛ','AEIOUAEIOUAEIOUAEIOU') ");
                            } else {
                                buf.append("UPPER(");
                                buf.append(name);
                                buf.append(") like '%");
                                // Backslashes are doubled first because they are escape characters
                                // in MySQL string literals by default. Then quotes are doubled.
                                buf.append(txtaBuscar.toUpperCase().replace("\\", "\\\\").replace("'", "''"));
                                buf.append("%' ");
                            }
                            tratados = true;
                        }
                    }
                }
            }
            // This closes the group opened by the first " WHERE (".
            if (tratados) {
                buf.append(" ) "); // le pongo el cierre del parentesis
            }
            sql = sql.replace("#filters#", buf.toString());
        } else {
            sql = sql.replace("#filters#", "");
        }

        return sql;
    }

    /** Metodo que permite la modificacion de la columna pasada para poder hacer el
     * filter contra ella: las columnas de tipo date o datetime se convierten a texto
     * con formato de fecha y hora segun el motor de base de datos.
     *
     * @param columna Columna con su alias de tabla
     * @param tipo Tipo de la columna, indicado despues del #
     * @param dbsystem Indica el motor de base de datos
     * @return Formato modificado para realizar el filtrado del like.
     */
    private static String modificarColumnaABuscar(String columna, String tipo, String dbsystem) {
        // Only the exact lowercase types "date" and "datetime" are converted; any other type
        // leaves the column unchanged. The search text must follow the resulting layout to match
        // dates.
        String res = columna;
        if (dbsystem != null && dbsystem.equals("mssql")) {
            if (tipo.equals("date") || tipo.equals("datetime")) {
                // Style 103 gives dd/mm/yyyy and style 114 gives hh:mi:ss:mmm, joined by a space.
                res = "CONVERT(VARCHAR, " + columna + ", 103) + " + "'" + " " + "' +".concat(" CONVERT(VARCHAR, ") + columna + ", 114)";
            }
        } else if (dbsystem != null && dbsystem.equals("oracle")) {
            if (tipo.equals("date") || tipo.equals("datetime")) {
                // hh24 is a 24-hour clock, like the mssql style 114 above.
                res = "to_char(" + columna + ",'DD/MM/YYYY hh24:mi:ss')";
            }
        } else {
            if (tipo.equals("date") || tipo.equals("datetime")) {
                // %H is also a 24-hour clock, and %i gives the minutes.
                res = "date_format(" + columna + ",'%d/%m/%Y %H:%i:%s')";
            }
        }
        return res;
    }

}
