package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.api.crypto.signature.EVerifyXadesStax;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xades.XadesFormatterStax;
import com.valnomex.esigna.crypto.signature.xades.stax.api.XmlStreamUtils;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ObjectDefinition;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.ReferenceDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.QualifyingPropertiesDefinition;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * Gestiona los eventos asociados a la etiqueta <b>Object</b> cuando se verifica una firma electrónica XAdES-EPES.
 */
public class ObjectWorker extends ResolverWorker
{

	// Campos
	// Lista de definiciones de objetos
	private List<ObjectDefinition> objectDefinitions;

	/**
	 * Kept separate from the inherited logger so messages name this class.
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance( ObjectWorker.class.getName() );

	/**
	 * Only ever raised, never cleared: by an ArchiveTimeStamp end tag or by qualifying properties
	 * that carry archive time stamps. Once true, every later base64 Object is marked as original
	 * signed data.
	 */
	private boolean archiveTimeStampFound = false;

	private int indexSignature;

	/**
	 * <b>Constructor</b> de la clase: Crea un nuevo manejador de eventos para las etiquetas <b>Object</b>.
	 * 
	 * @param prefix Prefijo del espacio de nombres xmldsig.
	 * @param rawName Nombre de la etiqueta con su espacio de nombres (ns:<i>nombre etiqueta</i>).
	 * @param localName Nombre local de la etiqueta.
	 * @param attributes Atributos de la etiqueta.
	 * @param namespaces Espacios de nombres.
	 * @param isVerification Modo de ejecución del procesador.
	 * @param verificationProperties Propiedades de verificación.
	 * @throws Exception Si no se puede crear el procesador.
	 */
	public ObjectWorker( final String prefix, final String rawName, final String localName,
						 final String[][] attributes, final String[][] namespaces, final boolean isVerification, Map verificationProperties )
		throws Exception
	{
		super( prefix, rawName, localName, attributes, namespaces, isVerification, verificationProperties );
		// Starts as the namespaces passed in. Widened at QualifyingProperties with that node's own
		// declarations.
		this.xmlns = namespaces;

		objectDefinitions = new ArrayList<ObjectDefinition>();
	}

	@Override
	protected void startElementAction( XMLStreamReader reader )
		throws Exception
	{
		// 1.- Etiqueta Object
		if ( reader.getLocalName().equals( "Object" ) )
		{
			// Si es una etiqueta Object crear un objeto ObjectDefinition y inicializar campos.
			ObjectDefinition objectDefinition = new ObjectDefinition();
			objectDefinition.setId( reader.getAttributeValue( null, "Id" ) );
			objectDefinition.setMimeType( reader.getAttributeValue( null, "MimeType" ) );
			objectDefinition.setEncoding( reader.getAttributeValue( null, "Encoding" ) );

			// Only this exact Encoding URI sets isDecoded. A missing or different Encoding leaves
			// it unchanged, so it is never cleared here.
			if ( objectDefinition.getEncoding() != null && objectDefinition.getEncoding().equals( "http://www.w3.org/2000/09/xmldsig#base64" ) )
			{

				isDecoded = true;
				if ( archiveTimeStampFound )
				{
					// Depends on the order of the stream: only an archive time stamp seen before
					// this Object counts.
					originalSignedData = true;
				}
			}

			// Indicamos que vamos a resolver las referencias para extraer los objetos referenciados
			deReference = true;

			// 2.- Añadimos el objeto.
			objectDefinitions.add( objectDefinition );

			// 3.- ResolverWorker
			this.nodeName = reader.getLocalName();
			// May be null when the Object has no Id. A null Id turns off character and end-tag
			// forwarding and sends verify() to the qualifying-properties branch.
			this.idAttribute = objectDefinitions.get( objectDefinitions.size() - 1 ).getId();

			if ( log.isDebugEnabled() )
				log.debug( "[ObjectWorker] Anadimos objeto nº : " + String.valueOf( objectDefinitions.size() - 1 )
							 + ", con id : " + ( idAttribute != null ? idAttribute : "[empty]." ) );

			super.startElementAction( reader );
			
		}
		// 2.- Etiqueta QualifyingProperties
		else if ( reader.getLocalName().equals( "QualifyingProperties" ) )
			{
				// Actualizamos el objeto que tiene las namespaces de esta instancia.
				this.xmlns = XmlStreamUtils.getNodeXmlnsUnion( this.xmlns, XmlStreamUtils.getNodeXmlns( reader ) );

				// a.- Crear el procesador
				try
				{
					QualifyingPropertiesWorker qualifyingPropertiesWorker = new QualifyingPropertiesWorker(
						XadesFormatterStax.getXadesPrefix( xmlns ), "QualifyingProperties", "QualifyingProperties", null, xmlns, false,
						verificationProperties );
					// workerList.get(0) below is this worker only while the list was empty before
					// this add.
					workerList.add( qualifyingPropertiesWorker );
				}
				catch ( Exception e )
				{
					log.error( "[ObjectWorker] - addWorkers" );
					throw e;
				}

				// b.- Añadir las referencias recogidas por el DataCollector
				workerList.get( 0 ).addWorkerData( references );

				// c.- Indicar al padre que debe extraer los datos obtenidos.
				this.addWorkerData( ((QualifyingPropertiesDefinition) workerList.get( 0 ).getWorkerData()) );

				super.startElementAction( reader );
			}

	}

