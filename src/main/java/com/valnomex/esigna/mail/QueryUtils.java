/*
 * QueryUtils builds paged SQL for the oracle, mssql and mysql dialects. paginateQuery wraps the
 * caller's query in a dialect-specific outer select that limits rows and carries a #filters#
 * marker (and #ob# for mssql). It then hands the result to applyOrder, which rewrites the ORDER
 * BY, and to applyFilters, which turns the marker into a case-insensitive LIKE search, using
 * formatColumn for date columns. Apart from paging, it picks a data validator for a byte array by
 * trying format processors in a fixed order, centers a dialog on screen, and maps codes and
 * version names to XML URIs.
 */
package com.valnomex.esigna.mail;

import com.valnomex.esigna.api.data.store.DataValidator;
import com.valnomex.esigna.api.data.file.UnknownFileProcessor;
import com.valnomex.esigna.api.data.file.formats.F64FileProcessor;
import com.valnomex.esigna.api.data.file.formats.PKCS7FileProcessor;
import com.valnomex.esigna.api.data.file.formats.PdfFileProcessor;
import com.valnomex.esigna.api.data.file.formats.SMIMEFileProcessor;
import com.valnomex.esigna.api.data.file.formats.SignedPdfFileProcessor;
import com.valnomex.esigna.api.data.file.formats.XMLDSigFileProcessor;
import com.valnomex.esigna.api.util.BufferMatcher;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Iterator;
import java.util.List;

import javax.swing.JDialog;

public class QueryUtils
{
	public String code;
	public String name;
	public String description;
	public String type;
	public String value;
	public String label;

	/**
	 * Envuelve la consulta para devolver solo la página pedida, aplicando orden y filtros.
	 */
	public static String paginateQuery(String dbType, String query, Integer pageSize, Integer pageNumber,
			String[] orderFields, String[] orderDirections, String filterText, List<String> filterColumns) throws Exception
	{
		// Both values must be positive, so a null or zero page size or number fails before any SQL
		// is built.
		if (pageSize == null || pageNumber == null || pageSize.intValue() <= 0 || pageNumber.intValue() <= 0)
		{
			throw new Exception("Par\u00e1metros de paginaci\u00f3n incorrectos");
		}

		// firstRow is 1-based: page 3 with size 10 gives (3-1)*10+1 = 21, and lastRow below gives
		// 30.
		int firstRow = (pageNumber.intValue() - 1) * pageSize.intValue() + 1;

		// MySQL usa un offset que empieza en 0
		if (dbType.equals("mysql"))
		{
			// For mysql firstRow becomes a 0-based offset, so page 3 with size 10 gives 20.
			firstRow = firstRow - 1;
		}

		int lastRow = (pageNumber.intValue() - 1) * pageSize.intValue() + pageSize.intValue();

		String originalQuery = query;
		// The search ignores case and takes the first ORDER BY in the text.
		int orderIndex = query.toUpperCase().indexOf("ORDER BY", 0);

		if (orderIndex == -1)
		{
			throw new Exception("Clausula ORDER BY obligatoria: " + originalQuery);
		}

		// The clause runs from ORDER BY to the end of the query, so anything written after it is
		// part of the clause.
		String orderClause = originalQuery.substring(orderIndex);

		if (orderClause == null)
		{
			throw new Exception("Clausula order by requerida");
		}

		// A dbType other than these three leaves the query unwrapped, with no paging and no
		// #filters# marker.
		if (dbType.equals("oracle"))
		{
			// #filters# sits in the middle select, so rows are filtered before rownum numbers
			// them. decode puts the count(*) over () total only on the row whose rownum equals
			// firstRow.
			query = "select * from (select x.*, rownum row_num, decode(rownum," + firstRow
					+ ",count(*) over ()) TOTALROWS from (" + query
					+ ") x #filters#) where row_num between " + firstRow + " AND " + lastRow;
		}
		else if (dbType.equals("mssql"))
		{
			// applyOrder replaces #ob# with the ORDER BY, and TOTALROWS is the highest row_num,
			// which is the filtered row count.
			query = "WITH altered_query AS (SELECT *, ROW_NUMBER() OVER ( #ob# ) AS row_num FROM (" + query
					+ ") AS original_query #filters#) SELECT *,(SELECT MAX(row_num) FROM altered_query) AS 'TOTALROWS' FROM altered_query WHERE row_num BETWEEN "
					+ firstRow + " AND " + lastRow;
		}
		else if (dbType.equals("mysql"))
		{
			// SQL_CALC_FOUND_ROWS lets the total, ignoring the limit, be read afterwards with
			// FOUND_ROWS().
			query = "select SQL_CALC_FOUND_ROWS * from ( " + query + ") original_query #filters#"
					+ " limit " + pageSize + " offset " + firstRow;
		}

		// The original clause text is still inside the wrapped query, which is where applyOrder
		// finds it.
		String orderedQuery = applyOrder(dbType, query, orderClause, orderFields, orderDirections);

		return applyFilters(orderedQuery, filterText, filterColumns, dbType);
	}

