package com.valnomex.esigna.api.util;

import com.valnomex.esigna.api.constants.eSignaConst;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.security.Security;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * 
 * Toolbox to manage URI strings and check resolve resources.
 * 
 */
public class UriToolbox {
	
	/**
	 * Filesystem URI scheme.
	 */
	public static String URI_SCHEME_FILESYSTEM = "file";
	
	/**
	 * HTTP URI scheme.
	 */
	public static String URI_SCHEME_HTTP = "http";
	
	/**
	 * HTTPS URI scheme.
	 */
	public static String URI_SCHEME_HTTPS = "https";
	
	/**
	 * FTP URI scheme.
	 */
	public static String URI_SCHEME_FTP = "ftp";
	
	/**
	 * Logger de la clase {@link UriToolbox}.
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance(UriToolbox.class.getName());
	
	/**
	 * Translate URI from Filesystem to a valid Java filename.
	 * @param uri Filesystem URI.
	 * @return Filename.
	 */
	public static String translateUriToFilename(String uri) {
		// A leading "file:/" is removed, or a single leading "/" for a bare path; at least two
		// characters must remain, otherwise StringIndexOutOfBoundsException is thrown.
		String subStr = uri.startsWith("file:/") ? uri.substring("file:/".length()) : uri.substring(uri.startsWith("/") ? 1 : 0);
		String rtn = null;
		// Only "%20" is decoded back to a space; every other percent escape is kept literally.
		if (subStr.indexOf("%20") > -1) {
		      int offset = 0;
		      int index = 0;
		      StringBuilder temp = new StringBuilder(subStr.length());
		      do {
		        index = subStr.indexOf("%20", offset);
		        if (index == -1) {
		          temp.append(subStr.substring(offset));
		        } else {
		          temp.append(subStr.substring(offset, index));
		          temp.append(' ');
		          // Skips the three characters of "%20" so the search resumes after it.
		          offset = index + 3;
		      } 
		      } while (index != -1);
		      subStr = temp.toString();
		}
		// A second character of ':' marks a drive-letter path, which is kept as is; anything else
		// is made absolute again. For example, "file:/C:/a%20b.txt" becomes "C:/a b.txt" and
		// "file:/home/x.pdf" becomes "/home/x.pdf".
		if (subStr.charAt(1) == ':') {
			rtn = subStr;
		} else {
			rtn = "/" + subStr;
		}
		return rtn;
	}
	
	/**
	 * Tranlate Java filename to valid URI.
	 * @param filename Filename.
	 * @return URI.
	 */
	public static URI translateFilenameToUri(String filename) {
		URI furi = null;
		try {
			// Only spaces are escaped. Any other character that URI rejects makes this method log
			// and return null, and every caller then falls back to its default result.
			filename = filename.replaceAll(" ", "%20");
			furi = new URI(filename);
		} catch (Exception Ex) {
			log.errorWithTrace("[translateFilenameToUri] Error al generar la uri.", Ex);
		}
		return furi;
	}
	
	/**
	 * Check resolution of a string representation of a valid resource URI.
	 *  
	 * @param uri -  string representation of a valid resource URI.
	 * @return TRUE if resource is correctly resolved, otherwise FALSE
	 */
	public static boolean checkResolve(String uri) {
		// Every failure, including a null resolver, is logged and reported as false, never thrown.
		ResolverInt  resolver = null;
		boolean resolve = false;
		try {
			resolver = initResolver(uri);
			resolve = resolver.exist(translateFilenameToUri(uri));
			resolver = null;
		} catch (Exception Ex) {
			log.errorWithTrace("[checkResolve] Error al comprobar a resolver la uri.", Ex);
			resolver = null;
		}
		return resolve;
	}
	
	/**
	 * Check resolution of a valid resource URI.
	 *  
	 * @param uri resource URI
	 * @return TRUE if resource is correctly resolved, otherwise FALSE
	 */
	public static boolean checkResolve(URI uri) {
		ResolverInt  resolver = null;
		boolean resolve = false;
		try {
			resolver = initResolver(uri);
			resolve = resolver.exist(uri);
			resolver = null;
		} catch (Exception Ex) {
			log.errorWithTrace("[checkResolve] Error al comprobar a resolver la uri.", Ex);
			resolver = null;
		}
		return resolve;
	}
	
