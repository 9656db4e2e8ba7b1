package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.crypto.signature.xades.base.NodeMatcher;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * Clase encargada de comprobar que el fichero es una firma enveloping:
 * el primer elemento procesado debe ser la etiqueta Signature.
 */
public final class CheckEnvelopingWorker extends StaxWorker
{


    /** Indica si a&uacute;n no se ha procesado el primer elemento. */
    private boolean first = true;

    /**
     * Constructor de la clase CheckEnvelopingWorker.
     * <p>Envia los par&aacute;metros a su clase Padre.</p>
     *
     * @param elementName Nombre del elemento.
     * @param prefix Prefijo de la etiqueta.
     * @param namespaceURI Namespace URI de la etiqueta.
     * @param allowedAttrs Lista de atributos de la etiqueta.
     * @param namespaces Lista de variables utilizadas como namespaces.
     * @param options Lista de opciones de ejecuci&oacute;n.
     */
    public CheckEnvelopingWorker(String elementName, String prefix, String namespaceURI, String[][] allowedAttrs, String[][] namespaces, Map options)
    {
        super(elementName, prefix, namespaceURI, null, null, options);
    }

    /** Se a&ntilde;ade a s&iacute; mismo como worker mientras est&eacute; activo y se desactiva. */
    @Override
    public final void checkAddWorker(XMLStreamReader reader, NodeMatcher matcher)
    {
        // active is honoured once. The worker registers itself the first time and then clears the
        // flag, so it is never added twice.
        if (this.active)
        {
            super.addWorker(this);
            this.active = false;
        }
    }

    /** Devuelve este worker si est&aacute; activo y lo desactiva; en otro caso devuelve null. */
    @Override
    public final NodeMatcher matchWorker(XMLStreamReader reader)
    {
        // The worker returns itself only on the first call while active; every later call gets
        // null.
        NodeMatcher matcher = null;
        if (this.active)
        {
            matcher = this;
            this.active = false;
        }

        return matcher;
    }

    /** Elimina este worker cuando ya no est&aacute; activo. */
    @Override
    public final boolean checkRemoveWorker(XMLStreamReader reader)
    {
        boolean remove = false;
        // Removal happens only after the worker has deactivated itself in checkAddWorker or
        // matchWorker.
        if (!this.active)
        {
            remove = super.removeWorker(this);
        }

        return remove;
    }

    /** Elimina este worker cuando ya no est&aacute; activo. */
    @Override
    public final boolean removeWorker(NodeMatcher matcher)
    {
        boolean remove = false;
        if (!this.active)
        {
            remove = super.removeWorker(this);
        }

        return remove;
    }

    /** Comprueba que el primer elemento es Signature; si no lo es, el fichero no es enveloping. */
    @Override
    protected final void onStartElement(XMLStreamReader reader) throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException, NoSuchAlgorithmException
    {
        super.onStartElement(reader);

        // Only the first element is checked, by local name and ignoring case, so a prefix or
        // namespace does not matter. Once any element has been seen, first is false and no later
        // element can fail the check.
        if (!reader.getLocalName().toLowerCase().equals("Signature".toLowerCase()) && this.first)
        {
            throw new CryptoException("[CheckEnvelopingWorker] El fichero no es enveloping.");
        }
        else
        {
            this.first = false;
        }
    }

}
