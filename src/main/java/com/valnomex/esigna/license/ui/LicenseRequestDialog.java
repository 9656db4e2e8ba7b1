/*
 * Runs a modal Swing dialog where the user picks a signing certificate (from the Windows store,
 * from a PKCS#12 file, or none), writes comments and a reply address, and then starts a license
 * request. The constructor builds and lays out every widget and wires the listeners; the request
 * type it receives is kept in a static field and decides the window title, which panels show and
 * whether a certificate is required. The listeners fill static fields (chosen certificate, mail
 * body, sender address) that the static methods activateLicense and sendRequest later read, so
 * those methods rely on the dialog having filled them first. activateLicense sends the Base64
 * certificate to a license client and writes the decoded reply to lib/ylib.jar, while sendRequest
 * mails the request to the address read from distributor.properties. The outcome and the last
 * error text are exposed through static getters.
 */
package com.valnomex.esigna.license.ui;

import com.valnomex.esigna.api.crypto.certificate.CertificateChecker;
import com.valnomex.esigna.api.gui.PasswordDialog;
import com.valnomex.esigna.api.gui.components.CertificatesDialog;
import com.valnomex.esigna.api.gui.image.ImageUtil;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.constants.AppInfo;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.crypto.components.CertificateFilterMask;
import com.valnomex.esigna.crypto.messages.ErrorMessages;
import com.valnomex.esigna.crypto.messages.license.exceptions.LicenseFileException;
import com.valnomex.esigna.license.client.LicenseClient;
import com.valnomex.esigna.mail.MailSender;
import com.valnomex.esigna.setup.config.InitConfig;

import java.awt.Color;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * 
 * Formulario de solicitud y activación de licencia
 * 
 * 
 */
public class LicenseRequestDialog extends JDialog {
	/**
	 * Static, so the certificate chosen in one dialog instance is what activateLicense reads and
	 * what a later dialog starts with; null means nothing chosen yet, which blocks sending for
	 * request types 1 and 2.
	 */
	private static X509Certificate certificate = null; //Certificado seleccionado por el usuario
	/**
	 * Path and password of a PKCS#12 file. Both are set back to null when the password prompt is
	 * cancelled or left empty, when loading hits a runtime error, or when a Windows-store
	 * certificate is picked instead.
	 */
	private String certificatePath = null;
	private String certificatePassword;
	private static ResourceBundle messages = MessageBundles.getBundle("MessagesGUI"); //Mensajes de la interfaz de usuario
	/**
	 * Start folder for the PKCS#12 file chooser; if the system property is unset this is null and
	 * JFileChooser opens in its default folder.
	 */
	private String homeDir = System.getProperty("home.dir"); //Directorio del usuario
	/**
	 * Set true only after the license bytes have been written to disk, and set false when
	 * activateLicense catches an exception; read through isActivated.
	 */
	private static boolean activated = false;
	/**
	 * Filled only by loadDistributorInfo, which the constructor calls for every request type
	 * except 1; sendRequest takes the recipient from its "mail" key.
	 */
	private static Properties distributorProperties; //Información del distribuidor
	/**
	 * 1 hides the distributor panel and sender field, 2 and any other value load distributor data;
	 * 1 and 2 refuse to send without a certificate. Static, so a newer dialog overwrites the value
	 * for all readers.
	 */
	private static int requestType; //Tipo de petición de licencia; determina el título y los paneles visibles
	/**
	 * Mail address used as sender by sendRequest; pre-filled from the certificate's email and
	 * replaced by the sender field's text when Send is pressed.
	 */
	private static String senderEmail = "";
	/**
	 * Mail body assembled by the send listener from the comments and the certificate summary.
	 */
	private static String requestBody = "";
	/**
	 * Last text shown by showActivationError; stays empty until the first activation error.
	 */
	private static String errorMessage = "";
	private static EsignaLogger logger = EsignaLogger.getLogger2(LicenseRequestDialog.class.getName());
	
