package chrriis.dj.nativeswing.swtimpl.components;

import chrriis.dj.nativeswing.NSOption;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PrinterException;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * Stand-in for DJ Native Swing's JWebBrowser (the SWT-embedded native browser; the library is in no
 * Maven repository). A plain Swing browser: a JEditorPane shows the HTML of the page navigated to.
 * Of JavaScript it runs only window.print(), which prints the page shown through Java's printing
 * after the print dialog, as Ctrl+P on the page does (the key goes no further); other scripts are
 * ignored and give no result.
 */
public class JWebBrowser extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JEditorPane view = new JEditorPane();

	private String location;

	public JWebBrowser(NSOption... options) {
		super(new BorderLayout());
		view.setEditable(false);
		view.setContentType("text/html");
		view.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK), "print");
		view.getActionMap().put("print", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				executeJavascript("window.print();");
			}
		});
		add(new JScrollPane(view), BorderLayout.CENTER);
	}

	public static NSOption destroyOnFinalization() {
		return new NSOption("destroyOnFinalization");
	}

	public void setBarsVisible(boolean visible) {
	}

	/** Loads the page at the URL (or file path); false when it cannot be read. */
	public boolean navigate(String url) {
		try {
			location = url;
			view.setPage(url.contains(":/") ? url : new java.io.File(url).toURI().toString());
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void reloadPage() {
		if (location != null) {
			view.getDocument().putProperty("stream", null);
			navigate(location);
		}
	}

	public String getHTMLContent() {
		return view.getText();
	}

	public void executeJavascript(String script) {
		if (script.trim().matches("window\\.print\\(\\);?")) {
			try {
				view.print();
			} catch (PrinterException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public Object executeJavascriptWithResult(String script) {
		return null;
	}

	public Component getNativeComponent() {
		return view;
	}

	public void disposeNativePeer() {
	}
}
