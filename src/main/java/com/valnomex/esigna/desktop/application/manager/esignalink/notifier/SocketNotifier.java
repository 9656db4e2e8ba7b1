/*
 * Hands status updates, keyed by token, to a browser that polls a local HTTP port. updateStatus
 * stores the latest status per token and wakes any waiting requests. A background thread accepts
 * connections and passes each one to a pool of ten workers. A worker parses the request on a task
 * thread and, for a GET with a token, writes a JavaScript callback holding that token's pending
 * status, or else waits up to five seconds and closes without a reply. One shared instance is kept
 * and is rebuilt when the port or the secure flag changes.
 */
package com.valnomex.esigna.desktop.application.manager.esignalink.notifier;

import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.application.manager.esignalink.SocketRequest;
import com.valnomex.esigna.desktop.application.manager.socket.SocketFactory;
import com.valnomex.esigna.plataforma.tokencheck.client.runtime.ClientStatus;
import com.valnomex.esigna.product.config.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpException;

public class SocketNotifier implements IStatusNotifier {

	public static final int DEFAULT_SOCKET_NOTIFIER_PORT = 38300;
	protected static SocketNotifier instance = null;
	/**
	 * Milliseconds, used for the accept timeout, the wait for updates and the join on each
	 * request's task thread.
	 */
	public static final int DEFAULT_SOCKET_TIME_OUT = 5000;
	private ServerSocket socket;
	private static final String JS_FUNCTION_CALLBACK = "window.eSignaDesktopCallback";
	@SuppressWarnings("unused")
	private static final String TOKEN_PARAMETER = "token";
	private int socketPort;
	private boolean isSecureSocket;
	/**
	 * The store path and password are passed to SocketFactory when the server socket is built.
	 */
	private static String trustorePath = Config.getResourcesPath() + File.separator + "truststore.jks";
	private static String trustorePassword = PropertiesManager.getPropertyOrDefault("trust-config", "ssltruststorepass",
			"MTIzNDU2Nzg=");
	/**
	 * Holds the latest unread status per token; a newer update replaces an unread one, and reading
	 * removes it, so each status is handed out at most once.
	 */
	private Map<String, ClientStatus> pendingUpdates;
	private static final int THREAD_POOL_SIZE = 10;

