package com.valnomex.esigna.api.util;

/**
 * Class PKCS11PrepareResult
 * 
 * 
 */
public class PKCS11PrepareResult {
	
	/** pkcs11 provider configuration
	 */
	public byte[] pkcs11Cfg;
	
	/** 
	 * Contains information of the token
	 */
	public TokenInfo tokenInfo;

	/**
	 * @return the tokenInfo
	 */
	public TokenInfo getTokenInfo() {
		return tokenInfo;
	}

	/**
	 * @param tokenInfo the tokenInfo to set
	 */
	public void setTokenInfo(TokenInfo tokenInfo) {
		this.tokenInfo = tokenInfo;
	}

	/**
	 * @return the pkcs11Cfg
	 */
	public byte[] getPkcs11Cfg() {
		// Returns the stored array itself, not a copy, so changes made by the caller are seen by
		// this object.
		return pkcs11Cfg;
	}

	/**
	 * @param pkcs11Cfg the pkcs11Cfg to set
	 */
	public void setPkcs11Cfg(byte[] pkcs11Cfg) {
		this.pkcs11Cfg = pkcs11Cfg;
	}
}
