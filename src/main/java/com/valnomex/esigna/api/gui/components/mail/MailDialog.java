/*
 * Shows a modal form for composing a mail: To and CC address fields, a read-only attachment list,
 * an optional body editor and a checkbox, with accept and cancel buttons. The address fields are
 * not editable, so addresses arrive through setRecipients or the add buttons, which open a
 * DInsertData dialog and append its text with the shared delimiter, while the delete buttons clear
 * a whole field. Accept splits both fields into the list returned by getDest; cancel and window
 * close leave that list as it was. Callers set recipients, attachments and body before showing the
 * dialog, then read getDest, getBody and getAskValue after it closes.
 */
package com.valnomex.esigna.api.gui.components.mail;

import java.awt.Container;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTitledPanel;

/**
 * Mail Dialog struct.
 */
public class MailDialog extends JDialog {

    /**
     * The same delimiter joins addresses and attachment names and splits the To and CC fields on
     * accept. Changing it affects all three.
     */
    private static String ADDRESSES_CHAR_DELIMITER = ";";

    /**
     * Each button handler records its event here; nothing in this class reads it back.
     */
    ActionEvent act_evt_aux = null;
    /**
     * Attachment files set by setAttachments; a slot stays null when its source element was
     * neither a File nor a String.
     */
    private java.io.File flist[];
    /**
     * Built only by the accept handler, so it remains null if the dialog is closed any other way
     * first.
     */
    private ArrayList tosend;

    /**
     * With enableText false the body pane is removed before the dialog is first shown.
     */
    public MailDialog(java.awt.Frame parent, boolean modal, boolean enableText) {
	super(parent, modal);
	initComponents();
	if (!enableText) {
	    hideTextPanel();
	}
    }

    /**
     * Each element may be a File or a path String, for example ["a.pdf", new File("/tmp/b.xml")]
     * adds the text "a.pdf;b.xml;". Names are appended to the existing text, so a second call
     * lists its files after the first. An element of another type leaves a null slot,
     * buildAttachments then throws on it after the earlier names are shown, and the exception is
     * caught and printed here, as is the one from a null list.
     */
    public void setAttachments(ArrayList flist) {

	try {
	    this.flist = new java.io.File[flist.size()];
	    for (int i = 0; i < flist.size(); i++) {
		if (flist.get(i) instanceof java.io.File) {
		    this.flist[i] = (java.io.File) flist.get(i);
		} else if (flist.get(i) instanceof String) {
		    this.flist[i] = new java.io.File((String) flist.get(i));
		}
	    }
	    buildAttachments();
	} catch (Exception Ex) {
	    Ex.printStackTrace();
	}

    }

    /**
     * Replaces the attachment text with the single file name, without the trailing delimiter that
     * setAttachments writes and without touching flist; a null file is caught and printed.
     */
    public void setAttachment(java.io.File ftosend) {

	try {

	    this.T_Adjuntos.setText(ftosend.getName());
	} catch (Exception Ex) {
	    Ex.printStackTrace();
	}

    }

    /**
     * The string is shown as is; accept later splits it on the delimiter, so several addresses
     * must be joined with ";".
     */
    public void setRecipients(String recipients) {
	this.T_Para.setText(recipients);
    }

    /** Lets the user change the recipients, or only read them. */
    public void setAllowEdit(boolean allowEdit) {
	this.T_Para.setEditable(allowEdit);
    }

    public void setBody(String body) {
	this.jTextPane1.setText(body);
    }

    /**
     * Reads the pane even when hideTextPanel removed it, so text given to setBody is still
     * returned.
     */
    public String getBody() {
	return this.jTextPane1.getText();
    }

    /**
     * Returns the inverse of the checkbox, which starts ticked, so the default result is false and
     * unticking it gives true.
     */
    public boolean getAskValue() {
	return !CH_Ask.isSelected();
    }

    /**
     * Returns null until accept is pressed. It holds the To addresses followed by the CC
     * addresses.
     */
    public ArrayList getDest() {
	return tosend;
    }

    /**
     * Shows and enables the checkbox when true, hides and disables it when false; its ticked
     * state, and so getAskValue, stay unchanged.
     */
    public void hideCHAsk(boolean enable) {
	this.CH_Ask.setEnabled(enable);
	this.CH_Ask.setVisible(enable);
    }

