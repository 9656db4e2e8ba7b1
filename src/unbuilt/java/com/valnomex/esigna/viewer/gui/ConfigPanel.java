/*
 * Builds a settings dialog with General, Verification and Proxy tabs, fills its controls from
 * ProductProperties, and writes them back when the user saves. The constructor first builds every
 * widget in initComponents, then hides the LDAP panel unless asked to show it, then calls
 * rellenarFrame to load values and set which controls are enabled. This order matters because
 * rellenarFrame writes into widgets that only exist after initComponents. While the dialog is
 * open, check-box listeners switch dependent fields on and off. guardarActionPerformed copies the
 * controls into ProductProperties, persists them through saveProperties and disposes the dialog.
 * The LDAP password is stored through Encrypt and read back through Decrypt, which also accepts
 * values that are plain Base64.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.crypto.cipher.eSignaEncryption;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.gui.framework.ESignaApplicationException;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.util.Base64;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.product.config.Config;
import com.valnomex.esigna.product.config.ProductProperties;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * A JDialog whose whole state lives in its Swing controls plus three instance fields. Values move
 * from ProductProperties into the widgets on construction, and from the widgets back into
 * ProductProperties only when Save succeeds.
 */
public class ConfigPanel extends JDialog {

	/**
	 * Bundle fetched through LanguageFactory in the constructor and used for the handlers' dialog
	 * texts. initComponents reads its labels from a separate bundle obtained directly from
	 * ResourceBundle.getBundle.
	 */
	private ResourceBundle messages;
	/**
	 * Owner frame, used only when a save changes the language. main passes null here.
	 */
	private eSignaFrame _parent;
	/**
	 * When false, the LDAP panel is hidden, and neither rellenarFrame nor guardarActionPerformed
	 * touches the LDAP user or password. The LDAP-activation check box is still loaded and saved
	 * either way.
	 */
	private boolean ldapPanel = false;

	// Constantes para el cambio de idioma
	private static String LOCALE_LANGUAGE_SPA = "es_ES";
	/**
	 * Locale codes for the three language radio buttons. They are compared case-insensitively with
	 * the stored language and written back verbatim when the selection changes.
	 */
	private static String LOCALE_LANGUAGE_ENG = "en_US";
	private static String LOCALE_LANGUAGE_CAT = "ca_ES";

	// Log pata pintar por pantalla
	private static LogToolbox log = LogToolbox.createLogInstance();

	/** Creates new form ConfigPanel */
	public ConfigPanel(java.awt.Frame parentFrame, eSignaFrame parent, boolean modal, boolean ldapPanel) throws Exception {
		// With modal true, setVisible(true) blocks the caller until the dialog is disposed by
		// Save, Exit or the window close button.
		super(parentFrame, modal);
		log.debug("[ConfigPanel] Inicializamos panel de configuración.");
		_parent = parent;
		// Must be set before rellenarFrame and any handler runs, because they all read messages.
		messages = LanguageFactory.getRsBundle("MessagesGUI");
		this.ldapPanel = ldapPanel;

		// Creates every widget field. Any use of those fields before this call would hit null.
		initComponents();

		// Hiding the panel does not remove it from the layout groups. It only makes it invisible
		// and unusable, so its controls keep whatever rellenarFrame sets.
		if (!ldapPanel) {
			P_LDAP.setEnabled(false);
			P_LDAP.setVisible(false);
		}
		log.debug("[ConfigPanel] rellenamos datos.");
		// rellenarFrame catches all its own exceptions, so construction continues even if loading
		// stops partway. Controls not yet reached keep their initComponents defaults.
		rellenarFrame();
		log.debug("[ConfigPanel] despues de rellenar datos.");
		log.debug(getClass());
		log.debug(getClass().getResource("/imagenes/puntoValnomex.png"));
		// Loads the window icon from the classpath, relative to the root because of the leading
		// slash.
		setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/imagenes/puntoValnomex.png")));
		log.debug("[ConfigPanel] despues de icono.");
		// No code in this class loads autentificacion_check from the properties, so it is
		// unselected here and the user and password controls start disabled. Setting state in code
		// fires no action event, so this repeats what autentificacion_checkActionPerformed would
		// do.
		if (!autentificacion_check.isSelected()) {
			TF_Ldap_User.setEnabled(false);
			user_label.setEnabled(false);
			TF_Ldap_Password.setEnabled(false);
			password_label.setEnabled(false);
		}
		log.debug("[ConfigPanel] Fin.");

	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		// Every widget is instantiated before any layout is built, because the GroupLayout calls
		// below refer to them by field.
		lenguaje = new javax.swing.ButtonGroup();
		P_Principal = new javax.swing.JTabbedPane();
		P_General = new javax.swing.JPanel();
		actualizaciones = new javax.swing.JPanel();
		compActualizacion = new javax.swing.JCheckBox();
		scriptx = new javax.swing.JPanel();
		actScriptx = new javax.swing.JCheckBox();
		infoscriptx = new javax.swing.JLabel();
		instalar = new javax.swing.JButton();
		idioma = new javax.swing.JPanel();
		RB_Lang_Esp = new javax.swing.JRadioButton();
		RB_Lang_Cat = new javax.swing.JRadioButton();
		RB_Lang_Us = new javax.swing.JRadioButton();
		jPanel2 = new javax.swing.JPanel();
		CH_Template = new javax.swing.JCheckBox();
		TF_Template_path = new javax.swing.JTextField();
		BT_Select_template = new javax.swing.JButton();
		CH_Template_always = new javax.swing.JCheckBox();
		P_Verificacion = new javax.swing.JPanel();
		jPanel1 = new javax.swing.JPanel();
		CH_Check_Revocation = new javax.swing.JCheckBox();
		P_LDAP = new javax.swing.JPanel();
		jCheckBox1 = new javax.swing.JCheckBox();
		autentificacion_check = new javax.swing.JCheckBox();
		user_label = new javax.swing.JLabel();
		password_label = new javax.swing.JLabel();
		TF_Ldap_User = new javax.swing.JTextField();
		TF_Ldap_Password = new javax.swing.JPasswordField();
		jCheckBox3 = new javax.swing.JCheckBox();
		jCheckBox2 = new javax.swing.JCheckBox();
		P_Proxy = new javax.swing.JPanel();
		proxyConf = new javax.swing.JPanel();
		actProxy = new javax.swing.JCheckBox();
		labelServer = new javax.swing.JLabel();
		nomServer = new javax.swing.JTextField();
		labelPuerto = new javax.swing.JLabel();
		numPuerto = new javax.swing.JTextField();
		salir = new javax.swing.JButton();
		guardar = new javax.swing.JButton();

		// Closing the window disposes it the same way Exit does, so nothing is saved.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// Labels come from the JVM default locale's bundle, not from the messages field loaded in
		// the constructor.
		java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("MessagesGUI");
		setTitle(bundle.getString("tools.config")); // NOI18N

		// Font style 1 is Font.BOLD, so each section title is bold Tahoma 11. The same
		// titled-border pattern repeats for every section.
		actualizaciones.setBorder(BorderFactory.createTitledBorder(null, bundle.getString("actualizacion"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11)));

		compActualizacion.setText(bundle.getString("initconfig.jCheck_updates")); // NOI18N
		compActualizacion.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		GroupLayout actualizacionesLayout = new GroupLayout(actualizaciones);
		actualizaciones.setLayout(actualizacionesLayout);
		// The GroupLayout here comes from the swing-layout library. The trailing container gap,
		// with 152 preferred and Short.MAX_VALUE maximum, absorbs extra width so the check box
		// stays on the left.
		actualizacionesLayout.setHorizontalGroup(actualizacionesLayout.createParallelGroup(GroupLayout.LEADING).add(
				actualizacionesLayout.createSequentialGroup().addContainerGap().add(compActualizacion).addContainerGap(152, Short.MAX_VALUE)));
		actualizacionesLayout.setVerticalGroup(actualizacionesLayout.createParallelGroup(GroupLayout.LEADING).add(
				actualizacionesLayout.createSequentialGroup().add(compActualizacion).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		scriptx.setBorder(BorderFactory.createTitledBorder(null, bundle.getString("opciones.Cabeceras"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11)));

		actScriptx.setText(bundle.getString("opciones.CabecerasHTML")); // NOI18N
		actScriptx.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		infoscriptx.setText(bundle.getString("opciones.Texto")); // NOI18N

		instalar.setMnemonic('i');
		instalar.setText(bundle.getString("instalar")); // NOI18N
		instalar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				instalarActionPerformed(evt);
			}
		});

