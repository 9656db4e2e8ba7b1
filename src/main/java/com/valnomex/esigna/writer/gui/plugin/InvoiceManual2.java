/*
 * A modal Swing dialog takes an invoice entered by hand across six tabs. As the user adds rows it
 * keeps running line-level and invoice-level totals in double fields. On Enviar it checks every
 * input and turns them into an InvoiceDefinition and a byte array from a CCIInvoice writer. Line
 * handlers maintain totalBruto, totalCargos, totalDescuentos, baseImponible, totalImpuestos and
 * totalLinea, and añadirLineaActionPerformed folds totalLinea into totalBrutoG, which with the
 * general charge, discount and tax fields gives baseImponibleG and totalFactura. Amounts pass
 * through printDouble2D and are stored in the tables as strings that the delete and send handlers
 * parse back by column index. Focus-lost listeners convert between an amount and its percentage of
 * the matching gross total, so results depend on which field loses focus last.
 */
package com.valnomex.esigna.writer.gui.plugin;

import com.valnomex.esigna.factura.data.InvoiceDefinition;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.JXDatePicker;
import com.valnomex.esigna.admin.data.AddressDefinition;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Vector;
import javax.swing.JOptionPane;
import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.factura.data.InvoiceLineDefinition;
import com.valnomex.esigna.factura.data.xml.cci.CCIInvoice;
import com.valnomex.esigna.factura.data.xml.cci.CCIInvoicev1_2;
import com.valnomex.esigna.factura.data.xml.cci.CCIInvoicev2_0;
import com.valnomex.esigna.factura.data.xml.cci.CCIInvoicev3_0;
import com.valnomex.esigna.factura.data.xml.cci.CCIInvoicev3_1;
import javax.swing.UIManager;

/**
 * Dialog for entering invoices by hand.
 */
public class InvoiceManual2 extends javax.swing.JDialog {

	String almacen;

	/**
	 * The send handler fills this object field by field only after every check passes, and
	 * getFactura returns this same instance. Before a successful send it is the empty object
	 * created here.
	 */
	private InvoiceDefinition factura = new InvoiceDefinition();

	/**
	 * tmodel backs tabla, the invoice line grid. Its ten string columns are written by
	 * añadirLineaActionPerformed and read back by index: borraLineaActionPerformed reads column 9,
	 * and GuardaEnVectorActionPerformed walks columns 0 to 9.
	 */
	DefaultTableModel tmodel; // Para gestionar acciones en la tabla.
	/**
	 * Payment-term rows. Column 0 holds a date formatted with
	 * AppFormatter.DATETIME_FORMAT_DMYHMS_BSEP and column 1 an amount.
	 * GuardaEnVectorActionPerformed parses both back with that same format constant, so the two
	 * must stay in step.
	 */
	DefaultTableModel tmodelVencimientos;
	/**
	 * Line charge rows of concept, amount and percentage. Only column 1 feeds back into
	 * totalCargos, when a row is deleted.
	 */
	DefaultTableModel tmodelCargos;
	/**
	 * Line discount rows of concept, amount and percentage. Deleting a row subtracts its column 1
	 * from totalDescuentos.
	 */
	DefaultTableModel tmodelDescuentos;
	/**
	 * General charge rows. Column 1 is subtracted from totalCargosG when a row is deleted and also
	 * when a line is added or removed, since both of those empty this table.
	 */
	DefaultTableModel tmodelCargosG;
	/**
	 * General discount rows. Column 1 is subtracted from totalDescuentosG in the same three places
	 * as the general charges.
	 */
	DefaultTableModel tmodelDescuentosG;

	/**
	 * Sum of column 1 of the payment-term table, kept by the add and delete handlers. An amount
	 * that would push it above totalFactura is refused, and sending requires it to match the
	 * displayed total after rounding.
	 */
	double totalVencimientos;
	/**
	 * Invoice total, computed as baseImponibleG + totalImpuestosG and shown in both
	 * jTextTotalFactura and jTextInfoTotalFactura. The percentage handlers for general charges and
	 * discounts test it only as a non-zero guard.
	 */
	double totalFactura;
	/**
	 * Sum of the line charges for the line being edited. It is cleared when the quantity or unit
	 * price is entered again, because those handlers empty the charge table.
	 */
	double totalCargos;
	/**
	 * Gross amount of the line being edited: rounded quantity times rounded unit price, rounded
	 * again. Line charge and discount percentages are taken against it.
	 */
	double totalBruto;
	/**
	 * Sum of the line discounts for the line being edited. It is cleared together with totalCargos
	 * when quantity or price changes.
	 */
	double totalDescuentos;
	/**
	 * Line total, baseImponible + totalImpuestos. añadirLineaActionPerformed adds it, tax
	 * included, to totalBrutoG and writes it to column 9 of tabla.
	 */
	double totalLinea;
	/**
	 * totalBruto + totalCargos - totalDescuentos for the line being edited. It is recomputed by
	 * every line charge, discount and tax handler.
	 */
	double baseImponible;
	/**
	 * Line tax amount set by the line tax combo and percentage handlers. It is set to 0 whenever
	 * quantity or price is entered again.
	 */
	double totalImpuestos;
	/**
	 * Running sum of totalLinea over the rows of tabla. Adding a line increases it, and deleting a
	 * line subtracts the row's column 9.
	 */
	double totalBrutoG;
	/**
	 * Sum of column 1 of the general charge table. Adding or removing a line empties that table
	 * and brings this back down by each removed amount.
	 */
	double totalCargosG;
	/**
	 * Sum of column 1 of the general discount table, kept in the same way as totalCargosG.
	 */
	double totalDescuentosG;
	/**
	 * totalBrutoG + totalCargosG - totalDescuentosG. Every general handler that changes one of
	 * those three terms recomputes it.
	 */
	double baseImponibleG;
	/**
	 * General tax amount from the general tax combo or percentage field. Adding or removing a line
	 * sets it back to 0 together with the general tax controls.
	 */
	double totalImpuestosG;

	/**
	 * Bytes returned by CCIInvoice.getByteArray after a successful send, read through getInvb. It
	 * is null until then.
	 */
	private byte[] invb;
	/**
	 * Set to true just before the dialog disposes itself after a successful send. Salir and the
	 * window close button leave it false, which is what esNuevo reports.
	 */
	private boolean nuevo = false;
	/**
	 * Index from 0 to 3 that picks the CCIInvoice class in GuardaEnVectorActionPerformed. It is
	 * written only through setVersion.
	 */
	int version = 0;

	ActionEvent act_evt_aux = null;
	FocusEvent foc_evt_aux = null;

	/**
	 * Fields starting with E sit on the Emisor tab and those starting with R on the Receptor tab.
	 * GuardaEnVectorActionPerformed requires all of them to be filled and builds the seller and
	 * buyer AddressDefinition objects from them.
	 */
	private javax.swing.JTextField Ecalle;
	private javax.swing.JTextField Ecif;
	private javax.swing.JTextField Eciudad;
	private javax.swing.JTextField Ecodpais;
	private javax.swing.JTextField Ecp;
	private javax.swing.JTextField Edistrito;
	private javax.swing.JTextField Enombre;
	private javax.swing.JTextField Epais;
	private javax.swing.JTextField Eregion;
	/**
	 * Button labelled Enviar. Its handler checks the whole form and produces the invoice.
	 */
	private javax.swing.JButton GuardaEnVector;
	/**
	 * Invoice date. The constructor registers dd/MM/yyyy as the pattern for typed dates, and the
	 * chosen Date goes unchecked into factura.invoiceDate.
	 */
	private org.jdesktop.swingx.JXDatePicker JXFechaFactura;
	/**
	 * Date of the next payment term. It is formatted into column 0 of the payment-term table when
	 * the term is added.
	 */
	private org.jdesktop.swingx.JXDatePicker JXFechaVencimiento;
	/**
	 * End of the corrected period. It is enabled only while the rectificativa box is ticked, and
	 * sending checks that the start is not after it.
	 */
	private org.jdesktop.swingx.JXDatePicker JXPeriodoFinR;
	private org.jdesktop.swingx.JXDatePicker JXPeriodoInicioR;
	private javax.swing.JTextField Rcalle;
	private javax.swing.JTextField Rcif;
	private javax.swing.JTextField Rciudad;
	private javax.swing.JTextField Rcodpais;
	private javax.swing.JTextField Rcp;
	private javax.swing.JTextField Rdistrito;
	private javax.swing.JTextField Rnombre;
	private javax.swing.JTextField Rpais;
	private javax.swing.JTextField Rregion;
	/**
	 * Closes the dialog without building anything.
	 */
	private javax.swing.JButton Salir;
	private javax.swing.JButton añadirLinea;
	private javax.swing.JButton añadirVencimiento;
	private javax.swing.JButton borraLinea;
	private javax.swing.JButton borrarVencimiento;
	private javax.swing.JButton jButtonAñadirCargo;
	private javax.swing.JButton jButtonAñadirCargoG;
	private javax.swing.JButton jButtonAñadirDescuento;
	private javax.swing.JButton jButtonAñadirDescuentosG;
	private javax.swing.JButton jButtonBorrarCargo;
	private javax.swing.JButton jButtonBorrarCargoG;
	private javax.swing.JButton jButtonBorrarDescuento;
	private javax.swing.JButton jButtonBorrarDescuentosG;
	/**
	 * Ticking it enables the six rectificativa controls. Sending reads them only while it is
	 * ticked.
	 */
	private javax.swing.JCheckBox jCheckRectificativa;
	/**
	 * Line tax selector. It reacts to losing focus, not to selection, so a new choice changes the
	 * line tax only once focus moves elsewhere.
	 */
	private javax.swing.JComboBox jComboBoxImpuesto;
	/**
	 * Payment method list. Index 3 is the one entry that makes the CCC field editable and
	 * required, and the one whose CCC is copied into the invoice.
	 */
	private javax.swing.JComboBox jComboFormaPago;
	/**
	 * General tax selector. It reacts to action events, so any selection change, including one
	 * made from code, recomputes the general tax at once.
	 */
	private javax.swing.JComboBox jComboImpuestoG;
	/**
	 * Correction method. Its selected text both decides whether the corrected invoice number is
	 * required and is stored as factura.CorrectionMethod.
	 */
	private javax.swing.JComboBox jComboMetodoR;
	private javax.swing.JComboBox jComboRazonR;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel10;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel25;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JLabel jLabel7;
	private javax.swing.JLabel jLabel8;
	private javax.swing.JLabel jLabel9;
	private javax.swing.JLabel jLabelCIF;
	private javax.swing.JLabel jLabelCIF2;
	private javax.swing.JLabel jLabelCP;
	private javax.swing.JLabel jLabelCP1;
	private javax.swing.JLabel jLabelCalle;
	private javax.swing.JLabel jLabelCalle1;
	private javax.swing.JLabel jLabelCantidad;
	private javax.swing.JLabel jLabelCantidadC;
	private javax.swing.JLabel jLabelCantidadCG;
	private javax.swing.JLabel jLabelCantidadD;
	private javax.swing.JLabel jLabelCantidadDG;
	private javax.swing.JLabel jLabelCiudad;
	private javax.swing.JLabel jLabelCiudad1;
	private javax.swing.JLabel jLabelCodPais;
	private javax.swing.JLabel jLabelCodPais1;
	private javax.swing.JLabel jLabelConceptoC;
	private javax.swing.JLabel jLabelConceptoCG;
	private javax.swing.JLabel jLabelConceptoDG;
	private javax.swing.JLabel jLabelCorreccionR;
	private javax.swing.JLabel jLabelCuota;
	private javax.swing.JLabel jLabelCuotaIG;
	private javax.swing.JLabel jLabelDescripcion;
	private javax.swing.JLabel jLabelEdistrito;
	private javax.swing.JLabel jLabelEdistrito1;
	private javax.swing.JLabel jLabelFechaComienzoR;
	private javax.swing.JLabel jLabelFechaFactura;
	private javax.swing.JLabel jLabelFechaFinR;
	private javax.swing.JLabel jLabelImpuesto;
	private javax.swing.JLabel jLabelImpuestoG;
	private javax.swing.JLabel jLabelNombre;
	private javax.swing.JLabel jLabelNombre2;
	private javax.swing.JLabel jLabelNumFactura;
	private javax.swing.JLabel jLabelNumFacturaR;
	private javax.swing.JLabel jLabelPais;
	private javax.swing.JLabel jLabelPais1;
	private javax.swing.JLabel jLabelPorcentajeC;
	private javax.swing.JLabel jLabelPorcentajeCG;
	private javax.swing.JLabel jLabelPorcentajeD;
	private javax.swing.JLabel jLabelPorcentajeDG;
	private javax.swing.JLabel jLabelPorcentajeI;
	private javax.swing.JLabel jLabelPorcentajeIG;
	private javax.swing.JLabel jLabelPrecioUnitario;
	private javax.swing.JLabel jLabelRazonR;
	private javax.swing.JLabel jLabelRegion;
	private javax.swing.JLabel jLabelRegion1;
	private javax.swing.JLabel jLabelSerieFactura;
	private javax.swing.JLabel jLabelSerieFacturaR;
	private javax.swing.JLabel jLabelTotalBruto;
	private javax.swing.JLabel jLabelTotalFactura;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JPanel jPanel5;
	private javax.swing.JPanel jPanelArticulos;
	private javax.swing.JPanel jPanelCargos;
	private javax.swing.JPanel jPanelCargosGenerales;
	private javax.swing.JPanel jPanelConceptosLinea;
	private javax.swing.JPanel jPanelDatosEmisor;
	private javax.swing.JPanel jPanelDatosGenerales;
	private javax.swing.JPanel jPanelDatosReceptor;
	private javax.swing.JPanel jPanelDescuentos;
	private javax.swing.JPanel jPanelDescuentosGenerales;
	private javax.swing.JPanel jPanelDetallesPago;
	private javax.swing.JPanel jPanelDireccionEmisor;
	private javax.swing.JPanel jPanelDireccionReceptor;
	private javax.swing.JPanel jPanelEmisor;
	private javax.swing.JPanel jPanelImpuestos;
	private javax.swing.JPanel jPanelImpuestosGenerales;
	private javax.swing.JPanel jPanelOtrosDatos;
	private javax.swing.JPanel jPanelReceptor;
	private javax.swing.JPanel jPanelTabla;
	private javax.swing.JPanel jPanelTotalesGenerales;
	private javax.swing.JScrollPane jScrollConceptoCG;
	private javax.swing.JScrollPane jScrollConceptoDG;
	private javax.swing.JScrollPane jScrollDescripcion;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JScrollPane jScrollPane3;
	private javax.swing.JScrollPane jScrollPane4;
	private javax.swing.JScrollPane jScrollTablaCargos;
	private javax.swing.JScrollPane jScrollTablaCargosG;
	private javax.swing.JScrollPane jScrollTablaDescuentosG;
	private javax.swing.JTabbedPane jTabbedPane1;
	/**
	 * Account field, read-only until the payment method at index 3 is picked and focus leaves the
	 * combo.
	 */
	private javax.swing.JTextField jTextCCC;
	private javax.swing.JTextField jTextCantidad;
	private javax.swing.JTextField jTextCantidadC;
	private javax.swing.JTextField jTextCantidadCG;
	private javax.swing.JTextField jTextCantidadD;
	private javax.swing.JTextField jTextCantidadDG;
	private javax.swing.JTextField jTextCantidadVencimiento;
	private javax.swing.JTextArea jTextConceptoCargo;
	private javax.swing.JTextArea jTextConceptoCargoG;
	private javax.swing.JTextArea jTextConceptoD;
	private javax.swing.JTextArea jTextConceptoDG;
	/**
	 * Line tax amount, written only by the line tax handlers and read into column 8 when a line is
	 * added.
	 */
	private javax.swing.JTextField jTextCuota;
	private javax.swing.JTextField jTextCuotaIG;
	private javax.swing.JTextArea jTextDescripcion;
	private javax.swing.JTextField jTextInfoBIG;
	private javax.swing.JTextField jTextInfoBrutoG;
	private javax.swing.JTextField jTextInfoCargosG;
	private javax.swing.JTextField jTextInfoDescuentosG;
	private javax.swing.JTextField jTextInfoImpuestosG;
	/**
	 * Invoice total on the Otros Datos summary. It shows the same totalFactura value as
	 * jTextTotalFactura.
	 */
	private javax.swing.JTextField jTextInfoTotalFactura;
	private javax.swing.JTextField jTextNumFactura;
	private javax.swing.JTextField jTextNumFacturaR;
	private javax.swing.JTextField jTextPorcentajeC;
	private javax.swing.JTextField jTextPorcentajeCG;
	private javax.swing.JTextField jTextPorcentajeD;
	private javax.swing.JTextField jTextPorcentajeDG;
	private javax.swing.JTextField jTextPorcentajeI;
	private javax.swing.JTextField jTextPorcentajeIG;
	private javax.swing.JTextField jTextPrecioUnitario;
	private javax.swing.JTextField jTextSerieFactura;
	private javax.swing.JTextField jTextSerieFacturaR;
	/**
	 * Line gross amount shown as String.valueOf(totalBruto), e.g. "37.5".
	 * añadirLineaActionPerformed copies this text into column 3.
	 */
	private javax.swing.JTextField jTextTotalBruto;
	/**
	 * Invoice total on the first tab. The send check and factura.totalInvoiceAmount both parse
	 * this text, not the totalFactura field.
	 */
	private javax.swing.JTextField jTextTotalFactura;
	private javax.swing.JScrollPane scrollPaneTabla;
	/**
	 * Invoice line grid. Its rows are what the send handler turns into InvoiceLineDefinition
	 * objects.
	 */
	private javax.swing.JTable tabla;
	private javax.swing.JTable tablaCargos;
	private javax.swing.JTable tablaCargosG;
	private javax.swing.JTable tablaDescuentos;
	private javax.swing.JTable tablaDescuentosG;
	private javax.swing.JTable tablaVencimientos;

