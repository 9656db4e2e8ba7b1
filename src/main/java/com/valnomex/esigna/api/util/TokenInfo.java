package com.valnomex.esigna.api.util;

import java.util.List;

/**
 * Class TokenInfo
 * 
 * <p>
 * Contains information about Token
 * </p>
 * 
 */
public class TokenInfo {

	/**
	 * slotId is 0 until set, so an unset slot cannot be told apart from slot 0.
	 */
	private long slotId;
	private String tokenInfo;
	private List<Long> sessionList;
	private String pkcs11ProviderName;


	/** Module Path */
	private String modulePath;


	/**
	 * @return the slot
	 */
	public long getSlotId() {
		return slotId;
	}

	/**
	 * @param slot
	 *            the slot to set
	 */
	public void setSlotId(long slot) {
		this.slotId = slot;
	}

	/**
	 * @return the sessions
	 */
	public List<Long> getSessionList() {
		return sessionList;
	}

	/**
	 * @param sessions
	 *            the sessions to set
	 */
	public void setSessionList(List<Long> sessions) {
		// The list is stored as given, not copied, so later changes to it by the caller show
		// through getSessionList. It is null until set.
		this.sessionList = sessions;
	}

	/**
	 * @return the tokenInfo
	 */
	public String getTokenInfo() {
		return tokenInfo;
	}

	/**
	 * @param tokenInfo
	 *            the tokenInfo to set
	 */
	public void setTokenInfo(String tokenInfo) {
		this.tokenInfo = tokenInfo;
	}

	public void setPkcs11ProviderName(String pkcs11ProviderName) {
		this.pkcs11ProviderName = pkcs11ProviderName;
	}
	
	public String getPkcs11ProviderName() {
		return pkcs11ProviderName;
	}

	/**
	 * @return the modulePath
	 */
	public String getModulePath() {
		return modulePath;
	}

	/**
	 * @param modulePath the modulePath to set
	 */
	public void setModulePath(String modulePath) {
		this.modulePath = modulePath;
	}

}
