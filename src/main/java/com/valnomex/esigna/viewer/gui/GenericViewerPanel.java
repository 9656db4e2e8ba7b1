package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.data.file.FileProcessor;
import com.valnomex.esigna.api.gui.components.docviewer.Viewer;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.signer.gui.SignerWizardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * Panel de visualización de ficheros firmados con eSigna.<br/><br/>
 * 
 * 
 */
public class GenericViewerPanel extends JPanel {

	/** Constant PDF417_PANEL_ALL = 1 */
	public static final int PDF417_PANEL_ALL = 1;
	/** Constant PDF417_PANEL_MARCA_DOWN = 2 */
	public static final int PDF417_PANEL_MARCA_DOWN = 2;
	/** Constant PDF417_PANEL_LEFT = 3 */
	public static final int PDF417_PANEL_LEFT = 3;
	/** Variable esigFile="" */
	private String esigFile = "";
	/** Variable webBrowser declaration */
	private Viewer webBrowser = null;
	/** Variable detallesFirma declaration */
	private SignedDetailsPanel4 detallesFirma = null;
	/** Variable leftPanel declaration */
	private JScrollPane leftPanel;
	/** Variable rightPanel declaration */
	private JScrollPane rightPanel;
	/** Variable openedFilePathPanelVisible=false */
	private boolean openedFilePathPanelVisible = false;
	/** Variable messages declaration */
	public static ResourceBundle messages = null;
	/** Variable wizard declaration */
	public SignerWizardPanel wizard;
	/** Variable TmpPrintFile declaration */
	String TmpPrintFile;
	/** Variable isPDF417DOC=false */
	boolean isPDF417DOC = false;
	/** Variable state="0.0" */
	String state = "0.0";
	/** Variable parent declaration */
	eSignaFrame parent;

	/**
	 * Constructor of the class
	 */
	public GenericViewerPanel() {

		// Each constructor reloads the static messages bundle, so every instance shares whichever
		// bundle was loaded last.
		initComponents();
		messages = LanguageFactory.getRsBundle("MessagesGUI");
	}

	/**
	 * Constructor of the class
	 * 
	 * @param path
	 *            parameter
	 */
	public GenericViewerPanel(String path) {

		initComponents();
		this.esigFile = path;
		// The path field shows the path exactly as given; an empty or null path is not checked.
		this.openedFilePathjTextField.setText(esigFile);
		messages = LanguageFactory.getRsBundle("MessagesGUI");
	}

	/**
	 * Constructor of the class
	 * 
	 * @param path
	 *            parameter
	 * @param esf
	 *            parameter
	 */
	public GenericViewerPanel(String path, eSignaFrame esf) {

		initComponents();
		this.esigFile = path;
		// With a frame given here, SetWizardPanel() does not need to look up the Swing parent.
		this.parent = esf;
		this.openedFilePathjTextField.setText(esigFile);
		messages = LanguageFactory.getRsBundle("MessagesGUI");
	}

	/**
	 * Obtener la ruta del archivo que se visualiza.
	 * 
	 * @return java.lang.String esigFile
	 */
	public String getFilePath() {

		return esigFile;
	}

	/**
	 * Indica si está visible o no el panel donde se visualiza la ruta del archivo abierto.
	 * 
	 * @return boolean openedFilePathPanelVisible
	 */
	 
	
	public boolean getOpenedFilePathPanelVisible() {

		return openedFilePathPanelVisible;
	}

	/**
	 * Establece la visibilidad del panel donde se visualiza la ruta del archivo abierto.
	 * 
	 * @param visible
	 *            parameter
	 *            
	 */	
	
	public void setOpenedFilePathPanelVisible(boolean visible) {

		this.openedFilePathPanelVisible = visible;

		this.openedFilePathPanel.setVisible(visible);
	}

	/**
	 * Manages SetWizardPanel operation
	 * 
	 * @throws Throwable
	 *             e
	 */	 
	
