/*
 * Builds a Swing panel that reports the verification of one electronic signature: the signer's
 * identity, issuing CA, signing time, format, commitments, production place, timestamp and
 * handwritten-image links, and a digest of the signature, followed by a block of check results. A
 * constructor adds a heading. creaContainer then stores the SignatureID in signatureVerification
 * and builds the signer rows. It calls creaTaskPane, which reads the same field and asks one
 * helper per check to pick a localized message, an icon and a row height. Every text row comes
 * from createTextPanel, which also reassigns the shared field datos1. setInitialMessage must run
 * before creaContainer, which consumes and clears that message. Any failure inside creaContainer
 * is shown in a red text row rather than thrown.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.crypto.signature.SignatureID;
import com.valnomex.esigna.api.gui.components.CommitmentDetailDialog;
import com.valnomex.esigna.api.gui.util.GUIUtil;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.StringToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.certificate.CertificateStatusResponse;
import com.valnomex.esigna.product.config.ProductProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

/**
 * Each call to creaContainer appends its rows to this same panel, so calling it twice stacks two
 * signature blocks under one heading.
 */
public class SignedDetailsPanel4 extends JPanel {
	
	/**
	 * Shared by the plain rows; the bold variant below marks the value printed under each label.
	 */
	private final Font verdana = new Font("verdana", Font.PLAIN, 10);
	
	private final Font verdanaNegrita = new Font("verdana", Font.BOLD, 10);
	
	/**
	 * Set only by creaContainer. creaTaskPane and getVerificationDate dereference it, so calling
	 * either before creaContainer fails with a NullPointerException. finalize clears it.
	 */
	private SignatureID signatureVerification;
	
	/**
	 * Overwritten by every creaMsg call, so it holds the icon label of the most recently built
	 * result row.
	 */
	private JLabel iconMsg = null;
	
	static int contador=1;
	
	/**
	 * Kept non-null: the setter maps null to an empty string, and creaContainer resets it to empty
	 * after showing it. The equals check in creaContainer relies on that.
	 */
	private String initialMessage = "";
	
	/**
	 * Loaded once per instance. getString throws MissingResourceException for an absent key;
	 * inside creaContainer that lands in the catch and is shown as red text.
	 */
	private ResourceBundle messages = LanguageFactory.getRsBundle("MessagesGUI");

	/**
	 * Reassigned from ProductProperties on every creaTaskPane call, so a change to the property
	 * takes effect on the next build.
	 */
	private boolean checkRevocation = false;
	
	/**
	 * Starts as "CRL". When revocation checking is on, creaTaskPane replaces it with the
	 * signature's method, falling back to "CRL" on null, so createRevocationMessagePanel can call
	 * equals on it without a null check.
	 */
	private String revMethod = "CRL";
	
	/**
	 * Null when the no-argument constructor is used. It is passed as the owner to the certificate,
	 * commitment and image listeners.
	 */
	private JFrame parent;
	
	/**
	 * Assigned in both constructors before any HTML row is built; only the three-argument
	 * createTextPanel embeds it in the HTML head.
	 */
	private String cssStyle;
	
	/**
	 * Display labels that checkSignatureFormat returns for the raw format codes reported by the
	 * signature.
	 */
	private String SIGNATURE_FORMAT_PKCS7 = "CMS/PKCS#7";
	private String SIGNATURE_FORMAT_CADES = "CAdES";
	private String SIGNATURE_FORMAT_XADES = "XAdES";
	private String SIGNATURE_FORMAT_XMLDSIG = "XMLDSig";
	private String SIGNATURE_FORMAT_PADES = "PAdES";
	/**
	 * Labels that checkSignatureSubFormat returns; creaContainer appends them after a hyphen, e.g.
	 * "CAdES" plus "T" gives "CAdES-T".
	 */
	private String SIGNATURE_SUBFORMAT_BES = "BES";
	private String SIGNATURE_SUBFORMAT_EPES = "EPES";
	private String SIGNATURE_SUBFORMAT_T = "T";
	private String SIGNATURE_SUBFORMAT_C = "C";
	private String SIGNATURE_SUBFORMAT_XL = "XL";
	private String SIGNATURE_SUBFORMAT_A = "A";
	private String SIGNATURE_SUBFORMAT_PADES_BASIC = "BASIC";
	private String SIGNATURE_SUBFORMAT_PADES_LTV = "LTV";
	
	private static final LogToolbox log = LogToolbox.createLogInstance(SignedDetailsPanel4.class.getName());
	
	/**
	 * Bounding box for the handwritten-signature thumbnail, passed together with true to
	 * GUIUtil.resizeImage.
	 */
	private static final int DEFAULT_IMAGE_WIDTH = 128;
	
	private static final int DEFAULT_IMAGE_HEIGHT = 128;

	/**
	 * Shared scratch reference. Every createTextPanel call replaces it with the new pane, so each
	 * pane must be added or styled before the next call overwrites the field.
	 */
	JTextPane datos1;
	
	/**
	 * initComponents sets a bevel and defaults first; the lines below then override the layout and
	 * background and add the heading followed by a 4 px gap.
	 */
	public SignedDetailsPanel4() {
		initComponents();
		
		cssStyle = "<style type=\"text/css\"> p {text-align: center; margin-top:0px;margin-bottom:0px;margin-right:0px;margin-left: 2%;padding-top:0px;padding-bottom:0px;padding-right:0px;padding-left:0px;}" +
        	    "</style>";
		
		
		// The heading is capped at 24 px. Its colours are set after creation to override the grey
		// defaults that createTextPanel applies.
		datos1 = createTextPanel(messages.getString("firmas"),24);
		datos1.setBackground(new Color(41,69,133));
	    datos1.setFont(new Font("Arial",Font.BOLD,14));
	    datos1.setForeground(Color.WHITE);
	    // createTextPanel disables the pane, and a disabled text component paints with its
	    // disabled text colour, so the white text needs this line and not only setForeground.
	    datos1.setDisabledTextColor(Color.WHITE);
	    datos1.setAlignmentX(0.0f);
	    // Repeats the BoxLayout from initComponents. The white background replaces the UIManager
	    // colour chosen there.
	    setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
	    setBackground(new Color(255,255,255));	    
	    add(datos1);
	    // Adds a fixed 4 px vertical gap between the heading and the first block.
	    add(Box.createRigidArea(new Dimension(0,4)));	    
	}

