/*
 * Checked exception for application-level failures. It carries a message and optionally the
 * exception that caused it.
 */
package com.valnomex.esigna.api.gui.framework;

/**
 * ESigna Application Exception
 */
public class ESignaApplicationException extends Exception
{
	public ESignaApplicationException()
	{
		super();
	}
	
	public ESignaApplicationException(String message)
	{
		super(message);
	}
	
	public ESignaApplicationException(String message, Exception ex)
	{
		super(message, ex);
	}
}
