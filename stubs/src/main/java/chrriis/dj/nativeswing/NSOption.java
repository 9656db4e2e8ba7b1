package chrriis.dj.nativeswing;

/**
 * Stand-in for DJ Native Swing's NSOption (the library is in no Maven repository): an option given
 * to a native component when it is built.
 */
public class NSOption {

	private final String name;

	public NSOption(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
