/*
 * Builds a modal Swing dialog that prepares a license request signed by a user certificate, and
 * holds the static routines that either activate the license through a web service or mail the
 * request to the distributor. The user picks a certificate from the system store (through
 * CertificatesDialog) or from a PKCS#12 file, or picks none; the choice lands in the static
 * signingCertificate and its details in the information pane. The send button checks the mode,
 * copies the comments, the pane text and the sender into static fields, then starts a JBarThread
 * with the mode. callingWS and sendMail read those same static fields, so the constructor (which
 * sets mode) and the certificate choice must come before them.
 */
package com.valnomex.esigna.license.gui;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.constants.eSignaConst;
import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.gui.components.CertificatesDialog;
import com.valnomex.esigna.api.gui.components.PasswordDialog;
import com.valnomex.esigna.api.gui.util.GUIUtil;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.components.CertificateFilterMask;
import com.valnomex.esigna.crypto.messages.ErrorMessages;
import com.valnomex.esigna.crypto.messages.license.exceptions.LicenseFileException;
import com.valnomex.esigna.license.client.LicenseClient;
import com.valnomex.esigna.mail.util.MailSender;
import com.valnomex.esigna.product.config.Config;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.ProviderException;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Most state is static (mode, certificate, mail text, sender, error, done, distributor
 * properties), so it is shared by every instance and outlives a disposed dialog; creating a new
 * dialog overwrites mode.
 */
public class LicenseRequest extends javax.swing.JDialog {

	/**
	 * Certificado para firmar el mensaje
	 * 
	 */
	private static X509Certificate signingCertificate = null;

	/**
	 * Ruta del P12
	 * 
	 */
	private String pathp12 = null;

	/**
	 * Pass del P12 temporal
	 * 
	 */
	private String passtemp;

	/**
	 * Mensajes de la interfaz en el idioma actual del programa
	 */
	private static ResourceBundle messages = LanguageFactory.getRsBundle("MessagesGUI");

	/**
	 * Nombre del archivo en el que se guarda la licencia
	 */
	private static final String YLIB = "ylib.jar";

	/**
	 * Carpeta inicial del selector de ficheros
	 * 
	 */
	private String lastFolder = System.getProperty("home.dir");

	/**
	 * Indica si la licencia se activo correctamente
	 */
	public static boolean done = false;

	/**
	 * Propiedades donde se encuentra el nombre, telefono y e-mail del
	 * distribuidor
	 */
	private static Properties signa_defecto;

	/**
	 * Keys read from distributor.properties by fillLabels; KEY_MAIL also gives the recipient in
	 * sendMail.
	 */
	public static final String KEY_NAME = "name";

	public static final String KEY_PHONE = "phone";

	public static final String KEY_MAIL = "mail";

	/**
	 * Modo para mostrar la ventana correctamente
	 */
	private static int mode;

	/**
	 * Correo del sender
	 */
	private static String mailFrom = "";

	/**
	 * Texto para enviar por correo
	 */
	private static String textMail = "";

	/**
	 * Texto con el mensaje de error que debe mostrarse cuando no se pudo
	 * activar la licencia.
	 */
	private static String error = "";

	/** Componente para manejo y gestion de logs */
	private static LogToolbox log = LogToolbox.createLogInstance(LicenseRequest.class.getName());

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.ButtonGroup CertificateButtonGroup;
	private javax.swing.JButton CloseButton;
	/**
	 * Its text opens the mail body built in SendButtonActionPerformed.
	 */
	private javax.swing.JEditorPane Comentarios_Pane;
	/**
	 * Cp12, Cwin and RB_None share CertificateButtonGroup, so only one source is selected at a
	 * time.
	 */
	private javax.swing.JRadioButton Cp12;
	private javax.swing.JRadioButton Cwin;
	/**
	 * Shows the selected certificate as HTML (lines joined with <br>); its text is appended to the
	 * mail body.
	 */
	private javax.swing.JEditorPane Information_Pane;
	private javax.swing.JLabel L_MSender;
	private javax.swing.JLabel L_Mail;
	private javax.swing.JRadioButton RB_None;
	private javax.swing.JButton SendButton;
	/**
	 * Reply address used as the mail sender; showWindowsCerts fills it from the certificate's
	 * subject e-mail and RB_None clears it.
	 */
	private javax.swing.JTextField TF_Sender;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JPanel jPanel1;
	/**
	 * Certificate source panel; showWindowsCerts hides it when reading the certificates fails.
	 */
	private javax.swing.JPanel jPanel2;
	/**
	 * Comments and distributor panel, hidden in mode 1.
	 */
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JScrollPane jScrollPane3;
	private javax.swing.JLabel label_name;
	private javax.swing.JLabel label_phone;

