package com.valnomex.esigna.viewer.gui;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.rmi.server.UID;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.crypto.verify.AbstractSignatureVerifier;
import com.valnomex.esigna.api.crypto.verify.FormatterFactory;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.api.gui.components.browser.DocumentViewer;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.api.util.UriResolver;
import com.valnomex.esigna.io.MimeUtils;

/**
 * Clase SignatureVerifier Clase encargada de realizar operaciones de verificación de firmas.
 */
public class SignatureVerifier {

	/* Path del fichero una vez preparado para su verificación */
	private String inputPath;

	/* Path del fichero de contenido en caso de verificar una firma detached */
	private String detachedFilePath;

	/* Path del fichero seleccionado en "selectOriginalFileDialog" */
	private String selectedFilePath;
	/**
	 * Input path with one ".esig" suffix removed per signed layer. verifyDetached uses it to find
	 * the content of a detached signature.
	 */
	private String documentPath = "";
	private static ResourceBundle messages = MessageBundles.getBundle("MessagesGUI");
	private static String notFoundMessage = "resource not found";

	/* Hashmap con las firmas realizadas sobre el fichero */
	private HashMap<Integer, AbstractSignatureVerifier> signatures;

	/* Número total de firmas contenidas en el fichero */
	private int signatureCount = 0;

	/* Indica si la firma ha sido verificada */
	private boolean verified = false;

	/* Hashmap asociado a las firmas para obtener en caso de tener que verificar una firma dettached el file de dicha
	 * firma */
	private HashMap<AbstractSignatureVerifier, String> signatureFiles;

	/**
	 * Signature of the last layer that was processed, either attached or detached.
	 */
	private AbstractSignatureVerifier lastSignature;
	/**
	 * Holds signatureFiles under DocumentViewerPanel.pathDetachedKey.
	 */
	private HashMap results = new HashMap();

	/**
	 * Indica si se canceló la verificación de la firma. Ocurrirá solo si el usuario no escoge un archivo que
	 * corresponda a los detached formats, para verificar.
	 */
	private boolean cancelled = false;

	/**
	 * Reference path overwritten during a XAdES retry. It is deleted again if the chosen file does
	 * not match.
	 */
	private String copyPath;
	private String tempDir;

	/* usar o no el ldap */
	private boolean useLdap;

	/* certificados cargados */
	private HashMap certificates;

	/* archivos extraidos de fichero comprimido del fichero seleccionado */
	private List<File> extractedFiles = null;
	/** Indica si la verificación se realiza de forma estricta. */
	private boolean strictMode=true;

	/** Logger */
	private static final EsignaLogger logger = EsignaLogger.getLogger2(SignatureVerifier.class.getName());

	public SignatureVerifier() {
	}
	
	/**
	 * certificates go to every verifier through setAttributes, and strictMode turns on the trust
	 * check on each layer.
	 */
	public SignatureVerifier(boolean useLdap, HashMap certificates,boolean strictMode) {

		this.useLdap = useLdap;
		this.certificates = certificates;
		this.strictMode=strictMode;
	}

