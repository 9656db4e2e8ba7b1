package com.valnomex.esigna.crypto.tsp;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.crypto.certificate.CertificateChecker;
import com.valnomex.esigna.api.crypto.verify.DocumentSigner;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.CryptoUtils;
import com.valnomex.esigna.crypto.tsp.authorities.TSPAuthorities;
import com.valnomex.esigna.io.DerUtils;
import com.valnomex.esigna.io.UrlConnector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.tsp.TimeStampResp;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;


/**
 * Servicio que permite realizar peticiones de sellado de tiempo.
 */
public class TspClient
{
	/** Logger para la clase. */
	private final static EsignaLogger logger = EsignaLogger.getLogger(TspClient.class.getName());
	
	/** Tipo de algoritmo. */
	private String hashAlgorithm = "";

	/** Nombre de la autoridad a la cual se realizará la petición. */
	private String authorityName = "";

	/** Policy usada para las peticiones de sellado de tiempo. */
	private String policy = "";

	/** url que se invocará para la petición. */
	private String url = "";
	
	/** Tiempo máximo de timeout para la petición. */
	private int timeout = -1;
	
	/** Para el caso de autenticación, usuario necesario. */
	private String username = "";
	
	/** Para el caso de autenticación, contraseña. */
	private String password = "";
	
	/** Tipo de autenticación. */
	private String authType = "";
	
	/** Cadena binaria del certificado usado para la autenticación. */
	private byte[] keyStoreBytes = null;
	
	/** Ruta del jks con los certificados de confianza para las peticiones de sellado. */
	private String trustStorePath = null;
	
	/** Password del anterior jks. */
	private String trustStorePassword = null;
	
	/**
	 * Filled only by loadConfig for the one authority that sends the application extension.
	 */
	private String appOid = null;
	private String appId = null;
    
	/** Si este campo está a true verificamos el timestamp después de obtenerlo. */
	private boolean verifyTimestamp = false;
	
	/**
	 * Constructor para la clase sin usuario ni contraseña. Construye el objeto para ser usado con una autoridad
	 * concreta. Es necesario especificar el algoritmo en la invocación
	 * 
	 * @param authority String con la denominación de la autoridad con la que se confeccionarán los sellados
	 * @param algorithm String con el algoritmo a utilizar en el message digest generado para el sellado
	 */
	public TspClient(String authority, String algorithm, boolean verify)
 throws TSPExecutionException {
		super();
		if (authority != null)
			this.authorityName = authority.toLowerCase();
		this.hashAlgorithm = algorithm;
		this.verifyTimestamp = verify;
        // loadConfig runs last because it validates the credentials already stored in the fields.
        loadConfig();
	}
	
	/**
	 * Constructor para la clase con autenticación por usuario/contraseña. USA SHA1. Construye el objeto para ser
	 * usado con una autoridad concreta.
	 * 
	 * @param authority String con la denominación de la autoridad con la que se confeccionarán los sellados
	 * @param username Usuario de autenticación
	 * @param password Contraseña de autenticación
	 */
	public TspClient(String authority, String username, String password, boolean verify)
 throws TSPExecutionException {
        // The SHA1 OID string is stored as the algorithm, and it is later passed to MessageDigest
        // as well.
        this(authority, TSPAlgorithms.SHA1.getId(), username, password, verify);
	}
	
	/**
	 * Constructor para la clase con autenticación por keystore. USA SHA1. Construye el objeto para ser usado con una
	 * autoridad concreta.
	 * 
	 * @param authority String con la denominación de la autoridad con la que se confeccionarán los sellados
	 * @param keyStoreBytes Bytes del certificado a utilizar el autenticación TLS
	 * @param password Password necesario para cargar el keystore
	 */
	public TspClient(String authority, byte[] keyStoreBytes, String password, String trustStorePath, String trustStorePassword, boolean verify)
 throws TSPExecutionException {
        this(authority, TSPAlgorithms.SHA1.getId(), keyStoreBytes, password, trustStorePath, trustStorePassword, verify);
	}
	
	/**
	 * Constructor para la clase con autenticación por usuario/contraseña. Construye el objeto para ser usado con
	 * una autoridad concreta. Es necesario especificar el algoritmo en la invocación
	 * 
	 * @param authority String con la denominación de la autoridad con la que se confeccionarán los sellados
	 * @param algorithm String con el algoritmo a utilizar en el message digest generado para el sellado
	 * @param username Usuario de autenticación
	 * @param password Contraseña de autenticación
	 */
	public TspClient(String authority, String algorithm, String username, String password, boolean verify)
 throws TSPExecutionException {
		super();
		if (authority != null)
			this.authorityName = authority.toLowerCase();
		this.hashAlgorithm = algorithm;
		this.username = username;
		this.password = password;
		this.verifyTimestamp = verify;
        loadConfig();
	}
	
