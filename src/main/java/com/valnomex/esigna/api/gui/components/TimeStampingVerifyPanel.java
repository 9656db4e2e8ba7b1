/*
 * Swing panel that lets the user pick a file, checks its time stamp through TSPVerify, and shows
 * the stamp's details plus four status rows for integrity, validity, revocation and trust. The
 * constructor builds every component and hides the result area. The folder button fills the path
 * field. The verify button reads that field, calls TSPVerify.init, copies the verifier's getters
 * into the labels, then makes the result area visible. Failures become a message written to
 * txbLicencia4, and the shared iconos field carries each row's chosen icon from its branch to its
 * label.
 */
package com.valnomex.esigna.api.gui.components;

import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.crypto.tsp.TSPVerify;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;

public class TimeStampingVerifyPanel extends JPanel
{
    private static String fichero = null;

    /**
     * GUI message bundle from LanguageFactory, used for the dialog texts, the status-row messages
     * and the error template; getString throws MissingResourceException for an absent key.
     */
    private ResourceBundle messages;

    /**
     * Start folder for the file chooser: the JVM working directory at first, then the parent
     * folder of the last chosen file.
     */
    private String lastFolder = System.getProperty("user.dir");
    /**
     * Three stages of the last error text: the errorProces template, the text after #1# is
     * replaced, and the text after #2# is replaced; they are set only in the verify handler's
     * catch block.
     */
    public String cadena;
    public String nuevo;
    public String fin;

    /**
     * Icon picked by the current status branch and reused for all four rows, so each row assigns
     * it before setting its icon label.
     */
    private Icon iconos = null;
    /**
     * Event of the latest click on either button.
     */
    ActionEvent act_evt_aux = null;
    private JLabel Icon1;
    private JLabel Icon2;
    private JLabel Icon3;
    private JLabel Icon4;
    private JButton buttonInbox4;
    /**
     * Static, like fieldVerify3, so every instance shares one field; each new panel's
     * initComponents reassigns it, and all panels' handlers then use the most recently built
     * button and path field.
     */
    private static JButton buttonSave4;
    private JPanel contentpanel;
    private static JTextField fieldVerify3;
    private JLabel jLabel1;
    private JLabel jLabel6;
    private JPanel jPanel11;
    private JPanel jPanel4;
    private JPanel jverpan;
    private JLabel lbDocHash;
    private JLabel lbHashAlg;
    private JLabel lbPolicyOID;
    private JLabel lbSignerAC;
    private JLabel lbTimeStamp;
    private JTextArea txbLicencia4;
    private JLabel txtDocHash;
    private JLabel txtHashAlg;
    private JLabel txtIcon1;
    private JLabel txtIcon2;
    private JLabel txtIcon3;
    private JLabel txtIcon4;
    private JLabel txtOrg;
    private JLabel txtPolicyOID;
    private JLabel txtSignerName;
    private JLabel txttimes;
    private JScrollPane verscroll;

    public TimeStampingVerifyPanel()
    {
        messages = LanguageFactory.getRsBundle("MessagesGUI");

        initComponents();
        // Keeps the results hidden until a verification succeeds; it has to come after
        // initComponents, which creates contentpanel.
        contentpanel.setVisible(false);
    }

