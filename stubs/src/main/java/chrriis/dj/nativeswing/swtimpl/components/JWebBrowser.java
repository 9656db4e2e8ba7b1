package chrriis.dj.nativeswing.swtimpl.components;

import chrriis.dj.nativeswing.NSOption;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Stand-in for DJ Native Swing's JWebBrowser (the SWT-embedded native browser; the library is in no
 * Maven repository). A plain Swing browser: a JEditorPane shows the HTML of the page navigated to.
 * It runs no JavaScript: scripts are ignored and give no result.
 */
public class JWebBrowser extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JEditorPane view = new JEditorPane();

	private String location;

	public JWebBrowser(NSOption... options) {
		super(new BorderLayout());
		view.setEditable(false);
		view.setContentType("text/html");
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
