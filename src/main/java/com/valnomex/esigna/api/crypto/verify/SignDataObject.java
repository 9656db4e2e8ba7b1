package com.valnomex.esigna.api.crypto.verify;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;

import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.api.util.FileUtils;
import com.valnomex.esigna.api.util.UriResolver;
import com.valnomex.esigna.crypto.signature.model.policy.details.PolicyHashInfo;

/**
 * Esta clase modela el origen de datos que va firmar el formateador.
 * 
 * 
 * 
 */
public class SignDataObject {

	/** Objeto operador de logs. */
	private static final EsignaLogger logger = EsignaLogger
			.getLogger2(SignDataObject.class.getName());

	/** Nombre del archivo a firmar. */
	private String fileName = "";

	/** Path completo del archivo. */
	private String filePath = "";

	/** Mime type. */
	private String mimeType;

	/** Dirección base del recurso. */
	private String parentUri;

	/**
	 * Set only by the URI constructor.
	 */
	private URI uri;

	/** Algoritmo de transformación. */
	private String transformAlgorithm = "";

	/** datos binarios. */
	private byte[] data;

	/** Datos despues de ser procesados. */
	private byte[] processedData;

	private PolicyHashInfo transform = null;
	
	private String encoding = "";
	private String referenceType;
	
	/** flag para indicar si el documento que se va firmar se normaliza. */
	private boolean canonicalized = false;

	/** Stream de datos. */
	private InputStream stream = null;

	/** dataHandler de los datos. */
	private DataHandler dataHandler;

	private URI resourceUri;

	private String alias = null;

	public final void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	/**
	 * Devuelve el contenido de los datos.
	 * 
	 * @return el contenido de los datos.
	 * @throws EsignFormatterException
	 *             si la uri no es accesible.
	 * @throws IOException
	 *             error al leer los datos.
	 */
	public final byte[] getContent() throws EsignFormatterException, IOException {
		// Source precedence is data, then uri, then stream, then dataHandler, and finally the file
		// at filePath.
		byte[] buffer = null;

		if (data != null) {
			buffer = data;
		} else if (this.uri != null) {
			if (!UriResolver.canResolve(uri)) {
				throw new EsignFormatterException(
						"[getStreamData] La uri : " + uri.toASCIIString() + " no se encuentra accesible.");
			}
			buffer = UriResolver.resolveBytes(uri);
		} else if (stream != null) {
			buffer = BinaryUtil.readAllBytes(this.stream);
		} else if (this.dataHandler != null) {
			InputStream handlerStream = dataHandler.getInputStream();
			try {
				buffer = BinaryUtil.readAllBytes(handlerStream);
			} finally {
				handlerStream.close();
			}
		} else {
			buffer = BinaryUtil.readFileInChunks(new File(filePath),
					BinaryUtil.maxFileSize);
		}

		return buffer;
	}

	/**
	 * filePath wins when it is non-empty. Otherwise only a FileDataSource behind the handler
	 * yields a path. Errors are logged, and null is returned.
	 */
	public final String getFilePath() {
		String path = null;

		try {
			if (filePath != null && !filePath.equals("")) {
				path = filePath;
			} else if (dataHandler != null) {
				DataSource source = dataHandler.getDataSource();
				if (source instanceof FileDataSource) {
					path = ((FileDataSource) source)
							.getFile().getAbsolutePath();
				}
			}
		} catch (Exception ex) {
			//No se obtuvo el path. 
			logger.warn(
					"[getDataAsFilePath] Error recuperando el path de firma",
					ex);
		}
		return path;
	}

	/**
	 * Always returns null. The stored mimeType is not consulted.
	 */
	public final String getMimeTypeHint() {
		return null;
	}

	public final byte[] getData() {
		return data;
	}

	/**
	 * The precedence differs from getContent: filePath is checked before dataHandler, and the
	 * stream field is checked last. Each call that matches a source replaces the stream field. If
	 * nothing matches, the stream already held (for example one passed to the constructor) is
	 * returned. finalize closes only the last stream stored.
	 */
	public final InputStream getInputStream() throws EsignFormatterException, IOException {

		if (this.data != null) {
			stream = new ByteArrayInputStream(data);
		} else if (this.uri != null) {
			if (!UriResolver.canResolve(uri)) {
				throw new EsignFormatterException(
						"[getStreamData] La uri : " + uri.toASCIIString() + " no se encuentra accesible.");
			}
			stream = UriResolver.getStream(uri);
		} else if ((this.filePath != null) && !this.filePath.equals("")) {
			stream = new FileInputStream(new File(this.filePath));
		} else if (this.dataHandler != null) {
			stream = this.dataHandler.getInputStream();
		}
		return stream;

	}

