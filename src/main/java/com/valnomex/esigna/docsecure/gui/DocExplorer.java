/*
 * Shows, in a Swing window, the documents held in a local working directory, and lets the user
 * open them, upload them, refresh the list or open the configuration. loadTable scans the
 * directory and pairs each ".watch" descriptor with the document file that has the same base name,
 * building one table row per pair. The buttons hand the selected row's file name on to Docsecure,
 * UploadThread or UploadThreadMulti. getAndLoadDocument fetches a document through
 * DocsecureManager and then reloads the table. The table is a static field, and the window
 * registers itself in eSignaDocsecureIcon.de, so other classes reach this state directly.
 * initComponents must run before loadTable, because loadTable reads and replaces the table's
 * model.
 */
package com.valnomex.esigna.docsecure.gui;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.docsecure.app.DocWatch;
import com.valnomex.esigna.docsecure.app.Docsecure;
import com.valnomex.esigna.docsecure.app.DocsecureManager;
import com.valnomex.esigna.docsecure.app.MonThread;
import com.valnomex.esigna.docsecure.app.ProcessCache;
import com.valnomex.esigna.docsecure.app.UploadThread;
import com.valnomex.esigna.docsecure.app.UploadThreadMulti;
import com.valnomex.esigna.docsecure.jdic.eSignaDocsecureIcon;
import com.valnomex.esigna.docsecure.ws.client.DocSecureResponse;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

/**
 * Both constructors run the same steps, but only the three-argument one stores the tray icon, and
 * the configuration button calls that icon.
 */
public class DocExplorer extends javax.swing.JFrame {

	// Ruta del directorio temporal donde se almacenaran los documentos abiertos
	// desde Watch
	private String path;

	// Variable de ayuda para cargar la tabla
	private ArrayList aList = new ArrayList();

	// Nuestro icono
	eSignaDocsecureIcon icon;

	/**
	 * Static, so every instance shares it; it is changed only through setNameLastFile and read
	 * through getNameLastFile.
	 */
	private static String lastFileName = "";
	/**
	 * Starts as null. setError sets it to false, and nothing in this class ever sets it to true.
	 */
	public Boolean uploadResult;
	public LogToolbox log = LogToolbox
			.createLogInstance("com.valnomex.esigna.docsecure.gui.DocExplorer");

	// indica si se va a hacer multi
	public Boolean isMulti = false;

	/** CONSTRUCTOR DE LA CLASE */

