/*
 * Stand-in for the publishers of trust-service lists (TSL), the outside hosts from which 009's
 * TSLManager downloads the lists that tsl-config.xml names. It runs on this machine and serves over
 * HTTP the files of one folder, each at /tsl/<file name>: a list is published by writing its signed
 * XML there. Start: TslHost <folder> [port], by default port 8090, the address of the shipped
 * tsl-config.xml.
 */
package com.valnomex.esigna.stubs.tsl;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

public class TslHost {

	private final HttpServer server;

	/** Starts serving {@code folder} on {@code port} of this machine (0: a free port). */
	public TslHost(final File folder, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/tsl/", exchange -> {
			// Only the last name of the path is looked up, so nothing outside the folder is served.
			File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
			if (file.isFile()) {
				byte[] body = Files.readAllBytes(file.toPath());
				exchange.getResponseHeaders().set("Content-Type", "application/xml");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}

	/** The address of a list published as {@code fileName}, to name in tsl-config.xml. */
	public String getUrl(String fileName) {
		return "http://localhost:" + server.getAddress().getPort() + "/tsl/" + fileName;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new TslHost(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8090);
		System.out.println("TSL host serving " + args[0] + " at http://localhost:" + (args.length > 1 ? args[1] : "8090") + "/tsl/");
	}
}
