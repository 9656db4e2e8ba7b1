/*
 * Runtime-visible annotation that ties an annotated member to a named database column.
 */
package com.valnomex.esigna.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface DAOModelAnnotation {
	public String dbColumn();
}
