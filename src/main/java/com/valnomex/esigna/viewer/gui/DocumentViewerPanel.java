/*
 * Verifies a signed or encrypted document and shows it in a Swing panel: a top bar with the path
 * and a button that opens the file in the system browser, and a split pane with signature details
 * or a signer wizard on the left and a DocumentViewer on the right. refreshView runs
 * verifyDocument, which decrypts .cipher input to a file, runs SignatureVerifier, fills a
 * SignaturesPanel from each signature's certificate chain and picks how the document is shown,
 * applying an XSL template to XML. The later print, save, HTML and PDF417 views and external-open
 * actions all read the signatures map, lastSignature, documentFile and panelState left by that
 * run, so refreshView must come first. splitPane, centerPanel and messages are static, so all
 * instances share them and the most recently constructed panel owns them. Generated HTML and GIF
 * files are temp files, marked for deletion at exit or removed in finalize.
 */
package com.valnomex.esigna.viewer.gui;

import com.valnomex.esigna.api.crypto.verify.AbstractSignatureVerifier;
import com.valnomex.esigna.api.crypto.verify.SignatureInfo;
import com.valnomex.esigna.api.crypto.verify.XadesVerifier;
import com.valnomex.esigna.api.data.store.DataValidator;
import com.valnomex.esigna.api.gui.components.pdfsignature.PdfSignatureDialog;
import com.valnomex.esigna.api.gui.components.pdfsignature.PdfSignaturePanel;
import com.valnomex.esigna.api.gui.components.browser.DocumentViewer;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.gui.plugin.ModuleException;
import com.valnomex.esigna.api.gui.exceptions.SigningException;
import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.api.util.DateUtils;
import com.valnomex.esigna.api.util.ExtensionFileFilter;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.BrowserLauncher;
import com.valnomex.esigna.api.gui.image.ImageUtil;
import com.valnomex.esigna.api.crypto.cipher.CertCipher;
import com.valnomex.esigna.api.xml.xmlXPathManager;
import com.valnomex.esigna.io.PushbackInput;
import com.valnomex.esigna.io.MimeUtils;
import com.valnomex.esigna.setup.config.InitConfig;
import com.valnomex.esigna.setup.config.ConfigProperties;
import com.valnomex.esigna.mail.QueryUtils;
import com.valnomex.esigna.signer.gui.SignerWizardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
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
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.jmimemagic.Magic;

import org.apache.axis.utils.StringUtils;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import org.w3c.dom.Node;

public class DocumentViewerPanel extends JPanel {
	/**
	 * Static, so each new instance replaces it; getSplitPane, getDividerLocation and
	 * getCurrentPanelId always report on the last panel built.
	 */
	private static JSplitPane splitPane;
	/**
	 * Static like splitPane; removeViewers and every show method add to it. cleanup sets it to
	 * null, so cleanup must be the last call made on any instance.
	 */
	private static JPanel centerPanel;
	private JPanel sidePanel;
	private JPanel topPanel;
	private JTextField pathField;
	private JLabel pathLabel;

	/**
	 * The file being verified. For a .cipher input verifyDocument replaces it with the path of the
	 * decrypted file, so getFilePath and getOriginalPath then return that path.
	 */
	private String filePath = "";
	/**
	 * Path of what the right side shows: set to the signed path at construction, to the complete
	 * document's file after verification, and to the rewritten HTML file by printDocument.
	 */
	private String currentPath = "";
	/**
	 * Keeps the original .cipher path once filePath has been switched to the decrypted file.
	 */
	private String cipherPath = "";

	/**
	 * Signature used by the print, view-building and document-view methods; most of them reload it
	 * from key 0 of signatures first, loadAllSignatures leaves it at the last one iterated.
	 */
	private AbstractSignatureVerifier currentSignature;

	/**
	 * Output of chooseOutputFile: empty when the dialog was cancelled, otherwise the chosen path,
	 * sometimes with the extension added.
	 */
	private String savePath = "";
	/**
	 * Set when the user refuses to overwrite an existing file; saveOutput reads it and resets it
	 * to false.
	 */
	private boolean saveCancelled = false;
	private JFileChooser fileChooser;
	private DocumentViewer viewer = null;
	private SignaturesPanel signaturesPanel = null;
	private JScrollPane scrollPane;
	/**
	 * Loaded by each constructor; the static showPdfSignatureDialog also reads it, so a panel must
	 * have been constructed before that call.
	 */
	private static ResourceBundle messages = null;
	/**
	 * When not empty, handed to a freshly created SignaturesPanel through setPendingError.
	 */
	private String pendingMessage = "";

	/**
	 * Created lazily by initSignerPanel or prepareSignerPanel, and only when plugins/signer.xml
	 * exists and the required class loads; many methods treat null as "no signer available".
	 */
	public SignerWizardPanel signerPanel;

	/**
	 * Both defaults are replaced in the constructor by the archivoXml and archivoTransf bundle
	 * entries; saveOutput uses them as the two radio-button labels.
	 */
	private String xmlLabel = "Archivo XML (para procesarlo)";
	private String htmlLabel = "Archivo HTML transformado (para visualizaci\u00f3n)";

	// 0: sin vista, 1: documento mostrado, 2: vista HTML/PDF417 generada.
	private int panelState = 0;

	/**
	 * Passed to the SignerWizardPanel; prepareSignerPanel falls back to the parent component when
	 * it is null.
	 */
	private PluginHost host;
	/**
	 * Set by setSignerVisible(true) only while signatures are shown; its being non-null later
	 * tells setSignerVisible(false) to bring the signatures panel back instead of collapsing the
	 * divider.
	 */
	private Component savedLeftComponent;
	// Ids de los paneles que se muestran a la izquierda.
	public static String signerPanelId = "SignerWizardPanel";
	/**
	 * Values returned by getCurrentPanelId for the signer wizard, for the signature details and
	 * when neither is found.
	 */
	public static String signedDetailsPanelId = "SignedDetailsPanel4";
	private static String noPanelId = "void";
	/**
	 * Result of the last SignatureVerifier.verify call; refreshView and reloadView return it.
	 */
	private boolean verified = false;
	/**
	 * Template that assignTemplate applies to XML documents when set and not empty.
	 */
	private String xslPath;

	/**
	 * settings, useLdap and strictMode are read only when verifyDocument builds the
	 * SignatureVerifier, so setting them takes effect at the next refresh.
	 */
	private HashMap settings;
	private boolean useLdap;
	private boolean strictMode = true;
	// Falso si se encuentra la clase de prueba prueba.ylibPrueba.
	private boolean signerAvailable = true;
	/**
	 * Verifier results, plus the pathDetachedKey entry added by showDocumentView; passed to the
	 * signer panel through setOptions whenever not empty.
	 */
	private HashMap results = new HashMap();
	public static String pathDetachedKey = "pathDetached";

	/**
	 * openExternally reads the fingerprint, the signer names and dates, or the stamped PDF bytes
	 * from this object.
	 */
	private PdfSignatureStamper stamper;
	/**
	 * Maps each signature to its file; for a complete-document signature, verifyDocument displays
	 * the file found here.
	 */
	private HashMap<AbstractSignatureVerifier, String> signatureFiles;
	/**
	 * Keyed by signature index; verifyDocument reads keys 0 to size-1 and several methods take key
	 * 0 as the current signature.
	 */
	private HashMap<Integer, AbstractSignatureVerifier> signatures;
	/**
	 * The signature that drives viewing in verifyDocument, saving in saveOutput and the values of
	 * getVersion and getVerificationStatus.
	 */
	private AbstractSignatureVerifier lastSignature;
	/**
	 * Extension chosen by verifyDocument for the non-complete case; saveOutput uses it as the
	 * dialog filter and the appended suffix and may change it to "html" or add a leading dot,
	 * which then stays for later saves.
	 */
	private String outputExtension = null;
	private boolean cancelled = false;
	/**
	 * The file actually rendered; the top button opens it for .esig paths, and printDocument
	 * rewrites it in place.
	 */
	private File documentFile = null;
	/**
	 * GIFs from the last barcode view; deleteTempImages removes them before new ones are made and
	 * again in finalize.
	 */
	private File[] pdfImageFiles = null;
	/**
	 * signatureFile and hashFile hold the last GIFs made by buildLiteHtmlSignatures and are marked
	 * for deletion at exit.
	 */
	private File signatureFile = null;
	private File hashFile = null;
	private static EsignaLogger logger = EsignaLogger.getLogger2(DocumentViewerPanel.class.getName());

