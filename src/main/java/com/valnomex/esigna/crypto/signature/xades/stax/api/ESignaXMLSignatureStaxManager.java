/*
 * Reads an XML signature document event by event through the inherited streamReader, and in one
 * case copies it to the inherited writer. It can find the binaryBase64 id for a source data id,
 * collect per-signature details into SignatureInfoObject entries, test whether the first element
 * reached is eSignaXMLSign, or rewrite the stream with a XAdES counter-signature added to one
 * signature. Only getSignatures rewinds first with restartReadOnly. The other methods start
 * wherever the reader currently is and consume it, so calling one after another sees only the
 * remaining events.
 */
package com.valnomex.esigna.crypto.signature.xades.stax.api;

import com.valnomex.esigna.api.crypto.certificate.ClientCertificate;
import com.valnomex.esigna.api.util.AppFormatter;
import com.valnomex.esigna.crypto.signature.xades.ESignaXMLSignatureStaxFormatter;
import com.valnomex.esigna.crypto.signature.xades.SignatureInfoObject;
import com.valnomex.esigna.crypto.signature.xades.XadesUtils;
import com.valnomex.esigna.crypto.signature.xades.stax.c14n.C14n;
import com.valnomex.esigna.crypto.signature.xades.stax.c14n.StaxCanonicalizerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.activation.DataHandler;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

public class ESignaXMLSignatureStaxManager extends StaxManager {

	/**
	 * Only includeCounterSignature uses this, so that method needs one of the two constructors
	 * that take a formatter. The other constructors leave it null.
	 */
	private ESignaXMLSignatureStaxFormatter formatter;

	public ESignaXMLSignatureStaxManager(String pathSource, int operation, ESignaXMLSignatureStaxFormatter formatter) throws FileNotFoundException {
		super(pathSource, operation);
		this.formatter = formatter;
	}

	public ESignaXMLSignatureStaxManager(String pathSource, int operation, String pathDestination) throws FileNotFoundException {
		super(pathSource, operation, pathDestination);
	}

	public ESignaXMLSignatureStaxManager(byte[] data, int operation) {
		super(data, operation);
	}

	public ESignaXMLSignatureStaxManager(InputStream is, int operation) throws FileNotFoundException {
		super(is, operation);
	}

	public ESignaXMLSignatureStaxManager(String pathSource, int operation) throws FileNotFoundException {
		super(pathSource, operation);
	}

	public ESignaXMLSignatureStaxManager(final DataHandler dataHandler, int operation) {
		super(dataHandler, operation, null);
	}

	public ESignaXMLSignatureStaxManager(DataHandler dataHandler, int operation, ESignaXMLSignatureStaxFormatter formatter) {
		// The destination path is taken from the formatter, so a null formatter fails here.
		super(dataHandler, operation, formatter.getSignatureDestPath());
		this.formatter = formatter;
	}

	/**
	 * The flag enc turns on at a data element whose id equals sourceDataId. The first binaryBase64
	 * start element after that supplies the result and stops the scan. enc is not reset when data
	 * ends. Returns null if nothing matches, and on any error, which is logged rather than thrown.
	 */
	public String getSourceDataBinaryBase64Id(String sourceDataId) {
		String idBinaryBase64 = null;
		boolean enc = false;
		boolean repeat = true;
		try {
			do {
				switch (streamReader.getEventType()) {

					case XMLEvent.START_ELEMENT:
						if (checkNodeNameAndAttribute("data", "id", sourceDataId, streamReader)) {
							enc = true;
						} else if (checkNodeName("binaryBase64", streamReader) && enc) {
							idBinaryBase64 = streamReader.getAttributeValue(null, "id");
							repeat = false;
						}
						break;
				}

				// The reader advances only while no match has been found, so on success it is left
				// on the binaryBase64 element.
				if (streamReader.hasNext() && repeat) {
					streamReader.next();
				} else {
					repeat = false;

				}
			} while (repeat);
		} catch (Exception ex) {
			log.error("Error durante la búsqueda del identificador de sourceData ", ex);
		}

		return idBinaryBase64;
	}

