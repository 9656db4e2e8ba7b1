package com.valnomex.esigna.signer.gui;

import com.valnomex.esigna.api.constants.eSignaConst;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.product.config.Config;
import com.valnomex.esigna.viewer.gui.SignedViewerPanel;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.ResourceBundle;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * JPanel para configurar los parametros de cada Operacion con Signa.
 */
public class SignerWizardPanel extends JPanel {

	private Properties signa_defecto;
	/**
	 * This file name is joined to the configuration directory chosen in cargamosPropertiesFirma.
	 */
	static public String FICH_CONF = "Signa.properties";
	private String esignFile;
	private eSignaFrame esignaParentw;

	private static final ResourceBundle messages = LanguageFactory.getRsBundle("MessagesGUI");

	// Viewer/Signer lite
	public static boolean NoButtons = true;
	private static final LogToolbox log = LogToolbox.createLogInstance(SignerWizardPanel.class.getName());

	private JComboBox CB_Commitments;
	private JCheckBox CH_Commitment;
	private JCheckBox CH_Contact;
	private JCheckBox CH_LTV_Profile;
	private JCheckBox CH_SignatureLocation;
	private JCheckBox CH_Tsp;
	private JCheckBox CH_XL_Profile;
	private JLabel L_City;
	private JLabel L_Comment;
	private JLabel L_Commitment;
	private JLabel L_Contact;
	private JLabel L_Country;
	private JLabel L_PostalCode;
	private JLabel L_Province;
	private JLabel L_SigLocation;
	private JLabel L_SigReason;
	private JPanel P_Contact;
	private JRadioButton RB_NoPDF;
	private JRadioButton RB_Pdf;
	private JRadioButton RB_Pkcs7;
	private JRadioButton RB_Xades;
	private JTextArea TA_Comment;
	private JTextField TFSigLocation;
	private JTextField TFSigReason;
	private JTextField TF_Contact;
	private JTextField T_City;
	private JTextField T_Country;
	private JTextField T_PostalCode;
	private JTextField T_Province;

	/** Activa o Desactiva las opciones de Acuerdos de firma. */
	private void checkEnableSignatureCommitments() {
		// CH_Commitment's enabled state is set first because every check below reads it back.
		// Moving those checks above this branch would make them use the previous enabled state.
		try {
			// Activamos opciones de firmar con confirmacion si estamos
			// al menos firmando XADES o PDF
			if (RB_Pdf.isSelected() || RB_Xades.isSelected()) {
				CH_Commitment.setEnabled(true);
			} else {
				CH_Commitment.setEnabled(false);
			}

			// Reason: Siempre habilitada si firmamos PDF y confirmamos firma
			L_SigReason.setEnabled(RB_Pdf.isSelected() && CH_Commitment.isEnabled() && CH_Commitment.isSelected());
			TFSigReason.setEnabled(RB_Pdf.isSelected() && CH_Commitment.isEnabled() && CH_Commitment.isSelected());

			// Selector de acuerdos XADES: Si son xades NoPDF
			L_Commitment.setEnabled(RB_Xades.isSelected() && RB_NoPDF.isSelected() && CH_Commitment.isEnabled()
					&& CH_Commitment.isSelected());
			// The commitment selector needs XAdES plus RB_NoPDF. A selected but disabled
			// CH_Commitment does not count, because isEnabled is part of the test.
			CB_Commitments.setEnabled(RB_Xades.isSelected() && RB_NoPDF.isSelected() && CH_Commitment.isEnabled()
					&& CH_Commitment.isSelected());

			// Comentario personalizado para firma XADES (noPDF) personalizada
			L_Comment.setEnabled(RB_Xades.isSelected() && RB_NoPDF.isSelected() && CH_Commitment.isEnabled()
					&& CH_Commitment.isSelected());
			TA_Comment.setEnabled(RB_Xades.isSelected() && RB_NoPDF.isSelected() && CH_Commitment.isEnabled()
					&& CH_Commitment.isSelected());

		} catch (Exception ex) {
			log.errorWithTrace("[checkEnableSignatureCommitments] Error al habilitar componentes de acuerdos de firma",
					ex);
		}
	}

