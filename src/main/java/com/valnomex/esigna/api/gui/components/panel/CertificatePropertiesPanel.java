package com.valnomex.esigna.api.gui.components.panel;

import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.ExtensionFileFilter;
import com.valnomex.esigna.api.util.FileToolbox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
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
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.layout.GroupLayout;

/**
 * This class, extending JDialog, shows certificate properties.
 */
public class CertificatePropertiesPanel extends JDialog {

	/** Certificate details */
	private Map detalles;

	/** Reference to the X509Certificate to show the details */
	private X509Certificate cert = null;

	private ClientCertificate ccertificate = null;
	/**
	 * The dialog title and save and overwrite messages come from this bundle. The labels in
	 * initComponents load "MessagesGUI" directly through ResourceBundle.getBundle.
	 */
	private ResourceBundle messages = LanguageFactory.getRsBundle("MessagesGUI");

	/** Certificate extension for saving to file */
	private static final String CERT_EXTENSION = "crt";

	/**
	 * Constructor
	 * 
	 * @param cert
	 *            X509Certificate
	 */
	public CertificatePropertiesPanel(X509Certificate cert) {
		this.buildDialog(cert);
	}

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            Parent frame
	 * @param modal
	 *            Boolean to show as modal or not
	 * @param cert
	 *            X509Certificate
	 */
	public CertificatePropertiesPanel(java.awt.Frame parent, boolean modal, X509Certificate cert) {
		super(parent, modal);
		this.buildDialog(cert);
	}

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            Parent dialog
	 * @param modal
	 *            Boolean to show as modal or not
	 * @param cert
	 *            X509Certificate
	 */
	public CertificatePropertiesPanel(java.awt.Dialog parent, boolean modal, X509Certificate cert) {
		super(parent, modal);
		this.buildDialog(cert);
	}
	
	/**
	 * Builds the dialog
	 * @param c Certificate to be shown
	 */
    private void buildDialog (X509Certificate c) {
        // initComponents must run first because it creates every label and the list used below.
        // Any earlier access would throw NullPointerException.
        initComponents();

        // Sets the save link color to blue
        LB_SaveCert.setForeground(Color.BLUE);

        // setDefaultLookAndFeelDecorated is static on JDialog. It only affects dialogs created
        // after this call, not this one.
        this.setDefaultLookAndFeelDecorated(false);
        this.setTitle(messages.getString("CertificatePropertiesPanel.title"));

        // cert must be set before the ClientCertificate is built, and it is kept for the save
        // action, which writes its DER encoding.
        cert = c;
        ccertificate = new ClientCertificate(cert);
        // The list shows the map's keys. Selecting one looks its value up again in this map.
        detalles = ccertificate.getAttributes();

        // Create a list with the keys of the certificate attributes
        attList.setListData(detalles.keySet().toArray());

        // This runs last because it reads ccertificate, which was assigned just above.
        setGeneralText();
    }
    
    /**
     * Sets certificates details in the GUI,
     */
    private void setGeneralText() {
    	// The subject is wrapped every 60 characters so a long name spans several lines inside the
    	// label instead of widening the fixed-size panel.
    	lbSubject.setText(wrapHTMLInLines(ccertificate.getFormattedCommonName(), 60));
    	lbIssuer.setText(ccertificate.getCertificationAuthorityName());
    	lbSince.setText(ccertificate.isValidSince());
    	lbTo.setText(ccertificate.isValidTo());
    }
    
