/*
 * A configuration dialog: a toolbar of section buttons sits at the top, an options panel that
 * shows one section at a time fills the centre, and Save, Cancel and Help buttons sit at the
 * bottom. The constructor builds the widgets in initComponents and then reads the options panel's
 * CardLayout. Each later addSection call adds a panel as a card and a toolbar button that shows
 * it. Sections can be added only after construction, because the button handlers use the stored
 * layout.
 */
package com.valnomex.esigna.api.gui.components.panel;

import java.awt.CardLayout;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

public class eSignaConfigPane extends javax.swing.JDialog {

	private CardLayout layout;
	private JLayeredPane principal;

	// Variables declaration - do not modify
	private javax.swing.JButton B_Cancel;
	private javax.swing.JButton B_Help;
	private javax.swing.JButton B_Save;
	private javax.swing.JPanel P_Buttons;
	private javax.swing.JPanel P_Options;
	private javax.swing.JPanel P_Toolbar;
	private javax.swing.JToolBar TB_Sections;

	// End of variables declaration

	public eSignaConfigPane(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();

		// The cast works only because initComponents has already given P_Options a CardLayout.
		// Before that call, P_Options is still null.
		layout = (CardLayout) this.P_Options.getLayout();
		principal = new JLayeredPane();
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
		this.P_Toolbar = new javax.swing.JPanel();
		this.TB_Sections = new javax.swing.JToolBar();
		this.P_Options = new javax.swing.JPanel();
		this.P_Buttons = new javax.swing.JPanel();
		this.B_Save = new javax.swing.JButton();
		this.B_Cancel = new javax.swing.JButton();
		this.B_Help = new javax.swing.JButton();

		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		this.P_Toolbar
		        .setMinimumSize(new java.awt.Dimension(12, 50));
		this.P_Toolbar
		        .setPreferredSize(new java.awt.Dimension(12, 50));
		this.TB_Sections.setFloatable(false);
		this.TB_Sections.setRollover(true);
		this.P_Toolbar.add(this.TB_Sections);

		this.getContentPane().add(this.P_Toolbar,
		        java.awt.BorderLayout.NORTH);

		this.P_Options.setMinimumSize(new java.awt.Dimension(50, 50));
		this.P_Options.setPreferredSize(new java.awt.Dimension(50, 50));
		// P_Options starts with no cards; every card comes from addSection and is keyed by its
		// section text.
		this.P_Options
		        .setLayout(new java.awt.CardLayout());

		this.getContentPane().add(this.P_Options,
		        java.awt.BorderLayout.CENTER);

		this.P_Buttons
		        .setLayout(new java.awt.FlowLayout(
		                java.awt.FlowLayout.RIGHT));

		this.B_Save.setText("Guardar");
		this.B_Save.setMaximumSize(new java.awt.Dimension(75, 23));
		this.B_Save.setMinimumSize(new java.awt.Dimension(75, 23));
		this.B_Save.setPreferredSize(new java.awt.Dimension(75, 23));
		this.P_Buttons.add(this.B_Save);

		this.B_Cancel.setText("Cancelar");
		this.P_Buttons.add(this.B_Cancel);

		this.B_Help.setText("Ayuda");
		this.B_Help.setMaximumSize(new java.awt.Dimension(75, 23));
		this.B_Help.setMinimumSize(new java.awt.Dimension(75, 23));
		this.B_Help.setPreferredSize(new java.awt.Dimension(75, 23));
		this.P_Buttons.add(this.B_Help);

		this.getContentPane().add(this.P_Buttons,
		        java.awt.BorderLayout.PAGE_END);

		this.pack();
	}//GEN-END:initComponents

	/**
	 * The text is both the card name and the button label. A repeated text remaps that card name
	 * to the newer panel, so both buttons then show the same card. Any exception is printed, and
	 * the section may be left half added.
	 */
	protected void addSection(String text, ImageIcon image, int width, int height, JPanel panel) {
		try {
			JButton bsection = new JButton(text, image);

			this.P_Options.add(panel, text);

			bsection.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The handler reads layout at click time, so it needs the value the
					// constructor stored.
					eSignaConfigPane.this.layout.show(eSignaConfigPane.this.P_Options, text);
				}
			});

			this.TB_Sections.add(bsection);
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		// The dialog is built and shown on the event dispatch thread. Closing it exits the JVM
		// with status 1.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				eSignaConfigPane dialog = new eSignaConfigPane(new javax.swing.JFrame(), true);
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {
					public void windowClosing(java.awt.event.WindowEvent e) {
						System.exit(1);
					}
				});
				dialog.setVisible(true);
			}
		});
	}

}
