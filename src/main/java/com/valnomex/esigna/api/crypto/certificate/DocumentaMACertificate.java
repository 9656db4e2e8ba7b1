package com.valnomex.esigna.api.crypto.certificate;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;
import java.util.Vector;

import org.bouncycastle.asn1.x509.X509Name;

@SuppressWarnings("serial")
public class DocumentaMACertificate extends GenericClientCertificate {

	public static String MAQUINA_APLICACION = "APLICACIÓN";
	
	private static final LogToolbox logger18 = LogToolbox.createLogInstance(DocumentaPFCertificate.class.getName());
	
	/**
	 * Constructor del objeto
	 * 
	 * @param filepath
	 * @param certificate
	 */
	public DocumentaMACertificate(String filepath, X509Certificate certificate) {
		super(filepath, certificate);
	}

	/**
	 * Recuperar el vector NIF
	 * 
	 * @return
	 */
	@Override
	public String getNIF() {
		String nif = super.getNIF();
		if (nif != null) {
			// Strips every space character, so "12 345 678" becomes "12345678"; tabs and other
			// whitespace remain.
			nif = nif.replaceAll(" ", "");
		}

		return nif;
	}

	/**
	 * Recuperar el correo electronico del usuario
	 * 
	 * @return
	 */
	@Override
	public String getSubscriberEmail() {
		// The email comes from the RFC 822 subject alternative name, not from the subject DN.
		return super.getRFC822AlternativeName();
	}

	/**
	 * Recuperar el cargo del suscriptor
	 * 
	 * @return
	 */
	@Override
	public String getSubscriberTitle() {
		
		String value = null;
	    Vector x509NameValues;

	    // Recuperar el cargo del DN
	    try {
	      // Only the first title (T) value is used; no title, or any error, gives null.
	      x509NameValues = super.getDirectoryName().getValues(X509Name.T);
	      if (x509NameValues != null && x509NameValues.size() > 0)
	        value = (String) x509NameValues.get(0);
	    } catch (Exception e) {
	      logger18.errorWithTrace("[getSubscriberTitle] Error obteniendo el cargo", e);
	    } finally {
	      x509NameValues = null;
	    }

	    return value;
	}
	
}
