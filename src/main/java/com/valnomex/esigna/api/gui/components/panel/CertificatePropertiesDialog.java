/*
 * Shows a modal dialog with two tabs for one X509 certificate: a General tab with its subject,
 * issuer and validity dates, and a Details tab that lists attribute names and shows the value of
 * the selected one. The constructor builds and lays out every component and packs the window. Only
 * then does it pass the certificate to CertificateChecker and fill the labels and the list from
 * its getters and its attribute map. That map is shared with the list's selection listener, which
 * looks up the selected name in it. A clickable label writes the certificate's encoded bytes to a
 * file chosen by the user, and the close button disposes the dialog.
 */
package com.valnomex.esigna.api.gui.components.panel;

import com.valnomex.esigna.api.crypto.certificate.CertificateChecker;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.util.ExtensionFileFilter;
import com.valnomex.esigna.api.util.FileUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel con las propiedades del certificado. JTabbedPane que contenga dos paneles
 * uno con información general, otro con detelles, es decir, las extensiones propietarias.
 */

public class CertificatePropertiesDialog extends javax.swing.JDialog {

	private JPanel generalPanel;
	private JPanel detailsPanel;
	private JTabbedPane tabs;
	private JLabel iconLabel;
	private JSeparator topSeparator;
	private JLabel issuerLabel;
	private JLabel subjectLabel;
	private JLabel subjectValue;
	private JLabel issuerValue;
	private JLabel validitySinceValue;
	private JLabel validityToValue;
	private JSeparator bottomSeparator;
	private JLabel titleLabel;
	private JScrollPane listScrollPane;
	private JLabel validitySinceLabel;
	private JTextPane detailsText;
	/**
	 * Bundle obtained through MessageBundles; the save handler and the window title read it, while
	 * labels and tab titles read a second bundle loaded in the constructor with the same base
	 * name.
	 */
	private ResourceBundle messages;
	private JLabel detailsTitleLabel;
	private JList certificateList;
	private JScrollPane detailsScrollPane;
	/**
	 * Certificate shown and saved; it is assigned only after all components are built and packed,
	 * so it is null while the layout code runs.
	 */
	private X509Certificate certificate;
	/**
	 * Wraps the certificate and supplies the subject, issuer, validity texts and the attribute
	 * map.
	 */
	private CertificateChecker certificateDetails;
	private JButton closeButton;
	private JPanel buttonPanel;
	private JLabel validityToLabel;
	private JTextPane placeholderText;
	/**
	 * Attribute map from certificateDetails; its keys fill certificateList and the selection
	 * listener reads its values, so it has to be set before any item can be selected.
	 */
	private Map properties;
	/**
	 * Label used as a link: clicking it saves the certificate, and hovering over it turns it red.
	 */
	private JLabel saveLabel;

