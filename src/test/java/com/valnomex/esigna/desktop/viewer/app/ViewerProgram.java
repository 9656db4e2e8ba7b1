package com.valnomex.esigna.desktop.viewer.app;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import com.valnomex.esigna.api.gui.plugin.MenuSection;
import com.valnomex.esigna.api.i18n.MessageBundles;
import com.valnomex.esigna.crypto.TestCA;
import com.valnomex.esigna.desktop.gui.swing.SwingDriver;

/**
 * The viewer program in the tests of its menus: started as its start command does, on a copy of the
 * install folder 001_esigna, and driven as the user does (menu items clicked, dialogs answered).
 */
public final class ViewerProgram {

	public static final ResourceBundle MESSAGES = MessageBundles.getBundle("MessagesGUI");

	private ViewerProgram() {
	}

	/** Makes the install folder (conf/ from 001_esigna) and sets the system properties of the start command. */
	public static Path install(Path dir) throws Exception {
		Files.createDirectories(dir.resolve("conf"));
		Files.copy(Path.of("001_esigna/conf/esigna.properties"), dir.resolve("conf/esigna.properties"),
				StandardCopyOption.REPLACE_EXISTING);
		System.setProperty("user.dir", dir.toString());
		System.setProperty("user.home", dir.toString());
		System.setProperty("exepath", dir.toString());
		System.setProperty("marca", "eSigna");
		System.setProperty("pname", "Viewer");
		System.setProperty("applicationId", "viewer");
		System.setProperty("version", "2.1");
		return dir;
	}

	/** Starts the program, with a file argument when one is given, and waits for its frame. */
	public static eSignaApplication start(String... args) throws Exception {
		eSignaApplication.main(args);
		eSignaApplication frame = SwingDriver.waitFor(eSignaApplication.class);
		SwingUtilities.invokeAndWait(() -> {
		});
		return frame;
	}

	/** Adds a menu that a licensed plugin file names, as the start's plugin loading does. */
	public static <M extends MenuSection> M attach(eSignaApplication frame, M menu) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			menu.attach(frame);
			frame.getJMenuBar().add(menu);
		});
		return menu;
	}

	/** Clicks an item of a menu of the frame, as the user does (the dialogs it opens are answered apart). */
	public static void click(eSignaApplication frame, String menu, String item) throws Exception {
		for (int i = 0; i < 100; i++) {
			JMenuItem found = item(frame, menu, item);
			if (found != null && found.isEnabled()) {
				SwingUtilities.invokeLater(found::doClick);
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("No se puede pulsar " + menu + " > " + item);
	}

	public static JMenuItem item(eSignaApplication frame, String menu, String item) {
		for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++) {
			JMenu jm = frame.getJMenuBar().getMenu(m);
			if (jm != null && menu.equals(jm.getText())) {
				for (int i = 0; i < jm.getItemCount(); i++) {
					if (jm.getItem(i) != null && item.equals(jm.getItem(i).getText())) {
						return jm.getItem(i);
					}
				}
			}
		}
		return null;
	}

	/** Waits until the frame shows the given text (a document and its signatures once opened). */
	public static String waitForText(Container root, String text) throws Exception {
		String shown = "";
		for (int i = 0; i < 200 && !(shown = texts(root)).contains(text); i++) {
			Thread.sleep(50);
		}
		return shown;
	}

	/** Waits for a dialog whose title or content holds the given text, returns both and closes it. */
	public static String answer(String text) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				String shown;
				if (w instanceof JDialog && w.isShowing() && (shown = ((JDialog) w).getTitle() + "\n" + texts((JDialog) w)).contains(text)) {
					SwingUtilities.invokeAndWait(() -> {
						JOptionPane pane = SwingDriver.find(((JDialog) w).getContentPane(), JOptionPane.class, null);
						if (pane != null) {
							pane.setValue(JOptionPane.OK_OPTION);
						}
						w.dispose();
					});
					return shown;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No se muestra " + text);
	}

	/** Answers the file dialog that shows next with the given file. */
	public static void choose(File file) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				JFileChooser chooser;
				if (w instanceof JDialog && w.isShowing() && (chooser = SwingDriver.find(((JDialog) w).getContentPane(), JFileChooser.class, null)) != null) {
					SwingUtilities.invokeAndWait(() -> {
						chooser.setSelectedFile(file);
						chooser.approveSelection();
					});
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No se muestra el selector de ficheros");
	}

	/** The files the PDF printer (cups-pdf, the default queue) has written for this user. */
	public static Set<Path> pdfs() throws Exception {
		Path out = Path.of(System.getenv("HOME"), "PDF");
		try (Stream<Path> files = Files.isDirectory(out) ? Files.list(out) : Stream.empty()) {
			return files.collect(Collectors.toSet());
		}
	}

	/** Answers the print dialog that shows next with its Print button; returns the PDFs the printer writes then. */
	public static Set<Path> print(Set<Path> before) throws Exception {
		JDialog dialog = null;
		for (int i = 0; i < 200 && dialog == null; i++) {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w.getClass().getName().equals("sun.print.ServiceDialog")) {
					dialog = (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		if (dialog == null) {
			throw new AssertionError("No se muestra el dialogo de impresion");
		}
		SwingUtilities.invokeLater(dialog.getRootPane().getDefaultButton()::doClick);
		Set<Path> written = new HashSet<>();
		for (int i = 0; i < 300 && written.isEmpty(); i++) {
			Thread.sleep(100);
			written = pdfs();
			written.removeAll(before);
		}
		Thread.sleep(2000);
		written = pdfs();
		written.removeAll(before);
		return written;
	}

	/** The text of every label, text component, button and message of a window. */
	public static String texts(Container root) throws Exception {
		StringBuilder all = new StringBuilder();
		SwingUtilities.invokeAndWait(() -> collect(root, all));
		return all.toString();
	}

	private static void collect(Container root, StringBuilder all) {
		for (Component c : root.getComponents()) {
			if (c instanceof JTextComponent) {
				all.append(((JTextComponent) c).getText()).append('\n');
			} else if (c instanceof JLabel) {
				all.append(((JLabel) c).getText()).append('\n');
			} else if (c instanceof AbstractButton) {
				all.append(((AbstractButton) c).getText()).append('\n');
			} else if (c instanceof JOptionPane) {
				all.append(((JOptionPane) c).getMessage()).append('\n');
			}
			if (c instanceof Container) {
				collect((Container) c, all);
			}
		}
	}

	/** A CMS (PKCS#7) signature holding the text, made with the key of the given certificate. */
	public static byte[] cms(KeyPair keys, X509Certificate cert, String text) throws Exception {
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(TestCA.signer(keys.getPrivate()), cert));
		generator.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
		return generator.generate(new CMSProcessableByteArray(text.getBytes(StandardCharsets.UTF_8)), true).getEncoded();
	}
}
