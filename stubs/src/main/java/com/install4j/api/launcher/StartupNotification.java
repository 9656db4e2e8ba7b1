package com.install4j.api.launcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the install4j launcher's single-instance hand-off: the running program registers a
 * listener, and a later launch hands it its parameters instead of starting a second instance.
 * Here the listener waits on a loopback port (setting install4j.startup.port, default 49290), and
 * a later launch is {@code main} of this class with the program's arguments.
 */
public class StartupNotification {

  public interface Listener {
    void startupPerformed(String parameters);
  }

  static int port() {
    return Integer.getInteger("install4j.startup.port", 49290);
  }

  public static void registerStartupListener(final Listener listener) {
    final ServerSocket server;
    try {
      server = new ServerSocket(port(), 5, InetAddress.getLoopbackAddress());
    } catch (Exception e) {
      System.err.println("No startup hand-off on port " + port() + ": " + e.getMessage());
      return;
    }
    Thread t = new Thread(() -> {
      for (;;) {
        try (Socket s = server.accept();
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
          listener.startupPerformed(in.readLine());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }, "install4j startup notification");
    t.setDaemon(true);
    t.start();
  }

  /** A later launch: hands the arguments, each quoted as the launcher does, to the running program. */
  public static void main(String[] args) throws Exception {
    StringBuilder parameters = new StringBuilder();
    for (String a : args) {
      parameters.append(parameters.length() > 0 ? " " : "").append('"').append(a).append('"');
    }
    try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port());
         PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8)) {
      out.println(parameters);
    }
  }
}
