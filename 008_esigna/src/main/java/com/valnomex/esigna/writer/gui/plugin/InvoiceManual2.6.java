package com.valnomex.esigna.writer.gui.plugin;

import com.valnomex.esigna.admin.data.AddressDefinition;
import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.factura.data.InvoiceDefinition;
import com.valnomex.esigna.factura.data.InvoiceLineDefinition;
import com.valnomex.esigna.factura.data.xml.cci.CCIInvoice;
import com.valnomex.esigna.factura.data.xml.cci.CCIInvoicev1_2;
import com.valnomex.esigna.factura.data.xml.cci.CCIInvoicev2_0;
import com.valnomex.esigna.factura.data.xml.cci.CCIInvoicev3_0;
import com.valnomex.esigna.factura.data.xml.cci.CCIInvoicev3_1;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Formulario para crear el xml con el formato de factura electrónica.
 */
public class InvoiceManual2 extends javax.swing.JDialog {
	private InvoiceDefinition			factura				= new InvoiceDefinition();
	double								totalVencimientos;
	double								totalCargos;
	double								totalBruto;
	double								totalDescuentos;
	double								totalLinea;
	double								baseImponible;
	double								totalImpuestos;
	double								totalBrutoG;
	double								totalCargosG;
	double								totalDescuentosG;
	double								baseImponibleG;
	double								totalImpuestosG;
	private byte[]						invb;
	private boolean						nuevo				= false;
	int									version				= 0;
	ActionEvent							act_evt_aux			= null;
	FocusEvent							foc_evt_aux			= null;
	private javax.swing.JTextField		Ecalle;
	private javax.swing.JTextField		Ecif;
	private javax.swing.JTextField		Eciudad;
	private javax.swing.JTextField		Ecodpais;
	private javax.swing.JTextField		Ecp;
	private javax.swing.JTextField		Edistrito;
	private javax.swing.JTextField		Enombre;
	private javax.swing.JTextField		Epais;
	private javax.swing.JTextField		Eregion;
	private org.jdesktop.swingx.JXDatePicker	JXFechaFactura;
	private org.jdesktop.swingx.JXDatePicker	JXPeriodoFinR;
	private org.jdesktop.swingx.JXDatePicker	JXPeriodoInicioR;
	private javax.swing.JTextField		Rcalle;
	private javax.swing.JTextField		Rcif;
	private javax.swing.JTextField		Rciudad;
	private javax.swing.JTextField		Rcodpais;
	private javax.swing.JTextField		Rcp;
	private javax.swing.JTextField		Rdistrito;
	private javax.swing.JTextField		Rnombre;
	private javax.swing.JTextField		Rpais;
	private javax.swing.JTextField		Rregion;
	private javax.swing.JCheckBox		jCheckRectificativa;
	private javax.swing.JComboBox		jComboBoxImpuesto;
	private javax.swing.JComboBox		jComboFormaPago;
	private javax.swing.JComboBox		jComboMetodoR;
	private javax.swing.JComboBox		jComboRazonR;
	private javax.swing.JTextField		jTextCCC;
	private javax.swing.JTextField		jTextCuota;
	private javax.swing.JTextField		jTextNumFactura;
	private javax.swing.JTextField		jTextNumFacturaR;
	private javax.swing.JTextField		jTextPorcentajeI;
	private javax.swing.JTextField		jTextSerieFactura;
	private javax.swing.JTextField		jTextSerieFacturaR;
	private javax.swing.JTextField		jTextTotalFactura;
	private javax.swing.JTable			tabla;
	private javax.swing.JTable			tablaVencimientos;