	/**
	 * Constructor para la clase con autenticación por keystore. Construye el objeto para ser usado con una
	 * autoridad concreta. Es necesario especificar el algoritmo en la invocación
	 * 
	 * @param authority String con la denominación de la autoridad con la que se confeccionarán los sellados
	 * @param algorithm String con el algoritmo a utilizar en el message digest generado para el sellado
	 * @param keyStoreBytes Bytes del certificado a utilizar el autenticación TLS
	 * @param password Password necesario para cargar el keystore
	 */
	public TspClient(String authority, String algorithm, byte[] keyStoreBytes, String password, String trustStorePath, String trustStorePassword, boolean verify)
 throws TSPExecutionException {
		super();
		if (authority != null)
			this.authorityName = authority.toLowerCase();
		this.hashAlgorithm = algorithm;
		this.keyStoreBytes = keyStoreBytes;
		this.password = password;
		this.trustStorePath = trustStorePath;
		this.trustStorePassword = trustStorePassword;
		this.verifyTimestamp = verify;
        loadConfig();
	}

	/**
	 * Método que carga la configuración necesaria para conectarse a la tsa.
	 * @throws TSPExecutionException
	 */
	private void loadConfig()
 throws TSPExecutionException {
		InputStream inputStream = null;
		try
		{
			CryptoUtils.registerBCProvider();
			// The constructor flag can only be switched on by configuration, never switched off.
			if (!verifyTimestamp)
				this.verifyTimestamp = isTimestampVerificationEnabled();
            
            // The resource is looked up next to TSPAuthorities under the lowercased authority
            // name. For example, authority "ABC" reads "abc.properties".
            inputStream = TSPAuthorities.class.getResourceAsStream(authorityName + ".properties");
            Properties config = new Properties();
            config.load(inputStream);
            
        	this.policy = config.getProperty("policy");
        	this.url = config.getProperty("url");
        	// An absent or empty auth property skips all credential checks.
        	if (config.getProperty("auth") != null && !config.getProperty("auth").equals(""))
        	{
        		this.authType = config.getProperty("auth");
        		if (authType.equals("1"))
        		{
        			if (username == null || username.equals("") || password == null || password.equals(""))
    					throw new TSPExecutionException("Autoridad TSA requiere autenticacion. Authority: " + authorityName, TSPExecutionException.BASIC_AUTHENTICATION_REQUIRED_ERROR);
        		}
        		else if (authType.equals("2"))
        		{
        			// Auth type 2 needs both the client PKCS#12 (bytes plus password) and the
        			// trust store (path plus password). The three branches cover every missing
        			// combination, so after this block both are present. Only the client side
        			// missing gives certAuthRequired, only the trust store missing gives
        			// sslRepositoryRequired, and both missing gives the combined code.
        			if ((keyStoreBytes == null || password == null || password.equals(""))
        					&& trustStorePath != null && !trustStorePath.equals("") && trustStorePassword != null && !trustStorePassword.equals(""))
    					throw new TSPExecutionException("Autoridad TSA requiere autenticación. Authority: " + authorityName, TSPExecutionException.CERT_AUTHENTICATION_REQUIRED_ERROR);
        			else if ((trustStorePath == null || trustStorePath.equals("") || trustStorePassword == null || trustStorePassword.equals(""))
        					&& keyStoreBytes != null && password != null && !password.equals(""))
    					throw new TSPExecutionException("Autoridad TSA requiere configuración TLS (necesita un jks para confiar en las peticiones). Authority: " + authorityName, TSPExecutionException.SSL_CONF_AUTHENTICATION_REQUIRED_ERROR);
        			else if ((keyStoreBytes == null || password == null || password.equals(""))
        					&& (trustStorePath == null || trustStorePath.equals("") || trustStorePassword == null || trustStorePassword.equals("")))
    					throw new TSPExecutionException("Autoridad TSA requiere autenticacion y configuración TLS (necesita un jks para confiar en las peticiones). Authority: " + authorityName, TSPExecutionException.CERT_AUTHENTICATION_AND_SSL_CONF_AUTHENTICATION_REQUIRED_ERROR);
        		}
	        	else if (authType.equals("3"))
        		{
        			if (keyStoreBytes == null || password == null || password.equals(""))
    					throw new TSPExecutionException("Autoridad TSA requiere autenticacion por PKCS#7. Autority: " + authorityName, TSPExecutionException.TSA_RESPONSE_ERROR);
        		}
        	}
        	// This authority also needs an application OID and id from the crypto section. Both go
        	// into the request extension.
        	if (authorityName.equals("tsarroba"))
        	{
        		appOid = PropertiesManager.getProperty("crypto", "tsarroba_oidapplication");
            	appId = PropertiesManager.getProperty("crypto", "tsarroba_idapplication");
            	if (appOid == null || appId == null)
            		throw new TSPExecutionException("Autoridad TSA requiere especificar un oid de aplicación y un id de aplicación. Authority: " + authorityName);
        	}
        	// custom timeout property
        	String customTimeoutStr = readCustomTimeout();
        	// The crypto section timeout wins over the authority file. It is already known to
        	// parse, so Integer.valueOf cannot fail here. For example, "200" gives 200 ms.
        	if (customTimeoutStr != null)
        	{
        		timeout = Integer.valueOf(customTimeoutStr);
        		logger.debug("TSP - Custom timeout : " + timeout);
        	}
        	else 
        	{
        		// predefined timeout property by file
        		String timeoutStr = config.getProperty("timeout");
        		// The file value is not pre-validated, so a non-integer fails construction with
        		// generalError. -1 means the connection's default timeout is kept, because only
        		// values above 0 are applied.
        		if (timeoutStr != null)
        			timeout = Integer.valueOf(timeoutStr);
        		else
        			timeout = -1;
        	}
		}
		catch (IOException e)
		{
			throw new TSPExecutionException("Autoridad TSA no soportada. Authority: " + authorityName, e, TSPExecutionException.TSA_NOT_SUPPORTED_ERROR);
		}
		catch (Exception e)
		{
			// TSPExecutionException is unchecked here, so the ones thrown above also land in this
			// handler. They reach the caller as generalError, and the specific code survives only
			// in the cause.
			throw new TSPExecutionException("Fallo inicializando generador de TSP. Authority: " + authorityName, e, TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
		}
		finally
		{
			if (inputStream != null) 
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					logger.error2("[Tsp] Error cerrando manejador.", e);
				}
			}
		}
	}
	
	/**
	 * Solicita un sellado de tiempo para el byte[] dado. (Los bytes deberian corresponder al digest de datos binarios).
	 * Se utiliza para ello la autoridad y algoritmo especificados en la invocación.
	 * 
	 * @param sigBytes byte[] de datos a sellar para los que se quiere obtener la firma del TSP. Este array debe ser el
	 *                 resultado de haber aplicado el digest correspondiente a donde se quiere añadir el sellado.
	 * @return byte[] correspondiente al formato de sellado necesario para indicar la sección de sellado de tiempo de
	 *         la firma.
	 */
	public final byte[] requestTimestamp(byte[] sigBytes) throws TSPExecutionException
	{
		TimeStampRequestGenerator tspGen;
		String status = null;
		int statusFailInfo = -1;
		TimeStampRequest request;
		byte[] requestBytes;
		byte[] respBytes;
		TimeStampResp resp;
		int statusCode;
		try
		{
			tspGen = new TimeStampRequestGenerator();
			if (authorityName.equals("tsarroba"))
				tspGen.addExtension(new ASN1ObjectIdentifier(appOid), false, new DEROctetString(appId.getBytes()));

			tspGen.setReqPolicy(policy);
			if (!authorityName.equals("tsarroba"))
				tspGen.setCertReq(true);
			request = tspGen.generate(hashAlgorithm, sigBytes);
			requestBytes = request.getEncoded();

			if (authorityName.equals("tsarroba"))
				respBytes = postTimestampRequestTls(requestBytes);
			else if (authorityName.equals("certicamarapre") || authorityName.equals("certicamarapro"))
			{
				respBytes = requestPkcs7Timestamp(requestBytes);
				// requestPkcs7Timestamp returns null only when it caught a non-Exception
				// Throwable, since Exceptions are rethrown there.
				if (respBytes == null)
					throw new TSPExecutionException("Error generando peticion TSP, error durante la firma de autenticación PKCS#7", TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
			}
			else
				respBytes = postTimestampRequest(requestBytes);

			ASN1InputStream asn1Stream = new ASN1InputStream(new ByteArrayInputStream(respBytes));
			resp = TimeStampResp.getInstance(asn1Stream.readObject());
			// Status 0 (granted) and 1 (grantedWithMods) both count as success.
			if ((statusCode = resp.getStatus().getStatus().intValue()) != 0 && statusCode != 1)
			{
				// Detalles del error
				if (resp.getStatus().getStatusString() != null)
					status = DerUtils.extractString(resp.getStatus().getStatusString().toASN1Primitive());
				
				if (resp.getStatus().getFailInfo() != null)
					statusFailInfo = resp.getStatus().getFailInfo().intValue();

				logger.error("Error en el servicio de TSP - status code : " + statusCode);
				throw new TSPExecutionException("Error en el servicio de TSP - status code : " + statusCode, statusCode, statusFailInfo, status);
	        }
			
			// Only the token is returned, not the whole response.
			respBytes = resp.getTimeStampToken().getEncoded();
			// Verification runs only after the status check and works on the token bytes.
			if (verifyTimestamp && !checkVerifyTimestamp(respBytes))
				throw new TSPExecutionException("Error al verificar el sello de tiempo", TSPExecutionException.TIMESTAMP_TOKEN_VERIFICATION_ERROR);
			return respBytes;
		}
		catch (NoRouteToHostException  e)
		{
            // These network types only arrive from postTimestampRequest and
            // postTimestampRequestTls. requestPkcs7Timestamp wraps every Exception in a
            // TSPExecutionException first, so its connection failures always end as generalError.
            logger.error("Error de conexion a la tsa", e);
            throw new TSPExecutionException("Error de conexion a la tsa", e, TSPExecutionException.TIMESTAMP_UNKNOWN_HOST_ERROR);
        }
        catch (UnknownHostException e)
        {
        	logger.error("Error de conexion a la tsa", e);
            throw new TSPExecutionException("Error de conexion a la tsa", e, TSPExecutionException.TIMESTAMP_UNKNOWN_HOST_ERROR);
        }
        catch (SocketTimeoutException e)
        {
        	logger.error("Error de conexion a la tsa", e);
            throw new TSPExecutionException("Error de timeout a la tsa", e, TSPExecutionException.TIMESTAMP_TIMEOUT_ERROR);
        }
		catch (Exception e)
		{
			// The status TSPExecutionException and the verification failure thrown above are also
			// caught here. They surface as generalError with the original as cause.
			logger.error2("Error en el servicio de TSP", e);
			throw new TSPExecutionException("Error en el servicio de TSP", e, TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
		}
	}
	
	/**
	 * Solicita un sellado de tiempo para el byte[] dado. (Los bytes deberian corresponder al digest de datos binarios).
	 * Se utiliza para ello la autoridad y algoritmo especificados en la invocación.
	 * 
	 * @param sigBytes byte[] de datos a sellar para los que se quiere obtener la firma del TSP. Este array debe ser el
	 *                 resultado de haber aplicado el digest correspondiente a donde se quiere añadir el sellado.
	 * @param format Formato de la respuesta: "pkcst7" devuelve la respuesta completa de la TSA, en otro caso el token
	 *               de sellado
	 * @return byte[] correspondiente al formato de sellado necesario para indicar la sección de sellado de tiempo de
	 *         la firma.
	 */
	public final byte[] requestTimestampAs(byte[] sigBytes, String format) throws TSPExecutionException
	{
		// Unlike requestTimestamp, this method never verifies the token and has no PKCS#7 path.
		// Every authority except the extension one uses postTimestampRequest.
		TimeStampRequestGenerator tspGen = null;
		TimeStampRequest request;
		byte[] requestBytes;
		byte[] respBytes = null;
		String status = null;
		int statusFailInfo = 0;
		
		try
		{
			tspGen = new TimeStampRequestGenerator();
			if (authorityName.equals("tsarroba"))
				tspGen.addExtension(new ASN1ObjectIdentifier(appOid), false, new DEROctetString(appId.getBytes()));

			tspGen.setReqPolicy(policy);
			if (!authorityName.equals("tsarroba"))
				tspGen.setCertReq(true);
			request = tspGen.generate(hashAlgorithm, sigBytes);
			requestBytes = request.getEncoded();

			if (authorityName.equals("tsarroba"))
				respBytes = postTimestampRequestTls(requestBytes);
			else
				respBytes = postTimestampRequest(requestBytes); 
			
			// "pkcst7" returns the complete response bytes after the status check, and any other
			// format returns only the token. A null format fails as generalError.
			if (format.equals("pkcst7"))
			{
				ASN1InputStream asn1Stream = new ASN1InputStream(new ByteArrayInputStream(respBytes));
				TimeStampResp resp = TimeStampResp.getInstance(asn1Stream.readObject());
				int statusCode;
				if ((statusCode = resp.getStatus().getStatus().intValue()) != 0 && statusCode != 1)
		        {
		        	if (resp.getStatus().getStatusString() != null)
		        		status = DerUtils.extractString(resp.getStatus().getStatusString().toASN1Primitive());
		        	
		        	if (resp.getStatus().getFailInfo() != null)
		        		statusFailInfo = resp.getStatus().getFailInfo().intValue();
		        	
		        	logger.error("Estado de la peticion TSP - status code : " + statusCode);
		        	throw new TSPExecutionException("Error en el servicio de TSP - status code : " + statusCode, statusCode, statusFailInfo, status);
		        }
			}
			else
			{					
				ASN1InputStream asn1Stream = new ASN1InputStream(new ByteArrayInputStream(respBytes));
				TimeStampResp resp = TimeStampResp.getInstance(asn1Stream.readObject());

				// The value is either 0 (granted) or 1 (grantedWithMods).
				int statusCode;
				if ((statusCode = resp.getStatus().getStatus().intValue()) != 0 && statusCode != 1)
				{
		            if (resp.getStatus().getStatusString() != null)
		                status = DerUtils.extractString(resp.getStatus().getStatusString().toASN1Primitive());
		            
		            if (resp.getStatus().getFailInfo() != null)
		                statusFailInfo = resp.getStatus().getFailInfo().intValue();
		            
		            logger.error("Estado de la peticion TSP - status code : " + statusCode);
		            throw new TSPExecutionException("Error en el servicio de TSP - status code : " + statusCode, statusCode, statusFailInfo, status);
		        }
		        
		        respBytes = resp.getTimeStampToken().getEncoded();
			}
			return respBytes;
		}
		catch (NoRouteToHostException  e)
		{
            logger.error("Error de conexion a la tsa", e);
            throw new TSPExecutionException("Error de conexion a la tsa", e, TSPExecutionException.TIMESTAMP_UNKNOWN_HOST_ERROR);
        }
        catch (UnknownHostException e)
        {
        	logger.error("Error de conexion a la tsa", e);
            throw new TSPExecutionException("Error de conexion a la tsa", e, TSPExecutionException.TIMESTAMP_UNKNOWN_HOST_ERROR);
        }
        catch (SocketTimeoutException e)
        {
        	logger.error("Error de conexion a la tsa", e);
            throw new TSPExecutionException("Error de timeout a la tsa", e, TSPExecutionException.TIMESTAMP_TIMEOUT_ERROR);
        }
		catch (Exception e)
		{
			logger.error("Error generando peticion TSP", e);
			logger.debug2("", e);
			throw new TSPExecutionException("Error generando peticion TSP", e, TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
		}
	}
	
	/**
	 * Solicita una petición de timestamp tipo PKCS#7.
	 * 
	 * @param requestBytes byte[] con la petición
	 * @return byte[] De respuesta del servidor de timestamp
	 * @throws TSPExecutionException
	 * @throws MalformedURLException
	 */
	private byte[] requestPkcs7Timestamp(byte[] requestBytes) throws TSPExecutionException, MalformedURLException
	{
		URL url = new URL(this.url);
		// The URL and connection are created outside the try, so a malformed URL propagates as
		// MalformedURLException instead of being wrapped.
		HttpURLConnection conexion = UrlConnector.openHttpConnection(url);
		byte[] reply = null;
		OutputStream peticion = null;
        InputStream respuesta = null;
		try
		{
            // Se genera la firma PKCS#7 de la petición
            DocumentSigner docSign = new DocumentSigner();
            docSign.setFormat("PKCS7");
            docSign.setSignatureLevel("ES");
            docSign.setChainCheck(false);
            docSign.setCertificateCheck(false);
            docSign.setRepository("PKCS12");
            
            // Se carga el certificado PKCS#12 necesario para la creación de la firma
            docSign.signingCertificate = CertificateChecker.loadP12Certificate(new ByteArrayInputStream(this.keyStoreBytes), this.password);
            docSign.loadKeyStoreFromStream(new ByteArrayInputStream(this.keyStoreBytes), this.password);
            docSign.setSigningDateValue(new Date());

            // Se establecen los datos sobre los que se va a realizar la firma
            docSign.addStream(new ByteArrayInputStream(requestBytes), false);
            
            // The bytes returned here, not requestBytes, are what gets posted. Content-Length is
            // therefore taken from this array.
            byte[] data = docSign.signWithAlias(this.password);
            
            conexion.setAllowUserInteraction(false);
            conexion.setDoInput(true);
            conexion.setDoOutput(true);
            conexion.setUseCaches(false);
            if(timeout > 0){
            	conexion.setConnectTimeout(timeout);
            	conexion.setReadTimeout(timeout);
            }
            
            // setFollowRedirects is static and switches redirects off for every HttpURLConnection
            // in the JVM.
            HttpURLConnection.setFollowRedirects(false);
            conexion.setRequestMethod("GET");
            conexion.setRequestProperty("Content-Length", Integer.toString(data.length));
            conexion.setRequestProperty("Content-Type", "application/timestamp-query");
            peticion = conexion.getOutputStream();
            peticion.write(data);
            conexion.connect();
            peticion.close();
            
            // Respuesta
            int returncode = conexion.getResponseCode();
            if (returncode != 200)
            	throw new TSPExecutionException("Petición no aceptada. Returned Code: " + returncode);
            
            if (conexion.getContentType() == null || !conexion.getContentType().equals("application/timestamp-reply"))
            	throw new TSPExecutionException("Tipo de la respuesta errónea");
            
            respuesta = conexion.getInputStream();
            // A chunked reply carries no Content-Length, so it is read until end of stream with a
            // 1024-byte buffer.
            if (conexion.getHeaderField("Transfer-Encoding") != null && conexion.getHeaderField("Transfer-Encoding").equals("chunked"))
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] reply1 = new byte[1024];
                int read = 0;
                while ((read = respuesta.read(reply1)) != -1)
                    baos.write(reply1, 0, read);
                reply = baos.toByteArray();    
            }
            else
            {
                int len = conexion.getContentLength();
                
                // A missing length (-1) or an explicit 0 is rejected before allocating the buffer.
                if (len <= 0)
                	throw new TSPExecutionException("La respuesta obtenida está vacía");
                
                reply = new byte[len];
                int totalRead = 0;
                int nread;
                while ((nread = respuesta.read(reply, totalRead, len - totalRead)) != -1)
                {
                    totalRead += nread;
                    if (totalRead == len)
                        break;
                }

                // A short read is only logged, and the unread tail stays zero. For example, with
                // len 3000 and a stream ending after 2500 bytes, the last 500 bytes are zeros.
                if (totalRead != len)
                    logger.debug("No se ha podido obtener toda la respuesta timestamp");
                
                respuesta.close();
            }
            conexion.disconnect();
		}
        catch (Exception e)
		{
            logger.error("Error generando peticion TSP", e);
            throw new TSPExecutionException("Error generando peticion TSP", e, TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
        }
		catch (Throwable e)
		{
			// Errors are logged and swallowed, and the method then returns a null reply, which the
			// caller turns into a generalError.
			logger.error("Error generando peticion TSP", e);
		}
		finally
		{
			close(peticion, respuesta, conexion);
		}
		return reply;
    }

	/**
	 * Solicita una petición de timestamp sobre httpURLConnection, autenticando con usuario y contraseña o con
	 * certificado TLS según el tipo de autenticación configurado.
	 * 
	 * @param requestBytes byte[] con la petición
	 * @return byte[] De respuesta del servidor de timestamp
	 * @throws TSPExecutionException
	 * @throws IOException
	 */
	private byte[] postTimestampRequest(byte[] requestBytes) throws TSPExecutionException, IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException
	{
		// Url del servicio
		URL url = new URL(this.url);
		HttpURLConnection connection = UrlConnector.openHttpConnection(url);
		
		// Autenticación
		if (this.authType != null && !this.authType.equals("") && !this.authType.equals("0") && !this.authType.equals("2") && !this.authType.equals("3"))
		{
    		// Se prepara la conexión con el servidor de timestamp si se requiere autenticación básica
    		// 1: Básica
    		// 2: Autenticación por certificado
    		// 3: PKCS#7
    		String authString = this.username + ":" + this.password;
    		authString = "Basic " + java.util.Base64.getEncoder().encodeToString(authString.getBytes());
            connection.setRequestProperty("Authorization", authString);

		}
		else if (this.authType != null && !this.authType.equals("") && this.authType.equals("2"))
		{
			// The plain connection opened above is replaced by an HTTPS one. loadConfig guarantees
			// that both the trust store settings and the client keystore are present for this auth
			// type.
			connection = UrlConnector.openHttpsConnection(url);
			((HttpsURLConnection)connection).setSSLSocketFactory(TspClient.createSslSocketFactory(this.keyStoreBytes, this.password, this.trustStorePath, this.trustStorePassword));
		}
		
		// Parametros para solicitar la petición del timestamp
		connection.setAllowUserInteraction(false);
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		if(timeout > 0){
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
		}
		HttpURLConnection.setFollowRedirects(false);
		connection.setRequestMethod("GET");
		connection.setRequestProperty("Content-Length", Integer.toString(requestBytes.length));
		connection.setRequestProperty("Content-Type", "application/timestamp-query");
        
	 	// Enviamos la petición de timestamp
		OutputStream os = null;
		InputStream responseStream = null;
		try
		{
		os = connection.getOutputStream();
		os.write(requestBytes);
		connection.connect();
		os.close();
		
		// Recuperamos el resultado
		int returncode = connection.getResponseCode();
		if (returncode != 200)
			throw new TSPExecutionException("Petición no aceptada. Returned Code: " + returncode);
   		if (connection.getContentType() == null || !connection.getContentType().equals("application/timestamp-reply"))
    		throw new TSPExecutionException("Tipo de la respuesta errónea");
        	
        byte[] resp;
        responseStream = connection.getInputStream();
        if (connection.getHeaderField("Transfer-Encoding") != null && connection.getHeaderField("Transfer-Encoding").equals("chunked"))
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] reply = new byte[1024];
            int read = 0;
            while ((read = responseStream.read(reply)) != -1)
                baos.write(reply, 0, read);
            resp = baos.toByteArray();    
        }
        else
        {
            int len = connection.getContentLength();
            if (len <= 0)
                throw new TSPExecutionException("La respuesta obtenida está vacía");

            resp = new byte[len];
            int totalRead = 0;
            int nread;
            while ((nread = responseStream.read(resp, totalRead, len - totalRead)) != -1)
            {
                totalRead += nread;
                if (totalRead == len)
                    break;
            }

            if (totalRead != len)
                logger.debug("No se ha podido obtener toda la respuesta timestamp");
            
            responseStream.close();
        }
        connection.disconnect();
        return resp;
		}
		finally
		{
			close(os, responseStream, connection);
		}
    }

	/**
	 * Solicita una petición de timestamp sobre una conexión HTTPS usando el certificado como acceso al mismo.
	 * 
	 *	@param requestBytes	byte[] con la petición
	 * @return byte[] De respuesta del servidor de timestamp
	 * @throws TSPExecutionException 
	 * @throws NoSuchAlgorithmException 
	 * @throws KeyStoreException 
	 * @throws KeyManagementException 
	 */
	private byte[] postTimestampRequestTls(byte[] requestBytes) throws TSPExecutionException, IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException
	{
		URL url = new URL(this.url);
		HttpsURLConnection connection = UrlConnector.openHttpsConnection(url);
		// The hostname argument plays no part; acceptance depends only on the trust store lookup.
		connection.setHostnameVerifier(new KeystoreHostnameVerifier());
		connection.setSSLSocketFactory(TspClient.createSslSocketFactory(this.keyStoreBytes, this.password, this.trustStorePath, this.trustStorePassword));
    		
		// Parametros para solicitar la petición del timestamp
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setRequestProperty("Content-Type", "application/timestamp-query");
		connection.setRequestProperty("Content-Transfer-Encoding", "binary");
		if(timeout > 0){
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
		}
    		
		// Enviamos la petición de timestamp
		OutputStream os = null;
		InputStream respuesta = null;
		try
		{
		os = connection.getOutputStream();
		os.write(requestBytes);
		connection.connect();
		os.close();
    		
		// Recuperamos el resultado
		int returncode = connection.getResponseCode();
		if (returncode != 200)
			throw new TSPExecutionException("Petición no aceptada. Returned Code: " + returncode);
		if (connection.getContentType() == null || !connection.getContentType().equals("application/timestamp-reply"))
			throw new TSPExecutionException("Tipo de la respuesta errónea");

        // Unlike postTimestampRequest, this path has no chunked branch. A
        // chunked reply reports -1 here and is rejected as empty.
        int len = connection.getContentLength();
        if (len <= 0)
            throw new TSPExecutionException("La respuesta obtenida está vacía");

        byte[] data;
        respuesta = connection.getInputStream();
        data = new byte[len];
        int totalRead = 0;
        int nread;
        while ((nread = respuesta.read(data, totalRead, len - totalRead)) != -1)
        {
            totalRead += nread;
            if (totalRead == len)
                break;
        }

        if (totalRead != len)
            logger.debug("No se ha podido obtener toda la respuesta timestamp");
            
        respuesta.close();
        connection.disconnect();
        return data;
		}
		finally
		{
			close(os, respuesta, connection);
		}
    }

	/** Closes what a request left open: its streams, then its connection. */
	private static void close(OutputStream out, InputStream in, HttpURLConnection connection)
	{
		try
		{
			if (out != null)
				out.close();
			if (in != null)
				in.close();
		}
		catch (IOException e)
		{
			logger.error2("[Tsp] Error cerrando manejador.", e);
		}
		connection.disconnect();
	}

	/**
	 * Crea un socket factory para la conexión HTTPs.
	 */
	private static SSLSocketFactory createSslSocketFactory(byte[] keyStoreBytes, String password, String trustStorePath, String trustStorePassword) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException 
	{
		SSLContext ctx = null;
		InputStream keyStoreStream = null;
		try
		{
			keyStoreStream = new ByteArrayInputStream(keyStoreBytes);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			KeyStore ks = KeyStore.getInstance("PKCS12");
			// The client PKCS#12 is opened with the same password for the store and for its
			// private key, and a null password fails here.
			ks.load(keyStoreStream, password.toCharArray());
			kmf.init(ks, password.toCharArray());
			// The connection trusts its own jks, not the JVM-wide trust store properties.
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			try (InputStream trustStoreStream = new FileInputStream(trustStorePath))
			{
				trustStore.load(trustStoreStream, trustStorePassword.toCharArray());
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trustStore);
			ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom());
		}
		catch (Exception e)
		{
			logger.debug("[getFactory] Error estableciendo el keystore para TLS de sellado de tiempo.", e);
			// Rethrowing the caught Exception compiles because only the declared checked types can
			// reach this point.
			throw e;
		}
		return ctx.getSocketFactory();
	}
	
	/**
	 * Verificador de hosts para la autenticación mediante certificado TLS. Acepta la conexión si el certificado
	 * propio del servidor (el primero de la cadena presentada) está en el jks de confianza configurado.
	 */
	public final class KeystoreHostnameVerifier implements HostnameVerifier
	{
		private TspClient tspClient = null;
		
		public KeystoreHostnameVerifier()
		{
			this.tspClient = TspClient.this;
		}
	
		@Override
		public final boolean verify(String hostname, SSLSession session)
		{
			boolean exists = false;
			X509Certificate cert2Check = null;
			InputStream jksTMF = null;
			KeyStore trustStore = null;

			try
			{
				// Carga del jks
				jksTMF = new FileInputStream(tspClient.trustStorePath);
				trustStore = KeyStore.getInstance("JKS");
				trustStore.load(jksTMF, tspClient.trustStorePassword.toCharArray());
			
				Enumeration<String> enuma = trustStore.aliases();
				// Comparación
				final Certificate[] cert = session.getPeerCertificates();
				if (cert != null && cert.length > 0 && cert[0] instanceof X509Certificate)
				{
					cert2Check = ((X509Certificate) cert[0]);
					String alias;
					while (enuma.hasMoreElements())
					{
						alias = enuma.nextElement();
						// Acceptance requires the server's leaf certificate to equal an entry in
						// the trust store exactly.
						if (cert2Check.equals(trustStore.getCertificate(alias)))
						{
							exists = true;
							break;
						}
					}
				}
			}
			catch (Exception e)
			{
				// Any failure, such as an unreadable file, a wrong password or missing peer
				// certificates, rejects the connection.
				exists = false;
			}
			finally
			{
				try
				{
					if (jksTMF != null)
					{
						jksTMF.close();
					}
				}
				catch (IOException e)
				{
					logger.error2("[Tsp] Error cerrando manejador.", e);
				}
			}
			return exists;
		}
	}

	/**
	 * Solicita un sellado de tiempo para el byte[] dado. (Los bytes deberian corresponder a datos binarios). Se utiliza
	 * para ello la autoridad y algoritmo especificados en la invocación.
	 * 
	 * @param sigBytes byte[] de datos a sellar para los que se quiere obtener la firma del TSP
	 * @return byte[] correspondiente al formato de sellado necesario para indicar la sección de sellado de tiempo de
	 *         la firma.
	 */
	public final byte[] requestTimestampForData(byte[] sigBytes) throws TSPExecutionException
	{
		MessageDigest md;
		byte[] digestedData = null;
		try
		{
			// The same hashAlgorithm string feeds both MessageDigest and the request generator, so
			// both must accept it. The SHA1 constructors store the OID string, not a name like
			// "SHA-1".
			md = MessageDigest.getInstance(this.hashAlgorithm);
			md.update(sigBytes);
			digestedData = md.digest();
		}
		catch (Exception e)
		{
			throw new TSPExecutionException("Error generando el digest del mensaje", e, TSPExecutionException.TIMESTAMP_GENERAL_ERROR);
		}

		return requestTimestamp(digestedData);
	}
	
	/**
	 * Método que verifica la estampa de tiempo.
	 *
	 * @param timestamp timestamp a verificar
	 * @return true si la verificación es correcta
	 */
    protected static boolean checkVerifyTimestamp(byte[] timestamp)
    {
    	boolean result = false;
    	TSPVerify verifier;
    	try
    	{
	    	verifier = new TSPVerify();
	    	verifier.init(timestamp);
	
	        // Success requires the verifier to report exactly 1. Any other value, or any
	        // exception, yields false.
	        if (verifier.getResFinal() == 1)
	        	result = true;
	        else
	        	logger.error("[checkVerifyTimeStamp] Error en la verificacion del sello de tiempo, resultado : " + verifier.getResFinal());
    	}
    	catch (Exception e) {
    		logger.error2("Error verificando el sello de tiempo", e);
		}
    	return result;
    }
    
	/**
	 * Método que comprueba la propiedad necesaria para verificar la estampa de tiempo.
	 * @return true si la propiedad verifytimestamp de la sección crypto vale "true"
	 */
    protected static boolean isTimestampVerificationEnabled()
    {
        boolean result = false;
        String val = null;
        try
        {
        	val = PropertiesManager.getProperty("crypto", "verifytimestamp");
            // Only the exact lowercase value "true" enables verification, so "TRUE" or "yes" leave
            // it off.
            if (val != null && val.equals("true"))
            	result = true;
        }
        catch (Exception e)
        {
        	logger.error("Error comprobando propiedad verificacion de sellado de tiempo", e);
        }
        return result;
    }
    
	/**
	 * Método que obtiene el timeout customizado en caso de poder ser parseado a un int.
	 * <br>Para definir un timeout custom hay que definir la propiedad: customtimestamptimeout dentro de la sección crypto.
	 * <br>Ejemplo:
	 * <br>[crypto]
	 * <br>	customtimestamptimeout = 200
	 * @return el valor de la propiedad si puede parsearse a un int, null en caso contrario
	 */
    private static String readCustomTimeout(){
		String customTimeoutValue = null;
		
		try {
			customTimeoutValue = PropertiesManager.getProperty("crypto", "customtimestamptimeout");
			try{
				if (customTimeoutValue != null) {
					// The parsed value is discarded; this only filters out non-integer values. For
					// example, "abc" yields null and the properties file timeout is used instead.
					Integer.valueOf(customTimeoutValue);
				}
			}catch(NumberFormatException nfe){
				customTimeoutValue = null;
			} 
			
		} catch (Exception e) {
			logger.error2("Error al obtener la propiedad 'customtimestamptimeout'", e);
		}
		return customTimeoutValue;
	}
}
