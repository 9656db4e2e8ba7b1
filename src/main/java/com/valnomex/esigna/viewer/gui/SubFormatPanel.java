/*
 * Swing panel, shown inside a dialog, that upgrades an already verified advanced signature to a
 * chosen time-stamped subformat (ES-T, ES-C or ES-XL) and saves the result. The constructor builds
 * the widgets, fills the authority list and loads the signer configuration, whose stored lists
 * later prefill time-stamp credentials for each authority. Checkbox and combo listeners keep the
 * SubFormat field and the enabled state of the authority and credential controls in step. The
 * apply button runs a chain of checks against the EVerify result and asks for a save location
 * through UbicationFile. applySubFormat then calls EVerify.applySubformat, writes the returned
 * bytes and disposes the parent dialog on success.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.constants.eSignaConst;
import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.StringToolbox;
import com.valnomex.esigna.product.config.Config;
import com.valnomex.esigna.signer.gui.SignerWizardPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

/**
 *		Panel de selección de autoridad y podemos autentificarnos para
 *		utilizar el servicio de TimeStamp, para aplicar el subformato
 */
public class SubFormatPanel extends javax.swing.JPanel 
{
	/**
	 * Verification result of the signature being upgraded; it supplies the current profile, the
	 * revocation state, the certificate chain and the CRLs, and it performs the upgrade itself.
	 */
	private EVerify lastEver=null;
	/**
	 * Signer configuration loaded by chargeProp. Its user_timestamp and password_timestamp entries
	 * are semicolon-separated lists read by updateAuth and by the authentication handler; it is
	 * empty when the file is absent.
	 */
	private Properties signa_defecto;
	/**
	 * Credentials copied from the text fields only once apply reaches the save step, then passed
	 * to applySubformat.
	 */
	private String user="";
	private String pass="";
	/**
	 * Brand name compared case-insensitively with eSignaConst.MARCA in initTsaList to decide how
	 * many authorities are offered.
	 */
	private static String PRODUCT_DFIRMA="dfirma";
	/**
	 * Target subformat code; it starts as ES-T to match the combo's initial index 0 and is
	 * rewritten by jComboSubformatItemStateChanged.
	 */
	private String SubFormat="ES-T";
	/**
	 * Name of the signed file, preselected in the save chooser.
	 */
	private String esigFile="";
	/**
	 * Static, so every instance shares it and each constructor reassigns it; initComponents runs
	 * before it is set and therefore loads its own local bundle.
	 */
	public static ResourceBundle messages = null;
	/**
	 * Destination chosen in UbicationFile; empty means the user cancelled.
	 */
	private String pathToSave="";
	/**
	 * Dialog hosting the panel; it is disposed after a successful save or when the signature is
	 * found revoked.
	 */
	private JDialog parent=null;
	ActionEvent act_evt_aux=null;
	ItemEvent item_evt_aux=null;
	private javax.swing.JComboBox Autoridades;
    private javax.swing.JCheckBox CH_Tsp;
    private javax.swing.JPanel P_TAuth;
    private javax.swing.JPanel P_Timestamp;
    private javax.swing.JButton jButton1;
    private javax.swing.JCheckBox jCheckAutentificacion;
    private javax.swing.JComboBox jComboSubformat;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPasswordField jPsw;
    private javax.swing.JTextField jTxtUser;
    private javax.swing.JLabel lblPsw;
    private javax.swing.JLabel lblUser;

