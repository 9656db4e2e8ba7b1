package com.valnomex.esigna.docsecure.gui;

/**
 * Helpers for the editor processes that ProcessCache starts.
 */
public class Processutils {

	/**
	 * The operating system's id of the process.
	 */
	public static int getPid(Process p) {
		return (int) p.pid();
	}
}
