package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.crypto.document.structure.parts.EncodedPayload;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Clase encargada de la verificaci&oacute;n y obtenci&oacute;n de datos de la etiqueta CertificateValues.
 *
 *<p><b>Sintaxis XML de la firma electr&oacute;nica:</b><br><code>
 * &lt;CertificateValues [Id=?]&gt;<br>
 * &nbsp;&nbsp;EncodeCertificate?]&gt;<br>
 * &nbsp;&nbsp;*<br>
 * &lt;/CertificateValues&gt;<br>
 * </code></p>
 *<p>La etiqueta <B>CertificateValues</B> contiene la informaci&oacute;n del certificado codificada
 * para que pueda ser almacenada en UTF-8. Tiene X000 hijas: EncapsulatedX509Certificate.</p>
 */
public final class CertificateValuesWorker extends StaxWorker
{

    /** Objeto con los datos de la etiqueta CertificateValues. */
    private EncodedPayload certificateValues = null;

    /** Segmento de texto codificado. */
    private EncodedPayload.TextField encapsulatedCertificate = null;

    /** Booleano que determina que se est&aacute; recogiendo el certificado. */
    private boolean inCertificate = false;

    /** Datos del certificado como String. */
    private String certificateText = "";

    /** Bufer para la escritura del certificado. */
    private ByteArrayOutputStream certificateBuffer = null;


    /**
     * Constructor de la clase CertificateValuesWorker.
     * <p>Envia los par&aacute;metros a su clase Padre.</p>
     *
     * @param elementName Nombre del elemento.
     * @param prefix Prefijo de la etiqueta.
     * @param namespaceURI Namespace URI de la etiqueta.
     * @param allowedAttrs Lista de atributos de la etiqueta.
     * @param namespaces Lista de variables utilizadas como namespaces.
     * @param options Lista de opciones de ejecuci&oacute;n.
     */
    public CertificateValuesWorker(String elementName, String prefix, String namespaceURI, String[][] allowedAttrs, String[][] namespaces, boolean signing, String canonicalizerType, String[][] references, Map options)
    {
        super(elementName, prefix, namespaceURI, null, null, true, canonicalizerType, references, options);
        // The result exists from construction, so getResult never returns null, even for an
        // element with no certificates.
        certificateValues = new EncodedPayload();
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

        if (reader.getLocalName().equals("CertificateValues"))
        {
            // Namespace propagation is enabled at the opening tag so that it covers all of the
            // element's content.
            if (this.signing)
            {
                this.canonicalizer.propagateNamespaces = true;
            }

            // A missing Id attribute gives null here.
            certificateValues.addText(reader.getAttributeValue(null, "Id"));
        }
        else if (reader.getLocalName().equals("EncapsulatedX509Certificate"))
        {
            // A new field is created for each EncapsulatedX509Certificate, so each certificate is
            // stored separately.
            encapsulatedCertificate = new EncodedPayload.TextField();
            reader.getAttributeValue(null, "Id");

            this.inCertificate = true;
            this.certificateBuffer = new ByteArrayOutputStream();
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

        if (this.inCertificate)
        {
            // Text is appended chunk by chunk, because one text node may be reported in several
            // events.
            this.certificateBuffer.write(reader.getText().getBytes());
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

        if (reader.getLocalName().equals("EncapsulatedX509Certificate"))
        {
            this.inCertificate = false;
            // The certificate is kept as Base64 text with any whitespace. Nothing is decoded or
            // parsed here, so a malformed certificate is not detected by this worker.
            this.certificateText = new String(certificateBuffer.toByteArray());
            this.encapsulatedCertificate.setText(this.certificateText);
            // Each field is added once, at its closing tag.
            this.certificateValues.addField(encapsulatedCertificate);
            this.certificateText = "";
            this.certificateBuffer.close();
            this.certificateBuffer = null;
        }
        else if (reader.getLocalName().equals("CertificateValues"))
        {
            // buffer is inherited from StaxWorker, and its contents at the closing
            // CertificateValues tag are kept as the element's bytes.
            this.certificateValues.setBytes(buffer.toByteArray());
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
        return this.certificateValues;
    }
}