	/** Carga el soporte para la localizacion de la firma. */
	private void loadSignatureProductionPlace() {
		try {
			// Boolean.valueOf yields false for a missing key or any text other than "true" in any
			// case, so an absent entry leaves the box unchecked.
			boolean isSignatureLocationEnabled = Boolean.valueOf(signa_defecto
					.getProperty("enablesignaturelocation"));
			CH_SignatureLocation.setSelected(isSignatureLocationEnabled);
			TFSigLocation.setText(signa_defecto.getProperty("pdfsignaturelocation"));

			T_City.setText(signa_defecto.getProperty("signaturelocationcity"));
			T_Province.setText(signa_defecto.getProperty("signaturelocationprovince"));
			T_PostalCode.setText(signa_defecto.getProperty("signaturelocationpostalcode"));
			T_Country.setText(signa_defecto.getProperty("signaturelocationcountry"));

			checkEnableSignatureProductionPlacePanel();
		} catch (Exception ex) {
			log.errorWithTrace("[loadSignatureLocation] Error al cargar panel de lugar de firma", ex);
		}
	}

	/** Habilita o deshabilita el panel de lugar de firma segun convenga. */
	private void checkEnableSignatureProductionPlacePanel() {

		// The checkbox is enabled for either format, but each format enables different fields. PDF
		// enables only the single location field, and XAdES with RB_NoPDF enables only city,
		// province, postal code and country.
		CH_SignatureLocation.setEnabled(RB_Xades.isSelected() || // XAdES
				RB_Pdf.isSelected()); // PDF Visible -> localizacion en el
		// panel

		L_SigLocation.setEnabled(CH_SignatureLocation.isSelected() && RB_Pdf.isSelected()); // Etiqueta
		// para
		// localizacion
		// de la
		// firma
		TFSigLocation.setEnabled(CH_SignatureLocation.isSelected() && RB_Pdf.isSelected()); // Campo
		// para
		// localizacion
		// de la
		// firma

		L_City.setEnabled(CH_SignatureLocation.isSelected() && RB_Xades.isSelected() && RB_NoPDF.isSelected()); // Ciudad
		T_City.setEnabled(CH_SignatureLocation.isSelected() && RB_Xades.isSelected() && RB_NoPDF.isSelected());

		// Provincia
		L_Province.setEnabled(CH_SignatureLocation.isSelected() && RB_Xades.isSelected() && RB_NoPDF.isSelected());
		T_Province.setEnabled(CH_SignatureLocation.isSelected() && RB_Xades.isSelected() && RB_NoPDF.isSelected());

		// Codigo postal
		L_PostalCode.setEnabled(CH_SignatureLocation.isSelected() && RB_Xades.isSelected() && RB_NoPDF.isSelected());
		T_PostalCode.setEnabled(CH_SignatureLocation.isSelected() && RB_Xades.isSelected() && RB_NoPDF.isSelected());

		// Pais
		L_Country.setEnabled(CH_SignatureLocation.isSelected() && RB_Xades.isSelected() && RB_NoPDF.isSelected());
		T_Country.setEnabled(CH_SignatureLocation.isSelected() && RB_Xades.isSelected() && RB_NoPDF.isSelected());
	}

	/** Guarda las opciones elegidas del panel de Lugar de Firma. */
	private void saveSignatureProductionPlace() {

		// When unchecked, only the flag is written. The earlier location texts stay in
		// signa_defecto and reappear on the next load.
		if (CH_SignatureLocation.isSelected()) {
			// Soporte de localizacion de la firma
			signa_defecto.setProperty("enablesignaturelocation", "true");
			signa_defecto.setProperty("pdfsignaturelocation", TFSigLocation.getText());

			signa_defecto.setProperty("signaturelocationcity", T_City.getText());
			signa_defecto.setProperty("signaturelocationprovince", T_Province.getText());
			signa_defecto.setProperty("signaturelocationpostalcode", T_PostalCode.getText());
			signa_defecto.setProperty("signaturelocationcountry", T_Country.getText());

		} else {
			// Soporte de localizacion de la firma
			signa_defecto.setProperty("enablesignaturelocation", "false");

		}

	}

	/**
	 * Activa las opciones de PKCS7
	 */
	private void activarOpcionesPKCS7() {
		RB_Pkcs7.setEnabled(true);
		RB_Pkcs7.setSelected(true);
	}

	/**
	 * Comprueba el tipo de archivo recibido; si no es pdf desactiva las opciones de firma PDF
	 */
	private void comprobarTipoArchivoPDF() {
		// An empty name counts as non-PDF. The suffix test ignores case, so "A.PDF" is treated as
		// PDF. A null esignFile throws here.
		if (esignFile.equals("") || !esignFile.toLowerCase().endsWith(".pdf")) {
			activarPanelFirmaPKCS7XADES();
			// This runs after the PKCS7/XAdES panel is activated, so a non-PDF file always ends on
			// that panel with PDF unavailable.
			RB_Pdf.setEnabled(false);
			disablePDFSignaturePanel();
		}
	}