	/**
	 * Builds the components, then zeroes every amount field and running total and locks the
	 * computed and rectificativa controls. The table model fields are fetched here, after
	 * initComponents, because initComponents is what installs those models.
	 */
	public InvoiceManual2(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		// The position is set before initComponents, which ends with pack(). pack() sizes the
		// dialog but does not move it.
		this.setLocation(250, 150);
		initComponents();

		// Formato que adoptaran las fechas cuando el usuario las escriba a mano:
		JXFechaFactura.setFormats(new String[] { "dd/MM/yyyy" });

		// printDouble2D returns a double, so String.valueOf renders zero as "0.0", not "0.00".
		// Every reset in this class produces that form, and a value such as 2.50 is shown as
		// "2.5".
		jTextInfoDescuentosG.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextInfoCargosG.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextInfoBrutoG.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextInfoBIG.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextInfoImpuestosG.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextInfoTotalFactura.setText(String.valueOf(printDouble2D(new Double(0.00))));

		// The cast holds because initComponents installs anonymous DefaultTableModel subclasses.
		// Passing the same instance back to setModel keeps the table's rows and columns.
		tmodelDescuentosG = (DefaultTableModel) tablaDescuentosG.getModel();
		tablaDescuentosG.setModel(tmodelDescuentosG);
		// With automatic resizing on, columns share the table width and the table follows the
		// viewport width instead of scrolling sideways.
		tablaDescuentosG.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		tmodelCargosG = (DefaultTableModel) tablaCargosG.getModel();
		tablaCargosG.setModel(tmodelCargosG);
		tablaCargosG.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		// tabla's model keeps the ten column headers and the read-only flags set in
		// initComponents.
		tmodel = (DefaultTableModel) tabla.getModel();
		tabla.setModel(tmodel);
		tabla.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		tmodelVencimientos = (DefaultTableModel) tablaVencimientos.getModel();
		tablaVencimientos.setModel(tmodelVencimientos);
		tablaVencimientos.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		tmodelCargos = (DefaultTableModel) tablaCargos.getModel();
		tablaCargos.setModel(tmodelCargos);
		tablaCargos.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		tmodelDescuentos = (DefaultTableModel) tablaDescuentos.getModel();
		tablaDescuentos.setModel(tmodelDescuentos);
		tablaDescuentos.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		// The computed totals are display-only. Their text is rewritten from the double fields by
		// the handlers and parsed back when a line is added or the invoice is sent.
		jTextTotalBruto.setEditable(false);
		jTextTotalFactura.setEditable(false);
		// The rectificativa controls start locked. jCheckRectificativaActionPerformed switches all
		// six together.
		jTextNumFacturaR.setEditable(false);
		jTextSerieFacturaR.setEditable(false);
		jComboRazonR.setEnabled(false);
		jComboMetodoR.setEnabled(false); /* Campo desactivado */
		JXPeriodoInicioR.setEnabled(false);
		JXPeriodoFinR.setEnabled(false);

		// printDouble2D(0.0) is 0.0, so here the wrapper only zeroes the fields.
		totalLinea = printDouble2D(new Double(0.00));
		// The line tax percentage is editable only when IRPF is chosen. The "0" written here is
		// replaced by "0.0" a few lines below.
		jTextPorcentajeI.setText("0");
		jTextPorcentajeI.setEditable(false);
		jTextCuota.setEditable(false);
		jTextCuota.setText(String.valueOf(printDouble2D(new Double(0.00))));
		// The same locking for the general tax percentage and cuota. The later assignments in this
		// constructor replace these texts with "0.0".
		jTextPorcentajeIG.setText("0");
		jTextPorcentajeIG.setEditable(false);
		jTextCuotaIG.setEditable(false);
		jTextCuotaIG.setText(String.valueOf(printDouble2D(new Double(0.00))));

		baseImponible = printDouble2D(new Double(0.00));
		baseImponibleG = printDouble2D(new Double(0.00));
		totalBruto = printDouble2D(new Double(0.00));
		jTextTotalBruto.setText(String.valueOf(totalBruto));
		totalBrutoG = printDouble2D(new Double(0.00));
		totalDescuentos = printDouble2D(new Double(0.00));
		totalVencimientos = printDouble2D(new Double(0.00));
		totalFactura = printDouble2D(new Double(0.00));
		// totalFactura was just set to 0.0, so the total field starts as "0.0".
		jTextTotalFactura.setText(String.valueOf(printDouble2D(new Double(totalFactura))));
		totalCargos = printDouble2D(new Double(0.00));

		// The account field starts read-only. jComboFormaPagoFocusLost unlocks it when payment
		// index 3 is selected.
		jTextCCC.setEditable(false);
		jTextCCC.setText("0000000000000000");

		// Valores iniciales:

		jTextCantidadD.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextPorcentajeD.setText(String.valueOf(printDouble2D(new Double(0.00))));

		// jTextCantidadC is set twice to the same text, and jTextPorcentajeI gets "0.0" here after
		// the "0" set earlier. The last assignment is what the field shows.
		jTextCantidadC.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextPorcentajeC.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextCantidadC.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextPorcentajeI.setText(String.valueOf(printDouble2D(new Double(0.00))));

		// Quantity and unit price start at "0.0". The line focus handlers then treat the fields as
		// filled and compute a gross amount of 0.
		jTextCantidad.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextCantidadVencimiento.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextPrecioUnitario.setText(String.valueOf(printDouble2D(new Double(0.00))));

		// Valores generales iniciales
		jTextCantidadCG.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextPorcentajeCG.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextCantidadDG.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextPorcentajeDG.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextPorcentajeIG.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextCuotaIG.setText(String.valueOf(printDouble2D(new Double(0.00))));
	}


    // Creates the components, wires their listeners and lays out every tab.
    private void initComponents() {

        jPanel1 = new JPanel();
        jTabbedPane1 = new JTabbedPane();
        jPanelDatosGenerales = new JPanel();
        jPanel3 = new JPanel();
        jLabelNumFactura = new JLabel();
        jLabelSerieFactura = new JLabel();
        jLabelTotalFactura = new JLabel();
        jLabelFechaFactura = new JLabel();
        jCheckRectificativa = new JCheckBox();
        jTextNumFactura = new JTextField();
        jTextSerieFactura = new JTextField();
        jTextTotalFactura = new JTextField();
        JXFechaFactura = new JXDatePicker();
        jPanel4 = new JPanel();
        jLabelNumFacturaR = new JLabel();
        jLabelSerieFacturaR = new JLabel();
        jLabelRazonR = new JLabel();
        jLabelCorreccionR = new JLabel();
        jPanel5 = new JPanel();
        jLabelFechaComienzoR = new JLabel();
        jLabelFechaFinR = new JLabel();
        JXPeriodoInicioR = new JXDatePicker();
        JXPeriodoFinR = new JXDatePicker();
        jComboRazonR = new JComboBox();
        jComboMetodoR = new JComboBox();
        jTextNumFacturaR = new JTextField();
        jTextSerieFacturaR = new JTextField();
        jPanelOtrosDatos = new JPanel();
        jPanelCargosGenerales = new JPanel();
        jLabelConceptoCG = new JLabel();
        jScrollTablaCargosG = new JScrollPane();
        tablaCargosG = new JTable();
        jButtonBorrarCargoG = new JButton();
        jButtonAñadirCargoG = new JButton();
        jScrollConceptoCG = new JScrollPane();
        jTextConceptoCargoG = new JTextArea();
        jLabelCantidadCG = new JLabel();
        jLabelPorcentajeCG = new JLabel();
        jTextCantidadCG = new JTextField();
        jTextPorcentajeCG = new JTextField();
        jPanelDescuentosGenerales = new JPanel();
        jLabelConceptoDG = new JLabel();
        jScrollConceptoDG = new JScrollPane();
        jTextConceptoDG = new JTextArea();
        jScrollTablaDescuentosG = new JScrollPane();
        tablaDescuentosG = new JTable();
        jButtonAñadirDescuentosG = new JButton();
        jButtonBorrarDescuentosG = new JButton();
        jLabelCantidadDG = new JLabel();
        jLabelPorcentajeDG = new JLabel();
        jTextCantidadDG = new JTextField();
        jTextPorcentajeDG = new JTextField();
        jPanelImpuestosGenerales = new JPanel();
        jLabelImpuestoG = new JLabel();
        jComboImpuestoG = new JComboBox();
        jLabelPorcentajeIG = new JLabel();
        jTextPorcentajeIG = new JTextField();
        jLabelCuotaIG = new JLabel();
        jTextCuotaIG = new JTextField();
        jPanelTotalesGenerales = new JPanel();
        jLabel1 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        jTextInfoBrutoG = new JTextField();
        jTextInfoCargosG = new JTextField();
        jTextInfoDescuentosG = new JTextField();
        jTextInfoBIG = new JTextField();
        jTextInfoImpuestosG = new JTextField();
        jTextInfoTotalFactura = new JTextField();
        jPanelDetallesPago = new JPanel();
        jPanel2 = new JPanel();
        jLabel25 = new JLabel();
        JXFechaVencimiento = new JXDatePicker();
        jScrollPane1 = new JScrollPane();
        tablaVencimientos = new JTable();
        jLabel2 = new JLabel();
        jTextCantidadVencimiento = new JTextField();
        añadirVencimiento = new JButton();
        borrarVencimiento = new JButton();
        jLabel9 = new JLabel();
        jComboFormaPago = new JComboBox();
        jLabel10 = new JLabel();
        jTextCCC = new JTextField();
        jPanelEmisor = new JPanel();
        jPanelDatosEmisor = new JPanel();
        jLabelNombre = new JLabel();
        jLabelCIF = new JLabel();
        Enombre = new JTextField();
        Ecif = new JTextField();
        jPanelDireccionEmisor = new JPanel();
        jLabelCalle = new JLabel();
        jLabelCP = new JLabel();
        jLabelCiudad = new JLabel();
        jLabelCodPais = new JLabel();
        jLabelPais = new JLabel();
        jLabelRegion = new JLabel();
        Ecalle = new JTextField();
        Ecp = new JTextField();
        Eciudad = new JTextField();
        Ecodpais = new JTextField();
        Epais = new JTextField();
        Eregion = new JTextField();
        jLabelEdistrito = new JLabel();
        Edistrito = new JTextField();
        jPanelReceptor = new JPanel();
        jPanelDireccionReceptor = new JPanel();
        jLabelCalle1 = new JLabel();
        jLabelCP1 = new JLabel();
        jLabelCiudad1 = new JLabel();
        jLabelCodPais1 = new JLabel();
        jLabelPais1 = new JLabel();
        jLabelRegion1 = new JLabel();
        Rcalle = new JTextField();
        Rcp = new JTextField();
        Rciudad = new JTextField();
        Rcodpais = new JTextField();
        Rpais = new JTextField();
        Rregion = new JTextField();
        jLabelEdistrito1 = new JLabel();
        Rdistrito = new JTextField();
        jPanelDatosReceptor = new JPanel();
        jLabelNombre2 = new JLabel();
        jLabelCIF2 = new JLabel();
        Rnombre = new JTextField();
        Rcif = new JTextField();
        jPanelConceptosLinea = new JPanel();
        jPanelArticulos = new JPanel();
        jLabelDescripcion = new JLabel();
        jLabelCantidad = new JLabel();
        jLabelPrecioUnitario = new JLabel();
        jLabelTotalBruto = new JLabel();
        jScrollDescripcion = new JScrollPane();
        jTextDescripcion = new JTextArea();
        jTextPrecioUnitario = new JTextField();
        jTextCantidad = new JTextField();
        jTextTotalBruto = new JTextField();
        jPanelTabla = new JPanel();
        scrollPaneTabla = new JScrollPane();
        tabla = new JTable();
        añadirLinea = new JButton();
        borraLinea = new JButton();
        jPanelDescuentos = new JPanel();
        jLabel8 = new JLabel();
        jScrollPane4 = new JScrollPane();
        jTextConceptoD = new JTextArea();
        jLabelPorcentajeD = new JLabel();
        jTextPorcentajeD = new JTextField();
        jLabelCantidadD = new JLabel();
        jTextCantidadD = new JTextField();
        jButtonBorrarDescuento = new JButton();
        jButtonAñadirDescuento = new JButton();
        jScrollPane3 = new JScrollPane();
        tablaDescuentos = new JTable();
        jPanelCargos = new JPanel();
        jLabelConceptoC = new JLabel();
        jScrollPane2 = new JScrollPane();
        jTextConceptoCargo = new JTextArea();
        jLabelCantidadC = new JLabel();
        jTextCantidadC = new JTextField();
        jScrollTablaCargos = new JScrollPane();
        tablaCargos = new JTable();
        jButtonAñadirCargo = new JButton();
        jButtonBorrarCargo = new JButton();
        jLabelPorcentajeC = new JLabel();
        jTextPorcentajeC = new JTextField();
        jPanelImpuestos = new JPanel();
        jLabelImpuesto = new JLabel();
        jComboBoxImpuesto = new JComboBox();
        jTextPorcentajeI = new JTextField();
        jLabelCuota = new JLabel();
        jTextCuota = new JTextField();
        jLabelPorcentajeI = new JLabel();
        Salir = new JButton();
        GuardaEnVector = new JButton();

        // Closing from the window frame only disposes the dialog, so esNuevo stays false, as with
        // Salir.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Factura Manual");
        jPanel1.setName("");

        // Font style 1 is Font.BOLD. The same bold 12-point title font is used on every titled
        // panel.
        jPanel3.setBorder(BorderFactory.createTitledBorder(null, "Factura", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabelNumFactura.setText("Número Factura:");

        jLabelSerieFactura.setText("Serie Factura:");

        jLabelTotalFactura.setText("Total Factura:");

        jLabelFechaFactura.setText("Fecha Factura:");

        jCheckRectificativa.setText("Rectificativa");
        jCheckRectificativa.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckRectificativa.setMargin(new Insets(0, 0, 0, 0));
        // Ticking or unticking fires an action event, which is routed to the handler that enables
        // or clears the rectificativa fields.
        jCheckRectificativa.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckRectificativaActionPerformed(evt);
            }
        });

