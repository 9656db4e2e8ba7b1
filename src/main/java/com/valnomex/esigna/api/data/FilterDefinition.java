/*
 * Collects query pieces on one mutable instance: filter conditions, joins, raw static clauses,
 * update and insert values, ordering, grouping and a row limit. It then renders them as SQL text
 * for a dialect named by a lowercase string ("mysql", "mssql", "oracle" or "msaccess"). The add
 * and set methods only append to or overwrite fields, with no removal. The protected getters walk
 * those lists in insertion order to build the WHERE, SET, VALUES, ORDER BY and GROUP BY fragments.
 * Five WHERE renderers share the same per-filter logic and differ only in how conditions are
 * joined (AND or OR) and where parentheses go. String values pass through safeSqlParam, which
 * doubles single quotes before they are quoted into the text.
 */
package com.valnomex.esigna.api.data;

import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.api.util.LogToolbox;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * Calls accumulate, so adding the same filter twice renders it twice; a builder is filled first
 * and read afterwards.
 */
public class FilterDefinition {

	/**
	 * Modifier constants are written verbatim between the column text and the value, surrounded by
	 * single spaces, e.g. "a" + MOD_GREATER_THAN + 5 renders "a > 5".
	 */
	public static final String MOD_EQUAL = "=";
	public static final String MOD_GREATER_THAN = ">";
	public static final String MOD_GREATorEQUAL_THAN = ">=";
	public static final String MOD_SMALLER_THAN = "<";
	public static final String MOD_SMALorEQUAL_THAN = "<=";
	public static final String MOD_DISTINCT_THAN = "<>";
	public static final String MOD_LIKE = "LIKE";
	public static final String MOD_IS_IN_GROUP = "IN";
	public static final String MOD_BETWEEN = "BETWEEN";
	public static final String MOD_IS_NOT_NULL = "is not null";
	public static final String MOD_IS_NULL = "is null";
	public static final String MOD_SENTENCE = "";

	/**
	 * Single ORDER BY text set by setFilterOrderBy; getOrderByClause uses it only when no entries
	 * were added through addFilterOrderBy.
	 */
	private String ORDERBY_CLAUSE = "";
	public static final String IN_CLAUSE = "IN";

	public static final String JOIN_LEFT = "left join";
	public static final String JOIN_INNER = "inner join";
	public static final String JOIN_RIGHT = "right join";

	/**
	 * Whole GROUP BY text, replaced (not extended) by each call to setGroupByClause or
	 * setGroupByValue.
	 */
	public String GROUPBY_CLAUSE = "";
	/**
	 * Raw condition strings from setStaticClause, appended after all filters in every WHERE
	 * renderer.
	 */
	private Vector partStaticWhere = new Vector();
	/**
	 * FilterParameter entries in insertion order; the pairing renderer
	 * (getWhereClause_ParenthesisSurroundedMeta) depends on each entry's index.
	 */
	private Vector filters = new Vector();
	/**
	 * Each element is a one-entry HashMap, so field order follows the add calls and a repeated
	 * field name is kept twice rather than merged.
	 */
	private ArrayList updatefields = new ArrayList();
	private ArrayList insertfields = new ArrayList();
	/**
	 * Selects which renderer getWhereClause uses; set to true by
	 * utilizarGetWhereClauseConParentesis and never reset.
	 */
	private boolean parenthesis_surround;
	/**
	 * Created lazily on the first addJoinFilter call; null means no joins.
	 */
	private ArrayList joins;
	/**
	 * Created lazily on the first addFilterOrderBy call; while null, getOrderByClause falls back
	 * to ORDERBY_CLAUSE.
	 */
	private ArrayList orderBy;

	public static final String ORDER_ASC = "ASC";
	public static final String ORDER_DESC = "DESC";

	/**
	 * Null means no limit; only insertMaxRowsClause reads it to emit a LIMIT, and only for mysql.
	 */
	private Integer MAX_ROWS = null;

	/**
	 * Used by safeSqlParam to record conversion failures.
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance(FilterDefinition.class.getName());

	public FilterDefinition() {
		this.ORDERBY_CLAUSE = "";
		this.GROUPBY_CLAUSE = "";
		this.parenthesis_surround = false;
	}

	/**
	 * Switches getWhereClause to the form that wraps each condition and the whole filter list in
	 * parentheses; there is no call to switch back.
	 */
	public void utilizarGetWhereClauseConParentesis() {
		this.parenthesis_surround = true;
	}

	/**
	 * Stores one condition. Non-String values (numbers, lists, DateFormat, null) are kept as
	 * given. String values get single quotes doubled, except for MOD_IS_IN_GROUP and MOD_SENTENCE,
	 * which are stored unchanged. Example: addFilter("name", MOD_EQUAL, "O'Neil") stores
	 * "O''Neil". modifier must be non-null whenever value is a String, because it is compared with
	 * equals.
	 */
	public void addFilter(Object parameter, String modifier, Object value) {

		FilterParameter flt = new FilterParameter();
		flt.parameter = parameter;
		flt.modifier = modifier;

		if (!(value instanceof String)) {
			flt.value = value;
		} else if (modifier.equals(MOD_LIKE)) {
			// LIKE patterns get the same quote doubling as safeSqlParam, applied directly;
			// wildcard characters are left untouched.
			flt.value = ((String) value).replace("'", "''");
		} else {
			// IN and sentence strings are stored as written, so a prebuilt list such as "(1,2)"
			// reaches the renderer intact.
			if ((value instanceof String) && !modifier.equals(MOD_IS_IN_GROUP) && !modifier.equals(MOD_SENTENCE)) {
				String s = (String) value;
				flt.value = this.safeSqlParam(s);
			} else {
				flt.value = value;
			}
		}

		this.filters.add(flt);
		flt = null;
	}
	
	/**
	 * Joins render in the order they were added; onClause is inserted as raw text after " on ".
	 */
	public void addJoinFilter(String joinType, String joinTable, String onClause) {
		if (this.joins == null) {
			this.joins = new ArrayList();
		}
		
		FilterJoin jf = new FilterJoin();
		jf.joinType = joinType;
		jf.joinTable = joinTable;
		jf.onClause = onClause;
		this.joins.add(jf);
		jf = null;
	}

	/**
	 * Returns a single space when there are no joins, so a caller can concatenate the result
	 * between table name and WHERE without checking. Example: one left join to t on a.id=t.id
	 * gives " left join t on a.id=t.id ".
	 */
	protected String getJoinsClause() {
		String rtn = " "; // por defecto un espacio

		if (this.joins != null && !this.joins.isEmpty()) {
			StringBuffer sbuf = new StringBuffer(rtn);
			FilterJoin fj;

			for (int i = 0; i < this.joins.size(); ++i) {
				fj = (FilterJoin) this.joins.get(i);
				sbuf.append(fj.joinType);
				sbuf.append(' ');
				sbuf.append(fj.joinTable);
				sbuf.append(" on ");
				sbuf.append(fj.onClause);
				sbuf.append(' ');
			}

			rtn = sbuf.toString();
		}

		return rtn;
	}

