package com.valnomex.esigna.desktop.application.manager.esignalink.monitor;

import com.valnomex.esigna.api.util.LogToolbox;
import com.valnomex.esigna.plataforma.tokenvalidation.url.ApplicationURL;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * State of one link, keyed by its token id: PARSED on creation, RUNNING when the module starts,
 * FINALIZED when it is removed from the monitor.
 */
public class ElinkTask {

	/** posible estado ELINK_STATUS */
	public static enum ELINK_STATUS {

		PARSED, RUNNING, FINALIZED;
	}
	
	/** Identificador del TokenWeb que se asocia al elink */
	private String tokenId;
	
	/** String Enlace que nos llego al monitor */
	private String elink;
	
	/** Objeto URL que resulta del parsear el enlace */
	private ApplicationURL parsedURL;
	
	/** Estado del enlace */
	private ELINK_STATUS status;

	/** Logger de la clase */
	private static final LogToolbox log = LogToolbox.createLogInstance(ElinkTask.class.getName());

	/**
	 * Constructor
	 * @param id
	 * @throws ElinkMonitorInterruptException
	 */
	public ElinkTask(String id) throws ElinkMonitorInterruptException {
		// The fields are set before the check, but a throwing constructor yields no object. So
		// every ElinkTask starts with a non-empty id and status PARSED.
		this.tokenId = id;
		this.status = ELINK_STATUS.PARSED;
		if (id == null || id.isEmpty()) {
			throw new ElinkMonitorInterruptException("Error durante la inicializacion, identificador vacio");
		}
	}

	/**
	 * Setter para id del elink
	 * @param id
	 */
	public void setTokenId(String id) {
		// Changing the id after the task is stored in ElinkMonitor does not change its map key.
		this.tokenId = id;
	}

	/**
	 * Getter id del elink
	 * @return
	 */
	public String getTokenId() {
		return this.tokenId;
	}
	
	/**
	 * Setter para el enlace
	 * @param elink
	 */
	public void setElink(String elink) {
		this.elink = elink;
	}
	
	public String getElink() {
		return this.elink;
	}
	
	/**
	 * Setter para datos URL obtenidos del enlace
	 * @param parsedURL
	 */
	public void setParsedURL(ApplicationURL parsedURL) {
		this.parsedURL = parsedURL;
	}
	
	/**
	 * Getter para datos URL obtenidos del enlace
	 * @return
	 */
	public ApplicationURL getParsedURL() {
		return this.parsedURL;
	}

	/**
	 * Actualiza el estado del enlace
	 * @param newStatus
	 */
	public void updateStatus(ELINK_STATUS newStatus) {
		// There are no transition checks, so any status can be set in any order.
		this.status = newStatus;
	}

	/**
	 * Estado actual del enlace
	 * @return
	 */
	public ELINK_STATUS getStatus() {
		return this.status;
	}

	@Override
	public String toString() {
		String printObjt = "";
		try {
			// On failure the error is logged and an empty string is returned.
			printObjt = ToStringBuilder.reflectionToString(this);
		} catch (Exception ex) {
			log.errorWithTrace("Error al pintar elinkTask : " + tokenId, ex);
		}
		return printObjt;
	}
}