	/**
	 * Método principal para verificación del documento
	 */
	public final boolean verify(String filePath) {

		try {
			this.inputPath = unpackZsig(filePath);
			File inputDir = new File(inputPath).getParentFile();
			File currentFile = new File(inputPath);
			signatures = new HashMap<Integer, AbstractSignatureVerifier>();

			AbstractSignatureVerifier currentVerifier = FormatterFactory.getFormatter(currentFile);
			documentPath = inputPath;

			// Each pass handles one signature layer, and the content of that layer becomes the
			// input of the next pass. The loop ends when FormatterFactory finds no signature in
			// the content. Because this is a do-while, the first pass runs even when the input
			// itself is not signed.
			do {
				if (currentVerifier != null) {
					verified = true;
					signatures.put(new Integer(signatureCount), currentVerifier);
					signatureCount++;

					// Obtener el fichero final del documento
					int index = documentPath.lastIndexOf(".esig");
					// One ".esig" suffix is stripped per signed layer, so "a.pdf.esig.esig"
					// becomes "a.pdf" after two layers. Because the index must be greater than 0,
					// a name that starts with ".esig" stays unchanged.
					if (index > 0) {
						documentPath = documentPath.substring(0, index);
					}

					currentVerifier.setTrustCheck(strictMode);
					currentVerifier.setAttributes(certificates);

					if (useLdap) {
						currentVerifier.setOperation("LDAP");
					}

					// Si la firma no se puede verificar con el propio
					// contenido es dettached
					if (currentVerifier.isCompleteDocument()) {
						logger.debug("La firma a verificar es dettached");

						if (detachedFilePath == null) {

							if (currentVerifier.getAlgorithm2() != null && currentVerifier.getAlgorithm2().equals("AFIRMA")) {
								// This relies on extractedFiles, which only unpackZsig fills, and
								// only for a .zsig input.
								detachedFilePath = extractedFiles.get(0).getAbsolutePath();
							} else {
								detachedFilePath = inputPath;
							}

							// The map is recreated on the first detached layer. Later detached
							// layers add to the same map.
							signatureFiles = new HashMap<AbstractSignatureVerifier, String>();
						} else {
							if (signatureFiles == null) {
								signatureFiles = new HashMap<AbstractSignatureVerifier, String>();
							}
						}

						// verifyDetached also returns true when the user cancels the file dialog,
						// so cancelled is what tells the two cases apart. A false return means the
						// layer failed, and the walk stops unverified.
						if (verifyDetached(currentVerifier, currentFile, detachedFilePath, inputDir.getAbsolutePath())) {
							if (cancelled) {
								verified = false;
								break;
							} else {
								lastSignature = currentVerifier;
								// Obtención del formateador para la verificación del fichero
								currentFile = new File(detachedFilePath);
								currentVerifier = FormatterFactory.getFormatter(currentFile);
								detachedFilePath = currentFile.getAbsolutePath();
							}
						} else {
							currentVerifier = null;
							verified = false;
						}
					} else {
						// Si tiene contenido se extrae para trabajar con el
						// mismo
						logger.debug("La firma a verificar es attached");
						try {
							// Load failures are only printed, and the content is still extracted.
							currentVerifier.loadDocument(currentFile.getAbsolutePath());
						} catch (Exception e) {
							e.printStackTrace();
						}
						lastSignature = currentVerifier;
						// Obtención del formateador a partir del fichero final sin firmar
						if (currentVerifier.getAlgorithm2().equals("PDF") || currentVerifier.getAlgorithm2().equals("PADES")) {
							currentVerifier = null;
							detachedFilePath = currentFile.getAbsolutePath();
						} else {
							String extension = currentVerifier.getName3();
							// With no extension from the verifier, it is taken from the name. For
							// example, "contrato.pdf.esig" gives intExt 12 and intSecondExt 8, so
							// the extension is ".pdf" with its leading dot, the same form as the
							// ".tmp" fallback.
							if (extension == null || extension.equals("")) {
								int intExt = currentFile.getName().lastIndexOf(".esig");
								if (intExt > 0) {
									int intSecondExt = currentFile.getName().substring(0, intExt).lastIndexOf(".");
									if (intSecondExt > 0) {
										extension = currentFile.getName().substring(intSecondExt, intExt);
									} else {
										logger.debug("Error extrayendo extensión. Se dejará por defecto tmp.");
										extension = ".tmp";
									}
								} else {
									logger.debug("Error extrayendo extensión. Se dejará por defecto tmp.");
									extension = ".tmp";
								}
							}
							// The content is written to a new temporary file in tempDir, which is
							// set through setTempDir.
							detachedFilePath = currentVerifier.lookupLabel(FileUtils.createTempFile(tempDir, extension).getAbsolutePath());

							// fixMimeExtension may rename the extracted file, so the next layer
							// has to use the path it returns rather than the one from
							// extractDocument.
							currentFile = new File(fixMimeExtension(detachedFilePath));

							currentVerifier = FormatterFactory.getFormatter(currentFile);
							detachedFilePath = currentFile.getAbsolutePath();

							// The extracted content is temporary and is removed when the JVM
							// exits.
							currentFile.deleteOnExit();
						}
					}
				} else {
					// Only the first pass can get here, since the loop never repeats with a null
					// verifier. So this branch means the selected file itself carries no
					// signature.
					logger.debug("El archivo no está firmado");
					verified = false;
				}
			} while (currentVerifier != null);

		} catch (Exception e) {
			logger.error("Fallo al verificar", e);
			e.printStackTrace();
			verified = false;
		}

		return verified;

	}

