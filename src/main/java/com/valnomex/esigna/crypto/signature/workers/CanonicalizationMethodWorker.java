package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.CanonicalizationMethodDefinition;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * Clase encargada de la verificaci&oacute;n y obtenci&oacute;n de datos de la etiqueta CanonicalizationMethod.
 *
 *
 * <p><b>Sintaxis XML de la firma electr&oacute;nica:</b><br><code>
 * &lt;CanonicalizationMethod [Id=?]&gt;<br>
 * &lt;CanonicalizationMethod&gt;
 * </code></p>
 * <p>La etiqueta <B>CanonicalizationMethod</B> determina si e puede realizar la validaci&oacute;n
 * del certificado con m&eacute;todo de cannoniacion que realiza la aplicaci&oacute;n.
 * Tiene 0 hijas.</p>
 */
public final class CanonicalizationMethodWorker extends StaxWorker
{

    /** Objeto con los datos de la etiqueta CanonicalizationMethod.*/
    private CanonicalizationMethodDefinition method = null;

    /**
     * Constructor de la clase CanonicalizationMethodWorker.
     * <p>Envia los par&aacute;metros a su clase Padre.</p>
     *
     * @param elementName Nombre del elemento.
     * @param prefix Prefijo de la etiqueta.
     * @param namespaceURI Namespace URI de la etiqueta.
     * @param allowedAttrs Lista de atributos de la etiqueta.
     * @param namespaces Lista de variables utilizadas como namespaces.
     * @param options Lista de opciones de ejecuci&oacute;n.
     */
    public CanonicalizationMethodWorker(String elementName, String prefix, String namespaceURI, String[][] allowedAttrs, String[][] namespaces, Map options)
    {
        super(elementName, prefix, namespaceURI, null, null, options);
        // The method object is created once, so getResult never returns null, even when no
        // CanonicalizationMethod element is seen.
        method = new CanonicalizationMethodDefinition();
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

        if (reader.getLocalName().equals("CanonicalizationMethod"))
        {
            // Only the Algorithm attribute is read, and the value is null when the attribute is
            // missing. If several CanonicalizationMethod elements reach this worker, the last one
            // wins.
            method.setAlgorithm(reader.getAttributeValue(null, "Algorithm"));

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
        return this.method;
    }
}
