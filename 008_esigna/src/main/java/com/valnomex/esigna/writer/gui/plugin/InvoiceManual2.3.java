package com.valnomex.esigna.writer.gui.plugin;

import com.valnomex.esigna.admin.data.AddressDefinition;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Vector;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import org.jdesktop.swingx.JXDatePicker;

/**
 * This dialog builds a manual invoice. Global charges and discounts are kept as table rows of
 * concept, amount and percentage, all Strings. Running totals are held in doubles and copied to
 * the summary fields after each change.
 */
public class InvoiceManual2 extends JDialog
{

    DefaultTableModel tmodelCargosG, tmodelDescuentosG;
    /**
     * These doubles are the source for the summary fields. Each handler recomputes base and total
     * from them, not from the table.
     */
    double totalFactura, totalBrutoG, totalCargosG, totalDescuentosG, baseImponibleG, totalImpuestosG;
    private boolean nuevo = false;

    int version = 0;

    ActionEvent act_evt_aux = null;
    FocusEvent foc_evt_aux = null;

    private JXDatePicker JXPeriodoFinR;
    private JXDatePicker JXPeriodoInicioR;
    private JCheckBox jCheckRectificativa;
    private JComboBox jComboMetodoR;
    private JComboBox jComboRazonR;
    private JTextField jTextCantidadCG;
    private JTextField jTextCantidadDG;

    private JTextArea jTextConceptoCargoG;
    private JTextArea jTextConceptoDG;

    private JTextField jTextInfoBIG;
    private JTextField jTextInfoBrutoG;
    private JTextField jTextInfoCargosG;
    private JTextField jTextInfoDescuentosG;
    private JTextField jTextInfoImpuestosG;
    private JTextField jTextInfoTotalFactura;

    private JTextField jTextNumFacturaR;

    private JTextField jTextPorcentajeCG;
    private JTextField jTextPorcentajeDG;
    private JTextField jTextSerieFacturaR;

    private JTextField jTextTotalFactura;
    private JTable tablaCargosG;
    private JTable tablaDescuentosG;

    public void setVersion(int v)
    {
        // Versions 1 to 4 are stored as 0 to 3. Any other value, such as 0 or 7, falls back to 3,
        // the same as version 4.
        if (v >= 1 && v <= 4) {
            version = v - 1;
        } else {
            version = 3;
        }
    }

