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
	 * This static flag is shared by every panel instance and by any other code that writes it.
	 */
	public static boolean alternateConfigLocation = false;

	/**
	 * This is a static flag shared across all instances.
	 */
	public static boolean optionTwoSelected = false;

	private static String defaultFirma = "dfirma";
	private String certP12Path = null;

	private String directoryPath = null;

	private String lastName = null;

	/** Ruta del documento principal */
	private String documentPath;

	/** Certificado de firma */
	private X509Certificate certificate = null;

	private String certificateAlias;

	private PluginHost host;

	JFileChooser fileChooser;

	/** Lista de identificadores de los documentos de ayuda contextual */
	private String[] helpIds = { "certificados_help", "formato_help",
			"opcionesf_help" };
	/** Conjunto de ayudas contextuales */
	private HelpSet helpSet;

	/** Visor de los documentos de ayuda */
	private HelpBroker helpBroker;

	private ResultListener signingContext;

	private String certificateAlias2;
	private static String separator = ";";
	/**
	 * The bundle is loaded once, when the class is initialized, and is shared by every instance.
	 */
	private static final ResourceBundle messages = MessageBundles.getBundle("MessagesGUI");
	private int cardReaderFailures = 0;

	private HashMap options;
	/**
	 * This static flag starts as true and is shared across all instances.
	 */
	public static boolean active = true;

	private String certificateFile;

	/**
	 * The labels are resolved per instance from the GUI bundle. A missing key makes
	 * ResourceBundle.getString throw during construction.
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
		// Delegating to the no-argument constructor first builds every control through
		// initComponents. The tooltip loop below writes to those fields, so it would hit null
		// references without this call.
		this();
		this.documentPath = documentPath;
		this.host = host;
		// The host must not be null, because translate is called on it here and a null host throws
		// NullPointerException. documentPath and host are assigned before this call and before
		// loadSettings runs.
		certificateFile = this.host.translate("rootfolder");
		loadSettings(true);
		HelpSet helpSet = null;
		HelpBroker helpBroker = null;
		FileInputStream fis = null;

		// Carga los textos de ayuda de los controles desde los XML del directorio "help"
		for (int i = 0; i < helpIds.length; i++) {
			try {
				// The "exepath" property takes precedence, and the working directory is used only
				// when it is absent.
				String path = System.getProperty("exepath");
				if (path == null)
					path = System.getProperty("user.dir");

				path = FileUtils.joinPath(path, "help");
				// Only these two host classes read help from a branded subfolder named by the
				// "marca" and "pname" system properties joined by a space. For example,
				// <exepath>/help/<marca> <pname>/formato_help.xml. If either property is unset,
				// string concatenation puts the text "null" into the folder name.
				if (host.getClass().getName().equals(
						"com.valnomex.esigna.desktop.writer.FileExplorer.FileExplorer")
						|| host.getClass()
								.getName()
								.equals(
										"com.valnomex.esigna.desktop.writer.app.eSignaApplication"))
					path = FileUtils.joinPath(path, System
							.getProperty("marca")
							+ " " + System.getProperty("pname"));

				// Each help id maps to a file of the same name with an ".xml" extension, for
				// example certificados_help.xml.
				path = FileUtils.joinPath(path, helpIds[i] + ".xml");
				fis = new FileInputStream(new File(path));
				byte[] docContent = BinaryUtil.readAllBytes(fis);

				xmlXPathManager reader = new xmlXPathManager(docContent);

				// The element ids such as 'radiob1' or 'checkbox1' are scoped to each help file.
				// The same id sets a different control depending on which file is being read.
				if (helpIds[i].equals("certificados_help")) {
					Node node = null;
					if ((node = reader
							.selectNode("//helpdocument/tooltiphelp/helptext[@id='radiob1']")) != null) {
						// Each text is wrapped in <html> so Swing renders any markup in the help
						// text. A missing node leaves only that one tooltip unset.
						cardCertRadio.setToolTipText("<html>"
								+ node.getTextContent() + "</html>");
					}
					if ((node = reader
							.selectNode("//helpdocument/tooltiphelp/helptext[@id='radiob2']")) != null) {
						windowsCertRadio.setToolTipText("<html>"
								+ node.getTextContent() + "</html>");
					}
					if ((node = reader
							.selectNode("//helpdocument/tooltiphelp/helptext[@id='radiob3']")) != null) {
						p12CertRadio.setToolTipText("<html>"
								+ node.getTextContent() + "</html>");
					}
					if ((node = reader
							.selectNode("//helpdocument/tooltiphelp/helptext[@id='radiob4']")) != null) {
						applicationCertRadioButton.setToolTipText("<html>"
								+ node.getTextContent() + "</html>");
					}
				} else {
					if (helpIds[i].equals("formato_help")) {
						Node node = null;
						if ((node = reader
								.selectNode("//helpdocument/tooltiphelp/helptext[@id='radiob1']")) != null) {
							xadesRadio.setToolTipText("<html>"
									+ node.getTextContent() + "</html>");
						}
						if ((node = reader
								.selectNode("//helpdocument/tooltiphelp/helptext[@id='radiob2']")) != null) {
							pkcs7Radio.setToolTipText("<html>"
									+ node.getTextContent() + "</html>");
						}
						
						if ((node = reader
								.selectNode("//helpdocument/tooltiphelp/helptext[@id='radiob3']")) != null) {
							antFormatRadio.setToolTipText("<html>"
									+ node.getTextContent() + "</html>");
						}
						
						if ((node = reader
								.selectNode("//helpdocument/tooltiphelp/helptext[@id='radiob4']")) != null) {
							contactRadio.setToolTipText("<html>"
									+ node.getTextContent() + "</html>");
						}
						if ((node = reader
								.selectNode("//helpdocument/tooltiphelp/helptext[@id='checkbox1']")) != null) {
							timestampCheck.setToolTipText("<html>"
									+ node.getTextContent() + "</html>");
						}
						if ((node = reader
								.selectNode("//helpdocument/tooltiphelp/helptext[@id='checkbox2']")) != null) {
							xadesXlCheckBox.setToolTipText("<html>"
									+ node.getTextContent() + "</html>");
						}
						if ((node = reader
								.selectNode("//helpdocument/tooltiphelp/helptext[@id='combobox1']")) != null) {
							timestampServerCombo.setToolTipText("<html>"
									+ node.getTextContent() + "</html>");
						}
						if ((node = reader
								.selectNode("//helpdocument/tooltiphelp/helptext[@id='checkbox3']")) != null) {
							individualFileCheck.setToolTipText("<html>"
									+ node.getTextContent() + "</html>");
						}
						if ((node = reader
								.selectNode("//helpdocument/tooltiphelp/helptext[@id='checkbox4']")) != null) {
							includeImageCheck.setToolTipText("<html>"
									+ node.getTextContent() + "</html>");
						}
						reader.find("//helpdocument/tooltiphelp/helptext[@id='textbox1']");
						if ((node = reader
								.selectNode("//helpdocument/tooltiphelp/helptext[@id='textbox2']")) != null) {
							imagePathField.setToolTipText("<html>"
									+ node.getTextContent() + "</html>");
						}
						if ((node = reader
								.selectNode("//helpdocument/tooltiphelp/helptext[@id='boton1']")) != null) {
							editTimestampButton.setToolTipText("<html>"
									+ node.getTextContent() + "</html>");
						}
						if ((node = reader
								.selectNode("//helpdocument/tooltiphelp/helptext[@id='boton2']")) != null) {
							addCommitmentButton.setToolTipText("<html>"
									+ node.getTextContent() + "</html>");
						}

					} else {
						if (helpIds[i].equals("opcionesf_help")) {
							Node node = null;
							if ((node = reader
									.selectNode("//helpdocument/tooltiphelp/helptext[@id='radiob1']")) != null) {
								defaultLocationRadio.setToolTipText("<html>"
										+ node.getTextContent() + "</html>");
							}
							if ((node = reader
									.selectNode("//helpdocument/tooltiphelp/helptext[@id='radiob2']")) != null) {
								directoryRadio.setToolTipText("<html>"
										+ node.getTextContent() + "</html>");
							}
							if ((node = reader
									.selectNode("//helpdocument/tooltiphelp/helptext[@id='radiob3']")) != null) {
								askLocationRadio.setToolTipText("<html>"
										+ node.getTextContent() + "</html>");
							}
							if ((node = reader
									.selectNode("//helpdocument/tooltiphelp/helptext[@id='botonsel']")) != null) {
								directoryButton.setToolTipText("<html>"
										+ node.getTextContent() + "</html>");
							}
							if ((node = reader
									.selectNode("//helpdocument/tooltiphelp/helptext[@id='checkbox1']")) != null) {
								showFileCheckBox.setToolTipText("<html>"
										+ node.getTextContent() + "</html>");
							}
							if ((node = reader
									.selectNode("//helpdocument/tooltiphelp/helptext[@id='checkbox2']")) != null) {
								showPanelCheckBox.setToolTipText("<html>"
										+ node.getTextContent() + "</html>");
							}
						}
					}
				}

			} catch (FileNotFoundException err) {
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

		initComponents();

		// A failure anywhere in this block, such as a null AppInfo.module, skips every adjustment
		// after that point. Controls changed before the failure keep their changes.
		try {
			// Module names are compared case-insensitively. Every module other than the two writer
			// variants loses the folder-structure option and the notifications tab.
			if (!AppInfo.module.toLowerCase().equals("writer")
					&& !AppInfo.module.toLowerCase().equals("writer_demo")) {
				copyOriginalFolderStructureCheckBox.removeAll();
				copyOriginalFolderStructureCheckBox.setVisible(false);
				tabbedPane.remove(notificationsPanel);
			}
			// The lite modules drop the ant format from its panel and select contactRadio in its
			// place. They hide the extra verification options and disable XAdES-XL and individual
			// file output.
			if (AppInfo.module.toLowerCase().equals("viewersp lite")
					|| AppInfo.module.toLowerCase().equals("signer lite")) {
				anyFilePanel.setVisible(false);
				pdfFormatPanel.remove(antFormatRadio);
				antFormatRadio.setVisible(false);
				contactRadio.setSelected(true);
				includeImageCheck.setEnabled(true);
				// The image path and commitment button are enabled only when the image checkbox is
				// already selected at this point.
				if (includeImageCheck.isSelected()) {
					imagePathField.setEnabled(true);
					addCommitmentButton.setEnabled(true);

				}
				editTimestampButton.setEnabled(true);
				xadesXlCheckBox.setEnabled(false);
				individualFileCheck.setEnabled(false);
				moveIfNeedToVerifyCheckBox.setVisible(false);
				checkDniBox.setVisible(false);
				extraCheckBox.setVisible(false);
				extraCheckBox.setEnabled(false);
			}
			// The notification checkbox is hidden in every module, not only the restricted ones.
			notificationCheckBox.setVisible(false);
		} catch (Exception err) {
			err.printStackTrace();
		}

		// This is a separate try block, so the timestamp server list is still set even if the
		// module adjustments above threw.
		try {
			// An application whose name matches defaultFirma case-insensitively is offered only
			// one timestamp server. A non-empty DefaultComboBoxModel selects its first entry, so
			// "ACCV" is the initial choice in both lists.
			if (AppInfo.appName.toLowerCase().equals(defaultFirma.toLowerCase())) {
				timestampServerCombo
						.setModel(new DefaultComboBoxModel(
								new String[] { "ACCV"}));
			} else {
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
		this.documentPath = docPath;
	}

	/**
	 * The map is stored as given and no copy is made, so later changes made by the caller are
	 * visible to this panel.
	 */
	public final void setOptions(HashMap o) {
		this.options = o;
	}

}