	private ButtonGroup certificateGroup;
	private JButton cancelButton;
	private JEditorPane commentsArea;
	private JRadioButton p12RadioButton;
	private JRadioButton windowsRadioButton;
	private JEditorPane certInfoArea;
	private JLabel senderLabel;
	private JLabel mailValueLabel;
	private JRadioButton noneRadioButton;
	private JButton sendButton;
	private JTextField senderField;
	private JLabel commentsLabel;
	private JLabel distributorTitleLabel;
	private JLabel nameLabel;
	private JLabel telephoneLabel;
	private JLabel mailLabel;
	private JPanel mainPanel;
	private JPanel certificatePanel;
	private JPanel distributorPanel;
	private JPanel senderPanel;
	private JScrollPane certInfoScroll;
	private JScrollPane commentsScroll;
	private JLabel nameValueLabel;
	private JLabel telephoneValueLabel;
    
    /**
     * Constructor de la clase
     * 
     *
     */
	public LicenseRequestDialog(Frame parent, boolean modal, int type) {
		super(parent,true);

		// Stored before any listener is attached, because the send listener and sendRequest read
		// this static value rather than the argument.
		requestType = type;
		
		certificateGroup = new ButtonGroup();
        mainPanel = new JPanel();
        certificatePanel = new JPanel();
        windowsRadioButton = new JRadioButton();
        p12RadioButton = new JRadioButton();
        noneRadioButton = new JRadioButton();
        sendButton = new JButton();
        cancelButton = new JButton();
        distributorPanel = new JPanel();
        distributorTitleLabel = new JLabel();
        nameLabel = new JLabel();
        telephoneLabel = new JLabel();
        mailLabel = new JLabel();
        commentsLabel = new JLabel();
        commentsScroll = new JScrollPane();
        commentsArea = new JEditorPane();
        nameValueLabel = new JLabel();
        telephoneValueLabel = new JLabel();
        mailValueLabel = new JLabel();
        senderPanel = new JPanel();
        certInfoScroll = new JScrollPane();
        certInfoArea = new JEditorPane();
        senderLabel = new JLabel();
        senderField = new JTextField();
        
        // Closing the window disposes the dialog, the same effect as the cancel button.
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        
        // Texts set once at build time come from this bundle; texts built later in listeners use
        // the static messages bundle of the same name.
        ResourceBundle bundle = ResourceBundle.getBundle("MessagesGUI");
        
        certificatePanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("licenserequest.certpanel.title")));

        certificateGroup.add(windowsRadioButton);
        windowsRadioButton.setText(bundle.getString("WizardGUI.RadioCertWin")); // NOI18N
        windowsRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        windowsRadioButton.setLabel(bundle.getString("WizardGUI.RadioCertWin"));
        // Opens the certificate chooser limited to the Windows store and filtered to certificates
        // allowed for signing, then shows a summary of the chosen certificate in the info area.
        windowsRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CertificatesDialog dialog = null;
                try {
                    try{
                    	dialog = new CertificatesDialog();
                        dialog.setEnableLFilter(false);
        				// The global AppInfo.subtitle is saved here and written back after the
        				// chooser finishes, so the value it held before is kept.
        				String title = AppInfo.subtitle;
        				CertificateFilterMask keyUsageValidator = new CertificateFilterMask();
        				keyUsageValidator.addSignatureFilter();
        				dialog.setFilterMask(keyUsageValidator);
        				dialog.setAutomaticOne(true);
        				dialog.setRepositories(CertificatesDialog.ONLY_WINDOWS);
        				// The chooser window is packed, centred and shown modally only when
        				// buildDialog(false) returns false; when it returns true, selCert is read
        				// straight away without showing anything.
        				if (!dialog.buildDialog(false)) {
        					dialog.pack();
        					ImageUtil.centerOnScreen(dialog);
        					dialog.setModal(true);
        					dialog.setVisible(true);
        				}
        				AppInfo.subtitle = title;
        				// A null selection leaves the info area and sender field as they were.
        				certificate = dialog.selCert;
        				if(certificate != null){
        					certInfoArea.setEnabled(true);
        					certInfoArea.setText("");
        					CertificateChecker checker = new CertificateChecker(certificate);
        					String texto = messages.getString("licenserequest.selectedcertinfo.name") + checker.getCommonName()+ "<br>";
        					texto += messages.getString("NIF") + checker.getNif() + "<br>";
        					texto += messages.getString("Org") + checker.getOrganization() + "<br>";
        					// The CIF line is appended only when the certificate yields a
        					// non-empty CIF; lines are joined with <br> because the info area
        					// renders HTML.
        					if(!checker.getCif().equals("")){
        						texto += messages.getString("licenserequest.selectedcertinfo.cif") + checker.getCif();
        					}
    						// The certificate's email pre-fills the sender field; the user can
    						// still edit it, since the send listener reads the field, not this
    						// value.
    						senderEmail = checker.getEmail();
    						senderField.setText(senderEmail);
        					certInfoArea.setText(texto);
        					// A store certificate replaces any earlier PKCS#12 choice, so the file
        					// path and password are dropped.
        					certificatePath = null;
        					certificatePassword = null;
        				}
                    }catch(java.security.ProviderException e) {
						throw new java.security.ProviderException(e.getMessage());
					}catch(Throwable e) {
						e.printStackTrace();
						certificatePanel.setVisible(false);
						throw new EsignFormatterException("Error general al extraer los certificados");
					}
					finally {	
						if (dialog != null) {
							dialog.dispose();
						}
					}
                }catch (EsignFormatterException ex) {
					ex.printStackTrace();
				}
            }
        });

        certificateGroup.add(p12RadioButton);
        p12RadioButton.setText(bundle.getString("WizardGUI.RadioCertP12")); // NOI18N
        p12RadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        p12RadioButton.setLabel(bundle.getString("WizardGUI.RadioCertP12"));
        // Lets the user pick a PKCS#12 file, asks for its password and, if loading succeeds, shows
        // the certificate's name, organisation, department, title, NIF and issuer.
        p12RadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				JFileChooser fch;
				int ret = 1;

				fch = new JFileChooser(homeDir);
				ret = fch.showOpenDialog(LicenseRequestDialog.this);

				if (ret == JFileChooser.APPROVE_OPTION) {

					certificatePath = fch.getSelectedFile().getAbsolutePath();
					// The password prompt gets a new frame as owner and is centred on screen;
					// setVisible blocks until it closes because it is created modal.
					PasswordDialog diag = new PasswordDialog(new JFrame(), true);

					// Centramos el panel
					diag.setLocationRelativeTo(null);
					diag.setVisible(true);

					// A null password (prompt cancelled) and an empty one are treated the same:
					// path and password are cleared and nothing is loaded.
					certificatePassword = diag.getPassword();
					try {
						if (certificatePassword == null) {
							certificatePath = null;
							certificatePassword = null;
						} else if (!certificatePassword.equals("")) {
							String password = certificatePassword;
							String certPath = certificatePath;

							try {
								// The static certificate is replaced only if loading returns; on
								// failure it keeps whatever value it had before.
								certificate = CertificateChecker.loadP12Certificate(new FileInputStream(certPath), password);
								CertificateChecker checker = new CertificateChecker(certificate);
								String texto = messages.getString("licenserequest.selectedcertinfo.name") + checker.getCommonName()+ "<br>";
								texto += messages.getString("Org") + checker.getOrganization() + "<br>";
								texto += messages.getString("Department") + checker.getDepartment() + "<br>";
								texto += messages.getString("Cargo") + checker.getTitle() + "<br>";
								texto += messages.getString("NIF") + checker.getNif() + "<br>";
								texto += messages.getString("Emisor") + checker.getIssuerName() + "<br>";
								certInfoArea.setText(texto);
							} catch (Exception ex) {
								ex.printStackTrace();
								JOptionPane.showMessageDialog(null, messages.getString("dialog.errorpassword"), messages.getString("dialog.error"), JOptionPane.ERROR_MESSAGE);
							}

							AppInfo.logoText = certificatePassword;
						} else {
							certificatePath = null;
							certificatePassword = null;
						}
					} catch (RuntimeException ex) {
						JOptionPane.showMessageDialog(null, messages.getString("dialog.errorpassword"), messages.getString("dialog.error"), JOptionPane.ERROR_MESSAGE);
						certificatePath = null;
						certificatePassword = null;
						ex.printStackTrace();
					}
				}
            }
        });

        // Greys out the info area with the no-certificate text and empties the sender field; the
        // static certificate keeps whatever value it had.
        certificateGroup.add(noneRadioButton);
        noneRadioButton.setText(bundle.getString("WizardGUI.RadioNone")); // NOI18N
        noneRadioButton.setBorder(null);
        noneRadioButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	certInfoArea.setText(messages.getString("licenserequest.sendbutton.dialog.nocert"));
            	certInfoArea.setEnabled(false);
            	certInfoArea.setEditable(false);
            	senderField.setText("");
            }
        });

        // The three radio buttons are stacked store, file, none, with a stretchable gap pushing
        // the none option to the bottom of the panel.
        GroupLayout certificatePanelLayout = new GroupLayout(certificatePanel);
        certificatePanel.setLayout(certificatePanelLayout);
        certificatePanelLayout.setHorizontalGroup(
            certificatePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(certificatePanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(certificatePanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(noneRadioButton)
                    .add(windowsRadioButton)
                    .add(p12RadioButton))
                            .addContainerGap(-1, Short.MAX_VALUE))
        );
        certificatePanelLayout.setVerticalGroup(
            certificatePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(certificatePanelLayout.createSequentialGroup()
                .add(windowsRadioButton)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(p12RadioButton)
                .addPreferredGap(LayoutStyle.RELATED, -1, Short.MAX_VALUE)
                .add(noneRadioButton))
        );
        
        sendButton.setText(bundle.getString("licenserequest.enviar")); // NOI18N
        sendButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	try {
            		// Request types 1 and 2 stop here with a message when no certificate is set;
            		// every other type may send without one.
            		if((requestType == 1 || requestType == 2) && certificate == null){
            			JOptionPane.showMessageDialog(null,messages.getString("licenserequest.sendbutton.dialog.nocert"));
         		    return;
            		}else{
            			requestBody = commentsArea.getText();
    					// The body is the comments, a newline, a localized label, a newline and
    					// the info area's text. Because that area is HTML, getText returns markup,
    					// e.g. "Hola\n<label>\n<html>...".
    					requestBody = requestBody.concat("\n").concat(messages.getString("licenserequest.sendbutton.dialog.text")).concat("\n").concat(certInfoArea.getText());
    					// The sender is taken from the field at send time, overriding the address
    					// copied from the certificate.
    					senderEmail = senderField.getText();
    					// requestBody, senderEmail and requestType must already be set, as above,
    					// before the worker thread starts, since the static methods read them.
    					WaitDialogThread waitDialog = new WaitDialogThread(LicenseRequestDialog.this,requestType);
    					waitDialog.start();
    					waitDialog.interrupt();
            		}
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        });

        cancelButton.setText(bundle.getString("licenserequest.cancelar")); // NOI18N
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            	LicenseRequestDialog.this.dispose();
            }
        });

        // Section titles (distributor data and comments) are drawn in this blue.
        distributorTitleLabel.setForeground(new Color(0, 70, 213));
        distributorTitleLabel.setText(bundle.getString("licenserequest.distributorinfo.title")); // NOI18N

        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        nameLabel.setText(bundle.getString("licenserequest.distributorinfo.name")); // NOI18N

        telephoneLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        telephoneLabel.setText(bundle.getString("licenserequest.distributorinfo.telephone")); // NOI18N

        mailLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        mailLabel.setText(bundle.getString("licenserequest.distributorinfo.mail")); // NOI18N

        commentsLabel.setForeground(new Color(0, 70, 213));
        commentsLabel.setText(bundle.getString("licenserequest.comments")); // NOI18N

        commentsArea.setContentType("");
        commentsScroll.setViewportView(commentsArea);

        // Comments label and editor go on top, then a gap of 18, then the distributor title and
        // the right-aligned name, telephone and mail rows beside their value labels.
        GroupLayout distributorPanelLayout = new GroupLayout(distributorPanel);
        distributorPanel.setLayout(distributorPanelLayout);
        distributorPanelLayout.setHorizontalGroup(
            distributorPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(distributorPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(distributorPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(commentsScroll, GroupLayout.DEFAULT_SIZE, 377, Short.MAX_VALUE)
                    .add(distributorPanelLayout.createSequentialGroup()
                        .add(10, 10, 10)
                        .add(distributorPanelLayout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(mailLabel)
                            .add(telephoneLabel)
                            .add(nameLabel))
                        .add(6, 6, 6)
                        .add(distributorPanelLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(nameValueLabel, GroupLayout.DEFAULT_SIZE, 217, Short.MAX_VALUE)
                            .add(telephoneValueLabel, GroupLayout.DEFAULT_SIZE, 217, Short.MAX_VALUE)
                            .add(mailValueLabel, GroupLayout.DEFAULT_SIZE, 217, Short.MAX_VALUE)))
                    .add(distributorTitleLabel)
                    .add(commentsLabel))
                .addContainerGap())
        );
        distributorPanelLayout.setVerticalGroup(
            distributorPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, distributorPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(commentsLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(commentsScroll, GroupLayout.DEFAULT_SIZE, 114, Short.MAX_VALUE)
                .add(18, 18, 18)
                .add(distributorTitleLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(distributorPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(nameValueLabel, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(distributorPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(telephoneLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(telephoneValueLabel, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(distributorPanelLayout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(mailValueLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(mailLabel))
                .addContainerGap())
        );
        
        // HTML content lets the <br> separators in the certificate summaries render as line
        // breaks; the area starts disabled, holding a placeholder until a certificate is chosen.
        certInfoArea.setContentType("text/html");
        certInfoArea.setEditable(false);
        certInfoArea.setText(bundle.getString("licenserequest.cert.textarea"));
        certInfoArea.setEnabled(false);

        certInfoScroll.setViewportView(certInfoArea);
                        
		senderLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        senderLabel.setText(bundle.getString("licenserequest.sender")); // NOI18N
        senderLabel.setToolTipText("Inserte el correo al que desea recibir la respuesta.");
        senderField.setToolTipText("Inserte el correo al que desea recibir la respuesta.");
        
        // Certificate summary on top, fixed at 86 high, with the sender label and field on one
        // baseline beneath it.
        GroupLayout senderPanelLayout = new GroupLayout(senderPanel);
        senderPanel.setLayout(senderPanelLayout);
        senderPanelLayout.setHorizontalGroup(
            senderPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(senderPanelLayout.createSequentialGroup()
                .add(senderPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(senderPanelLayout.createSequentialGroup()
                        .add(20, 20, 20)
                        .add(senderLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(senderField, GroupLayout.DEFAULT_SIZE, 272, Short.MAX_VALUE))
                    .add(senderPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(certInfoScroll, GroupLayout.DEFAULT_SIZE, 377, Short.MAX_VALUE)))
                .addContainerGap())
        );
        senderPanelLayout.setVerticalGroup(
            senderPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(senderPanelLayout.createSequentialGroup()
            	.addContainerGap()
                .add(certInfoScroll, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                 .add(senderPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(senderLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(senderField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)) 
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        
        
        
        // From top to bottom: certificate panel, sender panel, distributor panel (the only one
        // that stretches), then the send and cancel buttons aligned to the right.
        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, mainPanelLayout.createSequentialGroup()
                        .add(sendButton, GroupLayout.PREFERRED_SIZE, 77, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(cancelButton))
                    .add(certificatePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(senderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(distributorPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(certificatePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(senderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(distributorPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(28, 28, 28)
                .add(mainPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(cancelButton)
                    .add(sendButton))
                .addContainerGap())
            
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(mainPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Size is computed for the full form first; the type 1 branch then hides panels and forces
        // the height to 310 while keeping the packed width.
        this.pack();
		
        // Type 1 hides the distributor panel and the sender label and field, but the sender panel
        // with the certificate summary stays visible.
        if(requestType == 1){
        	try {
				this.setTitle(messages.getString("licenserequest.window.title1"));
				this.distributorPanel.setVisible(false);
				this.senderLabel.setVisible(false);
				this.senderField.setEnabled(false);
				this.senderField.setVisible(false);
				this.setSize(this.getWidth(), 310);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }else if(requestType == 2){
        	try{
        		 this.setTitle(messages.getString("licenserequest.window.title2"));
        		loadDistributorInfo();
        	}catch (Exception e) {
				e.printStackTrace();
			}
        }else{
        	try{
        		this.setTitle(messages.getString("licenserequest.window.title3"));
        		loadDistributorInfo();
        	}catch (Exception e) {
				e.printStackTrace();
			}
        }
	}
	
	/**
	 * Hace la petición de licencia al servicio web
	 * 
	 * @return boolean indicando si se pudo obtener la licencia exitosamente
	 * 
	 */
	public static boolean activateLicense(){
		// Needs the static certificate set by the dialog; with none, getEncoded fails, the
		// Throwable handler shows the general error and false is returned.
		FileOutputStream fos = null;
		
		try{
			LicenseClient appClient = new LicenseClient();
			// The certificate's DER encoding is sent as Base64 text.
			String encodedCert = BinaryUtil.encodeBase64Text(certificate.getEncoded());
			String licenseFile = null;
			
			String product = "";
			String productCode = "";
			// The product code comes from the module suffix. For one particular application name,
			// a module ending in "lite" gives code E and anything else D. Otherwise "lite" gives
			// C, "token usb" or "token manager" gives F, exactly "writer" gives B, and the rest A.
			if(AppInfo.appName != null && AppInfo.appName.toLowerCase().equals("dfirma")){
				//Si es dfirma
				if(AppInfo.module.toLowerCase().endsWith("lite")){
					product = LicenseClient.typeCodeE;
				}else{
					product = LicenseClient.typeCodeD;
				}
				// Application and module names are lowercased, joined and stripped of spaces, e.g.
				// "App" with "Pro Lite" becomes "appprolite".
				productCode = AppInfo.appName.toLowerCase().concat(AppInfo.module.toLowerCase()).replaceAll(" ", "");
			}else{
				//Otro producto
				if(AppInfo.module.toLowerCase().endsWith("lite")){
					product = LicenseClient.typeCodeC;
				}else if(AppInfo.module.toLowerCase().endsWith("token usb") || AppInfo.module.toLowerCase().endsWith("token manager")){
					product = LicenseClient.typeCodeF;
				}else if(AppInfo.module.toLowerCase().equals("writer")){
					product = LicenseClient.typeCodeB;
				}else{
					product = LicenseClient.typeCodeA;
				}
				productCode = AppInfo.appName.toLowerCase().concat(AppInfo.module.toLowerCase()).replaceAll(" ","");
			}
			
			// The client receives the two codes, the Base64 certificate, four null arguments and
			// false, and returns the license as Base64 text.
			licenseFile = appClient.requestLicense(productCode, product, encodedCert, null, null, null, null, false);
			Integer encodedFileLenght = licenseFile.length();
			// Only a reply longer than two characters counts as a license; a shorter one shows the
			// general error, returns false and leaves activated as it was.
			if(encodedFileLenght.intValue() > 2){
				// Files go to the lib folder under the exepath system property, or under user.dir
				// when that is unset; any existing ylib.jar there is overwritten.
				String exePath = System.getProperty("exepath");
            	if(exePath==null)exePath=System.getProperty("user.dir");
            	String libPath = FileUtils.joinPaths(exePath, "lib");
            	String jarPath = FileUtils.joinPaths(libPath,"ylib.jar");
            	File yLibJar = new File(jarPath);
            	
            	//Guarda el contenido de la licencia en el fichero de licencia
				fos = new FileOutputStream(yLibJar);
            	// The decoded bytes are written as they are; activated becomes true only after the
            	// write and close succeed.
            	byte [] bytesFichero = BinaryUtil.decodeBase64(licenseFile);
            	fos.write(bytesFichero);
            	fos.flush();
            	fos.close();
            	
            	activated = true;

            	return true;

			}else{
				showActivationError(null);
				return false;
			}
		}catch (LicenseFileException ex) {
			// The service message is passed on so showActivationError can choose the
			// certificate-parameters text.
			showActivationError(ex.getMessage());
			activated = false;
			return false;
		
		} catch (Throwable e) {
			// Other errors are logged and passed on as an empty message, which always yields the
			// general error text.
			logger.error2("[callingWS] Error general invocando servicio.", e);
			activated = false;
			showActivationError("");
			return false;
		}
		
	}
	
	/*
	 * Muestra un dialog con un mensaje de error al intentar activar la licencia; para ciertos errores del servicio
	 * el mensaje indica un problema con los parámetros del certificado
	 */
   	private static void showActivationError(String mensajeError){
   		try {
   			// The general text is the default; only the two service messages for no pending
   			// request or no pending download switch to the certificate-parameters text, so null or
   			// empty input keeps the default.
   			errorMessage = messages.getString("licenserequest.activation.dialog.error.message") + "\n" + messages.getString("licenserequest.activation.dialog.error.general");
   			if(mensajeError != null && !mensajeError.equals("") && (mensajeError.equals(ErrorMessages.MSG_NO_PENDING_REQUEST) || mensajeError.equals(ErrorMessages.MSG_NO_PENDING_DOWNLOADS))){
   				errorMessage = messages.getString("licenserequest.activation.dialog.error.message") + "\n" + messages.getString("licenserequest.activation.dialog.error.certificateparameters");
   			}
   			JOptionPane.showMessageDialog(null,errorMessage,messages.getString("licenserequest.activation.dialog.error.title"), JOptionPane.ERROR_MESSAGE);
		} catch (Exception e) {
			// If building the text fails, the dialog shows whatever errorMessage already held,
			// which may be the previous error or an empty string.
			logger.error("[showLicenseActivationError] Error recuperando código de activación.", e);
			JOptionPane.showMessageDialog(null,errorMessage,messages.getString("licenserequest.activation.dialog.error.title"), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Envia el correo con la petición de licencia al distribuidor correspondiente
	 * 
	 * @return true si se pudo enviar el correo con éxito
	 */
	public static boolean sendRequest(){
		// Reads senderEmail, requestBody, requestType and distributorProperties, all filled
		// earlier by the dialog; returns false on a bad address or any exception.
		boolean result = false;
		try {
			
			// An invalid sender address shows an error dialog and returns false without contacting
			// the mail server.
			if(isValidEmail(senderEmail)){
				MailSender mailSender = new MailSender();
				// Subject is application name, a space, the module, then " : " and a localized
				// text that depends on the request type, e.g. "App Pro : <text>".
				String subject = AppInfo.appName.concat(" ").concat(AppInfo.module);
				if(subject == null) subject = "test";
				
				if(requestType == 2){
					subject = subject.concat(" : " + messages.getString("licenserequest.sendmail.body"));
				}else{
					subject = subject.concat(" : " + messages.getString("licenserequest.sendmail.body2"));
				}
				
				mailSender.setSubject(subject);
				mailSender.setBody(requestBody);
				mailSender.setFrom2(senderEmail);
				// The recipient is the "mail" entry of distributor.properties as loaded by
				// loadDistributorInfo.
				mailSender.addRecipient(distributorProperties.getProperty("mail"));
				mailSender.setHost("smtp.mailhost.example");
				
				// The result of send(false) is what the method returns; exceptions are printed and
				// give false.
				result = mailSender.send(false);
				
			}else{
				
				JOptionPane.showMessageDialog(null,messages.getString("licenserequest.sendmail.error.message"),messages.getString("licenserequest.sendmail.error.title") ,JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	/**
	 * Método para comprobar que una cuenta de correo es válida
	 * 
	 * @param email cuenta de correo a comprobar
	 * @return true si la cuenta coincide con el patrón de correo
	 */
	private static boolean isValidEmail(String email){
		// Null or empty input is false without running the regex.
		boolean result = false;
		try {
			if(email != null && !email.equals("")){					
				
				Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");
				Matcher matcher= pattern.matcher(email);
				result = matcher.matches();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Método que recupera y muestra los datos del distribuidor
	 */
	private void loadDistributorInfo(){
		// The folder comes from the old-install config dir when InitConfig.detectOldInstall is
		// set, otherwise from the install config dir.
		String configDir = "";
		FileInputStream fis = null;
		try {
			if(InitConfig.detectOldInstall){
				configDir = InitConfig.getConfDir();
			}else{
				configDir = InitConfig.getInstallConfDir();
			}
			String propertiesPath = FileUtils.joinPaths(configDir,"distributor.properties");
			File distributorPropertiesFile = new File(propertiesPath);
			// A fresh empty Properties is set even if the file is missing, so the labels stay
			// blank and later lookups return null instead of stale values.
			distributorProperties = new Properties();
			if(distributorPropertiesFile.exists()){
				fis = new FileInputStream(distributorPropertiesFile);
				distributorProperties.load(fis);
				fis.close();
				
				// A key missing from the file leaves a null text on its label.
				nameValueLabel.setText(distributorProperties.getProperty("name"));
		    	telephoneValueLabel.setText(distributorProperties.getProperty("phone"));
		    	mailValueLabel.setText(distributorProperties.getProperty("mail"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Reflects the last activateLicense call: true after a written license, false after a caught
	 * exception, unchanged after a too-short reply.
	 */
	public static boolean isActivated() {
		return activated;
	}
	/**
	 * Last text built by showActivationError; empty until an activation error has been shown.
	 */
	public static String getErrorMessage() {
		return errorMessage;
	}

}