    /**
     * Puts an HTML mark <br> every col characters of the text
     * @param text String to put the html marks <br>
     * @param col  Number of columns separating newlines
     * @return String. Text with the html marks inserted; null or empty text is returned unchanged
     */
    private String wrapHTMLInLines(String text, int col) {
        // The <br> is written straight after the last completed word, so a break never splits a
        // word. For example, "abc de" with col 3 gives "<html>abc <br>de</html>".
        String sep = "<br>";
        int lineChars = 0;

        // Null or empty text is returned as is, without the <html> wrapper.
        if(text == null || text.equals(""))
            return text;

        StringBuffer strb = new StringBuffer(text.length());
        StringBuffer word = new StringBuffer();

        strb.append("<html>");
        // lineChars counts characters since the last break. A break is added once lineChars reaches col, checked
        // before the increment.
        for(int i=0;i < text.length(); i++) {
            char ch = text.charAt(i);
            if (Character.isSpaceChar(ch)) {
                word.append(ch);
                strb.append(word);

                //start new word
                word = new StringBuffer();
            }
            else if (ch == '\n') {
                word.append(ch);
                strb.append(word);

                //start new word
                word = new StringBuffer();
                lineChars = 0;
            }
            else {
                word.append(ch);
            }
            if (lineChars==col){
                strb.append(sep);
                lineChars = 0;
            }
            // After a break or newline, lineChars is 1 when the next character is read, not 0.
            lineChars++;
        }
        //append last word
        strb.append(word);
        // The <html> prefix and suffix make a JLabel render the <br> marks as line breaks.
        strb.append("</html>");
        return strb.toString();
    }

	/** Initialization of components */
    private void initComponents() {
        genText = new JTextPane();
        pPanel = new JTabbedPane();
        genPanel = new JPanel();
        lbIco = new JLabel();
        lbTitle = new JLabel();
        sep1 = new JSeparator();
        lbEmitidoA = new JLabel();
        lbEmitidoPor = new JLabel();
        lbDesde = new JLabel();
        lbHasta = new JLabel();
        lbSubject = new JLabel();
        lbIssuer = new JLabel();
        lbSince = new JLabel();
        lbTo = new JLabel();
        sep3 = new JSeparator();
        LB_SaveCert = new JLabel();
        detPanel = new JPanel();
        tit = new JLabel();
        detTextScroll = new JScrollPane();
        detText = new JTextPane();
        attListScroll = new JScrollPane();
        attList = new JList();
        jPanel1 = new JPanel();
        btClose = new JButton();

        genText.setFont(new Font("Verdana", 0, 10));
        genText.setDisabledTextColor(new Color(0, 0, 0));
        genText.setEnabled(false);

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        genPanel.setBackground(new Color(255, 255, 255));
        genPanel.setBorder(BorderFactory.createBevelBorder(1));

        // The icon is loaded from the classpath root, so /img/cer.gif must be packaged with the
        // application.
        lbIco.setIcon(new ImageIcon(this.getClass().getResource("/img/cer.gif")));

        lbTitle.setFont(new Font("Verdana", 1, 12));
        ResourceBundle bundle = ResourceBundle.getBundle("MessagesGUI");
        lbTitle.setText(bundle.getString("CertificatePropertiesPanel.general.title"));

        lbEmitidoA.setFont(new Font("Verdana", 1, 11));
        lbEmitidoA.setText(bundle.getString("CertificatePropertiesPanel.general.subject"));

        lbEmitidoPor.setFont(new Font("Verdana", 1, 11));
        lbEmitidoPor.setText(bundle.getString("CertificatePropertiesPanel.general.issuer"));

        lbDesde.setFont(new Font("Verdana", 1, 11));
        lbDesde.setText(bundle.getString("CertificatePropertiesPanel.general.validitysince"));

        lbHasta.setFont(new Font("Verdana", 1, 11));
        lbHasta.setText(bundle.getString("CertificatePropertiesPanel.general.validityto"));

        lbSubject.setFont(new Font("Verdana", 0, 11));
        lbSubject.setText("<Suscriptor>");

        lbIssuer.setFont(new Font("Verdana", 0, 11));
        lbIssuer.setText("<Emisor>");

        lbSince.setFont(new Font("Verdana", 0, 11));
        lbSince.setText("<Desde>");

        lbTo.setFont(new Font("Verdana", 0, 11));
        lbTo.setText("<Hasta>");

        LB_SaveCert.setFont(new Font("Tahoma", 2, 11));
        LB_SaveCert.setText(bundle.getString("CertificatePropertiesPanel.savecerttitle"));
        LB_SaveCert.setToolTipText(bundle.getString("CertificatePropertiesPanel.savecert.tooltip"));
        // These handlers make the label act as a link: a click saves the certificate, and entering
        // or leaving swaps its colour and the cursor.
        LB_SaveCert.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                LB_SaveCertMouseClicked(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                LB_SaveCertMouseEntered(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                LB_SaveCertMouseExited(evt);
            }
        });