	/**
	 * Sustituye la cláusula ORDER BY de la consulta por la indicada en los campos de orden.
	 */
	public static String applyOrder(String dbType, String query, String orderClause, String[] orderFields, String[] orderDirections)
	{
		if (dbType.equals("mssql"))
		{
			// Se quitan los prefijos de tabla de los campos del ORDER BY
			StringBuilder builder = new StringBuilder();
			// Tokens split on single spaces lose any table prefix, because the outer query sees
			// only original_query's columns: "ORDER BY t.name DESC" becomes "ORDER BY name DESC "
			// with a trailing space.
			String[] tokens = orderClause.split(" ");

			for (int i = 0; i < tokens.length; i++)
			{
				if (tokens[i].contains("."))
				{
					builder.append(tokens[i].substring(tokens[i].indexOf('.') + 1, tokens[i].length()));
					builder.append(" ");
				}
				else
				{
					builder.append(tokens[i]);
					builder.append(" ");
				}
			}

			String strippedClause = builder.toString();
			// The query is updated too, so orderClause still matches the query text when it is
			// replaced further down.
			query = query.replace(orderClause, strippedClause);
			orderClause = strippedClause;
		}

		String newOrderClause;

		if (orderFields != null)
		{
			// Missing directions mean ASC, and fields beyond the length of orderDirections also
			// get ASC.
			if (orderDirections == null || orderDirections.length == 0)
			{
				orderDirections = new String[] { "ASC" };
			}

			StringBuilder builder = new StringBuilder();

			for (int i = 0; i < orderFields.length; i++)
			{
				String direction = i < orderDirections.length ? orderDirections[i] : "ASC";
				builder.append(", " + orderFields[i] + " " + direction);
			}

			// substring(1) drops the leading comma: fields {a,b} with directions {DESC} give "
			// ORDER BY  a DESC, b ASC".
			newOrderClause = " ORDER BY " + builder.toString().substring(1);
		}
		else
		{
			// Without orderFields the query's own clause is kept, in its prefix-stripped form for
			// mssql.
			newOrderClause = orderClause;
		}

		String result;

		// For mssql the clause is removed from its original place and put into ROW_NUMBER() OVER,
		// replacing " #ob#" together with its leading space.
		if (dbType.equals("mssql"))
		{
			// En SQL Server el orden va dentro de ROW_NUMBER() OVER
			result = query.replace(orderClause, "").replace(" #ob#", newOrderClause);
		}
		else
		{
			// Other dialects replace the clause where it stands, inside the wrapped inner query.
			result = query.replace(orderClause, newOrderClause);
		}

		return result;
	}

