package com.valnomex.esigna.api.gui;

import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.ExtensionFileFilter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Panel para seleccionar el almacen y el fichero del certificado.
 */

public class CertificatePanel extends JPanel {
	/**
	 * Constructor por defecto del objeto CertificatePanel.
	 */
	public CertificatePanel() {
		initComponents();
	}

	// Muestra el keystore seleccionado por el usuario
	public String getKeystore() {
		return keystore;
	}

	// Muestra el fichero del certificado seleccionado por el usuario
	public String getCertificate() {
		return txbSelCert.getText();
	}

	/**
	 * Inicializa los componentes del objeto CertificatePanel.
	 */
	private void initComponents() {
		opcgSelect = new ButtonGroup();
		lbSelect = new JLabel();
		opcp12 = new JRadioButton();
		opcWin = new JRadioButton();
		txbSelCert = new JTextField();
		btnSelect = new JButton();
		lbSelect1 = new JLabel();

		setLayout(new AbsoluteLayout());

		lbSelect.setFont(new Font("Verdana", 0, 10)); //$NON-NLS-1$
		lbSelect.setText(ResourceBundle.getBundle("labelsfields").getString(
				"seleccion")); //$NON-NLS-1$
		add(lbSelect, new AbsoluteConstraints(10, 14, -1, -1));

		opcgSelect.add(opcp12);
		opcp12.setFont(new Font("Verdana", 0, 10)); //$NON-NLS-1$
		opcp12.setText(ResourceBundle.getBundle("labelsfields").getString(
				"archivop12")); //$NON-NLS-1$
		add(opcp12, new AbsoluteConstraints(220, 30, -1, -1));

		opcgSelect.add(opcWin);
		opcWin.setFont(new Font("Verdana", 0, 10)); //$NON-NLS-1$
		opcWin.setText(ResourceBundle.getBundle("labelsfields").getString(
				"almacenwindows")); //$NON-NLS-1$
		add(opcWin, new AbsoluteConstraints(60, 30, -1, -1));

		txbSelCert.setBackground(new Color(204, 204, 204));
		txbSelCert.setFont(new Font("Verdana", 0, 10)); //$NON-NLS-1$
		txbSelCert.setDisabledTextColor(new Color(0, 0, 0));
		txbSelCert.setEnabled(false);
		add(txbSelCert, new AbsoluteConstraints(80, 70, 270, -1));

		btnSelect.setFont(new Font("Verdana", 0, 10)); //$NON-NLS-1$
		btnSelect.setText(ResourceBundle.getBundle("labelsfields").getString(
				"seleccionar")); //$NON-NLS-1$
		btnSelect.setPreferredSize(new Dimension(75, 22));
		btnSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				btnSelectActionPerformed(evt);
			}
		});
		add(btnSelect, new AbsoluteConstraints(360, 70, 110, -1));

		lbSelect1.setFont(new Font("Verdana", 0, 10)); //$NON-NLS-1$
		lbSelect1.setText(ResourceBundle.getBundle("labelsfields").getString(
				"certificado")); //$NON-NLS-1$
		add(lbSelect1, new AbsoluteConstraints(10, 72, -1, -1));
	}

	/**
	 * Realiza las diferentes acciones cuando se pulsa el botón
	 * del objeto CertificatePanel.
	 * 
	 * @param evt
	 *            el evento que indica el botón que en este caso implica
	 *            seleccionar un certificado
	 */
	private void btnSelectActionPerformed(ActionEvent evt) {
		evtaux = evt;
		messages = LanguageFactory.getRsBundle("MessagesGUI");
		if (!opcWin.isSelected()) {

			// si se selecciona un archivo PKCS12 con el certificado de usuario
			if (opcp12.isSelected()) {
				// Muestra el selector para navegar por el sistema de archivos
				abrir = new JFileChooser();
				abrir.addChoosableFileFilter(new ExtensionFileFilter(".p12"));
				abrir.setFileFilter(abrir.getChoosableFileFilters()[1]);
				abrir.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						if (evt.getActionCommand().equals("ApproveSelection")) {
							keystore = "PKCS12"; //$NON-NLS-1$
							txbSelCert.setText(abrir.getSelectedFile().getPath());
						}
					}
				});
				abrir.showOpenDialog(this);
			} else
				JOptionPane.showMessageDialog(null, messages
						.getString("alamacencertif"), messages
						.getString("seleccionCert"),
						JOptionPane.WARNING_MESSAGE);
		} else {
			// si se selecciona el almacen de Windows
			keystore = "WINDOWS"; //$NON-NLS-1$
			txbSelCert.setText(""); //$NON-NLS-1$
		}
	}

	// guarda el keystore seleccionado por el usuario
	private String keystore = "";

	// Recibe el evento cuando el usuario pulsa los diferentes boton
	ActionEvent evtaux = null;

	// selector de archivos para elegir el fichero del certificado
	private JFileChooser abrir;

	// boton que abre el panel de seleccion del certificado
	private JButton btnSelect;

	// label con el texto "SELECCION"
	private JLabel lbSelect;

	// label con el texto "CERTIFICADO"
	private JLabel lbSelect1;

	// opcion si se selecciona el keystore "WINDOWS"
	private JRadioButton opcWin;

	// grupo de opciones para seleccionar el certificado
	private ButtonGroup opcgSelect;

	// opcion si se selecciona el keystore "PKCS12"
	private JRadioButton opcp12;

	// text donde se muestra el nombre y el path del certificado seleccionado por
	// el usuario
	private JTextField txbSelCert;

	/**
	 * Ruta con los mensajes resources.
	 */
	private ResourceBundle messages;
}
