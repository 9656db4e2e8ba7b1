/*
 * Shows a read-only dialog for one commitment type: the identifier URI in a text field, a
 * localized description of it, and a list of comment lines. The constructor builds and lays out
 * the Swing components and packs the window. It then stores the URI and the lines and calls
 * populateFields, which fills all three views. describeCommitment maps the six known URIs to
 * bundle texts and is static, so other code can get the same description without opening the
 * dialog. main opens a sample dialog on the event thread.
 */
package com.valnomex.esigna.api.gui.components;

import com.valnomex.esigna.api.i18n.MessageBundles;

import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

public class CommitmentDetailDialog extends javax.swing.JDialog {

	/**
	 * describeCommitment compares against these six URIs with String.equals, so a match needs the
	 * exact text, including case and the fragment after '#'.
	 */
	private static String proofOfOrigin =   "http://uri.etsi.org/01903/v1.2.2#ProofOfOrigin";
	private static String proofOfReceipt =  "http://uri.etsi.org/01903/v1.2.2#ProofOfReceipt";
	private static String proofOfDelivery = "http://uri.etsi.org/01903/v1.2.2#ProofOfDelivery";
	private static String proofOfSender =   "http://uri.etsi.org/01903/v1.2.2#ProofOfSender";
	private static String proofOfApproval = "http://uri.etsi.org/01903/v1.2.2#ProofOfApproval";
	private static String proofOfCreation = "http://uri.etsi.org/01903/v1.2.2#ProofOfCreation";
	
	/**
	 * Loaded once per class through MessageBundles and read only by the static describeCommitment;
	 * the constructor takes its label texts from a separate local bundle.
	 */
	private static final ResourceBundle messages = MessageBundles.getBundle("MessagesGUI");
		
	
	/**
	 * Both values are set after pack() and read by populateFields; commentLines must not be null,
	 * because populateFields reads its length.
	 */
	private String commitmentUri ;
	private String [] commentLines;
	
	
	private javax.swing.JButton closeButton;
    private javax.swing.JLabel idLabel;
    private javax.swing.JLabel descriptionLabel;
    private javax.swing.JLabel commentsLabel;

    private javax.swing.JTextArea descriptionArea;
    private javax.swing.JTextArea commentsArea;

    private javax.swing.JTextField idField;

    private javax.swing.JPanel formPanel;
    private javax.swing.JPanel buttonPanel;

    private javax.swing.JScrollPane commentsScroll;
    private javax.swing.JScrollPane descriptionScroll;
    
	/** Creates the dialog showing the commitment identifier, its description and the comments. */
	public CommitmentDetailDialog(java.awt.Frame parent, boolean modal, String commitmentUri,String[] commentLines) {
		super(parent, modal);

		formPanel = new javax.swing.JPanel();
        commentsLabel = new javax.swing.JLabel();
        commentsScroll = new javax.swing.JScrollPane();
        commentsArea = new javax.swing.JTextArea();
        idField = new javax.swing.JTextField();
        idLabel = new javax.swing.JLabel();
        descriptionLabel = new javax.swing.JLabel();
        descriptionScroll = new javax.swing.JScrollPane();
        descriptionArea = new javax.swing.JTextArea();
        buttonPanel = new javax.swing.JPanel();
        closeButton = new javax.swing.JButton();
		
        // Closing from the title bar disposes the dialog, the same as the close button does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        
        // This local bundle, from ResourceBundle.getBundle, shadows the static messages field for
        // the rest of the constructor, so the title, every label and the button text come from it.
        ResourceBundle messages = ResourceBundle.getBundle("MessagesGUI");
        setTitle(messages.getString("commitentdetaildialog.title"));
        setFont(new java.awt.Font("Verdana", 0, 12));
        

        // Style 1 is Font.BOLD; the dialog font set above uses 0, which is Font.PLAIN.
        commentsLabel.setFont(new java.awt.Font("Verdana", 1, 12));
        commentsLabel.setText(messages.getString("commitentdetaildialog.label.comentarios"));

        commentsArea.setColumns(20);
        commentsArea.setEditable(false);
        commentsArea.setRows(5);
        commentsScroll.setViewportView(commentsArea);

        idField.setEditable(false);
        idField.setFocusCycleRoot(true);

        idLabel.setFont(new java.awt.Font("Verdana", 1, 12));
        idLabel.setText(messages.getString("commitentdetaildialog.label.id"));

        descriptionLabel.setFont(new java.awt.Font("Verdana", 1, 12));
        descriptionLabel.setText(messages.getString("commitentdetaildialog.label.description"));


        descriptionArea.setColumns(8);
        descriptionArea.setEditable(false);
        descriptionArea.setRows(5);
        descriptionScroll.setViewportView(descriptionArea);

        GroupLayout formPanelLayout = new GroupLayout(formPanel);
        formPanel.setLayout(formPanelLayout);
        // All full-width components share one column that starts at 557 pixels and can grow. The
        // two labels sit in a nested row whose trailing gap, from 0 up to 382 and growable,
        // absorbs the spare width so the labels keep their natural size.
        formPanelLayout.setHorizontalGroup(
            formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(formPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(commentsScroll, GroupLayout.DEFAULT_SIZE, 557, Short.MAX_VALUE)
                    .addComponent(idField, GroupLayout.DEFAULT_SIZE, 557, Short.MAX_VALUE)
                    .addComponent(idLabel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 557, Short.MAX_VALUE)
                    .addComponent(descriptionScroll, GroupLayout.DEFAULT_SIZE, 557, Short.MAX_VALUE)
                    .addGroup(formPanelLayout.createSequentialGroup()
                        .addGroup(formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(descriptionLabel)
                            .addComponent(commentsLabel))
                        .addGap(0, 382, Short.MAX_VALUE)))
                .addContainerGap())
        );
        
