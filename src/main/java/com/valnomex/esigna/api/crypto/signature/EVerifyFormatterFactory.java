package com.valnomex.esigna.api.crypto.signature;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.exceptions.ESignFormatterException;
import com.valnomex.esigna.api.data.file.FileProcessor;
import com.valnomex.esigna.api.data.file.SignedFileProcessorFactory;
import com.valnomex.esigna.api.util.Base64Util;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.util.MimeTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.server.UID;
import java.security.cert.X509Certificate;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;

/**
 * Fabrica de formateadores. Obtiene la implementación de EVerify adecuada para
 * un fichero.
 *
 */
public class EVerifyFormatterFactory {

	/** Loggger. */
	private static final LogToolbox log = LogToolbox.createLogInstance(EVerifyFormatterFactory.class.getName());

	/**
	 * Obtiene la instancia de eVerify adecuada a los datos recibidos
	 * 
	 * @param filePath Ruta al fichero a validar.
	 * @return eVerify Instancia de Everify adecuada al fichero indicado.
	 */
	public static EVerify getFormatter(String filePath) throws ESignFormatterException {
		// A null path makes new File throw. The caller then sees it as ESignFormatterException.
		EVerify eVerify = null;

		try {
			final File file = new File(filePath);

			eVerify = getFormatter(file);

		} catch (final Exception e) {
			throw new ESignFormatterException(e.getMessage(), e);
		}

		return eVerify;
	}



	/**
	 * @deprecated Obtiene la instancia de eVerify adecuada a los datos recibidos
	 * 
	 * @param bytes Bytes a formatear
	 * @return eVerify Instancia de Everify adecuada al fichero indicado.
	 */
	@Deprecated
	public static EVerify getFormatter(byte[] bytes) throws ESignFormatterException {
		EVerify eVerify = null;

		try {
			if (bytes != null) {

				// The eSigna XML check runs before the XAdES checks, so data matching both is
				// treated as eSigna.
				final EVerifyESignaXMLSign eVerifyESigna = new EVerifyESignaXMLSign(bytes);

				if (eVerifyESigna.isType()) {
					eVerify = eVerifyESigna;
				} else {
					final EVerifyXadesStax everifyStax = new EVerifyXadesStax(bytes);

					// Primero se comprueba si es Xades.
					if (everifyStax.isType()) {
						// Si es enveloped se recomprueba pare ver si es afirma
						if (everifyStax.isEnveloped()) {
							// An enveloped XAdES is re-checked as Afirma and then as Xades. If
							// neither matches, the formatter stays null and detection falls
							// through to the file-type codes.
							final EVerifyAfirma eVerifyAfirma = new EVerifyAfirma(bytes);
							if (eVerifyAfirma.isType()) {
								eVerify = eVerifyAfirma;
							} else {
								final EVerifyXades eVerifyXades = new EVerifyXades(bytes);
								if (eVerifyXades.isType()) {
									eVerify = eVerifyXades;
								}
							}
						} else {
							eVerify = everifyStax;
						}
					} else {

						final EVerifyAfirma eVerifyAfirma = new EVerifyAfirma(bytes);

						if (eVerifyAfirma.isType()) {
							eVerify = eVerifyAfirma;
						} else {
							final EVerifyXades eVerifyXades = new EVerifyXades(bytes);
							if (eVerifyXades.isType()) {
								eVerify = eVerifyXades;
							}
						}
					}

					// Si no se ha podido realizar el formatter primero se obtiene el tipo de fichero
					// y se comprueba en base a si es PKCS7, F64, S/Mime o PDF
					if (eVerify == null) {
						// The processor's numeric type decides the formatter. A code not listed
						// here leads to the Terminus check and then a whole-base64 PKCS7 attempt.
						final FileProcessor F64Verifer;
						F64Verifer = SignedFileProcessorFactory.getFileProcessor(bytes);

						// compruebo si es PKCS7
						if (F64Verifer.getType() == 6) {
							eVerify = new EVerifyPKCS7(bytes);
						}
						// compruebo si es F64
						else if (F64Verifer.getType() == 8) {
							eVerify = new EVerifyF64(bytes);
						}
						// compruebo si es un SMime
						else if (F64Verifer.getType() == 10) {
							eVerify = new EVerifySMIME(bytes);
						}
						// compruebo si es un PDF
						else if (F64Verifer.getType() == 7) {
							eVerify = new EVerifyPDF(bytes);
						}
						// compruebo si es Terminus
						else {
							final EVerifyTerminus everifyTerminus = new EVerifyTerminus(bytes);
							if (everifyTerminus.isType()) {
								eVerify = everifyTerminus;
							} else {
								// En el caso en el que se haya pasado un base 64 total
								bytes = Conversions.base64ToBytes(new String(bytes));
								final EVerifyPKCS7 everifys7 = new EVerifyPKCS7(bytes);
								if (everifys7.isType()) {
									eVerify = everifys7;
								}
							}
						}
					}
				}
			} else {
				log.debug("[getFormatter] bytes a verificar son nulos.");
			}

		} catch (final Exception e) {
			// Any failure during detection yields a PKCS7 formatter instead of an exception. This
			// overload returns null only when bytes is null or no check matches.
			log.errorWithTrace("", e);
			// En caso de error, devolver el formatter PKCS#7.
			eVerify = new EVerifyPKCS7(bytes);
		} catch (final Throwable t) {
			log.errorWithTrace("", t);
			// En caso de error, devolver el formatter PKCS#7.
			eVerify = new EVerifyPKCS7(bytes);
		}

		return eVerify;
	}

