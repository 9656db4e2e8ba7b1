/*
 * Checked exception raised when the user aborts an action; the no-argument form supplies a fixed
 * Spanish message.
 */
package com.valnomex.esigna.desktop.application.exceptions;

/**
 * User abort the current action.
 *
 */
public class UserCancelException extends Exception
{
	public UserCancelException()
	{
		super("Accion cancelada por el usuario");
	}

	public UserCancelException(String message)
	{
		super(message);
	}

}
