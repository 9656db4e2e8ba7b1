/*
 * Wraps a StAX XMLStreamReader over an XML source (file path, byte array, InputStream or
 * DataHandler) and, for edits, a Writer, so a document can be queried or rewritten in one forward
 * pass. Editing copies the input through: initDocumentEdit opens the reader plus a writer to
 * "<filePath>.temp" or to outputPath. Methods such as goToElement, editTextCharactersNode,
 * createNode and the add*Element methods then advance the shared streamReader, echo each event
 * with XmlStreamUtils.printEvent and splice in new text or elements, optionally feeding a C14n
 * canonicalizer. A close method then copies or flushes the rest and, for file sources, replaces
 * the original or renames the output to destinationPath. These calls share streamReader, writer,
 * encoding, canonicalizer and the pending-node fields, so they must be made in document order
 * between an init call and a close call.
 */
package com.valnomex.esigna.crypto.signature.xades.stax.api;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xades.stax.SignatureWorker;
import com.valnomex.esigna.crypto.signature.xades.stax.c14n.C14n;
import com.valnomex.esigna.crypto.signature.xades.stax.c14n.StaxCanonicalizerFactory;
import com.valnomex.esigna.util.UnicodeReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.activation.DataHandler;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Implementación del parseador xml StAX.
 * <p>
 * Esta clase es un wraper sobre el parseador StAX,
 * los métodos implementados no son específicos de los validadores xml, ni especiales en ninguna otra forma,
 * podrían ser usados para cualquier implementación sobre el parsador StAX.
 */

public class StaxManager {

	/* Valores de entrada de tipos de acceso */
	/** Si se abre en modo lectura */
	public static final int STAX_MANAGER_MODE_READONLY = 0;
	/** Si se abre en modo lectura/escritura */
	public static final int STAX_MANAGER_MODE_READWRITE = 1;
	/**
	 * Write-only mode: the path constructors create the output file at filePath itself and open
	 * the writer at once, with no reader.
	 */
	public static final int STAX_MANAGER_MODE_WRITEONLY = 2;
	/** Extensión para ficheros temporales */
	public static final String EXT_TEMP = ".temp";
	/** Factoria de lector de eventos xml */
	protected XMLInputFactory inFactory = null;
	/** lector unicode, conversiones de codificación entre otros */
	private Reader inputReader = null;
	/** Fichero de entrada */
	private RandomAccessFile randomAccessFile = null;
	/** iterador de eventos xml */
	protected XMLStreamReader streamReader = null;
	/** Escritor de salida */
	protected Writer writer = null;
	/** Stream de escritura */
	private FileOutputStream fileOutput = null;
	/** Encoding de entrada */
	private String encoding = XmlStreamUtils.DEFAULT_ENCODING;
	/** Path del fichero de entrada */
	private String filePath = null;
	/** Nombre del nodo pendiente de añadir al stream de escritura */
	private String pendingNodeName = null;
	/** En proceso de añadir un nodo al stream de escritura */
	private boolean inPendingNode = false;
	/** Canonicalizador */
	private C14n canonicalizer = null;
	/** Buffer de salida para el canonizador */
	private ByteArrayOutputStream canonicalBuffer = null;
	/** Dataarray del fichero de entrada si viene por array */
	private byte[] sourceBytes;
	/** Input stream de entrada */
	private InputStream sourceStream;
	/** Datahandler de entrada si viene por datahandler */
	private DataHandler dataHandler;
	/** Path de salida */
	private String outputPath = null;

	/** Path destino del fichero editado; si es nulo se sustituye el fichero original */
	private String destinationPath = null;

	/** Log de depuración */
	protected static LogToolbox log = LogToolbox.createLogInstance(StaxManager.class.getName());

	/**
	 * Constructor por path del fichero de entrada
	 * @param filePath path del fichero de entrada
	 * @param opType tipo de acceso de lectura o de escritura
	 * @throws FileNotFoundException
	 */
	public StaxManager(String filePath, int opType) throws FileNotFoundException {
		// READONLY and READWRITE behave the same here: both only open the file for reading through
		// a RandomAccessFile, and the writer of an edit is created later by initDocumentEdit.
		// WRITEONLY instead creates the parent directory and creates or truncates filePath for
		// writing. Any other mode leaves reader, factory and writer null. FileNotFoundException is
		// rethrown, but any other Throwable is only logged, so the object can come back partly
		// built.
		try {
			this.filePath = filePath;

			if (opType == STAX_MANAGER_MODE_READONLY) {
				inFactory = createXmlInputFactory();
				randomAccessFile = new RandomAccessFile(filePath, "r");
				sourceBytes = null;
			} else if (opType == STAX_MANAGER_MODE_READWRITE) {
				inFactory = createXmlInputFactory();
				randomAccessFile = new RandomAccessFile(filePath, "r");
				sourceBytes = null;
			} else if (opType == STAX_MANAGER_MODE_WRITEONLY) {
				// The parent directory has to exist before FileOutputStream can create the file.
				createParentDirectory(filePath);
				fileOutput = new FileOutputStream(filePath);
				writer = new OutputStreamWriter(fileOutput, encoding);
				sourceBytes = null;
			} else {
				log.debug("[StaxManager] Por defecto se inicializa en modo lectura/escritura");
			}
		} catch (FileNotFoundException e) {
			log.debug("[StaxManager] Error, fichero a parsear no encontrado", e);
			// Rethrown after logging, so a missing input file reaches the caller instead of
			// yielding a manager without a file.
			throw e;
		} catch (Throwable e) {
			log.errorWithTrace("[StaxManager] Error, general al inicializar el parseador", e);
		}
	}

	/**
	 * Constructor por path de entrada con encoding definido
	 * @param filePath path del fichero de entrada
	 * @param opType tipo de acceso de lectura o de escritura
	 * @param encod Encoding del fichero de entrada
	 * @throws FileNotFoundException
	 */
	public StaxManager(String filePath, int opType, String encod) throws FileNotFoundException {
		// Same as the two-argument path constructor, but the encoding is stored first. A WRITEONLY
		// writer and the UnicodeReader built later by initDocumentReader or initDocumentEdit then
		// use it instead of XmlStreamUtils.DEFAULT_ENCODING.
		try {
			this.filePath = filePath;

			this.encoding = encod;

			if (opType == STAX_MANAGER_MODE_READONLY) {
				inFactory = createXmlInputFactory();
				randomAccessFile = new RandomAccessFile(filePath, "r");
				sourceBytes = null;
			} else if (opType == STAX_MANAGER_MODE_READWRITE) {
				inFactory = createXmlInputFactory();
				randomAccessFile = new RandomAccessFile(filePath, "r");
				sourceBytes = null;
			} else if (opType == STAX_MANAGER_MODE_WRITEONLY) {

				createParentDirectory(filePath);
				fileOutput = new FileOutputStream(filePath);
				writer = new OutputStreamWriter(fileOutput, this.encoding);
				sourceBytes = null;

			} else {
				log.debug("[StaxManager] Por defecto se inicializa en modo lectura/escritura");
			}
		} catch (FileNotFoundException e) {
			log.debug("[StaxManager] Error fichero a parsear no encontrado", e);
			throw e;
		} catch (Throwable e) {
			log.errorWithTrace("[StaxManager] Error general al inicializar el parseador", e);
		}
	}

	/**
	 * Constructor con byte array de entrada
	 * @param fileContent fichero de entrada
	 * @param opType tipo de acceso de lectura o de escritura
	 */
	public StaxManager(byte[] fileContent, int opType) {
		// No file is opened, and the array is kept as given for initDocumentReader or
		// initDocumentEdit to wrap. For READWRITE and WRITEONLY, a temporary path from FileToolbox
		// becomes filePath. That path only serves as the base name for the "<filePath>.temp"
		// output of initDocumentEdit and for the renames done by the close methods. Errors are
		// logged, not thrown.
		try {
			if (opType == STAX_MANAGER_MODE_READONLY) {
				inFactory = createXmlInputFactory();
				randomAccessFile = null;
				sourceBytes = fileContent;
			} else if (opType == STAX_MANAGER_MODE_READWRITE) {
				inFactory = createXmlInputFactory();
				this.filePath = FileToolbox.getTempFilePath().getAbsolutePath();
				randomAccessFile = null;
				sourceBytes = fileContent;
			} else if (opType == STAX_MANAGER_MODE_WRITEONLY) {
				inFactory = createXmlInputFactory();
				this.filePath = FileToolbox.getTempFilePath().getAbsolutePath();
				randomAccessFile = null;
				sourceBytes = fileContent;
			} else {
				log.info("[StaxManager] Modo de inicialización no especificado");
			}
		} catch (Exception e) {
			log.error("[StaxManager] Error general al inicializar el parseador", e);
		}
	}

	/**
	 * Constructor con un input stream de entrada
	 * @param fileStream stream de entrada
	 * @param opType tipo de acceso de lectura o de escritura
	 * @throws FileNotFoundException
	 */
	public StaxManager(InputStream fileStream, int opType) throws FileNotFoundException {
		// Set up like the byte-array constructor. The stream is read by the reader created in
		// initDocumentReader, initDocumentEdit or restartReadOnly. It cannot be rewound, so a
		// second reader over it does not start again from the beginning.
		try {

			sourceStream = fileStream;

			if (opType == STAX_MANAGER_MODE_READONLY) {
				inFactory = createXmlInputFactory();
				randomAccessFile = null;
				sourceBytes = null;
			} else if (opType == STAX_MANAGER_MODE_READWRITE) {
				inFactory = createXmlInputFactory();
				this.filePath = FileToolbox.getTempFilePath().getAbsolutePath();
				randomAccessFile = null;
				sourceBytes = null;
			} else if (opType == STAX_MANAGER_MODE_WRITEONLY) {
				inFactory = createXmlInputFactory();
				this.filePath = FileToolbox.getTempFilePath().getAbsolutePath();
				randomAccessFile = null;
				sourceBytes = null;
			} else {
				log.debug("[StaxManager] Por defecto se inicializa en modo lectura/escritura");
			}

		} catch (Exception e) {
			log.error("[StaxManager] Error general al inicializar el parseador", e);
		}
	}

	/**
	 * Constructor con un datahandler como entrada
	 * @param dataHandler datahandler de entrada
	 * @param opType tipo de acceso de lectura o de escritura
	 * @param outputPath path de salida
	 */
	public StaxManager(DataHandler dataHandler, int opType, String outputPath) {

		// The handler's stream is opened only by restartReadOnly. For READWRITE and WRITEONLY the
		// given outputPath is kept, and initDocumentEdit writes straight to it instead of to a
		// ".temp" file. filePath stays null with this constructor.
		try {

			this.dataHandler = dataHandler;

			if (opType == STAX_MANAGER_MODE_READONLY) {
				inFactory = createXmlInputFactory();
				randomAccessFile = null;
				sourceBytes = null;
			} else if (opType == STAX_MANAGER_MODE_READWRITE) {
				inFactory = createXmlInputFactory();
				this.outputPath = outputPath;
				randomAccessFile = null;
				sourceBytes = null;
			} else if (opType == STAX_MANAGER_MODE_WRITEONLY) {
				inFactory = createXmlInputFactory();
				this.outputPath = outputPath;
				randomAccessFile = null;
				sourceBytes = null;
			} else {
				log.debug("[StaxManager] Por defecto se inicializa en modo lectura/escritura");
			}

		} catch (Exception e) {
			log.error("[StaxManager] Error general al inicializar el parseador", e);
		}

	}

