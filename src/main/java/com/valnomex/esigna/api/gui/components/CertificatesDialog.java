/*
 * Runs a Swing certificate picker in two steps. The first step, buildStoreDialog, lists the
 * detected PKCS#11 modules and the Windows store as radio buttons and records the pick as a key in
 * repSelected. The second step, loadCertificates, reads certificates from the HSM, Windows,
 * PKCS#11 and NSS sources, asking for a PIN where needed; fillCertTable merges them into certArray
 * with parallel alias, label and certData rows and shows them in a one-column table. Callers read
 * the outcome from selCert, typeSelCert, label and getSelectedDevice once the dialog is closed or
 * a single certificate is auto-selected. A lot of state is shared with static fields of
 * CryptoUtils (enablePKCS11, stores, storeTokenInfo) and eSignaConst (PWD, URLP12), and the store
 * step rewrites the show* flags that later loading depends on. The store step must run before
 * loading, because the PIN prompt label is looked up by repSelected in storeTokenInfo, which is
 * filled only while the store dialog is being built.
 */
package com.valnomex.esigna.api.gui.components;

import com.valnomex.esigna.api.constants.eSignaConst;
import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.exceptions.KeystoreResourceException;
import com.valnomex.esigna.api.crypto.signature.ESign;
import com.valnomex.esigna.api.gui.GUIUtil;
import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.api.util.ColorUtil;
import com.valnomex.esigna.api.util.ExtensionFileFilter;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.SystemToolbox;
import com.valnomex.esigna.api.util.TokenInfo;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.components.CertificateFilterMask;
import com.valnomex.esigna.crypto.components.eSignaCrypto;
import com.valnomex.esigna.crypto.components.firefox.NSSExternalModule;
import com.valnomex.esigna.util.CardDevice;
import com.valnomex.esigna.util.SmartCardUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;

import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;

import sun.security.pkcs11.Secmod;

/** Cuadro de dialogo para la seleccion de los certificados
 * en el ordenador del cliente.
 * 
 */
public class CertificatesDialog extends JDialog implements ActionListener {

    /**
     * Nine key-usage flags, all true; addAllKeyUsage copies this array back into keyUsage to
     * restore the "every usage" state.
     */
    private static final boolean[] defaultKeyUsage = {true, true, true, true, true, true, true, true, true};
    /**
     * Per-instance key-usage flags indexed by the baseCode passed to setKeyUsage (valid range 0 to
     * 8). They stay all true until the first setKeyUsage call clears them.
     */
    private boolean[] keyUsage = {true, true, true, true, true, true, true, true, true};
    /**
     * False while keyUsage still holds the all-true default. setKeyUsage uses it to clear every
     * flag on its first call, so later calls add usages instead of starting from "all".
     */
    private boolean keyUsageSet = false; //variable para saber si se han cambiado los keyUsage
    /**
     * Filter handed to every getCertificates call made for HSM, Windows, PKCS#11 and NSS lookups.
     * It stays null unless setFilterMask is called.
     */
    private CertificateFilterMask filterMask;
    /**
     * Document number filter passed to the Windows, PKCS#11 and NSS lookups; the HSM lookup and
     * the PKCS#12 file load do not receive it.
     */
    private String docIdNumberFilter;
    public static Process prc = null;
    /**
     * Action command compared in actionPerformed; any other command is handled as coming from a
     * password field.
     */
    protected static final String textFieldString = "JTextField";
    protected static final String passwordFieldString = "JPasswordField";
    protected JLabel actionLabel;
    /**
     * Certification authority code; when non-null it is passed through setAC to the Windows,
     * PKCS#11 and NSS lookups so that only matching certificates are returned.
     */
    private String authorityCode = null;
    /**
     * Device data for the HSM lookup. loadCertificates passes it to eSignaCrypto.setData only when
     * it is non-null, so setData(null) skips that call.
     */
    private HashMap data = new HashMap();
    // Etiquetas de los botones
    private JLabel showCertLabel;
    /**
     * Accept and cancel are plain labels made to act as buttons in buildCertListPanel, with mouse
     * listeners and a darker background on hover.
     */
    private JLabel acceptLabel;
    private JLabel cancelLabel;

    /**
     * Repository name passed to eSignaCrypto. Null or empty means "use the default": HSM_ERACOM in
     * the HSM branch, REP_WIN in the Windows branch. The NSS branch sets it to REP_FIREFOX, and
     * that value is kept for any later call on the same instance.
     */
    private String repository = null;
    /** Constantes de repositorios de certificados. */
    public static final String REP_WIN="WINDOWS";
    /**
     * Repository tags. The REP_* values (and HSM_ERACOM) are what typeSelCert ends up holding.
     * REP_SMART_CARD is only stored in certData for PKCS#11 rows and is translated to REP_PKCS11
     * before it is exposed.
     */
    public static final String REP_FIREFOX="FIREFOX";
    public static final String REP_PKCS11="PKCS11";
    public static final String REP_PKCS12="PKCS12";
    public static final String REP_SUN="SUN";
    public static final String HSM_ERACOM="HSM_ERACOM";
    public static final String REP_CUSTOM_PROVIDER="REPOSITORY_CUSTOM_PROVIDER";
    public static final String REP_SMART_CARD="SmartCard";
    /** Seleccionar solo Windows. */
    public static final int ONLY_WINDOWS=1;
    /** Seleccionar solo SmartCard. */
    public static final int ONLY_SMART_CARD=2;
    /** Seleccionar todos los repositorios. */
    public static final int ALL_REPOSITORIES=3;
    /**
     * ONLY_HSMERACOM is handled by setRepositories. ONLY_PKCS12 has no case there, so it falls
     * into the default branch together with ALL_REPOSITORIES.
     */
    public static final int ONLY_HSMERACOM=4;
    public static final int ONLY_PKCS12=5;

    /**
     * Table rows of [HTML description, repository tag], filled by fillCertTable. After filling,
     * row i describes certArray.get(i). It is sized for every certificate before filtering, so
     * trailing rows stay null when certificates without a subject CN are dropped.
     */
    private Object[][] certData;
    /**
     * The first certArray.size() rows of certData, i.e. only the filled rows; this is the array
     * behind the table model.
     */
    private Object[][] certDataView;

    // Si esta a false forzara la seleccion de un certificado en caso
    // de que solo haya uno para seleccionar
    private boolean autoSelect = true;

    /**
     * Only used as a holder for the localized title text of the store dialog's titled border.
     */
    private JTextField selectionField;

    /**
     * Selected certificate, read by callers after the dialog closes. Set by acceptSelection
     * (except in HSM mode), by single-certificate auto-selection, and by loadP12File (first
     * certificate of the file). The cancel label resets it to null.
     */
    public X509Certificate selCert = null;
    
    /**
     * HSM key label of the chosen row, set by acceptSelection only when showHsm is true. The local
     * variable of the same name in loadCertificates holds the PIN prompt text instead.
     */
    public String label = null;
    /**
     * Repository type of the selection: REP_WIN, REP_PKCS11, REP_FIREFOX, REP_PKCS12 or
     * HSM_ERACOM. loadCertificates also sets provisional values when a source comes back empty.
     */
    public String typeSelCert = null;

    protected static String lStrReturn = null;
    /**
     * Cached PIN. A non-null, non-empty value makes the PKCS#11 step skip its prompt; for the NSS
     * step any non-null value skips the prompt. It is filled from the first PIN entered, so one
     * PIN may be tried against several sources.
     */
    protected String password = null;
    /**
     * Main certificate list. The HSM or Windows lookup assigns it, fillCertTable appends the
     * PKCS#11 and NSS lists and then replaces it with the filtered, reordered list that matches
     * the table rows.
     */
    protected Vector certArray = new Vector();
    /**
     * Aliases parallel to certArray; fillCertTable appends the PKCS#11 and NSS aliases in the same
     * order as their certificates.
     */
    protected ArrayList <String> certAlias= new ArrayList<String>();
    /**
     * HSM labels parallel to certArray, filled only by the HSM lookup and reordered by
     * fillCertTable together with the certificates.
     */
    protected Vector arrayLabel = new Vector();
    /**
     * PKCS#11 certificates and aliases, kept apart until fillCertTable appends them after the
     * HSM/Windows entries.
     */
    protected Vector certArrayPKCS11 = new Vector();
    protected ArrayList <String> certAliasPKCS11 = new ArrayList<String>();
    /**
     * NSS certificates and aliases, appended last by fillCertTable, so they occupy the highest
     * indexes of the merged list.
     */
    protected Vector certArrayFirefox = new Vector();
    protected ArrayList <String> certAliasFirefox = new ArrayList<String>();
    /**
     * Null until fillCertTable builds it; buildDialog treats null as "nothing to list" and shows
     * the error panel.
     */
    private javax.swing.JTable certificateTable;

    /**
     * Source switches. Constructors and setters set them, and buildDialogStores and buildDialog
     * rewrite them from repSelected, so their values after building can differ from what the
     * caller set.
     */
    private boolean showSmartCard = true;
    private boolean showWindows = true;
    private boolean showHsm = true;
    // Por defecto no lo mostraremos
    private boolean showP12 = false;

    // Dialogo que se utilizará para introducir
    // el PIN
    protected JDialog dialog = null;

    // Internacionalizacion
    public static ResourceBundle messages;
    /**
     * One radio button per PKCS#11 module family, plus windowsRadio. Each listener marks itself
     * selected, clears the others, writes its module key into repSelected and disposes the dialog,
     * which ends the modal wait in the caller.
     */
    private JRadioButton dniRadio;
    private JRadioButton camerfirmaRadio;
    private JRadioButton safesignRadio;
    private JRadioButton siemensRadio;
    private JRadioButton siemens3Radio;
    private JRadioButton eTokenRadio;
    private JRadioButton clauerRadio;
    private JRadioButton windowsRadio;  
    private JRadioButton feitianFtsmartRadio;
    private JRadioButton feitianStorepass2000Radio;
    private JRadioButton feitianStorepassRadio;
    private JRadioButton gemaltoRadio;
    

    /**
     * Created only when showWindows is true at store-dialog build time, together with
     * windowsRadio; both stay null otherwise.
     */
    private javax.swing.JLabel windowsLabel;
    /**
     * Number of PKCS#11 stores CryptoUtils reported. A value of 1 lets buildStoreDialog skip
     * showing the store list.
     */
    private int numStores = 0;
    /**
     * Names of the detected PKCS#11 modules as reported by CryptoUtils. buildStoreDialog matches
     * them with List.contains, so a name must equal an element exactly.
     */
    private ArrayList stores = null;
    // Repositorio seleccionado
    private String repSelected = null;
    /**
     * When true, each lookup receives a new ESign through setEsgLdata before certificates are
     * fetched.
     */
    private boolean enableLFilter = true;
    /**
     * Controls only the "no certificates" messages at the end of loadCertificates and the PKCS#12
     * file offer that follows one of them.
     */
    private boolean enableUI = true;
    /**
     * Locale used for the resource bundle and passed on to every PasswordDialog.
     */
    private Locale dialogLocale = null;
    /**
     * Passed to the CryptoUtils and eSignaCrypto constructors; set by buildDialogStores and
     * buildDialog before stores are read.
     */
    private String storeAll=null;
    //Colores
    private Color bgColor = null;
    /**
     * Foreground and background of the selection, the PIN dialogs and the label buttons. Hovering
     * over a label button darkens bgColor.
     */
    private Color fgColor = null;
    // Origen del arrastre de la ventana
    private Point dragOrigin = new Point();
    //Control del cancel a la hora de pedir el PIN
    private boolean cancelled = true; 
    /**
     * Shared logger for every instance and for the static initializer.
     */
    private static final LogToolbox log = LogToolbox.createLogInstance(CertificatesDialog.class.getName());
    //Ventana modal o no modal
    private boolean modalDialog = false;
    /**
     * Token descriptions keyed by module key (the same strings stored in repSelected), copied from
     * CryptoUtils while the store dialog is built and shown as the PIN prompt label.
     */
    private HashMap<String, TokenInfo> storeTokenInfo = null;
    
    
    /**
     * Adds the NSS repository on Windows. On Linux and Mac the NSS branch runs whether or not this
     * is set.
     */
    private boolean enableFirefox = false;   // Comprobar de utilizar los certificados de Firefox
    /**
     * Font derived at several sizes for the list dialog's labels; set once per class in the static
     * block.
     */
    private static Font defaultFont;
    
    /**
     * Card device for the chosen PKCS#11 module, looked up after a successful PIN login through
     * CryptoUtils.PKCS11_STORES_MAP.
     */
    private CardDevice selectedDevice;
    /**
     * NSS hardware token names. Only element 0 is used; null or empty means the internal software
     * token.
     */
    private String[] nssExternalTokens;
    /**
     * When true and no token is preset, the user picks one NSS module from a list.
     */
    private boolean showNSSExternalTokens = false; // Mostrar todos los tokens externos de Firefox
    /**
     * When true, the "software or hardware token" question is not asked.
     */
    private boolean showNSSSoftoken = false; // Deshabilitar el doble repositorio de Firefox

    static {
    	// Runs once when the class loads, before any dialog exists, so the Windows key store is
    	// prepared and the fallback font is chosen even if no instance is ever built.
    	eSignaCrypto.initWinKeyStore();
        try {
            UIDefaults defs = UIManager.getDefaults();
            // Fall back to a plain 15-point sans-serif font when the look and feel provides no
            // label font, so later deriveFont calls always have a font to derive from.
            if (defs != null)
                    defaultFont = defs.getFont("Label.font");
            if (defaultFont == null)
            		defaultFont = new Font("SansSerif", Font.PLAIN, 15);

        } catch (Exception ex) {
            log.errorWithTrace("Error, al recuperar fuente por defecto", ex);
        }      
    }
    
    
    /** Constructor por defecto. */
    public CertificatesDialog(){
        // The only constructor that also sets always-on-top, a fixed background, non-resizable and
        // pack. All others only name and undecorate the dialog. Colors default to black text on
        // white.
        super();
        try {
            // Detectamos el idioma de la máquina
            dialogLocale = Locale.getDefault();
            // messages is static, so every constructor replaces the bundle for all instances; the
            // locale of the most recently built dialog wins.
            messages = ResourceBundle.getBundle("MessagesCrypto",dialogLocale);
            //Cogemos los colores
            //Por defecto la letra negra con el fondo blanco
            fgColor = new Color(0,0,0);
            bgColor = new Color(255,255,255);
            setName("CertificatesDialog");
            setUndecorated(true);
            setAlwaysOnTop(true);
            setBackground(new Color(228, 227, 224));
            setResizable(false);
            pack();

        } catch(Exception ex) {
            log.errorWithTrace("Error durante la inicializacion", ex);
        }
    }


    /** Constructor por defecto. */
    public CertificatesDialog(String language){
        // Takes a language code and builds a Locale from it. A failure while loading the bundle is
        // logged and the instance is left half set up.
        super();
        try {
            // Detectamos el idioma que nos envían
            dialogLocale = new Locale(language);
            messages = ResourceBundle.getBundle("MessagesCrypto",dialogLocale);
            //Cogemos los colores
            //Por defecto la letra negra con el fondo blanco
            fgColor = new Color(0,0,0);
            bgColor = new Color(255,255,255);             
            setName("CertificatesDialog");
            setUndecorated(true);

        } catch(Exception ex) {
            log.errorWithTrace("Error durante la inicializacion", ex);
        }
    }


    /** Constructor que indica los tipos de repositorios a mostrar.
     * @param showSmartCard Mostrar SmartCard.
     * @param showWindows Mostrar repositorio de Windows.
     * @param showP12 Mostrar fichero P12.
     */
    public CertificatesDialog(boolean showSmartCard, boolean showWindows, boolean showP12){
        // Unlike the other constructors there is no try block here, so a missing resource bundle
        // propagates to the caller.
        super();
        this.showSmartCard=showSmartCard;
        this.showWindows=showWindows;
        this.showP12=showP12;

        dialogLocale = Locale.getDefault();
        messages = ResourceBundle.getBundle("MessagesCrypto",dialogLocale);
        //Cogemos los colores
        //Por defecto la letra negra con el fondo blanco
        fgColor = new Color(0,0,0);
        bgColor = new Color(255,255,255);         
        setName("CertificatesDialog");
        setUndecorated(true);
    }

