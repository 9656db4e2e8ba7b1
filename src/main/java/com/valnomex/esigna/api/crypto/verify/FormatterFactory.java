/*
 * Chooses the AbstractSignatureVerifier for a signed input by building candidate verifiers in a
 * fixed order and keeping the first one whose isValid2 accepts. The path overload wraps the File
 * overload. There, the MIME type from MimeUtils selects one of several probe chains. The
 * byte-array overload instead probes XAdES first and then dispatches on the code QueryUtils
 * reports. For application/octet-stream files, decodeToTempFile and createTempPath write a
 * base64-decoded copy to a temporary path, which is deleted once it has been probed.
 */
package com.valnomex.esigna.api.crypto.verify;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.errors.EsignFormatterException;
import com.valnomex.esigna.api.data.store.DataValidator;
import com.valnomex.esigna.api.util.BinaryUtil;
import com.valnomex.esigna.api.util.EsignaLogger;
import org.apache.commons.codec.binary.Base64InputStream;
import com.valnomex.esigna.io.MimeUtils;
import com.valnomex.esigna.mail.QueryUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.server.UID;

public class FormatterFactory {

    private static final EsignaLogger LOGGER = EsignaLogger.getLogger2(FormatterFactory.class.getName());

    /**
     * Delegates to the File overload, which returns null instead of throwing for a missing or
     * unrecognised file. Only failures before that call surface here as EsignFormatterException,
     * such as a null path rejected by the File constructor.
     */
    public static AbstractSignatureVerifier getFormatter(String filePath) throws EsignFormatterException {
	AbstractSignatureVerifier toReturn = null;
	File fichero = null;
	try {
	    fichero = new File(filePath);
	    toReturn = getFormatter(fichero);
	} catch (Exception e) {
	    throw new EsignFormatterException(e.getMessage(), e);
	}
	return toReturn;
    }

    /**
     * Probes XadesVerifier2, AfirmaVerifier and XadesVerifier in that order, then uses the
     * QueryUtils code. Unlike the File overload, it can return a verifier that never accepted the
     * input, either from the code dispatch or from the catch fallback.
     */
    @Deprecated
    public static AbstractSignatureVerifier getFormatter(byte[] signedBytes) {
	AbstractSignatureVerifier toReturn = null;
	XadesVerifier2 xadesVerifier2 = null;
	XadesVerifier xadesVerifier = null;
	AfirmaVerifier afirmaVerifier = null;
	PKCS7Verifier pkcs7Verifier = null;
	TerminusVerifier terminusVerifier = null;
	PdfSignatureVerifier pdfSignatureVerifier = null;
	F64Verifier f64Verifier = null;
	SmimeVerifier smimeVerifier = null;

	try {

	    // Null input returns null without constructing any verifier, so it never reaches the
	    // PKCS7Verifier fallback in the catch blocks.
	    if (signedBytes != null) {
		// XADES2
		xadesVerifier2 = new XadesVerifier2(signedBytes);
		if (xadesVerifier2.isValid2()) {
		    // A timestamped XAdES is offered to AfirmaVerifier, then XadesVerifier. If neither
		    // accepts, detection continues with the format code.
		    if (xadesVerifier2.isTimeStampIncluded()) {
			// AFIRMA
			AfirmaVerifier afirmaVerifier2 = new AfirmaVerifier(signedBytes);
			if (afirmaVerifier2.isValid2()) {
			    toReturn = afirmaVerifier2;
			} else {
			    // Xades
			    xadesVerifier = new XadesVerifier(signedBytes);
			    if (xadesVerifier.isValid2()) {
				toReturn = xadesVerifier;
			    }
			}
		    } else {
			toReturn = xadesVerifier2;
		    }
		} else {
		    // AFIRMA
		    afirmaVerifier = new AfirmaVerifier(signedBytes);
		    // Reached when XadesVerifier2 rejects. AfirmaVerifier and then XadesVerifier are still
		    // tried on the same bytes.
		    if (afirmaVerifier.isValid2()) {
			toReturn = afirmaVerifier;
		    } else {
			// Xades
			xadesVerifier = new XadesVerifier(signedBytes);
			if (xadesVerifier.isValid2()) {
			    toReturn = xadesVerifier;
			}
		    }
		}
		// Still null only when none of the XML-based probes accepted.
		if (toReturn == null) {
		    DataValidator dataValidator = QueryUtils.parseDocument(signedBytes);
		    // Codes 6, 8, 10 and 7 pick a verifier without checking isValid2. Since F64Verifier's
		    // constructor never throws, an unparsable F64 is still returned.
		    if (dataValidator.getCode() == 6) {
			pkcs7Verifier = new PKCS7Verifier(signedBytes);
			toReturn = pkcs7Verifier;
		    } else if (dataValidator.getCode() == 8) {
			f64Verifier = new F64Verifier(signedBytes);
			toReturn = f64Verifier;
		    } else if (dataValidator.getCode() == 10) {
			smimeVerifier = new SmimeVerifier(signedBytes);
			toReturn = smimeVerifier;
		    } else if (dataValidator.getCode() == 7) {
			pdfSignatureVerifier = new PdfSignatureVerifier(signedBytes);
			toReturn = pdfSignatureVerifier;
		    } else {
			// Any code other than 6, 8, 10 or 7 lands here. toReturn stays null if both
			// TerminusVerifier and the decoded PKCS7 probe reject.
			terminusVerifier = new TerminusVerifier(signedBytes);
			if (terminusVerifier.isValid2()) {
			    toReturn = terminusVerifier;
			} else {
			    // Last resort: the whole input is treated as base64 text of a PKCS7 structure.
			    signedBytes = BinaryUtil.decodeBase64(new String(signedBytes));
			    pkcs7Verifier = new PKCS7Verifier(signedBytes);
			    if (pkcs7Verifier.isValid2()) {
				toReturn = pkcs7Verifier;
			    }
			}
		    }
		}
	    } else {
		LOGGER.debug("[getFormatter] bytes a verificar son nulos.");
		toReturn = null;
	    }
	} catch (Exception e) {
	    LOGGER.error2("", e);
	    // Any failure falls back to PKCS7Verifier over signedBytes as it stands at that moment,
	    // which may already be base64-decoded.
	    toReturn = new PKCS7Verifier(signedBytes);
	} catch (Throwable e) {
	    // Errors take the same fallback as exceptions. Without a throw from a fallback
	    // constructor, the only null results are a null input and a chain in which every probe
	    // rejected.
	    LOGGER.error2("", e);
	    toReturn = new PKCS7Verifier(signedBytes);
	}
	return toReturn;
    }

