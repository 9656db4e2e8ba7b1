package com.valnomex.esigna.docsecure.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.docsecure.gui.DocExplorer;
import com.valnomex.esigna.docsecure.gui.DocSecureConf;
import com.valnomex.esigna.docsecure.gui.ModeloOcultaCol;
import com.valnomex.esigna.docsecure.jdic.eSignaDocsecureIcon;
import com.valnomex.esigna.docsecure.ws.server.DocsecureWSServer;
import com.valnomex.esigna.eds.tablespace.edsConfig.EdsConfigDAOGeneric;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Authenticator;
import java.net.Authenticator.RequestorType;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Base64;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.apache.derby.tools.ij;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * DocSecure as its start joins it, under Xvfb with a tray host: the install folder holds the
 * database made from the schema script and the stand-ins of the Windows libraries, the portal is
 * the DocsecureWS stand-in, and the editor is a small command that edits the document and exits.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DocsecureTest {

  @TempDir
  static File tmp;
  static File client, portal, watch, go;
  static HttpServer server;
  static Process tray;
  static String base;
  static final Properties saved = (Properties) System.getProperties().clone();

  @BeforeAll
  static void start() throws Exception {
    File install = new File(tmp, "install"), lib = new File(install, "lib");
    portal = new File(tmp, "portal");
    lib.mkdirs();
    portal.mkdirs();
    for (String dll : new String[] {"DocSecureRW", "ProxyWrapper"}) {
      String jdk = System.getProperty("java.home");
      assertEquals(0, new ProcessBuilder("gcc", "-shared", "-fPIC", "-I" + jdk + "/include", "-I" + jdk + "/include/linux", "-o",
          new File(lib, dll + ".dll").getPath(), "stubs/src/main/c/" + dll + ".c").inheritIO().start().waitFor());
    }
    System.setProperty("derby.stream.error.file", new File(tmp, "derby.log").getPath());
    String db = "jdbc:derby:" + new File(install, "database");
    try (Connection c = DriverManager.getConnection(db + ";create=true", "nbuser", "nbuser")) {
      assertEquals(0, ij.runScript(c, new FileInputStream("004_esigna/install/database.sql"), "UTF-8", OutputStream.nullOutputStream(), "UTF-8"));
    }
    try {
      DriverManager.getConnection(db + ";shutdown=true");
    } catch (java.sql.SQLException shutDown) {
    }
    tray = new ProcessBuilder("trayer").start();

    server = DocsecureWSServer.start(0, portal);
    base = "http://localhost:" + server.getAddress().getPort() + "/PortalEmpleado";
    Files.writeString(new File(portal, "abc123").toPath(), "original");
    watch = watchFile("abc123", "DOWNLOAD");
    go = new File(tmp, "go");
    File editor = new File(tmp, "editor.sh");
    Files.writeString(editor.toPath(), "#!/bin/sh\nwhile [ ! -f " + go + " ]; do sleep 0.1; done\necho editado > \"$1\"\n");
    editor.setExecutable(true);

    System.setProperty("user.home", new File(tmp, "home").getPath());
    System.setProperty("user.dir", install.getPath());
    System.setProperty("docsecure.editor", editor.getPath());
    System.setProperty("install4j.startup.port", "0");
    PropertiesManager.setPropertyInCache("docsecure", "overrideConfig", base, null);
    client = new File(tmp, "home/.esigna/docsecure");

    Thread main = new Thread(() -> Docsecure.main(new String[] {watch.getPath()}));
    main.start();
    main.join(60000);
    assertFalse(main.isAlive(), "Docsecure.main did not end: " + dialogText());
  }

  @AfterAll
  static void stop() {
    for (TrayIcon icon : SystemTray.getSystemTray().getTrayIcons()) {
      SystemTray.getSystemTray().remove(icon);
    }
    for (Window w : Window.getWindows()) {
      w.dispose();
    }
    java.net.Authenticator.setDefault(null);
    System.setProperties(saved);
    server.stop(0);
    tray.destroy();
  }

  @Test
  @Order(1)
  void watchDownloadFetchesTheDocumentIntoTheClientFolder() throws Exception {
    assertEquals("original", Files.readString(new File(client, "abc123.txt").toPath()));
    assertTrue(new File(client, "abc123.watch").isFile());
  }

  @Test
  @Order(2)
  void closingTheEditorUploadsTheEditedDocument() throws Exception {
    go.createNewFile();
    assertTrue(answer(JOptionPane.YES_OPTION).contains("subir los cambios"));
    await(() -> !new File(client, "abc123.txt").exists() && !new File(client, "abc123.watch").exists());
    assertEquals("editado\n", Files.readString(new File(portal, "abc123").toPath()));
  }

  @Test
  @Order(3)
  void unknownGuidShowsTheServiceDescription() throws Exception {
    File unknown = watchFile("zzz999", "DOWNLOAD");
    new Thread(() -> {
      try {
        Docsecure.makeDownloadAction(unknown.getPath());
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }).start();
    assertEquals("No existe el documento zzz999", answer(JOptionPane.OK_OPTION));
    assertFalse(new File(client, "zzz999.watch").exists());
  }

  @Test
  @Order(4)
  void configurationSaveRefusesAUrlWithoutHeadAndWritesEdsConfigAndConfigConf() throws Exception {
    SwingUtilities.invokeLater(() -> Docsecure.eds.openConfig());
    await(() -> conf() != null);
    DocSecureConf conf = conf();

    String noHead = base.replace("PortalEmpleado", "Ninguno");
    set(conf, "url", noHead);
    click(conf, "saveAndClose");
    assertTrue(answer(JOptionPane.OK_OPTION).startsWith("La URL introducida no es correcta"));
    JTextComponent url = (JTextComponent) field(conf, "url");
    await(() -> url.getText().equals(noHead));
    assertEquals(base + "/DocsecureWS?wsdl", new EdsConfigDAOGeneric("derby").getRecord(1).getUrl_webservice());

    set(conf, "url", base);
    click(conf, "jRadioButton3");
    set(conf, "jTextField1", "proxy.example");
    set(conf, "jTextField2", "3128");
    set(conf, "username", "ana");
    set(conf, "password", "secreta");
    click(conf, "saveAndClose");
    assertTrue(answer(JOptionPane.NO_OPTION).contains("reiniciar la aplicaci"));
    assertEquals(base + "/DocsecureWS?wsdl", new EdsConfigDAOGeneric("derby").getRecord(1).getUrl_webservice());
    assertEquals("<config><proxy><use>2</use><url>proxy.example</url><port>3128</port><user>ana</user><pass>secreta</pass></proxy></config>",
        new String(Base64.getDecoder().decode(Files.readAllBytes(new File(client, "config.conf").toPath()))).replaceAll("<\\?xml[^>]*>", ""));

    DocsecureManager.setProxyAuthenticator();
    URL page = new URL(base);
    assertEquals("ana", Authenticator.requestPasswordAuthentication("proxy.example", null, 3128, "http", "proxy", "basic", page, RequestorType.PROXY).getUserName());
    assertNull(Authenticator.requestPasswordAuthentication("localhost", null, page.getPort(), "http", "portal", "basic", page, RequestorType.SERVER));
  }

  @Test
  @Order(5)
  void aFailedActionLeavesTheExplorerUsable() throws Exception {
    File noExtension = watchFile("def456", "DOWNLOAD");
    Files.writeString(noExtension.toPath(), Files.readString(noExtension.toPath()).replace("<name>informe.txt", "<name>informe"));
    assertThrows(Exception.class, () -> Docsecure.makeDownloadAction(noExtension.getPath()));
    assertTrue(DocExplorer.tabla.isEnabled());
  }

  @Test
  @Order(6)
  void theEditorGetsTheWholeDocumentPath() throws Exception {
    File doc = new File(tmp, "mis documentos/ghi789.txt");
    doc.getParentFile().mkdirs();
    Files.writeString(doc.toPath(), "original");
    go.createNewFile();
    Docsecure.openDocument("ghi789.txt", doc.getPath(), eSignaDocsecureIcon.getDocExplorer());
    assertTrue(answer(JOptionPane.NO_OPTION).contains("subir los cambios"));
    assertEquals("editado\n", Files.readString(doc.toPath()));
  }

  static File watchFile(String guid, String operation) throws Exception {
    File f = new File(tmp, guid + ".watch");
    Files.writeString(f.toPath(), "<gdoc><document><idrepository>1</idrepository><iddocversion>" + guid + "</iddocversion><iduser>7</iduser>"
        + "<idorganizationgroup>3</idorganizationgroup><idrol>2</idrol><name>informe.txt</name><docpath>expedientes/EXP-1/informe.txt</docpath>"
        + "<operation>" + operation + "</operation><comment/><size>8</size><repository>repo</repository></document></gdoc>");
    return f;
  }

  static DocSecureConf conf() {
    for (Window w : Window.getWindows()) {
      if (w instanceof DocSecureConf && w.isShowing()) {
        return (DocSecureConf) w;
      }
    }
    return null;
  }

  static Object field(Object o, String name) throws Exception {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  @Test
  @Order(7)
  void aRowAddedToTheHiddenColumnModelReachesTheTable() {
    javax.swing.JTable table = new javax.swing.JTable(new ModeloOcultaCol());
    table.setAutoCreateRowSorter(true);
    table.getRowSorter().toggleSortOrder(0);
    ((ModeloOcultaCol) table.getModel()).setValue(new Object[] { new Object[] { 1, "a.odt", "/d", 3, "no", null } }, 0);
    assertEquals(1, table.getRowCount());
    assertEquals("a.odt", table.getValueAt(0, 0));
  }

  static void set(Object o, String name, String text) throws Exception {
    JTextComponent c = (JTextComponent) field(o, name);
    SwingUtilities.invokeAndWait(() -> c.setText(text));
  }

  static void click(Object o, String name) throws Exception {
    AbstractButton b = (AbstractButton) field(o, name);
    SwingUtilities.invokeAndWait(b::doClick);
  }

  static JOptionPane pane() {
    for (Window w : Window.getWindows()) {
      if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
        return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
      }
    }
    return null;
  }

  static String dialogText() {
    JOptionPane p = pane();
    return p == null ? "" : String.valueOf(p.getMessage());
  }

  /**
   * Waits for the message the program shows, answers it and returns its text. The answer waits a
   * moment: a dialog hidden before its modal loop has started leaves its caller blocked.
   */
  static String answer(int option) throws Exception {
    await(() -> pane() != null);
    JOptionPane p = pane();
    Thread.sleep(500);
    SwingUtilities.invokeAndWait(() -> p.setValue(option));
    return String.valueOf(p.getMessage());
  }

  static void await(BooleanSupplier condition) throws Exception {
    for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
      Thread.sleep(100);
    }
    assertTrue(condition.getAsBoolean(), "waited 30 s; dialog: " + dialogText());
  }
}
