/*
 * Marks an RMI remote interface that declares no methods of its own.
 */
package com.valnomex.esigna.crypto.signature.terminus.service;

import java.rmi.Remote;

public interface TerminusService extends Remote {
}
