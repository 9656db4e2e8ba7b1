package com.valnomex.esigna.writer.gui.plugin;

import com.valnomex.esigna.factura.data.InvoiceDefinition;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Dialog for entering invoices by hand.
 */
public class InvoiceManual2 extends javax.swing.JDialog {

	String almacen;

	/**
	 * Created along with the dialog, so it is never null after construction.
	 */
	private InvoiceDefinition factura = new InvoiceDefinition();

	DefaultTableModel tmodel; // Para gestionar acciones en la tabla.
	/**
	 * Each model is the one its table was built with, taken in the constructor, so changing a
	 * model changes what its table shows.
	 */
	DefaultTableModel tmodelVencimientos;
	DefaultTableModel tmodelCargos;
	DefaultTableModel tmodelDescuentos;
	DefaultTableModel tmodelCargosG;
	DefaultTableModel tmodelDescuentosG;

	/**
	 * Running totals for the invoice and its tables, all set to zero in the constructor before any
	 * row is added.
	 */
	double totalVencimientos;
	double totalFactura;
	double totalCargos;
	double totalBruto;
	double totalDescuentos;
	double totalLinea;
	double baseImponible;
	double totalImpuestos;
	double totalBrutoG;
	double totalCargosG;
	double totalDescuentosG;
	double baseImponibleG;
	double totalImpuestosG;

	/**
	 * Stays null until something assigns it; this constructor never does.
	 */
	private byte[] invb;
	/**
	 * Starts false and is not changed by the constructor.
	 */
	private boolean nuevo = false;
	int version = 0;

	/**
	 * Both start null; the constructor neither reads nor sets them.
	 */
	ActionEvent act_evt_aux = null;
	FocusEvent foc_evt_aux = null;

	private javax.swing.JTextField Ecalle;
	private javax.swing.JTextField Ecif;
	private javax.swing.JTextField Eciudad;
	private javax.swing.JTextField Ecodpais;
	private javax.swing.JTextField Ecp;
	private javax.swing.JTextField Edistrito;
	private javax.swing.JTextField Enombre;
	private javax.swing.JTextField Epais;
	private javax.swing.JTextField Eregion;
	private javax.swing.JButton GuardaEnVector;
	private org.jdesktop.swingx.JXDatePicker JXFechaFactura;
	private org.jdesktop.swingx.JXDatePicker JXFechaVencimiento;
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
	private javax.swing.JCheckBox jCheckRectificativa;
	private javax.swing.JComboBox jComboBoxImpuesto;
	private javax.swing.JComboBox jComboFormaPago;
	private javax.swing.JComboBox jComboImpuestoG;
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
	private javax.swing.JTextField jTextCuota;
	private javax.swing.JTextField jTextCuotaIG;
	private javax.swing.JTextArea jTextDescripcion;
	private javax.swing.JTextField jTextInfoBIG;
	private javax.swing.JTextField jTextInfoBrutoG;
	private javax.swing.JTextField jTextInfoCargosG;
	private javax.swing.JTextField jTextInfoDescuentosG;
	private javax.swing.JTextField jTextInfoImpuestosG;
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
	private javax.swing.JTextField jTextTotalBruto;
	private javax.swing.JTextField jTextTotalFactura;
	private javax.swing.JScrollPane scrollPaneTabla;
	private javax.swing.JTable tabla;
	private javax.swing.JTable tablaCargos;
	private javax.swing.JTable tablaCargosG;
	private javax.swing.JTable tablaDescuentos;
	private javax.swing.JTable tablaDescuentosG;
	private javax.swing.JTable tablaVencimientos;

