/*
 * Turns a URI string or URI into bytes, a stream, a local file path or a MIME type, picking a
 * reader by scheme: https, http, or the local file system for other schemes. Each public static
 * method builds a fresh Resolver with pickResolver, converts strings with toUri (which escapes
 * spaces), and delegates to it; toLocalPath reverses that escaping for file URIs. The public
 * static methods other than toLocalPath catch every exception, log it through the shared logger
 * and return a default of false, null or an empty string. Callers own the streams and temporary
 * files the resolvers hand back and must close or delete them.
 */
package com.valnomex.esigna.api.util;

import com.sun.net.ssl.internal.ssl.Provider;

import com.valnomex.esigna.api.constants.AppInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.security.Security;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Simplifica la lectura y generación de ficheros temporales según el esquema de
 * la uri (http, https, file, etc..).
 */
public class UriResolver {

	/**
	 * These scheme names are public and not final, so code elsewhere that reassigns them changes
	 * how both pickResolver overloads route URIs.
	 */
	public static String fileScheme = "file";
	public static String httpScheme = "http";
	public static String httpsScheme = "https";

	/**
	 * One logger serves the outer class and every nested resolver; each caught exception ends here
	 * instead of reaching the caller.
	 */
	private final static EsignaLogger log = EsignaLogger.getLogger2(UriResolver.class.getName());

	/** Esquema de las URI de ficheros locales (las que convierte toLocalPath). */
	public static final String LOCAL_SCHEME = "file";

	/**
	 * elimina el esquema protocolo y decodifica el carácter espacio.
	 * 
	 * @param fileUri
	 *            un uri en string.
	 */
	public static String toLocalPath(String fileUri) {

		// Drops the "file:/" prefix, or a single leading "/" of a bare path. Example:
		// "file:/C:/docs/a%20b.pdf" becomes "C:/docs/a%20b.pdf".
		String filePath = fileUri.startsWith("file:/") ? fileUri.substring(6) : fileUri.substring(fileUri.startsWith("/") ? 1 : 0);

		// Only the %20 escape is turned back into a space; other percent escapes such as %23 stay
		// in the path as they are.
		String white_space = "%20";

		if (filePath.indexOf(white_space) >= 0) {

			StringBuilder temp = new StringBuilder(filePath.length());

			int pos, start = 0;

			// Copies the text between matches and puts a space for each match. Trace for
			// "a%20b%20c": pos 1 appends "a" and a space, start becomes 4; pos 5 appends "b" and a
			// space, start becomes 8; pos -1 appends "c", giving "a b c".
			do {
				pos = filePath.indexOf(white_space, start);
				if (pos == -1) {
					temp.append(filePath.substring(start));
				} else {
					temp.append(filePath.substring(start, pos));
					temp.append(' ');
					start = pos + white_space.length();
				}
			} while (pos != -1);

			filePath = temp.toString();
		}

		// A second character of ':' marks a drive-letter path such as "C:/docs/a b.pdf", which is
		// returned as is; any other path gets its leading slash back, so "file:/home/u/x" ends as
		// "/home/u/x". A path shorter than two characters makes charAt throw.
		if (filePath.charAt(1) == ':')
			return filePath;
		else
			return "/" + filePath;

	}

	/**
	 * Spaces are escaped as %20 before parsing because the URI constructor rejects raw spaces;
	 * toLocalPath undoes this on the way back. Returns null when the text still does not parse or
	 * is null, and callers then fail inside their own try blocks.
	 */
	public static URI toUri(String uri) {

		URI uri2 = null;

		try {
			uri = uri.replaceAll(" ", "%20");

			uri2 = new URI(uri);
		} catch (Exception e) {
			log.error2("[translateFilenameToUri] Error al generar la uri.", e);
		}

		return uri2;
	}

	/**
	 * Reports false on any failure, including a null resolver or a null URI from toUri; a local
	 * path is checked for existence, while HTTP(S) sends a request.
	 */
	public static boolean canResolve(String uri) {

		boolean result = false;

		try {
			Resolver resolver = pickResolver(uri);
			result = resolver.canResolve(toUri(uri));
		} catch (Exception e) {
			log.error2("[checkResolve] Error al comprobar a resolver la uri.", e);
		}

		return result;
	}

