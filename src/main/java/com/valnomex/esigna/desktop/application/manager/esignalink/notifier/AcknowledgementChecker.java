/*
 * Waits on the notifier's shared server socket for a browser to confirm that it received one
 * token's status. As a timer task, it makes up to three accept attempts. A POST or an ack
 * parameter carrying the matching token ends the wait with a 200. A GET with that token gets the
 * stored response again, and anything else gets a 403. Each outcome is shown in a dialog, and a
 * confirmation that never arrives is also logged.
 */
package com.valnomex.esigna.desktop.application.manager.esignalink.notifier;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.desktop.application.manager.esignalink.SocketRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.TimerTask;

import javax.swing.JOptionPane;

import org.apache.http.HttpException;

public class AcknowledgementChecker extends TimerTask {

	private SocketNotifier socketNotifier;
	private String token;
	private String response;
	private LogToolbox log = LogToolbox.createLogInstance(AcknowledgementChecker.class.getName());

	/**
	 * response is the full reply that is sent again each time the browser repeats the GET with
	 * this token.
	 */
	public AcknowledgementChecker(SocketNotifier socketNotifier, String response, String token) {
			this.socketNotifier = socketNotifier;
			this.response = response;
			this.token = token;
	}

	@Override
	public void run() {
		try {
			int tries = 0;
			boolean ok = false;
			// Every pass counts as a try, whether it ended in a reply, a 403 or an exception such
			// as an accept timeout, so three wrong requests also end the wait.
			while (!ok && tries < 3) {
				try {
					// The notifier's own accept loop uses the same server socket, so any given
					// connection may reach either one.
					Socket s = socketNotifier.getSocket().accept();
					try(OutputStream os = s.getOutputStream()){
						SocketRequest request = getRequest(s);
						
						if (request != null && token.equals(request.getParameter("token"))) {
							Thread.sleep(200);
							// An ack parameter counts as confirmation even on a GET; another
							// method without ack gets no reply at all.
							if (request.getMethod().equalsIgnoreCase("POST") || request.getParameter("ack") != null) {
								ok = true;
								alert("Confirmación POST recibida del token " + token);
								os.write(SocketNotifier.buildResponse(200, "OK").getBytes());
								os.flush();
							} else if (request.getMethod().equalsIgnoreCase("GET")) {
								alert("Reintento para el token " + token);
								os.write(this.response.getBytes());
								os.flush();
							}
						} else {
							alert("No es el token que esperamos: " + token);
							os.write(SocketNotifier.buildResponse(403, "Forbidden").getBytes());
				
						}
						
					}
				} catch (Exception ex) {
					alert("Error: " + ex.getMessage());
					log.errorWithTrace("Error durante el accept !!!", ex);
				}
				tries++;
			}
			
			if (!ok) {
				log.error("Confirmación POST no recibida del token" + token);
				alert("Confirmación POST no recibida del token" + token);
			}
		} catch (Exception ex) {
			log.errorWithTrace("Error al esperar peticion de confirmacion", ex);
		}
	}
	
	/**
	 * Returns null when parsing fails, and run then answers that request with 403 as if the token
	 * were wrong.
	 */
	private SocketRequest getRequest(Socket socket) {
		SocketRequest req = null;
		try {
			req = SocketRequest.create(socket);
		} catch (IOException | HttpException e) {
			log.error("Error al parsear request", e);
		}
		return req;
	}

	/**
	 * The dialog is modal and blocks until dismissed, so it is shown on its own thread to keep the
	 * wait loop going.
	 */
	private void alert(String msg) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JOptionPane.showMessageDialog(null, msg);
			}
		}).start();
	}

}