	/**
	 * The key may start with "date_" or "datetime_" so that getUpdateClause formats a Date value
	 * and strips that prefix from the column name.
	 */
	public void addUpdateFilter(String parameter, Object value) {

		HashMap update = null;
		try {
			update = new HashMap();
			update.put(parameter, value);
			this.updatefields.add(update);
			update = null;
		} catch (Throwable e) {
			update = null;
			throw e;
		}
	}

	/**
	 * Same key rules as addUpdateFilter; getInsertClause emits only the values, in add order, so
	 * callers must list the columns in the same order.
	 */
	public void addInsertFilter(String parameter, Object value) {

		HashMap insert = null;
		try {
			insert = new HashMap();
			insert.put(parameter, value);
			this.insertfields.add(insert);
			insert = null;
		} catch (Throwable e) {
			insert = null;
			throw e;
		}
	}

	/**
	 * Copies the array into an ArrayList under MOD_IS_IN_GROUP. The renderers read element 0 to
	 * choose quoting, so the array must have at least one element. Elements are escaped at render
	 * time, not here.
	 */
	public void addFilterGroup(String parameter, Object[] value) {

		ArrayList p = new ArrayList(Arrays.asList(value));
		FilterParameter flt = new FilterParameter();
		flt.parameter = parameter;
		flt.modifier = MOD_IS_IN_GROUP;
		flt.value = p;
		this.filters.add(flt);
		flt = null;
	}

	/**
	 * Overwrites any earlier call; parametro and valor are concatenated raw, e.g. ("fecha",
	 * ORDER_DESC) gives "ORDER BY fecha DESC".
	 */
	public void setFilterOrderBy(String parametro, String valor) {
		this.ORDERBY_CLAUSE = "ORDER BY " + parametro + " " + valor;
	}

	/**
	 * Entries render in add order and take precedence over any setFilterOrderBy text.
	 */
	public void addFilterOrderBy(String field, String order) {
		if (this.orderBy == null) {
			this.orderBy = new ArrayList();
		}

		OrderByParameter param = new OrderByParameter();
		param.field = field;
		param.orderValue = order;
		this.orderBy.add(param);
	}

	/**
	 * Joins the names with commas and no spaces: {"a","b"} gives "group by a,b". A null or empty
	 * array leaves the current clause unchanged.
	 */
	public void setGroupByClause(String[] values) {
		if (values != null && values.length > 0) {
			this.GROUPBY_CLAUSE = "group by ";
			for (int i = 0; i < values.length; ++i) {
				this.GROUPBY_CLAUSE = this.GROUPBY_CLAUSE + values[i];
				if (i != values.length - 1) {
					this.GROUPBY_CLAUSE = this.GROUPBY_CLAUSE + ",";
				}
			}
		}
	}

	/**
	 * A null or empty value leaves any earlier GROUP BY in place; otherwise it replaces it.
	 */
	public void setGroupByValue(String value) {
		if (value != null && !value.equals("")) {
			this.GROUPBY_CLAUSE = "group by " + value;
		}
	}

	/**
	 * Stored as given; null clears the limit.
	 */
	public void setMaxRows(Integer value) {
		MAX_ROWS = value;
	}

	/**
	 * The clause is added raw; renderers place it after the filters, joined with AND (with OR in
	 * getWhereClause_WithoutParenthesisMeta).
	 */
	public void setStaticClause(String clause) {
		this.partStaticWhere.add(clause);
	}

	/**
	 * Stores the two bounds as a Vector, which the renderers emit as "'fec1' and 'fec2'", or as
	 * DateValue('fec1') and DateValue('fec2') for msaccess. Example: ("f", "01/01/2020",
	 * "31/01/2020") renders f BETWEEN '01/01/2020' and '31/01/2020'.
	 */
	public void addFilterBetween(Object parameter, String fec1, String fec2) {
		Vector p = new Vector();
		p.add(fec1);
		p.add(fec2);
		FilterParameter flt = new FilterParameter();
		flt.parameter = parameter;
		flt.modifier = MOD_BETWEEN;
		flt.value = p;
		this.filters.add(flt);
		flt = null;
	}

	/**
	 * Count of conditions added through addFilter, addFilterGroup, addFilterBetween and
	 * addFilterString.
	 */
	protected int getFilterLength() {
		return this.filters.size();
	}

	protected int getUpdateLength() {
		return this.updatefields.size();
	}

	protected int getInsertLength() {
		return this.insertfields.size();
	}

	protected int getStaticClauseLength() {
		return this.partStaticWhere.size();
	}

	/**
	 * parameter is either column or condition text, appended via toString, or a DateFormat that
	 * the renderers wrap in a dialect date function; value decides quoting by its runtime type.
	 */
	private class FilterParameter {
		public Object parameter;
		public Object value;
		public String modifier;
	}

	/**
	 * Pairs a column expression (data) with a pattern name (format) that the renderers map to each
	 * dialect's date function.
	 */
	private class DateFormat {
		public String data;
		public String format;
	}

	private class FilterJoin {
		public String joinType, joinTable, onClause;
	}

	/**
	 * Public factory for the private DateFormat type; callers pass the result as the parameter or
	 * value of addFilter.
	 */
	public DateFormat getDateFormat(String data, String format) {
		DateFormat df = new DateFormat();
		df.data = data;
		df.format = format;
		return df;
	}

	/**
	 * Chooses the renderer from parenthesis_surround; mDatabase must be non-null, because each
	 * renderer compares it with equals.
	 */
	protected String getWhereClause(String mDatabase) {
		String res = "";

		if (this.parenthesis_surround) {
			res = this.getWhereClause_ParenthesisSurrounded(mDatabase);
		} else {
			res = this.getWhereClause_WithoutParenthesis(mDatabase);
		}

		return res;
	}