    /**
     * Chooses the probe chain by MIME type and never yields F64Verifier. Returns null for a
     * missing file, when no verifier accepts, or on any exception, which is only logged.
     */
    public static AbstractSignatureVerifier getFormatter(File signedFile) {
	AbstractSignatureVerifier toReturn = null;
	XadesVerifier2 xadesVerifier2 = null;
	XadesVerifier xadesVerifier = null;
	AfirmaVerifier afirmaVerifier = null;
	PKCS7Verifier pkcs7Verifier = null;
	TerminusVerifier terminusVerifier = null;
	PdfSignatureVerifier pdfSignatureVerifier = null;
	SmimeVerifier smimeVerifier = null;
	try {
	    // A missing file is only logged at debug level, and null is returned.
	    if (signedFile.exists()) {
		// A null or empty MIME type skips the per-type chains and uses the generic chain in the
		// final else, which ends in PKCS7Verifier.
		String mimeType = MimeUtils.getMimeType3(signedFile.getAbsolutePath());
		if (mimeType != null && mimeType.length() != 0) {
		    // Only text/xml offers timestamped XAdES to AfirmaVerifier. Only text/plain falls back
		    // to PKCS7 and TerminusVerifier.
		    if (mimeType.equals("text/xml")) {
			// XADES2
			xadesVerifier2 = new XadesVerifier2(signedFile.getAbsolutePath());
			if (xadesVerifier2.isValid2()) {
			    if (xadesVerifier2.isTimeStampIncluded()) {
				// AFIRMA
				afirmaVerifier = new AfirmaVerifier(signedFile.getAbsolutePath());
				if (afirmaVerifier.isValid2()) {
				    toReturn = afirmaVerifier;
				} else {
				    // Xades
				    xadesVerifier = new XadesVerifier(signedFile.getAbsolutePath());
				    if (xadesVerifier.isValid2()) {
					toReturn = xadesVerifier;
				    }
				}
			    } else {
				toReturn = xadesVerifier2;
			    }
			} else {
			    // AFIRMA
			    afirmaVerifier = new AfirmaVerifier(signedFile.getAbsolutePath());
			    if (afirmaVerifier.isValid2()) {
				toReturn = afirmaVerifier;
			    } else {
				// Xades
				xadesVerifier = new XadesVerifier(signedFile.getAbsolutePath());
				if (xadesVerifier.isValid2()) {
				    toReturn = xadesVerifier;
				}
			    }
			}

		    } else if (mimeType.equals("text/plain")) {
			// XADES2
			xadesVerifier2 = new XadesVerifier2(signedFile.getAbsolutePath());
			if (xadesVerifier2.isValid2()) {
			    // For text/plain, a timestamped XAdES goes straight to XadesVerifier. If that
			    // rejects, the result is null, with no PKCS7Verifier or TerminusVerifier attempt.
			    if (xadesVerifier2.isTimeStampIncluded()) {
				// Xades
				xadesVerifier = new XadesVerifier(signedFile.getAbsolutePath());
				if (xadesVerifier.isValid2()) {
				    toReturn = xadesVerifier;
				}
			    } else {
				toReturn = xadesVerifier2;
			    }
			} else {
			    // Xades
			    xadesVerifier = new XadesVerifier(signedFile.getAbsolutePath());
			    // Non-XAdES text/plain is tried as XadesVerifier, then PKCS7Verifier, then
			    // TerminusVerifier, and the first acceptance wins.
			    if (xadesVerifier.isValid2()) {
				toReturn = xadesVerifier;
			    } else {
				pkcs7Verifier = new PKCS7Verifier(signedFile.getAbsolutePath());
				if (pkcs7Verifier.isValid2()) {
				    toReturn = pkcs7Verifier;
				} else {
				    terminusVerifier = new TerminusVerifier(signedFile.getAbsolutePath());
				    if (terminusVerifier.isValid2()) {
					toReturn = terminusVerifier;
				    }
				}
			    }
			}
		    } else if (mimeType.equals("text/mime") || mimeType.equals("application/pkcs7-mime")
			    || mimeType.equals("multipart/signed")) {
			// These three MIME types are offered only to SmimeVerifier, so a rejection returns
			// null.
			smimeVerifier = new SmimeVerifier(signedFile.getAbsolutePath());
			if (smimeVerifier.isValid2()) {
			    toReturn = smimeVerifier;
			}
		    } else if (mimeType.equals("application/pdf")) {
			pdfSignatureVerifier = new PdfSignatureVerifier(signedFile.getAbsolutePath());
			if (pdfSignatureVerifier.isValid2()) {
			    toReturn = pdfSignatureVerifier;
			}
		    } else if (mimeType.equals("application/octet-stream")) {
			// PKCS7
			String pathAux = decodeToTempFile(signedFile);
			// The file is treated as base64 text and its decoded copy is probed. The copy is
			// deleted in finally whether or not the verifier is kept. A null pathAux makes that
			// new File call throw into the outer catch.
			try {
			    pkcs7Verifier = new PKCS7Verifier(pathAux);
			    if (pkcs7Verifier.isValid2()) {
				toReturn = pkcs7Verifier;
			    }
			} finally {
			    new File(pathAux).delete();
			}
		    } else {
			// PKCS7
			pkcs7Verifier = new PKCS7Verifier(signedFile.getAbsolutePath());
			// Any MIME type not matched above is offered only to PKCS7Verifier.
			if (pkcs7Verifier.isValid2()) {
			    toReturn = pkcs7Verifier;
			}
		    }
		} else {
		    // XADES2
		    xadesVerifier2 = new XadesVerifier2(signedFile.getAbsolutePath());
		    // Without a MIME type, a timestamped XAdES that both AfirmaVerifier and XadesVerifier
		    // reject still gets a PKCS7Verifier probe. An input that XadesVerifier2 rejects goes
		    // straight to PKCS7Verifier.
		    if (xadesVerifier2.isValid2()) {
			if (xadesVerifier2.isTimeStampIncluded()) {
			    // AFIRMA
			    afirmaVerifier = new AfirmaVerifier(signedFile.getAbsolutePath());
			    if (afirmaVerifier.isValid2()) {
				toReturn = afirmaVerifier;
			    } else {
				// Xades
				xadesVerifier = new XadesVerifier(signedFile.getAbsolutePath());
				if (xadesVerifier.isValid2()) {
				    toReturn = xadesVerifier;
				} else {
				    pkcs7Verifier = new PKCS7Verifier(signedFile.getAbsolutePath());
				    if (pkcs7Verifier.isValid2()) {
					toReturn = pkcs7Verifier;
				    }
				}
			    }
			} else {
			    toReturn = xadesVerifier2;
			}
		    } else {
			pkcs7Verifier = new PKCS7Verifier(signedFile.getAbsolutePath());
			if (pkcs7Verifier.isValid2()) {
			    toReturn = pkcs7Verifier;
			}
		    }
		}
	    } else if (LOGGER.isDebugEnabled()) {
		LOGGER.debug("[getFormatter] El fichero que se intenta verificar no existe, compruebe la ruta : "
			+ signedFile.getAbsolutePath());
	    }
	} catch (Exception e) {
	    // toReturn is not reset here, so a verifier assigned before the failure is still returned.
	    // Otherwise the result is null.
	    LOGGER.error2("", e);
	} catch (Throwable e) {
	    LOGGER.error2("", e);
	}
	return toReturn;
    }