    /** Constructor que indica los tipos de repositorios a mostrar.
     * @param language Language in which dialog strings must be displayed.
     * @param validColor Background color of the dialog buttons and selection.
     * @param wordsColor Text color of the dialog buttons and selection.
     * @param modal determines whether the dialog is modal.
     */
    public CertificatesDialog(String language, String validColor, String wordsColor, boolean modal){
        // Colors are given by name and resolved through ColorUtil. A null or empty validColor
        // gives black on white; otherwise each color is resolved separately and falls back to its
        // own default on any exception, so a bad wordsColor does not affect the background.
        super();
        try {
            // Detectamos el idioma que nos envían
            dialogLocale = new Locale(language); 
            ColorUtil cu = new ColorUtil();
            this.modalDialog = modal;
            // Only validColor decides whether names are resolved at all; wordsColor is ignored
            // when validColor is empty.
            if ((validColor == null) || (validColor.equals("")))  {            
                        fgColor = new Color(0,0,0);
                        bgColor = new Color(255,255,255);
            }else{
                    try{
                        bgColor = cu.getColorFromName(validColor);
                    }catch(Exception ex){
                            bgColor = new Color(255,255,255);
                    }
                    try{
                        fgColor = cu.getColorFromName(wordsColor);
                    }catch(Exception ex){                
                            fgColor = new Color(0,0,0);
                    }
            }
            messages = ResourceBundle.getBundle("MessagesCrypto",dialogLocale);
            setName("CertificatesDialog");
            setUndecorated(true);
        } catch(Exception ex) {
            log.errorWithTrace("Error al generar instancia CertificatesDialog", ex);
        }
    }
    

    /** Constructor que indica los tipos de repositorios a mostrar.
     *
     * @param showSmartCard Mostrar SmartCard.
     * @param showWindows Mostrar repositorio de Windows.
     * @param showP12 Mostrar fichero P12.
     * @param locale Language in which dialog strings must be displayed.
     * @param validColor Background color of the dialog buttons and selection.
     * @param wordsColor Text color of the dialog buttons and selection.
     * @param modal determines whether the dialog is modal.
     */
    public CertificatesDialog(boolean showSmartCard, boolean showWindows, boolean showP12, Locale locale, String validColor, String wordsColor, boolean modal){
        // Same as the language/color constructor, but it also sets which repositories are shown
        // and takes a ready Locale.
        super();
        try {    
        	this.modalDialog = modal;
            this.showSmartCard=showSmartCard;
            this.showWindows=showWindows;
            this.showP12=showP12;
            this.dialogLocale = locale;
            ColorUtil cu = new ColorUtil();
            if ((validColor == null) || (validColor.equals("")))  {        

                fgColor = new Color(0,0,0);
                bgColor = new Color(255,255,255);       
            }else{
                    try{
                        bgColor = cu.getColorFromName(validColor);
                    }catch(Exception ex){
                            bgColor = new Color(255,255,255);
                    }
                    try{
                        fgColor = cu.getColorFromName(wordsColor);
                    }catch(Exception ex){
                            fgColor = new Color(0,0,0);
                    }
            }
            messages = ResourceBundle.getBundle("MessagesCrypto", dialogLocale);      
            setName("CertificatesDialog");
            setUndecorated(true);
        } catch(Exception ex) {
            log.errorWithTrace("Error durante la inicializacion", ex);
        }
    }

    /**
     *  This constructor allowes the user to decide which dialog will be used to select the 
     * certificate to use.
     *   
     * @param showSmartCard determines wether the dialog will show the certificates stored in a smart card
     * @param showWindows determines wether the dialog will show the certificates stored in the local Windows store
     * @param showP12 determins wether the dialog will show the certificates store in P12 files
     * @param language the language in which the dialog must be displayed
     * @param validColor the color that will be used as background color
     * @param wordsColor the color that will be used as words color
     * @param modal determines whether the dialog is modal.
     */
    public CertificatesDialog(boolean showSmartCard, boolean showWindows, boolean showP12, String language, String validColor, String wordsColor, boolean modal){
    	// Converts the language code to a Locale and delegates, so both overloads share the same
    	// color fallback rules.
    	this(showSmartCard, showWindows, showP12, new Locale(language), validColor, wordsColor, modal);
    }
    
    
    
    /**
     *  This constructor allowes the user to decide which dialog will be used to select the 
     * certificate to use.
     *   
     * @param showSmartCard determines wether the dialog will show the certificates stored in a smart card
     * @param showWindows determines wether the dialog will show the certificates stored in the local Windows store
     * @param showP12 determins wether the dialog will show the certificates store in P12 files
     * @param locale the language in which the dialog must be displayed
     * @param bgColor the color that will be used as background color
     * @param fgColor the color that will be used as words color
     * @param modal determines whether the dialog is modal.
     */
    public CertificatesDialog(boolean showSmartCard, boolean showWindows, boolean showP12, Locale locale, Color bgColor, Color fgColor, boolean modal){
        // Takes Color objects directly instead of names. There is no try block, so bundle errors
        // propagate.
        super();
        this.modalDialog = modal;
        this.showSmartCard=showSmartCard;
        this.showWindows=showWindows;
        this.showP12=showP12;
        this.dialogLocale = locale;
        // Both colors are needed: if either is null, both revert to black on white rather than
        // mixing a given color with a default.
        if ((bgColor == null) || (fgColor == null))  {     
            this.fgColor = new Color(0,0,0);
            this.bgColor = new Color(255,255,255);       
        }else{
            this.bgColor = bgColor;
            this.fgColor = fgColor;
        }
        messages = ResourceBundle.getBundle("MessagesCrypto",this.dialogLocale);    
        setName("CertificatesDialog");
        setUndecorated(true);
    }

    /**
     * Accepted for API compatibility; it changes nothing.
     */
    public void setDisableCheck(boolean disable) {
        //NOTHING YET
    }

    /**
     * Indicar una AC a la que pertenezca el certificado para que sea seleccionable.
     * @param AC Codigo de la AC.
     */
    public void setAC(String AC) {
        // Restricts the Windows, PKCS#11 and NSS lookups to the given authority; it must be called
        // before the dialog is built.
        authorityCode=AC;
    }

    /**
     * Change the password that will be used for eSignaCrypto calls.
     * 
     * @param password The password to be set.
     */
    public void setPassword(String password){
        // A value set here is used as the PIN. The PKCS#11 step skips its prompt only when the
        // value is non-empty, the NSS step whenever it is non-null.
        this.password = password;
    }
    
    public String getPassword() {
    	return password;
    }

    /**
     * Datos que se pasan al repositorio del HSM.
     * @param data Datos del dispositivo.
     */
    public void setData(HashMap data){
        // Replaces the HSM device map; passing null makes the HSM lookup skip eli.setData.
        this.data = data;
    }

    /**
     * Accepted for API compatibility; the parameter is ignored.
     */
    public void setHCCParam(String param) {}

    /**
     * Turning this off suppresses the "no certificates" messages and the PKCS#12 fallback at the
     * end of loading.
     */
    public void setEnableUI(boolean enable){
        this.enableUI=enable;
    }


    /**
     * If there is only one certificate it will be returned without the certificate selecction dialog.
     * The default is true
     *
     * @param enable
     */
    public void setAutomaticOne(boolean enable){
        // With true, buildDialog and buildDialogCertListPanel select a lone certificate without
        // showing the list; with false, the list is shown even for one entry.
        autoSelect = enable;
    }


    /**
     * Settings which repositories must be searched for certificates
     * @param repositories ONLY_WINDOWS, ONLY_SMART_CARD, ONLY_HSMERACOM or any other value for all repositories
     */
    public void setRepositories(int repositories) {
        // Sets the source flags and also the static CryptoUtils.enablePKCS11, which affects every
        // other user of CryptoUtils. ONLY_WINDOWS leaves that static flag unchanged. Example:
        // ONLY_PKCS12 (5) and ALL_REPOSITORIES (3) both reach the default branch, turning on smart
        // cards and Windows and turning off the HSM.
        switch(repositories) {

        case ONLY_WINDOWS:
            showWindows=true;
            showSmartCard=false;
            showHsm=false;
            break;
        // Smart cards only: enables the PKCS#11 path and hides Windows and the HSM.
        case ONLY_SMART_CARD:
            CryptoUtils.enablePKCS11 = true;
            showSmartCard=true;
            showWindows=false;
            showHsm=false;
            break;
        // HSM only: the PKCS#11 path is disabled globally as well as hidden here.
        case ONLY_HSMERACOM:
            CryptoUtils.enablePKCS11 = false;
            showSmartCard=false;
            showWindows=false;
            showHsm=true;
            break;
        // Any other value shows smart cards and Windows and hides the HSM.
        default :
            CryptoUtils.enablePKCS11 = true;
            showSmartCard=true;
            showWindows=true;
            showHsm=false;
            break;
        }
    }


    /**
     * Accepted for API compatibility; the list is ignored.
     */
    public void allowAuthorities(String[] authorities) {
        //NOTHING YET
    }

    /**
     * Decides whether to show the PKCS#11 certificates
     * @param show
     */
    public void setShowSmartCard(boolean show){
        // Must be called before building; buildStoreDialog and buildDialog may overwrite the value
        // again.
        this.showSmartCard = show;
    }


    /**
     * Decides whether to show the PKCS#12 certificates
     * @param show
     */
    public void setShowP12(boolean show){
        this.showP12 = show;
    }


    /**
     * Decides whether to show the Windows certificates
     * @param show
     */
    public void setShowWindows(boolean show){
        this.showWindows = show;
    }


    /**
     * Returns whether PKCS#11 stores are shown
     * @return
     */
    public boolean getShowSmartCard(){
        return showSmartCard;
    }


    /**
     * Returns whether PKCS#12 stores are shown
     * @return
     */
    public boolean getShowP12(){
        return showP12;
    }


    /**
     * Returns whether Windows store is shown
     * @return
     */
    public boolean getShowWindows(){
        return showWindows;
    }
  
    /**
     * This method will build a dialog in which certificate stores can be selected
     * @param storeAll
     * @param nameStores
     * @param keepSingle
     * @param configParam 
     * @param replace
     * @return
     * @throws ProviderException
     * @throws Throwable
     */
    public boolean buildDialogStores(String storeAll, String nameStores, 
    		boolean keepSingle, String [] configParam, boolean replace)throws ProviderException, Throwable {
        // Builds the store dialog, shows it when needed, then turns repSelected into source flags
        // for the next loading step. With a modal dialog, setVisible blocks until a radio listener
        // disposes it. With a non-modal one, execution continues at once, using the key
        // buildStoreDialog preselected. Only ProviderException is rethrown; other exceptions are
        // logged and the method still returns true.
        try{
            this.storeAll = storeAll;
        	// storeAll must be stored before this call, because buildStoreDialog passes it to
        	// CryptoUtils when configParam is non-null.
        	boolean moduleDialog = this.buildDialogStores(nameStores, keepSingle, configParam, replace);

            // False means the store list was not needed (one store, no stores, or replace), and
            // repSelected already holds the automatic choice.
            if(moduleDialog){
                setSize(400,300);
                GUIUtil.centerDialog(this);
                setModal(modalDialog);
                setVisible(true);
            }
            if(repSelected!=null){
                // Module keys are honored only while showSmartCard is true; buildStoreDialog sets
                // it to true whenever stores were detected.
                if (showSmartCard) {
                    // A listed module key makes PKCS#11 the only source for loading.
                    if((repSelected.equals("DNIE"))||(repSelected.equals("SYSGILLO"))||(repSelected.equals("JAVACARD"))||(repSelected.equals("ETOKEN"))||(repSelected.equals("SIEMENSCARD"))|| (repSelected.equals("SIEMENSCARD3")) || (repSelected.equals("FEITIAN_FTSMARTCARD")) || (repSelected.equals("FEITIAN_STOREPASS2000")) || (repSelected.equals("FEITIAN_STOREPASS")) || (repSelected.equals("GEMALTO"))) {
                        CryptoUtils.enablePKCS11 = true;
                        showWindows=false;
                        showP12=false;
                        showSmartCard=true;
                    }else if(repSelected.equals("STORE_WINDOWS")){
                        // Windows chosen: PKCS#11 is disabled globally and its provider removed,
                        // so the later lookup uses only the Windows store.
                        CryptoUtils.enablePKCS11 = false;
                        showWindows = true;
                        showP12=false;
                        showSmartCard=false;
                        CryptoUtils.removeProviderPKCS11();
                    }         
                } else {
                    // With smart cards hidden, only the Windows key changes anything; module keys
                    // leave the flags as they are.
                    if(repSelected.equals("STORE_WINDOWS")){
                        CryptoUtils.enablePKCS11 = false;
                        showWindows = true;
                        showP12=false;
                        showSmartCard=false;
                        CryptoUtils.removeProviderPKCS11();
                    }
                }
            } else {
                if("STORE_WINDOWS".equals(repSelected)){
                    CryptoUtils.enablePKCS11 = false;
                    showWindows = true;
                    showP12=false;
                    showSmartCard=false;
                    CryptoUtils.removeProviderPKCS11();
                }
            }

            // Modality and centering are set again for the certificate list that will reuse this
            // dialog.
            setModal(modalDialog);
            setLocationRelativeTo(null);
        } catch(ProviderException e){
            // ProviderException goes back to the caller; every other Exception is only logged.
            log.errorWithTrace("Error al construir DialogStores",e);
            throw e;
        }catch(Exception e){
            log.errorWithTrace("Error al construir DialogStores", e);
        }
       // Returned whenever no exception escapes, so the result does not tell whether a store was
       // chosen; callers should read getRepSelected.
       return true;
    }
    
    /**
     * This method will build a dialog in which certificate stores can be selected
     * @param nameStores
     * @param keepSingle
     * @param configParam
     * @return
     */
    public boolean buildDialogStores(String nameStores, boolean keepSingle, String[] configParam) {
        	// replace is false here, so detected stores are always offered.
        	return this.buildStoreDialog(keepSingle, configParam,nameStores,false);
    }

    /**
     * This method will build a dialog in which certificate stores can be selected
     * @param keepSingle
     * @return
     */
    public boolean buildDialogStores(boolean keepSingle) {
    	// No module list or names: CryptoUtils runs its default store detection.
    	return this.buildStoreDialog(keepSingle,null, null,false);
    }
    
    /**
     * This method will build a dialog in which certificate stores can be selected
     * @param nameStores
     * @param keepSingle
     * @param configParam
     * @param replace
     * @return
     */
    public boolean buildDialogStores(String nameStores, boolean keepSingle, String[] configParam, boolean replace) {    
        // replace set to true bypasses the store list and forces the Windows key.
        return this.buildStoreDialog(keepSingle,  configParam, nameStores, replace);
    }
    
