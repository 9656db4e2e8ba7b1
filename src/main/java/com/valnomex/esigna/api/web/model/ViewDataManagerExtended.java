/*
 * Declares a single method that returns a named view's data as a DOM Document.
 */
package com.valnomex.esigna.api.web.model;

import org.w3c.dom.Document;

public interface ViewDataManagerExtended {
    public Document getDataViewAsXML(String viewName);
}