	/**
	 * Obtiene la instancia de eVerify adecuada a los datos recibidos
	 * 
	 * @param dh DataHandler del Web service
	 * @return eVerify Instancia de Everify adecuada al DataHandler indicado.
	 */
	public static EVerify getFormatter(final DataHandler dh) throws ESignFormatterException {
		// A file-backed DataSource is handed to the File overload. Any other source is read as a
		// stream, and each detector after the first gets a fresh stream from reopenStream. Unlike
		// the byte[] overload, errors are logged and null is returned, with no PKCS7 fallback.
		EVerify eVerify = null;

		InputStream is = null;
		try {
			if (dh != null) {

				final DataSource ds = dh.getDataSource();

				if (ds instanceof FileDataSource) {
					// The stream stays null on this branch, so the finally block has nothing to
					// close.
					eVerify = getFormatter(((FileDataSource) ds).getFile());
				} else {
					is = dh.getInputStream();
					final EVerifyXadesStax everifyStax = new EVerifyXadesStax(is);

					// Primero se comprueba si es Xades.
					if (everifyStax.isType()) {
						// Si es enveloped se recomprueba pare ver si es afirma
						if (everifyStax.isEnveloped()) {
							is = reopenStream(is, dh);
							final EVerifyAfirma eVerifyAfirma = new EVerifyAfirma(is);
							if (eVerifyAfirma.isType()) {
								eVerify = eVerifyAfirma;
							} else {
								is = reopenStream(is, dh);
								final EVerifyXades eVerifyXades = new EVerifyXades(is);
								if (eVerifyXades.isType()) {
									eVerify = eVerifyXades;
								}
							}
						} else {
							eVerify = everifyStax;
						}
					} else {
						is = reopenStream(is, dh);
						final EVerifyAfirma eVerifyAfirma = new EVerifyAfirma(is);

						if (eVerifyAfirma.isType()) {
							eVerify = eVerifyAfirma;
						} else {
							is = reopenStream(is, dh);
							final EVerifyXades eVerifyXades = new EVerifyXades(is);
							if (eVerifyXades.isType()) {
								eVerify = eVerifyXades;
							}
						}
					}

					// Si no se ha podido realizar el formatter se comprueba
					// si es PKCS7, PDF, S/Mime, F64, certificado o Terminus
					if (eVerify == null) {
						is = reopenStream(is, dh);
						// After the XML checks the order is PKCS7, PDF, S/MIME, F64, certificate,
						// then Terminus. The first match wins, so reordering changes which
						// formatter ambiguous data gets.
						final EVerifyPKCS7 eVerifyPKSC7 = new EVerifyPKCS7(is);
						if (eVerifyPKSC7.isType()) {
							eVerify = eVerifyPKSC7;
						} else {
							is = reopenStream(is, dh);
							final EVerifyPDF eVerifyPDF = new EVerifyPDF(is);
							if (eVerifyPDF.isType()) {
								eVerify = eVerifyPDF;
							} else {
								is = reopenStream(is, dh);
								final EVerifySMIME eVerifySMIME = new EVerifySMIME(is);
								if (eVerifySMIME.isType()) {
									eVerify = eVerifySMIME;
								} else {
									is = reopenStream(is, dh);
									final EVerifyF64 everifyF64 = new EVerifyF64(is);
									if (everifyF64.isType()) {
										eVerify = everifyF64;
									} else {
										is = reopenStream(is, dh);
										final EVerifyCert eVerifyCert = new EVerifyCert(is);
										if (eVerifyCert.isType()) {
											eVerify = eVerifyCert;
										}

										else {
											is = reopenStream(is, dh);
											final EVerifyTerminus everifyTerminus = new EVerifyTerminus(is);
											if (everifyTerminus.isType()) {
												eVerify = everifyTerminus;
											}
										}
									}
								}
							}
						}
					}
				}
			} else {
				log.debug("Los bytes a verificar son nulos");
			}
		} catch (final Exception e) {
			log.errorWithTrace("Error general", e);
		} catch (final Throwable t) {
			log.errorWithTrace("Error general", t);
		} finally {
			// Only the current stream is closed here. Each earlier one was closed by reopenStream
			// when it was replaced.
			if (is != null) {
				try {
					is.close();
				} catch (final Exception ee) {
					log.errorWithTrace("Error en el cierre del inputstream", ee);
				}
			}
		}

		return eVerify;
	}

