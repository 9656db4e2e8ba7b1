/*
 * Defines a thread whose run does nothing, so starting it ends at once with no effect.
 */
package com.valnomex.esigna.api.thread;

public class Integrity extends Thread {

	@Override
	public void run() {
	}
}
