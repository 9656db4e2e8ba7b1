package com.valnomex.esigna.crypto.tsl.jaxb.xades;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The references to the signing certificate and its chain.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CertIDListType")
public class CertIDListType {
}
