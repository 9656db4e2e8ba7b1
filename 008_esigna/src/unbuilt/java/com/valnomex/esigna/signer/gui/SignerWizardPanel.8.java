package com.valnomex.esigna.signer.gui;

import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.StringToolbox;
import java.util.Properties;
import java.util.ResourceBundle;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SignerWizardPanel extends JPanel {
	private Properties signa_defecto;

	private static final ResourceBundle messages = LanguageFactory.getRsBundle("MessagesGUI");
	private static final LogToolbox log = LogToolbox.createLogInstance(SignerWizardPanel.class.getName());

	//PDFADES
	private JRadioButton RB_Pdf;
	private JCheckBox CH_Image;
	private JCheckBox CH_ApplyWidgetAllPages;
	private JButton B_Preview;
	private JPanel panelImagenPDF;
	private JLabel L_SignatureImage;
	private JTextField TF_PathImage;
	private JButton B_SearchPdfImage;
	private JLabel L_SignatureImageLocation;
	private JLabel L_ConfiguredInfo;
	//---- PDFADES

	//PKCS7/XADES
	private JCheckBox CH_Tsp;
	private JComboBox Autoridades;
	private JCheckBox CH_TSP_Auth;
	private JRadioButton RB_TSP_UserPass;
	private JRadioButton RB_TSP_Cert;
	private JLabel lblUser;
	private JTextField jTxtUser;
	private JLabel lblPsw;
	private JPasswordField jPsw;
	private JLabel L_TSP_Cert;
	private JButton B_TSP_Cert_Sel;
	private JTextField TF_TSP_Cert;
	private JLabel L_TSP_Pin;
	private JPasswordField PF_TSP_Cert;

	private JCheckBox CH_PksFile;
	private JRadioButton RB_Xades;
	private JRadioButton RB_Pkcs7;
	private JCheckBox CH_LTV_Profile;
	private JCheckBox CH_XL_Profile;
	private JCheckBox CH_ForceAttached;
	//---- PKCS7/XADES


	private JCheckBox jcheckRenamePDF;
	private JRadioButton RB_NoPDF;


	//Compromisos de firma
	private JCheckBox CH_Commitment;
	private JTextField TFSigReason;
	private JComboBox CB_Commitments;
	private JTextArea TA_Comment;

	/**
	 * Maps a display name from the TSA combo to its configuration key. An unknown name falls back
	 * to "accv". A null name throws inside the try and returns "".
	 */
	private String getTSA(String storeproperties) {
		String tsa = "";
		try {
			if(storeproperties.equals("ACCV")) {
				tsa = "accv";
			} else if (storeproperties.equals("Camerfirma")) {
				tsa = "camerfirma";
			} else if (storeproperties.equals("Camerfirma TSU1")) {
				tsa = "camerfirmaTSU1";
			} else if (storeproperties.equals("Camerfirma TSU2")) {
				tsa = "camerfirmaTSU2";
			} else if (storeproperties.equals("Camerfirma TSU 2015 basic")) {
				tsa = "camerfirmatsu_2015_userpass";
			} else if (storeproperties.equals("Camerfirma TSU 2015 cert")) {
				tsa = "camerfirmatsu_2015_cert";
			} else if (storeproperties.equals("CamerfirmaTest")) {
				tsa = "camerfirma_test";
			} else if (storeproperties.equals("Prop_Policy")) {
				tsa = "policy";
			} else if (storeproperties.equals("Prop_Url")) {
				tsa = "url";
			} else if (storeproperties.equals("FNMT APE")) {
				tsa = "fnmt_ape";
			} else if (storeproperties.equals("FNMT")) {
				tsa = "fnmt";
			} else if (storeproperties.equals("GSE")) {
				tsa = "gse";
			} else if (storeproperties.equals("Certicamara")) {
				tsa = "certicamarapro";
			} else if (storeproperties.equals("Reniec")) {
				tsa = "reniec";
			}else if (storeproperties.equals("GSE Peru")) {
				tsa = "gse_pe";
			} else {
				tsa = "accv";
			}
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}
		return tsa;
	}

	private void setEnabledTspAuth(boolean enabled) {
		RB_TSP_UserPass.setEnabled(enabled);
		RB_TSP_Cert.setEnabled(enabled);

		// The certificate fields are handled first and the user fields second. When auth is off,
		// both modes are disabled and their fields are cleared.
		setEnabledTspCertAuth(enabled && RB_TSP_Cert.isSelected());
		setEnabledTspUserPass(enabled && RB_TSP_UserPass.isSelected());
	}

	private void setEnabledTspUserPass(boolean enabled) {
		try {
			lblUser.setEnabled(enabled);
			jTxtUser.setEnabled(enabled);
			lblPsw.setEnabled(enabled);
			jPsw.setEnabled(enabled);
			if (enabled) {
				// Recuperamos el valor de los datos almacenados en el fichero properties.
				String entity = Autoridades.getSelectedItem().toString();
				String prop = signa_defecto.getProperty("user_timestamp");
				String pass = signa_defecto.getProperty("password_timestamp");
				if (prop == null || prop.equals("") || pass.equals("")) {
					return;
				}
				// Entries are ';'-separated pairs, with the entity name followed by its value, and
				// the password list follows the same layout. The match is case-insensitive against
				// the combo text itself. The loop does not stop, so the last matching pair is the
				// one shown.
				String items[] = prop.split(";");
				String passitems[] = pass.split(";");
				for (int i = 0; i < items.length; i++) {
					if (items[i].toLowerCase().equals(entity.toLowerCase()) && CH_TSP_Auth.isSelected()) {
						jTxtUser.setText(items[i + 1]);
						// If the match is the last element, i + 1 is out of range. The exception
						// is caught below and the fields keep whatever was set before.
						jPsw.setText(StringToolbox.Decrypt(passitems[i + 1]));
					}
				} // Fin del for
			} else {
				jTxtUser.setText("");
				jPsw.setText("");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setEnabledTspCertAuth(boolean enabled) {
		L_TSP_Cert.setEnabled(enabled);
		B_TSP_Cert_Sel.setEnabled(enabled);
		L_TSP_Pin.setEnabled(enabled);
		PF_TSP_Cert.setEnabled(enabled);
		if (!enabled) {
			TF_TSP_Cert.setText("");
			PF_TSP_Cert.setText("");
		}
	}

	private void updateSelectedTsaAuthData() {
		if (CH_Tsp.isSelected()) {
			// Recuperamos el valor de los datos almacenados en el fichero properties.
			String entity = Autoridades.getSelectedItem().toString();
			String authType = signa_defecto.getProperty("authentify_timestamp_type");
			String prop = signa_defecto.getProperty("user_timestamp");
			String pass = signa_defecto.getProperty("password_timestamp");
			if (prop != null && !prop.equals("") && pass != null && !pass.equals("")) {

				String authTypes[] = authType.split(";");
				String items[] = prop.split(";");
				String passitems[] = pass.split(";");

				boolean find = false;
				// Matching uses the key from getTSA, not the combo text. For example, "Camerfirma
				// TSU 2015 cert" is compared as "camerfirmatsu_2015_cert".
				String entityName = getTSA(entity).toLowerCase();

				// The three lists are read in parallel by the same index: authTypes holds the
				// lower-cased TSA key at i and the auth type at i+1, while items and passitems
				// hold the user or certificate path and the encrypted secret at i+1. The first
				// match wins because of the break.
				for (int i = 0; i < items.length; i++) {
					if (authTypes[i].toLowerCase().equals(entityName)) {
						if (authTypes[i + 1].equals("authentify_timestamp_certificate_type")) {
							RB_TSP_Cert.setSelected(true);
							RB_TSP_UserPass.setSelected(false);
							TF_TSP_Cert.setText(items[i + 1]);
							PF_TSP_Cert.setText(StringToolbox.Decrypt(passitems[i + 1]));
							CH_TSP_Auth.setSelected(true);
						} else if (authTypes[i + 1].equals("authentify_timestamp_user_password_type")) {
							RB_TSP_UserPass.setSelected(true);
							RB_TSP_Cert.setSelected(false);
							jTxtUser.setText(items[i + 1]);
							jPsw.setText(StringToolbox.Decrypt(passitems[i + 1]));
							CH_TSP_Auth.setSelected(true);
						} else {
							RB_TSP_Cert.setSelected(false);
							RB_TSP_UserPass.setSelected(false);
							CH_TSP_Auth.setSelected(false);
						}

						find = true;
						break;
					}
				}

				if (!find) {
					CH_TSP_Auth.setSelected(false);
				}
			} else {
				CH_TSP_Auth.setSelected(false);
			}
		}
		// This must run after the radio buttons are set, because disabling a mode clears its
		// fields. Running it earlier would wipe the values just loaded.
		setEnabledTspAuth(CH_TSP_Auth.isSelected());
	}

	private void disablePDFSignaturePanel() {
		// Both buttons are set explicitly, so the state does not depend on a button group.
		RB_NoPDF.setSelected(true);
		RB_Pdf.setSelected(false);
		CH_LTV_Profile.setEnabled(false);
		jcheckRenamePDF.setEnabled(false);
		checkEnableSignatureProductionPlacePanel();
		checkEnableSignatureCommitments();
	}
	private void activarPanelPDF() {
		RB_Pdf.setEnabled(true);
		RB_NoPDF.setSelected(false);
		RB_Pdf.setSelected(true);
		panelImagenPDF.setEnabled(true);
		jcheckRenamePDF.setEnabled(true);
		CH_Image.setEnabled(true);
		B_Preview.setEnabled(true);
		// Everything is enabled first, and the check calls below then turn off what the current
		// selections do not allow. Running them in the other order would leave stale enables.
		CH_ApplyWidgetAllPages.setEnabled(true);
		CH_LTV_Profile.setEnabled(true);
		checkEnablePAdESLTVProfile();
		checkEnableSignatureImagePanel();
		checkEnableSignatureProductionPlacePanel();
		checkEnableSignatureCommitments();
		checkEnablePAdESContactInfo();
	}

	private void desactivarPanelFirmaPKCS7XADES() {
		RB_Xades.setEnabled(false);
		CH_XL_Profile.setEnabled(false);
		RB_Pkcs7.setEnabled(false);
		CH_PksFile.setEnabled(false);
		CH_ForceAttached.setEnabled(false);
	}

	private void activarPanelFirmaPKCS7XADES() {
		RB_Xades.setEnabled(true);
		RB_Pkcs7.setEnabled(true);
		CH_PksFile.setEnabled(true);
		CH_XL_Profile.setEnabled(true);
		// XAdES-only options are refreshed only when XAdES is the selected format.
		if (RB_Xades.isSelected()) {
			activarOpcionesXades();
		}

		CH_ForceAttached.setEnabled(true);
		checkEnableSignatureImagePanel();
	}

	private void cargarConfFirmaPDF() {
		// Boolean.valueOf gives false for a missing value or anything other than "true" (ignoring
		// case).
		if (Boolean.valueOf(signa_defecto.getProperty("signatureformatltv")).booleanValue()) {
			CH_LTV_Profile.setSelected(true);
		} else {
			CH_LTV_Profile.setSelected(false);
		}
		if (Boolean.valueOf(signa_defecto.getProperty("applysignaturewidgetallpages")).booleanValue()) {
			CH_ApplyWidgetAllPages.setSelected(true);
		} else {
			CH_ApplyWidgetAllPages.setSelected(false);
		}

		boolean renombramos = Boolean.valueOf(signa_defecto.getProperty("renombrarFicheroFirmadoPDF")).booleanValue();
		jcheckRenamePDF.setSelected(renombramos);

	}

	private void checkLoadSignatureImagePanel() {
		boolean imagen = Boolean.valueOf(signa_defecto.getProperty("incluirImagenPDF")).booleanValue();
		String signatureimagePath = signa_defecto.getProperty("rutaImagenPDF");
		// With the image flag set but no path, the checkbox is cleared so the panel is not enabled
		// without a file. With the flag off, the stored path is still shown for later use.
		if (imagen) {
			if (!signatureimagePath.equalsIgnoreCase("")) {
				CH_Image.setSelected(true);
				TF_PathImage.setText(signatureimagePath);
				B_SearchPdfImage.setEnabled(true);
			} else {
				CH_Image.setSelected(false);
				TF_PathImage.setText("");
				B_SearchPdfImage.setEnabled(false);
			}
		} else {
			TF_PathImage.setText(signatureimagePath);
		}

		// - Verificar los datos de ubicación de la imagen de la firma
		checkConfiguredSignatureImagesLocation();
		checkEnableSignatureImagePanel();
	}

	private void checkEnableSignatureImagePanel() {
		// An image is offered only for XAdES or PDF signatures. Its fields are enabled only when
		// the box is both ticked and enabled.
		CH_Image.setEnabled(RB_Xades.isSelected() || RB_Pdf.isSelected());
		if (CH_Image.isSelected() && CH_Image.isEnabled()) {
			L_SignatureImage.setEnabled(true);
			panelImagenPDF.setEnabled(true);
			TF_PathImage.setEnabled(true);
			B_SearchPdfImage.setEnabled(true);
		} else {
			L_SignatureImage.setEnabled(false);
			panelImagenPDF.setEnabled(false);
			TF_PathImage.setEnabled(false);
			B_SearchPdfImage.setEnabled(false);
		}

		checkEnableSignatureWidgetComponents();
	}

	private void checkEnableSignatureWidgetComponents() {
		// Preview, all-pages and location controls apply only to PDF signatures.
		if (RB_Pdf.isSelected()) {
			B_Preview.setEnabled(true);
			CH_ApplyWidgetAllPages.setEnabled(true);

			L_SignatureImageLocation.setEnabled(true);
			L_ConfiguredInfo.setEnabled(true);
		} else {
			B_Preview.setEnabled(false);
			CH_ApplyWidgetAllPages.setEnabled(false);

			L_SignatureImageLocation.setEnabled(false);
			L_ConfiguredInfo.setEnabled(false);
		}
	}

	private void checkConfiguredSignatureImagesLocation() {
		// The icon and tooltip show whether a signature image position has been stored.
		if (signa_defecto.getProperty("ubicacionImagenPDF") != null && !signa_defecto.getProperty("ubicacionImagenPDF").equals("")) {
			L_ConfiguredInfo.setIcon(new ImageIcon(this.getClass().getResource("/imagenes/correcto.gif")));
			L_ConfiguredInfo.setToolTipText(messages.getString("signerwizard.pdfsignature.configuredsignature.tooltip"));
		} else {
			L_ConfiguredInfo.setIcon(new ImageIcon(this.getClass().getResource("/imagenes/eliminar16.gif")));
			L_ConfiguredInfo.setToolTipText(messages.getString("signerwizard.pdfsignature.noconfig.tooltip"));
		}
	}

	private void activarOpcionesXades() {
		RB_Xades.setSelected(true);
		CH_XL_Profile.setEnabled(true);
		checkEnableXAdESXLProfile();
		checkEnableSignatureImagePanel();
		checkEnableSignatureCommitments();
		checkEnableSignatureProductionPlacePanel();
	}

	private void cargarConfFirmaXADESPKCS() {
		boolean archind = Boolean.valueOf(signa_defecto.getProperty("archivo_ind")).booleanValue();
		// This only ever turns the checkbox on. A false or missing value leaves the current state
		// as it is.
		if (archind) {
			CH_PksFile.setSelected(true);
		}

		if (Boolean.valueOf(signa_defecto.getProperty("signatureformatxl")).booleanValue()) {
			CH_XL_Profile.setSelected(true);
		} else {
			CH_XL_Profile.setSelected(false);
		}

		boolean forceAttached = Boolean.valueOf(signa_defecto.getProperty("signatureforceattached")).booleanValue();
		CH_ForceAttached.setSelected(forceAttached);
	}

	private void checkLoadTimeStampConfiguration() {
		CH_Tsp.setEnabled(true);
		// An empty value leaves timestamping unchecked and does not touch the combo.
		if (!signa_defecto.getProperty("sello_tiempo").equals("")) {
			CH_Tsp.setSelected(true);
			Autoridades.setEnabled(true);
			// sello_tiempo stores the combo index. Values past the end are clamped to the last
			// item; for example, "7" with 5 items selects index 4.
			Integer selIndex = Integer.parseInt(signa_defecto.getProperty("sello_tiempo"));
			if (selIndex > Autoridades.getItemCount() - 1) {
				selIndex = new Integer(Autoridades.getItemCount() - 1);
			}
			Autoridades.setSelectedIndex(selIndex);
			CH_TSP_Auth.setEnabled(true);
			if (signa_defecto.getProperty("authentify_timestamp") != null && signa_defecto.getProperty("authentify_timestamp").equals("true")) {
				CH_TSP_Auth.setSelected(true);
				CH_TSP_Auth.setEnabled(true);
				updateSelectedTsaAuthData();
			} else {
				CH_TSP_Auth.setSelected(false);
			}
		}
	}

	//-- Compromisos de firma
	private void loadSignatureCommitments() {
		// Any failure is only logged, so fields after the failing step keep their previous
		// contents.
		try {
			boolean isSignatureCommitmensEnabled = Boolean.valueOf(signa_defecto.getProperty("enablesignaturecommitments")).booleanValue();
			CH_Commitment.setSelected(isSignatureCommitmensEnabled);
			TFSigReason.setText(signa_defecto.getProperty("pdfsignaturereason"));
			String commitmentIndex = signa_defecto.getProperty("signaturecommitmenttype");
			// A missing or empty value selects the first commitment.
			Integer selIndex = 0;
			if (commitmentIndex != null && !commitmentIndex.equals("")) {
				selIndex = Integer.parseInt(commitmentIndex);
			}

			// Out-of-range indexes are clamped to the last item, as in
			// checkLoadTimeStampConfiguration.
			if (selIndex > CB_Commitments.getItemCount() - 1) {
				selIndex = new Integer(CB_Commitments.getItemCount() - 1);
			}
			CB_Commitments.setSelectedIndex(selIndex);

			String comment = signa_defecto.getProperty("signaturecommitmentcomment");
			if (comment != null) {
				TA_Comment.setText(comment);
			}

			checkEnableSignatureCommitments();
		} catch (Exception ex) {
			log.errorWithTrace("[loadSignatureCommitments] Error al cargar panel de acuerdos de firma", ex);
		}
	}

	private void saveSignatureCommitments() {
		try {
			if (CH_Commitment.isSelected()) {
				signa_defecto.setProperty("enablesignaturecommitments", "true");
				signa_defecto.setProperty("pdfsignaturereason", TFSigReason.getText());
				signa_defecto.setProperty("signaturecommitmenttype", String.valueOf(CB_Commitments.getSelectedIndex()));
				signa_defecto.setProperty("signaturecommitmentcomment", TA_Comment.getText());
			} else {
				signa_defecto.setProperty("enablesignaturecommitments", "false");
			}
		} catch (Exception ex) {
			log.errorWithTrace("[saveSignatureCommitments] Error al guardar panel de acuerdos de firma", ex);
		}
	}

}