	/**
	 * Cierra el stream recibido y obtiene uno nuevo del DataHandler.
	 * 
	 * @param is Stream a cerrar
	 * @param dh DataHandler del que se obtiene el nuevo stream
	 * @return Nuevo stream, o el recibido si no hay DataHandler
	 * @throws IOException
	 */
	private static InputStream reopenStream(final InputStream is, final DataHandler dh) throws IOException {
		// A failed close is only logged. With a null DataHandler the same, already closed stream
		// is returned. Every caller in this class passes a non-null handler.
		InputStream newis = is;

		try {
			newis.close();
		} catch (final Exception e) {
			log.errorWithTrace("Error en el cierre y en la obtencion del nuevo inputstream", e);
		}
		if (dh != null) {
			newis = dh.getInputStream();
		}

		return newis;

	}

	/**
	 * Obtiene la instancia de eVerify adecuada a los datos recibidos
	 * 
	 * @param is InputStream del documento a verificar
	 * @return eVerify Instancia de Everify adecuada al IS indicado.
	 */
	public static EVerify getFormatter(final InputStream is) throws ESignFormatterException {
		// The stream is read once into memory and every detector receives its own copy. It is not
		// closed here. The caller keeps ownership of the stream and must close it.
		EVerify eVerify = null;

		try {
			if (is != null) {
				final byte[] data = Conversions.getBytesFromInputStream(is);
				final EVerifyXadesStax everifyStax = new EVerifyXadesStax(new ByteArrayInputStream(data));

				// Primero se comprueba si es Xades.
				if (everifyStax.isType()) {
					// Si es enveloped se recomprueba pare ver si es afirma
					if (everifyStax.isEnveloped()) {
						final EVerifyAfirma eVerifyAfirma = new EVerifyAfirma(new ByteArrayInputStream(data));
						if (eVerifyAfirma.isType()) {
							eVerify = eVerifyAfirma;
						} else {
							final EVerifyXades eVerifyXades = new EVerifyXades(new ByteArrayInputStream(data));
							if (eVerifyXades.isType()) {
								eVerify = eVerifyXades;
							}
						}
					} else {
						eVerify = everifyStax;
					}
				} else {
					final EVerifyAfirma eVerifyAfirma = new EVerifyAfirma(new ByteArrayInputStream(data));

					if (eVerifyAfirma.isType()) {
						eVerify = eVerifyAfirma;
					} else {
						final EVerifyXades eVerifyXades = new EVerifyXades(new ByteArrayInputStream(data));
						if (eVerifyXades.isType()) {
							eVerify = eVerifyXades;
						}
					}

				}

				// Si no se ha podido realizar el formatter se comprueba
				// si es PKCS7, PDF, S/Mime, F64, certificado o Terminus
				if (eVerify == null) {
					final EVerifyPKCS7 eVerifyPKSC7 = new EVerifyPKCS7(new ByteArrayInputStream(data));
					if (eVerifyPKSC7.isType()) {
						eVerify = eVerifyPKSC7;
					} else {
						final EVerifyPDF eVerifyPDF = new EVerifyPDF(new ByteArrayInputStream(data));
						if (eVerifyPDF.isType()) {
							eVerify = eVerifyPDF;
						} else {
							final EVerifySMIME eVerifySMIME = new EVerifySMIME(new ByteArrayInputStream(data));
							if (eVerifySMIME.isType()) {
								eVerify = eVerifySMIME;
							} else {
								final EVerifyF64 everifyF64 = new EVerifyF64(new ByteArrayInputStream(data));

								if (everifyF64.isType()) {
									eVerify = everifyF64;
								} else {
									final EVerifyCert eVerifyCert = new EVerifyCert(new ByteArrayInputStream(data));
									if (eVerifyCert.isType()) {
										eVerify = eVerifyCert;
									}

									else {
										final EVerifyTerminus everifyTerminus = new EVerifyTerminus(new ByteArrayInputStream(data));
										if (everifyTerminus.isType()) {
											eVerify = everifyTerminus;
										}
									}
								}
							}
						}
					}
				}
			} else {
				log.debug("[getFormatter] bytes a verificar son nulos.");
			}

		} catch (final Exception e) {
			log.errorWithTrace("", e);
		} catch (final Throwable t) {
			log.errorWithTrace("", t);
		}

		return eVerify;
	}

