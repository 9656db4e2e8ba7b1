package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.crypto.signature.model.content.ContentReference;
import com.valnomex.esigna.crypto.signature.model.content.SignatureReferences;
import com.valnomex.esigna.crypto.document.structure.parts.CertifiedData;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Clase encargada de la verificaci&oacute;n y obtenci&oacute;n de datos de la etiqueta ArchiveTimeStamp.
 *
 *
 *<p><b>Sintaxis XML de la firma electr&oacute;nica:</b><br><code>
 * &lt;ArchiveTimeStamp [Id=?]&gt;<br>
 * &nbsp;&nbsp;[&lt;CanonicalizationMethod&gt;]<br>
 * &nbsp;&nbsp;*<br>
 * &nbsp;&nbsp;[&lt;Include&gt;]<br>
 * &nbsp;&nbsp;*<br>
 *	[&lt;EncapsulatedTimeStamp&gt;]<br>
 *  &lt;ArchiveTimeStamp&gt;</br>
 *	[&lt;OCSPValues&gt;]<br>
 *  *<br>
 *	[&lt;CRLValues&gt;]<br>
 *  *<br>
 *	[&lt;XMLTimeStamp&gt;]<br>
 *  *<br>
 *	[&lt;XAdESTimeStamp&gt;]<br>
 *  *<br>
 *	[&lt;ATSHashIndex&gt;]<br>
 *  *<br>
 * &lt;/ArchiveTimeStamp&gt;<br>
 * </code></p>
 *<p>La etiqueta <B>ArchiveTimeStamp</B> incluye todos los valores de la validaci&oacute;n
 * para que sea as&iacute; m&aacute;s verificable en un futuro. Tiene una estructura
 * diferente a una etiqueta SignatureTiemStamp: La primera informaci&oacute;n del tiempo
 * se guarda en la etiqueta SignatureTimeStamp, pero cada vez que se quiere actualizar los
 * datos de un certificado en un Archivo su informaci&oacute;n es guardada en un etiqueta
 * del tipo ArchiveTimeStamp. Tiene 0 o m&aacute;s hijos: CanonicalizationMethod, Include
 * EncapsulatedTimeStamp, OCSPValues, CRLValues, XMLTimeStamp y/o XAdESTimeStamp.</p>
 */
public final class ArchiveTimeStampWorker extends StaxWorker
{

    /** Objeto con los datos de la etiqueta ArchiveTimeStampWorker. */
    private CertifiedData archiveTimeStamp = null;

    /** Datos del sello de tiempo: Id, Include, CanonicalizationMethod y EncapsulatedTimeStamp. */
    private SignatureReferences canonicalizationData = null;

    /** Referencia a la etiqueta Include. */
    private ContentReference reference = null;

    /** Datos de la etiqueta EncapsulatedTimeStamp como String. */
    private String timeStampText = "";

    /** Boolean que determina que se recoge EncapsulatedTimeStamp. */
    private boolean inEncapsulatedTimeStamp = false;

    /** Boolean que determina que se recoge ArchiveTimeStamp. */
    private boolean inArchiveTimeStamp = false;

    /** Buffer para la escritura de los datos. */
    private ByteArrayOutputStream timeStampBuffer = null;


    /**
     * Constructor de la clase ArchiveTimeStampWorker.
     * <p>Envia los par&aacute;metros a su clase Padre.</p>
     *
     * @param elementName Nombre del elemento.
     * @param prefix Prefijo de la etiqueta.
     * @param namespaceURI Namespace URI de la etiqueta.
     * @param allowedAttrs Lista de atributos de la etiqueta.
     * @param namespaces Lista de variables utilizadas como namespaces.
     * @param options Lista de opciones de ejecuci&oacute;n.
     */
    public ArchiveTimeStampWorker(String elementName, String prefix, String namespaceURI, String[][] allowedAttrs, String[][] namespaces, boolean signing, String canonicalizerType, String[][] references, Map options)
    {
        super(elementName, prefix, namespaceURI, null, null, true, canonicalizerType, references, options);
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

        if (reader.getLocalName().equals("ArchiveTimeStamp"))
        {
            // Namespace propagation is switched on at the opening tag, before any content of the
            // element reaches the canonicalizer.
            if (this.signing)
            {
                this.canonicalizer.propagateNamespaces = true;
            }

            // Each ArchiveTimeStamp opening tag starts a fresh result. getResult returns the
            // result for the last such element seen, or null if none was opened.
            archiveTimeStamp = new CertifiedData();
            canonicalizationData = new SignatureReferences();
            archiveTimeStamp.certificate = canonicalizationData;
            // getAttributeValue returns null when Id is absent, and that null is passed on
            // unchanged.
            archiveTimeStamp.certificate.addDigestName(reader.getAttributeValue(null, "Id"));
        }
        else if (reader.getLocalName().equals("Include"))
        {
            reference = new ContentReference();
            reference.uri = reader.getAttributeValue(null, "URI");
            reader.getAttributeValue(null, "referencedData");
            // Include, CanonicalizationMethod and EncapsulatedTimeStamp require an
            // ArchiveTimeStamp to have opened first, because archiveTimeStamp is assigned only in
            // that branch.
            archiveTimeStamp.certificate.addReference(reference);
        }
        else if (reader.getLocalName().equals("CanonicalizationMethod"))
        {
            archiveTimeStamp.certificate.addDefault(reader.getAttributeValue(null, "Algorithm"));
        }
        else if (reader.getLocalName().equals("EncapsulatedTimeStamp"))
        {
            // Each EncapsulatedTimeStamp gets its own buffer, and text is collected only while the
            // flag is set.
            inEncapsulatedTimeStamp = true;
            timeStampText = "";
            timeStampBuffer = new ByteArrayOutputStream();
        }
        else if (reader.getLocalName().equals("ArchiveTimeStamp"))
        {
            inArchiveTimeStamp = true;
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

         if (inEncapsulatedTimeStamp)
         {
             // Chunks are appended because one text node may arrive in several events.
             timeStampBuffer.write(reader.getText().getBytes());
         }
         if (inArchiveTimeStamp)
         {
             timeStampBuffer.write(reader.getText().getBytes());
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

        if (reader.getLocalName().equals("ArchiveTimeStamp"))
        {
            // buffer is inherited from StaxWorker. Its contents at the closing tag become the
            // payload, and resetBuffer clears it so a later element starts empty.
            archiveTimeStamp.payload = buffer.toByteArray();
            resetBuffer();
        }
        else if (reader.getLocalName().equals("EncapsulatedTimeStamp"))
        {
            // The Base64 text is stored as read, including any line breaks or indentation, and is
            // not decoded here.
            timeStampText = new String(timeStampBuffer.toByteArray());
            archiveTimeStamp.certificate.setType(timeStampText);

            // Clearing the flag and dropping the buffer stops later text from being appended to
            // this time stamp.
            timeStampText = "";
            inEncapsulatedTimeStamp = false;
            timeStampBuffer.close();
            timeStampBuffer = null;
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
        return this.archiveTimeStamp;
    }
}
