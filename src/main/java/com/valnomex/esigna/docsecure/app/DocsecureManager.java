/*
 * Lets a desktop client edit documents held on a remote SOAP web service. A document version is
 * downloaded into a per-user working folder, tracked there by a <iddocversion>.watch XML file, and
 * sent back when editing ends, after which the local copy and its .watch are removed. Proxy
 * settings live in a Base64-encoded XML file, config.conf, in the same folder; they are pushed
 * into process-wide system properties and the default Authenticator, so they affect every later
 * URL connection in the JVM. A session cookie is shared through the static
 * DocsecureWSClientUtil.jsessionId: it is captured by the reachability probe, sent as a Cookie
 * header before each service call, and replaced with the Set-Cookie value of each response. The
 * expected order is copyDatabaseAndLogs to create the folder and config, setProxy to apply it,
 * checkIfUrlIsActive to probe the server, and then doAction to dispatch a download or an upload.
 */
package com.valnomex.esigna.docsecure.app;

import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.FileToolbox;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.api.xml.xmlXPathManager;
import com.valnomex.esigna.data.derbyManager;
import com.valnomex.esigna.docsecure.gui.CSWrapper;
import com.valnomex.esigna.docsecure.gui.DocExplorer;
import com.valnomex.esigna.docsecure.jdic.eSignaDocsecureIcon;
import com.valnomex.esigna.docsecure.ws.client.DocSecureResponse;
import com.valnomex.esigna.docsecure.ws.client.DocsecureWS;
import com.valnomex.esigna.docsecure.ws.client.DocsecureWSClientUtil;
import com.valnomex.esigna.eds.tablespace.edsConfig.EdsConfig;
import com.valnomex.esigna.eds.tablespace.edsConfig.EdsConfigDAOGeneric;
import com.valnomex.esigna.wrapper.ProxyWrapper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.MessageContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Instances carry the service URL and run document operations; the static members handle
 * configuration, proxy and local database housekeeping, and can be used without an instance.
 */
public class DocsecureManager {
	
	/**
	 * Base URL of the web service, used by downloadDocument and uploadDocument to build the client
	 * and to show the host name. The no-argument constructor leaves it null, so those two methods
	 * need an instance built with a URL.
	 */
	private URL wbUrl = null;

	static LogToolbox log = LogToolbox.createLogInstance(DocsecureManager.class.getName());
	
	/**
	 * Compared with the upper-cased <operation> value of a .watch file in doAction, so the match
	 * ignores case in the file.
	 */
	private String DOWNLOAD = "DOWNLOAD";
	
	private String UPLOAD = "UPLOAD";
	
	public static final String ERRDESC = "-1";
	
	public static final String ERRBLOQ = "-2";
	
	public static final String ERRSUB= "-3";
	
	public static final String ERRINST = "-4";
	
	/**
	 * Subfolder under getClientPath that receives the copied database; copyDatabaseAndLogs uses
	 * its existence to tell whether first-run setup has already happened.
	 */
	static String DB_defaultSrc = File.separator + "database_new";
	
	UploadThreadMulti multi;
	
	/**
	 * Proxy mode codes as stored in <use> of config.conf; the proxy methods compare the same
	 * literals "0", "1" and "2" directly.
	 */
	public static String PROXY_MODE_NONE = "0";
	
	public static String PROXY_MODE_AUTO = "1";
	
	public static String PROXY_MODE_MANUAL = "2";
	
	/**
	 * Return codes of checkIfUrlIsActive, which returns 0 when the server answers.
	 */
	public static Integer PROXY_ERROR = -2;
	
	public static Integer URL_ERROR = -1;
	
	/**
	 * Every constructor calls loadJKS, so the trust store is configured before any HTTPS request
	 * made through this class.
	 */
	public DocsecureManager() throws Exception {
		loadJKS();
	}
	
	public DocsecureManager(URL wbUrl) throws Exception {
		this.wbUrl = wbUrl;
		loadJKS();
	}

	public DocsecureManager(URL wbUrl, UploadThreadMulti m) throws Exception {
		this.wbUrl = wbUrl;
		loadJKS();
		this.multi = m;
	}