	/**
	 * Método para verificar el caso de una firma dettached
	 */
	private boolean verifyDetached(AbstractSignatureVerifier verifier, File signedFile, String contentPath, String parentPath) {
		boolean continueDetached = false;
		FileInputStream streamSignedFile = null;
		FileInputStream streamContentFile = null;

		try {
			// Carga del stream del fichero de contenido y la firma
			String algorithm = verifier.getAlgorithm2();
			// Exceptions thrown by verifyXadesDetached reach the outer catch, so continueDetached
			// stays false.
			if (algorithm.equals("XADES")) {
				verifyXadesDetached(verifier, signedFile, contentPath, parentPath);
				continueDetached = true;
			} else if (algorithm.equals("AFIRMA")) {
				try {
					// Comprobamos que sea o no el fichero que hemos escogido
					// anteriormente.
					streamSignedFile = new FileInputStream(signedFile);
					File f;
					f = new File(contentPath);
					if (!f.exists()) {
						JOptionPane.showMessageDialog(null, messages.getString("extract.verify.error"), messages.getString("extract.verify.errorTit"), JOptionPane.INFORMATION_MESSAGE);
						String sPath = askOriginalFile();
						if (sPath == null) {
							cancelled = true;
						} else {
							detachedFilePath = sPath;
							f = new File(sPath);
							// Ambas ramas cargan el fichero con streams, sea cual sea su tamaño
							if (f.length() > 6000000L) {
								verifier.loadDetachedStreams(new FileInputStream(detachedFilePath), streamSignedFile);
							} else {
								verifier.loadDetachedStreams(new FileInputStream(detachedFilePath), streamSignedFile);
							}

							// results holds this same map object under pathDetachedKey, so later
							// puts into signatureFiles show through it.
							signatureFiles.put(verifier, detachedFilePath);
							results.put(DocumentViewerPanel.pathDetachedKey, signatureFiles);
							streamSignedFile.close();
						}
					} else {
						detachedFilePath = f.getAbsolutePath();
						verifier.loadDetachedStreams(new FileInputStream(detachedFilePath), streamSignedFile);

						signatureFiles.put(verifier, detachedFilePath);
						results.put(DocumentViewerPanel.pathDetachedKey, signatureFiles);
						streamSignedFile.close();
					}

				} catch (Exception e) {
					logger.error("Fallo en la verificación pkcs7 dettached", e);
					e.printStackTrace();
					return false;
				}
				continueDetached = true;

			} else {

				try {
					// Comprobamos que sea o no el fichero que hemos escogido
					// anteriormente.
					streamSignedFile = new FileInputStream(signedFile);
					// Comprobar nombre f de content
					File f = null;

					// The content candidate is contentPath without ".esig", so "x/a.pdf.esig"
					// gives "x/a.pdf". When a parent directory is given, documentPath is used
					// instead, which is the input path with its ".esig" suffixes stripped.
					int index = contentPath.lastIndexOf(".esig");
					if (index >= 0) {
						String content = contentPath.substring(0, index);
						if (content != null) {
							f = new File(content);
							if (parentPath != null && !parentPath.equals("")) {
								f = new File(documentPath);
							}
						}

					}

					if (f != null && f.exists()) {
						detachedFilePath = f.getAbsolutePath();
						verifier.loadDetachedStreams(streamContentFile = new FileInputStream(detachedFilePath), streamSignedFile);

						signatureFiles.put(verifier, detachedFilePath);
						results.put(DocumentViewerPanel.pathDetachedKey, signatureFiles);
						streamSignedFile.close();

					} else {

						JOptionPane.showMessageDialog(null, messages.getString("extract.verify.error"), messages.getString("extract.verify.errorTit"), JOptionPane.INFORMATION_MESSAGE);
						String path;
						path = askOriginalFile();
						if (path == null) {
							cancelled = true;
						} else {
							detachedFilePath = path;
							f = new File(path);
							// Ambas ramas cargan el fichero con streams, sea cual sea su tamaño
							if (f.length() > 6000000L) {
								verifier.loadDetachedStreams(streamContentFile = new FileInputStream(detachedFilePath), streamSignedFile);
							} else {
								verifier.loadDetachedStreams(streamContentFile = new FileInputStream(detachedFilePath), streamSignedFile);
							}

							signatureFiles.put(verifier, detachedFilePath);
							results.put(DocumentViewerPanel.pathDetachedKey, signatureFiles);
							streamSignedFile.close();
						}
					}
				} catch (Exception e) {
					logger.error("Fallo en la verificación pkcs7 dettached", e);
					e.printStackTrace();
					return false;
				}
				continueDetached = true;
			}
		} catch (Exception e) {
			logger.error("Fallo en la verificación dettached", e);
			e.printStackTrace();
		} finally {
			if (streamSignedFile != null) {
				try {
					streamSignedFile.close();
				} catch (IOException e) {
					logger.debug("Error al cerrar stream.", e);
				}
			}
			if (streamContentFile != null) {
				try {
					streamContentFile.close();
				} catch (IOException e) {
					logger.debug("Error al cerrar stream.", e);
				}
			}
		}

		return continueDetached;
	}