	/** Creates new form CertificatePropertiesDialog */
	public CertificatePropertiesDialog(java.awt.Frame parent, boolean modal,
			X509Certificate c) {
		// The dialog is created modal and with no owner frame.
		super((java.awt.Frame) null, true);

		messages = MessageBundles.getBundle("MessagesGUI");

		placeholderText = new JTextPane();
		tabs = new JTabbedPane();
		generalPanel = new JPanel();
		iconLabel = new JLabel();
		titleLabel = new JLabel();
		topSeparator = new JSeparator();
		subjectLabel = new JLabel();
		issuerLabel = new JLabel();
		validitySinceLabel = new JLabel();
		validityToLabel = new JLabel();
		subjectValue = new JLabel();
		issuerValue = new JLabel();
		validitySinceValue = new JLabel();
		validityToValue = new JLabel();
		bottomSeparator = new JSeparator();
		
		saveLabel = new JLabel();
		
		detailsPanel = new JPanel();
		detailsTitleLabel = new JLabel();
		detailsScrollPane = new JScrollPane();
		detailsText = new JTextPane();
		listScrollPane = new JScrollPane();
		certificateList = new JList();
		buttonPanel = new JPanel();
		closeButton = new JButton();

		placeholderText.setFont(new Font("Verdana", Font.PLAIN, 10)); // NOI18N
		placeholderText.setDisabledTextColor(new Color(0, 0, 0));
		placeholderText.setEnabled(false);

		// Closing the window disposes the dialog, the same as the close button does.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setResizable(false);
		generalPanel.setBackground(new Color(255, 255, 255));
		generalPanel.setBorder(BorderFactory
				.createBevelBorder(BevelBorder.LOWERED));

		// The image must be on the classpath under /img; if it is missing, getResource returns
		// null and the ImageIcon constructor fails, so the dialog cannot be built.
		iconLabel
				.setIcon(new ImageIcon(getClass().getResource("/img/cer.gif"))); // NOI18N

		titleLabel.setFont(new java.awt.Font("Verdana", 1, 12)); // NOI18N
		// Labels and tab titles below read this directly loaded bundle, not the messages field.
		ResourceBundle mensajes = ResourceBundle
				.getBundle("MessagesGUI");
		titleLabel
				.setText(mensajes.getString("CertificatePropertiesPanel.general.title")); // NOI18N

		subjectLabel.setFont(new Font("Verdana", Font.BOLD, 11)); // NOI18N
		subjectLabel
				.setText(mensajes.getString("CertificatePropertiesPanel.general.subject")); // NOI18N

		issuerLabel.setFont(new Font("Verdana", Font.BOLD, 11)); // NOI18N
		issuerLabel
				.setText(mensajes.getString("CertificatePropertiesPanel.general.issuer")); // NOI18N

		validitySinceLabel.setFont(new Font("Verdana", Font.BOLD, 11)); // NOI18N
		validitySinceLabel
				.setText(mensajes.getString("CertificatePropertiesPanel.general.validitysince")); // NOI18N

		validityToLabel.setFont(new Font("Verdana", Font.BOLD, 11)); // NOI18N
		validityToLabel
				.setText(mensajes.getString("CertificatePropertiesPanel.general.validityto")); // NOI18N

		subjectValue.setFont(new Font("Verdana", Font.PLAIN, 11)); // NOI18N
		// These placeholder texts stay until the certificate values are set at the end of the
		// constructor, so pack() sizes the panel from them.
		subjectValue.setText("<Suscriptor>"); // NOI18N

		issuerValue.setFont(new Font("Verdana", Font.PLAIN, 11)); // NOI18N
		issuerValue.setText("<Emisor>"); // NOI18N

		validitySinceValue.setFont(new Font("Verdana", Font.PLAIN, 11)); // NOI18N
		validitySinceValue.setText("<Desde>"); // NOI18N

		validityToValue.setFont(new Font("Verdana", Font.PLAIN, 11)); // NOI18N
		validityToValue.setText("<Hasta>"); // NOI18N
		
		
		saveLabel.setFont(new Font("Tahoma", Font.ITALIC, 11));
		saveLabel.setText(mensajes.getString("CertificatePropertiesPanel.savecerttitle"));
		saveLabel.setToolTipText(mensajes.getString("CertificatePropertiesPanel.savecert.tooltip"));
		// A click runs the whole save flow: choose a path, confirm any overwrite, write the bytes,
		// then report success or the error.
		saveLabel.addMouseListener(new java.awt.event.MouseAdapter() {
			public final void mouseClicked(java.awt.event.MouseEvent evt) {
				try {

					// The extension has no dot; the dot is added when a file name is completed
					// below.
					final String ext = "crt";

					// Creamos el seleccionador de ficheros a guardar
					JFileChooser jFileChooser1 = new JFileChooser();

					jFileChooser1.setDialogType(JFileChooser.SAVE_DIALOG);
					jFileChooser1.setDialogTitle(messages
							.getString("guardar"));

					String ruta = null;
					String home = System.getProperty("user.home");
					// The chooser opens in the user's home directory.
					jFileChooser1.setCurrentDirectory(new File(home));

					        // Establecemos el filtro al jFileChooser por extension
			        if (ext != null && !ext.equals("")) {
			        	jFileChooser1.setFileFilter(new ExtensionFileFilter(ext));
			        }
					jFileChooser1.setMinimumSize(new Dimension(300, 200));

					// showSaveDialog blocks until the user approves or cancels; on cancel or
					// close, ruta stays null and nothing is written.
					int returnVal = jFileChooser1.showSaveDialog(null);
					if (returnVal == JFileChooser.APPROVE_OPTION) {

						ruta = jFileChooser1.getSelectedFile().getPath();

						File f = new File(ruta);

						// An existing file is overwritten only after confirmation. Option 0 is yes
						// and 1 is no, and anything but yes clears ruta.
						if (f.exists()) {

							Object[] options = { messages.getString("si"),
									messages.getString("no") };
							
							int op = JOptionPane.showOptionDialog(CertificatePropertiesDialog.this,
									 messages.getString("file.exist"),messages.getString("file.existTit"),
									JOptionPane.YES_NO_OPTION,
									JOptionPane.QUESTION_MESSAGE, null, options,
									options[0]);
							if (op == 0) {// Yes

								// A confirmed name without the extension gets it appended, so
								// "report" becomes "report.crt", while "cert.crt" is kept as it
								// is.
								if (!ruta.endsWith(ext)) {
									ruta = ruta.concat(".").concat(ext);
								}
							} else // no, or window closed
							{
								ruta = null;
							}
						} else {
							// A new file name gets the same treatment: "report" is written as
							// "report.crt".
							if (!ruta.endsWith(ext))
								ruta = ruta.concat(".").concat(ext);

						}
					}
					
					// ruta is null here when the chooser was not approved or the overwrite was
					// declined.
					if (ruta == null) {
						return;
					}
					final String r = ruta;
					// getEncoded returns the certificate's ASN.1 DER encoding, so the file holds
					// binary DER and not PEM text; it throws CertificateEncodingException, which
					// is handled below.
					FileUtils.writeFile(ruta, certificate.getEncoded());

					// Informe de que se ha guardado el certificado en un fichero
					JOptionPane.showMessageDialog(null,
							messages.getString("CertificatePropertiesPanel.savecert") + " " +  r ,messages.getString("CertificatePropertiesPanel.savecerttitle"),JOptionPane.INFORMATION_MESSAGE);
			
				} catch (CertificateEncodingException e) {
					// Failures are logged and shown in an error message instead of the success
					// message.
					Logger.getLogger(CertificatePropertiesDialog.class.getName()).log(Level.SEVERE, null, e);					
					JOptionPane.showMessageDialog(CertificatePropertiesDialog.this, e.toString(),
							messages.getString("CertificatePropertiesPanel.savecerttitle"), JOptionPane.ERROR_MESSAGE);
				} catch (Exception e) {
					// Any other exception, including any from writeFile, is logged and shown in
					// the same way.
					Logger.getLogger(CertificatePropertiesDialog.class.getName()).log(Level.SEVERE, null, e);
					JOptionPane.showMessageDialog(CertificatePropertiesDialog.this, e.toString(),
							messages.getString("CertificatePropertiesPanel.savecerttitle"), JOptionPane.ERROR_MESSAGE);
				}

			}

			public final void mouseEntered(java.awt.event.MouseEvent evt) {
				saveLabel.setForeground(Color.RED);
				// setCursor here is the dialog's own method, because MouseAdapter has none, so the
				// hand cursor covers the whole dialog while the pointer is over the label.
				setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
			}

			public final void mouseExited(java.awt.event.MouseEvent evt) {
				java.awt.Cursor defaultCursor = new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR);

				// Blue is also the colour set on the label right after pack(), so leaving the
				// label restores its starting look.
				saveLabel.setForeground(Color.BLUE);
				setCursor(defaultCursor);
			}
		});
		
		
		
		