	/**
	 * Get the response code from URI resolution. If the code can't be obtained
	 * (or the source media doesn't support return codes), return 404.
	 * 
	 * @param uri resource URI
	 * @return An HTTP response code (eg, 200).
	 */
	public static int getResponseCode(String uri) {
		ResolverInt  resolver = null;
		// 404 is returned for any failure and for resources without response codes, such as local
		// files.
		int responseCode = HttpURLConnection.HTTP_NOT_FOUND; //404;
		try {
			resolver = initResolver(uri);
			responseCode = resolver.getResponseCode(translateFilenameToUri(uri));
			resolver = null;
		} catch (Exception Ex) {
			log.errorWithTrace("[getResponseCode] Error al obtener el código de respuesta de acceso a la uri.", Ex);
			resolver = null;
		}
		return responseCode;
	}
	
	/**
	 * Get the response code from URI resolution. If the code can't be obtained
	 * (or the source media doesn't support return codes), return 404.
	 * 
	 * @param uri resource URI
	 * @return An HTTP response code (eg, 200).
	 */
	public static int getResponseCode(URI uri) {
		ResolverInt  resolver = null;
		int responseCode = HttpURLConnection.HTTP_NOT_FOUND; //404;
		try {
			resolver = initResolver(uri);
			responseCode = resolver.getResponseCode(uri);
			resolver = null;
		} catch (Exception Ex) {
			log.errorWithTrace("[getResponseCode] Error al obtener el código de respuesta de acceso a la uri.", Ex);
			resolver = null;
		}
		return responseCode;
	}
	
	/**
	 * Resolve a string representation of a valid resource URI bytes array. 
	 * 
	 * @param uri -  string representation of a valid resource URI.
	 * @return resourceUri resolved bytes array.
	 */
	public static byte[] resolveUri(String uri) {
		ResolverInt  resolver = null;
		// Null on any failure.
		byte[] resolvedData = null;
		try { 
			resolver = initResolver(uri); 
			resolvedData = resolver.resolve(translateFilenameToUri(uri));
			resolver = null;
		} catch(Exception Ex) {
			log.errorWithTrace("[resolveUri] Error al resolver la uri.", Ex);
			resolver = null;
		}
		return resolvedData;
	}
	
	/**
	 * Resolve a valid resource URI bytes array.
	 *  
	 * @param uri resource URI
	 * @return resourceUri resolved bytes array.
	 */
	public static byte[] resolveUri(URI uri) {
		ResolverInt  resolver = null;
		byte[] resolvedData = null;
		try { 
			resolver = initResolver(uri); 
			resolvedData = resolver.resolve(uri);
			resolver = null;
		} catch(Exception Ex) {
			log.errorWithTrace("[resolveUri] Error al resolver la uri.", Ex);
			resolver = null;
		}
		return resolvedData;
	}
	
	/**
	 * Resolve file URI to a physical filesystem path.
	 * 
	 * @param uri The source URI.
	 * @return Physical filesystem path.
	 */
	public static String resolveFromFileUri(String uri) {
		ResolverInt  resolver = null;
		// An empty string means the path could not be resolved.
		String resolvedPath = "";
		try { 
			resolver = initResolver(uri);
			resolvedPath = resolver.resolveToFile(translateFilenameToUri(uri));
			resolver = null;
		} catch(Exception Ex) {
			log.errorWithTrace("[resolveFromFileUri] Error al resolver la uri.", Ex);
			resolver = null;
		}
		return resolvedPath;
	}
	
	/**
	 * Resolve file URI to a physical filesystem path.
	 * 
	 * @param uri The source URI.
	 * @param tempFolder The Folder bind to resolved resource URI.
	 * @return Physical filesystem path.
	 */
	public static String resolveFromFileUri(String uri, String tempFolder) {
		ResolverInt  resolver = null;
		String resolvedPath = "";
		try { 
			resolver = initResolver(uri);
			resolvedPath = resolver.resolveToFile(translateFilenameToUri(uri), tempFolder);
			resolver = null;
		} catch(Exception Ex) {
			log.errorWithTrace("[resolveFromFileUri] Error al resolver la uri.", Ex);
			resolver = null;
		}
		return resolvedPath;
	}
	