	public void SetWizardPanel() throws Throwable {

		try {
			// If this class cannot be loaded, no wizard is created, wizard keeps its previous
			// value and only the stack trace is printed.
			Class.forName("com.syvoto.yguard.obf.classfile.Entorno");

			// The "exepath" property takes precedence; the working directory is only the fallback.
			String currentDir = System.getProperty("exepath");

			if (currentDir == null) {
				currentDir = System.getProperty("user.dir");
			}

			File signerplug = new File(currentDir + "//plugins//signer.xml");

			// The signing wizard exists only when plugins/signer.xml is present, so wizard can
			// stay null afterwards.
			if (signerplug.exists()) {
				if (parent == null) {
					// Precondition: without a frame from the constructor, the direct Swing parent
					// must be an eSignaFrame or this cast throws.
					parent = (eSignaFrame) getParent();
				}

				// The wizard is built for the file this panel shows, not for a separate path.
				wizard = new SignerWizardPanel(esigFile, parent);

				// oculto wizard
				wizard.setPanelVisible(false);
			}
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Manages SetWizardPanel operation
	 * 
	 * @param path
	 *            parameter
	 * @param parent
	 *            parameter
	 * @throws Throwable
	 *             e
	 */	
	
	public void SetWizardPanel(String path, eSignaFrame parent) throws Throwable {

		try {
			Class.forName("com.syvoto.yguard.obf.classfile.Entorno");

			String currentDir = System.getProperty("exepath");

			if (currentDir == null) {
				currentDir = System.getProperty("user.dir");
			}

			File signerplug = new File(currentDir + "//plugins//signer.xml");

			// Same plugin check as SetWizardPanel(), but it uses the given path and frame and
			// leaves the stored parent unchanged.
			if (signerplug.exists()) {
				wizard = new SignerWizardPanel(path, parent);

				// oculto wizard
				wizard.setPanelVisible(false);
			}
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Manages SetWizardVisible operation
	 * 
	 * @param value
	 *            parameter
	 */	 
	
	
	public void SetWizardVisible(boolean value) {

		try {
			if (value) {
				// The wizard goes into the left split only when showing; hiding leaves the left
				// component in place.
				this.viewPanel.setLeftComponent(wizard);
			}

			if (wizard != null) {
				wizard.setVisible(value);
			}

			// Signature details are hidden on both show and hide.
			if (this.detallesFirma != null) {
				this.detallesFirma.setVisible(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Manages SetDetallesVisible operation
	 * 
	 * @param value
	 *            parameter
	 */	
	
	public void SetDetallesVisible(boolean value) {

		if (value) {
			// The details panel is made visible even when value is false; the flag only decides
			// whether it goes into the left split.
			this.viewPanel.setLeftComponent(this.detallesFirma);
		}

		if (this.detallesFirma != null) {
			this.detallesFirma.setVisible(true);
		}

		if (wizard != null) {
			wizard.setPanelVisible(false);
		}
	}

	/**
	 * Manages SetWizardParent operation
	 * 
	 * @param value
	 *            parameter
	 */	
	
	public void SetWizardParent(eSignaFrame value) {

		// Requires a wizard created by SetWizardPanel; when the plugin file is absent, wizard is
		// null here.
		wizard.setHost(value);
	}

	/**
	 * Get wizard panel.
	 * 
	 * @return wizard
	 */	
	
	public SignerWizardPanel GetWizardPanel() {

		return this.wizard;
	}

	/**
	 * Manages SetSplitDivideLocation operation
	 * 
	 * @param value
	 *            parameter
	 */	
	
	public void SetSplitDivideLocation(int value) {

		this.viewPanel.setDividerLocation(value);
	}

	/**
	 * Get vertical split location.
	 * 
	 * @return int viewPanel
	 */	
	
	public int GetSplitDividerLocation() {

		return this.viewPanel.getDividerLocation();
	}

	/**
	 * Manages initComponents operation
	 */
	private void initComponents() {

		laypan = new JPanel();
		// viewPanel is static, so each new instance replaces the split pane that getViewPanel()
		// returns for all callers.
		viewPanel = new JSplitPane();
		openedFilePathPanel = new JPanel();
		openedFilePathjTextField = new JTextField();

		laypan.setLayout(new AbsoluteLayout());

		laypan.setBackground(new Color(255, 153, 0));
		laypan.setMaximumSize(new Dimension(460, 750));
		laypan.setPreferredSize(new Dimension(460, 750));
		setLayout(new BorderLayout(5, 8));

		setAutoscrolls(true);
		setMinimumSize(new Dimension(0, 0));
		setPreferredSize(new Dimension(0, 0));
		// The left side starts 345 pixels wide; getter and setter below move this divider.
		viewPanel.setDividerLocation(345);
		viewPanel.setDividerSize(10);
		viewPanel.setAlignmentY(0.3F);
		viewPanel.setMinimumSize(new Dimension(0, 0));
		viewPanel.setOneTouchExpandable(true);
		viewPanel.setPreferredSize(new Dimension(0, 0));
		add(viewPanel, BorderLayout.CENTER);
		openedFilePathPanel.setLayout(new BorderLayout());
		openedFilePathPanel.add(openedFilePathjTextField, BorderLayout.CENTER);
		openedFilePathPanel.setVisible(openedFilePathPanelVisible);
		add(openedFilePathPanel, BorderLayout.NORTH);
	}

	/**
	 * Introduce un nuevo panel en el split derecho
	 * 
	 * @param newRightPanel
	 *            parameter
	 * @param removeRight
	 *            parameter
	 */
	
	public void setRightPanel(Component newRightPanel, boolean removeRight) {

		if (removeRight) {
			// With removeRight, the old content is only cleared and newRightPanel is not shown.
			if (this.rightPanel != null) {
				this.rightPanel.removeAll();
			}
		} else {
			if (this.rightPanel != null) {
				this.rightPanel.removeAll();
			} else {
				this.rightPanel = new JScrollPane();
			}

			rightPanel.add(newRightPanel);

			// A Swing component has one parent, so wrapping newRightPanel in this new scroll pane
			// takes it out of rightPanel. The split shows the new pane.
			this.viewPanel.setRightComponent(new JScrollPane(newRightPanel));

			Dimension minimumSize = new Dimension(520, 300);
			Dimension maximumSize = new Dimension(540, 300);

			this.rightPanel.setMinimumSize(minimumSize);
			this.rightPanel.setMaximumSize(maximumSize);

			newRightPanel.setVisible(true);
			// rightPanel stays hidden; it only holds the 520 to 540 pixel width bounds.
			rightPanel.setVisible(false);
			this.viewPanel.repaint();
			this.repaint();
		}
	}

	/**
	 * Introduce un nuevo panel en el split izquierdo
	 * @param newLeftPanel
	 */
	public void setLeftPanel(Component newLeftPanel) {
		// Requires leftPanel already set by setLeftPanel(Component, boolean) with removeleft
		// false.
		this.leftPanel.removeAll();

		leftPanel.add(new JScrollPane(newLeftPanel));

		// The split shows a second wrapper for the same component; adding it here takes it from
		// the one added to leftPanel.
		this.viewPanel.setLeftComponent(new JScrollPane(newLeftPanel));

		Dimension minimumSize = new Dimension(250, 50);
		Dimension maximumSize = new Dimension(350, 50);

		this.leftPanel.setMinimumSize(minimumSize);
		this.leftPanel.setMaximumSize(maximumSize);

		newLeftPanel.setVisible(true);
		viewPanel.repaint();
		this.repaint();
	}

	/**
	 * Introduce un nuevo panel en el split izquierdo
	 * 
	 * @param newLeftPanel
	 *            parameter
	 * @param removeleft
	 *            parameter
	 */	 
	
	
	public void setLeftPanel(Component newLeftPanel, boolean removeleft) {
		if (removeleft) {
			this.leftPanel.removeAll();
		} else {
			// Without removal, a fresh scroll pane replaces leftPanel and briefly becomes the left
			// split component.
			leftPanel = new JScrollPane();
			this.viewPanel.setLeftComponent(leftPanel);
			Dimension minimumSize = new Dimension(250, 50);
			Dimension maximumSize = new Dimension(350, 50);

			this.leftPanel.setMinimumSize(minimumSize);
			this.leftPanel.setMaximumSize(maximumSize);
		}

		leftPanel.add(new JScrollPane(newLeftPanel));

		this.viewPanel.setLeftComponent(new JScrollPane(newLeftPanel));

		// The 250 to 350 pixel width bounds are applied again on both branches.
		Dimension minimumSize = new Dimension(250, 50);
		Dimension maximumSize = new Dimension(350, 50);

		this.leftPanel.setMinimumSize(minimumSize);
		this.leftPanel.setMaximumSize(maximumSize);

		newLeftPanel.setVisible(true);
		viewPanel.repaint();
		this.repaint();
	}

	/** Variable detPath="" */
	String detPath = "";

	/**
	 * Obtener fecha de verificación.
	 * 
	 * @return Date
	 */
	
	public Date getVerificationDate() {

		return null;
	}

	/** Variable fp declaration */
	FileProcessor fp = null;

	/** Variable tmpFile declaration */
	File tmpFile = null;
	/** Variable laypan declaration */
	private JPanel laypan;
	/** Variable openedFilePathPanel declaration */
	private JPanel openedFilePathPanel;
	/** Variable openedFilePathjTextField declaration */
	private JTextField openedFilePathjTextField;
	/** Variable viewPanel declaration */
	private static JSplitPane viewPanel;



	@Override
	public void finalize() {
		if (webBrowser != null) {
			webBrowser = null;
		}
	} // end finalize

	public static JSplitPane getViewPanel() {
		return viewPanel;
	}
} // end class GenericViewerPanel
