package com.valnomex.esigna.signer.gui;

import com.valnomex.esigna.api.constants.eSignaConst;
import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.gui.components.CertificatesDialog;
import com.valnomex.esigna.api.gui.components.mail.DInsertData;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.util.GUIUtil;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.ExtensionFileFilter;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.components.CertificateFilterMask;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.ProviderException;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SignerWizardPanel extends JPanel
{
	private Properties signa_defecto;

    private String pathp12 = null;
    private String pathdirOr = null;
    private X509Certificate signingCertificate = null;

    private String passtemp;

    private eSignaFrame esignaParentw;

    private JFileChooser abrir;

    private String selStore;

    private static String ADDRESSES_CHAR_DELIMITER = ";";

    private static final ResourceBundle messages = LanguageFactory.getRsBundle("MessagesGUI");
    private static final LogToolbox log = LogToolbox.createLogInstance(SignerWizardPanel.class.getName());

    private JButton B_Addsender;
    private JButton B_Delsender;
    private JButton B_Preview;
    private JButton B_SearchPdfImage;
    private JCheckBox CHK_Dnie_form;
    private JCheckBox CH_Image;
    private JCheckBox CH_LTV_Profile;
    private JCheckBox CH_OFolder;
    private JCheckBox CH_PksFile;
    private JCheckBox CH_SFolder;
    private JCheckBox CH_TNotify;
    private JCheckBox CH_TSP_Auth;
    private JCheckBox CH_WNotify;
    private JCheckBox CH_XL_Profile;
    private JCheckBox CH_receivers;
    private JTextField Cert;
    private JPanel P_Notifications;
    private JPanel P_Pdf;
    private JPanel PanelCualquierArchivo;
    private JRadioButton RB_NoPDF;
    private JRadioButton RB_Pdf;
    private JScrollPane SC_Notify;
    private JTextArea TA_Notify;
    private JTextField TF_PathImage;
    private JTextField TF_TSP_Cert;
    private JTextField T_Destmail;
    private JTabbedPane WizardSteps;
    private JEditorPane certInfo;
    private JButton jButton5;
    private JCheckBox jCheckMover;
    private JCheckBox jCheckMoverConFirmado;
    private JPanel jPanel2;
    private JRadioButton jRadioButton1;
    private JTextField jTextMover;
    private JTextField senderNameField;

    private void jButton5ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton5ActionPerformed
        try {
            // se indica la ruta a la que se moverán los archivos
            // Select path dialog

            JFileChooser Busca = new JFileChooser();

            // Only directories can be chosen. This is the folder where processed files are moved.
            Busca.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            String dirini;
            // An empty "ruta_directorio" means no default folder, so the chooser starts in the
            // user's home.
            if (signa_defecto.getProperty("ruta_directorio").equals(""))
            {
                dirini = System.getProperty("user.home");
            }
            else
            {
                dirini = signa_defecto.getProperty("ruta_directorio");
            }
            File f = new File(dirini);
            Busca.setCurrentDirectory(f);

            int returnVal = Busca.showSaveDialog(this);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
               File file = Busca.getSelectedFile();
                pathdirOr = file.getAbsolutePath();
                jTextMover.setText(pathdirOr);

             }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        if(evt!=null) evt.getID();
    }//GEN-LAST:event_jButton5ActionPerformed

    private void jCheckMoverActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckMoverActionPerformed
        // The button is enabled whatever the checkbox state. Disabling on uncheck happens in
        // jCheckMoverMouseClicked.
        jButton5.setEnabled(true);
        if (!signa_defecto.getProperty("rutaoriginal").equals(""))
        {
            jTextMover.setText(signa_defecto.getProperty("rutaoriginal"));
        }
        // The CH_OFolder option is only available while moving files is selected.
        CH_OFolder.setEnabled(jCheckMover.isSelected());
        if(evt!=null) evt.getID();
    }//GEN-LAST:event_jCheckMoverActionPerformed

    private void jCheckMoverMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jCheckMoverMouseClicked
        if (!jCheckMover.isSelected())
        {
           jButton5.setEnabled(false);
           jTextMover.setText("");
        }
        if(evt!=null) evt.getID();
    }//GEN-LAST:event_jCheckMoverMouseClicked


    private void B_AddsenderActionPerformed(java.awt.event.ActionEvent evt) {
        try {
             DInsertData dlg= new DInsertData(null, true);
             dlg.setCheckSelected(false);
             GUIUtil.centerDialog(dlg);
             dlg.setVisible(true);
             this.buildRecipients(dlg.getEmailText());
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
        if(evt!=null) evt.getID();
    }

    private void B_DelsenderActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            String sendertf= T_Destmail.getText();
            // The delimiter is used as a regex by split and literally by concat, so it must stay a
            // character with no regex meaning. Trailing empty entries are dropped by split, and
            // empty text splits into one empty entry.
            String [] senders= sendertf.split(SignerWizardPanel.ADDRESSES_CHAR_DELIMITER);
            int slenght= senders.length;
            if(slenght>0)
            {
                // Removes the last address by blanking it and rebuilding. Example: "a;b;c" becomes
                // [a, b, ""], which rebuilds to "a;b;", and the blank entry then strips the
                // trailing ";" to give "a;b". A single "a" ends as "".
                senders[slenght-1]="";
                sendertf="";
                for(int i=0; i<slenght; i++)
                {
                    if(!senders[i].equals(""))
                        sendertf=sendertf.concat(senders[i]).concat(SignerWizardPanel.ADDRESSES_CHAR_DELIMITER);
                    else{
                        int index= sendertf.lastIndexOf(SignerWizardPanel.ADDRESSES_CHAR_DELIMITER);
                        if(index>-1)
                            sendertf=sendertf.substring(0, index);
                        else sendertf="";
                    }
                }
                T_Destmail.setText(sendertf);
            }
            // The delete button stays enabled only while at least one address remains.
            if(T_Destmail.getText()==null || T_Destmail.getText().equals("")){
                B_Delsender.setEnabled(false);
            }else
                B_Delsender.setEnabled(true);
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
        if(evt!=null) evt.getID();
    }

    private void CH_receiversActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CH_receiversActionPerformed
        if (CH_receivers.isSelected())
        {
            T_Destmail.setEnabled(true);
            B_Addsender.setEnabled(true);
            CH_WNotify.setEnabled(true);
            CH_TNotify.setEnabled(true);
            senderNameField.setEnabled(true);

            // Delete is enabled again only if addresses remain from before.
            if(T_Destmail.getText()!=null && !T_Destmail.getText().equals("")){
               B_Delsender.setEnabled(true);
            }
        }
        else
        {
            // Unchecking clears as well as disables, so no stale recipients, sender name or
            // notification text stay behind.
            T_Destmail.setText("");
            T_Destmail.setEnabled(false);
            senderNameField.setText("");
            senderNameField.setEnabled(false);
            B_Addsender.setEnabled(false);
            B_Delsender.setEnabled(false);
            CH_WNotify.setEnabled(false);
            CH_WNotify.setSelected(false);
            CH_TNotify.setEnabled(false);
            CH_TNotify.setSelected(false);
            SC_Notify.setEnabled(false);
            TA_Notify.setText("");
            TA_Notify.setEnabled(false);
        }
        if(evt!=null) evt.getID();
    }//GEN-LAST:event_CH_receiversActionPerformed

    private void CH_TNotifyActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CH_TNotifyActionPerformed
        if (CH_TNotify.isSelected())
        {
            TA_Notify.setEnabled(true);
        }
        else
        {
            TA_Notify.setText("");
            TA_Notify.setEnabled(false);
        }
        if(evt!=null) evt.getID();
    }//GEN-LAST:event_CH_TNotifyActionPerformed

    private void CH_TSP_AuthActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CH_TSP_AuthActionPerformed
     try{
        setEnabledTspAuth(CH_TSP_Auth.isSelected());
        if(evt!=null) evt.getID();
     }
     catch (Exception Ex) {
         Ex.printStackTrace();
     }
    }//GEN-LAST:event_CH_TSP_AuthActionPerformed