	/**
	 * Get the mime type from URI resolution.
	 * @param uri The source URI.
	 * @return Mime Type.
	 */
	public static String getMimeType(String uri, boolean resolve) {
		ResolverInt  resolver = null;
		String mimeType = "";
		try {
			resolver = initResolver(uri);
			mimeType = resolver.getMimeType(translateFilenameToUri(uri), resolve);
			resolver = null;
		} catch (Exception Ex) {
			log.errorWithTrace("[getMimeTyme] Error al recuperar el tipo mime.", Ex);
			resolver = null;
		}
		return mimeType;
	}
	
	/**
	 * Get the mime type from URI resolution.
	 * @param uri The source URI.
	 * @return Mime Type.
	 */
	public static String getMimeType(URI uri, boolean resolve) {
		ResolverInt  resolver = null;
		String mimeType = "";
		try {
			resolver = initResolver(uri);
			mimeType = resolver.getMimeType(uri, resolve);
			resolver = null;
		} catch (Exception Ex) {
			log.errorWithTrace("[getMimeTyme] Error al recuperar el tipo mime.", Ex);
			resolver = null;
		}
		return mimeType;
	}
	
	/**
	 * Get the Input Stream of a URI.
	 * @param uri URI to resolve InputStream.
	 * @return InputStream or NULL.
	 */
	public static InputStream getStream(String uri) {
		ResolverInt  resolver = null;
		InputStream stream = null;
		try {
			resolver = initResolver(uri);
			stream = resolver.getStream(translateFilenameToUri(uri));
			resolver = null;
		} catch (Exception Ex) {
			log.errorWithTrace("[getStream] Error al recuperar el stream.", Ex);
			resolver = null;
		}
		return stream;
	}
	
	/**
	 * Get the Input Stream of a URI.
	 * @param uri URI to resolve InputStream.
	 * @return InputStream or NULL.
	 */
	public static InputStream getStream(URI uri) {
		ResolverInt  resolver = null;
		InputStream stream = null;
		try {
			resolver = initResolver(uri);
			stream = resolver.getStream(uri);
			resolver = null;
		} catch (Exception Ex) {
			log.errorWithTrace("[getStream] Error al recuperar el stream.", Ex);
			resolver = null;
		}
		return stream;
	}
	
	/**
	 * Returns "http" or "https" when the URI string is exactly that scheme name, otherwise "file".
	 * Returns an empty string if the URI can't be read.
	 * @param uri The URI to analyze.
	 * @return string as scheme
	 */
	public static String getURIScheme(URI uri) {
		String scheme = "",suri = null;
		try {
			suri = uri.toASCIIString();
			if (suri.equals(URI_SCHEME_HTTP)) {
				scheme = URI_SCHEME_HTTP;
			} else if (suri.equals(URI_SCHEME_HTTPS)) {
				scheme = URI_SCHEME_HTTPS;
			}else if (suri.startsWith(URI_SCHEME_FILESYSTEM)) {
				scheme = URI_SCHEME_FILESYSTEM;
			}else {
				scheme = URI_SCHEME_FILESYSTEM;
			}
		} catch (Exception Ex) {
			log.errorWithTrace("[getURIScheme] Error al recuperar el esquema de la uri.", Ex);
		} finally {
			suri = null;
		}
		return scheme;
	}
	
	/**
	 * Initialize URI Resolver instance.
	 * 
	 * @param uri -  string representation of a valid resource URI.
	 * @return Resolver instance or NULL if cant be resolve
	 */
	private static ResolverInt initResolver(String uri) {
		ResolverInt  resolver = null;
		try {
			// A string that translateFilenameToUri cannot parse leaves a null URI here. That
			// throws, the resolver stays null, and the public caller returns its default.
			uri = UriToolbox.translateFilenameToUri(uri).toString();
			// Only the scheme at the start of the string selects the resolver. Anything else,
			// including a bare path, gets the local filesystem resolver.
			if (uri.startsWith(UriToolbox.URI_SCHEME_HTTPS + ":")){
				resolver = new UriToolbox.HttpsResolver();
			} else if (uri.startsWith(UriToolbox.URI_SCHEME_HTTP + ":")){
				resolver = new UriToolbox.HttpResolver();
			}else if (uri.startsWith(UriToolbox.URI_SCHEME_FILESYSTEM)){
				resolver = new UriToolbox.LocalFileSystemResolver();
			} else {
				resolver = new UriToolbox.LocalFileSystemResolver();
			}
		} catch(Exception Ex) {
			log.errorWithTrace("", Ex);
		}
		return resolver;
	}
	
