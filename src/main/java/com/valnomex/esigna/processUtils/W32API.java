package com.valnomex.esigna.processUtils;

import com.sun.jna.PointerType;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

import java.util.Map;

/**
 * Base of the Win32 libraries mapped through JNA: stdcall functions, with the Unicode type and
 * function mappers by default.
 */
public interface W32API extends StdCallLibrary {

	Map<String, Object> DEFAULT_OPTIONS = W32APIOptions.DEFAULT_OPTIONS;

	/** A Win32 handle (HANDLE). */
	class HANDLE extends PointerType {
	}
}