	/**
	 * Builds the dialog with every field and table already filled with its starting values, so
	 * nothing has to be reset before it is first shown. When modal is true, making the dialog
	 * visible blocks the caller until it closes.
	 */
	public InvoiceManual2(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		// Sets a fixed screen position (250, 150) rather than centring on the parent.
		this.setLocation(250, 150);
		// Must run before anything below, because every component field is null until
		// initComponents creates it.
		initComponents();

		// Formato que adoptaran las fechas cuando el usuario las escriba a mano:
		JXFechaFactura.setFormats(new String[] { "dd/MM/yyyy" });

		// The general summary fields show zero until the totals are first computed.
		jTextInfoDescuentosG.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextInfoCargosG.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextInfoBrutoG.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextInfoBIG.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextInfoImpuestosG.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextInfoTotalFactura.setText(String.valueOf(printDouble2D(new Double(0.00))));

		// The cast requires that initComponents gave every table a DefaultTableModel; any other
		// model type throws ClassCastException here. The DefaultTableModel references are kept so
		// rows can be added to and removed from each table.
		tmodelDescuentosG = (DefaultTableModel) tablaDescuentosG.getModel();
		tablaDescuentosG.setModel(tmodelDescuentosG);
		// With AUTO_RESIZE_ALL_COLUMNS, all columns share the table width, so resizing one column
		// shrinks or widens all the others.
		tablaDescuentosG.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		tmodelCargosG = (DefaultTableModel) tablaCargosG.getModel();
		tablaCargosG.setModel(tmodelCargosG);
		tablaCargosG.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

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

		// Total, corrective invoice number and series, and the two cuota fields are read-only, so
		// the user cannot type over these values.
		jTextTotalBruto.setEditable(false);
		jTextTotalFactura.setEditable(false);
		jTextNumFacturaR.setEditable(false);
		jTextSerieFacturaR.setEditable(false);
		// The corrective invoice controls start disabled, and the constructor does not enable
		// them.
		jComboRazonR.setEnabled(false);
		jComboMetodoR.setEnabled(false); /* Campo desactivado */
		JXPeriodoInicioR.setEnabled(false);
		JXPeriodoFinR.setEnabled(false);

		// Totals are kept as double, so sums of several amounts can carry binary rounding error.
		totalLinea = printDouble2D(new Double(0.00));
		// This text is replaced again at line 305, so that later value is the one the field shows
		// when the dialog opens.
		jTextPorcentajeI.setText("0");
		jTextPorcentajeI.setEditable(false);
		jTextCuota.setEditable(false);
		jTextCuota.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextPorcentajeIG.setText("0");
		jTextPorcentajeIG.setEditable(false);
		jTextCuotaIG.setEditable(false);
		jTextCuotaIG.setText(String.valueOf(printDouble2D(new Double(0.00))));

		baseImponible = printDouble2D(new Double(0.00));
		baseImponibleG = printDouble2D(new Double(0.00));
		totalBruto = printDouble2D(new Double(0.00));
		// The displayed gross total and the field totalBruto start equal. Keeping them in step is
		// up to whatever code changes either one later.
		jTextTotalBruto.setText(String.valueOf(totalBruto));
		totalBrutoG = printDouble2D(new Double(0.00));
		totalDescuentos = printDouble2D(new Double(0.00));
		// totalVencimientos starts at zero to match the empty tablaVencimientos.
		totalVencimientos = printDouble2D(new Double(0.00));
		totalFactura = printDouble2D(new Double(0.00));
		jTextTotalFactura.setText(String.valueOf(printDouble2D(new Double(totalFactura))));
		totalCargos = printDouble2D(new Double(0.00));

		jTextCCC.setEditable(false);
		// A fixed sixteen-zero value in a non-editable field, so the user cannot change it from
		// this dialog.
		jTextCCC.setText("0000000000000000");

		// Valores iniciales:

		jTextCantidadD.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextPorcentajeD.setText(String.valueOf(printDouble2D(new Double(0.00))));

		jTextCantidadC.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextPorcentajeC.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextCantidadC.setText(String.valueOf(printDouble2D(new Double(0.00))));
		jTextPorcentajeI.setText(String.valueOf(printDouble2D(new Double(0.00))));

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

}
