package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.util.Base64Improved;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.util.UriToolbox;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.DataObjectFormatDefinition;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Arrays;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;

/**
 * Clase que almacena la informacion correspondiente al objeto que sera firmado.
 * 
 */
public class SignDataObject {

    /**
     * Codificacion Base64.
     */
    public static final String ENCODING_BASE64 = "http://www.w3.org/2000/09/xmldsig#base64";

    /**
     * Algoritmo de generacion del digest SHA-1.
     */
    public static final String ALG_DIGEST_SHA1 = "SHA-1";

    /**
     * Algoritmo de generacion del digest SHA-256.
     */
    public static final String ALG_DIGEST_SHA256 = "SHA-256";

    /**
     * Algoritmo de generacion del digest SHA-384.
     */
    public static final String ALG_DIGEST_SHA384 = "SHA-384";

    /**
     * Algoritmo de generacion del digest SHA-512.
     */
    public static final String ALG_DIGEST_SHA512 = "SHA-512";

    /**
     * Indice en el documento.
     */
    private int index;

    /**
     * Objecto a ser firmado.
     */
    private byte[] data;

    /**
     * Objeto que almacena la transformacion para exclusion de datos.
     */
    private byte[] transformation;

    /**
     * Ruta donde se encuentra el objeto a ser firmado.
     */
    private String path = "";

    /**
     * Nombre del archivo a ser firmado.
     */
    private String fileName = "";

    /**
     * Formato del objeto a ser firmado.
     */
    private String dataFormat;

    /**
     * Concuerda con el atributo Encoding que expresa la codificacion de los datos.
     */
    private String encoding = "";

    /**
     * Set only by the constructors that take a format definition, or through setObjectInfo; null
     * otherwise.
     */
    private DataObjectFormatDefinition formatDefinition = null;

    /**
     * Identificador de la referencia.
     */
    private String referenceIdentifier = "";

    /**
     * Nombre de la referencia.
     */
    private String referenceName;

    /**
     * Reservado.
     */
    private int reserved = 0;

    /**
     * Lectura.
     */
    private int readCount = 0;

    /**
     * Uri base a usar. Se usa para cargar el contenido de los nodos con URI externo.
     */
    private String baseUri;

    /**
     * Indica si la firma es detached.
     */
    private boolean detached = false;

    /**
     * Objeto a ser firmado como stream Input.
     */
    private InputStream inputStream = null;

    /**
     * Objeto para almacenar los datos a firmar como un objeto datahandler.
     */
    private DataHandler dataHandler;

    /**
     * URI del objeto a ser firmado.
     */
    private URI referenceUri;

    /**
     * Uri base a usar.
     */
    private URI referenceBaseUri;

    /**
     * Objeto para almacenar el digest de los datos como una cadena base64.
     */
    private String digestDataB64 = null;

    /**
     * Logger
     */
    private static final LogToolbox log = LogToolbox.createLogInstance(SignDataObject.class.getName());

    /**
     * Constructor de clase que asigna el digest de los datos.
     * 
     * @param digestDataB64
     *            Digest do los datos en un Base64 String.
     * @param baseUri
     *            Uri base a usar.
     * @param fileName
     *            Nombre del archivo a ser firmado.
     * @param dataFormat
     *            Formato del objeto a firmar dado como mime.
     * @param detached
     *            Indica si la firma es detached.
     * @throws IOException
     */
    public SignDataObject(String digestDataB64, String baseUri, String fileName, String dataFormat, boolean detached)
            throws IOException, Exception {

        // Any failure, including from the URI-to-filename translation, is rethrown as a plain
        // Exception that keeps the original message and cause.
        try {

            // Establecemos el digest de los datos.
            this.digestDataB64 = digestDataB64;

            if (fileName != null) {
                // Spaces are escaped so the name can be joined to a URI, e.g. "my file.pdf"
                // becomes "my%20file.pdf". Only the stored fileName is escaped; tempPath below is
                // built from the name as passed in.
                this.fileName = fileName.replaceAll(" ", "%20");
            }

            if (baseUri != null) {

                this.baseUri = baseUri;

                // The base URI and file name are joined as plain text with no separator added,
                // e.g. "file:/tmp/" + "a.pdf" gives "file:/tmp/a.pdf".
                String tempPath = baseUri.concat(fileName);

                this.path = UriToolbox.translateUriToFilename(tempPath);

            }

            this.dataFormat = dataFormat;

            this.detached = detached;

        } catch (Exception ex) {
            throw new Exception(ex.getMessage(), ex);
        }
    }

