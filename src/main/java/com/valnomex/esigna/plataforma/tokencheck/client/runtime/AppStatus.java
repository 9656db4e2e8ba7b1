package com.valnomex.esigna.plataforma.tokencheck.client.runtime;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for appStatus.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="appStatus"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="REQUESTED"/&gt;
 *     &lt;enumeration value="RUNNING"/&gt;
 *     &lt;enumeration value="SUCCESS"/&gt;
 *     &lt;enumeration value="ERROR"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 * 
 */
@XmlType(name = "appStatus")
@XmlEnum
public enum AppStatus {

    /**
     * These constant names are the exact strings sent and accepted in XML, so renaming a constant
     * changes the wire format.
     */
    REQUESTED,
    RUNNING,
    SUCCESS,
    ERROR;

    public String value() {
        return name();
    }

    /**
     * valueOf throws IllegalArgumentException for any string that is not a constant name and
     * NullPointerException for null; there is no lenient fallback.
     */
    public static AppStatus fromValue(String v) {
        return valueOf(v);
    }

}