	/**
	 * Comprueba y crea, si no existe, el directorio padre del fichero de salida
	 * @param filePath
	 */
	private static void createParentDirectory(String filePath) {

		// Creates missing parent directories before a WRITEONLY output file is opened. A bare file
		// name has no parent, so getParent returns null and the File constructor throws
		// NullPointerException, which the catch logs. In that case nothing is created, and the
		// relative output path resolves against the working directory.
		File fichero = null, parentDir = null;

		try {
			fichero = new File(filePath);
			parentDir = new File(fichero.getParent());
			if (!parentDir.exists()) {
				// A failed mkdirs is only logged; the FileOutputStream opened afterwards by the
				// caller is what then fails with FileNotFoundException.
				boolean mkdirok = parentDir.mkdirs();
				if (!mkdirok) {
					log.error(new StringBuilder().append("[StaxManager] No se ha podido crear el directorio destino ")
							.append(parentDir.getAbsolutePath()).toString());
				} else {
					log.debug(new StringBuilder().append("[StaxManager] Creado directorio destino ")
							.append(parentDir.getAbsolutePath()).toString());
				}
			}
		} catch (Exception e1) {
			log.error("[StaxManager] Error al comprobar el directorio destino", e1);
		}

	}

	/**
	 * Rebuilds streamReader from the start of the source, preferring the DataHandler, then
	 * filePath, then sourceStream. Unlike initDocumentReader, it wraps the bytes in a plain
	 * InputStreamReader, which uses the platform default charset rather than the encoding field.
	 * When no source is set, inputReader keeps its previous value and the new stream reader is
	 * built over it. Failures are logged and rethrown.
	 */
	public void restartReadOnly() throws Exception {
		try {

			if (dataHandler != null) {
				log.debug("Restarting Read Only - DataHandler");
				if (inputReader != null) {
					// The earlier reader is closed before a new one is taken from the handler, so
					// repeated restarts do not leave handler streams open.
					inputReader.close();
				}
				inputReader = new InputStreamReader(this.dataHandler.getInputStream());
			} else if (filePath != null) {
				log.debug(new StringBuilder().append("Restarting Read Only - path: ").append(filePath).toString());
				if (randomAccessFile != null) {
					// Reopening the RandomAccessFile puts its position back at zero, which is
					// where the FileInputStream over its descriptor starts reading.
					randomAccessFile.close();
				}
				randomAccessFile = new RandomAccessFile(filePath, "r");
				inputReader = new InputStreamReader(new FileInputStream(randomAccessFile.getFD()));
			} else if (sourceStream != null) {
				log.debug("Restarting Read Only - InputStream");
				// The same stream object is reused, so this restart continues from wherever
				// earlier reads left it.
				inputReader = new InputStreamReader(sourceStream);
			}

			if (inFactory == null) {
				inFactory = createXmlInputFactory();
			}
			streamReader = inFactory.createXMLStreamReader(inputReader);

		} catch (Exception e) {

			log.error("[StaxManager] Error al reiniciar el reader");
			throw e;

		}
	}

	/**
	 * Obtiene el valor del nodo identificado por el nombre del tag
	 * @param nodeName nombre del nodo
	 * @return valor del nodo
	 * @throws Exception
	 */
	public String getNodeValue(String nodeName) throws Exception {
		// Scans the file from the beginning, regardless of earlier navigation, and returns the
		// text of the first element whose local name matches, ignoring namespaces. Collection
		// stops at the first end tag after that start tag, so for <b>x<c>y</c>z</b> the result is
		// "xy", because </c> ends the scan. A missing element gives "". It needs randomAccessFile,
		// so only a path source works, and afterwards streamReader is null until the next init
		// call.
		int evento;
		String nodeValue = "";
		boolean cont = false, finreco = false;
		QName qName = null;
		try {

			// The FileInputStream is built on the RandomAccessFile's descriptor and shares its
			// position, so without seeking to zero a second call would start where the last read
			// stopped.
			randomAccessFile.seek(0L);
			inputReader = new InputStreamReader(new FileInputStream(randomAccessFile.getFD()));
			streamReader = inFactory.createXMLStreamReader(inputReader);

			while (streamReader.hasNext() && !finreco) {

				evento = streamReader.next();

				switch (evento) {
				case XMLStreamConstants.START_ELEMENT:

					qName = streamReader.getName();

					if (qName.getLocalPart().equals(nodeName)) {
						cont = true;
					}
					break;
				case XMLStreamConstants.END_ELEMENT:
					if (cont) {
						finreco = true;
					}

					break;
				case XMLStreamConstants.CHARACTERS:
					if (cont) {
						// The parser may deliver one text node as several CHARACTERS events, so
						// the pieces are concatenated.
						nodeValue = nodeValue.concat(streamReader.getText());
					}
					break;
				default:
					break;

				}
			}

			streamReader.close();

		} catch (Exception e) {

			log.error("[StaxManager] Error al obtener el valor del nodo");
			throw e;

		} finally {
			// Cleared in every case, so a following call that relies on streamReader without a new
			// init call fails.
			streamReader = null;
		}
		return nodeValue;
	}

	/**
	 * Obtiene valor del nodo identificado por su nombre en el namespace indicado
	 * @param nodeName nombre del nodo
	 * @param namespaceValue namespace del nodo
	 * @return valor del nodo
	 * @throws Exception
	 */
	public String getNodeValue(String nodeName, String namespaceValue) throws Exception {
		// Same scan as getNodeValue(String), but the start element must also have the given
		// namespace URI. A QName reports an element without a namespace as "", so pass "" for such
		// elements; a null namespaceValue matches nothing.
		int evento;
		String nodeValue = "";
		boolean cont = false, finreco = false;
		QName qName = null;
		try {

			randomAccessFile.seek(0L);
			inputReader = new InputStreamReader(new FileInputStream(randomAccessFile.getFD()));
			streamReader = inFactory.createXMLStreamReader(inputReader);

			while (streamReader.hasNext() && !finreco) {

				evento = streamReader.next();

				switch (evento) {
				case XMLStreamConstants.START_ELEMENT:

					qName = streamReader.getName();

					if (qName.getLocalPart().equals(nodeName) && (qName.getNamespaceURI().equals(namespaceValue))) {
						cont = true;
					}

					break;
				case XMLStreamConstants.END_ELEMENT:

					if (cont) {
						finreco = true;
					}

					break;
				case XMLStreamConstants.CHARACTERS:
					if (cont) {
						nodeValue = nodeValue.concat(streamReader.getText());
					}
					break;
				default:
					break;

				}
			}
		} catch (Exception e) {

			log.error("[StaxManager] Error al obtener el valor del nodo");
			throw e;

		} finally {
			streamReader = null;
		}

		return nodeValue;
	}