    /**
     * Constructor de clase que asigna una cadena.
     * 
     * @param data
     *            Cadena que representa el objeto a firmar.
     * @throws UnsupportedEncodingException
     * @throws IOException
     */
    public SignDataObject(String data, int index) throws UnsupportedEncodingException, IOException {

        // The text is converted with the platform default charset. The encoding attribute is set
        // to the Base64 identifier, while the bytes are stored as converted.
        this.data = data.getBytes();

        this.encoding = ENCODING_BASE64;

        this.dataFormat = "text/plain";

        this.index = index;

    }

    /**
     * Constructor de clase que asigna un stream.
     * 
     * @param inputStream
     *            Objecto a ser firmado como stream Input.
     * @param baseUri
     *            Uri base a usar.
     * @param fileName
     *            Nombre del archivo a ser firmado.
     * @param dataFormat
     *            Formato del objeto a firmar dado como mime.
     * @param detached
     *            Indica si la firma es detached.
     * @throws IOException
     */
    public SignDataObject(InputStream inputStream, String baseUri, String fileName, String dataFormat, boolean detached, int index)
            throws IOException, Exception {

        try {

            this.inputStream = inputStream;

            if (fileName != null) {
                this.fileName = fileName.replaceAll(" ", "%20");
            }

            if (baseUri != null) {

                this.baseUri = baseUri;

                String tempPath = baseUri.concat(fileName);

                this.path = UriToolbox.translateUriToFilename(tempPath);

            }

            this.dataFormat = dataFormat;

            this.detached = detached;

            this.index = index;

        } catch (Exception ex) {
            throw new Exception(ex.getMessage(), ex);
        }
    }

    /**
     * Constructor de clase que asigna un inputstream
     * 
     * @param inputStream
     *            Objecto a ser firmado como stream Input.
     * @param detached
     *            Indica si la firma es detached.
     * @param index
     * @throws IOException
     * @throws Exception
     */
    public SignDataObject(InputStream inputStream, boolean detached, int index) throws IOException, Exception {

        try {

            this.inputStream = inputStream;

            this.detached = detached;

            this.index = index;

        } catch (Exception ex) {
            throw new Exception(ex.getMessage(), ex);
        }
    }

    /**
     * Constructor de clase que asigna el nombre de un archivo.
     * 
     * @param fileName
     *            Nombre del archivo , incluida la extension, a ser firmado.
     * @param baseUri
     *            Uri base a usar.
     * @param dataFormat
     *            Fromato del objeto dado como mime.
     * @param detached
     *            Indica si la firma es detached.
     * @throws ESignFormatterException
     */
    public SignDataObject(String fileName, String baseUri, String dataFormat, boolean detached, int index) throws ESignFormatterException {

        // Unlike the constructors above, failures here are logged before being wrapped in
        // ESignFormatterException.
        try {

            if (fileName != null) {
                this.fileName = fileName.replaceAll(" ", "%20");
            }

            if (baseUri != null) {

                this.baseUri = baseUri;

                String tempPath = baseUri.concat(fileName);

                this.path = UriToolbox.translateUriToFilename(tempPath);
            }

            this.dataFormat = dataFormat;

            this.detached = detached;

            this.index = index;

        } catch (Exception ex) {
            log.errorWithTrace(ex.getMessage(), ex);
            throw new ESignFormatterException(ex.getMessage(), ex);
        }

    }

    /**
     * Constructor de clase que asigna un arreglo de byte.
     * 
     * @param fileData
     *            Arreglo de byte que representa el objeto a firmar.
     * @param dataFormat
     *            Formato del objeto a firmar dado como mime.
     * @param referenceIdentifier
     *            Identificador de la referencia.
     * @param referenceName
     *            Nombre de la referencia.
     * @param index
     * @throws IOException
     */
    public SignDataObject(final byte[] fileData, final String dataFormat, final String referenceIdentifier,
            final String referenceName, final int index) throws IOException {

        this.data = fileData;

        // Codificamos los datos con Base64.
        this.encoding = ENCODING_BASE64;

        this.dataFormat = dataFormat;

        this.referenceIdentifier = referenceIdentifier;

        this.referenceName = referenceName;

        this.index = index;

    }