        GroupLayout genPanelLayout = new GroupLayout(genPanel);
        genPanel.setLayout(genPanelLayout);
        // The fixed gaps are in pixels: 24 for the left margin and 10 more to indent the subject
        // and issuer values under their headings. The 363 preferred width of sep1 sets the panel
        // width.
        genPanelLayout.setHorizontalGroup(
            genPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(genPanelLayout.createSequentialGroup()
                .add(24, 24, 24)
                .add(genPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(genPanelLayout.createSequentialGroup()
                        .add(10, 10, 10)
                        .add(lbIssuer))
                    .add(genPanelLayout.createSequentialGroup()
                        .add(10, 10, 10)
                        .add(lbSubject))
                    .add(lbEmitidoPor)
                    .add(lbEmitidoA)
                    .add(genPanelLayout.createSequentialGroup()
                        .add(genPanelLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(lbDesde)
                            .add(lbHasta))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(genPanelLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(lbTo)
                            .add(lbSince)))
                    .add(genPanelLayout.createParallelGroup(GroupLayout.TRAILING, false)
                        .add(GroupLayout.LEADING, sep3)
                        .add(GroupLayout.LEADING, sep1, GroupLayout.DEFAULT_SIZE, 363, Short.MAX_VALUE)
                        .add(GroupLayout.LEADING, genPanelLayout.createSequentialGroup()
                            .add(lbIco)
                            .add(17, 17, 17)
                            .add(lbTitle)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(LB_SaveCert))))
                .addContainerGap(21, Short.MAX_VALUE))
        );
        // Title, save link and icon share one row. Each heading sits above its value, and the
        // validity rows are baseline-aligned with their labels.
        genPanelLayout.setVerticalGroup(
            genPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(genPanelLayout.createSequentialGroup()
                .add(19, 19, 19)
                .add(genPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(genPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                        .add(lbTitle)
                        .add(LB_SaveCert))
                    .add(lbIco))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(sep1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(lbEmitidoA)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(lbSubject)
                .add(17, 17, 17)
                .add(lbEmitidoPor)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(lbIssuer)
                .add(18, 18, 18)
                .add(genPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lbDesde)
                    .add(lbSince))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(genPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lbHasta)
                    .add(lbTo))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(sep3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(62, Short.MAX_VALUE))
        );

        pPanel.addTab(bundle.getString("CertificatePropertiesPanel.tab.general"), genPanel);

        detPanel.setLayout(new BorderLayout(8, 8));

        tit.setFont(new Font("Verdana", 1, 12));
        tit.setText(bundle.getString("CertificatePropertiesPanel.details.title"));
        detPanel.add(tit, BorderLayout.NORTH);

        detTextScroll.setBackground(new Color(255, 255, 255));
        detTextScroll.setBorder(null);
        detTextScroll.setAutoscrolls(true);
        detTextScroll.setPreferredSize(new Dimension(400, 150));

        detText.setBorder(BorderFactory.createBevelBorder(0));
        detText.setEditable(false);
        detText.setFont(new Font("Verdana", 0, 10));
        detText.setDisabledTextColor(new Color(0, 0, 0));
        detText.setMinimumSize(new Dimension(4, 100));
        detText.setPreferredSize(new Dimension(400, 150));
        detTextScroll.setViewportView(detText);

        detPanel.add(detTextScroll, BorderLayout.SOUTH);

        attListScroll.setPreferredSize(new Dimension(390, 200));

