/*
 * Exposes the certificates of an HSM slot through IHardCAToken by scanning a KeyStore's aliases
 * and looking up each alias with a "_cer" suffix. init reads the slot, key label and pin from
 * properties and then calls activate, which only logs. getCertificate returns the one certificate
 * for the configured key label, while getCertificates returns every certificate found and refills
 * the shared labels vector in the same order. The public key comes only from setCertificate,
 * getPrivateKey always returns null, and deactivate marks the token offline and drops the key
 * store reference.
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

public class NCipherCAToken implements IHardCAToken {

	private static final LogToolbox logger = LogToolbox.createLogInstance(NCipherCAToken.class.getName());
	/**
	 * Refilled by each loadCertificates call, so it pairs by index with the returned
	 * certificates.
	 */
	private Vector labels = new Vector();
	

	@Override
	public Vector getLabels() {
		// Returns the live field rather than a copy, so a caller holding it sees it cleared and
		// refilled by the next getCertificates call.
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
	 * The secure key store object for this CA.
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
	 * Certificate reference.
	 */
	protected String m_certificate = null;

	/**
	 * Set only by setCertificate, and null until a non-null certificate is passed.
	 */
	private PublicKey publicKey = null;


	@Override
	public void setCertificate(X509Certificate certificate) {
		// A null certificate is ignored, so any previously stored public key is kept.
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
	public NCipherCAToken()throws InstantiationException, IllegalAccessException {
		logger.debug("new NCipherCAToken()");
		

		logger.debug("Creating NCipherCAToken");
	}


	@Override
	public void init(Properties prop, String signaturealgorithm) {
		logger.debug("init");

		if (logger.isDebugEnabled()) {
			logger.debug("initImp");
			logger.debug("signaturealgorithm: " + signaturealgorithm);
		}

		// A missing slot is only logged, and the null then shows up in names and messages;
		// getProvider, for example, returns "nCipher.null".
		m_slotId = prop.getProperty("slot");

		if (m_slotId == null) {
			logger.error("No slot id (property 'slot') specified for NCipherCAToken HSM, will fail to initialize provider.");
		}

		
		m_keyLabel = prop.getProperty("keylabel");
		
		 logger.debug(m_keyLabel);

		// Unlike the slot, the key label is mandatory because findCertificate matches aliases
		// against it, and init stops here before the pin is read.
		if (m_keyLabel == null) {
			logger.error("No keylabel specified for key-pair on NCipherCAToken HSM slot " + m_slotId
					+ ", will not be able to create CA.");
			throw new IllegalArgumentException("No key-pair label property 'keylabel' specified.");
		}

		pin = prop.getProperty("pin");
		if (pin != null) {
			logger.info("Authentication code has been specified via property.");
		}

		// activate only logs in this class, and any exception it throws is logged rather than
		// propagated, so init returns normally once the key label is set.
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
			logger.debug("purpose:" + purpose);
		}
		// Always null, whatever the purpose.
		return null;
	}

	@Override
	public PublicKey getPublicKey(int purpose) throws CATokenOfflineException {
		if (logger.isDebugEnabled()) {
			logger.debug("getPublicKey");
			logger.debug("purpose:" + purpose);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("getPublicSignKey(), offline=" + this.m_offline + ", auth=" + this.m_authenticated);
			logger.debug("purpose:" + purpose);
			logger.debug("getPublicKeyImp");
		}

		// Reflects the last setCertificate call, not the key store.
		return this.publicKey;
	}

	@Override
	public X509Certificate getCertificate(int purpose) throws CATokenOfflineException {
		return findCertificate(purpose);
	}
	
	
	/**
	 * Returns the certificate of the alias equal to m_keyLabel when that alias has a "_cer" entry.
	 * Otherwise no certificate is found and the lookup fails.
	 */
	private X509Certificate findCertificate(int purpose) throws CATokenOfflineException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("purpose:" + purpose);
			logger.debug("getPublicSignKey(), offline=" + this.m_offline + ", auth=" + this.m_authenticated);
		}
		
		Exception error = null;
		X509Certificate certificate = null;
		
		try {
			
			// For aliases a, sign, b with m_keyLabel "sign", a_cer is ignored even if present,
			// sign_cer is kept and the loop breaks, so b is never looked up.
			for(Enumeration e = m_keyStore.aliases(); e.hasMoreElements(); )
		      {
		        String elemento = (String)e.nextElement();
		        logger.error("las claves publicas son '" + elemento + "'.");
		        
		        
		        
		        try {
		        	
		    		// Only the "_cer" entry of the alias equal to m_keyLabel is kept.
		    		X509Certificate candidate = (X509Certificate) m_keyStore.getCertificate(elemento+"_cer");
		    		if (candidate != null && elemento.equals(m_keyLabel)) {
		    			certificate = candidate;
		    		}
			        
			        if (certificate != null) {
			        	
			        	if (elemento.equals(m_keyLabel)) {
			        		break;	
			        	}
			        }
				} catch (Exception e2) {
					// A lookup that throws for one alias is logged and skipped, and the scan
					// continues.
					logger.error("HA FALLADO");
				}
		        
		      }
			
		// Null here means no alias equal to the key label had a "_cer" certificate; the
		// KeyStoreException is caught just below.
		if (certificate == null)
			{
				logger.error("X509Certificate with label '" + m_keyLabel + "_cer" + "' not found on NCipherCAToken slot "
						+ m_slotId + ".");
				throw new KeyStoreException("X509Certificate with label '" + m_keyLabel + "_cer"
						+ "' not found on NCipherCAToken slot " + m_slotId + ".");
			}


			
		} catch (KeyStoreException e) {
			error = e;			
		} catch (Exception e) {
			error = e;
		}

		// Every failure, including not-found, leaves as an IllegalStateException that carries only
		// the original message.
		if (error != null) {
			logger.error("Could not get public key labelled '" + m_keyLabel + "_cer" + "' from NCipherCAToken slot " + m_slotId + ".",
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
			logger.debug("purpose:" + purpose);
			logger.debug("getPublicSignKey(), offline=" + this.m_offline + ", auth=" + this.m_authenticated);
			
			logger.debug("Empezamos");
		}

		Exception error = null;
		X509Certificate signatureCertificate = null;
		Vector certificates = new Vector();
		// Clearing before the scan keeps labels paired by index with the new certificates vector,
		// even if the scan throws partway.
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
			        	// Certificate and label are added together: with aliases k1 and k2 where
			        	// only k1_cer exists, the result holds one certificate and labels holds
			        	// "k1".
			        	certificates.add(signatureCertificate);
			        	labels.add(elemento);
			        }
				} catch (Exception e2) {
					// An alias whose lookup throws is left out of both vectors, so their pairing
					// is kept.
					logger.error("HA FALLADO");
				}
		        
		      }
			
			
		} catch (KeyStoreException e) {
			error = e;
		} catch (Exception e) {
			error = e;
		}

		if (error != null) {
			logger.error("Could not get certs from NCipherCAToken slot " + m_slotId + ".", error);
			throw new IllegalStateException(error.getMessage());
		}

		return certificates;
	}


	@Override
	public String getProvider() {
		if (logger.isDebugEnabled()) {
			logger.debug("getProvider()");
		}
		return "nCipher." + m_slotId;
	}


	@Override
	public void activate(String authCode)
			throws CATokenAuthenticationFailedException, CATokenOfflineException {
		if (logger.isDebugEnabled()) {
			logger.debug("activate");
		}
	}
	
	
	@Override
	public boolean deactivate() {
		logger.debug("HardCATokenNCipher: deactivate");
		// Only the flags and the key store reference are reset; the public key and labels stay,
		// and the result is always true.
		this.m_authenticated = false;
		this.m_offline = true;
		this.m_keyStore = null;
		return true;
	}


	@Override
	public int getCATokenStatus() {
		// Constant 1, even after deactivate.
		return 1;
	}
}
