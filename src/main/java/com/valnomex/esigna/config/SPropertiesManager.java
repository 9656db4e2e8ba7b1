package com.valnomex.esigna.config;

import com.valnomex.esigna.api.crypto.cipher.eSignaEncryption;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.CryptoUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Class SPropertiesManager
 * 
 * 
 */
public class SPropertiesManager {

	/** nombre de la ruta del fichero */
	public String fileName = "";
	/** ruta base del fichero */
	private String baseDirectory = "c:\\WINDOWS\\";
	/** contenido del fichero */
	private byte[] content;
	/** ruta completa del fichero guardado */
	private String savedFilePath = null;
	/** nombre del fichero key store */
	private String keystoreFileName = "vrpt";
	/** alias del fichero key store */
	private String keystoreAlias = "eSigvrpt10";

	private static final LogToolbox log = LogToolbox.createLogInstance(SPropertiesManager.class.getName());

	/**
	 * Method existFile
	 * 
	 * <p>
	 * Method used for validate if exist the file.
	 * </p>
	 * 
	 * @param fileRealName
	 *            real name of the file
	 * @return true if the file exist, otherwise returns false
	 * @throws Exception
	 */
	public boolean existFile(String fileRealName) throws Exception {
		// Must run first, because it sets baseDirectory, which the fallback path below is built
		// from.
		initStorageDirectory();
		File file;

		// look if file exit in the path
		file = new File(fileRealName);
		if (file != null && file.exists()) {
			// sets file path
			this.fileName = fileRealName;
		} else { // No localiza el fichero, lo busca en el path alternativo
			// The given path is checked again. If it is still missing, fileName becomes
			// baseDirectory plus only the last name part of the path. fileName keeps this value
			// even when false is returned, and readDecryptedStream reads from it.
			this.fileName = fileRealName;
			file = new File(this.fileName);
			if (file == null || !file.exists()) {
				// generate the alternative path
				this.fileName = FileToolbox.concatPath(baseDirectory, FileToolbox.getFileName(fileRealName));
			}
		}
		// look if file exit in the path
		file = new File(this.fileName);
		if (file == null || !file.exists()) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Method getFile
	 * 
	 * <p>
	 * Method used for read the file decrypted and return an InputStream.
	 * </p>
	 * 
	 * @param path
	 * @return the stream of decrypted bytes, otherwise returns null
	 */
	public InputStream getFile(String path) {
		InputStream decryptedStream = null;
		try {
			// Null comes back when the file is found nowhere, cannot be read, or cannot be
			// decrypted. No exception reaches the caller.
			if (existFile(path)) {
				decryptedStream = readDecryptedStream();
			}
		} catch (Exception e) {
			log.errorWithTrace("", e);
			decryptedStream = null;
		}
		return decryptedStream;
	}

	/**
	 * Method saveFile
	 * 
	 * <p>
	 * Method used for save the file encrypted.
	 * </p>
	 * 
	 * @param fileContent
	 *            the array of bytes of the file content
	 * @param fileName
	 * @throws Exception
	 */
	public void saveFile(byte[] fileContent, String fileName) throws Exception {
		initStorageDirectory();
		this.content = fileContent;

		// look if file exit in the path
		File file = new File(fileName);
		// Path order: an existing file at the given path wins, then an existing copy under
		// baseDirectory. If neither exists, the given path is used for a new file.
		if (file == null || !file.exists()) {
			// generate the alternative path
			savedFilePath = FileToolbox.concatPath(baseDirectory, FileToolbox.getFileName(fileName));
			file = new File(savedFilePath);
			if (file == null || !file.exists()) {
				savedFilePath = fileName;
			}
		} else {
			savedFilePath = fileName;
		}

		writeEncryptedFile();
	}

	/**
	 * Method writeEncryptedFile
	 * 
	 * <p>
	 * Method used for write the encrypted file.
	 * </p>
	 * 
	 * @throws Exception
	 * @throws ESignFormatterException
	 */
	private void writeEncryptedFile() throws Exception, ESignFormatterException {
		FileOutputStream fileOutputStream = null;
		try {
			CryptoUtils.registerBCProvider();
			// constantes
			String encriptionRep = "SUN";

			// encripta datos con BC de SUN
			eSignaEncryption enc = new eSignaEncryption();
			enc.setRep(encriptionRep);
			enc.setData(content);
			enc.setKeystore(baseDirectory + File.separator + keystoreFileName, keystoreAlias);

			// codifica para escritura
			String encryptedContent = enc.getEncryptedData();
			// Uses the platform default charset, while readDecryptedStream hands the raw file
			// bytes back to the decryptor.
			byte[] encryptedContentBytes = encryptedContent.getBytes();

			int counterRetries = 0;
			// At most two attempts are made: first at savedFilePath, then, after a failure, at
			// baseDirectory plus the file name. Setting the counter to 2 after a write ends the
			// loop.
			while (counterRetries <= 1) {
				try {
					counterRetries++;

					fileOutputStream = new FileOutputStream(savedFilePath);
					fileOutputStream.write(encryptedContentBytes);

					counterRetries = 2;
				} catch (Exception e) {
					if (counterRetries > 0) {
						log.errorWithTrace("Unable to create 'aEnc.xml'.", e);
					}
					if (counterRetries > 1) {
						throw e;
					}

					// no pudo escribir en el directorio, escribe en otra
					// direccion por defecto
					savedFilePath = FileToolbox.concatPath(baseDirectory, FileToolbox.getFileName(savedFilePath));
				} finally {
					// cierra el archivo
					if (fileOutputStream != null) {
						fileOutputStream.close();
						fileOutputStream = null;
					}
				}
			}
		} catch (Exception e) {
			// Ordinary exceptions, and a failed second write attempt, are logged and rethrown to
			// saveFile's caller.
			log.errorWithTrace("", e);
			throw e;
		} catch (Throwable e) {
			log.errorWithTrace("", e);
			// Errors and other non-Exception throwables are wrapped and rethrown.
			throw new Exception(e.getMessage(), e);
		}
	}

	/**
	 * Method readDecryptedStream
	 * 
	 * <p>
	 * Method used for read the decrypted stream of the file.
	 * </p>
	 * 
	 * @return the stream of bytes of the file
	 */
	private InputStream readDecryptedStream() throws Exception {
		FileInputStream fileInputStream = null;
		ByteArrayInputStream bais = null;
		byte data[] = null;

		// lee el archivo encriptado
		try {
			// Reads this.fileName, so existFile must have resolved it first.
			fileInputStream = new FileInputStream(fileName);
			data = new byte[fileInputStream.available()];
			fileInputStream.read(data);
		} catch (Exception e) {
			log.errorWithTrace("Unable to read the encrypted file.", e);
			// A read failure is rethrown, while a decryption failure below only yields null.
			throw new Exception("", e);
		} finally {
			if (fileInputStream != null) {
				fileInputStream.close();
			}
		}

		// desencripta la cadena
		try {
			eSignaEncryption esenc = new eSignaEncryption();
			CryptoUtils.registerBCProvider();
			String filePath = baseDirectory + File.separator + keystoreFileName;
			String aliasAux = keystoreAlias;
			String rep = "SUN";
			esenc.setData(data);
			byte content[] = esenc.initDecrypt(rep, filePath, aliasAux);
			if (content == null) {
				log.debug("Error inicializando DEC");
				bais = null;
			} else {
				bais = new ByteArrayInputStream(content);
			}
		} catch (Exception e) {
			log.errorWithTrace("", e);
			bais = null;
		} catch (Throwable e) {
			log.errorWithTrace("", e);
			bais = null;
		}

		return bais;
	}

	/**
	 * Method initStorageDirectory
	 * 
	 * <p>
	 * Method used for generate the base directory of the file according to the
	 * type of Operation System.
	 * </p>
	 */
	private void initStorageDirectory() throws Exception {
		String directory = "";

		// sets the base directory based on the OS; on Unix it is left unchanged
		if (File.separatorChar == '\\') {
			// Windows OS
			directory = System.getProperty("user.home");
			directory = FileToolbox.concatPath(directory, ".esigna");
			directory = FileToolbox.concatPath(directory, "tmp");
			baseDirectory = directory;
		} else if (File.separatorChar != '/') {
			// Separators other than '\\' and '/' throw, and existFile and saveFile pass this on.
			throw new Exception(":: UNSUPPORTED OS");
		}
	}

}
