/*
 * Shows a password prompt dialog and hands the typed password back to the caller that opened it.
 * Constructors vary by owner type (Frame or Dialog), optional prompt text and whether Cancel is
 * shown. The variants that take a LanguageFactory run construction inside a try block that logs
 * failures. Each builds the widgets with initComponents, may rebuild the button row, then calls
 * changeTextLabel to load localized texts and set the prompt. Key and button handlers set pwd and
 * hide or dispose the dialog; after a modal setVisible(true) returns, the caller reads
 * getPassword, isCancelled or isCloseIconPressed.
 */
package com.valnomex.esigna.api.gui;

import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.LogToolbox;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * When built with modal true, setVisible(true) blocks its caller until one of four things ends it:
 * Accept or Enter with a non-empty entry, Cancel, or the close icon.
 */
public class PasswordDialog extends javax.swing.JDialog 
{
    // Variables declaration - do not modify
	
    private javax.swing.JButton btnAccept;
    private javax.swing.JButton btnCancel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel panButtons;
    private javax.swing.JPanel panLabel;
    private javax.swing.JPanel panPwd;
    private javax.swing.JPasswordField txbPwd;
    
    /**
     * Stays empty until Accept or Enter, and is set to null on cancel. Closing by the window icon
     * leaves it unchanged, so check isCloseIconPressed too.
     */
    private String pwd = "";
    /**
     * Prompt text supplied by the caller; null or empty makes changeTextLabel fall back to
     * intropassword.
     */
    private String cadena =""; 
    /**
     * The Spanish defaults below are replaced in changeTextLabel whenever this bundle is present.
     */
    private ResourceBundle mensajes=LanguageFactory.getRsBundle("UtilMessages");
    
    private String intropassword = "Introduzca la contraseña de su certificado de acceso a la aplicación.";
    /**
     * debepassword and informacion become the message and title of the notice shown when Accept or
     * Enter finds the field empty.
     */
    private String debepassword = "Debe introducir una contraseña.";
    private String informacion ="Información";
    /**
     * Set only by closeWindow and never cleared, so it stays true if the same instance is shown
     * again.
     */
    private boolean closeIconPressed = false;
    
    /**
	 * LogToolbox for this class
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance(PasswordDialog.class.getName());
	
	public boolean isCloseIconPressed()
	{
		return this.closeIconPressed;
	}

	/** El usuario cerró el diálogo sin aceptar */
	public boolean isCancelled()
	{
		// Example: Cancel leaves pwd null, giving true; Accept with abc leaves pwd as abc and the
		// flag false, giving false. A dialog that is never answered keeps the empty string and
		// also reports false.
		return this.closeIconPressed || this.pwd == null;
	}
	
    /**
     * Keeps both buttons from initComponents and shows the default prompt; exceptions from the
     * bundle lookups propagate to the caller.
     */
    public PasswordDialog(java.awt.Frame parent, boolean modal)
    {
        super(parent, modal);
        initComponents();
        changeTextLabel();
    }
    
    public PasswordDialog (java.awt.Frame parent, LanguageFactory langfac, boolean modal)
    {
        // Any exception is logged, not thrown, so the dialog can come back without its components.
        super (parent, modal);
        try
        {
        	mensajes=LanguageFactory.getRsBundle("UtilMessages");
        	initComponents ();
        	changeTextLabel ();
        }
        catch (Exception Ex)
        {
        	log.errorWithTrace("", Ex);
        }        
    }

    /**
     * Owner is another dialog instead of a frame; otherwise identical to the Frame constructor
     * above.
     */
    public PasswordDialog(java.awt.Dialog parent, boolean modal)
    {
        super(parent, modal);
        initComponents();
        changeTextLabel();
    }
    
    public PasswordDialog (java.awt.Dialog parent, LanguageFactory langfac, boolean modal)
    {
        super (parent, modal);
        try
        {
        	mensajes=LanguageFactory.getRsBundle("UtilMessages");
        	initComponents ();
        	changeTextLabel ();
        }
        catch (Exception Ex)
        {
        	log.errorWithTrace("", Ex);
        }        
    }
    
    
    /**
     * cadena is assigned after initComponents but before changeTextLabel, the only method that
     * reads it.
     */
    public PasswordDialog(java.awt.Frame parent, boolean modal,String cadenaJLabel)
    {
        super(parent, modal);
        initComponents();
        cadena = cadenaJLabel; 
        changeTextLabel();
    }
    
    public PasswordDialog (java.awt.Frame parent, boolean modal, String cadenaJLabel, LanguageFactory langfac)
    {
        super (parent, modal);
        try
        {
        	mensajes=LanguageFactory.getRsBundle("UtilMessages");
        	initComponents ();
        	cadena = cadenaJLabel; 
        	changeTextLabel ();
        }
        catch (Exception Ex)
        {
        	log.errorWithTrace("", Ex);
        }        
    }

