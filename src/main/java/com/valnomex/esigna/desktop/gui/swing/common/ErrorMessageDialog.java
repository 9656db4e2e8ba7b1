/*
 * Builds an error message dialog with three stacked panels: a title bar with a close control, a
 * center panel with the cancel_48.png icon above a read-only text pane holding the caller's
 * message, and a bottom panel with one button. The constructor first gives the look-and-feel
 * settings to the superclass. It then stores the message and calls initComponents, and sizes the
 * window last. The pane gets no width before pack, so its own preferred size decides the message
 * row. Colors, font, title text, titleIcon, messages and the builders come from the superclass;
 * main opens a sample under Nimbus.
 */
package com.valnomex.esigna.desktop.gui.swing.common;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIButton;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIDialog;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIEditorPane;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUILabel;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUILabelButton;
import com.valnomex.esigna.desktop.gui.swing.options.OptionsDialog;
import com.valnomex.esigna.desktop.gui.swing.userauth.UserPasswAuthDialog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Locale;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Its close label stays at preferred width, and its icon row prefers 500 pixels.
 */
public class ErrorMessageDialog extends eSignaUIDialog {

    /**
     * Text for the pane; must be set before initComponents, which copies it in through
     * buildTextEditor.
     */
    private String message;

    /**
     * Shared logger; used here only when the message pane cannot be built.
     */
    private static final LogToolbox log = LogToolbox.createLogInstance(ErrorMessageDialog.class.getName());

    /**
     * The only button in the bottom panel; made by the superclass cancel builder but labelled from
     * the "aceptar" key.
     */
    private eSignaUIButton EBT_Cancelar;

    /**
     * Referencia el editor de texto donde se coloca el texto.
     */
    private eSignaUIEditorPane ED_Message;

    /**
     * Close control in the title panel, built by the superclass helper and given the close.png
     * icon in initComponents.
     */
    protected eSignaUILabelButton LB_Close;

    /**
     * referencia label con el informativo.
     */

    private eSignaUILabel LB_MessageIcon;

    /**
     * Referencia al label del panel de título.
     */
    private eSignaUILabel LB_Title;

    /**
     * Bottom panel holding only EBT_Cancelar in a one-cell grid.
     */
    private JPanel P_Buttons;
    /**
     * Middle panel stacking the icon above the message pane.
     */
    private JPanel P_Center;

    /**
     * Referencia interna al panel de título.
     */
    protected JPanel P_Title;

    /**
     * Constructor por niveles de la ventana. Permite configurar presentacion.
     *
     * @param parent
     *        padre
     * @param modal
     *        modo modal o no
     * @param locale
     *        localizacion
     * @param backgroundColor
     *        color de fondo
     * @param foregroundColor
     *        color de primer plano
     * @param containerColor
     *        color del contenedor
     * @param labelColor
     *        color de la etiqueta
     * @param font
     *        fuente
     * @param showTitle
     *        mostrar el titulo o no
     * @param titleMessage
     *        mensaje del titulo
     * @param titleIcon
     *        icono del titulo
     * @param bundlename
     *        contenedor de recursos
     * @param message
     *        mensaje
     */

    public ErrorMessageDialog(Frame parent, boolean modal, Locale locale, Color backgroundColor,
        Color foregroundColor, Color containerColor, Color labelColor, Font font, boolean showTitle,
        String titleMessage, ImageIcon titleIcon, String bundlename, String message) {
        // Must run first: the superclass sets the colors, font, title text, titleIcon and messages
        // read below.
        super(parent, modal, locale, backgroundColor, foregroundColor, containerColor, labelColor, font, showTitle,
            titleMessage, titleIcon, bundlename);

        // With no icon from the caller, a bundled image is used; if that file is not on the
        // classpath getResource returns null and the ImageIcon constructor throws.
        if (this.titleIcon == null) {
            this.titleIcon = new ImageIcon(OptionsDialog.class.getResource("/images/eSigna.gif"));
        }

        // Stored before initComponents because buildTextEditor reads it.
        this.message = message;
        initComponents();

        // The message row asks for 88 + the pane's preferred width + 97 pixels, using whatever
        // width the pane reports with no size set.
        pack();
    }

