package com.valnomex.esigna.crypto.tsl.jaxb.xades;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Any content, as the XAdES schema declares it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnyType")
public class AnyType {
}