	/**
	 * Initialize URI Resolver instance.
	 * 
	 * @param uri resource URI
	 * @return Resolver instance or NULL if cant be resolve
	 */
	private static ResolverInt initResolver(URI uri) {
		ResolverInt  resolver = null;
		try {
			// getScheme() is null for a relative URI. The resulting exception is logged and null
			// is returned, so the public caller falls back to its default.
			if (uri.getScheme().contains(UriToolbox.URI_SCHEME_HTTPS)){
				resolver = new UriToolbox.HttpsResolver();
			} else if (uri.getScheme().contains(UriToolbox.URI_SCHEME_HTTP)){
				resolver = new UriToolbox.HttpResolver();
			}else if (uri.getScheme().startsWith(UriToolbox.URI_SCHEME_FILESYSTEM)) {
				resolver = new UriToolbox.LocalFileSystemResolver();
			} else {
				resolver = new UriToolbox.LocalFileSystemResolver();
			}
		} catch(Exception Ex) {
			log.errorWithTrace("", Ex);
		}
		return resolver;
	}
	
	/**
	 * Interface to implement URI Resolver tools classes.  
	 */
	public interface ResolverInt { 
		boolean exist(URI uri); 
		byte[] resolve(URI uri);
		String resolveToFile(URI uri);
		String resolveToFile(URI uri,String tempFolder);
		int getResponseCode(URI uri) throws UnsupportedOperationException;
		String getMimeType(URI uri,boolean resolve);
		InputStream getStream(URI uri);
		String getURIScheme();
	}
	
	/**
	 * Inner class implementing the HTTPS URI Resolver.  
	 */
	public static class HttpsResolver implements ResolverInt {
		
		public HttpsResolver(){
			// These settings are JVM-wide, not per connection. The default SSL context reads the
			// trust store properties when it is first created, so they only take effect if this
			// constructor runs before the first TLS connection in the process.
			Security.addProvider(new Provider());
			System.setProperty("javax.net.ssl.trustStore", eSignaConst.ESIGNA_SSL_TRUSTSTORE_PATH);
			System.setProperty("javax.net.ssl.trustStorePassword", eSignaConst.ESIGNA_SSL_TRUSTSTORE_PWD);
		}

		@Override
		public boolean exist(URI uri) {
			boolean exist = false;
			try {
				int responseCode = getResponseCode(uri);
				// Codes up to 200 count as found. 401 also counts: the server answered for the
				// resource but asked for credentials. 201 and above, including redirects and the
				// 404 returned on any failure, count as missing.
				if ((responseCode < 201) || responseCode == 401) {
					exist = true;
				}
			} catch (Exception Ex) {
				log.errorWithTrace("", Ex);
			}
			return exist;
		}

		@Override
		public int getResponseCode(URI uri) {
			HttpsURLConnection  urlConnection = null;
			int responseCode = HttpURLConnection.HTTP_NOT_FOUND; //404;
			try {
				SSLSocketFactory	m_sFactory = null;
				// The cast needs an https URL. For any other scheme the exception is logged and
				// 404 is returned.
				urlConnection = (HttpsURLConnection)uri.toURL().openConnection();
				// The default factory picks up the trust store set in the constructor.
				m_sFactory = (SSLSocketFactory)SSLSocketFactory.getDefault(); 
				urlConnection.setSSLSocketFactory(m_sFactory);
				urlConnection.connect();
				responseCode = urlConnection.getResponseCode();
			} catch (Exception Ex) {
				log.errorWithTrace("", Ex);
			} finally { urlConnection = null; }		
			return responseCode;
		}

