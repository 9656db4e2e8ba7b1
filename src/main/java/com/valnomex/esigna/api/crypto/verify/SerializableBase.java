/*
 * Empty abstract base that makes subclasses Serializable without adding any members.
 */
package com.valnomex.esigna.api.crypto.verify;

import java.io.Serializable;

public abstract class SerializableBase implements Serializable {}