	/**
	 * This overload picks by getScheme, so a relative URI without a scheme gets no resolver and
	 * yields false rather than a file check.
	 */
	public static boolean canResolve(URI uri) {
		boolean result = false;

		try {
			Resolver resolver = pickResolver(uri);
			result = resolver.canResolve(uri);
		} catch (Exception e) {
			log.error2("[checkResolve] Error al comprobar a resolver la uri.", e);
		}

		return result;
	}

	/**
	 * Reads the whole resource into memory; a null result follows any logged failure.
	 */
	public static byte[] resolveBytes(String uri) {
		byte[] result = null;

		try {
			Resolver resolver = pickResolver(uri);
			result = resolver.readBytes(toUri(uri));
		} catch (Exception e) {
			log.error2("[resolveUri] Error al resolver la uri.", e);
		}

		return result;
	}

	public static byte[] resolveBytes(URI uri) {
		byte[] result = null;

		try {
			Resolver resolver = pickResolver(uri);
			result = resolver.readBytes(uri);
		} catch (Exception e) {
			log.error2("[resolveUri] Error al resolver la uri.", e);
		}

		return result;
	}

	/**
	 * For file URIs this returns the existing file's absolute path; for HTTP(S) it downloads to a
	 * new temporary file that the caller must delete. An empty string signals failure.
	 */
	public static String resolveFilePath(String uri) {
		String result = "";

		try {
			Resolver resolver = pickResolver(uri);
			result = resolver.resolveToFile(toUri(uri));
		} catch (Exception e) {
			log.error2("[resolveFromFileUri] Error al resolver la uri.", e);
		}

		return result;
	}

	/**
	 * destPath is handed to the resolver as the directory for the download; the file resolver
	 * still returns the source file's own path.
	 */
	public static String resolveFilePath(String uri, String destPath) {
		String result = "";

		try {
			Resolver resolver = pickResolver(uri);
			result = resolver.resolveToFile(toUri(uri), destPath);
		} catch (Exception e) {
			log.error2("[resolveFromFileUri] Error al resolver la uri.", e);
		}

		return result;
	}

	/**
	 * Because false is always passed to the resolver, HTTP(S) types come from the server's
	 * Content-Type header alone and can be null when that header is absent; local files are
	 * examined on disk.
	 */
	public static String getMimeType(String fileUri, boolean deleteTemp) {

		String contentType = "";

		try {

			Resolver reader = pickResolver(fileUri);

			URI uri = UriResolver.toUri(fileUri);

			// siempre sin descargar el fichero temporal
			contentType = reader.getMimeType(uri, false);

		} catch (Exception e) {
			log.error2("[getMimeTyme] Error al recuperar el tipo mime.", e);
		}

		return contentType;
	}

	/**
	 * The returned stream is open and owned by the caller, who must close it; null follows any
	 * failure.
	 */
	public static InputStream getStream(String fileUri) {

		InputStream stream = null;

		try {

			Resolver reader = pickResolver(fileUri);

			URI uri = UriResolver.toUri(fileUri);

			stream = reader.openStream(uri);

		} catch (Exception e) {
			log.error2("[getStream] Error al recuperar el stream.", e);
		}

		return stream;
	}

	/**
	 * As with the other URI overloads, a URI with no scheme gets no resolver and yields null.
	 */
	public static InputStream getStream(URI uri) {

		InputStream stream = null;

		try {

			Resolver reader = pickResolver(uri);

			stream = reader.openStream(uri);

		} catch (Exception e) {
			log.error2("[getStream] Error al recuperar el stream.", e);
		}

		return stream;
	}

	private static Resolver pickResolver(String uri) {

		Resolver resolver = null;

		try {
			String scheme = UriResolver.toUri(uri).toString();

			// https is tested before http because "https" also contains "http". Both tests look
			// only at the scheme at the start of the URI text. Anything else falls back to
			// FileResolver, including strings with no scheme. If toUri gives null, the exception
			// is logged and null is returned, and the caller's own catch handles the rest.
			if (scheme.startsWith(httpsScheme + ":")) {
				// A new resolver is built on every call, so for https the HttpsResolver
				// constructor and its process-wide settings run again each time.
				resolver = new HttpsResolver();
			} else if (scheme.startsWith(httpScheme + ":")) {
				resolver = new HttpResolver();
			} else if (scheme.startsWith(fileScheme)) {
				resolver = new FileResolver();
			} else {
				resolver = new FileResolver();
			}
		} catch (Exception e) {
			log.error2("", e);
		}

		return resolver;
	}

