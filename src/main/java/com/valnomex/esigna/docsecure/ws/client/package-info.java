/**
 * Sets the default XML namespace for this package's JAXB classes.
 */
@XmlSchema(namespace = "http://ws.docsecure.esigna.valnomex.com/")
package com.valnomex.esigna.docsecure.ws.client;

import javax.xml.bind.annotation.XmlSchema;