	@Override
	protected void charElementAction( XMLStreamReader reader )
		throws Exception
	{
		// Text inside an Object without an Id is not forwarded.
		if ( idAttribute != null )
		{
			super.charElementAction( reader );
		}
	}

	@Override
	protected void endElementAction( XMLStreamReader reader )
		throws Exception
	{

		if ( idAttribute != null )
			super.endElementAction( reader );

		// Checked after the inherited end handling. It affects only Objects that start after this
		// tag.
		if ( reader.getLocalName().equals( "ArchiveTimeStamp" ) )
		{
			archiveTimeStampFound = true;
		}
	}

	/**
	 * Añade el objeto obtenido como hijo.
	 * 
	 * @param data Objeto hijo obtenido.
	 */
	public void addWorkerData( Object data )
	{
		super.addWorkerData( data );

		// Any List is taken as the reference list, with an unchecked cast.
		if ( data instanceof List<?> )
		{
			this.references = (List<ReferenceDefinition>) data;
		}
		else if ( data instanceof QualifyingPropertiesDefinition )
		{
			QualifyingPropertiesDefinition aux = (QualifyingPropertiesDefinition) data;

			boolean tieneSellos = false;
			// Null-guarded chain: missing unsigned properties or zero archive time stamps leave
			// the flag as it was.
			if ( aux.getUnsignedProperties() != null && aux.getUnsignedProperties().getUnsignedSignatureProperties() != null
				 && aux.getUnsignedProperties().getUnsignedSignatureProperties().getArchiveTimeStampsSize() > 0 )
			{
				tieneSellos = true;
			}

			if ( tieneSellos )
			{
				archiveTimeStampFound = true;
			}

			// Añadimos la firma en XAdES
			objectDefinitions.get( objectDefinitions.size() - 1 ).setQualifyingPropertiesDefinition(
				(QualifyingPropertiesDefinition) data );
		}
	}

	/**
	 * Devuelve la lista de definiciones de los objetos leídos.
	 * 
	 * @return Lista de objetos ObjectDefinition.
	 */
	public Object getWorkerData()
	{
		return objectDefinitions;
	}

	@Override
	protected void setDigest( XMLStreamReader reader )
		throws Exception
	{

		try
		{
			// Only the Object end tag finishes a digest. The decoding stream is closed when the
			// content was base64, otherwise the file stream if one was opened.
			if ( reader.getLocalName().equals( "Object" ) )
			{
				if ( isDecoded )
					out.close();
				else if ( fout != null )
					fout.close();

				// Actualizamos el último objeto de la lista de objetos leídos con el cálculo realizado.
				objectDefinitions.get( objectDefinitions.size() - 1 ).setDigest( digester.digest() );

				// The digester is dropped after use, so each Object needs a new one before its end
				// tag.
				digester = null;
			}
		}
		catch ( Exception e )
		{
			log.error( "[ObjectWorker] - setDigest" );
			throw e;
		}
	}