    /**
     * Constructor de clase que asigna un arreglo de byte.
     * 
     * @param fileData
     *            Arreglo de byte que representa el objeto a firmar.
     * @param dataFormat
     *            Formato del objeto a firmar dado como mime.
     * @throws IOException
     */
    public SignDataObject(final byte[] fileData, final String dataFormat, final int index) throws IOException {

        // Establecemos los bytes del arreglo.
        this.data = fileData;

        // Codificamos los datos con Base64.
        this.encoding = ENCODING_BASE64;

        this.dataFormat = dataFormat;

        this.index = index;

    }

    /**
     * Constructor de clase que asigna un arreglo de byte y un path.
     * 
     * @param fileData
     *            Arreglo de byte que representa el objeto a firmar.
     * @param filePath
     *            Ruta del archivo a firmar.
     * @param dataFormat
     *            Formato del objeto a firmar dado como mime.
     * @throws IOException
     */
    public SignDataObject(final byte[] fileData, final String filePath, final String dataFormat, final int index) throws IOException {

        // Establecemos los bytes del arreglo.
        this.data = fileData;

        // The same string serves as both path and file name here, while data takes priority when
        // the content is read.
        this.path = filePath;

        this.fileName = filePath;

        this.dataFormat = dataFormat;

        this.index = index;

    }

    /**
     * Constructor de clase que acepta el <em>path</em> donde se encuentra el objeto a firmar.
     * 
     * @param filePath
     *            Ruta del archivo a firmar.
     * @param dataFormat
     *            Formato del objeto a firmar dado como mime.
     * @param index
     * @throws IOException
     */
    public SignDataObject(final File filePath, final String dataFormat, final int index) throws IOException {

        // Establecemos la ruta.
        this.path = filePath.getAbsolutePath();

        this.fileName = filePath.getName();

        // Codificamos los datos con Base64.
        this.encoding = ENCODING_BASE64;

        this.dataFormat = dataFormat;

        this.index = index;

    }

    public SignDataObject(final String data, final String dataFormat, final int index) throws IOException {

        // The text is converted with the platform default charset, so the stored bytes depend on
        // the JVM running this.
        this.data = data.getBytes();

        this.encoding = ENCODING_BASE64;

        this.dataFormat = dataFormat;

        this.index = index;

    }

    /**
     * Constructor de clase que acepta el <em>path</em> donde se encuentra el objeto a firmar.
     * 
     * @param filePath
     *            Ruta del archivo a firmar.
     * @param dataFormat
     *            Formato del objeto a firmar dado como mime.
     * @param referenceIdentifier
     *            Reservado.
     * @param referenceName
     *            Reservado.
     * @param index
     * @throws IOException
     */
    public SignDataObject(final File filePath, final String dataFormat, final String referenceIdentifier, final String referenceName, final int index) throws IOException {

        // Establecemos la ruta.
        this.path = filePath.getAbsolutePath();

        this.fileName = filePath.getName();

        // Codificamos los datos con Base64.
        this.encoding = ENCODING_BASE64;

        this.dataFormat = dataFormat;

        this.referenceIdentifier = referenceIdentifier;

        this.referenceName = referenceName;

        this.index = index;

    }

    /**
     * Constructor de clase que acepta el <em>path</em> donde se encuentra el objeto a firmar.
     * 
     * @param filePath
     *            Ruta del archivo a firmar.
     * @throws IOException
     */
    public SignDataObject(final File filePath, final int index) throws IOException {

        // Establecemos la ruta.
        this.path = filePath.getAbsolutePath();

        this.fileName = filePath.getName();

        // Codificamos los datos con Base64.
        this.encoding = ENCODING_BASE64;

        // The MIME type is derived from the file path instead of being supplied by the caller.
        this.dataFormat = FileToolbox.getMimeType(this.path);

        this.index = index;

    }

    /**
     * Constructor de clase que asigna un DataHandler.
     * 
     * @param dataContent
     *            Objeto a ser firmado.
     * @param dataFormat
     *            Formato del objeto a firmar dado como mime.
     * @throws IOException
     */
    public SignDataObject(final DataHandler dataContent, final String dataFormat) throws IOException {

        // index is not set here and stays 0.
        this.dataHandler = dataContent;

        this.dataFormat = dataFormat;

    }

    /**
     * Constructor de clase que asigna un DataHandler.
     * 
     * @param dataContent
     *            Objeto a ser firmado.
     * @param dataFormat
     *            Formato del objeto a firmar dado como mime.
     * @param index
     * @throws IOException
     */
    public SignDataObject(final DataHandler dataContent, final String dataFormat, final int index) throws IOException {

        this.dataHandler = dataContent;

        this.dataFormat = dataFormat;

        this.index = index;

    }

