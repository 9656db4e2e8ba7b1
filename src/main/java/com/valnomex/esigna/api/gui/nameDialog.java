package com.valnomex.esigna.api.gui;

import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.LogToolbox;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Prompt for a single configuration name. After setVisible(true) returns, getName() gives the
 * typed text, null after Cancel, or the previous value (initially "") when the window is closed
 * from its title bar.
 */
public class nameDialog extends JDialog {

    /**
     * Starts as "", so closing the window without pressing a button yields "" rather than null.
     */
    private String name = "";

    /**
     * Cadena con la que se mostrará el mensaje en el JLabel
     */
    private String cadena = "";
    /**
     * Bundle con los mensajes seleccionados en el idioma seleccionado
     */
    private ResourceBundle mensajes = LanguageFactory.getRsBundle("UtilMessages");
    /**
     * Texto por defecto de la etiqueta
     */
    private String intropassword = "Introduzca el nombre de la nueva configuraci\u00f3n.";

    private static final LogToolbox log = LogToolbox.createLogInstance(nameDialog.class.getName());

    private JButton btnAccept;
    private JButton btnCancel;
    private JLabel jLabel1;
    private JPanel panButtons;
    private JPanel panLabel;
    private JPanel panPwd;
    private JTextField txtName;


    /**
     * initComponents must run first; changeTextLabel writes to jLabel1, which is null until then
     * and would throw NullPointerException.
     */
    public nameDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        changeTextLabel();
    }

    /**
     * Constructor (Idioma, padre y modal)
     *
     * @param parent El elemento padre sobre el que se mostrara el dialogo.
     * @param language Idioma seleccionado en esta instancia.
     * @param modal Determina si el dialogo se mostrara de forma modal o no.
     */
    public nameDialog(Frame parent, LanguageFactory language, boolean modal) {
        super(parent, modal);
        // Any exception here is only logged, so the dialog can come back partly built, for example
        // without label text. In the overloads without a LanguageFactory a failure reaches the
        // caller instead.
        try {
            // The field initializer has already loaded this bundle. getRsBundle also stores it as
            // LanguageFactory's last loaded bundle.
            mensajes = LanguageFactory.getRsBundle("UtilMessages");
            initComponents();
            changeTextLabel();
        } catch (Exception Ex) {
            log.errorWithTrace("", Ex); //$NON-NLS-1$
        }

    }

    public nameDialog(Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        changeTextLabel();
    }

    /**
     * Constructor (Idioma, padre y modal)
     *
     * @param parent El elemento padre sobre el que se mostrara el dialogo.
     * @param language Idioma seleccionado en esta instancia.
     * @param modal Determina si el dialogo se mostrara de forma modal o no.
     */
    public nameDialog(Dialog parent, LanguageFactory language, boolean modal) {
        super(parent, modal);
        try {
            mensajes = LanguageFactory.getRsBundle("UtilMessages");
            initComponents();
            changeTextLabel();
        } catch (Exception Ex) {
            log.errorWithTrace("", Ex); //$NON-NLS-1$
        }

    }

    /**
     * Constructor (Padre, modal)
     *
     * @param parent El elemento padre sobre el que se mostrara el dialogo.
     * @param modal Determina si el dialogo se mostrara de forma modal o no.
     * @param cadenaJLabel Cadena con la cual se mostrara el mensaje del JLabel.
     * de suprimir este argumento el sistema seria el que rellenara el mensaje
     * del label con la cadena por defecto.
     */
    public nameDialog(Frame parent, boolean modal, String cadenaJLabel) {
        super(parent, modal);
        initComponents();
        // cadena is set after initComponents but before changeTextLabel, which is the call that
        // shows it. A null or empty value falls back to the default text.
        cadena = cadenaJLabel;
        changeTextLabel();
    }

    /**
     * Constructor (Idioma, Padre, modal, intro)
     *
     * @param parent El elemento padre sobre el que se mostrara el dialogo.
     * @param modal Determina si el dialogo se mostrara de forma modal o no.
     * @param cadenaJLabel Cadena con la cual se mostrara el mensaje del JLabel.
     * de suprimir este argumento el sistema seria el que rellenara el mensaje
     * del label con la cadena por defecto.
     */
    public nameDialog(Frame parent, boolean modal, String cadenaJLabel, LanguageFactory language) {
        super(parent, modal);
        try {
            mensajes = LanguageFactory.getRsBundle("UtilMessages");
            initComponents();
            cadena = cadenaJLabel;
            changeTextLabel();
        } catch (Exception Ex) {
            log.errorWithTrace("", Ex); //$NON-NLS-1$
        }

    }

    /**
     * Constructor (Padre, modal)
     *
     * @param parent El elemento padre sobre el que se mostrara el dialogo.
     * @param modal Determina si el dialogo se mostrara de forma modal o no.
     * @param cadenaJLabel Cadena con la cual se mostrara el mensaje del JLabel.
     * de suprimir este argumento el sistema seria el que rellenara el mensaje
     * del label con la cadena por defecto.
     */
    public nameDialog(Dialog parent, boolean modal, String cadenaJLabel) {
        super(parent, modal);
        initComponents();
        cadena = cadenaJLabel;
        changeTextLabel();
    }

    /**
     * Constructor (Idioma, Padre, modal, intro)
     *
     * @param parent El elemento padre sobre el que se mostrara el dialogo.
     * @param modal Determina si el dialogo se mostrara de forma modal o no.
     * @param cadenaJLabel Cadena con la cual se mostrara el mensaje del JLabel.
     * de suprimir este argumento el sistema seria el que rellenara el mensaje
     * del label con la cadena por defecto.
     */
    public nameDialog(Dialog parent, boolean modal, String cadenaJLabel, LanguageFactory language) {
        super(parent, modal);
        try {
            mensajes = LanguageFactory.getRsBundle("UtilMessages");
            initComponents();
            cadena = cadenaJLabel;
            changeTextLabel();
        } catch (Exception Ex) {
            log.errorWithTrace("", Ex); //$NON-NLS-1$
        }

    }

    /**
     * Constructor (Padre, modal)
     *
     * @param parent El elemento padre sobre el que se mostrara el dialogo.
     * @param modal Determina si el dialogo se mostrara de forma modal o no.
     */
    public nameDialog(java.awt.Frame parent, boolean modal, boolean showcancel) {
        super(parent, modal);
        initComponents();
        // Clears the two buttons added by initComponents and adds them back, so Cancel appears
        // only when showcancel is true and Accept always comes first.
        panButtons.removeAll();
        if (showcancel) {
            panButtons.add(btnAccept);
            panButtons.add(btnCancel);
        } else {
            panButtons.add(btnAccept);
        }
        changeTextLabel();
    }

    /**
     * Constructor (Idioma, Padre, modal)
     *
     * @param parent El elemento padre sobre el que se mostrara el dialogo.
     * @param language Idioma seleccionado en esta instancia.
     * @param modal Determina si el dialogo se mostrara de forma modal o no.
     */
    public nameDialog(java.awt.Frame parent, boolean modal, boolean showcancel, LanguageFactory language) {
        super(parent, modal);
        try {
            mensajes = LanguageFactory.getRsBundle("UtilMessages");
            initComponents();
            panButtons.removeAll();
            if (showcancel) {
                panButtons.add(btnAccept);
                panButtons.add(btnCancel);
            } else {
                panButtons.add(btnAccept);
            }
            changeTextLabel();
        } catch (Exception Ex) {
            log.errorWithTrace("", Ex); //$NON-NLS-1$
        }

    }

    /**
     * Establece el texto del Label: la cadena recibida o, si no la hay,
     * el texto por defecto.
     */
    public void changeTextLabel() {
        // The default is reset only while a bundle is loaded, and the text is the fixed Spanish
        // string, not read from the bundle.
        if (mensajes != null) {
            intropassword = "Introduzca el nombre de la nueva configuraci\u00f3n.";
        }
        if (cadena != null && !cadena.equals("")) {
            jLabel1.setText("<html><body>" + cadena + "</body></html>");
            jLabel1.setVisible(true);
        } else {
            jLabel1.setText("<html><body>" + intropassword + "</body></html>");
            jLabel1.setVisible(true);
        }
    }

    /**
     * The new default is stored only while mensajes is non-null, and it shows only when no cadena
     * was given.
     */
    public void changeTextLabel(String value) {
        if (mensajes != null) {
            intropassword = value;
        }
        if (cadena != null && !cadena.equals("")) {
            jLabel1.setText("<html><body>" + cadena + "</body></html>");
            jLabel1.setVisible(true);
        } else {
            jLabel1.setText("<html><body>" + intropassword + "</body></html>");
            jLabel1.setVisible(true);
        }
    }

    /**
     * Obtiene el nombre introducido.
     *
     * @return El nombre tecleado por el usuario, o null si se cancelo.
     */
    @Override
    public String getName() {
        // null only after Cancel; Accept with an empty field keeps the dialog open.
        return name;
    }

    /**
     * Metodo de inicializacion de los componentes, se encarga de crear los
     * distintos elementos que conforman el dialogo y establecer
     * sus propiedades basicas.
     */
    private void initComponents() {
        panLabel = new JPanel();
        jLabel1 = new JLabel();
        panButtons = new JPanel();
        btnAccept = new JButton();
        btnCancel = new JButton();
        panPwd = new JPanel();
        txtName = new JTextField();

        // The closing listener hides the dialog and then DISPOSE_ON_CLOSE still disposes it,
        // leaving name unchanged.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeWindow(evt);
            }
        });

        // pack() at the end sizes the dialog from these preferred sizes.
        panLabel.setPreferredSize(new Dimension(260, 40));

        jLabel1.setAlignmentX(CENTER_ALIGNMENT);
        panLabel.add(jLabel1);

        getContentPane().add(panLabel, BorderLayout.NORTH);

        panButtons.setPreferredSize(new Dimension(240, 40));

        // The button labels use the JVM default locale, which the LanguageFactory constructors
        // set. A missing bundle or key throws MissingResourceException here.
        btnAccept.setText(ResourceBundle.getBundle("UtilMessages").getString("aceptar"));
        btnAccept.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAcceptActionPerformed(evt);
            }
        });

        panButtons.add(btnAccept);

        btnCancel.setText(ResourceBundle.getBundle("UtilMessages").getString("cancelar"));
        btnCancel.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        panButtons.add(btnCancel);

        getContentPane().add(panButtons, BorderLayout.SOUTH);

        // Zero gaps keep the 200x20 field centred in its 240x40 panel.
        panPwd.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));

        panPwd.setMinimumSize(new Dimension(6, 20));
        panPwd.setPreferredSize(new Dimension(240, 40));

        txtName.setPreferredSize(new Dimension(200, 20));
        panPwd.add(txtName);

        getContentPane().add(panPwd, BorderLayout.CENTER);

        pack();
    }

    private void closeWindow(java.awt.event.WindowEvent evt) {
        setVisible(false);
    }

    /**
     * An empty entry only shows a notice and the dialog stays open.
     */
    private void btnAcceptActionPerformed(java.awt.event.ActionEvent evt) {
        name = String.valueOf(txtName.getText());
        if (name.equals("")) {
            JOptionPane.showMessageDialog(this, "Debe introducir una nombre para la nueva ocnfiguraci\u00f3n", mensajes.getString("informacion"), JOptionPane.INFORMATION_MESSAGE);
        } else {
            // Hiding rather than disposing returns control to a caller blocked in a modal
            // setVisible(true) and leaves the instance reusable.
            setVisible(false);
        }
    }

    private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
        // null tells getName() callers the user cancelled; dispose also ends a modal
        // setVisible(true).
        name = null;
        super.dispose();
    }
    
    /**
     * Metodo main de pruebas.
     *
     * @param args
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                javax.swing.JFrame owner = new javax.swing.JFrame();
                new PasswordDialog(owner, true).setVisible(true);
                owner.dispose();
            }
        });
    }
}