	/**
	 * Método para verificar el caso de una firma xades detached
	 */
	private void verifyXadesDetached(AbstractSignatureVerifier verifier, File signedFile, String contentPath, String parentPath) throws EsignFormatterException, IOException {

		try {
			File filesPath = new File(parentPath);
			// Copia de los ficheros de firma necesarios a la misma ruta del fichero firmado
			if (!signedFile.getParent().equals(parentPath)) {
				if (filesPath.canWrite()) {
					File firmated = new File(parentPath.concat(File.separator).concat(signedFile.getName()));
					FileUtils.copyFile(signedFile, firmated, FileUtils.BUFFER_SIZE << 1);
					signedFile = firmated;
					contentPath = firmated.getAbsolutePath();
					firmated.deleteOnExit();

				} else {
					detachedFilePath = verifier.getWarnings()[0];
					File referenceFile = new File(parentPath.concat(File.separator).concat(detachedFilePath));
					FileUtils.copyFile(referenceFile, signedFile.getParentFile(), FileUtils.BUFFER_SIZE << 1);
				}
			}

			// Almacenamos la firma para verificación del contenido

			FileInputStream streamContentFile = new FileInputStream(signedFile);
			try {
				verifier.loadDetachedMixed(contentPath, streamContentFile);
			} finally {
				streamContentFile.close();
			}
			// The first reference becomes the content file for the next layer in verify.
			detachedFilePath = verifier.getWarnings()[0];

			// Guardar referencia del segundo archivo para verificar siguientes firmas.
			try {
				// Remote references are downloaded into tempDir and scheduled for deletion, so the
				// next layer always gets a local path.
				if (detachedFilePath.startsWith(UriResolver.httpScheme)) {
					detachedFilePath = UriResolver.resolveFilePath(new URL(detachedFilePath).toURI().toASCIIString(), tempDir);
					new File(detachedFilePath).deleteOnExit();
				}
			} catch (URISyntaxException ex) {
				Logger.getLogger(SignatureVerifier.class.getName()).log(Level.SEVERE, null, ex);
			}
			signatureFiles.put(verifier, detachedFilePath);
			streamContentFile.close();
		} catch (EsignFormatterException e) {
			String errorMessage = e.getMessage();
			// A missing resource is recognised by a message starting with "resource not found" or
			// containing the retrieval prefix, compared in lower case.
			if (errorMessage != null && (errorMessage.toLowerCase().startsWith(notFoundMessage) || errorMessage.toLowerCase().contains(CertificateRetrievalException.resourceNotFoundPrefix.toLowerCase()))) {
				String[] listRef = verifier.getWarnings();

				if (listRef != null && listRef.length > 0) {
					// Comprobar fichero escogido y el comprobado
					JOptionPane.showMessageDialog(null, messages.getString("extract.verify.error"), messages.getString("extract.verify.errorTit"), JOptionPane.INFORMATION_MESSAGE);
					detachedFilePath = askOriginalFile();
					if (detachedFilePath == null) {
						cancelled = true;
						logger.debug("No se ha encontrado el fichero original para la firma dettached, ya que el usuario no ha elegido ningún fichero");
					} else if (signatureFiles.containsValue(detachedFilePath) || detachedFilePath.equals(inputPath)) {
						JOptionPane.showMessageDialog(null, messages.getString("File") + " : " + detachedFilePath + "," + messages.getString("DettachedVerification"), messages.getString("verify.detached.extract.title"), JOptionPane.ERROR_MESSAGE);

					} else {
						JOptionPane.showMessageDialog(null, messages.getString("verify.detached.xades.copy"), messages.getString("verify.detached.extract.title"), JOptionPane.INFORMATION_MESSAGE);
						// The chosen file is copied over the reference path and verification is
						// retried recursively. copyPath records the copy, so that a later
						// reference mismatch can delete it.
						copyPath = listRef[0]; // path de referencia de la firma
						FileUtils.copyFile(detachedFilePath, listRef[0], FileUtils.BUFFER_SIZE);
						verifyXadesDetached(verifier, signedFile, listRef[0], parentPath);
					}
				} else {
					logger.error("Error al resolver las referencias para una verificación dettached", e);
					throw new EsignFormatterException(e.getMessage());
				}
			} else if (e.toString().toLowerCase().contains("reference")) {
				logger.error("Error verificación firma xades dettached. No es el archivo necesario para verificar.", e);
				JOptionPane.showMessageDialog(null, messages.getString("verify.detached.xades.copy.nook1").concat(" ").concat(FileUtils.getFileName(detachedFilePath).concat(" ")
						.concat(messages.getString("verify.detached.xades.copy.nook2"))), messages.getString("verify.detached.extract.title"),
						JOptionPane.INFORMATION_MESSAGE);
				// Solo existe copia si antes se copió el fichero de referencia
				if (copyPath != null) {
					File toDelete = new File(copyPath);
					toDelete.delete();
				}
				throw new EsignFormatterException(e.getMessage());

			} else {
				logger.error("Error verificación firma xades dettached", e);
				throw new EsignFormatterException(e.getMessage());
			}

		}
		results.put(DocumentViewerPanel.pathDetachedKey, signatureFiles);
	}