		GroupLayout scriptxLayout = new GroupLayout(scriptx);
		scriptx.setLayout(scriptxLayout);
		// infoscriptx gets a fixed preferred width of 497 pixels so its long text wraps inside the
		// panel. The install button is aligned to the trailing edge.
		scriptxLayout.setHorizontalGroup(scriptxLayout.createParallelGroup(GroupLayout.LEADING).add(
				scriptxLayout.createSequentialGroup().addContainerGap().add(scriptxLayout.createParallelGroup(GroupLayout.LEADING).add(
						scriptxLayout.createSequentialGroup().add(infoscriptx, GroupLayout.PREFERRED_SIZE, 497, GroupLayout.PREFERRED_SIZE).addContainerGap()).add(
						scriptxLayout.createParallelGroup(GroupLayout.LEADING).add(scriptxLayout.createSequentialGroup().add(actScriptx).addContainerGap(224, Short.MAX_VALUE)).add(
								GroupLayout.TRAILING,
								scriptxLayout.createSequentialGroup().add(instalar).addContainerGap())))));
		scriptxLayout.setVerticalGroup(scriptxLayout.createParallelGroup(GroupLayout.LEADING).add(
				scriptxLayout.createSequentialGroup().add(actScriptx).addPreferredGap(LayoutStyle.RELATED).add(infoscriptx, GroupLayout.DEFAULT_SIZE, 145, Short.MAX_VALUE).addPreferredGap(
						LayoutStyle.RELATED).add(instalar)));

		idioma.setBorder(BorderFactory.createTitledBorder(null, bundle.getString("idMenuTit"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11)));

