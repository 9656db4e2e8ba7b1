package com.valnomex.esigna.signer.gui;

import com.valnomex.esigna.api.constants.eSignaConst;
import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.desktop.writer.app.GestionaProperties;
import com.valnomex.esigna.product.config.Config;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class SignerWizardPanel extends JPanel {

	private Properties signa_defecto;
	public static String FICH_CONF = "Signa.properties";
	public static boolean mostrarArch = false;
	public static boolean guardarPass = false;
	public static boolean mostrarPan = false;
	private String pathp12 = null;
	private String pathdir = null;
	private X509Certificate signingCertificate = null;
	private String passtemp;
	private eSignaFrame esignaParentw;
	private String selStore;
	private static final ResourceBundle messages = LanguageFactory.getRsBundle("MessagesGUI");

	private void updatePanelData(boolean load) {

		cargamosPropertiesFirma(load);

		// Only the first half of the load sits under this guard; everything from the
		// "check_original" read onward also runs when the file gave no entries. Missing keys then
		// reach Boolean.valueOf(null), which yields false, so those boxes load unchecked.
		if (signa_defecto != null && !signa_defecto.isEmpty()) {

			cargarConfFirmaXADESPKCS();
			cargarConfFirmaPDF();
			checkLoadSignatureImagePanel();
			checkLoadTimeStampConfiguration();
			// The two lite products skip the stored PKCS7/XAdES settings. They are forced to
			// PDF-only: that panel is disabled first, then the PDF panel is enabled, then the lite
			// defaults are loaded.
			if (!eSignaConst.PNAME.toLowerCase().equals("viewersp lite") && !eSignaConst.PNAME.toLowerCase().equals("signer lite"))
				loadPanelFromConfFirma();
			else {
				desactivarPanelFirmaPKCS7XADES();
				activarPanelPDF();
				loadPanelConfLite();
			}
			comprobarTipoArchivoPDF();
			comprobamosLicenciaLite();

			loadSignatureProductionPlace();

			loadSignatureCommitments();

			loadSignaturePDFContactInfo();

			// Names are compared in lower case, so the case of PNAME does not matter. For these
			// products the application-certificate option is hidden.
			if (eSignaConst.PNAME.toLowerCase().equals("signer") || eSignaConst.PNAME.toLowerCase().equals("viewersp") || eSignaConst.PNAME.toLowerCase().equals("signer lite")) {
				RB_AppCert.setVisible(false);
			}

			// "1" selects jRadioButton1, "2" the Windows store, "3" a PKCS#12 file and "4" the
			// application certificate. Any other value falls through to the parent-window check
			// below.
			if (signa_defecto.getProperty("tipo_certificado").equals("1")) {
				jRadioButton1.setSelected(true);
				
			} else if (signa_defecto.getProperty("tipo_certificado").equals("2")) {
				Cwin.setSelected(true);
				selStore = signa_defecto.getProperty("windowsrepository");
				String cer = signa_defecto.getProperty("certBase64");
				if (cer != null && !cer.equals("")) {

					// The stored certificate text is turned into bytes with the platform default
					// charset before parsing.
					InputStream flujo = new ByteArrayInputStream(cer.getBytes());
					this.signingCertificate = ClientCertificate.generateCertificate(flujo);
					ClientCertificate CerTest = new ClientCertificate(this.signingCertificate);
					Cert.setText(CerTest.getSubjectCommonName());
					String aux = "";
					aux = messages.getString("Org") + CerTest.getSubjectOrganization() + "<br>";
					aux = aux + messages.getString("Department") + CerTest.getSubjectOrganizationUnit() + "<br>";
					aux = aux + messages.getString("Cargo") + CerTest.getCCertificate() + "<br>";
					aux = aux + messages.getString("NIF") + CerTest.getNIF() + "<br>";
					aux = aux + messages.getString("Emisor") + CerTest.getIssuerCommonName();
					certInfo.setText(aux);
					// A store certificate has no file path. Clearing it keeps a path from an
					// earlier load from being shown or used with this certificate.
					this.pathp12 = null;
				}
			} else if (signa_defecto.getProperty("tipo_certificado").equals("3")) {
				                
				Cp12.setSelected(true);
                InputStream flujo = new ByteArrayInputStream(signa_defecto.getProperty("certBase64").getBytes());
                this.signingCertificate = ClientCertificate.generateCertificate(flujo);
				ClientCertificate CerTest = new ClientCertificate(this.signingCertificate);
				Cert.setText(CerTest.getSubjectCommonName());
				String aux = "";
				aux = messages.getString("Org") + CerTest.getSubjectOrganization() + "<br>";
				aux = aux + messages.getString("Department") + CerTest.getSubjectOrganizationUnit() + "<br>";
				aux = aux + messages.getString("Cargo") + CerTest.getCCertificate() + "<br>";
				aux = aux + messages.getString("NIF") + CerTest.getNIF() + "<br>";
				aux = aux + messages.getString("Emisor") + CerTest.getIssuerCommonName() + "<br>";
				// For file-based certificates the path comes from "ruta_certP12" and is appended
				// as the last line of the info text.
				this.pathp12 = signa_defecto.getProperty("ruta_certP12");
				aux = aux + messages.getString("Certf1") + this.pathp12;
				certInfo.setText(aux);

			} else if (signa_defecto.getProperty("tipo_certificado").equals("4")) {

				RB_AppCert.setSelected(true);
				InputStream flujo = new ByteArrayInputStream(signa_defecto.getProperty("certBase64").getBytes());
				this.signingCertificate = ClientCertificate.generateCertificate(flujo);
				ClientCertificate CerTest = new ClientCertificate(this.signingCertificate);
				Cert.setText(CerTest.getSubjectCommonName());
				String aux = "";
				aux = messages.getString("Org") + CerTest.getSubjectOrganization() + "<br>";
				aux = aux + messages.getString("Department") + CerTest.getSubjectOrganizationUnit() + "<br>";
				aux = aux + messages.getString("Cargo") + CerTest.getCCertificate() + "<br>";
				aux = aux + messages.getString("NIF") + CerTest.getNIF() + "<br>";
				aux = aux + messages.getString("Emisor") + CerTest.getIssuerCommonName() + "<br>";
				this.pathp12 = signa_defecto.getProperty("ruta_certP12");
				aux = aux + messages.getString("Certf1") + this.pathp12;
				certInfo.setText(aux);
			} else if (esignaParentw.getClass().getName().equals("com.valnomex.esigna.desktop.writer.FileExplorer.FileExplorer")
					|| esignaParentw.getClass().getName().equals("com.valnomex.esigna.desktop.writer.app.eSignaApplication")) {
				if (signa_defecto.getProperty("tipo_certificado").equals("4")) {
					RB_AppCert.setSelected(true);
					if (GestionaProperties.getRepType().toLowerCase().equals("pkcs12")) {
						try {
							// The PKCS#12 content is kept base64-encoded, so it is decoded before
							// being opened with eSignaConst.PWD. On any failure the trace is
							// printed and the certificate fields keep their previous contents.
							InputStream flujo = new ByteArrayInputStream(Conversions.base64ToBytes(GestionaProperties.getP12inBytes()));
							this.signingCertificate = ClientCertificate.generateCertificate(flujo, eSignaConst.PWD);
							ClientCertificate CerTest = new ClientCertificate(this.signingCertificate);
							Cert.setText(CerTest.getSubjectCommonName());
							String aux = "";
							aux = messages.getString("Org") + CerTest.getSubjectOrganization() + "<br>";
							aux = aux + messages.getString("Department") + CerTest.getSubjectOrganizationUnit() + "<br>";
							aux = aux + messages.getString("Cargo") + CerTest.getCCertificate() + "<br>";
							aux = aux + messages.getString("NIF") + CerTest.getNIF() + "<br>";
							aux = aux + messages.getString("Emisor") + CerTest.getIssuerCommonName() + "<br>";
							this.pathp12 = signa_defecto.getProperty("ruta_certP12");
							aux = aux + messages.getString("Certf1") + this.pathp12;
							certInfo.setText(aux);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (GestionaProperties.getRepType().toLowerCase().equals("pkcs11")) {

						InputStream flujo = new ByteArrayInputStream(GestionaProperties.getX509P11inBytes().getBytes());
						this.signingCertificate = ClientCertificate.generateCertificate(flujo);
						ClientCertificate CerTest = new ClientCertificate(this.signingCertificate);
						Cert.setText(CerTest.getSubjectCommonName());
						String aux = "";
						aux = messages.getString("Org") + CerTest.getSubjectOrganization() + "<br>";
						aux = aux + messages.getString("Department") + CerTest.getSubjectOrganizationUnit() + "<br>";
						aux = aux + messages.getString("Cargo") + CerTest.getCCertificate() + "<br>";
						aux = aux + messages.getString("NIF") + CerTest.getNIF() + "<br>";
						aux = aux + messages.getString("Emisor") + CerTest.getIssuerCommonName() + "<br>";
						certInfo.setText(aux);
						this.pathp12 = null;
						// A PKCS#11 certificate uses neither a file path nor a cached password, so
						// both are cleared.
						this.passtemp = null;
					}
				}
			} else {
				// Any other parent window gets the default choice, with the
				// application-certificate option deselected.
				RB_AppCert.setSelected(false);
				jRadioButton1.setSelected(true);
			}
			if (signa_defecto.getProperty("tipo_ubicacion").equals("1")) {
				jRadioButton2.setSelected(true);
			} else if (signa_defecto.getProperty("tipo_ubicacion").equals("2")) {
				jRadioButton3.setSelected(true);
				jButton1.setEnabled(true);
				jTextField1.setText(signa_defecto.getProperty("ruta_directorio"));
				// pathdir is read back from the field, so it always matches what the panel shows.
				pathdir = jTextField1.getText();
			} else {
				jRadioButton4.setSelected(true);
			}

			String isenabled = signa_defecto.getProperty("guardarfirmadocarpetaoriginal");
			CH_SFolder.setSelected(Boolean.valueOf(isenabled));

		}

		// Runs whether or not the guarded block above did. A missing "check_original" reads as
		// false, so the move-original fields below are left as they were.
		jCheckMover.setSelected(Boolean.valueOf(signa_defecto.getProperty("check_original")));
		if (jCheckMover.isSelected()) {
			// An empty "rutaoriginal" disables the browse button and clears the field.
			if (!signa_defecto.getProperty("rutaoriginal").equals("")) {
				jTextMover.setText(signa_defecto.getProperty("rutaoriginal"));
				jButton5.setEnabled(true);
			} else {
				jTextMover.setText("");
				jButton5.setEnabled(false);
			}

			String isenabled = signa_defecto.getProperty("guardaroriginalcarpetaoriginal");
			// CH_OFolder is enabled in both branches. Only its checked state depends on whether
			// the key exists, and a missing key means unchecked.
			if (isenabled != null) {

				CH_OFolder.setEnabled(true);
				CH_OFolder.setSelected(Boolean.valueOf(isenabled));
			}

			else {
				CH_OFolder.setEnabled(true);
				CH_OFolder.setSelected(false);
			}
		}

		jCheckMoverConFirmado.setSelected(Boolean.valueOf(signa_defecto.getProperty("originalconfirmado")));
		jCheckDeleteOriginal.setSelected(Boolean.valueOf(signa_defecto.getProperty("borraroriginal")));
		jCheckBox3.setSelected(Boolean.valueOf(signa_defecto.getProperty("mostrar_archivo")));

		if (jCheckBox3.isSelected()) {
			// These flags are static, so every instance shares them. Each load overwrites them
			// with the latest file values.
			mostrarArch = true;
		} else {
			mostrarArch = false;
		}

		jCheckBox4.setSelected(Boolean.valueOf(signa_defecto.getProperty("mostrar_panel")));

		if (jCheckBox4.isSelected()) {
			mostrarPan = true;
		} else {
			mostrarPan = false;
		}

		if (Boolean.valueOf(signa_defecto.getProperty("guardar_pass"))) {
			guardarPass = true;
		} else {
			guardarPass = false;
		}

		boolean dniechk = Boolean.valueOf(signa_defecto.getProperty("checkdniform"));
		CHK_Dnie_form.setSelected(dniechk);

		boolean noverifysignercert = Boolean.valueOf(signa_defecto.getProperty("checksignercert"));
		CHK_NoVerifySignCert.setSelected(noverifysignercert);

		boolean firmaNotifCheck = Boolean.valueOf(signa_defecto.getProperty("firmarConNotificacion"));
		CH_WNotify.setSelected(firmaNotifCheck);

		boolean enableReceivers = Boolean.valueOf(signa_defecto.getProperty("enablenotifyaddresses"));
		// Enabling receivers also enables both notify checkboxes. The else branch does not disable
		// them again.
		if (enableReceivers) {
			CH_WNotify.setEnabled(true);
			CH_TNotify.setEnabled(true);
			CH_receivers.setSelected(true);
			B_Addsender.setEnabled(true);
			senderNameField.setEnabled(true);


			String senders = signa_defecto.getProperty("direccionesnotificacion");
			if (senders != null && !senders.equals("")) {
				B_Delsender.setEnabled(true);
				T_Destmail.setText(senders);
				T_Destmail.setEnabled(true);

			} else {
				B_Delsender.setEnabled(false);
				T_Destmail.setText("");
				T_Destmail.setEnabled(true);

			}
		} else {
			senderNameField.setEnabled(false);
			senderNameField.setText("");
			CH_receivers.setSelected(false);
			T_Destmail.setText("");
			T_Destmail.setEnabled(false);
			B_Addsender.setEnabled(false);
			B_Delsender.setEnabled(false);
		}

		boolean enableTextNotify = Boolean.valueOf(signa_defecto.getProperty("enablenotifytext"));
		String textNotify;

		// When text notification is off, the text is cleared, but the area's enabled state is left
		// as it was.
		if (enableTextNotify) {
			textNotify = signa_defecto.getProperty("textonotificacion");
			CH_TNotify.setSelected(true);
			TA_Notify.setText(textNotify);
			TA_Notify.setEnabled(true);
		} else {
			CH_TNotify.setSelected(false);
			TA_Notify.setText("");
		
		}

		// This runs after the receivers block, so a stored sender name fills the field even when
		// the block above has cleared and disabled it.
		if (signa_defecto.getProperty("sender_name") != null && !signa_defecto.getProperty("sender_name").equals(""))
			senderNameField.setText(signa_defecto.getProperty("sender_name"));


	}

	/**
	 * Multi-user installs read the file from the per-user configuration path; other installs read
	 * it from the install path. If the file is missing, the result is an empty Properties object,
	 * which skips the guarded part of updatePanelData. Read errors are printed rather than thrown.
	 */
	public void loadProperties() {

		File f = null;
		try {
			String filepath = "";

			if (Config.multiuser)
				filepath = Config.getConfPath();
			else
				filepath = Config.getConfInstallPath();

			filepath = FileToolbox.concatPath(filepath, FICH_CONF);

			f = new File(filepath);

			// The previous values are replaced before loading, so entries from an earlier file
			// never carry over.
			this.signa_defecto = new Properties();

			if (f.exists()) {
				FileInputStream fich_conf = new FileInputStream(f);
				this.signa_defecto.load(fich_conf);
				fich_conf.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			f = null;
		}
	}

	private JButton B_Addsender;
	private JButton B_Delsender;
	private JCheckBox CHK_Dnie_form;
	private JCheckBox CHK_NoVerifySignCert;
	private JCheckBox CH_OFolder;
	private JCheckBox CH_SFolder;
	private JCheckBox CH_TNotify;
	private JCheckBox CH_WNotify;
	private JCheckBox CH_receivers;
	private JTextField Cert;
	private JRadioButton Cp12;
	private JRadioButton Cwin;
	private JRadioButton RB_AppCert;
	private JTextArea TA_Notify;
	private JTextField T_Destmail;
	private JEditorPane certInfo;
	private JButton jButton1;
	private JButton jButton5;
	private JCheckBox jCheckBox3;
	private JCheckBox jCheckBox4;
	private JCheckBox jCheckDeleteOriginal;
	private JCheckBox jCheckMover;
	private JCheckBox jCheckMoverConFirmado;
	private JRadioButton jRadioButton1;
	private JRadioButton jRadioButton2;
	private JRadioButton jRadioButton3;
	private JRadioButton jRadioButton4;
	private JTextField jTextField1;
	private JTextField jTextMover;
	private JTextField senderNameField;

}
