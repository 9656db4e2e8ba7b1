package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.DataObjectFormatDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.signedproperties.signeddataobjectproperties.ObjectIdentifierDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * La clase DataObjectFormatWorker.
 */
public class DataObjectFormatWorker extends StaxWorker
{
	/** The formats. */
	// Datos del Worker
	private List<DataObjectFormatDefinition> formats;

	/** The in description. */
	// Controles
	private boolean inDescription = false;

	/** The in mime type. */
	private boolean inMimeType = false;

	/** The in encoding. */
	private boolean inEncoding = false;

	/** The Constant log. */
	private static final LogToolbox log = LogToolbox.createLogInstance(DataObjectFormatWorker.class.getName());

	/**
	 * Constructor de DataObjectFormatWorker.
	 * 
	 * @param pPrefix            Prefijo nombre del elemento.
	 * @param pNamespaceURI      URI del namespace.
	 * @param pLocalName         Nombre local del elemento.
	 * @param pNamespaces        Tabla de namespaces.
	 * @param pAttributes        Tabla de atributos.
	 * @param promocesProperties Configuración del proceso de verificación y/o firma.
	 * @throws Exception Excepción en tiempo de ejecución.
	 */
	public DataObjectFormatWorker(String pPrefix, String pNamespaceURI, String pLocalName, String[][] pNamespaces,
			String[][] pAttributes, Map promocesProperties) throws Exception
	{
		super(pPrefix, pNamespaceURI, pLocalName, pNamespaces, pAttributes, promocesProperties);
		// The list starts empty, so a signature without DataObjectFormat yields an empty list
		// rather than null.
		formats = new ArrayList<>();
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker#startElementAction(javax.xml.stream.XMLStreamReader)
	 */
	@Override
	protected void startElementAction(XMLStreamReader pParser) throws Exception
	{
		super.startElementAction(pParser);
		DataObjectFormatDefinition format;
		if (pParser.getLocalName().equals("DataObjectFormat"))
		{
			// Every DataObjectFormat gets its own definition. A missing ObjectReference attribute
			// is stored as null.
			format = new DataObjectFormatDefinition(SignatureWorker.URI_XADES);
			format.setObjectReference(pParser.getAttributeValue(null, "ObjectReference"));
			// The format is added before its child worker is created, so it stays in the list even
			// if that creation throws.
			formats.add(format);
			// Worker para el ObjectIdentifier de este formato
			try
			{
				// A separate ObjectIdentifierWorker is registered for each format, with this
				// worker's prefix and no namespaces or attributes.
				workerList.add(new ObjectIdentifierWorker(prefix, "ObjectIdentifier",
						"ObjectIdentifier", null, null, verificationProperties));
			}
			catch (Exception e)
			{
				// The exception is logged and rethrown unchanged, so the caller still sees the
				// original failure.
				log.error("[DataObjectFormatWorker] - addWorkers");
				throw e;
			}
			return;
		}

		if (pParser.getLocalName().equals("Description"))
		{
			inDescription = true;
			return;
		}

		if (pParser.getLocalName().equals("MimeType"))
		{
			inMimeType = true;
			return;
		}

		if (pParser.getLocalName().equals("Encoding"))
		{
			inEncoding = true;
			return;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker#charElementAction(javax.xml.stream.XMLStreamReader)
	 */
	@Override
	protected void charElementAction(XMLStreamReader pParser) throws Exception
	{
		// Text always goes to the last format added. If a flag is set while the list is empty,
		// get(-1) throws IndexOutOfBoundsException.
		if (inDescription)
			formats.get(formats.size() - 1).setDescription(pParser.getText());
		else if (inMimeType)
			formats.get(formats.size() - 1).setMimeType(pParser.getText());
		else if (inEncoding)
			formats.get(formats.size() - 1).setEncoding(pParser.getText());
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker#endElementAction(javax.xml.stream.XMLStreamReader)
	 */
	@Override
	protected void endElementAction(XMLStreamReader pParser) throws Exception
	{
		if (pParser.getLocalName().equals("Description"))
		{
			inDescription = false;
			return;
		}

		if (pParser.getLocalName().equals("MimeType"))
		{
			inMimeType = false;
			return;
		}

		if (pParser.getLocalName().equals("Encoding"))
		{
			inEncoding = false;
			return;
		}

		if (pParser.getLocalName().equals("ObjectIdentifier"))
		{
			// Every ObjectIdentifierWorker in the list is applied in turn to the latest format, so
			// the one added last decides the value stored.
			for (int i = 0; i < workerList.size(); i++)
			{
				if (workerList.get(i) instanceof ObjectIdentifierWorker)
					formats.get(formats.size() - 1).setObjectIdentifier((ObjectIdentifierDefinition) workerList.get(i).getWorkerData());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker#getWorkerData()
	 */
	@Override
	public Object getWorkerData()
	{
		return formats;
	}
}