	/**
	 * Obtiene valores de nodos
	 * @param nodeList nombres de nodos
	 * @return valores de nodos
	 * @throws Exception
	 */
	public ArrayList<String> getNodeValueList(ArrayList<String> nodeList) throws Exception {

		// Looks for the names in list order, one value per name. When the element for the current
		// name closes, the next name becomes the target, and elements matching other names in the
		// meantime are ignored. For [x, y] over <r><y>1</y><x>2</x><y>3</y></r> the result is
		// ["2", "3"]. Names not found before the end leave the result shorter than the list, and
		// an empty list makes the first get throw, which is logged and rethrown.
		int evento;
		ArrayList<String> valores = null;
		boolean cont = false, finreco = false;
		QName nombre = null;
		int nodeIndex = 0;
		String nodeName = "";
		String buffer = "";

		try {

			randomAccessFile.seek(0L);
			inputReader = new InputStreamReader(new FileInputStream(randomAccessFile.getFD()));
			valores = new ArrayList<>(nodeList.size());
			streamReader = inFactory.createXMLStreamReader(inputReader);

			nodeName = nodeList.get(nodeIndex);

			while (!finreco && streamReader.hasNext() && nodeIndex < nodeList.size()) {

				nodeName = nodeList.get(nodeIndex);
				evento = streamReader.next();

				switch (evento) {
				case XMLStreamConstants.START_ELEMENT:

					nombre = streamReader.getName();

					if (nombre.getLocalPart().equals(nodeName)) {
						cont = true;
					}

					break;

				case XMLStreamConstants.END_ELEMENT:

					if (cont) {
						// The text is stored when the first end tag after the match arrives, so a
						// nested child ends the value early, as in getNodeValue.
						valores.add(buffer);
						buffer = "";
						nodeIndex++;
						// Reset so the next name starts with an empty buffer and must see its own
						// start tag.
						cont = false;
					}
					break;

				case XMLStreamConstants.CHARACTERS:
					if (cont) {
						buffer = buffer.concat(streamReader.getText());
					}
					break;
				case XMLStreamConstants.END_DOCUMENT:
					finreco = true;
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {

			log.error("[StaxManager] Error al obtener los valores de los nodos");
			throw e;

		} finally {
			streamReader = null;
		}

		return valores;
	}

	/**
	 * Unlike getNodeValue, this does not rewind: it continues from the reader's current position,
	 * so an init call must have created the reader. It consumes events up to and including the
	 * first start tag with the given local name. It then clears streamReader, even when nothing
	 * was found.
	 */
	public boolean checkNodeExists(String nodeName) throws Exception {

		int evento;
		boolean exists = false;
		QName qName = null;

		try {

			while (streamReader.hasNext() && !exists) {

				evento = streamReader.next();

				switch (evento) {
				case XMLStreamConstants.START_ELEMENT:

					qName = streamReader.getName();
					if (qName.getLocalPart().equals(nodeName)) {
						exists = true;
					}

					break;
				}
			}
		} catch (Exception e) {

			log.error("[StaxManager] Error la comprobar la existencia de un nodo");
			throw e;

		} finally {
			streamReader = null;
		}
		return exists;
	}

	/**
	 * Counts start tags with the given local name, in any namespace, from the current position to
	 * the end of the document. The reader is left exhausted but not cleared, and an element whose
	 * start tag was already passed is not counted.
	 */
	public int getElementCount(String nodeName) throws Exception {

		int evento;
		int count = 0;
		QName qName = null;

		try {

			while (streamReader.hasNext()) {

				evento = streamReader.next();

				switch (evento) {
				case XMLStreamConstants.START_ELEMENT:

					qName = streamReader.getName();

					if (qName.getLocalPart().equals(nodeName)) {
						count++;
					}

					break;
				}
			}
		} catch (Exception e) {

			log.error(new StringBuilder().append("[StaxManager] Error al obtener el número de elementos ")
					.append(nodeName).toString());
			throw e;

		}

		return count;
	}

	/**
	 * Comprueba si existe un nodo identificado por su nombre y su atributo
	 * @param nodeName nombre del nodo
	 * @param attName nombre del atributo
	 * @param attValue valor del atributo
	 * @return si existe
	 * @throws Exception
	 */
	public boolean checkNodeExists(String nodeName, String attName, String attValue) throws Exception {

		// Continues from the current position, like checkNodeExists(String), and stops at the
		// first start tag whose name and attribute value both match. streamReader is cleared
		// afterwards.
		int evento;
		boolean exists = false;

		try {

			while (streamReader.hasNext() && !exists) {

				evento = streamReader.next();

				switch (evento) {

				case XMLStreamConstants.START_ELEMENT:
					exists = checkNodeNameAndAttribute(nodeName, attName, attValue, streamReader);
					break;
				}
			}
		} catch (Exception e) {

			log.error("[StaxManager] Error la comprobar la existencia de un elemento");
			throw e;

		} finally {
			streamReader = null;
		}
		return exists;
	}

	/**
	 * Comprueba la existencia de un elemento xml con o sin atributo según los
	 * parámetros de entrada
	 * @param localName nombre del nodo
	 * @param attName nombre del atributo
	 * @param attValue valor del atributo
	 * @param streamReader StaxReader
	 * @return si existe el nodo
	 * @throws Exception
	 */
	public boolean checkNode(String localName, String attName, String attValue, XMLStreamReader streamReader)
			throws Exception {
		// The attribute is checked only when name, attribute name and value are all non-null. If
		// any is null the check falls back to the local name alone, so checkNode("a", null, "v",
		// r) matches any <a>.
		boolean correct = false;
		boolean checkAtt = false;

		try {

			if (localName != null && attName != null && attValue != null) {
				checkAtt = true;
			}

			if (checkAtt) {
				correct = checkNodeNameAndAttribute(localName, attName, attValue, streamReader);
			} else {
				correct = checkNodeName(localName, streamReader);
			}

		} catch (Exception e) {
			log.error("[StaxManager] Error en la comprobacion del elemento");
			throw e;
		}
		return correct;
	}

	/**
	 * Comprueba if an attribute and value are correct plus an element name
	 * @param compLocalName nombre del nodo a comprobar
	 * @param compAttName nombre de atributo
	 * @param compAttValue valor de atributo
	 * @param streamReader StaxReader
	 * @return si existe el nodo
	 * @throws Exception error de comprobación
	 */
	public boolean checkNodeNameAndAttribute(String compLocalName, String compAttName, String compAttValue,
			XMLStreamReader streamReader) throws Exception {
		// Compares the local name and one attribute of the reader's current event.
		// getAttributeValue is called with a null namespace URI, which under the StAX API matches
		// the attribute by local name only. A missing attribute gives null, and the check fails.
		// The StAX API allows attribute access only on a START_ELEMENT event.
		boolean correct = false;
		String attValue = null;

		try {

			if (streamReader.getName() != null && streamReader.getName().getLocalPart() != null
					&& streamReader.getName().getLocalPart().equals(compLocalName)
					&& (attValue = streamReader.getAttributeValue(null, compAttName)) != null
					&& attValue.equals(compAttValue)) {
				correct = true;
			}

		} catch (Exception e) {
			log.error("[StaxManager] Error en la comprobacion del elemento");
			throw e;
		}

		return correct;
	}

	/**
	 * Comprueba el nombre del elemento actual
	 * @param compLocalName nombre de nodo a comprobar
	 * @param streamReader StaxReader
	 * @return si existe el nodo
	 * @throws Exception error de comprobación de nodo
	 */
	public boolean checkNodeName(String compLocalName, XMLStreamReader streamReader) throws Exception {
		// Compares only the local name of the current event, so it works on start and end tags
		// alike and ignores prefix and namespace.
		boolean correct = false;

		try {

			if (streamReader.getName() != null && streamReader.getName().getLocalPart() != null
					&& streamReader.getName().getLocalPart().equals(compLocalName)) {
				correct = true;
			}

		} catch (Exception e) {
			log.error("[StaxManager] Error en la comprobacion del elemento");
			throw e;
		}

		return correct;
	}

	/**
	 * Obtiene el texto en canonicalizado de un nodo identificado por su nombre y
	 * por su atributo
	 * @param transformMethod Método de canonicalización
	 * @param nodeName Nombre del nodo
	 * @param nodeAttribute Atributo del nodo
	 * @param nodeAttributeValue valor del atributo del nodo
	 * @return texto canonicalizado
	 * @throws Exception
	 */
	public String getCanonicalizedNodeText(String transformMethod, String nodeName, String nodeAttribute,
			String nodeAttributeValue) throws Exception {

		// Starts at the reader's current event, handled before the first next(), and runs forward
		// to the end tag named nodeName that follows a start tag matching both name and attribute.
		// It returns the canonical form of that subtree. Every start and end tag on the way is
		// passed to the canonicalizer, but text only inside the matched element, where
		// writeToBuffer and c14nSubTree are switched on. Nothing is written to the writer.
		boolean cont = false, finreco = false, hasNext = false;

		try {
			this.canonicalBuffer = new ByteArrayOutputStream();
			canonicalizer = StaxCanonicalizerFactory.getCanonicalizer(transformMethod, this.canonicalBuffer);

			do {

				switch (streamReader.getEventType()) {

				case XMLStreamConstants.START_ELEMENT:
					if (checkNodeNameAndAttribute(nodeName, nodeAttribute, nodeAttributeValue, streamReader)) {
						cont = true;
						canonicalizer.writeToBuffer = true;
						canonicalizer.c14nSubTree = true;
					}
					canonicalizer.accept(streamReader);
					break;

				case XMLStreamConstants.END_ELEMENT:
					// A nested element with the same local name also passes this check, so its end
					// tag closes the capture early.
					if (checkNodeName(nodeName, streamReader)) {
						if (cont) {
							cont = false;
							finreco = true;
						}
					}
					canonicalizer.accept(streamReader);
					break;

				case XMLStreamConstants.CHARACTERS:
					if (cont) {
						canonicalizer.accept(streamReader);
					}
					break;

				case XMLStreamConstants.START_DOCUMENT:
					// The encoding declared in the prolog replaces the stored one when present and
					// different. Text and writers built later by this object use it, while an
					// already open writer keeps its own.
					if (streamReader.getCharacterEncodingScheme() != null
							&& !streamReader.getCharacterEncodingScheme().equals("")
							&& !streamReader.getCharacterEncodingScheme().equals(encoding)) {
						this.encoding = streamReader.getCharacterEncodingScheme();
					}

					break;

				default:
					break;
				}
				// The current event is handled before the reader advances, so the method can begin
				// on an event where an earlier navigation stopped.
				if (streamReader.hasNext()) {
					streamReader.next();
					hasNext = true;
				} else {
					hasNext = false;
				}

			} while (hasNext && !finreco);

			// The canonical bytes are decoded as UTF-8.
			return this.canonicalBuffer.toString("UTF-8");

		} catch (Exception e) {
			log.error("[StaxManager] Error al obtener la canonicalización " + transformMethod + " del elemento " + nodeName + "[" + nodeAttribute + "=" + nodeAttributeValue + "]");
			throw e;
		}
	}

	/**
	 * Inicializa el reader de un documento
	 */
	public void initDocumentReader() {
		// Prepares streamReader for read-only navigation and clears the pending-node state. A
		// RandomAccessFile is rewound and used first; otherwise the byte array, then the
		// InputStream, is wrapped in a UnicodeReader with the current encoding. The new reader
		// stands on START_DOCUMENT, which the navigation methods process before advancing. Errors
		// are only logged, so streamReader may stay null or keep an old reader.
		try {

			this.pendingNodeName = null;
			this.inPendingNode = false;

			if (randomAccessFile != null) {
				randomAccessFile.seek(0L);
				inputReader = new UnicodeReader(new FileInputStream(randomAccessFile.getFD()), encoding);
				streamReader = inFactory.createXMLStreamReader(inputReader);
				return;
			}

			if (sourceBytes != null) {
				inputReader = new UnicodeReader(new ByteArrayInputStream(sourceBytes), encoding);
				streamReader = inFactory.createXMLStreamReader(inputReader);
			}

			if (sourceStream != null) {
				inputReader = new UnicodeReader(this.sourceStream, encoding);
				streamReader = inFactory.createXMLStreamReader(inputReader);
			} else {
				log.debug("No se ha seteado una fuente para crear un reader");
			}

		} catch (Exception e) {

			log.errorWithTrace("", e);

		} catch (Throwable e) {

			log.errorWithTrace("", e);

		}
	}

	/**
	 * Inicializa el reader y el writer para un fichero de salida, necesario para
	 * operaciones de edición de documento además del reader
	 */
	public void initDocumentEdit() {
		// Sets up the reader as initDocumentReader does, plus the writer for an edit. Output goes
		// to outputPath when one was given (DataHandler constructor), otherwise to filePath plus
		// ".temp", which the close methods later move over the original. Errors are only logged.
		try {

			this.pendingNodeName = null;
			this.inPendingNode = false;

			if (randomAccessFile != null) {
				randomAccessFile.seek(0L);
				inputReader = new UnicodeReader(new FileInputStream(randomAccessFile.getFD()), encoding);
				streamReader = inFactory.createXMLStreamReader(inputReader);
			} else {
				if (sourceBytes != null) {
					inputReader = new UnicodeReader(new ByteArrayInputStream(sourceBytes), encoding);
					streamReader = inFactory.createXMLStreamReader(inputReader);
				}

				if (sourceStream != null) {
					inputReader = new UnicodeReader(this.sourceStream, encoding);
					streamReader = inFactory.createXMLStreamReader(inputReader);
				} else {
					log.debug("No se ha seteado una fuente para crear un reader");
				}
			}

			if (this.outputPath != null) {
				this.fileOutput = new FileOutputStream(this.outputPath);
			} else {
				// For path and temporary-path sources the output is a separate sibling file, so
				// the reader keeps reading the original while the copy is written.
				this.fileOutput = new FileOutputStream(filePath.concat(EXT_TEMP));
			}

			// The writer takes the encoding stored now; a different encoding found later in the
			// prolog updates the field but not this writer.
			writer = new OutputStreamWriter(this.fileOutput, encoding);

		} catch (Exception e) {

			log.errorWithTrace("", e);

		} catch (Throwable e) {

			log.errorWithTrace("", e);

		}
	}

	/**
	 * Cierra los streams de lectura y escritura para el documento
	 */
	public void closeDocument() {
		// Flushes and closes writer and reader only when both exist, and renames nothing, so the
		// output stays at its ".temp" or outputPath location. The fields are not cleared.
		try {

			if ((writer != null) && (inputReader != null)) {
				writer.flush();
				writer.close();
				inputReader.close();
			}

		} catch (Exception e) {

			log.errorWithTrace("", e);

		}
	}

	/**
	 * Cierra el reader, realiza los cambios sobre el fichero temporal, y
	 * machacándolo con el fichero original
	 * @throws Exception
	 */
	public void closeDocumentReader() throws Exception {
		// Ends an edit. finishReaderDocument first copies every remaining event to the writer;
		// then the streams are closed and the output replaces the original file, or is renamed to
		// destinationPath when one is set. The copy has to come before the close, since a closed
		// writer accepts no more events. When only a reader exists, as in read-only use, it is
		// just closed.
		File fichero = null, ficheroTmp = null;
		boolean borrado, renombrado;

		try {

			this.pendingNodeName = null;
			this.inPendingNode = false;

			boolean copiado = finishReaderDocument();

			if ((writer != null) && (inputReader != null)) {
				writer.flush();
				writer.close();
				inputReader.close();

				if (!copiado) {
					// Thrown after the streams are closed, so they are released, but before any
					// delete, so the original file is still in place.
					throw new Exception("Error al copiar el contenido restante del documento");
				}

				fichero = new File(filePath);
				ficheroTmp = new File(filePath.concat(EXT_TEMP));
				// After a successful rename nothing is left at the temporary path, so this exit
				// hook only removes a temporary file that an exception left behind.
				ficheroTmp.deleteOnExit();

				if (destinationPath == null) {

					// Deleting first is needed because File.renameTo may fail when the target
					// exists, depending on the platform. If the rename then fails, only the
					// ".temp" file holds the document.
					if (!(borrado = fichero.delete())) {
						log.error(new StringBuilder().append("Error al realizar el borrado de ")
								.append(fichero.getAbsolutePath()).append(" para el renombrado el ")
								.append(ficheroTmp.getAbsolutePath()).toString());
						throw new ESignFormatterException("Error, al realizar el borrado del fichero tras la firma",
								108);
					}

					if (!(renombrado = ficheroTmp.renameTo(fichero))) {
						log.error(new StringBuilder().append("Error al realizar el renombrado de ")
								.append(ficheroTmp.getAbsolutePath()).append(" a ")
								.append(fichero.getAbsolutePath()).toString());
						throw new ESignFormatterException("Error, al realizar el renombrado del fichero xml editado",
								105);
					}

				} else {
					// With a destination, the original file is left untouched and only the
					// temporary file is moved.
					fichero = new File(destinationPath);

					if (!(renombrado = ficheroTmp.renameTo(fichero))) {
						log.error(new StringBuilder().append("Error al realizar el renombrado de ")
								.append(ficheroTmp.getAbsolutePath()).append(" a ")
								.append(fichero.getAbsolutePath()).toString());
						throw new ESignFormatterException("Error, al realizar el renombrado del fichero xml editado",
								105);
					}
				}
			} else if (inputReader != null) {
				inputReader.close();
			}
		} catch (ESignFormatterException e) {
			log.errorWithTrace("Error al finalizar el cierre del documento, en lectura por StAX", e);
			throw e;

		} catch (Exception e) {

			log.errorWithTrace("Error al cerrar el documento de lectura de stax", e);
			throw e;

		} finally {
			// Cleared in every outcome; because sourceBytes is dropped, a byte-array source cannot
			// be read again after closing.
			writer = null;
			inputReader = null;
			this.sourceBytes = null;
		}
	}

	/**
	 * Cierra el writer y el reader, de forma independiente al método
	 * "closeDocumentWriter".
	 */
	public void closeDocumentWriterWithoutRenames() {
		// Closes writer, output stream and reader, whichever exist, and leaves the written file
		// where it is. Errors are logged, not thrown, and the fields are cleared in any case.
		try {

			if ((writer != null) && (inputReader != null)) {
				writer.flush();
				writer.close();
				this.fileOutput.close();
				inputReader.close();
			} else if (writer != null) {
				writer.flush();
				writer.close();
				this.fileOutput.close();
			}

		} catch (Exception e) {

			log.errorWithTrace("Error al cerrar el documento de lectura de stax", e);

		} catch (Throwable e) {
			log.errorWithTrace("Error al cerrar el documento de lectura de stax", e);
		} finally {
			writer = null;
			this.fileOutput = null;
			inputReader = null;
			this.sourceBytes = null;
		}
	}

	/**
	 * Like closeDocumentReader, but it does not copy the remaining input, so the document must
	 * already be complete in the writer. Whatever the caller has not written before this call is
	 * missing from the result. The rename steps follow the same rules.
	 */
	public void closeDocumentWriter() throws Exception {
		File fichero = null;
		File ficheroTmp = null;
		boolean borrado = false, renombrado = false;

		try {

			this.pendingNodeName = null;
			this.inPendingNode = false;

			if ((writer != null) && (inputReader != null)) {
				writer.flush();
				writer.close();
				this.fileOutput.close();
				inputReader.close();

				fichero = new File(filePath);
				ficheroTmp = new File(filePath.concat(EXT_TEMP));
				ficheroTmp.deleteOnExit();
				if (destinationPath == null) {

					if (!(borrado = fichero.delete())) {
						log.error(new StringBuilder().append("Error al realizar el borrado de ")
								.append(fichero.getAbsolutePath()).toString());
						throw new ESignFormatterException("Error, al realizar el borrado del fichero tras la firma",
								108);
					}

					if (!(renombrado = ficheroTmp.renameTo(fichero))) {
						log.error(new StringBuilder().append("Error al realizar el renombrado de ")
								.append(ficheroTmp.getAbsolutePath()).append(" a ")
								.append(fichero.getAbsolutePath()).toString());
						throw new ESignFormatterException("Error, al realizar el renombrado del fichero xml editado",
								105);
					}
				} else {
					fichero = new File(destinationPath);

					if (!(renombrado = ficheroTmp.renameTo(fichero))) {
						log.error(new StringBuilder().append("Error al realizar el renombrado de ")
								.append(ficheroTmp.getAbsolutePath()).append(" a ")
								.append(fichero.getAbsolutePath()).toString());
						throw new ESignFormatterException("Error, al realizar el renombrado del fichero xml editado",
								105);
					}
				}

			} else if (writer != null) {
				writer.flush();
				writer.close();
				this.fileOutput.close();
			}

		} catch (ESignFormatterException e) {

			log.errorWithTrace("Error al finalizar el cierre del documento, en escritura por StAX", e);
			throw e;

		} catch (Exception e) {

			log.errorWithTrace("Error al finalizar el cierre del documento, en escritura por StAX", e);
			throw e;

		} finally {
			writer = null;
			this.fileOutput = null;
			inputReader = null;
			this.sourceBytes = null;
		}
	}

	/**
	 * Needs only a writer. It flushes and closes it, then deletes filePath and renames
	 * "<filePath>.temp" onto it, without looking at destinationPath. inputReader is neither closed
	 * nor cleared here.
	 */
	public void closeDocumentWriterOnly() throws Exception {
		File fichero = null;
		File ficheroTmp = null;
		boolean borrado = false, renombrado = false;

		try {

			this.pendingNodeName = null;
			this.inPendingNode = false;

			if (writer != null) {
				writer.flush();
				writer.close();
				this.fileOutput.close();

				fichero = new File(filePath);
				ficheroTmp = new File(filePath.concat(EXT_TEMP));
				ficheroTmp.deleteOnExit();

				if (!(borrado = fichero.delete())) {
					log.error(new StringBuilder().append("Error al realizar el borrado de ")
							.append(fichero.getAbsolutePath()).toString());
					throw new ESignFormatterException("Error, al realizar el borrado del fichero tras la firma", 108);
				}

				if (!(renombrado = ficheroTmp.renameTo(fichero))) {
					log.error(new StringBuilder().append("Error al realizar el renombrado del fichero ")
							.append(ficheroTmp.getAbsolutePath()).append(" a ")
							.append(fichero.getAbsolutePath()).toString());
					throw new ESignFormatterException("Error, al realizar el renombrado del fichero xml editado", 105);
				}
			}

		} catch (Exception e) {

			log.errorWithTrace("Error al finalizar el cierre del documento, en escritura por StAX", e);
			throw e;

		} finally {
			writer = null;
			this.fileOutput = null;
			this.sourceBytes = null;
		}
	}

	/**
	 * Abandons the current edit: the writer is closed and the "<filePath>.temp" file deleted,
	 * leaving the original untouched. A new initDocumentEdit is needed before writing again. It
	 * acts only when both writer and reader exist, but the fields are cleared in any case.
	 */
	public void restartDocumentWriter() throws Exception {
		File ficheroTmp = null;
		boolean borrado = false;

		try {

			this.pendingNodeName = null;
			this.inPendingNode = false;

			if ((writer != null) && (inputReader != null)) {
				writer.flush();
				writer.close();
				this.fileOutput.close();

				ficheroTmp = new File(filePath.concat(EXT_TEMP));
				if (!(borrado = ficheroTmp.delete())) {
					log.error(new StringBuilder().append("Error al realizar el borrado de ")
							.append(ficheroTmp.getAbsolutePath()).toString());
					throw new ESignFormatterException("Error, al realizar el borrado del fichero tras la firma", 108);
				}

			}

		} catch (Exception e) {

			log.errorWithTrace("Error al reiniciar el documento de escritura de stax", e);
			throw e;

		} finally {
			writer = null;
			this.fileOutput = null;
			inputReader = null;
			this.sourceBytes = null;
		}
	}

	/**
	 * Closes only the character reader and leaves streamReader and writer as they are. Any
	 * failure, including a null reader, is logged.
	 */
	public void closeReaderStream() {
		try {
			this.inputReader.close();
		} catch (Exception e) {
			log.errorWithTrace("[StaxManager] Error cerrando Stream reader.", e);
		}
	}

	/**
	 * Releases the RandomAccessFile when the object is finalized; the garbage collector decides
	 * when, or whether, that happens.
	 */
	@Override
	protected void finalize() {
		try {

			this.inFactory = null;
			if (this.randomAccessFile != null) {
				this.randomAccessFile.close();
			}
			this.sourceBytes = null;
			this.randomAccessFile = null;
			this.pendingNodeName = null;
			this.inPendingNode = false;
			this.canonicalizer = null;
			this.canonicalBuffer = null;

		} catch (Exception e) {

			log.errorWithTrace("", e);

		} catch (Throwable e) {

			log.errorWithTrace("", e);

		}
	}

	/**
	 * Copies the reader's current event and every event after it to the writer, then closes and
	 * clears streamReader. Navigation methods that stop on an event leave it unwritten, so this is
	 * what writes it, for example the parent end tag after createNode. Returns true only when the
	 * end was reached without an error. With a null writer the events are consumed but nothing is
	 * written.
	 */
	public boolean finishReaderDocument() {

		String textoCopia = "";
		boolean escrito = false;

		boolean cont = false;

		try {
			do {
				textoCopia = XmlStreamUtils.printEvent(streamReader);

				if (textoCopia != null && !textoCopia.equals("")) {
					if (writer != null) {
						writer.write(textoCopia);
					}
				}

				if (streamReader.hasNext()) {
					streamReader.next();
					cont = true;
				} else {
					cont = false;
				}

			} while (cont);

			this.streamReader.close();

			escrito = true;

		} catch (Exception e) {

			log.errorWithTrace("", e);

		} catch (Throwable e) {

			log.errorWithTrace("", e);

		} finally {
			this.streamReader = null;
		}

		return escrito;
	}

	/**
	 * Copia el documento al writer hasta el cierre del nodo indicado, sustituyendo su texto por el valor dado.
	 * Devuelve la canonicalización del nodo si se pide, o un byte con 0 si se ha llegado al cierre del nodo y -1
	 * si no.
	 */
	public byte[] editTextCharactersNode(String fatherLocalName, String localName, String charactersValue,
			boolean createCanonicalizedString, String transformMethod) {

		// Copies events from the current one to the writer until the end tag of localName has been
		// copied, putting charactersValue in place of that element's text. fatherLocalName
		// requires that parent's start tag to come first; null or "" accepts any position. For
		// <p><v>old</v></p> with "p", "v", "new", the writer gets <p><v>new</v> and the reader
		// stops on </p> for the next call. An empty element receives the value just before its end
		// tag. Returns the canonical bytes if asked, else one byte: 0 when the end tag was
		// reached, -1 otherwise.
		boolean cont = false;
		boolean omitirEvento = false;
		boolean finEscrito = false;
		boolean outFather = false;
		boolean finC14n = false;
		boolean noFather = false;
		boolean fatherFound = false;
		boolean inFather = false;

		try {

			boolean checkC14n = true;

			this.canonicalBuffer = new ByteArrayOutputStream();
			canonicalizer = StaxCanonicalizerFactory.getCanonicalizer(transformMethod, this.canonicalBuffer);

			// With no localName nothing is read or written. The result reports -1, or is an empty
			// byte array when a canonical string was requested.
			if ((localName != null) && (!localName.equals(""))) {

				do {

					switch (streamReader.getEventType()) {

					case XMLStreamConstants.START_ELEMENT:

						if ((fatherLocalName == null) || (fatherLocalName != null && fatherLocalName.equals(""))) {
							noFather = true;
						} else if ((fatherLocalName != null) && (fatherLocalName.equals(streamReader.getLocalName()))) {
							fatherFound = true;
							// Marks the parent as opened, so a later createNode can place a new
							// child before its end tag even though that call never sees the start
							// tag.
							inPendingNode = true;
							pendingNodeName = fatherLocalName;
						}

						if (localName.equals(streamReader.getLocalName())) {
							inFather = true;
							// From the target's start tag, writeToBuffer and c14nSubTree are on;
							// the start tag itself reaches the canonicalizer only when a canonical
							// string was requested.
							canonicalizer.writeToBuffer = true;
							canonicalizer.c14nSubTree = true;
						}

						if (createCanonicalizedString) {
							canonicalizer.accept(streamReader);
						}

						break;

					case XMLStreamConstants.END_ELEMENT:

						if ((noFather) && (inFather) && (localName.equals(streamReader.getLocalName()))) {
							inFather = false;
							finC14n = true;
							outFather = true;
						} else if ((fatherFound) && (inFather) && (localName.equals(streamReader.getLocalName()))) {
							inFather = false;
							finC14n = true;
							outFather = true;
						}

						if (!finEscrito && outFather) {

							// When the element had no text, the value is written here, before the
							// bottom of the loop copies the end tag. The canonicalizer gets the
							// same text followed by the end tag.
							if ((charactersValue != null) && (!charactersValue.equals(""))) {
								if (checkC14n) {
									canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, null, null, null,
											null, charactersValue, null);
									canonicalizer.accept(streamReader);
									checkC14n = false;
									canonicalizer.writeToBuffer = false;
									canonicalizer.c14nSubTree = false;
								}
								writer.write(charactersValue);
							}

						} else if (outFather) {

							if (checkC14n) {
								canonicalizer.accept(streamReader);
								canonicalizer.writeToBuffer = false;
								canonicalizer.c14nSubTree = false;
							}

						} else {
							// End tags outside the target still reach the canonicalizer.
							canonicalizer.accept(streamReader);
						}

						// Leaving the parent clears the pending-node state, once the target is
						// done.
						if (!inFather && this.inPendingNode
								&& (this.pendingNodeName != null && this.pendingNodeName.equals(streamReader.getLocalName()))) {
							this.inPendingNode = false;
							this.pendingNodeName = null;
						}

						break;

					case XMLStreamConstants.CHARACTERS:

						// Text counts as the target's text only when the parent was seen or no
						// parent was required.
						if ((fatherFound || noFather) && inFather) {

							if ((charactersValue != null) && (!charactersValue.equals(""))) {

								if (checkC14n) {
									canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, null, null, null,
											null, charactersValue, null);
								}

								writer.write(charactersValue);
								// Parsers may split one text node into several CHARACTERS events.
								// Clearing the value keeps it from being written twice, and the
								// later pieces are still dropped because their events are omitted.
								charactersValue = null;

							}
							// Omitting the event suppresses the original text, and finEscrito
							// tells the end-tag branch that the value is already written.
							omitirEvento = true;
							finEscrito = true;
						}
						break;

					case XMLStreamConstants.START_DOCUMENT:

						if (streamReader.getCharacterEncodingScheme() != null
								&& !streamReader.getCharacterEncodingScheme().equals("")
								&& !streamReader.getCharacterEncodingScheme().equals(encoding)) {
							this.encoding = streamReader.getCharacterEncodingScheme();
						}

						break;

					default:
						break;
					}

					// The flag covers only the current event and is reset here, so the next event
					// is copied again.
					if (omitirEvento) {
						omitirEvento = false;
					} else {

						String textoCopia = XmlStreamUtils.printEvent(streamReader);

						if ((textoCopia != null) && (!textoCopia.equals(""))) {
							writer.write(textoCopia);
						}
					}

					// Advancing after the target's end tag leaves the reader on the next event,
					// not yet copied, when the loop exits.
					if (streamReader.hasNext()) {
						streamReader.next();
						cont = true;
					} else {
						cont = false;
					}

				} while ((cont) && (!finC14n));

			} else if (log.isDebugEnabled()) {
				log.debug(new StringBuilder().append("[StaxManager] editTextCharactersNode - parametros vacios. localName: ")
						.append(localName).toString());
			}

		} catch (Exception e) {
			log.errorWithTrace("", e);
		} catch (Throwable e) {
			log.errorWithTrace("", e);
		}

		// Even after a logged exception the result is built from the state reached, so a failure
		// shows up as -1 or as a partial canonical buffer.
		byte[] canonicalString = null;

		if (createCanonicalizedString) {

			if (this.canonicalBuffer != null) {
				canonicalString = this.canonicalBuffer.toByteArray();
			}

		} else {
			canonicalString = new byte[1];

			if (finC14n) {
				canonicalString[0] = 0;
			} else {
				canonicalString[0] = -1;
			}

		}

		return canonicalString;
	}

	/**
	 * Igual que la versión anterior, identificando el nodo también por su atributo y pasando los eventos a los
	 * workers indicados.
	 */
	public byte[] editTextCharactersNode(String fatherLocalName, String localName, String attName, String attValue, String charactersValue, List<StaxWorker> workers,
			boolean createCanonicalizedString, String transformMethod, boolean setOldDataOnCharacters) {

		// Variant that also matches the target by an attribute through checkNode, passes events to
		// workers and can keep the original text. On each start tag, the last worker whose
		// checkAddWorker returns non-null becomes active and sees start, end and text events.
		// Workers whose checkRemoveWorker is true are removed from the caller's list. With
		// setOldDataOnCharacters true, an element with text keeps it and charactersValue is
		// dropped, while an empty element receives charactersValue. Return values follow the first
		// version.
		boolean cont = false;
		boolean omitirEvento = false;
		boolean finEscrito = false;
		boolean outFather = false;
		boolean finC14n = false;
		boolean noFather = false;
		boolean fatherFound = false;
		boolean inFather = false;
		boolean checkText = false;
		StaxWorkerInt worker = null;

		try {

			boolean checkC14n = true;

			this.canonicalBuffer = new ByteArrayOutputStream();
			canonicalizer = StaxCanonicalizerFactory.getCanonicalizer(transformMethod, this.canonicalBuffer);

			if ((localName != null) && (!localName.equals(""))) {

				do {

					switch (streamReader.getEventType()) {

					case XMLStreamConstants.START_ELEMENT:

						// Each worker is asked in turn and a later non-null answer replaces an
						// earlier one, so the last match in list order wins.
						for (int i = 0; i < workers.size(); i++) {
							StaxWorkerInt worker2 = workers.get(i).checkAddWorker(streamReader);

							if (worker2 != null) {
								worker = worker2;
							}

						}

						if (worker != null) {
							worker.accept(streamReader);
						}

						if ((fatherLocalName == null) || (fatherLocalName != null && fatherLocalName.equals(""))) {
							noFather = true;
						} else if ((fatherLocalName != null) && (fatherLocalName.equals(streamReader.getLocalName()))) {
							fatherFound = true;
							inPendingNode = true;
							pendingNodeName = fatherLocalName;
						}

						// Attribute matching applies only when attName and attValue are both
						// non-null; otherwise the name alone decides.
						if (checkNode(localName, attName, attValue, streamReader)) {
							inFather = true;
							checkText = false;
							canonicalizer.writeToBuffer = true;
							canonicalizer.c14nSubTree = true;
						}

						if (createCanonicalizedString) {
							canonicalizer.accept(streamReader);
						}

						break;

					case XMLStreamConstants.END_ELEMENT:

						if (worker != null) {
							worker.accept(streamReader);
						}

						// The removals act on the list passed in, so the caller sees which workers
						// are gone.
						for (int i = 0; i < workers.size(); i++) {
							boolean isC = workers.get(i).checkRemoveWorker(streamReader);

							if (isC) {
								// A removed worker that was active stops receiving events.
								if (worker == workers.get(i)) {
									worker = null;
								}
								workers.remove(i);
							}
						}

						for (int i = 0; i < workers.size(); i++) {
							boolean isC = workers.get(i).checkRemoveWorker(streamReader);

							if (isC) {

								if (worker == workers.get(i)) {
									worker = null;
								}

								workers.remove(i);
							}

						}

						// The target counts as closed on its end tag in three cases: no parent was
						// required and checkNode matches; the parent was found and the name
						// matches inside the target; or the parent was found, the target was left
						// and its text was seen.
						if (((noFather) && (inFather) && (checkNode(localName, attName, attValue, streamReader)))
								|| ((fatherFound) && (inFather) && (localName.equals(streamReader.getLocalName())))
								|| ((fatherFound) && (!inFather) && (checkText)
										&& (localName.equals(streamReader.getLocalName())))) {
							inFather = false;
							finC14n = true;
							outFather = true;
						}

						if (!finEscrito && outFather) {

							// This condition is false only when the original text was kept under
							// setOldDataOnCharacters. In that case the replacement is not written
							// and only the end tag reaches the canonicalizer.
							if ((!checkText && setOldDataOnCharacters) || (!checkText && !setOldDataOnCharacters)
									|| (checkText && !setOldDataOnCharacters)) {

								if ((charactersValue != null) && (!charactersValue.equals(""))) {
									if (checkC14n) {
										canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, null, null, null, null, charactersValue, null);
										canonicalizer.accept(streamReader);
										checkC14n = false;
										canonicalizer.writeToBuffer = false;
										canonicalizer.c14nSubTree = false;
									}
									writer.write(charactersValue);
								}

							} else if (checkC14n) {
								canonicalizer.accept(streamReader);
								canonicalizer.writeToBuffer = false;
								canonicalizer.c14nSubTree = false;
							}

						} else if (outFather) {

							if (checkC14n) {
								canonicalizer.accept(streamReader);
								canonicalizer.writeToBuffer = false;
								canonicalizer.c14nSubTree = false;
							}

						} else {
							canonicalizer.accept(streamReader);
						}

						if (!inFather && this.inPendingNode
								&& (this.pendingNodeName != null && this.pendingNodeName.equals(streamReader.getLocalName()))) {
							this.inPendingNode = false;
							this.pendingNodeName = null;
						}

						break;

					case XMLStreamConstants.CHARACTERS:

						if (worker != null) {
							worker.accept(streamReader);
						}

						if ((fatherFound || noFather) && inFather) {

							// Se conserva el texto original del nodo
							if (streamReader.hasText() && (setOldDataOnCharacters)) {
								checkText = true;

								if (checkC14n) {
									canonicalizer.accept(streamReader);
								}

								// Breaking out leaves omitirEvento false, so the original text is
								// copied to the writer and the replacement is held back.
								break;
							}

							if ((charactersValue != null) && (!charactersValue.equals(""))) {

								if (checkC14n) {
									canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, null, null, null, null, charactersValue, null);
								}

								writer.write(charactersValue);

								// Cleared after writing for the same reason as in the first
								// version: split text events must not repeat the value.
								charactersValue = null;
							}

							omitirEvento = true;
							finEscrito = true;

							if (streamReader.hasText()) {
								checkText = true;
							}
						}

						break;

					case XMLStreamConstants.START_DOCUMENT:

						if (streamReader.getCharacterEncodingScheme() != null
								&& !streamReader.getCharacterEncodingScheme().equals("")
								&& !streamReader.getCharacterEncodingScheme().equals(encoding)) {
							this.encoding = streamReader.getCharacterEncodingScheme();
						}

						break;

					default:
						break;
					}

					if (omitirEvento) {
						omitirEvento = false;
					} else {

						String textoCopia = XmlStreamUtils.printEvent(streamReader);

						if ((textoCopia != null) && (!textoCopia.equals(""))) {
							writer.write(textoCopia);
						}
					}

					if (streamReader.hasNext()) {
						streamReader.next();
						cont = true;
					} else {
						cont = false;
					}
				} while ((cont) && (!finC14n));
			} else if (log.isDebugEnabled()) {
				log.debug(new StringBuilder().append("[StaxManager] editTextCharactersNode - parametros vacios. localName: ")
						.append(localName).toString());
			}
		} catch (Exception e) {

			log.errorWithTrace("", e);

		} catch (Throwable e) {

			log.errorWithTrace("", e);

		}

