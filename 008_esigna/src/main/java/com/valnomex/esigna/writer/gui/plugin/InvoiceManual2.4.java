package com.valnomex.esigna.writer.gui.plugin;

import com.valnomex.esigna.api.util.AppFormatter;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import org.jdesktop.swingx.JXDatePicker;

/**
 * Manual invoice dialog. Totals live in double fields, a product set and a service set suffixed G,
 * and each handler copies them back into the text fields.
 */
public class InvoiceManual2 extends JDialog {

    /**
     * Rows are [date text, amount text]; totalVencimientos must equal the sum of column 1.
     */
    DefaultTableModel tmodelVencimientos;
    /**
     * Emptied whenever product quantity or price changes while totalCargos is nonzero.
     */
    DefaultTableModel tmodelCargos;
    
    /** Modelo de la tabla de descuentos. */
    DefaultTableModel tmodelDescuentos;
            
        
        /** Total previsto (suma de los vencimientos). */
        double totalVencimientos = 0;
        
        /** Total de la factura (Base imponible más impuestos). */
        double totalFactura = 0;    
        
        /** Custodia para el total de cargos en el caso de los productos. */
        double totalCargos;
        
        /** Custodia para el Bruto (cantidad*precio unitario) en el caso de los productos. */
        double totalBruto;
        
        /** Custodia para el total de descuentos en el caso de los productos. */
        double totalDescuentos;

        /** Custodia para el total de la línea en el caso de los productos. */
        double totalLinea;
        
        /** Custodia para la base imponible en el caso de los productos. */
        double baseImponible;
        
        /** Custodia para el total de los impuestos en el caso de los productos. */
        double totalImpuestos;
        
        /** Custodia para el bruto (cantidad*precio unitario) en el caso de los servicios. */
        double totalBrutoG;
        
        /** Custodia para el total de cargos en el caso de los servicios. */
        double totalCargosG;
        
        /** Custodia para el total de descuentos en el caso de los servicios. */
        double totalDescuentosG;
        
        /** Base imponible bruta en el caso de los servicios. */
        double baseImponibleG;
        
        /** Custodia para el total de todos los impuestos (sumatoria) en el caso de los servicios. */
        double totalImpuestosG;
    
        
        
        
    // Auxiliares para el manejo de eventos.
    ActionEvent act_evt_aux = null;
    /**
     * Each handler stores its last event here; the handlers shown only write these fields.
     */
    FocusEvent foc_evt_aux = null;
    private JXDatePicker JXFechaVencimiento;
    private JComboBox jComboBoxImpuesto;
    private JComboBox jComboImpuestoG;
    private JTextField jTextCantidad;
    private JTextField jTextCantidadC;
    private JTextField jTextCantidadD;
    private JTextField jTextCantidadDG;
    private JTextField jTextCantidadVencimiento;
    private JTextField jTextCuota;
    private JTextField jTextCuotaIG;
    private JTextField jTextInfoBIG;
    private JTextField jTextInfoBrutoG;
    private JTextField jTextInfoCargosG;
    private JTextField jTextInfoDescuentosG;
    private JTextField jTextInfoImpuestosG;
    private JTextField jTextInfoTotalFactura;
    private JTextField jTextPorcentajeC;
    private JTextField jTextPorcentajeD;
    private JTextField jTextPorcentajeDG;
    private JTextField jTextPorcentajeI;
    private JTextField jTextPorcentajeIG;
    private JTextField jTextPrecioUnitario;
    private JTextField jTextTotalBruto;
    private JTextField jTextTotalFactura;
    private JTable tablaCargos;
    private JTable tablaDescuentos;
    private JTable tablaVencimientos;

    
    
    
    
    /** Calcula la cantidad del descuento a partir del porcentaje indicado. */
    private void jTextPorcentajeDGFocusLost(FocusEvent evt) {
        try
        {
            foc_evt_aux = evt;
            // An empty rate resets both fields to zero. Non-numeric text throws, is caught below,
            // and leaves the amount unchanged.
            if (!jTextPorcentajeDG.getText().equals(""))
            {
                // The amount is recomputed only once totalFactura is nonzero; until then it keeps
                // its previous text.
                if (totalFactura != 0.0)
                {
                    // Worked case: 10 percent of totalBrutoG 250.00 gives 25.00.
                    double cantidadDG=(Double.valueOf(jTextPorcentajeDG.getText())* totalBrutoG)/(100);
                    jTextCantidadDG.setText(String.valueOf(printDouble2D(new Double(cantidadDG))));

                }

            }
            else
            {
                jTextPorcentajeDG.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextCantidadDG.setText(String.valueOf(printDouble2D(new Double(0))));
            }
        }
        catch (Exception e) {e.printStackTrace();}
    }
    
