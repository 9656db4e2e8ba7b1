package com.valnomex.esigna.signer.gui;

import com.valnomex.esigna.api.constants.AppInfo;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.gui.plugin.ResultListener;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.api.xml.xmlXPathManager;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import org.w3c.dom.Node;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import com.valnomex.esigna.api.crypto.certificate.CertificateChecker;
import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.desktop.settings.ConfigKeys;
import com.valnomex.esigna.setup.config.InitConfig;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import javax.swing.JOptionPane;
import com.valnomex.esigna.api.util.Base64Decoder;
import java.security.cert.CertificateEncodingException;
import org.apache.axis.utils.StringUtils;
import com.valnomex.esigna.api.util.TextUtils;
import com.valnomex.esigna.viewer.gui.DocumentViewerPanel;
import java.awt.Window;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import com.valnomex.esigna.api.gui.PasswordDialog;
import com.valnomex.esigna.api.gui.components.CertificatesDialog;
import com.valnomex.esigna.mail.QueryUtils;
import com.valnomex.esigna.api.session.Session;
import com.valnomex.esigna.api.util.ExtensionFileFilter;
import com.valnomex.esigna.crypto.components.CertificateFilterMask;
import java.security.ProviderException;
import javax.swing.Timer;
import com.valnomex.esigna.api.gui.components.mail.DInsertData;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.URL;
import javax.swing.BoxLayout;

/**
 * Panel de configuración de los parámetros de firma.
 * 
 * @see JPanel
 */
public class SignerWizardPanel extends JPanel {

	/** Parámetros de configuración */
	private Properties settings;

	/** Nombre del archivo de configuración por defecto */
	public static String configFileName = "Signa.properties";

	/**
	 * Static, so one value is shared by every panel and can be read from other classes. It mirrors
	 * showFileCheckBox: loadSettings sets it from mostrar_archivo and
	 * showFileCheckBoxActionPerformed sets it whenever the box is toggled.
	 */
	public static boolean alternateConfigLocation = false;

	/**
	 * Static mirror of showPanelCheckBox, set by loadSettings from mostrar_panel and by
	 * showPanelCheckBoxActionPerformed. As with alternateConfigLocation, the last panel that
	 * touches it decides its value.
	 */
	public static boolean optionTwoSelected = false;

	/**
	 * Compared case-insensitively with AppInfo.appName in the no-argument constructor. On a match
	 * the timestamp server combo gets a one-entry model instead of the seven-entry one.
	 */
	private static String defaultFirma = "dfirma";
	/**
	 * Path of the PKCS#12 file behind the current certificate. The P12 and application radio
	 * handlers set it before loading, loadSettings restores it from ruta_certP12, and it goes back
	 * to null when a store or token certificate is chosen or a load fails. saveSettings reads null
	 * as no P12 chosen and reports CertP12Valid for the P12 and application choices.
	 */
	private String certP12Path = null;

	/**
	 * Output folder picked with directoryButtonActionPerformed, or restored from ruta_directorio
	 * when tipo_ubicacion is 2. saveSettings copies it to ruta_directorio when switching to the
	 * directory radio and reports CorrectFolder if it is still null at that point.
	 */
	private String directoryPath = null;

	/**
	 * Folder for original files, set only by originalButtonActionPerformed. saveSettings writes it
	 * to rutaoriginal. When it is null, saveSettings either adopts the stored rutaoriginal or,
	 * with nothing stored, reports CorrectFoldertoSave.
	 */
	private String lastName = null;

	/** Ruta del documento principal */
	private String documentPath;

	/** Certificado de firma */
	private X509Certificate certificate = null;

	/**
	 * Holds the password typed into PasswordDialog by the P12 and application certificate
	 * handlers, which pass it to loadCertificate. Null or empty means the dialog was cancelled or
	 * left blank, and the handlers blank it after loading when guardar_pass is false.
	 */
	private String certificateAlias;

	/**
	 * Host application. Its class name decides which help folder and help set file are used,
	 * translate("rootfolder") supplies certificateFile, and findViewerPanel overwrites this field
	 * with the innermost nested host, so later uses see that inner host.
	 */
	private PluginHost host;

	/**
	 * Package-visible chooser shared by the image handler and the timestamp-certificate handler.
	 * Each handler replaces it with a new instance before showing it and attaches its own
	 * selection listener.
	 */
	JFileChooser fileChooser;

	/** Lista de identificadores de los documentos de ayuda contextual */
	private String[] helpIds = { "certificados_help", "formato_help",
			"opcionesf_help" };
	/** Conjunto de ayudas contextuales */
	private HelpSet helpSet;

	/** Visor de los documentos de ayuda */
	private HelpBroker helpBroker;

	/**
	 * Passed unchanged to every FileSigner created in sign. It stays null until setSigningContext
	 * is called.
	 */
	private ResultListener signingContext;

	/**
	 * Repository chosen in CertificatesDialog, or the windowsrepository value read back for
	 * certificate type 2. saveSettings stores it under windowsrepository whenever it is non-null
	 * and the store radio is involved.
	 */
	private String certificateAlias2;
	/**
	 * Joins notification addresses in notifyAddressesField, and removeLastNotifyAddress splits on
	 * it again. A semicolon has no special meaning in a regular expression, so split treats it
	 * literally.
	 */
	private static String separator = ";";
	/**
	 * Static bundle used by loadSettings, saveSettings and the static handlers. initComponents
	 * loads a bundle with the same base name separately for control captions.
	 */
	private static final ResourceBundle messages = MessageBundles.getBundle("MessagesGUI");
	/**
	 * Counts sign calls whose result status was -1. Trace: the first -1 makes it 1 and the second
	 * makes it 2. The third call tells FileSigner the card is blocked, and if that call also
	 * returns -1 the count reaches 3, a warning is shown and signing is retried with the
	 * STORE_WINDOWS repository.
	 */
	private int cardReaderFailures = 0;

	/**
	 * Optional metadata map set through setOptions. sign passes it to FileSigner.setFileMetadata
	 * only when it is non-null and non-empty.
	 */
	private HashMap options;
	/**
	 * Static flag that loadSettings sets for the lite modules: false when the document is not a
	 * PDF, in which case the panel is hidden, and true otherwise. Other modules leave it at its
	 * last value.
	 */
	public static boolean active = true;

	/**
	 * Root folder from host.translate("rootfolder") in the two-argument constructor, handed to
	 * FileSigner.setRootDir in sign. The test host in main returns an empty string for it.
	 */
	private String certificateFile;

	/**
	 * Six localized labels that form the commitment type combo model. The stored
	 * signaturecommitmenttype is an index into this array, so reordering the entries changes the
	 * meaning of existing configuration files. loadSettings clamps an index above 5 to 5.
	 */
	private String[] commitmentOptions = {
			messages
					.getString("signerwizard.extended.commitmentcombomodel.prooforigin"),
			messages
					.getString("signerwizard.extended.commitmentcombomodel.proofreception"),
			messages
					.getString("signerwizard.extended.commitmentcombomodel.proofdelivery"),
			messages
					.getString("signerwizard.extended.commitmentcombomodel.proofsender"),
			messages
					.getString("signerwizard.extended.commitmentcombomodel.proofapproval"),
			messages
					.getString("signerwizard.extended.commitmentcombomodel.proofcreation") };

	private static final EsignaLogger logger = EsignaLogger.getLogger(SignerWizardPanel.class.getName());

	/**
	 * Timestamp server labels. The selected index is saved as sello_tiempo. The label, converted
	 * by toProviderCode, is saved as autority_timestamp and also keys the stored timestamp
	 * credentials, so both the model order and the label texts matter for stored files.
	 */
	private JComboBox timestampServerCombo;
	private JButton certificateInfoButton;
	private JButton selectCertificateButton;
	private JButton editTimestampButton;
	private JButton addCommitmentButton;
	private JButton browseP12Button;
	private JComboBox commitmentCombo;
	private JCheckBox checkDniBox;
	private JCheckBox signerRoleCheckBox;
	private JCheckBox commitmentCheckBox;
	private JCheckBox signatureLocationCheckBox;
	private JCheckBox signaturePolicyCheckBox;
	private JCheckBox overwriteCheckBox;
	private JCheckBox includeImageCheck;
	private JCheckBox recursiveCheckBox;
	private JCheckBox copyOriginalFolderStructureCheckBox;
	private JCheckBox individualFileCheck;
	private JCheckBox extraCheckBox;
	private JCheckBox rememberPasswordCheckBox;
	private JCheckBox visibleSignatureCheckBox;
	private JCheckBox detachedCheckBox;
	private JCheckBox timestampCheck;
	private JCheckBox notificationCheckBox;
	private JCheckBox xadesXlCheckBox;
	private JCheckBox archiveCheckBox;
	private JTextField p12PathField;
	private JRadioButton p12CertRadio;
	private JRadioButton windowsCertRadio;
	private JButton browseCertificateButton;
	private JLabel certificateLabel;
	private JLabel passwordLabel;
	private JLabel p12PathLabel;
	private JLabel formatLabel;
	private JLabel timestampServerLabel;
	private JLabel imagePathLabel;
	private JLabel outputLabel;
	private JLabel directoryLabel;
	private JLabel roleLabel;
	private JLabel cityLabel;
	private JLabel provinceLabel;
	private JLabel postalCodeLabel;
	private JLabel countryLabel;
	private JLabel commitmentLabel;
	private ButtonGroup certificateGroup;
	private JPasswordField p12PasswordField;
	private JPanel certificatePanel;
	private JPanel formatPanel;
	private JPanel outputPanel;
	private JPanel advancedPanel;
	private JPanel timestampPanel;
	private JPanel imagePanel;
	private JPanel notificationsPanel;
	private JPanel xmlFormatPanel;
	private JPanel locationPanel;
	private JPanel pdfFormatPanel;
	private JPanel rolePanel;
	private JPanel policyPanel;
	private JPanel buttonsPanel;
	private JPanel anyFilePanel;
	private JRadioButton applicationCertRadioButton;
	private JRadioButton antFormatRadio;
	private JRadioButton contactRadio;
	private JRadioButton pkcs7Radio;
	private JRadioButton xadesEnvelopedRadio;
	private JRadioButton xadesDetachedRadio;
	private JRadioButton xadesRadio;
	private JScrollPane helpScrollPane;
	private JScrollPane commitmentScrollPane;
	private JButton helpButton;
	private JTextArea certificateInfoArea;
	private JTextArea commitmentArea;
	private JTextField cityField;
	private JTextField provinceField;
	private JTextField postalCodeField;
	/**
	 * Read-only, package-visible image path. loadSettings fills it from rutaImagenPDF and
	 * saveSettings writes its text back to the same key. The user cannot type in it, so it changes
	 * only through code.
	 */
	JTextField imagePathField;
	JTextField outputDirectoryField;
	private JTextField countryField;
	private JTextField roleField;
	private JTextField policyIdField;
	private JTextField policyHashField;
	private JTextField policyUrlField;
	private ButtonGroup formatGroup;
	private JPanel generalPanel;
	private ButtonGroup pdfFormatGroup;
	private ButtonGroup xmlFormatGroup;
	private ButtonGroup outputGroup;
	private JTabbedPane tabbedPane;
	private JEditorPane helpEditorPane;
	private JButton directoryButton;
	private JButton cardReaderButton;
	private JButton notificationsButton;
	private JCheckBox showFileCheckBox;
	private JCheckBox showPanelCheckBox;
	private JCheckBox openFolderCheckBox;
	private JCheckBox deleteOriginalCheckBox;
	private JCheckBox moveIfNeedToVerifyCheckBox;
	private JPanel cardPanel;
	private JPanel windowsPanel;
	private JPanel p12Panel;
	private JPasswordField cardPinField;
	private JRadioButton cardCertRadio;
	private JRadioButton defaultLocationRadio;
	private JRadioButton directoryRadio;
	private JRadioButton askLocationRadio;
	private JScrollPane certificateScrollPane;
	private JTextField notificationEmailField;
	private JTextField notificationServerField;
	private JTextField notificationSubjectField;
	private JCheckBox verifyCertificateCheckBox;
	private JLabel notificationEmailLabel;
	private JLabel notificationServerLabel;
	private JPanel verificationPanel;
	private JTextField suffixField;
	private JLabel suffixLabel;

