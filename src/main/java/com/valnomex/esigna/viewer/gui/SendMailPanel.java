/*
 * Builds a Swing panel for editing outgoing mail and proxy settings kept in a Properties object,
 * and writes them back to a file. The constructor first builds the components through
 * initComponents, then copies each property into its field, decoding the password from Base64. The
 * save button does the reverse: it Base64-encodes the password and stores the whole Properties
 * object to filePath. The add button opens a dialog and appends the address it returns to the
 * destination field, joined with ';', the same separator MailSettings splits on when it reads
 * destKey. The keys senderKey through passwordKey are also the names MailSettings reads from the
 * same properties.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.components.mail.DInsertData;
import com.valnomex.esigna.api.gui.image.ImageUtil;
import com.valnomex.esigna.api.util.Base64Decoder;
import com.valnomex.esigna.api.util.BinaryUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.JXTitledPanel;

/**
 * Clase para el panel para el envio de correo electrónico
 */
public final class SendMailPanel extends JPanel {
	// Messages
	private ResourceBundle messages = MessageBundles.getBundle("MessagesGUI");

	/**
	 * Shared with the caller and changed in place by the save button, so the caller's object holds
	 * the edited values after a save. It stays null with the no-argument constructor, and then
	 * saving does nothing and re-enabling the proxy shows empty fields.
	 */
	private Properties properties = null;

	/**
	 * Target file for Properties.store in the save button; its parent folders are created on
	 * demand before writing.
	 */
	private String filePath = null;

	// Keys
	public static String proxyKey = "proxy";

	/**
	 * Flag compared by disableAdd, not a property name; only this exact string hides the add
	 * button and the proxy panel.
	 */
	public static String addKey = "b_add";

	/**
	 * Property names from here down to passwordKey are public because MailSettings reads the same
	 * keys when it builds a message from these properties.
	 */
	public static String senderKey = "sendermail";

	public static String destKey = "destmail";

	public static String smtpServerKey = "smtpserver";

	public static String smtpPortKey = "smtpport";

	public static String userKey = "user";

	public static String passwordKey = "password";

	/**
	 * The three proxy keys are private because only this panel reads and writes them; MailSettings
	 * ignores proxy settings.
	 */
	private static String enableProxyKey = "enableproxy";

	private static String proxyServerKey = "proxyserver";

	private static String proxyPortKey = "proxyport";

	/**
	 * Creates new form SendMailPanel
	 */
	public SendMailPanel() {
		// Leaves properties and filePath null, so the fields stay empty and the save button
		// returns before writing anything.
		initComponents();
	}

