/*
 * Read-only Swing table model over arrays supplied by the caller. The row and column counts are
 * the array lengths, cells are read as rows[row][col], and no cell can be edited.
 */
package com.valnomex.esigna.api.gui.components;

import javax.swing.table.AbstractTableModel;

final class ObjectTableModel extends AbstractTableModel {
	private Object[][] rows;

	private Object[] columnNames;

	public ObjectTableModel( Object[][] rows, Object[] columnNames )
	{
		this.rows = rows;
		this.columnNames = columnNames;
	}

	public final int getRowCount() {
		return rows.length;
	}

	public final int getColumnCount() {
		return columnNames.length;
	}

	public final Object getValueAt( int row, int col ) {
		return rows[row][col];
	}

	public final String getColumnName( int column ) {
		// Column names are cast to String, so a name of any other type throws ClassCastException
		// here.
		return (String) columnNames[column];
	}

	public final boolean isCellEditable( int row, int col ) {
		return false;
	}
}
