package com.valnomex.esigna.crypto.signature.xmldsig.definitions;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Clase <code>X509DataDefinition</code> esta entidad guarda la informacion
 * correspondiente al certificado cuando se utilizo para firmar.
 */
public class X509DataDefinition {
	private List<X509Certificate> x509Certificates = null;
	private LogToolbox log = LogToolbox.createLogInstance(X509DataDefinition.class.getName());
	
	public X509DataDefinition(){
		x509Certificates = new ArrayList<X509Certificate>();
	}
	
	/**
	 * Metodo que retorna el certificado con el cual se firmo el documento.
	 * 
	 * @return certificate con el cual se firmo el documento.
	 */
	public X509Certificate getX509Certificate(int index) {
		// Returns null for an empty list; an index out of range is logged and also yields null,
		// never an exception.
		X509Certificate x509Certificate=null;
		try{
			if(x509Certificates.size() > 0){
				x509Certificate = x509Certificates.get(index);
			}
		}catch (Exception e) {
			log.error("[getX509Certificate] Error, recogiendo certificado.",e);
		}
		return x509Certificate;
	}
	
	public int getX509DataSize(){
		return x509Certificates.size();
	}
	
	/**
	 * Metodo que agrega el certificado con el cual se firmo el documento.
	 * 
	 * @param certificate
	 *          certificado con el cual se firmo el documento.
	 */
	public void addX509Certificate(X509Certificate certificate) {
		// Order of addition is kept, so index 0 is the first certificate added.
		this.x509Certificates.add(certificate);
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<X509Certificate> getX509CertificateList(){
		return x509Certificates;
	}
}
