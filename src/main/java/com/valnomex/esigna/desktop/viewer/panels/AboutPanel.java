/*
 * Builds an about box: a white, bordered panel with an icon on the left, a logo at the top, and a
 * centre holding four info lines and a close button. Product name, vendor text, link and top logo
 * are chosen from AppInfo.appName at the end of the constructor, after the MessagesGUI bundle is
 * loaded. The link label reacts to the mouse through three private handlers, and the close button
 * either disposes the enclosing dialog or ends the program.
 */
package com.valnomex.esigna.desktop.viewer.panels;

import com.valnomex.esigna.api.constants.AppInfo;
import com.valnomex.esigna.api.i18n.MessageBundles;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Information about the application.
 */
public final class AboutPanel extends JPanel {

	/**
	 * Set near the end of the constructor; the close listener reads it only when clicked, so it is
	 * loaded by then.
	 */
	private ResourceBundle messages;
	private JButton closeButton;
	private JLabel titleLabel;
	private JLabel productLabel;
	private JLabel companyLabel;
	private JLabel webLabel;
	private JLabel versionLabel;
	private JLabel leftIconLabel;
	private JLabel northIconLabel;
	private JPanel centerPanel;
	private JPanel northPanel;
	private JPanel infoPanel;

	/**
	* Creates a new AboutPanel.
	*/
	public AboutPanel() {
		titleLabel = new javax.swing.JLabel();
		leftIconLabel = new javax.swing.JLabel();
		northPanel = new javax.swing.JPanel();
		northIconLabel = new javax.swing.JLabel();
		centerPanel = new javax.swing.JPanel();
		infoPanel = new javax.swing.JPanel();
		productLabel = new javax.swing.JLabel();
		versionLabel = new javax.swing.JLabel();
		companyLabel = new javax.swing.JLabel();
		webLabel = new javax.swing.JLabel();
		closeButton = new javax.swing.JButton();

		titleLabel.setText("jLabel1");

		setBackground(new java.awt.Color(255, 255, 255));
		setBorder(BorderFactory.createLineBorder(new java.awt.Color(255, 153, 0)));
		setLayout(new BorderLayout());

		leftIconLabel.setIcon(new ImageIcon(getClass().getResource("/imagenes/eSigna100.gif"))); //NOI18N
		leftIconLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		add(leftIconLabel, java.awt.BorderLayout.WEST);

		northPanel.setBackground(new java.awt.Color(255, 255, 255));
		northPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 15));

		northIconLabel.setIcon(new ImageIcon(getClass().getResource("/imagenes/inde170.gif"))); //NOI18N
		northPanel.add(northIconLabel);

		add(northPanel, BorderLayout.NORTH);

		centerPanel.setBackground(new java.awt.Color(255, 255, 255));
		centerPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 25));

		infoPanel.setBackground(new java.awt.Color(255, 255, 255));
		infoPanel.setMinimumSize(new java.awt.Dimension(100, 100));
		infoPanel.setPreferredSize(new java.awt.Dimension(200, 80));
		// Four rows and one column: product, version, company and link, in the order they are
		// added.
		infoPanel.setLayout(new GridLayout(4, 1));

		productLabel.setHorizontalAlignment(SwingConstants.CENTER);
		infoPanel.add(productLabel);

		versionLabel.setHorizontalAlignment(SwingConstants.CENTER);
		infoPanel.add(versionLabel);

		companyLabel.setHorizontalAlignment(SwingConstants.CENTER);
		// Placeholder text; the branch at the end of the constructor always replaces it, as it
		// does the link text below.
		companyLabel.setText("Acmesoft, S.L."); // NOI18N
		infoPanel.add(companyLabel);

		webLabel.setHorizontalAlignment(SwingConstants.CENTER);
		webLabel.setText("http://www.acmesoft.example"); // NOI18N
		webLabel.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(final java.awt.event.MouseEvent evt) {
				webLabelMouseClicked(evt);
			}

			@Override
			public void mouseEntered(final java.awt.event.MouseEvent evt) {
				webLabelMouseEntered(evt);
			}

			@Override
			public void mouseExited(final java.awt.event.MouseEvent evt) {
				webLabelMouseExited(evt);
			}
		});
		infoPanel.add(webLabel);

		centerPanel.add(infoPanel);

		ResourceBundle bundle = ResourceBundle.getBundle("labelsfields");

		closeButton.setText(bundle.getString("cerrar")); //NOI18N
		closeButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(final java.awt.event.ActionEvent evt) {
				Container parent = getParent();
				String command = evt.getActionCommand();

				// A JButton's action command defaults to its text, which came from the
				// labelsfields bundle, so closing happens only if that text equals the MessagesGUI
				// value for the same key.
				if (command.compareTo(messages.getString("cerrar")) == 0) {
					// Walks up the ancestors: the first JDialog is disposed and the walk stops,
					// but if a JFrame comes first the whole JVM exits. For a panel in a dialog's
					// content pane, the walk passes the content pane, layered pane and root pane
					// before reaching the dialog.
					while (parent != null) {
						if (parent instanceof JDialog) {
							JDialog dialog = (JDialog) parent;
							dialog.dispose();
							parent = null;
						} else if (parent instanceof JFrame) {
							System.exit(0);
						} else {
							parent = parent.getParent();
						}
					}
				}
			}
		});
		centerPanel.add(closeButton);

		add(centerPanel, java.awt.BorderLayout.CENTER);

		getAccessibleContext().setAccessibleName("panel");

		messages = MessageBundles.getBundle("MessagesGUI");
		// The number comes from the system property named version; if it is unset, the label shows
		// null.
		versionLabel.setText(messages.getString("version") + " " + System.getProperty("version"));

		// The name check is case-insensitive through lowercasing; any other name, including a null
		// one, takes the viewer branch.
		if ((AppInfo.appName != null) && (AppInfo.appName.toLowerCase().equals("dfirma"))) {
			productLabel.setText(AppInfo.appName + " Signer");
			companyLabel.setText("AC Examplecert S.A.");
			webLabel.setText("http://www.examplecert.example"); // NOI18N
			northIconLabel.setIcon(new ImageIcon(getClass().getResource("/imagenes/camerfirma.gif"))); // NOI18N

		} else {
			productLabel.setText(AppInfo.appName + " Viewer");
			companyLabel.setText("Acmesoft,S.L.");
			webLabel.setText("http://www.acmesoft.example"); // NOI18N
		}
	}

	private void webLabelMouseEntered(final java.awt.event.MouseEvent evt) {
		webLabel.setForeground(Color.BLUE);
		// The hand cursor is set on the whole panel, not only the label; the exit handler resets
		// it.
		setCursor(new Cursor(java.awt.Cursor.HAND_CURSOR));
		if (evt != null) {
			evt.getID();
		}
	}

	private void webLabelMouseClicked(final java.awt.event.MouseEvent evt) {
		Runtime rt = Runtime.getRuntime();
		try {
			// Passes the label text to the Windows URL handler through rundll32, so the link opens
			// in whatever program the system assigns; a failure to start the command is only
			// printed.
			rt.exec("rundll32 url.dll,FileProtocolHandler " + webLabel.getText());
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (evt != null) {
			evt.getID();
		}
	}

	private void webLabelMouseExited(final java.awt.event.MouseEvent evt) {
		Cursor tempCursor = new Cursor(java.awt.Cursor.DEFAULT_CURSOR);
		// Restores the colour and cursor set on entry.
		webLabel.setForeground(Color.BLACK);
		setCursor(tempCursor);
		if (evt != null) {
			evt.getID();
		}
	}

}
