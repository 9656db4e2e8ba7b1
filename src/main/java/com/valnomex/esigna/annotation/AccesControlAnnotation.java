/*
 * Runtime-visible annotation that carries a required role, with constants for the anonymous and
 * logged values.
 */
package com.valnomex.esigna.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AccesControlAnnotation {
	String ANONYMOUS = "anonymous";
	String LOGGED = "logged";
	String requiredRole();
}