	/**
	 * Only ancestorMoved does anything: it creates the signer panel the first time centerPanel
	 * moves, using the filePath and host current at that moment, and keeps trying on later moves
	 * while signerPanel stays null. Errors are only printed so that layout is never interrupted.
	 */
	private AncestorListener ancestorListener = new AncestorListener() {
		public final void ancestorAdded(AncestorEvent ancestorEvent) {
			// NOOP!
		}
		public final void ancestorMoved(AncestorEvent ancestorEvent) {
			try {
				if (signerPanel == null) {
					initSignerPanel(filePath, host);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		public final void ancestorRemoved(AncestorEvent ancestorEvent) {
			// NOOP!
		}
	};
	/**
	 * Source of the original data in showDocumentView: either the signature itself cast to
	 * DataValidator, or the result of parsing its digest.
	 */
	private DataValidator dataValidator = null;
	/**
	 * Extension for temp files made in showDocumentView; buildView sets it to ".html".
	 */
	private String fileExtension = "";

	/**
	 * buildView joins these pieces in order head, style, extracted head, head end, body,
	 * signaturesOpen, signature blocks, note, footer; the footer's leading </div> closes the block
	 * that signaturesOpen opens.
	 */
	private String htmlHead = "<html><head>";
	private String htmlStyle = "<style type=\"text/css\">\n"
		+ ".firmas{margin-top:6px;padding:3px;border:1px solid #000;height:1px;}\n"
		+ ".firma{font-family:Verdana;font-size:10px;float:left;text-align:left;}\n"
		+ ".signature{font-family:Courier New;font-size:11px;white-space: nowrap;text-align:left;margin:3px;margin-bottom:0px;padding-left:2px;}\n"
		+ ".nota{clear:both;font-family:Verdana;font-size:9px;text-align:left;}\n"
		+ ".tf{font-family:Verdana;font-size:10px;text-align:left;}\n"
		+ "</style>";
	private String htmlHeadEnd = "</head><body>";
	private String signaturesOpen = "<div class=\"firmas\">";
	private String htmlFooter = "</div></body></html>";

	/**
	 * Builds the UI and stores the path but does not verify; callers set settings, strict mode or
	 * XSL and then call refreshView.
	 */
	public DocumentViewerPanel(String path, PluginHost pluginHost) {
		sidePanel = new JPanel();
		splitPane = new JSplitPane();
		centerPanel = new JPanel();
		topPanel = new JPanel();
		pathField = new JTextField();
		pathLabel = new JLabel();
		JButton activityLogBtn = new JButton();

		// Registered before the panel is shown, so the first layout move can create the signer
		// panel.
		centerPanel.addAncestorListener(ancestorListener);

		sidePanel.setLayout(new AbsoluteLayout());
		sidePanel.setBackground(new Color(255, 153, 0));
		sidePanel.setMaximumSize(new Dimension(460, 750));
		sidePanel.setPreferredSize(new Dimension(460, 750));

		// Horizontal gap of 5 and vertical gap of 8 between the top bar and the split pane.
		setLayout(new BorderLayout(5, 8));

		setAutoscrolls(true);
		setMinimumSize(new Dimension(0, 0));
		setPreferredSize(new Dimension(0, 0));
		// Divider starts 460 pixels from the left, matching the signatures panel width used by the
		// later show methods.
		int dividerPos = 460; 
		if (signerPanel != null) {
			dividerPos = signerPanel.getWidth();
		}
		splitPane.setDividerLocation(dividerPos);
		splitPane.setDividerSize(10);
		splitPane.setAlignmentY(0.3F);
		splitPane.setMinimumSize(new Dimension(0, 0));
		splitPane.setOneTouchExpandable(true);
		splitPane.setPreferredSize(new Dimension(0, 0));

		centerPanel.setLayout(new BorderLayout());
		centerPanel.setMinimumSize(new Dimension(510, 300));
		centerPanel.setPreferredSize(new Dimension(0, 0));

		// Only the right side is set here; the left side is installed later by showFileView,
		// showDocumentView or showSignaturesView.
		splitPane.setRightComponent(centerPanel);

		this.add(splitPane, BorderLayout.CENTER);

		topPanel.setLayout(new AbsoluteLayout());

		// Placeholder text; it is replaced by the real path at the end of the constructor.
		pathField.setText("(Seleccione el archivo que desee abrir y visualizar)");

		// AbsoluteLayout coordinates: the label sits at x 10 and is 50 wide, the field starts at
		// 60 and is 850 wide, and the button starts at 919, all 20 high at y 10.
		topPanel.add(pathField, new AbsoluteConstraints(60, 10, 850, 20));

		pathLabel.setFont(new Font("Tahoma", 0, 12));
		pathLabel.setText("Fichero: ");

		topPanel.add(pathLabel, new AbsoluteConstraints(10, 10, 50, 20));

		activityLogBtn.setText("Mostrar");

		// Opens the shown file as a file URL. For an .esig path the signed container is not
		// opened; documentFile, the document extracted by verification, is opened instead, so it
		// must already be set.
		activityLogBtn.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent actionEvent) {
				BrowserLauncher browserLauncher = new BrowserLauncher();
				File file = new File(pathField.getText());
				// Compared with "esig" without a dot, so "/docs/acta.esig" takes the documentFile
				// branch.
				String ext = FileUtils.getFileExtension(file.getPath());

				if (ext.equals("esig")) {
					browserLauncher.openUrl("file://" + documentFile.getPath());

				} else {
					browserLauncher.openUrl("file://" + pathField.getText());
				}
			}
		});

		topPanel.add(activityLogBtn, new AbsoluteConstraints(919, 10, 100, 20));

		add(topPanel, BorderLayout.NORTH);
		// Stored after the components exist; both filePath and currentPath start as the given
		// path.
		this.filePath = path;
		currentPath = path;
		this.host = pluginHost;

		pathField.setText(filePath);

		// Replaces the shared static bundle each time an instance is built.
		messages = MessageBundles.getBundle("MessagesGUI");

		xmlLabel = messages.getString("archivoXml");
		htmlLabel = messages.getString("archivoTransf");
	}

	/**
	 * Clears the right side, resets panelState to 0 and re-verifies; failures leave verifyDocument
	 * as ModuleException through sneakyThrow, which is why this method declares it.
	 */
	public final boolean refreshView() throws ModuleException {
		centerPanel.removeAll();
		panelState = 0;
		verifyDocument();
		return verified;
	}
	
	/**
	 * Does the same steps as refreshView, in the same order.
	 */
	public final boolean reloadView() throws ModuleException {
		centerPanel.removeAll();
		panelState = 0;
		verifyDocument();
		return verified;
	}

	/**
	 * Verifica un documento firmado.
	 */
	private void verifyDocument() {
		// Holds the detached path from the verifier, then the path or extension that decides how
		// the document is shown.
		String string = null;
		try {
			logger.debug(new StringBuilder().append("[SIGNER] ")
			.append(new Date())
			.append(" Incializamos Verificaci\u00f3n en panel de verificaci\u00f3n, para fichero : ")
			.append(filePath)
			.toString());

			// Los archivos .cipher se descifran a un fichero temporal que pasa a ser el fichero a verificar.
			if (filePath.toLowerCase().endsWith(".cipher")) {
				// From here on filePath names the decrypted file and cipherPath keeps the input.
				cipherPath = filePath;
				try {
					File file = new File(filePath);
					// The whole file is read as text, decrypted, Base64-decoded and written out.
					// The target name comes from the text between the dot before ".cipher" and
					// ".cipher", e.g. "pdf" for "contract.pdf.cipher", passed to
					// FileUtils.resolveFile. With no earlier dot, lastIndexOf returns -1 and
					// everything before ".cipher" is used.
					byte[] bytes = BinaryUtil.readFileInChunks(file,
							BinaryUtil.maxFileSize);

					CertCipher certCipher = new CertCipher();
					String decrypted = certCipher.decryptText(new String(bytes));

					int cipherPos = cipherPath.lastIndexOf(".cipher");
					int dotPos = cipherPath.lastIndexOf(".", cipherPos - 1);
					filePath = FileUtils.resolveFile(cipherPath.substring(dotPos + 1, cipherPos)).getAbsolutePath();
					FileUtils.writeBytes(filePath, BinaryUtil.decodeBase64(decrypted));

				} catch (Throwable thr) {
					thr.printStackTrace();
					// Any decryption or write error stops verification with the extract.error
					// message.
					throw sneakyThrow(new ModuleException(messages.getString("extract.error")));
				}
			}

			// A new verifier per call, so changes made through setSettings and setStrictMode take
			// effect here; its temp files go to the viewer directory.
			SignatureVerifier verifier = new SignatureVerifier(useLdap, settings, strictMode);
			verifier.setTempDir(DocumentViewer.getViewerDir());

			verified = verifier.verify(filePath);

			// Only a successful, uncancelled verification replaces signatures, lastSignature,
			// signatureFiles and results; get(i) assumes keys run from 0 to size-1.
			if ((verified) && (!verifier.isCancelled())) {
				// Mostramos la info del verificador en el panel de firmas...
				signatures = verifier.getSignatures();
				for (int i = 0; i < signatures.size(); i++) {
					AbstractSignatureVerifier verifier2 = signatures.get(i);
					addSignatureView(verifier2);
				}
				lastSignature = verifier.getLastSignature();
				signatureFiles = verifier.getSignatureFiles();
				this.results = verifier.getResults();

			} else if (verifier.isCancelled()) {
				// A cancelled verification returns without building any view; isCancelled reports
				// it to callers.
				cancelled = true;
				return;
			}

			// Path en el que el verificador ha dejado el documento.
			string = verifier.getDetachedPath();

			// The view is chosen from lastSignature: a complete document is shown from its
			// signature file, otherwise from the detached path with an extension worked out by
			// resolveExtension.
			AbstractSignatureVerifier signature = lastSignature;
			viewer = new DocumentViewer(false);

			// Panel de Verificación...
			if (signature != null) {
				// Si es detached, mostramos el completo...
				if (signature.isCompleteDocument()) {
					// currentPath follows the displayed file so later reloads and printing use it.
					string = signatureFiles.get(signature).toString();
					viewer.show(string);
					currentPath = string;

				} else {
					// documentFile is the detached output; string now becomes its extension rather
					// than a path.
					documentFile = new File(string);
					string = resolveExtension(documentFile.getAbsolutePath(), signature);

					// Considerando integrar el template
					if ((signature.isTimeStampIncluded()) && (!signature.isValid())) {
						// A timestamped signature that is not valid goes through the XML template
						// step; an empty result falls back to the file that FileUtils.resolveFile
						// gives for the extension.
						String assignTemplate = assignTemplate(
								documentFile.getAbsolutePath(), signature);
						// Si no se integra la plantilla, pasa por aquí.
						if (assignTemplate.equals("")) {
							assignTemplate = FileUtils.resolveFile(string).getAbsolutePath();
						}
						// Así no visualizamos una versión anterior desde DocumentViewer
						// si para el panel de verificación estamos con otra modificada...
						documentFile = new File(assignTemplate);
						// The chosen file is read fully and passed as bytes, so the viewer shows
						// exactly the template result.
						viewer.showBytes(documentFile.getAbsolutePath(), BinaryUtil.readFileBytes(documentFile));
					}
					else if (string != null && !string.equals("???")) {
						// A known extension lets the viewer show the file by that name; null or
						// the literal "???" falls to showing it by path.
						viewer.showNamed(documentFile.getAbsolutePath(), string);
					}
					else {
						viewer.show(documentFile.getAbsolutePath());
					}
					// Kept for saveOutput, which offers this extension when saving.
					outputExtension = string;
				}
				showSignaturesView();
			}
			else if (!StringUtils.isEmpty(filePath) && filePath.toLowerCase().contains(".esig")) {
				// A path containing ".esig" anywhere, e.g. "acta.esig.bak", with no signature is
				// rejected; other unsigned files are shown as plain files.
				throw new SigningException("Tiene extension .esig pero no es un archivo firmado");
			}
			else {
				// Panel de Verificacion
				showFileView(filePath);
			}

		} catch (SigningException e) {
			// Mapped to the send.error1 message; every other failure below becomes extract.error.
			logger.error("Abriendo un archivo .esig que realmente no es un archivo firmado :" + e.getMessage());
			throw sneakyThrow(new ModuleException(messages.getString("send.error1")));
		} catch (Exception e) {
			e.printStackTrace();
			throw sneakyThrow(new ModuleException(messages.getString("extract.error")));
		} catch (Throwable thr) {
			thr.printStackTrace();
			throw sneakyThrow(new ModuleException(messages.getString("extract.error")));
		}
	}

	/**
	 * Muestra la vista HTML en el panel derecho.
	 * 
	 * @throws ModuleException
	 *             si la vista no ha podido crearse.
	 */
	public final void showHtmlView() throws ModuleException {
		// On failure of buildView the right side is left empty with panelState 0.
		try {
			centerPanel.removeAll();
			panelState = 0;
			viewer = null;

			if (buildView(2)) {
				centerPanel.add(viewer, BorderLayout.CENTER);
				// State 2 makes printDocument print through window.print in the viewer.
				panelState = 2;
				splitPane.validate();
			}
		} catch (Exception e) {
			// The cause is not kept; only the extract.error message reaches the caller.
			throw new ModuleException(messages.getString("extract.error"));
		}
	}