    private void initComponents()
    {
        this.txbLicencia4 = new javax.swing.JTextArea();
        this.jPanel4 = new javax.swing.JPanel();
        this.jPanel11 = new javax.swing.JPanel();
        this.jLabel6 = new javax.swing.JLabel();
        this.buttonInbox4 = new javax.swing.JButton();
        fieldVerify3 = new JTextField();
        buttonSave4 = new javax.swing.JButton();
        this.jverpan = new javax.swing.JPanel();
        this.verscroll = new javax.swing.JScrollPane();
        this.contentpanel = new javax.swing.JPanel();
        this.lbTimeStamp = new javax.swing.JLabel();
        this.lbHashAlg = new javax.swing.JLabel();
        this.txtHashAlg = new javax.swing.JLabel();
        this.lbDocHash = new javax.swing.JLabel();
        this.txtDocHash = new javax.swing.JLabel();
        this.lbPolicyOID = new javax.swing.JLabel();
        this.txtPolicyOID = new javax.swing.JLabel();
        this.lbSignerAC = new javax.swing.JLabel();
        this.txtSignerName = new javax.swing.JLabel();
        this.txttimes = new javax.swing.JLabel();
        this.txtOrg = new javax.swing.JLabel();
        this.Icon1 = new javax.swing.JLabel();
        this.Icon2 = new javax.swing.JLabel();
        this.Icon3 = new javax.swing.JLabel();
        this.Icon4 = new javax.swing.JLabel();
        this.txtIcon1 = new javax.swing.JLabel();
        this.txtIcon2 = new javax.swing.JLabel();
        this.txtIcon4 = new javax.swing.JLabel();
        this.txtIcon3 = new javax.swing.JLabel();
        this.jLabel1 = new javax.swing.JLabel();

        this.txbLicencia4.setBackground(new java.awt.Color(255, 255, 204));
        this.txbLicencia4.setFont(new java.awt.Font("Courier", 0, 12));
        this.txbLicencia4.setCaretColor(new java.awt.Color(0, 51, 204));
        this.txbLicencia4.setDisabledTextColor(new java.awt.Color(0, 0, 0));
        this.txbLicencia4.setEnabled(false);

        // With a null layout, every child of jPanel4 and jPanel11 is placed by its own setBounds
        // call, and a child added without bounds stays at zero size.
        this.jPanel4.setLayout(null);

        this.jPanel4.setBackground(new java.awt.Color(232, 232, 232));

        this.jPanel11.setLayout(null);

        this.jPanel11.setBackground(new java.awt.Color(232, 232, 232));

        this.jPanel11.setBorder(BorderFactory.createTitledBorder("Entrada"));

        this.jLabel6.setFont(new java.awt.Font("Verdana", 1, 11));

        // Label text comes from the labelsfields bundle for the default locale, not from messages.
        this.jLabel6.setText(ResourceBundle.getBundle("labelsfields").getString("selFileTime"));

        this.jPanel11.add(this.jLabel6);

        this.jLabel6.setBounds(20, 20, 400, 20);

        this.buttonInbox4.setBackground(new java.awt.Color(232, 232, 232));

        this.buttonInbox4.setIcon(new ImageIcon(getClass().getResource("/imagenes/carpetapeq.gif")));

        this.buttonInbox4.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                TimeStampingVerifyPanel.this.buttonInbox4ActionPerformed(evt);
            }
        });
        this.jPanel11.add(this.buttonInbox4);

        this.buttonInbox4.setBounds(520, 50, 30, 20);

        this.jPanel11.add(fieldVerify3);

        fieldVerify3.setBounds(20, 50, 490, 20);

        buttonSave4.setBackground(new java.awt.Color(214, 214, 214));

        buttonSave4.setText("Verificar");

        buttonSave4.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                TimeStampingVerifyPanel.this.buttonSave4ActionPerformed(evt);
            }
        });
        this.jPanel11.add(buttonSave4);

        buttonSave4.setBounds(240, 80, 100, 23);

        this.jPanel4.add(this.jPanel11);

        this.jPanel11.setBounds(10, 20, 570, 120);

        this.jverpan.setBackground(new java.awt.Color(232, 232, 232));

        this.jverpan.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createTitledBorder("Resultado de la verificación")));

        this.verscroll.setBackground(new java.awt.Color(255, 255, 204));
        this.verscroll.setAutoscrolls(true);

        this.contentpanel.setBackground(new java.awt.Color(255, 255, 204));
        this.contentpanel.setPreferredSize(new java.awt.Dimension(100, 180));

        this.lbTimeStamp.setFont(new java.awt.Font("Verdana", 1, 11));

        this.lbTimeStamp.setText("Sello de tiempo (Time Stamp): ");

        this.lbHashAlg.setFont(new java.awt.Font("Verdana", 1, 11));

        this.lbHashAlg.setText("Algoritmo de Hash: ");

        this.txtHashAlg.setFont(new java.awt.Font("Verdana", 0, 11));

        this.txtHashAlg.setText("<Hash Alg OID>");

        this.lbDocHash.setFont(new java.awt.Font("Verdana", 1, 11));

        this.lbDocHash.setText("Hash del documento sellado:");

        this.txtDocHash.setFont(new java.awt.Font("Verdana", 0, 11));

        this.txtDocHash.setText("<Hash Doc>");

        this.lbPolicyOID.setFont(new java.awt.Font("Verdana", 1, 11));

        this.lbPolicyOID.setText("OID de política:");

        this.txtPolicyOID.setFont(new java.awt.Font("Verdana", 0, 11));

        this.txtPolicyOID.setText("<OID Policy>");

        this.lbSignerAC.setFont(new java.awt.Font("Verdana", 1, 11));

        this.lbSignerAC.setText("Time Stamp firmado por:");

        this.txtSignerName.setFont(new java.awt.Font("Verdana", 0, 11));

        this.txtSignerName.setText("<Signer Name>");

        this.txttimes.setFont(new java.awt.Font("Verdana", 0, 11));

        this.txttimes.setText("<Time Stamp>");

        this.txtOrg.setFont(new java.awt.Font("Verdana", 0, 11));

        this.txtOrg.setText("<Signder Organization>");

        this.txtIcon1.setText("txt1erIcon");

        this.txtIcon2.setText("txt2oIcon");

        this.txtIcon4.setText("txt4oIcon");

        this.txtIcon3.setText("txt3erIcon");

        this.jLabel1.setFont(new java.awt.Font("Verdana", 1, 11));

        // This heading is read from yet another bundle, Messages.
        this.jLabel1.setText(ResourceBundle.getBundle("Messages").getString("detallesFirma"));

        GroupLayout contentpanelLayout = new GroupLayout(this.contentpanel);
        this.contentpanel.setLayout(contentpanelLayout);

        // Pairs each bold caption with its value label and puts the four status icons in a column
        // beside their message labels; in this layout library -1 and -2 are default and preferred
        // size, 1 and 2 leading and trailing alignment, 0 a related gap, and 32767 lets a
        // component stretch.
        contentpanelLayout.setHorizontalGroup(contentpanelLayout.createParallelGroup(1).add(contentpanelLayout.createSequentialGroup().addContainerGap().add(contentpanelLayout.createParallelGroup(1).add(contentpanelLayout.createSequentialGroup().add(this.lbDocHash, -2, 219, -2).addPreferredGap(0, -1, 32767).add(this.txtDocHash, -2, 281, -2)).add(2, contentpanelLayout.createSequentialGroup().add(contentpanelLayout.createParallelGroup(1).add(contentpanelLayout.createSequentialGroup().add(this.lbHashAlg, -2, 219, -2).addPreferredGap(0)).add(contentpanelLayout.createSequentialGroup().add(this.lbTimeStamp, -1, 212, 32767).add(13, 13, 13))).add(contentpanelLayout.createParallelGroup(1).add(this.txttimes, -1, 281, 32767).add(2, this.txtHashAlg, -2, 281, -2))).add(contentpanelLayout.createSequentialGroup().add(this.lbPolicyOID, -2, 219, -2).addPreferredGap(0).add(contentpanelLayout.createParallelGroup(1, false).add(contentpanelLayout.createSequentialGroup().add(this.txtOrg, -1, -1, 32767).add(121, 121, 121)).add(this.txtPolicyOID, -1, 281, 32767).add(this.txtSignerName, -1, -1, 32767))).add(contentpanelLayout.createSequentialGroup().add(contentpanelLayout.createParallelGroup(2, false).add(contentpanelLayout.createSequentialGroup().add(this.jLabel1, -2, 141, -2).addPreferredGap(0).add(contentpanelLayout.createParallelGroup(1).add(contentpanelLayout.createSequentialGroup().add(contentpanelLayout.createParallelGroup(1, false).add(2, this.Icon2, -1, -1, 32767).add(2, this.Icon3).add(2, this.Icon4)).addPreferredGap(0)).add(this.Icon1, -1, 23, 32767))).add(this.lbSignerAC, -2, 170, -2)).addPreferredGap(0).add(contentpanelLayout.createParallelGroup(2).add(this.txtIcon4, -1, 330, 32767).add(this.txtIcon1, -1, 330, 32767).add(1, this.txtIcon3, -1, 330, 32767).add(contentpanelLayout.createSequentialGroup().addPreferredGap(0).add(this.txtIcon2, -1, 330, 32767))))).addContainerGap()));

        // Stacks the rows in this order: time stamp, hash algorithm, document hash, policy,
        // organization beside the signer caption, signer name with the details heading beside the
        // first status row, then the other three status rows; group type 3 aligns each row on its
        // baseline.
        contentpanelLayout.setVerticalGroup(contentpanelLayout.createParallelGroup(1).add(contentpanelLayout.createSequentialGroup().addContainerGap().add(contentpanelLayout.createParallelGroup(3).add(this.lbTimeStamp).add(this.txttimes)).addPreferredGap(0).add(contentpanelLayout.createParallelGroup(3).add(this.lbHashAlg).add(this.txtHashAlg)).addPreferredGap(0).add(contentpanelLayout.createParallelGroup(3).add(this.lbDocHash).add(this.txtDocHash)).addPreferredGap(0).add(contentpanelLayout.createParallelGroup(3).add(this.lbPolicyOID).add(this.txtPolicyOID)).addPreferredGap(0).add(contentpanelLayout.createParallelGroup(3).add(this.txtOrg).add(this.lbSignerAC)).addPreferredGap(0).add(contentpanelLayout.createParallelGroup(2).add(contentpanelLayout.createSequentialGroup().add(this.txtSignerName).add(13, 13, 13).add(this.jLabel1, -2, 25, -2)).add(contentpanelLayout.createParallelGroup(3).add(this.txtIcon1).add(this.Icon1))).addPreferredGap(0).add(contentpanelLayout.createParallelGroup(3).add(this.Icon2).add(this.txtIcon2)).addPreferredGap(0).add(contentpanelLayout.createParallelGroup(3).add(this.txtIcon3).add(this.Icon3)).addPreferredGap(0).add(contentpanelLayout.createParallelGroup(3).add(this.txtIcon4).add(this.Icon4)).addContainerGap()));

        this.verscroll.setViewportView(this.contentpanel);

        GroupLayout jverpanLayout = new GroupLayout(this.jverpan);
        this.jverpan.setLayout(jverpanLayout);

        jverpanLayout.setHorizontalGroup(jverpanLayout.createParallelGroup(1).add(jverpanLayout.createSequentialGroup().addContainerGap().add(this.verscroll, -1, 526, 32767).addContainerGap()));

        // The scroll pane keeps a fixed height of 262 inside jverpan, and any extra height is left
        // as a gap below it.
        jverpanLayout.setVerticalGroup(jverpanLayout.createParallelGroup(1).add(jverpanLayout.createSequentialGroup().add(this.verscroll, -2, 262, -2).addContainerGap(-1, 32767)));

        this.jPanel4.add(this.jverpan);
        this.jverpan.setBounds(10, 150, 570, 310);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(1).add(layout.createSequentialGroup().add(this.jPanel4, -2, 590, -2).addContainerGap(-1, 32767)));

        // Width is fixed at 590 with spare width going to the trailing gap, while height starts at
        // 479 and may grow.
        layout.setVerticalGroup(layout.createParallelGroup(1).add(this.jPanel4, -1, 479, 32767));
    }

    /**
     * An empty path only shows an error dialog; the text is not trimmed, so a blank but non-empty
     * path still goes to TSPVerify. On success every detail label is overwritten and contentpanel
     * is shown. On any exception, labels already set stay as they are, visibility is unchanged,
     * and the message goes to txbLicencia4.
     */
    private void buttonSave4ActionPerformed(ActionEvent evt)
    {
        this.act_evt_aux = evt;

        if (fieldVerify3.getText().equals(""))
        {
            String string1 = messages.getString("aceptar");
            Object[] options = { string1 };

            // Because a custom options array is passed, the single aceptar button replaces the
            // standard buttons; the returned choice is not read.
            JOptionPane.showOptionDialog(this, messages.getString("archivoTime"),
                    messages.getString("error"), 0, 1, null, options, string1);
        }
        else
        {
            try
            {
                TSPVerify tsp = new TSPVerify();

                // init returns a String at index 0 and bytes at index 1. A null String means
                // failure, and the bytes become the exception message, decoded with the platform
                // default charset. Other element types raise ClassCastException, which the catch
                // below handles.
                Object[] data = tsp.init(fieldVerify3.getText());

                String res1 = (String) data[0];
                byte[] res2 = (byte[]) data[1];

                if (res1 == null)
                {
                    throw new Exception(new String(res2));
                }

                this.txtHashAlg.setText(tsp.getHashAlgorithmOID());
                this.txtDocHash.setText(tsp.getHashTimeStamped());
                this.txtPolicyOID.setText(tsp.getPolicyOID());
                this.txtSignerName.setText(tsp.getSigInfo().getNameSigner());
                this.txttimes.setText(AppFormatter.formatDatetime(tsp.getTimeStamp(),
                        AppFormatter.DATETIME_FORMAT_DMYHMS));
                this.txtOrg.setText(tsp.getSigInfo().getSignerOrganization());

                String msgIntegridad = "";

                // Integrity code: 1 gives integridad.ok with correcto.gif, 0 gives integridad.err
                // with error.gif, and any other value gives intefridad.doc with interrogante.gif.
                if (tsp.getSigInfo().getIntegridad() == 1)
                {
                    msgIntegridad = msgIntegridad + messages.getString("integridad.ok");

                    this.iconos = new javax.swing.ImageIcon(getClass().getResource("/imagenes/correcto.gif"));
                }
                else if (tsp.getSigInfo().getIntegridad() == 0)
                {
                    msgIntegridad = msgIntegridad + messages.getString("integridad.err");

                    this.iconos = new javax.swing.ImageIcon(getClass().getResource("/imagenes/error.gif"));
                }
                else
                {
                    msgIntegridad = msgIntegridad + messages.getString("intefridad.doc");

                    this.iconos = new javax.swing.ImageIcon(getClass().getResource("/imagenes/interrogante.gif"));
                }

                this.Icon1.setIcon(this.iconos);
                this.txtIcon1.setText(msgIntegridad);

                String msgValido = "";

                // Validity uses both codes. Revocation 0 with validity 1 passes, worded by whether
                // a signing time exists. Validity 0 is an error when a signing time exists and
                // unknown otherwise, and any validity other than 0 or 1 is unknown. Example:
                // revocation 1 with validity 1 matches no branch, msgValido stays empty, and row
                // two keeps what it showed before, at first txt2oIcon.
                if ((tsp.getSigInfo().getRevocado() == 0)
                        && (tsp.getSigInfo().getValido() == 1))
                {
                    if (tsp.getSigInfo().getSigningTime() != null)
                    {
                        msgValido = msgValido + messages.getString("validez.ok");
                    }
                    else
                    {
                        msgValido = msgValido + messages.getString("validez.ok2");
                    }
                    this.iconos = new javax.swing.ImageIcon(getClass().getResource("/imagenes/correcto.gif"));
                }
                else if (tsp.getSigInfo().getValido() == 0)
                {
                    if (tsp.getSigInfo().getSigningTime() != null)
                    {
                        msgValido = msgValido + messages.getString("validez.err");

                        this.iconos = new javax.swing.ImageIcon(getClass().getResource("/imagenes/error.gif"));
                    }
                    else
                    {
                        msgValido = msgValido + messages.getString("validez.no");

                        this.iconos = new javax.swing.ImageIcon(getClass().getResource("/imagenes/interrogante.gif"));
                    }

                }
                else if (tsp.getSigInfo().getValido() != 1)
                {
                    msgValido = msgValido + messages.getString("validez.no");

                    this.iconos = new javax.swing.ImageIcon(getClass().getResource("/imagenes/interrogante.gif"));
                }

                // Row two is updated only when one of the branches above produced text.
                if (!msgValido.equals(""))
                {
                    this.Icon2.setIcon(this.iconos);
                    this.txtIcon2.setText(msgValido);
                }

                String msgRevocado = "";

                // Revocation code: 1 is an error, and any value other than 0 or 1 is unknown. 0
                // passes, worded revocacion.ok when validity is 1 and revocacion.ok2 otherwise.
                // Example: revocation 0 with validity 0 shows revocacion.ok2 with correcto.gif,
                // while row two shows an error or unknown.
                if (tsp.getSigInfo().getRevocado() == 1)
                {
                    msgRevocado = messages.getString("revocacion.err");

                    this.iconos = new javax.swing.ImageIcon(getClass().getResource("/imagenes/error.gif"));
                }
                else if (tsp.getSigInfo().getRevocado() == 0)
                {
                    if (tsp.getSigInfo().getValido() == 1)
                    {
                        msgRevocado = msgRevocado + messages.getString("revocacion.ok");
                    }
                    else
                    {
                        msgRevocado = msgRevocado + messages.getString("revocacion.ok2");
                    }
                    this.iconos = new javax.swing.ImageIcon(getClass().getResource("/imagenes/correcto.gif"));
                }
                else
                {
                    msgRevocado = msgRevocado + messages.getString("revocacion.no");

                    this.iconos = new javax.swing.ImageIcon(getClass().getResource("/imagenes/interrogante.gif"));
                }

                this.Icon3.setIcon(this.iconos);
                this.txtIcon3.setText(msgRevocado);

                String msgConfianza = "";

                // Trust follows the same 1, 0, other mapping as integrity, using the confianza
                // keys.
                if (tsp.getSigInfo().getConfianza() == 1)
                {
                    msgConfianza = msgConfianza + messages.getString("confianza.ok");

                    this.iconos = new javax.swing.ImageIcon(getClass().getResource("/imagenes/correcto.gif"));
                }
                else if (tsp.getSigInfo().getConfianza() == 0)
                {
                    msgConfianza = msgConfianza + messages.getString("confianza.err");

                    this.iconos = new javax.swing.ImageIcon(getClass().getResource("/imagenes/error.gif"));
                }
                else
                {
                    msgConfianza = msgConfianza + messages.getString("confianza.no");

                    this.iconos = new javax.swing.ImageIcon(getClass().getResource("/imagenes/interrogante.gif"));
                }

                this.Icon4.setIcon(this.iconos);
                this.txtIcon4.setText(msgConfianza);

                // Shown only after all four rows are filled; a later failed run does not hide it
                // again.
                this.contentpanel.setVisible(true);
            }
            catch (Exception e)
            {
                // In errorProces, #1# becomes the exception message, or the word null if there is
                // none, and then #2# becomes errorProces2. replaceAll reads #2# as a regular
                // expression and treats $ or a backslash in the replacement as special.
                this.cadena = messages.getString("errorProces");
                this.nuevo = this.cadena.replace("#1#", String.valueOf(e.getMessage()));
                this.fin = this.nuevo.replaceAll("#2#", messages.getString("errorProces2"));
                this.txbLicencia4.setText(this.fin);
            }

        }

    }

    /**
     * Opens a chooser at lastFolder. When a file is selected, its full path goes into
     * fieldVerify3, its parent folder is kept for the next dialog, and the previous error text is
     * cleared. Whether the choice is used depends on getSelectedFile, not on the dialog's return
     * value.
     */
    private void buttonInbox4ActionPerformed(ActionEvent evt)
    {
        this.act_evt_aux = evt;

        JFileChooser abrir = new JFileChooser(this.lastFolder);
        abrir.setDialogTitle(messages.getString("open"));

        abrir.showOpenDialog(this);

        if (abrir.getSelectedFile() != null)
        {
            String fic = abrir.getSelectedFile().getPath();
            fieldVerify3.setText(fic);
            // A file with no parent sets lastFolder to null, and the next chooser then opens in
            // the user's default directory.
            this.lastFolder = abrir.getSelectedFile().getParent();
            this.txbLicencia4.setText("");
        }
    }

}
