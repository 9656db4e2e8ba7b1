package com.valnomex.esigna.crypto.tsl.jaxb.ecc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A key usage bit that a certificate must have or lack.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "KeyUsageBitType")
public class KeyUsageBitType {
}