	// End of variables declaration//GEN-END:variables

	/**
	 * Creates new form LicenseRequest
	 */
	public LicenseRequest(java.awt.Frame parent, boolean modal, int mode) {
		// mode must be stored before checkOptions runs, because the send and mail routines read
		// the static copy rather than the parameter.
		super(parent, modal);
		LicenseRequest.mode = mode;
		initComponents();
		checkOptions(mode);
	}

	/**
	 * Adjusts the already built form to the mode: 1 is a plain request with no comments,
	 * distributor or sender; 2 and any other value show every field and load the distributor data.
	 */
	public void checkOptions(int mode) {
		try {

			if (mode == 1) { // DIALOGO DE LICENCIAS : PANEL DE COMENTARIOS Y
								// DISTRIBUIDOR OCULTO

				// Visualizamos los componentes para solicitar licencia

				this.setTitle(messages.getString("licenserequest.window.title1"));

				// ocultamos
				this.jPanel3.setVisible(false);

				this.L_MSender.setVisible(false);
				this.TF_Sender.setEnabled(false);
				this.TF_Sender.setVisible(false);
				// initComponents already packed the dialog with the comments panel, so the height
				// is cut to 310 to drop the space the hidden panel leaves.
				this.setSize(this.getWidth(), 310);

			} else if (mode == 2) // DIALOGO LICENCIAS -- PIDIENDO
									// TODOS LOS CAMPOS
			{
				// Modes 2 and other values differ only in title here; sendMail picks a different
				// subject text for mode 2.
				this.setTitle(messages.getString("licenserequest.window.title2"));
				// visualizamos los componentes e importamos los datos desde el
				// archivo
				fillLabels();
			} else // mostramos todos los campos en el dialogo --- MODOS DE
					// ENVIAR POR CORREO
			{
				this.setTitle(messages.getString("licenserequest.window.title3"));
				fillLabels();
			}

		} catch (Exception ex) {
			// A missing resource key or a failing distributor read only prints a trace; the dialog
			// still opens.
			ex.printStackTrace();
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
		this.CertificateButtonGroup = new javax.swing.ButtonGroup();
		this.jPanel1 = new javax.swing.JPanel();
		this.jPanel2 = new javax.swing.JPanel();
		this.Cwin = new javax.swing.JRadioButton();
		this.Cp12 = new javax.swing.JRadioButton();
		this.RB_None = new javax.swing.JRadioButton();
		this.SendButton = new javax.swing.JButton();
		this.CloseButton = new javax.swing.JButton();
		this.jPanel3 = new javax.swing.JPanel();
		this.jLabel2 = new javax.swing.JLabel();
		this.jLabel3 = new javax.swing.JLabel();
		this.jLabel4 = new javax.swing.JLabel();
		this.jLabel5 = new javax.swing.JLabel();
		this.jLabel1 = new javax.swing.JLabel();
		this.jScrollPane3 = new javax.swing.JScrollPane();
		this.Comentarios_Pane = new javax.swing.JEditorPane();
		this.label_name = new javax.swing.JLabel();
		this.label_phone = new javax.swing.JLabel();
		this.L_Mail = new javax.swing.JLabel();
		this.jPanel4 = new javax.swing.JPanel();
		this.jScrollPane2 = new javax.swing.JScrollPane();
		this.Information_Pane = new javax.swing.JEditorPane();
		this.L_MSender = new javax.swing.JLabel();
		this.TF_Sender = new javax.swing.JTextField();

		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// This local bundle, loaded straight from ResourceBundle, shadows the static messages
		// taken from LanguageFactory, so form labels and runtime messages come from different
		// loads of the same bundle name.
		ResourceBundle messages = java.util.ResourceBundle.getBundle("MessagesGUI");
		this.jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(messages.getString("licenserequest.certpanel.title")));

		this.CertificateButtonGroup.add(this.Cwin);
		this.Cwin.setText(messages.getString("WizardGUI.RadioCertWin"));
		this.Cwin.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		this.Cwin.setLabel(messages.getString("WizardGUI.RadioCertWin"));
		this.Cwin.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				LicenseRequest.this.CwinActionPerformed(evt);
			}
		});

		this.CertificateButtonGroup.add(this.Cp12);
		this.Cp12.setText(messages.getString("WizardGUI.RadioCertP12"));
		this.Cp12.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		this.Cp12.setLabel(messages.getString("WizardGUI.RadioCertP12"));
		this.Cp12.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				LicenseRequest.this.Cp12ActionPerformed(evt);
			}
		});

		this.CertificateButtonGroup.add(this.RB_None);
		this.RB_None.setText(messages.getString("WizardGUI.RadioNone"));
		this.RB_None.setBorder(null);
		this.RB_None.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				LicenseRequest.this.RB_NoneActionPerformed(evt);
			}
		});

		final GroupLayout jPanel2Layout = new GroupLayout(this.jPanel2);
		this.jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(
				jPanel2Layout.createSequentialGroup().addContainerGap().add(
						jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(this.RB_None).add(this.Cwin).add(this.Cp12))
						.addContainerGap(-1, Short.MAX_VALUE)));
		jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(
				jPanel2Layout.createSequentialGroup().add(this.Cwin).addPreferredGap(LayoutStyle.RELATED).add(this.Cp12)
						.addPreferredGap(LayoutStyle.RELATED, -1, Short.MAX_VALUE).add(this.RB_None)));

		this.SendButton.setText(messages.getString("licenserequest.enviar"));
		this.SendButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				LicenseRequest.this.SendButtonActionPerformed(evt);
			}
		});

		this.CloseButton.setText(messages.getString("licenserequest.cancelar"));
		this.CloseButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				LicenseRequest.this.CloseButtonActionPerformed(evt);
			}
		});

		this.jLabel2.setForeground(new java.awt.Color(0, 70, 213));
		this.jLabel2.setText(messages.getString("licenserequest.distributorinfo.title"));

		this.jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		this.jLabel3.setText(messages.getString("licenserequest.distributorinfo.name"));

		this.jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		this.jLabel4.setText(messages.getString("licenserequest.distributorinfo.telephone"));

		this.jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		this.jLabel5.setText(messages.getString("licenserequest.distributorinfo.mail"));

		this.jLabel1.setForeground(new java.awt.Color(0, 70, 213));
		this.jLabel1.setText(messages.getString("licenserequest.comments"));

		this.Comentarios_Pane.setContentType("");
		this.jScrollPane3.setViewportView(this.Comentarios_Pane);

		final GroupLayout jPanel3Layout = new GroupLayout(this.jPanel3);
		this.jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.LEADING).add(
				jPanel3Layout.createSequentialGroup().addContainerGap().add(
						jPanel3Layout
								.createParallelGroup(GroupLayout.LEADING)
								.add(this.jScrollPane3, GroupLayout.DEFAULT_SIZE, 377, Short.MAX_VALUE)
								.add(
										jPanel3Layout
												.createSequentialGroup()
												.add(10, 10, 10)
												.add(
														jPanel3Layout.createParallelGroup(GroupLayout.LEADING, false).add(this.jLabel5).add(
																this.jLabel4).add(this.jLabel3)).add(6, 6, 6).add(
														jPanel3Layout.createParallelGroup(GroupLayout.LEADING).add(this.label_name, -1, 217,
																Short.MAX_VALUE).add(this.label_phone, -1, 217, Short.MAX_VALUE).add(
																this.L_Mail, -1, 217, Short.MAX_VALUE))).add(this.jLabel2).add(this.jLabel1))
						.addContainerGap()));
		jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.LEADING).add(
				2,
				jPanel3Layout.createSequentialGroup().addContainerGap().add(this.jLabel1).addPreferredGap(LayoutStyle.RELATED).add(
						this.jScrollPane3, -1, 114, Short.MAX_VALUE).add(18, 18, 18).add(this.jLabel2).addPreferredGap(LayoutStyle.RELATED).add(
						jPanel3Layout.createParallelGroup(GroupLayout.LEADING).add(this.jLabel3, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(this.label_name, GroupLayout.PREFERRED_SIZE, 15,
								GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(
						jPanel3Layout.createParallelGroup(GroupLayout.BASELINE).add(this.jLabel4, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(this.label_phone, GroupLayout.PREFERRED_SIZE, 15,
								GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(
						jPanel3Layout.createParallelGroup(GroupLayout.LEADING, false).add(this.L_Mail, -1, -1, Short.MAX_VALUE).add(this.jLabel5))
						.addContainerGap()));

		// HTML content type is needed because the certificate summaries use <br> line breaks;
		// getText then returns HTML markup, and that markup ends up in the mail body.
		this.Information_Pane.setContentType("text/html");
		this.Information_Pane.setEditable(false);
		this.Information_Pane.setText(messages.getString("licenserequest.cert.textarea"));
		// Kept disabled until a store certificate is selected in showWindowsCerts.
		this.Information_Pane.setEnabled(false);
		this.jScrollPane2.setViewportView(this.Information_Pane);

		this.L_MSender.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		this.L_MSender.setText(messages.getString("licenserequest.sender"));
		// Tooltip text is fixed here rather than taken from the bundle.
		this.L_MSender.setToolTipText("Inserte el correo al que desea recibir la respuesta.");

		this.TF_Sender.setToolTipText("Inserte el correo al que desea recibir la respuesta.");

		final GroupLayout jPanel4Layout = new GroupLayout(this.jPanel4);
		this.jPanel4.setLayout(jPanel4Layout);
		jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING).add(
				jPanel4Layout.createSequentialGroup().add(
						jPanel4Layout
								.createParallelGroup(GroupLayout.LEADING)
								.add(
										jPanel4Layout.createSequentialGroup().add(20, 20, 20).add(this.L_MSender, GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED).add(
												this.TF_Sender, -1, 272, Short.MAX_VALUE))
								.add(
										jPanel4Layout.createSequentialGroup().addContainerGap().add(this.jScrollPane2,
												GroupLayout.DEFAULT_SIZE, 377, Short.MAX_VALUE))).addContainerGap()));
		jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(GroupLayout.LEADING).add(
				jPanel4Layout.createSequentialGroup().addContainerGap().add(this.jScrollPane2, GroupLayout.PREFERRED_SIZE, 86,
						GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED).add(
						jPanel4Layout.createParallelGroup(GroupLayout.BASELINE).add(this.L_MSender, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(this.TF_Sender, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(-1, Short.MAX_VALUE)));

		final GroupLayout jPanel1Layout = new GroupLayout(this.jPanel1);
		this.jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(
				jPanel1Layout.createSequentialGroup().addContainerGap().add(
						jPanel1Layout
								.createParallelGroup(GroupLayout.LEADING)
								.add(
										2,
										jPanel1Layout.createSequentialGroup().add(this.SendButton, GroupLayout.PREFERRED_SIZE, 77,
												GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED).add(this.CloseButton))
								.add(this.jPanel2, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE).add(this.jPanel4, GroupLayout.DEFAULT_SIZE, -1,
										Short.MAX_VALUE).add(this.jPanel3, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)).addContainerGap()));
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(
				jPanel1Layout.createSequentialGroup().addContainerGap().add(this.jPanel2, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED).add(this.jPanel4,
						GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.UNRELATED).add(this.jPanel3, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE).add(28, 28, 28).add(
								jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(this.CloseButton).add(this.SendButton))
								.addContainerGap()));

		final GroupLayout layout = new GroupLayout(this.getContentPane());
		this.getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(this.jPanel1, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(this.jPanel1, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE));

		// Packing sets the preferred size; checkOptions later overrides only the height in mode 1.
		this.pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Opens certificate store 1 and shows the chosen certificate's details; only
	 * ESignFormatterException is caught, so a ProviderException from showWindowsCerts reaches the
	 * Swing event thread.
	 */
	private void CwinActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_CwinActionPerformed
		try {
			showWindowsCerts(1, true);

		} catch (ESignFormatterException ex) {
			ex.printStackTrace();
		}

	}// GEN-LAST:event_CwinActionPerformed

	/**
	 * Asks for a PKCS#12 file and its password, then loads the certificate and keeps the password
	 * globally through savePass.
	 */
	private void Cp12ActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_Cp12ActionPerformed

		javax.swing.JFileChooser Busca = new JFileChooser(this.lastFolder);
		final int returnVal = Busca.showOpenDialog(this);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			final java.io.File file = Busca.getSelectedFile();

			this.pathp12 = file.getAbsolutePath();
			// The password dialog gets a new, unshown JFrame as its owner, and a null location
			// centres it on the screen.
			final PasswordDialog passp12 = new PasswordDialog(new JFrame(), true);
			passp12.setLocationRelativeTo(null);
			passp12.setVisible(true);
			this.passtemp = passp12.getPassword();

			try {
				// A null or empty password leaves no file selected: both pathp12 and passtemp are
				// reset, and the certificate is not loaded.
				if (this.passtemp == null) {
					this.pathp12 = null;
					this.passtemp = null;
				} else if (!this.passtemp.equals("")) {

					CrearCertP12(this.passtemp);
					// Runs after CrearCertP12 regardless of how that load went, since CrearCertP12
					// reports its own errors instead of throwing them.
					savePass(this.passtemp);
				} else {

					this.pathp12 = null;
					this.passtemp = null;
				}
			} catch (ESignFormatterException ex) {
				// On a formatter error the selection is discarded so that a later step cannot use
				// a half-loaded file.
				JOptionPane.showMessageDialog(null, messages.getString("dialog.errorpassword"), messages.getString("dialog.error"),
						JOptionPane.ERROR_MESSAGE);
				this.pathp12 = null;
				this.passtemp = null;
				ex.printStackTrace();
			}
		}
	}// GEN-LAST:event_Cp12ActionPerformed

	/**
	 * Collects the request text and starts the worker thread; in modes 1 and 2 a certificate is
	 * required first, while other modes may go ahead without one.
	 */
	private void SendButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_SendButtonActionPerformed
		try {
			// Example: mode 2 with no certificate chosen shows the no-certificate message and
			// returns before any static field changes.
			if ((mode == 1 || mode == 2) && (signingCertificate == null)) {
				JOptionPane.showMessageDialog(null, messages.getString("licenserequest.sendbutton.dialog.nocert"));
				return;
			}

			textMail = this.Comentarios_Pane.getText();
			// Body layout: comments, newline, fixed bundle text, newline, information pane HTML.
			// With the comments "Hi" the body starts "Hi\n" followed by the fixed text.
			textMail = textMail.concat("\n").concat(messages.getString("licenserequest.sendbutton.dialog.text")).concat("\n").concat(
					this.Information_Pane.getText());

			// Read here, not checked; sendMail validates it later.
			mailFrom = this.TF_Sender.getText();

			// Creamos el progressbar con el dialogo para que el usuario pueda
			// ver
			// el proceso de envio o activacion de licencias en curso.
			JBarThread jbt = new JBarThread(this, mode);
			// JBarThread receives the dialog and the current mode; textMail and mailFrom must
			// already be set when it starts.
			jbt.start();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}// GEN-LAST:event_SendButtonActionPerformed

	private void CloseButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_CloseButtonActionPerformed
		this.dispose();
	}// GEN-LAST:event_CloseButtonActionPerformed

	/**
	 * Resets the information pane and the sender field; the static signingCertificate keeps
	 * whatever value an earlier selection gave it.
	 */
	private void RB_NoneActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_RB_NoneActionPerformed

		this.Information_Pane.setText(messages.getString("licenserequest.sendbutton.dialog.nocert"));
		this.Information_Pane.setEnabled(false);
		this.Information_Pane.setEditable(false);
		this.TF_Sender.setText("");
	}// GEN-LAST:event_RB_NoneActionPerformed

	/**
	 * Envia una solicitud al servicio web para activar una licencia.
	 * 
	 * @return true si se obtuvo y guardo la licencia; false de lo contrario.
	 */
	public static boolean callingWS() {
		// Starts empty so that a failure before the service answers still leaves a defined value.
		String descarga = "";
		String user = "";
		LicenseClient lclient = null;
		boolean resp = false;

		try {
			lclient = new LicenseClient();
			// The certificate travels as Base64 of its DER encoding; signingCertificate must be
			// set, otherwise the call fails inside the try and ends in the general error path.
			String cert = Conversions.bytesToBase64(signingCertificate.getEncoded());

			String idref;
			// The product code is chosen from the brand and product name: one brand maps to E for
			// names ending in "lite" and D otherwise; every other brand maps to C for "lite", F
			// for names ending in "token usb" or "token manager", B for exactly "writer", and A
			// otherwise.
			if (eSignaConst.MARCA != null && (eSignaConst.MARCA.toLowerCase().equals("dfirma"))) {

				// --- Solicitar licencia de dfirmasigner ---
				if (eSignaConst.PNAME.toLowerCase().endsWith("lite")) {
					idref = LicenseClient.typeCodeE;
				} else {
					idref = LicenseClient.typeCodeD;
				}
				// User id is brand plus product name, lower-cased with spaces removed; brand "Ab"
				// with product "Token USB" gives "abtokenusb".
				user = eSignaConst.MARCA.toLowerCase().concat(eSignaConst.PNAME.toLowerCase()).replaceAll(" ", "");

			} else {

				// --- Solicitar licencia de esignacontrol ---
				if (eSignaConst.PNAME.toLowerCase().endsWith("lite")) {
					idref = LicenseClient.typeCodeC;
				} else if (eSignaConst.PNAME.toLowerCase().endsWith("token usb") || eSignaConst.PNAME.toLowerCase().endsWith("token manager")) {
					idref = LicenseClient.typeCodeF;
				} else if (eSignaConst.PNAME.toLowerCase().equals("writer")) {
					idref = LicenseClient.typeCodeB;
				} else {
					idref = LicenseClient.typeCodeA;
				}
				user = eSignaConst.MARCA.toLowerCase().concat(eSignaConst.PNAME.toLowerCase()).replaceAll(" ", "");
			}

			// Only user, product code and certificate are sent; the other arguments are null and
			// the final flag is false.
			descarga = lclient.requestLicense(user, idref, cert, null, null, null, null, false);

			// A reply of two characters or fewer counts as a refusal and gets the generic error
			// text, because null is passed instead of a message.
			if (Integer.valueOf(descarga.length()) <= 2) {

				showLicenseActivationError(null);
				resp = false;

			} else {
				// guardamos la licencia obtenida
				String path = System.getProperty("exepath");
				if (path == null) {
					path = System.getProperty("user.dir");

				}
				path = FileToolbox.concatPath(path, "lib");
				path = FileToolbox.concatPath(path, YLIB);

				final File license = new File(path);
				// FileOutputStream replaces any existing license file; the reply is Base64 and is
				// decoded before it is written.
				final FileOutputStream fos = new FileOutputStream(license);
				final byte[] datos = Conversions.base64ToBytes(descarga);
				fos.write(datos);
				fos.flush();
				fos.close();

				// done is set only after the file is closed, so getDone reports true only for a
				// license that was written out.
				done = true;
				resp = true;
			}
		} catch (final Throwable ex) {
			// Any other throwable, including a bad Base64 reply or a file write error, is logged
			// and reported with the generic text.
			if (ex instanceof LicenseFileException) {
				// The service's refusal: its message decides which text is shown; see
				// showLicenseActivationError.
				showLicenseActivationError(ex.getMessage());
				done = false;
				return false;
			}

			log.errorWithTrace("[callingWS] Error general invocando servicio.", ex);
			done = false;
			resp = false;
			showLicenseActivationError("");
		}
		return resp;
	}

	/**
	 * Builds the error text in the static error field, which getError exposes, and shows it. The
	 * generic text is used unless the message equals one of the two ErrorMessages constants about
	 * missing requests or downloads, in which case the certificate-parameters text replaces it.
	 */
	private static void showLicenseActivationError(String message) {

		try {

			error = messages.getString("licenserequest.activation.dialog.error.message") + "\n"
					+ messages.getString("licenserequest.activation.dialog.error.general");

			// Null and empty messages skip the comparison, so callers pass null or "" to get the
			// generic text.
			if (message != null && !message.equals("")) {
				if (message.equals(ErrorMessages.MSG_NO_PENDING_REQUEST)
						|| message.equals(ErrorMessages.MSG_NO_PENDING_DOWNLOADS)) {
					error = messages.getString("licenserequest.activation.dialog.error.message") + "\n"
							+ messages.getString("licenserequest.activation.dialog.error.certificateparameters");
				}
			}

			JOptionPane.showMessageDialog(null, error, messages.getString("licenserequest.activation.dialog.error.title"),
					JOptionPane.ERROR_MESSAGE);

		} catch (final Exception ex) {

			// If a bundle lookup fails, error keeps its previous value: the generic text when only
			// the replacement lookup failed, or an earlier or empty text when the first lookup
			// failed.
			log.error("[showLicenseActivationError] Error recuperando c\u00f3digo de activaci\u00f3n.", ex);

			JOptionPane.showMessageDialog(null, error, messages.getString("licenserequest.activation.dialog.error.title"),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Mails textMail from mailFrom to the distributor address, using the server settings' SMTP
	 * host. Returns the sender's result, or false when the address is invalid or anything throws.
	 * signa_defecto must already be loaded by fillLabels, which happens only in modes other than
	 * 1.
	 */
	public static boolean sendMail() {
		boolean envio = false;
		try {

			if (validateEmail(mailFrom)) {
				MailSender ms = new MailSender();
				// Subject is brand, space and product name, followed by " : " and the mode 2 text
				// or the text used for other modes.
				String asunto = eSignaConst.MARCA.concat(" ").concat(eSignaConst.PNAME);
				if (asunto == null)
					asunto = "test";
				if (mode == 2)
					asunto = asunto.concat(" : " + messages.getString("licenserequest.sendmail.body"));
				else
					asunto = asunto.concat(" : " + messages.getString("licenserequest.sendmail.body2"));
				ms.setSubject(asunto);
				ms.setBody(textMail);

				ms.setFromAddress(mailFrom);
				// If distributor.properties was absent, the properties are empty and this address
				// is null.
				ms.addToAddress(signa_defecto.getProperty(KEY_MAIL));
				// The mail server of the server settings, like every other mail the program sends.
				ms.setSmtpServer(PropertiesManager.getProperty("server", "smtpServer"));

				// The false argument is passed through to MailSender unchanged.
				envio = ms.send(false);

			} else {
				// An invalid sender gets an error dialog and no mail; the method then returns
				// false.
				JOptionPane.showMessageDialog(null, messages.getString("licenserequest.sendmail.error.message"), messages
						.getString("licenserequest.sendmail.error.title"), JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}

		return envio;
	}

	/**
	 * Null or empty input is rejected without matching.
	 */
	private static boolean validateEmail(String email) {
		boolean validated = false;

		Pattern p = null;
		Matcher m = null;

		try {
			if (email != null && !email.equals("")) {
				// The pattern must match the whole address: one or more characters, "@", one or
				// more characters, a dot, then only lowercase letters. A name without a dot after
				// the "@", or one whose last part is in capitals, fails.
				p = Pattern.compile(".+@.+\\.[a-z]+");
				m = p.matcher(email);

				validated = m.matches();

			}

		} catch (Exception Ex) {
			Ex.printStackTrace();
		}
		return validated;
	}

	private void savePass(String pass) {
		// Stores the PKCS#12 password in a global constant that other code can read; it stays set
		// after the dialog closes.
		eSignaConst.SIGNPWD = pass;
	}

	/**
	 * Loads name, phone and mail from distributor.properties into the labels. The file lives in
	 * the user configuration directory in multiuser installs, otherwise in the install
	 * configuration directory.
	 */
	private void fillLabels() {
		String filepath = "";
		File f = null;
		try {
			try {
				if (Config.multiuser)
					filepath = Config.getConfPath();
				else
					filepath = Config.getConfInstallPath();
				filepath = FileToolbox.concatPath(filepath, "distributor.properties");
				f = new File(filepath);
				// preparamos para recoger el fichero
				signa_defecto = new Properties();

				if (f.exists()) {
					FileInputStream fich_conf = new FileInputStream(f);
					signa_defecto.load(fich_conf);
					fich_conf.close();
					this.label_name.setText(signa_defecto.getProperty(KEY_NAME));
					this.label_phone.setText(signa_defecto.getProperty(KEY_PHONE));
					this.L_Mail.setText(signa_defecto.getProperty(KEY_MAIL));
				}

			} catch (Exception ex) {
				// A read error only prints a trace; signa_defecto may then hold part of the file
				// or nothing.
				ex.printStackTrace();
				f = null;
			}
		} finally {
			f = null;
		}

	}

	/**
	 * Muestra los certificados
	 * 
	 * @param rep
	 *            Repositorio de certificados a consultar
	 * @param mostrarlo
	 *            Si se muestra la informacion del certificado seleccionado
	 * @throws ESignFormatterException
	 * @throws ProviderException
	 */
	private void showWindowsCerts(int rep, boolean mostrarlo) throws ESignFormatterException, ProviderException {

		CertificatesDialog frame = null;
		try {

			// Propiedades importantes para el Certificate Dialog
			frame = new CertificatesDialog();

			// añade la posibilidad de utilizar
			// un filtro en el listado de los Certificates
			frame.setEnableLFilter(false);

			// The dialog may change eSignaConst.PWD, so the value is saved here and put back after
			// the selection.
			String apppass = eSignaConst.PWD;

			final CertificateFilterMask cf = new CertificateFilterMask();
			// Only certificates that pass the signature filter are listed.
			cf.addSignatureFilter();

			frame.setFilterMask(cf);
			frame.setAutomaticOne(true);

			// le asignamos el repositorio de certificados
			frame.setRepositories(rep);

			// The dialog is packed, centred and shown modally only when buildDialog(false) returns
			// false; otherwise the selection is read straight away.
			if (!frame.buildDialog(false)) {
				frame.pack();
				GUIUtil.centerDialog(frame);
				frame.setModal(true);
				frame.setVisible(true);
			}

			eSignaConst.PWD = apppass;
			// Overwrites any certificate chosen before, including null when nothing was selected.
			signingCertificate = frame.selCert;

			if (signingCertificate != null) {

				this.Information_Pane.setEnabled(true);
				this.Information_Pane.setText("");
				final ClientCertificate CerTest = new ClientCertificate(signingCertificate);
				// Details and the sender address are filled only when mostrarlo is true; the click
				// handler always passes true.
				if (mostrarlo) {
					String aux = "";
					aux = messages.getString("licenserequest.selectedcertinfo.name") + CerTest.getSubjectCommonName() + "<br>";
					aux = aux + messages.getString("NIF") + CerTest.getNIF() + "<br>";
					aux = aux + messages.getString("Org") + CerTest.getSubjectOrganization() + "<br>";
					// The CIF line is added only when the certificate has a non-empty value for
					// it.
					if (!CerTest.getCIF().equals("")) // si el CIF tiene valor
														// lo mostramos
					{
						aux = aux + messages.getString("licenserequest.selectedcertinfo.cif") + CerTest.getCIF();
					}
					mailFrom = CerTest.getSubjectEmail();
					this.TF_Sender.setText(mailFrom);

					this.Information_Pane.setText(aux);
				}

				// A store certificate replaces any PKCS#12 selection, so the file path and
				// password are cleared.
				this.pathp12 = null;
				this.passtemp = null;

			}

		} catch (final ProviderException Pex) {

			// Rethrown as a new ProviderException that keeps only the message, not the cause.
			throw new ProviderException(Pex.getMessage());

		} catch (Throwable e) {
			e.printStackTrace();
			// Error al extraer los certificados: ocultamos el panel
			this.jPanel2.setVisible(false);
			throw new ESignFormatterException("Error general al extraer los certificados");

		} finally {
			// The certificate dialog is disposed on every path, including both exception paths.
			if (frame != null) {
				frame.dispose();
				frame = null;
			}
		}
	}

	/**
	 * Loads the certificate from pathp12 with the given password into the static
	 * signingCertificate and writes an HTML summary to the information pane. Any exception is
	 * caught here and reported as a password error, and signingCertificate then keeps its previous
	 * value.
	 */
	private void CrearCertP12(String pass) throws ESignFormatterException {
		try {
			signingCertificate = ClientCertificate.generateCertificate(new FileInputStream(this.pathp12), pass);
			ClientCertificate CerTest = new ClientCertificate(signingCertificate);
			String aux = "";
			aux = messages.getString("licenserequest.selectedcertinfo.name") + CerTest.getSubjectCommonName() + "<br>";
			aux = aux + messages.getString("Org") + CerTest.getSubjectOrganization() + "<br>";
			aux = aux + messages.getString("Department") + CerTest.getSubjectOrganizationUnit() + "<br>";
			aux = aux + messages.getString("Cargo") + CerTest.getCCertificate() + "<br>";
			aux = aux + messages.getString("NIF") + CerTest.getNIFCertificate() + "<br>";
			aux = aux + messages.getString("Emisor") + CerTest.getIssuerCommonName() + "<br>";
			this.Information_Pane.setText(aux);

		} catch (Exception ex) {
			ex.printStackTrace();
			JOptionPane.showMessageDialog(null, messages.getString("dialog.errorpassword"), messages.getString("dialog.error"),
					JOptionPane.ERROR_MESSAGE);

		}
	}

	/**
	 * Returns the static flag set by callingWS, so every instance reports the result of the last
	 * activation.
	 */
	public boolean getDone() {
		return done;

	}

	/**
	 * Text of the last activation error built by showLicenseActivationError; it is empty until
	 * that method has run.
	 */
	public static String getError() {
		return error;
	}
}
