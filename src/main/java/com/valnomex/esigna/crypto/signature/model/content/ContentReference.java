package com.valnomex.esigna.crypto.signature.model.content;

/**
 * <p>
 * Esta clase encapsula el valor de una referencia a datos firmados contenida en una firma electrónica.
 * </p>
 */
public final class ContentReference {

	/**
	 * Una URI con la localización del objeto de datos.
	 */
	public String uri;

}
