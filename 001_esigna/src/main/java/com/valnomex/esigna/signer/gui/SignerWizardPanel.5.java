package com.valnomex.esigna.signer.gui;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.gui.plugin.ResultListener;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.TextUtils;
import com.valnomex.esigna.viewer.gui.DocumentViewerPanel;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.help.HelpBroker;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public class SignerWizardPanel extends JPanel {

	private Properties settings;
	private PluginHost host;
	private String documentPath;
	private String downloadpath = null;
	private String certificateFile;
	private String certificateAlias;
	private String alias = null;
	private String lastName;

	private JComboBox timestampServerCombo;
	private JButton editTimestampButton;
	private JButton addCommitmentButton;
	private JButton selectCertificateButton;
	private JComboBox commitmentTypeCombo;
	private JCheckBox allPagesCheckBox;
	private JCheckBox commitmentsCheck;
	private JCheckBox contactInfoCheckBox;
	private JCheckBox forceAttachedCheckBox;
	private JCheckBox includeImageCheck;
	private JCheckBox ltvCheckBox;
	private JCheckBox individualFileCheck;
	private JCheckBox checkProductionPlaceCheckBox;
	private JCheckBox timestampAuthCheck;
	private JCheckBox timestampCheck;
	private JCheckBox xadesXlCheckBox;
	private JLabel cityLabel;
	private JLabel commitmentCommentLabel;
	private JLabel commitmentTypeLabel;
	private JLabel pdfSignatureIconLabel;
	private JLabel contactLabel;
	private JLabel countryLabel;
	private JLabel policyHashLabel;
	private JLabel policyIdLabel;
	private JLabel productionPlaceLabel;
	private JLabel commitmentValueLabel;
	private JLabel commitmentFieldLabel;
	private JLabel policyDigestLabel;
	private JLabel certificateLabel;
	private JLabel certificatePasswordLabel;
	private JPasswordField certificatePasswordField;
	private JPanel contactInfoPanel;
	private JRadioButton antFormatRadio;
	private JRadioButton contactRadio;
	private JRadioButton pkcs7Radio;
	private JRadioButton certificateRadioButton;
	private JRadioButton timestampUserPasswordRadio;
	private JRadioButton xadesRadio;
	private JTextArea commitmentCommentArea;
	private JTextField locationField;
	private JTextField reasonField;
	private JTextField contactInfoField;
	JTextField imagePathField;
	JTextField certificateField;
	private JTextField cityField;
	private JTextField countryField;
	private JTextField postalCodeField;
	private JTextField provinceField;
	private JTabbedPane tabbedPane;
	private JPasswordField timestampPasswordField;
	private JTextField timestampUserField;
	private JCheckBox renameCheck;
	private JLabel timestampPasswordLabel;
	private JLabel timestampPasswordLabel2;
	private JPanel commitmentPanel;

	public final int sign() {
		int status = 0;

		try {
			saveSettings(false);

			FileSigner signer = new FileSigner(host, signingContext, settings);
			signer.setRootDir(this.certificateFile);

			if (this.options != null && !this.options.isEmpty())
				signer.setFileMetadata(options);

			if (cardReaderFailures == 2)
				signer.setCardBlocked(true);

			SignerParams result = signer.signFile(documentPath);
			status = result.signingStatus;

			if (status != 1) {
				if (status == -1) {
					cardReaderFailures++;

					if (cardReaderFailures > 2) {
						JOptionPane.showMessageDialog(null, messages.getString("CardReaderBlocked2"),
								messages.getString("config.exit_window_title"), JOptionPane.WARNING_MESSAGE);

						settings.setProperty("windowsrepository", "STORE_WINDOWS");
						signer.setProperties(settings);
						signer.signFile(documentPath);
					}
				} else if (status == -3) {
					logger.log((Object) com.valnomex.esigna.desktop.settings.LogFormatter.formatLogLineWithFile(result.filePath, messages
							.getString("log.explorer.Errorsignfile")));

					JOptionPane.showMessageDialog(null, messages.getString("signmenuitem.error.format.message"),
							messages.getString("signmenuitem.error.format.title"), JOptionPane.ERROR_MESSAGE);
				} else if (status == -4) {
					logger.log((Object) com.valnomex.esigna.desktop.settings.LogFormatter.formatLogLineWithFile(result.filePath, messages
							.getString("log.explorer.Errorsignfile")));

					JOptionPane.showMessageDialog(null, messages.getString("signmenuitem.error.format.message"),
							messages.getString("signmenuitem.error.format.title"), JOptionPane.ERROR_MESSAGE);
				} else if (status != 666) {

					logger.log((Object) com.valnomex.esigna.desktop.settings.LogFormatter.formatLogLineWithFile(result.filePath, messages
							.getString("log.explorer.Errorsignfile")));
					JOptionPane.showMessageDialog(null, result.errorMessage, messages.getString("signmenuitem.error.title"),
							JOptionPane.ERROR_MESSAGE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return status;
	}

	private ResultListener signingContext;

	public final void setSigningContext(ResultListener context) {
		this.signingContext = context;
	}

	private static String defaultFirma = "dfirma";

	private static final ResourceBundle messages = MessageBundles.getBundle("MessagesGUI");

	private int cardReaderFailures = 0;
	JFileChooser fileChooser;

	private String[] helpIds = new String[] { "certificados_help", "formato_help", "opcionesf_help" };

	private HashMap options;

	public static boolean active = true;

	private HelpBroker helpBroker;

	private void storeTimestampSettings(String tsClass, String user, String password,
			String userAut, String passwordAut, String typeAut, String type) {
		try {
			if (userAut != null && !userAut.equals("") && passwordAut != null && !passwordAut.equals("") && typeAut != null
					&& !typeAut.equals("")) {
				boolean found = false;
				String[] listUser = userAut.split(";");
				String[] listPassword = passwordAut.split(";");
				String[] listType = typeAut.split(";");

				for (int i = 0; i < listType.length; i++) {
					if (listType[i].toLowerCase().equals(tsClass.toLowerCase())) {
						if (user.equals("") || password.equals("")) {
							listUser[(i + 1)] = "";
							listPassword[(i + 1)] = "";
							listType[(i + 1)] = "";
						} else {
							listUser[(i + 1)] = user;
							listPassword[(i + 1)] = TextUtils.encodeBase64(password);
							listType[(i + 1)] = type;
						}

						found = true;
						break;
					}
				}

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

	private void setTimestampEnabled(boolean enabled) {
		timestampUserPasswordRadio.setEnabled(enabled);
		certificateRadioButton.setEnabled(enabled);

		boolean isCertificateSelected = certificateRadioButton.isSelected();

		setCertificateCredentialsEnabled(enabled && isCertificateSelected);

		boolean isUserPasswordSelected = timestampUserPasswordRadio.isSelected();

		setTimestampCredentialsEnabled(enabled && isUserPasswordSelected);
	}

	private void setTimestampCredentialsEnabled(boolean enabled) {
		try {
			timestampPasswordLabel2.setEnabled(enabled);
			timestampUserField.setEnabled(enabled);
			timestampPasswordLabel.setEnabled(enabled);
			timestampPasswordField.setEnabled(enabled);

			if (enabled) {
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
				timestampUserField.setText("");
				timestampPasswordField.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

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

	private void refreshTimestampState() {
		if (this.timestampCheck.isSelected()) {
			String selectedItem = this.timestampServerCombo.getSelectedItem().toString();

			String user_timestamp_type = this.settings.getProperty("authentify_timestamp_type");
			String user_timestamp = this.settings.getProperty("user_timestamp");
			String password_timestamp = this.settings.getProperty("password_timestamp");

			if ((user_timestamp != null) && (!user_timestamp.equals("")) && (password_timestamp != null)
					&& (!password_timestamp.equals(""))) {
				boolean found = false;

				String[] lista_user_timestamp_type = user_timestamp_type.split(";");

				String[] lista_user_timestamp = user_timestamp.split(";");

				String[] lista_password_timestamp = password_timestamp.split(";");
				String selectedItemCode = toProviderCode(selectedItem).toLowerCase();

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
							this.timestampUserPasswordRadio.setSelected(true);
							this.certificateRadioButton.setSelected(false);
							this.timestampUserField.setText(lista_user_timestamp[(i + 1)]);
							this.timestampPasswordField.setText(TextUtils.decodeBase64(lista_password_timestamp[(i + 1)]));
							this.timestampAuthCheck.setSelected(true);
						} else {
							this.certificateRadioButton.setSelected(false);
							this.timestampUserPasswordRadio.setSelected(false);
							this.timestampAuthCheck.setSelected(false);
						}

						found = true;

						break;
					}
				}

				if (!found) {
					this.timestampAuthCheck.setSelected(false);
				}
			} else {
				this.timestampAuthCheck.setSelected(false);
			}
		}

		setTimestampEnabled(this.timestampAuthCheck.isSelected());
	}

	private void selectBasicFormat() {
		this.antFormatRadio.setSelected(true);
		this.contactRadio.setSelected(false);
		this.ltvCheckBox.setEnabled(false);
		this.renameCheck.setEnabled(false);

		updatePolicyFields();
		updateCommitmentFields();
	}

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

		warnLtvWithoutTimestamp();
		updateCommitmentControls();
		updatePolicyFields();
		updateCommitmentFields();
		updateLtvControls();
	}

	private void disableXlFormat() {
		this.xadesRadio.setEnabled(false);
		this.xadesXlCheckBox.setEnabled(false);
		this.pkcs7Radio.setEnabled(false);
		this.individualFileCheck.setEnabled(false);
		this.forceAttachedCheckBox.setEnabled(false);
	}

	private void enableXlFormat() {
		this.xadesRadio.setEnabled(true);
		this.pkcs7Radio.setEnabled(true);
		this.individualFileCheck.setEnabled(true);
		this.xadesXlCheckBox.setEnabled(true);

		if (this.xadesRadio.isSelected()) {
			selectXlFormat();
		}
		this.forceAttachedCheckBox.setEnabled(true);
		updateCommitmentControls();
	}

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

	private void selectXlFormat() {
		this.xadesRadio.setSelected(true);

		this.xadesXlCheckBox.setEnabled(true);

		warnXlWithoutTimestamp();
		updateCommitmentControls();

		updateCommitmentFields();
		updatePolicyFields();
	}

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

		return viewerPanel;
	}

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

	private void warnLtvWithoutTimestamp() {
		// Warn if user enables LTV without a timestamp enabled
		boolean xlSelectedWithoutTS = (this.contactRadio.isEnabled()) && (this.contactRadio.isSelected())
				&& (this.ltvCheckBox.isSelected()) && (!this.timestampCheck.isSelected());

		if (xlSelectedWithoutTS) {
			JOptionPane.showMessageDialog(null, messages.getString("signer.format.xades.xl.warning"),
					messages.getString("signer.format.xades.xl.warning.title"), JOptionPane.WARNING_MESSAGE);

			this.ltvCheckBox.setSelected(false);
		}
	}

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

	private static final EsignaLogger logger = EsignaLogger.getLogger(SignerWizardPanel.class.getName());

	public static void main(String[] args) {
		try {
			final JFrame frame = new JFrame();
			JPanel panel = new JPanel();
			frame.getContentPane().add(panel);

			System.setProperty("marca", "esigna");
			System.setProperty("pname", "writer");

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
			frame.getContentPane().add(new SignerWizardPanel("/home/jdoe/Desktop/064.pdf", host));
			frame.pack();
			frame.setVisible(true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	static void tabbedPaneMouseClicked(SignerWizardPanel panel, MouseEvent event) {
		panel.tabbedPane.getSelectedIndex();
		if (event != null) {
			event.getID();
		}
	}

	static void xadesRadioActionPerformed(SignerWizardPanel panel, ActionEvent event) {
		panel.selectXlFormat();
		if (event != null) {
			event.getID();
		}
	}

	static void deselectXlActionPerformed(SignerWizardPanel panel, ActionEvent event) {
		panel.deselectXlFormat();
		panel.updateCommitmentControls();
		panel.updatePolicyFields();
		panel.updateCommitmentFields();
		if (event != null) {
			event.getID();
		}
	}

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

	static void contactRadioActionPerformed(SignerWizardPanel panel, ActionEvent event) {
		panel.disableXlFormat();
		panel.selectXadesFormat();
		if (event != null) {
			event.getID();
		}
	}

	static void antFormatRadioActionPerformed(SignerWizardPanel panel, ActionEvent event) {
		panel.enableXlFormat();
		panel.selectBasicFormat();
		if (event != null) {
			event.getID();
		}
	}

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

	static void includeImageCheckActionPerformed(SignerWizardPanel panel, ActionEvent event) {
		panel.updateCommitmentControls();
		if (event != null) {
			event.getID();
		}
	}

}
