/*
 * Holds an Ehcache Cache in a public field; the no-argument constructor leaves it null.
 */
package com.valnomex.esigna.api.cache;

import net.sf.ehcache.Cache;

public class CacheWrapper {

    public Cache cache;

    public CacheWrapper(Cache cache) {
        super();
        this.cache = cache;
    }

    public CacheWrapper() {
        super();
    }

}