    private void jComboImpuestoGActionPerformed(ActionEvent evt) {                                                
        try {
   
            act_evt_aux = evt;
            
            String opcion = (String) jComboImpuestoG.getSelectedItem();
            
            // Only IRPF makes the rate editable, starting at zero. An option not listed below
            // leaves the current rate text, and a null selection throws inside this try.
            if (opcion.equals("IRPF"))
            {
                jTextPorcentajeIG.setEditable(true);
                jTextPorcentajeIG.setText(String.valueOf(printDouble2D(new Double(0))));
            }
                
            else
            {
                jTextPorcentajeIG.setEditable(false);

                if (opcion.equals("IVA 0%"))
                {
                    jTextPorcentajeIG.setText(String.valueOf(printDouble2D(new Double(0))));
                }
                if (opcion.equals("IVA 4%"))
                {
                    jTextPorcentajeIG.setText(String.valueOf(printDouble2D(new Double(4))));
                }
                if (opcion.equals("IVA 7%"))
                {
                    jTextPorcentajeIG.setText(String.valueOf(printDouble2D(new Double(7))));
                }
                if (opcion.equals("IVA 16%"))
                {
                    jTextPorcentajeIG.setText(String.valueOf(printDouble2D(new Double(16))));
                }
            }
            
            // Placeholder value, overwritten once the cuota is known.
            totalFactura = baseImponibleG;

            double porcentajeIG = printDouble2D(new Double(Double.valueOf(jTextPorcentajeIG.getText())/100));

            // Worked case: base 1000.00 with IVA 16% gives cuota 160.00 and total 1160.00.
            // totalImpuestosG is not set here, so the summary field keeps the value from the last
            // rate focus-lost.
            double cuotaIG = baseImponibleG * porcentajeIG;

            jTextCuotaIG.setText(String.valueOf(printDouble2D(new Double(cuotaIG))));

            totalFactura = baseImponibleG + cuotaIG; 

            jTextTotalFactura.setText(String.valueOf(printDouble2D(new Double(totalFactura))));


                jTextInfoDescuentosG.setText(String.valueOf(printDouble2D(new Double(totalDescuentosG))));
                jTextInfoCargosG.setText(String.valueOf(printDouble2D(new Double(totalCargosG))));
                jTextInfoBrutoG.setText(String.valueOf(printDouble2D(new Double(totalBrutoG))));
                jTextInfoBIG.setText(String.valueOf(printDouble2D(new Double(baseImponibleG))));
                jTextInfoImpuestosG.setText(String.valueOf(printDouble2D(new Double(totalImpuestosG))));
                jTextInfoTotalFactura.setText(String.valueOf(printDouble2D(new Double(totalFactura))));
   
            
            
        }
        catch (Exception e) {e.printStackTrace();}


    }                                               

    /**
     * Recomputes service tax from a typed rate. An empty or zero rate only resets the rate and
     * cuota fields, leaving totalFactura and the summary fields unchanged.
     */
    private void jTextPorcentajeIGFocusLost(FocusEvent evt) {
        try
        {
            foc_evt_aux=evt;
            if (!jTextPorcentajeIG.getText().equals(""))
            {
            
                if (printDouble2D(Double.valueOf(jTextPorcentajeIG.getText())) != printDouble2D(new Double(0)))
                {
                    totalFactura=baseImponibleG;

                    double porcentajeIG = printDouble2D(Double.valueOf(jTextPorcentajeIG.getText()));

                    // Worked case: base 200.00 at rate 7 gives totalImpuestosG 14.00 and
                    // totalFactura 214.00.
                    totalImpuestosG=printDouble2D(new Double(baseImponibleG*(porcentajeIG/100)));

                    jTextCuotaIG.setText(String.valueOf(printDouble2D(totalImpuestosG)));

                    totalFactura= printDouble2D(new Double(baseImponibleG+totalImpuestosG));
                    jTextTotalFactura.setText(String.valueOf(printDouble2D(new Double(totalFactura))));

                    jTextInfoDescuentosG.setText(String.valueOf(printDouble2D(new Double(totalDescuentosG))));
                    jTextInfoCargosG.setText(String.valueOf(printDouble2D(new Double(totalCargosG))));
                    jTextInfoBrutoG.setText(String.valueOf(printDouble2D(new Double(totalBrutoG))));
                    jTextInfoBIG.setText(String.valueOf(printDouble2D(new Double(baseImponibleG))));
                    jTextInfoImpuestosG.setText(String.valueOf(printDouble2D(new Double(totalImpuestosG))));
                    jTextInfoTotalFactura.setText(String.valueOf(printDouble2D(new Double(totalFactura))));


                }
                else
                {
                    jTextPorcentajeIG.setText(String.valueOf(printDouble2D(new Double(0))));
                    jTextCuotaIG.setText(String.valueOf(printDouble2D(new Double(0))));
                }
            }
            else
            {
                jTextPorcentajeIG.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextCuotaIG.setText(String.valueOf(printDouble2D(new Double(0))));
            }
            
        }
        catch (Exception e) {e.printStackTrace();}
    }                
    
