/*
 * Signs one or more files with a certificate chosen from the configuration properties, and asks
 * the user through Swing dialogs where a choice is needed. signFolder makes two passes over the
 * batch. The first fills a SignerCommand, a certificate, a store type, a password and an output
 * path for each index. The second turns each command's arguments into the static settings, calls
 * runSignature, then sends mail notices and copies, moves or deletes originals. runSignature may
 * refresh the trust lists, builds a fresh DocumentSigner and hands it to one format routine, which
 * configures it, signs and writes the output. State travels through instance and static fields, so
 * the properties must be set, and setRootDir and setFileMetadata called, before signFile or
 * signFolder.
 */
package com.valnomex.esigna.signer.gui;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.constants.AppInfo;
import com.valnomex.esigna.api.crypto.certificate.CertificateChecker;
import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.crypto.verify.DocumentSigner;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.PasswordDialog;
import com.valnomex.esigna.api.gui.exceptions.SignatureException2;
import com.valnomex.esigna.api.gui.plugin.PluginHost;
import com.valnomex.esigna.api.gui.plugin.ResultListener;
import com.valnomex.esigna.api.gui.components.CertificatesDialog;
import com.valnomex.esigna.api.gui.components.ProgressBarDialog;
import com.valnomex.esigna.api.gui.components.mail.MailDialog;
import com.valnomex.esigna.api.gui.image.ImageUtil;
import com.valnomex.esigna.api.util.BufferMatcher;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.ExtensionFileFilter;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.api.util.TextUtils;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.components.CertificateFilterMask;
import com.valnomex.esigna.crypto.tsl.exception.TSLException;
import com.valnomex.esigna.crypto.tsl.manager.TSLManager;
import com.valnomex.esigna.crypto.tsl.status.TSLGenerationResult;
import com.valnomex.esigna.crypto.tsp.authorities.TSPAuthorities;
import com.valnomex.esigna.desktop.settings.ConfigKeys;
import com.valnomex.esigna.io.LdapEnvBuilder;
import com.valnomex.esigna.io.MimeUtils;
import com.valnomex.esigna.io.Pkcs11Messages;
import com.valnomex.esigna.setup.config.InitConfig;
import com.valnomex.esigna.viewer.gui.DocumentViewerPanel;
import com.valnomex.esigna.viewer.gui.MailSettings;
import com.valnomex.esigna.viewer.gui.SplashThread;
import com.lowagie.text.PageSize;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStoreException;
import java.security.ProviderException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.security.auth.login.LoginException;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class FileSigner {

    /**
     * Input paths of the current batch, by index. For a PDF renamed next to its original, the
     * ".pdf" ending is cut from this entry itself, so later readers such as the overwrite prompt
     * see the shortened path, while signing reads the untouched SignerCommand.inputPath.
     */
    private String[] filePaths;
    private String savePath;
    /**
     * Output path per index, built in the first pass of signFolder and possibly changed again when
     * the user picks another folder for an existing file; it stays null while no location rule has
     * applied to the file.
     */
    private String[] outputPaths;
    /**
     * Folder picked in the save dialog when the location type is "3". It is asked for once per
     * batch and reused for every later file; an empty string means nothing was picked, which makes
     * the file be skipped.
     */
    private String outputFolder = "";
    /**
     * One command per file; its argument array, built in the second pass, is parsed back into the
     * static settings that runSignature reads.
     */
    private SignerCommand[] signInfos;

    /**
     * Store type of the signature in progress. configureCertificate, loadCertificate,
     * selectCertificate and runSignature all overwrite it, and applyCertificateSource and the PDF
     * routine decide from it how to open the key store.
     */
    private String storeType = "";
    /**
     * storeTypes, signerCertificates and passwords keep a per-index copy of the shared fields
     * taken in the first pass, because those fields change as later files are prepared and the
     * second pass needs each file's own values.
     */
    private String[] storeTypes;

    /**
     * Cached PIN or password, kept in step with AppInfo.logoText: seeded from it at the start of
     * signFolder, cleared before each file when passwords are not saved, and reused by
     * configureCertificate so the user is not asked again.
     */
    private String pin = null;

    /**
     * Every dialog text comes from this bundle, including the suffix that replaces ".pdf" when
     * renaming of signed PDFs is on.
     */
    private ResourceBundle messages = MessageBundles.getBundle("MessagesGUI");

    private JFileChooser fileChooser;
    /**
     * Certificate of the signature in progress. It is not cleared between files, so once a file of
     * the batch has loaded it, the loading steps and password loops that test it for null are
     * skipped for the following files.
     */
    private X509Certificate signerCertificate = null;
    private X509Certificate[] signerCertificates;

    /**
     * Set true only at the end of a format routine that finished; signFolder clears it before each
     * runSignature call and reads it afterwards to set status 1.
     */
    private boolean signed = false;

    /**
     * Bytes returned by the signer, written out by writeEsigFile or writePdfFile.
     */
    private byte[] signedData;

    private Properties properties;

    /**
     * The static settings from here on are shared by all instances and outlive a call. They are
     * refilled per file from the command arguments in signFolder, and a flag that is absent leaves
     * the previous value in place.
     */
    private static boolean showViewer = false;
    private static String operation = "sign";
    private static String pkcs12Password = "";
    private static String signatureFormat = "";
    private static String detachedDataPath = "";
    private static String signatureInputPath = "";
    private static String xlPath = "";
    private static String signatureOutputPath = "";
    /**
     * Empty means no timestamp; a non-empty value raises the level to ES-T, unless XL is
     * requested, and makes the format routines call applyTimestamp.
     */
    private static String timestampAuthority = "";
    /**
     * formatXL and formatLtv are only ever set to true in this class, by applyTimestampAndFormat,
     * so once one file selects XL or LTV, later files and instances keep that level.
     */
    private static boolean formatXL = false;
    private static boolean formatLtv = false;
    /**
     * Decides whether an existing output is replaced; it becomes true from an "-ov 1" argument and
     * false only when the user picks another folder for an existing file.
     */
    private static boolean overwrite = false;
    /**
     * Name of the class-path resource holding the namespace and XPath settings for enveloped XML;
     * an "-en" argument replaces it.
     */
    private static String envelopeProperties = "enveloped.properties";

    /**
     * Visible-image settings for PDF signatures, filled while preparing files; usesImage keeps its
     * earlier value when the user goes on without a missing image.
     */
    private static boolean usesImage = false;
    private static boolean applyToAllPages = false;
    private static String imagePath = "";

    private ResultListener listener;

    /**
     * Starts true; once the user confirms the prompt about signing without verification it becomes
     * false for the rest of this instance, and each format routine then turns chain checking off
     * in the signer.
     */
    private boolean checkCertChain = true;
    /**
     * Set when the user cancels that prompt; signFolder turns it into status 666 for the file and
     * clears it again.
     */
    private boolean userCancelled = false;

    /**
     * Created anew in each runSignature call and set to null in its finally block, so the helper
     * methods that use it only work while runSignature is running.
     */
    private DocumentSigner signer = null;

    /**
     * Password handed to the key store loaders and to signWithAlias for the signature in progress.
     */
    private String certPassword = "";
    private String[] passwords;

    private PluginHost parentHost;

    private ProgressBarDialog progressDialog;

    /**
     * When true, the device-error dialog after a ProviderException in signFolder is not shown.
     */
    private boolean cardBlocked = false;

    /**
     * Map given by setFileMetadata; keepOriginals reads from it a list of detached file paths
     * stored under DocumentViewerPanel.pathDetachedKey.
     */
    private HashMap fileMetadata;

    /**
     * Set by keepOriginals when an original already lies in the output folder; the original is
     * then moved instead of copied to the originals folder, and the "borraroriginal" deletion is
     * skipped.
     */
    private boolean originalsKept = false;

    private TSLManager tslManager;

    /**
     * Root folder of the selection, set by setRootDir; when present, resolveOutputPath keeps the
     * part of each path below it.
     */
    private String rootDir = null;
    /**
     * Quoted so the separator is matched literally by String.split; a lone backslash would be an
     * invalid regular expression.
     */
    private String pathSeparatorPattern = Pattern.quote(File.separator);

    /**
     * Signature metadata read by applyTimestampAndFormat only when its feature is enabled and
     * never cleared, so a value read for one file stays for the next.
     */
    private String reason = null;
    private String location = null;
    private String contactInfo = null;
    private String city = null;
    private String province = null;
    private String postalCode = null;
    private String country = null;
    private String[] commitmentComments = null;
    /**
     * Holds the configured commitment type plus one, e.g. a property of "0" is stored as 1.
     */
    private Integer commitmentType = null;

    private EsignaLogger logger = new EsignaLogger(FileSigner.class.getName());

    /**
     * Only stores the references. signFile and signFolder read the properties directly, so they
     * must be given here or through setProperties before signing.
     */
    public FileSigner(PluginHost parentHost, ResultListener listener, Properties props) {
        try {
            this.parentHost = parentHost;
            this.listener = listener;
            this.properties = props;

        } catch (Throwable e) {
            logger.error("[SignFileProperties] Error inicializando SignFileProperties.", e);
        }

    }

    /**
     * Signs a single file through signFolder and reports the outcome: on status 1 it either opens
     * the signed document in a viewer or shows a success message. Errors are logged, a
     * SignatureException2 is also shown to the user, and the params then returned are the fresh
     * ones built at the start.
     */
    public final SignerParams signFile(String file) {

        SignerParams params = new SignerParams(0);

        try {
            // A missing "mostrar_archivo" makes equals throw a NullPointerException, which the
            // Throwable catch logs, so nothing is signed. showViewer is static and only ever set
            // to true here, so once enabled it stays on for later calls.
            if (properties.getProperty("mostrar_archivo").equals("true")) {
                showViewer = true;
            }
            properties.getProperty("mostrar_panel").equals("true");

            // The one-element list gets the same preparation, prompts and statuses as a batch; the
            // progress dialog stays hidden for a single file.
            SignerParams[] results = signFolder(Arrays.asList(file));
            if (results != null && results.length > 0) {
                params = results[0];

                // signFolder sets status 1 only when the format routine finished and signed is
                // true.
                if (params.status == 1) {

                    if (showViewer) {
                        try {
                            DocumentOpener opener = new DocumentOpener(params.outputPath, parentHost, (byte[]) null);
                            parentHost.refresh();

                            // The splash starts before the opener and is interrupted as soon as
                            // opener.start() returns; the cast needs parentHost to be a JFrame.
                            SplashThread sp = new SplashThread((JFrame) parentHost);
                            sp.start();

                            if (listener != null) {
                                opener.setListener(listener);
                            }

                            opener.start();
                            sp.interrupt();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {

                        // The text reads as the bundle's "File" word, the output path and the
                        // "firmadoOk" phrase, separated by spaces.
                        JOptionPane.showMessageDialog(null,
                                messages.getString("File").concat(" ").concat(params.outputPath).concat(" ")
                                        .concat(messages.getString("firmadoOk")),
                                messages.getString("FirmaCorrecta"),
                                JOptionPane.INFORMATION_MESSAGE);
                    }

                }
            }

        } catch (SignatureException2 e) {
            logger.error("[SingFile] Error durante la firma.", e);
            JOptionPane.showMessageDialog(null, e.describeError(), "Error", JOptionPane.ERROR_MESSAGE);
        } catch (Throwable e) {
            logger.error("[signFile] Error general durante la firma.", e);
        }

        return params;
    }

    /**
     * Signs a list of files in two passes and returns one SignerParams per index. The first pass
     * chooses the format, certificate and output path of each file and stops at the first failed
     * certificate setup. The second signs every file marked for signing, asking about existing
     * outputs. Statuses used here: 1 signed, 0 not signed, -2 skipped for a missing format or an
     * unsupported file, -4 no certificate, 666 cancelled by the user, or an error code from the
     * signer.
     */
    public final SignerParams[] signFolder(List<String> files) throws SignatureException2 {
        String methodName = "[signFolder] ";
        // Entries are created one by one in the first pass, so when that pass stops early the
        // entries after the failing file stay null in the returned array.
        SignerParams[] infos = new SignerParams[files.size()];

        try {

            // Seeds the cached PIN from the global copy so a password saved by an earlier run is
            // reused.
            pin = AppInfo.logoText;
            boolean[] done = new boolean[files.size()];

            outputPaths = new String[files.size()];
            outputFolder = "";
            filePaths = new String[files.size()];
            storeTypes = new String[files.size()];
            signInfos = new SignerCommand[files.size()];
            signerCertificates = new X509Certificate[files.size()];
            passwords = new String[files.size()];
            // 0 means the file is signed in the second pass and 1 that it is skipped; each file
            // starts at 1 once its certificate is set up, and most location branches set 0 once
            // they have an output path.
            int[] endSignProcess = new int[files.size()];

            String renamingString = "";
            // Boolean.valueOf gives false for a missing property, so renaming, forced attached
            // signatures and saved passwords are all off unless their property is "true".
            boolean renamePdf = Boolean.valueOf(properties.getProperty("renombrarFicheroFirmadoPDF"));
            if (renamePdf) {
                renamingString = messages.getString("WizardGUI.Pdf.Renamed");
            }

            boolean sigForceAttached = Boolean.valueOf(properties.getProperty("signatureforceattached"));

            // Collects one line per file that will be switched to a detached format; a non-empty
            // list triggers the confirmation dialog before the second pass.
            String changesFiles = "";

            boolean savePass = Boolean.valueOf(properties.getProperty("guardar_pass"));

            int configResult = 0;

            for (int i = 0; i < files.size(); i++) {

                done[i] = false;
                signInfos[i] = new SignerCommand();

                filePaths[i] = files.get(i).toString();
                File fcFile = new File(filePaths[i]);
                String fileName = fcFile.getName();

                signInfos[i].operation = "sign";
                signInfos[i].inputPath = filePaths[i];

                // Picks the signature format and timestamp authority for the command from the
                // properties and the file type, and refreshes the static and instance metadata the
                // signer uses later.
                applyTimestampAndFormat(signInfos[i], filePaths[i]);

                infos[i] = new SignerParams(0);

                // Without saved passwords the cached PIN and its global copy are cleared before
                // each file, so configureCertificate cannot reuse a previous file's PIN.
                if (savePass == false) {
                    pin = null;
                    AppInfo.logoText = pin;
                }
                // 0 on success and 2 when no password opened the certificate; a non-zero value
                // ends the first pass below and, as the last value left, also skips the signing
                // pass.
                configResult = configureCertificate(signInfos[i], i, savePass);

                // With no certificate yet, loads one by the keystore type configureCertificate put
                // in the command; a format error marks the file -4 and forces configResult to -3.
                if (signerCertificate == null) {
                    try {
                        loadCertificate(signerCertificate, signInfos[i].keystoreType);
                    } catch (EsignFormatterException e) {
                        logger.error(methodName + "Error al recuperar el certificado", e);
                        signed = false;
                        configResult = -3;
                        infos[i].status = -4;
                        infos[i].message = "Error al recuperar el certificado de firma";
                    }
                }

                // Also covers a load that returned normally without a certificate, such as a
                // PKCS#12 load whose error was only printed.
                if (signerCertificate == null) {
                    signed = false;
                    configResult = -3;
                    infos[i].status = -4;
                    infos[i].message = "Error al recuperar el certificado de firma";
                }

                // Copies the shared fields into the per-index arrays, replacing what
                // configureCertificate wrote there, because the second pass signs each file with
                // the values captured here.
                storeTypes[i] = storeType;
                signerCertificates[i] = signerCertificate;
                passwords[i] = certPassword;

                // a failed configuration stops the preparation of the remaining files
                if (configResult == 0) {

                    // Starts as skipped; the format and location rules below clear it once the
                    // file has a usable output path.
                    endSignProcess[i] = 1;

                    // A missing or empty "formato_firmaPDF" marks the file -2 and moves on to the
                    // next file.
                    String defFormato = properties.getProperty("formato_firmaPDF");
                    if ((defFormato != null) && (!defFormato.equals(""))) {
                        // Any PDF format other than "pkcs7" may carry a visible image; when
                        // "incluirImagenPDF" is not "true" the file is signed without one.
                        if (!defFormato.equals("pkcs7")) {
                            if ((properties.getProperty("incluirImagenPDF")).equals("true")) {

                                imagePath = properties.getProperty("rutaImagenPDF");
                                if (imagePath != null && !imagePath.equals("") && (new File(imagePath)).exists()) {
                                    usesImage = true;
                                    endSignProcess[i] = 0;
                                } else {
                                    // The image is missing: the second button (index 1) skips the
                                    // file, while any other answer, closing included, signs it
                                    // without changing usesImage.
                                    int option = JOptionPane.showConfirmDialog(null, messages.getString("Writer.config.noImagenPDF"), messages.getString("aviso"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
                                    if (option == 1) {
                                        endSignProcess[i] = 1;
                                    } else {
                                        endSignProcess[i] = 0;
                                    }
                                }
                            } else {
                                usesImage = false;
                                endSignProcess[i] = 0;
                            }
                            applyToAllPages = Boolean.valueOf(properties.getProperty("applysignaturewidgetallpages"));
                        }

                        // Location type "1" writes next to the original. For "/d/a.pdf", format
                        // "ant" gives "/d/a.pdf.esig"; otherwise it gives "/d/a.pdf.pdf" without
                        // renaming and "/d/a" plus the bundle suffix with it. A non-PDF input
                        // under a non-"ant" format is marked -2 and skipped.
                        if (properties.getProperty("tipo_ubicacion").equals("1")) {
                            if (defFormato.equals("ant")) {
                                outputPaths[i] = filePaths[i] + ".esig";
                                endSignProcess[i] = 0;
                            } else {
                                if (filePaths[i].toLowerCase().endsWith(".pdf")) {
                                    if (renamePdf) {
                                        filePaths[i] = filePaths[i].substring(0, filePaths[i].length() - 4);
                                        outputPaths[i] = filePaths[i].concat(messages.getString("WizardGUI.Pdf.Renamed"));
                                        endSignProcess[i] = 0;
                                    } else {
                                        outputPaths[i] = filePaths[i] + ".pdf";
                                        endSignProcess[i] = 0;
                                    }
                                } else {
                                    infos[i].status = -2;
                                    endSignProcess[i] = 1;
                                }
                            }
                        } else if (properties.getProperty("tipo_ubicacion").equals("2")) {
                            // Location type "2" writes into the fixed folder "ruta_directorio" and
                            // keeps only the input's file name, e.g. "/in/b.pdf" with folder
                            // "/out" gives "/out/b.pdf". The PDF branches keep the endSignProcess
                            // value set by the image step above.
                            File destinoFile = new File(properties.getProperty("ruta_directorio"));
                            String destino = destinoFile.getAbsolutePath();
                            if (destino != null) {
                                // The last token after splitting on the separator is the file
                                // name.
                                StringTokenizer stringTokenizer = new StringTokenizer(filePaths[i], File.separator);
                                String whereFile = "";
                                while (stringTokenizer.hasMoreTokens()) {
                                    whereFile = stringTokenizer.nextToken();
                                }
                                if (defFormato.equals("ant")) {
                                    outputPaths[i] = destino + File.separator + whereFile + ".esig";
                                    endSignProcess[i] = 0;
                                } else {
                                    if (filePaths[i].toLowerCase().endsWith(".pdf")) {
                                        if (whereFile.toLowerCase().endsWith(".pdf")) {
                                            outputPaths[i] = destino.concat(File.separator).concat(whereFile);
                                            // Renaming applies here only when a file of that name
                                            // already exists in the destination, replacing its
                                            // last four characters, ".pdf", with the bundle
                                            // suffix.
                                            if (renamePdf) {
                                                File f = new File(outputPaths[i]);
                                                if (f.exists()) {
                                                    outputPaths[i] = outputPaths[i].substring(0, outputPaths[i].length() - 4)
                                                            .concat(messages.getString("WizardGUI.Pdf.Renamed"));
                                                }
                                            }
                                        } else {
                                            outputPaths[i] = destino.concat(File.separator).concat(whereFile).concat(".pdf");
                                            if (renamePdf) {
                                                File f = new File(outputPaths[i]);
                                                if (f.exists()) {
                                                    outputPaths[i] = outputPaths[i].substring(0, outputPaths[i].length() - 4)
                                                            .concat(messages.getString("WizardGUI.Pdf.Renamed"));
                                                }
                                            }
                                        }
                                    } else {
                                        // Non-PDF inputs under a non-"ant" format get ".esig"
                                        // appended, e.g. "/out/c.txt.esig".
                                        outputPaths[i] = destino + File.separator + whereFile + ".esig";
                                        endSignProcess[i] = 0;
                                    }
                                }
                                // Keeps the input's parent folder under the destination, e.g.
                                // "/in/sub/b.pdf" goes to "/out/sub/b.pdf", replacing the path
                                // computed above; "ant" then appends ".esig", and renaming cuts
                                // the last four characters before adding the suffix.
                                if (properties.getProperty("guardarfirmadocarpetaoriginal") != null
                                        && Boolean.valueOf(properties.getProperty("guardarfirmadocarpetaoriginal"))) {
                                    outputPaths[i] = resolveOutputPath(filePaths[i], destino, "firmado");
                                    if ((properties.getProperty("formato_firmaPDF")).equals("ant")) {
                                        outputPaths[i] = outputPaths[i].concat(".esig");
                                    } else {
                                        if (renamePdf) {
                                            outputPaths[i] = outputPaths[i].substring(0, outputPaths[i].length() - 4).concat(messages.getString("WizardGUI.Pdf.Renamed"));
                                        }
                                    }
                                } else if ((properties.getProperty("formato_firmaPDF")).equals("pdf")) {
                                    // The endsWith check stops the suffix from being added twice
                                    // when a branch above already renamed the path.
                                    if (renamePdf && outputPaths[i].toLowerCase().endsWith(".pdf") && !outputPaths[i].endsWith(renamingString)) {
                                        outputPaths[i] = outputPaths[i].substring(0, outputPaths[i].length() - 4).concat(messages.getString("WizardGUI.Pdf.Renamed"));
                                    }
                                }

                            }

                        } else if (properties.getProperty("tipo_ubicacion").equals("3")) {
                            if ("ant".equals(defFormato)) {
                                if (outputFolder.equals("")) {
                                    outputFolder = chooseSaveLocation(filePaths[i], ".esig");
                                }
                                if (!outputFolder.equals("")) {
                                    outputPaths[i] = outputFolder + File.separator + fileName;
                                    endSignProcess[i] = 0;
                                } else {
                                    endSignProcess[i] = 1;
                                }
                            } else {
                                if (outputFolder.equals("")) {
                                    outputFolder = chooseSaveLocation(filePaths[i], ".pdf");
                                }
                                if (!outputFolder.equals("")) {
                                    outputPaths[i] = outputFolder + File.separator + fileName;
                                    endSignProcess[i] = 0;
                                } else {
                                    endSignProcess[i] = 1;
                                }
                            }

                            if (properties.getProperty("guardarfirmadocarpetaoriginal") != null) {
                                if (Boolean.valueOf(properties.getProperty("guardarfirmadocarpetaoriginal"))) {
                                    // Keeps the input's parent folder below the chosen folder, the
                                    // way resolveOutputPath does for type "2".
                                    outputPaths[i] = resolveOutputPath(filePaths[i], new File(outputPaths[i]).getParent(), "firmado");
                                }
                            }

                            // Adds the extension: "xades" always gets ".esig", a PDF input gets
                            // ".pdf" if missing and is renamed when that file exists, and anything
                            // else gets ".esig", e.g. folder "/out" and "c.txt" under pkcs7 give
                            // "/out/c.txt.esig".
                            if (endSignProcess[i] == 0 && !outputPaths[i].endsWith(".esig")) {
                                if ((properties.getProperty("formato_firmaCA")).equals("xades")) {
                                    outputPaths[i] = outputPaths[i] + ".esig";
                                } else {
                                    if (filePaths[i].toLowerCase().endsWith(".pdf")) {
                                        if (!(outputPaths[i].toLowerCase()).endsWith(".pdf")) {
                                            outputPaths[i] = outputPaths[i] + ".pdf";
                                            if (renamePdf) {
                                                File f = new File(outputPaths[i]);
                                                if (f.exists()) {
                                                    outputPaths[i] = outputPaths[i].substring(0, outputPaths[i].length() - 4) + messages.getString("WizardGUI.Pdf.Renamed");
                                                }
                                            }
                                        } else {
                                            if (renamePdf) {
                                                File f = new File(outputPaths[i]);
                                                if (f.exists()) {
                                                    outputPaths[i] = outputPaths[i].substring(0, outputPaths[i].length() - 4) + messages.getString("WizardGUI.Pdf.Renamed");
                                                }
                                            }
                                        }
                                    } else {
                                        outputPaths[i] = outputPaths[i] + ".esig";
                                        endSignProcess[i] = 0;
                                    }
                                }
                            }
                        }

                        // large files cannot be signed attached, switch them to the detached format
                        if (isLargeFile(signInfos[i].inputPath, signInfos[i].signatureFormat) && !sigForceAttached) {
                            changesFiles = changesFiles + "- " + signInfos[i].inputPath + "." + CryptoUtils.LINE_SEPARATOR;
                            if (outputPaths[i] != null) {
                                // A PDF output becomes a detached signature file beside it: any
                                // renaming suffix is turned back into ".pdf" and ".esig" is
                                // appended, e.g. "/out/a" plus the suffix becomes
                                // "/out/a.pdf.esig".
                                if (outputPaths[i].toLowerCase().endsWith(".pdf")) {

                                    if (renamePdf) {
                                        int idx = outputPaths[i].indexOf(renamingString);
                                        if (idx >= 0) {
                                            outputPaths[i] = outputPaths[i].substring(0, idx) + ".pdf";
                                        }
                                    }
                                    outputPaths[i] = outputPaths[i] + ".esig";
                                }
                            }

                            // isLargeFile reports true only for these two formats, so one of these
                            // branches is always taken.
                            if (signInfos[i].signatureFormat.equals("xades_enveloping")) {
                                signInfos[i].setSignatureFormat("xades_enveloping_detached");
                            } else if (signInfos[i].signatureFormat.equals("pkcs7_attached")) {
                                signInfos[i].setSignatureFormat("pkcs7_detached");
                            }
                        }

                    } else {
                        infos[i].status = -2;
                        continue;
                    }

                } else {
                    break;
                }
            }

            // configResult is reassigned by configureCertificate for every prepared file. So only
            // the value left by the last file reached decides whether the signing pass runs.
            if (configResult == 0) {

                // 0 is the accept button; cancel or closing the dialog skips the whole signing
                // pass, leaving each status as prepared.
                int proceed = 0;
                if (!changesFiles.equals("")) {
                    Object[] options = {messages.getString("aceptar"), messages.getString("cancelar")};
                    proceed = JOptionPane.showOptionDialog(null,
                            messages.getString("TooBigFile") + CryptoUtils.LINE_SEPARATOR + CryptoUtils.LINE_SEPARATOR
                                    + changesFiles + CryptoUtils.LINE_SEPARATOR
                                    + messages.getString("signfileproperties.toobigfile.defaultformat")
                                    + CryptoUtils.LINE_SEPARATOR + CryptoUtils.LINE_SEPARATOR
                                    + "                                                                   "
                                    + messages.getString("signfileproperties.toobigfile.defaultformat.confirm"),
                            messages.getString("aviso"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                            null, options, options[1]);
                }

                if (proceed == 0) {

                    String dialogTitle = messages.getString("sign_folder");

                    Toolkit miToolkit = Toolkit.getDefaultToolkit();
                    Dimension miDimension = miToolkit.getScreenSize();
                    int alto = miDimension.height;
                    int ancho = miDimension.width;
                    // The progress dialog is built and centred on every run but shown only for
                    // batches of more than one file; paintNow draws it at once instead of waiting
                    // for a queued repaint. Centring example: a 1920-pixel screen and a 400-pixel
                    // dialog give x = 760.
                    progressDialog = new ProgressBarDialog(100, dialogTitle, parentHost.getWindow());
                    progressDialog.setModal(false);
                    progressDialog.pack();
                    int x = (ancho - progressDialog.getWidth()) / 2;
                    int y = (alto - progressDialog.getHeight()) / 2;
                    progressDialog.setLocation(x, y);
                    paintNow(progressDialog);
                    progressDialog.setVisible(false);
                    progressDialog.getProgress().count = 0;
                    progressDialog.setProgress(0);
                    paintNow(progressDialog);
                    if (files.size() > 1) {
                        progressDialog.setVisible(true);
                    }

                    for (int i = 0; i < files.size(); i++) {

                        if (files.size() > 1) {
                            // Progress before each file: for 3 files the bar shows 0, 33 and 66,
                            // and the finally block hides it rather than showing 100.
                            progressDialog.setProgress(i * 100 / files.size());
                            paintNow(progressDialog);
                        }

                        // asks again while the user has not decided where to write an existing output
                        while (!done[i]) {

                            // Files left at 1 in the first pass are not signed; their status
                            // becomes 0 unless it was already -2.
                            if (endSignProcess[i] == 0) {

                                if (outputPaths[i] != null) {

                                    File fileSaved = new File(outputPaths[i]).getAbsoluteFile();

                                    // Creates missing output folders before the existence check.
                                    if (!fileSaved.getParentFile().exists()) {
                                        fileSaved.getParentFile().mkdirs();
                                    }

                                    // Existing output: the first button keeps the path and marks
                                    // overwrite; the second asks for another folder, with an
                                    // ".esig" filter whatever the format, and keeps the file name.
                                    // Closing the dialog matches neither button, so the question
                                    // repeats.
                                    if (fileSaved.exists()) {
                                        while (!done[i]) {
                                            String value = "Si";
                                            Object[] options = {value, "No"};
                                            int option = JOptionPane.showOptionDialog(null, messages.getString("file.exist"), messages.getString("file.existTit"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, value);
                                            if (option == 0) {
                                                signInfos[i].setOverwrite(Integer.toString(1));
                                                done[i] = true;
                                            } else if (option == 1) {
                                                String saveLocation = chooseSaveLocation(filePaths[i], ".esig");
                                                if (!saveLocation.equals("")) {
                                                    // The new folder is not checked for a file of the
                                                    // same name; the command is marked to overwrite
                                                    // there as well.
                                                    outputPaths[i] = saveLocation + File.separator + new File(outputPaths[i]).getName();
                                                    signInfos[i].setOverwrite(Integer.toString(1));
                                                    done[i] = true;
                                                    // Static flag; the argument parsing below sets it
                                                    // back to true if the command carries "-ov 1".
                                                    overwrite = false;
                                                } else {
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        done[i] = true;
                                    }

                                    // When the folder choice was cancelled, continue re-enters the
                                    // outer while, so the overwrite question is asked again until
                                    // the user decides.
                                    if (!done[i]) {
                                        infos[i].status = 0;
                                        continue;
                                    }

                                    infos[i].outputPath = outputPaths[i];
                                    signInfos[i].outputPath = outputPaths[i];

                                    // Builds the command's argument array from its fields once the
                                    // output path is final.
                                    signInfos[i].buildArguments();

                                    String[] params = signInfos[i].arguments;

                                    // Reads the arguments as flag and value pairs: a flag starts
                                    // with "-" and is compared without it in lower case, a value
                                    // that also starts with "-" is ignored, and a null flag or
                                    // "nulo" marks an unused slot. Each recognised flag overwrites
                                    // one static setting.
                                    for (int j = 0; j < params.length; j += 2) {

                                        if (params[j] != null && !params[j].equals("nulo")) {
                                            if (params[j].startsWith("-")) {
                                                String param = params[j].substring(1).toLowerCase();
                                                if (!params[j + 1].startsWith("-")) {
                                                    String value = params[j + 1];

                                                    if (param.equals("op")) {
                                                        operation = value;
                                                    } else if (param.equals("sf")) {
                                                        // Unlisted format values are ignored, so
                                                        // signatureFormat keeps the format of an earlier
                                                        // file.
                                                        if (value.equals("pkcs7_detached") || value.equals("pkcs7_attached") || value.equals("xades_enveloping") || value.equals("pdf") || value.equals("xades_enveloped") || value.equals("xades_enveloping_detached")) {
                                                            signatureFormat = value;
                                                        }
                                                    } else if (param.equals("sd")) {
                                                        detachedDataPath = value;
                                                    } else if (param.equals("so")) {
                                                        signatureOutputPath = value;
                                                    } else if (param.equals("si")) {
                                                        signatureInputPath = value;
                                                    } else if (param.equals("xl")) {
                                                        xlPath = value;
                                                    } else if (param.equals("ts")) {
                                                        timestampAuthority = value;
                                                    } else if (param.equals("pw")) {
                                                        pkcs12Password = value;
                                                    } else if (param.equals("en")) {
                                                        envelopeProperties = value;
                                                    } else if (param.equals("ov")) {
                                                        if (value != null && value.equals("1")) {
                                                            overwrite = true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    try {
                                        // Reset so status and signed describe only this attempt.
                                        infos[i].status = 0;
                                        signed = false;
                                        runSignature(storeTypes[i], signerCertificates[i], passwords[i]);

                                    } catch (ProviderException pe) {
                                        String pkiExcep = pe.getMessage();
                                        if (pkiExcep.equals(Pkcs11Messages.deviceErrorMessage)) {

                                            try {
                                                CryptoUtils cu = new CryptoUtils();
                                                cu.getStoresPKCS11();

                                            } catch (ProviderException pe2) {
                                                throw new ProviderException(pe2.getLocalizedMessage());

                                            } catch (Exception e2) {
                                                e2.printStackTrace();
                                            }

                                            // The device message is shown unless
                                            // setCardBlocked(true) was called.
                                            if (!cardBlocked) {
                                                String firstLine = messages.getString("signfileproperties.error.blockcarddevice");
                                                String secondLine = messages.getString("signfileproperties.error.blockcarddevice2");
                                                String thirdLine = messages.getString("signfileproperties.error.blockcarddevice3");

                                                String finalMessage = firstLine.concat("\n").concat(secondLine).concat("\n").concat(thirdLine);

                                                JOptionPane.showMessageDialog(null, finalMessage,
                                                        messages.getString("error"), JOptionPane.ERROR_MESSAGE);
                                            }
                                        } else if (pkiExcep.equals(Pkcs11Messages.tokenRemovedMessage)) {

                                            JOptionPane.showMessageDialog(null, messages.getString("signfileproperties.error.cardisnotpresent"),
                                                    messages.getString("aviso"), JOptionPane.WARNING_MESSAGE);

                                            try {
                                                infos[i].status = 0;
                                                runSignature(storeTypes[i], signerCertificates[i], passwords[i]);

                                            } catch (Exception ex) {
                                                logger.error(methodName + "Error durante la firma.", ex);
                                            }
                                        }

                                    } catch (SignatureException2 e) {
                                        logger.error(methodName + "Error durante la firma.", e);

                                        // Code 1 leaves the status at 0, any other code becomes
                                        // the file's status, and the readable message is stored
                                        // either way.
                                        int error = e.getCode();
                                        if (error != 1) {
                                            infos[i].status = error;
                                        }
                                        infos[i].message = e.describeError();

                                    } catch (EsignFormatterException e2) {
                                        logger.error(methodName + "Error durante la firma.", e2);

                                        int error = e2.getErrorCode();
                                        if (error != 1) {
                                            infos[i].status = error;
                                        }
                                        infos[i].message = e2.getMessageForCode(error);
                                    }
                                    // Only after a finished signature: mail notice, copies of
                                    // detached originals, then copying, moving or deleting the
                                    // input.
                                    if (signed) {
                                        infos[i].status = 1;

                                        notifyByMail(signInfos[i].inputPath, signInfos[i].outputPath, signInfos[i].signatureFormat);

                                        keepOriginals(fileMetadata, signInfos[i].signatureFormat, signInfos[i].inputPath, signInfos[i].outputPath);

                                        // With "check_original", the input goes to "rutaoriginal"
                                        // under its own name, e.g. "/in/a.pdf" to "/arch/a.pdf",
                                        // or below the matching subfolder when
                                        // "guardaroriginalcarpetaoriginal" is on; it is moved
                                        // instead of copied when keepOriginals found it already
                                        // beside the output.
                                        if (Boolean.valueOf(properties.getProperty("check_original"))) {
                                            File originalfc = new File(signInfos[i].inputPath);
                                            String ruta = originalfc.getAbsolutePath();
                                            String[] f = ruta.split(pathSeparatorPattern);
                                            String fichero = f[f.length - 1];

                                            String originalSavePath = properties.getProperty("rutaoriginal").concat(File.separator).concat(fichero);

                                            if (properties.getProperty("guardaroriginalcarpetaoriginal") != null) {
                                                if (Boolean.valueOf(properties.getProperty("guardaroriginalcarpetaoriginal"))) {
                                                    originalSavePath = resolveOutputPath(ruta, properties.getProperty("rutaoriginal"), "original");
                                                }
                                            }
                                            if (!originalsKept) {
                                                FileUtils.copyFile(signInfos[i].inputPath, originalSavePath);

                                            } else {
                                                FileUtils.moveFile(signInfos[i].inputPath, originalSavePath);
                                            }
                                        } else if (!originalsKept) {
                                            String originalBorrar = (String) properties.get("borraroriginal");
                                            if (originalBorrar != null && originalBorrar.equals("true")) {
                                                // Deletes through files.get(i), the path as given,
                                                // not filePaths[i], which may have lost its ".pdf"
                                                // ending.
                                                File fileBorrar = new File(files.get(i));
                                                fileBorrar.delete();
                                            }
                                        }

                                    } else if (userCancelled) {
                                        // 666 marks a file whose signing the user cancelled; the
                                        // flag is cleared for the next file.
                                        infos[i].status = 666;
                                        userCancelled = false;
                                    }

                                } else {
                                    infos[i].status = 0;
                                }
                            } else if (infos[i].status != -2) {
                                infos[i].status = 0;
                            }

                            // One attempt per file; the while repeats only through the continue
                            // above.
                            break;
                        }
                    }
                }
            }

            // Without saved passwords the PIN is wiped from both copies once the batch ends.
            if (!(Boolean.valueOf(properties.getProperty("guardar_pass")))) {
                AppInfo.logoText = "";
                pin = "";
            }

            return infos;
        } catch (SignatureException2 e) {
            throw e;
        } catch (Exception e) {
            logger.error(methodName + "Error firmando directorio.", e);
            return infos;
        } finally {
            // Runs on every exit, returns and thrown exceptions alike.
            if (progressDialog != null) {
                progressDialog.setVisible(false);
                progressDialog.dispose();
            }
        }
    }

    /**
     * Lets the host suppress the device-error dialog in signFolder.
     */
    public final void setCardBlocked(boolean blockedCard) {
        cardBlocked = blockedCard;
    }

    /** Loads the envelope settings (namespace and XPaths of an enveloped XML) into props, closing the resource. */
    private static void loadEnvelopeProperties(Properties props) throws IOException {
        // The resource is looked up relative to the package of PropertiesManager, so a plain name
        // must sit beside that class.
        InputStream envStream = PropertiesManager.class.getResourceAsStream(envelopeProperties);
        try {
            props.load(envStream);
        } finally {
            if (envStream != null) {
                envStream.close();
            }
        }
    }

    /**
     * Fills the command's timestamp authority and signature format from the properties and the
     * file type, and reads the location, commitment and contact settings into fields. Returns true
     * when a format was set for a PDF in "pdf" format or a non-PDF in xades or pkcs7; PDF inputs
     * signed as xades or pkcs7 also get a format but reach the final false.
     */
    private boolean applyTimestampAndFormat(SignerCommand currentInfo, String originalFile) {

        // No timestamp setting, or an empty one, marks the command with "nulo" and clears the
        // static authority.
        if (properties.getProperty("sello_tiempo") != null) {
            if (!properties.getProperty("sello_tiempo").equals("")) {

                // Each recognised authority key is copied into the command unchanged; an unlisted
                // key leaves the command's authority as it was.
                if (properties.getProperty("autority_timestamp").equals("accv")) {
                    currentInfo.setTimestampAuthority("accv");
                }
                else if (properties.getProperty("autority_timestamp").equals("camerfirma")) {
                    currentInfo.setTimestampAuthority("camerfirma");
                }
                else if (properties.getProperty("autority_timestamp").equals("camerfirmaTSU2")) {
                    currentInfo.setTimestampAuthority("camerfirmaTSU2");
                }
                else if (properties.getProperty("autority_timestamp").equals("camerfirma_test")) {
                    currentInfo.setTimestampAuthority("camerfirma_test");
                }
                else if (properties.getProperty("autority_timestamp").equals("policy")) {
                    currentInfo.setTimestampAuthority("policy");
                }
                else if (properties.getProperty("autority_timestamp").equals("url")) {
                    currentInfo.setTimestampAuthority("url");
                }
                else if (properties.getProperty("autority_timestamp").equals("fnmt_ape")) {
                    currentInfo.setTimestampAuthority("fnmt_ape");
                }
                else if (properties.getProperty("autority_timestamp").equals("fnmt")) {
                    currentInfo.setTimestampAuthority("fnmt");
                }
                else if (properties.getProperty("autority_timestamp").equals("gse")) {
                    currentInfo.setTimestampAuthority("gse");
                }
                else if (properties.getProperty("autority_timestamp").equals("certicamarapro")) {
                    currentInfo.setTimestampAuthority("certicamarapro");
                } else if (properties.getProperty("autority_timestamp").equals("certicamarapre")) {
                    currentInfo.setTimestampAuthority("certicamarapre");
                }
            } else {
                currentInfo.setTimestampAuthority("nulo");
                timestampAuthority = "";
            }
        } else {
            currentInfo.setTimestampAuthority("nulo");
            timestampAuthority = "";
        }

        if (Boolean.valueOf(properties.getProperty("enablesignaturelocation"))) {
            location = properties.getProperty("pdfsignaturelocation");
            city = properties.getProperty("signaturelocationcity");
            province = properties.getProperty("signaturelocationprovince");
            postalCode = properties.getProperty("signaturelocationpostalcode");
            country = properties.getProperty("signaturelocationcountry");
        }

        if (Boolean.valueOf(properties.getProperty("enablesignaturecommitments"))) {
            reason = properties.getProperty("pdfsignaturereason");
            String comments = properties.getProperty("signaturecommitmentcomment");
            if (comments != null) {
                commitmentComments = new String[1];
                commitmentComments[0] = comments;
            }
            String type = properties.getProperty("signaturecommitmenttype");
            if (type != null) {
                if (!type.isEmpty()) {
                    // Integer.valueOf throws on a non-numeric value, which ends signFolder's
                    // preparation through its generic catch.
                    commitmentType = Integer.valueOf(type) + 1;
                }
            }
        }

        if (Boolean.valueOf(properties.getProperty("enablesignaturepdfcontactinfo"))) {
            contactInfo = properties.getProperty("pdfsignaturecontactinfo");
        }

        // For PDF inputs "formato_firmaPDF" = "pdf" wins; otherwise "formato_firmaCA" picks xades
        // or pkcs7, and "archivo_ind" selects the detached variant.
        if (originalFile.toLowerCase().endsWith(".pdf")) {
            if (properties.getProperty("formato_firmaPDF") != null
                    && properties.getProperty("formato_firmaPDF").equals("pdf")) {
                currentInfo.setSignatureFormat("pdf");

                // LTV is only requested for the PDF format, and runSignature uses it only when a
                // timestamp authority is also set.
                if (Boolean.valueOf(properties.getProperty("signatureformatltv"))) {
                    formatLtv = true;
                }
                return true;

            }
            else if (properties.getProperty("formato_firmaCA") != null
                    && properties.getProperty("formato_firmaCA").equals("xades")) {
                if (Boolean.valueOf(properties.getProperty("archivo_ind"))) {
                    currentInfo.setSignatureFormat("xades_enveloping_detached");
                } else {
                    currentInfo.setSignatureFormat("xades_enveloping");
                }

                if (Boolean.valueOf(properties.getProperty("signatureformatxl"))) {
                    formatXL = true;
                }
            } else if (properties.getProperty("formato_firmaCA").equals("pkcs7")) {
                if (properties.getProperty("archivo_ind").equals("true")) {
                    currentInfo.setSignatureFormat("pkcs7_detached");
                } else {
                    currentInfo.setSignatureFormat("pkcs7_attached");
                }

                if (Boolean.valueOf(properties.getProperty("signatureformatxl"))) {
                    formatXL = true;
                }
            }
        }
        else {
            // For non-PDF inputs only "xades" and "pkcs7" are recognised; any other value sets no
            // format and returns false.
            if (properties.getProperty("formato_firmaCA").equals("xades")) {

                Properties props = new Properties();
                try {
                    loadEnvelopeProperties(props);
                    if (originalFile.endsWith(".xml")) {
                        // The file is read up to BinaryUtil.maxFileSize and searched for the
                        // namespace from the envelope settings; only names ending in lower-case
                        // ".xml" are checked.
                        BufferMatcher bufferbM = new BufferMatcher(BinaryUtil.readFileInChunks(new File(originalFile), BinaryUtil.maxFileSize));

                        // an XML in the configured namespace gets an enveloped signature
                        if (bufferbM.containsAllInOrder(new String[]{props.getProperty("namespace")})) {
                            currentInfo.setSignatureFormat("xades_enveloped");
                        } else {
                            if (properties.getProperty("archivo_ind").equals("true")) {
                                currentInfo.setSignatureFormat("xades_enveloping_detached");
                            } else {
                                currentInfo.setSignatureFormat("xades_enveloping");
                            }
                        }
                    } else {
                        if (properties.getProperty("archivo_ind").equals("true")) {
                            currentInfo.setSignatureFormat("xades_enveloping_detached");
                        } else {
                            currentInfo.setSignatureFormat("xades_enveloping");
                        }

                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (Boolean.valueOf(properties.getProperty("signatureformatxl"))) {
                    formatXL = true;
                }
                return true;
            } else if (properties.getProperty("formato_firmaCA").equals("pkcs7")) {
                if (properties.getProperty("archivo_ind").equals("true")) {
                    currentInfo.setSignatureFormat("pkcs7_detached");
                } else {
                    currentInfo.setSignatureFormat("pkcs7_attached");
                }

                if (Boolean.valueOf(properties.getProperty("signatureformatxl"))) {
                    formatXL = true;
                }
                return true;
            }

        }
        return false;
    }

    /**
     * Sets keystore type, password and store type of one file from "tipo_certificado": "2" for
     * system or device repositories, "3" for a PKCS#12 file, "4" for credentials from ConfigKeys,
     * anything else for the interactive chooser. Returns 2 when no password opened the certificate
     * and 0 otherwise, including when no repository value matched.
     */
    private int configureCertificate(SignerCommand fileInfo, int i, boolean savePass) {
        // Clears this index first so a branch that sets nothing leaves no values from a previous
        // call.
        storeTypes[i] = "";
        passwords[i] = "";
        signerCertificates[i] = null;

        if (properties.getProperty("tipo_certificado").equals("2")) {

            if (properties.getProperty("windowsrepository") != null) {
                if (properties.getProperty("windowsrepository").equals("STORE_WINDOWS")) {

                    fileInfo.setKeystoreType("windows");
                    storeTypes[i] = "WINDOWS";
                    storeType = "WINDOWS";

                }
                else if (properties.getProperty("windowsrepository").equals("DNIE")) {

                    fileInfo.setKeystoreType("pkcs11");
                    pin = AppInfo.logoText;

                    if ((pin != null) && (!(pin.equals("")))) {
                        fileInfo.passwordFlag = "-pw";
                        fileInfo.password = pin;
                    }
                    storeTypes[i] = "PKCS11";
                    storeType = "SmartCard";
                }
                else if (properties.getProperty("windowsrepository").equals("SYSGILLO")) {

                    // The device values from here on are handled alike: pkcs11 keystore, the
                    // cached PIN as password when non-empty but without the "-pw" flag, and
                    // "PKCS11" as store type.
                    fileInfo.setKeystoreType("pkcs11");
                    pin = AppInfo.logoText;

                    if ((pin != null) && (!(pin.equals("")))) {
                        fileInfo.password = pin;
                    }
                    storeTypes[i] = "PKCS11";
                    storeType = "PKCS11";
                }
                else if (properties.getProperty("windowsrepository").equals("JAVACARD")) {

                    fileInfo.setKeystoreType("pkcs11");
                    pin = AppInfo.logoText;

                    if ((pin != null) && (!(pin.equals("")))) {
                        fileInfo.password = pin;
                    }
                    storeTypes[i] = "PKCS11";
                    storeType = "PKCS11";
                }
                else if (properties.getProperty("windowsrepository").equals("SIEMENSCARD")) {

                    fileInfo.setKeystoreType("pkcs11");
                    pin = AppInfo.logoText;

                    if ((pin != null) && (!(pin.equals("")))) {
                        fileInfo.password = pin;
                    }
                    storeTypes[i] = "PKCS11";
                    storeType = "PKCS11";
                }
                else if (properties.getProperty("windowsrepository").equals("ETOKEN")) {

                    fileInfo.setKeystoreType("pkcs11");
                    pin = AppInfo.logoText;

                    if ((pin != null) && (!(pin.equals("")))) {
                        fileInfo.password = pin;
                    }
                    storeTypes[i] = "PKCS11";
                    storeType = "PKCS11";
                }
                else if (properties.getProperty("windowsrepository").equals("CLAUER")) {

                    fileInfo.setKeystoreType("pkcs11");
                    pin = AppInfo.logoText;

                    if ((pin != null) && (!(pin.equals("")))) {
                        fileInfo.password = pin;
                    }
                    storeTypes[i] = "PKCS11";
                    storeType = "PKCS11";
                }
                else if (properties.getProperty("windowsrepository").equals("FEITIAN_FTSMARTCARD")) {

                    fileInfo.setKeystoreType("pkcs11");
                    pin = AppInfo.logoText;

                    if ((pin != null) && (!(pin.equals("")))) {
                        fileInfo.password = pin;
                    }
                    storeTypes[i] = "PKCS11";
                    storeType = "PKCS11";
                }
                else if (properties.getProperty("windowsrepository").equals("FEITIAN_STOREPASS2000")) {

                    fileInfo.setKeystoreType("pkcs11");
                    pin = AppInfo.logoText;

                    if ((pin != null) && (!(pin.equals("")))) {
                        fileInfo.password = pin;
                    }
                    storeTypes[i] = "PKCS11";
                    storeType = "PKCS11";
                }
            }
            // Returns 0 even when "windowsrepository" is absent or unknown, in which case no
            // keystore type is set here.
            return 0;

        } else if (properties.getProperty("tipo_certificado").equals("3")) {
            // Type "3": the PKCS#12 file from "ruta_certP12" is passed with the "-pd" flag.
            fileInfo.setKeystoreType("pkcs12");

            fileInfo.p12PathFlag = "-pd";
            fileInfo.p12Path = properties.getProperty("ruta_certP12");

            // A cached PIN is used directly without prompting.
            if ((pin != null) && (!pin.equals(""))) {
                fileInfo.passwordFlag = "-pw";
                fileInfo.password = pin;
                passwords[i] = pin;
                pkcs12Password = pin;

                storeType = "PKCS12";
                storeTypes[i] = storeType;

            } else {

                String password = null;

                if (savePass) {
                    // A saved global password, when non-empty, is used without asking.
                    password = AppInfo.logoText;
                    if (!password.equals("")) {
                        fileInfo.passwordFlag = "-pw";
                        fileInfo.password = password;
                        storeTypes[i] = "PKCS12";
                        passwords[i] = password;

                        storeType = "PKCS12";
                        certPassword = password;
                    } else {
                        // up to three attempts to open the PKCS#12 file
                        int tries = 0;
                        // pkcs12Password is set before each load because loadCertificate reads it;
                        // the loop ends early once a certificate loads, and a failed load is only
                        // logged, so each failure uses up one attempt.
                        while (signerCertificate == null && tries < 3) {
                            password = askPassword();
                            try {
                                pkcs12Password = password;
                                loadCertificate(signerCertificate, "pkcs12");

                            } catch (Exception e) {
                                logger.error("Error seleccionando certificado", e);
                            }
                            signerCertificates[i] = signerCertificate;
                            tries++;
                        }
                        // After three failed attempts the keystore type becomes "mostrar" and 2 is
                        // returned, which ends signFolder's preparation.
                        if (signerCertificate == null && tries > 2) {
                            fileInfo.setKeystoreType("mostrar");
                            return 2;
                        }

                        fileInfo.passwordFlag = "-pw";
                        fileInfo.password = password;

                        storeTypes[i] = "PKCS12";
                        passwords[i] = password;

                        storeType = "PKCS12";
                        certPassword = password;

                        // The working password is stored globally so later files do not prompt
                        // again.
                        AppInfo.logoText = password;
                        pin = password;
                    }

                } else {
                    int tries = 0;
                    while (signerCertificate == null && tries < 3) {
                        password = askPassword();
                        try {
                            pkcs12Password = password;
                            loadCertificate(signerCertificate, "pkcs12");
                        } catch (Exception e1) {
                            logger.error("[]", e1);
                        }
                        signerCertificates[i] = signerCertificate;
                        tries++;
                    }

                    // Also stored globally; loadCertificate reads AppInfo.subtitle for type "4",
                    // and selectCertificate copies it into AppInfo.logoText.
                    AppInfo.subtitle = password;

                    if (signerCertificate == null && tries > 2) {
                        fileInfo.setKeystoreType("mostrar");
                        return 2;
                    }

                    fileInfo.passwordFlag = "-pw";
                    fileInfo.password = password;
                    certPassword = password;

                    passwords[i] = certPassword;

                    storeType = "PKCS12";
                    storeTypes[i] = storeType;

                    pin = password;
                }
            }
            return 0;
        } else if (properties.getProperty("tipo_certificado").equals("4")) {

            // Type "4": ConfigKeys decides between a PKCS#12 credential and a PKCS#11 certificate.
            if (ConfigKeys.getPkcs12().toLowerCase().equals("pkcs12")) {
                fileInfo.setKeystoreType("pkcs12");

                fileInfo.p12PathFlag = "-pd";
                fileInfo.p12Path = ConfigKeys.getUserCertificate();

                if ((pin != null) && (!pin.equals(""))) {
                    fileInfo.passwordFlag = "-pw";
                    fileInfo.password = pin;
                } else if (savePass) {
                    String password = AppInfo.logoText;
                    if (!password.equals("")) {
                        fileInfo.passwordFlag = "-pw";
                        fileInfo.password = password;
                        storeTypes[i] = "PKCS12";
                        pin = password;
                        passwords[i] = password;

                        storeType = "PKCS12";
                        certPassword = password;
                    } else {
                        int tries = 0;
                        while (signerCertificate == null && tries < 3) {
                            password = askPassword();
                            try {
                                pkcs12Password = password;
                                // For type "4" loadCertificate reads the password from
                                // AppInfo.subtitle, so it is set before each attempt.
                                AppInfo.subtitle = password;
                                loadCertificate(signerCertificate, "pkcs12");
                            } catch (Exception e1) {
                                logger.error("Error seleccionando certificado", e1);
                            }
                            signerCertificates[i] = signerCertificate;
                            tries++;
                        }

                        if (signerCertificate == null && tries > 2) {
                            fileInfo.setKeystoreType("mostrar");
                            return 2;
                        }

                        fileInfo.passwordFlag = "-pw";
                        fileInfo.password = password;

                        storeTypes[i] = "PKCS12";
                        pin = password;
                        passwords[i] = password;

                        storeType = "PKCS12";
                        certPassword = password;
                        AppInfo.logoText = password;
                    }

                } else {
                    // Without a cached or saved password there is a single prompt; a null answer
                    // returns 2.
                    String pass = askPassword();
                    AppInfo.logoText = pass;
                    if (pass == null) {
                        return 2;
                    }
                    fileInfo.passwordFlag = "-pw";
                    fileInfo.password = pass;

                    storeTypes[i] = "PKCS12";
                    pin = pass;
                    passwords[i] = pass;
                    storeType = "PKCS12";
                    certPassword = pass;
                }
                try {
                    // Loads the certificate from the base64 PKCS#12 bytes with the cached PIN; a
                    // failure only prints the trace and leaves this index without a certificate.
                    byte[] certBytes = BinaryUtil.decodeBase64(ConfigKeys.getP12Bytes());
                    ByteArrayInputStream bis = new ByteArrayInputStream(certBytes);
                    signerCertificates[i] = CertificateChecker.loadP12Certificate(bis, pin);

                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else if (ConfigKeys.getPkcs12().toLowerCase().equals("pkcs11")) {
                fileInfo.setKeystoreType("pkcs11");
                // The PKCS#11 case reads the certificate from the bytes of the configured base64
                // text.
                byte[] certBytes = ConfigKeys.getP11B64().getBytes();
                ByteArrayInputStream bis = new ByteArrayInputStream(certBytes);
                signerCertificates[i] = CertificateChecker.readCertificate(bis);
            }

            return 0;
        } else {
            // Any other type defers to the certificate chooser when loadCertificate later runs
            // with "mostrar".
            fileInfo.setKeystoreType("mostrar");
        }

        return 0;
    }

    /**
     * Shows a password dialog centred on screen and returns whatever getPassword reports once
     * setVisible returns.
     */
    private static String askPassword() {
        PasswordDialog password = new PasswordDialog(new JFrame(), true);
        password.setLocationRelativeTo(null);
        password.setVisible(true);
        return password.getPassword();
    }

    /**
     * Shows a save dialog in the input's folder and returns the folder the dialog was in when
     * approved, or an empty string when cancelled. The proposed name is the input name for a PDF
     * not signed as "ant", otherwise the name plus the extension, e.g. "/in/a.txt" with ".esig"
     * proposes "a.txt.esig". Callers append their own file name to the returned folder.
     */
    private String chooseSaveLocation(String selectedFileName, String extension) {
        fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(messages.getString("guardaren"));
        String shortFileName = FileUtils.getFileName(selectedFileName);
        // The folder is everything before the first occurrence of the short name in the full path.
        String path = selectedFileName.substring(0, selectedFileName.indexOf(shortFileName));
        fileChooser.setCurrentDirectory(new File(path));
        if (selectedFileName.toLowerCase().endsWith(".pdf")
                && !(properties.getProperty("formato_firmaPDF")).equals("ant")) {
            fileChooser.setSelectedFile(new File(shortFileName));
        } else {
            fileChooser.setSelectedFile(new File((shortFileName) + extension));
        }
        // An empty extension filters by the input's own extension instead.
        if (extension != null) {
            if (!extension.equals("")) {
                fileChooser.setFileFilter(new ExtensionFileFilter(extension));
            } else {
                fileChooser.setFileFilter(new ExtensionFileFilter(".".concat(FileUtils.getExtension(shortFileName))));
            }
        }
        fileChooser.setMinimumSize(new Dimension(300, 200));
        String destinationFile = "";
        int returnVal = fileChooser.showSaveDialog(parentHost.getPanel());

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            if (fileChooser.getSelectedFile() != null) {
                // savePath gets ".pdf" for a PDF in "pdf" format, otherwise ".esig", each only
                // when missing.
                savePath = fileChooser.getSelectedFile().getPath();
                if (selectedFileName.toLowerCase().endsWith(".pdf")
                        && (properties.getProperty("formato_firmaPDF")).equals("pdf")) {
                    if (!savePath.toLowerCase().endsWith(".pdf")) {
                        savePath = savePath + ".pdf";
                    }
                } else if (!savePath.endsWith(".esig")) {
                    savePath = savePath + ".esig";
                }
                destinationFile = fileChooser.getCurrentDirectory().getAbsolutePath();
            }
        }

        return destinationFile;
    }

    /**
     * Asks only when doCheck is true: OK returns true, while cancel or closing returns false and
     * sets userCancelled. Without the check it returns true at once.
     */
    private boolean confirmCertCheck(boolean doCheck) {
        boolean confirm = false;
        try {
            if (doCheck) {
                int option = JOptionPane.showConfirmDialog(null, messages.getString("noverifysignercert"), messages.getString("aviso"), JOptionPane.OK_CANCEL_OPTION);

                if (option == 0) {
                    confirm = true;
                } else {
                    userCancelled = true;
                    confirm = false;
                }
            } else {
                confirm = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return confirm;
    }

    /**
     * Signs the current file from the static settings. In order it refreshes the trust lists when
     * configured, creates a DocumentSigner, stores the store type, certificate and password for
     * the helpers, asks for confirmation, and passes the signer to the routine for
     * signatureFormat. Error code 28 becomes CERT_NOT_CONFIGURED, ProviderException passes
     * unchanged, and other throwables become EsignFormatterException. An unlisted format signs
     * nothing and leaves signed false.
     */
    private void runSignature(String mode, X509Certificate certificate, String certificatePassword) throws SignatureException2, EsignFormatterException {

        try {
            try {

                // Both paths must be configured; relative ones are taken from user.dir, e.g.
                // "conf" gives "<user.dir>/conf/" plus InitConfig.tslConfigFileName.
                if (InitConfig.isTslConfigured() == true) {

                    String tslConfigPath = PropertiesManager.lookupProperty("trust-config", "trustconfigpath", null, false);
                    String jksTslPath = PropertiesManager.lookupProperty("trust-config", "jkstslpath", null, false);
                    String userFolder = System.getProperty("user.dir");

                    File trustList = null;
                    File jksTsl = null;

                    if (tslConfigPath != null) {
                        String trustListPath = tslConfigPath + File.separator + InitConfig.tslConfigFileName;
                        trustList = new File(trustListPath);

                        if (!trustList.isAbsolute()) {
                            trustListPath = userFolder + File.separator + trustListPath;
                            trustList = new File(trustListPath);
                        }

                    } else {
                        throw new SignatureException2(SignatureException2.TRUST_LIST_GENERAL_ERROR);
                    }

                    if (jksTslPath != null) {
                        jksTsl = new File(jksTslPath);

                        if (!jksTsl.isAbsolute()) {
                            jksTslPath = userFolder + File.separator + jksTslPath;
                            jksTsl = new File(jksTslPath);
                        }

                    } else {
                        throw new SignatureException2(SignatureException2.TRUST_LIST_GENERAL_ERROR);
                    }

                    tslManager = new TSLManager(trustList.getAbsolutePath(), jksTsl.getAbsolutePath());

                    List<TSLGenerationResult> results = tslManager.generateTSLs();
                    boolean verifiedOk = true;
                    // A single unverified list refuses signing with TRUST_LIST_ERROR; only when
                    // all lists verify is the JKS updated from them.
                    for (int i = 0; i < results.size(); i++) {
                        TSLGenerationResult result = results.get(i);

                        if (result.getMessageCode() == TSLGenerationResult.notVerifiedCode) {
                            verifiedOk = false;
                            break;
                        }
                    }
                    if (verifiedOk == true) {

                        tslManager.updateJKSFromTSLConfig();

                    } else {
                        throw new SignatureException2(SignatureException2.TRUST_LIST_ERROR);
                    }
                }

            } catch (SignatureException2 e) {
                throw e;
            } catch (TSLException e) {
                throw new SignatureException2(SignatureException2.TRUST_LIST_GENERAL_ERROR, e);

            } catch (Exception e) {
                throw new SignatureException2(SignatureException2.TRUST_LIST_GENERAL_ERROR, e);
            }

            // Any failure creating the signer is reported as LICENSE_CHECK_ERROR.
            try {
                signer = new DocumentSigner();

            } catch (Throwable e) {
                throw new SignatureException2(SignatureException2.LICENSE_CHECK_ERROR);
            }

            // The helpers read these fields rather than parameters.
            storeType = mode;
            signerCertificate = certificate;
            certPassword = certificatePassword;

            boolean doCheck = Boolean.valueOf(properties.getProperty("checksignercert"));

            boolean confirm = confirmCertCheck(doCheck);

            // When the user cancels, nothing is signed, signed stays false and signFolder records
            // the cancellation.
            if (confirm == true) {

                // Once the user accepts signing without verification, chain checking is turned off
                // for this and every later signature of the instance.
                if (doCheck) {
                    checkCertChain = false;
                }

                String hccOpen = "hcc";
                try {
                    String directory = System.getProperty("user.dir");
                    String feature = "test";
                    String resourceType = ".exe";
                    // Builds "<user.dir>/test/hcc.exe" and runs it only for that repository value
                    // when "checkdniform" is true; any failure is printed and signing goes on.
                    String hccFile = directory.concat(File.separator).concat(feature).concat(File.separator).concat(hccOpen).concat(resourceType);

                    String repositoryName = properties.getProperty("windowsrepository");
                    boolean checkDniForm = Boolean.valueOf(properties.getProperty("checkdniform"));

                    if (repositoryName != null && repositoryName.equals("DNIE") && checkDniForm) {
                        Runtime run3 = Runtime.getRuntime();
                        run3.exec(hccFile);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }


                // With an LDAP server configured and a mode other than "0", an environment without
                // authentication is passed to the signer.
                if (!ConfigKeys.getLdapServer().equals("")) {
                    if (!ConfigKeys.getLdapMode().equals("0")) {
                        String authLDAP = LdapEnvBuilder.noAuthMethod;
                        HashMap ldapMap = LdapEnvBuilder.buildLdapEnvironment(ConfigKeys.getLdapServer(), ConfigKeys.getLdapBaseDn(), authLDAP);
                        signer.setDigestMap(ldapMap);
                    }
                }

                signer.setUseTimestamp(true);

                // 41943040 bytes is 40 MiB, the same limit isLargeFile uses to switch attached
                // formats to detached.
                signer.setMaxFileSize(41943040L);

                if (signatureFormat.equals("pkcs7_detached")) {

                    signCms(true);
                } else if (signatureFormat.equals("pkcs7_attached")) {

                    signCms(false);
                } else if (signatureFormat.equals("xades_enveloping")) {

                    signXades(false);
                } else if (signatureFormat.equals("xades_enveloping_detached")) {

                    signXades(true);
                } else if (signatureFormat.equals("xades_enveloped")) {

                    // Enveloped XML: the XPath parameters and namespace come from the envelope
                    // resource.
                    try {
                        signer.setFormat("XADES");
                        Properties props = new Properties();
                        loadEnvelopeProperties(props);
                        String prefix = props.getProperty("xpath");
                        String imprefix = props.getProperty("bxpath");
                        String filterPrefix = props.getProperty("namespace");
                        signer.setXpathParams(prefix, imprefix, filterPrefix);

                        signer.setRepository(storeType);
                        signer.signingCertificate = signerCertificate;
                        signer.setEngine("DEFAULT");

                        // Level: ES-XL when requested, else ES-T when a timestamp authority is
                        // set, else ES; signCms and signXades choose the same way.
                        if (formatXL) {
                            signer.setSignatureLevel("ES-XL");
                        } else if (!timestampAuthority.equals("")) {
                            signer.setSignatureLevel("ES-T");
                        } else {
                            signer.setSignatureLevel("ES");
                        }
                        // The signing date is set before the timestamp credentials are applied.
                        signer.setSigningDateValue(new Date());

                        if (!timestampAuthority.equals("")) {
                            signer.setTextSignatureValue(timestampAuthority);
                            applyTimestamp();
                        }

                        signer.setMetadata(city, province, postalCode, country);

                        if (commitmentType != null) {
                            signer.addCommitmentInfo(commitmentComments, commitmentType, signer.getCommitmentVersion());
                        }

                        applySignatureFiles(false);

                        applyCertificateSource();

                        if (!checkCertChain) {
                            signer.setChainCheck(false);
                        }

                        signedData = signer.signWithAlias(certPassword);

                        writeEsigFile();

                        signed = true;

                    } catch (SignatureException2 e) {
                        // Pattern shared by the format routines: signer exceptions pass through
                        // unchanged, and anything else clears signed and becomes an
                        // EsignFormatterException with the same message.
                        throw e;
                    } catch (EsignFormatterException e) {
                        signed = false;
                        throw e;
                    } catch (IOException e) {
                        signed = false;
                        e.printStackTrace();
                        throw new EsignFormatterException(e.getMessage());
                    } catch (Exception e) {
                        signed = false;
                        e.printStackTrace();
                        throw new EsignFormatterException(e.getMessage());
                    } catch (Throwable e) {
                        signed = false;
                        e.printStackTrace();
                        throw new EsignFormatterException(e.getMessage());
                    }

                } else if (signatureFormat.equals("pdf")) {

                    try {
                        signer.setFormat("PADES_FS");

                        signer.setRepository(storeType);
                        signer.signingCertificate = signerCertificate;
                        signer.setEngine("DEFAULT");

                        File signatureFile = null;
                        // The input must exist and be detected as application/pdf; any other type
                        // fails with code 104.
                        if (!signatureInputPath.equals("")) {
                            signatureFile = new File(signatureInputPath);
                            if (!signatureFile.exists()) {
                                throw new SignatureException2(SignatureException2.SIGN_FILE_MISSING);
                            }

                            String mimeType = MimeUtils.getMimeType3(signatureFile.getAbsolutePath());
                            if (!mimeType.toLowerCase().equals("application/pdf")) {
                                throw new EsignFormatterException("El archivo que desea firmar no es de tipo PDF.", 104);
                            }
                            signer.addFileWithType(signatureFile, mimeType);
                        }

                        // The output's folder is created before the signer writes to it.
                        File signedFile = new File(signatureOutputPath);

                        File signedFileFolder = new File(signedFile.getParent());
                        signedFileFolder.mkdirs();

                        signer.setDocumentPath(signatureOutputPath);

                        signer.setSigningDateValue(new Date());

                        // LTV needs both the LTV setting and a timestamp authority; otherwise the
                        // basic PAdES level is used.
                        if (formatLtv && !timestampAuthority.isEmpty()) {
                            signer.setSignatureLevel("PADES_CADES_BES_LTV");
                        } else {
                            signer.setSignatureLevel("PADES_BASIC");
                        }

                        if (!timestampAuthority.equals("")) {
                            signer.setTextSignatureValue(timestampAuthority);
                            applyTimestamp();
                        }

                        // appearance: x;y;width;height;page;lastPage;imageSize;flags...;fixed rectangle
                        String position = properties.getProperty("ubicacionImagenPDF");
                        if (position == null || position.equals("")) {
                            // Default when nothing is configured: a 198 by 91 box at (0, 0), page
                            // -1, image size 100, the first five content flags on, reason,
                            // location and contact off, not raised, not fixed, and an A4-sized
                            // fixed rectangle. A configured value needs at least 21 fields; fewer
                            // makes the array access throw, which ends as an
                            // EsignFormatterException.
                            position = "0.0;0.0;198.0;91.0;-1;true;100;true;true;true;true;true;false;false;false;false;false;0.0;0.0;".concat(Float.toString(PageSize.A4.getWidth())).concat(";").concat(Float.toString(PageSize.A4.getHeight()));
                        }
                        String[] dataAppearance = position.split(";");
                        float visibleX = Float.valueOf(dataAppearance[0]);
                        float visibleY = Float.valueOf(dataAppearance[1]);
                        float width = Float.valueOf(dataAppearance[2]);
                        float height = Float.valueOf(dataAppearance[3]);
                        int page = Integer.valueOf(dataAppearance[4]);
                        boolean lastPage = Boolean.valueOf(dataAppearance[5]);
                        int imgSize = Integer.valueOf(dataAppearance[6]);
                        boolean isReason = Boolean.valueOf(dataAppearance[7]);
                        boolean isIssuer = Boolean.valueOf(dataAppearance[8]);
                        boolean isTime = Boolean.valueOf(dataAppearance[9]);
                        boolean usesLogo = Boolean.valueOf(dataAppearance[10]);
                        boolean showFile = Boolean.valueOf(dataAppearance[11]);
                        boolean showReason = Boolean.valueOf(dataAppearance[12]);
                        boolean showLocation = Boolean.valueOf(dataAppearance[13]);
                        boolean showContact = Boolean.valueOf(dataAppearance[14]);
                        boolean raisedFlag = Boolean.valueOf(dataAppearance[15]);
                        boolean fixedPos = Boolean.valueOf(dataAppearance[16]);
                        float fixedX = Float.valueOf(dataAppearance[17]);
                        float fixedY = Float.valueOf(dataAppearance[18]);
                        float fixedWidth = Float.valueOf(dataAppearance[19]);
                        float fixedHeight = Float.valueOf(dataAppearance[20]);

                        // Each non-empty value is handed to the signer; an empty one turns off its
                        // visible field.
                        if (reason != null && !reason.equals("")) {
                            signer.setLocation(reason);

                        } else {
                            showReason = false;
                        }

                        if (location != null && !location.equals("")) {
                            signer.setContact(location);

                        } else {
                            showLocation = false;
                        }
                        if (contactInfo != null && !contactInfo.equals("")) {
                            signer.setReason(contactInfo);

                        } else {
                            showContact = false;
                        }

                        signer.applyVisualFields(true, isReason, isIssuer, isTime, usesLogo, showFile, false, showReason, showLocation, showContact);

                        if (fixedPos) {
                            signer.setRectangle(fixedX, fixedY, fixedWidth, fixedHeight);
                        }

                        // With a readable image, it is embedded as base64 with font size 7; page
                        // -1 keeps the rectangle without a page number, lastPage selects page -1,
                        // and otherwise the given page is used. A missing image file falls back to
                        // font size 10 with the same placement.
                        if (usesImage) {
                            if (imagePath != null && !imagePath.equals("") && (new File(imagePath)).exists()) {

                                byte[] content = BinaryUtil.readFileInChunks(new File(imagePath), BinaryUtil.maxFileSize);
                                String bData = BinaryUtil.encodeBase64Text(content);
                                signer.addDigitalizedImage(bData);

                                signer.setVisualFontSize(7.0F);
                                signer.setFlagRaised(raisedFlag);

                                if (page == -1) {
                                    signer.setVisibleRectangle(visibleX, visibleY, width, height);
                                } else {
                                    if (!lastPage) {
                                        signer.setPageNumber(page);
                                    } else {
                                        signer.setPageNumber(-1);
                                    }
                                    signer.setVisibleRectangle(visibleX, visibleY, width, height);
                                }
                            } else {
                                signer.setVisualFontSize(10.0F);
                                if (page == -1) {
                                    signer.setVisibleRectangle(visibleX, visibleY, width, height);
                                } else {
                                    if (!lastPage) {
                                        signer.setPageNumber(page);
                                    } else {
                                        signer.setPageNumber(-1);
                                    }
                                    signer.setVisibleRectangle(visibleX, visibleY, width, height);
                                }
                            }

                        } else {
                            // Without an image the box moves down by the scaled image height, 35
                            // at size 100: size 50 gives (int) 17.5 = 17, so y 0 becomes -17.
                            signer.setVisualFontSize(10.0F);
                            int imageHeight = (int) (35.0 * (float) imgSize / 100.0);
                            visibleY = visibleY - (float) imageHeight;

                            if (page != -1) {
                                if (!lastPage) {
                                    signer.setPageNumber(page);
                                } else {
                                    signer.setPageNumber(-1);
                                }
                            }
                            signer.setVisibleRectangle(visibleX, visibleY, width, height);
                        }

                        // Passes the setting that applies the signature widget to all pages.
                        signer.setOverrideDefaults(applyToAllPages);

                        // PKCS#12 stores are opened from the ConfigKeys path for type "4" or from
                        // "ruta_certP12"; every other store type is opened by alias.
                        if (storeType.equals("PKCS12")) {

                            if (properties.getProperty("tipo_certificado").equals("4")) {
                                signer.loadKeyStoreWithPassword(ConfigKeys.getUserCertificate(), certPassword);
                            } else {
                                signer.loadKeyStoreWithPassword(properties.getProperty("ruta_certP12"),
                                        certPassword);
                            }

                        } else {
                            signer.loadKeyStoreByAlias(certPassword);
                        }

                        if (!checkCertChain) {
                            signer.setChainCheck(false);
                        }

                        signedData = signer.signWithAlias(certPassword);

                        // The PDF is written only when the signer returned bytes.
                        if (signedData != null) {
                            writePdfFile();
                        }

                        signed = true;

                    } catch (SignatureException2 e) {
                        throw e;
                    } catch (EsignFormatterException e) {
                        signed = false;
                        throw e;
                    } catch (IOException e) {
                        signed = false;
                        e.printStackTrace();
                        throw new EsignFormatterException(e.getMessage());
                    } catch (Exception e) {
                        signed = false;
                        e.printStackTrace();
                        throw new EsignFormatterException(e.getMessage());
                    } catch (Throwable e) {
                        signed = false;
                        e.printStackTrace();
                        throw new EsignFormatterException(e.getMessage());
                    }
                }
            }
        } catch (SignatureException2 e) {
            signed = false;
            throw e;
        } catch (EsignFormatterException e) {
            signed = false;
            if (e.getErrorCode() == 28) {
                throw new SignatureException2(SignatureException2.CERT_NOT_CONFIGURED);

            } else {
                throw e;
            }
        } catch (ProviderException e) {
            throw e;
        } catch (Throwable e) {
            signed = false;
            String methodName = "[Signature] ";
            logger.error(methodName + "Error durante el proceso de firma", e);
            throw new EsignFormatterException(e.getMessage());
        } finally {
            signer = null;
        }
    }

    /**
     * CMS signature, detached or attached. The steps run in order: format and repository, level,
     * data, date, timestamp credentials, key store, chain check, metadata and commitment, then
     * signing and writing the ".esig" output. A ProviderException here has no catch of its own and
     * so becomes an EsignFormatterException.
     */
    protected final void signCms(boolean detached) throws SignatureException2, EsignFormatterException {
        try {
            signer.setFormat("CMS");
            signer.setDetached(detached);
            signer.setRepository(storeType);
            signer.signingCertificate = signerCertificate;
            signer.setEngine("DEFAULT");

            if (formatXL) {
                signer.setSignatureLevel("ES-XL");
            } else if (!timestampAuthority.equals("")) {
                signer.setSignatureLevel("ES-T");
            } else {
                signer.setSignatureLevel("ES");
            }

            applySignatureFiles(false);

            signer.setSigningDateValue(new Date());

            if (!timestampAuthority.equals("")) {
                signer.setTextSignatureValue(timestampAuthority);
                applyTimestamp();
            }

            applyCertificateSource();

            if (!checkCertChain) {
                signer.setChainCheck(false);
            }

            signer.setMetadata(city, province, postalCode, country);

            if (commitmentType != null) {
                signer.addCommitmentInfo(commitmentComments, commitmentType,
                        signer.getCommitmentVersion());
            }

            signedData = signer.signWithAlias(certPassword);

            writeEsigFile();

            signed = true;

        } catch (SignatureException2 e) {
            throw e;
        } catch (EsignFormatterException e) {
            signed = false;
            throw e;
        } catch (IOException e) {
            signed = false;
            e.printStackTrace();
            throw new EsignFormatterException(e.getMessage());
        } catch (Exception e) {
            signed = false;
            e.printStackTrace();
            throw new EsignFormatterException(e.getMessage());
        } catch (Throwable e) {
            signed = false;
            e.printStackTrace();
            throw new EsignFormatterException(e.getMessage());
        }
    }

    /**
     * XAdES enveloping signature; detached sets both the signer's flag and whether
     * applySignatureFiles references the data instead of adding it.
     */
    private void signXades(boolean detached) throws SignatureException2, EsignFormatterException {
        try {
            signer.setFormat("XADES_FS");
            signer.setRepository(storeType);
            signer.signingCertificate = signerCertificate;
            signer.setEngine("DEFAULT");

            if (formatXL) {
                signer.setSignatureLevel("ES-XL");
            } else if (!timestampAuthority.equals("")) {
                signer.setSignatureLevel("ES-T");
            } else {
                signer.setSignatureLevel("ES");
            }

            signer.setSigningDateValue(new Date());

            if (!timestampAuthority.equals("")) {
                signer.setTextSignatureValue(timestampAuthority);
                applyTimestamp();
            }

            signer.setDetached(detached);

            applySignatureFiles(detached);

            // The signer writes to signatureOutputPath, whose folder is created first.
            File signedFile = new File(signatureOutputPath);

            File signedFileFolder = new File(signedFile.getParent());
            signedFileFolder.mkdirs();

            signer.setDocumentPath(signatureOutputPath);

            applyCertificateSource();

            if (!checkCertChain) {
                signer.setChainCheck(false);
            }

            signer.setMetadata(city, province, postalCode, country);

            if (commitmentType != null) {
                signer.addCommitmentInfo(commitmentComments, commitmentType,
                        signer.getCommitmentVersion());
            }

            // The image is added only when enabled and the file exists.
            if (usesImage && imagePath != null && !imagePath.equals("") && (new File(imagePath)).exists()) {
                byte[] content = BinaryUtil.readFileInChunks(new File(imagePath), BinaryUtil.maxFileSize);

                String bData = BinaryUtil.encodeBase64Text(content);
                signer.addDigitalizedImage(bData);
            }

            signedData = signer.signWithAlias(certPassword);

            // outside a desktop application the signer hands the bytes back and deletes its file
            if (signedData != null) {
                writeEsigFile();
            }

            signed = true;

        } catch (SignatureException2 e) {
            throw e;
        } catch (ProviderException e) {
            throw e;
        } catch (EsignFormatterException e) {
            signed = false;
            throw e;
        } catch (IOException e) {
            signed = false;
            e.printStackTrace();
            throw new EsignFormatterException(e.getMessage());
        } catch (Exception e) {
            signed = false;
            e.printStackTrace();
            throw new EsignFormatterException(e.getMessage());
        } catch (Throwable e) {
            signed = false;
            e.printStackTrace();
            throw new EsignFormatterException(e.getMessage());
        }
    }

    /**
     * Loads the signer certificate into signerCertificate for a keystore type; the certificate
     * argument is only passed on to selectCertificate. "windows" reads it from "certBase64",
     * "pkcs12" opens the configured PKCS#12 with the stored password, and "pkcs11", "mostrar" or
     * null open the chooser. The store type then decides the password: PKCS11 takes
     * AppInfo.subtitle and WINDOWS an empty one.
     */
    private void loadCertificate(X509Certificate certificate, String fmt) throws SignatureException2, EsignFormatterException {
        if (fmt != null) {
            if (fmt.equals("windows")) {
                String certB64 = properties.getProperty("certBase64");
                ByteArrayInputStream certStream = new ByteArrayInputStream(certB64.getBytes());
                signerCertificate = CertificateChecker.readCertificate(certStream);

            } else if (fmt.equals("pkcs12")) {

                // Any PKCS#12 failure, such as a wrong password, is only printed and leaves
                // signerCertificate unchanged, which lets the retry loops in configureCertificate
                // try again.
                try {
                    if (properties.getProperty("tipo_certificado").equals("4")) {

                        byte[] certBytes = BinaryUtil.decodeBase64(ConfigKeys.getP12Bytes());
                        ByteArrayInputStream bis = new ByteArrayInputStream(certBytes);
                        signerCertificate = CertificateChecker.loadP12Certificate(bis, AppInfo.subtitle);
                        certPassword = AppInfo.subtitle;
                    } else {
                        // The stream is closed in the finally block whether or not loading
                        // succeeds.
                        FileInputStream fis = new FileInputStream(properties.getProperty("ruta_certP12"));
                        try {
                            signerCertificate = CertificateChecker.loadP12Certificate(fis, pkcs12Password);
                        } finally {
                            fis.close();
                        }
                        certPassword = pkcs12Password;
                    }
                    storeType = "PKCS12";

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (fmt.equals("pkcs11")) {
                selectCertificate(2, certificate);

            } else if (fmt.equals("mostrar")) {
                selectCertificate(3, certificate);
            }
        }
        else {
            selectCertificate(3, certificate);
        }

        // Other store types, PKCS12 and "SmartCard" among them, keep the password set above.
        if (storeType.equals("PKCS11")) {
            certPassword = AppInfo.subtitle;
        }
        else if (storeType.equals("WINDOWS")) {
            certPassword = "";
        }
    }

    public final void setProperties(Properties properties) {
        this.properties = properties;
    }

    /**
     * Adds the data to sign. Detached text from "-sd" comes first, added as text or, with an "-xl"
     * file, as XML bytes with that file; otherwise the "-si" file is added embedded or by
     * reference, with the "-xl" file as transform when given. A missing "-xl" or input file, or no
     * data at all, throws SignatureException2.
     */
    private void applySignatureFiles(boolean detached) throws EsignFormatterException, SignatureException2, IOException {
        String pdfToSign = "";

        if (!detachedDataPath.equals("")) {
            if (xlPath.equals("")) {
                signer.addPendingText(detachedDataPath);
            } else {
                File detachedFile = new File(xlPath);
                if (detachedFile.exists()) {
                    signer.addXmlBytes(detachedDataPath.getBytes(), detachedFile);
                } else {
                    throw new SignatureException2(SignatureException2.XSL_FILE_MISSING, "(" + xlPath + ")");
                }
            }
        } else if (!signatureInputPath.equals("")) {
            File si = new File(signatureInputPath);
            if (si.exists()) {
                // The MIME type is detected only for files under 40 MiB; larger ones are added
                // with an empty type string.
                if (si.length() < 41943040L) {
                    pdfToSign = MimeUtils.getMimeType3(si.getAbsolutePath());
                }

                if (xlPath.equals("")) {
                    if (!detached) {
                        signer.addFileWithType(si, pdfToSign);
                    } else {
                        signer.addFileReference(si, pdfToSign, true);

                    }
                } else {
                    File xlFile = new File(xlPath);
                    if (xlFile.exists()) {
                        if (!detached) {
                            signer.addFileWithTransform(si, xlFile);
                        } else {
                            signer.addFileReferenceWithCopy(si, pdfToSign, xlFile, true);
                        }
                    } else {
                        throw new SignatureException2(SignatureException2.XSL_FILE_MISSING, "(" + xlPath + ")");
                    }
                }
            } else {
                throw new SignatureException2(SignatureException2.SIGN_FILE_MISSING);
            }
        } else {
            throw new SignatureException2(SignatureException2.NO_SIGN_DATA);
        }
    }

    /**
     * Opens the key store for the current store type: PKCS#12 from the ConfigKeys path for type
     * "4" or from "ruta_certP12", WINDOWS and the other listed store from a null stream, and
     * anything else by alias, always with certPassword.
     */
    private void applyCertificateSource() throws EsignFormatterException, KeyStoreException, LoginException {
        if (storeType.equals("PKCS12")) {
            if (properties.getProperty("tipo_certificado").equals("4")) {
                signer.loadKeyStoreWithPassword(ConfigKeys.getUserCertificate(), certPassword);
            } else {
                signer.loadKeyStoreWithPassword(properties.getProperty("ruta_certP12"), certPassword);
            }
        }
        else if (storeType.equals("WINDOWS") || storeType.equals("FIREFOX")) {
            signer.loadKeyStoreFromStream(null, certPassword);
        }
        else {
            signer.loadKeyStoreByAlias(certPassword);
        }
    }

    /**
     * Writes signedData to signatureOutputPath, adding ".esig" unless the path ends with ".esig"
     * or, in any case, ".pdf", e.g. "/out/a.txt" becomes "/out/a.txt.esig". An existing file is
     * left as is unless overwrite is set, and the caller still marks the file signed. IO errors
     * become EsignFormatterException.
     */
    private void writeEsigFile() throws EsignFormatterException {
        try {
            FileOutputStream os = null;
            if (!signatureOutputPath.endsWith(".esig") && !signatureOutputPath.toLowerCase().endsWith(".pdf")) {
                signatureOutputPath = signatureOutputPath + ".esig";
            }

            File cipheredFile = new File(signatureOutputPath);

            boolean write = true;
            // overwrite is the static flag taken from the "-ov" argument.
            if (!overwrite && cipheredFile.exists()) {
                write = false;
            }
            if (write) {
                FileUtils.prepareOutput(signatureOutputPath);

                os = new FileOutputStream(signatureOutputPath);
                try {
                    os.write(signedData);
                    os.flush();
                } finally {
                    // The stream is closed even when the write fails.
                    os.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new EsignFormatterException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new EsignFormatterException(e.getMessage());
        }
    }

    /**
     * Same as writeEsigFile but ensures a ".pdf" ending, compared in lower case, e.g. "/out/a"
     * becomes "/out/a.pdf".
     */
    private void writePdfFile() throws EsignFormatterException {
        try {
            FileOutputStream os = null;
            if (!signatureOutputPath.toLowerCase().endsWith(".pdf")) {
                signatureOutputPath = signatureOutputPath + ".pdf";
            }

            File cipheredFile = new File(signatureOutputPath);

            boolean write = true;
            if (!overwrite && cipheredFile.exists()) {
                write = false;
            }
            if (write) {
                FileUtils.prepareOutput(signatureOutputPath);

                os = new FileOutputStream(signatureOutputPath);
                try {
                    os.write(signedData);
                    os.flush();
                } finally {
                    os.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new EsignFormatterException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new EsignFormatterException(e.getMessage());
        }
    }

    /**
     * Without a certificate it shows the chooser limited to signature certificates for the given
     * repository set, takes the chosen certificate and its store type, and clears the cached PIN.
     * With one it needs at least one PKCS#11 store and a successful smart-card login, otherwise
     * NO_CRYPTO_DEVICE or CERT_NOT_ON_DEVICE. Unexpected errors become EsignFormatterException,
     * and the dialog is disposed on every exit.
     */
    private void selectCertificate(int type, X509Certificate certificate) throws SignatureException2, EsignFormatterException {
        CertificatesDialog certDialog = null;

        try {
            certDialog = new CertificatesDialog();

            // Without saved passwords the global password is cleared before the dialog receives
            // it.
            if (properties.getProperty("guardar_pass") == null || properties.getProperty("guardar_pass").equals("false")) {
                AppInfo.logoText = "";
            }

            if (certificate == null) {
                CertificateFilterMask certificateFilter = new CertificateFilterMask();
                certificateFilter.addSignatureFilter();
                certDialog.setFilterMask(certificateFilter);
                certDialog.setAutomaticOne(true);
                certDialog.setPassword(AppInfo.logoText);
                certDialog.setRepositories(type);

                // The dialog is shown modally only when buildDialog(false) returns false.
                if (!certDialog.buildDialog(false)) {
                    certDialog.pack();
                    ImageUtil.centerOnScreen(certDialog);
                    certDialog.setModal(true);
                    certDialog.setVisible(true);
                }

                // The password from the dialog's run is copied into the global cache.
                AppInfo.logoText = AppInfo.subtitle;

                signerCertificate = certDialog.selCert;
                storeType = certDialog.typeSelCert;

                pin = null;
            } else {

                CryptoUtils cu = new CryptoUtils();
                cu.getStoresPKCS11();

                if (cu.numstores > 0) {

                    certDialog.setPassword(AppInfo.logoText);
                    if (certDialog.loginSmartCard(certificate)) {
                        AppInfo.logoText = AppInfo.subtitle;

                    } else {
                        throw new SignatureException2(SignatureException2.CERT_NOT_ON_DEVICE);
                    }
                } else {
                    throw new SignatureException2(SignatureException2.NO_CRYPTO_DEVICE);
                }
            }
        } catch (SignatureException2 e) {
            throw e;

        } catch (EsignFormatterException e) {
            throw e;

        } catch (ProviderException e) {
            throw e;

        } catch (Throwable e) {
            e.printStackTrace();
            throw new EsignFormatterException("Error general al extraer los certificados");

        } finally {
            if (certDialog != null) {
                certDialog.dispose();
            }
        }
    }

    /**
     * Mails a signing notice when "enablenotifyaddresses" is "true". Recipients come from
     * "direccionesnotificacion", or from the mail dialog when "firmarConNotificacion" is on; the
     * body names the input file, date, format and output path and may add the user's and the
     * configured text. A dialog then reports whether sending worked.
     */
    private void notifyByMail(String detached, String finalSignatureFilePath, String fmt) {
        int recipientsC = 0;
        String[] emailAddresses = null;

        boolean notify = (properties.getProperty("enablenotifyaddresses") != null)
                ? (properties.getProperty("enablenotifyaddresses").equals("true"))
                : false;

        if (notify) {

            String emailAddressesN = properties.getProperty("direccionesnotificacion");

            if (emailAddressesN != null && !emailAddressesN.equals("")) {

                // A value made only of separators splits into an empty array, which is reported as
                // having no recipients.
                String[] senders = emailAddressesN.split(MailSettings.separator);

                if (senders.length > 0) {
                    emailAddresses = senders;

                } else {
                    JOptionPane.showMessageDialog(null, messages.getString("Nodestinations"), messages.getString("error"), JOptionPane.ERROR_MESSAGE);
                    return;
                }

            } else {
                JOptionPane.showMessageDialog(null, messages.getString("Nodestinations"), messages.getString("error"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            boolean canEdit = false;

            String textToNotify = "";

            if (properties.getProperty("firmarConNotificacion") != null) {

                if (properties.getProperty("firmarConNotificacion").equals("true")) {

                    MailDialog mailPanel = new MailDialog(null, true, true);
                    mailPanel.setRecipients(emailAddressesN);
                    ImageUtil.centerOnScreen(mailPanel);
                    mailPanel.setAllowEdit(canEdit);

                    mailPanel.setVisible(true);

                    textToNotify = mailPanel.getBody();
                    ArrayList finaldirs = mailPanel.getDest();
                    recipientsC = finaldirs.size();

                    // A non-empty list from the dialog replaces the configured recipients; an
                    // empty one keeps them.
                    if (recipientsC > 0) {
                        emailAddresses = new String[recipientsC];
                        for (int i = 0; i < recipientsC; i++) {
                            emailAddresses[i] = (String) finaldirs.get(i);
                        }
                    }
                }
            }


            File fileSigned = new File(detached);
            String[] pathParts = fileSigned.getAbsolutePath().split(pathSeparatorPattern);
            // The file name is the last part of the first argument's absolute path.
            String signedFile = pathParts[pathParts.length - 1];

            String signatureNotifyText = null;

            boolean mandatoryText = Boolean.valueOf(properties.getProperty("enablenotifytext"));

            // The configured text is appended after the text typed in the dialog.
            if (mandatoryText) {
                signatureNotifyText = textToNotify.concat(properties.getProperty("textonotificacion"));

            } else {
                signatureNotifyText = textToNotify;
            }

            String msgText1 = "<html><head></head><body>";
            msgText1 = msgText1 + "<b>El documento: </b>" + signedFile;
            msgText1 = msgText1 + " <b>se ha firmado correctamente a fecha : </b>" + new Date(System.currentTimeMillis()).toString();
            msgText1 = msgText1 + ".<br/>";

            msgText1 = msgText1 + "<b>- El archivo ha sido firmado con el formato de firma : </b>" + fmt;
            msgText1 = msgText1 + "<br/>";

            // A detached CMS signature gets a warning that the original is not inside the
            // signature.
            if (fmt.equals("pkcs7_detached")) {
                msgText1 = msgText1 + "<div style=color:red;><i>- Recuerde que el archivo original no está incluido en la firma. Para poder verificar el archivo firmado, debe disponer del archivo original.</i></div><br/>";
            }

            String path = finalSignatureFilePath;

            // Only spaces are escaped in the link target; the visible text keeps the plain path.
            msgText1 = msgText1 + "<b>- Se encuentra en la ruta : </b>" + "<a href=\""
                    + path.replaceAll(" ", "%20") + "\">"
                    + path
                    + "</a>"
                    + "<br/>";

            if (signatureNotifyText != null && !signatureNotifyText.equals("")) {
                msgText1 = msgText1 + "<br/><b>Aviso : </b><i>" + signatureNotifyText + "</i><br/>";
            }

            msgText1 = msgText1 + "</body></html>";

            String subject = "Aviso : El documento: ";
            subject = subject + signedFile + " ha sido firmado.";

            boolean ok = sendNotification(msgText1, emailAddresses, signedFile, subject);

            if (!ok) {
                JOptionPane.showMessageDialog(null, messages.getString("notificacionNotOk"), messages.getString("error"), JOptionPane.ERROR_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(null, messages.getString("notificacionOK"), messages.getString("config.ftpOk_window_title"), JOptionPane.INFORMATION_MESSAGE);
            }
        }
    }

    /**
     * Sends the HTML message with the SMTP settings from ConfigKeys; the local pin holds the mail
     * user. Any exception yields false.
     */
    private static boolean sendNotification(String msgText1, String[] emailAddresses, String signedFile, String subject) {
        boolean ok = false;
        try {
            String server = ConfigKeys.getSmtpServer();
            String from = ConfigKeys.getMailFrom();
            String pin = ConfigKeys.getMailUser();
            String port = ConfigKeys.getSmtpPort();

            MailSettings sm = new MailSettings(pin, port, server, from, emailAddresses, signedFile, msgText1, subject);

            ok = sm.send(false, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    public final void setFileMetadata(HashMap metadata) {
        fileMetadata = metadata;
    }

    /**
     * True only when the file is larger than 41943040 bytes (40 MiB) and the format is
     * "xades_enveloping" or "pkcs7_attached". A missing file has length 0 and gives false; errors
     * are logged and also give false.
     */
    private boolean isLargeFile(String filePath, String actualFormato) {
        boolean isLargeFile = false;

        try {
            File originalFileMax = new File(filePath);
            if (originalFileMax.length() > 41943040L && (actualFormato.equals("xades_enveloping") || actualFormato.equals("pkcs7_attached"))) {

                isLargeFile = true;
            }

        } catch (Exception e) {
            logger.error("[checkSize] Error al recuperar la longitud del fichero.", e);
        }

        return isLargeFile;
    }

    /**
     * Builds a path under rootDirPath that keeps part of fullPath's folders. With rootDir set it
     * keeps what follows rootDir's last folder name, e.g. rootDir "/data/in", fullPath
     * "/data/in/x/a.pdf" and "/out" give "/out/x/a.pdf"; a fullPath already starting with
     * rootDirPath is returned as is. Without rootDir it keeps the parent folder and name,
     * "/in/sub/b.pdf" giving "/out/sub/b.pdf".
     */
    private String resolveOutputPath(String fullPath, String rootDirPath, String format) {
        String result = rootDirPath;
        String[] pathParts = fullPath.split(pathSeparatorPattern);

        String lastFolder = null;
        String fileName = null;

        try {
            if (pathParts.length > 0) {

                if (rootDir != null) {
                    if (fullPath.indexOf(rootDirPath) == 0) {
                        result = fullPath;
                    } else {
                        String[] rootDirStrings = rootDir.split(pathSeparatorPattern);
                        String root = rootDirStrings[rootDirStrings.length - 1];
                        // The root folder name is located by its first occurrence in fullPath.
                        int lastIndex = fullPath.indexOf(root);
                        int index = lastIndex + root.length();
                        result = result + fullPath.substring(index, fullPath.length());
                    }
                } else {
                    lastFolder = pathParts[pathParts.length - 2];
                    fileName = pathParts[pathParts.length - 1];

                    result = rootDirPath.concat(File.separator).concat(lastFolder);

                    // A missing target folder is reported; a chosen folder replaces it, a
                    // cancelled chooser falls back to rootDirPath alone, and the file name is
                    // joined to whichever folder results.
                    if (!new File(result).exists()) {
                        String warn1 = messages.getString("warning1").concat(format).concat(messages.getString("warning2"));
                        String warn2 = messages.getString("guardar").concat(format);
                        JOptionPane.showMessageDialog(null, warn1, warn2, JOptionPane.WARNING_MESSAGE);

                        final JFileChooser fcx = new JFileChooser(rootDirPath);
                        fcx.setDialogType(JFileChooser.SAVE_DIALOG);
                        fcx.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                        int choice = fcx.showSaveDialog(null);
                        if (choice == JFileChooser.APPROVE_OPTION) {
                            result = fcx.getSelectedFile().getAbsolutePath();
                        } else {
                            String warn4 = messages.getString("warning3").concat(format).concat(messages.getString("warning4"));
                            JOptionPane.showMessageDialog(null, warn4, warn2, JOptionPane.WARNING_MESSAGE);
                            result = rootDirPath;
                        }
                    }

                    result = result.concat(File.separator).concat(fileName);
                }

            }
        } catch (Exception e) {
            // Errors only print the trace; the result built so far, at least rootDirPath, is
            // returned.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * When "originalconfirmado" is true, copies the files a detached signature refers to next to
     * the output. With metadata each listed path is copied; without it the input itself, only for
     * formats containing "detached", e.g. "/in/a.txt" to "/out/a.txt" for output
     * "/out/a.txt.esig". A file already at its target sets originalsKept, which is reset at the
     * start of each call.
     */
    private void keepOriginals(HashMap originalFiles, String detachedFormat, String origin, String destination) {
        try {
            originalsKept = false;
            if (originalFiles != null && !originalFiles.isEmpty()
                    && Boolean.valueOf(properties.getProperty("originalconfirmado"))) {

                String dirPath = (new File(destination)).getParent().concat(File.separator);

                // The list is read under DocumentViewerPanel.pathDetachedKey; a map without that
                // entry fails and is only printed.
                ArrayList paths = (ArrayList) originalFiles.get(DocumentViewerPanel.pathDetachedKey);

                for (int l = 0; l < paths.size(); l++) {
                    String nameFile = new File(paths.get(l).toString()).getName();
                    String moveTo = dirPath.concat(nameFile);
                    File fileref = new File(paths.get(l).toString());
                    String pathRef = fileref.getAbsolutePath();

                    if (!pathRef.equals(moveTo)) {
                        FileUtils.copyFileWithMode(pathRef, moveTo, FileUtils.COPY_MODE);

                    } else {
                        originalsKept = true;
                    }
                }
            } else if (Boolean.valueOf(properties.getProperty("originalconfirmado"))) {
                if (detachedFormat.contains("detached")) {
                    File ref = new File(origin);
                    String path = ref.getAbsolutePath();
                    String[] pathParts = path.split(pathSeparatorPattern);
                    String nameFile = pathParts[pathParts.length - 1];

                    String moveTo = new File(destination).getParent().concat(File.separator).concat(nameFile);

                    if (!path.equals(moveTo)) {
                        FileUtils.copyFileWithMode(path, moveTo, FileUtils.COPY_MODE);

                    } else {
                        originalsKept = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds timestamp-server credentials when "sello_tiempo" is non-empty and
     * "authentify_timestamp" is "true". The entry after the matching authority in "user_timestamp"
     * and the base64-decoded entry at the same index in "password_timestamp" are used; type "1"
     * passes them as user and password, and type "2" reads the first as a certificate file path
     * and also sets a truststore. Errors are printed and signing goes on without credentials.
     */
    private void applyTimestamp() {
        try {
            boolean enable = (properties.getProperty("sello_tiempo").equals("")) ? false : true;

            if (enable) {
                String authNeeded = properties.getProperty("authentify_timestamp");
                if (authNeeded != null && authNeeded.equals("true")) {
                    String tsaName = properties.getProperty("autority_timestamp");
                    String users = properties.getProperty("user_timestamp");
                    String passwords = properties.getProperty("password_timestamp");
                    if (tsaName != null && !tsaName.equals("") && users != null && !users.equals("") && !passwords.equals("")) {
                        // entries are stored as "authority;value" pairs
                        String[] userNames = users.split(";");
                        String[] ts_passwords = passwords.split(";");
                        // Both lists are read at the same index, so their layouts must match; only
                        // the first matching entry is used.
                        for (int i = 0; i < userNames.length; i++) {
                            if (userNames[i].equals(tsaName)) {

                                if (TSPAuthorities.getTSPAuthenticationType(tsaName).equals("1")) {
                                    signer.setTextSignatureName(userNames[i + 1]);
                                    signer.setTextSignatureLocation(TextUtils.decodeBase64(ts_passwords[i + 1]));

                                } else if (TSPAuthorities.getTSPAuthenticationType(tsaName).equals("2")) {
                                    File certTsFile = new File(userNames[i + 1]);
                                    byte[] v_byteCertTs = BinaryUtil.readFileBytes(certTsFile);
                                    signer.setSignatureBytes(v_byteCertTs);

                                    signer.setTextSignatureLocation(TextUtils.decodeBase64(ts_passwords[i + 1]));

                                    // The truststore path is the resources folder plus
                                    // "trustore.jks"; a fixed string constant is passed alongside
                                    // it.
                                    signer.setRepositoryPath(InitConfig.getResourcesDir().concat(File.separator).concat("trustore.jks"));
                                    signer.setCommitmentVersion("TRUSTSTORE_PASSWORD");
                                }
                                break;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Affects only paths resolved after the call.
     */
    public final void setRootDir(String rootDir) {
        this.rootDir = rootDir;
    }

    /**
     * Paints the component at once instead of waiting for a repaint, and releases the graphics used.
     */
    private static void paintNow(java.awt.Component component) {
        // getGraphics returns null for a component that is not displayable, hence the guarded
        // dispose.
        Graphics g = component.getGraphics();
        component.paint(g);
        if (g != null) {
            g.dispose();
        }
    }
}