	/**
	 * Static and shared by all instances; each worker is held for up to about five seconds per
	 * connection, so more than ten connections wait in the unbounded queue.
	 */
	private static ExecutorService threadPool = new ThreadPoolExecutor(THREAD_POOL_SIZE, THREAD_POOL_SIZE, 60L, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	/**
	 * Every waiting request waits on this monitor, and each insert wakes all of them, whatever
	 * token they asked for.
	 */
	private final Object waitLock = new Object();

	private static final LogToolbox log = LogToolbox.createLogInstance(SocketNotifier.class.getName());

	public static SocketNotifier getInstance(int socketPort, boolean secureSocket)
			throws IOException, InterruptedException, Exception {
		// For example, an instance on 38300 without TLS that is asked for 38300 with TLS is
		// rebuilt: the old socket is closed, which ends its accept loop, and unread updates are
		// lost because the new instance has its own map.
		if (instance == null || socketPort != instance.socketPort || instance.isSecureSocket != secureSocket) {
			if (instance != null && instance.socket != null && !instance.socket.isClosed()) {
				instance.socket.close();
				log.debug("Cerramos socket anterior en el puerto " + instance.socketPort + " y abrimos otro en el "
						+ socketPort);
			}
			instance = new SocketNotifier(socketPort, secureSocket);
		}

		return instance;

	}

	private SocketNotifier(int socketPort, boolean secureSocket) throws IOException, InterruptedException, Exception {
		this.socketPort = socketPort;
		this.isSecureSocket = secureSocket;
		socket = SocketFactory.createServerSocket(socketPort, secureSocket, trustorePath, trustorePassword);
		// The timeout makes accept return every five seconds, so the accept loop can notice a
		// closed socket; AcknowledgementChecker's attempts end on the same timeout.
		socket.setSoTimeout(DEFAULT_SOCKET_TIME_OUT);

		pendingUpdates = new ConcurrentHashMap<String, ClientStatus>();

		startSocketThread(socket);

	}

	// We start the following thread to continuously wait connections from clients
	// (browser).
	private void startSocketThread(final ServerSocket socket) {
		new SocketThread(socket).start();
	}

	/**
	 * Sets the new status as pending for the token and wakes up the waiting
	 * connections; it is given to the client in a subsequent request.
	 */
	@Override
	public void updateStatus(String token, ClientStatus status)
			throws IOException, InterruptedException, HttpException, Exception {
		insertStatusUpdate(token, status);
	}

	private void insertStatusUpdate(String token, ClientStatus status) {
		synchronized (waitLock) { // sincronizamos el método notify para que avise del cambio a las
									// conexiones abiertas
			log.warn("Insertamos nuevo estado: " + status.getAppStatus() + " (" + status.getStatusMessage() + ")");
			pendingUpdates.put(token, status);
			this.waitLock.notifyAll();
		}
	}

	private boolean hasStatusUpdates(String token) {
		return (pendingUpdates.containsKey(token));
	}

	private ClientStatus takeStatusUpdate(String token) {
		// Must follow a true hasStatusUpdates; with no entry, remove returns null and the log line
		// throws NullPointerException.
		ClientStatus status = pendingUpdates.remove(token);

		log.warn("Obtenemos estado pendiente: " + status.getAppStatus());
		return status;
	}

	private void writeStatus(ClientStatus status, Socket s) throws InterruptedException, IOException {
		// Line breaks are removed so that the JavaScript string literal stays on one line.
		if (status.getSerializedObjectResponse() != null) {
			status.setSerializedObjectResponse(status.getSerializedObjectResponse().replaceAll("\r", "")
					.replaceAll("\n", "").replaceAll("\r\n", ""));
		}

		// For app status X, code 200, message It's and no serialized object, the body is
		// window.eSignaDesktopCallback('X', 200, 'It\'s', ''); escaping keeps quotes from ending
		// the literal.
		String msg = String.format("%s('%s', %d, '%s', '%s');", JS_FUNCTION_CALLBACK, status.getAppStatus().toString(),
				status.getStatusCode(), StringEscapeUtils.escapeJavaScript(status.getStatusMessage()),
				status.getSerializedObjectResponse() != null
						? StringEscapeUtils.escapeJavaScript(status.getSerializedObjectResponse())
						: "");

		// Closing the socket's output stream also closes the socket itself.
		try (OutputStream os = s.getOutputStream()) {
			String response = buildResponse(200, "OK", msg);
			os.write(response.getBytes());
		}
	}

	/**
	 * Package-private so that AcknowledgementChecker can accept on the same server socket.
	 */
	ServerSocket getSocket() {
		return this.socket;
	}

	/**
	 * Build response using text/javascript type
	 */
	public static String buildResponse(int statusCode, String statusMessage) {
		return buildResponse(statusCode, statusMessage, "");
	}

	/**
	 * Build response using text/javascript type
	 */
	public static String buildResponse(int statusCode, String statusMessage, String body) {
		// Content-Length counts bytes in the default charset, matching the getBytes used when the
		// response is written; a body of ab gives Content-Length: 2, and an empty body gives 0.
		return String.format(
				"HTTP/1.1 %d %s\n" + "Date: Fri, 31 Dec 2003 23:59:59 GMT\n" + "Content-Type: text/javascript\n"
						+ "Access-Control-Allow-Origin: *\n" + "Content-Length: %d\n"
						+ "\n" + "%s",
				statusCode, statusMessage, body.getBytes().length, body);
	}

	/**
	 * We read HTTP requests from clients and we give pending status updates to
	 * them.
	 */
	private class SocketThread extends Thread {

		private ServerSocket socket;

		public SocketThread(ServerSocket socket) {

			this.socket = socket;
		}

		public void run() {
			// The loop ends once getInstance or close closes the socket, which the five-second
			// accept timeout lets it see.
			while (!socket.isClosed()) {
				acceptConnections();
			}
		}

		private void acceptConnections() {
			try {
				Socket s = null;

				if ((s = socket.accept()) != null) {
					queueRequest(s);
				}
			} catch (SocketTimeoutException timeoutEx) {
				// Cuando saltamos el tiempo en el accept que ha hecho el hilo principal, en
				// este caso el del socket, volvemos al bucle para esperar otra conexion
			} catch (Exception e) {
				log.errorWithTrace("Error", e);
			}
		}

		private void queueRequest(final Socket s) {
			log.warn("Encolamos peticion HTTP");
			// Submitting the work returns at once, so the accept loop can take the next connection
			// while the request is handled.
			threadPool.submit(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					processRequest(s);

					return null;
				}
			});
		}