	/**
	 * Dispatches on getScheme with contains, so "https" must be tested before "http", which it
	 * also contains. A null scheme makes the first test throw; the exception is logged and null is
	 * returned, which the public URI overloads turn into their failure value.
	 */
	private static Resolver pickResolver(URI uri) {

		Resolver resolver = null;

		try {

			if (uri.getScheme().contains(httpsScheme)) {
				resolver = new HttpsResolver();
			} else if (uri.getScheme().contains(httpScheme)) {
				resolver = new HttpResolver();
			} else if (uri.getScheme().startsWith(fileScheme)) {
				resolver = new FileResolver();
			} else {
				resolver = new FileResolver();
			}
		} catch (Exception e) {
			log.error2("", e);
		}

		return resolver;
	}

	/**
	 * resolveToFile returns a path to read from: the source itself for local files, a new
	 * temporary copy for HTTP(S). openStream hands back an open stream that the caller closes.
	 */
	public static interface Resolver {

		public boolean canResolve(URI uri);

		public byte[] readBytes(URI uri);

		public String resolveToFile(final URI uri);

		public String resolveToFile(final URI uri, String destDir);

		public String getMimeType(final URI uri, boolean deleteTemp);

		public InputStream openStream(URI uri);
	}

	/**
	 * Works on the local file system by turning the URI text back into a path with toLocalPath; it
	 * never copies, creates or deletes files.
	 */
	public static final class FileResolver implements Resolver {

		@Override
		public final boolean canResolve(URI uri) {

			boolean result = false;

			File file = null;

			try {
				// A path too short for toLocalPath, or any other error, gives false after logging.
				file = new File(toLocalPath(uri.toString()));

				result = file.exists();

			} catch (Exception e) {
				log.error2("", e);
			}

			return result;
		}

		@Override
		public final byte[] readBytes(URI uri) {
			byte[] result = null;

			File file = null;

			try {
				file = new File(toLocalPath(uri.toString()));

				result = BinaryUtil.readFileInChunks(file, BinaryUtil.maxFileSize);

			} catch (Exception e) {
				log.error2("", e);
			}

			return result;
		}

		@Override
		public final String resolveToFile(URI uri) {
			String destPath = "";
			File file = null;

			try {
				file = new File(toLocalPath(uri.toString()));

				// Returns the existing file's absolute path; nothing is downloaded or copied, so
				// callers must not delete it as if it were temporary.
				destPath = file.getAbsolutePath();

			} catch (Exception e) {
				log.error2("", e);
			}

			return destPath;
		}

		@Override
		public final String resolveToFile(URI uri, String destDir) {
			String destPath = "";
			File file = null;

			try {
				file = new File(toLocalPath(uri.toString()));

				// As in the one-argument form, the file stays where it is and its own absolute
				// path is returned.
				destPath = file.getAbsolutePath();
			} catch (Exception e) {
				log.error2("", e);
			}

			return destPath;
		}

		@Override
		public final String getMimeType(final URI uri, final boolean deleteTemp) {
			String mime = "";

			try {

				String destFile = resolveToFile(uri);

				File file = new File(destFile);

				// A missing file leaves the type as an empty string.
				if (file.exists()) {
					mime = MimeTypeDetector.detectMimeType(file.getAbsolutePath());
				}

			} catch (Exception e) {
				log.error2("[getMimeType] Error resolviendo fichero.", e);
			}

			return mime;
		}

		@Override
		public final InputStream openStream(final URI uri) {
			InputStream inputStream = null;

			try {
				// The caller owns and closes this stream; a missing file is logged and yields
				// null.
				inputStream = new FileInputStream(toLocalPath(uri.toString()));
			} catch (Exception e) {
				log.error2("[getStream] Error resolviendo fichero.", e);
			}

			return inputStream;

		}
	}