    /** Creates the panel */
    public SubFormatPanel(JDialog parent,EVerify lastEver,String esigFile) 
    {
        initComponents();
        messages =LanguageFactory.getRsBundle("MessagesGUI");
        this.lastEver=lastEver;
        this.esigFile=esigFile;
        this.parent=parent;
        // Replaces the two-entry model set in initComponents with one that depends on the brand.
        initTsaList();
		// Must finish before the user can tick the time-stamp or authentication boxes, because
		// their handlers read signa_defecto.
		chargeProp();
		// The order of these three labels is what jComboSubformatItemStateChanged maps by index: 0
		// to ES-T, 1 to ES-C, anything else to ES-XL.
		jComboSubformat.setModel(new javax.swing.DefaultComboBoxModel(new String[]{messages.getString("SubformatoT"),messages.getString("SubformatoC"),messages.getString("SubformatoXL")}));
		jComboSubformat.setSelectedIndex(0);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {//GEN-BEGIN:initComponents
        jButton1 = new javax.swing.JButton();
        P_Timestamp = new javax.swing.JPanel();
        CH_Tsp = new javax.swing.JCheckBox();
        Autoridades = new javax.swing.JComboBox();
        jCheckAutentificacion = new javax.swing.JCheckBox();
        P_TAuth = new javax.swing.JPanel();
        lblUser = new javax.swing.JLabel();
        jTxtUser = new javax.swing.JTextField();
        lblPsw = new javax.swing.JLabel();
        jPsw = new javax.swing.JPasswordField();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jComboSubformat = new javax.swing.JComboBox();
        jLabel4 = new javax.swing.JLabel();
        
        setFocusable(false);
        jButton1.setBackground(new java.awt.Color(255, 255, 255));
        // The static messages field is still unassigned when the constructor calls this method, so
        // a local bundle supplies the labels.
        ResourceBundle  messages = ResourceBundle.getBundle("MessagesGUI");
        jButton1.setText(messages.getString("SubFormatApply"));
        jButton1.setFocusable(false);
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) 
            {
                jButton1ActionPerformed(evt);
            }
        });
        
        P_Timestamp.setBorder(javax.swing.BorderFactory.createTitledBorder(messages.getString("WizardGUI.PanelTitleTimestamp")));
        P_Timestamp.setFocusable(false);
        
        CH_Tsp.setText(messages.getString("signer.applytsp"));
        CH_Tsp.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        CH_Tsp.setFocusable(false);
        CH_Tsp.setMargin(new java.awt.Insets(0, 0, 0, 0));
        CH_Tsp.addActionListener(new java.awt.event.ActionListener() 
        {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CH_TspActionPerformed(evt);
            }
        });
        
        // Provisional model that initTsaList overwrites; these display names are the ones getTSA
        // translates.
        Autoridades.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Camerfirma", "ACCV"}));
        // Authority and authentication controls stay disabled until CH_Tsp is ticked.
        Autoridades.setEnabled(false);
        Autoridades.setFocusable(false);
        Autoridades.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                AutoridadesItemStateChanged(evt);
            }
        });
        
        jCheckAutentificacion.setText(messages.getString("signerwizardpanel.autentificacion"));
        jCheckAutentificacion.setToolTipText("Marcar para seleccionar autentificación en la petición de timestamp");
        jCheckAutentificacion.setEnabled(false);
        jCheckAutentificacion.setFocusable(false);
        jCheckAutentificacion.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jCheckAutentificacionActionPerformed(evt);
            }
        });
        
        P_TAuth.setFocusable(false);
        
        lblUser.setText(messages.getString("viewer.send.panel.usuario"));
        lblUser.setToolTipText("usuario de autentificación para el timestamp.");
        lblUser.setEnabled(false);
        
        jTxtUser.setToolTipText("usuario de autentificación para el timestamp.");
        jTxtUser.setEnabled(false);
        
        lblPsw.setText(messages.getString("viewer.send.panel.contraseña"));
        lblPsw.setToolTipText("Password para la autentificación de petición de timestamp.");
        lblPsw.setEnabled(false);
        
        jPsw.setToolTipText("Password para la autentificación de petición de timestamp.");
        jPsw.setEnabled(false);
        
        // Credential sub-panel: labels in a first column, fields stretching in a second.
        GroupLayout P_TAuthLayout = new GroupLayout(P_TAuth);
        P_TAuth.setLayout(P_TAuthLayout);
        P_TAuthLayout.setHorizontalGroup(
            P_TAuthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(P_TAuthLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(P_TAuthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblUser)
                    .addComponent(lblPsw, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE))
                .addGap(16, 16, 16)
                .addGroup(P_TAuthLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jPsw, GroupLayout.DEFAULT_SIZE, 165, Short.MAX_VALUE)
                    .addComponent(jTxtUser, GroupLayout.DEFAULT_SIZE, 165, Short.MAX_VALUE))
                .addContainerGap())
        );
        P_TAuthLayout.setVerticalGroup(
            P_TAuthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(P_TAuthLayout.createSequentialGroup()
                .addGroup(P_TAuthLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTxtUser, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblUser))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(P_TAuthLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lblPsw, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jPsw, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(2, Short.MAX_VALUE))
        );
        
        GroupLayout P_TimestampLayout = new GroupLayout(P_Timestamp);
        P_Timestamp.setLayout(P_TimestampLayout);
        P_TimestampLayout.setHorizontalGroup(
            P_TimestampLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(P_TimestampLayout.createSequentialGroup()
                .addGap(29, 29, 29)
                .addComponent(Autoridades, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(182, Short.MAX_VALUE))
            .addGroup(P_TimestampLayout.createSequentialGroup()
                .addComponent(CH_Tsp, GroupLayout.DEFAULT_SIZE, 284, Short.MAX_VALUE)
                .addGap(32, 32, 32))
            .addGroup(P_TimestampLayout.createSequentialGroup()
                .addGap(37, 37, 37)
                .addGroup(P_TimestampLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(P_TAuth, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jCheckAutentificacion))
                .addContainerGap())
        );
        // Top to bottom: time-stamp checkbox, authority combo, authentication checkbox, credential
        // panel, all pushed to the bottom of the group.
        P_TimestampLayout.setVerticalGroup(
            P_TimestampLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, P_TimestampLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(CH_Tsp)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(Autoridades, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCheckAutentificacion)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(P_TAuth, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        
        jLabel1.setText(messages.getString("SubFormatMsg1"));
        jLabel2.setText(messages.getString("SubFormatMsg2"));
        jComboSubformat.setFocusable(false);
        jComboSubformat.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jComboSubformatItemStateChanged(evt);
            }
        });
        
        jLabel4.setText(messages.getString("SubFormatChoose"));
        
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(209, 209, 209)
                        .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, 123, Short.MAX_VALUE))
                    .addComponent(P_Timestamp, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 320, GroupLayout.PREFERRED_SIZE)
                        .addGap(12, 12, 12))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, 302, GroupLayout.PREFERRED_SIZE)
                        .addGap(30, 30, 30))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jComboSubformat, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Top to bottom: intro text, subformat chooser row, explanatory text, time-stamp group,
        // then the apply button held at the bottom by the flexible gap.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(jComboSubformat, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(1, 1, 1)
                .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(P_Timestamp, GroupLayout.PREFERRED_SIZE, 163, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButton1)
                .addContainerGap())
        );
    }//GEN-END:initComponents
    
    /**
     * Apply handler: requires the time-stamp box, rejects a subformat equal to the current
     * profile, stops on revocation, requires an advanced profile that isOk accepts, then asks for
     * a save path before upgrading. Exceptions are only printed.
     */
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) 
    {//GEN-FIRST:event_jButton1ActionPerformed
    	String tipoSubformato=null;
		try
		{
			act_evt_aux=evt;
			if(!CH_Tsp.isSelected())
			{
				JOptionPane.showMessageDialog(this, messages.getString("ClickTimeStampSubFormat"));
				return;
			}		
			// A null or empty profile skips this test. For example, profile ES-C with ES-C
			// selected stops here with NoapplySubFormat.
			if(lastEver.getAdvancedProfile()!=null &&  !lastEver.getAdvancedProfile().equals("") )
			{
				if(SubFormat.equals(lastEver.getAdvancedProfile()))
				{
					JOptionPane.showMessageDialog(this, messages.getString("NoapplySubFormat"));
					return;
				}
			}
			//Comprobamos si ha sido revocado
			if(lastEver.getRevocado()!=0)
			{
				JOptionPane.showMessageDialog(this, messages.getString("revocacion.err"));
				parent.dispose();
				return;
			}
			// null means the signature is not advanced, or the check threw.
			tipoSubformato=isAdvancedSignature();
			if(tipoSubformato!=null)
			{
				if(isOk(tipoSubformato) )
				{
					JOptionPane.showMessageDialog(this, messages.getString("ubicateFile"));
					if(UbicationFile())
					{
						// Credentials are read only after a location is chosen; the toggle
						// handlers clear these fields when authentication is switched off, so
						// empty strings are sent then.
						user=jTxtUser.getText();
						pass=new String(jPsw.getPassword());
						applySubFormat();
					}
				}
				else
					JOptionPane.showMessageDialog(this, messages.getString("subformatNotProper"));
			}
			else
				JOptionPane.showMessageDialog(this, messages.getString("subformatoNoPerfil"));
		}catch(Exception ex){ex.printStackTrace();}
    }//GEN-LAST:event_jButton1ActionPerformed
    
    /**
     * Ticking enables the authority and authentication controls and prefills credentials through
     * updateAuth. Unticking disables and empties every credential control, so no stale user or
     * password reaches a later apply.
     */
    private void CH_TspActionPerformed(java.awt.event.ActionEvent evt) 
    {//GEN-FIRST:event_CH_TspActionPerformed
		try
		{
			act_evt_aux=evt;
	        if (CH_Tsp.isSelected())
	        {
				Autoridades.setEnabled(true);
				jCheckAutentificacion.setEnabled(true);
				updateAuth();
			}
			else
			{
				Autoridades.setEnabled(false);
				jCheckAutentificacion.setEnabled(false);
				jCheckAutentificacion.setSelected(false);
				lblUser.setEnabled(false);
				lblPsw.setEnabled(false);
				jTxtUser.setText("");
				jTxtUser.setEnabled(false);
				jPsw.setText("");
				jPsw.setEnabled(false);  
			}    
			
		}catch(Exception ex){ex.printStackTrace();}
    }//GEN-LAST:event_CH_TspActionPerformed
    
    /**
     * An ItemListener receives both a deselection and a selection event for one change, so
     * updateAuth may run twice; it reads only the current selection and the properties, so the
     * second run reaches the same result.
     */
    private void AutoridadesItemStateChanged(java.awt.event.ItemEvent evt) 
    {//GEN-FIRST:event_AutoridadesItemStateChanged
    	item_evt_aux=evt;
    	updateAuth();
    }//GEN-LAST
    
    /**
     * Ticking enables the credential controls and fills them from the stored lists for the
     * selected authority, using the same positional layout as updateAuth; unticking disables and
     * empties them.
     */
    private void jCheckAutentificacionActionPerformed(java.awt.event.ActionEvent evt) 
    {//GEN-FIRST:event_jCheckAutentificacionActionPerformed
   		try
		{
			act_evt_aux=evt;
	        if (jCheckAutentificacion.isSelected())
	        {
				lblUser.setEnabled(true);
				jTxtUser.setEnabled(true);
				lblPsw.setEnabled(true);
				jPsw.setEnabled(true);
				String entity = Autoridades.getSelectedItem().toString();
				String prop = signa_defecto.getProperty("user_timestamp");
				String pass = signa_defecto.getProperty("password_timestamp");
				if(prop!= null && !prop.equals("") && pass!=null && !pass.equals(""))
				{
					String[] items=prop.split(";");
					String[] passitems=pass.split(";");
					for(int i=0;i<items.length;i++)
					{
						// Unlike updateAuth, this path does not require non-empty stored entries,
						// and it leaves the fields as they were when no authority matches.
						if(items[i].toLowerCase().equals(entity.toLowerCase()) && jCheckAutentificacion.isSelected())	
						{
							jTxtUser.setText(items[i+1]);
							jPsw.setText(StringToolbox.Decrypt(passitems[i+1]));
						}
					}
				}
			}
			else
			{
				lblUser.setEnabled(false);
				jTxtUser.setEnabled(false);
				lblPsw.setEnabled(false);
				jPsw.setEnabled(false);
				jTxtUser.setText("");
				jPsw.setText("");
			}
		}catch(Exception ex){ex.printStackTrace();}
    }//GEN-LAST:event_jCheckAutentificacionActionPerformed
    
    /**
     * Only the index matters, so the labels can be translated freely; any index past 1 selects
     * ES-XL. Like the authority combo, this may run for both deselection and selection, and it
     * sets the same value each time.
     */
    private void jComboSubformatItemStateChanged(java.awt.event.ItemEvent evt) 
    {//GEN-FIRST:event_jComboSubformatItemStateChanged
		item_evt_aux=evt;
  		if(jComboSubformat.getSelectedIndex()==0)
		  SubFormat="ES-T";	
		else if(jComboSubformat.getSelectedIndex()==1)
		  SubFormat="ES-C";	
		else
		  SubFormat="ES-XL";	
    }//GEN-LAST
    
    /**
     * Tells whether the chosen SubFormat can be built on the signature's current profile. An ES-T
     * profile accepts any target, ES-C needs ES-C or ES-XL, ES-XL needs ES-XL, and an unknown
     * profile accepts anything. For example, profile ES-C with target ES-T returns false. The
     * apply handler has already rejected a target equal to the profile.
     */
    private boolean isOk(String subformato)
    {
		if(subformato.equals("ES-T"))
		  return true;
		else if(subformato.equals("ES-C"))
		{
		  if(SubFormat.equals("ES-C")||SubFormat.equals("ES-XL"))
		  		return true;
		  else
		  		return false;
		}
		else if(subformato.equals("ES-XL"))
		{
		  if(SubFormat.equals("ES-XL"))
		  		return true;
		  else
		  		return false;			
		}
		else
		  return true;
    }
    
    /**
     * Returns the advanced profile name, or null when the signature is not advanced or the query
     * throws; the apply handler treats null as having no profile.
     */
    private String  isAdvancedSignature()
    {
		boolean isAdvancedSignature=false;
		String perfilAvanzado=null;
		try
		{
	   		isAdvancedSignature = lastEver.isAdvancedSignature();
  	   		if (isAdvancedSignature)
  	   		{
			  perfilAvanzado = lastEver.getAdvancedProfile();
			}
		}
		catch(Exception ex){ex.printStackTrace();}
		return perfilAvanzado;
    }
    
    /**
     * Builds the upgraded signature from the selected subformat, the TSA key from getTSA, the
     * captured credentials, and the chain and CRLs gathered during verification, then writes it to
     * pathToSave. Success shows the path and closes the dialog. A failed write shows errorSaving
     * and leaves the dialog open. Exceptions are printed and shown in an error dialog.
     */
    private void applySubFormat()
    {
		byte[] file=null;
		try
		{
			file=lastEver.applySubformat(SubFormat, getTSA(Autoridades.getSelectedItem().toString()),user, pass,lastEver.getVerifiedCertChain(), lastEver.getVerifiedCRLs(), -1);
			if(FileToolbox.saveToFile(pathToSave,file))
			{
				JOptionPane.showMessageDialog(this, messages.getString("savedOK")+ " " + pathToSave);
				parent.dispose();
			}
			else
				JOptionPane.showMessageDialog(this, messages.getString("errorSaving"));
		}catch(Exception ex){ex.printStackTrace();JOptionPane.showMessageDialog(this, ex.toString(), "Error", JOptionPane.ERROR_MESSAGE);}
		finally{file=null;}
     }
    
    /**
     * When eSignaConst.MARCA equals PRODUCT_DFIRMA, ignoring case, only the first authority is
     * offered; otherwise both are offered.
     */
    private void initTsaList()
    {
  		try
  		{
       	 	if(eSignaConst.MARCA.toLowerCase().equals(PRODUCT_DFIRMA.toLowerCase()))
   				Autoridades.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Camerfirma"}));
   			else
   		 		Autoridades.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Camerfirma", "ACCV"}));
   		}catch(Exception Ex)
        {
	     	Ex.printStackTrace();
		}
		
    }
    
    /**
     * Translates the displayed authority name into the key applySubformat expects. Matching is
     * exact and case-sensitive, and any unknown name falls back to the same key as the second
     * listed authority.
     */
    private String getTSA(String storeproperties)
    {
		String tsa="";
		try
		{	
		   if (storeproperties.equals("Camerfirma"))
            tsa="camerfirma";
         else if (storeproperties.equals("ACCV"))
            tsa="accv";
         else if (storeproperties.equals("CamerfirmaTest"))
            tsa="camerfirma_test";
   	     else if (storeproperties.equals("Prop_Policy"))
            tsa="policy";  
   	     else if (storeproperties.equals("Prop_Url"))
            tsa="url";  
   		 else
            tsa="accv";
 		}catch(Exception Ex){Ex.printStackTrace();}
		return tsa;
    }
    
    /**
     * Prefills credentials for the selected authority from signa_defecto. With user_timestamp
     * "X;u1;Y;u2" and password_timestamp aligned position by position, selecting Y matches
     * items[2], so the user becomes items[3] and the password becomes
     * StringToolbox.Decrypt(passitems[3]). A match needs non-empty stored user and password, and
     * it also ticks and enables the authentication controls.
     */
    private void updateAuth()
    {
 		try
		{
 			String entity = Autoridades.getSelectedItem().toString();
			String prop = signa_defecto.getProperty("user_timestamp");
			String pwd = signa_defecto.getProperty("password_timestamp");
		
			if(prop!= null && !prop.equals("") && pwd!=null && !pwd.equals(""))
			{
				boolean exists=false;
				String[] items=prop.split(";");
				String[] passitems=pwd.split(";");
				for(int i=0;i< items.length; i++)
				{
					if(items[i].toLowerCase().equals(entity.toLowerCase()) && !items[i+1].equals("") && !passitems[i+1].equals("") )
					{
						jCheckAutentificacion.setSelected(true);
						jTxtUser.setText(items[i+1]);
						jPsw.setText(StringToolbox.Decrypt(passitems[i+1]));
						jTxtUser.setEnabled(true);
						jPsw.setEnabled(true);
						lblPsw.setEnabled(true);
						lblUser.setEnabled(true);
						exists=true;
					}
				}
				// Without a match the fields are cleared, but the authentication checkbox and the
				// enabled states keep whatever they were.
				if(!exists)
				{	
					jTxtUser.setText("");
					jPsw.setText("");
				}
			}
			else
			{
				jTxtUser.setText("");
				jPsw.setText("");
			}	
     	}catch(Exception ex)	{ex.printStackTrace();}
    }
    
    /**
     * Reads the configuration from the per-user directory when Config.multiuser is set, otherwise
     * from the install directory, using SignerWizardPanel.configFileName. A missing file leaves
     * signa_defecto as an empty Properties, so lookups return null and nothing is prefilled.
     */
    private void chargeProp()
    {
		File f=null;
		String filepath="";
		try
		{
			if(Config.multiuser)
	 		   filepath=Config.getConfPath();	
	 		else
	 			filepath=Config.getConfInstallPath();
			filepath=FileToolbox.concatPath(filepath,SignerWizardPanel.configFileName);
			f= new File(filepath);
			signa_defecto=new Properties();
			if (f.exists())
		 	{
				FileInputStream fich_conf = new FileInputStream(f);
				signa_defecto.load(fich_conf);
				fich_conf.close();
			}
		}
		catch(Exception ex){ex.printStackTrace();}
		finally
		{
			f=null;
			filepath=null;
		}
    }
    
    /**
     * Asks for the output path and returns true only when pathToSave ends up non-empty. Picking an
     * existing file asks about overwriting: yes accepts it, while no or closing the question
     * reopens the chooser.
     */
    private boolean UbicationFile()
    {
		JFileChooser jfc=null;
		boolean isSaved=false;
		String tempFile=null;
		try
		{
			jfc= new JFileChooser();
			// The chooser opens in the user's home directory with the signed file's name
			// preselected.
			String filepath = System.getProperty("user.home");
			File f= new File(filepath); 
			jfc.setSelectedFile(new File (esigFile));
			jfc.setCurrentDirectory(f);
			jfc.setMinimumSize(new Dimension(300, 200));
			do
			{
				int rtn= jfc.showSaveDialog(null);
				if (rtn==JFileChooser.APPROVE_OPTION)
				{
					tempFile=jfc.getSelectedFile().getPath();
					File nuevo=new File(tempFile);
					if(nuevo.exists())
					{
						String string1 = "Si";
				    	String string2 = "No";
				    	Object[] options = {string1,string2};
				    	int n = JOptionPane.showOptionDialog(this,messages.getString("file.exist"),messages.getString("file.existTit"),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE, null, options, string1);
				    	if(n==JOptionPane.YES_OPTION)
					    {
							pathToSave=tempFile;
							isSaved=true;
					    }
					    else if(n==JOptionPane.NO_OPTION)
					   	   isSaved=false;
					}
					else
					{
						pathToSave=tempFile;
						isSaved=true;
					}
				}
				else
				{
					// Cancelling sets isSaved only to leave the loop; the check after the loop
					// turns the empty path back into false.
					isSaved=true;
					pathToSave="";
				}
			}while(!isSaved);
			if(pathToSave.equals(""))
				isSaved=false;
		}catch(Exception ex){ex.printStackTrace();}
		finally
		{
			jfc=null;
		}
		return isSaved;
    }
    
}
