package com.valnomex.esigna.desktop.viewer.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;
import com.valnomex.esigna.api.config.PropertiesManager;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.desktop.gui.swing.SwingDriver;
import com.valnomex.esigna.stubs.update.UpdateServer;
import com.valnomex.esigna.viewer.gui.DocumentViewerPanel;

/**
 * The viewer program started as its start command does, on a copy of the install folder 001_esigna,
 * with a signed file (CMS, made here) as its argument.
 */
class eSignaApplicationTest {

	static final ResourceBundle MESSAGES = MessageBundles.getBundle("MessagesGUI");

	@TempDir
	static Path install;

	static eSignaApplication frame;

	@BeforeAll
	static void startWithASignedFile() throws Exception {
		Files.createDirectories(install.resolve("conf"));
		Files.copy(Path.of("001_esigna/conf/esigna.properties"), install.resolve("conf/esigna.properties"));
		// the install folder is the working folder of the start command (conf/ is read from there)
		System.setProperty("user.dir", install.toString());
		System.setProperty("exepath", install.toString());
		System.setProperty("user.home", install.toString());
		System.setProperty("marca", "eSigna");
		System.setProperty("pname", "Viewer");
		System.setProperty("applicationId", "viewer");
		System.setProperty("version", "2.1");

		TestCA ca = new TestCA("CN=Autoridad de pruebas,O=Pruebas,C=ES");
		KeyPair keys = TestCA.rsa();
		X509Certificate cert = ca.issue(keys, "CN=Firmante de pruebas,O=Pruebas,C=ES");
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(TestCA.signer(keys.getPrivate()), cert));
		generator.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
		byte[] signed = generator.generate(new CMSProcessableByteArray("texto firmado".getBytes(StandardCharsets.UTF_8)), true).getEncoded();
		Path file = install.resolve("documento.txt.p7s");
		Files.write(file, signed);

		eSignaApplication.main(new String[] { file.toString() });
		frame = SwingDriver.waitFor(eSignaApplication.class);
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/** The frame opens titled by marca and pname, with the File, Verify and Help menus. */
	@Test
	void startOpensTheFrameWithItsMenus() throws Exception {
		assertTrue(frame.getTitle().endsWith("eSigna Viewer"), frame.getTitle());
		assertEquals(Arrays.asList(MESSAGES.getString("archivo"), MESSAGES.getString("verificacion"), MESSAGES.getString("ayuda")),
				menus(frame.getJMenuBar()));
	}

	/** The file given as argument is opened: its signed content shown, its signature listed with its issuer. */
	@Test
	void theSignedFileIsOpenedWithItsSignatures() throws Exception {
		for (int i = 0; i < 200 && !(frame.getPanel() instanceof DocumentViewerPanel && texts(frame).contains("Autoridad de pruebas")
				&& texts(frame).contains("texto firmado")); i++) {
			Thread.sleep(50);
		}
		String shown = texts(frame);
		assertTrue(frame.getTitle().startsWith("documento.txt.p7s"), frame.getTitle());
		assertTrue(shown.contains("texto firmado") && shown.contains(MESSAGES.getString("emitido")), shown);
		assertTrue(shown.contains("Autoridad de pruebas"), shown);
	}

	/** An update accepted from the Help menu downloads the installer into the temp folder. */
	@Test
	void updateDownloadsTheInstallerIntoTheTempFolder() throws Exception {
		HttpServer files = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		files.createContext("/descargas/", exchange -> {
			exchange.sendResponseHeaders(200, 10);
			exchange.getResponseBody().write("instalador".getBytes(StandardCharsets.US_ASCII));
			exchange.close();
		});
		files.start();
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		PropertiesManager.setPropertyInCache("application", "portWS", String.valueOf(port), null);
		String name = "eSignaViewer-" + System.nanoTime() + ".exe";
		UpdateServer server = new UpdateServer("2.1", "http://localhost:" + files.getAddress().getPort() + "/descargas/" + name);
		server.start(port, "/" + PropertiesManager.getProperty("application", "pathWS", null, false) + "/"
				+ PropertiesManager.getProperty("application", "nameWS", null, false));
		Path installer = Path.of(System.getProperty("java.io.tmpdir"), name);
		try {
			System.setProperty("version", "2.0");
			ViewerProgram.click(frame, MESSAGES.getString("ayuda"), MESSAGES.getString("compActualizacion"));
			ViewerProgram.answer(MESSAGES.getString("downloadApli.CheckBox"));
			ViewerProgram.answer(MESSAGES.getString("downloadok"));
			assertEquals("instalador", Files.readString(installer));
		} finally {
			System.setProperty("version", "2.1");
			server.stop();
			files.stop(0);
			Files.deleteIfExists(installer);
		}
	}

	static List<String> menus(JMenuBar bar) throws Exception {
		List<String> texts = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < bar.getMenuCount(); i++) {
				texts.add(bar.getMenu(i).getText());
			}
		});
		return texts;
	}

	static String texts(Container root) throws Exception {
		StringBuilder all = new StringBuilder();
		SwingUtilities.invokeAndWait(() -> collect(root, all));
		return all.toString();
	}

	private static void collect(Container root, StringBuilder all) {
		for (Component c : root.getComponents()) {
			if (c instanceof JTextComponent) {
				all.append(((JTextComponent) c).getText()).append('\n');
			} else if (c instanceof javax.swing.JLabel) {
				all.append(((javax.swing.JLabel) c).getText()).append('\n');
			}
			if (c instanceof Container) {
				collect((Container) c, all);
			}
		}
	}
}
