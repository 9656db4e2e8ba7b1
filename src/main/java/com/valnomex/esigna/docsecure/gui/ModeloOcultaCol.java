/*
 * Table model over a `Vector` of `Object[]` rows that keeps six underlying columns but exposes
 * only those flagged in `colVisibles` (1, 2 and 4). `getNumber` translates each shown column index
 * to its real index, and `getValueAt` and `getColumnName` use it for every lookup.
 */
package com.valnomex.esigna.docsecure.gui;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ModeloOcultaCol extends AbstractTableModel {

	Vector datos;
	boolean[] colVisibles;
	String[] colNames;
	
	 public ModeloOcultaCol() {
	   datos = new Vector();
	   colVisibles = new boolean[6];
	   colNames = new String[] {
	    "Iddocversion", "Nombre", "Ruta", "Size", "Abierto"};

	   colVisibles[0] = false; colVisibles[1] = true;
	   colVisibles[2] = true; colVisibles[3] = false;
	   colVisibles[4] = true; colVisibles[5] = false;
	 }

	 // Traduce el indice de columna visible al indice real en los datos
	 protected int getNumber(int col) {
		 // Skips a hidden slot for each visible column passed, then any hidden run at the target.
		 // For example, 0→1, 1→2 and 2→4 (the hidden slot 3 is passed over).
		 int n = col;
		  
	   for (int i=0,j=0; i<n;i++)	      
		   if (!colVisibles[j++])
			   	n++;

	   while (!colVisibles[n])
		   n++;
	   
	   return n;
	 }

	 public int getRowCount() { return datos.size(); }

	 public int getColumnCount() {
	   int n = 0;
	   for (int i=0; i<6; i++)
	   if (colVisibles[i]) n++;
	   return n;
	 }

	 public Object getValueAt(int rowIndex, int columnIndex) {
	   Object[] array = (Object[])datos.elementAt(rowIndex);
	   return array[getNumber(columnIndex)];
	 }
	 
	/**
	 * Indexes the row array directly, without the visible-column translation.
	 */
	public Object getAllVisibleValueAt(int rowIndex, int columnIndex) {
		   Object[] array = (Object[])datos.elementAt(rowIndex);
		   return array[columnIndex];
	}

	 
	 public String getColumnName(int col) {
	   return colNames[getNumber(col)];
	 }

	 @SuppressWarnings("unchecked")
	 public void setValue(Object aValue[], int rowIndex) {
	   // Inserts aValue[rowIndex] at position rowIndex, shifting later rows down, and tells the
	   // shown table about the new row.
	   datos.add(rowIndex,aValue[rowIndex]);
	   fireTableRowsInserted(rowIndex, rowIndex);
	   for(int i = 0; i < 6; i++)
		   	this.setValueAt(datos.elementAt(rowIndex), rowIndex, i);
	 }
	 
}
