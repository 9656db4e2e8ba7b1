package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Clase encargada de la verificaci&oacute;n y obtenci&oacute;n de datos de la etiqueta ClaimedRoles.
 *
 *<p><b>Sintaxis XML de la firma electr&oacute;nica:</b><br><code>
 * &lt;ClaimedRoles&gt;<br>
 * &nbsp;&nbsp;&lt;ClaimedRole &gt;?]&gt;<br>
 * &nbsp;&nbsp;*<br>
 * &lt;/ClaimedRoles&gt;<br>
 * </code></p>
 *<p>La etiqueta <B>ClaimedRole</B> contiene datos que confirman los roles reclamados.
 * Tiene X hijas: ClaimedRole.</p>
 */
public final class ClaimedRolesWorker extends StaxWorker
{

    /** Lista de roles reclamados por el firmante. */
    private List<String> roles = null;

    /** Boolean que determina cuando se est&aacute; obteniendo el rol reclamado. */
    private boolean inClaimedRole = false;

    /**
     * Constructor de la clase ClaimedRolesWorker.
     * <p>Envia los par&aacute;metros a su clase Padre e inicializa la lista de Roles.</p>
     *
     * @param elementName Nombre del elemento.
     * @param prefix Prefijo de la etiqueta.
     * @param namespaceURI Namespace URI de la etiqueta.
     * @param allowedAttrs Lista de atributos de la etiqueta.
     * @param namespaces Lista de variables utilizadas como namespaces.
     * @param options Lista de opciones de ejecuci&oacute;n.
     */
    public ClaimedRolesWorker(String elementName, String prefix, String namespaceURI, String[][] allowedAttrs, String[][] namespaces, Map options)
    {
        super(elementName, prefix, namespaceURI, null, null, options);
        // The list is created once, so getResult returns an empty list rather than null when no
        // ClaimedRole appears.
        this.roles = new ArrayList<String>();
    }

    /**
     * M&eacute;todo sobrecargado.
     *
     * <p>A&ntilde;ade las esqueletos de etiquetas hijas.</p>
     * @param reader XMLStreamReader para la obtenci&oacute;n de los datos.
     * @throws URISyntaxException En la definici&oacute;n de la URL.
     * @throws IOException En la entrada/salida de datos.
     * @throws CryptoException En criptograf&iacute;a.
     * @throws CertificateRetrievalException En la obtenci&oacute;n del certificado.
     * @throws NoSuchAlgorithmException En la obtenci&oacute;n del algoritmo de firma.
     */
    @Override
    protected final void onStartElement(XMLStreamReader reader) throws CertificateRetrievalException, CryptoException, IOException, URISyntaxException, NoSuchAlgorithmException
    {
        super.onStartElement(reader);

        if (reader.getLocalName().equals("ClaimedRole"))
        {
            // Text is recorded only between a ClaimedRole start tag and its end tag.
            this.inClaimedRole = true;
        }
    }

    /**
     * Procesa la informaci&oacute;n necesaria de los datos obtenidos en la etiqueta a obtener.
     *
     * @param reader XMLStreamReader con los datos obtenidos.
     * @throws IOException En canal de datos.
     * @throws XMLStreamException Durante la recogida de datos.
     * @throws CertificateRetrievalException Si se produce un error en la recogida del certificado.
     */
    @Override
    protected final void onCharacters(XMLStreamReader reader) throws CertificateRetrievalException, IOException, XMLStreamException
    {
        super.onCharacters(reader);

        if (this.inClaimedRole)
        {
            // Each text event becomes its own list entry, without trimming. If the parser splits a
            // role's text into several events, that role yields several entries.
            if (reader.hasText())
            {
                roles.add(reader.getText());
            }
        }
    }

    /**
     * M&eacute;todo sobrecargada.
     *
     * <p>Al completar la obtenci&oacute;n de los datos de una etiqueta hija, se llama
     * al m&eacute;todo setResult para mantener la informaci&oacute;n obtenida en una variable de la clase.
     * </p>
     * @param reader XMLStreamReader para el procesado de los datos.
     * @throws IOException En la entrada/salida de datos.
     * @throws CryptoException En criptograf&iacute;a.
     * @throws CertificateRetrievalException En la obtenci&oacute;n del certificado.
     */
    @Override
    protected final void onEndElement(XMLStreamReader reader) throws CertificateRetrievalException, CryptoException, IOException
    {
        super.onEndElement(reader);

        if (reader.getLocalName().equals("ClaimedRole"))
        {
            // Clearing the flag keeps whitespace between ClaimedRole elements out of the list.
            this.inClaimedRole = false;
        }
    }

    /**
     * Devuelve el resultado obtenido.
     *
     * @return Objeto con los datos requeridos.
     */
    @Override
    public final Object getResult()
    {
        // This returns the live list, not a copy.
        return roles;
    }
}
