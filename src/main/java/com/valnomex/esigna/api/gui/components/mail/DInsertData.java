/*
 * Shows a small modal dialog with one text field for an email address, an accept button and an
 * optional checkbox, and lets the caller read the typed text after it closes. Pressing Enter in
 * the field, pressing accept or closing the window all dispose the dialog without clearing the
 * field, so getEmailText returns whatever was typed in each case. Callers create it modal, make it
 * visible, which blocks until it is disposed, and then read getEmailText and getSelectedCheck.
 */
package com.valnomex.esigna.api.gui.components.mail;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Dialog for introduce one email.
 */
public class DInsertData extends JDialog {

    /**
     * Holds the event only when the accept button closed the dialog; Enter and window close leave
     * it null.
     */
    ActionEvent act_evt_aux = null;
    /**
     * Only stored by the three-argument constructor and returned by isDirectorio; nothing else in
     * this class reads it.
     */
    boolean directorio = false;

    public DInsertData(java.awt.Frame parent, boolean modal) {
	super(parent, modal);
	initComponents();
    }

    /**
     * Builds the same dialog but hides the checkbox; setCheckSelected can show and enable it again
     * later.
     */
    public DInsertData(java.awt.Frame parent, boolean modal, boolean directorio) {
	super(parent, modal);
	initComponents();
	this.directorio = directorio;
	this.CH_msender.setVisible(false);
    }

    /**
     * An empty field gives null rather than "", so callers test for null; the text is not trimmed,
     * so spaces alone count as an entry.
     */
    public String getEmailText() {
	if (!fieldEmail.getText().equals("")) {
	    return fieldEmail.getText();
	}
	return null;
    }

    public boolean getSelectedCheck() {
	if (CH_msender.isSelected()) {
	    return true;
	} else {
	    return false;
	}
    }

    public boolean isDirectorio() {

	return directorio;
    }

    /**
     * Shows and enables the checkbox when true, hides and disables it when false; whether it is
     * ticked is left unchanged.
     */
    public void setCheckSelected(boolean check) {
	this.CH_msender.setEnabled(check);
	this.CH_msender.setVisible(check);
    }

    private void initComponents() {

	fieldEmail = new JTextField();
	B_Aceptar = new JButton();
	jLabel1 = new JLabel();
	CH_msender = new JCheckBox();

	setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	setTitle("Insertar correo electrónico");
	// Listening for key presses lets Enter close the dialog directly, with no accept event
	// recorded.
	fieldEmail.addKeyListener(new KeyAdapter() {

	    @Override
	    public void keyPressed(KeyEvent evt) {
		fieldEmailKeyPressed(evt);
	    }
	});

	// Button, label and checkbox texts come from the MessagesGUI bundle; a missing key makes
	// getString throw MissingResourceException while the dialog is built.
	ResourceBundle bundle = ResourceBundle.getBundle("MessagesGUI");

	B_Aceptar.setText(bundle.getString("viewer.send.dlg.aceptar"));
	B_Aceptar.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent evt) {
		B_AceptarActionPerformed(evt);
	    }
	});

	jLabel1.setText(bundle.getString("viewer.send.dlg.email"));

	CH_msender.setText(bundle.getString("writer.send.check.mismomail")); //$NON-NLS-1$
	CH_msender.setBorder(null);

	GroupLayout layout = new GroupLayout(getContentPane());
	getContentPane().setLayout(layout);
	// The checkbox stretches to fill the row left of the accept button, and the field keeps a
	// fixed preferred width of 321 pixels beside its label.
	layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
		.add(GroupLayout.TRAILING, layout.createSequentialGroup()
			.addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, layout.createSequentialGroup()
					.add(CH_msender, 0, 0, Short.MAX_VALUE).add(10, 10, 10).add(B_Aceptar))
				.add(layout.createSequentialGroup().add(jLabel1)
					.addPreferredGap(LayoutStyle.RELATED).add(fieldEmail, GroupLayout.PREFERRED_SIZE,
						321, GroupLayout.PREFERRED_SIZE)))
			.addContainerGap()));
	layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup()
		.addContainerGap()
		.add(layout.createParallelGroup(GroupLayout.BASELINE)
			.add(jLabel1).add(fieldEmail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
				GroupLayout.PREFERRED_SIZE))
		.addPreferredGap(LayoutStyle.RELATED)
		.add(layout.createParallelGroup(GroupLayout.LEADING).add(B_Aceptar).add(CH_msender))
		.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

	pack();
    }

    private void fieldEmailKeyPressed(KeyEvent evt) {
	if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
	    dispose();
	}
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
	// Manual launch with a throwaway owner frame; since the dialog is modal, setVisible returns
	// only after it closes, and then the frame is disposed.
	java.awt.EventQueue.invokeLater(new Runnable() {

	    @Override
	    public void run() {
		javax.swing.JFrame owner = new javax.swing.JFrame();
		new DInsertData(owner, true).setVisible(true);
		owner.dispose();
	    }
	});
    }

    private void B_AceptarActionPerformed(ActionEvent evt) {
	act_evt_aux = evt;
	dispose();
    }

    private JButton B_Aceptar;

    private JCheckBox CH_msender;
    private JTextField fieldEmail;
    private JLabel jLabel1;
}
