package com.valnomex.esigna.api.crypto.signature;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Verifies XAdES signatures in the @firma layout: an {@code AFIRMA} root element holding the
 * signed {@code CONTENT} (or, for detached signatures, a reference to the document) and the
 * {@code ds:Signature}. The signature itself is checked as any XAdES signature.
 */
public class EVerifyAfirma extends EVerifyXades {

	public static final String AFIRMA_ROOT_ELEMENT = "AFIRMA";

	private final String rootElement;

	public EVerifyAfirma(byte[] sigBuffer) throws Exception {
		super(sigBuffer);
		rootElement = rootElement(new ByteArrayInputStream(sigBuffer));
	}

	public EVerifyAfirma(InputStream inputStream) throws Exception {
		this(inputStream.readAllBytes());
	}

	public EVerifyAfirma(String route) throws Exception {
		super(route);
		try (InputStream in = new FileInputStream(route)) {
			rootElement = rootElement(in);
		}
	}

	private static String rootElement(InputStream in) {
		try {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			XMLStreamReader reader = factory.createXMLStreamReader(in);
			while (reader.hasNext()) {
				if (reader.next() == XMLStreamConstants.START_ELEMENT) {
					return reader.getLocalName();
				}
			}
		} catch (Exception e) {
			// not XML: no root element
		}
		return null;
	}

	@Override
	public boolean isType() throws java.io.FileNotFoundException {
		return AFIRMA_ROOT_ELEMENT.equals(rootElement) && super.isType();
	}

	@Override
	public String getTipoFirma() {
		return ESign.ES_AFIRMA;
	}
}
