/*
 * Listens on each port from 49201 to 49220 with a plain, non-SSL server socket, giving each port
 * its own thread. Each thread accepts connections one after another and prints every received line
 * to standard output until the client closes.
 */
package com.valnomex.esigna.desktop.application;

import com.valnomex.esigna.desktop.application.manager.socket.SocketFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

public class TestSocketServer {

	public static void main(String[] args) {
		for(int port = 49201 ; port <= 49220; port++) {
			try {
				// If one port cannot be opened, its stack trace is printed and the loop goes on to
				// the next port.
				final ServerSocket socket = SocketFactory.createServerSocket(port, false, null, null);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							while (true) {
								Socket clientSocket = socket.accept();
								BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
								try {
									String inputLine;
									// A connection is read to its end before the next accept, so
									// one client that stays open holds up that port.
									while ((inputLine = in.readLine()) != null) {
										System.out.println(inputLine);
									}
								}
								finally {
									if (in != null)
										in.close();
								}
							}
						}
						catch (IOException ex) {
							// An IOException ends that port's thread.
							ex.printStackTrace();
						}						
					}
				}).start();
				
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
}
