package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.api.util.Base64Decoder;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.X509DataDefinition;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import lombok.SneakyThrows;
import sun.security.x509.X509CertImpl;

/**
 * Clase encargada de la verificaci&oacute;n y obtenci&oacute;n de datos de la etiqueta X509Data.
 *
 *
 *<p><b>Sintaxis XML de la firma electr&oacute;nica:</b><br><code>
 * &lt;X509Data&gt;<br>
 * &nbsp;&nbsp;
 * &lt;X509Certificate&gt;
 * &lt;/X509Data&gt;<br>
 * </code></p>
 *<p>La etiqueta <B>X509Data</B> contiene datos relativos al certificado X509.
 * Tiene X hijas: X509Certificate.</p>
 */
public class X509DataWorker extends StaxWorker
{

    /** Objeto con los datos de la etiqueta X509Data. */
    private X509DataDefinition certificates = null;

    /** Booleano que determina que se est&aacute; recogiendo el certificado. */
    private boolean inCertificate = false;

    /** Datos codificados de la etiqueta X509Data. */
    private String encodedCertificate = null;

    /** Bufer para la escritura del certificado. */
    private ByteArrayOutputStream certificateBuffer = null;

    /** Log para la trazabilidad del proceso. */
    private static final EsignaLogger logger = EsignaLogger.getLogger(X509DataWorker.class.getName());

    /**
     * Constructor de la clase X509DataWorker.
     *
     * @param elementName Nombre del elemento.
     * @param prefix Prefijo de la etiqueta.
     * @param namespaceURI Namespace URI de la etiqueta.
     * @param allowedAttrs Lista de atributos de la etiqueta.
     * @param namespaces Lista de variables utilizadas como namespaces.
     * @param options Lista de opciones de ejecuci&oacute;n.
     */
    public X509DataWorker(String elementName, String prefix, String namespaceURI, String[][] allowedAttrs, String[][] namespaces, Map options)
    {
        super(elementName, prefix, namespaceURI, null, null, options);
        this.certificates = new X509DataDefinition();
        // The field starts empty rather than null, and it is set back to null after each
        // certificate is parsed.
        this.encodedCertificate = "";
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

        // Several X509Certificate children may appear. Each one opens its own buffer, and
        // onCharacters appends to it until the closing tag.
        if (reader.getLocalName().equals("X509Certificate"))
        {
            this.inCertificate = true;
            this.certificateBuffer = new ByteArrayOutputStream();
            logger.debug("[X509DataWorker] recogemos certificado.");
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

        if (inCertificate)
        {
            // A parser may split one text node into several events, so chunks are appended rather
            // than replaced. Both getBytes here and new String in onEndElement use the platform
            // default charset, which keeps Base64 text intact across the round trip.
            certificateBuffer.write(reader.getText().getBytes());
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
    @SneakyThrows
    protected final void onEndElement(XMLStreamReader reader)
    {
        // @SneakyThrows lets the checked CertificateRetrievalException thrown below leave this
        // method without a throws clause.
        super.onEndElement(reader);

        if (reader.getLocalName().equals("X509Certificate"))
        {
            encodedCertificate = new String(certificateBuffer.toByteArray());
            try
            {
                // The text is Base64-decoded and then parsed as a DER certificate. A failure in
                // either step, including malformed Base64, is wrapped in
                // CertificateRetrievalException with the cause kept.
                certificates.addX509Certificate(new X509CertImpl(Base64Decoder.decode(encodedCertificate)));
            }
            catch (Exception e)
            {
                throw new CertificateRetrievalException("[X509DataWorker] Error al generar el certificado.", e);
            }
            // These resets run only after a successful parse. On failure the exception leaves
            // inCertificate and the buffer as they were.
            inCertificate = false;
            encodedCertificate = null;
            certificateBuffer.close();
            certificateBuffer = null;
            logger.debug("[X509DataWorker] Finalizamos de recoger certificado.");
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
        // The same X509Data is returned every time, built up across all X509Certificate elements,
        // and it is never null.
        return this.certificates;
    }
}