        // From top to bottom: the id label, a fixed 4-pixel gap, the field at its preferred
        // height, the description label, and the description area held at 92 pixels. Then come the
        // comments label and the comments area, which starts at 176 pixels and is the only row
        // that grows, so extra height on resize goes to the comments.
        formPanelLayout.setVerticalGroup(
            formPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(formPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(idLabel)
                .addGap(4, 4, 4)
                .addComponent(idField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(descriptionLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(descriptionScroll, GroupLayout.PREFERRED_SIZE, 92, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(commentsLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(commentsScroll, GroupLayout.DEFAULT_SIZE, 176, Short.MAX_VALUE))
        );
        
        closeButton.setText(messages.getString("cerrar"));
        // The listener only forwards to closeButtonActionPerformed, which disposes the dialog.
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        // A leading gap that starts at 479 pixels and can grow pushes the 90-pixel button against
        // the right edge.
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                .addContainerGap(479, Short.MAX_VALUE)
                .addComponent(closeButton, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(closeButton))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(formPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(buttonPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)

        );
        // The form panel takes all the spare height, and the button panel stays at its preferred
        // height 18 pixels below it.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(formPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // pack() runs before any text is set and is not called again, so the window keeps the size
        // computed here, and the texts set afterwards do not resize it.
        pack();

        this.commitmentUri = commitmentUri;
        this.commentLines = commentLines;

        populateFields();
        
	}

	private void populateFields(){
		
		idField.setText(commitmentUri);
		// The same description serves as the field's tooltip and as the description area's text;
		// an unknown or empty URI leaves both empty.
		String tip = describeCommitment(commitmentUri);
		idField.setToolTipText(tip);
		descriptionArea.setText(tip);
		
		String comentarios = "";
		// Each line is followed by a newline, so {"a", "b"} becomes "a\nb\n"; an empty array
		// leaves the area blank.
		for (int i = 0; i < commentLines.length; i++) {
			comentarios = comentarios.concat(commentLines[i]).concat("\n");
		}		
		
		commentsArea.setText(comentarios);
		
	}
	
	private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {                                            
        dispose();
        if (evt != null) {
            evt.getID();
        }
    } 
	
	/**
	 * Returns the localized description for one of the six known commitment URIs, or an empty
	 * string for null, for an empty value or for any other value. For example, the URI ending in
	 * #ProofOfReceipt selects the commitentdetaildialog.tooltip.receipt text from the static
	 * bundle.
	 */
	public static String describeCommitment(String commitment){
		String ans = "";
		if (commitment!=null && !commitment.equals("")){
			
			if (commitment.equals(proofOfOrigin)) ans = messages.getString("commitentdetaildialog.tooltip.origin");
			else if (commitment.equals(proofOfReceipt)) ans =  messages.getString("commitentdetaildialog.tooltip.receipt");
			else if (commitment.equals(proofOfDelivery)) ans = messages.getString("commitentdetaildialog.tooltip.delivery");
			else if (commitment.equals(proofOfSender)) ans = messages.getString("commitentdetaildialog.tooltip.sender");
			else if (commitment.equals(proofOfApproval)) ans = messages.getString("commitentdetaildialog.tooltip.approval");
			else if (commitment.equals(proofOfCreation)) ans = messages.getString("commitentdetaildialog.tooltip.creation");
			
		}
		
		return ans;
	}
	
	/**
    * @param args the command line arguments
    */
   public static void main(String args[]) {

       try {
           // Switches to Nimbus when it is installed; otherwise the default look and feel stays,
           // and any failure while loading it is only logged.
           for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
               if ("Nimbus".equals(info.getName())) {
                   javax.swing.UIManager.setLookAndFeel(info.getClassName());
                   break;
               }
           }
       } catch (ClassNotFoundException ex) {
           java.util.logging.Logger.getLogger(CommitmentDetailDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
       } catch (InstantiationException ex) {
           java.util.logging.Logger.getLogger(CommitmentDetailDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
       } catch (IllegalAccessException ex) {
           java.util.logging.Logger.getLogger(CommitmentDetailDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
       } catch (javax.swing.UnsupportedLookAndFeelException ex) {
           java.util.logging.Logger.getLogger(CommitmentDetailDialog.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
       }

       /* Create and display the form */
       java.awt.EventQueue.invokeLater(new Runnable() {

           // Runs on the event dispatch thread. Because the dialog is modal, setVisible blocks
           // until it closes, and only then is the hidden owner frame disposed.
           public void run() {
               javax.swing.JFrame owner = new javax.swing.JFrame();
               CommitmentDetailDialog dialog = new CommitmentDetailDialog(owner, true,"http://uri.etsi.org/01903/v1.2.2#ProofOfOrigin",new String [] {"uno, dos, tres, cuatro, cinco, seis, siete, ocho, nueve, diez , once, doce, trece, catorce"});
               dialog.setVisible(true);
               owner.dispose();
           }
       });
       

   }





}
