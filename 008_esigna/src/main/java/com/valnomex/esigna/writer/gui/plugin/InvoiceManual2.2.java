package com.valnomex.esigna.writer.gui.plugin;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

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
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.JXDatePicker;

/**
 * Dialog for entering an invoice by hand: general data, other data, payment
 * details, issuer, receiver and line items, each on its own tab.
 */
public class InvoiceManual2 extends JDialog
{
    /**
     * Fields starting with E are placed on the Emisor tab and fields starting with R on the
     * Receptor tab. Each E field has an R counterpart for the same address or identity part.
     */
    private JTextField Ecalle;
    private JTextField Ecif;
    private JTextField Eciudad;
    private JTextField Ecodpais;
    private JTextField Ecp;
    private JTextField Edistrito;
    private JTextField Enombre;
    private JTextField Epais;
    private JTextField Eregion;
    private JButton GuardaEnVector;
    /**
     * JXFechaFactura is on the Factura panel and JXFechaVencimiento on the payment panel.
     * JXPeriodoInicioR and JXPeriodoFinR are in the Período box nested inside the Rectificativa
     * panel.
     */
    private JXDatePicker JXFechaFactura;
    private JXDatePicker JXFechaVencimiento;
    private JXDatePicker JXPeriodoFinR;
    private JXDatePicker JXPeriodoInicioR;
    private JTextField Rcalle;
    private JTextField Rcif;
    private JTextField Rciudad;
    private JTextField Rcodpais;
    private JTextField Rcp;
    private JTextField Rdistrito;
    private JTextField Rnombre;
    private JTextField Rpais;
    private JTextField Rregion;
    private JButton Salir;
    /**
     * Each Añadir button has a Borrar partner for the same table: añadirLinea and borraLinea for
     * tabla, añadirVencimiento and borrarVencimiento for tablaVencimientos. The Cargo and
     * Descuento pairs serve the line tables, and their G versions serve the general tables.
     */
    private JButton añadirLinea;
    private JButton añadirVencimiento;
    private JButton borraLinea;
    private JButton borrarVencimiento;
    private JButton jButtonAñadirCargo;
    private JButton jButtonAñadirCargoG;
    private JButton jButtonAñadirDescuento;
    private JButton jButtonAñadirDescuentosG;
    private JButton jButtonBorrarCargo;
    private JButton jButtonBorrarCargoG;
    private JButton jButtonBorrarDescuento;
    private JButton jButtonBorrarDescuentosG;
    private JCheckBox jCheckRectificativa;
    /**
     * jComboBoxImpuesto (line taxes) and jComboImpuestoG (general taxes) hold the same five
     * entries in the same order. They react to different events: focus loss for the first,
     * selection for the second.
     */
    private JComboBox jComboBoxImpuesto;
    private JComboBox jComboFormaPago;
    private JComboBox jComboImpuestoG;
    private JComboBox jComboMetodoR;
    private JComboBox jComboRazonR;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel2;
    private JLabel jLabel25;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    private JLabel jLabelCIF;
    private JLabel jLabelCIF2;
    private JLabel jLabelCP;
    private JLabel jLabelCP1;
    private JLabel jLabelCalle;
    private JLabel jLabelCalle1;
    private JLabel jLabelCantidad;
    private JLabel jLabelCantidadC;
    private JLabel jLabelCantidadCG;
    private JLabel jLabelCantidadD;
    private JLabel jLabelCantidadDG;
    private JLabel jLabelCiudad;
    private JLabel jLabelCiudad1;
    private JLabel jLabelCodPais;
    private JLabel jLabelCodPais1;
    private JLabel jLabelConceptoC;
    private JLabel jLabelConceptoCG;
    private JLabel jLabelConceptoDG;
    private JLabel jLabelCorreccionR;
    private JLabel jLabelCuota;
    private JLabel jLabelCuotaIG;
    private JLabel jLabelDescripcion;
    private JLabel jLabelEdistrito;
    private JLabel jLabelEdistrito1;
    private JLabel jLabelFechaComienzoR;
    private JLabel jLabelFechaFactura;
    private JLabel jLabelFechaFinR;
    private JLabel jLabelImpuesto;
    private JLabel jLabelImpuestoG;
    private JLabel jLabelNombre;
    private JLabel jLabelNombre2;
    private JLabel jLabelNumFactura;
    private JLabel jLabelNumFacturaR;
    private JLabel jLabelPais;
    private JLabel jLabelPais1;
    private JLabel jLabelPorcentajeC;
    private JLabel jLabelPorcentajeCG;
    private JLabel jLabelPorcentajeD;
    private JLabel jLabelPorcentajeDG;
    private JLabel jLabelPorcentajeI;
    private JLabel jLabelPorcentajeIG;
    private JLabel jLabelPrecioUnitario;
    private JLabel jLabelRazonR;
    private JLabel jLabelRegion;
    private JLabel jLabelRegion1;
    private JLabel jLabelSerieFactura;
    private JLabel jLabelSerieFacturaR;
    private JLabel jLabelTotalBruto;
    private JLabel jLabelTotalFactura;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanelArticulos;
    private JPanel jPanelCargos;
    private JPanel jPanelCargosGenerales;
    private JPanel jPanelConceptosLinea;
    private JPanel jPanelDatosEmisor;
    private JPanel jPanelDatosGenerales;
    private JPanel jPanelDatosReceptor;
    private JPanel jPanelDescuentos;
    private JPanel jPanelDescuentosGenerales;
    private JPanel jPanelDetallesPago;
    private JPanel jPanelDireccionEmisor;
    private JPanel jPanelDireccionReceptor;
    private JPanel jPanelEmisor;
    private JPanel jPanelImpuestos;
    private JPanel jPanelImpuestosGenerales;
    /**
     * tabla is the line-item table; its model has ten String columns, running from description to
     * line total.
     */
    private JTable tabla;