	@Override
	protected void setReferenceDigest()
	{
		// Copies the digest value from currentReference onto the most recent Object.
		objectDefinitions.get( objectDefinitions.size() - 1 ).setReferenceDigest( currentReference.getDigestValue() );
	}

	@Override
	public boolean verify()
	{
		boolean collectorVerify;

		// Objects with an Id, when references are resolved, are checked by string equality of
		// calculated and referenced digest. Everything else goes to the signed-properties check.
		if ( resolveReferences && idAttribute != null )
		{ // 1.- Comprobar el digest de los objetos Object

			if ( log.isDebugEnabled() )
				log.debug( "[ObjectWorker] [verify] " + idAttribute + " Calculado: "
							 + objectDefinitions.get( objectDefinitions.size() - 1 ).getCalculatedDigest()
							 + "\tReferenciado en XAdES: "
							 + objectDefinitions.get( objectDefinitions.size() - 1 ).getReferenceDigest() );

			collectorVerify = objectDefinitions.get( objectDefinitions.size() - 1 ).getCalculatedDigest().equals(
				objectDefinitions.get( objectDefinitions.size() - 1 ).getReferenceDigest() );

		}
		else
		{ // 2.- Comprobar la verificación de las propiedades firmadas XAdES, si las hay.
			QualifyingPropertiesDefinition qualifyingPropertiesDefinition = null;

			// Needs at least one Object read. Only the most recent Object is checked.
			qualifyingPropertiesDefinition = objectDefinitions.get( objectDefinitions.size() - 1 ).getQualifyingPropertiesDefinition();

			if ( qualifyingPropertiesDefinition != null )
			{
				collectorVerify = qualifyingPropertiesDefinition.getSignedProperties().isVerify();

				// The reference that covers the signed properties points at their Id. For example,
				// Id "SP1" gives "#SP1".
				String referenceId = "#" + qualifyingPropertiesDefinition.getSignedProperties().getId();

				// Temporary files of matching references are deleted only when the check passed
				// and the global flag asks for it.
				if ( collectorVerify && EVerifyXadesStax.forceDeleteSignedPropertiesReference )
				{
					if ( referenceId != null )
					{
						for ( ReferenceDefinition current : references )
						{
							if ( current.getUri() != null && current.getUri().equals( referenceId ) )
							{
								File sameFile = new File( current.getReferencedURItmpPath() );
								if ( sameFile.exists() )
									sameFile.delete();
							}
						}
					}
				}
				else if ( !collectorVerify )
				{
					File sameFile = null;
					for ( ReferenceDefinition current : references )
					{
						if ( current.getUri() != null && current.getUri().equals( referenceId ) )
						{
							sameFile = new File( current.getReferencedURItmpPath() );
							break;
						}
					}

					log.error( "Referencia " + referenceId + " no verificada correctamente en ruta : "
								 + ( sameFile != null ? sameFile.getAbsolutePath() : "[empty]." ) );
				}

				// Set whenever qualifying properties exist, whether the check passed or not.
				signed = true;

			}
			else
			{
				// An Object without qualifying properties counts as verified.
				collectorVerify = true;
			}
		}

		return collectorVerify;

	}

	/**
	 * Devuelve el indice de la firma que se procesa.
	 * 
	 * @return Indice de la firma.
	 */
	public int getIndexSignature()
	{
		return indexSignature;
	}

	/**
	 * Indica cual de todas las firmas del fichero es la que se procesa.
	 * 
	 * @param indexSignature Indice de la firma.
	 */
	public void setIndexSignature( int indexSignature )
	{
		this.indexSignature = indexSignature;
	}
}