	/**
	 * Looks for docsecure.jks in the JVM working directory only. When found, it becomes the
	 * default trust store for the whole process through system properties; when absent, nothing is
	 * changed and the default trust store stays in use.
	 */
	private void loadJKS() {
		File jks = new File("docsecure.jks");
		if(jks != null && jks.exists()){
			System.setProperty("javax.net.ssl.trustStore", jks.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", "<truststore-password>");
		}
	}
	
	/**
	 * Applies the proxy described by the arguments to JVM-wide properties, then probes the URL
	 * with a HEAD request. It returns 0 when the server answers with 200 or a 3xx code,
	 * PROXY_ERROR on a 407 or any other RuntimeException, and URL_ERROR on every other failure. It
	 * never throws.
	 */
	public static Integer checkIfUrlIsActive(URL url, String proxyUse, String proxyUrl, String proxyPort, String proxyUser, String proxyPass){
		Integer res = 0;
		HttpURLConnection httpUrlCon = null;
		try{
			// The proxy keys are cleared before each check so that the previous mode does not leak
			// into this one. The http.* and https.* keys and useSystemProxies are cleared here.
			System.clearProperty("http.proxySet");
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("http.proxyPassword");
			System.clearProperty("http.proxyUser");
			System.clearProperty("https.proxySet");
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
			System.clearProperty("https.proxyPassword");
			System.clearProperty("https.proxyUser");
			System.clearProperty("java.net.useSystemProxies");
			
			// A null, empty or "0" mode leaves no proxy configured, because the properties were
			// cleared just above.
			if(proxyUse!=null && !proxyUse.equals("") && !proxyUse.equals("0")){
				// Manual MODE
				if(proxyUse.equals("2") && proxyUrl!=null && !proxyUrl.equals("") && proxyPort!=null && !proxyPort.equals("")){
					System.setProperty("http.proxySet", "true");
					System.setProperty("http.proxyHost", proxyUrl);
					System.setProperty("http.proxyPort", proxyPort);
					// Null user or password values are simply not set, but empty strings are
					// written as given.
					if(proxyUser != null)
						System.setProperty("http.proxyUser", proxyUser);
					if(proxyPass != null)
						System.setProperty("http.proxyPassword", proxyPass);	
					System.setProperty("https.proxySet", "true");
					System.setProperty("https.proxyHost", proxyUrl);
					System.setProperty("https.proxyPort", proxyPort);
					if(proxyUser != null)
						System.setProperty("https.proxyUser", proxyUser);
					if(proxyPass != null)
						System.setProperty("https.proxyPassword", proxyPass);
					// The default Authenticator is replaced only when there is a user; a null
					// password is sent as an empty one.
					if(proxyUser != null && !proxyUser.equals("")){									
						final String pU = proxyUser;
						final String pP = proxyPass != null ? proxyPass : "";
						Authenticator.setDefault(new Authenticator(){
						    protected PasswordAuthentication getPasswordAuthentication() {
						    	// Only the proxy gets its credentials.
						    	if (getRequestorType() != RequestorType.PROXY)
						    		return null;
						    	return new PasswordAuthentication(pU, pP.toCharArray());
						    }
						});							
					}
					log.error("LOG -- Informacion del Proxy: URL: "+proxyUrl+" Puerto: "+proxyPort+" User: "+proxyUser+" Pass: ****");
					// Le asignamos el host de exclusion si este no es nulo.
					ProxyWrapper pw = new ProxyWrapper();
					if(pw.getProxyExceptions()!=null && !pw.getProxyExceptions().equals("")){
						log.error("Proxy - Establecemos las exclusiones: "+DocsecureManager.parseNonProxyHosts(pw.getProxyExceptions()));
						System.setProperty("http.nonProxyHosts", DocsecureManager.parseNonProxyHosts(pw.getProxyExceptions()));
					}
				}
				// Si usamos proxy del sistema
				else if(proxyUse!=null && proxyUse.equals("1")){
					// System mode takes host and port from ProxyWrapper. Its user overrides the
					// argument only when non-empty, and its password replaces the argument only if
					// both its user and its password are non-empty. Example: argument user "u1"
					// with an empty system user keeps "u1".
					ProxyWrapper pw = new ProxyWrapper();
					log.error("Del sistema llega el Proxy: "+ pw.getProxyHost() +" - " + pw.getProxyPort());
					// With no system host, no host or port properties are set and the request goes
					// direct, although the exclusions below are still applied.
					if(pw.getProxyHost() != null && !pw.getProxyHost().equals("")){
						System.setProperty("http.proxySet", "true");
						System.setProperty("https.proxySet", "true");
						System.setProperty("http.proxyHost", pw.getProxyHost());
						System.setProperty("https.proxyHost", pw.getProxyHost());
						if(pw.getProxyPort()!=null && !pw.getProxyPort().equals("")){
							System.setProperty("http.proxyPort", pw.getProxyPort());
							System.setProperty("https.proxyPort", pw.getProxyPort());
						}
						if(pw.getProxyUser() != null && !pw.getProxyUser().isEmpty()){
							proxyUser = pw.getProxyUser();
							if(pw.getProxyPassword() != null && !pw.getProxyPassword().isEmpty())
								proxyPass = pw.getProxyPassword();
						}
						if(proxyUser != null){	
							System.setProperty("http.proxyUser", proxyUser);
							System.setProperty("https.proxyUser", proxyUser);
						}
						if(proxyPass != null){
							System.setProperty("http.proxyPassword", proxyPass);
							System.setProperty("https.proxyPassword", proxyPass);
						}
						if(proxyUser!=null && !proxyUser.equals("")){									
							final String pU = proxyUser;
							final String pP = proxyPass != null ? proxyPass : "";
							Authenticator.setDefault(new Authenticator(){
							    protected PasswordAuthentication getPasswordAuthentication() {
							    	if (getRequestorType() != RequestorType.PROXY)
							    		return null;
							    	return new PasswordAuthentication(pU, pP.toCharArray());
							    }
							});							
						}
						log.error("LOG -- Informacion del Proxy: URL: "+pw.getProxyHost()+" Puerto: "+pw.getProxyPort()+" User: "+pw.getProxyUser()+" Pass: ****");
				
					}
					// Le asignamos el host de exclusion si este no es nulo.
					if(pw.getProxyExceptions()!=null && !pw.getProxyExceptions().equals("")){
						log.error("Proxy - Establecemos las exclusiones: "+DocsecureManager.parseNonProxyHosts(pw.getProxyExceptions()));
						System.setProperty("http.nonProxyHosts", DocsecureManager.parseNonProxyHosts(pw.getProxyExceptions()));
					}
				}
			}
			// abrimos conexion HTTP
			httpUrlCon = (HttpURLConnection) url.openConnection();
			// Configuramos la conexion
			httpUrlCon.setInstanceFollowRedirects(true);
			httpUrlCon.setRequestMethod("HEAD");
			httpUrlCon.setDoOutput(true);
			httpUrlCon.setConnectTimeout(1000);
			httpUrlCon.setReadTimeout(1000);
			// A 407 is raised as a RuntimeException so that the first catch below maps it to
			// PROXY_ERROR rather than URL_ERROR.
			if(httpUrlCon.getResponseCode()==407){
				throw new RuntimeException("Error de autenticacion en el proxy");
			}
			// Accepted codes are 200 and 300–399. Example: 204 or 404 fails this test and leads to
			// URL_ERROR, while 302 passes.
			Boolean aux = (((httpUrlCon.getResponseCode()==HttpURLConnection.HTTP_OK) || ((httpUrlCon.getResponseCode()>= HttpURLConnection.HTTP_MULT_CHOICE) && (httpUrlCon.getResponseCode() < 400))) && (httpUrlCon.getResponseCode()!=407));
			if(!aux){
				throw new Exception("No se puede conectar con "+url.toString() + ". El codigo de error es " + httpUrlCon.getResponseCode());
			}
			// En caso de poder conectar recuperamos el JSEEISONID
			try{
				// The whole first Set-Cookie value, attributes included, becomes the shared
				// session cookie. A missing header throws inside this block and is ignored, which
				// keeps any earlier cookie.
				Map<String, List<String>> headerFields = httpUrlCon.getHeaderFields();
				List<String> cookies = headerFields.get("Set-Cookie");	
				String value = cookies.get(0);
				DocsecureWSClientUtil.jsessionId = value;
			}
			catch(Exception e){
			}
		}
		catch(RuntimeException e){
			log.errorWithTrace("Error en el proxy", e);
			res = PROXY_ERROR;
		}
		catch(Exception e){
			log.errorWithTrace("No se puede conectar al WS", e);
			res = URL_ERROR;
		}
		return res;
	}
	
	/**
	 * Metodo para descargar un documento a edicion
	 * @param idrepository
	 * @param iddocversion
	 * @param iduser
	 * @param organizationgroup
	 * @param idrol
	 * @param code
	 * @param dw
	 * @return respuesta del ws
	 */
	public DocSecureResponse downloadDocument(int idrepository, String iddocversion, int iduser,
			int organizationgroup, int idrol, String code, DocWatch dw) throws Exception{
		File writeFile = null;
		String writePath = "";
		String servidor = null;
		Integer res = 0;
		DocsecureWS gdoc = null;
		MonThread splash = null;
		DocSecureResponse resp = null;
		try {
			log.debug("Entramos a descargar");
			splash = new MonThread("Descargando...");
			splash.start();
			Thread.sleep(200);
			gdoc = DocsecureWSClientUtil.getWSClient(wbUrl.toString());
			servidor = wbUrl.getHost();
			// Cuts the host at the first ':', if any, so that only the name is shown on the
			// splash.
			if (servidor.contains(":")) {
				servidor = servidor.substring(0, servidor.indexOf(':'));
			}
			splash.setText("Descargando de " + servidor);
			Thread.sleep(200);
			writePath = getClientPath();
			// Rejects a name that would resolve outside the working folder, for example an
			// iddocversion of "../x", before any path is built or written.
			checkClientFile(iddocversion + code);
			writePath = writePath.concat(File.separator).concat(iddocversion).concat(code);
			writeFile = new File(writePath);
			// The folder for the target file is created first, because the content is later
			// written into it by name.
			if (!writeFile.getParentFile().exists()) {
				FileToolbox.createPathDirs(writeFile.getParent() + File.separator);
			}			
			log.debug("Llamamos al JAXWS");	
			// Reuses the shared session cookie so the call joins the session opened by the probe
			// or by an earlier call.
			if(DocsecureWSClientUtil.jsessionId != null){
				log.debug("Metemos la cookie en el cliente ["+ DocsecureWSClientUtil.jsessionId +"]");
				Map<String, List<String>> map = new HashMap<String, List<String>>();
				map.put("Cookie", Collections.singletonList(DocsecureWSClientUtil.jsessionId));
				((BindingProvider) gdoc).getRequestContext().put(MessageContext.HTTP_REQUEST_HEADERS, map);
			}
			log.debug("Llamamos al JAXWS");
			// The endpoint may be switched to a redirect target, and the proxy Authenticator is
			// refreshed from config.conf, right before the call so that both reflect the current
			// settings.
			checkRedirect((BindingProvider) gdoc);
			DocsecureManager.setProxyAuthenticator();
			resp = gdoc.getDocumentToEdit(idrepository, iddocversion, iduser);
			// Obtenemos la cookie y la guardamos en la cache
			try{
				// Stores the cookie from this response for the next call. A missing header map or
				// cookie list throws and is ignored, keeping the old cookie.
				Map headers = (Map) ((BindingProvider) gdoc).getResponseContext().get(MessageContext.HTTP_RESPONSE_HEADERS);
				List cookies = (List) headers.get("Set-cookie");
				String value = (String) cookies.get(0);
				DocsecureWSClientUtil.jsessionId = value;
				log.debug("Hemos añadido la cookie a la cache ["+ DocsecureWSClientUtil.jsessionId +"]");
			}
			catch(Exception e){
				
			}
			res = resp.getCodResultado();
			log.debug("El codigo de resultado es " + res);
			if(res==0) {
				FileToolbox.DataHandlerToFile(resp.getContenido(), writeFile.getParent(), writeFile.getName());
				// Runs on the written file before the splash closes, so the document is adjusted
				// before anyone opens it.
				DocSecureUtils.fixDocxDocument(writeFile.getAbsolutePath());
			}
			// The success path stops the splash with true, while the failure path below uses the
			// no-argument form.
			splash.stopThread(true);
		} catch (Exception mex) {
			if (splash != null) {
				splash.stopThread();
			}
			log.errorWithTrace("Error descargando documento. La URL no es correcta o hay un problema de conectividad con el gestor documental desde la Plataforma", mex);
			resp = new DocSecureResponse();
			resp.setCodResultado(-5);
			resp.setDescripcion("Error descargando documento. La URL no es correcta o hay un problema de conectividad con el gestor documental desde la Plataforma");
			return resp;
		} finally {
			log.debug("Ha acabado de descargar el documento");
			writeFile = null;
		}
		return resp;
	}

	/**
	 * Sends a POST to the client's current endpoint. Because HttpURLConnection follows redirects
	 * automatically only within the same protocol, a 3xx seen here is one it did not follow, for
	 * example http to https. The endpoint is then replaced with the Location header. Any failure
	 * is only logged and the endpoint stays as it was.
	 */
	private void checkRedirect(BindingProvider bindingProvider) {
		try {
			URL url = new URL((String) bindingProvider.getRequestContext().get(javax.xml.ws.BindingProvider.ENDPOINT_ADDRESS_PROPERTY));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setInstanceFollowRedirects(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/html; charset='UTF-8'");
			connection.setDoOutput(true);
			// Check if redirection
			if (connection.getResponseCode() >= HttpURLConnection.HTTP_MULT_CHOICE && connection.getResponseCode() < 400) {
				String redirectToUrl = connection.getHeaderField("location");
				log.debug("Checking WS redireccion: la URL destino responde con codigo " + connection.getResponseCode() + " a " + redirectToUrl);
				bindingProvider.getRequestContext().put(javax.xml.ws.BindingProvider.ENDPOINT_ADDRESS_PROPERTY, redirectToUrl);
			}
		} catch (Exception e) {
			log.errorWithTrace("Checking WS redirect: failed", e);
		}
	}


	/**
	 * Metodo que sube un documento al servidor DocSecure Plus
	 * 
	 * @param idrepository
	 * @param iddocversion
	 * @param iduser
	 * @param organizationgroup
	 * @param idrol
	 * @param code
	 * @param name
	 * @param repository
	 * @param doSplash
	 * @return respuesta del ws
	 */
	public DocSecureResponse uploadDocument(int idrepository, String iddocversion, int iduser, int organizationgroup,
			int idrol, String code, String name, String repository, Boolean doSplash) throws Exception {
		DocsecureWS gdoc = null;
		File mf = null;
		String upPath = "";
		DocSecureResponse res = null;
		DataHandler dh = null;
		String servidor = null;
		MonThread splash = null;
		// These checks sit outside the try, so a name that escapes the working folder reaches the
		// caller as an exception without any dialog.
		checkClientFile(iddocversion + code);
		checkClientFile(iddocversion + ".watch");
		try {
			upPath = getClientPath();
			upPath = upPath.concat(File.separator).concat(iddocversion).concat(code);
			if (doSplash) {
				splash = new MonThread("Actualizando documento...");
				splash.start();
			}
			mf = new File(upPath);
			DocSecureUtils.fixDocxDocument(mf.getAbsolutePath());
			dh = new DataHandler(new FileDataSource(mf));
			try {
				gdoc = DocsecureWSClientUtil.getWSClient(wbUrl.toString());
			} catch (Exception e) {
				log.errorWithTrace("Error actualizando el documento. La URL no es correcta", e);
				res = new DocSecureResponse();
				res.setCodResultado(-5);
				res.setDescripcion("La aplicación no puede conectar con el Portal en " + wbUrl.toString() + ", compruebe la dirección en el apartado de configuración.");
			}
			if (res == null) {
				servidor = wbUrl.getHost();
				if (servidor.contains(":")) {
					servidor = servidor.substring(0, servidor.indexOf(':'));
				}
				if (splash != null) {
					splash.setText("Actualizando en " + servidor);
				}
				Thread.sleep(200);
				
				if (DocsecureWSClientUtil.jsessionId != null) {
					log.debug("Metemos la cookie en el cliente [" + DocsecureWSClientUtil.jsessionId + "]");
					Map<String, List<String>> map = new HashMap<String, List<String>>();
					map.put("Cookie", Collections.singletonList(DocsecureWSClientUtil.jsessionId));
					((BindingProvider) gdoc).getRequestContext().put(MessageContext.HTTP_REQUEST_HEADERS, map);
				}
					checkRedirect((BindingProvider) gdoc);
					DocsecureManager.setProxyAuthenticator();
					 
					res = gdoc.uploadEditDocument(idrepository, iddocversion, iduser, dh);

				// Obtenemos la cookie y la guardamos en la cache
				try {
					Map headers = (Map) ((BindingProvider) gdoc).getResponseContext().get(MessageContext.HTTP_RESPONSE_HEADERS);
					List cookies = (List) headers.get("Set-cookie");
					String value = (String) cookies.get(0);
					DocsecureWSClientUtil.jsessionId = value;
					log.debug("Hemos añadido la cookie a la cache [" + DocsecureWSClientUtil.jsessionId + "]");
				} catch (Exception e) {

				}
			}
			if (doSplash) {
				splash.stopThread();
			}			

			// A non-zero result is converted into an exception carrying the service description,
			// so every failure is handled by the single catch below.
			if (res.getCodResultado() != 0) {
				throw new Exception(res.getDescripcion());
			}
			// The local copy is removed only after the upload succeeds.
			mf.delete();
		} catch (Exception ex) {
			log.errorWithTrace("Ha ocurrido un error subiendo el documento", ex);
			String mensaje = ex.getMessage();
			// A message that is null, empty or the text "null" counts as missing and gets a
			// generic error dialog; otherwise the user is offered to save the file before it is
			// deleted.
			if (mensaje != null && !mensaje.equals("") && !mensaje.equalsIgnoreCase("null")) {
				mensaje = mensaje.concat(" y se eliminará de la aplicación");
				int n = JOptionPane.showConfirmDialog(null, mensaje + " ¿Desea almacenar el documento en su equipo?",
						"Información", JOptionPane.YES_NO_OPTION);
				if (n == 0) {
					launchSaveDialog(mf, name);
				}
				// deleteOnExit after delete asks the JVM to try again at exit in case the
				// immediate delete did not succeed.
				if (mf != null && mf.exists()) {
					mf.delete();
					mf.deleteOnExit();
					// Removing the .watch takes the document out of edition, matching the loss of
					// the local copy.
					new File(getClientPath().concat(File.separator).concat(iddocversion).concat(".watch")).delete();
				}
			} else {
				mensaje = "Ha ocurrido un error actualizando documento en servidor. Intentelo de nuevo";
				JOptionPane.showMessageDialog(null, mensaje, ResourceBundle.getBundle("MessagesGUI").getString("error"),
						JOptionPane.INFORMATION_MESSAGE);
			}
			if (splash != null && doSplash) {
				splash.stopThread();
			}
			// Returning from the catch still runs the finally block below.
			return res;
		} finally {
			mf = null;
			dh = null;
			if (splash != null) {
				// The splash thread is interrupted on every path, including those where stopThread
				// was never reached.
				splash.interrupt();
			}
			splash = null;
		}
		return res;
	}

	/**
	 * Parser del .watch
	 * @param watchPath
	 * @return el fichero watch leido y parseado
	 */
	public static DocWatch parseWatch(String watchPath) {
		DocWatch dw = null;
		xmlXPathManager xmg = null;
		/*
		 * Variables de trabajo
		 */
		// xml
		int idrepository = 0;
		String iddocversion = "";
		int iduser = 0;
		int idorganizationgroup = 0;
		int idrol = 0;
		String name = "";
		String docpath = "";
		String operation = "";
		String comment = "";
		String repository = "";
		int size = 0;
		try {
			xmlXPathManager watchXml = new xmlXPathManager(watchPath);
			DocWatch result = new DocWatch();
			// Parseo
			int readIdrepository = Integer.valueOf(watchXml.findAndGet("//gdoc/document/idrepository"));
			String readIddocversion = watchXml.findAndGet("//gdoc/document/iddocversion");
			int readIduser = Integer.valueOf(watchXml.findAndGet("//gdoc/document/iduser"));
			int readIdorganizationgroup = Integer.valueOf(watchXml.findAndGet("//gdoc/document/idorganizationgroup"));
			int readIdrol = Integer.valueOf(watchXml.findAndGet("//gdoc/document/idrol"));
			String readName = watchXml.findAndGet("//gdoc/document/name");
			String readDocpath = watchXml.findAndGet("//gdoc/document/docpath");
			String readOperation = watchXml.findAndGet("//gdoc/document/operation");
			String readComment = watchXml.findAndGet("//gdoc/document/comment");
			int readSize = Integer.valueOf(watchXml.findAndGet("//gdoc/document/size"));
			String readRepository = watchXml.findAndGet("//gdoc/document/repository");
			result.setIdrepository(readIdrepository);
			result.setIddocversion(readIddocversion);
			result.setIduser(readIduser);
			result.setIdorganizationgroup(readIdorganizationgroup);
			result.setIdrol(readIdrol);
			result.setName(readName);
			result.setDocpath(readDocpath);
			result.setOperation(readOperation);
			result.setComment(readComment);
			result.setSize(readSize);
			result.setRepository(readRepository);
			return result;

		} catch (Exception ex) {
			log.errorWithTrace("Error parseando watch", ex);
			JOptionPane
					.showMessageDialog(
							null,
							"No se ha podido leer el archivo .watch, puede que se trate de un archivo defectuoso. Asegurese también que tiene bien configurado el programa por defecto con el que abrir los documentos en edición",
							ResourceBundle.getBundle("MessagesGUI").getString("error"), JOptionPane.INFORMATION_MESSAGE);
			return null;
		} finally {
			DocWatch result = null;
		}
	}
	
	

	/**
	 * Metodo que sube el documento descrito en su fichero .watch y, si la
	 * subida es correcta, elimina el .watch
	 * @param iddocversion
	 * @param code
	 * @param splash
	 * @return respuesta de la subida; codigo -6 si ha fallado
	 */
	public DocSecureResponse doUpload(String iddocversion, String code, Boolean splash) {
		DocWatch dw = null;
		DocSecureResponse res = null;
		File fWatch = null;
		String watchPath = "";
		try {
			try {
				checkClientFile(iddocversion + ".watch");
				watchPath = getClientPath().concat(File.separator).concat(iddocversion.concat(".watch"));
				dw = parseWatch(watchPath);
				String nomFich = dw.getDocpath();
				// Keeps only the last two path segments of docpath as the name for the save
				// dialog. Example: "a/b/c/doc.docx" becomes "a\b\c\doc.docx", aux is "doc.docx",
				// the prefix "a\b\c" reduces to "c", and the result is "c\doc.docx". A trailing
				// separator is dropped first. A docpath with no separator makes the second
				// substring throw, which yields -6.
				nomFich = nomFich.replace('/', '\\');
				if (nomFich.endsWith("\\")) {
					nomFich = nomFich.substring(0, (nomFich.length() - 1));
				}
				String aux = nomFich.substring(nomFich.lastIndexOf('\\') + 1);
				nomFich = nomFich.substring(0, nomFich.lastIndexOf('\\'));
				nomFich = nomFich.substring(nomFich.lastIndexOf('\\') + 1);
				nomFich = nomFich + "\\" + aux;
				res = uploadDocument(dw.getIdrepository(), dw.getiddocversion(), dw.getIduser(), dw.getIdorganizationgroup(), dw.getIdrol(),
						code, nomFich, dw.getRepository(), splash);
				log.error("SALIMOS DE UPLOAD CON codigo "+res.getCodResultado());
				if (res.getCodResultado() == 0) {
					fWatch = new File(watchPath);
					if (fWatch.exists()) {
						fWatch.delete();
					}
				}
			} catch (Exception ex) {
				log.errorWithTrace("Error en la subida", ex);
				res = new DocSecureResponse();
				res.setCodResultado(-6);
				dw = null;
				fWatch = null;
				return res;
			}

		} finally {
			dw = null;
			fWatch = null;
		}
		return res;
	}

	/**
	 * Método que lee el .wacth y determina la accion a realizar (descarga o
	 * subida del documento)
	 * 
	 * @param dw
	 * @param watchPath
	 * @return respuesta de la accion; codigo 99 tras una subida o un aviso al
	 *         usuario
	 */
	public DocSecureResponse doAction(DocWatch dw, String watchPath) throws Exception {
		DocSecureResponse res = null;
		String clientWatch = "";
		try {
			checkClientFile(dw.getiddocversion() + ".watch");
			// The client-side .watch marks a document as being in edition; its existence decides
			// both branches below.
			File f = new File(clientWatch = getClientPath().concat(File.separator).concat(dw.getiddocversion()).concat(".watch"));
			if (dw.getOperation().toUpperCase().equals(DOWNLOAD)) {
				if (f.exists()) {
					int n = JOptionPane.showConfirmDialog(null,
							"El documento seleccionado está en edición. ¿Desea almacenar el documento en su equipo antes de volver a descargarlo?",
							"Información", JOptionPane.YES_NO_OPTION);

					String upPath = getClientPath();
					// The extension keeps its dot, so "informe.docx" gives ".docx" and the local
					// file is <iddocversion>.docx. A name without a dot makes substring(-1) throw,
					// which ends in the wrapped exception.
					String extension = dw.getName().substring(dw.getName().lastIndexOf('.'));
					checkClientFile(dw.getiddocversion() + extension);
					upPath = upPath.concat(File.separator).concat(dw.getiddocversion()).concat(extension);
					File mf = new File(upPath);
					if (n == 0) {
						launchSaveDialog(mf, dw.getName());
					}
					if (mf != null && mf.exists()) {
						mf.delete();
						mf.deleteOnExit();
						new File(getClientPath().concat(File.separator).concat(dw.getiddocversion()).concat(".watch")).delete();
					}
				}
				log.debug("Descargamos documento");
				res = downloadDocument(dw.getIdrepository(), dw.getiddocversion(), dw.getIduser(), dw.getIdorganizationgroup(), dw.getIdrol(), dw
						.getName().substring(dw.getName().lastIndexOf(".")), dw);
				// The .watch is copied only after a successful download, so a failed download
				// leaves the document out of edition.
				if (res.getCodResultado() == 0) {
					DocExplorer.setNameLastFile(dw.getName());
					clientWatch = getClientPath().concat(File.separator).concat(dw.getiddocversion()).concat(".watch");
					FileToolbox.copy(watchPath, clientWatch);
				}
			} else if (dw.getOperation().toUpperCase().equals(UPLOAD)) {
				if (f.exists()) {
					log.debug("El documento a publicar existe " + dw.getiddocversion());
					// The native check is asked only when the process cache reports the document
					// active, so both must agree before an upload is refused.
					Boolean isActive = ProcessCache.chekIfProcessIsActive(dw.getiddocversion());
					String path2 = System.getProperty("user.dir");
					path2 = FileToolbox.concatPath(path2, "lib");
					// The native library is expected at <user.dir>/lib/DocSecureRW.dll.
					path2 = FileToolbox.concatPath(path2, "DocSecureRW.dll");
					CSWrapper wrap = new CSWrapper(path2);
					if (isActive) {
						isActive = wrap.checkIsOpenDocument(dw.getiddocversion());
					}
					if (!isActive) {
						DocExplorer dex = eSignaDocsecureIcon.de;
						// The explorer controls are disabled for the whole upload and re-enabled
						// after the table reloads.
						dex.changeEnableAll(false);
						try {
							// Clears the warn flag on this document's cached process thread; a
							// missing cache entry throws here and is ignored.
							ProcessCache.hm.get(dw.getiddocversion()).setWarn(false);
						} catch (Exception ex) {

						}
						DocSecureResponse up = uploadDocument(dw.getIdrepository(), dw.getiddocversion(), dw.getIduser(), dw.getIdorganizationgroup(), dw.getIdrol(), dw
								.getName().substring(dw.getName().lastIndexOf(".")), dw.getName(), dw.getRepository(), true);
						res = new DocSecureResponse();
						// 99 is returned whatever the upload result was, because uploadDocument
						// already shows its own dialogs. The client .watch is deleted afterwards
						// only when the upload returned 0.
						res.setCodResultado(99);
						dex.loadTable();
						dex.changeEnableAll(true);
						DocExplorer.tabla.repaint();
						// The client .watch is deleted only on a 0 result, so a failed upload
						// keeps the document listed as in edition.
						if (up != null && up.getCodResultado() == 0) {
							f.delete();
						}
					} else {
						JOptionPane
								.showMessageDialog(
										null,
										"El documento seleccionado aún sigue en edición. Guarde los cambios y ciérrelo antes de subirlo",
										ResourceBundle.getBundle("MessagesGUI").getString("error"), JOptionPane.INFORMATION_MESSAGE);
						String path = getClientPath().concat(File.separator).concat(dw.getiddocversion())
								.concat(dw.getName().substring(dw.getName().lastIndexOf(".")));
						// Brings the editor window holding <iddocversion><extension> to the front
						// so the user can save and close it.
						wrap.restoreWindow(path);
						res = new DocSecureResponse();
						res.setCodResultado(99);
					}
				} else {
					JOptionPane.showMessageDialog(null, "El documento seleccionado no está en edición", ResourceBundle.getBundle("MessagesGUI")
							.getString("error"), JOptionPane.INFORMATION_MESSAGE);
					res = new DocSecureResponse();
					res.setCodResultado(99);
				}
			}
			return res;
		} catch (Exception ex) {
			log.errorWithTrace("Error realizando accion", ex);
			throw new Exception("Error realizando accion", ex);
		}
	}

	/**
	 * Metodo que abre el documento en edicion y lanza el thread que realizara
	 * las acciones sobre el proceso despues de cerrarse
	 * @param guid
	 * @param path
	 * @param de
	 * @throws Exception
	 */
	public void openDoc(String guid, String path, DocExplorer de) throws Exception {
		log.debug("ENTRAMOS A ABRIR DOC: " + guid + " - " + path);
		String path2 = "";

		// Strips the extension from the id, so "123.docx" becomes "123", the key used by
		// ProcessCache.
		if (guid.contains(".")) {
			guid = guid.substring(0, guid.lastIndexOf('.'));
		}

		Boolean canOpen = ProcessCache.chekIfProcessIsActive(guid);

		if (!canOpen) {
			try {
				try {
					// A failure to disable the button must not stop the document from opening, so
					// it is ignored.
					ProcessCache.disableButton();
				} catch (Exception ex) {

				}
				try {
					ProcessCache.createProcessThread(guid, path, de);
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(
							null,
							ResourceBundle.getBundle("MessagesGUI").getString("DocSecure.error.AbrirDoc") + ": " + ex.getMessage(), ResourceBundle
									.getBundle("MessagesGUI").getString("error"), JOptionPane.INFORMATION_MESSAGE);
				}
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(null,
						ResourceBundle.getBundle("MessagesGUI").getString("DocSecure.error.AbrirDoc"), ResourceBundle.getBundle("MessagesGUI")
								.getString("error"), JOptionPane.INFORMATION_MESSAGE);
			}
		} else {
			path2 = System.getProperty("user.dir");
			path2 = FileToolbox.concatPath(path2, "lib");
			path2 = FileToolbox.concatPath(path2, "DocSecureRW.dll");
			CSWrapper wrap = new CSWrapper(path2);

			canOpen = wrap.checkIsOpenDocument(guid);
			if (canOpen) {
				wrap.restoreWindow(path);
			} else {
				try {

					try {
						ProcessCache.disableButton();
					} catch (Exception ex) {

					}
					try {
						// The stale thread's warning is turned off before it is interrupted; a
						// missing entry throws and is ignored so a new thread is still created.
						ProcessCache.ProcessThread pt = ProcessCache.hm.get(guid);
						try {
							pt.setWarn(false);
							pt.interrupt();
						} catch (Exception ex) {

						}
						ProcessCache.createProcessThread(guid, path, de);
					} catch (Exception ex) {
						JOptionPane.showMessageDialog(
								null,
								ResourceBundle.getBundle("MessagesGUI").getString("DocSecure.error.AbrirDoc") + ": " + ex.getMessage(),
								ResourceBundle.getBundle("MessagesGUI").getString("error"), JOptionPane.INFORMATION_MESSAGE);
					}
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(null,
							ResourceBundle.getBundle("MessagesGUI").getString("DocSecure.error.AbrirDoc"), ResourceBundle
									.getBundle("MessagesGUI").getString("error"), JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}
	}

	/**
	 * Metodo que devuelve el path donde se descargaran los documentos en el
	 * cliente
	 * @return el path donde se descargaran los documentos
	 * @throws Exception 
	 */
	public static String getClientPath() throws Exception {
		String clientPath = "";
		try{
			clientPath = ClientPath.getClientPath();
			clientPath = clientPath.concat(File.separator).concat(".esigna").concat(File.separator)
					.concat("docsecure");
				File f = new File(clientPath);
				if (!f.exists()) {
					f.mkdirs();
				}
			
			return clientPath;
			}
		catch(Exception ex){
			JOptionPane.showMessageDialog(null, ResourceBundle.getBundle("MessagesGUI").getString("DocSecure.error.Folder"), ResourceBundle
					.getBundle("MessagesGUI").getString("error"), JOptionPane.INFORMATION_MESSAGE);
			throw new Exception();
		}
	}

	/**
	 * Comprueba que el fichero indicado queda dentro de la carpeta de
	 * documentos del cliente
	 * @param fileName
	 * @throws Exception
	 */
	private static void checkClientFile(String fileName) throws Exception {
		File base = new File(getClientPath()).getCanonicalFile();
		File file = new File(base, fileName).getCanonicalFile();
		if (!file.toPath().startsWith(base.toPath())) {
			throw new IOException("La ruta del documento queda fuera de la carpeta de trabajo: " + fileName);
		}
	}

	/**
	 * Metodo para copiar una ruta completa donde se copiara la base de datos
	 * 
	 * @param src
	 * @param dest
	 * @throws IOException
	 */
	public static void copyFolder(File src, File dest) throws IOException {
		if (src.isDirectory()) {
			// Si no existe creamos el directorio
			if (!dest.exists()) {
				dest.mkdir();
			}
			// listamos todos los ficheros contenidos
			String files[] = src.list();
			for (String file : files) {
				// construccion de ficheros
				File srcFile = new File(src, file);
				File destFile = new File(dest, file);
				// recursividad
				copyFolder(srcFile, destFile);
			}
		} else {
			// Si es un fichero lo copiamos
			InputStream in = new FileInputStream(src);
			OutputStream out = null;
			try {
			out = new FileOutputStream(dest);

			// Copiamos un buffer
			byte[] buffer = new byte[1024];

			// Leemos y escribimos los contenidos de las /inputstreams/
			int length;
			// copiamos mientras haya datos
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			} finally {
			// Cerramos el stream
			in.close();
			if (out != null) {
				out.close();
			}
			}
		}
	}

	/**
	 * Metodo que copia la base de datos y crea la carpeta de logs
	 * @throws Exception
	 */
	public static void copyDatabaseAndLogs() throws Exception {
		try {
			// Copiamos la base de datos
			if (!new File(getClientPath() + DB_defaultSrc).exists()) {
				// The copy runs only while database_new does not exist yet.
				copyFolder(new File(System.getProperty("user.dir") + File.separator + "database"), new File(getClientPath() + DB_defaultSrc));
				try {
					// File.delete removes only a file or an empty directory, and failures are
					// ignored.
					new File(getClientPath() + File.separator + "database").delete();
				} catch (Exception ex) {

				}
				// creamos la carpeta de logs
				if (!new File(getClientPath() + File.separator + "logs").exists()) {
					new File(getClientPath() + File.separator + "logs").mkdirs();
				}
			}

			// Generamos el fichero de configuracion si no existe
			if (!new File(getClientPath() + File.separator + "config.conf").exists()) {
				// String.getBytes uses the platform default charset before the Base64 encoding,
				// and every reader decodes the same file.
				String xml = "<config>" + "<proxy>" + "<use>0</use>" + "<url></url>" + "<port></port>" + "<user></user>" + "<pass></pass>" + "</proxy>" + "</config>";
				byte[] b64 = Base64.encodeBase64(xml.getBytes());
				FileToolbox.saveToFile(getClientPath() + File.separator + "config.conf", b64);
			} else {
				File confFile = new File(getClientPath() + File.separator + "config.conf");
				byte[] b64 = Conversions.getBytesFromFile(confFile);
				byte[] bytes = Base64.decodeBase64(b64);
				InputStream is = new ByteArrayInputStream(bytes);
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// DOCTYPE declarations are refused, so the decoded config must be plain XML
				// without a DTD.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				Document doc = dbf.newDocumentBuilder().parse(new InputSource(is));
				XPath xpath = XPathFactory.newInstance().newXPath();
				NodeList nodesU = (NodeList) xpath.evaluate("//config/proxy/user", doc, XPathConstants.NODESET);
				// A config without a proxy user element is rewritten with its mode, URL and port
				// kept and with empty user and pass elements, so later calls to setNewProxyData
				// find nodes to fill.
				if (nodesU.getLength() == 0) {
					is.close();
					String info[] = getProxyData();
					String mode = "";
					if (info[0] != null) {
						mode = info[0];
					}
					String url = "";
					if (info[1] != null) {
						url = info[1];
					}
					String port = "";
					if (info[2] != null) {
						port = info[2];
					}
					String xml = "<config>" + "<proxy>" + "<use>" + mode + "</use>" + "<url>" + url + "</url>" + "<port>" + port + "</port>"
							+ "<user></user>" + "<pass></pass>" + "</proxy>" + "</config>";
					b64 = Base64.encodeBase64(xml.getBytes());
					FileToolbox.saveToFile(getClientPath() + File.separator + "config.conf", b64);
				}
			}
		} catch (Exception e) {
			log.errorWithTrace("Error copiando base de datos o generando fichero de configuracion", e);
			throw new Exception("Ha ocurrido un error copiando la bbdd", e);
		}
	}

	/**
	 * Metodo para generar nuevo fichero de configuracion con el Proxy
	 * 
	 * @param proxyUse
	 *            indica si se usa o no el proxy
	 * @param proxyUrl
	 *            url del proxy
	 * @param proxyPort
	 *            puerto del proxy
	 * @param userProxy
	 *            usuario de acceso
	 * @param passProxy
	 *            password de acceso
	 */
	public static void setNewProxyData(String proxyUse, String proxyUrl, String proxyPort, String userProxy, String passProxy) {
		InputStream is = null;
		ByteArrayOutputStream os = null;
		byte[] b64 = null;
		byte[] bytes = null;
		try {
			File confFile = new File(getClientPath() + File.separator + "config.conf");
			b64 = Conversions.getBytesFromFile(confFile);
			bytes = Base64.decodeBase64(b64);
			is = new ByteArrayInputStream(bytes);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = dbf.newDocumentBuilder().parse(new InputSource(is));
			XPath xpath = XPathFactory.newInstance().newXPath();
			// Modo de proxy
			if (proxyUse != null) {
				try {
					NodeList nodes = (NodeList) xpath.evaluate("//config/proxy/use", doc, XPathConstants.NODESET);
					for (int idx = 0; idx < nodes.getLength(); idx++) {
						nodes.item(idx).setTextContent(proxyUse);
					}
				} catch (Exception e) {
					log.errorWithTrace("Error almacenando el modo del Proxy", e);
				}
			}
			if (proxyUrl != null) {
				try {
					NodeList nodes = (NodeList) xpath.evaluate("//config/proxy/url", doc, XPathConstants.NODESET);
					for (int idx = 0; idx < nodes.getLength(); idx++) {
						nodes.item(idx).setTextContent(proxyUrl);
					}
				} catch (Exception e) {
					log.errorWithTrace("Error almacenando la URL del Proxy", e);
				}
			}
			if (proxyPort != null) {
				try {
					NodeList nodes = (NodeList) xpath.evaluate("//config/proxy/port", doc, XPathConstants.NODESET);
					for (int idx = 0; idx < nodes.getLength(); idx++) {
						nodes.item(idx).setTextContent(proxyPort);
					}
				} catch (Exception e) {
					log.errorWithTrace("Error almacenando Puerto del Proxy", e);
				}
			}
			if (userProxy != null) {
				try {
					NodeList nodesU = (NodeList) xpath.evaluate("//config/proxy/user", doc, XPathConstants.NODESET);
					for (int idx = 0; idx < nodesU.getLength(); idx++) {
						nodesU.item(idx).setTextContent(userProxy);
					}
					if (passProxy != null) {
						NodeList nodesP = (NodeList) xpath.evaluate("//config/proxy/pass", doc, XPathConstants.NODESET);
						for (int idx = 0; idx < nodesP.getLength(); idx++) {
							nodesP.item(idx).setTextContent(passProxy);
						}
					}
				} catch (Exception e) {
					log.errorWithTrace("Error almacenando Puerto del Proxy", e);
				}
			}
			// The edited DOM is serialized, Base64-encoded again and saved over the same file,
			// keeping the encoded format that the readers expect.
			os = new ByteArrayOutputStream();
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.transform(new DOMSource(doc), new StreamResult(os));
			os.flush();
			os.close();
			bytes = os.toByteArray();
			b64 = Base64.encodeBase64(bytes);
			FileToolbox.saveToFile(confFile.getAbsolutePath(), b64);
		} catch (Exception e) {
			log.errorWithTrace("Error actualziando fichero de configuracion", e);
			JOptionPane.showMessageDialog(null, "Ha ocurrido un error actualizando el fichero de configuracion del Proxy",
					ResourceBundle.getBundle("MessagesGUI").getString("error"), JOptionPane.INFORMATION_MESSAGE);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Metodo que obtiene informacion del fichero de configuracion
	 * 
	 * @return informacion del proxy alojada en el fichero de configuracion
	 */
	public static String[] getProxyData() {
		String res[] = new String[5];
		byte[] config = null;
		byte[] b64 = null;
		try {
			File confFile = new File(getClientPath() + File.separator + "config.conf");
			b64 = Conversions.getBytesFromFile(confFile);
			config = Base64.decodeBase64(b64);
			xmlXPathManager xmlPath = new xmlXPathManager(config);
			String proxyUse = xmlPath.findAndGet("/config/proxy/use");
			String proxyUrl = xmlPath.findAndGet("/config/proxy/url");
			String proxyPort = xmlPath.findAndGet("/config/proxy/port");
			String proxyUser = xmlPath.findAndGet("/config/proxy/user");
			String proxyPass = xmlPath.findAndGet("/config/proxy/pass");
			res[0] = proxyUse;
			res[1] = proxyUrl;
			res[2] = proxyPort;
			res[3] = proxyUser;
			res[4] = proxyPass;
		} catch (Exception e) {
			log.errorWithTrace("No se puede leer el fichero de configuracion o aplicar configuración del proxy", e);
			JOptionPane.showMessageDialog(null, "Ha ocurrido un error leyendo el fichero de configuracion del Proxy",
					ResourceBundle.getBundle("MessagesGUI").getString("error"), JOptionPane.INFORMATION_MESSAGE);
			res = null;
		}
		return res;
	}

	/**
	 * Métido que aplica la configuración del proxy
	 */
	public static void setProxy() {
		byte[] config = null;
		byte[] b64 = null;
		try {
			File confFile = new File(getClientPath() + File.separator + "config.conf");
			b64 = Conversions.getBytesFromFile(confFile);
			config = Base64.decodeBase64(b64);
			xmlXPathManager xmlPath = new xmlXPathManager(config);
			String proxyUse = xmlPath.findAndGet("/config/proxy/use");
			// Limpiamos Propiedades
			System.clearProperty("http.proxySet");
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("http.proxyPassword");
			System.clearProperty("http.proxyUser");
			System.clearProperty("http.nonProxyHosts");
			System.clearProperty("https.proxySet");
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
			System.clearProperty("https.proxyPassword");
			System.clearProperty("https.proxyUser");
			System.clearProperty("https.nonProxyHosts");
			System.clearProperty("java.net.useSystemProxies");
			if (proxyUse != null && !proxyUse.equals("0")) {
				String proxyUrl = xmlPath.findAndGet("/config/proxy/url");
				String proxyPort = xmlPath.findAndGet("/config/proxy/port");
				String proxyUser = xmlPath.findAndGet("/config/proxy/user");
				String proxyPass = xmlPath.findAndGet("/config/proxy/pass");

				// Modo Manual
				if (proxyUse.equals("2") && proxyUrl != null && !proxyUrl.equals("") && proxyPort != null && !proxyPort.equals("")) {
					System.setProperty("http.proxySet", "true");
					System.setProperty("http.proxyHost", proxyUrl);
					System.setProperty("http.proxyPort", proxyPort);
					System.setProperty("https.proxyHost", proxyUrl);
					System.setProperty("https.proxyPort", proxyPort);

					if (proxyUser != null) {
						System.setProperty("http.proxyUser", proxyUser);
						System.setProperty("https.proxyUser", proxyUser);
					}
					if (proxyPass != null) {
						System.setProperty("http.proxyPassword", proxyPass);
						System.setProperty("https.proxyPassword", proxyPass);
					}

					// Le asignamos el host de exclusion si este no es nulo.
					ProxyWrapper pw = new ProxyWrapper();
					if (pw.getProxyExceptions() != null && !pw.getProxyExceptions().equals("")) {
						log.error("Proxy - Establecemos las exclusiones: " + DocsecureManager.parseNonProxyHosts(pw.getProxyExceptions()));
						System.setProperty("http.nonProxyHosts", DocsecureManager.parseNonProxyHosts(pw.getProxyExceptions()));
						System.setProperty("https.nonProxyHosts", DocsecureManager.parseNonProxyHosts(pw.getProxyExceptions()));
					}
					// In manual mode the credentials come only from the file, unlike system mode
					// below.
					log.error("LOG -- Informacion del Proxy: URL: " + proxyUrl + " Puerto: " + proxyPort + " User: " + proxyUser + " Pass: ****");
				}
				// Si usamos proxy del sistema
				else if (proxyUse != null && proxyUse.equals("1")) {
					ProxyWrapper pw = new ProxyWrapper();
					log.error("Del sistema llega el Proxy: " + pw.getProxyHost() + " - " + pw.getProxyPort());
					if (pw.getProxyHost() != null && !pw.getProxyHost().equals("")) {
						System.setProperty("http.proxySet", "true");
						System.setProperty("http.proxyHost", pw.getProxyHost());
						System.setProperty("https.proxySet", "true");
						System.setProperty("https.proxyHost", pw.getProxyHost());
						if (pw.getProxyPort() != null && !pw.getProxyPort().equals("")) {
							System.setProperty("http.proxyPort", pw.getProxyPort());
							System.setProperty("https.proxyPort", pw.getProxyPort());
						}
						// A non-empty system user replaces the user from the file, and the system
						// password replaces the stored one only if it is also non-empty.
						if (pw.getProxyUser() != null && !pw.getProxyUser().isEmpty()) {
							proxyUser = pw.getProxyUser();
							if (pw.getProxyPassword() != null && !pw.getProxyPassword().isEmpty())
								proxyPass = pw.getProxyPassword();
						}
						if (proxyUser != null) {
							System.setProperty("http.proxyUser", proxyUser);
							System.setProperty("https.proxyUser", proxyUser);
						}
						if (proxyPass != null) {
							System.setProperty("http.proxyPassword", proxyPass);
							System.setProperty("https.proxyPassword", proxyPass);
						}
						log.error("LOG -- Informacion del Proxy: URL: " + pw.getProxyHost() + " Puerto: " + pw.getProxyPort() + " User: " + proxyUser
								+ " Pass: ****");

					}
					// Le asignamos el host de exclusion si este no es nulo.
					if (pw.getProxyExceptions() != null && !pw.getProxyExceptions().equals("")) {
						log.error("Proxy - Establecemos las exclusiones: " + DocsecureManager.parseNonProxyHosts(pw.getProxyExceptions()));
						System.setProperty("http.nonProxyHosts", DocsecureManager.parseNonProxyHosts(pw.getProxyExceptions()));
						System.setProperty("https.nonProxyHosts", DocsecureManager.parseNonProxyHosts(pw.getProxyExceptions()));
					}
				}
			}
			// These static fields of DocsecureWSClientUtil are reset after every apply, mode 0
			// included, so a client built under the old settings is not reused.
			DocsecureWSClientUtil.isJaxws = null;
			DocsecureWSClientUtil.gdoc = null;
		} catch (Exception e) {
			log.errorWithTrace("No se puede leer el fichero de configuracion o aplicar configuración del proxy", e);
			JOptionPane.showMessageDialog(null, "Ha ocurrido un error aplicando la configuracion Proxy",
					ResourceBundle.getBundle("MessagesGUI").getString("error"), JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Convierte la lista de exclusiones separada por ';' al formato de
	 * nonProxyHosts (separada por '|')
	 * @param nonProxyHostsExceptions
	 * @return las exclusiones en formato nonProxyHosts
	 */
	private static String parseNonProxyHosts(String nonProxyHostsExceptions) {
		return nonProxyHostsExceptions.replaceAll("\\;", "|");
	}

	/**
	 * Metodo que hace un shutdown de base de datos.
	 */
	public static void derbyShutDown(){
		derbyManager dbm = null;
		try{
			dbm = new derbyManager();
			dbm.shutDown("nbuser", "nbuser");
			dbm = null;
		}
		catch(Exception e){
		}
		finally{
			dbm = null;
		}
	}
	
	/**
	 * Metodo que consulta las properties de la base de datos
	 * @return las propesties si existen
	 */
	public static EdsConfig getDerbyProperties() throws Exception {
		EdsConfigDAOGeneric ecdao = null;
		EdsConfig properties = null;
		try{
			EdsConfigDAOGeneric dao = new EdsConfigDAOGeneric("derby");
			return dao.getRecord(new Integer(1));
		}
		catch(Exception ex){
			try{
				DocsecureManager.derbyShutDown();
				EdsConfigDAOGeneric dao = new EdsConfigDAOGeneric("derby");
				return dao.getRecord(new Integer(1));
			}
			catch(Exception e){
				log.errorWithTrace("Error cargando properties de DocSecure", e);
				return null;
			}
			
		}
		finally{
			EdsConfigDAOGeneric dao = null;
			EdsConfig props = null;
			DocsecureManager.derbyShutDown();
		}
	}
	
	/**
	 * Método que aplica el Authenticator a las peticiones
	 */
	public static void setProxyAuthenticator(){
		String proxy[] = getProxyData();
		if(proxy != null && proxy[0] != null && !proxy[0].equals("") && !proxy[0].equals("0") && proxy[3] != null && !proxy[3].equals("")){
			Authenticator.setDefault(new Authenticator(){
			   protected PasswordAuthentication getPasswordAuthentication() {
			      // Only the proxy gets its credentials; a missing password is sent empty.
			      if (getRequestorType() != RequestorType.PROXY)
			         return null;
			      return new PasswordAuthentication(proxy[3], (proxy[4] != null ? proxy[4] : "").toCharArray());
			   }
			});
		}
	}

	/**
	 * Muestra el launcher para seleccionar el destino guardado
	 * 
	 * @param mf
	 * @param name
	 */
	public void launchSaveDialog(File mf, String name) throws Exception{
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Seleccione carpeta donde almacenar el fichero");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		Integer opt = chooser.showSaveDialog(null);
		if (opt == JFileChooser.APPROVE_OPTION) {
			File folder = chooser.getSelectedFile();
			InputStream input = new FileInputStream(mf);
			
			// Backslashes become '/' first, so both separator styles are cut at one place. The cut
			// keeps the slash itself: "c\doc.docx" becomes "/doc.docx", which is then appended
			// after File.separator.
			name = name.replace("\\", "/");
			if (name.contains("/")){
				name = name.substring(name.lastIndexOf('/'));
			}
			String out = folder.getAbsolutePath().concat(File.separator).concat(name);
			OutputStream output;
			try {
				// If the output cannot be created, the already-open input is closed before the
				// exception is passed on.
				output = new FileOutputStream(new File(out));
			} catch (IOException e) {
				input.close();
				throw e;
			}
			try {
				IOUtils.copy(input, output);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(null, "Ha ocurrido un error guardando el fichero en la ruta: " + out,
						"Error", JOptionPane.ERROR_MESSAGE);
			}
			input.close();
			output.close();
		}
	}
}