	/**
	 * Same heading as the no-argument constructor, but it keeps the frame for the dialogs opened
	 * from the links and adds no spacer after the heading.
	 */
	public SignedDetailsPanel4(JFrame parent) {
		
		initComponents();
		
		cssStyle = "<style type=\"text/css\"> p {text-align: center; margin-top:0px;margin-bottom:0px;margin-right:0px;margin-left: 2%;padding-top:0px;padding-bottom:0px;padding-right:0px;padding-left:0px;}" +
        	    "</style>";
		
		this.parent = parent;
		datos1 = createTextPanel(messages.getString("firmas"),24);
		datos1.setBackground(new Color(41,69,133));
	    datos1.setFont(new Font("Arial",Font.BOLD,14));
	    datos1.setForeground(Color.WHITE);
	    datos1.setDisabledTextColor(Color.WHITE);
	    datos1.setAlignmentX(0.0f);
	    setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
	    setBackground(new Color(255,255,255));	    
	    add(datos1);
	    
	}
	
	/**
	 * Applies the base look shared by both constructors: a vertical BoxLayout, the UIManager
	 * colour under "Button.disabledShadow", and a raised bevel border.
	 */
	private void initComponents() {
		
		this.setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
		this.setBackground( UIManager.getDefaults().getColor("Button.disabledShadow")  );		
		setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
	}
	
	/**
	 * Null is stored as an empty string so that creaContainer can test the message with equals.
	 */
	public void setInitialMessage(String message) {
		if(message!= null) {
			this.initialMessage =  message;
		}
		else {
			this.initialMessage = "";
		}
	}
	
	/**
	 * Builds the results block in this order: heading, overall verdict, integrity, validity,
	 * optional revocation, and trust. Each row comes from one helper. It needs
	 * signatureVerification and its certificate response to be non-null. The heading text comes
	 * from the bundle key detallesFirma.
	 */
	public JPanel creaTaskPane(String nombre) throws Exception {
		
		JPanel actionPane = null;
		String msgSign = "";
		
		try {	
			actionPane = new JPanel();
			actionPane.setLayout(new BoxLayout(actionPane,BoxLayout.Y_AXIS));
			
			datos1 = createTextPanel(messages.getString("detallesFirma"),16);						
			actionPane.add(datos1);	
			
			CertificateStatusResponse certResp = signatureVerification.getCertResponse();
			// This one code from the certificate response feeds both the validity and the
			// revocation helpers. Each helper picks its message from the code together with the
			// verification-date kind.
			int certCheck = certResp.getRevocationResultFinal();
				
			// A result of 0 shows the invalid text, 1 shows the valid text, and any other value
			// shows the partially valid text.
			switch(signatureVerification.getResfinal()){
			case 0: msgSign +=  messages.getString("invalida");  break;
			case 1: msgSign +=  messages.getString("valida");    break;
			default:msgSign +=  messages.getString("parcialValida"); 
			}
		
			// The verdict row is 20 px high and bold.
			datos1 = createTextPanel(msgSign,20);
			datos1.setFont(verdanaNegrita);
		    actionPane.add(datos1);						
		    // The heights passed here (25, 40, 40, 30) are defaults; the validity and revocation
		    // helpers may replace them with taller values for longer messages.
		    actionPane.add(createIntegridadMessagePanel(signatureVerification.getIntegridad(),25));
		    actionPane.add(createValidezMessagePanel(signatureVerification.getValido(),certCheck,signatureVerification.getVerificationDateValidity(),40));
		    
		    checkRevocation =ProductProperties.isRevocationCheckActivated();
		    
		    // When checking is off, no revocation row is added and revMethod keeps whatever value
		    // it had before.
		    if (checkRevocation){
		    	revMethod = signatureVerification.getRevocationMethod();
		    	
		    	// Keeps revMethod non-null for the equals calls in createRevocationMessagePanel.
		    	if (revMethod==null)
		    		revMethod = "CRL";
		    	
		    	actionPane.add(createRevocationMessagePanel(signatureVerification.getRevocado(),certCheck,signatureVerification.getVerificationDateValidity(),revMethod,40));
		    			    
		    }
		    
			actionPane.add(createConfianzaMessagePanel(signatureVerification.getConfianza(),30));		
		} catch (Exception Ex) {
			throw Ex;
		}
		return actionPane;
	}
	
	/**
	 * integridad 1 gives the OK text with the tick image, 0 gives the error text and image, and
	 * any other value gives the question-mark image. Each image is loaded from the classpath; if a
	 * resource is missing, getResource returns null and the ImageIcon constructor fails.
	 */
	private JPanel createIntegridadMessagePanel(int integridad, int panelSize) throws Exception {
		String msgIntegridad = "";
		JPanel integridadPanel = null;
		ImageIcon icon = null;
		
		try {
			if (integridad==1) {
				msgIntegridad += messages.getString("integridad.ok");
				icon = new ImageIcon(this.getClass().getResource("/imagenes/correcto.gif"));
			} else if (integridad == 0) { 
				msgIntegridad += messages.getString("integridad.err");
				icon = new ImageIcon(this.getClass().getResource("/imagenes/error.gif"));
			} else { 
				msgIntegridad += messages.getString("intefridad.doc");
				icon = new ImageIcon(this.getClass().getResource("/imagenes/interrogante.gif"));
			}
			integridadPanel = creaMsg(icon,msgIntegridad,panelSize);
		} catch (Exception Ex) {
			throw Ex;
		}
		return integridadPanel;
	}
	
