/*
 * Shows an undecorated, non-resizable splash dialog with a wait cursor, built from three stacked
 * panels at fixed pixel positions: a dark title strip holding the application name, a white logo
 * strip, and a white strip holding a status message. The basic constructors build the empty
 * layout. The three-argument constructor fills in the logo, name and message after that layout
 * exists.
 */
package com.valnomex.esigna.api.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public class Splash extends JDialog {
	private JLabel jLabel8;
	private JLabel jTextValue;
	private JLabel lbLogoImg;
	private JPanel pnLogo;
	private JPanel pnTexto;
	private JPanel pnTitulo;

	public Splash() {
		initComponents();
	}

	public Splash(JFrame parent) {
		// Non-modal, so showing the splash does not block the caller while it keeps loading.
		super(parent, false);
		initComponents();
	}

	public Splash(JFrame parent, String app, String msg) {
		// Chained first so every label exists before it is given its icon and text.
		this(parent);
		lbLogoImg.setHorizontalAlignment(SwingConstants.CENTER);
		lbLogoImg.setIcon(new ImageIcon(getClass().getResource("/imagenes/eSigna.gif")));
		lbLogoImg.setAlignmentY(0.0F);
		lbLogoImg.setMinimumSize(new Dimension(100, 30));
		jLabel8.setText(app);
		jTextValue.setText(msg);
		// Revalidates the dialog whenever a property change named textMessage is fired on the
		// message label.
		jTextValue.addPropertyChangeListener("textMessage", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Splash.this.validate();
			}
		});
	}

	private void initComponents() {
		pnTitulo = new JPanel();
		jLabel8 = new JLabel();
		pnLogo = new JPanel();
		lbLogoImg = new JLabel();
		pnTexto = new JPanel();
		jTextValue = new JLabel();

		setCursor(new Cursor(java.awt.Cursor.WAIT_CURSOR));
		setResizable(false);
		setUndecorated(true);
		// Absolute layout uses fixed boxes: all are 240 wide, the title spans y 0 to 45, the logo
		// 45 to 105 and the text 100 to 130.
		getContentPane().setLayout(new AbsoluteLayout());

		pnTitulo.setBackground(new Color(58, 90, 123));
		pnTitulo.setPreferredSize(new Dimension(45, 45));
		pnTitulo.setLayout(new AbsoluteLayout());

		jLabel8.setFont(new Font("Verdana", 3, 18));
		jLabel8.setForeground(new Color(255, 255, 255));
		pnTitulo.add(jLabel8, new AbsoluteConstraints(10, 10, 220, 30));
		// A height of -1 takes the panel's preferred height of 45, which is where the logo strip
		// starts.
		getContentPane().add(pnTitulo, new AbsoluteConstraints(0, 0, 240, -1));

		pnLogo.setBackground(new Color(255, 255, 255));
		pnLogo.setPreferredSize(new Dimension(210, 40));
		lbLogoImg.setHorizontalAlignment(SwingConstants.CENTER);
		lbLogoImg.setAlignmentY(0.0F);
		lbLogoImg.setMinimumSize(new Dimension(100, 30));
		pnLogo.add(lbLogoImg);
		getContentPane().add(pnLogo, new AbsoluteConstraints(0, 45, 240, 60));

		pnTexto.setBackground(new Color(255, 255, 255));
		pnTexto.add(jTextValue);
		getContentPane().add(pnTexto, new AbsoluteConstraints(0, 100, 240, 30));
		pack();
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		// Built on the event dispatch thread; the no-argument constructor gives a splash with no
		// logo or text.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				new Splash().setVisible(true);
			}
		});
	}
}
