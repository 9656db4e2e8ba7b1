/*
 * Opens a signed and possibly encrypted file, verifies its signatures and shows the signed content
 * in a split pane. A Viewer sits on the right; the left side holds the signature-details panel or
 * the signing wizard. openPanel clears the document area and calls verify, which decrypts
 * ".cipher" input, runs SignatureVerification and adds one details entry per signature. verify
 * then calls showFileOnBrowser, which applies or skips an XSL template before initRestComponents
 * lays out both sides. Other entry points render PDF417 barcode pages, print according to
 * activePanel, extract the signed document to disk or write a hash properties file before
 * printing. docPanel and viewPanel are static, so every instance shares them.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.crypto.cipher.eSignaEncryption;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.crypto.signature.EVerify;
import com.valnomex.esigna.api.crypto.signature.EVerifyXades;
import com.valnomex.esigna.api.crypto.signature.SignatureID;
import com.valnomex.esigna.api.data.file.FileProcessor;
import com.valnomex.esigna.api.data.file.SignedFileProcessorFactory;
import com.valnomex.esigna.api.gui.BrowserLauncher;
import com.valnomex.esigna.api.gui.components.docviewer.Viewer;
import com.valnomex.esigna.api.gui.components.pdfsignature.PdfSignatureDialog;
import com.valnomex.esigna.api.gui.components.pdfsignature.PdfSignaturePanel;
import com.valnomex.esigna.api.gui.exceptions.NotEsigException;
import com.valnomex.esigna.api.gui.framework.ESignaApplicationException;
import com.valnomex.esigna.api.gui.framework.eSignaFrame;
import com.valnomex.esigna.api.gui.util.GUIUtil;
import com.valnomex.esigna.api.language.LanguageFactory;
import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.ExtensionFileFilter;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.xml.xmlXPathManager;
import com.valnomex.esigna.product.config.Config;
import com.valnomex.esigna.product.config.ProductProperties;
import com.valnomex.esigna.signer.gui.SignerWizardPanel;
import com.valnomex.esigna.util.MimeTools;
import com.valnomex.esigna.util.UnicodeInputStream;

import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.sf.jmimemagic.Magic;
import net.sf.jmimemagic.MagicMatch;

import org.netbeans.lib.awtextra.AbsoluteLayout;
import org.w3c.dom.Node;

/**
 * Panel de verificación de firmas.
 *
 */
public class SignedViewerPanel extends JPanel {

    /**
     * Static, so building a new instance replaces the document area for all instances; liberar
     * sets it to null, and every method that adds or removes viewers depends on it afterwards.
     */
    private static JPanel docPanel;
    private JPanel laypan;
    private JPanel openedFilePathPanel;
    private JTextField openedFilePathjTextField;
    private JLabel openedeFilePathjLabel;
    /**
     * Static split pane returned by getViewPanel; its right side is always docPanel, and its left
     * side is swapped between the details panel and the wizard by several methods below.
     */
    private static JSplitPane viewPanel;

    /**
     * Display modes accepted by showPDF417: ALL builds standalone barcode pages, MARCA_DOWN
     * appends barcodes under the document and is the mode used by the no-argument openPDF417, and
     * LEFT produces no content, so no viewer is added for it.
     */
    public static final int PDF417_PANEL_ALL = 1;
    public static final int PDF417_PANEL_MARCA_DOWN = 2;
    public static final int PDF417_PANEL_LEFT = 3;

    /**
     * Divider position in pixels used at start-up and whenever the details panel is put back on
     * the left.
     */
    public static final int DEFAULT_SIGNER_WIZARD_PANEL_DIVIDER_LOCATION = 460;

    /** Nombre del archivo firmado que se está visualizando en el panel. */
    private String esigFile = "";

    /** Path del archivo a visualizar en el browser.*/
    private String detPath = "";

    /**
     * Original ".cipher" path, set by verify just before decrypt; decrypt derives the decrypted
     * temp file name from it while esigFile is redirected to the temp copy.
     */
    private String cipFile = "";

    /** EVerify perteneciente a la última firma del documento a verificar. */
    private EVerify Ever;

    /** Almacena el path donde se copia el archivo extraído. */
    private String tempFile = "";

    /** Usado para saber si se ha de sobreescribir o no el fichero elegido en disco.
     * TRUE no sobreescribir, FALSE sí. */
    private boolean noSobreEscribe = false;

    /** Clase utilizada para guardar los ficheros de firma electrónica o desfirmados.*/
    private JFileChooser shpFileChooser;

    /** Visor web utilizado para pintar los documentos. */
    private Viewer webBrowser = null;

    /** Panel en el que se muestra toda la información del firmante, etc. */
    private SignedDetailsPanel4 detallesFirma = null;

    /** Panel situado a la izquierda del panel global que muestra la información
     *  relativa al firmante del documento actual (archivo abierto).*/
    private JScrollPane leftPanel;

    /** Flag que indica si está o no visible el panel con el nombre del fichero que
     * se verifica/muestra o no. */
    private boolean openedFilePathPanelVisible = true;

    /** Mensajes del programa. */
    public static ResourceBundle messages = null;

    /** Mensaje inicial para el panel de detalles en caso de abrir el panel de verificación
     *  con una transformación preliminar. */
    private String initialMessage = "";

    /** Panel que se muestra en la parte izquierda de la ventana y que muestra opciones
     *  para el uso de eSigna en el gestor documental (opciones relacionadas con firma y cifrado). */
    public SignerWizardPanel wizard;

    /** Opción de menú relativo al cuadro de dialogo de selección del formato a extraer del
     *  fichero abierto. */
    private String OPT1 = "Archivo XML (para procesarlo)";
    /**
     * Default labels for the two radio buttons in chooseExtractType; the constructor replaces both
     * with localized texts from the message bundle.
     */
    private String OPT2 = "Archivo HTML transformado (para visualización)";

    /** Variable que almacena el panel activo en el visor. **/

    /** Defecto. **/
    private final int APANEL_NOTHING = 0;
    /** Documento firmado. **/
    private final int APANEL_DOC = 1;
    /** PDF417. **/
    private final int APANEL_PDF417 = 2;

    /** Panel activo en el visor. Por defecto ninguno. **/
    private int activePanel = APANEL_NOTHING;
    /**
     * Frame handed to the wizard; InitWizardPanel falls back to casting getParent() when it is
     * still null.
     */
    private eSignaFrame parent;

    /** Componente anterior en caso de que no se hayan podido generar las firmas. **/
    private Component oldComp;

    /**
     * Values returned by getLeftPanelName so the frame can tell which panel currently fills the
     * left side.
     */
    public static String ACT_PANEL_SIGNPANEL = "SignerWizardPanel";
    public static String ACT_PANEL_VERIFICATIONPANEL = "SignedDetailsPanel4";
    public static String ACT_PANEL_VOID = "void";

    /**
     * Result of the last verification; openPanel returns it, and verify chooses between the signed
     * and unsigned display paths from it.
     */
    private boolean signed = false;
    /**
     * Stylesheet path stored by applyTemplateToEnveloped; both assignTemplate variants apply it to
     * enveloped XML instead of, or before, any stylesheet named inside the document.
     */
    private String templatePath;
    /**
     * LDAP settings and revocation flag are only read when verify builds SignatureVerification, so
     * setLdapParameters and setCheckRevocation must run before openPanel.
     */
    private HashMap ldapData;
    private boolean forceLdap;
    private boolean checkRevocation = true;
    /**
     * Indica si está visible o no el panel de firma
     */
    public boolean isSignFile = true;

    /**
     * Options collected by the verifier; showHTMLPanel adds the detached-path map under
     * KEY_PATH_DETACHED, and InitWizardPanel forwards the map to the wizard only when it is
     * non-empty.
     */
    private HashMap esigProp = new HashMap();

    public static String KEY_PATH_DETACHED = "pathDetached";

    /**
     * Created by imprimirconHash and released in finalize through free().
     */
    private ExtractSign storeSignatureData;
    /**
     * Maps each verifier to the location of its detached content; the showFileOnBrowser variants
     * read it when a signature is detached.
     */
    private HashMap<EVerify, String> pathsDet;
    /**
     * Verified signatures keyed by position starting at 0; verify reads keys 0 to size-1 in order,
     * and printBrowser, showPDF417 and reloadPanel all take key 0 as the signature to show.
     */
    private HashMap<Integer, EVerify> verifiedSignatures;
    private EVerify lastEver;
    /**
     * Extension detected when the document was displayed; extractDocument reuses it as the
     * save-dialog filter and file suffix, and may change it to "html" or prefix a dot.
     */
    private String extensionArchivo = null;
    /**
     * Set by verify when the verifier reports that verification was interrupted; no document is
     * shown in that case, and callers query it through isBreakVerify.
     */
    private boolean breakVerify = false;

    // Necesarios para poder borrar ficheros temporales.
    private File ftoshow = null;
    /**
     * Barcode image files from the last standalone PDF417 render and from the last signature in
     * generateLiteHtmlSignatures, kept so deletePDF417Files and deleteOnExit can remove them.
     */
    private File[] pdf417TmpList = null;
    private File pdf417SignatureValue = null;
    private File pdf417SignatureDigest = null;

    private static LogToolbox log = LogToolbox.createLogInstance(SignedViewerPanel.class.getName());

    /**
     * <p> Constructor por parámetros.</p>
     *
     * <p>Geometría del panel y Feedback Multilenguaje integrado.</p>
     *
     * @param path Archivo firmado (y cifrado).
     * @param esf eSignaGUI.
     */
    public SignedViewerPanel(String path, eSignaFrame esf) {
        // Components must exist before the text field is filled below; initComponents itself uses
        // literal labels because the message bundle is loaded only afterwards.
        initComponents();
        esigFile = path;
        detPath = path;
        parent = esf;
        openedFilePathjTextField.setText(esigFile);
        // messages is static, so each new instance reloads the shared bundle; OPT1 and OPT2 are
        // then overwritten with localized radio-button labels.
        messages = LanguageFactory.getRsBundle("MessagesGUI");
        OPT1 = messages.getString("archivoXml");
        OPT2 = messages.getString("archivoTransf");

    }

