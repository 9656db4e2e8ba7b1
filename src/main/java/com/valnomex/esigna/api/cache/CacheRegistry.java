/*
 * Wraps an Ehcache manager loaded from ehcache.xml, with one registry per manager. It hands out
 * CacheWrapper objects for named caches and creates new caches that copy the settings of the cache
 * named "cache". getWrapper keeps one wrapper per Cache, but createCache does not store its
 * wrapper.
 */
package com.valnomex.esigna.api.cache;

import java.net.URL;
import java.util.HashMap;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Status;
import net.sf.ehcache.config.CacheConfiguration;

public class CacheRegistry {
    private net.sf.ehcache.CacheManager manager;
    private CacheConfiguration cacheConfiguration;
    private HashMap<Cache, CacheWrapper> wrappers;

    /**
     * Keyed by manager, so a manager seen before reuses its registry; only used inside the
     * synchronized getInstance.
     */
    private static final HashMap<net.sf.ehcache.CacheManager, CacheRegistry> instances = new HashMap<net.sf.ehcache.CacheManager, CacheRegistry>();

    private CacheRegistry(final net.sf.ehcache.CacheManager manager) {
        super();
        this.manager = manager;
        this.wrappers = new HashMap<Cache, CacheWrapper>();

        // Configuración base que se usa para las cachés creadas con createCache
        final CacheWrapper w = getWrapper("cache");
        // A cache named "cache" must be configured; otherwise getWrapper returns null and this
        // line throws NullPointerException.
        this.cacheConfiguration = w.cache.getCacheConfiguration();
    }

    public static synchronized CacheRegistry getInstance() {
        final URL resource = CacheRegistry.class.getResource("/../ehcache.xml");
        final net.sf.ehcache.CacheManager manager = CacheManager.newInstance(resource);
        CacheRegistry instance = instances.get(manager);

        if (instance == null) {
            instance = new CacheRegistry(manager);
            instances.put(manager, instance);
        }

        return instance;
    }

    public final CacheWrapper getWrapper(final String cacheName) {
        final Cache cache = manager.getCache(cacheName);
        CacheWrapper wrapper = null;

        if (cache != null) {
            // Reusing the stored wrapper makes repeated calls with one name return the same
            // object; an unknown name yields null.
            wrapper = wrappers.get(cache);

            if (wrapper == null) {
                wrapper = new CacheWrapper(cache);
                wrappers.put(cache, wrapper);
            }
        }

        return wrapper;
    }

    public final CacheWrapper createCache(final String cacheName) {
        final Cache cache = new Cache(cacheConfiguration);
        cache.setName(cacheName);
        this.manager.addCache(cache);

        // This wrapper is not put in wrappers, so a later getWrapper for the same name builds
        // another.
        return new CacheWrapper(cache);
    }

    public final String[] getCacheNames() {
        return manager.getCacheNames();
    }

    public final boolean isShutdown() {
        return manager.getStatus().equals(Status.STATUS_SHUTDOWN);
    }

}