    /**
     * Creates the pane, stores it in ED_Message and also returns it. If construction throws, the
     * error is logged and the field's prior value is returned, which is null on the first call
     * from initComponents.
     */
    private eSignaUIEditorPane buildTextEditor() {
        try {

            // containerColor and font come from the superclass; the message is passed here and set
            // again with setText.
            ED_Message =
                new eSignaUIEditorPane(message, containerColor, Color.GRAY,
                    font);
            ED_Message.setEditable(false);
            ED_Message.setText(message);

        } catch (Exception ex) {

            log.errorWithTrace("Error al construir el componente editor", ex);

        }
        return ED_Message;

    }

    private void alignText() {

    }

    /**
     * Metodo que crea los componentes del dialogo.
     */
    private void initComponents() {

        // Every component is created before any layout is built, because the GroupLayouts below
        // refer to these fields.
        P_Title = new JPanel();
        LB_Close = buildCloseLabelButton();
        LB_Title = buildTextLabelTitle(titleMessage);
        P_Center = new JPanel();
        LB_MessageIcon = new eSignaUILabel();
        ED_Message = buildTextEditor();
        P_Buttons = new JPanel();
        EBT_Cancelar = buildCancelButton();
        P_Title.setBackground(containerColor);
        // Right alignment keeps the close icon at the right edge of whatever width the label gets.
        LB_Close.setHorizontalAlignment(SwingConstants.RIGHT);
        LB_Close.setIcon(new ImageIcon(getClass().getResource("/images/close.png"))); // NOI18N
        LB_Title.setHorizontalAlignment(SwingConstants.LEFT);
        GroupLayout P_TitleLayout = new GroupLayout(P_Title);
        P_Title.setLayout(P_TitleLayout);
        // Title row: the title label prefers 476 pixels and can grow, then a fixed 21-pixel gap,
        // then the close label capped at its preferred width, then a container gap.
        P_TitleLayout.setHorizontalGroup(P_TitleLayout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                GroupLayout.Alignment.TRAILING,
                P_TitleLayout
                    .createSequentialGroup()
                    .addComponent(LB_Title, GroupLayout.DEFAULT_SIZE, 476, Short.MAX_VALUE)
                    .addGap(21, 21, 21)
                    .addComponent(LB_Close, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE).addContainerGap()));
        // Vertically the close label sits under a container gap with 24 fixed pixels below it,
        // while the title label spans the full height in parallel.
        P_TitleLayout
            .setVerticalGroup(P_TitleLayout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                    GroupLayout.Alignment.TRAILING,
                    P_TitleLayout.createSequentialGroup().addContainerGap()
                        .addComponent(LB_Close, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(24, 24, 24))
                .addComponent(LB_Title, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        P_Center.setBackground(containerColor);
        LB_MessageIcon.setHorizontalAlignment(SwingConstants.CENTER);
        // Loaded from the classpath; a missing file makes the ImageIcon constructor throw.
        LB_MessageIcon.setIcon(new ImageIcon(getClass().getResource("/images/cancel_48.png"))); // NOI18N
        LB_MessageIcon.setToolTipText("");
        LB_MessageIcon.setVerticalAlignment(SwingConstants.TOP);
        ED_Message.setEditable(false);
        // Sets the text to gray (128, 128, 128) after construction, whatever foreground the pane
        // constructor chose.
        ED_Message.setForeground(new Color(128, 128, 128));
        GroupLayout P_CenterLayout = new GroupLayout(P_Center);
        P_Center.setLayout(P_CenterLayout);
        // Two rows in parallel: the icon, preferring 500 pixels between container gaps, and the
        // pane starting 88 pixels from the left with 97 pixels free on the right. The icon row
        // alone asks for about 500 pixels plus gaps.
        P_CenterLayout
            .setHorizontalGroup(P_CenterLayout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                    P_CenterLayout.createSequentialGroup().addContainerGap()
                        .addComponent(LB_MessageIcon, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
                        .addContainerGap())
                .addGroup(
                    P_CenterLayout.createSequentialGroup().addGap(88, 88, 88)
                        .addComponent(ED_Message, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(97, 97, 97)));
        // Top to bottom: an 8-pixel gap, the icon at its preferred height, a related gap, then the
        // pane preferring 77 pixels and able to grow, then a container gap.
        P_CenterLayout.setVerticalGroup(P_CenterLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(
                P_CenterLayout.createSequentialGroup().addGap(8, 8, 8)
                    .addComponent(LB_MessageIcon, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(ED_Message, GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE).addContainerGap()));

        alignText();

        P_Buttons.setBackground(containerColor);
        GridBagLayout P_ButtonsLayout = new GridBagLayout();
        // One column and one row with zero minimum size, so the grid is only as large as the
        // button plus its insets.
        P_ButtonsLayout.columnWidths = new int[] { 0 };
        P_ButtonsLayout.rowHeights = new int[] { 0 };
        P_Buttons.setLayout(P_ButtonsLayout);
        EBT_Cancelar.setText(messages.getString("aceptar")); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // NORTH keeps the button at the top of its cell when the 64-pixel panel is taller; the
        // insets add 2 pixels on each side.
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        P_Buttons.add(EBT_Cancelar, gridBagConstraints);
        // The content pane stacks the three panels, each stretched to the full width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout
            .createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(P_Buttons, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(P_Center, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(P_Title,
                    GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Two groups start at the top in parallel. The first has a gap of at least 48 pixels that
        // can grow, then the center panel and the 64-pixel button panel, pinned to the bottom. The
        // second puts the title panel at the top, followed by a gap that prefers 219 pixels and
        // can shrink to zero or grow.
        layout
            .setVerticalGroup(layout
                .createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(
                    GroupLayout.Alignment.TRAILING,
                    layout.createSequentialGroup().addContainerGap(48, Short.MAX_VALUE)
                        .addComponent(P_Center, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(P_Buttons, GroupLayout.PREFERRED_SIZE, 64, GroupLayout.PREFERRED_SIZE))
                .addGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                        layout.createSequentialGroup()
                            .addComponent(P_Title, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addGap(0, 219, Short.MAX_VALUE))));

    }

    /**
     * Método que lanza a modo de test el dialogo.
     *
     * @param args
     *        argumentos
     */

    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        /*
         * If Nimbus is not available, stay with the default look and feel.
         */
        try {
            // Picks Nimbus if it is installed; otherwise the loop ends with nothing changed and
            // the default look and feel stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Each failure is logged at SEVERE under the UserPasswAuthDialog logger name, and the
            // demo goes on with the current look and feel.
            java.util.logging.Logger.getLogger(UserPasswAuthDialog.class.getName()).log(java.util.logging.Level.SEVERE,
                null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(UserPasswAuthDialog.class.getName()).log(java.util.logging.Level.SEVERE,
                null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(UserPasswAuthDialog.class.getName()).log(java.util.logging.Level.SEVERE,
                null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(UserPasswAuthDialog.class.getName()).log(java.util.logging.Level.SEVERE,
                null, ex);
        }

        /* Create and display the dialog */
        // Conseguimos una fuente de los valores por defecto de nimbus.
        UIDefaults defaults = UIManager.getDefaults();
        // Read after the look and feel is set, so the font comes from Nimbus when it was found;
        // deriveFont(14f) below makes a 14-point copy.
        Font defaultFont = defaults.getFont("Label.font");

        // Builds and shows the dialog on the event dispatch thread.
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                // A null titleIcon triggers the bundled-image fallback in the constructor; the
                // null bundlename goes to the superclass unchanged.
                ErrorMessageDialog dialog =
                    new ErrorMessageDialog(new javax.swing.JFrame(), true, new Locale("es"),
                        java.awt.Color.WHITE, java.awt.Color.DARK_GRAY, java.awt.Color.WHITE,
                        java.awt.Color.GRAY, defaultFont.deriveFont(14f), true,
                        "Firma tareas", null, null,
                        "<html>Error en la firma de tareas, contacte"
                            + " con su administrador, <b>cuerpo de texto muy largo extra largo !!!</b>Contacte"
                            + " con su administrador : <a>admin@soporte.example</a>"
                            + "</html>");

                // The owner JFrame is never shown, so closing the dialog is what ends the program.
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                // For this modal dialog the call blocks until the dialog is hidden.
                dialog.setVisible(true);
            }
        });
    }

}
