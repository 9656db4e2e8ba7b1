package com.valnomex.esigna.crypto.tsl.jaxb.xades;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The claimed and certified roles of the signer.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignerRoleType")
public class SignerRoleType {
}