	/**
	 * validez 1 picks its message from which of two code groups certCheck is in (35/17/20/38 or
	 * 59/53/56/62, or 0) combined with verificationDate 1, 2 or 3. Trace: validez 1, certCheck 20,
	 * verificationDate 1 skips both date-2 branches and matches the third branch, giving
	 * "validez.ok.timestamp", the tick image and height 35. certCheck 0 with date 3 gives the
	 * unverified-timestamp text at height 50.
	 */
	private JPanel createValidezMessagePanel(int validez, int certCheck, int verificationDate, int panelSize) throws Exception {
		String msgValido = "";
		JPanel validezPanel = null;
		ImageIcon icon = null;
		
		try {		
			if (validez==1){
				// Message depends on the certificate check result and on the kind of verification date
				if ( (certCheck==35 || certCheck==17 || certCheck==20 || certCheck==38)
						&& verificationDate == 2) {
					// Rows for verification-date kinds 1 and 2 become 35 px and rows for kind 3
					// become 50 px; other cases keep the height the caller passed.
					panelSize=35;
					msgValido+= messages.getString("validez.parcial.fechafirma"); 
					icon = new ImageIcon(this.getClass().getResource("/imagenes/interrogante.gif"));
				}
				else if ( (certCheck==59 || certCheck==53 || certCheck==56 || certCheck==62)
							 && verificationDate == 2){
							 panelSize=35;
							 msgValido+= messages.getString("validez.parcial.notyetvalid.fechafirma"); 
							 icon = new ImageIcon(this.getClass().getResource("/imagenes/interrogante.gif"));
				}
				else if ( (certCheck==35 || certCheck==17 || certCheck==20 || certCheck==38)
						&& verificationDate == 1){
					panelSize=35;
					msgValido+= messages.getString("validez.ok.timestamp"); 
					icon = new ImageIcon(this.getClass().getResource("/imagenes/correcto.gif"));
				}
				else if ( (certCheck==59 || certCheck==53 || certCheck==56 || certCheck==62)
						&& verificationDate == 1){
					    panelSize=35;
						msgValido+= messages.getString("validez.ok.notyetvalid.timestamp"); 
						icon = new ImageIcon(this.getClass().getResource("/imagenes/correcto.gif"));
				}
				
				else if ( (certCheck==35 || certCheck==17 || certCheck==20 || certCheck==38) 
						&& verificationDate == 3){
						panelSize=50;
						msgValido+= messages.getString("validez.expiredactual.ok.unverified.timestamp"); 
						icon = new ImageIcon(this.getClass().getResource("/imagenes/interrogante.gif"));
				}
				
				else if ( (certCheck==59 || certCheck==53 || certCheck==56 || certCheck==62) 
						&& verificationDate == 3){
						panelSize=50;
						msgValido+= messages.getString("validez.noyetvalid.ok.unverified.timestamp");
						icon = new ImageIcon(this.getClass().getResource("/imagenes/interrogante.gif"));
				}
				else if (certCheck==0
						&& verificationDate == 3){
						panelSize=50;
						msgValido+= messages.getString("validez.ok.unverified.timestamp"); 
						icon = new ImageIcon(this.getClass().getResource("/imagenes/interrogante.gif"));
				}
				
				else{
					msgValido+= messages.getString("validez.ok"); 
					icon = new ImageIcon(this.getClass().getResource("/imagenes/correcto.gif"));
				}
			}
			else if (validez==0) {
					// With verificationDate 0 the text is a fixed Spanish literal rather than a
					// bundle entry, so it does not change with the bundle's language.
					if(verificationDate == 0){
						msgValido+= "El certificado no es v\u00e1lido actualmente";
						icon = new ImageIcon(this.getClass().getResource("/imagenes/error.gif"));
					}
					else{
						msgValido+= messages.getString("validez.err");
						icon = new ImageIcon(this.getClass().getResource("/imagenes/error.gif"));
					}
			} else {
				msgValido += messages.getString("validez.no");
				icon = new ImageIcon(this.getClass().getResource("/imagenes/interrogante.gif"));
			}
			validezPanel = creaMsg(icon,msgValido,panelSize);
		} catch (Exception Ex) {
			throw Ex;
		}
		return validezPanel;
	}
	