	/**
	 * Builds one SignatureInfoObject per Signature start element. Values from later
	 * SignatureValue, X509Certificate and SigningTime elements are stored on the most recently
	 * started entry in the list.
	 */
	public List<SignatureInfoObject> getSignatures(final String xadesVersion) throws Exception {
		List<SignatureInfoObject> signatures = null;
		boolean enc = false;

		boolean encSignValue = false;
		String signedValue = "";

		boolean encSigningTime = false;
		String signingTime = null;

		boolean enCert = false;
		String certificate = "";

		C14n c14ncon = null;
		ByteArrayOutputStream baosSignValue = null;

		try {
			// These prefix bindings are passed to the canonicalizer so the SignatureValue subtree
			// is serialized with the esigna, ds and etsi namespaces in scope. The etsi URI depends
			// on xadesVersion.
			String[][] xmlns = new String[3][XmlStreamUtils.XMLNS_FIELD_SIZE];

			xmlns[0] = XmlStreamUtils.getXmlns("esigna", "http://www.valnomex.es/ESignaXMLSign/2014/v1.0/ESignaXMLSign");
			xmlns[1] = XmlStreamUtils.getXmlns("ds", "http://www.w3.org/2000/09/xmldsig#");
			xmlns[2] = XmlStreamUtils.getXmlns("etsi", XadesUtils.getNamespaceForXadesVersion(xadesVersion));

			// Rewinding makes the result independent of any earlier reads on this manager.
			restartReadOnly();
			boolean repeat = true;
			do {

				switch (streamReader.getEventType()) {

					case XMLEvent.START_ELEMENT:
						if (checkNodeName("Signature", streamReader)) {
							enc = true;

							if (signatures == null) {
								signatures = new ArrayList<SignatureInfoObject>();
							}
							SignatureInfoObject signature = new SignatureInfoObject();
							signature.setSignatureId(readIdAttribute(streamReader));
							signatures.add(signature);

						} else if (checkNodeName("SignatureValue", streamReader)) {
							// Each SignatureValue gets a fresh buffer and an inclusive C14N
							// canonicalizer. Its start event, every text event and its end event
							// are fed in, and the buffer then becomes the canonicalized value.
							baosSignValue = new ByteArrayOutputStream();
							c14ncon = StaxCanonicalizerFactory.getCanonicalizer("http://www.w3.org/TR/2001/REC-xml-c14n-20010315", baosSignValue);
							c14ncon.writeToBuffer = true;
							c14ncon.c14nSubTree = true;
							c14ncon.accept(streamReader, xmlns);

							encSignValue = true;
							signedValue = "";
							// This requires a Signature element to have started earlier; otherwise
							// signatures is null and the call throws.
							signatures.get(signatures.size() - 1).setSignatureValueId(readIdAttribute(streamReader));

						} else if (checkNodeName("X509Certificate", streamReader)) {
							enCert = true;
							certificate = "";
						}

						else if (checkNodeName("SigningTime", streamReader)) {
							encSigningTime = true;
						}

						break;

					case XMLEvent.END_ELEMENT:
						log.debug(enc);
						if (checkNodeName("Signature", streamReader)) {
							enc = false;
						} else if (checkNodeName("SignatureValue", streamReader)) {
							encSignValue = false;
							signatures.get(signatures.size() - 1).setSignatureValue(signedValue);
							c14ncon.accept(streamReader);
							signatures.get(signatures.size() - 1).setSignatureValueCanonicalized(new String(baosSignValue.toByteArray()));

						} else if (checkNodeName("X509Certificate", streamReader)) {
							enCert = false;
							// The certificate text is collected without line breaks, then its
							// bytes in the platform charset are parsed.
							signatures.get(signatures.size() - 1)
									.setCertificate(ClientCertificate.generateCertificate(new ByteArrayInputStream(certificate.getBytes())));
						}

						else if (checkNodeName("SigningTime", streamReader)) {
							encSigningTime = false;
							// Two XML Schema date-time patterns from AppFormatter are supplied for
							// parsing.
							signatures.get(signatures.size() - 1).setSigningTime(
								XmlStreamUtils.getDateFromXSDDateTime(signingTime, AppFormatter.DATETIME_FORMAT_XML_SCHEME, AppFormatter.DATETIME_FORMAT_XML_SCHEME2));
						}
						break;

					case XMLEvent.CHARACTERS:
						if (encSignValue) {
							// Text can arrive split across several CHARACTERS events, so it is
							// appended. CRLF and LF are stripped, e.g. "AB\r\nCD" becomes "ABCD".
							// The canonicalizer still receives the unmodified event.
							signedValue += streamReader.getText().replaceAll("\r\n", "").replace("\n", "");
							c14ncon.accept(streamReader);
						} else if (enCert) {
							certificate += streamReader.getText().replaceAll("\r\n", "").replace("\n", "");
						} else if (encSigningTime) {
							signingTime = streamReader.getText();
						}
						break;

				}
				repeat = streamReader.hasNext();
				if (repeat) {
					streamReader.next();
				}
			} while (repeat);

		} catch (Exception ex) {
			log.error("Error durante la obtención de las firmas enveloped ", ex);
			throw ex;
		} catch (Throwable th) {
			// Non-Exception throwables are wrapped so callers only deal with Exception.
			log.error("Error durante la obtención de las firmas enveloped ", new Exception(th));
			throw new Exception(th);
		}
		// Null rather than an empty list when the document has no Signature element.
		return signatures;
	}

