package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.KeyValueDefinition;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * Parsea y crea un objeto con información sobre KEY VALUE (Ex.: Modulus, Exponent, etc) a partir de un elemento y sus hijos.
 * 
 */
public class KeyValueWorker extends StaxWorker
{

	// Datos de trabajo
	public KeyValueDefinition keyValueDefinition;
	/**
	 * These hold text only while an element is processed. modulus starts empty, and both fields
	 * are null once their element has ended.
	 */
	public String modulus;
	public String exponent;
	public boolean startModulusElement = false;
	public boolean startExponentElement = false;

	/** The buffer. */
	private ByteArrayOutputStream buffer = null;

	/**
	 * Constructor de KeyValueWorker.
	 * 
	 * @param pPrefix            Prefijo nombre del elemento.
	 * @param pNamespaceURI      URI del namespace.
	 * @param pLocalName         Nombre local del elemento.
	 * @param pNamespaces        Tabla de namespaces.
	 * @param pAttributes        Tabla de atributos.
	 * @param promocesProperties Configuración del proceso de verificación y/o firma.
	 * @throws Exception Excepción en tiempo de ejecución.
	 * @see #startElementAction(XMLStreamReader)
	 */
	public KeyValueWorker(String pPrefix, String pNamespaceURI, String pLocalName, String[][] pNamespaces,
			String[][] pAttributes, Map promocesProperties) throws Exception
	{
		super(pPrefix, pNamespaceURI, pLocalName, pNamespaces, pAttributes, promocesProperties);
		this.keyValueDefinition = new KeyValueDefinition();
		this.modulus = "";
	}

	/**
	 * Método para la ejecución de acciones al encontrar un nuevo elemento de inicio.
	 * 
	 * @param pParser Parser de eventos en la lectura del documento.
	 * @throws Exception Excepción en tiempo de ejecución.
	 * @see com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker#startElementAction(javax.xml.stream.XMLStreamReader)
	 * @see #endElementAction(XMLStreamReader)
	 */
	@Override
	protected void startElementAction(XMLStreamReader pParser) throws Exception
	{
		super.startElementAction(pParser);
		if (pParser.getLocalName().equals("Modulus"))
		{
			this.startModulusElement = true;
			// A new buffer is made per element, so Modulus and Exponent text never mix.
			this.buffer = new ByteArrayOutputStream();
			return;
		}

		if (pParser.getLocalName().equals("Exponent"))
		{
			this.startExponentElement = true;
			// A new buffer for Exponent, dropping anything left from a previous element.
			this.buffer = new ByteArrayOutputStream();
			return;
		}
	}

	/**
	 * Método para la ejecución de acciones al encontrar un elemento de texto.
	 * 
	 * @param pParser Parser de eventos en la lectura del documento.
	 * @throws Exception Excepción en tiempo de ejecución.
	 * @see com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker#charElementAction(javax.xml.stream.XMLStreamReader)
	 * @see #startElementAction(XMLStreamReader)
	 * @see #endElementAction(XMLStreamReader)
	 */
	@Override
	protected void charElementAction(XMLStreamReader pParser) throws Exception
	{
		super.charElementAction(pParser);
		// Text can arrive in several events, and the buffer joins them. getBytes here and new
		// String at the end tag both use the platform default charset.
		if (this.startModulusElement)
		{
			this.buffer.write(pParser.getText().getBytes());
		}
		else if (this.startExponentElement)
		{
			this.buffer.write(pParser.getText().getBytes());
		}
	}

	/**
	 * Método para la ejecución de acciones al encontrar un nuevo elemento de fin.
	 * 
	 * @param pParser Parser de eventos en la lectura del documento.
	 * @throws Exception Excepción en tiempo de ejecución.
	 * @see com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker#endElementAction(javax.xml.stream.XMLStreamReader)
	 * @see #startElementAction(XMLStreamReader)
	 */
	@Override
	protected void endElementAction(XMLStreamReader pParser) throws Exception
	{
		super.endElementAction(pParser);
		if (pParser.getLocalName().equals("Modulus"))
		{
			// The joined text is stored in the RSA key value. The buffer is then closed and
			// dropped so a later Modulus starts clean.
			this.modulus = new String(this.buffer.toByteArray());
			this.keyValueDefinition.getRSAKeyValue().setModulus(this.modulus);

			this.startModulusElement = false;
			this.modulus = null;
			this.buffer.close();
			this.buffer = null;
			return;
		}

		if (pParser.getLocalName().equals("Exponent"))
		{
			this.startExponentElement = false;
			// Same as Modulus: the full text is stored, then the field and buffer are reset.
			this.exponent = new String(this.buffer.toByteArray());
			this.keyValueDefinition.getRSAKeyValue().setExponent(this.exponent);

			this.exponent = null;
			this.buffer.close();
			this.buffer = null;
			return;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker#getWorkerData()
	 */
	@Override
	public Object getWorkerData()
	{
		return this.keyValueDefinition;
	}
}
