/*
 * Menu action that reads POP mail settings from a properties file under the user's home directory,
 * fetches mail through MailReader filtered by subject, and saves every attachment into the
 * configured storing directory. onAction makes sure a MessagesPanel is the host panel. It then
 * calls init, which loads the settings, draws the file tree and settings panel, runs
 * downloadAttachments, and redraws both panels so newly saved files appear. The loaded Properties
 * object is shared by every step, so init must load it before the tree, the settings panel or the
 * download read it. Progress is shown in ProgressBarDialog windows centred on the screen.
 */
package com.valnomex.esigna.viewer.gui.plugin;

import com.valnomex.esigna.api.gui.components.ProgressBarDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JTree;

import org.bouncycastle.util.encoders.Base64;

import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.plugin.ActionMenuItem;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.signer.gui.plugin.AttachmentSaver;
import com.valnomex.esigna.signer.gui.plugin.MailReader;
import com.valnomex.esigna.viewer.gui.FileTreeView;
import com.valnomex.esigna.viewer.gui.MessagesPanel;
import com.valnomex.esigna.viewer.gui.ReceiveConfigPanel;

public class FetchAttachmentsAction extends ActionMenuItem
{
	/**
	 * Passed to host.translate whenever the actionResult property changes; nothing in this class
	 * assigns it, so it stays empty.
	 */
	private static String actionCommand = ""; 
	private static ResourceBundle messages = null;
	
	/**
	 * Property keys read from SendConfig.properties: the POP server, port, user, Base64-encoded
	 * password, and the directory that attachments are stored in.
	 */
	private static String popServerKey = "popserver";
    private static String popPortKey = "popport";
	private static String userKey = "user";
	private static String passwordKey = "password";
	private static String storingKey = "storing";
	private static String sendConfigFileName = "SendConfig.properties";
	private static String confDirName = "conf";
	
	/**
	 * Full path of the loaded settings file, handed to ReceiveConfigPanel together with the loaded
	 * Properties.
	 */
	private String configPath="";
	private Properties config = null;
	private MessagesPanel viewerPanel = null;
	
	public FetchAttachmentsAction()
	{
	}
	
	public FetchAttachmentsAction(PluginHost controller) {
		super( controller );
		this.host = controller;
	}
	
	@Override
	protected final void initText() 
	{
		messages = MessageBundles.getBundle("MessagesGUI");
		
		setText( messages.getString("writer.get.Adjuntos"));
		setIconFromPath("/imagenes/recibir16.gif");
		
		createButton( false , messages.getString("writer.get.Adjuntos") , "/imagenes/recibir24.gif" );
		
		// Every change of the actionResult property forwards actionCommand to the host for
		// translation.
		this.addPropertyChangeListener("actionResult", new PropertyChangeListener() {
			public final void propertyChange(PropertyChangeEvent evt) {
				host.translate( actionCommand );
			}
		});
	}

	@Override
	protected final void onAction(ActionEvent ae) 
	{
		// init casts the host panel to MessagesPanel, so when another panel is showing, the host
		// is refreshed and a new empty MessagesPanel is installed first.
		if(host.getPanel() instanceof MessagesPanel){
			init();
		}else{
			host.refresh();
			host.setPanel( new MessagesPanel( "", host ) );
			init();
		}
	}
	
