package com.valnomex.esigna.api.data;

import java.util.Date;

/**
 * Snapshot of one connection opened by DataSourceGeneric, kept in its tracking registries only
 * while activity tracking is on.
 */
public class ConnectionInfo {
	
	/** Id del thread */
	private Long threadId;
	/** Nombre del thread */
	private String threadName;
	/** Traza de la conexion a bbdd*/
	private String trace;
	/** Hora de apertura de conexión*/
	private Date init;
	/** objeto con la información de conexión**/
	private DataSourceGeneric dsg;
	
	

	/**
	 * trace must not be null. Its frames are joined into one string, one frame per line.
	 */
	public ConnectionInfo(Long threadId, String threadName, StackTraceElement[] trace, Date init, DataSourceGeneric dsg) {
		this.threadId = threadId;
		this.threadName = threadName;
		this.trace = "";
		// Se omite el primer elemento de la traza
		for (int i = 1; i < trace.length; i++) {
			this.trace += trace[i].toString() + "\n";
		}
		// Removes the trailing newline. With one frame or fewer nothing was appended, so no cut is
		// made.
		if (!this.trace.equals("")) {
			this.trace = this.trace.substring(0, this.trace.length() - 1);
		}

		this.init = init;
		this.dsg = dsg;
	}	
	
	/**
	 * Retorna el valor de 'threadId' 
	 */	
	public Long getThreadId() {
		return threadId;
	}

	/**
	 * Asigna el valor de 'threadId' 
	 */
	public void setThreadId(Long threadId) {
		this.threadId = threadId;
	}

	/**
	 * Retorna el valor de 'threadName' 
	 */	
	public String getThreadName() {
		return threadName;
	}

	/**
	 * Asigna el valor de 'threadName' 
	 */
	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}

	/**
	 * Retorna el valor de 'trace' 
	 */	
	public String getTrace() {
		return trace;
	}

	/**
	 * Asigna el valor de 'trace' 
	 */
	public void setTrace(String trace) {
		this.trace = trace;
	}

	/**
	 * Retorna el valor de 'init' 
	 */	
	public Date getInit() {
		return init;
	}

	/**
	 * Asigna el valor de 'init' 
	 */
	public void setInit(Date init) {
		this.init = init;
	}

	/**
	 * Retorna el valor de 'dsg' 
	 */	
	public DataSourceGeneric getDsg() {
		return dsg;
	}

	/**
	 * Asigna el valor de 'dsg' 
	 */
	public void setDsg(DataSourceGeneric dsg) {
		this.dsg = dsg;
	}	
	
}
