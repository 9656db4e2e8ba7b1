package com.valnomex.esigna.signer.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.jdesktop.layout.GroupLayout;

/**
 * Settings panel of the signer, built as five tabs in WizardSteps above a bottom row with info,
 * save and close buttons. Each anonymous listener only forwards its event to a handler method of
 * this class named after the control.
 */
@SuppressWarnings("serial")
public class SignerWizardPanel extends JPanel {

	private JComboBox<String> Autoridades;
	private JButton B_Addsender;
	private JButton B_Delsender;
	private JButton B_Preview;
	private JButton B_SearchPdfImage;
	private JButton B_TSP_Cert_Sel;
	private JComboBox CB_Commitments;
	private JCheckBox CHK_Dnie_form;
	private JCheckBox CHK_NoVerifySignCert;
	private JCheckBox CH_ApplyWidgetAllPages;
	private JCheckBox CH_Commitment;
	private JCheckBox CH_Contact;
	private JCheckBox CH_ForceAttached;
	private JCheckBox CH_Image;
	private JCheckBox CH_LTV_Profile;
	private JCheckBox CH_OFolder;
	private JCheckBox CH_PksFile;
	private JCheckBox CH_SFolder;
	private JCheckBox CH_SignatureLocation;
	private JCheckBox CH_TNotify;
	private JCheckBox CH_TSP_Auth;
	private JCheckBox CH_Tsp;
	private JCheckBox CH_WNotify;
	private JCheckBox CH_XL_Profile;
	private JCheckBox CH_receivers;
	private JTextField Cert;
	private JRadioButton Cp12;
	private JRadioButton Cwin;
	private JButton JBClose;
	private JLabel L_City;
	private JLabel L_Comment;
	private JLabel L_Commitment;
	private JLabel L_ConfiguredInfo;
	private JLabel L_Contact;
	private JLabel L_Country;
	private JLabel L_PostalCode;
	private JLabel L_Province;
	private JLabel L_SigLocation;
	private JLabel L_SigReason;
	private JLabel L_SignatureImage;
	private JLabel L_SignatureImageLocation;
	private JLabel L_TSP_Cert;
	private JLabel L_TSP_Pin;
	private ButtonGroup OpcionesUbicacion;
	private JPasswordField PF_TSP_Cert;
	private JPanel P_Certificate;
	private JPanel P_Commitment;
	private JPanel P_Contact;
	private JPanel P_DestinationOptions;
	private JPanel P_ExtendedSignature;
	private JPanel P_Format;
	private JPanel P_Notifications;
	private JPanel P_Original_File; //Panel para las opciones del archivo original.
	private JPanel P_Other_Options;
	private JPanel P_Pdf;
	private JPanel P_SignatureLocation;
	private JPanel P_Timestamp;
	private JPanel PanLog;
	private JPanel PanelCualquierArchivo;
	private JRadioButton RB_AppCert;
	private JRadioButton RB_NoPDF;
	private JRadioButton RB_Pdf;
	private JRadioButton RB_Pkcs7;
	private JRadioButton RB_TSP_Cert;
	private JRadioButton RB_TSP_UserPass;
	private JRadioButton RB_Xades;
	private JScrollPane SC_Comments;
	private JScrollPane SC_Notify;
	private JButton Save;
	private JTextArea TA_Comment;
	private JTextArea TA_Notify;
	private JTextField TFSigLocation;
	private JTextField TFSigReason;
	private JTextField TF_Contact;
	private JTextField TF_PathImage;
	private JTextField TF_TSP_Cert;
	private JTextField T_City;
	private JTextField T_Country;
	private JTextField T_Destmail;
	private JTextField T_PostalCode;
	private JTextField T_Province;
	private ButtonGroup TipoCertidicado;
	private JPanel TipoCertificado;
	private ButtonGroup TipoFirmaCuArch;
	private ButtonGroup TipoFirmaPDF;
	private ButtonGroup TspSecurity;
	private JTabbedPane WizardSteps;
	private JEditorPane certInfo;
	private JButton jButton1;
	private JButton jButton3;
	private JButton jButton5;
	private JCheckBox jCheckBox3;
	private JCheckBox jCheckBox4;
	private JCheckBox jCheckDeleteOriginal; //Borrar original tras firmar.
	private JCheckBox jCheckMover; //Opcion para mover el original al directorio destino.
	private JCheckBox jCheckMoverConFirmado;
	private JPanel jPanel2;
	private JPanel jPanel5;
	private JPanel jPanel9;
	private JPasswordField jPsw;
	private JRadioButton jRadioButton1;
	private JRadioButton jRadioButton2;
	private JRadioButton jRadioButton3;
	private JRadioButton jRadioButton4;
	private JScrollPane jScrollPane1;
	private JTextField jTextField1;
	private JTextField jTextMover; //Campo en el que se muestra el path del directorio destino.
	private JTextField jTxtUser;
	private JCheckBox jcheckRenamePDF;
	private JLabel lblPsw;
	private JLabel lblUser;
	private JPanel panelImagenPDF;
	private JTextField senderNameField;
	private JLabel senderNameLabel;