	/**
	 * revocado 1 always gives the revoked error, whatever certCheck is. revocado 0 selects by
	 * certCheck in {5,12,20,38} combined with verificationDate, then by method: OCSP and
	 * OCSP_CHAIN share keys, and unknown methods use the CRL keys. Trace: revocado 0, certCheck
	 * 12, date 3, "OCSP" gives "revocacion.ocsp.ok.timestamp" followed by "unverified.timestamp",
	 * with the question-mark image and height 70.
	 */
	private JPanel createRevocationMessagePanel(int revocado, int certCheck, int verificationDate, String revMethod, int panelSize) throws Exception {
		String revocationMessage = "";
		JPanel revocationPanel = null;
		ImageIcon icon = null;
		
		try {		
			if (revocado==1) { 
				log.debug("Ever.getRevocado() == 1");
				revocationMessage = messages.getString("revocacion.err");
				icon = new ImageIcon(this.getClass().getResource("/imagenes/error.gif"));
			} else if (revocado==0) { 
				
				if ( (certCheck==5||certCheck==12||certCheck==20||certCheck==38) 
						&& verificationDate == 2) {
					panelSize=40;
					// revMethod here is the parameter, which shadows the field; equals on it needs
					// a non-null value, which creaTaskPane guarantees.
					if (revMethod.equals("CRL"))
						revocationMessage += messages.getString("revocacion.crl.parcial.fechafirma");
					else if (revMethod.equals("OCSP"))
						revocationMessage += messages.getString("revocacion.ocsp.parcial.fechafirma");
					else if (revMethod.equals("OCSP_CHAIN"))
						revocationMessage += messages.getString("revocacion.ocsp.parcial.fechafirma");
					else if (revMethod.equals("LDAP"))
						revocationMessage += messages.getString("revocacion.ldap.parcial.fechafirma");
					else if (revMethod.equals("REVOCATION_LIST"))
						revocationMessage += messages.getString("revocacion.revvalues.parcial.fechafirma");
					else
						revocationMessage += messages.getString("revocacion.crl.parcial.fechafirma");
					
					icon = new ImageIcon(this.getClass().getResource("/imagenes/interrogante.gif"));
				}
				else if ( (certCheck==5||certCheck==12||certCheck==20||certCheck==38) 
						&& verificationDate == 1) {
					panelSize=40;
					if (revMethod.equals("CRL"))
						revocationMessage += messages.getString("revocacion.crl.ok.timestamp");
					else if (revMethod.equals("OCSP"))
						revocationMessage += messages.getString("revocacion.ocsp.ok.timestamp");
					else if (revMethod.equals("OCSP_CHAIN"))
						revocationMessage += messages.getString("revocacion.ocsp.ok.timestamp");
					else if (revMethod.equals("LDAP"))
						revocationMessage += messages.getString("revocacion.ldap.ok.timestamp");
					else if (revMethod.equals("REVOCATION_LIST"))
						revocationMessage += messages.getString("revocacion.revvalues.ok.timestamp");
					else
						revocationMessage += messages.getString("revocacion.crl.ok.timestamp");
					
					icon = new ImageIcon(this.getClass().getResource("/imagenes/correcto.gif"));
				}
				
				else if ( (certCheck==5||certCheck==12||certCheck==20||certCheck==38) 
						&& verificationDate == 3) {
					panelSize=70;
					if (revMethod.equals("CRL"))
						revocationMessage += messages.getString("revocacion.crl.ok.timestamp");
					else if (revMethod.equals("OCSP"))
						revocationMessage += messages.getString("revocacion.ocsp.ok.timestamp");
					else if (revMethod.equals("OCSP_CHAIN"))
						revocationMessage += messages.getString("revocacion.ocsp.ok.timestamp");
					else if (revMethod.equals("LDAP"))
						revocationMessage += messages.getString("revocacion.ldap.ok.timestamp");
					else if (revMethod.equals("REVOCATION_LIST"))
						revocationMessage += messages.getString("revocacion.revvalues.ok.timestamp");
					else
						revocationMessage += messages.getString("revocacion.crl.ok.timestamp");
					
					
					// The second key is concatenated with no separator, so any spacing between the
					// two sentences has to come from the bundle texts.
					revocationMessage += messages.getString("unverified.timestamp");
					icon = new ImageIcon(this.getClass().getResource("/imagenes/interrogante.gif"));
				}
				else if (certCheck==0 
						&& verificationDate == 3) {
					panelSize=70;
					if (revMethod.equals("CRL"))
						revocationMessage += messages.getString("revocacion.ok");
					else if (revMethod.equals("OCSP"))
						revocationMessage += messages.getString("revocacion.ocsp.ok");
					else if (revMethod.equals("OCSP_CHAIN"))
						revocationMessage += messages.getString("revocacion.ocsp.ok");
					else if (revMethod.equals("LDAP"))
						revocationMessage += messages.getString("revocacion.ldap.ok");
					else if (revMethod.equals("REVOCATION_LIST"))
						revocationMessage += messages.getString("revocacion.revvalues.ok");
					else
						revocationMessage += messages.getString("revocacion.ok");
					
					revocationMessage += messages.getString("unverified.timestamp");
					icon = new ImageIcon(this.getClass().getResource("/imagenes/interrogante.gif"));
				}
				else {
					// In the fallback branch only the revocation-list method changes the height;
					// the other methods keep the caller's value.
					if (revMethod.equals("CRL"))
						revocationMessage += messages.getString("revocacion.ok");
					else if (revMethod.equals("OCSP"))
						revocationMessage += messages.getString("revocacion.ocsp.ok");
					else if (revMethod.equals("OCSP_CHAIN"))
						revocationMessage += messages.getString("revocacion.ocsp.ok");
					else if (revMethod.equals("LDAP"))
						revocationMessage += messages.getString("revocacion.ldap.ok");
					else if (revMethod.equals("REVOCATION_LIST")) {
						panelSize=40;
						revocationMessage += messages.getString("revocacion.revvalues.ok");
					}
					else
						revocationMessage += messages.getString("revocacion.ok");
					
					icon = new ImageIcon(this.getClass().getResource("/imagenes/correcto.gif"));
				}
			} else {
				// Any revocado other than 0 or 1 gives the not-checked message.
				revocationMessage += messages.getString("revocacion.no");
				icon = new ImageIcon(this.getClass().getResource("/imagenes/interrogante.gif"));
			}
			revocationPanel = creaMsg(icon,revocationMessage,panelSize);
		} catch (Exception Ex) {
			throw Ex;
		}
		return revocationPanel;
	}
	
	/**
	 * confianza 1 gives the trusted text and tick, 0 gives the untrusted text and error image, and
	 * any other value gives the question-mark image. Each case also writes a debug line.
	 */
	private JPanel createConfianzaMessagePanel(int confianza, int panelSize) throws Exception {
		String msgConfianza = "";
		JPanel ConfianzaPanel = null;
		ImageIcon icon = null;
		
		try {
			if (confianza == 1) { 
				log.debug("Ever.getConfianza() == 1");
				msgConfianza += messages.getString("confianza.ok");
				icon = new ImageIcon(this.getClass().getResource("/imagenes/correcto.gif"));
			} else if (confianza ==0) {
				log.debug("Ever.getConfianza() == 0");
				msgConfianza += messages.getString("confianza.err");
				icon = new ImageIcon(this.getClass().getResource("/imagenes/error.gif")); 
			} else { 
				log.debug("Ever.getConfianza() == 2No confiamos");
				msgConfianza += messages.getString("confianza.no");
				icon = new ImageIcon(this.getClass().getResource("/imagenes/interrogante.gif"));
			}
			ConfianzaPanel = creaMsg(icon,msgConfianza,panelSize);
		} catch (Exception Ex){
			throw Ex;
		}
		return ConfianzaPanel;
	}
	 
	/**
	 * Drops the references to the signature and the shared pane, then calls JPanel's finalize. Any
	 * Throwable is printed and not propagated.
	 */
	@Override
	public void finalize() {
		try {
			if(signatureVerification!=null) {
				signatureVerification = null;
			}
			datos1 = null;
			super.finalize();
		} catch(Throwable Ex) {
			Ex.printStackTrace();
		}		
	}
	
