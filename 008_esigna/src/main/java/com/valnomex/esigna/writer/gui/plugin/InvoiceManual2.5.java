package com.valnomex.esigna.writer.gui.plugin;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * Dialog for entering an invoice by hand. Per-line charges (Cargos) and discounts (Descuentos) are
 * built up before a line is added. The G tables and totals apply to the whole invoice. Every
 * running total is kept in a field beside its table model, so each handler must update both or
 * they drift apart.
 */
public class InvoiceManual2 extends JDialog 
{
    
    DefaultTableModel tmodel;    
    DefaultTableModel tmodelVencimientos;
    DefaultTableModel tmodelCargos;
    DefaultTableModel tmodelDescuentos;
    DefaultTableModel tmodelCargosG;
    DefaultTableModel tmodelDescuentosG;
    /**
     * Relations kept by the handlers: baseImponible = totalBruto + totalCargos - totalDescuentos,
     * and totalLinea = baseImponible + totalImpuestos. The same holds at invoice level for
     * baseImponibleG and totalFactura with the G fields.
     */
    double totalFactura;
    double totalCargos;
    double totalBruto;
    double totalDescuentos;
    double totalLinea;
    double baseImponible;
    double totalImpuestos;
    double totalBrutoG;
    double totalCargosG;
    double totalDescuentosG ;
    double baseImponibleG;
    double totalImpuestosG;
    ActionEvent act_evt_aux = null;
    FocusEvent foc_evt_aux = null;            
    private JComboBox jComboBoxImpuesto;    
    private JComboBox jComboImpuestoG;
    private JTextField jTextCantidad;
    private JTextField jTextCantidadC;
    private JTextField jTextCantidadD;
    private JTextArea jTextConceptoCargo;
    private JTextArea jTextConceptoD;
    private JTextField jTextCuota;
    private JTextField jTextCuotaIG;
    private JTextArea jTextDescripcion;    
    private JTextField jTextInfoBIG;
    private JTextField jTextInfoBrutoG;
    private JTextField jTextInfoCargosG;
    private JTextField jTextInfoDescuentosG;
    private JTextField jTextInfoImpuestosG;
    private JTextField jTextInfoTotalFactura;
    private JTextField jTextPorcentajeC;
    private JTextField jTextPorcentajeD;
    private JTextField jTextPorcentajeI;
    private JTextField jTextPorcentajeIG;
    private JTextField jTextPrecioUnitario;
    private JTextField jTextTotalBruto;
    private JTextField jTextTotalFactura;
    private JTable tabla;
    private JTable tablaCargos;
    private JTable tablaCargosG;
    private JTable tablaDescuentos;
    private JTable tablaDescuentosG;
    private JTable tablaVencimientos;
       
    
    private void añadirLineaActionPerformed(ActionEvent evt) 
    {
        try {

            act_evt_aux = evt;
            Vector datos = new Vector();            
            datos.add(jTextDescripcion.getText());
            datos.add(jTextPrecioUnitario.getText());
            datos.add(jTextCantidad.getText());
            datos.add(jTextTotalBruto.getText());
            datos.add(String.valueOf(printDouble2D(new Double(totalCargos))));            
            datos.add(String.valueOf(printDouble2D(new Double(totalDescuentos))));            
            datos.add(String.valueOf(printDouble2D(new Double(baseImponible))));
            String impuesto = (String) jComboBoxImpuesto.getSelectedItem();
            // Only IRPF carries its percentage in the label; other taxes are stored by name alone.
            // A null selection throws here, before any row is added.
            if (impuesto.equals("IRPF")) {
                datos.add((String) jComboBoxImpuesto.getSelectedItem() + " " + jTextPorcentajeI.getText() + "%");
            } else {
                datos.add((String) jComboBoxImpuesto.getSelectedItem());
            }
            datos.add(jTextCuota.getText()); 
            datos.add(String.valueOf(printDouble2D(new Double(totalLinea))));
            
            // A line row has ten columns: description, unit price, quantity, gross, charges,
            // discounts, taxable base, tax label, tax amount and line total.
            // borraLineaActionPerformed reads the total back from column 9.
            tmodel.addRow(datos);
            tabla.setModel(tmodel);
            tabla.repaint();

            // Clears every per-line input so the next line starts from zero; the per-line charge,
            // discount and due-date tables are emptied below.
            jTextCantidadD.setText(String.valueOf(printDouble2D(new Double(0))));
            jTextPorcentajeD.setText(String.valueOf(printDouble2D(new Double(0))));
            jTextConceptoD.setText("");
            jTextCantidadC.setText(String.valueOf(printDouble2D(new Double(0))));
            jTextPorcentajeC.setText(String.valueOf(printDouble2D(new Double(0))));
            jTextConceptoCargo.setText("");
            jTextCantidad.setText(String.valueOf(printDouble2D(new Double(0))));
            jTextDescripcion.setText("");
            jTextPrecioUnitario.setText(String.valueOf(printDouble2D(new Double(0))));
            jTextTotalBruto.setText(String.valueOf(printDouble2D(new Double(0))));
            jTextCuota.setText(String.valueOf(printDouble2D(new Double(0))));
            jTextPorcentajeI.setText(String.valueOf(printDouble2D(new Double(0))));
            // Assumes the tax combo has at least one item; an empty combo throws here, after the
            // row has already been added.
            jComboBoxImpuesto.setSelectedIndex(0);

            for (int i = tmodelCargos.getRowCount() - 1; i >= 0; i--) {
                tmodelCargos.removeRow(i);
            }
            tablaCargos.setModel(tmodelCargos);

            for (int i = tmodelVencimientos.getRowCount() - 1; i >= 0; i--) {
                tmodelVencimientos.removeRow(i);
            }
            tablaVencimientos.setModel(tmodelVencimientos);

            for (int i = tmodelDescuentos.getRowCount() - 1; i >= 0; i--) {
                tmodelDescuentos.removeRow(i);
            }
            tablaDescuentos.setModel(tmodelDescuentos);

            // Global charges are cleared whenever a line is added. Each row's amount in column 1
            // is subtracted before the row goes, so totalCargosG again covers only rows still in
            // the table. The column must hold a String; any other type throws, and the catch
            // leaves the rest of this method undone. Rows are removed from the last index down so
            // the indices still to visit stay valid.
            for (int i = tmodelCargosG.getRowCount() - 1; i >= 0; i--) {
                totalCargosG = totalCargosG - printDouble2D(Double.valueOf((String) tmodelCargosG.getValueAt(i, 1)));
                tmodelCargosG.removeRow(i);
            }
            tablaCargosG.setModel(tmodelCargosG);

            for (int i = tmodelDescuentosG.getRowCount() - 1; i >= 0; i--) {
                totalDescuentosG = totalDescuentosG - printDouble2D(Double.valueOf((String) tmodelDescuentosG.getValueAt(i, 1)));
                tmodelDescuentosG.removeRow(i);
            }
            tablaDescuentosG.setModel(tmodelDescuentosG);

            jTextPorcentajeIG.setText(String.valueOf(new Double(0)));
            jComboImpuestoG.setSelectedIndex(0);
            jTextCuotaIG.setText(String.valueOf(new Double(0)));
            // The global tax is reset to zero on every line change, so totalFactura here equals
            // baseImponibleG until a tax is entered again.
            totalImpuestosG = 0;

            // The new line's total, not its gross amount, feeds the invoice gross. Example:
            // totalBrutoG 100 plus totalLinea 121 gives 221. With no global charges or discounts
            // left, baseImponibleG and totalFactura are both 221.
            totalBrutoG = totalBrutoG + totalLinea;
            baseImponibleG = (totalBrutoG + totalCargosG) - totalDescuentosG;
            totalFactura = baseImponibleG + totalImpuestosG;

            jTextTotalFactura.setText(String.valueOf(printDouble2D(new Double(totalFactura))));
            jTextInfoDescuentosG.setText(String.valueOf(printDouble2D(new Double(totalDescuentosG))));
            jTextInfoCargosG.setText(String.valueOf(printDouble2D(new Double(totalCargosG))));
            jTextInfoBrutoG.setText(String.valueOf(printDouble2D(new Double(totalBrutoG))));
            jTextInfoBIG.setText(String.valueOf(printDouble2D(new Double(baseImponibleG))));
            jTextInfoImpuestosG.setText(String.valueOf(printDouble2D(new Double(totalImpuestosG))));
            jTextInfoTotalFactura.setText(String.valueOf(printDouble2D(new Double(totalFactura))));

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    private void borraLineaActionPerformed(ActionEvent evt) 
    {        
        try {
            
            act_evt_aux = evt;
        
            // Nothing happens unless a line is selected. The selected index is read again at
            // removal, so it must not change in between.
            if (tabla.getRowCount() > 0 && tabla.getSelectedRow() != -1) 
            {

                for (int i = tmodelCargosG.getRowCount() - 1; i >= 0; i--) {
                    totalCargosG = totalCargosG - printDouble2D(Double.valueOf((String) tmodelCargosG.getValueAt(i, 1)));
                    tmodelCargosG.removeRow(i);
                }
                tablaCargosG.setModel(tmodelCargosG);

                for (int i = tmodelDescuentosG.getRowCount() - 1; i >= 0; i--) {
                    totalDescuentosG = totalDescuentosG - printDouble2D(Double.valueOf((String) tmodelDescuentosG.getValueAt(i, 1)));
                    tmodelDescuentosG.removeRow(i);
                }
                tablaDescuentosG.setModel(tmodelDescuentosG);

                jTextPorcentajeIG.setText(String.valueOf(new Double(0)));
                jComboImpuestoG.setSelectedIndex(0);
                jTextCuotaIG.setText(String.valueOf(new Double(0)));
                totalImpuestosG = 0;

                // Column 9 of the selected line holds that line's total as text. It is parsed
                // through Float, so the value is narrowed to float precision before it is widened
                // back to double and subtracted. Example: a line total of "121.0" with totalBrutoG
                // 221 leaves totalBrutoG at 100. This read must come before removeRow below, which
                // discards the row.
                totalBrutoG = totalBrutoG - printDouble2D(new Double(Float.valueOf((String) tabla.getValueAt(tabla.getSelectedRow(), 9)).doubleValue()));
                baseImponibleG = (totalBrutoG + totalCargosG) - totalDescuentosG;
                totalFactura = baseImponibleG + totalImpuestosG;

                jTextTotalFactura.setText(String.valueOf(printDouble2D(new Double(totalFactura))));

                int indice = tabla.getSelectedRow();
                tmodel.removeRow(indice);
                tabla.setModel(tmodel);

                jTextInfoDescuentosG.setText(String.valueOf(printDouble2D(new Double(totalDescuentosG))));
                jTextInfoCargosG.setText(String.valueOf(printDouble2D(new Double(totalCargosG))));
                jTextInfoBrutoG.setText(String.valueOf(printDouble2D(new Double(totalBrutoG))));
                jTextInfoBIG.setText(String.valueOf(printDouble2D(new Double(baseImponibleG))));
                jTextInfoImpuestosG.setText(String.valueOf(printDouble2D(new Double(totalImpuestosG))));
                jTextInfoTotalFactura.setText(String.valueOf(printDouble2D(new Double(totalFactura))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }        
        
    }

    private void jTextPorcentajeDFocusLost(FocusEvent evt) 
    {       
        try {
            
            foc_evt_aux = evt;
            if (!jTextPorcentajeD.getText().equals("")) 
            {    
                if (totalBruto != 0) 
                {
                    // Percent to amount on the line gross. Example: 10 with totalBruto 250 gives
                    // 25. With totalBruto 0 the amount field is left untouched.
                    double cantidadD = printDouble2D(new Double((Double.valueOf(jTextPorcentajeD.getText()).doubleValue() * totalBruto) / 100));
                    jTextCantidadD.setText(String.valueOf(cantidadD));
                }
            } 
            else 
            {
                // Empty text resets both linked fields to zero, so neither is left blank for later
                // parsing. Non-numeric text throws and leaves both fields as typed.
                jTextPorcentajeD.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextCantidadD.setText(String.valueOf(printDouble2D(new Double(0))));
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }

    }

    private void jTextCantidadDFocusLost(FocusEvent evt) 
    {        
        try {
            
            foc_evt_aux = evt;
            if (!jTextCantidadD.getText().equals("")) 
            {             
                if (totalBruto != 0) 
                {
                    // Amount to percent, the inverse of the percentage handler. Example: 25 with
                    // totalBruto 250 gives 10. The zero check keeps the division from producing
                    // Infinity or NaN.
                    double porcentajeD = printDouble2D(new Double((Double.valueOf(jTextCantidadD.getText()).doubleValue() * 100) / totalBruto));
                    jTextPorcentajeD.setText(String.valueOf(porcentajeD));
                }
            } 
            else 
            {
                jTextPorcentajeD.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextCantidadD.setText(String.valueOf(printDouble2D(new Double(0))));
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        
    }
  
    private void jButtonBorrarDescuentoActionPerformed(ActionEvent evt) 
    {       
        try 
        {        
            act_evt_aux = evt;
            if (tablaDescuentos.getRowCount() > 0 && tablaDescuentos.getSelectedRow() != -1) 
            {
                // The amount is read from column 1 of the selected row before that row is removed.
                // totalImpuestos is left as it is, so the line total moves by exactly the removed
                // amount.
                totalDescuentos = totalDescuentos - Float.valueOf((String) tablaDescuentos.getValueAt(tablaDescuentos.getSelectedRow(), 1)).doubleValue();
                baseImponible = (totalBruto + totalCargos) - totalDescuentos;
                totalLinea = printDouble2D(new Double(baseImponible + totalImpuestos));
                
                int indice = tablaDescuentos.getSelectedRow();
                tmodelDescuentos.removeRow(indice);
                tablaDescuentos.setModel(tmodelDescuentos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }        
        
    }

    private void jButtonAñadirDescuentoActionPerformed(ActionEvent evt) 
    {
        
        try 
        {        
        
            act_evt_aux = evt;
            int tipoError = 0;

            // Checks run in this order so that the combined check, run last, overrides both single
            // ones and yields 3 when amount and concept are both invalid. Non-numeric text throws
            // here, before any message, and the catch shows nothing to the user.
            if (printDouble2D(Double.valueOf(jTextCantidadD.getText())) <= printDouble2D(new Double(0))) 
            {
                tipoError = 1;
            }
            if (jTextConceptoD.getText().equals("")) 
            {
                tipoError = 2;
            }
            if (printDouble2D(Double.valueOf(jTextCantidadD.getText())) <= printDouble2D(new Double(0))
                    && jTextConceptoD.getText().equals("")) 
            {
                tipoError = 3;
            }

            switch (tipoError) 
            {
                case 1:
                    JOptionPane.showMessageDialog(this, "Error:\n   "
                            + "*La cantidad del descuento tiene que ser mayor que 0", "Atención", JOptionPane.ERROR_MESSAGE);
                    break;
                case 2:
                    JOptionPane.showMessageDialog(this, "Error:\n   *El concepto no puede estar vacio", "Atención", JOptionPane.ERROR_MESSAGE);
                    break;
                case 3:
                    JOptionPane.showMessageDialog(this, "Error:\n   "
                            + "*La cantidad del descuento tiene que ser mayor que 0\n   *El concepto no puede estar vacio", "Atención", JOptionPane.ERROR_MESSAGE);
                    break;
                default:
                
                // Reached only when the amount is above zero and the concept is not empty. The
                // stored amount and the one added to totalDescuentos both come from printDouble2D
                // of the same text.
                totalDescuentos += printDouble2D(Double.valueOf(jTextCantidadD.getText()));
                baseImponible = printDouble2D(new Double(((totalBruto + totalCargos) - totalDescuentos)));
                totalLinea = printDouble2D(new Double(baseImponible + totalImpuestos));
                
                Vector datos = new Vector();
                // Discount row columns: concept, amount, percent.
                // jButtonBorrarDescuentoActionPerformed reads the amount back from column 1.
                datos.add(jTextConceptoD.getText());
                datos.add(String.valueOf(printDouble2D(Double.valueOf(jTextCantidadD.getText()))));
                datos.add(String.valueOf(printDouble2D(Double.valueOf(jTextPorcentajeD.getText()))));
                tmodelDescuentos.addRow(datos);
                tablaDescuentos.setModel(tmodelDescuentos);
                tablaDescuentos.repaint();

                jTextCantidadD.setText(String.valueOf(printDouble2D(Double.valueOf(0))));
                jTextConceptoD.setText("");
                jTextPorcentajeD.setText(String.valueOf(printDouble2D(Double.valueOf(0))));
                
                break;
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        
    }

    private void jTextCantidadCFocusLost(FocusEvent evt) 
    {        
        try 
        {       
            foc_evt_aux = evt;
            if (!jTextCantidadC.getText().equals("")) 
            {                      
                if (totalBruto != 0) 
                {
                    // Same conversion as for discounts. Example: a charge of 50 on totalBruto 200
                    // gives 25 percent.
                    double porcentajeC = printDouble2D(new Double((Double.valueOf(jTextCantidadC.getText()).doubleValue() * 100) / totalBruto));
                    jTextPorcentajeC.setText(String.valueOf(porcentajeC));
                }
            } 
            else 
            {
                jTextPorcentajeC.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextCantidadC.setText(String.valueOf(printDouble2D(new Double(0))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    private void jButtonAñadirCargoActionPerformed(ActionEvent evt) 
    {        
        try {
            
            act_evt_aux = evt;            
            
            int tipoError = 0;

            if (printDouble2D(Double.valueOf(jTextCantidadC.getText())) <= printDouble2D(new Double(0))) 
            {
                tipoError = 1;
            }
            if (jTextConceptoCargo.getText().equals("")) 
            {
                tipoError = 2;
            }
            if (printDouble2D(Double.valueOf(jTextCantidadC.getText())) <= printDouble2D(new Double(0)) && jTextConceptoCargo.getText().equals("")) 
            {
                tipoError = 3;
            }
            switch (tipoError) 
            {
                case 1:
                    JOptionPane.showMessageDialog(this, "Error:\n   *La cantidad del cargo tiene que ser mayor que 0", "Atención", JOptionPane.ERROR_MESSAGE);
                    break;
                case 2:
                    JOptionPane.showMessageDialog(this, "Error:\n   *El concepto no puede estar vacio", "Atención", JOptionPane.ERROR_MESSAGE);
                    break;
                case 3:
                    JOptionPane.showMessageDialog(this, "Error:\n   *La cantidad del cargo tiene que ser mayor que 0\n   *El concepto no puede estar vacio", "Atención", JOptionPane.ERROR_MESSAGE);
                    break;
                default:
                
                // Same validation and bookkeeping as discounts, but the amount is added to
                // totalCargos. Row columns are concept, amount, percent.
                totalCargos += printDouble2D(Double.valueOf(jTextCantidadC.getText()));
                baseImponible = printDouble2D(new Double(((totalBruto + totalCargos) - totalDescuentos)));
                totalLinea = printDouble2D(new Double(baseImponible + totalImpuestos));
                
                Vector datos = new Vector();
                datos.add(jTextConceptoCargo.getText());
                datos.add(String.valueOf(printDouble2D(Double.valueOf(jTextCantidadC.getText()))));
                datos.add(String.valueOf(printDouble2D(Double.valueOf(jTextPorcentajeC.getText()))));
                tmodelCargos.addRow(datos);
                tablaCargos.setModel(tmodelCargos);
                tablaCargos.repaint();

                jTextCantidadC.setText(String.valueOf(printDouble2D(Double.valueOf(0))));
                jTextConceptoCargo.setText("");
                jTextPorcentajeC.setText(String.valueOf(printDouble2D(Double.valueOf(0))));
                
                break;
                    
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
                
    }

    private void jButtonBorrarCargoActionPerformed(ActionEvent evt) 
    {       
        try {
            
            act_evt_aux = evt;
        
            if (tablaCargos.getRowCount() > 0 && tablaCargos.getSelectedRow() != -1) 
            {
                // Mirrors the discount removal: column 1 of the selected charge row is subtracted
                // before the row is removed.
                totalCargos = totalCargos - printDouble2D(new Double(Float.valueOf((String) tablaCargos.getValueAt(tablaCargos.getSelectedRow(), 1)).doubleValue()));
                baseImponible = (totalBruto + totalCargos) - totalDescuentos;
                totalLinea = printDouble2D(new Double(baseImponible + totalImpuestos));
                
                int indice = tablaCargos.getSelectedRow();
                tmodelCargos.removeRow(indice);
                tablaCargos.setModel(tmodelCargos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }    
    
    private void jTextPorcentajeCFocusLost(FocusEvent evt) 
    {        
        try {
            
            foc_evt_aux = evt;
            
            if (!jTextPorcentajeC.getText().equals("")) {                
                if (totalBruto != 0) {
                    // Example: 5 percent of totalBruto 300 gives a charge of 15.
                    double cantidadC = printDouble2D(new Double((Double.valueOf(jTextPorcentajeC.getText()).doubleValue() * totalBruto) / 100));
                    jTextCantidadC.setText(String.valueOf(cantidadC));
                }
            } else {
                jTextPorcentajeC.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextCantidadC.setText(String.valueOf(printDouble2D(new Double(0))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }     
        
    }
    
}
