/*
 * Holds one column definition: column, format, property and title are set only by the
 * four-argument constructor and are read-only, while export, visible and orderby can be set
 * afterwards.
 */
package com.valnomex.esigna.api.data;

import java.io.Serializable;

public class ServiceXmlDefinition implements Serializable {
    private String column, format, property, title, orderby;
    /**
     * Boxed Booleans stay null until set, so an unset flag can be told apart from false.
     */
    private Boolean export, visible;

    /**
     * Leaves every field null, and column, format, property and title have no setter to fill them
     * later.
     */
    public ServiceXmlDefinition() {}

    /**  Constructores **/
    public ServiceXmlDefinition(String column, String format, String property, String title) {
        this.column = column;
        this.format = format;
        this.property = property;
        this.title = title;
    }

    public Boolean getExport() {
        return export;
    }

    public void setExport(Boolean export) {
        this.export = export;
    }

    public String getColumn() {
        return column;
    }

    public String getFormat() {
        return format;
    }

    public String getProperty() {
        return property;
    }

    public String getTitle() {
        return title;
    }
    
    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public String getOrderby() {
        return orderby;
    }

    public void setOrderby(String value) {
        this.orderby = value;
    }
}