	private void init(){
		try 
		{
			viewerPanel = (MessagesPanel) host.getPanel();
			
			try 
            {
                // Builds <user.home>/.esigna/<pname in lower case>/conf/SendConfig.properties. If
                // the pname system property is unset, toLowerCase throws, the load is skipped and
                // config keeps its previous value.
                configPath = System.getProperty("user.home");
                configPath = configPath.concat(File.separator).concat(".esigna").concat(File.separator).concat( System.getProperty("pname").toLowerCase() );
                configPath = FileUtils.combine( configPath, confDirName);
                configPath = FileUtils.combine( configPath, sendConfigFileName);
                
                File f = new File( configPath );
                // config is replaced before the file is opened, so a missing or unreadable file
                // leaves an empty Properties, and the download then stops at the server-missing
                // warning.
                config = new Properties();
                FileInputStream in = new FileInputStream(f);
                try
                {
                    config.load(in);
                }
                finally
                {
                    // Closed in finally so the stream is released even when load throws.
                    in.close();
                }
            }
            catch (Exception e1) 
            {
                e1.printStackTrace();
            }
            
			// Drawn before the download so the current settings and stored files are visible while
			// mail is fetched, and redrawn after it so newly saved attachments appear.
			refreshTree();
			refreshConfigPanel();
			
			// A false result is reported as result "2". It comes from a missing setting, a
			// connection or filter failure, an empty storing path or a caught exception.
			if(!downloadAttachments())
				onResult( "2" );
			
			refreshTree();
			refreshConfigPanel();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only after the save loop finishes. The four connection settings are checked in
	 * order (server, port, user, password), and the first one that is absent or empty shows its
	 * own warning and returns false, so a file lacking both port and user only warns about the
	 * port.
	 */
	private boolean downloadAttachments()
	{
		messages = MessageBundles.getBundle("MessagesGUI");
		ProgressBarDialog progressDialog = null;
		
		try 
		{
			MailReader reader = new MailReader(true);
			
			String temp = config.getProperty( popServerKey );
            if (temp == null || temp.equalsIgnoreCase(""))
            {
            	JOptionPane.showMessageDialog(this,messages.getString("gui.servidor_mal"),messages.getString("gui.recover.config.warning"),JOptionPane.WARNING_MESSAGE);
                return false;
            }
            reader.setHost(temp);
            
            temp = config.getProperty( popPortKey );
            if (temp == null || temp.equalsIgnoreCase(""))
            {
            	JOptionPane.showMessageDialog(this,messages.getString("gui.puerto_mal"),messages.getString("gui.recover.config.warning"),JOptionPane.WARNING_MESSAGE);
                return false;
            }
            reader.setPort(temp);
            
            temp = config.getProperty( userKey );
            if (temp == null || temp.equalsIgnoreCase(""))
            {
            	JOptionPane.showMessageDialog(this,messages.getString("gui.usuario_mal"),messages.getString("gui.recover.config.warning"),JOptionPane.WARNING_MESSAGE);
                return false;
            }
            reader.setUser(temp);
            
            temp = config.getProperty( passwordKey );
            if (temp == null || temp.equalsIgnoreCase(""))
            {
            	JOptionPane.showMessageDialog(this,messages.getString("gui.password_mal"),messages.getString("gui.recover.config.warning"),JOptionPane.WARNING_MESSAGE);
                return false;
            }
            // An undecodable password becomes an empty string rather than an error here.
            reader.setPassword(decodePassword(temp));
            
            // Messages are filtered by subject with the value "[Signer]".
            reader.setFilterType( MailReader.subjectKey );
			reader.setFilterValue( "[Signer]" );
			
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			int winWidth  = dim.width;
			int winHeight = dim.height;
  
			progressDialog = new ProgressBarDialog( 1 , messages.getString("gui.conectando_servidor") , host.getWindow() );
			progressDialog.pack();
			// Centres the dialog: on a 1920x1080 screen a 400x100 dialog is placed at (760, 490).
			progressDialog.setLocation( ( winWidth - progressDialog.getWidth() )/2 , ( winHeight - progressDialog.getHeight() )/2 );
			progressDialog.setMessage( messages.getString("writer.get.conectando") );
			progressDialog.setVisible( true );				
			// paint is called directly with the dialog's Graphics so it is drawn immediately
			// instead of waiting for a later repaint.
			progressDialog.paint( progressDialog.getGraphics() );
			progressDialog.setVisible( true );
			progressDialog.getProgress().count = 0;
			progressDialog.setProgress( progressDialog.getProgress().count );
			progressDialog.paint( progressDialog.getGraphics() );
			
			// A connect2 failure and a filterMessages failure both close the dialog and show the
			// same connection-error message.
			if( reader.connect2() ) 
			{
				if( reader.filterMessages() )
				{
					ArrayList signers = reader.getAttachments();
						
					String dest = config.getProperty( storingKey );
					// An absent or empty storing directory shows the path-empty message and saves
					// nothing. Otherwise the dialog is rebuilt with the attachment count as its
					// maximum.
					if(dest != null && !dest.equalsIgnoreCase("")){
						progressDialog.setVisible( false );
						progressDialog = new ProgressBarDialog( signers.size() , "almacenando archivos ..." , host.getWindow() );
						progressDialog.pack();
						progressDialog.setLocation( ( winWidth - progressDialog.getWidth() )/2 , ( winHeight - progressDialog.getHeight() )/2 );
						progressDialog.setMessage( messages.getString("writer.get.descargando") );
						progressDialog.setVisible( true );				
						progressDialog.getProgress().count = 0;
						progressDialog.paint( progressDialog.getGraphics() );
						progressDialog.setProgress( progressDialog.getProgress().count );
						progressDialog.paint( progressDialog.getGraphics() );
					
						int i = 0;
						for( i=0; i<signers.size(); i++ )
						{
							progressDialog.setVisible( true );
							progressDialog.getProgress().count = i+1;
							progressDialog.setProgress( progressDialog.getProgress().count );
							progressDialog.paint( progressDialog.getGraphics() );
						
							try {
								// Each attachment waits one second before it is saved, so 5
								// attachments take at least 5 seconds.
								Thread.sleep(1000);
							} catch (InterruptedException e)
							{
								e.printStackTrace();
							}
						
					    ((AttachmentSaver)signers.get(i)).save(dest);
					    	
						}
						//terminador
						progressDialog.getProgress().count = i;
						// After the loop i equals signers.size(), so the bar ends full; with 3
						// attachments the count ends at 3.
						progressDialog.setProgress( progressDialog.getProgress().count );
						progressDialog.paint( progressDialog.getGraphics() );
						
						// Result "1" is reported before the completion message, which includes
						// signers.size() as the number of attachments.
						onResult("1");
						if(i>=signers.size())
						{
							JOptionPane.showMessageDialog(this, messages.getString("gui.descarga.terminada")+signers.size()+" "+ messages.getString("gui.adjuntos") );
						}
						progressDialog.setVisible( false );
						progressDialog.dispose();
						return true;
					}
					else
					{
						progressDialog.setVisible( false );
						progressDialog.dispose();
						JOptionPane.showMessageDialog(this,messages.getString("gui.path_vacio"));
						return false;
					}
				}
				else
				{
					progressDialog.setVisible( false );
					progressDialog.dispose();
					JOptionPane.showMessageDialog(this,messages.getString("gui.descarga.error.conexion"),messages.getString("gui.descarga.title"),JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			else
			{
				progressDialog.setVisible( false );
				progressDialog.dispose();
				JOptionPane.showMessageDialog(this,messages.getString("gui.descarga.error.conexion"),messages.getString("gui.descarga.title"),JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} 
		catch (Exception e){
			e.printStackTrace();
			// The dialog is still null if the exception came from reading the settings or creating
			// the reader, before any dialog was built.
			if( progressDialog != null )
			{
				progressDialog.setVisible( false );
				progressDialog.dispose();
			}
			onResult("2");
			return false;
		}
	}
	
	// The stored password is Base64-encoded
	private static String decodePassword(String password)
    {
        // Decodes the Base64 text and reads the bytes as ISO-8859-1, one character per byte. Any
        // decoding failure is printed and the empty initial value is returned.
        String pass = "";
        byte[] passClear = null;
        try
        {
            passClear = Base64.decode(password);
            pass = new String(passClear,"ISO-8859-1");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return pass;
    }

	private void refreshTree()
	{
		// The tree is rooted at the storing directory from the settings, which is null when that
		// key is absent, and replaces the right side of the messages panel.
		FileTreeView treeView = new FileTreeView( config.getProperty( storingKey ), host , this , this );
		
		JTree tree = treeView.getTree();
		tree.setVisible( true );
		viewerPanel.showRightComponent( tree , false);
		viewerPanel.repaint();
		
	}
	
	private void refreshConfigPanel()
	{
		// The local name shadows the config field, so this.config passes the loaded settings. The
		// panel is kept between 250x50 and 350x50 and shown on the left side.
		ReceiveConfigPanel config = new ReceiveConfigPanel( this.config , configPath );
		Component configComponent = config;
		configComponent.setVisible( true );
		
		Dimension comp = new Dimension(250, 50);
		config.setMaximumSize(new Dimension(350, 50));
		config.setMinimumSize(comp);
		viewerPanel.showLeftComponent( configComponent , false);
		viewerPanel.repaint();
	}
}