private void AutoridadesItemStateChanged(java.awt.event.ItemEvent evt)
{//GEN-FIRST:event_AutoridadesItemStateChanged
    updateSelectedTsaAuthData();
    if(evt!=null) evt.getID();
}//GEN-LAST:event_AutoridadesItemStateChanged


    private void B_TSP_Cert_SelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_B_TSP_Cert_SelActionPerformed
        abrir = new JFileChooser();

        String filepath = System.getProperty("user.home");
        File f = new File(filepath);

        abrir.setCurrentDirectory(f);
        abrir.addChoosableFileFilter(new ExtensionFileFilter(".pfx"));
        abrir.addChoosableFileFilter(new ExtensionFileFilter(".p12"));
        // Select the filter at index 1 of the choosable filters as the default one
        abrir.setFileFilter(abrir.getChoosableFileFilters()[1]);
        abrir.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // The field is filled only on approval. Cancel leaves the previous path.
                if (evt.getActionCommand().equals(javax.swing.JFileChooser.APPROVE_SELECTION))
                {
                    TF_TSP_Cert.setText(abrir.getSelectedFile().getPath());
                }
            }
        });
        abrir.showOpenDialog(null);
        if(evt!=null) evt.getID();
    }

    private void RB_TSP_CertActionPerformed(java.awt.event.ActionEvent evt) {
        // Certificate and user/password authentication for the TSP are mutually exclusive.
        setEnabledTspCertAuth(true);
        setEnabledTspUserPass(false);
        if(evt!=null) evt.getID();
    }

    private void RB_TSP_UserPassActionPerformed(java.awt.event.ActionEvent evt) {
        setEnabledTspCertAuth(false);
        setEnabledTspUserPass(true);
        if(evt!=null) evt.getID();
    }

    private void CHK_NoVerifySignCertActionPerformed(java.awt.event.ActionEvent evt) {
        if(evt!=null) evt.getID();
    }

    private void CH_SignatureLocationActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CH_SignatureLocationActionPerformed
        if(evt!=null) evt.getID();
        checkEnableSignatureProductionPlacePanel();
    }//GEN-LAST:event_CH_SignatureLocationActionPerformed

    private void CH_CommitmentActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CH_CommitmentActionPerformed
        if(evt!=null) evt.getID();
        checkEnableSignatureCommitments();
    }//GEN-LAST:event_CH_CommitmentActionPerformed

    private void CH_XL_ProfileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CH_XL_ProfileActionPerformed
        try
        {
            // The XL profile checks for XAdES and CAdES run only when the option is switched on.
            if(CH_XL_Profile.isSelected())
            {
                checkEnableXAdESXLProfile();
                checkEnableCAdESXLProfile();
            }
            if(evt!=null) evt.getID();
        }
        catch (Exception ex)
        {
            log.errorWithTrace("Error al activar el perfil XL", ex);
        }
    }//GEN-LAST:event_CH_XL_ProfileActionPerformed

    private void CH_ContactActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CH_ContactActionPerformed
        try
        {
            // Contact information applies only when PDF output is both enabled and selected.
            if (RB_Pdf.isEnabled() && RB_Pdf.isSelected())
            {
                checkEnablePAdESContactInfo();
            }
            if(evt!=null) evt.getID();
        }
        catch (Exception ex)
        {
            log.errorWithTrace("Error al comprobar la informaci\u00f3n de contacto", ex);
        }
    }//GEN-LAST:event_CH_ContactActionPerformed

    private void CH_LTV_ProfileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_CH_LTV_ProfileActionPerformed
        try
        {
            // The LTV check runs only when the option is switched on. Errors are logged, not
            // shown.
            if(CH_LTV_Profile.isSelected())
            {
                checkEnablePAdESLTVProfile();
            }
            if(evt!=null) evt.getID();
        }
        catch (Exception ex)
        {
            log.errorWithTrace("Error al activar el perfil LTV", ex);
        }
    }//GEN-LAST:event_CH_LTV_ProfileActionPerformed

    private void buildRecipients(String recipient)
    {
            try {
                //add selected users to notification recipients list
                if (recipient != null && !recipient.equals("") && !recipient.equals(" ")){
                    String sendertf= T_Destmail.getText();
                    if(sendertf.equals("")) T_Destmail.setText(recipient);
                    else T_Destmail.setText(sendertf.concat(
                            SignerWizardPanel.ADDRESSES_CHAR_DELIMITER).concat(recipient));
                }
                // The delete button is enabled here but never disabled, so an unchanged empty
                // field leaves it as it was.
                if(T_Destmail.getText()!=null && !T_Destmail.getText().equals("")){
                     B_Delsender.setEnabled(true);
                }
            } catch (Exception Ex) {
                Ex.printStackTrace();
            }

    }


    /**
     * Carga en un certificado los datos del .p12
     *
     * @param pass
     */
     private void CrearCertP12(String pass) throws ESignFormatterException
    {
        try
        {
            // Any failure other than a missing file reaches the caller as ESignFormatterException
            // carrying only the original message.
            signingCertificate = ClientCertificate.generateCertificate(new FileInputStream(this.pathp12), pass);
            ClientCertificate CerTest = new ClientCertificate(signingCertificate);
            // Nos reseteamos el texto
            this.Cert.setText(CerTest.getSubjectCommonName());
            String aux = "";
            aux = messages.getString("Org") + CerTest.getSubjectOrganization() + "<br>";
            aux = aux + messages.getString("Department") + CerTest.getSubjectOrganizationUnit() + "<br>";
            aux = aux + messages.getString("Cargo") + CerTest.getCCertificate() + "<br>";
            aux = aux + messages.getString("NIF") + CerTest.getNIF() + "<br>";
            aux = aux + messages.getString("Emisor") + CerTest.getIssuerCommonName() + "<br>";
            // Unlike the store path, the .p12 summary ends with the file path.
            aux = aux + messages.getString("Certf1") + this.pathp12;
            certInfo.setText(aux);

        }
        catch (FileNotFoundException ex)
        {
            ex.printStackTrace();
            // A missing file is reported with the password error dialog and is not rethrown, so
            // the caller cannot tell it from success. signingCertificate keeps its previous value.
            JOptionPane.showMessageDialog(null, messages.getString("dialog.errorpassword"),
                    messages.getString("dialog.error"), JOptionPane.ERROR_MESSAGE);

        }
        catch (Exception e)
        {
            throw new ESignFormatterException(e.getMessage());
        }
    }

    /**
     * Muestra u oculta el panel
     *
     * @param value
     */
    public void SetVisible(boolean value)
    {
        // This delegates to setVisible.
        this.setVisible(value);
    }


    /**
     * Stores the password in the password cache
     *
     * @param pass
     */
    private void savePass(String pass)
    {
        // The password is stored in a shared static, so it is visible to any code reading
        // eSignaConst.SIGNPWD.
        eSignaConst.SIGNPWD = pass;
    }

    /**
     * Asignamos el parent
     */
    public void SetEsignaParent(eSignaFrame value)
    {
        this.esignaParentw = value;
    }

    private void showVisibleOptions()
    {

        try
        {
            // Cargamos las opciones y el texto
            if (!eSignaConst.PNAME.toLowerCase().equals("writer") && !eSignaConst.PNAME.toLowerCase().equals("writer_demo"))
            {
                // Quitamos el tab de las notificaciones
                this.CH_OFolder.removeAll();
                this.CH_OFolder.setVisible(false);
                this.WizardSteps.remove(this.P_Notifications);
            }
            // The lite products allow PDF signing only, so the non-PDF choice is removed and PDF
            // is forced.
            if (eSignaConst.PNAME.toLowerCase().equals("viewersp lite") || eSignaConst.PNAME.toLowerCase().equals("signer lite"))
            {
                this.PanelCualquierArchivo.setVisible(false);
                this.P_Pdf.remove(RB_NoPDF);
                this.RB_NoPDF.setVisible(false);
                this.RB_Pdf.setSelected(true);
                this.CH_Image.setEnabled(true);
                // The image path field and its browse button follow the current image checkbox
                // state.
                if(this.CH_Image.isSelected()){
                    this.TF_PathImage.setEnabled(true);
                    this.B_SearchPdfImage.setEnabled(true);
                }
                this.B_Preview.setEnabled(true);
                this.CH_XL_Profile.setEnabled(false);
                this.CH_PksFile.setEnabled(false);
                this.jCheckMoverConFirmado.setVisible(false);
                this.CHK_Dnie_form.setVisible(false);
                // Removing the options not allowed with signer lite
                this.CH_SFolder.setVisible(false);
                this.CH_SFolder.setEnabled(false);
            }
            // CH_WNotify is hidden for every product.
            this.CH_WNotify.setVisible(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void showWindowsCerts(int rep, boolean showInfo) throws ESignFormatterException, ProviderException
    {
        CertificatesDialog frame = null;
        try
        {
            frame = new CertificatesDialog();

            // Keep the application password to restore it afterwards
            String apppass = eSignaConst.PWD;

            CertificateFilterMask cf = new CertificateFilterMask();
            cf.addSignatureFilter();

            frame.setFilterMask(cf);

            frame.setAutomaticOne(true);
            frame.setRepositories(rep);
            // The dialog is shown only when buildDialog returns false. Because it is modal,
            // setVisible blocks, and the selection is read only after the user closes it.
            if (!frame.buildDialog(null, "SunMSCAPI", true, null, true, false))
            {
                frame.pack();
                GUIUtil.centerDialog(frame);
                frame.setModal(true);
                frame.setVisible(true);
            }
            String repsel = frame.getRepSelected();
            if (repsel != null)
            {
                this.selStore = repsel;
            }
            // Take guardar password value
            String keygpass = this.signa_defecto.getProperty("guardar_pass");
            // A missing "guardar_pass" property parses as false, so nothing is cached.
            if (Boolean.valueOf(keygpass))
            {
                // This must run before the restore below, because it caches the password the
                // dialog left in PWD, not the application one.
                savePass(eSignaConst.PWD);
            }

            eSignaConst.PWD = apppass;

            this.signingCertificate = frame.selCert;

            if (this.signingCertificate != null)
            {
                ClientCertificate CerTest = new ClientCertificate(this.signingCertificate);
                if (showInfo)
                {
                    // Show the certificate info on the screen
                    this.Cert.setText(CerTest.getSubjectCommonName());
                    String aux = "";
                    aux = messages.getString("Org") + CerTest.getSubjectOrganization() + "<br>";
                    aux = aux + messages.getString("Department") + CerTest.getSubjectOrganizationUnit() + "<br>";
                    aux = aux + messages.getString("Cargo") + CerTest.getCCertificate() + "<br>";
                    aux = aux + messages.getString("NIF") + CerTest.getNIF() + "<br>";
                    aux = aux + messages.getString("Emisor") + CerTest.getIssuerCommonName();
                    certInfo.setText(aux);
                }
                // A certificate from the store replaces any earlier .p12 choice, so its path and
                // password are dropped.
                this.pathp12 = null;
                this.passtemp = null;
            }
        }
        catch (ProviderException Pex){
            // Propagate provider errors to the caller
            throw Pex;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            this.jRadioButton1.setSelected(true);
            this.jPanel2.setVisible(false);
            throw new ESignFormatterException("Error general al extraer los certificados");
        }
        finally
        {
            // The dialog is disposed on every path, including when an exception is thrown.
            if (frame != null)
            {
                frame.dispose();
                frame = null;
            }
        }

    }

}