    // Creates the components, wires their listeners and lays out every tab.
    private void initComponents() {

        // Every component is created before any layout is built, because each GroupLayout group
        // below refers to components and nested panels that must already exist when it is added.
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

        // Closing the window through its title bar disposes the dialog, releasing its native
        // resources instead of only hiding it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Factura Manual");
        jPanel1.setName("");

        // A null border in createTitledBorder means the look and feel's default border is drawn
        // under the title. Font style 1 is Font.BOLD, so the titles are 12-point bold Tahoma.
        // Every titled panel below repeats this recipe.
        jPanel3.setBorder(BorderFactory.createTitledBorder(null, "Factura", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabelNumFactura.setText("Número Factura:");

        jLabelSerieFactura.setText("Serie Factura:");

        jLabelTotalFactura.setText("Total Factura:");

        jLabelFechaFactura.setText("Fecha Factura:");

        jCheckRectificativa.setText("Rectificativa");
        // A zero border and zero margin remove the padding a check box normally has, so the box
        // lines up with the layout column edge instead of sitting a few pixels inside it.
        jCheckRectificativa.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jCheckRectificativa.setMargin(new Insets(0, 0, 0, 0));
        // An ActionListener on a check box fires on a user click or doClick(), not on
        // setSelected(). Ticking the box from code therefore does not run
        // jCheckRectificativaActionPerformed.
        jCheckRectificativa.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCheckRectificativaActionPerformed(evt);
            }
        });

        // In the Factura panel, the four label/field rows end on a common trailing edge after a
        // fixed 274-pixel indent. The right-hand container gap prefers 328 pixels and absorbs any
        // extra width.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // The inner group created with resizable=false is held at its preferred width. The date
        // picker, whose maximum is Short.MAX_VALUE, is therefore stretched to the 159-pixel width
        // of the fields above it instead of growing with the panel.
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
        // The rows run number, series, total, then date. The check box has no label row of its
        // own; it sits a fixed 34 pixels below the date picker.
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