    public SignDataObject(final DataHandler dataContent, final String dataFormat, final boolean detached, final int index) throws IOException {

        this.dataHandler = dataContent;

        this.dataFormat = dataFormat;

        this.detached = detached;

        this.index = index;
    }

    /**
     * Constructor de clase que asigna un DataHandler.
     * 
     * @param dataContent
     *            Objeto a ser firmado.
     * @param dataFormat
     *            Formato del objeto a firmar dado como mime.
     * @param encoding
     *            Codificacion de los datos.
     * @param index
     * @throws IOException
     */
    public SignDataObject(final DataHandler dataContent, final String dataFormat, final String encoding, final int index) throws IOException {

        this.dataHandler = dataContent;

        this.encoding = encoding;

        this.dataFormat = dataFormat;

        this.index = index;

    }

    /**
     * Constructor de clase que asigna un DataHandler.
     * 
     * @param dataContent
     *            Objeto a ser firmado.
     * @param dataFormat
     *            Formato del objeto a firmar dado como mime.
     * @param encoding
     *            Codificacion de los datos.
     * @param referenceIdentifier
     *            Reservado.
     * @param referenceName
     *            Reservado.
     * @param index
     * @throws IOException
     */
    public SignDataObject(final DataHandler dataContent, final String dataFormat, final String encoding, final String referenceIdentifier,
            final String referenceName, final int index) throws IOException {

        this.dataHandler = dataContent;

        this.encoding = encoding;

        this.dataFormat = dataFormat;

        this.referenceIdentifier = referenceIdentifier;

        this.referenceName = referenceName;

        this.index = index;

    }

    /**
     * Constructor de clase que asigna una uri de referencia.
     * 
     * @param referenceUri
     *            Archivo resuelto posteriormente.
     * @param referenceBaseUri
     *            Uri base a usar.
     * @param dataFormat
     *            Formato del objeto a firmar dado como mime.
     * @param detached
     *            Indica si la firma es detached.
     * @param index
     *            indice
     * @throws ESignFormatterException
     */
    public SignDataObject(URI referenceUri, URI referenceBaseUri, String dataFormat, boolean detached, int index) throws ESignFormatterException {

        try {
            // With a null referenceUri, no source of content is set here. Only format, detached
            // flag and index are stored.
            if (referenceUri != null) {

                // Archivo resuelto posteriormente.
                this.referenceUri = referenceUri;

                // Es un uri absoluto.
                if (referenceUri.isAbsolute()) {

                    // Vaciamos la uribase.
                    this.baseUri = "";

                    // No guardamos la uri para el archivo
                    this.referenceBaseUri = null;

                    // Obtenemos el nombre del archivo a usar.
                    this.fileName = referenceUri.toASCIIString();

                } else {

                    // For a relative URI without a base, baseUri and referenceBaseUri both stay
                    // null.
                    if (referenceBaseUri != null) {

                        // Establece la base uri.
                        this.baseUri = referenceBaseUri.getFragment();

                        // Guardamos la uri para el archivo
                        this.referenceBaseUri = referenceBaseUri;
                    }

                    // Obtenemos el nombre del archivo a usar.
                    this.fileName = referenceUri.getPath();
                }
            }

            this.dataFormat = dataFormat;

            this.detached = detached;

            this.index = index;

        } catch (Exception ex) {
            log.errorWithTrace(ex.getMessage(), ex);
            throw new ESignFormatterException(ex.getMessage(), ex);
        }
    }

