/*
 * Serves a slot's certificates through IHardCAToken by walking the aliases of a KeyStore and
 * fetching the entry named alias plus "_cer". init takes slot, keylabel and pin from properties
 * and then calls activate, which does nothing but log. getCertificate finds the single certificate
 * under the configured key label, and getCertificates collects every certificate while rebuilding
 * the labels vector in step. setCertificate alone provides the public key, no private key is
 * returned, and deactivate clears the authenticated flag, sets offline and drops the key store.
 */
package com.valnomex.esigna.core.model.ca.catoken;

import com.valnomex.esigna.api.util.LogToolbox;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * A Retemsa CA token provider.
 *
 */
public class RetemsaCAToken implements IHardCAToken {

	private static final LogToolbox logger = LogToolbox.createLogInstance(RetemsaCAToken.class.getName());
	/**
	 * Cleared and refilled by loadCertificates on every call, so labels match the returned
	 * certificates by index.
	 */
	private Vector labels = new Vector();
	

	@Override
	public Vector getLabels() {
		// The caller gets the field itself, so its contents change on every later getCertificates
		// call.
		return labels;
	}
	
	


	/**
	 * The label of the public and private key on the slot.
	 */
	protected String m_keyLabel = null;


	/**
	 * The slot id for this hardware CA.
	 */
	protected String m_slotId;


	/**
	 * The Retemsa secure key store object for this CA.
	 */
	protected KeyStore m_keyStore = null;


	/**
	 * Remembers if the token has been authenticated with the HSM.
	 */
	protected boolean m_authenticated = false;


	/**
	 * CA token marked offline after deactivate is called.
	 */
	protected boolean m_offline = false;


	/**
	 * Store authentication to reuse during activation.
	 */
	private String pin = null;


	/**
	 * Eracom certificate.
	 */
	protected String m_certificate = null;

	/**
	 * Stays null until setCertificate receives a non-null certificate.
	 */
	private PublicKey publicKey = null;


	@Override
	public void setCertificate(X509Certificate certificate) {
		// Passing null leaves the earlier public key in place.
		if (certificate != null) {
			publicKey = certificate.getPublicKey();
		}
		logger.debug("setCertificate");
	}


