/*
 * Plain holder for one form field's settings: the name, value, title, type, format, order, newline
 * and section strings, plus an optional table held as a raw HashMap with its column and row
 * counts. Every field starts null or zero and changes only through its setter, and no getter or
 * setter checks or converts what it gets.
 */
package com.valnomex.esigna.api.web.forms;

import java.util.HashMap;

public class HMForm {
	private String name=null;
	private String value=null;
	private String title=null;
	private String type=null;
	private String format=null;
	private String order=null;
	private String newline=null;
	private String seccion=null;
	/**
	 * A raw HashMap, so its keys and values carry no type checks; it stays null until setTableData
	 * is called.
	 */
	private HashMap tableData=null;
	/**
	 * colsTable and rowsTable are not tied to tableData's contents, and nothing here keeps them in
	 * step.
	 */
	private int colsTable=0;
	private int rowsTable=0;
	
	public String getName()
		{
		return name;
		}
	public String getValue()
		{
		return value;
		}
	public String getTitle()
		{
		return title;
		}
	public String getType()
		{
		return type;
		}
	public String getFormat()
		{
		return format;
		}
	public String getOrder()
		{
		return order;
		}
	public String getNewline()
		{
		return newline;
		}
	public String getSeccion()
		{
		return seccion;
		}
	public HashMap getTableData()
		{
		return tableData;
		}
	public int getColsTable()
		{
		return colsTable;
		}
	public int getRowsTable()
		{
		return rowsTable;
		}
	public void setName(String nombre)
		{
		name=nombre;
		}
	public void setValue(String valor)
		{
		value=valor;
		}
	public void setTitle(String titulo)
		{
		title=titulo;
		}
	public void setType(String tipo)
		{
		type=tipo;
		}
	public void setFormat(String formato)
		{
		format=formato;
		}
	public void setOrder(String orden)
		{
		order=orden;
		}
	public void setNewline(String linea)
		{
		newline=linea;
		}
	public void setSeccion(String section)
		{
		seccion=section;
		}
	/**
	 * Keeps the caller's map itself rather than a copy, so later changes to that map show through
	 * getTableData.
	 */
	public void setTableData(HashMap tableData)
		{
		this.tableData=tableData;
		}
	public void setColsTable(int colsTable)
		{
		this.colsTable=colsTable;
		}
	public void setRowsTable(int rowsTable)
		{
		this.rowsTable=rowsTable;
		}
}
