package chrriis.dj.nativeswing.swtimpl;

/**
 * Stand-in for DJ Native Swing's NativeInterface, which starts the SWT native layer. The browser
 * stand-in is plain Swing, so there is nothing to start.
 */
public final class NativeInterface {

	private static boolean open;

	private NativeInterface() {
	}

	public static void open() {
		open = true;
	}

	public static boolean isOpen() {
		return open;
	}
}