	/**
	 * Handles plain http through URLConnection; each method opens its own connection, so every
	 * call makes at least one new request.
	 */
	public static final class HttpResolver implements Resolver {

		@Override
		public final boolean canResolve(URI uri) {

			boolean result = false;

			try {

				int response = getResponseCode2(uri);

				// Codes below 201, that is 200 and the 1xx range, count as resolvable; a 401 also
				// counts, so a resource behind authentication is reported as present. The 404
				// fallback of getResponseCode2 gives false.
				if (response < 201 || response == HttpURLConnection.HTTP_UNAUTHORIZED) {
					result = true;
				}

			} catch (Exception e) {
				log.error2("", e);
			}

			return result;
		}

		/**
		 * Sends a request and returns its status code, or 404 if connecting or reading the status
		 * fails, so callers read any error as not found. The cast requires an http or https URL.
		 */
		public static int getResponseCode2(URI uri) {

			int response = HttpURLConnection.HTTP_NOT_FOUND;

			try {

				URLConnection connection = uri.toURL().openConnection();

				connection.connect();

				response = ((HttpURLConnection) connection).getResponseCode();

			} catch (Exception e) {
				log.error2("", e);
			}

			return response;
		}

		@Override
		public final byte[] readBytes(URI uri) {
			byte[] result = null;

			try {

				URLConnection connection = uri.toURL().openConnection();

				// Reading a header field sends the request. A missing, empty or Keep-Alive
				// Connection header leads to one plain read of the body; any other value, such as
				// close, switches to readRanged, which receives this same connection and reads its
				// first chunk from it.
				if ((connection.getHeaderField("Connection") == null || connection.getHeaderField("Connection").trim().equals("")) || connection.getHeaderField("Connection").trim().equalsIgnoreCase("Keep-Alive")) {
					result = readAll(connection);
				} else {
					result = readRanged(uri, connection);
				}
			} catch (Exception e) {
				log.error2("", e);
			}

			return result;
		}

		@Override
		public final String resolveToFile(URI uri) {
			File tempFile = null;
			String filePath = "";
			FileOutputStream fos = null;
			InputStream inputStream = null;

			try {
				URLConnection connection = uri.toURL().openConnection();

				inputStream = connection.getInputStream();

				// The download goes to a new temporary file whose path is returned; the caller
				// owns and must delete it.
				tempFile = FileUtils.createTempFile();

				filePath = tempFile.getAbsolutePath();

				fos = new FileOutputStream(filePath);

				byte[] copyBuffer = new byte[4096];
				int bytes_read;

				// Copies in 4 KB steps until read returns -1.
				while ((bytes_read = inputStream.read(copyBuffer)) >= 0) {
					fos.write(copyBuffer, 0, bytes_read);
				}

				fos.close();

			} catch (Exception e) {
				log.error2("[resolveToFile] Error resolviendo fichero.", e);
				filePath = "";
			} finally {

				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
						log.error2(e.getMessage(), e);
					}
				}

				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}

