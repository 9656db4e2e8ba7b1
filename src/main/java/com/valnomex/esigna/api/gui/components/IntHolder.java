/*
 * Holds a package-visible int set by the constructor, plus a public count that starts at zero.
 */
package com.valnomex.esigna.api.gui.components;

// Mutable int wrapper.
public final class IntHolder {
	int value;

	public int count = 0;

	public IntHolder(int value) {
		this.value = value;
	}
}