        attList.setFont(new Font("Verdana", 0, 10));
        // Single selection lets the details box always show exactly one attribute value.
        attList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        attList.setMaximumSize(new Dimension(0, 1024));
        attList.setPreferredSize(new Dimension(390, 210));
        attList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                attListValueChanged(evt);
            }
        });
        attListScroll.setViewportView(attList);

        detPanel.add(attListScroll, BorderLayout.CENTER);

        pPanel.addTab(bundle.getString("CertificatePropertiesPanel.tab.details"), detPanel);

        getContentPane().add(pPanel, BorderLayout.CENTER);

        jPanel1.setBorder(BorderFactory.createBevelBorder(0));
        jPanel1.setLayout(new FlowLayout(FlowLayout.RIGHT, 15, 5));

        btClose.setText(bundle.getString("cerrar"));
        btClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btCloseActionPerformed(evt);
            }
        });

        jPanel1.add(btClose);

        getContentPane().add(jPanel1, BorderLayout.SOUTH);

        pack();
    }

	/**
	 * Action performed when the close button is clicked.
	 * 
	 * @param evt
	 *            ActionEvent
	 */
	private void btCloseActionPerformed(ActionEvent evt) {
		// Disposing matches the DISPOSE_ON_CLOSE set for the window close button.
		this.dispose();
		int pressedID = 0;
		if (evt != null) {
			pressedID = evt.getID();
		}
	}

	/**
	 * Action performed when the selected value in the JList is changed
	 * 
	 * @param evt
	 *            ListSelectionEvent
	 */
	private void attListValueChanged(ListSelectionEvent evt) {
		// The selection is null when it is cleared. In that case detText keeps its previous text.
		if (attList.getSelectedValue() != null) {
			// The lookup uses the entry's toString, so detalles keys must equal their own string
			// form to be found.
			Object key = attList.getSelectedValue().toString();
			String valor = detalles.get(key).toString();
			detText.setText(valor);
		}
		int firstIndex = 0;
		if (evt != null) {
			firstIndex = evt.getFirstIndex();
		}
	}

	/**
	 * Action performed when the mouse enters the JLabel for the certificate
	 * saving. Changes the color to red.
	 * 
	 * @param evt
	 *            MouseEvent
	 */
	private void LB_SaveCertMouseEntered(MouseEvent evt) {
		this.LB_SaveCert.setForeground(Color.RED);

		// The cursor is set on the whole dialog, not the label, so the exit handler has to restore
		// it.
		Cursor mano = new Cursor(Cursor.HAND_CURSOR);
		this.setCursor(mano);
		int pressedID = 0;
		if (evt != null) {
			pressedID = evt.getID();
		}
	}

	/**
	 * Action performed when the mouse exit from the JLable for the certificate
	 * saving. Changes the color to blue.
	 * 
	 * @param evt
	 *            MouseEvent
	 */
	private void LB_SaveCertMouseExited(MouseEvent evt) {
		Cursor normal = new Cursor(Cursor.DEFAULT_CURSOR);
		this.LB_SaveCert.setForeground(Color.BLUE);
		this.setCursor(normal);
		int pressedID = 0;
		if (evt != null) {
			pressedID = evt.getID();
		}
	}

	/**
	 * Actions to perform when LB_SaveCert is clicked. Saves certificate
	 * 
	 * @param evt
	 *            MouseEvent
	 */
	private void LB_SaveCertMouseClicked(MouseEvent evt) {
		try {
			// The path is null when the chooser is cancelled or an overwrite is refused; nothing is
			// saved then.
			String destPath = this.showFileChooser(CERT_EXTENSION);
			if (destPath == null) {
				return;
			}
			FileToolbox.saveToFile(destPath, cert.getEncoded());

			// A null parent centres the confirmation on the screen rather than over this dialog.
			JOptionPane.showMessageDialog(null, messages.getString("CertificatePropertiesPanel.savecert") + " " + destPath,
			        messages.getString("CertificatePropertiesPanel.savecerttitle"), JOptionPane.INFORMATION_MESSAGE);

			int pressedID = 0;
			if (evt != null) {
				pressedID = evt.getID();
			}
		} catch (Exception ex) {
			Logger.getLogger(CertificatePropertiesPanel.class.getName()).log(Level.SEVERE, null, ex);
			JOptionPane.showMessageDialog(this, ex.toString(),
			        messages.getString("CertificatePropertiesPanel.savecerttitle"), JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * Shows a file chooser for selecting a file to save to disk
	 * 
	 * @param defExt
	 *            String. Default extension to show
	 * @return String. Full path of the selected file
	 */
	private String showFileChooser(String defExt) {
		// Returns the chosen path, or null when the dialog is cancelled or an overwrite is
		// refused.
		JFileChooser shpFileChooser = new JFileChooser();
		shpFileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		shpFileChooser.setDialogTitle(messages.getString("guardar"));
		String tempFile = null;
		// Sets the default directory to the home user's directory 
		// (is the same in MS Windows and UNIX systems)
		String filepath = System.getProperty("user.home");
		// The chooser starts in the user's home directory as given by the user.home system
		// property.
		File f = new File(filepath);
		shpFileChooser.setCurrentDirectory(f); // sets the directory to the home user directory folder

		// Sets the proposed extension
		if (defExt != null && !defExt.equals("")) {
			// The filter only narrows which files are listed. The extension itself is added
			// further down.
			shpFileChooser.setFileFilter(new ExtensionFileFilter(defExt));
		}
		shpFileChooser.setMinimumSize(new Dimension(300, 200));
		// Show save dialog
		int rtn = shpFileChooser.showSaveDialog(null);
		// Any other result, cancel or error, leaves tempFile null.
		if (rtn == JFileChooser.APPROVE_OPTION) {
			tempFile = shpFileChooser.getSelectedFile().getPath();
			File nuevo = new File(tempFile);

			// If the file exists, asks confirmation for overwriting. By default "Yes"
			if (nuevo.exists()) {
				//Custom button text
				String yesText = messages.getString("si");
				String noText = messages.getString("no");
				Object[] options = {yesText, noText};
				// The custom options make "yes" the default button, so pressing Enter confirms the
				// overwrite.
				int n = JOptionPane.showOptionDialog(this, messages.getString("file.exist"), messages.getString("file.existTit"),
				        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, yesText);

				// If the user accepted, the selected path is kept, with the extension added when
				// missing. If denied or the window is closed, null is returned.
				if (n == JOptionPane.YES_OPTION) {
					if (!tempFile.endsWith(defExt)) {
						tempFile = tempFile.concat(".").concat(defExt);
					}
				} else {
					tempFile = null;
				}
			} else {
				// A new file gets the dot and extension appended, so "cert" becomes "cert.crt".
				// The check ignores the dot, so any name ending in "crt" is left alone.
				if (!tempFile.endsWith(defExt)) {
					tempFile = tempFile.concat(".").concat(defExt);
				}
			}
		}
		return tempFile;
	}

	// Variables declaration - do not modify
	private JLabel LB_SaveCert;
	private JList attList;
	private JScrollPane attListScroll;
	private JButton btClose;
	private JPanel detPanel;
	private JTextPane detText;
	private JScrollPane detTextScroll;
	private JPanel genPanel;
	private JTextPane genText;
	private JPanel jPanel1;
	private JLabel lbDesde;
	private JLabel lbEmitidoA;
	private JLabel lbEmitidoPor;
	private JLabel lbHasta;
	private JLabel lbIco;
	private JLabel lbIssuer;
	private JLabel lbSince;
	private JLabel lbSubject;
	private JLabel lbTitle;
	private JLabel lbTo;
	private JTabbedPane pPanel;
	private JSeparator sep1;
	private JSeparator sep3;
	private JLabel tit;
	// End of variables declaration
}
