package com.valnomex.esigna.crypto.signature.xades.stax;

import com.valnomex.esigna.api.crypto.exceptions.EVerifyStaxException;
import com.valnomex.esigna.util.Base64;
import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.crypto.signature.xades.stax.api.StaxWorker;
import com.valnomex.esigna.crypto.signature.xmldsig.definitions.X509DataDefinition;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.xml.stream.XMLStreamReader;

import sun.security.x509.X509CertImpl;

/**
 * Procesa el elemento que indica los datos relacionados X509Data definido por
 * XMLDSig.
 * 
 * <ds:X509Data>
 * <ds:X509IssuerName>...</ds:X509IssuerName>
 * <ds:X509SerialNumber>5901714</ds:X509SerialNumber>
 * <ds:X509Certificate>MIIFBjCCA+6gAwIBAgIC5pASqPV … L82kXJVqZi03V3Ma2e28=</ds:X509Certificate>
 * </ds:X509Data>
 * 
 */
public class X509DataWorker extends StaxWorker {

	// /////////////////////////////////////////////////////
	// Atributos
	// /////////////////////////////////////////////////////

	// Almacena los datos de los certificados de firma procesados por el worker
	public X509DataDefinition x509Data;

	/**
	 * True only between the X509Certificate start and end tags. While it is true, text events are
	 * sent into certificateBuffer.
	 */
	public boolean readX509CertificateEncoded = false;

	/**
	 * Holds the Base64 text of the current certificate while its end tag is handled. It is set to
	 * null afterwards.
	 */
	public String x509CertificateEncoded;

	/**
	 * Buffer de lectura del certificado.
	 */
	private ByteArrayOutputStream certificateBuffer = null;

	/**
	 * Log de la clase
	 */
	private static final LogToolbox log = LogToolbox.createLogInstance(X509DataWorker.class.getName());

	// /////////////////////////////////////////////////////
	// Constructores
	// /////////////////////////////////////////////////////

    public X509DataWorker(String thisElementName, String parent, String cascadeLevel, String[][] workerList, String[][] xmlns, Map verificationProperties) throws Exception {
        // Certificates from every X509Certificate element are collected into this one definition.
        super(thisElementName, parent, cascadeLevel, workerList, xmlns, verificationProperties);

        x509Data = new X509DataDefinition();

        x509CertificateEncoded = "";
    }

    // /////////////////////////////////////////////////////
    // Start Element
    // /////////////////////////////////////////////////////

	@Override
    protected void startElementAction(XMLStreamReader xmlReader) throws Exception {

		super.startElementAction(xmlReader);

		// A fresh buffer is created for each X509Certificate. Several certificates in one X509Data
		// are therefore decoded and added separately.
		if (xmlReader.getLocalName().equals("X509Certificate")) {
			readX509CertificateEncoded = true;
			certificateBuffer = new ByteArrayOutputStream();

			log.debug("[X509DataWorker] recogemos certificado.");
		}
	}

	@Override
    protected void charElementAction(XMLStreamReader xmlReader) throws Exception {

		super.charElementAction(xmlReader);

		if (readX509CertificateEncoded) {
			// The Base64 text can arrive in several text events. Appending the pieces collects the
			// whole value before it is decoded.
			certificateBuffer.write(xmlReader.getText().getBytes());
		}
	}

	@Override
    protected void endElementAction(XMLStreamReader xmlReader) throws Exception {

		super.endElementAction(xmlReader);

		if (xmlReader.getLocalName().equals("X509Certificate")) {

			// The bytes are decoded with the platform default charset, the same one getBytes used
			// when they were written.
			x509CertificateEncoded = new String(certificateBuffer.toByteArray());

			try {

				// An empty X509Certificate element adds nothing and raises no error.
				if (!x509CertificateEncoded.isEmpty()) {
					// Creamos una instancia de X509Certificate a partir de la
					// cadena que contiene el certificado en formato DER
					// codificado en Base64
					x509Data.addX509Certificate(new X509CertImpl(Base64.decode(x509CertificateEncoded)));
				}

			} catch (Exception e) {
				// Si hay alguna excepción se lo comunicamos al llamador
				throw new EVerifyStaxException("[X509DataWorker] Error al generar el certificado.", e);
			}

			// Liberamos los buffer
			readX509CertificateEncoded = false;
			// The state is cleared after each certificate, so the next X509Certificate starts from
			// an empty buffer.
			x509CertificateEncoded = null;
			certificateBuffer.close();
			certificateBuffer = null;

			log.debug("[X509DataWorker] Finalizamos de recoger certificado.");
		}
	}

	// /////////////////////////////////////////////////////
	// FUNCIONES PUBLICAS
	// /////////////////////////////////////////////////////

	@Override
    public Object getWorkerData() {
		// Returns the same definition, holding every certificate added so far.
		return x509Data;
	}

}