    public PasswordDialog(java.awt.Dialog parent, boolean modal,String cadenaJLabel)
    {
        super(parent, modal);
        initComponents();
        cadena = cadenaJLabel;
        changeTextLabel();
    }
    
    public PasswordDialog (java.awt.Dialog parent, boolean modal, String cadenaJLabel, LanguageFactory langfac)
    {
        super (parent, modal);
        try
        {
        	mensajes=LanguageFactory.getRsBundle("UtilMessages");
        	initComponents ();
        	cadena = cadenaJLabel;
        	changeTextLabel ();
        }
        catch (Exception Ex)
        {
        	log.errorWithTrace("", Ex);
        }        
    }
    
    /**
     * No prompt text is taken here, so the label always shows intropassword.
     */
    public PasswordDialog(java.awt.Frame parent, boolean modal,boolean showcancel)
    {
        super(parent, modal);
        initComponents();
        
        // Clears the buttons added by initComponents so only the chosen ones remain, with Accept
        // always first.
        panButtons.removeAll ();
        
        if(showcancel)
        {
	        panButtons.add(btnAccept);
    	    panButtons.add(btnCancel);
        }
        else
        {
	        panButtons.add(btnAccept);
        }
        
        changeTextLabel();
    }
    
    public PasswordDialog(java.awt.Frame parent, boolean modal, boolean showcancel, String cadenaJLabel)
    {
        super(parent, modal);
        initComponents();
        
        panButtons.removeAll ();
        
        // Set before changeTextLabel, which reads it to choose the label text.
        cadena = cadenaJLabel;
        
        if(showcancel)
        {
	        panButtons.add(btnAccept);
    	    panButtons.add(btnCancel);
        }
        else
        {
	        panButtons.add(btnAccept);
        }
        
        changeTextLabel();
    }
    
    /**
     * Any step that throws skips the rest of the block, including the button choice and
     * changeTextLabel, and the caller still receives the dialog.
     */
    public PasswordDialog (java.awt.Frame parent, boolean modal, boolean showcancel, LanguageFactory langfac)
    {
        super (parent, modal);
        try
        {
        	mensajes=LanguageFactory.getRsBundle("UtilMessages");
        	initComponents ();
        	panButtons.removeAll ();
        
        	if(showcancel)
        	{
        		panButtons.add(btnAccept);
            	panButtons.add(btnCancel);
        	}
        	else
        	{
	        	panButtons.add(btnAccept);
        	}
        	changeTextLabel ();
        }
        catch (Exception Ex)
        {
        	log.errorWithTrace("", Ex);
        }        
    }
    
    /**
     * Each getString throws MissingResourceException if its key is absent; the try-block
     * constructors log it and the others pass it on.
     */
    public void changeTextLabel()
    {
    	if (mensajes!=null)
    	{
    		intropassword= mensajes.getString("intropassword");
    		debepassword = mensajes.getString("debepassword");
    		informacion  = mensajes.getString("informacion");
    	}
    	
    	// Caller-supplied text overrides the default prompt. Both are wrapped in HTML so the label
    	// can wrap lines, and cadena is inserted as markup without escaping.
    	if(cadena!=null && !cadena.equals(""))
    	{
    		jLabel1.setText("<html><body>"+cadena+"</body></html>");
    		jLabel1.setVisible(true);
    	}
    	else
    	{
    		jLabel1.setText("<html><body>"+intropassword+"</body></html>");
    		jLabel1.setVisible(true);
    		
    	}
    	
    }
    
