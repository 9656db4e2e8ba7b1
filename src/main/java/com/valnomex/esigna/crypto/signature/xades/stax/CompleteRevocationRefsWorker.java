package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.verification.xades.definitions.base.DigestDefinition;
import com.valnomex.esigna.crypto.verification.xades.definitions.unsignedproperties.unsignedsignatureproperties.CompleteRevocationRefsDefinition;

import java.util.Map;

import javax.xml.stream.XMLStreamReader;

/**
 * La clase CompleteRevocationRefsWorker.
 */
public class CompleteRevocationRefsWorker extends StaxWorker
{
	/** The revocation refs. */
	// Datos del Worker
	private CompleteRevocationRefsDefinition revocationRefs;

	/** The crl ref. */
	private CompleteRevocationRefsDefinition.CRLRefDefinition crlRef;

	/** The ocsp ref. */
	private CompleteRevocationRefsDefinition.OCSPRefDefinition ocspRef;

	/** The in crl ref. */
	// Controles
	private boolean inCrlRef = false;

	/** The in ocsp ref. */
	private boolean inOcspRef = false;

	/** The in issuer. */
	private boolean inIssuer = false;

	/** The in issue time. */
	private boolean inIssueTime = false;

	/** The in number. */
	private boolean inNumber = false;

	/** The in responder id. */
	private boolean inResponderId = false;

	/** The in produced at. */
	private boolean inProducedAt = false;

	/** The in digest value. */
	private boolean inDigestValue = false;

	/**
	 * Constructor de CompleteRevocationRefsWorker.
	 * 
	 * @param pPrefix            Prefijo nombre del elemento.
	 * @param pNamespaceURI      URI del namespace.
	 * @param pLocalName         Nombre local del elemento.
	 * @param pNamespaces        Tabla de namespaces.
	 * @param pAttributes        Tabla de atributos.
	 * @param promocesProperties Configuración del proceso de verificación y/o firma.
	 * @throws Exception Excepción en tiempo de ejecución.
	 */
	public CompleteRevocationRefsWorker(String pPrefix, String pNamespaceURI, String pLocalName, String[][] pNamespaces,
			String[][] pAttributes, Map promocesProperties) throws Exception
	{
		super(pPrefix, pNamespaceURI, pLocalName, pNamespaces, pAttributes, promocesProperties);
		// Both constructors create the result container up front, so getWorkerData never returns
		// null, even when no reference is found.
		revocationRefs = new CompleteRevocationRefsDefinition();
	}

