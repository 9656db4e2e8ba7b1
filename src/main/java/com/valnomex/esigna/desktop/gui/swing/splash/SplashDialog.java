/*
 * A dialog showing an animated image above a centred message, styled with the colours and font
 * handed to the base dialog. The constructor stores the message, lays out the components, then
 * centres the window. main opens a standalone preview under Nimbus.
 */
package com.valnomex.esigna.desktop.gui.swing.splash;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIDialog;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUILabel;

import java.awt.Color;
import java.awt.Font;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class SplashDialog extends eSignaUIDialog {

	private static final LogToolbox log = LogToolbox
			.createLogInstance(SplashDialog.class.getName());

	private String splashMessage;

	public SplashDialog(java.awt.Frame parent, boolean modal, Locale language,
			Color backgroundColor, Color foregroundColor, Color containerColor,
			Color labelColor, Font font, boolean showTitle,
			String titleMessage, ImageIcon titleIcon, String bundlename,
			String splashMessage) {

		super(parent, modal, language, backgroundColor, foregroundColor,
				containerColor, labelColor, font, showTitle, titleMessage,
				titleIcon, bundlename);

		// Must be set before initComponents, which copies it into the message label.
		this.splashMessage = splashMessage;

		initComponents();
		// Runs after initComponents has packed the dialog, so its final size is known. A null
		// argument centres it on the screen.
		setLocationRelativeTo(null);

		this.addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosing(java.awt.event.WindowEvent e) {
				setVisible(false);
			}
		});
	}

	/**
	 * The title label carries the icon only when one was given. Its font is rebuilt from the
	 * family, style and integer size rather than reusing the font object itself.
	 */
	@Override
	protected eSignaUILabel buildTextLabelTitle(String text) {
		eSignaUILabel titleLabel = null;
		if (titleIcon != null) {
			titleLabel = new eSignaUILabel(text, titleIcon, containerColor,
					fColor, new Font(font.getFamily(), font.getStyle(),
							font.getSize()));
		} else {
			titleLabel = new eSignaUILabel(text, containerColor, fColor,
					new Font(font.getFamily(), font.getStyle(),
							font.getSize()));
		}
		return titleLabel;
	}

	@SuppressWarnings("unchecked")
	private void initComponents() {

		P_Center = new javax.swing.JPanel();
		LB_Image = new eSignaUILabel();
		L_Message = new eSignaUILabel();

		// setModal(true) overrides the constructor's modal argument, so this dialog is always
		// modal. setVisible(true) therefore blocks the calling thread until the dialog is hidden.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Opciones generales");
		setModal(true);
		setResizable(false);

		P_Center.setBackground(containerColor);

		LB_Image.setBackground(new Color(255, 0, 51));
		LB_Image.setForeground(new java.awt.Color(255, 204, 0));
		LB_Image.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		// This lookup has no catch, so the image must be on the classpath for the constructor to
		// complete.
		LB_Image.setIcon(new ImageIcon(getClass().getResource(
				"/imagenes/process.gif")));

		L_Message.setForeground(Color.GRAY);
		L_Message
				.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		L_Message.setText(splashMessage);

		// Horizontally, both labels fill the width between container gaps, and the message has a
		// preferred width of 369. Vertically there is a 61 gap, the image at its preferred height,
		// a flexible gap preferring 100, the message fixed at 29 and a 54 gap. That gives a
		// preferred panel height of 244 plus the image height.
		javax.swing.GroupLayout P_CenterLayout = new javax.swing.GroupLayout(
				P_Center);
		P_Center.setLayout(P_CenterLayout);
		P_CenterLayout
				.setHorizontalGroup(P_CenterLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								P_CenterLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												P_CenterLayout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																L_Message,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																369,
																Short.MAX_VALUE)
														.addComponent(
																LB_Image,
																javax.swing.GroupLayout.Alignment.TRAILING,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE))
										.addContainerGap()));
		P_CenterLayout
				.setVerticalGroup(P_CenterLayout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								P_CenterLayout
										.createSequentialGroup()
										.addGap(61, 61, 61)
										.addComponent(
												LB_Image,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED,
												100, Short.MAX_VALUE)
										.addComponent(
												L_Message,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												29,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addGap(54, 54, 54)));

		// The content pane holds only the centre panel, stretched in both directions.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(
				getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addComponent(
				P_Center, javax.swing.GroupLayout.DEFAULT_SIZE,
				javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addComponent(
				P_Center, javax.swing.GroupLayout.DEFAULT_SIZE,
				javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

		// Sizes the dialog to the layout's preferred sizes before the constructor centres it.
		pack();
	}

	public static void main(String args[]) {

		// Nimbus is used only if it is installed; otherwise the current look and feel stays. A
		// failure to switch is only logged.
		try {
			for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager
					.getInstalledLookAndFeels()) {

				if ("Nimbus".equals(info.getName())) {
					javax.swing.UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al cambiar el LookAndFeel", ex);
		}

		UIDefaults defaults = UIManager.getDefaults();
		final Font fontDefault = defaults.getFont("Label.font");

		// The dialog is built and shown on the event dispatch thread.
		java.awt.EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				// An unshown JFrame serves as the parent. A null bundle and no title bar are used,
				// so only the splash content is previewed.
				SplashDialog dialog = new SplashDialog(new javax.swing.JFrame(),
						true, new Locale("es"), Color.BLUE, Color.BLUE,
						Color.WHITE, Color.GRAY, fontDefault.deriveFont(14.0F),
						false, "Acerca de", null, null,
						"conectando con el servidor");
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {
					@Override
					public void windowClosing(java.awt.event.WindowEvent e) {
						// The preview exits the JVM when the dialog is closed. This listener and
						// the constructor's hiding listener both run.
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}

	/**
	 * Created and configured in initComponents, which the constructor calls.
	 */
	private javax.swing.JPanel P_Center;
	private eSignaUILabel L_Message;
	private eSignaUILabel LB_Image;
}
