/*
 * Mutable holder for one request's data: session identity, the servlet URL, a database login,
 * pagination and search settings, and a query string. Every field starts null and is read and
 * written through plain accessors. isEmpty reports whether any of the identity or URL fields has
 * been filled.
 */
package com.valnomex.esigna.api.web.model;

import java.util.List;

public class RequestInfo {
	
	// Información de sesión del usuario
	private String entityId;
	/**
	 * Integer rather than int, so null can mean "not set"; isEmpty relies on these ids being null.
	 */
	private Integer idOrganization;
	private Integer idUser;
	private String userClass;
	private String idService;
	private String idView;

	// Información de la petición al servlet
	private String url;
	
	//Información de usuario de conexión a la base de datos del usuario;
	private String userBbdd;
	private String passBbdd;
	
	//Parámetros necesarios para la paginación de las vistas
	private Integer pagTotalRows;	// Número total de entidades encontradas.
	private Integer pagBlockSize; 	// Tamaño del bloque de resultado.
	private Integer pagBlockNumber; // Número (orden) del bloque a cambiar
	private String[] pagOrderByColumns; //Columnas por las que se desea ordenar el resultado
	private String[] pagOrderByOrientations; //Orientaciones de ordenación (ASC | DESC)
	private List<String> pagColsToSearch; //Campos donde realizar búsquedas
	private String pagStringToSearch;//cadena a buscar
	/**
	 * The previous block size and number are only stored here; nothing in this class derives them
	 * from pagBlockSize or pagBlockNumber.
	 */
	private Integer pagOldBlockSize; 	// Tamaño anterior del bloque resultado
	private Integer pagOldBlockNumber; // Antiguo Número (orden) del bloque a cambiar
	
	private String querySession;
	
		
	//Getters & Setters

	public String getEntityId() {
	    return entityId;
	}

	public void setEntityId(String entityId) {
	    this.entityId = entityId;
	}

	public Integer getIdOrganization() {
	    return idOrganization;
	}

	public void setIdOrganization(Integer idOrganization) {
	    this.idOrganization = idOrganization;
	}
	
	public Integer getIdUser() {
	    return idUser;
	}
	
	public void setIdUser(Integer idUser) {
	    this.idUser = idUser;
	}

	public String getUserClass() {
	    return userClass;
	}
	
	public void setUserClass(String userClass) {
	    this.userClass = userClass;
	}
	
	public String getIdService() {
		return idService;
	}

	public void setIdService(String idService) {
		this.idService = idService;
	}

	public String getIdView() {
		return idView;
	}

	public void setIdView(String idView) {
		this.idView = idView;
	}
	
	public String getUrl() {
	    return url;
	}
	
	public void setUrl(String url) {
	    this.url = url;
	}

	/**
	 * Returns true only when idOrganization and idUser are null and userClass, idService, idView
	 * and url are each null or "". entityId, the database login, the pagination fields and
	 * querySession are not checked, so an object with only those set still counts as empty. For
	 * example, setting only url to "x" makes this return false.
	 */
	public boolean isEmpty(){
		boolean rtn = false;
		if (this.idOrganization == null &&
			this.idUser == null &&
			(this.userClass == null || this.userClass.equals("")) &&
			(this.idService == null || this.idService.equals("")) &&
			(this.idView == null || this.idView.equals("")) &&
			(this.url == null || this.url.equals(""))
			)
			rtn = true;
		return rtn;
	}

	public String getUserBbdd() {
		return userBbdd;
	}

	public void setUserBbdd(String userbbdd) {
		this.userBbdd = userbbdd;
	}

	public String getPassBbdd() {
		return passBbdd;
	}

	public void setPassBbdd(String passbbdd) {
		this.passBbdd = passbbdd;
	}

	public Integer getPagTotalRows() {
		return pagTotalRows;
	}

	public void setPagTotalRows(Integer totalRows) {
		this.pagTotalRows = totalRows;
	}

	public Integer getPagBlockNumber() {
		return pagBlockNumber;
	}

	public Integer getPagBlockSize() {
		return pagBlockSize;
	}

	public void setPagBlockNumber(Integer BlockNumber) {
		this.pagBlockNumber = BlockNumber;
	}

	public void setPagBlockSize(Integer blockSize) {
		this.pagBlockSize = blockSize;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through
	 * getPagColsToSearch.
	 */
	public void setPagColsToSearch(List<String> colsToSearch) {
		this.pagColsToSearch = colsToSearch;
	}

	/**
	 * Varargs, so setPagOrderByColumns("a", "b") stores a two-element array. Passing an existing
	 * array stores that same array, and a call with no arguments stores an empty array.
	 */
	public void setPagOrderByColumns(String... orderByColumns) {
		this.pagOrderByColumns = orderByColumns;
	}

	/**
	 * Despite the singular name, this fills pagOrderByOrientations, and getPagOrderByOrientation
	 * reads it back. Varargs handling is the same as in setPagOrderByColumns.
	 */
	public void setPagOrderByOrientation(String... orderByOrientations) {
		this.pagOrderByOrientations = orderByOrientations;
	}

	public void setPagStringToSearch(String stringToSearch) {
		this.pagStringToSearch = stringToSearch;
	}

	public List<String> getPagColsToSearch() {
		return pagColsToSearch;
	}

	public String[] getPagOrderByColumns() {
		return pagOrderByColumns;
	}

	public String[] getPagOrderByOrientation() {
		return pagOrderByOrientations;
	}

	public String getPagStringToSearch() {
		return pagStringToSearch;
	}
	
	public Integer getPagOldBlockSize() {
		return pagOldBlockSize;
	}

	public void setPagOldBlockSize(Integer pagOldBlockSize) {
		this.pagOldBlockSize = pagOldBlockSize;
	}

	public Integer getPagOldBlockNumber() {
		return pagOldBlockNumber;
	}

	public void setPagOldBlockNumber(Integer pagOldBlockNumber) {
		this.pagOldBlockNumber = pagOldBlockNumber;
	}

	public String getQuerySession() {
		return querySession;
	}

	public void setQuerySession(String querySession) {
		this.querySession = querySession;
	}
		
}