				// An empty path here means the copy failed, so the partly written file is deleted
				// and "" is returned.
				if (filePath.equals("") && tempFile != null) {
					tempFile.delete();
				}
			}

			return filePath;
		}

		@Override
		public final String resolveToFile(URI uri, String destDir) {
			File tempFile = null;
			String filePath = "";
			FileOutputStream fos = null;
			InputStream inputStream = null;

			try {
				URLConnection connection = uri.toURL().openConnection();

				inputStream = connection.getInputStream();

				if (destDir != null && !destDir.equals("")) {

					String fileName = destDir + File.separator + new File(uri.toURL().getFile()).getName();

					String fileNameExtension = FileUtils.getFileExtension(fileName);

					if (fileNameExtension != null && !fileNameExtension.equals("") && fileNameExtension.length() <= 3) {
						tempFile = FileUtils.createTempFileInDirectory(destDir, fileNameExtension);
						filePath = tempFile.getAbsolutePath();
					} else {
						tempFile = FileUtils.createTempFileInDirectory(destDir, ".tmp");
						filePath = tempFile.getAbsolutePath();
					}
				} else {
					tempFile = FileUtils.createTempFile();
					filePath = tempFile.getAbsolutePath();
				}

				fos = new FileOutputStream(filePath);

				byte[] copyBuffer = new byte[4096];
				int bytes_read;

				while ((bytes_read = inputStream.read(copyBuffer)) >= 0) {
					fos.write(copyBuffer, 0, bytes_read);
				}

				fos.close();

			} catch (Exception e) {
				log.error2("[resolveToFile] Error resolviendo fichero.", e);
				filePath = "";
			} finally {

				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
						log.error2(e.getMessage(), e);
					}
				}

				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}

				// As in the one-argument form, a failed copy leaves an empty path and the partial
				// file is removed.
				if (filePath.equals("") && tempFile != null) {
					tempFile.delete();
				}
			}

			return filePath;
		}

		@Override
		public final String getMimeType(URI uri, boolean deleteTemp) {

			String contentType = "";
			File tempFile = null;

			try {
				URLConnection connection = uri.toURL().openConnection();

				// The type starts as the server's Content-Type header and is null when none is
				// sent. With deleteTemp set and a header present, the body is downloaded to a
				// temporary file, its type is detected from the contents, and the file is deleted
				// right after.
				contentType = connection.getContentType();

				if (contentType != null && !contentType.equals("")) {

					if (deleteTemp) {
						// When the download leaves no file, the header value is kept.
						tempFile = new File(resolveToFile(uri));

						if (tempFile.exists()) {
							contentType = MimeTypeDetector.detectMimeType(tempFile.getAbsolutePath());

							tempFile.delete();
						}
					}
				}

			} catch (Exception e) {
				log.error2("[getMimeType] Error recuperando el tipo mime del fichero.", e);
			}

			return contentType;
		}

		@Override
		public final InputStream openStream(URI uri) {

			// The open stream holds the connection's resources until the caller closes it.
			InputStream inputStream = null;

			try {
				URLConnection connection = uri.toURL().openConnection();

				inputStream = connection.getInputStream();

			} catch (Exception e) {
				log.error2("[getStream] Error resolviendo fichero.", e);
			}

			return inputStream;
		}

		/**
		 * Reads the body of an already opened connection to its end, in 512 KB steps, into memory;
		 * null on failure.
		 */
		private static byte[] readAll(URLConnection connection) {
			byte[] result = null;

			InputStream inputStream = null;
			ByteArrayOutputStream internalBa = null;

			try {
				inputStream = connection.getInputStream();
				internalBa = new ByteArrayOutputStream();

				byte[] copyBuffer = new byte[524288]; // 512kb
				int bytes_read;

				while ((bytes_read = inputStream.read(copyBuffer)) >= 0) {
					internalBa.write(copyBuffer, 0, bytes_read);
				}

				result = internalBa.toByteArray();
			} catch (Exception e) {
				log.error2("", e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
						log.error2(e.getMessage(), e);
					}
				}
			}

			return result;
		}

		/**
		 * Used when the response carries a Connection header other than Keep-Alive. Each pass
		 * copies one read from the current stream, closes it and opens a new request whose Range
		 * starts at the byte count so far. The first request has no Range. The loop ends when a
		 * read returns -1, the next request fails with an IOException or its answer is not a
		 * partial content response, whose whole body is then the result.
		 */
		private static byte[] readRanged(URI uri, URLConnection connection) {
			byte[] result = null;

			InputStream inputStream = null;
			ByteArrayOutputStream internalBa = null;

			try {
				inputStream = connection.getInputStream();
				internalBa = new ByteArrayOutputStream();

				byte[] copyBuffer = new byte[524288]; // 512kb
				int bytes_read;
				int offset = 0;

				while ((bytes_read = inputStream.read(copyBuffer)) >= 0) {
					internalBa.write(copyBuffer, 0, bytes_read);

					offset += bytes_read;

					try {
						inputStream.close();
					} catch (Exception e) {
						log.error2("", e);
					}

					URLConnection urlConnection = uri.toURL().openConnection();

					HttpURLConnection muc = (HttpURLConnection) urlConnection;

					// The range end is inclusive, so each request asks for up to 524289 bytes;
					// after a first read of 8192 bytes the header is "bytes=8192-532480". Only one
					// read call is copied per request, which may give fewer bytes than asked.
					muc.setRequestProperty("Range", "bytes=" + offset + "-" + (offset + 524288));

					try {
						inputStream = muc.getInputStream();
					} catch (IOException e) {
						// A failed request, such as a 416 once the offset passes the end, ends the
						// loop with the bytes gathered so far.
						break;
					}

					if (muc.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						// The Range was ignored and the whole body comes again: it is the result.
						internalBa.reset();
						while ((bytes_read = inputStream.read(copyBuffer)) >= 0) {
							internalBa.write(copyBuffer, 0, bytes_read);
						}
						break;
					}
				}

				result = internalBa.toByteArray();
			} catch (Exception e) {
				log.error2("", e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
						log.error2(e.getMessage(), e);
					}
				}
			}

			return result;
		}
	}

	/**
	 * Handles https like HttpResolver, but sets the default SSLSocketFactory on each connection
	 * and reads bodies in one pass without the Connection header check.
	 */
	public static final class HttpsResolver implements Resolver {

		/**
		 * Each construction, which pickResolver does for every https call, adds a JSSE provider
		 * and sets the process-wide javax.net.ssl trust store properties from AppInfo.
		 * Security.addProvider ignores a provider already installed under the same name. The
		 * properties apply only if set before the default SSL context is first created in the
		 * process.
		 */
		public HttpsResolver() {
			Security.addProvider(new Provider());

			System.setProperty("javax.net.ssl.trustStore", AppInfo.footer);
			System.setProperty("javax.net.ssl.trustStorePassword", AppInfo.copyright);
		}

		@Override
		public final boolean canResolve(URI uri) {
			boolean result = false;

			try {

				int response = getResponseCode3(uri);

				// Same rule as the http check: below 201 or 401 counts as resolvable; the 404
				// fallback of getResponseCode3 gives false.
				if (response < 201 || response == HttpURLConnection.HTTP_UNAUTHORIZED) {
					result = true;
				}

			} catch (Exception e) {
				log.error2("", e);
			}

			return result;
		}

		/**
		 * Like getResponseCode2, but the cast requires an https URL; any other scheme throws and
		 * yields 404.
		 */
		public static int getResponseCode3(URI uri) {

			HttpsURLConnection connection = null;

			int response = HttpURLConnection.HTTP_NOT_FOUND;

			try {

				connection = (HttpsURLConnection) uri.toURL().openConnection();

				// Uses the JVM default socket factory, so trust follows the process-wide
				// javax.net.ssl settings.
				connection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());

				connection.connect();

				response = connection.getResponseCode();

			} catch (Exception e) {
				log.error2("", e);
			}

			return response;
		}

		@Override
		public final byte[] readBytes(URI uri) {
			byte[] result = null;

			InputStream inputStream = null;
			ByteArrayOutputStream internalBa = null;

			HttpsURLConnection connection = null;

			try {

				connection = (HttpsURLConnection) uri.toURL().openConnection();

				connection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());

				inputStream = connection.getInputStream();
				internalBa = new ByteArrayOutputStream();

				// Reads in 4 KB steps to the end of the body, with no ranged fallback; null on
				// failure.
				byte[] copyBuffer = new byte[4096];
				int bytes_read;

				while ((bytes_read = inputStream.read(copyBuffer)) >= 0) {
					internalBa.write(copyBuffer, 0, bytes_read);
				}

				result = internalBa.toByteArray();
			} catch (Exception e) {
				log.error2("", e);
			} finally {

				if (internalBa != null) {
					try {
						internalBa.close();
					} catch (Exception e) {
						log.error2(e.getMessage(), e);
					}
				}

				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
						log.error2(e.getMessage(), e);
					}
				}
			}

			return result;
		}

		@Override
		public final String resolveToFile(URI uri) {
			File tempFile = null;
			String filePath = "";
			FileOutputStream fos = null;
			InputStream inputStream = null;

			HttpsURLConnection connection = null;

			try {

				connection = (HttpsURLConnection) uri.toURL().openConnection();

				connection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());

				inputStream = connection.getInputStream();

				// The caller owns the returned temporary file; on failure the path becomes "" and
				// the partial file is deleted in the finally block.
				tempFile = FileUtils.createTempFile();

				filePath = tempFile.getAbsolutePath();

				fos = new FileOutputStream(filePath);

				byte[] copyBuffer = new byte[4096];
				int bytes_read;

				while ((bytes_read = inputStream.read(copyBuffer)) >= 0) {
					fos.write(copyBuffer, 0, bytes_read);
				}

				fos.close();

			} catch (Exception e) {
				log.error2("[resolveToFile] Error resolviendo fichero.", e);
				filePath = "";
			} finally {

				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
						log.error2(e.getMessage(), e);
					}
				}

				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}

				if (filePath.equals("") && tempFile != null) {
					tempFile.delete();
				}
			}

			return filePath;
		}

		@Override
		public final String resolveToFile(URI uri, String destDir) {
			File tempFile = null;
			String filePath = "";
			FileOutputStream fos = null;
			InputStream inputStream = null;

			HttpsURLConnection connection = null;

			try {

				connection = (HttpsURLConnection) uri.toURL().openConnection();

				connection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());

				inputStream = connection.getInputStream();

				// Same naming rule as HttpResolver: an extension of one to three characters from
				// the URL's last path segment becomes the suffix in destDir, otherwise ".tmp"; no
				// directory means the default temporary location.
				if (destDir != null && !destDir.equals("")) {

					String fileName = destDir + File.separator + new File(uri.toURL().getFile()).getName();

					String fileNameExtension = FileUtils.getFileExtension(fileName);

					if (fileNameExtension != null && !fileNameExtension.equals("") && fileNameExtension.length() <= 3) {
						tempFile = FileUtils.createTempFileInDirectory(destDir, fileNameExtension);
						filePath = tempFile.getAbsolutePath();
					} else {
						tempFile = FileUtils.createTempFileInDirectory(destDir, ".tmp");
						filePath = tempFile.getAbsolutePath();
					}
				} else {
					tempFile = FileUtils.createTempFile();
					filePath = tempFile.getAbsolutePath();
				}

				fos = new FileOutputStream(filePath);

				byte[] copyBuffer = new byte[4096];
				int bytes_read;

				while ((bytes_read = inputStream.read(copyBuffer)) >= 0) {
					fos.write(copyBuffer, 0, bytes_read);
				}

				fos.close();

			} catch (Exception e) {
				log.error2("[resolveToFile] Error resolviendo fichero.", e);
				filePath = "";
			} finally {

				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
						log.error2(e.getMessage(), e);
					}
				}

				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}

				if (filePath.equals("") && tempFile != null) {
					tempFile.delete();
				}
			}

			return filePath;
		}

		@Override
		public final String getMimeType(URI uri, boolean deleteTemp) {
			String contentType = "";
			File tempFile = null;

			HttpsURLConnection connection = null;

			try {

				connection = (HttpsURLConnection) uri.toURL().openConnection();

				connection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());

				// Header first, as in HttpResolver; when deleteTemp is true the body is
				// downloaded, examined and deleted, and null is returned when the server sends no
				// Content-Type.
				contentType = connection.getContentType();

				if (contentType != null && !contentType.equals("")) {

					if (deleteTemp) {
						tempFile = new File(resolveToFile(uri));

						if (tempFile.exists()) {
							contentType = MimeTypeDetector.detectMimeType(tempFile.getAbsolutePath());

							tempFile.delete();
						}
					}
				}

			} catch (Exception e) {
				log.error2("[getMimeType] Error recuperando el tipo mime del fichero.", e);
			}

			return contentType;
		}

		@Override
		public final InputStream openStream(URI uri) {
			InputStream inputStream = null;

			HttpsURLConnection connection = null;

			try {

				// The caller closes the returned stream; a URI that is not https fails the cast
				// and yields null.
				connection = (HttpsURLConnection) uri.toURL().openConnection();

				connection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());

				inputStream = connection.getInputStream();

			} catch (Exception e) {
				log.error2("[getStream] Error resolviendo fichero.", e);
			}

			return inputStream;
		}
	}
}