		// Horizontal layout: a 24-pixel left inset, value labels indented a further 10 pixels
		// under their captions, validity captions and values in two aligned columns, and a header
		// row of icon, title and save label in which the flexible gap pushes the save label to the
		// right; the top separator prefers 363 pixels.
		org.jdesktop.layout.GroupLayout generalPanelLayout = new org.jdesktop.layout.GroupLayout(
				generalPanel);
		generalPanel.setLayout(generalPanelLayout);
		generalPanelLayout
				.setHorizontalGroup(generalPanelLayout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(
								generalPanelLayout
										.createSequentialGroup()
										.add(24, 24, 24)
										.add(
												generalPanelLayout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.LEADING)
														.add(
																generalPanelLayout
																		.createSequentialGroup()
																		.add(
																				10,
																				10,
																				10)
																		.add(
																				issuerValue))
														.add(
																generalPanelLayout
																		.createSequentialGroup()
																		.add(
																				10,
																				10,
																				10)
																		.add(
																				subjectValue))
														.add(issuerLabel)
														.add(subjectLabel)
														.add(
																generalPanelLayout
																		.createSequentialGroup()
																		.add(
																				generalPanelLayout
																						.createParallelGroup(
																								org.jdesktop.layout.GroupLayout.LEADING)
																						.add(
																								validitySinceLabel)
																						.add(
																								validityToLabel))
																		.addPreferredGap(
																				org.jdesktop.layout.LayoutStyle.RELATED)
																		.add(
																				generalPanelLayout
																						.createParallelGroup(
																								org.jdesktop.layout.GroupLayout.LEADING)
																						.add(
																								validityToValue)
																						.add(
																								validitySinceValue)))
														.add(
																generalPanelLayout
																		.createParallelGroup(
																				org.jdesktop.layout.GroupLayout.TRAILING,
																				false)
																		.add(
																				org.jdesktop.layout.GroupLayout.LEADING,
																				bottomSeparator)
																		.add(
																				org.jdesktop.layout.GroupLayout.LEADING,
																				topSeparator,
																				org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																				363,
																				Short.MAX_VALUE)
																		.add(
																				org.jdesktop.layout.GroupLayout.LEADING,
																				generalPanelLayout
																						.createSequentialGroup()
																						.add(
																								iconLabel)
																						.add(
																								17,
																								17,
																								17)
																						.add(
																								titleLabel)
																						.addPreferredGap(
																								org.jdesktop.layout.LayoutStyle.RELATED,
																								org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																								Short.MAX_VALUE)
																						.add(saveLabel)))).addContainerGap(21, Short.MAX_VALUE)));
		// Vertical order after a 19-pixel top gap: the header row, with title and save label
		// sharing a baseline, then the top separator, subject, issuer, the two validity rows, the
		// bottom separator, and a bottom gap that prefers 62 pixels and can grow.
		generalPanelLayout
				.setVerticalGroup(generalPanelLayout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(
								generalPanelLayout
										.createSequentialGroup()
										.add(19, 19, 19)
										.add(
												generalPanelLayout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.TRAILING)
														.add(
																generalPanelLayout
																		.createParallelGroup(
																				org.jdesktop.layout.GroupLayout.BASELINE)
																		.add(
																				titleLabel)
																		.add(
																				saveLabel))
														.add(iconLabel))
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(topSeparator,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(subjectLabel)
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(subjectValue)
										.add(17, 17, 17)
										.add(issuerLabel)
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(issuerValue)
										.add(18, 18, 18)
										.add(
												generalPanelLayout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.BASELINE)
														.add(
																validitySinceLabel)
														.add(
																validitySinceValue))
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(
												generalPanelLayout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.BASELINE)
														.add(validityToLabel)
														.add(validityToValue))
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(bottomSeparator,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												10,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.addContainerGap(62, Short.MAX_VALUE)));

		tabs.addTab(mensajes
				.getString("CertificatePropertiesPanel.tab.general"), generalPanel);

		// Details tab: title at the top, the attribute name list in the centre, and the value text
		// pane below it with 8-pixel gaps.
		detailsPanel.setLayout(new BorderLayout(8, 8));

		detailsTitleLabel.setFont(new Font("Verdana", Font.BOLD, 12)); // NOI18N
		detailsTitleLabel.setText(mensajes.getString("CertificatePropertiesPanel.details.title")); // NOI18N
		detailsPanel.add(detailsTitleLabel, BorderLayout.NORTH);
		detailsScrollPane.setBackground(new java.awt.Color(255, 255, 255));
		detailsScrollPane.setBorder(null);
		detailsScrollPane.setAutoscrolls(true);
		detailsScrollPane.setPreferredSize(new Dimension(400, 150));
		
		detailsText.setBorder(BorderFactory
				.createBevelBorder(BevelBorder.RAISED));
		// Read-only; only the list's selection listener sets its text.
		detailsText.setEditable(false);
		detailsText.setFont(new Font("Verdana", Font.PLAIN, 10)); // NOI18N
		detailsText.setDisabledTextColor(new Color(0, 0, 0));
		detailsText.setMinimumSize(new Dimension(4, 100));
		detailsText.setPreferredSize(null);
		detailsScrollPane.setViewportView(detailsText);

		detailsPanel.add(detailsScrollPane, BorderLayout.SOUTH);

		listScrollPane.setPreferredSize(new Dimension(390, 200));

		certificateList.setFont(new Font("Verdana", Font.PLAIN, 10)); // NOI18N
		// Single selection, so the text pane always shows the value for exactly one name.
		certificateList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		certificateList.setMaximumSize(new Dimension(0, 1024));
		certificateList.setPreferredSize(new Dimension(390, 210));
		certificateList.addListSelectionListener(new ListSelectionListener() {
			public final void valueChanged(ListSelectionEvent evt) {

				// The selected value is null when the selection is cleared, for example when
				// setListData replaces the items; the text pane then keeps its previous text.
				if (certificateList.getSelectedValue() != null) {

					String cad = certificateList.getSelectedValue()
							.toString();
					// The list items are the map's own keys, but the lookup uses the item's
					// toString, so it finds the value only when the keys are strings.
					Object obj = properties.get(cad);
					String propiedad = obj.toString();

					detailsText.setText(propiedad);

				}
			}
		});
		listScrollPane.setViewportView(certificateList);

		detailsPanel.add(listScrollPane, BorderLayout.CENTER);

		tabs.addTab(mensajes
				.getString("CertificatePropertiesPanel.tab.details"),
				detailsPanel);

		getContentPane().add(tabs, java.awt.BorderLayout.CENTER);

		buttonPanel.setBorder(BorderFactory
				.createBevelBorder(BevelBorder.RAISED));
		buttonPanel.setLayout(new java.awt.FlowLayout(
				java.awt.FlowLayout.RIGHT, 15, 5));

		closeButton.setText(mensajes.getString("cerrar"));
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			public final void actionPerformed(java.awt.event.ActionEvent evt) {

				dispose();
			}
		});

		buttonPanel.add(closeButton);

		getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

		// pack() fixes the window size here, before the certificate values replace the
		// placeholders; setResizable(false) above keeps that size.
		pack();
		
		saveLabel.setForeground(Color.BLUE);

		// setDefaultLookAndFeelDecorated is static and only affects dialogs created after this
		// call, not this one.
		super.setDefaultLookAndFeelDecorated(false);
		
		
		
		super.setTitle(messages
				.getString("CertificatePropertiesPanel.title"));

		// Asigna el certificado recibido por el constructor a la que tiene esta
		// clase
		this.certificate = c;

		// Crea el objeto con el contenido del certificado
		certificateDetails = new CertificateChecker(this.certificate);

		// Obtiene de dicho objeto un Map con las propiedades
		properties = certificateDetails.getAttributes();

		// Establece los datos de la lista a partir del contenido del Map
		certificateList.setListData(properties.keySet().toArray());

		// Establece el suscriptor, el nombre del emisor y el periodo de validez
		
		subjectValue.setText(wrapText(certificateDetails.getSubject(), 60));
		// Only the subject is wrapped; the issuer and both dates are shown on one line exactly as
		// CertificateChecker returns them.
		issuerValue.setText(certificateDetails.getIssuer());
		validitySinceValue.setText(certificateDetails.getNotBefore());
		validityToValue.setText(certificateDetails.getNotAfter());

	}

	/**
	 * Turns text into HTML for a JLabel, inserting a break after about wrapText characters; null
	 * or empty text is returned unchanged.
	 */
	private static String wrapText(String text, int wrapText) {

		int counter = 0;
		// A JLabel renders this tag as a line break because the result is wrapped in html tags.
		String str = "<br>";

		if (text != null && !text.equals("")) {
			StringBuffer originalText = new StringBuffer(text.length());
			StringBuffer word = new StringBuffer();

			// The html prefix makes the JLabel render the string as HTML rather than as plain
			// text.
			originalText.append("<html>");
			for (int i = 0; i < text.length(); i++) {
				char ch = text.charAt(i);
				// A space ends the current word: the word, including the space, is moved to the
				// output.
				if (Character.isSpaceChar(ch)) {
					word.append(ch);
					originalText.append(word);
					word = new StringBuffer();
				} else if (ch == '\n') {
					word.append(ch);
					originalText.append(word);
					word = new StringBuffer();
					counter = 0;
				}

				else {
					word.append(ch);
				}
				// The break is appended to the output, which holds only finished words, so it
				// lands before the unfinished word. For example, with 70 characters and a space at
				// index 50, at i = 60 the break follows the first 51 characters and the last 19
				// come after it.
				if (counter == wrapText) {
					originalText.append(str);
					counter = 0;
				}
				counter++;
			}
			// The last word has no trailing space, so it is flushed here before the closing tag.
			originalText.append(word);
			originalText.append("</html>");
			text = originalText.toString();

		}

		return text;
	}

}