	/**
	 * Obtiene el formatter a partir del fichero proporcionado.
	 * 
	 * @param file Fichero cuyo formatter desamos obtener.
	 * @return formatter para el fichero.
	 */
	public static EVerify getFormatter(final File file) throws ESignFormatterException {
		// A missing file, a null file, or any exception or error all give null. The declared
		// exception is not thrown from this method.
		EVerify formatter = null;

		try {

			if (file.exists()) {

				// 1. Obtener el tipo mime del fichero.
				final String mime = MimeTools.getMimeType(file.getAbsolutePath());

				if (mime != null && !mime.isEmpty()) {
					// MIME values are compared as exact, case-sensitive strings. A value carrying
					// parameters such as a charset suffix matches none of them and falls to the
					// final branch, which tries PKCS7 only.
					if (mime.equals("text/xml")) {
						// Si el mime es xml, comprobar qué tipo de formatter
						// usar.
						// Primero se comprueba si es una firma Esigna.
						final EVerifyESignaXMLSign eVerifyESigna = new EVerifyESignaXMLSign(file.getAbsolutePath());
						if (eVerifyESigna.isType()) {
							formatter = eVerifyESigna;
						} else {
							final EVerifyXadesStax everifyStax = new EVerifyXadesStax(file.getAbsolutePath());

							// Primero se comprueba si es Xades.
							if (everifyStax.isType()) {
								// Si es enveloped se recomprueba pare ver si es afirma
								if (everifyStax.isEnveloped()) {
									final EVerifyAfirma eVerifyAfirma = new EVerifyAfirma(file.getAbsolutePath());
									if (eVerifyAfirma.isType()) {
										formatter = eVerifyAfirma;
									} else {
										final EVerifyXades eVerifyXades = new EVerifyXades(file.getAbsolutePath());
										if (eVerifyXades.isType()) {
											formatter = eVerifyXades;
										}
									}
								} else {
									formatter = everifyStax;
								}
							} else {
								final EVerifyAfirma eVerifyAfirma = new EVerifyAfirma(file.getAbsolutePath());
								if (eVerifyAfirma.isType()) {
									formatter = eVerifyAfirma;
								} else {
									final EVerifyXades eVerifyXades = new EVerifyXades(file.getAbsolutePath());
									if (eVerifyXades.isType()) {
										formatter = eVerifyXades;
									}
								}
							}

						}
					} else if (mime.equals("text/plain")) {

						// Afirma is never tried for text/plain. Also, an enveloped XAdES that
						// fails the Xades check leaves the formatter null, with no PKCS7 or
						// Terminus attempt.
						final EVerifyESignaXMLSign eVerifyESigna = new EVerifyESignaXMLSign(file.getAbsolutePath());
						if (eVerifyESigna.isType()) {
							formatter = eVerifyESigna;
						} else {

							// Primero se comprueba si es Xades.
							final EVerifyXadesStax everifyStax = new EVerifyXadesStax(file.getAbsolutePath());

							if (everifyStax.isType()) {
								// Si es enveloped se comprueba si es Xades
								if (everifyStax.isEnveloped()) {
									final EVerifyXades eVerifyXades = new EVerifyXades(file.getAbsolutePath());
									if (eVerifyXades.isType()) {
										formatter = eVerifyXades;
									}
								} else {
									formatter = everifyStax;
								}
							} else {
								final EVerifyXades eVerifyXades = new EVerifyXades(file.getAbsolutePath());
								if (eVerifyXades.isType()) {
									formatter = eVerifyXades;
								} else {
									final EVerifyPKCS7 eVerifyPKSC7 = new EVerifyPKCS7(file.getAbsolutePath());
									if (eVerifyPKSC7.isType()) {
										formatter = eVerifyPKSC7;
									} else {
										final EVerifyTerminus everifyTerminus = new EVerifyTerminus(
												file.getAbsolutePath());
										if (everifyTerminus.isType()) {
											formatter = everifyTerminus;
										}

									}
								}

							}

						}

					}

					else if (mime.equals("text/mime") || mime.equals("application/pkcs7-mime")
							|| mime.equals("multipart/signed")) {
						final EVerifySMIME eVerifySMIME = new EVerifySMIME(file.getAbsolutePath());

						if (eVerifySMIME.isType()) {
							formatter = eVerifySMIME;
						}
					}

					else if (mime.equals("application/pdf")) {
						final EVerifyPDF eVerifyPDF = new EVerifyPDF(file.getAbsolutePath());

						if (eVerifyPDF.isType()) {
							formatter = eVerifyPDF;
						}

					} else if (mime.equals("application/octet-stream")) {
						// Se decodifica el base64 a un fichero temporal que se
						// borra tras la comprobación.
						final String path = decodeBase64ToTempFile(file);
						try {
							final EVerifyPKCS7 eVerifyPKSC7 = new EVerifyPKCS7(path);

							if (eVerifyPKSC7.isType()) {
								formatter = eVerifyPKSC7;
							}
						} finally {
							new File(path).delete();
						}

					} else {
						// Any other MIME type is tried as PKCS7 only. If that fails, null is
						// returned.
						final EVerifyPKCS7 eVerifyPKSC7 = new EVerifyPKCS7(file.getAbsolutePath());
						if (eVerifyPKSC7.isType()) {
							formatter = eVerifyPKSC7;
						}
					}

				} else {
					// Primero se comprueba si es una firma Esigna.
					final EVerifyESignaXMLSign eVerifyESigna = new EVerifyESignaXMLSign(file.getAbsolutePath());
					if (eVerifyESigna.isType()) {
						formatter = eVerifyESigna;
					} else {
						final EVerifyXadesStax everifyStax = new EVerifyXadesStax(file.getAbsolutePath());
						// Primero se comprueba si es Xades.
						if (everifyStax.isType()) {
							// Si es enveloped se recomprueba pare ver si es afirma
							if (everifyStax.isEnveloped()) {
								final EVerifyAfirma eVerifyAfirma = new EVerifyAfirma(file.getAbsolutePath());
								if (eVerifyAfirma.isType()) {
									formatter = eVerifyAfirma;
								} else {
									final EVerifyXades eVerifyXades = new EVerifyXades(file.getAbsolutePath());
									if (eVerifyXades.isType()) {
										formatter = eVerifyXades;
									} else {
										final EVerifyPKCS7 eVerifyPKSC7 = new EVerifyPKCS7(file.getAbsolutePath());
										if (eVerifyPKSC7.isType()) {
											formatter = eVerifyPKSC7;
										}
									}
								}
							} else {
								formatter = everifyStax;
							}
						} else {
							final EVerifyPKCS7 eVerifyPKSC7 = new EVerifyPKCS7(file.getAbsolutePath());
							if (eVerifyPKSC7.isType()) {
								formatter = eVerifyPKSC7;
							}
						}

					}

				}
			} else {
				if (log.isDebugEnabled()) {
					log.debug(
							"[EverifyFormatterFactory][getFormatter] El fichero que se intenta verificar no existe, compruebe la ruta : "
									+ file.getAbsolutePath());
				}
			}

		} catch (final Exception e) {
			log.errorWithTrace("[EverifyFormatterFactory][getFormatter] Error al obtener el formatter ", e);
		} catch (final Throwable t) {
			log.errorWithTrace("[EverifyFormatterFactory][getFormatter] Error al obtener el formatter ", t);
		}

		return formatter;
	}