	/**
	 * Método para encontrar el fichero firmado en el caso de una firma dettached
	 */
	private String askOriginalFile() {
		JFileChooser selectOriginalFileDialog = null;
		try {
			String title = messages.getString("extract.selFile");
			String buttonString = messages.getString("extract.verify");
			selectOriginalFileDialog = new JFileChooser();
			selectOriginalFileDialog.setDialogType(JFileChooser.OPEN_DIALOG);
			selectOriginalFileDialog.setDialogTitle(title);
			selectOriginalFileDialog.setApproveButtonText(buttonString);
			selectOriginalFileDialog.setMinimumSize(new Dimension(300, 200));

			int returnVal = selectOriginalFileDialog.showOpenDialog(null);

			// Picking the file already held in detachedFilePath counts as no selection, and the
			// user is offered another search.
			if (returnVal == JFileChooser.APPROVE_OPTION && !selectOriginalFileDialog.getSelectedFile().getAbsolutePath().equals(detachedFilePath)) {
				selectedFilePath = selectOriginalFileDialog.getSelectedFile().getAbsolutePath();
			} else {
				String[] buttons = { messages.getString("Buscar"), messages.getString("cancelar") };
				int choice = JOptionPane.showOptionDialog(null, messages.getString("SignedViewerPanel.verify.error.refindfile1").concat("\n").concat(
						messages.getString("SignedViewerPanel.verify.error.refindfile2")), "Dettached signature", JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE, null, buttons, messages.getString("search"));
				if (choice == 0) {
					// The recursive call leaves its choice in selectedFilePath, and this call then
					// returns that value.
					askOriginalFile();
				} else {
					selectedFilePath = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			selectedFilePath = null;
		}

		return selectedFilePath;
	}

	public final HashMap<AbstractSignatureVerifier, String> getSignatureFiles() {
		return signatureFiles;
	}

	public final String getDetachedPath() {
		return detachedFilePath;
	}

	/**
	 * Extrae el contenido de un fichero zsig y devuelve la ruta del fichero firmado que contiene.
	 */
	private String unpackZsig(String filePath) {
		String path = "";
		ZipFile currentZip = null;
		File fpath = null;

		try {
			// Comprobar tipo
			if (filePath != null && !filePath.equals("") && filePath.toLowerCase().endsWith("zsig")) {
				currentZip = new ZipFile(filePath);
				Enumeration zipEnum = currentZip.getEntries();

				// Crear directorio temporal con un identificador único
				String viewerDir = DocumentViewer.getViewerDir();
				// The directory name combines a UID, stripped of ':' and '-', with the current
				// millis, so each unpack gets its own directory under the viewer dir.
				String tempPathDir = new UID().toString().replaceAll(":", "").replaceAll("-", "").concat(String.valueOf(System.currentTimeMillis()));
				String extractionDir = viewerDir + File.separator + tempPathDir + File.separator;

				fpath = new File(extractionDir);

				fpath.mkdirs();

				// Borrar el directorio al finalizar Java
				fpath.deleteOnExit();

				// indicar ruta de extracción
				extractedFiles = new ArrayList<File>();
				while (zipEnum.hasMoreElements()) {

					// Extracción del fichero dentro del fichero Zip
					ZipEntry zipEntry = (ZipEntry) zipEnum.nextElement();
					String filename = zipEntry.getName();
					String extractionPath = extractionDir.concat(filename);

					// Solo se extraen las entradas que quedan dentro del directorio de extracción
					if (!isInsideDir(fpath, new File(extractionPath))) {
						logger.debug("[checkProcessZsig] Entrada fuera del directorio de extracción: " + filename);
						continue;
					}

					// If several entries match, the last one in zip order is kept as the signed
					// file.
					if (filename.endsWith("esig") || filename.endsWith("xsig") || filename.endsWith("xml")) {
						path = extractionPath;
					}
					// Almacenar el fichero en una lista
					extractedFiles.add(new File(extractionPath));

					// Asegurar el borrado para todos los ficheros extraidos
					extractedFiles.get(extractedFiles.size() - 1).deleteOnExit();

					// Se extrae el fichero al path destino
					FileUtils.writeToFile(currentZip.getInputStream(zipEntry), extractionPath, FileUtils.BUFFER_SIZE);
				}
				// Comprobación de que seleccionar como fichero firmado
				if (path == null || path.equals("")) {
					// The fallback is the first extracted entry that FormatterFactory reads as
					// detached. If none qualifies, the .zsig path itself is returned.
					for (int i = 0; i < extractedFiles.size(); i++) {
						path = isSignedFile(extractedFiles.get(i));
						if (path != null && !path.equals("")) {
							break;
						}
					}

					if (path == null || path.equals("")) {
						path = filePath;
						logger.debug("[checkProcessZsig] El fichero Zsig no contiene un fichero .esig firmado.");
					}
				}

			} else {
				path = filePath;
			}
		} catch (Exception e) {
			// On failure the original path is returned.
			logger.debug("[checkProcessZsig] El fichero no es un Zsig", e);
			path = filePath;

		} finally {
			if (fpath != null) {
				fpath.deleteOnExit();
			}
			if (currentZip != null) {
				try {
					currentZip.close();
				} catch (IOException e) {
					logger.debug("[checkProcessZsig] Error al cerrar el fichero Zsig.", e);
				}
			}
		}

		return path;
	}

	/**
	 * Indica si el fichero indicado se encuentra dentro del directorio base.
	 */
	private static boolean isInsideDir(File baseDir, File target) throws IOException {
		String base = baseDir.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/v/abc2" from matching the base
		// "/v/abc".
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return target.getCanonicalPath().startsWith(base);
	}

	/**
	 * Devuelve la ruta del archivo si contiene una firma dettached; si no, null.
	 */
	private static String isSignedFile(File fileToCheck) {
		String path = null;
		try {
			// Obtención del formateador para la verificación del fichero
			AbstractSignatureVerifier signatureFormat = FormatterFactory.getFormatter(fileToCheck);

			if (signatureFormat != null && signatureFormat.isCompleteDocument()) {
				path = fileToCheck.getAbsolutePath();
			}
		} catch (Exception e) {
			logger.debug("[preVerifyZsigFile] Error verificando fichero.", e);
		}

		return path;
	}

	/**
	 * Corrige la extensión del fichero según su tipo mime y devuelve la ruta resultante.
	 */
	public static String fixMimeExtension(String filePath) {
		String result = "";
		File inputFile = null;

		try {
			result = filePath;
			boolean needChange = false;

			if (filePath != null && !filePath.equals("")) {
				String ext = MimeUtils.getExtension2(filePath);
				// "???" is treated as an unknown type, and the path is left unchanged.
				if (ext != null && !ext.equals("") && !ext.equals("???")) {
					// ".tmp" files are always renamed to the detected type, and a zip is checked
					// further for ODT. ".doc" and ".docx" files are renamed only when the zip
					// turns out to be ODT.
					if (filePath.endsWith("tmp")) {
						if (ext.equals("zip")) {
							ext = detectOdtType(filePath);
							if (ext.equals("")) {
								ext = "zip";
							}
						}
						needChange = true;
					} else if (filePath.endsWith("doc")) {
						if (ext.equals("zip") || ext.equals("odt")) {
							ext = detectOdtType(filePath);
							if (ext != null && !ext.equals("") && ext.equals("odt")) {
								needChange = true;
							}
						}
					} else if (filePath.endsWith("docx")) {
						if (ext.equals("zip") || ext.equals("odt")) {
							ext = detectOdtType(filePath);
							if (ext != null && !ext.equals("") && ext.equals("odt")) {
								needChange = true;
							}
						}
					}

					if (needChange) {
						inputFile = new File(filePath);
						// Everything after the last dot is replaced, so "/t/x1.tmp" with "pdf"
						// becomes "/t/x1.pdf".
						result = inputFile.getAbsolutePath().substring(0, inputFile.getAbsolutePath().lastIndexOf(".") + 1);
						result = result.concat(ext);
						inputFile.renameTo(new File(result));
					}
				}
			}
		} catch (Exception e) {
			logger.debug("[checkMimeType] Error al extraer tipo mime.", e);
		}
		return result;
	}

	public final AbstractSignatureVerifier getLastSignature() {
		return lastSignature;
	}

	public final HashMap<Integer, AbstractSignatureVerifier> getSignatures() {
		return signatures;
	}

	public final HashMap getResults() {
		return results;
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	public final void setTempDir(String tempDir) {
		this.tempDir = tempDir;
	}

	/**
	 * Returns "odt" when the "mimetype" entry equals one of the OpenDocument text types, "zip"
	 * when it does not, and "" when reading fails. The entry must report its size, and the
	 * comparison is exact after lowering case.
	 */
	private static String detectOdtType(String path) {
		String type = "";
		String[] odTypes = { "application/vnd.oasis.opendocument.text", "application/x-vnd.oasis.opendocument.text" };

		ZipFile zipFile = null;
		InputStream input = null;
		try {
			zipFile = new ZipFile(path);
			ZipEntry zipEntry = zipFile.getEntry("mimetype");
			input = zipFile.getInputStream(zipEntry);
			byte[] mimeBytes = new byte[(int) zipEntry.getSize()];
			input.read(mimeBytes);
			String mimeType = new String(mimeBytes);
			for (int i = 0; i < odTypes.length; i++) {
				if (mimeType.toLowerCase().equals(odTypes[i])) {
					type = "odt";
					break;
				}
			}

			if (type == null || type.equals("")) {
				type = "zip";
			}

		} catch (Exception e) {
			logger.debug("[checkOdtMimeType] Error al comprobar si es odt.", e);
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					logger.debug("[checkOdtMimeType] Error al cerrar stream.", e);
				}
			}
		}
		return type;
	}

}