		@Override
		public byte[] resolve(URI uri) {
			byte[] data = null;
			HttpsURLConnection  urlConnection = null;
			ByteArrayOutputStream baos = null;
			InputStream inputStream = null;
			try { 
				SSLSocketFactory	m_sFactory = null;
				urlConnection = (HttpsURLConnection)uri.toURL().openConnection();
				m_sFactory = (SSLSocketFactory)SSLSocketFactory.getDefault(); 
				urlConnection.setSSLSocketFactory(m_sFactory);
				inputStream = urlConnection.getInputStream();
				baos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024*4];
				int read = 0;										
				// read returns -1 at end of stream; 0 is not a stop condition. The whole body is
				// buffered in memory.
				while((read = inputStream.read(buf)) >= 0){
					baos.write(buf, 0, read);										 
				}
				data = baos.toByteArray();
			} catch(Exception Ex) {
				log.errorWithTrace("", Ex);
			} finally {
				if (baos!=null){
					try {baos.close();} catch(Exception ex) { 	log.errorWithTrace(ex.getMessage(),ex);}
				}
				if (inputStream!=null){
					try {inputStream.close();} catch(Exception ex) { 	log.errorWithTrace(ex.getMessage(),ex);}
				}
				urlConnection = null;
			}
			return data;
		}

		@Override
		public String resolveToFile(URI uri) {
			String resolvedPath = "";
			HttpsURLConnection  urlConnection = null;
			FileOutputStream fout = null;
			InputStream inputStream = null;
			try {
				SSLSocketFactory	m_sFactory = null;
				urlConnection = (HttpsURLConnection)uri.toURL().openConnection();
				m_sFactory = (SSLSocketFactory)SSLSocketFactory.getDefault(); 
				urlConnection.setSSLSocketFactory(m_sFactory);
				inputStream = urlConnection.getInputStream();
				// If the download fails, the partly written file is deleted and an empty string is
				// returned.
				resolvedPath = FileToolbox.getTempFilePath().getAbsolutePath();
				fout = new FileOutputStream(resolvedPath);
				byte[] buf = new byte[1024*4];
				int read = 0;										
				while((read = inputStream.read(buf)) >= 0){
					fout.write(buf, 0, read);										 
				}
				// Closing here flushes the file before the path is returned. The second close in
				// finally only covers the failure path and has no effect after this one.
				fout.close();
			} catch(Exception Ex) {
				log.errorWithTrace("[resolveToFile] Error resolviendo fichero.",Ex);
				if (fout!=null){
					try {fout.close();} catch(Exception ex) { 	}
					new File(resolvedPath).delete();
				}
				resolvedPath = "";
			}
			finally {
				if (inputStream!=null){
					try {inputStream.close();} catch(Exception ex) { 	log.errorWithTrace(ex.getMessage(),ex);}
				}
				if (fout!=null){
					try {fout.close();} catch(Exception ex) { 	}
				}
				urlConnection = null;
			}
			return resolvedPath;
		}

		@Override
		public String resolveToFile(URI uri,String tempFolder) {
			String resolvedPath = "";
			HttpsURLConnection  urlConnection = null;
			FileOutputStream fout = null;
			InputStream inputStream = null;
			String ext = "";
			try {
				SSLSocketFactory	m_sFactory = null;
				urlConnection = (HttpsURLConnection)uri.toURL().openConnection();
				m_sFactory = (SSLSocketFactory)SSLSocketFactory.getDefault(); 
				urlConnection.setSSLSocketFactory(m_sFactory);
				inputStream = urlConnection.getInputStream();
				// verify URL path and original filename 
				if ((tempFolder!=null) && (!tempFolder.equals(""))){
					// The name from the URL path is used only to pick the extension. The file
					// itself always gets a fresh temporary name inside tempFolder.
					resolvedPath = tempFolder.concat(File.separator).concat(new File(uri.toURL().getFile()).getName());
					ext = FileToolbox.getFileExtension(resolvedPath);
					// The extension is kept only when getFileExtension reports one of one to three
					// characters; anything else is written as ".tmp".
					if ((ext!=null) && (!ext.equals("")) && (ext.length()<=3)){
						resolvedPath = FileToolbox.getTempFilePath(tempFolder,ext).getAbsolutePath();
					} else {
						resolvedPath = FileToolbox.getTempFilePath(tempFolder,".tmp").getAbsolutePath();
					}					
				} else {
					resolvedPath = FileToolbox.getTempFilePath().getAbsolutePath();
				}
				fout = new FileOutputStream(resolvedPath);
				byte[] buf = new byte[1024*4];
				int read = 0;										
				while((read = inputStream.read(buf)) >= 0){
					fout.write(buf, 0, read);										 
				}
				fout.close();
			} catch(Exception Ex) {
				log.errorWithTrace("[resolveToFile] Error resolviendo fichero.",Ex);
				if (fout!=null){
					try {fout.close();} catch(Exception ex) { 	}
					new File(resolvedPath).delete();
				}
				resolvedPath = "";
			}
			finally {
				if (inputStream!=null){
					try {inputStream.close();} catch(Exception ex) { 	log.errorWithTrace(ex.getMessage(),ex);}
				}
				if (fout!=null){
					try {fout.close();} catch(Exception ex) { 	}
				}
				urlConnection = null;
			}
			return resolvedPath;
		}

