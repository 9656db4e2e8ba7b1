package com.syvoto.yguard.obf.classfile;

// Guarda un texto compartido a nivel de clase

public class Entorno {

	/**
	 * Starts empty; setString replaces the one value shared by all callers.
	 */
	static String eltexto="";

	
	public static void setString(String elstring) 
	{
		eltexto=elstring;
	}
	
}
