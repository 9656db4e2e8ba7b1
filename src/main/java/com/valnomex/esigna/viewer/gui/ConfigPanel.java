/*
 * Dialog that shows the stored ConfigProperties in three tabs (general options, certificate
 * verification and proxy), lets the user edit them and writes them back. The constructor first
 * builds every component in initComponents and then fills them from ConfigProperties in
 * rellenarFrame; that order matters because filling writes into the components just created.
 * Listeners on the check boxes enable or disable the fields that depend on them. The save button
 * copies each control back into ConfigProperties, ciphers the LDAP password, persists everything
 * with save(null) and closes the dialog. When incluirLDAP is false the LDAP panel is hidden, and
 * the user and password are neither loaded nor saved.
 */
package com.valnomex.esigna.viewer.gui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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

import com.valnomex.esigna.api.crypto.cipher.eSignaEncryption;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.util.Base64Decoder;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.setup.config.ConfigProperties;
import com.valnomex.esigna.setup.config.InitConfig;

/**
 * Closing the window or pressing exit disposes the dialog without saving; only the save button
 * writes changes, and it disposes the dialog only after the save succeeds.
 */
@SuppressWarnings("serial")
public class ConfigPanel extends javax.swing.JDialog {

	// Variables declaration - do not modify
    private javax.swing.JCheckBox applyFirstTemplateCheck;
	private javax.swing.JButton exitButton;
    private javax.swing.JCheckBox headersHtmlCheck;
    private javax.swing.JPanel headersPanel;
    /**
     * Enabled only on Windows, and only when the native check in rellenarFrame does not return 1;
     * it launches an external installer after the user confirms.
     */
    private javax.swing.JButton installButton;
    /**
     * Keeps the three language radios mutually exclusive; rellenarFrame selects exactly one of
     * them from the stored language.
     */
    private javax.swing.ButtonGroup languageGroup;
    private javax.swing.JPanel languagePanel;
    /**
     * Mirrors ConfigProperties.isActProxy; its listener enables the server and port fields only
     * while it is selected.
     */
    private javax.swing.JCheckBox proxyCheck;
    private javax.swing.JPasswordField passwordField;
    private javax.swing.JLabel passwordLabel;
    private javax.swing.JTextField proxyPortField;
    private javax.swing.JLabel portLabel;
    private javax.swing.JTextField proxyServerField;
    private javax.swing.JPanel proxyPanel;
    private javax.swing.JRadioButton spanishRadio;
    private javax.swing.JButton saveButton;
    private javax.swing.JPanel generalTab;
    private javax.swing.JTabbedPane tabs;
    private javax.swing.JCheckBox crlCheck;
    private javax.swing.JPanel crlPanel;
    private javax.swing.JCheckBox ldapCheck3;
    private javax.swing.JCheckBox forceLdapCheck;
    /**
     * Hidden and disabled by the constructor when incluirLDAP is false; ldapVerifyCheck inside it
     * is still loaded and saved in that case.
     */
    private javax.swing.JPanel ldapPanel;
    private javax.swing.JTextField userField;
    private javax.swing.JLabel userLabel;
    /**
     * Nothing sets this from the configuration, so it always starts unselected; its listener
     * switches the user and password labels and fields on and off together.
     */
    private javax.swing.JCheckBox ldapAuthCheck;
    private javax.swing.JCheckBox updateCheck;
    private javax.swing.JPanel updatePanel;
    private javax.swing.JCheckBox ldapVerifyCheck;
    private javax.swing.JPanel proxyTab;
    private javax.swing.JPanel verificationTab;
    private javax.swing.JRadioButton catalanRadio;
    private javax.swing.JRadioButton englishRadio;
    private javax.swing.JLabel serverLabel;
    private javax.swing.JButton selectTemplateButton;
    private javax.swing.JLabel textLabel;
    /**
     * Not editable by typing: its text comes only from the stored XSL path or from the template
     * chooser, and it is saved only while templateCheck is selected.
     */
    private javax.swing.JTextField templatePathField;
    private javax.swing.JPanel templatePanel;
    private javax.swing.JCheckBox templateCheck;
    
    /**
     * Locale codes written by setLanguage on save; they are compared with the stored language
     * ignoring case, so a stored "ES_es" counts as Spanish.
     */
    private static String localeEs = "es_ES";
    private static String localeEn = "en_US";
    private static String localeCa = "ca_ES";
    private static EsignaLogger log = EsignaLogger.getCallerLogger();
    /**
     * Bundle for the texts of dialogs shown by listeners and chooseFile; the component labels in
     * initComponents come from a separate ResourceBundle.getBundle lookup of the same base name.
     */
    private ResourceBundle messages;
    // End of variables declaration
    
    // Parent panel in host application
    private PluginHost parentPanel = null;
    // Indica si se incluyen las opciones de LDAP.
    private boolean ldapAllowed = false;

