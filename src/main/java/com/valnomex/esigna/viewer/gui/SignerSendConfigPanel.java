/*
 * Swing panel that edits mail-sending settings (sender, recipients, SMTP server and port, user,
 * password, proxy) and writes them out as properties. A constructor that receives a Properties or
 * SConfigProperties fills the form through loadProperties. The Save button runs saveProperties,
 * which copies the field values back into sendProperties and writes them to path through
 * saveToFileProperties. The password is kept in the properties as Base64 text of its ISO-8859-1
 * bytes, decoded on load and encoded on save. The proxy checkbox enables and clears its two
 * fields, and the Add button appends addresses from a dialog to the recipients field.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.config.SConfigProperties;
import com.valnomex.esigna.api.gui.components.mail.DInsertData;
import com.valnomex.esigna.api.gui.util.GUIUtil;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.util.Base64;
import com.valnomex.esigna.api.util.Conversions;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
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

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.swingx.JXTitledPanel;

public class SignerSendConfigPanel extends JPanel {
    ResourceBundle messages = LanguageFactory.getRsBundle("MessagesGUI");
    /**
     * Map the form reads from and saves into. It stays null with the no-argument constructor, so
     * loading and saving then do nothing.
     */
    Properties sendProperties = null;
    /**
     * Set only by the SConfigProperties constructor. When it is non-null, saving goes through its
     * save method instead of writing a plain properties file.
     */
    SConfigProperties sendSConfigProperties = null;
    /**
     * Destination file for saving, passed unchanged to either FileOutputStream or
     * SConfigProperties.save.
     */
    String path = null;
    /**
     * PROXY_PANEL and ADD_BUTTON are selectors for removePanel and disableComponent, not property
     * keys.
     */
    public static String PROXY_PANEL = "proxy";
    public static String ADD_BUTTON = "b_add";
    /**
     * Keys under which loadProperties, saveProperties and the proxy checkbox handler read and
     * write each field in sendProperties.
     */
    public static String SENDER_MAIL = "sendermail";
    public static String DEST_MAIL = "destmail";
    public static String SMTP_SERVER = "smtpserver";
    public static String SMTP_PORT = "smtpport";
    public static String USER = "user";
    public static String USER_PASSWORD = "password";
    public static String PROXY_ENABLE = "enableproxy";
    public static String PROXY_SERVER = "proxyserver";
    public static String PROXY_PORT = "proxyport";
    ActionEvent act_evt_aux = null;
    /**
     * Separator placed between addresses that buildRecipients appends to the recipients field.
     */
    private static String ADDRESSES_CHAR_DELIMITER = ";";
    private JButton B_Add;
    private JButton B_Save;
    private JCheckBox C_EnableProxy;
    private JPanel P_Envio;
    private JPanel P_Proxy;
    private JPasswordField fieldPassword1;
    private JTextField fieldProxyPort;
    private JTextField fieldProxyServer;
    public JTextField fieldSenderMail;
    private JTextField fieldSmtpPort;
    private JTextField fieldSmtpServer;
    private JTextField fieldUser1;
    private JTextField fielddestmail;
    private JLabel jLabel1;
    private static JLabel jLabel16;
    private static JLabel jLabel17;
    private static JLabel jLabel18;
    private static JLabel jLabel19;
    private JLabel jLabel2;
    private static JLabel jLabel20;
    private static JLabel jLabel21;
    private JXTitledPanel jXTitledPanel1;

    /** Creates new form SignerSendConfigPanel */
    public SignerSendConfigPanel() {
	initComponents();
    }

    /**
     * Components must exist before loadProperties runs, because it writes straight into the fields
     * that initComponents creates.
     */
    public SignerSendConfigPanel(Properties prop, String path) {
	this.sendProperties = prop;
	this.path = path;
	initComponents();
	loadProperties();
    }

    public SignerSendConfigPanel(SConfigProperties prop, String path) {
	this.sendSConfigProperties = prop;
	// El formulario trabaja sobre una copia, que se vuelca a prop al guardar
	this.sendProperties = new Properties();
	// Keys the form does not edit are copied too, so they survive the merge back into prop when
	// saving.
	this.sendProperties.putAll(prop.getProperties());
	this.path = path;
	initComponents();
	loadProperties();
    }

    /**
     * Acts only when given PROXY_PANEL; any other value is ignored.
     */
    public void removePanel(String panelconst) {
	if (panelconst.equals(this.PROXY_PANEL)) {
	    remove(2);
	    remove(this.P_Proxy);
	    repaint();
	}
    }

    /**
     * Only ADD_BUTTON has an effect, and it hides both the Add button and the whole proxy panel.
     */
    public void disableComponent(String component) {
	if (component.equals(this.ADD_BUTTON)) {
	    this.B_Add.setEnabled(false);
	    this.B_Add.setVisible(false);
	    this.P_Proxy.setEnabled(false);
	    this.P_Proxy.setVisible(false);
	}
    }

    /**
     * Copies each stored value into its field and blanks the field when the key is absent, so a
     * reload never leaves stale text behind.
     */
    private void loadProperties() {
	try {
	    if (this.sendProperties != null) {
		String sendermail = this.sendProperties.getProperty(this.SENDER_MAIL);
		if (sendermail != null)
		    this.fieldSenderMail.setText(sendermail);
		else
		    this.fieldSenderMail.setText("");
		String destmail = this.sendProperties.getProperty(this.DEST_MAIL);
		if (destmail != null)
		    this.fielddestmail.setText(destmail);
		else
		    this.fielddestmail.setText("");
		String smtpserver = this.sendProperties.getProperty(this.SMTP_SERVER);
		if (smtpserver != null)
		    this.fieldSmtpServer.setText(smtpserver);
		else
		    this.fieldSmtpServer.setText("");
		String smtpport = this.sendProperties.getProperty(this.SMTP_PORT);
		if (smtpport != null)
		    this.fieldSmtpPort.setText(smtpport);
		else
		    this.fieldSmtpPort.setText("");
		String user = this.sendProperties.getProperty(this.USER);
		if (user != null)
		    this.fieldUser1.setText(user);
		else
		    this.fieldUser1.setText("");
		String password = this.sendProperties.getProperty(this.USER_PASSWORD);
		// The stored password is Base64 text; Decrypt turns it back into the plain string shown
		// (masked) in the password field.
		if (password != null)
		    this.fieldPassword1.setText(Decrypt(password));
		else
		    this.fieldPassword1.setText("");
		String enableproxy = this.sendProperties.getProperty(this.PROXY_ENABLE);
		// Any value other than a missing key or the exact text "false" turns the proxy on; for
		// example "FALSE" or "no" both enable it. The proxy labels' enabled state is not changed
		// here.
		if ((enableproxy != null) && (!enableproxy.equals("false"))) {
		    this.C_EnableProxy.setSelected(true);
		    this.fieldProxyServer.setEnabled(true);
		    this.fieldProxyPort.setEnabled(true);
		} else {
		    this.C_EnableProxy.setSelected(false);
		    this.fieldProxyServer.setEnabled(false);
		    this.fieldProxyPort.setEnabled(false);
		}
		String proxyserver = this.sendProperties.getProperty(this.PROXY_SERVER);
		if (proxyserver != null)
		    this.fieldProxyServer.setText(proxyserver);
		else
		    this.fieldProxyServer.setText("");
		String proxyport = this.sendProperties.getProperty(this.PROXY_PORT);
		if (proxyport != null)
		    this.fieldProxyPort.setText(proxyport);
		else
		    this.fieldProxyPort.setText("");
	    }
	} catch (Exception Ex) {
	    Ex.printStackTrace();
	}
    }

    /**
     * Writes every field into sendProperties (empty fields become empty strings) and then persists
     * the whole map. Nothing happens when sendProperties is null.
     */
    private void saveProperties() {
	try {
	    if (this.sendProperties != null) {
		String sendermail = this.fieldSenderMail.getText();
		if ((sendermail != null) && (!sendermail.equals("")))
		    this.sendProperties.setProperty(this.SENDER_MAIL, sendermail);
		else
		    this.sendProperties.setProperty(this.SENDER_MAIL, "");
		String destmail = this.fielddestmail.getText();
		if ((destmail != null) && (!destmail.equals("")))
		    this.sendProperties.setProperty(this.DEST_MAIL, destmail);
		else
		    this.sendProperties.setProperty(this.DEST_MAIL, "");
		String smtpserver = this.fieldSmtpServer.getText();
		if ((smtpserver != null) && (!smtpserver.equals("")))
		    this.sendProperties.setProperty(this.SMTP_SERVER, smtpserver);
		else
		    this.sendProperties.setProperty(this.SMTP_SERVER, "");
		String smtpport = this.fieldSmtpPort.getText();
		if ((smtpport != null) && (!smtpport.equals("")))
		    this.sendProperties.setProperty(this.SMTP_PORT, smtpport);
		else
		    this.sendProperties.setProperty(this.SMTP_PORT, "");
		String user = this.fieldUser1.getText();
		if ((user != null) && (!user.equals("")))
		    this.sendProperties.setProperty(this.USER, user);
		else
		    this.sendProperties.setProperty(this.USER, "");
		// getPassword returns a char array; String.valueOf builds a string from it, giving "" for
		// an empty field so an empty password is stored as-is rather than encoded.
		String password = String.valueOf(this.fieldPassword1.getPassword());
		if ((password != null) && (!password.equals(""))) {
		    this.sendProperties.setProperty(this.USER_PASSWORD, Encrypt(password));
		} else
		    this.sendProperties.setProperty(this.USER_PASSWORD, "");
		// Stores the literal "true" or "false", which loadProperties reads back with its
		// not-"false" rule.
		String enableproxy = String.valueOf(this.C_EnableProxy.isSelected());
		if ((enableproxy != null) && (!enableproxy.equals("false")))
		    this.sendProperties.setProperty(this.PROXY_ENABLE, enableproxy);
		else
		    this.sendProperties.setProperty(this.PROXY_ENABLE, enableproxy);
		String proxyserver = this.fieldProxyServer.getText();
		if ((proxyserver != null) && (!proxyserver.equals("")))
		    this.sendProperties.setProperty(this.PROXY_SERVER, proxyserver);
		else
		    this.sendProperties.setProperty(this.PROXY_SERVER, proxyserver);
		String proxyport = this.fieldProxyPort.getText();
		if ((proxyport != null) && (!proxyport.equals("")))
		    this.sendProperties.setProperty(this.PROXY_PORT, proxyport);
		else
		    this.sendProperties.setProperty(this.PROXY_PORT, proxyport);
		// sendProperties already holds the new values at this point, so a later proxy re-enable
		// restores what was just saved.
		saveToFileProperties(this.sendProperties, this.path);
	    }
	} catch (Exception Ex) {
	    Ex.printStackTrace();
	}
    }

    /**
     * Uses one of two paths: merge into the SConfigProperties and let it save, or write a standard
     * properties file with a timestamp comment. Either way a dialog reports success or the
     * exception message.
     */
    private void saveToFileProperties(Properties prop, String path) {
	FileOutputStream fout = null;
	try {
	    if (sendSConfigProperties != null) {
		// putAll overwrites only the keys present in prop and keeps any other entries of the
		// configuration object.
		sendSConfigProperties.getProperties().putAll(prop);
		sendSConfigProperties.save(path);
	    } else {
		fout = new FileOutputStream(path);
		String comments = "Properties de envío guardado a :" + new Date(System.currentTimeMillis()).toString();
		prop.store(fout, comments);
	    }
	    // Message type 1 is JOptionPane.INFORMATION_MESSAGE.
	    JOptionPane.showMessageDialog(null, this.messages.getString("viewer.send.properties.saveok"),
		    this.messages.getString("viewer.send.properties.title"), 1);
	} catch (Exception Ex) {
	    Ex.printStackTrace();
	    // String.valueOf keeps the dialog from failing when the exception has no message; it then
	    // shows "null".
	    JOptionPane.showMessageDialog(null, String.valueOf(Ex.getLocalizedMessage()),
		    this.messages.getString("viewer.send.properties.title"), JOptionPane.ERROR_MESSAGE);
	} finally {
	    // The stream exists only on the plain-file path; closing it here runs after both success
	    // and failure.
	    if (fout != null) {
		try {
		    fout.close();
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
	    }
	    fout = null;
	}
    }

    /**
     * Base64-encodes the ISO-8859-1 bytes of the text. For example "abc" gives bytes 61 62 63 and
     * then "YWJj". Characters outside ISO-8859-1 become '?' before encoding.
     */
    private String Encrypt(String dpass) {
	String epass = "";
	epass = Conversions.bytesToBase64(dpass.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
	// Removes any CRLF pairs from the encoded text so the property value stays on a single line.
	epass = epass.replace("\r\n", "");
	return epass;
    }

    /**
     * Reverses Encrypt. If decoding fails, the stack trace is printed and the empty string is
     * returned, so the password field appears blank.
     */
    private String Decrypt(String epass) {
	String dpass = "";
	byte[] decodedbytes = null;
	try {
	    decodedbytes = Base64.decode(epass);
	    dpass = new String(decodedbytes, "ISO-8859-1");
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
	return dpass;
    }

    /**
     * An empty recipient leaves the field unchanged. An empty field receives the address alone;
     * otherwise it is appended after ";". For example "a@x" plus "b@y" gives "a@x;b@y".
     */
    private void buildRecipients(String recipient) {
	if (!recipient.equals(""))
	    this.fielddestmail.setText(this.fielddestmail.getText().equals("") ? recipient : this.fielddestmail.getText() + this.ADDRESSES_CHAR_DELIMITER + recipient);
    }

    private void initComponents() {
	this.P_Envio = new JPanel();
	this.jLabel16 = new JLabel();
	fieldSenderMail = new JTextField();
	this.jLabel17 = new JLabel();
	fieldSmtpServer = new JTextField();
	this.jLabel20 = new JLabel();
	fieldSmtpPort = new JTextField();
	this.jLabel18 = new JLabel();
	fieldUser1 = new JTextField();
	this.jLabel19 = new JLabel();
	fieldPassword1 = new JPasswordField();
	this.jLabel21 = new JLabel();
	fielddestmail = new JTextField();
	this.B_Add = new JButton();
	this.jXTitledPanel1 = new JXTitledPanel();
	this.B_Save = new JButton();
	this.P_Proxy = new JPanel();
	this.C_EnableProxy = new JCheckBox();
	this.fieldProxyServer = new JTextField();
	this.fieldProxyPort = new JTextField();
	this.jLabel1 = new JLabel();
	this.jLabel2 = new JLabel();

	// Panel, section and proxy backgrounds all use the same light grey, RGB 232,232,232.
	setBackground(new Color(232, 232, 232));

	this.P_Envio.setBackground(new Color(232, 232, 232));
	ResourceBundle bundle = ResourceBundle.getBundle("MessagesGUI");
	// Title position and justification 0 are the TitledBorder defaults; font style 1 is bold, and
	// 0 on the labels is plain.
	this.P_Envio.setBorder(BorderFactory.createTitledBorder(null, bundle.getString("viewer.send.panel.opcionesE"), 0, 0,
		new Font("Tahoma", 1, 11)));

	this.jLabel16.setFont(new Font("Verdana", 0, 11));
	this.jLabel16.setText(bundle.getString("viewer.send.panel.remitente"));
	this.jLabel17.setBackground(new Color(232, 232, 232));
	this.jLabel17.setFont(new Font("Verdana", 0, 11));
	this.jLabel17.setText(bundle.getString("viewer.send.panel.servidor"));
	this.jLabel20.setBackground(new Color(232, 232, 232));
	this.jLabel20.setFont(new Font("Verdana", 0, 11));
	this.jLabel20.setText(bundle.getString("viewer.send.panel.puerto"));
	this.jLabel18.setBackground(new Color(232, 232, 232));
	this.jLabel18.setFont(new Font("Verdana", 0, 11));
	this.jLabel18.setText(bundle.getString("viewer.send.panel.usuario"));
	this.jLabel19.setBackground(new Color(232, 232, 232));
	this.jLabel19.setFont(new Font("Verdana", 0, 11));
	this.jLabel19.setText(bundle.getString("viewer.send.panel.password"));
	this.jLabel21.setFont(new Font("Verdana", 0, 11));
	this.jLabel21.setText(bundle.getString("viewer.send.panel.destinatario"));

	this.B_Add.setText(bundle.getString("viewer.send.panel.añadir"));
	this.B_Add.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		SignerSendConfigPanel.this.B_AddActionPerformed(evt);
	    }
	});
	GroupLayout P_EnvioLayout = new GroupLayout(this.P_Envio);
	this.P_Envio.setLayout(P_EnvioLayout);
	// In this GroupLayout, 1 is leading alignment, 2 trailing and 3 baseline. Size triples use -1
	// for default, -2 for preferred and 32767 to let a component grow, and gap type 0 is the
	// related gap.
	P_EnvioLayout.setHorizontalGroup(P_EnvioLayout.createParallelGroup(1).add(
		P_EnvioLayout
			.createSequentialGroup()
			.addContainerGap()
			.add(P_EnvioLayout
				.createParallelGroup(1)
				.add(this.jLabel16)
				.add(P_EnvioLayout
					.createSequentialGroup()
					.add(P_EnvioLayout.createParallelGroup(1).add(this.jLabel17).add(this.jLabel18).add(this.jLabel21))
					.addPreferredGap(0)
					.add(P_EnvioLayout
						.createParallelGroup(1)
						.add(fieldPassword1, -1, 205, 32767)
						.add(fieldUser1, -1, 205, 32767)
						.add(fieldSmtpPort, -2, 52, -2)
						.add(fieldSmtpServer, -1, 205, 32767)
						.add(2, fieldSenderMail, -1, 205, 32767)
						.add(2, fielddestmail, -1, 205, 32767)))
				.add(this.jLabel19).add(this.jLabel20).add(2, this.B_Add)).addContainerGap()));
	P_EnvioLayout
		.setVerticalGroup(P_EnvioLayout
			.createParallelGroup(1)
			.add(P_EnvioLayout
				.createSequentialGroup()
				.addContainerGap()
				.add(P_EnvioLayout.createParallelGroup(3).add(this.jLabel16, -2, 20, -2).add(fieldSenderMail, -2, -1, -2))
				.addPreferredGap(0)
				.add(P_EnvioLayout.createParallelGroup(3).add(this.jLabel21, -2, 20, -2).add(fielddestmail, -2, 20, -2))
				.add(8, 8, 8)
				.add(this.B_Add)
				.addPreferredGap(0, -1, 32767)
				.add(P_EnvioLayout.createParallelGroup(3).add(this.jLabel17).add(fieldSmtpServer, -2, 20, -2))
				.addPreferredGap(0)
				.add(P_EnvioLayout.createParallelGroup(3).add(this.jLabel20).add(fieldSmtpPort, -2, 20, -2))
				.addPreferredGap(0)
				.add(P_EnvioLayout.createParallelGroup(3).add(fieldUser1, -2, -1, -2).add(this.jLabel18))
				.addPreferredGap(0)
				.add(P_EnvioLayout.createParallelGroup(2).add(this.jLabel19).add(fieldPassword1, -2, 20, -2)).addContainerGap()));

	this.jXTitledPanel1.setTitle(bundle.getString("viewer.send.panel.title"));

	GroupLayout jXTitledPanel1Layout = new GroupLayout(this.jXTitledPanel1.getContentContainer());
	this.jXTitledPanel1.getContentContainer().setLayout(jXTitledPanel1Layout);
	// The titled panel has no content; the layout only gives it a preferred width of 343 and no
	// content height, so only its title bar shows.
	jXTitledPanel1Layout.setHorizontalGroup(jXTitledPanel1Layout.createParallelGroup(1).add(0, 343, 32767));
	jXTitledPanel1Layout.setVerticalGroup(jXTitledPanel1Layout.createParallelGroup(1).add(0, 0, 32767));

	this.B_Save.setText(bundle.getString("viewer.send.panel.guardar"));
	this.B_Save.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		SignerSendConfigPanel.this.B_SaveActionPerformed(evt);
	    }
	});
	this.P_Proxy.setBackground(new Color(232, 232, 232));
	this.P_Proxy.setBorder(BorderFactory.createTitledBorder(null, bundle.getString("viewer.send.panel.opcionesP"), 0, 0,
		new Font("Tahoma", 1, 11)));

	this.C_EnableProxy.setBackground(new Color(232, 232, 232));
	this.C_EnableProxy.setText(bundle.getString("viewer.send.panel.Cproxy"));
	this.C_EnableProxy.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	this.C_EnableProxy.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent evt) {
		SignerSendConfigPanel.this.C_EnableProxyActionPerformed(evt);
	    }
	});
	// Proxy fields start disabled. loadProperties or the checkbox handler enables them when the
	// proxy is on.
	this.fieldProxyServer.setEnabled(false);

	this.fieldProxyPort.setEnabled(false);

	this.jLabel1.setText(bundle.getString("viewer.send.panel.servidorp"));
	this.jLabel2.setText(bundle.getString("viewer.send.panel.puertoP"));
	GroupLayout P_ProxyLayout = new GroupLayout(this.P_Proxy);
	this.P_Proxy.setLayout(P_ProxyLayout);
	P_ProxyLayout.setHorizontalGroup(P_ProxyLayout
		.createParallelGroup(1)
		.add(P_ProxyLayout
			.createSequentialGroup()
			.add(P_ProxyLayout
				.createParallelGroup(1)
				.add(P_ProxyLayout
					.createSequentialGroup()
					.add(17, 17, 17)
					.add(P_ProxyLayout.createParallelGroup(1).add(this.jLabel1).add(this.jLabel2))
					.add(21, 21, 21)
					.add(P_ProxyLayout.createParallelGroup(1).add(this.fieldProxyPort, -2, 52, -2)
						.add(this.fieldProxyServer, -2, 154, -2))).add(this.C_EnableProxy)).addContainerGap(64, 32767)));
	P_ProxyLayout.setVerticalGroup(P_ProxyLayout
		.createParallelGroup(1)
		.add(P_ProxyLayout
			.createSequentialGroup()
			.addContainerGap()
			.add(this.C_EnableProxy)
			.addPreferredGap(0)
			.add(P_ProxyLayout.createParallelGroup(3).add(this.jLabel1).add(this.fieldProxyServer, -2, -1, -2))
			.addPreferredGap(0)
			.add(P_ProxyLayout.createParallelGroup(3).add(this.jLabel2).add(this.fieldProxyPort, -2, -1, -2))
			.addContainerGap(-1, 32767)));
	GroupLayout layout = new GroupLayout(this);
	setLayout(layout);
	// The three sections stretch to the full width, and the Save button is pushed to the right by
	// a gap of at least 266.
	layout.setHorizontalGroup(layout.createParallelGroup(1).add(this.jXTitledPanel1, -1, -1, 32767)
		.add(this.P_Envio, -1, -1, 32767).add(this.P_Proxy, -1, -1, 32767)
		.add(2, layout.createSequentialGroup().addContainerGap(266, 32767).add(this.B_Save).addContainerGap()));
	// Sections stack top to bottom at their preferred heights, and the trailing gap absorbs any
	// extra vertical space.
	layout.setVerticalGroup(layout.createParallelGroup(1).add(layout.createSequentialGroup().add(this.jXTitledPanel1, -2, -1, -2)
		.addPreferredGap(0).add(this.P_Envio, -2, -1, -2).addPreferredGap(0).add(this.P_Proxy, -2, -1, -2).addPreferredGap(0)
		.add(this.B_Save).addContainerGap(-1, 32767)));
    }

    /**
     * The dialog is created modal, so setVisible blocks until it is closed and getEmailText then
     * returns what the user entered. Any exception is only printed.
     */
    private void B_AddActionPerformed(ActionEvent evt) {
	try {
	    this.act_evt_aux = evt;
	    DInsertData dlg = new DInsertData(null, true);
	    GUIUtil.centerDialog(dlg);
	    dlg.setVisible(true);
	    buildRecipients(dlg.getEmailText());
	} catch (Exception Ex) {
	    Ex.printStackTrace();
	}
    }

    /**
     * Unchecking clears both proxy fields, so a save right after stores empty proxy values.
     * Checking again refills them from sendProperties, meaning the last loaded or saved values and
     * not the text the user had typed.
     */
    private void C_EnableProxyActionPerformed(ActionEvent evt) {
	this.act_evt_aux = evt;
	boolean penabled = this.C_EnableProxy.isSelected();
	this.fieldProxyServer.setEnabled(penabled);
	this.fieldProxyPort.setEnabled(penabled);
	if (!penabled) {
	    this.fieldProxyServer.setText("");
	    this.jLabel1.setEnabled(false);
	    this.fieldProxyPort.setText("");
	    this.jLabel2.setEnabled(false);
	} else {
	    // With the no-argument constructor sendProperties is null, so the fields are enabled but
	    // not refilled.
	    if (this.sendProperties != null) {
		this.fieldProxyServer.setText((String) this.sendProperties.get(this.PROXY_SERVER));
	    }
	    this.jLabel1.setEnabled(true);
	    if (this.sendProperties != null) {
		this.fieldProxyPort.setText((String) this.sendProperties.get(this.PROXY_PORT));
	    }
	    this.jLabel2.setEnabled(true);
	}
    }

    /**
     * Saving reads the current field contents, including the proxy fields, even when they are
     * disabled.
     */
    private void B_SaveActionPerformed(ActionEvent evt) {
	this.act_evt_aux = evt;
	saveProperties();
    }
}