		byte[] canonicalString = null;

		if (createCanonicalizedString) {

			if (this.canonicalBuffer != null) {
				canonicalString = this.canonicalBuffer.toByteArray();
			}

		} else {
			canonicalString = new byte[1];

			if (finC14n) {
				canonicalString[0] = 0;
			} else {
				canonicalString[0] = -1;
			}

		}

		return canonicalString;
	}

	/**
	 * Copia el documento al writer hasta el cierre del nodo padre indicado y escribe ahí el nuevo elemento.
	 */
	public byte[] createNode(String fatherLocalName, String localName, String prefix, String namespace, String[][] attrib, String[][] namespaces, boolean createString,
			String transformMethod) {

		// Copies events to the writer until the end tag of fatherLocalName, then writes a new
		// element built by XmlStreamUtils.createElement in front of it. The parent's end tag is
		// neither copied nor passed, so a following call or finishReaderDocument writes it. A
		// parent opened in an earlier call and recorded in pendingNodeName also counts. With
		// createString the result is the new element's canonical form; otherwise it is 0 when
		// written, -1 at document end. After an exception the result is null.
		boolean cont = false;
		boolean fatherFound = false;
		boolean comienzaC14n = false;
		boolean escrito = false;
		ByteArrayOutputStream bos = null;
		byte[] result = null;

		try {

			do {

				switch (streamReader.getEventType()) {

				case XMLStreamConstants.START_ELEMENT:

					// A null fatherLocalName throws here at the first start tag; the exception is
					// logged and null is returned.
					if (fatherLocalName.equals(streamReader.getLocalName())) {
						fatherFound = true;
						inPendingNode = true;
						pendingNodeName = fatherLocalName;
					}

					break;

				case XMLStreamConstants.END_ELEMENT:

				{

					// Three cases: the parent opened in this call; the parent recorded as pending
					// by an earlier call; or the end of some other pending element, which only
					// clears the pending state.
					if ((fatherFound) && (fatherLocalName.equals(streamReader.getLocalName()))) {
						comienzaC14n = true;
					} else if (this.inPendingNode
							&& (this.pendingNodeName != null && (this.pendingNodeName.equals(fatherLocalName)) && (this.pendingNodeName.equals(streamReader.getLocalName())))) {
						comienzaC14n = true;
					} else if (this.inPendingNode && (this.pendingNodeName != null && (this.pendingNodeName.equals(streamReader.getLocalName())) && (!this.pendingNodeName.equals(fatherLocalName)))) {
						comienzaC14n = false;
						this.inPendingNode = false;
						this.pendingNodeName = null;
					}

					if (comienzaC14n) {
						// The element is built with the stored encoding, which the START_DOCUMENT
						// branch may have just updated.
						String nuevoElemento = XmlStreamUtils.createElement(prefix, localName, namespace, this.encoding, attrib, namespaces);

						if ((createString) && (nuevoElemento != null) && (!nuevoElemento.equals(""))) {

							// A separate canonicalizer and buffer keep the new element's canonical
							// form apart from canonicalBuffer.
							bos = new ByteArrayOutputStream();

							C14n aux = StaxCanonicalizerFactory.getCanonicalizer(transformMethod, bos);

							aux.accept(XMLStreamConstants.START_ELEMENT, null, null, new QName(null, localName, prefix), prefix, attrib, namespaces, namespace, null);

							aux.accept(XMLStreamConstants.CHARACTERS, null, null, new QName(null, localName, prefix), prefix, attrib, namespaces, namespace, null);

							aux.accept(XMLStreamConstants.END_ELEMENT, null, null, new QName(null, localName, prefix), prefix, attrib, namespaces, namespace, null);

						}

						if ((nuevoElemento != null) && (!nuevoElemento.equals(""))) {
							writer.write(nuevoElemento);
						}
						escrito = true;
					}
				}
					break;

				case XMLStreamConstants.START_DOCUMENT:

					// Here the prolog's encoding is taken even when it equals the stored one, with
					// the same effect.
					if ((streamReader.getCharacterEncodingScheme() != null) && (!streamReader.getCharacterEncodingScheme().equals(""))) {
						this.encoding = streamReader.getCharacterEncodingScheme();
					}

					break;

				default:
					break;
				}

				// Once the element is written the loop stops without copying or advancing, keeping
				// the reader on the parent's end tag.
				if (!escrito) {
					String textoCopia = XmlStreamUtils.printEvent(streamReader);
					if ((textoCopia != null) && (!textoCopia.equals(""))) {
						writer.write(textoCopia);
					}
					if (streamReader.hasNext()) {
						streamReader.next();
						cont = true;
					} else {
						cont = false;
					}
				}

			} while ((cont) && (!escrito));

			if (createString) {
				if (bos != null) {
					result = bos.toByteArray();
				}
			} else {
				result = new byte[1];
				if (escrito) {
					result[0] = 0;
				} else {

					result[0] = -1;
				}
			}

		} catch (Exception e) {

			log.errorWithTrace("", e);

		} catch (Throwable e) {

			log.errorWithTrace("", e);

		}

		return result;
	}

	/**
	 * Copia el documento al writer recorriendo la ruta de nodos padre indicada hasta encontrar el nodo buscado en
	 * el tipo de evento indicado, o hasta el cierre del primer nodo padre.
	 */
	public boolean goToElement(String[] fatherNameNodeArray, int initArrayFirstIndex, String nodeName, int eventType) throws Exception {

		// Copies events to the writer while following a path of parent names. From
		// initArrayFirstIndex, each start tag equal to the next expected parent advances along
		// fatherNameNodeArray, and after the last one the parents count as found. It stops on the
		// target event without copying it and returns true. It returns false on the end tag of
		// fatherNameNodeArray[0] once parents are found. A start-tag target matches even before
		// all parents; an end-tag target needs them. For ["A","B"], "C", END_ELEMENT over
		// <A><B><C/></B></A>, it copies up to <C> and stops on its end tag.
		boolean cont = false;
		boolean fathersFound = false;
		boolean stop = false;
		boolean encontrado = false;
		int fatherArrayIndex = 0;
		String arrayFatherNodeName = "";

		try {

			// A null or empty path means no parent has to be found.
			if ((fatherNameNodeArray == null) || (fatherNameNodeArray.length <= 0)) {
				fathersFound = true;
			} else {
				// The loop just sets the starting index to initArrayFirstIndex. An index at or
				// past the array length throws, which is logged and rethrown.
				for (int i = 0; i < initArrayFirstIndex; i++) {
					fatherArrayIndex++;
				}

				arrayFatherNodeName = fatherNameNodeArray[fatherArrayIndex];
			}

			do {
				switch (streamReader.getEventType()) {
				case XMLStreamConstants.START_ELEMENT:

					if (arrayFatherNodeName.equals(streamReader.getLocalName())) {
						fatherArrayIndex++;
						// Once the index passes the end, arrayFatherNodeName keeps the last parent
						// name, so later start tags with that name are not treated as the target.
						if ((fatherArrayIndex >= fatherNameNodeArray.length)) {
							fathersFound = true;
						} else {
							arrayFatherNodeName = fatherNameNodeArray[fatherArrayIndex];
						}
					} else if ((nodeName.equals(streamReader.getLocalName())) && (eventType == streamReader.getEventType())) {
						encontrado = true;
						stop = true;
					}

					break;
				case XMLStreamConstants.END_ELEMENT:

					if (fathersFound && (fatherNameNodeArray != null) && (fatherNameNodeArray.length > 0) && (fatherNameNodeArray[0].equals(streamReader.getLocalName()))) {
						encontrado = false;
						stop = true;
					} else if (fathersFound && (nodeName.equals(streamReader.getLocalName())) && (eventType == streamReader.getEventType())) {
						encontrado = true;
						stop = true;
					}

					break;

				case XMLStreamConstants.START_DOCUMENT:

					if ((streamReader.getCharacterEncodingScheme() != null) && (!streamReader.getCharacterEncodingScheme().equals(""))) {
						this.encoding = streamReader.getCharacterEncodingScheme();
					}

					break;

				default:
					break;
				}

				// The stopping event is neither copied nor passed over, so the caller can act on
				// it before copying continues.
				if (!stop) {
					String textoCopia = XmlStreamUtils.printEvent(streamReader);

					if ((textoCopia != null) && (!textoCopia.equals(""))) {
						writer.write(textoCopia);
					}

					if (streamReader.hasNext()) {
						streamReader.next();
						cont = true;
					} else {
						cont = false;
					}
				}

			} while ((cont == true) && (stop == false));

		} catch (Exception e) {
			log.error("[StaxManager] Exception - goToElement");
			throw e;

		} catch (Throwable e) {

			throw new Exception("[goToElement] Error buscando elemento", e);

		}

		return encontrado;
	}

	/**
	 * Same walk as the previous goToElement, but every parent and a start-tag target must also
	 * carry attName with attValue, the same attribute at every level. End-tag targets and the stop
	 * on the first parent's end tag are still matched by name alone.
	 */
	public boolean goToElement(String[] fatherNameNodeArray, int initArrayFirstIndex, String nodeName, String attName, String attValue, int eventType) throws Exception {

		boolean cont = false;
		boolean fathersFound = false;
		boolean stop = false;
		boolean encontrado = false;
		int fatherArrayIndex = 0;
		String arrayFatherNodeName = "";

		try {

			if ((fatherNameNodeArray == null) || (fatherNameNodeArray.length <= 0)) {
				fathersFound = true;
			} else {
				for (int i = 0; i < initArrayFirstIndex; i++) {
					fatherArrayIndex++;
				}

				arrayFatherNodeName = fatherNameNodeArray[fatherArrayIndex];
			}

			do {
				switch (streamReader.getEventType()) {
				case XMLStreamConstants.START_ELEMENT:

					if (checkNodeNameAndAttribute(arrayFatherNodeName, attName, attValue, streamReader)) {
						fatherArrayIndex++;
						if ((fatherArrayIndex >= fatherNameNodeArray.length)) {
							fathersFound = true;
						} else {
							arrayFatherNodeName = fatherNameNodeArray[fatherArrayIndex];
						}
					} else if (checkNodeNameAndAttribute(nodeName, attName, attValue, streamReader) && (eventType == streamReader.getEventType())) {
						encontrado = true;
						stop = true;
					}

					break;
				case XMLStreamConstants.END_ELEMENT:

					if (fathersFound && (fatherNameNodeArray != null) && (fatherNameNodeArray.length > 0) && (fatherNameNodeArray[0].equals(streamReader.getLocalName()))) {
						encontrado = false;
						stop = true;
					} else if (fathersFound && (nodeName.equals(streamReader.getLocalName())) && (eventType == streamReader.getEventType())) {
						encontrado = true;
						stop = true;
					}

					break;

				case XMLStreamConstants.START_DOCUMENT:

					if ((streamReader.getCharacterEncodingScheme() != null) && (!streamReader.getCharacterEncodingScheme().equals(""))) {
						this.encoding = streamReader.getCharacterEncodingScheme();
					}

					break;

				default:
					break;
				}

				if (!stop) {
					String textoCopia = XmlStreamUtils.printEvent(streamReader);
					if ((textoCopia != null) && (!textoCopia.equals(""))) {
						writer.write(textoCopia);
					}

					if (streamReader.hasNext()) {
						streamReader.next();
						cont = true;
					} else {
						cont = false;
					}
				}

			} while ((cont == true) && (stop == false));

		} catch (Exception e) {
			log.error("[StaxManager] Exception - goToElement");
			throw e;

		} catch (Throwable e) {

			throw new Exception("[goToElement] Error buscando elemento", e);

		}

		return encontrado;
	}

	/**
	 * Recorre el documento completo pasando los eventos a los workers indicados
	 * @return último worker retirado, o el único worker de firma que quede
	 */
	public StaxWorkerInt navigate(List<? extends StaxWorker> workerCopiaList) throws Exception {
		// Walks the rest of the document without writing anything, dispatching events to workers.
		// On each start tag, the last worker in the list whose checkAddWorker gives non-null
		// becomes active. The active worker receives start, end, text and comment events, and a
		// false from accept throws that worker's exception. On end tags, workers whose
		// checkRemoveWorker is true are removed from the caller's list. Returns the last worker
		// removed, else the single remaining worker if it is a SignatureWorker, else null.
		boolean cont = false;

		StaxWorkerInt worker = null;
		StaxWorkerInt worker2 = null;

		StaxWorkerInt worker3 = null;

		try {

			do {

				switch (streamReader.getEventType()) {

				case XMLStreamConstants.START_ELEMENT:

					for (int i = 0; i < workerCopiaList.size(); i++) {

						worker2 = workerCopiaList.get(i).checkAddWorker(streamReader);

						if (worker2 != null) {
							worker = worker2;
						}
					}
					if (worker != null) {
						boolean bienReco = worker.accept(streamReader);
						if (!bienReco) {
							throw worker.getException();
						}
					}

					break;

				case XMLStreamConstants.END_ELEMENT:

					if (worker != null) {
						boolean bienReco = worker.accept(streamReader);
						if (!bienReco) {
							throw worker.getException();
						}
					}

					for (int i = 0; i < workerCopiaList.size(); i++) {
						boolean isC = workerCopiaList.get(i).checkRemoveWorker(streamReader);

						if (isC) {

							// The active worker is dropped when it is removed, so later events go
							// to no worker until another one is added.
							if (worker == workerCopiaList.get(i)) {
								worker = null;
							}

							worker3 = workerCopiaList.get(i);
							workerCopiaList.remove(i);
							// Stepping back keeps the element that moved into the removed slot
							// from being skipped.
							i--;
						}
					}

					break;

				case XMLStreamConstants.CHARACTERS:

					if (worker != null) {
						boolean bienReco = worker.accept(streamReader);
						if (!bienReco) {
							throw worker.getException();
						}
					}

					break;
				case XMLStreamConstants.COMMENT:

					if (worker != null) {
						boolean bienReco = worker.accept(streamReader);
						if (!bienReco) {
							throw worker.getException();
						}
					}

					break;

				case XMLStreamConstants.START_DOCUMENT:

					if ((streamReader.getCharacterEncodingScheme() != null) && (!streamReader.getCharacterEncodingScheme().equals(""))) {
						this.encoding = streamReader.getCharacterEncodingScheme();
					}

					break;

				default:
					break;
				}

				// The walk reads to END_DOCUMENT, so a new init call is needed before the reader
				// can be used again.
				if (streamReader.hasNext()) {
					streamReader.next();
					cont = true;
				} else {
					cont = false;
				}
			} while (cont);

			if (worker3 != null) {
				return worker3;
			} else if ((workerCopiaList.size() == 1) && (workerCopiaList.get(0) instanceof SignatureWorker)) {
				return (StaxWorkerInt) workerCopiaList.get(0);
			}

		} catch (Exception e) {
			log.error("Error en navigate()", e);
			throw e;
		} catch (Throwable e) {
			log.error("Error en navigate()", e);
			throw new Exception(e);
		}
		return null;
	}

	/**
	 * Same traversal as navigate, but without the SignatureWorker fallback: it returns the last
	 * worker removed, or null. Exceptions are logged at debug level before being rethrown.
	 */
	public StaxWorkerInt navigateIsType(List<StaxWorker> workerCopiaList) throws Exception {
		boolean cont = false;

		StaxWorkerInt worker = null;
		StaxWorkerInt worker2 = null;

		StaxWorkerInt worker3 = null;

		try {

			do {

				switch (streamReader.getEventType()) {

				case XMLStreamConstants.START_ELEMENT:

					for (int i = 0; i < workerCopiaList.size(); i++) {

						worker2 = workerCopiaList.get(i).checkAddWorker(streamReader);

						if (worker2 != null) {
							worker = worker2;
						}
					}

					if (worker != null) {
						boolean bienReco = worker.accept(streamReader);
						if (!bienReco) {
							throw worker.getException();
						}
					}

					break;

				case XMLStreamConstants.END_ELEMENT:

					if (worker != null) {
						boolean bienReco = worker.accept(streamReader);
						if (!bienReco) {
							throw worker.getException();
						}
					}

					for (int i = 0; i < workerCopiaList.size(); i++) {
						boolean isC = workerCopiaList.get(i).checkRemoveWorker(streamReader);

						if (isC) {

							if (worker == workerCopiaList.get(i)) {
								worker = null;
							}

							worker3 = workerCopiaList.get(i);
							workerCopiaList.remove(i);
							i--;
						}
					}

					break;

				case XMLStreamConstants.CHARACTERS:

					if (worker != null) {
						boolean bienReco = worker.accept(streamReader);
						if (!bienReco) {
							throw worker.getException();
						}
					}

					break;
				case XMLStreamConstants.COMMENT:

					if (worker != null) {
						boolean bienReco = worker.accept(streamReader);
						if (!bienReco) {
							throw worker.getException();
						}
					}

					break;

				case XMLStreamConstants.START_DOCUMENT:

					if ((streamReader.getCharacterEncodingScheme() != null) && (!streamReader.getCharacterEncodingScheme().equals(""))) {
						this.encoding = streamReader.getCharacterEncodingScheme();
					}

					break;

				default:
					break;
				}

				if (streamReader.hasNext()) {
					streamReader.next();
					cont = true;
				} else {
					cont = false;
				}
			} while (cont);

			if (worker3 != null) {
				return worker3;
			}

		} catch (Exception e) {
			log.debug("Error en navigate()", e);
			throw e;
		} catch (Throwable e) {
			log.errorWithTrace("Error en navigate()", e);
			throw new Exception(e);
		}
		return null;
	}

	/**
	 * Combines the path walk of goToElement with worker dispatch. Events are copied to the writer
	 * and also given to the active worker, whose accept result is ignored here. Workers are added
	 * and removed as in navigate, including removal from the caller's list. The stopping event is
	 * neither copied nor advanced past.
	 */
	public boolean goToElement(String[] fatherNameNodeArray, List<StaxWorker> workerCopiaList, int initArrayFirstIndex, String nodeName, int eventType) throws Exception {

		boolean cont = false;
		boolean fathersFound = false;
		boolean stop = false;
		boolean encontrado = false;
		int fatherArrayIndex = 0;
		String arrayFatherNodeName = "";

		StaxWorkerInt worker = null;
		StaxWorkerInt worker2 = null;

		try {

			if ((fatherNameNodeArray == null) || (fatherNameNodeArray.length <= 0)) {
				fathersFound = true;
			} else {
				for (int i = 0; i < initArrayFirstIndex; i++) {
					fatherArrayIndex++;
				}

				arrayFatherNodeName = fatherNameNodeArray[fatherArrayIndex];
			}

			do {
				switch (streamReader.getEventType()) {
				case XMLStreamConstants.START_ELEMENT:

					for (int i = 0; i < workerCopiaList.size(); i++) {

						worker2 = workerCopiaList.get(i).checkAddWorker(streamReader);

						if (worker2 != null) {
							worker = worker2;
						}
					}

					if (worker != null) {
						worker.accept(streamReader);
					}

					if (arrayFatherNodeName.equals(streamReader.getLocalName())) {
						fatherArrayIndex++;
						if ((fatherArrayIndex >= fatherNameNodeArray.length)) {
							fathersFound = true;
						} else {
							arrayFatherNodeName = fatherNameNodeArray[fatherArrayIndex];
						}
					} else if ((nodeName.equals(streamReader.getLocalName())) && (eventType == streamReader.getEventType())) {
						encontrado = true;
						stop = true;
					}

					break;
				case XMLStreamConstants.END_ELEMENT:

					if (worker != null) {
						worker.accept(streamReader);
					}

					for (int i = 0; i < workerCopiaList.size(); i++) {
						boolean isC = workerCopiaList.get(i).checkRemoveWorker(streamReader);

						if (isC) {
							if (worker == workerCopiaList.get(i)) {
								worker = null;
							}
							// Removal happens before the stop test, so a worker that ends on the
							// stopping end tag is already gone when the method returns.
							workerCopiaList.remove(i);
							i--;
						}
					}

					if (fathersFound && (fatherNameNodeArray != null) && (fatherNameNodeArray.length > 0) && (fatherNameNodeArray[0].equals(streamReader.getLocalName()))) {
						encontrado = false;
						stop = true;
					} else if (fathersFound && (nodeName.equals(streamReader.getLocalName())) && (eventType == streamReader.getEventType())) {
						encontrado = true;
						stop = true;
					}

					break;

				case XMLStreamConstants.CHARACTERS:

					if (worker != null) {
						worker.accept(streamReader);
					}

					break;

				case XMLStreamConstants.START_DOCUMENT:

					if ((streamReader.getCharacterEncodingScheme() != null) && (!streamReader.getCharacterEncodingScheme().equals(""))) {
						this.encoding = streamReader.getCharacterEncodingScheme();
					}

					break;

				default:
					break;
				}

				if (!stop) {
					String textoCopia = XmlStreamUtils.printEvent(streamReader);
					if ((textoCopia != null) && (!textoCopia.equals(""))) {
						writer.write(textoCopia);
					}

					if (streamReader.hasNext()) {
						streamReader.next();
						cont = true;
					} else {
						cont = false;
					}
				}

			} while ((cont == true) && (stop == false));

		} catch (Exception e) {
			log.error("[StaxManager] Exception - goToElement");
			throw e;

		} catch (Throwable e) {

			throw new Exception("[goToElement] Error buscando elemento", e);

		}

		return encontrado;
	}

	/**
	 * Igual que goToElement, sin copiar al writer los nodos indicados en nodosSkip (en orden de aparición)
	 */
	public boolean goToElementAndSkipElements(String[] fatherNameNodeArray, String[] nodosSkip, int initArrayFirstIndex, String nodeName, int eventType) throws Exception {

		// Path walk of goToElement that leaves named elements out of the copy. nodosSkip is used
		// in order: only the current name is looked for, and after its end tag the next name
		// becomes current. From that element's start tag nothing is copied until an end tag. For
		// <S>t</S> none of its events is copied, but the end tag of any other element sets skip
		// back to false and copying resumes.
		boolean cont = false;
		boolean fathersFound = false;
		boolean stop = false;
		boolean encontrado = false;
		int fatherArrayIndex = 0;
		String arrayFatherNodeName = "";
		boolean skip = false;
		boolean skipComplete = false;

		int skipIndex = 0;
		String skipNodeName = "";

		try {

			if ((fatherNameNodeArray == null) || (fatherNameNodeArray.length <= 0)) {
				fathersFound = true;
			} else {
				for (int i = 0; i < initArrayFirstIndex; i++) {
					fatherArrayIndex++;
				}

				arrayFatherNodeName = fatherNameNodeArray[fatherArrayIndex];
			}

			if ((nodosSkip != null) && (nodosSkip.length > 0)) {
				skipNodeName = nodosSkip[skipIndex];
			}

			do {
				switch (streamReader.getEventType()) {
				case XMLStreamConstants.START_ELEMENT:

					if (arrayFatherNodeName.equals(streamReader.getLocalName())) {
						fatherArrayIndex++;
						if ((fatherArrayIndex >= fatherNameNodeArray.length)) {
							fathersFound = true;
						} else {
							arrayFatherNodeName = fatherNameNodeArray[fatherArrayIndex];
						}
					} else if ((nodeName.equals(streamReader.getLocalName())) && (eventType == streamReader.getEventType())) {
						encontrado = true;
						stop = true;
					}

					// Skip names are matched whether or not the parents have been found.
					if ((skipNodeName != null) && (!skipNodeName.equals("")) && skipNodeName.equals(streamReader.getLocalName())) {
						skip = true;
					}

					break;
				case XMLStreamConstants.END_ELEMENT:

					if (fathersFound && (fatherNameNodeArray != null) && (fatherNameNodeArray.length > 0) && (fatherNameNodeArray[0].equals(streamReader.getLocalName()))) {
						encontrado = false;
						stop = true;
					} else if (fathersFound && (nodeName.equals(streamReader.getLocalName())) && (eventType == streamReader.getEventType())) {
						encontrado = true;
						stop = true;
					}

					if ((skipNodeName != null) && (!skipNodeName.equals("")) && skipNodeName.equals(streamReader.getLocalName())) {
						skip = true;
						skipComplete = true;

						// Moves to the next name; after the last one skipNodeName becomes null and
						// no more elements are skipped.
						skipIndex++;
						if (skipIndex < nodosSkip.length) {
							skipNodeName = nodosSkip[skipIndex];
						} else {
							skipNodeName = null;
						}

					} else {
						skip = false;
					}

					break;

				case XMLStreamConstants.START_DOCUMENT:

					if ((streamReader.getCharacterEncodingScheme() != null) && (!streamReader.getCharacterEncodingScheme().equals(""))) {
						this.encoding = streamReader.getCharacterEncodingScheme();
					}

					break;

				default:
					break;
				}

				if (!stop) {
					String textoCopia = null;

					if (!skip) {
						textoCopia = XmlStreamUtils.printEvent(streamReader);
						if ((textoCopia != null) && (!textoCopia.equals(""))) {
							writer.write(textoCopia);
						}
					}

					// The skipped end tag itself was not copied; the flags are reset only after
					// that decision.
					if (skipComplete) {

						skip = false;
						skipComplete = false;
					}

					if (streamReader.hasNext()) {
						streamReader.next();
						cont = true;
					} else {
						cont = false;
					}
				}

			} while ((cont == true) && (stop == false));

		} catch (Exception e) {
			log.error("[StaxManager] Exception - goToElementAndSkipElements");
			throw e;

		} catch (Throwable e) {

			throw new Exception("[goToElementAndSkipElements] Error buscando elemento", e);

		}

		return encontrado;
	}

	/**
	 * Single-parent version: copies events until the target event or the parent's end tag. A start
	 * tag of nodeName is found even before the parent appears. With eventType END_ELEMENT the walk
	 * goes on and stops at a nodeName end tag seen after the parent. Reaching the parent's end tag
	 * stops with false. The parent's start tag also sets the pending-node state that createNode
	 * reads.
	 */
	public boolean goToElement(String fatherLocalName, String nodeName, int eventType) throws Exception {

		boolean cont = false;
		boolean fatherFound = false;
		boolean stop = false;
		boolean encontrado = false;

		try {

			do {
				switch (streamReader.getEventType()) {
				case XMLStreamConstants.START_ELEMENT:

					if (fatherLocalName.equals(streamReader.getLocalName())) {
						fatherFound = true;
						this.inPendingNode = true;
						pendingNodeName = fatherLocalName;
					} else if (nodeName.equals(streamReader.getLocalName())) {
						encontrado = true;

						if (eventType == streamReader.getEventType()) {
							stop = true;
						}
					}

					break;
				case XMLStreamConstants.END_ELEMENT:

					if ((fatherFound) && (fatherLocalName.equals(streamReader.getLocalName()))) {
						encontrado = false;
						stop = true;
					} else if ((fatherFound) && (nodeName.equals(streamReader.getLocalName()))) {
						encontrado = true;
					} else {
						// Any other end tag resets the flag, so a start-tag match followed by an
						// unrelated end tag no longer counts.
						encontrado = false;
					}

					if (encontrado && (eventType == streamReader.getEventType())) {
						stop = true;
					}

					break;

				case XMLStreamConstants.START_DOCUMENT:

					if ((streamReader.getCharacterEncodingScheme() != null) && (!streamReader.getCharacterEncodingScheme().equals(""))) {
						this.encoding = streamReader.getCharacterEncodingScheme();
					}

					break;

				default:
					break;
				}

				if (!stop) {
					String textoCopia = XmlStreamUtils.printEvent(streamReader);
					if ((textoCopia != null) && (!textoCopia.equals(""))) {
						writer.write(textoCopia);
					}

					if (streamReader.hasNext()) {
						streamReader.next();
						cont = true;
					} else {
						cont = false;
					}
				}

			} while ((cont == true) && (stop == false));

		} catch (Exception e) {
			log.error("[StaxManager] Exception - goToElement");
			throw e;

		} catch (Throwable e) {

			throw new Exception("[goToElement] Error buscando elemento", e);

		}

		return encontrado;

	}

	public byte[] addStartElement(String prefix, String localName, String[][] attrib, String[][] namespaces, boolean escribir, boolean nuevoCanonicalizador, boolean c14nSubTree,
			boolean aux, String transformMethod, boolean escribirCodificado) throws Exception {

		// Builds a start tag from the arguments and writes it. With escribir false, only the tag
		// text is written and one byte reports 0 or -1. With escribir true, the tag also goes to
		// the canonicalizer and the content of canonicalizer.os is returned. That canonicalizer is
		// new, with a new canonicalBuffer, when nuevoCanonicalizador is set; otherwise it is the
		// one left by an earlier call. escribirCodificado writes the canonical form, decoded with
		// the stored encoding, instead of the plain tag.
		String newStartElement = null;
		byte[] result = null;

		try {

			newStartElement = XmlStreamUtils.createStartElement(prefix, localName, attrib, namespaces, null);

			if (escribir) {

				if ((newStartElement != null) && (!newStartElement.equals(""))) {

					if (nuevoCanonicalizador) {
						this.canonicalBuffer = new ByteArrayOutputStream();
						canonicalizer = StaxCanonicalizerFactory.getCanonicalizer(transformMethod, this.canonicalBuffer);
					}

					if (c14nSubTree) {
						canonicalizer.c14nSubTree = true;
					} else {
						canonicalizer.c14nSubTree = false;
					}

					if (aux) {
						// A fresh output stream makes the result hold only this tag's canonical
						// bytes; otherwise it holds everything os has gathered so far.
						canonicalizer.os = new ByteArrayOutputStream();
					}

					canonicalizer.writeToBuffer = true;
					canonicalizer.accept(XMLStreamConstants.START_ELEMENT, (String) null, (String) null, new QName(null, localName, prefix), prefix, attrib, namespaces,
							(String) null, (String) null);

					if (canonicalizer.os != null) {
						// os must be a ByteArrayOutputStream for this cast to succeed.
						result = ((ByteArrayOutputStream) canonicalizer.os).toByteArray();
					} else {
						result = null;
					}

					if (escribirCodificado) {
						writer.write(new String(result, this.encoding));
					} else {
						writer.write(newStartElement);
					}

				} else {
					result = new byte[1];
					result[0] = -1;
				}
			} else {
				result = new byte[1];
				if ((newStartElement != null) && (!newStartElement.equals(""))) {
					writer.write(newStartElement);
					result[0] = 0;
				} else {
					result[0] = -1;
				}
			}

		} catch (Exception e) {
			log.error("[StaxManager] Exception - addStartElement");
			throw e;

		}

		return result;
	}

	/**
	 * Writes text to the writer after XmlStreamUtils.createTextCharacters formats it with the
	 * stored encoding. With escribir, the raw text also goes to the current canonicalizer, which
	 * must already exist, for instance from addStartElement, and the result is the content of
	 * canonicalizer.os. Without escribir, the result is one byte: 0 when something was written, -1
	 * when the formatted text was empty.
	 */
	public byte[] addCharactersElement(String characterText, boolean escribir, boolean escribirCodificado) throws Exception {

		String newCharacterElement = null;
		byte[] result = null;

		try {

			newCharacterElement = XmlStreamUtils.createTextCharacters(characterText, this.encoding, null);

			if (escribir) {

				if ((newCharacterElement != null) && (!newCharacterElement.equals(""))) {

					canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, null, null, null, null, characterText, null);

					if (canonicalizer.os != null) {
						result = ((ByteArrayOutputStream) canonicalizer.os).toByteArray();
					} else {
						result = null;
					}

					if (escribirCodificado) {
						writer.write(new String(result, this.encoding));
					} else {
						writer.write(newCharacterElement);
					}

				} else {
					result = new byte[1];
					result[0] = -1;
				}

			} else {

				result = new byte[1];

				if ((newCharacterElement != null) && (!newCharacterElement.equals(""))) {
					writer.write(newCharacterElement);
					result[0] = 0;
				} else {
					result[0] = -1;
				}
			}

		} catch (Exception e) {

			log.error("[StaxManager] Exception - addCharactersElement");

			throw e;

		}

		return result;
	}

	/**
	 * Byte-array form of addCharactersElement, with the same flags and results; the bytes go
	 * unchanged to both createTextCharacters and the canonicalizer.
	 */
	public byte[] addCharactersElement(byte[] characterText, boolean escribir, boolean escribirCodificado) throws Exception {

		String newCharacterElement = null;
		byte[] result = null;

		try {

			newCharacterElement = XmlStreamUtils.createTextCharacters(characterText, this.encoding, null);

			if (escribir) {

				if ((newCharacterElement != null) && (!newCharacterElement.equals(""))) {

					canonicalizer.accept(XMLStreamConstants.CHARACTERS, null, null, null, null, null, null, characterText, null);

					if (canonicalizer.os != null) {
						result = ((ByteArrayOutputStream) canonicalizer.os).toByteArray();
					} else {
						result = null;
					}

					if (escribirCodificado) {
						String encoded = new String(result, this.encoding);
						writer.write(encoded);
					} else {
						writer.write(newCharacterElement);
					}

				} else {
					result = new byte[1];
					result[0] = -1;
				}

			} else {

				result = new byte[1];

				if ((newCharacterElement != null) && (!newCharacterElement.equals(""))) {
					writer.write(newCharacterElement);
					result[0] = 0;
				} else {
					result[0] = -1;
				}
			}

		} catch (Exception e) {

			log.error("[StaxManager] Exception - addCharactersElement");

			throw e;

		}

		return result;
	}

	/**
	 * Writes an end tag, optionally canonicalizing it in the same way as addStartElement and
	 * addCharactersElement. Unlike them it does not throw: failures are logged and not rethrown.
	 */
	public byte[] addEndElement(String prefix, String localName, boolean escribir, boolean escribircodificado) {

		String newEndElement = null;
		byte[] result = null;

		try {

			newEndElement = XmlStreamUtils.createEndElement(prefix, localName, null);

			if (escribir) {

				if ((newEndElement != null) && (!newEndElement.equals(""))) {

					canonicalizer.accept(XMLStreamConstants.END_ELEMENT, (String) null, (String) null, new QName(null, localName, prefix), prefix, (String[][]) null,
							(String[][]) null, (String) null, (String) null);

					if (canonicalizer.os != null) {
						result = ((ByteArrayOutputStream) canonicalizer.os).toByteArray();
					} else {
						result = null;
					}

					if (escribircodificado) {
						writer.write(new String(result, this.encoding));
					} else {
						writer.write(newEndElement);
					}

				} else {
					result = new byte[1];
					result[0] = -1;
				}

			} else {
				result = new byte[1];
				if ((newEndElement != null) && (!newEndElement.equals(""))) {
					writer.write(newEndElement);
					result[0] = 0;
				} else {
					result[0] = -1;
				}
			}

		} catch (Exception e) {
			log.errorWithTrace("", e);
		}

		return result;
	}

	/**
	 * Writes the text as given, without formatting or canonicalization; write errors are only
	 * logged.
	 */
	public void toWriter(String textoCopia) {
		try {
			writer.write(textoCopia);
		} catch (Exception e) {
			log.errorWithTrace("", e);
		}
	}

	/**
	 * Returns filePath. For byte-array and stream sources in READWRITE or WRITEONLY mode this is
	 * the temporary path from FileToolbox; for a DataHandler source it is null.
	 */
	public String getPath() {
		return filePath;
	}

	/**
	 * Crea la factoría de lectura StAX, usando la implementación interna del JDK si está disponible
	 * @return factoría de lectura
	 */
	private static XMLInputFactory createXmlInputFactory() {
		// Tries the JDK's internal StAX factory by class name through this class's loader, so that
		// implementation is chosen over whatever XMLInputFactory.newInstance() would find. Any
		// Throwable, such as the class being absent, falls back to XMLInputFactory.newInstance().
		XMLInputFactory fac = null;
		try {
			fac = (XMLInputFactory) Class.forName("com.sun.xml.internal.stream.XMLInputFactoryImpl", true, StaxManager.class.getClassLoader()).newInstance();
		} catch (Throwable t) {
			fac = XMLInputFactory.newInstance();
		}

		// No se resuelven entidades externas
		if (fac.isPropertySupported(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES)) {
			// When the property is not supported, the factory keeps its own default.
			fac.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		}

		return fac;

	}

	public String getDestinationPath() {
		return destinationPath;
	}

	/**
	 * Read by closeDocumentReader and closeDocumentWriter when they move the output. Set it before
	 * closing, since null means the original file is replaced.
	 */
	public void setDestinationPath(String destinationPath) {
		this.destinationPath = destinationPath;
	}
}
