/*
 * Carries an actor and workflow context through the workflow API: one actor id and name, an
 * optional array of actor ids, the definition id, the service to load and the workflow name, each
 * behind a plain getter and setter.
 */
package com.valnomex.esigna.workflow.api.model;

import java.io.Serializable;

public class WfObject implements Serializable
{
	/**
	 * Starts as null, unlike the String fields that start empty; getAllActorId returns this same
	 * array reference, not a copy.
	 */
	private String[] actorsId = null;
	private String actorId = "";
	private String actorName = "";
	private long definitionId = 0;
	private String service2load;
	private String wfname = "";

	/**
	 * @return the wfname
	 */
	public String getWfname() {
		return wfname;
	}

	/**
	 * @param wfname the wfname to set
	 */
	public void setWfname(String wfname) {
		this.wfname = wfname;
	}

	public String getActorId() {
		return actorId;
	}

	public void setActorId(String actorId) {
		this.actorId = actorId;
	}

	public String[] getAllActorId() {
		return actorsId;
	}

	public void setAllActorId(String[] actorsId) {
		this.actorsId = actorsId;
	}

	public String getActorName() {
		return actorName;
	}

	public void setActorName( String actorName ){
		this.actorName = actorName;
	}

	public long getDefinitionId() {
		return definitionId;
	}

	public void setDefinitionId(long definitionId) {
		this.definitionId = definitionId;
	}

	/**
	 * @return the service2load
	 */
	public String getService2load() {
		return service2load;
	}

	/**
	 * @param service2load the service2load to set
	 */
	public void setService2load(String service2load) {
		this.service2load = service2load;
	}

}
