package com.valnomex.esigna.api.data;

/**
 * DAOModel2
 */
public interface DAOModel2 extends PropertyContainer {
}
