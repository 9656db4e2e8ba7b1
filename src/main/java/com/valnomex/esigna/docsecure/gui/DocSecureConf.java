/*
 * Swing frame that edits the client's configuration: the platform URL, a block size in KB, whether
 * documents open, a periodic pending-upload reminder in minutes, and the proxy mode with its
 * address, port and credentials. On construction it fills the widgets from the record held in
 * Docsecure.ec, or from record 1 of the configuration DAO, and from
 * DocsecureManager.getProxyData(). Saving first rewrites the URL field into a web-service endpoint
 * on the event thread. It then hands off to SaveConfigThread, which hides the form, checks the URL
 * through the chosen proxy behind a MonThread splash, stores the record, and updates shared static
 * state in Docsecure, the notifier thread and the tray icon. Document listeners and radio handlers
 * raise hasChangedProxyConfig, which makes the save step offer to close the application.
 */
package com.valnomex.esigna.docsecure.gui;

import com.valnomex.esigna.api.data.exceptions.DAOSysException;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.docsecure.app.Docsecure;
import com.valnomex.esigna.docsecure.app.DocsecureManager;
import com.valnomex.esigna.docsecure.app.MonThread;
import com.valnomex.esigna.docsecure.app.NotifierThread;
import com.valnomex.esigna.docsecure.app.ProcessCache;
import com.valnomex.esigna.docsecure.jdic.eSignaDocsecureIcon;
import com.valnomex.esigna.docsecure.ws.client.DocsecureWSClientUtil;
import com.valnomex.esigna.eds.tablespace.edsConfig.EdsConfig;
import com.valnomex.esigna.eds.tablespace.edsConfig.EdsConfigDAOGeneric;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * GUI de la ventana de configuración del cliente
 */
public class DocSecureConf extends JFrame {

	/**
	 * Logger for load and save failures, including errors while deleting the client's temp folder
	 * after a proxy change.
	 */
	private static LogToolbox log = LogToolbox
			.createLogInstance("com.valnomex.esigna.docsecure.app.DocSecureConf");

	/**
	 * Tray icon given by the caller; the save thread passes it to each new NotifierThread and
	 * updates the server name it shows.
	 */
	eSignaDocsecureIcon icon;

	Boolean load = false;

	/**
	 * One-shot timer created by loadProxyInfo; loadProxyActionListener stops whichever timer this
	 * field holds after its first tick.
	 */
	Timer timer;

	DocSecureConf configScreen;

	/**
	 * Set to true by any edit of the four proxy text fields or any click on a proxy radio button;
	 * SaveConfigThread reads it to decide whether to offer a restart.
	 */
	Boolean hasChangedProxyConfig = false;

	/**
	 * Order matters here: the widget fields are null until initComponents runs, and loadProperties
	 * must run before setTextListeners so that the stored proxy values it writes into the fields
	 * are not counted as user edits; setSelected on the radio buttons fires no action event
	 * either.
	 */
	public DocSecureConf(eSignaDocsecureIcon docsecureIcon) {
		icon = docsecureIcon;

		setLocationRelativeTo(null);

		initComponents();
		minWarn.setValue(1);

		// The spinner's model is replaced: it starts at 30 within 1..60 in steps of 1, so the
		// earlier setValue(1) calls do not survive; loadProperties overwrites the 30 when a notice
		// time is stored.
		Integer value = new Integer(30);
		Integer min = new Integer(1);
		Integer max = new Integer(60);
		Integer step = new Integer(1);
		SpinnerNumberModel model = new SpinnerNumberModel(value, min, max, step);
		minWarn.setModel(model);

		loadProperties();

		setVisible(true);

		this.configScreen = this;

		// marcar como modificada la configuración del proxy al editar sus campos
		setTextListeners();
	}