    /** Creates new form ConfigPanel */
    public ConfigPanel(Frame owner, PluginHost parent, boolean checkUpdates, boolean incluirLDAP) {
    	
    	// The true flag makes the dialog modal, so setVisible(true) on it blocks the caller until
    	// the dialog is disposed.
    	super(owner, true);

    	log.debug("[ConfigPanel] Inicializamos panel de configuración.");
    	
    	// The host is only used by the save action, which calls its translate method when the
    	// language has changed.
    	parentPanel = parent;
    	messages = MessageBundles.getBundle("MessagesGUI");
        
        // Debemos incluir LDAP
        ldapAllowed = incluirLDAP;
        // Must run before rellenarFrame and the enable checks below, which write into the
        // components it creates; ldapAllowed is set just before because rellenarFrame and the save
        // action read it.
        initComponents();

        if (!incluirLDAP) {
        	
        	// Hiding the panel leaves its check boxes in the form; it is the ldapAllowed flag that
        	// keeps rellenarFrame and the save action away from the user and password.
        	ldapPanel.setEnabled(false);
        	ldapPanel.setVisible(false);
        }
        
        // Formulario de iniciar configuración.
        log.debug("[ConfigPanel] rellenamos datos.");
        // Any failure while filling is logged inside rellenarFrame and the constructor carries on,
        // so the dialog still opens with whatever was filled.
        rellenarFrame();
        log.debug("[ConfigPanel] despues de rellenar datos.");
        
        // Iconos sistema
        log.debug(getClass());
        log.debug(getClass().getResource("/imagenes/puntoValnomex.png"));
        // The window icon is loaded from a classpath image; the two debug lines above log the
        // class and the URL the resource resolved to.
        this.setIconImage(Toolkit.getDefaultToolkit().getImage(
                        getClass().getResource("/imagenes/puntoValnomex.png")));
        log.debug("[ConfigPanel] despues de icono.");
        
        // ldapAuthCheck is still unselected here because nothing before this point sets it, so the
        // credential fields always start disabled; the check box's listener enables them.
        if (!this.ldapAuthCheck.isSelected()) {

            this.userField.setEnabled(false);
            this.userLabel.setEnabled(false);
            this.passwordField.setEnabled(false);
            this.passwordLabel.setEnabled(false);
        }
        log.debug("[ConfigPanel] Fin.");
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // //GEN-BEGIN:initComponents
    private void initComponents() {
        
    	// Every component is created up front so that the configuration and layout code below,
    	// which refers to components of other panels, never meets a null field.
    	languageGroup = new ButtonGroup();
        tabs = new JTabbedPane();
        generalTab = new JPanel();
        updatePanel = new JPanel();
        updateCheck = new JCheckBox();
        headersPanel = new JPanel();
        headersHtmlCheck = new JCheckBox();
        textLabel = new JLabel();
        installButton = new JButton();
        languagePanel = new JPanel();
        spanishRadio = new JRadioButton();
        catalanRadio = new JRadioButton();
        englishRadio = new JRadioButton();
        templatePanel = new JPanel();
        templateCheck = new JCheckBox();
        templatePathField = new JTextField();
        selectTemplateButton = new JButton();
        applyFirstTemplateCheck = new JCheckBox();
        verificationTab = new JPanel();
        crlPanel = new JPanel();
        crlCheck = new JCheckBox();
        ldapPanel = new JPanel();
        ldapVerifyCheck = new JCheckBox();
        ldapAuthCheck = new JCheckBox();
        userLabel = new JLabel();
        passwordLabel = new JLabel();
        userField = new JTextField();
        passwordField = new JPasswordField();
        ldapCheck3 = new JCheckBox();
        forceLdapCheck = new JCheckBox();
        proxyTab = new JPanel();
        proxyPanel = new JPanel();
        proxyCheck = new JCheckBox();
        serverLabel = new JLabel();
        portLabel = new JLabel();
        proxyServerField = new JTextField();
        proxyPortField = new JTextField();
        exitButton = new JButton();
        saveButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Labels, titles and borders come from this bundle; dialog messages use the messages field
        // instead.
        ResourceBundle rb = ResourceBundle.getBundle("MessagesGUI");
        this.setTitle(rb.getString("tools.config"));

        /* PANEL ACTUALIZACIÓN */
        updatePanel.setBorder(BorderFactory.createTitledBorder(null, rb.getString("actualizacion"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11))); // NOI18N

        updateCheck.setText(rb.getString("initconfig.jCheck_updates")); // NOI18N
        updateCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        updateCheck.setMargin(new Insets(0, 0, 0, 0));

        GroupLayout updatePanelLayout = new GroupLayout(updatePanel);
        updatePanel.setLayout(updatePanelLayout);
        // The trailing container gap prefers 260 pixels but may stretch up to Short.MAX_VALUE,
        // which keeps the check box on the left as the dialog widens.
        updatePanelLayout.setHorizontalGroup(
            updatePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(updatePanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(updateCheck)
                .addContainerGap(260, Short.MAX_VALUE))
        );
        updatePanelLayout.setVerticalGroup(
            updatePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(updatePanelLayout.createSequentialGroup()
                .add(updateCheck)
                .addContainerGap(-1, Short.MAX_VALUE))
        );

        /* PANEL CABEZERAS */
        headersPanel.setBorder(BorderFactory.createTitledBorder(null, rb.getString("opciones.Cabeceras"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11))); // NOI18N

        headersHtmlCheck.setText(rb.getString("opciones.CabecerasHTML")); // NOI18N
        headersHtmlCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        headersHtmlCheck.setMargin(new Insets(0, 0, 0, 0));

        textLabel.setText(rb.getString("opciones.Texto")); // NOI18N

        // The same 's' mnemonic is also given to selectTemplateButton and saveButton.
        installButton.setMnemonic('i');
        installButton.setText(rb.getString("instalar")); // NOI18N
        installButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent evt) {
				int resultado;
				
				// showConfirmDialog returns 0 (OK_OPTION) only for OK; Cancel or closing the
				// dialog skips the launch entirely.
				if((resultado = JOptionPane.showConfirmDialog(null, messages.getString("instalaScriptX"), messages.getString("aviso"), JOptionPane.OK_CANCEL_OPTION)) == 0)
				{
					 Runtime runtime = Runtime.getRuntime();
					 try {
						 // The exepath system property names the start directory; when it is
						 // absent the working directory is used, the same rule rellenarFrame
						 // follows for the native library.
						 String startPath = System.getProperty("exepath");
					     if(startPath == null)
					     {
					    	 // Miramos en directorio actual.
				    		 startPath = System.getProperty("user.dir");
					     }
					     	// The executable path is built by appending three fixed segments to
					     	// the start directory, one at a time, with FileUtils.joinPath.
					     	String programPath = FileUtils.joinPath(startPath, "plugins");
					    	programPath = FileUtils.joinPath(programPath, "scriptx");
					    	programPath = FileUtils.joinPath(programPath, "smsx.exe");
					    
					    	// exec starts the process without waiting for it. Header availability
					    	// is only checked in rellenarFrame, so the header check box stays as
					    	// it is until the dialog is opened again.
					    	runtime.exec(programPath);
					    	
					   	} catch (Exception evt2) {
					   		// Any failure, for example an executable that is not there, is printed
					   		// and then shown to the user as the exception text in an error dialog.
					   		evt2.printStackTrace();
					   		JOptionPane.showMessageDialog(
					   				null,
					   				evt2.toString(),
					   				messages.getString("aviso"),
					   				JOptionPane.ERROR_MESSAGE);
					   	}
				}
				
			}
		});

        GroupLayout headersPanelLayout = new GroupLayout(headersPanel);
        headersPanel.setLayout(headersPanelLayout);
        // The explanatory label is fixed at 497 pixels wide, while the install button is
        // right-aligned under it.
        headersPanelLayout.setHorizontalGroup(
            headersPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(headersPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(headersPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(headersPanelLayout.createSequentialGroup()
                        .add(textLabel, GroupLayout.PREFERRED_SIZE, 497, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap())
                    .add(headersPanelLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(headersPanelLayout.createSequentialGroup()
	                        .add(headersHtmlCheck)
	                        .addContainerGap(220, Short.MAX_VALUE))
	                    .add(GroupLayout.TRAILING, headersPanelLayout.createSequentialGroup()
	                    		.add(installButton)
	                            .addContainerGap())
			)))
        );
        headersPanelLayout.setVerticalGroup(
            headersPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(headersPanelLayout.createSequentialGroup()
                .add(headersHtmlCheck)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(textLabel, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(installButton))
        );

        /* PANEL SELECCION IDIOMA */
        languagePanel.setBorder(BorderFactory.createTitledBorder(null, rb.getString("idMenuTit"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11))); // NOI18N

        languageGroup.add(spanishRadio);
        // Placeholder text; rellenarFrame replaces it with the language names, written in the
        // stored language, before the dialog is shown.
        spanishRadio.setText("jRadioButton1");
        spanishRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        spanishRadio.setMargin(new Insets(0, 0, 0, 0));
        spanishRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	// Sin acción: el idioma se aplica al guardar.
            }
        });

        // As with the other radios, selecting this one only changes the group; the language is
        // compared and stored on save.
        languageGroup.add(catalanRadio);
        catalanRadio.setText("jRadioButton2");
        catalanRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        catalanRadio.setMargin(new Insets(0, 0, 0, 0));
        catalanRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            }
        });

        languageGroup.add(englishRadio);
        englishRadio.setText("jRadioButton3");
        englishRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        englishRadio.setMargin(new Insets(0, 0, 0, 0));
        englishRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            }
        });

        GroupLayout languagePanelLayout = new GroupLayout(languagePanel);
        languagePanel.setLayout(languagePanelLayout);
        
        languagePanelLayout.setHorizontalGroup(
            languagePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(languagePanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(languagePanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(englishRadio)
                    .add(catalanRadio)
                    .add(spanishRadio))
                .addContainerGap(422, Short.MAX_VALUE))
        );
        // spanishRadio is pinned to 15 pixels high, while the other two keep their preferred
        // height.
        languagePanelLayout.setVerticalGroup(
            languagePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(languagePanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(spanishRadio, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(catalanRadio)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(englishRadio)
                .addContainerGap(19, Short.MAX_VALUE))
        );

        /* PANEL PLANTILLAS */
        templatePanel.setBorder(BorderFactory.createTitledBorder(null, rb.getString("opciones.Plantillas"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11))); // NOI18N

        templateCheck.setText(rb.getString("opciones.checkplantilla")); // NOI18N
        templateCheck.setToolTipText(rb.getString("opciones.checkplantilla.tooltip"));
        // Keeps the path field, the chooser button and the apply-first check box enabled exactly
        // while the template check box is selected; rellenarFrame applies the same rule once when
        // loading.
        templateCheck.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent evt) {
				templatePathField.setEnabled(templateCheck.isSelected());
				selectTemplateButton.setEnabled(templateCheck.isSelected());
				applyFirstTemplateCheck.setEnabled(templateCheck.isSelected());
			}
		});
        
        templatePathField.setEditable(false);
        templatePathField.setToolTipText(rb.getString("opciones.rutatemplate.tooltip"));
        // Starts disabled, like the chooser button and the apply-first check box; rellenarFrame
        // enables all three only when XSL templates are on.
        templatePathField.setEnabled(false);
        
        // getResource returns null when the image is missing, and ImageIcon then throws, so this
        // image must be on the classpath for initComponents to finish.
        selectTemplateButton.setIcon(new ImageIcon(getClass().getResource("/imagenes/open24.png"))); // NOI18N
        selectTemplateButton.setMnemonic('s');
        selectTemplateButton.setToolTipText(rb.getString("opciones.selectbutton.tooltip"));
        selectTemplateButton.setEnabled(false);
        // Minimum, maximum and preferred sizes are all 32 by 32, so the icon button never
        // stretches with the layout.
        selectTemplateButton.setMaximumSize(new Dimension(32, 32));
        selectTemplateButton.setMinimumSize(new Dimension(32, 32));
        selectTemplateButton.setPreferredSize(new Dimension(32, 32));
        selectTemplateButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent evt) {
                // chooseFile returns the absolute path of the chosen file, or null when the user
                // gives up.
                String templatePath = chooseFile(messages.getString("jfilechooser.file.template"));
                
                // Only names ending in .xml or .xsl are accepted, compared with case:
                // "plantilla.xsl" fills the field, while "plantilla.XSL" or "plantilla.txt" shows
                // an error and leaves the previous path in place.
                if (templatePath != null && !templatePath.equals("")
                		&& (templatePath.endsWith(".xml") || templatePath.endsWith(".xsl")))
                {
                	templatePathField.setText(templatePath);
                }
                else if (templatePath != null)
                {
                	// Shown only for a real selection with the wrong ending; a null result from
                	// cancelling is silently ignored.
                	JOptionPane.showMessageDialog(
                    		null,
                    		messages.getString("buttonaction.wrongtemplate"),
                    		messages.getString("buttonaction.select.template"),
                    		JOptionPane.ERROR_MESSAGE);
                }
			}
		});

        applyFirstTemplateCheck.setText(rb.getString("opciones.checkapplyfirsttemplate")); // NOI18N
        applyFirstTemplateCheck.setToolTipText(rb.getString("opciones.checkapplyfirsttemplate.tooltip"));
        applyFirstTemplateCheck.setBorder(null);
        applyFirstTemplateCheck.setEnabled(false);
        
        GroupLayout templatePanelLayout = new GroupLayout(templatePanel);
        templatePanel.setLayout(templatePanelLayout);
        // The second row is indented 27 pixels so that the path field and the apply-first check
        // box sit under the template check box's text.
        templatePanelLayout.setHorizontalGroup(
            templatePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(templatePanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(templateCheck)
                .add(207, 207, 207))
            .add(templatePanelLayout.createSequentialGroup()
                .add(27, 27, 27)
                .add(templatePanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(applyFirstTemplateCheck)
                    .add(templatePathField, GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE))
                .add(18, 18, 18)
                .add(selectTemplateButton, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        templatePanelLayout.setVerticalGroup(
            templatePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(templatePanelLayout.createSequentialGroup()
                .addContainerGap(-1, Short.MAX_VALUE)
                .add(templateCheck)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(templatePanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(selectTemplateButton, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)
                    .add(templatePanelLayout.createSequentialGroup()
                        .add(templatePathField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .add(18, 18, 18)
                        .add(applyFirstTemplateCheck))))
        );

        /* PANEL GENERAL */
        GroupLayout generalTabLayout = new GroupLayout(generalTab);
        generalTab.setLayout(generalTabLayout);
        generalTabLayout.setHorizontalGroup(
            generalTabLayout.createParallelGroup(GroupLayout.LEADING)
            .add(generalTabLayout.createSequentialGroup()
                .addContainerGap()
                .add(generalTabLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, headersPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(templatePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, languagePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, updatePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                )
                .addContainerGap())
        );
        // From top to bottom: language, update, templates, then headers; only the headers panel
        // may grow in height.
        generalTabLayout.setVerticalGroup(
            generalTabLayout.createParallelGroup(GroupLayout.LEADING)
            .add(generalTabLayout.createSequentialGroup()
                .add(languagePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(1, 1, 1)
                .add(updatePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(templatePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(headersPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );

        // The General and Proxy tab titles are fixed strings, while the verification tab title
        // comes from the bundle.
        tabs.addTab("General", generalTab); // NOI18N

        crlPanel.setBorder(BorderFactory.createTitledBorder(null, rb.getString("gui.verificacion_crl"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11))); // NOI18N

        crlCheck.setText(rb.getString("config.verifCRL")); // NOI18N
        crlCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        crlCheck.setMargin(new Insets(0, 0, 0, 0));

        GroupLayout crlPanelLayout = new GroupLayout(crlPanel);
        crlPanel.setLayout(crlPanelLayout);
        crlPanelLayout.setHorizontalGroup(
            crlPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(crlPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(crlCheck)
                .addContainerGap(372, Short.MAX_VALUE))
        );
        crlPanelLayout.setVerticalGroup(
            crlPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(crlPanelLayout.createSequentialGroup()
                .add(crlCheck)
                .addContainerGap(-1, Short.MAX_VALUE))
        );

        // This border title is a fixed Spanish string rather than a bundle key, so it stays the
        // same whatever the language.
        ldapPanel.setBorder(BorderFactory.createTitledBorder(null, "Verificación LDAP", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11))); // NOI18N
        // verificar ldap automaticamente
        ldapVerifyCheck.setText(rb.getString("config.verifLDAP.check1")); // NOI18N
        ldapVerifyCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        ldapVerifyCheck.setMargin(new Insets(0, 0, 0, 0));
        // autenticación ldap
        ldapAuthCheck.setText(rb.getString("config.verifLDAP.check2")); // NOI18N
        ldapAuthCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        ldapAuthCheck.setMargin(new Insets(0, 0, 0, 0));
        // Applies the check box state to the user and password labels and fields together; any
        // exception is printed and the toggle is otherwise ignored.
        ldapAuthCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                try
                {
	                if (ldapAuthCheck.isSelected()) {
	
	                    userLabel.setEnabled(true);
	                    userField.setEnabled(true);
	                    passwordLabel.setEnabled(true);
	                    passwordField.setEnabled(true);
	
	                } else {
	                    userLabel.setEnabled(false);
	                    userField.setEnabled(false);
	                    passwordLabel.setEnabled(false);
	                    passwordField.setEnabled(false);
	                }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        userLabel.setText(rb.getString("config.usuario")); // NOI18N
        passwordLabel.setText(rb.getString("config.password")); // NOI18N

        ldapCheck3.setText(rb.getString("config.verifLDAP.check3")); // NOI18N
        ldapCheck3.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        ldapCheck3.setMargin(new Insets(0, 0, 0, 0));
        
        // The text and tooltip are fixed Spanish strings rather than bundle keys.
        forceLdapCheck.setText("Forzar La comprobación mediante LDAP."); // NOI18N
        forceLdapCheck.setToolTipText("Para cualquier tipo de certificado se comprobará mediante LDAP.");

        GroupLayout ldapPanelLayout = new GroupLayout(ldapPanel);
        ldapPanel.setLayout(ldapPanelLayout);
        // The credential labels are indented 80 pixels and right-aligned in one column, and the
        // two fields share the next column, so the user and password inputs line up.
        ldapPanelLayout.setHorizontalGroup(
            ldapPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(ldapPanelLayout.createSequentialGroup()
                .add(ldapPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(ldapPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(ldapAuthCheck))
                    .add(ldapPanelLayout.createSequentialGroup()
                            .addContainerGap()
                            .add(ldapVerifyCheck))
                    .add(ldapPanelLayout.createSequentialGroup()
                            .add(80, 80, 80)
                                .add(ldapPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                                    .add(userLabel)
                                    .add(passwordLabel))
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(ldapPanelLayout.createParallelGroup(GroupLayout.LEADING, false)
                                .add(userField)
                                .add(passwordField, GroupLayout.DEFAULT_SIZE, 136, Short.MAX_VALUE))
                            )
                        .add(ldapPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(ldapCheck3))                                
                    .add(ldapPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(forceLdapCheck))                                
                        )
                .addContainerGap(237, Short.MAX_VALUE))
        );
        // Down the panel the order is verify, authenticate, user, password, force LDAP and then
        // ldapCheck3; the gap before force LDAP is the one that can grow.
        ldapPanelLayout.setVerticalGroup(
            ldapPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(ldapPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(ldapVerifyCheck)
                .add(16, 16, 16)
                .add(ldapAuthCheck)
                .add(15, 15, 15)
                .add(ldapPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(userLabel)
                    .add(userField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(11, 11, 11)
                .add(ldapPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(passwordLabel)
                    .add(passwordField, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED, 29, Short.MAX_VALUE)
                .add(forceLdapCheck)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(ldapCheck3)
                .add(34, 34, 34))
        );

        GroupLayout verificationTabLayout = new GroupLayout(verificationTab);
        verificationTab.setLayout(verificationTabLayout);
        verificationTabLayout.setHorizontalGroup(
            verificationTabLayout.createParallelGroup(GroupLayout.LEADING)
            .add(verificationTabLayout.createSequentialGroup()
                .add(verificationTabLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(verificationTabLayout.createSequentialGroup()
                        .add(10, 10, 10)
                        .add(crlPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(verificationTabLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(ldapPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        verificationTabLayout.setVerticalGroup(
            verificationTabLayout.createParallelGroup(GroupLayout.LEADING)
            .add(verificationTabLayout.createSequentialGroup()
                .add(crlPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(ldapPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(190, Short.MAX_VALUE))
        );

        crlPanel.getAccessibleContext().setAccessibleName(rb.getString("gui.verificacion_crl")); // NOI18N

        tabs.addTab(rb.getString("verificacion"), verificationTab); // NOI18N

        proxyPanel.setBorder(BorderFactory.createTitledBorder(null, rb.getString("config.proxyConf"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11))); // NOI18N

        proxyCheck.setText(rb.getString("config.HabProxy")); // NOI18N
        proxyCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        proxyCheck.setMargin(new Insets(0, 0, 0, 0));
        // Enables both proxy fields only while the check box is selected; their contents are kept
        // and saved either way.
        proxyCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	
            	if (proxyCheck.isSelected()) {
                    proxyServerField.setEnabled(true);
                    proxyPortField.setEnabled(true);
                } else {
                    proxyServerField.setEnabled(false);
                    proxyPortField.setEnabled(false);
                }

            }
        });

        serverLabel.setText(rb.getString("config.Servidor")); // NOI18N
        portLabel.setText(rb.getString("config.Puerto")); // NOI18N

        GroupLayout proxyPanelLayout = new GroupLayout(proxyPanel);
        proxyPanel.setLayout(proxyPanelLayout);
        // The server and port labels share one column and their fields another, placed under the
        // enabling check box.
        proxyPanelLayout.setHorizontalGroup(
            proxyPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(proxyPanelLayout.createSequentialGroup()
                .add(proxyPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(proxyPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(proxyPanelLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(serverLabel)
                            .add(portLabel))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(proxyPanelLayout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(proxyPortField)
                            .add(proxyServerField, GroupLayout.DEFAULT_SIZE, 183, Short.MAX_VALUE)))
                    .add(proxyCheck))
                .addContainerGap(280, Short.MAX_VALUE))
        );
        proxyPanelLayout.setVerticalGroup(
            proxyPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(proxyPanelLayout.createSequentialGroup()
                .add(6, 6, 6)
                .add(proxyCheck, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(proxyPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(serverLabel)
                    .add(proxyServerField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(proxyPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(portLabel)
                    .add(proxyPortField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(21, Short.MAX_VALUE))
        );

        GroupLayout proxyTabLayout = new GroupLayout(proxyTab);
        proxyTab.setLayout(proxyTabLayout);
        proxyTabLayout.setHorizontalGroup(
            proxyTabLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, proxyTabLayout.createSequentialGroup()
                .addContainerGap()
                .add(proxyPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        proxyTabLayout.setVerticalGroup(
            proxyTabLayout.createParallelGroup(GroupLayout.LEADING)
            .add(proxyTabLayout.createSequentialGroup()
                .add(proxyPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(383, Short.MAX_VALUE))
        );

        tabs.addTab("Proxy", proxyTab); // NOI18N

        exitButton.setText(rb.getString("WizardGUI.BotonSalir")); // NOI18N
        // Drops any edits: dispose closes the dialog without touching ConfigProperties.
        exitButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent evt) {
				dispose();				
			}
		});
        saveButton.setMnemonic('s');
        saveButton.setText(rb.getString("WizardGUI.BotonGuardar")); // NOI18N
        saveButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent evt) {
				// cambios records a language change and cambioProxy any proxy change; either one
				// adds an extra notice before the final success message.
				boolean cambios = false;
            	boolean cambioProxy = false;
            	
            	try
            	{
                                        		
            		// A stored language of null throws here and goes straight to the catch, so
            		// nothing at all is saved in that case.
            		String lang = ConfigProperties.getLanguage();
            		
            		// Only a selected radio whose locale differs from the stored one, ignoring
            		// case, writes the language: a stored "es_ES" with Spanish selected leaves
            		// cambios false and skips translate.
            		if(spanishRadio.isSelected() && !lang.toLowerCase().equals(ConfigPanel.localeEs.toLowerCase()))
            		{
            			ConfigProperties.setLanguage(ConfigPanel.localeEs);
            			cambios = true;
            		}
            		else if(catalanRadio.isSelected() && !lang.toLowerCase().equals(ConfigPanel.localeCa.toLowerCase()))
            		{
            			ConfigProperties.setLanguage(ConfigPanel.localeCa);
            			cambios = true;
            		}
            		else if(englishRadio.isSelected() && !lang.toLowerCase().equals(ConfigPanel.localeEn.toLowerCase()))
            		{
            			ConfigProperties.setLanguage(ConfigPanel.localeEn);
            			cambios = true;
            		}
            		
            		if(cambios)
            		{
            			// The host is asked to translate, with an empty string, right after the
            			// language is stored and before the other settings are written.
            			parentPanel.translate("");
            		}
            		
            		//Pregunta Actualizaciones.
            		ConfigProperties.setPregUpdate(updateCheck.isSelected());
            		
            		// Plantillas XSL
            	 	ConfigProperties.setXsl(templateCheck.isSelected());
            		// Branches on the flag just set from templateCheck: with templates on but an
            		// empty path, the flag is turned back off and both the path and apply-first
            		// are cleared, so templates are never saved as on without a path.
            		if(ConfigProperties.isXsl())
            		{
            			if(templatePathField.getText() != null && !templatePathField.getText().equals(""))
	                    {
            				ConfigProperties.setXslPath(templatePathField.getText());
            				ConfigProperties.setTemplateAlways(applyFirstTemplateCheck.isSelected());
	                    }
            			else
            			{
            				ConfigProperties.setXsl(false);
            				ConfigProperties.setXslPath("");
            				ConfigProperties.setTemplateAlways(false);
            			}
            			
            		}
            		else
            		{
            			// With templates off the stored path and the apply-first flag are cleared,
            			// even though the path field may still show the old path.
            			ConfigProperties.setXslPath("");
            			ConfigProperties.setTemplateAlways(false);
            		}
            		
            		// headersHtmlCheck can only be selected when the native check returned 1;
            		// otherwise it is disabled and was never selected, so false is stored.
            		ConfigProperties.setImportHeaders(headersHtmlCheck.isSelected());
            		
            		// The flag is written only when it differs: stored true with the box unticked
            		// sets cambioProxy and stores false.
            		if(ConfigProperties.isActProxy() != proxyCheck.isSelected())
            		{
            			cambioProxy = true;
            			ConfigProperties.setActProxy(proxyCheck.isSelected());
            		}
            		// Server and port are compared as text with the stored values and written even
            		// when the proxy is disabled; any difference also counts as a proxy change.
            		if(proxyServerField.getText() != null && !proxyServerField.getText().equals(ConfigProperties.getProxy()))
                    {
            			cambioProxy = true;
                        ConfigProperties.setProxy(proxyServerField.getText());
                    }
                    if(proxyPortField.getText() != null && !proxyPortField.getText().equals(ConfigProperties.getPort()))
                    {
                    	cambioProxy = true;
                        ConfigProperties.setPort(proxyPortField.getText());
                    }
            		
            		ConfigProperties.setVerifyCrl(crlCheck.isSelected()); 
            		
            		// Stored whether or not the LDAP panel is shown; when it is hidden, the box
            		// still holds the value rellenarFrame loaded, so the setting is kept.
            		ConfigProperties.setLdap(ldapVerifyCheck.isSelected());
            		
            		if(ldapAllowed)
            		{
            			if(userField.getText() != null)
            				ConfigProperties.setUser(userField.getText());
            				
            			// An empty field still goes through cipherAuto, so a ciphered empty value
            			// is stored rather than nothing.
            			String pw = new String(passwordField.getPassword());
        	            
	            		String p = pw;
	            		
	            		p = new eSignaEncryption().cipherAuto(p);
	            		// Every CRLF pair is removed from the ciphered text before it is stored.
	            		p = p.replace("\r\n", "");
	            		
	            		ConfigProperties.setPassword(p);
        	  
            		}
            		
            		// Runs only after every setter above; if it or any earlier step throws, the
            		// catch reports the failure and the dialog stays open so the user can retry.
            		ConfigProperties.save(null);
            		
            		if(cambios || cambioProxy)
            		{
            			JOptionPane.showMessageDialog(
		                		null,
		                		messages.getString("confirmLangProxy"),
		                		messages.getString("aviso"),
		                		JOptionPane.INFORMATION_MESSAGE);
            		}
            		
            		// Shown after the language or proxy notice, if there was one, so a changed
            		// setting produces two dialogs in a row.
            		JOptionPane.showMessageDialog(
                    		null,
                    		messages.getString("opciones.guardar.mensajefinalok"),
                    		messages.getString("opciones.guardar.titulo"),
                    		JOptionPane.INFORMATION_MESSAGE);
            		
            		// The dialog closes only on this successful path; the catch branch leaves it
            		// open with the user's edits intact.
            		dispose();
            	}
            	catch(Exception ex)
            	{
            		
                    log.error("[SaveConfigProperties] Error guardando configuración.", ex);
                    
                    JOptionPane.showMessageDialog(
                    		null,
                    		messages.getString("opciones.guardar.mensajenook"),
                    		messages.getString("opciones.guardar.titlenook"),
                    		JOptionPane.ERROR_MESSAGE);
            	}				
			}
		});

        // The tabs take the full width, with the save and exit buttons right-aligned underneath
        // them, save first.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(tabs, GroupLayout.DEFAULT_SIZE, 558, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(saveButton)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(exitButton)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(tabs)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(saveButton)
                    .add(exitButton))
                .addContainerGap())
        );

        tabs.getAccessibleContext().setAccessibleName("General"); // NOI18N
        
        this.getAccessibleContext().setAccessibleName(rb.getString("tools.config")); // NOI18N

        // pack sizes the dialog to the layouts' preferred sizes, which means at least 558 pixels
        // of tab width plus the container gaps.
        pack();
    }// //GEN-END:initComponents

    /**
     * Copies the stored configuration into the controls and sets which ones are enabled; it is
     * called once, from the constructor, after initComponents.
     */
    private void rellenarFrame() {
    	String lang;
    	
    	try {
    		
    		lang = ConfigProperties.getLanguage();
    		
    		// The language names are written in the stored language: English names for en_US,
    		// Catalan names for ca_ES, and Spanish names for any other value, which also selects
    		// the Spanish radio.
    		if(lang.toLowerCase().equals(localeEn.toLowerCase()))
            {
    			spanishRadio.setText("Spanish");
    			catalanRadio.setText("Català");
    			englishRadio.setText("English");
    			englishRadio.setSelected(true);
            }
    		else if(lang.toLowerCase().equals(localeCa.toLowerCase()))
            {
    			spanishRadio.setText("Castellà");
    			catalanRadio.setText("Català");
    			englishRadio.setText("Anglés");
    			catalanRadio.setSelected(true);
            }
    		else
    		{
    			spanishRadio.setText("Castellano");
    			catalanRadio.setText("Catalán");
    			englishRadio.setText("Inglés");  			
    			spanishRadio.setSelected(true);    			
    		}
    		
    		//Rellenamos las opciones checboxs, campos y tal.
            updateCheck.setSelected(ConfigProperties.isPregUpdate());
            // Setting the selection programmatically does not fire templateCheck's action
            // listener, so the dependent controls are enabled by hand just below.
            templateCheck.setSelected(ConfigProperties.isXsl());
	        
	        if (templateCheck.isSelected()) {

	            templatePathField.setEnabled(true);
	            applyFirstTemplateCheck.setEnabled(true);
	            selectTemplateButton.setEnabled(true);
	        }
	
	        // applyFirstTemplateCheck is enabled only when templates are on, so the stored
	        // apply-first flag is loaded only then and stays unselected otherwise.
	        if (applyFirstTemplateCheck.isEnabled()) {
	            applyFirstTemplateCheck.setSelected(ConfigProperties.isTemplateAlways());
	        }
            
            // The stored path fills the field even when templates are off; a null path becomes an
            // empty field.
            if (ConfigProperties.getXslPath() != null) {
                templatePathField.setText(ConfigProperties.getXslPath());
            } else {
                templatePathField.setText("");
            }
            
            //Comprobamos Script X para mostrar el botón o no y que se puedan seleccionar las cabeceras.
            if(InitConfig.isWindows())
            {
            	// Same start-directory rule as the install button: the exepath property, otherwise
            	// the working directory.
            	String exePath = System.getProperty("exepath");
                if (exePath == null) {
                    // Miramos en directorio actual.
                    exePath = System.getProperty("user.dir");
                }
                
                String path = FileUtils.joinPath(exePath, "lib");
                path = FileUtils.joinPath(path, "JNITest.dll");
                
            	// CSWrapper receives the path of a native library in the lib folder under the
            	// start directory, and its checkScript result decides which header controls are
            	// usable.
            	CSWrapper sw = new CSWrapper(path);
            	
            	int r;
            	
        		// A result of 1 enables the header check box with its stored value and disables
        		// install; any other result disables the check box and offers install instead.
        		if((r = sw.checkScript()) == 1)
        		{
        			log.debug("[CSWrapper] DESPUES de llamada nativa.");

        		     headersHtmlCheck.setEnabled(true);
        		     installButton.setEnabled(false);
        		     headersHtmlCheck.setSelected(ConfigProperties.isImportHeaders());
        		}
        		else
        		{
        			log.debug("[CSWrapper] DESPUES de llamada nativa.");
        			headersHtmlCheck.setEnabled(false);
        			// Damos posibilidad a instalar.
        			 installButton.setEnabled(true);
        		}
        			
        		 log.debug("[rellenarFrame] despues de comprobar CSWrapper.");
            	
            }
            else
            {
            	// Outside Windows both header controls are disabled, so headers are always saved
            	// as false there.
            	headersHtmlCheck.setEnabled(false);
            	installButton.setEnabled(false);
            }
	        
            log.debug("[rellenarFrame] Comprobar Proxy.");
            
            // The selection is set directly, which does not fire proxyCheck's listener, so the two
            // fields are enabled or disabled here as well.
            if (ConfigProperties.isActProxy()) {

            	proxyCheck.setSelected(true);
                proxyServerField.setEnabled(true);
                proxyPortField.setEnabled(true);

            } else 	{
                
            	proxyCheck.setSelected(false);
                proxyServerField.setEnabled(false);
                proxyPortField.setEnabled(false);
            }
            
            // Server and port are loaded even when the proxy is off, so they are still in place if
            // the user enables it again.
            proxyServerField.setText(ConfigProperties.getProxy());
            proxyPortField.setText(ConfigProperties.getPort());
                         
            log.debug("[rellenarFrame] Comprobar Ldap.");
            
            // User and password are loaded only when LDAP is allowed, matching the save action;
            // decryptPassword turns the stored value back into plain text for the field.
            if(ldapAllowed)
            {
	            userField.setText(ConfigProperties.getUser());
	            
	            String pw = decryptPassword(ConfigProperties.getPassword());
	            
	            passwordField.setText(pw);
        	}
            
            ldapVerifyCheck.setSelected(ConfigProperties.isLdap());
            crlCheck.setSelected(ConfigProperties.isVerifyCrl());
            
            log.debug("[rellenarFrame] Fin.");
            
        } catch (Exception ex) {
            // Any failure stops the filling at that point and is only logged; controls not filled
            // yet keep the state initComponents gave them.
            log.error("[rellenarFrame] Error al recuperar propiedades de configuración.", ex);
        }
    }
    
    /**
     * Turns a stored password into plain text: values starting with "<" go through
     * eSignaEncryption.decryptString, and any other value is Base64-decoded and read as
     * ISO-8859-1; a null input or any decoding failure gives an empty string.
     */
    private static String decryptPassword(String s) {

        // This is the result returned when decoding throws, so a bad stored value shows as an
        // empty password field.
        String sDecrypt = "";

        byte result[];

        try {

            // Passwords saved before are only Base64 encoded
            if (s.startsWith("<")) {
                sDecrypt = eSignaEncryption.decryptString(s);
            } else {
                result = Base64Decoder.decode(s);
                // ISO-8859-1 maps each decoded byte to one char: the bytes 0x61 0xE9 give "aé".
                sDecrypt = new String(result, "ISO-8859-1");
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return sDecrypt;
    }
    
    /**
     * Shows a file chooser and returns the chosen file's absolute path. After a cancel it asks
     * whether to search again and calls itself on yes, returning null on no or on any exception.
     */
    private String chooseFile(String sMsg)
    {
        String sFile = "";
        
        JFileChooser jfF = null;
        
        String sMensajeUsuario = null;
        String sTexto = null;
        
        try
        {
            // A null or empty description falls back to the default bundle texts; otherwise the
            // chooser title is the title prefix, a space and the description.
            if(sMsg == null || sMsg.equals(""))
            {
                sMsg = messages.getString("jfilechooser.file.default");
                sMensajeUsuario = messages.getString("jfilechooser.file.message");
            }
            else
            {
                sMensajeUsuario = messages.getString("jfilechooser.file.title").concat(" ").concat(sMsg);
            }

            sTexto = messages.getString("WizardGUI.BotonSeleccionar");

            jfF = new JFileChooser();
            jfF.setDialogType(JFileChooser.OPEN_DIALOG);
            jfF.setDialogTitle(sMensajeUsuario);
            jfF.setApproveButtonText(sTexto);
            jfF.setMinimumSize(new Dimension(300,200));
            
            int option = jfF.showOpenDialog(null);

            // sFile is still "" at this point and an absolute path is never empty, so any approved
            // selection is taken.
            if (option == JFileChooser.APPROVE_OPTION && (!jfF.getSelectedFile().getAbsolutePath().equals(sFile)))
            {
                sFile = jfF.getSelectedFile().getAbsolutePath();
            }
            else
            {
                String[] options = new String[2];
                options[0] = messages.getString("Buscar"); // Buscar
                options[1] = messages.getString("cancelar"); // Cancelar
                
                // The search option sits first, at index 0, and the question dialog is titled with
                // the search message followed by the description.
                int intResult = JOptionPane.showOptionDialog(null,
                        messages.getString("jfilechooser.file.question1")
                        .concat("\n")
                        .concat(messages.getString("jfilechooser.file.question2")),
                        messages.getString("jfilechooser.file.searchmessage")
                        .concat(" ")
                        .concat(sMsg),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        options,
                        messages.getString("search"));
                
                // Choosing search opens the chooser again with the same description, so the user
                // can keep retrying until a file is picked or they decline.
                if (intResult == 0)
                {
                    // ¿Quieres buscar de nuevo?
                    sFile = chooseFile(sMsg);
                }
                else
                {
                    // Declining, or closing the question dialog, returns null, which the template
                    // button treats as a silent cancel.
                    sFile = null;
                }          
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            sFile = null;
        }
        
        return sFile;
    }

    /**
     * Standalone launch of the dialog: a new owner frame, no host, update checks on and LDAP
     * included, built on the event dispatch thread as Swing requires.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                try {
                    // setVisible blocks here because the dialog is modal; any Throwable thrown
                    // while building it is logged at SEVERE.
                    new ConfigPanel(new JFrame(), null, true, true).setVisible(true);
                } catch (Throwable ex) {
                    java.util.logging.Logger.getLogger(ConfigPanel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }    
}