		@Override
		public String getMimeType(URI uri,boolean resolve) {
			String mimetype = "";
			HttpsURLConnection  urlConnection = null;
			try {
				SSLSocketFactory	m_sFactory = null;
				urlConnection = (HttpsURLConnection)uri.toURL().openConnection();
				m_sFactory = (SSLSocketFactory)SSLSocketFactory.getDefault(); 
				urlConnection.setSSLSocketFactory(m_sFactory);
				mimetype = urlConnection.getContentType();
				// The Content-Type header is the answer unless resolve is set. In that case the
				// body is downloaded to a temporary file, its content is inspected, and the file
				// is deleted. With no header, no download happens and null or an empty string is
				// returned.
				if ((mimetype!=null) && (!mimetype.equals("")) && (resolve)) {
					File resolvedf = new File(resolveToFile(uri));
					if (resolvedf.exists()) {
						mimetype = MimeToolbox.getMimeType(resolvedf.getAbsolutePath());
						resolvedf.delete();
					}
				}				
			} catch(Exception ex) {
				log.errorWithTrace("[getMimeType] Error recuperando el tipo mime del fichero.",ex);
			}
			return mimetype;
		}

		@Override
		public InputStream getStream(URI uri) {
			InputStream stream = null;
			HttpsURLConnection urlConnection = null;
			try {
				SSLSocketFactory	m_sFactory = null;
				urlConnection = (HttpsURLConnection)uri.toURL().openConnection();
				m_sFactory = (SSLSocketFactory)SSLSocketFactory.getDefault(); 
				urlConnection.setSSLSocketFactory(m_sFactory);
				// The caller owns the returned stream and must close it; the connection stays open
				// until then.
				stream = urlConnection.getInputStream();
			} catch (Exception ex) {
				log.errorWithTrace("[getStream] Error resolviendo fichero.",ex);
			}
			return stream;
		}
		