	/**
	 * Builds an HTML pane that shows msg in bold followed by msg2 in plain text, inside one
	 * paragraph styled by cssStyle. Both strings are placed into the markup as they are, so
	 * callers must pass text that is already valid HTML.
	 */
	protected JTextPane createTextPanel(String msg,String msg2,int height) {
		
		String html = "";
		datos1 = new JTextPane();
		datos1.setContentType("text/html");
		
	    datos1.setMargin(new Insets(0, 2, 0, 0));
	    datos1.setFont(verdana); 
	    html = "<head>" + cssStyle + "</head>"+ "<body><p><b><font face=\"verdana\" size=\"2\" >"+ msg +"</font></b><font face=\"verdana\" size=\"2\" >"+msg2+"</font></p></body>";
	    datos1.setText(html);
	    // BoxLayout respects maximum sizes, so this height caps how tall the row can grow, while
	    // the 1024 px width lets it stretch across the panel.
	    datos1.setMaximumSize(new Dimension(1024,height));
	    // The pane is disabled so the text cannot be edited. Its text then paints in the disabled
	    // colour, which is why callers recolour rows through setDisabledTextColor.
	    datos1.setEnabled(false);
	    datos1.setDisabledTextColor(Color.BLACK);
	    datos1.setAlignmentX(0.0f);
	    datos1.setBackground(new Color(235,235,235));
	    return datos1;
	}
	
	/**
	 * Plain-text counterpart of the method above. The content type is left at JTextPane's default,
	 * so "\r\n" breaks from wrapInLines or getInGroups show as separate lines and nothing is read
	 * as markup. Like the other builder, it replaces datos1.
	 */
	private JTextPane createTextPanel(String msg,int height) {
		datos1 = new JTextPane();
	    datos1.setMargin(new Insets(0, 2, 0, 0));
	    datos1.setFont(verdana); 
	    datos1.setText(msg);
	    datos1.setMaximumSize(new Dimension(1024,height));
	    datos1.setEnabled(false);
	    datos1.setDisabledTextColor(Color.BLACK);
	    datos1.setAlignmentX(0.0f);
	    datos1.setBackground(new Color(235,235,235));
	    return datos1;
	}

	/**
	 * Builds one result row: a fixed 20x26 icon label followed by a text pane of the given height,
	 * left-aligned with a 4 px gap. Both the row and the text carry the full message as a tooltip,
	 * so text cut off by the height cap can still be read.
	 */
	private JPanel creaMsg(Icon icon,String msg,int textHeight) {
		JPanel datos2 = new JPanel();
		
		ToolTipManager.sharedInstance().registerComponent(datos2);
		datos2.setToolTipText(msg);
		datos2.setAlignmentX(0.0f);
		datos2.setLayout(new FlowLayout(FlowLayout.LEFT,4,0));
		datos2.setMaximumSize(new Dimension(1024,textHeight));		
		JTextPane area = createTextPanel(msg,textHeight);
		area.setToolTipText(msg);
		iconMsg = new JLabel();		
		iconMsg.setIcon(icon);
		iconMsg.setPreferredSize(new Dimension(20,26));
		datos2.setBackground(new Color(235,235,235));
		area.setBackground(new Color(235,235,235));
		iconMsg.setBackground(new Color(235,235,235));
		datos2.add(iconMsg);
		datos2.add(area);
		
		return datos2;
	}
	

