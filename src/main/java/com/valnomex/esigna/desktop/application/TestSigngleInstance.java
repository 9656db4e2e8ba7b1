/*
 * Command-line probe that opens a loopback TCP connection to one port, sends a single line
 * `alive:<send time in ms>`, and waits for one reply line within a socket timeout. It repeats this
 * a set number of times with a pause between tries, printing each round-trip time and whether the
 * reply matched to standard error. Port, count, timeout and pause come from `-p`, `-r`, `-t` and
 * `-s` flag/value pairs, with defaults 49200, 100, 300 ms and 500 ms.
 */
package com.valnomex.esigna.desktop.application;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class TestSigngleInstance {
	
	private static PrintStream log = System.err;
	
	private static final String			ALIVE_MESSAGE					= "alive";
	
	/**
	 * Returns true only when the first reply line equals the port in decimal text. Any exception,
	 * such as a refused connection or timeout, prints its message and returns false; `request`
	 * only labels the output.
	 */
	private static boolean checkAlive(int port, int request, int socketTimeout) {
		Socket s;
		boolean alive = false;
		try {
			s = new Socket(InetAddress.getLoopbackAddress(),port);		
			try {
				
				long initTime = System.currentTimeMillis();
				s.setSoTimeout(socketTimeout);
				s.setTcpNoDelay(true);
				
				PrintWriter out = new PrintWriter(s.getOutputStream(), true);
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));

				out.println(ALIVE_MESSAGE + ":" + initTime);
				
				// Blocks for at most `socketTimeout` ms; on expiry the timeout exception reaches
				// the outer catch.
				String response = in.readLine();
				long endtime = (System.currentTimeMillis() - initTime);
				log.println("Timer end "+"[" + request + "]"+" : "+endtime);
				// For port 49200 the reply must be exactly "49200".
				if (response != null && response.equals(String.valueOf(port))) {
					log.println("[ELINK] recibimos respuesta de eSignaDesktop, puerto a escucha de peticiones : "+response);
					alive = true;
				}else {
					log.println("[ELINK] recibimos respuesta de otra aplicacion, mensaje recibido : "+response);
					alive = false;
				}
				
			}
			finally {
				s.close();
			}
		}
		catch (Exception ex) {
			log.print(""+ex.getMessage());
		}
		return alive;
	}
	
	public static void main(String[] args) throws InterruptedException {
		int port = 49200;
		int requests = 100;
		int socketTimeout = 300;
		long sleep = 500;
		
		if(args.length > 0) {
			try {
				// Flags are read in pairs and unknown flags are skipped. An odd count such as `-p
				// 49300 -r` sets the port and then fails on the missing value; the catch keeps the
				// values already parsed.
				for(int i = 0; i < args.length; i+=2) {
					if(args[i].equals("-p")) {
						port = Integer.valueOf(args[i+1]);
					}else if(args[i].equals("-r")) {
						requests = Integer.valueOf(args[i+1]);
					}else if(args[i].equals("-t")) {
						socketTimeout = Integer.valueOf(args[i+1]);
					}else if(args[i].equals("-s")) {
						sleep = Long.valueOf(args[i+1]);
					}
				}
			}catch(Exception ex) {
				log.println("Error al recuperar parametros, uso -p[port] -r[requests] -t[socket timeout ms] -s[thread sleep ms] ");
			}
			log.println("parametros recuperados : ");
		}else {
			log.println("parametros aplicados por defecto : ");
		}
		log.println("puerto : "+port);
		log.println("requests : "+requests);
		log.println("timeout : "+ socketTimeout);
		log.println("thread sleep : "+ sleep);
		
		while(requests > 0) {
			checkAlive(port, requests, socketTimeout);
			requests--;
			// Clamped because `Thread.sleep` rejects a negative duration.
			Thread.sleep(Math.max(0L, sleep));
		}
	}
}
