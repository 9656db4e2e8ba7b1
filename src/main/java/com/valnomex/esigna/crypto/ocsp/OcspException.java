package com.valnomex.esigna.crypto.ocsp;

/**
 * <b>El contenedor de las excepciones.
 */
public final class OcspException extends Exception
{

    /**
     * <pre>
     * &lt;b&gt;Descripci√≥n:&lt;/b&gt;
     * Constructor de la clase.
     *
     * &lt;b&gt;Par&aacute;metros:&lt;/b&gt;
     * &lt;br&gt;String message -	el mensaje de la excepcion.
     *
     * &lt;b&gt;Retorno:&lt;/b&gt;
     * &lt;br&gt;None.
     * </pre>
     */
    public OcspException(final String sMessage)
    {
        // Checked exception thrown by OcspRequestFormatter when building a request fails. The
        // static parse methods throw the library's OCSPException instead.
        super(sMessage);
    }

    /**
     * <pre>
     * &lt;b&gt;Descripci√≥n:&lt;/b&gt;
     * Constructor de la clase.
     *
     * &lt;b&gt;Par&aacute;metros:&lt;/b&gt;
     * &lt;br&gt;Exception cause -	la excepcion que causa este error.
     *
     * &lt;b&gt;Retorno:&lt;/b&gt;
     * &lt;br&gt;None.
     * </pre>
     */
    public OcspException(final Exception cause)
    {
        // Throwable takes its message from the cause's toString when the cause is non-null.
        super(cause);
    }

    /**
     * <pre>
     * &lt;b&gt;Descripci√≥n:&lt;/b&gt;
     * Constructor de la clase.
     *
     * &lt;b&gt;Par&aacute;metros:&lt;/b&gt;
     * &lt;br&gt;String message -	el mensaje de la excepcion.
     * &lt;br&gt;Exception cause -	la excepcion que causa este error.
     *
     * &lt;b&gt;Retorno:&lt;/b&gt;
     * &lt;br&gt;None.
     * </pre>
     */
    public OcspException(final String message, final Exception cause)
    {
        super(message, cause);
    }
}