    /** Añade un Vencimiento a la tabla de vencimientos. */
    private void añadirVencimientoActionPerformed(ActionEvent evt) {                                                  
        try
        {
            act_evt_aux = evt;
            
            int tipoError=0;
            
            
            // Zero is found by comparing the text with the string form of printDouble2D(0), so
            // only that exact spelling raises error 1.
            if (jTextCantidadVencimiento.getText().equals(String.valueOf(printDouble2D(new Double(0)))))
            {
                tipoError=1;
            }
            
            // A later check overwrites tipoError, so when both fail, error 2 is shown. Worked
            // case: totalFactura 1160.00 with 1000.00 already scheduled rejects 200.00 but accepts
            // exactly 160.00, since the comparison is strict.
            if ((printDouble2D(new Double(totalVencimientos+(Double.valueOf(jTextCantidadVencimiento.getText()))))>(printDouble2D(new Double(totalFactura)))))
            {
                tipoError=2;
            }
            
            switch (tipoError)
            {
                case 1:
                    JOptionPane.showMessageDialog(this,"Errores:\n   *La cantidad del vencimiento ha de ser mayor que 0","Atenci\u00f3n",0);
                    break;
                  
                case 2:
                    JOptionPane.showMessageDialog(this,"Errores:\n   *El total de los vencimientos supera el total de la factura","Atenci\u00f3n",0);
                    break;
                default:
                    // The value added to the total is the one written to the row below, which is
                    // what borrarVencimiento later parses and subtracts.
                    totalVencimientos+=(printDouble2D(new Double(Float.valueOf(jTextCantidadVencimiento.getText()))));
                    // Row layout is [formatted date, amount text]; column order must match
                    // tmodelVencimientos.
                    Vector datos=new Vector(); datos.add(AppFormatter.formatDate(JXFechaVencimiento.getDate(), 
                            AppFormatter.DATETIME_FORMAT_DMYHMS_BSEP)); 
                    datos.add(String.valueOf(printDouble2D(new Double(Float.valueOf(jTextCantidadVencimiento.getText())))));                  
                    tmodelVencimientos.addRow(datos);          
                    tablaVencimientos.setModel(tmodelVencimientos);
                    tablaVencimientos.repaint();
                    // The field is reset to the zero string, so another click without a new amount
                    // hits error 1.
                    jTextCantidadVencimiento.setText(String.valueOf(printDouble2D(new Double(0))));
                    break;
            }
            
           
        }
        catch (Exception e) {e.printStackTrace();}
    }                                                 
    
    /** Elimina el Vencimiento seleccionado de la tabla de vencimientos. */
    private void borrarVencimientoActionPerformed(ActionEvent evt) {                                                  
        try
        {
            act_evt_aux = evt;
            // Both checks are needed: with no selection getSelectedRow returns -1 and getValueAt
            // would throw.
            if ((tablaVencimientos.getRowCount() > 0) && (tablaVencimientos.getSelectedRow()!=-1))
            {
                // Subtract before removeRow, because once the row is gone the selected index
                // points at another row or at none. The amount is read back from column 1, so that
                // column must keep holding the amount string.
                totalVencimientos-= (printDouble2D(new Double(Float.valueOf((String)tablaVencimientos.getValueAt(tablaVencimientos.getSelectedRow(),1)))));
                int indice=tablaVencimientos.getSelectedRow();
                tmodelVencimientos.removeRow(indice);
                tablaVencimientos.setModel(tmodelVencimientos);
            }
        }
        catch (Exception e) {e.printStackTrace();}
    }       
    