    /////////////////Mis Metodos/////////////////
    /** Imprime para un double de 2 decimales*/
    public double printDouble2D(Double value) {
        String pattern = "0.00";
        String strvalue = "";
        Double val = null;
        try {
            val = value;
            strvalue = val.toString();
            DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
            // The separator is forced to '.' so that Double.parseDouble can read the formatted
            // text back in any default locale. For example, 12.3456 is formatted as "12.35" and
            // returned as 12.35.
            simbolos.setDecimalSeparator('.');
            DecimalFormat dc = new DecimalFormat(pattern, simbolos);
            strvalue = dc.format(value);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return Double.parseDouble(strvalue);
    }

    public boolean esNuevo()
    {
        return nuevo;
    }

    private boolean checkNIF(String elNIF)
    {
        boolean resul = false;
        // A null argument fails here, before the try block, so it reaches the caller.
        String temp = elNIF.toUpperCase();

        try {
            // A trailing letter selects the NIF check and a leading letter the CIF check. When
            // both ends are letters, the NIF check wins. A 10-character value must contain a
            // hyphen; only the first hyphen is removed before the same dispatch. Any other length
            // is rejected.
            if (temp.length() == 8 || temp.length() == 9) {
                if (Character.isLetter(temp.charAt(temp.length() - 1))) {
                    resul = validaNIF(temp);
                } else if (Character.isLetter(temp.charAt(0))) {
                    resul = validaCIF(temp);
                }
            } else if (temp.length() == 10) {
                if (temp.indexOf("-") > -1) {
                    temp = temp.replaceFirst("-", "");
                } else {
                    return false;
                }
                if (Character.isLetter(temp.charAt(temp.length() - 1))) {
                    resul = validaNIF(temp);
                } else if (Character.isLetter(temp.charAt(0))) {
                    resul = validaCIF(temp);
                }

            } else {
                return false;
            }
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return (resul);
    }

    private boolean validaNIF(String elNIF)
    {
        //Validador numero de identificacion fiscal español
        String dni = elNIF.substring(0, elNIF.length() - 1);
        String let = elNIF.substring(elNIF.length() - 1);
        String cadena = "TRWAGMYFPDXBNJZSQVHLCKET";
        // The number before the final letter, taken mod 23, indexes the letter table. 12345678 %
        // 23 = 14, which selects "Z", so "12345678Z" passes. A non-numeric body throws
        // NumberFormatException, and checkNIF turns that into false.
        int posicion = (Integer.parseInt(dni) % 23);
        String letra = cadena.substring(posicion, posicion + 1);
        if (!letra.equals(let.toUpperCase()))
            return (false);

        return (true);
    }

   private boolean validaCIF(String elCIF)
    {
        //Validador del CIF de una empresa
        try
        {
            String[] let = {"A","B","C","D","E","F","G","H","I","J"};
            int[] v1 = {0,2,4,6,8,1,3,5,7,9};
            int temp = 0;

            // Positions 1 to 7 after the leading letter must be digits. Odd positions go through
            // v1, where v1[d] is the digit sum of 2*d (7 becomes 14, so 5). Even positions are
            // added as they are. For 1234567 the sum is 2+2+6+4+1+6+5 = 26, so the control value
            // is 10-6 = 4.
            for (int i = 2; i <= 6; i+=2){
                temp+=v1[Integer.parseInt(elCIF.substring(i - 1, i))];
                temp+=Integer.parseInt(elCIF.substring(i, i + 1));
            }
            temp+=v1[Integer.parseInt(elCIF.substring(7, 8))];
            // The control value lies in 1..10. The last character may be that number, "0" when it
            // is 10, or the letter let[control-1]. For 1234567 that means a trailing "4" or "D".
            temp = 10 - (temp % 10);

            if (elCIF.endsWith(String.valueOf(temp)))
                return (true);
            if (temp == 10 && elCIF.endsWith("0"))
                return (true);
            if (elCIF.endsWith(let[temp - 1]))
                return (true);
        }
        catch (NumberFormatException ex)
        {
            return (false);
        }
        catch (Exception e)
        {
            return (false);
        }

        return (false);
    }

    public AddressDefinition getAddressDefinition(String name, String postalCode, String city, String country, String countryName, String region, String district) {
        AddressDefinition objAddressDefinition = new AddressDefinition();

        objAddressDefinition.name = name;
        objAddressDefinition.postalCode = postalCode;
        objAddressDefinition.city = city;
        objAddressDefinition.country = country;
        objAddressDefinition.countryName = countryName;
        objAddressDefinition.region = region;
        objAddressDefinition.district = district;

        return objAddressDefinition;
    }

    private void jCheckRectificativaActionPerformed(ActionEvent evt)
    {
        try
        {
            act_evt_aux = evt;

            if(jCheckRectificativa.isSelected())
            {
                //activamos
                jTextNumFacturaR.setEditable(true);
                jTextSerieFacturaR.setEditable(true);
                jComboRazonR.setEnabled(true);
                jComboMetodoR.setEnabled(true);
                JXPeriodoInicioR.setEnabled(true);
                JXPeriodoFinR.setEnabled(true);
            }
            else
            {
                // Unticking the rectifying option clears the number and series and resets both
                // combos to their first entry. The period pickers are disabled but keep their
                // dates.
                jTextNumFacturaR.setEditable(false);
                jTextSerieFacturaR.setEditable(false);
                jComboRazonR.setEnabled(false);
                jComboMetodoR.setEnabled(false);
                JXPeriodoInicioR.setEnabled(false);
                JXPeriodoFinR.setEnabled(false);
                //borramos campos
                jTextNumFacturaR.setText("");
                jTextSerieFacturaR.setText("");
                jComboRazonR.setSelectedIndex(0);
                jComboMetodoR.setSelectedIndex(0);
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jButtonBorrarCargoGActionPerformed(ActionEvent evt)
    {
        try
        {
            act_evt_aux = evt;

            if(tablaCargosG.getRowCount()>0 && tablaCargosG.getSelectedRow()!=-1)
            {
                // Column 1 holds the amount as the String written by the add handler. The amount
                // is read before removeRow, while the selected row still exists. The view row
                // index goes straight to the model, so rows must stay in model order.
                totalCargosG-=printDouble2D(Double.valueOf((String)tablaCargosG.getValueAt(tablaCargosG.getSelectedRow(), 1 )));

                // Every change keeps base = bruto + cargos - descuentos and total = base +
                // impuestos. With bruto 100, cargos 10, descuentos 5 and impuestos 21, base is 105
                // and total is 126.
                baseImponibleG = totalBrutoG+totalCargosG-totalDescuentosG;

                totalFactura = baseImponibleG+totalImpuestosG;
                jTextTotalFactura.setText(String.valueOf(printDouble2D(new Double(totalFactura)))); //Total

                int indice = tablaCargosG.getSelectedRow();
                tmodelCargosG.removeRow(indice);
                tablaCargosG.setModel(tmodelCargosG);

                //Panel Resumen//
                jTextInfoDescuentosG.setText(String.valueOf(printDouble2D(new Double (totalDescuentosG))));// Descuentos Globales
                jTextInfoCargosG.setText(String.valueOf(printDouble2D(new Double (totalCargosG))));// Cargos Globales
                jTextInfoBrutoG.setText(String.valueOf(printDouble2D(new Double (totalBrutoG))));// Bruto
                jTextInfoBIG.setText(String.valueOf(printDouble2D(new Double (baseImponibleG))));// Base Imponible
                jTextInfoImpuestosG.setText(String.valueOf(printDouble2D(new Double (totalImpuestosG))));// Impuestos
                jTextInfoTotalFactura.setText(String.valueOf(printDouble2D(new Double(totalFactura))));// Total
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jButtonAñadirCargoGActionPerformed(ActionEvent evt)
    {
        try
        {
            act_evt_aux = evt;

            int tipoError = 0; //no hay error
            // The amount is rounded before the check, so 0.004 becomes 0.00 and is rejected.
            // Non-numeric text throws before any dialog is shown; the catch only prints it, so
            // nothing is added.
            if(printDouble2D(Double.valueOf(jTextCantidadCG.getText()))<=printDouble2D(new Double(0.0)))
            {
                tipoError=1;
            }
            if(jTextConceptoCargoG.getText().equals(""))
            {
                tipoError=2;
            }
            // This check runs last so that the combined message replaces the single ones when both
            // fields are wrong.
            if(printDouble2D(Double.valueOf(jTextCantidadCG.getText()))<=printDouble2D(new Double(0.0)) && jTextConceptoCargoG.getText().equals(""))
            {
                tipoError=3;
            }
            switch(tipoError)
            {
                case 1:
                    JOptionPane.showMessageDialog(this,"Error:\n   *La cantidad del cargo tiene que ser mayor que 0","Atención",JOptionPane.ERROR_MESSAGE);
                    break;
                case 2:
                    JOptionPane.showMessageDialog(this,"Error:\n   *El concepto no puede estar vacio","Atención",JOptionPane.ERROR_MESSAGE);
                    break;
                case 3:
                    JOptionPane.showMessageDialog(this,"Error:\n   *La cantidad del cargo tiene que ser mayor que 0\n   *El concepto no puede estar vacio","Atención",JOptionPane.ERROR_MESSAGE);
                    break;
                default:
                    // The amount is rounded to two decimals before it is accumulated. The total
                    // and the stored row therefore agree with what the summary fields show.
                    totalCargosG+=printDouble2D(Double.valueOf(jTextCantidadCG.getText()));

                    baseImponibleG = totalBrutoG+totalCargosG-totalDescuentosG;

                    totalFactura = baseImponibleG+totalImpuestosG;
                    jTextTotalFactura.setText(String.valueOf(printDouble2D(new Double(totalFactura)))); //Total

                   Vector datos = new Vector(); //Vector contenedor de datos para una fila
                   datos.add(jTextConceptoCargoG.getText()); //Añado nombre
                   datos.add(String.valueOf(printDouble2D(Double.valueOf(jTextCantidadCG.getText())))); //Añado la cantidad
                   datos.add(String.valueOf(printDouble2D(Double.valueOf(jTextPorcentajeCG.getText())))); //y el porcentaje
                   tmodelCargosG.addRow(datos); //Añado el vector la tablamodel
                   tablaCargosG.setModel(tmodelCargosG); //Añado la tablamodel a la tabla
                   tablaCargosG.repaint(); //Repinto la tabla

                   // String.valueOf of a double prints "0.0", not "0.00". Fields reset here show
                   // one decimal.
                   jTextCantidadCG.setText(String.valueOf(printDouble2D(Double.valueOf(0.0)))); //Cantidad
                   jTextConceptoCargoG.setText(""); //Concepto
                   jTextPorcentajeCG.setText(String.valueOf(printDouble2D(Double.valueOf(0.0)))); //Porcentaje

                   //Panel Resumen//
                   jTextInfoDescuentosG.setText(String.valueOf(printDouble2D(new Double (totalDescuentosG))));// Descuentos Globales
                   jTextInfoCargosG.setText(String.valueOf(printDouble2D(new Double (totalCargosG))));// Cargos Globales
                   jTextInfoBrutoG.setText(String.valueOf(printDouble2D(new Double (totalBrutoG))));// Bruto
                   jTextInfoBIG.setText(String.valueOf(printDouble2D(new Double (baseImponibleG))));// Base Imponible
                   jTextInfoImpuestosG.setText(String.valueOf(printDouble2D(new Double (totalImpuestosG))));// Impuestos
                   jTextInfoTotalFactura.setText(String.valueOf(printDouble2D(new Double(totalFactura))));// Total
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jTextCantidadCGFocusLost(FocusEvent evt)
    {
        try
        {
            foc_evt_aux = evt;

            if(!jTextCantidadCG.getText().equals(""))
            {
                // The percentage is recalculated only when the displayed total is non-zero. With
                // cantidad 15 and bruto 200, it becomes 15*100/200 = 7.5.
                if(printDouble2D(Double.valueOf(jTextTotalFactura.getText()))!=printDouble2D(new Double(0.0)))
                {
                    double porcentajeCG = (Double.valueOf(jTextCantidadCG.getText())*100)/totalBrutoG;
                    jTextPorcentajeCG.setText(String.valueOf(printDouble2D(new Double(porcentajeCG))));
                }
            }
            else
            {
                // Clearing the amount resets both linked fields to zero rather than leaving one of
                // them empty.
                jTextPorcentajeCG.setText(String.valueOf(printDouble2D(new Double(0.0))));
                jTextCantidadCG.setText(String.valueOf(printDouble2D(new Double(0.0))));
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jTextPorcentajeCGFocusLost(FocusEvent evt)
    {
        try
        {
            foc_evt_aux = evt;

            if(!jTextPorcentajeCG.getText().equals(""))
            {
                // The inverse of the amount handler is used here: 10% of a bruto of 200 gives an
                // amount of 20.0. This guard reads the totalFactura field rather than the text
                // box.
                if(totalFactura!=0)
                {
                    double cantidadCG = (Double.valueOf(jTextPorcentajeCG.getText())*totalBrutoG)/100;
                    jTextCantidadCG.setText(String.valueOf(printDouble2D(new Double(cantidadCG))));
                }
            }
            else
            {
                jTextPorcentajeCG.setText(String.valueOf(printDouble2D(new Double(0.0))));
                jTextCantidadCG.setText(String.valueOf(printDouble2D(new Double(0.0))));
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jButtonAñadirDescuentosGActionPerformed(ActionEvent evt)
    {
        try
        {
            act_evt_aux = evt;

            int tipoError = 0; //no hay error
            if(printDouble2D(Double.valueOf(jTextCantidadDG.getText()))<=printDouble2D(new Double(0.0)))
            {
                tipoError=1;
            }
            if(jTextConceptoDG.getText().equals(""))
            {
                tipoError=2;
            }
            if(printDouble2D(Double.valueOf(jTextCantidadDG.getText()))<=printDouble2D(new Double(0.0)) && jTextConceptoDG.getText().equals(""))
            {
                tipoError=3;
            }
            switch(tipoError)
            {
                case 1:
                    JOptionPane.showMessageDialog(this,"Error:\n   *La cantidad del cargo tiene que ser mayor que 0","Atención",JOptionPane.ERROR_MESSAGE);
                    break;
                case 2:
                    JOptionPane.showMessageDialog(this,"Error:\n   *El concepto no puede estar vacio","Atención",JOptionPane.ERROR_MESSAGE);
                    break;
                case 3:
                    JOptionPane.showMessageDialog(this,"Error:\n   *La cantidad del cargo tiene que ser mayor que 0\n   *El concepto no puede estar vacio","Atención",JOptionPane.ERROR_MESSAGE);
                    break;
                default:
                    // The discount is subtracted from the base through the shared formula. Its
                    // rounding and validation match those for charges.
                    totalDescuentosG+=printDouble2D(Double.valueOf(jTextCantidadDG.getText()));

                    baseImponibleG = totalBrutoG+totalCargosG-totalDescuentosG;

                    totalFactura = baseImponibleG+totalImpuestosG;
                    jTextTotalFactura.setText(String.valueOf(printDouble2D(new Double(totalFactura)))); //Total

                   Vector datos = new Vector(); //Vector contenedor de datos para una fila
                   datos.add(jTextConceptoDG.getText()); //Añado nombre
                   datos.add(String.valueOf(printDouble2D(Double.valueOf(jTextCantidadDG.getText())))); //Añado la cantidad
                   datos.add(String.valueOf(printDouble2D(Double.valueOf(jTextPorcentajeDG.getText())))); //y el porcentaje
                   tmodelDescuentosG.addRow(datos); //Añado el vector la tablamodel
                   tablaDescuentosG.setModel(tmodelDescuentosG); //Añado la tablamodel a la tabla
                   tablaDescuentosG.repaint(); //Repinto la tabla

                   jTextCantidadDG.setText(String.valueOf(printDouble2D(Double.valueOf(0.0)))); //Cantidad
                   jTextConceptoDG.setText(""); //Concepto
                   jTextPorcentajeDG.setText(String.valueOf(printDouble2D(Double.valueOf(0.0)))); //Porcentaje

                   //Panel Resumen//
                   jTextInfoDescuentosG.setText(String.valueOf(printDouble2D(new Double (totalDescuentosG))));// Descuentos Globales
                   jTextInfoCargosG.setText(String.valueOf(printDouble2D(new Double (totalCargosG))));// Cargos Globales
                   jTextInfoBrutoG.setText(String.valueOf(printDouble2D(new Double (totalBrutoG))));// Bruto
                   jTextInfoBIG.setText(String.valueOf(printDouble2D(new Double (baseImponibleG))));// Base Imponible
                   jTextInfoImpuestosG.setText(String.valueOf(printDouble2D(new Double (totalImpuestosG))));// Impuestos
                   jTextInfoTotalFactura.setText(String.valueOf(printDouble2D(new Double(totalFactura))));// Total
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jButtonBorrarDescuentosGActionPerformed(ActionEvent evt)
    {
        try
        {
            act_evt_aux = evt;

            if(tablaDescuentosG.getRowCount()>0 && tablaDescuentosG.getSelectedRow()!=-1)
            {
                // The read happens before removal, exactly as in the charges handler. Column 1 is
                // the amount String, and the selected view row is used as the model index.
                totalDescuentosG-=printDouble2D(Double.valueOf((String)tablaDescuentosG.getValueAt(tablaDescuentosG.getSelectedRow(), 1 )));

                baseImponibleG=totalBrutoG+totalCargosG-totalDescuentosG;

                totalFactura = baseImponibleG+totalImpuestosG;
                jTextTotalFactura.setText(String.valueOf(printDouble2D(new Double(totalFactura)))); //Total

                int indice = tablaDescuentosG.getSelectedRow();
                tmodelDescuentosG.removeRow(indice);
                tablaDescuentosG.setModel(tmodelDescuentosG);

                //Panel Resumen//
                jTextInfoDescuentosG.setText(String.valueOf(printDouble2D(new Double (totalDescuentosG))));// Descuentos Globales
                jTextInfoCargosG.setText(String.valueOf(printDouble2D(new Double (totalCargosG))));// Cargos Globales
                jTextInfoBrutoG.setText(String.valueOf(printDouble2D(new Double (totalBrutoG))));// Bruto
                jTextInfoBIG.setText(String.valueOf(printDouble2D(new Double (baseImponibleG))));// Base Imponible
                jTextInfoImpuestosG.setText(String.valueOf(printDouble2D(new Double (totalImpuestosG))));// Impuestos
                jTextInfoTotalFactura.setText(String.valueOf(printDouble2D(new Double(totalFactura))));// Total
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jTextCantidadDGFocusLost(FocusEvent evt)
    {
        try
        {
            foc_evt_aux = evt;

            if(!jTextCantidadDG.getText().equals(""))
            {
                if(printDouble2D(Double.valueOf(jTextTotalFactura.getText()))!=printDouble2D(new Double(0.0)))
                {
                    // The percentage is the discount amount relative to bruto. An amount of 30 on
                    // a bruto of 200 gives 15.0.
                    double porcentajeDG = (Double.valueOf(jTextCantidadDG.getText())*100)/totalBrutoG;
                    jTextPorcentajeDG.setText(String.valueOf(printDouble2D(new Double(porcentajeDG))));
                }
            }
            else
            {
                jTextPorcentajeDG.setText(String.valueOf(printDouble2D(new Double(0.0))));
                jTextCantidadDG.setText(String.valueOf(printDouble2D(new Double(0.0))));
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

}