	public final DataHandler getDataHandler() {
		DataHandler dataHandler2 = null;
		if (this.dataHandler != null) {
			dataHandler2 = this.dataHandler;
		}
		return dataHandler2;
	}

	/**
	 * processedData comes from the file, read with the same maxFileSize limit as getContent.
	 */
	public final void loadTransformedFile(File file) throws IOException {
		this.processedData = BinaryUtil.readFileInChunks(file,
				BinaryUtil.maxFileSize);
	}

	public final byte[] getProcessedData() {
		return processedData;
	}

	public final String getMimeType() {
		return mimeType;
	}

	public final String getFileName() {
		return fileName;
	}

	public final String getFullPath() {
		return filePath;
	}

	/**
	 * @return the algorithm
	 */
	public final String getTransformAlgorithm() {
		return transformAlgorithm;
	}

	public final boolean isCanonicalized() {
		return this.canonicalized;
	}

	public final void setCanonicalized(boolean canonicalized) {
		this.canonicalized = canonicalized;
	}

	public final String getParentUri() {
		return this.parentUri;
	}

	public final void setContent(byte[] data2) {
		this.data = data2;
	}

	public final void setFilePath(String filePath2) {
		this.filePath = filePath2;
	}

	public final PolicyHashInfo getTransform() {
		return transform;
	}

	public final void setTransform(PolicyHashInfo transform) {
		this.transform = transform;
	}

	public final URI getUri() {
		return this.uri;
	}

	public final URI getResourceUri() {
		return resourceUri;
	}

	public final void setResourceUri(URI resourceUri2) {
		this.resourceUri = resourceUri2;
	}

	/**
	 * Drops the buffers and closes whatever stream is held at collection time. Any failure is
	 * logged rather than thrown.
	 */
	@Override
	protected void finalize() {

		try {
			super.finalize();

			this.data = null;
			this.processedData = null;

			if (this.stream != null) {
				try {
					this.stream.close();
				} catch (IOException ex) {
					logger.debug("[SignDataObject] error al cerrar stream.", ex);
				} finally {
					this.stream = null;
				}

			}
		} catch (Throwable ex) {
			logger.error("", ex);
		}

	}
	
	public final void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	
	public final String getEncoding() {
		return this.encoding;
	}
	
	public final String getReferenceType() {
		return this.referenceType;
	}

	public final String getBaseUri() {
		return this.parentUri;
	}

	/**
	 * Ignored. The constructors also accept flags without using them.
	 */
	public final void setFlags(int flags) {
	}

	/**
	 * Crea un objeto a partir de un texto con mime type text/plain.
	 * 
	 * @param data
	 * @param flags
	 */
	public SignDataObject(String data, int flags) {

		super();
		// Encodes with the platform default charset, so the bytes can differ between platforms.
		this.data = data.getBytes();
		// Only the text, byte and File constructors set the base64 transform. The other
		// constructors leave "".
		this.transformAlgorithm = "http://www.w3.org/2000/09/xmldsig#base64";
		this.mimeType = "text/plain";

	}

	/**
	 * Crea un objeto con un dataHandler y mime type.
	 * 
	 * @param data
	 * @param mimeType
	 * @param canonicalized
	 * @param flags
	 */
	public SignDataObject(DataHandler data, String mimeType,
			boolean canonicalized, int flags) {

		super();
		this.dataHandler = data;
		this.mimeType = mimeType;
		this.canonicalized = canonicalized;

	}

	/**
	 * Constructor con datos en binario y un mime type.
	 * 
	 * @param data
	 * @param mimeType
	 * @param flags
	 */
	public SignDataObject(byte[] data, String mimeType, int flags) {
	
		super();
		this.data = data;
		this.transformAlgorithm = "http://www.w3.org/2000/09/xmldsig#base64";
		this.mimeType = mimeType;

	}

