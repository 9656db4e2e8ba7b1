/*
 * Stands in for the mobile PKI adapter library (NFC readers and the identity cards they reach),
 * a device layer that is not here. The factory finds no adapter on this machine, so NFC signing
 * reports UnsupportedAdapterException.
 */
package com.valnomex.esigna.mobile.pkiinterface;

import com.valnomex.esigna.mobile.hardware.adapter.AbstractHardwareAdapter;
import com.valnomex.esigna.mobile.hardware.adapter.UnsupportedAdapterException;

public abstract class AbstractPkiInterfaceFactory {

	public static PkiInterface getInstance(AbstractHardwareAdapter.HardwareType type, PkiListener listener) throws UnsupportedAdapterException {
		throw new UnsupportedAdapterException("No hay adaptador " + type + " en este equipo");
	}
}