	/**
	 * Constructor
	 * 
	 * @param properties
	 *            Las properties del panel de correo
	 * @param filePath
	 *            El path donde guardamos el file
	 */
	public SendMailPanel(Properties properties, String filePath) {

		// Guardamos los argumentos pasados
		this.properties = properties;
		this.filePath = filePath;

		// Must run before the property copy below, because the text fields do not exist until
		// initComponents creates them.
		initComponents();

		// Any failure while filling the fields is only printed, so the panel still opens with
		// whatever fields were filled before the error.
		try {
			// Comprobaciones
			if (this.properties == null)
				return;

			// Mostramos las properties
			String sender = properties.getProperty(senderKey);
			// Each missing key falls back to an empty field, so a fresh or partial properties file
			// still opens cleanly.
			if (sender != null)
				senderField.setText(sender);
			else 
				senderField.setText("");

			String dest = properties.getProperty(destKey);
			if (dest != null) 
				destField.setText(dest);
			else
				destField.setText("");

			String smtpServer = properties.getProperty(smtpServerKey);
			if (smtpServer != null)
				smtpServerField.setText(smtpServer);
			else
				smtpServerField.setText("");
			
			String smtpPort = properties.getProperty(smtpPortKey);
			if (smtpPort != null)
				smtpPortField.setText(smtpPort);
			else
				smtpPortField.setText("");

			String user = properties.getProperty(userKey);
			if (user != null) 
				userField.setText(user);
			else
				userField.setText("");

			// Stored as Base64 of the ISO-8859-1 bytes written by the save button. For example,
			// "YWJj" is shown as "abc". If decoding fails the field is left empty.
			String password = properties.getProperty(passwordKey);
			if (password != null)
				passwordField.setText(decodePassword(password));
			else
				passwordField.setText("");
			
			// Activamos el proxy o no
			String enableProxy = properties.getProperty(enableProxyKey);
			// Any present value other than exactly "false" turns the proxy on, since the check is
			// case-sensitive. For example, "true" and "False" both enable it, while a missing key
			// or "false" disables it.
			if (enableProxy != null && !enableProxy.equals("false")) {
				proxyCheckBox.setSelected(true);
				proxyServerField.setEnabled(true);
				proxyPortField.setEnabled(true);
			} else {
				proxyCheckBox.setSelected(false);
				proxyServerField.setEnabled(false);
				proxyPortField.setEnabled(false);
			}

			// The proxy texts are loaded even when the proxy is off, so the fields can hold saved
			// values while disabled.
			String proxyServer = properties.getProperty(proxyServerKey);
			if (proxyServer != null)
				proxyServerField.setText(proxyServer);
			else
				proxyServerField.setText("");

			String proxyPort = properties.getProperty(proxyPortKey);
			if (proxyPort != null)
				proxyPortField.setText(proxyPort);
			else
				proxyPortField.setText("");			

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Método que elimina el panel proxy dependiendo de un flag
	 * 
	 * @param remove
	 *            El String que contiene el key
	 */
	public final void removeProxyPanel(final String remove) {
		// Acts only when the argument equals proxyKey; a null argument throws here. It removes the
		// child at index 2 and then proxyPanel, and repaints so the change shows at once.
		if (remove.equals(proxyKey)) {
			remove(2);
			remove(proxyPanel);
			repaint();
		}
	}

	/**
	 * Método que deshabilita el boton
	 * 
	 * @param remove
	 *            El String que contiene el key
	 */
	public final void disableAdd(final String remove) {
		// Si es add deshabilitamos el boton
		if (remove.equals(addKey)) {
			// Hides the controls as well as disabling them, so the form shows no add button and no
			// proxy section.
			addButton.setEnabled(false);
			addButton.setVisible(false);
			proxyPanel.setEnabled(false);
			proxyPanel.setVisible(false);
		}
	}

	/**
	 * Método para decodificar passwords
	 * 
	 * @param encodePwd
	 *            Cadena a decodificar
	 * @return String
	 */
	private static String decodePassword(String encodePwd) {
		// Decodificamos la contraseña
		String decodePwd = "";
		// Same decoding as MailSettings.decodePassword: Base64 first, then the bytes read as
		// ISO-8859-1, which matches the charset the save button encodes with.
		byte bpwd[] = null;
		try {
			bpwd = Base64Decoder.decode(encodePwd);
			decodePwd = new String(bpwd, "ISO-8859-1");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return decodePwd;
	}

	//Seteamos todos los Componentes del panel
	private void initComponents() {//GEN-BEGIN:initComponents
		// Every component is created before any layout or listener refers to it. The listeners
		// below read these fields when they fire, not when they are registered.
		mailPanel = new JPanel();
		senderLabel = new JLabel();
		senderField = new JTextField();
		smtpServerLabel = new JLabel();
		smtpServerField = new JTextField();
		smtpPortLabel = new JLabel();
		smtpPortField = new JTextField();
		userLabel = new JLabel();
		userField = new JTextField();
		passwordLabel = new JLabel();
		passwordField = new JPasswordField();
		destLabel = new JLabel();
		destField = new JTextField();
		addButton = new JButton();
		titledPanel = new JXTitledPanel();
		saveButton = new JButton();
		proxyPanel = new JPanel();
		proxyCheckBox = new JCheckBox();
		proxyServerField = new JTextField();
		proxyPortField = new JTextField();
		proxyServerLabel = new JLabel();
		proxyPortLabel = new JLabel();

		// The same light grey (232,232,232) is set on the panel, the sub-panels and most labels,
		// so they blend with the background.
		setBackground(new Color(232, 232, 232));
		mailPanel.setBackground(new Color(232, 232, 232));
		// Bundle
		ResourceBundle bundle = ResourceBundle.getBundle("MessagesGUI");
		// Labels and titles come from the MessagesGUI bundle, so every key used below must exist
		// there or getString throws MissingResourceException.
		mailPanel.setBorder(BorderFactory.createTitledBorder(null, bundle
				.getString("viewer.send.panel.opcionesE"),
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11)));
		senderLabel.setFont(new Font("Verdana", 0, 11));
		senderLabel.setText(bundle.getString("viewer.send.panel.remitente"));
		smtpServerLabel.setBackground(new Color(232, 232, 232));
		smtpServerLabel.setFont(new Font("Verdana", 0, 11));
		smtpServerLabel.setText(bundle.getString("viewer.send.panel.servidor"));
		smtpPortLabel.setBackground(new Color(232, 232, 232));
		smtpPortLabel.setFont(new Font("Verdana", 0, 11));
		smtpPortLabel.setText(bundle.getString("viewer.send.panel.puerto"));
		userLabel.setBackground(new Color(232, 232, 232));
		userLabel.setFont(new Font("Verdana", 0, 11));
		userLabel.setText(bundle.getString("viewer.send.panel.usuario"));
		passwordLabel.setBackground(new Color(232, 232, 232));
		passwordLabel.setFont(new Font("Verdana", 0, 11));
		passwordLabel.setText(bundle.getString("viewer.send.panel.password"));
		destLabel.setFont(new Font("Verdana", 0, 11));
		destLabel.setText(bundle.getString("viewer.send.panel.destinatario"));
		addButton.setText(bundle.getString("viewer.send.panel.añadir"));

		addButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				try {
					DInsertData dia = new DInsertData(null, true);
					ImageUtil.centerOnScreen(dia);

					// getEmailText is read right after setVisible, which relies on the dialog
					// blocking until it is closed.
					dia.setVisible(true);

					String result = dia.getEmailText();
					// An empty result leaves the field untouched. A null result would throw here
					// and is caught below, so the list is not changed.
					if (!result.equals("")) {
						String current = destField.getText();
						destField.setText(current.equals("") ? result : current + separator
								+ result);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		// Two columns: the labels on the left and the fields on the right. The fields grow from
		// 205 pixels, while the port field stays fixed at 52. The password and port labels and the
		// add button sit in the outer column.
		GroupLayout mailPanelLayout = new GroupLayout(mailPanel);
		mailPanel.setLayout(mailPanelLayout);
		mailPanelLayout.setHorizontalGroup(mailPanelLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(mailPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(mailPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(senderLabel)
								.add(mailPanelLayout.createSequentialGroup()
										.add(mailPanelLayout.createParallelGroup(GroupLayout.LEADING)
												.add(smtpServerLabel)
												.add(userLabel)
												.add(destLabel))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(mailPanelLayout.createParallelGroup(GroupLayout.LEADING)
												.add(passwordField,
														GroupLayout.DEFAULT_SIZE, 205,
														Short.MAX_VALUE)
												.add(userField,
														GroupLayout.DEFAULT_SIZE, 205,
														Short.MAX_VALUE)
												.add(smtpPortField,
														GroupLayout.PREFERRED_SIZE, 52,
														GroupLayout.PREFERRED_SIZE)
												.add(smtpServerField,
														GroupLayout.DEFAULT_SIZE, 205,
														Short.MAX_VALUE)
												.add(GroupLayout.TRAILING, senderField,
														GroupLayout.DEFAULT_SIZE, 205,
														Short.MAX_VALUE)
												.add(GroupLayout.TRAILING, destField,
														GroupLayout.DEFAULT_SIZE, 205,
														Short.MAX_VALUE)))
								.add(passwordLabel)
								.add(smtpPortLabel)
								.add(GroupLayout.TRAILING, addButton))
						.addContainerGap()));
		// Vertical order is sender, destination, add button, then a stretchable gap that takes any
		// extra height, then server, port, user and password.
		mailPanelLayout.setVerticalGroup(mailPanelLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(mailPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(mailPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(senderLabel, GroupLayout.PREFERRED_SIZE,
										20, GroupLayout.PREFERRED_SIZE)
								.add(senderField, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(mailPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(destLabel, GroupLayout.PREFERRED_SIZE,
										20, GroupLayout.PREFERRED_SIZE)
								.add(destField, GroupLayout.PREFERRED_SIZE,
										20, GroupLayout.PREFERRED_SIZE))
						.add(8, 8, 8)
						.add(addButton)
						.addPreferredGap(LayoutStyle.RELATED,
								GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(mailPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(smtpServerLabel)
								.add(smtpServerField, GroupLayout.PREFERRED_SIZE,
										20, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(mailPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(smtpPortLabel)
								.add(smtpPortField, GroupLayout.PREFERRED_SIZE,
										20, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(mailPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(userField, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.add(userLabel))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(mailPanelLayout.createParallelGroup(GroupLayout.TRAILING)
								.add(passwordLabel)
								.add(passwordField, GroupLayout.PREFERRED_SIZE,
										20, GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));

		titledPanel.setTitle(bundle.getString("viewer.send.panel.title"));

		// The titled panel's content area is left empty; only its title is shown, with a preferred
		// width of 343 and no content height.
		GroupLayout titledPanelLayout = new GroupLayout(titledPanel
				.getContentContainer());
		titledPanel.getContentContainer().setLayout(titledPanelLayout);
		titledPanelLayout.setHorizontalGroup(titledPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(0,
						343, Short.MAX_VALUE));
		titledPanelLayout.setVerticalGroup(titledPanelLayout
				.createParallelGroup(GroupLayout.LEADING).add(
				0, 0, Short.MAX_VALUE));

		saveButton.setText(bundle.getString("viewer.send.panel.guardar"));
		// Copies every field back into properties, even empty ones, so clearing a field removes
		// its old value from the saved file rather than keeping it.
		saveButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				try
				{
					// Comprobaciones
					if (properties == null)
						return;
					
					// Reused for each field in turn; each assignment inside the conditions below
					// replaces it before it is tested.
					String text = "";
						
					// Creamos el valor de las properties y los guardamos
					if ((text = senderField.getText()) != null && !text.equals(""))
						properties.setProperty(senderKey, text);
					else
						properties.setProperty(senderKey, "");					
					
					if ((text = destField.getText()) != null && !text.equals(""))
						properties.setProperty(destKey, text);
					else
						properties.setProperty(destKey, "");
					
					if ((text = smtpServerField.getText()) != null && !text.equals(""))
						properties.setProperty(smtpServerKey, text);
					else
						properties.setProperty(smtpServerKey, "");
							
					if ((text = smtpPortField.getText()) != null && !text.equals(""))
						properties.setProperty(smtpPortKey, text);
					else
						properties.setProperty(smtpPortKey, "");
					
					if ((text = userField.getText()) != null && !text.equals(""))
						properties.setProperty(userKey, text);
					else
						properties.setProperty(userKey, "");
					
					// String.valueOf on the char array never returns null, so only the empty check
					// decides. For example, "abc" is stored as "YWJj".
					if ((text = String.valueOf(passwordField.getPassword())) != null && !text.equals("")) {
						String encodePwd = BinaryUtil.encodeBase64Text(text.getBytes("ISO-8859-1"));
						// Eliminamos los \r\n del texto codificado
						encodePwd = encodePwd.replace("\r\n", "");
						properties.setProperty(passwordKey, encodePwd);
					}else
						properties.setProperty(passwordKey, "");
					
					// Both branches store the same text, so the key always ends up holding "true"
					// or "false" from the check box.
					if ((text = String.valueOf(proxyCheckBox.isSelected())) != null && !text.equals("false"))
						properties.setProperty(enableProxyKey, text);
					else
						properties.setProperty(enableProxyKey, text);
			
					// Proxy server and port are stored as typed, including empty strings.
					// Unchecking the box clears them first, so they are saved empty.
					if ((text = proxyServerField.getText()) != null && !text.equals(""))
						properties.setProperty(proxyServerKey, text);
					else
						properties.setProperty(proxyServerKey, text);
					
					if ((text = proxyPortField.getText()) != null && !text.equals(""))
						properties.setProperty(proxyPortKey, text);
					else
						properties.setProperty(proxyPortKey, text);
				
					// Guardamos los cambios
					OutputStream os = null;
					// Nested try so a write failure is reported to the user in a dialog, while the
					// outer catch only prints errors raised while the values are being copied.
					try {
						// a single-user start lays down no per-user conf folder
						java.io.File parent = new java.io.File(filePath).getParentFile();
						// parent is null when filePath is a bare file name, which is then written
						// in the working directory; a null filePath throws and is reported by the
						// error dialog.
						if (parent != null)
							parent.mkdirs();
						os = new FileOutputStream(filePath);
						// Writes every key in properties, not just the ones this panel edits, with
						// a header comment naming the save time.
						properties.store(os, "Properties de envío guardado a :"
								+ new Date(System.currentTimeMillis()).toString());
						JOptionPane.showMessageDialog(null,messages.getString("viewer.send.properties.saveok"),messages.getString("viewer.send.properties.title"),JOptionPane.INFORMATION_MESSAGE);
	
					} catch (Exception ex) {
						ex.printStackTrace();
						JOptionPane.showMessageDialog(null,String.valueOf(ex.getLocalizedMessage()),messages.getString("viewer.send.properties.title"),JOptionPane.ERROR_MESSAGE);
					} finally {
						// os is still null if opening the stream failed, so the close is skipped
						// in that case.
						if (os != null) {
							try {
								os.close();
							} catch (IOException ex) {
								ex.printStackTrace();
							}
						}
					}
					
				} catch(Exception ex)
				{
					ex.printStackTrace();
				}					

			}
		});

		proxyPanel.setBackground(new Color(232, 232, 232));
		proxyPanel.setBorder(BorderFactory.createTitledBorder(null, bundle
				.getString("viewer.send.panel.opcionesP"),
				TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11)));

		proxyCheckBox.setBackground(new Color(232, 232, 232));
		proxyCheckBox.setText(bundle.getString("viewer.send.panel.Cproxy"));
		proxyCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		// Keeps the proxy fields and labels in step with the check box. Unchecking clears the
		// texts. Checking again reloads the last values held in properties, not the texts shown
		// before unchecking.
		proxyCheckBox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Habilitamos los fields
				boolean enabled = proxyCheckBox.isSelected();
				proxyServerField.setEnabled(enabled);
				proxyPortField.setEnabled(enabled);

				// Si no hay enabled borramos los textos
				if (!enabled) {
					proxyServerField.setText("");
					proxyServerLabel.setEnabled(false);
					proxyPortField.setText("");
					proxyPortLabel.setEnabled(false);
				} else {
					// Escribimos el texto 
					proxyServerField.setText(properties == null ? "" : (String) properties
							.get(proxyServerKey));
					proxyServerLabel.setEnabled(true);
					proxyPortField.setText(properties == null ? "" : (String) properties
							.get(proxyPortKey));
					proxyPortLabel.setEnabled(true);
				}
			}
		});

		// Fields start disabled; the constructor re-enables them only when enableProxyKey says so.
		proxyServerField.setEnabled(false);
		proxyPortField.setEnabled(false);
		proxyServerLabel.setText(bundle.getString("viewer.send.panel.servidorp"));
		proxyPortLabel.setText(bundle.getString("viewer.send.panel.puertoP"));

		// The proxy labels are indented 17 pixels under the check box, with 21 pixels before the
		// fields. The port field is fixed at 52 pixels and the server field at 154.
		GroupLayout proxyPanelLayout = new GroupLayout(proxyPanel);
		proxyPanel.setLayout(proxyPanelLayout);
		proxyPanelLayout.setHorizontalGroup(proxyPanelLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(proxyPanelLayout.createSequentialGroup()
						.add(proxyPanelLayout.createParallelGroup(GroupLayout.LEADING)
								.add(proxyPanelLayout.createSequentialGroup()
										.add(17, 17, 17)
										.add(proxyPanelLayout.createParallelGroup(GroupLayout.LEADING)
												.add(proxyServerLabel)
												.add(proxyPortLabel))
										.add(21, 21, 21)
										.add(proxyPanelLayout.createParallelGroup(GroupLayout.LEADING)
												.add(proxyPortField,
														GroupLayout.PREFERRED_SIZE, 52,
														GroupLayout.PREFERRED_SIZE)
												.add(proxyServerField,
														GroupLayout.PREFERRED_SIZE, 154,
														GroupLayout.PREFERRED_SIZE)))
								.add(proxyCheckBox))
						.addContainerGap(64, Short.MAX_VALUE)));
		proxyPanelLayout.setVerticalGroup(proxyPanelLayout
				.createParallelGroup(GroupLayout.LEADING)
				.add(proxyPanelLayout.createSequentialGroup()
						.addContainerGap()
						.add(proxyCheckBox)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(proxyPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(proxyServerLabel)
								.add(proxyServerField, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED)
						.add(proxyPanelLayout.createParallelGroup(GroupLayout.BASELINE)
								.add(proxyPortLabel)
								.add(proxyPortField, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE))
						.addContainerGap(GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)));

		// Stacks the title, mail options and proxy options to full width, with the save button at
		// the bottom aligned right.
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.LEADING)
				.add(titledPanel, GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(mailPanel, GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(proxyPanel, GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add(GroupLayout.TRAILING, layout.createSequentialGroup()
						.addContainerGap(266, Short.MAX_VALUE)
						.add(saveButton)
						.addContainerGap()));
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.LEADING)
				.add(layout.createSequentialGroup()
						.add(titledPanel, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(mailPanel, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(proxyPanel, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(saveButton)
						.addContainerGap(GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)));
	}//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton addButton;

	private JButton saveButton;

	private JCheckBox proxyCheckBox;

	private JPanel mailPanel;

	private JPanel proxyPanel;

	/**
	 * getPassword returns a char array, so the save button turns it into a String before encoding.
	 */
	private JPasswordField passwordField;

	private JTextField proxyPortField;

	private JTextField proxyServerField;

	private JTextField senderField;

	private JTextField smtpPortField;

	private JTextField smtpServerField;

	private JTextField userField;

	/**
	 * Holds one or more addresses separated by separator; the add button appends to it and the
	 * constructor fills it from destKey.
	 */
	private JTextField destField;

	private JLabel proxyServerLabel;

	private JLabel senderLabel;

	private JLabel smtpServerLabel;
	
	private JLabel userLabel;
	
	private JLabel passwordLabel;
	
	private JLabel proxyPortLabel;

	private JLabel smtpPortLabel;

	private JLabel destLabel;

	private JXTitledPanel titledPanel;
	
	/**
	 * Must stay equal to MailSettings.separator, which splits destKey with String.split. A ';' has
	 * no special meaning in a regex, so it splits literally.
	 */
	private static String separator = ";";
	// End of variables declaration//GEN-END:variables

}