	/**
	 * Constructor con datos en binario y un mime type.
	 * 
	 * @param data
	 * @param mimeType
	 * @param type
	 * @param references
	 * @param flags
	 */
	public SignDataObject(byte[] data, String mimeType, String type,
			String references, int flags) {

		super();
		this.data = data;
		this.transformAlgorithm = "http://www.w3.org/2000/09/xmldsig#base64";
		this.mimeType = mimeType;
		this.encoding = type;
		this.referenceType = references;
	}

	/**
	 * Crea un objeto a partir de un archivo con mime type.
	 * 
	 * @param path
	 * @param mimeType
	 * @param flags
	 */
	public SignDataObject(File path, String mimeType, int flags) {
		super();

		this.filePath = path.getAbsolutePath();
		this.fileName = path.getName();
		this.transformAlgorithm = "http://www.w3.org/2000/09/xmldsig#base64";
		this.mimeType = mimeType;

	}

	/**
	 * Crea un objeto vacio, detectando el mime type del archivo.
	 * 
	 * @param file
	 */
	public SignDataObject(File file, int flags) {
		super();

		this.filePath = file.getAbsolutePath();
		this.fileName = file.getName();
		this.transformAlgorithm = "http://www.w3.org/2000/09/xmldsig#base64";
		this.mimeType = FileUtils.detectMimeType(this.filePath);

	}

	/**
	 * Crea un objeto a partir de un nombre y una dirección base.
	 * 
	 * @param name
	 *            nombre del recurso.
	 * @throws EsignFormatterException
	 *             excepcion generada.
	 */
	public SignDataObject(String name, String baseUri, String mimeType,
			boolean canonicalized, int flags) throws EsignFormatterException {
		super();
		try {
			if (name != null) {
				// Spaces become %20 before the name is appended to baseUri. For example, "my
				// doc.pdf" becomes "my%20doc.pdf". A null name with a non-null baseUri makes
				// concat throw, and that is rethrown as EsignFormatterException.
				this.fileName = name.replaceAll(" ", "%20");
			}

			if (baseUri != null) {
				this.parentUri = baseUri;
				this.filePath = UriResolver.toLocalPath(baseUri.concat(name.replaceAll(" ", "%20")));
			}
			this.mimeType = mimeType;
			this.canonicalized = canonicalized;

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new EsignFormatterException(ex.getMessage(), ex);
		}

	}

	/**
	 * The stream is kept as given. It is read by getContent and closed in finalize.
	 */
	public SignDataObject(InputStream stream, boolean canonicalized, int flags)
			throws Exception {

		try {
			this.stream = stream;
			this.canonicalized = canonicalized;

		} catch (Exception ex) {
			throw new Exception(ex.getMessage(), ex);
		}

	}

	/**
	 * resourceUri2, mimeType and canonicalized are ignored, so mimeType ends up null and
	 * canonicalized false. A relative uri keeps only its path as fileName. An absolute one keeps
	 * its full ASCII form and sets parentUri to "".
	 */
	public SignDataObject(URI uri, URI resourceUri2, String mimeType,
			boolean canonicalized, int flags) throws EsignFormatterException {
		try {
			if (uri != null) {
				this.uri = uri;
				if (!uri.isAbsolute()) {
					this.fileName = uri.getPath();

				} else {
					this.parentUri = "";
					this.resourceUri = null;
					this.fileName = uri.toASCIIString();
				}
			}
			this.mimeType = null;
			this.canonicalized = false;

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new EsignFormatterException(ex.getMessage(), ex);
		}

	}

	/** Crea un objeto a partir de un archivo existente. 
	 */
	public SignDataObject(File files, PolicyHashInfo policyHash,
			byte[] canonicalContent, boolean canonicalize, int flags)
			throws EsignFormatterException {
		try {
			if (files == null || !files.exists()) {
				throw new Exception(
						"Error, el recurso que intenta firmar, no existe.");
			}

			this.fileName = files.getName();
			this.filePath = files.getAbsolutePath();
			// A relative File with no parent component is resolved against the working directory
			// first.
			this.parentUri = files.getAbsoluteFile().getParentFile().toURI().toString();
			this.transform = policyHash;
			this.processedData = canonicalContent;
			this.canonicalized = false;

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			throw new EsignFormatterException(ex.getMessage(), ex);
		}
	}

}
