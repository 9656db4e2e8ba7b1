/*
 * Asks the user for a password in a Swing dialog, showing either a caller-supplied prompt or the
 * "intropassword" text from the "UtilMessages" bundle, with a red warning label while Caps Lock is
 * on. Each constructor builds the components, attaches the Caps Lock listener, optionally rebuilds
 * the button row, and only then sets the prompt text, because changeTextLabel reads cadena. Accept
 * or Enter copies the field into pwd and hides the dialog, or keeps it open with a notice if the
 * field is empty; Cancel and the window close box both set pwd to null. A caller shows the dialog,
 * which blocks when modal until it is hidden, and then reads getPassword.
 */
package com.valnomex.esigna.api.gui;

import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.LogToolbox;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.Popup;
import javax.swing.UIManager;

public class PasswordDialog2 extends javax.swing.JDialog
{

	//Para obtener la password en caso de dialogo modal
	private String pwd = "";
	
	//Para obtener el mensaje por defecto del JLabel
	private String cadena = "";
	
	//Para la obtención de los mensajes
	private ResourceBundle mensajes = LanguageFactory.getRsBundle("UtilMessages");

	//Mensajes por defecto
	private String intropassword="Introduzca la contraseña de su certificado de acceso a la aplicación.";
	/**
	 * Fallback texts used when no bundle is loaded; changeTextLabel replaces all three from the
	 * bundle whenever mensajes is non-null.
	 */
	private String debepassword="Debe introducir una contraseña.";
	private String informacion="Información";

	/**
	 * One logger for all instances, used by the constructors that take a LanguageFactory to record
	 * any exception thrown during setup.
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance(PasswordDialog2.class.getName());

	Popup tipWindow;
	
	
	/** Constructor */
	public PasswordDialog2(java.awt.Frame parent, boolean modal)
	{
		super(parent, modal);
		initComponents();
		addKeyEvent();
		changeTextLabel();
	}

	/** Constructor **/
	public PasswordDialog2(java.awt.Frame parent,LanguageFactory language, boolean modal){
		// In these constructors any exception from bundle lookup or component setup is logged and
		// construction still returns, so the dialog may come back only partly built.
		super(parent, modal);
		try{
			mensajes = LanguageFactory.getRsBundle("UtilMessages");
			initComponents();
			addKeyEvent();
			changeTextLabel();
		}
		catch(Exception Ex)
		{
			log.errorWithTrace("", Ex);
		}
	}

	/** Constructor */
	public PasswordDialog2(java.awt.Dialog parent, boolean modal)
	{
		// Same order as the Frame variant: initComponents must run before addKeyEvent, because the
		// listener is added to txbPwd, which does not exist until then.
		super(parent, modal);
		initComponents();
		addKeyEvent();
		changeTextLabel();
	}

	/** Constructor **/
	public PasswordDialog2(java.awt.Dialog parent,LanguageFactory language, boolean modal){
		super(parent, modal);
		try{
			mensajes = LanguageFactory.getRsBundle("UtilMessages");
			initComponents();
			addKeyEvent();
			changeTextLabel();
		}
		catch(Exception Ex)
		{
			log.errorWithTrace("", Ex);
		}
	}


	/** Constructor */
	public PasswordDialog2(java.awt.Frame parent, boolean modal,String cadenaJLabel)
	{
		// cadena is assigned after initComponents but before changeTextLabel, which is the only
		// place it is read; assigning it later would leave the default prompt showing.
		super(parent, modal);
		initComponents();
		addKeyEvent();
		cadena=cadenaJLabel;
		changeTextLabel();
	}

	/** Constructor **/
	public PasswordDialog2(java.awt.Frame parent, boolean modal,String cadenaJLabel,LanguageFactory language){
		super(parent, modal);
		try{
			mensajes = LanguageFactory.getRsBundle("UtilMessages");
			initComponents();
			addKeyEvent();
			cadena=cadenaJLabel;
			changeTextLabel();
		}
		catch(Exception Ex)
		{
			log.errorWithTrace("", Ex);
		}
	}

