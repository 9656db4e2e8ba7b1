/*
 * Subclass of PDF417Panel whose setColumns only stores the column count.
 */
package com.valnomex.esigna.viewer.gui;

public class GraphicMark extends PDF417Panel {

    public GraphicMark() {
        super();
    }
    
    @Override
    public void setColumns(int cols) {
        this.columns = cols;
    }
    
    
}