	private void jComboBoxImpuestoFocusLost(java.awt.event.FocusEvent evt)
	{
		try
		{
			foc_evt_aux = evt;
			String opcion = (String) jComboBoxImpuesto.getSelectedItem();

			// Only IRPF lets the user type a rate, starting from 0. Each IVA option fixes the
			// rate, and an option not listed here leaves the previous text in place.
			if (opcion.equals("IRPF"))
			{
				jTextPorcentajeI.setEditable(true);
				jTextPorcentajeI.setText(String.valueOf(printDouble2D(new Double(0))));
			}
			else
			{
				jTextPorcentajeI.setEditable(false);

				if (opcion.equals("IVA 0%"))
				{
					jTextPorcentajeI.setText(String.valueOf(printDouble2D(new Double(0))));
				}

				if (opcion.equals("IVA 4%"))
				{
					jTextPorcentajeI.setText(String.valueOf(printDouble2D(new Double(4))));
				}

				if (opcion.equals("IVA 7%"))
				{
					jTextPorcentajeI.setText(String.valueOf(printDouble2D(new Double(7))));
				}

				if (opcion.equals("IVA 16%"))
				{
					jTextPorcentajeI.setText(String.valueOf(printDouble2D(new Double(16))));
				}
			}

			// The base is gross plus charges minus discounts: 100 + 10 - 5 gives 105, so at 16%
			// the quota is 16.80 and totalLinea is 121.80.
			baseImponible = totalBruto + totalCargos - totalDescuentos;
			totalLinea = baseImponible;

			// The rate is turned into a fraction before printDouble2D, so 16 becomes 0.16 and is
			// multiplied directly by the base.
			double porcentajeI = printDouble2D(new Double(Double.valueOf(jTextPorcentajeI.getText()).doubleValue() / 100));
			totalImpuestos = baseImponible * porcentajeI;

			jTextCuota.setText(String.valueOf(printDouble2D(new Double(totalImpuestos))));

			totalLinea = baseImponible + totalImpuestos;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void jTextPorcentajeIFocusLost(java.awt.event.FocusEvent evt)
	{
		try
		{
			foc_evt_aux = evt;

			// An empty or zero rate resets both fields to zero and skips the recalculation, so
			// baseImponible, totalImpuestos and totalLinea keep their previous values.
			if (jTextPorcentajeI.getText().equals("") || (printDouble2D(Double.valueOf(jTextPorcentajeI.getText())) == printDouble2D(new Double(0))))
			{
				jTextPorcentajeI.setText(String.valueOf(printDouble2D(new Double(0))));
				jTextCuota.setText(String.valueOf(printDouble2D(new Double(0))));
			}
			else
			{
				baseImponible = totalBruto + totalCargos - totalDescuentos;
				totalLinea = baseImponible;

				double porcentajeI = printDouble2D(Double.valueOf(jTextPorcentajeI.getText()));
				totalImpuestos = printDouble2D(new Double(baseImponible * (porcentajeI / 100)));
				jTextCuota.setText(String.valueOf(printDouble2D(Double.valueOf(totalImpuestos))));

				totalLinea = printDouble2D(new Double(baseImponible + totalImpuestos));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void SalirActionPerformed(java.awt.event.ActionEvent evt)
	{
		act_evt_aux = evt;
		dispose();
	}

	private void GuardaEnVectorActionPerformed(java.awt.event.ActionEvent evt)
	{
		try
		{
			act_evt_aux = evt;
			Vector errores = new Vector();

			if (tabla.getRowCount() <= 0)
			{
				errores.add("- No hay líneas en la factura");
			}

			if (tablaVencimientos.getRowCount() <= 0)
			{
				errores.add("- No hay vencimientos en la factura");
			}

			if (!jTextTotalFactura.getText().equals(""))
			{
				// The rounded total must equal totalVencimientos exactly as doubles. When the
				// total field is empty this check is skipped.
				if (printDouble2D(Double.valueOf(jTextTotalFactura.getText())) != totalVencimientos)
				{
					errores.add("- La suma de los vencimientos y el total de la factura deben coincidir");
				}
			}

			if (jTextNumFactura.getText().equals(""))
			{
				errores.add("- Rellena el numero de la factura");
			}

			if (jTextSerieFactura.getText().equals(""))
			{
				errores.add("- Rellena la serie de la factura");
			}

			if (Enombre.getText().equals(""))
			{
				errores.add("- Rellena el nombre del emisor");
			}

			if (jCheckRectificativa.isSelected())
			{
				String metodoR = (String) jComboMetodoR.getSelectedItem();

				if (metodoR.equals("Rectificación íntegra") || metodoR.equals("Rectificación por diferencias"))
				{
					if (jTextNumFacturaR.getText().equals(""))
					{
						errores.add("- Rellena el numero de la factura rectificada");
					}
				}

				if (jTextSerieFacturaR.getText().equals(""))
				{
					errores.add("- Rellena la serie de la factura rectificada");
				}

				if (JXPeriodoInicioR.getDate().after(JXPeriodoFinR.getDate()))
				{
					errores.add("- La fecha de inicio del período de facturación\n" + "  debe ser anterior a la fecha de fin");
				}
			}

			// Datos emisor
			if (Ecif.getText().equals(""))
			{
				errores.add("- Rellena el CIF del emisor");
			}
			else
			{
				if (!checkNIF(Ecif.getText()))
				{
					errores.add("- El formato del CIF del emisor es incorrecto");
				}
			}

			if (Ecalle.getText().equals(""))
			{
				errores.add("- Rellena la calle del emisor");
			}

			if (Ecp.getText().equals(""))
			{
				errores.add("- Rellena el CP del emisor");
			}
			else
			{
				// Only the length is checked, so any five characters pass.
				if (Ecp.getText().length() != 5)
				{
					errores.add("- El CP del emisor debe tener 5 números");
				}
			}

			if (Eciudad.getText().equals(""))
			{
				errores.add("- Rellena la ciudad del emisor");
			}

			if (Edistrito.getText().equals(""))
			{
				errores.add("- Rellena el distrito del emisor");
			}

			if (Ecodpais.getText().equals(""))
			{
				errores.add("- Rellena el código del país del emisor");
			}

			if (Epais.getText().equals(""))
			{
				errores.add("- Rellena el país del emisor");
			}

			if (Eregion.getText().equals(""))
			{
				errores.add("- Rellena la región del emisor");
			}

			// Datos receptor
			if (Rnombre.getText().equals(""))
			{
				errores.add("- Rellena el nombre del receptor");
			}

			if (Rcif.getText().equals(""))
			{
				errores.add("- Rellena el CIF del receptor");
			}
			else
			{
				if (!checkNIF(Rcif.getText()))
				{
					errores.add("- El formato del CIF del receptor es incorrecto");
				}
			}

			if (Rcalle.getText().equals(""))
			{
				errores.add("- Rellena la calle del receptor");
			}

			if (Rcp.getText().equals(""))
			{
				errores.add("- Rellena el CP del receptor");
			}
			else
			{
				if (Rcp.getText().length() != 5)
				{
					errores.add("- El CP del receptor debe tener 5 números");
				}
			}

			if (Rciudad.getText().equals(""))
			{
				errores.add("- Rellena la ciudad del receptor");
			}

			if (Rdistrito.getText().equals(""))
			{
				errores.add("- Rellena el distrito del receptor");
			}

			if (Rcodpais.getText().equals(""))
			{
				errores.add("- Rellena el código del país del receptor");
			}

			if (Rpais.getText().equals(""))
			{
				errores.add("- Rellena el país del receptor");
			}

			if (Rregion.getText().equals(""))
			{
				errores.add("- Rellena la región del receptor");
			}

			// Validation requires a CCC for the fourth payment option by position, while the copy
			// below checks the text "Transferencia Bancaria". Both must keep referring to the same
			// entry.
			if (jComboFormaPago.getSelectedIndex() + 1 == 4)
			{
				if (jTextCCC.getText().equals(""))
				{
					errores.add("- Rellena el campo CCC");
				}
			}

			// All problems are gathered first and shown in one dialog. Nothing is written into
			// factura while any error remains, and the dialog stays open.
			if (!errores.isEmpty())
			{
				String listaErrores = "Errores:\n";

				for (int i = 0; i < errores.size(); i++)
				{
					listaErrores = (listaErrores + (String) errores.get(i) + "\n");
				}

				JOptionPane.showMessageDialog(this, listaErrores, "Atención", JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				AddressDefinition objSellerAddress = new AddressDefinition();
				AddressDefinition objBuyerAddress = new AddressDefinition();
				objSellerAddress = getAddressDefinition(Ecalle.getText(), Ecp.getText(), Eciudad.getText(), Ecodpais.getText(), Epais.getText(), Eregion.getText(), Edistrito.getText());
				factura.sellerAddress = objSellerAddress;
				objBuyerAddress = getAddressDefinition(Rcalle.getText(), Rcp.getText(), Rciudad.getText(), Rcodpais.getText(), Rpais.getText(), Rregion.getText(), Rdistrito.getText());
				factura.buyerAddress = objBuyerAddress;
				factura.sellerIdentification = Ecif.getText();
				factura.buyerIdentification = Rcif.getText();
				factura.sellerName = Enombre.getText();
				factura.buyerName = Rnombre.getText();
				// The total is parsed as a float and then widened to double.
				factura.totalInvoiceAmount = printDouble2D(new Double(Float.valueOf(jTextTotalFactura.getText()).doubleValue()));
				factura.invoiceNumber = jTextNumFactura.getText();
				factura.invoiceSerialNumber = jTextSerieFactura.getText();
				factura.invoiceDate = JXFechaFactura.getDate();

				if (jCheckRectificativa.isSelected())
				{
					factura.invoiceClass = "Original rectificativa";
					factura.InvoiceCorrectedNumber = jTextNumFacturaR.getText();
					factura.InvoiceCorrectedSeriesCode = jTextSerieFacturaR.getText();
					factura.ReasonCode = (String) jComboRazonR.getSelectedItem();
					factura.CorrectionMethod = (String) jComboMetodoR.getSelectedItem();
					factura.TaxStartDate = JXPeriodoInicioR.getDate();
					factura.TaxEndDate = JXPeriodoFinR.getDate();
				}

				// The package quantity is the number of invoice lines.
				factura.TotalPackageQuantity = tabla.getRowCount();
				// The invoice-level amounts come from the G totals, not from the fields the focus
				// handlers recompute.
				factura.discount = totalDescuentosG;
				factura.totalcharge = totalCargosG;
				factura.LineExtensionTotalAmount = totalBrutoG;
				factura.taxableAmount = baseImponibleG;
				factura.taxAmount = totalImpuestosG;
				factura.paymentMeans = (String) jComboFormaPago.getSelectedItem();
				factura.paymentMeansDescription = (String) jComboFormaPago.getSelectedItem();

				if (factura.paymentMeans.equals("Transferencia Bancaria"))
				{
					factura.sellerCCC = jTextCCC.getText();
				}

				// Column 0 must hold a date in DATETIME_FORMAT_DMYHMS_BSEP form and column 1 the
				// amount as a String.
				for (int i = 0; i < tablaVencimientos.getRowCount(); i++)
				{
					factura.setPaymentTerm(Double.valueOf((String) tablaVencimientos.getValueAt(i, 1)), AppFormatter.getDate((String) tablaVencimientos.getValueAt(i, 0), AppFormatter.DATETIME_FORMAT_DMYHMS_BSEP));
				}

				for (int i = 0; i < tabla.getRowCount(); i++)
				{
					InvoiceLineDefinition linea = new InvoiceLineDefinition();
					// j walks the table columns in order: description, quantity, unit price,
					// gross, charge, discount, then the tax group and the total. Reordering the
					// table columns means changing these reads.
					int j = 0;

					linea.description = (String) tabla.getValueAt(i, j);
					j++;

					linea.quantity = printDouble2D(new Double(Float.valueOf((String) tabla.getValueAt(i, j)).doubleValue()));
					j++;

					linea.unitPrice = printDouble2D(new Double(Float.valueOf((String) tabla.getValueAt(i, j)).doubleValue()));
					j++;

					linea.grossAmount = printDouble2D(new Double(Float.valueOf((String) tabla.getValueAt(i, j)).doubleValue()));
					j++;

					if (Float.valueOf((String) tabla.getValueAt(i, j)).doubleValue() != 0)
					{
						linea.charge = printDouble2D(new Double(Float.valueOf((String) tabla.getValueAt(i, j)).doubleValue()));
						// The percentage is derived from the gross amount: charge 5 on gross 50
						// gives chargePercent 10. A zero charge column leaves charge and
						// chargePercent unset.
						linea.chargePercent = printDouble2D(new Double((linea.charge * 100) / linea.grossAmount));
					}
					j++;

					if (Float.valueOf((String) tabla.getValueAt(i, j)).doubleValue() != 0)
					{
						linea.discount = printDouble2D(new Double(Float.valueOf((String) tabla.getValueAt(i, j)).doubleValue()));
						linea.discountPercent = printDouble2D(new Double((linea.discount * 100) / linea.grossAmount));
					}
					j++;

					// Column j+2 holds the line's tax amount. If it is non-zero, the taxable base
					// is read at j, the tax at j+2, and the rate is derived from them: base 100
					// and tax 16 give percentTax 16. Otherwise all three columns are skipped.
					// Either way j ends on the total-price column.
					if (Float.valueOf((String) tabla.getValueAt(i, (j + 2))).doubleValue() != 0)
					{
						linea.taxable = printDouble2D(new Double(Float.valueOf((String) tabla.getValueAt(i, j)).doubleValue()));
						j += 2;
						linea.totalTax = printDouble2D(new Double(Float.valueOf((String) tabla.getValueAt(i, j)).doubleValue()));
						linea.percentTax = printDouble2D(new Double((linea.totalTax * 100) / linea.taxable));
						j++;
					}
					else
					{
						j += 3;
					}

					linea.totalPrice = printDouble2D(new Double(Float.valueOf((String) tabla.getValueAt(i, j)).doubleValue()));
					linea.invoicenumber = jTextNumFactura.getText();

					factura.addInvoiceLine(linea);
				}

				// Tax lines are built only after every invoice line has been added, from each
				// line's taxable base and total price.
				for (int j = 0; j < factura.getInvoiceLinesLength(); j++)
				{
					InvoiceLineDefinition invl = factura.getInvoiceLine(j);
					factura.addToTaxLine(invl.taxable, invl.totalPrice);
				}

				factura.invoiceLanguageName = "es";

				Object o;

				setVersion(4);

				// Any version above 3 falls to the default and builds the same CCIInvoicev3_1 as
				// case 3.
				switch (version)
				{
					case 0:
						o = new CCIInvoicev1_2();
						break;
					case 1:
						o = new CCIInvoicev2_0();
						break;
					case 2:
						o = new CCIInvoicev3_0();
						break;
					case 3:
						o = new CCIInvoicev3_1();
						break;
					default:
						o = new CCIInvoicev3_1();
				}
				
				((CCIInvoice) o).setRepositoryPath("C:\\Documents and Settings\\jdoe.EXAMPLE\\Escritorio");
				((CCIInvoice) o).insertar(factura);

				((CCIInvoice) o).insertar(factura);

				// invb and nuevo are set only after a successful build. On any earlier exception
				// getInvb keeps returning its previous value.
				invb = ((CCIInvoice) o).getByteArray();
				nuevo = true;

				// The dialog closes only on success. Validation errors and exceptions leave it
				// open.
				dispose();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void jComboFormaPagoFocusLost(java.awt.event.FocusEvent evt)
	{
		try
		{
			foc_evt_aux = evt;

			// Index 3 must stay the same entry that validation requires a CCC for.
			if (jComboFormaPago.getSelectedIndex() == 3)
			{
				jTextCCC.setEditable(true);
			}
			else
			{
				jTextCCC.setEditable(false);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Métodos para devolver valores por variables
	public byte[] getInvb()
	{
		return invb;
	}

	public InvoiceDefinition getFactura()
	{
		return factura;
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[])
	{
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		java.awt.EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					InvoiceManual2 dialog = new InvoiceManual2(new javax.swing.JFrame(), true);
					dialog.addWindowListener(new java.awt.event.WindowAdapter()
					{
						@Override
						public void windowClosing(java.awt

						.event.WindowEvent e)
						{
							// Closing the standalone dialog ends the process with status 1.
							System.exit(1);
						}
					});
					dialog.setVisible(true);
				}
			});
	}
}
