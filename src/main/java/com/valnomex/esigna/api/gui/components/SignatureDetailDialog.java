/*
 * Shows a fixed-size dialog with two tabs, one for timestamp details and one for commitment
 * details, above a centered close button. Each tab is an empty panel whose org.jdesktop.layout
 * GroupLayout reserves 615 by 390 pixels, so pack() sizes the window from those reservations plus
 * the button strip. Closing the dialog either way disposes it.
 */
package com.valnomex.esigna.api.gui.components;

import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class SignatureDetailDialog extends JDialog {
	
	private JButton closeButton;
    private JPanel buttonPanel;
    private JPanel commitmentPanel;
    private JTabbedPane tabs;
    private JPanel timestampPanel;

	public SignatureDetailDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);

		tabs = new JTabbedPane();
        timestampPanel = new JPanel();
        commitmentPanel = new JPanel();
        buttonPanel = new JPanel();
        closeButton = new JButton();

        
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Propiedades de la firma");
        setResizable(false);


        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(timestampPanel);
        timestampPanel.setLayout(jPanel3Layout);
        // A single gap from 0 up to Short.MAX_VALUE, preferring 615 pixels, gives the panel its
        // width; the vertical group does the same with 390.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 615, Short.MAX_VALUE)
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 390, Short.MAX_VALUE)
        );

        
        // The tab and button texts come from the MessagesGUI bundle, while the title above is a
        // fixed string.
        ResourceBundle messages = ResourceBundle.getBundle("MessagesGUI"); 
        
        tabs.addTab(messages.getString("lbtimestamp"), timestampPanel);

        org.jdesktop.layout.GroupLayout commitmentPanelLayout = new org.jdesktop.layout.GroupLayout(commitmentPanel);
        commitmentPanel.setLayout(commitmentPanelLayout);
        commitmentPanelLayout.setHorizontalGroup(
            commitmentPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 615, Short.MAX_VALUE)
        );
        commitmentPanelLayout.setVerticalGroup(
            commitmentPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 390, Short.MAX_VALUE)
        );

        // Uses the same bundle key as the title of CommitmentDetailDialog, so this tab and that
        // dialog show the same heading.
        tabs.addTab(messages.getString("commitentdetaildialog.title"), commitmentPanel);
        

        getContentPane().add(tabs, java.awt.BorderLayout.CENTER);

        buttonPanel.setMaximumSize(new Dimension(200, 30));
        
        // In BorderLayout.SOUTH only the preferred height counts, so the strip is 35 pixels tall
        // and spans the full width. The panel's default FlowLayout keeps the button centered
        // inside it.
        buttonPanel.setPreferredSize(new Dimension(100, 35));

        closeButton.setText(messages.getString("cerrar"));
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(closeButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);
		
		pack();	
		

	}
	
	
	private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {                                            
        dispose();
    }
	
	/**
    * @param args the command line arguments
    */
   public static void main(String args[]) {
       java.awt.EventQueue.invokeLater(new Runnable() {

           // The modal dialog makes setVisible block until it is closed, and only then is the
           // invisible owner frame disposed.
           public void run() {
               javax.swing.JFrame owner = new javax.swing.JFrame();
               SignatureDetailDialog dialog = new SignatureDetailDialog(owner, true);
               dialog.setVisible(true);
               owner.dispose();
           }
       });
   }


}
