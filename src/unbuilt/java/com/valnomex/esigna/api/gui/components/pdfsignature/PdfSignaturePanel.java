/*
 * Builds a Swing panel where the user places a visible signature box on a PDF page and picks which
 * signer fields it shows, then stores that placement as a ';'-separated string in a
 * caller-supplied Properties object. Each constructor parses the document with loadFile and then
 * calls initPaintArea, which runs loadPage(1). On its first call, loadPage creates the PanelPaint
 * ppaint; while the static counter object is 0, it also builds the SignatureObjectImpl soi, either
 * from a saved configuration string or blank for fresh drawing. The page spinner, last-page button
 * and zoom slider drive loadPage and ppaint, and the checkboxes change soi's field flags and
 * repaint. Saving reads the first painted box back from ppaint, writes it under
 * "ubicacionImagenPDF" and disposes the enclosing dialog; confirming a cancel clears that property
 * instead.
 */
package com.valnomex.esigna.api.gui.components.pdfsignature;

import com.valnomex.esigna.api.gui.components.eSignaBalloonTip;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.gui.painter.PanelPaint;
import com.valnomex.esigna.gui.painter.SignerPrint;
import com.valnomex.esigna.gui.painter.Trazo;
import com.valnomex.esigna.gui.painter.impl.SignatureObjectImpl;
import com.sun.pdfview.PDFFile;
import com.sun.pdfview.PDFPage;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.java.balloontip.BalloonTip;

/**
 * Panel que permite configurar la ubicación de la firma visible en un PDF.
 */
public class PdfSignaturePanel extends JPanel {

	/** Constante que define el separador de las propiedades de las coordenadas. */
	private static final String BOX_COORDINATES_PROPERTIES_SEPARATOR = ";";
	/**objetos necesarios par pintar y mostrar el documento PDF*/
	protected PanelPaint ppaint;
	/**
	 * Bounding box of the page most recently shown by loadPage; it is handed to ppaint after every
	 * page change.
	 */
	protected Rectangle2D paintarea;
	protected PDFFile pdffile;
	/**
	 * Page count set by loadFile; it stays 0 if parsing failed. The spinner handler clamps to it,
	 * and loadPage compares against it to enable or disable B_End.
	 */
	protected int npages;
	/**Recursos de idioma*/
	protected static ResourceBundle messages = null;
	
	static {
		// Loaded once, when the class is initialised, and shared by every instance. initComponents
		// fetches its own bundle with ResourceBundle.getBundle for the widget texts.
		messages = LanguageFactory.getRsBundle("MessagesGUI");
	}
	/**Valores para configuracion del panel*/
	private static int ancho, alto;
	/**
	 * Static, so every instance shares it. loadPage builds soi only while it is 0 and then
	 * increments it, so later page changes keep the same soi. The constructors taking num
	 * overwrite it; the byte[]-only constructor leaves whatever value an earlier instance left.
	 */
	private static int object = 0;
	/**
	 * Single signature object edited by the checkbox handlers and placed on ppaint by loadPage. It
	 * is null until loadPage has built it, and the save handler checks for that.
	 */
	private SignatureObjectImpl soi = null;
	/**
	 * Raw document bytes. loadPage reparses them into a new PDFFile on every page change, and the
	 * preview passes them to SignerPrint. The File constructor fills them by copying the mapped
	 * file.
	 */
	private byte[] pdf = null;
	/**
	 * Caller's Properties; the save and cancel handlers write the "ubicacionImagenPDF" entry into
	 * it. It stays null with the byte[]-only constructor.
	 */
	private Properties signa_defecto = null;
	private String pathImagen = null;
	/**
	 * Nothing in this class sets it to true, so the cancel handler asks for confirmation every
	 * time.
	 */
	private boolean saved = false;
	/** Balloon de ayuda del menu de herramientas. */
	private eSignaBalloonTip jblt = null;
	/**Variable que almacena el ultimo evento generado por la aplicacion*/
	protected AWTEvent evt_aux = null;
	/** Último evento de cambio recibido (página, zoom o propiedades). */
	protected EventObject prop_evt_aux;

	/** Configuración de la firma visible: valores separados por ';' (x1, y1, x2, y2, página, última página, zoom y opciones del widget). */
	private String signatureConfiguration;

	/** Information of the signer to print in the signature widget. */
	private String signerData = "Nombre firmante.";
	/** Information of the Certification Authority to print in the signature widget.*/
	private String issuerCAData = "AC Emisora.";
	/** Information of the signer to print in the signature widget.*/
	private String signerDepartment = "Departamento del firmante.";
	/** Information of the signer organization to print in the signature widget.*/
	private String signerOrganization = "Organización del firmante.";
	/** Information of the signaturereason to print in the signature widget.*/
	private String signatureReason = "Razón de firma";
	/** Information of the signaturelocation to print in the signature widget.*/
	private String signatureLocation = "Lugar de firma";
	/** Information of the sigantureContact to print in the signature widget.*/
	private String sigantureContact = "firmante@correo.example";

	/** Objeto para el LOG. */
	private final LogToolbox log = LogToolbox.createLogInstance(PdfSignaturePanel.class.getName());
	
	/**Botón que asigna la página final*/
	private JButton B_End;
	/**Checkbox que indica si el widget a pintar muestra el emisor*/
	private JCheckBox CHIssuer;
	/**Checkbox que indica si el widget a pintar muestra la localizacion*/
	private JCheckBox CHLocation;
	/**Checkbox que indica si el widget a pintar unicamente tiene imagen*/
	private JCheckBox CHOnlyImage;
	/**Checkbox que indica si el widget a pintar muestra el motivo*/
	private JCheckBox CHReason;
	/**Checkbox que indica si el widget a pintar muestra el serial del certificado*/
	private JCheckBox CHSerialNumber;
	/**Checkbox que indica si el widget a pintar muestra la fecha de firma*/
	private JCheckBox CHSignatureDate;
	/**Checkbox que indica si el widget a pintar muestra el nombre del firmante*/
	private JCheckBox CHSignerName;
	/**Checkbox que indica si el widget a pintar muestra la organizacion del firmante*/
	private JCheckBox CHSignerOrganization;
	/**Checkbox para indicar si se debe mostrar el contacto*/
	private JCheckBox CH_Contact;
	/**Botón de cancelar proceso*/
	private JButton CancelButton;
	/**Panel donde se pinta el documento PDF*/
	private JPanel JPDocumentArea;
	/**Spinner que carga las diferentes paginas del documento*/
	private JSpinner JS_PAGES;
	/**Boton que hace una previsualizacion de la firma*/
	private JButton Preview;
	/**Slider para aumentar o disminuir el tamaño de las firmas*/
	private JSlider SL_BoxZoom;
	/**Boton para guardar la posicion de la firma*/
	private JButton SalvarCoordenadasFirma;
	/**Barra de herramientas superior*/
	private JToolBar TBN_ToolBar;
	/**Barra de herramientas inferior*/
	private JToolBar TBS_ToolBar;
	/**Boton que indica que la caja debe conservar la relacion aspecto al minimizarse*/
	private JToggleButton TB_BoxAspectRatio;
	/**Boton ayuda*/
	private JButton jButton1;
	/**labels*/
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;

