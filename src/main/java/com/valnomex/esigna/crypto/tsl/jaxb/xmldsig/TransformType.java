package com.valnomex.esigna.crypto.tsl.jaxb.xmldsig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A transform of a reference (its algorithm).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransformType")
public class TransformType {
}