		// The ButtonGroup allows only one language to be selected at a time. rellenarFrame always
		// selects exactly one of the three.
		lenguaje.add(RB_Lang_Esp);
		// Placeholder texts; rellenarFrame replaces all three with language names spelled in the
		// current UI language.
		RB_Lang_Esp.setText("jRadioButton1"); // NOI18N
		RB_Lang_Esp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		RB_Lang_Esp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				RB_Lang_EspActionPerformed(evt);
			}
		});

		lenguaje.add(RB_Lang_Cat);
		RB_Lang_Cat.setText("jRadioButton2"); // NOI18N
		RB_Lang_Cat.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		RB_Lang_Cat.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				RB_Lang_CatActionPerformed(evt);
			}
		});

		lenguaje.add(RB_Lang_Us);
		RB_Lang_Us.setText("jRadioButton3"); // NOI18N
		RB_Lang_Us.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		RB_Lang_Us.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				RB_Lang_UsActionPerformed(evt);
			}
		});

		GroupLayout idiomaLayout = new GroupLayout(idioma);
		idioma.setLayout(idiomaLayout);
		idiomaLayout.setHorizontalGroup(idiomaLayout.createParallelGroup(GroupLayout.LEADING).add(
				idiomaLayout.createSequentialGroup().addContainerGap().add(idiomaLayout.createParallelGroup(GroupLayout.LEADING).add(RB_Lang_Us).add(RB_Lang_Cat).add(RB_Lang_Esp)).addContainerGap(388,
						Short.MAX_VALUE)));
		idiomaLayout.setVerticalGroup(idiomaLayout.createParallelGroup(GroupLayout.LEADING).add(
				idiomaLayout.createSequentialGroup().addContainerGap().add(RB_Lang_Esp, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(RB_Lang_Cat)
						.addPreferredGap(LayoutStyle.RELATED).add(RB_Lang_Us).addContainerGap(19, Short.MAX_VALUE)));

		jPanel2.setBorder(BorderFactory.createTitledBorder(null, bundle.getString("opciones.Plantillas"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11))); // NOI18N

		CH_Template.setText(bundle.getString("opciones.checkplantilla")); // NOI18N
		CH_Template.setToolTipText(bundle.getString("opciones.checkplantilla.tooltip")); // NOI18N
		CH_Template.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				CH_TemplateActionPerformed(evt);
			}
		});

		// Not editable, so the path can only come from the stored properties or from
		// BT_Select_template after validation.
		TF_Template_path.setEditable(false);
		TF_Template_path.setToolTipText(bundle.getString("opciones.rutatemplate.tooltip")); // NOI18N
		// Starts disabled; CH_Template's listener and rellenarFrame enable it when templates are
		// switched on.
		TF_Template_path.setEnabled(false);

		BT_Select_template.setIcon(new ImageIcon(getClass().getResource("/imagenes/open24.png"))); // NOI18N
		BT_Select_template.setMnemonic('s');
		BT_Select_template.setToolTipText(bundle.getString("opciones.selectbutton.tooltip")); // NOI18N
		BT_Select_template.setEnabled(false);
		// Pins the button at 32x32 to hold the 24-pixel icon, matching the 32 used for it in the
		// layout groups.
		BT_Select_template.setMaximumSize(new Dimension(32, 32));
		BT_Select_template.setMinimumSize(new Dimension(32, 32));
		BT_Select_template.setPreferredSize(new Dimension(32, 32));
		BT_Select_template.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				BT_Select_templateActionPerformed(evt);
			}
		});

		CH_Template_always.setText(bundle.getString("opciones.checkapplyfirsttemplate")); // NOI18N
		CH_Template_always.setToolTipText(bundle.getString("opciones.checkapplyfirsttemplate.tooltip")); // NOI18N
		CH_Template_always.setBorder(null);
		// Starts disabled. rellenarFrame loads its stored value only after enabling it.
		CH_Template_always.setEnabled(false);

		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(
				jPanel2Layout.createSequentialGroup().addContainerGap().add(CH_Template).add(207, 207, 207)).add(
				jPanel2Layout.createSequentialGroup().add(27, 27, 27).add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(CH_Template_always).add(TF_Template_path, GroupLayout.DEFAULT_SIZE, 432,
						Short.MAX_VALUE)).add(18, 18, 18).add(BT_Select_template, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE).addContainerGap()));
		jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(
				jPanel2Layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(CH_Template).addPreferredGap(LayoutStyle.UNRELATED).add(
						jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(BT_Select_template, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE).add(
								jPanel2Layout.createSequentialGroup().add(TF_Template_path, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(
										CH_Template_always)))));

		GroupLayout P_GeneralLayout = new GroupLayout(P_General);
		P_General.setLayout(P_GeneralLayout);
		P_GeneralLayout.setHorizontalGroup(P_GeneralLayout.createParallelGroup(GroupLayout.LEADING).add(
				P_GeneralLayout.createSequentialGroup().addContainerGap().add(P_GeneralLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, scriptx, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(
						jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.TRAILING, idioma, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.TRAILING, actualizaciones, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE)).addContainerGap()));
		P_GeneralLayout.setVerticalGroup(P_GeneralLayout.createParallelGroup(GroupLayout.LEADING).add(
				P_GeneralLayout.createSequentialGroup().add(idioma, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(1, 1, 1).add(actualizaciones,
						GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jPanel2, GroupLayout.PREFERRED_SIZE,
						GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED).add(scriptx, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));

		// The tab title is a literal, not read from the bundle.
		P_Principal.addTab("General", P_General);

		jPanel1.setBorder(BorderFactory.createTitledBorder(null, bundle.getString("gui.verificacion_crl"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11)));

		CH_Check_Revocation.setText(bundle.getString("config.verifCRL")); // NOI18N
		CH_Check_Revocation.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(
				jPanel1Layout.createSequentialGroup().addContainerGap().add(CH_Check_Revocation).addContainerGap(311, Short.MAX_VALUE)));
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(CH_Check_Revocation).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		// This border title is a literal string rather than a bundle key.
		P_LDAP.setBorder(BorderFactory.createTitledBorder(null, "Verificación LDAP", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11)));

		jCheckBox1.setText(bundle.getString("config.verifLDAP.check1")); // NOI18N
		jCheckBox1.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		autentificacion_check.setText(bundle.getString("config.verifLDAP.check2")); // NOI18N
		autentificacion_check.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		// Toggling authentication enables or disables the user and password controls.
		autentificacion_check.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				autentificacion_checkActionPerformed(evt);
			}
		});

		user_label.setText(bundle.getString("config.usuario")); // NOI18N

		password_label.setText(bundle.getString("config.password")); // NOI18N

		jCheckBox3.setText(bundle.getString("config.verifLDAP.check3")); // NOI18N
		jCheckBox3.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		jCheckBox2.setText("Forzar La comprobación mediante LDAP."); // NOI18N
		jCheckBox2.setToolTipText("Para cualquier tipo de certificado se comprobará mediante LDAP.");

		GroupLayout P_LDAPLayout = new GroupLayout(P_LDAP);
		P_LDAP.setLayout(P_LDAPLayout);
		// The user and password labels are right-aligned in a column indented 80 pixels, with
		// their fields side by side. The fields share one width because the group is not resizable
		// independently.
		P_LDAPLayout.setHorizontalGroup(P_LDAPLayout.createParallelGroup(GroupLayout.LEADING).add(
				P_LDAPLayout
						.createSequentialGroup()
						.add(P_LDAPLayout
								.createParallelGroup(GroupLayout.LEADING)
								.add(P_LDAPLayout.createSequentialGroup().addContainerGap().add(autentificacion_check))
								.add(P_LDAPLayout.createSequentialGroup().addContainerGap().add(jCheckBox1))
								.add(P_LDAPLayout
										.createSequentialGroup()
										.add(80, 80, 80)
										.add(P_LDAPLayout.createParallelGroup(GroupLayout.TRAILING).add(user_label).add(password_label))
										.addPreferredGap(LayoutStyle.RELATED)
										.add(P_LDAPLayout.createParallelGroup(GroupLayout.LEADING, false).add(TF_Ldap_User).add(TF_Ldap_Password, GroupLayout.DEFAULT_SIZE, 136, Short.MAX_VALUE)))
								.add(P_LDAPLayout.createSequentialGroup().addContainerGap().add(jCheckBox3))
								.add(P_LDAPLayout.createSequentialGroup().addContainerGap().add(jCheckBox2))).addContainerGap(241, Short.MAX_VALUE)));
		P_LDAPLayout.setVerticalGroup(P_LDAPLayout.createParallelGroup(GroupLayout.LEADING).add(
				P_LDAPLayout.createSequentialGroup().addContainerGap().add(jCheckBox1).add(16, 16, 16).add(autentificacion_check).add(15, 15, 15).add(
						P_LDAPLayout.createParallelGroup(GroupLayout.BASELINE).add(user_label).add(TF_Ldap_User, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(11, 11, 11).add(
						P_LDAPLayout.createParallelGroup(GroupLayout.BASELINE).add(password_label).add(TF_Ldap_Password, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)).addPreferredGap(
						LayoutStyle.RELATED, 29, Short.MAX_VALUE).add(jCheckBox2).addPreferredGap(LayoutStyle.UNRELATED).add(jCheckBox3).add(34, 34, 34)));

		GroupLayout P_VerificacionLayout = new GroupLayout(P_Verificacion);
		P_Verificacion.setLayout(P_VerificacionLayout);
		P_VerificacionLayout.setHorizontalGroup(P_VerificacionLayout.createParallelGroup(GroupLayout.LEADING).add(
				P_VerificacionLayout.createSequentialGroup().add(
						P_VerificacionLayout.createParallelGroup(GroupLayout.LEADING).add(P_VerificacionLayout.createSequentialGroup().add(10, 10, 10).add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)).add(P_VerificacionLayout.createSequentialGroup().addContainerGap().add(P_LDAP, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))).addContainerGap()));
		// The 219-pixel container gap at the bottom pushes both verification panels to the top of
		// the tab.
		P_VerificacionLayout.setVerticalGroup(P_VerificacionLayout.createParallelGroup(GroupLayout.LEADING).add(
				P_VerificacionLayout.createSequentialGroup().add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(P_LDAP,
						GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(219, Short.MAX_VALUE)));

		jPanel1.getAccessibleContext().setAccessibleName(bundle.getString("gui.verificacion_crl")); // NOI18N

		P_Principal.addTab(bundle.getString("verificacion"), P_Verificacion);

		proxyConf.setBorder(BorderFactory.createTitledBorder(null, bundle.getString("config.proxyConf"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 1, 11)));

		actProxy.setText(bundle.getString("config.HabProxy")); // NOI18N
		actProxy.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		// Toggling the proxy enables or disables the server and port fields.
		actProxy.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				actProxyActionPerformed(evt);
			}
		});

		labelServer.setText(bundle.getString("config.Servidor")); // NOI18N

		labelPuerto.setText(bundle.getString("config.Puerto")); // NOI18N

		GroupLayout proxyConfLayout = new GroupLayout(proxyConf);
		proxyConf.setLayout(proxyConfLayout);
		proxyConfLayout.setHorizontalGroup(proxyConfLayout.createParallelGroup(GroupLayout.LEADING).add(
				proxyConfLayout.createSequentialGroup().add(
						proxyConfLayout.createParallelGroup(GroupLayout.LEADING).add(
								proxyConfLayout.createSequentialGroup().addContainerGap().add(
										proxyConfLayout.createParallelGroup(GroupLayout.LEADING).add(labelServer).add(labelPuerto)).addPreferredGap(LayoutStyle.RELATED).add(
										proxyConfLayout.createParallelGroup(GroupLayout.LEADING, false).add(numPuerto).add(nomServer, GroupLayout.DEFAULT_SIZE, 183, Short.MAX_VALUE))).add(
								actProxy)).addContainerGap(284, Short.MAX_VALUE)));
		proxyConfLayout.setVerticalGroup(proxyConfLayout.createParallelGroup(GroupLayout.LEADING).add(
				proxyConfLayout.createSequentialGroup().add(6, 6, 6).add(actProxy, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED).add(
						proxyConfLayout.createParallelGroup(GroupLayout.BASELINE).add(labelServer).add(nomServer, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.RELATED).add(
								proxyConfLayout.createParallelGroup(GroupLayout.BASELINE).add(labelPuerto).add(numPuerto, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)).addContainerGap(21, Short.MAX_VALUE)));

		GroupLayout P_ProxyLayout = new GroupLayout(P_Proxy);
		P_Proxy.setLayout(P_ProxyLayout);
		P_ProxyLayout.setHorizontalGroup(P_ProxyLayout.createParallelGroup(GroupLayout.LEADING).add(
				GroupLayout.TRAILING,
				P_ProxyLayout.createSequentialGroup().addContainerGap().add(proxyConf, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
		// The 409-pixel bottom gap keeps the proxy section at the top of a tab as tall as the
		// others.
		P_ProxyLayout.setVerticalGroup(P_ProxyLayout.createParallelGroup(GroupLayout.LEADING).add(
				P_ProxyLayout.createSequentialGroup().add(proxyConf, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(409, Short.MAX_VALUE)));

		P_Principal.addTab("Proxy", P_Proxy);

		salir.setText(bundle.getString("WizardGUI.BotonSalir")); // NOI18N
		salir.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				salirActionPerformed(evt);
			}
		});

		guardar.setMnemonic('s');
		guardar.setText(bundle.getString("WizardGUI.BotonGuardar")); // NOI18N
		guardar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				guardarActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Save and Exit sit in a trailing row under the tabbed pane, with Save first.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
				layout.createSequentialGroup().addContainerGap().add(
						layout.createParallelGroup(GroupLayout.LEADING).add(P_Principal).add(
								GroupLayout.TRAILING,
								layout.createSequentialGroup().add(guardar).addPreferredGap(LayoutStyle.RELATED).add(salir))).addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
				GroupLayout.TRAILING,
				layout.createSequentialGroup().addContainerGap().add(P_Principal).addPreferredGap(LayoutStyle.RELATED).add(
						layout.createParallelGroup(GroupLayout.BASELINE).add(guardar).add(salir)).addContainerGap()));

		P_Principal.getAccessibleContext().setAccessibleName("General");
		getAccessibleContext().setAccessibleName(bundle.getString("tools.config")); // NOI18N

		// Sizes the dialog to the preferred sizes of the layout built above.
		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Mirrors the authentication check box onto the user and password labels and fields. Their
	 * text is kept while they are disabled.
	 */
	private void autentificacion_checkActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_autentificacion_checkActionPerformed
		try {
			if (autentificacion_check.isSelected()) {
				user_label.setEnabled(true);
				TF_Ldap_User.setEnabled(true);
				password_label.setEnabled(true);
				TF_Ldap_Password.setEnabled(true);
			} else {
				user_label.setEnabled(false);
				TF_Ldap_User.setEnabled(false);
				password_label.setEnabled(false);
				TF_Ldap_Password.setEnabled(false);

			}
			if (evt != null) {
				@SuppressWarnings("unused")
				int dummy = evt.getID();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}// GEN-LAST:event_autentificacion_checkActionPerformed

	/**
	 * Choosing a language changes nothing immediately. The selected radio button is only read when
	 * saving.
	 */
	private void RB_Lang_UsActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_RB_Lang_UsActionPerformed
		if (evt != null) {
			@SuppressWarnings("unused")
			int dummy = evt.getID();
		}
	}// GEN-LAST:event_RB_Lang_UsActionPerformed

	/**
	 * Same as the other language handlers; the choice is applied in guardarActionPerformed.
	 */
	private void RB_Lang_EspActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_RB_Lang_EspActionPerformed
		if (evt != null) {
			@SuppressWarnings("unused")
			int dummy = evt.getID();
		}
	}// GEN-LAST:event_RB_Lang_EspActionPerformed

	/**
	 * Same as the other language handlers; the choice is applied in guardarActionPerformed.
	 */
	private void RB_Lang_CatActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_RB_Lang_CatActionPerformed
		if (evt != null) {
			@SuppressWarnings("unused")
			int dummy = evt.getID();
		}
	}// GEN-LAST:event_RB_Lang_CatActionPerformed

	/**
	 * Only switches the server and port fields on or off. Their text stays, and
	 * guardarActionPerformed saves it whether or not the fields are enabled.
	 */
	private void actProxyActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_actProxyActionPerformed
		if (actProxy.isSelected()) {
			nomServer.setEnabled(true);
			numPuerto.setEnabled(true);
		} else {
			nomServer.setEnabled(false);
			numPuerto.setEnabled(false);
		}
		if (evt != null) {
			@SuppressWarnings("unused")
			int dummy = evt.getID();
		}
	}// GEN-LAST:event_actProxyActionPerformed

	/**
	 * Asks for confirmation before launching the external installer. Any other answer, including
	 * closing the dialog, does nothing.
	 */
	private void instalarActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_instalarActionPerformed
		int opt = JOptionPane.showConfirmDialog(null, messages.getString("instalaScriptX"), messages.getString("aviso"), JOptionPane.OK_CANCEL_OPTION);

		// 0 is JOptionPane.OK_OPTION.
		if (opt == 0) {
			Runtime run = Runtime.getRuntime();
			try {
				// The base directory comes from the exepath system property, falling back to the
				// working directory when that property is unset.
				String path = System.getProperty("exepath");
				if (path == null) {
					path = System.getProperty("user.dir");
				}
				// Three concatPath calls append plugins, scriptx and smsx.exe in that order to the
				// base directory.
				path = FileToolbox.concatPath(path, "plugins");
				path = FileToolbox.concatPath(path, "scriptx");
				path = FileToolbox.concatPath(path, "smsx.exe");
				// Runtime.exec starts the process and returns without waiting for it.
				// rellenarFrame is not run again, so the ScriptX controls only reflect a new
				// install the next time the dialog is opened.
				run.exec(path);
			} catch (Exception e) {
				e.printStackTrace();
				// A launch failure, such as a missing executable, is shown to the user as the
				// exception's text.
				JOptionPane.showMessageDialog(null, e.toString(), messages.getString("aviso"), JOptionPane.ERROR_MESSAGE);
			}
		}

		if (evt != null) {
			@SuppressWarnings("unused")
			int dummy = evt.getID();
		}
	}// GEN-LAST:event_instalarActionPerformed

	/**
	 * Closes the dialog without writing any property.
	 */
	private void salirActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_salirActionPerformed
		if (evt != null) {
			@SuppressWarnings("unused")
			int dummy = evt.getID();

		}
		dispose();
	}// GEN-LAST:event_salirActionPerformed

	/**
	 * Copies the form into ProductProperties section by section, persists everything once at the
	 * end, then informs the user and disposes the dialog. Any exception jumps to the catch, which
	 * logs the error, shows a failure message and leaves the dialog open.
	 */
	private void guardarActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_guardarActionPerformed
		boolean changeLang = false;
		boolean changeProxy = false;
		try {

			// At most one language branch runs. Each branch fires only when its button is selected
			// and its code differs from the stored one. For example, stored "ES_es" with Spanish
			// selected compares equal after lowercasing, so changeLang stays false.
			String oldLanguage = ProductProperties.getLanguage();
			if (RB_Lang_Esp.isSelected() && !oldLanguage.toLowerCase().equals(LOCALE_LANGUAGE_SPA.toLowerCase())) {
				ProductProperties.setLanguage(LOCALE_LANGUAGE_SPA);
				changeLang = true;
			} else if (RB_Lang_Cat.isSelected() && !oldLanguage.toLowerCase().equals(LOCALE_LANGUAGE_CAT.toLowerCase())) {
				ProductProperties.setLanguage(LOCALE_LANGUAGE_CAT);
				changeLang = true;
			} else if (RB_Lang_Us.isSelected() && !oldLanguage.toLowerCase().equals(LOCALE_LANGUAGE_ENG.toLowerCase())) {
				ProductProperties.setLanguage(LOCALE_LANGUAGE_ENG);
				changeLang = true;
			}
			if (changeLang) {
				// Called on the owner frame only when the language actually changed.
				_parent.getParam("");
			}

			ProductProperties.setUpdateAskQuestion(compActualizacion.isSelected());

			// The flag is stored first and read back, so the branch below acts on the value as
			// stored.
			ProductProperties.setApplyTemplate(CH_Template.isSelected());
			if (ProductProperties.isApplyTemplate()) {
				// An enabled template with an empty path is switched back off: the flag is set to
				// false and the path and always option are cleared. This keeps "apply" from being
				// stored without a path.
				if (TF_Template_path.getText() != null && !TF_Template_path.getText().equals("")) {
					ProductProperties.setTemplatePath(TF_Template_path.getText());
					ProductProperties.setApplyTemplateAlways(CH_Template_always.isSelected());
				} else {
					// Sin ruta no se aplica plantilla: se limpia la ruta y la opción always.
					ProductProperties.setApplyTemplate(false);
					ProductProperties.setTemplatePath("");
					ProductProperties.setApplyTemplateAlways(false);
				}
			} else {
				// Se limpia la ruta de plantilla y la opción always.
				ProductProperties.setTemplatePath("");
				ProductProperties.setApplyTemplateAlways(false);
			}

			// actScriptx is unselected whenever rellenarFrame disabled it, so in that case this
			// stores false.
			ProductProperties.setScriptXActivated(actScriptx.isSelected());

			// changeProxy records whether the activation flag, host or port differs from the
			// stored value. It only decides whether the extra notice is shown after saving.
			if (ProductProperties.isProxyActivated() != actProxy.isSelected()) {

				ProductProperties.setProxyActivated(actProxy.isSelected());
				changeProxy = true;

			}
			// Compares the field with the stored host as strings. For example, stored "proxy" and
			// typed "proxy " differ, so the value is rewritten and counted as a change.
			if (nomServer.getText() != null && !nomServer.getText().equals(ProductProperties.getProxyHost())) {
				ProductProperties.setProxyHost(nomServer.getText());
				changeProxy = true;
			}
			// The port is handled as text with no numeric check, so any string typed here is
			// stored as the port.
			if (numPuerto.getText() != null && !numPuerto.getText().equals(ProductProperties.getProxyPort())) {
				ProductProperties.setProxyPort(numPuerto.getText());
				changeProxy = true;
			}

			ProductProperties.setRevocationCheckActivated(CH_Check_Revocation.isSelected());

			// Saved even when the LDAP panel is hidden; in that case it writes back the value that
			// rellenarFrame loaded.
			ProductProperties.setLDAPActivated(jCheckBox1.isSelected());
			if (ldapPanel) {
				if (TF_Ldap_User.getText() != null) {
					ProductProperties.setLDAPUser(TF_Ldap_User.getText());
				}

				// The password field's chars are turned into a String and passed through Encrypt
				// before storing. An empty field stores the encryption of an empty string.
				String password = new String(TF_Ldap_Password.getPassword());
				if (password != null) {
					ProductProperties.setLDAPPassword(Encrypt(password));
				}
			}

			// All the setters above are persisted through this single call. If it throws, the
			// success messages and dispose are skipped.
			saveProperties();

			// The extra notice appears once, even when both the language and the proxy changed.
			if (changeLang || changeProxy) {
				JOptionPane.showMessageDialog(null, messages.getString("confirmLangProxy"), messages.getString("aviso"), JOptionPane.INFORMATION_MESSAGE);
			}

			JOptionPane.showMessageDialog(null, messages.getString("opciones.guardar.mensajefinalok"), messages.getString("opciones.guardar.titulo"), JOptionPane.INFORMATION_MESSAGE);

			if (evt != null) {
				@SuppressWarnings("unused")
				int dummy = evt.getID();
			}
			// Reached only after saving succeeds, so a failed save keeps the user's input on
			// screen.
			dispose();
		} catch (Exception Ex) {
			log.error("[SaveConfigProperties] Error guardando configuración.", Ex);
			JOptionPane.showMessageDialog(null, messages.getString("opciones.guardar.mensajenook"), messages.getString("opciones.guardar.titlenook"), JOptionPane.ERROR_MESSAGE);
		}
	}// GEN-LAST:event_guardarActionPerformed

	/**
	 * Enables the path field, the browse button and the always option together, following
	 * CH_Template. Their text and selection are left as they are.
	 */
	private void CH_TemplateActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_CH_TemplateActionPerformed
		TF_Template_path.setEnabled(CH_Template.isSelected());
		BT_Select_template.setEnabled(CH_Template.isSelected());
		CH_Template_always.setEnabled(CH_Template.isSelected());

		if (evt != null) {
			@SuppressWarnings("unused")
			int dummy = evt.getID();
		}
	}// GEN-LAST:event_CH_TemplateActionPerformed

	private void BT_Select_templateActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_BT_Select_templateActionPerformed

		// Returns null on cancel or error, and otherwise the chosen absolute path.
		String selectedPath = showFileChooser(messages.getString("jfilechooser.file.template"));

		// Null means the user gave up in showFileChooser, so the field is left unchanged.
		if (selectedPath == null) {
			// cancelado por el usuario
		} else if (selectedPath.equals("") || (!selectedPath.endsWith(".xml") && !selectedPath.endsWith(".xsl"))) {
			// Reached for an empty path or one not ending in .xml or .xsl. endsWith is
			// case-sensitive, so a file named T.XML is rejected here.
			JOptionPane.showMessageDialog(null, messages.getString("buttonaction.wrongtemplate"), messages.getString("buttonaction.select.template"), JOptionPane.ERROR_MESSAGE);
		} else {
			// Only validated paths reach the read-only field that guardarActionPerformed stores.
			TF_Template_path.setText(selectedPath);
		}

		if (evt != null) {
			@SuppressWarnings("unused")
			int dummy = evt.getID();
		}

	}// GEN-LAST:event_BT_Select_templateActionPerformed

	/**
	 * Cifra una cadena
	 * 
	 * @param dpass
	 *            : Cadena a cifrar
	 * @return : Cadena cifrada
	 */
	private String Encrypt(String dpass) throws ESignFormatterException {
		// Encrypts through eSignaEncryption.cipherAuto and returns the result as one line.
		// Exceptions from the cipher propagate to guardarActionPerformed, which reports a save
		// failure.
		String epass = "";

		epass = new eSignaEncryption().cipherAuto(dpass);
		// Removes CRLF pairs so the stored value contains no Windows line breaks. A lone \n would
		// be kept.
		epass = epass.replace("\r\n", "");

		return epass;
	}

	/**
	 * Descifra una cadena, o la decodifica si se guardó solo en Base64
	 * 
	 * @param epass
	 *            : Cadena a descifrar
	 * @return : Cadena descifrada
	 */
	private String Decrypt(String epass) {
		// Returns an empty string whenever decryption or decoding throws, including when epass is
		// null. The password field then shows empty.
		String dpass = "";

		byte[] decodedbytes = null;
		try {

			// A leading "<" sends the value to eSignaEncryption.decryptString. Anything else is
			// treated as plain Base64.
			if (epass.startsWith("<")) {
				dpass = eSignaEncryption.decryptString(epass);
			} else {
				decodedbytes = Base64.decode(epass);

				// ISO-8859-1 maps each decoded byte to the char with the same code from 0 to 255,
				// so no byte is lost or rejected.
				dpass = new String(decodedbytes, "ISO-8859-1");
			}

		} catch (Exception ex) {

			ex.printStackTrace();
		}

		return dpass;
	}

	/**
	 * Salva las propiedades de configuración.
	 */
	private void saveProperties() throws ESignaApplicationException {
		// Delegates persistence to ProductProperties. An ESignaApplicationException reaches
		// guardarActionPerformed's catch.
		ProductProperties.saveProperties(null);
	}

	/**
	 * Rellena el formulario con los valores actuales de configuración.
	 */
	private void rellenarFrame() {
		try {

			// One try covers the whole fill. If getLanguage returns null, for example, the
			// NullPointerException skips every step below and only logs.
			String language = ProductProperties.getLanguage();
			// Radio labels are spelled in the stored language. Any value other than the English or
			// Catalan codes falls to the Spanish branch and selects Spanish.
			if (language.toLowerCase().equals(LOCALE_LANGUAGE_ENG.toLowerCase())) {
				RB_Lang_Esp.setText("Spanish");
				RB_Lang_Cat.setText("Català");
				RB_Lang_Us.setText("English");
				RB_Lang_Us.setSelected(true);
			} else if (language.toLowerCase().equals(LOCALE_LANGUAGE_CAT.toLowerCase())) {
				RB_Lang_Esp.setText("Castellà");
				RB_Lang_Cat.setText("Català");
				RB_Lang_Us.setText("Anglés");
				RB_Lang_Cat.setSelected(true);
			} else {
				RB_Lang_Esp.setText("Castellano");
				RB_Lang_Cat.setText("Catalán");
				RB_Lang_Us.setText("Inglés");
				RB_Lang_Esp.setSelected(true);
			}

			// Pregunta de actualización según el fichero de propiedades.
			compActualizacion.setSelected(ProductProperties.isUpdateAskQuestion());

			CH_Template.setSelected(ProductProperties.isApplyTemplate());
			// A null stored path is shown as an empty field.
			if (ProductProperties.getTemplatePath() != null) {
				TF_Template_path.setText(ProductProperties.getTemplatePath());
			} else {
				TF_Template_path.setText("");
			}

			// Enables the dependent controls only when templates are on. Otherwise they keep the
			// disabled state from initComponents.
			if (CH_Template.isSelected()) {
				TF_Template_path.setEnabled(true);
				CH_Template_always.setEnabled(true);
				BT_Select_template.setEnabled(true);
			}

			// Reads the stored always flag only when CH_Template is selected. Otherwise the box
			// stays unselected, and a save would clear the option.
			if (CH_Template_always.isEnabled()) {
				CH_Template_always.setSelected(ProductProperties.isApplyTemplateAlways());
			}

			// Comprobación nativa de ScriptX, solo en Windows.
			if (Config.isWindows()) {
				String path = System.getProperty("exepath");
				if (path == null) {
					path = System.getProperty("user.dir");
				}
				// The native library path is the base directory, then lib, then JNITest.dll, with
				// the same exepath fallback as instalarActionPerformed.
				path = FileToolbox.concatPath(path, "lib");
				path = FileToolbox.concatPath(path, "JNITest.dll");

				
				// A result of 1 from pcheckScriptX enables actScriptx, loads its stored value and
				// disables the install button. Any other result does the opposite.
				CSWrapper csw = new CSWrapper(path);
				if (csw.pcheckScriptX() == 1) {
					log.debug("[CSWrapper] DESPUES de llamada nativa.");
					actScriptx.setEnabled(true);
					instalar.setEnabled(false);
					actScriptx.setSelected(ProductProperties.isScriptXActivated());
				} else {
					log.debug("[CSWrapper] DESPUES de llamada nativa.");
					// Here actScriptx stays unselected, so saving writes false for the ScriptX
					// option.
					actScriptx.setEnabled(false);
					instalar.setEnabled(true);
				}
				log.debug("[rellenarFrame] despues de comprobar CSWrapper.");

			} else {
				actScriptx.setEnabled(false);
				instalar.setEnabled(false);
			}

			// Proxy ---> Esta activado.
			log.debug("[rellenarFrame] Comprobar Proxy.");
			// Sets the check box and the enabled state of the host and port fields together,
			// matching actProxyActionPerformed.
			if (ProductProperties.isProxyActivated()) {
				actProxy.setSelected(true);
				nomServer.setEnabled(true);
				numPuerto.setEnabled(true);
			} else { // Proxy ---> No esta activado.
				actProxy.setSelected(false);
				nomServer.setEnabled(false);
				numPuerto.setEnabled(false);
			}
			// Host and port text are loaded even when the proxy is off, so they survive toggling
			// and are written back on save.
			nomServer.setText(ProductProperties.getProxyHost());
			numPuerto.setText(ProductProperties.getProxyPort());

			// Si esta activado carga los datos de usuario y la contraseña
			log.debug("[rellenarFrame] Comprobar Ldap.");
			// User and password are loaded only when the LDAP panel is shown. The password goes
			// through Decrypt.
			if (ldapPanel) {
				TF_Ldap_User.setText(ProductProperties.getLDAPUser());
				TF_Ldap_Password.setText(Decrypt(ProductProperties.getLDAPPassword()));
			}

			jCheckBox1.setSelected(ProductProperties.isLDAPActivated());
			CH_Check_Revocation.setSelected(ProductProperties.isRevocationCheckActivated());

			log.debug("[rellenarFrame] Fin.");
		} catch (Exception Ex) {
			log.error("[rellenarFrame] Error al recuperar propiedades de configuración.", Ex);
		}
	}

	/**
	 * Shows an open dialog titled after fileToSearch and returns the chosen absolute path. On
	 * cancel it asks whether to search again: yes recurses, and anything else returns null. Any
	 * exception also returns null.
	 */
	private String showFileChooser(String fileToSearch) {

		String title = null;
		String approveButton = null;
		JFileChooser shpFileChooserd = null;
		String selectedPath = "";
		String[] options = null;

		try {
			// A null or empty description falls back to a generic title and default file name,
			// which also appear in the retry prompt.
			if (fileToSearch != null && !fileToSearch.equals("")) {
				title = messages.getString("jfilechooser.file.title").concat(" ").concat(fileToSearch);
			} else {
				fileToSearch = messages.getString("jfilechooser.file.default");
				title = messages.getString("jfilechooser.file.message");
			}
			approveButton = messages.getString("WizardGUI.BotonSeleccionar");
			shpFileChooserd = new JFileChooser();

			shpFileChooserd.setDialogType(JFileChooser.OPEN_DIALOG);
			shpFileChooserd.setDialogTitle(title);
			shpFileChooserd.setApproveButtonText(approveButton);
			shpFileChooserd.setMinimumSize(new Dimension(300, 200));

			int resp = shpFileChooserd.showOpenDialog(null);
			// selectedPath is still empty here, so the second test only rules out an empty
			// absolute path.
			if (resp == JFileChooser.APPROVE_OPTION && !shpFileChooserd.getSelectedFile().getAbsolutePath().equals(selectedPath)) {
				selectedPath = shpFileChooserd.getSelectedFile().getAbsolutePath();
			} else {
				// The first option is YES_OPTION (0), so choosing the first button retries the
				// chooser.
				options = new String[] { messages.getString("Buscar"), messages.getString("cancelar") };
				resp = JOptionPane.showOptionDialog(null, messages.getString("jfilechooser.file.question1").concat("\n").concat(messages.getString("jfilechooser.file.question2")), messages
						.getString("jfilechooser.file.searchmessage").concat(" ").concat(fileToSearch), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
						messages.getString("search"));
				if (resp == JOptionPane.YES_OPTION) {
					// Each retry is a nested call, so repeated cancels each add one stack frame
					// until the user chooses a file or declines.
					selectedPath = showFileChooser(fileToSearch);
				} else {
					selectedPath = null;
				}
			}
		} catch (Exception Ex) {
			Ex.printStackTrace();
			// Any failure is reported to the caller as null, the same as a cancel.
			selectedPath = null;
		} finally {
			// Clears the local references after the result is fixed; this does not change what is
			// returned.
			title = null;
			approveButton = null;
			options = null;
			shpFileChooserd = null;
		}

		return selectedPath;
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		// Builds and shows the dialog on the Swing event thread. It uses a fresh invisible owner
		// frame, no eSigna parent, modal mode and the LDAP panel shown.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					new ConfigPanel(new JFrame(), null, true, true).setVisible(true);
				} catch (Throwable ex) {
					// Any failure during construction, including from rellenarFrame's callers, is
					// logged at SEVERE instead of ending the thread with an exception.
					Logger.getLogger(ConfigPanel.class.getName()).log(Level.SEVERE, null, ex);
				}

			}
		});
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton BT_Select_template;
	/**
	 * Widget fields are assigned only in initComponents and read by the handlers and
	 * rellenarFrame.
	 */
	private JCheckBox CH_Check_Revocation;
	private JCheckBox CH_Template;
	private JCheckBox CH_Template_always;
	private JPanel P_General;
	private JPanel P_LDAP;
	private JTabbedPane P_Principal;
	private JPanel P_Proxy;
	private JPanel P_Verificacion;
	private JRadioButton RB_Lang_Cat;
	private JRadioButton RB_Lang_Esp;
	private JRadioButton RB_Lang_Us;
	/**
	 * Holds the LDAP password as chars. It is decrypted into the field on load and encrypted out
	 * of it on save.
	 */
	private JPasswordField TF_Ldap_Password;
	private JTextField TF_Ldap_User;
	private JTextField TF_Template_path;
	private JCheckBox actProxy;
	private JCheckBox actScriptx;
	private JPanel actualizaciones;
	private JCheckBox autentificacion_check;
	private JCheckBox compActualizacion;
	private JButton guardar;
	private JPanel idioma;
	private JLabel infoscriptx;
	private JButton instalar;
	/**
	 * LDAP-activation box, loaded and saved whether or not the LDAP panel is visible.
	 */
	private JCheckBox jCheckBox1;
	private JCheckBox jCheckBox2;
	private JCheckBox jCheckBox3;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JLabel labelPuerto;
	private JLabel labelServer;
	/**
	 * Keeps the three language radio buttons mutually exclusive.
	 */
	private ButtonGroup lenguaje;
	private JTextField nomServer;
	private JTextField numPuerto;
	private JLabel password_label;
	private JPanel proxyConf;
	private JButton salir;
	private JPanel scriptx;
	private JLabel user_label;
	// End of variables declaration//GEN-END:variables
}
