package com.valnomex.esigna.crypto.signature.timestamp;

import java.util.Date;

/**
 *  interfaz para construir el timestamp. Proporciona la hora del sello de tiempo
 */
public interface TimeSourceInt 
{
	/**
	 * Queried once per sign() call. The returned Date becomes the token's genTime.
	 */
	public Date getTime();
}
