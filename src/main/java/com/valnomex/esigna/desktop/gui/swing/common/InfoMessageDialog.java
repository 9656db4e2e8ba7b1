package com.valnomex.esigna.desktop.gui.swing.common;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIButton;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIDialog;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIEditorPane;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUILabel;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUILabelButton;
import com.valnomex.esigna.desktop.gui.swing.userauth.UserPasswAuthDialog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Dialogo de información generico. Incluye texto y eventualmente hipervinculos.
 * Utilizado para informar sobre por ejemplo el estado de procesamiento de una tarea.
 * 
 */
public class InfoMessageDialog extends eSignaUIDialog {

	/** Mensaje de informacion principal */
	private String message;

	/** Logging */
	private static final LogToolbox log = LogToolbox.createLogInstance(InfoMessageDialog.class.getName());

	private eSignaUIButton EBT_Cancelar;
	private eSignaUIEditorPane ED_Message;
	protected eSignaUILabelButton LB_Close;
	private eSignaUILabel LB_MessageIcon;
	private eSignaUILabel LB_Title;
	private JPanel P_Buttons;
	private JPanel P_Center;
	protected JPanel P_Title;

	/**
	 * Constructor de la clase.
	 * 
	 * @param parent
	 *            <code>Frame</code> de referencia
	 * @param modal
	 *            booleano que indica si el dialogo es modal o no
	 * @param locale
	 *            locale de internacionalizacion
	 * @param backgroundColor
	 *            color de background
	 * @param foregroundColor
	 *            color de texto
	 * @param containerColor
	 *            color de background de los paneles
	 * @param labelColor
	 *            color de las etiquetas
	 * @param font
	 *            fuente de los componentes
	 * @param showTitle
	 *            booleano que indica si se dibuja el titulo en el panel
	 * @param titleMessage
	 *            mensaje de titulo del panel
	 * @param titleIcon
	 *            icono de la ventana y del panel de titulo
	 * @param bundlename
	 *            nombre del fichero de internacionalizacion
	 * @param message
	 *            mensaje de informacion a presentar, puede ser html para poder presentar enlaces
	 */
	public InfoMessageDialog(final Frame parent, final boolean modal, final Locale locale, final Color backgroundColor,
			final Color foregroundColor, final Color containerColor, final Color labelColor, final Font font,
			final boolean showTitle, final String titleMessage, final ImageIcon titleIcon, final String bundlename,
			final String message) {

		// All styling, locale and bundle arguments go to the base dialog first. The components
		// built below read them back through its fields (containerColor, font, titleMessage,
		// messages).
		super(parent, modal, locale, backgroundColor, foregroundColor, containerColor, labelColor, font, showTitle,
				titleMessage, titleIcon, bundlename);

		// Si el icono es nulo, ponemos un icono standard
		if (this.titleIcon == null) {
			// A null icon falls back to the bundled eSigna image. The class literal only serves to
			// locate the classpath resource, and the leading slash makes the lookup independent of
			// that class's package.
			this.titleIcon = new javax.swing.ImageIcon(
					com.valnomex.esigna.desktop.gui.swing.options.OptionsDialog.class
							.getResource("/images/eSigna.gif"));
		}

		// The message must be stored before initComponents, because buildTextEditor reads this
		// field to fill the editor pane.
		this.message = message;

		this.initComponents();

		// Packing after the layouts are installed sizes the window from their preferred sizes. For
		// the centre panel alone that is 88 + 335 + 101 = 524 pixels wide. The message wraps to its
		// 335 pixels, so it gets them first.
		ED_Message.setSize(335, Short.MAX_VALUE);
		ED_Message.getPreferredSize();
		this.pack();
	}