	/** Constructor */
	public PasswordDialog2(java.awt.Dialog parent, boolean modal,String cadenaJLabel)
	{
		super(parent, modal);
		initComponents();
		addKeyEvent();
		cadena=cadenaJLabel;
		changeTextLabel();
	}

	/** Constructor **/
	public PasswordDialog2(java.awt.Dialog parent, boolean modal,String cadenaJLabel,LanguageFactory language){
		super(parent, modal);
		try{
			mensajes = LanguageFactory.getRsBundle("UtilMessages");
			initComponents();
			addKeyEvent();
			cadena=cadenaJLabel;
			changeTextLabel();
		}
		catch(Exception Ex)
		{
			log.errorWithTrace("", Ex);
		}
	}
	
	
	/** Constructor */
	public PasswordDialog2(java.awt.Frame parent, boolean modal,boolean showcancel)
	{
		super(parent, modal);
		initComponents();
		// Clears the Accept and Cancel buttons that initComponents added, so that the chosen set
		// can be added again below; with showcancel false only Accept remains, and the user can
		// cancel only by closing the window.
		panButtons.removeAll();
		addKeyEvent();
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
	
	/** Constructor */
	public PasswordDialog2(java.awt.Frame parent, boolean modal,boolean showcancel,String cadenaJLabel)
	{
		super(parent, modal);
		initComponents();
		panButtons.removeAll();
		addKeyEvent();
		cadena=cadenaJLabel;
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
	
	/** Constructor **/
	public PasswordDialog2(java.awt.Frame parent, boolean modal,boolean showcancel,LanguageFactory language){
		super(parent, modal);
		try{
			mensajes = LanguageFactory.getRsBundle("UtilMessages");
			initComponents();
			panButtons.removeAll();
			addKeyEvent();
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
		catch(Exception Ex)
		{
			log.errorWithTrace("", Ex);
		}
	}




	/** Método para poner los mensajes del JLabel */
	public void changeTextLabel()
	{
		// A non-null bundle overrides the three default texts; with the shared "UtilMessages"
		// bundle a missing key makes ResourceBundle.getString throw MissingResourceException.
		if(mensajes!=null)
		{
			intropassword=mensajes.getString("intropassword");
			debepassword=mensajes.getString("debepassword");
			informacion=mensajes.getString("informacion");
		}
		// A null or empty cadena falls back to the bundle prompt, so passing "" to a constructor
		// behaves like the constructors without a label argument.
		if(cadena!=null && !cadena.equals(""))
		{
			// Wrapping the text in html/body makes the JLabel render it as HTML, so a long prompt
			// wraps instead of being cut off.
			jLabel1.setText("<html><body>"+cadena+"</body></html>");
			jLabel1.setVisible(true);
		}
		else
		{
			jLabel1.setText("<html><body>"+intropassword+"</body></html>");  
			jLabel1.setVisible(true);
		}
	}
	
	
	/** Método público para obtener la password introducida Devolverá null si se cancela la operación*/
	public String getPassword(){
		// The initial value is "". Cancel sets it to null. Accept or Enter with an empty field
		// leaves the dialog open. Closing the window sets it to null, as Cancel does.
		return pwd;
	}
		
	
	/** Método para añadir el keylistener. */
	private void addKeyEvent()
	{
		// This second key listener on txbPwd only updates the Caps Lock label; the Enter handling
		// lives in the KeyAdapter added by initComponents, and both run for every key press.
		txbPwd.addKeyListener(new KeyListener() {
			
			// Holds the Caps Lock state as of the latest key event; it is read again on every
			// event rather than trusted across events.
			boolean iscapsActive;	
			
			public void keyTyped(KeyEvent e) {
				iscapsActive =Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);				
			}							
			// The warning is refreshed on each press and release in the field, so it reflects the
			// Caps Lock state at the latest key; it is not updated while the user types nowhere.
			public void keyPressed(KeyEvent e) {
				iscapsActive =Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);				
				if(iscapsActive)
				{
					Font fnt=new Font("Verdana", Font.BOLD, 11);
					L_CapsWarning.setFont(fnt);
					Icon wicon=UIManager.getIcon("OptionPane.warningIcon");
					L_CapsWarning.setIcon(wicon);
					L_CapsWarning.setText("Bloq Mayús");
					L_CapsWarning.setForeground(java.awt.Color.RED);


				} else
				{
					// Clearing both icon and text leaves the label empty but still in place inside
					// P_Warning, so the layout does not shift.
					L_CapsWarning.setIcon(null);
					L_CapsWarning.setText("");

				}								
			}
			public void keyReleased(KeyEvent e) {
				iscapsActive =Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
				if(iscapsActive)
				{
					Font fnt=new Font("Verdana", Font.BOLD, 11);
					L_CapsWarning.setFont(fnt);
					Icon wicon=UIManager.getIcon("OptionPane.warningIcon");
					L_CapsWarning.setIcon(wicon);
					L_CapsWarning.setText("Bloq Mayús");
					L_CapsWarning.setForeground(java.awt.Color.RED);


				} else
				{
					L_CapsWarning.setIcon(null);
					L_CapsWarning.setText("");

				}
			}
		});
	}
	
	private void initComponents() {//GEN-BEGIN:initComponents
    panLabel = new javax.swing.JPanel();
    P_Text = new javax.swing.JPanel();
    jLabel1 = new javax.swing.JLabel();
    P_Warning = new javax.swing.JPanel();
    L_CapsWarning = new javax.swing.JLabel();
    panPwd = new javax.swing.JPanel();
    txbPwd = new javax.swing.JPasswordField();
    panButtons = new javax.swing.JPanel();
    btnAccept = new javax.swing.JButton();
    btnCancel = new javax.swing.JButton();

    // The windowClosing handler below hides the dialog before the dispose and sets pwd to null,
    // as Cancel does.
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setResizable(false);
    // closeWindow runs on the close box before the DISPOSE_ON_CLOSE action, so pwd is already null
    // when a blocked modal caller resumes.
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        closeWindow(evt);
      }
    });

    panLabel.setPreferredSize(new java.awt.Dimension(260, 40));
    jLabel1.setAlignmentX(0.5F);
    P_Text.add(jLabel1);

    P_Warning.add(L_CapsWarning);

    org.jdesktop.layout.GroupLayout panLabelLayout = new org.jdesktop.layout.GroupLayout(panLabel);
    panLabel.setLayout(panLabelLayout);
    panLabelLayout.setHorizontalGroup(
            panLabelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(P_Text, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 262, Short.MAX_VALUE)
                    .add(P_Warning, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 262, Short.MAX_VALUE)
    );
    // Vertically the prompt panel is fixed at 18 and the warning panel at 39, with any spare
    // height of panLabel going into the gap between them.
    panLabelLayout.setVerticalGroup(
            panLabelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(panLabelLayout.createSequentialGroup()
                            .add(P_Text, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 18, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(P_Warning, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 39, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
    );

    panPwd.setMinimumSize(new java.awt.Dimension(6, 20));
    panPwd.setPreferredSize(new java.awt.Dimension(240, 40));
    txbPwd.setColumns(16);
    txbPwd.setMinimumSize(new java.awt.Dimension(6, 50));
    txbPwd.setPreferredSize(new java.awt.Dimension(200, 24));
    txbPwd.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyPressed(java.awt.event.KeyEvent evt) {
        txbPwdKeyPressed(evt);
      }
    });

    panPwd.add(txbPwd);

    panButtons.setPreferredSize(new java.awt.Dimension(240, 40));
    // The button captions come from ResourceBundle.getBundle, which uses the default locale, not
    // from the mensajes field that the constructors load.
    ResourceBundle bundle = ResourceBundle.getBundle("UtilMessages");
    btnAccept.setText(bundle.getString("aceptar"));
    btnAccept.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnAcceptActionPerformed(evt);
      }
    });

    panButtons.add(btnAccept);

    btnCancel.setText(bundle.getString("cancelar"));
    btnCancel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        btnCancelActionPerformed(evt);
      }
    });

    panButtons.add(btnCancel);

    org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(panLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 262, Short.MAX_VALUE)
                    .add(panButtons, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 262, Short.MAX_VALUE)
                    .add(panPwd, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 262, Short.MAX_VALUE)
    );
    // Top to bottom: prompt area fixed at 55, an 11-pixel gap, the password row fixed at 35, then
    // the button row, at least 33 tall, which takes any extra height.
    layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                            .add(panLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 55, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(11, 11, 11)
                            .add(panPwd, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 35, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(panButtons, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 33, Short.MAX_VALUE))
    );
    // pack sizes the dialog to the preferred sizes above; together with setResizable(false) the
    // size stays fixed after construction.
    pack();
  }//GEN-END:initComponents

  /**
   * Enter in the password field follows the same rule as the Accept button: an empty field shows a
   * notice and keeps the dialog open, otherwise the dialog is hidden with pwd holding the text.
   */
  private void txbPwdKeyPressed(java.awt.event.KeyEvent evt)//GEN-FIRST:event_txbPwdKeyPressed
  {//GEN-HEADEREND:event_txbPwdKeyPressed
  	// Enter behaves like Accept.
  	int valor=evt.getKeyCode();
		//Si se pulsa return
		if(valor==KeyEvent.VK_ENTER)
		{
			// pwd is assigned before the empty check, so after a rejected Enter it holds "" rather
			// than its previous value.
			pwd=new String(txbPwd.getPassword());
			if(pwd.equals(""))
			{
				//Mostramos un aviso
				JOptionPane.showMessageDialog(this,debepassword,informacion,
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// Hiding rather than disposing is what returns control to a caller blocked in
			// setVisible(true) on a modal dialog, while keeping pwd readable.
			this.setVisible(false);
	
		}		
		
  }//GEN-LAST:event_txbPwdKeyPressed

  /** Hides the dialog */
  private void closeWindow(java.awt.event.WindowEvent evt)//GEN-FIRST:event_closeWindow
  {//GEN-HEADEREND:event_closeWindow
  	// null is how getPassword reports that the user gave up, distinct from the "" left by an empty
  	// attempt.
  	pwd=null;
  	this.setVisible(false);
  }//GEN-LAST:event_closeWindow

  private void btnAcceptActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnAcceptActionPerformed
  {//GEN-HEADEREND:event_btnAcceptActionPerformed
  	// Same steps as the Enter branch of txbPwdKeyPressed; a change to the acceptance rule has to
  	// be made in both places.
  	pwd=new String(txbPwd.getPassword());
  	if(pwd.equals(""))
  	{
  		//Mostramos un aviso
  		JOptionPane.showMessageDialog(this,debepassword,informacion,
        JOptionPane.INFORMATION_MESSAGE);
  		return;
  	}

  	this.setVisible(false);
  }//GEN-LAST:event_btnAcceptActionPerformed

  private void btnCancelActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_btnCancelActionPerformed
  {//GEN-HEADEREND:event_btnCancelActionPerformed
  	pwd=null;
  	// dispose also releases a modal caller, which then reads pwd as null; unlike the close box
  	// this path skips setVisible(false).
  	super.dispose();
  }//GEN-LAST:event_btnCancelActionPerformed

  //GEN-BEGIN:variables
  private javax.swing.JPanel P_Text;
  private javax.swing.JPanel P_Warning;
  private javax.swing.JButton btnAccept;
  private javax.swing.JButton btnCancel;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JPanel panButtons;
  private javax.swing.JPanel panLabel;
  private javax.swing.JPanel panPwd;
  private javax.swing.JPasswordField txbPwd;
  private javax.swing.JLabel L_CapsWarning;
  //GEN-END:variables

  /**
  * @param args the command line arguments
  */
  public static void main(String args[])
  {
  	// Builds and shows the dialog on the event dispatch thread, as Swing requires for component
  	// creation.
  	java.awt.EventQueue.invokeLater(new Runnable()
  	{
  		public void run()
  		{
  			javax.swing.JFrame owner = new javax.swing.JFrame();
  			// The dialog is modal, so setVisible(true) blocks here until Accept, Enter, Cancel or
  			// the close box ends it; only then is the temporary owner frame disposed.
  			new PasswordDialog2(owner, true).setVisible(true);
  			owner.dispose();
  		}
  	});
  }
	
}
