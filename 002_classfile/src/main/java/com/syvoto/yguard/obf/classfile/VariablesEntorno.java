package com.syvoto.yguard.obf.classfile;

//Esta clase muestra la versión de Java en uso

public class VariablesEntorno 
{
	public static void main(String[] argv)
	{
	    // Prints the running JVM's version, not the one it was compiled against.
	    System.out.println(System.getProperty("java.version"));
	}
}