	/**
	 * Sustituye la marca #filters# por una condición de búsqueda del texto en las columnas indicadas.
	 * Cada columna puede llevar el tipo tras '#' (date o datetime).
	 */
	public static String applyFilters(String query, String filterText, List<String> filterColumns, String dbType)
	{
		boolean first = true;
		String result;

		// Filtering needs both a non-empty text and at least one column; otherwise the marker is
		// simply removed.
		if (filterColumns != null && filterColumns.size() > 0 && filterText != null && !filterText.equals(""))
		{
			Iterator iterator = filterColumns.iterator();
			StringBuilder builder = new StringBuilder();

			while (iterator.hasNext())
			{
				String entry = (String) iterator.next();
				String[] columnSpecs;

				// Each list entry may hold several comma-separated column specs, and null or empty
				// entries are skipped.
				if (entry != null && !entry.equals("") && (columnSpecs = entry.split(",")) != null)
				{
					for (int i = 0; i < columnSpecs.length; i++)
					{
						String column = null;
						// A spec is "col", "col#type" or "a#b#type", and the last form rejoins the
						// first two parts as the column, so "created#date" calls
						// formatColumn("created", "date", dbType).
						String[] parts = columnSpecs[i].split("#");

						if (parts.length == 1)
						{
							column = parts[0];
						}
						else if (parts.length == 2)
						{
							column = formatColumn(parts[0], parts[1], dbType);
						}
						else if (parts.length == 3)
						{
							column = formatColumn(parts[0] + "#" + parts[1], parts[2], dbType);
						}

						// The first spec opens " WHERE (", later specs join with " or ", and the
						// closing parenthesis is appended after the loop.
						if (!first)
						{
							builder.append(" or ");
						}
						else
						{
							builder.append(" WHERE (");
						}

						// The column is compared under SQL Server's case- and accent-insensitive
						// collation.
						if (dbType != null && dbType.equals("mssql"))
						{
							builder.append("UPPER(");
							builder.append(column);
							builder.append(") COLLATE SQL_LATIN1_GENERAL_CP1_CI_AI like '%");
							builder.append(escapeLiteral(filterText.toUpperCase(), false));
							builder.append("%' ");
						}
						else if (dbType != null && dbType.equals("oracle"))
						{
							// translate maps the listed characters to the plain vowels on both
							// sides, so accented and unaccented text compare equal.
							builder.append("translate(UPPER(");
							builder.append(column);
							builder.append("), '\u00c1\u00c9\u00cd\u00d3\u00da\u00c4\u00cb\u00cf\u00d6\u00dc\u00c0\u00c8\u00cc\u00d2\u00d9\u00c2\u00ca\u00ce\u00d4\u00db','AEIOUAEIOUAEIOUAEIOU') like  translate('%");
							builder.append(escapeLiteral(filterText.toUpperCase(), false));
							builder.append("%','\u00c1\u00c9\u00cd\u00d3\u00da\u00c4\u00cb\u00cf\u00d6\u00dc\u00c0\u00c8\u00cc\u00d2\u00d9\u00c2\u00ca\u00ce\u00d4\u00db','AEIOUAEIOUAEIOUAEIOU') ");
						}
						else
						{
							builder.append("UPPER(");
							builder.append(column);
							builder.append(") like '%");
							// Only this branch doubles backslashes, because MySQL treats a
							// backslash in a string literal as an escape.
							builder.append(escapeLiteral(filterText.toUpperCase(), true));
							builder.append("%' ");
						}

						first = false;
					}
				}
			}

			builder.append(" ) ");
			result = query.replace("#filters#", builder.toString());
		}
		else
		{
			result = query.replace("#filters#", "");
		}

		return result;
	}

	/**
	 * Escapa el texto para usarlo dentro de un literal SQL entre comillas simples.
	 */
	private static String escapeLiteral(String text, boolean escapeBackslash)
	{
		// Single quotes are doubled, so O'Brien becomes O''Brien inside the quoted literal.
		String escaped = escapeBackslash ? text.replace("\\", "\\\\") : text;

		return escaped.replace("'", "''");
	}

	/**
	 * Convierte una columna de fecha a texto con el formato dd/mm/aaaa según la base de datos.
	 */
	public static String formatColumn(String column, String columnType, String dbType)
	{
		String result = column;

		if (dbType != null && dbType.equals("mssql"))
		{
			// Style 103 gives dd/mm/yyyy and 114 gives hh:mi:ss:mmm, and any other columnType
			// leaves the column unchanged.
			if (columnType.equals("datetime"))
			{
				result = "CONVERT(VARCHAR, " + column + ", 103) + ' ' + CONVERT(VARCHAR, " + column + ", 114)";
			}
			else if (columnType.equals("date"))
			{
				result = "CONVERT(VARCHAR, " + column + ", 103)";
			}
		}
		else if (dbType != null && dbType.equals("oracle"))
		{
			if (columnType.equals("datetime"))
			{
				result = "to_char(" + column + ",'DD/MM/YYYY hh24:mi:ss')";
			}
			else if (columnType.equals("date"))
			{
				result = "to_char(" + column + ",'DD/MM/YYYY')";
			}
		}
		else if (columnType.equals("datetime"))
		{
			result = "date_format(" + column + ",'%d/%m/%Y %H:%i:%s')";
		}
		else if (columnType.equals("date"))
		{
			result = "date_format(" + column + ",'%d/%m/%Y')";
		}

		return result;
	}

