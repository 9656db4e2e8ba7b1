/*
 * Shows a dialog that offers several ways to obtain a software license: online activation,
 * installing a license file by hand, requesting a license, and contacting support. Cancel closes
 * it without a license. Most buttons open a modal LicenseRequest with a mode number (1, 2 or 3)
 * and check getDone once it closes. Clicking the blue label instead copies a chosen .lib file to
 * lib/ylib.jar. Every route records its outcome in the shared resp flag and, on success, disposes
 * this dialog. When the dialog is built as modal, the caller shows it, which blocks, and then
 * reads getResp.
 */
package com.valnomex.esigna.api.gui.components;

import com.valnomex.esigna.api.gui.util.GUIUtil;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.ExtensionFileFilter;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.license.gui.LicenseRequest;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.LayoutStyle;

/**
 * 
 * Clase encargada de gestionar la verificacion y obtencion de las nuevas licencias software
 * 
 * 
 */
public class CheckLicenseProduct extends JDialog
{

   /**
    * Owner passed to every LicenseRequest, so those dialogs are owned by the caller's frame rather
    * than by this dialog.
    */
   private JFrame parent;
   /**
    * Outcome read through getResp; it starts false and only becomes true after a LicenseRequest
    * reports done or a license file is copied.
    */
   private boolean resp = false;
   /**
    * File name the chosen license file is copied to, inside the lib folder of the application
    * directory.
    */
   private static final String _YLIB="ylib.jar";

   // Codigo utilizado para invocar el implementar la internacionalizacion
   private static ResourceBundle messages = LanguageFactory.getRsBundle("MessagesGUI");

   /**
    * Each action handler stores the event that triggered it here, and mouse handlers do the same
    * in the next field.
    */
   ActionEvent act_evt_aux = null;
   MouseEvent mouse_evt_aux = null;

   // //Variables declaration
   private javax.swing.JButton B_Activate;

   private javax.swing.JButton B_RLicense;

   /**
    * Panel for manual activation, holding the explanatory text and the clickable txtIncLicense
    * label.
    */
   private javax.swing.JPanel P_AOffline;

   private javax.swing.JPanel P_AOnline;

   private javax.swing.JPanel P_Buttons;

   private javax.swing.JPanel P_RLicense;

   private javax.swing.JButton jButton3;

   private javax.swing.JButton jButton4;

   private javax.swing.JLabel jLabel1;

   private javax.swing.JLabel jLabel2;

   private javax.swing.JLabel jLabel3;

   private javax.swing.JLabel jLabel4;

   /**
    * Label used as a link: it is blue, shows a hand cursor on hover and opens a file chooser when
    * clicked.
    */
   private javax.swing.JLabel txtIncLicense;

   // End of Variables declaration
   public CheckLicenseProduct(JFrame parent, boolean modal)
   {
      // With modal true, setVisible on this dialog blocks the caller until one of the handlers
      // calls dispose, so getResp can be read right afterwards.
      super(parent, modal);
      this.parent = parent;
      // The title comes from the bundle obtained through LanguageFactory, while initComponents
      // reads its texts from ResourceBundle.getBundle directly.
      setTitle(messages.getString("checklicenseproduct.windows.title"));
      setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/imagenes/puntoValnomex.PNG")));
      // Components are built after title and icon, and initComponents ends with pack, so the
      // dialog is fully sized once the constructor returns.
      this.initComponents();
   }

