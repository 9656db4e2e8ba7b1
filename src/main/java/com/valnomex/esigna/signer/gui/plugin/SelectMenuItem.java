package com.valnomex.esigna.signer.gui.plugin;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.gui.framework.ESignaApplicationException;
import com.valnomex.esigna.api.gui.components.CertificatesDialog;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.framework.eSignaMenuItem;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.ExtensionFileFilter;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.signer.gui.SignerWizardPanel;
import com.valnomex.esigna.viewer.gui.HiloSplash;
import com.valnomex.esigna.viewer.gui.HiloViewerPanel;
import com.valnomex.esigna.viewer.gui.SignedViewerPanel;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.security.cert.X509Certificate;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

/** Esta clase se encarga de lanzar una selección de ficheros <br>
 * para seguidamente llamar a un visualizador y presenta las opciones
 * de firma */
public class SelectMenuItem extends eSignaMenuItem {
    
    /** Comando de acción del elemento de menú */
    public static final String ACTION_COMMAND = "signfile";
    
    /** Property bundle A un property bundle se puede acceder usando una clave. <br>
     *  Los ficheros de propiedades poseen la extensión .properties. <br>
     *  El nombre del fichero properties está compuesto de la forma
     *  nombrefichero_codiasig2digitos_codipa2digitos.properties <br>
     *  con el cual esta clase puede interpretar estos ficheros. */
    private ResourceBundle messages;
    
    /** Tipo de fichero a leer si es que existe */
    private String defExt = null;
    
    /** Panel del eSigna Viewer si está lanzado */
    private eSignaFrame esignaParentw;
    
    /** Almacena el fichero temporal usado en el acceso al fichero */
    private String tempFile = null;
    
    /** Ruta del fichero a firmar */
    String esigPath = "";
    
    /** Panel de visualización del eSigna Viewer */
    SignedViewerPanel pan;
    
    /** Asistente del Panel HTML de presentación original */
    SignerWizardPanel pan2;
    
    /** Ventana de apertura de fichero */
    private JDialog shpFileWin;
    
    /** Panel de elección de fichero */
    private JFileChooser shpFileChooser;
     
    /** Constructor por defecto */
    public SelectMenuItem() {
        
    }
    
    
    /** Constructor que invoca al constructor de la clase padre
     *  @param cnt Contenedor que invocará a esta clase */
    public SelectMenuItem(eSignaFrame cnt) {
        super(cnt);
        // Keeps this frame so it can later be handed to the viewer panel as the wizard parent.
        esignaParentw = cnt;
    }
    /** Datos del Menú
     *  Se establecen las propiedades del menú, textos e icono según fichero
     *  de idioma deseado.
     *  Method llamado desde el constructor de la clase heredada */
    protected void buildMenuAction() {
        messages = LanguageFactory.getRsBundle("MessagesGUI");
        setIcon("/imagenes/firmar16.gif");
        setText(messages.getString("firmar"));
       
        // The menu text comes from the "firmar" key, but the toolbar text is fixed as "Firmar".
        setToolbarButton(true, "Firmar", "/imagenes/firmar24.gif");
        
    }

    /** Visualiza los certificados del almacén */
    public X509Certificate showWindowsCerts() throws ESignFormatterException {
        X509Certificate signingCertificate = null;
       
        
        CertificatesDialog frame = new CertificatesDialog();
        try {
            frame.buildDialog();
        }
        catch (Throwable e) {
            throw new ESignFormatterException("Error general al extraer los certificados");
        }
         frame.pack();
        //Centra el Dialog en la pantalla
        Dimension d= Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the dialog: on a 1920x1080 screen a 600x400 dialog is placed at (660, 340).
        frame.setLocation(d.width/2-frame.getWidth()/2,d.height/2-frame.getHeight()/2);
       
        // Modal is set before showing, so setVisible blocks until the dialog closes and selCert is
        // read only after that.
        frame.setModal(true);
        frame.setVisible(true);
        // Any failure while reading the choice is rethrown as ESignFormatterException; the dialog
        // is disposed in every case.
        try {
            signingCertificate = frame.selCert;
        }
        catch (Exception e) {
            throw new ESignFormatterException("Error general al extraer los certificados");
        }
        finally {
            frame.dispose();
            frame.setVisible(false);
            frame = null;
        }
        
        return signingCertificate;
        
    }
    