    /**
     * Attached to docPanel so the wizard is created lazily the first time the panel moves within
     * its container hierarchy; only the three-argument InitWizardPanel is used here, so no options
     * are passed, and any failure is printed, not thrown.
     */
    AncestorListener al = new AncestorListener() {

        @Override
        public void ancestorAdded(AncestorEvent event) {

        }

        @Override
        public void ancestorMoved(AncestorEvent event) {
            try {
                if (wizard == null) {
                    InitWizardPanel(esigFile, parent);
                }

            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void ancestorRemoved(AncestorEvent event) {
        }
    };

    private void initComponents() {
        laypan = new JPanel();
        viewPanel = new JSplitPane();
        docPanel = new JPanel();
        openedFilePathPanel = new JPanel();
        openedFilePathjTextField = new JTextField();
        openedeFilePathjLabel = new JLabel();
        JButton openFilePath = new JButton();

        // Registering here ties wizard creation to the document area; liberar removes this same
        // listener before discarding docPanel.
        docPanel.addAncestorListener(al);
        laypan.setLayout(new AbsoluteLayout());
        laypan.setBackground(new java.awt.Color(255, 153, 0));
        laypan.setMaximumSize(new java.awt.Dimension(460, 750));
        laypan.setPreferredSize(new java.awt.Dimension(460, 750));

        setLayout(new java.awt.BorderLayout(5, 8));
        setAutoscrolls(true);
        setMinimumSize(new java.awt.Dimension(0, 0));
        setPreferredSize(new java.awt.Dimension(0, 0));
        // The constructor calls initComponents before anything else, so wizard is still null here
        // and the divider starts at 460 pixels.
        int dividersize = DEFAULT_SIGNER_WIZARD_PANEL_DIVIDER_LOCATION;
        if (wizard != null) {
            dividersize = wizard.getWidth();
        }
        viewPanel.setDividerLocation(dividersize);
        viewPanel.setDividerSize(10);
        viewPanel.setAlignmentY(0.3f);
        viewPanel.setMinimumSize(new java.awt.Dimension(0, 0));
        viewPanel.setOneTouchExpandable(true);
        viewPanel.setPreferredSize(new java.awt.Dimension(0, 0));

        docPanel.setLayout(new java.awt.BorderLayout());
        docPanel.setMinimumSize(new java.awt.Dimension(510, 300));
        docPanel.setPreferredSize(new java.awt.Dimension(0, 0));
        // Only the right side is set now; the left side is filled later by showHTMLPanel,
        // initRestComponents or setLeftPanel once there is something to show.
        viewPanel.setRightComponent(docPanel);

        add(viewPanel, java.awt.BorderLayout.CENTER);

        openedFilePathPanel.setLayout(new AbsoluteLayout());

        openedFilePathjTextField.setText("(Seleccione el archivo que desee abrir y visualizar)");
        // AbsoluteLayout constraints are x, y, width, height: the path field sits at x=60, 10
        // pixels down, 850 wide and 20 high, with the label to its left and the button at x=919.
        openedFilePathPanel.add(openedFilePathjTextField,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(60, 10, 850, 20));

        openedeFilePathjLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        openedeFilePathjLabel.setText("Fichero: ");
        openedFilePathPanel.add(openedeFilePathjLabel,
                new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 50, 20));

        openFilePath.setText("Mostrar");
        // The button hands the displayed path to the system browser through
        // openFilePathActionPerformed instead of the embedded viewer.
        openFilePath.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openFilePathActionPerformed();
            }
        });
        openedFilePathPanel.add(openFilePath, new org.netbeans.lib.awtextra.AbsoluteConstraints(919, 10, 100, 20));

        add(openedFilePathPanel, java.awt.BorderLayout.NORTH);

    }

    /**
     * <p>Abre el panel propio de esta clase, en este caso procesa documento para saber
     * si se ha de abrir el contenido cifrado o ayudar al usuario a que el documento
     * no cifrado se abra en alguna aplicación que lo visualice. </p>
     *
     * @return true si el documento está firmado.
     * @throws com.valnomex.esigna.api.gui.framework.ESignaApplicationException
     */
    public boolean openPanel() throws ESignaApplicationException {

        // Clearing the document area and resetting activePanel first means a failed verification
        // leaves no stale viewer behind and printBrowser does nothing until a new panel is shown.
        docPanel.removeAll();
        activePanel = APANEL_NOTHING;
        verify();

        return signed;
    }

    /**
     * <p>Abre el panel propio de esta clase, en este caso procesa documento para saber
     * si se ha de abrir el contenido cifrado o ayudar al usuario a que el documento
     * no cifrado se abra en alguna aplicación que lo visualice. </p>
     *
     * @param doc no se usa.
     * @return true si el documento está firmado.
     * @throws ESignaApplicationException
     */
    public boolean openPanel(byte[] doc) throws ESignaApplicationException {

        // The byte array is not read; the method behaves exactly like openPanel() and works from
        // esigFile.
        docPanel.removeAll();
        activePanel = APANEL_NOTHING;
        verify();

        return signed;
    }

    /**
     *
     * <p>Verifica todas las firmas encontradas en el documento cargado en el gestor. Por otro
     * lado este método llama al método que muestra el panel de verificación con los datos
     * de las firmas.</p>
     *
     * @throws ESignaApplicationException Si surge algún problema en el gestor de errores (extracción,
     * verificación, apertura de ficheros, etc) se devolverá una excepción con el mensaje apropiado
     * a la usuria.
     */
    private void verify() throws ESignaApplicationException {
        // Kept local and set to null on every exit path, so the verifier object is not held once
        // its results have been copied into fields.
        SignatureVerification sv = null;

        try {

            log.debug("[SIGNER] " + (new Date()) + " Incializamos Verificación en panel de verificación,"
                    + " para fichero : " + esigFile);

            // The suffix test ignores case, so "A.ESIG.CIPHER" also qualifies; decrypt replaces
            // esigFile with a decrypted temp copy, so every later step verifies that copy.
            if (esigFile.toLowerCase().endsWith(".cipher")) {
                cipFile = esigFile;

                decrypt();
            }

            sv = new SignatureVerification(forceLdap, ldapData, checkRevocation);
            sv.setTempFilePath(Viewer.getTempFolderPath());

            // signed and the verifier's interrupted flag together choose between the three
            // branches below.
            signed = sv.verify(esigFile);

            // One details container is added per verified signature; showSignDetailsPanel reuses
            // the single detallesFirma instance, so all signatures accumulate in one panel in
            // index order.
            if (signed && !sv.isBreakVerify()) {

                verifiedSignatures = sv.getVerifiedSignatures();

                for (int i = 0; i < verifiedSignatures.size(); i++) {
                    showSignDetailsPanel(verifiedSignatures.get(i));
                }

                lastEver = sv.getLastEver();
                pathsDet = sv.getPathsDet();
                esigProp = sv.getEsigProp();

                // Results are copied into fields before display because showFileOnBrowser,
                // extractDocument and printBrowser read pathsDet, esigProp and lastEver later.
                showFileOnBrowser(sv.getPathDettachedOrig(), lastEver);

                sv = null;
                return;

            } else if (!sv.isBreakVerify()) {
                showFileOnBrowser(sv.getPathDettachedOrig(), lastEver);
                sv = null;
                return;
            } else if (sv.isBreakVerify()) {
                breakVerify = true;
            }
        } catch (NotEsigException e) {
            log.error("Abriendo un archivo .esig que realmente no es un archivo firmado :" + e.getMessage());
            throw new ESignaApplicationException(messages.getString("send.error1"));
        } catch (Exception e) {
            e.printStackTrace();
            throw new ESignaApplicationException(messages.getString("extract.error"));
        } catch (java.lang.Throwable th) {
            th.printStackTrace();
            throw new ESignaApplicationException(messages.getString("extract.error"));
        } finally {
            sv = null;
        }
    }

    /**
     * <p>Visualiza el documento con el código de barras (PDF417) de las firmas debajo.</p>
     * @throws com.valnomex.esigna.api.gui.framework.ESignaApplicationException
     */
    public void openPDF417() throws ESignaApplicationException {
        // Clears the area and webBrowser first because showPDF417 creates a fresh viewer; the
        // viewer is only added and activePanel set to PDF417 when content was generated.
        try {
            docPanel.removeAll();
            activePanel = APANEL_NOTHING;
            webBrowser = null;
            if (showPDF417(PDF417_PANEL_MARCA_DOWN)) {
                docPanel.add(webBrowser, java.awt.BorderLayout.CENTER);

                activePanel = APANEL_PDF417;
                viewPanel.validate();
            }
        } catch (Exception e) {
            throw new ESignaApplicationException(messages.getString("extract.error"));
        }
    }

    /**
     *
     * <p>Llama al método :showPDF417(int type) para visualizar el código de barras con la
     * modalidad requerida, cumpliendo con la función de abrirlo.
     * </p>
     *
     * @param type
     * @throws com.valnomex.esigna.api.gui.framework.ESignaApplicationException
     */
    public void openPDF417(int type) throws ESignaApplicationException {
        // Same flow as openPDF417() with a caller-chosen display mode; PDF417_PANEL_LEFT always
        // returns false, so the area stays empty for it.
        try {
            docPanel.removeAll();
            activePanel = APANEL_NOTHING;
            webBrowser = null;
            if (showPDF417(type)) {
                docPanel.add(webBrowser, java.awt.BorderLayout.CENTER);

                activePanel = APANEL_PDF417;
                viewPanel.validate();
            }
        } catch (Exception e) {
            throw new ESignaApplicationException(messages.getString("extract.error"));
        }
    }

    /**
     * <p>Crea e imprime el documento (codigo de barras o documento previsualizado)
     * dependiendo del panel (documento o PDF417) que se esté ejecutando.
     * </p>
     * @see <code>Viewer.printDocument()<code>
     */
    public void printBrowser() {
        // contfunc and contcall record whether a print script or the factory object had to be
        // injected; htmldoc selects the HTML print routine at the end.
        boolean contfunc = false;
        boolean contcall = false;
        boolean htmldoc = false;
        try {
            if (verifiedSignatures != null) {
                // Printing always describes the first verified signature (key 0), whatever
                // signature was last displayed.
                Ever = verifiedSignatures.get(Integer.valueOf(0));
            }
            // Header handling applies only to the document view; the PDF417 view simply runs
            // window.print() in the viewer.
            if (activePanel == APANEL_DOC) {

                String filepath = "";

                // Multi-user installs read the properties file from the user configuration path,
                // others from the installation path; if the file is missing, htmldoc stays false
                // and printDocument is used.
                if (Config.multiuser) {
                    filepath = Config.getConfPath();
                } else {
                    filepath = Config.getConfInstallPath();
                }
                filepath = FileToolbox.concatPath(filepath, "esigna.properties");
                File f = new File(filepath);
                Properties p;

                if (f.exists()) {
                    p = new Properties();
                    FileInputStream pin = new FileInputStream(f);
                    try {
                        p.load(pin);
                    } finally {
                        pin.close();
                    }

                    // With impCabeceras true the page counts as HTML when the shown file ends in
                    // ".html", the original extension is htm or html, an XSLT transformation is
                    // present, or the signed file name itself ends in .html or .htm.
                    if (java.lang.Boolean.valueOf(p.getProperty("impCabeceras"))) {//Cabeceras de impresión!
                        if (((Ever != null && ftoshow != null) && ftoshow.getAbsolutePath().endsWith(".html")) || (Ever != null && (Ever.getOriginalExtension().equals("htm") || Ever.getOriginalExtension().equals("html") || Ever.hasXsltTransformation())) || (esigFile.endsWith(".html") || esigFile.endsWith(".htm"))) {

                            htmldoc = true;
                            // Reads the shown file into one string 1024 characters at a time so
                            // its head and body can be edited and written back.
                            FileReader fr = new FileReader(ftoshow);
                            BufferedReader bufread = new BufferedReader(fr);
                            char[] buf = new char[1024];
                            String html = "";
                            String header;
                            String body;

                            int leidos;
                            while ((leidos = bufread.read(buf)) != -1) {
                                html += String.valueOf(buf, 0, leidos);
                            }
                            bufread.close();

                            header = getHead(html);

                            // The viewinit script that blanks printed headers and footers is
                            // appended only if the head does not already define it, so reprinting
                            // the same file does not add a second copy.
                            if (header.indexOf("function viewinit()") == -1) {
                                header += "<script>function viewinit() {"
                                        + "  if (!factory.object) {"
                                        + "  return;"
                                        + "  } else {"
                                        + "  factory.printing.header = \"\";"
                                        + "  factory.printing.footer = \"\";"
                                        + " }"
                                        + "}"
                                        + "  window.onload=viewinit;"
                                        + "</script>";
                                contfunc = true;
                            } else {
                                contfunc = false;
                            }
                            body = getBody(html);
                            // Three cases on the body: without the class-id string an object
                            // element named factory is appended; with the string but no
                            // id="factory" the tag from the string to its next '>' is rewritten to
                            // add the id and codebase; with both, the body is left as is.
                            if (body.indexOf("1663ed61-23eb-11d2-b92f-008048fdd814") == -1) {
                                body = body.concat("<object id=\"factory\" style=\"display:none\" classid=\"clsid:1663ed61-23eb-11d2-b92f-008048fdd814\" codebase=\"http://downloads.example/ext/actx/ScriptX.cab#Version=6,3,434,26\" />");
                                contcall = true;
                            } else if (body.indexOf("1663ed61-23eb-11d2-b92f-008048fdd814") != -1 && body.indexOf("<object id=\"factory\"") == -1) {

                                int index = body.indexOf("1663ed61-23eb-11d2-b92f-008048fdd814");
                                int endindex = body.indexOf(">", index);
                                if (endindex != -1) {
                                    body = body.substring(0, index).concat("1663ed61-23eb-11d2-b92f-008048fdd814\" id=\"factory\" codebase=\"http://downloads.example/ext/actx/ScriptX.cab#Version=6,3,434,26\" />").concat(body.substring(endindex, body.length()));

                                }
                                contcall = true;
                            } else {
                                contcall = false;
                            }

                            // The file is rewritten and reloaded only when something was injected;
                            // it overwrites the shown file in place, and the page is rebuilt from
                            // the extracted head and body alone.
                            if (contfunc || contcall) {
                                html = "<html><head>" + header + "</head><body>" + body + "</body></html>";

                                File n = new File(ftoshow.getAbsolutePath());
                                FileWriter fw = new FileWriter(n);
                                fw.write(html);
                                fw.close();
                                ftoshow = n;
                                detPath = ftoshow.getAbsolutePath();
                                webBrowser.load(detPath);

                            }
                        }
                    } else {
                        // Without header handling, original XML also counts as HTML, so it is
                        // printed through printHtmlDocument.
                        if (Ever != null && (Ever.getOriginalExtension().equals("htm") || Ever.getOriginalExtension().equals("html") || Ever.getOriginalExtension().equals("xml") || Ever.hasXsltTransformation()) || (esigFile.endsWith(".html") || esigFile.endsWith(".htm"))) {
                            htmldoc = true;
                        }
                    }
                }

                if (!htmldoc) {
                    webBrowser.printDocument();
                } else {
                    webBrowser.printHtmlDocument();
                }
            } else if (activePanel == APANEL_PDF417) {
                webBrowser.executeScript("window.print()");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * <p>Muestra el panel html con el documento firmado cargado.</p>
     */
    private void showHTMLPanel() throws ESignaApplicationException {
        // ty starts at -1 so the default branch runs unless a file processor reports a type; this
        // variant is used by reloadVerifiedSignatures and relies on Ever having been set by it.
        int ty = -1;
        File f = null;

        byte[] fpdata = null;

        try {

            // Detached signatures are shown from detPath, and the detached-path map is stored in
            // esigProp before InitWizardPanel so the wizard receives it through setOptions.
            if (!detPath.equals("") && Ever.getDettached()) {
                esigProp.put(KEY_PATH_DETACHED, pathsDet);
                webBrowser = new Viewer(false);

                if (webBrowser != null) {
                    webBrowser.load(detPath);

                    InitWizardPanel();

                    removeOldBrowserPanel();

                    activePanel = APANEL_DOC;
                }

            } else {
                webBrowser = new Viewer();
                // Non-enveloped signatures get a processor built from the decoded signed bytes;
                // enveloped ones are cast to FileProcessor, so that verifier must also implement
                // it.
                if (!Ever.isEnveloped()) {
                    fp = SignedFileProcessorFactory.getFileProcessor(Ever.decodeSignedFiletoBytes());
                    if (fp != null) {
                        ty = fp.getType();
                    }
                } else {
                    fp = (FileProcessor) Ever;
                }

                // Types 2 and 6 show nothing, type 7 loads the signed file itself through
                // showHTMLPanel(String), and every other value, including -1, writes the content
                // to a temp file and loads that.
                switch (ty) {
                    case 2:
                    case 6:
                        break;
                    case 7:
                        showHTMLPanel(esigFile);
                        break;
                    default:

                        // The shown extension is the original one plus ".htm" when an XSLT
                        // transformation is present, e.g. "xml" becomes "xml.htm"; only an empty
                        // result triggers jmimemagic content detection, with "zip" refined by
                        // checkOdtMimeType.
                        ext = Ever.getOriginalExtension();

                        if (Ever.hasXsltTransformation()) {
                            ext += ".htm";
                        }

                        if (ext == null || ext.equals("")) {
                            try {
                                fpdata = fp.getData();
                                Magic parser = new Magic();
                                MagicMatch matcher = Magic.getMagicMatch(fpdata);
                                ext = matcher.getExtension();
                                if (ext.equals("zip")) {
                                    ext = FileToolbox.checkOdtMimeType(fpdata);
                                }
                            } catch (Exception ex) {
                                log.debugWithTrace("[showHTMLPanel] : recogiendo extensión.", ex);
                            }
                        }

                        String fn = "";
                        // Enveloped content without XSLT goes to the processor's own temp file;
                        // everything else goes to a viewer folder under the user's home built from
                        // the lower-cased "pname" system property, which must therefore be set.
                        if (Ever.isEnveloped() && !Ever.hasXsltTransformation()) {
                            if (fn.equals("")) {
                                fn = fp.createTempFile(ext);
                            }

                        } else {
                            String tmpDir = System.getProperty("user.home").concat(File.separator).concat(".esigna").concat(File.separator).concat(System.getProperty("pname").toLowerCase()).concat(File.separator).concat("viewer");
                            // Generamos fichero en carpeta temporal
                            fn = fp.createTempFileWithDir(ext, tmpDir);
                        }

                        // An empty file name is turned into an exception so the caller receives an
                        // ESignaApplicationException instead of an empty viewer.
                        if (fn.equals("")) {
                            throw new Exception("");
                        }

                        f = new File(fn);
                        ftoshow = f;
                        webBrowser.load(fn);
                        break;

                }
            }

            // The left side gets the details panel in a vertical box inside a scroll pane whose
            // width is limited to 250 to 350 pixels, with the divider reset to 460.
            if (webBrowser != null) {

                viewPanel.setDividerLocation(DEFAULT_SIGNER_WIZARD_PANEL_DIVIDER_LOCATION);
                JPanel panelw = new JPanel();
                panelw.setLayout(new BoxLayout(panelw, BoxLayout.Y_AXIS));
                panelw.add(detallesFirma);

                InitWizardPanel();

                leftPanel = new JScrollPane(panelw);
                viewPanel.setLeftComponent(leftPanel);

                Dimension minD = new Dimension(250, 50);
                Dimension pD = new Dimension(300, 50);
                Dimension maxD = new Dimension(350, 50);

                leftPanel.setMinimumSize(minD);
                leftPanel.setMaximumSize(maxD);
                leftPanel.setPreferredSize(pD);

                // Old viewers are removed first so docPanel keeps exactly one Viewer in its
                // centre.
                removeOldBrowserPanel();

                docPanel.add(webBrowser, java.awt.BorderLayout.CENTER);

                activePanel = APANEL_DOC;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new ESignaApplicationException(e.getMessage());
        } finally {
            fpdata = null;
        }
    }

    /**
     * Package-visible processor and extension shared between showHTMLPanel calls; showPDF417 also
     * overwrites ext with ".html".
     */
    FileProcessor fp = null;
    private String ext = "";

    /**
     * <p>
     * Carga el browser con el fichero pasado por parámetros.
     * </p>
     *
     * @param ftoshow Cadena con la ruta al fichero a cargar en el browser.
     */
    private void showHTMLPanel(String ftoshow) throws ESignaApplicationException {

        // Used for unsigned files and type-7 content: XML, detected by MIME type or suffix, is
        // first passed through assignTemplate, which returns either a transformed HTML path or the
        // original path.
        try {
            webBrowser = new Viewer(true, true);

            if (!ftoshow.equals("")) {

                if (MimeTools.getMimeType(ftoshow).equals("text/xml") || ftoshow.endsWith(".xml")) {
                    ftoshow = assignTemplate(ftoshow, Ever);
                }

                webBrowser.load(ftoshow, new FileInputStream(ftoshow));

                InitWizardPanel();
                // The wizard becomes visible only when this build allows signing and the wizard's
                // static optionTwoSelected and active flags are both set; otherwise the divider
                // collapses to 0 and hides the left side.
                if (wizard != null && isSignFile) {
                    if (SignerWizardPanel.optionTwoSelected && SignerWizardPanel.active) {
                        wizard.setPanelVisible(true);
                        viewPanel.setDividerLocation(wizard.getPreferredSize().width);
                    } else {
                        viewPanel.setDividerLocation(0);
                        wizard.setPanelVisible(false);
                    }

                } else {
                    viewPanel.setDividerLocation(0);
                }
                // When no wizard was created, the scroll pane is built with no view and the left
                // side stays empty.
                leftPanel = new JScrollPane(wizard);
                viewPanel.setLeftComponent(leftPanel);

                // Fixed 455-pixel width for the wizard column, unlike the 250 to 350 range used
                // for the details panel.
                Dimension minD = new Dimension(455, 50);
                Dimension pD = new Dimension(455, 50);
                Dimension maxD = new Dimension(455, 50);

                leftPanel.setMinimumSize(minD);
                leftPanel.setMaximumSize(maxD);
                leftPanel.setPreferredSize(pD);
            }

            if (webBrowser != null) {

                removeOldBrowserPanel();

                docPanel.add(webBrowser, java.awt.BorderLayout.CENTER);

                activePanel = APANEL_DOC;
            }

        } catch (Throwable e) {
            e.printStackTrace();
            throw new ESignaApplicationException(messages.getString("extract.open.error"));
        }
    }

    /**
     * Only Viewer children are removed; any other component placed in docPanel stays where it is.
     */
    private void removeOldBrowserPanel() {
        Component[] cpn = docPanel.getComponents();
        Component cp = null;
        for (int i = 0; i < cpn.length; i++) {
            cp = cpn[i];
            if (cp instanceof Viewer) {
                docPanel.remove(cp);
            }
        }
    }

    /**
     * <p>Borra del gestor toda la información con respecto a la verificación anterior y
     * vuelve a mostrar la información adecuadamente en el
     * browser elegido según sea el caso (documento ya procesado o no). </p>
     */
    public void reloadPanel() {
        // Requires a prior verification: when verifiedSignatures is null the lookup throws, and
        // the exception is only printed.
        DataInputStream dis;
        byte[] fich;

        try {
            docPanel.removeAll();

            Ever = verifiedSignatures.get(Integer.valueOf(0));

            // When a first signature exists, the details and document are rebuilt from the stored
            // verifiers; otherwise the raw file is shown again through showHTMLPanel(esigFile).
            if (Ever != null) {
                reloadVerifiedSignatures();
            } else {
                dis = new DataInputStream(new FileInputStream(new File(esigFile)));
                fich = new byte[dis.available()];
                try {
                    dis.readFully(fich);
                } finally {
                    dis.close();
                }
                showHTMLPanel(esigFile);
            }
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
    }

    /**
     * <p>Desencripta internamente el documento que se está tratando para que posteriormente
     * pueda mostrarse adecuadamente en el browser.</p>
     */
    private void decrypt() throws ESignaApplicationException {
        // The file content, decoded with the platform charset, yields a Base64 string from
        // getPass, and the decoded bytes are saved to a temp file that then replaces esigFile.
        try {

            File fich = new File(esigFile);

            byte[] array = Conversions.getBytesFromFile(fich, (Conversions.DEFAULT_BUFFER_SIZE));

            eSignaEncryption esCrypt = new eSignaEncryption();

            String cifrado = esCrypt.getPass(new String(array));

            // The temp name is the text between the dot before ".cipher" and ".cipher":
            // "a.pdf.esig.cipher" gives "esig", and "doc.cipher", with no earlier dot, gives
            // "doc".
            int cipherStart = cipFile.lastIndexOf(".cipher");
            int nameStart = cipFile.lastIndexOf(".", cipherStart - 1);
            File tpath = FileToolbox.getTempFilePath(cipFile.substring(nameStart + 1, cipherStart));
            esigFile = tpath.getAbsolutePath();
            FileToolbox.saveToFile(esigFile, Conversions.base64ToBytes(cifrado));

        } catch (Throwable ex) {
            ex.printStackTrace();
            throw new ESignaApplicationException(messages.getString("extract.error"));
        }
    }

    /**
     * The wizard is only set up when plugins/signer.xml exists under the exepath property or,
     * failing that, user.dir, and a required environment class can be loaded; otherwise
     * ClassNotFoundException is printed and no wizard is made.
     */
    public void InitWizardPanel() throws Throwable {
        String currentDir = null;
        File signerplug = null;
        try {
            currentDir = System.getProperty("exepath");
            if (currentDir == null) {
                currentDir = System.getProperty("user.dir");
            }
            // java.io.File normalises the doubled slashes, so "/opt/app" yields the file
            // /opt/app/plugins/signer.xml.
            signerplug = new File(currentDir + "//plugins//signer.xml");
            //Si el fichero de perfiles existe
            if (signerplug.exists()) {
                //lanza una excepcion si la clase del entorno no existe
                Class.forName("com.syvoto.yguard.obf.classfile.Entorno");
                try {
                    // The presence of this test class disables the signing panel through
                    // isSignFile, which showHTMLPanel(String) checks before showing the wizard.
                    Class.forName("prueba.ylibPrueba");//Si existe la clase prueba.ylibPrueba no se muestra el panel de firma
                    isSignFile = false;
                } catch (ClassNotFoundException ex) {
                    isSignFile = true;
                }
                if (parent == null) {
                    parent = (eSignaFrame) getParent();
                }

                // A new wizard starts hidden; an existing one is refreshed with options and the
                // current path and shown only when the wizard's static optionTwoSelected flag is
                // set.
                if (wizard == null) {
                    //cuando me llegue el esignafile debo pasarselo a mi wizardpanel
                    wizard = new SignerWizardPanel(esigFile, parent);

                    if (esigProp != null && !esigProp.isEmpty()) {

                        wizard.setOptions(esigProp);
                    }
                    wizard.setPanelVisible(false);

                } else if (SignerWizardPanel.optionTwoSelected) {
                    if (esigProp != null && !esigProp.isEmpty()) {
                        wizard.setOptions(esigProp);
                    }
                    wizard.setDocumentPath(esigFile);
                    wizard.setPanelVisible(true);
                }

            }

        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
            signerplug = null;
            currentDir = null;
        } finally {
            signerplug = null;
            currentDir = null;

        }
    }

    /**
     * Same steps as InitWizardPanel(); the byte array is never read and is only cleared.
     */
    public void InitWizardPanel(byte[] doc) throws Throwable {
        String currentDir = null;
        File signerplug = null;
        try {
            currentDir = System.getProperty("exepath");
            if (currentDir == null) {
                currentDir = System.getProperty("user.dir");
            }
            signerplug = new File(currentDir + "//plugins//signer.xml");
            //Si el fichero de perfiles existe
            if (signerplug.exists()) {
                //lanza una excepcion si la clase del entorno no existe
                Class.forName("com.syvoto.yguard.obf.classfile.Entorno");
                try {
                    Class.forName("prueba.ylibPrueba");//Si existe la clase prueba.ylibPrueba no se muestra el panel de firma
                    isSignFile = false;
                } catch (ClassNotFoundException ex) {
                    isSignFile = true;
                }
                if (parent == null) {
                    parent = (eSignaFrame) getParent();
                }

                if (wizard == null) {
                    wizard = new SignerWizardPanel(esigFile, parent);
                    if (esigProp != null && !esigProp.isEmpty()) {
                        wizard.setOptions(esigProp);
                    }
                    wizard.setPanelVisible(false);

                } else if (SignerWizardPanel.optionTwoSelected) {
                    if (esigProp != null && !esigProp.isEmpty()) {
                        wizard.setOptions(esigProp);
                    }
                    wizard.setDocumentPath(esigFile);
                    wizard.setPanelVisible(true);
                }
            }

        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
            doc = null;
            signerplug = null;
            currentDir = null;
        } finally {
            doc = null;
            signerplug = null;
            currentDir = null;

        }
    }

    /**
     * Lighter variant called from the ancestor listener: it creates a hidden wizard for the given
     * path and frame but does not set isSignFile, fill in the parent field or pass options.
     */
    public void InitWizardPanel(String path, eSignaFrame parent) throws Throwable {
        try {
            String currentDir = System.getProperty("exepath");
            if (currentDir == null) {
                currentDir = System.getProperty("user.dir");
            }
            File signerplug = new File(currentDir + "//plugins//signer.xml");
            //Si el fichero de perfiles existe
            if (signerplug.exists()) {
                //lanza una excepcion si la clase del entorno no existe
                Class.forName("com.syvoto.yguard.obf.classfile.Entorno");
                if (wizard == null) {
                    //cuando me llegue el esignafile debo pasarselo a mi wizardpanel
                    wizard = new SignerWizardPanel(path, parent);
                    wizard.setPanelVisible(false);

                }
            }

        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * <p>Muestra el panel con las firmas mediante un ="division location" señalado
     * en cada caso. Se debe llamar a este método cuando se de el caso de que no se han encontrado firmas</p>
     * @param visible Boolean con la opción de si se mostrará a true o false.
     */
    public void SetWizardVisible(boolean visible) {
        // Showing the wizard remembers the current left panel in oldComp when details exist;
        // hiding it restores the details with the 460-pixel divider, or collapses the divider to 0
        // when nothing was remembered.
        try {
            if (visible) {
                if (detallesFirma != null) {
                    oldComp = leftPanel;
                    detallesFirma.setVisible(false);
                }
                // Passes removeleft=true, so the current scroll pane is emptied before the wizard
                // gets a new one; wizard must already exist or the call throws and is only
                // printed.
                setLeftPanel(wizard, true);
                wizard.setVisible(visible);

            } else {
                if (oldComp != null) {
                    setLeftPanel(detallesFirma, true);
                    viewPanel.setDividerLocation(DEFAULT_SIGNER_WIZARD_PANEL_DIVIDER_LOCATION);
                } else {
                    viewPanel.setDividerLocation(0);
                    repaint();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The visible argument is not read: the details panel, or oldComp if there is none, always
     * goes to the left side and the wizard is hidden.
     */
    public void SetDetallesVisible(boolean visible) {

        if (detallesFirma == null) {
            viewPanel.setLeftComponent(oldComp);
        } else {
            viewPanel.setLeftComponent(detallesFirma);
            detallesFirma.setVisible(true);
        }

        if (wizard != null) {
            wizard.setPanelVisible(false);
        }
    }

    public SignedDetailsPanel4 GetDetallesFirma() {
        if (detallesFirma != null) {
            return detallesFirma;
        }

        return null;
    }

    /**
     * Requires the wizard to exist; before InitWizardPanel has created it this throws
     * NullPointerException.
     */
    public void SetWizardParent(eSignaFrame value) {
        wizard.setHost(value);
    }

    /**
     * <p>Devuelve el panel de firma.</p>
     * @return el panel de firma, o null si no se ha creado.
     */
    public SignerWizardPanel GetWizardPanel() {
        return wizard;
    }

    /**
     * <p>Fija la ubicación del separador.</p>
     * @param value Ubicación en la que mostrar el separador.
     */
    public void SetSplitDivideLocation(int value) {
        viewPanel.setDividerLocation(value);
    }

    /**
     * <p>Devuelve la ubicación del separador.</p>
     * @see viewPanel.getDividerLocation()
     */
    public int GetSplitDividerLocation() {
        return viewPanel.getDividerLocation();
    }

    /**
     * <p>Muestra el panel con el codigo de barras (PDF417). Este panel usa el
     * método getPDF417 para generar la imagen a mostrar.</p>
     * @param type, tipo de presentación del panel. Puede ser:
     * @code PDF417_PANEL_ALL: Se muestran todas las firmas.
     * @code PDF417_PANEL_MARCA_DOWN: Se muestran en una ventana todos los PDF417 para todas las firmas.
     * @code PDF417_PANEL_LEFT: No implementado.
     *
     * @return true si se ha generado el contenido a mostrar.
     **/
    private boolean showPDF417(int type) {

        // Mode selection below decides generated; an exception after content has been produced
        // leaves generated as it was.
        boolean generated = false;
        String content = "";

        try {

            // Barcodes always describe the first verified signature, so openPDF417 requires a
            // completed verification.
            Ever = verifiedSignatures.get(Integer.valueOf(0));

            webBrowser = new Viewer();

            ByteArrayOutputStream bout = new ByteArrayOutputStream();

            // The decoded original document is collected here but only the MARCA_DOWN mode uses
            // it, and only when the verifier is an EVerifyXades.
            Ever.decodeSignedFiles(bout);

            switch (type) {
                case PDF417_PANEL_ALL:
                    content = showStandaloneSignatures();
                    generated = true;
                    break;
                case PDF417_PANEL_LEFT:
                    break;
                case PDF417_PANEL_MARCA_DOWN:
                    if (Ever instanceof EVerifyXades) {
                        content = showWithDownSignatures(bout.toByteArray());
                        generated = true;
                    }
                    break;
            }

            // Non-empty HTML is saved to a temp file, loaded into the viewer, kept in ftoshow for
            // the Show button and printing, and marked for deletion on exit; empty content forces
            // generated back to false.
            if (!content.equals("")) {
                ext = ".html";

                String fn = FileToolbox.getTempFilePath().getAbsolutePath() + ext;
                fn = FileToolbox.getTempFilePath().getAbsolutePath();

                FileToolbox.saveToFile(fn, content.getBytes());
                File f = new File(fn);
                ftoshow = f;
                webBrowser.load(fn);

                if (f != null) {
                    f.deleteOnExit();
                }
            } else {
                generated = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return generated;
    }

    /**
     * <p>
     * Muestra en pantalla el diálogo de búsqueda para guardar en disco un fichero deseado.
     * </p>
     *
     * @param defExt Extensión a añadir al fichero que se guarda.
     */
    private void showFileChooser(String defExt) {

        // Each call builds a fresh chooser in the user's home and resets tempFile to "", so a
        // cancelled dialog leaves tempFile empty, which the callers check before writing.
        shpFileChooser = new JFileChooser();
        shpFileChooser.setDialogTitle(messages.getString("extract.saveIn"));
        String filepath = System.getProperty("user.home");
        File f = new File(filepath);
        shpFileChooser.setCurrentDirectory(f);

        if (defExt != null && !defExt.equals("")) {
            shpFileChooser.setFileFilter(new ExtensionFileFilter(defExt));
        }

        shpFileChooser.setMinimumSize(new Dimension(300, 200));

        tempFile = "";
        // Passing null centres the modal dialog on the screen; the call blocks until the user
        // chooses or cancels.
        int rtn = shpFileChooser.showSaveDialog(null);

        if (rtn == JFileChooser.APPROVE_OPTION) {

            tempFile = shpFileChooser.getSelectedFile().getPath();
            File nuevo = new File(tempFile);
            if (nuevo.exists()) {

                String yes = "Si";
                String no = "No";
                Object[] options = {yes, no};

                // Option 0 is "Si"; choosing "No" or closing the dialog, which returns -1, sets
                // noSobreEscribe so the caller skips writing and clears the flag again.
                int n = JOptionPane.showOptionDialog(this, messages.getString("file.exist"), messages.getString("file.existTit"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, yes);

                if (n == 0) {
                    if (!tempFile.endsWith(defExt)) {
                        tempFile.concat(defExt);
                    }
                } else {
                    noSobreEscribe = true;
                }

            } else if (!tempFile.endsWith(defExt)) {
                tempFile = tempFile.concat(".").concat(defExt);
            }
        }
    }

    /**
     * <p>Muestra un JOptionDiálogo para seleccionar el tipo de fichero a crear,
     * html o xml y retorna un boolean para escoger una extensión de fichero u otra.</p>
     *
     * @return True si el usuario ha escogido el fichero HTML transformado o False
     * si ha escogido el fichero XML.
     * @throws ESignFormatterException si el usuario ha decidido cancelar el proceso y
     * no descargarse el fichero.
     */
    private boolean chooseExtractType() throws ESignFormatterException {
        // The XML option is preselected, so confirming without a change returns false; the radio
        // labels are the localized OPT1 and OPT2.
        ButtonGroup group = new ButtonGroup();
        String selectionMessage = messages.getString("seleccionFormat");

        JRadioButton opt1 = new JRadioButton(OPT1);
        JRadioButton opt2 = new JRadioButton(OPT2);

        //Defecto : opción 1
        opt1.setSelected(true);

        group.add(opt1);
        group.add(opt2);

        Object[] array = {selectionMessage, opt1, opt2};

        // With DEFAULT_OPTION only an OK button is offered; closing the window returns a non-OK
        // value and is treated as a cancel.
        int sel = JOptionPane.showConfirmDialog(null, array, "", JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (sel == JOptionPane.OK_OPTION) {

            if (opt2.isSelected()) {
                return true;
            }
            return false;

        } else {
            throw new ESignFormatterException(messages.getString("extract.cancel.user"));
        }
    }

    /**
     * <p>Obtiene el documento firmado a partir del fichero esig que tenemos y
     * según el tipo de documento, optará por escoger la opción HTML (transformada, no
     * procesada) o la opción XML (se descarga el documento electrónico sin procesar).
     * <br></br>
     * Sólo hay opción de elección de uno de los dos formatos si existe alguna
     * transformación. Si sólo se puede descargar un tipo de documento, se procede.
     *
     * </p>
     */
    public void extractDocument() {
        // Needs a completed verification: a null lastEver throws on the first line and the
        // exception is only printed; detached signatures are not written, only their path is
        // reported.
        String ex = "";
        boolean rtnPrompt;
        boolean htmlExt;
        try {
            if (lastEver.getDettached()) {
                JOptionPane.showMessageDialog(null, messages.getString("extract.warn.detached") + "\r\n" + detPath, messages.getString("extract.verify.errorTit"), JOptionPane.INFORMATION_MESSAGE);
            } else if (lastEver.isEnveloped()) {
                // Enveloped signatures are always saved as XML; e.g. choosing an existing
                // "out.txt" and confirming overwrite gives "out.txt.xml" after the suffix check
                // below.
                ex = "xml";

                showFileChooser(ex);

                if (!tempFile.trim().equals("")) {

                    if (!tempFile.endsWith(ex)) {

                        if (!ex.startsWith(".")) {
                            ex = ".".concat(ex);
                        }
                        tempFile = tempFile.concat(ex);
                    }

                    if (noSobreEscribe) {
                        noSobreEscribe = false;
                    } else {
                        // decodeSignedFiles returns the path that was actually written, and that
                        // path is what the user is shown.
                        lastEver.setTempFilePath(tempFile);
                        tempFile = lastEver.decodeSignedFiles();
                        JOptionPane.showMessageDialog(null, messages.getString("extract.warn.ok") + "\r\n" + tempFile, "", JOptionPane.INFORMATION_MESSAGE);

                    }
                }
            } else {
                htmlExt = false;

                //Se pone esto para que en caso de que presente transformaciones aparezca la ventana y se pueda escoger el formato.
                if (lastEver.hasXsltTransformation()) {
                    rtnPrompt = htmlExt;
                    rtnPrompt = chooseExtractType();
                    lastEver.setApplyTransforms(rtnPrompt);
                    htmlExt = rtnPrompt;
                }

                // extensionArchivo is a field, so the "html" choice and any leading dot added
                // below persist into later extractions, e.g. "pdf" becomes ".pdf".
                if (htmlExt) {
                    extensionArchivo = "html";
                }

                showFileChooser(extensionArchivo);

                if (!tempFile.trim().equals("")) {
                    // Sino tiene extensión se la ponemos
                    if (!tempFile.endsWith(extensionArchivo)) {
                        if (!extensionArchivo.startsWith(".")) {
                            extensionArchivo = ".".concat(extensionArchivo);
                        }
                        tempFile = tempFile.concat(extensionArchivo);
                    }
                    if (noSobreEscribe) {
                        noSobreEscribe = false;
                    } else {
                        lastEver.setTempFilePath(tempFile);
                        lastEver.decodeSignedFiles(tempFile);
                        // Mensaje de informe al usuario.
                        JOptionPane.showMessageDialog(null, messages.getString("extract.warn.ok") + "\r\n" + tempFile, "", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex = null;
        }
    }

    //--------------------------------------------------------------------------
    //---------------------------------VARIOS-----------------------------------
    //--------------------------------------------------------------------------
    /**
     * <p>Abre el documento activo en ese momento en el navegador por defecto.
     * Si hay documento transformado, le pedirá al visor por defecto que lo muestre.
     * Por defecto, fuerza la muestra del documento original, sin realizar ningún
     * tipo de verificación.
     * </p>
     */
    private void openFilePathActionPerformed() {
        // For an ".esig" path the rendered file in ftoshow is opened, since the signed container
        // itself is not viewable; ftoshow must have been set by an earlier display, and any other
        // path opens as typed.
        BrowserLauncher bc = new BrowserLauncher();
        File f = new File(openedFilePathjTextField.getText());

        if (FileToolbox.getFileExtension(f.getPath()).equals("esig")) {
            bc.openUrl("file://" + ftoshow.getPath());
        } else {
            bc.openUrl("file://" + openedFilePathjTextField.getText());
        }
    }

    /**
    Pendiente de implementación.
     * @return null
     */
    public Date getVerificationDate() {
        return null;
    }

    /**
     * <p>
     * Extrae el contenido del head del HTML pasado por parámetro.
     * </p>
     *
     * @param html String con el HTML del que se desea obtener el head.
     * @return String con el head del HTML pasado por parámetro.
     */
    private String getHead(String html) {
        // Lower-case tags are tried first, then upper-case, and 6 is the length of "<head>"; e.g.
        // "<html><head><title>x</title></head>" gives "<title>x</title>".
        String head = "";
        int startIndex = html.indexOf("<head>");
        if (startIndex == -1) {
            startIndex = html.indexOf("<HEAD>");
        }
        int endIndex = html.lastIndexOf("</head>");
        if (endIndex == -1) {
            endIndex = html.indexOf("</HEAD>");
        }
        // A head tag at index 0 fails the startIndex > 0 test and gives an empty head; tags with
        // attributes or mixed case such as "<Head>" are not matched at all.
        if (startIndex > 0 && endIndex > 0 && endIndex > startIndex) {
            head = html.substring(startIndex + 6, endIndex);
        }
        return head;
    }

    /**
     * <p> Extrae el contenido del body del HTML pasado por parámetro.</p>
     *
     * @param html String con el HTML del que se desea obtener el body.
     * @return String con el body del HTML pasado por parámetro.
     */
    private String getBody(String html) {
        // Mirrors getHead with "<body>", which is also 6 characters long; a body tag with
        // attributes, e.g. one with a bgcolor, is not matched and yields an empty body.
        String body = "";
        int startIndex = html.indexOf("<body>");
        if (startIndex == -1) {
            startIndex = html.indexOf("<BODY>");
        }
        int endIndex = html.indexOf("</body>");
        if (endIndex == -1) {
            endIndex = html.indexOf("</BODY>");
        }
        if (startIndex > 0 && endIndex > 0 && endIndex > startIndex) {
            body = html.substring(startIndex + 6, endIndex);
        }
        return body;
    }

    /**
     * <p>Muestra todas las firmas que encuentra de manera independiente, es decir
     * formando un PDF417 con todas ellas.</p>
     *
     * @return Si el proceso ha ido bien y sabe generar el codigo PDF417, no tendra longitud nula.
     *
     **/
    private String showStandaloneSignatures() {

        // Builds one HTML page listing every barcode image for the signed file, each pair under a
        // caption table with signer, organisation, signing time and issuer.
        String html = "";
        String lineas = "";
        String hora = "";
        String cajetin = "";
        try {

            GraphicMark cbar = new GraphicMark();
            cbar.setCompressed(true);
            cbar.setColumns(14);

            // Images from the previous render are removed before new ones are generated into
            // pdf417TmpList.
            deletePDF417Files();

            pdf417TmpList = cbar.getMacroPDF(esigFile, 6);

            // An empty image list only triggers an information dialog; the page is still built,
            // with no image rows.
            if (pdf417TmpList.length == 0) {
                JOptionPane.showMessageDialog(null, messages.getString("pdf417.clients"), messages.getString("extract.verify.errorTit"), JOptionPane.INFORMATION_MESSAGE);
            }

            // The time cells are added only when the signature carries a signing time, so the
            // third caption row may hold just the issuer.
            if (Ever.getSigningTime() != null) {
                hora = hora + "<td>" + messages.getString("fechaHora") + " </td><td><strong>" + AppFormatter.formatDatetime(Ever.getSigningTime(), false) + "</strong></td>";
            }

            cajetin = "<table style=\"border-right: solid 1px #999999;border-left: solid 1px #999999;border-top: solid 1px #999999;border-bottom: solid 1px #999999;\" width=\"630px;\" border=\"0\">"
                    + "<tr>"
                    + "<td colspan=\"4\" class=\"label\" align=\"left\">" + messages.getString("CodigoPDF417_1") + ": <strong>" + escapeHtml(FileToolbox.getFileName(esigFile)) + "</strong></td>"
                    + "</tr>"
                    + "<tr>"
                    + "<td width=\"17%\">" + messages.getString("CodigoPDF417_2") + ":</td>"
                    + "<td><strong>" + escapeHtml(Ever.getNameSigner()) + "</strong></td>"
                    + "<td width=\"17%\">" + messages.getString("CodigoPDF417_3") + ": </td>"
                    + "<td width=\"33%\"><strong>" + escapeHtml(Ever.getSignerOrganization()) + "</strong></td>"
                    + "</tr>"
                    + "<tr>"
                    + hora
                    + "<td>" + messages.getString("CodigoPDF417_4") + ":</td>"
                    + "<td><strong>" + escapeHtml(Ever.getCA()) + "</strong></td>"
                    + "</tr>"
                    + "</table></br>";

            //Para cada imagen PDF417 generada.
            for (int i = 0; i < pdf417TmpList.length; i++) {

                // Images are laid out two per row: even indexes repeat the caption and open a row,
                // odd indexes close it with a page break; with three images, 1/3 and 2/3 share a
                // row and 3/3 starts a new captioned block.
                if (i % 2 == 0) {
                    lineas = lineas + cajetin;
                    //para indexar las PDF's.
                    lineas = lineas + "<table>"
                            + "<tr>"
                            + "<td align=\"left\" "
                            + " valign=\"top\">"
                            + "<table>"
                            + "<tr>"
                            + "<td><div><img src=\"" + pdf417TmpList[i] + "\">"
                            + "</div>"
                            + "</td></tr>"
                            + "<tr>"
                            + "<td align=\"right\">"
                            + "<font face=\"Verdana\" size=\"-1\">" + (i + 1) + "/" + pdf417TmpList.length + "</font>"
                            + "</td></tr></table>"
                            + "</td>";
                } else {
                    lineas = lineas + "<td align=\"right\" "
                            + " valign=\"top\">"
                            + "<table>"
                            + "<tr>"
                            + "<td><div><img src=\"" + pdf417TmpList[i] + "\"></div>"
                            + "</td></tr>"
                            + "<tr>"
                            + "<td align=\"right\">"
                            + "<div style=\"page-break-after:always;\">"
                            + "<font face=\"Verdana\" size=\"-1\">" + (i + 1) + "/" + pdf417TmpList.length + "</font></div>"
                            + "</td></tr></table>"
                            + "</td>"
                            + "</tr></table>";
                }

                // Files are marked for deletion on exit and are also deleted explicitly by
                // deletePDF417Files on the next render or in finalize.
                pdf417TmpList[i].deleteOnExit();

            }

            // The page declares ISO-8859-1 and a 630-pixel container; the title and caption file
            // name go through escapeHtml.
            html = "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01//EN\">"
                    + "<html><head><title>C\u00f3digo PDF417 - " + escapeHtml(FileToolbox.getFileName(esigFile)) + "</title>"
                    + "<style>td {font-family:Verdana,Arial;font-size:10px;vertical-align:top;}</style>"
                    + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"></head>"
                    + "<body><div id=\"global\" style=\"width:630px;\">"
                    + lineas
                    + "</div></body></html>";

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return html;

    }

    /**
     * <p>Segmento de configuración (HTML) 1 para generar el doc con firmas.</p>
     */
    String html1 = "<html><head>";
    /**
     * <p>Segmento de configuración (HTML) 2 para generar el doc con firmas.</p>
     */
    String html2 = "</head><body><table border=\"0\" cellspacing=\"4\" cellpadding=\"0\" width=\"100%\"><tr><td valign=\"top\">";
    /**
     * <p>Segmento de configuración (HTML) 3a para generar el doc con firmas.</p>
     */
    String html3a = "</td><td width=\"";
    /**
     * <p>Segmento de configuración (HTML) 3b para generar el doc con firmas.</p>
     */
    String html3b = "\" align=\"right\" valign=\"top\"><img src=\"";
    /**
     * <p>Segmento de configuración (HTML) 4 para generar el doc con firmas.</p>
     */
    String html4 = "\"></td></tr></table></body></html>";

    // Construye el head de la página web.
    /**
     * <p>Segmento de configuración (HTML) 1s para generar el doc con firmas.</p>
     */
    String html1s = "<html><head>";
    /**
     * <p>Estilos (CSS) para generar el doc con firmas.</p>
     */
    String css = "<style type=\"text/css\">\n"
            + ".firmas{margin-top:6px;padding:3px;border:1px solid #000;height:1px;}\n"
            + ".firma{font-family:Verdana;font-size:10px;float:left;text-align:left;}\n"
            + ".signature{font-family:Courier New;font-size:11px;white-space: nowrap;text-align:left;margin:3px;margin-bottom:0px;padding-left:2px;}\n"
            + ".nota{clear:both;font-family:Verdana;font-size:9px;text-align:left;}\n"
            + ".tf{font-family:Verdana;font-size:10px;text-align:left;}\n"
            + "</style>";
    /**
     * <p>Segmento de configuración (HTML) 2s para generar el doc con firmas.</p>
     */
    String html2s = "</head><body>";
    // Construye el cuerpo de la página web.
    /**
     * <p>Segmento de configuración (HTML) 3s para generar el doc con firmas.</p>
     */
    String html3s = "<div class=\"firmas\">";
    /**
     * <p>Segmento de configuración (HTML) 4s para generar el doc con firmas.</p>
     */
    String html4s = "</div></body></html>";

    /**
     * <p>
     * Genera el HTML del documento con las firmas (y sus códigos PDF417) debajo.
     * </p>
     *
     * @param b byte[] con el documento original.
     */
    private String showWithDownSignatures(byte[] b) {
        // The document bytes are decoded with the platform charset, and only its head and body, as
        // found by getHead and getBody, are kept; a document without matching lower- or upper-case
        // tags contributes nothing.
        String original = new String(b);
        String content = html1s;

        content += css;

        content += getHead(original);

        content += html2s;

        original = getBody(original);

        content += original;

        content += html3s;
        // The signatures block and the fixed note follow the original body inside the firmas div,
        // so they print below the document.
        content += generateLiteHtmlSignatures();
        content += "<div class=\"nota\">"
                + "Firma electr&#243;nica verificada por eSigna&reg; Viewer (http://www.vendor.example/viewer)"
                + "<br/>"
                + "M&#225;s informaci&#243;n sobre estas marcas: http://www.vendor.example/viewer/marcas/1"
                + "</div>";
        content += html4s;
        return content;
    }

    /**
     * <p>
     * Genera el código HTML con las firmas a modo de panel en la zona lateral.
     * </p>
     *
     * @return String con el código HTML con las firmas.
     */
    private String generateLiteHtmlSignatures() {
        // Builds one HTML column per signature with signer, issuer, certificate serial, signing
        // time, a PDF417 image of the signature value and one of its digest.
        String firmas = "";
        List sigs = null;
        Iterator it;
        String pdf417div = "";
        String pdf417div2 = "";
        GraphicMark cbar;
        ArrayList al;
        SignatureID si;

        try {

            // Enveloped verifiers list all their signatures; otherwise only the verifier's own
            // signature is shown.
            if (Ever.isEnveloped()) {
                sigs = Ever.getAllSignatures();
            } else {

                ArrayList signatureList = new ArrayList();
                signatureList.add(Ever.getSignatureIDObject());
                sigs = signatureList;
            }

            it = sigs.iterator();
            int num = sigs.size();
            // Column width is 100/n rounded down, minus 1 in the style: one signature uses 48%,
            // three use 32% each.
            int percent = 49;
            if (num > 1) {
                percent = (int) (Math.floor(100 / num));
            }
            cbar = new GraphicMark();
            cbar.setCompressed(true);
            cbar.setColumns(12);

            while (it.hasNext()) {

                SignatureID signatureId = (SignatureID) it.next();
                firmas += "<div class=\"firma\" style=\"width:" + (percent - 1) + "%\">";

                // Signer name, organisation and issuer are escaped with Conversions.scapeHtmlUtf8,
                // while the serial, time and digest are inserted as given.
                firmas += "<div class=\"tf\">" + Conversions.scapeHtmlUtf8(signatureId.getUserName()) + "<br/>";
                firmas += Conversions.scapeHtmlUtf8(signatureId.getUserOrganization()) + "</div>";

                firmas += "<div class=\"tf\" style=\"margin-top:4px;\">Emisor: " + Conversions.scapeHtmlUtf8(signatureId.getAuthorityCertification()) + "<br/>";
                firmas += "N. serie certificado: " + signatureId.getCertSerial() + "</div>";

                firmas += "<div class=\"tf\" style=\"margin-top:4px;\">Hora de la firma:" + AppFormatter.formatDatetime(signatureId.getSigningTime()) + "</div>";

                firmas += "<div class=\"signature\">Firma electr&#243;nica:</div>";

                pdf417div = "";
                pdf417div2 = "";

                try {

                    pdf417div += "<div style=\"margin:3px;\"><img src=\"";
                    // Line breaks are removed from the signature value before encoding so the
                    // barcode holds one continuous string.
                    pdf417SignatureValue = cbar.getMacroPDFText(signatureId.getSignature().replaceAll("\r\n", ""));
                    pdf417div += pdf417SignatureValue.toURL();
                    pdf417div += "\"></div>";
                    pdf417div2 += "<div style=\"margin:3px;\"><img src=\"";
                    pdf417SignatureDigest = cbar.getMacroPDFText(signatureId.getDigest());
                    pdf417div2 += pdf417SignatureDigest.toURL();
                    pdf417div2 += "\"></div>";

                    firmas += pdf417div;

                    firmas += "<div class=\"signature\">Hash: " + signatureId.getDigest() + "</div>";

                    firmas += pdf417div2;
                    firmas += "</div>";

                } catch (Exception e) {
                    log.debugWithTrace("[generateLiteHtmlSignatures]", e);
                } finally {
                    // Both fields are overwritten each iteration, so after the loop they hold only
                    // the last signature's images; every image is still marked for deletion on
                    // exit here.
                    if (pdf417SignatureValue != null) {
                        pdf417SignatureValue.deleteOnExit();
                    }
                    if (pdf417SignatureDigest != null) {
                        pdf417SignatureDigest.deleteOnExit();
                    }
                }
            }

        } catch (Exception ex) {
            log.debugWithTrace("[generateLiteHtmlSignatures]", ex);
        } finally {
            al = null;
            it = null;
            si = null;
            cbar = null;
            pdf417div = null;
            pdf417div2 = null;
            sigs = null;

        }

        return firmas;
    }

    /**
     * Releases the viewer and details panel, frees ExtractSign data and deletes leftover temp
     * files before the superclass finalizer; any failure is logged, not thrown.
     */
    @Override
    public void finalize() {
        try {
            if (webBrowser != null) {
                webBrowser.finalize();
                webBrowser = null;
            }

            if (detallesFirma != null) {
                detallesFirma.finalize();
                detallesFirma = null;
            }

            if (Ever != null) {
                Ever = null;
            }

            if (storeSignatureData != null) {
                storeSignatureData.free();
            }

            storeSignatureData = null;
            verifiedSignatures = null;

            // Browser temp files are looked up next to esigFile, so this must run while the path
            // is still set.
            deleteBrowserTmpFiles();

            deletePDF417Files();

            super.finalize();

        } catch (Throwable ex) {
            Logger.getLogger(SignedViewerPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Borra los archivos temporales generados por el navegador y que quedan alojados
     * en la carpeta donde se encuentra el archivo que estamos visualizando.
     */
    private void deleteBrowserTmpFiles() {
        // Deletes hidden files with "~" in the name from the folder of the current file; on
        // Unix-like systems Java treats names starting with "." as hidden, so e.g. ".~lock.x#"
        // qualifies.
        try {
            File esigFolder = new File(esigFile).getParentFile();
            if (esigFolder != null) {
                File[] lfiles = esigFolder.listFiles();
                File tmplFile = null;
                if (lfiles != null) {
                    for (int i = 0; i < lfiles.length; i++) {
                        tmplFile = lfiles[i];
                        if (tmplFile.getName().contains("~") && tmplFile.isHidden()) {
                            tmplFile.delete();
                        }
                    }
                }
            }
        } catch (Exception Ex) {
            Ex.printStackTrace();
        }

    }

    public static JSplitPane getViewPanel() {
        return viewPanel;
    }

    /**
     * Replaces everything in the document area with a viewer for the given file but leaves
     * activePanel unchanged, so printBrowser still acts on the previous panel type.
     */
    public void showTempFile(String file) {
        try {
            docPanel.removeAll();
            webBrowser = new Viewer();
            webBrowser.load(file);

            docPanel.add(webBrowser, java.awt.BorderLayout.CENTER);

            viewPanel.revalidate();

        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * <p>Muestra el panel para ubicar la imagen del sello en el pdf.
     * </p>
     * @return Properties con las coordenadas elegidas.
     */
    public Properties showUbicationPanel(String pdfPath, Properties signFileProperties, String pathImage, String signatureConfiguration) {
        // Loads the PDF with twice the default buffer, opens a modal placement dialog and returns
        // the properties the dialog reports after it closes; any failure is printed and null is
        // returned.
        Properties prop = null;
        byte[] data = null;
        try {
            data = com.valnomex.esigna.api.util.Conversions.getBytesFromFile(new File(pdfPath), com.valnomex.esigna.api.util.Conversions.DEFAULT_BUFFER_SIZE * 2);
            PdfSignaturePanel psp = new PdfSignaturePanel(data, 0, signFileProperties, pathImage, signatureConfiguration);
            PdfSignatureDialog jd = new PdfSignatureDialog(null, psp, true);
            jd.setTitle(messages.getString("PdfSignatureDialog.title"));
            jd.pack();
            GUIUtil.centerDialog(jd);
            jd.setModal(true);
            jd.setResizable(false);
            jd.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            jd.setVisible(true);
            prop = jd.getProperties();
            data = null;
        } catch (Throwable ex) {
            ex.printStackTrace();
            data = null;
        }
        return prop;
    }

    /**
     * Returns the last verifier's revocation code, or -1 when nothing has been verified yet.
     */
    public int checkCrlInfo() {
        int result = -1;
        if (lastEver != null) {

            result = lastEver.getRevocado();
        } else {
            result = -1;
        }

        return result;
    }

    /**
     * <p>Obtiene el nombre del panel izquierdo, para saber desde eSignaFrame que
     * elemento se está tratando.</p>
     */
    public String getLeftPanelName() {
        // Looks at the left component directly, at the children of a JPanel, or at the first
        // component of a scroll pane's viewport; when several JPanel children match, the last one
        // decides.
        String actleftPanel = ACT_PANEL_VOID;
        Component scomponent;
        int scsize;
        try {
            Component pcomponent = viewPanel.getLeftComponent();

            if (pcomponent instanceof SignerWizardPanel) {

                actleftPanel = ACT_PANEL_SIGNPANEL;

            } else if (pcomponent instanceof SignedDetailsPanel4) {

                actleftPanel = ACT_PANEL_VERIFICATIONPANEL;

            } else if (pcomponent instanceof JPanel) {
                scsize = ((JPanel) pcomponent).getComponentCount();
                for (int j = 0; j < scsize; j++) {

                    scomponent = ((JPanel) pcomponent).getComponent(j);

                    if (scomponent instanceof SignerWizardPanel) {

                        actleftPanel = ACT_PANEL_SIGNPANEL;

                    } else if (scomponent instanceof SignedDetailsPanel4) {

                        actleftPanel = ACT_PANEL_VERIFICATIONPANEL;

                    }
                }
            } else if (pcomponent instanceof JScrollPane) {

                //el JScrollPane trabaja con viewports; se toma el componente 0 del viewport
                Component spcomponent = ((JScrollPane) pcomponent).getViewport().getComponent(0);

                if (spcomponent instanceof SignerWizardPanel) {

                    actleftPanel = ACT_PANEL_SIGNPANEL;

                } else if (spcomponent instanceof SignedDetailsPanel4) {

                    actleftPanel = ACT_PANEL_VERIFICATIONPANEL;

                } else if (spcomponent instanceof JPanel) {
                    scsize = ((JPanel) spcomponent).getComponentCount();
                    for (int j = 0; j < scsize; j++) {
                        scomponent = ((JPanel) spcomponent).getComponent(j);
                        if (scomponent instanceof SignerWizardPanel) {
                            actleftPanel = ACT_PANEL_SIGNPANEL;
                        } else if (scomponent instanceof SignedDetailsPanel4) {
                            actleftPanel = ACT_PANEL_VERIFICATIONPANEL;
                        }
                    }
                } else if (spcomponent instanceof JScrollPane) {
                    if (spcomponent instanceof SignerWizardPanel) {

                        actleftPanel = ACT_PANEL_SIGNPANEL;

                    } else if (spcomponent instanceof SignedDetailsPanel4) {

                        actleftPanel = ACT_PANEL_VERIFICATIONPANEL;

                    } else if (spcomponent instanceof JPanel) {
                        scsize = ((JPanel) spcomponent).getComponentCount();
                        for (int j = 0; j < scsize; j++) {
                            scomponent = ((JPanel) spcomponent).getComponent(j);
                            if (scomponent instanceof SignerWizardPanel) {
                                actleftPanel = ACT_PANEL_SIGNPANEL;
                            } else if (scomponent instanceof SignedDetailsPanel4) {
                                actleftPanel = ACT_PANEL_VERIFICATIONPANEL;
                            }
                        }
                    }
                }
            }
        } catch (Exception Ex) {

            Ex.printStackTrace();

        }

        return actleftPanel;
    }

    /**
     * <p>Obtiene el nombre del fichero.</p>
     * @return String (ruta fichero originan).
     */
    public String getFilePath() {
        return esigFile;
    }

    /**
     * Devuelve el estado del panel donde se muestra la ruta al archivo cargado.
     * @return true si está visible.
     */
    public boolean getOpenedFilePathPanelVisible() {
        return openedFilePathPanelVisible;
    }

    public Viewer getWebBrowser() {
        return webBrowser;
    }

    /**
     * Modifica el estado del panel donde se muestra la ruta al archivo cargado.
     * @param visible
     */
    public void setOpenedFilePathPanelVisible(boolean visible) {
        // Keeps the flag for getOpenedFilePathPanelVisible and hides or shows the path bar at the
        // top of the panel.
        openedFilePathPanelVisible = visible;
        openedFilePathPanel.setVisible(visible);
    }

    /**
     * Each JScrollPane constructor puts newLeftPanel in its viewport, and Swing allows one parent
     * per component, so the component ends up in the second wrapper, which becomes the split
     * pane's left side; the size limits are applied to the unchanged leftPanel field.
     */
    public void setLeftPanel(Component newLeftPanel) {
        leftPanel.removeAll();
        leftPanel.add(new JScrollPane(newLeftPanel));

        viewPanel.setLeftComponent(new JScrollPane(newLeftPanel));
        Dimension minD = new Dimension(250, 50);
        Dimension pD = new Dimension(300, 50);
        Dimension maxD = new Dimension(350, 50);

        leftPanel.setMinimumSize(minD);
        leftPanel.setMaximumSize(maxD);
        leftPanel.setPreferredSize(pD);
        newLeftPanel.setVisible(true);
        viewPanel.repaint();
        repaint();
    }

    /**
     * leftPanel is replaced by a new wrapper with a 460-pixel minimum width; preferred and maximum
     * sizes copy the component's current size, which is 0 x 0 for a component that was never laid
     * out.
     */
    public void setLeftPanel(Component newLeftPanel, boolean removeleft) {

        if (removeleft) {
            leftPanel.removeAll();
        }
        leftPanel = new JScrollPane(newLeftPanel);
        viewPanel.setLeftComponent(leftPanel);
        Dimension minD = new Dimension(460, 50);
        Dimension pD = new Dimension(newLeftPanel.getWidth(), newLeftPanel.getHeight());
        Dimension maxD = new Dimension(newLeftPanel.getWidth(), newLeftPanel.getHeight());

        leftPanel.setMinimumSize(minD);
        leftPanel.setMaximumSize(maxD);
        leftPanel.setPreferredSize(pD);
        newLeftPanel.setVisible(true);
        viewPanel.repaint();
        leftPanel.repaint();
        repaint();
    }

    /**
     * Prepares a printable copy: PDF input is re-exported and opened with the associated Windows
     * application; any other input has its hash, signer names and dates written to a properties
     * file and is then printed.
     */
    public void imprimirconHash() {

        String fsigned = esigFile;

        String MARCA = ".esigna";
        String TMP_DIR = "tmp";

        String originalname = FileToolbox.getFileName(fsigned);
        int esigIndex = originalname.indexOf(".esig", 0);
        // The name is cut at the first ".esig", e.g. "acta.pdf.esig" gives "acta.pdf"; names
        // without it are kept whole.
        String name = esigIndex != -1 ? originalname.substring(0, esigIndex) : originalname;
        File f;
        byte[] sdata;
        try {

            if (!fsigned.contains("")) {
                //if there is no file to print
            } else {

                // The test looks for ".pdf" anywhere in the path, including folder names, not just
                // at the end.
                if (fsigned.contains(".pdf")) {

                    byte pdfData[] = Conversions.getBytesFromFile(new File(fsigned), Conversions.DEFAULT_BUFFER_SIZE);

                    storeSignatureData = new ExtractSign(pdfData, fsigned);
                    pdfData = storeSignatureData.processSign(false);
                    // The output goes to the tmp folder under the user's home that
                    // generaProperties also empties, named from cleanSpaces plus ".pdf", e.g.
                    // "acta.pdf" becomes "acta.pdf.pdf".
                    String fn = java.lang.System.getProperty("user.home").concat(File.separator).concat(MARCA).concat(File.separator).concat(System.getProperty("pname").toLowerCase()).concat(File.separator).concat(TMP_DIR).concat(File.separator).concat(this.cleanSpaces(name)).concat(".pdf");

                    FileToolbox.saveToFile(fn, pdfData);

                    File f1 = new File(fn);

                    // rundll32 with url.dll's FileProtocolHandler asks Windows to open the file
                    // with its associated application, so this branch only works on Windows.
                    Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + f1);

                } else {

                    byte[] dataToSign = Conversions.getBytesFromFile(new File(fsigned), Conversions.DEFAULT_BUFFER_SIZE);
                    storeSignatureData = new ExtractSign(dataToSign, false, fsigned);

                    String elHash = storeSignatureData.getHash();
                    String nameFirmante[] = storeSignatureData.getNameFirmante();
                    String fechas[] = storeSignatureData.getFecFirma();

                    String exten = FileToolbox.getFileExtension(originalname);
                    int pos = originalname.indexOf(".".concat(exten));
                    String nameFich = originalname.substring(0, pos);

                    // Printing runs only when generaProperties reports true, i.e. when no earlier
                    // hash PDF was left locked.
                    boolean gen = generaProperties(elHash, nameFirmante, fechas, nameFich);

                    if (gen) {
                        printBrowser();
                    }


                }


            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            sdata = null;
            f = null;
        }


    }

    /**
     * Tenemos que lanzar parámetros a la verificación de firmas para que el ldap funcione.
     * @param ldapData
     * @param force
     */
    public void setLdapParameters(HashMap ldapData, boolean force) {
        // Stored for the next verify; the map is passed as is to SignatureVerification.
        this.ldapData = ldapData;
        forceLdap = force;
    }

    public void setCheckRevocation(boolean checkRevocation) {
        this.checkRevocation = checkRevocation;
    }

    public boolean isSignFile() {
        return isSignFile;
    }

    /**
     * Writes hash, signer names, signature dates and file name to hash.properties in a tmp folder
     * under the user's home, built from the lower-cased "pname" property; returns false when an
     * old ficheroHashSigned.pdf cannot be deleted.
     */
    private boolean generaProperties(String hash, String nombre[], String fecha[], String nameFich) {
        FileOutputStream fout = null;
        boolean del = true;
        try {
            String nom = "hash.properties";
            String MARCA = ".esigna";
            String TMP_DIR = "tmp";
            String tmpPath = java.lang.System.getProperty("user.home").concat(File.separator).concat(MARCA).concat(File.separator).concat(System.getProperty("pname").toLowerCase()).concat(File.separator).concat(TMP_DIR);
            File f = new File(tmpPath);

            if (!f.exists()) {
                FileToolbox.createDir(tmpPath);
            }

            String path = tmpPath.concat(File.separator).concat(nom);
            String hashfile = tmpPath.concat(File.separator).concat("ficheroHashSigned.pdf");

            File f2 = new File(tmpPath);
            // Every file in the tmp folder is deleted first, including PDFs written earlier by
            // imprimirconHash; non-empty subfolders fail to delete silently.
            File files[] = f2.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }

            File b = new File(path);

            File hfile = new File(hashfile);

            // The hash PDF normally disappears in the loop above; it still exists only if deletion
            // failed, typically because it is open, in which case the user is warned and false is
            // returned.
            if (hfile.exists()) {
                del = hfile.delete();
                if (!del) {
                    JOptionPane.showMessageDialog(null, "Avíso, el fichero de copia compulsada está abierto, para poder generar otro debe cerrar el anterior.", "Avíso", JOptionPane.WARNING_MESSAGE);
                }
            }
            fout = new FileOutputStream(b);
            Properties prop = new Properties();


            String nombresDeFirmantes = "";
            String fechasDeFirmas = "";

            // Names and dates are joined with a trailing "_", e.g. names "Ana" and "Luis" give
            // "Ana_Luis_".
            for (int i = 0; i < nombre.length; i++) {
                nombresDeFirmantes += nombre[i].concat("_");

            }

            for (int i = 0; i < fecha.length; i++) {
                fechasDeFirmas += fecha[i].concat("_");
            }

            prop.put("hash", hash);
            prop.put("nombre", nombresDeFirmantes);
            prop.put("fecha", fechasDeFirmas);
            prop.put("nombreFichero", nameFich);
            prop.store(fout, "");
        } catch (Exception Ex) {
            Ex.printStackTrace();
        } finally {
            // If the stream was never opened, close throws NullPointerException, which is caught
            // and printed here.
            try {
                fout.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return del;
    }

    /**
     * Collapses runs of spaces into one: spaces become "_", the second "_" of each adjacent pair
     * becomes "=", "=" is removed and "_" turns back into spaces; "a   b" becomes "a b". Any
     * exception yields "".
     */
    private String cleanSpaces(String fname) {
        ArrayList spaces = new ArrayList();
        String clearfname = "";
        try {
            fname = fname.replaceAll(" ", "_"); //primera letra

            int size = 0;

            for (int e = 0; e < fname.length(); e++) {

                int pe = fname.indexOf("_", e);
                if (pe == -1) {
                    break;
                } else {

                    spaces.add(pe);
                    // Setting e to the found index makes the next search start just after it, so
                    // each underscore is recorded once, in ascending order.
                    e = pe;
                }
            }

            size = spaces.size();

            if (size == 0) {
                //if there is no spaces
            } else {
                char[] chars = fname.toCharArray();
                char x = '=';
                Object o;
                Object op;
                int pos, posmas1;
                pos = posmas1 = 0;

                for (int j = 0; j < size; j++) {

                    o = spaces.get(j);

                    if (j + 1 < size) {
                        op = spaces.get(j + 1);

                        pos = Integer.valueOf(o.toString());
                        posmas1 = Integer.valueOf(op.toString());

                        if ((pos + 1) == posmas1) {
                            chars[posmas1] = x;
                        }
                    } else {
                        break;
                    }

                }

                String real = new String(chars);
                fname = real;
                fname = fname.replaceAll("=", "");
                // Underscores already in the name also become spaces, e.g. "mi_doc" becomes "mi
                // doc".
                fname = fname.replaceAll("_", " ");

            }

            clearfname = fname;

        } catch (Exception Ex) {
            Ex.printStackTrace();
        }
        return clearfname;

    }

    /**
     * Rebuilds the details from scratch: detallesFirma is reset, so the first showSignDetailsPanel
     * call creates a new panel and later calls add to it; Ever ends as the last entry visited by
     * the map iterator.
     */
    private void reloadVerifiedSignatures() {
        Set signaturesSet = null;
        Iterator keyIterator = null;
        ArrayList signatureDetails = null;
        try {

            if (verifiedSignatures != null) {
                signatureDetails = new ArrayList();

                signaturesSet = verifiedSignatures.keySet();
                keyIterator = signaturesSet.iterator();

                detallesFirma = null;
                while (keyIterator.hasNext()) {
                    Ever = verifiedSignatures.get(keyIterator.next());
                    showSignDetailsPanel(Ever);
                    signatureDetails.add(detallesFirma);
                }
            }
            // showHTMLPanel uses the Ever left by the loop and lays out the details, then
            // SetWizardVisible(false) settles the divider depending on oldComp.
            showHTMLPanel();
            SetWizardVisible(false);

        } catch (Exception Ex) {
            Ex.printStackTrace();
        } finally {
            signaturesSet = null;
            keyIterator = null;
            signatureDetails = null;
        }
    }

    /**
     * Creates the details panel on first use, with any initial message, then adds one container
     * per signature of the given verifier; errors are printed and not rethrown despite the throws
     * clause.
     */
    private void showSignDetailsPanel(EVerify ever) throws Exception {
        List sigs = null;
        Iterator it = null;

        try {

            if (detallesFirma == null) {
                detallesFirma = new SignedDetailsPanel4();
                if (initialMessage != null && !initialMessage.equals("")) {
                    detallesFirma.setInitialMessage(initialMessage);
                }
            }

            sigs = ever.getAllSignatures();

            it = sigs.iterator();

            while (it.hasNext()) {
                SignatureID si = (SignatureID) it.next();
                detallesFirma.creaContainer(si);
            }

        } catch (Exception Ex) {
            Ex.printStackTrace();
        } finally {
            sigs = null;
            it = null;
        }
    }

    /**
     * Older display variant: pathEsig is not read. Detached content comes from pathsDet; otherwise
     * the signed file is decoded, enveloped XML without XSLT goes through assignTemplate, and an
     * empty template result is replaced by a temp path with the detected extension.
     */
    public void showFileOnBrowser(EVerify lastEver, String pathEsig) throws ESignFormatterException, Exception, Throwable {
        String extension = null;
        File f = null;
        String appliedTemplate;
        try {

            webBrowser = new Viewer(false);
            if (lastEver != null) {

                if (lastEver.getDettached()) {
                    webBrowser.load(pathsDet.get(lastEver).toString());
                } else {

                    f = new File(lastEver.decodeSignedFiles());

                    extension = getExtension(f.getAbsolutePath(), lastEver);

                    if (lastEver.isEnveloped() && !lastEver.hasXsltTransformation()) {
                        appliedTemplate = assignTemplate(lastEver.decodeSignedFiletoBytes(), lastEver);
                        if (appliedTemplate.equals("")) {
                            appliedTemplate = FileToolbox.getTempFilePath(extension).getAbsolutePath();
                        }

                        ftoshow = new File(appliedTemplate);

                        // Loads the bytes of the decoded file under the template result's path, so
                        // the viewer shows the original bytes with that name.
                        webBrowser.load(ftoshow.getAbsolutePath(), Conversions.getBytesFromFile(f));

                    } else {
                        webBrowser.load(f.getAbsolutePath());
                    }

                    extensionArchivo = extension;
                }

                initRestComponents();
            } else {
                showHTMLPanel(esigFile);
            }

        } catch (Exception ex) {
            throw ex;
        } catch (java.lang.Throwable th) {
            throw th;
        } finally {
            f = null;
            appliedTemplate = null;
        }
    }

    /**
     * Display path used by verify: detached content is loaded from pathsDet and detPath is updated
     * so extractDocument can report it; otherwise the given path is shown directly or after
     * applying a template.
     */
    public void showFileOnBrowser(String pathToShow, EVerify lastEver) throws ESignFormatterException, Exception, Throwable {
        String extension = null;

        try {

            webBrowser = new Viewer(false);
            if (lastEver != null) {

                if (lastEver.getDettached()) {
                    pathToShow = pathsDet.get(lastEver).toString();
                    webBrowser.load(pathToShow);
                    detPath = pathToShow;
                } else {

                    ftoshow = new File(pathToShow);
                    extension = getExtension(ftoshow.getAbsolutePath(), lastEver);
                    if (lastEver.isEnveloped() && !lastEver.hasXsltTransformation()) {
                        // assignTemplate returns a transformed HTML path or the same file,
                        // possibly with its stylesheet instruction removed; an empty result is
                        // replaced by a new temp path with the detected extension.
                        String appliedTemplate = assignTemplate(ftoshow.getAbsolutePath(), lastEver);
                        if (appliedTemplate.equals("")) {
                            appliedTemplate = FileToolbox.getTempFilePath(extension).getAbsolutePath();
                        }

                        ftoshow = new File(appliedTemplate);
                        webBrowser.load(ftoshow.getAbsolutePath(), Conversions.getBytesFromFile(ftoshow));
                    } else {
                        // A detected extension is passed to the viewer as a type hint; null or
                        // "???" lets the viewer detect the type itself.
                        if (extension != null && !extension.equals("???")) {
                            // La extensión se ha detectado correctamente
                            webBrowser.load(ftoshow.getAbsolutePath(),extension); 
                        } else {
                            // Sin extensión, el visor detecta el tipo
                            webBrowser.load(ftoshow.getAbsolutePath());
                        }
                    }
                    extensionArchivo = extension;
                }

                initRestComponents();

            } else {

                // With no verifier, a name containing ".esig" in any case is rejected, so an
                // unsigned file cannot be shown as if it were a signed container.
                if ((!esigFile.isEmpty()) && (esigFile.toLowerCase().contains(".esig"))) {
                    throw new com.valnomex.esigna.api.gui.exceptions.NotEsigException("Tiene extension .esig pero no es un archivo firmado");
                }
                showHTMLPanel(esigFile);
            }

        } catch (Exception ex) {
            throw ex;
        } catch (java.lang.Throwable th) {
            throw th;
        }
    }

    /**
     * Returns the original extension, with ".htm" added for XSLT, or else jmimemagic's content
     * match with "zip" refined by checkOdtMimeType; detection failures are logged and null is
     * returned when nothing matches.
     */
    public String getExtension(byte[] file, EVerify ever) {
        String extension = null;

        try {
            extension = ever.getOriginalExtension();

            if (ever.hasXsltTransformation()) {
                extension += ".htm";
            }

            if (extension == null || extension.equals("")) {
                try {
                    Magic parser = new Magic();
                    MagicMatch matcher = Magic.getMagicMatch(file);
                    extension = matcher.getExtension();
                    if (extension.equals("zip")) {
                        extension = FileToolbox.checkOdtMimeType(file);
                    }
                } catch (Exception ex) {
                    log.debugWithTrace("[getExtension]", ex);
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return extension;
    }

    // Método para obtener la extensión de un fichero
    public String getExtension(String filePath, EVerify ever) {
        String extension = null;

        try {
            extension = ever.getOriginalExtension();
            if (ever.hasXsltTransformation()) {
                extension += ".htm";
            }

            if (extension == null || extension.equals("")) {
                try {
                    extension = MimeTools.getExtension(filePath);
                    if (extension != null && (extension.equals("zip") || extension.equals("application/zip"))) {
                        extension = FileToolbox.checkOdtMimeType(filePath);
                    }
                } catch (Exception ex) {
                    log.debugWithTrace("[getExtension]", ex);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return extension;
    }

    /**
     * Only stores the path; it takes effect the next time a document is shown through
     * assignTemplate.
     */
    public void applyTemplateToEnveloped(String templatePath) {

        this.templatePath = templatePath;
    }

    /**
     * Inside this method esigFile is the byte-array parameter, not the field. Returns a temp HTML
     * path when a stylesheet is applied, the decoded file or "" when the document's stylesheet
     * cannot be fetched, or a temp XML copy when there is nothing to apply.
     */
    private String assignTemplate(byte[] esigFile, EVerify ever) throws Exception {
        String tmpPath = null;
        FileOutputStream transformado = null;
        xmlXPathManager xpath = null;
        try {

            xpath = new xmlXPathManager(esigFile);
            // Only an xml-stylesheet processing instruction at document level is found; a document
            // without one goes to the templatePath branch or the plain XML copy.
            Node n = xpath.find("/processing-instruction('xml-stylesheet')");
            if (n != null) {
                // The configured template wins over the document's own stylesheet only when the
                // product property says to apply it always.
                if (esigFile != null && templatePath != null && !templatePath.equals("") && ProductProperties.isApplyTemplateAlways())  {


                    try {
                        File tmp = File.createTempFile("tmp", ".html", new File(System.getProperty("java.io.tmpdir")));

                        transformado = new FileOutputStream(tmp);
                        TransformerFactory tFactory = newStylesheetTransformerFactory();


                        Transformer transformer = tFactory.newTransformer(new javax.xml.transform.stream.StreamSource(templatePath));


                        transformer.setOutputProperty(OutputKeys.METHOD, "html");
                        transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");

                        ByteArrayInputStream bis = new ByteArrayInputStream(esigFile);

                        transformer.transform(new javax.xml.transform.stream.StreamSource(bis), new javax.xml.transform.stream.StreamResult(transformado));



                        tmpPath = tmp.getAbsolutePath();
                    } catch (Exception e) {

                        throw e;
                    } finally {
                        if (transformado != null) {
                            transformado.close();
                        }
                        transformado = null;
                    }
                } else {

                    String textnode = n.getTextContent();

                    // The instruction text is split on double quotes, so the value follows the
                    // token holding "href=": 'type="text/xsl" href="p.xsl"' gives tokens "type=",
                    // "text/xsl", " href=", "p.xsl".
                    String[] jsproperties = textnode.split("\"");

                    for (int i = 0; i < jsproperties.length; i++) {
                        if (jsproperties[i].contains("href=")) {
                            String href = jsproperties[i + 1];

                            // A relative href such as "p.xsl" is not a valid URL, so checkUrl
                            // returns false and the document is shown untransformed.
                            if (!checkUrl(href)) {
                                if (ever != null) {
                                    tmpPath = ever.decodeSignedFiles();

                                    return tmpPath;
                                } else {
                                    tmpPath = "";

                                    return tmpPath;
                                }
                            }

                            File tmp = File.createTempFile("tmp", ".html", new File(System.getProperty("java.io.tmpdir")));

                            transformado = new FileOutputStream(tmp);
                            TransformerFactory tFactory = newStylesheetTransformerFactory();

                            Transformer transformer = tFactory.newTransformer(new javax.xml.transform.stream.StreamSource(href));
                            transformer.setOutputProperty(OutputKeys.METHOD, "html");
                            transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");

                            ByteArrayInputStream bis;

                            bis = new ByteArrayInputStream(esigFile);

                            transformer.transform(new javax.xml.transform.stream.StreamSource(bis), new javax.xml.transform.stream.StreamResult(transformado));

                            tmpPath = tmp.getAbsolutePath();

                        }
                    }
                }
            } else if (esigFile != null && templatePath != null && !templatePath.equals("")) {



                try {
                    File tmp = File.createTempFile("tmp", ".html", new File(System.getProperty("java.io.tmpdir")));

                    transformado = new FileOutputStream(tmp);
                    TransformerFactory tFactory = newStylesheetTransformerFactory();


                    Transformer transformer = tFactory.newTransformer(new javax.xml.transform.stream.StreamSource(templatePath));


                    transformer.setOutputProperty(OutputKeys.METHOD, "html");
                    transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");

                    ByteArrayInputStream bis = new ByteArrayInputStream(esigFile);

                    transformer.transform(new javax.xml.transform.stream.StreamSource(bis), new javax.xml.transform.stream.StreamResult(transformado));



                    tmpPath = tmp.getAbsolutePath();
                } catch (Exception e) {

                    throw e;
                } finally {
                    if (transformado != null) {
                        transformado.close();
                    }
                    transformado = null;
                }
            } else {
                // No instruction and no template: the raw bytes are copied to a temp ".xml" file
                // so the viewer always receives a path.
                xpath = null;
                File tmp = File.createTempFile("tmp", ".xml", new File(System.getProperty("java.io.tmpdir")));

                tmpPath = tmp.getAbsolutePath();

                FileToolbox.saveToFile(tmpPath, esigFile);
            }

        } catch (Exception e) {
            log.error("[assignTemplate] Error aplicando plantilla.", e);
            xpath = null;
            File tmp = File.createTempFile("tmp", ".xml", new File(System.getProperty("java.io.tmpdir")));

            tmpPath = tmp.getAbsolutePath();

            FileToolbox.saveToFile(tmpPath, esigFile);
            JOptionPane.showMessageDialog(null, messages.getString("NoPlantilla"), "Error", JOptionPane.ERROR_MESSAGE);


        } finally {

            if (transformado != null) {
                transformado.close();
            }
            transformado = null;



        }

        return tmpPath;
    }

    /**
     * File-based counterpart used for paths that are already on disk; results are a transformed
     * HTML path, the input path itself, or the decoded file with its stylesheet instruction
     * removed.
     */
    private String assignTemplate(String ftoShow, EVerify ever) throws Exception {
        String tmpPath = null;
        xmlXPathManager xpath = null;
        UnicodeInputStream in = null;
        try {
            in = new UnicodeInputStream(new FileInputStream(ftoShow),null);
            xpath = new xmlXPathManager(in);
            Node n = xpath.find("/processing-instruction('xml-stylesheet')");
            if (n != null) {
                if (esigFile != null && templatePath != null && !templatePath.equals("") && ProductProperties.isApplyTemplateAlways())  {

                    try {
                        tmpPath = transformarFilePlantilla(ftoShow, templatePath);
                    } catch (Exception e) {
                        throw e;
                    }

                } else {

                    String textnode = n.getTextContent();

                    String[] jsproperties = textnode.split("\"");

                    for (int i = 0; i < jsproperties.length; i++) {
                        if (jsproperties[i].contains("href=")) {
                            String href = jsproperties[i + 1];

                            // When the stylesheet cannot be fetched, a verifier's decoded file has
                            // its xml-stylesheet instruction stripped before display, and the user
                            // is warned that no template was applied.
                            if (!checkUrl(href)) {


                                if (ever != null) {
                                    tmpPath = ever.decodeSignedFiles();

                                    quitarPlantillaDoc(tmpPath);
                                } else {
                                    tmpPath = ftoShow;
                                }
                                JOptionPane.showMessageDialog(null, messages.getString("NoPlantilla"), "Error", JOptionPane.WARNING_MESSAGE);
                                return tmpPath;
                            }

                            tmpPath = transformarFilePlantilla(ftoShow, href);

                        }
                    }
                }
            } else if (ftoShow != null && templatePath != null && !templatePath.equals("")) {


                try {
                    tmpPath = transformarFilePlantilla(ftoShow, templatePath);
                } catch (Exception e) {

                    throw e;
                }
            } else if (ftoShow != null) {
                tmpPath = ftoShow;
            } else {

                tmpPath = File.createTempFile("tmp", ".xml", new File(System.getProperty("java.io.tmpdir"))).getAbsolutePath();
            }

        } catch (Exception e) {
            tmpPath = ftoShow;
            if (ever != null) {
                quitarPlantillaDoc(tmpPath);
            }
            log.error("[assignTemplate] Error aplicando plantilla.", e);
            if (templatePath != null && !templatePath.equals("") || ProductProperties.isApplyTemplateAlways()) {
            JOptionPane.showMessageDialog(null, messages.getString("NoPlantilla"), "Error", JOptionPane.ERROR_MESSAGE);
            }
        } finally {
            xpath = null;
            if(in!=null){
                try {
                    in.close();
                } catch (IOException ex) {
                    log.debug("[assignTemplate] : Error cerrando UnicodedStream.", ex);
                }
                in = null;
            }
            
        }

        return tmpPath;
    }

    /**
     * Accepts a stylesheet location only when its content type starts with an XML or XSLT type or
     * with "application/x-download;charset=UTF-8"; malformed or unreachable locations leave the
     * type empty or null and return false.
     */
    private boolean checkUrl(String url) {
        // Only a value containing two consecutive backslashes has every backslash turned into '/',
        // e.g. \\srv\p.xsl becomes //srv/p.xsl.
        if (url.contains("\\\\")) {
            url = url.replaceAll("\\\\", "/");
        }
        URL endpoint = null;
        URLConnection UrlCon = null;
        String fileName = "";
        boolean resp = false;
        try {
            endpoint = new URL(url);
            try {
                // getContentType performs the actual connection for network URLs; an IOException
                // is printed and the method goes on with whatever value fileName holds.
                UrlCon = endpoint.openConnection();
                fileName = UrlCon.getContentType();

            } catch (IOException ex) {
                ex.printStackTrace();

            }
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }

        if (fileName != null) {
            if (fileName.startsWith("text/xml")) {
                resp = true;

            } else if (fileName.startsWith("application/xml")) {
                resp = true;

            } else if (fileName.startsWith("application/xslt+xml")) {
                resp = true;

            } else if (fileName.startsWith("application/x-download;charset=UTF-8")) {
                resp = true;

            } else {

                log.error("Error, no tratamos el content-type : " + fileName);
                resp = false;
            }
        } else {
            log.error("[CheckUrl] El contentType recogido es nulo.");

            resp = false;
        }
        return resp;
    }

    /**
     * Common final layout step after showFileOnBrowser: divider at 460, details in a vertical box
     * inside a scroll pane limited to 250 to 350 pixels, previous viewers removed and the new one
     * placed in the centre.
     */
    private void initRestComponents() {
        try {

            if (webBrowser != null) {

                viewPanel.setDividerLocation(DEFAULT_SIGNER_WIZARD_PANEL_DIVIDER_LOCATION);
                JPanel panelw = new JPanel();
                panelw.setLayout(new BoxLayout(panelw, BoxLayout.Y_AXIS));
                panelw.add(detallesFirma);

                // The wizard is initialised here so it exists for SetWizardVisible, but it is not
                // placed on the left by this method.
                InitWizardPanel();

                leftPanel = new JScrollPane(panelw);
                viewPanel.setLeftComponent(leftPanel);

                Dimension minD = new Dimension(250, 50);
                Dimension pD = new Dimension(300, 50);
                Dimension maxD = new Dimension(350, 50);

                leftPanel.setMinimumSize(minD);
                leftPanel.setMaximumSize(maxD);
                leftPanel.setPreferredSize(pD);

                removeOldBrowserPanel();

                docPanel.add(webBrowser, java.awt.BorderLayout.CENTER);

                activePanel = APANEL_DOC;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public String getEsigFile() {
        return esigFile;
    }

    public EVerify getLastEver() {
        return lastEver;
    }

    public HashMap<Integer, EVerify> getVerifiedSignatures() {
        return verifiedSignatures;
    }

    /**
     * Drops the wizard, detaches the ancestor listener and empties and nulls the static docPanel,
     * so no method that uses docPanel may be called afterwards, on this or any other instance.
     */
    public void liberar() {

        if (wizard != null) {
            wizard = null;
        }
        if (docPanel != null) {
            docPanel.removeAncestorListener(al);
            al = null;
            docPanel.removeAll();
            docPanel = null;
        }
        if (webBrowser != null) {

            try {
                webBrowser.finalize();
            } catch (Throwable ex) {
                log.warn("Error finalizando browser.", ex);
            }
            webBrowser = null;
        }
    }

    /**
     * Deletes the images from the last standalone barcode render; the array is kept, so a repeated
     * call just fails to delete files that are already gone.
     */
    private void deletePDF417Files() {
        if (pdf417TmpList != null) {
            for (int i = 0; i < pdf417TmpList.length; i++) {
                pdf417TmpList[i].delete();
            }
        }
    }

    public boolean isBreakVerify() {
        return breakVerify;
    }

    /**
     * Transforms the XML file at ftoShow with the stylesheet at href, a path or URL, into a new
     * temp ".html" file and returns its path; errors propagate to the caller and leave the temp
     * file behind.
     */
    private String transformarFilePlantilla(String ftoShow, String href) throws Exception {
        FileOutputStream transformado = null;
        File tmp = null;
        String resultado = null;
        try {
            tmp = File.createTempFile("tmp", ".html", new File(System.getProperty("java.io.tmpdir")));
            transformado = new FileOutputStream(tmp);
            TransformerFactory tFactory = newStylesheetTransformerFactory();


            Transformer transformer = tFactory.newTransformer(new javax.xml.transform.stream.StreamSource(href));

            // Output uses the HTML method in ISO-8859-1, the same settings as the byte-array
            // transforms above.
            transformer.setOutputProperty(OutputKeys.METHOD, "html");
            transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");

            java.io.FileInputStream fis = new FileInputStream(ftoShow);
            try {
                transformer.transform(new javax.xml.transform.stream.StreamSource(fis), new javax.xml.transform.stream.StreamResult(transformado));
            } finally {
                fis.close();
            }

            resultado = tmp.getAbsolutePath();
        } finally {
            tmp = null;
            if (transformado != null) {
                transformado.close();
            }
        }


        return resultado;
    }

    /**
     * Enables secure processing, allows stylesheet imports over any protocol and blocks all
     * external DTD access; a factory that rejects these attributes is still returned after a debug
     * log.
     */
    private TransformerFactory newStylesheetTransformerFactory() throws TransformerConfigurationException {
        TransformerFactory tFactory = TransformerFactory.newInstance();
        tFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        try {
            tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "all");
            tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        } catch (IllegalArgumentException ex) {
            log.debugWithTrace("[newStylesheetTransformerFactory]", ex);
        }
        return tFactory;
    }

    /**
     * Rewrites the file without its xml-stylesheet instruction using an identity transform; a file
     * without the instruction throws before the output stream is opened, so the failure is logged
     * and the file stays unchanged.
     */
    private void quitarPlantillaDoc(String tmpPath) throws Exception {

        FileOutputStream fileOutputStream = null;
        try {
            // creating Transformer object
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();


            xmlXPathManager xpath = new xmlXPathManager(tmpPath);
            Node n = xpath.find("/processing-instruction('xml-stylesheet')");
            n.getParentNode().removeChild(n);
            DOMSource domSource = new DOMSource(xpath.getDocument());
            File file = new File(tmpPath);
            fileOutputStream = new FileOutputStream(file);

            StreamResult streamResult = new StreamResult(fileOutputStream);
            transformer.transform(domSource, streamResult);

        } catch (Exception ex) {
            log.error("[assignTemplate] Error quitando las plantillas.", ex);
        } finally {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }

    }

    /**
     * "&" is replaced first so the entities added afterwards are not escaped twice: 'A&B <x>'
     * becomes 'A&amp;B &lt;x&gt;'. Null is returned as null, which string concatenation in the
     * callers prints as "null".
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