    /**
     * Constructor de clase que asigna una uri de referencia.
     * 
     * @param referenceUri
     *            Archivo resuelto posteriormente.
     * @param referenceBaseUri
     *            Uri base a usar.
     * @param transform
     *            Objeto stream de transformacion para exclusion de datos.
     * @param dataFormat
     *            Formato del objeto a firmar como mime.
     * @param detached
     *            Indica si la firma es detached.
     * @param index
     *            indice
     * @throws ESignFormatterException
     */
    public SignDataObject(URI referenceUri, URI referenceBaseUri, byte[] transform, String dataFormat, boolean detached, int index)
            throws ESignFormatterException {
        try {
            if (referenceUri != null) {

                // Archivo resuelto posteriormente.
                this.referenceUri = referenceUri;

                // Es un uri absoluto.
                if (referenceUri.isAbsolute()) {

                    // Vaciamos la uribase.
                    this.baseUri = "";

                    // No guardamos la uri para el archivo
                    this.referenceBaseUri = null;

                    // Obtenemos el nombre del archivo a usar.
                    this.fileName = referenceUri.toASCIIString();

                } else {

                    if (referenceBaseUri != null) {
                        // Establece la base uri.
                        this.baseUri = referenceBaseUri.getFragment();

                        // Guardamos la uri para el archivo
                        this.referenceBaseUri = referenceBaseUri;
                    }

                    // Obtenemos el nombre del archivo a usar.
                    this.fileName = referenceUri.getFragment();

                }
            }

            this.transformation = transform;

            this.dataFormat = dataFormat;

            this.detached = detached;

            this.index = index;

        } catch (Exception ex) {
            log.errorWithTrace(ex.getMessage(), ex);
            throw new ESignFormatterException(ex.getMessage(), ex);
        }
    }

    /**
     * Constructor de clase que asigna una uri de referencia.
     * 
     * @param referenceUri
     *            Archivo resuelto posteriormente.
     * @param referenceBaseUri
     *            Uri base a usar.
     * @param objectInfo
     *            Definicion del formato del objeto a firmar.
     * @param transform
     *            Objeto stream de transformacion para exclusion de datos.
     * @param detached
     *            Indica si la firma es detached.
     * @param index
     *            indice
     * @throws ESignFormatterException
     */
    public SignDataObject(URI referenceUri, URI referenceBaseUri, DataObjectFormatDefinition objectInfo, byte[] transform, boolean detached,
            int index) throws ESignFormatterException {
        try {
            if (referenceUri != null) {

                // Archivo resuelto posteriormente.
                this.referenceUri = referenceUri;

                // Es un uri absoluto.
                if (referenceUri.isAbsolute()) {

                    // Vaciamos la uribase.
                    this.baseUri = "";

                    // No guardamos la uri para el archivo
                    this.referenceBaseUri = null;

                    // Obtenemos el nombre del archivo a usar.
                    this.fileName = referenceUri.toASCIIString();

                } else {

                    if (referenceBaseUri != null) {
                        // Establece la base uri.
                        this.baseUri = referenceBaseUri.getFragment();

                        // Guardamos la uri para el archivo
                        this.referenceBaseUri = referenceBaseUri;
                    }

                    // Obtenemos el nombre del archivo a usar.
                    this.fileName = referenceUri.getFragment();
                }
            }

            this.transformation = transform;

            if (objectInfo != null) {
                this.formatDefinition = objectInfo;

                this.applyFormatDefinition(this.formatDefinition);
            }

            this.detached = detached;

            this.index = index;

        } catch (Exception ex) {
            log.errorWithTrace(ex.getMessage(), ex);
            throw new ESignFormatterException(ex.getMessage(), ex);
        }
    }

    /**
     * Constructor de clase que asigna un arreglo de byte.
     * 
     * @param data
     *            Arreglo de byte que representa el objeto a firmar.
     * @param objectInfo
     *            Definicion del formato del objeto a firmar.
     * @param transform
     *            Objeto stream de transformacion para exclusion de datos.
     * @param detached
     *            Indica si la firma es detached.
     */
    public SignDataObject(final byte[] data, final DataObjectFormatDefinition objectInfo, final byte[] transform, boolean detached, int index)
            throws ESignFormatterException {

        try {

            // Null data is rejected at construction. An empty array is accepted.
            if (data == null) {
                throw new Exception("Error, los datos que intenta firmar son nulos.");
            }

            this.data = data;

            this.transformation = transform;

            if (objectInfo != null) {
                this.formatDefinition = objectInfo;

                this.applyFormatDefinition(this.formatDefinition);
            }

            this.detached = detached;

            this.index = index;

        } catch (Exception ex) {
            log.errorWithTrace(ex.getMessage(), ex);
            throw new ESignFormatterException(ex.getMessage(), ex);
        }
    }