    /** Acción del JMenuItem que lanza la firma desde el asistente
     *  del panel de visualización
     * @param evt Evento que dispara la acción */
    protected void MenuItemActionPerformed(ActionEvent evt) {
        // The main panel can be a nested frame; in that case the viewer panel is that frame's own
        // main panel.
        if (esignaParent.getMainPanel() instanceof eSignaFrame) {
            eSignaFrame ef = (eSignaFrame) esignaParent.getMainPanel();
            pan = (SignedViewerPanel) ef.getMainPanel();
        }
        else {
            pan = (SignedViewerPanel) esignaParent.getMainPanel();
        }
        if (pan != null) {
            // esigPath is kept for showFileChooser, which splits it into folder and name.
            esigPath = pan.getFilePath();
        }
        else {
            return;
        }
        // alternativa a firmar desde dentro del panel
        pan.SetWizardParent(this.esignaParentw);
        pan.wizard.sign();
   }

  private void showFileChooser(String defExt) {
        shpFileChooser = new JFileChooser();
        shpFileChooser.setDialogTitle(messages.getString("guardaren"));
        shpFileChooser.setApproveButtonText(messages.getString("guardar"));
        String fname = FileToolbox.getFileName(esigPath);
        // The folder is everything before the first place the name appears in esigPath; with name
        // "a.pdf" in "C:\docs\a.pdf" it is "C:\docs\".
        int indx = esigPath.indexOf(fname);
        String fdir = esigPath.substring(0, indx);
        
        shpFileChooser.setCurrentDirectory(new File(fdir));
        // The suggested name is the file name followed by defExt; a filter is added only when
        // defExt is non-empty.
        shpFileChooser.setSelectedFile(new File(fname + defExt));
        if (defExt != null && !defExt.equals("")) {
            shpFileChooser.setFileFilter(new ExtensionFileFilter(defExt));
        }
        shpFileChooser.setMinimumSize(new Dimension(300, 200));
        shpFileChooser.showOpenDialog((JFrame)esignaParent);
        
        // tempFile changes only when the chooser reports a selected file.
        if (shpFileChooser.getSelectedFile() != null) {
           
            tempFile = shpFileChooser.getSelectedFile().getPath();
        }
    }
    
    String esigFile = "";
    SignedViewerPanel svp;
    
   private void OpenFile() {
        
        HiloSplash splash =null;
        HiloViewerPanel viewer;
try {
            // The current main panel is removed before the viewer thread builds the new one.
            esignaParent.removeMainPanel();
            svp=null;
            
            splash =new HiloSplash((JFrame)esignaParent);
            // start returns at once, so the interrupt reaches the splash right after both threads
            // start, not after loading ends.
            splash.start();
            viewer = new HiloViewerPanel(esigFile, this,super.esignaParent);
            viewer.start();
            splash.interrupt();
      
      
      if (shpFileWin!=null) shpFileWin.setVisible(false);
} catch (Exception e) {
            e.printStackTrace();
            
      }
    }
    

    /**
     * Opens a given path directly, without the file chooser.
     */
    public void open(String path){ 
       esigFile = path; 
       OpenFile();
       
    }
    
    private void FolderActionPerformed(ActionEvent evt) {
        HiloSplash splash =null;
try {
            // Anything other than approval, such as cancel, is turned into an exception with an
            // empty message so OpenFile is skipped; the catch only prints it.
            if (!evt.getActionCommand().equals(JFileChooser.APPROVE_SELECTION)) {
                throw new ESignaApplicationException("");
            }
            
            esigFile = shpFileChooser.getSelectedFile().getAbsolutePath();
            
            OpenFile();
            
      } catch (Exception e) {
            e.printStackTrace();
        
      }
    }   

}