	/** Creates new form DocExplorer */
	public DocExplorer(String name, String path) {
		// initComponents later replaces this title with its own fixed title, so the title is set
		// again from name once the components exist.
		super(name);
		this.path = path;
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				getClass().getResource("/imagenes/puntoValnomex.gif")));
		setLocationRelativeTo(null);
		// The look and feel is set before initComponents so that the components created there use
		// it. If it fails, the exception is swallowed and Swing's default look and feel stays.
		try {
			// Seleccion look and feel del sistema
			javax.swing.UIManager
					.setLookAndFeel(javax.swing.UIManager
							.getSystemLookAndFeelClassName());
		} catch (Exception exc) {
		}

		initComponents();
		if (name != null && !(name.equals("")))
			setTitle(name);
		// Needs tabla, which only exists after initComponents has run.
		loadTable();
		// Hands the open button to ProcessCache; btOpenActionPerformed calls
		// ProcessCache.enableButton when opening a document fails.
		ProcessCache.setOpenButton(btOpen);

		// The placeholder stays when no web service URL is configured. Otherwise any text from the
		// first colon onward is cut off, so a host of "srv:8080" is shown as "srv".
		String servidor = "CONFIGURE URL";
		if (Docsecure.urlWebService != null) {
			servidor = Docsecure.urlWebService.getHost();
			if (servidor.contains(":"))
				servidor = servidor.substring(0, servidor.indexOf(':'));
		}
		lbl_host.setText(servidor);
		// Registers this window in the icon class's static field; DocExplorerWindowClosing clears
		// it again through setDENull.
		eSignaDocsecureIcon.de = this;
	}

	// constructor que crea el DocExplorer tambien crea una referencia a su
	// icono
	public DocExplorer(String name, String path, eSignaDocsecureIcon docsecureIcon) {
		// Same sequence as the two-argument constructor, plus storing the icon that
		// btUpdate1ActionPerformed uses to open the configuration.
		super(name);
		this.path = path;
		this.icon = docsecureIcon;
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				getClass().getResource("/imagenes/puntoValnomex.gif")));
		setLocationRelativeTo(null);
		try {
			// Seleccion look and feel del sistema
			javax.swing.UIManager
					.setLookAndFeel(javax.swing.UIManager
							.getSystemLookAndFeelClassName());
		} catch (Exception exc) {
		}

		// Replaces the logger created when the field was set up with a new instance under the same
		// name.
		log = LogToolbox
				.createLogInstance("com.valnomex.esigna.docsecure.gui.DocExplorer");

		initComponents();
		if (name != null && !(name.equals("")))
			setTitle(name);
		loadTable();
		ProcessCache.setOpenButton(btOpen);
		String servidor = "CONFIGURE URL";
		if (Docsecure.urlWebService != null) {
			servidor = Docsecure.urlWebService.getHost();
			if (servidor.contains(":"))
				servidor = servidor.substring(0, servidor.indexOf(':'));

		}
		lbl_host.setText(servidor);
		eSignaDocsecureIcon.de = this;

	}

	/**
	 * This method is called from within the constructor to initialize the
	 * form.
	 */
	private void initComponents()
	{

		jScrollPane1 = new javax.swing.JScrollPane();
		// This override belongs to the table, not the model, so it stays in force after resetModel
		// swaps models. Column 0 reports ImageIcon, which makes the default renderer draw an icon
		// there even though the model says Object.
		tabla = new javax.swing.JTable() {
			public Class getColumnClass(int column) {
				if (column == 0)
					return ImageIcon.class;
				else
					return String.class;
			}
		};
		pnl_status = new javax.swing.JPanel();
		jSeparator3 = new javax.swing.JSeparator();
		lbl_host = new javax.swing.JLabel();
		btUpload = new javax.swing.JButton();
		btUpdate = new javax.swing.JButton();
		jSeparator1 = new javax.swing.JSeparator();
		jSeparator4 = new javax.swing.JSeparator();
		btOpen = new javax.swing.JButton();
		jSeparator5 = new javax.swing.JSeparator();
		btUpdate1 = new javax.swing.JButton();

		setTitle("Documentos en edici\u00f3n");
		setBackground(new java.awt.Color(204, 204, 204));
		setResizable(false);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowActivated(java.awt.event.WindowEvent evt) {
				DocExplorerWindowActivated(evt);
			}

			public void windowClosing(java.awt.event.WindowEvent evt) {
				DocExplorerWindowClosing(evt);
			}
		});

		// Five columns, no rows, and no editable cells: an icon, the hidden file-name key, the
		// name, the expediente and the hidden size. resetModel builds the same model again.
		tabla
				.setModel(new javax.swing.table.DefaultTableModel(
						new Object[][] {

						}, new String[] { " ", "Iddocversion", "Nombre",
								"Expediente", "Size" }) {
					Class[] types = new Class[] { java.lang.Object.class,
							java.lang.String.class, java.lang.String.class,
							java.lang.String.class, java.lang.String.class };
					boolean[] canEdit = new boolean[] { false, false, false,
							false, false };

					public Class getColumnClass(int columnIndex) {
						return types[columnIndex];
					}

					public boolean isCellEditable(int rowIndex, int columnIndex) {
						return canEdit[columnIndex];
					}
				});
		tabla.setRowSelectionAllowed(true);
		tabla.setColumnSelectionAllowed(true);
		tabla.setColumnSelectionAllowed(true);
		tabla.getTableHeader().setReorderingAllowed(false);
		JTableHeader head = tabla.getTableHeader();
		head.setReorderingAllowed(false);
		tabla.setTableHeader(head);

		jScrollPane1.setViewportView(tabla);
		tabla.getColumnModel().getSelectionModel().setSelectionMode(
				javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Column 0 is fixed at 20 pixels for the icon. Columns 1 and 4 are pinned to zero width,
		// so the key and the size are hidden but still readable through the model. Only name and
		// expediente show as text.
		tabla.getColumnModel().getColumn(0).setMinWidth(20);
		tabla.getColumnModel().getColumn(0).setPreferredWidth(20);
		tabla.getColumnModel().getColumn(0).setMaxWidth(20);
		tabla.getColumnModel().getColumn(1).setMinWidth(0);
		tabla.getColumnModel().getColumn(1).setPreferredWidth(0);
		tabla.getColumnModel().getColumn(1).setMaxWidth(0);
		tabla.getColumnModel().getColumn(2).setMinWidth(150);
		tabla.getColumnModel().getColumn(2).setPreferredWidth(200);
		tabla.getColumnModel().getColumn(2).setMaxWidth(250);
		tabla.getColumnModel().getColumn(3).setMinWidth(300);
		tabla.getColumnModel().getColumn(3).setPreferredWidth(350);
		tabla.getColumnModel().getColumn(3).setMaxWidth(400);
		tabla.getColumnModel().getColumn(4).setMinWidth(0);
		tabla.getColumnModel().getColumn(4).setPreferredWidth(0);
		tabla.getColumnModel().getColumn(4).setMaxWidth(0);
		pnl_status.setBackground(new java.awt.Color(204, 204, 204));
		pnl_status.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		jSeparator3.setOrientation(javax.swing.SwingConstants.VERTICAL);

		// 4 is SwingConstants.RIGHT, so the host text is right-aligned.
		lbl_host.setHorizontalAlignment(4);
		lbl_host.setText("WS Host");

		// The status strip holds a vertical separator and the host label, which is kept at 370
		// pixels wide and 26 high.
		org.jdesktop.layout.GroupLayout pnl_statusLayout = new org.jdesktop.layout.GroupLayout(
				pnl_status);
		pnl_status.setLayout(pnl_statusLayout);
		pnl_statusLayout.setHorizontalGroup(pnl_statusLayout.createParallelGroup(
				org.jdesktop.layout.GroupLayout.LEADING).add(
				pnl_statusLayout.createSequentialGroup().add(jSeparator3,
						org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1,
						org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, -1,
								Short.MAX_VALUE).add(
								lbl_host,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 370,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.addContainerGap()));
		pnl_statusLayout.setVerticalGroup(pnl_statusLayout.createParallelGroup(
				org.jdesktop.layout.GroupLayout.LEADING).add(
				pnl_statusLayout.createSequentialGroup().add(
						pnl_statusLayout.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING).add(
								jSeparator3).add(
								lbl_host,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 26,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).add(
						1, 1, 1)));

		btUpload.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/imagenes/upload.gif")));
		btUpload.setText("Subir documento");
		btUpload.setToolTipText("Subir documento");
		btUpload.setBorderPainted(false);
		btUpload.setFocusPainted(false);
		btUpload.setFocusable(false);
		btUpload.setRequestFocusEnabled(false);
		btUpload.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btUploadActionPerformed(evt);
			}
		});

		btUpdate.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/imagenes/arrow-circle-double.gif")));
		btUpdate.setText("Refrescar tabla");
		btUpdate.setToolTipText("Actualizar");
		btUpdate.setBorderPainted(false);
		btUpdate.setFocusPainted(false);
		btUpdate.setFocusable(false);
		btUpdate.setPreferredSize(new java.awt.Dimension(132, 24));
		btUpdate.setRequestFocusEnabled(false);
		btUpdate.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btUpdateActionPerformed(evt);
			}
		});

		jSeparator1.setOrientation(javax.swing.SwingConstants.VERTICAL);

		jSeparator4.setOrientation(javax.swing.SwingConstants.VERTICAL);

		btOpen.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/imagenes/folder-open-document.gif")));
		btOpen.setText("Abrir Documento");
		btOpen.setToolTipText("Abrir documento");
		btOpen.setBorder(javax.swing.BorderFactory
				.createEmptyBorder(1, 1, 1, 1));
		btOpen.setBorderPainted(false);
		btOpen.setDefaultCapable(false);
		btOpen.setFocusPainted(false);
		btOpen.setFocusable(false);
		btOpen.setPreferredSize(new java.awt.Dimension(132, 24));
		btOpen.setRequestFocusEnabled(false);
		btOpen.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btOpenActionPerformed(evt);
			}
		});

		jSeparator5.setOrientation(javax.swing.SwingConstants.VERTICAL);

		btUpdate1.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/imagenes/cog.gif")));
		btUpdate1.setText("Configuraci\u00f3n");
		btUpdate1.setToolTipText("Actualizar");
		btUpdate1.setBorderPainted(false);
		btUpdate1.setFocusPainted(false);
		btUpdate1.setFocusable(false);
		btUpdate1.setPreferredSize(new java.awt.Dimension(132, 24));
		btUpdate1.setRequestFocusEnabled(false);
		btUpdate1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btUpdate1ActionPerformed(evt);
			}
		});

		// The button row is laid out with 18-pixel gaps and separators between buttons, and the
		// table sits below at a fixed height of 266.
		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(
				getContentPane());
		getContentPane().setLayout(layout);
		layout
				.setHorizontalGroup(layout.createParallelGroup(
						org.jdesktop.layout.GroupLayout.LEADING)
						.add(pnl_status, -1, -1, Short.MAX_VALUE)
						.add(
								layout.createSequentialGroup().addContainerGap().add(
										jScrollPane1).addContainerGap())
						.add(
								layout.createSequentialGroup().add(20, 20, 20).add(
										btOpen,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										-1,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(18,
										18, 18).add(
										jSeparator1,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										-1,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(18,
										18, 18).add(btUpload).add(18, 18, 18).add(
										jSeparator4,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										-1,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(18,
										18, 18).add(
										btUpdate,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										-1,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(
										jSeparator5,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										-1,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(18,
										18, 18).add(
										btUpdate1,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										-1,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addContainerGap(
										22, Short.MAX_VALUE)));
		layout.setVerticalGroup(layout.createParallelGroup(
				org.jdesktop.layout.GroupLayout.LEADING).add(
				layout
						.createSequentialGroup()
						.add(15, 15, 15)
						.add(
								layout
										.createParallelGroup(
												org.jdesktop.layout.GroupLayout.LEADING)
										.add(
												btOpen,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.add(jSeparator1,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												28,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.add(btUpload)
										.add(jSeparator4,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												28,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.add(btUpdate,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.add(jSeparator5,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												28,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.add(btUpdate1,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).add(11, 11, 11).add(
								jScrollPane1,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
								266,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(
								org.jdesktop.layout.LayoutStyle.RELATED, -1, Short.MAX_VALUE)
						.add(
								pnl_status,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, -1,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)));

		// Sizes the frame to the preferred layout; the window is not resizable, so these sizes are
		// final.
		pack();
	}

	/**
	 * Indica si hay documentos pendientes en la tabla
	 */
	public Boolean areDocsInTable() {
		// True as soon as there is at least one row, whether or not any row is selected.
		Boolean res = false;
		if (tabla.getRowCount() > 0)
			res = true;
		return res;
	}

	/** Evento que lanza la ventana */
	private void DocExplorerWindowActivated(java.awt.event.WindowEvent evt) {
		// When evt is null, paramString throws and the empty catch absorbs it. That lets handlers
		// such as btUploadActionPerformed be called directly with null.
		try {
			evt.paramString();
		} catch (Exception e) {
		}

		// Set on every activation, so closing the window only hides it and does not dispose it.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setVisible(true);
	}

	/** Evento que captura el click sobre "subir documento" */
	private void btUploadActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			evt.paramString();
		} catch (Exception e) {
		}
		// Does nothing if the table is empty or no row is selected; the upload itself runs on its
		// own thread.
		if (tabla.getRowCount() > 0 && tabla.getSelectedRow() > -1) {
			UploadThread ut = new UploadThread(this, true);
			ut.start();

		}
	}

	/** Evento que captura el click sobre "actualizar" */
	private void btUpdateActionPerformed(java.awt.event.ActionEvent evt) {

		try {
			evt.paramString();
		} catch (Exception e) {
		}
		loadTable();

	}

	/** Evento que captura el click sobre "abrir documento" */
	private void btOpenActionPerformed(java.awt.event.ActionEvent evt) {
		String iddocversion = "";
		try {
			evt.paramString();
		} catch (Exception e) {
		}
		if (tabla.getRowCount() > 0 && tabla.getSelectedRow() > -1) {

			// Column 1 holds the document's file name, such as "abc.pdf". The path passed on is
			// therefore the working directory plus separator plus "abc.pdf".
			iddocversion = tabla.getModel().getValueAt(tabla.getSelectedRow(), 1).toString();
			String docPath = "";

			docPath = path.concat(File.separator).concat(iddocversion);

			try {
				Docsecure.openDocument(iddocversion, docPath, this);
			} catch (Exception ex) {
				// After logging, the open button is re-enabled through ProcessCache so the user
				// can try again.
				log.errorWithTrace(("Ha ocurrido un error abriendo el " 
						+ "documento"), ex);
				ProcessCache.enableButton();
			}

		}
	}

	/**
	 * Le notifica al usuario que el documento fue cerrado y le pregunta si
	 * deasea subirlo luego
	 */
	public void warnDocClosed(String iddocversion) {
		// With a null parent the dialog is centred on the screen and not on this window.
		int n = JOptionPane.showConfirmDialog(null,
				("\u00bfDesea subir los cambios del documento al servidor?"),
				"Informaci\u00f3n", JOptionPane.YES_NO_OPTION);
		if (n == JOptionPane.YES_OPTION) {
			// seleccionar el guid en el jtable y subir
			int row = -1;
			for (int x = 0; x < tabla.getRowCount(); x++) {
				String guid = tabla.getModel().getValueAt(x, 1).toString();
				// The first row whose key, or key without its last extension, equals the id is
				// taken.
				if (matchesKey(guid, iddocversion)) {
					row = x;
					break;
				}
			}
			// If no row matches, nothing is uploaded even though the user answered yes.
			if (row != -1) {
				tabla.setRowSelectionInterval(row, row);
				// Goes through the same guard as a click, and the selection set just before is
				// what makes it pass.
				btUploadActionPerformed((ActionEvent) null);
			}
		}
	}

	/** Indica si la clave de la fila corresponde al documento */
	private static boolean matchesKey(String key, String id) {
		// Matches either the whole key or the key without its last extension. "abc.pdf" matches
		// "abc" and "abc.pdf"; "a.b.pdf" matches "a.b" but not "a"; "abc" matches only "abc".
		int dot = key.lastIndexOf('.');
		return key.equals(id) || (dot != -1 && key.substring(0, dot).equals(id));
	}

	/** Marca la subida como fallida */
	public void setError() {
		// Only the false case is recorded here.
		uploadResult = false;
	}

	/** Inicia la subida de archivos en modo Multi */
	public void makeMultiUpload(MonThread sps) throws InterruptedException {
		// The thread is given this window and the monitor, and the method returns at once without
		// waiting for the upload.
		UploadThreadMulti ut = new UploadThreadMulti(this, sps);
		ut.start();

	}

	/** Le pregunta el usuario si desea subir todos los documentos pendientes */
	public void askUploadDocumentosPendientes() {
		// The JVM ends here when there are no rows or the user declines. Only a yes keeps the
		// process alive for the bulk upload.
		try {
			if (tabla.getRowCount() > 0) {
				// The controls are disabled before the question and are not re-enabled in this
				// method, whichever answer is given.
				changeEnableAll(false);
				int n = JOptionPane
						.showConfirmDialog(
								null,
								"Tiene documentos pendientes de subir. \u00bfDesea subirlos a los expedientes correspondientes?",
								"Informaci\u00f3n", JOptionPane.YES_NO_OPTION);
				if (n == JOptionPane.YES_OPTION) {
					// Turns off the warning flag on every cached process before the bulk upload
					// starts. The cache lock keeps a process thread from removing its entry
					// meanwhile.
					synchronized (ProcessCache.class) {
					Iterator it = ProcessCache.hm.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, ProcessCache.ProcessThread> e = (Map.Entry<String, ProcessCache.ProcessThread>) it
								.next();
						e.getValue().setWarn(false);
					}
					}
					// The monitor is created here and passed on, so the multi-upload thread owns
					// it.
					MonThread sps = new MonThread("Subiendo documentos...");
					makeMultiUpload(sps);
				} else {
					System.exit(0);
				}
			} else {
				System.exit(0);
			}

		} catch (Exception e) {
			log.errorWithTrace("Error subiendo documentos al cerrar", e);
		}
	}

	/** Metodo que define si la gui puede interactuar o no con el usuario */
	public void changeEnableAll(Boolean enabled) {
		// Disables or enables all four buttons and the table together.
		btOpen.setEnabled(enabled);
		btUpdate.setEnabled(enabled);
		btUpdate1.setEnabled(enabled);
		btUpload.setEnabled(enabled);

		tabla.setEnabled(enabled);
	}

	/**
	 * Metodo que permite setear la linea donde se encuentra cierto documento
	 * como abierto o no
	 */
	public void setDocumentAsOpened(String iddocversion, Boolean open) {
		// The icon goes in column 0 of the matching row: edit.png while the document is open, or
		// null, which leaves a blank cell, when it is closed. Nothing changes if no row matches.
		if (tabla.getRowCount() > 0) {
			for (int i = 0; i < tabla.getRowCount(); i++) {
				String aux = tabla.getModel().getValueAt(i, 1).toString();
				// Only the first row whose key, or key without its last extension, equals the id
				// is changed.
				if (matchesKey(aux, iddocversion)) {
					ImageIcon im = null;
					if (open) {
						im = new ImageIcon(Toolkit.getDefaultToolkit()
								.getImage(
										Docsecure.class
												.getResource("/imagenes/edit.png")));
					}
					tabla.setValueAt(im, i, 0);

					break;
				}
			}
			return;
		}
	}

	/** Abre el documento */
	public void abrirDocument(String path) {
		// getDesktop sits outside the inner try, so if it fails, for example on a platform without
		// Desktop support, the outer catch shows the same message.
		Desktop desktop = Desktop.getDesktop();
		try {
			try {

				desktop.open(new File(path));
			} catch (IOException e1) {
				// The message and title come from the MessagesGUI resource bundle. The dialog is
				// informational and nothing is thrown back to the caller.
				JOptionPane.showMessageDialog(null, ResourceBundle
						.getBundle("MessagesGUI").getString(
								"DocSecure.error.AbrirDoc"),
						ResourceBundle.getBundle("MessagesGUI").getString(
						"error"), JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(null, ResourceBundle.getBundle(
					"MessagesGUI").getString("DocSecure.error.AbrirDoc"),
					ResourceBundle.getBundle("MessagesGUI").getString(
					"error"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/** Evento que captura el cierre de la ventana */

	private void DocExplorerWindowClosing(java.awt.event.WindowEvent evt) {
		try {
			evt.paramString();
		} catch (Exception e) {
		}
		// Drops the icon's reference to this window. Because of HIDE_ON_CLOSE the window is
		// hidden, not disposed.
		eSignaDocsecureIcon.setDENull();
	}


	/** Borra el directorio y su contenido */
	public static void delete(File file) throws IOException {

		// Recursive: files are deleted first, and a directory is removed only if it is empty after
		// its children are processed. The boolean results of File.delete are ignored, so a failed
		// delete goes unreported.
		if (file.isDirectory()) {
			if (file.list().length == 0) {
				file.delete();
			} else {
				String[] files = file.list();

				for (String temp : files) {
					File fileDelete = new File(file, temp);

					delete(fileDelete);
				}

				if (file.list().length == 0) {
					file.delete();
				}
			}
		} else {

			file.delete();
		}
	}

	/** Evento que captura el click sobre "configuraci\u00f3n" */
	private void btUpdate1ActionPerformed(java.awt.event.ActionEvent evt) {
		try {
			evt.paramString();
		} catch (Exception e) {
		}
		// The wait cursor stays on through the 500 ms pause and the openConfig call, and is
		// restored afterwards.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		// icon is set only by the three-argument constructor.
		icon.openConfig();
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}


	/** Setea una nueva URL */
	public void setNewUrl(String url) {
		// Shows the text as given, without the colon trimming the constructors apply.
		this.lbl_host.setText(url);
	}

	/** Obtiene y carga un documento, lo abre de ser necesario */
	public void getAndLoadDocument(String guidruta) throws Exception {
		try {
			// Only the part before the first "#" is used. With no "#", datos[0] is the whole
			// string.
			String[] datos = guidruta.split("#");
			DocsecureManager dsm = null;
			try {
				// A failed constructor is passed on to the caller.
				dsm = new DocsecureManager(Docsecure.urlWebService);
			} catch (Exception e) {
				throw e;
			}
			// The text before "#" is both parsed into a DocWatch and passed on unchanged to
			// doAction and getDocumentPath.
			DocWatch dw = DocsecureManager.parseWatch(datos[0]);
			// The controls are disabled while doAction runs and re-enabled whether it completes or
			// throws.
			changeEnableAll(false);

			// INICIAR LA RECUPERACIÓN DEL DOCUMENTO
			DocSecureResponse dsr;
			try {
				dsr = dsm.doAction(dw, datos[0]);
			} finally {
				changeEnableAll(true);
			}
			// final de iniciar la recuperación del documento

			loadTable();
			// Code 0 opens the document only if the configuration asks for it. Any code other than
			// 0 and 99 restores the window and shows the server's description. Code 99 shows
			// nothing.
			if (dsr.getCodResultado() == 0) {
				if (Docsecure.ec.getOpenDoc()) {
					// The wrapper resolves the local document path from the same text that was
					// parsed into the DocWatch.
					CSWrapper wrap = new CSWrapper();
					String rutaDoc = wrap.getDocumentPath(datos[0]);
					dsm.openDoc(dw.getiddocversion(), rutaDoc, this);
				}
			} else if (dsr.getCodResultado() != 99) {
				setVisible(true);
				setState(JFrame.NORMAL);
				JOptionPane.showMessageDialog(null, dsr.getDescripcion(),
						ResourceBundle.getBundle("MessagesGUI").getString(
								"error"), JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e) {
			// Rethrown unchanged; the finally below still runs first.
			throw e;
		} finally {

			// Runs on success and on failure, including when the DocsecureManager constructor
			// throws.
			DocsecureManager.derbyShutDown();
		}
	}

	/** Carga la tabla */
	public void loadTable() {
		File dir = null;
		DocsecureManager docman = null;
		DocWatch docwatch = null;
		String aux = "";
		try {
			dir = new File(path);
			docman = new DocsecureManager();
			// Cleared on every call, so rows from an earlier load never pile up.
			aList.clear();
			if (dir.exists() && dir.isDirectory()) {
				String[] archs = dir.list();
				// For each name ending in ".watch", every name in the directory is checked for a
				// pairing. "abc.watch" has the base "abc", and "abc.pdf" reduces to "abc", so they
				// pair and "abc.pdf" becomes the row key.
				for (int i = 0; i < archs.length; i++) {
					for (int j = 0; j < archs.length; j++) {
						if (archs[i].endsWith(".watch")) {
							aux = archs[j];
							// Strips the last extension, so "abc.pdf" becomes "abc". Only the text
							// from the last dot on is removed.
							if (aux.indexOf(".watch") == -1
									&& aux.lastIndexOf('.') != -1)
								aux = aux.substring(0, aux
										.lastIndexOf('.'));
							if (aux.equals(archs[i].substring(0, archs[i]
									.indexOf(".watch")))) {
								// The descriptor is read from its full path in the working
								// directory.
								docwatch = DocsecureManager.parseWatch(path
										.concat(File.separator).concat(
												archs[i]));
								// The open or closed icon is read from the current model before
								// resetModel discards it, so the edit mark set by
								// setDocumentAsOpened survives a refresh.
								ImageIcon op = null;
								if (tabla.getRowCount() > 0) {
									for (int x = 0; x < tabla.getRowCount(); x++) {
										String guid = tabla.getModel()
												.getValueAt(x, 1)
												.toString();
										if (matchesKey(guid, docwatch
												.getiddocversion())) {
											op = (ImageIcon) tabla
													.getModel()
													.getValueAt(x, 0);
											break;
										}
									}
								}

								// Slashes become backslashes, the file name is dropped and the
								// last remaining folder is kept, with "-" turned into "/". For
								// example, "C:/tmp/EXP-7/f.pdf" becomes "C:\tmp\EXP-7", then
								// "EXP-7", then "EXP/7".
								String dp = docwatch.getDocpath();
								try {
									String dpAux = dp.replace("/", "\\");
									dpAux = dpAux.substring(0, dpAux
											.lastIndexOf('\\'));

									if (dpAux.contains("\\"))
										dpAux = dpAux.substring(dpAux
												.lastIndexOf('\\') + 1);
									dpAux = dpAux.replace("-", "/");
									aList
											.add(new Object[] {
													op,
													archs[j],
													docwatch
															.getName(),
													dpAux,
													String
															.valueOf(docwatch
																	.getSize()) });
								} catch (Exception e) {
									// This fallback keeps the whole directory part of the path as
									// the expediente instead of only its last folder.
									dp = dp.replace("/", "\\");
									dp = (dp.substring(0, dp.lastIndexOf('\\')));
									aList
											.add(new Object[] {
													op,
													archs[j],
													docwatch
															.getName(),
													dp,
													String
															.valueOf(docwatch
																	.getSize()) });
								}
							}
						}
					}
				}

				// The model is replaced only after every row has been collected, because the loop
				// above reads icons from the old model.
				resetModel(); //recrea el table

				DefaultTableModel dm = (DefaultTableModel) tabla.getModel();
				for (int i = 0; i < aList.size(); i++) {
					Object[] obs = (Object[]) aList.get(i);
					dm.addRow(obs);
				}

				tabla.setRowSelectionAllowed(true);
				tabla.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			} else {
				// When the working directory is missing, the window is disposed instead of showing
				// an empty table.
				this.dispose();
			}
		} catch (Exception ex) {
			// Any failure is logged and the table keeps its previous model and rows.
			log.errorWithTrace("Error construyendo la tabla. Si es en la "
					+ "carga de la aplicacion es normal", ex);
		} finally {
			dir = null;
			docman = null;
			docwatch = null;
			aux = "";
		}

	}

	/** Resetea el modelo del table, en caso que haya cambios */
	private void resetModel() {
		// Each call builds a fresh, empty model with the same five read-only columns.
		tabla.setModel(new javax.swing.table.DefaultTableModel(
				new Object[][] {

				}, new String[] { " ", "Iddocversion", "Nombre", "Expediente",
						"Size" }) {
			Class[] types = new Class[] { java.lang.Object.class,
					java.lang.String.class, java.lang.String.class,
					java.lang.String.class, java.lang.String.class };
			boolean[] canEdit = new boolean[] { false, false, false, false,
					false };

			public Class getColumnClass(int columnIndex) {
				return types[columnIndex];
			}

			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit[columnIndex];
			}
		});
		// Setting a new model rebuilds the table's columns, so the widths and the hidden columns
		// have to be applied again.
		tabla.getColumnModel().getSelectionModel().setSelectionMode(
				javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		tabla.getColumnModel().getColumn(0).setMinWidth(20);
		tabla.getColumnModel().getColumn(0).setPreferredWidth(20);
		tabla.getColumnModel().getColumn(0).setMaxWidth(20);
		tabla.getColumnModel().getColumn(1).setMinWidth(0);
		tabla.getColumnModel().getColumn(1).setPreferredWidth(0);
		tabla.getColumnModel().getColumn(1).setMaxWidth(0);
		tabla.getColumnModel().getColumn(2).setMinWidth(150);
		tabla.getColumnModel().getColumn(2).setPreferredWidth(200);
		tabla.getColumnModel().getColumn(2).setMaxWidth(250);
		tabla.getColumnModel().getColumn(3).setMinWidth(300);
		tabla.getColumnModel().getColumn(3).setPreferredWidth(350);
		tabla.getColumnModel().getColumn(3).setMaxWidth(400);
		tabla.getColumnModel().getColumn(4).setMinWidth(0);
		tabla.getColumnModel().getColumn(4).setPreferredWidth(0);
		tabla.getColumnModel().getColumn(4).setMaxWidth(0);
	}

	/** Abre la ventana */
	public void abrirVentana() {
		// The table is refreshed before showing, so the window reflects the directory as it is
		// now.
		loadTable();
		setVisible(true);
	}
	

	// Variables
	private JButton btOpen;
	private JButton btUpdate;
	private JButton btUpdate1;
	private JButton btUpload;
	private JScrollPane jScrollPane1;
	private JSeparator jSeparator1;
	private JSeparator jSeparator3;
	private JSeparator jSeparator4;
	private JSeparator jSeparator5;
	private JLabel lbl_host;
	private JPanel pnl_status;
	/**
	 * Static, so any outside caller and every instance share the one table that initComponents
	 * assigned last.
	 */
	public static JTable tabla;

	/**
	 * Overwrites the single value shared by all instances.
	 */
	public static void setNameLastFile(String name) {
		lastFileName = name;
	}
	
	public static String getNameLastFile(){
		return lastFileName;
	}

}
