package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.crypto.document.structure.parts.EncodedPayload;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * Clase encargada de la verificaci&oacute;n y obtenci&oacute;n de datos de la etiqueta CertifiedRoles.
 *
 *<p><b>Sintaxis XML de la firma electr&oacute;nica:</b><br><code>
 * &lt;CertifiedRoles [Id="?"]&gt;<br>
 * &nbsp;&nbsp;&lt;CertifiedRole [Id="?" Encoding="?"]&gt;<br>
 * &nbsp;&nbsp;*<br>
 * &lt;/CertifiedRoles&gt;<br>
 * </code></p>
 *<p>La etiqueta <B>CertifiedRoles</B> contiene los roles certificados del firmante.
 * Tiene X hijas: CertifiedRole.</p>
 */
public final class CertifiedRolesWorker extends StaxWorker
{

    /** Lista de los roles certificados por el firmante. */
    private List<EncodedPayload.TextField> roles = null;

    /** Segmento codificado con el rol certificado. */
    private EncodedPayload.TextField certifiedRole = null;

    /** Buffer para la escritura de los datos. */
    private ByteArrayOutputStream roleBuffer = null;

    /**
     * Constructor de la clase CertifiedRolesWorker.
     * <p>Envia los par&aacute;metros a su clase Padre e inicializa la lista de Roles.</p>
     *
     * @param elementName Nombre del elemento.
     * @param prefix Prefijo de la etiqueta.
     * @param namespaceURI Namespace URI de la etiqueta.
     * @param allowedAttrs Lista de atributos de la etiqueta.
     * @param namespaces Lista de variables utilizadas como namespaces.
     * @param options Lista de opciones de ejecuci&oacute;n.
     */
    public CertifiedRolesWorker(String elementName, String prefix, String namespaceURI, String[][] allowedAttrs, String[][] namespaces, Map options)
    {
        super(elementName, prefix, namespaceURI, null, null, options);
        // The list exists from construction, so an element with no CertifiedRole yields an empty
        // list, never null.
        this.roles = new ArrayList<EncodedPayload.TextField>();
    }

    /**
     * M&eacute;todo sobrecargado.
     *
     * <p>A&ntilde;ade las esqueletos de etiquetas hijas.</p>
     * @param reader XMLStreamReader para la obtenci&oacute;n de los datos.
     */
    @Override
    protected final void onStartElement(XMLStreamReader reader)
    {
        // These overrides do not call the StaxWorker handlers, so none of this element's start,
        // text or end events pass through the parent from here.
        if (reader.getLocalName().equals("CertifiedRole"))
        {
            this.certifiedRole = new EncodedPayload.TextField();
            reader.getAttributeValue(null, "Id");
            // The Encoding attribute is kept as the field's name, and it is null when absent.
            certifiedRole.name = reader.getAttributeValue(null, "Encoding");
            this.roleBuffer = new ByteArrayOutputStream();
        }
    }

    /**
     * Procesa la informaci&oacute;n necesaria de los datos obtenidos en la etiqueta a obtener.
     *
     * @param reader XMLStreamReader con los datos obtenidos.
     * @throws IOException En canal de datos.
     */
    @Override
    protected final void onCharacters(XMLStreamReader reader) throws IOException
    {
        // Text is appended only when the event carries text, and one role may arrive as several
        // chunks.
        if (reader.hasText() && roleBuffer != null)
        {
            roleBuffer.write(reader.getText().getBytes());
        }
    }

    /**
     * M&eacute;todo sobrecargada.
     *
     * <p>Al completar la obtenci&oacute;n de los datos de una etiqueta hija, se llama
     * al m&eacute;todo setResult para mantener la informaci&oacute;n obtenida en una variable de la clase.
     * </p>
     * @param reader XMLStreamReader para el procesado de los datos.
     */
    @Override
    protected final void onEndElement(XMLStreamReader reader)
    {
        if (reader.getLocalName().equals("CertifiedRole"))
        {
            // The collected text is stored undecoded, whatever the Encoding attribute says.
            this.certifiedRole.setText(new String(roleBuffer.toByteArray()));
            this.roleBuffer.reset();
            this.roleBuffer = null;
            // One entry is added per CertifiedRole closing tag.
            this.roles.add(certifiedRole);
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