	/**
	 * Each listener reacts to insert, remove and attribute changes alike, so typing, deleting or
	 * any later setText on the address, port, user or password field marks the proxy configuration
	 * as changed.
	 */
	private void setTextListeners() {
		this.jTextField1.getDocument().addDocumentListener(
				new DocumentListener() {

					@Override
					public void insertUpdate(DocumentEvent e) {
						hasChangedProxyConfig = true;
					}

					@Override
					public void removeUpdate(DocumentEvent e) {
						hasChangedProxyConfig = true;
					}

					@Override
					public void changedUpdate(DocumentEvent e) {
						hasChangedProxyConfig = true;
					}
				});

		this.jTextField2.getDocument().addDocumentListener(
				new DocumentListener() {

					@Override
					public void insertUpdate(DocumentEvent e) {
						hasChangedProxyConfig = true;
					}

					@Override
					public void removeUpdate(DocumentEvent e) {
						hasChangedProxyConfig = true;
					}

					@Override
					public void changedUpdate(DocumentEvent e) {
						hasChangedProxyConfig = true;
					}
				});

		this.username.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				hasChangedProxyConfig = true;
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				hasChangedProxyConfig = true;
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				hasChangedProxyConfig = true;
			}
		});

		this.password.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				hasChangedProxyConfig = true;
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				hasChangedProxyConfig = true;
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				hasChangedProxyConfig = true;
			}
		});
	}

	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
		// Every widget is created before any is configured, since the layout code below refers to
		// all of them.
		buttonGroup2 = new javax.swing.ButtonGroup();
		jPanel1 = new javax.swing.JPanel();
		urlLabel = new javax.swing.JLabel();
		sizeLabel = new javax.swing.JLabel();
		url = new javax.swing.JTextField();
		mb = new javax.swing.JLabel();
		size = new javax.swing.JSpinner();
		checkOpenDoc = new javax.swing.JCheckBox();
		checkWarn = new javax.swing.JCheckBox();
		minWarn = new javax.swing.JSpinner();
		jLabel1 = new javax.swing.JLabel();
		jPanel2 = new javax.swing.JPanel();
		jLabel4 = new javax.swing.JLabel();
		jLabel5 = new javax.swing.JLabel();
		jTextField1 = new javax.swing.JTextField();
		jTextField2 = new javax.swing.JTextField();
		jLabel2 = new javax.swing.JLabel();
		jRadioButton1 = new javax.swing.JRadioButton();
		jRadioButton2 = new javax.swing.JRadioButton();
		jRadioButton3 = new javax.swing.JRadioButton();
		jLabel6 = new javax.swing.JLabel();
		username = new javax.swing.JTextField();
		jLabel7 = new javax.swing.JLabel();
		password = new javax.swing.JPasswordField();
		saveAndClose = new javax.swing.JButton();
		close = new javax.swing.JButton();
		jLabel3 = new javax.swing.JLabel();

		// Closing the window disposes only this frame and saves nothing.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Configuracion");
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				getClass().getResource("/imagenes/puntoValnomex.gif")));
		setResizable(false);
		addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentShown(java.awt.event.ComponentEvent evt) {
				formComponentShown(evt);
			}
		});

		// The MessagesGUI bundle must provide every key read here and below;
		// ResourceBundle.getString throws MissingResourceException for an absent key, which would
		// abort construction of the frame.
		java.util.ResourceBundle bundle = java.util.ResourceBundle
				.getBundle("MessagesGUI");
		jPanel1.setBorder(javax.swing.BorderFactory
				.createTitledBorder(bundle.getString("tools.config")));
		urlLabel.setText(bundle.getString("DocSecure.config.URL"));

		urlLabel.setToolTipText("Introduzca la URL de la Plataforma eSigna (ej: http://portal.example/PortalEmpleado)");
		sizeLabel.setText(bundle.getString("DocSecure.config.Size"));

		mb.setText("KB");

		checkOpenDoc.setText(bundle.getString("DocSecure.config.OpenDoc")); // NOI18N
		checkOpenDoc.setBorder(javax.swing.BorderFactory.createEmptyBorder(0,
				0, 0, 0));
		checkOpenDoc.setMargin(new java.awt.Insets(0, 0, 0, 0));

		checkWarn.setText("Mostrar aviso de documentos pendientes de subir cada");
		checkWarn.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0,
				0, 0));
		checkWarn.setMargin(new java.awt.Insets(0, 0, 0, 0));
		checkWarn.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				checkWarnActionPerformed(evt);
			}
		});

		minWarn.setValue(1);

		jLabel1.setText("minutos");

		jLabel4.setText("Dirección");

		jLabel5.setText("Puerto");

		// All four proxy inputs start disabled with the no-proxy button selected; the radio
		// handlers and loadProxyInfo enable them per mode.
		jTextField1.setEnabled(false);

		jTextField2.setEnabled(false);

		jLabel2.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/imagenes/downhere.gif")));
		jLabel2.setText("Configuración del Proxy");
		jLabel2.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		jLabel2.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				jLabel2MouseClicked(evt);
			}
		});

		// The three proxy buttons share one ButtonGroup, so selecting one deselects the other two.
		buttonGroup2.add(jRadioButton1);
		jRadioButton1.setSelected(true);
		jRadioButton1.setText("Sin proxy");
		jRadioButton1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButton1ActionPerformed(evt);
			}
		});

		buttonGroup2.add(jRadioButton2);
		jRadioButton2.setText("Detectar automáticamente");
		jRadioButton2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButton2ActionPerformed(evt);
			}
		});

		buttonGroup2.add(jRadioButton3);
		jRadioButton3.setText("Servidor proxy");
		jRadioButton3.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jRadioButton3ActionPerformed(evt);
			}
		});

		jLabel6.setText("Usuario");

		username.setEnabled(false);

		jLabel7.setText("Password");

		password.setEnabled(false);
		password.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				passwordActionPerformed(evt);
			}
		});

		// Proxy panel rows, top to bottom: the header label, the three mode buttons, address and
		// port, then user and password.
		org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(
				jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout
				.setHorizontalGroup(jPanel2Layout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(jPanel2Layout
								.createSequentialGroup()
								.add(jPanel2Layout
										.createParallelGroup(
												org.jdesktop.layout.GroupLayout.LEADING)
										.add(jPanel2Layout
												.createSequentialGroup()
												.addContainerGap()
												.add(jLabel2))
										.add(jPanel2Layout
												.createSequentialGroup()
												.add(34, 34, 34)
												.add(jPanel2Layout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.LEADING)
														.add(jPanel2Layout
																.createSequentialGroup()
																.add(jLabel4)
																.addPreferredGap(
																		org.jdesktop.layout.LayoutStyle.RELATED)
																.add(jTextField1,
																		org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
																		202,
																		org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
																.add(53, 53, 53)
																.add(jLabel5)
																.addPreferredGap(
																		org.jdesktop.layout.LayoutStyle.RELATED)
																.add(jTextField2,
																		org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																		90,
																		Short.MAX_VALUE))
														.add(jPanel2Layout
																.createSequentialGroup()
																.add(jRadioButton1)
																.add(18, 18, 18)
																.add(jRadioButton2)
																.add(18, 18, 18)
																.add(jRadioButton3)
																.add(0, 71,
																		Short.MAX_VALUE))
														.add(jPanel2Layout
																.createSequentialGroup()
																.add(jLabel6)
																.addPreferredGap(
																		org.jdesktop.layout.LayoutStyle.UNRELATED)
																.add(username,
																		org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
																		150,
																		org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
																.add(18, 18, 18)
																.add(jLabel7)
																.addPreferredGap(
																		org.jdesktop.layout.LayoutStyle.UNRELATED)
																.add(password,
																		org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																		158,
																		Short.MAX_VALUE)))))
								.add(63, 63, 63)));
		jPanel2Layout
				.setVerticalGroup(jPanel2Layout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(jPanel2Layout
								.createSequentialGroup()
								.add(jLabel2)
								.add(8, 8, 8)
								.add(jPanel2Layout
										.createParallelGroup(
												org.jdesktop.layout.GroupLayout.BASELINE)
										.add(jRadioButton1)
										.add(jRadioButton2)
										.add(jRadioButton3))
								.add(18, 18, 18)
								.add(jPanel2Layout
										.createParallelGroup(
												org.jdesktop.layout.GroupLayout.BASELINE)
										.add(jLabel5)
										.add(jTextField2,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.add(jLabel4)
										.add(jTextField1,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(
										org.jdesktop.layout.LayoutStyle.RELATED,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)
								.add(jPanel2Layout
										.createParallelGroup(
												org.jdesktop.layout.GroupLayout.BASELINE)
										.add(jLabel6)
										.add(username,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.add(jLabel7)
										.add(password,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
								.add(23, 23, 23)));

		org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(
				jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout
				.setHorizontalGroup(jPanel1Layout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(jPanel1Layout
								.createSequentialGroup()
								.addContainerGap()
								.add(jPanel1Layout
										.createParallelGroup(
												org.jdesktop.layout.GroupLayout.LEADING)
										.add(jPanel1Layout
												.createSequentialGroup()
												.add(jPanel1Layout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.LEADING)
														.add(checkOpenDoc)
														.add(jPanel1Layout
																.createSequentialGroup()
																.add(checkWarn)
																.addPreferredGap(
																		org.jdesktop.layout.LayoutStyle.UNRELATED)
																.add(minWarn,
																		org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
																		69,
																		org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(
																		org.jdesktop.layout.LayoutStyle.UNRELATED)
																.add(jLabel1)))
												.add(0, 306, Short.MAX_VALUE))
										.add(jPanel1Layout
												.createSequentialGroup()
												.add(jPanel1Layout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.LEADING)
														.add(jPanel1Layout
																.createSequentialGroup()
																.add(urlLabel)
																.addPreferredGap(
																		org.jdesktop.layout.LayoutStyle.RELATED,
																		5,
																		Short.MAX_VALUE)
																.add(url,
																		org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
																		377,
																		org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
														.add(jPanel1Layout
																.createSequentialGroup()
																.add(sizeLabel)
																.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
																.add(size,org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,69,org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
																.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
																.add(mb)
																.add(0,
																		293,
																		Short.MAX_VALUE)))
												.addContainerGap()))
								.add(jPanel2,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)));
		jPanel1Layout
				.setVerticalGroup(jPanel1Layout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(jPanel1Layout
								.createSequentialGroup()
								.addContainerGap()
								.add(jPanel1Layout
										.createParallelGroup(
												org.jdesktop.layout.GroupLayout.BASELINE)
										.add(urlLabel)
										.add(url,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
								.add(18, 18, 18)
								.add(jPanel1Layout
										.createParallelGroup(
												org.jdesktop.layout.GroupLayout.BASELINE)
										.add(sizeLabel)
										.add(mb)
										.add(size,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
								.add(18, 18, 18)
								.add(checkOpenDoc)
								.add(18, 18, 18)
								.add(jPanel1Layout
										.createParallelGroup(
												org.jdesktop.layout.GroupLayout.BASELINE)
										.add(checkWarn)
										.add(minWarn,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.add(jLabel1))
								.add(18, 18, 18)
								.add(jPanel2,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										17,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.addContainerGap(114, Short.MAX_VALUE)));

		saveAndClose.setText(bundle.getString("button.SaveAndExit")); // NOI18N
		saveAndClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				saveAndCloseActionPerformed(evt);
			}
		});

		close.setText(bundle.getString("salir")); // NOI18N
		close.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				closeActionPerformed(evt);
			}
		});

		jLabel3.setFont(new java.awt.Font("Tahoma", 0, 10));
		jLabel3.setText("eSignaDocSecure 1.7.3");

		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(
				getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(layout
						.createSequentialGroup()
						.addContainerGap()
						.add(layout
								.createParallelGroup(
										org.jdesktop.layout.GroupLayout.LEADING)
								.add(org.jdesktop.layout.GroupLayout.TRAILING,
										jPanel1,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)
								.add(org.jdesktop.layout.GroupLayout.TRAILING,
										layout
										.createSequentialGroup()
										.add(0, 319, Short.MAX_VALUE)
										.add(layout
												.createParallelGroup(
														org.jdesktop.layout.GroupLayout.LEADING)
												.add(org.jdesktop.layout.GroupLayout.TRAILING,
														layout
														.createSequentialGroup()
														.add(saveAndClose)
														.addPreferredGap(
																org.jdesktop.layout.LayoutStyle.RELATED)
														.add(close))
												.add(org.jdesktop.layout.GroupLayout.TRAILING,
														jLabel3)))).addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(
				org.jdesktop.layout.GroupLayout.LEADING).add(
				layout.createSequentialGroup()
						.addContainerGap()
						.add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.add(18, 18, 18)
						.add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(saveAndClose).add(close))
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(jLabel3)));

		// pack fixes the frame at its preferred size, which then stays, as the frame is not
		// resizable.
		pack();
	}// </editor-fold>//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.ButtonGroup buttonGroup2;
	private javax.swing.JCheckBox checkOpenDoc;
	private javax.swing.JCheckBox checkWarn;
	private javax.swing.JButton close;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JLabel jLabel7;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JRadioButton jRadioButton1;
	private javax.swing.JRadioButton jRadioButton2;
	private javax.swing.JRadioButton jRadioButton3;
	/**
	 * Proxy address, passed as proxyUrl in manual mode only.
	 */
	private javax.swing.JTextField jTextField1;
	/**
	 * Proxy port, kept and passed as text without parsing.
	 */
	private javax.swing.JTextField jTextField2;
	private javax.swing.JLabel mb;
	/**
	 * Reminder interval in minutes; the record stores it multiplied by 60000.
	 */
	private javax.swing.JSpinner minWarn;
	private javax.swing.JPasswordField password;
	private javax.swing.JButton saveAndClose;
	/**
	 * Block size; its value is stored as both buffer and max_byteblock.
	 */
	private javax.swing.JSpinner size;
	private javax.swing.JLabel sizeLabel;
	private javax.swing.JTextField url;
	private javax.swing.JLabel urlLabel;
	private javax.swing.JTextField username;

	// End of variables declaration//GEN-END:variables

	private void closeActionPerformed(ActionEvent evt) { // GEN-FIRST:event_closeActionPerformed
		try {
			evt.paramString();
		} catch (Exception e) {
		}
		// Leaves without saving: neither the store nor Docsecure.ec changes, so edits made in the
		// form are lost.
		try {
			dispose();
			this.finalize();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}// GEN-LAST:event_closeActionPerformed

	// Comprueba que el servicio responde en la URL indicada a través del proxy configurado
	private Boolean checkURL(DocSecureConf conf, String targetUrlText,
			MonThread splash, String proxyUse, String proxyUrl,
			String proxyPort, String proxyUser, String proxyPass)
			throws InterruptedException {
		Boolean res = true;
		URL targetUrl = null;
		try {
			// A URL still holding a "/services/" path is refused before any network call; the
			// splash stops, the form reappears, and false is returned without touching the URL
			// field or proxy panel.
			if (targetUrlText.contains("/services/")) {
				splash.stopThread();
				JOptionPane
						.showMessageDialog(
								null,
								"Introduzca la URL de la Plataforma (http://SERVIDOR/WEBAPP)",
								ResourceBundle.getBundle("MessagesGUI")
										.getString("error"),
								JOptionPane.INFORMATION_MESSAGE);
				res = false;
				conf.setVisible(true);
			}
			if (res) {
				// new URL throws MalformedURLException for text without a known protocol, which
				// reaches the catch below like the server errors do.
				targetUrl = new URL(targetUrlText);
				DocsecureWSClientUtil.putWSinstanceAsNull();
				// The probe returns a status code: URL_ERROR and PROXY_ERROR become exceptions
				// whose messages the catch displays, and any other value counts as reachable.
				Integer active = DocsecureManager.checkIfUrlIsActive(targetUrl,
						proxyUse, proxyUrl, proxyPort, proxyUser, proxyPass);
				if (active.equals(DocsecureManager.URL_ERROR))
					throw new Exception(
							"La URL introducida no es correcta o el servidor no está disponible. Introduzca una válida y guarde de nuevo la configuración");
				if (active.equals(DocsecureManager.PROXY_ERROR))
					throw new Exception(
							"No es posible conectar a la URL a través del Proxy. Revise la configuración e intentelo de nuevo");

				DocsecureWSClientUtil.isJaxws = true;
				splash.setText("Comprobando URL... OK!");
				// Holds the OK text on the splash for one second before the save continues.
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			// Every failure ends here: the splash stops, the message is shown, the form reappears
			// and the endpoint suffix is removed from the field, e.g. server/app/DocsecureWS?wsdl
			// becomes server/app; text without that suffix is put back unchanged.
			res = false;
			splash.stopThread();
			JOptionPane.showMessageDialog(null, e.getMessage(), ResourceBundle
					.getBundle("MessagesGUI").getString("error"),
					JOptionPane.INFORMATION_MESSAGE);
			conf.setVisible(true);
			int fin = targetUrlText.indexOf("/DocsecureWS?wsdl");
			if (fin >= 0)
				conf.url.setText(targetUrlText.substring(0, fin));
			else
				conf.url.setText(targetUrlText);

			// A proxy mode value of "0" collapses the proxy panel to 20 pixels; any other value,
			// null included, expands it to 120.
			if (proxyUse != null && proxyUse.equals("0")) {
				this.jPanel2.setSize(this.jPanel2.getWidth(), 20);
			} else
				this.jPanel2.setSize(this.jPanel2.getWidth(), 120);
		}
		return res;
	}

	/**
	 * Background worker started by saveAndCloseActionPerformed; it reads widgets both directly
	 * from the enclosing frame and through conf, which is that same frame.
	 */
	public class SaveConfigThread extends Thread {

		DocSecureConf conf;

		public SaveConfigThread(DocSecureConf screen) {
			conf = screen;
		}

		@Override
		public void run() {
			EdsConfig properties = null;
			MonThread splash = null;
			try {
				// Manual mode needs both address and port. If either is empty only a message
				// appears and the form stays visible; splash is still null then, so the stopThread
				// call in finally throws and its empty catch absorbs it.
				if (jRadioButton3.isSelected()
						&& (jTextField1.getText() == null
								|| jTextField1.getText().equals("")
								|| jTextField2.getText() == null || jTextField2
								.getText().equals(""))) {
					JOptionPane
							.showMessageDialog(
									null,
									"Los campos dirección y puerto del Proxy son obligatorios",
									ResourceBundle.getBundle("MessagesGUI")
											.getString("error"),
									JOptionPane.INFORMATION_MESSAGE);
				} else {
					conf.setVisible(false);
					splash = new MonThread("Comprobando URL...");
					splash.start();
					EdsConfigDAOGeneric ecdao = new EdsConfigDAOGeneric(
							"derby");
					// The configuration always lives in record 1; its stored values are compared
					// with the form so that only a changed URL or size is set.
					properties = ecdao.getRecord(new Integer(1));

					String direc = conf.url.getText();

					Boolean check = true;
					String use = DocsecureManager.PROXY_MODE_NONE;
					String proxyUrl = null;
					String proxyPort = null;
					String userProxy = null;
					String passProxy = null;

					// Credentials are read from the fields in auto and manual mode; manual mode also
					// passes address and port. No-proxy mode passes all four as null.
					if (jRadioButton2.isSelected()) {
						use = DocsecureManager.PROXY_MODE_AUTO;
						userProxy = username.getText();
						passProxy = new String(password.getPassword());
					} else if (jRadioButton3.isSelected())
						use = DocsecureManager.PROXY_MODE_MANUAL;

					if (use.equals(DocsecureManager.PROXY_MODE_MANUAL)) {
						proxyUrl = jTextField1.getText();
						proxyPort = jTextField2.getText();
						userProxy = username.getText();
						passProxy = new String(password.getPassword());
					}

					// checkURL shows its own error and re-displays the form on failure, so a false
					// result simply skips the save.
					check = checkURL(conf, direc, splash, use, proxyUrl,
							proxyPort, userProxy, passProxy);
					if (check) {
						splash.setText("Guardando configuración...");

						// When record 1 is missing none of the steps below run, and the form
						// hidden above is not shown again.
						if (properties != null) {
							if (!direc.equals(properties.getUrl_webservice())) {
								properties.setUrl_webservice(direc);
							}

							// The spinner value is parsed from its string form; when it differs
							// from the stored buffer, both buffer and max_byteblock take it, e.g.
							// 512 replaces both.
							Integer s = new Integer(conf.size.getValue()
									.toString());
							if (!s.equals(properties.getBuffer())) {
								properties.setBuffer(new Integer(conf.size
										.getValue().toString()));
								properties.setMax_byteblock(new Integer(
										conf.size.getValue().toString()));
							}

							if (conf.checkWarn.isSelected()) {
								// For example, 30 minutes is stored as 1,800,000.
								Integer noticeTime = (Integer) conf.minWarn
										.getValue();
								noticeTime = noticeTime * 60000; // los minutos pasados a
														// milisegundos
								properties.setNoticeTime(noticeTime);

								// The running reminder thread is stopped and a new one started
								// with the new interval; Docsecure.hiloAvisa then holds the thread
								// last started here.
								if (Docsecure.hiloAvisa != null) {
									NotifierThread nt = Docsecure.hiloAvisa;
									nt.stop();
									nt = new NotifierThread(conf.icon, noticeTime);
									nt.start();
									Docsecure.hiloAvisa = nt;
								} else {
									NotifierThread nt = new NotifierThread(
											conf.icon, noticeTime);
									nt.start();
									Docsecure.hiloAvisa = nt;
								}
							} else {
								// Zero in the record is what loadProperties reads as reminder off;
								// the stopped thread's reference stays in Docsecure.hiloAvisa.
								properties.setNoticeTime(0);
								if (Docsecure.hiloAvisa != null) {
									NotifierThread nt = Docsecure.hiloAvisa;
									nt.stop();
								}

							}

							// The flag is stored as the text "true" or "false".
							if (conf.checkOpenDoc.isSelected())
								properties.setOpenDoc("true");
							else
								properties.setOpenDoc("false");

							// saveProperties reports store errors itself and does not rethrow
							// them, so the steps below still run after a failed update.
							saveProperties(properties);

							conf.dispose();
							DocsecureManager.derbyShutDown();

							// Publishing the record in Docsecure.ec lets the next loadProperties
							// use it without reading the store.
							Docsecure.ec = properties;

							URL urlNew = new URL(properties.getUrl_webservice());
							Docsecure.urlWebService = urlNew;
							Docsecure._urlWebService = properties
									.getUrl_webservice();

							// Only the host reaches the tray icon, cut at its first colon, so
							// srv:8080 would become srv.
							String servidor = Docsecure.urlWebService.getHost();
							if (servidor.contains(":")) {
								servidor = servidor.substring(0,
										servidor.indexOf(':'));
							}
							conf.icon.updateUrlString(servidor);

							// The proxy settings are handed to DocsecureManager whether or not
							// they changed; only the restart prompt depends on
							// hasChangedProxyConfig.
							DocsecureManager.setNewProxyData(use, proxyUrl,
									proxyPort, userProxy, passProxy);

							if (hasChangedProxyConfig) {
								int res = JOptionPane
										.showConfirmDialog(
												null,
												"Para aplicar los cambios de la configuración del Proxy es necesario reiniciar la aplicación. ¿Desea cerrar la aplicación?",
												ResourceBundle.getBundle(
														"MessagesGUI")
														.getString(
																"informacion"),
												JOptionPane.YES_NO_OPTION,
												JOptionPane.INFORMATION_MESSAGE);
								if (res == JOptionPane.YES_OPTION) {
									// The temp folder path under the client path uses a backslash
									// separator; a failure deleting it is logged and does not stop
									// the pending-upload prompt that follows.
									if (ProcessCache.canCloseApp()) {
										try {
											String ruta = DocsecureManager
													.getClientPath()
													+ "\\temp";
											File f = new File(ruta);
											DocExplorer.delete(f);
										} catch (Exception ex) {
											log.errorWithTrace(
													"Error eliminando carpeta temporal",
													ex);
										}

										eSignaDocsecureIcon icon = DocSecureConf.this.icon;
										eSignaDocsecureIcon.de
												.askUploadDocumentosPendientes();
									} else
										JOptionPane
												.showMessageDialog(
														null,
														"Algunos documentos siguen en edición. Guarde los cambios y ciérrelos antes de subirlos",
														"Información",
														JOptionPane.INFORMATION_MESSAGE);
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				// Any exception from the steps above is logged and reported with a generic
				// message.
				log.errorWithTrace("Error guardando configuracion", ex);
				JOptionPane
						.showMessageDialog(
								null,
								"No se ha podido almacenar la nueva configuración",
								ResourceBundle.getBundle("MessagesGUI")
										.getString("error"),
								JOptionPane.INFORMATION_MESSAGE);
			} finally {
				try {
					splash.stopThread();
				} catch (Exception e) {
				}
				EdsConfigDAOGeneric ecdao = null;
				properties = null;
			}
		}

	}

	private void saveAndCloseActionPerformed(ActionEvent evt) { // GEN-FIRST:event_saveAndCloseActionPerformed
		try {
			evt.paramString();
		} catch (Exception e) {
		}

		// Completar la URL con el endpoint DocsecureWS?wsdl
		if (url.getText() != null && !url.getText().equals("")) {
			// A services URL keeps only what precedes "/services/" plus the endpoint, e.g.
			// server/app/services/X becomes server/app/DocsecureWS?wsdl; a GdocJAXWSService name
			// is renamed to DocsecureWS instead.
			if (url.getText().contains("/services/")) {
				String aux = url.getText().substring(0,
						url.getText().indexOf("/services/"));
				url.setText(aux.concat("/DocsecureWS?wsdl"));
			} else if (url.getText().contains("GdocJAXWSService")) {
				url.setText(url.getText().replace("GdocJAXWSService",
						"DocsecureWS"));
			}

			// Any URL still lacking DocsecureWS gets a slash if needed and then the endpoint, so
			// server/app becomes server/app/DocsecureWS?wsdl; an empty field is left empty.
			if (!url.getText().contains("DocsecureWS")) {
				if (!url.getText().endsWith("/"))
					url.setText(url.getText().concat("/"));
				url.setText(url.getText().concat("DocsecureWS?wsdl"));
			}
		}

		// The check and save run on SaveConfigThread, which leaves the event thread free while the
		// splash is showing.
		SaveConfigThread sct = new SaveConfigThread(DocSecureConf.this);
		sct.start();
	}// GEN-LAST:event_saveAndCloseActionPerformed

	private void checkWarnActionPerformed(ActionEvent evt) { // GEN-FIRST:event_checkWarnActionPerformed
		try {
			evt.paramString();
		} catch (Exception e) {
		}

		// The reminder spinner is editable only while its check box is ticked.
		if (checkWarn.isSelected())
			minWarn.setEnabled(true);
		else
			minWarn.setEnabled(false);
	}// GEN-LAST:event_checkWarnActionPerformed

	private void jLabel2MouseClicked(MouseEvent evt) {// GEN-FIRST:event_jLabel2MouseClicked
		try {
			evt.paramString();
		} catch (Exception e) {
		}

		// Toggles the proxy panel: a height of exactly 120 collapses it to 20 with the down arrow;
		// any other height, such as the initial 17 or a collapsed 20, expands it to 120 with the
		// up arrow.
		if (jPanel2.getHeight() == 120) {
			this.jPanel2.setSize(this.jPanel2.getWidth(), 20);
			jLabel2.setIcon(new ImageIcon(getClass().getResource(
					"/imagenes/downhere.gif")));
		} else {
			this.jPanel2.setSize(this.jPanel2.getWidth(), 120);
			jLabel2.setIcon(new ImageIcon(getClass().getResource(
					"/imagenes/uphere.gif")));
		}
	}

	private void jRadioButton1ActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jRadioButton1ActionPerformed
		try {
			evt.paramString();
		} catch (Exception e) {
		}

		// A click, even on the mode already selected, disables all four proxy inputs and marks the
		// proxy settings changed.
		if (jRadioButton1.isSelected()) {
			jTextField1.setEnabled(false);
			jTextField2.setEnabled(false);
			username.setEnabled(false);
			password.setEnabled(false);
			hasChangedProxyConfig = true;
		}
	}

	private void jRadioButton2ActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jRadioButton2ActionPerformed
		try {
			evt.paramString();
		} catch (Exception e) {
		}

		// Auto-detect uses only credentials, so address and port stay disabled while user and
		// password are enabled.
		if (jRadioButton2.isSelected()) {
			jTextField1.setEnabled(false);
			jTextField2.setEnabled(false);
			username.setEnabled(true);
			password.setEnabled(true);
			hasChangedProxyConfig = true;
		}
	}

	private void jRadioButton3ActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jRadioButton3ActionPerformed
		try {
			evt.paramString();
		} catch (Exception e) {
		}

		// Manual mode enables all four inputs; SaveConfigThread then requires address and port to
		// be non-empty.
		if (jRadioButton3.isSelected()) {
			jTextField1.setEnabled(true);
			jTextField2.setEnabled(true);
			username.setEnabled(true);
			password.setEnabled(true);
			hasChangedProxyConfig = true;
		}
	}

	/**
	 * Reads the event's parameter string and changes no state.
	 */
	private void formComponentShown(ComponentEvent evt) {// GEN-FIRST:event_formComponentShown
		try {
			evt.paramString();
		} catch (Exception e) {
		}
	}

	private void passwordActionPerformed(ActionEvent evt) {// GEN-FIRST:event_passwordActionPerformed
		try {
			evt.paramString();
		} catch (Exception e) {
		}
	}

	/*
	 * GESTIÓN DE PROPIEDADES
	 */
	private void loadProperties() {
		EdsConfigDAOGeneric ecdao = null;
		EdsConfig properties = null;

		try {
			// The record held in Docsecure.ec is preferred; record 1 is read from the store only
			// when that is null.
			properties = Docsecure.ec;
			if (properties == null) {
				ecdao = new EdsConfigDAOGeneric("derby");
				try {
					properties = ecdao.getRecord(new Integer(1));
				} catch (Exception e) {
					DocsecureManager.derbyShutDown();
					ecdao = new EdsConfigDAOGeneric("derby");
					properties = ecdao.getRecord(new Integer(1));
				} finally {
					DocsecureManager.derbyShutDown();
				}
			}

			if (properties != null) { // si tiene datos cogerlos
				String url = properties.getUrl_webservice();
				// A stored endpoint loses its last path segment for display, so
				// server/app/DocsecureWS?wsdl shows as server/app.
				if (url != null && url.contains("DocsecureWS")) {
					int fin = url.lastIndexOf('/');
					url = url.substring(0, fin);
				}
				this.url.setText(url);
				this.size.setValue(properties.getBuffer());
				this.checkOpenDoc.setSelected(properties.getOpenDoc());
				Integer time = properties.getNoticeTime();
				// Zero or null means the reminder is off. Otherwise milliseconds become minutes by
				// integer division, e.g. 1,800,000 shows as 30 and 90,000 as 1.
				if (time != null && time != 0) {
					checkWarn.setSelected(true);
					minWarn.setValue(time / 60000); // pasar de milisegundos a
													// minutos
				} else {
					checkWarn.setSelected(false);
					this.minWarn.setEnabled(false);
				}
			} else {
				this.checkWarn.setSelected(false);
				this.minWarn.setEnabled(false);
			}

			// Proxy data is loaded even when no record exists; an exception here also lands in the
			// catch below.
			loadProxyInfo();
		} catch (Exception ex) {
			javax.swing.JOptionPane.showMessageDialog(null, ResourceBundle
					.getBundle("MessagesGUI").getString(
							"DocSecure.error.PropertiesLoad"), ResourceBundle
					.getBundle("MessagesGUI").getString("error"),
					javax.swing.JOptionPane.INFORMATION_MESSAGE);
			log.errorWithTrace("Error cargando propiedades", ex);
		} finally {
			ecdao = null;
			properties = null;
		}
	}

	private void loadProxyInfo() {
		// The array is read by position: mode, address, port, user and password. A mode other than
		// auto or manual keeps the no-proxy default, while the four text values are copied
		// whenever they are non-null.
		String[] proxyProps = DocsecureManager.getProxyData();

		if (proxyProps[0].equals(DocsecureManager.PROXY_MODE_AUTO)) {
			this.jRadioButton2.setSelected(true);
			// The panel is expanded by a 100 ms timer on the event thread, which fires after the
			// constructor has made the frame visible.
			timer = new Timer(100, new loadProxyActionListener());
			timer.start(); // panel info proxy
			this.username.setEnabled(true);
			this.password.setEnabled(true);
		} else if (proxyProps[0].equals(DocsecureManager.PROXY_MODE_MANUAL)) {
			this.jRadioButton3.setSelected(true);
			this.jTextField1.setEnabled(true);
			this.jTextField2.setEnabled(true);
			this.username.setEnabled(true);
			this.password.setEnabled(true);

			timer = new Timer(100, new loadProxyActionListener());
			timer.start(); // panel info proxy
		}

		if (proxyProps[1] != null)
			this.jTextField1.setText(proxyProps[1]);
		if (proxyProps[2] != null)
			this.jTextField2.setText(proxyProps[2]);
		if (proxyProps[3] != null)
			this.username.setText(proxyProps[3]);
		if (proxyProps[4] != null)
			this.password.setText(proxyProps[4]);
	}

	/**
	 * Fires once: it expands the proxy panel to 120 pixels, switches to the up arrow and stops the
	 * timer held in the timer field.
	 */
	class loadProxyActionListener implements ActionListener { // despliega el
																// panel de
																// configuración del proxy
		public void actionPerformed(ActionEvent e) {
			DocSecureConf.this.jPanel2.setSize(DocSecureConf.this.jPanel2
					.getWidth(), 120);
			DocSecureConf.this.jLabel2.setIcon(new ImageIcon(getClass()
					.getResource("/imagenes/uphere.gif")));
			timer.stop();
		}
	}

	/**
	 * Writes the record through a new DAO; a DAOSysException is shown to the user and not
	 * rethrown, while unchecked exceptions reach the caller.
	 */
	private void saveProperties(EdsConfig config) {
		EdsConfigDAOGeneric ecdao = null;

		try {
			ecdao = new EdsConfigDAOGeneric("derby");
			ecdao.updateRecord(config);
		} catch (DAOSysException ex) {
			javax.swing.JOptionPane
					.showMessageDialog(
							null,
							ResourceBundle.getBundle("MessagesGUI")
									.getString("DocSecure.error.PropertiesSave"),
							ResourceBundle.getBundle("MessagesGUI").getString(
									"error"),
							javax.swing.JOptionPane.INFORMATION_MESSAGE);
		} finally {
			ecdao = null;
		}
	}

	public boolean checkOpenDoc() {
		boolean retorno = false;

		return retorno;
	}

}