        jPanel4.setBorder(BorderFactory.createTitledBorder(null, "Rectificativa", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabelNumFacturaR.setText("Número Factura Rectificada:");

        jLabelSerieFacturaR.setText("Serie Factura Rectificada:");

        jLabelRazonR.setText("Razón:");

        jLabelCorreccionR.setText("Método de Corrección:");

        jPanel5.setBorder(BorderFactory.createTitledBorder(null, "Período", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabelFechaComienzoR.setText("Comienzo:");

        jLabelFechaFinR.setText("Fin:");

        // After a fixed 51-pixel indent, "Comienzo:" and "Fin:" end on the same right edge, so
        // both pickers start at the same x. The two rows are a fixed 30 pixels apart.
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

        // getSelectedIndex() follows the position in this array, so inserting or reordering
        // entries changes the index returned for the same text. The model selects the first entry
        // until the user picks another.
        jComboRazonR.setModel(new DefaultComboBoxModel(new String[] { 
            "Número de la factura", "Serie de la factura", "Fecha expedición", "Nombre y apellidos/Razón Social-Emisor", "Nombre y apellidos/Razón Social-Receptor", 
            "Identificación fiscal Emisor/obligado", "Identificación fiscal Receptor", "Domicilio Emisor/Obligado", "Domicilio Receptor", 
            "Detalle Operación", "Porcentaje impositivo a aplicar", "Cuota tributaria a aplicar", "Fecha/Periodo a aplicar", "Clase de factura", 
            "Literales legales", "Base imponible", "Cálculo de cuotas repercutidas", "Cálculo de cuotas retenidas", 
            "Base imponible modificada por devolución de envases / embalajes", "Base imponible modificada por descuentos y bonificaciones", "Base imponible modificada por resolución firme, judicial o administrativa", 
            "Base imponible modificada cuotas repercutidas no satisfechas. Auto declaración concurso" }));

        // The same position rule applies here; this list holds the four correction methods.
        jComboMetodoR.setModel(new DefaultComboBoxModel(new String[] { 
            "Rectificación íntegra", "Rectificación por diferencias", "Rectificación por descuento por volumen de operaciones durante un periodo", 
            "Autorizadas por la Agencia Tributaria" }));

        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        // The reason combo and the two text fields share a non-resizable trailing group, so the
        // text fields take the combo's 156-pixel width. The combo's minimum of 0 lets it shrink
        // below its content width. The method combo is fixed at 156 pixels outside that group. The
        // panel has a 260-pixel preferred gap on the left and a fixed 264 pixels on the right.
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
        // The first row starts a fixed 69 pixels down, and the bottom container gap prefers 80
        // pixels.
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

        // On a parallel group, the leading int passed to add() is the child's alignment, written
        // as a raw value. It has to stay one of GroupLayout's alignment constants.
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
        // Vertically, the Factura panel may grow without limit and takes all extra height. The
        // Rectificativa panel stays at its preferred height, with a fixed 8 pixels between the
        // two.
        jPanelDatosGeneralesLayout.setVerticalGroup(
            jPanelDatosGeneralesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanelDatosGeneralesLayout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(8, 8, 8)
                .add(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Tabs are numbered in the order they are added: 0 Datos Generales, 1 Otros Datos, 2
        // Detalles Pago, 3 Emisor, 4 Receptor, 5 Conceptos Linea. Moving an addTab call shifts the
        // index of every tab after it.
        jTabbedPane1.addTab("Datos Generales", jPanelDatosGenerales);

        jPanelCargosGenerales.setBorder(BorderFactory.createTitledBorder(null, "Cargos Generales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabelConceptoCG.setText("Concepto:");

        // The model starts with no rows. With no getColumnClass override, every column reports
        // Object.class, and values are shown through their toString().
        tablaCargosG.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Concepto", "Cantidad", "Porcentaje"
            }
        ) {
            // canEdit is read by column index, so it needs exactly one entry per header. If a
            // column is added without extending this array, isCellEditable throws
            // ArrayIndexOutOfBoundsException when the table asks about the new column.
            boolean[] canEdit = new boolean [] {
                false, false, false
            };

            // Every entry is false, so the table never opens a cell editor. Rows and values change
            // only through the model from code.
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jScrollTablaCargosG.setViewportView(tablaCargosG);

        jButtonBorrarCargoG.setText("Borrar");
        jButtonBorrarCargoG.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonBorrarCargoGActionPerformed(evt);
            }
        });

        jButtonAñadirCargoG.setText("Añadir");
        jButtonAñadirCargoG.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAñadirCargoGActionPerformed(evt);
            }
        });

        jTextConceptoCargoG.setColumns(20);
        jTextConceptoCargoG.setRows(5);
        jScrollConceptoCG.setViewportView(jTextConceptoCargoG);

        jLabelCantidadCG.setText("Cantidad:");

        jLabelPorcentajeCG.setText("Porcentaje:");

        // focusLost runs whenever the field gives up focus, including a temporary loss such as
        // switching to another window. It runs even when the text was not changed or is empty, and
        // the handler sees whatever text the field holds at that moment.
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

        // The table, the Concepto label and the input row share a non-resizable group. Because the
        // table's minimum and preferred widths are 0, it contributes nothing of its own and is
        // stretched to the width of the input row: text area, then a 173-pixel column holding the
        // buttons and the two labelled fields.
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
        // The concept area is fixed at 100 pixels high. A stretchy gap pushes the two buttons to
        // the bottom of that block, 17 pixels above its end. The table below is fixed at 84 pixels
        // high after a 37-pixel gap.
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

        jPanelDescuentosGenerales.setBorder(BorderFactory.createTitledBorder(null, "Descuentos Generales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabelConceptoDG.setText("Concepto:");

        jTextConceptoDG.setColumns(20);
        jTextConceptoDG.setRows(5);
        jScrollConceptoDG.setViewportView(jTextConceptoDG);

        tablaDescuentosG.setModel(new DefaultTableModel(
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
        jScrollTablaDescuentosG.setViewportView(tablaDescuentosG);

        jButtonAñadirDescuentosG.setText("Añadir");
        jButtonAñadirDescuentosG.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonAñadirDescuentosGActionPerformed(evt);
            }
        });

        jButtonBorrarDescuentosG.setText("Borrar");
        jButtonBorrarDescuentosG.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonBorrarDescuentosGActionPerformed(evt);
            }
        });

        jLabelCantidadDG.setText("Cantidad:");

        jLabelPorcentajeDG.setText("Porcentaje:");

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

        GroupLayout jPanelDescuentosGeneralesLayout = new GroupLayout(jPanelDescuentosGenerales);
        jPanelDescuentosGenerales.setLayout(jPanelDescuentosGeneralesLayout);
        // The discounts table is stretched to the width of the input row in the same way as the
        // charges table. The two amount fields and the Añadir button share a non-resizable group,
        // so they take the 91-pixel width of the quantity field.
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

        jPanelImpuestosGenerales.setBorder(BorderFactory.createTitledBorder(null, "Impuestos Generales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabelImpuestoG.setText("Impuesto:");

        // The model is set before the listener is attached, so filling the list cannot reach the
        // handler. Later setSelectedItem or setSelectedIndex calls from code do fire it, just like
        // a user choice. "IRPF" is the only entry whose text carries no percentage.
        jComboImpuestoG.setModel(new DefaultComboBoxModel(new String[] { "IVA 0%", "IVA 4%", "IVA 7%", "IVA 16%", "IRPF" }));
        jComboImpuestoG.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboImpuestoGActionPerformed(evt);
            }
        });

        jLabelPorcentajeIG.setText("Porcentaje:");

        jTextPorcentajeIG.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextPorcentajeIGFocusLost(evt);
            }
        });

        jLabelCuotaIG.setText("Cuota:");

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

        jPanelTotalesGenerales.setBorder(BorderFactory.createTitledBorder(null, "Totales Generales", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabel1.setText("Total Cargos Generales:");

        jLabel3.setText("Base Imponible:");

        jLabel4.setText("Total Bruto General:");

        jLabel5.setText("Total Descuentos Generales:");

        jLabel6.setText("Impuestos:");

        jLabel7.setText("Total Factura:");

        GroupLayout jPanelTotalesGeneralesLayout = new GroupLayout(jPanelTotalesGenerales);
        jPanelTotalesGenerales.setLayout(jPanelTotalesGeneralesLayout);
        // The labels end on a shared right edge after a fixed 143-pixel indent. The field column
        // is not resizable, so every field takes the widest preferred width there: 97 pixels from
        // jTextInfoBrutoG, against 68 for jTextInfoTotalFactura.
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
        // The on-screen order of the totals comes from this vertical sequence: gross, general
        // charges, general discounts, taxable base, taxes, invoice total. The order inside the
        // horizontal groups does not affect where rows appear. The first row uses a TRAILING group
        // instead of BASELINE, so its label and field are bottom-aligned rather than text-aligned.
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

        // Otros Datos is a two-by-two grid: charges above taxes on the left, discounts above
        // totals on the right. The right column is a non-resizable group, so the discounts and
        // totals panels share one width.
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
        // Every panel here may grow to Short.MAX_VALUE, so each row is as tall as its taller
        // member.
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

        jPanel2.setBorder(BorderFactory.createTitledBorder(null, "Detalles Pago", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabel25.setText("Fecha Vencimiento:");

        // The schedule table has two read-only columns, due date and amount, and starts with no
        // rows.
        tablaVencimientos.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Fecha Vencimiento", "Cantidad"
            }
        ) {
            Class[] types = new Class [] {
                String.class, String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false
            };

            // String.class selects the plain text renderer, so a Date or Number stored in a cell
            // is shown through toString(), not through the date or number renderer.
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jScrollPane1.setViewportView(tablaVencimientos);

        jLabel2.setText("Cantidad:");

        añadirVencimiento.setText("Añadir");
        añadirVencimiento.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                añadirVencimientoActionPerformed(evt);
            }
        });

        borrarVencimiento.setText("Borrar");
        borrarVencimiento.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                borrarVencimientoActionPerformed(evt);
            }
        });

        jLabel9.setText("Forma de Pago:");

        jComboFormaPago.setModel(new DefaultComboBoxModel(new String[] { "Contado", "Recibo Domiciliado", "Recibo", "Transferencia Bancaria", "Letra Aceptada", "Credito Documentado", "Contrato Adjudicacion", "Letra", "Pagare a Orden", "Pagare", "Cheque", "Reposicion", "Especiales", "Compensa", "Giro", "SWIFT" }));
        // The handler is tied to focus loss, not to selection. Choosing a payment form runs
        // nothing until focus moves off the combo.
        jComboFormaPago.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jComboFormaPagoFocusLost(evt);
            }
        });

        jLabel10.setText("C.C.C.:");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // The right gap is a fixed 612 pixels, and it counts toward the panel's preferred width.
        // The date and amount labels start 219 pixels from the left, and the Añadir button starts
        // 303 pixels from the left.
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
        // Although Añadir and Borrar are placed in different branches, Borrar is trailing-aligned
        // against the branch that ends with Añadir, so both buttons share the same bottom edge.
        // The schedule table is fixed at 125 pixels high. The gap above Añadir prefers 58 pixels
        // and may grow.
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

        // A flexible gap on the left pushes the payment panel toward the right edge, leaving a
        // fixed 132-pixel margin after it.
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

        jPanelDatosEmisor.setBorder(BorderFactory.createTitledBorder(null, "Datos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabelNombre.setText("Nombre:");

        jLabelCIF.setText("CIF:");

        GroupLayout jPanelDatosEmisorLayout = new GroupLayout(jPanelDatosEmisor);
        jPanelDatosEmisor.setLayout(jPanelDatosEmisorLayout);
        // The labels start after a fixed 300-pixel indent. The name field is 97 pixels wide and
        // the CIF field 131 pixels wide.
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

        GroupLayout jPanelDireccionEmisorLayout = new GroupLayout(jPanelDireccionEmisor);
        jPanelDireccionEmisor.setLayout(jPanelDireccionEmisorLayout);
        // The address has two columns of fields separated by a fixed 85 pixels: street, postcode,
        // city and district on the left; country code, country and province on the right. The
        // district field starts 1 pixel further right than the fields above it.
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
        // The district row is placed below both columns, after whichever column ends lower.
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

        // The data and address panels share a non-resizable group, so both are as wide as the
        // wider one. The right-hand container gap prefers 41 pixels.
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
        // On this tab, the data panel takes extra height and the address panel stays at its
        // preferred height.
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
        // This has the same two-column address layout as the Emisor tab, with a 206-pixel left
        // indent and a fixed 183-pixel right margin.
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
        // On this tab, unlike the Emisor tab, the address panel takes extra height and the data
        // panel stays at its preferred height.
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

        jPanelArticulos.setBorder(BorderFactory.createTitledBorder(null, "Artículos", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabelDescripcion.setText("Descripción:");

        jLabelCantidad.setText("Cantidad:");

        jLabelPrecioUnitario.setText("Precio Unitario:");

        jLabelTotalBruto.setText("Total Bruto:");

        jTextDescripcion.setColumns(20);
        jTextDescripcion.setRows(5);
        jScrollDescripcion.setViewportView(jTextDescripcion);

        jTextPrecioUnitario.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextPrecioUnitarioFocusLost(evt);
            }
        });

        jTextCantidad.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextCantidadFocusLost(evt);
            }
        });

        GroupLayout jPanelArticulosLayout = new GroupLayout(jPanelArticulos);
        jPanelArticulos.setLayout(jPanelArticulosLayout);
        // The three amount fields share a non-resizable group, so all of them take the price
        // field's 170-pixel width.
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
        // The line table has ten columns. Both types and canEdit below need ten entries, one per
        // header and in header order. A shorter array throws ArrayIndexOutOfBoundsException as
        // soon as the table queries the extra column.
        tabla.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Descripción", "Cantidad", "Precio Unitario", "Total Bruto", "Total Cargos", "Total Descuentos", "Base Imponible", "Impuesto", "Cuota", "Total Linea"
            }
        ) {
            Class[] types = new Class [] {
                String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false, false, false, false, false, false, false, false
            };

            // Every column reports String.class, so the table uses its plain Object renderer for
            // all cells. A Number stored here is still drawn through toString() and left-aligned,
            // not right-aligned like the number renderer would draw it.
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        scrollPaneTabla.setViewportView(tabla);

        añadirLinea.setText("Añadir");
        añadirLinea.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                añadirLineaActionPerformed(evt);
            }
        });

        borraLinea.setText("Borrar");
        borraLinea.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                borraLineaActionPerformed(evt);
            }
        });

        GroupLayout jPanelTablaLayout = new GroupLayout(jPanelTabla);
        jPanelTabla.setLayout(jPanelTablaLayout);
        // The table's scroll pane prefers 833 pixels and may grow. The buttons start a fixed 339
        // pixels from the left, with 45 pixels between them.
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
        // The table's viewport is fixed at 102 pixels high; rows beyond that are reached by
        // scrolling.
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

        jPanelDescuentos.setBorder(BorderFactory.createTitledBorder(null, "Descuentos Linea", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabel8.setText("Concepto:");

        jTextConceptoD.setColumns(20);
        jTextConceptoD.setRows(5);
        jScrollPane4.setViewportView(jTextConceptoD);

        jLabelPorcentajeD.setText("Porcentaje:");

        jTextPorcentajeD.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextPorcentajeDFocusLost(evt);
            }
        });

        jLabelCantidadD.setText("Cantidad:");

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

        // This has the same empty, three-column, read-only model as the other charge and discount
        // tables; its columns report Object.class.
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

        jPanelCargos.setBorder(BorderFactory.createTitledBorder(null, "Cargos Linea", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabelConceptoC.setText("Concepto:");

        jTextConceptoCargo.setColumns(20);
        jTextConceptoCargo.setRows(5);
        jScrollPane2.setViewportView(jTextConceptoCargo);

        jLabelCantidadC.setText("Cantidad:");

        jTextCantidadC.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextCantidadCFocusLost(evt);
            }
        });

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

        jTextPorcentajeC.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextPorcentajeCFocusLost(evt);
            }
        });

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

        jPanelImpuestos.setBorder(BorderFactory.createTitledBorder(null, " Impuestos Linea", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 12)));
        jLabelImpuesto.setText("Impuesto:");

        // Same five entries, in the same order, as jComboImpuestoG. Here a FocusListener is used
        // instead of an ActionListener, so picking an entry does not run the handler until focus
        // leaves the combo.
        jComboBoxImpuesto.setModel(new DefaultComboBoxModel(new String[] { "IVA 0%", "IVA 4%", "IVA 7%", "IVA 16%", "IRPF" }));
        jComboBoxImpuesto.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jComboBoxImpuestoFocusLost(evt);
            }
        });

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

        GroupLayout jPanelConceptosLineaLayout = new GroupLayout(jPanelConceptosLinea);
        jPanelConceptosLinea.setLayout(jPanelConceptosLineaLayout);
        // Artículos sits above Descuentos on the left in a non-resizable group, so both have equal
        // width. Cargos sits above Impuestos on the right. The line table spans the full width
        // below, and a fixed 285-pixel gap closes the row.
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
        // Both panel rows are aligned on their bottom edges, so a shorter panel leaves its free
        // space at the top.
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

        Salir.setText("Salir");
        Salir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SalirActionPerformed(evt);
            }
        });

        // The button reads "Enviar"; clicking it runs GuardaEnVectorActionPerformed.
        GuardaEnVector.setText("Enviar");
        GuardaEnVector.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                GuardaEnVectorActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The tabbed pane is fixed at 877 by 694 pixels, so neither dimension follows the dialog.
        // In the button row, Enviar starts 726 pixels from the left and Salir follows 45 pixels
        // after it.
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
        // Seven fixed pixels separate the tabs from the buttons. The sequence ends with the
        // buttons and no container gap, so they sit on the panel's bottom edge.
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

        // The content pane holds jPanel1 at its preferred size in both directions. Enlarging the
        // dialog adds empty space to the right and below instead of stretching the tabs.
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
        // pack() comes last because it sizes the dialog from the preferred sizes of the finished
        // layout tree. Called before the layouts are set, it would measure an incomplete tree.
        pack();
    }

}
