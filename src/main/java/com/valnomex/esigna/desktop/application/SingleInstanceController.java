package com.valnomex.esigna.desktop.application;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.gui.framework.ESignaApplicationException;
import com.valnomex.esigna.api.util.Base64Improved;
import com.valnomex.esigna.api.util.Conversions;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.application.manager.socket.SocketFactory;
import com.valnomex.esigna.product.config.Config;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Esta clase permite iniciar al vida de la aplicación enviandones un enlace
 * desde un navegador o leyendo una parametro de la linea de comando.
 * <p>
 * Lo primero que hacemos es intentar inicar un servidordr sockets, y si puede
 * iniciar ese servidor es que somos la paliación y por tanto la primera
 * instancia.
 * <p>
 * Pero si no se puede iniciar el servidor es que ya hay otra aplicación abierta
 * y por tanto saldría un error. Por tanto mejor enviamos el en lace a la otra
 * aplicación y le forzamos a subir.
 */
public class SingleInstanceController {
	
	/**
	 * Constantes importantes para esta clase.
	 */
	private static final String			LOCAL_SERVER_NAME				= "localhost";
	
	private static final String			ALIVE_MESSAGE					= "alive";
	private static final String			TIME_CONSUMED_MESSAGE			= "time";
	private static final LogToolbox		log								= LogToolbox
			.createLogInstance(SingleInstanceController.class.getName());
	
	private static String				trustorePath					= (Config.getResourcesPath() + File.separator + "truststore.jks");
	
	private static String				trustorePassword				= PropertiesManager.getPropertyOrDefault("trust-config", "ssltruststorepass", "MTIzNDU2Nzg=");

	private static ServerSocket			socket;
	
	private static Integer				defaultCheckPortIsAliveTimeOut	= DesktopProductProperties.getApplicationCheckIsPortAliveTimeOut();
	
	private static String				userName						;
	
	static {
		if (defaultCheckPortIsAliveTimeOut == null) {
			defaultCheckPortIsAliveTimeOut = 300;
		}
		
		SingleInstanceController.userName = System.getProperty("user.name");
	}
	/**
	 * Este metodo lo ejecutamos la primera vez cuando iniciamos la aplicación.
	 * <p>
	 * Miramos si hay un puerto libre y entonces es la primera instancia.
	 * <p>
	 * Sino pasamos al segundo metodo de intentar enviar el enlace a la segunda
	 * instancia.
	 * <p>
	 * Y sino es que no arranca nunca.
	 * 
	 * @param callback El metodo a llamar cuando se arranca un enlace.
	 * @throws ESignaApplicationException Si no queda ningun puerto en el rango.
	 * 
	 */
	public static void tryExecute(String link, InstanceCallback callback, int port, int maxport) throws ESignaApplicationException, Exception {
		try {
			if(port > maxport) {
				throw new ESignaApplicationException("Error de comunicacion general, no se puede iniciar ningun puerto en el rango : ["+DesktopProductProperties.getApplicationInstancePort(link)+" , "+maxport+"]");
			}
			socket = SocketFactory.createServerSocket(port, false, trustorePath, trustorePassword);
			
			// Si hemos podido iniciar el servidor entonces lo que pasamos es la primera instancia
			
			DesktopProductProperties.setApplicationLastKnownPort(port);
			DesktopProductProperties.saveProperties(Config.getAppPropertiesPath());
			
			callback.onFirstInstance(link);
			
			waitLinks(socket, callback);

			log.debug("[ELINK] eSignaDesktop arrancado  onFirstInstance en el puerto : " + port);
			
		} catch (ESignaApplicationException eappex) {
			throw eappex;
		} catch (Exception ex) {
			//existe la aplicacion abierta, enviamos el contenido de la URL
			try {
				Thread.sleep(1000);
				log.debug("[ELINK] Comprobamos si el puerto : "+port+" esta libre");
				if(!checkPortItsAlive(port)) {
					log.debug("[ELINK] El puerto "+port+" esta ocupado por otra aplicación, probamos otro.");
					port++;
					tryExecute(link, callback, port, maxport);
				} else {
					log.debug("[ELINK] Enviamos el enlace : "+link);
					log.debug("[ELINK] al puerto : "+port);
					sendLink(link, port);
					eSignaDesktop.closeApplicationNotifiers();
				}
			}catch(Exception esx) {
				log.errorWithTrace("Error al iniciar comunicacion SingleInstance por el puerto : "+port,esx);
				throw esx;
			}
		}
	}