    /**
     * Constructor de clase que asigna un archivo.
     * 
     * @param file
     *            Archivo a firmar.
     * @param objectInfo
     *            Definicion del formato del objeto a firmar.
     * @param transform
     *            Objeto stream de transformacion para exclusion de datos.
     * @param detached
     *            Indica si la firma es detached.
     */
    public SignDataObject(final File file, final DataObjectFormatDefinition objectInfo, final byte[] transform, boolean detached, int index)
            throws ESignFormatterException {

        try {

            // The existence check runs only here; the file is read later and may have gone by
            // then.
            if (file == null || !file.exists()) {
                throw new Exception("Error, el recurso que intenta firmar, no existe.");
            }

            this.fileName = file.getName();
            this.path = file.getAbsolutePath();
            // baseUri is the parent directory as a URI, e.g. "/tmp/doc.pdf" gives "file:/tmp/".
            // File.toURI adds the trailing slash because the directory exists. A file with no
            // parent component is resolved against the working directory first.
            this.baseUri = file.getAbsoluteFile().getParentFile().toURI().toString();
            this.transformation = transform;
            if (objectInfo != null) {
                this.formatDefinition = objectInfo;

                this.applyFormatDefinition(this.formatDefinition);
            }

            this.detached = detached;

            this.index = index;

        } catch (Exception ex) {
            log.errorWithTrace(ex.getMessage(), ex);
            throw new ESignFormatterException(ex.getMessage(), ex);
        }
    }

    /**
     * Constructor de clase que asigna un archivo.
     * 
     * @param dataPath
     *            Ruta del archivo a firmar.
     * @param objectInfo
     *            Definicion del formato del objeto a firmar.
     * @param transform
     *            Objeto stream de transformacion para exclusion de datos.
     * @param detached
     *            Indica si la firma es detached.
     * @param index
     * @throws ESignFormatterException
     */
    public SignDataObject(final String dataPath, final DataObjectFormatDefinition objectInfo, final byte[] transform, boolean detached,
            int index) throws ESignFormatterException {

        try {

            // The path is checked for existence but stored as given, so it may be relative.
            // fileName keeps its default "".
            if (dataPath == null || !new File(dataPath).exists()) {
                throw new Exception("Error, el recurso que intenta firmar, no existe.");
            }

            this.path = dataPath;

            this.transformation = transform;

            if (objectInfo != null) {
                this.formatDefinition = objectInfo;

                this.applyFormatDefinition(this.formatDefinition);
            }

            this.detached = detached;

            this.index = index;

        } catch (Exception ex) {
            log.errorWithTrace(ex.getMessage(), ex);
            throw new ESignFormatterException(ex.getMessage(), ex);
        }
    }

    /**
     * Constructor de clase que asigna un stream de datos a ser firmado.
     * 
     * @param data
     *            Objeto a firmar como stream.
     * @param objectInfo
     *            Definicion del formato del objeto a firmar.
     * @param transform
     *            Objeto stream de transformacion para exclusion de datos.
     * @throws ESignFormatterException
     */
    public SignDataObject(final InputStream data, final DataObjectFormatDefinition objectInfo, final byte[] transform, boolean detached,
            int index) throws ESignFormatterException {

        try {

            // Only null is rejected. The stream is not read or checked until the content is
            // requested.
            if (data == null) {
                throw new Exception("Error, el stream que intenta firmar es nulo.");
            }

            this.inputStream = data;

            this.transformation = transform;

            if (objectInfo != null) {
                this.formatDefinition = objectInfo;

                this.applyFormatDefinition(this.formatDefinition);
            }

            this.detached = detached;

            this.index = index;

        } catch (Exception ex) {
            log.errorWithTrace(ex.getMessage(), ex);
            throw new ESignFormatterException(ex.getMessage(), ex);
        }

    }

    /**
     * Toma el mime y la codificacion de la definicion de formato.
     */
    private void applyFormatDefinition(DataObjectFormatDefinition objectInfo) {
        // Overwrites dataFormat and encoding with the definition's values. In the constructors
        // that take a definition, these fields are set nowhere else, so they stay null when
        // objectInfo is null.
        this.dataFormat = objectInfo.getMimeType();
        this.encoding = objectInfo.getEncoding();
    }

    /**
     * Setea el dataFormat (mimetype) de la firma.
     * 
     * @param dataFormat
     *            -
     */
    public void setDataFormat(final String dataFormat) {
        this.dataFormat = dataFormat;
    }

