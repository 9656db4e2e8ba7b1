package com.valnomex.esigna.crypto.signature.workers;

import com.valnomex.esigna.api.crypto.errors.CertificateRetrievalException;
import com.valnomex.esigna.api.crypto.errors.CryptoException;
import com.valnomex.esigna.api.util.EsignaLogger;
import com.valnomex.esigna.crypto.document.structure.SignatureEnvelope;
import com.valnomex.esigna.crypto.document.structure.parts.CertifiedData;
import com.valnomex.esigna.crypto.document.structure.parts.CertifiedPayload;
import com.valnomex.esigna.crypto.document.structure.parts.CertifiedSignature;
import com.valnomex.esigna.crypto.document.structure.parts.EncodedPayload;
import com.valnomex.esigna.crypto.document.structure.parts.RawSignature;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureRecord;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureSet;
import com.valnomex.esigna.crypto.document.structure.parts.SignatureChunks;
import com.valnomex.esigna.crypto.signature.xades.base.StaxWorker;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * Clase encargada de la verificaci&oacute;n y obtenci&oacute;n de datos de la etiqueta UnsignedSignatureProperties.
 *
 *<p><b>Sintaxis XML de la firma electr&oacute;nica:</b><br><code>
 * &lt;UnsignedSignatureProperties&gt;<br>
 * &nbsp;&nbsp;"
 * &nbsp;&nbsp;[&lt;CounterSignature&gt;]<br>
 * &nbsp;&nbsp;[&lt;SignatureTimeStamp&gt;]<br>
 * &nbsp;&nbsp;[&lt;CompleteCertificateRefs&gt;]<br>
 * &nbsp;&nbsp;[&lt;CompleteRevocationRefs&gt;]<br>
 * &nbsp;&nbsp;[&lt;AttributeCertificateRefs&gt;]<br>
 * &nbsp;&nbsp;[&lt;AttributeRevocationRefs&gt;]<br>
 * &nbsp;&nbsp;
 * &nbsp;&nbsp;[&lt;SigAndRefsTimeStamp&gt;]<br>
 * &nbsp;&nbsp;[&lt;RefsOnlyTimeStamp&gt;]<br>
 * &nbsp;&nbsp;
 * &nbsp;&nbsp;[&lt;CertificateValues&gt;]<br>
 * &nbsp;&nbsp;[&lt;RevocationValues&gt;]<br>
 * &nbsp;&nbsp;[&lt;AttrAuthoritiesCertValues&gt;]<br>
 * &nbsp;&nbsp;[&lt;AttributeRevocationValues&gt;]<br>
 * &nbsp;&nbsp;
 * &nbsp;&nbsp;[&lt;ArchiveTimeStamp&gt;]<br>
 * &nbsp;&nbsp;*<br>
 * &nbsp;&nbsp;[&lt;RenewedDigests&gt;]<br>
 * &lt;/UnsignedSignatureProperties&gt;<br>
 * </code></p>
 *<p>La etiqueta <B>UnsignedSignatureProperties</B> contiene las propiedades de la firma que no van firmadas.
 * Tiene 0 o m&aacute;s hijos: CounterSignature, SignatureTimeStamp, CompleteCertificateRefs,
 * CompleteRevocationRefs, CertificateValues, RevocationValues, AttributeCertificateRefs,
 * AttributeRevocationRefs, AttributeCertificateValues, ArchiveTimeStamp.</p>
 */
public class UnsignedSignaturePropertiesWorker extends StaxWorker
{

    /** Objeto con los datos de la etiqueta UnsignedSignatureProperties. */
    private SignatureEnvelope properties = null;

    /** Log para la trazabilidad del proceso. */
    private static final EsignaLogger logger = EsignaLogger.getLogger(UnsignedSignaturePropertiesWorker.class.getName());

