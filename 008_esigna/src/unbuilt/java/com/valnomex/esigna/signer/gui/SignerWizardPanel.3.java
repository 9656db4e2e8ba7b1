package com.valnomex.esigna.signer.gui;
import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.gui.components.PasswordDialog;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.ExtensionFileFilter;
import com.valnomex.esigna.desktop.writer.app.GestionaProperties;
import com.valnomex.esigna.viewer.gui.SignedViewerPanel;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.AncestorEvent;

/**
 * Wizard panel for setting up a signature: certificate source, signature format, PDF image and
 * placement, timestamping and destination folder. Settings are read from and written back to
 * signa_defecto.
 */
public class SignerWizardPanel extends JPanel {
	private Properties signa_defecto;
	/**
	 * Static, so every instance shares these flags; the jCheckBox3 and jCheckBox4 handlers set
	 * them.
	 */
	public static boolean mostrarArch = false;
	public static boolean mostrarPan = false;
	private String pathp12 = null;
	private String pathdir = null;
	private String esignFile;
	private X509Certificate signingCertificate = null;
	boolean passerror = false;
	/**
	 * Holds the typed password. It becomes "" after the certificate is built when guardar_pass is
	 * "false", and null after a failure or when pkcs11 is used.
	 */
	private String passtemp;
	private eSignaFrame esignaParentw;
	private JFileChooser abrir;
	private HelpSet hs;
	private HelpBroker hb;
	private static final ResourceBundle messages = LanguageFactory.getRsBundle("MessagesGUI");
	private JComboBox Autoridades;
	private JCheckBox CH_Image;
	private JCheckBox CH_TSP_Auth;
	private JCheckBox CH_Tsp;
	private JTextField Cert;
	private JTextField TF_PathImage;
	private JTabbedPane WizardSteps;
	private JEditorPane certInfo;
	private JButton jButton1;
	private JCheckBox jCheckBox3;
	private JCheckBox jCheckBox4;
	private JPanel jPanel2;
	private JRadioButton jRadioButton1;
	private JTextField jTextField1;

