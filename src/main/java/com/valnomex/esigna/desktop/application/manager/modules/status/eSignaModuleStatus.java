package com.valnomex.esigna.desktop.application.manager.modules.status;

/**
 * Estado de la acción de un módulo que el notificador de estado envía a la página que la pidió.
 */
public class eSignaModuleStatus {

	/** Fases de la acción; los nombres son los del estado de aplicación de la plataforma. */
	public enum StatusType {
		REQUESTED, RUNNING, SUCCESS, ERROR
	}

	private String action;
	private StatusType statusType;
	private int statusCode;
	private String statusMessage;
	private String moduleResponse;

	public eSignaModuleStatus() {
	}

	public eSignaModuleStatus(String action, StatusType statusType, int statusCode, String statusMessage,
			String moduleResponse) {
		this.action = action;
		this.statusType = statusType;
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
		this.moduleResponse = moduleResponse;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public StatusType getStatusType() {
		return statusType;
	}

	public void setStatusType(StatusType statusType) {
		this.statusType = statusType;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public String getModuleResponse() {
		return moduleResponse;
	}

	public void setModuleResponse(String moduleResponse) {
		this.moduleResponse = moduleResponse;
	}

}