	/**
	 * Sets neither signa_defecto nor signatureConfiguration, so loadPage takes the blank-drawing
	 * path. The static object keeps its current value.
	 */
	public PdfSignaturePanel(byte[] pdfdata) {
		super();
		try {
			/* Habilita la visualizacion del valor del JSlider. */
			UIManager.put("Slider.paintValue", true);
			// loadI18NText must run before loadPage builds soi, because soi's texts come from
			// these fields. initComponents must run before loadFile and initPaintArea, because
			// loadPage uses B_End, JS_PAGES and the checkboxes.
			loadI18NText();
			initComponents();
			pdf = pdfdata;
			// The help balloon is anchored on TBN_ToolBar, so it can only be created after
			// initComponents. Any exception in these steps is logged, and the panel is left partly
			// built.
			jblt = new eSignaBalloonTip(TBN_ToolBar, messages.getString("pdfsignaturepanel.help.tooltip"), BalloonTip.Orientation.LEFT_ABOVE, 15, 10, 450, 75, true);
			loadFile(pdfdata);
			initPaintArea(JPDocumentArea);
		} catch (Exception ex) {
			log.errorWithTrace("[PdfSignaturePanel] Error al iniciar el panel de configuracion de firma", ex);
		}
	}
	
	/**
	 * Same sequence as the byte[] constructor, but also sets the shared object counter, the target
	 * Properties and the optional image path before the first loadPage reads them.
	 */
	public PdfSignaturePanel(byte[] pdfdata, int num, Properties pp, String pathImage) {
		super();
		try {
			/* Habilita la visualizacion del valor del JSlider. */
			UIManager.put("Slider.paintValue", true);
			loadI18NText();
			initComponents();
			// Passing 0 here makes the coming loadPage(1) build a fresh soi; any other value skips
			// creating soi, so the checkbox handlers would then act on a null soi.
			object = num;
			signa_defecto = pp;
			pdf = pdfdata;
			pathImagen = pathImage;
			jblt = new eSignaBalloonTip(TBN_ToolBar, messages.getString("pdfsignaturepanel.help.tooltip"), BalloonTip.Orientation.LEFT_ABOVE, 15, 10, 450, 75, true);
			loadFile(pdfdata);
			initPaintArea(JPDocumentArea);
		} catch (Exception ex) {
			log.errorWithTrace("[PdfSignaturePanel] Error al iniciar el panel de configuracion de firma", ex);
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param pdfdata Información del fichero PDF.
	 * @param num Entero que indica si es el primer objeto de firma.
	 * @param pp Propiedades donde se guarda la ubicación de la firma.
	 * @param pathImage Imagen asociada a la firma.
	 * @param signatureConfiguration Configuración de la firma, valores separados por ';'.
	 */
	public PdfSignaturePanel(byte[] pdfdata, int num, Properties pp, String pathImage, String signatureConfiguration) {
		super();
		try {
			/* Habilita la visualizacion del valor del JSlider. */
			UIManager.put("Slider.paintValue", true);
			loadI18NText();
			initComponents();
			object = num;
			signa_defecto = pp;
			pdf = pdfdata;
			pathImagen = pathImage;
			jblt = new eSignaBalloonTip(TBN_ToolBar, messages.getString("pdfsignaturepanel.help.tooltip"), BalloonTip.Orientation.LEFT_ABOVE, 15, 10, 450, 75, true);
			// Stored before initPaintArea because loadPage(1) parses it while building soi. A null
			// or empty value selects the blank-drawing path.
			this.signatureConfiguration = signatureConfiguration;
			loadFile(pdfdata);
			initPaintArea(JPDocumentArea);
		} catch (Exception ex) {
			log.errorWithTrace("[PdfSignaturePanel] Error al iniciar el panel de configuracion de firma", ex);
		}
	}
		
	/**
	 * Reads the document through a memory-mapped file and keeps a copy of its bytes for page loading.
	 */
	public PdfSignaturePanel(File pdfdata, int num, Properties pp, String pathImage) {
		super();
		try {
			/* Habilita la visualizacion del valor del JSlider. */
			UIManager.put("Slider.paintValue", true);
			loadI18NText();
			initComponents();
			object = num;
			// pdf is not assigned here; loadFile(File) fills it from the file, and loadPage
			// depends on that.
			signa_defecto = pp;
			pathImagen = pathImage;
			jblt = new eSignaBalloonTip(TBN_ToolBar, messages.getString("pdfsignaturepanel.help.tooltip"), BalloonTip.Orientation.LEFT_ABOVE, 15, 10, 450, 75, true);
			loadFile(pdfdata);
			initPaintArea(JPDocumentArea);
		} catch (Exception ex) {
			log.errorWithTrace("[PdfSignaturePanel] Error al iniciar el panel de configuracion de firma", ex);
		}
	}

	private void initComponents() {
		TBN_ToolBar = new JToolBar();
		JS_PAGES = new JSpinner();
		jLabel4 = new JLabel();
		B_End = new JButton();
		SalvarCoordenadasFirma = new JButton();
		Preview = new JButton();
		CancelButton = new JButton();
		jLabel2 = new JLabel();
		jLabel1 = new JLabel();
		jLabel3 = new JLabel();
		SL_BoxZoom = new JSlider();
		// Labels match the slider's range of 0 to 200, which is set further down; 100 is the
		// neutral zoom.
		Hashtable labelTable = new Hashtable();
		labelTable.put( new Integer( 0 ), new JLabel("0") );
		labelTable.put( new Integer( 100 ), new JLabel("100") );
		labelTable.put( new Integer( 200 ), new JLabel("200") );
		SL_BoxZoom.setLabelTable(labelTable);
		TB_BoxAspectRatio = new JToggleButton();
		jButton1 = new JButton();
		JPDocumentArea = new JPanel();
		TBS_ToolBar = new JToolBar();
		CHSignerName = new JCheckBox();
		CHSignerOrganization = new JCheckBox();
		CHSerialNumber = new JCheckBox();
		CHIssuer = new JCheckBox();
		CHSignatureDate = new JCheckBox();
		CHReason = new JCheckBox();
		CHLocation = new JCheckBox();
		CH_Contact = new JCheckBox();
		CHOnlyImage = new JCheckBox();
		// Fixed minimum and preferred size; the real size of the document area is set later by
		// initPaintArea from ppaint.
		setMinimumSize(new Dimension(792, 568));
		setPreferredSize(new Dimension(792, 568));
		// Panel-level show, resize, focus and property events are forwarded to the same handlers
		// as the document area, and each of them just repaints ppaint.
		addComponentListener(new ComponentAdapter() {

			public void componentShown(ComponentEvent evt) {
				formComponentShown(evt);
			}
			public void componentResized(ComponentEvent evt) {
				formComponentResized(evt);
			}
		});

		addFocusListener(new FocusAdapter() {

			public void focusGained(FocusEvent evt) {
				formFocusGained(evt);
			}
		});

		addPropertyChangeListener(new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				formPropertyChange(evt);
			}
		});

		setLayout(new BorderLayout());
		TBN_ToolBar.setFloatable(false);
		TBN_ToolBar.setRollover(true);
		TBN_ToolBar.setDoubleBuffered(true);
		TBN_ToolBar.setMaximumSize(new Dimension(32767, 52));
		TBN_ToolBar.setMinimumSize(new Dimension(570, 52));
		TBN_ToolBar.setPreferredSize(new Dimension(570, 52));

		ResourceBundle bundle = ResourceBundle.getBundle("MessagesGUI");
		JS_PAGES.setToolTipText(bundle.getString("pdfsignaturepanel.changepage.tooltip"));
		// The empty pattern shows the page number as a plain integer.
		JS_PAGES.setEditor(new JSpinner.NumberEditor(JS_PAGES, ""));
		JS_PAGES.setMaximumSize(new Dimension(40, 40));
		JS_PAGES.setMinimumSize(new Dimension(40, 40));
		JS_PAGES.setPreferredSize(new Dimension(40, 25));
		// Set before the change listener is attached, so this initial value triggers no page load.
		JS_PAGES.setValue(new Integer(1));
		JS_PAGES.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent evt) {
				JS_PAGESStateChanged(evt);
			}
		});

		TBN_ToolBar.add(JS_PAGES);
		jLabel4.setText("   ");
		TBN_ToolBar.add(jLabel4);
		B_End.setIcon(new ImageIcon(getClass().getResource("/imagenes/2rightarrow.png")));
		B_End.setToolTipText(bundle.getString("pdfsignaturepanel.endpage.tooltip"));
		B_End.setFocusable(false);
		B_End.setHorizontalTextPosition(SwingConstants.CENTER);
		B_End.setVerticalTextPosition(SwingConstants.BOTTOM);
		B_End.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				B_EndActionPerformed(evt);
			}
		});

		TBN_ToolBar.add(B_End);
		SalvarCoordenadasFirma.setIcon(new ImageIcon(getClass().getResource("/imagenes/save.png")));
		SalvarCoordenadasFirma.setToolTipText(bundle.getString("pdfsignaturepanel.storelocation.tooltip"));
		SalvarCoordenadasFirma.setFocusable(false);
		SalvarCoordenadasFirma.setHorizontalTextPosition(SwingConstants.CENTER);
		SalvarCoordenadasFirma.setVerticalTextPosition(SwingConstants.BOTTOM);
		SalvarCoordenadasFirma.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				SalvarCoordenadasFirmaActionPerformed(evt);
			}
		});

		TBN_ToolBar.add(SalvarCoordenadasFirma);
		Preview.setFont(new Font("Ubuntu", 0, 15));
		Preview.setIcon(new ImageIcon(getClass().getResource("/imagenes/testSingle24.png")));
		Preview.setToolTipText(bundle.getString("pdfsignaturepanel.preview"));
		Preview.setFocusable(false);
		Preview.setHorizontalTextPosition(SwingConstants.CENTER);
		Preview.setVerticalTextPosition(SwingConstants.BOTTOM);
		Preview.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				PreviewActionPerformed(evt);
			}
		});

		TBN_ToolBar.add(Preview);
		CancelButton.setIcon(new ImageIcon(getClass().getResource("/imagenes/cancel22.png")));
		CancelButton.setToolTipText(bundle.getString("pdfsignaturepanel.close.tooltip"));
		CancelButton.setFocusable(false);
		CancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
		CancelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		CancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				CancelButtonActionPerformed(evt);
			}
		});

		TBN_ToolBar.add(CancelButton);
		jLabel2.setText("  ");
		TBN_ToolBar.add(jLabel2);
		jLabel1.setText(bundle.getString("pdfsignaturepanel.zoom.title"));
		TBN_ToolBar.add(jLabel1);
		jLabel3.setText("  ");
		TBN_ToolBar.add(jLabel3);
		SL_BoxZoom.setFont(new Font("Ubuntu", 0, 12));
		// The value is a percentage: the save handler divides it by 100, for example 150 becomes
		// 1.5, and stores the raw value as field 6.
		SL_BoxZoom.setMaximum(200);
		SL_BoxZoom.setPaintLabels(true);
		SL_BoxZoom.setPaintTicks(true);
		SL_BoxZoom.setToolTipText(bundle.getString("pdfsignaturepanel.zoom.tooltip"));
		SL_BoxZoom.setValue(100);
		SL_BoxZoom.setBorder(BorderFactory.createEtchedBorder());
		SL_BoxZoom.setMaximumSize(new Dimension(250, 90));
		SL_BoxZoom.setMinimumSize(new Dimension(250, 90));
		SL_BoxZoom.setName("");
		SL_BoxZoom.setPreferredSize(new Dimension(250, 90));
		SL_BoxZoom.setRequestFocusEnabled(false);
		SL_BoxZoom.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent evt) {
				SL_BoxZoomStateChanged(evt);
			}
		});

		TBN_ToolBar.add(SL_BoxZoom);
		TB_BoxAspectRatio.setIcon(new ImageIcon(getClass().getResource("/imagenes/scale-24.png")));
		TB_BoxAspectRatio.setToolTipText(bundle.getString("pdfsignaturepanel.aspectratio.tooltip"));
		TB_BoxAspectRatio.setFocusable(false);
		TB_BoxAspectRatio.setHorizontalTextPosition(SwingConstants.CENTER);
		TB_BoxAspectRatio.setVerticalTextPosition(SwingConstants.BOTTOM);
		// No listener is attached; its state is only read when saving (field 16) and restored from
		// a saved configuration.
		TBN_ToolBar.add(TB_BoxAspectRatio);
		jButton1.setIcon(new ImageIcon(getClass().getResource("/imagenes/info24Panel.png")));
		jButton1.setFocusable(false);
		jButton1.setHorizontalTextPosition(SwingConstants.CENTER);
		jButton1.setVerticalTextPosition(SwingConstants.BOTTOM);
		jButton1.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});

		TBN_ToolBar.add(jButton1);
		add(TBN_ToolBar, BorderLayout.NORTH);
		JPDocumentArea.setFocusable(false);
		JPDocumentArea.addComponentListener(new ComponentAdapter() {

			public void componentShown(ComponentEvent evt) {
				JPDocumentAreaComponentShown(evt);
			}
			public void componentResized(ComponentEvent evt) {
				JPDocumentAreaComponentResized(evt);
			}
		});

		JPDocumentArea.addFocusListener(new FocusAdapter() {

			public void focusGained(FocusEvent evt) {
				JPDocumentAreaFocusGained(evt);
			}
		});

		JPDocumentArea.addPropertyChangeListener(new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				JPDocumentAreaPropertyChange(evt);
			}
		});

		JPDocumentArea.setLayout(new BorderLayout());
		add(JPDocumentArea, BorderLayout.CENTER);
		TBS_ToolBar.setRollover(true);
		// All field checkboxes start selected and CHOnlyImage starts clear; loadPage may override
		// these from a saved configuration.
		CHSignerName.setSelected(true);
		CHSignerName.setText(bundle.getString("pdfsignaturepanel.signer.title"));
		CHSignerName.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		CHSignerName.setFocusable(false);
		CHSignerName.setHorizontalTextPosition(SwingConstants.RIGHT);
		CHSignerName.setVerticalTextPosition(SwingConstants.BOTTOM);
		CHSignerName.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				CHSignerNameActionPerformed(evt);
			}
		});

		TBS_ToolBar.add(CHSignerName);
		CHSignerOrganization.setSelected(true);
		CHSignerOrganization.setText(bundle.getString("pdfsignaturepanel.organization.title"));
		CHSignerOrganization.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		CHSignerOrganization.setFocusable(false);
		CHSignerOrganization.setHorizontalTextPosition(SwingConstants.RIGHT);
		CHSignerOrganization.setVerticalTextPosition(SwingConstants.BOTTOM);
		CHSignerOrganization.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				CHSignerOrganizationActionPerformed(evt);
			}
		});

		TBS_ToolBar.add(CHSignerOrganization);
		CHSerialNumber.setSelected(true);
		CHSerialNumber.setText(bundle.getString("pdfsignaturepanel.serialnumber"));
		CHSerialNumber.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		CHSerialNumber.setFocusable(false);
		CHSerialNumber.setHorizontalTextPosition(SwingConstants.RIGHT);
		CHSerialNumber.setVerticalTextPosition(SwingConstants.BOTTOM);
		CHSerialNumber.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				CHSerialNumberActionPerformed(evt);
			}
		});

		TBS_ToolBar.add(CHSerialNumber);
		CHIssuer.setSelected(true);
		CHIssuer.setText(bundle.getString("pdfsignaturepanel.issuer"));
		CHIssuer.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		CHIssuer.setFocusable(false);
		CHIssuer.setHorizontalTextPosition(SwingConstants.RIGHT);
		CHIssuer.setVerticalTextPosition(SwingConstants.BOTTOM);
		CHIssuer.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				CHIssuerActionPerformed(evt);
			}
		});

		TBS_ToolBar.add(CHIssuer);
		CHSignatureDate.setSelected(true);
		CHSignatureDate.setText(bundle.getString("pdfsignaturepanel.signaturedate"));
		CHSignatureDate.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		CHSignatureDate.setFocusable(false);
		CHSignatureDate.setHorizontalTextPosition(SwingConstants.RIGHT);
		CHSignatureDate.setVerticalTextPosition(SwingConstants.BOTTOM);
		CHSignatureDate.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				CHSignatureDateActionPerformed(evt);
			}
		});

		TBS_ToolBar.add(CHSignatureDate);
		CHReason.setSelected(true);
		CHReason.setText(bundle.getString("pdfsignaturepanel.reason"));
		CHReason.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		CHReason.setFocusable(false);
		CHReason.setHorizontalTextPosition(SwingConstants.RIGHT);
		CHReason.setVerticalTextPosition(SwingConstants.BOTTOM);
		CHReason.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				CHReasonActionPerformed(evt);
			}
		});

		TBS_ToolBar.add(CHReason);
		CHLocation.setSelected(true);
		CHLocation.setText(bundle.getString("pdfsignaturepanel.signaturelocation"));
		CHLocation.setFocusable(false);
		CHLocation.setHorizontalTextPosition(SwingConstants.RIGHT);
		CHLocation.setVerticalTextPosition(SwingConstants.BOTTOM);
		CHLocation.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				CHLocationActionPerformed(evt);
			}
		});

		TBS_ToolBar.add(CHLocation);
		CH_Contact.setSelected(true);
		CH_Contact.setText("Contacto");
		CH_Contact.setFocusable(false);
		CH_Contact.setHorizontalTextPosition(SwingConstants.RIGHT);
		CH_Contact.setVerticalTextPosition(SwingConstants.BOTTOM);
		CH_Contact.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				CH_ContactActionPerformed(evt);
			}
		});

		TBS_ToolBar.add(CH_Contact);
		CHOnlyImage.setText(bundle.getString("pdfsignaturepanel.imagewidgetonly"));
		CHOnlyImage.setToolTipText("Solo imagen de firma");
		CHOnlyImage.setFocusable(false);
		CHOnlyImage.setHorizontalTextPosition(SwingConstants.RIGHT);
		CHOnlyImage.setVerticalTextPosition(SwingConstants.BOTTOM);
		CHOnlyImage.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				CHOnlyImageActionPerformed(evt);
			}
		});

		TBS_ToolBar.add(CHOnlyImage);
		add(TBS_ToolBar, BorderLayout.SOUTH);
	}

	/**
	 * Runs on every spinner change. Out-of-range values are corrected and the method returns; the
	 * correction fires this listener again with the corrected value, and that call loads the page.
	 */
	private void JS_PAGESStateChanged(ChangeEvent evt) {
		try {
			prop_evt_aux = evt;

			int pageselected = (Integer) JS_PAGES.getValue();

			// Example: with npages = 4, typing 7 sets the value to 4, the re-entered listener then
			// calls loadPage(4), and B_End is disabled.
			if(pageselected<1) {
				JS_PAGES.setValue(new Integer(1));
				return;
			} else if(pageselected > npages) {
				JS_PAGES.setValue(new Integer(npages));
				return;
			}

			loadPage(pageselected);
		} catch (Exception ex) {
			log.errorWithTrace("[PdfSignaturePanel] Error al cambiar pagina del documento pdf", ex);
		}
	}

	/**
	 * Jumps to the last page. setValue then fires the spinner listener whenever the page actually
	 * changes, which calls loadPage(npages) a second time.
	 */
	private void B_EndActionPerformed(ActionEvent evt) {
		try {
			evt_aux = evt;
			loadPage(npages);
			JS_PAGES.setValue(npages);
		} catch (Exception ex) {
			log.errorWithTrace("[PdfSignaturePanel] Error al posicionarse al final del documento pdf", ex);
		}
	}

	/**
	 * Saves only when ppaint and soi exist and at least one box has been painted. Only the first
	 * painted box, at index 0, is written out.
	 */
	private void SalvarCoordenadasFirmaActionPerformed(ActionEvent evt) {
		evt_aux = evt;
		float fzoom = 1.0f;

		try{
			if(ppaint!= null && soi != null && !ppaint.getPaintedSigns(PanelPaint.COORDINATE_TRANSFORM_PANELPAINT_TO_ITEXT_PDF).isEmpty()) {
				/* String indicando si es o no la última página de firma. */
				String lastpage;
				// B_End is disabled only while the last page is shown. Example: a 5-page document
				// on page 5 gives "true", a 1-page document gives "false", and page 3 of 5 gives
				// "false".
				if(!B_End.isEnabled()){
					/* Comprueba si es el final del documento */
					if(npages == 1) {
						/* Si tiene una página */
						lastpage = "false";
					} else {
						/* Si tiene más de una*/
						lastpage = "true";
					}
				} else {
					/* si no es el final del documento */
					lastpage = "false";
				}

				/* Recuperamos el factor de zoom a aplicar. */
				fzoom = SL_BoxZoom.getValue()/100f;
				// Slider value 150 gives fzoom 1.5 for reading the painted box, and the string
				// "150" for field 6.
				String zoom = String.valueOf(SL_BoxZoom.getValue());
				/* Recuperamos las firmas. */
				List<SignatureObjectImpl> psigns = ppaint.getPaintedSigns(fzoom);
				/* Tamaño y posición de la primera firma. */
				SignatureObjectImpl sobject = psigns.get(0);
				/* Recuperamos el tamaño del documento. */
				Rectangle2D documentSize = pdffile.getPage((Integer) JS_PAGES.getValue()).getBBox();

				// The page box comes from pdffile, the document parsed once by loadFile, for the
				// page currently in the spinner. Its origin and size become fields 17 to 20.
				float documentX		= (float) documentSize.getX();
				float documentY		= (float) documentSize.getY();
				float documentWidth	= (float) documentSize.getWidth();
				float documentHeight= (float) documentSize.getHeight();

				/*
				 * 0 -> x1. 1 -> y1. 2 -> x2. 3 -> y2. 4 -> página. 5 -> String indicando si es o no la última página
				 * de firma. 6 -> Nivel de zoom. 7 -> CHSignerName. 8 -> CHSignerOrganization. 9 -> CHSerialNumber. 10 ->
				 * CHIssuer. 11-> CHSignatureDate. 12 -> CHReason. 13-> CHLocation. 14-> CH_Contact. 15-> CHOnlyImage.
				 * 16-> Mantener proporción de la caja de texto. 17-> x del documento. 18-> y del documento.
				 * 19-> ancho del documento. 20-> alto del documento.
				 */

				String result=sobject.getX1()+BOX_COORDINATES_PROPERTIES_SEPARATOR
							+sobject.getY1()+BOX_COORDINATES_PROPERTIES_SEPARATOR
							+sobject.getX2()+BOX_COORDINATES_PROPERTIES_SEPARATOR
							+sobject.getY2()+BOX_COORDINATES_PROPERTIES_SEPARATOR
							+JS_PAGES.getValue().toString()+BOX_COORDINATES_PROPERTIES_SEPARATOR
							+lastpage+BOX_COORDINATES_PROPERTIES_SEPARATOR
							+zoom+BOX_COORDINATES_PROPERTIES_SEPARATOR
							+CHSignerName.isSelected()+BOX_COORDINATES_PROPERTIES_SEPARATOR
							+CHSignerOrganization.isSelected()+BOX_COORDINATES_PROPERTIES_SEPARATOR
							+CHSerialNumber.isSelected()+BOX_COORDINATES_PROPERTIES_SEPARATOR
							+CHIssuer.isSelected()+BOX_COORDINATES_PROPERTIES_SEPARATOR
							+CHSignatureDate.isSelected()+BOX_COORDINATES_PROPERTIES_SEPARATOR
							+CHReason.isSelected()+BOX_COORDINATES_PROPERTIES_SEPARATOR
							+CHLocation.isSelected() +BOX_COORDINATES_PROPERTIES_SEPARATOR
							+CH_Contact.isSelected() +BOX_COORDINATES_PROPERTIES_SEPARATOR
							+CHOnlyImage.isSelected()+BOX_COORDINATES_PROPERTIES_SEPARATOR
							+TB_BoxAspectRatio.isSelected()+BOX_COORDINATES_PROPERTIES_SEPARATOR
							+documentX+BOX_COORDINATES_PROPERTIES_SEPARATOR
							+documentY+BOX_COORDINATES_PROPERTIES_SEPARATOR
							+documentWidth+BOX_COORDINATES_PROPERTIES_SEPARATOR
							+documentHeight;

				// The 21 fields (indices 0 to 20) replace any earlier value. loadPage reads
				// indices 0 to 4 and 6 to 16 back when this string is later passed in as
				// signatureConfiguration.
				signa_defecto.setProperty("ubicacionImagenPDF", result);
				// After the message, the fourth ancestor is cast to JDialog and disposed, so the
				// panel must be nested at exactly that depth inside a JDialog. Otherwise the cast
				// fails and the exception is only printed.
				JOptionPane.showMessageDialog(this, messages.getString("pdfsignaturepanel.store.configured.message"), messages.getString("PdfSignatureDialog.title"), JOptionPane.INFORMATION_MESSAGE);
				((JDialog)this.getParent().getParent().getParent().getParent()).dispose();
			}else{
				// Shown when nothing has been painted yet; the dialog stays open.
				JOptionPane.showMessageDialog(this, messages.getString("pdfsignaturepanel.store.noconfigured.message"), messages.getString("PdfSignatureDialog.title"), JOptionPane.INFORMATION_MESSAGE);
			}
		}catch(Exception ex){
			// Failures, including a null signa_defecto, are printed to standard error and the
			// dialog stays open.
			ex.printStackTrace();
		}
	}

	/**
	 * Renders a preview of the painted boxes into a new temporary PDF path through SignerPrint,
	 * using the original bytes in pdf.
	 */
	private void PreviewActionPerformed(ActionEvent evt) {
		try {
			evt_aux = evt;
			// The raw slider value is used here, for example 150.0, whereas the save handler
			// divides it by 100.
			float fzoom = (float) SL_BoxZoom.getValue();
			new SignerPrint(buildSignatureData(ppaint.getPaintedSigns(fzoom), fzoom), pdf, FileToolbox.getTempFilePath("pdf").getAbsolutePath());
		} catch (IOException ex) {
			log.errorWithTrace("[PdfSignaturePanel] Error previsualizar el documento de firma", ex);
		}
	}

	/**
	 * Asks for confirmation. The default button is the text of "PdfSignaturePanel.cancel.title2",
	 * not one of the two options.
	 */
	private void CancelButtonActionPerformed(ActionEvent evt) {
		evt_aux = evt;
		if(!saved){
			Object[] options = { messages.getString("aceptar"), messages.getString("cancelar")};
			int resp = JOptionPane.showOptionDialog(null, messages.getString("PdfSignaturePanel.cancel.warning").concat("\n")
					.concat(messages.getString("PdfSignaturePanel.cancel.warning2")).concat("\n")
					.concat(messages.getString("PdfSignaturePanel.cancel.question")),
					messages.getString("PdfSignatureDialog.title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,options, messages.getString("PdfSignaturePanel.cancel.title2"));

			// Index 0 is the first option, "aceptar": the saved placement is cleared to an empty
			// string and the enclosing dialog (fourth ancestor) is disposed.
			if(resp==0){
				signa_defecto.setProperty("ubicacionImagenPDF", "");
				((JDialog)this.getParent().getParent().getParent().getParent()).dispose();
			}else{
				// Declining reloads the current page; soi is not rebuilt because the object
				// counter is already past 0.
				loadPage((Integer)JS_PAGES.getValue());
			}
		}
	}

	/**
	 * Shows the help balloon only if it is hidden, then forces ppaint to redraw.
	 */
	private void jButton1ActionPerformed(ActionEvent evt) {
		evt_aux = evt;
		
		if (!jblt.isVisible()) {
			// Sets the static alpha of BalloonTip, which is shared by every balloon.
			BalloonTip.alpha = 1.0f;
			jblt.showBalloon();

			// When getTrazos() has elements, its first one is redrawn with dibujaTrazo on ppaint's
			// current Graphics; otherwise the whole panel is updated.
			if(!ppaint.getTrazos().isEmpty()){
				ppaint.dibujaTrazo((Trazo) ppaint.getTrazos().getFirst(),ppaint.getGraphics());
			}else{
				ppaint.update(ppaint.getGraphics());
			}
		}
	}

	/**
	 * Unlike the other field handlers, this one computes the image-only state itself: it becomes
	 * true only when every field checkbox is clear, and CHOnlyImage is ticked or cleared to match.
	 */
	private void CHSignerNameActionPerformed(ActionEvent evt) {
		evt_aux = evt;
		soi.setSsignername(CHSignerName.isSelected());
		soi.setOnlyImageWidget(!CHSignerName.isSelected() && !CHSignerOrganization.isSelected()
				&& !CHSerialNumber.isSelected() && !CHIssuer.isSelected() && !CHSignatureDate.isSelected()
				&& !CHSignatureDate.isSelected() && !CHReason.isSelected() && !CHLocation.isSelected()
				&& !CH_Contact.isSelected());

		// Keeps the CHOnlyImage box in step with soi. Example: clearing signer name while all
		// other fields are already clear ticks CHOnlyImage.
		CHOnlyImage.setSelected(!CHSignerName.isSelected() && !CHSignerOrganization.isSelected()
				&& !CHSerialNumber.isSelected() && !CHIssuer.isSelected() && !CHSignatureDate.isSelected()
				&& !CHSignatureDate.isSelected() && !CHReason.isSelected() && !CHLocation.isSelected()
				&& !CH_Contact.isSelected());
		ppaint.repaint();
	}

	/**
	 * Uses checkEnableImageWidgetOnly, which also requires CHOnlyImage to be ticked, so clearing
	 * every field here does not by itself switch soi to image-only. CHOnlyImage is left unchanged.
	 */
	private void CHSignerOrganizationActionPerformed(ActionEvent evt) {
		evt_aux = evt;
		soi.setSorg(CHSignerOrganization.isSelected());
		soi.setOnlyImageWidget(checkEnableImageWidgetOnly());
		ppaint.repaint();
	}

	private void CHSerialNumberActionPerformed(ActionEvent evt) {
		evt_aux = evt;
		soi.setScertserial(CHSerialNumber.isSelected());
		soi.setOnlyImageWidget(checkEnableImageWidgetOnly());
		ppaint.repaint();
	}

	private void CHIssuerActionPerformed(ActionEvent evt) {
		evt_aux = evt;
		soi.setSca(CHIssuer.isSelected());
		soi.setOnlyImageWidget(checkEnableImageWidgetOnly());
		ppaint.repaint();
	}

	private void CHSignatureDateActionPerformed(ActionEvent evt) {
		evt_aux = evt;
		soi.setSdate(CHSignatureDate.isSelected());
		soi.setOnlyImageWidget(checkEnableImageWidgetOnly());
		ppaint.repaint();
	}

	/**
	 * Ticking sets soi to image-only and clears all eight field flags together with their
	 * checkboxes; clearing it sets them all back on. Each soi flag and its checkbox are set as a
	 * pair so they cannot drift apart.
	 */
	private void CHOnlyImageActionPerformed(ActionEvent evt) {
		evt_aux = evt;
		soi.setOnlyImageWidget(CHOnlyImage.isSelected());
		soi.setSsignername(!CHOnlyImage.isSelected());
		CHSignerName.setSelected(!CHOnlyImage.isSelected());
		soi.setSorg(!CHOnlyImage.isSelected());
		CHSignerOrganization.setSelected(!CHOnlyImage.isSelected());
		soi.setScertserial(!CHOnlyImage.isSelected());
		CHSerialNumber.setSelected(!CHOnlyImage.isSelected());
		soi.setSca(!CHOnlyImage.isSelected());
		CHIssuer.setSelected(!CHOnlyImage.isSelected());
		soi.setSdate(!CHOnlyImage.isSelected());
		CHSignatureDate.setSelected(!CHOnlyImage.isSelected());
		soi.setSreason(!CHOnlyImage.isSelected());
		CHReason.setSelected(!CHOnlyImage.isSelected());
		soi.setSlocation(!CHOnlyImage.isSelected());
		CHLocation.setSelected(!CHOnlyImage.isSelected());
		soi.setSContact(!CHOnlyImage.isSelected());
		CH_Contact.setSelected(!CHOnlyImage.isSelected());
		ppaint.repaint();
	}

	private void CHReasonActionPerformed(ActionEvent evt) {
		evt_aux = evt;
		soi.setSreason(CHReason.isSelected());
		soi.setOnlyImageWidget(checkEnableImageWidgetOnly());
		ppaint.repaint();
	}

	private void CHLocationActionPerformed(ActionEvent evt) {
		evt_aux = evt;
		soi.setSlocation(CHLocation.isSelected());
		soi.setOnlyImageWidget(checkEnableImageWidgetOnly());
		ppaint.repaint();
	}

	/**
	 * Show, resize, focus and property events on the document area only repaint ppaint. They need
	 * ppaint to exist, which initPaintArea guarantees unless loading failed.
	 */
	private void JPDocumentAreaComponentShown(ComponentEvent evt) {
		evt_aux = evt;
		ppaint.repaint();
	}

	private void JPDocumentAreaComponentResized(ComponentEvent evt) {
		evt_aux = evt;
		ppaint.repaint();
	}

	private void JPDocumentAreaFocusGained(FocusEvent evt) {
		evt_aux = evt;
		ppaint.repaint();
	}

	private void JPDocumentAreaPropertyChange(PropertyChangeEvent evt) {
		prop_evt_aux = evt;
		ppaint.repaint();
	}

	/**
	 * The panel-level listeners delegate here so both components share one repaint path.
	 */
	private void formComponentShown(ComponentEvent evt){
		JPDocumentAreaComponentShown(evt);
	}

	private void formPropertyChange(PropertyChangeEvent evt){
		JPDocumentAreaPropertyChange(evt);
	}

	private void formFocusGained(FocusEvent evt){
		JPDocumentAreaFocusGained(evt);
	}

	private void formComponentResized(ComponentEvent evt){
		JPDocumentAreaComponentResized(evt);
	}

	/**
	 * Passes the raw percentage, for example 150, to ppaint.setZoom and repaints. It also fires
	 * when loadPage restores a saved zoom, and ppaint already exists by then.
	 */
	private void SL_BoxZoomStateChanged(ChangeEvent evt) {
		prop_evt_aux = evt;
		double zoom=100;
		zoom = SL_BoxZoom.getValue();
		ppaint.setZoom(zoom);
		ppaint.repaint();
	}

	private void CH_ContactActionPerformed(ActionEvent evt) {
		evt_aux = evt;
		soi.setSContact(CH_Contact.isSelected());
		soi.setOnlyImageWidget(checkEnableImageWidgetOnly());
		ppaint.repaint();
	}

	/**
	 * Este método comprueba si sólo se muestra la imagen del widget.
	 * 
	 * @return true si sólo se muestra la imagen del widget, false en caso contrario.
	 */
	protected boolean checkEnableImageWidgetOnly() {
		/* Se debe comprobar que todos estén deshabilitados y que estemos en modo imagewidgetonly. */
		boolean enableImageWidgetOnly = !(CHSignerName.isSelected() || CHSignerOrganization.isSelected()
				|| CHSerialNumber.isSelected() || CHIssuer.isSelected() || CHSignatureDate.isSelected()
				|| CHSignatureDate.isSelected() || CHReason.isSelected() || CHLocation.isSelected() || CH_Contact
				.isSelected()) && CHOnlyImage.isSelected();

		// True only when CHOnlyImage is ticked and none of the eight field checkboxes are.
		// Example: all fields clear but CHOnlyImage clear gives false.
		return enableImageWidgetOnly;
	}
	
	/**
	 * Wraps the array without copying, so pdffile reads the same bytes that pdf later holds. On a
	 * parse failure the error is printed and pdffile and npages keep their previous values.
	 */
	protected void loadFile(byte[] pdfdata) {
		try {
			ByteBuffer buf = ByteBuffer.wrap(pdfdata);
			pdffile = new PDFFile(buf);
			npages = pdffile.getNumPages();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Memory-maps the file read-only, keeps a byte copy in pdf for loadPage, and parses the mapped
	 * buffer into pdffile.
	 */
	protected void loadFile(File pdfdata) {
		RandomAccessFile raf=null;

		try {
			raf = new RandomAccessFile(pdfdata, "r");
			FileChannel channel = raf.getChannel();
			ByteBuffer buf = channel.map(FileChannel.MapMode.READ_ONLY,0, channel.size());
			// duplicate() gives the copy its own position, so the mapped buffer is still at
			// position 0 when PDFFile reads it.
			pdf = new byte[buf.remaining()];
			buf.duplicate().get(pdf);

			pdffile = new PDFFile(buf);
			npages = pdffile.getNumPages();
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally{
			// Closing the file after mapping is allowed; a mapped buffer stays valid after its
			// channel is closed.
			if(raf!=null){
				try {
					raf.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Turns each painted box into a map for SignerPrint. A box with getNumber() other than 0
	 * becomes a "signature" entry holding only the fields whose flags are set; number 0 becomes a
	 * "hash" entry.
	 */
	private ArrayList buildSignatureData(ArrayList<SignatureObjectImpl> spobject, float zoom) {
		ArrayList<HashMap> buildData = null;
		try {
			buildData = new ArrayList<HashMap>();
			HashMap sData = null;
			for(int i=0; i<spobject.size(); i++){

				sData = new HashMap();

				// Optional keys are added only when their flag is on, so callers must treat a
				// missing key as a hidden field rather than an empty one.
				if(spobject.get(i).getNumber()!=0){
					//Es un objeto de firma
					sData.put("type","signature");

					if(spobject.get(i).isSsignername())
						sData.put("signer",spobject.get(i).getSignername());

					if(spobject.get(i).isSdate())
						sData.put("date",spobject.get(i).getSignerDate());

					if(spobject.get(i).isSca())
						sData.put("ca",spobject.get(i).getSignerCA());

					if(spobject.get(i).isScertserial())
						sData.put("certserial",spobject.get(i).getSignerCertSerial());

					if(spobject.get(i).isSorg())
						sData.put("organization",spobject.get(i).getSignerOrganization());

					if(spobject.get(i).isSdepart())
						sData.put("departamento",spobject.get(i).getSignerDepartment());

					if(spobject.get(i).isScommitment())
						sData.put("commintent",spobject.get(i).getSignerCommitment());

					if(spobject.get(i).isSreason())
						sData.put("reason",spobject.get(i).getSignatureReason());

					if(spobject.get(i).isSlocation())
						sData.put("location",spobject.get(i).getSignatureLocation());

					if(spobject.get(i).isSContact())
						sData.put("contact",spobject.get(i).getSignatureContact());

					if(spobject.get(i).isSimage()){
						sData.put("simage","true");
						sData.put("image", spobject.get(i).getImage());
					}else{
						sData.put("simage","false");
					}

					if(spobject.get(i).isSonlyImageWidget()){
						sData.put("onlywidgetimage","true");
					}else{
						sData.put("onlywidgetimage","false");
					}
				}else{
					//Es un objeto hash
					sData.put("type","hash");
					sData.put("hashimage",spobject.get(i).getPdfImage());

					if(spobject.get(i).isShash())
						sData.put("hashdoc",spobject.get(i).getStringhashPDF417());

					if(spobject.get(i).isSurl())
						sData.put("url",spobject.get(i).getUrl());
				}

				// Every entry, signature or hash, gets zoom, rotation, degrees, page and
				// coordinates.
				sData.put("zoom",String.valueOf(zoom));
				sData.put("rotation",String.valueOf(spobject.get(i).getRotation()));
				sData.put("degrees",String.valueOf(spobject.get(i).getDegrees()));
				// All entries get the page currently in the spinner, whatever page their box was
				// drawn on.
				sData.put("page",String.valueOf((Integer)JS_PAGES.getValue()));

				// Order is x1, y1, x2, y2, taken as ppaint reported them at the given zoom.
				float coord[] = new float[4];
				coord[0] = spobject.get(i).getX1();
				coord[1] = spobject.get(i).getY1();
				coord[2] = spobject.get(i).getX2();
				coord[3] = spobject.get(i).getY2();

				sData.put("coordinates", coord);
				buildData.add(sData);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}

		// If building fails part way, the error is printed and the list holds the entries added
		// before the failure.
		return buildData;
	}

	/**
	 * Shows page pnumber (1-based): it updates B_End, reparses pdf, creates ppaint on first use,
	 * passes the page and its box to ppaint, and builds soi while the object counter is 0.
	 */
	private void loadPage(int pnumber) {
		ByteBuffer buf = null;
		try {
			// B_End is disabled exactly when the last page is shown; the save handler reads this
			// to decide field 5.
			if(pnumber==npages){
				B_End.setEnabled(false);
			}else{
				B_End.setEnabled(true);
			}
			// A fresh PDFFile is parsed from pdf on every call; the one held in pdffile is not
			// used for display.
			buf = ByteBuffer.wrap(pdf);
			PDFFile pdffile2 = new PDFFile(buf);

			PDFPage page = pdffile2.getPage(pnumber);

			// ppaint is sized once from the first page loaded. Later pages of another size are
			// shown in the same panel.
			if(ppaint == null){
				ppaint = new PanelPaint(1,(int)page.getWidth(), (int)page.getHeight());
				ppaint.setInitialPaintertSize(new Dimension((int)page.getWidth(), (int)page.getHeight()));
				ppaint.setBackground(Color.gray);
				// Example: a first page 595 wide and 842 high gives ancho 595 and alto 942. Both
				// are static, so the latest panel to create its ppaint sets them.
				ancho=(int)page.getWidth();
				alto=(int)page.getHeight()+100;
			}

			//se indica el panel de pintado que la pagina actual es pnumber
			ppaint.setActualpage(pnumber);
			ppaint.showPage(page);
			// The current page's bounding box is passed to ppaint on every call.
			paintarea = page.getBBox();
			ppaint.setPaintarea(paintarea);

			// Runs only while the shared counter is 0, so soi is built once and page changes keep
			// it.
			if(object==0){
				if(pathImagen != null && !pathImagen.equals("")){
					// The image file is read with a single read sized by available(), and its
					// bytes go to the image form of the SignatureObjectImpl constructor.
					FileInputStream fis = new FileInputStream(new File(pathImagen));
					byte[] b = new byte[fis.available()];
					fis.read(b);
					fis.close();
					soi = new SignatureObjectImpl(1, signerData, issuerCAData, signerDepartment, "054DF9D5C9.",
							signerOrganization, AppFormatter.formatDate(new Date(), AppFormatter.DATETIME_FORMAT_DMYHMS_BSEP), "Demo", b,
							signatureReason, signatureLocation, sigantureContact);
				}else{
					soi = new SignatureObjectImpl(1, signerData, issuerCAData, signerDepartment, "054DF9D5C9.",
							signerOrganization, AppFormatter.formatDate(new Date(), AppFormatter.DATETIME_FORMAT_DMYHMS_BSEP), "Demo",
							signatureReason, signatureLocation, sigantureContact);
				}

				/* Si se ha pasado la configuración de la firma, se carga en el objeto. */
				if (this.signatureConfiguration != null && !this.signatureConfiguration.equals("")) {
					// The string must have at least 12 fields, indices 0 to 11; a longer one must
					// reach index 16. Field 5 and fields 17 to 20 are skipped, and a malformed
					// number throws and is printed, leaving soi unplaced.
					String[] coord = this.signatureConfiguration.split(";");
					if(coord != null && coord.length > 0){
						soi.setX1(Float.valueOf(coord[0]));
						soi.setY1(Float.valueOf(coord[1]));
						soi.setX2(Float.valueOf(coord[2]));
						soi.setY2(Float.valueOf(coord[3]));
						soi.setPageNumber(Integer.valueOf(coord[4]));

						// Setting the slider fires SL_BoxZoomStateChanged, which applies this zoom
						// to ppaint before the box is placed.
						int zoom = Integer.valueOf(coord[6]);
						SL_BoxZoom.setValue(zoom);
						soi.setSsignername(Boolean.valueOf(coord[7]));
						soi.setSorg(Boolean.valueOf(coord[8]));
						soi.setScertserial(Boolean.valueOf(coord[9]));
						soi.setSca(Boolean.valueOf(coord[10]));
						soi.setSdate(Boolean.valueOf(coord[11]));
						// A 12-field string restores only the first five field flags; reason,
						// location, contact, image-only and aspect ratio keep soi's and the
						// toggle's current values.
						if(coord.length >12){
							soi.setSreason(Boolean.valueOf(coord[12]));
							soi.setSlocation(Boolean.valueOf(coord[13]));
							soi.setSContact((Boolean.valueOf(coord[14])));
							soi.setOnlyImageWidget(Boolean.valueOf(coord[15]));
							TB_BoxAspectRatio.setSelected(Boolean.valueOf(coord[16]));
						}
						// Checkboxes are set from soi, not from the raw strings, so both stay
						// consistent.
						CHSignerName.setSelected(soi.isSsignername());
						CHSignerOrganization.setSelected(soi.isSorg());
						CHSerialNumber.setSelected(soi.isScertserial());
						CHIssuer.setSelected(soi.isSca());
						CHSignatureDate.setSelected(soi.isSdate());
						CHReason.setSelected(soi.isSreason());
						CHLocation.setSelected(soi.isSlocation());
						CH_Contact.setSelected(soi.isSContact());
						CHOnlyImage.setSelected(soi.isSonlyImageWidget());

						// Without an image path, the image-only option is cleared and disabled.
						// This happens only on this saved-configuration path.
						if (pathImagen == null || pathImagen.equals("")) {
							CHOnlyImage.setSelected(false);
							CHOnlyImage.setEnabled(false);
						}

						// A saved box is converted from PDF coordinates to panel coordinates and
						// shown ready to move.
						ppaint.setSobject(soi, PanelPaint.COORDINATE_TRANSFORM_ITEX_PDF_TO_PANELPAINT, true);
						ppaint.modoArrastrar();
					}
				}else{
					// With no saved configuration, soi is added for the user to draw a new box,
					// and its coordinates are taken as panel coordinates to convert to PDF.
					ppaint.setSobject(soi, PanelPaint.COORDINATE_TRANSFORM_PANELPAINT_TO_ITEXT_PDF, false);
					ppaint.modoPintar();
				}
				// Incremented so the next page loads reuse this soi instead of building another.
				object++;
			}
		} catch(Exception ex){
			// Any failure, such as an unreadable image or page, is printed and the panel keeps its
			// previous page and soi.
			ex.printStackTrace();
		}finally{
			buf = null;
		}
	}

	/**
	 * Loads page 1 and puts ppaint in the container at ppaint's size. The constructors call it
	 * after loadFile, because loadPage needs pdf and npages.
	 */
	protected void initPaintArea(Container contenedor) {
		try {
			// The spinner is usually already 1, which fires no change event, so page 1 is loaded
			// explicitly on the next line.
			JS_PAGES.setValue(new Integer(1));
			loadPage(1);
			// If loadPage failed to create ppaint, this throws and the exception is printed,
			// leaving the container empty.
			contenedor.setSize(ppaint.getWidth(), ppaint.getHeight());
			contenedor.setLayout(new BorderLayout(0, 0));
			contenedor.add(ppaint, BorderLayout.CENTER);
			validate();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Width of the first page loaded when a ppaint was created; it is static, so it is shared
	 * across instances.
	 */
	public int getAncho() {
		return ancho;
	}

	/**
	 * Height of that first page plus 100; static like ancho.
	 */
	public int getAlto() {
		return alto;
	}

	/**
	 * Only shows the cancel warning with a single accept button; it neither clears the property
	 * nor closes anything.
	 */
	public void cancelSignatureLocation() {
		Object[] options = { messages.getString("aceptar")};
		JOptionPane.showOptionDialog(this, messages.getString("PdfSignaturePanel.cancel.warning"),
				messages.getString("PdfSignatureDialog.title"), JOptionPane.OK_OPTION, JOptionPane.WARNING_MESSAGE, null, options, messages.getString("PdfSignaturePanel.cancel.title2"));
	}

	/**
	 * Returns the same Properties passed to the constructor; after saving, "ubicacionImagenPDF"
	 * holds the 21-field string, and after a confirmed cancel it holds an empty string.
	 */
	public Properties getCoordinateProperties() {
		return signa_defecto;
	}

	/**
	 * Replaces the default placeholder texts used to build soi; sigantureContact is not replaced
	 * and keeps its default.
	 */
	protected void loadI18NText() {
		this.signerData = messages.getString("pdfsignaturepanel.signatureobject.signer");
		this.issuerCAData = messages.getString("pdfsignaturepanel.signatureobject.issuerca");
		this.signerDepartment = messages.getString("pdfsignaturepanel.signatureobject.department");
		this.signerOrganization = messages.getString("pdfsignaturepanel.signatureobject.organization");
		this.signatureReason = messages.getString("pdfsignaturepanel.signatureobject.reason");
		this.signatureLocation = messages.getString("pdfsignaturepanel.signatureobject.location");
	}
	
	/**
	 * Drops the document and painter references. Handlers that use ppaint throw afterwards, so
	 * call it only once the panel is no longer shown.
	 */
	public void free() {
		this.pdf = null;
		this.pdffile = null;
		this.ppaint = null;
	}
}