	/**
	 * Everything is built first and added to this panel only at the end: the optional message, the
	 * signer data, then the result block. If any step throws before that point, none of the partly
	 * built panels are shown; only a red pane with the exception text is added.
	 */
	public void creaContainer(SignatureID lEver) {
		Date signatureDate = null;
		SimpleDateFormat sdf=null;
		JPanel messagePanel = null;
		try {
			signatureVerification = lEver;
	
			// The message is wrapped at 46 characters into a red row 55 px high.
			if (!initialMessage.equals("")){ 
				messagePanel = new JPanel();
				messagePanel.setLayout(new BoxLayout(messagePanel,BoxLayout.Y_AXIS));
				messagePanel.setAlignmentX(0);
				messagePanel.setBackground(Color.WHITE);
				
				datos1 = createTextPanel(StringToolbox.wrapInLines(initialMessage, 46),55);
				datos1.setDisabledTextColor(Color.RED);
				// Cleared here, so the message appears only once unless setInitialMessage is
				// called again before the next build.
				initialMessage = "";
				messagePanel.add(datos1);
			}
			JPanel personalData = new JPanel();
			
			personalData.setLayout(new BoxLayout(personalData,BoxLayout.Y_AXIS));
			personalData.setAlignmentX(0.0f);
			personalData.setBackground(new Color(235,235,235));
			
			// The signer row starts with a middle-dot bullet; a null name is treated as empty.
			String msgPor = " \u00b7 ";
			int altura = 22;
			String nameSigner = signatureVerification.getNameSigner();
			if (nameSigner == null) nameSigner = "";
			// Wraps the name at 55 characters and indents each continuation line by three spaces
			// so that it lines up after the bullet; ln counts the resulting lines.
			msgPor += StringToolbox.wrapInLines(nameSigner, 55).replace("\r\n", "\r\n   ");
			int ln =  msgPor.split("\r\n").length;
			// Each optional line (organization, unit, role or title) adds 15 px to the 22 px base.
			// Trace: a name wrapped over 3 lines plus an organization gives altura 37, and the
			// height passed becomes 37 + 2*12 = 61.
			if (signatureVerification.getSignerOrganization() != null && !signatureVerification.getSignerOrganization().equals("")) {
				msgPor += "\n . " + signatureVerification.getSignerOrganization();
				altura+=15;
			}
			if (signatureVerification.getSignerDepartment() != null && !signatureVerification.getSignerDepartment().equals("")) {
				msgPor += "\n . "  + messages.getString("Unidad") + ": " + signatureVerification.getSignerDepartment();
				altura+=15;
			}
			// Claimed roles take precedence: the title is shown only when the roles array is null,
			// and an empty roles array shows neither.
			if (signatureVerification.getClaimedRoles()==null){
				if(signatureVerification.getSignerTitle() != null && signatureVerification.getSignerTitle().length() > 0) {
					msgPor += "\n . " + messages.getString("Cargo") + ": " + signatureVerification.getSignerTitle();
					altura+=15;
				}
			}
			else{
				if(signatureVerification.getClaimedRoles().length > 0) {
					msgPor += "\n . " + messages.getString("RolFirmante") + ": ";
					// Joins the roles with " / " and no trailing separator, so {"A","B"} becomes
					// "A / B".
					for (int i=0;i<signatureVerification.getClaimedRoles().length;i++){
						if (i!=signatureVerification.getClaimedRoles().length-1 ) 
							msgPor+= signatureVerification.getClaimedRoles()[i] + " / ";
						else msgPor+= signatureVerification.getClaimedRoles()[i];
					}
					altura+=15;
				}
			}

			// Adds 12 px for each extra line of the wrapped name, on top of the height for the
			// optional lines.
			datos1 = createTextPanel(msgPor, altura+(ln-1)*12);
			datos1.setFont(new Font("Verdana",Font.PLAIN,12));
			datos1.setDisabledTextColor(new Color(41,69,133));
			datos1.setBackground(new Color(200,220,245));			
			personalData.add(datos1);
			
			datos1 = createTextPanel(messages.getString("emitido"),14);
			personalData.add(datos1);
			// Shows the issuing CA in bold. An info icon inserted into the same pane opens the
			// certificate issuer's name in RFC 1779 form, which requires getCertificate to be
			// non-null.
			msgPor= "   " + signatureVerification.getCA();
			datos1 = createTextPanel(msgPor,18);
			datos1.setFont(verdanaNegrita);
			JLabel lab_img = new JLabel(new ImageIcon(this.getClass().getResource("/imagenes/info16.gif")));
			lab_img.setToolTipText(messages.getString("CASignedDetailsPanel"));
			lab_img.addMouseListener(new InfoClickMouseAdapter(signatureVerification.getCertificate().getIssuerX500Principal().getName("RFC1779")));
			datos1.insertComponent(lab_img);			
			personalData.add(datos1);
			
			JLabel cabMasInfo2 = new JLabel();
			cabMasInfo2.setFont(verdana);
			cabMasInfo2.setText(" " + messages.getString("cerInfoCab"));
			
			// A two-row grid holds the header label above a clickable link; the link's listener
			// receives the whole SignatureID and the parent frame.
			JPanel datos2b = new JPanel(new GridLayout(2,1));
			datos2b.setMaximumSize(new Dimension(1024,50));
			datos2b.setAlignmentX(0.0f);
			datos2b.setBackground(new Color(235,235,235));
			
			JLabel masinfo2 = new JLabel();
			masinfo2.setFont(verdana);
			Dimension dimension = new Dimension(5,30);
			masinfo2.setPreferredSize(dimension);
			masinfo2.setText("    " + messages.getString("cerInfo"));
			masinfo2.addMouseListener(new CertificateInformationPanel(signatureVerification,parent));
			masinfo2.setIcon(new ImageIcon(this.getClass().getResource("/imagenes/cer.gif")));
			GUIUtil.configureHyperlinkLabel(masinfo2);
			datos2b.add(cabMasInfo2);
			datos2b.add(masinfo2);
			personalData.add(datos2b);
			
			// The signing time is formatted twice with the same pattern: once in UTC for the
			// tooltip and once in the JVM default time zone for the visible text.
			signatureDate = signatureVerification.getSigningTime();
			String utcDate = "";
			String sigDate = "";
			if (signatureDate != null){
				sdf = new SimpleDateFormat("dd-MM-yyyy H:mm:ss z");
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			    utcDate = sdf.format(signatureDate);
			    sdf.setTimeZone(TimeZone.getDefault());
			    sigDate = sdf.format(signatureDate);
			}
			
			       // The label and value rows appear only when a signing time exists, because
			       // sigDate stays empty otherwise.
			       if (!sigDate.equals("")){
					datos1 = createTextPanel(messages.getString("fechaHora"), 14);
					personalData.add(datos1);
					msgPor= "   " + sigDate;
					datos1 = createTextPanel(msgPor, 14);
					datos1.setToolTipText(utcDate);
					datos1.setFont(verdanaNegrita);
					datos1.setMargin(new Insets(0,0,6,0));
					personalData.add(datos1);
			    }
				
			// Shown only for a non-empty format. An advanced signature without a timestamp flag
			// gets "-" plus the subformat label: format "CMS" with profile "ES-T" gives "
			// CAdES-T". With the flag set, "CMS" maps to the document-timestamp label and no
			// subformat is appended.
			if (signatureVerification.getSignatureFormat() != null && !signatureVerification.getSignatureFormat().equals("")) {
				if (signatureVerification.isAdvancedSignature()) {
					
					datos1 = createTextPanel(messages.getString("signeddetailspanel.format"),14);
					personalData.add(datos1);
					
					if (signatureVerification.getIsTimeStamp())
						msgPor = "   "+ checkSignatureFormat(signatureVerification.getSignatureFormat(), signatureVerification.getIsTimeStamp(), signatureVerification.isAdvancedSignature());
					else
						msgPor = "   "+ checkSignatureFormat(signatureVerification.getSignatureFormat(), signatureVerification.getIsTimeStamp(), signatureVerification.isAdvancedSignature()) + "-" + checkSignatureSubFormat(signatureVerification.getAdvancedProfile());
					datos1 = createTextPanel(msgPor, 14);
					datos1.setToolTipText(msgPor);
					datos1.setFont(verdanaNegrita);
					datos1.setMargin(new Insets(0,0,6,0));
					personalData.add(datos1);
				} else {
					
					datos1 = createTextPanel(messages.getString("signeddetailspanel.format"),14);
					personalData.add(datos1);
				    // For a non-advanced signature only the format label is shown; "XADES", for
				    // example, maps to "XMLDSig".
				    msgPor = "   "+ checkSignatureFormat(signatureVerification.getSignatureFormat(), signatureVerification.getIsTimeStamp(), signatureVerification.isAdvancedSignature());					
				    datos1 = createTextPanel(msgPor,14);
					datos1.setToolTipText(msgPor);
					datos1.setFont(verdanaNegrita);
					datos1.setMargin(new Insets(0,0,6,0));
					personalData.add(datos1);
				}
			}
			
			// The map keys are commitment ids and each value is cast to an ArrayList of qualifier
			// strings. A value of another type, or a null value, throws and ends the build in the
			// outer catch. Each id gets its own clickable row, with a tooltip from
			// CommitmentDetailDialog.
			if (signatureVerification.getCommitmentTypeIndications() != null && !signatureVerification.getCommitmentTypeIndications().isEmpty()) {
				datos1 = createTextPanel(messages.getString("signeddetailspanel.commitment"),14);
				personalData.add(datos1);
				
				Set commitments = signatureVerification.getCommitmentTypeIndications().keySet();
				
				Iterator it = commitments.iterator();
				while (it.hasNext()) {
					String id = (String) it.next();
					ArrayList<String> qualifiers = (ArrayList) signatureVerification.getCommitmentTypeIndications().get(id);

					JPanel datos1b = new JPanel(new FlowLayout(FlowLayout.LEFT,8,0));
					datos1b.setMaximumSize(new Dimension(1024,24));
					datos1b.setAlignmentX(0.0f);
					datos1b.setBackground(new Color(235,235,235));
					
					JLabel masinfo = new JLabel();
					masinfo.setFont(verdana);
					masinfo.setText(" " + id);
					masinfo.addMouseListener(new CommitmentDetailListener(parent, id, qualifiers.toArray(new String[]{})));
					masinfo.setToolTipText(CommitmentDetailDialog.describeCommitment(id));
					GUIUtil.configureHyperlinkLabel(masinfo);
					datos1b.add(masinfo);
					
					personalData.add(datos1b);
				}
			}
			
			// The place row appears if any of the four parts is non-null; empty strings still
			// count as present.
			if (signatureVerification.getCity() != null || signatureVerification.getStateOrProvince() != null
					|| signatureVerification.getPostalCode() != null || signatureVerification.getCountryName() != null) {
				
				datos1 = createTextPanel(messages.getString("signeddetailspanel4.signatureproductionplace.title"), 14);
				personalData.add(datos1);
				
				// Trace: city "X", postal code "1" and country "Y" give "   X - 1 - , Y". A
				// country alone gives "   Y", because the trimmed text is empty and no comma is
				// added.
				msgPor = "   ";
				
				if (signatureVerification.getCity() != null)
					msgPor += signatureVerification.getCity();
				
				if (signatureVerification.getPostalCode() != null) 
					msgPor += " - " + signatureVerification.getPostalCode() + " - ";
				
				if (signatureVerification.getStateOrProvince() != null)
					msgPor += "( " + signatureVerification.getStateOrProvince() + " )";				
				
				if (signatureVerification.getCountryName() != null) {
					if (msgPor.trim().isEmpty()) {
						msgPor += signatureVerification.getCountryName();
					}
					else {
						msgPor += ", " + signatureVerification.getCountryName();
					}
				}
				datos1 = createTextPanel(msgPor, 14);
				datos1.setToolTipText(messages.getString("signeddetailspanel4.signatureproductionplace.tooltip"));
				datos1.setFont(verdanaNegrita);
				datos1.setMargin(new Insets(0,0,6,0));
				personalData.add(datos1);
			}
			
			// The verify link's listener receives lEver, which is the same object as
			// signatureVerification.
			if (signatureVerification.getSignatureTimestamp() != null){
				datos1 = createTextPanel(messages.getString("hastsp"),14);
				personalData.add(datos1);
				
				JPanel datos1b = new JPanel(new FlowLayout(FlowLayout.LEFT,8,0));
				datos1b.setMaximumSize(new Dimension(1024,24));
				datos1b.setAlignmentX(0.0f);
				datos1b.setBackground(new Color(235,235,235));
				
				JLabel masinfo = new JLabel();
				masinfo.setFont(verdana);
				masinfo.setText(" " + messages.getString("tspverify"));
				masinfo.addMouseListener(new TimeStampMouseAdapter(lEver));
				GUIUtil.configureHyperlinkLabel(masinfo);
				datos1b.add(masinfo);
				
				personalData.add(datos1b);
			}
			
			if (signatureVerification.getB64SignatureImage() != null) {
				datos1 = createTextPanel(messages.getString("signeddetailspanel4.handwrittenimagesignature"),50);
				 
				personalData.add(datos1);
				
				JPanel datos1b = new JPanel(new FlowLayout(FlowLayout.LEFT,8,0));
				datos1b.setMaximumSize(new Dimension(1024,24));
				datos1b.setAlignmentX(0.0f);
				datos1b.setBackground(new Color(235,235,235));
				
				JLabel masinfo = new JLabel();
				masinfo.setFont(verdana);
				masinfo.setToolTipText(messages.getString("signeddetailspanel4.handwrittenimagesignature.tooltip"));
				
				// Decodes the Base64 image into a BufferedImage. A decoding failure propagates to
				// the outer catch; clicking the label hands the full image to the listener.
				BufferedImage img = GUIUtil.getImageFromByteArray(Conversions.base64ToBytes(signatureVerification.getB64SignatureImage()), false, null, null);
				
				
				masinfo.addMouseListener(new SignatureImagePanelMouseAdapter(parent, img));
				
				// The label shows the image scaled to fit 128x128, with true passed as
				// resizeImage's last argument.
				GUIUtil.configureHyperlinkLabelWithImage(masinfo, GUIUtil.resizeImage(img, DEFAULT_IMAGE_WIDTH, DEFAULT_IMAGE_HEIGHT, true));
				datos1b.add(masinfo);
				
				personalData.add(datos1b);
			}
			
			datos1 = createTextPanel(messages.getString("lbhashid"),14);
			personalData.add(datos1);	    
			
			String digestsha1 = "";
			String digestsig = "";
			String digestAlg = "SHA-1";
			try {	    	
				// Hashes the decoded signature bytes with SHA-1 and Base64-encodes the result,
				// dropping a trailing CRLF. If this fails, the trace is printed and digestsig
				// stays empty, so the row shows only indentation.
				digestsig = Conversions.bytesToBase64(CryptoUtils.digest(Conversions.base64ToBytes(signatureVerification.getSignature()),digestAlg));
				
				if (digestsig.endsWith("\r\n")) 
		    		digestsig = digestsig.substring(0,digestsig.length() - 2);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Breaks the digest into groups of 30 characters and indents each new line by three
			// spaces to match the first.
			digestsha1 = StringToolbox.getInGroups(digestsig, 30, "\r\n");
			digestsha1 = digestsha1.replaceAll("\r\n", "\r\n   ");
		    
			msgPor = "   " + digestsha1;
			// If grouping added no line break the row is 20 px high; otherwise it is 26 px.
			if (digestsha1.equals(digestsig)) {
				datos1 = createTextPanel(msgPor,20);
			} else {
				datos1 = createTextPanel(msgPor,26);
			}
			datos1.setFont(verdanaNegrita);
		    personalData.add(datos1);
			
			datos1 = createTextPanel("   " + messages.getString("lbHashAlg") + ": " + digestAlg,25);
			personalData.add(datos1);
			
			// Built last, so an exception from any of its helpers also ends in the catch below
			// before anything from this call has been added.
			JPanel detalles = creaTaskPane(messages.getString("detallesFirma"));
			detalles.setFont(verdanaNegrita);
			detalles.setAlignmentX(0.0f);
			
			// The order of these adds sets the on-screen order: the message, then the signer data,
			// then the results.
			if(messagePanel!=null) {
				add(messagePanel);
			}
			add(personalData);	
			add(detalles);
			
			signatureDate = null;
			sdf = null;
			    
		} catch (Exception e) {
			e.printStackTrace();
			datos1 = createTextPanel(StringToolbox.wrapInLines(String.valueOf(e), 46),55);
			datos1.setDisabledTextColor(Color.RED);
			add(datos1);
			signatureDate = null;
			sdf=null;
		} finally {
			signatureDate = null;
			sdf = null;
		}
	}
	
	/**
	 * The value is kept only while revocation checking is off; with it on, creaTaskPane replaces
	 * it with the signature's own method.
	 */
	public void setRevMethod(String revMethod) {
		this.revMethod = revMethod;
	}
	
	
	/**
	 * Returns the signing time, not a separate verification date; it fails before creaContainer
	 * has set the signature.
	 */
	public Date getVerificationDate(){
		return signatureVerification.getSigningTime();
	}
	
	/**
	 * Maps a raw format code and two flags to a display label. "CMS" with the timestamp flag is
	 * checked first, so it wins over the advanced flag. Null or empty input gives an empty string.
	 * An unmatched combination returns the code itself: "PKCS7" marked as advanced gives "PKCS7".
	 */
	private String checkSignatureFormat(String signatureFormat, boolean isDocumentTimeStamp, boolean isAdvancedSignature) {
		
		String sformat = "";
		
		try {
			if (signatureFormat != null && !signatureFormat.equals("")) {
				
				
				if (signatureFormat.equals("CMS") && isDocumentTimeStamp) {
					sformat = messages.getString("signeddetailspanel.format.documenttimestamp");
				} 
				else if (signatureFormat.equals("CMS") && isAdvancedSignature && !isDocumentTimeStamp)
						sformat = SIGNATURE_FORMAT_CADES;
				else if (signatureFormat.equals("CMS") && !isAdvancedSignature && !isDocumentTimeStamp)
						sformat = SIGNATURE_FORMAT_PKCS7;
				else if(signatureFormat.equals("PKCS7") && !isAdvancedSignature && !isDocumentTimeStamp)
						sformat = SIGNATURE_FORMAT_PKCS7;
				else if (signatureFormat.equals("XADES") && isAdvancedSignature && !isDocumentTimeStamp)
						sformat = SIGNATURE_FORMAT_XADES;
				else if (signatureFormat.equals("XADES") && !isAdvancedSignature && !isDocumentTimeStamp)
						sformat = SIGNATURE_FORMAT_XMLDSIG;
				else if (signatureFormat.equals("XMLDSIG") && !isAdvancedSignature && !isDocumentTimeStamp)
						sformat = SIGNATURE_FORMAT_XMLDSIG;		
				else if (signatureFormat.equals("PADES") && isAdvancedSignature && !isDocumentTimeStamp)
						sformat = SIGNATURE_FORMAT_PADES;
				else
					sformat = signatureFormat;	
			}
		} catch (Exception ex) {
			// On an exception the method logs it and returns whatever sformat held at that point.
			log.error("[checkSignatureFormat] Error comprobando el formato.", ex);
		}
		
		return sformat;
	}
	
	/**
	 * Maps a profile code to a short label; the PAdES variants collapse to BASIC, BES, EPES or
	 * LTV. Unknown codes are returned unchanged, and null or empty gives an empty string, which
	 * leaves the format line ending with "-".
	 */
	private String checkSignatureSubFormat(String signatureSubFormat) {
		
		String ssformat = "";
		
		try {
			if (signatureSubFormat != null && !signatureSubFormat.equals("")) {
					
				if (signatureSubFormat.equals("ES"))
					ssformat = SIGNATURE_SUBFORMAT_BES;
				else if (signatureSubFormat.equals("ES-EPES"))
					ssformat = SIGNATURE_SUBFORMAT_EPES;
				else if (signatureSubFormat.equals("ES-C"))
					ssformat = SIGNATURE_SUBFORMAT_C;
				else if (signatureSubFormat.equals("ES-T"))
					ssformat = SIGNATURE_SUBFORMAT_T;
				else if (signatureSubFormat.equals("ES-XL"))
					ssformat = SIGNATURE_SUBFORMAT_XL;
				else if (signatureSubFormat.equals("ES-A"))
					ssformat = SIGNATURE_SUBFORMAT_A;
				else if (signatureSubFormat.equals("PADES_BASIC"))
					ssformat = SIGNATURE_SUBFORMAT_PADES_BASIC;
				else if (signatureSubFormat.equals("PADES_BASIC_SHA1"))
					ssformat = SIGNATURE_SUBFORMAT_PADES_BASIC;
				else if (signatureSubFormat.equals("PADES_CADES_BES"))
					ssformat = SIGNATURE_SUBFORMAT_BES;
				else if (signatureSubFormat.equals("PADES_CADES_EPES"))
					ssformat = SIGNATURE_SUBFORMAT_EPES;
				else if (signatureSubFormat.equals("PADES_CADES_BES_LTV"))
					ssformat = SIGNATURE_SUBFORMAT_PADES_LTV;
				else if (signatureSubFormat.equals("PADES_CADES_EPES_LTV"))
					ssformat = SIGNATURE_SUBFORMAT_PADES_LTV;
				else if (signatureSubFormat.equals("PADES_LTV"))
					ssformat = SIGNATURE_SUBFORMAT_PADES_LTV;
				else
					ssformat = signatureSubFormat;	
			}
		} catch (Exception ex) {
			log.error("[checkSignatureSubFormat] Error comprobando subformato.", ex);
		}
		
		return ssformat;
		
	}
}
