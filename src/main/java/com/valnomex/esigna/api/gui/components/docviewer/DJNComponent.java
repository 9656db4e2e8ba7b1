/*
 * Shows documents in a native web browser embedded in a Swing panel, and lets callers load,
 * reload, read HTML, run JavaScript, enable or disable the view, print and dispose it. The shared
 * browser field is created in the constructor or initialize and cleared by finalize. Navigation,
 * enabling and disposal are queued on the Swing event thread through small Runnable helpers that
 * get the browser through public fields. Printing focuses the native view and starts a PrintThread
 * that sends Ctrl+P.
 */
package com.valnomex.esigna.api.gui.components.docviewer;

import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import com.valnomex.esigna.api.util.LogToolbox;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DJNComponent extends JPanel implements ViewerComponentInt {

	/**
	 * Null after finalize until initialize builds a new browser.
	 */
	private JWebBrowser browser = null;

	private static final LogToolbox log = new LogToolbox(DJNComponent.class.getName());

	public DJNComponent() {
		super(new BorderLayout());

		try {
			// The native interface must be open before a JWebBrowser is created; on failure the
			// error is logged and rethrown.
			NativeInterface.open();
			// This option asks the library to destroy the native peer when this JWebBrowser object
			// is finalized.
			browser = new JWebBrowser(new NSOption[] { JWebBrowser.destroyOnFinalization() });
			// Hides the browser bars so only the page shows.
			browser.setBarsVisible(false);
			add(browser, BorderLayout.CENTER);
		} catch (Exception Ex) {
			log.errorWithTrace("[DJNComponent] Error iniciando DJNComponent", Ex);
			throw new IllegalStateException("[DJNComponent] Error iniciando DJNComponent", Ex);
		}
	}

	@Override
	public void load(final String url) {
		try {
			// The catch below covers only scheduling; load returns before navigation starts, and
			// errors inside run are not caught here.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					browser.navigate(url);
				}
			});

		} catch (Exception Ex) {
			Ex.printStackTrace();
		}

	}

	@Override
	public void reload() {
		try {
			browser.reloadPage();
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}
	}

	@Override
	public void printDocument(String url) {
		try {
			// A suffix test on the whole URL: "a/b.odt" matches. That URL is first navigated again
			// on the event thread, and RefreshThread then starts the print. Other URLs print the
			// page already shown.
			if (url.endsWith("odt")) {
				RefreshThread RefreshRunnable = new RefreshThread();
				RefreshRunnable.browser = this.browser;
				RefreshRunnable.url = url;
				SwingUtilities.invokeLater(RefreshRunnable);

			} else {
				browser.getNativeComponent().requestFocus();
				PrintThread pr = new PrintThread();
				// These PrintThread fields are static, so they are set before start and read when
				// run begins.
				PrintThread.parent = this.browser.getNativeComponent();
				PrintThread.filename = url;
				pr.start();
			}
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}

	}

	@Override
	public void printHtmlDocument() {
		try {
			// Gives the native view focus so the simulated keystroke reaches it.
			browser.getNativeComponent().requestFocus();
			PrintHtmlThread printHtmlth = new PrintHtmlThread();
			printHtmlth.browser = this.browser;
			printHtmlth.start();
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}
	}

	@Override
	public String getContent() {
		String content = "";
		try {
			// Returns "" if reading the content throws.
			content = browser.getHTMLContent();
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}
		return content;
	}

	@Override
	public void executeScript(String script) {
		try {
			browser.executeJavascript(script);
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}

	}

	@Override
	public Object executeScriptWithResult(String script) {
		// If the script call throws, the String "false" is returned, not a Boolean.
		Object resp = "false";
		try {
			resp = browser.executeJavascriptWithResult(script);
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}

		return resp;
	}

	@Override
	public void setEnabled(boolean enabled) {

		EnableThread enabledRunnable = null;
		enabledRunnable = new EnableThread();
		enabledRunnable.browser = this.browser;
		enabledRunnable.enabled = enabled;
		// Queued on the event thread, so the state changes after this method returns.
		SwingUtilities.invokeLater(enabledRunnable);

	}

	@Override
	public void initialize() {
		try {
			// Repeats the constructor's setup, but failures are only printed, not rethrown.
			NativeInterface.open();
			browser = new JWebBrowser(new NSOption[] { JWebBrowser.destroyOnFinalization() });
			browser.setBarsVisible(false);
			add(browser, BorderLayout.CENTER);
		} catch (Exception Ex) {
			Ex.printStackTrace();
		}
	}

	@Override
	public void finalize() {
		if (browser != null) {
			try {

				// The runnable keeps its own browser reference, so nulling the field right after
				// does not stop the queued disposal.
				DisposeThread disposeTh = new DisposeThread();
				disposeTh.browser = this.browser;
				SwingUtilities.invokeLater(disposeTh);
			} catch (Exception e) {
				e.printStackTrace();
			}

			browser = null;

		}
	}

	@Override
	public Component getComponent() {
		return this;
	}
}