	/**
	 * Wraps each condition in its own parentheses, joins them with AND, then wraps the whole list
	 * in one more pair. Example: filters a = 1 and b = 'x' give " ((a = 1) AND (b = 'x'))". Static
	 * clauses follow outside those parentheses.
	 */
	private String getWhereClause_ParenthesisSurrounded(String mDatabase) {

		StringBuilder filt = new StringBuilder();
		FilterParameter p = null;
		ArrayList al = null;
		Vector v = null;
		if (this.filters.size() > 0) {
			filt.append(" (");
		}

		String format;
		for (int i = 0; i < this.filters.size(); ++i) {
			if (i > 0) {
				filt.append(" AND ");
			}

			p = (FilterParameter) this.filters.get(i);
			// A DateFormat parameter is rendered as a dialect date function instead of a bare
			// column; it opens no parenthesis, so the closing one is skipped further down for this
			// case.
			if (p.parameter instanceof DateFormat) {
				DateFormat df = (DateFormat) p.parameter;

				// Each pattern name is compared exactly, case included, and the last matching if
				// wins; the chosen mask is passed as the second argument to DATE_FORMAT.
				if (mDatabase.equals("mysql")) {
					format = null;
					if (df.format.equals("dd/mm/yyyy")) {
						format = "'%d/%m/%Y'";
					}

					if (df.format.equals("YYYYmmdd")) {
						format = "'%Y%m%d'";
					}

					if (df.format.equals("YYYY/mm/dd")) {
						format = "'%Y/%m/%d'";
					}

					if (df.format.equals("dd/mm/yy")) {
						format = "'%d/%m/%y'";
					}

					if (df.format.equals("YYmmdd")) {
						format = "'%y%m%d'";
					}

					filt.append("DATE_FORMAT(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
				} else if (mDatabase.equals("mssql")) {
					format = null;
					if (df.format.equals("dd/mm/yyyy")) {
						format = "103";
					}

					if (df.format.equals("YYYYmmdd")) {
						format = "112";
					}

					if (df.format.equals("YYYY/mm/dd")) {
						format = "111";
					}

					if (df.format.equals("dd/mm/yy")) {
						format = "3";
					}

					if (df.format.equals("YYmmdd")) {
						format = "12";
					}

					filt.append("CONVERT(CHAR(10),").append(safeSqlParam(df.data)).append(',').append(format).append(')');
				} else if (mDatabase.equals("oracle")) {
					format = null;
					if (df.format.equals("dd/mm/yyyy")) {
						format = "'dd/mm/yy'";
						filt.append("to_date(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
					}

					if (df.format.equals("dd/mm/yyyy hh:mm:ss")) {
						format = "'dd/mm/yy hh24:mi:ss'";
						filt.append("to_date(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
					}

					if (df.format.equals("YYYY/mm/dd")) {
						format = "'YYYY/MM/DD'";
						filt.append("to_char(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
					}
				} else if (mDatabase.equals("msaccess")) {
					format = null;
					if (df.format.equals("dd/mm/yyyy")) {
						format = "dd/mm/yyyy";
					}

					if (df.format.equals("dd/mm/yyyy hh:mm:ss")) {
						format = "dd/mm/yyyy hh:nn:ss";
					}

					filt.append("Format(").append(safeSqlParam(df.data)).append(",'").append(format).append("')");
				}
			} else {
				// Plain parameters open a parenthesis that is closed after the value is written.
				filt.append('(').append(p.parameter);
			}

			filt.append(' ').append(p.modifier).append(' ');
			// Numbers are written unquoted via toString, e.g. an Integer 5 becomes 5 and a
			// BigDecimal 1.50 becomes 1.50.
			if (p.value instanceof Number) {
				filt.append(this.safeSqlParam(p.value));
			} else {
				String com1;
				StringBuilder instr;
				int j;
				// IN list: the first element's type sets quoting for every element. [1,2] renders
				// (1,2) and ["a","b"] renders ('a','b'). Each item is prefixed with a comma, and
				// substring(1) drops the first one.
				if (p.value instanceof ArrayList) {
					al = (ArrayList) p.value;
					com1 = "'";
					instr = new StringBuilder();
					if (al.get(0) instanceof Number) {
						com1 = "";
					}

					for (j = 0; j < al.size(); ++j) {
						instr.append(',').append(com1).append(this.safeSqlParam(al.get(j))).append(com1);
					}

					filt.append('(').append(instr.substring(1)).append(')');
				} else {
					int k;
					String DateValue;
					String ending;
					// Vector values come from addFilterBetween and are joined with " and " to form
					// the BETWEEN pair; elements are cast to String.
					if (p.value instanceof Vector) {
						if (mDatabase.equals("msaccess")) {
							v = (Vector) p.value;
							instr = new StringBuilder();
							DateValue = "DateValue('";
							ending = "')";

							for (k = 0; k < v.size(); ++k) {
								instr.append(DateValue);
								instr.append(this.safeSqlParam((String) v.get(k)));
								instr.append(ending);
								if (k != v.size() - 1) {
									instr.append(" and ");
								}
							}

							filt.append(instr);
						} else {
							v = (Vector) p.value;
							com1 = "'";
							instr = new StringBuilder();

							for (k = 0; k < v.size(); ++k) {
								instr.append(com1).append(this.safeSqlParam((String) v.get(k))).append(com1);
								if (k != v.size() - 1) {
									instr.append(" and ");
								}
							}

							filt.append(instr);
						}
					} else if (p.value instanceof DateFormat) {
						if (mDatabase.equals("msaccess")) {
							com1 = "'";
							filt.append("DateValue(").append(com1).append(((DateFormat) p.value).data).append(com1).append(')');
						}
					} else if (p.value != null) {
						filt.append("'").append(p.value).append("'");
					}
				}
			}
			if (!(p.parameter instanceof DateFormat)) {
				filt.append(')');
			}
		}

		String valor = "";
		// The outer parenthesis is closed only when the opening one was written, i.e. when there
		// is at least one filter.
		if (this.filters.size() > 0) {
			filt.append(')');
		}

		// AND is inserted only when text already precedes, so with no filters the first static
		// clause starts the result.
		for (int i = 0; i < this.partStaticWhere.size(); ++i) {
			valor = (String) this.partStaticWhere.get(i);
			if (filt.length() > 0) {
				filt.append(" AND ");
			}

			filt.append(valor);
		}

		return filt.toString();
	}
	
	/**
	 * Pairs filters by index: each even index opens a group, the following odd index joins it with
	 * AND, and groups are separated by OR. Example with four filters: "((a = '1' AND b = '2') OR
	 * (c = '3' AND d = '4'))". With three, the last stands alone: "((a ... AND b ...) OR (c
	 * ...))". Static clauses are then appended with AND.
	 */
	public String getWhereClause_ParenthesisSurroundedMeta(String mDatabase) {

		StringBuilder filt = new StringBuilder();
		FilterParameter p = null;
		ArrayList al = null;
		Vector v = null;
		if (this.filters.size() > 0) {
			filt.append('(');
		}

		String format;
		for (int i = 0; i < this.filters.size(); ++i) {
			// AND is written only before odd indexes, joining a filter to the even one that opened
			// its group.
			if (i > 0 && i%2 != 0) {
				filt.append(" AND ");
			}

			p = (FilterParameter) this.filters.get(i);
			if (p.parameter instanceof DateFormat) {
				DateFormat df = (DateFormat) p.parameter;

				if (mDatabase.equals("mysql")) {
					format = null;
					if (df.format.equals("dd/mm/yyyy")) {
						format = "'%d/%m/%Y'";
					}

					if (df.format.equals("YYYYmmdd")) {
						format = "'%Y%m%d'";
					}

					if (df.format.equals("YYYY/mm/dd")) {
						format = "'%Y/%m/%d'";
					}

					if (df.format.equals("dd/mm/yy")) {
						format = "'%d/%m/%y'";
					}

					if (df.format.equals("YYmmdd")) {
						format = "'%y%m%d'";
					}

					filt.append("DATE_FORMAT(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
				} else if (mDatabase.equals("mssql")) {
					format = null;
					if (df.format.equals("dd/mm/yyyy")) {
						format = "103";
					}

					if (df.format.equals("YYYYmmdd")) {
						format = "112";
					}

					if (df.format.equals("YYYY/mm/dd")) {
						format = "111";
					}

					if (df.format.equals("dd/mm/yy")) {
						format = "3";
					}

					if (df.format.equals("YYmmdd")) {
						format = "12";
					}

					filt.append("CONVERT(CHAR(10),").append(safeSqlParam(df.data)).append(',').append(format).append(')');
				} else if (mDatabase.equals("oracle")) {
					format = null;
					if (df.format.equals("dd/mm/yyyy")) {
						format = "'dd/mm/yy'";
						filt.append("to_date(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
					}

					if (df.format.equals("dd/mm/yyyy hh:mm:ss")) {
						format = "'dd/mm/yy hh24:mi:ss'";
						filt.append("to_date(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
					}

					if (df.format.equals("YYYY/mm/dd")) {
						format = "'YYYY/MM/DD'";
						filt.append("to_char(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
					}
				} else if (mDatabase.equals("msaccess")) {
					format = null;
					if (df.format.equals("dd/mm/yyyy")) {
						format = "dd/mm/yyyy";
					}

					if (df.format.equals("dd/mm/yyyy hh:mm:ss")) {
						format = "dd/mm/yyyy hh:nn:ss";
					}

					filt.append("Format(").append(safeSqlParam(df.data)).append(",'").append(format).append("')");
				}
			} else {
				
				// Only even-index plain parameters open a group parenthesis; the odd partner
				// continues inside it.
				if(i%2 == 0) { 	// para las columnas de la filas pares se incluye un parentesis
					filt.append('(').append(p.parameter);
				}else {
					filt.append(p.parameter);
				}
				
			}

			filt.append(' ').append(p.modifier).append(' ');
			if (p.value instanceof Number) {
				filt.append(this.safeSqlParam(p.value));
			} else {
				String com1;
				StringBuilder instr;
				int j;
				if (p.value instanceof ArrayList) {
					al = (ArrayList) p.value;
					com1 = "'";
					instr = new StringBuilder();
					if (al.get(0) instanceof Number) {
						com1 = "";
					}

					for (j = 0; j < al.size(); ++j) {
						instr.append(',').append(com1).append(this.safeSqlParam(al.get(j))).append(com1);
					}

					filt.append('(').append(instr.substring(1)).append(')');
				} else {
					int k;
					String DateValue;
					String ending;
					if (p.value instanceof Vector) {
						if (mDatabase.equals("msaccess")) {
							v = (Vector) p.value;
							instr = new StringBuilder();
							DateValue = "DateValue('";
							ending = "')";

							for (k = 0; k < v.size(); ++k) {
								instr.append(DateValue);
								instr.append(this.safeSqlParam((String) v.get(k)));
								instr.append(ending);
								if (k != v.size() - 1) {
									instr.append(" and ");
								}
							}

							filt.append(instr);
						} else {
							v = (Vector) p.value;
							com1 = "'";
							instr = new StringBuilder();

							for (k = 0; k < v.size(); ++k) {
								instr.append(com1).append(this.safeSqlParam((String) v.get(k))).append(com1);
								if (k != v.size() - 1) {
									instr.append(" and ");
								}
							}

							filt.append(instr);
						}
					} else if (p.value instanceof DateFormat) {
						if (mDatabase.equals("msaccess")) {
							com1 = "'";
							filt.append("DateValue(").append(com1).append(((DateFormat) p.value).data).append(com1).append(')');
						}
					} else if (p.value != null) {
						filt.append("'").append(p.value).append("'");
					}
				}
			}
				// The last filter closes its group whether it is the even opener or the odd
				// partner.
				if(i == this.filters.size()-1) {
					filt.append(')');
				}
				// An odd index that is not last closes its pair and starts the next group with OR.
				if(i > 0 && i%2 != 0 && i < this.filters.size()-1 ) {
					filt.append(") OR ");
				}
		}

		if (this.filters.size() > 0) {
			filt.append(')');
		}
		
		String valor = "";
		for (int i = 0; i < this.partStaticWhere.size(); ++i) {
			valor = (String) this.partStaticWhere.get(i);
			if (filt.length() > 0) {
				filt.append(" AND ");
			}

			filt.append(valor);
		}

		return filt.toString();
	}

	/**
	 * Joins conditions with AND and no added parentheses; this is the default renderer. Unlike the
	 * parenthesised form, IN and sentence String values are written raw, so addFilter("id",
	 * MOD_IS_IN_GROUP, "(1,2)") renders "id IN (1,2)". For oracle, "YYmmdd" and "YYYYmmdd"
	 * patterns are also rendered here, through to_char.
	 */
	private String getWhereClause_WithoutParenthesis(String mDatabase) {

		StringBuilder filt = new StringBuilder();
		FilterParameter p = null;
		ArrayList al = null;
		Vector v = null;

		String format;
		for (int i = 0; i < this.filters.size(); ++i) {
			if (i > 0) {
				filt.append(" AND ");
			}

			p = (FilterParameter) this.filters.get(i);
			if (p.parameter instanceof DateFormat) {
				DateFormat df = (DateFormat) p.parameter;

				if (mDatabase.equals("mysql")) {
					format = null;
					if (df.format.equals("dd/mm/yyyy")) {
						format = "'%d/%m/%Y'";
					}

					if (df.format.equals("YYYYmmdd")) {
						format = "'%Y%m%d'";
					}

					if (df.format.equals("YYYY/mm/dd")) {
						format = "'%Y/%m/%d'";
					}

					if (df.format.equals("dd/mm/yy")) {
						format = "'%d/%m/%y'";
					}

					if (df.format.equals("YYmmdd")) {
						format = "'%y%m%d'";
					}

					filt.append("DATE_FORMAT(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
				} else if (mDatabase.equals("mssql")) {
					format = null;
					if (df.format.equals("dd/mm/yyyy")) {
						format = "103";
					}

					if (df.format.equals("YYYYmmdd")) {
						format = "112";
					}

					if (df.format.equals("YYYY/mm/dd")) {
						format = "111";
					}

					if (df.format.equals("dd/mm/yy")) {
						format = "3";
					}

					if (df.format.equals("YYmmdd")) {
						format = "12";
					}

					filt.append("CONVERT(CHAR(10),").append(safeSqlParam(df.data)).append(',').append(format).append(')');
				} else if (mDatabase.equals("oracle")) {
					format = null;
					if (df.format.equals("dd/mm/yyyy")) {
						format = "'dd/mm/yy'";
						filt.append("to_date(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
					}

					if (df.format.equals("dd/mm/yyyy hh:mm:ss")) {
						format = "'dd/mm/yy hh24:mi:ss'";
						filt.append("to_date(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
					}

					if (df.format.equals("YYYY/mm/dd")) {
						format = "'YYYY/MM/DD'";
						filt.append("to_char(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
					}
					
					// These two oracle patterns exist only in the renderers without parentheses;
					// the parenthesised ones skip them.
					if (df.format.equals("YYmmdd")) {
						format = "'YYmmdd'";
						filt.append("to_char(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
					}
					
					if (df.format.equals("YYYYmmdd")) {
						format = "'YYYYmmdd'";
						filt.append("to_char(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
					}
				} else if (mDatabase.equals("msaccess")) {
					format = null;
					if (df.format.equals("dd/mm/yyyy")) {
						format = "dd/mm/yyyy";
					}

					if (df.format.equals("dd/mm/yyyy hh:mm:ss")) {
						format = "dd/mm/yyyy hh:nn:ss";
					}

					filt.append("Format(").append(safeSqlParam(df.data)).append(",'").append(format).append("')");
				}
			} else {
				filt.append(p.parameter);
			}

			filt.append(' ').append(p.modifier).append(' ');
			if (p.value instanceof Number) {
				filt.append(this.safeSqlParam(p.value));
			} else {
				String com1;
				StringBuilder instr;
				int j;
				if (p.value instanceof ArrayList) {
					al = (ArrayList) p.value;
					com1 = "'";
					instr = new StringBuilder();
					if (al.get(0) instanceof Number) {
						com1 = "";
					}

					for (j = 0; j < al.size(); ++j) {
						instr.append(',').append(com1).append(this.safeSqlParam(al.get(j))).append(com1);
					}

					filt.append('(').append(instr.substring(1)).append(')');
				} else {
					int k;
					String DateValue;
					String ending;
					if (p.value instanceof Vector) {
						if (mDatabase.equals("msaccess")) {
							v = (Vector) p.value;
							instr = new StringBuilder();
							DateValue = "DateValue('";
							ending = "')";

							for (k = 0; k < v.size(); ++k) {
								instr.append(DateValue);
								instr.append(this.safeSqlParam((String) v.get(k)));
								instr.append(ending);
								if (k != v.size() - 1) {
									instr.append(" and ");
								}
							}

							filt.append(instr);
						} else {
							v = (Vector) p.value;
							com1 = "'";
							instr = new StringBuilder();

							for (k = 0; k < v.size(); ++k) {
								instr.append(com1).append(this.safeSqlParam((String) v.get(k))).append(com1);
								if (k != v.size() - 1) {
									instr.append(" and ");
								}
							}

							filt.append(instr);
						}
					} else if (p.value instanceof DateFormat) {
						if (mDatabase.equals("msaccess")) {
							com1 = "'";
							filt.append("DateValue(").append(com1).append(((DateFormat) p.value).data).append(com1).append(')');
						}
					} else if (p.value != null) {
						// IN and sentence values were stored unescaped by addFilter and are
						// emitted as written; all other strings are quoted.
						if (p.modifier.equalsIgnoreCase(MOD_IS_IN_GROUP) || p.modifier.equalsIgnoreCase(MOD_SENTENCE)) {
							filt.append(p.value);
						} else {
							filt.append("'").append(p.value).append("'");
						}
					}
				}
			}
		}

		// Static clauses follow the filters with AND and are not grouped with them.
		String valor = "";
		for (int i = 0; i < this.partStaticWhere.size(); ++i) {
			valor = (String) this.partStaticWhere.get(i);
			if (filt.length() > 0) {
				filt.append(" AND ");
			}

			filt.append(valor);
		}

		return filt.toString();
	}
	
	/**
	 * Joins filters with OR. When static clauses also exist, the OR chain is wrapped in
	 * parentheses before they are ANDed on, so they apply to every alternative. Example: filters a
	 * = 'x' and b = 'y' plus static s give "(a = 'x' OR b = 'y') AND s". Without static clauses no
	 * parentheses are added.
	 */
	public String getWhereClause_WithoutParenthesisMetadata(String mDatabase) {

		StringBuilder filt = new StringBuilder();
		FilterParameter p = null;
		ArrayList al = null;
		Vector v = null;

		String format;
		for (int i = 0; i < this.filters.size(); ++i) {
			if (i > 0) {
				filt.append(" OR ");
			}

			p = (FilterParameter) this.filters.get(i);
			if (p.parameter instanceof DateFormat) {
				DateFormat df = (DateFormat) p.parameter;

				if (mDatabase.equals("mysql")) {
					format = null;
					if (df.format.equals("dd/mm/yyyy")) {
						format = "'%d/%m/%Y'";
					}

					if (df.format.equals("YYYYmmdd")) {
						format = "'%Y%m%d'";
					}

					if (df.format.equals("YYYY/mm/dd")) {
						format = "'%Y/%m/%d'";
					}

					if (df.format.equals("dd/mm/yy")) {
						format = "'%d/%m/%y'";
					}

					if (df.format.equals("YYmmdd")) {
						format = "'%y%m%d'";
					}

					filt.append("DATE_FORMAT(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
				} else if (mDatabase.equals("mssql")) {
					format = null;
					if (df.format.equals("dd/mm/yyyy")) {
						format = "103";
					}

					if (df.format.equals("YYYYmmdd")) {
						format = "112";
					}

					if (df.format.equals("YYYY/mm/dd")) {
						format = "111";
					}

					if (df.format.equals("dd/mm/yy")) {
						format = "3";
					}

					if (df.format.equals("YYmmdd")) {
						format = "12";
					}

					filt.append("CONVERT(CHAR(10),").append(safeSqlParam(df.data)).append(',').append(format).append(')');
				} else if (mDatabase.equals("oracle")) {
					format = null;
					if (df.format.equals("dd/mm/yyyy")) {
						format = "'dd/mm/yy'";
						filt.append("to_date(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
					}

					if (df.format.equals("dd/mm/yyyy hh:mm:ss")) {
						format = "'dd/mm/yy hh24:mi:ss'";
						filt.append("to_date(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
					}

					if (df.format.equals("YYYY/mm/dd")) {
						format = "'YYYY/MM/DD'";
						filt.append("to_char(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
					}
					
					if (df.format.equals("YYmmdd")) {
						format = "'YYmmdd'";
						filt.append("to_char(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
					}
					
					if (df.format.equals("YYYYmmdd")) {
						format = "'YYYYmmdd'";
						filt.append("to_char(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
					}
				} else if (mDatabase.equals("msaccess")) {
					format = null;
					if (df.format.equals("dd/mm/yyyy")) {
						format = "dd/mm/yyyy";
					}

					if (df.format.equals("dd/mm/yyyy hh:mm:ss")) {
						format = "dd/mm/yyyy hh:nn:ss";
					}

					filt.append("Format(").append(safeSqlParam(df.data)).append(",'").append(format).append("')");
				}
			} else {
				filt.append(p.parameter);
			}

			filt.append(' ').append(p.modifier).append(' ');
			if (p.value instanceof Number) {
				filt.append(this.safeSqlParam(p.value));
			} else {
				String com1;
				StringBuilder instr;
				int j;
				if (p.value instanceof ArrayList) {
					al = (ArrayList) p.value;
					com1 = "'";
					instr = new StringBuilder();
					if (al.get(0) instanceof Number) {
						com1 = "";
					}

					for (j = 0; j < al.size(); ++j) {
						instr.append(',').append(com1).append(this.safeSqlParam(al.get(j))).append(com1);
					}

					filt.append('(').append(instr.substring(1)).append(')');
				} else {
					int k;
					String DateValue;
					String ending;
					if (p.value instanceof Vector) {
						if (mDatabase.equals("msaccess")) {
							v = (Vector) p.value;
							instr = new StringBuilder();
							DateValue = "DateValue('";
							ending = "')";

							for (k = 0; k < v.size(); ++k) {
								instr.append(DateValue);
								instr.append(this.safeSqlParam((String) v.get(k)));
								instr.append(ending);
								if (k != v.size() - 1) {
									instr.append(" and ");
								}
							}

							filt.append(instr);
						} else {
							v = (Vector) p.value;
							com1 = "'";
							instr = new StringBuilder();

							for (k = 0; k < v.size(); ++k) {
								instr.append(com1).append(this.safeSqlParam((String) v.get(k))).append(com1);
								if (k != v.size() - 1) {
									instr.append(" and ");
								}
							}

							filt.append(instr);
						}
					} else if (p.value instanceof DateFormat) {
						if (mDatabase.equals("msaccess")) {
							com1 = "'";
							filt.append("DateValue(").append(com1).append(((DateFormat) p.value).data).append(com1).append(')');
						}
					} else if (p.value != null) {
						if (p.modifier.equalsIgnoreCase(MOD_IS_IN_GROUP) || p.modifier.equalsIgnoreCase(MOD_SENTENCE)) {
							filt.append(p.value);
						} else {
							filt.append("'").append(p.value).append("'");
						}
					}
				}
			}
		}

		String valor = "";
		// The wrapping is needed because AND binds tighter than OR; without it the static clause
		// would attach only to the last alternative.
		if (this.filters.size() > 0 && this.partStaticWhere.size() > 0) {
			filt.insert(0, '(').append(')');
		}
		for (int i = 0; i < this.partStaticWhere.size(); ++i) {
			valor = (String) this.partStaticWhere.get(i);
			if (filt.length() > 0) {
				filt.append(" AND ");
			}

			filt.append(valor);
		}

		return filt.toString();
	}
	
	/**
	 * Joins every filter with OR and appends static clauses with OR too, with no grouping, so the
	 * result matches if any single condition holds. Example: filter a = 'x' plus static s give "a
	 * = 'x' OR s".
	 */
	protected String getWhereClause_WithoutParenthesisMeta(String mDatabase) {

		StringBuilder filt = new StringBuilder();
		FilterParameter p = null;
		ArrayList al = null;
		Vector v = null;

		String format;
		for (int i = 0; i < this.filters.size(); ++i) {
			if (i > 0) {
				filt.append(" OR ");
			}

			p = (FilterParameter) this.filters.get(i);
			if (p.parameter instanceof DateFormat) {
				DateFormat df = (DateFormat) p.parameter;

				if (mDatabase.equals("mysql")) {
					format = null;
					if (df.format.equals("dd/mm/yyyy")) {
						format = "'%d/%m/%Y'";
					}

					if (df.format.equals("YYYYmmdd")) {
						format = "'%Y%m%d'";
					}

					if (df.format.equals("YYYY/mm/dd")) {
						format = "'%Y/%m/%d'";
					}

					if (df.format.equals("dd/mm/yy")) {
						format = "'%d/%m/%y'";
					}

					if (df.format.equals("YYmmdd")) {
						format = "'%y%m%d'";
					}

					filt.append("DATE_FORMAT(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
				} else if (mDatabase.equals("mssql")) {
					format = null;
					if (df.format.equals("dd/mm/yyyy")) {
						format = "103";
					}

					if (df.format.equals("YYYYmmdd")) {
						format = "112";
					}

					if (df.format.equals("YYYY/mm/dd")) {
						format = "111";
					}

					if (df.format.equals("dd/mm/yy")) {
						format = "3";
					}

					if (df.format.equals("YYmmdd")) {
						format = "12";
					}

					filt.append("CONVERT(CHAR(10),").append(safeSqlParam(df.data)).append(',').append(format).append(')');
				} else if (mDatabase.equals("oracle")) {
					format = null;
					if (df.format.equals("dd/mm/yyyy")) {
						format = "'dd/mm/yy'";
						filt.append("to_date(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
					}

					if (df.format.equals("dd/mm/yyyy hh:mm:ss")) {
						format = "'dd/mm/yy hh24:mi:ss'";
						filt.append("to_date(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
					}

					if (df.format.equals("YYYY/mm/dd")) {
						format = "'YYYY/MM/DD'";
						filt.append("to_char(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
					}
					
					if (df.format.equals("YYmmdd")) {
						format = "'YYmmdd'";
						filt.append("to_char(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
					}
					
					if (df.format.equals("YYYYmmdd")) {
						format = "'YYYYmmdd'";
						filt.append("to_char(").append(safeSqlParam(df.data)).append(',').append(format).append(')');
					}
				} else if (mDatabase.equals("msaccess")) {
					format = null;
					if (df.format.equals("dd/mm/yyyy")) {
						format = "dd/mm/yyyy";
					}

					if (df.format.equals("dd/mm/yyyy hh:mm:ss")) {
						format = "dd/mm/yyyy hh:nn:ss";
					}

					filt.append("Format(").append(safeSqlParam(df.data)).append(",'").append(format).append("')");
				}
			} else {
				filt.append(p.parameter);
			}

			filt.append(' ').append(p.modifier).append(' ');
			if (p.value instanceof Number) {
				filt.append(this.safeSqlParam(p.value));
			} else {
				String com1;
				StringBuilder instr;
				int j;
				if (p.value instanceof ArrayList) {
					al = (ArrayList) p.value;
					com1 = "'";
					instr = new StringBuilder();
					if (al.get(0) instanceof Number) {
						com1 = "";
					}

					for (j = 0; j < al.size(); ++j) {
						instr.append(',').append(com1).append(this.safeSqlParam(al.get(j))).append(com1);
					}

					filt.append('(').append(instr.substring(1)).append(')');
				} else {
					int k;
					String DateValue;
					String ending;
					if (p.value instanceof Vector) {
						if (mDatabase.equals("msaccess")) {
							v = (Vector) p.value;
							instr = new StringBuilder();
							DateValue = "DateValue('";
							ending = "')";

							for (k = 0; k < v.size(); ++k) {
								instr.append(DateValue);
								instr.append(this.safeSqlParam((String) v.get(k)));
								instr.append(ending);
								if (k != v.size() - 1) {
									instr.append(" and ");
								}
							}

							filt.append(instr);
						} else {
							v = (Vector) p.value;
							com1 = "'";
							instr = new StringBuilder();

							for (k = 0; k < v.size(); ++k) {
								instr.append(com1).append(this.safeSqlParam((String) v.get(k))).append(com1);
								if (k != v.size() - 1) {
									instr.append(" and ");
								}
							}

							filt.append(instr);
						}
					} else if (p.value instanceof DateFormat) {
						if (mDatabase.equals("msaccess")) {
							com1 = "'";
							filt.append("DateValue(").append(com1).append(((DateFormat) p.value).data).append(com1).append(')');
						}
					} else if (p.value != null) {
						if (p.modifier.equalsIgnoreCase(MOD_IS_IN_GROUP) || p.modifier.equalsIgnoreCase(MOD_SENTENCE)) {
							filt.append(p.value);
						} else {
							filt.append("'").append(p.value).append("'");
						}
					}
				}
			}
		}

		String valor = "";
		for (int i = 0; i < this.partStaticWhere.size(); ++i) {
			valor = (String) this.partStaticWhere.get(i);
			if (filt.length() > 0) {
				filt.append(" OR ");
			}

			filt.append(valor);
		}

		return filt.toString();
	}

	/**
	 * Builds " set col1='v1', col2='v2'" from updatefields in add order; an empty list returns "".
	 * Every value is quoted, BigDecimal included (via toPlainString, so 1E+3 becomes '1000'). Date
	 * values are formatted through AppFormatter using a mask chosen by dialect and key prefix.
	 */
	protected String getUpdateClause(String mDatabase) {

		String upd = "";
		String key = null;
		Object value = null;
		BigDecimal d = null;
		String format = null;

		try {
			for (int i = 0; i < this.updatefields.size(); ++i) {
				// Each map holds exactly one entry, so element 0 of its key set is the field name.
				key = String.valueOf(((HashMap) this.updatefields.get(i)).keySet().toArray()[0]);
				value = ((HashMap) this.updatefields.get(i)).get(key);
				if (i == 0) {
					// The ^ anchor strips "datetime_" or "date_" only from the start of the key,
					// so "date_alta" becomes the column alta.
					upd = upd.concat(" set ").concat(key.replaceFirst("^datetime_", "").replaceFirst("^date_", "")).concat("=");
				}

				if (i > 0) {
					upd = upd.concat(", ").concat(key.replaceFirst("^datetime_", "").replaceFirst("^date_", "")).concat("=");
				}

				// Only the first element of a String array is used.
				if (value instanceof String[]) {
					upd = upd.concat("'").concat(this.safeSqlParam(((String[]) value)[0])).concat("'");
				} else if (value instanceof BigDecimal) {
					d = (BigDecimal) value;
					upd = upd.concat("'").concat(this.safeSqlParam(d.toPlainString())).concat("'");
				} else if (value instanceof String) {
					upd = upd.concat("'" + this.safeSqlParam(String.valueOf(value))).concat("'");
				} else if (value instanceof Date) {
					// indexOf matches anywhere in the key, so any key containing "date_" takes the
					// date branch. "datetime_" does not contain "date_", so those keys reach the
					// next branch.
					if (key.indexOf("date_") != -1) {
						if (mDatabase.equals("oracle")) {
							format = AppFormatter.DATETIME_FORMAT_DMY_BSEP;
						} else if (mDatabase.equals("mssql")) {
							format = AppFormatter.DATETIME_FORMAT_YMD_NOSEP;
						} else if (mDatabase.equals("mysql")) {
							format = AppFormatter.DATETIME_FORMAT_YMD_GUION;
						}
					} else if (key.indexOf("datetime_") != -1) {
						if (mDatabase.equals("oracle")) {
							format = AppFormatter.DATETIME_FORMAT_DMYHMS_BSEP;
						} else if (mDatabase.equals("mssql")) {
							format = AppFormatter.DATETIME_FORMAT_YMDHMS_NOSEP;
						} else if (mDatabase.equals("mysql")) {
							format = AppFormatter.DATETIME_FORMAT_YMDHMS;
						}
					}

					// Oracle receives to_date with an explicit mask matching the formatted text;
					// other dialects get the formatted date as a quoted literal.
					if (key.indexOf("datetime_") != -1 && mDatabase.trim().equals("oracle")) {
						upd = upd.concat("to_date(").concat("'").concat(AppFormatter.formatDate((Date) value, format)).concat("'").concat(",").concat("'DD/MM/YYYY HH24:MI:SS')");
					} else if (key.indexOf("date_") != -1 && mDatabase.trim().equals("oracle")) {
						upd = upd.concat("to_date(").concat("'").concat(AppFormatter.formatDate((Date) value, format)).concat("'").concat(",").concat("'DD/MM/YYYY')");
					} else {
						upd = upd.concat("'").concat(AppFormatter.formatDate((Date) value, format)).concat("'");
					}
				} else {
					upd = upd.concat("'").concat(this.safeSqlParam(String.valueOf(value))).concat("'");
				}
			}
		} catch (Throwable e) {
			upd = null;
			key = null;
			value = null;
			d = null;
			throw e;
		}

		String s = upd;
		upd = null;
		key = null;
		value = null;
		d = null;
		return s;
	}

	/**
	 * Builds a VALUES list body: an optional quoted pkValue first, then each insert value in add
	 * order, separated by ", ", with a closing ")" but no opening one, which the caller supplies.
	 * Example: pkValue "7" with values "a" and "" gives " '7','a', null)". With no insert fields
	 * the result is "" and pkValue is left out.
	 */
	protected String getInsertClause(String mDatabase, String pkValue) {

		String ins = "";
		String key = null;
		Object value = null;
		BigDecimal d = null;
		String format = null;
		boolean entra = false;
		try {
			for (int i = 0; i < this.insertfields.size(); ++i) {
				key = String.valueOf(((HashMap) this.insertfields.get(i)).keySet().toArray()[0]);
				value = ((HashMap) this.insertfields.get(i)).get(key);
				if (i == 0) {
					// pkValue is quoted but not passed through safeSqlParam.
					if (pkValue != null) {
						ins = ins.concat(" '".concat(pkValue).concat("',"));
					} else {
						ins = ins.concat(" ");
					}
				}

				if (i > 0) {
					ins = ins.concat(", ");
				}

				if (value instanceof String[]) {
					// A blank or whitespace-only String (or first array element) is written as SQL
					// null instead of an empty literal.
					if (!((String[]) value)[0].trim().equals("")) {
						ins = ins.concat("'" + this.safeSqlParam(((String[]) value)[0])).concat("'");
					} else {
						ins = ins.concat("null");
					}
				} else if (value instanceof BigDecimal) {
					d = (BigDecimal) value;
					ins = ins.concat("'").concat(this.safeSqlParam(d.toPlainString())).concat("'");
				} else if (value instanceof String) {
					if (!String.valueOf(value).trim().equals("")) {
						ins = ins.concat("'").concat(this.safeSqlParam(String.valueOf(value))).concat("'");
					} else {
						ins = ins.concat("null");
					}
				} else if (value instanceof Date) {
					if (key.indexOf("date_") != -1) {
						if (mDatabase.equals("oracle")) {
							format = AppFormatter.DATETIME_FORMAT_DMY_BSEP;
						} else if (mDatabase.equals("mssql")) {
							format = AppFormatter.DATETIME_FORMAT_YMD_NOSEP;
						} else if (mDatabase.equals("mysql")) {
							format = AppFormatter.DATETIME_FORMAT_YMD_GUION;
						}
					} else if (key.indexOf("datetime_") != -1) {
						if (mDatabase.equals("oracle")) {
							format = AppFormatter.DATETIME_FORMAT_DMYHMS_BSEP;
						} else if (mDatabase.equals("mssql")) {
							format = AppFormatter.DATETIME_FORMAT_YMDHMS_NOSEP;
						} else if (mDatabase.equals("mysql")) {
							format = AppFormatter.DATETIME_FORMAT_YMDHMS;
						}
					}

					if (key.indexOf("datetime_") != -1 && mDatabase.trim().equals("oracle")) {
						ins = ins.concat("to_date(").concat("'").concat(AppFormatter.formatDate((Date) value, format)).concat("'").concat(",").concat("'DD/MM/YYYY HH24:MI:SS')");
					} else if (key.indexOf("date_") != -1 && mDatabase.trim().equals("oracle")) {
						ins = ins.concat("to_date(").concat("'").concat(AppFormatter.formatDate((Date) value, format)).concat("'").concat(",").concat("'DD/MM/YYYY')");
					} else {
						ins = ins.concat("'").concat(AppFormatter.formatDate((Date) value, format)).concat("'");
					}
				} else {
					ins = ins.concat("'").concat(this.safeSqlParam(String.valueOf(value))).concat("'");
				}

				entra = true;
			}

			// The closing parenthesis is added only when at least one value was written, matching
			// the empty-list case above.
			if (entra) {
				ins = ins.concat(")");
			}
		} catch (Throwable e) {
			ins = null;
			key = null;
			value = null;
			d = null;
			throw e;
		}

		String s = ins;
		ins = null;
		key = null;
		value = null;
		d = null;
		return s;
	}

	/**
	 * The addFilterOrderBy list wins; otherwise the single setFilterOrderBy text is returned, or
	 * "" if neither was used. Example: ("a", ORDER_ASC) then ("b", ORDER_DESC) give "ORDER BY a
	 * ASC, b DESC".
	 */
	protected String getOrderByClause() {

		StringBuilder rtn = new StringBuilder();

		if (this.orderBy != null && this.orderBy.size() > 0) {
			OrderByParameter param;

			rtn.append("ORDER BY ");
			for (int i = 0; i < this.orderBy.size(); ++i) {
				param = (OrderByParameter) this.orderBy.get(i);

				rtn.append(param.field).append(' ').append(param.orderValue);

				if (i < this.orderBy.size() - 1) {
					rtn.append(", ");
				}
			}
		} else {
			rtn.append(ORDERBY_CLAUSE);
		}

		return rtn.toString();
	}
	
	protected String getGroupByClause() {
		return GROUPBY_CLAUSE;
	}

	protected Integer getMaxRows() {
		return MAX_ROWS;
	}

	/**
	 * Appends " LIMIT n" only for mysql with a limit set, e.g. "select * from t" with 10 gives
	 * "select * from t LIMIT 10". Every other dialect, or a null limit, returns the statement
	 * unchanged.
	 */
	protected String insertMaxRowsClause(String mDatabase, String sqlStatement) {
		String rtn = null;

		if (mDatabase.equals("mysql")) {
			if (this.MAX_ROWS != null) {
				rtn = sqlStatement.concat(" LIMIT ").concat(MAX_ROWS.toString());
			} else {
				rtn = sqlStatement;
			}
		} else {
			rtn = sqlStatement;
		}

		return rtn;
	}

	/**
	 * One ORDER BY entry: the field and its direction text, both written raw.
	 */
	private class OrderByParameter {
		public String field, orderValue;
	}

	/**
	 * Stores raw condition text as the parameter with MOD_SENTENCE and a null value, so renderers
	 * output the text with nothing after it; the parenthesised renderer wraps it in parentheses.
	 */
	public void addFilterString(String parameter) {
		FilterParameter flt = new FilterParameter();
		flt.parameter = parameter;
		flt.modifier = MOD_SENTENCE;
		this.filters.add(flt);
		flt = null;
	}

	/**
	 * Converts with toString and doubles every single quote, e.g. "it's" becomes "it''s". Null
	 * input returns null. A conversion exception is logged rather than thrown, and the method
	 * returns what rtn held at that point.
	 */
	public String safeSqlParam(Object param) {
		String rtn = null;

		try {
			if (param != null) {
				rtn = param.toString();
				rtn = rtn.replaceAll("'", "''");
			}
		} catch (Exception e) {
			log.errorWithTrace("", e);
		}

		return rtn;
	}
}