	/**
	 * Only the first START_ELEMENT reached decides the result, whether it matches or not. Returns
	 * false if reading fails.
	 */
	public boolean isESignaXMLSign() {
		boolean isESignaXMLSign = false;
		try {
			boolean repeat = true;

			do {
				switch (streamReader.getEventType()) {
					case XMLEvent.START_ELEMENT:
						if (checkNodeName("eSignaXMLSign", streamReader)) {
							isESignaXMLSign = true;
						}
						repeat = false;

					break;

				}

				if (streamReader.hasNext() && repeat) {
					streamReader.next();
				} else {
					repeat = false;
				}
			} while (repeat);
		} catch (Exception ex) {

			log.debug("No se ha podido realizar la comprobación de formato ESignaXMLSign");
		}
		return isESignaXMLSign;
	}

	/**
	 * Echoes every event to writer while keeping a stack of open Signature elements. In the target
	 * signature, the counter-signature is emitted before the current end tag is written. Without
	 * an earlier UnsignedProperties, it is emitted wrapped in new UnsignedProperties and
	 * UnsignedSignatureProperties before QualifyingProperties closes. Otherwise it is emitted just
	 * before UnsignedSignatureProperties closes. Errors are logged, not thrown.
	 */
	public void includeCounterSignature(SignatureInfoObject signatureRef) {

		try {
			List<SignatureState> signatureStates = new ArrayList<SignatureState>();
			String targetSignatureId = signatureRef.getSignatureId();
			log.debug("Procediendo a la contrafirma de la firma con Id " + targetSignatureId);
			boolean repeat = true;
			do {

				switch (streamReader.getEventType()) {

					case XMLEvent.START_ELEMENT:
						if (checkNodeName("Signature", streamReader)) {
							// Pushing here and popping at the matching end keeps the innermost
							// open signature on top. Properties inside a nested signature are
							// therefore attributed to it.
							signatureStates.add(new SignatureState(streamReader.getAttributeValue(null, "Id"), false, false));

						} else if (checkNodeName("QualifyingProperties", streamReader)) {
							SignatureState signature = signatureStates.get(signatureStates.size() - 1);
						} else if (checkNodeName("UnsignedProperties", streamReader)) {
							SignatureState signature = signatureStates.get(signatureStates.size() - 1);
							// This mark stops the QualifyingProperties branch from creating a
							// second wrapper.
							signature.unsignedPropertiesSeen = true;
						}
						break;

					case XMLEvent.END_ELEMENT:
						if (checkNodeName("QualifyingProperties", streamReader)) {
							SignatureState signature = signatureStates.get(signatureStates.size() - 1);
							if (signature.signatureId.equals(targetSignatureId)) {
								SignatureState signatureEncontrada = signatureStates.get(signatureStates.size() - 1);
								if (!signatureEncontrada.unsignedPropertiesSeen) {
									addStartElement("etsi", "UnsignedProperties", null, null, false, false, false, false, null, false);
									addStartElement("etsi", "UnsignedSignatureProperties", null, null, false, false, false, false, null, false);
									formatter.generateXADESCounterSignature();
									addEndElement("etsi", "UnsignedSignatureProperties", false, false);
									addEndElement("etsi", "UnsignedProperties", false, false);
								}
							}

						} else if (checkNodeName("UnsignedSignatureProperties", streamReader)) {
							SignatureState signature = signatureStates.get(signatureStates.size() - 1);
							if (signature.signatureId.equals(targetSignatureId)) {
								formatter.generateXADESCounterSignature();
							}
						}

						else if (checkNodeName("Signature", streamReader)) {
							signatureStates.remove(signatureStates.size() - 1);
						}
						break;
				}
				// Printing after the switch places any inserted markup before the end tag of the
				// current event.
				String toWrite = XmlStreamUtils.printEvent(streamReader);
				if (toWrite != null && !toWrite.equals("")) {
					writer.write(toWrite);
				}
				repeat = streamReader.hasNext();
				if (repeat) {
					streamReader.next();
				}
			} while (repeat);
		} catch (Exception ex) {
			log.error("Error durante inclusión de la contrafirma", ex);
		}

	}

	/**
	 * Reads the attribute "Id" with no namespace, unlike the lowercase "id" used for data and
	 * binaryBase64.
	 */
	private static String readIdAttribute(XMLStreamReader sReader) {
		return sReader.getAttributeValue(null, "Id");
	}

	/**
	 * Tracks one open Signature element during includeCounterSignature.
	 */
	private final class SignatureState {
		String signatureId;
		boolean unsignedPropertiesSeen;

		public SignatureState(String signatureId, boolean qualifyingPropertiesSeen, boolean unsignedPropertiesSeen) {
			this.signatureId = signatureId;
			this.unsignedPropertiesSeen = false;
		}
	}

}
