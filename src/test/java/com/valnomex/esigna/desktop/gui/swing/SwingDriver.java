package com.valnomex.esigna.desktop.gui.swing;

import com.valnomex.esigna.desktop.gui.mvc.UIParameters;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Drives the eSignaDesktop dialogs in tests: opens them off the event thread, finds them and presses buttons. */
public final class SwingDriver {

	static {
		// MouseEvent's class set-up takes the toolkit lock; done here, before a test shows a window, it cannot
		// wait on the X event thread while that thread, holding the lock, waits for the class (a JDK deadlock)
		try {
			Class.forName("java.awt.event.MouseEvent");
		} catch (ClassNotFoundException ex) {
			throw new ExceptionInInitializerError(ex);
		}
	}

	private SwingDriver() {
	}

	public static UIParameters uiParameters() {
		return new UIParameters(new Locale("es"), Color.BLUE, Color.WHITE, Color.WHITE, Color.GRAY,
				new Font(Font.DIALOG, Font.PLAIN, 12), null, "Prueba");
	}

	/** Runs a call that shows a modal dialog, on its own thread. */
	public static <T> Future<T> async(Callable<T> call) {
		return CompletableFuture.supplyAsync(() -> {
			try {
				return call.call();
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		});
	}

	/** Waits until a window of the given class is showing. */
	public static <W extends Window> W waitFor(Class<W> type) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing()) {
					// a modal dialog shown off the event thread becomes visible just before its caller waits in it,
					// and a close in between is lost: give the caller that moment
					Thread.sleep(200);
					return type.cast(window);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No se muestra " + type.getSimpleName());
	}

	/** Presses the button with the given text (a dialog it opens keeps dispatching the events that follow). */
	public static void click(Container root, String text) throws Exception {
		AbstractButton button = find(root, AbstractButton.class, text);
		if (button == null) {
			throw new AssertionError("No hay boton " + text);
		}
		SwingUtilities.invokeLater(button::doClick);
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/** The first component of the given class (and text, for buttons) under root. */
	public static <C extends Component> C find(Container root, Class<C> type, String text) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				C found = find((Container) c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

}
