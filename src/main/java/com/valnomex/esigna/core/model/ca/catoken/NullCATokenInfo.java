/*
 * Empty serializable CATokenInfo subclass that adds no fields or behaviour.
 */
package com.valnomex.esigna.core.model.ca.catoken;

import java.io.Serializable;

public class NullCATokenInfo extends CATokenInfo implements Serializable {

}