    private void initComponents() {

	jLabel1 = new JLabel();
	T_Para = new JTextField();
	jXTitledPanel1 = new JXTitledPanel();
	jLabel2 = new JLabel();
	T_Adjuntos = new JTextField();
	jLabel3 = new JLabel();
	T_cc = new JTextField();
	B_acc = new JButton();
	B_bpara = new JButton();
	B_apara = new JButton();
	B_bcc = new JButton();
	jPanel1 = new JPanel();
	B_enviar = new JButton();
	B_cancel = new JButton();
	CH_Ask = new javax.swing.JCheckBox();
	jXTaskPane1 = new JXTaskPane();
	jScrollPane1 = new JScrollPane();
	jTextPane1 = new JTextPane();

	setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	setModal(true);

	// All button and label texts except the CC label come from the MessagesGUI bundle; both add
	// buttons share one key and both delete buttons another.
	ResourceBundle bundle = ResourceBundle.getBundle("MessagesGUI");

	jLabel1.setText(bundle.getString("writer.mail.to"));

	// Only setAllowEdit can make the To field editable; the CC and attachment fields stay
	// read-only.
	T_Para.setEditable(false);

	jXTitledPanel1.setTitle(bundle.getString("writer.mail.title"));
	// Style 3 is Font.BOLD plus Font.ITALIC. The panel's content container is left empty, so only
	// its title shows.
	jXTitledPanel1.setTitleFont(new Font("Tahoma", 3, 11));

	GroupLayout jXTitledPanel1Layout = new GroupLayout(jXTitledPanel1.getContentContainer());
	jXTitledPanel1.getContentContainer().setLayout(jXTitledPanel1Layout);
	jXTitledPanel1Layout.setHorizontalGroup(
		jXTitledPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(0, 664, Short.MAX_VALUE));
	jXTitledPanel1Layout
		.setVerticalGroup(jXTitledPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(0, 0, Short.MAX_VALUE));

	jLabel2.setText(bundle.getString("writer.mail.att"));

	T_Adjuntos.setEditable(false);

	jLabel3.setText("CC :");

	T_cc.setEditable(false);

	B_acc.setText(bundle.getString("writer.mai.add"));
	B_acc.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent evt) {
		B_accActionPerformed(evt);
	    }
	});

	B_bpara.setText(bundle.getString("writer.mail.delete"));
	B_bpara.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent evt) {
		B_bparaActionPerformed(evt);
	    }
	});

	B_apara.setText(bundle.getString("writer.mai.add"));
	B_apara.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent evt) {
		B_aparaActionPerformed(evt);
	    }
	});

	B_bcc.setText(bundle.getString("writer.mail.delete"));
	B_bcc.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent evt) {
		B_bccActionPerformed(evt);
	    }
	});

	B_enviar.setText(bundle.getString("aceptar"));
	B_enviar.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent evt) {
		B_enviarActionPerformed(evt);
	    }
	});

	B_cancel.setText(bundle.getString("cancelar"));
	B_cancel.addActionListener(new ActionListener() {

	    @Override
	    public void actionPerformed(ActionEvent evt) {
		B_cancelActionPerformed(evt);
	    }
	});

	CH_Ask.setSelected(true);
	CH_Ask.setText(bundle.getString("writer.mail.notshow"));
	CH_Ask.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	CH_Ask.setMargin(new Insets(0, 0, 0, 0));

	GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
	jPanel1.setLayout(jPanel1Layout);
	jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
		.add(jPanel1Layout.createSequentialGroup().addContainerGap().add(CH_Ask).add(172, 172, 172)
			.add(B_enviar, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
			.addPreferredGap(LayoutStyle.UNRELATED).add(B_cancel).addContainerGap(18, Short.MAX_VALUE)));
	jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
		.add(jPanel1Layout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING,
					jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(B_cancel).add(B_enviar))
				.add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup().add(CH_Ask)
					.addContainerGap()))));

	// The body pane starts expanded; hideTextPanel removes it when the constructor is asked for no
	// text.
	jXTaskPane1.setCollapsed(false);
	jXTaskPane1.setTitle(bundle.getString("writer.mail.write"));

	jScrollPane1.setViewportView(jTextPane1);

	GroupLayout jXTaskPane1Layout = new GroupLayout(jXTaskPane1.getContentPane());
	jXTaskPane1.getContentPane().setLayout(jXTaskPane1Layout);
	jXTaskPane1Layout.setHorizontalGroup(jXTaskPane1Layout.createParallelGroup(GroupLayout.LEADING)
		.add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 646, Short.MAX_VALUE));
	jXTaskPane1Layout.setVerticalGroup(jXTaskPane1Layout.createParallelGroup(GroupLayout.LEADING)
		.add(jXTaskPane1Layout.createSequentialGroup()
			.add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 259, GroupLayout.PREFERRED_SIZE)
			.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

	GroupLayout layout = new GroupLayout(getContentPane());
	getContentPane().setLayout(layout);
	// The address grid, header panel, button panel and body pane share one parallel group, so they
	// stretch to the same width; the address text fields grow while the add and delete button
	// columns keep their widths.
	layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
		.add(layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.LEADING)
			.add(GroupLayout.TRAILING,
				layout.createSequentialGroup().addContainerGap()
					.add(layout.createParallelGroup(GroupLayout.LEADING).add(jLabel1).add(jLabel3).add(jLabel2))
					.addPreferredGap(LayoutStyle.RELATED)
					.add(layout.createParallelGroup(GroupLayout.TRAILING)
						.add(T_Adjuntos, GroupLayout.DEFAULT_SIZE, 418, Short.MAX_VALUE)
						.add(GroupLayout.LEADING, T_Para, GroupLayout.DEFAULT_SIZE, 418, Short.MAX_VALUE)
						.add(GroupLayout.LEADING, T_cc, GroupLayout.DEFAULT_SIZE, 418, Short.MAX_VALUE))
					.addPreferredGap(LayoutStyle.RELATED)
					.add(layout.createParallelGroup(GroupLayout.LEADING, false)
						.add(B_apara, GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE)
						.add(B_acc, GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE))
					.add(15, 15, 15)
					.add(layout.createParallelGroup(GroupLayout.LEADING, false)
						.add(B_bcc, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.add(B_bpara, GroupLayout.DEFAULT_SIZE, 72, Short.MAX_VALUE))
					.addPreferredGap(LayoutStyle.RELATED, 25, Short.MAX_VALUE))
			.add(jXTitledPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.add(jXTaskPane1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
			.addContainerGap()));
	// Top to bottom: header, To row, CC row, attachments row, body pane, then the button panel
	// pushed to the bottom by a stretchable gap.
	layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup()
		.add(jXTitledPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		.add(35, 35, 35)
		.add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel1).add(B_apara)
			.add(T_Para, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			.add(B_bpara))
		.add(layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup().add(14, 14, 14)
				.add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel3)
					.add(T_cc, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
						GroupLayout.PREFERRED_SIZE)))
			.add(layout.createSequentialGroup().addPreferredGap(LayoutStyle.RELATED).add(layout
				.createParallelGroup(GroupLayout.BASELINE).add(B_acc).add(B_bcc))))
		.add(35, 35, 35)
		.add(layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel2).add(T_Adjuntos,
			GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		.addPreferredGap(LayoutStyle.RELATED).add(jXTaskPane1, GroupLayout.PREFERRED_SIZE,
			GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		.addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		.add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
		.addContainerGap()));

	pack();
    }

    private void B_enviarActionPerformed(ActionEvent evt) {

	act_evt_aux = evt;
	// The CC addresses follow the To addresses. Empty pieces are kept by the split, for example
	// "a@x;;b@y" gives [a@x, "", b@y], and the loop removes them. Empty fields give ["", ""], so
	// tosend becomes an empty list rather than null.
	String[] tosend = (T_Para.getText() + ADDRESSES_CHAR_DELIMITER + T_cc.getText()).split(ADDRESSES_CHAR_DELIMITER, -1);

	// Since the joined text always contains the delimiter, the split gives at least two pieces and
	// this branch runs on every accept. Pieces are not trimmed, so "a@x; b@y" keeps " b@y" with
	// its leading space.
	if (tosend.length > 0) {
	    this.tosend = new ArrayList();
	    for (int i = 0; i < tosend.length; i++) {
		if (!tosend[i].equals("")) {
		    this.tosend.add(tosend[i]);
		}
	    }
	}
	dispose();
    }

    /**
     * Opens DInsertData modally with no owner, so setVisible blocks until that dialog closes, and
     * its text is then appended to CC. A null result leaves the field untouched, and any
     * exception, such as a missing bundle key, is printed with the field left as before.
     */
    private void B_accActionPerformed(ActionEvent evt) {
	try {

	    this.act_evt_aux = evt;
	    DInsertData dlg = new com.valnomex.esigna.api.gui.components.mail.DInsertData(null, true);

	    com.valnomex.esigna.api.gui.util.GUIUtil.centerDialog(dlg);

	    dlg.setVisible(true);

	    String email = dlg.getEmailText();
	    if ((email != null) && (!email.equals(""))) {
		buildRecipients(email, "cc");
	    }
	} catch (Exception Ex) {
	    Ex.printStackTrace();
	}
    }

    /**
     * Same flow as the CC handler, but the address is appended to the To field.
     */
    private void B_aparaActionPerformed(ActionEvent evt) {
	try {

	    this.act_evt_aux = evt;
	    DInsertData dlg = new com.valnomex.esigna.api.gui.components.mail.DInsertData(null, true);

	    com.valnomex.esigna.api.gui.util.GUIUtil.centerDialog(dlg);

	    dlg.setVisible(true);

	    String email = dlg.getEmailText();
	    if ((email != null) && (!email.equals(""))) {
		buildRecipients(email, "para");
	    }

	} catch (Exception Ex) {
	    Ex.printStackTrace();
	}
    }

    /**
     * Cancel leaves tosend as it was, which is null unless an earlier accept built it.
     */
    private void B_cancelActionPerformed(ActionEvent evt) {
	act_evt_aux = evt;
	dispose();
    }

    /**
     * Clears all To addresses at once, not just the last one added.
     */
    private void B_bparaActionPerformed(ActionEvent evt) {

	act_evt_aux = evt;
	T_Para.setText("");

    }

    private void B_bccActionPerformed(ActionEvent evt) {

	act_evt_aux = evt;
	T_cc.setText("");

    }

    /**
     * The target field is chosen by the string "para" or "cc"; any other value does nothing. The
     * delimiter goes only between entries: adding "b@y" to "a@x" gives "a@x;b@y", and to an empty
     * field just "b@y". Duplicates are not checked.
     */
    private void buildRecipients(String recipient, String textfield) {

	if (textfield.equals("para")) {
	    if (!recipient.equals("")) {
		if (!T_Para.getText().equals("")) {
		    T_Para.setText(T_Para.getText() + ADDRESSES_CHAR_DELIMITER + recipient);
		} else {
		    T_Para.setText(recipient);
		}
	    }
	} else if (textfield.equals("cc")) {
	    if (!recipient.equals("")) {
		if (!T_cc.getText().equals("")) {
		    T_cc.setText(T_cc.getText() + ADDRESSES_CHAR_DELIMITER + recipient);
		} else {
		    T_cc.setText(recipient);
		}
	    }
	}
    }

    /**
     * Each name is followed by the delimiter, including the last, and is added after whatever text
     * the field already holds.
     */
    private void buildAttachments() {

	if (flist != null) {
	    for (int i = 0; i < flist.length; i++) {
		T_Adjuntos.setText(T_Adjuntos.getText() + flist[i].getName() + ADDRESSES_CHAR_DELIMITER);
	    }
	}

    }

    /**
     * The pane is hidden, disabled and then removed from the content pane, after which pack
     * resizes the dialog to the remaining rows.
     */
    private void hideTextPanel() {

	jXTaskPane1.setVisible(false);
	jXTaskPane1.setEnabled(false);

	Container cont = this.getContentPane();

	for (int i = 0; i < cont.getComponentCount(); i++) {
	    if (cont.getComponent(i) instanceof JXTaskPane) {
		cont.remove(i);
	    }
	}

	this.pack();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {

	// Manual launch without the body pane; setVisible blocks because the dialog is modal, then the
	// throwaway owner frame is disposed.
	java.awt.EventQueue.invokeLater(new Runnable() {

	    @Override
	    public void run() {
		javax.swing.JFrame owner = new javax.swing.JFrame();
		new MailDialog(owner, true, false).setVisible(true);
		owner.dispose();
	    }
	});
    }

    // Variables declaration - do not modify
    private javax.swing.JButton B_acc;
    private javax.swing.JButton B_apara;
    private javax.swing.JButton B_bcc;
    private javax.swing.JButton B_bpara;
    private javax.swing.JButton B_cancel;
    private javax.swing.JButton B_enviar;
    private javax.swing.JCheckBox CH_Ask;
    private javax.swing.JTextField T_Adjuntos;
    private javax.swing.JTextField T_Para;
    private javax.swing.JTextField T_cc;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextPane jTextPane1;
    private org.jdesktop.swingx.JXTaskPane jXTaskPane1;
    private org.jdesktop.swingx.JXTitledPanel jXTitledPanel1;
    // End of variables declaration
}