    /**
     * Changing the unit price drops every charge and discount row and zeroes the tax inputs, so
     * those must be entered again afterwards. Empty quantity or price zeroes the inputs, including
     * this field, without touching the totals.
     */
    private void jTextPrecioUnitarioFocusLost(FocusEvent evt) {
        try
        {
            foc_evt_aux=evt;
            double cantidad, precioUnitario;
            if ((!jTextCantidad.getText().equals("")) && (!jTextPrecioUnitario.getText().equals("")))
            {

                
                cantidad=printDouble2D(Double.valueOf(jTextCantidad.getText()));
                precioUnitario=printDouble2D(Double.valueOf(jTextPrecioUnitario.getText()));   
                totalBruto=printDouble2D(new Double(cantidad*precioUnitario));
                
                
                // Rows are cleared only when the running total is nonzero; rows whose amounts sum
                // to zero stay in the table.
                if (totalCargos != 0)
                {
                    // Rows are removed from the last index down so the indices still to visit stay
                    // valid.
                    for (int i=tmodelCargos.getRowCount()-1;i >= 0;i--)
                    {
                        tmodelCargos.removeRow(i);
                    }
                    tablaCargos.setModel(tmodelCargos);
                    totalCargos=0;
                    jTextCantidadC.setText(String.valueOf(printDouble2D(new Double(0))));
                    jTextPorcentajeC.setText(String.valueOf(printDouble2D(new Double(0))));
                }
                if (totalDescuentos != 0)
                {
                    for (int i=tmodelDescuentos.getRowCount()-1;i >= 0;i--)
                    {
                        tmodelDescuentos.removeRow(i);
                    }
                    tablaDescuentos.setModel(tmodelDescuentos);
                    totalDescuentos=0;
                    jTextCantidadD.setText(String.valueOf(printDouble2D(new Double(0))));
                    jTextPorcentajeD.setText(String.valueOf(printDouble2D(new Double(0))));
                }
                
                // With charges and discounts cleared, the base equals totalBruto. totalImpuestos
                // is not cleared here, so totalLinea still carries the previous tax.
                baseImponible=printDouble2D(new Double(totalBruto-totalDescuentos+totalCargos));
                totalLinea=printDouble2D(new Double(baseImponible+totalImpuestos));   

                jTextTotalBruto.setText(String.valueOf(totalBruto));
                jTextCantidadC.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextPorcentajeC.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextCantidadD.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextPorcentajeD.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextCuota.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextPorcentajeI.setText(String.valueOf(printDouble2D(new Double(0))));
                jComboBoxImpuesto.setSelectedIndex(0);
            }
            else
            {
                jTextTotalBruto.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextPorcentajeI.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextCantidadD.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextPorcentajeD.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextCantidadC.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextPorcentajeC.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextPrecioUnitario.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextCuota.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextPorcentajeI.setText(String.valueOf(printDouble2D(new Double(0))));
                jComboBoxImpuesto.setSelectedIndex(0);
            }                     
          
        }
        catch (Exception e) {e.printStackTrace();}
    }       
    
    /**
     * Same steps as jTextPrecioUnitarioFocusLost; only the else branch differs, zeroing the
     * quantity instead of the price. Keep the two in step.
     */
    private void jTextCantidadFocusLost(FocusEvent evt) {
        try
        {
            foc_evt_aux = evt;
            double cantidad, precioUnitario;
            if ((!jTextCantidad.getText().equals("")) && (!jTextPrecioUnitario.getText().equals("")))
            {
                
                
                cantidad=printDouble2D(Double.valueOf(jTextCantidad.getText()));
                precioUnitario=printDouble2D(Double.valueOf(jTextPrecioUnitario.getText()));   
                totalBruto=printDouble2D(new Double(cantidad*precioUnitario));
                
                if (totalCargos != 0)
                {
                    for (int i=tmodelCargos.getRowCount()-1;i >= 0;i--)
                    {
                        tmodelCargos.removeRow(i);
                    }
                    tablaCargos.setModel(tmodelCargos);
                    totalCargos=0;
                    jTextCantidadC.setText(String.valueOf(printDouble2D(new Double(0))));
                    jTextPorcentajeC.setText(String.valueOf(printDouble2D(new Double(0))));
                }
                if (totalDescuentos != 0)
                {
                    for (int i=tmodelDescuentos.getRowCount()-1;i >= 0;i--)
                    {
                        tmodelDescuentos.removeRow(i);
                    }
                    tablaDescuentos.setModel(tmodelDescuentos);
                    totalDescuentos=0;
                    jTextCantidadD.setText(String.valueOf(printDouble2D(new Double(0))));
                    jTextPorcentajeD.setText(String.valueOf(printDouble2D(new Double(0))));
                }
                
                baseImponible=printDouble2D(new Double(totalBruto-totalDescuentos+totalCargos));
                totalLinea=printDouble2D(new Double(baseImponible+totalImpuestos));   
                

                
                
                jTextTotalBruto.setText(String.valueOf(totalBruto));
                jTextCantidadC.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextPorcentajeC.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextCantidadD.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextPorcentajeD.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextCuota.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextPorcentajeI.setText(String.valueOf(printDouble2D(new Double(0))));
                jComboBoxImpuesto.setSelectedIndex(0);
            }
            else
            {
                jTextTotalBruto.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextPorcentajeI.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextCantidadD.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextPorcentajeD.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextCantidadC.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextPorcentajeC.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextCantidad.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextCuota.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextPorcentajeI.setText(String.valueOf(printDouble2D(new Double(0))));
                jComboBoxImpuesto.setSelectedIndex(0);
            }                     
        }
        catch (Exception e) {e.printStackTrace();}
    }
    
    
}