		@Override
		public String getURIScheme(){
			return UriToolbox.URI_SCHEME_HTTPS;
		}
	}
	
	/**
	 * Inner class implementing the HTTP URI Resolver.  
	 */
	public static class HttpResolver implements ResolverInt {

		@Override
		public boolean exist(URI uri) {
			boolean exist = false;
			try {
				int responseCode = getResponseCode(uri);
				if ((responseCode < 201) || responseCode == 401) {
					exist = true;
				}
			} catch (Exception Ex) {
				log.errorWithTrace("", Ex);
			}
			return exist;
		}

		@Override
		public int getResponseCode(URI uri) {
			URLConnection  urlConnection = null;
			int responseCode = HttpURLConnection.HTTP_NOT_FOUND; //404;
			try {
				urlConnection = uri.toURL().openConnection();
				urlConnection.connect();
				// HttpsURLConnection extends HttpURLConnection, so https URLs also work here. A
				// non-HTTP scheme such as ftp fails the cast and yields 404.
				responseCode = ((HttpURLConnection)urlConnection).getResponseCode();
			} catch (Exception Ex) {
				log.errorWithTrace("", Ex);
			} finally { urlConnection = null; }		
			return responseCode;
		}

		@Override
		public byte[] resolve(URI uri) {
			byte[] data = null;
			URLConnection  urlConnection = null;
			ByteArrayOutputStream baos = null;
			InputStream inputStream = null;
			try { 
				urlConnection = uri.toURL().openConnection();
				inputStream = urlConnection.getInputStream();
				baos = new ByteArrayOutputStream();
				byte[] buf = new byte[1024*4];
				int read = 0;										
				while((read = inputStream.read(buf)) >= 0){
					baos.write(buf, 0, read);										 
				}
				data = baos.toByteArray();
			} catch(Exception Ex) {
				log.errorWithTrace("", Ex);
			} finally {
				if (inputStream!=null){
					try {inputStream.close();} catch(Exception ex) { 	log.errorWithTrace(ex.getMessage(),ex);}
				}
				urlConnection = null; 
				baos = null;
			}
			return data;
		}

		@Override
		public String resolveToFile(URI uri) {
			String resolvedPath = "";
			URLConnection  urlConnection = null;
			FileOutputStream fout = null;
			InputStream inputStream = null;
			try {
				urlConnection = uri.toURL().openConnection();
				inputStream = urlConnection.getInputStream();
				resolvedPath = FileToolbox.getTempFilePath().getAbsolutePath();
				fout = new FileOutputStream(resolvedPath);
				byte[] buf = new byte[1024*4];
				int read = 0;										
				while((read = inputStream.read(buf)) >= 0){
					fout.write(buf, 0, read);										 
				}
				fout.close();
			} catch(Exception Ex) {
				log.errorWithTrace("[resolveToFile] Error resolviendo fichero.",Ex);
				if (fout!=null){
					try {fout.close();} catch(Exception ex) { 	}
					new File(resolvedPath).delete();
				}
				resolvedPath = "";
			}
			finally {
				if (inputStream!=null){
					try {inputStream.close();} catch(Exception ex) { 	log.errorWithTrace(ex.getMessage(),ex);}
				}
				if (fout!=null){
					try {fout.close();} catch(Exception ex) { 	}
				}
				urlConnection = null;
			}
			return resolvedPath;
		}

		@Override
		public String resolveToFile(URI uri,String tempFolder) {
			String resolvedPath = "";
			URLConnection  urlConnection = null;
			FileOutputStream fout = null;
			InputStream inputStream = null;
			String ext = "";
			try {
				urlConnection = uri.toURL().openConnection();
				inputStream = urlConnection.getInputStream();
				// verify URL path and original filename 
				if ((tempFolder!=null) && (!tempFolder.equals(""))){
					resolvedPath = tempFolder.concat(File.separator).concat(new File(uri.toURL().getFile()).getName());
					ext = FileToolbox.getFileExtension(resolvedPath);
					if ((ext!=null) && (!ext.equals("")) && (ext.length()<=3)){
						resolvedPath = FileToolbox.getTempFilePath(tempFolder,ext).getAbsolutePath();
					} else {
						resolvedPath = FileToolbox.getTempFilePath(tempFolder,".tmp").getAbsolutePath();
					}					
				} else {
					resolvedPath = FileToolbox.getTempFilePath().getAbsolutePath();
				}
				fout = new FileOutputStream(resolvedPath);
				byte[] buf = new byte[1024*4];
				int read = 0;										
				while((read = inputStream.read(buf)) >= 0){
					fout.write(buf, 0, read);										 
				}
				fout.close();
			} catch(Exception Ex) {
				log.errorWithTrace("[resolveToFile] Error resolviendo fichero.",Ex);
				if (fout!=null){
					try {fout.close();} catch(Exception ex) { 	}
					new File(resolvedPath).delete();
				}
				resolvedPath = "";
			}
			finally {
				if (inputStream!=null){
					try {inputStream.close();} catch(Exception ex) { 	log.errorWithTrace(ex.getMessage(),ex);}
				}
				if (fout!=null){
					try {fout.close();} catch(Exception ex) { 	}
				}
				urlConnection = null;
			}
			return resolvedPath;
		}

		@Override
		public String getMimeType(URI uri,boolean resolve) {
			String mimetype = "";
			URLConnection  urlConnection = null;
			try {
				urlConnection = uri.toURL().openConnection();
				mimetype = urlConnection.getContentType();
				if ((mimetype!=null) && (!mimetype.equals("")) && (resolve)) {
					File resolvedf = new File(resolveToFile(uri));
					if (resolvedf.exists()) {
						mimetype = MimeToolbox.getMimeType(resolvedf.getAbsolutePath());
						resolvedf.delete();
					}
				}				
			} catch(Exception ex) {
				log.errorWithTrace("[getMimeType] Error recuperando el tipo mime del fichero.",ex);
			}
			return mimetype;
		}

		@Override
		public InputStream getStream(URI uri) {
			InputStream stream = null;
			URLConnection urlConnection = null;
			try {
				urlConnection = uri.toURL().openConnection();
				stream = urlConnection.getInputStream();
			} catch (Exception ex) {
				log.errorWithTrace("[getStream] Error resolviendo fichero.",ex);
			}
			return stream;
		}

		@Override
		public String getURIScheme(){
			return UriToolbox.URI_SCHEME_HTTP;
		}
	}
	
	/**
	 * Inner class implementing the Filesystem URI Resolver.  
	 */
	public static class LocalFileSystemResolver implements ResolverInt {

		@Override
		public boolean exist(URI uri) {
			File furi = null;
			boolean exist = false;
			try {
				// The URI string must start with "file:/", or be an absolute path, for
				// translateUriToFilename to produce a usable path.
				furi = new File(UriToolbox.translateUriToFilename(uri.toString()));
				exist = furi.exists();
			} catch (Exception Ex) {
				log.errorWithTrace("", Ex);
			} finally { furi = null; }		
			return exist;
		}

		@Override
		public int getResponseCode(URI uri) throws UnsupportedOperationException {
			// Through UriToolbox.getResponseCode, file URIs therefore always report 404.
			throw new UnsupportedOperationException("Método no aplicable a \"LocalFileSystemResolver\"");
		}

		@Override
		public byte[] resolve(URI uri) {
			File furi = null;
			byte[] data = null;
			try { 
				furi = new File(UriToolbox.translateUriToFilename(uri.toString()));
				data = Conversions.getBytesFromFile(furi, Conversions.DEFAULT_BUFFER_SIZE);
			} catch(Exception Ex) {
				log.errorWithTrace("", Ex);
			} finally { furi = null; }
			return data;
		}

		@Override
		public String resolveToFile(URI uri) {
			File furi = null;
			String resolvedPath = "";
			try {
				furi = new File(UriToolbox.translateUriToFilename(uri.toString()));
				resolvedPath = furi.getAbsolutePath();				
			} catch (Exception Ex) {
				log.errorWithTrace("",Ex);
			} finally {
				furi = null;
			}
			return resolvedPath;
		}

		@Override
		public String resolveToFile(URI uri,String tempFolder) {
			File furi = null;
			String resolvedPath = "";
			try {
				furi = new File(UriToolbox.translateUriToFilename(uri.toString()));
				resolvedPath = furi.getAbsolutePath();				
			} catch (Exception Ex) {
				log.errorWithTrace("",Ex);
			} finally {
				furi = null;
			}
			return resolvedPath;
		}

		@Override
		public String getMimeType(URI uri,boolean resolve) {
			String mimetype = "";
			try {
				// The file is not deleted here, unlike in the HTTP resolvers: resolveToFile
				// returns the source file itself, not a copy. The resolve flag has no effect for
				// local files.
				File resolvedf = new File(resolveToFile(uri));
				if (resolvedf.exists()) {
					mimetype = MimeToolbox.getMimeType(resolvedf.getAbsolutePath());
				}
			} catch(Exception ex) {
				log.errorWithTrace("[getMimeType] Error resolviendo fichero.",ex);
			}
			return mimetype;
		}

		/**
		 * The caller owns the returned stream and must close it. A missing file yields null.
		 */
		@Override
		public InputStream getStream(URI uri) {
			InputStream stream = null;
			try {
				stream = new FileInputStream(UriToolbox.translateUriToFilename(uri.toString()));
			} catch (Exception ex) {
				log.errorWithTrace("[getStream] Error resolviendo fichero.",ex);
			} 
			return stream;
		}

		@Override
		public String getURIScheme(){
			return UriToolbox.URI_SCHEME_FILESYSTEM;
		}
	}

	/**
	 * Get the public IPv4 of the application.
	 * 
	 * @return Public IPv4 address of the application.
	 */
	public static String getPublicIP() {
		URL myip = null;
		BufferedReader in = null;
		String ip = null;
		try {
			myip = new URL("http://myip.xname.org/");
			in = new BufferedReader(new InputStreamReader(myip.openStream()));
			// Only the first line of the response is taken, with no format check. An empty
			// response gives null, as does any failure.
			ip = in.readLine();
		} catch(Exception e) {
			log.errorWithTrace(e.getMessage(),e);
			ip = null;
		} finally {
			if (in!=null){
				try {in.close();} catch(Exception ex) { 	log.errorWithTrace(ex.getMessage(),ex);}
			}	
		}
		return ip;
	}
}
