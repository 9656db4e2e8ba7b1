/*
 * Wraps an Ehcache CacheManager and keeps a single wrapper per underlying manager in a static map,
 * filled by the synchronized private getInstance. Each public getInstance builds an Ehcache
 * manager from a URL, a stream or a path, then looks up or creates its wrapper. Building a wrapper
 * reads the configuration of the cache named "cache", and addCache(name) later uses it as the
 * template. getCache likewise reuses one Cache wrapper per underlying Ehcache cache.
 */
package com.valnomex.esigna.api.cache;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import net.sf.ehcache.Status;
import net.sf.ehcache.config.CacheConfiguration;

public class CacheManager
{
    private net.sf.ehcache.CacheManager internalManager;

    private static final String defaultCacheName = "cache";
    private CacheConfiguration defaultConfiguration;

    private static final HashMap<net.sf.ehcache.CacheManager, CacheManager> managers = new HashMap<net.sf.ehcache.CacheManager, CacheManager>();
    private HashMap<net.sf.ehcache.Cache, Cache> caches = new HashMap<net.sf.ehcache.Cache, Cache>();

    private CacheManager(net.sf.ehcache.CacheManager internalManager)
    {
        this.internalManager = internalManager;
        // The configuration must define a cache named "cache". If it does not, getCache returns
        // null and this line throws NullPointerException.
        defaultConfiguration = getCache(defaultCacheName).getCacheConfiguration();
    }

    public static CacheManager getInstance()
    {
        // Locates ehcache.xml as a resource through this class and hands the URL to the URL
        // overload.
        return getInstance(CacheManager.class.getResource("/../ehcache.xml"));
    }

    public static CacheManager getInstance(InputStream config)
    {
        return getInstance(net.sf.ehcache.CacheManager.newInstance(config));
    }

    public static CacheManager getInstance(String config)
    {
        return getInstance(net.sf.ehcache.CacheManager.newInstance(config));
    }

    public static CacheManager getInstance(URL config)
    {
        return getInstance(net.sf.ehcache.CacheManager.newInstance(config));
    }

    /**
     * Synchronized so that two threads asking for the same internal manager cannot each create and
     * store a separate wrapper.
     */
    private static synchronized CacheManager getInstance(net.sf.ehcache.CacheManager internalManager)
    {
        CacheManager manager = managers.get(internalManager);

        if (manager == null)
            managers.put(internalManager, manager = new CacheManager(internalManager));

        return manager;
    }

    public final Cache getCache()
    {
        return getCache(defaultCacheName);
    }

    public final Cache getCache(String name)
    {
        net.sf.ehcache.Cache internalCache;
        Cache cache = null;

        internalCache = internalManager.getCache(name);

        // If the manager has no cache by this name, null is returned and nothing is added to the
        // caches map.
        if (internalCache != null)
        {
            cache = caches.get(internalCache);

            if (cache == null)
                caches.put(internalCache, cache = new Cache(internalCache));
        };

        return cache;
    }

    public Cache addCache (String name)
    {
        // The new cache takes the settings read from the "cache" cache when this wrapper was
        // built.
        return addCache(name, defaultConfiguration);
    }

    public Cache addCache (String name, CacheConfiguration config)
    {
        net.sf.ehcache.Cache cache = new net.sf.ehcache.Cache(config);

        cache.setName(name);
        internalManager.addCache(cache);

        // This wrapper is not stored in the caches map, so a later getCache(name) returns a
        // different wrapper over the same cache.
        return new Cache (cache);
    }

    public boolean cacheExists(String cacheName)
    {
        return internalManager.cacheExists(cacheName);
    }

    public String[] getCacheNames ()
    throws IllegalStateException
    {
        return internalManager.getCacheNames();
    }

    public boolean isShutdown ()
    {
        // True only for the shutdown status. Any other status, such as uninitialised, gives false.
        return internalManager.getStatus().equals(Status.STATUS_SHUTDOWN);
    }
}