	/**
	 * Constructor de CompleteRevocationRefsWorker.
	 * 
	 * @param pPrefix           Prefijo nombre del elemento.
	 * @param pNamespaceURI     URI del namespace.
	 * @param pLocalName        Nombre local del elemento.
	 * @param pNamespaces       Tabla de namespaces.
	 * @param pAttributes       Tabla de atributos.
	 * @param docCanocicalize   Determina si el documento deberá ser normalizado.
	 * @param pNameTopLevel     Nombre del elemento padre.
	 * @param pPrefixesToList   Tabla de prefijos.
	 * @param processProperties Configuración del proceso de verificación y/o firma.
	 * @throws Exception Excepción en tiempo de ejecución.
	 */
	public CompleteRevocationRefsWorker(String pPrefix, String pNamespaceURI, String pLocalName, String[][] pNamespaces,
			String[][] pAttributes, boolean docCanocicalize, String pNameTopLevel, String[][] pPrefixesToList,
			Map processProperties) throws Exception
	{
		super(pPrefix, pNamespaceURI, pLocalName, pNamespaces, pAttributes, docCanocicalize, pNameTopLevel, pPrefixesToList, processProperties);
		// Same as the other constructor: the container exists before any event is handled.
		revocationRefs = new CompleteRevocationRefsDefinition();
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
		// The base class handles each start event before the name checks below. Every branch
		// returns, so one element triggers at most one action here.
		super.startElementAction(pParser);
		if (pParser.getLocalName().equals("CompleteRevocationRefs"))
		{
			// The subtree is marked for canonicalization only when this worker was built to
			// canonicalize. The bytes are read back from outputStream when CompleteRevocationRefs
			// ends.
			if (this.doCanonicalization)
				this.canonicalizer.c14nSubTree = true;
			return;
		}

		if (pParser.getLocalName().equals("CRLRef"))
		{
			// A fresh object is made for each CRLRef, with its digest holder already set, so
			// DigestMethod and DigestValue can write into it. References already added to the list
			// are not overwritten.
			crlRef = new CompleteRevocationRefsDefinition.CRLRefDefinition();
			inCrlRef = true;
			crlRef.setDigest(new DigestDefinition());
			return;
		}
		if (pParser.getLocalName().equals("OCSPRef"))
		{
			// Same rule for OCSPRef: a new object with an empty digest for each reference.
			ocspRef = new CompleteRevocationRefsDefinition.OCSPRefDefinition();
			inOcspRef = true;
			ocspRef.setDigest(new DigestDefinition());
			return;
		}

		if (pParser.getLocalName().equals("CRLIdentifier"))
		{
			// This expects a CRLRef to have started, because crlRef is null before the first one.
			// A missing URI attribute gives a null URI.
			crlRef.setUri(pParser.getAttributeValue(null, "URI"));
			return;
		}

		if (pParser.getLocalName().equals("OCSPIdentifier"))
		{
			// This expects an OCSPRef to have started, because ocspRef is null before the first
			// one.
			ocspRef.setUri(pParser.getAttributeValue(null, "URI"));
			return;
		}

		if (pParser.getLocalName().equals("Issuer"))
		{
			inIssuer = true;
			return;
		}

		if (pParser.getLocalName().equals("IssueTime"))
		{
			inIssueTime = true;
			return;
		}

		if (pParser.getLocalName().equals("Number"))
		{
			inNumber = true;
			return;
		}

		if (pParser.getLocalName().equals("ResponderID"))
		{
			inResponderId = true;
			return;
		}

		if (pParser.getLocalName().equals("ProducedAt"))
		{
			inProducedAt = true;
			return;
		}

		if (pParser.getLocalName().equals("DigestAlgAndValue"))
		{
			return;
		}

		if (pParser.getLocalName().equals("DigestMethod"))
		{
			// The algorithm goes to the open CRLRef first, otherwise to the open OCSPRef. Outside
			// both it is dropped.
			if (inCrlRef)
				crlRef.getDigest().setAlgorithm(pParser.getAttributeValue(null, "Algorithm"));
			else
			{
				if (inOcspRef)
					ocspRef.getDigest().setAlgorithm(pParser.getAttributeValue(null, "Algorithm"));
			}
			return;
		}

		if (pParser.getLocalName().equals("DigestValue"))
		{
			inDigestValue = true;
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
		// The flags are checked in a fixed order, and each setter gets only the text of the
		// current event. Number text goes through BigInteger, so a non-numeric value
		// throws NumberFormatException.
		if (inIssuer)
			crlRef.setIssuer(pParser.getText());
		else if (inIssueTime)
			crlRef.setIssueTime(AppFormatter.getDatetime(pParser.getText(), AppFormatter.DATETIME_FORMAT_XML_SCHEME2, false));
		else if (inNumber)
			crlRef.setNumber(new java.math.BigInteger(pParser.getText()));
		else if (inResponderId)
			ocspRef.setResponderName(pParser.getText());
		else if (inProducedAt)
			ocspRef.setProducedAt(AppFormatter.getDatetime(pParser.getText(), AppFormatter.DATETIME_FORMAT_XML_SCHEME2, false));
		else if (inDigestValue)
		{
			// The digest value follows the same CRLRef-then-OCSPRef rule as DigestMethod.
			if (inCrlRef)
				crlRef.getDigest().setDigestValue(pParser.getText());
			else if (inOcspRef)
				ocspRef.getDigest().setDigestValue(pParser.getText());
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
		if (pParser.getLocalName().equals("CRLRef"))
		{
			// A reference is stored only at its end tag, after its children have filled it. The
			// flag is cleared so later digests are not routed to it.
			revocationRefs.addCRLReference(crlRef);
			inCrlRef = false;
			return;
		}

		if (pParser.getLocalName().equals("OCSPRef"))
		{
			revocationRefs.addOCSPReference(ocspRef);
			inOcspRef = false;
			return;
		}

		if (pParser.getLocalName().equals("Issuer"))
		{
			inIssuer = false;
			return;
		}

		if (pParser.getLocalName().equals("IssueTime"))
		{
			inIssueTime = false;
			return;
		}

		if (pParser.getLocalName().equals("Number"))
		{
			inNumber = false;
			return;
		}

		if (pParser.getLocalName().equals("ResponderID"))
		{
			inResponderId = false;
			return;
		}

		if (pParser.getLocalName().equals("ProducedAt"))
		{
			inProducedAt = false;
			return;
		}

		if (pParser.getLocalName().equals("DigestValue"))
		{
			inDigestValue = false;
			return;
		}

		// The canonicalized bytes are taken only once the whole element has passed through the
		// base class.
		if (pParser.getLocalName().equals("CompleteRevocationRefs"))
			revocationRefs.setCompleteRevocationRefsCanonicalized(outputStream.toByteArray());

	}

	/*
	 * (non-Javadoc)
	 * @see com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker#getWorkerData()
	 */
	@Override
	public Object getWorkerData()
	{
		return revocationRefs;
	}

}
