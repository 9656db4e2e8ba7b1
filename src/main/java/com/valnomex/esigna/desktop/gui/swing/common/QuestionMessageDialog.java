/*
 * Shows a question message with a title bar, a question icon above a read-only wrapped message
 * pane, and accept and cancel buttons, built on the superclass dialog. The constructor passes
 * styling to the superclass, replaces a null title icon, stores the message, builds and lays out
 * the components in initComponents, and then packs. Pressing accept stores RESP_OK in the
 * inherited res field, hides the dialog and disposes it, so a modal caller's setVisible(true)
 * returns and the caller can read the answer. addOption adds an extra component under the buttons
 * and repacks, so it only works once the constructor has run. main is a stand-alone demo.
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
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class QuestionMessageDialog extends eSignaUIDialog {

	/**
	 * Read by buildTextEditor, both for the pane's constructor and for its setText call.
	 */
	private String message;
	
   	private static final LogToolbox log = LogToolbox.createLogInstance(QuestionMessageDialog.class.getName());  
    
   	
    /**
     * Assigned by buildAcceptButton; its handler closes the dialog after recording RESP_OK.
     */
    private eSignaUIButton EBT_Aceptar;
    
    /**
     * Comes from the inherited buildCancelButton and is placed in the button panel at columns 8 to
     * 10.
     */
    private eSignaUIButton EBT_Cancelar;
    
    /**
     * If building it throws, buildTextEditor logs the exception and returns whatever this field
     * already held, which is null on the first build.
     */
    private eSignaUIEditorPane ED_Message;
    
    protected eSignaUILabelButton LB_Close;
    
    private eSignaUILabel LB_MessageIcon;
    
    private eSignaUILabel LB_Title;

    /**
     * GridBagLayout panel: row 0 holds the two buttons and row 1 holds anything that addOption
     * adds.
     */
    private JPanel P_Buttons;
    
    private JPanel P_Center;
    
    protected JPanel P_Title;
    
	/**
	 * 
	 * @param parent
	 * @param modal
	 */
	public QuestionMessageDialog(Frame parent, boolean modal, Locale locale, Color backgroundColor, Color foregroundColor, Color containerColor, Color labelColor, Font font, boolean showTitle, String titleMessage, ImageIcon titleIcon, String bundlename, String message) {

		super(parent, modal, locale, backgroundColor, foregroundColor, containerColor, labelColor, font, showTitle, titleMessage, titleIcon, bundlename);
		
		 // Runs after the superclass has stored the given icon, and replaces it only when that
		 // icon is null.
		 if(this.titleIcon==null)
		      this.titleIcon= new ImageIcon(OptionsDialog.class.getResource("/images/eSigna.gif"));
		      
		// Must be stored before initComponents, because buildTextEditor reads this field.
		this.message=message;
		
        initComponents();
        // The message wraps to the width the layout gives it, so it gets that width before the
        // dialog is sized from the preferred sizes the layouts declare.
        ED_Message.setSize(305, Short.MAX_VALUE);
        ED_Message.getPreferredSize();
        pack();
	}

	/**
	 * Añade una opción (p. ej. una casilla) bajo los botones.
	 */
	public void addOption(JComponent option) {
		// Row 1 with gridwidth 11 covers columns 0 to 10, which puts it under both buttons: accept
		// sits in column 0 and cancel in columns 8 to 10 (gridx 8, gridwidth 3). P_Buttons is only
		// created in initComponents.
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 11;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
		// Uses the button panel's container color so that the option has the same background.
		option.setBackground(containerColor);
		P_Buttons.add(option, gridBagConstraints);
		// Repacks so that the window grows by the option's height plus the 10-pixel bottom inset.
		pack();
	}

	@Override
	protected eSignaUIButton buildAcceptButton(){
		EBT_Aceptar = new eSignaUIButton(this.messages.getString("aceptar"), this.bColor, this.fColor, this.font, this) {

            @Override
            public void buttonActionPerformed(java.awt.event.MouseEvent evt) {            	
            	// The result is set before hiding, so it is already in place when a blocked modal
            	// caller resumes.
            	QuestionMessageDialog.this.res=eSignaUIDialog.RESP_OK;
            	setVisible(false);
                QuestionMessageDialog.this.dispose();
            }
        };
        

        return EBT_Aceptar;
	}
	
	
		