	/**
	 * Devuelve el primer validador que reconoce los datos.
	 */
	public static DataValidator parseDocument(byte[] data)
	{
		try
		{
			// encoding is a static field shared by every caller, and the finally block resets it
			// to "" even when a check throws.
			BufferMatcher.encoding = BufferMatcher.getEncoding();

			// Processors are tried in a fixed order (S/MIME, PKCS7, F64, XMLDSig, then PDF), and
			// the first one whose check accepts the data is returned.
			DataValidator validator = new SMIMEFileProcessor();
			validator.reset();

			if (!validator.check(data))
			{
				validator = new PKCS7FileProcessor();
				validator.reset();

				if (!validator.check(data) && !(validator = new F64FileProcessor()).check(data)
						&& !(validator = new XMLDSigFileProcessor()).check(data))
				{
					// Data accepted as a PDF is handed to the signed-PDF processor when that
					// processor also accepts it.
					if ((validator = new PdfFileProcessor()).check(data))
					{
						DataValidator signatureValidator = new SignedPdfFileProcessor();

						if (signatureValidator.check(data))
						{
							validator = signatureValidator;
						}
					}
					else
					{
						// Data that no processor accepts gets an UnknownFileProcessor, so the
						// result is never null.
						validator = new UnknownFileProcessor(data);
					}
				}
			}

			return validator;
		}
		finally
		{
			BufferMatcher.encoding = "";
		}
	}

	public static void centerDialog(JDialog dialog)
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The top-left corner is offset by half the dialog's current size, so the dialog must be
		// sized before this call.
		dialog.setLocation(screenSize.width / 2 - dialog.getWidth() / 2, screenSize.height / 2 - dialog.getHeight() / 2);
	}

	/**
	 * Devuelve la URI de XML Encryption / XML Signature correspondiente al código, o cadena vacía.
	 */
	public static String getAlgorithmUri(int code)
	{
		// A code with no case returns the empty string.
		String uri = "";

		switch (code)
		{
			case 1:
				uri = "http://www.w3.org/2001/04/xmlenc#tripledes-cbc";
				break;
			case 2:
				uri = "http://www.w3.org/2001/04/xmlenc#aes128-cbc";
				break;
			case 3:
				uri = "http://www.w3.org/2001/04/xmlenc#aes256-cbc";
				break;
			case 4:
				uri = "http://www.w3.org/2001/04/xmlenc#rsa-1_5";
				break;
			case 5:
				uri = "http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p";
				break;
			case 6:
				uri = "http://www.w3.org/2001/04/xmlenc#dh";
				break;
			case 7:
				uri = "http://www.w3.org/2001/04/xmlenc#kw-tripledes";
				break;
			case 8:
				uri = "http://www.w3.org/2001/04/xmlenc#kw-aes128";
				break;
			case 9:
				uri = "http://www.w3.org/2001/04/xmlenc#kw-aes256";
				break;
			case 10:
				uri = "http://www.w3.org/2000/09/xmldsig#sha1";
				break;
			case 11:
				uri = "http://www.w3.org/2000/09/xmldsig#sha256";
				break;
			case 100:
				uri = "http://www.w3.org/TR/1999/REC-xpath-19991116";
				break;
			case 101:
				uri = "http://www.w3.org/2000/09/xmldsig#base64";
				break;
			case 102:
				uri = "http://www.w3.org/2001/04/xmlenc#EncryptedKey";
				break;
			case 103:
				uri = "http://www.w3.org/2000/09/xmldsig#";
				break;
			case 201:
				uri = "http://www.w3.org/2001/04/xmlenc#Element";
				break;
			case 202:
				uri = "http://www.w3.org/2001/04/xmlenc#Content";
				break;
			case 203:
				uri = "http://www.isi.edu/in-notes/iana/assignments/media-types/text/xml";
				break;
			default:
				break;
		}

		return uri;
	}

	/**
	 * Devuelve el espacio de nombres XAdES de la versión indicada, o null si no se reconoce.
	 */
	public static String getXadesNamespace(String version)
	{
		String namespace = null;

		if (version != null && !version.equals(""))
		{
			// The comparison ignores case, so "XADESV132" matches, and any other version gives
			// null.
			if (version.toLowerCase().equals("Xadesv122".toLowerCase()))
			{
				namespace = "http://uri.etsi.org/01903/v1.2.2#";
			}
			else if (version.toLowerCase().equals("Xadesv132".toLowerCase()))
			{
				namespace = "http://uri.etsi.org/01903/v1.3.2#";
			}
			else if (version.toLowerCase().equals("Xadesv141".toLowerCase()))
			{
				namespace = "http://uri.etsi.org/01903/v1.4.1#";
			}
		}

		return namespace;
	}
}