    /**
     * Obtiene en un arreglo de byte el contenido del objeto a firmar.
     * 
     * @return Arreglo de byte que representa el objecto a ser firmado.
     * @throws Exception
     * @throws IOException
     */
    public byte[] getDataAsByteArray() throws Exception {
        byte[] dataTmp;
        // Sources are tried in a fixed order: in-memory bytes, reference URI, stream, DataHandler,
        // and finally the file path. The first non-null one wins, so setting data hides every
        // other source.
        if (this.data != null) {
            dataTmp = this.data;
        } else if (this.referenceUri != null) {

            // The URI is checked before resolving it, so an unreachable URI fails with a message
            // naming it rather than an error from the resolver.
            if (!UriToolbox.checkResolve(this.referenceUri)) {
                throw new ESignFormatterException(
                        new StringBuilder("[getStreamData] La uri : ").append(referenceUri.toASCIIString())
                                .append(" no se encuentra accesible.").toString());
            }

            dataTmp = UriToolbox.resolveUri(this.referenceUri);
        } else if (this.inputStream != null) {
            dataTmp = Conversions.getBytesFromInputStream(this.inputStream);
        } else if (this.dataHandler != null) {
            dataTmp = Conversions.getBytesFromInputStream(this.dataHandler.getInputStream());
        } else {
            // Reached when no other source is set. path defaults to "", so an object built only
            // from a digest ends up here with an empty path.
            dataTmp = Conversions.getBytesFromFile(new File(this.path), Conversions.DEFAULT_BUFFER_SIZE);
        }
        return dataTmp;
    }

    public String getDataAsFilePath() throws Exception {
        String resp = null;
        try {
            // A non-empty path wins. For a DataHandler, only a FileDataSource yields a path; any
            // other source gives null.
            if (this.path != null && !this.path.equals("")) {
                resp = this.path;
            } else if (this.dataHandler != null) {
                DataSource source = dataHandler.getDataSource();
                if (source instanceof FileDataSource) {
                    FileDataSource fSource = (FileDataSource) source;
                    resp = fSource.getFile().getAbsolutePath();
                }
            }
        } catch (final Exception e) {
            // Failures are logged and null is returned, so callers must handle null rather than an
            // exception.
            log.error("[getDataAsFilePath] Error recuperando el path de firma", e);
        }
        return resp;
    }

    /**
     * @return el digest de los datos en un base64String
     */
    public String getDigestDataB64() {
        return digestDataB64;
    }

    /**
     * Obtiene en un arreglo de byte el contenido del objeto a firmar.
     * 
     * @return Arreglo de byte que representa el objecto a ser firmado.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Reads the content in chunks of at most bufferSize bytes per call. In-memory data is returned
     * whole on every call, whatever bufferSize is. File-backed content is read from path, and null
     * is returned once the stream reports end of data.
     */
    public byte[] getData(final int bufferSize) throws ESignFormatterException, IOException {
        final byte[] data1 = new byte[bufferSize];
        byte[] dataTmp = null;

        if (this.data != null) {
            dataTmp = this.data;
        } else {

            // readCount is 0 only before the first chunk, so the first call opens a new
            // FileInputStream on path. That replaces any stream held before, and later calls keep
            // reading from it.
            if (this.readCount == 0) {
                try {
                    this.inputStream = new FileInputStream(this.path);
                } catch (FileNotFoundException ex) {
                    throw new ESignFormatterException("Archivo no encontrado", ex);
                }
            }

            // Each call allocates a new array of bufferSize bytes. The array returned is trimmed
            // to the count read reported.
            this.readCount = this.inputStream.read(data1, 0, bufferSize);

            // At end of stream the file is closed and readCount stays -1, so later calls get null
            // instead of reopening the file.
            if (this.readCount == -1) {
                this.inputStream.close();
                this.inputStream = new ByteArrayInputStream(new byte[0]);
                return dataTmp;
            } else {
                dataTmp = this.readCount == bufferSize ? data1 : Arrays.copyOf(data1, this.readCount);
            }
        }
        return dataTmp;
    }

    public InputStream getStreamData() throws Exception {
        // The order here differs from getDataAsByteArray: a non-empty path wins over the
        // DataHandler. A stream given to a constructor is returned only when data, referenceUri
        // and path are all unset. Each branch replaces the stored stream, and finalize closes
        // whichever one is held last.
        if (this.data != null) {
            this.inputStream = new ByteArrayInputStream(this.data);
        } else if (this.referenceUri != null) {
            if (!UriToolbox.checkResolve(this.referenceUri)) {
                throw new ESignFormatterException(
                        new StringBuilder("[getStreamData] La uri : ").append(referenceUri.toASCIIString())
                                .append(" no se encuentra accesible.").toString());
            }

            this.inputStream = UriToolbox.getStream(this.referenceUri);
        } else if (this.path != null && !this.path.equals("")) {
            this.inputStream = new FileInputStream(new File(this.path));
        } else if (this.dataHandler != null) {
            this.inputStream = this.dataHandler.getInputStream();
        }

        // Obtenemosstream
        return this.inputStream;
    }