	/**
	 * Chequeamos si existe una instancia abierta de eSignaDesktop del mismo usuario en el puerto.
	 * @param port el puerto a comprobar
	 * @return true si la respuesta indica ese puerto y el mismo usuario, otro caso false.
	 */
	private static boolean checkPortItsAlive(int port) {
		Socket s;
		Boolean alive = false;
		log.debug("Url local " + InetAddress.getLoopbackAddress());
		try {
			s = new Socket(InetAddress.getLoopbackAddress(),port);		
			try {
				
				long initTime = System.currentTimeMillis();
				log.debug("Timer : "+initTime);
				s.setSoTimeout(defaultCheckPortIsAliveTimeOut);
				s.setTcpNoDelay(true);
				
				PrintWriter out = new PrintWriter(s.getOutputStream(), true);
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));

				out.println("alive" + ":" + initTime);
				
				String response = in.readLine();
				long endtime = (System.currentTimeMillis() - initTime);
				log.debug("Timer end : "+endtime);
				if (response != null) {
					SingleInstanceMessage siM = SingleInstanceMessage.decodeObject(response);
					if (siM != null && siM.port == port) {
						if (siM.userName.equals(userName)) {
							log.debug("[ELINK] recibimos respuesta de eSignaDesktop, puerto a escucha de peticiones : "+response);
							alive = true;
						}else {
							log.debug("[ELINK] recibimos respuesta de eSignaDesktop, el usuario es diferente, current : "+userName+" received : "+siM.userName);
							alive = false;
						}
					}else {
						log.debug("[ELINK] recibimos respuesta de otra aplicacion, mensaje recibido : "+response);
						alive = false;
					}
				}else {
					log.debug("[ELINK] recibimos respuesta de otra aplicacion, mensaje recibido : "+response);
					alive = false;
				}
				
			}
			finally {
				s.close();
			}
		}
		catch (Exception ex) {
			log.errorWithTrace("Error durante el envio del mensaje al puerto  "+port+" url local "+InetAddress.getLoopbackAddress(), ex);
			alive = false;
		}
		return alive;
	}

	/**
	 * Este metodo envia el enlace a la primera instancia.
	 * @param link El enlace que enviamos.
	 * @param port El puerto de la primera instancia.
	 */
	private static void sendLink(final String link, final int port) {
		try {
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(),port)) {
				s.getOutputStream().write(link.getBytes());
			}
		}
		catch (Exception ex) {
			log.errorWithTrace("Error durante el envio del mensaje al puerto : "+ port, ex);
		}
	}
	
	/**
	 * Este metodo inicia un BufferedReader en un hilo para esperar la llegada
	 * de enlaces. Y cuando llega uno entonces ejecutamos el método porque es
	 * que ha llegado un enlace. Recordamos que es sólo una línea. Por tanto un
	 * solo enlace.
	 * 
	 * @param socket El socket servidor
	 * @param callback El método a llamar cuando le llega un enlace.
	 */
	private static void waitLinks(ServerSocket socket, InstanceCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Long lastTimeConsumed = 0L;
				try {
					while (true) {
						Socket clientSocket = socket.accept();
						clientSocket.setTcpNoDelay(true);
						PrintWriter out = new PrintWriter(clientSocket.getOutputStream(), true);
						try (BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()))) {
							String message;
							while ((message = in.readLine()) != null) {
								if(message != null && message.startsWith(ALIVE_MESSAGE)) {
									log.debug("[ELINK] Recibimos request alive : "+message);
									
									Long sendTime = Long.valueOf(message.substring(ALIVE_MESSAGE.length()+1, message.length()));
									
									lastTimeConsumed = (System.currentTimeMillis() - sendTime);
									log.debug("[ELINK] Tiempo consumido : "+lastTimeConsumed);
									log.debug("[ELINK] Devolvemos el puerto utilizado : "+socket.getLocalPort());
									SingleInstanceMessage siM = new SingleInstanceMessage();
									siM.port = socket.getLocalPort();
									siM.userName = userName;
									out.println(SingleInstanceMessage.encodeObject(siM));
								}else if(message != null && message.startsWith(TIME_CONSUMED_MESSAGE)) {
									try {
										//si el tiempo ha sido parseado y excede con 10 milisegundos al timeout lo reportamos para verificarlo
										Long timeConsumed = Long.valueOf(message.substring(TIME_CONSUMED_MESSAGE.length()+1, message.length()));
										if((timeConsumed + 10) >= defaultCheckPortIsAliveTimeOut) {
											log.debug("[ELINK]tiempo consumido sobrepasado : "+timeConsumed);
											log.debug("[ELINK]defaultCheckPortIsAliveTimeOut : "+defaultCheckPortIsAliveTimeOut);
										}
									}catch(Exception ex) {
										log.errorWithTrace("Error al parsear el tiempo consumido en comprobar alive", ex);
									}
									log.debug("[ELINK] Recibimos request time: "+message);
								}else {
									log.debug("[ELINK] Recibimos el enlace : "+message);
									callback.onLinkReceived(message);
								}
							}
						}
						catch (Exception clientEx) {
							String exMessage = clientEx.getMessage();
							if (clientEx instanceof SocketException && exMessage != null && exMessage.contains("recv failed") && lastTimeConsumed >= defaultCheckPortIsAliveTimeOut) {
								throw clientEx;
							}
							log.errorWithTrace("Error al atender la conexion en waitLinks :", clientEx);
						}
						finally {
							out.close();
						}
					}
				}
				catch (SocketException ex) {
					log.errorWithTrace("Error en waitLinks a la espera de peticiones :", ex);
					//probable Caused by: java.net.SocketException: Connection timed out: recv failed
					String message = ex.getMessage();
					if(message != null && !message.isEmpty() && message.contains("recv failed") && lastTimeConsumed >= defaultCheckPortIsAliveTimeOut) {
						log.error("Cerramos la aplicacion");
						eSignaDesktop.closeApplicationNotifiers();
						eSignaDesktop.closeApplication();
					}
				}
				catch (Exception ex) {
					log.errorWithTrace("Error en waitLinks a la espera de peticiones :", ex);
				}
			}
		}).start();
	}
	
	/**
	 * Este metodo nos dice cuando hay una segunda instancia y entonces
	 * recibimos su enlace.
	 */
	public interface InstanceCallback {
		void onFirstInstance(String link);
		
		void onLinkReceived(String link);
	}
	
	/**
	 * Cierra el socket creado por el controlador.
	 */
	public static void close() {
		try {
			if(socket!=null && !socket.isClosed()) {
				socket.close();
			}
		}
		catch(Exception ex) {
			log.errorWithTrace("Error al cerrar el socket SingleInstanceController", ex);
		}
	}


	
	public static class SingleInstanceMessage implements Serializable {
		
		public int port;
		public String userName;
		
		public static String encodeObject(SingleInstanceMessage object) throws Exception {
			String objectEncoded = null;
			XMLEncoder encoder = null;
			ByteArrayOutputStream bos = null;
			
			try {
				final Base64Improved b64 = new Base64Improved();
				
				bos = new ByteArrayOutputStream();
				encoder = new XMLEncoder(bos);
				encoder.writeObject(object);
				encoder.close();
				objectEncoded = new String(b64.encodeToBase64(bos.toByteArray(), 0));
				
				return objectEncoded;
			}
			catch (Exception ex) {
				throw ex;
			}
		}
		
		public static SingleInstanceMessage decodeObject(String object) throws Exception {
			SingleInstanceMessage objectDecoded = null;
			XMLDecoder decoder = null;
			
			try {
				if (object != null) {
					byte[] bytes = Conversions.base64ToBytes(object);
					checkMessageXml(bytes);
					decoder = new XMLDecoder(new ByteArrayInputStream(bytes), null, null,
							SingleInstanceMessage.class.getClassLoader());
					objectDecoded = (SingleInstanceMessage) decoder.readObject();
				}else {
					log.error("Error, empty SingleInstanceMessage");
				}
				return objectDecoded;
			}
			catch (Exception ex) {
				throw ex;
			}
		}
		
		private static void checkMessageXml(byte[] xml) throws Exception {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			NodeList elements = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getElementsByTagName("*");
			for (int i = 0; i < elements.getLength(); i++) {
				Element element = (Element) elements.item(i);
				if (!Arrays.asList("java", "object", "void", "string", "int", "null").contains(element.getTagName())) {
					throw new Exception("SingleInstanceMessage no valido : " + element.getTagName());
				}
				NamedNodeMap attributes = element.getAttributes();
				for (int j = 0; j < attributes.getLength(); j++) {
					String name = attributes.item(j).getNodeName();
					String value = attributes.item(j).getNodeValue();
					boolean allowed = name.equals("id") || name.equals("idref")
							|| (i == 0 && name.equals("version"))
							|| (name.equals("class") && (value.equals(SingleInstanceMessage.class.getName()) || (i == 0 && value.equals(XMLDecoder.class.getName()))))
							|| (name.equals("method") && Arrays.asList("getField", "get", "set").contains(value));
					if (!allowed) {
						throw new Exception("SingleInstanceMessage no valido : " + name + "=" + value);
					}
				}
			}
		}
	}
}