	private void B_SearchPdfImageActionPerformed(ActionEvent evt) {
		this.abrir = new JFileChooser();
		String filepath = System.getProperty("user.home");
		File f = new File(filepath);
		this.abrir.setCurrentDirectory(f);
		this.abrir.addChoosableFileFilter(new ExtensionFileFilter(".jpg"));
		this.abrir.addChoosableFileFilter(new ExtensionFileFilter(".gif"));
		this.abrir.addChoosableFileFilter(new ExtensionFileFilter(".bmp"));
		this.abrir.addChoosableFileFilter(new ExtensionFileFilter(".png"));
		// Index 0 is the accept-all filter that JFileChooser adds on its own, so index 1
		// preselects the ".jpg" filter.
		this.abrir.setFileFilter(this.abrir.getChoosableFileFilters()[1]);
		this.abrir.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (evt.getActionCommand().equals("ApproveSelection")) {
					// Runs only on approve; cancelling leaves the image path field unchanged.
					SignerWizardPanel.this.TF_PathImage.setText(SignerWizardPanel.this.abrir.getSelectedFile().getPath());
				}

			}
		});
		this.abrir.showOpenDialog(null);
		if (evt != null) {
			evt.getID();
		}
	}

	private void RB_AppCertActionPerformed(ActionEvent evt) {
		this.Cert.setText(null);
		this.certInfo.setText(null);
		this.jPanel2.setVisible(true);

		// The repository type is compared case-insensitively, so "PKCS12" also matches.
		if (GestionaProperties.getRepType().toLowerCase().equals("pkcs12")) {
			File f = new File(GestionaProperties.getUserCertificate());
			this.pathp12 = f.getAbsolutePath();

			PasswordDialog passp12 = new PasswordDialog(new JFrame(), true);
			passp12.setLocationRelativeTo(null);
			passp12.setVisible(true);
			this.passtemp = passp12.getPassword();
			try {
				// A null password and an empty one are both rejected: the path and password are
				// cleared and passerror is set.
				if (this.passtemp == null) {
					this.passerror = true;
					this.pathp12 = null;
					this.passtemp = null;
				} else if (!this.passtemp.equals("")) {
					// The password is saved unless guardar_pass is exactly "false"; a missing key
					// also counts as saving.
					if ((this.signa_defecto.getProperty("guardar_pass") == null) || (!(this.signa_defecto.getProperty("guardar_pass").equals("false")))) {

						// The password is saved before the certificate is built, so it stays saved
						// even when CrearCertP12 throws.
						savePass(this.passtemp);
						CrearCertP12(this.passtemp);
						this.passerror = false;

					} else {
						// The real password is used to build the certificate, then "" is stored in
						// its place.
						CrearCertP12(this.passtemp);
						this.passerror = false;
						this.passtemp = "";
						savePass(this.passtemp);
					}
				} else {
					this.passerror = true;
					this.pathp12 = null;
					this.passtemp = null;
				}
			} catch (ESignFormatterException ex) {
				// Message type 0 is JOptionPane.ERROR_MESSAGE. The handler then falls back to
				// jRadioButton1 and hides the certificate panel.
				JOptionPane.showMessageDialog(null, messages.getString("dialog.errorpassword"), messages.getString("dialog.error"), 0);
				this.pathp12 = null;
				this.passtemp = null;
				this.passerror = true;
				this.jRadioButton1.setSelected(true);
				this.jPanel2.setVisible(false);
				ex.printStackTrace();
			}
		} else if (GestionaProperties.getRepType().toLowerCase().equals("pkcs11")) {
			// getBytes() uses the platform default charset to turn the stored certificate text
			// into bytes.
			InputStream flujo = new ByteArrayInputStream(GestionaProperties.getX509P11inBytes().getBytes());
			this.signingCertificate = ClientCertificate.generateCertificate(flujo);
			ClientCertificate CerTest = new ClientCertificate(this.signingCertificate);
			CerTest.getSubjectSurname();

			this.Cert.setText(CerTest.getSubjectCommonName());
			String aux = "";
			// The lines are joined with <br> for display in the certInfo editor pane.
			aux = messages.getString("Org") + CerTest.getSubjectOrganization() + "<br>";
			aux = aux + messages.getString("Department") + CerTest.getSubjectOrganizationUnit() + "<br>";
			aux = aux + messages.getString("Cargo") + CerTest.getCCertificate() + "<br>";
			aux = aux + messages.getString("NIF") + CerTest.getNIF() + "<br>";
			aux = aux + messages.getString("Emisor") + CerTest.getIssuerCommonName();
			this.certInfo.setText(aux);

			// A pkcs11 certificate needs no file path or password, so both stay null.
			this.pathp12 = null;
			this.passtemp = null;
			if (evt != null) {
				evt.getID();
			}
		}
	}

	private void B_PreviewActionPerformed(ActionEvent evt) {

		// The extension check ignores case, so "A.PDF" also qualifies. esignFile must be non-null
		// here.
		if (this.esignFile.toLowerCase().endsWith(".pdf")) {

			saveCheckPdfImage();
			preparePdfUbicator();

			checkConfiguredSignatureImagesLocation();
		} else {
			// Message type 2 is JOptionPane.WARNING_MESSAGE.
			JOptionPane.showMessageDialog(null, messages.getString("noPdf"), messages.getString("prevpdf"), 2);
		}
		if (evt != null) {
			evt.getID();
		}
	}

	/**
	 * The viewer returns the updated properties, which replace signa_defecto. If it throws,
	 * signa_defecto keeps its earlier value.
	 */
	private void preparePdfUbicator() {
		try {
			if (this.CH_Image.isSelected()) {

				// The image path is passed only when CH_Image is ticked; otherwise "" is passed.
				this.signa_defecto = getSignedViewerPanelFromParent().showUbicationPanel(this.esignFile,
						this.signa_defecto, this.TF_PathImage.getText(),
						this.signa_defecto.getProperty("ubicacionImagenPDF"));

			} else {

				this.signa_defecto = getSignedViewerPanelFromParent().showUbicationPanel(this.esignFile,
						this.signa_defecto, "", this.signa_defecto.getProperty("ubicacionImagenPDF"));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void jButton3ActionPerformed(ActionEvent evt) {
		String urlHelpSet;
		// exepath takes priority over the working directory.
		String currentDir = System.getProperty("exepath");
		if (currentDir == null)
			currentDir = System.getProperty("user.dir");
		if ((!(this.esignaParentw.getClass().getName().equals("com.valnomex.esigna.desktop.writer.FileExplorer.FileExplorer")))
				&& (!(this.esignaParentw.getClass().getName().equals("com.valnomex.esigna.desktop.writer.app.eSignaApplication")))) {
			urlHelpSet = ("help".concat(File.separator)).concat("HelpSet.hs");
		} else {
			// Example: marca "A" and pname "B" give "help/A BHelpSet.hs". concat throws
			// NullPointerException if either property is unset.
			urlHelpSet = ("help".concat(File.separator)).concat(System.getProperty("marca")).concat(" ").concat(System.getProperty("pname")).concat("HelpSet.hs");
		}
		try {
			// File.toURL ends an existing directory's URL with "/", so the relative path resolves
			// inside that directory.
			URL hsURL = new URL(new File(currentDir).toURL(), urlHelpSet);
			this.hs = new HelpSet(null, hsURL);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// If loading above failed, hs still holds the previous help set, or null on first use.
		this.hb = this.hs.createHelpBroker();
		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension windowSize = kit.getScreenSize();
		// The help window covers the whole screen from the top-left corner.
		this.hb.setSize(windowSize);
		this.hb.setLocation(new Point(0, 0));
		this.hb.setDisplayed(true);
		if (evt != null) {
			evt.getID();
		}
	}

	private void Cp12ActionPerformed(ActionEvent evt) {
		this.jPanel2.setVisible(true);
		JFileChooser Busca = new JFileChooser();

		File f = new File(System.getProperty("user.home"));

		// This local shadows the field, so this handler never changes this.passerror.
		boolean passerror = false;

		Busca.setCurrentDirectory(f);

		int returnVal = Busca.showOpenDialog(this);
		// 0 is JFileChooser.APPROVE_OPTION. Cancel or error falls back to jRadioButton1.
		if (returnVal == 0) {
			File file = Busca.getSelectedFile();
			this.pathp12 = file.getAbsolutePath();

			PasswordDialog passp12 = new PasswordDialog(new JFrame(), true);
			passp12.setLocationRelativeTo(null);
			passp12.setVisible(true);
			this.passtemp = passp12.getPassword();
			try {
				if (this.passtemp == null) {
					passerror = true;
					this.pathp12 = null;
					this.passtemp = null;
				} else if (!this.passtemp.equals("")) {
					if ((this.signa_defecto.getProperty("guardar_pass") == null) || (!(this.signa_defecto.getProperty("guardar_pass").equals("false")))) {

						savePass(this.passtemp);
						CrearCertP12(this.passtemp);
						passerror = false;

					} else {
						CrearCertP12(this.passtemp);
						passerror = false;
						this.passtemp = "";
						savePass(this.passtemp);
					}
				} else {
					passerror = true;
					this.pathp12 = null;
					this.passtemp = null;
				}
			} catch (ESignFormatterException ex) {
				JOptionPane.showMessageDialog(null, messages.getString("dialog.errorpassword"), messages.getString("dialog.error"), 0);
				this.pathp12 = null;
				this.passtemp = null;
				passerror = true;
				this.jRadioButton1.setSelected(true);
				ex.printStackTrace();
			}
		} else {
			this.jRadioButton1.setSelected(true);
		}
		if (evt != null) {
			evt.getID();
		}
	}

	private void jCheckBox4ActionPerformed(ActionEvent evt) {
		if (this.jCheckBox4.isSelected()) {
			mostrarPan = true;
		} else {
			mostrarPan = false;
		}
		if (evt != null) {
			evt.getID();
		}
	}

	private void jCheckBox3ActionPerformed(ActionEvent evt) {
		if (this.jCheckBox3.isSelected()) {
			mostrarArch = true;
		} else {
			mostrarArch = false;
		}
		if (evt != null) {
			evt.getID();
		}
	}

	private void jButton1ActionPerformed(ActionEvent evt) {
		JFileChooser Busca = new JFileChooser();

		// 1 is JFileChooser.DIRECTORIES_ONLY.
		Busca.setFileSelectionMode(1);

		String dirini;
		// ruta_directorio must be present, because a missing key makes equals throw. An empty
		// value falls back to the home directory.
		if (this.signa_defecto.getProperty("ruta_directorio").equals(""))
			dirini = System.getProperty("user.home");
		else {
			dirini = this.signa_defecto.getProperty("ruta_directorio");
		}
		File f = new File(dirini);

		Busca.setCurrentDirectory(f);

		int returnVal = Busca.showSaveDialog(this);
		if (returnVal == 0) {
			File file = Busca.getSelectedFile();
			this.pathdir = file.getAbsolutePath();
			this.jTextField1.setText(this.pathdir);
		}
		if (evt != null) {
			evt.getID();
		}
	}

	private void JBCloseActionPerformed(ActionEvent evt) {
		SetVisible(false);
		if (this.esignaParentw != null) {
			// The cast requires the parent's main panel to be a SignedViewerPanel.
			if (((SignedViewerPanel) this.esignaParentw.getMainPanel()).GetDetallesFirma() != null) {
				JPanel pan = new JPanel();
				// 1 is BoxLayout.Y_AXIS.
				pan.setLayout(new BoxLayout(pan, 1));
				pan.add(((SignedViewerPanel) this.esignaParentw.getMainPanel()).GetDetallesFirma());
				// The details take the left side of the split pane, as wide as this panel. Without
				// details, the divider collapses to 0.
				SignedViewerPanel.getViewPanel().setDividerLocation(getPreferredSize().width);
				SignedViewerPanel.getViewPanel().setLeftComponent(pan);
				((SignedViewerPanel) this.esignaParentw.getMainPanel()).SetDetallesVisible(true);
			} else {
				SignedViewerPanel.getViewPanel().setDividerLocation(0);
			}
		} else {
			SignedViewerPanel.getViewPanel().setDividerLocation(0);
		}
		if (evt != null) {
			evt.getID();
		}
	}

	private void jRadioButton4ActionPerformed(ActionEvent evt) {
		this.jButton1.setEnabled(false);
		this.jTextField1.setText(null);
		if (evt != null) {
			evt.getID();
		}
	}

	private void jRadioButton2ActionPerformed(ActionEvent evt) {
		this.jButton1.setEnabled(false);
		this.jTextField1.setText(null);
		if (evt != null) {
			evt.getID();
		}
	}

	private void jRadioButton3ActionPerformed(ActionEvent evt) {
		this.jButton1.setEnabled(true);
		if (!this.signa_defecto.getProperty("ruta_directorio").equals(""))
			this.jTextField1.setText(this.signa_defecto.getProperty("ruta_directorio"));
		if (evt != null) {
			evt.getID();
		}
	}

	private void jRadioButton1ActionPerformed(ActionEvent evt) {
		this.Cert.setText(null);
		this.certInfo.setText(null);
		this.jPanel2.setVisible(false);
		savePass(null);
		if (evt != null) {
			evt.getID();
		}
	}

	private void RB_Pkcs7ActionPerformed(ActionEvent evt) {
		desactivarOpcionesXADES();
		checkEnableSignatureImagePanel();
		checkEnableSignatureProductionPlacePanel();
		checkEnableSignatureCommitments();
		if (evt != null) {
			evt.getID();
		}
	}

	private void RB_XadesActionPerformed(ActionEvent evt) {
		activarOpcionesXades();
		if (evt != null) {
			evt.getID();
		}
	}

	private void CwinActionPerformed(ActionEvent evt) {
		this.jPanel2.setVisible(true);
		try {
			showWindowsCerts(1, true);
			if (evt != null) {
				evt.getID();
			}
		} catch (ESignFormatterException ex) {
			ex.printStackTrace();
		}
	}

	private void WizardStepsMouseClicked(MouseEvent evt) {
		if (this.WizardSteps.getSelectedIndex() == 2)
			;
		if (evt != null) {
			evt.getID();
		}
	}

	private void GuardarActionPerformed(ActionEvent evt) {
		storeProperties(true);
		// Unlike the other handlers, this one needs a non-null evt.
		evt.getID();
	}

	private void CH_TspActionPerformed(ActionEvent evt) {
		try {
			// TSA authentication follows the timestamp box in both selection and enabled state.
			// This is set before the profile checks so they see the new state.
			this.CH_TSP_Auth.setSelected(this.CH_Tsp.isSelected());
			this.CH_TSP_Auth.setEnabled(this.CH_Tsp.isSelected());
			this.Autoridades.setEnabled(this.CH_Tsp.isSelected());
			updateSelectedTsaAuthData();
			checkEnableXAdESXLProfile();
			checkEnablePAdESLTVProfile();
			if (evt != null) {
				evt.getID();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void P_DestinationOptionsAncestorAdded(AncestorEvent evt) {
		// Timer repeats by default, so this fires every 500 ms. A new timer starts each time the
		// panel gains an ancestor.
		Timer timer = new Timer(500, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Date date = new Date();
				SimpleDateFormat sf = new SimpleDateFormat("HH:mm:ss");
				Format ff = (sf);
				ff.format(date);
			}

		});

		timer.start();

		if (evt != null) {
			evt.getID();
		}
	}

	private void RB_NoPDFActionPerformed(ActionEvent evt) {
		// The PKCS7/XAdES panel is enabled before the PDF panel is disabled. RB_PdfActionPerformed
		// uses the reverse order.
		activarPanelFirmaPKCS7XADES();

		disablePDFSignaturePanel();

		if (evt != null) {
			evt.getID();
		}
	}

	private void RB_PdfActionPerformed(ActionEvent evt) {
		desactivarPanelFirmaPKCS7XADES();

		activarPanelPDF();

		if (evt != null) {
			evt.getID();
		}
	}

	private void CH_ImageActionPerformed(ActionEvent evt) {
		checkEnableSignatureImagePanel();
		if (evt != null) {
			evt.getID();
		}
	}
}