    /**
     * Pasa un fichero que está en base64 a uno que no lo está
     * 
     * @param inputFile
     * @return ruta del fichero temporal decodificado
     */

    private static String decodeToTempFile(File inputFile) {
	// Returns the path even when decoding fails, so the caller may get an empty or partial file.
	// It is null only when no path could be built.
	String fileName = null;
	FileOutputStream fos = null;
	Base64InputStream fis = null;

	try {
	    fileName = createTempPath();
	    fos = new FileOutputStream(fileName);
	    // The single-argument Base64InputStream decodes while reading, so the input is streamed in
	    // 1024-byte chunks rather than loaded whole.
	    fis = new Base64InputStream(new FileInputStream(inputFile));

	    byte[] buffer = new byte[1024];
	    int read;
	    while ((read = fis.read(buffer)) != -1) {
		fos.write(buffer, 0, read);
	    }

	} catch (Exception e) {
	    LOGGER.error2("[decodeFromBase64]Error en al transforma de base64",
		    e);
	} finally {
	    // Each stream is closed in its own try, so a failure closing the output still lets the
	    // input close.
	    if (fos != null) {
		try {
		    fos.close();
		} catch (IOException e1) {
		    LOGGER.error2("[decodeFromBase64]Error en al cerrar stream",
			    e1);
		}
	    }
	    if (fis != null) {
		try {
		    fis.close();
		} catch (IOException e1) {
		    LOGGER.error2("[decodeFromBase64]Error en al cerrar stream",
			    e1);
		}
	    }
	}

	return fileName;
    }

