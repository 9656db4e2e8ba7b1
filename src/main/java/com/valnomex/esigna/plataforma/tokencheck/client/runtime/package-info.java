/**
 * Sets the default XML namespace for this package's types and global elements.
 */
@XmlSchema(namespace = "http://tokenvalidation.plataforma.esigna.valnomex.com/")
package com.valnomex.esigna.plataforma.tokencheck.client.runtime;

import javax.xml.bind.annotation.XmlSchema;
