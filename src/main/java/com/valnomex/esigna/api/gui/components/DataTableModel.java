/*
 * Adapts a fixed two-dimensional array and a header array to a read-only Swing table model, whose
 * row count comes from the outer data array and column count from the header array.
 */
package com.valnomex.esigna.api.gui.components;

import javax.swing.table.AbstractTableModel;

final class DataTableModel extends AbstractTableModel
{
  private Object[][] data;

  private Object[] columnNames;

  /**
   * Keeps both arrays by reference, so each row of d needs at least as many entries as c has, or
   * getValueAt throws ArrayIndexOutOfBoundsException.
   */
  public DataTableModel(Object[][] d, Object[] c)
  {
    data = d;
    columnNames = c;
  }

  public final int getRowCount()
  {
    return data.length;
  }

  public final int getColumnCount()
  {
    return columnNames.length;
  }

  public final Object getValueAt(int row, int col)
  {
    return data[row][col];
  }

  public final String getColumnName(int i)
  {
    // Each header entry must be a String, or this cast throws ClassCastException.
    return (String) columnNames[i];
  }

  public final boolean isCellEditable(int row, int col)
  {
    return false;
  }

}