	/**
	 * Obtiene el formatter a partir de un certificado.
	 * 
	 * @param cert Certificado
	 * @return formatter para el certificado.
	 */
	public static EVerify getFormatter(final X509Certificate cert) throws ESignFormatterException {
		// A constructor failure gives null rather than an exception.
		EVerify formatter = null;
		try {
			final EVerifyCert eVerifyCert = new EVerifyCert(cert);
			formatter = eVerifyCert;

		} catch (final Exception e) {
			formatter = null;
		}
		return formatter;
	}

	/**
	 * Transforma un fichero en base64 a bin.
	 * 
	 * @return Ruta del fichero temporal generado.
	 */

	private static String decodeBase64ToTempFile(final File file) {
		// The decoding is streamed in 1024-byte chunks, so the whole file is never held in memory.
		// On error the failure is logged and the path is still returned, and that file may be
		// empty or partial.
		final int length = 1024;
		InputStream in = null;
		FileOutputStream out = null;
		String destinationPath = null;
		try {

			destinationPath = createTempFilePath();
			out = new FileOutputStream(destinationPath);
			in = new Base64Util.InputStream(new FileInputStream(file));
			final byte[] buffer = new byte[length];

			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (final Exception e) {
			log.errorWithTrace("[decodeFromBase64]Error en al transforma de base64", e);
		} finally {

			// The output is closed before the input. A failed close is logged and does not stop
			// the other close.
			if (out != null) {
				try {
					out.close();
				} catch (final IOException e1) {
					log.errorWithTrace("[decodeFromBase64]Error en al cerrar stream", e1);
				}
			}

			if (in != null) {
				try {
					in.close();
				} catch (final IOException e1) {
					log.errorWithTrace("[decodeFromBase64]Error en al cerrar stream", e1);
				}
			}

		}

		return destinationPath;

	}

	/**
	 * Obtiene una ruta única de fichero temporal, en el directorio configurado
	 * o en el temporal del sistema.
	 *
	 * @return Ruta del fichero temporal.
	 */
	private static String createTempFilePath() {
		String destinationPath = null;
		File destinationFile = null;

		String tmpPath = null;
		try {
			final UID uid = new UID();

			// A non-empty crypto/configurable_tmp_path setting takes precedence over
			// java.io.tmpdir.
			tmpPath = PropertiesManager.getProperty("crypto", "configurable_tmp_path");

			if (tmpPath != null && !tmpPath.equals("")) {
				if (log.isDebugEnabled()) {
					log.debug("Path temporal configurable detectado : " + tmpPath);
				}
			} else {

				tmpPath = System.getProperty("java.io.tmpdir");
			}

			// Colons are removed from the UID because they are not valid in file names on some
			// platforms. The milliseconds are appended after the UID. With the directory /tmp, the
			// name is /tmp/verify-<uid without colons><millis>.tmp.
			destinationFile = new File(tmpPath.concat(File.separator) + "verify-"
					+ uid.toString().replaceAll(":", "") + System.currentTimeMillis() + ".tmp");
			destinationPath = destinationFile.getPath();
		} catch (final Exception e) {
			// On failure the path is null.
			log.errorWithTrace("Error en getDestinationPath", e);
		}

		return destinationPath;
	}
}