	/**
	 * Crea y distribuye los componentes de las pestañas del asistente.
	 */
	// Valores de GroupLayout: 1 = LEADING, 2 = TRAILING, 3 = BASELINE;
	// -1 = DEFAULT_SIZE, -2 = PREFERRED_SIZE, 32767 = sin límite.
	// Huecos: 0 = RELATED, 1 = UNRELATED.
private void initComponents()
{
	// Every component is constructed before any is configured, because the listener and layout
	// code below refers to fields across panels and each one must already be non-null when it is
	// added to a group.
	TipoFirmaCuArch = new ButtonGroup();
	TipoCertidicado = new ButtonGroup();
	OpcionesUbicacion = new ButtonGroup();
	TipoFirmaPDF = new ButtonGroup();
	TspSecurity = new ButtonGroup();
	WizardSteps = new JTabbedPane();
	P_Format = new JPanel();
	PanelCualquierArchivo = new JPanel();
	RB_Xades = new JRadioButton();
	RB_Pkcs7 = new JRadioButton();
	CH_PksFile = new JCheckBox();
	CH_ForceAttached = new JCheckBox();
	CH_XL_Profile = new JCheckBox();
	P_Pdf = new JPanel();
	RB_Pdf = new JRadioButton();
	RB_NoPDF = new JRadioButton();
	jcheckRenamePDF = new JCheckBox();
	CH_LTV_Profile = new JCheckBox();
	panelImagenPDF = new JPanel();
	CH_Image = new JCheckBox();
	TF_PathImage = new JTextField();
	L_SignatureImage = new JLabel();
	L_SignatureImageLocation = new JLabel();
	B_Preview = new JButton();
	B_SearchPdfImage = new JButton();
	L_ConfiguredInfo = new JLabel();
	CH_ApplyWidgetAllPages = new JCheckBox();
	P_Timestamp = new JPanel();
	CH_Tsp = new JCheckBox();
	Autoridades = new JComboBox<>();
	CH_TSP_Auth = new JCheckBox();
	RB_TSP_Cert = new JRadioButton();
	RB_TSP_UserPass = new JRadioButton();
	L_TSP_Cert = new JLabel();
	L_TSP_Pin = new JLabel();
	PF_TSP_Cert = new JPasswordField();
	TF_TSP_Cert = new JTextField();
	B_TSP_Cert_Sel = new JButton();
	lblPsw = new JLabel();
	lblUser = new JLabel();
	jTxtUser = new JTextField();
	jPsw = new JPasswordField();
	P_ExtendedSignature = new JPanel();
	P_SignatureLocation = new JPanel();
	L_SigLocation = new JLabel();
	TFSigLocation = new JTextField();
	CH_SignatureLocation = new JCheckBox();
	L_City = new JLabel();
	L_Province = new JLabel();
	L_PostalCode = new JLabel();
	L_Country = new JLabel();
	T_City = new JTextField();
	T_Province = new JTextField();
	T_PostalCode = new JTextField();
	T_Country = new JTextField();
	P_Commitment = new JPanel();
	L_Commitment = new JLabel();
	CB_Commitments = new JComboBox<>();
	L_Comment = new JLabel();
	SC_Comments = new JScrollPane();
	TA_Comment = new JTextArea();
	CH_Commitment = new JCheckBox();
	TFSigReason = new JTextField();
	L_SigReason = new JLabel();
	P_Contact = new JPanel();
	L_Contact = new JLabel();
	CH_Contact = new JCheckBox();
	TF_Contact = new JTextField();
	P_Certificate = new JPanel();
	TipoCertificado = new JPanel();
	Cwin = new JRadioButton();
	Cp12 = new JRadioButton();
	RB_AppCert = new JRadioButton();
	jRadioButton1 = new JRadioButton();
	jPanel2 = new JPanel();
	Cert = new JTextField();
	jScrollPane1 = new JScrollPane();
	certInfo = new JEditorPane();
	P_DestinationOptions = new JPanel();
	PanLog = new JPanel();
	jRadioButton4 = new JRadioButton();
	jRadioButton2 = new JRadioButton();
	jRadioButton3 = new JRadioButton();
	jTextField1 = new JTextField();
	jButton1 = new JButton();
	CH_SFolder = new JCheckBox();
	P_Original_File = new JPanel();
	jCheckMover = new JCheckBox();
	jTextMover = new JTextField();
	jButton5 = new JButton();
	CH_OFolder = new JCheckBox();
	jCheckMoverConFirmado = new JCheckBox();
	jCheckDeleteOriginal = new JCheckBox();
	P_Other_Options = new JPanel();
	jCheckBox3 = new JCheckBox();
	jCheckBox4 = new JCheckBox();
	CHK_Dnie_form = new JCheckBox();
	CHK_NoVerifySignCert = new JCheckBox();
	P_Notifications = new JPanel();
	jPanel9 = new JPanel();
	CH_WNotify = new JCheckBox();
	CH_receivers = new JCheckBox();
	T_Destmail = new JTextField();
	B_Addsender = new JButton();
	B_Delsender = new JButton();
	CH_TNotify = new JCheckBox();
	SC_Notify = new JScrollPane();
	TA_Notify = new JTextArea();
	senderNameLabel = new JLabel();
	senderNameField = new JTextField();
	jPanel5 = new JPanel();
	jButton3 = new JButton();
	Save = new JButton();
	JBClose = new JButton();
	// 0 is BevelBorder.RAISED.
	setBorder(BorderFactory.createBevelBorder(0));
	// This reacts to mouse clicks, not to tab changes. Switching tabs with the keyboard or through
	// setSelectedIndex never calls WizardStepsMouseClicked, and a click that leaves the same tab
	// selected still calls it.
	WizardSteps.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent evt) {
			SignerWizardPanel.this.WizardStepsMouseClicked(evt);
		}
	});
	// getBundle throws MissingResourceException if MessagesGUI cannot be found, and every
	// getString below throws the same exception for an absent key. One missing key therefore stops
	// construction of the whole panel, not just one label.
	ResourceBundle bundle = ResourceBundle.getBundle("MessagesGUI");
	PanelCualquierArchivo.setBorder(BorderFactory.createTitledBorder(bundle.getString("WizardGUI.PanelCualquierArchivo")));
	TipoFirmaCuArch.add(RB_Xades);
	// The button joins the group before setSelected(true), which makes it the single default of
	// TipoFirmaCuArch. setSelected fires no ActionEvent, so RB_XadesActionPerformed does not run
	// for this default. RB_NoPDF, RB_TSP_Cert and Cwin get their defaults the same way.
	RB_Xades.setSelected(true);
	RB_Xades.setText("XAdES (XML Advanced Electronic Signature)");
	RB_Xades.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	// actionPerformed also fires when the already selected radio button is clicked again, so this
	// handler can run with no change of format. The same holds for every radio button below.
	RB_Xades.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.RB_XadesActionPerformed(evt);
		}
	});
	TipoFirmaCuArch.add(RB_Pkcs7);
	RB_Pkcs7.setText("CMS/CAdES");
	RB_Pkcs7.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	RB_Pkcs7.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.RB_Pkcs7ActionPerformed(evt);
		}
	});
	CH_PksFile.setText(bundle.getString("signer.pkcs7_ind"));
	CH_PksFile.setBorder(null);
	CH_ForceAttached.setText(bundle.getString("WizardGUI.forceattached"));
	CH_ForceAttached.setBorder(null);
	CH_XL_Profile.setText(bundle.getString("signer.format.xades.xl"));
	// An explicit empty action command replaces the default, under which getActionCommand returns
	// the button text; code reading this box's command gets the empty command, not the label.
	// CH_LTV_Profile below is set the same way.
	CH_XL_Profile.setActionCommand("");
	CH_XL_Profile.setBorder(null);
	CH_XL_Profile.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.CH_XL_ProfileActionPerformed(evt);
		}
	});
	GroupLayout PanelCualquierArchivoLayout = new GroupLayout(PanelCualquierArchivo);
	PanelCualquierArchivo.setLayout(PanelCualquierArchivoLayout);
	// One left-aligned column of the five controls, followed by a gap of minimum 179, preferred
	// 186 and no maximum. The panel's preferred width is the widest control plus 186 pixels.
	PanelCualquierArchivoLayout.setHorizontalGroup(PanelCualquierArchivoLayout.createParallelGroup(1)
			.add(PanelCualquierArchivoLayout.createSequentialGroup()
			.add(PanelCualquierArchivoLayout.createParallelGroup(1).add(RB_Xades).add(CH_PksFile)
			.add(CH_ForceAttached).add(RB_Pkcs7).add(CH_XL_Profile)).add(179, 186, 32767)));
	// RB_Xades and RB_Pkcs7 are pinned at 15 pixels high, since minimum and maximum both take the
	// preferred value. A fixed 7-pixel gap precedes CH_XL_Profile, and only the last two boxes,
	// preferred 17, can stretch.
	PanelCualquierArchivoLayout.setVerticalGroup(PanelCualquierArchivoLayout.createParallelGroup(1)
			.add(2,
			PanelCualquierArchivoLayout.createSequentialGroup().add(RB_Xades, -2, 15, -2).addPreferredGap(0)
			.add(RB_Pkcs7, -2, 15, -2).add(7, 7, 7).add(CH_XL_Profile).addPreferredGap(0)
			.add(CH_PksFile, -1, 17, 32767).addPreferredGap(0).add(CH_ForceAttached, -1, 17, 32767)));
	P_Pdf.setBorder(BorderFactory.createTitledBorder(bundle.getString("WizardGUI.PanelArchivoPDF")));
	TipoFirmaPDF.add(RB_Pdf);
	RB_Pdf.setText("PDF/PAdES");
	RB_Pdf.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	RB_Pdf.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.RB_PdfActionPerformed(evt);
		}
	});
	TipoFirmaPDF.add(RB_NoPDF);
	RB_NoPDF.setSelected(true);
	RB_NoPDF.setText(bundle.getString("signer.anteriorPDF"));
	RB_NoPDF.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	RB_NoPDF.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.RB_NoPDFActionPerformed(evt);
		}
	});
	jcheckRenamePDF.setText(bundle.getString("WizardGUI.PanelArchivoPDF.check.rename"));
	jcheckRenamePDF.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	// Starts disabled while RB_NoPDF is the selected default. Nothing in this method enables it.
	jcheckRenamePDF.setEnabled(false);
	CH_LTV_Profile.setText(bundle.getString("signer.format.pdf.ltv"));
	CH_LTV_Profile.setActionCommand("");
	CH_LTV_Profile.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.CH_LTV_ProfileActionPerformed(evt);
		}
	});
	GroupLayout P_PdfLayout = new GroupLayout(P_Pdf);
	P_Pdf.setLayout(P_PdfLayout);
	P_PdfLayout.setHorizontalGroup(P_PdfLayout.createParallelGroup(1)
			.add(P_PdfLayout.createSequentialGroup()
			.add(P_PdfLayout.createParallelGroup(1).add(RB_NoPDF).add(RB_Pdf).add(jcheckRenamePDF)
			.add(P_PdfLayout.createSequentialGroup().addContainerGap().add(CH_LTV_Profile)))
			.addContainerGap(-1, 32767)));
	P_PdfLayout.setVerticalGroup(P_PdfLayout.createParallelGroup(1)
			.add(P_PdfLayout.createSequentialGroup().add(RB_NoPDF).addPreferredGap(0).add(RB_Pdf).addPreferredGap(1)
			.add(CH_LTV_Profile).addPreferredGap(0, 15, 32767).add(jcheckRenamePDF)));
	panelImagenPDF.setBorder(BorderFactory.createTitledBorder("Imagen de la firma"));
	CH_Image.setText(bundle.getString("signer.signatureimage"));
	CH_Image.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	// The image options start disabled: CH_Image here, and B_Preview and B_SearchPdfImage below.
	// Nothing in this method enables any of them.
	CH_Image.setEnabled(false);
	CH_Image.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.CH_ImageActionPerformed(evt);
		}
	});
	// Read-only: the image path can only be set from code, never typed.
	TF_PathImage.setEditable(false);
	L_SignatureImage.setText(bundle.getString("imagen"));
	L_SignatureImageLocation.setText(bundle.getString("signer.signaturewidgetlocation"));
	L_SignatureImageLocation.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	// getResource returns null when the image is not on the classpath, and the ImageIcon URL
	// constructor then throws NullPointerException. Every icon path under /imagenes used in this
	// method must exist for the panel to build.
	B_Preview.setIcon(new ImageIcon(getClass().getResource("/imagenes/move_image_48.png")));
	B_Preview.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	B_Preview.setEnabled(false);
	B_Preview.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.B_PreviewActionPerformed(evt);
		}
	});
	B_SearchPdfImage.setIcon(new ImageIcon(getClass().getResource("/imagenes/open24.png")));
	B_SearchPdfImage.setEnabled(false);
	B_SearchPdfImage.setMaximumSize(new Dimension(32, 32));
	B_SearchPdfImage.setMinimumSize(new Dimension(32, 32));
	B_SearchPdfImage.setPreferredSize(new Dimension(32, 32));
	B_SearchPdfImage.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.B_SearchPdfImageActionPerformed(evt);
		}
	});
	L_ConfiguredInfo.setIcon(new ImageIcon(getClass().getResource("/imagenes/eliminar16.gif")));
	CH_ApplyWidgetAllPages.setText(bundle.getString("signer.signaturewidgetallpages.title"));
	CH_ApplyWidgetAllPages.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	GroupLayout panelImagenPDFLayout = new GroupLayout(panelImagenPDF);
	panelImagenPDF.setLayout(panelImagenPDFLayout);
	panelImagenPDFLayout.setHorizontalGroup(panelImagenPDFLayout.createParallelGroup(1)
			.add(panelImagenPDFLayout.createSequentialGroup().add(CH_Image).add(0, 0, 32767))
			.add(panelImagenPDFLayout.createSequentialGroup()
			.add(panelImagenPDFLayout.createParallelGroup(1)
			.add(panelImagenPDFLayout.createSequentialGroup().addContainerGap()
			.add(panelImagenPDFLayout.createParallelGroup(2).add(L_SignatureImage).add(L_SignatureImageLocation))
			.add(panelImagenPDFLayout.createParallelGroup(1)
			.add(panelImagenPDFLayout.createSequentialGroup().add(28, 28, 28).add(B_Preview, -2, 54, -2)
			.add(18, 18, 18)
			.add(panelImagenPDFLayout.createParallelGroup(1)
			.add(panelImagenPDFLayout.createSequentialGroup().add(0, 0, 32767).add(B_SearchPdfImage, -2, 32, -2))
			.add(panelImagenPDFLayout.createSequentialGroup().add(L_ConfiguredInfo).add(0, 0, 32767))))
			.add(panelImagenPDFLayout.createSequentialGroup().addPreferredGap(0).add(TF_PathImage))))
			.add(panelImagenPDFLayout.createSequentialGroup().add(CH_ApplyWidgetAllPages).add(0, 180, 32767)))
			.addContainerGap()));
	panelImagenPDFLayout.setVerticalGroup(panelImagenPDFLayout.createParallelGroup(1)
			.add(panelImagenPDFLayout.createSequentialGroup().add(CH_Image).addPreferredGap(0)
			.add(panelImagenPDFLayout.createParallelGroup(3).add(TF_PathImage, -2, -1, -2).add(L_SignatureImage))
			.add(panelImagenPDFLayout.createParallelGroup(1)
			.add(panelImagenPDFLayout.createSequentialGroup().addPreferredGap(0).add(B_SearchPdfImage, -2, -1, -2)
			.addContainerGap())
			.add(2,
			panelImagenPDFLayout.createSequentialGroup()
			.add(panelImagenPDFLayout.createParallelGroup(1)
			.add(panelImagenPDFLayout.createSequentialGroup().addPreferredGap(0, 12, 32767)
			.add(panelImagenPDFLayout.createParallelGroup(1).add(L_ConfiguredInfo).add(B_Preview, -2, 56, -2))
			.addPreferredGap(0, 13, 32767))
			.add(panelImagenPDFLayout.createSequentialGroup().add(18, 18, 18).add(L_SignatureImageLocation)
			.addPreferredGap(0, -1, 32767))).add(CH_ApplyWidgetAllPages)))));
	B_SearchPdfImage.getAccessibleContext().setAccessibleName(bundle.getString("seleccionar"));
	P_Timestamp.setBorder(BorderFactory.createTitledBorder(bundle.getString("WizardGUI.PanelTitleTimestamp")));
	CH_Tsp.setText(bundle.getString("signer.applytsp"));
	CH_Tsp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	CH_Tsp.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.CH_TspActionPerformed(evt);
		}
	});
	Autoridades.setModel(new DefaultComboBoxModel<>(new String[]{"ACCV", "Camerfirma TSU2", "FNMT APE", "FNMT",
			"Reniec"}));
	Autoridades.setSelectedItem("Camerfirma");
	Autoridades.setEnabled(false);
	// The item listener is registered only after the model is set, so filling and preselecting the
	// combo never calls AutoridadesItemStateChanged. Each later change of selection delivers two
	// item events, DESELECTED for the old entry and SELECTED for the new one, so the handler runs
	// twice per change and must check the state.
	Autoridades.addItemListener(new ItemListener() {
		@Override
		public void itemStateChanged(ItemEvent evt) {
			SignerWizardPanel.this.AutoridadesItemStateChanged(evt);
		}
	});
	CH_TSP_Auth.setText(bundle.getString("signerwizardpanel.autentificacion"));
	CH_TSP_Auth.setToolTipText("Marcar para seleccionar autentificaci\u00f3n en la petici\u00f3n de timestamp");
	CH_TSP_Auth.setBorder(null);
	// The whole authentication block starts disabled: this box, both radio buttons, the
	// certificate and pin labels, the pin field, the selector button and the user and password
	// fields. CH_Tsp starts unchecked and nothing in this method enables any of them.
	CH_TSP_Auth.setEnabled(false);
	CH_TSP_Auth.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.CH_TSP_AuthActionPerformed(evt);
		}
	});
	TspSecurity.add(RB_TSP_Cert);
	RB_TSP_Cert.setSelected(true);
	RB_TSP_Cert.setText("Certificado");
	RB_TSP_Cert.setEnabled(false);
	RB_TSP_Cert.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.RB_TSP_CertActionPerformed(evt);
		}
	});
	TspSecurity.add(RB_TSP_UserPass);
	RB_TSP_UserPass.setText("Usuario y contrase\u00f1a");
	RB_TSP_UserPass.setEnabled(false);
	RB_TSP_UserPass.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.RB_TSP_UserPassActionPerformed(evt);
		}
	});
	L_TSP_Cert.setText("Certificado :");
	L_TSP_Cert.setEnabled(false);
	L_TSP_Pin.setText("Pin :");
	L_TSP_Pin.setEnabled(false);
	PF_TSP_Cert.setEnabled(false);
	// Read-only, so the certificate path is set only from code. PF_TSP_Cert above is merely
	// disabled and becomes editable once enabled.
	TF_TSP_Cert.setEditable(false);
	B_TSP_Cert_Sel.setIcon(new ImageIcon(getClass().getResource("/imagenes/open24.png")));
	B_TSP_Cert_Sel.setEnabled(false);
	B_TSP_Cert_Sel.setMaximumSize(new Dimension(32, 32));
	B_TSP_Cert_Sel.setMinimumSize(new Dimension(32, 32));
	B_TSP_Cert_Sel.setPreferredSize(new Dimension(32, 32));
	B_TSP_Cert_Sel.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.B_TSP_Cert_SelActionPerformed(evt);
		}
	});
	lblPsw.setText(bundle.getString("viewer.send.panel.password"));
	lblPsw.setToolTipText("Password para la autentificaci\u00f3n de petici\u00f3n de timestamp.");
	lblPsw.setEnabled(false);
	lblUser.setText(bundle.getString("viewer.send.panel.usuario"));
	lblUser.setToolTipText("usuario de autentificaci\u00f3n para el timestamp.");
	lblUser.setEnabled(false);
	jTxtUser.setToolTipText("usuario de autentificaci\u00f3n para el timestamp.");
	jTxtUser.setEnabled(false);
	jPsw.setToolTipText("Password para la autentificaci\u00f3n de petici\u00f3n de timestamp.");
	jPsw.setEnabled(false);
	GroupLayout P_TimestampLayout = new GroupLayout(P_Timestamp);
	P_Timestamp.setLayout(P_TimestampLayout);
	// Labels sit in trailing-aligned columns so their right edges line up against the fields. The
	// certificate rows are indented a further 8 pixels, and Autoridades is pinned at 198 pixels
	// wide.
	P_TimestampLayout.setHorizontalGroup(P_TimestampLayout.createParallelGroup(1)
			.add(P_TimestampLayout.createSequentialGroup().add(CH_Tsp).add(0, 0, 32767))
			.add(P_TimestampLayout.createSequentialGroup().addContainerGap()
			.add(P_TimestampLayout.createParallelGroup(1)
			.add(P_TimestampLayout.createSequentialGroup().add(8, 8, 8)
			.add(P_TimestampLayout.createParallelGroup(2).add(L_TSP_Pin).add(L_TSP_Cert)).addPreferredGap(1)
			.add(P_TimestampLayout.createParallelGroup(1)
			.add(P_TimestampLayout.createSequentialGroup().add(PF_TSP_Cert).add(18, 18, 18)
			.add(B_TSP_Cert_Sel, -2, 32, -2)).add(TF_TSP_Cert)))
			.add(P_TimestampLayout.createSequentialGroup()
			.add(P_TimestampLayout.createParallelGroup(2).add(lblPsw).add(lblUser)).addPreferredGap(1)
			.add(P_TimestampLayout.createParallelGroup(1).add(jTxtUser).add(jPsw)))
			.add(P_TimestampLayout.createSequentialGroup()
			.add(P_TimestampLayout.createParallelGroup(1).add(CH_TSP_Auth).add(RB_TSP_Cert)
			.add(Autoridades, -2, 198, -2).add(RB_TSP_UserPass)).add(0, 0, 32767))).addContainerGap()));
	P_TimestampLayout.setVerticalGroup(P_TimestampLayout.createParallelGroup(1)
			.add(2,
			P_TimestampLayout.createSequentialGroup().add(CH_Tsp).add(3, 3, 3).add(Autoridades, -2, -1, -2)
			.add(8, 8, 8).add(CH_TSP_Auth).addPreferredGap(1).add(RB_TSP_Cert).addPreferredGap(1)
			.add(P_TimestampLayout.createParallelGroup(1).add(L_TSP_Cert).add(TF_TSP_Cert, -2, -1, -2))
			.addPreferredGap(0)
			.add(P_TimestampLayout.createParallelGroup(1).add(B_TSP_Cert_Sel, -2, 32, -2)
			.add(P_TimestampLayout.createSequentialGroup()
			.add(P_TimestampLayout.createParallelGroup(3).add(PF_TSP_Cert, -2, -1, -2).add(L_TSP_Pin))
			.addPreferredGap(1).add(RB_TSP_UserPass))).add(14, 14, 14)
			.add(P_TimestampLayout.createParallelGroup(3).add(jTxtUser, -2, -1, -2).add(lblUser)).addPreferredGap(0)
			.add(P_TimestampLayout.createParallelGroup(1).add(lblPsw, -2, 16, -2).add(jPsw, -2, -1, -2))
			.addContainerGap(17, 32767)));
	GroupLayout P_FormatLayout = new GroupLayout(P_Format);
	P_Format.setLayout(P_FormatLayout);
	P_FormatLayout.setHorizontalGroup(P_FormatLayout.createParallelGroup(1)
			.add(P_FormatLayout.createSequentialGroup().addContainerGap()
			.add(P_FormatLayout.createParallelGroup(1).add(P_Pdf, -1, -1, 32767)
			.add(2, PanelCualquierArchivo, -1, -1, 32767).add(panelImagenPDF, -1, -1, 32767)
			.add(P_Timestamp, -1, -1, 32767)).addContainerGap()));
	// Only P_Timestamp may grow vertically, with -1, -1, 32767. The three panels above stay at
	// their preferred heights, so any extra height in this tab goes to the timestamp panel.
	P_FormatLayout.setVerticalGroup(P_FormatLayout.createParallelGroup(1)
			.add(P_FormatLayout.createSequentialGroup().addContainerGap().add(PanelCualquierArchivo, -2, -1, -2)
			.addPreferredGap(0).add(P_Pdf, -2, -1, -2).addPreferredGap(0).add(panelImagenPDF, -2, -1, -2)
			.addPreferredGap(0).add(P_Timestamp, -1, -1, 32767).addContainerGap()));
	PanelCualquierArchivo.getAccessibleContext().setAccessibleName(bundle.getString("AnyFile"));
	P_Pdf.getAccessibleContext().setAccessibleName(bundle.getString("PDFile"));
	// The addTab order fixes the tab indices: 0 signature format, 1 extended signature, 2
	// certificates, 3 options, 4 notifications. Moving or inserting an addTab call shifts every
	// later index.
	WizardSteps.addTab(bundle.getString("WizardGUI.FormatoFirma"), P_Format);
	P_SignatureLocation.setBorder(BorderFactory.createTitledBorder("Lugar de la firma"));
	L_SigLocation.setText(bundle.getString("signerwizard.extended.signatureproductionplace"));
	L_SigLocation.setToolTipText(bundle.getString("signerwizard.extended.signatureproductionplacepdf.tooltip"));
	// In the location panel every label and field starts disabled; only CH_SignatureLocation,
	// unchecked, is usable at first.
	L_SigLocation.setEnabled(false);
	TFSigLocation.setToolTipText(bundle.getString("signerwizard.extended.signatureproductionplacepdf.tooltip"));
	TFSigLocation.setEnabled(false);
	CH_SignatureLocation.setText(bundle.getString("signerwizard.extended.checksignatureproductionplace"));
	CH_SignatureLocation.setToolTipText(bundle.getString("signerwizard.extended.signatureproductionplace.tooltip"));
	CH_SignatureLocation.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	CH_SignatureLocation.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.CH_SignatureLocationActionPerformed(evt);
		}
	});
	L_City.setText(bundle.getString("signerwizard.extended.city"));
	L_City.setEnabled(false);
	L_Province.setText(bundle.getString("signerwizard.extended.province"));
	L_Province.setEnabled(false);
	L_PostalCode.setText(bundle.getString("signerwizard.extended.postalcode"));
	L_PostalCode.setEnabled(false);
	L_Country.setText(bundle.getString("signerwizard.extended.country"));
	L_Country.setEnabled(false);
	T_City.setEnabled(false);
	T_Province.setEnabled(false);
	T_PostalCode.setEnabled(false);
	T_Country.setEnabled(false);
	GroupLayout P_SignatureLocationLayout = new GroupLayout(P_SignatureLocation);
	P_SignatureLocation.setLayout(P_SignatureLocationLayout);
	P_SignatureLocationLayout.setHorizontalGroup(P_SignatureLocationLayout.createParallelGroup(1)
			.add(P_SignatureLocationLayout.createSequentialGroup().addContainerGap()
			.add(P_SignatureLocationLayout.createParallelGroup(1).add(L_SigLocation).add(L_Province)
			.add(L_PostalCode).add(L_Country).add(L_City)).add(13, 13, 13)
			.add(P_SignatureLocationLayout.createParallelGroup(1).add(TFSigLocation).add(T_Country)
			.add(T_PostalCode).add(T_Province).add(T_City)).addContainerGap())
			.add(P_SignatureLocationLayout.createSequentialGroup().add(CH_SignatureLocation).add(0, 0, 32767)));
	// createParallelGroup(1, false) makes each of the city, province and postal code rows
	// non-resizable. The row keeps the text field's preferred height, and the label, allowed to
	// stretch to 32767 after a 5-pixel top gap, fills the rest of it. The country row instead pins
	// L_Country at 22 pixels.
	P_SignatureLocationLayout.setVerticalGroup(P_SignatureLocationLayout.createParallelGroup(1)
			.add(P_SignatureLocationLayout.createSequentialGroup().add(CH_SignatureLocation).addPreferredGap(1)
			.add(P_SignatureLocationLayout.createParallelGroup(3).add(L_SigLocation).add(TFSigLocation, -2, -1, -2))
			.addPreferredGap(0)
			.add(P_SignatureLocationLayout.createParallelGroup(1, false).add(T_City, -2, -1, -2)
			.add(P_SignatureLocationLayout.createSequentialGroup().add(5, 5, 5).add(L_City, -1, -1, 32767)))
			.addPreferredGap(0)
			.add(P_SignatureLocationLayout.createParallelGroup(1, false).add(T_Province, -2, -1, -2)
			.add(P_SignatureLocationLayout.createSequentialGroup().add(5, 5, 5).add(L_Province, -1, -1, 32767)))
			.addPreferredGap(0)
			.add(P_SignatureLocationLayout.createParallelGroup(1, false).add(T_PostalCode, -2, -1, -2)
			.add(P_SignatureLocationLayout.createSequentialGroup().add(5, 5, 5).add(L_PostalCode, -1, -1, 32767)))
			.addPreferredGap(0)
			.add(P_SignatureLocationLayout.createParallelGroup(1).add(T_Country, -2, -1, -2)
			.add(L_Country, -2, 22, -2)).addContainerGap(-1, 32767)));
	CH_SignatureLocation.getAccessibleContext().setAccessibleDescription("");
	P_Commitment.setBorder(BorderFactory.createTitledBorder("Acuerdos de firma"));
	L_Commitment.setText(bundle.getString("signerwizard.extended.signaturecommitmenttype"));
	// In the commitment panel every control except CH_Commitment starts disabled, and
	// CB_Commitments has no listener of its own.
	L_Commitment.setEnabled(false);
	CB_Commitments.setModel(new DefaultComboBoxModel<>(commitmentComboModel));
	CB_Commitments.setSelectedItem("Origen");
	CB_Commitments.setToolTipText(bundle.getString("signerwizard.extended.commitmentcombo.tooltip"));
	CB_Commitments.setEnabled(false);
	L_Comment.setText(bundle.getString("signerwizard.extended.signaturecommitmentcomment"));
	L_Comment.setEnabled(false);
	// 20 columns by 5 rows sets the text area's preferred size inside SC_Comments. The layout
	// below then pins the scroll pane at 98 pixels high and lets its width run from 0 up without
	// limit.
	TA_Comment.setColumns(20);
	TA_Comment.setRows(5);
	TA_Comment.setEnabled(false);
	SC_Comments.setViewportView(TA_Comment);
	CH_Commitment.setText(bundle.getString("signerwizard.extended.checksignaturecommitments"));
	CH_Commitment.setToolTipText(bundle.getString("signerwizard.extended.checksignaturecommitments.tooltip"));
	CH_Commitment.setBorder(null);
	CH_Commitment.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.CH_CommitmentActionPerformed(evt);
		}
	});
	TFSigReason.setToolTipText(bundle.getString("signerwizard.extended.signaturereason.tooltip"));
	TFSigReason.setEnabled(false);
	L_SigReason.setText(bundle.getString("signerwizard.extended.signaturereason"));
	L_SigReason.setToolTipText(bundle.getString("signerwizard.extended.signaturereason.tooltip"));
	L_SigReason.setEnabled(false);
	GroupLayout P_CommitmentLayout = new GroupLayout(P_Commitment);
	P_Commitment.setLayout(P_CommitmentLayout);
	// CB_Commitments has minimum 0 and preferred 172 pixels and is followed by a fixed 61-pixel
	// gap. The comment area and TFSigReason are followed by a fixed 10-pixel gap, so the two rows
	// end at different right edges.
	P_CommitmentLayout.setHorizontalGroup(P_CommitmentLayout.createParallelGroup(1)
			.add(P_CommitmentLayout.createSequentialGroup().addContainerGap()
			.add(P_CommitmentLayout.createParallelGroup(1).add(L_Comment).add(L_Commitment).add(L_SigReason))
			.addPreferredGap(0)
			.add(P_CommitmentLayout.createParallelGroup(1)
			.add(P_CommitmentLayout.createSequentialGroup()
			.add(P_CommitmentLayout.createParallelGroup(1).add(SC_Comments, -2, 0, 32767).add(TFSigReason))
			.add(10, 10, 10))
			.add(P_CommitmentLayout.createSequentialGroup().add(CB_Commitments, 0, 172, 32767).add(61, 61, 61)))
			.add(2, 2, 2)).add(P_CommitmentLayout.createSequentialGroup().add(CH_Commitment).add(0, 0, 32767)));
	P_CommitmentLayout.setVerticalGroup(P_CommitmentLayout.createParallelGroup(1)
			.add(2,
			P_CommitmentLayout.createSequentialGroup().add(CH_Commitment).add(19, 19, 19)
			.add(P_CommitmentLayout.createParallelGroup(1).add(CB_Commitments, -2, -1, -2).add(L_Commitment))
			.add(18, 18, 18)
			.add(P_CommitmentLayout.createParallelGroup(1).add(SC_Comments, -2, 98, -2).add(L_Comment))
			.addPreferredGap(1)
			.add(P_CommitmentLayout.createParallelGroup(1).add(L_SigReason).add(TFSigReason, -2, -1, -2))
			.addContainerGap(-1, 32767)));
	// Unlike the location and commitment fields, the contact check box and field start enabled,
	// and TF_Contact stays editable whatever state CH_Contact is in.
	P_Contact.setBorder(BorderFactory.createTitledBorder("Informaci\u00f3n de contacto"));
	L_Contact.setText("Contacto :");
	CH_Contact.setText("Aplicar informaci\u00f3n de contacto");
	CH_Contact.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.CH_ContactActionPerformed(evt);
		}
	});
	TF_Contact.setToolTipText("");
	GroupLayout P_ContactLayout = new GroupLayout(P_Contact);
	P_Contact.setLayout(P_ContactLayout);
	P_ContactLayout.setHorizontalGroup(P_ContactLayout.createParallelGroup(1)
			.add(P_ContactLayout.createSequentialGroup().add(CH_Contact).add(0, 0, 32767))
			.add(P_ContactLayout.createSequentialGroup().addContainerGap().add(L_Contact)
			.addPreferredGap(0, 120, 32767).add(TF_Contact, -2, 222, -2).addContainerGap()));
	// The bottom gap of at least 194 pixels gives the contact panel its height although it holds
	// only one row.
	P_ContactLayout.setVerticalGroup(P_ContactLayout.createParallelGroup(1)
			.add(P_ContactLayout.createSequentialGroup().add(CH_Contact).addPreferredGap(1)
			.add(P_ContactLayout.createParallelGroup(3).add(L_Contact).add(TF_Contact, -2, -1, -2))
			.addContainerGap(194, 32767)));
	GroupLayout P_ExtendedSignatureLayout = new GroupLayout(P_ExtendedSignature);
	P_ExtendedSignature.setLayout(P_ExtendedSignatureLayout);
	P_ExtendedSignatureLayout.setHorizontalGroup(P_ExtendedSignatureLayout.createParallelGroup(1)
			.add(P_ExtendedSignatureLayout.createSequentialGroup().addContainerGap()
			.add(P_ExtendedSignatureLayout.createParallelGroup(1).add(2, P_Commitment, -1, -1, 32767)
			.add(2, P_SignatureLocation, -1, -1, 32767).add(P_Contact, -1, -1, 32767)).addContainerGap()));
	P_ExtendedSignatureLayout.setVerticalGroup(P_ExtendedSignatureLayout.createParallelGroup(1)
			.add(P_ExtendedSignatureLayout.createSequentialGroup().addContainerGap()
			.add(P_SignatureLocation, -2, -1, -2).addPreferredGap(0).add(P_Commitment, -2, -1, -2)
			.addPreferredGap(0).add(P_Contact, -1, -1, 32767).addContainerGap()));
	WizardSteps.addTab(bundle.getString("signerwizard.tab.extended.title"), P_ExtendedSignature);
	TipoCertificado.setBorder(BorderFactory.createTitledBorder(bundle.getString("WizardGUI.PanelSelecCert")));
	TipoCertidicado.add(Cwin);
	Cwin.setSelected(true);
	Cwin.setText(bundle.getString("WizardGUI.RadioCertWin"));
	Cwin.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	Cwin.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.CwinActionPerformed(evt);
		}
	});
	TipoCertidicado.add(Cp12);
	Cp12.setText(bundle.getString("WizardGUI.RadioCertP12"));
	Cp12.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	Cp12.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.Cp12ActionPerformed(evt);
		}
	});
	TipoCertidicado.add(RB_AppCert);
	RB_AppCert.setText(bundle.getString("WizardGUI.RadioCertApli"));
	RB_AppCert.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	RB_AppCert.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.RB_AppCertActionPerformed(evt);
		}
	});
	TipoCertidicado.add(jRadioButton1);
	jRadioButton1.setText(bundle.getString("WizardGUI.RadioCertMostrar"));
	jRadioButton1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	jRadioButton1.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.jRadioButton1ActionPerformed(evt);
		}
	});
	GroupLayout TipoCertificadoLayout = new GroupLayout(TipoCertificado);
	TipoCertificado.setLayout(TipoCertificadoLayout);
	TipoCertificadoLayout.setHorizontalGroup(TipoCertificadoLayout.createParallelGroup(1)
			.add(TipoCertificadoLayout.createSequentialGroup()
			.add(TipoCertificadoLayout.createParallelGroup(2).add(1, Cwin, -1, 368, 32767).add(1, Cp12)
			.add(1,
			TipoCertificadoLayout.createSequentialGroup()
			.add(TipoCertificadoLayout.createParallelGroup(2).add(1, RB_AppCert, -1, -1, 32767)
			.add(1, jRadioButton1, -1, -1, 32767)).add(16, 16, 16))).add(45, 45, 45)));
	// The vertical order differs from the order of adding to the group: jRadioButton1, RB_AppCert,
	// Cwin, Cp12 from top to bottom. Cwin remains the selected default.
	TipoCertificadoLayout.setVerticalGroup(TipoCertificadoLayout.createParallelGroup(1)
			.add(TipoCertificadoLayout.createSequentialGroup().add(jRadioButton1).addPreferredGap(0).add(RB_AppCert)
			.addPreferredGap(0).add(Cwin, -2, -1, -2).addPreferredGap(0).add(Cp12)));
	jPanel2.setBorder(BorderFactory.createTitledBorder(bundle.getString("WizardGUI.PanelInfoCert")));
	Cert.setEditable(false);
	certInfo.setEditable(false);
	// With text/html, any text later set on certInfo is parsed as HTML, so characters such as < or
	// & in the certificate data are read as markup.
	certInfo.setContentType("text/html");
	jScrollPane1.setViewportView(certInfo);
	GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
	jPanel2.setLayout(jPanel2Layout);
	jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(1)
			.add(jPanel2Layout.createSequentialGroup().add(12, 12, 12)
			.add(jPanel2Layout.createParallelGroup(1).add(Cert).add(jScrollPane1)).addContainerGap()));
	jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(1)
			.add(jPanel2Layout.createSequentialGroup().add(Cert, -2, -1, -2).addPreferredGap(0)
			.add(jScrollPane1, -1, 252, 32767).addContainerGap()));
	GroupLayout P_CertificateLayout = new GroupLayout(P_Certificate);
	P_Certificate.setLayout(P_CertificateLayout);
	P_CertificateLayout.setHorizontalGroup(P_CertificateLayout.createParallelGroup(1)
			.add(P_CertificateLayout.createSequentialGroup().addContainerGap()
			.add(P_CertificateLayout.createParallelGroup(1).add(TipoCertificado, -1, -1, 32767)
			.add(jPanel2, -1, -1, 32767)).addContainerGap()));
	// The fixed 294-pixel gap under jPanel2 always leaves that much empty space below the
	// certificate info and adds it to the tab's minimum height.
	P_CertificateLayout.setVerticalGroup(P_CertificateLayout.createParallelGroup(1)
			.add(P_CertificateLayout.createSequentialGroup().addContainerGap().add(TipoCertificado, -2, -1, -2)
			.addPreferredGap(0).add(jPanel2, -1, -1, 32767).add(294, 294, 294)));
	TipoCertificado.getAccessibleContext().setAccessibleName(bundle.getString("SelectCert"));
	jPanel2.getAccessibleContext().setAccessibleName(bundle.getString("CertInfo"));
	WizardSteps.addTab(bundle.getString("WizardGUI.Certificados"), P_Certificate);
	// ancestorAdded fires whenever this panel is made visible, and the tabbed pane shows and hides
	// its tab components, so P_DestinationOptionsAncestorAdded runs on every visit to this tab,
	// not only the first. Work done there is repeated each time. The other two callbacks are left
	// empty on purpose of the interface.
	P_DestinationOptions.addAncestorListener(new AncestorListener() {
		@Override
		public void ancestorMoved(AncestorEvent evt) {}

		@Override
		public void ancestorAdded(AncestorEvent evt) {
			SignerWizardPanel.this.P_DestinationOptionsAncestorAdded(evt);
		}

		@Override
		public void ancestorRemoved(AncestorEvent evt) {}
	});
	PanLog.setBorder(BorderFactory.createTitledBorder(bundle.getString("WizardGUI.PanelArchivo")));
	// None of the three destination radio buttons is selected here, so OpcionesUbicacion starts
	// with no selection.
	OpcionesUbicacion.add(jRadioButton4);
	jRadioButton4.setText(bundle.getString("WizardGUI.RadioPregunta"));
	jRadioButton4.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	// 1 is SwingConstants.TOP, the text's vertical position relative to the button icon.
	// jRadioButton3, jCheckBox3 and jCheckBox4 use the same value.
	jRadioButton4.setVerticalTextPosition(1);
	jRadioButton4.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.jRadioButton4ActionPerformed(evt);
		}
	});
	OpcionesUbicacion.add(jRadioButton2);
	jRadioButton2.setText(bundle.getString("WizardGUI.RadioMismoDir"));
	jRadioButton2.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	jRadioButton2.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.jRadioButton2ActionPerformed(evt);
		}
	});
	OpcionesUbicacion.add(jRadioButton3);
	jRadioButton3.setText(bundle.getString("WizardGUI.RadioDir"));
	jRadioButton3.setToolTipText("<html>Guardar siempre los archivos firmados en el siguiente directorio:</html>");
	jRadioButton3.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	jRadioButton3.setVerticalTextPosition(1);
	jRadioButton3.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.jRadioButton3ActionPerformed(evt);
		}
	});
	// Read-only, so the destination folder is set only from code. jButton1 below starts disabled.
	jTextField1.setEditable(false);
	jTextField1.setMaximumSize(new Dimension(6, 20));
	jButton1.setIcon(new ImageIcon(getClass().getResource("/imagenes/open24.png")));
	jButton1.setToolTipText("seleccionar carpeta");
	jButton1.setEnabled(false);
	jButton1.setMaximumSize(new Dimension(32, 32));
	jButton1.setMinimumSize(new Dimension(32, 32));
	jButton1.setPreferredSize(new Dimension(32, 32));
	jButton1.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.jButton1ActionPerformed(evt);
		}
	});
	CH_SFolder.setText(bundle.getString("WizardGUI.panel.originalfile.check.copyfolderstructure"));
	CH_SFolder.setToolTipText("Copia estructura de directorios en la carpeta destino");
	CH_SFolder.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	GroupLayout PanLogLayout = new GroupLayout(PanLog);
	PanLog.setLayout(PanLogLayout);
	// jRadioButton2 and jRadioButton3 prefer 385 and 390 pixels, while jRadioButton4 has minimum
	// and preferred width 0 and takes its width only from stretching.
	PanLogLayout.setHorizontalGroup(PanLogLayout.createParallelGroup(1)
			.add(PanLogLayout.createSequentialGroup()
			.add(PanLogLayout.createParallelGroup(1).add(jRadioButton4, 0, 0, 32767)
			.add(PanLogLayout.createSequentialGroup().add(CH_SFolder).add(0, 0, 32767))).addContainerGap())
			.add(2,
			PanLogLayout.createSequentialGroup()
			.add(PanLogLayout.createParallelGroup(2)
			.add(PanLogLayout.createSequentialGroup().addContainerGap().add(jTextField1, -1, -1, 32767))
			.add(1, jRadioButton2, -1, 385, 32767).add(1, jRadioButton3, -1, 390, 32767)
			.add(PanLogLayout.createSequentialGroup().add(0, 0, 32767).add(jButton1, -2, -1, -2))).add(23, 23, 23)));
	PanLogLayout.setVerticalGroup(PanLogLayout.createParallelGroup(1)
			.add(PanLogLayout.createSequentialGroup().add(jRadioButton2, -2, -1, -2).add(13, 13, 13)
			.add(jRadioButton3, -2, -1, -2).add(18, 18, 18).add(jTextField1, -2, -1, -2).addPreferredGap(0)
			.add(jButton1, -2, 32, -2).add(18, 18, 18).add(jRadioButton4, -2, 30, -2).addPreferredGap(0)
			.add(CH_SFolder).addContainerGap(-1, 32767)));
	P_Original_File.setBorder(BorderFactory.createTitledBorder(bundle.getString("WizardGUI.panel.originalfile.title")));
	jCheckMover.setText(bundle.getString("WizardGUI.panel.originalfile.check.move"));
	jCheckMover.setToolTipText("Mover el  fichero original a un directorio especificado.");
	jCheckMover.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	// This box has two listeners. A mouse click runs both jCheckMoverMouseClicked and
	// jCheckMoverActionPerformed. Toggling with the keyboard fires only the action event, so only
	// the action handler sees every change of state.
	jCheckMover.addMouseListener(new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent evt) {
			SignerWizardPanel.this.jCheckMoverMouseClicked(evt);
		}
	});
	jCheckMover.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.jCheckMoverActionPerformed(evt);
		}
	});
	// Read-only like jTextField1. jButton5 and CH_OFolder start disabled while jCheckMover is
	// unchecked.
	jTextMover.setEditable(false);
	jTextMover.setMaximumSize(new Dimension(6, 20));
	jButton5.setIcon(new ImageIcon(getClass().getResource("/imagenes/open24.png")));
	jButton5.setToolTipText("Pulse aqu\u00ed para seleccionar la carpeta donde guardar los archivos originales.");
	jButton5.setEnabled(false);
	jButton5.setMaximumSize(new Dimension(32, 32));
	jButton5.setMinimumSize(new Dimension(32, 32));
	jButton5.setPreferredSize(new Dimension(32, 32));
	jButton5.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.jButton5ActionPerformed(evt);
		}
	});
	// Same bundle key as CH_SFolder, so both boxes show the same text; only their tooltips tell
	// them apart.
	CH_OFolder.setText(bundle.getString("WizardGUI.panel.originalfile.check.copyfolderstructure"));
	CH_OFolder.setToolTipText("Busca en la carpeta seleccionada como destino del archivo original, el directorio donde se encuentra el archivo a firmar.");
	CH_OFolder.setEnabled(false);
	jCheckMoverConFirmado.setText(bundle.getString("WizardGUI.panel.originalfile.check.moveifneedtoverify"));
	jCheckMoverConFirmado.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	jCheckDeleteOriginal.setText(bundle.getString("WizardGUI.panel.originalfile.check.deleteoriginal"));
	jCheckDeleteOriginal.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	GroupLayout P_Original_FileLayout = new GroupLayout(P_Original_File);
	P_Original_File.setLayout(P_Original_FileLayout);
	P_Original_FileLayout.setHorizontalGroup(P_Original_FileLayout.createParallelGroup(1)
			.add(2,
			P_Original_FileLayout.createSequentialGroup()
			.add(P_Original_FileLayout.createParallelGroup(2).add(1, jCheckDeleteOriginal, -1, -1, 32767)
			.add(jCheckMoverConFirmado)).addContainerGap())
			.add(2,
			P_Original_FileLayout.createSequentialGroup()
			.add(P_Original_FileLayout.createParallelGroup(2).add(jCheckMover, -1, -1, 32767)
			.add(P_Original_FileLayout.createSequentialGroup().addContainerGap()
			.add(P_Original_FileLayout.createParallelGroup(2).add(jTextMover, -1, -1, 32767)
			.add(1,
			P_Original_FileLayout.createSequentialGroup().add(CH_OFolder).addPreferredGap(0, -1, 32767)
			.add(jButton5, -2, -1, -2))))).add(35, 35, 35)));
	P_Original_FileLayout.setVerticalGroup(P_Original_FileLayout.createParallelGroup(1)
			.add(P_Original_FileLayout.createSequentialGroup().addContainerGap().add(jCheckMover).add(11, 11, 11)
			.add(jTextMover, -2, -1, -2).addPreferredGap(0)
			.add(P_Original_FileLayout.createParallelGroup(1).add(jButton5, -2, 32, -2).add(CH_OFolder))
			.add(13, 13, 13).add(jCheckMoverConFirmado, -2, -1, -2).addPreferredGap(0).add(jCheckDeleteOriginal)
			.addContainerGap(-1, 32767)));
	P_Other_Options.setBorder(BorderFactory.createTitledBorder(bundle.getString("WizardGUI.PanelOtrasOpciones")));
	jCheckBox3.setText(bundle.getString("WizardGUI.MostrarFichero"));
	jCheckBox3.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	jCheckBox3.setVerticalTextPosition(1);
	jCheckBox3.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.jCheckBox3ActionPerformed(evt);
		}
	});
	jCheckBox4.setText(bundle.getString("WizardGUI.MostrarPanel"));
	jCheckBox4.setToolTipText("<html>Mostrar este panel cuando se abre un archivo no firmado.</html>");
	jCheckBox4.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	jCheckBox4.setVerticalTextPosition(1);
	jCheckBox4.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.jCheckBox4ActionPerformed(evt);
		}
	});
	CHK_Dnie_form.setText(bundle.getString("firmDnie"));
	CHK_Dnie_form.setToolTipText("<html>Aceptar la petici\u00f3n de firma del software(csp) del Dnie.");
	CHK_Dnie_form.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	CHK_NoVerifySignCert.setText(bundle.getString("firmSignerNoVerify"));
	CHK_NoVerifySignCert.setToolTipText("<html>No se realiza la verificaci\u00f3n del certificado firmante durante el proceso de firma");
	CHK_NoVerifySignCert.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	CHK_NoVerifySignCert.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.CHK_NoVerifySignCertActionPerformed(evt);
		}
	});
	GroupLayout P_Other_OptionsLayout = new GroupLayout(P_Other_Options);
	P_Other_Options.setLayout(P_Other_OptionsLayout);
	P_Other_OptionsLayout.setHorizontalGroup(P_Other_OptionsLayout.createParallelGroup(1)
			.add(P_Other_OptionsLayout.createSequentialGroup()
			.add(P_Other_OptionsLayout.createParallelGroup(1).add(2, CHK_Dnie_form, -1, -1, 32767)
			.add(jCheckBox4, -1, 411, 32767).add(2, jCheckBox3, -2, 0, 32767)).add(2, 2, 2))
			.add(2, CHK_NoVerifySignCert, -2, 0, 32767));
	P_Other_OptionsLayout.setVerticalGroup(P_Other_OptionsLayout.createParallelGroup(1)
			.add(P_Other_OptionsLayout.createSequentialGroup().add(6, 6, 6).add(jCheckBox3, -2, -1, -2)
			.addPreferredGap(0).add(jCheckBox4, -2, -1, -2).addPreferredGap(0).add(CHK_Dnie_form).addPreferredGap(0)
			.add(CHK_NoVerifySignCert, -2, -1, -2).addContainerGap(171, 32767)));
	GroupLayout P_DestinationOptionsLayout = new GroupLayout(P_DestinationOptions);
	P_DestinationOptions.setLayout(P_DestinationOptionsLayout);
	P_DestinationOptionsLayout.setHorizontalGroup(P_DestinationOptionsLayout.createParallelGroup(1)
			.add(2,
			P_DestinationOptionsLayout.createSequentialGroup().addContainerGap()
			.add(P_DestinationOptionsLayout.createParallelGroup(2).add(PanLog, -1, -1, 32767)
			.add(1, P_Other_Options, -1, -1, 32767).add(P_Original_File, -1, -1, 32767)).addContainerGap()));
	P_DestinationOptionsLayout.setVerticalGroup(P_DestinationOptionsLayout.createParallelGroup(1)
			.add(P_DestinationOptionsLayout.createSequentialGroup().addContainerGap().add(PanLog, -2, -1, -2)
			.addPreferredGap(0).add(P_Original_File, -2, -1, -2).addPreferredGap(0)
			.add(P_Other_Options, -1, -1, 32767).addContainerGap()));
	PanLog.getAccessibleContext().setAccessibleName(bundle.getString("FileDestiny"));
	P_Original_File.getAccessibleContext().setAccessibleName(bundle.getString("OriginalFile"));
	P_Other_Options.getAccessibleContext().setAccessibleName(bundle.getString("Opt"));
	WizardSteps.addTab(bundle.getString("WizardGUI.Opciones"), P_DestinationOptions);
	jPanel9.setBorder(BorderFactory.createTitledBorder("Opciones Notificaci\u00f3n"));
	CH_WNotify.setText("Mostrar ventana  de notificaci\u00f3n despu\u00e9s de firmar");
	// The action command comes from a bundle key while the visible text is a literal, so the two
	// are set independently and can differ per locale.
	CH_WNotify.setActionCommand(bundle.getString("invsignAndSendNotification"));
	CH_WNotify.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	CH_WNotify.setEnabled(false);
	CH_receivers.setText("Enviar notificaci\u00f3n a las siguientes direcciones :");
	CH_receivers.setToolTipText("Permite seleccionar los receptores de la notificaci\u00f3n.");
	CH_receivers.setBorder(null);
	CH_receivers.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.CH_receiversActionPerformed(evt);
		}
	});
	// The address field is both read-only and disabled, so even once enabled, addresses cannot be
	// typed into it; its text can only be set from code.
	T_Destmail.setEditable(false);
	T_Destmail.setEnabled(false);
	B_Addsender.setText("A\u00f1adir");
	B_Addsender.setToolTipText("A\u00f1adir direcci\u00f3n de env\u00edo de notificaci\u00f3n.");
	B_Addsender.setEnabled(false);
	B_Addsender.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.B_AddsenderActionPerformed(evt);
		}
	});
	B_Delsender.setText("Eliminar");
	B_Delsender.setToolTipText("Eliminar direcci\u00f3n de env\u00edo de notificaci\u00f3n.");
	B_Delsender.setEnabled(false);
	B_Delsender.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.B_DelsenderActionPerformed(evt);
		}
	});
	CH_TNotify.setText("A\u00f1adir aviso a notificaci\u00f3n");
	CH_TNotify.setToolTipText("Habilita el area de texto para env\u00edar un aviso de notificaci\u00f3n.");
	CH_TNotify.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
	CH_TNotify.setEnabled(false);
	CH_TNotify.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.CH_TNotifyActionPerformed(evt);
		}
	});
	// Disabling a scroll pane does not disable its view. TA_Notify is disabled by its own call
	// below, and enabling the text area also needs its own call.
	SC_Notify.setEnabled(false);
	TA_Notify.setColumns(20);
	TA_Notify.setRows(5);
	TA_Notify.setToolTipText("Escriba un aviso de notificaci\u00f3n. El receptor recibir\u00e1 el mensaje de aviso. ");
	TA_Notify.setEnabled(false);
	SC_Notify.setViewportView(TA_Notify);
	senderNameLabel.setText(bundle.getString("notification.name"));
	// The sender name label and field start hidden; they stay in jPanel9's layout rows below.
	senderNameField.setVisible(false);
	senderNameLabel.setVisible(false);
	GroupLayout jPanel9Layout = new GroupLayout(jPanel9);
	jPanel9.setLayout(jPanel9Layout);
	jPanel9Layout.setHorizontalGroup(jPanel9Layout.createParallelGroup(1)
			.add(jPanel9Layout.createSequentialGroup().addContainerGap()
			.add(jPanel9Layout.createParallelGroup(1)
			.add(jPanel9Layout.createSequentialGroup().add(SC_Notify).addContainerGap())
			.add(2,
			jPanel9Layout.createSequentialGroup()
			.add(jPanel9Layout.createParallelGroup(2).add(1, T_Destmail).add(CH_receivers, -1, -1, 32767))
			.addContainerGap())
			.add(jPanel9Layout.createSequentialGroup().add(CH_WNotify, -1, 401, 32767).add(2, 2, 2))
			.add(jPanel9Layout.createSequentialGroup().add(senderNameLabel).addPreferredGap(1).add(senderNameField)
			.addContainerGap())
			.add(jPanel9Layout.createSequentialGroup()
			.add(jPanel9Layout.createParallelGroup(1)
			.add(jPanel9Layout.createSequentialGroup().add(B_Addsender).add(18, 18, 18).add(B_Delsender))
			.add(CH_TNotify)).addContainerGap(-1, 32767)))));
	jPanel9Layout.setVerticalGroup(jPanel9Layout.createParallelGroup(1)
			.add(jPanel9Layout.createSequentialGroup().add(CH_receivers, -2, 20, -2).addPreferredGap(0)
			.add(T_Destmail, -2, -1, -2).addPreferredGap(0)
			.add(jPanel9Layout.createParallelGroup(3).add(B_Addsender).add(B_Delsender)).addPreferredGap(1)
			.add(CH_WNotify, -2, 27, -2).add(18, 18, 18).add(CH_TNotify).addPreferredGap(0)
			.add(SC_Notify, -2, 257, -2).add(18, 18, 18)
			.add(jPanel9Layout.createParallelGroup(3).add(senderNameLabel).add(senderNameField, -2, -1, -2))
			.addContainerGap()));
	GroupLayout P_NotificationsLayout = new GroupLayout(P_Notifications);
	P_Notifications.setLayout(P_NotificationsLayout);
	P_NotificationsLayout.setHorizontalGroup(P_NotificationsLayout.createParallelGroup(1)
			.add(P_NotificationsLayout.createSequentialGroup().addContainerGap().add(jPanel9, -1, -1, 32767)
			.addContainerGap()));
	P_NotificationsLayout.setVerticalGroup(P_NotificationsLayout.createParallelGroup(1)
			.add(P_NotificationsLayout.createSequentialGroup().addContainerGap().add(jPanel9, -1, -1, 32767)
			.addContainerGap()));
	WizardSteps.addTab("Notificaciones", P_Notifications);
	jButton3.setIcon(new ImageIcon(getClass().getResource("/imagenes/info16.gif")));
	jButton3.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.jButton3ActionPerformed(evt);
		}
	});
	Save.setIcon(new ImageIcon(getClass().getResource("/imagenes/save.png")));
	Save.setText(bundle.getString("WizardGUI.BotonGuardar"));
	Save.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.GuardarActionPerformed(evt);
		}
	});
	JBClose.setText(bundle.getString("WizardGUI.BotonSalir"));
	JBClose.addActionListener(new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			SignerWizardPanel.this.JBCloseActionPerformed(evt);
		}
	});
	GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
	jPanel5.setLayout(jPanel5Layout);
	// jButton3 is pinned at 23 pixels and followed by a fixed 120-pixel gap; Save and JBClose both
	// stretch to take the remaining width.
	jPanel5Layout.setHorizontalGroup(jPanel5Layout.createParallelGroup(1)
			.add(jPanel5Layout.createSequentialGroup().add(jButton3, -2, 23, -2).add(120, 120, 120)
			.add(Save, -1, -1, 32767).add(18, 18, 18).add(JBClose, -1, -1, 32767).addContainerGap()));
	jPanel5Layout.setVerticalGroup(jPanel5Layout.createParallelGroup(1)
			.add(jPanel5Layout.createSequentialGroup().addContainerGap(-1, 32767)
			.add(jPanel5Layout.createParallelGroup(1).add(2, jButton3, -2, 23, -2)
			.add(2, jPanel5Layout.createParallelGroup(3).add(Save).add(JBClose)))));
	GroupLayout layout = new GroupLayout(this);
	setLayout(layout);
	// WizardSteps spans the whole width, and jPanel5 sits below at its preferred height, so all
	// spare height goes to the tabs.
	layout.setHorizontalGroup(layout.createParallelGroup(1).add(WizardSteps).add(2, jPanel5, -1, -1, 32767));
	layout.setVerticalGroup(layout.createParallelGroup(1)
			.add(2,
			layout.createSequentialGroup().add(WizardSteps).addPreferredGap(0).add(jPanel5, -2, -1, -2)
			.addContainerGap()));
}
}
