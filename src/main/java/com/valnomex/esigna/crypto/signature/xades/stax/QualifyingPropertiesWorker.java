package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.verification.xades.definitions.QualifyingPropertiesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.SignedPropertiesDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.UnsignedPropertiesDefinition;

import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * Gestiona los eventos asociados a la etiqueta <b>QualifyingProperties</b> cuando se verifica una firma electrónica
 * XAdES-EPES.
 */
public class QualifyingPropertiesWorker extends ResolverWorker
{

	/**
	 * One definition per worker. It is handed out by reference, so callers see data added after
	 * they took it.
	 */
	private QualifyingPropertiesDefinition qualifyingProperties;

	private static final LogToolbox log = LogToolbox.createLogInstance( QualifyingPropertiesWorker.class.getName() );

	public QualifyingPropertiesWorker(
									   final String prefix,
									   final String rawName,
									   final String localName,
									   final String[][] attributes,
									   final String[][] namespaces,
									   final boolean isVerification,
									   Map verificationProperties )
		throws Exception
	{
		super( prefix, rawName, localName, attributes, namespaces, isVerification, verificationProperties );
		this.xmlns = namespaces;

		qualifyingProperties = new QualifyingPropertiesDefinition();
	}

	protected void startElementAction( XMLStreamReader reader )
		throws Exception
	{
		// The order of creation matters: the SignedProperties worker must sit at index 0, because
		// later code uses workerList.get(0).
		if ( reader.getLocalName().equals( "QualifyingProperties" ) )
		{
			// Para las etiquetas <QualifyingProperties>
			// 1.- Crear un procesador para la etiqueta <SignedProperties>
			SignedPropertiesWorker signedPropertiesWorker = new SignedPropertiesWorker( prefix, "SignedProperties",
				"SignedProperties", null, xmlns, true, verificationProperties );
			workerList.add( signedPropertiesWorker );

			// 2.- Crear un procesador para la etiqueta <UnsignedProperties>
			UnsignedPropertiesWorker unsignedPropertiesWorker = new UnsignedPropertiesWorker( prefix, "UnsignedProperties",
				"UnsignedProperties", null, xmlns, verificationProperties );
			// Unlike the signed worker, this one is created without the verification flag.
			workerList.add( unsignedPropertiesWorker );

			// 3.- Extraer los datos (Atributos Id y Target) y añadirlos
			// a la clase de definiciones
			qualifyingProperties.setId( reader.getAttributeValue( null, "Id" ) );
			qualifyingProperties.setTarget( reader.getAttributeValue( null, "Target" ) );
			// Stores the namespaces received, which ObjectWorker passes after merging them.
			qualifyingProperties.setNamespaces( this.xmlns );

		}
		else if ( reader.getLocalName().equals( "SignedProperties" ) )
			{
				// Para la etiqueta <SignedProperties>
				// a.- Establecer referencias recogidas por el DataCollector
				workerList.get( 0 ).addWorkerData( references );

				super.startElementAction( reader );
			}

	}

	@Override
	protected void endElementAction( XMLStreamReader reader )
		throws Exception
	{
		// At SignedProperties end, every SignedPropertiesWorker in the list gives its definition,
		// then runs its own verify().
		if ( reader.getLocalName().equals( "SignedProperties" ) )
		{
			for ( int i = 0; i < workerList.size(); i++ )
				if ( workerList.get( i ) instanceof SignedPropertiesWorker )
				{
					log.debug( "[QualifyingPropertiesWorker] SignedPropertiesWorker encontrado." );

					// a.- Extraer los datos generados por el Worker de las
					// etiquetas QualifyingProperties
					addWorkerData( (SignedPropertiesDefinition) workerList.get( i ).getWorkerData() );

					// b.- Comprobar si se verifica la firma.
					( (ResolverWorker) workerList.get( i ) ).verify();
				}
		}
		else if ( reader.getLocalName().equals( "UnsignedProperties" ) )
			{

				for ( int i = 0; i < workerList.size(); i++ )
					if ( workerList.get( i ) instanceof UnsignedPropertiesWorker )
					{
						log.debug( "[QualifyingPropertiesWorker] UnsignedPropertiesWorker encontrado." );

						// Extraer los datos generados por el Worker de las etiqueta UnsignedProperties
						addWorkerData( (UnsignedPropertiesDefinition) workerList.get( i ).getWorkerData() );
					}
			}

	}

	@Override
	public void addWorkerData( Object data )
	{
		super.addWorkerData( data );

		// Dispatches by runtime type. A later definition of the same kind replaces the earlier
		// one, and any List becomes the reference list.
		if ( data instanceof SignedPropertiesDefinition )
			qualifyingProperties.setSignedProperties( (SignedPropertiesDefinition) data );
		else if ( data instanceof UnsignedPropertiesDefinition )
			qualifyingProperties.setUnsignedProperties( (UnsignedPropertiesDefinition) data );
		else if ( data instanceof List<?> )
			this.references = (List) data;

	}

	/**
	 * Devuelve los datos obtenidos durante la verificación.
	 * 
	 * @return La clase QualifyingPropertiesDefinition completa. Debido a que al registrarlo se utiliza la
	 *         referencia al objeto es posible que todavía no tenga todos los datos recogidos.
	 */
	public Object getWorkerData()
	{
		return qualifyingProperties;
	}

	@Override
	protected void setReferenceDigest()
	{
		// Sin acción en esta clase.

	}

	@Override
	protected void setDigest( XMLStreamReader reader )
	{
		// Sin acción en esta clase.

	}

	@Override
	public boolean verify()
	{
		boolean collectorVerify;

		// Valid only after SignedProperties has ended and a calculated digest exists. The
		// comparison is exact string equality.
		collectorVerify = qualifyingProperties.getSignedProperties().getCalculatedDigest().equals(
			qualifyingProperties.getSignedProperties().getReferenceDigest() );

		return collectorVerify;
	}
}