		private void processRequest(final Socket s) throws IOException, InterruptedException {
			try {
				log.warn("Procesando peticion HTTP");

				// Running the request on its own thread lets this worker stop after five seconds;
				// the socket is then closed even if the task is still running.
				SocketTask thread = new SocketTask(s);
				thread.start();
				thread.join(DEFAULT_SOCKET_TIME_OUT);

				log.warn("Fin de la peticion HTTP");
			} finally {
				// Every connection is closed here, including requests that were ignored or that
				// got no reply.
				s.close();
			}
		}

		private void checkAndReturnUpdates(SocketRequest request, Socket s) throws InterruptedException, IOException {
			String token = request.getParameter("token");
			// If there's a pending status update for the token we write it, otherwise
			// we wait for updates
			if (hasStatusUpdates(token)) {
				ClientStatus status = takeStatusUpdate(token);
				writeStatus(status, s);
			} else {
				log.debug("Nos quedamos esperando actualizaciones");
				// Returns after an update for any token or after five seconds, and then the
				// request ends with no reply, so the browser must ask again to get the status.
				waitForUpdates();
			}
		}

		private boolean validateRequest(SocketRequest request) throws IOException {
			// The comparison is case-sensitive, so only an exact GET with a non-blank token is
			// answered; everything else is closed silently.
			return request.getMethod().equals("GET") && !StringUtils.isBlank(request.getParameter("token"));
		}

		/**
		 * Wait until there are pending updates.
		 */
		private void waitForUpdates() throws InterruptedException {
			synchronized (waitLock) {
				// wait releases waitLock while it waits, which lets insertStatusUpdate take the
				// lock and call notifyAll.
				waitLock.wait(DEFAULT_SOCKET_TIME_OUT);
			}
		}

		private class SocketTask extends Thread {

			private Socket socket;

			public SocketTask(Socket socket) {
				this.socket = socket;
			}

			@Override
			public void run() {
				try {
					// On a plain socket, the request is read only if some of its bytes have
					// already arrived; requests on a secure socket are always parsed.
					if (!isSecureSocket && (socket.getInputStream().available() <= 0)) {
						// No es una conexion socket segura y ha venido vacia, la ignoramos
						return;
					}

					SocketRequest request = SocketRequest.create(this.socket);
					if (validateRequest(request)) {
						checkAndReturnUpdates(request, this.socket);
					}
				} catch (Exception e) {
					log.errorWithTrace("Error", e);
				}

			}

		}

	}

	/**
	 * Only the socket is closed and the instance is kept, so a later getInstance with the same
	 * port and flag returns it with its socket already closed.
	 */
	public static void close() {
		try {
			if (instance != null && !instance.socket.isClosed()) {
				instance.socket.close();
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al finalizar socket", ex);
		}

	}

}
