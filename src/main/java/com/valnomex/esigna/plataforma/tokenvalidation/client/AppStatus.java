/*
 * Defines four status constants, declared in the order REQUESTED, RUNNING, SUCCESS, ERROR.
 */
package com.valnomex.esigna.plataforma.tokenvalidation.client;

import java.io.Serializable;

public enum AppStatus implements Serializable {
    REQUESTED, RUNNING, SUCCESS, ERROR;
}