   /** This method is called from within the constructor to initialize the form. */
   private void initComponents()
   {
      // All components are created before any text, listener or layout is applied, because the
      // GroupLayout calls below reference every one of them.
      P_AOnline = new javax.swing.JPanel();
      jLabel1 = new javax.swing.JLabel();
      jLabel2 = new javax.swing.JLabel();
      B_Activate = new javax.swing.JButton();
      P_AOffline = new javax.swing.JPanel();
      jLabel3 = new javax.swing.JLabel();
      txtIncLicense = new javax.swing.JLabel();
      P_RLicense = new javax.swing.JPanel();
      jLabel4 = new javax.swing.JLabel();
      B_RLicense = new javax.swing.JButton();
      P_Buttons = new javax.swing.JPanel();
      jButton3 = new javax.swing.JButton();
      jButton4 = new javax.swing.JButton();

      // Closing with the window button only disposes the dialog, so resp keeps whatever value it
      // already had, which is false unless a handler set it.
      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setResizable(false);
      // Texts for the components are looked up with the default locale in the MessagesGUI bundle.
      ResourceBundle bundle = ResourceBundle.getBundle("MessagesGUI"); // NOI18N
      P_AOnline.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("checklicenseproduct.onlineactivationpanel.title"))); // NOI18N

      jLabel1.setText(bundle.getString("checklicenseproduct.onlineactivationpanel.text1")); // NOI18N

      jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);

      jLabel2.setText(bundle.getString("checklicenseproduct.onlineactivationpanel.text2")); // NOI18N

      B_Activate.setText(bundle.getString("checklicenseproduct.onlineactivationpanel.button")); // NOI18N
      // Each anonymous listener only forwards the event to a private handler method further down.
      B_Activate.addActionListener(new java.awt.event.ActionListener()
      {
         @Override
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            B_ActivateActionPerformed(evt);
         }
      });

      GroupLayout P_AOnlineLayout = new GroupLayout(P_AOnline);
      P_AOnline.setLayout(P_AOnlineLayout);
      // The labels have a preferred width of 339 and may grow up to Short.MAX_VALUE, so the text
      // fills the panel. The button sits 120 pixels from the left, with a trailing gap of at least
      // 0 and preferably 115.
      P_AOnlineLayout.setHorizontalGroup(P_AOnlineLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
            P_AOnlineLayout.createSequentialGroup().addGroup(
                  P_AOnlineLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                        P_AOnlineLayout.createSequentialGroup().addContainerGap().addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 339,
                              Short.MAX_VALUE)).addGroup(
                        P_AOnlineLayout.createSequentialGroup().addContainerGap().addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 339,
                              Short.MAX_VALUE)).addGroup(
                        P_AOnlineLayout.createSequentialGroup().addGap(120, 120, 120).addComponent(B_Activate).addGap(0, 115, Short.MAX_VALUE)))
                  .addContainerGap()));
      // Top to bottom: first label (28 preferred), related gap, second label (58 preferred), a
      // fixed 18-pixel gap, then the button.
      P_AOnlineLayout.setVerticalGroup(P_AOnlineLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
            P_AOnlineLayout.createSequentialGroup().addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 28, Short.MAX_VALUE).addPreferredGap(
                  LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 58, Short.MAX_VALUE).addGap(18, 18,
                  18).addComponent(B_Activate).addContainerGap()));

      P_AOffline.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("checklicenseproduct.offlineactivationpanel.title"))); // NOI18N

      jLabel3.setText(bundle.getString("checklicenseproduct.manualactivationpanel.text")); // NOI18N

      // RGB 51,51,255 gives the label a link-like blue colour. Together with the hand cursor in
      // txtIncLicenseMouseEntered it marks the label as clickable.
      txtIncLicense.setForeground(new java.awt.Color(51, 51, 255));
      txtIncLicense.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);

      txtIncLicense.setText(bundle.getString("checklicenseproduct.manualactivationpanel.title")); // NOI18N
      // A JLabel has no action events, so clicking it and hovering over it are handled through a
      // MouseAdapter.
      txtIncLicense.addMouseListener(new java.awt.event.MouseAdapter()
      {
         @Override
         public void mouseClicked(java.awt.event.MouseEvent evt)
         {
            txtIncLicenseMouseClicked(evt);
         }

         @Override
         public void mouseEntered(java.awt.event.MouseEvent evt)
         {
            txtIncLicenseMouseEntered(evt);
         }

         @Override
         public void mouseExited(java.awt.event.MouseEvent evt)
         {
            txtIncLicenseMouseExited(evt);
         }
      });

      GroupLayout P_AOfflineLayout = new GroupLayout(P_AOffline);
      P_AOffline.setLayout(P_AOfflineLayout);
      P_AOfflineLayout.setHorizontalGroup(P_AOfflineLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
            P_AOfflineLayout.createSequentialGroup().addContainerGap().addGroup(
                  P_AOfflineLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                        GroupLayout.Alignment.TRAILING,
                        P_AOfflineLayout.createSequentialGroup().addGap(12, 12, 12).addComponent(txtIncLicense, GroupLayout.DEFAULT_SIZE, 292,
                              Short.MAX_VALUE).addGap(47, 47, 47)).addGroup(
                        P_AOfflineLayout.createSequentialGroup().addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE)
                              .addContainerGap()))));
      // The link label's height is fixed at 14, with preferred size as minimum and maximum, so
      // only jLabel3 stretches vertically.
      P_AOfflineLayout.setVerticalGroup(P_AOfflineLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
            P_AOfflineLayout.createSequentialGroup().addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, 76, Short.MAX_VALUE).addGap(18, 18, 18)
                  .addComponent(txtIncLicense, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                  .addContainerGap()));

      P_RLicense.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("checklicenseproduct.requestpanel.title"))); // NOI18N

      jLabel4.setText(bundle.getString("checklicenseproduct.requestpanel.text")); // NOI18N

      B_RLicense.setText(bundle.getString("checklicenseproduct.requestpanel.button")); // NOI18N
      B_RLicense.addActionListener(new java.awt.event.ActionListener()
      {
         @Override
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            B_RLicenseActionPerformed(evt);
         }
      });

      GroupLayout P_RLicenseLayout = new GroupLayout(P_RLicense);
      P_RLicense.setLayout(P_RLicenseLayout);
      // The request button is indented 118 pixels and keeps its preferred width, while jLabel4
      // stretches like the labels in the online panel.
      P_RLicenseLayout.setHorizontalGroup(P_RLicenseLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
            P_RLicenseLayout.createSequentialGroup().addGroup(
                  P_RLicenseLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
                        P_RLicenseLayout.createSequentialGroup().addContainerGap().addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, 339,
                              Short.MAX_VALUE)).addGroup(
                        P_RLicenseLayout.createSequentialGroup().addGap(118, 118, 118).addComponent(B_RLicense))).addContainerGap()));

      P_RLicenseLayout.setVerticalGroup(P_RLicenseLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
            P_RLicenseLayout.createSequentialGroup().addComponent(jLabel4, GroupLayout.DEFAULT_SIZE, 58, Short.MAX_VALUE).addPreferredGap(
                  LayoutStyle.ComponentPlacement.RELATED).addComponent(B_RLicense).addContainerGap()));

      jButton3.setText(bundle.getString("checklicenseproduct.contact.button")); // NOI18N
      jButton3.addActionListener(new java.awt.event.ActionListener()
      {
         @Override
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            jButton3ActionPerformed(evt);
         }
      });

      jButton4.setText(bundle.getString("cancelar")); // NOI18N
      jButton4.addActionListener(new java.awt.event.ActionListener()
      {
         @Override
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            jButton4ActionPerformed(evt);
         }
      });

      GroupLayout P_ButtonsLayout = new GroupLayout(P_Buttons);
      P_Buttons.setLayout(P_ButtonsLayout);
      // The related gap between the two buttons prefers 96 pixels but may grow without limit,
      // which pushes the cancel button to the right edge.
      P_ButtonsLayout.setHorizontalGroup(P_ButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
            P_ButtonsLayout.createSequentialGroup().addContainerGap().addComponent(jButton3).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 96,
                  Short.MAX_VALUE).addComponent(jButton4)));
      // BASELINE alignment lines up the texts of the contact and cancel buttons.
      P_ButtonsLayout.setVerticalGroup(P_ButtonsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
            P_ButtonsLayout.createSequentialGroup().addContainerGap().addGroup(
                  P_ButtonsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jButton3).addComponent(jButton4)).addContainerGap(16,
                  Short.MAX_VALUE)));

      GroupLayout layout = new GroupLayout(getContentPane());
      getContentPane().setLayout(layout);
      // All four panels share one parallel column, so they take the same width between the
      // container gaps.
      layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
            layout.createSequentialGroup().addContainerGap().addGroup(
                  layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(P_AOffline, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(P_AOnline, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(P_RLicense, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(P_Buttons, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
      // Panels are stacked as online, offline, request, then buttons, with an 18-pixel gap before
      // the button row.
      layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
            GroupLayout.Alignment.TRAILING,
            layout.createSequentialGroup().addContainerGap().addComponent(P_AOnline, GroupLayout.DEFAULT_SIZE,
                  GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(
                  P_AOffline, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(P_RLicense, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGap(18, 18, 18).addComponent(P_Buttons,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));

      // pack sizes the dialog from the preferred sizes above; because setResizable(false) was set,
      // that size stays fixed.
      pack();
   }

   /**
    * Online activation opens LicenseRequest in mode 1. If it reports done, resp is set and this
    * dialog closes. If it is not done but getError returns a non-empty string, getBackupRequest
    * offers the contact request instead. If it is not done and the error is "", nothing changes
    * and the user may pick another option.
    */
   private void B_ActivateActionPerformed(java.awt.event.ActionEvent evt)
   {// GEN-FIRST:event_B_ActivateActionPerformed
      act_evt_aux = evt;
      final LicenseRequest lr = new LicenseRequest(parent, true, 1);
      lr.setResizable(false);
      // The closing listener disposes the request dialog when its window button is pressed, which
      // releases the blocking setVisible call below.
      lr.addWindowListener(new WindowAdapter()
      {
         @Override
         public void windowClosing(WindowEvent e)
         {
            lr.dispose();
         }
      });
      // Centrado de la ventana
      GUIUtil.centerDialog(lr);
      lr.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/imagenes/puntoValnomex.PNG")));
      // The request dialog is modal, so this call returns only after it is disposed, and getDone
      // and getError then hold its final state.
      lr.setVisible(true);

      // Activamos la variable resp si la licencia es verificada
      if (lr.getDone())
      {
         resp = true;
         // Disposing this modal dialog returns control to whoever showed it, with resp already
         // true.
         dispose();
      }
      // Si se ha producido algun error se abre la solicitud de contacto
      else if (!lr.getError().equals(""))
      {
         getBackupRequest();
      }
   }// GEN-LAST:event_B_ActivateActionPerformed

   /**
    * Manual installation: the user picks a .lib file, and the dialog closes after any approved
    * choice. Canceling the chooser leaves the dialog open and resp unchanged.
    */
   private void txtIncLicenseMouseClicked(java.awt.event.MouseEvent evt)
   {// GEN-FIRST:event_txtIncLicenseMouseClicked
      mouse_evt_aux = evt;
      final JFileChooser abrir = new JFileChooser();
      abrir.addChoosableFileFilter(new ExtensionFileFilter(".lib"));
      abrir.setDialogTitle(messages.getString("checklicenseproduct.selection.button"));
      // JFileChooser's default filter list starts with the accept-all filter, so index 1 is the
      // .lib filter just added. The accept-all filter is then removed so only .lib files are
      // offered.
      abrir.setFileFilter(abrir.getChoosableFileFilters()[1]);
      abrir.removeChoosableFileFilter(abrir.getAcceptAllFileFilter());
      // The chooser is modal and returns APPROVE_OPTION only when the user confirms a file.
      final int res = abrir.showOpenDialog(this);

      if (res == JFileChooser.APPROVE_OPTION) {
         // Se elige el archivo de licencia en formato *.lib
         final File libreria = new File(abrir.getSelectedFile().getPath());

         if (libreria != null) {
            // copio los contenidos de libreria al fichero ylib.jar en el sistema
            try {
               // The target directory is taken from the exepath system property, or from the
               // working directory when that property is unset. FileToolbox.concatPath then
               // appends lib and ylib.jar in that order.
               String path = System.getProperty("exepath");
               if (path == null) {
                  path = System.getProperty("user.dir");
               }

               path = FileToolbox.concatPath(path, "lib");
               path = FileToolbox.concatPath(path, _YLIB);
               final File ylib = new File(path);
               // On IOException resp is forced to false and the stack trace is printed, but the
               // dialog still closes below, so the caller sees a failed activation.
               FileToolbox.copy(libreria, ylib);
               resp = true;
            } catch (final IOException ex) {
               resp = false;
               ex.printStackTrace();
            }
         } else {
            resp = false;
         }
         // Runs for every approved selection, whether the copy succeeded or not.
         dispose();
      }
   }// GEN-LAST:event_txtIncLicenseMouseClicked

   private void txtIncLicenseMouseEntered(java.awt.event.MouseEvent evt)
   {// GEN-FIRST:event_txtIncLicenseMouseEntered
      mouse_evt_aux = evt;
      final Cursor handCursor = new Cursor(Cursor.HAND_CURSOR);
      // The cursor is set on the whole dialog, not the label. The exit handler must restore it, or
      // the hand would remain over the other components.
      this.setCursor(handCursor);
   }// GEN-LAST:event_txtIncLicenseMouseEntered

   private void txtIncLicenseMouseExited(java.awt.event.MouseEvent evt)
   {// GEN-FIRST:event_txtIncLicenseMouseExited
      mouse_evt_aux = evt;
      final Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
      this.setCursor(defaultCursor);
   }// GEN-LAST:event_txtIncLicenseMouseExited

   /**
    * Cancel explicitly clears resp before closing, overriding any earlier value.
    */
   private void jButton4ActionPerformed(java.awt.event.ActionEvent evt)
   {// GEN-FIRST:event_jButton4ActionPerformed
      act_evt_aux = evt;
      resp = false;
      dispose();
   }// GEN-LAST:event_jButton4ActionPerformed

   /**
    * License request uses mode 2. Unlike online activation, a failure opens no fallback, and this
    * dialog stays open.
    */
   private void B_RLicenseActionPerformed(java.awt.event.ActionEvent evt)
   {// GEN-FIRST:event_B_RLicenseActionPerformed
      act_evt_aux = evt;
      final LicenseRequest lr = new LicenseRequest(parent, true, 2);
      lr.setResizable(false);
      lr.addWindowListener(new WindowAdapter()
      {
         @Override
         public void windowClosing(WindowEvent e)
         {
            lr.dispose();
         }
      });
      // Centrado de la ventana
      GUIUtil.centerDialog(lr);
      lr.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/imagenes/puntoValnomex.PNG")));
      lr.setVisible(true);
      // Activamos la variable resp si la licencia es verificada
      if (lr.getDone())
      {
         resp = true;
         dispose();
      }
   }// GEN-LAST:event_B_RLicenseActionPerformed

   /**
    * Contact uses mode 3, the same request getBackupRequest opens after a failed online
    * activation.
    */
   private void jButton3ActionPerformed(java.awt.event.ActionEvent evt)
   {// GEN-FIRST:event_jButton3ActionPerformed
      act_evt_aux = evt;
      final LicenseRequest lr = new LicenseRequest(parent, true, 3);
      lr.setResizable(false);

      lr.addWindowListener(new WindowAdapter()
      {
         @Override
         public void windowClosing(WindowEvent e)
         {
            lr.dispose();
         }
      });

      // Centrado de la ventana
      GUIUtil.centerDialog(lr);

      lr.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/imagenes/puntoValnomex.PNG")));
      lr.setVisible(true);

      // Activamos la variable resp si la licencia es verificada
      if (lr.getDone())
      {
         resp = true;
         dispose();
      }
   }// GEN-LAST:event_jButton3ActionPerformed

   /**
    * Repeats the mode 3 contact request, but any exception thrown while building or showing it is
    * caught and printed. This dialog then stays open with resp unchanged, so a failure here does
    * not leave the activation handler with an exception.
    */
   private void getBackupRequest()
   {
      try {
         final LicenseRequest lr = new LicenseRequest(parent, true, 3);
         lr.setResizable(false);

         lr.addWindowListener(new WindowAdapter()
         {
            @Override
            public void windowClosing(WindowEvent e)
            {
               lr.dispose();
            }
         });

         // Centrado de la ventana
         GUIUtil.centerDialog(lr);

         lr.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/imagenes/puntoValnomex.PNG")));
         lr.setVisible(true);

         // Activamos la variable resp si la licencia es verificada
         if (lr.getDone())
         {
            resp = true;
            dispose();
         }
      } catch (final Exception Ex) {
         Ex.printStackTrace();
      }
   }

   /**
    * Meaningful only after this dialog has closed, which is immediate for a modal dialog once
    * setVisible returns. It is true only when a request reported done or a license file was
    * copied.
    */
   public boolean getResp()
   {
      return resp;
   }

}// Fin de la clase
