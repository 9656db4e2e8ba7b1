/*
 * Swing options window that reads esigna.properties, shows the language, update prompt, header
 * printing, proxy and CRL verification settings, and writes them back. The constructor must load
 * the message bundle, build the widgets, load the file and then fill the form, in that order. The
 * language radio buttons only set three exclusive flags; saving turns the chosen flag into the
 * matching lang_ value stored under language. Saving reloads the file first, overwrites only the
 * keys this form edits, closes the window, and shows a notice when the language or proxy settings
 * changed.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.product.config.Config;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class ApliConfig extends JFrame
{

    /**
     * Filled in the constructor before initComponents, because the CRL panel labels and the
     * dialogs read it; the other labels fetch MessagesGUI directly through
     * ResourceBundle.getBundle.
     */
    private ResourceBundle messages;
    /**
     * Propiedades de la aplicacion
     */
    private Properties p = new Properties();
    /**
     * Propiedades que indican el lenguaje que se esta utilizando
     */
    private boolean castell;
    /**
     * With castell these form a one-of-three choice: each radio handler sets one true and the
     * other two false, and rellenarFrame sets them from the stored language. If none is true,
     * saving leaves the language key as it is.
     */
    private boolean ingle;
    private boolean valen;
    
    /**
     * Keys in esigna.properties. language holds the active value; each lang_ key holds the value
     * its radio button writes into language, and the text after lang_ becomes that button's label.
     */
    private static final String _LANG    = "language";
    private static final String _LANGCAS = "lang_Castellano";
    private static final String _LANGCAT = "lang_Català";
    private static final String _LANGENG = "lang_English";
    private static final String _IMPR    = "impCabeceras";
    private static final String _PROXY   = "proxy";
    private static final String _ACTPROXY= "act_proxy";
    private static final String _PUERTO  = "puerto";
    /**
     * Read by loadProperties; saveProperties writes the same name as a literal, so both must
     * change together.
     */
    private static final String FICH     = "esigna.properties";
    private static final String _VERIFYCRL = "verifyCRL";
    
    ActionEvent act_evt_aux=null;

    //Constructor de la clase, se encarga de cargar las propiedades y rellenar la ventana con sus valores correindentes
    public ApliConfig()throws Exception
    {
	// Must run before initComponents, which reads messages for the CRL panel; loadProperties must
	// run before rellenarFrame, which reads p.
	messages = LanguageFactory.getRsBundle("MessagesGUI");
        initComponents();
	loadProperties();
	rellenarFrame();
    }

    //Inicializacion del formulario
    private void initComponents()
    {

        // Creates every widget; the placeholder radio labels set below are replaced by
        // rellenarFrame when matching lang_ keys exist.
        lenguaje = new ButtonGroup();
        idioma = new JPanel();
        castellano = new JRadioButton();
        valenciano = new JRadioButton();
        ingles = new JRadioButton();
        actualizaciones = new JPanel();
        compActualizacion = new JCheckBox();
        scriptx = new JPanel();
        actScriptx = new JCheckBox();
        infoscriptx = new JLabel();
        instalar = new JButton();
        guardar = new JButton();
        salir = new JButton();
        proxyConf = new JPanel();
        actProxy = new JCheckBox();
        labelServer = new JLabel();
        nomServer = new JTextField();
        labelPuerto = new JLabel();
        numPuerto = new JTextField();
        jPanel1 = new JPanel();
        C_verifyCRL = new JCheckBox();

        // Closing the window releases only this frame, not the whole program.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(ResourceBundle.getBundle("MessagesGUI").getString("WizardGUI.Opciones"));
        setResizable(false);

        idioma.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("MessagesGUI").getString("idMenuTit")));

        // The ButtonGroup lets Swing keep only one language selected; the listener mirrors that
        // choice into the boolean flags.
        lenguaje.add(castellano);
        // Placeholder; rellenarFrame replaces it with the key text after lang_, so lang_Castellano
        // gives Castellano.
        castellano.setText("jRadioButton1");
        castellano.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        castellano.setMargin(new Insets(0, 0, 0, 0));
        castellano.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                castellanoActionPerformed(evt);
            }
        });

        lenguaje.add(valenciano);
        valenciano.setText("jRadioButton2");
        valenciano.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        valenciano.setMargin(new Insets(0, 0, 0, 0));
        valenciano.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                valencianoActionPerformed(evt);
            }
        });

        lenguaje.add(ingles);
        ingles.setText("Ingles");
        ingles.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        ingles.setMargin(new Insets(0, 0, 0, 0));
        ingles.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                inglesActionPerformed(evt);
            }
        });

        // Radios stacked in one column; the trailing container gap prefers 288 and may grow, which
        // widens the panel.
        GroupLayout idiomaLayout = new GroupLayout(idioma);
        idioma.setLayout(idiomaLayout);
        idiomaLayout.setHorizontalGroup(
          idiomaLayout.createParallelGroup(GroupLayout.LEADING)
          .add(idiomaLayout.createSequentialGroup()
            .addContainerGap()
            .add(idiomaLayout.createParallelGroup(GroupLayout.LEADING)
              .add(castellano)
              .add(valenciano)
              .add(ingles))
            .addContainerGap(288, Short.MAX_VALUE))
        );
        idiomaLayout.setVerticalGroup(
          idiomaLayout.createParallelGroup(GroupLayout.LEADING)
          .add(idiomaLayout.createSequentialGroup()
            .add(castellano)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(valenciano)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(ingles))
        );

        actualizaciones.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("MessagesGUI").getString("actualizacion")));

        compActualizacion.setText(ResourceBundle.getBundle("MessagesGUI").getString("initconfig.jCheck_updates"));
        compActualizacion.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        compActualizacion.setMargin(new Insets(0, 0, 0, 0));

        GroupLayout actualizacionesLayout = new GroupLayout(actualizaciones);
        actualizaciones.setLayout(actualizacionesLayout);
        actualizacionesLayout.setHorizontalGroup(
          actualizacionesLayout.createParallelGroup(GroupLayout.LEADING)
          .add(actualizacionesLayout.createSequentialGroup()
            .addContainerGap()
            .add(compActualizacion)
            .addContainerGap(126, Short.MAX_VALUE))
        );
        actualizacionesLayout.setVerticalGroup(
          actualizacionesLayout.createParallelGroup(GroupLayout.LEADING)
          .add(compActualizacion)
        );

        scriptx.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("MessagesGUI").getString("opciones.Cabeceras")));

        actScriptx.setText(ResourceBundle.getBundle("MessagesGUI").getString("opciones.CabecerasHTML"));
        actScriptx.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        actScriptx.setMargin(new Insets(0, 0, 0, 0));

        infoscriptx.setText(ResourceBundle.getBundle("MessagesGUI").getString("opciones.Texto"));

        instalar.setText(ResourceBundle.getBundle("MessagesGUI").getString("instalar"));
        instalar.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                instalarActionPerformed(evt);
            }
        });

        // The checkbox and info label share the left column, while instalar is pushed to the
        // trailing edge by a gap that prefers 278.
        GroupLayout scriptxLayout = new GroupLayout(scriptx);
        scriptx.setLayout(scriptxLayout);
        scriptxLayout.setHorizontalGroup(
          scriptxLayout.createParallelGroup(GroupLayout.LEADING)
          .add(scriptxLayout.createSequentialGroup()
            .addContainerGap()
            .add(scriptxLayout.createParallelGroup(GroupLayout.LEADING)
              .add(actScriptx)
              .add(infoscriptx))
            .addContainerGap(12, Short.MAX_VALUE))
          .add(GroupLayout.TRAILING, scriptxLayout.createSequentialGroup()
            .addContainerGap(278, Short.MAX_VALUE)
            .add(instalar))
        );
        scriptxLayout.setVerticalGroup(
          scriptxLayout.createParallelGroup(GroupLayout.LEADING)
          .add(scriptxLayout.createSequentialGroup()
            .add(actScriptx)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(infoscriptx)
            .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(instalar))
        );

        guardar.setText(ResourceBundle.getBundle("MessagesGUI").getString("WizardGUI.BotonGuardar"));
        guardar.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                guardarActionPerformed(evt);
            }
        });

        salir.setText(ResourceBundle.getBundle("MessagesGUI").getString("WizardGUI.BotonSalir"));
        salir.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                salirActionPerformed(evt);
            }
        });

        proxyConf.setBorder(BorderFactory.createTitledBorder(ResourceBundle.getBundle("MessagesGUI").getString("config.proxyConf")));

        actProxy.setText(ResourceBundle.getBundle("MessagesGUI").getString("config.HabProxy"));
        actProxy.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        actProxy.setMargin(new Insets(0, 0, 0, 0));
        actProxy.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                actProxyActionPerformed(evt);
            }
        });

        labelServer.setText(ResourceBundle.getBundle("MessagesGUI").getString("config.Servidor"));

        labelPuerto.setText(ResourceBundle.getBundle("MessagesGUI").getString("config.Puerto"));

        // numPuerto and nomServer sit in a non-resizable parallel group, so the port field is
        // stretched to the server field's width, which prefers 183.
        GroupLayout proxyConfLayout = new GroupLayout(proxyConf);
        proxyConf.setLayout(proxyConfLayout);
        proxyConfLayout.setHorizontalGroup(
          proxyConfLayout.createParallelGroup(GroupLayout.LEADING)
          .add(proxyConfLayout.createSequentialGroup()
            .addContainerGap()
            .add(proxyConfLayout.createParallelGroup(GroupLayout.LEADING)
              .add(labelServer)
              .add(labelPuerto))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(proxyConfLayout.createParallelGroup(GroupLayout.LEADING)
              .add(actProxy)
              .add(proxyConfLayout.createParallelGroup(GroupLayout.LEADING, false)
                .add(numPuerto)
                .add(nomServer, GroupLayout.DEFAULT_SIZE, 183, Short.MAX_VALUE)))
            .addContainerGap(146, Short.MAX_VALUE))
        );
        proxyConfLayout.setVerticalGroup(
          proxyConfLayout.createParallelGroup(GroupLayout.LEADING)
          .add(proxyConfLayout.createSequentialGroup()
            .add(proxyConfLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
              .add(labelServer)
              .add(nomServer, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(proxyConfLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
              .add(labelPuerto)
              .add(numPuerto, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(actProxy))
        );

        // Uses the messages bundle from LanguageFactory rather than ResourceBundle.getBundle,
        // which is why messages must be set before initComponents.
        jPanel1.setBorder(BorderFactory.createTitledBorder(messages.getString("gui.verificacion_crl")));

        C_verifyCRL.setText(messages.getString("opciones.habilitarVerificacion"));
        C_verifyCRL.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        C_verifyCRL.setMargin(new Insets(0, 0, 0, 0));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
          jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
          .add(jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .add(C_verifyCRL)
            .addContainerGap(238, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
          jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
          .add(jPanel1Layout.createSequentialGroup()
            .add(C_verifyCRL)
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Panels are stacked top to bottom as idioma, actualizaciones, scriptx, proxyConf and
        // jPanel1, with the Save and Exit buttons last.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
          layout.createParallelGroup(GroupLayout.LEADING)
          .add(GroupLayout.TRAILING, layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(GroupLayout.TRAILING)
              .add(GroupLayout.LEADING, jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
              .add(GroupLayout.LEADING, proxyConf, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
              .add(GroupLayout.LEADING, scriptx, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
              .add(actualizaciones, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
              .add(GroupLayout.LEADING, idioma, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
              .add(layout.createSequentialGroup()
                .add(guardar)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(salir)))
            .addContainerGap())
        );
        // The updates panel gets a fixed height of 44 while the others take their preferred
        // height; a flexible gap sits before the buttons.
        layout.setVerticalGroup(
          layout.createParallelGroup(GroupLayout.LEADING)
          .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(idioma, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(actualizaciones, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(scriptx, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(proxyConf, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(layout.createParallelGroup(GroupLayout.TRAILING)
              .add(salir)
              .add(guardar))
            .addContainerGap())
        );
        // Sizes the frame to its preferred size; with setResizable(false) this is the final size.
        pack();
    }

    /**
     * Keeps the server and port fields editable only while the proxy box is ticked. Disabled
     * fields keep their text, and guardarActionPerformed still saves it.
     */
    private void actProxyActionPerformed(ActionEvent evt)
    {
	act_evt_aux=evt;
        //Si la casilla de que el proxy esta activado, ha sido
        //marcado
        //se activaran los campos para introducir los datos
        if(actProxy.isSelected()){
            nomServer.setEnabled(true);
            numPuerto.setEnabled(true);
        }else{
            nomServer.setEnabled(false);
            numPuerto.setEnabled(false);
        }

    }

    /**
     * After OK, starts smsx.exe from plugins/scriptx under the exepath system property, or under
     * the working directory when exepath is unset, joining the parts with FileToolbox.concatPath.
     * exec returns without waiting, and the ScriptX checkbox is only checked again in
     * rellenarFrame, which runs from the constructor.
     */
    private void instalarActionPerformed(ActionEvent evt)
    { 
	act_evt_aux=evt;
        //Al ejecutar el metodo se produce la instalacion de ScripX
       int opt = JOptionPane.showConfirmDialog(null,messages.getString("instalaScriptX"),messages.getString("aviso"),JOptionPane.OK_CANCEL_OPTION);
       if(opt==JOptionPane.OK_OPTION){
                Runtime run = Runtime.getRuntime();
                try {

                    String path = System.getProperty("exepath");
                    if (path == null )
			path = System.getProperty("user.dir");
		    path = FileToolbox.concatPath(path, "plugins");
		    path = FileToolbox.concatPath(path, "scriptx");
		    path = FileToolbox.concatPath(path, "smsx.exe");

                    // A one-element array runs the whole path as the command, so spaces in it are
                    // not split into arguments.
                    run.exec(new String[] { path });

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Any launch failure, such as a missing executable, is shown in a dialog and
                    // the window stays open.
                    JOptionPane.showMessageDialog(null,e.toString(),messages.getString("aviso"),JOptionPane.ERROR_MESSAGE);
                }
       }
    }

    //Si se pulsa el boton valenciano se actualiza el lenguaje
    //seleccionado
    private void valencianoActionPerformed(ActionEvent evt)
    {
	act_evt_aux=evt;
        castell = false;
        ingle   = false;
        valen   = true;
    }
    //Si se pulsa el boton castellano se actualiza el lenguaje
    //seleccionado
    private void castellanoActionPerformed(ActionEvent evt)
    {
	act_evt_aux=evt;
        castell = true;
        ingle   = false;
        valen   = false;
    }
    //Si se pulsa el boton ingles se actualiza el lenguaje
    //seleccionado
    private void inglesActionPerformed(ActionEvent evt)
    {
	act_evt_aux=evt;
        castell = false;
        valen   = false;
        ingle   = true;
    }

    //Metodo que se ejecuta al pulsar el boton guardar, se encarga
    //de guardar en las propiedades los valores marcados y mostrar un
    //mensaje por pantalla indicando lo que se debe hacer para que surjan
    //efectos los cambios
    private void guardarActionPerformed(ActionEvent evt)
    {
	// Reloads the file before applying the form, so keys this form does not edit keep the values
	// on disk at save time. If the file is missing, p is kept as is and saveProperties creates the
	// file.
	act_evt_aux=evt;
	boolean changeLang = false;
	boolean changeProxy = false;
	loadProperties();
        //En caso de que se seleccione el lenguaje cambiamos la propiedad y
        //notificamos al usuario para que se cambie el lenguaje
        if(castell && !p.getProperty(_LANG).equals(p.getProperty(_LANGCAS))) {
            p.setProperty(_LANG,p.getProperty(_LANGCAS));
            changeLang = true;
        }else{
            if(valen && !p.getProperty(_LANG).equals(p.getProperty(_LANGCAT))){
                p.setProperty(_LANG,p.getProperty(_LANGCAT));
		changeLang = true;
            }else{
                if(ingle &&  !p.getProperty(_LANG).equals(p.getProperty(_LANGENG))){
                    p.setProperty(_LANG,p.getProperty(_LANGENG));
		    changeLang = true;
                }
            }
        }

	// Written on every save as the text true or false.
	p.setProperty("preg_update",String.valueOf(compActualizacion.isSelected()));
        //Si se activo ScripX se escribe el valor
        p.setProperty(_IMPR,String.valueOf(actScriptx.isSelected()));
        //Se escribe en el fichero el nombre del servidor en caso de haber cambiado se
        //muestra el mensaje al usuario
        if(nomServer.getText()!=null){
		if (!nomServer.getText().equals(p.getProperty(_PROXY)))
			changeProxy = true;
            p.setProperty(_PROXY,nomServer.getText());
        }
        //Se edita el fichero poniendo el puerto
        if(numPuerto.getText()!=null){
		if (!numPuerto.getText().equals(p.getProperty(_PUERTO)))
			changeProxy = true;
            p.setProperty(_PUERTO,numPuerto.getText());
        }
        //Si se marco que se activase el proxy se edita el fichero y si ha cambiado
        //se le indica al usuario con un mensaje
        if(Boolean.valueOf(p.getProperty(_ACTPROXY)).booleanValue() != actProxy.isSelected()){
            changeProxy = true;
        }
        p.setProperty(_ACTPROXY,String.valueOf(actProxy.isSelected()));
	p.setProperty(_VERIFYCRL,String.valueOf(C_verifyCRL.isSelected()));
        // saveProperties has already shown the error; returning here keeps the window open so the
        // user can save again.
        if (!saveProperties())
            return;

        // Nothing here applies the new language or proxy to the running program; only the file is
        // written and the notice shown.
        dispose();
        if(changeLang || changeProxy) {
            JOptionPane.showMessageDialog(null,messages.getString("confirmLangProxy"),messages.getString("aviso"),JOptionPane.INFORMATION_MESSAGE);
        }
    
    }

    //Al ejecutar este metodo se sale de la ventana
    private void salirActionPerformed(ActionEvent evt)
    {
	act_evt_aux=evt;
        // Closes without saving; the radio handlers only change flags, so p and the file are left
        // untouched.
        dispose();
    }

    //Metodo que se encarga de cargar las propiedades de la aplicacion,
    //ejecutado al abrir la ventana y antes de guardar
    private void loadProperties(){
        // Config.multiuser selects the per-user configuration folder; otherwise the install folder
        // is used. When the file does not exist, p is not replaced and stays empty on the first
        // call. Errors are only printed.
        File f=null;
        try{
		String filepath="";
		if(Config.multiuser) filepath=Config.getConfPath();
		else filepath=Config.getConfInstallPath();

		filepath = FileToolbox.concatPath(filepath, FICH);
		f = new File(filepath);
		if(f.exists()){
			// A new Properties replaces p only when the file exists, dropping keys held only in
			// memory; the finally closes the stream even when load throws.
			p = new Properties();
			FileInputStream in = new FileInputStream(f);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		}
        }catch(Exception e){
		e.printStackTrace();
        }finally{
		f=null;
	}
    }

    private boolean saveProperties(){
        //Cogemos el fichero de propiedades de la carpeta de configuracion
        String filepath = "";
		if(Config.multiuser) filepath=Config.getConfPath();
		else filepath=Config.getConfInstallPath();
		filepath = FileToolbox.concatPath(filepath, "esigna.properties");
		File f = new File(filepath);
        //Guardamos los datos en el fichero
        try
        {
            FileOutputStream fich_conf = new FileOutputStream(f);

            try {
                p.store(fich_conf,"");
            } finally {
                fich_conf.close();
            }
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            JOptionPane.showMessageDialog(null, ex.toString(), messages.getString("aviso"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    //Metodo que se encarga de rellenar el formulario con los valores indicados
    //en las propiedades
    private void rellenarFrame()throws Exception{
            // Walks every key. For each lang_ key whose text after the last underscore is
            // Castellano, Català or English, the matching radio gets the text after the first
            // underscore as its label and is selected, with its flag set, when its value equals
            // language. Example: language=ca and lang_Català=ca label the valenciano button
            // Català, select it and set valen.
            String valor="";
	    if (p != null) {
	            Enumeration e = p.propertyNames();
        	    valor = p.getProperty(_LANG);
		    while(e.hasMoreElements()){
                		String str = (String)e.nextElement();
		                if(str.startsWith("lang_")){
                        		if((str.substring(str.lastIndexOf("_")+1)).equals("Castellano")){
						castellano.setText(str.substring(str.indexOf("_")+1));
						if(valor.equals(p.getProperty(str))){
		                                	castellano.setSelected(true);
                		                	castell = true;
                                			valen   = false;
	        		                        ingle   = false;
        			                }
                		        }else{
		                                if((str.substring(str.lastIndexOf("_")+1)).equals("Català")){
						valenciano.setText(str.substring(str.indexOf("_")+1));
						if(valor.equals(p.getProperty(str))){
			  				valenciano.setSelected(true);
		        	                       	valen   = true;
				                        castell = false;
                		        		ingle   = false;
			         		}
		                        }else{
					        if((str.substring(str.lastIndexOf("_")+1)).equals("English")){
                        	                        ingles.setText(str.substring(str.indexOf("_")+1));
						if(valor.equals(p.getProperty(str))){
					 	       	ingles.setSelected(true);
						        ingle   = true;
	        		                        castell = false;
		        		                valen   = false;
					        }
	        		        }
	        		 }
	        	    }
		    }
	    }
	    }
	    // A missing preg_update gives false, so the box starts unticked.
	    compActualizacion.setSelected(Boolean.valueOf(p.getProperty("preg_update")));

        //Se comprueba si es posible que este activo ScripX o no
        String path = System.getProperty("exepath");
        if (path == null )
        	path = System.getProperty("user.dir");
        path = FileToolbox.concatPath(path, "lib");
        path = FileToolbox.concatPath(path, "JNITest.dll");
        // The wrapper is built from lib/JNITest.dll under exepath, or under the working directory
        // when exepath is unset. An exception or error from loading it leaves rellenarFrame and
        // the constructor, so the window is not built. A result of 1 enables the header box with
        // its stored value and disables install.
        CSWrapper csw = new CSWrapper(path);
        if(csw.checkScript()==1){
            actScriptx.setEnabled(true);
            instalar.setEnabled(false);
            actScriptx.setSelected(Boolean.valueOf(p.getProperty(_IMPR)).booleanValue());

        }else{
            actScriptx.setEnabled(false);
            instalar.setEnabled(true);
        }
        //Se evalua si el proxy ya esta activado o es necesario activarlo
        if(Boolean.valueOf(p.getProperty(_ACTPROXY)).booleanValue()){
            actProxy.setSelected(true);
            nomServer.setEnabled(true);
            numPuerto.setEnabled(true);
        }else{
            actProxy.setSelected(false);
            nomServer.setEnabled(false);
            numPuerto.setEnabled(false);
        }

        // A missing key leaves the field empty, which the next save counts as a proxy change.
        nomServer.setText(p.getProperty(_PROXY));
        numPuerto.setText(p.getProperty(_PUERTO));
        // A missing verifyCRL leaves the box unticked, and saving then writes false.
        C_verifyCRL.setSelected(Boolean.valueOf(p.getProperty(_VERIFYCRL)).booleanValue());
    }
    // Variables declaration - do not modify
    private JCheckBox C_verifyCRL;
    private JCheckBox actProxy;
    private JCheckBox actScriptx;
    private JPanel actualizaciones;
    private JRadioButton castellano;
    private JCheckBox compActualizacion;
    private JButton guardar;
    private JPanel idioma;
    private JLabel infoscriptx;
    private JButton instalar;
    private JPanel jPanel1;
    private JLabel labelPuerto;
    private JLabel labelServer;
    private ButtonGroup lenguaje;
    private JTextField nomServer;
    private JTextField numPuerto;
    private JPanel proxyConf;
    private JButton salir;
    private JPanel scriptx;
    private JRadioButton valenciano;
    private JRadioButton ingles;
    // End of variables declaration

}
