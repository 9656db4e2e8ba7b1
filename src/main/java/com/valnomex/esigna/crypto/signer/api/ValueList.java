package com.valnomex.esigna.crypto.signer.api;

/**
 * <pre>
 * &lt;b&gt;Descripci√≥n:&lt;/b&gt;
 * Interfaz abstracta que representa una lista o secuencia ordenada de elementos.
 *
 * </pre>
 */
public interface ValueList
{
    /**
     * <pre>
     * &lt;b&gt;Descripci√≥n:&lt;/b&gt;
     * M√©todo que obtiene el valor contenido por los de la lista de valores.
     *
     * &lt;b&gt;Par√°metros:&lt;/b&gt;
     * &lt;br&gt;None.
     *
     * &lt;b&gt;Retorno:&lt;/b&gt;
     * &lt;br&gt;Object valor contenido por los de la lista de valores.
     * </pre>
     */
    public abstract Object getValue();

    /**
     * <pre>
     * &lt;b&gt;Descripci√≥n:&lt;/b&gt;
     * M√©todo que define el valor contenido por los elementos de la lista de valores.
     *
     * &lt;b&gt;Par√°metros:&lt;/b&gt;
     * &lt;br&gt;Object valor contenido por los elementos de la lista de valores.
     *
     * &lt;b&gt;Retorno:&lt;/b&gt;
     * &lt;br&gt;None.
     * </pre>
     */
    public abstract void setValue(Object value);

    /**
     * <pre>
     * &lt;b&gt;Descripci√≥n:&lt;/b&gt;
     * M√©todo que obtiene el elemento en la posici√≥n de la lista de valores especificada.
     *
     * &lt;b&gt;Par√°metros:&lt;/b&gt;
     * &lt;br&gt;int posici√≥n.
     *
     * &lt;b&gt;Retorno:&lt;/b&gt;
     * &lt;br&gt;String elemento en la posici√≥n de la lista de valores especificada.
     * </pre>
     */
    public abstract String getItem(int position);

    /**
     * <pre>
     * &lt;b&gt;Descripci√≥n:&lt;/b&gt;
     * M√©todo que adiciona el elemento a la lista de valores.
     *
     * &lt;b&gt;Par√°metros:&lt;/b&gt;
     * &lt;br&gt;String elemento que se adicionar√° a la lista de valores.
     *
     * &lt;b&gt;Retorno:&lt;/b&gt;
     * &lt;br&gt;None.
     * </pre>
     */
    public abstract void addItem(String itemName);

    /**
     * <pre>
     * &lt;b&gt;Descripci√≥n:&lt;/b&gt;
     * M√©todo que obtiene el tama√±o de la lista de valores.
     *
     * &lt;b&gt;Par√°metros:&lt;/b&gt;
     * &lt;br&gt;None.
     *
     * &lt;b&gt;Retorno:&lt;/b&gt;
     * &lt;br&gt;int tama√±o de la lista de valores.
     * </pre>
     */
    public abstract int size();
}