    public DataHandler getDataHandler() throws Exception {
        DataHandler data = null;
        // Returns null when the object was not built from a DataHandler.
        if (this.dataHandler != null) {
            data = this.dataHandler;
        }
        return data;
    }

    /**
     * Treats data as Base64 text and decodes it. The result is built with the platform default
     * charset.
     */
    public String getText() throws IOException {
        final Base64Improved base64Improved = new Base64Improved();
        return new String(base64Improved.decode(this.data));
    }

    /**
     * @param transform
     *            the transform to set
     */
    public void setTransformation(final byte[] transform) {

        this.transformation = transform;

    }

    /**
     * @param transform
     *            the transform to set
     */
    public void setTransformation(final File transform) throws IOException {

        // The transform file is read fully into memory when this is called, so later changes to
        // the file are not seen.
        this.transformation = Conversions.getBytesFromFile(transform, Conversions.DEFAULT_BUFFER_SIZE);

    }

    /**
     * @return the transformation
     */
    public byte[] getTransformation() throws IOException {

        return this.transformation;

    }

    /**
     * @return the dataFormat
     */
    public String getDataFormat() {
        return this.dataFormat;
    }

    /**
     * @return the fileName
     */
    public String getFileName() {
        return this.fileName;
    }

    /**
     * @return the path
     */
    public String getPath() {
        return this.path;
    }

    /**
     * @return the encoding
     */
    public String getEncoding() {
        return this.encoding;
    }

    /**
     * @return the detached
     */
    public boolean isDetached() {
        return this.detached;
    }

    /**
     * @param detached
     *            the detached to set
     */
    public void setDetached(boolean detached) {
        this.detached = detached;
    }

    /**
     * @return the baseUri
     */
    public String getBaseUri() {
        return baseUri;
    }

    /**
     * @param data
     *            the data to set
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * @param fileName
     *            the fileName to set
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @param inputStream
     *            the inputStream to set
     */
    public void setIn(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * @param path
     *            the path to set
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * @return the objectInfo
     */
    public DataObjectFormatDefinition getObjectInfo() {
        return formatDefinition;
    }

    /**
     * @param objectInfo
     *            the objectInfo to set
     */
    public void setObjectInfo(DataObjectFormatDefinition objectInfo) {
        // Unlike the constructors that take a definition, this does not copy its MIME type or
        // encoding into dataFormat and encoding.
        this.formatDefinition = objectInfo;
    }

    public URI getReferenceUri() {
        return referenceUri;
    }

    public void setReferenceUri(URI referenceUri) {
        this.referenceUri = referenceUri;
    }

    public URI getReferenceBaseURI() {
        return referenceBaseUri;
    }

    public void setReferenceBaseURI(URI referenceBaseUri) {
        this.referenceBaseUri = referenceBaseUri;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setReferenceName(String referenceName) {
        this.referenceName = referenceName;
    }

    public void setReferenceIdentifier(String referenceIdentifier) {
        this.referenceIdentifier = referenceIdentifier;
    }

    public String getReferenceIdentifier() {
        return referenceIdentifier;
    }

    public String getReferenceName() {
        return referenceName;
    }

    public String getBaseURI() {
        return baseUri;
    }

    public void setBaseURI(String baseUri) {
        this.baseUri = baseUri;
    }

    /**
     * Destructor de la clase.
     */
    @Override
    protected void finalize() throws Throwable {

        // super.finalize runs first, then references are dropped and the held stream is closed.
        // Any Throwable is logged and never propagated to the finalizer thread.
        try {

            // finalize.
            super.finalize();

            // Limpiamos el arreglo de bytes.
            this.data = null;

            // Limpiamos la transformacion si es necesario.
            this.transformation = null;

            if (inputStream != null) {
                try {
                    this.inputStream.close();
                } catch (final IOException e) {
                    // A close failure is logged at debug level only, and the stream reference is
                    // cleared either way.
                    log.debug("[SignDataObject] error al cerrar stream.", e);
                } finally {
                    this.inputStream = null;
                }
            }

        } catch (Throwable e) {
            log.errorWithTrace("", e);

        }
    }

}
