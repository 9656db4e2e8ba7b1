/*
 * Stands in for the mobile PKI adapter library (NFC readers and the identity cards they reach),
 * a device layer that is not here. The factory finds no adapter on this machine, so NFC signing
 * reports UnsupportedAdapterException.
 */
package com.valnomex.esigna.mobile.action;

/** An action the user took on the PKI interface (sign, cancel). */
public class InterfaceAction {

	private final String name;

	public InterfaceAction(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