	/** Funcion para cargar el fichero de propiedades. */
	private void cargamosPropertiesFirma(boolean load) {

		// With load false, signa_defecto keeps whatever it held before, which may be null if it
		// was never loaded.
		if (load) {
			try {
				// Cargamos fichero de propiedades por defecto

				String filepath = "";
				// Multiuser mode reads and writes the per-user configuration; otherwise the
				// install directory is used.
				if (Config.multiuser) {
					filepath = Config.getConfPath();
				} else {
					filepath = Config.getConfInstallPath();
				}
				filepath = FileToolbox.concatPath(filepath, FICH_CONF);

				File f = new File(filepath);
				// signa_defecto is replaced before loading, so if reading fails it is left empty
				// or partly filled. The failure is only printed.
				signa_defecto = new Properties();
				// Defaults are used only when the file is absent, and they are stored at once to
				// the same path. An existing file that lacks some keys is not completed.
				if (f.exists()) {
					FileInputStream fich_conf = new FileInputStream(f);
					signa_defecto.load(fich_conf);
					fich_conf.close();
				} else {
					signa_defecto.setProperty("formato_firmaCA", "xades");
					signa_defecto.setProperty("formato_firmaPDF", "ant");
					signa_defecto.setProperty("tipo_certificado", "1"); /* Indica si es nat, win, ins */
					signa_defecto.setProperty("tipo_ubicacion", "1"); /* Indica ubic del certificado */
					signa_defecto.setProperty("mostrar_archivo", "true");
					signa_defecto.setProperty("mostrar_panel", "true");
					signa_defecto.setProperty("sello_tiempo", ""); // TSA
					signa_defecto.setProperty("ruta_directorio", ""); // Ruta
					signa_defecto.setProperty("signatureformatxl", "false");
					signa_defecto.setProperty("signatureformatltv", "false");
					signa_defecto.setProperty("certBase64", "");
					signa_defecto.setProperty("ruta_certP12", "");

					signa_defecto.setProperty("archivo_ind", "false");

					signa_defecto.setProperty("rutaImagenPDF", "");
					signa_defecto.setProperty("incluirImagenPDF", "false");
					signa_defecto.setProperty("renombrarFicheroFirmadoPDF", "false");
					signa_defecto.setProperty("ubicacionImagenPDF", ""); // Wizard
					// de firma PDF

					signa_defecto.setProperty("guardar_pass", "false");
					signa_defecto.setProperty("authentify_timestamp", "false");
					signa_defecto.setProperty("autority_timestamp", "");
					signa_defecto.setProperty("user_timestamp", "");
					signa_defecto.setProperty("password_timestamp", "");
					signa_defecto.setProperty("rutaoriginal", "");
					signa_defecto.setProperty("originalconfirmado", "false");
					signa_defecto.setProperty("sender_name", "");

					signa_defecto.setProperty("borraroriginal", "false");
					signa_defecto.setProperty("checkdniform", "false");
					signa_defecto.setProperty("checksignercert", "false");
					signa_defecto.setProperty("firmarConNotificacion", "false");
					signa_defecto.setProperty("enablenotifyaddresses", "false");
					signa_defecto.setProperty("enablenotifytext", "false");
					signa_defecto.setProperty("guardaroriginalcarpetaoriginal", "false");
					signa_defecto.setProperty("guardarfirmadocarpetaoriginal", "false");

					signa_defecto.setProperty("enablesignaturecommitments", "false");
					signa_defecto.setProperty("pdfsignaturereason", "");

					signa_defecto.setProperty("enablesignaturelocation", "false");
					signa_defecto.setProperty("pdfsignaturelocation", "");

					signa_defecto.setProperty("signaturelocationcity", "");
					signa_defecto.setProperty("signaturelocationprovince", "");
					signa_defecto.setProperty("signaturelocationcountry", "");
					signa_defecto.setProperty("signaturelocationpostalcode", "");
					signa_defecto.setProperty("signatureforceattached", "true");

					signa_defecto.setProperty("applysignaturewidgetallpages", "false");

					FileOutputStream fich_confaux = new FileOutputStream(f);
					signa_defecto.store(fich_confaux, "");
					fich_confaux.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Comprobamos si se trata de una version lite de la aplicacion o no. */
	private void comprobamosLicenciaLite() {
		// Only these two product names, compared in lower case, are subject to the lite rule; any
		// other product keeps NoButtons as it is.
		if (eSignaConst.PNAME.toLowerCase().equals("viewersp lite")
				|| eSignaConst.PNAME.toLowerCase().equals("signer lite")) // comprueba que sea la version lite
		// o no
		{
			if (!esignFile.toLowerCase().endsWith(".pdf")) {
				// NoButtons is static, so this flag is shared by every panel instance and the last
				// one checked wins.
				NoButtons = false;
				setVisible(false);
			} else {
				NoButtons = true;
			}
		}
	}

	/**
	 * Deselecciona la opcion de XADES
	 */
	private void desactivarOpcionesXADES() {
		RB_Xades.setSelected(false);
	}

	private void loadPanelFromConfFirma() {

		// formato_firmaCA takes precedence. formato_firmaPDF is read only when it is neither
		// "xades" nor "pkcs7". Both keys must be present, because a missing key makes equals throw
		// and nothing here catches it. Unmatched values leave the panels unchanged.
		if (signa_defecto.getProperty("formato_firmaCA").equals("xades")) {
			activarPanelFirmaPKCS7XADES();
			disablePDFSignaturePanel();
			activarOpcionesXades();
		} else if (signa_defecto.getProperty("formato_firmaCA").equals("pkcs7")) {
			activarPanelFirmaPKCS7XADES();
			disablePDFSignaturePanel();
			activarOpcionesPKCS7();
			// Choosing PKCS7 explicitly clears the XAdES selection.
			desactivarOpcionesXADES();
		} else if (signa_defecto.getProperty("formato_firmaPDF").equals("ant")) {
			disablePDFSignaturePanel();
		} else if (signa_defecto.getProperty("formato_firmaPDF").equals("pdf")) {
			desactivarPanelFirmaPKCS7XADES();
			activarPanelPDF();
		}
	}

	/**
	 * Oculta el panel si el archivo no es PDF (version lite)
	 */
	private void loadPanelConfLite() {
		// Si en caso de que sea el viewerlite y el archivo no sea PDF, no mostramos el formulario
		if (!esignFile.toLowerCase().endsWith(".pdf")) {
			NoButtons = false;
			setVisible(false);
		} else {
			NoButtons = true;
		}
	}

	/**
	 * Obtiene el objeto del panel padre si se esta en el visor PDF
	 *
	 * @return el panel del visor, o null si el panel principal no lo es
	 */
	private SignedViewerPanel getSignedViewerPanelFromParent() {
		SignedViewerPanel parentPanel = null;
		try {
			// This walks down nested eSignaFrame main panels to the innermost one, overwriting
			// esignaParentw on each step. After the call the field no longer points at the frame
			// passed to the constructor.
			while (esignaParentw.getMainPanel() instanceof eSignaFrame) {
				esignaParentw = (eSignaFrame) esignaParentw.getMainPanel();
			}

			// The result is null when the innermost main panel is not a SignedViewerPanel or when
			// anything above throws, so callers must handle null.
			if (esignaParentw.getMainPanel() instanceof SignedViewerPanel) {
				parentPanel = ((SignedViewerPanel) esignaParentw.getMainPanel());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return parentPanel;
	}

	/**
	 * Comprueba que cuando se configura la firma se marca el sello de tiempo adicionalmente si se muestra un warning
	 */
	private void checkEnableXAdESXLProfile() {
		// The XL profile requires a timestamp. Checking XL without Tsp shows a warning and
		// unchecks XL again. This applies only while the XAdES option is enabled and selected.
		if (RB_Xades.isEnabled() && RB_Xades.isSelected()) {
			// Si se marca XAdES XL hay que cargar el sello de tiempo si no esta marcado
			if (CH_XL_Profile.isSelected() && !CH_Tsp.isSelected()) {
				// A null parent makes the dialog use a shared default frame rather than this
				// panel's window.
				JOptionPane.showMessageDialog(null, messages.getString("signer.format.xades.xl.warning"),
						messages.getString("signer.format.xades.xl.warning.title"), JOptionPane.WARNING_MESSAGE);
				CH_XL_Profile.setSelected(false);
			}
		}

	}

	/**
	 * This is the CAdES counterpart of the XAdES check. It uses the same CH_XL_Profile box and the
	 * same XAdES message keys.
	 */
	private void checkEnableCAdESXLProfile() {
		if (RB_Pkcs7.isEnabled() && RB_Pkcs7.isSelected()) {
			// Si se marca CAdES XL hay que cargar el sello de tiempo si no esta marcado
			if (CH_XL_Profile.isSelected() && !CH_Tsp.isSelected()) {
				JOptionPane.showMessageDialog(null, messages.getString("signer.format.xades.xl.warning"),
						messages.getString("signer.format.xades.xl.warning.title"), JOptionPane.WARNING_MESSAGE);
				CH_XL_Profile.setSelected(false);
			}

		}
	}

	/**
	 * Comprueba que cuando se configura la firma se marca el sello de tiempo adicionalmente si se muestra un warning
	 */
	private void checkEnablePAdESLTVProfile() {
		// The LTV profile likewise requires Tsp and is unchecked with a warning when Tsp is off.
		if (RB_Pdf.isEnabled() && RB_Pdf.isSelected()) {
			// Si se marca PAdES LTV hay que cargar el sello de tiempo si no esta marcado
			if (CH_LTV_Profile.isSelected() && !CH_Tsp.isSelected()) {
				JOptionPane.showMessageDialog(null, messages.getString("signer.format.xades.xl.warning"),
						messages.getString("signer.format.xades.xl.warning.title"), JOptionPane.WARNING_MESSAGE);
				CH_LTV_Profile.setSelected(false);
			}
		}
	}

	/** Habilita la informacion de contacto de la persona que firma si es PDF+PAdES. */
	private void checkEnablePAdESContactInfo() {
		// Contact details apply only when the PDF option is both enabled and selected.
		if (RB_Pdf.isEnabled() && RB_Pdf.isSelected()) {
			P_Contact.setEnabled(true);
			CH_Contact.setEnabled(true);
		} else {
			P_Contact.setEnabled(false);
			CH_Contact.setEnabled(false);
		}

		// These read CH_Contact's enabled state as set just above, so they must stay after that
		// branch.
		L_Contact.setEnabled(CH_Contact.isEnabled() && CH_Contact.isSelected());
		TF_Contact.setEnabled(CH_Contact.isEnabled() && CH_Contact.isSelected());

	}

	/** Carga la informacion de contacto de la persona que firma para PAdES. */
	private void loadSignaturePDFContactInfo() {
		try {
			// This key is not among the defaults written on first run, so it is unchecked until a
			// save stores it.
			boolean isSignatureContactEnabled = Boolean.valueOf(signa_defecto
					.getProperty("enablesignaturepdfcontactinfo"));
			CH_Contact.setSelected(isSignatureContactEnabled);
			TF_Contact.setText(signa_defecto.getProperty("pdfsignaturecontactinfo"));
			checkEnablePAdESContactInfo();
		} catch (Exception ex) {
			log.errorWithTrace("Error al cargar la informacion de contacto de la firma pdf", ex);
		}
	}

	/** Guarda la informacion de contacto de la persona que firma para PAdES. */
	private void saveSignaturePDFContactInfo() {
		try {
			// Unchecking keeps the previously stored contact text in signa_defecto; only the flag
			// turns false.
			if (CH_Contact.isSelected()) {
				signa_defecto.setProperty("enablesignaturepdfcontactinfo", "true");
				signa_defecto.setProperty("pdfsignaturecontactinfo", TF_Contact.getText());

			} else {
				signa_defecto.setProperty("enablesignaturepdfcontactinfo", "false");
			}
		} catch (Exception ex) {
			log.errorWithTrace("[saveSignaturePDFContactInfo] Error al guardar informacion de contacto de firma pdf", ex);
		}
	}

	/**
	 * This is a standalone harness. The stub frame's main panel is a plain JPanel, so
	 * getSignedViewerPanelFromParent returns null here, and getParam returns "" for every key.
	 */
	public static void main(String[] args) {

		try {

			final JFrame frame = new JFrame();

			final JPanel mainPanel = new JPanel();

			frame.getContentPane().add(mainPanel);

			// These system properties are set before the panel is built so that its constructor
			// can see them.
			System.setProperty("marca", "esigna");

			System.setProperty("pname", "writer");

			eSignaFrame eSignaApp = new eSignaFrame() {

				@Override
				public void setMainPanel(JPanel jp) {
				}

				@Override
				public JPanel getMainPanel() {
					return mainPanel;
				}

				@Override
				public void removeMainPanel() {
				}

				@Override
				public void openFile(String path) {
				}

				@Override
				public void addToolbar(JToolBar toolb) {
				}

				@Override
				public String getParam(String key) {
					return "";
				}

				@Override
				public Window getParentWindow() {
					return frame;
				}
			};

			frame.getContentPane().add(new SignerWizardPanel("/home/jdoe/Desktop/064.pdf", eSignaApp));

			frame.pack();

			frame.setVisible(true);
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

}