	/**
	 * Muestra la vista de código de barras en el panel derecho.
	 * 
	 * @param column
	 *            No se utiliza.
	 * @throws ModuleException
	 *             si la vista no ha podido crearse.
	 */
	public final void showBarcodeView(int column) throws ModuleException {
		try {
			centerPanel.removeAll();
			panelState = 0;
			viewer = null;

			// Builds view type 1, the PDF417 page, and marks the state as 2 like the HTML view.
			if (buildView(1)) {
				centerPanel.add(viewer, BorderLayout.CENTER);
				panelState = 2;
				splitPane.validate();
			}
		} catch (Exception e) {
			throw new ModuleException(messages.getString("extract.error"));
		}
	}

	/**
	 * Imprime el documento mostrado en el visor.
	 */
	public final void printDocument() {
		// Acts on panelState: 1 prints the document, with optional header removal for HTML; 2
		// prints the generated view through JavaScript; 0 does nothing. Every exception is only
		// printed.
		File file = null;
		Properties properties;
		Boolean printHeaders;
		boolean htmlFile = false;
		boolean printOption = false;
		boolean streamSource = false;
		try {
			if (signatures != null) {
				// The first signature decides whether the document counts as HTML.
				currentSignature = signatures.get(new Integer(0));
			}
			if (panelState == 1) {
				// The properties file lives in the old configuration directory when
				// InitConfig.detectOldInstall is set, otherwise in the install directory.
				file = new File(InitConfig.detectOldInstall ? FileUtils.joinPath(InitConfig.getConfDir(), "esigna.properties")
						: FileUtils.joinPath(InitConfig.getInstallConfDir(), "esigna.properties"));

				if (file.exists()) {
					properties = new Properties();
					FileInputStream propsIn = new FileInputStream(file);
					try {
						properties.load(propsIn);
					} finally {
						propsIn.close();
					}
					// Boolean.valueOf is false for a missing key or any value other than "true" in
					// any case.
					printHeaders = Boolean.valueOf(properties.getProperty("impCabeceras"));
					if (printHeaders) {
						// Si el archivo es html, le añadimos la cabecera para
						// imprimir con activeX.
						if (((currentSignature != null) && (documentFile != null) && (documentFile.getAbsolutePath().endsWith(".html")))
								|| ((currentSignature != null) && ((currentSignature.getName3().equals("htm")) || (currentSignature.getName3().equals("html")) || (currentSignature.isValid())))
								|| (filePath.endsWith(".html")) || (filePath.endsWith(".htm"))) {

							// Counts as HTML when documentFile ends in .html, when the signature's
							// getName3 is htm or html or isValid is true, or when filePath ends in
							// .html or .htm.
							htmlFile = true;

							// Reads the whole document into a string in 1024-character chunks
							// before splitting it into head and body.
							FileReader sb = new FileReader(documentFile);
							BufferedReader bufferedReader = new BufferedReader(sb);
							char[] buffer = new char[1024];
							String lector = "";
							int readCount;
							while ((readCount = bufferedReader.read(buffer)) != -1) {
								lector += String.valueOf(buffer, 0, readCount);
							}
							bufferedReader.close();

							String str = "";
							String headElement = extractHead(lector);

							// The script that clears the print header and footer is added only
							// once; streamSource records that the head changed.
							if (headElement.indexOf("function viewinit()") == -1) {
								
								headElement += "<script>" +
								"function viewinit() {  if (!factory.object)" +
								" { " +
								" return; " +
								" } else { " +
								" factory.printing.header = \"\"; " + 
								" factory.printing.footer = \"\"; }}  window.onload=viewinit;</script>";	
								
								streamSource = true;
							}

							String bodyElement = extractBody(lector);
							final String activeXCompatID = "1663ed61-23eb-11d2-b92f-008048fdd814";
							String activeXBodyTagPrintIE = "<object id=\"factory\" style=\"display:none\" classid=\"clsid:"
									+ activeXCompatID
									+ "\" codebase=\"http://signature-vendor.example/ext/actx/ScriptX.cab#Version=6,3,434,26\" />";

							// With the object id absent, the hidden print object tag is appended
							// to the body. With the id present but no element with id factory, the
							// text up to the id is kept, the id, factory and codebase attributes
							// are inserted, and the rest is resumed at the first ">" after the id.
							// With both present nothing changes.
							if (bodyElement.indexOf(activeXCompatID) == -1) {
								bodyElement += activeXBodyTagPrintIE;
								printOption = true;
							} else if (bodyElement.indexOf(activeXCompatID) != -1) {
								if (bodyElement.indexOf("<object id=\"factory\"") == -1) {
									String sub = bodyElement.substring(0, bodyElement.indexOf(activeXCompatID));
									int pos = bodyElement.indexOf(activeXCompatID);
									pos = bodyElement.indexOf(">", pos);
									if (pos != -1) {
										bodyElement = sub.concat(activeXCompatID)
										.concat(
												"\" id=\"factory\" codebase=\"http://signature-vendor.example/ext/actx/ScriptX.cab#Version=6,3,434,26\" />")
												.concat(bodyElement.substring(pos, bodyElement.length()));
									}
									printOption = true;
								}
							}
							// The file is rewritten only when the head or body changed, and then
							// reloaded so the viewer prints the new version.
							if (streamSource || printOption) {
								str = htmlHead + headElement + "</head><body>"
								+ bodyElement + "</body></html>";
								File file2 = new File(documentFile.getAbsolutePath());
								FileWriter archivo = new FileWriter(file2);
								archivo.write(str);
								archivo.close();
								documentFile = file2;
								currentPath = documentFile.getAbsolutePath();
								viewer.show(currentPath);
							}
						}
					} else {
						// Without header removal, an "xml" extension also counts as HTML, and the
						// file is not rewritten.
						if ((currentSignature != null)
								&& ((currentSignature.getName3().equals("htm"))
										|| (currentSignature.getName3().equals("html")) || (currentSignature.getName3().equals("xml")) || (currentSignature.isValid()))
										|| (filePath.endsWith(".html")) || (filePath.endsWith(".htm"))) {
							htmlFile = true;
						}
					}
				}
				// Only documents classed as HTML are sent to the viewer's print; any other
				// document is just reloaded.
				if (!htmlFile) {
					viewer.reload();
				} else {
					viewer.print();
				}
			} else if (panelState == 2) {
				// La vista generada se imprime desde el propio navegador.
				viewer.executeJavascript("window.print()");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Muestra la vista del documento original en el panel derecho.
	 * 
	 * @throws ModuleException
	 *             si la vista no ha podido crearse.
	 */
	private void showDocumentView() throws ModuleException {
		// Panel Detalle de Firmas
		int extName = -1;
		// Requires currentSignature. A complete document is shown from currentPath; otherwise the
		// original data is taken from dataValidator and written to a temp file. Every failure
		// becomes a ModuleException with the cause's message.
		try {
			// Si el documento es detached, lo cargamos directamente.
			if ((!currentPath.equals("")) && (currentSignature.isCompleteDocument())) {
				// Stores signatureFiles under pathDetachedKey so that prepareSignerPanel can pass
				// them to the signer panel through setOptions.
				results.put(pathDetachedKey, signatureFiles);
				viewer = new DocumentViewer(false);
				if (viewer != null) {
					viewer.show(currentPath);
					prepareSignerPanel();
					removeViewers();
					panelState = 1;
				}
			} else { // Si no es detached.
				viewer = new DocumentViewer();

				// extName stays -1 for timestamped signatures and when the digest cannot be
				// parsed, which leads to the default branch.
				if (currentSignature.isTimeStampIncluded()) {
					dataValidator = (DataValidator) currentSignature;
					extName = -1;
				} else {
					// Obtenemos el namespace.
					dataValidator = QueryUtils.parseDocument(currentSignature.getDigest());
					if (dataValidator != null) {
						extName = dataValidator.getCode();
					}
				}

				// Según el código obtenido se muestra el documento o el fichero original.
				switch (extName) {
				// Codes 2 and 6 add no content, and code 7 shows filePath as a plain file; the
				// shared block below still installs the viewer and the signatures panel.
				case 2:
				case 6:
					break;
				case 7:
					showFileView(filePath);
					break;
				default:
					// Extension from getName3, with ".htm" added for a valid signature, e.g. "xml"
					// becomes "xml.htm".
					fileExtension = currentSignature.getName3();
					if (currentSignature.isValid()) {
						fileExtension += ".htm";
					}

					// Si está vacía insistimos (desde datos):
					if ((fileExtension == null) || (fileExtension.equals(""))) {
						// When no extension is known, the data bytes are sniffed with jmimemagic;
						// "zip" is replaced by the extension found inside the archive. Failures
						// are logged and the extension stays empty.
						try {
							byte[] bytes = dataValidator.getData();
							Magic magic = new Magic();
							fileExtension = magic.getMagicMatch(bytes).getExtension();
							if (fileExtension.equals("zip")) {
								// Recupera las extensiones internas del zip.
								fileExtension = FileUtils.getZipExtension(bytes);
							}
						} catch (Exception e) {
							logger.debug2("[showHTMLPanel] : recogiendo extensi\u00f3n.", e);
						}
					}

					String string = "";
					// Timestamped signatures that are not valid get a temp file in the default
					// place; others are written under a fixed hidden folder in the user's home, in
					// a sub-folder named by the lower-cased pname property and then viewer, so
					// pname must be set.
					if ((currentSignature.isTimeStampIncluded()) && (!currentSignature.isValid())) {
						if (string.equals("")) {
							string = dataValidator.createTempFile(fileExtension);
						}
					} else {
						String cDir = System.getProperty("user.home")
								.concat(File.separator)
								.concat(".esigna")
								.concat(File.separator)
								.concat(System.getProperty("pname").toLowerCase())
								.concat(File.separator).concat("viewer");
						string = dataValidator.createTempFileIn(fileExtension, cDir);
					}

					// An empty path means no file was written; the empty-message exception leads
					// to a ModuleException.
					if (string.equals("")) {
						throw new Exception("");
					}

					documentFile = new File(string);
					viewer.show(string);
					break;
				}
			}
			// Left side: the signatures panel in a vertical box inside a scroll pane sized 250,
			// 300 and 350 wide, with the divider at 460; prepareSignerPanel runs before the scroll
			// pane is replaced.
			if (viewer != null) {
				// SignaturesPanel para la parte inicial de la columna
				splitPane.setDividerLocation(460);
				JPanel panel = new JPanel();

				panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
				panel.add(this.signaturesPanel);

				// Preparamos el panel de firma.
				prepareSignerPanel();
				scrollPane = new JScrollPane(panel);
				splitPane.setLeftComponent(scrollPane);
				Dimension miniDimension = new Dimension(250, 50);
				Dimension prefDimension = new Dimension(300, 50);
				Dimension maxDimension = new Dimension(350, 50);
				scrollPane.setMinimumSize(miniDimension);
				scrollPane.setMaximumSize(maxDimension);
				scrollPane.setPreferredSize(prefDimension);

				removeViewers();
				centerPanel.add(viewer, BorderLayout.CENTER);

				panelState = 1;
			}
		} catch (Throwable thr) {
			thr.printStackTrace();
			throw new ModuleException(thr.getMessage());
		}
	}

	/**
	 * Muestra el fichero dado al cargarse el panel en vez del documento original.
	 * 
	 * @param path
	 *            El path del fichero a mostrar.
	 * @throws ModuleException
	 *             si el fichero no ha podido mostrarse.
	 */
	private void showFileView(String path) throws ModuleException {
		// A viewer built with (true, true) shows the file; with an empty path only that viewer is
		// installed.
		String mimeType = null;
		try {
			viewer = new DocumentViewer(true, true);
			if (!path.equals("")) {
				// XML is recognised by MIME type or by extension; assignTemplate may return the
				// path of a transformed HTML temp file, and currentSignature may be null here.
				mimeType = MimeUtils.getMimeType3(path);

				if ((mimeType.equals("text/xml")) || (path.endsWith(".xml"))) {
					// Xml devolvemos el path con el template asignado
					path = assignTemplate(path, currentSignature);
				}
				viewer.showStream(path, new FileInputStream(path));

				// Activamos la visión del SignerPanel
				prepareSignerPanel();
				// The divider opens to the signer's preferred width only when a signer panel
				// exists, signing is allowed, and SignerWizardPanel's optionTwoSelected and active
				// flags are both set; otherwise it collapses to 0.
				if (signerPanel != null && signerAvailable) {
					// Si el panel de firma esta activo
					if (SignerWizardPanel.optionTwoSelected && SignerWizardPanel.active) {
						signerPanel.setPanelVisible(true);
						splitPane.setDividerLocation(signerPanel.getPreferredSize().width);
					} else {
						splitPane.setDividerLocation(0);
						signerPanel.setPanelVisible(false);
					}
				} else {
					splitPane.setDividerLocation(0);
				}

				scrollPane = new JScrollPane(signerPanel);

				splitPane.setLeftComponent(scrollPane);

				// The signer column is fixed at 455 wide for minimum, preferred and maximum size.
				Dimension dimension = new Dimension(455, 50);
				Dimension dimension2 = new Dimension(455, 50);
				Dimension dimension3 = new Dimension(455, 50);

				scrollPane.setMinimumSize(dimension);
				scrollPane.setMaximumSize(dimension3);
				scrollPane.setPreferredSize(dimension2);
			}
			if (viewer != null) {
				removeViewers();
				centerPanel.add(viewer, BorderLayout.CENTER);
				panelState = 1;
			}
		} catch (Throwable thr) {
			thr.printStackTrace();
			// Every failure, including a missing file, ends with the extract.open.error message.
			throw new ModuleException(messages.getString("extract.open.error"));
		}
	}

	/**
	 * Limpia el panel central de cualquier componente de tipo DocumentViewer.
	 */
	private static void removeViewers() {
		// Removes only DocumentViewer children; getComponents returns a copy, so removing while
		// looping is safe.
		Component[] components = centerPanel.getComponents();
		Object obj = null;
		for (int i = 0; i < components.length; i++) {
			if ((obj = components[i]) instanceof DocumentViewer) {
				centerPanel.remove((Component) obj);
			}
		}
	}

	public final void openDocument() {
		// Needs signatures from an earlier verification: with a signature at key 0 it rebuilds
		// every signature view and the document view, otherwise it shows filePath as a plain file.
		DataInputStream dataInputStream = null;
		try {
			centerPanel.removeAll();
			currentSignature = signatures.get(new Integer(0));
			if (currentSignature != null) {
				loadAllSignatures();
			} else {
				dataInputStream = new DataInputStream(new FileInputStream(new File(filePath)));
				byte bytes[] = new byte[dataInputStream.available()];
				dataInputStream.readFully(bytes);
				// Falls back to the plain file view when key 0 has no signature.
				showFileView(filePath);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (dataInputStream != null) {
				try {
					dataInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public final void prepareSignerPanel() {
		// Does nothing unless plugins/signer.xml exists under the exepath property, or user.dir
		// when that is unset, and the required class loads; a missing class is only printed.
		File file = null;
		try {
			String path = System.getProperty("exepath");
			if (path == null) {
				path = System.getProperty("user.dir");
			}
			file = new File(path + "//plugins//signer.xml");
			if (!file.exists()) {
				return;
			}
			Class.forName("com.syvoto.yguard.obf.classfile.Entorno");
			try {
				// Recomputed on every call, so this result overrides what setAllowSigning stored.
				Class.forName("prueba.ylibPrueba");
				signerAvailable = false;
			} catch (ClassNotFoundException e) {
				signerAvailable = true;
			}
			// Lanzo los paneles
			if (this.host == null) {
				// When no host was given, the parent must be a PluginHost for this cast to work.
				this.host = (PluginHost)getParent();	
			}
			// An existing panel is only refreshed with results and the document path and made
			// visible when optionTwoSelected is set; no new panel is created.
			if (signerPanel != null) {
				if (SignerWizardPanel.optionTwoSelected) {
					if ((results != null) && (!results.isEmpty())) {
						signerPanel.setOptions(results);
					}
					signerPanel.setDocumentPath(filePath);
					signerPanel.setPanelVisible(true);
				}
				return;
			}
			// A new panel starts hidden; showFileView or setSignerVisible shows it later.
			signerPanel = new SignerWizardPanel(filePath, host);
			if ((results != null) && (!results.isEmpty())) {
				signerPanel.setOptions(results);
			}
			signerPanel.setPanelVisible(false);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public final void initSignerPanel(String path, PluginHost pluginHost) {
		// Creates the hidden signer panel once, under the same signer.xml and class checks as
		// prepareSignerPanel but without the test-class check; the ancestor listener calls it.
		File signer = null;
		try {
			String exePath = System.getProperty("exepath");
			if (exePath == null) {
				exePath = System.getProperty("user.dir");
			}
			signer = new File(exePath + "//plugins//signer.xml");
			if (signer.exists()) {
				Class.forName("com.syvoto.yguard.obf.classfile.Entorno");
				if (signerPanel == null) {
					signerPanel = new SignerWizardPanel(path, pluginHost);
					signerPanel.setPanelVisible(false);
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public final void setSignerVisible(boolean visible) {
		// Showing the signer saves the signatures scroll pane, hides the signatures panel and puts
		// the signer panel in the left side; signerPanel must exist. Hiding restores the
		// signatures panel at 460, or collapses the divider to 0 when nothing was saved.
		try {
			if (visible) {
				if (signaturesPanel != null) {
					savedLeftComponent = scrollPane;
					signaturesPanel.setVisible(false);
				}
				setLeftView(signerPanel, true);
				signerPanel.setVisible(visible);
			} else {
				if (savedLeftComponent != null) {
					setLeftView(signaturesPanel, true);
					splitPane.setDividerLocation(460);
				} else {
					splitPane.setDividerLocation(0);
					this.repaint();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts signaturesPanel back unwrapped when it exists, otherwise the saved component, and hides
	 * the signer panel.
	 */
	public final void restoreLeftComponent() {
		if (signaturesPanel == null) {
			splitPane.setLeftComponent(savedLeftComponent);
		} else {
			splitPane.setLeftComponent(signaturesPanel);
			signaturesPanel.setVisible(true);
		}
		if (signerPanel != null) {
			signerPanel.setPanelVisible(false);
		}
	}

	/**
	 * Null until a signature has been displayed.
	 */
	public final SignaturesPanel getSignaturesPanel() {
		if (this.signaturesPanel != null) {
			return this.signaturesPanel;
		}
		return null;
	}

	/**
	 * signerPanel must already exist.
	 */
	public final void setHost(PluginHost pluginHost) {
		signerPanel.setHost(pluginHost);
	}

	/**
	 * Reads the shared static split pane, so it reflects the last panel constructed.
	 */
	public static int getDividerLocation() {
		return splitPane.getDividerLocation();
	}

	/**
	 * Genera la vista del tipo indicado en el viewer.
	 * 
	 * @param viewType
	 *            El tipo de vista a mostrar: 1 para PDF417, 2 para HTML.
	 * @return true si la vista se ha creado satisfactoriamente. false si no ha podido
	 *         mostrarse.
	 */
	private boolean buildView(int viewType) {
		// Type 2 builds HTML only for an XadesVerifier; type 1 builds the PDF417 page. An empty
		// result makes the method return false.
		boolean viewOk = false;
		String viewContent = "";

		try {
			// Requires signatures; the signature's content is written to the buffer, which only
			// the HTML view reads.
			currentSignature = signatures.get(new Integer(0));
			viewer = new DocumentViewer();

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			currentSignature.writeTo(os);

			switch (viewType) {
			case 2:
				// Combines the signed document's head and body with the stored style, one block
				// per signature and a closing note.
				if (currentSignature instanceof XadesVerifier) {
					byte[] bytes = os.toByteArray();
					String xmlDoc = new String(bytes);
					// Cabecera:
					String str = htmlHead;
					// Bloque Css
					str += htmlStyle;
					// Head.
					str += extractHead(xmlDoc);
					// Cierre Head.
					str += htmlHeadEnd;
					// Body.
					str += extractBody(xmlDoc);
					// Apertura de bloque de firmas.
					str += signaturesOpen;
					// Firmas.
					str += buildLiteHtmlSignatures();
					// Nota.
					str += "<div class=\"nota\">Firma electr&#243;nica verificada por eSigna&reg; Viewer (http://www.viewer-vendor.example/viewer)<br/>M&#225;s informaci&#243;n sobre estas marcas: http://www.signature-vendor.example/viewer/marcas/1</div>";
					// Pie.
					str += htmlFooter;
					// Contenido...
					viewContent = str;
					viewOk = true;
				}
				break;

			case 1:
				viewContent = buildBarcodeHtml();
				viewOk = true;
			}

			// The content is written to a new path from FileUtils.newTempFile, which becomes
			// documentFile; deleteOnExit removes it when the JVM exits.
			if (!viewContent.equals("")) {
				fileExtension = ".html";
				String tmpDir = FileUtils.newTempFile().getAbsolutePath();
				File tmpFile = new File(tmpDir + fileExtension);
				tmpDir = FileUtils.newTempFile().getAbsolutePath();
				FileUtils.writeBytes(tmpDir, viewContent.getBytes());

				File viewFile = new File(tmpDir);
				documentFile = viewFile;
				viewer.show(tmpDir);
				viewFile.deleteOnExit(); // Elimina el archivo al salir.
			} else {
				viewOk = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return viewOk;
	}

	/**
	 * Muestra un cuadro de dialogo para elegir el path al que se guardara el documento.
	 * Valida el documento de salida para confirmar que se ha elegido un path posible.
	 * 
	 * @param extension
	 *            La extension del fichero para el que se crea el cuadro de dialogo.
	 */
	private void chooseOutputFile(String extension) {
		// A new chooser opens in the user's home each time; the filter is set only for a non-empty
		// extension.
		fileChooser = new JFileChooser();
		fileChooser.setDialogTitle(messages.getString("extract.saveIn"));
		String dialogLocation = System.getProperty("user.home");

		File file = new File(dialogLocation);
		fileChooser.setCurrentDirectory(file);

		// Seteamos la extensión dada.
		if ((extension != null) && (!extension.equals(""))) {
			fileChooser.setFileFilter(new ExtensionFileFilter(extension));
		}

		fileChooser.setMinimumSize(new Dimension(300, 200));
		int retVal = 0;

		// Reset first so that a cancelled dialog leaves an empty path, which callers test with
		// trim.
		savePath = "";
		retVal = fileChooser.showSaveDialog(null);

		// For an existing file the user confirms with Si/No: index 0 keeps the path as chosen,
		// while No or closing the dialog (-1) sets saveCancelled.
		if (retVal == JFileChooser.APPROVE_OPTION) {
			savePath = fileChooser.getSelectedFile().getPath();
			file = null;
			file = new File(savePath);

			int message = 0;
			// Si ya existe el fichero se pide confirmación.
			if (file.exists()) {
				String yes = "Si";
				String no = "No";
				Object[] options = { yes, no };
				message = JOptionPane.showOptionDialog(this, messages.getString("file.exist"), messages.getString("file.existTit"),
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, yes);
				if (message == 0) {
					if (!savePath.endsWith(extension)) {
						savePath.concat(extension);
					}
				} else {
					saveCancelled = true;
				}
			} else {
				// Si no existía...
				if (!savePath.endsWith(extension)) {
					// A new file gets ".extension" added when missing, e.g. "informe" with "pdf"
					// becomes "informe.pdf".
					savePath = savePath.concat(".").concat(extension);
				}
			}
		}
	}

	/**
	 * Guarda el documento en el path elegido.
	 */
	public final void saveOutput() {
		// A complete document only shows an information message; a timestamped signature is saved
		// as XML; otherwise the user may pick XML or HTML when the signature is valid. All errors,
		// including a user cancel, are only printed.
		try {
			String ext = "";
			if (lastSignature.isCompleteDocument()) {
				JOptionPane.showMessageDialog(null, messages.getString("extract.warn.detached") + "\r\n" + currentPath, messages.getString("extract.verify.errorTit"),
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// Timestamped signatures are saved as xml; after the dialog ".xml" is added when the
			// path does not end in "xml", and getLabel supplies the path shown in the success
			// message.
			if (lastSignature.isTimeStampIncluded()) {
				// Si no tiene extension la firma, añadimos la de por defecto.
				ext = "xml";
				// Guardar acción, selección de extensiones
				chooseOutputFile(ext);
				if (!savePath.trim().equals("")) {
					// Añadimos la extensión si se la ha dejado en blanco
					if (!savePath.endsWith(ext)) {
						if (!ext.startsWith(".")) {
							ext = ".".concat(ext);
						}
						savePath = savePath + ext;
					}
					if (saveCancelled) {
						saveCancelled = false;
					} else {
						// Indicamos el path de guardado.
						lastSignature.setName(savePath);
						// Obtenemos el path guardado para meterlo en
						// el mensaje de "Guardado satisfactoriamente".
						savePath = lastSignature.getLabel();
						JOptionPane.showMessageDialog(null, messages.getString("extract.warn.ok") + "\r\n" + savePath, "", JOptionPane.INFORMATION_MESSAGE);
					}
				}
			} else {
				boolean isHTML = false;
				// Si está en HTML se pregunta el formato de salida.
				if (lastSignature.isValid()) {
					ButtonGroup group = new ButtonGroup();
					String msg = messages.getString("seleccionFormat");

					JRadioButton xml = new JRadioButton(xmlLabel);
					JRadioButton html = new JRadioButton(htmlLabel);

					xml.setSelected(true);
					// Los agrupamos para así sólo poder seleccionar una de
					// las opciones.
					group.add(xml);
					group.add(html);

					Object[] params = { msg, xml, html };
					int selectedOption = JOptionPane.showConfirmDialog(null, params, "", JOptionPane.DEFAULT_OPTION,
							JOptionPane.QUESTION_MESSAGE);

					// Guardar Como OK, sino salimos.
					if (selectedOption != JOptionPane.OK_OPTION) {
						throw new EsignFormatterException(messages.getString("extract.cancel.user"));
					}

					// Dejamos el archivo de acuerdo al botón seleccionado.
					isHTML = html.isSelected();
					lastSignature.setEnabled(isHTML);

				}
				// Choosing HTML changes outputExtension to "html" for this save and for later
				// ones.
				if (isHTML) {
					// si se queda como html...
					outputExtension = "html";
				}
				// Guardar acción, selección de extensiones
				chooseOutputFile(outputExtension);
				// si se seleccionó un path de guardado...
				if (!savePath.trim().equals("")) {
					// Añadimos la extensión si se la ha dejado en blanco
					if (!savePath.endsWith(outputExtension)) {
						// The leading dot is stored into the field, so outputExtension keeps it
						// for later calls.
						if (!outputExtension.startsWith(".")) {
							outputExtension = ".".concat(outputExtension);
						}
						savePath = savePath + outputExtension;
					}
					if (saveCancelled) {
						saveCancelled = false;
						return;
					}
					// Guardamos el original (recuperado).
					lastSignature.setName(savePath);
					// Guardamos la firma
					lastSignature.lookupLabel(savePath);
					JOptionPane.showMessageDialog(null, messages.getString("extract.warn.ok") + "\r\n" + savePath, "", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Extrae el contenido del elemento HEAD de un documento HTML.
	 * 
	 * @param content
	 *            El contenido HTML que se procesara.
	 * @return El contenido HTML dentro del elemento HEAD.
	 */
	private static String extractHead(String content) {
		// Tries lowercase, then uppercase tags; mixed case such as "<Head>" finds nothing. Both
		// tags are 6 characters, so +6 skips the opening tag. For
		// "<html><head><title>T</title></head>" begin is 6 and the result is "<title>T</title>". A
		// tag at index 0 gives an empty result because begin must be above 0.
		int beginPos;
		String extract = "";

		if ((beginPos = content.indexOf("<head>")) == -1) {
			beginPos = content.indexOf("<HEAD>");
		}

		int endPos;
		if ((endPos = content.lastIndexOf("</head>")) == -1) {
			endPos = content.indexOf("</HEAD>");
		}

		if ((beginPos > 0) && (endPos > 0) && (endPos > beginPos)) {
			extract = content.substring(beginPos + 6, endPos);
		}

		return extract;
	}

	/**
	 * Extrae el contenido del elemento BODY de un documento HTML.
	 * 
	 * @param content
	 *            El contenido HTML que se procesara.
	 * @return El contenido HTML dentro del elemento BODY.
	 */
	private static String extractBody(String content) {
		// Same rules as extractHead, but the closing body tag is found with indexOf, so the first
		// closing tag ends the extract.
		int beginPos;
		String extract = "";

		if ((beginPos = content.indexOf("<body>")) == -1) {
			beginPos = content.indexOf("<BODY>");
		}

		int endPos;
		if ((endPos = content.indexOf("</body>")) == -1) {
			endPos = content.indexOf("</BODY>");
		}

		if ((beginPos > 0) && (endPos > 0) && (endPos > beginPos)) {
			extract = content.substring(beginPos + 6, endPos);
		}

		return extract;
	}

	/**
	 * Genera el HTML con las imágenes PDF417 del documento.
	 * 
	 * @return El HTML generado, o una cadena vacía si ha habido un error.
	 */
	private String buildBarcodeHtml() {
		// Uses filePath, not documentFile, as the source, and deletes the previous GIFs first.
		// Zero images only show an information message, and a page with no tables is still built.
		String html = "";
		String htmlImages = "";
		String groupDate = "";

		try {
			Pdf417Generator generator = new Pdf417Generator();
			generator.setCompress(true);
			generator.setColumns(14);

			deleteTempImages();
			pdfImageFiles = generator.splitToGifFiles(filePath, 6);

			if (pdfImageFiles.length == 0) {
				JOptionPane.showMessageDialog(null, messages.getString("pdf417.clients"), messages.getString("extract.verify.errorTit"), JOptionPane.INFORMATION_MESSAGE);
			}

			// The date cells are added only when the signature has a signing date.
			if (currentSignature.getSigningDate() != null) {
				final String fechaLocal = messages.getString("fechaHora");
				groupDate += "<td>".concat(fechaLocal).concat(" ").concat("</td><td>")
				+ "<strong>" + DateUtils.formatDate(currentSignature.getSigningDate(), false) + "</strong>" + "</td>";
			}

			// Composicion de la cabecera de la tabla para cada imagen.
			String tableHeader = "<table "
				+ "style=\"border-right: "
				+ "solid 1px #999999;border-left: solid 1px #999999;"
				+ "border-top: solid 1px #999999;" + "border-bottom: "
				+ "solid 1px #999999;\" "
				+ "width=\"630px;\" border=\"0\">" + "<tr>"
				+ "<td colspan=\"4\" class=\"label\" align=\"left\">"
				+ messages.getString("CodigoPDF417_1").concat(": ")
				+ "<strong>"
				+ escapeHtml(FileUtils.getFileName(filePath)) + "</strong>" + "</td>" + "</tr>" + "<tr>"
				+ "<td width=\"17%\">"
				+ messages.getString("CodigoPDF417_2").concat(":").concat("</td>")
				+ "<td>" + "<strong>" + escapeHtml(currentSignature.getSignerName()) + "</strong>" + "</td>" + "<td width=\"17%\">"
				+ messages.getString("CodigoPDF417_3").concat(": ").concat("</td>")
				+ "<td width=\"33%\">" + "<strong>" + escapeHtml(currentSignature.getSignerOrganization()) + "</strong>" + "</td>" + "</tr>" + "<tr>"
				+ groupDate + "<td>"
				+ messages.getString("CodigoPDF417_4").concat(":").concat("</td>")
				+ "<td>" + "<strong>" + escapeHtml(currentSignature.getIssuerName()) + "</strong>" + "</td>" + "</tr>" + "</table>" + "</br>";

			// Images go in pairs per table: even indexes start a new header table and the left
			// cell, odd ones add the right cell with a page break. With 4 images the header
			// appears before images 1 and 3, labelled "1/4" to "4/4".
			for (int i = 0; i < pdfImageFiles.length; i++) {
				if ((i % 2) == 0) {
					htmlImages += tableHeader;

					htmlImages += "<table>"
						+ "<tr>"
						+ "<td align=\"left\""
						+ "  valign=\"top\"><table>"
						+ // the image (and page info) cell; left of the second
						// column
						"<tr>" + "<td>" + "<div>" + "<img src=\""
						+ pdfImageFiles[i] + "\">" + "</div>" + "</td>"
						+ "</tr>" + "<tr>" + "<td align=\"right\">";
					htmlImages += "<font face=\"Verdana\" size=\"-1\">" + (i + 1) + "/" + pdfImageFiles.length + "</font>";
					htmlImages += "</td>" + "</tr>" + "</table>" + "</td>";
				} else {
					htmlImages += "<td align=\"right\""
						+ "  valign=\"top\"><table>"
						+ // right column
						"<tr>" + "<td>" + "<div>" + "<img src=\""
						+ pdfImageFiles[i] + "\">" + "</div>" + "</td>"
						+ "</tr>" + "<tr>" + "<td align=\"right\">"
						+ "<div style=\"page-break-after:always;\">";
					htmlImages += "<font face=\"Verdana\" size=\"-1\">" + (i + 1) + "/" + pdfImageFiles.length + "</font>";
					htmlImages += "</div>" + "</td>" + "</tr>"
					+ "</table>" + "</td>" + "</tr>" + "</table>";
				}
				// Each GIF is also marked for deletion at JVM exit in case deleteTempImages never
				// runs.
				pdfImageFiles[i].deleteOnExit();
			}
			// html is assigned only here, so any exception earlier returns an empty string and
			// buildView reports failure.
			html = "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01//EN\">"
				+ "<html><head>" + "<title>" + "C\u00f3digo PDF417 - "
				+ escapeHtml(FileUtils.getFileName(filePath)) + "</title>"
				+ "<style>td {font-family:Verdana,Arial;font-size:10px;vertical-align:top;}</style>"
				+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\"></head><body>"
				+ "<div id=\"global\" style=\"width:630px;\">"
				+ htmlImages + "</div></body></html>";

		} catch (Exception e) {
			e.printStackTrace();
		}
		return html;
	}

	private String buildLiteHtmlSignatures() {
		// Timestamped signatures list their certificate chain, others a single SignatureInfo.
		// Width is integer 100/size: 3 signatures give 33, and each block uses 32%; a single one
		// keeps 49, drawn at 48%. An empty list gives an empty string.
		String htmltext = "";

		SignatureInfo si = null;
		Pdf417Generator generator = null;
		int size = 0, width = 49;
		List listSigs = null;
		try {
			if (currentSignature.isTimeStampIncluded()) {
				listSigs = currentSignature.getCertificateChain();
			}
			else {
				listSigs = new ArrayList();
				listSigs.add(currentSignature.createSignatureInfo());
			}
			// Ancho en porcentaje de cada firma.
			Iterator iterator = listSigs.iterator();
			size = listSigs.size();
			if (size > 1) {
				width = (int) Math.floor(100 / size);
			}
			generator = new Pdf417Generator();
			generator.setCompress(true);
			generator.setColumns(12);
			// En varias líneas, la info de firmas.
			while (iterator.hasNext()) {
				si = (SignatureInfo) iterator.next();

				// Datos de la firma:
				htmltext += "<div class=\"firma\" style=\"width:" + (width - 1) + "%\">";
				// Nombre:
				htmltext += "<div class=\"tf\">" + BinaryUtil.toXmlCharRefs(si.getSignerName()) + "<br/>";
				// mail:
				htmltext += BinaryUtil.toXmlCharRefs(si.getSignerEmail()) + "</div>";
				// Emisor:
				htmltext += "<div class=\"tf\" style=\"margin-top:4px;\">Emisor: "
					+ BinaryUtil.toXmlCharRefs(si.getIssuerName()) + "<br/>";
				// Certificado:
				htmltext += "N. serie certificado: " + si.getCertificateSerial() + "</div>";
				// Fecha:
				htmltext += "<div class=\"tf\" style=\"margin-top:4px;\">Hora de la firma:"
					+ DateUtils.formatDate(si.getSigningDate()) + "</div>";
				// Firma / hash.
				htmltext += "<div class=\"signature\">Firma electr&#243;nica:</div>";

				String sigBefore = "";
				String hashBefore = "";
				try {
					// Generamos los gif de los datos (firma):
					sigBefore += "<div style=\"margin:3px;\"><img src=\"";
					// The common name, with CRLF removed, and the department are each turned into
					// a PDF417 GIF referenced by file URL; a failure is logged and the loop moves
					// to the next signature.
					signatureFile = generator.toGifFile(si.getCommonName().replaceAll("\r\n", ""));
					sigBefore += signatureFile.toURL();
					sigBefore += "\"></div>";
					// Generamos los gif de los datos (hash):
					hashBefore += "<div style=\"margin:3px;\"><img src=\"";
					hashFile = generator.toGifFile(si.getDepartment());
					hashBefore += hashFile.toURL();
					hashBefore += "\"></div>";

					htmltext += sigBefore;
					// Hash en texto y su imagen.
					htmltext += "<div class=\"signature\">Hash: "
						+ si.getDepartment()
						+ "</div>";
					htmltext += hashBefore;
					// Cierra: firma.
					htmltext += "</div>";

				} catch (Exception e1) {
					logger.debug2("[generateLiteHtmlSignatures]", e1);
				} finally {
					// Only the last GIFs are kept in the fields, so each pair is marked for
					// deletion at exit here.
					if (signatureFile != null) {
						signatureFile.deleteOnExit();
					}
					if (hashFile != null) {
						hashFile.deleteOnExit();
					}
				}
			}
		} catch (Exception e) {
			logger.debug2("[generateLiteHtmlSignatures]", e);
		}

		return htmltext;
	}

	@Override
	public void finalize() {
		// Drops the viewer, signatures panel and signatures, deletes hidden files whose names
		// contain "~" in the document's folder, and deletes the barcode GIFs; any error is logged
		// via java.util.logging.
		try {
			if (viewer != null) {
				viewer.finalize();
				viewer = null;
			}
			if (signaturesPanel != null) {
				signaturesPanel.finalize();
				signaturesPanel = null;
			}
			if (currentSignature != null) {
				currentSignature = null;
			}
			stamper = null;
			signatures = null;

			try {
				// Borramos los ficheros ocultos temporales junto al documento.
				File folder = new File(filePath).getParentFile();
				// A bare file name has no parent, so the folder scan is skipped.
				if (folder != null) {
					File[] files = folder.listFiles();
					Object file = null;

					if (files != null) {
						for (int i = 0; i < files.length; i++) {
							file = files[i];
							// Only files that are both hidden and have "~" in the name are
							// deleted; other files next to the document are left alone.
							if ((((File) file).getName().contains("~")) && (((File) file).isHidden())) {
								((File) file).delete();
							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Borramos los ficheros de imágenes:
			deleteTempImages();
			super.finalize();
		} catch (Throwable thr) {
			Logger.getLogger(DocumentViewerPanel.class.getName()).log(Level.SEVERE, null, thr);
		}
	}

	public static JSplitPane getSplitPane() {
		return splitPane;
	}

	public static Properties showPdfSignatureDialog(String pdf, Properties props, String esignalibFile, String esignalibGroup) {

		// Reads the PDF up to twice BinaryUtil.maxFileSize (shifted left by one), shows a modal
		// dialog that blocks until closed, and returns its properties, or null on any error.
		Properties props2 = null;
		try {

			File file = new File(pdf);
			byte bytes[] = BinaryUtil.readFileInChunks(file, BinaryUtil.maxFileSize << 1);
			PdfSignaturePanel pspanel = new PdfSignaturePanel(bytes, 0, props, esignalibFile, esignalibGroup);
			PdfSignatureDialog pdfSignatureDialog = new PdfSignatureDialog(null, pspanel, true);
			pdfSignatureDialog.setTitle(messages.getString("PdfSignatureDialog.title"));
			pdfSignatureDialog.pack();
			ImageUtil.centerOnScreen(pdfSignatureDialog);
			pdfSignatureDialog.setModal(true);
			pdfSignatureDialog.setResizable(false);
			pdfSignatureDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			pdfSignatureDialog.setVisible(true);
			props2 = pdfSignatureDialog.getProperties();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return props2;
	}

	public final int getVersion() {
		// -1 means no signature has been verified.
		return lastSignature != null ? lastSignature.getTimestampVersion() : -1;
	}

	public static String getCurrentPanelId() {
		// Looks for SignerWizardPanel or SignaturesPanel as the left component, inside a JPanel,
		// or inside a JScrollPane's viewport and one panel below it; among children the last match
		// wins. An empty viewport throws inside the try, and "void" is returned.
		String panelId = noPanelId;
		try {
			Component currentPanel = splitPane.getLeftComponent();
			if (currentPanel instanceof SignerWizardPanel) {
				panelId = signerPanelId;

			} else if (currentPanel instanceof SignaturesPanel) {
				panelId = signedDetailsPanelId;
				// si está en un panel se busca entre sus componentes...
			} else if (currentPanel instanceof JPanel) {
				int noOfComps = ((JPanel) currentPanel).getComponentCount();

				for (int i = 0; i < noOfComps; i++) {
					Component comp = ((JPanel) currentPanel).getComponent(i);
					if (comp instanceof SignerWizardPanel) {
						panelId = signerPanelId;
					} else if (comp instanceof SignaturesPanel) {
						panelId = signedDetailsPanelId;
					}
				}
				// si está en un JScrollPane el panel está dentro del
				// viewPort...
			} else if (currentPanel instanceof JScrollPane) {
				Component compViewer = ((JScrollPane) currentPanel).getViewport()
				.getComponent(0);
				if (compViewer instanceof SignerWizardPanel) {
					panelId = signerPanelId;
				} else if (compViewer instanceof SignaturesPanel) {
					panelId = signedDetailsPanelId;
				} else if (compViewer instanceof JPanel) {
					int noOfComps = ((JPanel) compViewer).getComponentCount();

					for (int i = 0; i < noOfComps; i++) { 
						Component comp = ((JPanel) compViewer).getComponent(i);
						if (comp instanceof SignerWizardPanel) {
							panelId = signerPanelId;
						} else if (comp instanceof SignaturesPanel) {
							panelId = signedDetailsPanelId;
						}
					}
				} else if (compViewer instanceof JScrollPane) {
					Component compSubViewer = compViewer;
					if (compSubViewer instanceof SignerWizardPanel) {
						panelId = signerPanelId;
					} else if (compSubViewer instanceof SignaturesPanel) {
						panelId = signedDetailsPanelId;
					} else if (compSubViewer instanceof JPanel) {
						int noOfComps = ((JPanel) compSubViewer).getComponentCount();

						for (int i = 0; i < noOfComps; i++) { 
							Component comp = ((JPanel) compSubViewer).getComponent(i);
							if (comp instanceof SignerWizardPanel) {
								panelId = signerPanelId;
							} else if (comp instanceof SignaturesPanel) {
								panelId = signedDetailsPanelId;
							}
						}
					}	
				}
			} 

		} catch (Exception e) {
			e.printStackTrace();
		}
		return panelId;
	}

	public final String getFilePath() {
		return filePath;
	}

	public final void setTopPanelVisible(boolean visible) {
		topPanel.setVisible(visible);
	}

	/**
	 * Wraps c in a new scroll pane as the left component and makes it visible; scrollPane must
	 * already exist because it is cleared first.
	 */
	public final void setLeftView(Component c) {
		scrollPane.removeAll();
		scrollPane.add(new JScrollPane(c));

		splitPane.setLeftComponent(new JScrollPane(c));

		Dimension dimension = new Dimension(250, 50);
		Dimension dimension2 = new Dimension(300, 50);
		Dimension dimension3 = new Dimension(350, 50);

		scrollPane.setMinimumSize(dimension);
		scrollPane.setMaximumSize(dimension3);
		scrollPane.setPreferredSize(dimension2);

		c.setVisible(true);
		splitPane.repaint();
		this.repaint();
	}

	/**
	 * Replaces the scrollPane field with a wrapper for c; the minimum width is 460 and the
	 * preferred and maximum size copy c's current size, which is 0x0 if c has not been laid out.
	 */
	public final void setLeftView(Component c, boolean resize) {
		scrollPane.removeAll();
		scrollPane = new JScrollPane(c);

		splitPane.setLeftComponent(scrollPane);

		Dimension miniDimension = new Dimension(460, 50);
		Dimension prefDimension = new Dimension(c.getWidth(), c.getHeight());
		Dimension maxDimension = new Dimension(c.getWidth(), c.getHeight());

		scrollPane.setMinimumSize(miniDimension);
		scrollPane.setMaximumSize(maxDimension);
		scrollPane.setPreferredSize(prefDimension);

		c.setVisible(true);
		splitPane.repaint();
		scrollPane.repaint();
		this.repaint();
	}

	/**
	 * Abre un esig externamente.
	 */
	public final void openExternally() {
		// Works on the signed path: the name loses its ".esig", e.g. "acta.pdf.esig" gives
		// "acta.pdf". Paths without ".pdf" write hash.properties from the stamper and print; PDFs
		// are stamped, written under the tmp folder and opened through rundll32, a Windows-only
		// command.
		String esigFile = filePath;
		String esigPath = ".esigna";
		String tmpPath = "tmp";
		// Nombre del archivo
		String fileName = FileUtils.getFileName(esigFile);

		// Nombre sin la extension .esig.
		int position = fileName.indexOf(".esig", 0);
		String fileOk = position != -1 ? fileName.substring(0, position) : fileName;
		try {
			if (esigFile.contains("")) {
				if (!esigFile.contains(".pdf")) {
					File file = new File(esigFile);
					byte bytes[] = BinaryUtil.readFileInChunks(file,
							BinaryUtil.maxFileSize);

					String pdfHash = stamper.computeFingerprint();
					String[] pdfSigNames = stamper.getSignerNames();
					String[] pdfSigDates = stamper.getSignerDates();

					// Cuts the name at the first occurrence of a dot plus the extension FileUtils
					// reports.
					int index = fileName.indexOf(".".concat(FileUtils.getFileExtension(fileName)));
					fileName = fileName.substring(0, index);

					// Printing is skipped only when writeHashProperties reports that the old copy
					// could not be deleted.
					if (!writeHashProperties(pdfHash, pdfSigNames, pdfSigDates, fileName)) {
						return;
					} else {
						printDocument();
					}
				} else {
					File file = new File(esigFile);
					byte bytes[] = BinaryUtil.readFileInChunks(file,
							BinaryUtil.maxFileSize);

					byte[] curFile = stamper.stampSignatures();

					// The output name goes through decodeFileName and gets ".pdf"; it sits in the
					// tmp sub-folder next to the one writeHashProperties uses, so pname must be
					// set.
					String src = System.getProperty("user.home").concat(
							File.separator).concat(esigPath).concat(File.separator)
							.concat(System.getProperty("pname").toLowerCase())
							.concat(File.separator).concat(tmpPath).concat(File.separator).concat(decodeFileName(fileOk))
							.concat(".pdf");

					FileUtils.writeBytes(src, curFile);
					File salida = new File(src);

					Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + salida);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setSettings(HashMap hashmap, boolean useLdap) {
		// The map is read at the next verification.
		this.settings = hashmap;
		this.useLdap = false;
	}

	public final void setStrictMode(boolean strictMode) {
		// Read when verifyDocument builds the next SignatureVerifier.
		this.strictMode = strictMode;
	}

	public final void setAllowSigning(boolean allowSigning) {
		// prepareSignerPanel may overwrite this once signer.xml is present.
		this.signerAvailable = allowSigning;
	}

	/**
	 * Revocation status of the last signature verified: 0 not revoked, 1 revoked (the checker's 5 or
	 * 15), 2 not checked.
	 */
	public final int getVerificationStatus() {
		// 2 means no signature or no policy.
		if (lastSignature == null || lastSignature.getSignaturePolicy() == null) {
			return 2;
		}
		int status = lastSignature.getSignaturePolicy().findStatus();
		// Any other status, such as 3, is also reported as 2.
		return status == 0 ? 0 : (status == 5 || status == 15) ? 1 : 2;
	}

	private static boolean writeHashProperties(String pdfHash, String[] pdfSigNames, String[] pdfSigDates, String fileName) {

		// First deletes every file in the tmp folder (directories only if empty), then writes
		// hash.properties with keys hash, nombre, fecha and nombreFichero. Names and dates are
		// joined with a trailing "_" each, so ["Ana", "Luis"] gives "Ana_Luis_".
		FileOutputStream fileOutputStream = null;
		boolean ok = true;
		try {
			String namesStr = "";
			String datesStr = "";
			String propName = "hash.properties";
			String src = System.getProperty("user.home").concat(File.separator)
			.concat(".esigna").concat(File.separator)
			.concat(System.getProperty("pname").toLowerCase()).concat(File.separator).concat("tmp");
			File file = new File(src);
			if (!file.exists()) {
				FileUtils.ensureDirectory(src);
			}
			String destFile = src.concat(File.separator).concat(propName);
			String outFile = src.concat(File.separator).concat("ficheroHashSigned.pdf");

			File[] files = new File(src).listFiles();
			// Siempre borramos el contenido.
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}

			File outputFile = new File(destFile);
			File outputFileHash = new File(outFile);
			// Puede estar el fichero abierto.
			if (outputFileHash.exists()) {
				// ok turns false only when ficheroHashSigned.pdf survives both deletions; a
				// warning appears, and the properties file is still written.
				ok = outputFileHash.delete();
				if (!ok) {
					JOptionPane
					.showMessageDialog(
							null,
					"Av\u00edso, el fichero de copia compulsada est\u00e1 abierto, para poder generar otro debe cerrar el anterior.",
					"Av\u00edso", 2);
				}
			}
			// Instanciamos un outputStream
			fileOutputStream = new FileOutputStream(outputFile);
			Properties propiedades = new Properties();

			for (int i = 0; i < pdfSigNames.length; i++) {
				namesStr += pdfSigNames[i].concat("_");
			}

			for (int i = 0; i < pdfSigDates.length; i++) {
				datesStr += pdfSigDates[i].concat("_");
			}
			propiedades.put("hash", pdfHash);
			propiedades.put("nombre", namesStr);
			propiedades.put("fecha", datesStr);
			propiedades.put("nombreFichero", fileName);
			propiedades.store(fileOutputStream, "");

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				fileOutputStream.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ok;
	}

	/**
	 * Cambia los guiones bajos y espacios del nombre por espacios simples,
	 * eliminando los que van seguidos.
	 * 
	 * @param fileName
	 *            El nombre a convertir.
	 * @return El nombre convertido, o una cadena vacía si ha habido un error.
	 */
	private static String decodeFileName(String fileName) {
		// Trace for "a__b c": spaces become "_", giving "a__b_c" with underscores at 1, 2 and 4.
		// The pair 1,2 is consecutive, so index 2 becomes "=", giving "a_=b_c", then "a_b_c" once
		// "=" is removed and "a b c" at the end. "a___b" marks 2 and 3 and ends as "a b".
		int icount;
		int icount2;
		int idx;
		int insIdx;
		char insChar;
		ArrayList list = new ArrayList();
		String fileOk = "";
		try {
			fileName = fileName.replaceAll(" ", "_");
			icount = 0;
			while (icount < fileName.length()) {
				idx = fileName.indexOf("_", icount);
				// Collects each underscore position; the loop stops at the first index with none
				// left.
				if (idx != -1) {
					list.add(idx);
					icount = idx;
				} else {
					break;
				}
				icount++;
			}
			icount2 = list.size();
			if (icount2 != 0) {
				char charArray[] = fileName.toCharArray();
				Object obj = null;
				Object obj2 = null;
				for (int i = 0; i < icount2; i++) {
					obj = list.get(i);
					// The last position has no successor, so the loop ends there.
					if (i + 1 < icount2) {
						obj2 = list.get(i + 1);

						int number = Integer.valueOf(obj.toString());
						int number2 = Integer.valueOf(obj2.toString());
						// Comprobamos que el siguiente es consecutivo.
						if ((number + 1) == number2) {
							// Insertamos un igual si el siguiente carácter es
							// el guion.
							insIdx = number2;
							insChar = '=';
							charArray[insIdx] = insChar;
						}
						obj = null;
						obj2 = null;
					} else {
						break;
					}
				}
				String newfileName = new String(charArray);
				fileName = newfileName;
				fileName = fileName.replaceAll("=", "");
				fileName = fileName.replaceAll("_", " ");
			}
			fileOk = fileName;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return fileOk;
	}

	private void loadAllSignatures() {
		// Rebuilds the signatures panel from scratch in keySet order, so currentSignature ends as
		// the last signature iterated, which showDocumentView then displays; the signer is hidden
		// afterwards.
		Iterator iterator = null;
		Set set = null;
		try {
			if (signatures != null) {
				ArrayList sigViewerList = new ArrayList();

				Object key = null;
				set = signatures.keySet();
				iterator = set.iterator();

				signaturesPanel = null;

				while (iterator.hasNext()) {
					key = iterator.next();
					currentSignature = signatures.get(key);

					addSignatureView(currentSignature);
					sigViewerList.add(signaturesPanel);
				}
			}
			// Panel de centro, ver formato original.
			showDocumentView();
			setSignerVisible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addSignatureView(AbstractSignatureVerifier verifier) {
		// Creates the shared signatures panel on first use and adds one entry per SignatureInfo in
		// the signature's certificate chain; an error stops that signature partway and is only
		// printed.
		SignatureInfo si = null;
		List certChain = null;
		Iterator iterator = null;
		try {
			// Si no existe el panel general lo creamos lo primero.
			if (signaturesPanel == null) {
				signaturesPanel = new SignaturesPanel();
				if ((pendingMessage != null) && (!pendingMessage.equals(""))) {
					signaturesPanel.setPendingError(pendingMessage);
				}
			}
			// Verificador
			certChain = verifier.getCertificateChain();
			iterator = certChain.iterator();

			while (iterator.hasNext()) {
				si = (SignatureInfo) iterator.next();
				signaturesPanel.displaySignature(si);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String resolveExtension(String path, AbstractSignatureVerifier verifier) {
		// Starts from getName3, adding ".htm" for a valid signature; only an empty result asks
		// MimeUtils about the file, and a zip is replaced by the extension inside it. May return
		// null.
		String extension = null;
		try {
			extension = verifier.getName3();

			if (verifier.isValid()) {
				extension += ".htm";
			}
			if ((extension == null) || (extension.equals(""))) {
				try {
					extension = MimeUtils.getExtension2(path);
					if (extension != null) {
						if (extension.equals("zip") || extension.equals("application/zip")) {
							// Recuperamos las extensiones internas del zip.
							extension = FileUtils.getZipExtension(path);
						}
					}
				} catch(Exception ex2) {
					logger.debug2("[getExtension]", ex2);
				}
			}	
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return extension;
	}

	public final void setXslPath(String xsl){
		xslPath = xsl;
	}

	/**
	 * Aplica al Xml la plantilla Xsl que le corresponda.
	 * 
	 * @param path
	 *            El path del Xml.
	 * @param verifier
	 *            La firma del documento, o null.
	 * @return El path del documento a mostrar.
	 */
	private String assignTemplate(String path, AbstractSignatureVerifier verifier) throws IOException {
		// Checked in order: a stylesheet instruction plus a set xslPath with isTemplateAlways uses
		// xslPath; otherwise the instruction's href is used when checkUrl accepts it, else the
		// instruction is removed and a warning shown; with no instruction a set xslPath is used;
		// otherwise the path is returned unchanged. Every transform returns a new HTML temp path.
		String path2 = null;
		PushbackInput input = null;
		try {
			input = new PushbackInput(new FileInputStream(path), null);
			xmlXPathManager reader = new xmlXPathManager(input);

			Node node = reader.find("/processing-instruction('xml-stylesheet')");
			if (node != null) {
				if ((filePath != null) && (xslPath != null) && (!xslPath.equals("")) && ConfigProperties.isTemplateAlways()) {
					try {
						path2 = transformToHtml(path, xslPath);
						return path2;
					} catch (Exception e) {
						throw e;
					}
				}
				// Buscamos el href de la plantilla.
				if (node != null) {
					String pi = node.getTextContent();
					// Splitting on double quotes puts each attribute value right after its name,
					// e.g. type="text/xsl" href="a.xsl" gives " href=" followed by "a.xsl"; a
					// later href replaces an earlier result.
					String[] vals = pi.split("\"");

					for (int i = 0; i< vals.length; i++) {
						if (vals[i].contains("href=")) {
							String url = vals[i+1];
							if (checkUrl(url)) {
								path2 = transformToHtml(path, url);
							} else {
								// La ruta indicada no es un xsl reconocido.
								if (verifier != null) {
									// The instruction is removed from the file named by the
									// verifier's label, which is then shown instead of the source.
									path2 = verifier.getLabel();
									stripStylesheet(path2);
								} else {
									path2 = path;
								}
								JOptionPane.showMessageDialog(null, messages.getString("NoPlantilla"), "Error", JOptionPane.WARNING_MESSAGE);
								return path2;
							}
						}
					}
				}
			} else if ((path != null) && (xslPath != null) && (!xslPath.equals(""))) {
				try {
					path2 = transformToHtml(path, xslPath);
					return path2;
				} catch (Exception e) {
					throw e;
				}
			} else if (path != null) {
				path2 = path;
			} else {
				path2 = File.createTempFile("tmp", ".xml", new File(System.getProperty("java.io.tmpdir"))).getAbsolutePath();
			}
		} catch (Exception e) {
			// Any failure, including an href with nothing after it, shows the source path; the
			// stylesheet instruction is removed only when a verifier was given.
			path2 = path;
			// Eliminamos la asociación para que se pueda visualizar en explorer
			if (verifier != null) {
				stripStylesheet(path2);
			} 
			logger.error("[assignTemplate] Error aplicando plantilla.", e);
			// The error dialog appears only when a template was expected, that is xslPath set or
			// isTemplateAlways.
			if (((xslPath != null) && (!xslPath.equals(""))) || ConfigProperties.isTemplateAlways()) {
				JOptionPane.showMessageDialog(null, messages.getString("NoPlantilla"), "Error", JOptionPane.ERROR_MESSAGE);
			}
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (RuntimeException e) {
					logger.info("[assignTemplate] : Error cerrando UnicodedStream.", e);
				}
			}
		}
		return path2;
	}

	/**
	 * Comprueba si la url apunta a un documento xml o xsl.
	 * 
	 * @param url
	 *            La url de la plantilla.
	 * @return true si el tipo de contenido es xml.
	 */
	private boolean checkUrl(String url) {
		// PathEscaping
		if (url.contains("\\\\")) {
			// Only strings containing a double backslash are touched, and then every backslash
			// becomes "/", so "\\srv\\share\\a.xsl" becomes "//srv/share/a.xsl".
			url = url.replaceAll("\\\\", "/");
		}
		URL urlco = null;
		URLConnection con = null;
		String contentType = "";
		try {
			// A plain file path without a scheme is malformed, and a failed connection leaves the
			// type empty; both give false.
			urlco = new URL(url);
			// Obtenemos el tipo de contenido...
			try {
				con = urlco.openConnection();
				contentType = con.getContentType();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean ok = false;
		// Only text/xml, application/xml and application/xslt+xml prefixes are accepted; a null
		// type is logged and refused.
		if (contentType != null) {
			if (contentType.startsWith("text/xml")) {
				ok = true;
			} else if (contentType.startsWith("application/xml")) {
				ok = true;
			} else if (contentType.startsWith("application/xslt+xml")) {
				ok = true;
			}
		} else {
			logger.error("[CheckUrl] El contentType recogido es nulo.");
		}
		return ok;
	}

	private void showSignaturesView() {
		// Same left-side layout as the end of showDocumentView; nothing happens when no viewer was
		// created, and errors are only printed.
		try {
			if (viewer != null) {

				// SignaturesPanel para la parte inicial de la columna
				splitPane.setDividerLocation(460);

				JPanel panel = new JPanel();

				panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
				panel.add(this.signaturesPanel);

				// Preparamos el panel de firma.
				prepareSignerPanel();

				scrollPane = new JScrollPane(panel);

				splitPane.setLeftComponent(scrollPane);

				Dimension miniDimension = new Dimension(250, 50);
				Dimension prefDimension = new Dimension(300, 50);
				Dimension maxDimension = new Dimension(350, 50);

				scrollPane.setMinimumSize(miniDimension);
				scrollPane.setMaximumSize(maxDimension);
				scrollPane.setPreferredSize(prefDimension);

				removeViewers();
				centerPanel.add(viewer, BorderLayout.CENTER);

				panelState = 1;
			}
		} catch (Throwable thr) {
			thr.printStackTrace();
		}
	}

	public final String getOriginalPath() {
		// After .cipher input this is the decrypted file's path, not the encrypted one.
		return filePath;
	}

	public final HashMap<Integer, AbstractSignatureVerifier> getSignatures() {
		return signatures;
	}

	public final void cleanup() {
		// Detaches the listener and nulls the shared static centerPanel and the viewer; no show or
		// refresh method may run afterwards on any instance.
		if (this.signerPanel != null) {
			this.signerPanel = null;
		}
		if (centerPanel != null) {
			centerPanel.removeAncestorListener(ancestorListener);

			ancestorListener = null;
			centerPanel.removeAll();
			centerPanel = null;
		}
		if (viewer != null) {
			try {
				viewer.finalize();
			} catch (Throwable t) {
				logger.warn("Error finalizando browser.", t);
			}
			viewer = null;
		}
	}

	private void deleteTempImages() {
		// Deletes the files but keeps the array, so a second call tries the same paths again.
		if (pdfImageFiles != null) {
			for (int i = 0; i < pdfImageFiles.length; i++) {
				pdfImageFiles[i].delete();
			}
		}
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	private static String transformToHtml(String xmlPath, String xslPath) throws Exception {
		FileOutputStream fw = null;
		String tmpPath = null;
		try {
			// Writes to a new .html temp file in java.io.tmpdir and returns its path. Secure
			// processing is on, external stylesheets stay reachable for includes, and external
			// DTDs are blocked; factories that reject these attributes are logged and used as they
			// are. Output is HTML in ISO-8859-1.
			File htmlFile = File.createTempFile("tmp", ".html", new File(System.getProperty("java.io.tmpdir")));
			fw = new FileOutputStream(htmlFile);
			TransformerFactory tFactory = TransformerFactory.newInstance();
			// Sin funciones de extensión; las plantillas pueden seguir incluyendo otras.
			tFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			try {
				tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "all");
				tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			} catch (IllegalArgumentException e) {
				logger.debug2("[transformToHtml]", e);
			}
			// xslPath is used as a system id, so it can be a file path or a URL accepted by
			// checkUrl.
			Transformer transformer = tFactory.newTransformer(new StreamSource(xslPath));
			transformer.setOutputProperty(OutputKeys.METHOD, "html");
			transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
			FileInputStream in = new FileInputStream(xmlPath);
			try {
				transformer.transform(new StreamSource(in), new StreamResult(fw));
			} finally {
				in.close();
			}
			tmpPath = htmlFile.getAbsolutePath();
		} finally {
			if (fw != null) {
				fw.close();
			}
		}
		return tmpPath;
	}

	/**
	 * Quita del Xml la instrucción xml-stylesheet.
	 * 
	 * @param xmlPath
	 *            El path del Xml, que se sobrescribe.
	 */
	private static void stripStylesheet(String xmlPath) throws IOException {
		FileOutputStream fw = null;
		try {
			// Parses the file, removes the first stylesheet instruction and writes the document
			// back over the same file. Without an instruction the removal fails before the file is
			// opened, so the file is left unchanged and the error only logged.
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			xmlXPathManager reader = new xmlXPathManager(xmlPath);
			Node node = reader.find("/processing-instruction('xml-stylesheet')");
			node.getParentNode().removeChild(node);
			DOMSource src = new DOMSource(reader.getDocument());
			File xmlOut = new File(xmlPath);
			fw = new FileOutputStream(xmlOut);
			transformer.transform(src, new StreamResult(fw));
		} catch (Exception e) {
			logger.error("[assignTemplate] Error quitando las plantillas.", e);
		} finally {
			if (fw != null) {
				fw.close();
			}
		}
	}

	// Lanza la excepción sin necesidad de declararla.
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
		// The unchecked cast is erased, so checked exceptions pass the compiler; the
		// RuntimeException return type lets callers write "throw sneakyThrow(...)", though it
		// never returns.
		throw (E) thrown;
	}

	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		// "&" is replaced first so the new entities are not escaped again: "a<b&c" becomes
		// "a&lt;b&amp;c".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