	/**
	 * Crea un panel donde se reciben los parámetros de firma.
	 * 
	 * @param documentPath
	 *            ruta del documento principal.
	 * @param host
	 *            aplicación que contiene el panel.
	 */
	public SignerWizardPanel(String documentPath, PluginHost host) {
		// Runs the no-argument constructor first, so every control exists and the module rules
		// have been applied before loadSettings and the tooltip code touch the controls.
		this();
		this.documentPath = documentPath;
		this.host = host;
		// Needs a non-null host. The value is only stored here and used later by sign.
		certificateFile = this.host.translate("rootfolder");
		// Runs after documentPath is set because loadSettings reads documentPath to decide the
		// PDF-only behaviour. It reads or creates the configuration file and copies its values
		// into the controls.
		loadSettings(true);
		HelpSet helpSet = null;
		HelpBroker helpBroker = null;
		FileInputStream fis = null;

		// Carga los textos de ayuda de los controles desde los XML del directorio "help"
		for (int i = 0; i < helpIds.length; i++) {
			// One iteration per entry of helpIds. A failure for one file, such as a missing XML,
			// is printed and the loop goes on, so the panel still appears but the controls of that
			// file get no tooltip.
			try {
				// The help folder sits under the exepath system property when it is set, and under
				// the working directory otherwise.
				String path = System.getProperty("exepath");
				if (path == null)
					path = System.getProperty("user.dir");

				path = FileUtils.joinPath(path, "help");
				// For two specific host classes the help files sit in a further subfolder named
				// from the marca and pname system properties joined by a space. For example, marca
				// M and pname P give help/M P/<id>.xml.
				if (host.getClass().getName().equals(
						"com.valnomex.esigna.desktop.writer.FileExplorer.FileExplorer")
						|| host.getClass()
								.getName()
								.equals(
										"com.valnomex.esigna.desktop.writer.app.eSignaApplication"))
					path = FileUtils.joinPath(path, System
							.getProperty("marca")
							+ " " + System.getProperty("pname"));

				path = FileUtils.joinPath(path, helpIds[i] + ".xml");
				// A missing file raises FileNotFoundException here, which the first catch below
				// handles.
				fis = new FileInputStream(new File(path));
				byte[] docContent;
				try {
					// The finally block closes the stream even when reading fails, and the bytes
					// are parsed only after it is closed.
					docContent = BinaryUtil.readAllBytes(fis);
				} finally {
					fis.close();
				}

				// reader.find returns the node for an XPath expression, or null. Every lookup
				// below sets a tooltip only when a node is found, so an incomplete help file still
				// leaves the other tooltips in place.
				xmlXPathManager reader = new xmlXPathManager(docContent);

				// The same helptext ids, radiob1 to radiob4, appear in several files, and the
				// control they label depends on which file is being read. In this file they go to
				// the card, store, P12 and application certificate radios.
				if (helpIds[i].equals("certificados_help")) {
					Node node = null;
					if ((node = reader
							.find("//helpdocument/tooltiphelp/helptext[@id='radiob1']")) != null) {
						// Wrapping the text in <html> makes Swing render the tooltip as HTML, so
						// markup inside the help text is honoured.
						cardCertRadio.setToolTipText("<html>"
								+ node.getTextContent() + "</html>");
					}
					if ((node = reader
							.find("//helpdocument/tooltiphelp/helptext[@id='radiob2']")) != null) {
						windowsCertRadio.setToolTipText("<html>"
								+ node.getTextContent() + "</html>");
					}
					if ((node = reader
							.find("//helpdocument/tooltiphelp/helptext[@id='radiob3']")) != null) {
						p12CertRadio.setToolTipText("<html>"
								+ node.getTextContent() + "</html>");
					}
					if ((node = reader
							.find("//helpdocument/tooltiphelp/helptext[@id='radiob4']")) != null) {
						applicationCertRadioButton.setToolTipText("<html>"
								+ node.getTextContent() + "</html>");
					}
				} else {
					// In the format help file, radiob1 to radiob4 label the XAdES, CMS,
					// previous-PDF and PDF/PAdES radios, checkbox1 to checkbox4 the timestamp, XL,
					// individual-file and image boxes, and boton1 and boton2 the placement and
					// image-chooser buttons.
					if (helpIds[i].equals("formato_help")) {
						Node node = null;
						if ((node = reader
								.find("//helpdocument/tooltiphelp/helptext[@id='radiob1']")) != null) {
							xadesRadio.setToolTipText("<html>"
									+ node.getTextContent() + "</html>");
						}
						if ((node = reader
								.find("//helpdocument/tooltiphelp/helptext[@id='radiob2']")) != null) {
							pkcs7Radio.setToolTipText("<html>"
									+ node.getTextContent() + "</html>");
						}
						
						if ((node = reader
								.find("//helpdocument/tooltiphelp/helptext[@id='radiob3']")) != null) {
							antFormatRadio.setToolTipText("<html>"
									+ node.getTextContent() + "</html>");
						}
						
						if ((node = reader
								.find("//helpdocument/tooltiphelp/helptext[@id='radiob4']")) != null) {
							contactRadio.setToolTipText("<html>"
									+ node.getTextContent() + "</html>");
						}
						// In this file checkbox1 belongs to the timestamp check box. In the
						// options help file the same id labels showFileCheckBox.
						if ((node = reader
								.find("//helpdocument/tooltiphelp/helptext[@id='checkbox1']")) != null) {
							timestampCheck.setToolTipText("<html>"
									+ node.getTextContent() + "</html>");
						}
						if ((node = reader
								.find("//helpdocument/tooltiphelp/helptext[@id='checkbox2']")) != null) {
							xadesXlCheckBox.setToolTipText("<html>"
									+ node.getTextContent() + "</html>");
						}
						if ((node = reader
								.find("//helpdocument/tooltiphelp/helptext[@id='combobox1']")) != null) {
							timestampServerCombo.setToolTipText("<html>"
									+ node.getTextContent() + "</html>");
						}
						if ((node = reader
								.find("//helpdocument/tooltiphelp/helptext[@id='checkbox3']")) != null) {
							individualFileCheck.setToolTipText("<html>"
									+ node.getTextContent() + "</html>");
						}
						if ((node = reader
								.find("//helpdocument/tooltiphelp/helptext[@id='checkbox4']")) != null) {
							includeImageCheck.setToolTipText("<html>"
									+ node.getTextContent() + "</html>");
						}
						reader.find("//helpdocument/tooltiphelp/helptext[@id='textbox1']");
						if ((node = reader
								.find("//helpdocument/tooltiphelp/helptext[@id='textbox2']")) != null) {
							imagePathField.setToolTipText("<html>"
									+ node.getTextContent() + "</html>");
						}
						// boton1 labels the button that opens the PDF signature placement dialog
						// through previewPdfActionPerformed.
						if ((node = reader
								.find("//helpdocument/tooltiphelp/helptext[@id='boton1']")) != null) {
							editTimestampButton.setToolTipText("<html>"
									+ node.getTextContent() + "</html>");
						}
						// boton2 labels the button that opens the image chooser through
						// chooseImageActionPerformed.
						if ((node = reader
								.find("//helpdocument/tooltiphelp/helptext[@id='boton2']")) != null) {
							addCommitmentButton.setToolTipText("<html>"
									+ node.getTextContent() + "</html>");
						}

					} else {
						// In the options help file the three radios map to the default,
						// fixed-directory and ask-each-time location choices, botonsel to the
						// folder button, and checkbox1 and checkbox2 to the show-file and
						// show-panel boxes.
						if (helpIds[i].equals("opcionesf_help")) {
							Node node = null;
							if ((node = reader
									.find("//helpdocument/tooltiphelp/helptext[@id='radiob1']")) != null) {
								defaultLocationRadio.setToolTipText("<html>"
										+ node.getTextContent() + "</html>");
							}
							if ((node = reader
									.find("//helpdocument/tooltiphelp/helptext[@id='radiob2']")) != null) {
								directoryRadio.setToolTipText("<html>"
										+ node.getTextContent() + "</html>");
							}
							if ((node = reader
									.find("//helpdocument/tooltiphelp/helptext[@id='radiob3']")) != null) {
								askLocationRadio.setToolTipText("<html>"
										+ node.getTextContent() + "</html>");
							}
							if ((node = reader
									.find("//helpdocument/tooltiphelp/helptext[@id='botonsel']")) != null) {
								directoryButton.setToolTipText("<html>"
										+ node.getTextContent() + "</html>");
							}
							if ((node = reader
									.find("//helpdocument/tooltiphelp/helptext[@id='checkbox1']")) != null) {
								showFileCheckBox.setToolTipText("<html>"
										+ node.getTextContent() + "</html>");
							}
							if ((node = reader
									.find("//helpdocument/tooltiphelp/helptext[@id='checkbox2']")) != null) {
								showPanelCheckBox.setToolTipText("<html>"
										+ node.getTextContent() + "</html>");
							}
						}
					}
				}

			} catch (FileNotFoundException err) {
				// The exceptions are only printed, and none of them stops construction.
				err.printStackTrace();
			} catch (IOException err) {
				err.printStackTrace();
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}

	/**
	 * Crea un panel de ajustes.
	 */
	public SignerWizardPanel() {
		super();

		// initComponents has to run before anything else because it creates every field used below
		// and in loadSettings.
		initComponents();

		try {
			// Any module other than writer or writer_demo, compared in lower case, loses the
			// copy-folder-structure box for originals and the whole notifications tab.
			if (!AppInfo.module.toLowerCase().equals("writer")
					&& !AppInfo.module.toLowerCase().equals("writer_demo")) {
				// removeAll drops the check box's child components and setVisible(false) hides it.
				// Its state is still loaded and, while check_original is on, saved.
				copyOriginalFolderStructureCheckBox.removeAll();
				copyOriginalFolderStructureCheckBox.setVisible(false);
				// Notifications is the last tab, so removing it leaves the other tab indexes
				// unchanged, and nextStep then stops at the options tab.
				tabbedPane.remove(notificationsPanel);
			}
			// The two lite modules are PDF-only. The generic format panel is hidden, the
			// previous-PDF radio is removed and PDF/PAdES is forced, with XL and individual files
			// disabled.
			if (AppInfo.module.toLowerCase().equals("viewersp lite")
					|| AppInfo.module.toLowerCase().equals("signer lite")) {
				anyFilePanel.setVisible(false);
				pdfFormatPanel.remove(antFormatRadio);
				antFormatRadio.setVisible(false);
				// setSelected fires no ActionEvent, so contactRadioActionPerformed does not run
				// here. loadSettings later calls disableXlFormat and selectXadesFormat for these
				// modules to bring the dependent controls in line.
				contactRadio.setSelected(true);
				includeImageCheck.setEnabled(true);
				// loadSettings has not run at this point, so the box still has its constructed
				// state. The image path and chooser are normally enabled later by
				// updateCommitmentControls.
				if (includeImageCheck.isSelected()) {
					imagePathField.setEnabled(true);
					addCommitmentButton.setEnabled(true);

				}
				editTimestampButton.setEnabled(true);
				// These are disabled rather than hidden, and loadSettings may still set their
				// selected state from the file.
				xadesXlCheckBox.setEnabled(false);
				individualFileCheck.setEnabled(false);
				moveIfNeedToVerifyCheckBox.setVisible(false);
				checkDniBox.setVisible(false);
				extraCheckBox.setVisible(false);
				extraCheckBox.setEnabled(false);
			}
			// Hidden for every module. Its selection is still loaded from and saved to
			// firmarConNotificacion.
			notificationCheckBox.setVisible(false);
		} catch (Exception err) {
			// A null AppInfo.module makes toLowerCase throw. The exception is printed and the
			// remaining visibility rules are skipped.
			err.printStackTrace();
		}

		try {
			// Replaces the four-entry model built in initComponents. loadSettings clamps stored
			// sello_tiempo indexes against this model; for example, a stored 5 with the one-entry
			// model selects index 0.
			if (AppInfo.appName.toLowerCase().equals(defaultFirma.toLowerCase())) {
				timestampServerCombo
						.setModel(new DefaultComboBoxModel(
								new String[] { "ACCV"}));
			} else {
				// Seven labels, whose order defines what each stored sello_tiempo index means.
				timestampServerCombo
						.setModel(new DefaultComboBoxModel(
								new String[] { "ACCV","Camerfirma","Camerfirma TSU2","FNMT APE","FNMT","GSE","Certicamara"}));
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Cambia la ruta del documento principal.
	 * 
	 * @param docPath
	 *            Ruta del documento principal.
	 */
	public final void setDocumentPath(String docPath) {
		// After construction, only sign and previewPdfActionPerformed read documentPath. Changing
		// it does not redo the PDF-dependent format choices that loadSettings already made.
		this.documentPath = docPath;
	}

	/**
	 * Stores the reference itself. sign reads the map at signing time.
	 */
	public final void setOptions(HashMap o) {
		this.options = o;
	}
	private JButton addRecipientButton;
	private JButton notifyAddressesButton;
	private JComboBox commitmentTypeCombo;
	private JCheckBox checkSignerCert;
	private JCheckBox allPagesCheckBox;
	private JCheckBox commitmentsCheck;
	private JCheckBox contactInfoCheckBox;
	private JCheckBox forceAttachedCheckBox;
	private JCheckBox ltvCheckBox;
	private JCheckBox copyFolderStructureCheckBox;
	private JCheckBox checkProductionPlaceCheckBox;
	private JCheckBox addNoticeCheckBox;
	private JCheckBox timestampAuthCheck;
	private JCheckBox enableGroupCheck;
	private JTextField certInfoField;
	private JButton exitButton;
	private JLabel commitmentCommentLabel;
	private JLabel commitmentTypeLabel;
	private JLabel pdfSignatureIconLabel;
	private JLabel contactLabel;
	private JLabel policyHashLabel;
	private JLabel policyIdLabel;
	private JLabel productionPlaceLabel;
	private JLabel commitmentValueLabel;
	private JLabel commitmentFieldLabel;
	private JLabel policyDigestLabel;
	private JLabel certificatePasswordLabel;
	private ButtonGroup destinationButtonGroup;
	private JPasswordField certificatePasswordField;
	private JPanel certificatesPanel;
	private JPanel commitmentsPanel;
	private JPanel contactInfoPanel;
	private JPanel optionsPanel;
	private JPanel extendedPanel;
	private JPanel originalFilePanel;
	private JPanel otherOptionsPanel;
	private JPanel productionPlacePanel;
	private JPanel destinationPanel;
	private JRadioButton certificateRadioButton;
	private JRadioButton timestampUserPasswordRadio;
	private JScrollPane commitmentCommentScroll;
	private JScrollPane noticeScroll;
	private JButton saveButton;
	private JTextArea commitmentCommentArea;
	private JTextArea commentArea;
	private JTextField locationField;
	private JTextField reasonField;
	private JTextField contactInfoField;
	/**
	 * Package-visible, read-only name of the timestamp-authentication certificate.
	 * refreshTimestampState fills it from user_timestamp, saveSettings stores it, and
	 * setCertificateCredentialsEnabled(false) clears it.
	 */
	JTextField certificateField;
	private JTextField notifyAddressesField;
	private ButtonGroup certificateSourceGroup;
	private JPanel certificateSelectionPanel;
	private ButtonGroup formatButtonGroup;
	private ButtonGroup timestampAuthGroup;
	private JEditorPane certInfoPane;
	private JButton infoButton;
	private JButton originalButton;
	private JCheckBox keepOriginalCheck;
	/**
	 * Certificate information area, made of a common-name field and an HTML detail pane. The
	 * certificate radio handlers show or hide it.
	 */
	private JPanel busyPanel;
	private JPanel notificationOptionsPanel;
	private JPasswordField timestampPasswordField;
	private JScrollPane certificateInfoScroll;
	/**
	 * Read-only display of the output folder. loadSettings and the directory handlers fill it, and
	 * saveSettings compares it with ruta_directorio when the directory option was already stored.
	 */
	private JTextField directoryField;
	private JTextField originalPathField;
	private JTextField timestampUserField;
	private JCheckBox renameCheck;
	private JLabel timestampPasswordLabel;
	private JLabel timestampPasswordLabel2;
	private JPanel commitmentPanel;
	private JTextField senderNameField;
	private JLabel notificationNameLabel;
    private JCheckBox signedOriginalFolderCheck;
    private JCheckBox keepOriginalCheckBox;
    private JCheckBox saveSignedFolderStructureCheckBox;
	private String downloadpath = null;
	private String alias = null;
    // Properties Object
    private Properties config;
    /**
     * Created on the first ancestor-added event of optionsPanel and reused afterwards. It is
     * started on every ancestor-added event and stopped on ancestor removal.
     */
    private Timer optionsTimer;
	
	/**
	 * Creates every control, groups the radios, wires each listener to its static handler with
	 * this panel, and lays out five tabs in this order: signature format, extended options,
	 * certificates, options and notifications. A row of help, save and exit buttons sits below the
	 * tabs. Controls start with the selected and enabled states set here, and loadSettings adjusts
	 * them afterwards.
	 */
	private void initComponents() {
		// Radios in the same ButtonGroup exclude each other. formatButtonGroup holds XAdES and
		// CMS, certificateSourceGroup the four certificate sources, destinationButtonGroup the
		// three output locations, pdfFormatGroup the two PDF formats and timestampAuthGroup the
		// two timestamp authentication modes.
		formatButtonGroup = new ButtonGroup();
		certificateSourceGroup = new ButtonGroup();
		destinationButtonGroup = new ButtonGroup();
		pdfFormatGroup = new ButtonGroup();
		timestampAuthGroup = new ButtonGroup();
		tabbedPane = new JTabbedPane();
		formatPanel = new JPanel();
		anyFilePanel = new JPanel();
		xadesRadio = new JRadioButton();
		pkcs7Radio = new JRadioButton();
		individualFileCheck = new JCheckBox();
		forceAttachedCheckBox = new JCheckBox();
		xadesXlCheckBox = new JCheckBox();
		pdfFormatPanel = new JPanel();
		contactRadio = new JRadioButton();
		antFormatRadio = new JRadioButton();
		renameCheck = new JCheckBox();
		ltvCheckBox = new JCheckBox();
		commitmentPanel = new JPanel();
		includeImageCheck = new JCheckBox();
		imagePathField = new JTextField();
		commitmentFieldLabel = new JLabel();
		policyDigestLabel = new JLabel();
		editTimestampButton = new JButton();
		addCommitmentButton = new JButton();
		pdfSignatureIconLabel = new JLabel();
		allPagesCheckBox = new JCheckBox();
		timestampPanel = new JPanel();
		timestampCheck = new JCheckBox();
		timestampServerCombo = new JComboBox<Object>();
		timestampAuthCheck = new JCheckBox();
		certificateRadioButton = new JRadioButton();
		timestampUserPasswordRadio = new JRadioButton();
		certificateLabel = new JLabel();
		certificatePasswordLabel = new JLabel();
		certificatePasswordField = new JPasswordField();
		certificateField = new JTextField();
		selectCertificateButton = new JButton();
		timestampPasswordLabel = new JLabel();
		timestampPasswordLabel2 = new JLabel();
		timestampUserField = new JTextField();
		timestampPasswordField = new JPasswordField();
		extendedPanel = new JPanel();
		productionPlacePanel = new JPanel();
		productionPlaceLabel = new JLabel();
		locationField = new JTextField();
		checkProductionPlaceCheckBox = new JCheckBox();
		cityLabel = new JLabel();
		policyIdLabel = new JLabel();
		policyHashLabel = new JLabel();
		countryLabel = new JLabel();
		cityField = new JTextField();
		provinceField = new JTextField();
		postalCodeField = new JTextField();
		countryField = new JTextField();
		commitmentsPanel = new JPanel();
		commitmentTypeLabel = new JLabel();
		commitmentTypeCombo = new JComboBox<Object>();
		commitmentCommentLabel = new JLabel();
		commitmentCommentScroll = new JScrollPane();
		commitmentCommentArea = new JTextArea();
		commitmentsCheck = new JCheckBox();
		reasonField = new JTextField();
		commitmentValueLabel = new JLabel();
		contactInfoPanel = new JPanel();
		contactLabel = new JLabel();
		contactInfoCheckBox = new JCheckBox();
		contactInfoField = new JTextField();
		certificatesPanel = new JPanel();
		certificateSelectionPanel = new JPanel();
		windowsCertRadio = new JRadioButton();
		p12CertRadio = new JRadioButton();
		applicationCertRadioButton = new JRadioButton();
		cardCertRadio = new JRadioButton();
		busyPanel = new JPanel();
		certInfoField = new JTextField();
		certificateInfoScroll = new JScrollPane();
		certInfoPane = new JEditorPane();
		optionsPanel = new JPanel();
		destinationPanel = new JPanel();
		askLocationRadio = new JRadioButton();
		defaultLocationRadio = new JRadioButton();
		directoryRadio = new JRadioButton();
		directoryField = new JTextField();
		directoryButton = new JButton();
		copyFolderStructureCheckBox = new JCheckBox();
		originalFilePanel = new JPanel();
		keepOriginalCheck = new JCheckBox();
		originalPathField = new JTextField();
		originalButton = new JButton();
		copyOriginalFolderStructureCheckBox = new JCheckBox();
		moveIfNeedToVerifyCheckBox = new JCheckBox();
		deleteOriginalCheckBox = new JCheckBox();
		otherOptionsPanel = new JPanel();
		showFileCheckBox = new JCheckBox();
		showPanelCheckBox = new JCheckBox();
		checkDniBox = new JCheckBox();
		checkSignerCert = new JCheckBox();
		notificationsPanel = new JPanel();
		notificationOptionsPanel = new JPanel();
		notificationCheckBox = new JCheckBox();
		enableGroupCheck = new JCheckBox();
		notifyAddressesField = new JTextField();
		addRecipientButton = new JButton();
		notifyAddressesButton = new JButton();
		addNoticeCheckBox = new JCheckBox();
		noticeScroll = new JScrollPane();
		commentArea = new JTextArea();
		notificationNameLabel = new JLabel();
		senderNameField = new JTextField();
		buttonsPanel = new JPanel();
		infoButton = new JButton();
		saveButton = new JButton();
		exitButton = new JButton();

		
		
		//======== this ========
		setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

		//======== tabbedPane ========
		tabbedPane.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				tabbedPaneMouseClicked(SignerWizardPanel.this, e);
			}
		});

		// Has the same base name as the static messages bundle and is obtained here through
		// ResourceBundle.getBundle for captions and accessible names.
		ResourceBundle bundle = ResourceBundle
				.getBundle("MessagesGUI");

		//======== formatPanel ========
		{

			//======== anyFilePanel ========
			{
				anyFilePanel
						.setBorder(BorderFactory
								.createTitledBorder(bundle
										.getString("WizardGUI.PanelCualquierArchivo")));

				//======== xadesRadio ========
				{
					// XAdES is preselected, so until loadSettings runs the generic-file format is
					// XAdES.
					formatButtonGroup.add(xadesRadio);
					xadesRadio.setSelected(true);
					xadesRadio.setText("XAdES (XML Advanced Electronic Signature)");
					xadesRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					// Selecting XAdES runs selectXlFormat. That also re-evaluates the image,
					// commitment and location controls and may warn about XL without a timestamp.
					xadesRadio.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							xadesRadioActionPerformed(SignerWizardPanel.this, e);
						}
					});
				}

				//======== pkcs7Radio ========
				{
					formatButtonGroup.add(pkcs7Radio);
					pkcs7Radio.setText("CMS/CAdES");
					pkcs7Radio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					// By the time this fires, the group has already moved the selection to CMS, so
					// the handler only refreshes the controls that depend on xadesRadio.
					pkcs7Radio.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							deselectXlActionPerformed(SignerWizardPanel.this, e);
						}
					});
				}

				//---- individualFileCheck ----
				individualFileCheck.setText(bundle.getString("signer.pkcs7_ind"));
				individualFileCheck.setBorder(null);

				//---- forceAttachedCheckBox ----
				forceAttachedCheckBox.setText(bundle.getString("WizardGUI.forceattached"));
				forceAttachedCheckBox.setBorder(null);

				//---- xadesXlCheckBox ----
				xadesXlCheckBox.setText(bundle.getString("signer.format.xades.xl"));
				// Empty action command; the handler reads the selection state directly.
				xadesXlCheckBox.setActionCommand("");
				xadesXlCheckBox.setBorder(null);
				// The handler warns and unticks XL when no timestamp is selected.
				xadesXlCheckBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						xadesXlCheckBoxActionPerformed(SignerWizardPanel.this, e);
					}
				});

				GroupLayout anyFilePanelLayout = new GroupLayout(anyFilePanel);
				anyFilePanel.setLayout(anyFilePanelLayout);
				anyFilePanelLayout.setHorizontalGroup(anyFilePanelLayout.createParallelGroup()
						.add(anyFilePanelLayout.createSequentialGroup()
							.add(anyFilePanelLayout.createParallelGroup()
								.add(xadesRadio)
								.add(individualFileCheck)
								.add(forceAttachedCheckBox)
								.add(pkcs7Radio)
								.add(xadesXlCheckBox))
							.add(179, 186, Short.MAX_VALUE))
				);
				anyFilePanelLayout.setVerticalGroup(anyFilePanelLayout.createParallelGroup()
						.add(GroupLayout.TRAILING, anyFilePanelLayout.createSequentialGroup()
							.add(xadesRadio, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(pkcs7Radio, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
							.add(7, 7, 7)
							.add(xadesXlCheckBox)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(individualFileCheck, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(forceAttachedCheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
			}

			//======== pdfFormatPanel ========
			{
				pdfFormatPanel
						.setBorder(BorderFactory
								.createTitledBorder(bundle
										.getString("WizardGUI.PanelArchivoPDF")));

				//======== contactRadio ========
				{
					// contactRadio is the PDF/PAdES choice. It shares pdfFormatGroup with
					// antFormatRadio, and several enabled-state rules use antFormatRadio as its
					// opposite.
					pdfFormatGroup.add(contactRadio);
					contactRadio.setText("PDF/PAdES");
					contactRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					contactRadio.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							contactRadioActionPerformed(SignerWizardPanel.this, e);
						}
					});
				}

				//======== antFormatRadio ========
				{
					pdfFormatGroup.add(antFormatRadio);
					// The previous PDF format is preselected, matching the formato_firmaPDF
					// default of ant.
					antFormatRadio.setSelected(true);
					antFormatRadio.setText(bundle
							.getString("signer.anteriorPDF"));
					antFormatRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					antFormatRadio.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							antFormatRadioActionPerformed(SignerWizardPanel.this, e);
						}
					});
				}

				//---- renameCheck ----
				renameCheck.setText(bundle.getString("WizardGUI.PanelArchivoPDF.check.rename"));
				renameCheck.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				// Enabled only when selectXadesFormat switches to PDF/PAdES; selectBasicFormat
				// disables it again.
				renameCheck.setEnabled(false);

				//---- ltvCheckBox ----
				ltvCheckBox.setText(bundle.getString("signer.format.pdf.ltv"));
				ltvCheckBox.setActionCommand("");
				// Ticking LTV runs warnLtvWithoutTimestamp, which unticks it again when
				// timestamping is off.
				ltvCheckBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						ltvCheckBoxActionPerformed(SignerWizardPanel.this, e);
					}
				});

				GroupLayout pdfFormatPanelLayout = new GroupLayout(pdfFormatPanel);
				pdfFormatPanel.setLayout(pdfFormatPanelLayout);
				pdfFormatPanelLayout.setHorizontalGroup(pdfFormatPanelLayout.createParallelGroup()
						.add(pdfFormatPanelLayout.createSequentialGroup()
							.add(pdfFormatPanelLayout.createParallelGroup()
								.add(antFormatRadio)
								.add(contactRadio)
								.add(renameCheck)
								.add(pdfFormatPanelLayout.createSequentialGroup()
									.addContainerGap()
									.add(ltvCheckBox)))
							.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
				pdfFormatPanelLayout.setVerticalGroup(pdfFormatPanelLayout.createParallelGroup()
						.add(pdfFormatPanelLayout.createSequentialGroup()
							.add(antFormatRadio)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(contactRadio)
							.addPreferredGap(LayoutStyle.UNRELATED)
							.add(ltvCheckBox)
							.addPreferredGap(LayoutStyle.RELATED, 15, Short.MAX_VALUE)
							.add(renameCheck))
				);
			}

			//======== commitmentPanel ========
			{
				// The border title here is a fixed string rather than a bundle key.
				commitmentPanel.setBorder(BorderFactory.createTitledBorder("Imagen de la firma"));

				//---- includeImageCheck ----
				includeImageCheck.setText(bundle.getString("signer.signatureimage"));
				includeImageCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
				// Stays disabled until updateCommitmentControls finds XAdES or PDF/PAdES selected,
				// or the lite-module rules in the constructor enable it.
				includeImageCheck.setEnabled(false);
				includeImageCheck.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						includeImageCheckActionPerformed(SignerWizardPanel.this, e);
					}
				});

				//---- imagePathField ----
				imagePathField.setEditable(false);

				//---- commitmentFieldLabel ----
				commitmentFieldLabel.setText(bundle.getString("imagen"));

				//---- policyDigestLabel ----
				policyDigestLabel.setText(bundle
						.getString("signer.signaturewidgetlocation"));
				policyDigestLabel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

				//---- editTimestampButton ----
				editTimestampButton.setIcon(new ImageIcon(getClass()
						.getResource("/imagenes/move_image_48.png")));
				// The button opens previewPdfActionPerformed, the placement dialog for the visible
				// PDF signature. It starts disabled and updateCommitmentControls enables it only
				// while PDF/PAdES is selected.
				editTimestampButton.setBorder(BorderFactory
						.createEmptyBorder(0, 0, 0, 0));
				editTimestampButton.setEnabled(false);
				editTimestampButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						previewPdfActionPerformed(SignerWizardPanel.this, e);
					}
				});

				//---- addCommitmentButton ----
				addCommitmentButton.setIcon(new ImageIcon(getClass()
						.getResource("/imagenes/open24.png")));
				addCommitmentButton.setEnabled(false);
				addCommitmentButton.setMaximumSize(new Dimension(32, 32));
				addCommitmentButton.setMinimumSize(new Dimension(32, 32));
				addCommitmentButton.setPreferredSize(new Dimension(32, 32));
				// Opens chooseImageActionPerformed. It is enabled together with imagePathField
				// when the include-image box is both ticked and enabled.
				addCommitmentButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						chooseImageActionPerformed(SignerWizardPanel.this, e);
					}
				});

				//---- pdfSignatureIconLabel ----
				pdfSignatureIconLabel.setIcon(new ImageIcon(getClass()
						.getResource("/imagenes/eliminar16.gif")));

				//---- allPagesCheckBox ----
				allPagesCheckBox.setText(bundle.getString("signer.signaturewidgetallpages.title"));
				allPagesCheckBox.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

				GroupLayout commitmentPanelLayout = new GroupLayout(commitmentPanel);
				commitmentPanel.setLayout(commitmentPanelLayout);
				commitmentPanelLayout.setHorizontalGroup(commitmentPanelLayout.createParallelGroup()
						.add(commitmentPanelLayout.createSequentialGroup()
							.add(includeImageCheck)
							.add(0, 0, Short.MAX_VALUE))
						.add(commitmentPanelLayout.createSequentialGroup()
							.add(commitmentPanelLayout.createParallelGroup()
								.add(commitmentPanelLayout.createSequentialGroup()
									.add(commitmentPanelLayout.createParallelGroup()
										.add(commitmentPanelLayout.createSequentialGroup()
											.add(16, 16, 16)
											.add(commitmentFieldLabel))
										.add(policyDigestLabel))
									.add(commitmentPanelLayout.createParallelGroup()
										.add(commitmentPanelLayout.createSequentialGroup()
											.add(28, 28, 28)
											.add(editTimestampButton, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE)
											.add(18, 18, 18)
											.add(commitmentPanelLayout.createParallelGroup()
												.add(commitmentPanelLayout.createSequentialGroup()
													.add(0, 0, Short.MAX_VALUE)
													.add(addCommitmentButton, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE))
												.add(commitmentPanelLayout.createSequentialGroup()
													.add(pdfSignatureIconLabel)
													.add(0, 0, Short.MAX_VALUE))))
										.add(commitmentPanelLayout.createSequentialGroup()
											.addPreferredGap(LayoutStyle.RELATED)
											.add(imagePathField))))
								.add(commitmentPanelLayout.createSequentialGroup()
									.add(allPagesCheckBox)
									.add(0, 0, Short.MAX_VALUE)))
							.addContainerGap())
				);
				commitmentPanelLayout.setVerticalGroup(commitmentPanelLayout.createParallelGroup()
						.add(commitmentPanelLayout.createSequentialGroup()
							.add(includeImageCheck)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(commitmentPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(imagePathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(commitmentFieldLabel))
							.add(commitmentPanelLayout.createParallelGroup()
								.add(commitmentPanelLayout.createSequentialGroup()
									.addPreferredGap(LayoutStyle.RELATED)
									.add(addCommitmentButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
									.addContainerGap())
								.add(GroupLayout.TRAILING, commitmentPanelLayout.createSequentialGroup()
									.addPreferredGap(LayoutStyle.RELATED, 12, Short.MAX_VALUE)
									.add(commitmentPanelLayout.createParallelGroup()
										.add(pdfSignatureIconLabel)
										.add(policyDigestLabel)
										.add(editTimestampButton, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE))
									.addPreferredGap(LayoutStyle.RELATED, 13, Short.MAX_VALUE)
									.add(allPagesCheckBox))))
				);
			}			
			// Only the accessible name is set, because the button shows an icon and no text.
			addCommitmentButton.getAccessibleContext()
					.setAccessibleName(bundle.getString("seleccionar"));

			//======== timestampPanel ========
			{
				timestampPanel.setBorder(BorderFactory.createTitledBorder(bundle
						.getString("WizardGUI.PanelTitleTimestamp")));

				//---- timestampCheck ----
				timestampCheck.setText(bundle.getString("signer.applytsp"));
				timestampCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
				// Toggling the timestamp box enables the server combo and the authentication box,
				// then re-checks the XL and LTV options, which depend on it.
				timestampCheck.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						timestampCheckActionPerformed(SignerWizardPanel.this, e);
					}
				});

				//---- timestampServerCombo ----
				timestampServerCombo.setModel(new DefaultComboBoxModel<Object>(new String[] {
					"ACCV",
					"Camerfirma TSU2",
					"FNMT APE",
					"FNMT"
				}));
				timestampServerCombo.setSelectedItem("Camerfirma");
				// Disabled until a timestamp is requested, either by loadSettings for a non-empty
				// sello_tiempo or by timestampCheckActionPerformed.
				timestampServerCombo.setEnabled(false);
				// A selection change delivers a DESELECTED and a SELECTED event, so
				// refreshTimestampState runs twice. The second run with the same selection gives
				// the same result.
				timestampServerCombo.addItemListener(new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						comboItemStateChanged(SignerWizardPanel.this, e);
					}
				});

				//---- timestampAuthCheck ----
				timestampAuthCheck.setText(bundle
						.getString("signerwizardpanel.autentificacion"));
				timestampAuthCheck
						.setToolTipText("Marcar para seleccionar autentificaci\u00f3n en la petici\u00f3n de timestamp");
				timestampAuthCheck.setBorder(null);
				// Enabled only while the timestamp box is ticked.
				timestampAuthCheck.setEnabled(false);
				timestampAuthCheck.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						timestampAuthCheckActionPerformed(SignerWizardPanel.this, e);
					}
				});

				//---- certificateRadioButton ----
				certificateRadioButton.setSelected(true);
				// Preselected inside timestampAuthGroup, so certificate authentication is the
				// default mode when authentication is first turned on.
				certificateRadioButton.setText("Certificado");
				certificateRadioButton.setEnabled(false);
				certificateRadioButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						fileCertificateOptionActionPerformed(SignerWizardPanel.this, e);
					}
				});
				// The radio joins the group after its listener is added. Grouping is what makes
				// the two authentication modes exclude each other.
				timestampAuthGroup.add(certificateRadioButton);

				//---- timestampUserPasswordRadio ----
				timestampUserPasswordRadio
						.setText("Usuario y contrase\u00f1a");
				timestampUserPasswordRadio.setEnabled(false);
				// Choosing user and password disables and clears the certificate name and PIN
				// fields, then loads the stored user for the current server.
				timestampUserPasswordRadio.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						storeCertificateOptionActionPerformed(SignerWizardPanel.this, e);
					}
				});
				timestampAuthGroup.add(timestampUserPasswordRadio);

				//---- certificateLabel ----
				certificateLabel.setText("Certificado :");
				certificateLabel.setEnabled(false);

				//---- certificatePasswordLabel ----
				certificatePasswordLabel.setText("Pin :");
				certificatePasswordLabel.setEnabled(false);

				//---- certificatePasswordField ----
				certificatePasswordField.setEnabled(false);

				//---- certificateField ----
				certificateField.setEditable(false);

				//---- selectCertificateButton ----
				selectCertificateButton.setIcon(new ImageIcon(getClass()
						.getResource("/imagenes/open24.png")));
				selectCertificateButton.setEnabled(false);
				selectCertificateButton.setMaximumSize(new Dimension(32, 32));
				selectCertificateButton.setMinimumSize(new Dimension(32, 32));
				selectCertificateButton.setPreferredSize(new Dimension(32, 32));
				// Opens the .pfx and .p12 chooser for the timestamp authentication certificate.
				selectCertificateButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						chooseP12FileActionPerformed(SignerWizardPanel.this, e);
					}
				});

				//---- timestampPasswordLabel ----
				timestampPasswordLabel.setText(bundle
						.getString("viewer.send.panel.password"));
				timestampPasswordLabel
						.setToolTipText("Password para la autentificaci\u00f3n de petici\u00f3n de timestamp.");
				timestampPasswordLabel.setEnabled(false);

				//---- timestampPasswordLabel2 ----
				timestampPasswordLabel2.setText(bundle
						.getString("viewer.send.panel.usuario"));
				timestampPasswordLabel2
						.setToolTipText("usuario de autentificaci\u00f3n para el timestamp.");
				timestampPasswordLabel2.setEnabled(false);

				//---- timestampUserField ----
				timestampUserField
						.setToolTipText("usuario de autentificaci\u00f3n para el timestamp.");
				timestampUserField.setEnabled(false);

				//---- timestampPasswordField ----
				timestampPasswordField
						.setToolTipText("Password para la autentificaci\u00f3n de petici\u00f3n de timestamp.");
				timestampPasswordField.setEnabled(false);

				GroupLayout timestampPanelLayout = new GroupLayout(
						timestampPanel);
				timestampPanel.setLayout(timestampPanelLayout);
				timestampPanelLayout.setHorizontalGroup(timestampPanelLayout
						.createParallelGroup()
						.add(timestampPanelLayout
								.createSequentialGroup()
								.addContainerGap()
								.add(timestampPanelLayout
										.createParallelGroup()
										.add(timestampPanelLayout
												.createSequentialGroup()
												.add(8, 8, 8)
												.add(timestampPanelLayout
														.createParallelGroup(
																GroupLayout.TRAILING)
														.add(certificatePasswordLabel)
														.add(certificateLabel))
												.addPreferredGap(
														LayoutStyle.UNRELATED)
												.add(timestampPanelLayout
														.createParallelGroup()
														.add(timestampPanelLayout
																.createSequentialGroup()
																.add(certificatePasswordField)
																.add(18, 18, 18)
																.add(selectCertificateButton,
																		GroupLayout.PREFERRED_SIZE,
																		32,
																		GroupLayout.PREFERRED_SIZE))
														.add(certificateField)))
										.add(timestampPanelLayout
												.createSequentialGroup()
												.add(timestampPanelLayout
														.createParallelGroup(
																GroupLayout.TRAILING)
														.add(timestampPasswordLabel)
														.add(timestampPasswordLabel2))
												.addPreferredGap(
														LayoutStyle.UNRELATED)
												.add(timestampPanelLayout
														.createParallelGroup()
														.add(timestampUserField)
														.add(timestampPasswordField)))
										.add(timestampPanelLayout
												.createSequentialGroup()
												.add(timestampPanelLayout
														.createParallelGroup()
														.add(timestampAuthCheck)
														.add(certificateRadioButton)
														.add(timestampUserPasswordRadio)
														.add(timestampServerCombo,
																GroupLayout.PREFERRED_SIZE,
																198,
																GroupLayout.PREFERRED_SIZE))
												.add(0, 0, Short.MAX_VALUE)))
								.addContainerGap())
						.add(timestampPanelLayout
								.createSequentialGroup()
								.add(timestampCheck)
								.add(0, 0, Short.MAX_VALUE)));
				timestampPanelLayout
						.setVerticalGroup(timestampPanelLayout
								.createParallelGroup()
								.add(GroupLayout.TRAILING,
										timestampPanelLayout
												.createSequentialGroup()
												.add(timestampCheck)
												.add(3, 3, 3)
												.add(timestampServerCombo,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.add(8, 8, 8)
												.add(timestampAuthCheck)
												.addPreferredGap(
														LayoutStyle.UNRELATED)
												.add(certificateRadioButton)
												.addPreferredGap(
														LayoutStyle.UNRELATED)
												.add(timestampPanelLayout
														.createParallelGroup()
														.add(certificateLabel)
														.add(certificateField,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
												.addPreferredGap(
														LayoutStyle.RELATED)
												.add(timestampPanelLayout
														.createParallelGroup()
														.add(timestampPanelLayout
																.createSequentialGroup()
																.add(timestampPanelLayout
																		.createParallelGroup(
																				GroupLayout.BASELINE)
																		.add(certificatePasswordField,
																				GroupLayout.PREFERRED_SIZE,
																				GroupLayout.DEFAULT_SIZE,
																				GroupLayout.PREFERRED_SIZE)
																		.add(certificatePasswordLabel))
																.addPreferredGap(
																		LayoutStyle.RELATED)
																.add(timestampUserPasswordRadio))
														.add(selectCertificateButton,
																GroupLayout.PREFERRED_SIZE,
																32,
																GroupLayout.PREFERRED_SIZE))
												.addPreferredGap(
														LayoutStyle.RELATED)
												.add(timestampPanelLayout
														.createParallelGroup(
																GroupLayout.BASELINE)
														.add(timestampUserField,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.add(timestampPasswordLabel2))
												.addPreferredGap(
														LayoutStyle.RELATED)
												.add(timestampPanelLayout
														.createParallelGroup()
														.add(timestampPasswordLabel,
																GroupLayout.PREFERRED_SIZE,
																16,
																GroupLayout.PREFERRED_SIZE)
														.add(timestampPasswordField,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))));
			}

			GroupLayout formatPanelLayout = new GroupLayout(formatPanel);
			formatPanel.setLayout(formatPanelLayout);
			formatPanelLayout.setHorizontalGroup(formatPanelLayout
					.createParallelGroup().add(
							formatPanelLayout
									.createSequentialGroup()
									.addContainerGap()
									.add(formatPanelLayout
											.createParallelGroup()
											.add(pdfFormatPanel,
													GroupLayout.DEFAULT_SIZE,
													GroupLayout.DEFAULT_SIZE,
													Short.MAX_VALUE)
											.add(GroupLayout.TRAILING,
													anyFilePanel,
													GroupLayout.DEFAULT_SIZE,
													GroupLayout.DEFAULT_SIZE,
													Short.MAX_VALUE)
											.add(commitmentPanel,
													GroupLayout.DEFAULT_SIZE,
													GroupLayout.DEFAULT_SIZE,
													Short.MAX_VALUE)
											.add(timestampPanel,
													GroupLayout.DEFAULT_SIZE,
													GroupLayout.DEFAULT_SIZE,
													Short.MAX_VALUE))
									.addContainerGap()));
			formatPanelLayout.setVerticalGroup(formatPanelLayout
					.createParallelGroup().add(
							formatPanelLayout
									.createSequentialGroup()
									.addContainerGap()
									.add(anyFilePanel,
											GroupLayout.PREFERRED_SIZE, 127,
											GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(LayoutStyle.RELATED)
									.add(pdfFormatPanel,
											GroupLayout.PREFERRED_SIZE,
											GroupLayout.DEFAULT_SIZE,
											GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(LayoutStyle.RELATED)
									.add(commitmentPanel,
											GroupLayout.PREFERRED_SIZE,
											GroupLayout.DEFAULT_SIZE,
											GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(LayoutStyle.RELATED)
									.add(timestampPanel,
											GroupLayout.PREFERRED_SIZE,
											GroupLayout.DEFAULT_SIZE,
											GroupLayout.PREFERRED_SIZE)
									.addContainerGap(148, Short.MAX_VALUE)));
			anyFilePanel.getAccessibleContext().setAccessibleName(
					bundle.getString("AnyFile"));
			pdfFormatPanel.getAccessibleContext().setAccessibleName(
					bundle.getString("PDFile"));
		}
		// First tab. The later tabs are appended in the order the blocks below call addTab, and
		// nextStep and previousStep move through them by index.
		tabbedPane.addTab(bundle.getString("WizardGUI.FormatoFirma"),
				formatPanel);

		//======== extendedPanel ========
		{

			//======== productionPlacePanel ========
			{
				// Fixed border title rather than a bundle key.
				productionPlacePanel.setBorder(BorderFactory.createTitledBorder("Lugar de la firma"));

				//---- productionPlaceLabel ----
				productionPlaceLabel.setText(bundle
						.getString("signerwizard.extended.signatureproductionplace"));
				productionPlaceLabel.setToolTipText(bundle
						.getString("signerwizard.extended.signatureproductionplacepdf.tooltip"));
				// All location labels and fields start disabled. updatePolicyFields enables them
				// according to the format radios and the location box.
				productionPlaceLabel.setEnabled(false);

				//---- locationField ----
				locationField
						.setToolTipText(bundle
								.getString("signerwizard.extended.signatureproductionplacepdf.tooltip"));
				locationField.setEnabled(false);

				//---- checkProductionPlaceCheckBox ----
				checkProductionPlaceCheckBox.setText(bundle.getString(
						"signerwizard.extended.checksignatureproductionplace"));
				checkProductionPlaceCheckBox.setToolTipText(bundle.getString(
						"signerwizard.extended.signatureproductionplace.tooltip"));
				checkProductionPlaceCheckBox.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				// The box enables the location fields through updatePolicyFields. The single
				// location field needs PDF/PAdES, while the city, province, postal code and
				// country fields need XAdES together with the previous PDF format.
				checkProductionPlaceCheckBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updatePolicyFields();
					}
				});

				//---- cityLabel ----
				cityLabel.setText(bundle.getString("signerwizard.extended.city"));
				cityLabel.setEnabled(false);

				//---- policyIdLabel ----
				policyIdLabel.setText(bundle.getString(
						"signerwizard.extended.province"));
				// policyIdLabel carries the province caption and sits beside provinceField in the
				// layout.
				policyIdLabel.setEnabled(false);

				//---- policyHashLabel ----
				policyHashLabel.setText(bundle.getString(
						"signerwizard.extended.postalcode"));
				// policyHashLabel carries the postal code caption and sits beside postalCodeField.
				policyHashLabel.setEnabled(false);

				//---- countryLabel ----
				countryLabel.setText(bundle.getString("signerwizard.extended.country"));
				countryLabel.setEnabled(false);

				//---- cityField ----
				cityField.setEnabled(false);

				//---- provinceField ----
				provinceField.setEnabled(false);

				//---- postalCodeField ----
				postalCodeField.setEnabled(false);

				//---- countryField ----
				countryField.setEnabled(false);

				GroupLayout productionPlacePanelLayout = new GroupLayout(productionPlacePanel);
				productionPlacePanel.setLayout(productionPlacePanelLayout);
				productionPlacePanelLayout.setHorizontalGroup(
					productionPlacePanelLayout.createParallelGroup()
						.add(productionPlacePanelLayout.createSequentialGroup()
							.addContainerGap()
							.add(productionPlacePanelLayout.createParallelGroup()
								.add(productionPlaceLabel)
								.add(policyIdLabel)
								.add(policyHashLabel)
								.add(countryLabel)
								.add(cityLabel))
							.add(13, 13, 13)
							.add(productionPlacePanelLayout.createParallelGroup()
								.add(locationField)
								.add(countryField)
								.add(postalCodeField)
								.add(provinceField)
								.add(cityField))
							.addContainerGap())
						.add(productionPlacePanelLayout.createSequentialGroup()
							.add(checkProductionPlaceCheckBox)
							.add(0, 0, Short.MAX_VALUE))
				);
				productionPlacePanelLayout.setVerticalGroup(
					productionPlacePanelLayout.createParallelGroup()
						.add(productionPlacePanelLayout.createSequentialGroup()
							.add(checkProductionPlaceCheckBox)
							.addPreferredGap(LayoutStyle.UNRELATED)
							.add(productionPlacePanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(productionPlaceLabel)
								.add(locationField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
							.addPreferredGap(LayoutStyle.RELATED)
							.add(productionPlacePanelLayout.createParallelGroup(GroupLayout.LEADING, false)
								.add(cityField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(productionPlacePanelLayout.createSequentialGroup()
									.add(5, 5, 5)
									.add(cityLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
							.addPreferredGap(LayoutStyle.RELATED)
							.add(productionPlacePanelLayout.createParallelGroup(GroupLayout.LEADING, false)
								.add(provinceField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(productionPlacePanelLayout.createSequentialGroup()
									.add(5, 5, 5)
									.add(policyIdLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
							.addPreferredGap(LayoutStyle.RELATED)
							.add(productionPlacePanelLayout.createParallelGroup(GroupLayout.LEADING, false)
								.add(postalCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(productionPlacePanelLayout.createSequentialGroup()
									.add(5, 5, 5)
									.add(policyHashLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
							.addPreferredGap(LayoutStyle.RELATED)
							.add(productionPlacePanelLayout.createParallelGroup()
								.add(countryField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.add(countryLabel, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE))
							.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
				checkProductionPlaceCheckBox.getAccessibleContext().setAccessibleDescription("");
			}

			//======== commitmentsPanel ========
			{
				commitmentsPanel.setBorder(BorderFactory.createTitledBorder("Acuerdos de firma"));

				//---- commitmentTypeLabel ----
				commitmentTypeLabel.setText(bundle.getString(
						"signerwizard.extended.signaturecommitmenttype"));
				commitmentTypeLabel.setEnabled(false);

				//---- commitmentTypeCombo ----
				commitmentTypeCombo.setModel(new DefaultComboBoxModel<Object>(commitmentOptions));
				commitmentTypeCombo.setSelectedItem("Origen");
				commitmentTypeCombo.setToolTipText(bundle.getString(
						"signerwizard.extended.commitmentcombo.tooltip"));
				// updateCommitmentFields enables it only for XAdES with the previous PDF format
				// and a ticked commitments box.
				commitmentTypeCombo.setEnabled(false);

				//---- commitmentCommentLabel ----
				commitmentCommentLabel
						.setText(bundle
								.getString("signerwizard.extended.signaturecommitmentcomment"));
				commitmentCommentLabel.setEnabled(false);

				//======== commitmentCommentScroll ========
				{

					//---- commitmentCommentArea ----
					commitmentCommentArea.setColumns(20);
					commitmentCommentArea.setRows(5);
					commitmentCommentArea.setEnabled(false);
					commitmentCommentScroll.setViewportView(commitmentCommentArea);
				}

				//---- commitmentsCheck ----
				commitmentsCheck.setText(bundle.getString(
						"signerwizard.extended.checksignaturecommitments"));
				commitmentsCheck.setToolTipText(bundle.getString(
						"signerwizard.extended.checksignaturecommitments.tooltip"));
				commitmentsCheck.setBorder(null);
				// Toggling the box re-runs updateCommitmentFields, which decides which commitment
				// inputs can be edited.
				commitmentsCheck.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateCommitmentFields();
					}
				});

				//---- reasonField ----
				reasonField
						.setToolTipText(bundle
								.getString("signerwizard.extended.signaturereason.tooltip"));
				// The reason field belongs to PDF/PAdES. updateCommitmentFields enables it only
				// when contactRadio is selected and the box is ticked.
				reasonField.setEnabled(false);

				//---- commitmentValueLabel ----
				commitmentValueLabel
						.setText(bundle
								.getString("signerwizard.extended.signaturereason"));
				commitmentValueLabel
						.setToolTipText(bundle
								.getString("signerwizard.extended.signaturereason.tooltip"));
				commitmentValueLabel.setEnabled(false);

				GroupLayout commitmentsPanelLayout = new GroupLayout(
						commitmentsPanel);
				commitmentsPanel.setLayout(commitmentsPanelLayout);
				commitmentsPanelLayout.setHorizontalGroup(commitmentsPanelLayout
						.createParallelGroup().add(
								commitmentsPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.add(commitmentsPanelLayout
												.createParallelGroup()
												.add(commitmentCommentLabel)
												.add(commitmentTypeLabel)
												.add(commitmentValueLabel))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(commitmentsPanelLayout
												.createParallelGroup()
												.add(commitmentsPanelLayout
														.createSequentialGroup()
														.add(commitmentsPanelLayout
																.createParallelGroup()
																.add(commitmentCommentScroll,
																		GroupLayout.PREFERRED_SIZE,
																		0,
																		Short.MAX_VALUE)
																.add(reasonField))
														.add(10, 10, 10))
												.add(commitmentsPanelLayout
														.createSequentialGroup()
														.add(commitmentTypeCombo,
																0, 172,
																Short.MAX_VALUE)
														.add(61, 61, 61)))
										.add(2, 2, 2))
						.add(commitmentsPanelLayout
								.createSequentialGroup()
								.add(commitmentsCheck)
								.add(0, 0, Short.MAX_VALUE)));
				commitmentsPanelLayout
						.setVerticalGroup(commitmentsPanelLayout
								.createParallelGroup()
								.add(GroupLayout.TRAILING,
										commitmentsPanelLayout
												.createSequentialGroup()
												.add(commitmentsCheck)
												.add(19, 19, 19)
												.add(commitmentsPanelLayout
														.createParallelGroup()
														.add(commitmentTypeCombo,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.add(commitmentTypeLabel))
												.add(18, 18, 18)
												.add(commitmentsPanelLayout
														.createParallelGroup()
														.add(commitmentCommentScroll,
																GroupLayout.PREFERRED_SIZE,
																98,
																GroupLayout.PREFERRED_SIZE)
														.add(commitmentCommentLabel))
												.addPreferredGap(
														LayoutStyle.UNRELATED)
												.add(commitmentsPanelLayout
														.createParallelGroup()
														.add(commitmentValueLabel)
														.add(reasonField,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
												.addContainerGap(
														GroupLayout.DEFAULT_SIZE,
														Short.MAX_VALUE)));
			}

			//======== contactInfoPanel ========
			{
				// Fixed border title rather than a bundle key.
				contactInfoPanel.setBorder(BorderFactory.createTitledBorder("Informaci\u00f3n de contacto"));

				//---- contactLabel ----
				contactLabel.setText("Contacto :");

				//---- contactInfoCheckBox ----
				contactInfoCheckBox.setText("Aplicar informaci\u00f3n de contacto");
				// updateLtvControls handles the contact information controls: the box can be used
				// only with PDF/PAdES selected, and the label and field follow the box.
				contactInfoCheckBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateLtvControls();
					}
				});

				//---- contactInfoField ----
				contactInfoField.setToolTipText("");

				GroupLayout contactInfoPanelLayout = new GroupLayout(contactInfoPanel);
				contactInfoPanel.setLayout(contactInfoPanelLayout);
				contactInfoPanelLayout.setHorizontalGroup(
					contactInfoPanelLayout.createParallelGroup()
						.add(contactInfoPanelLayout.createSequentialGroup()
							.add(contactInfoCheckBox)
							.add(0, 0, Short.MAX_VALUE))
						.add(contactInfoPanelLayout.createSequentialGroup()
							.addContainerGap()
							.add(contactLabel)
							.addPreferredGap(LayoutStyle.RELATED, 120, Short.MAX_VALUE)
							.add(contactInfoField, GroupLayout.PREFERRED_SIZE, 222, GroupLayout.PREFERRED_SIZE)
							.addContainerGap())
				);
				contactInfoPanelLayout.setVerticalGroup(
					contactInfoPanelLayout.createParallelGroup()
						.add(contactInfoPanelLayout.createSequentialGroup()
							.add(contactInfoCheckBox)
							.addPreferredGap(LayoutStyle.UNRELATED)
							.add(contactInfoPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(contactLabel)
								.add(contactInfoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
							.addContainerGap(33, Short.MAX_VALUE))
				);
			}

			GroupLayout extendedPanelLayout = new GroupLayout(extendedPanel);
			extendedPanel.setLayout(extendedPanelLayout);
			extendedPanelLayout.setHorizontalGroup(
				extendedPanelLayout.createParallelGroup()
					.add(extendedPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(extendedPanelLayout.createParallelGroup()
							.add(GroupLayout.TRAILING, commitmentsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(GroupLayout.TRAILING, productionPlacePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(contactInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addContainerGap())
			);
			extendedPanelLayout.setVerticalGroup(
				extendedPanelLayout.createParallelGroup()
					.add(extendedPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(productionPlacePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(commitmentsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(contactInfoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(275, Short.MAX_VALUE))
			);
		}
		tabbedPane.addTab(bundle.getString("signerwizard.tab.extended.title"), extendedPanel);

		//======== certificatesPanel ========
		{

			//======== certificateSelectionPanel ========
			{
				certificateSelectionPanel
						.setBorder(BorderFactory
								.createTitledBorder(bundle
										.getString("WizardGUI.PanelSelecCert")));

				//======== windowsCertRadio ========
				{
					// The store radio is preselected until loadSettings chooses a radio from
					// tipo_certificado.
					certificateSourceGroup.add(windowsCertRadio);
					windowsCertRadio.setSelected(true);
					windowsCertRadio.setText(bundle
							.getString("WizardGUI.RadioCertWin"));
					windowsCertRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					windowsCertRadio.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Opens the certificate store dialog. The certificate it returns,
							// possibly null, replaces the current one.
							storeCertificateRadioActionPerformed(SignerWizardPanel.this, e);
						}
					});
				}

				//======== p12CertRadio ========
				{
					certificateSourceGroup.add(p12CertRadio);
					p12CertRadio.setText(bundle
							.getString("WizardGUI.RadioCertP12"));
					p12CertRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					p12CertRadio.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Asks for a .p12 file and its password and loads it through
							// loadCertificate.
							p12CertificateRadioActionPerformed(SignerWizardPanel.this, e);
						}
					});
				}

				//======== applicationCertRadioButton ========
				{
					certificateSourceGroup.add(applicationCertRadioButton);
					applicationCertRadioButton.setText(bundle
							.getString("WizardGUI.RadioCertApli"));
					applicationCertRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					applicationCertRadioButton.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Uses the certificate configured for the application through
							// ConfigKeys.
							defaultCertificateRadioActionPerformed(SignerWizardPanel.this, e);
						}
					});
				}

				//======== cardCertRadio ========
				{
					certificateSourceGroup.add(cardCertRadio);
					cardCertRadio.setText(bundle
							.getString("WizardGUI.RadioCertMostrar"));
					cardCertRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					cardCertRadio.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// The card radio needs no selection step; its handler only clears the
							// shown certificate details and the saved password.
							clearCertificateActionPerformed(SignerWizardPanel.this, e);
						}
					});
				}

				GroupLayout certificateSelectionPanelLayout = new GroupLayout(certificateSelectionPanel);
				certificateSelectionPanel.setLayout(certificateSelectionPanelLayout);
				certificateSelectionPanelLayout.setHorizontalGroup(certificateSelectionPanelLayout.createParallelGroup()
						.add(certificateSelectionPanelLayout.createSequentialGroup()
							.add(certificateSelectionPanelLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(GroupLayout.LEADING, windowsCertRadio, GroupLayout.DEFAULT_SIZE, 368, Short.MAX_VALUE)
								.add(GroupLayout.LEADING, p12CertRadio)
								.add(GroupLayout.LEADING, certificateSelectionPanelLayout.createSequentialGroup()
									.add(certificateSelectionPanelLayout.createParallelGroup(GroupLayout.TRAILING)
										.add(GroupLayout.LEADING, applicationCertRadioButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.add(GroupLayout.LEADING, cardCertRadio, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
									.add(16, 16, 16)))
							.add(45, 45, 45))
				);
				certificateSelectionPanelLayout.setVerticalGroup(certificateSelectionPanelLayout.createParallelGroup()
						.add(certificateSelectionPanelLayout.createSequentialGroup()
							.add(cardCertRadio)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(applicationCertRadioButton)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(windowsCertRadio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(p12CertRadio))
				);
			}

			//======== busyPanel ========
			{
				// Shows the common name in certInfoField, and the organisation, department, title,
				// identifier and issuer in certInfoPane.
				busyPanel.setBorder(BorderFactory.createTitledBorder(bundle
						.getString("WizardGUI.PanelInfoCert")));
				certInfoField.setEditable(false);

				//======== certInfoPane ========
				{
					certInfoPane.setEditable(false);
					// HTML content type, so the <br> separators in the detail strings become line
					// breaks.
					certInfoPane.setContentType("text/html");
					certificateInfoScroll.setViewportView(certInfoPane);
				}

				GroupLayout busyPanelLayout = new GroupLayout(busyPanel);
				busyPanel.setLayout(busyPanelLayout);
				busyPanelLayout.setHorizontalGroup(
					busyPanelLayout.createParallelGroup()
						.add(busyPanelLayout.createSequentialGroup()
							.add(12, 12, 12)
							.add(busyPanelLayout.createParallelGroup()
								.add(certInfoField)
								.add(certificateInfoScroll))
							.addContainerGap())
				);
				busyPanelLayout.setVerticalGroup(
					busyPanelLayout.createParallelGroup()
						.add(busyPanelLayout.createSequentialGroup()
							.add(certInfoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(certificateInfoScroll, GroupLayout.DEFAULT_SIZE, 252, Short.MAX_VALUE)
							.addContainerGap())
				);
			}

			GroupLayout certificatesPanelLayout = new GroupLayout(certificatesPanel);
			certificatesPanel.setLayout(certificatesPanelLayout);
			certificatesPanelLayout.setHorizontalGroup(
				certificatesPanelLayout.createParallelGroup()
					.add(certificatesPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(certificatesPanelLayout.createParallelGroup()
							.add(certificateSelectionPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(busyPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addContainerGap())
			);
			certificatesPanelLayout.setVerticalGroup(
				certificatesPanelLayout.createParallelGroup()
					.add(certificatesPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(certificateSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(busyPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(397, Short.MAX_VALUE))
			);
			certificateSelectionPanel.getAccessibleContext().setAccessibleName(
					bundle.getString("SelectCert"));
			busyPanel.getAccessibleContext().setAccessibleName(
					bundle.getString("CertInfo"));
		}
		tabbedPane.addTab(bundle.getString("WizardGUI.Certificados"),
				certificatesPanel);
		//======== optionsPanel ========
		{
			// ancestorAdded starts optionsTimer and ancestorRemoved stops it, so the timer runs
			// only between those two events. ancestorMoved does nothing.
			optionsPanel.addAncestorListener(new AncestorListener() {
				public void ancestorRemoved(AncestorEvent event) {
					if (optionsTimer != null)
						optionsTimer.stop();
				}

				public void ancestorMoved(AncestorEvent event) {
				}

				public void ancestorAdded(AncestorEvent event) {
					panelAncestorAdded(SignerWizardPanel.this, event);
				}
			});

			//======== destinationPanel ========
			{
				destinationPanel.setBorder(BorderFactory.createTitledBorder(bundle
						.getString("WizardGUI.PanelArchivo")));

				//======== askLocationRadio ========
				{
					destinationButtonGroup.add(askLocationRadio);
					askLocationRadio.setText(bundle
							.getString("WizardGUI.RadioPregunta"));
					askLocationRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					askLocationRadio.setVerticalTextPosition(SwingConstants.TOP);
					askLocationRadio.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Choosing ask-each-time disables the folder button and empties the
							// folder field; directoryPath keeps its value.
							sourceDirectoryRadioActionPerformed(SignerWizardPanel.this, e);
						}
					});
				}

				//======== defaultLocationRadio ========
				{
					destinationButtonGroup.add(defaultLocationRadio);
					defaultLocationRadio.setText(bundle
							.getString("WizardGUI.RadioMismoDir"));
					defaultLocationRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					defaultLocationRadio.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Same effect as the ask radio: the button is disabled and the folder
							// field emptied.
							defaultDirectoryRadioActionPerformed(SignerWizardPanel.this, e);
						}
					});
				}

				//======== directoryRadio ========
				{
					destinationButtonGroup.add(directoryRadio);
					directoryRadio.setText(bundle
							.getString("WizardGUI.RadioDir"));
					directoryRadio
							.setToolTipText("<html>Guardar siempre los archivos firmados en el siguiente directorio:</html>");
					directoryRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
					directoryRadio.setVerticalTextPosition(SwingConstants.TOP);
					directoryRadio.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Enables the folder button and restores the folder stored in config.
							customDirectoryRadioActionPerformed(SignerWizardPanel.this, e);
						}
					});
				}

				//---- directoryField ----
				directoryField.setEditable(false);
				directoryField.setMaximumSize(new Dimension(6, 20));

				//---- directoryButton ----
				directoryButton.setIcon(new ImageIcon(getClass().getResource(
						"/imagenes/open24.png")));
				directoryButton.setToolTipText("seleccionar carpeta");
				// Enabled only while the fixed-directory radio is chosen.
				directoryButton.setEnabled(false);
				directoryButton.setMaximumSize(new Dimension(32, 32));
				directoryButton.setMinimumSize(new Dimension(32, 32));
				directoryButton.setPreferredSize(new Dimension(32, 32));
				directoryButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						directoryButtonActionPerformed(SignerWizardPanel.this, e);
					}
				});

				//---- copyFolderStructureCheckBox ----
				copyFolderStructureCheckBox
						.setText(bundle
								.getString("WizardGUI.panel.originalfile.check.copyfolderstructure"));
				copyFolderStructureCheckBox
						.setToolTipText("Copia estructura de directorios en la carpeta destino");
				copyFolderStructureCheckBox.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

				GroupLayout destinationPanelLayout = new GroupLayout(destinationPanel);
				destinationPanel.setLayout(destinationPanelLayout);
				destinationPanelLayout.setHorizontalGroup(
					destinationPanelLayout.createParallelGroup()
						.add(destinationPanelLayout.createSequentialGroup()
							.add(destinationPanelLayout.createParallelGroup()
								.add(askLocationRadio, 0, 0, Short.MAX_VALUE)
								.add(destinationPanelLayout.createSequentialGroup()
									.add(copyFolderStructureCheckBox)
									.add(0, 0, Short.MAX_VALUE)))
							.addContainerGap())
						.add(GroupLayout.TRAILING, destinationPanelLayout.createSequentialGroup()
							.add(destinationPanelLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(destinationPanelLayout.createSequentialGroup()
									.addContainerGap()
									.add(directoryField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.add(GroupLayout.LEADING, defaultLocationRadio, GroupLayout.DEFAULT_SIZE, 385, Short.MAX_VALUE)
								.add(GroupLayout.LEADING, directoryRadio, GroupLayout.DEFAULT_SIZE, 390, Short.MAX_VALUE)
								.add(destinationPanelLayout.createSequentialGroup()
									.add(0, 0, Short.MAX_VALUE)
									.add(directoryButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
							.add(23, 23, 23))
				);
				destinationPanelLayout.setVerticalGroup(
					destinationPanelLayout.createParallelGroup()
						.add(destinationPanelLayout.createSequentialGroup()
							.add(defaultLocationRadio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.add(13, 13, 13)
							.add(directoryRadio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.add(18, 18, 18)
							.add(directoryField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(directoryButton, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
							.add(18, 18, 18)
							.add(askLocationRadio, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(copyFolderStructureCheckBox)
							.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
			}

			//======== originalFilePanel ========
			{
				originalFilePanel
						.setBorder(BorderFactory
								.createTitledBorder(bundle
										.getString("WizardGUI.panel.originalfile.title")));

				//---- keepOriginalCheck ----
				keepOriginalCheck
						.setText(bundle
								.getString("WizardGUI.panel.originalfile.check.move"));
				keepOriginalCheck
						.setToolTipText("Mover el  fichero original a un directorio especificado.");
				keepOriginalCheck.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				// On a mouse click the action event is delivered before mouseClicked. Ticking
				// therefore enables the folder button through the action handler, and unticking is
				// then undone by the mouse handler, which disables the button and clears the path.
				keepOriginalCheck.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						keepOriginalCheckMouseClicked(SignerWizardPanel.this, e);
					}
				});
				keepOriginalCheck.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						keepOriginalCheckActionPerformed(SignerWizardPanel.this, e);
					}
				});

				//---- originalPathField ----
				originalPathField.setEditable(false);
				originalPathField.setMaximumSize(new Dimension(6, 20));

				//---- originalButton ----
				originalButton.setIcon(new ImageIcon(getClass().getResource(
						"/imagenes/open24.png")));
				originalButton
						.setToolTipText("Pulse aqu\u00ed para seleccionar la carpeta donde guardar los archivos originales.");
				// Enabled by keepOriginalCheckActionPerformed, or by loadSettings when a stored
				// rutaoriginal exists.
				originalButton.setEnabled(false);
				originalButton.setMaximumSize(new Dimension(32, 32));
				originalButton.setMinimumSize(new Dimension(32, 32));
				originalButton.setPreferredSize(new Dimension(32, 32));
				originalButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						originalButtonActionPerformed(SignerWizardPanel.this, e);
					}
				});

				//---- copyOriginalFolderStructureCheckBox ----
				copyOriginalFolderStructureCheckBox
						.setText(bundle
								.getString("WizardGUI.panel.originalfile.check.copyfolderstructure"));
				copyOriginalFolderStructureCheckBox
						.setToolTipText("Busca en la carpeta seleccionada como destino del archivo original, el directorio donde se encuentra el archivo a firmar.");
				// Enabled when keepOriginalCheck is ticked, either through its action handler or
				// by loadSettings.
				copyOriginalFolderStructureCheckBox.setEnabled(false);

				//---- moveIfNeedToVerifyCheckBox ----
				moveIfNeedToVerifyCheckBox.setText(bundle
						.getString("WizardGUI.panel.originalfile.check.moveifneedtoverify"));
				moveIfNeedToVerifyCheckBox.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

				//---- deleteOriginalCheckBox ----
				deleteOriginalCheckBox.setText(bundle.getString(
						"WizardGUI.panel.originalfile.check.deleteoriginal"));
				deleteOriginalCheckBox.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

				GroupLayout originalFilePanelLayout = new GroupLayout(originalFilePanel);
				originalFilePanel.setLayout(originalFilePanelLayout);
				originalFilePanelLayout.setHorizontalGroup(
					originalFilePanelLayout.createParallelGroup()
						.add(GroupLayout.TRAILING, originalFilePanelLayout.createSequentialGroup()
							.add(originalFilePanelLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(GroupLayout.LEADING, deleteOriginalCheckBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(moveIfNeedToVerifyCheckBox))
							.addContainerGap())
						.add(GroupLayout.TRAILING, originalFilePanelLayout.createSequentialGroup()
							.add(originalFilePanelLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(keepOriginalCheck, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(originalFilePanelLayout.createSequentialGroup()
									.addContainerGap()
									.add(originalFilePanelLayout.createParallelGroup(GroupLayout.TRAILING)
										.add(originalPathField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.add(GroupLayout.LEADING, originalFilePanelLayout.createSequentialGroup()
											.add(copyOriginalFolderStructureCheckBox)
											.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
											.add(originalButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
							.add(35, 35, 35))
				);
				originalFilePanelLayout.setVerticalGroup(
					originalFilePanelLayout.createParallelGroup()
						.add(originalFilePanelLayout.createSequentialGroup()
							.addContainerGap()
							.add(keepOriginalCheck)
							.add(11, 11, 11)
							.add(originalPathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(originalFilePanelLayout.createParallelGroup()
								.add(originalButton, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
								.add(copyOriginalFolderStructureCheckBox))
							.add(13, 13, 13)
							.add(moveIfNeedToVerifyCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(deleteOriginalCheckBox)
							.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				);
			}

			//======== otherOptionsPanel ========
			{
				otherOptionsPanel
						.setBorder(BorderFactory
								.createTitledBorder(bundle
										.getString("WizardGUI.PanelOtrasOpciones")));

				//---- showFileCheckBox ----
				showFileCheckBox.setText(bundle.getString("WizardGUI.MostrarFichero"));
				showFileCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
				showFileCheckBox.setVerticalTextPosition(SwingConstants.TOP);
				showFileCheckBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Mirrors the box into the static alternateConfigLocation flag straight
						// away, before anything is saved.
						showFileCheckBoxActionPerformed(SignerWizardPanel.this, e);
					}
				});

				//---- showPanelCheckBox ----
				showPanelCheckBox.setText(bundle
						.getString("WizardGUI.MostrarPanel"));
				showPanelCheckBox
						.setToolTipText("<html>Mostrar este panel cuando se abre un archivo no firmado.</html>");
				showPanelCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
				showPanelCheckBox.setVerticalTextPosition(SwingConstants.TOP);
				showPanelCheckBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Mirrors the box into the static optionTwoSelected flag straight away.
						showPanelCheckBoxActionPerformed(SignerWizardPanel.this, e);
					}
				});

				//---- checkDniBox ----
				checkDniBox.setText(bundle.getString("firmDnie"));
				checkDniBox
						.setToolTipText("<html>Aceptar la petici\u00f3n de firma del software(csp) del Dnie.");
				checkDniBox.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

				//---- checkSignerCert ----
				checkSignerCert.setText(bundle.getString("firmSignerNoVerify"));
				checkSignerCert
						.setToolTipText("<html>No se realiza la verificaci\u00f3n del certificado firmante durante el proceso de firma");
				checkSignerCert.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				// The handler does nothing with the box. Its state matters only when saveSettings
				// writes checksignercert.
				checkSignerCert.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						ignoredActionPerformed(SignerWizardPanel.this, e);
					}
				});

				GroupLayout otherOptionsPanelLayout = new GroupLayout(otherOptionsPanel);
				otherOptionsPanel.setLayout(otherOptionsPanelLayout);
				otherOptionsPanelLayout.setHorizontalGroup(
					otherOptionsPanelLayout.createParallelGroup()
						.add(otherOptionsPanelLayout.createSequentialGroup()
							.add(otherOptionsPanelLayout.createParallelGroup()
								.add(GroupLayout.TRAILING, checkDniBox, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.add(showPanelCheckBox, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
								.add(GroupLayout.TRAILING, showFileCheckBox, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
								.add(GroupLayout.TRAILING, checkSignerCert, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
							.add(2, 2, 2))
				);
				otherOptionsPanelLayout.setVerticalGroup(
					otherOptionsPanelLayout.createParallelGroup()
						.add(otherOptionsPanelLayout.createSequentialGroup()
							.add(6, 6, 6)
							.add(showFileCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(showPanelCheckBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(checkDniBox)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(checkSignerCert, GroupLayout.DEFAULT_SIZE, 43, Short.MAX_VALUE)
							.addContainerGap())
				);
			}

			GroupLayout optionsPanelLayout = new GroupLayout(optionsPanel);
			optionsPanel.setLayout(optionsPanelLayout);
			optionsPanelLayout.setHorizontalGroup(
				optionsPanelLayout.createParallelGroup()
					.add(GroupLayout.TRAILING, optionsPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(optionsPanelLayout.createParallelGroup(GroupLayout.TRAILING)
							.add(destinationPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(GroupLayout.LEADING, otherOptionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.add(originalFilePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addContainerGap())
			);
			optionsPanelLayout.setVerticalGroup(
				optionsPanelLayout.createParallelGroup()
					.add(optionsPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(destinationPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(originalFilePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(otherOptionsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(248, Short.MAX_VALUE))
			);
			destinationPanel.getAccessibleContext().setAccessibleName(
					bundle.getString("FileDestiny"));
			originalFilePanel.getAccessibleContext().setAccessibleName(
					bundle.getString("OriginalFile"));
			otherOptionsPanel.getAccessibleContext().setAccessibleName(
					bundle.getString("Opt"));
		}
		tabbedPane.addTab(bundle.getString("WizardGUI.Opciones"), optionsPanel);

		//======== notificationsPanel ========
		{

			//======== notificationOptionsPanel ========
			{
				notificationOptionsPanel.setBorder(BorderFactory.createTitledBorder("Opciones Notificaci\u00f3n"));

				//---- notificationCheckBox ----
				notificationCheckBox
						.setText("Mostrar ventana  de notificaci\u00f3n despu\u00e9s de firmar");
				notificationCheckBox.setActionCommand(bundle
						.getString("invsignAndSendNotification"));
				notificationCheckBox.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				// Starts disabled. enableGroupCheckActionPerformed or loadSettings enables it when
				// notification addresses are turned on.
				notificationCheckBox.setEnabled(false);
				//---- enableGroupCheck ----
				enableGroupCheck
						.setText("Enviar notificaci\u00f3n a las siguientes direcciones :");
				enableGroupCheck
						.setToolTipText("Permite seleccionar los receptores de la notificaci\u00f3n.");
				enableGroupCheck.setBorder(null);
				// Ticking enables the address field, the add button and the notification and
				// notice boxes; unticking clears them all.
				enableGroupCheck.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						enableGroupCheckActionPerformed(SignerWizardPanel.this, e);
					}
				});

				//---- notifyAddressesField ----
				notifyAddressesField.setEditable(false);
				notifyAddressesField.setEnabled(false);

				//---- addRecipientButton ----
				addRecipientButton.setText("A\u00f1adir");
				addRecipientButton
						.setToolTipText("A\u00f1adir direcci\u00f3n de env\u00edo de notificaci\u00f3n.");
				// Enabled together with the address group. The remove button also needs at least
				// one address.
				addRecipientButton.setEnabled(false);
				addRecipientButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Asks for one address in a modal dialog and appends it with the ;
						// separator.
						addNotifyAddress(SignerWizardPanel.this, e);
					}
				});

				//---- notifyAddressesButton ----
				notifyAddressesButton.setText("Eliminar");
				notifyAddressesButton
						.setToolTipText("Eliminar direcci\u00f3n de env\u00edo de notificaci\u00f3n.");
				notifyAddressesButton.setEnabled(false);
				notifyAddressesButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Drops the last ;-separated address.
						removeLastNotifyAddress(SignerWizardPanel.this, e);
					}
				});

				//---- addNoticeCheckBox ----
				addNoticeCheckBox
						.setText("A\u00f1adir aviso a notificaci\u00f3n");
				addNoticeCheckBox
						.setToolTipText("Habilita el area de texto para env\u00edar un aviso de notificaci\u00f3n.");
				addNoticeCheckBox.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
				// Enabled only together with the address group.
				addNoticeCheckBox.setEnabled(false);
				addNoticeCheckBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						addNoticeToggled(SignerWizardPanel.this, e);
					}
				});

				//======== noticeScroll ========
				{
					// The notice text area starts disabled, and addNoticeToggled or loadSettings
					// enables it.
					noticeScroll.setEnabled(false);

					//---- commentArea ----
					commentArea.setColumns(20);
					commentArea.setRows(5);
					commentArea
							.setToolTipText("Escriba un aviso de notificaci\u00f3n. El receptor recibir\u00e1 el mensaje de aviso. ");
					commentArea.setEnabled(false);
					noticeScroll.setViewportView(commentArea);
				}

				//---- notificationNameLabel ----
				notificationNameLabel
						.setText(bundle
								.getString("notification.name"));
				// The sender name field and its caption stay hidden. loadSettings still fills the
				// field and saveSettings stores its text as sender_name.
				senderNameField.setVisible(false);
				notificationNameLabel.setVisible(false);

				GroupLayout notificationOptionsPanelLayout = new GroupLayout(
						notificationOptionsPanel);
				notificationOptionsPanel
						.setLayout(notificationOptionsPanelLayout);
				notificationOptionsPanelLayout
						.setHorizontalGroup(notificationOptionsPanelLayout
								.createParallelGroup()
								.add(notificationOptionsPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.add(notificationOptionsPanelLayout
												.createParallelGroup()
												.add(notificationOptionsPanelLayout
														.createSequentialGroup()
														.add(noticeScroll)
														.addContainerGap())
												.add(GroupLayout.TRAILING,
														notificationOptionsPanelLayout
														.createSequentialGroup()
														.add(notificationOptionsPanelLayout
																.createParallelGroup(
																		GroupLayout.TRAILING)
																.add(GroupLayout.LEADING,
																		notifyAddressesField)
																.add(enableGroupCheck,
																		GroupLayout.DEFAULT_SIZE,
																		GroupLayout.DEFAULT_SIZE,
																		Short.MAX_VALUE))
														.addContainerGap())
												.add(notificationOptionsPanelLayout
														.createSequentialGroup()
														.add(notificationCheckBox,
																GroupLayout.DEFAULT_SIZE,
																401,
																Short.MAX_VALUE)
														.add(2, 2, 2))
												.add(notificationOptionsPanelLayout.createSequentialGroup()
													.add(notificationNameLabel)
													.addPreferredGap(LayoutStyle.UNRELATED)
													.add(senderNameField)
													.addContainerGap())
												.add(notificationOptionsPanelLayout
														.createSequentialGroup()
														.add(notificationOptionsPanelLayout
																.createParallelGroup()
																.add(notificationOptionsPanelLayout
																		.createSequentialGroup()
																		.add(addRecipientButton)
																		.add(18,
																				18,
																				18)
																		.add(notifyAddressesButton))
																.add(addNoticeCheckBox))
														.addContainerGap(
																GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)))));
				notificationOptionsPanelLayout
						.setVerticalGroup(notificationOptionsPanelLayout
								.createParallelGroup()
								.add(notificationOptionsPanelLayout
										.createSequentialGroup()
										.add(enableGroupCheck,
												GroupLayout.PREFERRED_SIZE, 20,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(notifyAddressesField,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(notificationOptionsPanelLayout
												.createParallelGroup(
														GroupLayout.BASELINE)
												.add(addRecipientButton)
												.add(notifyAddressesButton))
										.addPreferredGap(
												LayoutStyle.UNRELATED)
										.add(notificationCheckBox,
												GroupLayout.PREFERRED_SIZE, 27,
												GroupLayout.PREFERRED_SIZE)
										.add(18, 18, 18)
										.add(addNoticeCheckBox)
										.addPreferredGap(LayoutStyle.RELATED)
										.add(noticeScroll,
												GroupLayout.PREFERRED_SIZE,
												257,
												GroupLayout.PREFERRED_SIZE)
										.add(18, 18, 18)
										.add(notificationOptionsPanelLayout
												.createParallelGroup(
														GroupLayout.BASELINE)
												.add(notificationNameLabel)
												.add(senderNameField,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
										.addContainerGap()));
			}

			GroupLayout notificationsPanelLayout = new GroupLayout(notificationsPanel);
			notificationsPanel.setLayout(notificationsPanelLayout);
			notificationsPanelLayout.setHorizontalGroup(
				notificationsPanelLayout.createParallelGroup()
					.add(notificationsPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(notificationOptionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap())
			);
			notificationsPanelLayout.setVerticalGroup(
				notificationsPanelLayout.createParallelGroup()
					.add(notificationsPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(notificationOptionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap())
			);
		}
		// Fixed tab title. The no-argument constructor removes this tab for modules other than
		// writer and writer_demo.
		tabbedPane.addTab("Notificaciones", notificationsPanel);

		//======== buttonsPanel ========
		{

			//---- infoButton ----
			infoButton.setIcon(new ImageIcon(getClass().getResource("/imagenes/info16.gif")));
			infoButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Opens the full-screen help viewer.
					showHelp(SignerWizardPanel.this, e);
				}
			});

			//---- saveButton ----
			saveButton.setIcon(new ImageIcon(getClass().getResource("/imagenes/save.png")));
			saveButton.setText(bundle.getString("WizardGUI.BotonGuardar"));
			saveButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Saving asks for confirmation before the file is written, through
					// saveSettings(true).
					acceptPerformed(SignerWizardPanel.this, e);
				}
			});

			//---- exitButton ----
			exitButton.setText(bundle.getString("WizardGUI.BotonSalir"));
			exitButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// closeWizard hides this panel and hands the left side of the viewer's split
					// pane back.
					closeWizard(SignerWizardPanel.this, e);
				}
			});

			GroupLayout buttonsPanelLayout = new GroupLayout(buttonsPanel);
			buttonsPanel.setLayout(buttonsPanelLayout);
			buttonsPanelLayout.setHorizontalGroup(
				buttonsPanelLayout.createParallelGroup()
					.add(buttonsPanelLayout.createSequentialGroup()
						.add(infoButton, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
						.add(120, 120, 120)
						.add(saveButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(18, 18, 18)
						.add(exitButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap())
			);
			buttonsPanelLayout.setVerticalGroup(
				buttonsPanelLayout.createParallelGroup()
					.add(buttonsPanelLayout.createSequentialGroup()
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(buttonsPanelLayout.createParallelGroup()
							.add(GroupLayout.TRAILING, infoButton, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
							.add(GroupLayout.TRAILING, buttonsPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(saveButton)
								.add(exitButton)))
				)
			);
		}

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup()
				.add(layout.createSequentialGroup()
					.addContainerGap()
					.add(buttonsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.add(tabbedPane)
		);
		// The tab area has a fixed preferred height of 855 pixels, and the button row sits below
		// it after a flexible gap.
		layout.setVerticalGroup(
			layout.createParallelGroup()
				.add(GroupLayout.TRAILING, layout.createSequentialGroup()
					.add(tabbedPane, GroupLayout.PREFERRED_SIZE, 855, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(buttonsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap())
		);
	}

    /**
     * Carga un certificado P12 la variable certP12Path debe apuntar al
     * certificado
     */
    private void loadCertificate(String pass) throws EsignFormatterException {
        // Any failure, a missing file included, is rethrown as EsignFormatterException carrying
        // only its message. certificate is assigned before the info is read, so a later failure
        // leaves it set while the fields still show the previous certificate.
        try {
            FileInputStream p12Stream = new FileInputStream(certP12Path);
            try {
                certificate =
                    CertificateChecker.loadP12Certificate(p12Stream, pass);
            } finally {
                p12Stream.close();
            }
            // CertificateChecker is used here only to read display fields from the loaded
            // certificate.
            CertificateChecker info = new CertificateChecker(certificate);

            // The common name goes to the single-line field and the rest to the HTML pane, with
            // each line ending in <br>.
            certInfoField.setText(info.getCommonName());

            String cadena =
                messages.getString("Org") + info.getOrganization() + "<br>";
            cadena +=
                messages.getString("Department")
                    + info.getOrganizationalUnit() + "<br>";
            cadena +=
                messages.getString("Cargo") + info.getTitle() + "<br>";
            cadena +=
                messages.getString("NIF") + info.getSerialNumberValue()
                    + "<br>";
            cadena +=
                messages.getString("Emisor") + info.getCommonNameOrUnit()
                    + "<br>";
            // The last line shows the file path. The store-certificate text built in loadSettings
            // has no such line.
            cadena += messages.getString("Certf1") + certP12Path;

            certInfoPane.setText(cadena);
        } catch (Exception ex) {
            throw new EsignFormatterException(ex.getMessage());
        }
    }

    /**
     * Oculta o muestra todos los componentes del panel
     */
    public final void setPanelVisible(boolean value) {
        setVisible(value);
    }

    /**
     * Cambia el Host Plugin
     */
    public final void setHost(PluginHost host) {
        // findViewerPanel may later overwrite this value with a nested host.
        this.host = host;
    }

    /**
     * Reads the configuration file, or creates it with defaults, then pushes every value into the
     * controls in a fixed order: format options, image, timestamp, format radios, location,
     * commitments, contact info, certificate source, output location, original-file options, view
     * options and notifications. Helper calls after each group recompute enabled states from the
     * radios just set, so the order of the groups matters. Several keys are read with equals and
     * no null check, so a configuration file must hold at least the keys that the defaults below
     * define.
     */
    private void loadSettings(boolean check) {
        if (true) {
            try {
                String confDir;

                // saveSettings chooses the folder with the same test, so reading and writing use
                // the same file.
                if (InitConfig.detectOldInstall) {
                    confDir = InitConfig.getConfDir();
                } else {
                    confDir = InitConfig.getInstallConfDir();
                }

                // configFileName is public and static, so changing it redirects both loading and
                // saving for every panel.
                String fileName =
                    FileUtils.resolve(confDir, configFileName);

                File cfgf = new File(fileName);

                // A new Properties object replaces any previous one, so values changed in memory
                // but not saved are dropped on each call.
                settings = new Properties();

                // An existing file is loaded as it is, and keys missing from it come back as null.
                if (cfgf.exists()) {
                    FileInputStream in = new FileInputStream(cfgf);
                    settings.load(in);
                    in.close();
                } else {
                    // Valores por defecto
                    settings.setProperty("formato_firmaCA", "xades");
                    // The defaults select XAdES for generic files and the previous PDF format, the
                    // card certificate (type 1), the default output location (type 1), no
                    // timestamping (empty sello_tiempo) and force-attached on.
                    settings.setProperty("formato_firmaPDF", "ant");

                    settings.setProperty("tipo_certificado", "1");
                    settings.setProperty("tipo_ubicacion", "1");
                    settings.setProperty("mostrar_archivo", "true");
                    settings.setProperty("mostrar_panel", "true");
                    settings.setProperty("sello_tiempo", "");

                    settings.setProperty("ruta_directorio", "");
                    settings.setProperty("signatureformatxl", "false");
                    settings.setProperty("signatureformatltv", "false");
                    settings.setProperty("certBase64", "");
                    settings.setProperty("ruta_certP12", "");

                    settings.setProperty("archivo_ind", "false");

                    settings.setProperty("rutaImagenPDF", "");
                    settings.setProperty("incluirImagenPDF", "false");
                    settings.setProperty("renombrarFicheroFirmadoPDF", "false");
                    settings.setProperty("ubicacionImagenPDF", "");

                    settings.setProperty("guardar_pass", "false");

                    settings.setProperty("authentify_timestamp", "false");
                    settings.setProperty("autority_timestamp", "");
                    settings.setProperty("user_timestamp", "");
                    settings.setProperty("password_timestamp", "");

                    settings.setProperty("rutaoriginal", "");
                    settings.setProperty("originalconfirmado", "false");
                    settings.setProperty("sender_name", "");
                    settings.setProperty("borraroriginal", "false");
                    settings.setProperty("checkdniform", "false");
                    settings.setProperty("checksignercert", "false");
                    settings.setProperty("firmarConNotificacion", "false");
                    settings.setProperty("enablenotifyaddresses", "false");
                    settings.setProperty("enablenotifytext", "false");
                    settings.setProperty("guardaroriginalcarpetaoriginal",
                        "false");
                    settings.setProperty("guardarfirmadocarpetaoriginal",
                        "false");
                    settings.setProperty("enablesignaturecommitments", "false");
                    settings.setProperty("pdfsignaturereason", "");
                    settings.setProperty("enablesignaturelocation", "false");
                    settings.setProperty("pdfsignaturelocation", "");
                    settings.setProperty("signaturelocationcity", "");
                    settings.setProperty("signaturelocationprovince", "");
                    settings.setProperty("signaturelocationcountry", "");
                    settings.setProperty("signaturelocationpostalcode", "");
                    settings.setProperty("signatureforceattached", "true");
                    settings.setProperty("applysignaturewidgetallpages", "false");

                    // The defaults are written at once, so the file exists after the first run
                    // even if the user never saves.
                    FileOutputStream out = new FileOutputStream(cfgf);
                    settings.store(out, "");
                    out.close();
                }
            } catch (Exception genEx) {
                // If the failure happens after settings was created, settings may be empty. The
                // control-loading block below is then skipped, and the later check boxes fall back
                // to false through Boolean.valueOf(null).
                genEx.printStackTrace();
            }
        }

        // Everything up to the certificate and output-location choices happens only when something
        // was loaded.
        if (settings != null && !settings.isEmpty()) {
            String string;
            Integer timestampServerIndex;
            boolean individualFiles;

            // OBTENER SI SE DEBE GUARDAR EN UN SOLO ARCHIVO O EN INDIVIDUALES
            if (individualFiles = Boolean.valueOf(settings.getProperty("archivo_ind"))) {
                // A false value leaves the box as it is rather than unticking it.
                individualFileCheck.setSelected(true);
            }

            // Load XADES XL Format
            if (Boolean.valueOf(settings.getProperty("signatureformatxl"))) {
                xadesXlCheckBox.setSelected(true);
            } else {
                xadesXlCheckBox.setSelected(false);
            }

            // A missing key gives false, although the defaults store true.
            boolean forceAttached =
                Boolean.valueOf(settings.getProperty("signatureforceattached"));

            forceAttachedCheckBox.setSelected(forceAttached);

            // Load XADES LTV Format
            if (Boolean.valueOf(settings.getProperty("signatureformatltv"))) {
                ltvCheckBox.setSelected(true);
            } else {
                ltvCheckBox.setSelected(false);
            }

            boolean applySignatureWidgetsToAllPages =
                Boolean.valueOf(settings
                    .getProperty("applysignaturewidgetallpages"));

            if (applySignatureWidgetsToAllPages) {
                allPagesCheckBox.setSelected(true);
            } else {
                allPagesCheckBox.setSelected(false);
            }

            // LOAD PDF Rename check box
            boolean lbtRenombrarFicheroFirmado =
                Boolean.valueOf(settings
                    .getProperty("renombrarFicheroFirmadoPDF"));

            // The rename box is selected from the file but stays disabled until PDF/PAdES is
            // chosen.
            renameCheck.setSelected(lbtRenombrarFicheroFirmado);

            boolean lbtCopiarImagenEnPDF =
                Boolean.valueOf(settings.getProperty("incluirImagenPDF"));
            String lstRutaImagen = settings.getProperty("rutaImagenPDF");

            // With the image flag on and a non-empty path, the box is ticked and the path shown.
            // With the flag on but an empty path, the box is cleared. With the flag off, the
            // stored path is still shown but the box is left as it is. A missing rutaImagenPDF
            // with the flag on makes equalsIgnoreCase throw.
            if (lbtCopiarImagenEnPDF) {
                if (!lstRutaImagen.equalsIgnoreCase("")) {
                    includeImageCheck.setSelected(true);
                    imagePathField.setText(lstRutaImagen);

                    addCommitmentButton.setEnabled(true);
                } else {
                    includeImageCheck.setSelected(false);
                    imagePathField.setText("");

                    addCommitmentButton.setEnabled(false);
                }
            } else {
                imagePathField.setText(lstRutaImagen);
            }

            // The icon shows whether ubicacionImagenPDF holds a placement.
            // updateCommitmentControls then recomputes the image controls from the format radios
            // as they stand now.
            updatePdfSignatureIcon();
            updateCommitmentControls();

            // Load Timestamp Settings
            timestampCheck.setEnabled(true);

            // An empty sello_tiempo means no timestamp. Any other value must be a decimal index
            // into the server combo, otherwise parseInt throws out of loadSettings.
            if (!settings.getProperty("sello_tiempo").equals("")) {
                timestampCheck.setSelected(true);

                timestampServerCombo.setEnabled(true);

                timestampServerIndex = Integer.parseInt(settings.getProperty("sello_tiempo"));

                // Only the upper bound is clamped: with seven labels a stored 9 becomes 6, while a
                // negative value passes through unchanged.
                if (timestampServerIndex > timestampServerCombo.getItemCount() - 1) {
                    timestampServerIndex = timestampServerCombo.getItemCount() - 1;
                }

                // This fires the combo's item listener, which runs refreshTimestampState with the
                // timestamp box already ticked.
                timestampServerCombo.setSelectedIndex(timestampServerIndex);
                timestampAuthCheck.setEnabled(true);

                // With authentication stored, refreshTimestampState fills the certificate or user
                // fields from the saved lists for the selected server and enables the matching
                // controls.
                if (settings.getProperty("authentify_timestamp") != null
                    && settings.getProperty("authentify_timestamp")
                        .equals("true")) {
                    timestampAuthCheck.setSelected(true);
                    timestampAuthCheck.setEnabled(true);
                    refreshTimestampState();
                } else {
                    timestampAuthCheck.setSelected(false);
                }
            }

            // Carga el formato de firma; en las versiones lite el panel se
            // oculta si el documento no es PDF
            if (AppInfo.module.toLowerCase().equals("viewersp lite")
                || AppInfo.module.toLowerCase().equals("signer lite")) {
                // Lite modules use PDF/PAdES: the generic-format controls are disabled and
                // contactRadio is selected.
                disableXlFormat();
                selectXadesFormat();

                // Requires a non-null documentPath. A non-PDF document hides the whole panel and
                // clears the static active flag.
                if (!documentPath.toLowerCase().endsWith(".pdf")) {
                    active = false;

                    setVisible(false);
                }
                else
                {
                    active = true;
                }
            } else {
                // A formato_firmaCA of xades selects XAdES with the previous PDF format.
                // selectXlFormat may show the XL warning during construction and untick XL when
                // timestamping is off.
                if (settings.getProperty("formato_firmaCA").equals("xades")) {
                    enableXlFormat();

                    selectBasicFormat();
                    selectXlFormat();
                } else if (settings.getProperty("formato_firmaCA").equals(
                    "pkcs7")) {
                    enableXlFormat();
                    // pkcs7 selects the previous PDF format and CMS. Selecting CMS in the group
                    // deselects XAdES.
                    selectBasicFormat(); // select basic format when pkcs7 was
                    // configured

                    pkcs7Radio.setEnabled(true);
                    pkcs7Radio.setSelected(true);
                    deselectXlFormat();
                } else if (settings.getProperty("formato_firmaPDF")
                    .equals("ant")) {
                    // default conf
                    selectBasicFormat();
                } else if (settings.getProperty("formato_firmaPDF").equals(
                    "pdf")) {
                    // Reached when formato_firmaCA is empty, which saveSettings writes when
                    // PDF/PAdES was chosen. A formato_firmaPDF of pdf then selects PDF/PAdES with
                    // the generic-format controls disabled.
                    disableXlFormat();
                    selectXadesFormat();
                }
            }

            // Overrides the choice above for documents that are not PDF. Example: a file storing
            // the pdf format and opened for a.xml first selects PDF/PAdES, then returns here to
            // the previous PDF format, with PDF/PAdES disabled and the generic-format controls
            // enabled.
            if (documentPath.equals("")
                || !documentPath.toLowerCase().endsWith(".pdf")) {
                // Desactiva la seleccion del formato si el documento no es PDF
                enableXlFormat();
                contactRadio.setEnabled(false);
                selectBasicFormat();
            }

            // Repeats the lite-module visibility rule after that override.
            if (AppInfo.module.toLowerCase().equals("viewersp lite")
                || AppInfo.module.toLowerCase().equals("signer lite")) {
                if (!documentPath.toLowerCase().endsWith(".pdf")) {
                    active = false;

                    setVisible(false);
                }
                else
                {
                    active = true;
                }
            }

            // Each optional group sits in its own try, so a bad value only skips that group and is
            // logged.
            try {
                // Lee el valor de los lugares de firma
                boolean enablesignaturelocation =
                    Boolean.valueOf(settings
                        .getProperty("enablesignaturelocation"));

                // Missing keys give null, which setText accepts as empty. updatePolicyFields then
                // applies the enabled rules.
                checkProductionPlaceCheckBox.setSelected(enablesignaturelocation);
                locationField.setText(settings
                    .getProperty("pdfsignaturelocation"));

                cityField.setText(settings
                    .getProperty("signaturelocationcity"));
                provinceField.setText(settings
                    .getProperty("signaturelocationprovince"));
                postalCodeField.setText(settings
                    .getProperty("signaturelocationpostalcode"));
                countryField.setText(settings
                    .getProperty("signaturelocationcountry"));

                updatePolicyFields();
            } catch (Exception ex) {
                logger.error2(
                    "[loadSignatureLocation] Error al cargar panel de lugar de firma",
                    ex);
            }

            try {
                boolean enablesignaturecommitments =
                    Boolean.valueOf(settings
                        .getProperty("enablesignaturecommitments"));

                commitmentsCheck.setSelected(enablesignaturecommitments);
                reasonField.setText(settings
                    .getProperty("pdfsignaturereason"));

                // An empty or missing type selects index 0. A non-numeric value throws into the
                // catch below and skips the rest of this group.
                Integer comboIndex = 0;
                String commitmentType =
                    settings.getProperty("signaturecommitmenttype");

                if (commitmentType != null && !commitmentType.equals("")) {
                    comboIndex = Integer.parseInt(commitmentType);
                }

                // Clamped to the last of the six entries; for example, a stored 8 selects index 5.
                if (comboIndex > commitmentTypeCombo.getItemCount() - 1) {
                    comboIndex = commitmentTypeCombo.getItemCount() - 1;
                }

                commitmentTypeCombo.setSelectedIndex(comboIndex);

                String comment =
                    settings.getProperty("signaturecommitmentcomment");

                if (comment != null) {
                    commitmentCommentArea.setText(comment);
                }

                // Re-evaluated after the box is set, so the commitment inputs match the loaded
                // state.
                updateCommitmentFields();
            } catch (Exception ex) {
                logger.error2(
                    "[loadSignatureCommitments] Error al cargar panel de acuerdos de firma",
                    ex);
            }

            try {
                boolean enablesignaturepdfcontactinfo =
                    Boolean.valueOf(settings
                        .getProperty("enablesignaturepdfcontactinfo"));

                contactInfoCheckBox.setSelected(enablesignaturepdfcontactinfo);
                contactInfoField.setText(settings
                    .getProperty("pdfsignaturecontactinfo"));
                // Enables the contact info controls according to the PDF format radio and the
                // loaded box.
                updateLtvControls();
            } catch (Exception ex) {
                logger.error2(
                    "Error al cargar la informacion de contacto de la firma pdf",
                    ex);
            }

            // These modules hide the application certificate radio, although a stored type 4 can
            // still select it below.
            if (AppInfo.module.toLowerCase().equals("signer")
                || AppInfo.module.toLowerCase().equals("viewersp")
                || AppInfo.module.toLowerCase().equals("signer lite")) {
                applicationCertRadioButton.setVisible(false);
            }

            // cargar el tipo de certificado a usar
            if (settings.getProperty("tipo_certificado").equals("1")) {
                // tipo_certificado codes: 1 card, 2 store, 3 P12 file, 4 application certificate.
                // Types 2 to 4 rebuild certificate from the certBase64 text and show its details.
                cardCertRadio.setSelected(true);
            } else if (settings.getProperty("tipo_certificado").equals("2")) {

                // For the store type the repository name is restored into certificateAlias2 even
                // when no certificate text is stored.
                windowsCertRadio.setSelected(true);

                certificateAlias2 = settings.getProperty("windowsrepository");

                string = settings.getProperty("certBase64");

                // Only a non-empty certBase64 rebuilds the certificate. Otherwise the store radio
                // is selected and certificate is left as it was.
                if ((string != null) && (!string.equals(""))) {
                    certificate =
                        CertificateChecker.readCertificate(new ByteArrayInputStream(
                            string.getBytes()));

                    CertificateChecker info = new CertificateChecker(certificate);

                    certInfoField.setText(info.getCommonName());

                    String cadena =
                        messages.getString("Org")
                            + info.getOrganization() + "<br>";
                    cadena +=
                        messages.getString("Department")
                            + info.getOrganizationalUnit() + "<br>";
                    cadena +=
                        messages.getString("Cargo") + info.getTitle()
                            + "<br>";
                    cadena +=
                        messages.getString("NIF")
                            + info.getSerialNumberValue() + "<br>";
                    cadena +=
                        messages.getString("Emisor")
                            + info.getCommonNameOrUnit();

                    certInfoPane.setText(cadena);
                    // A store certificate has no file behind it, so the P12 path is cleared.
                    certP12Path = null;
                }

            } else if (settings.getProperty("tipo_certificado").equals("3")) {
                p12CertRadio.setSelected(true);

                // For type 3, certBase64 is read without an empty check.
                certificate =
                    CertificateChecker.readCertificate(new ByteArrayInputStream(settings
                        .getProperty("certBase64").getBytes()));

                CertificateChecker info = new CertificateChecker(certificate);

                certInfoField.setText(info.getCommonName());

                String cadena =
                    messages.getString("Org") + info.getOrganization() + "<br>";
                cadena +=
                    messages.getString("Department")
                        + info.getOrganizationalUnit() + "<br>";
                cadena +=
                    messages.getString("Cargo") + info.getTitle() + "<br>";
                cadena +=
                    messages.getString("NIF") + info.getSerialNumberValue()
                        + "<br>";
                cadena +=
                    messages.getString("Emisor") + info.getCommonNameOrUnit()
                        + "<br>";
                // The P12 path is restored so that saveSettings can store it again without a new
                // file choice.
                certP12Path = settings.getProperty("ruta_certP12");
                cadena += messages.getString("Certf1") + certP12Path;

                certInfoPane.setText(cadena);
            } else if (settings.getProperty("tipo_certificado").equals("4")
                && !"".equals(settings.getProperty("certBase64"))) {
                // Type 4 with stored certificate text shows that certificate and restores its
                // path.
                applicationCertRadioButton.setSelected(true);

                certificate =
                    CertificateChecker.readCertificate(new ByteArrayInputStream(
                        settings.getProperty("certBase64").getBytes()));

                CertificateChecker info = new CertificateChecker(certificate);

                certInfoField.setText(info.getCommonName());

                String cadena =
                    messages.getString("Org") + info.getOrganization() + "<br>";
                cadena +=
                    messages.getString("Department")
                        + info.getOrganizationalUnit() + "<br>";
                cadena +=
                    messages.getString("Cargo") + info.getTitle() + "<br>";
                cadena +=
                    messages.getString("NIF") + info.getSerialNumberValue()
                        + "<br>";
                cadena +=
                    messages.getString("Emisor") + info.getCommonNameOrUnit()
                        + "<br>";
                certP12Path = settings.getProperty("ruta_certP12");
                cadena += messages.getString("Certf1") + certP12Path;

                certInfoPane.setText(cadena);
            } else {
                // Si el panel no se carga desde el explorador o la aplicacion
                // se deselecciona el certificado de aplicacion
                if (host.getClass().getName().equals(
                    "com.valnomex.esigna.desktop.writer.FileExplorer.FileExplorer")
                    || host.getClass().getName().equals(
                        "com.valnomex.esigna.desktop.writer.app.eSignaApplication")) {
                    // Reached when type 4 has no stored certificate text, or for codes other than
                    // 1 to 4. The application certificate is then taken from ConfigKeys when the
                    // host is one of the two application hosts.
                    if (settings.getProperty("tipo_certificado").equals("4")) {
                        applicationCertRadioButton.setSelected(true);

                        // ConfigKeys.getPkcs12 names the container. pkcs12 decodes a base64
                        // PKCS#12 and opens it with AppInfo.subtitle as the password; pkcs11 reads
                        // a single base64 certificate.
                        if (ConfigKeys.getPkcs12().toLowerCase().equals(
                            "pkcs12")) {
                            try {
                                // Failures here are printed and leave the certificate fields as
                                // they were.
                                certificate =
                                    CertificateChecker
                                        .loadP12Certificate(new ByteArrayInputStream(
                                            BinaryUtil
                                                .decodeBase64(ConfigKeys
                                                    .getP12Bytes())),
                                            AppInfo.subtitle);

                                CertificateChecker info =
                                    new CertificateChecker(certificate);

                                certInfoField.setText(info.getCommonName());

                                String cadena =
                                    messages.getString("Org")
                                        + info.getOrganization() + "<br>";
                                cadena +=
                                    messages.getString("Department")
                                        + info.getOrganizationalUnit() + "<br>";
                                cadena +=
                                    messages.getString("Cargo")
                                        + info.getTitle() + "<br>";
                                cadena +=
                                    messages.getString("NIF")
                                        + info.getSerialNumberValue() + "<br>";
                                cadena +=
                                    messages.getString("Emisor")
                                        + info.getCommonNameOrUnit();
                                certP12Path =
                                    settings.getProperty("ruta_certP12");
                                cadena +=
                                    "<br>" + messages.getString("Certf1")
                                        + certP12Path;

                                certInfoPane.setText(cadena);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (ConfigKeys.getPkcs12().toLowerCase()
                            .equals("pkcs11")) {

                            certificate =
                                CertificateChecker
                                    .readCertificate(new ByteArrayInputStream(ConfigKeys
                                        .getP11B64().getBytes()));

                            CertificateChecker info =
                                new CertificateChecker(certificate);

                            certInfoField.setText(info.getCommonName());

                            String cadena =
                                messages.getString("Org")
                                    + info.getOrganization() + "<br>";
                            cadena +=
                                messages.getString("Department")
                                    + info.getOrganizationalUnit() + "<br>";
                            cadena +=
                                messages.getString("Cargo")
                                    + info.getTitle() + "<br>";
                            cadena +=
                                messages.getString("NIF")
                                    + info.getSerialNumberValue() + "<br>";
                            cadena +=
                                messages.getString("Emisor")
                                    + info.getCommonNameOrUnit() + "<br>";

                            certInfoPane.setText(cadena);

                            // A token-backed certificate has neither a file path nor a password.
                            certP12Path = null;
                            certificateAlias = null;
                        }
                    }
                } else {
                    // Other hosts fall back to the card radio.
                    applicationCertRadioButton.setSelected(false);
                    cardCertRadio.setSelected(true);
                }

            }

            // cargar la ubicacion donde se guardaran los archivos
            if (settings.getProperty("tipo_ubicacion").equals("1")) {
                // tipo_ubicacion codes: 1 default location, 2 fixed directory, and any other value
                // asks each time.
                defaultLocationRadio.setSelected(true);
            } else if (settings.getProperty("tipo_ubicacion").equals("2")) {
                directoryRadio.setSelected(true);
                directoryButton.setEnabled(true);

                string = settings.getProperty("ruta_directorio");

                directoryField.setText(string);
                // directoryPath is taken from the field, so saveSettings has a value even if the
                // folder button is never used.
                directoryPath = directoryField.getText();
            } else {
                // por defecto pregunta
                askLocationRadio.setSelected(true);
            }

            // Carga "Guardar firmado en la ubicacion original"
            string = settings.getProperty("guardarfirmadocarpetaoriginal");
            // Boolean.valueOf(null) gives false when the key is missing.
            copyFolderStructureCheckBox.setSelected(Boolean.valueOf(string));
        }

        // cargar la ubicacion original de los archivos
        keepOriginalCheck.setSelected(Boolean.valueOf(settings
            .getProperty("check_original")));

        // check_original is not among the defaults, and Boolean.valueOf(null) gives false, so with
        // a fresh file this block is skipped. When the box is ticked, rutaoriginal must be
        // present.
        if (keepOriginalCheck.isSelected()) {
            if (!settings.getProperty("rutaoriginal").equals("")) {
                originalPathField.setText(settings.getProperty("rutaoriginal"));
                originalButton.setEnabled(true);
            } else {
                originalPathField.setText("");
                originalButton.setEnabled(false);
            }

            // Carga en la casilla guardar original en carpeta original
            String carpetaOriginal =
                settings.getProperty("guardaroriginalcarpetaoriginal");

            // The box becomes enabled either way; a missing key only means it is unticked.
            if (carpetaOriginal != null) {
                copyOriginalFolderStructureCheckBox.setEnabled(true);
                copyOriginalFolderStructureCheckBox
                    .setSelected(Boolean.valueOf(carpetaOriginal));
            } else {
                copyOriginalFolderStructureCheckBox.setEnabled(true);
                copyOriginalFolderStructureCheckBox.setSelected(false);
            }
        }

        // verificar si se debe mover e original si esta firmado
        moveIfNeedToVerifyCheckBox.setSelected(Boolean.valueOf(settings
            .getProperty("originalconfirmado")));

        // verificar si se debe borrar el archivo original
        deleteOriginalCheckBox.setSelected(Boolean.valueOf(settings
            .getProperty("borraroriginal")));

        showFileCheckBox
            .setSelected(Boolean.valueOf(settings.getProperty("mostrar_archivo")));

        if (showFileCheckBox.isSelected()) {
            // The static flags follow the loaded state, not only clicks on the boxes.
            alternateConfigLocation = true;
        } else {
            alternateConfigLocation = false;
        }

        showPanelCheckBox
            .setSelected(Boolean.valueOf(settings.getProperty("mostrar_panel")));

        if (showPanelCheckBox.isSelected()) {
            optionTwoSelected = true;
        } else {
            optionTwoSelected = false;
        }

        boolean savePassword =
            Boolean.valueOf(settings.getProperty("guardar_pass"));
        boolean checkDni =
            Boolean.valueOf(settings.getProperty("checkdniform"));
        // checkdniform and checksignercert set their two boxes directly.
        checkDniBox.setSelected(checkDni);

        boolean checkSigner =
            Boolean.valueOf(settings.getProperty("checksignercert"));
        checkSignerCert.setSelected(checkSigner);

        // Activa checkbox notificacion

        boolean checkNotification =
            Boolean.valueOf(settings.getProperty("firmarConNotificacion"));
        notificationCheckBox.setSelected(checkNotification);

        boolean checkAddresses =
            Boolean.valueOf(settings.getProperty("enablenotifyaddresses"));

        // With address notification on, the dependent controls are enabled, and the remove button
        // only when addresses are stored.
        if (checkAddresses) {
            notificationCheckBox.setEnabled(true);
            addNoticeCheckBox.setEnabled(true);
            enableGroupCheck.setSelected(true);
            addRecipientButton.setEnabled(true);
            senderNameField.setEnabled(true);

            String string = settings.getProperty("direccionesnotificacion");

            if (string != null && !string.equals("")) {
                notifyAddressesButton.setEnabled(true);
                notifyAddressesField.setText(string);
                notifyAddressesField.setEnabled(true);
            } else {
                notifyAddressesButton.setEnabled(false);
                notifyAddressesField.setText("");
                notifyAddressesField.setEnabled(true);
            }
        } else {
            // With it off, the sender name and addresses are cleared and the buttons disabled.
            senderNameField.setEnabled(false);
            senderNameField.setText("");
            enableGroupCheck.setSelected(false);
            notifyAddressesField.setText("");
            notifyAddressesField.setEnabled(false);
            addRecipientButton.setEnabled(false);
            notifyAddressesButton.setEnabled(false);
        }

        boolean addNotice =
            Boolean.valueOf(settings.getProperty("enablenotifytext"));

        // A missing textonotificacion gives null, which setText treats as empty.
        if (addNotice) {
            String notification = settings.getProperty("textonotificacion");

            addNoticeCheckBox.setSelected(true);
            commentArea.setText(notification);
            commentArea.setEnabled(true);
        } else {
            addNoticeCheckBox.setSelected(false);
            commentArea.setText("");
        }

        // Runs after the notification block, so a stored sender name is shown even when that block
        // has just cleared the field.
        if ((settings.getProperty("sender_name") != null)
            && (!settings.getProperty("sender_name").equals(""))) {
            senderNameField.setText(settings.getProperty("sender_name"));
        }
    }

    /**
     * Writes the panel's controls into the settings and, when asked, saves them to the configuration file.
     */
    private void saveSettings(boolean showConfirmDialog) {
        // The flag is true while no problem has been found. Each failed check sets it to false and
        // fills errorMsg with a bundle message, and the later location checks run only while it is
        // still true.
        boolean error = true;
        boolean confirm = true;
        // When several checks fail, only the last message is kept.
        String errorMsg = "";
        try {

            // Si la firma CA es xades?
            // Se activan xades
            if (settings.getProperty("formato_firmaCA").equals("xades") || settings.getProperty("formato_firmaCA").equals("")) {

                // Whatever format was stored, the current CMS or XAdES radio is written together
                // with the individual-file flag.
                if (pkcs7Radio.isSelected()) {

                    settings.setProperty("formato_firmaCA", "pkcs7");

                    // Si todo es a ficheros ind?
                    if (individualFileCheck.isSelected()) {
                        settings.setProperty("archivo_ind", "true");
                    } else {
                        settings.setProperty("archivo_ind", "false");
                    }

                    // Todo a un un fichero?
                } else {

                    if (individualFileCheck.isSelected()) {
                        settings.setProperty("archivo_ind", "true");
                    } else {
                        settings.setProperty("archivo_ind", "false");
                    }
                    settings.setProperty("formato_firmaCA", "xades");
                }

                // XL and force-attached are written from their boxes here and again in the pkcs7
                // branch, so both are stored whenever the stored format is xades, empty or pkcs7.
                if (xadesXlCheckBox.isSelected()) {
                    settings.setProperty("signatureformatxl", "true");
                } else {
                    settings.setProperty("signatureformatxl", "false");
                }

                if (forceAttachedCheckBox.isSelected()) {
                    settings.setProperty("signatureforceattached", "true");
                } else {
                    settings.setProperty("signatureforceattached", "false");
                }

            } else if (settings.getProperty("formato_firmaCA").equals("pkcs7")) {

                // Si firma CA es pck07
                if (xadesRadio.isSelected()) {
                    // Todo a un un fichero?
                    if (individualFileCheck.isSelected()) {
                        settings.setProperty("archivo_ind", "true");
                    } else {
                        settings.setProperty("archivo_ind", "false");
                    }
                    // Todo a un fichero xades
                    settings.setProperty("formato_firmaCA", "xades");
                    if (xadesXlCheckBox.isSelected()) {
                        settings.setProperty("signatureformatxl", "true");
                    } else {
                        settings.setProperty("signatureformatxl", "false");
                    }
                } else {
                    // se activa pkcs7
                    settings.setProperty("formato_firmaCA", "pkcs7");
                    // escoge la opcion de fichero individual
                    if (individualFileCheck.isSelected()) {
                        // Writing only on a change gives the same result as writing the flag
                        // unconditionally.
                        if (!Boolean.valueOf(settings.getProperty("archivo_ind")).booleanValue()) {
                            settings.setProperty("archivo_ind", "true");
                        }
                    } else {
                        if (Boolean.valueOf(settings.getProperty("archivo_ind")).booleanValue()) {
                            settings.setProperty("archivo_ind", "false");
                        }
                    }
                }

                if (xadesXlCheckBox.isSelected()) {
                    settings.setProperty("signatureformatxl", "true");
                } else {
                    settings.setProperty("signatureformatxl", "false");
                }

                if (forceAttachedCheckBox.isSelected()) {
                    settings.setProperty("signatureforceattached", "true");
                } else {
                    settings.setProperty("signatureforceattached", "false");
                }
            }

            // This runs after the formato_firmaCA block above and overwrites its value. Choosing
            // the PDF format stores an empty formato_firmaCA. On the next save the "xades" branch
            // also handles that empty value, so the XL, force-attached and individual-file flags
            // are still stored.
            if (antFormatRadio.isSelected()) {
                // The previous PDF format keeps the generic-file format. PDF/PAdES stores pdf and
                // clears formato_firmaCA, which loadSettings reads as the signal to select
                // PDF/PAdES.
                settings.setProperty("formato_firmaPDF", "ant");

                if (pkcs7Radio.isSelected()) {
                    settings.setProperty("formato_firmaCA", "pkcs7");
                } else {// xadesRadio
                    settings.setProperty("formato_firmaCA", "xades");
                }

            } else {
                settings.setProperty("formato_firmaPDF", "pdf");
                settings.setProperty("formato_firmaCA", "");
            }

            if (imagePathField.getText() != null && StringUtils.isEmpty(imagePathField.getText())) {
                settings.setProperty("rutaImagenPDF", imagePathField.getText());
            } else {
                settings.setProperty("rutaImagenPDF", imagePathField.getText());
            }

            // incluirImagenPDF becomes true only with the box ticked and a non-empty path. A
            // ticked box with an empty path leaves the previous flag untouched, while
            // rutaImagenPDF has already been set to the empty text.
            if (includeImageCheck.isSelected() && imagePathField.getText() != null
                    && !imagePathField.getText().equalsIgnoreCase("")) {
                settings.setProperty("incluirImagenPDF", "true");
                settings.setProperty("rutaImagenPDF", imagePathField.getText());
            } else if (!includeImageCheck.isSelected()) {
                settings.setProperty("incluirImagenPDF", "false");
            }

            // The LTV, rename and all-pages flags are written from their boxes whichever format is
            // selected.
            if (ltvCheckBox.isSelected()) {
                settings.setProperty("signatureformatltv", "true");
            } else {
                settings.setProperty("signatureformatltv", "false");
            }

            if (renameCheck.isSelected()) {
                settings.setProperty("renombrarFicheroFirmadoPDF", "true");
            } else {
                settings.setProperty("renombrarFicheroFirmadoPDF", "false");
            }

            if (allPagesCheckBox.isSelected()) {
                settings.setProperty("applysignaturewidgetallpages", "true");
            } else {
                settings.setProperty("applysignaturewidgetallpages", "false");
            }

            if (timestampCheck.isSelected()) {

                // The combo index is stored as decimal text; for example, the third label becomes
                // 2. A non-numeric stored value makes parseInt throw to the outer catch, which
                // stops the save.
                if (settings.getProperty("sello_tiempo").equals("")
                        || Integer.parseInt(settings.getProperty("sello_tiempo")) != timestampServerCombo
                                .getSelectedIndex()) {
                    settings.setProperty("sello_tiempo", String.valueOf(timestampServerCombo.getSelectedIndex()));
                }

                // The authority is stored as a provider code rather than a label, and the same
                // code keys the stored credential lists.
                settings.setProperty("autority_timestamp",
                        toProviderCode(timestampServerCombo.getSelectedItem().toString()));

                // The old lists are read before storeTimestampSettings replaces them, so that the
                // entry for this provider can be merged into them.
                String authority2 = toProviderCode(timestampServerCombo.getSelectedItem().toString());
                String user2 = settings.getProperty("user_timestamp");
                String password2 = settings.getProperty("password_timestamp");
                String authType = settings.getProperty("authentify_timestamp_type");

                // Authentication is marked active only when a certificate name or user name is
                // given. An empty name still goes through storeTimestampSettings, which then
                // blanks this provider's entry.
                if (timestampAuthCheck.isSelected()) {

                    if (certificateRadioButton.isSelected()) {
                        // The certificate name and PIN take the places of user and password in the
                        // stored lists, tagged with the certificate type.
                        String certificateName = certificateField.getText();
                        String certPassword = new String(certificatePasswordField.getPassword());

                        if (!certificateName.equals("")) {
                            settings.setProperty("authentify_timestamp", "true");
                            storeTimestampSettings(authority2, certificateName, certPassword, user2, password2,
                                    authType, "authentify_timestamp_certificate_type");

                        } else {
                            settings.setProperty("authentify_timestamp", "false");
                            storeTimestampSettings(authority2, certificateName, certPassword, user2, password2,
                                    authType, "authentify_timestamp_certificate_type");
                        }

                    } else {

                        // If neither authentication radio is selected, nothing is written and
                        // authentify_timestamp keeps its previous value.
                        if (timestampUserPasswordRadio.isSelected()) {
                            String userName = timestampUserField.getText();
                            String password3 = new String(timestampPasswordField.getPassword());

                            if (!userName.equals("")) {
                                settings.setProperty("authentify_timestamp", "true");
                                storeTimestampSettings(authority2, userName, password3, user2, password2, authType,
                                        "authentify_timestamp_user_password_type");

                            } else {
                                settings.setProperty("authentify_timestamp", "false");
                                storeTimestampSettings(authority2, userName, password3, user2, password2, authType,
                                        "authentify_timestamp_user_password_type");

                            }
                        }
                    }
                } else {
                    // With authentication off, the provider's stored credentials are blanked by
                    // passing an empty user and password.
                    settings.setProperty("authentify_timestamp", "false");
                    storeTimestampSettings(authority2, "", "", user2, password2, authType, "");
                }
            } else {
                // Turning the timestamp off clears the index and the authentication flag, but
                // keeps the stored credential lists.
                if (!settings.getProperty("sello_tiempo").equals("")) {
                    settings.setProperty("sello_tiempo", "");
                    settings.setProperty("authentify_timestamp", "false");
                }

            }

            // Location texts are written only while the box is ticked. Unticking stores just the
            // flag, so the old texts come back on the next load.
            if (checkProductionPlaceCheckBox.isSelected()) {
                settings.setProperty("enablesignaturelocation", "true");
                settings.setProperty("pdfsignaturelocation", locationField.getText());
                settings.setProperty("signaturelocationcity", cityField.getText());
                settings.setProperty("signaturelocationprovince", provinceField.getText());
                settings.setProperty("signaturelocationpostalcode", postalCodeField.getText());
                settings.setProperty("signaturelocationcountry", countryField.getText());

            } else {
                settings.setProperty("enablesignaturelocation", "false");

            }
            try {
                // In the same way, the commitment reason, type index and comment are kept in the
                // file when the box is unticked.
                if (commitmentsCheck.isSelected()) {
                    settings.setProperty("enablesignaturecommitments", "true");
                    settings.setProperty("pdfsignaturereason", reasonField.getText());
                    settings.setProperty("signaturecommitmenttype",
                            String.valueOf(commitmentTypeCombo.getSelectedIndex()));
                    settings.setProperty("signaturecommitmentcomment", commitmentCommentArea.getText());
                } else {
                    settings.setProperty("enablesignaturecommitments", "false");
                }
            } catch (Exception e) {
                logger.error2("[saveSignatureCommitments] Error al guardar panel de acuerdos de firma", e);
            }

            try {
                if (contactInfoCheckBox.isSelected()) {
                    settings.setProperty("enablesignaturepdfcontactinfo", "true");
                    settings.setProperty("pdfsignaturecontactinfo", contactInfoField.getText());
                } else {
                    settings.setProperty("enablesignaturepdfcontactinfo", "false");
                }
            } catch (Exception e) {
                logger.error2("[saveSignaturePDFContactInfo] Error al guardar informacion de contacto de firma pdf", e);
            }

            // Compares the stored certificate type with the radio now selected. Switching to
            // store, P12 or application needs a loaded certificate, and the file-based ones also
            // need certP12Path; otherwise error is cleared with CertValid or CertP12Valid.
            // certBase64 holds the Base64 of certificate.getEncoded(). Example: stored 1, P12
            // radio, file loaded gives tipo_certificado 3, ruta_certP12 the path and certBase64
            // the encoding.
            if (settings.getProperty("tipo_certificado").equals("1")) { // Tarjeta
                if (windowsCertRadio.isSelected()) {// Tarjeta->Windows
                    // certificate may still hold a certificate from another source; only null is
                    // rejected.
                    if (certificate != null) {
                        try {
                            settings.setProperty("tipo_certificado", "2");
                            settings.setProperty("certBase64", Base64Decoder.encode(certificate.getEncoded()));
                            settings.setProperty("ruta_certP12", "");
                            if (certificateAlias2 != null) {
                                settings.setProperty("windowsrepository", certificateAlias2);
                            }

                        } catch (CertificateEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // No certificate chosen from the store: nothing is written and the save is
                        // reported as failed.
                        error = false;
                        errorMsg = messages.getString("CertValid");
                    }
                } else if (p12CertRadio.isSelected()) {// Tarjeta->P12
                    if (certP12Path != null) {
                        if (certificate != null) {
                            try {
                                settings.setProperty("tipo_certificado", "3");
                                settings.setProperty("ruta_certP12", certP12Path);
                                settings.setProperty("certBase64", Base64Decoder.encode(certificate.getEncoded()));

                            } catch (CertificateEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            error = false;
                            errorMsg = messages.getString("CertP12Valid");
                        }
                    } else {
                        error = false;
                        errorMsg = messages.getString("CertP12Valid");
                    }
                } else if (applicationCertRadioButton.isSelected()) {// Tarjeta->Application
                    // The application certificate is resolved at load time from ConfigKeys, so
                    // only the type is kept and the path and certificate text are cleared.
                    settings.setProperty("tipo_certificado", "4");
                    settings.setProperty("ruta_certP12", "");
                    settings.setProperty("certBase64", "");

                }

            } else if (settings.getProperty("tipo_certificado").equals("2")) {// Windows
                // For a stored type 2 the repository name is refreshed before the radio is
                // examined.
                if (certificateAlias2 != null) {
                    settings.setProperty("windowsrepository", certificateAlias2);
                }
                // The card needs no certificate, so the path and text are cleared.
                if (cardCertRadio.isSelected()) {
                    settings.setProperty("tipo_certificado", "1");
                    settings.setProperty("ruta_certP12", "");
                    settings.setProperty("certBase64", "");

                } else if (p12CertRadio.isSelected()) {
                    if (certP12Path != null) {
                        if (certificate != null) {
                            try {
                                settings.setProperty("tipo_certificado", "3");
                                settings.setProperty("ruta_certP12", certP12Path);
                                settings.setProperty("certBase64", Base64Decoder.encode(certificate.getEncoded()));

                            } catch (CertificateEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            error = false;
                            errorMsg = messages.getString("CertP12Valid");
                        }
                    } else {
                        error = false;
                        errorMsg = messages.getString("CertP12Valid");
                    }

                } else if (applicationCertRadioButton.isSelected()) {
                    settings.setProperty("tipo_certificado", "4");
                    settings.setProperty("ruta_certP12", "");
                    settings.setProperty("certBase64", "");

                } else if (windowsCertRadio.isSelected()) {
                    // Store to store rewrites the certificate text, which picks up a newly chosen
                    // certificate.
                    if (certificate != null) {
                        try {
                            settings.setProperty("tipo_certificado", "2");
                            settings.setProperty("certBase64", Base64Decoder.encode(certificate.getEncoded()));
                            if (certificateAlias2 != null) {
                                settings.setProperty("windowsrepository", certificateAlias2);
                            }
                            settings.setProperty("ruta_certP12", "");
                        } catch (CertificateEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        error = false;
                        errorMsg = messages.getString("CertValid");
                    }
                }
            } else if (settings.getProperty("tipo_certificado").equals("3")) {// P12
                if (windowsCertRadio.isSelected()) {// P12->Windows
                    if (certificate != null) {
                        try {
                            settings.setProperty("tipo_certificado", "2");
                            settings.setProperty("certBase64", Base64Decoder.encode(certificate.getEncoded()));
                            settings.setProperty("ruta_certP12", "");
                            if (certificateAlias2 != null) {
                                settings.setProperty("windowsrepository", certificateAlias2);
                            }

                        } catch (CertificateEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        error = false;
                        errorMsg = messages.getString("CertValid");
                    }
                } else if (cardCertRadio.isSelected()) {// P12->Card
                    // P12 to card clears the stored file and certificate text.
                    settings.setProperty("tipo_certificado", "1");
                    settings.setProperty("ruta_certP12", "");
                    settings.setProperty("certBase64", "");

                } else if (applicationCertRadioButton.isSelected()) {// p12->Application
                    settings.setProperty("tipo_certificado", "4");
                    settings.setProperty("ruta_certP12", "");
                    settings.setProperty("certBase64", "");

                } else if (p12CertRadio.isSelected()) {// P12->P12
                    if (certP12Path != null) {
                        if (certificate != null) {
                            try {
                                settings.setProperty("tipo_certificado", "3");
                                settings.setProperty("ruta_certP12", certP12Path);
                                settings.setProperty("certBase64", Base64Decoder.encode(certificate.getEncoded()));

                            } catch (CertificateEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            error = false;
                            errorMsg = messages.getString("CertP12Valid");
                        }
                    } else {
                        error = false;
                        errorMsg = messages.getString("CertP12Valid");
                    }
                }
            } else if (settings.getProperty("tipo_certificado").equals("4")) { // Application
                if (windowsCertRadio.isSelected()) {// Application ->Windows
                    if (certificate != null) {
                        try {
                            settings.setProperty("tipo_certificado", "2");
                            settings.setProperty("certBase64", Base64Decoder.encode(certificate.getEncoded()));
                            settings.setProperty("ruta_certP12", "");
                            if (certificateAlias2 != null) {
                                settings.setProperty("windowsrepository", certificateAlias2);
                            }

                        } catch (CertificateEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        error = false;
                        errorMsg = messages.getString("CertValid");
                    }
                } else if (cardCertRadio.isSelected()) {// Application->Card
                    settings.setProperty("tipo_certificado", "1");
                    settings.setProperty("ruta_certP12", "");
                    settings.setProperty("certBase64", "");

                } else if (p12CertRadio.isSelected()) {// Application->P12
                    if (certP12Path != null) {
                        if (certificate != null) {
                            try {
                                settings.setProperty("tipo_certificado", "3");
                                settings.setProperty("ruta_certP12", certP12Path);
                                settings.setProperty("certBase64", Base64Decoder.encode(certificate.getEncoded()));

                            } catch (CertificateEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            error = false;
                            errorMsg = messages.getString("CertP12Valid");
                        }
                    } else {
                        error = false;
                        errorMsg = messages.getString("CertP12Valid");
                    }
                } else if (applicationCertRadioButton.isSelected()) {// application->application
                    // Staying on the application radio keeps type 4 only with a P12 path and a
                    // certificate. A certificate read from a token has no path, so this case
                    // reports CertP12Valid.
                    if (certP12Path != null) {
                        if (certificate != null) {
                            try {
                                settings.setProperty("tipo_certificado", "4");
                                settings.setProperty("ruta_certP12", certP12Path);
                                settings.setProperty("certBase64", Base64Decoder.encode(certificate.getEncoded()));

                            } catch (CertificateEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            error = false;
                            errorMsg = messages.getString("CertP12Valid");
                        }
                    } else {
                        error = false;
                        errorMsg = messages.getString("CertP12Valid");
                    }
                }
            }

            // Si ya hay un error solo se aplica la opcion de preguntar la ubicacion
            if (error && settings.getProperty("tipo_ubicacion").equals("1")) {
                // Stored type 1: the directory radio needs directoryPath, otherwise CorrectFolder
                // is reported; the ask radio stores type 3; the default radio changes nothing.
                if (directoryRadio.isSelected()) {
                    settings.setProperty("tipo_ubicacion", "2");
                    if (directoryPath != null) {
                        settings.setProperty("ruta_directorio", directoryPath);
                    } else {
                        error = false;
                        errorMsg = messages.getString("CorrectFolder");
                    }
                } else if (askLocationRadio.isSelected()) {
                    settings.setProperty("tipo_ubicacion", "3");
                }
            } else if (error && settings.getProperty("tipo_ubicacion").equals("2")) {
                if (defaultLocationRadio.isSelected()) {
                    settings.setProperty("tipo_ubicacion", "1");
                    settings.setProperty("ruta_directorio", "");
                } else if (askLocationRadio.isSelected()) {
                    settings.setProperty("tipo_ubicacion", "3");
                    settings.setProperty("ruta_directorio", "");
                } else {
                    // The directory radio stays selected: field text that differs from the stored
                    // path replaces it, and an empty field matching an empty stored path is
                    // reported as NoDirectorioVacio.
                    if (!directoryField.getText().equals(settings.getProperty("ruta_directorio"))) {
                        settings.setProperty("ruta_directorio", directoryField.getText());
                    } else if (directoryField.getText().equals("")
                            && directoryField.getText().equals(settings.getProperty("ruta_directorio"))) {
                        error = false;
                        errorMsg = messages.getString("NoDirectorioVacio");
                    }
                }

            } else if (error && settings.getProperty("tipo_ubicacion").equals("3")) {
                // Stored type 3 (ask): the default radio stores 1, and the directory radio needs
                // directoryPath as above.
                if (defaultLocationRadio.isSelected()) {
                    settings.setProperty("tipo_ubicacion", "1");
                } else if (directoryRadio.isSelected()) {
                    settings.setProperty("tipo_ubicacion", "2");
                    if (directoryPath != null) {
                        settings.setProperty("ruta_directorio", directoryPath);
                    } else {
                        error = false;
                        errorMsg = messages.getString("CorrectFolder");
                    }
                }
            } else if (askLocationRadio.isSelected()) {
                // Reached when an earlier check already failed, or when the stored code is not 1
                // to 3; only the ask option is applied then.
                settings.setProperty("tipo_ubicacion", "3");
                settings.setProperty("ruta_directorio", "");
            }

            // Stored as true or false whatever output location was chosen.
            settings.setProperty("guardarfirmadocarpetaoriginal",
                    ((Boolean) copyFolderStructureCheckBox.isSelected()).toString());

            // check_original was already on. Keeping the box stores lastName, or adopts the stored
            // rutaoriginal when no folder was chosen in this session; unticking clears both keys.
            if (Boolean.valueOf(settings.getProperty("check_original")).booleanValue()) {
                if (keepOriginalCheck.isSelected()) {
                    if (lastName != null) {
                        settings.setProperty("rutaoriginal", lastName);
                    } else {
                        if (!settings.getProperty("rutaoriginal").equals("")) {
                            // Copies the stored folder into lastName, so a later save in the same
                            // session writes it back.
                            lastName = settings.getProperty("rutaoriginal");
                        } else {
                            error = false;
                            errorMsg = messages.getString("CorrectFoldertoSave");
                        }
                    }
                } else {
                    // guardaroriginalcarpetaoriginal is still written below from its box, even
                    // after unticking.
                    settings.setProperty("check_original", "false");
                    settings.setProperty("rutaoriginal", "");
                }

                settings.setProperty("guardaroriginalcarpetaoriginal",
                        ((Boolean) copyOriginalFolderStructureCheckBox.isSelected()).toString());

            } else {
                // check_original was off. Ticking needs a folder chosen with originalButton in
                // this session, otherwise CorrectFoldertoSave is reported.
                if (keepOriginalCheck.isSelected()) {
                    settings.setProperty("check_original", "true");
                    if (lastName != null) {
                        settings.setProperty("rutaoriginal", lastName);
                    } else {
                        error = false;
                        errorMsg = messages.getString("CorrectFoldertoSave");
                    }
                }
            }

            // Writing only when the stored value differs ends with the same result as writing the
            // box state; the same holds for mostrar_archivo and mostrar_panel below.
            if (Boolean.valueOf(settings.getProperty("originalconfirmado")).booleanValue()) {
                if (!moveIfNeedToVerifyCheckBox.isSelected()) {
                    settings.setProperty("originalconfirmado", "false");

                }
            } else {
                if (moveIfNeedToVerifyCheckBox.isSelected()) {
                    settings.setProperty("originalconfirmado", "true");
                }
            }

            if (deleteOriginalCheckBox.isSelected()) {
                settings.setProperty("borraroriginal", "true");
            } else {
                settings.setProperty("borraroriginal", "false");

            }

            if (Boolean.valueOf(settings.getProperty("mostrar_archivo")).booleanValue()) {
                if (!showFileCheckBox.isSelected()) {
                    settings.setProperty("mostrar_archivo", "false");
                }
            } else {
                if (showFileCheckBox.isSelected()) {
                    settings.setProperty("mostrar_archivo", "true");
                }
            }

            if (Boolean.valueOf(settings.getProperty("mostrar_panel")).booleanValue()) {
                if (!showPanelCheckBox.isSelected()) {
                    settings.setProperty("mostrar_panel", "false");
                }
            } else {
                if (showPanelCheckBox.isSelected()) {
                    settings.setProperty("mostrar_panel", "true");
                }
            }

            if (checkDniBox.isSelected()) {
                settings.setProperty("checkdniform", "true");
            } else {
                settings.setProperty("checkdniform", "false");

            }

            if (checkSignerCert.isSelected()) {
                settings.setProperty("checksignercert", "true");
            } else {
                settings.setProperty("checksignercert", "false");

            }

            // The notification box is hidden, but its state is still stored.
            if (notificationCheckBox.isSelected()) {
                settings.setProperty("firmarConNotificacion", "true");
            } else {
                settings.setProperty("firmarConNotificacion", "false");

            }
            // The addresses are stored as shown, separated by ;, and turning the group off clears
            // them.
            if (enableGroupCheck.isSelected()) {
                settings.setProperty("enablenotifyaddresses", "true");
                settings.setProperty("direccionesnotificacion", notifyAddressesField.getText());
            } else {
                settings.setProperty("enablenotifyaddresses", "false");
                settings.setProperty("direccionesnotificacion", "");
            }

            // The notice text is stored only while its box is ticked.
            if (addNoticeCheckBox.isSelected()) {
                settings.setProperty("enablenotifytext", "true");
                settings.setProperty("textonotificacion", commentArea.getText());
            } else {
                settings.setProperty("enablenotifytext", "false");
                settings.setProperty("textonotificacion", "");
            }

            if (!senderNameField.getText().equals("")) {
                settings.setProperty("sender_name", senderNameField.getText());
            } else {
                settings.setProperty("sender_name", "");
            }

            // sign passes false, so the new values stay in memory and reach FileSigner without
            // being written to disk.
            if (showConfirmDialog) {

                // A failed check shows doNotSave followed by the last message. loadSettings then
                // reloads the file, replacing settings and resetting every control, so all unsaved
                // edits are dropped, not only the invalid one.
                if (error == false) {
                    JOptionPane.showMessageDialog(null,
                            messages.getString("doNotSave") + errorMsg + " ", messages.getString("aviso"),
                            JOptionPane.INFORMATION_MESSAGE);
                    loadSettings(true);

                } else {
                    // Only "Yes" writes the file; "No" or closing the dialog (CLOSED_OPTION)
                    // leaves confirm false.
                    if (JOptionPane.showConfirmDialog(null, messages.getString("saveChanges"),
                            messages.getString("aviso"), JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {

                        confirm = false;

                    }

                    // Confirmation is asked only when every check passed, and only Yes leads here.
                    if (confirm) {
                        try {
                            // Preparo el nombre del fichero
                            // de configuracion
                            String installDir;
                            // Elegir el directorio de configuracion igual que al cargar
                            if (InitConfig.detectOldInstall) {
                                installDir = InitConfig.getConfDir();
                            } else {
                                installDir = InitConfig.getInstallConfDir();
                            }

                            // Ruta del fichero de configuracion
                            String configPath = FileUtils.resolve(installDir, configFileName);

                            // The file is replaced with all current properties, including keys
                            // loaded from the file that this panel does not handle.
                            File file = new File(configPath);
                            FileOutputStream fos = new FileOutputStream(file);
                            settings.store(fos, "");
                            // Cierro el fichero
                            fos.close();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } catch (Exception e) {
            // An exception here, such as a non-numeric sello_tiempo, stops the save. Values
            // already set stay in memory and nothing is written.
            e.printStackTrace();
        }
    }

	/**
	 * Returns the status reported by FileSigner, or 0 if an exception is thrown before a result
	 * arrives. Status 1 is handled silently; -1 counts card failures and may retry; -3 and -4 log
	 * and show the format error; 666 is silent; any other value logs and shows the result's
	 * message.
	 */
	public final int sign() {
		int status = 0;

		try {
			// Copies the controls into settings without a dialog and without writing the file, so
			// the signer sees the current choices even if the user never pressed save. Validation
			// messages are collected but not shown.
			saveSettings(false);

			// A new FileSigner is built for each call from the host, the signing context and the
			// shared settings object.
			FileSigner signer = new FileSigner(host, signingContext, settings);
			signer.setRootDir(this.certificateFile);

			if (this.options != null && !this.options.isEmpty())
				signer.setFileMetadata(options);

			// Only while exactly two failures have been counted is the card marked as blocked for
			// this attempt.
			if (cardReaderFailures == 2)
				signer.setCardBlocked(true);

			SignerParams result = signer.signFile(documentPath);
			status = result.status;

			if (status != 1) {
				if (status == -1) {
					// Counted across calls; the trace is on the cardReaderFailures field.
					cardReaderFailures++;

					if (cardReaderFailures > 2) {
						JOptionPane.showMessageDialog(null, messages.getString("CardReaderBlocked2"),
								messages.getString("config.exit_window_title"), JOptionPane.WARNING_MESSAGE);

						// The retry switches windowsrepository in the shared settings, so the
						// change stays for later signing and for a later save. The retry's status
						// replaces the first one, and a failed retry shows no dialog here.
						settings.setProperty("windowsrepository", "STORE_WINDOWS");
						signer.setProperties(settings);
						status = signer.signFile(documentPath).status;
					}
				} else if (status == -3) {
					// Statuses -3 and -4 both log the output path with the error text and show the
					// same format error dialog.
					logger.log((Object) com.valnomex.esigna.desktop.settings.LogFormatter.formatLogLineWithFile(result.outputPath, messages
							.getString("log.explorer.Errorsignfile")));

					JOptionPane.showMessageDialog(null, messages.getString("signmenuitem.error.format.message"),
							messages.getString("signmenuitem.error.format.title"), JOptionPane.ERROR_MESSAGE);
				} else if (status == -4) {
					logger.log((Object) com.valnomex.esigna.desktop.settings.LogFormatter.formatLogLineWithFile(result.outputPath, messages
							.getString("log.explorer.Errorsignfile")));

					JOptionPane.showMessageDialog(null, messages.getString("signmenuitem.error.format.message"),
							messages.getString("signmenuitem.error.format.title"), JOptionPane.ERROR_MESSAGE);
				} else if (status != 666) {

					// 666 produces no log and no dialog. Any other status besides 1 logs and shows
					// the message from FileSigner.
					logger.log((Object) com.valnomex.esigna.desktop.settings.LogFormatter.formatLogLineWithFile(result.outputPath, messages
							.getString("log.explorer.Errorsignfile")));
					JOptionPane.showMessageDialog(null, result.message, messages.getString("signmenuitem.error.title"),
							JOptionPane.ERROR_MESSAGE);
				}
			}
		} catch (Exception e) {
			// Throwable is caught as well, so even Errors from signing are only printed, and
			// status keeps its last assigned value.
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return status;
	}

	/**
	 * Has to be set before sign, which passes it to FileSigner.
	 */
	public final void setSigningContext(ResultListener context) {
		this.signingContext = context;
	}

	/**
	 * Keeps three parallel ;-separated lists in settings, each ending in EOF: user_timestamp holds
	 * provider;user pairs, password_timestamp provider;Base64(password) pairs and
	 * authentify_timestamp_type provider;type pairs. Example from empty lists for provider p with
	 * user u, password w and type t: p;u;EOF, p;<Base64 of w>;EOF and p;t;EOF. The entry for
	 * tsClass is replaced, blanked or appended, and the entries of other providers are kept.
	 */
	private void storeTimestampSettings(String tsClass, String user, String password,
			String userAut, String passwordAut, String typeAut, String type) {
		try {
			// Merging needs all three previous lists. If any of them is null or empty, the lists
			// are rebuilt holding only this provider.
			if (userAut != null && !userAut.equals("") && passwordAut != null && !passwordAut.equals("") && typeAut != null
					&& !typeAut.equals("")) {
				boolean found = false;
				// The three arrays are indexed together, so the three lists must have the same
				// layout.
				String[] listUser = userAut.split(";");
				String[] listPassword = passwordAut.split(";");
				String[] listType = typeAut.split(";");

				// The first position whose text equals tsClass, ignoring case, is taken as this
				// provider's code, and its value sits at i + 1 in all three arrays.
				for (int i = 0; i < listType.length; i++) {
					if (listType[i].toLowerCase().equals(tsClass.toLowerCase())) {
						// An empty user or password blanks the three values but keeps the provider
						// code; for example, p;u;EOF becomes p;;EOF;.
						if (user.equals("") || password.equals("")) {
							listUser[(i + 1)] = "";
							listPassword[(i + 1)] = "";
							listType[(i + 1)] = "";
						} else {
							listUser[(i + 1)] = user;
							// Stored Base64-encoded. setTimestampCredentialsEnabled and
							// refreshTimestampState decode it with TextUtils.decodeBase64.
							listPassword[(i + 1)] = TextUtils.encodeBase64(password);
							listType[(i + 1)] = type;
						}

						found = true;
						break;
					}
				}

				// Not found: each old list is cut at its EOF and this provider is appended before
				// a new EOF; for example, p;u;EOF plus provider q with user v gives p;u;q;v;EOF. A
				// list without EOF makes substring fail on -1; the exception is printed and
				// settings keeps the old lists.
				if (!found) {
					String typeAUT = userAut.substring(0, userAut.indexOf("EOF"));
					String passwordAUT = passwordAut.substring(0, passwordAut.indexOf("EOF"));
					String typeEAUT = typeAut.substring(0, typeAut.indexOf("EOF"));

					settings.setProperty("user_timestamp", typeAUT.concat(tsClass).concat(";").concat(user).concat(";")
							.concat("EOF"));
					settings.setProperty("password_timestamp", passwordAUT.concat(tsClass).concat(";")
							.concat(TextUtils.encodeBase64(password)).concat(";").concat("EOF"));
					settings.setProperty("authentify_timestamp_type", typeEAUT.concat(tsClass).concat(";")
							.concat(type).concat(";").concat("EOF"));
				} else {
					// Found: the arrays are joined back with a ; after every element, so p;u;EOF
					// becomes p;u2;EOF; with a trailing separator. String.split drops trailing
					// empty strings, so the next read sees the same elements.
					String userAux = "";
					String passwordAux = "";
					String typeAux = "";

					for (int i = 0; i < listUser.length; i++) {
						userAux = userAux.concat(listUser[i]).concat(";");
						passwordAux = passwordAux.concat(listPassword[i]).concat(";");
						typeAux = typeAux.concat(listType[i]).concat(";");
					}

					settings.setProperty("user_timestamp", userAux);
					settings.setProperty("password_timestamp", passwordAux);
					settings.setProperty("authentify_timestamp_type", typeAux);
				}
			} else {
				// Fresh lists hold only this provider, so entries for other providers are dropped
				// when the old lists were incomplete.
				settings
						.setProperty("user_timestamp", tsClass.concat(";").concat(user).concat(";").concat("EOF"));
				settings.setProperty("password_timestamp", tsClass.concat(";").concat(TextUtils.encodeBase64(password)).concat(
						";").concat("EOF"));
				settings.setProperty("authentify_timestamp_type", tsClass.concat(";").concat(type).concat(";").concat(
						"EOF"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a combo label to the code stored in autority_timestamp and in the credential lists,
	 * using exact, case-sensitive comparison. A label with no branch gets the same code as the
	 * first branch, and a null label throws inside the try and yields an empty string.
	 */
	private static String toProviderCode(String provider) {
		String code = "";
		try {
			if (provider.equals("ACCV")) {
				code = "accv";
			} else if (provider.equals("Camerfirma")) {
				code = "camerfirma";
			} else if (provider.equals("Camerfirma TSU1")) {
				code = "camerfirmaTSU1";
			} else if (provider.equals("Camerfirma TSU2")) {
				code = "camerfirmaTSU2";
			} else if (provider.equals("CamerfirmaTest")) {
				code = "camerfirma_test";
			} else if (provider.equals("Prop_Policy")) {
				code = "policy";
			} else if (provider.equals("Prop_Url")) {
				code = "url";
			} else if (provider.equals("FNMT APE")) {
				code = "fnmt_ape";
			} else if (provider.equals("FNMT")) {
				code = "fnmt";
			} else if (provider.equals("GSE")) {
				code = "gse";
			} else if (provider.equals("Certicamara")) {
				code = "certicamarapro";
			} else {
				code = "accv";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return code;
	}

	/**
	 * Enables both authentication mode radios, then enables only the credential fields of the
	 * selected mode. Passing false disables and clears both sets of fields.
	 */
	private void setTimestampEnabled(boolean enabled) {
		timestampUserPasswordRadio.setEnabled(enabled);
		certificateRadioButton.setEnabled(enabled);

		boolean isCertificateSelected = certificateRadioButton.isSelected();

		setCertificateCredentialsEnabled(enabled && isCertificateSelected);

		boolean isUserPasswordSelected = timestampUserPasswordRadio.isSelected();

		setTimestampCredentialsEnabled(enabled && isUserPasswordSelected);
	}

	/**
	 * Enables or disables the user and password inputs. When enabling, it fills them from the
	 * stored lists; when disabling, it clears them. Any exception, such as settings being null, is
	 * printed.
	 */
	private void setTimestampCredentialsEnabled(boolean enabled) {
		try {
			timestampPasswordLabel2.setEnabled(enabled);
			timestampUserField.setEnabled(enabled);
			timestampPasswordLabel.setEnabled(enabled);
			timestampPasswordField.setEnabled(enabled);

			if (enabled) {
				// List elements are compared with the combo label in lower case. A match at
				// position i fills the user from i + 1 and the Base64-decoded password from the
				// same position in password_timestamp, but only while the authentication box is
				// ticked.
				String selectedItem = timestampServerCombo.getSelectedItem().toString();
				String user_timestamp = settings.getProperty("user_timestamp");
				String password_timestamp = settings.getProperty("password_timestamp");

				if (user_timestamp != null && !user_timestamp.equals("") && !password_timestamp.equals("")) {
					String[] lista_user_timestamp = user_timestamp.split(";");

					String[] lista_password_timestamp = password_timestamp.split(";");

					for (int i = 0; i < lista_user_timestamp.length; i++) {
						if ((lista_user_timestamp[i].toLowerCase().equals(selectedItem.toLowerCase()))
								&& (timestampAuthCheck.isSelected())) {
							timestampUserField.setText(lista_user_timestamp[(i + 1)]);
							timestampPasswordField.setText(TextUtils.decodeBase64(lista_password_timestamp[(i + 1)]));
						}
					}
				}
			} else {
				// Disabling clears the inputs, so switching modes discards typed text. The stored
				// lists are untouched until the next save.
				timestampUserField.setText("");
				timestampPasswordField.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enables or disables the certificate name, chooser and PIN controls; disabling also clears
	 * the name and PIN.
	 */
	private void setCertificateCredentialsEnabled(boolean enabled) {
		certificateLabel.setEnabled(enabled);
		selectCertificateButton.setEnabled(enabled);
		certificatePasswordLabel.setEnabled(enabled);
		certificatePasswordField.setEnabled(enabled);

		if (!enabled) {
			certificateField.setText("");
			certificatePasswordField.setText("");
		}
	}

	/**
	 * Restores the authentication controls for the server selected in the combo from the stored
	 * lists, then enables the fields for the resulting mode. It runs when the timestamp box or the
	 * server changes, and from loadSettings.
	 */
	private void refreshTimestampState() {
		if (this.timestampCheck.isSelected()) {
			// The label is converted with toProviderCode so that it matches the codes stored by
			// saveSettings.
			String selectedItem = this.timestampServerCombo.getSelectedItem().toString();

			String user_timestamp_type = this.settings.getProperty("authentify_timestamp_type");
			String user_timestamp = this.settings.getProperty("user_timestamp");
			String password_timestamp = this.settings.getProperty("password_timestamp");

			// authentify_timestamp_type is split without a null check. storeTimestampSettings
			// writes it together with the user and password lists, so it exists whenever they do.
			if ((user_timestamp != null) && (!user_timestamp.equals("")) && (password_timestamp != null)
					&& (!password_timestamp.equals(""))) {
				boolean found = false;

				String[] lista_user_timestamp_type = user_timestamp_type.split(";");

				String[] lista_user_timestamp = user_timestamp.split(";");

				String[] lista_password_timestamp = password_timestamp.split(";");
				String selectedItemCode = toProviderCode(selectedItem).toLowerCase();

				// Loops over the length of the user list while indexing the type list; both have
				// the same layout because they are written together. Example: types
				// p;authentify_timestamp_certificate_type;EOF with code p match at 0, the type at
				// 1 selects certificate mode, and certificateField gets the user list's element 1.
				for (int i = 0; i < lista_user_timestamp.length; i++) {
					if (lista_user_timestamp_type[i].toLowerCase().equals(selectedItemCode)) {
						if (lista_user_timestamp_type[(i + 1)].equals("authentify_timestamp_certificate_type")) {
							this.certificateRadioButton.setSelected(true);
							this.timestampUserPasswordRadio.setSelected(false);
							this.certificateField.setText(lista_user_timestamp[(i + 1)]);
							this.certificatePasswordField.setText(TextUtils.decodeBase64(lista_password_timestamp[(i + 1)]));
							this.timestampAuthCheck.setSelected(true);
						} else if (lista_user_timestamp_type[(i + 1)]
								.equals("authentify_timestamp_user_password_type")) {
							// User mode: the user and the decoded password come from position i +
							// 1.
							this.timestampUserPasswordRadio.setSelected(true);
							this.certificateRadioButton.setSelected(false);
							this.timestampUserField.setText(lista_user_timestamp[(i + 1)]);
							this.timestampPasswordField.setText(TextUtils.decodeBase64(lista_password_timestamp[(i + 1)]));
							this.timestampAuthCheck.setSelected(true);
						} else {
							// A blanked entry, whose type is empty, turns authentication off for
							// this server.
							this.certificateRadioButton.setSelected(false);
							this.timestampUserPasswordRadio.setSelected(false);
							this.timestampAuthCheck.setSelected(false);
						}

						found = true;

						break;
					}
				}

				// No entry for this server, so authentication is off.
				if (!found) {
					this.timestampAuthCheck.setSelected(false);
				}
			} else {
				this.timestampAuthCheck.setSelected(false);
			}
		}

		// With the timestamp box off, the authentication box is left as it is and alone decides
		// the field states; timestampCheckActionPerformed clears it beforehand.
		setTimestampEnabled(this.timestampAuthCheck.isSelected());
	}

	/**
	 * Switches to the previous PDF format: LTV and rename are disabled, and the location and
	 * commitment inputs are re-evaluated because several of them depend on antFormatRadio. The
	 * image controls are not recomputed here.
	 */
	private void selectBasicFormat() {
		this.antFormatRadio.setSelected(true);
		this.contactRadio.setSelected(false);
		this.ltvCheckBox.setEnabled(false);
		this.renameCheck.setEnabled(false);

		updatePolicyFields();
		updateCommitmentFields();
	}

	/**
	 * Switches to PDF/PAdES. It enables and selects contactRadio and enables the rename, image,
	 * placement, all-pages and LTV controls, then warns about LTV without a timestamp and
	 * recomputes the image, location, commitment and contact controls.
	 */
	private void selectXadesFormat() {
		this.contactRadio.setEnabled(true);

		this.antFormatRadio.setSelected(false);
		this.contactRadio.setSelected(true);
		this.commitmentPanel.setEnabled(true);
		this.renameCheck.setEnabled(true);
		this.includeImageCheck.setEnabled(true);
		this.editTimestampButton.setEnabled(true);
		this.allPagesCheckBox.setEnabled(true);
		this.ltvCheckBox.setEnabled(true);

		// Warns and unticks LTV when it is ticked but no timestamp is selected. It runs after LTV
		// was enabled above.
		warnLtvWithoutTimestamp();
		updateCommitmentControls();
		updatePolicyFields();
		updateCommitmentFields();
		updateLtvControls();
	}

	/**
	 * Disables every generic-file format control (XAdES, CMS, XL, individual files, force
	 * attached) without changing their selection, so their states are still saved.
	 */
	private void disableXlFormat() {
		this.xadesRadio.setEnabled(false);
		this.xadesXlCheckBox.setEnabled(false);
		this.pkcs7Radio.setEnabled(false);
		this.individualFileCheck.setEnabled(false);
		this.forceAttachedCheckBox.setEnabled(false);
	}

	/**
	 * Re-enables the generic-file format controls. With XAdES selected it re-runs selectXlFormat,
	 * which may show the XL warning.
	 */
	private void enableXlFormat() {
		this.xadesRadio.setEnabled(true);
		this.pkcs7Radio.setEnabled(true);
		this.individualFileCheck.setEnabled(true);
		this.xadesXlCheckBox.setEnabled(true);

		if (this.xadesRadio.isSelected()) {
			selectXlFormat();
		}
		this.forceAttachedCheckBox.setEnabled(true);
		// The image controls depend on the XAdES radio, so they are recomputed after the change.
		updateCommitmentControls();
	}

	/**
	 * Recomputes the image and placement controls. The include-image box is enabled for XAdES or
	 * PDF/PAdES, and its path field and chooser need it both ticked and enabled. The placement
	 * button, all-pages box and icon follow PDF/PAdES alone. Example: CMS with the previous PDF
	 * format disables the box and every image control, whether or not the box is ticked.
	 */
	private void updateCommitmentControls() {
		this.includeImageCheck.setEnabled((this.xadesRadio.isSelected()) || (this.contactRadio.isSelected()));

		if ((this.includeImageCheck.isSelected()) && (this.includeImageCheck.isEnabled())) {
			this.commitmentFieldLabel.setEnabled(true);
			this.commitmentPanel.setEnabled(true);
			this.imagePathField.setEnabled(true);
			this.addCommitmentButton.setEnabled(true);
		} else {
			this.commitmentFieldLabel.setEnabled(false);
			this.commitmentPanel.setEnabled(false);
			this.imagePathField.setEnabled(false);
			this.addCommitmentButton.setEnabled(false);
		}

		if (this.contactRadio.isSelected()) {
			this.editTimestampButton.setEnabled(true);
			this.allPagesCheckBox.setEnabled(true);
			this.policyDigestLabel.setEnabled(true);
			this.pdfSignatureIconLabel.setEnabled(true);
		} else {
			this.editTimestampButton.setEnabled(false);
			this.allPagesCheckBox.setEnabled(false);
			this.policyDigestLabel.setEnabled(false);
			this.pdfSignatureIconLabel.setEnabled(false);
		}
	}

	/**
	 * Shows the confirmation icon when ubicacionImagenPDF in settings holds a placement, and the
	 * cross icon otherwise. It reads settings, so loadSettings has to have run.
	 */
	private void updatePdfSignatureIcon() {
		if ((settings.getProperty("ubicacionImagenPDF") != null)
				&& (!settings.getProperty("ubicacionImagenPDF").equals(""))) {
			pdfSignatureIconLabel.setIcon(new ImageIcon(getClass().getResource("/imagenes/correcto.gif")));
			pdfSignatureIconLabel.setToolTipText(messages.getString("signerwizard.pdfsignature.configuredsignature.tooltip"));
		} else {
			pdfSignatureIconLabel.setIcon(new ImageIcon(getClass().getResource("/imagenes/eliminar16.gif")));
			pdfSignatureIconLabel.setToolTipText(messages.getString("signerwizard.pdfsignature.noconfig.tooltip"));
		}
	}

	/**
	 * Selects XAdES, enables XL, warns about XL without a timestamp, then recomputes the image,
	 * commitment and location controls.
	 */
	private void selectXlFormat() {
		this.xadesRadio.setSelected(true);

		this.xadesXlCheckBox.setEnabled(true);

		warnXlWithoutTimestamp();
		updateCommitmentControls();

		updateCommitmentFields();
		updatePolicyFields();
	}

	/**
	 * Enables the commitment controls by format. The box needs XAdES or PDF/PAdES, the reason
	 * needs PDF/PAdES, and type and comment need XAdES together with the previous PDF format.
	 * Example: PDF/PAdES with the box ticked enables only the reason, while XAdES with the
	 * previous PDF format enables only type and comment. Exceptions are logged.
	 */
	private void updateCommitmentFields() {
		try {
			// Enable the checkbox only if a format is selected
			if ((this.contactRadio.isSelected()) || (this.xadesRadio.isSelected())) {
				this.commitmentsCheck.setEnabled(true);
			} else {
				this.commitmentsCheck.setEnabled(false);
			}

			// Value and reason fields follow the contact radio and the commitments checkbox
			this.commitmentValueLabel.setEnabled((this.contactRadio.isSelected())
					&& (this.commitmentsCheck.isEnabled()) && (this.commitmentsCheck.isSelected()));

			// The PDF reason applies only to PDF/PAdES. The two PDF radios share a group, so the
			// reason and the type and comment inputs are never enabled at the same time.
			this.reasonField.setEnabled((this.contactRadio.isSelected()) && (this.commitmentsCheck.isEnabled())
					&& (this.commitmentsCheck.isSelected()));

			// Type and comment fields need both the XAdES and the basic format radios
			this.commitmentTypeLabel.setEnabled((this.xadesRadio.isSelected()) && (this.antFormatRadio.isSelected())
					&& (this.commitmentsCheck.isEnabled()) && (this.commitmentsCheck.isSelected()));

			this.commitmentTypeCombo.setEnabled((this.xadesRadio.isSelected()) && (this.antFormatRadio.isSelected())
					&& (this.commitmentsCheck.isEnabled()) && (this.commitmentsCheck.isSelected()));

			this.commitmentCommentLabel.setEnabled((this.xadesRadio.isSelected()) && (this.antFormatRadio.isSelected())
					&& (this.commitmentsCheck.isEnabled()) && (this.commitmentsCheck.isSelected()));

			this.commitmentCommentArea.setEnabled((this.xadesRadio.isSelected()) && (this.antFormatRadio.isSelected())
					&& (this.commitmentsCheck.isEnabled()) && (this.commitmentsCheck.isSelected()));

		} catch (Exception e) {
			logger.error("[checkEnableSignatureCommitments] Error al habilitar componentes de acuerdos de firma", e);
		}
	}

	/**
	 * Follows the same pattern for the signature location. The box needs XAdES or PDF/PAdES, the
	 * single location field needs PDF/PAdES, and city, province, postal code and country need
	 * XAdES with the previous PDF format.
	 */
	private void updatePolicyFields() {
		// Enable the checkbox only if a format is selected
		this.checkProductionPlaceCheckBox.setEnabled((this.xadesRadio.isSelected()) || (this.contactRadio.isSelected()));

		// Production place fields follow the contact radio
		this.productionPlaceLabel.setEnabled(this.checkProductionPlaceCheckBox.isSelected()
				&& (this.contactRadio.isSelected()));

		this.locationField.setEnabled((this.checkProductionPlaceCheckBox.isSelected())
				&& (this.contactRadio.isSelected()));

		// The remaining fields need both the XAdES and the basic format radios
		this.cityLabel.setEnabled((this.checkProductionPlaceCheckBox.isSelected()) && (this.xadesRadio.isSelected())
				&& (this.antFormatRadio.isSelected()));

		this.cityField.setEnabled((this.checkProductionPlaceCheckBox.isSelected()) && (this.xadesRadio.isSelected())
				&& (this.antFormatRadio.isSelected()));

		this.policyIdLabel.setEnabled((this.checkProductionPlaceCheckBox.isSelected()) && (this.xadesRadio.isSelected())
				&& (this.antFormatRadio.isSelected()));

		this.provinceField.setEnabled((this.checkProductionPlaceCheckBox.isSelected()) && (this.xadesRadio.isSelected())
				&& (this.antFormatRadio.isSelected()));

		this.policyHashLabel.setEnabled((this.checkProductionPlaceCheckBox.isSelected()) && (this.xadesRadio.isSelected())
				&& (this.antFormatRadio.isSelected()));

		this.postalCodeField.setEnabled((this.checkProductionPlaceCheckBox.isSelected()) && (this.xadesRadio.isSelected())
				&& (this.antFormatRadio.isSelected()));

		this.countryLabel.setEnabled((this.checkProductionPlaceCheckBox.isSelected()) && (this.xadesRadio.isSelected())
				&& (this.antFormatRadio.isSelected()));

		this.countryField.setEnabled((this.checkProductionPlaceCheckBox.isSelected()) && (this.xadesRadio.isSelected())
				&& (this.antFormatRadio.isSelected()));
	}

	private void deselectXlFormat() {
		this.xadesRadio.setSelected(false);
	}

	// The wizard's steps are the tabs of tabbedPane.
	private void nextStep() {
		// Advances one tab and stops at the last one; with the notifications tab removed, that is
		// the options tab.
		if (tabbedPane.getSelectedIndex() < tabbedPane.getTabCount() - 1) {
			tabbedPane.setSelectedIndex(tabbedPane.getSelectedIndex() + 1);
		}
	}

	/**
	 * Steps back one tab and stops at the first one.
	 */
	private void previousStep() {
		if (tabbedPane.getSelectedIndex() > 0) {
			tabbedPane.setSelectedIndex(tabbedPane.getSelectedIndex() - 1);
		}
	}

	/**
	 * Follows getPanel through nested PluginHost panels, storing each inner host in this.host, and
	 * returns the innermost panel if it is a DocumentViewerPanel, or null otherwise. The host
	 * field stays replaced afterwards, so the later help and closeWizard checks use the inner
	 * host.
	 */
	private DocumentViewerPanel findViewerPanel() {
		DocumentViewerPanel viewerPanel = null;
		try {
			// Walk down nested hosts until the innermost one
			while (this.host.getPanel() instanceof PluginHost) {
				this.host = ((PluginHost) this.host.getPanel());
			}

			if ((this.host.getPanel() instanceof DocumentViewerPanel)) {
				viewerPanel = (DocumentViewerPanel) this.host.getPanel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Exceptions are printed and null is returned.
		return viewerPanel;
	}

	/**
	 * Shows a warning and unticks XL when XAdES is enabled and selected, XL is ticked and no
	 * timestamp is requested.
	 */
	private void warnXlWithoutTimestamp() {
		// Warn if user enables XL without a timestamp enabled
		boolean xlSelectedWithoutTS = (this.xadesRadio.isEnabled()) && (this.xadesRadio.isSelected())
				&& (this.xadesXlCheckBox.isSelected()) && (!this.timestampCheck.isSelected());

		if (xlSelectedWithoutTS) {
			JOptionPane.showMessageDialog(null, messages.getString("signer.format.xades.xl.warning"),
					messages.getString("signer.format.xades.xl.warning.title"), JOptionPane.WARNING_MESSAGE);

			this.xadesXlCheckBox.setSelected(false);
		}
	}

	/**
	 * Same check for LTV with PDF/PAdES; it reuses the XL warning texts.
	 */
	private void warnLtvWithoutTimestamp() {
		// Warn if user enables LTV without a timestamp enabled
		boolean ltvSelectedWithoutTS = (this.contactRadio.isEnabled()) && (this.contactRadio.isSelected())
				&& (this.ltvCheckBox.isSelected()) && (!this.timestampCheck.isSelected());

		if (ltvSelectedWithoutTS) {
			JOptionPane.showMessageDialog(null, messages.getString("signer.format.xades.xl.warning"),
					messages.getString("signer.format.xades.xl.warning.title"), JOptionPane.WARNING_MESSAGE);

			this.ltvCheckBox.setSelected(false);
		}
	}

	/**
	 * Contact info is offered only while PDF/PAdES is enabled and selected, and the label and
	 * field also need the box ticked.
	 */
	private void updateLtvControls() {
		if ((this.contactRadio.isEnabled()) && (this.contactRadio.isSelected())) {
			this.contactInfoPanel.setEnabled(true);
			this.contactInfoCheckBox.setEnabled(true);
		} else {
			this.contactInfoPanel.setEnabled(false);
			this.contactInfoCheckBox.setEnabled(false);
		}

		this.contactLabel.setEnabled((this.contactInfoCheckBox.isEnabled()) && (this.contactInfoCheckBox.isSelected()));
		this.contactInfoField.setEnabled((this.contactInfoCheckBox.isEnabled())
				&& (this.contactInfoCheckBox.isSelected()));
	}

	/**
	 * Stand-alone launcher. It builds a frame and a stub host whose translate returns an empty
	 * string and whose getPanel returns an empty panel, sets the marca and pname properties used
	 * for help paths, and shows the wizard for a fixed document path.
	 */
	public static void main(String[] args) {
		try {
			final JFrame frame = new JFrame();
			JPanel panel = new JPanel();
			frame.getContentPane().add(panel);

			// These values only affect the help folder and help set names chosen for the two
			// application host classes, and this stub host is not one of them.
			System.setProperty("marca", "esigna");
			System.setProperty("pname", "writer");

			// Anonymous host whose setPanel, refresh and setToolBar do nothing.
			PluginHost host = new PluginHost() {
				public final void setPanel(JPanel panel0) {
				}

				public final JPanel getPanel() {
					return panel;
				}

				public final void refresh() {
				}

				public final void setToolBar(JToolBar toolbar) {
				}

				public final String translate(String key) {
					return "";
				}

				public final Window getWindow() {
					return frame;
				}
			};
			// Both panels go to the centre of the content pane's BorderLayout, so the wizard is
			// the one that is laid out.
			frame.getContentPane().add(new SignerWizardPanel("/home/jdoe/Desktop/064.pdf", host));
			frame.pack();
			frame.setVisible(true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the selected tab index; nothing else happens on a tab click.
	 */
	static void tabbedPaneMouseClicked(SignerWizardPanel panel, MouseEvent event) {
		panel.tabbedPane.getSelectedIndex();
		if (event != null) {
			event.getID();
		}
	}

	/**
	 * XAdES radio: re-selects XAdES through selectXlFormat, which may show the XL warning.
	 */
	static void xadesRadioActionPerformed(SignerWizardPanel panel, ActionEvent event) {
		panel.selectXlFormat();
		if (event != null) {
			event.getID();
		}
	}

	/**
	 * CMS radio: recomputes the controls that depend on the XAdES radio, first the image controls,
	 * then location, then commitments. Example: CMS with the previous PDF format disables the
	 * location and commitment boxes, since neither XAdES nor PDF/PAdES is selected.
	 */
	static void deselectXlActionPerformed(SignerWizardPanel panel, ActionEvent event) {
		panel.deselectXlFormat();
		panel.updateCommitmentControls();
		panel.updatePolicyFields();
		panel.updateCommitmentFields();
		if (event != null) {
			event.getID();
		}
	}

	/**
	 * When XL is ticked, warnXlWithoutTimestamp covers XAdES and the block below repeats the check
	 * for CMS. If the first check unticks XL, the second sees it unticked, so at most one dialog
	 * appears.
	 */
	static void xadesXlCheckBoxActionPerformed(SignerWizardPanel panel, ActionEvent event) {
		try {
			if (panel.xadesXlCheckBox.isSelected()) {
				panel.warnXlWithoutTimestamp();
				// The same check for the pkcs7Radio selection
				if (panel.pkcs7Radio.isEnabled() && panel.pkcs7Radio.isSelected() && panel.xadesXlCheckBox.isSelected()
						&& !panel.timestampCheck.isSelected()) {
					JOptionPane.showMessageDialog(null, messages.getString("signer.format.xades.xl.warning"),
							messages.getString("signer.format.xades.xl.warning.title"), JOptionPane.WARNING_MESSAGE);
					panel.xadesXlCheckBox.setSelected(false);
				}
			}
			if (event != null) {
				event.getID();
			}
		} catch (Exception e) {
			logger.error("Error al activar el perfil XL", e);
		}
	}

	/**
	 * PDF/PAdES radio: disables the generic-file formats, switches the dependent controls, then
	 * refreshes the contact info controls.
	 */
	static void contactRadioActionPerformed(SignerWizardPanel panel, ActionEvent event) {
		panel.disableXlFormat();
		panel.selectXadesFormat();
		try {
			if (panel.contactRadio.isEnabled() && panel.contactRadio.isSelected()) {
				panel.updateLtvControls();
			}
		} catch (Exception e) {
			logger.error("Error al comprobar la informaci\u00f3n de contacto", e);
		}
		if (event != null) {
			event.getID();
		}
	}

	/**
	 * Previous PDF format radio: re-enables the generic formats, which may re-run the XL check,
	 * and switches the PDF-dependent controls back.
	 */
	static void antFormatRadioActionPerformed(SignerWizardPanel panel, ActionEvent event) {
		panel.enableXlFormat();
		panel.selectBasicFormat();
		if (event != null) {
			event.getID();
		}
	}

	/**
	 * Only ticking triggers the timestamp check; unticking needs no action.
	 */
	static void ltvCheckBoxActionPerformed(SignerWizardPanel panel, ActionEvent event) {
		try {
			if (panel.ltvCheckBox.isSelected()) {
				panel.warnLtvWithoutTimestamp();
			}
			if (event != null) {
				event.getID();
			}
		} catch (Exception e) {
			logger.error("Error al activar el perfil LTV", e);
		}
	}

	/**
	 * Ticking or unticking the image box enables or disables its path field and chooser.
	 */
	static void includeImageCheckActionPerformed(SignerWizardPanel panel, ActionEvent event) {
		panel.updateCommitmentControls();
		if (event != null) {
			event.getID();
		}
	}

    /**
     * Opens the placement dialog for the visible PDF signature. The image flags are written into
     * config first. DocumentViewerPanel.showPdfSignatureDialog then receives the document, config,
     * the image path (empty when there is no image) and the previous ubicacionImagenPDF, and the
     * properties it returns replace config. Non-PDF documents get a warning instead.
     */
    static void previewPdfActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        // The extension test ignores case, so for example A.PDF qualifies.
        if (panel.documentPath.toLowerCase().endsWith(".pdf")) {
            if (panel.includeImageCheck.isSelected()) {
                // With the image box ticked but no path chosen, the image flag is still set and
                // the path stored as empty.
                if (!panel.imagePathField.getText().equals("")) {
                    try {
                        panel.config.setProperty("incluirImagenPDF", "true");
                        panel.config.setProperty("rutaImagenPDF", panel.imagePathField.getText());
                        panel.config.setProperty("formato_firmaPDF", "pdf");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        panel.config.setProperty("incluirImagenPDF", "true");
                        panel.config.setProperty("rutaImagenPDF", "");
                        panel.config.setProperty("formato_firmaPDF", "pdf");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // No image: the flag is cleared, and formato_firmaPDF is not changed in this
                // branch.
                panel.config.setProperty("incluirImagenPDF", "false");
                panel.config.setProperty("rutaImagenPDF", "");
            }
            try {
                if (panel.includeImageCheck.isSelected()) {
                    // Called before the dialog, so host points to the innermost nested host.
                    panel.findViewerPanel();
                    panel.config = DocumentViewerPanel.showPdfSignatureDialog(panel.documentPath, panel.config,
                            panel.imagePathField.getText(), panel.config.getProperty("ubicacionImagenPDF"));
                } else {
                    panel.findViewerPanel();
                    panel.config = DocumentViewerPanel.showPdfSignatureDialog(panel.documentPath, panel.config, "",
                            panel.config.getProperty("ubicacionImagenPDF"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The icon is recomputed from settings after the dialog closes.
            panel.updatePdfSignatureIcon();
        } else {
            // Message type 2 is JOptionPane.WARNING_MESSAGE.
            JOptionPane.showMessageDialog(null, messages.getString("noPdf"), messages.getString("prevpdf"), 2);
        }
        if (event != null) {
            event.getID();
        }
    }

    /**
     * Offers image files starting from the user's home folder. The selected path reaches the panel
     * through ImagePathSelectionListener.
     */
    static void chooseImageActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        panel.fileChooser = new JFileChooser();
        String userHome = System.getProperty("user.home");
        File homeDirectory = new File(userHome);
        panel.fileChooser.setCurrentDirectory(homeDirectory);
        panel.fileChooser.addChoosableFileFilter(new ExtensionFileFilter(".jpg"));
        panel.fileChooser.addChoosableFileFilter(new ExtensionFileFilter(".gif"));
        panel.fileChooser.addChoosableFileFilter(new ExtensionFileFilter(".bmp"));
        panel.fileChooser.addChoosableFileFilter(new ExtensionFileFilter(".png"));
        // Index 0 of the choosable filters is the accept-all filter that JFileChooser adds by
        // default, so index 1 is the first one added here, .jpg.
        panel.fileChooser.setFileFilter(panel.fileChooser.getChoosableFileFilters()[1]);
        panel.fileChooser.addActionListener(new ImagePathSelectionListener(panel));
        // The return value is not used. The chosen file reaches the panel through the
        // ImagePathSelectionListener attached above.
        panel.fileChooser.showOpenDialog(null);
        if (event != null) {
            event.getID();
        }
    }

    /**
     * The authentication box follows the timestamp box in both selection and enabled state, so
     * turning timestamping on also turns authentication on. The stored credentials are then
     * restored and XL and LTV are re-checked; turning timestamping off while XL or LTV is ticked
     * shows the warning and unticks it.
     */
    static void timestampCheckActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        try {
            panel.timestampAuthCheck.setSelected(panel.timestampCheck.isSelected());
            panel.timestampAuthCheck.setEnabled(panel.timestampCheck.isSelected());
            panel.timestampServerCombo.setEnabled(panel.timestampCheck.isSelected());
            panel.refreshTimestampState();
            panel.warnXlWithoutTimestamp();
            panel.warnLtvWithoutTimestamp();
            if (event != null) {
                event.getID();
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Changing the server reloads that server's stored authentication.
     */
    static void comboItemStateChanged(SignerWizardPanel panel, ItemEvent event) {
        panel.refreshTimestampState();
        if (event != null) {
            event.getID();
        }
    }

    /**
     * The mode radios and credential fields follow the authentication box.
     */
    static void timestampAuthCheckActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        try {
            panel.setTimestampEnabled(panel.timestampAuthCheck.isSelected());
            if (event != null) {
                event.getID();
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Certificate mode: the certificate inputs are turned on, and the user and password inputs are
     * turned off and cleared.
     */
    static void fileCertificateOptionActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        panel.setCertificateCredentialsEnabled(true);
        panel.setTimestampCredentialsEnabled(false);
        if (event != null) {
            event.getID();
        }
    }

    /**
     * User mode: the certificate name and PIN are cleared, and the user and password are loaded
     * from the stored lists for the current server.
     */
    static void storeCertificateOptionActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        panel.setCertificateCredentialsEnabled(false);
        panel.setTimestampCredentialsEnabled(true);
        if (event != null) {
            event.getID();
        }
    }

    /**
     * Offers .pfx and .p12 files from the home folder for the timestamp authentication
     * certificate. CertificatePathSelectionListener receives the choice.
     */
    static void chooseP12FileActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        panel.fileChooser = new JFileChooser();
        String userHome = System.getProperty("user.home");
        File homeDirectory = new File(userHome);
        panel.fileChooser.setCurrentDirectory(homeDirectory);
        panel.fileChooser.addChoosableFileFilter(new ExtensionFileFilter(".pfx"));
        panel.fileChooser.addChoosableFileFilter(new ExtensionFileFilter(".p12"));
        // Index 1 is the first filter added, .pfx, since index 0 is the default accept-all filter.
        panel.fileChooser.setFileFilter(panel.fileChooser.getChoosableFileFilters()[1]);
        panel.fileChooser.addActionListener(new CertificatePathSelectionListener(panel));
        panel.fileChooser.showOpenDialog(null);
        if (event != null) {
            event.getID();
        }
    }

    /**
     * Moves to the next tab.
     */
    static void nextButtonActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        if (event != null) {
            event.getID();
        }
        panel.nextStep();
    }

    /**
     * Moves to the previous tab.
     */
    static void previousButtonActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        if (event != null) {
            event.getID();
        }
        panel.previousStep();
    }

    /**
     * Store radio: shows a modal CertificatesDialog limited to signing certificates, keeps the
     * chosen repository and certificate, and shows its details. Any failure other than
     * ProviderException selects the card radio, hides the details and ends as a printed
     * EsignFormatterException. A ProviderException leaves the handler after the dialog has been
     * disposed.
     */
    static void storeCertificateRadioActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        // The details area is shown before the dialog, and only the error path hides it again.
        panel.busyPanel.setVisible(true);
        try {
            CertificatesDialog dialog = null;
            try {
                try {
                    dialog = new CertificatesDialog();
                    // The dialog leaves the entered password in the session; restore the previous one afterwards
                    String previousPassword = Session.pendingPassword;
                    // Only certificates that pass the signature filter are listed.
                    CertificateFilterMask signingOnly = new CertificateFilterMask();
                    signingOnly.addSignatureFilter();
                    dialog.setFilterMask(signingOnly);
                    dialog.setRepositories(1);
                    // When buildDialog(false) returns false, the dialog is packed, centred and
                    // shown modally. When it returns true, the dialog is not shown and its
                    // selection is read directly.
                    if (!dialog.buildDialog(false)) {
                        dialog.pack();
                        QueryUtils.centerDialog(dialog);
                        dialog.setModal(true);
                        dialog.setVisible(true);
                    }
                    String alias;
                    // A null repository keeps the previous certificateAlias2.
                    if ((alias = dialog.getRepSelected()) != null) {
                        panel.certificateAlias2 = alias;
                    }
                    // With guardar_pass on, the password typed in the dialog becomes the saved
                    // session password before the previous pending one is restored.
                    if (Boolean.valueOf(panel.settings.getProperty("guardar_pass"))) {
                        Session.savedPassword = Session.pendingPassword;
                    }
                    Session.pendingPassword = previousPassword;
                    // Assigned even when selCert is null. In that case any earlier certificate is
                    // dropped, and saveSettings reports CertValid for the store choice.
                    panel.certificate = dialog.selCert;
                    if (panel.certificate != null) {
                        CertificateChecker info = new CertificateChecker(panel.certificate);
                        panel.certInfoField.setText(info.getCommonName());
                        String text = messages.getString("Org") + info.getOrganization() + "<br>";
                        text = text + messages.getString("Department") + info.getDepartment() + "<br>";
                        text = text + messages.getString("Cargo") + info.getTitle() + "<br>";
                        text = text + messages.getString("NIF") + info.getNif() + "<br>";
                        text = text + messages.getString("Emisor") + info.getIssuer();
                        panel.certInfoPane.setText(text);
                        // A store certificate has no file and no password.
                        panel.certP12Path = null;
                        panel.certificateAlias = null;
                    }
                } catch (ProviderException e) {
                    throw e;
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Goes back to the card radio without firing its handler.
                    panel.cardCertRadio.setSelected(true);
                    panel.busyPanel.setVisible(false);
                    throw new EsignFormatterException("Error general al extraer los certificados");
                }
            } catch (Throwable e) {
                // Every error path disposes the dialog before rethrowing; on success the dialog is
                // disposed after this block.
                if (dialog != null) {
                    dialog.dispose();
                }
                throw e;
            }
            dialog.dispose();
            if (event != null) {
                event.getID();
            }
            return;
        } catch (EsignFormatterException e) {
            // Errors end here as a printed stack trace, and no message is shown.
            e.printStackTrace();
            return;
        }
    }

    /**
     * P12 radio: choose a file, ask for its password and load it. Cancelling the password dialog
     * or entering an empty password clears the path and password, while cancelling the chooser or
     * a failed load returns to the card radio.
     */
    static void p12CertificateRadioActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        panel.busyPanel.setVisible(true);
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(new File(System.getProperty("user.home")));
        // 0 is JFileChooser.APPROVE_OPTION.
        if (chooser.showOpenDialog(panel) == 0) {
            panel.certP12Path = chooser.getSelectedFile().getAbsolutePath();
            PasswordDialog dialog;
            (dialog = new PasswordDialog(new JFrame(), true)).setLocationRelativeTo(null);
            dialog.setVisible(true);
            // The password dialog is modal, so the password is read after it closes, and null
            // means it was cancelled.
            panel.certificateAlias = dialog.getPassword();
            try {
                if (panel.certificateAlias == null) {
                    panel.certP12Path = null;
                    panel.certificateAlias = null;
                } else if (!panel.certificateAlias.equals("")) {
                    // guardar_pass is read from config here. When it is false, the password is
                    // used only to load and an empty string is then saved in the session;
                    // otherwise (true or missing) it is saved in the session before loading.
                    if (panel.config.getProperty("guardar_pass") != null
                            && panel.config.getProperty("guardar_pass").equals("false")) {
                        panel.loadCertificate(panel.certificateAlias);
                        panel.certificateAlias = "";
                        Session.savedPassword = panel.certificateAlias;
                    } else {
                        Session.savedPassword = panel.certificateAlias;
                        panel.loadCertificate(panel.certificateAlias);
                    }
                } else {
                    panel.certP12Path = null;
                    panel.certificateAlias = null;
                }
            } catch (EsignFormatterException e) {
                // Message type 0 is JOptionPane.ERROR_MESSAGE. The message speaks of a wrong
                // password whatever the cause was.
                JOptionPane.showMessageDialog(null, messages.getString("dialog.errorpassword"),
                        messages.getString("dialog.error"), 0);
                panel.certP12Path = null;
                panel.certificateAlias = null;
                panel.cardCertRadio.setSelected(true);
                e.printStackTrace();
            }
        } else {
            panel.cardCertRadio.setSelected(true);
        }
        if (event != null) {
            event.getID();
        }
    }

    /**
     * Application radio: what happens depends on ConfigKeys.getPkcs12. pkcs12 loads the configured
     * user certificate file after asking for its password, as the P12 handler does; pkcs11 reads
     * the configured base64 certificate without a password. Any other value only clears the
     * details and shows the empty details area.
     */
    static void defaultCertificateRadioActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        panel.certInfoField.setText(null);
        panel.certInfoPane.setText(null);
        panel.busyPanel.setVisible(true);
        if (ConfigKeys.getPkcs12().toLowerCase().equals("pkcs12")) {
            // The file comes from ConfigKeys.getUserCertificate rather than from a chooser.
            panel.certP12Path = new File(ConfigKeys.getUserCertificate()).getAbsolutePath();
            PasswordDialog dialog;
            (dialog = new PasswordDialog(new JFrame(), true)).setLocationRelativeTo(null);
            dialog.setVisible(true);
            panel.certificateAlias = dialog.getPassword();
            try {
                if (panel.certificateAlias == null) {
                    panel.certP12Path = null;
                    panel.certificateAlias = null;
                } else {
                    // An empty password returns at once with the path and password cleared, and
                    // the radio stays selected.
                    if (panel.certificateAlias.equals("")) {
                        panel.certP12Path = null;
                        panel.certificateAlias = null;
                        return;
                    }
                    if (panel.config.getProperty("guardar_pass") != null
                            && panel.config.getProperty("guardar_pass").equals("false")) {
                        panel.loadCertificate(panel.certificateAlias);
                        panel.certificateAlias = "";
                        Session.savedPassword = panel.certificateAlias;
                    } else {
                        Session.savedPassword = panel.certificateAlias;
                        panel.loadCertificate(panel.certificateAlias);
                    }
                }
            } catch (EsignFormatterException e) {
                // On a failed load the card radio is selected and the details area hidden.
                JOptionPane.showMessageDialog(null, messages.getString("dialog.errorpassword"),
                        messages.getString("dialog.error"), 0);
                panel.certP12Path = null;
                panel.certificateAlias = null;
                panel.cardCertRadio.setSelected(true);
                panel.busyPanel.setVisible(false);
                e.printStackTrace();
            }
            return;
        }
        if (ConfigKeys.getPkcs12().toLowerCase().equals("pkcs11")) {
            // The certificate is decoded from text. No password is involved, so the path and
            // password are cleared.
            panel.certificate = CertificateChecker.readCertificate(
                    new ByteArrayInputStream(ConfigKeys.getP11B64().getBytes()));
            CertificateChecker info;
            info = new CertificateChecker(panel.certificate);
            panel.certInfoField.setText(info.getCommonName());
            String text = messages.getString("Org") + info.getOrganization() + "<br>";
            text = text + messages.getString("Department") + info.getDepartment() + "<br>";
            text = text + messages.getString("Cargo") + info.getTitle() + "<br>";
            text = text + messages.getString("NIF") + info.getNif() + "<br>";
            text = text + messages.getString("Emisor") + info.getIssuer();
            panel.certInfoPane.setText(text);
            panel.certP12Path = null;
            panel.certificateAlias = null;
            if (event != null) {
                event.getID();
            }
        }
    }

    /**
     * Card radio: clears the shown details, hides them and removes the saved session password. The
     * certificate field itself is kept, and saveSettings ignores it for the card type.
     */
    static void clearCertificateActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        panel.certInfoField.setText(null);
        panel.certInfoPane.setText(null);
        panel.busyPanel.setVisible(false);
        Session.savedPassword = null;
        if (event != null) {
            event.getID();
        }
    }

    /**
     * A javax.swing.Timer repeats by default, so TimeFormatListener runs every 500 ms, first
     * after 500 ms, unless it stops the timer. Each ancestor-added event starts the same timer
     * again, and ancestorRemoved stops it.
     */
    static void panelAncestorAdded(SignerWizardPanel panel, AncestorEvent event) {
        // One timer per panel; a later ancestor-added event restarts the existing timer instead of
        // creating another.
        if (panel.optionsTimer == null)
            panel.optionsTimer = new Timer(500, new TimeFormatListener(panel));
        panel.optionsTimer.start();
        if (event != null) {
            event.getID();
        }
    }

    /**
     * The folder field is emptied and the button disabled. directoryPath is kept, but saveSettings
     * uses it only when the directory radio is chosen.
     */
    static void sourceDirectoryRadioActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        panel.directoryButton.setEnabled(false);
        panel.directoryField.setText(null);
        if (event != null) {
            event.getID();
        }
    }

    /**
     * Same effect as the ask radio.
     */
    static void defaultDirectoryRadioActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        panel.directoryButton.setEnabled(false);
        panel.directoryField.setText(null);
        if (event != null) {
            event.getID();
        }
    }

    /**
     * Re-enables the folder button and shows ruta_directorio from config when it is not empty. An
     * empty stored value leaves the field as it is.
     */
    static void customDirectoryRadioActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        panel.directoryButton.setEnabled(true);
        if (!panel.config.getProperty("ruta_directorio").equals("")) {
            panel.directoryField.setText(panel.config.getProperty("ruta_directorio"));
        }
        if (event != null) {
            event.getID();
        }
    }

    /**
     * Chooses the output folder, starting at ruta_directorio from config, or at the home folder
     * when that is empty.
     */
    static void directoryButtonActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        JFileChooser chooser;
        (chooser = new JFileChooser()).setFileSelectionMode(1);
        String startDirectory;
        if (panel.config.getProperty("ruta_directorio").equals("")) {
            startDirectory = System.getProperty("user.home");
        } else {
            startDirectory = panel.config.getProperty("ruta_directorio");
        }
        chooser.setCurrentDirectory(new File(startDirectory));
        // The mode set above, 1, is DIRECTORIES_ONLY, and 0 here is APPROVE_OPTION. Only an
        // approved choice updates directoryPath, which saveSettings stores as ruta_directorio.
        if (chooser.showSaveDialog(panel) == 0) {
            panel.directoryPath = chooser.getSelectedFile().getAbsolutePath();
            panel.directoryField.setText(panel.directoryPath);
        }
        if (event != null) {
            event.getID();
        }
    }

    /**
     * On a mouse click this runs after the action handler. When the box ends up unticked, it
     * disables the folder button and empties the path.
     */
    static void keepOriginalCheckMouseClicked(SignerWizardPanel panel, MouseEvent event) {
        if (!panel.keepOriginalCheck.isSelected()) {
            panel.originalButton.setEnabled(false);
            panel.originalPathField.setText("");
        }
        if (event != null) {
            event.getID();
        }
    }

    /**
     * Enables the folder button whatever the new state, and restores rutaoriginal from config when
     * it is not empty. The copy-structure box's enabled state follows the check box.
     */
    static void keepOriginalCheckActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        panel.originalButton.setEnabled(true);
        if (!panel.config.getProperty("rutaoriginal").equals("")) {
            panel.originalPathField.setText(panel.config.getProperty("rutaoriginal"));
        }
        panel.copyOriginalFolderStructureCheckBox.setEnabled(panel.keepOriginalCheck.isSelected());
        if (event != null) {
            event.getID();
        }
    }

    /**
     * Chooses the folder for originals, starting at the output folder ruta_directorio or at the
     * home folder, and keeps the result in lastName for saveSettings.
     */
    static void originalButtonActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        try {
            JFileChooser chooser;
            (chooser = new JFileChooser()).setFileSelectionMode(1);
            String startDirectory;
            if (panel.config.getProperty("ruta_directorio").equals("")) {
                startDirectory = System.getProperty("user.home");
            } else {
                startDirectory = panel.config.getProperty("ruta_directorio");
            }
            chooser.setCurrentDirectory(new File(startDirectory));
            // 0 is APPROVE_OPTION; cancelling keeps the previous lastName.
            if (chooser.showSaveDialog(panel) == 0) {
                panel.lastName = chooser.getSelectedFile().getAbsolutePath();
                panel.originalPathField.setText(panel.lastName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (event != null) {
            event.getID();
        }
    }

    /**
     * Updates the static flag at once, before any save.
     */
    static void showFileCheckBoxActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        if (panel.showFileCheckBox.isSelected()) {
            alternateConfigLocation = true;
        } else {
            alternateConfigLocation = false;
        }
        if (event != null) {
            event.getID();
        }
    }

    static void showPanelCheckBoxActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        if (panel.showPanelCheckBox.isSelected()) {
            optionTwoSelected = true;
        } else {
            optionTwoSelected = false;
        }
        if (event != null) {
            event.getID();
        }
    }

    /**
     * Nothing happens when the signer-verification box changes; its value is read at save time.
     */
    static void ignoredActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        if (event != null) {
            event.getID();
        }
    }

    /**
     * Turning the address group on enables the related controls, and the remove button only if
     * addresses exist. Turning it off clears the addresses, sender name and notice, unticks the
     * notification and notice boxes, and disables them.
     */
    static void enableGroupCheckActionPerformed(SignerWizardPanel panel, ActionEvent event) {
        if (panel.enableGroupCheck.isSelected()) {
            panel.notifyAddressesField.setEnabled(true);
            panel.addRecipientButton.setEnabled(true);
            panel.notificationCheckBox.setEnabled(true);
            panel.addNoticeCheckBox.setEnabled(true);
            panel.senderNameField.setEnabled(true);
            if (panel.notifyAddressesField.getText() != null && !panel.notifyAddressesField.getText().equals("")) {
                panel.notifyAddressesButton.setEnabled(true);
            }
        } else {
            panel.notifyAddressesField.setText("");
            panel.notifyAddressesField.setEnabled(false);
            panel.senderNameField.setText("");
            panel.senderNameField.setEnabled(false);
            panel.addRecipientButton.setEnabled(false);
            panel.notifyAddressesButton.setEnabled(false);
            panel.notificationCheckBox.setEnabled(false);
            panel.notificationCheckBox.setSelected(false);
            panel.addNoticeCheckBox.setEnabled(false);
            panel.addNoticeCheckBox.setSelected(false);
            panel.noticeScroll.setEnabled(false);
            panel.commentArea.setText("");
            panel.commentArea.setEnabled(false);
        }
        if (event != null) {
            event.getID();
        }
    }

  // Asks for a new address and appends it to the notification field.
  static void addNotifyAddress(SignerWizardPanel panel, ActionEvent event)
  {
    try
    {
      // Modal dialog; the address is read after it closes.
      DInsertData data;
      (data = new DInsertData(null, true)).setCheckSelected(false);
      QueryUtils.centerDialog(data);
      data.setVisible(true);
      String address = data.getEmailText();
      try
      {
        // A null, empty or single-space address is ignored, and the remove button is still
        // re-evaluated.
        if (address != null && !address.equals("") && !address.equals(" "))
        {
          String text;
          if ((text = panel.notifyAddressesField.getText()).equals(""))
          {
            panel.notifyAddressesField.setText(address);
          }
          else
          {
            // Appends with the separator, so field A plus B gives A;B. No duplicate check is made.
            panel.notifyAddressesField.setText(text.concat(separator).concat(address));
          }
        }
        if (panel.notifyAddressesField.getText() != null && !panel.notifyAddressesField.getText().equals(""))
        {
          panel.notifyAddressesButton.setEnabled(true);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (event != null)
    {
      event.getID();
    }
  }

  // Removes the last address from the notification field.
  static void removeLastNotifyAddress(SignerWizardPanel panel, ActionEvent event)
  {
    // Removes the last ;-separated address by blanking the last array element and rebuilding the
    // text. An empty field splits into one empty element.
    try
    {
      String text;
      String[] addresses;
      int length;
      if ((length = (addresses = (text = panel.notifyAddressesField.getText()).split(separator)).length) > 0)
      {
        // Trace for A;B;C: the elements A, B and the emptied C give A;, then A;B;, and the empty
        // element strips the trailing separator, leaving A;B. For a single A the result is empty.
        addresses[length - 1] = "";
        String result = "";
        for (int i = 0; i < length; i++)
        {
          if (!addresses[i].equals(""))
          {
            result = result.concat(addresses[i]).concat(separator);
          }
          else
          {
            int lastIndexOf;
            // An empty element removes the separator appended last; with nothing appended yet, the
            // result is empty.
            if ((lastIndexOf = result.lastIndexOf(separator)) >= 0)
            {
              result = result.substring(0, lastIndexOf);
            }
            else
            {
              result = "";
            }
          }
        }
        panel.notifyAddressesField.setText(result);
      }
      // The remove button stays enabled only while addresses remain.
      if (panel.notifyAddressesField.getText() != null && !panel.notifyAddressesField.getText().equals(""))
      {
        panel.notifyAddressesButton.setEnabled(true);
      }
      else
      {
        panel.notifyAddressesButton.setEnabled(false);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (event != null)
    {
      event.getID();
    }
  }

  /**
   * Ticking enables the notice text; unticking clears and disables it.
   */
  static void addNoticeToggled(SignerWizardPanel panel, ActionEvent event)
  {
    if (panel.addNoticeCheckBox.isSelected())
    {
      panel.commentArea.setEnabled(true);
    }
    else
    {
      panel.commentArea.setText("");
      panel.commentArea.setEnabled(false);
    }
    if (event != null)
    {
      event.getID();
    }
  }

  // Opens the help set found below the application directory in full screen.
  static void showHelp(SignerWizardPanel panel, ActionEvent event)
  {
    // Opens the help set found relative to exepath, or the working directory, in a help window
    // covering the screen.
    String basePath;
    if ((basePath = System.getProperty("exepath")) == null)
    {
      basePath = System.getProperty("user.dir");
    }
    String helpFile;
    // Hosts other than the two application classes use help/HelpSet.hs. Those two use a file named
    // from marca and pname; for example, marca M and pname P give help/M PHelpSet.hs.
    if (!panel.host.getClass().getName().equals("com.valnomex.esigna.desktop.writer.FileExplorer.FileExplorer")
        && !panel.host.getClass().getName().equals("com.valnomex.esigna.desktop.writer.app.eSignaApplication"))
    {
      helpFile = "help".concat(File.separator).concat("HelpSet.hs");
    }
    else
    {
      helpFile = "help".concat(File.separator).concat(System.getProperty("marca")).concat(" ")
          .concat(System.getProperty("pname")).concat("HelpSet.hs");
    }
    try
    {
      // File.toURL ends the URL with a slash only when the folder exists, so the relative help
      // path then resolves inside basePath. For a missing folder, its last name segment is
      // replaced instead.
      URL url = new URL(new File(basePath).toURL(), helpFile);
      // A failure is printed and leaves helpSet as it was: null the first time, so the method
      // returns, or the set loaded by an earlier call.
      panel.helpSet = new HelpSet(null, url);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (panel.helpSet == null)
    {
      return;
    }
    // A new broker is created each time, sized to the full screen and placed at the top-left
    // corner.
    panel.helpBroker = panel.helpSet.createHelpBroker();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    panel.helpBroker.setSize(screenSize);
    panel.helpBroker.setLocation(new Point(0, 0));
    panel.helpBroker.setDisplayed(true);
    if (event != null)
    {
      event.getID();
    }
  }

  /**
   * Save button: validates and, after confirmation, writes the configuration file.
   */
  static void acceptPerformed(SignerWizardPanel panel, ActionEvent event)
  {
    panel.saveSettings(true);
    event.getID();
  }

  // Hides the wizard and gives the viewer's side panel its place back.
  static void closeWizard(SignerWizardPanel panel, ActionEvent event)
  {
    // Hides the wizard. With a host present, its panel is cast to DocumentViewerPanel, so the host
    // must hold one. If the viewer has a signatures panel, that panel is placed in a vertical
    // BoxLayout container as the split pane's left side, with the divider at the wizard's
    // preferred width; otherwise the divider moves to 0 to collapse the left side.
    panel.setVisible(false);
    if (panel.host != null)
    {
      if (((DocumentViewerPanel) panel.host.getPanel()).getSignaturesPanel() != null)
      {
        JPanel sideContainer;
        (sideContainer = new JPanel()).setLayout(new BoxLayout(sideContainer, BoxLayout.Y_AXIS));
        sideContainer.add(((DocumentViewerPanel) panel.host.getPanel()).getSignaturesPanel());
        // The divider is set before the left component is replaced, and the viewer is then
        // revalidated so the new container is laid out.
        DocumentViewerPanel.getSplitPane().setDividerLocation(panel.getPreferredSize().width);
        DocumentViewerPanel.getSplitPane().setLeftComponent(sideContainer);
        ((DocumentViewerPanel) panel.host.getPanel()).revalidate();
      }
      else
      {
        DocumentViewerPanel.getSplitPane().setDividerLocation(0);
      }
    }
    else
    {
      // Without a host, the split pane is still collapsed through the static accessor.
      DocumentViewerPanel.getSplitPane().setDividerLocation(0);
    }
    if (event != null)
    {
      event.getID();
    }
  }}
