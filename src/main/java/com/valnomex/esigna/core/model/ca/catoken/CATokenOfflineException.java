package com.valnomex.esigna.core.model.ca.catoken;

/**
 * The CA token cannot be used: it is not activated, or its device is not reachable.
 */
public class CATokenOfflineException extends Exception {
}
