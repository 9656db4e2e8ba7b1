package com.valnomex.esigna.docsecure.ws.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valnomex.esigna.docsecure.ws.client.DocSecureResponse;
import com.valnomex.esigna.docsecure.ws.client.DocsecureWS;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Principal;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.activation.DataHandler;
import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.soap.MTOM;
import javax.xml.ws.spi.http.HttpContext;

/**
 * Stand-in for the portal's DocsecureWS service, on localhost. It holds the documents of one
 * folder, each file named by its guid: getDocumentToEdit returns a file's bytes, uploadEditDocument
 * stores new bytes over it; an unknown guid gets a non-zero codResultado and a descripcion. A HEAD
 * request, or a POST that carries no SOAP message, is answered 200 with a session cookie. The SOAP
 * work (MTOM included) is done by the JAX-WS runtime, served through the JDK's HTTP server.
 * Start: DocsecureWSServer port folder; the service is at http://localhost:port/PortalEmpleado/DocsecureWS
 */
@MTOM
@WebService(endpointInterface = "com.valnomex.esigna.docsecure.ws.client.DocsecureWS", serviceName = "DocsecureWSService",
    portName = "DocsecureWSPort", targetNamespace = "http://ws.docsecure.esigna.valnomex.com/")
public class DocsecureWSServer implements DocsecureWS {

  public static final String PATH = "/PortalEmpleado/DocsecureWS";

  private final File folder;

  public DocsecureWSServer(File folder) {
    this.folder = folder;
  }

  public static void main(String[] args) throws IOException {
    start(Integer.parseInt(args[0]), new File(args[1]));
    System.out.println("DocsecureWS at http://localhost:" + args[0] + PATH);
  }

  public static HttpServer start(int port, File folder) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    com.sun.net.httpserver.HttpContext context = server.createContext(PATH);
    Endpoint.create(new DocsecureWSServer(folder)).publish(new SpiContext(context));
    server.start();
    return server;
  }

  public DocSecureResponse getDocumentToEdit(Integer idrepository, String guid, Integer iduser) {
    File doc = document(guid);
    if (doc == null) {
      return response(1, "No existe el documento " + guid, null);
    }
    return response(0, null, new DataHandler(new javax.activation.FileDataSource(doc)));
  }

  public DocSecureResponse uploadEditDocument(Integer idrepository, String guid, Integer iduser, DataHandler cont) {
    File doc = document(guid);
    if (doc == null) {
      return response(1, "No existe el documento " + guid, null);
    }
    try (InputStream in = cont.getInputStream()) {
      Files.write(doc.toPath(), in.readAllBytes());
      return response(0, null, null);
    } catch (IOException e) {
      return response(2, "No se ha podido guardar el documento " + guid, null);
    }
  }

  /** The held file of this guid, or null when the guid names none (or names a path). */
  private File document(String guid) {
    if (guid == null || guid.isEmpty() || guid.contains("/") || guid.contains("\\") || guid.startsWith(".")) {
      return null;
    }
    File doc = new File(folder, guid);
    return doc.isFile() ? doc : null;
  }

  private static DocSecureResponse response(int code, String description, DataHandler content) {
    DocSecureResponse r = new DocSecureResponse();
    r.setCodResultado(code);
    r.setDescripcion(description);
    r.setContenido(content);
    return r;
  }

  /** The JDK server's context seen as a JAX-WS HTTP context; requests other than SOAP are answered here. */
  static class SpiContext extends HttpContext {
    private final com.sun.net.httpserver.HttpContext context;

    SpiContext(com.sun.net.httpserver.HttpContext context) {
      this.context = context;
      context.setHandler(exchange -> {
        String method = exchange.getRequestMethod();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        // Answered here without reaching JAX-WS. Unlike a servlet container's JSESSIONID, the
        // value names no session: it is taken from System.nanoTime for each request, and nothing
        // checks it later.
        if ("HEAD".equals(method) || ("POST".equals(method) && (type == null || !type.contains("xml")))) {
          exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + Long.toHexString(System.nanoTime()));
          exchange.sendResponseHeaders(200, -1);
          exchange.close();
        } else {
          handler.handle(new SpiExchange(exchange, this));
        }
      });
    }

    public String getPath() {
      return context.getPath();
    }

    public Object getAttribute(String name) {
      return context.getAttributes().get(name);
    }

    public Set<String> getAttributeNames() {
      return context.getAttributes().keySet();
    }
  }

  /** One request of the JDK server seen as a JAX-WS HTTP exchange. */
  static class SpiExchange extends javax.xml.ws.spi.http.HttpExchange {
    private final HttpExchange exchange;
    private final HttpContext context;
    private int status = 200;
    private OutputStream body;

    SpiExchange(HttpExchange exchange, HttpContext context) {
      this.exchange = exchange;
      this.context = context;
    }

    public Map<String, List<String>> getRequestHeaders() {
      return exchange.getRequestHeaders();
    }

    public String getRequestHeader(String name) {
      return exchange.getRequestHeaders().getFirst(name);
    }

    public Map<String, List<String>> getResponseHeaders() {
      return exchange.getResponseHeaders();
    }

    public void addResponseHeader(String name, String value) {
      exchange.getResponseHeaders().add(name, value);
    }

    public String getRequestURI() {
      return exchange.getRequestURI().toString();
    }

    /**
     * Always empty, as the JDK server has no application context; the endpoint path is
     * context.getPath() alone, and getPathInfo takes what follows it in the URI.
     */
    public String getContextPath() {
      return "";
    }

    public String getRequestMethod() {
      return exchange.getRequestMethod();
    }

    public HttpContext getHttpContext() {
      return context;
    }

    public void close() throws IOException {
      getResponseBody().close();
      exchange.close();
    }

    public InputStream getRequestBody() {
      return exchange.getRequestBody();
    }

    public OutputStream getResponseBody() throws IOException {
      // Headers go out with the status on the first call, and length 0 means a chunked body in the
      // JDK server; a setStatus after that is ignored.
      if (body == null) {
        exchange.sendResponseHeaders(status, 0);
        body = exchange.getResponseBody();
      }
      return body;
    }

    public void setStatus(int status) {
      this.status = status;
    }

    public InetSocketAddress getRemoteAddress() {
      return exchange.getRemoteAddress();
    }

    public InetSocketAddress getLocalAddress() {
      return exchange.getLocalAddress();
    }

    public String getProtocol() {
      return exchange.getProtocol();
    }

    public String getScheme() {
      return "http";
    }

    public String getPathInfo() {
      return exchange.getRequestURI().getPath().substring(context.getPath().length());
    }

    public String getQueryString() {
      return exchange.getRequestURI().getRawQuery();
    }

    /**
     * No request attributes, user principal or roles: unlike a servlet exchange, nothing here
     * authenticates the caller.
     */
    public Object getAttribute(String name) {
      return null;
    }

    public Set<String> getAttributeNames() {
      return Collections.emptySet();
    }

    public Principal getUserPrincipal() {
      return null;
    }

    public boolean isUserInRole(String role) {
      return false;
    }
  }
}
