/*
 * Shows one certificate in a dialog with two tabs: a general tab with subject, issuer and validity
 * labels, and a details tab where choosing an extended-property key shows its value in a read-only
 * text pane. An italic link label saves the certificate's Base64 text to a chosen file. The
 * constructor builds every component in initComponents and then sets the localized title.
 * loadCertificate must be called afterwards to replace the placeholder texts, and the details
 * selection and the save link both read the certificate it stores. main opens a standalone demo
 * under Nimbus with no certificate loaded.
 */
package com.valnomex.esigna.desktop.gui.swing.certificates;

import com.valnomex.esigna.api.gui.util.GUIUtil;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIButton;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUIDialog;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUILabel;
import com.valnomex.esigna.desktop.gui.swing.api.eSignaUILabelButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * JDialog which show the detailed information (properties) of a Certificate.
 * <p>
 * To use it, simply create an instance of CertificatePropertiesDialog (i.e typically as  a subpanel of another dialog)
 * and call loadCertificate(CertificateBean certificate) method.
 *
 */
public class CertificatePropertiesDialog extends eSignaUIDialog {

    // File extension filter list for save certificate dialog.
    private static final String CERT_EXTENSION = "crt";
    /**
     * Reference to the CertificateBean which contains the info to be shown by this panel.
     */
    private CertificateBean certificate;

    /**
     * Log reference.
     */
    private static final LogToolbox log = new LogToolbox(CertificatePropertiesDialog.class.getName());

    // Variables declaration - do not modify
    private eSignaUIButton B_Close;
    /**
     * Created by the inherited buildCloseLabelButton in initComponents.
     */
    protected eSignaUILabelButton LB_Close;
    private JLabel LB_SaveCert;
    private eSignaUILabel LB_Title;
    private JPanel P_Buttons;
    private JTabbedPane P_Tabs;
    protected JPanel P_Title;
    private JList attList;
    private JScrollPane attListScroll;
    private JPanel detPanel;
    private JTextPane detText;
    private JScrollPane detTextScroll;
    private JPanel genPanel;
    private JLabel lbDesde;
    private JLabel lbEmitidoA;
    private JLabel lbEmitidoPor;
    private JLabel lbHasta;
    private JLabel lbIco;
    private JLabel lbIssuer;
    private JLabel lbSince;
    private JLabel lbSubject;
    private JLabel lbTitle;
    private JLabel lbTo;
    private JSeparator sep1;
    private JSeparator sep3;
    private JLabel tit;

    // End of variables declaration