    /**
    * This method will build a dialog in which certificate stores can be selected
    * @param keepSingle
    * @param configParam
    * @param nameStores
    * @param replace
    * @return true if the store dialog must be shown
    */
    private boolean buildStoreDialog(boolean keepSingle, String[] configParam, String nameStores, boolean replace){
        // Builds the store selection content and returns whether it must be shown. Example with
        // stores ["UsrPkcs11", "gtop11dotnet"] and showWindows false: both buttons are added,
        // numStores is 2, so the method returns true, and repSelected holds the last match in the
        // check order until the user clicks.
        this.setTitle(messages.getString("certificatesdialog.certsrepo"));
        this.setBackground(new Color(255, 255, 255));
        this.setResizable(false);
        this.setModal(modalDialog);
        this.setLocationRelativeTo(null);
        // Texto para indicar que se seleccionen las stores
        selectionField = new JTextField("");
        // The localized prompt is kept in this field only so its text can be read when the titled
        // border is built.
        selectionField.setText(messages.getString("certificatesdialog.selcertsrepo"));
        // A module list selects the detection call that takes storeAll and nameStores; null uses
        // the default detection. In both cases the results are read back from static CryptoUtils
        // fields.
        if (configParam !=null){
            try {         
                new CryptoUtils(storeAll, nameStores);
                CryptoUtils.getStoresPKCS11(configParam);
                stores = CryptoUtils.stores;
                storeTokenInfo = CryptoUtils.storeTokenInfo;
                this.numStores = CryptoUtils.numstores;
            } catch (Exception e1){
                log.errorWithTrace("Error al recuperar stores en el equipo", e1);
            }
        } else {
            // A detection failure is logged and stores keeps its previous value, null on first
            // use, which leads to the Windows-only branch.
            try {         
                new CryptoUtils();
                CryptoUtils.getStoresPKCS11();
                stores = CryptoUtils.stores;
                storeTokenInfo = CryptoUtils.storeTokenInfo;
                this.numStores = CryptoUtils.numstores;
            } catch (Exception e1){
                log.errorWithTrace("",e1);
            }
        }
        
        // upPane is added to the layout but receives no components.
        JPanel upPane = new JPanel();
        BoxLayout upLayout = new BoxLayout(upPane, BoxLayout.Y_AXIS);
        upPane.setBackground(new Color(255, 255, 255));
        upPane.setLayout(upLayout);
        upPane.setName("upPane");
        JPanel centralPane = new JPanel();
        BoxLayout centerLayout = new BoxLayout(centralPane, BoxLayout.X_AXIS);
        centralPane.setBackground(new Color(255, 255, 255));
        centralPane.setLayout(centerLayout);
        centralPane.setName("centerPane");
        // Muestra el texto en la parte superior del panel
        JLabel infoLabel = new javax.swing.JLabel();
        // Heading shown above the module buttons; it only becomes visible when at least one store
        // was detected.
        infoLabel.setBorder(BorderFactory.createEmptyBorder());
        infoLabel.setText(messages.getString("certificatesdialog.token"));
        infoLabel.setBackground(new Color(255, 255, 255));
        infoLabel.setVisible(true);
        // Creacion de los botones
        // Boton Dnie
        dniRadio = new JRadioButton();
        // The DNI button key is "DNIE"; the other buttons below follow the same pattern with their
        // own key.
        dniRadio.setName("eDNIrbttn");
        dniRadio.setSelected(false);
        dniRadio.setText(messages.getString("certificatesdialog.dni"));
        dniRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        dniRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        dniRadio.setBackground(new Color(255, 255, 255));
        // Selecting the button ends the store step at once: the listener records the key and
        // disposes the dialog, so no separate OK button is needed.
        dniRadio.addActionListener(new java.awt.event.ActionListener() {
                public final void actionPerformed(java.awt.event.ActionEvent evt) {
                    dniRadio.setSelected(true);
                    camerfirmaRadio.setSelected(false);
                    safesignRadio.setSelected(false);
                    siemensRadio.setSelected(false);
                    siemens3Radio.setSelected(false);
                    clauerRadio.setSelected(false);
                    feitianFtsmartRadio.setSelected(false);
                    feitianStorepass2000Radio.setSelected(false);
                    feitianStorepassRadio.setSelected(false);
                    gemaltoRadio.setSelected(false);
                    if (showWindows)
                            windowsRadio.setSelected(false);
                    repSelected = "DNIE";
                    setVisible(false);
                    dispose();
                }
        });
        // Boton eToken
        eTokenRadio = new JRadioButton();
        eTokenRadio.setSelected(false);
        eTokenRadio.setText("eToken");
        eTokenRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        eTokenRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        eTokenRadio.setBackground(new Color(255, 255, 255));
        eTokenRadio.addActionListener(new java.awt.event.ActionListener() {
                public final void actionPerformed(java.awt.event.ActionEvent evt) {
                    dniRadio.setSelected(false);
                    camerfirmaRadio.setSelected(false);
                    safesignRadio.setSelected(false);
                    siemensRadio.setSelected(false);
                    siemens3Radio.setSelected(false);
                    eTokenRadio.setSelected(true);
                    clauerRadio.setSelected(false);
                    feitianFtsmartRadio.setSelected(false);
                    feitianStorepass2000Radio.setSelected(false);
                    feitianStorepassRadio.setSelected(false);
                    gemaltoRadio.setSelected(false);
                    if (showWindows)
                            windowsRadio.setSelected(false);
                    repSelected = "ETOKEN";
                    setVisible(false);
                    dispose();
                }
        });
       
        // Boton Clauer
        clauerRadio = new JRadioButton();
        clauerRadio.setSelected(false);
        clauerRadio.setText("Clauer");
        clauerRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        clauerRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        clauerRadio.setBackground(new Color(255, 255, 255));
        clauerRadio.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(java.awt.event.ActionEvent evt) {
                dniRadio.setSelected(false);
                camerfirmaRadio.setSelected(false);
                safesignRadio.setSelected(false);
                siemensRadio.setSelected(false);
                siemens3Radio.setSelected(false);
                eTokenRadio.setSelected(false);
                clauerRadio.setSelected(true);
                feitianFtsmartRadio.setSelected(false);
                feitianStorepass2000Radio.setSelected(false);
                feitianStorepassRadio.setSelected(false);
                gemaltoRadio.setSelected(false);
                if (showWindows)
                    windowsRadio.setSelected(false);
                repSelected = "CLAUER";
                setVisible(false);
                dispose();
            }
        });
        // Boton Camerfirma
        camerfirmaRadio = new JRadioButton();
        camerfirmaRadio.setName("incryp2rbttn");
        camerfirmaRadio.setSelected(false);
        camerfirmaRadio.setText(messages.getString("certificatesdialog.camerfirma"));
        camerfirmaRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        camerfirmaRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        camerfirmaRadio.setBackground(new Color(255, 255, 255));
        camerfirmaRadio.addActionListener(new java.awt.event.ActionListener() {
                public final void actionPerformed(java.awt.event.ActionEvent evt) {
                    dniRadio.setSelected(false);
                    camerfirmaRadio.setSelected(true);
                    safesignRadio.setSelected(false);
                    siemensRadio.setSelected(false);
                    siemens3Radio.setSelected(false);
                    clauerRadio.setSelected(false);
                    feitianFtsmartRadio.setSelected(false);
                    feitianStorepass2000Radio.setSelected(false);
                    feitianStorepassRadio.setSelected(false);
                    gemaltoRadio.setSelected(false);
                    if (showWindows)
                        windowsRadio.setSelected(false);
                    repSelected = "SYSGILLO";
                    setVisible(false);
                    dispose();
                }
        });
        // Boton SafeSign
        safesignRadio = new JRadioButton();
        safesignRadio.setName("javacardbttn");
        safesignRadio.setSelected(false);
        safesignRadio.setText(messages.getString("certificatesdialog.safesign"));
        safesignRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        safesignRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        safesignRadio.setBackground(new Color(255, 255, 255));
        safesignRadio.addActionListener(new java.awt.event.ActionListener() {
                public final void actionPerformed(java.awt.event.ActionEvent evt) {
                    dniRadio.setSelected(false);
                    camerfirmaRadio.setSelected(false);
                    safesignRadio.setSelected(true);
                    siemensRadio.setSelected(false);
                    siemens3Radio.setSelected(false);
                    clauerRadio.setSelected(false);
                    feitianFtsmartRadio.setSelected(false);
                    feitianStorepass2000Radio.setSelected(false);
                    feitianStorepassRadio.setSelected(false);
                    gemaltoRadio.setSelected(false);
                    if (showWindows)
                            windowsRadio.setSelected(false);
                    repSelected = "JAVACARD";
                    setVisible(false);
                    dispose();
                }
        });
        // Boton Siemens
        siemensRadio = new JRadioButton();
        siemensRadio.setName("siemenscardbttn");
        siemensRadio.setSelected(false);
        siemensRadio.setText(messages.getString("certificatesdialog.siemens"));
        siemensRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        siemensRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        siemensRadio.setBackground(new Color(255, 255, 255));
        siemensRadio.addActionListener(new java.awt.event.ActionListener() {
                public final void actionPerformed(java.awt.event.ActionEvent evt) {
                    dniRadio.setSelected(false);
                    camerfirmaRadio.setSelected(false);
                    safesignRadio.setSelected(false);
                    siemensRadio.setSelected(true);
                    siemens3Radio.setSelected(false);
                    clauerRadio.setSelected(false);
                    feitianFtsmartRadio.setSelected(false);
                    feitianStorepass2000Radio.setSelected(false);
                    feitianStorepassRadio.setSelected(false);
                    gemaltoRadio.setSelected(false);
                    if (showWindows)
                            windowsRadio.setSelected(false);
                    repSelected = "SIEMENSCARD";
                    setVisible(false);
                    dispose();
                }
        });
        // Boton Siemens (tarjetas nuevas)
        siemens3Radio = new JRadioButton();
        siemens3Radio.setName("siemenscardbttn3");
        siemens3Radio.setSelected(false);
        siemens3Radio.setText(messages.getString("certificatesdialog.siemensv3"));
        siemens3Radio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        siemens3Radio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        siemens3Radio.setBackground(new Color(255, 255, 255));
        siemens3Radio.addActionListener(new java.awt.event.ActionListener() {
                public final void actionPerformed(java.awt.event.ActionEvent evt) {
                    dniRadio.setSelected(false);
                    camerfirmaRadio.setSelected(false);
                    safesignRadio.setSelected(false);
                    siemensRadio.setSelected(false);
                    siemens3Radio.setSelected(true);
                    feitianFtsmartRadio.setSelected(false);
                    feitianStorepass2000Radio.setSelected(false);
                    feitianStorepassRadio.setSelected(false);
                    gemaltoRadio.setSelected(false);
                    if (showWindows)
                            windowsRadio.setSelected(false);
                    repSelected = "SIEMENSCARD3";
                    setVisible(false);
                    dispose();
                }
        });
        // Boton Feitian FTSmartCard
        feitianFtsmartRadio = new JRadioButton();
        feitianFtsmartRadio.setSelected(false);
        feitianFtsmartRadio.setText("Feitian FTSmartCard");
        feitianFtsmartRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        feitianFtsmartRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        feitianFtsmartRadio.setBackground(new Color(255, 255, 255));
        feitianFtsmartRadio.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(java.awt.event.ActionEvent evt) {
                dniRadio.setSelected(false);
                camerfirmaRadio.setSelected(false);
                safesignRadio.setSelected(false);
                siemensRadio.setSelected(false);
                siemens3Radio.setSelected(false);
                feitianFtsmartRadio.setSelected(true);
                feitianStorepass2000Radio.setSelected(false);
                feitianStorepassRadio.setSelected(false);
                gemaltoRadio.setSelected(false);
                if (showWindows)
                    windowsRadio.setSelected(false);
                repSelected = "FEITIAN_FTSMARTCARD";
                setVisible(false);
                dispose();
            }
        });
        // Boton Feitian StorePass 2000 Token
        feitianStorepass2000Radio = new JRadioButton();
        feitianStorepass2000Radio.setSelected(false);
        feitianStorepass2000Radio.setText("Feitian StorePass2000 Token");
        feitianStorepass2000Radio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        feitianStorepass2000Radio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        feitianStorepass2000Radio.setBackground(new Color(255, 255, 255));
        feitianStorepass2000Radio.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(java.awt.event.ActionEvent evt) {
                dniRadio.setSelected(false);
                camerfirmaRadio.setSelected(false);
                safesignRadio.setSelected(false);
                siemensRadio.setSelected(false);
                siemens3Radio.setSelected(false);
                feitianFtsmartRadio.setSelected(false);
                feitianStorepass2000Radio.setSelected(true);
                feitianStorepassRadio.setSelected(false);
                gemaltoRadio.setSelected(false);
                if (showWindows)
                    windowsRadio.setSelected(false);
                repSelected = "FEITIAN_STOREPASS2000";
                setVisible(false);
                dispose();
            }
        });
        // Boton Feitian StorePass TOken
        feitianStorepassRadio = new JRadioButton();
        feitianStorepassRadio.setSelected(false);
        feitianStorepassRadio.setText("Feitian StorePass Token");
        feitianStorepassRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        feitianStorepassRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        feitianStorepassRadio.setBackground(new Color(255, 255, 255));
        feitianStorepassRadio.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(java.awt.event.ActionEvent evt) {
                dniRadio.setSelected(false);
                camerfirmaRadio.setSelected(false);
                safesignRadio.setSelected(false);
                siemensRadio.setSelected(false);
                siemens3Radio.setSelected(false);
                feitianFtsmartRadio.setSelected(false);
                feitianStorepass2000Radio.setSelected(false);
                feitianStorepassRadio.setSelected(true);
                gemaltoRadio.setSelected(false);
                if (showWindows)
                    windowsRadio.setSelected(false);
                repSelected = "FEITIAN_STOREPASS";
                setVisible(false);
                dispose();
            }
        });
        // Boton Gemalto
        gemaltoRadio = new JRadioButton();
        gemaltoRadio.setSelected(false);
        gemaltoRadio.setText("Gemalto Token");
        gemaltoRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        gemaltoRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        gemaltoRadio.setBackground(new Color(255, 255, 255));
        gemaltoRadio.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(java.awt.event.ActionEvent evt) {
                dniRadio.setSelected(false);
                camerfirmaRadio.setSelected(false);
                safesignRadio.setSelected(false);
                siemensRadio.setSelected(false);
                siemens3Radio.setSelected(false);
                feitianFtsmartRadio.setSelected(false);
                feitianStorepass2000Radio.setSelected(false);
                feitianStorepassRadio.setSelected(false);
                gemaltoRadio.setSelected(true);
                if (showWindows)
                    windowsRadio.setSelected(false);
                repSelected = "GEMALTO";
                setVisible(false);
                dispose();
            }
        });
        // Texto indicando el almacen de certificados correspondiente
        // al certificado de Windows
        if (showWindows) {
            // The Windows heading and button exist only when Windows is shown. That is why the
            // module listeners guard windowsRadio with showWindows: otherwise it would be null.
            windowsLabel = new javax.swing.JLabel();
            windowsLabel.setBorder(BorderFactory.createEmptyBorder());
            windowsLabel.setText(messages.getString("certificatesdialog.sw"));
            windowsLabel.setVisible(true);
            windowsLabel.setBackground(new Color(255, 255, 255));       
            // Boton Certificado de Windows
            windowsRadio = new JRadioButton();
            // The Windows button records "STORE_WINDOWS", which buildDialogStores and buildDialog
            // map to the Windows-only source flags.
            windowsRadio.setName("storewindrbttn");
            windowsRadio.setSelected(false);
            windowsRadio.setText(messages.getString("certificatesdialog.swinst"));
            windowsRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            windowsRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
            windowsRadio.setBackground(new Color(255, 255, 255));
            // Clears every module button, selects the Windows button, records the Windows key and
            // closes the store dialog.
            windowsRadio.addActionListener(new java.awt.event.ActionListener() {
                    public final void actionPerformed(java.awt.event.ActionEvent evt) {
                        dniRadio.setSelected(false);
                        camerfirmaRadio.setSelected(false);
                        safesignRadio.setSelected(false);
                        siemensRadio.setSelected(false);
                        siemens3Radio.setSelected(false);
                        clauerRadio.setSelected(false);
                        feitianFtsmartRadio.setSelected(false);
                        feitianStorepass2000Radio.setSelected(false);
                        feitianStorepassRadio.setSelected(false);
                        gemaltoRadio.setSelected(false);
                        // This check is always true inside this listener, since windowsRadio only
                        // exists when showWindows was true at build time.
                        if (showWindows)
                          windowsRadio.setSelected(true);
                        repSelected = "STORE_WINDOWS";
                        setVisible(false);
                        dispose();
                    }
            });
        }
        // Holds the heading, the module buttons for detected stores and the Windows heading and
        // button.
        JPanel storePane = new JPanel();
        // Five rows with the column count left to GridLayout, which adds columns as components
        // pile up. Example: heading, three modules, Windows heading and button give six
        // components, so two columns are used.
        GridLayout gridUp = new GridLayout(5, 1);
        storePane.setBackground(new Color(255, 255, 255));
        storePane.setLayout(gridUp);
        // Añadir componetes a sus respectivos contenedores
        if ((stores != null) && (!stores.isEmpty()) && (!replace)){
            // Reached when stores were detected and replace is false. Finding stores forces smart
            // cards on, even if the caller turned them off.
            showSmartCard = true;
            storePane.add(infoLabel);
            // Each detected module adds its button and overwrites repSelected, so when the dialog
            // is not shown, the last match in this order becomes the choice.
            if (stores.contains("incryptoki2")||stores.contains("bit4xpki")) {
                repSelected="SYSGILLO";
                storePane.add(camerfirmaRadio);
            }
            if (stores.contains("aetpkss1")) {
                repSelected="JAVACARD";
                storePane.add(safesignRadio);
            }
            if (stores.contains("UsrPkcs11")) {
                repSelected = "DNIE";
                storePane.add(dniRadio);
            }
            if (stores.contains("CardOS_PKCS11")) {
                repSelected = "SIEMENSCARD";
                storePane.add(siemensRadio);
            }
            if (stores.contains("siecap11")) {
                repSelected = "SIEMENSCARD3";
                storePane.add(siemens3Radio);
            }
            if ((stores.contains("eTPKCS11")||(stores.contains("eTPKCS11_V2")))) {
                repSelected = "ETOKEN";
                storePane.add(eTokenRadio);
            }
            if (stores.contains("pkcs11-win")) {
                repSelected = "CLAUER";
                storePane.add(clauerRadio);
            }
            if (stores.contains("ftsc_csp11")) {
                repSelected = "FEITIAN_FTSMARTCARD";
                storePane.add(feitianFtsmartRadio);
            }
            if (stores.contains("ShuttleCsp11_2001")) {
                repSelected = "FEITIAN_STOREPASS2000";
                storePane.add(feitianStorepass2000Radio);               
            }
            if (stores.contains("eps2003csp11")) {
                repSelected = "FEITIAN_STOREPASS";
                storePane.add(feitianStorepassRadio);               
            }
            if (stores.contains("gtop11dotnet")) {
                repSelected = "GEMALTO";
                storePane.add(gemaltoRadio); 
            }
            if (showWindows) {
                storePane.add(windowsLabel);
                storePane.add(windowsRadio);
            }
            // Example: one detected module with Windows hidden returns false with repSelected
            // already set to that module, so no dialog appears. With Windows shown, the list is
            // still offered unless keepSingle is true.
            if ((numStores == 1)&&((!showWindows) ||(keepSingle))){
                return false;
            }
            // Fixed size for the button grid inside the titled border.
            storePane.setPreferredSize(new java.awt.Dimension(220,90));
            centralPane.add(upPane);
            centralPane.add(storePane);
            storePane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            // The titled border uses the prompt text and keeps any border centralPane already had
            // inside it.
            centralPane.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createCompoundBorder(
                            BorderFactory.createTitledBorder(selectionField.getText()),
                            BorderFactory.createEmptyBorder(5,5,5,5)),
                    centralPane.getBorder()));       
            // Agregamos el texto y los componentes de certificados al contentPane
            JPanel containerCentral = new JPanel();
            containerCentral.setLayout(new BoxLayout(containerCentral, BoxLayout.Y_AXIS));
            containerCentral.add(centralPane);
            JPanel contentPanel = new JPanel();
            contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
            contentPanel.add(containerCentral);
            contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            contentPanel.setBackground(new java.awt.Color(255, 255, 255));
            contentPanel.setName("contentPane");
            setContentPane(contentPanel);
            // The dialog is undecorated and has no title bar, so dragging is done by hand. The
            // press point is recorded here relative to the dialog.
            addMouseListener(new MouseAdapter() {
                    public final void mousePressed(MouseEvent e) {
                        dragOrigin.x = e.getX();
                        dragOrigin.y = e.getY();
                    }      
            });
            // Example: a press at (20,10) followed by a drag event at (35,12) moves the dialog by
            // (15,2), so the grabbed point stays under the cursor.
            addMouseMotionListener(new MouseMotionListener() {
                public final void mouseMoved(MouseEvent e) {
                    // Nothing here
                        }
                public final void mouseDragged(MouseEvent e) {
                    Point pos = getLocation();
                    setLocation(pos.x+e.getX() - dragOrigin.x,pos.y+e.getY() - dragOrigin.y);
                }
            });
        } else {
            // No stores or replace requested: smart cards are turned off and Windows becomes the
            // automatic choice without showing the store list.
            showSmartCard = false;
            repSelected = "STORE_WINDOWS";
            return false;
        }
        return true;
    }

    /** Construir el cuadro de dialogo.
     * @return true si se ha podido mostrar el cuadro de seleccion de certificados, false en caso contrario.
     *
     * @throws ProviderException
     * @throws Throwable
     */
    public boolean buildDialog() throws ProviderException, Throwable {
        // Defaults: keep a single store without asking, replace on (a cancelled PIN falls back to
        // Windows) and store list not skipped.
        return buildDialog(null, null,  true, null,true, false);
    }
    
    
    /** Construir el cuadro de dialogo.
     * @param keepSingle
     *  @return true si se ha podido mostrar el cuadro de seleccion de certificados, false en caso contrario.
     *
     * @throws ProviderException
     * @throws Throwable
     */
    public boolean buildDialog(boolean keepSingle) throws ProviderException, Throwable {
        // Same defaults as buildDialog(), but the caller chooses whether one store with Windows
        // available is still shown.
        return buildDialog(null, null,  keepSingle, null,true, false);
    }    
    
    /** Construir el cuadro de dialogo.
     * @param storeAll
     * @param nameStores Libreria en la que se encuentra el certificado.
     * @param keepSingle 
     * @param configParam
     * @param replace 
     * @param skipStores
     *  @return true si se ha podido mostrar el cuadro de seleccion de certificados, false en caso contrario.
     *
     * @throws ProviderException
     * @throws Throwable 
     */
    public boolean buildDialog(String storeAll, String nameStores, boolean keepSingle, 
    		String[] configParam,boolean replace, boolean skipStores) throws ProviderException, Exception, Throwable {

        // Runs the store step, loads certificates and sets the list or error panel as content. It
        // returns true only when a single certificate was auto-selected; false means the caller
        // still has to show the dialog, or nothing was found.
        this.storeAll = storeAll;
        // skipStores is passed as buildStoreDialog's replace argument and forces Windows; the
        // replace argument here goes to loadCertificates instead and controls the fallback after a
        // cancelled PIN.
        boolean moduleDialog = this.buildDialogStores(nameStores, keepSingle, configParam, skipStores);
        // Store dialog shown modally when modalDialog is true, blocking here until a radio button
        // closes it.
        if(moduleDialog){
            setSize(400,300);
            GUIUtil.centerDialog(this);
            setModal(modalDialog);
            setVisible(true);
        }

        // Every module key turns smart cards on and Windows off.
        if(repSelected!=null){
            if (repSelected.equals("DNIE")) {
                CryptoUtils.enablePKCS11 = true;
                showWindows=false;
                showSmartCard=true;
            } else if ((repSelected.equals("SYSGILLO"))||(repSelected.equals("JAVACARD"))||(repSelected.equals("SIEMENSCARD"))||(repSelected.equals("SIEMENSCARD3"))||(repSelected.equals("ETOKEN"))||(repSelected.equals("CLAUER"))|| (repSelected.equals("FEITIAN_FTSMARTCARD")) ||(repSelected.equals("FEITIAN_STOREPASS2000"))||(repSelected.equals("FEITIAN_STOREPASS"))||(repSelected.equals("GEMALTO"))) {
                CryptoUtils.enablePKCS11 = true;
                showWindows=false;
                showSmartCard=true;
            }else if (repSelected.equals("STORE_WINDOWS")) {
                // Unlike the five-argument buildDialogStores, the Windows key leaves
                // CryptoUtils.enablePKCS11 untouched here.
                showWindows=true;
                showSmartCard=false;
            }
        }
       
        setModal(modalDialog);
        setLocationRelativeTo(null);
        // Fills the certificate lists and, when anything was found, the table.
        loadCertificates(nameStores, storeAll, replace);
        // The error panel is used when every source is switched off and nothing was loaded, or
        // when no list was built (nothing found and no PKCS#12 file loaded).
        if ((!showWindows && !showHsm && !showSmartCard && certArray.size() == 0) || certificateTable == null)
            setContentPane(buildErrorPanel());
        else
            setContentPane(buildCertListPanel());
        // A lone certificate is taken directly. Its certData row 0 is the same entry because
        // fillCertTable builds both lists in the same order. The PKCS#11 table tag is turned into
        // REP_PKCS11 for callers.
        boolean certSelected = false;
        if (certArray.size() == 1 && autoSelect == true) {
            selCert = (X509Certificate)certArray.get(0);
            typeSelCert = (String)certData[0][1];
            if (typeSelCert.equals(REP_SMART_CARD))
                typeSelCert = REP_PKCS11;
            certSelected = true;
        }
        return certSelected;
    }

    /**
     * Construye el panel de la lista de certificados.
     * El certificado seleccionado se puede recuperar mediante este metodo. Si es null, significa
     * no se ha seleccionado dicho certificado, bien porque no se han pulsado ninguno de los botones
     * OK o Cancel. Una vez que se vuelve de esta llamada ya se puede destruir el CertificatesDialog,
     * pero no hay que destruir el certificado.
     *
     * @return true si se ha podido mostrar el cuadro de seleccion de certificados, false en caso contrario.
     *
     * @throws KeystoreResourceException
     * @throws ProviderException
     * @throws Throwable
     */
    public boolean buildDialogCertListPanel(String nameStores, String storeAll, boolean replace, String[] configParam)throws KeystoreResourceException,ProviderException, Throwable {  
        // Loads certificates and sets the content pane without running the store step, so
        // buildDialogStores must have been called first. Returns true when there is nothing more
        // to show: either a lone certificate was auto-selected, or the list is empty and cancelled
        // is true. cancelled starts as true, so an empty result normally returns true.
        boolean exit = false;
        try{
            loadCertificates(nameStores, storeAll, replace);
            // Error panel only when Windows and smart cards are both off and nothing was loaded;
            // with one certificate and autoSelect on, the content pane is left unchanged.
            if (!showWindows && !showSmartCard && certArray.isEmpty())
                setContentPane(buildErrorPanel());
            else if (!certArray.isEmpty() && certArray.size()>1)
                setContentPane(buildCertListPanel());
            else if (!certArray.isEmpty() && certArray.size()==1 && !autoSelect)
                setContentPane(buildCertListPanel());

            // Example: one certificate with autoSelect true sets selCert and returns true; one
            // certificate with autoSelect false leaves the list panel for the caller to show and
            // returns false.
            if (certArray.size() == 1 && autoSelect == true) {
                selCert = (X509Certificate)certArray.get(0);
                typeSelCert = (String)certData[0][1];
                if (typeSelCert.equals(REP_SMART_CARD))
                    typeSelCert = REP_PKCS11;
                exit = true;
            }else if (certArray.isEmpty() && cancelled)
                exit = true;
            else
                exit = false;
        } catch(KeystoreResourceException e){
            // KeystoreResourceException (for example a cancelled PIN without fallback) and
            // ProviderException reach the caller; other exceptions are logged and false or the
            // current exit value is returned.
            log.errorWithTrace("Error al construir buildDialogCertListPanel", e);
            throw e;
        } catch(ProviderException e){
            log.errorWithTrace("Error al construir buildDialogCertListPanel", e);
            throw e;
        }catch(Exception e){
            log.errorWithTrace("Error al construir buildDialogCertListPanel", e);
        }
        return exit;
    }

  
    
    /**
     * This method will load all the certificates to the dialog 
     * @param nameStores
     * @param storeAll
     * @param replace
     * @throws ProviderException
     * @throws Throwable
     * @throws LoginException
     */
    private void loadCertificates(String nameStores, String storeAll, boolean replace) 
    		throws ProviderException, Throwable, LoginException {      
        // Dialogo que se utilizará para introducir
        // el PIN
        PasswordDialog dialog = null;
        // Set when a PIN prompt is cancelled in replace mode; it chooses which "no certificates"
        // message is shown and suppresses the PKCS#12 offer.
        boolean failed = false;
        // Text shown in the PIN dialog for the token being unlocked; it hides the field of the
        // same name.
        String label = null;
        // HSM certificates are read without a PIN through setKeystore(null), together with their
        // aliases and labels.
        if (showHsm) {
            eSignaCrypto eli = null;
            try{
                //se recogen los certificados del HSM
                if(repository==null){
                    // Null and empty repository both mean the HSM default repository.
                    repository = HSM_ERACOM;
                } else if (repository.equals("")) {
                    repository = HSM_ERACOM;
                }
                log.debug("Sacamos los certificados del HSM");
                eli = new eSignaCrypto(repository, nameStores, storeAll);
                log.debug(String.valueOf(data));
                if(data != null)
                    eli.setData(data);
                log.debug("Paso a");
                eli.setKeystore(null);
                if(enableLFilter)
                    eli.setEsgLdata(new ESign());
                
                // Assigns rather than appends, so if the Windows branch also runs, its result
                // replaces this list.
                certArray = eli.getCertificates(filterMask);
                certAlias = eli.getCertAlias();
                arrayLabel = eli.getLabels();
            } catch (Exception e){
                log.errorWithTrace("",e);
            }
            // Provisional type when the HSM returned nothing.
            if (certArray.isEmpty()) {
                typeSelCert = HSM_ERACOM;
            }
        }
        // Se recogen los certificados de la tienda de windows
        if (showWindows) {
            // The Windows store is read only on a Windows system; elsewhere this branch just logs
            // and leaves certArray as it is.
            if (SystemToolbox.isWindows()) {
                try {
                    // The default repository here is the Windows store, and repSelected is set to
                    // match.
                    if (repository==null){
                        repository=REP_WIN;
                        repSelected="STORE_WINDOWS";
                    } else if (repository.equals("")) {
                        repository=REP_WIN;
                        repSelected="STORE_WINDOWS";
                    }
                    eSignaCrypto lEligibleCert = new eSignaCrypto(repository, nameStores, storeAll);
                    if(enableLFilter)
                        lEligibleCert.setEsgLdata(new ESign());
                    if (authorityCode!=null)
                        lEligibleCert.setAC(authorityCode);
                    
                    certArray = lEligibleCert.getCertificates(filterMask, docIdNumberFilter);
                    certAlias = lEligibleCert.getCertAlias();
                } catch (Exception e){
                    log.errorWithTrace("", e);
                }
            } else {
                log.debug("No buscamos en el repositorio de certificados de Windows");
            }
            // Provisional type when the Windows store returned nothing, so that a later PKCS#11
            // result is typed correctly.
            if (certArray.isEmpty()) {
                typeSelCert = REP_PKCS11;
            }
        }
        // Recogemos los certificados de las smartcards (KeyStore PKCS11)
        if (showSmartCard) {
            // The PKCS#11 lookup only runs while CryptoUtils.enablePKCS11 is on; the store step
            // and setRepositories turn it on or off.
            eSignaCrypto lEligibleCert = null;
            try {
                lEligibleCert = new eSignaCrypto(REP_PKCS11,null,storeAll);
                if (CryptoUtils.enablePKCS11) {
                    // Si ya tenemos el password (por haberse utilizado
                    // anteriormente), no lo pedimos de nuevo
                    if (password == null || password.equals("")) {
                        // PIN prompt loop. A fresh PasswordDialog is built for each try, so the
                        // one created first is only a placeholder, disposed on the first pass. The
                        // finally block disposes whichever dialog is left.
                        try{
                            dialog = new PasswordDialog(this,true,messages.getString("pin.label"),dialogLocale,bgColor,fgColor);
                            dialog.setTitle(messages.getString("pin.title"));
                            GUIUtil.centerDialog(dialog);
                            // Attempt counter. Setting it to 100 ends the loop after success or
                            // cancellation; three failed logins end it normally.
                            int Intentos = 0;
                            while (Intentos < 3) {
                                // The prompt label names the chosen token, looked up by module key
                                // in the map filled during the store step; the Windows key gets no
                                // label.
                                if(repSelected!=null && (!repSelected.isEmpty()) && !repSelected.equals("STORE_WINDOWS") ){
                                    if (storeTokenInfo.get(repSelected) !=null)    label = storeTokenInfo.get(repSelected).getTokenInfo();
                                    else                            label="";
                                }
                                if (dialog != null)
                                    dialog.dispose();
                                dialog = new PasswordDialog(this,true,messages.getString("pin.label"),label, dialogLocale, bgColor, fgColor);
                                dialog.setTitle(messages.getString("pin.title"));
                                GUIUtil.centerDialog(dialog);
                                dialog.setModal(true);
                                dialog.setAlwaysOnTop(true);
                                dialog.setVisible(true);
                                // A closed or cancelled prompt ends the loop. Without replace, an
                                // information message is shown and KeystoreResourceException is
                                // thrown, which the outer handler logs and rethrows. With replace,
                                // loading falls back to the Windows store instead.
                                if (dialog.getPassword() == null || dialog.isCloseIconPressed()) {
                                    Intentos = 100;
                                    failed = true;
                                    if(!replace){
                                        JOptionPane.showMessageDialog(null, messages.getString("certificatesdialog.pin.cancel"), messages.getString("certificatesdialog.inf"), JOptionPane.INFORMATION_MESSAGE);
                                        cancelled = true;
                                        throw new KeystoreResourceException();                      
                                    }else{
                                        // Fallback: the Windows store is read with the same
                                        // filters, PKCS#11 is turned off globally and smart cards
                                        // are hidden.
                                        try {
                                            if (repository==null || repository.isEmpty() ){
                                                repository = REP_WIN;
                                                repSelected = "STORE_WINDOWS";
                                            }
                                            CryptoUtils.enablePKCS11=false;
                                            showSmartCard = false;
                                            lEligibleCert = new eSignaCrypto(repository, nameStores, storeAll);
                                            if(enableLFilter)
                                                lEligibleCert.setEsgLdata(new ESign());
                                            certArray = lEligibleCert.getCertificates(filterMask, docIdNumberFilter);
                                            certAlias = lEligibleCert.getCertAlias();
                                            lEligibleCert = null;
                                        } catch (Exception e){
                                            log.errorWithTrace("Error al mostrar certificados de windows",e);   
                                        }
                                        if (certArray.isEmpty()) {
                                            typeSelCert = REP_PKCS11;
                                            CryptoUtils.enablePKCS11=false; 
                                        }
                                    }
                                }
                                // A blank or whitespace PIN neither counts as an attempt nor ends
                                // the loop, so the prompt is shown again.
                                if (dialog.getPassword() != null && !dialog.getPassword().trim().equalsIgnoreCase("")) {
                                    // The PIN is stored globally in eSignaConst.PWD as well as
                                    // cached here, so later signing code can open the key store
                                    // with it.
                                    eSignaConst.PWD = dialog.getPassword();
                                    password = eSignaConst.PWD;
                                    try{
                                            lEligibleCert.setKeystore(password);
                                            if(authorityCode!=null)
                                                lEligibleCert.setAC(authorityCode);
                                            if(enableLFilter)
                                                    lEligibleCert.setEsgLdata(new ESign());
                                            certArrayPKCS11 = lEligibleCert.getCertificates(filterMask, docIdNumberFilter);
                                            certAliasPKCS11 = lEligibleCert.getCertAlias();
                                            lEligibleCert=null;
                                            Intentos = 100;
                                            // After a successful login, the card device of the
                                            // chosen module is recorded for getSelectedDevice.
                                            if(repSelected!=null && (!repSelected.isEmpty()))
                                    	        selectedDevice = SmartCardUtils.getCardDeviceForModule(CryptoUtils.PKCS11_STORES_MAP.get(repSelected));
                                    } catch(FailedLoginException je){
                                        // Example: the first wrong PIN brings the counter to 1 and
                                        // shows the pin.error message; the second brings it to 2
                                        // and shows pin.erroralert; the third brings it to 3,
                                        // shows pin.error again and ends the loop with no PKCS#11
                                        // certificates.
                                        Intentos++;
                                        if (Intentos == 2){
                                            JOptionPane.showMessageDialog(this,
                                                messages.getString("pin.erroralert"),
                                                messages.getString("pin.errortitle"),
                                                JOptionPane.ERROR_MESSAGE);
                                        } else {
                                                JOptionPane.showMessageDialog(this,
                                                    messages.getString("pin.error"),
                                                    messages.getString("pin.errortitle"),
                                                    JOptionPane.ERROR_MESSAGE);
                                            }
                                    }catch(LoginException je){
                                        // Any other login failure, which the pin.errorlocked
                                        // message reports, stops at once and propagates.
                                        // FailedLoginException must be caught first because it is
                                        // a subclass of LoginException.
                                        JOptionPane.showMessageDialog(this,
                                            messages.getString("pin.errorlocked"),
                                            messages.getString("pin.errortitle"),
                                            JOptionPane.ERROR_MESSAGE);
                                        throw je;
                                    } 
                                    catch(ProviderException pe) {
                                        // Provider errors are rewrapped with the original as cause
                                        // and propagate.
                                        throw new ProviderException(pe.getMessage(), pe);
                                    }catch(KeyStoreException e){
                                        // Key store errors count as a failed attempt, with the
                                        // same messages as a wrong PIN.
                                        Intentos++;
                                        if (Intentos == 2){
                                            JOptionPane.showMessageDialog(this,
                                                messages.getString("pin.erroralert"),
                                                messages.getString("pin.errortitle"),
                                                JOptionPane.ERROR_MESSAGE);
                                        }  else {
                                                JOptionPane.showMessageDialog(this,
                                                    messages.getString("pin.error"),
                                                    messages.getString("pin.errortitle"),
                                                    JOptionPane.ERROR_MESSAGE);
                                            }
                                    }
                                }
                            }
                        } finally{
                            // Ensures the last prompt is closed even when an exception leaves the
                            // loop.
                            if (dialog != null) {
                                dialog.dispose();
                                dialog=null;
                            }
                        }
                    } else {
                        // Cached PIN path: no prompt and no retry; any provider or key store error
                        // propagates.
                        try {
                                lEligibleCert.setKeystore(password);
                                if (authorityCode!=null)
                                    lEligibleCert.setAC(authorityCode);
                                if(enableLFilter)
                                    lEligibleCert.setEsgLdata(new ESign());
                                certArrayPKCS11 = lEligibleCert.getCertificates(filterMask, docIdNumberFilter);
                                certAliasPKCS11 = lEligibleCert.getCertAlias();
                            }catch(ProviderException pe) {
                                throw new ProviderException(pe.getMessage(), pe);
                            }catch(KeyStoreException ke) {
                                throw new KeyStoreException(ke.getMessage(), ke);
                        }
                    }
                }
            } catch(KeyStoreException ke) {
                // Each failure is logged and rethrown, so any error in the PKCS#11 branch aborts
                // the whole loading step; only the dialog cleanup in finally runs.
                log.errorWithTrace("Error al acceder al keystore",ke);
                throw ke;
            } catch(ProviderException pe) {
                log.errorWithTrace("Error al acceder al proveedor",pe);
                throw pe;
            } catch(Exception e) {
                log.errorWithTrace("Error al mostrar certificados",e);
                throw e;
            } catch(Throwable t) {
                log.errorWithTrace("Error al mostrar certificados",t);
                throw t;
            } finally {
                if (dialog != null) {
                    dialog.dispose();
                }
            }
        }

        // Recogemos los certificados de Firefox
        if(enableFirefox|| SystemToolbox.isLinux() || SystemToolbox.isMac()){
	        // NSS repository branch. It runs on Linux and Mac always, and on Windows only when
	        // enableFirefox is set.
	        eSignaCrypto lEligibleCert = null;
            try {
                repository = REP_FIREFOX;
                lEligibleCert = new eSignaCrypto();
                if (authorityCode!=null)
                    lEligibleCert.setAC(authorityCode);
                // The external module list is read once here for the hardware/software question.
                final List nssExternal = eSignaCrypto.recoverNSSExternalToken();
                // The module chooser runs on the Event Dispatch Thread through invokeAndWait,
                // which throws when called from that thread, so this loading must run off it.
                if (showNSSExternalTokens && nssExternalTokens == null){ // escoger uno de los tokens externos de Firefox
                    SwingUtilities.invokeAndWait(new Runnable() { 
                    public void run() {
                        nssExternalTokens = new String[] { selectNssExternalModule(eSignaCrypto.recoverNSSExternalToken()) };
                    }});
                } else if ((!showNSSExternalTokens) && (!showNSSSoftoken)){ // preguntar entre el Softoken y un token hardware
                    // With neither flag set, the user is asked for software or hardware token even
                    // if tokens were preset; a null or empty answer keeps any preset list,
                    // otherwise it is replaced by the chosen module.
                    final AtomicReference<String> atomicInteger = new AtomicReference<String>();
                    SwingUtilities.invokeAndWait(new Runnable() { 
                        public void run() {
                            atomicInteger.set(chooseNssToken(nssExternal));
                        }});
                    String selection = atomicInteger.get();
                    if(selection!=null && !selection.isEmpty())
                        nssExternalTokens = new String []{ selection };
                }
		// Only the first configured token is used.
		if(nssExternalTokens!= null && nssExternalTokens.length >0){ //Si queremos utilizar un token hardware de Firefox
                    String nombre = nssExternalTokens[0];
                    // A return value of 0 is taken as "usable"; any other value is logged and no
                    // login is attempted for this token.
                    int isAvailable = eSignaCrypto.checkNSSExternalToken(nombre);
                    if(isAvailable==0){ //intentamos utilizar el token y que no falle
                        lEligibleCert.setNssExternal(nssExternalTokens);
                        // The prompt is needed only when no PIN is cached and the token is not
                        // already logged in.
                        if(password==null && !eSignaCrypto.isNSSStoreInitialized(nombre)){ //si el token no está logado
                            dialog = new PasswordDialog(this,true,messages.getString("pin.label"),dialogLocale,bgColor,fgColor); //pedimos el PIN
                            dialog.setTitle(messages.getString("pin.title"));
                            GUIUtil.centerDialog(dialog);
                            int Intentos = 0;
                            label = nombre + " ( Firefox )";
                            // Here the counter is increased before the login call, so the messages
                            // follow the same 1, 2, 3 sequence as in the PKCS#11 loop.
                            while (Intentos < 3) {
                                if (dialog != null)
                                    dialog.dispose();
                                dialog = new PasswordDialog(this,true,messages.getString("pin.label"),label,dialogLocale, bgColor, fgColor);
                                dialog.setTitle(messages.getString("pin.title"));
                                GUIUtil.centerDialog(dialog);
                                dialog.setModal(true);
                                dialog.setAlwaysOnTop(true);
                                dialog.setVisible(true);
                                // Cancelling a token prompt never falls back to another source; it
                                // sets cancelled and ends the NSS branch with
                                // KeystoreResourceException.
                                if (dialog.getPassword() == null || dialog.isCloseIconPressed()) { //nos hemos cancelado
                                    JOptionPane.showMessageDialog(null, messages.getString("certificatesdialog.pin.cancel"), messages.getString("certificatesdialog.inf"), JOptionPane.INFORMATION_MESSAGE);
                                    cancelled = true;
                                    throw new KeystoreResourceException();                      
                                }
                                // Same blank-PIN rule as the PKCS#11 loop: an empty entry is asked
                                // for again without counting.
                                if (dialog.getPassword() != null && !dialog.getPassword().trim().equalsIgnoreCase("")) { //Se ha introducido PIN, intentamos conectar con el token
                                    eSignaConst.PWD = dialog.getPassword();
                                    password = eSignaConst.PWD;
                                    try{
                                        Intentos++;
                                        lEligibleCert.setCertRepository(repository); // Firefox
                                        lEligibleCert.setKeystore(password);
                                        Intentos=100;
                                    } catch(FailedLoginException je){ // login incorrecto, le pedimos el PIN otra vez
                                        // A wrong PIN is logged and the loop retries until the
                                        // counter reaches 3.
                                        log.errorWithTrace("Error when login in the device",je);
                                        if (Intentos == 2){
                                            JOptionPane.showMessageDialog(this, messages.getString("pin.erroralert"), messages.getString("pin.errortitle"), JOptionPane.ERROR_MESSAGE);
                                        } else {
                                            JOptionPane.showMessageDialog(this, messages.getString("pin.error"), messages.getString("pin.errortitle"), JOptionPane.ERROR_MESSAGE);
                                        }
                                    }catch(LoginException je){ // el usuario está bloqueado, abortamos
                                        // Any other login failure, shown with the pin.errorlocked
                                        // message, propagates at once.
                                        JOptionPane.showMessageDialog(this, messages.getString("pin.errorlocked"), messages.getString("pin.errortitle"), JOptionPane.ERROR_MESSAGE);
                                        throw je;
                                    } 
                                    catch(ProviderException pe) {
                                        log.errorWithTrace("Error when login on provider",pe);
                                        throw pe;
                                    }catch(KeyStoreException e){ // error accediendo al token
                                        if (Intentos == 2){
                                            JOptionPane.showMessageDialog(this, messages.getString("pin.erroralert"), messages.getString("pin.errortitle"), JOptionPane.ERROR_MESSAGE);
                                        } else {
                                            JOptionPane.showMessageDialog(this, messages.getString("pin.error"), messages.getString("pin.errortitle"), JOptionPane.ERROR_MESSAGE);
                                        }
                                    }
                                }
                                // Each pass closes its own prompt, since the next pass builds a
                                // new one.
                                dialog.dispose();
                            }
                        }else{
                            // Token already logged in or PIN cached: open the repository directly.
                            lEligibleCert.setCertRepository(repository); // Firefox
                            lEligibleCert.setKeystore(password);
                        }
                    } else {
                        log.error("Error when accessing external Firefox token  " + nombre + " with result : " +isAvailable);
                    }
		} else {
                    // Software token path, used when no hardware token name is set. It follows the
                    // same prompt and retry rules as the hardware branch.
                    if(password==null && !eSignaCrypto.isNSSStoreInitialized("SoftToken")){ //vamos a utilizar el SoftToken de Firefox
                        dialog = new PasswordDialog(this,true,messages.getString("pin.label"),dialogLocale,bgColor,fgColor); // Pedimos el PIN
                        dialog.setTitle(messages.getString("pin.title"));
                        GUIUtil.centerDialog(dialog);
                        int Intentos = 0;
                        label = "SoftToken ( Firefox )";
                        while (Intentos < 3) {
                            if (dialog != null)
                                dialog.dispose();
                            dialog = new PasswordDialog(this,true,messages.getString("pin.label"),label,dialogLocale, bgColor, fgColor);
                            dialog.setTitle(messages.getString("pin.title"));
                            GUIUtil.centerDialog(dialog);
                            dialog.setModal(true);
                            dialog.setAlwaysOnTop(true);
                            dialog.setVisible(true);
                            if (dialog.getPassword() == null || dialog.isCloseIconPressed()) { // nos hemos cancelado
                                JOptionPane.showMessageDialog(null, messages.getString("certificatesdialog.pin.cancel"), messages.getString("certificatesdialog.inf"), JOptionPane.INFORMATION_MESSAGE);
                                cancelled = true;
                                throw new KeystoreResourceException();                      
                            }
                            if (dialog.getPassword() != null && !dialog.getPassword().trim().equalsIgnoreCase("")) {
                                eSignaConst.PWD = dialog.getPassword();
                                password = eSignaConst.PWD; // Intentando utilizar el Softoken
                                try{
                                    Intentos++;
                                    lEligibleCert.setCertRepository(repository); // Firefox
                                    lEligibleCert.setKeystore(password);
                                    Intentos=100; // we're ok!
                                } catch(FailedLoginException je){ // PIN incorrecto
                                    log.errorWithTrace("Error when login in the device",je);
                                    if (Intentos == 2){
                                        JOptionPane.showMessageDialog(this, messages.getString("pin.erroralert"), messages.getString("pin.errortitle"), JOptionPane.ERROR_MESSAGE);
                                    } else {
                                        JOptionPane.showMessageDialog(this, messages.getString("pin.error"), messages.getString("pin.errortitle"), JOptionPane.ERROR_MESSAGE);
                                    }
                                }catch(LoginException je){ // PIN bloqueado
                                    JOptionPane.showMessageDialog(this, messages.getString("pin.errorlocked"), messages.getString("pin.errortitle"), JOptionPane.ERROR_MESSAGE);
                                    throw je;
                                } 
                                catch(ProviderException pe) {
                                    log.errorWithTrace("Error when login on provider",pe);
                                    throw pe;
                                }catch(KeyStoreException e){ // error en el token
                                    if (Intentos == 2){
                                        JOptionPane.showMessageDialog(this, messages.getString("pin.erroralert"), messages.getString("pin.errortitle"), JOptionPane.ERROR_MESSAGE);
                                    } else {
                                        JOptionPane.showMessageDialog(this, messages.getString("pin.error"), messages.getString("pin.errortitle"), JOptionPane.ERROR_MESSAGE);
                                    }
                                }
                            }
                        }
                        dialog.dispose();
                    }else{
                        lEligibleCert.setCertRepository(repository); // Firefox
                        lEligibleCert.setKeystore(password);
                    }
		}
                // Reached after a successful login, after three failed attempts, or when the token
                // check did not return 0; the lookup result decides what is listed.
                certArrayFirefox = lEligibleCert.getCertificates(filterMask, docIdNumberFilter);
                certAliasFirefox = lEligibleCert.getCertAlias();
            }catch (Exception e){
            log.errorWithTrace("Error al instanciar Keystore Firefox",e);
            }
        }
       // Nothing from any source. With enableUI on and no cancelled PIN fallback, the user is told
       // and offered a PKCS#12 file; after a cancelled PIN fallback only the PKCS#11 message is
       // shown.
       if (certArray.isEmpty() && certArrayPKCS11.isEmpty() && certArrayFirefox.isEmpty()) {
            if(enableUI && !failed) {
                JOptionPane.showMessageDialog(null, messages.getString("certificatesdialog.nocerts"), messages.getString("certificatesdialog.inf"), JOptionPane.INFORMATION_MESSAGE);
                loadP12File(null);
            } else if (enableUI && failed){
                // No file offer in this case: the PIN prompt was cancelled and replace mode also
                // found nothing.
                JOptionPane.showMessageDialog(null, messages.getString("certificatesdialog.pkcs11.nocerts"), messages.getString("certificatesdialog.inf"), JOptionPane.INFORMATION_MESSAGE);           
            }
       } else
            fillCertTable(false);
        // Clears the stored password in the last PasswordDialog before disposing it.
        if (dialog != null) {
            // Pongo a null el valor del password
            // para que no se pueda recuperar de
            // la clase PasswordDialog
            dialog.PassToNull();
            dialog.dispose();
        }
    }

    /**
     * Merges the PKCS#11 and NSS lists into certArray, builds one HTML row per certificate with a
     * subject common name, and replaces certArray, arrayLabel and certificateTable with the kept
     * entries. nop12 is true when certArray already holds only PKCS#12 certificates, which skips
     * the merge. Errors are logged and leave the previous table in place.
     */
    private void fillCertTable(boolean nop12) {
        try{
            // Index boundaries in the merged list. Example: 2 Windows, 3 PKCS#11 and 1 NSS
            // certificate give 6 entries with windows = 2 and smartCard = 5, so indexes 0 and 1
            // are tagged REP_WIN, 2 to 4 REP_SMART_CARD and 5 REP_FIREFOX.
            int windows = 0;
            int smartCard =0;
            if (!nop12){
                // Without PKCS#11 certificates the whole list counts as Windows and the default
                // type becomes REP_WIN.
                if (certArrayPKCS11.isEmpty()) {
                  typeSelCert = REP_WIN;
                  windows = certArray.size();

                } else {
                    // Aliases are appended in the same order as the certificates so index
                    // positions stay aligned.
                    certArray.addAll(certArrayPKCS11);
                    windows = certArray.size() - certArrayPKCS11.size();
                    certAlias.addAll(certAliasPKCS11);
                }
                // With no NSS certificates, smartCard covers the whole list, so no index is tagged
                // as NSS.
                if (certArrayFirefox.isEmpty()) {
                    smartCard = certArray.size();
                } else {
                    certArray.addAll(certArrayFirefox);
                    smartCard = certArray.size() - certArrayFirefox.size();
                    certAlias.addAll(certAliasFirefox);
                }
            }
            // Sized for every certificate; rows for dropped certificates are left null at the end.
            certData = new Object[certArray.size()][2];
            int pos = 0;
            Vector goodArray = new Vector();
            Vector goodLabels = new Vector();
            String alias = null;
            // Walks the list backwards while pos counts kept rows, so the kept certificates end up
            // in reverse order. goodArray gets them in the same order, so table row i always
            // matches certArray.get(i).
            for (int cont = certArray.size() - 1; cont >= 0; cont--) {
                X509Certificate certificado = (X509Certificate)certArray.get(cont);
                ClientCertificate clientCert = new ClientCertificate((X509Certificate)certArray.get(cont));
                // Certificates without a subject common name are dropped from both the table and
                // certArray.
                if ((clientCert.getSubjectCommonName() != null) && (!clientCert.getSubjectCommonName().equals(""))) {
                    String cN = clientCert.getSubjectCommonName();
                    String issuer = clientCert.getIssuerCN();
                    String notAfter = AppFormatter.formatDatetime(certificado.getNotAfter(), AppFormatter.DATETIME_FORMAT_DMYHMS_BSEP);
                    String notBefore = AppFormatter.formatDatetime(certificado.getNotBefore(), AppFormatter.DATETIME_FORMAT_DMYHMS_BSEP);
                    String organization = clientCert.getSubjectOrganization();
                    // The alias is taken only when certAlias has an entry at this index; otherwise
                    // the value from an earlier row is kept.
                    if(certAlias!= null && !certAlias.isEmpty() && certAlias.size() > cont)
                      alias = certAlias.get(cont);
                    // Four HTML variants: with or without alias, and with or without the
                    // organization line.
                    if (organization !=null && !organization.equals("")){
                        if(alias!=null){
                        certData[pos][0] = "<html><b><font size=4>" + cN + "</font></b>" + " <br>" + "<i><font size=3>(" + alias + ")</font></i><br>" +  "<i><font size=3>" + messages.getString("panelcertificados.general.issuer")+"</font></i>"+ " " + issuer + "<br><i><font size=3>" +messages.getString("panelcertificados.general.organizacion")+"</font></i>"+ " " + organization + "<br><i><font size=3>" +messages.getString("panelcertificados.general.validitysince")+ "</font></i>"+ " " + notBefore + "<br>" + "<i><font size=3>" + messages.getString("panelcertificados.general.validityto")+ "</font></i>"+ " " + notAfter + "</html>";
                        }else{
                            certData[pos][0] = "<html><b><font size=4>" + cN + "</font></b>" + " <br>" + "<i><font size=3>" + messages.getString("panelcertificados.general.issuer")+"</font></i>"+ " " + issuer + "<br><i><font size=3>" +messages.getString("panelcertificados.general.organizacion")+"</font></i>"+ " " + organization + "<br><i><font size=3>" +messages.getString("panelcertificados.general.validitysince")+ "</font></i>" + " " + notBefore + "<br>" + "<i><font size=3>" + messages.getString("panelcertificados.general.validityto")+ "</font></i>"+ " " + notAfter + "</html>";
                        }
                    } else {
                        if(alias!=null){
                          certData[pos][0] = "<html><b><font size=4>" + cN + "</font></b>" + " <br>" + "<i><font size=3>(" + alias + ")</i><br><i><font size=3>" + messages.getString("panelcertificados.general.issuer")+ "</font></i> " + issuer + "<br><i><font size=3>" + messages.getString("panelcertificados.general.validitysince")+"</font></i> " + notBefore + "<br>" + "<i><font size=3>" + messages.getString("panelcertificados.general.validityto")+ "</font></i> " + notAfter + "</html>";
                            }else{
                                certData[pos][0] = "<html><b><font size=4>" + cN + "</font></b>" + " <br>" + "<i><font size=3>" + messages.getString("panelcertificados.general.issuer")+"</font></i>"+ " " + issuer  + "<br><i><font size=3>" +messages.getString("panelcertificados.general.validitysince")+ "</font></i>" + " " + notBefore + "<br>" + "<i><font size=3>" + messages.getString("panelcertificados.general.validityto")+ "</font></i>"+ " " + notAfter + "</html>";
                            }
                    }
                    // En el segundo elemento meto el repositorio
                    if (showP12){
                        // A PKCS#12 load tags every row REP_PKCS12 regardless of index.
                        certData[pos][1] = REP_PKCS12;
                    } else if (cont < windows){
                      certData[pos][1] = REP_WIN;
                    } else if(cont < smartCard){
                      certData[pos][1] = REP_SMART_CARD;
                    }else {
                        certData[pos][1] = REP_FIREFOX;
                    }
                    // Each certificate is kept in step with its label; null is stored when no
                    // label exists for that index.
                    goodArray.add(certificado);
                    goodLabels.add((arrayLabel != null && arrayLabel.size() > cont) ? arrayLabel.get(cont) : null);
                    pos = pos + 1;
                }
            }
            certArray = goodArray;
            arrayLabel = goodLabels;
            // Example: 5 certificates with one lacking a common name give a 5-row certData whose
            // first 4 rows are filled, and a 4-row view.
            certDataView = new Object[certArray.size()][2];
            // Copiamos los datos de los certificados validos a la vista
            System.arraycopy(certData, 0, certDataView, 0, certDataView.length);    
            // Tabla de una sola columna con los datos de los certificados
            String[] names = {""};
            // One column with an empty header name; buildCertListPanel removes the header anyway.
            DataTableModel data=new DataTableModel(certDataView, names);
            this.certificateTable =new JTable(data);
            int viewTableWidth = this.certificateTable.getColumnModel().getTotalColumnWidth();
            TableColumn col1=certificateTable.getColumnModel().getColumn(0);
            // Each row is sized to the tallest rendered cell plus 5 pixels, so the multi-line HTML
            // is not cut off.
            for (int row=0; row<certificateTable.getRowCount();row++){
                int rowHeight=certificateTable.getRowHeight();            
                for(int column=0;column<certificateTable.getColumnCount();column++){
                    Component comp=certificateTable.prepareRenderer(certificateTable.getCellRenderer(row, column),row, column);
                    rowHeight=Math.max(rowHeight,comp.getPreferredSize().height);
                }
                certificateTable.setRowHeight(row, rowHeight+5);
            }
            // Ensanchamos la columna de los certificados
            col1.setPreferredWidth((int)(viewTableWidth * 1.6));
            // The new table has no viewport parent yet, so scrollToCenter returns right away here.
            scrollToCenter(certificateTable, 1, 1);
        }catch(Exception e){
            log.errorWithTrace("Error al mostrar lista de certificados",e);
        }
    }
    
    /**
     * Scrolls so that the given cell is offset from the viewport edge by one fifth of the spare
     * space. Example: view 400x300, cell 100x50 at (0,120) in viewport coordinates gives offsets
     * (400-100)/5 = 60 and (300-50)/5 = 50; x is left of 60, so it becomes -60, y is not above 50,
     * so it stays +50, and the rectangle moved to (-60,170) is scrolled into view.
     */
    public void scrollToCenter(JTable table, int rowIndex, int vColIndex) {
    // Does nothing unless the table already sits directly in a JViewport.
    if (!(table.getParent() instanceof JViewport)) {
       return;
    }
    JViewport viewport = (JViewport)table.getParent();
    Rectangle rect = table.getCellRect(rowIndex, vColIndex, true);
    Rectangle viewRect = viewport.getViewRect();
    // Converts the cell rectangle from table coordinates to viewport coordinates, which is what
    // JViewport.scrollRectToVisible expects.
    rect.setLocation(rect.x-viewRect.x, rect.y-viewRect.y);
    int centerX = (viewRect.width-rect.width)/5;
    int centerY = (viewRect.height-rect.height)/5;
    if (rect.x < centerX) {
         centerX = -centerX;
    }
    if (rect.y < centerY) {
         centerY = -centerY;
    }
    rect.translate(centerX, centerY);
    viewport.scrollRectToVisible(rect);
    }

    /**
     * Without a selected row, a message is shown and the dialog stays open. Otherwise the row's
     * certificate and repository type are stored (the HSM label instead of the certificate in HSM
     * mode) and the dialog is disposed, which ends a modal wait.
     */
    private void acceptSelection(){
        // Comprobamos se haya seleccionado un certificado
        if (certificateTable.getSelectedRow()==-1) {
            JOptionPane.showMessageDialog(this,
                                          messages.getString("certificatesdialog.certlist.onecertificate"),
                                          messages.getString("certificatesdialog.certlist.title"),
                                          JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // In HSM mode selCert is not set here; callers identify the key by label.
        if (!showHsm){
            selCert = (X509Certificate) certArray.get(certificateTable.getSelectedRow());
        }
        // Table rows map one-to-one to certData rows because the model is a copy of certData's
        // first rows and the table has no sorter.
        typeSelCert = (String) certData[certificateTable.getSelectedRow()][1];
        if (typeSelCert.equals(REP_SMART_CARD))
                typeSelCert = REP_PKCS11;       
        if (showHsm){
            label = (String)arrayLabel.get(certificateTable.getSelectedRow());
        }
        dispose();
    }

    /**
     * Fixed Spanish error text that is not taken from the resource bundle; its only button
     * disposes the dialog, leaving selCert unchanged.
     */
    private JPanel buildErrorPanel() {
        setTitle("Error Certificados");
        JPanel tablePanel = new JPanel();
        JPanel textPanel = new JPanel();
        JLabel errorLabel = new JLabel();
        errorLabel.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
        errorLabel.setText("Error, no hay dispositivos disponibles en el equipo, insertelos de nuevo y vuelva a intentarlo.");
        errorLabel.setForeground(java.awt.Color.BLACK);
        textPanel.add(errorLabel); 

        tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));

        tablePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        tablePanel.add(textPanel);      
        JPanel buttonPanel = new JPanel();
        // ceate label
        JButton bAccept = new JButton("Aceptar");
        bAccept.addActionListener(new java.awt.event.ActionListener() {
            public final void actionPerformed(java.awt.event.ActionEvent e) {
                dispose();
            }
        });
        buttonPanel.add(bAccept);
        tablePanel.add(buttonPanel);
        return tablePanel;
    }

    /**
     * Builds the list panel around certificateTable, which must already exist; buildDialog checks
     * this before calling. Label buttons, the title row, the PKCS#12 link and the drag handlers
     * are wired here.
     */
    private JPanel buildCertListPanel() {
        JPanel contentPanel = new JPanel();
        setTitle(messages.getString("certificatesdialog.certlist.title"));
        setBackground(new Color(255, 255, 255));
        setModal(modalDialog);
        setLocationRelativeTo(null);
        // Creacion de la tabla que mostrara los certificados
        certificateTable.setBorder(BorderFactory.createEmptyBorder());
        // No header is needed for the single column, so it is removed together with the scroll
        // pane's column header.
        certificateTable.setTableHeader(null);
        certificateTable.setShowVerticalLines(false);
        certificateTable.setRowSelectionAllowed(true);
        certificateTable.setBackground(new java.awt.Color(255, 255, 255));
        certificateTable.setGridColor(java.awt.Color.LIGHT_GRAY);
        certificateTable.setSelectionBackground(bgColor);
        certificateTable.setSelectionForeground(fgColor);
        certificateTable.setName("certList");
        // Metemos certificateTable en un scrollPanel
        JScrollPane jScrollPane = new javax.swing.JScrollPane(certificateTable);
        jScrollPane.getViewport().setBackground(java.awt.Color.white);
        jScrollPane.setPreferredSize(new java.awt.Dimension(450, 283));
        jScrollPane.setName("areaScrollPane");
        jScrollPane.setColumnHeader(null);
        
        // Metemos jScrollPane en un panel
        JPanel jPanel1 = new javax.swing.JPanel();
        // Ponemos el color de fondo por defecto al panel que contie la lista de certificados
        jPanel1.setBackground(new java.awt.Color(255, 255, 255));
        jPanel1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jPanel1.add(jScrollPane);
       
        JPanel containerCentral = new JPanel();
        BoxLayout boxLayout2 = new BoxLayout(containerCentral, BoxLayout.Y_AXIS);
        // Ponemos el color de fondo por defecto al container central
        containerCentral.setBackground(new java.awt.Color(255, 255, 255));
        containerCentral.setLayout(boxLayout2);
        containerCentral.add(jPanel1);
        
        JPanel containerSCentral = new javax.swing.JPanel();
        BoxLayout boxLayoutC = new BoxLayout(containerSCentral, BoxLayout.Y_AXIS);
        containerSCentral.setLayout(boxLayoutC);
        containerSCentral.add(containerCentral);        
        // Contenedores para los botones de accion.
        JPanel containerButton = new JPanel();
        JPanel containerButton2 = new JPanel();
        containerButton2.setName("buttonPane");
        // creacion de button
        showCertLabel = new JLabel(messages.getString("certificatesdialog.certlist.showcert"),SwingConstants.CENTER);
        showCertLabel.setBackground(bgColor);
        showCertLabel.setOpaque(true);
        showCertLabel.setPreferredSize(new Dimension(160, 28));
        showCertLabel.setForeground(fgColor);
        showCertLabel.setFont(defaultFont.deriveFont(14f));
        showCertLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // Shows the details window for the selected certificate, or asks for a selection first;
        // errors opening the window are only logged.
        showCertLabel.addMouseListener(new MouseAdapter() {
            public final void mouseClicked(MouseEvent e) {
                if (certificateTable.getSelectedRow() == -1) {
                    JOptionPane.showMessageDialog(CertificatesDialog.this,
                            messages.getString("certificatesdialog.certlist.onecertificate"),
                            messages.getString("certificatesdialog.certlist.title"),
                            JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                X509Certificate certificate = (X509Certificate) certArray.get(certificateTable.getSelectedRow());
                try {
                    ClientCertificate.showCertificateWindow(certificate);
                } catch (Exception ex) {
                    log.errorWithTrace("Error al mostrar certificado", ex);
                }
            }
            public final void mouseEntered(MouseEvent e) {
                showCertLabel.setBackground(bgColor.darker());
            }
            public final void mouseExited(MouseEvent e) {
                showCertLabel.setBackground(bgColor);
            }
        });
        // creacion de accept
        acceptLabel = new JLabel(messages.getString("certificatesdialog.certlist.accept"),SwingConstants.CENTER);
        acceptLabel.setBackground(bgColor);
        acceptLabel.setOpaque(true);
        acceptLabel.setPreferredSize(new Dimension(100, 28));
        acceptLabel.setForeground(fgColor);
        acceptLabel.setFont(defaultFont.deriveFont(14f));
        acceptLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        acceptLabel.setName("Aceptar");
        acceptLabel.addMouseListener(new MouseAdapter() {
            public final void mouseClicked(MouseEvent e) {
                acceptSelection();
            }
            public final void mouseEntered(MouseEvent e) {
                acceptLabel.setBackground(bgColor.darker());
            }
            public final void mouseExited(MouseEvent e) {
                acceptLabel.setBackground(bgColor);
            }
        });
        // creacion de cancel
        cancelLabel = new JLabel(messages.getString("certificatesdialog.certlist.cancel"),SwingConstants.CENTER);
        cancelLabel.setBackground(bgColor);
        cancelLabel.setOpaque(true);
        cancelLabel.setPreferredSize(new Dimension(100, 28));
        cancelLabel.setForeground(fgColor);
        cancelLabel.setFont(defaultFont.deriveFont(14f));
        cancelLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        cancelLabel.setName("Cancelar");
        cancelLabel.addMouseListener(new MouseAdapter() {
            // Cancel clears selCert but leaves typeSelCert as it was, so callers should check
            // selCert.
            public final void mouseClicked(MouseEvent e) {
                selCert=null;
                setVisible(false);
                dispose();
            }
            public final void mouseEntered(MouseEvent e) {
                cancelLabel.setBackground(bgColor.darker());
            }
            public final void mouseExited(MouseEvent e) {
                cancelLabel.setBackground(bgColor);
            }
        });
        // si el color de fondo es el blanco, le pongo un borde para que se vean bien los botones.
        if (bgColor.equals(java.awt.Color.white)){
            // On a white background the label buttons would not stand out, so they get a gray line
            // border.
            acceptLabel.setBorder(javax.swing.border.LineBorder.createGrayLineBorder());
            cancelLabel.setBorder(javax.swing.border.LineBorder.createGrayLineBorder());
            showCertLabel.setBorder(javax.swing.border.LineBorder.createGrayLineBorder());
        }        
        containerButton2.add(showCertLabel);
        containerButton2.add(Box.createRigidArea(new java.awt.Dimension(40, 50)));
        containerButton2.add(acceptLabel);
        containerButton2.add(Box.createRigidArea(new java.awt.Dimension(10, 50)));
        containerButton2.add(cancelLabel);
        containerButton2.setBackground(new java.awt.Color(255, 255, 255));
        
        // Cerrar la forma.
        JLabel quitIcon = new JLabel();
        quitIcon.setFont(defaultFont.deriveFont(16f).deriveFont(Font.BOLD));
        quitIcon.setBorder(BorderFactory.createEmptyBorder());
        quitIcon.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // The close icon is loaded relative to this class.
        Image iconq = ImageLoader.loadImage(CertificatesDialog.class, "close.png");
        quitIcon.setIcon(new ImageIcon(iconq));
        quitIcon.setVisible(true);
        quitIcon.setForeground(new Color(105, 105, 105));
        quitIcon.setBackground(new Color(255, 255, 255));
        // Closing through the icon leaves selCert unchanged, unlike the cancel label.
        quitIcon.addMouseListener(new java.awt.event.MouseAdapter() {
            public final void mouseClicked(java.awt.event.MouseEvent evt) {
                    setVisible(false);
                    dispose();
            }
        });
        // Titulo del ventana
        JLabel jTitleLabel = new JLabel();
        jTitleLabel.setFont(defaultFont.deriveFont(16f));
        jTitleLabel.setBorder(BorderFactory.createEmptyBorder());
        jTitleLabel.setText(messages.getString("certificatesdialog.certlist.title"));
        jTitleLabel.setForeground(new Color(105, 105, 105));
        jTitleLabel.setVisible(true);
        jTitleLabel.setBackground(new Color(255, 255, 255));
        // Panel superior
        JPanel containerTitle = new JPanel();
        BoxLayout boxLayout = new BoxLayout(containerTitle, BoxLayout.X_AXIS);
        containerTitle.setLayout(boxLayout);
        containerTitle.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        containerTitle.setName("buttonActionPane");
        containerTitle.add(jTitleLabel);
        containerTitle.add(Box.createHorizontalGlue());
        containerTitle.add(Box.createRigidArea(new java.awt.Dimension(10, 0)));
        containerTitle.add(quitIcon);
        containerTitle.setBackground(new Color(255, 255, 255));
        // Label para cargar un certificado P12
        JLabel accionLabel3 = new JLabel();
        accionLabel3.setFont(defaultFont.deriveFont(10f));
        accionLabel3.setBorder(BorderFactory.createEmptyBorder());
        accionLabel3.setText(messages.getString("certificatesdialog.certlist.swcert"));
        accionLabel3.setVisible(true);
        accionLabel3.setBackground(new Color(255, 255, 255));
        accionLabel3.setForeground(new Color(105, 105, 105));
        accionLabel3.setName("labelselP12");
        accionLabel3.setCursor(new Cursor(Cursor.HAND_CURSOR));
        // Loading a PKCS#12 file replaces certArray with that file's certificates, selects the
        // first one and disposes the dialog.
        accionLabel3.addMouseListener(new MouseAdapter() {
            public final void mouseClicked(MouseEvent e) {
               loadP12File(e); 
            }
        });
        
        containerButton.add(accionLabel3);
        containerButton.setBackground(new java.awt.Color(255, 255, 255));

        JPanel containerPrincipal = new javax.swing.JPanel();
        containerPrincipal.setLayout(new BoxLayout(containerPrincipal, BoxLayout.Y_AXIS));
        // ponemos un borde a la forma
        containerPrincipal.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        // ponemos el color de fondo por defecto a los paneles
        containerPrincipal.setBackground(new java.awt.Color(255, 255, 255));
        containerPrincipal.setPreferredSize(new Dimension(500, 450));  
        containerPrincipal.add(containerTitle);
        containerPrincipal.add(containerSCentral);
        containerPrincipal.add(containerButton2);
        containerPrincipal.add(containerButton);
               
        // Manejador de eventos añadido a la tabla
        certificateTable.addMouseListener(new MouseAdapter() {
            // A double click accepts the clicked row, just like the accept label.
            public final void mouseClicked(MouseEvent e) {
                if (certificateTable.getSelectedRowCount() >=0){
                    showCertLabel.setEnabled(true);
                }
                if (e.getClickCount()==2) {
                    acceptSelection();
                }
            }
        });

        // Key listener añadido a la tabla para el evento INTRO
        certificateTable.addKeyListener(new KeyListener() {
            // Enter in the table also accepts the selected row.
            public final void keyPressed(KeyEvent e) {
                if (e.getKeyCode()==KeyEvent.VK_ENTER) {
                    acceptSelection();
                }
            }
            public final void keyReleased(KeyEvent e) {
            }
            public final void keyTyped(KeyEvent e) {
            }
        });
        // Same manual drag handling as the store dialog, since this dialog is undecorated too.
        addMouseListener(new MouseAdapter() {
            public final void mousePressed(MouseEvent e) {
                dragOrigin.x = e.getX();
                dragOrigin.y = e.getY();
            }      
        });
        addMouseMotionListener(new MouseMotionListener() {
            public final void mouseMoved(MouseEvent e) {
                //Nothing here!!!
            }
            public final void mouseDragged(MouseEvent e) {
                Point pos = getLocation();
                setLocation(pos.x+e.getX() - dragOrigin.x,pos.y+e.getY() - dragOrigin.y);
            }
        }); 
        return containerPrincipal;
    }

    /**
     * Echoes a text field's contents into actionLabel. Any command other than textFieldString is
     * cast to JPasswordField, so events from other sources would fail the cast.
     */
    public void actionPerformed(ActionEvent e) {
        String prefix = "You typed \"";
        if (e.getActionCommand().equals(textFieldString)) {
            JTextField source = (JTextField)e.getSource();
            actionLabel.setText(prefix + source.getText() + "\"");
        } else { //JPasswordField
            JPasswordField source = (JPasswordField)e.getSource();
            actionLabel.setText(prefix
                            + (new String(source.getPassword()))
                            + "\"");
        }
    }
    
    /**
     * Key recorded by the store step, such as "STORE_WINDOWS" or a module key; null if no store
     * step has run.
     */
    public String getRepSelected(){
        return repSelected;
    }

    /**
     * Filtra los certificados que se mostraran en la lista, solo se mostraran los que comprueben todos los parametros booleanos.
     * Hay que usar la clase KeyUsage para saber que codigos pasar.
     *
     * @param baseCode Codigo por el que se filtrara (usar la clase KeyUsage para esto).
     * @throws Exception Si metemos un indice fuera de rango.
     *
     */
    public void setKeyUsage(int baseCode, boolean value) throws Exception{
    // Example: setKeyUsage(0, true) on a fresh dialog gives [true, false x8]; a following
    // setKeyUsage(2, true) adds index 2. An index outside 0 to 8 is rethrown as a plain Exception
    // with the array error as cause.
    try{
        if(!keyUsageSet){ //la primera vez ponemos todos los keyUsage a false
            keyUsageSet = true;
            for(int i = 0; i < keyUsage.length; i++){
                keyUsage[i] = false;
            }
        }
        keyUsage[baseCode] = value;
    }catch(ArrayIndexOutOfBoundsException ex){
        throw new Exception("El indice introducido para el uso del certificado no es v\u00ef\u00bf\u00bdlido",ex);
    }
    }

     /**
     * No implementado.
     *
     * @param baseCode Codigo por el que se filtrara (usar la clase KeyUsage para esto).
     * @throws Exception
     *
     */
    public void forceKeyUsage(int baseCode, boolean b) throws Exception{
    }

    /**
     * The mask is handed to each later getCertificates call; null means no mask.
     */
    public void setFilterMask(CertificateFilterMask filter){
        this.filterMask = filter;
    }

    /**
     * Clones the default so later setKeyUsage calls write into the instance's own array and not
     * into the shared static one.
     */
    public void addAllKeyUsage(){
        keyUsage = defaultKeyUsage.clone();
        keyUsageSet = false; //aunque no usaremos keyUsage la variable se pondra a false para forzar su uso en caso de hacer setKeyUsage
    }

    /**
     * Poner o quitar si utilizaremos el fichero ESgD.l.
     * @param b Por defecto a true;
     *
     */
    public void setEnableLFilter(boolean b){
        // Setting false stops the ESign object from being passed to the lookups.
        this.enableLFilter = b;
    }

    /** Comprobar el PIN de la smartCard.
     * Se pide el PIN, si no se tiene ya, y se comprueba si el certificado esta en la tarjeta.
     * @return true si el certificado se encuentra en la tarjeta, false en caso contrario.
     *
     */
    public boolean loginSmartCard(X509Certificate cert) throws LoginException, KeyStoreException, Exception, Throwable{
        // Opens the PKCS#11 key store with the cached PIN, or asks for one, and returns whether
        // cert is among the certificates found. X509Certificate.equals compares encoded forms, so
        // any copy of the same certificate matches. It turns the PKCS#11 path on globally as a
        // side effect.
        boolean loginOK = false;
        PasswordDialog dialog = null;
        try{
                eSignaCrypto lEligibleCert;
                // Forces PKCS#11 on regardless of earlier store choices, then builds a lookup for
                // the PKCS#11 repository.
                CryptoUtils.enablePKCS11 = true;
                CryptoUtils.registerAssembla();
                lEligibleCert = new eSignaCrypto(REP_PKCS11);
                // The same prompt object is reused for every try, unlike loadCertificates.
                if (password == null || password.equals("")) {
                    dialog = new PasswordDialog(this,true,messages.getString("pin.label"), dialogLocale, bgColor, fgColor);
                    dialog.setAlwaysOnTop(true);
                    dialog.setTitle(messages.getString("pin.title"));
                    GUIUtil.centerDialog(dialog);
                    // El intento de login solo se realizara 3 veces
                    // si no introducimos el PIN
                    int Intentos = 0;

                    // Same counter convention as the other PIN loops: 100 means success, three
                    // failures end the loop.
                    while (Intentos < 3) {
                        dialog.setVisible(true);
                        // Cancelling or closing leaves the loop, and the method returns false
                        // without an exception.
                        if(dialog.getPassword() == null || dialog.isCloseIconPressed()) break;
                        // A blank PIN is asked for again and does not count as an attempt.
                        if (!dialog.getPassword().trim().equalsIgnoreCase("")) {
                            eSignaConst.PWD = dialog.getPassword();
                            password = eSignaConst.PWD;

                            try{
                                // The global PIN is already updated before this login, so a wrong
                                // PIN stays in eSignaConst.PWD and password until the next entry.
                                lEligibleCert.setKeystore(password);
                                if (authorityCode!=null)
                                    lEligibleCert.setAC(authorityCode);
                                if(enableLFilter)
                                    lEligibleCert.setEsgLdata(new ESign());
                                certArrayPKCS11 = lEligibleCert.getCertificates(filterMask);
                                lEligibleCert = null;
                                Intentos = 100;
                            }catch (FailedLoginException je){
                                // Example: wrong PIN twice shows pin.error then pin.erroralert; a
                                // third failure ends the loop and the method returns false.
                                Intentos++;
                                if (Intentos == 2){
                                    JOptionPane.showMessageDialog(this,
                                    messages.getString("pin.erroralert"),
                                    messages.getString("pin.errortitle"),
                                    JOptionPane.ERROR_MESSAGE);
                                } else {
                                    JOptionPane.showMessageDialog(this,
                                        messages.getString("pin.error"),
                                        messages.getString("pin.errortitle"),
                                        JOptionPane.ERROR_MESSAGE);
                                }
                            }catch (LoginException je){
                                // Other login errors stop at once. The outer Exception handler
                                // rewraps them as a plain Exception, so callers see LoginException
                                // only as the cause.
                                JOptionPane.showMessageDialog(this,
                                    messages.getString("pin.errorlocked"),
                                    messages.getString("pin.errortitle"),
                                    JOptionPane.ERROR_MESSAGE);
                                throw je;
                            }catch(ProviderException pe){
                                log.errorWithTrace("Error al realizar el login",pe);
                                throw pe;
                            } catch(KeyStoreException ke){
                                Intentos++;
                                // A key store error with the exact message "PKCS11 not found"
                                // shows the no-device warning but still counts as an attempt.
                                if(ke.getMessage()!=null&&ke.getMessage().equals("PKCS11 not found")){
                                    JOptionPane.showMessageDialog(this,messages.getString("nodevicefound.message"),messages.getString("pin.errortitle"),JOptionPane.WARNING_MESSAGE);
                                } else if (Intentos == 2){
                                    JOptionPane.showMessageDialog(this,
                                    messages.getString("pin.erroralert"),
                                    messages.getString("pin.errortitle"),
                                    JOptionPane.ERROR_MESSAGE);
                                } else {
                                    JOptionPane.showMessageDialog(this,
                                        messages.getString("pin.error"),
                                        messages.getString("pin.errortitle"),
                                        JOptionPane.ERROR_MESSAGE);
                                }
                            }
                        }
                    }
                } else {
                    // With a cached PIN there is one attempt; errors are rewrapped and propagate.
                    try{
                        lEligibleCert.setKeystore(password);
                        if(authorityCode!=null) 
                            lEligibleCert.setAC(authorityCode);
                        if(enableLFilter)
                            lEligibleCert.setEsgLdata(new ESign());
                        certArrayPKCS11 = lEligibleCert.getCertificates(filterMask);
                    }catch(ProviderException pe){
                        throw new ProviderException(pe.getMessage(), pe);
                    }catch(KeyStoreException kse){
                        throw new KeyStoreException(kse.getMessage(), kse);
                    }
                }
                // A null or empty list gives false.
                if((certArrayPKCS11 !=null) && (certArrayPKCS11.size()>0) && (certArrayPKCS11.contains(cert)))
                    loginOK = true;
                // The PKCS#11 list is emptied so a later fillCertTable does not merge these
                // certificates into the table.
                certArrayPKCS11.removeAllElements();
        }catch (KeyStoreException ke){
            // Every failure is rethrown as a new exception of the same broad type with the
            // original as cause, and the finally block closes the prompt.
            throw new KeyStoreException(ke.getMessage(), ke);
        }catch(ProviderException pe){
            throw new ProviderException(pe.getMessage(), pe);
        }catch(Exception e){
            throw new Exception(e.getMessage(), e);
        }catch(Throwable t){
            throw new Throwable(t.getMessage(), t);
        }
        finally {
            if(dialog!=null){dialog.dispose();}
        }
        return loginOK;
    }

    /** Cargar fichero PKCS12, y comprobar si hay certificados en dicho fichero.
     */
    private void loadP12File(java.awt.event.MouseEvent evt){
        // Lets the user pick a .p12 or .pfx file, asks for its password and loads its certificates
        // into certArray. On success the first certificate becomes selCert, typeSelCert becomes
        // REP_PKCS12 and the dialog is disposed; every failure or cancellation sets cancelled and
        // shows a message where the code has one. The local password is kept apart from the cached
        // PIN field.
        String password = null;
        PasswordDialog dialog = null;
        String path = null;
        // Mac uses the native AWT file dialog, with the filter given as a file-name pattern; other
        // systems use a JFileChooser limited to p12 and pfx.
        if (SystemToolbox.isMac()) {
            FileDialog fileChooser = new FileDialog((Frame) null, messages.getString("certificatesdialog.p12.sel"), FileDialog.LOAD);
            fileChooser.setFile("*.p12;*.pfx");
            fileChooser.setDirectory(System.getProperty("user.home"));
            fileChooser.setVisible(true);
            try {
                String fileName = fileChooser.getFile();
                if (fileName != null && !fileName.isEmpty()) 
                    path = fileChooser.getDirectory() + File.separator + fileName;
            } catch (Exception ex) {
                log.errorWithTrace("No se ha seleccionado ningun P12", ex);
            }
        } else {
            // The chooser is parented to a temporary always-on-top dialog so it appears above this
            // undecorated, always-on-top window.
            JDialog f = new JDialog(this);
            f.setAlwaysOnTop(true);
            JFileChooser fileChooser = new JFileChooser();
            f.setModal(false);
            fileChooser.setDialogTitle(messages.getString("certificatesdialog.p12.sel"));
            fileChooser.setFileFilter(new ExtensionFileFilter("p12,pfx"));
            fileChooser.setAcceptAllFileFilterUsed(false);
            fileChooser.setApproveButtonText(messages.getString("certificatesdialog.accept"));
            fileChooser.setMinimumSize(new Dimension(300, 200));
            // showOpenDialog blocks; the selected file, if any, is read afterwards.
            fileChooser.showOpenDialog(f);
            try{
                if(fileChooser.getSelectedFile()!=null)
                    path=fileChooser.getSelectedFile().getAbsolutePath();
                else
                    log.error("No se ha seleccionado ningun P12");
            }catch (Exception ex){
            log.errorWithTrace("No se ha seleccionado ningun P12",ex);
            }
        }
        // The password prompt is shown only when a file was chosen.
        if(path != null){
            dialog = new PasswordDialog(this,true,messages.getString("certificatesdialog.p12.pinact"),dialogLocale,bgColor,fgColor);
            dialog.setAlwaysOnTop(true);
            dialog.setTitle(messages.getString("certificatesdialog.p12.title"));
            GUIUtil.centerDialog(dialog);
            dialog.hideTextP12();
            dialog.setVisible(true);
            password = dialog.getPassword();
        }
        try{
            // Closing the password prompt is treated as "password required" and loads nothing.
            if(path != null && dialog.isCloseIconPressed()){
                JOptionPane.showMessageDialog(this, messages.getString("debepassword"), messages.getString("informacion"), JOptionPane.INFORMATION_MESSAGE);
                cancelled = true;
            }else if(path!=null){
                         // The file path and password are stored globally in eSignaConst so
                         // checkPkcs12 can reopen the same file later.
                         eSignaCrypto check = new eSignaCrypto(REP_PKCS12,null,storeAll);
                         check.setKeystore(path, password);
                         eSignaConst.PWD = password;
                         eSignaConst.URLP12 = path;
                         certArray = check.getCertificates();
                         certAlias = check.getCertAlias();
                         typeSelCert = REP_PKCS12;
                         // Vector.get(0) on an empty file list throws
                         // ArrayIndexOutOfBoundsException, which is reported with the path error
                         // message.
                         selCert = (X509Certificate)certArray.get(0);
                         showP12=true;
                         // Rebuilds the table from the file's certificates only, with every row
                         // tagged REP_PKCS12 because showP12 is now true.
                         fillCertTable(true);
                         dispose();
            }else{
                      cancelled = true;
            }
        } catch(ESignFormatterException ex){
            log.errorWithTrace("Error dialogo p12",ex);
            JOptionPane.showMessageDialog(this,
                messages.getString("pin.errorP12"),
                messages.getString("pin.errortitle"),
                JOptionPane.ERROR_MESSAGE);
            cancelled = true;
        }catch(ArrayIndexOutOfBoundsException ex){
            // Reached when the file holds no certificates, so get(0) fails.
            log.errorWithTrace("Error dialogo p12",ex);
            JOptionPane.showMessageDialog(this,
                messages.getString("certificatesdialog.p12.patherror"),
                messages.getString("pin.errortitle"),
                JOptionPane.ERROR_MESSAGE);
            cancelled = true;
        }
        catch(Exception ex){
            log.errorWithTrace("Error dialogo p12",ex);
            JOptionPane.showMessageDialog(this,
                messages.getString("certificatesdialog.p12.generror"),
                messages.getString("pin.errortitle"),
                JOptionPane.ERROR_MESSAGE);
            cancelled = true;
        } finally {
            if (dialog != null) {
                dialog.dispose();
            }
        }
    }


    /** Comprobar si un certificado, normalmente seleccionado en un dialogo de certificados
     *  esta en el fichero ESgD.p12 que se esta utilizando.
     * @return true si el certificado se encuentra en el fichero ESgD.p12, false en caso contrario.
     */
    public boolean checkPkcs12(X509Certificate cert){
        // Reopens the PKCS#12 file stored in eSignaConst.URLP12 and reports whether cert is in it.
        // The stored password is used if present; otherwise the user is asked, up to three failed
        // opens. Opening replaces certArray and then empties it, so the dialog's own list is
        // cleared as a side effect.
        boolean exists = false;
        PasswordDialog dialog = null;
        try {

            dialog = new PasswordDialog(this,true,messages.getString("pin.label"),dialogLocale,bgColor,fgColor);
            dialog.setAlwaysOnTop(true);
            dialog.setTitle(messages.getString("pin.title"));
            GUIUtil.centerDialog(dialog);
            // El intento de login solo se realizara 3 veces
            // si no se introduce el PIN
            int Intentos = 0;
            // The loop ends on a match, after a successful open (counter set to 100), after three
            // failures, or when the prompt is cancelled.
            while ((Intentos < 3) && !exists) {
                // The prompt appears only when no password is stored. A failed open clears the
                // stored password, so the next pass asks again.
                if(eSignaConst.PWD == null || eSignaConst.PWD.isEmpty()){
                      dialog.setVisible(true);
                       if(dialog.getPassword() == null || dialog.isCloseIconPressed()) break;
                       if (!dialog.getPassword().trim().equalsIgnoreCase("")) {
                           eSignaConst.PWD = dialog.getPassword();
                       }
                }
                // A blank entry leaves the password unset, and the open attempt then counts as a
                // failure.
                try{
                    eSignaCrypto check = new eSignaCrypto(REP_PKCS12,null,storeAll);
                    check.setKeystore(eSignaConst.URLP12, eSignaConst.PWD);
                    certArray = check.getCertificates();
                    if ((certArray != null) && (certArray.size() > 0)&& (certArray.contains(cert))) {
                        exists = true;
                    }
                    // Emptied after the check, so these certificates are not left in the dialog's
                    // list.
                    certArray.removeAllElements();
                    // El fichero se ha abierto: no hay que reintentar
                    Intentos = 100;
                }catch(Exception e) {
                    // Any open error counts as an attempt and forgets the stored password.
                    Intentos++;
                    eSignaConst.PWD = null;
                    log.errorWithTrace("Error al comprobar el pin",e);
                } 
            }
        }catch (Exception e) {
            log.errorWithTrace("Error al comprobar el pkcs12",e);
        } finally {
            if (dialog != null) {
                dialog.dispose();
            }
        }
        return exists;
    }
    /**
     * Give the possibility to user to view certificates from Firefox.
     * @param enable
     */
    public void setEnableFirefoxRepository(boolean enable){
        // On Windows this adds the NSS repository to loading; on Linux and Mac it is always read.
        this.enableFirefox = enable;
    }
    
    public boolean isEnableFirefoxRepository(){
        return this.enableFirefox;
    }
    /**
     * Set the document number filter that will be used on the dialog.
     * @param docIdNumberFilter
     */
    public void setCustomDocIdNumberFilter(String docIdNumberFilter) {
    	// Applied to the Windows, PKCS#11 and NSS lookups from the next load onwards.
    	this.docIdNumberFilter = docIdNumberFilter;
    }
    
    /**
     * Return the selected device that matched with the selected certificate.
     * @return
     */
    public CardDevice getSelectedDevice() {
    	// Set only after a successful PKCS#11 login during certificate loading with a store key
    	// recorded; null otherwise.
    	return this.selectedDevice;
    }
    /**
     * Indica los tokens hardware de Firefox que se utilizaran.
     * Ejemplo de token hardware sería un lector de tarjetas.
     * El nombre pasado debe coincidir con el nombre del modulo instalado en el Firefox del cliente.
     * @see #getNssExternal()
     * @param nssExternal
     */
    public void setNssExternal(String[] nssExternal){
        // Only the first name is used. When both NSS flags are false the user is still asked, and
        // choosing a hardware module replaces this value.
        this.nssExternalTokens = nssExternal;
    }
    

    /**
     * Returns the token list in use after loading, including a module chosen by the user.
     */
    public String[] getNssExternal(){
        return this.nssExternalTokens;
    }
    
    /**
     * Para decidir si mostrar un menú de tokens hardware de Firefox parar elegir que token va utilizar. 
     * Por defecto está a false.
     * @param show
     */
    public void setShowNSSExternalTokens(boolean show){
        // With true and no preset token, the user picks an NSS module from a list instead of the
        // software/hardware question.
        this.showNSSExternalTokens = show;
    }
    
    /**
     * Si esta a true no se pregunta al usuario si quiere utilizar el Softoken o un token hardware de Firefox;
     * se utilizara el token indicado mediante el método <code>setNssExternal</code> o, si no se ha indicado,
     * el Softoken.
     * Por defecto está a false.
     * @param show 
     */
    public void setShowNSSSoftoken(boolean show){
        // With true and no token preset, loading goes straight to the software token.
        this.showNSSSoftoken = show;
    }
    
    
    /**
     * Lists the external modules by description and returns the chosen one. Returns the empty
     * string when the list is null or empty or an error occurs, and null when the user cancels the
     * input dialog.
     */
    private static String selectNssExternalModule(final List<NSSExternalModule> nssExternal) {
        String choice = "";
        try{
                if(nssExternal!=null && !nssExternal.isEmpty()){
                    String[] possibilities = new String[nssExternal.size()];
                    int i = 0;
                    for (NSSExternalModule module: nssExternal){
                       possibilities[i] = module.getDescription();
                       i++;
                    }
                    // A temporary always-on-top owner keeps the prompt above the undecorated
                    // dialogs; it is disposed right after.
                    JDialog f = new JDialog();
                    f.setAlwaysOnTop(true);
                    // The first module is preselected; the returned value is a description string,
                    // which is then used as the token name.
                    choice = (String)JOptionPane.showInputDialog(f, "Select Firefox nss module",
                                    "Firefox module",
                                    JOptionPane.QUESTION_MESSAGE,
                                    null,
                                    possibilities, possibilities[0]);
                    f.dispose();
                }

        }catch(Exception ex){
            log.errorWithTrace("Error on recover external nss token",ex);
        }
        return choice;
    }
    
    
    /**
     * Asks for software or hardware token. Software gives the empty string; hardware continues to
     * the module list. The caller treats null or empty as "use the software token".
     */
    private String chooseNssToken(final List<NSSExternalModule> nssExternal){
        String choice = "";
        try{
            if(nssExternal!=null && !nssExternal.isEmpty()){
                JDialog f = new JDialog();
                f.setAlwaysOnTop(true);
                // The two choices are compared by their exact text, so the second entry must stay
                // the hardware option.
                String[] possibilities = new String[2];
                possibilities[0] = "Software token";
                possibilities[1] = "Hardware token";
                String repositoryType = (String)JOptionPane.showInputDialog(f, "Select Firefox repository",
                                "Firefox module",
                                JOptionPane.QUESTION_MESSAGE,
                                null,
                                possibilities, possibilities[0]);
                f.dispose();
                // A cancelled prompt returns null, so this comparison throws; the catch logs it
                // and the empty string is returned.
                if(repositoryType.equals(possibilities[1])){
                    choice = selectNssExternalModule(nssExternal);
                }
            }else{
                // No external modules: null is returned without asking, and the caller uses the
                // software token.
                log.debug("External hardware token list is empty");
                choice = null;
            }
                
        }catch(Exception ex){
            // Any failure falls back to the empty string, i.e. the software token.
            log.errorWithTrace("Error on recover external nss token", ex);
        }
        return choice;
    }
    
    
    /**
     * Manual test run: it detects stores, shows both dialog steps, loads the private key of the
     * chosen certificate and signs a fixed text 100 times, logging each result. The JVM exits at
     * the end whenever the dialog was created.
     */
    public static void main (String [] args){
        
        String providerName = "SunMSCAPI";
        final String nameStores = providerName;
        
        CertificatesDialog dialog=null;
        int times = 100;
        try {
        	
        	// The NSS module database is queried once; the status value is not used further.
        	Secmod secmod = Secmod.getInstance();
        	boolean status = secmod.isInitialized();
        	
        	// Runs PKCS#11 store detection for a single module name before the dialog is built.
        	CryptoUtils.getStoresPKCS11(new String []{ "gtop11dotnet"});
	        	// Lists the card devices; an empty list later selects an empty module array.
	        	List<CardDevice> cardDevices = SmartCardUtils.detectCardDevices();
	        	for (CardDevice cardDevice: cardDevices){
	               boolean deviceIsPresent = SmartCardUtils.isCardDevicePresent(cardDevice);
	        	} 
		    // System look and feel, so the file choosers and option panes match the platform.
		    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            dialog=new CertificatesDialog();
            // Value 3 is ALL_REPOSITORIES, which reaches the default branch: smart cards and
            // Windows on, HSM off.
            dialog.setRepositories(3);
            dialog.setEnableLFilter(false);
            dialog.setEnableFirefoxRepository(true);
            
            boolean noCertificates = false;
            String[] modules = null;
            
            // Without card devices an empty array is passed, which still takes the configParam
            // branch in buildStoreDialog; otherwise null selects default detection.
            if (cardDevices.isEmpty()) 
            	modules = new String[] {};
      
            // Store step with replace false, so detected stores are offered.
            dialog.buildDialogStores(null, nameStores, true,  modules, false);
            // Loading with replace true, so a cancelled PKCS#11 PIN falls back to the Windows
            // store; true comes back when nothing needs to be shown.
            noCertificates = dialog.buildDialogCertListPanel(nameStores, null, true, modules );
           
            // The list is shown only when no certificate was auto-selected and the list was not
            // empty on cancel.
            if (!noCertificates) {
                dialog.pack();
                Dimension winSize = Toolkit.getDefaultToolkit().getScreenSize();
                int left = (winSize.width / 2) - (dialog.getWidth() / 2);
                int top = (winSize.height / 2) - (dialog.getHeight() / 2);
                dialog.setLocation(left, top);
                dialog.setModal(true);
                dialog.setAlwaysOnTop(true);
                dialog.setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
                dialog.setVisible(true);
            }
        
            X509Certificate selectedCert = dialog.selCert;
            String typeSelCert = dialog.typeSelCert;        
            
            // Any non-PKCS#11 selection turns the PKCS#11 path off for the signing steps that
            // follow.
            if (typeSelCert!=null && !typeSelCert.equals(REP_PKCS11)){
                dialog.showSmartCard = false;
                CryptoUtils.enablePKCS11=false;
            }
            
            // Signing needs both a certificate and its repository type.
            if ((selectedCert == null) || (typeSelCert == null))
                throw new Exception("Error, no hay certificados disponibles !!!");
        
            eSignaCrypto crypto = new eSignaCrypto();
            // The NSS token chosen during loading is handed on to the signing engine.
            if (dialog.getNssExternal() != null){
                crypto.setNssExternal( dialog.getNssExternal() );
            }
            
            // Opens the key store engine of the selected repository with the PIN stored in
            // eSignaConst.PWD during loading.
            crypto.initializeKeystoreEngine(typeSelCert, eSignaConst.PWD);
            PrivateKey key = null;
            // PKCS#11 keys are read by the certificate's alias with the global PIN as key
            // password; other repositories use getPrivateKey with null arguments.
            if (typeSelCert.equals(REP_PKCS11)) {
                    crypto.setKeystore(eSignaConst.PWD);
                    key = (PrivateKey) crypto.getKeyStore().getKey(
                                                    crypto.getAliasForX509Cert(selectedCert),
                                                    eSignaConst.PWD.toCharArray());
            } else {
                key = crypto.getPrivateKey(selectedCert, null, null);
            }
               
            // A new Signature object for each pass; each signature is logged at error level with
            // the remaining count.
            while(times > 0) {
            	// "SHA1WithRSA" is resolved by the installed JCA providers, so the key must be an
            	// RSA key.
            	Signature signer = Signature.getInstance("SHA1WithRSA");
                signer.initSign(key);
                signer.update("test".getBytes());
                byte[] signature = signer.sign();
                if( signature!= null) {
                	log.error("Signature : "+times);
                }
                 
            	times --;
            }
           
        }catch( Throwable e) {
        	 // Every throwable, including dialog and signing errors, is logged and then the
        	 // finally block runs.
        	 log.errorWithTrace("",e);
        }finally {
        	// Exits only when a dialog was created; if construction failed, main returns normally.
        	if (dialog!=null){
	            dialog.dispose();
	            System.exit(0);
	        }
        } 
     }
}