    /**
     * Constructor de la clase UnsignedSignaturePropertiesWorker.
     *
     * @param elementName Nombre del elemento.
     * @param prefix Prefijo de la etiqueta.
     * @param namespaceURI Namespace URI de la etiqueta.
     * @param allowedAttrs Lista de atributos de la etiqueta.
     * @param namespaces Lista de variables utilizadas como namespaces.
     * @param options Lista de opciones de ejecuci&oacute;n.
     */
    public UnsignedSignaturePropertiesWorker(String elementName, String prefix, String namespaceURI, String[][] allowedAttrs, String[][] namespaces, Map options)
    {
        super(elementName, prefix, namespaceURI, null, null, options);
        // Every child worker created in onStartElement receives this references field, so clearing
        // it here means they are all built with null references.
        references = null;
        // The envelope is created once per worker, so getResult never returns null. An element
        // with no recognised children yields an empty envelope.
        properties = new SignatureEnvelope();
    }

    /**
     * M&eacute;todo sobrecargado.
     *
     * <p>A&ntilde;ade las esuqeletos de etiquetas hijas.</p>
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



        // Child workers are registered only when the container element itself opens. A second
        // UnsignedSignatureProperties element would register a second set, and onEndElement would
        // then collect results from both sets.
        if (reader.getLocalName().equals("UnsignedSignatureProperties"))
        {
            try
            {
                // All children are built with signing set to true. They all use inclusive XML
                // canonicalization with comments, the W3C C14N 1.0 algorithm named by this URI.
                StaxWorker worker = new SignatureTimeStampWorker(prefix, "SignatureTimeStamp", "SignatureTimeStamp", null, null, true, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", references, options);
                workers.add(worker);

                worker = new CompleteCertificateRefsWorker(prefix, "CompleteCertificateRefs", "CompleteCertificateRefs", null, null, true, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", references, options);
                workers.add(worker);

                worker = new CompleteRevocationRefsWorker(prefix, "CompleteRevocationRefs", "CompleteRevocationRefs", null, null, true, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", references, options);
                workers.add(worker);

                worker = new SigAndRefsTimeStampWorker(prefix, "SigAndRefsTimeStamp", "SigAndRefsTimeStamp", null, null, true, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", references, options);
                workers.add(worker);

                worker = new RefsOnlyTimeStampWorker(prefix, "RefsOnlyTimeStamp", "RefsOnlyTimeStamp", null, null, true, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", references, options);
                workers.add(worker);

                worker = new CertificateValuesWorker(prefix, "CertificateValues", "CertificateValues", null, null, true, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", references, options);
                workers.add(worker);

                worker = new RevocationValuesWorker(prefix, "RevocationValues", "RevocationValues", null, null, true, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", references, options);
                workers.add(worker);

                worker = new ArchiveTimeStampWorker(prefix, "ArchiveTimeStamp", "UnsignedSignatureProperties", null, null, true, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments", references, options);
                workers.add(worker);
            }
            catch (Exception e)
            {
                logger.error("[UnsignedSignaturePropertiesWorker] Exception - addWorkers");
                // Java's precise rethrow lets the catch-all rethrow e without widening the throws
                // clause. The exception reaches the caller unchanged once it has been logged.
                throw e;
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

        // Children are matched by local name only, so a prefix or namespace on the closing tag
        // makes no difference.
        if (reader.getLocalName().equals("SignatureTimeStamp"))
        {
            CertifiedSignature obj = null;

            // Every registered worker of the matching type contributes. The loop does not stop at
            // the first match.
            for (int i = 0; i < workers.size(); i++)
            {
                if (workers.get(i) instanceof SignatureTimeStampWorker)
                {
                    logger.debug("[UnsignedSignaturePropertiesWorker] SignatureTimeStampWorker encontrado.");
                    // The cast must agree with what the child's getResult returns, or a
                    // ClassCastException ends the parse. setResult then routes the object by that
                    // same runtime type.
                    obj = (CertifiedSignature)workers.get(i).getResult();
                    setResult(obj);
                }
            }
        }
        else if (reader.getLocalName().equals("CompleteCertificateRefs"))
        {
            SignatureChunks obj = null;

            for (int i = 0; i < workers.size(); i++)
            {
                if (workers.get(i) instanceof CompleteCertificateRefsWorker)
                {
                    logger.debug("[UnsignedSignaturePropertiesWorker] CompleteCertificateRefsWorker encontrado.");
                    obj = (SignatureChunks)workers.get(i).getResult();
                    setResult(obj);
                }
            }
        }
        else if (reader.getLocalName().equals("CompleteRevocationRefs"))
        {
            SignatureRecord obj = null;

            for (int i = 0; i < workers.size(); i++)
            {
                if (workers.get(i) instanceof CompleteRevocationRefsWorker)
                {
                    logger.debug("[UnsignedSignaturePropertiesWorker] CompleteRevocationRefsWorker encontrado.");
                    obj = (SignatureRecord)workers.get(i).getResult();
                    setResult(obj);
                }
            }
        }
        else if (reader.getLocalName().equals("SigAndRefsTimeStamp"))
        {
            CertifiedPayload obj = null;

            for (int i = 0; i < workers.size(); i++)
            {
                if (workers.get(i) instanceof SigAndRefsTimeStampWorker)
                {
                    logger.debug("[UnsignedSignaturePropertiesWorker] SigAndRefsTimeStampWorker encontrado.");
                    obj = (CertifiedPayload)workers.get(i).getResult();
                    setResult(obj);
                }
            }
        }
        else if (reader.getLocalName().equals("RefsOnlyTimeStamp"))
        {
            RawSignature obj = null;

            for (int i = 0; i < workers.size(); i++)
            {
                if (workers.get(i) instanceof RefsOnlyTimeStampWorker)
                {
                    logger.debug("[UnsignedSignaturePropertiesWorker] RefsOnlyTimeStampWorker encontrado.");
                    obj = (RawSignature)workers.get(i).getResult();
                    setResult(obj);
                }
            }
        }
        else if (reader.getLocalName().equals("CertificateValues"))
        {
            EncodedPayload obj = null;

            for (int i = 0; i < workers.size(); i++)
            {
                if (workers.get(i) instanceof CertificateValuesWorker)
                {
                    logger.debug("[UnsignedSignaturePropertiesWorker] CertificateValuesWorker encontrado.");
                    obj = (EncodedPayload)workers.get(i).getResult();
                    setResult(obj);
                }
            }
        }
        else if (reader.getLocalName().equals("RevocationValues"))
        {
            SignatureSet obj = null;

            for (int i = 0; i < workers.size(); i++)
            {
                if (workers.get(i) instanceof RevocationValuesWorker)
                {
                    logger.debug("[UnsignedSignaturePropertiesWorker] RevocationValuesWorker encontrado.");
                    obj = (SignatureSet)workers.get(i).getResult();
                    setResult(obj);
                }
            }
        }
        else if (reader.getLocalName().equals("ArchiveTimeStamp"))
        {
            CertifiedData obj = null;

            for (int i = 0; i < workers.size(); i++)
            {
                if (workers.get(i) instanceof ArchiveTimeStampWorker)
                {
                    logger.debug("[UnsignedSignaturePropertiesWorker] ArchiveTimeStampWorker encontrado.");
                    obj = (CertifiedData)workers.get(i).getResult();
                    setResult(obj);
                }
            }
        }
    }

    /**
     * Guarda el par&aacute;metro en una variable de la clase, correspondiente a la clase del objeto.
     *
     * @param param Objeto con los datos necesitados.
     */
    @Override
    public final void setResult(Object param)
    {
        // The first instanceof that matches decides where the object goes, so branch order matters
        // if any of these types derive from one another. A null, or an object of an unlisted type,
        // reaches only super.setResult.
        super.setResult(param);

        if (param instanceof SignatureChunks)
        {
            properties.setFooter((SignatureChunks)param);
        }
        else if (param instanceof SignatureRecord)
        {
            properties.setHeader((SignatureRecord)param);
        }
        else if (param instanceof EncodedPayload)
        {
            properties.setSummary((EncodedPayload)param);
        }
        else if (param instanceof SignatureSet)
        {
            properties.setTrailer((SignatureSet)param);
        }
        else if (param instanceof RawSignature)
        {
            properties.addAttachment((RawSignature)param);
        }
        else if (param instanceof CertifiedPayload)
        {
            properties.addRecord((CertifiedPayload)param);
        }
        else if (param instanceof CertifiedSignature)
        {
            properties.addSignature((CertifiedSignature)param);
        }
        else if (param instanceof CertifiedData)
        {
            properties.addBlock((CertifiedData)param);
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
        // This returns the live envelope, not a copy, so callers see anything added afterwards.
        return this.properties;
    }
}