    public CertificatePropertiesDialog(final Frame parent,
                                       final boolean modal,
                                       final Locale language,
                                       final Color backgroundColor,
                                       final Color foregroundColor,
                                       final Color containerColor,
                                       final Color labelColor,
                                       final Font font,
                                       final String bundlename) {

        // The fixed Spanish title passed here is replaced a few lines below by the localized title
        // from messages.
        super(parent, modal, language, backgroundColor, foregroundColor, containerColor, labelColor, font, true, "Propiedades Certificado", null, bundlename);

        // Must run before the title is set, because LB_Title is only created inside
        // initComponents.
        initComponents();
        LB_Title.setText(messages.getString("certificatespropertiesdialog.title"));

        // A null argument centres the dialog on the screen rather than on the parent frame.
        setLocationRelativeTo(null);

        // Se define el comportamiento de CLOSE.
        this.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                CertificatePropertiesDialog.this.setVisible(false);
            }
        });
    }

    /**
     * Builds the cancel button, which closes the dialog with a cancel response.
     */
    @Override
    protected eSignaUIButton buildCancelButton() {

        // Called from initComponents, which later replaces the "cancelar" text with the bundle's
        // "cerrar" entry.
        B_Close = new eSignaUIButton(messages.getString("cancelar"), bColor, fColor, font, this) {

            @Override
            public void buttonActionPerformed(MouseEvent evt) {
                // The response is set before dispose, so code reading res after the dialog closes
                // sees RESP_CANCEL.
                CertificatePropertiesDialog.this.res = eSignaUIDialog.RESP_CANCEL;
                CertificatePropertiesDialog.this.dispose();
            }
        };

        return B_Close;
    }

    /**
     * Loads the certificate data into the panel.
     *
     * @param certificate certificate to show
     */
    public void loadCertificate(final CertificateBean certificate) {

        // A null certificate is stored too, but then every label and the list keep whatever they
        // showed before.
        this.certificate = certificate;

        if (this.certificate != null) {

            // Show general Info
            lbSubject.setText(this.certificate.getSubjectName());
            lbIssuer.setText(this.certificate.getIssuerName());
            // notBefore goes to the "since" label and notAfter to the "to" label.
            lbSince.setText(this.certificate.getNotBefore());
            lbTo.setText(this.certificate.getNotAfter());

            // Only the keys are listed here; each value is fetched on selection. The list order
            // follows the map's own key iteration, and without extended properties the list is
            // emptied.
            if (certificate.getExtendedProperties() != null) {
                attList.setListData(certificate.getExtendedProperties().keySet().toArray());
            } else {
                attList.setListData(new Object[0]);
            }
        }

    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of this method is always regenerated by the Form Editor.
     */
    private void initComponents() { //GEN-BEGIN:initComponents

        // Components are created before any are configured, because the layouts below refer to all
        // of them.
        P_Title = new JPanel();
        LB_Close = buildCloseLabelButton();
        // Built by the inherited helper from titleMessage, the title passed to the super
        // constructor.
        LB_Title = buildTextLabelTitle(titleMessage);
        P_Tabs = new JTabbedPane();
        genPanel = new JPanel();
        lbIco = new JLabel();
        lbTitle = new JLabel();
        sep1 = new JSeparator();
        lbEmitidoA = new JLabel();
        lbEmitidoPor = new JLabel();
        lbDesde = new JLabel();
        lbHasta = new JLabel();
        lbSubject = new JLabel();
        lbIssuer = new JLabel();
        lbSince = new JLabel();
        lbTo = new JLabel();
        sep3 = new JSeparator();
        LB_SaveCert = new JLabel();
        detPanel = new JPanel();
        tit = new JLabel();
        detTextScroll = new JScrollPane();
        detText = new JTextPane();
        attListScroll = new JScrollPane();
        attList = new JList<>();
        P_Buttons = new JPanel();
        // Goes through the overridable buildCancelButton, so the button both closes the dialog and
        // records the cancel response.
        B_Close = buildCancelButton();
        // Works together with the window listener added in the constructor.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        P_Title.setBackground(containerColor);
        // Both icons must be on the classpath: getResource returns null otherwise, and the
        // ImageIcon constructor then fails.
        LB_Close.setIcon(new ImageIcon(getClass().getResource("/images/close.png"))); // NOI18N
        LB_Title.setHorizontalAlignment(SwingConstants.LEFT);
        GroupLayout P_TitleLayout = new GroupLayout(P_Title);
        P_Title.setLayout(P_TitleLayout);
        // The title stretches to fill the row, and the close label stays at its preferred size on
        // the right, 18 pixels away.
        P_TitleLayout.setHorizontalGroup(
                P_TitleLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, P_TitleLayout.createSequentialGroup().addContainerGap().addComponent(LB_Title, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGap(18, 18, 18).addComponent(LB_Close, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE).addContainerGap()));
        P_TitleLayout.setVerticalGroup(
                P_TitleLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(P_TitleLayout.createSequentialGroup().addContainerGap(12, Short.MAX_VALUE).addGroup(P_TitleLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(LB_Close, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(LB_Title, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)).addContainerGap()));
        P_Tabs.setBackground(containerColor);
        genPanel.setBackground(containerColor);
        lbIco.setIcon(new ImageIcon(getClass().getResource("/img/cer.gif"))); // NOI18N
        // Style 1 is Font.BOLD, 0 is Font.PLAIN and 2 is Font.ITALIC in the Font constants used
        // throughout this form.
        lbTitle.setFont(new Font("Verdana", 1, 12)); // NOI18N
        // MessagesGUI is resolved for the language passed to the constructor; only LB_Title and
        // the save dialogs read from messages.
        ResourceBundle bundle = ResourceBundle.getBundle("MessagesGUI", locale); // NOI18N
        lbTitle.setText(bundle.getString("CertificatePropertiesPanel.general.title")); //NOI18N
        lbEmitidoA.setFont(new Font("Verdana", 1, 11)); // NOI18N
        lbEmitidoA.setText(bundle.getString("CertificatePropertiesPanel.general.subject")); //NOI18N
        lbEmitidoPor.setFont(new Font("Verdana", 1, 11)); // NOI18N
        lbEmitidoPor.setText(bundle.getString("CertificatePropertiesPanel.general.issuer")); //NOI18N
        lbDesde.setFont(new Font("Verdana", 1, 11)); // NOI18N
        lbDesde.setText(bundle.getString("CertificatePropertiesPanel.general.validitysince")); //NOI18N
        lbHasta.setFont(new Font("Verdana", 1, 11)); // NOI18N
        lbHasta.setText(bundle.getString("CertificatePropertiesPanel.general.validityto")); //NOI18N
        lbSubject.setFont(new Font("Verdana", 0, 11)); // NOI18N
        // Placeholder texts remain visible until loadCertificate sets the real values.
        lbSubject.setText("<Suscriptor>"); // NOI18N
        lbIssuer.setFont(new Font("Verdana", 0, 11)); // NOI18N
        lbIssuer.setText("<Emisor>"); // NOI18N
        lbSince.setFont(new Font("Verdana", 0, 11)); // NOI18N
        lbSince.setText("<Desde>"); // NOI18N
        lbTo.setFont(new Font("Verdana", 0, 11)); // NOI18N
        lbTo.setText("<Hasta>"); // NOI18N
        // Italic text that acts as a link; the hover handlers turn it red on enter and blue on
        // exit.
        LB_SaveCert.setFont(new Font("Tahoma", 2, 11)); // NOI18N
        LB_SaveCert.setText(bundle.getString("CertificatePropertiesPanel.savecerttitle")); //NOI18N
        LB_SaveCert.setToolTipText(bundle.getString("CertificatePropertiesPanel.savecert.tooltip")); // NOI18N
        // Each mouse event is passed on to a named handler method further down.
        LB_SaveCert.addMouseListener(new MouseAdapter() {

                    @Override
                    public void mouseClicked(MouseEvent evt) {
                        LB_SaveCertMouseClicked(evt);
                    }


                    @Override
                    public void mouseEntered(MouseEvent evt) {
                        LB_SaveCertMouseEntered(evt);
                    }


                    @Override
                    public void mouseExited(MouseEvent evt) {
                        LB_SaveCertMouseExited(evt);
                    }
                });
        GroupLayout genPanelLayout = new GroupLayout(genPanel);
        genPanel.setLayout(genPanelLayout);
        // Labels are indented 24 pixels. The since and to values sit beside their captions, while
        // subject and issuer go 10 pixels further in beneath theirs. sep1 is at least 363 pixels
        // wide and can grow without limit.
        genPanelLayout.setHorizontalGroup(
                genPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(genPanelLayout.createSequentialGroup().addGap(24, 24, 24).addGroup(genPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(genPanelLayout.createSequentialGroup().addGroup(genPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(lbEmitidoPor).addComponent(lbEmitidoA).addGroup(genPanelLayout.createSequentialGroup().addGroup(genPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(lbDesde).addComponent(lbHasta)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(genPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(lbTo).addComponent(lbSince)))
                        .addGroup(genPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(sep3, GroupLayout.Alignment.LEADING).addComponent(sep1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 363, Short.MAX_VALUE)).addGroup(genPanelLayout.createSequentialGroup().addGap(10, 10, 10).addGroup(genPanelLayout.createParallelGroup(GroupLayout.
                                Alignment.LEADING).addComponent(lbIssuer).addComponent(lbSubject)))).addContainerGap(56, Short.
                        MAX_VALUE)).addGroup(genPanelLayout.createSequentialGroup().addComponent(lbIco).addGap(17, 17, 17).addComponent(lbTitle).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 79, Short.MAX_VALUE).addComponent(LB_SaveCert).addContainerGap(53, Short.MAX_VALUE)))));
        // Top to bottom: icon, title and save link on one baseline, then sep1, the subject pair,
        // the issuer pair, the two date rows and sep3.
        genPanelLayout.setVerticalGroup(
                genPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(genPanelLayout.createSequentialGroup().addGap(19, 19, 19).addGroup(genPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(genPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lbTitle).addComponent(LB_SaveCert)).addComponent(lbIco)).addPreferredGap(LayoutStyle.
                        ComponentPlacement.RELATED).addComponent(sep1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lbEmitidoA).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lbSubject).addGap(17, 17, 17).addComponent(lbEmitidoPor).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lbIssuer).addGap(18, 18, 18).addGroup(genPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lbDesde).addComponent(
                        lbSince)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(genPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lbHasta).addComponent(lbTo)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(sep3, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE).addContainerGap(79, Short.MAX_VALUE)));
        // General tab first, so it is the one shown when the dialog opens.
        P_Tabs.addTab(bundle.getString("CertificatePropertiesPanel.tab.general"), genPanel); //NOI18N
        detPanel.setBackground(containerColor);
        // 8-pixel gaps between the title at the top, the key list in the centre and the value pane
        // at the bottom.
        detPanel.setLayout(new BorderLayout(8, 8));
        tit.setBackground(new Color(255, 255, 255));
        tit.setFont(new Font("Verdana", 1, 12)); // NOI18N
        tit.setText(bundle.getString("CertificatePropertiesPanel.details.title")); //NOI18N
        detPanel.add(tit, BorderLayout.NORTH);
        detTextScroll.setBackground(containerColor);
        detTextScroll.setBorder(null);
        detTextScroll.setAutoscrolls(true);
        detTextScroll.setPreferredSize(new Dimension(400, 150));
        // Read-only, so values can be selected and copied but not changed.
        detText.setEditable(false);
        detText.setBorder(null);
        detText.setFont(new Font("Verdana", 0, 10)); // NOI18N
        detText.setDisabledTextColor(new Color(0, 0, 0));
        detText.setMinimumSize(new Dimension(4, 100));
        // A null preferred size lets the pane size itself from its text, so the scroll pane can
        // scroll long values.
        detText.setPreferredSize(null);
        detTextScroll.setViewportView(detText);
        detPanel.add(detTextScroll, BorderLayout.SOUTH);
        attListScroll.setBackground(containerColor);
        attListScroll.setPreferredSize(new Dimension(390, 200));
        attList.setBackground(containerColor);
        attList.setFont(new Font("Verdana", 0, 10)); // NOI18N
        // Single selection, so each change event refers to at most one property key.
        attList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        attList.setMaximumSize(new Dimension(0, 1024));
        attList.setPreferredSize(new Dimension(390, 210));
        attList.addListSelectionListener(new ListSelectionListener() {

                    @Override
                    public void valueChanged(ListSelectionEvent evt) {
                        attListValueChanged(evt);
                    }
                });
        attListScroll.setViewportView(attList);
        detPanel.add(attListScroll, BorderLayout.CENTER);
        P_Tabs.addTab(bundle.getString("CertificatePropertiesPanel.tab.details"), detPanel); //NOI18N
        P_Buttons.setBackground(containerColor);
        P_Buttons.setLayout(new FlowLayout(FlowLayout.RIGHT, 15, 5));
        // Overrides the "cancelar" text given in buildCancelButton.
        B_Close.setText(bundle.getString("cerrar")); //NOI18N
        P_Buttons.add(B_Close);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Buttons, title and tabs all span the full width; the buttons panel is at least 448
        // pixels wide.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(P_Buttons, GroupLayout.DEFAULT_SIZE, 448, Short.MAX_VALUE).addComponent(P_Title, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(P_Tabs)));
        // Two overlapping groups: the title, a 323-pixel gap and the 45-pixel button bar in one,
        // and the 315-pixel tabs, 47 pixels from the top, in the other. Together they place the
        // tabs in the space between the title and the buttons.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(P_Title, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGap(323, 323, 323).addComponent(P_Buttons, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(47, 47, 47).addComponent(P_Tabs, GroupLayout.PREFERRED_SIZE, 315, GroupLayout.PREFERRED_SIZE).addContainerGap(47, Short.MAX_VALUE))));
        // Sizes the dialog to the preferred sizes set by the layouts above.
        pack();
    }//GEN-END:initComponents

    private void attListValueChanged(ListSelectionEvent evt) {//GEN-FIRST:event_attListValueChanged

        // Clearing the list in loadCertificate leaves no selection, so the pane then keeps the
        // last value shown.
        if (certificate != null && attList.getSelectedValue() != null) {
            // The value is looked up by the key's string form, so it is found when the map's keys
            // are Strings.
            Object key = attList.getSelectedValue().toString();
            String valor = certificate.getExtendedProperties().get(key).toString();
            detText.setText(valor);
        }
    }//GEN-LAST:event_attListValueChanged

    private void LB_SaveCertMouseClicked(MouseEvent evt) {//GEN-FIRST:event_LB_SaveCertMouseClicked
        try {
            // A null path means the user dismissed the chooser, so nothing is written.
            String destPath = GUIUtil.showFileChooser(CERT_EXTENSION, messages);
            if (destPath == null) {
                return;
            }
            // The no-argument getBytes encodes with the platform default charset; Base64 text is
            // plain ASCII, so the bytes match it.
            FileToolbox.saveToFile(destPath, certificate.getCertB64().getBytes());

            // A confirmation naming the written path is shown only after saving succeeds.
            JOptionPane.showMessageDialog(null, messages.getString("CertificatePropertiesPanel.savecert") + ' ' + destPath,
                    messages.getString("CertificatePropertiesPanel.savecerttitle"), JOptionPane.INFORMATION_MESSAGE);
            if (evt != null) {
                evt.getID();
            }
        } catch (Exception ex) {
            // Any failure, including in the chooser or the write, is only logged; the user sees no
            // message.
            log.errorWithTrace("Error al guardar el certificado", ex);
        }
    }//GEN-LAST:event_LB_SaveCertMouseClicked

    private void LB_SaveCertMouseEntered(MouseEvent evt) {//GEN-FIRST:event_LB_SaveCertMouseEntered
        // The hand cursor is set on the whole dialog rather than on the label, and the exit
        // handler sets the default cursor back.
        LB_SaveCert.setForeground(Color.RED);
        Cursor mano = new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR);
        this.setCursor(mano);
        if (evt != null) {
            evt.getID();
        }
    }//GEN-LAST:event_LB_SaveCertMouseEntered

    private void LB_SaveCertMouseExited(MouseEvent evt) {//GEN-FIRST:event_LB_SaveCertMouseExited
        Cursor normal = new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR);
        LB_SaveCert.setForeground(Color.BLUE);
        this.setCursor(normal);
        if (evt != null) {
            evt.getID();
        }
    }//GEN-LAST:event_LB_SaveCertMouseExited

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel. */
        try {
            // Takes the first installed look and feel named Nimbus; if there is none, the default
            // one stays.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            // Each failure is logged as SEVERE and the demo carries on with the current look and
            // feel.
            Logger.getLogger(CertificatePropertiesDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(CertificatePropertiesDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(CertificatePropertiesDialog.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(CertificatePropertiesDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
        //</editor-fold>

        UIDefaults defaults = UIManager.getDefaults();
        // Final so the Runnable below can capture it.
        final Font defaultFont = defaults.getFont("Label.font");

        /* Create and display the dialog */
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                // Opens over a new, never shown frame with a null bundle name. No certificate is
                // loaded, so the placeholder texts appear.
                CertificatePropertiesDialog dialog = new CertificatePropertiesDialog(new JFrame(), true, new Locale("es"), Color.BLUE, Color.WHITE, Color.WHITE, Color.GRAY, defaultFont.deriveFont(14f), null);
                dialog.addWindowListener(new WindowAdapter() {

                    @Override
                    public void windowClosing(WindowEvent e) {
                        // Runs after the constructor's own listener has hidden the dialog and ends
                        // the demo process.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
}