	/**
	 * Construye el componente editor de texto
	 * 
	 * @return el componente editor con el mensaje
	 */
	private eSignaUIEditorPane buildTextEditor() {

		// Any failure while creating or filling the pane is logged and swallowed, so construction
		// of the dialog continues. The method then returns whatever the field holds, which is null
		// if the pane itself could not be created.
		try {
			ED_Message = new eSignaUIEditorPane(this.message, this.containerColor, Color.GRAY, this.font);
			ED_Message.setEditable(false);

			// Ajustamos el contenido
			ED_Message.setText(this.message);

		} catch (Exception ex) {
			log.errorWithTrace("Error al construir el componente editor", ex);
		}

		return ED_Message;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initComponents() {

		// Every component is created before any layout is defined, because the GroupLayouts below
		// reference them all.
		P_Title = new JPanel();
		LB_Close = this.buildCloseLabelButton();
		LB_Title = this.buildTextLabelTitle(this.titleMessage);
		P_Center = new JPanel();
		LB_MessageIcon = new eSignaUILabel();
		ED_Message = this.buildTextEditor();
		P_Buttons = new JPanel();
		EBT_Cancelar = this.buildCancelButton();

		P_Title.setBackground(this.containerColor);

		LB_Close.setIcon(new ImageIcon(getClass().getResource("/images/close.png"))); // NOI18N

		LB_Title.setHorizontalAlignment(SwingConstants.LEFT);

		javax.swing.GroupLayout P_TitleLayout = new javax.swing.GroupLayout(P_Title);
		P_Title.setLayout(P_TitleLayout);
		// Title row: the label prefers 476 pixels and absorbs any extra width. It is followed by a
		// fixed 21-pixel gap and the close label at the trailing edge.
		P_TitleLayout.setHorizontalGroup(P_TitleLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
						P_TitleLayout.createSequentialGroup().addComponent(LB_Title, javax.swing.GroupLayout.DEFAULT_SIZE,
								476, Short.MAX_VALUE).addGap(21, 21, 21).addComponent(LB_Close,
								javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE).addContainerGap()));
		// Vertically the close label sits between a container gap and a fixed 24-pixel gap, while
		// the title label spans the full panel height in parallel.
		P_TitleLayout.setVerticalGroup(P_TitleLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(javax.swing.GroupLayout.Alignment.TRAILING,
						P_TitleLayout.createSequentialGroup().addContainerGap().addComponent(LB_Close,
								javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE).addGap(24, 24, 24)).addComponent(LB_Title,
						javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

		P_Center.setBackground(this.containerColor);

		// The icon is centred horizontally but pinned to the top, so it stays above the message
		// when the panel grows.
		LB_MessageIcon.setHorizontalAlignment(SwingConstants.CENTER);
		LB_MessageIcon.setIcon(new ImageIcon(getClass().getResource("/images/info_m_48.png"))); // NOI18N
		LB_MessageIcon.setToolTipText(""); // NOI18N
		LB_MessageIcon.setVerticalAlignment(SwingConstants.TOP);

		ED_Message.setEditable(false);

		javax.swing.GroupLayout P_CenterLayout = new javax.swing.GroupLayout(P_Center);
		P_Center.setLayout(P_CenterLayout);
		// Icon and message sit in separate sequential groups inside one parallel group, so each
		// spans the panel width on its own. The message is indented 88 pixels on the left and 101
		// on the right around a preferred width of 335.
		P_CenterLayout.setHorizontalGroup(P_CenterLayout
				.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						P_CenterLayout.createSequentialGroup().addContainerGap().addComponent(LB_MessageIcon,
								javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE).addContainerGap())
				.addGroup(
						P_CenterLayout.createSequentialGroup().addGap(88, 88, 88).addComponent(ED_Message,
								javax.swing.GroupLayout.DEFAULT_SIZE, 335, Short.MAX_VALUE).addGap(101, 101, 101)));
		// The icon keeps its preferred height after an 8-pixel top gap. The message below it
		// prefers 77 pixels and takes any extra height.
		P_CenterLayout.setVerticalGroup(P_CenterLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						P_CenterLayout.createSequentialGroup().addGap(8, 8, 8).addComponent(LB_MessageIcon,
								javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
								javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(
								javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(ED_Message,
								javax.swing.GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE).addContainerGap()));

		P_Buttons.setBackground(this.containerColor);

		// A single 0 entry in columnWidths and rowHeights sets no minimum for the one grid cell,
		// so the button alone decides its size.
		GridBagLayout P_ButtonsLayout = new GridBagLayout();
		P_ButtonsLayout.columnWidths = new int[] { 0 };
		P_ButtonsLayout.rowHeights = new int[] { 0 };
		P_Buttons.setLayout(P_ButtonsLayout);

		// The only button is labelled from the aceptar key of the dialog's resource bundle. It is
		// placed at the top of its cell with a 2-pixel margin on every side.
		EBT_Cancelar.setText(messages.getString("aceptar"));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		P_Buttons.add(EBT_Cancelar, gridBagConstraints);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Buttons, centre and title panels all stretch to the full content width.
		layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(
				P_Buttons, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addComponent(P_Center, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE).addGroup(
						layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(P_Title,
								javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)));
		// Two vertical groups share the same space. The title panel is anchored at the top with up
		// to 219 pixels of slack beneath it. The centre panel and the 64-pixel button row sit at
		// the bottom after a flexible gap of at least 48 pixels.
		layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(
						javax.swing.GroupLayout.Alignment.TRAILING,
						layout.createSequentialGroup().addContainerGap(48, Short.MAX_VALUE).addComponent(P_Center,
								javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
								javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(
								javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(P_Buttons,
								javax.swing.GroupLayout.PREFERRED_SIZE, 64, javax.swing.GroupLayout.PREFERRED_SIZE))
				.addGroup(
						layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(
								layout.createSequentialGroup().addComponent(P_Title,
										javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
										javax.swing.GroupLayout.PREFERRED_SIZE).addGap(0, 219, Short.MAX_VALUE))));

	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(final String args[]) {
		try {
			// Nimbus is applied only if it is installed; otherwise the current look and feel is
			// kept. Any failure is logged without stopping the demo.
			for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					javax.swing.UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (ClassNotFoundException ex) {
			java.util.logging.Logger.getLogger(UserPasswAuthDialog.class.getName()).log(java.util.logging.Level.SEVERE,
					null, ex);
		} catch (InstantiationException ex) {
			java.util.logging.Logger.getLogger(UserPasswAuthDialog.class.getName()).log(java.util.logging.Level.SEVERE,
					null, ex);
		} catch (IllegalAccessException ex) {
			java.util.logging.Logger.getLogger(UserPasswAuthDialog.class.getName()).log(java.util.logging.Level.SEVERE,
					null, ex);
		} catch (javax.swing.UnsupportedLookAndFeelException ex) {
			java.util.logging.Logger.getLogger(UserPasswAuthDialog.class.getName()).log(java.util.logging.Level.SEVERE,
					null, ex);
		}

		javax.swing.UIDefaults defaults = javax.swing.UIManager.getDefaults();
		// The font is read after the look and feel is chosen, so the demo uses that look's label
		// font, scaled to 14 points below.
		final Font defaultFont = defaults.getFont("Label.font");

		/* Create and display the dialog */
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				// The dialog is created and shown on the event dispatch thread. A null icon
				// exercises the fallback image, and the HTML message shows bold text and a link
				// tag.
				InfoMessageDialog dialog = new InfoMessageDialog(new javax.swing.JFrame(), true, new Locale("es"),
						Color.WHITE, Color.DARK_GRAY, Color.WHITE, Color.GRAY, defaultFont.deriveFont(14f), true,
						"Firma tareas", null,
						null,
						"<html>Info en la firma de tareas, contacte con su administrador, <b>cuerpo de texto muy largo extra largo !!!</b>Contacte con su administrador : <a>admin@support.example</a></html>");
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {
					public void windowClosing(java.awt.event.WindowEvent e) {

						// Closing the demo dialog terminates the JVM.
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}

}