    /**
     * Returns the typed text after a non-empty accept and null after Cancel. After a close by the
     * icon it keeps its previous value, the empty string unless an earlier accept set it, so check
     * isCancelled as well.
     */
    public String getPassword()
    {
        return(pwd);
    }
    
     
    /**
     * Places the label panel at the north, the password field in the centre and the buttons at the
     * south of the content pane, adding both buttons in Accept, Cancel order.
     */
    private void initComponents() 
    {                          
        this.panLabel = new javax.swing.JPanel();
        this.jLabel1 = new javax.swing.JLabel();
        this.panButtons = new javax.swing.JPanel();
        this.btnAccept = new javax.swing.JButton();
        this.btnCancel = new javax.swing.JButton();
        this.panPwd = new javax.swing.JPanel();
        this.txbPwd = new javax.swing.JPasswordField();

        // The window listener below runs closeWindow before the dispose, so the close flag is
        // already set when the dialog goes away.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        
        this.setResizable(false);
        this.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeWindow(evt);
            }
        });
        
        this.panLabel.setPreferredSize(new java.awt.Dimension(260, 40));
        
        this.jLabel1.setAlignmentX(0.5F);
        this.panLabel.add(this.jLabel1);

        this.getContentPane().add(this.panLabel, java.awt.BorderLayout.NORTH);
        
        this.panButtons.setPreferredSize(new java.awt.Dimension(240, 40));
        
        // Button labels come from the default-locale bundle, not from mensajes.
        ResourceBundle messages = ResourceBundle.getBundle("UtilMessages");
        
        this.btnAccept.setText(messages.getString("aceptar"));
        this.btnAccept.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAcceptActionPerformed(evt);
            }
        });
        
        // Enter on a focused button is handled by these key listeners, giving it the same effect
        // as a click.
        this.btnAccept.addKeyListener(new java.awt.event.KeyAdapter() {
			
			public void keyPressed(java.awt.event.KeyEvent evt) {
				btnAcceptKeyPressed(evt);
			}

		});
            
        this.panButtons.add(this.btnAccept);
        
        this.btnCancel.setText(messages.getString("cancelar"));
        this.btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });
        
        this.btnCancel.addKeyListener(new java.awt.event.KeyAdapter() {
			
			public void keyPressed(java.awt.event.KeyEvent evt) {
				btnCancelKeyPressed(evt);
			}

		});
        
        this.panButtons.add(this.btnCancel);

        this.getContentPane().add(this.panButtons, java.awt.BorderLayout.SOUTH);
        
        this.panPwd.setMinimumSize(new java.awt.Dimension(6, 20));
        this.panPwd.setPreferredSize(new java.awt.Dimension(240, 40));
        
        // The explicit preferred size set two lines below takes precedence over the width these
        // sixteen columns would give.
        this.txbPwd.setColumns(16);
        this.txbPwd.setMinimumSize(new java.awt.Dimension(6, 50));
        this.txbPwd.setPreferredSize(new java.awt.Dimension(200, 24));
        this.txbPwd.addKeyListener(new KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                txbPwdKeyPressed(evt);
            }
        });
        this.panPwd.add(this.txbPwd);
        
        this.getContentPane().add(this.panPwd, java.awt.BorderLayout.CENTER);
        
        // pack runs before changeTextLabel, so the size comes from the preferred sizes above and a
        // long prompt set later does not enlarge the window.
        pack();
    }

    private void txbPwdKeyPressed(java.awt.event.KeyEvent evt)
    {
        // Only Enter is acted on; all other keys reach the field as normal typing.
        int valor = evt.getKeyCode();
        
        // Enter in the password field accepts the same way the Accept button does.
        if(valor==10)
        {
            this.pwd = new String(this.txbPwd.getPassword());
            // An empty password only shows a notice and the dialog stays open. Otherwise it is
            // hidden, not disposed, so the caller blocked in a modal setVisible(true) resumes and
            // can read the password.
            if(this.pwd.equals("")) JOptionPane.showMessageDialog(this, this.debepassword,this.informacion, JOptionPane.INFORMATION_MESSAGE);
            else this.setVisible(false);
        }
    }
    
    private void closeWindow(java.awt.event.WindowEvent evt) 
    {     
        // pwd is left as it was; the dispose that follows comes from DISPOSE_ON_CLOSE once this
        // handler returns.
        this.setVisible(false);
        this.closeIconPressed = true;
    } 
    
    private void btnAcceptActionPerformed(java.awt.event.ActionEvent evt) 
    {     
        // Same rule as Enter in the field: an empty entry shows the debepassword notice and keeps
        // the dialog open, anything else hides it with pwd set.
        this.pwd = new String(this.txbPwd.getPassword());
        if(this.pwd.equals("")) JOptionPane.showMessageDialog(this, this.debepassword, this.informacion, JOptionPane.INFORMATION_MESSAGE);
        else this.setVisible(false);
    }    
    
    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) 
    {     
        // Null signals cancel, distinct from the empty string of an empty accept.
        this.pwd = null;
        // dispose releases the window, and for a modal dialog it also returns control to the
        // caller blocked in setVisible(true).
        super.dispose();
    }  
    
    
    /**
     * Enter on the focused Accept button accepts, with the same empty check as a click.
     */
    private void btnAcceptKeyPressed(KeyEvent evt)
    {
    	int valor = evt.getKeyCode();
    	if(valor==10)//KeyEvent.VK_ENTER vale 10,Enter
    	{
    		this.pwd = new String(this.txbPwd.getPassword());
			if(this.pwd.equals("")) JOptionPane.showMessageDialog(this, this.debepassword, this.informacion, JOptionPane.INFORMATION_MESSAGE);
			else this.setVisible(false);
    	}
    }
    
    /**
     * Enter on the focused Cancel button cancels exactly like a click: pwd becomes null and the
     * dialog is disposed.
     */
    private void btnCancelKeyPressed(KeyEvent evt)
    {
    	int valor = evt.getKeyCode();
    	if(valor==10)//KeyEvent.VK_ENTER vale 10,Enter
    	{
    		this.pwd = null;
            super.dispose();
    	}
    }
    
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // Creates the dialog on the event dispatch thread, as Swing requires.
                javax.swing.JFrame owner = new javax.swing.JFrame();
                new PasswordDialog(owner, true).setVisible(true);
                // Runs after the modal setVisible returns, that is, once the dialog has been
                // answered or closed.
                owner.dispose();
            }
        });
    }
    
    
}
