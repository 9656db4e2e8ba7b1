/*
 * Shows a warning message with a title bar, a warning icon above a read-only wrapped message pane,
 * and a single button, built on the superclass dialog. The constructor passes styling to the
 * superclass, replaces a null title icon, stores the message, builds and lays out the components
 * in initComponents, and then packs. The only button comes from the inherited buildCancelButton,
 * so what it does when pressed is defined there, and it is labelled with the "aceptar" bundle key.
 * main is a stand-alone demo.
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
import javax.swing.JPanel;
import javax.swing.UIManager;

public class WarningMessageDialog extends eSignaUIDialog{

	/**
	 * Read by buildTextEditor, both for the pane's constructor and for its setText call.
	 */
	private String message;
	
   	private static final LogToolbox log = LogToolbox.createLogInstance(WarningMessageDialog.class.getName());

    /**
     * The dialog's only button. It comes from the inherited buildCancelButton and is relabelled in
     * initComponents.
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
    
    private JPanel P_Buttons;

    private JPanel P_Center;
    
    protected JPanel P_Title;
	    
	/**
	 * 
	 * @param parent
	 * @param modal
	 */
	

	public WarningMessageDialog(Frame parent, boolean modal, Locale locale, Color backgroundColor, Color foregroundColor, Color containerColor, Color labelColor, Font font, boolean showTitle, String titleMessage, ImageIcon titleIcon, String bundlename, String message) {
		
		super(parent, modal, locale, backgroundColor, foregroundColor, containerColor, labelColor, font, showTitle, titleMessage, titleIcon, bundlename);
		
		 // Runs after the superclass has stored the given icon, and replaces it only when that
		 // icon is null.
		 if(this.titleIcon==null)
		      this.titleIcon= new ImageIcon(OptionsDialog.class.getResource("/images/eSigna.gif"));
		      
		// Must be stored before initComponents, because buildTextEditor reads this field.
		this.message=message;
		initComponents();
        // Sizes the dialog from the layouts' preferred sizes, so it has to follow initComponents. The
        // message wraps to its width, so it gets it first.
        ED_Message.setSize(335, Short.MAX_VALUE);
        ED_Message.getPreferredSize();
        pack();
	    }

	
	/**
	 * Creates a non-editable pane with the container color, gray text and the dialog font. The
	 * message goes both to the constructor and to setText. Any exception is logged with its stack
	 * trace instead of being thrown.
	 */
	private eSignaUIEditorPane buildTextEditor(){
		try{
			ED_Message = new eSignaUIEditorPane(message, this.containerColor, Color.GRAY,this.font);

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
	      // button come from superclass builders that use the stored colors, font and bundle.
	      P_Title = new JPanel();
	      LB_Close = buildCloseLabelButton();
	      LB_Title = buildTextLabelTitle(this.titleMessage);
	      P_Center = new JPanel();
	      LB_MessageIcon = new eSignaUILabel();
	      ED_Message = buildTextEditor();
	      P_Buttons = new JPanel();
	      EBT_Cancelar = buildCancelButton();
	
	      P_Title.setBackground(this.containerColor);
	
	      LB_Close.setIcon(new ImageIcon(getClass().getResource("/images/close.png"))); // NOI18N
	
	      LB_Title.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
	
	      GroupLayout P_TitleLayout = new GroupLayout(P_Title);
	      P_Title.setLayout(P_TitleLayout);
	      // The title label prefers 476 pixels and can grow. It is followed by a fixed 21-pixel
	      // gap and then the close button, which can also stretch.
	      P_TitleLayout.setHorizontalGroup(
	          P_TitleLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
	          .addGroup(GroupLayout.Alignment.TRAILING, P_TitleLayout.createSequentialGroup()              
	              .addComponent(LB_Title, javax.swing.GroupLayout.DEFAULT_SIZE, 476, Short.MAX_VALUE)
	              .addGap(21, 21, 21)
	              .addComponent(LB_Close, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
	              .addContainerGap())
	      );
	      // Vertically, the close button has a fixed 24-pixel gap below it, while the title label
	      // fills the whole height.
	      P_TitleLayout.setVerticalGroup(
	          P_TitleLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
	          .addGroup(GroupLayout.Alignment.TRAILING, P_TitleLayout.createSequentialGroup()
	              .addContainerGap()
	              .addComponent(LB_Close, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE) 
	              .addGap(24, 24, 24)) 
	              
	          .addComponent(LB_Title, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
	      );
	
	      P_Center.setBackground(this.containerColor);
	
	
	      LB_MessageIcon.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
	      LB_MessageIcon.setIcon(new ImageIcon(getClass().getResource("/images/warning_48.png"))); // NOI18N
	      LB_MessageIcon.setToolTipText("");
	      LB_MessageIcon.setVerticalAlignment(javax.swing.SwingConstants.TOP);
	
	      ED_Message.setEditable(false);
	
	      GroupLayout P_CenterLayout = new GroupLayout(P_Center);
	      P_Center.setLayout(P_CenterLayout);
	      // The icon spans the width between the container gaps. The message sits between fixed
	      // gaps of 88 and 101, so the center's preferred width is 88 + 335 + 101 = 524. The 335
	      // matches the width the constructor gives the pane before packing.
	      P_CenterLayout.setHorizontalGroup(
	          P_CenterLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
	          .addGroup(P_CenterLayout.createSequentialGroup()
	              .addContainerGap()
	              .addComponent(LB_MessageIcon, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
	              .addContainerGap())
	          .addGroup(P_CenterLayout.createSequentialGroup()
	              .addGap(88, 88, 88)
	              .addComponent(ED_Message, javax.swing.GroupLayout.DEFAULT_SIZE, 335, Short.MAX_VALUE)
	              .addGap(101, 101, 101))
	      );
	      // Leaves an 8-pixel top gap, then the icon at its preferred height, then the message,
	      // whose preferred height is 77 and which can grow without limit.
	      P_CenterLayout.setVerticalGroup(
	          P_CenterLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
	          .addGroup(P_CenterLayout.createSequentialGroup()
	              .addGap(8, 8, 8)
	              .addComponent(LB_MessageIcon, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
	              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
	              .addComponent(ED_Message, javax.swing.GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
	              .addContainerGap())
	      );
	
	      P_Buttons.setBackground(this.containerColor);
	
	      // Column and row minimums of 0 leave the single cell sized by the button itself.
	      java.awt.GridBagLayout P_ButtonsLayout = new java.awt.GridBagLayout();
	      P_ButtonsLayout.columnWidths = new int[] {0};
	      P_ButtonsLayout.rowHeights = new int[] {0};
	      P_Buttons.setLayout(P_ButtonsLayout);
	
	      // The single button shows the "aceptar" text from the resource bundle.
	      EBT_Cancelar.setText(this.messages.getString("aceptar")); //NOI18N
	      java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
	      gridBagConstraints.gridx = 0;
	      gridBagConstraints.gridy = 0;
	      // The button is anchored to the top of its cell with 2-pixel insets on every side.
	      gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
	      gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
	      P_Buttons.add(EBT_Cancelar, gridBagConstraints);
	
	      GroupLayout layout = new GroupLayout(getContentPane());
	      getContentPane().setLayout(layout);
	      // All three panels stretch to the full content width.
	      layout.setHorizontalGroup(
	          layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	          .addComponent(P_Buttons, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
	          .addComponent(P_Center, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
	          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	              .addComponent(P_Title, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
	      );
	      // Two branches run in parallel from the top. One holds the title and then a gap that can
	      // shrink to 0 (preferred 219). The other holds a gap of at least 48, then the center
	      // panel, then the buttons at a fixed height of 64. The 48-pixel gap keeps the center
	      // below the top band where the title is drawn.
	      layout.setVerticalGroup(
	          layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	          .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
	              .addContainerGap(48, Short.MAX_VALUE)
	              .addComponent(P_Center, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
	              .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
	              .addComponent(P_Buttons, javax.swing.GroupLayout.PREFERRED_SIZE, 64, javax.swing.GroupLayout.PREFERRED_SIZE))
	          .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup()
	        		  .addComponent(P_Title, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
	        		  .addGap(0, 219, Short.MAX_VALUE)))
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

	    
	    java.awt.EventQueue.invokeLater(new Runnable() {
	        @Override
	        public void run() {
	            // The demo message is HTML markup with bold text and a link. The null title icon
	            // makes the constructor fall back to the default icon.
	            WarningMessageDialog dialog = new WarningMessageDialog(new javax.swing.JFrame(), true, new Locale("es"), Color.WHITE, Color.DARK_GRAY, Color.WHITE, Color.GRAY, defaultFont.deriveFont(14.0F),  true, "Firma tareas", null, null, "<html><b>Atencion </b>, no se ha podido realizar la notificacion "+
	            		"para mas informacion contacte con su administrador : <a href=\"mailto:admin@soporte.example\">admin@soporte.example</a></html>");
	            dialog.addWindowListener(new java.awt.event.WindowAdapter() {
	                @Override
	                public void windowClosing(java.awt.event.WindowEvent e){
	                    // Closing the demo window ends the whole process.
	                    System.exit(0);
	                }
	            });
	            dialog.setVisible(true);
	        }
	    });
	}
}