	/**
	 * Default c'tor.
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public RetemsaCAToken()throws InstantiationException, IllegalAccessException {

		logger.debug("Creating RetemsaCAToken");
	}


	@Override
	public void init(Properties prop, String signaturealgorithm) {
		logger.debug("init");

		if (logger.isDebugEnabled()) {
			logger.debug("Init()");
			logger.debug("signaturealgorithm: " + signaturealgorithm);
		}

		// Only logged when missing, so getProvider then yields "RETEMSA.null".
		m_slotId = prop.getProperty("slot");

		if (m_slotId == null) {
			logger.error("No slot id (property 'slot') specified for Eracom HSM, will fail to initialize provider.");
		}

		
		m_keyLabel = prop.getProperty("keylabel");
		
		 logger.debug(m_keyLabel);

		// The key label is required since findCertificate compares aliases with it, and the
		// exception leaves pin unread.
		if (m_keyLabel == null) {
			logger.error("No keylabel specified for key-pair on Eracom HSM slot " + m_slotId
					+ ", will not be able to create CA.");
			throw new IllegalArgumentException("No key-pair label property 'keylabel' specified.");
		}

		pin = prop.getProperty("pin");
		if (pin != null) {
			logger.info("Authentication code has been specified via property.");
		}

		// Exceptions from activate are logged and swallowed, so init returns normally once the key
		// label is present.
		try {
			activate(pin);
		} catch (Exception e) {
			logger.errorWithTrace("", e);
		}
	}


	


	

	@Override
	public PrivateKey getPrivateKey(int purpose) throws CATokenOfflineException {
		if (logger.isDebugEnabled()) {
			logger.debug("getPrivateSignKey()");
			logger.debug("purpose: " + purpose);
		}
		// Null for every purpose.
		return null;
	}

	@Override
	public PublicKey getPublicKey(int purpose) throws CATokenOfflineException {

		logger.debug("getPublicKey");
		if (logger.isDebugEnabled()) {
			logger.debug("purpose: " + purpose);
			logger.debug("getPublicSignKey(), offline=" + this.m_offline + ", auth=" + this.m_authenticated);
			
		}

		// Taken from the last setCertificate call, not read from the key store.
		return this.publicKey;
	}

	@Override
	public X509Certificate getCertificate(int purpose) throws CATokenOfflineException {
		return findCertificate(purpose);
	}
	
	
	/**
	 * The search stops only at the alias equal to m_keyLabel that has a "_cer" entry. Without such
	 * a match, no certificate is found and an exception is thrown.
	 */
	private X509Certificate findCertificate(int purpose) throws CATokenOfflineException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("purpose: " + purpose);
			logger.debug("getPublicSignKey(), offline=" + this.m_offline + ", auth=" + this.m_authenticated);
		}
		
		Exception error = null;
		X509Certificate certificate = null;
		
		try {
			
			for(Enumeration e = m_keyStore.aliases(); e.hasMoreElements(); )
		      {
		        String elemento = (String)e.nextElement();
		        logger.error("las claves publicas son '" + elemento + "'.");
		        
		        
		        
		        try {
		        	
		    		// The entry is fetched for every alias and kept only if this alias equals
		    		// m_keyLabel.
		    		certificate = (X509Certificate) m_keyStore.getCertificate(elemento+"_cer");
			        
			        if (certificate != null) {
			        	
			        	if (elemento.equals(m_keyLabel)) {
			        		break;	
			        	}
			        }
			        // Resetting after each non-matching alias stops a certificate from another
			        // alias reaching the end: for aliases a, sign with label "sign", a_cer is
			        // dropped here, and sign_cer breaks out before this line.
			        certificate = null;
				} catch (Exception e2) {
					// When the lookup throws, certificate keeps its null from the last reset, and
					// the scan moves on.
					logger.error("HA FALLADO");
				}
		        
		      }
			
		// Null means the key label never matched an alias with a "_cer" entry; the
		// KeyStoreException is caught just below.
		if (certificate == null)
			{
				logger.error("X509Certificate with label '" + m_keyLabel + "_cer" + "' not found on Eracom slot "
						+ m_slotId + ".");
				throw new KeyStoreException("X509Certificate with label '" + m_keyLabel + "_cer"
						+ "' not found on Eracom slot " + m_slotId + ".");
			}


			
		} catch (KeyStoreException e) {
			error = e;			
		} catch (Exception e) {
			error = e;
		}

		// Not-found and every other failure are rethrown as IllegalStateException with the
		// original message only.
		if (error != null) {
			logger.error("Could not get public key labelled '" + m_keyLabel + "_cer" + "' from Eracom slot " + m_slotId + ".",
					error);
			throw new IllegalStateException(error.getMessage());
		}

		return certificate;
	}


	@Override
	public Vector getCertificates(int purpose) throws CATokenOfflineException {
		return loadCertificates(purpose);
	}

	private Vector loadCertificates(int purpose) throws CATokenOfflineException {
		if (logger.isDebugEnabled()) {
			logger.debug("purpose: " + purpose);
			logger.debug("getPublicSignKey(), offline=" + this.m_offline + ", auth=" + this.m_authenticated);
		}

		Exception error = null;
		X509Certificate signatureCertificate = null;
		Vector certificates = new Vector();
		// Cleared first so labels and certificates share indexes, even when the scan fails
		// partway.
		labels.clear();
		
		try {	
			
			for(Enumeration e = m_keyStore.aliases(); e.hasMoreElements(); )
		      {
		        String elemento = (String)e.nextElement();
		        logger.error("las claves publicas son '" + elemento + "'.");
		        
		        try {
		        	signatureCertificate = (X509Certificate) m_keyStore.getCertificate(elemento+"_cer");
		        	
			        if (signatureCertificate != null)
			        {
			        	logger.debug(signatureCertificate.getSubjectDN().getName());
			        	logger.debug(elemento);
			        	// Both vectors grow together; with aliases x and y where only y_cer
			        	// exists, index 0 holds y's certificate and the label "y".
			        	certificates.add(signatureCertificate);
			        	labels.add(elemento);
			        }
				} catch (Exception e2) {
					// A throwing alias is skipped in both vectors, and the scan goes on.
					logger.error("HA FALLADO");
				}
		        
		      }
			
			
		} catch (KeyStoreException e) {
			error = e;
		} catch (Exception e) {
			error = e;
		}

		if (error != null) {
			logger.error("Could not get certs from Eracom slot " + m_slotId + ".", error);
			throw new IllegalStateException(error.getMessage());
		}

		return certificates;
	}


	@Override
	public String getProvider() {
		logger.debug("getProvider");
		return "RETEMSA." + m_slotId;
	}


	@Override
	public void activate(String authCode)
			throws CATokenAuthenticationFailedException, CATokenOfflineException {
		logger.debug("activate");
	}

	
	@Override
	public boolean deactivate() {
		logger.debug("HardCATokenEracom: deactivate");
		// Resets the flags and key store reference but keeps the public key and labels, and always
		// returns true.
		this.m_authenticated = false;
		this.m_offline = true;
		this.m_keyStore = null;
		return true;
	}


	@Override
	public int getCATokenStatus() {
		// Fixed at 1 regardless of activation or deactivation.
		return 1;
	}
}
