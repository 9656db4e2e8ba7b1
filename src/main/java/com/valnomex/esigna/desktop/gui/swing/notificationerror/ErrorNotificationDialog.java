/*
 * Shows a dialog with an error message in a scrolled editor, below a title bar that has a close
 * label and above Send and Cancel buttons. The constructor passes the styling to the superclass,
 * supplies a fallback title icon and stores the message. It then builds and lays out the
 * components and sizes the window. Inherited fields such as the colors, font and messages are set
 * by the super call before initComponents reads them. A main method launches a sample dialog.
 */
package com.valnomex.esigna.desktop.gui.swing.notificationerror;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIButton;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIDialog;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIEditorPane;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUILabel;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUILabelButton;
import com.valnomex.esigna.desktop.gui.swing.options.OptionsDialog;
import com.valnomex.esigna.desktop.gui.swing.userauth.UserPasswAuthDialog;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class ErrorNotificationDialog extends eSignaUIDialog {

	/**
	 * Error text from the caller, read by buildTextEditor when the components are built.
	 */
	private String						message;

	private static final LogToolbox		log	= LogToolbox.createLogInstance(ErrorNotificationDialog.class
													.getName());

	private eSignaUIButton				EBT_Cancel;
	private eSignaUIButton				EBT_Send;
	private eSignaUIEditorPane			ED_Message;
	protected eSignaUILabelButton		LB_Close;
	private eSignaUILabel				LB_MessageIcon;
	private eSignaUILabel				LB_Title;
	private JPanel						P_Buttons;
	private JPanel						P_Center;
	protected JPanel					P_Title;
	private JScrollPane					SC_Editor;

	public ErrorNotificationDialog(Frame parent, boolean modal, Locale locale, Color backgroundColor,
			Color foregroundColor, Color containerColor, Color labelcolor, Font labelfont, boolean isTitleBarVisible,
			String titleBarMessage, ImageIcon icon, String bundlename, String errMessage) {
		super(parent, modal, locale, backgroundColor, foregroundColor, containerColor, labelcolor, labelfont,
				isTitleBarVisible, titleBarMessage, icon, bundlename);

		// Falls back to the bundled eSigna image when the superclass left titleIcon null; the
		// leading slash makes the path absolute on the classpath.
		if (this.titleIcon == null) {
			titleIcon = new ImageIcon(OptionsDialog.class.getResource("/images/eSigna.gif"));
		}

		// Must come before initComponents, because buildTextEditor reads this field; otherwise the
		// editor would be built with a null message.
		this.message = errMessage;

		// pack runs last so the window takes its size from the preferred sizes of the layouts set
		// up in initComponents.
		initComponents();
		pack();
	}

	/**
	 * Builds the editor from the stored message, the inherited bColor and font, and gray, then
	 * sets the text again. If anything throws, the error is logged with its trace and null is
	 * returned instead of an editor.
	 */
	private eSignaUIEditorPane buildTextEditor() {

		eSignaUIEditorPane editorPane = null;
		try {

			editorPane = new eSignaUIEditorPane(this.message, bColor, Color.GRAY, font);

			editorPane.setText(message);

		} catch (Exception ex) {
			log.errorWithTrace("Error al construir el componente editor", ex);
		}
		return editorPane;
	}

	/**
	 * Creates every child component first, then styles them and gives each of the title, center
	 * and button panels its own layout, finally stacking all three in the content pane.
	 */
	private void initComponents() {

		P_Title = new JPanel();
		LB_Close = this.buildCloseLabelButton();
		LB_Title = buildTextLabelTitle(titleMessage);
		P_Center = new JPanel();
		LB_MessageIcon = new eSignaUILabel();

		SC_Editor = new JScrollPane();
		ED_Message = buildTextEditor();

		P_Buttons = new JPanel();
		EBT_Send = this.buildAcceptButton();
		EBT_Cancel = this.buildCancelButton();

		P_Title.setBackground(containerColor);

		LB_Close.setIcon(new ImageIcon(getClass().getResource("/images/close.png"))); // NOI18N

		LB_Title.setHorizontalAlignment(SwingConstants.LEFT);

		// The title label takes the spare width (preferred 505), followed by a 21-pixel gap and
		// the close label, fixed at 16 pixels wide. Vertically the title fills the panel, while
		// the close label sits above a 24-pixel bottom gap.
		GroupLayout P_TitleLayout = new GroupLayout(P_Title);
		P_Title.setLayout(P_TitleLayout);
		P_TitleLayout.setHorizontalGroup(P_TitleLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				GroupLayout.Alignment.TRAILING,
				P_TitleLayout
						.createSequentialGroup()
						.addComponent(LB_Title, GroupLayout.DEFAULT_SIZE, 505, Short.MAX_VALUE)
						.addGap(21, 21, 21)
						.addComponent(LB_Close, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
						.addContainerGap()));
		P_TitleLayout
				.setVerticalGroup(P_TitleLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								GroupLayout.Alignment.TRAILING,
								P_TitleLayout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(LB_Close, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE).addGap(24, 24, 24))
						.addComponent(LB_Title, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

		P_Center.setBackground(containerColor);

		LB_MessageIcon.setHorizontalAlignment(SwingConstants.LEFT);
		// The icon label also carries the prompt shown above the editor, aligned to the top so
		// icon and text start at the upper edge.
		LB_MessageIcon.setIcon(new ImageIcon(getClass().getResource("/images/info_m_48.png"))); // NOI18N
		LB_MessageIcon.setText("Describir la accion que se estaba realizando :");
		LB_MessageIcon.setToolTipText("");
		LB_MessageIcon.setVerticalAlignment(SwingConstants.TOP);

		SC_Editor.setViewportView(ED_Message);

		// The prompt and the scroll pane share one column; the label keeps its preferred height
		// and the scroll pane (preferred 171) absorbs extra height.
		GroupLayout P_CenterLayout = new GroupLayout(P_Center);
		P_Center.setLayout(P_CenterLayout);
		P_CenterLayout.setHorizontalGroup(P_CenterLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				P_CenterLayout
						.createSequentialGroup()
						.addContainerGap()
						.addGroup(
								P_CenterLayout
										.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(LB_MessageIcon, GroupLayout.DEFAULT_SIZE, 532, Short.MAX_VALUE)
										.addComponent(SC_Editor)).addContainerGap()));
		P_CenterLayout.setVerticalGroup(P_CenterLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				GroupLayout.Alignment.TRAILING,
				P_CenterLayout
						.createSequentialGroup()
						.addContainerGap()
						.addComponent(LB_MessageIcon, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(SC_Editor, GroupLayout.DEFAULT_SIZE, 171, Short.MAX_VALUE)));

		P_Buttons.setBackground(containerColor);

		// Seven columns alternate zero-width slots with 5-pixel spacers. Send sits in column 0 and
		// Cancel in column 6, so columns 1 to 5 leave at least 15 pixels between them, plus each
		// button's 2-pixel insets.
		GridBagLayout P_ButtonsLayout = new GridBagLayout();
		P_ButtonsLayout.columnWidths = new int[] { 0, 5, 0, 5, 0, 5, 0 };
		P_ButtonsLayout.rowHeights = new int[] { 0 };
		P_Buttons.setLayout(P_ButtonsLayout);

		// Button captions come from the inherited messages lookup under the keys send and
		// cancelar.
		EBT_Send.setText(messages.getString("send"));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		P_Buttons.add(EBT_Send, gridBagConstraints);

		EBT_Cancel.setText(messages.getString("cancelar"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		P_Buttons.add(EBT_Cancel, gridBagConstraints);

		// All three panels stretch to full width. Vertically two groups overlap: center and
		// buttons (buttons fixed at 64) start 58 pixels down and align to the bottom, while the
		// title keeps its preferred height at the top, followed by a stretchable gap (preferred
		// 315).
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(P_Buttons, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(P_Center, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(P_Title,
								GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						GroupLayout.Alignment.TRAILING,
						layout.createSequentialGroup().addGap(58, 58, 58)
								.addComponent(P_Center, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(P_Buttons, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE))
				.addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
								layout.createSequentialGroup()
										.addComponent(P_Title, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE).addGap(0, 315, Short.MAX_VALUE))));
	}

	/**
	 * Launcher for a sample dialog. It switches to Nimbus if that look and feel is installed and
	 * otherwise keeps the current one; a failed switch is logged at SEVERE under the
	 * UserPasswAuthDialog logger name, and startup continues.
	 */
	public static void main(String args[]) {

		try {
			for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (ClassNotFoundException ex) {
			Logger.getLogger(UserPasswAuthDialog.class.getName()).log(Level.SEVERE, null, ex);
		} catch (InstantiationException ex) {
			Logger.getLogger(UserPasswAuthDialog.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IllegalAccessException ex) {
			Logger.getLogger(UserPasswAuthDialog.class.getName()).log(Level.SEVERE, null, ex);
		} catch (UnsupportedLookAndFeelException ex) {
			Logger.getLogger(UserPasswAuthDialog.class.getName()).log(Level.SEVERE, null, ex);
		}

		UIDefaults d = UIManager.getDefaults();
		// Read after the look-and-feel switch, so the sample uses the active Label.font scaled to
		// 14 points.
		final Font defaultFont = d.getFont("Label.font");

		// Swing components must be created and shown on the event dispatch thread.
		EventQueue.invokeLater(new Runnable() {

			@Override
			public void run() {

				// Sample arguments: an unshown JFrame as owner, modal, Spanish locale, white
				// background, title bar shown, null icon and bundle name, and an HTML message.
				ErrorNotificationDialog dialog = new ErrorNotificationDialog(new JFrame(), true, new Locale("es"),
						Color.WHITE, Color.DARK_GRAY, Color.WHITE, Color.GRAY, defaultFont.deriveFont(14.0f), true,
						"Informar error", null, null, "<html>Info en la firma de tareas, " + "contacte con su "
								+ "administrador, <b>cuerpo de texto muy largo extra largo !!!</b>Contacte con su "
								+ "administrador : <a>admin@soporte.example</a></html>");

				// Closing the sample dialog exits the process with status 0.
				dialog.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent e) {
						System.exit(0);
					}
				});

				dialog.setVisible(true);
			}
		});
	}
}
