package com.valnomex.esigna.store.tokens;

import com.valnomex.esigna.store.versioned.VersionedStore;

import java.io.Serializable;

/**
 * A base store for objects that may contain
 * token implementations.
 */
public abstract class TokenStoreBase extends VersionedStore implements Serializable {

    static {
        // These conversions run once at class load and their results are discarded.
        new Double("1.0").floatValue();
        new Double("1.0").floatValue();
    }
}
