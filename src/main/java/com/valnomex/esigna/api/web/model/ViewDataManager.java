package com.valnomex.esigna.api.web.model;

import java.util.HashMap;

/**
 * 
 * This interface define a method for getting the content of a view.
 *
*/
public interface ViewDataManager {
	public Object[] getDataView(String viewName);
    public Object[] search(String searchText);
	public Object getSearchParam();
	public void setSearchParam(Object param);
	public HashMap getViewParams(String viewName);
}