/**
 * Creates a non-editable pane with the container color, gray text and the dialog font. The message
 * goes both to the constructor and to setText. Any exception is logged with its stack trace
 * instead of being thrown.
 */
private eSignaUIEditorPane buildTextEditor(){
	   try{
		   ED_Message = new eSignaUIEditorPane(message, this.containerColor, Color.GRAY,
				   	this.font);
		   	
		    ED_Message.setEditable(false);
		    ED_Message.setText(this.message);
	   }catch(Exception ex){
		   
		   log.errorWithTrace("Error al construir el componente editor", ex);
		   
	   }
	   return ED_Message;
   }
   /** This method is called from within the constructor to
   * initialize the form.
   */
   private void initComponents() {

       // Every component is created before any is configured. The close button, title label and
       // cancel button come from superclass builders that use the colors, font and resource bundle
       // the superclass stored.
       P_Title = new JPanel();
       LB_Close = buildCloseLabelButton();
       LB_Title = buildTextLabelTitle(this.titleMessage);
       P_Center = new JPanel();
       LB_MessageIcon = new eSignaUILabel();
       ED_Message = buildTextEditor();
       P_Buttons = new JPanel();
       EBT_Aceptar = buildAcceptButton();
       EBT_Cancelar = buildCancelButton();

       P_Title.setBackground(containerColor);

       LB_Close.setIcon(new ImageIcon(getClass().getResource("/images/close.png"))); // NOI18N

       LB_Title.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);

       // Title bar: the title label takes all spare width, and the close button sits at the right
       // edge with a fixed width of 20 pixels.
       GroupLayout P_TitleLayout = new GroupLayout(P_Title);
       P_Title.setLayout(P_TitleLayout);
       P_TitleLayout.setHorizontalGroup(
           P_TitleLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
           .addGroup(GroupLayout.Alignment.TRAILING, P_TitleLayout.createSequentialGroup()
        		   .addComponent(LB_Title, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)        		   
        		   .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        		   .addComponent(LB_Close, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)        		   
        		   .addContainerGap())
           );
       // Vertically, the close button sits at the top with a flexible gap below it (preferred 29),
       // while the title label fills the whole height.
       P_TitleLayout.setVerticalGroup(
           P_TitleLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
           .addGroup(P_TitleLayout.createSequentialGroup()
               .addContainerGap()
               .addComponent(LB_Close, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
               .addContainerGap(29, Short.MAX_VALUE))
          .addComponent(LB_Title, GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
           );

       P_Center.setBackground(containerColor);

       LB_MessageIcon.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
       LB_MessageIcon.setIcon(new ImageIcon(getClass().getResource("/images/question_48.png"))); // NOI18N
       LB_MessageIcon.setToolTipText("");
       LB_MessageIcon.setVerticalAlignment(javax.swing.SwingConstants.TOP);

       ED_Message.setEditable(false);

       GroupLayout P_CenterLayout = new GroupLayout(P_Center);
       P_Center.setLayout(P_CenterLayout);
       // The icon takes a full-width row (preferred 412 pixels). The message is fixed at 305
       // pixels with a 48-pixel gap to its right, and the flexible gap on its left takes any extra
       // width. The 305 matches the width the constructor gives the pane before packing.
       P_CenterLayout.setHorizontalGroup(
           P_CenterLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
           .addComponent(LB_MessageIcon, javax.swing.GroupLayout.DEFAULT_SIZE, 412, Short.MAX_VALUE)
           .addGroup(GroupLayout.Alignment.TRAILING, P_CenterLayout.createSequentialGroup()
               .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
               .addComponent(ED_Message, javax.swing.GroupLayout.PREFERRED_SIZE, 305, javax.swing.GroupLayout.PREFERRED_SIZE)
               .addGap(48, 48, 48))
       );
       // Stacks the icon at its preferred height above the message, whose preferred height is 80
       // and which can grow without limit.
       P_CenterLayout.setVerticalGroup(
           P_CenterLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
           .addGroup(P_CenterLayout.createSequentialGroup()
               .addContainerGap()
               .addComponent(LB_MessageIcon, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
               .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
               .addComponent(ED_Message, javax.swing.GroupLayout.DEFAULT_SIZE, 80, Short.MAX_VALUE)
               .addContainerGap())
       );

       P_Buttons.setBackground(containerColor);
       P_Buttons.setLayout(new java.awt.GridBagLayout());

       // Both button labels come from the resource bundle, using the keys "aceptar" and
       // "cancelar".
       EBT_Aceptar.setText(messages.getString("aceptar"));
       java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
       gridBagConstraints.gridx = 0;
       gridBagConstraints.gridy = 0;;
       gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
       // The 45-pixel left and right insets on both buttons keep them apart. Cancel also has a
       // 40-pixel bottom inset, which sets the space under the button row.
       gridBagConstraints.insets = new java.awt.Insets(0, 45, 0, 45);
       P_Buttons.add(EBT_Aceptar, gridBagConstraints);

       EBT_Cancelar.setText(messages.getString("cancelar"));
       gridBagConstraints = new java.awt.GridBagConstraints();
       gridBagConstraints.gridx = 8;
       gridBagConstraints.gridy = 0;
       gridBagConstraints.gridwidth = 3;
       gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
       gridBagConstraints.insets = new java.awt.Insets(0, 45, 40, 45);
       P_Buttons.add(EBT_Cancelar, gridBagConstraints);

       // Title, center and button panels all stretch to the full width. Vertically, the flexible
       // gap between the center and the buttons takes any extra height, so the buttons stay at the
       // bottom.
       GroupLayout layout = new GroupLayout(getContentPane());
       getContentPane().setLayout(layout);
       layout.setHorizontalGroup(
           layout.createParallelGroup(GroupLayout.Alignment.LEADING)
           .addComponent(P_Center, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
           .addComponent(P_Title, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
           .addComponent(P_Buttons, GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 412, Short.MAX_VALUE)
       );
       layout.setVerticalGroup(
           layout.createParallelGroup(GroupLayout.Alignment.LEADING)
           .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
               .addComponent(P_Title, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
               .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
               .addComponent(P_Center, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
               .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
               .addComponent(P_Buttons, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
       );
   }

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
	
	    // Switches to the Nimbus look and feel if it is installed; otherwise the loop ends with no
	    // change. Any failure is logged at SEVERE, and the demo continues with the current look
	    // and feel.
	    try {
	        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
	            if ("Nimbus".equals(info.getName())) {
	                UIManager.setLookAndFeel(info.getClassName());
	                break;
	            }
	        }
	    } catch (ClassNotFoundException ex) {
	        Logger.getLogger(UserPasswAuthDialog.class.getName()).log(Level.SEVERE, null, ex);
	    } catch (InstantiationException ex) {
	        Logger.getLogger(UserPasswAuthDialog.class.getName()).log(Level.SEVERE, null, ex);
	    } catch (IllegalAccessException ex) {
	        Logger.getLogger(UserPasswAuthDialog.class.getName()).log(Level.SEVERE, null, ex);
	    } catch (javax.swing.UnsupportedLookAndFeelException ex) {
	        Logger.getLogger(UserPasswAuthDialog.class.getName()).log(Level.SEVERE, null, ex);
	    }
	    javax.swing.UIDefaults defaults = javax.swing.UIManager.getDefaults();
        // Takes the look and feel's label font, which is enlarged to 14 points for the dialog.
        final java.awt.Font defaultFont = defaults.getFont("Label.font");        

        // Builds and shows the dialog on the event dispatch thread. The null title icon makes the
        // constructor fall back to the default icon.
        java.awt.EventQueue.invokeLater(new Runnable() {
	        @Override
	        public void run() {        		
	            QuestionMessageDialog dialog = new QuestionMessageDialog(new javax.swing.JFrame(), true, new Locale("es"), Color.WHITE, Color.DARK_GRAY, Color.WHITE, Color.GRAY, defaultFont.deriveFont(14.0F), true, "Firma de tareas", null, null, " Desea firmar las siguientes tareas ?");
	            dialog.addWindowListener(new java.awt.event.WindowAdapter() {
	                @Override
	                public void windowClosing(java.awt.event.WindowEvent e) {
	                    // Closing the demo window ends the whole process.
	                    System.exit(0);
	                }
	            });
	            dialog.setVisible(true);	            
	        }
	    });
	}
}