        // Invoice number, series, total and date form a right-aligned column of label-field pairs.
        // The rectificativa box is placed under the date picker in the same column.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .add(274, 274, 274)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jPanel3Layout.createSequentialGroup()
                        .add(jLabelSerieFactura)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jTextSerieFactura, GroupLayout.PREFERRED_SIZE, 159, GroupLayout.PREFERRED_SIZE))
                    .add(jPanel3Layout.createSequentialGroup()
                        .add(jLabelNumFactura)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jTextNumFactura, GroupLayout.PREFERRED_SIZE, 159, GroupLayout.PREFERRED_SIZE))
                    .add(jPanel3Layout.createSequentialGroup()
                        .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup()
                                .add(jLabelTotalFactura)
                                .addPreferredGap(LayoutStyle.RELATED))
                            .add(jLabelFechaFactura))
                        .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(jPanel3Layout.createParallelGroup(GroupLayout.TRAILING)
                                .add(jPanel3Layout.createSequentialGroup()
                                    .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(jCheckRectificativa)
                                    .add(52, 52, 52))
                                .add(JXFechaFactura, GroupLayout.DEFAULT_SIZE, 159, Short.MAX_VALUE))
                            .add(GroupLayout.TRAILING, jTextTotalFactura, GroupLayout.PREFERRED_SIZE, 159, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(328, Short.MAX_VALUE))
        );
        // The vertical order matches the labels: number, series, total, then the date with the
        // checkbox 34 pixels below it.
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup()
                .addContainerGap(34, Short.MAX_VALUE)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jTextNumFactura, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabelNumFactura))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jTextSerieFactura, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabelSerieFactura))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jTextTotalFactura, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabelTotalFactura))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel3Layout.createSequentialGroup()
                        .add(JXFechaFactura, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(34, 34, 34)
                        .add(jCheckRectificativa))
                    .add(jLabelFechaFactura))
                .addContainerGap())
        );

        // Panel for the corrected invoice data, placed under the main invoice panel.
        jPanel4.setBorder(BorderFactory.createTitledBorder(null, "Rectificativa", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabelNumFacturaR.setText("Número Factura Rectificada:");

        jLabelSerieFacturaR.setText("Serie Factura Rectificada:");

        jLabelRazonR.setText("Razón:");

        jLabelCorreccionR.setText("Método de Corrección:");

        // Nested panel holding the start and end date pickers of the corrected period.
        jPanel5.setBorder(BorderFactory.createTitledBorder(null, "Período", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabelFechaComienzoR.setText("Comienzo:");

        jLabelFechaFinR.setText("Fin:");

        // Labels right-aligned in one column and pickers left-aligned in the next, with a 30-pixel
        // gap between the two rows.
        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel5Layout.createSequentialGroup()
                .add(51, 51, 51)
                .add(jPanel5Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabelFechaComienzoR)
                    .add(jLabelFechaFinR))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(JXPeriodoInicioR, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(JXPeriodoFinR, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(42, Short.MAX_VALUE))
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel5Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(JXPeriodoInicioR, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabelFechaComienzoR))
                .add(30, 30, 30)
                .add(jPanel5Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(JXPeriodoFinR, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabelFechaFinR))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The selected text itself is stored as factura.ReasonCode, so these strings reach the
        // invoice exactly as written here.
        jComboRazonR.setModel(new DefaultComboBoxModel(new String[] { 
            "Número de la factura", "Serie de la factura", "Fecha expedición", "Nombre y apellidos/Razón Social-Emisor", "Nombre y apellidos/Razón Social-Receptor", 
            "Identificación fiscal Emisor/obligado", "Identificación fiscal Receptor", "Domicilio Emisor/Obligado", "Domicilio Receptor", 
            "Detalle Operación", "Porcentaje impositivo a aplicar", "Cuota tributaria a aplicar", "Fecha/Periodo a aplicar", "Clase de factura", 
            "Literales legales", "Base imponible", "Cálculo de cuotas repercutidas", "Cálculo de cuotas retenidas", 
            "Base imponible modificada por devolución de envases / embalajes", "Base imponible modificada por descuentos y bonificaciones", "Base imponible modificada por resolución firme, judicial o administrativa", 
            "Base imponible modificada cuotas repercutidas no satisfechas. Auto declaración concurso" }));

        // GuardaEnVectorActionPerformed compares the selection with the first two texts to decide
        // whether the corrected number is required. Renaming either entry changes that rule.
        jComboMetodoR.setModel(new DefaultComboBoxModel(new String[] { 
            "Rectificación íntegra", "Rectificación por diferencias", "Rectificación por descuento por volumen de operaciones durante un periodo", 
            "Autorizadas por la Agencia Tributaria" }));

        // Four label-control rows followed by the period panel, all pushed right by a 260-pixel
        // flexible gap.
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap(260, Short.MAX_VALUE)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel4Layout.createSequentialGroup()
                        .add(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabelCorreccionR)
                            .add(jLabelRazonR)
                            .add(jLabelSerieFacturaR)
                            .add(jLabelNumFacturaR))
                        .add(29, 29, 29)
                        .add(jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jComboMetodoR, GroupLayout.PREFERRED_SIZE, 156, GroupLayout.PREFERRED_SIZE)
                            .add(jPanel4Layout.createParallelGroup(GroupLayout.TRAILING, false)
                                .add(jComboRazonR, 0, 156, Short.MAX_VALUE)
                                .add(jTextSerieFacturaR)
                                .add(jTextNumFacturaR))))
                    .add(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(264, 264, 264))
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel4Layout.createSequentialGroup()
                .add(69, 69, 69)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelNumFacturaR)
                    .add(jTextNumFacturaR, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelSerieFacturaR)
                    .add(jTextSerieFacturaR, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelRazonR)
                    .add(jComboRazonR, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel4Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelCorreccionR)
                    .add(jComboMetodoR, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(80, Short.MAX_VALUE))
        );

        // The main invoice panel sits above the rectificativa panel. Both stretch to the tab's
        // width.
        GroupLayout jPanelDatosGeneralesLayout = new GroupLayout(jPanelDatosGenerales);
        jPanelDatosGenerales.setLayout(jPanelDatosGeneralesLayout);
        jPanelDatosGeneralesLayout.setHorizontalGroup(
            jPanelDatosGeneralesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanelDatosGeneralesLayout.createSequentialGroup()
                .add(jPanelDatosGeneralesLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(1, jPanel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanelDatosGeneralesLayout.setVerticalGroup(
            jPanelDatosGeneralesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanelDatosGeneralesLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(8, 8, 8)
                .add(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Tabs appear in the order of the addTab calls: Datos Generales, Otros Datos, Detalles
        // Pago, Emisor, Receptor, Conceptos Linea.
        jTabbedPane1.addTab("Datos Generales", jPanelDatosGenerales);

        // Panel for invoice-wide charges, which are added to totalBrutoG to form baseImponibleG.
        jPanelCargosGenerales.setBorder(BorderFactory.createTitledBorder(null, "Cargos Generales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabelConceptoCG.setText("Concepto:");

        // The table starts empty with three columns. Handlers write column 1 as a rounded amount
        // string and later parse it with Double.valueOf.
        tablaCargosG.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Concepto", "Cantidad", "Porcentaje"
            }
        ) {
            // Every column refuses edits, so rows change only through the Añadir and Borrar
            // handlers, which keep totalCargosG equal to the sum of column 1.
            boolean[] canEdit = new boolean [] {
                false, false, false
            };

            // The row index is ignored; editability is decided per column only.
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jScrollTablaCargosG.setViewportView(tablaCargosG);

        // Deletes the selected general charge row and takes its amount off the totals.
        jButtonBorrarCargoG.setText("Borrar");
        jButtonBorrarCargoG.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonBorrarCargoGActionPerformed(evt);
            }
        });

        // Checks the concept and amount, then appends a general charge row and updates the totals.
        jButtonAñadirCargoG.setText("Añadir");
        jButtonAñadirCargoG.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAñadirCargoGActionPerformed(evt);
            }
        });

        // 20 columns by 5 rows sets the preferred size of the concept area inside its scroll pane.
        jTextConceptoCargoG.setColumns(20);
        jTextConceptoCargoG.setRows(5);
        jScrollConceptoCG.setViewportView(jTextConceptoCargoG);

        jLabelCantidadCG.setText("Cantidad:");

        jLabelPorcentajeCG.setText("Porcentaje:");

        // Leaving the amount field recomputes the percentage, and leaving the percentage field
        // recomputes the amount. setText raises no focus events, so the two handlers never trigger
        // each other.
        jTextCantidadCG.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextCantidadCGFocusLost(evt);
            }
        });

        jTextPorcentajeCG.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextPorcentajeCGFocusLost(evt);
            }
        });

        // The concept area with the amount, percentage and buttons beside it sits above the table,
        // which spans the panel width.
        GroupLayout jPanelCargosGeneralesLayout = new GroupLayout(jPanelCargosGenerales);
        jPanelCargosGenerales.setLayout(jPanelCargosGeneralesLayout);
        jPanelCargosGeneralesLayout.setHorizontalGroup(
            jPanelCargosGeneralesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelCargosGeneralesLayout.createSequentialGroup()
                .add(22, 22, 22)
                .add(jPanelCargosGeneralesLayout.createParallelGroup(GroupLayout.TRAILING, false)
                    .add(1, jScrollTablaCargosG, 0, 0, Short.MAX_VALUE)
                    .add(1, jLabelConceptoCG)
                    .add(1, jPanelCargosGeneralesLayout.createSequentialGroup()
                        .add(jScrollConceptoCG, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanelCargosGeneralesLayout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(jButtonBorrarCargoG, GroupLayout.PREFERRED_SIZE, 173, GroupLayout.PREFERRED_SIZE)
                            .add(jButtonAñadirCargoG, GroupLayout.PREFERRED_SIZE, 173, GroupLayout.PREFERRED_SIZE)
                            .add(jPanelCargosGeneralesLayout.createSequentialGroup()
                                .add(jPanelCargosGeneralesLayout.createParallelGroup(GroupLayout.TRAILING)
                                    .add(jLabelCantidadCG)
                                    .add(jLabelPorcentajeCG))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jPanelCargosGeneralesLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(jTextPorcentajeCG, GroupLayout.DEFAULT_SIZE, 113, Short.MAX_VALUE)
                                    .add(jTextCantidadCG))))))
                .addContainerGap(40, Short.MAX_VALUE))
        );
        // The table is fixed at 84 pixels high below the inputs, 37 pixels under the button block.
        jPanelCargosGeneralesLayout.setVerticalGroup(
            jPanelCargosGeneralesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelCargosGeneralesLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelCargosGeneralesLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelConceptoCG)
                    .add(jLabelCantidadCG)
                    .add(jTextCantidadCG, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelCargosGeneralesLayout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(jPanelCargosGeneralesLayout.createSequentialGroup()
                        .add(jScrollConceptoCG, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED))
                    .add(jPanelCargosGeneralesLayout.createSequentialGroup()
                        .add(jPanelCargosGeneralesLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabelPorcentajeCG)
                            .add(jTextPorcentajeCG, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonAñadirCargoG)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonBorrarCargoG)
                        .add(17, 17, 17)))
                .add(37, 37, 37)
                .add(jScrollTablaCargosG, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(17, Short.MAX_VALUE))
        );

        // Panel for invoice-wide discounts, which are subtracted from totalBrutoG plus
        // totalCargosG.
        jPanelDescuentosGenerales.setBorder(BorderFactory.createTitledBorder(null, "Descuentos Generales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabelConceptoDG.setText("Concepto:");

        jTextConceptoDG.setColumns(20);
        jTextConceptoDG.setRows(5);
        jScrollConceptoDG.setViewportView(jTextConceptoDG);

        // Same three-column read-only layout as the general charges. Column 1 feeds
        // totalDescuentosG.
        tablaDescuentosG.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Concepto", "Cantidad", "Porcentaje"
            }
        ) {
            // All three columns are read-only, so the discount total changes only through the
            // Añadir and Borrar handlers.
            boolean[] canEdit = new boolean [] {
                false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jScrollTablaDescuentosG.setViewportView(tablaDescuentosG);

        // Validates and appends a general discount, then refreshes the summary.
        jButtonAñadirDescuentosG.setText("Añadir");
        jButtonAñadirDescuentosG.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAñadirDescuentosGActionPerformed(evt);
            }
        });

        // Removes the selected general discount and adds its amount back to the base.
        jButtonBorrarDescuentosG.setText("Borrar");
        jButtonBorrarDescuentosG.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonBorrarDescuentosGActionPerformed(evt);
            }
        });

        jLabelCantidadDG.setText("Cantidad:");

        jLabelPorcentajeDG.setText("Porcentaje:");

        // The same pair of amount and percentage focus handlers as the general charges, working
        // against totalBrutoG.
        jTextCantidadDG.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextCantidadDGFocusLost(evt);
            }
        });

        jTextPorcentajeDG.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextPorcentajeDGFocusLost(evt);
            }
        });

        // Concept on the left, then labels, then the fields and buttons, with the table below
        // spanning the width.
        GroupLayout jPanelDescuentosGeneralesLayout = new GroupLayout(jPanelDescuentosGenerales);
        jPanelDescuentosGenerales.setLayout(jPanelDescuentosGeneralesLayout);
        jPanelDescuentosGeneralesLayout.setHorizontalGroup(
            jPanelDescuentosGeneralesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelDescuentosGeneralesLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelDescuentosGeneralesLayout.createParallelGroup(GroupLayout.TRAILING, false)
                    .add(1, jScrollTablaDescuentosG, 0, 0, Short.MAX_VALUE)
                    .add(1, jPanelDescuentosGeneralesLayout.createSequentialGroup()
                        .add(jPanelDescuentosGeneralesLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabelConceptoDG)
                            .add(jScrollConceptoDG, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .add(8, 8, 8)
                        .add(jPanelDescuentosGeneralesLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabelPorcentajeDG)
                            .add(jLabelCantidadDG))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanelDescuentosGeneralesLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(jButtonBorrarDescuentosG)
                            .add(jPanelDescuentosGeneralesLayout.createParallelGroup(GroupLayout.TRAILING, false)
                                .add(1, jTextCantidadDG, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)
                                .add(1, jTextPorcentajeDG)
                                .add(1, jButtonAñadirDescuentosG)))))
                .addContainerGap(164, Short.MAX_VALUE))
        );
        jPanelDescuentosGeneralesLayout.setVerticalGroup(
            jPanelDescuentosGeneralesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelDescuentosGeneralesLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelDescuentosGeneralesLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelConceptoDG)
                    .add(jLabelCantidadDG)
                    .add(jTextCantidadDG, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelDescuentosGeneralesLayout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(jScrollConceptoDG, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE)
                    .add(jPanelDescuentosGeneralesLayout.createSequentialGroup()
                        .add(jPanelDescuentosGeneralesLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabelPorcentajeDG)
                            .add(jTextPorcentajeDG, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .add(17, 17, 17)
                        .add(jButtonAñadirDescuentosG)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonBorrarDescuentosG)))
                .add(31, 31, 31)
                .add(jScrollTablaDescuentosG, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(20, Short.MAX_VALUE))
        );

        // Panel where a single invoice-wide tax is chosen and its cuota is shown.
        jPanelImpuestosGenerales.setBorder(BorderFactory.createTitledBorder(null, "Impuestos Generales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabelImpuestoG.setText("Impuesto:");

        // The handlers match these exact strings. Only "IRPF" makes the percentage editable, and
        // the four IVA entries map to fixed rates of 0, 4, 7 and 16.
        jComboImpuestoG.setModel(new DefaultComboBoxModel(new String[] { "IVA 0%", "IVA 4%", "IVA 7%", "IVA 16%", "IRPF" }));
        // Any change of selection, including setSelectedIndex called from the line add and delete
        // handlers, runs the general tax recalculation straight away.
        jComboImpuestoG.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboImpuestoGActionPerformed(evt);
            }
        });

        jLabelPorcentajeIG.setText("Porcentaje:");

        // Leaving the percentage field recomputes the general cuota from baseImponibleG. This
        // matters mainly for IRPF, the only choice that makes the field editable.
        jTextPorcentajeIG.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextPorcentajeIGFocusLost(evt);
            }
        });

        jLabelCuotaIG.setText("Cuota:");

        // The combo and cuota share a column, and the percentage field sits to the right on the
        // combo's baseline.
        GroupLayout jPanelImpuestosGeneralesLayout = new GroupLayout(jPanelImpuestosGenerales);
        jPanelImpuestosGenerales.setLayout(jPanelImpuestosGeneralesLayout);
        jPanelImpuestosGeneralesLayout.setHorizontalGroup(
            jPanelImpuestosGeneralesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelImpuestosGeneralesLayout.createSequentialGroup()
                .add(43, 43, 43)
                .add(jPanelImpuestosGeneralesLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabelCuotaIG)
                    .add(jLabelImpuestoG))
                .add(jPanelImpuestosGeneralesLayout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(jPanelImpuestosGeneralesLayout.createSequentialGroup()
                        .add(14, 14, 14)
                        .add(jComboImpuestoG, GroupLayout.PREFERRED_SIZE, 79, GroupLayout.PREFERRED_SIZE))
                    .add(jPanelImpuestosGeneralesLayout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jTextCuotaIG)))
                .add(72, 72, 72)
                .add(jLabelPorcentajeIG)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jTextPorcentajeIG, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanelImpuestosGeneralesLayout.setVerticalGroup(
            jPanelImpuestosGeneralesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelImpuestosGeneralesLayout.createSequentialGroup()
                .add(81, 81, 81)
                .add(jPanelImpuestosGeneralesLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelImpuestoG)
                    .add(jComboImpuestoG, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabelPorcentajeIG)
                    .add(jTextPorcentajeIG, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(35, 35, 35)
                .add(jPanelImpuestosGeneralesLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelCuotaIG)
                    .add(jTextCuotaIG, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(145, Short.MAX_VALUE))
        );

        // Read-only summary panel. Every general handler rewrites its six fields from the G totals
        // and totalFactura.
        jPanelTotalesGenerales.setBorder(BorderFactory.createTitledBorder(null, "Totales Generales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabel1.setText("Total Cargos Generales:");

        jLabel3.setText("Base Imponible:");

        jLabel4.setText("Total Bruto General:");

        jLabel5.setText("Total Descuentos Generales:");

        jLabel6.setText("Impuestos:");

        jLabel7.setText("Total Factura:");

        // Labels are right-aligned in one column and values in the next. The rows run gross,
        // charges, discounts, base, taxes, total.
        GroupLayout jPanelTotalesGeneralesLayout = new GroupLayout(jPanelTotalesGenerales);
        jPanelTotalesGenerales.setLayout(jPanelTotalesGeneralesLayout);
        jPanelTotalesGeneralesLayout.setHorizontalGroup(
            jPanelTotalesGeneralesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelTotalesGeneralesLayout.createSequentialGroup()
                .add(143, 143, 143)
                .add(jPanelTotalesGeneralesLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabel7)
                    .add(jLabel6)
                    .add(jLabel3)
                    .add(jLabel5)
                    .add(jLabel4)
                    .add(jLabel1))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelTotalesGeneralesLayout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(jTextInfoTotalFactura, GroupLayout.DEFAULT_SIZE, 68, Short.MAX_VALUE)
                    .add(jTextInfoImpuestosG)
                    .add(jTextInfoBIG)
                    .add(jTextInfoDescuentosG)
                    .add(jTextInfoCargosG)
                    .add(jTextInfoBrutoG, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(118, Short.MAX_VALUE))
        );
        jPanelTotalesGeneralesLayout.setVerticalGroup(
            jPanelTotalesGeneralesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelTotalesGeneralesLayout.createSequentialGroup()
                .add(68, 68, 68)
                .add(jPanelTotalesGeneralesLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabel4)
                    .add(jTextInfoBrutoG, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelTotalesGeneralesLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jTextInfoCargosG, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelTotalesGeneralesLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel5)
                    .add(jTextInfoDescuentosG, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelTotalesGeneralesLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel3)
                    .add(jTextInfoBIG, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelTotalesGeneralesLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel6)
                    .add(jTextInfoImpuestosG, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelTotalesGeneralesLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel7)
                    .add(jTextInfoTotalFactura, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(83, Short.MAX_VALUE))
        );

        // Charges and taxes form the left column, and discounts and totals the right.
        GroupLayout jPanelOtrosDatosLayout = new GroupLayout(jPanelOtrosDatos);
        jPanelOtrosDatos.setLayout(jPanelOtrosDatosLayout);
        jPanelOtrosDatosLayout.setHorizontalGroup(
            jPanelOtrosDatosLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelOtrosDatosLayout.createSequentialGroup()
                .add(jPanelOtrosDatosLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanelCargosGenerales, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanelImpuestosGenerales, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .add(jPanelOtrosDatosLayout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(jPanelOtrosDatosLayout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(jPanelDescuentosGenerales, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .add(jPanelOtrosDatosLayout.createSequentialGroup()
                        .add(9, 9, 9)
                        .add(jPanelTotalesGenerales, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanelOtrosDatosLayout.setVerticalGroup(
            jPanelOtrosDatosLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelOtrosDatosLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelOtrosDatosLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanelDescuentosGenerales, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanelCargosGenerales, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelOtrosDatosLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanelTotalesGenerales, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanelImpuestosGenerales, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        jTabbedPane1.addTab("Otros Datos", jPanelOtrosDatos);

        // Panel for payment terms, payment method and account.
        jPanel2.setBorder(BorderFactory.createTitledBorder(null, "Detalles Pago", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabel25.setText("Fecha Vencimiento:");

        // Both columns are declared as String, matching the formatted date and the amount text
        // that añadirVencimientoActionPerformed inserts.
        tablaVencimientos.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Fecha Vencimiento", "Cantidad"
            }
        ) {
            // The column classes are what the table uses to pick a renderer. With String the cells
            // show the stored text unchanged.
            Class[] types = new Class [] {
                String.class, String.class
            };
            // Both columns are read-only, so totalVencimientos changes only through the add and
            // delete buttons.
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jScrollPane1.setViewportView(tablaVencimientos);

        jLabel2.setText("Cantidad:");

        // Appends a payment term after checking that the amount is non-zero and fits within the
        // invoice total.
        añadirVencimiento.setText("Añadir");
        añadirVencimiento.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                añadirVencimientoActionPerformed(evt);
            }
        });

        // Removes the selected payment term and subtracts its amount from totalVencimientos.
        borrarVencimiento.setText("Borrar");
        borrarVencimiento.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                borrarVencimientoActionPerformed(evt);
            }
        });

        jLabel9.setText("Forma de Pago:");

        // Index 3, "Transferencia Bancaria", is the entry both jComboFormaPagoFocusLost and
        // GuardaEnVectorActionPerformed test for. The selected text becomes paymentMeans and
        // paymentMeansDescription.
        jComboFormaPago.setModel(new DefaultComboBoxModel(new String[] { "Contado", "Recibo Domiciliado", "Recibo", "Transferencia Bancaria", "Letra Aceptada", "Credito Documentado", "Contrato Adjudicacion", "Letra", "Pagare a Orden", "Pagare", "Cheque", "Reposicion", "Especiales", "Compensa", "Giro", "SWIFT" }));
        // The account field is unlocked on focus loss rather than on selection, so it changes only
        // once focus leaves the combo.
        jComboFormaPago.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jComboFormaPagoFocusLost(evt);
            }
        });

        jLabel10.setText("C.C.C.:");

        // Date and amount inputs at the top, the payment-term table in the middle, then payment
        // method and account, with the buttons at the bottom.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(303, 303, 303)
                        .add(añadirVencimiento))
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(219, 219, 219)
                        .add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING)
                            .add(jPanel2Layout.createSequentialGroup()
                                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(jLabel2)
                                    .add(jLabel25))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING)
                                    .add(JXFechaVencimiento, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .add(jTextCantidadVencimiento, GroupLayout.DEFAULT_SIZE, 167, Short.MAX_VALUE)))
                            .add(jPanel2Layout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.RELATED, 46, GroupLayout.PREFERRED_SIZE)
                                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 218, GroupLayout.PREFERRED_SIZE)
                                    .add(jPanel2Layout.createSequentialGroup()
                                        .add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING)
                                            .add(jLabel10)
                                            .add(jLabel9))
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING)
                                            .add(jPanel2Layout.createSequentialGroup()
                                                .add(borrarVencimiento)
                                                .add(25, 25, 25))
                                            .add(jPanel2Layout.createSequentialGroup()
                                                .add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING)
                                                    .add(GroupLayout.LEADING, jTextCCC, GroupLayout.DEFAULT_SIZE, 106, Short.MAX_VALUE)
                                                    .add(jComboFormaPago, 0, 106, Short.MAX_VALUE))
                                                .add(32, 32, 32)))))))))
                .add(612, 612, 612))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(114, 114, 114)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(jLabel25, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                        .add(33, 33, 33)
                        .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel2)
                            .add(jTextCantidadVencimiento, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    .add(JXFechaVencimiento, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(41, 41, 41)
                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
                .add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(40, 40, 40)
                        .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel9)
                            .add(jComboFormaPago, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel10)
                            .add(jTextCCC, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED, 58, Short.MAX_VALUE)
                        .add(añadirVencimiento))
                    .add(borrarVencimiento))
                .add(106, 106, 106))
        );

        // The payment panel is pushed right by a flexible gap and keeps 132 pixels on its right.
        GroupLayout jPanelDetallesPagoLayout = new GroupLayout(jPanelDetallesPago);
        jPanelDetallesPago.setLayout(jPanelDetallesPagoLayout);
        jPanelDetallesPagoLayout.setHorizontalGroup(
            jPanelDetallesPagoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanelDetallesPagoLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(132, 132, 132))
        );
        jPanelDetallesPagoLayout.setVerticalGroup(
            jPanelDetallesPagoLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelDetallesPagoLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        jTabbedPane1.addTab("Detalles Pago", jPanelDetallesPago);

        // Seller name and tax id. Both are required on send, and the tax id must also pass
        // checkNIF.
        jPanelDatosEmisor.setBorder(BorderFactory.createTitledBorder(null, "Datos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabelNombre.setText("Nombre:");

        jLabelCIF.setText("CIF:");

        GroupLayout jPanelDatosEmisorLayout = new GroupLayout(jPanelDatosEmisor);
        jPanelDatosEmisor.setLayout(jPanelDatosEmisorLayout);
        jPanelDatosEmisorLayout.setHorizontalGroup(
            jPanelDatosEmisorLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelDatosEmisorLayout.createSequentialGroup()
                .add(300, 300, 300)
                .add(jPanelDatosEmisorLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jPanelDatosEmisorLayout.createSequentialGroup()
                        .add(jLabelCIF)
                        .add(23, 23, 23))
                    .add(jPanelDatosEmisorLayout.createSequentialGroup()
                        .add(jLabelNombre)
                        .addPreferredGap(LayoutStyle.UNRELATED)))
                .add(jPanelDatosEmisorLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(Enombre, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
                    .add(Ecif, GroupLayout.PREFERRED_SIZE, 131, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(323, Short.MAX_VALUE))
        );
        jPanelDatosEmisorLayout.setVerticalGroup(
            jPanelDatosEmisorLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelDatosEmisorLayout.createSequentialGroup()
                .add(jPanelDatosEmisorLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanelDatosEmisorLayout.createSequentialGroup()
                        .add(55, 55, 55)
                        .add(Enombre, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED, 60, Short.MAX_VALUE))
                    .add(GroupLayout.TRAILING, jPanelDatosEmisorLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(jLabelNombre)
                        .add(59, 59, 59)))
                .add(jPanelDatosEmisorLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelCIF)
                    .add(Ecif, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(84, 84, 84))
        );

        jPanelDireccionEmisor.setBorder(BorderFactory.createTitledBorder(null, "Dirección", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabelCalle.setText("Calle:");

        jLabelCP.setText("CP:");

        jLabelCiudad.setText("Ciudad:");

        jLabelCodPais.setText("Cod. País:");

        jLabelPais.setText("País:");

        jLabelRegion.setText("Provincia");

        jLabelEdistrito.setText("Distrito:");

        // Street, postcode, city and district on the left, and country code, country and region on
        // the right.
        GroupLayout jPanelDireccionEmisorLayout = new GroupLayout(jPanelDireccionEmisor);
        jPanelDireccionEmisor.setLayout(jPanelDireccionEmisorLayout);
        jPanelDireccionEmisorLayout.setHorizontalGroup(
            jPanelDireccionEmisorLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelDireccionEmisorLayout.createSequentialGroup()
                .add(158, 158, 158)
                .add(jPanelDireccionEmisorLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabelCalle)
                    .add(jLabelCP)
                    .add(jLabelCiudad)
                    .add(jLabelEdistrito))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelDireccionEmisorLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanelDireccionEmisorLayout.createSequentialGroup()
                        .add(1, 1, 1)
                        .add(Edistrito, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE))
                    .add(Ecp, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE)
                    .add(Ecalle, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE)
                    .add(Eciudad, GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE))
                .add(85, 85, 85)
                .add(jPanelDireccionEmisorLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabelCodPais)
                    .add(jLabelPais)
                    .add(jLabelRegion))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelDireccionEmisorLayout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(Ecodpais, GroupLayout.DEFAULT_SIZE, 123, Short.MAX_VALUE)
                    .add(Epais)
                    .add(Eregion))
                .add(214, 214, 214))
        );
        jPanelDireccionEmisorLayout.setVerticalGroup(
            jPanelDireccionEmisorLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelDireccionEmisorLayout.createSequentialGroup()
                .add(84, 84, 84)
                .add(jPanelDireccionEmisorLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanelDireccionEmisorLayout.createSequentialGroup()
                        .add(jPanelDireccionEmisorLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(Ecodpais, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(jLabelCodPais))
                        .add(26, 26, 26)
                        .add(jPanelDireccionEmisorLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(Epais, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(jLabelPais))
                        .add(27, 27, 27)
                        .add(jPanelDireccionEmisorLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabelRegion)
                            .add(Eregion, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .add(28, 28, 28))
                    .add(2, jPanelDireccionEmisorLayout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.RELATED, 1, GroupLayout.PREFERRED_SIZE)
                        .add(jPanelDireccionEmisorLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(Ecalle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(jLabelCalle))
                        .add(31, 31, 31)
                        .add(jPanelDireccionEmisorLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(Ecp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(jLabelCP))
                        .add(27, 27, 27)
                        .add(jPanelDireccionEmisorLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabelCiudad)
                            .add(Eciudad, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .add(22, 22, 22)))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelDireccionEmisorLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(Edistrito, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabelEdistrito))
                .addContainerGap(92, Short.MAX_VALUE))
        );

        // The data and address panels are stacked and stretched to the same width.
        GroupLayout jPanelEmisorLayout = new GroupLayout(jPanelEmisor);
        jPanelEmisor.setLayout(jPanelEmisorLayout);
        jPanelEmisorLayout.setHorizontalGroup(
            jPanelEmisorLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelEmisorLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelEmisorLayout.createParallelGroup(GroupLayout.TRAILING, false)
                    .add(1, jPanelDireccionEmisor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(1, jPanelDatosEmisor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(41, Short.MAX_VALUE))
        );
        jPanelEmisorLayout.setVerticalGroup(
            jPanelEmisorLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanelEmisorLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelDatosEmisor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelDireccionEmisor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jTabbedPane1.addTab("Emisor", jPanelEmisor);

        // Buyer address, laid out like the seller address. Every field is required on send.
        jPanelDireccionReceptor.setBorder(BorderFactory.createTitledBorder(null, "Dirección", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabelCalle1.setText("Calle:");

        jLabelCP1.setText("CP:");

        jLabelCiudad1.setText("Ciudad:");

        jLabelCodPais1.setText("Cod. País:");

        jLabelPais1.setText("País:");

        jLabelRegion1.setText("Provincia");

        jLabelEdistrito1.setText("Distrito:");

        GroupLayout jPanelDireccionReceptorLayout = new GroupLayout(jPanelDireccionReceptor);
        jPanelDireccionReceptor.setLayout(jPanelDireccionReceptorLayout);
        jPanelDireccionReceptorLayout.setHorizontalGroup(
            jPanelDireccionReceptorLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanelDireccionReceptorLayout.createSequentialGroup()
                .add(206, 206, 206)
                .add(jPanelDireccionReceptorLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabelCalle1)
                    .add(jLabelCP1)
                    .add(jLabelCiudad1)
                    .add(jLabelEdistrito1))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelDireccionReceptorLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(Rcp, GroupLayout.DEFAULT_SIZE, 126, Short.MAX_VALUE)
                    .add(Rcalle, GroupLayout.DEFAULT_SIZE, 126, Short.MAX_VALUE)
                    .add(Rciudad, GroupLayout.DEFAULT_SIZE, 126, Short.MAX_VALUE)
                    .add(jPanelDireccionReceptorLayout.createSequentialGroup()
                        .add(1, 1, 1)
                        .add(Rdistrito, GroupLayout.DEFAULT_SIZE, 125, Short.MAX_VALUE)))
                .add(85, 85, 85)
                .add(jPanelDireccionReceptorLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabelCodPais1)
                    .add(jLabelPais1)
                    .add(jLabelRegion1))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelDireccionReceptorLayout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(Rcodpais, GroupLayout.DEFAULT_SIZE, 123, Short.MAX_VALUE)
                    .add(Rpais)
                    .add(Rregion, GroupLayout.PREFERRED_SIZE, 131, GroupLayout.PREFERRED_SIZE))
                .add(183, 183, 183))
        );
        jPanelDireccionReceptorLayout.setVerticalGroup(
            jPanelDireccionReceptorLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelDireccionReceptorLayout.createSequentialGroup()
                .add(83, 83, 83)
                .add(jPanelDireccionReceptorLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanelDireccionReceptorLayout.createSequentialGroup()
                        .add(jPanelDireccionReceptorLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(Rcodpais, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(jLabelCodPais1))
                        .add(26, 26, 26)
                        .add(jPanelDireccionReceptorLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(Rpais, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(jLabelPais1))
                        .add(27, 27, 27)
                        .add(jPanelDireccionReceptorLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabelRegion1)
                            .add(Rregion, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .add(28, 28, 28))
                    .add(2, jPanelDireccionReceptorLayout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.RELATED, 1, GroupLayout.PREFERRED_SIZE)
                        .add(jPanelDireccionReceptorLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(Rcalle, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(jLabelCalle1))
                        .add(31, 31, 31)
                        .add(jPanelDireccionReceptorLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(Rcp, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(jLabelCP1))
                        .add(27, 27, 27)
                        .add(jPanelDireccionReceptorLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabelCiudad1)
                            .add(Rciudad, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .add(22, 22, 22)))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelDireccionReceptorLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabelEdistrito1)
                    .add(Rdistrito, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(93, Short.MAX_VALUE))
        );

        // Buyer name and tax id. The tax id goes through the same checkNIF test as the seller's.
        jPanelDatosReceptor.setBorder(BorderFactory.createTitledBorder(null, "Datos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabelNombre2.setText("Nombre:");

        jLabelCIF2.setText("CIF:");

        GroupLayout jPanelDatosReceptorLayout = new GroupLayout(jPanelDatosReceptor);
        jPanelDatosReceptor.setLayout(jPanelDatosReceptorLayout);
        jPanelDatosReceptorLayout.setHorizontalGroup(
            jPanelDatosReceptorLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelDatosReceptorLayout.createSequentialGroup()
                .add(299, 299, 299)
                .add(jPanelDatosReceptorLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabelCIF2)
                    .add(jLabelNombre2))
                .add(23, 23, 23)
                .add(jPanelDatosReceptorLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(Rnombre, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE)
                    .add(Rcif, GroupLayout.PREFERRED_SIZE, 131, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(332, Short.MAX_VALUE))
        );
        jPanelDatosReceptorLayout.setVerticalGroup(
            jPanelDatosReceptorLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelDatosReceptorLayout.createSequentialGroup()
                .add(61, 61, 61)
                .add(jPanelDatosReceptorLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabelNombre2)
                    .add(Rnombre, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED, 46, Short.MAX_VALUE)
                .add(jPanelDatosReceptorLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelCIF2)
                    .add(Rcif, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(92, 92, 92))
        );

        // Buyer data above buyer address. The address panel takes any extra height.
        GroupLayout jPanelReceptorLayout = new GroupLayout(jPanelReceptor);
        jPanelReceptor.setLayout(jPanelReceptorLayout);
        jPanelReceptorLayout.setHorizontalGroup(
            jPanelReceptorLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelReceptorLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelReceptorLayout.createParallelGroup(GroupLayout.TRAILING, false)
                    .add(1, jPanelDireccionReceptor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(1, jPanelDatosReceptor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(20, Short.MAX_VALUE))
        );
        jPanelReceptorLayout.setVerticalGroup(
            jPanelReceptorLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelReceptorLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelDatosReceptor, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelDireccionReceptor, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        jTabbedPane1.addTab("Receptor", jPanelReceptor);

        // Inputs for the line being edited: description, quantity, unit price and the computed
        // gross amount.
        jPanelArticulos.setBorder(BorderFactory.createTitledBorder(null, "Artículos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabelDescripcion.setText("Descripción:");

        jLabelCantidad.setText("Cantidad:");

        jLabelPrecioUnitario.setText("Precio Unitario:");

        jLabelTotalBruto.setText("Total Bruto:");

        jTextDescripcion.setColumns(20);
        jTextDescripcion.setRows(5);
        jScrollDescripcion.setViewportView(jTextDescripcion);

        // Leaving the unit price recomputes totalBruto and clears the line's charges, discounts
        // and tax.
        jTextPrecioUnitario.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextPrecioUnitarioFocusLost(evt);
            }
        });

        // Leaving the quantity runs the same recomputation from the other field.
        jTextCantidad.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextCantidadFocusLost(evt);
            }
        });

        // The description area on top, then the label-field rows for quantity, price and gross
        // amount.
        GroupLayout jPanelArticulosLayout = new GroupLayout(jPanelArticulos);
        jPanelArticulos.setLayout(jPanelArticulosLayout);
        jPanelArticulosLayout.setHorizontalGroup(
            jPanelArticulosLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelArticulosLayout.createSequentialGroup()
                .add(74, 74, 74)
                .add(jPanelArticulosLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanelArticulosLayout.createParallelGroup(GroupLayout.TRAILING)
                        .add(jPanelArticulosLayout.createSequentialGroup()
                            .add(jPanelArticulosLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(jLabelPrecioUnitario)
                                .add(jLabelTotalBruto)
                                .add(jLabelCantidad))
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(jPanelArticulosLayout.createParallelGroup(GroupLayout.LEADING, false)
                                .add(jTextTotalBruto)
                                .add(jTextCantidad)
                                .add(jTextPrecioUnitario, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE)))
                        .add(jScrollDescripcion, GroupLayout.PREFERRED_SIZE, 251, GroupLayout.PREFERRED_SIZE))
                    .add(jLabelDescripcion))
                .addContainerGap(81, Short.MAX_VALUE))
        );
        jPanelArticulosLayout.setVerticalGroup(
            jPanelArticulosLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelArticulosLayout.createSequentialGroup()
                .add(jLabelDescripcion)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollDescripcion, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelArticulosLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelCantidad)
                    .add(jTextCantidad, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelArticulosLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelPrecioUnitario)
                    .add(jTextPrecioUnitario, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelArticulosLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelTotalBruto)
                    .add(jTextTotalBruto, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(19, Short.MAX_VALUE))
        );

        jPanelTabla.setBorder(BorderFactory.createTitledBorder(null, "Tabla", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        // Column order is a contract: the add handler writes in this order, the delete handler
        // reads index 9, and the send handler walks 0 to 9.
        tabla.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Descripción", "Cantidad", "Precio Unitario", "Total Bruto", "Total Cargos", "Total Descuentos", "Base Imponible", "Impuesto", "Cuota", "Total Linea"
            }
        ) {
            // All ten columns are String, so amounts are stored as text and parsed back with
            // Float.valueOf or Double.valueOf wherever they are used.
            Class[] types = new Class [] {
                String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class
            };
            // No cell can be edited in place, so a line's values can only be changed by deleting
            // it and adding it again.
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false, false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        scrollPaneTabla.setViewportView(tabla);

        // Appends the line being edited and updates the invoice totals.
        añadirLinea.setText("Añadir");
        añadirLinea.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                añadirLineaActionPerformed(evt);
            }
        });

        // Removes the selected line and subtracts its total from totalBrutoG.
        borraLinea.setText("Borrar");
        borraLinea.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                borraLineaActionPerformed(evt);
            }
        });

        // The table spans the panel, with the two buttons centred below it by a fixed 339-pixel
        // gap.
        GroupLayout jPanelTablaLayout = new GroupLayout(jPanelTabla);
        jPanelTabla.setLayout(jPanelTablaLayout);
        jPanelTablaLayout.setHorizontalGroup(
            jPanelTablaLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelTablaLayout.createSequentialGroup()
                .add(jPanelTablaLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(scrollPaneTabla, GroupLayout.DEFAULT_SIZE, 833, Short.MAX_VALUE)
                    .add(jPanelTablaLayout.createSequentialGroup()
                        .add(339, 339, 339)
                        .add(añadirLinea)
                        .add(45, 45, 45)
                        .add(borraLinea)))
                .addContainerGap())
        );
        jPanelTablaLayout.setVerticalGroup(
            jPanelTablaLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelTablaLayout.createSequentialGroup()
                .add(scrollPaneTabla, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelTablaLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(borraLinea)
                    .add(añadirLinea))
                .addContainerGap())
        );

        // Panel for the line being edited: its discounts reduce baseImponible.
        jPanelDescuentos.setBorder(BorderFactory.createTitledBorder(null, "Descuentos Linea", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabel8.setText("Concepto:");

        jTextConceptoD.setColumns(20);
        jTextConceptoD.setRows(5);
        jScrollPane4.setViewportView(jTextConceptoD);

        jLabelPorcentajeD.setText("Porcentaje:");

        // Leaving the percentage computes the amount as a share of totalBruto.
        jTextPorcentajeD.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextPorcentajeDFocusLost(evt);
            }
        });

        jLabelCantidadD.setText("Cantidad:");

        // Leaving the amount computes the percentage of totalBruto.
        jTextCantidadD.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextCantidadDFocusLost(evt);
            }
        });

        jButtonBorrarDescuento.setText("Borrar");
        jButtonBorrarDescuento.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonBorrarDescuentoActionPerformed(evt);
            }
        });

        jButtonAñadirDescuento.setText("Añadir");
        jButtonAñadirDescuento.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAñadirDescuentoActionPerformed(evt);
            }
        });

        // Read-only table of line discounts. Column 1 is subtracted from totalDescuentos on
        // delete.
        tablaDescuentos.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Concepto", "Cantidad", "Porcentaje"
            }
        ) {
            boolean[] canEdit = new boolean [] {
                false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jScrollPane3.setViewportView(tablaDescuentos);

        // Concept and labels on the left, the fields and buttons stretched in the next column, and
        // the table below.
        GroupLayout jPanelDescuentosLayout = new GroupLayout(jPanelDescuentos);
        jPanelDescuentos.setLayout(jPanelDescuentosLayout);
        jPanelDescuentosLayout.setHorizontalGroup(
            jPanelDescuentosLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelDescuentosLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelDescuentosLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jScrollPane3, GroupLayout.DEFAULT_SIZE, 396, Short.MAX_VALUE)
                    .add(jPanelDescuentosLayout.createSequentialGroup()
                        .add(jPanelDescuentosLayout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(jPanelDescuentosLayout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jScrollPane4, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jLabelPorcentajeD))
                            .add(jPanelDescuentosLayout.createSequentialGroup()
                                .add(jLabel8)
                                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(jLabelCantidadD)))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanelDescuentosLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(jButtonBorrarDescuento, GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE)
                            .add(jTextPorcentajeD, GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE)
                            .add(jTextCantidadD, GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE)
                            .add(GroupLayout.TRAILING, jButtonAñadirDescuento, GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE))
                        .addContainerGap()))
            )
        );
        jPanelDescuentosLayout.setVerticalGroup(
            jPanelDescuentosLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelDescuentosLayout.createSequentialGroup()
                .add(jPanelDescuentosLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel8)
                    .add(jLabelCantidadD)
                    .add(jTextCantidadD, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(jPanelDescuentosLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanelDescuentosLayout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanelDescuentosLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabelPorcentajeD)
                            .add(jTextPorcentajeD, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonAñadirDescuento)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonBorrarDescuento))
                    .add(jScrollPane4, GroupLayout.PREFERRED_SIZE, 78, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED, 38, Short.MAX_VALUE)
                .add(jScrollPane3, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE))
        );

        // Panel for the line being edited: its charges increase baseImponible.
        jPanelCargos.setBorder(BorderFactory.createTitledBorder(null, "Cargos Linea", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabelConceptoC.setText("Concepto:");

        jTextConceptoCargo.setColumns(20);
        jTextConceptoCargo.setRows(5);
        jScrollPane2.setViewportView(jTextConceptoCargo);

        jLabelCantidadC.setText("Cantidad:");

        // Leaving the amount computes the percentage of totalBruto.
        jTextCantidadC.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextCantidadCFocusLost(evt);
            }
        });

        // Read-only table of line charges. Column 1 is subtracted from totalCargos on delete.
        tablaCargos.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Concepto", "Cantidad", "Porcentaje"
            }
        ) {
            boolean[] canEdit = new boolean [] {
                false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jScrollTablaCargos.setViewportView(tablaCargos);

        jButtonAñadirCargo.setText("Añadir");
        jButtonAñadirCargo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAñadirCargoActionPerformed(evt);
            }
        });

        jButtonBorrarCargo.setText("Borrar");
        jButtonBorrarCargo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonBorrarCargoActionPerformed(evt);
            }
        });

        jLabelPorcentajeC.setText("Porcentaje:");

        // Leaving the percentage computes the charge amount from totalBruto.
        jTextPorcentajeC.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextPorcentajeCFocusLost(evt);
            }
        });

        // Same arrangement as the line discount panel, with the table stretching to take the
        // remaining height.
        GroupLayout jPanelCargosLayout = new GroupLayout(jPanelCargos);
        jPanelCargos.setLayout(jPanelCargosLayout);
        jPanelCargosLayout.setHorizontalGroup(
            jPanelCargosLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelCargosLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelCargosLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jScrollTablaCargos, GroupLayout.DEFAULT_SIZE, 385, Short.MAX_VALUE)
                    .add(jPanelCargosLayout.createSequentialGroup()
                        .add(jPanelCargosLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabelConceptoC)
                            .add(jScrollPane2, GroupLayout.PREFERRED_SIZE, 148, GroupLayout.PREFERRED_SIZE))
                        .add(jPanelCargosLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(jPanelCargosLayout.createSequentialGroup()
                                .add(13, 13, 13)
                                .add(jLabelCantidadC))
                            .add(jPanelCargosLayout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jLabelPorcentajeC)))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanelCargosLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(jButtonAñadirCargo, GroupLayout.DEFAULT_SIZE, 173, Short.MAX_VALUE)
                            .add(GroupLayout.TRAILING, jButtonBorrarCargo, GroupLayout.DEFAULT_SIZE, 173, Short.MAX_VALUE)
                            .add(jTextCantidadC, GroupLayout.DEFAULT_SIZE, 173, Short.MAX_VALUE)
                            .add(GroupLayout.TRAILING, jTextPorcentajeC, GroupLayout.DEFAULT_SIZE, 173, Short.MAX_VALUE)))
                )
                .addContainerGap())
        );
        jPanelCargosLayout.setVerticalGroup(
            jPanelCargosLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelCargosLayout.createSequentialGroup()
                .add(jPanelCargosLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelConceptoC)
                    .add(jLabelCantidadC, GroupLayout.PREFERRED_SIZE, 8, GroupLayout.PREFERRED_SIZE)
                    .add(jTextCantidadC, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelCargosLayout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(jScrollPane2, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE)
                    .add(jPanelCargosLayout.createSequentialGroup()
                        .add(jPanelCargosLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabelPorcentajeC)
                            .add(jTextPorcentajeC, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jButtonAñadirCargo)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jButtonBorrarCargo)
                        .addPreferredGap(LayoutStyle.RELATED)))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollTablaCargos, GroupLayout.DEFAULT_SIZE, 90, Short.MAX_VALUE))
        );

        // Panel for the line tax. Its combo is wired to focus loss, unlike the general tax combo.
        jPanelImpuestos.setBorder(BorderFactory.createTitledBorder(null, " Impuestos Linea", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabelImpuesto.setText("Impuesto:");

        // Same five entries as the general tax combo. jComboBoxImpuestoFocusLost compares against
        // these exact strings.
        jComboBoxImpuesto.setModel(new DefaultComboBoxModel(new String[] { "IVA 0%", "IVA 4%", "IVA 7%", "IVA 16%", "IRPF" }));
        // The line tax is recomputed only when focus leaves the combo. setSelectedIndex called
        // from code therefore runs no line tax handler.
        jComboBoxImpuesto.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jComboBoxImpuestoFocusLost(evt);
            }
        });

        // Leaving the percentage recomputes the line tax. The field is editable only when IRPF is
        // selected.
        jTextPorcentajeI.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextPorcentajeIFocusLost(evt);
            }
        });

        jLabelCuota.setText("Cuota:");

        jLabelPorcentajeI.setText("Porcentaje:");

        GroupLayout jPanelImpuestosLayout = new GroupLayout(jPanelImpuestos);
        jPanelImpuestos.setLayout(jPanelImpuestosLayout);
        jPanelImpuestosLayout.setHorizontalGroup(
            jPanelImpuestosLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanelImpuestosLayout.createSequentialGroup()
                .addContainerGap(85, Short.MAX_VALUE)
                .add(jPanelImpuestosLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jLabelCuota)
                    .add(jLabelImpuesto))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelImpuestosLayout.createParallelGroup(GroupLayout.TRAILING, false)
                    .add(jComboBoxImpuesto, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jTextCuota, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE))
                .add(25, 25, 25)
                .add(jLabelPorcentajeI)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jTextPorcentajeI, GroupLayout.PREFERRED_SIZE, 40, GroupLayout.PREFERRED_SIZE)
                .add(66, 66, 66))
        );
        jPanelImpuestosLayout.setVerticalGroup(
            jPanelImpuestosLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelImpuestosLayout.createSequentialGroup()
                .add(56, 56, 56)
                .add(jPanelImpuestosLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabelImpuesto)
                    .add(jLabelPorcentajeI)
                    .add(jTextPorcentajeI, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jComboBoxImpuesto, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED, 37, Short.MAX_VALUE)
                .add(jPanelImpuestosLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jTextCuota, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabelCuota))
                .add(73, 73, 73))
        );

        // Articles and discounts on the left, charges and tax on the right, and the line table
        // across the bottom.
        GroupLayout jPanelConceptosLineaLayout = new GroupLayout(jPanelConceptosLinea);
        jPanelConceptosLinea.setLayout(jPanelConceptosLineaLayout);
        jPanelConceptosLineaLayout.setHorizontalGroup(
            jPanelConceptosLineaLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanelConceptosLineaLayout.createSequentialGroup()
                .add(jPanelConceptosLineaLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(1, jPanelTabla, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanelConceptosLineaLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(jPanelConceptosLineaLayout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(jPanelDescuentos, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(jPanelArticulos, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanelConceptosLineaLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(jPanelConceptosLineaLayout.createSequentialGroup()
                                .add(jPanelCargos, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED))
                            .add(jPanelImpuestos, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                    )
                .add(285, 285, 285))
        );
        jPanelConceptosLineaLayout.setVerticalGroup(
            jPanelConceptosLineaLayout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanelConceptosLineaLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanelConceptosLineaLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jPanelCargos, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanelArticulos, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelConceptosLineaLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(jPanelDescuentos, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanelImpuestos, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanelTabla, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        jTabbedPane1.addTab("Conceptos Linea", jPanelConceptosLinea);

        // Disposes the dialog without sending anything.
        Salir.setText("Salir");
        Salir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SalirActionPerformed(evt);
            }
        });

        // Runs the checks and, if they all pass, builds the invoice and closes the dialog.
        GuardaEnVector.setText("Enviar");
        GuardaEnVector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                GuardaEnVectorActionPerformed(evt);
            }
        });

        // The tab pane is fixed at 877 pixels wide, with Enviar and Salir in a row below it to the
        // right.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(726, 726, 726)
                        .add(GuardaEnVector)
                        .add(45, 45, 45)
                        .add(Salir))
                    .add(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jTabbedPane1, GroupLayout.PREFERRED_SIZE, 877, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jTabbedPane1, GroupLayout.PREFERRED_SIZE, 694, GroupLayout.PREFERRED_SIZE)
                .add(7, 7, 7)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(Salir)
                    .add(GuardaEnVector)))
        );

        // The content pane holds only jPanel1 at its preferred size.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Sizes the dialog to the preferred layout. The location set in the constructor stays as
        // it was.
        pack();
    }


    public void setVersion(int v)
    {
        // A version from 1 to 4 maps to index 0 to 3; for example, 2 gives 1 and selects
        // CCIInvoicev2_0. Any other value, such as 0 or 5, gives 3, the same as 4.
        if (v >= 1 && v <= 4) {
            version = v - 1;
        } else {
            version = 3;
        }
    }


    /////////////////Mis Metodos/////////////////
    /** Imprime para un double de 2 decimales*/
    public double printDouble2D(Double value) {
        // Rounds to two decimals by formatting with the pattern 0.00 and parsing the text back
        // into a double. DecimalFormat rounds half-even by default, so 0.125 becomes 0.12 and
        // 0.375 becomes 0.38. Printed again, the result drops trailing zeros, so 2.50 shows as
        // 2.5.
        String pattern = "0.00";
        String strvalue = "";
        Double val = null;
        try {
            val = value;
            strvalue = val.toString();
            // Using Locale.ROOT with '.' as the decimal separator keeps the formatted text
            // readable by Double.parseDouble whatever the default locale. A comma separator would
            // make the parse below throw.
            DecimalFormatSymbols simbolos = new DecimalFormatSymbols(Locale.ROOT);
            simbolos.setDecimalSeparator('.');
            // The pattern has no grouping, so 1234567.891 formats as "1234567.89" and parses back
            // cleanly.
            DecimalFormat dc = new DecimalFormat(pattern, simbolos);
            strvalue = dc.format(value);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // On normal input this parses the rounded text, so the result is the double nearest to a
        // two-decimal value.
        return Double.parseDouble(strvalue);
    }


    public boolean esNuevo()
    {
        // True only after GuardaEnVectorActionPerformed completed. A caller checks this before
        // using getInvb or getFactura.
        return nuevo;
    }


    /**
     * Sends a tax id to validaNIF or validaCIF by its shape. With 8 or 9 characters, a letter at
     * the end means the personal form and a letter at the start means the company form. With 10
     * characters, a dash is required and the first dash is dropped before the same test. Any other
     * length, or no letter at either end, gives false.
     */
    private boolean checkNIF(String elNIF)
    {
        boolean resul = false;
        // Upper-casing first lets a lower-case check letter match, so "12345678z" is tested like
        // "12345678Z".
        String temp = elNIF.toUpperCase();

        try {
            if (temp.length() == 8 || temp.length() == 9) {
                // The trailing-letter test runs first. A value with letters at both ends goes to
                // validaNIF, whose parseInt fails on the leading letter, so checkNIF returns
                // false.
                if (Character.isLetter(temp.charAt(temp.length() - 1))) {
                    resul = validaNIF(temp);
                } else if (Character.isLetter(temp.charAt(0))) {
                    resul = validaCIF(temp);
                }
            } else if (temp.length() == 10) {
                // "12345678-Z" becomes "12345678Z" and is tested as 9 characters. A 10-character
                // value with no dash returns false at once.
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


    /**
     * Splits off the last character as the check letter and compares it with the letter chosen by
     * the number in front of it.
     */
    private boolean validaNIF(String elNIF)
    {
        //Validador numero de identificacion fiscal español
        String dni = elNIF.substring(0, elNIF.length() - 1);
        // The number part is everything before the last character, so an 8-character input has a
        // 7-digit number.
        String let = elNIF.substring(elNIF.length() - 1);
        // The check letter is the character at position (number modulo 23) in this string. For
        // example, 12345678 % 23 is 14, which picks Z, so "12345678Z" passes.
        String cadena = "TRWAGMYFPDXBNJZSQVHLCKET";
        // A non-digit in the number part throws NumberFormatException, which checkNIF catches. The
        // modulo keeps posicion between 0 and 22, inside this 24-character string.
        int posicion = (Integer.parseInt(dni) % 23);
        String letra = cadena.substring(posicion, posicion + 1);
        if (!letra.equals(let.toUpperCase()))
            return (false);

        return (true);
    }


   /**
    * Computes a control value from the seven digits after the leading letter and accepts the id if
    * it ends with that value as a digit or as the matching letter.
    */
   private boolean validaCIF(String elCIF)
    {
        //Validador del CIF de una empresa
        try
        {
            // Letter form of the control value: a control of 1 maps to A, and so on up to 10
            // mapping to J.
            String[] let = {"A","B","C","D","E","F","G","H","I","J"};
            // v1[d] is the digit sum of 2*d. For example, v1[7] is 5 because 14 gives 1 + 4, and
            // v1[3] is 6.
            int[] v1 = {0,2,4,6,8,1,3,5,7,9};
            int temp = 0;

            // Positions 1, 3 and 5 add their doubled digit sum and positions 2, 4 and 6 add the
            // digit itself. Position 0 is the letter and is skipped.
            for (int i = 2; i <= 6; i+=2){
                temp+=v1[Integer.parseInt(elCIF.substring(i - 1, i))];
                temp+=Integer.parseInt(elCIF.substring(i, i + 1));
            }
            // Position 7 is doubled like the other odd positions. For "B1234567" the sum is
            // 2+2+6+4+1+6+5 = 26.
            temp+=v1[Integer.parseInt(elCIF.substring(7, 8))];
            // The control value runs from 1 to 10. For a sum of 26 it is 10 - 6 = 4.
            temp = 10 - (temp % 10);

            // For "B1234567" the control is 4, so "B12345674" passes here, and "B1234567D" passes
            // through the letter check below.
            if (elCIF.endsWith(String.valueOf(temp)))
                return (true);
            // A sum ending in 0 gives a control of 10, which is also accepted as a final digit 0.
            if (temp == 10 && elCIF.endsWith("0"))
                return (true);
            // temp is between 1 and 10 here, so temp - 1 is always a valid index into let.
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


    /**
     * Copies seven strings into a new AddressDefinition. GuardaEnVectorActionPerformed passes the
     * street as the first argument, so the street text ends up in the name field.
     */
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

            // The same checkbox state drives all six controls, so they are always enabled or
            // disabled together.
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
                // Unticking clears the number and series and resets both combos to their first
                // entries. The period pickers keep their dates, but GuardaEnVectorActionPerformed
                // reads none of these controls while the box is unticked.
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

            // Both conditions are needed: getSelectedRow returns -1 when nothing is selected, and
            // the removal below uses that index.
            if(tablaCargosG.getRowCount()>0 && tablaCargosG.getSelectedRow()!=-1)
            {
                // The amount is read from column 1 of the selected row before removeRow runs.
                // Reversing the order would read a different row or an index past the end.
                totalCargosG-=printDouble2D(Double.valueOf((String)tablaCargosG.getValueAt(tablaCargosG.getSelectedRow(), 1 )));

                // For example, a gross of 1000, charges going from 50 to 0 after deleting a 50
                // row, and discounts of 20 give a base of 980.
                baseImponibleG = totalBrutoG+totalCargosG-totalDescuentosG;

                // totalImpuestosG is not recalculated here; it keeps the value from the last
                // general tax calculation. With a tax of 160 and the base of 980, the total
                // becomes 1140.
                totalFactura = baseImponibleG+totalImpuestosG;
                jTextTotalFactura.setText(String.valueOf(printDouble2D(new Double(totalFactura)))); //Total

                int indice = tablaCargosG.getSelectedRow();
                tmodelCargosG.removeRow(indice);
                // Setting the same model again keeps the table bound to tmodelCargosG after the
                // row removal.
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

            // The three checks run in order and each later one overwrites tipoError. A zero amount
            // together with an empty concept ends as 3, which lists both messages.
            int tipoError = 0; //no hay error
            // Text that Double.valueOf cannot read, such as an empty field, throws here. The catch
            // at the end prints it, and no row is added and no message is shown.
            if(printDouble2D(Double.valueOf(jTextCantidadCG.getText()))<=printDouble2D(new Double(0.0)))
            {
                tipoError=1;
            }
            if(jTextConceptoCargoG.getText().equals(""))
            {
                tipoError=2;
            }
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
                    // For example, a gross of 1000, no earlier charges, discounts or tax, and an
                    // amount of 50 give totalCargosG 50, baseImponibleG 1050 and totalFactura
                    // 1050.
                    totalCargosG+=printDouble2D(Double.valueOf(jTextCantidadCG.getText()));

                    baseImponibleG = totalBrutoG+totalCargosG-totalDescuentosG;

                    totalFactura = baseImponibleG+totalImpuestosG;
                    jTextTotalFactura.setText(String.valueOf(printDouble2D(new Double(totalFactura)))); //Total

                   // The row values follow the column headers. Column 1 holds the rounded amount
                   // that the delete and line handlers later subtract.
                   Vector datos = new Vector(); //Vector contenedor de datos para una fila
                   datos.add(jTextConceptoCargoG.getText()); //Añado nombre
                   datos.add(String.valueOf(printDouble2D(Double.valueOf(jTextCantidadCG.getText())))); //Añado la cantidad
                   datos.add(String.valueOf(printDouble2D(Double.valueOf(jTextPorcentajeCG.getText())))); //y el porcentaje
                   tmodelCargosG.addRow(datos); //Añado el vector la tablamodel
                   tablaCargosG.setModel(tmodelCargosG); //Añado la tablamodel a la tabla
                   tablaCargosG.repaint(); //Repinto la tabla

                   // The inputs are reset to "0.0" and an empty concept, so pressing Añadir again
                   // without typing triggers error 3.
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


    /**
     * Turns the typed general charge amount into a percentage of totalBrutoG. An amount of 30
     * against a totalBrutoG of 200 writes 15.0.
     */
    private void jTextCantidadCGFocusLost(FocusEvent evt)
    {
        try
        {
            foc_evt_aux = evt;

            if(!jTextCantidadCG.getText().equals(""))
            {
                // The guard reads the displayed invoice total, not totalBrutoG. While the total is
                // 0 the percentage field is left unchanged.
                if(printDouble2D(Double.valueOf(jTextTotalFactura.getText()))!=printDouble2D(new Double(0.0)))
                {
                    double porcentajeCG = (Double.valueOf(jTextCantidadCG.getText())*100)/totalBrutoG;
                    jTextPorcentajeCG.setText(String.valueOf(printDouble2D(new Double(porcentajeCG))));
                }
            }
            else
            {
                // An emptied amount field is refilled, and both fields return to "0.0".
                jTextPorcentajeCG.setText(String.valueOf(printDouble2D(new Double(0.0))));
                jTextCantidadCG.setText(String.valueOf(printDouble2D(new Double(0.0))));
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Turns the typed percentage into a general charge amount. 10 percent of a totalBrutoG of 200
     * writes 20.0 into the amount field.
     */
    private void jTextPorcentajeCGFocusLost(FocusEvent evt)
    {
        try
        {
            foc_evt_aux = evt;

            if(!jTextPorcentajeCG.getText().equals(""))
            {
                // While totalFactura is 0 the amount field is left as it was.
                if(totalFactura!=0)
                {
                    double cantidadCG = (Double.valueOf(jTextPorcentajeCG.getText())*totalBrutoG)/100;
                    jTextCantidadCG.setText(String.valueOf(printDouble2D(new Double(cantidadCG))));
                }
            }
            else
            {
                // An emptied percentage resets both the percentage and the amount to "0.0".
                jTextPorcentajeCG.setText(String.valueOf(printDouble2D(new Double(0.0))));
                jTextCantidadCG.setText(String.valueOf(printDouble2D(new Double(0.0))));
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Validates the concept and amount, then adds a general discount and recomputes the base,
     * total and summary.
     */
    private void jButtonAñadirDescuentosGActionPerformed(ActionEvent evt)
    {
        try
        {
            act_evt_aux = evt;

            // The same override order as the general charges: both problems together end as error
            // 3.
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
                    // For example, a gross of 1000, no charges, an earlier discount of 0 and a new
                    // discount of 100 give totalDescuentosG 100, baseImponibleG 900 and
                    // totalFactura 900 plus the stored tax.
                    totalDescuentosG+=printDouble2D(Double.valueOf(jTextCantidadDG.getText()));

                    baseImponibleG = totalBrutoG+totalCargosG-totalDescuentosG;

                    totalFactura = baseImponibleG+totalImpuestosG;
                    jTextTotalFactura.setText(String.valueOf(printDouble2D(new Double(totalFactura)))); //Total

                   // Concept, rounded amount and rounded percentage, in header order. Column 1 is
                   // what every general discount subtraction reads.
                   Vector datos = new Vector(); //Vector contenedor de datos para una fila
                   datos.add(jTextConceptoDG.getText()); //Añado nombre
                   datos.add(String.valueOf(printDouble2D(Double.valueOf(jTextCantidadDG.getText())))); //Añado la cantidad
                   datos.add(String.valueOf(printDouble2D(Double.valueOf(jTextPorcentajeDG.getText())))); //y el porcentaje
                   tmodelDescuentosG.addRow(datos); //Añado el vector la tablamodel
                   tablaDescuentosG.setModel(tmodelDescuentosG); //Añado la tablamodel a la tabla
                   tablaDescuentosG.repaint(); //Repinto la tabla

                   // Inputs are cleared so the next entry starts from "0.0".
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


    /**
     * Removes the selected general discount and adds its amount back to baseImponibleG.
     */
    private void jButtonBorrarDescuentosGActionPerformed(ActionEvent evt)
    {
        try
        {
            act_evt_aux = evt;

            if(tablaDescuentosG.getRowCount()>0 && tablaDescuentosG.getSelectedRow()!=-1)
            {
                // The value is read before removeRow, because the same selected index is used for
                // the removal.
                totalDescuentosG-=printDouble2D(Double.valueOf((String)tablaDescuentosG.getValueAt(tablaDescuentosG.getSelectedRow(), 1 )));

                // Removing a discount of 100 from a gross of 1000 with no charges raises the base
                // from 900 to 1000. totalImpuestosG stays as it was.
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


    /**
     * Converts a general discount amount into a percentage of totalBrutoG. 50 against 200 gives
     * 25.0.
     */
    private void jTextCantidadDGFocusLost(FocusEvent evt)
    {
        try
        {
            foc_evt_aux = evt;

            if(!jTextCantidadDG.getText().equals(""))
            {
                // As with the charges, this guard reads the total field, so nothing is computed
                // while it shows 0.
                if(printDouble2D(Double.valueOf(jTextTotalFactura.getText()))!=printDouble2D(new Double(0.0)))
                {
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


    
    
    
    
    /** Calcula la cantidad del descuento a partir del porcentaje indicado. */
    private void jTextPorcentajeDGFocusLost(FocusEvent evt) {
        // Turns the typed percentage into a discount amount against totalBrutoG. 5 percent of 200
        // gives 10.0.
        try
        {
            foc_evt_aux = evt;
            if (!jTextPorcentajeDG.getText().equals(""))
            {
                // While totalFactura is 0 the amount stays unchanged.
                if (totalFactura != 0.0)
                {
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

    
    /**
     * Sets the percentage field from the selected entry, recomputes totalImpuestosG and
     * totalFactura from baseImponibleG, and refreshes the summary. It also runs when code calls
     * setSelectedIndex on this combo.
     */
    private void jComboImpuestoGActionPerformed(ActionEvent evt) {                                                
        try {
   
            act_evt_aux = evt;
            
            // The item is cast straight to String and compared by text, so the combo model must
            // hold exactly the five entries set in initComponents.
            String opcion = (String) jComboImpuestoG.getSelectedItem();
            
            // IRPF has no fixed rate. The field is unlocked and set to 0.0, so the cuota stays 0
            // until jTextPorcentajeIGFocusLost runs with a typed rate.
            if (opcion.equals("IRPF"))
            {
                jTextPorcentajeIG.setEditable(true);
                jTextPorcentajeIG.setText(String.valueOf(printDouble2D(new Double(0))));
            }
                
            else
            {
                jTextPorcentajeIG.setEditable(false);

                // These are separate if statements rather than else-if, but the entries are
                // distinct, so at most one of them matches.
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
            
            // This intermediate value is replaced a few lines below by baseImponibleG plus the new
            // cuota.
            totalFactura = baseImponibleG;

            // The rate is read back from the text just written, so "16.0" gives 0.16. Dividing by
            // 100 before rounding keeps two decimals of the fraction, not of the percentage.
            double porcentajeIG = printDouble2D(new Double(Double.valueOf(jTextPorcentajeIG.getText())/100));

            // Worked case: base 1000.00 with IVA 16% gives cuota 160.00 and total 1160.00.
            // totalImpuestosG takes the rounded cuota, so the summary field and the stored tax
            // agree with the displayed total.
            double cuotaIG = printDouble2D(new Double(baseImponibleG * porcentajeIG));
            totalImpuestosG = cuotaIG;

            // The cuota is shown with the same rounding as the stored totalImpuestosG.
            jTextCuotaIG.setText(String.valueOf(printDouble2D(new Double(cuotaIG))));

            totalFactura = baseImponibleG + cuotaIG; 

            jTextTotalFactura.setText(String.valueOf(printDouble2D(new Double(totalFactura))));


                // All six summary fields are rewritten so they match the new tax and total.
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
     * Recomputes the general tax from the typed percentage. For a fixed IVA rate the field already
     * holds that rate, so losing focus recomputes the same cuota.
     */
    private void jTextPorcentajeIGFocusLost(FocusEvent evt) {
        try
        {
            foc_evt_aux=evt;
            if (!jTextPorcentajeIG.getText().equals(""))
            {
            
                // A rate that rounds to 0, such as 0.004, goes to the else branch and is written
                // back as 0.0 with a 0.0 cuota.
                if (printDouble2D(Double.valueOf(jTextPorcentajeIG.getText())) != printDouble2D(new Double(0)))
                {
                    totalFactura=baseImponibleG;

                    // For example, a base of 500 with a rate of 15 gives totalImpuestosG 75.0 and
                    // totalFactura 575.0.
                    double porcentajeIG = printDouble2D(Double.valueOf(jTextPorcentajeIG.getText()));

                    totalImpuestosG=printDouble2D(new Double(baseImponibleG*(porcentajeIG/100)));

                    jTextCuotaIG.setText(String.valueOf(printDouble2D(totalImpuestosG)));

                    // The total is rounded again after the addition, so two already-rounded terms
                    // cannot leave a tail of binary digits.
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
            
            // Error 2 is checked after error 1 and overwrites it, so a zero amount that also
            // exceeds the total reports only the excess.
            int tipoError=0;
            
            
            // The test compares text, so only an amount written exactly as "0.0", the form every
            // reset writes, counts as zero here. An empty field throws in the next check instead
            // and is caught without a message.
            if (jTextCantidadVencimiento.getText().equals(String.valueOf(printDouble2D(new Double(0)))))
            {
                tipoError=1;
            }
            
            // For example, with totalFactura 1160.0 and terms already summing to 1000.0, a new
            // amount of 200 gives 1200.0 and is refused as error 2.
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
                    // The amount is parsed as a float and then rounded. "100.1" parses to a float
                    // slightly below 100.1, and printDouble2D brings it back to 100.1.
                    totalVencimientos+=(printDouble2D(new Double(Float.valueOf(jTextCantidadVencimiento.getText()))));
                    // The date is formatted with AppFormatter.DATETIME_FORMAT_DMYHMS_BSEP.
                    // GuardaEnVectorActionPerformed parses column 0 with the same constant.
                    Vector datos=new Vector(); datos.add(AppFormatter.formatDate(JXFechaVencimiento.getDate(), 
                            AppFormatter.DATETIME_FORMAT_DMYHMS_BSEP)); 
                    // The amount is parsed and rounded exactly as in the total above, so the row
                    // and totalVencimientos agree.
                    datos.add(String.valueOf(printDouble2D(new Double(Float.valueOf(jTextCantidadVencimiento.getText())))));                  
                    tmodelVencimientos.addRow(datos);          
                    tablaVencimientos.setModel(tmodelVencimientos);
                    tablaVencimientos.repaint();
                    // Resetting to "0.0" means that pressing Añadir again without typing trips
                    // error 1.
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
            // A selection is required because the amount and the row to remove both come from
            // getSelectedRow.
            if ((tablaVencimientos.getRowCount() > 0) && (tablaVencimientos.getSelectedRow()!=-1))
            {
                // The amount is parsed and rounded the same way as when it was added, so the
                // subtraction cancels that earlier addition.
                totalVencimientos-= (printDouble2D(new Double(Float.valueOf((String)tablaVencimientos.getValueAt(tablaVencimientos.getSelectedRow(),1)))));
                int indice=tablaVencimientos.getSelectedRow();
                tmodelVencimientos.removeRow(indice);
                tablaVencimientos.setModel(tmodelVencimientos);
            }
        }
        catch (Exception e) {e.printStackTrace();}
    }

       
    

    /**
     * Recomputes the gross amount of the line being edited when the unit price loses focus, and
     * empties the line's charges, discounts and tax. jTextCantidadFocusLost does the same for the
     * quantity field.
     */
    private void jTextPrecioUnitarioFocusLost(FocusEvent evt) {
        try
        {
            foc_evt_aux=evt;
            double cantidad, precioUnitario;
            // Both fields must hold text. Unparseable text such as "abc" throws at the parse below
            // and is caught, leaving every total unchanged.
            if ((!jTextCantidad.getText().equals("")) && (!jTextPrecioUnitario.getText().equals("")))
            {

                
                // Each factor is rounded before multiplying and the product is rounded again. A
                // quantity of 3 and a price of 12.50 give totalBruto 37.5.
                cantidad=printDouble2D(Double.valueOf(jTextCantidad.getText()));
                precioUnitario=printDouble2D(Double.valueOf(jTextPrecioUnitario.getText()));   
                totalBruto=printDouble2D(new Double(cantidad*precioUnitario));
                
                
                // Existing charge rows were entered against the previous totalBruto. Emptying them
                // keeps totalCargos equal to the now-empty table.
                if (totalCargos != 0)
                {
                    // Rows are removed from the last index down, so each removal leaves the
                    // indexes still to visit unchanged.
                    for (int i=tmodelCargos.getRowCount()-1;i >= 0;i--)
                    {
                        tmodelCargos.removeRow(i);
                    }
                    tablaCargos.setModel(tmodelCargos);
                    totalCargos=0;
                    jTextCantidadC.setText(String.valueOf(printDouble2D(new Double(0))));
                    jTextPorcentajeC.setText(String.valueOf(printDouble2D(new Double(0))));
                }
                // Discounts are cleared for the same reason as charges, and totalDescuentos
                // returns to 0 with its table.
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
                // is cleared with the cuota field, so totalLinea carries no previous tax.
                totalImpuestos=0;
                // With the earlier tax dropped, the line total starts equal to the base until a
                // tax handler runs.
                baseImponible=printDouble2D(new Double(totalBruto-totalDescuentos+totalCargos));
                totalLinea=printDouble2D(new Double(baseImponible+totalImpuestos));   

                // The gross amount is shown as the double's own text, e.g. "37.5", and
                // añadirLineaActionPerformed copies that text into column 3.
                jTextTotalBruto.setText(String.valueOf(totalBruto));
                jTextCantidadC.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextPorcentajeC.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextCantidadD.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextPorcentajeD.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextCuota.setText(String.valueOf(printDouble2D(new Double(0))));
                jTextPorcentajeI.setText(String.valueOf(printDouble2D(new Double(0))));
                // The line tax combo listens only for focus loss, so selecting index 0 here runs
                // no handler. That is why the tax fields are zeroed explicitly above.
                jComboBoxImpuesto.setSelectedIndex(0);
            }
            else
            {
                // With quantity or price empty, the derived fields and the price field are put
                // back to "0.0". The running line totals keep their earlier values.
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
     * Mirror of jTextPrecioUnitarioFocusLost, triggered by the quantity field. It does the same
     * recomputation and clearing of charges, discounts and tax.
     */
    private void jTextCantidadFocusLost(FocusEvent evt) {
        try
        {
            foc_evt_aux = evt;
            double cantidad, precioUnitario;
            if ((!jTextCantidad.getText().equals("")) && (!jTextPrecioUnitario.getText().equals("")))
            {
                
                
                // For example, a quantity of 2.5 and a price of 4 give a totalBruto of 10.0.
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
                
                // The tax is reset together with the combo and fields below, so totalLinea starts
                // equal to baseImponible.
                totalImpuestos=0;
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
                // When either field is empty the quantity field, not the price field, is refilled
                // with "0.0", along with the derived fields.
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

       
    
    /**
     * Appends the line being edited to tabla and adds its total to the invoice-level totals.
     * Nothing is validated here, so an empty description or zero amounts are appended as they are.
     * Adding a line also empties the line, payment-term and general charge and discount tables and
     * resets the general tax, so those have to be entered after the last line.
     */
    private void añadirLineaActionPerformed(ActionEvent evt) 
    {
        try {

            act_evt_aux = evt;
            Vector datos = new Vector();            
            datos.add(jTextDescripcion.getText());
            // Quantity, price and gross amount are copied as their field text. The send handler
            // later parses these columns with Float.valueOf.
            datos.add(jTextCantidad.getText());
            datos.add(jTextPrecioUnitario.getText());
            datos.add(jTextTotalBruto.getText());
            // Columns 4 to 6 come from the running line totals rather than the input fields,
            // rounded to two decimals.
            datos.add(String.valueOf(printDouble2D(new Double(totalCargos))));            
            datos.add(String.valueOf(printDouble2D(new Double(totalDescuentos))));            
            datos.add(String.valueOf(printDouble2D(new Double(baseImponible))));
            String impuesto = (String) jComboBoxImpuesto.getSelectedItem();
            // For IRPF the label carries the typed rate, e.g. "IRPF 15.0%". The IVA entries
            // already name their rate.
            if (impuesto.equals("IRPF")) {
                datos.add((String) jComboBoxImpuesto.getSelectedItem() + " " + jTextPorcentajeI.getText() + "%");
            } else {
                datos.add((String) jComboBoxImpuesto.getSelectedItem());
            }
            // Column 8 is the cuota text. The send handler stores tax data for a line only when
            // this value is non-zero.
            datos.add(jTextCuota.getText()); 
            // Column 9 is totalLinea, tax included. borraLineaActionPerformed subtracts this
            // column from totalBrutoG.
            datos.add(String.valueOf(printDouble2D(new Double(totalLinea))));
            
            tmodel.addRow(datos);
            tabla.setModel(tmodel);
            tabla.repaint();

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
            jComboBoxImpuesto.setSelectedIndex(0);

            // Line charge, payment-term and line discount rows are all removed from the last index
            // down.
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

            // Each removed general charge is subtracted from totalCargosG, so a total that matched
            // the table ends at 0.
            for (int i = tmodelCargosG.getRowCount() - 1; i >= 0; i--) {
                totalCargosG = totalCargosG - printDouble2D(Double.valueOf((String) tmodelCargosG.getValueAt(i, 1)));
                tmodelCargosG.removeRow(i);
            }
            tablaCargosG.setModel(tmodelCargosG);

            // Each removed general discount is subtracted in the same way from totalDescuentosG.
            for (int i = tmodelDescuentosG.getRowCount() - 1; i >= 0; i--) {
                totalDescuentosG = totalDescuentosG - printDouble2D(Double.valueOf((String) tmodelDescuentosG.getValueAt(i, 1)));
                tmodelDescuentosG.removeRow(i);
            }
            tablaDescuentosG.setModel(tmodelDescuentosG);

            jTextPorcentajeIG.setText(String.valueOf(new Double(0)));
            // Selecting index 0 goes through the combo's action listener, so
            // jComboImpuestoGActionPerformed runs here with the old baseImponibleG. The
            // assignments below overwrite everything it sets.
            jComboImpuestoG.setSelectedIndex(0);
            jTextCuotaIG.setText(String.valueOf(new Double(0)));
            totalImpuestosG = 0;

            // For example, a line with a base of 100 and IVA 16% has a totalLinea of 116. Added to
            // an empty invoice, it gives totalBrutoG 116, baseImponibleG 116 and totalFactura 116.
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
        
            // A row must be selected, because its column 9 is read and then the row at that index
            // is removed.
            if (tabla.getRowCount() > 0 && tabla.getSelectedRow() != -1) 
            {

                // As when adding a line, the general charges and discounts are emptied and their
                // amounts subtracted, bringing both totals back to 0.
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
                // This goes through the general tax combo's action listener, as in
                // añadirLineaActionPerformed. totalImpuestosG is set to 0 afterwards anyway.
                jComboImpuestoG.setSelectedIndex(0);
                jTextCuotaIG.setText(String.valueOf(new Double(0)));
                totalImpuestosG = 0;

                // Column 9 is read before removeRow. Removing the 116 line from the example leaves
                // totalBrutoG at 0 and totalFactura at 0.
                totalBrutoG = totalBrutoG - printDouble2D(new Double(Float.valueOf((String) tabla.getValueAt(tabla.getSelectedRow(), 9)).doubleValue()));
                baseImponibleG = (totalBrutoG + totalCargosG) - totalDescuentosG;
                totalFactura = baseImponibleG + totalImpuestosG;

                jTextTotalFactura.setText(String.valueOf(printDouble2D(new Double(totalFactura))));

                int indice = tabla.getSelectedRow();
                tmodel.removeRow(indice);
                tabla.setModel(tmodel);

                // The summary is refreshed after the row is gone so it reflects the remaining
                // lines.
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


    /**
     * Turns the typed percentage into a line discount amount. 10 percent of a totalBruto of 37.5
     * writes 3.75.
     */
    private void jTextPorcentajeDFocusLost(FocusEvent evt) 
    {       
        try {
            
            foc_evt_aux = evt;
            if (!jTextPorcentajeD.getText().equals("")) 
            {    
                // Without a gross amount there is nothing to take a share of, so the amount field
                // is left as it was.
                if (totalBruto != 0) 
                {
                    double cantidadD = printDouble2D(new Double((Double.valueOf(jTextPorcentajeD.getText()).doubleValue() * totalBruto) / 100));
                    jTextCantidadD.setText(String.valueOf(cantidadD));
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


    /**
     * Turns a line discount amount into a percentage of totalBruto. 3.75 against 37.5 writes 10.0.
     */
    private void jTextCantidadDFocusLost(FocusEvent evt) 
    {        
        try {
            
            foc_evt_aux = evt;
            if (!jTextCantidadD.getText().equals("")) 
            {             
                // This guard also prevents dividing by a zero totalBruto.
                if (totalBruto != 0) 
                {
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
            // A selection is required for both the amount read and the removal.
            if (tablaDescuentos.getRowCount() > 0 && tablaDescuentos.getSelectedRow() != -1) 
            {
                // The amount comes from column 1 through a float and is not rounded before
                // subtracting. Unlike the add handler, the base on the next line is not rounded
                // either.
                totalDescuentos = totalDescuentos - Float.valueOf((String) tablaDescuentos.getValueAt(tablaDescuentos.getSelectedRow(), 1)).doubleValue();
                baseImponible = (totalBruto + totalCargos) - totalDescuentos;
                // totalImpuestos keeps its earlier value here. Only base and line total follow the
                // removed discount.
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

            // The same override order as the other Añadir handlers: both problems together end as
            // error 3.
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
                
                // For example, with totalBruto 37.5, no charges and no tax, a discount of 3.75
                // gives baseImponible 33.75 and totalLinea 33.75.
                totalDescuentos += printDouble2D(Double.valueOf(jTextCantidadD.getText()));
                baseImponible = printDouble2D(new Double(((totalBruto + totalCargos) - totalDescuentos)));
                totalLinea = printDouble2D(new Double(baseImponible + totalImpuestos));
                
                // Concept, rounded amount and rounded percentage. Column 1 is what the delete
                // handler subtracts.
                Vector datos = new Vector();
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


    /**
     * Turns a line charge amount into a percentage of totalBruto. 7.5 against 37.5 writes 20.0.
     */
    private void jTextCantidadCFocusLost(FocusEvent evt) 
    {        
        try 
        {       
            foc_evt_aux = evt;
            if (!jTextCantidadC.getText().equals("")) 
            {                      
                // This guard prevents dividing by a zero totalBruto and leaves the percentage
                // unchanged while there is no gross amount.
                if (totalBruto != 0) 
                {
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


    /**
     * Validates and appends a line charge, then recomputes baseImponible and totalLinea with the
     * current line tax.
     */
    private void jButtonAñadirCargoActionPerformed(ActionEvent evt) 
    {        
        try {
            
            act_evt_aux = evt;            
            
            int tipoError = 0;

            // An unparseable amount throws here. The catch prints it, and nothing is added and no
            // message is shown.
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
                
                // For example, with totalBruto 37.5 and no discounts or tax, a charge of 7.5 gives
                // baseImponible 45.0 and totalLinea 45.0.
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


    /**
     * Removes the selected line charge and lowers baseImponible and totalLinea by its amount.
     */
    private void jButtonBorrarCargoActionPerformed(ActionEvent evt) 
    {       
        try {
            
            act_evt_aux = evt;
        
            if (tablaCargos.getRowCount() > 0 && tablaCargos.getSelectedRow() != -1) 
            {
                // Parsed and rounded like the value that was added, so the subtraction cancels
                // that addition.
                totalCargos = totalCargos - printDouble2D(new Double(Float.valueOf((String) tablaCargos.getValueAt(tablaCargos.getSelectedRow(), 1)).doubleValue()));
                baseImponible = (totalBruto + totalCargos) - totalDescuentos;
                // The line tax is left as it was. Only the charge's own amount leaves the line
                // total.
                totalLinea = printDouble2D(new Double(baseImponible + totalImpuestos));
                
                int indice = tablaCargos.getSelectedRow();
                tmodelCargos.removeRow(indice);
                tablaCargos.setModel(tmodelCargos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }

    
    
    /**
     * Turns the typed percentage into a line charge amount. 20 percent of 37.5 writes 7.5.
     */
    private void jTextPorcentajeCFocusLost(FocusEvent evt) 
    {        
        try {
            
            foc_evt_aux = evt;
            
            if (!jTextPorcentajeC.getText().equals("")) {                
                if (totalBruto != 0) {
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


	/**
	 * Runs when focus leaves the line tax combo. It sets the rate for the selected entry and
	 * recomputes totalImpuestos and totalLinea from the current base.
	 */
	private void jComboBoxImpuestoFocusLost(java.awt.event.FocusEvent evt)
	{
		try
		{
			foc_evt_aux = evt;
			String opcion = (String) jComboBoxImpuesto.getSelectedItem();

			// For IRPF the rate field is unlocked and reset to 0.0, so the line tax stays 0 until
			// jTextPorcentajeIFocusLost runs with a typed rate.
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

			// The base is rebuilt from the three running line totals each time, so it reflects the
			// charges and discounts currently in the tables.
			baseImponible = totalBruto + totalCargos - totalDescuentos;
			totalLinea = baseImponible;

			// The rate is read from the field just written, so "16.0" gives 0.16 after dividing by
			// 100 and rounding.
			double porcentajeI = printDouble2D(new Double(Double.valueOf(jTextPorcentajeI.getText()).doubleValue() / 100));
			// The product is kept unrounded. A base of 100 at IVA 16% gives a cuota shown as 16.0
			// and a totalLinea of 116.
			totalImpuestos = baseImponible * porcentajeI;

			jTextCuota.setText(String.valueOf(printDouble2D(new Double(totalImpuestos))));

			totalLinea = baseImponible + totalImpuestos;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Recomputes the line tax from a typed percentage, which is the path used for IRPF. For a
	 * fixed IVA rate, losing focus recomputes the same tax, this time rounded.
	 */
	private void jTextPorcentajeIFocusLost(java.awt.event.FocusEvent evt)
	{
		try
		{
			foc_evt_aux = evt;

			// An empty or zero rate resets only the rate and cuota fields to "0.0".
			if (jTextPorcentajeI.getText().equals("") || (printDouble2D(Double.valueOf(jTextPorcentajeI.getText())) == printDouble2D(new Double(0))))
			{
				jTextPorcentajeI.setText(String.valueOf(printDouble2D(new Double(0))));
				jTextCuota.setText(String.valueOf(printDouble2D(new Double(0))));
			}
			else
			{
				baseImponible = totalBruto + totalCargos - totalDescuentos;
				totalLinea = baseImponible;

				// For example, a base of 37.5 at a rate of 15 gives a product of about 5.625. It
				// rounds to a tax of 5.62 and a totalLinea of 43.12.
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
		// Closing here skips the send path, so esNuevo stays false and getInvb returns null.
		act_evt_aux = evt;
		dispose();
	}


	/**
	 * Collects every failed check into one list and shows them together. Only when the list is
	 * empty does it copy the form into factura, generate the bytes with a CCIInvoice writer and
	 * close the dialog. Any exception on the way, including unparseable numbers, ends in the catch
	 * and shows its text instead.
	 */
	private void GuardaEnVectorActionPerformed(java.awt.event.ActionEvent evt)
	{
		try
		{
			act_evt_aux = evt;
			// Errors are gathered rather than returned one by one, so the user sees all missing
			// fields in a single message.
			Vector errores = new Vector();

			// At least one line and one payment term are required before the totals comparison
			// below can pass.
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
				// The rounded total must equal totalVencimientos rounded to two decimals. When the
				// total field is empty this check is skipped.
				if (printDouble2D(Double.valueOf(jTextTotalFactura.getText())) != printDouble2D(new Double(totalVencimientos)))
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

			// The rectificativa checks run only while the box is ticked, matching the data copied
			// into factura further down.
			if (jCheckRectificativa.isSelected())
			{
				String metodoR = (String) jComboMetodoR.getSelectedItem();

				// The corrected invoice number is required only for these two methods. The
				// corrected series is required for any method.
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

				// If either picker has no date, getDate returns null and after() throws. The catch
				// then shows the generic error dialog instead of this list.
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
				// An id that is filled in but fails checkNIF is reported separately from an empty
				// one.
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
				// Only the length is tested, so any five characters pass.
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

			// Index 3 is "Transferencia Bancaria". The account field is required only for that
			// method.
			if (jComboFormaPago.getSelectedIndex() + 1 == 4)
			{
				if (jTextCCC.getText().equals(""))
				{
					errores.add("- Rellena el campo CCC");
				}
			}

			if (!errores.isEmpty())
			{
				String listaErrores = "Errores:\n";

				// Each error goes on its own line under the "Errores:" heading.
				for (int i = 0; i < errores.size(); i++)
				{
					listaErrores = (listaErrores + (String) errores.get(i) + "\n");
				}

				JOptionPane.showMessageDialog(this, listaErrores, "Atención", JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				// These two objects are replaced right away by the ones getAddressDefinition
				// returns.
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
				// The total is parsed from the displayed text through a float and rounded, so it
				// is the figure the user saw.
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

				// The number of invoice lines is stored as TotalPackageQuantity.
				factura.TotalPackageQuantity = tabla.getRowCount();
				// The invoice-level fields come straight from the G totals, which add the general
				// charges and discounts on top of the line totals.
				factura.discount = totalDescuentosG;
				factura.totalcharge = totalCargosG;
				factura.LineExtensionTotalAmount = totalBrutoG;
				factura.taxableAmount = baseImponibleG;
				factura.taxAmount = totalImpuestosG;
				factura.paymentMeans = (String) jComboFormaPago.getSelectedItem();
				factura.paymentMeansDescription = (String) jComboFormaPago.getSelectedItem();

				// The account is copied only for bank transfer, the same entry that required it.
				if (factura.paymentMeans.equals("Transferencia Bancaria"))
				{
					factura.sellerCCC = jTextCCC.getText();
				}

				// Each payment term is passed as its amount and its date parsed back with the
				// format used when the row was added.
				for (int i = 0; i < tablaVencimientos.getRowCount(); i++)
				{
					factura.setPaymentTerm(Double.valueOf((String) tablaVencimientos.getValueAt(i, 1)), AppFormatter.getDate((String) tablaVencimientos.getValueAt(i, 0), AppFormatter.DATETIME_FORMAT_DMYHMS_BSEP));
				}

				for (int i = 0; i < tabla.getRowCount(); i++)
				{
					InvoiceLineDefinition linea = new InvoiceLineDefinition();
					// j walks the ten columns in the order añadirLineaActionPerformed wrote them.
					// Each branch below must move it by the columns it consumed.
					int j = 0;

					linea.description = (String) tabla.getValueAt(i, j);
					j++;

					linea.quantity = printDouble2D(new Double(Float.valueOf((String) tabla.getValueAt(i, j)).doubleValue()));
					j++;

					linea.unitPrice = printDouble2D(new Double(Float.valueOf((String) tabla.getValueAt(i, j)).doubleValue()));
					j++;

					linea.grossAmount = printDouble2D(new Double(Float.valueOf((String) tabla.getValueAt(i, j)).doubleValue()));
					j++;

					// Column 4 is the line charge. A zero charge leaves linea.charge and
					// chargePercent at their defaults.
					if (Float.valueOf((String) tabla.getValueAt(i, j)).doubleValue() != 0)
					{
						linea.charge = printDouble2D(new Double(Float.valueOf((String) tabla.getValueAt(i, j)).doubleValue()));
						// The charge percentage is recomputed against the gross amount. A charge
						// of 5 on a gross of 50 gives 10.0.
						linea.chargePercent = printDouble2D(new Double((linea.charge * 100) / linea.grossAmount));
					}
					j++;

					// Column 5 is the line discount, handled the same way as the charge.
					if (Float.valueOf((String) tabla.getValueAt(i, j)).doubleValue() != 0)
					{
						linea.discount = printDouble2D(new Double(Float.valueOf((String) tabla.getValueAt(i, j)).doubleValue()));
						linea.discountPercent = printDouble2D(new Double((linea.discount * 100) / linea.grossAmount));
					}
					j++;

					// j is 6 here, so j + 2 looks ahead at column 8, the cuota. Only a non-zero
					// cuota fills the tax fields.
					if (Float.valueOf((String) tabla.getValueAt(i, (j + 2))).doubleValue() != 0)
					{
						linea.taxable = printDouble2D(new Double(Float.valueOf((String) tabla.getValueAt(i, j)).doubleValue()));
						j += 2;
						linea.totalTax = printDouble2D(new Double(Float.valueOf((String) tabla.getValueAt(i, j)).doubleValue()));
						// The rate is derived, not read from the tax label. A taxable amount of
						// 37.5 with a cuota of 6.0 gives 16.0.
						linea.percentTax = printDouble2D(new Double((linea.totalTax * 100) / linea.taxable));
						j++;
					}
					else
					{
						// Skips the taxable, tax label and cuota columns, so both branches leave j
						// at 9.
						j += 3;
					}

					// Column 9, the line total with tax, becomes totalPrice.
					linea.totalPrice = printDouble2D(new Double(Float.valueOf((String) tabla.getValueAt(i, j)).doubleValue()));
					linea.invoicenumber = jTextNumFactura.getText();

					factura.addInvoiceLine(linea);
				}

				// Each stored line's taxable amount and total price are passed to addToTaxLine
				// once they are all in.
				for (int j = 0; j < factura.getInvoiceLinesLength(); j++)
				{
					InvoiceLineDefinition invl = factura.getInvoiceLine(j);
					factura.addToTaxLine(invl.taxable, invl.totalPrice);
				}

				factura.invoiceLanguageName = "es";

				Object o;

				// Called with 4, setVersion sets version to 3, so the switch below selects
				// CCIInvoicev3_1 and any version set earlier by a caller is replaced.
				setVersion(4);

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

				// The writer's bytes are kept for getInvb after the invoice has been inserted.
				invb = ((CCIInvoice) o).getByteArray();
				// Set before dispose so a caller that waited on this modal dialog sees esNuevo
				// true together with the bytes.
				nuevo = true;

				dispose();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The message includes the exception's text, and the dialog stays open so the user can
			// correct the input and send again.
			JOptionPane.showMessageDialog(this, "Error al generar la factura:\n   " + e, "Atención", JOptionPane.ERROR_MESSAGE);
		}
	}


	private void jComboFormaPagoFocusLost(java.awt.event.FocusEvent evt)
	{
		try
		{
			foc_evt_aux = evt;

			// Index 3 is "Transferencia Bancaria", the one method whose account the send handler
			// requires and copies.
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
		// Null until a successful send, and also after Salir or a window close.
		return invb;
	}


	public InvoiceDefinition getFactura()
	{
		// Returns the field itself, so changes made by the caller affect the object this dialog
		// filled.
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
			// Switches to the platform look and feel before any component is created. A failure
			// only prints and keeps the default look.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The dialog is created and shown on the event dispatch thread, as Swing components
		// require.
		java.awt.EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					// A new, never-shown JFrame serves as owner, and true makes the dialog modal.
					InvoiceManual2 dialog = new InvoiceManual2(new javax.swing.JFrame(), true);
					dialog.addWindowListener(new java.awt.event.WindowAdapter()
					{
						@Override
						public void windowClosing(java.awt

						.event.WindowEvent e)
						{
							// Closing from the window frame ends the program with status 1. Salir
							// and Enviar dispose the dialog without going through windowClosing.
							System.exit(1);
						}
					});
					// For a modal dialog this call blocks until the dialog is closed or disposed.
					dialog.setVisible(true);
				}
			});
	}
}