    private static String createTempPath() {
	String archivoSalida = null;
	File f = null;
	/* Datos genéricos */
	UID uid = null;
	String prefijo = null;
	String archivoTemp = null;
	String tmpPath = null;
	try {
	    uid = new UID();
	    prefijo = "verify-";
	    // Name is "verify-", the UID text without colons, current millis and ".tmp", so calls on
	    // the same host get distinct names.
	    archivoTemp = uid.toString().replaceAll(":", "");
	    archivoTemp += System.currentTimeMillis();
	    archivoTemp = prefijo + archivoTemp + ".tmp";

	    // When non-empty, the crypto property configurable_tmp_path overrides java.io.tmpdir.
	    tmpPath = PropertiesManager.getProperty("crypto", "configurable_tmp_path");
	    if (tmpPath != null && !tmpPath.equals("")) {
		if (LOGGER.isDebugEnabled()) {
		    LOGGER.debug("Path temporal configurable detectado : " + tmpPath);
		}
	    } else {
		tmpPath = System.getProperty("java.io.tmpdir");
	    }
	    // The separator is appended even when tmpPath already ends with one. File normalises the
	    // doubled separator, so /tmp/ yields /tmp/verify-<uid><millis>.tmp.
	    f = new File(tmpPath.concat(File.separator) + archivoTemp);
	    archivoSalida = f.getPath();
	} catch (Exception e) {
	    LOGGER.error2("Error en getDestinationPath", e);
	}
	// Null only when building the path threw. decodeToTempFile then fails to open the output and
	// returns that null.
	return archivoSalida;
    }
}
